/*
 * Shows a full-screen popup with a note's text and, when the note has an attachment, a button that
 * opens that attachment in PlanEditNoteShowDetails. Static create overloads pick one of four
 * private constructors. Each stores its inputs and sets type to one of the attachment constants,
 * then calls init(). init() asks for storage write permission, inflates the layout and wires the
 * backdrop and the attachment button. Only the constructor taking strNote and hasAttachment gives
 * those values; the other paths leave strNote null and hasAttachment false, so the attachment
 * button is hidden. show() and dismiss() open and close the popup.
 */
package view.popups;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;

import java.util.ArrayList;

import model.pojo.FileView;

import server.FilesAttachment;

public class ViewNote {

    private Context context;

    private EditText etxt_comment;
    private PopupWindow popup;
    private View popupView;
    private View img_remove_file;
    private TextView txt_hint;
    private LinearLayout lnr_file_container;
    private TextView txt_success;
    private FilesAttachment.Changes changes;
    private Typeface typeface;
    /**
     * These type codes record which constructor built the popup: plan, file, note or chat.
     */
    public static final int PLAN_ATTACHMENTS = 3;
    public static final int FILE_ATTACHMENTS = 2;
    public static final int NOTE_ATTACHMENTS = 1;
    public static final int CHAT_ATTACHMENTS = 0;
    /**
     * Each constructor sets this to one of the four constants above before init() runs.
     */
    private int type;
    private String planId;
    private Plan plan;
    private FilesSubFragmentCenterFilesRow myCenterFile;
    private Fragment fragment = null;
    private PlanActivity planActivity;
    String strNote;
    boolean hasAttachment;
    String strAttachmentURL;
    String strAttachmentType;
    String strAttachmentName;

    private ArrayList<FileView> files = new ArrayList<>();

    private static final int maxFiles = 5;
    private static final int FILES_BROWSE_REQUEST = 1;
    private static final int PICK_IMAGE = 3;

    private int errors = 0;
    private int success = 0;
    private boolean isFolderChat;

    /**
     * File-row variant; type becomes FILE_ATTACHMENTS.
     */
    private ViewNote(Context context, Fragment fragment, FilesSubFragmentCenterFilesRow myCenterFile){
        this.context = context;
        this.fragment = fragment;
        this.myCenterFile = myCenterFile;
        this.type = FILE_ATTACHMENTS;
        init();
    }

    /**
     * Plan variant; it keeps the folder-chat flag and sets type to PLAN_ATTACHMENTS.
     */
    private ViewNote(Context context, Fragment fragment, Plan plan, boolean isFolderChat){
        this.context = context;
        this.fragment = fragment;
        this.plan = plan;
        this.isFolderChat = isFolderChat;
        this.type = PLAN_ATTACHMENTS;
        init();
    }

    /**
     * Note variant, and the only constructor that sets strNote, hasAttachment and the attachment
     * fields. They are assigned before init() because init() reads them to fill the text and to
     * show or hide the attachment button.
     */
    private ViewNote(Context context, Fragment fragment, PlanActivity planActivity, FilesAttachment.Changes changes, String strNote, boolean hasAttachment, String strAttachmentURL, String strAttachmentType, String strAttachmentName){
        this.context = context;
        this.fragment = fragment;
        this.planActivity = planActivity;
        this.changes = changes;
        this.type = NOTE_ATTACHMENTS;
        this.strNote = strNote;
        this.hasAttachment = hasAttachment;
        this.strAttachmentURL = strAttachmentURL;
        this.strAttachmentType = strAttachmentType;
        this.strAttachmentName = strAttachmentName;
        init();
    }

    /**
     * Chat variant keyed by a plan id; type becomes CHAT_ATTACHMENTS.
     */
    private ViewNote(Context context, Fragment fragment, String planId){
        this.context = context;
        this.planId = planId;
        this.fragment = fragment;
        this.type = CHAT_ATTACHMENTS;
        init();
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE only when it is not already granted, using request code 0.
     * The answer comes back through the activity's permission callback, and init() carries on
     * without waiting for it.
     */
    private void filePermissions(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private void init(){

        // The cast needs context to be an Activity; every create overload supplies one, either
        // directly or through fragment.getActivity().
        filePermissions((Activity) context);

        popup = new PopupWindow(context);

        popupView = LayoutInflater.from(context).inflate(R.layout.popup_multiattachments_notes_view, null);

        // A focusable window lets the comment field receive keyboard input.
        popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.blank_background));

        etxt_comment = popup.getContentView().findViewById(R.id.etxt_comment);
        final View btn_view_attachment = popup.getContentView().findViewById(R.id.btn_view_attachment);

        View back = popupView.findViewById(R.id.blue_back);

        etxt_comment.setText(strNote);
        // hasAttachment is false unless the note constructor set it, so every other variant hides
        // the button.
        if (hasAttachment){
            btn_view_attachment.setVisibility(View.VISIBLE);
        }
        else{
            btn_view_attachment.setVisibility(View.GONE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing, while the comment field is still in a
                // showing window.
                hideKeyboard((Activity) context);
                popup.dismiss();
            }
        });

        btn_view_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the single attachment under extra keys ending in index 0.
                Intent intent = new Intent(context, PlanEditNoteShowDetails.class);
                intent.putExtra("Attachment_URL_0", strAttachmentURL);
                intent.putExtra("Attachment_Type_0", strAttachmentType);
                intent.putExtra("Attachment_Name_0", strAttachmentName);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Activity-based factories pass a null fragment. Fragment-based ones take the context from
     * fragment.getActivity(), so the fragment must already be attached to an activity.
     */
    public static ViewNote create(Activity context, String planId){
        return new ViewNote(context, null, planId);
    }

    public static ViewNote create(Fragment fragment, String planId){
        return new ViewNote(fragment.getActivity(), fragment, planId);
    }

    public static ViewNote create(Activity context, FilesSubFragmentCenterFilesRow myCenterFile){
        return new ViewNote(context, null, myCenterFile);
    }

    public static ViewNote create(Activity context, Plan plan, boolean isFolderChat){
        return new ViewNote(context, null, plan, isFolderChat);
    }

    public static ViewNote create(Fragment fragment, PlanActivity planActivity, FilesAttachment.Changes changes, String strNote, boolean hasAttachment, String strAttachmentURL, String strAttachmentType, String strAttachmentName){
        return new ViewNote(fragment.getActivity(), fragment, planActivity, changes, strNote, hasAttachment, strAttachmentURL, strAttachmentType, strAttachmentName);
    }

    public ViewNote show(){
        // Anchors to the popup's own inflated view, so no separate parent view from the caller is
        // needed.
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        return this;
    }

    public void dismiss(){
        popup.dismiss();
    }

    /**
     * Uses the comment field's window token to close the keyboard. If the field were null, a new
     * View that is not attached to any window would be used instead, and it has no token to match.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = etxt_comment;
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
