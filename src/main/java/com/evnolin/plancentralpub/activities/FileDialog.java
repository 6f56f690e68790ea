/*
 * Lets the user browse the device's folders and pick one file. The first listing is external
 * storage when it can be read, and the file system root otherwise. A tap on "../" or on a folder
 * lists that folder. A tap on a file returns its absolute path under RESULT_FILE with RESULT_OK
 * and closes the screen. The rows list backs the adapter, and showDir refills it and notifies the
 * adapter; currentDir records the folder being shown, so tapped names can be resolved against it.
 */
package com.evnolin.plancentralpub.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileDialog extends Activity {

    /**
     * Row text that means "go up"; it is added only when the shown folder has a parent.
     */
    private static final String PARENT_ROW = "../";

    private TextView txtPath;
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> rows = new ArrayList<String>();
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog);

        txtPath = (TextView) findViewById(R.id.txt_file_dialog_path);
        ListView lstFiles = (ListView) findViewById(R.id.lst_file_dialog);
        adapter = new ArrayAdapter<String>(this, R.layout.file_dialog_row, rows);
        lstFiles.setAdapter(adapter);
        lstFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String row = rows.get(position);
                if (row.equals(PARENT_ROW)) {
                    // getParentFile is non-null here, because the parent row is only listed for
                    // folders that have a parent.
                    showDir(currentDir.getParentFile());
                    return;
                }
                // Folder rows end in "/", and File's path normalization drops that trailing slash
                // when the row is resolved against currentDir.
                File file = new File(currentDir, row);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    Log.d("PC-new", "FileDialog selected " + file.getAbsolutePath());
                    setResult(RESULT_OK, new Intent().putExtra("RESULT_FILE", file.getAbsolutePath()));
                    finish();
                }
            }
        });

        File start = Environment.getExternalStorageDirectory();
        // Falls back to the root folder when external storage is missing or cannot be read.
        showDir(start != null && start.canRead() ? start : new File("/"));
    }

    //Lists folders first, then files, each sorted by name
    private void showDir(File dir) {
        currentDir = dir;
        txtPath.setText(dir.getAbsolutePath());
        rows.clear();
        if (dir.getParentFile() != null) {
            rows.add(PARENT_ROW);
        }
        // listFiles returns null for a folder that cannot be read, which leaves only the parent
        // row to go back with.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        // Folders sort before files; within each group names are compared ignoring
                        // case, e.g. "a.txt" before "B.txt".
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                rows.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
