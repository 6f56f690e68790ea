/*
 * Shows the files attached to one plan, or to one chat when the intent's isFolderChat extra is
 * true, and lets the user open, rename, comment on, delete and add them. onCreate takes the plan
 * from GlobalConfig.planForFileSubFragment and builds the custom action bar, the upload and edit
 * popups, the delete confirmation and a list adapter bound to planFilesArrayList. onResume then
 * starts FetchingPlanFiles, plus GetChatDetail for chats. The network tasks send the stored token
 * in an Aut-Token header; the list tasks parse the JSON data array into PlanFile objects and
 * refresh the shared list, and one progressDialog field is reused across them. Row icon handlers
 * must set deletingFile or editingFile before the dialog or popup they open starts DeleteFile or
 * EditFile.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.ActivityOptionPlanFilesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import view.popups.MultiAttachments;

/**
 * Every view it builds is kept in a field. This lets the anonymous listeners and the inner,
 * non-static AsyncTask classes, which hold this activity, reach those views later.
 */
public class ActivityOptionsPlanFiles extends Activity {
    /**
     * The plan or chat whose files are listed; its plan_id is sent as listId for plans and as
     * chatId for chats. It stays null when GlobalConfig.planForFileSubFragment was null, and the
     * refresh paths skip fetching in that case.
     */
    private Plan myPlan;
    /**
     * Loaded once in onCreate from a font file in the app's assets. It is applied to the action
     * bar title, the labels, inputs and buttons of both popups, and the chooser options in
     * showPopUpWindow.
     */
    private Typeface typeface;
    private View actionbarView;
    private TextView txtActionbarTitle,txtFileUpdate,txtFileName,txtComments;
    /**
     * The add icon's visibility depends on the intent extras and the plan's access type, and for
     * chats on the active flag returned by GetChatDetail. Its listener can also be removed and
     * restored by checkActiveChat.
     */
    private ImageView imgActionbarBack,imgActionbarAdd;
    /**
     * Kept so checkActiveChat can put the very same listener back after an active value of "0"
     * removed it from the add icon.
     */
    private View.OnClickListener addClickListener;
    /**
     * Text shown beside the add icon; every branch that sets the icon's visibility also sets this
     * view's visibility.
     */
    private TextView txtAdd;
    /**
     * Built once in onCreate; each show() creates and displays a new dialog from it. Its OK button
     * starts DeleteFile for whatever deletingFile holds at the moment of the click.
     */
    private AlertDialog.Builder deleteAlertDialogBuilder;
    private ActivityOptionPlanFilesListAdapter activityOptionPlanFilesListAdapter;
    /**
     * The adapter's backing list. The same object is handed to the adapter, so tasks change it in
     * place with clear, add or addAll and then call notifyDataSetChanged, rather than assigning a
     * new list.
     */
    private ArrayList<PlanFile> planFilesArrayList;
    private ListView lstPlanFilesListView;
    /**
     * Rows picked by deleteFileClicked and editFileClicked and read later by DeleteFile and
     * EditFile for their attId; downloadingFile supplies the URL for DownloadFile. Each stays set
     * until another click replaces it or onDestroy clears it.
     */
    private PlanFile deletingFile,editingFile,downloadingFile;
    /**
     * Rename-and-comment popup. editFileClicked shows it centered, and it is dismissed by a tap on
     * its background or after DeleteFile or EditFile succeed.
     */
    private PopupWindow fileEditPopupWindow;
    private View fileEditView;
    private EditText etxtFileName,etxtComments;
    /**
     * Trimmed name and comments captured on the UI thread by the update button and read by
     * EditFile in the background. They must be assigned before EditFile is executed.
     */
    private String fileComments,fileName;
    private Button btnFileUpdate;
    /**
     * One spinner dialog shared by FetchingPlanFiles, DeleteFile, EditFile and DownloadFile. The
     * first onPreExecute that finds it null creates it, and later tasks reuse it. When two tasks
     * overlap, whichever finishes first dismisses it for both.
     */
    private ProgressDialog progressDialog;
    /**
     * GetChatDetail fills detail_chat_owner_id and detail_chat_type from the first data entry.
     * check_active_plan holds the intent's "isActive" extra; when it is "0" or "1" it decides the
     * add controls' visibility in onCreate.
     */
    private String detail_chat_owner_id,detail_chat_type,check_active_plan;

    //Added for upload files
    private TextView txtChooseFileToUpload,txtSelectFileLabel,txtUploadFileCommnets,txtSelectFile;
    private EditText etxtUploadFileCommnets;
    private Button btnStart;
    /**
     * Full-screen upload form with a comments field and a start button. It is dismissed by a
     * background tap or after a successful UploadFile.
     */
    private PopupWindow uplaodFilePopup;
    private View uploadFileView;
    /**
     * Comments and path for the upload form. The start button uploads only when uploadFilePath is
     * non-null and non-empty, and a successful upload sets the path back to null.
     */
    private String uploadFileComments,uploadFilePath;
    /**
     * Byte length of the whole multipart body, set inside UploadFile before the request runs. The
     * progress listener divides the bytes sent by this value to get a percentage.
     */
    private long totalSize;
    /**
     * Horizontal 0 to 100 bar used only by UploadFile. It is kept apart from progressDialog so an
     * upload and the spinner tasks do not restyle one dialog.
     */
    private ProgressDialog uploadProgressDialog;
    /**
     * When true, the next onResume skips the refresh once and resets the flag to false; while it
     * is false, every onResume refreshes.
     */
    private boolean isFromSelectFile=false;
    /**
     * Read from the "isFolderChat" extra. When true it switches the list request, the upload
     * endpoint and the id parameter from plan form to chat form, and adds a GetChatDetail call to
     * each refresh.
     */
    private boolean isFolderChat = false;




