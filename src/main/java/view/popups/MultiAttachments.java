/*
 * Shows a full-screen popup where the user attaches up to five files, plus a comment or message,
 * and uploads them through FilesAttachment for one of seven target kinds. A static create overload
 * picks a private constructor, which sets the type code and calls init. Init then inflates the
 * layout for that type and wires the back, add-file and upload buttons. Files come either from the
 * picker dialog in showSelectFile or, for photos, from the host's onActivityResult, which must be
 * forwarded here; both routes end in addFile, which fills the files list that upload reads. Upload
 * results are counted in success and errors, and once the upload counts as finished the optional
 * Callback runs and the popup closes.
 */
package view.popups;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityOptionsDiscussionComments;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.fragments.ActivityOptionDiscussion;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.File;
import java.util.ArrayList;

import model.pojo.FileView;

import server.FilesAttachment;

public class MultiAttachments {
    /**
     * Type codes; each private constructor sets one, and it selects the layout in init, the input
     * required on upload, the FilesAttachment method used and which fields hideKeyboard works on.
     */
    public static final int CHAT_ATTACHMENTS = 0;
    public static final int NOTE_ATTACHMENTS = 1;
    public static final int FILE_ATTACHMENTS = 2;
    public static final int PLAN_ATTACHMENTS = 3;
    public static final int MESSAGE_ATTACHMENTS = 4;
    public static final int COMMENT_ATTACHMENTS = 5;
    public static final int PLAN_FILE_ATTACHMENTS = 6;

    /**
     * Built in init and shown or closed through show, dismiss, the back button and the result
     * handler in upload.
     */
    private PopupWindow popup;

    private View popupView;

    /**
     * Null when built through an Activity overload or through the message, comment or plan-file
     * constructors. In that case showSelectFile starts the image picker from the Activity, and
     * whichever of the two started it must forward its result to onActivityResult here.
     */
    private Fragment fragment = null;
    private FilesSubFragmentCenterFilesRow myCenterFile;
    private PlanActivity planActivity;

    ActivityOptionsDiscussionComments activitiy = null;
    ActivityOptionsDiscussionListDiscussion discussion;

    /**
     * Cast to Activity in init, hideKeyboard and the image picker, so every constructor must
     * receive an Activity.
     */
    private Context context;

    /**
     * Passed to the note, message, comment and plan-file uploads; stays null for the chat, plan
     * and file types.
     */
    private FilesAttachment.Changes changes;

    private String planId;
    private Plan plan;
    private boolean isFolderChat;

    public interface Callback {
        void onFinish();
    }

    private Callback callback = null;

    private EditText etxt_comment;
    private LinearLayout lnr_file_container;
    private TextView txt_hint;
    private TextView txt_success;

    /**
     * Clear-all button; stays null for the chat and file types because the default branch of init
     * never looks it up, hence the null checks before it is shown or hidden.
     */
    private View img_remove_file;

    private TextView takePhoto;
    private TextView takeFile;


    private int type;


    private static final int FILES_BROWSE_REQUEST = 1; // files-request-code
    private static final int PICK_IMAGE = 3;

    /**
     * Files queued in the popup, in the order added; addFile caps it at maxFiles, the clear button
     * empties it, and upload reads it.
     */
    private ArrayList<FileView> files = new ArrayList<>();
    private static final int maxFiles = 5;

    /**
     * Failed uploads since the last upload click.
     */
    private int errors = 0;
    /**
     * Successful uploads since the last upload click; together with errors it lets the result
     * handler tell when every per-file upload has answered.
     */
    private int success = 0;

    /**
     * Upload into a single files row; type FILE_ATTACHMENTS.
     */
    private MultiAttachments(Context context, Fragment fragment, FilesSubFragmentCenterFilesRow myCenterFile) {
        this.context = context;
        this.fragment = fragment;
        this.myCenterFile = myCenterFile;

        type = FILE_ATTACHMENTS;
        init();
    }

    /**
     * isFolderChat is only handed on to inPlanFilesUpload.
     */
    private MultiAttachments(Context context, Fragment fragment, Plan plan, boolean isFolderChat) {
        this.context = context;
        this.fragment = fragment;
        this.plan=plan;
        this.isFolderChat=isFolderChat;
        type = PLAN_ATTACHMENTS;
        init();
    }

