/*
 * Shows and maintains the notes list of one plan activity: it loads notes from the server page by
 * page into the shared GlobalConfig.activityNotesList that backs the list adapter, and it posts
 * new notes and note deletions. Three AsyncTask classes do the network work: FetchingNotes appends
 * one page, while SubmitNotes and DeleteNote replace the whole list with the page the server
 * returns. All three write notes_total_pages and notes_current_page, which the scroll listener
 * reads through loadNotes to decide when to request the next page. myPlanActivity must be set
 * before onResume for any request to start, and the add-note and view-note popups report page
 * counters back through callbacks.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.FileDialog;
import com.evnolin.plancentralpub.adapters.NotesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Note;
import com.evnolin.plancentralpub.classes.PlanActivity;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import server.FilesAttachment;

import view.popups.MultiAttachments;
import view.popups.ViewNote;

/**
 * Holds view references, paging counters and dialog state. The inner tasks read and write this
 * state on the main thread in onPreExecute and onPostExecute, and doInBackground also writes the
 * page counters from the worker thread.
 */
public class ActivityEditNotesFragment extends Fragment {

    /**
     * Plan activity whose plan id and activity id go into every request; when it is null, submit,
     * delete and refresh are skipped rather than started. Its access type decides delete
     * permission and its shared flag fills the share field of a submit.
     */
    public PlanActivity myPlanActivity;
    private RelativeLayout rootLayout;
    private View notesView;
    private ListView lstNotesList;
    private NotesListAdapter notesListAdapter;
    /**
     * Starts true so the scroll listener cannot start paging before the first refresh; onResume,
     * the add-note finish callback and a successful FetchingNotes set it false.
     */
    private boolean isFirstLoad = true;
    /**
     * Set true when the scroll listener starts a page fetch, so the frequent scroll callbacks that
     * follow don't start overlapping fetches; a successful FetchingNotes clears it.
     */
    private boolean notesloading;
    /**
     * Page count reported by the server; a value of zero shows the empty-list label when a task
     * finishes.
     */
    private int notes_total_pages = 0;
    /**
     * Zero-based index of the last page loaded; -1 means none yet, so the next fetch requests page
     * current + 1 = 0.
     */
    private int notes_current_page = -1;

    private View addNotePopupView;
    private PopupWindow addNotePopupWindow;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog.Builder deleteAlertDialogBuilder;
    private TextView txtwriteYourComment, txtNotesHeader;
    private TextView txtNotesNoItems;
    private EditText etxtWriteYourComment;
    private Button btnAddAttachment;
    private Button btnRemoveAttachment;
    private Button btnSubmit;
    private RelativeLayout rltClear;
    private RelativeLayout rltBack;

    private String comments;
    /**
     * Id of the note awaiting delete confirmation; deleteNote sets it and DeleteNote sends it as
     * attId.
     */
    private String deletingNoteId;
    /**
     * Local path of the file to attach. A non-null value switches SubmitNotes to a multipart
     * upload with a progress bar, and the path is cleared after a submit finishes and by the
     * remove-attachment button.
     */
    private String uploadFilePath;
    private int planTotalActivitives = 0;
    /**
     * When true, the next onResume skips its refresh once and resets the flag.
     */
    private boolean isFromSelectFile = false;
    private boolean showKeyboadr = false;

    /**
     * Spinner dialog shared by the tasks, created lazily by whichever task runs first and reused
     * afterwards.
     */
    private ProgressDialog progressDialog;
    /**
     * Horizontal 0 to 100 progress dialog, used only for submits that carry a file.
     */
    private ProgressDialog uploadProgressDialog;
    private AlertDialog nowShowDialog;

    /**
     * Byte length of the multipart body. It is set before the upload starts so the progress
     * listener can turn bytes sent into a percentage.
     */
    private long totalSize;

    private Typeface typeface;
    MultiAttachments multiAttachments;
    ViewNote viewNote;


    /**
     * Request code for the file browser; its results and PICK_IMAGE results both come back through
     * onActivityResult.
     */
    private final int FILES_BROWSE_REQUEST=1;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the notes list and the add-note popup each time the view is created and wires all
     * click, scroll and dialog handlers. No notes are loaded here; loading happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ActivityEditNotesFragment onCreateView", "ActivityEditNotesFragment onCreateView");

        // Inflated without a parent, so no container layout params are applied; this view is what
        // the method returns at the end.
        notesView = inflater.inflate(R.layout.activity_edit_notes_fragment, null);

        // On API 23 and above, storage permissions are requested at runtime each time the view is
        // created.
        if (shouldAskPermissions()) {
            askPermissions();
        }

        // Font loaded from the app assets and applied to the header, the comment box and the popup
        // buttons.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");

        rootLayout = (RelativeLayout) notesView.findViewById(R.id.root_view);

        //------------------------------------------Center Files List View--------------------------------
        txtNotesHeader = (TextView) notesView.findViewById(R.id.txt_activity_edit_notes_fragment_header_notes);
        txtNotesHeader.setTypeface(typeface);
        txtNotesNoItems = (TextView) notesView.findViewById(R.id.txt_activity_edit_notes_fragment_empty_notes);

        // Add Notes Popup
        addNotePopupView = inflater.inflate(R.layout.activity_edit_notes_fragment_add_note_popup, null);
        // Full-screen focusable popup, so the comment EditText can take keyboard input while the
        // popup is open.
        addNotePopupWindow = new PopupWindow(addNotePopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        addNotePopupWindow.setTouchable(true);
        addNotePopupWindow.setFocusable(true);
        rltClear = (RelativeLayout) addNotePopupView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments);
        // An empty listener still makes this layout clickable, so taps on it are consumed instead
        // of falling through to views behind it.
        rltClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtwriteYourComment = (TextView) addNotePopupView.findViewById(R.id.txt_activity_edit_notes_fragment_write_your_comments);
        txtwriteYourComment.setTypeface(typeface);
        etxtWriteYourComment = (EditText) addNotePopupView.findViewById(R.id.etxt_activity_edit_notes_fragment_write_your_comments);
        etxtWriteYourComment.setTypeface(typeface);
        rltBack = (RelativeLayout) addNotePopupView.findViewById(R.id.blue_back);


