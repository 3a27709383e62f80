package com.mellelix.studios.ComDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchScreenTest extends AppHarness {

    /**
     * setup() runs the activity through create, start and resume, so every call counts as one more
     * opening of the screen; the rate-us test relies on this.
     */
    static SearchNetworkNodesActivity open() {
        return Robolectric.buildActivity(SearchNetworkNodesActivity.class).setup().get();
    }

    /** Search Manually for an address, by the keyboard's search key. */
    static void searchManually(SearchNetworkNodesActivity a, String ip) {
        // Index 2 is "Search Manually", the third spinner entry, as
        // splashHandsOverToTheSearchScreen checks.
        a.sp.setSelection(2);
        // The button label changes only after the new selection has been handled, so typing before
        // it reads "Search" could reach the old mode.
        waitFor("the Search button", () -> a.bt1.getText().equals("Search"));
        a.etSearch.setText(ip);
        // The keyboard's search action is used rather than bt1, so this path is tested on its own;
        // searchManuallyWithoutAddressOrServer clicks bt1 for the second search.
        a.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static String listed(SearchNetworkNodesActivity a) {
        return a.al.isEmpty() ? "" : a.al.get(0).name + " " + a.al.get(0).ip;
    }

    static int recentRows(SearchNetworkNodesActivity a) {
        // Counts the stored recent servers; try-with-resources closes the cursor even when an
        // assertion fails.
        try (Cursor c = a.db.rawQuery("select * from Recent", null)) {
            return c.getCount();
        }
    }

    static SearchNetworkNodesActivity findServer() {
        SearchNetworkNodesActivity a = open();
        searchManually(a, "127.0.0.1");
        waitFor("the server", () -> !a.al.isEmpty());
        return a;
    }

    static SearchNetworkNodesActivity tapFoundServer() {
        SearchNetworkNodesActivity a = findServer();
        tapServer(a);
        return a;
    }

    /** Taps the first server and waits for the password dialog. */
    static void tapServer(SearchNetworkNodesActivity a) {
        // Clearing the field first keeps the wait from being met by a dialog left from an earlier
        // tap, which matters when the same activity is tapped twice.
        a.dialog = null;
        a.lv1.performItemClick(null, 0, 0);
        waitFor("the password dialog", () -> a.dialog != null && a.dialog.isShowing());
    }

    static void enterPassword(SearchNetworkNodesActivity a, String password) {
        a.et.setText(password);
        a.ok.performClick();
    }

    static Dialog waitForDialogWith(java.util.function.Supplier<Dialog> d) {
        // A supplier is taken because the dialog field is assigned only later; reading it on each
        // poll sees the new value.
        waitFor("a dialog", () -> d.get() != null && d.get().isShowing());
        return d.get();
    }

    @Test
    public void splashHandsOverToTheSearchScreen() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("Splash to start the search screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The cast holds only if Splash started this activity, so the hand-over target is checked
        // as well.
        SearchNetworkNodesActivity search = (SearchNetworkNodesActivity) follow(splash);
        Spinner sp = search.sp;
        assertEquals(3, sp.getCount());
        assertEquals("Quick Search", sp.getItemAtPosition(0));
        assertEquals("Full Search", sp.getItemAtPosition(1));
        assertEquals("Search Manually", sp.getItemAtPosition(2));
        // Splash finishes itself after handing over, so Back cannot return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void searchManuallyListsAndStoresTheServerWhichComesBackOnOpening() throws Exception {
        startServer();
        SearchNetworkNodesActivity a = open();
        // The address field stays hidden until the manual mode is chosen.
        assertEquals(View.GONE, a.etSearch.getVisibility());
        searchManually(a, "127.0.0.1");
        assertEquals(View.VISIBLE, a.etSearch.getVisibility());
        waitFor("the server in the list", () -> listed(a).equals("TestDesk 127.0.0.1"));
        // One found server gives exactly one stored row and one list row, with no duplicates.
        assertEquals(1, recentRows(a));
        assertEquals(1, a.lv1.getAdapter().getCount());

        // A fresh activity lists the server from the Recent table without searching again.
        SearchNetworkNodesActivity reopened = open();
        assertEquals("TestDesk 127.0.0.1", listed(reopened));
        assertEquals(1, reopened.lv1.getAdapter().getCount());
        assertEquals(0, appConnections(7800));
    }

    @Test
    public void searchManuallyWaitsForASlowServer() throws Exception {
        // The delayed reply has the two lines a server sends to checkserver: its name, then
        // "server ok".
        answerOnce(700, "SlowDesk\r\nserver ok\r\n".getBytes());
        SearchNetworkNodesActivity a = open();
        searchManually(a, "127.0.0.1");
        waitFor("the slow server in the list", () -> a.lv1.getCount() == 1);
        assertEquals("SlowDesk 127.0.0.1", listed(a));
        // Waiting for a slow server must not bring up any alert, such as the no-servers dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchManuallyWithoutAddressOrServer() {
        SearchNetworkNodesActivity a = open();
        searchManually(a, "");
        // An empty address is rejected with a toast before any connection is tried.
        waitForToast("Enter IP First");
        a.etSearch.setText("127.0.0.1");
        a.bt1.performClick();
        AlertDialog d = waitForDialog("No Servers Found!!!");
        assertEquals("Scan Again", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // A failed search stores nothing.
        assertEquals(0, recentRows(a));
    }

    @Test
    public void quickSearchScansThePhonesNetwork() throws Exception {
        startServer();
        setNetworks(false);
        SearchNetworkNodesActivity a = open();
        // Listed before the Wi-Fi interface, an interface with a loopback address only.
        exec("ip link add w0 type veth peer name w1");
        exec("ip addr add 127.1.0.1/8 dev w0");
        try {
            a.bt1.performClick();
        } finally {
            // Removed as soon as the click returns, so only an interface lookup made during the
            // click can see w0; the scan still has to skip its loopback-only address.
            exec("ip link del w0");
        }
        // The progress dialog and the disabled button are set within the click itself, before the
        // scan ends.
        assertTrue(a.pd.isShowing());
        assertFalse(a.bt1.isEnabled());
        waitFor("the scan to end", () -> {
            // Checked on every poll, so the list must stay in step with al throughout the scan,
            // not only at its end.
            assertEquals(a.al.size(), a.lv1.getCount());
            return !a.pd.isShowing();
        });
        assertEquals("TestDesk 192.168.77.1", listed(a));
        assertEquals(1, a.al.size());
        assertEquals(1, recentRows(a));
        assertTrue(a.bt1.isEnabled());
    }

    @Test
    public void fullSearchScansTheAddressClass() throws Exception {
        startServer();
        setNetworks(false);
        SearchNetworkNodesActivity a = open();
        a.sp.setSelection(1);
        waitFor("the Full Search button", () -> a.bt1.getText().equals("Full Search"));
        a.bt1.performClick();
        waitFor("the scan to end", () -> !a.pd.isShowing());
        assertEquals("192.168.77.", GlobalApp.ipClass);
        assertEquals(192, GlobalApp.ipRange);
        assertEquals("TestDesk 192.168.77.1", listed(a));
    }

    @Test
    public void fullSearchOverAClassBNetworkStopsOnCancel() throws Exception {
        setNetworks(false);
        SearchNetworkNodesActivity a = open();
        a.sp.setSelection(1);
        waitFor("the Full Search button", () -> a.bt1.getText().equals("Full Search"));
        // The address is swapped for a /16 one so the full scan has to walk the third octet too.
        exec("ip addr del 192.168.77.1/24 dev v0");
        exec("ip addr add 172.16.77.1/16 dev v0");
        try {
            a.bt1.performClick();
            // Asserted straight after the click, so the class, here only two octets for a /16, is
            // worked out synchronously.
            assertEquals("172.16.", GlobalApp.ipClass);
            waitFor("the scan of 172.16.1.", () -> shadowOf(a.pd).getMessage().toString().contains("172.16.1."));
            // The progress dialog's positive button cancels; the scan then reports no servers and
            // enables bt1 again.
            press(a.pd, DialogInterface.BUTTON_POSITIVE);
            waitForDialog("No Servers Found!!!");
            assertFalse(a.pd.isShowing());
            assertTrue(a.bt1.isEnabled());
        } finally {
            // Restores the /24 address that the other tests expect.
            exec("ip addr del 172.16.77.1/16 dev v0");
            exec("ip addr add 192.168.77.1/24 dev v0");
        }
    }

    @Test
    public void scansRefusedOnMobileDataOrWithoutAnAddress() throws Exception {
        // Presumably reports mobile data as on, which blocks scanning with a toast before any
        // progress dialog.
        setNetworks(true);
        SearchNetworkNodesActivity a = open();
        a.bt1.performClick();
        waitForToast("Turn Off Device's Data Connection to enable Scanning");
        assertFalse(a.pd.isShowing());

        setNetworks(false);
        // With mobile data off but no address on v0, the scan is refused with a dialog instead.
        exec("ip addr del 192.168.77.1/24 dev v0");
        try {
            a.bt1.performClick();
            waitForDialog("Not Connected to a Wireless Network!!!");
            assertFalse(a.pd.isShowing());
        } finally {
            exec("ip addr add 192.168.77.1/24 dev v0");
        }
    }

    static void exec(String command) throws Exception {
        // The command is split on single spaces, so no argument may contain a space; inheritIO
        // shows the tool's output, and a non-zero exit fails the test with the command as the
        // message.
        assertEquals(command, 0, new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor());
    }

    @Test
    public void connectSetsTheSecurityQuestionOnTheFirstRunThenOpensTheScreen() throws Exception {
        startServer();
        SearchNetworkNodesActivity a = tapFoundServer();
        enterPassword(a, "comdroid");
        // On the first run a correct password hides the password dialog and shows the
        // security-question dialog.
        Dialog q = waitForDialogWith(() -> a.set_security_que_dialog);
        assertFalse(a.dialog.isShowing());
        a.okSecurity.performClick();
        // OK with no answer is refused and leaves the dialog open.
        waitForToast("Answer the Security Question First");
        a.spSecurity.setSelection(1);
        // Runs the posted spinner selection before the answer is typed, so the answer is saved for
        // question 1.
        shadowOf(a.getMainLooper()).idle();
        a.etSecurity.setText("Paris");
        a.okSecurity.performClick();
        waitForToast("Security Answer Saved");
        assertFalse(q.isShowing());
        // getNextStartedActivity removes this intent, so the later peek can only see a newly
        // started one.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("127.0.0.1", it.getStringExtra("ip"));
        assertEquals("TestDesk", GlobalApp.serverName);
        // After the answer is saved, the server answers "1" both to the run-count and to the
        // forgot-password query.
        assertServer("1", "send run count");
        assertServer("1", "forgot password");

        // The next time, the question is set: the screen opens straight after the password.
        a.set_security_que_dialog = null;
        // The field was cleared just before, so the assertNull below shows that no new question
        // dialog was built.
        tapServer(a);
        enterPassword(a, "comdroid");
        waitFor("the screen view", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertNull(a.set_security_que_dialog);
    }

    @Test
    public void securityQuestionSkippedStaysUnsetAndTheScreenOpens() throws Exception {
        startServer();
        SearchNetworkNodesActivity a = tapFoundServer();
        enterPassword(a, "comdroid");
        Dialog q = waitForDialogWith(() -> a.set_security_que_dialog);
        // Cancelling skips the question but still opens the screen view, with the run count left
        // at "0" and no answer stored.
        a.cancelSecurity.performClick();
        assertFalse(q.isShowing());
        waitFor("the screen view", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertServer("0", "send run count");
        assertServer("0", "forgot password");
    }

    @Test
    public void wrongPasswordAndOlderServerDoNotConnect() throws Exception {
        startServer();
        SearchNetworkNodesActivity a = tapFoundServer();
        enterPassword(a, "wrong");
        waitForToast("Can't connect, Check your Password again");
        // A wrong password keeps the password dialog open and starts nothing.
        assertTrue(a.dialog.isShowing());
        assertNull(a.set_security_que_dialog);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The server is restarted with version 2.0 so that the version check fails on the next
        // tap.
        stopServer();
        drive.delete();
        serverLog.delete();
        startServer("--version", "2.0");
        // tapServer is not used here because it waits for a password dialog, while this tap has to
        // end in the "Older Version" dialog.
        a.lv1.performItemClick(null, 0, 0);
        AlertDialog d = waitForDialog("Older Version");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Its positive button opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void forgotPasswordAnswersTheSecurityQuestion() throws Exception {
        startServer();
        // The server's password is now "secret", and the stored value joins question and answer
        // with "|".
        ask("change password", "sending new password", "secret");
        ask("set security question", "sending que ans", "Your pet?|Rex");
        SearchNetworkNodesActivity a = tapFoundServer();
        a.forgotpwd.performClick();
        Dialog f = waitForDialogWith(() -> a.forgot_password_dialogue);
        assertFalse(a.dialog.isShowing());
        // The screen shows only the text before "|" as the question.
        assertEquals("Your pet?", a.tvSecQue.getText().toString());
        a.okForgot.performClick();
        waitForToast("Enter Answer First");
        a.etSecAns.setText("Max");
        a.okForgot.performClick();
        waitForToast("Your Answer is Wrong");
        assertTrue(f.isShowing());
        // "rEX" is accepted against the stored "Rex", so the answer is compared without regard to
        // case.
        a.etSecAns.setText("rEX");
        a.okForgot.performClick();
        waitForToast("Your Password: secret");
        assertFalse(f.isShowing());
        // The password dialog comes back once the forgot-password dialog closes.
        assertTrue(a.dialog.isShowing());
    }

    @Test
    public void forgotPasswordWithoutQuestionTellsTheDefault() throws Exception {
        startServer();
        ask("change password", "sending new password", "secret");
        SearchNetworkNodesActivity a = tapFoundServer();
        a.forgotpwd.performClick();
        // With no question set, the toast names "comdroid" even though the server's password is
        // "secret", and no forgot-password dialog is built.
        waitForToast("Your Password: comdroid");
        assertNull(a.forgot_password_dialogue);
    }

    @Test
    public void changePasswordChecksTheFieldsThenSetsIt() throws Exception {
        startServer();
        SearchNetworkNodesActivity a = findServer();
        ListView lv = a.lv1;
        // Waits for the row view itself, since a long click needs a laid-out child.
        waitFor("the row", () -> lv.getChildCount() == 1);
        lv.getChildAt(0).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change Password", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        Dialog d = waitForDialogWith(() -> a.change_password_dialog);

        // Checks run in this order: empty fields first, then the old password, and only then
        // whether the new password and its confirmation match.
        a.okChangePs.performClick();
        waitForToast("Enter Password First");
        a.etOldPs.setText("nope");
        a.etNewPs.setText("secret");
        a.etConfirmPs.setText("secret");
        a.okChangePs.performClick();
        waitForToast("Old Password Incorrect");
        a.etOldPs.setText("comdroid");
        a.etConfirmPs.setText("secrets");
        a.okChangePs.performClick();
        waitForToast("Passowords did not match, re-enter new Password");
        // Neither refused attempt reached the server, whose password is still "comdroid".
        assertServer("comdroid", "send password");

        a.etConfirmPs.setText("secret");
        a.okChangePs.performClick();
        waitForToast("Password Changed Successfully");
        assertFalse(d.isShowing());
        assertServer("secret", "send password");
    }

    @Test
    public void rateUsOnTheTwelfthOpening() {
        // Openings 1 to 11 show no rating dialog; opening 12 does.
        for (int i = 1; i < 12; i++) open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SearchNetworkNodesActivity a = open();
        AlertDialog rate = waitForDialog("Rate us!!!");
        press(rate, DialogInterface.BUTTON_NEGATIVE);
        // After "No", openings 13 to 23 show nothing new, since the latest dialog is still the one
        // dismissed; opening 24 asks again.
        for (int i = 1; i < 12; i++) open();
        assertFalse(rate.isShowing());
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());

        a = open();
        rate = waitForDialog("Rate us!!!");
        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.mellelix.studios.ComDroid",
                shadowOf(a).getNextStartedActivity().getDataString());
        open();
        // After the positive answer, the next opening shows no new dialog.
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceLeaves() {
        SearchNetworkNodesActivity a = open();
        a.onBackPressed();
        waitForToast("Please click BACK again to exit");
        // 2.1 s later the first press no longer counts, so the second press only shows the warning
        // again and the third, made at once, finishes the activity.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
