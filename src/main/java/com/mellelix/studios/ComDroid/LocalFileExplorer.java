/*
 * Lists the folder at GlobalApp.downloadedFiles and its subfolders as RemoteFile rows drawn by
 * RemoteFileExplorer.MyAdapter, and the list al is shared between this activity and that adapter.
 * showFolder refills al and tells the adapter. A tap on a folder row calls showFolder again, and a
 * tap on a file starts an ACTION_VIEW intent. Back climbs through the parents of current until
 * current is the downloads folder, where the activity finishes.
 */
package com.mellelix.studios.ComDroid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Browses the phone's folder of downloaded files (GlobalApp.downloadedFiles) and its subfolders, with
 * the rows of the remote explorer. A file opens in its viewer; Back goes one level up, and leaves at
 * the downloads folder.
 */
public class LocalFileExplorer extends ActionBarActivity {
    ListView lv1;
    ArrayList<RemoteFile> al = new ArrayList<>();
    RemoteFileExplorer.MyAdapter ma;
    /**
     * The folder now listed; onBackPressed reads it to choose between going up and leaving.
     */
    File current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_explorer);
        lv1 = (ListView) findViewById(R.id.lv1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#A86308")));
        ma = new RemoteFileExplorer.MyAdapter(this, al);
        lv1.setAdapter(ma);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = new File(al.get(position).path);
                if (f.isDirectory()) {
                    showFolder(f);
                } else {
                    // The MIME type comes from the extension of the file's URI; for an extension
                    // the map does not know, it is null and the intent carries no type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(Uri.fromFile(f), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                    startActivity(it);
                }
            }
        });
        showFolder(new File(GlobalApp.downloadedFiles));
    }

    void showFolder(File folder) {
        current = folder;
        al.clear();
        // listFiles gives null when the folder is missing or unreadable, as the downloads folder
        // is before anything is saved, so the list then stays empty.
        File[] files = folder.listFiles();
        if (files != null) {
            // Files sort by path name, so folders and files mix: a.png comes before sub.
            Arrays.sort(files);
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            for (File f : files) {
                al.add(new RemoteFile(f.getName(), f.isDirectory() ? "folder" : "file", 0, 0,
                        f.getAbsolutePath(), df.format(new Date(f.lastModified())), f.length()));
            }
        }
        ma.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Files compare by path, so this matches once getParentFile has climbed back to the path
        // listed first.
        if (current.equals(new File(GlobalApp.downloadedFiles))) {
            super.onBackPressed();
        } else {
            showFolder(current.getParentFile());
        }
    }
}