    private MultiAttachments(Context context, Fragment fragment,PlanActivity planActivity, FilesAttachment.Changes changes) {
        this.context = context;
        this.fragment = fragment;
        this.planActivity = planActivity;
        this.changes = changes;
        type = NOTE_ATTACHMENTS;
        init();
    }

    /**
     * planId is only used by inChatUpload.
     */
    private MultiAttachments(Context context, Fragment fragment, String planId) {
        this.context = context;
        this.planId = planId;
        this.fragment = fragment;
        type = CHAT_ATTACHMENTS;
        init();
    }
    ActivityOptionDiscussion messageFragment;
    /**
     * messageFragment is the target handed to inMessageUpload; fragment stays null for this type.
     */
    private MultiAttachments(Context context, ActivityOptionDiscussion messageFragment, FilesAttachment.Changes changes) {
        this.context = context;
        this.messageFragment = messageFragment;
        this.changes = changes;
        type = MESSAGE_ATTACHMENTS;
        init();
    }

    PlanActivities planActivities;
    /**
     * The activity serves as both the context and the upload target.
     */
    private MultiAttachments(PlanActivities planActivities, FilesAttachment.Changes changes) {
        this.context = planActivities;
        this.planActivities = planActivities;
        this.changes = changes;
        type = PLAN_FILE_ATTACHMENTS;
        init();
    }

    /**
     * The activity is both the context and the comment target; discussion is passed along to
     * inCommentUpload.
     */
    private MultiAttachments(ActivityOptionsDiscussionComments activitiy, ActivityOptionsDiscussionListDiscussion discussion, FilesAttachment.Changes changes) {
        this.context = activitiy;
        this.activitiy = activitiy;
        this.changes = changes;
        this.discussion = discussion;
        type = COMMENT_ATTACHMENTS;
        init();
    }