        btnAddAttachment = (Button) addNotePopupView.findViewById(R.id.btn_activity_edit_notes_fragment_add_attachments);
        btnAddAttachment.setTypeface(typeface);
        btnAddAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEditNotesFragment btnAddAttachment onClick", "ActivityEditNotesFragment btnAddAttachment onClick");

                    // Opens the photo-or-file chooser dialog built by showPopUpWindow.
                    showPopUpWindow(false);

                } catch (Exception e) {
                    Log.e("ActivityEditNotesFragment btnAddAttachment onClick Exception", "ActivityEditNotesFragment btnAddAttachment onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        btnRemoveAttachment = (Button) addNotePopupView.findViewById(R.id.btn_activity_edit_notes_fragment_remove_attachments);
        btnRemoveAttachment.setTypeface(typeface);
        btnRemoveAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEditNotesFragment btnRemoveAttachment onClick", "ActivityEditNotesFragment btnRemoveAttachment onClick");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnRemoveAttachment.getApplicationWindowToken(), 0);

                    // Dropping the path makes the next submit send a plain form post without a
                    // file part.
                    uploadFilePath = null;
                    if (btnRemoveAttachment != null) {
                        btnRemoveAttachment.setVisibility(View.INVISIBLE);
                    }
                    if (btnAddAttachment != null) {
                        btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
                    }
                } catch (Exception e) {
                    Log.e("ActivityEditNotesFragment btnRemoveAttachment onClick Exception", "ActivityEditNotesFragment btnRemoveAttachment onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        btnSubmit = (Button) addNotePopupView.findViewById(R.id.btn_activity_edit_notes_fragment_submit);
        btnSubmit.setTypeface(typeface);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEditNotesFragment btnSubmit onClick", "ActivityEditNotesFragment btnSubmit onClick");
                    // Trimmed, so a comment made only of spaces counts as empty.
                    comments = etxtWriteYourComment.getText().toString().trim();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSubmit.getApplicationWindowToken(), 0);

                    // A note needs text, a file, or both. For example, "  " with no file shows the
                    // hint toast, while an empty comment with a file still submits.
                    if (comments.length() > 0 || uploadFilePath != null) {
                        if (GlobalConfig.checkInternetConnection(getActivity())) {
                            // Without a plan activity there is no list or activity id to post, so
                            // the click does nothing.
                            if (myPlanActivity != null) {
                                SubmitNotes submitNotes = new SubmitNotes();
                                submitNotes.execute();
                            }
                        } else {
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "Please enter comments or add attachment to submit.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } catch (Exception e) {
                    Log.e("ActivityEditNotesFragment btnSubmit onClick Exception", "ActivityEditNotesFragment btnSubmit onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        // The adapter wraps the shared static list directly, so each task that changes
        // GlobalConfig.activityNotesList calls notifyDataSetChanged afterwards to refresh the
        // rows.
        notesListAdapter = new NotesListAdapter(getActivity(), R.layout.notes_list_row, GlobalConfig.activityNotesList);
        lstNotesList = (ListView) notesView.findViewById(R.id.lst_activity_edit_notes_fragment_notes_list);
        lstNotesList.setAdapter(notesListAdapter);

        lstNotesList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("ActivityEditNotesFragment lstNotesList onScrollStateChanged", "ActivityEditNotesFragment lstNotesList onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    Log.d("ActivityEditNotesFragment lstNotesList onScroll", "ActivityEditNotesFragment lstNotesList onScroll");
                    // loadNotes decides whether the bottom is reached and another page exists.
                    // notesloading is set before execute so the next scroll callback sees the
                    // fetch in progress.
                    if (loadNotes(firstVisibleItem, visibleItemCount, totalItemCount)) {
                        notesloading = true;

                        FetchingNotes fetchingNotes = new FetchingNotes();
                        fetchingNotes.execute();

                    }
                } catch (Exception e) {
                    Log.e("ActivityEditNotesFragment lstNotesList onScroll Exception", "ActivityEditNotesFragment lstNotesList onScroll Exception");
                    e.printStackTrace();
                }
            }
        });

        lstNotesList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.d("ActivityEditNotesFragment lstNotesList onItemClick", "ActivityEditNotesFragment lstNotesList onItemClick");
                    // The image preview is chosen only when the note has an attachment URL and a
                    // JPG or PNG type in any letter case. For example, att_type "png" becomes
                    // "PNG" and matches, while "pdf" falls to the text-only popup with empty
                    // attachment fields.
                    if (!notesListAdapter.getItem(position).att_url.equals("") && (notesListAdapter.getItem(position).att_type.toUpperCase().equals("JPG") || notesListAdapter.getItem(position).att_type.toUpperCase().equals("PNG"))) {
                        showViewNotePopup(notesListAdapter.getItem(position).note_comments,true,notesListAdapter.getItem(position).att_url,notesListAdapter.getItem(position).att_type,notesListAdapter.getItem(position).att_name);

                    } else {
                        showViewNotePopup(notesListAdapter.getItem(position).note_comments, false,"","","");

                    }
                } catch (Exception e) {
                    Log.e("ActivityEditNotesFragment lstNotesList onItemClick Exception", "ActivityEditNotesFragment lstNotesList onItemClick Exception");
                    e.printStackTrace();
                }
            }
        });
        // General message dialog with an empty message and an OK button that only dismisses it.
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Built once; each show() call on the builder creates a fresh dialog, so deleteNote can
        // reuse it for every note.
        deleteAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteAlertDialogBuilder.setMessage("Are you sure you want to remove this Note?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Log.d("ActivityEditNotesFragment deleteAlertDialogBuilder positive click", "ActivityEditNotesFragment deleteAlertDialogBuilder positive click");

                            // deletingNoteId was stored by deleteNote just before the dialog
                            // opened. Both checks must pass or no request is sent.
                            if (deletingNoteId != null) {
                                if (myPlanActivity != null) {
                                    DeleteNote deleteNote = new DeleteNote();
                                    deleteNote.execute();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ActivityEditNotesFragment deleteAlertDialogBuilder positive click Exception", "ActivityEditNotesFragment deleteAlertDialogBuilder positive click Exception");
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // on click cancel
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Closing through the back area dismisses the popup and hides the keyboard, using the
        // comment box's window token.
        rltBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboadr = false;
                addNotePopupWindow.dismiss();
                closeKeyboard(getActivity(), etxtWriteYourComment.getWindowToken());
            }
        });

        return notesView;
    }



    /**
     * Compares the root view's bottom with the bottom of the visible window frame and treats a gap
     * above 128 dp as an open keyboard. For example, density 2.0 gives a 256 px threshold, so a
     * 600 px gap returns true and a 100 px gap returns false.
     */
    protected boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */

        return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
    }

    /**
     * Returns true only when all four conditions hold: the last row is fully on screen, another
     * page exists, no fetch is running, and the first load is done.
     */
    boolean loadNotes(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The last row counts as visible when the visible range reaches the end of the adapter and
        // that row's bottom lies within the list height. getChildAt indexes visible children only,
        // hence visibleItemCount - 1.
        boolean lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount)
                && lstNotesList.getChildAt(visibleItemCount - 1) != null
                && (lstNotesList.getChildAt(visibleItemCount - 1).getBottom() <= lstNotesList.getHeight());
        // have more pages
        boolean hasMorePages = notes_total_pages > notes_current_page + 1 ? true : false;

        // More pages remain when total exceeds current + 1. Total 3 with current 1 gives 3 > 2,
        // true; current 2 gives false; the initial values 0 and -1 give 0 > 0, false.
        return hasMorePages && lastItemVisibleFlag && !notesloading && !isFirstLoad;
    }

    /**
     * Starts deletion of the note at a list position. Only access type "E" may delete, and any
     * other type gets a toast; the note's id is stored and the confirmation dialog's OK handler
     * does the rest.
     */
    public void deleteNote(int position) {
        try {
            Log.d("ActivityEditNotesFragment deleteNote", "ActivityEditNotesFragment deleteNote");
            if (myPlanActivity != null) {
                if (myPlanActivity.plan_activity_access_type.equals("E")) {
                    if (GlobalConfig.activityNotesList.size() > 0) {
                        Note note = GlobalConfig.activityNotesList.get(position);
                        if (note != null) {
                            deletingNoteId = note.note_id;
                            if (deleteAlertDialogBuilder != null) {
                                deleteAlertDialogBuilder.show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.notes_delete_p), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.e("ActivityEditNotesFragment deleteNote Exception", "ActivityEditNotesFragment deleteNote Exception");
            e.printStackTrace();
        }
    }

    /**
     * Deletes deletingNoteId on the server and replaces the whole local list with the notes page
     * the server returns in the same response.
     */
    class DeleteNote extends AsyncTask<Void, String, Boolean> {
        /**
         * Filled on the worker thread and copied into the shared list only in onPostExecute, so
         * this task changes the shared list only on the main thread.
         */
        private final List<Note> receivedNotes = new ArrayList<Note>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());

            progressDialog.setCancelable(false);
            progressDialog.show();
            // setContentView comes after show(), so the custom spinner layout replaces the content
            // the dialog installs when it is first created.
            progressDialog.setContentView(R.layout.progress_dialog);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HttpClient client = new CustomHttpClient().getCustomHttpClient();

                String url = "https://api.example/api/deletePlanAtt.php?";

                // Create a new HttpClient and Post Header
                HttpPost httpPost = new HttpPost(url);
                // The session token from stored user preferences is sent as a header; all three
                // tasks in this class set the same header.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Add your data
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("attId", deletingNoteId));
                nameValuePairs.add(new BasicNameValuePair("listId", myPlanActivity.plan_activity_plan_id));
                nameValuePairs.add(new BasicNameValuePair("actId", myPlanActivity.plan_activity_id));
                // Form-encoded body: the user id, the note id as attId, the plan id as listId and
                // the activity id as actId.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = client.execute(httpPost);
                String SResponse = null;
                // Only HTTP 200 is parsed; any other status returns false, which shows the retry
                // toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream content;
                    content = response.getEntity().getContent();

                    SResponse = convertStreamToString(content);
                    Log.d("JSON REsponse", SResponse);
                    JSONObject object = new JSONObject(SResponse);
                    // userAuth must equal "success"; otherwise the server message is published and
                    // false is returned.
                    if (object.getString("userAuth").equals("success")) {
                        publishProgress(object.getString("message"));

                        // The page counters are written here on the worker thread and read later
                        // on the main thread by loadNotes and onPostExecute.
                        notes_total_pages = object.getInt("total_page");
                        notes_current_page = object.getInt("page");

                        JSONArray jsonarray = object.getJSONArray("data");
                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                if (jsonobject != null) {
                                    // Required keys are read with getString, which throws
                                    // JSONException when a key is absent. That exception lands in
                                    // the catch below and fails the whole task.
                                    Note note = new Note();
                                    note.note_user_id = jsonobject.getString("userId");
                                    note.note_id = jsonobject.getString("attId");
                                    note.note_plan_id = jsonobject.getString("planId");
                                    note.note_act_id = jsonobject.getString("actId");
                                    note.note_share_key = jsonobject.getString("shareKey");
                                    note.note_og_name = jsonobject.getString("attOgName");
                                    note.note_new_name = jsonobject.getString("attNewName");
                                    note.note_added_on = jsonobject.getString("addedOn");
                                    note.note_type = jsonobject.getString("attType");
                                    note.note_comments = jsonobject.getString("attComments");
                                    note.note_size = jsonobject.getString("attSize");
                                    note.note_is_directory = jsonobject.getString("is_directory");
                                    note.note_parent_id = jsonobject.getString("parent_att_id");
                                    note.note_is_read = jsonobject.getString("is_read");
                                    note.note_date_added = jsonobject.getString("dateAdded");
                                    note.note_user_first_name = jsonobject.getString("userFirstName");
                                    note.note_user_last_name = jsonobject.getString("userLastName");
                                    note.note_user_full_name = jsonobject.getString("userFullName");

                                    // Optional attachment keys fall back to an empty string when
                                    // absent, so later equals checks, such as the one in
                                    // onItemClick, see "" rather than a missing value.
                                    if (jsonobject.has("src")) {
                                        if (jsonobject.getString("src") != null) {
                                            note.src = jsonobject.getString("src");
                                        } else {
                                            note.src = "";
                                        }
                                    } else {
                                        note.src = "";
                                    }
                                    if (jsonobject.has("att_url")) {
                                        // An empty att_url is normalised to "" like a missing one,
                                        // so a note counts as having an attachment only when the
                                        // URL has text.
                                        if (jsonobject.getString("att_url") != null && !jsonobject.getString("att_url").equals("")) {
                                            note.att_url = jsonobject.getString("att_url");
                                        } else {
                                            note.att_url = "";
                                        }
                                    } else {
                                        note.att_url = "";
                                    }
                                    if (jsonobject.has("att_name")) {
                                        if (jsonobject.getString("att_name") != null && !jsonobject.getString("att_name").equals("")) {
                                            note.att_name = jsonobject.getString("att_name");
                                        } else {
                                            note.att_name = "";

                                        }
                                    } else {
                                        note.att_name = "";

                                    }

                                    if (jsonobject.has("att_type")) {
                                        if (jsonobject.getString("att_type") != null && !jsonobject.getString("att_type").equals("")) {
                                            note.att_type = jsonobject.getString("att_type");
                                        } else {
                                            note.att_type = "";
                                        }
                                    } else {
                                        note.att_type = "";
                                    }
                                    receivedNotes.add(note);
                                }
                            }
                        }
                        return true;
                    } else {
                        publishProgress(object.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Delete Note failed.");
                    return false;
                }
            } catch (Exception ex) {
                // Any failure, including a parse error, publishes the exception message and
                // returns false.
                ex.printStackTrace();
                publishProgress(ex.getLocalizedMessage());
                return false;
            }

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Published messages are not shown to the user here, and the result of this call is
            // discarded.
            getActivity();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the list is replaced wholesale, because the response holds the refreshed
            // page after the deletion.
            if (result == true) {
                GlobalConfig.activityNotesList.clear();
                GlobalConfig.activityNotesList.addAll(receivedNotes);
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (notesListAdapter != null)
                    notesListAdapter.notifyDataSetChanged();
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // On failure the current list stays and only a generic toast is shown.
                Toast.makeText(getActivity(), "Something wrong, please try again", Toast.LENGTH_SHORT).show();
                if (notesListAdapter != null)
                    notesListAdapter.notifyDataSetChanged();
            }

            // A total of zero pages shows the empty-list label; any other value hides it, even
            // when the returned page has no rows.
            if (notes_total_pages == 0) {
                txtNotesNoItems.setVisibility(View.VISIBLE);
            } else {
                txtNotesNoItems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every result is passed to the MultiAttachments popup once showAddNotePopup has created it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive before showAddNotePopup has run are dropped here, including the
        // PICK_IMAGE and file browser results started by showPopUpWindow.
        if (multiAttachments != null) {
            multiAttachments.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Resolves a content URI to a file path. If the resolver returns no cursor, the URI's own path
     * is used; otherwise the first row's MediaStore DATA column is read and the cursor is closed.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path = "";
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    /**
     * Static, so any caller with a Context and a window token can hide the soft keyboard.
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Paired flags recording which picker was opened last; each chooser click sets one flag true
     * and the other false.
     */
    final boolean[] loadImage = {false};
    final boolean[] loadFile = {false};

    /**
     * Request code for the system image picker, distinct from FILES_BROWSE_REQUEST (1).
     */
    final int PICK_IMAGE = 3;
    /**
     * Builds a new two-choice dialog on each call. Either choice dismisses the dialog before
     * launching its picker, and the result returns to onActivityResult with the matching request
     * code.
     */
    public void showPopUpWindow(boolean isAdded) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.popup_window_file, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        alertDialogBuilder.setView(promptsView);


        TextView txtTakePh = (TextView) promptsView.findViewById(R.id.take_photo);
        txtTakePh.setTypeface(typeface);
        TextView txtTakeFile = (TextView) promptsView.findViewById(R.id.take_file);
        txtTakeFile.setTypeface(typeface);

        RelativeLayout container_take_photo = (RelativeLayout) promptsView.findViewById(R.id.take_photo_container);
        RelativeLayout container_take_file = (RelativeLayout) promptsView.findViewById(R.id.take_file_container);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        container_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                loadImage[0] = true;
                loadFile[0] = false;

                Intent photoIntent = new Intent(Intent.ACTION_PICK);
                photoIntent.setType("image/*");
                startActivityForResult(photoIntent, PICK_IMAGE);


            }
        });

        container_take_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    loadFile[0] = true;
                    loadImage[0] = false;
                    // Opens the app's own file browser activity for files that are not picked as
                    // images.
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    startActivityForResult(intent, FILES_BROWSE_REQUEST);

                } catch (Exception e) {
                    Log.e("FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception", "FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception");
                    e.printStackTrace();
                }
            }

        });

        alertDialog.show();

    }

    /**
     * Creates the multi-attachment popup, wires its callbacks and keeps the instance in
     * multiAttachments, so onActivityResult can forward picker results to it.
     */
    public void showAddNotePopup() {
        try {
            Log.d("ActivityEditNotesFragment showAddLogPopup", "ActivityEditNotesFragment showAddLogPopup");

            multiAttachments = MultiAttachments.create(ActivityEditNotesFragment.this, myPlanActivity,
                    new FilesAttachment.Changes() {
                        @Override
                        public void onResponse(Object... value) {
                            try {
                                // The popup reports the server's page counters as its first two
                                // values, total pages then current page, boxed as Integers. A
                                // null, a wrong type or a missing value is logged, and a failure
                                // partway leaves the later counter unchanged.
                                notes_total_pages=(int)value[0];
                                notes_current_page = (int) value[1];

                            }
                            catch (NullPointerException ex){
                                Log.e("ActivityEditNotesFragment",ex.toString());
                                ex.printStackTrace();
                            }
                            catch (ClassCastException cc){
                                Log.e("ActivityEditNotesFragment",cc.toString());
                                cc.printStackTrace();

                            }
                            catch (Exception e){
                                Log.e("ActivityEditNotesFragment",e.toString());
                                e.printStackTrace();
                            }

                        }
                    }).finish(new MultiAttachments.Callback() {
                @Override
                public void onFinish() {
                    // On finish, and only when online, the list is rebuilt from page 0. The
                    // counters reset to total 0 and current -1, the list is cleared and the
                    // adapter notified, then FetchingNotes requests page -1 + 1 = 0.
                    if (GlobalConfig.checkInternetConnection(getActivity())) {
                        // Get the notes if you enter into notes when you are online
                        if (myPlanActivity != null) {
                            notes_total_pages=0;
                            notes_current_page = -1;
                            isFirstLoad = false;
                            GlobalConfig.activityNotesList.clear();
                            if (notesListAdapter != null) {
                                notesListAdapter.notifyDataSetChanged();
                            }
                            FetchingNotes fetchingNotes = new FetchingNotes();
                            fetchingNotes.execute();
                        }
                    }
                }
            }).show();

        } catch (Exception e) {
            Log.e("ActivityEditNotesFragment showAddLogPopup Exception", "ActivityEditNotesFragment showAddLogPopup Exception");
            e.printStackTrace();
        }
    }


    /**
     * Opens the read-only note popup with the comment text and, when attachment is true, the image
     * URL, type and name. Its page-counter callback mirrors the one in showAddNotePopup.
     */
    public void showViewNotePopup(String attComments,boolean attachment,String attUrl,String att_type,String attName) {
        try {
            Log.d("ActivityEditNotesFragment showAddLogPopup", "ActivityEditNotesFragment showAddLogPopup");

            viewNote = ViewNote.create(ActivityEditNotesFragment.this, myPlanActivity,  new FilesAttachment.Changes() {
                   @Override
                   public void onResponse(Object... value) {
                       try {
                           notes_total_pages=(int)value[0];
                           notes_current_page = (int) value[1];

                       }
                       catch (NullPointerException ex){
                           Log.e("ActivityEditNotesFragment",ex.toString());
                           ex.printStackTrace();
                       }
                       catch (ClassCastException cc){
                           Log.e("ActivityEditNotesFragment",cc.toString());
                           cc.printStackTrace();

                       }
                       catch (Exception e){
                           Log.e("ActivityEditNotesFragment",e.toString());
                           e.printStackTrace();
                       }

                   }
               },
                    attComments  ,attachment,attUrl,att_type,attName)
                    .show();
             } catch (Exception e) {
            Log.e("ActivityEditNotesFragment showAddLogPopup Exception", "ActivityEditNotesFragment showAddLogPopup Exception");
            e.printStackTrace();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.d("ActivityEditNotesFragment onResume", "ActivityEditNotesFragment onResume");

            // When isFromSelectFile is set, this resume is treated as returning from a file pick,
            // so the refresh is skipped once and the flag is cleared for the next resume.
            if (!isFromSelectFile) {
                isFromSelectFile = false;
                if (GlobalConfig.checkInternetConnection(getActivity())) {
                    // Get the notes if you enter into notes when you are online
                    if (myPlanActivity != null) {
                        // The same full reload as the add-note finish callback: reset the
                        // counters, clear the shared list, notify the adapter so it drops stale
                        // rows, then fetch page 0.
                        notes_total_pages=0;
                        notes_current_page = -1;
                        isFirstLoad = false;
                        GlobalConfig.activityNotesList.clear();
                        if (notesListAdapter != null) {
                            notesListAdapter.notifyDataSetChanged();
                        }

                        FetchingNotes fetchingNotes = new FetchingNotes();
                        fetchingNotes.execute();
                    }
                }
            } else {
                isFromSelectFile = false;
            }
        } catch (Exception e) {
            Log.e("ActivityEditNotesFragment onResume Exception", "ActivityEditNotesFragment onResume Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("ActivityEditNotesFragment onPause", "ActivityEditNotesFragment onPause");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ActivityEditNotesFragment onDestroy", "ActivityEditNotesFragment onDestroy");

        // Drops view and dialog references when the fragment is destroyed. Tasks still running
        // check the dialogs and the adapter for null before using them.
        notesView = null;

        addNotePopupView = null;
        addNotePopupWindow = null;

        txtwriteYourComment = null;
        txtNotesHeader = null;

        etxtWriteYourComment = null;
        btnAddAttachment = null;
        btnRemoveAttachment = null;

        btnSubmit = null;

        // Dismissed before nulling so an open spinner is not left on screen.
        if(progressDialog != null)
            progressDialog.dismiss();

        progressDialog = null;
        uploadProgressDialog = null;

        lstNotesList = null;
        notesListAdapter = null;

        alertDialogBuilder = null;
        deleteAlertDialogBuilder = null;
        comments = null;
        deletingNoteId = null;
        uploadFilePath = null;

        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d("ActivityEditNotesFragment onDestroyView", "ActivityEditNotesFragment onDestroyView");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("ActivityEditNotesFragment onDetach", "ActivityEditNotesFragment onDetach");

    }

    /**
     * Reads the whole stream line by line and joins the lines without separators, so "a\nb"
     * becomes "ab". The stream is closed in finally even when reading throws.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();
        String line = null;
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
     * Fetches the page after notes_current_page and appends its notes to the shared list, so
     * repeated runs build the list page by page. Callers that want a fresh list clear it and reset
     * the counters first.
     */
    class FetchingNotes extends AsyncTask<Void, String, Boolean> {
        private final List<Note> receivedNotes = new ArrayList<Note>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HttpClient client = new CustomHttpClient().getCustomHttpClient();

                String url = "https://api.example/api/userDetails.php?";

                // Create a new HttpClient and Post Header
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                //Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("type", "notes"));
                nameValuePairs.add(new BasicNameValuePair("listId", myPlanActivity.plan_activity_plan_id));
                nameValuePairs.add(new BasicNameValuePair("actId", myPlanActivity.plan_activity_id));
                // The page sent is current + 1: 0 on a fresh load, and 2 after pages 0 and 1 have
                // loaded.
                nameValuePairs.add(new BasicNameValuePair("page", (notes_current_page + 1) + ""));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = client.execute(httppost);
                String SResponse = null;
                if (response.getStatusLine().getStatusCode() == 200) {

                    InputStream content;
                    content = response.getEntity().getContent();

                    SResponse = convertStreamToString(content);
                    Log.d("JSON REsponse", SResponse);
                    JSONObject object = new JSONObject(SResponse);
                    if (object.getString("userAuth").equals("success")) {

                        // The page value returned by the server, not the one requested, becomes
                        // notes_current_page, so the next scroll asks for the page after whatever
                        // was returned.
                        notes_total_pages = object.getInt("total_page");
                        notes_current_page = object.getInt("page");
                        JSONArray jsonarray = object.getJSONArray("data");
                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                if (jsonobject != null) {
                                    Note note = new Note();
                                    note.note_user_id = jsonobject.getString("userId");
                                    note.note_id = jsonobject.getString("attId");
                                    note.note_plan_id = jsonobject.getString("planId");
                                    note.note_act_id = jsonobject.getString("actId");
                                    note.note_share_key = jsonobject.getString("shareKey");
                                    note.note_og_name = jsonobject.getString("attOgName");
                                    note.note_new_name = jsonobject.getString("attNewName");
                                    note.note_added_on = jsonobject.getString("addedOn");
                                    note.note_type = jsonobject.getString("attType");
                                    note.note_comments = jsonobject.getString("attComments");
                                    note.note_size = jsonobject.getString("attSize");
                                    note.note_is_directory = jsonobject.getString("is_directory");
                                    note.note_parent_id = jsonobject.getString("parent_att_id");
                                    note.note_is_read = jsonobject.getString("is_read");
                                    note.note_date_added = jsonobject.getString("dateAdded");
                                    note.note_user_first_name = jsonobject.getString("userFirstName");
                                    note.note_user_last_name = jsonobject.getString("userLastName");
                                    note.note_user_full_name = jsonobject.getString("userFullName");

                                    if (jsonobject.has("src")) {
                                        if (jsonobject.getString("src") != null) {
                                            note.src = jsonobject.getString("src");
                                        } else {
                                            note.src = "";
                                        }
                                    } else {
                                        note.src = "";
                                    }

                                    if (jsonobject.has("att_url")) {
                                        if (jsonobject.getString("att_url") != null && !jsonobject.getString("att_url").equals("")) {
                                            note.att_url = jsonobject.getString("att_url");
                                        } else {
                                            note.att_url = "";
                                        }
                                    } else {
                                        note.att_url = "";
                                    }

                                    if (jsonobject.has("att_name")) {
                                        if (jsonobject.getString("att_name") != null && !jsonobject.getString("att_name").equals("")) {
                                            note.att_name = jsonobject.getString("att_name");
                                        } else {
                                            note.att_name = "";

                                        }
                                    } else {
                                        note.att_name = "";

                                    }

                                    if (jsonobject.has("att_type")) {
                                        if (jsonobject.getString("att_type") != null && !jsonobject.getString("att_type").equals("")) {
                                            note.att_type = jsonobject.getString("att_type");
                                        } else {
                                            note.att_type = "";
                                        }
                                    } else {
                                        note.att_type = "";
                                    }
                                    receivedNotes.add(note);
                                }
                            }
                        }
                        return true;
                    } else {
                        publishProgress(object.getString("message"));
                        return false;
                    }
                } else {
                    // A non-200 status publishes a message that onProgressUpdate does not display,
                    // then returns false.
                    publishProgress("Loading Note failed.");
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("FetchingNotes do in bg", ex.toString());
                return false;
            }

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            getActivity();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                // Uses addAll rather than replacing the list, because this task loads one page at
                // a time onto the existing rows.
                GlobalConfig.activityNotesList.addAll(receivedNotes);
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (notesListAdapter != null)
                    notesListAdapter.notifyDataSetChanged();

                // Clearing both flags here lets scroll paging fetch the next page.
                isFirstLoad = false;
                notesloading = false;
                // Casts the host to ActivityEdit and calls hideUnreadNotes. A different host type
                // or a detached fragment makes the cast or the call throw, and the exception is
                // only logged.
                try {
                    ((ActivityEdit) getActivity()).hideUnreadNotes();
                }
                catch(Exception ex) {
                    Log.e("FetchingNotes onPostExecute", ex.toString());
                }
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            if (notes_total_pages == 0) {
                txtNotesNoItems.setVisibility(View.VISIBLE);
            } else {
                txtNotesNoItems.setVisibility(View.GONE);
            }
            // Runs whether or not the load succeeded, setting the host's isShowedNotes flag under
            // the same cast guard.
            try {
                ((ActivityEdit) getActivity()).isShowedNotes = true;
            } catch (Exception e) {
                Log.e("PC-new", "exception:", e);
            }
        }
    }

    /**
     * Posts a new note, as a multipart upload when a file path is set or as a form post otherwise,
     * then replaces the shared list with the page the server returns.
     */
    class SubmitNotes extends AsyncTask<Void, String, Boolean> {
        private final List<Note> receivedNotes = new ArrayList<Note>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With a file, a determinate 0 to 100 progress dialog is used so the upload percentage
            // can be shown; without a file, the shared spinner is used.
            if (uploadFilePath != null) {
                if(uploadProgressDialog == null)
                    uploadProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                uploadProgressDialog.setTitle("Sending Note");
                uploadProgressDialog.setMessage("Please wait...");
                uploadProgressDialog.setCancelable(false);
                uploadProgressDialog.setIndeterminate(false);
                uploadProgressDialog.setCanceledOnTouchOutside(false);
                uploadProgressDialog.setMax(100);
                uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadProgressDialog.setProgress(0);
                uploadProgressDialog.show();
            } else {
                if(progressDialog == null)
                    progressDialog = new ProgressDialog(getActivity());

                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient client = new CustomHttpClient().getCustomHttpClient();
                String url = "https://api.example/api/postcomment.php?";
                // Create a new HttpClient and Post Header
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                //Add your data
                if (uploadFilePath != null) {
                    File sourceFile = new File(uploadFilePath);
                    FileBody filebody = new FileBody(sourceFile);
                    // The listener receives a running byte count and publishes it as a whole
                    // percentage of totalSize. For example, 500 of 2000 bytes gives (500 / 2000.0)
                    // × 100 = 25.
                    CustomMultiPartEntity entity = new CustomMultiPartEntity(
                            new CustomMultiPartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    try {
                                        Log.d("PlanEditNotesFragment UploadFile transferred", "PlonanEditNotesFragment UploadFile transferred");

                                        Log.d(" HandleIntent", "on Handle Intent" + (int) ((num / (float) totalSize) * 100));
                                        publishProgress("" + (int) ((num / (float) totalSize) * 100));
                                    } catch (Exception e) {
                                        Log.e("PlanEditNotesFragment UploadFile transferred Exception", "PlanEditNotesFragment UploadFile transferred Exception");
                                        e.printStackTrace();
                                    }
                                }
                            });
                    entity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                    entity.addPart("listId", new StringBody(myPlanActivity.plan_activity_plan_id));
                    entity.addPart("actId", new StringBody(myPlanActivity.plan_activity_id));
                    // These field names match the plain form branch below, so the server receives
                    // the same fields either way, plus the file part here.
                    entity.addPart("text", new StringBody(comments));
                    entity.addPart("files", filebody);
                    // share mirrors whether the plan activity is shared, and is sent as the text
                    // "true" or "false".
                    if (myPlanActivity.plan_activity_is_shared) {
                        entity.addPart("share", new StringBody("true"));
                    } else {
                        entity.addPart("share", new StringBody("false"));
                    }
                    // Measured after all parts are added and before execute, because the progress
                    // listener divides by it during the transfer.
                    totalSize = entity.getContentLength();
                    Log.d("Total size", totalSize + "");

                    httppost.setEntity(entity);
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    // Add your data
                    nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                    nameValuePairs.add(new BasicNameValuePair("listId", myPlanActivity.plan_activity_plan_id));
                    nameValuePairs.add(new BasicNameValuePair("actId", myPlanActivity.plan_activity_id));
                    nameValuePairs.add(new BasicNameValuePair("text", comments));
                    // files is sent empty when there is no attachment.
                    nameValuePairs.add(new BasicNameValuePair("files", ""));
                    if (myPlanActivity.plan_activity_is_shared) {
                        nameValuePairs.add(new BasicNameValuePair("share", "true"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("share", "false"));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                }
                // Execute HTTP Post Request
                HttpResponse response = client.execute(httppost);
                String SResponse = null;
                if (response.getStatusLine().getStatusCode() == 200) {

                    InputStream content;
                    content = response.getEntity().getContent();

                    SResponse = convertStreamToString(content);
                    Log.d("JSON REsponse", SResponse);
                    JSONObject object = new JSONObject(SResponse);
                    if (object.getString("userAuth").equals("success")) {

                        // The server message goes through publishProgress. onProgressUpdate tries
                        // to parse it as a percentage, and a non-numeric message throws
                        // NumberFormatException, which is caught there.
                        publishProgress(object.getString("message"));
                        notes_total_pages = object.getInt("total_page");
                        notes_current_page = object.getInt("page");
                        JSONArray jsonarray = object.getJSONArray("data");
                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                if (jsonobject != null) {
                                    Note note = new Note();
                                    note.note_user_id = jsonobject.getString("userId");
                                    note.note_id = jsonobject.getString("attId");
                                    note.note_plan_id = jsonobject.getString("planId");
                                    note.note_act_id = jsonobject.getString("actId");
                                    note.note_share_key = jsonobject.getString("shareKey");
                                    note.note_og_name = jsonobject.getString("attOgName");
                                    note.note_new_name = jsonobject.getString("attNewName");
                                    note.note_added_on = jsonobject.getString("addedOn");
                                    note.note_type = jsonobject.getString("attType");
                                    note.note_comments = jsonobject.getString("attComments");
                                    note.note_size = jsonobject.getString("attSize");
                                    note.note_is_directory = jsonobject.getString("is_directory");
                                    note.note_parent_id = jsonobject.getString("parent_att_id");
                                    note.note_is_read = jsonobject.getString("is_read");
                                    note.note_date_added = jsonobject.getString("dateAdded");
                                    note.note_user_first_name = jsonobject.getString("userFirstName");
                                    note.note_user_last_name = jsonobject.getString("userLastName");
                                    note.note_user_full_name = jsonobject.getString("userFullName");

                                    if (jsonobject.has("src")) {
                                        if (jsonobject.getString("src") != null) {
                                            note.src = jsonobject.getString("src");
                                        } else {
                                            note.src = "";
                                        }
                                    } else {
                                        note.src = "";
                                    }
                                    if (jsonobject.has("att_url")) {
                                        if (jsonobject.getString("att_url") != null && !jsonobject.getString("att_url").equals("")) {
                                            note.att_url = jsonobject.getString("att_url");
                                        } else {
                                            note.att_url = "";
                                        }
                                    } else {
                                        note.att_url = "";
                                    }
                                    if (jsonobject.has("att_name")) {
                                        if (jsonobject.getString("att_name") != null && !jsonobject.getString("att_name").equals("")) {
                                            note.att_name = jsonobject.getString("att_name");
                                        } else {
                                            note.att_name = "";

                                        }
                                    } else {
                                        note.att_name = "";

                                    }

                                    if (jsonobject.has("att_type")) {
                                        if (jsonobject.getString("att_type") != null && !jsonobject.getString("att_type").equals("")) {
                                            note.att_type = jsonobject.getString("att_type");
                                        } else {
                                            note.att_type = "";
                                        }
                                    } else {
                                        note.att_type = "";
                                    }

                                    receivedNotes.add(note);
                                }
                            }
                        }
                        return true;
                    } else {
                        final String message = object.getString("message");
                        // doInBackground runs on a worker thread and toasts must be shown on the
                        // main thread, so the server's rejection message is posted through
                        // runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        });

                        return false;
                    }
                } else {
                    publishProgress("Submit Note failed.");
                    return false;
                }
            }  catch (Exception ex) {
                // Any exception, whatever its cause, shows the same unknown-format toast and
                // returns false.
                Log.e("PC_new", "SubmitNotes.doInBackground.FileNotFoundException", ex);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.uknown_format_file), Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();
                return false;
            }

        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                if (uploadProgressDialog != null) {
                    // Values from the upload listener are whole percentages that match the bar's
                    // max of 100.
                    uploadProgressDialog.setProgress(Integer.parseInt(values[0]));
                }
            } catch (Exception e) {
                getActivity();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == true) {
                // On success the shared list is replaced with the returned page, then the composer
                // is reset: text cleared, remove button hidden, path dropped, add button
                // relabelled and popup dismissed.
                GlobalConfig.activityNotesList.clear();
                GlobalConfig.activityNotesList.addAll(receivedNotes);
                // Clear the values
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (uploadProgressDialog != null)
                    uploadProgressDialog.dismiss();
                if (etxtWriteYourComment != null)
                    etxtWriteYourComment.setText("");
                if (notesListAdapter != null)
                    notesListAdapter.notifyDataSetChanged();
                if (btnRemoveAttachment != null) {
                    btnRemoveAttachment.setVisibility(View.INVISIBLE);
                    uploadFilePath = null;
                }
                if (btnAddAttachment != null)
                    btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
                if (addNotePopupWindow != null)
                    addNotePopupWindow.dismiss();
            } else {
                // On failure the list and the typed text stay, but any chosen attachment is
                // dropped and its remove button hidden.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (uploadProgressDialog != null)
                    uploadProgressDialog.dismiss();
                if (btnRemoveAttachment != null) {
                    btnRemoveAttachment.setVisibility(View.INVISIBLE);
                    uploadFilePath = null;
                }
            }

            if (notes_total_pages == 0) {
                txtNotesNoItems.setVisibility(View.VISIBLE);
            } else {
                txtNotesNoItems.setVisibility(View.GONE);
            }
            // Runs after either outcome and hides the popup's content view.
            addNotePopupView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plain holder for a dialog reference that other code sets and reads through this pair of
     * methods.
     */
    public void setNowDialog(AlertDialog nowShowDialog){
        this.nowShowDialog = nowShowDialog;
    }

    public AlertDialog getNowShowDialog(){
        return this.nowShowDialog;
    }

    /**
     * Runtime permissions exist from API 23 (M), so older versions skip the request.
     */
    protected boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    protected void askPermissions() {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        // This request code comes back with the permission result to the fragment's
        // onRequestPermissionsResult.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }
}
