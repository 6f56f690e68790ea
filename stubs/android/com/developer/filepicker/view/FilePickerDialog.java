// Stand-in for the com.developer.filepicker file picker, which no registry here serves: a dialog listing folders and files.
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folders, then the files, of the current folder, each group by name, with ".." first
 * below root. Tapping a folder opens it; tapping a file closes the dialog and hands its path to
 * the listener.
 */
public class FilePickerDialog extends Dialog {

    private final DialogProperties properties;
    private final ArrayAdapter<String> adapter;
    private final List<File> shown = new ArrayList<>();
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        this.properties = properties;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = shown.get(position);
                // This stub never reads selection_mode or selection_type, so folders are always
                // opened and never chosen. The library lets folders be chosen under its directory
                // selection types.
                if (file.isDirectory()) {
                    open(file);
                } else {
                    // In this stub a tap on a file closes the dialog and reports its path at once.
                    // The library's dialog instead marks the file and passes the marked paths only
                    // when its select button is pressed.
                    dismiss();
                    if (listener != null) {
                        listener.onSelectedFilePaths(new String[]{file.getAbsolutePath()});
                    }
                }
            }
        });
        setContentView(list);
        File root = properties.root;
        String offset = properties.offset.getAbsolutePath();
        if (properties.offset.isDirectory() && offset.startsWith(root.getAbsolutePath())) {
            open(properties.offset);
        } else {
            open(root.isDirectory() && root.canRead() ? root : properties.error_dir);
        }
    }

    private void open(File dir) {
        shown.clear();
        adapter.clear();
        if (!dir.equals(properties.root) && dir.getParentFile() != null) {
            shown.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (int pass = 0; pass < 2; pass++) {
            for (File file : files) {
                if (file.isDirectory() != (pass == 0) || (!properties.show_hidden_files && file.isHidden())
                        || (pass == 1 && !accepted(file.getName()))) {
                    continue;
                }
                shown.add(file);
                adapter.add(pass == 0 ? file.getName() + "/" : file.getName());
            }
        }
    }

    private boolean accepted(String name) {
        if (properties.extensions == null) {
            return true;
        }
        for (String extension : properties.extensions) {
            if (name.toLowerCase().endsWith("." + extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }
}