    /**
     * Asks for storage write permission with request code 0 when it is not granted; the answer is
     * not handled here, so the add-file button checks again before opening the chooser.
     */
    private void filePermissions(Activity activity){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Must run after type and the constructor's fields are set, because the layout and the
     * listeners depend on type.
     */
    private void init() {
        filePermissions((Activity) context);

        popup = new PopupWindow(context);

        // The note, message, comment and both plan types get a layout with a clear-all button; the
        // chat and file types share the default layout.
        switch (type) {
            case PLAN_ATTACHMENTS:
                popupView = LayoutInflater.from(context).inflate(R.layout.files_sub_fragment_file_upload_popup, null);
                img_remove_file= popupView.findViewById(R.id.img_remove_file);
                img_remove_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes each file's row from the container before clearing the list, so
                        // the screen and files stay matched; the list is then empty, so the hint
                        // returns and the clear button hides.
                        if (!files.isEmpty()) {
                            for (FileView fileView : files) {
                                fileView.removeView();
                            }
                            files.clear();
                        }

                        if (files.isEmpty()) {
                            txt_hint.setVisibility(View.VISIBLE);
                            if (null != img_remove_file) {
                                img_remove_file.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                break;
            case NOTE_ATTACHMENTS:
                popupView = LayoutInflater.from(context).inflate(R.layout.popup_multiattachments_notes, null);
                img_remove_file= popupView.findViewById(R.id.img_remove_file);
                img_remove_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!files.isEmpty()) {
                            for (FileView fileView : files) {
                                fileView.removeView();
                            }
                            files.clear();
                        }
                        if (files.isEmpty()) {
                            txt_hint.setVisibility(View.VISIBLE);
                            if (null != img_remove_file) {
                                img_remove_file.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                break;
                // Same layout as PLAN_ATTACHMENTS; the two types differ in how upload and
                // hideKeyboard treat them.
                case PLAN_FILE_ATTACHMENTS:
                    popupView = LayoutInflater.from(context).inflate(R.layout.files_sub_fragment_file_upload_popup, null);
                    img_remove_file= popupView.findViewById(R.id.img_remove_file);
                    img_remove_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!files.isEmpty()) {
                                for (FileView fileView : files) {
                                    fileView.removeView();
                                }
                                files.clear();
                            }
                            if (files.isEmpty()) {
                                txt_hint.setVisibility(View.VISIBLE);
                                if (null != img_remove_file) {
                                    img_remove_file.setVisibility(View.GONE);
                                }

                            }
                        }
                    });
                    break;
            case MESSAGE_ATTACHMENTS:
                popupView = LayoutInflater.from(context).inflate(R.layout.post_a_new_message_popup, null);
                img_remove_file= popupView.findViewById(R.id.img_remove_file);
                img_remove_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!files.isEmpty()) {
                            for (FileView fileView : files) {
                                fileView.removeView();
                            }
                            files.clear();
                        }
                        if (files.isEmpty()) {
                            txt_hint.setVisibility(View.VISIBLE);
                            if (null != img_remove_file) {
                                img_remove_file.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                break;
            case COMMENT_ATTACHMENTS:
                popupView = LayoutInflater.from(context).inflate(R.layout.activity_options_latest_plan_update_popupview, null);
                img_remove_file= popupView.findViewById(R.id.img_remove_file);
                img_remove_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!files.isEmpty()) {
                            for (FileView fileView : files) {
                                fileView.removeView();
                            }
                            files.clear();
                        }
                        if (files.isEmpty()) {
                            txt_hint.setVisibility(View.VISIBLE);
                            if (null != img_remove_file) {
                                img_remove_file.setVisibility(View.GONE);
                            }

                        }
                    }
                });
                break;
            default:
                popupView = LayoutInflater.from(context).inflate(R.layout.popup_multiattachments, null);
                break;
        }

        // Replaces the popup made above; full-screen and focusable so the EditTexts inside can
        // take keyboard input.
        popup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blank_background));


        lnr_file_container = (LinearLayout) popup.getContentView().findViewById(R.id.lnr_container);
        txt_hint = (TextView) popup.getContentView().findViewById(R.id.txt_files_hint);
        txt_success = (TextView) popup.getContentView().findViewById(R.id.txt_success);

        etxt_comment = (EditText) popup.getContentView().findViewById(R.id.etxt_comment);
        // btn_upload, img_add_file and blue_back get listeners without null checks, so every
        // inflated layout must contain them.
        final View btnUpload = popup.getContentView().findViewById(R.id.btn_upload);
        final View btnAddFile = popup.getContentView().findViewById(R.id.img_add_file);

        // Back closes the popup after hiding the keyboard; nothing is uploaded and the callback
        // does not run.
        popupView.findViewById(R.id.blue_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard((Activity) context);
                popup.dismiss();
            }
        });

        // btnUploadFile listener
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                hideKeyboard((Activity) context);

                // Resetting the counters lets the per-file completion check in upload start from
                // zero on each attempt, e.g. after a first try with 2 files that ended with 1
                // error.
                errors = 0;
                success = 0;
                // Without a connection only a centred toast is shown and nothing is uploaded.
                if (GlobalConfig.checkInternetConnection(context)) {

                    // Every type reaches upload from this button once its check passes.
                    if (type == NOTE_ATTACHMENTS) {
                        // Whitespace-only text counts as empty; the note upload sends an empty
                        // message along with the comment text.
                        if (etxt_comment.getText().toString().trim().isEmpty()) {
                            Toast.makeText(context, "Please type your comment", Toast.LENGTH_SHORT).show();
                        } else {
                            upload("", etxt_comment.getText().toString());
                        }
                    } else if(type == MESSAGE_ATTACHMENTS){
                        // The message type reads its title and description fields from the layout
                        // at click time; only the title is required, and the description may be
                        // empty.
                        EditText etxtNewMessage_msg = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_options_discussion_new_message_popup_message);
                        EditText etxtNewMessage_des = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_options_discussion_new_message_popup_description);
                        if (etxtNewMessage_msg.getText().toString().trim().isEmpty()) {
                            Toast.makeText(context, "Please type your message", Toast.LENGTH_SHORT).show();
                        } else {
                            upload(etxtNewMessage_msg.getText().toString(), etxtNewMessage_des.getText().toString());
                        }
                    }
                    else if(type==COMMENT_ATTACHMENTS){
                        EditText etxt_comment = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments);
                        if (etxt_comment.getText().toString().trim().isEmpty()) {
                            Toast.makeText(context, "Please type your comment", Toast.LENGTH_SHORT).show();
                        } else {
                            upload("", etxt_comment.getText().toString());
                        }
                    } else if (type == PLAN_FILE_ATTACHMENTS || type == PLAN_ATTACHMENTS || type == FILE_ATTACHMENTS || type == CHAT_ATTACHMENTS)  {
                            // This local shadows the etxt_comment field (the chat and file popups
                            // use that field). The comment may be blank, but at least one file is required.
                            EditText etxt_comment = (type == FILE_ATTACHMENTS || type == CHAT_ATTACHMENTS) ? MultiAttachments.this.etxt_comment : (EditText) popup.getContentView().findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
                            // No files blocks the upload; at most five can be queued because
                            // addFile caps the list.
                            if (files.size() == 0) {
                                Toast.makeText(context, "Please select file to upload", Toast.LENGTH_SHORT).show();
                            } else {
                                upload("", etxt_comment.getText().toString());
                            }

                    }
                } else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // btnAddFile listener
        btnAddFile.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Checked again at click time because the request in init may have been refused;
                // if the permission is still missing it is asked for again, and the chooser opens
                // only on a later click.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    showSelectFile();
                }
            }
        });

    }

    /**
     * Static factories, one per target kind. The fragment-based overloads take the Activity from
     * the fragment, so that fragment must be attached when they are called.
     */
    public static MultiAttachments create(Activity context, String planId) {
        return new MultiAttachments(context, null, planId);
    }

    public static MultiAttachments create(Fragment fragment, String planId) {
        return new MultiAttachments(fragment.getActivity(), fragment, planId);
    }

    public static MultiAttachments create(Activity context, FilesSubFragmentCenterFilesRow myCenterFile) {
        return new MultiAttachments(context, null, myCenterFile);
    }
    public static MultiAttachments create(Activity context, Plan plan, boolean isFolderChat) {
        return new MultiAttachments(context, null, plan, isFolderChat);
    }
    public static MultiAttachments create(Fragment fragment, PlanActivity planActivity, FilesAttachment.Changes changes) {
        return new MultiAttachments(fragment.getActivity(), fragment, planActivity, changes);
    }
    public static MultiAttachments create(ActivityOptionDiscussion fragment, FilesAttachment.Changes changes){
        return new MultiAttachments(fragment.getActivity(), fragment, changes);
    }

    public static MultiAttachments create(ActivityOptionsDiscussionComments activitiy, ActivityOptionsDiscussionListDiscussion discussion, FilesAttachment.Changes changes){
        return new MultiAttachments(activitiy, discussion, changes);
    }

    public static MultiAttachments create(PlanActivities planActivities, FilesAttachment.Changes changes){
        return new MultiAttachments(planActivities, changes);
    }

    /**
     * Stores the callback to run once the upload counts as finished and returns this for chaining,
     * e.g. create(activity, planId).finish(cb).show().
     */
    public MultiAttachments finish(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Shows the popup centred and returns this; all listeners were already wired by init.
     */
    public MultiAttachments show() {
        popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        return this;
    }

    public void dismiss() {
        popup.dismiss();
    }

    // file upload handler
    private void upload(String message, String comment) {
        // One Result handler serves every upload started below, so the shared counters see all of
        // their answers.
        FilesAttachment attachment = FilesAttachment.with(context, new FilesAttachment.Result() {
            @Override
            public void onResult(FileView fileView, String resultMessage, boolean isSuccessful) {
                // A non-null fileView marks the result of one file's upload; it is counted as a
                // success or an error.
                if (null != fileView) {

                    if (isSuccessful) {
                        success++;
                    } else {
                        errors++;
                    }

                    // The per-file types start one upload per file, so they finish only after as
                    // many answers as files; e.g. 3 files answered success, error, success reach 2
                    // + 1 >= 3 on the third. The other types pass the list in one call and finish
                    // on the first such answer.
                    boolean perFile = type == CHAT_ATTACHMENTS || type == PLAN_ATTACHMENTS || type == FILE_ATTACHMENTS || type == PLAN_FILE_ATTACHMENTS;
                    if (!perFile || success + errors >= files.size()) {
                        if (null != callback) {
                            callback.onFinish();
                        }

                        dismiss();
                    }

                } else {
                    // An answer without a fileView finishes the popup only when it succeeded; a
                    // failed one leaves the popup open for another try.
                    if (isSuccessful) {
                        if (null != callback) {
                            callback.onFinish();
                        }

                        dismiss();
                    }
                }
            }
        });


        // Chooses the FilesAttachment method for the target type; message is passed only to the
        // message upload, comment to all of them.
        switch (type) {
            case CHAT_ATTACHMENTS:
                // The chat, plan and file types send one upload per attached file; the uploads
                // run one after another.
                for (FileView file : files)
                    attachment.inChatUpload(file, comment, planId);
                break;

            case PLAN_ATTACHMENTS:
                for (FileView file : files)
                    attachment.inPlanFilesUpload(file, comment, plan, isFolderChat);
                break;

            // Note, message and comment uploads take the whole list in one call, together with
            // changes.
            case NOTE_ATTACHMENTS:
                attachment.inNotesUpload(files, planActivity, changes, comment);
                break;

            case FILE_ATTACHMENTS:
                for (FileView file : files)
                    attachment.inFilesUpload(myCenterFile, file, comment);
                break;
            case MESSAGE_ATTACHMENTS:
                attachment.inMessageUpload(files, messageFragment, changes, message, comment);
                break;
            case COMMENT_ATTACHMENTS:
                attachment.inCommentUpload(files, activitiy, changes, discussion, comment);
                break;
            case PLAN_FILE_ATTACHMENTS:
                // The upload button requires at least one file for this type.
                for (FileView file : files)
                    attachment.inPlanFilesUpload(file, planActivities, changes, comment);
        }
    }

    // Select type of file
    private void showSelectFile() {

        // Builds a two-option chooser: a gallery photo, which returns through onActivityResult, or
        // any file from the storage picker, which is added directly.
        View selectFileView = LayoutInflater.from(context).inflate(R.layout.popup_window_file, null);
        AlertDialog.Builder selectFileDialog = new AlertDialog.Builder(context);
        selectFileDialog.setView(selectFileView);

        // Loads the font from assets on every call; the file must exist in the app's assets
        // folder.
        Typeface fonts = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");

        takePhoto = (TextView) selectFileView.findViewById(R.id.take_photo);
        takePhoto.setTypeface(fonts);

        takeFile = (TextView) selectFileView.findViewById(R.id.take_file);
        takeFile.setTypeface(fonts);

        final RelativeLayout take_photo_container = (RelativeLayout) selectFileView.findViewById(R.id.take_photo_container);
        final RelativeLayout take_file_container = (RelativeLayout) selectFileView.findViewById(R.id.take_file_container);

        final AlertDialog selectFileAlertDialog = selectFileDialog.create();


        take_photo_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the chooser first; the picked image comes back with request code
                // PICK_IMAGE to whichever of fragment or Activity started the intent.
                selectFileAlertDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                if (fragment == null) {
                    ((Activity) context).startActivityForResult(intent, PICK_IMAGE);
                } else {
                    fragment.startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });

        take_file_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectFileAlertDialog.dismiss();
                // Single-file mode with no extension filter and hidden files off; browsing starts
                // at the external storage root.
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
                properties.offset = new File(DialogConfigs.DEFAULT_DIR);
                properties.extensions = null;
                properties.show_hidden_files = false;

                FilePickerDialog dialog = new FilePickerDialog(context, properties);
                dialog.setTitle("Select a File");
                dialog.show();
                // Only the first path is used, matching single selection; its display name is the
                // text after the last slash.
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        //files is the array of the paths of files selected by the Application User.
                        addFile(getFileName(files[0]), files[0]);
                    }
                });
            }
        });

        selectFileAlertDialog.show();


    }

    /*

        Add new multiattachment entry
     */
    private MultiAttachments addFile(String filename, String filePath) {

        // Past maxFiles the file is dropped with a toast, e.g. a sixth add leaves five rows. The
        // hint and the clear button are then set to match whether the list is empty.
        if (files.size() < maxFiles) {
            // FileView is given the container, so its row stays in lnr_file_container until
            // removeView is called on it.
            files.add(new FileView(context, lnr_file_container, filename, filePath));
        } else {
            Toast.makeText(context, "No more than 5 files", Toast.LENGTH_SHORT).show();
        }



        // update hint state
        if (files.size() > 0) {
            txt_hint.setVisibility(View.GONE);
            if (null != img_remove_file) {
                img_remove_file.setVisibility(View.VISIBLE);
            }
        } else {
            txt_hint.setVisibility(View.VISIBLE);
            if (null != img_remove_file) {
                img_remove_file.setVisibility(View.GONE);
            }
        }

        return this;
    }

    // Event handler  for select file
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Any result code other than RESULT_CANCELED is processed; the host must pass its own
        // onActivityResult calls here for files to arrive.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == PICK_IMAGE) {
                final File file = new File(getRealPathFromURI(data.getData()));
                // Files of maxSizeFile bytes or more are refused with a toast instead of being
                // added.
                if (file.length() < GlobalConfig.maxSizeFile) {

                    // addFile runs 100 ms later on the Looper of the calling thread, resolving the
                    // URI again to get the path and name.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final String filePath = getRealPathFromURI(data.getData());
                            final String fileName = getFileName(filePath);
                            addFile(fileName, filePath);
                        }
                    }, 100);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.load_large_file_msg), Toast.LENGTH_SHORT).show();
                }
            }

            // This request code carries a plain path in the RESULT_FILE extra rather than a URI;
            // the same size rule and delayed add apply.
            if (requestCode == FILES_BROWSE_REQUEST && data != null) {
                if (!(data.getExtras().getString("RESULT_FILE") == null)) {
                    final File resultFile = new File(data.getExtras().getString("RESULT_FILE"));

                    if (resultFile.length() < GlobalConfig.maxSizeFile) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final String filePath = (data.getExtras().getString("RESULT_FILE"));
                                final String fileName = getFileName(filePath);
                                addFile(fileName, filePath);
                            }
                        }, 100);

                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.load_large_file_msg), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Get selected file path from uri
    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor from the resolver, the URI's own path is returned; otherwise the cursor
        // is closed in finally whichever value is returned.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Reads the MediaStore DATA column of the first row as the file path, or the URI's own
            // path when there is no such row or column.
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return (cursor.moveToFirst() && idx >= 0) ? cursor.getString(idx) : contentUri.getPath();
            } finally {
                cursor.close();
            }
        }
    }

    // get filename from path
    private String getFileName(String filePath) {
        // Takes the text after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg; a path with no
        // slash is returned whole.
        String[] path = filePath.split("/");
        return path[path.length - 1];
    }

     /**
      * Only the note, message, comment and plan-file types have a branch here; each hides the
      * keyboard from the window of that type's text fields.
      */
     public void hideKeyboard(Activity activity) {
        //Hide the keyboard
         InputMethodManager inputManager = (InputMethodManager) activity
                 .getSystemService(Context.INPUT_METHOD_SERVICE);

                 // The note type's text field is the etxt_comment field found in init.
                 if (type==NOTE_ATTACHMENTS)
                     inputManager.hideSoftInputFromWindow(etxt_comment
                             .getWindowToken(), 0);

                 if(type==MESSAGE_ATTACHMENTS){
                     // Looks the message title and description fields up again, the same ids the
                     // upload button reads.
                     EditText etxtNewMessage_msg = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_options_discussion_new_message_popup_message);
                     EditText etxtNewMessage_des = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_options_discussion_new_message_popup_description);
                     inputManager.hideSoftInputFromWindow(etxtNewMessage_msg.getWindowToken(), 0);
                     inputManager.hideSoftInputFromWindow(etxtNewMessage_des.getWindowToken(), 0);
                 }
                 if(type==COMMENT_ATTACHMENTS){
                     EditText etxt_comment = (EditText) popup.getContentView().findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments);
                     inputManager.hideSoftInputFromWindow(etxt_comment.getWindowToken(), 0);
                 }
                 else if (type==PLAN_FILE_ATTACHMENTS){
                     // The plan-file type's comment field is found by id, matching the one the
                     // upload button reads for that type.
                     EditText etxt_comment = (EditText) popup.getContentView().findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
                     inputManager.hideSoftInputFromWindow(etxt_comment.getWindowToken(), 0);
                 }

    }
}
