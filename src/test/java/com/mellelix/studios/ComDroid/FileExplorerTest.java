/*
 * Tests the remote file explorer against a drive folder the server serves as C:, and the local
 * explorer against the downloads folder; both are reached from the screen view's drawer. The setup
 * fills the drive with a folder and files of chosen sizes. It points GlobalApp.downloadedFiles at
 * a folder not yet made and opens ScreenViewActivity. rows, find, tap and longPress then read and
 * work the lists by the text the rows show, each time waiting until the app has listed what is
 * asked for.
 */
package com.mellelix.studios.ComDroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FileExplorerTest extends AppHarness {
    ScreenViewActivity screen;

    @Before
    public void desktopAndPhoneFiles() throws Exception {
        startServer();
        new File(drive, "docs").mkdir();
        // 3000 bytes, which the explorer shows as 2 KB: 3000 / 1024 is 2.93, rounded down.
        Files.write(new File(drive, "docs/report.pdf").toPath(), new byte[3000]);
        // 14 bytes, shown as 0 KB.
        Files.write(new File(drive, "notes.txt").toPath(), "meeting at ten".getBytes());
        // setLength sizes these files to 3 << 30 and 5 << 20 bytes without the test writing
        // content, to bring out the GB and MB units.
        try (RandomAccessFile big = new RandomAccessFile(new File(drive, "video.xyz"), "rw")) {
            big.setLength(3L << 30);
        }
        try (RandomAccessFile mid = new RandomAccessFile(new File(drive, "song.mp3"), "rw")) {
            mid.setLength(5L << 20);
        }
        // The downloads folder is not created here, so the local explorer at first lists nothing.
        GlobalApp.downloadedFiles = new File(tmp.getRoot(), "downloads").getPath();
        // Maps txt to text/plain so the view intents checked below carry that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        screen = launch(ScreenViewActivity.class, new Intent().putExtra("ip", "127.0.0.1"));
    }

    /** Opens the remote explorer from the screen view's drawer. */
    RemoteFileExplorer openExplorer() {
        // Drawer row 0 opens the remote explorer.
        screen.lv.performItemClick(null, 0, 0);
        RemoteFileExplorer e = (RemoteFileExplorer) follow(screen);
        waitFor("the drives", () -> rows(e.lv1).startsWith("Local Disk (C:)"));
        return e;
    }

    static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // One line per row, its texts joined with |, e.g. notes.txt|Type: file|Last Modified:
        // ...|Size: 0 KB.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(row(lv, i).replace('\n', '|')).append('\n');
        return sb.toString();
    }

    /** The position of a row, once the list shows it. */
    static int find(ListView lv, String name) {
        // The leading newline ties the match to a row's first text, so a name appearing inside
        // another row's text does not count.
        waitFor(name, () -> ("\n" + rows(lv)).contains("\n" + name + "|"));
        // The dot does not cross newlines, so cutting each line at its first | leaves the names,
        // whose index is the row position.
        return Arrays.asList(rows(lv).replaceAll("\\|.*", "").split("\n")).indexOf(name);
    }

    static void tap(ListView lv, String name) {
        int i = find(lv, name);
        lv.performItemClick(null, i, i);
    }

    /** Long presses the row of a file and picks an entry of its menu. */
    static void longPress(ListView lv, String name, String entry) {
        int at = find(lv, name);
        // getChildAt needs a laid-out view for that row, which can come later than the adapter's
        // data.
        waitFor("the row's view", () -> lv.getChildCount() > at);
        lv.getChildAt(at).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Clicks the entry whose text equals entry; with no match nothing is clicked.
            if (menu.getListView().getAdapter().getItem(i).toString().equals(entry)) shadowOf(menu).clickOnItem(i);
        }
    }

    static int icon(ListView lv, int position) {
        ImageView iv = (ImageView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.iv1);
        // Drawables are compared by the resource they were created from.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browseDrivesAndFoldersAndGoBack() {
        RemoteFileExplorer e = openExplorer();
        // Drive sizes show in whole gigabytes, the byte counts shifted right by 30.
        assertEquals("Local Disk (C:)|Type: drive|Total: " + (drive.getTotalSpace() >> 30) + " GB|Free: "
                + (drive.getFreeSpace() >> 30) + " GB\n", rows(e.lv1));
        tap(e.lv1, "Local Disk (C:)");
        tap(e.lv1, "docs");
        waitFor("docs", () -> rows(e.lv1).startsWith("report.pdf|Type: file|Last Modified: "));
        e.back(null);
        waitFor("the drive's root", () -> rows(e.lv1).startsWith("docs|Type: folder|"));
        e.back(null);
        waitFor("the drives", () -> rows(e.lv1).startsWith("Local Disk (C:)"));
        e.back(null);
        // Back at the drive list shows this toast instead of leaving.
        assertEquals("You are already at Root", ShadowToast.getTextOfLatestToast());

        tap(e.lv1, "Local Disk (C:)");
        waitFor("the drive's root", () -> rows(e.lv1).startsWith("docs|"));
        e.getDrives(null);
        waitFor("the drives", () -> rows(e.lv1).startsWith("Local Disk (C:)"));
        e.exit(null);
        assertTrue(e.isFinishing());
    }

    @Test
    public void rowsShowSizeUnitsAndIconsByExtension() {
        RemoteFileExplorer e = openExplorer();
        tap(e.lv1, "Local Disk (C:)");
        waitFor("the drive's root", () -> rows(e.lv1).startsWith("docs|"));
        // Rows sort by name: docs, notes.txt, song.mp3, video.xyz.
        String[] r = rows(e.lv1).split("\n");
        assertTrue(r[1], r[1].matches("notes.txt\\|Type: file\\|Last Modified: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\\|Size: 0 KB"));
        assertTrue(r[2], r[2].endsWith("|Size: 5 MB"));
        assertTrue(r[3], r[3].endsWith("|Size: 3 GB"));
        // Icons follow the extension; .xyz has none of its own and gets the blank icon.
        assertArrayEquals(new int[] {R.drawable.folder_icon, R.drawable.txt, R.drawable.mp3, R.drawable._blank},
                new int[] {icon(e.lv1, 0), icon(e.lv1, 1), icon(e.lv1, 2), icon(e.lv1, 3)});
        tap(e.lv1, "docs");
        waitFor("docs", () -> rows(e.lv1).startsWith("report.pdf|"));
        assertTrue(rows(e.lv1).endsWith("|Size: 2 KB\n"));
        assertEquals(R.drawable.pdf, icon(e.lv1, 0));
    }

    @Test
    public void backAfterLeavingInsideAFolderStartsAtTheDrives() {
        RemoteFileExplorer e = openExplorer();
        tap(e.lv1, "Local Disk (C:)");
        tap(e.lv1, "docs");
        waitFor("docs", () -> rows(e.lv1).startsWith("report.pdf|"));
        e.exit(null);

        RemoteFileExplorer again = openExplorer();
        // Clears earlier toasts so the assertion sees only what this Back shows.
        ShadowToast.reset();
        // The new explorer's first Back already finds the drive list, so the depth reached in the
        // first explorer does not carry over.
        again.back(null);
        assertEquals("You are already at Root", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheFileAndNotifiesUntilTheAppIsLeft() throws Exception {
        // A file without an extension, downloaded second.
        Files.write(new File(drive, "docs/agenda").toPath(), "call".getBytes());
        RemoteFileExplorer e = openExplorer();
        tap(e.lv1, "Local Disk (C:)");
        longPress(e.lv1, "notes.txt", "Download");
        File saved = new File(GlobalApp.downloadedFiles, "notes.txt");
        NotificationManager nm = (NotificationManager) e.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the finished notification", () -> !shadowOf(nm).getAllNotifications().isEmpty() && "File Downloaded Successfully"
                .equals(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        assertEquals("meeting at ten", new String(Files.readAllBytes(saved.toPath())));
        waitForCommand("file received");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent view = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("text/plain", view.getType());
        // The notification's sound is a resource URI whose last segment is the resource id.
        assertEquals("download_complete", e.getResources().getResourceEntryName(
                Integer.parseInt(n.sound.getLastPathSegment())));

        tap(e.lv1, "docs");
        longPress(e.lv1, "agenda", "Download");
        waitFor("agenda saved", () -> count("file received") == 2);
        shadowOf(e.getMainLooper()).idle();
        // After the second download, the first listed notification opens agenda, so it now points
        // at the newest file.
        assertEquals(Uri.fromFile(new File(GlobalApp.downloadedFiles, "agenda")),
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getData());

        // Two Backs on the search screen leave the app, after which no notification is left.
        SearchNetworkNodesActivity search = SearchScreenTest.open();
        search.onBackPressed();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void downloadBrokenOffByTheServerEnds() throws Exception {
        RemoteFileExplorer e = openExplorer();
        // The server is stopped so answerOnce can take port 7800.
        stopServer();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeBytes("Sending File\r\n");
        // The reply announces a 10-byte file named part.txt but sends only abc before closing, so
        // the download has to end on the early close instead of waiting for the rest.
        out.writeLong(10);
        out.writeBytes("part.txt\r\nabc");
        answerOnce(0, reply.toByteArray());
        // The command client runs on a plain thread; join waits up to 5 s, and the thread must
        // have ended by then.
        Thread download = new Thread(e.new CommandClient("download*C:\\part.txt"));
        download.start();
        download.join(5000);
        assertFalse(download.isAlive());
    }

    @Test
    public void deleteRemovesTheFileAndListsTheFolderAgain() {
        RemoteFileExplorer e = openExplorer();
        tap(e.lv1, "Local Disk (C:)");
        tap(e.lv1, "docs");
        longPress(e.lv1, "report.pdf", "Delete");
        waitFor("the message", () -> "report.pdf Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // docs held only report.pdf, so the refreshed list is empty.
        waitFor("docs listed again", () -> e.lv1.getAdapter().getCount() == 0);
        assertFalse(new File(drive, "docs/report.pdf").exists());
    }

    @Test
    public void localExplorerBrowsesTheDownloadsAndOpensFiles() throws Exception {
        // Drawer row 1 opens the local explorer, which finds no downloads folder and lists
        // nothing.
        screen.lv.performItemClick(null, 1, 1);
        assertEquals(0, ((LocalFileExplorer) follow(screen)).lv1.getAdapter().getCount());

        File downloads = new File(GlobalApp.downloadedFiles);
        new File(downloads, "sub").mkdirs();
        Files.write(new File(downloads, "sub/minutes.txt").toPath(), new byte[2048]);
        Files.write(new File(downloads, "a.png").toPath(), new byte[10]);
        // A fresh explorer is opened so it lists the newly made files.
        screen.lv.performItemClick(null, 1, 1);
        LocalFileExplorer l = (LocalFileExplorer) follow(screen);
        // a.png sorts before sub, and its 10 bytes show as 0 KB.
        assertTrue(rows(l.lv1).matches("a.png\\|Type: file\\|Last Modified: .*\\|Size: 0 KB\nsub\\|Type: folder\\|.*\n"));
        assertEquals(R.drawable.png, icon(l.lv1, 0));
        tap(l.lv1, "sub");
        assertTrue(rows(l.lv1).startsWith("minutes.txt|Type: file|"));
        // 2048 bytes show as 2 KB.
        assertTrue(rows(l.lv1).endsWith("|Size: 2 KB\n"));
        tap(l.lv1, "minutes.txt");
        Intent view = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(downloads, "sub/minutes.txt")), view.getData());
        assertEquals("text/plain", view.getType());

        // The first Back returns from sub to the downloads folder without finishing; the second,
        // made at the downloads folder, finishes.
        l.onBackPressed();
        assertTrue(rows(l.lv1).startsWith("a.png|"));
        assertFalse(l.isFinishing());
        l.onBackPressed();
        assertTrue(l.isFinishing());
    }
}
