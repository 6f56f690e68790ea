/*
 * Shows a two-row "Add" list and passes the index of the tapped row to the host activity.
 */
package com.evnolin.plancentralpub.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class FileCenterAddListDialogBox extends DialogFragment {

    // The host activity gets the tapped row: 0 = new directory, 1 = upload file
    public interface NoticeListDialogBox {
        void onListDialogRowSelect(DialogFragment dialog, int position);
    }

    private NoticeListDialogBox listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NoticeListDialogBox; with any other host this cast
        // throws when the dialog is attached.
        listener = (NoticeListDialogBox) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Add")
                .setItems(new String[]{"Create New Directory", "Upload File"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item in the items array above.
                        listener.onListDialogRowSelect(FileCenterAddListDialogBox.this, which);
                    }
                })
                .create();
    }
}
