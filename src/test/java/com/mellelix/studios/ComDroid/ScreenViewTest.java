/*
 * Tests the screen view against the server started with a 400x300 screen. It checks frames
 * arriving on port 7700, taps, keys and menu commands reaching the server, and the drawer, zoom
 * and monitor menus. Native graphics mode gives bitmaps real pixels, so getPixel can check what
 * the server drew in answer to input. openScreen must run first. touch builds multi-pointer
 * events, menu selects an options item and runs the drawer's slide to its end, and waitForCommand
 * checks the server's log.
 */
package com.mellelix.studios.ComDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenViewTest extends AppHarness {
    /**
     * Kept so a test can pause, stop and destroy the activity itself.
     */
    ActivityController<ScreenViewActivity> controller;
    ScreenViewActivity a;

    /** Connects to the stand-in as the search screen does, and waits for the first frame. */
    void openScreen() throws Exception {
        startServer("--screen", "400x300");
        controller = Robolectric.buildActivity(ScreenViewActivity.class,
                new Intent().putExtra("ip", "127.0.0.1")).setup();
        a = controller.get();
        waitFor("a frame", () -> frame() != null);
    }

    Bitmap frame() {
        // Null until a frame has been set as a bitmap drawable on imv1.
        return a.imv1.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) a.imv1.getDrawable()).getBitmap() : null;
    }

    void waitForPixel(int x, int y, int color) {
        waitFor("colour at " + x + "," + y, () -> frame().getPixel(x, y) == color);
    }

    MenuItem menu(int id) {
        MenuItem item = new RoboMenuItem(id);
        a.onOptionsItemSelected(item);
        // The drawer slides a step each frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.dl.computeScroll();
        }
        return item;
    }

    void touch(View v, int action, int pointers, float x, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers sit 50 px apart on x at the same y: two pointers at 200,100 touch 200,100
            // and 250,100.
            coords[i].x = x + 50 * i;
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void remoteScreenShowsFramesUntilPaused() throws Exception {
        openScreen();
        assertEquals(400, a.imv1.getLayoutParams().width);
        assertEquals(300, a.imv1.getLayoutParams().height);
        assertEquals(400, frame().getWidth());
        Bitmap first = frame();
        // A new Bitmap object shows that a new frame has come.
        waitFor("a second frame", () -> frame() != first);

        controller.pause();
        assertFalse(GlobalApp.isImageReceiving);
        // After a settling pause, the frame has to stay the same object, since no more frames may
        // arrive.
        Thread.sleep(600);
        shadowOf(a.getMainLooper()).idle();
        Bitmap last = frame();
        Thread.sleep(800);
        shadowOf(a.getMainLooper()).idle();
        assertSame(last, frame());
        // No connection to port 7700 is left open once paused.
        assertEquals(0, appConnections(7700));
    }

    @Test
    public void tapsClickAndDoubleClickAndTheMenuRightClicks() throws Exception {
        openScreen();
        touch(a.imv1, MotionEvent.ACTION_DOWN, 1, 100, 50);
        waitForCommand("mouseclick 100 50");
        waitForPixel(100, 50, Color.RED);

        // The second pointer goes down with index 1 in the action's pointer bits, which yields a
        // double click at the first pointer's point.
        touch(a.imv1, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, 100);
        waitForCommand("doubleclick 200 100");
        waitForPixel(200, 100, Color.BLUE);

        menu(R.id.right_click);
        // Right click goes to the last tapped point, 100,50; the pattern escapes * because it is a
        // regex.
        waitForCommand("Right Click\\*100\\*50");
        waitForPixel(100, 50, Color.GREEN);
        // Every command connection to 7800 has been closed.
        assertEquals(0, appConnections(7800));
    }

    @Test
    public void keyboardShowsAndSendsEachKey() throws Exception {
        openScreen();
        KeyboardView kv = (KeyboardView) a.findViewById(R.id.keyboardView);
        assertEquals(View.GONE, kv.getVisibility());
        menu(R.id.toggle_keyboard);
        assertEquals(View.VISIBLE, kv.getVisibility());
        // Key 10 of the layout is Q, sent as key code 81, the ASCII value of Q.
        Keyboard.Key key = kv.getKeyboard().getKeys().get(10);
        assertEquals("Q", key.label);
        // The touch aims at the key's centre, shifted by the view's padding.
        touch(kv, MotionEvent.ACTION_DOWN, 1, key.x + key.width / 2 + kv.getPaddingLeft(),
                key.y + key.height / 2 + kv.getPaddingTop());
        waitForCommand("keypress 81");
        waitFor("the typed letter", () -> {
            // Any non-white pixel in this box shows the typed letter was drawn.
            for (int x = 10; x < 20; x++) for (int y = 8; y < 24; y++) if (frame().getPixel(x, y) != Color.WHITE) return true;
            return false;
        });
        menu(R.id.toggle_keyboard);
        // Hiding leaves the keyboard INVISIBLE, not GONE as it was at start.
        assertEquals(View.INVISIBLE, kv.getVisibility());
    }

    @Test
    public void zoomResizesTheScreenAndIsSetBackOnLeaving() throws Exception {
        openScreen();
        menu(R.id.toggle_seekbar);
        assertEquals(View.VISIBLE, a.sb1.getVisibility());
        // Progress 1 doubles the screen: the server gets zoom size 2, and the view grows from
        // 400x300 to 800x600.
        a.sb1.setProgress(1);
        waitForCommand("Sending Zoom Size-2");
        waitFor("the zoomed size", () -> a.imv1.getLayoutParams().width == 800);
        assertEquals(600, a.imv1.getLayoutParams().height);
        // On the doubled view, a tap at 200,100 lands on frame pixel 100,50.
        touch(a.imv1, MotionEvent.ACTION_DOWN, 1, 200, 100);
        waitForPixel(100, 50, Color.RED);
        // Two quick zoom changes must still leave a single connection to 7700 once things settle.
        a.sb1.setProgress(2);
        a.sb1.setProgress(1);
        Thread.sleep(500);
        shadowOf(a.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(1, appConnections(7700));
        menu(R.id.toggle_seekbar);
        assertEquals(View.INVISIBLE, a.sb1.getVisibility());

        controller.pause().stop().destroy();
        // Destroying sets the static zoom back to 1 and sends size 1 to the server.
        assertEquals(1, ScreenViewActivity.zoom);
        waitForCommand("Sending Zoom Size-1");
    }

    @Test
    public void monitorModeBlocksInputUntilUnchecked() throws Exception {
        openScreen();
        assertTrue(menu(R.id.monitor).isChecked());
        assertTrue(GlobalApp.flagMonitor);
        // In monitor mode, this tap and the right click, keyboard, drawer and info menus all do
        // nothing.
        touch(a.imv1, MotionEvent.ACTION_DOWN, 1, 30, 30);
        menu(R.id.right_click);
        menu(R.id.toggle_keyboard);
        menu(android.R.id.home);
        menu(R.id.info);
        assertEquals(View.GONE, a.findViewById(R.id.keyboardView).getVisibility());
        assertFalse(a.dl.isDrawerOpen(a.lv));
        assertNull(shadowOf(a).getNextStartedActivity());

        assertFalse(menu(R.id.monitor).isChecked());
        assertFalse(GlobalApp.flagMonitor);
        touch(a.imv1, MotionEvent.ACTION_DOWN, 1, 40, 40);
        waitForCommand("mouseclick 40 40");
        Thread.sleep(300);
        // Neither blocked input reached the server's log.
        assertEquals(0, count("mouseclick 30 30") + count("Right Click"));
    }

    @Test
    public void drawerOpensTheExplorersAndShutsDownAfterAsking() throws Exception {
        openScreen();
        menu(android.R.id.home);
        assertTrue(a.dl.isDrawerOpen(a.lv));
        // Choosing the keyboard or zoom menu closes an open drawer.
        menu(R.id.toggle_keyboard);
        assertFalse(a.dl.isDrawerOpen(a.lv));
        menu(android.R.id.home);
        assertTrue(a.dl.isDrawerOpen(a.lv));
        menu(R.id.toggle_seekbar);
        assertFalse(a.dl.isDrawerOpen(a.lv));

        assertEquals("Remote Explorer\nLocal Explorer\nShutdown", row(a.lv, 0) + "\n" + row(a.lv, 1) + "\n" + row(a.lv, 2));
        a.lv.performItemClick(null, 0, 0);
        assertTrue(follow(a) instanceof RemoteFileExplorer);
        a.lv.performItemClick(null, 1, 1);
        assertTrue(follow(a) instanceof LocalFileExplorer);

        a.lv.performItemClick(null, 2, 2);
        press(waitForDialog("Confirmation"), DialogInterface.BUTTON_NEGATIVE);
        a.lv.performItemClick(null, 2, 2);
        AlertDialog confirm = waitForDialog("Confirmation");
        Thread.sleep(300);
        // Cancelling sent nothing; waiting 300 ms first makes the zero count meaningful.
        assertEquals(0, count("shutdown"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Shutting Down ", ShadowToast.getTextOfLatestToast());
        waitForCommand("the desktop shuts down");
        // The server exits with status 0 after the shutdown command.
        assertEquals(0, server.waitFor());
    }

    @Test
    public void infoShowsTheHelpRows() throws Exception {
        openScreen();
        menu(R.id.info);
        InfoDialog info = (InfoDialog) follow(a);
        // Four help rows, of which row 1 carries the zoom picture.
        assertEquals(4, info.lvInfo.getAdapter().getCount());
        assertEquals("To use the Computer Keyboard", row(info.lvInfo, 0));
        assertEquals("Double Click:Tap & Hold the icon & Tap anywhere else on the Screen with another Finger", row(info.lvInfo, 3));
        View zoomRow = info.lvInfo.getAdapter().getView(1, null, info.lvInfo);
        assertEquals(R.drawable.zoom_info,
                shadowOf(((ImageView) zoomRow.findViewById(R.id.iv1)).getDrawable()).getCreatedFromResId());
    }
}