    /**
     * Builds all views, popups and listeners but loads no data; the first fetch happens in
     * onResume. Everything after setContentView sits in one try, so an exception at any step skips
     * all later setup and leaves those fields null. Most handlers test fields for null before
     * using them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the list view is looked up near the end of setup.
        setContentView(R.layout.activity_options_plan_files);
        try{
            Log.d("PC-new", "ActivityOptionsPlanFiles.onCreate");

            typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");

            // myPlan is read from a static field that the caller sets before starting this screen.
            // It is the same Plan object, not a copy, so changes made here, such as isChatFolder,
            // are seen by anything else holding it.
            if(GlobalConfig.planForFileSubFragment != null){
                myPlan = GlobalConfig.planForFileSubFragment;
            }

            // getExtras() returns null when the intent carries no extras. That throws here and,
            // through the outer catch, skips the rest of setup; a missing key simply reads as
            // false.
            isFolderChat = getIntent().getExtras().getBoolean("isFolderChat");

            if(isFolderChat){
                // myPlan must be non-null whenever the flag is true; otherwise the outer catch
                // ends setup at this line.
                myPlan.isChatFolder = true;
            }

            // The inner try covers only reading the extra. A missing "isActive" key leaves
            // check_active_plan null.
            try{
                check_active_plan = getIntent().getExtras().getString("isActive");

            }catch(Exception e){
                Log.e("check_id",e.toString());
            }



            // Inflated with no parent because it is handed to the action bar below with explicit
            // layout params.
            actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
            txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
            // The resource title is set first and replaced by the plan name when a plan exists.
            txtActionbarTitle.setText(getResources().getString(R.string.activity_options_files));
            txtActionbarTitle.setTypeface(typeface);

            if(myPlan != null){
                txtActionbarTitle.setText(myPlan.plan_name);
            }

            imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
            imgActionbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Log.d("PC-new", "ActivityOptionsPlanFiles imgActionBack onClick");
                        finish();
                    }catch(Exception e){
                        Log.e("PC-new", "ActivityOptionsPlanFiles imgActionBack onClick Exception", e);
                    }
                }
            });


            imgActionbarAdd = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);
            txtAdd = (TextView) actionbarView.findViewById(R.id.txt_right_back);
            // First pass over add-control visibility. With the "isPlanActivitiesOptionFiles"
            // extra, the icon is INVISIBLE (it keeps its space) and the text is visible. Otherwise
            // both show only when the plan's shared access type is "E". Both are hidden for any
            // other value, a null value, or a missing plan.
            if(getIntent().getExtras().getBoolean("isPlanActivitiesOptionFiles"))
            {
                imgActionbarAdd.setVisibility(View.INVISIBLE);
                txtAdd.setVisibility(View.VISIBLE);
            }else
            {
                if(myPlan != null && myPlan.plan_shared_access_type != null )
                {
                    if (myPlan.plan_shared_access_type.equals("E"))
                    {
                        imgActionbarAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                    }else {
                        imgActionbarAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                    }
                }else {
                    imgActionbarAdd.setVisibility(View.INVISIBLE);
                    txtAdd.setVisibility(View.INVISIBLE);
                }
            }


            // check_active_plan overrides the first pass: "0" hides both add controls, "1" shows
            // both, and any other value keeps what was chosen above. For chats, GetChatDetail can
            // change them again later through checkActiveChat.
            if(check_active_plan.equals("0")){
                imgActionbarAdd.setVisibility(View.INVISIBLE);
                txtAdd.setVisibility(View.INVISIBLE);
            }

            if(check_active_plan.equals("1"))
            {
                imgActionbarAdd.setVisibility(View.VISIBLE);
                txtAdd.setVisibility(View.VISIBLE);
            }




            // The listener is stored in addClickListener in the same statement so checkActiveChat
            // can restore it. Each tap creates a new MultiAttachments dialog and keeps it in
            // multiAttachments, so onActivityResult can forward picker results to it.
            imgActionbarAdd.setOnClickListener(addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    multiAttachments = MultiAttachments.create(ActivityOptionsPlanFiles.this, myPlan,isFolderChat)
                            .finish(new MultiAttachments.Callback() {
                                @Override
                                public void onFinish() {
                                    // Runs when the attachments dialog finishes. The reload uses
                                    // the same connection check and tasks as onResume: the file
                                    // list when a plan exists, chat detail for chats, or a
                                    // centered toast when offline.
                                    if(GlobalConfig.checkInternetConnection(ActivityOptionsPlanFiles.this)){
                                        if(myPlan != null){
                                            new FetchingPlanFiles().execute();
                                        }
                                        if(isFolderChat){
                                            new GetChatDetail().execute();
                                        }
                                    }else{
                                        Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            })
                            .show();
                }
            });

            // DISPLAY_SHOW_CUSTOM passed to setDisplayOptions replaces every other display flag.
            // As a result only the custom view is drawn, and the default title and home icon are
            // hidden.
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(actionbarView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.WRAP_CONTENT));


            //Popup for upload files
            uploadFileView = getLayoutInflater().inflate(R.layout.files_sub_fragment_file_upload_popup, null);
            // Focusable full-screen popup. A background drawable is set because, on older platform
            // versions, a PopupWindow without one does not dismiss on outside touch or the back
            // key.
            uplaodFilePopup = new PopupWindow(uploadFileView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            uplaodFilePopup.setTouchable(true);
            uplaodFilePopup.setFocusable(true);
            uplaodFilePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

            RelativeLayout relativePopup = (RelativeLayout) uploadFileView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments);
            // The empty listener consumes taps on the form itself so they do not fall through to
            // blue_back, whose listener dismisses the popup.
            relativePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });

            RelativeLayout relativePopupBackground = (RelativeLayout) uploadFileView.findViewById(R.id.blue_back);

            relativePopupBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("PopUp", "dismiss");
                    uplaodFilePopup.dismiss();
                }
            });


            txtChooseFileToUpload = (TextView)uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_choose_file_to_upload);
            txtChooseFileToUpload.setTypeface(typeface);

            txtSelectFileLabel = (TextView)uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_select_file);
            txtSelectFileLabel.setTypeface(typeface);

            txtUploadFileCommnets = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_comments);
            txtUploadFileCommnets.setTypeface(typeface);

            etxtUploadFileCommnets = (EditText) uploadFileView.findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
            etxtUploadFileCommnets.setTypeface(typeface);

            btnStart = (Button)uploadFileView.findViewById(R.id.btn_upload);
            btnStart.setTypeface(typeface);

            // Starts UploadFile only when a path is present and non-empty, a connection exists and
            // myPlan is set. An empty path shows a toast instead, and being offline shows the
            // no-connection toast.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Log.d("PC-new", "ActivityOptionsPlanFiles btnStart onClick");
                        // trim() never yields null, so the null test below matters only for
                        // uploadFilePath. Empty comments are allowed.
                        uploadFileComments = etxtUploadFileCommnets.getText().toString().trim();

                        if(uploadFilePath != null && uploadFileComments != null){
                            if(uploadFilePath.length() > 0){
                                if(GlobalConfig.checkInternetConnection(ActivityOptionsPlanFiles.this)){
                                    if(myPlan != null){
                                        // The task receives the current path and comments as
                                        // constructor arguments, so later changes to these fields
                                        // do not affect an upload already started.
                                        new UploadFile(uploadFilePath, uploadFileComments).execute();
                                    }
                                }else{
                                    Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, "Please select file to upload", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }catch(Exception e){
                        Log.e("PC-new", "ActivityOptionsPlanFiles btnStart onClick Exception", e);
                    }

                }
            });
            //End for upload files

            planFilesArrayList = new ArrayList<>();
            // The adapter is given planFilesArrayList itself. deleteFileClicked and
            // editFileClicked read a row position from the tag of the clicked ImageView and use it
            // as an index into this same list.
            activityOptionPlanFilesListAdapter = new ActivityOptionPlanFilesListAdapter(ActivityOptionsPlanFiles.this,
                    R.layout.activity_option_plan_files_row, planFilesArrayList);
            lstPlanFilesListView = (ListView) findViewById(R.id.lst_activity_option_plan_files);
            lstPlanFilesListView.setAdapter(activityOptionPlanFilesListAdapter);

            // Row taps open ShowFileDetails only for files with a non-empty attType; other rows
            // get a toast. Any exception from the lookup is logged and the tap does nothing.
            lstPlanFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        Log.d("PC-new", "ActivityOptionsPlanFiles lstPlanFilesListView onItemClick");
                        PlanFile currentPlanFile;

                        if(planFilesArrayList != null && planFilesArrayList.size() >= position){
                            currentPlanFile = planFilesArrayList.get(position);

                            if(currentPlanFile != null){
                                if(currentPlanFile.attType != null && !currentPlanFile.attType.equalsIgnoreCase("")){
                                    // The file and plan travel through static GlobalConfig fields
                                    // rather than intent extras. onResume clears
                                    // planFileToShowDetails when this screen comes back.
                                    GlobalConfig.planFileToShowDetails = planFilesArrayList.get(position);
                                    GlobalConfig.planToShowDetails = myPlan;
                                    Intent showFileDetailsIntent = new Intent(ActivityOptionsPlanFiles.this, ShowFileDetails.class);
                                    startActivity(showFileDetailsIntent);
                                }else{
                                    Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this,
                                            "I'm sorry, you may not download that file.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                    }catch(Exception e){
                        Log.e("PC-new", "ActivityOptionsPlanFiles lstPlanFilesListView onItemClick Exception", e);
                    }
                }
            });


            // Edit popup sized to its content. It uses the same background-drawable setup as the
            // upload popup, with a container listener that swallows taps and a blue_back listener
            // that dismisses.
            fileEditView = getLayoutInflater().inflate(R.layout.activity_option_plan_files_edit_popup, null);
            fileEditPopupWindow = new PopupWindow(fileEditView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            fileEditPopupWindow.setTouchable(true);
            fileEditPopupWindow.setFocusable(true);
            fileEditPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

            RelativeLayout relativeFetchEditPopupContainer = (RelativeLayout) fileEditView.findViewById(R.id.relative_activity_options_plan_files_edit_popup_container);
            relativeFetchEditPopupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });

            RelativeLayout relativeCommentsPopupBackground = (RelativeLayout) fileEditView.findViewById(R.id.blue_back);

            relativeCommentsPopupBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("PopUp", "dismiss");
                    fileEditPopupWindow.dismiss();
                }
            });


            txtFileUpdate = (TextView) fileEditView.findViewById(R.id.txt_activity_options_plan_files_edit_popup_update_file);
            txtFileUpdate.setTypeface(typeface);

            etxtFileName = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_file_name);
            etxtFileName.setTypeface(typeface);

            etxtComments = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_comments);
            etxtComments.setTypeface(typeface);

            btnFileUpdate = (Button) fileEditView.findViewById(R.id.btn_activity_options_plan_files_edit_popup_update);
            btnFileUpdate.setTypeface(typeface);

            // Update requires a non-empty trimmed name, and comments may be empty. EditFile runs
            // only when a connection exists and editingFile was set by editFileClicked; a missing
            // name shows a toast.
            btnFileUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Log.d("PC-new", "ActivityOptionsPlanFiles btnFileUpdate onClick");
                        fileName = etxtFileName.getText().toString().trim();
                        fileComments = etxtComments.getText().toString().trim();

                        if(fileName != null && fileComments != null){
                            if(fileName.length() > 0){
                                if(GlobalConfig.checkInternetConnection(ActivityOptionsPlanFiles.this)){
                                    if(editingFile != null){
                                        new EditFile().execute();
                                    }
                                }else{
                                    Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, "Please enter the file name to update", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }catch(Exception e){
                        Log.e("PC-new", "ActivityOptionsPlanFiles btnFileUpdate onClick Exception", e);
                    }
                }
            });


            // The OK button starts DeleteFile when a connection exists and deletingFile is set.
            // Cancel has an empty handler, so the dialog simply closes and the file is untouched.
            deleteAlertDialogBuilder = new AlertDialog.Builder(ActivityOptionsPlanFiles.this);

            deleteAlertDialogBuilder
                    .setMessage("Are you sure you want to delete this folder?")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    try {
                                        Log.d("PC-new", "ActivityOptionsPlanFiles deleteAlertDialogBuilder onClick");
                                        if(GlobalConfig.checkInternetConnection(ActivityOptionsPlanFiles.this)){
                                            if(deletingFile != null){
                                                new DeleteFile().execute();
                                            }
                                        }else{
                                            Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }catch (Exception e){
                                        Log.e("PC-new", "ActivityOptionsPlanFiles deleteAlertDialogBuilder onClick Exception", e);
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });




        }catch(Exception e){
            Log.e("PC-new", "ActivityOptionsPlanFiles onCreate Exception", e);
        }

    }

    /////////////////////////////Upload file///////////////////////////////////////////////////////////
    final int PICK_IMAGE = 3;
    final int FILES_BROWSE_REQUEST = 1;
    /**
     * One-element final arrays so the anonymous listeners in showPopUpWindow can change them. The
     * two flags are always set as an exclusive pair, recording which picker was started last.
     */
    final boolean loadImage[] = new boolean[] { false };
    final boolean loadFile[] = new boolean[] { false };
    /**
     * The MultiAttachments dialog from the most recent tap on the add icon. It stays null until
     * the first tap.
     */
    MultiAttachments multiAttachments;

