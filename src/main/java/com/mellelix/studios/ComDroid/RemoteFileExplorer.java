/*
 * Browses a remote machine's drives and folders over a line-based TCP protocol on port 7800,
 * downloads files into a local folder with a progress notification, and deletes remote files. Each
 * request is a CommandClient run once on its own thread: it opens a socket, writes one command
 * line, reads a reply header line and branches on it to parse drive records, '@'-separated folder
 * entries, a length-prefixed file body or a delete message. Parsed entries are collected in the
 * client's own list and swapped into `al` on the UI thread through `handler`, after which
 * MyAdapter redraws the rows. The static `count` and `path2` track folder depth and the open
 * folder so back() can climb by trimming the last backslash segment. A long press stores the
 * chosen row in `filePath`, `filename` and `fileType`, which the context menu and the delete
 * command read afterwards.
 */
package com.mellelix.studios.ComDroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RemoteFileExplorer extends ActionBarActivity {
    /**
     * `al` is the list `ma` shows; after onCreate it is changed only inside runnables posted
     * through `handler`, so always on the UI thread.
     */
    ListView lv1;
    ArrayList<RemoteFile> al;
    MyAdapter ma;
    DataInputStream dis;
    static String ip = "";
    Handler handler;
    /**
     * Depth below the drive list: 0 while drives are shown, raised by each drive or folder tap,
     * and set back to 0 by getDrives, by back() at depth 1 and by every drive reply.
     */
    static int count = 0;
    /**
     * `path2` is the path of the last opened drive or folder, which back() trims; `filePath`,
     * `filename` and `fileType` hold the last long-pressed row.
     */
    static String path2, filePath, filename, fileType, backPath;
    String globalPath = "/mnt/sdcard/remote desktop downloads/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_file_explorer);

        lv1 = (ListView) findViewById(R.id.lv1);
        // Created on the UI thread, so runnables the client threads post to it run on the UI
        // thread, where the list and its adapter may be touched.
        handler = new Handler();

        ActionBar actionBar = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#A86308"));
        actionBar.setBackgroundDrawable(colorDrawable);

        al = new ArrayList<>();
        // The adapter keeps this same list object, so later changes to `al` show once
        // notifyDataSetChanged is called.
        ma = new MyAdapter(this, al);

        ip = getIntent().getStringExtra("ip");
        lv1.setAdapter(ma);
        // The long press fires before the context menu is built, so the row is stored here for
        // onCreateContextMenu and the delete command; returning false leaves the press unhandled
        // so the context menu registered below still opens.
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                filePath = al.get(position).path;
                filename = al.get(position).name;
                fileType = al.get(position).type;
                return false;
            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only drive and folder rows open; a tap on a file row does nothing. Example:
                // tapping a folder with path C:\Users at depth 1 sends "Send Folders*C:\Users" and
                // sets count to 2.
                if (al.get(position).type.equals("drive") || al.get(position).type.equals("folder")) {
                    // Depth and path are updated when the request is sent, not when the reply
                    // comes back.
                    count++;
                    path2 = al.get(position).path;
                    CommandClient cl = new CommandClient("Send Folders*" + al.get(position).path);
                    Thread t2 = new Thread(cl);
                    t2.start();
                }
            }
        });

        // With this registration a long press on a row builds its menu in onCreateContextMenu.
        registerForContextMenu(lv1);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Reads the type stored by the long press that opened this menu; only file rows get
        // Download and Delete items.
        if (fileType.equals("file")) {
            menu.setHeaderTitle("Options");
            // Both items carry the list view's id, so onContextItemSelected tells them apart by
            // title.
            menu.add(0, v.getId(), 0, "Download");
            menu.add(0, v.getId(), 0, "Delete");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position from the menu info picks the row for Download, while Delete uses the
        // `filePath` stored by the long press; both come from the same pressed row.
        int index = info.position;
        if (item.getTitle() == "Download") {
            // The reply header "Sending File" leads into the download branch of CommandClient.run.
            new Thread(new CommandClient("download*" + al.get(index).path)).start();
        } else if (item.getTitle() == "Delete") {
            // The command is sent exactly as written, space before the asterisk included; the
            // "Deleting File" reply then reloads the parent folder.
            CommandClient cl = new CommandClient("Delete *" + filePath);
            Thread t = new Thread(cl);
            t.start();
        } else {
            // Returning false lets other handlers deal with items that are not from this menu.
            return false;
        }
        return true;
    }

    /**
     * The rows of a list of entries: icon by type or extension, name, type, and dates and sizes.
     * LocalFileExplorer shows its rows with it too.
     */
    public static class MyAdapter extends BaseAdapter {
        Context context;
        ArrayList<RemoteFile> al;

        MyAdapter(Context context, ArrayList<RemoteFile> al) {
            this.context = context;
            this.al = al;
        }

        @Override
        public int getCount() {
            return al.size();
        }

        @Override
        public Object getItem(int position) {
            return al.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so no state
            // from an earlier row can carry over.
            View view = LayoutInflater.from(context).inflate(R.layout.folderlayout, parent, false);

            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);

            ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
            // Three kinds of rows: folder, file, and any other type, which the drive list supplies
            // and which is drawn with totals instead of a date and size.
            if (al.get(position).type.equals("folder")) {
                iv1.setImageResource(R.drawable.folder_icon);
                tv1.setText(al.get(position).name);
                tv2.setText("Type: " + al.get(position).type);
                tv3.setText("Last Modified: " + al.get(position).lastmodified);
            } else if (al.get(position).type.equals("file")) {
                // Each extension matches only in all lower or all upper case, so a name like
                // "a.Jpg" falls through to the blank icon.
                if (al.get(position).name.endsWith(".jpg") || al.get(position).name.endsWith(".JPG")) {
                    iv1.setImageResource(R.drawable.jpg);
                }
                else if (al.get(position).name.endsWith(".png") || al.get(position).name.endsWith(".PNG")) {
                    iv1.setImageResource(R.drawable.png);
                }
                else if (al.get(position).name.endsWith(".pdf") || al.get(position).name.endsWith(".PDF")) {
                    iv1.setImageResource(R.drawable.pdf);
                }
                else if (al.get(position).name.endsWith(".gif") || al.get(position).name.endsWith(".GIF")) {
                    iv1.setImageResource(R.drawable.gif);
                }
                else if (al.get(position).name.endsWith(".ppt") || al.get(position).name.endsWith(".PPT")) {
                    iv1.setImageResource(R.drawable.ppt);
                }
                else if (al.get(position).name.endsWith(".doc") || al.get(position).name.endsWith(".DOC")) {
                    iv1.setImageResource(R.drawable.doc);
                }
                else if (al.get(position).name.endsWith(".css") || al.get(position).name.endsWith(".CSS")) {
                    iv1.setImageResource(R.drawable.css);
                }

                else if (al.get(position).name.endsWith(".flv") || al.get(position).name.endsWith(".FLV")) {
                    iv1.setImageResource(R.drawable.flv);
                }

                else if (al.get(position).name.endsWith(".html") || al.get(position).name.endsWith(".HTML")) {
                    iv1.setImageResource(R.drawable.html);
                }

                else if (al.get(position).name.endsWith(".zip") || al.get(position).name.endsWith(".ZIP")) {
                    iv1.setImageResource(R.drawable.zip);
                }

                else if (al.get(position).name.endsWith(".mp3") || al.get(position).name.endsWith(".MP3")) {
                    iv1.setImageResource(R.drawable.mp3);
                }

                else if (al.get(position).name.endsWith(".avi") || al.get(position).name.endsWith(".AVI")) {
                    iv1.setImageResource(R.drawable.avi);
                }

                else if (al.get(position).name.endsWith(".php") || al.get(position).name.endsWith(".PHP")) {
                    iv1.setImageResource(R.drawable.php);
                }

                else if (al.get(position).name.endsWith(".download") || al.get(position).name.endsWith(".DOWNLOAD")) {
                    iv1.setImageResource(R.drawable.download);
                }

                else if (al.get(position).name.endsWith("._page") || al.get(position).name.endsWith("._PAGE")) {
                    iv1.setImageResource(R.drawable._page);
                }

                else if (al.get(position).name.endsWith(".bmp") || al.get(position).name.endsWith(".BMP")) {
                    iv1.setImageResource(R.drawable.bmp);
                }

                else if (al.get(position).name.endsWith(".xml") || al.get(position).name.endsWith(".XML")) {
                    iv1.setImageResource(R.drawable.xml);
                }

                else if (al.get(position).name.endsWith(".txt") || al.get(position).name.endsWith(".TXT")) {
                    iv1.setImageResource(R.drawable.txt);
                }

                else if (al.get(position).name.endsWith(".sql") || al.get(position).name.endsWith(".SQL")) {
                    iv1.setImageResource(R.drawable.sql);
                }

                else if (al.get(position).name.endsWith(".rar") || al.get(position).name.endsWith(".RAR")) {
                    iv1.setImageResource(R.drawable.rar);
                }

                else if (al.get(position).name.endsWith(".mpg") || al.get(position).name.endsWith(".MPG")) {
                    iv1.setImageResource(R.drawable.mpg);
                }

                else if (al.get(position).name.endsWith(".mp4") || al.get(position).name.endsWith(".MP4")) {
                    iv1.setImageResource(R.drawable.mp4);
                }

                else {
                    iv1.setImageResource(R.drawable._blank);
                }

                tv1.setText(al.get(position).name);
                tv2.setText("Type: " + al.get(position).type);
                tv3.setText("Last Modified: "+al.get(position).lastmodified);
                // Integer division truncates. Up to 1048575 bytes shows KB (1048575 gives 1023 KB,
                // 500 gives 0 KB); up to 1073741823 shows MB (5000000 gives 4 MB); anything larger
                // shows GB.
                if (al.get(position).size <= 1048575) {
                    tv4.setText("Size: " + (al.get(position).size / 1024) + " KB");
                } else if (al.get(position).size >= 1048575 && al.get(position).size <= 1073741823) {
                    tv4.setText("Size: " + al.get(position).size / 1048576 + " MB");
                } else
                    tv4.setText("Size: " + al.get(position).size / 1073741824 + " GB");
            } else {
                tv1.setText(al.get(position).name);
                tv2.setText("Type: " + al.get(position).type);
                // Drive totals are shown in whole GB, truncated: 500107862016 bytes gives 465 GB.
                tv3.setText("Total: " + (al.get(position).total / 1073741824) + " GB");
                tv4.setText("Free: " + (al.get(position).free / 1073741824) + " GB");
            }
            return view;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the drive list, and the drive reply resets count to 0, so the
        // activity comes back at the root level.
        CommandClient cl = new CommandClient("Send Drives");
        Thread t1 = new Thread(cl);
        t1.start();
    }

    public void getDrives(View v) {
        // Depth is reset at once, before the reply, so back() pressed while the request runs
        // already reports being at the root.
        count = 0;
        CommandClient cl = new CommandClient("Send Drives");
        Thread t3 = new Thread(cl);
        t3.start();
    }

    public void exit(View v) {
        finish();
    }

    public void back(View v) {

        Log.d("MYMESSAGE", "Count = " + count);
        // Depth 0 only shows a message; depth 1 returns to the drive list; deeper levels open the
        // parent of path2.
        if (count == 0) {
            Toast.makeText(getBaseContext(), "You are already at Root", Toast.LENGTH_SHORT).show();
        } else if (count == 1) {
            count--;
            CommandClient cl = new CommandClient("Send Drives");
            Thread t4 = new Thread(cl);
            t4.start();
        } else if (count > 1) {
            count --;
            // Example at depth 3 with path2 C:\Users\me: count becomes 2, path2 becomes C:\Users
            // and that folder is requested. At depth 2 with path2 C:\Users, path2 becomes C: and
            // the request goes out as C:\ because the trailing backslash is put back after a drive
            // letter.
            String s = path2;
            int index = s.lastIndexOf('\\');
            s = s.substring(0, index);
            // path2 keeps the form without the trailing backslash, so the next back() trims from
            // the same shape of path.
            path2 = s;
            if (s.endsWith(":"))
                s += "\\";
            CommandClient cl = new CommandClient("Send Folders*" + s);
            Thread t4 = new Thread(cl);
            t4.start();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * One request per instance: run() sends `command`, reads the reply and posts any UI changes
     * through the activity's handler.
     */
    public class CommandClient implements Runnable {

        String command;
        DataInputStream dis;
        DataOutputStream dos;
        // This command's own, as commands may run at once.
        String dname, dtype, dpath, lastmodified;
        long dtotal, dfree, fsize;
        // Filled on this thread; the list view's entries are swapped for it on the UI thread.
        ArrayList<RemoteFile> list = new ArrayList<>();

        CommandClient(String cmd) {
            this.command = cmd;
        }

        int nid;
        int x;
        int y;

        @Override
        public void run() {
            // The notification id is read once per run, so every progress update and the final
            // notice of one download replace the same notification.
            nid = GlobalApp.nid;

            // Try-with-resources closes the socket on every return from a branch and on any
            // exception.
            try (Socket sock = new Socket(GlobalApp.ipAddress, 7800)) {
                dos = new DataOutputStream(sock.getOutputStream());
                dis = new DataInputStream(sock.getInputStream());
                // The command goes out as one line ending in CR LF.
                dos.writeBytes(command + "\r\n");

                // The first reply line selects the branch; a header matching none of them ends the
                // run with nothing shown. A closed connection gives null here and equals throws,
                // which the catch below logs.
                String s = dis.readLine();

                if (s.equals("Sending Drives")) {
                    while (true) {
                        // Each drive record is a name line, a type line, two 8-byte longs for
                        // total and free bytes, and a path line. Any name line that contains END,
                        // not only one equal to it, ends the list.
                        dname = dis.readLine();
                        if (dname.contains("END")) {
                            // The drive list replaces the shown rows and resets depth to 0 on the
                            // UI thread; `list` is written only by this client's thread before the
                            // post.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    count = 0;
                                    al.clear();
                                    al.addAll(list);
                                    ma.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                        dtype = dis.readLine();
                        dtotal = dis.readLong();
                        dfree = dis.readLong();
                        dpath = dis.readLine();
                        // Drives carry no date or size, so those fields are blanked for the row.
                        lastmodified = "";
                        fsize = 0;
                        list.add(new RemoteFile(dname, dtype, dtotal, dfree, dpath, lastmodified, fsize));
                        Log.d("MYMESSAGE", dname);
                        Log.d("MYMESSAGE", dtype);
                        Log.d("MYMESSAGE", "" + dtotal);
                        Log.d("MYMESSAGE", "" + dfree);
                    }
                } else if (s.equals("Sending Folders")) {
                    while (true) {
                        // Each folder entry is one line of five '@'-separated fields: name, type,
                        // size, last-modified text, path. Example:
                        // "notes.txt@file@2048@t@C:\notes.txt" becomes a file row of 2048 bytes. A
                        // missing field or a size that is not a number throws, the whole listing
                        // is dropped and the rows already shown stay.
                        String ans = dis.readLine();
                        Log.d("MYMESSAGE", "Sending Folders - " + ans);
                        // Here the end marker must equal END exactly, unlike the drive branch.
                        if (ans.equals("END")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    al.clear();
                                    al.addAll(list);
                                    ma.notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                        StringTokenizer st = new StringTokenizer(ans, "@");
                        dname = st.nextToken();
                        dtype = st.nextToken();
                        fsize = Long.parseLong(st.nextToken());
                        lastmodified = st.nextToken();
                        dpath = st.nextToken();
                        dtotal = 0;
                        dfree = 0;
                        list.add(new RemoteFile(dname, dtype, dtotal, dfree, dpath, lastmodified, fsize));
                    }
                }
                else if (s.equals("Sending File")) {
                    // mkdir creates only the last folder level, so the parent of the download
                    // folder must already exist.
                    File f = new File(GlobalApp.downloadedFiles);
                    if (!f.exists()) {
                        f.mkdir();
                    }
                    // The header is an 8-byte length followed by a path line; only the last name
                    // of that path is kept, so the file lands directly in the download folder and
                    // replaces a file of the same name.
                    long size = dis.readLong();
                    final String fileName = new File(dis.readLine()).getName();
                    FileOutputStream fos = new FileOutputStream(GlobalApp.downloadedFiles + "/" + fileName);
                    byte[] b = new byte[100000];
                    // This local count shadows the static folder depth, so counting bytes here
                    // never changes navigation.
                    long count = 0;

                    final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(RemoteFileExplorer.this);

                    builder.setContentTitle(fileName);
                    builder.setContentText("File Downloading in progress ....");
                    builder.setTicker(fileName);
                    setLargeIcon(builder, fileName);
                    builder.setSmallIcon(R.drawable.download_icon);
                    builder.setAutoCancel(false);

                    try {
                        // Reads until exactly `size` bytes have arrived; a size of 0 skips the
                        // loop and leaves an empty file.
                        while (count != size) {
                            int r = dis.read(b, 0, 100000);
                            if (r == -1) {
                                // The server closed before the whole file came.
                                throw new EOFException();
                            }
                            fos.write(b, 0, r);
                            count += r;
                            Log.d("MYMESSAGE", "File Downloaded = " + count);
                            // Progress is posted only on multiples of 10. Example: size 300000
                            // read in chunks of 100000 gives 33, 66 and 100, so only the 100
                            // update is posted.
                            final int per = (int) ((count * 100) / size);

                            if (per % 10 == 0)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.setProgress(100, per, false);
                                        builder.setContentInfo(per + "%");
                                        Notification n = builder.build();
                                        nm.notify(nid, n);
                                    }
                                });
                        }
                    } finally {
                        // The file stream is closed even when a read fails; the exception then
                        // reaches the catch below and no completion notice is posted.
                        fos.close();
                    }
                    // Reached only after all bytes were written; the final notice opens the file
                    // with a viewing intent and plays a sound.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_VIEW);
                            String mimeType = getMimeType(GlobalApp.downloadedFiles + "/" + fileName);
                            Log.d("MYMESSAGE", "mime type --------------------- " + mimeType);
                            Log.d("MYMESSAGE", "filepath --------------------- " + GlobalApp.downloadedFiles + "/" + fileName);
                            it.setDataAndType(Uri.fromFile(new File(GlobalApp.downloadedFiles + "/" + fileName)), mimeType);
                            // The activity intent gets FLAG_ACTIVITY_NEW_TASK because it is
                            // started from the notification rather than from inside this activity.
                            PendingIntent pi = PendingIntent.getActivity(RemoteFileExplorer.this, 23, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

                            builder.setContentIntent(pi);
                            builder.setProgress(100, 100, false);
                            builder.setContentText("File Downloaded Successfully");
                            builder.setAutoCancel(true);
                            builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.download_complete));
                            Notification n = builder.build();
                            nm.notify(nid, n);
                        }

                        // Takes the text from the last dot, or the whole path when there is none
                        // because Math.max turns -1 into 0, then lets MimeTypeMap pull out the
                        // extension. Example: "/d/report.pdf" gives ".pdf", then "pdf", then
                        // "application/pdf"; an extension with no known type gives null.
                        public String getMimeType(String url) {
                            String extension = url.substring(Math.max(url.lastIndexOf("."), 0));
                            String mimeTypeMap = MimeTypeMap.getFileExtensionFromUrl(extension);
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeTypeMap);
                            return mimeType;
                        }
                    });

                    // The acknowledgement line is sent after the file is fully written and before
                    // the socket is closed.
                    dos.writeBytes("file received\r\n");
                    dos.flush();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The rows themselves are not changed by a download; this only redraws
                            // them.
                            ma.notifyDataSetChanged();
                        }
                    });
                }

                else if (s.equals("Deleting File")) {
                    // The server's one-line message is shown as is.
                    final String s1 = dis.readLine();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RemoteFileExplorer.this, s1, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Finds the folder of the deleted file with the same trimming back() uses,
                    // e.g. C:\Users\a.txt gives C:\Users and C:\a.txt gives C:\, then reloads it
                    // with a new request on another thread.
                    String path = filePath;
                    int index = path.lastIndexOf('\\');
                    path = path.substring(0, index);
                    if (path.endsWith(":")) {
                        path += "\\";
                    }
                    new Thread(new CommandClient("Send Folders*"+path)).start();
                    Log.d("MY10", "folder request sent");
                }
            } catch (Exception e) {
                // Connection, parse and I/O failures are only printed; the list and the depth
                // counters stay as they were.
                e.printStackTrace();
            }

        }

        /**
         * Checks run top to bottom and the first match wins; most tests are on bare suffixes, so
         * "a.xlsx" passes the xls test and reaches xlsx. The ".c" and ".h" tests include the dot,
         * so only an extension that is exactly c or h matches them. Matching is case-sensitive and
         * any other name gets the blank icon.
         */
        void setLargeIcon(NotificationCompat.Builder builder, String fileName) {
            if (fileName.endsWith("mp3"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mp3));
            else if (fileName.endsWith("pdf"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.pdf));
            else if (fileName.endsWith("ppt"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ppt));
            else if (fileName.endsWith("aac"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.aac));
            else if (fileName.endsWith("ai"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ai));
            else if (fileName.endsWith("aiff"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.aiff));
            else if (fileName.endsWith("avi"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.avi));
            else if (fileName.endsWith("bmp"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bmp));
            else if (fileName.endsWith(".c"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.c));
            else if (fileName.endsWith("cpp"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.cpp));
            else if (fileName.endsWith("css"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.css));
            else if (fileName.endsWith("dat"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dat));
            else if (fileName.endsWith("dmg"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dmg));
            else if (fileName.endsWith("doc"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.doc));
            else if (fileName.endsWith("dotx"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dotx));
            else if (fileName.endsWith("dwg"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dwg));
            else if (fileName.endsWith("dxf"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dxf));
            else if (fileName.endsWith("eps"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.eps));
            else if (fileName.endsWith("exe"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.exe));
            else if (fileName.endsWith("flv"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.flv));
            else if (fileName.endsWith("gif"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.gif));
            else if (fileName.endsWith(".h"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.h));
            else if (fileName.endsWith("hpp"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.hpp));
            else if (fileName.endsWith("html"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.html));
            else if (fileName.endsWith("ics"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ics));
            else if (fileName.endsWith("iso"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.iso));
            else if (fileName.endsWith("java"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.java));
            else if (fileName.endsWith("jpg"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.jpg));
            else if (fileName.endsWith("js"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.js));
            else if (fileName.endsWith("key"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.key));
            else if (fileName.endsWith("less"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.less));
            else if (fileName.endsWith("mid"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mid));
            else if (fileName.endsWith("mp4"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mp4));
            else if (fileName.endsWith("mpg"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mpg));
            else if (fileName.endsWith("odf"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.odf));
            else if (fileName.endsWith("ods"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ods));
            else if (fileName.endsWith("odt"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.odt));
            else if (fileName.endsWith("otp"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.otp));
            else if (fileName.endsWith("ots"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ots));
            else if (fileName.endsWith("ott"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ott));
            else if (fileName.endsWith("png"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.png));
            else if (fileName.endsWith("php"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.php));
            else if (fileName.endsWith("psd"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.psd));
            else if (fileName.endsWith("py"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.py));
            else if (fileName.endsWith("qt"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.qt));
            else if (fileName.endsWith("rar"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.rar));
            else if (fileName.endsWith("rb"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.rb));
            else if (fileName.endsWith("rtf"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.rtf));
            else if (fileName.endsWith("sass"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.sass));
            else if (fileName.endsWith("scss"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.scss));
            else if (fileName.endsWith("sql"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.sql));
            else if (fileName.endsWith("tga"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.tga));
            else if (fileName.endsWith("tgz"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.tgz));
            else if (fileName.endsWith("tiff"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.tiff));
            else if (fileName.endsWith("txt"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.txt));
            else if (fileName.endsWith("wav"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.wav));
            else if (fileName.endsWith("xls"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.xls));
            else if (fileName.endsWith("xlsx"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.xlsx));
            else if (fileName.endsWith("xml"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.xml));
            else if (fileName.endsWith("yml"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.yml));
            else if (fileName.endsWith("zip"))
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.zip));
            else
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable._blank));
        }
    }
}
