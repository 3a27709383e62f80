/*
 * Base for the app's Robolectric tests: it runs stubs/DesktopServer.java as a separate Java
 * process on port 7800, with a fresh drive folder and log file, and stops it after each test.
 * Tests open activities through launch and follow. They pump the main looper with waitFor while
 * the app's own threads and the server work in real time. Results are checked in the UI, in the
 * server's log through count and waitForCommand, or in the kernel's TCP tables through
 * appConnections.
 */
package com.mellelix.studios.ComDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the desktop server stand-in, started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * server stays null in tests that never call startServer, and stopServer then does nothing.
     */
    Process server;
    File serverLog, drive;

    @Before
    public void resetSharedState() {
        // These statics outlive any activity, so each test starts from the same values.
        GlobalApp.flagMonitor = false;
        GlobalApp.isImageReceiving = false;
        ScreenViewActivity.zoom = 1;
        RemoteFileExplorer.count = 0;
        SearchNetworkNodesActivity.flagCancel = false;
    }

    /** java stubs/DesktopServer.java SETTINGS... DRIVE, with drive a fresh folder. */
    void startServer(String... settings) throws Exception {
        // The folder and log are made anew in the temporary folder; a second call in one test
        // would fail on the existing C folder.
        drive = tmp.newFolder("C");
        serverLog = tmp.newFile("server.log");
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "stubs/DesktopServer.java", "--name", "TestDesk"));
        cmd.addAll(Arrays.asList(settings));
        cmd.add(drive.getPath());
        // Output and errors both go to the log, which count and waitForCommand search.
        server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(serverLog).start();
        // The server needs time to compile and bind, so attempts repeat every 100 ms; after 30 s
        // the last failure is thrown.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", 7800)) {
                new DataOutputStream(s.getOutputStream()).writeBytes("send password\r\n");
                // A reply line to the password request shows the server is answering, not merely
                // listening.
                if (new DataInputStream(s.getInputStream()).readLine() != null) return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to end frees port 7800 for the next test's server.
            server.waitFor();
        }
    }

    /** Sends lines to the stand-in on port 7800 as the app does and reads the first reply line. */
    static String ask(String... lines) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 7800)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            for (String line : lines) out.writeBytes(line + "\r\n");
            return new DataInputStream(s.getInputStream()).readLine();
        }
    }

    /** Asks the stand-in until it answers as expected: it takes the app's last lines on its own threads. */
    static void assertServer(String expected, String... lines) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String answer;
        while (!expected.equals(answer = ask(lines)) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(expected, answer);
    }

    /** In the stand-in's place, a server on port 7800 that takes one command, waits, sends the reply and closes. */
    static void answerOnce(long delayMillis, byte[] reply) throws Exception {
        // Binding happens before the method returns, so a client started right after finds the
        // port open; the 20 s accept timeout ends the thread if nobody connects.
        ServerSocket server = new ServerSocket(7800);
        server.setSoTimeout(20000);
        new Thread(() -> {
            // Naming server in the try closes the listening socket after this one client, freeing
            // the port again.
            try (server; Socket s = server.accept()) {
                new DataInputStream(s.getInputStream()).readLine();
                Thread.sleep(delayMillis);
                s.getOutputStream().write(reply);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /** The connections to the port that the app has not closed: open, or left open after the server closed its end. */
    static int appConnections(int port) {
        int n = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            try {
                for (String line : Files.readAllLines(Paths.get(table))) {
                    // After splitting a row, f[2] is the remote address and f[3] the state in hex;
                    // the header row never matches.
                    String[] f = line.trim().split("\\s+");
                    // Ports in the table are four upper-case hex digits, e.g. 7800 becomes :1E78,
                    // so these are this machine's connections to that port. State 01 is
                    // established, and 08 is close-wait: the peer has closed, but the socket is
                    // still open here.
                    if (f[2].endsWith(String.format(":%04X", port)) && (f[3].equals("01") || f[3].equals("08"))) n++;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return n;
    }

    String serverLog() throws Exception {
        return new String(Files.readAllBytes(serverLog.toPath()));
    }

    /** Waits until the stand-in has printed what matches the pattern. */
    void waitForCommand(String pattern) {
        waitFor(pattern, () -> count(pattern) > 0);
    }

    /** How often the stand-in has printed what matches the pattern. */
    int count(String pattern) {
        try {
            // The pattern is a regular expression. Splitting with limit -1 keeps trailing empty
            // pieces, so a match at the very end still counts: "aXbX" split on X gives three
            // pieces, so two matches.
            return serverLog().split(pattern, -1).length - 1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads and the stand-in work. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs everything posted to the main looper, such as UI updates from the
            // app's threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checks come every 20 ms, and after 20 s the test fails naming what it waited for.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static AlertDialog waitForDialog(String title) {
        // The latest dialog must be showing and carry the title, so an older or dismissed dialog
        // does not count.
        waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Without this idle, the dialog's listener would not run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's networks as a phone has them: Wi-Fi connected, mobile data as given. */
    static void setNetworks(boolean mobileConnected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so mTypeName is set by reflection for code that reads
        // getTypeName.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(mobileConnected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                mobileConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the activity that the given one asked for last. */
    static Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the activity's queue, so each started
        // activity can be followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of a list row, as shown. */
    static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Depth-first, so texts come in layout order, each followed by a newline that row trims at
        // the end.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