    public void showPopUpWindow()
    {
        final LayoutInflater li=LayoutInflater.from(ActivityOptionsPlanFiles.this);
        View promptsView=li.inflate(R.layout.popup_window_file,null);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(ActivityOptionsPlanFiles.this);
        alertDialogBuilder.setView(promptsView);

        TextView takePhoto = (TextView) promptsView.findViewById(R.id.take_photo);
        takePhoto.setTypeface(typeface);


        TextView takeFile = (TextView) promptsView.findViewById(R.id.take_file);
        takeFile.setTypeface(typeface);

        RelativeLayout takePhotoLayout = (RelativeLayout) promptsView.findViewById(R.id.take_photo_container);
        RelativeLayout takeFileLayout = (RelativeLayout) promptsView.findViewById(R.id.take_file_container);

        // Created before the listeners are attached and held in a final local so both listeners
        // can dismiss it.
        final AlertDialog alertDialog=alertDialogBuilder.create();
        takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadImage[0] = true;
                loadFile[0] = false;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, PICK_IMAGE);
            }
        });
        takeFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    alertDialog.dismiss();
                    loadFile[0] = true;
                    loadImage[0] = false;
                    Intent intent = new Intent(ActivityOptionsPlanFiles.this,FileDialog.class);
                    startActivityForResult(intent, FILES_BROWSE_REQUEST);

                }catch(Exception e){
                    Log.e("PC-new", "ActivityOptionsPlanFiles imgActionbarAdd onClick Exception", e);
                }


            }
        });
        alertDialog.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Every activity result goes to multiAttachments when it exists, including the PICK_IMAGE and
         // FILES_BROWSE_REQUEST results started from showPopUpWindow. The field is assigned only
         // when the add icon is tapped.
         if(multiAttachments != null){
             multiAttachments.onActivityResult(requestCode,resultCode,data);
         }
    }

    /**
     * Turns a content Uri into a file path. When the resolver returns no cursor, it falls back to
     * the Uri's own path. Otherwise it reads the DATA column of the first row, so the query must
     * return at least one row containing that column. The cursor is closed before the path is
     * returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path= cursor.getString(idx);
            cursor.close();
            return path;
        }
    }
    ////////////////////////////////Upload files end//////////////////////////////////

    public void deleteFileClicked(View v){
        try{
            Log.d("PC-new", "ActivityOptionsPlanFiles deleteFileClicked");

            ImageView selectedFileDeleteImageView = (ImageView) v;
            int selectedFilePosition;

            if(selectedFileDeleteImageView != null){
                if(selectedFileDeleteImageView.getTag() != null){
                    // Unboxing cast; a tag of any other type throws ClassCastException, which the
                    // catch below logs.
                    selectedFilePosition = (int) selectedFileDeleteImageView.getTag();

                    if(planFilesArrayList.size() > 0){
                        deletingFile = planFilesArrayList.get(selectedFilePosition);

                        if(deletingFile != null){
                            if(deleteAlertDialogBuilder != null){
                                deleteAlertDialogBuilder.show();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e("PC-new", "ActivityOptionsPlanFiles deleteFileClicked Exception", e);
        }
    }

    /**
     * Handler for a row's edit icon, with the same tag rule as deleteFileClicked. It stores
     * editingFile, shows the popup centered over the window, and fills the name field with
     * attOgName, placing the cursor at the end.
     */
    public void editFileClicked(View v){
        try{
            Log.d("PC-new", "ActivityOptionsPlanFiles editFileClicked");

            ImageView selectedFileEditImageView = (ImageView) v;
            int selectedFilePosition;

            if(selectedFileEditImageView != null){
                if(selectedFileEditImageView.getTag() != null){
                    selectedFilePosition = (int) selectedFileEditImageView.getTag();

                    if(planFilesArrayList.size() > 0){
                        editingFile = planFilesArrayList.get(selectedFilePosition);

                        if(editingFile != null){
                            if(fileEditPopupWindow != null){
                                fileEditPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                            }

                            if(etxtFileName != null){
                                etxtFileName.setText(editingFile.attOgName);
                                etxtFileName.setSelection(etxtFileName.getText().length());
                            }

                            // The comments field is overwritten only when the file has comments,
                            // so for a null attComments it keeps its current text.
                            if(etxtComments != null && editingFile.attComments != null){
                                etxtComments.setText(editingFile.attComments);
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e("PC-new", "ActivityOptionsPlanFiles editFileClicked Exception", e);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so it both loads the list the first
     * time and refreshes it later. Unless isFromSelectFile skips this pass, it starts
     * FetchingPlanFiles when a plan exists and GetChatDetail for chats, or shows a no-connection
     * toast.
     */
    @Override
    protected void onResume(){
        super.onResume();
        try{
            Log.d("PC-new", "ActivityOptionsPlanFiles.onResume");
            // Cleared so a file chosen for ShowFileDetails does not stay selected once this screen
            // is back in front.
            GlobalConfig.planFileToShowDetails = null;
            if(!isFromSelectFile){
                isFromSelectFile=false;
                if(GlobalConfig.checkInternetConnection(ActivityOptionsPlanFiles.this)){
                    if(myPlan != null){
                        new FetchingPlanFiles().execute();
                    }
                    if(isFolderChat){
                        new GetChatDetail().execute();
                    }
                }else{
                    Toast toast = Toast.makeText(ActivityOptionsPlanFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }else {
                isFromSelectFile =false;
            }


        }catch(Exception e){
            Log.e("PC-new", "ActivityOptionsPlanFiles onResume Exception", e);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        try{
            Log.d("PC-new", "ActivityOptionsPlanFiles onPause");

        }catch(Exception e){
            Log.e("PC-new", "ActivityOptionsPlanFiles onPause Exception", e);
        }
    }

    /**
     * Drops view and data references and dismisses progressDialog if it is showing, since a dialog
     * still shown when its activity is destroyed leaks its window. Tasks that finish afterwards
     * find many of these fields null, and their null checks skip those updates. System.gc() is
     * only a request to the runtime.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        actionbarView = null;
        txtActionbarTitle = null;
        imgActionbarBack = null;
        lstPlanFilesListView = null;
        activityOptionPlanFilesListAdapter = null;
        planFilesArrayList = null;
        deleteAlertDialogBuilder = null;
        fileEditPopupWindow = null;
        fileEditView = null;
        txtFileUpdate = null;
        txtFileName = null;
        etxtFileName = null;
        txtComments = null;
        etxtComments = null;
        btnFileUpdate = null;
        deletingFile = null;
        editingFile = null;
        downloadingFile = null;
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog = null;
        System.gc();
    }



    /**
     * Loads the file list. Entries are parsed in the background into fetchedFiles, a list owned by
     * this task, and copied into planFilesArrayList only in onPostExecute on the UI thread. The
     * adapter therefore never sees a half-built list, and on failure the old list is kept.
     */
    class FetchingPlanFiles extends AsyncTask<Void, String, Boolean>{

        private final ArrayList<PlanFile> fetchedFiles = new ArrayList<>();

        /**
         * Shows the shared spinner before the request. setContentView comes after show() because
         * ProgressDialog installs its own layout when first shown, which would replace a layout
         * set earlier. setCancelable(false) keeps the back key from closing it mid-request.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(progressDialog == null){
                progressDialog = new ProgressDialog(ActivityOptionsPlanFiles.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                // Form-encoded POST. For plans it sends type plan-drill, listId, share and
                // userEmail; for chats it sends type getChatFileList and chatId; userId is
                // appended in both cases. For example, an unshared plan sends type=plan-drill,
                // listId=plan_id, share=false, userEmail and then userId.
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://service.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "token"));
                List<NameValuePair> postParameters = new ArrayList<>(2);
                if(!isFolderChat)
                {
                    postParameters.add(
                            new BasicNameValuePair("type", "plan-drill")
                    );
                    if(myPlan != null){
                        postParameters.add(new BasicNameValuePair("listId", myPlan.plan_id));
                        if(myPlan.isShared){
                            postParameters.add(new BasicNameValuePair("share", "true"));
                        }else{
                            postParameters.add(new BasicNameValuePair("share","false"));
                        }
                    }
                   postParameters.add(  new BasicNameValuePair("userEmail",
                            CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userEmail")) );

                }else if(isFolderChat){
                    postParameters.add(
                            new BasicNameValuePair("type", "getChatFileList")
                    );
                    if(myPlan != null){
                        postParameters.add(
                                new BasicNameValuePair("chatId", myPlan.plan_id)
                        );
                    }
                }
                postParameters.add(
                        new BasicNameValuePair("userId",
                                CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userId"))
                );
                Log.d("PC-new", "URL: https://service.example/api/userDetails.php?\n" +
                        "type = " + (!isFolderChat ? "plan-drill" : "getChatFileList"));


                httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
                HttpResponse response = httpClient.execute(httpPost);

                // Only status 200 is parsed. Any other status, a userAuth other than success, or
                // any exception returns false. The message published on those paths reaches
                // onProgressUpdate, which only calls super, so the user sees nothing but the
                // spinner closing.
                if(response.getStatusLine().getStatusCode() == 200){
                    String responseBody = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Response", "FetchingPlanFiles: " + responseBody);
                    JSONObject json = new JSONObject(responseBody);

                    if(json.getString("userAuth").equals("success")){
                        // getJSONArray throws when data is missing or not an array, and the catch
                        // turns that into false. An empty array still returns true, and
                        // onPostExecute then empties the list.
                        JSONArray jsonArray = json.getJSONArray("data");

                        if(jsonArray != null){
                            if(jsonArray.length() > 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    if(jsonArray.getJSONObject(i) != null){
                                        JSONObject planFileJsonObject = jsonArray.getJSONObject(i);

                                        if(planFileJsonObject != null){
                                            PlanFile planFile = new PlanFile();

                                            // getString throws for a missing key. If any entry
                                            // lacks one of these required keys, the whole load
                                            // fails rather than that entry being skipped. Only
                                            // planId is optional here.
                                            planFile.attId = planFileJsonObject.getString("attId");
                                            if(planFileJsonObject.has("planId")){
                                                planFile.planId = planFileJsonObject.getString("planId");
                                            }
                                            planFile.actId = planFileJsonObject.getString("actId");
                                            planFile.userId = planFileJsonObject.getString("userId");
                                            planFile.shareKey = planFileJsonObject.getString("shareKey");
                                            planFile.attOgName = planFileJsonObject.getString("attOgName");
                                            planFile.attNewName = planFileJsonObject.getString("attNewName");
                                            planFile.addedOn = planFileJsonObject.getString("addedOn");
                                            planFile.attType = planFileJsonObject.getString("attType");
                                            planFile.attComments = planFileJsonObject.getString("attComments");
                                            planFile.attSize = planFileJsonObject.getString("attSize");
                                            planFile.is_directory = planFileJsonObject.getString("is_directory");
                                            planFile.parent_att_id = planFileJsonObject.getString("parent_att_id");
                                            planFile.is_read = planFileJsonObject.getString("is_read");
                                            planFile.dateAdded = planFileJsonObject.getString("dateAdded");
                                            planFile.addedByV = planFileJsonObject.getString("addedByV");
                                            planFile.addedOnV = planFileJsonObject.getString("addedOnV");

                                            // Optional keys fall back to an empty string when
                                            // absent. actDesc has no such fallback and keeps
                                            // whatever value a new PlanFile starts with.
                                            if(planFileJsonObject.has("actName")){
                                                if(planFileJsonObject.getString("actName") != null){
                                                    planFile.actName = planFileJsonObject.getString("actName");
                                                }else{
                                                    planFile.actName = "";
                                                }
                                            }else{
                                                planFile.actName = "";
                                            }

                                            if(planFileJsonObject.has("actDesc")){
                                                if(planFileJsonObject.getString("actDesc") != null){
                                                    planFile.actDesc = planFileJsonObject.getString("actDesc");
                                                }else{
                                                    planFile.actDesc = "";
                                                }
                                            }

                                            if(planFileJsonObject.has("listName")){
                                                if(planFileJsonObject.getString("listName") != null){
                                                    planFile.listName = planFileJsonObject.getString("listName");
                                                }else{
                                                    planFile.listName = "";
                                                }
                                            }else{
                                                planFile.listName = "";
                                            }

                                            // accessType comes from the plan, not from the server,
                                            // and defaults to "E" when the plan's value is null or
                                            // empty. myPlan must be non-null here, or the load
                                            // fails through the catch.
                                            if(myPlan.plan_shared_access_type != null && !myPlan.plan_shared_access_type.equals("")){
                                                planFile.accessType = myPlan.plan_shared_access_type;
                                            }else{
                                                planFile.accessType = "E";
                                            }

                                            if(planFileJsonObject.has("src")){
                                                if(planFileJsonObject.getString("src") != null){
                                                    planFile.src = planFileJsonObject.getString("src");
                                                }else{
                                                    planFile.src = "";
                                                }
                                            }else{
                                                planFile.src = "";
                                            }

                                            if(planFileJsonObject.has("url")){
                                                if(planFileJsonObject.getString("url") != null){
                                                    planFile.url = planFileJsonObject.getString("url");
                                                }else{
                                                    planFile.url = "";
                                                }
                                            }else{
                                                planFile.url = "";
                                            }

                                            fetchedFiles.add(planFile);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }else{
                        publishProgress(json.getString("message"));
                        return false;
                    }
                }else{
                    publishProgress("Loading plan files failed.");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // Success replaces the shared list's contents and notifies the adapter. Failure only
            // closes the spinner, leaving the previous rows on screen.
            if(result){
                if(planFilesArrayList != null){
                    planFilesArrayList.clear();
                    planFilesArrayList.addAll(fetchedFiles);
                }
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if(activityOptionPlanFilesListAdapter != null){
                    activityOptionPlanFilesListAdapter.notifyDataSetChanged();
                }
            }else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Deletes deletingFile on the server, then rebuilds the list from the data array in the
     * response. Unlike FetchingPlanFiles, it works on planFilesArrayList directly from the
     * background thread: the list is cleared first, entries are appended as they parse, and the
     * adapter is notified only in onPostExecute.
     */
    class DeleteFile extends AsyncTask<Void, String, Boolean>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(progressDialog == null){
                progressDialog = new ProgressDialog(ActivityOptionsPlanFiles.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();

                // Sends userId, the attId of deletingFile, the plan's listId and share flag, and
                // userEmail. attId is left out when deletingFile is null, and listId and share are
                // left out when myPlan is null.
                HttpPost httpPost = new HttpPost("https://service.example/api/deletePlanFiles.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "token"));

                List<NameValuePair> planFileDeleteParameters = new ArrayList<>(6);
                planFileDeleteParameters.add(
                        new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userId")));
                if(deletingFile != null){
                    planFileDeleteParameters.add(new BasicNameValuePair("attId", deletingFile.attId));
                }
                if(myPlan != null){
                    planFileDeleteParameters.add(new BasicNameValuePair("listId", myPlan.plan_id));
                    if(myPlan.isShared){
                        planFileDeleteParameters.add(new BasicNameValuePair("share","true"));
                    }else{
                        planFileDeleteParameters.add(new BasicNameValuePair("share","false"));
                    }
                }
                planFileDeleteParameters.add(new BasicNameValuePair("userEmail",  CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userEmail")));
                Log.d("PC-new", "URL: https://service.example/api/deletePlanFiles.php?");

                httpPost.setEntity(new UrlEncodedFormEntity(planFileDeleteParameters));

                HttpResponse response = httpClient.execute(httpPost);

                if(response.getStatusLine().getStatusCode() == 200){
                    String responseBody = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Response", "DeleteFile: " + responseBody);

                    JSONObject json = new JSONObject(responseBody);

                    // After auth success the list is cleared before the response entries are
                    // parsed, so the rows shown afterwards come only from this response.
                    if(json.getString("userAuth").equals("success")){

                        if(planFilesArrayList != null){
                            planFilesArrayList.clear();
                        }

                        JSONArray jsonArray = json.getJSONArray("data");

                        if(jsonArray != null){
                            if(jsonArray.length() > 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    if(jsonArray.getJSONObject(i) != null){
                                        JSONObject planFileJsonObject = jsonArray.getJSONObject(i);

                                        if(planFileJsonObject != null){
                                            PlanFile planFile = new PlanFile();

                                            planFile.attId = planFileJsonObject.getString("attId");
                                            // Unlike FetchingPlanFiles, planId is read as required
                                            // here, so an entry without it makes the task return
                                            // false.
                                            planFile.planId = planFileJsonObject.getString("planId");
                                            planFile.actId = planFileJsonObject.getString("actId");
                                            planFile.userId = planFileJsonObject.getString("userId");
                                            planFile.shareKey = planFileJsonObject.getString("shareKey");
                                            planFile.attOgName = planFileJsonObject.getString("attOgName");
                                            planFile.attNewName = planFileJsonObject.getString("attNewName");
                                            planFile.addedOn = planFileJsonObject.getString("addedOn");
                                            planFile.attType = planFileJsonObject.getString("attType");
                                            planFile.attComments = planFileJsonObject.getString("attComments");
                                            planFile.attSize = planFileJsonObject.getString("attSize");
                                            planFile.is_directory = planFileJsonObject.getString("is_directory");
                                            planFile.parent_att_id = planFileJsonObject.getString("parent_att_id");
                                            planFile.is_read = planFileJsonObject.getString("is_read");
                                            planFile.dateAdded = planFileJsonObject.getString("dateAdded");
                                            planFile.addedByV = planFileJsonObject.getString("addedByV");
                                            planFile.addedOnV = planFileJsonObject.getString("addedOnV");

                                            if(planFileJsonObject.has("actName")){
                                                if(planFileJsonObject.getString("actName") != null){
                                                    planFile.actName = planFileJsonObject.getString("actName");
                                                }else{
                                                    planFile.actName = "";
                                                }
                                            }else{
                                                planFile.actName = "";
                                            }

                                            if(planFileJsonObject.has("actDesc")){
                                                if(planFileJsonObject.getString("actDesc") != null){
                                                    planFile.actDesc = planFileJsonObject.getString("actDesc");
                                                }else{
                                                    planFile.actDesc = "";
                                                }
                                            }

                                            if(planFileJsonObject.has("listName")){
                                                if(planFileJsonObject.getString("listName") != null){
                                                    planFile.listName = planFileJsonObject.getString("listName");
                                                }else{
                                                    planFile.listName = "";
                                                }
                                            }else{
                                                planFile.listName = "";
                                            }

                                            if(myPlan.plan_shared_access_type != null && !myPlan.plan_shared_access_type.equals("")){
                                                planFile.accessType = myPlan.plan_shared_access_type;
                                            }else{
                                                planFile.accessType = "E";
                                            }

                                            if(planFileJsonObject.has("src")){
                                                if(planFileJsonObject.getString("src") != null){
                                                    planFile.src = planFileJsonObject.getString("src");
                                                }else{
                                                    planFile.src = "";
                                                }
                                            }else{
                                                planFile.src = "";
                                            }

                                            if(planFileJsonObject.has("url")){
                                                if(planFileJsonObject.getString("url") != null){
                                                    planFile.url = planFileJsonObject.getString("url");
                                                }else{
                                                    planFile.url = "";
                                                }
                                            }else{
                                                planFile.url = "";
                                            }

                                            if(planFilesArrayList != null){
                                                planFilesArrayList.add(planFile);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The success message is published, but onProgressUpdate only calls super.
                        // Execution then falls through to the return true below.
                        publishProgress(json.getString("message"));
                    }else{
                        publishProgress(json.getString("message"));
                        return false;
                    }
                }else{
                    publishProgress("File delete failed.");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }

            // Reached only from the auth-success branch; every other path returns false earlier.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // On success the spinner closes, the adapter redraws the rebuilt list, and the edit
            // popup is dismissed if it exists. On failure only the spinner closes.
            if(result){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if(activityOptionPlanFilesListAdapter != null){
                    activityOptionPlanFilesListAdapter.notifyDataSetChanged();
                }
                if(fileEditPopupWindow != null){
                    fileEditPopupWindow.dismiss();
                }
            }else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Sends the new name and comments for editingFile. Like DeleteFile, it clears and rebuilds
     * planFilesArrayList from the response data in the background and notifies the adapter in
     * onPostExecute.
     */
    class EditFile extends AsyncTask<Void, String, Boolean>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(progressDialog == null){
                progressDialog = new ProgressDialog(ActivityOptionsPlanFiles.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();

                HttpPost httpPost = new HttpPost("https://service.example/api/updateFile.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "token"));

                // Sends comments, fileName, the attId of editingFile, listId, share and userEmail.
                // No userId is sent, unlike the other requests. Empty comments go out as an empty
                // value.
                List<NameValuePair> planFileEditParameters = new ArrayList<>(6);
                planFileEditParameters.add(new BasicNameValuePair("comments", fileComments));
                planFileEditParameters.add(new BasicNameValuePair("fileName", fileName));
                if(editingFile != null){
                    planFileEditParameters.add(new BasicNameValuePair("attId", editingFile.attId));
                }
                if(myPlan != null){
                    planFileEditParameters.add(new BasicNameValuePair("listId", myPlan.plan_id));
                    if(myPlan.isShared){
                        planFileEditParameters.add(new BasicNameValuePair("share", "true"));
                    }else{
                        planFileEditParameters.add(new BasicNameValuePair("share", "false"));
                    }
                }
                planFileEditParameters.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userEmail")));
                Log.d("PC-new", "URL: https://service.example/api/updateFile.php?");

                httpPost.setEntity(new UrlEncodedFormEntity(planFileEditParameters));

                HttpResponse response = httpClient.execute(httpPost);

                if(response.getStatusLine().getStatusCode() == 200){
                    String responseBody = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Response", "EditFile: " + responseBody);

                    JSONObject json = new JSONObject(responseBody);

                    if(json.getString("userAuth").equals("success")){

                        if(planFilesArrayList != null){
                            planFilesArrayList.clear();
                        }

                        JSONArray jsonArray = json.getJSONArray("data");

                        if(jsonArray != null){
                            if(jsonArray.length() > 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    if(jsonArray.getJSONObject(i) != null){
                                        JSONObject planFileJsonObject = jsonArray.getJSONObject(i);

                                        if(planFileJsonObject != null){
                                            PlanFile planFile = new PlanFile();

                                            planFile.attId = planFileJsonObject.getString("attId");
                                            planFile.planId = planFileJsonObject.getString("planId");
                                            planFile.actId = planFileJsonObject.getString("actId");
                                            planFile.userId = planFileJsonObject.getString("userId");
                                            planFile.shareKey = planFileJsonObject.getString("shareKey");
                                            planFile.attOgName = planFileJsonObject.getString("attOgName");
                                            planFile.attNewName = planFileJsonObject.getString("attNewName");
                                            planFile.addedOn = planFileJsonObject.getString("addedOn");
                                            planFile.attType = planFileJsonObject.getString("attType");
                                            planFile.attComments = planFileJsonObject.getString("attComments");
                                            planFile.attSize = planFileJsonObject.getString("attSize");
                                            planFile.is_directory = planFileJsonObject.getString("is_directory");
                                            planFile.parent_att_id = planFileJsonObject.getString("parent_att_id");
                                            planFile.is_read = planFileJsonObject.getString("is_read");
                                            planFile.dateAdded = planFileJsonObject.getString("dateAdded");
                                            planFile.addedByV = planFileJsonObject.getString("addedByV");
                                            planFile.addedOnV = planFileJsonObject.getString("addedOnV");

                                            if(planFileJsonObject.has("actName")){
                                                if(planFileJsonObject.getString("actName") != null){
                                                    planFile.actName = planFileJsonObject.getString("actName");
                                                }else{
                                                    planFile.actName = "";
                                                }
                                            }else{
                                                planFile.actName = "";
                                            }

                                            if(planFileJsonObject.has("actDesc")){
                                                if(planFileJsonObject.getString("actDesc") != null){
                                                    planFile.actDesc = planFileJsonObject.getString("actDesc");
                                                }else{
                                                    planFile.actDesc = "";
                                                }
                                            }

                                            if(planFileJsonObject.has("listName")){
                                                if(planFileJsonObject.getString("listName") != null){
                                                    planFile.listName = planFileJsonObject.getString("listName");
                                                }else{
                                                    planFile.listName = "";
                                                }
                                            }else{
                                                planFile.listName = "";
                                            }

                                            if(myPlan.plan_shared_access_type != null && !myPlan.plan_shared_access_type.equals("")){
                                                planFile.accessType = myPlan.plan_shared_access_type;
                                            }else{
                                                planFile.accessType = "E";
                                            }

                                            if(planFileJsonObject.has("src")){
                                                if(planFileJsonObject.getString("src") != null){
                                                    planFile.src = planFileJsonObject.getString("src");
                                                }else{
                                                    planFile.src = "";
                                                }
                                            }else{
                                                planFile.src = "";
                                            }

                                            if(planFileJsonObject.has("url")){
                                                if(planFileJsonObject.getString("url") != null){
                                                    planFile.url = planFileJsonObject.getString("url");
                                                }else{
                                                    planFile.url = "";
                                                }
                                            }else{
                                                planFile.url = "";
                                            }

                                            if(planFilesArrayList != null){
                                                planFilesArrayList.add(planFile);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        publishProgress(json.getString("message"));
                    }else{
                        publishProgress(json.getString("message"));
                        return false;
                    }
                }else{
                    publishProgress("File edit failed.");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // Success closes the spinner, redraws the rebuilt list and closes the edit popup. On
            // failure only the spinner closes, so the popup keeps the name and comments the user
            // entered.
            if(result){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                if(activityOptionPlanFilesListAdapter != null){
                    activityOptionPlanFilesListAdapter.notifyDataSetChanged();
                }
                if(fileEditPopupWindow != null){
                    fileEditPopupWindow.dismiss();
                }
            }else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Fetches downloadingFile.url with a GET that carries the token, and reads the body as text
     * only to log it. A 200 status is the only success test, and both outcomes just dismiss the
     * spinner.
     */
    class DownloadFile extends AsyncTask<Void, String, Boolean>{

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(progressDialog == null){
                progressDialog = new ProgressDialog(ActivityOptionsPlanFiles.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();

                // downloadingFile must be set before execute; a null reference throws here and the
                // catch returns false.
                HttpGet httpGet = new HttpGet(downloadingFile.url);
                httpGet.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "token"));

                HttpResponse response = httpClient.execute(httpGet);

                if(response.getStatusLine().getStatusCode() == 200){
                    String responseBody = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Response", "DownloadFile: " + responseBody);

                    return true;
                }else{
                    publishProgress("File Downloading failed.");
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            if(result){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separators, because readLine
     * strips line terminators: a two-line body "a" and "b" becomes "ab". The reader uses the
     * platform default charset, and the stream is closed in finally even when reading throws.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb =new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    /**
     * Loads chat details for a chat-mode screen. It posts type getChatDetail with userId and
     * chatId, stores ownerId and type from the first data entry, and passes that entry's active
     * value to checkActiveChat. The Boolean result is false on every path, and onPostExecute takes
     * no action for either value.
     */
    class GetChatDetail extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject json;
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://service.example/api/userDetails.php?");
                // Preferences are read through the application context here, unlike the other
                // tasks. myPlan must be non-null, or the catch returns false.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getApplicationContext(), "token"));
                List<NameValuePair> postParameters = new ArrayList<>(3);
                postParameters.add(new BasicNameValuePair("type", "getChatDetail"));
                postParameters.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                postParameters.add(new BasicNameValuePair("chatId", myPlan.plan_id ));
                httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
                HttpResponse response = httpClient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    String responseBody = convertStreamToString(response.getEntity().getContent());

                    Log.d("JSON Response", "GetChatDetail: " + responseBody);
                    json = new JSONObject(responseBody);

                    if (json.getString("userAuth").equals("success")) {
                        JSONArray jsonArray = json.getJSONArray("data");

                        if (jsonArray != null ) {
                            // Only the first entry is used; an empty array throws here and is
                            // caught.
                            JSONObject chatJson = jsonArray.getJSONObject(0);
                            detail_chat_owner_id =chatJson.getString("ownerId");
                            detail_chat_type =chatJson.getString("type");
                            final String active = chatJson.getString("active");

                            // runOnUiThread is needed because checkActiveChat changes views while
                            // doInBackground runs off the main thread. active was copied to a
                            // final local so the Runnable can capture it.
                            runOnUiThread(new Runnable() {

                                              @Override
                                              public void run() {


                                                  checkActiveChat(active);

                                              }
                                          }
                            );


                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        publishProgress(json.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Loading latest system messages failed.");
                    return false;
                }
            } catch (Exception e) {
                Log.e("error",e.toString());
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try{
                if(result){

                }else{

                }
            } catch (Exception e) {
                Log.e("error",e.toString());
            }
        }
    }

    /**
     * Applies a chat's active flag to the add controls. "0" hides both, "1" shows both, and any
     * other value changes nothing. It must run on the UI thread.
     */
    public void checkActiveChat(String active) {
        switch (active) {
            case "0":

                imgActionbarAdd.setVisibility(View.INVISIBLE);
                txtAdd.setVisibility(View.INVISIBLE);
                // Removing the listener means the hidden icon cannot open attachments. The "1"
                // case puts back the listener assigned in onCreate.
                imgActionbarAdd.setOnClickListener(null);
                break;
            case "1":
                imgActionbarAdd.setVisibility(View.VISIBLE);
                txtAdd.setVisibility(View.VISIBLE);
                imgActionbarAdd.setOnClickListener(addClickListener);
                break;
        }
    }




    //Upload file to server
    class UploadFile extends AsyncTask<Void, String, Boolean>{

        /**
         * Task-level copies of path and comments. They shadow the activity fields of the same
         * names, so inside this class those names mean the values passed to the constructor.
         */
        String uploadFilePath, uploadFileComments;

        public UploadFile(String uploadFilePath, String uploadFileComments){
            this.uploadFilePath = uploadFilePath;
            this.uploadFileComments = uploadFileComments;
        }

        /**
         * Resets the horizontal upload dialog to 0 on a 0 to 100 scale and shows it; the first run
         * creates it. It cannot be cancelled by the back key or an outside touch.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            if(uploadProgressDialog == null){
                uploadProgressDialog = new ProgressDialog(ActivityOptionsPlanFiles.this, ProgressDialog.THEME_HOLO_LIGHT);
            }

            uploadProgressDialog.setTitle("Uploading file");
            uploadProgressDialog.setMessage("Please wait...");
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params){
            try{
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = null;
                // The endpoint depends on isFolderChat: chats and plans post to different upload
                // endpoints, and the id part added below is named chatId or listId to match.
                if(isFolderChat)
                {
                    httpPost = new HttpPost("https://service.example/api/fileUploadChat.php?");
                }else if(!isFolderChat)
                {
                    httpPost = new HttpPost("https://service.example/api/fileUploadPlan.php?");
                }
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "token"));

                // FileBody only wraps the file at the path; the file's bytes are read while the
                // body is written during execute, so an unreadable file fails there.
                FileBody fileBody = new FileBody(new File(uploadFilePath));

                // CustomMultiPartEntity reports bytes written through this listener while the
                // request is sent, and each report becomes a percentage string for
                // onProgressUpdate. For example, 300 of 1200 total bytes gives (300/1200)*100 =
                // 25, truncated to an int.
                CustomMultiPartEntity fileUploadMultipartEntity = new CustomMultiPartEntity(
                        new CustomMultiPartEntity.ProgressListener()
                        {
                            @Override
                            public void transferred(long num)
                            {
                                try{
                                    Log.d("PC-new", "ActivityOptionsPlanFiles UploadFile transferred");
                                    Log.d("on HandleIntent", "on Handle Intent"+ (int) ((num / (float) totalSize) * 100));
                                    publishProgress(""+(int) ((num / (float) totalSize) * 100));

                                }catch(Exception e){
                                    Log.e("PC-new", "ActivityOptionsPlanFiles UploadFile transferred Exception", e);
                                }
                            }
                        });

                // Sends type POST, userId, userEmail, chatId or listId from myPlan, the comments,
                // the file under files, and share as true or false.
                fileUploadMultipartEntity.addPart("type", new StringBody("POST"));
                fileUploadMultipartEntity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userId")));
                fileUploadMultipartEntity.addPart("userEmail", new StringBody(CurrentUserInfo.getUserStringPref(ActivityOptionsPlanFiles.this, "userEmail")));
            if(isFolderChat)
            {
                fileUploadMultipartEntity.addPart("chatId", new StringBody(myPlan.plan_id));
            }
                else if(!isFolderChat)
            {
                fileUploadMultipartEntity.addPart("listId", new StringBody(myPlan.plan_id));
            }
                fileUploadMultipartEntity.addPart("comments", new StringBody(uploadFileComments));
                fileUploadMultipartEntity.addPart("files", fileBody);
                if(myPlan.isShared){
                    fileUploadMultipartEntity.addPart("share",  new StringBody("true"));
                }else{
                    fileUploadMultipartEntity.addPart("share",  new StringBody("false"));
                }

                // totalSize must be measured after every part is added and before execute, because
                // the listener divides by it while the body is sent.
                totalSize = fileUploadMultipartEntity.getContentLength();
                Log.d("Total size", ""+totalSize);
                Log.d("PC-new", "URL: https://service.example/api/fileUploadChat.php?\n" +
                        "type = " + "POST");


                httpPost.setEntity(fileUploadMultipartEntity);
                HttpResponse response = httpClient.execute(httpPost);

                if(response.getStatusLine().getStatusCode() == 200){
                    String responseBody = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON Response", "UploadFile: " + responseBody);

                    JSONObject json = new JSONObject(responseBody);

                    // Chat uploads show a toast, clear the list and return true without reading
                    // data. Plan uploads rebuild the list from data in the same way as DeleteFile,
                    // then show the server message as a toast.
                    if(json.getString("userAuth").equals("success")){
                        if(isFolderChat)
                        {
                            // Toasts go through runOnUiThread because they are raised on the
                            // background thread; the message is copied to a final local for the
                            // Runnable.
                            final String message = json.getString("message");

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                }
                            });
                            if(planFilesArrayList != null){
                                planFilesArrayList.clear();
                            }

                            return true;

                        }
                        else if(!isFolderChat)
                        {
                            if(planFilesArrayList != null){
                                planFilesArrayList.clear();
                            }

                            JSONArray jsonArray = json.getJSONArray("data");

                            if(jsonArray != null){
                                if(jsonArray.length() > 0){
                                    for(int i=0;i<jsonArray.length();i++){
                                        if(jsonArray.getJSONObject(i) != null){
                                            JSONObject planFileJsonObject = jsonArray.getJSONObject(i);

                                            if(planFileJsonObject != null){
                                                PlanFile planFile = new PlanFile();

                                                planFile.attId = planFileJsonObject.getString("attId");
                                                planFile.planId = planFileJsonObject.getString("planId");
                                                planFile.actId = planFileJsonObject.getString("actId");
                                                planFile.userId = planFileJsonObject.getString("userId");
                                                planFile.shareKey = planFileJsonObject.getString("shareKey");
                                                planFile.attOgName = planFileJsonObject.getString("attOgName");
                                                planFile.attNewName = planFileJsonObject.getString("attNewName");
                                                planFile.addedOn = planFileJsonObject.getString("addedOn");
                                                planFile.attType = planFileJsonObject.getString("attType");
                                                planFile.attComments = planFileJsonObject.getString("attComments");
                                                planFile.attSize = planFileJsonObject.getString("attSize");
                                                planFile.is_directory = planFileJsonObject.getString("is_directory");
                                                planFile.parent_att_id = planFileJsonObject.getString("parent_att_id");
                                                planFile.is_read = planFileJsonObject.getString("is_read");
                                                planFile.dateAdded = planFileJsonObject.getString("dateAdded");
                                                planFile.addedByV = planFileJsonObject.getString("addedByV");
                                                planFile.addedOnV = planFileJsonObject.getString("addedOnV");

                                                if(planFileJsonObject.has("actName")){
                                                    if(planFileJsonObject.getString("actName") != null){
                                                        planFile.actName = planFileJsonObject.getString("actName");
                                                    }else{
                                                        planFile.actName = "";
                                                    }
                                                }else{
                                                    planFile.actName = "";
                                                }

                                                if(planFileJsonObject.has("actDesc")){
                                                    if(planFileJsonObject.getString("actDesc") != null){
                                                        planFile.actDesc = planFileJsonObject.getString("actDesc");
                                                    }else{
                                                        planFile.actDesc = "";
                                                    }
                                                }

                                                if(planFileJsonObject.has("listName")){
                                                    if(planFileJsonObject.getString("listName") != null){
                                                        planFile.listName = planFileJsonObject.getString("listName");
                                                    }else{
                                                        planFile.listName = "";
                                                    }
                                                }else{
                                                    planFile.listName = "";
                                                }

                                                if(myPlan.plan_shared_access_type != null && !myPlan.plan_shared_access_type.equals("")){
                                                    planFile.accessType = myPlan.plan_shared_access_type;
                                                }else{
                                                    planFile.accessType = "E";
                                                }

                                                if(planFileJsonObject.has("src")){
                                                    if(planFileJsonObject.getString("src") != null){
                                                        planFile.src = planFileJsonObject.getString("src");
                                                    }else{
                                                        planFile.src = "";
                                                    }
                                                }else{
                                                    planFile.src = "";
                                                }

                                                if(planFileJsonObject.has("url")){
                                                    if(planFileJsonObject.getString("url") != null){
                                                        planFile.url = planFileJsonObject.getString("url");
                                                    }else{
                                                        planFile.url = "";
                                                    }
                                                }else{
                                                    planFile.url = "";
                                                }

                                                if(planFilesArrayList != null){
                                                    planFilesArrayList.add(planFile);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            final String message = json.getString("message");

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                        // The message is also published as progress. Integer.parseInt in
                        // onProgressUpdate fails on non-numeric text and the exception is
                        // swallowed, so the bar keeps its value.
                        publishProgress(json.getString("message"));
                        return true;
                    }else{
                        // Auth failure: the server message is shown as a toast and the edit popup
                        // is dismissed on the UI thread, while the upload popup stays open.
                        publishProgress(json.getString("message"));
                        final String message = json.getString("message");

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                try{
                                if(fileEditPopupWindow != null){
                                    fileEditPopupWindow.dismiss();
                                }}catch (Exception e)
                                {
                                }

                            }
                        });
                        return false;
                    }
                }else{
                    // Status other than 200: a fixed failure toast, and the task returns false.
                    publishProgress("File uploading failed.");
                    final String failure = "file upload filed";
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), failure, Toast.LENGTH_SHORT).show();

                        }
                    });
                    return false;
                }
            }catch (Exception e){
                // Any exception, such as an unreadable file or a null myPlan, shows the
                // unknown-format string resource as a toast and returns false.
                e.toString();
                final String failure = getString(R.string.uknown_format_file);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), failure, Toast.LENGTH_SHORT).show();

                    }
                });
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        /**
         * Only numeric strings from the progress listener move the bar. Text messages published
         * elsewhere make parseInt throw, and the empty catch drops them.
         */
        @Override
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
            try{
                if(uploadProgressDialog != null){
                    uploadProgressDialog.setProgress(Integer.parseInt(values[0]));
                }
            }catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // On success the dialog is closed and reset to zero for the next upload, and the
            // upload popup is dismissed before the screen is replaced.
            if(result){
                if(uploadProgressDialog != null){
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog.setProgress(0);
                }
                if(uplaodFilePopup != null){
                    uplaodFilePopup.dismiss();
                }
                // finish() followed by startActivity(getIntent()) replaces this screen with a new
                // instance started with the same intent and extras, whose onResume fetches a fresh
                // list. finish() does not stop this method, so the resets below still run on the
                // closing instance.
                finish();
                startActivity(getIntent());
                if(etxtUploadFileCommnets != null){
                    etxtUploadFileCommnets.setText("");
                }

                if(txtSelectFile != null){
                txtSelectFile.setText("");
                }

                // With the path back to null, the start button refuses another upload until a new
                // path is set.
                uploadFilePath = null;
            }else{
                // Failure only closes the progress dialog; the upload popup and its inputs stay as
                // they were.
                if(uploadProgressDialog != null){
                    uploadProgressDialog.dismiss();
                }
            }
        }
    }




    //End upload file to server

}
