/*
 * Runs as one JUnit test on the shared AppHarness, drawing the first real screen into a bitmap and
 * printing the visible view tree depth first.
 */
package com.mellelix.studios.ComDroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part in starting the app, not a test of the suite: launches the launcher activity
 * Splash as a device would, lets its 3.9 s pass, launches the activity it started and saves the
 * screen then showing as target/start-screen.png, printing its views and texts too.
 * Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Waits until Splash has started its next activity.
        waitFor("Splash's 3.9 s", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity screen = follow(splash);
        View root = screen.getWindow().getDecorView();
        // Sized from the decor view's current layout, so the picture matches what setup laid out;
        // NATIVE graphics mode is what lets draw paint real pixels here.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "");
        System.out.println("Saved target/start-screen.png");
    }

    static void print(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) {
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
