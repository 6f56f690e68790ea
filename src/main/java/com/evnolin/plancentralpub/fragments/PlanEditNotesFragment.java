/*
 * Shows the notes for one plan as a scrolling list, pages more in as the user scrolls, and lets
 * the user add a note with an optional file attachment or remove one. The rows live in the static
 * GlobalConfig.planNotesList, which the adapter shows directly, so every change is a change to
 * that list followed by notifyDataSetChanged. Three AsyncTasks post to the backend with the stored
 * token and share the paging counters, the loading flag and uploadFilePath with the UI handlers:
 * FetchingNotes appends a page, SubmitNotes replaces the list, and DeleteNote removes one row.
 * myPlan must be set before onResume for anything to load, and deleteNote must record a position
 * and id before the confirm dialog can start DeleteNote.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.FileDialog;
import com.evnolin.plancentralpub.activities.PlanEditNoteShowDetails;
import com.evnolin.plancentralpub.adapters.NotesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Note;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlanEditNotesFragment extends Fragment {
    /**
     * Set from outside the fragment. While it is null, onResume loads nothing, submit does nothing
     * and deletion is never offered, because the tasks read plan_id, isShared and
     * plan_shared_access_type from it.
     */
    public Plan myPlan;

    /**
     * Blocks scroll paging in loadNotes while true. It is cleared by onResume before its reload
     * and by a successful FetchingNotes.
     */
    private boolean isFirstLoad = true;
    private View mainNotesFragment;
    private View addNotePopupView;
    private PopupWindow addNotePopupWindow;
    private TextView txtNotesHeader,txtNoItems,txtwriteYourComment;
    private EditText etxtWriteYourComment;
    private Button btnAddAttachment,btnRemoveAttachment,btnSubmit;
    private ProgressDialog progressDialog,uploadProgressDialog;
    private ListView lstNotesList;
    private NotesListAdapter notesListAdapter;
    public String plan_list_id,plan_central_email;

    /**
     * Paging counters, overwritten from each server reply. notes_current_page of -1 means nothing
     * is loaded yet, so the next request asks for page 0; paging stops once current + 1 reaches
     * total.
     */
    private int notes_total_pages = 0;
    private int notes_current_page = -1;

    /**
     * Set just before a paging fetch starts and reset when any fetch ends, so the burst of
     * onScroll calls at the bottom starts only one request.
     */
    private boolean notesloading;

    private int planTotalActivitives = 0;
    private AlertDialog.Builder alertDialogBuilder,deleteAlertDialogBuilder;

    private String comments;

    /**
     * Set just before the file picker opens, so the onResume that follows its return skips the
     * reload and keeps the open popup and the chosen attachment.
     */
    private boolean isFromSelectFile = false;
    /**
     * Request code matched in onActivityResult to recognise the file picker's result.
     */
    private final int FILES_BROWSE_REQUEST = 1;
    /**
     * Id and list index of the note awaiting delete confirmation. deleteNote fills both before the
     * dialog shows, and DeleteNote sends the id and removes the row at the index.
     */
    private String deletingNoteId;
    int deletingPositionOfNotes;
    private Typeface typeface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PlanEditNotesFragment onCreateView", "PlanEditNotesFragment onCreateView");
        // Inflated without a parent, so the layout's root layout params are not applied against
        // any container.
        mainNotesFragment = inflater.inflate(R.layout.plan_edit_notes_fragment, null);

        // One typeface loaded from the app assets is applied to the header, the popup label, the
        // text box and the three popup buttons.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "Poppins-Light.ttf");

        txtNoItems = (TextView) mainNotesFragment.findViewById(R.id.txt_plan_edit_notes_fragment_empty_notes);
        txtNotesHeader = (TextView) mainNotesFragment.findViewById(R.id.txt_plan_edit_notes_fragment_header_notes);
        txtNotesHeader.setTypeface(typeface);

        // The add-note popup is built once here and reused; showAddLogPopup resets its fields each
        // time it is opened.
        addNotePopupView = inflater.inflate(R.layout.plan_edit_notes_fragment_add_note_popup, null);
        // Focusable so the comment box can take keyboard input while the popup is shown.
        addNotePopupWindow = new PopupWindow(addNotePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addNotePopupWindow.setTouchable(true);
        addNotePopupWindow.setFocusable(true);
        addNotePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

        txtwriteYourComment = (TextView) addNotePopupView.findViewById(R.id.txt_plan_edit_notes_fragment_write_your_comments);
        txtwriteYourComment.setTypeface(typeface);

        etxtWriteYourComment = (EditText) addNotePopupView.findViewById(R.id.etxt_plan_edit_notes_fragment_write_your_comments);
        etxtWriteYourComment.setTypeface(typeface);

        btnAddAttachment = (Button) addNotePopupView.findViewById(R.id.btn_plan_edit_notes_fragment_add_attachments);
        btnAddAttachment.setTypeface(typeface);
        btnAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PlanEditNotesFragment btnAddAttachment onClick", "PlanEditNotesFragment btnAddAttachment onClick");
                    // Hides the keyboard before leaving for the picker so it is not left over the
                    // popup.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnAddAttachment.getApplicationWindowToken(), 0);
                    // Must be set before startActivityForResult, because onResume runs when the
                    // picker returns and reads this flag.
                    isFromSelectFile = true;
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    startActivityForResult(intent, FILES_BROWSE_REQUEST);
                } catch (Exception e) {
                    Log.e("PlanEditNotesFragment btnAddAttachment onClick Exception", "PlanEditNotesFragment btnAddAttachment onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        btnRemoveAttachment = (Button) addNotePopupView.findViewById(R.id.btn_plan_edit_notes_fragment_remove_attachments);
        btnRemoveAttachment.setTypeface(typeface);
        btnRemoveAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PlanEditNotesFragment btnRemoveAttachment onClick", "PlanEditNotesFragment btnRemoveAttachment onClick");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnRemoveAttachment.getApplicationWindowToken(), 0);

                    // Clearing the path is what turns the next submit into a plain form post with
                    // an empty files field.
                    uploadFilePath = null;
                    if(btnRemoveAttachment!=null){
                        btnRemoveAttachment.setVisibility(View.INVISIBLE);
                    }
                    if(btnAddAttachment!=null){
                        btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
                    }
                } catch (Exception e) {
                    Log.e("PlanEditNotesFragment btnRemoveAttachment onClick Exception", "PlanEditNotesFragment btnRemoveAttachment onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        btnSubmit = (Button) addNotePopupView.findViewById(R.id.btn_plan_edit_notes_fragment_submit);
        btnSubmit.setTypeface(typeface);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PlanEditNotesFragment btnSubmit onClick", "PlanEditNotesFragment btnSubmit onClick");
                    // Trimmed text is kept in a field because SubmitNotes reads comments in the
                    // background, after this handler has returned.
                    comments = etxtWriteYourComment.getText().toString().trim();

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSubmit.getApplicationWindowToken(), 0);
                    // A note needs text, an attachment or both. With only whitespace typed and no
                    // file, comments trims to empty and the hint toast is shown.
                    if ((comments.length() > 0) || uploadFilePath != null) {

                        // Without a connection nothing is sent and the popup stays open with its
                        // contents.
                        if(GlobalConfig.checkInternetConnection(getActivity())){
                            if (myPlan != null) {
                                new SubmitNotes().execute();
                            }
                        }else{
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
                    Log.e("PlanEditNotesFragment btnSubmit onClick Exception", "PlanEditNotesFragment btnSubmit onClick Exception");
                    e.printStackTrace();
                }
            }
        });


        // The adapter is handed the static list itself, so the tasks below change the rows by
        // mutating GlobalConfig.planNotesList and then notifying the adapter.
        notesListAdapter = new NotesListAdapter(getActivity(), R.layout.notes_list_row, GlobalConfig.planNotesList);
        lstNotesList = (ListView) mainNotesFragment.findViewById(R.id.lst_plan_edit_notes_fragment_notes_list);
        lstNotesList.setAdapter(notesListAdapter);

        lstNotesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("PlanEditNotesFragment lstNotesList onScrollStateChanged", "PlanEditNotesFragment lstNotesList onScrollStateChanged");

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                try {
                    Log.d("PlanEditNotesFragment lstNotesList onScroll", "PlanEditNotesFragment lstNotesList onScroll");
                    // onScroll fires many times per gesture; loadNotes decides whether this call
                    // should start the next page.
                    if (loadNotes(firstVisibleItem, visibleItemCount, totalItemCount)) {
                        // Raised before execute so later onScroll calls see a load in progress and
                        // do not start another fetch before onPostExecute resets it.
                        notesloading = true;
                        new FetchingNotes().execute();
                    }
                } catch (Exception e) {
                    Log.e("PlanEditNotesFragment lstNotesList onScroll Exception", "PlanEditNotesFragment lstNotesList onScroll Exception");
                    e.printStackTrace();
                }
            }
        });

        lstNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.d("PlanEditNotesFragment lstNotesList onItemClick", "PlanEditNotesFragment lstNotesList onItemClick");
                    // Tapping a row opens the attachment viewer only when the note has one;
                    // otherwise a toast says there is none.
                    if(GlobalConfig.planNotesList!=null){
                        if(GlobalConfig.planNotesList.size() >= position){
                            if(GlobalConfig.planNotesList.get(position)!=null){
                                Note selectedNote = GlobalConfig.planNotesList.get(position);
                                // Both a URL and a type are needed. The fetch tasks store "" when
                                // the server omits either field, so such notes fall to the toast
                                // branch.
                                if(selectedNote.att_url!=null && !selectedNote.att_url.equalsIgnoreCase("")
                                        && selectedNote.att_type!=null && !selectedNote.att_type.equalsIgnoreCase("")) {
                                    // The viewer receives the attachment's URL, type and name as
                                    // string extras.
                                    Intent showAttachmentIntent = new Intent(getActivity(), PlanEditNoteShowDetails.class);
                                    showAttachmentIntent.putExtra("Attachment_URL", selectedNote.att_url);
                                    showAttachmentIntent.putExtra("Attachment_Type", selectedNote.att_type);
                                    showAttachmentIntent.putExtra("Attachment_Name", selectedNote.att_name);
                                    startActivity(showAttachmentIntent);
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), "No attachment", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("PlanEditNotesFragment lstNotesList onItemClick Exception", "PlanEditNotesFragment lstNotesList onItemClick Exception");
                    e.printStackTrace();
                }
            }
        });

        // A one-button dialog builder whose OK handler does nothing, so pressing it only closes
        // the dialog.
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("").setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {}

        });

        // Confirmation step for deleteNote. Each show() on the builder creates a new dialog, and
        // only OK starts DeleteNote.
        deleteAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteAlertDialogBuilder.setMessage("Are you sure you want to remove this Note?").setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                try {
                    Log.d("PlanEditNotesFragment deleteAlertDialogBuilder positive click", "PlanEditNotesFragment deleteAlertDialogBuilder positive click");
                    // deletingNoteId was stored by deleteNote just before this dialog was shown;
                    // Cancel leaves it in place until the next deleteNote overwrites it.
                    if(deletingNoteId!=null){
                        if(myPlan!=null){
                            new DeleteNote(deletingNoteId).execute();
                        }
                    }
                } catch (Exception e) {
                    Log.e("PlanEditNotesFragment deleteAlertDialogBuilder positive click Exception", "PlanEditNotesFragment deleteAlertDialogBuilder positive click Exception");
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {}
        });

        return mainNotesFragment;
    }

    // The next page is requested only when the last row is fully visible and more pages remain.
    boolean loadNotes(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean isAtBottom = false;

        // The list is at its end when the visible rows reach the last item. For example, first
        // visible 12 with 8 visible rows and 20 in total gives 12 + 8 = 20.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // getChildAt indexes visible children only, so visibleItemCount - 1 is the last row on
            // screen; its bottom must be inside the list's height for it to count as fully
            // visible.
            if (lstNotesList.getChildAt(visibleItemCount - 1) != null
                    && lstNotesList.getChildAt(visibleItemCount - 1).getBottom() <= lstNotesList.getHeight())
                isAtBottom = true;
        }

        boolean haveMorePages = false;
        // With total_page 3 and page 1, 3 > 2 so page 2 can be fetched; once page is 2, 3 > 3 is
        // false and paging stops.
        if (notes_total_pages > (notes_current_page + 1)) {
            haveMorePages = true;
        }
        if (haveMorePages && isAtBottom && !notesloading && !isFirstLoad)
            return true;
        else
            return false;
    }

    /**
     * Public entry for removing a note at a list position; it only records the target and asks for
     * confirmation, and the network call happens in DeleteNote.
     */
    public void deleteNote(int deletingPositionOfNotesArg) {
        try {
            Log.d("PlanEditNotesFragment deleteNote", "PlanEditNotesFragment deleteNote");
            if (myPlan != null) {
                // Deletion is offered only for plans whose access type is "E" and only while the
                // shared list holds rows.
                if ((myPlan.plan_shared_access_type.equals("E")) && (GlobalConfig.planNotesList.size() > 0)) {
                    Note selectedNote = GlobalConfig.planNotesList.get(deletingPositionOfNotesArg);
                    // Position and id are stored together so DeleteNote sends this note's id and
                    // removes this same index.
                    deletingPositionOfNotes = deletingPositionOfNotesArg;
                    if (selectedNote != null) {
                        deletingNoteId = selectedNote.note_id;
                        if (deleteAlertDialogBuilder != null) {
                            deleteAlertDialogBuilder.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PlanEditNotesFragment deleteNote Exception", "PlanEditNotesFragment deleteNote Exception");
            e.printStackTrace();
        }
    }

    /**
     * Public entry that opens the add-note popup centred on screen and clears its text box and
     * attachment each time, so a draft from an earlier opening is dropped.
     */
    public void showAddLogPopup() {
        try {
            Log.d("PlanEditNotesFragment showAddLogPopup", "PlanEditNotesFragment showAddLogPopup");
            if (addNotePopupWindow != null && addNotePopupView != null) {
                addNotePopupWindow.showAtLocation(addNotePopupView, Gravity.CENTER, 0, 0);
                if (etxtWriteYourComment != null) {
                    etxtWriteYourComment.setText("");
                }

				// Clearing uploadFilePath here makes the next submit a text-only form post unless
				// a file is chosen again.
				if(btnRemoveAttachment!=null) {
					btnRemoveAttachment.setVisibility(View.INVISIBLE);
					uploadFilePath = null;
				}
				if(btnAddAttachment!=null) {
					btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
				}
            }
        } catch (Exception e) {
            Log.e("PlanEditNotesFragment showAddLogPopup Exception", "PlanEditNotesFragment showAddLogPopup Exception");
            e.printStackTrace();
        }

    }

    /**
     * Absolute path of the chosen attachment, or null when there is none. SubmitNotes picks a
     * multipart upload or a plain form post from it.
     */
    private String uploadFilePath;

    /**
     * Byte length of the multipart body, used as the divisor for the upload percentage.
     */
    private long totalSize;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d("PlanEditNotesFragment onFileSelectActivityResult", "PlanEditNotesFragment onFileSelectActivityResult");
            // A cancelled picker returns a result other than RESULT_OK and leaves any earlier
            // attachment in place.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case FILES_BROWSE_REQUEST:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            // The picker returns the chosen path in the "RESULT_FILE" extra;
                            // without it nothing changes.
                            if (bundle.getString("RESULT_FILE") != null) {
                                uploadFilePath = bundle.getString("RESULT_FILE");
                                if (uploadFilePath != null) {
									if(btnAddAttachment!=null) {
										// The button shows only the file name. For
										// "/sdcard/Download/report.pdf" the last separator is
										// found and the text after it, "report.pdf", is used; a
										// path without a separator gives lastIndexOf -1, so
										// substring(0) keeps the whole path.
										String fileName = uploadFilePath.substring(uploadFilePath.lastIndexOf(File.separatorChar) + 1);
										if(fileName!=null) {
											btnAddAttachment.setText(fileName);
										}
									}
                                }
                                // The remove button appears only once a file is attached.
                                if(btnRemoveAttachment!=null) {
                                    btnRemoveAttachment.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("PlanEditNotesFragment onFileSelectActivityResult Exception", "PlanEditNotesFragment onFileSelectActivityResult Exception");
            e.printStackTrace();
        }
    }

    /**
     * Loads the page after notes_current_page and appends its rows to the shared list. Rows are
     * kept in fetchedNotes until onPostExecute, so a reply that fails partway leaves the shown
     * list unchanged.
     */
    class FetchingNotes extends AsyncTask<Void, String, Boolean> {
        // Rows parsed in the background; added to the shared list on the UI thread.
        private final List<Note> fetchedNotes = new ArrayList<Note>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is shared by all three tasks and created on first use.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            // setContentView follows show() because an AlertDialog installs its own layout when
            // first shown, which would replace a custom layout set earlier.
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httppost = new HttpPost("https://app-backend.example/api/userDetails.php?");

                // The stored session token goes in a custom header on every request this fragment
                // makes.
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("type", "notes"));
                nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
                // Requests the page after the last one loaded; with notes_current_page at -1 this
                // sends "0".
                nameValuePairs.add(new BasicNameValuePair("page", "" + (notes_current_page + 1)));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = null;
                response = httpclient.execute(httppost);

                // Check if server response is valid
                StatusLine status = response.getStatusLine();
                // Any status other than 200 ends the load with a fixed message and no rows.
                if (status.getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String responseJSON = convertStreamToString(entity.getContent());
                    Log.d("JSON REsponse", responseJSON);

                    JSONObject jsonResObject = new JSONObject(responseJSON);

                    // A 200 reply still fails unless userAuth is "success"; otherwise the server's
                    // message is published and nothing is added.
                    if (jsonResObject.getString("userAuth").equals("success")) {
                        // The reply's page numbers replace the local counters, so paging follows
                        // what the server says it sent.
                        notes_total_pages = jsonResObject.getInt("total_page");
                        notes_current_page = jsonResObject.getInt("page");

                        JSONArray responseValueArray = jsonResObject.getJSONArray("data");
                        // An empty data array still counts as success, with no rows to add.
                        if (responseValueArray.length() > 0) {
                            for (int j = 0; j < responseValueArray.length(); j++) {
                                JSONObject responseValuesObj = responseValueArray.getJSONObject(j);
                                if (responseValuesObj != null) {
                                    Note oneNote = new Note();
                                    // getString throws when a key is missing, so one incomplete
                                    // row sends control to the catch below and the whole page is
                                    // dropped.
                                    oneNote.note_user_id = responseValuesObj.getString("userId");
                                    oneNote.note_id = responseValuesObj.getString("attId");
                                    oneNote.note_plan_id = responseValuesObj.getString("planId");
                                    oneNote.note_act_id = responseValuesObj.getString("actId");
                                    oneNote.note_share_key = responseValuesObj.getString("shareKey");
                                    oneNote.note_og_name = responseValuesObj.getString("attOgName");
                                    oneNote.note_new_name = responseValuesObj.getString("attNewName");
                                    oneNote.note_added_on = responseValuesObj.getString("addedOn");
                                    oneNote.note_type = responseValuesObj.getString("attType");
                                    oneNote.note_comments = responseValuesObj.getString("attComments");
                                    oneNote.note_size = responseValuesObj.getString("attSize");
                                    oneNote.note_is_directory = responseValuesObj.getString("is_directory");
                                    oneNote.note_parent_id = responseValuesObj.getString("parent_att_id");
                                    oneNote.note_is_read = responseValuesObj.getString("is_read");
                                    oneNote.note_date_added = responseValuesObj.getString("dateAdded");
                                    oneNote.note_user_first_name = responseValuesObj.getString("userFirstName");
                                    oneNote.note_user_last_name = responseValuesObj.getString("userLastName");
                                    oneNote.note_user_full_name = responseValuesObj.getString("userFullName");

                                    // src, att_url, att_name and att_type are optional in the
                                    // reply and default to "" when absent, so later code can
                                    // compare them to "" without a null check.
                                    if (responseValuesObj.has("src")) {
                                        if (responseValuesObj.getString("src") != null) {
                                            oneNote.src = responseValuesObj.getString("src");
                                        } else {
                                            oneNote.src = "";
                                        }
                                    } else {
                                        oneNote.src = "";
                                    }

                                    if (responseValuesObj.has("att_url")) {
                                        if (responseValuesObj.getString("att_url") != null && !responseValuesObj.getString("att_url").equals("")) {
                                            oneNote.att_url = responseValuesObj.getString("att_url");
                                        } else {
                                            oneNote.att_url = "";
                                        }
                                    } else {
                                        oneNote.att_url = "";
                                    }

                                    if (responseValuesObj.has("att_name")) {
                                        if (responseValuesObj.getString("att_name") != null && !responseValuesObj.getString("att_name").equals("")) {
                                            oneNote.att_name = responseValuesObj.getString("att_name");
                                        } else {
                                            oneNote.att_name = "";
                                        }
                                    } else {
                                        oneNote.att_name = "";
                                    }

                                    if (responseValuesObj.has("att_type")) {
                                        if (responseValuesObj.getString("att_type") != null && !responseValuesObj.getString("att_type").equals("")) {
                                            oneNote.att_type = responseValuesObj.getString("att_type");
                                        } else {
                                            oneNote.att_type = "";
                                        }
                                    } else {
                                        oneNote.att_type = "";
                                    }

                                    // Rows are collected here and appended to the list the adapter
                                    // shows in onPostExecute, followed by notifyDataSetChanged.
                                    fetchedNotes.add(oneNote);
                                }
                            }
                        }

                        return true;
                    } else {
                        publishProgress(jsonResObject.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Loading Note failed.");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            super.onProgressUpdate(msg);
            getActivity();
        }

        @Override
        protected void onPostExecute(Boolean resultBoolean) {
            super.onPostExecute(resultBoolean);
            // Both branches dismiss the spinner; only success adds rows and clears isFirstLoad.
            if (resultBoolean) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Appended, not replaced: each page extends the rows already shown.
                GlobalConfig.planNotesList.addAll(fetchedNotes);
                if (notesListAdapter != null) {
                    notesListAdapter.notifyDataSetChanged();
                }
                isFirstLoad = false;
                // Only a successful fetch clears isFirstLoad, and that is what lets scroll paging
                // ask for the next page.
                notesloading = false;
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The flag is reset on failure too, so scrolling to the bottom again can retry the
                // same page.
                notesloading = false;
            }


            // The empty label follows the server's page count rather than the list size, so a
            // reply with total_page 0 shows it.
            if (notes_total_pages <= 0) {
                txtNoItems.setVisibility(View.VISIBLE);
            } else {
                txtNoItems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the typed comment, with the attached file when uploadFilePath is set, then replaces
     * the whole list with the notes the server returns. On success the popup is cleared and
     * closed; on failure it stays open with its text but loses the attachment.
     */
    class SubmitNotes extends AsyncTask<Void, String, Boolean> {
        // Rows parsed in the background; they replace the shared list on the UI thread.
        private final List<Note> submittedNotes = new ArrayList<Note>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A file upload gets a horizontal bar from 0 to 100 driven by upload progress; a
            // text-only note gets the shared spinner.
            if(uploadFilePath!=null) {
                if (uploadProgressDialog == null) {
                    uploadProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                }
                uploadProgressDialog.setTitle("Sending Note");
                uploadProgressDialog.setMessage("Please wait...");
                uploadProgressDialog.setCancelable(false);
                uploadProgressDialog.setIndeterminate(false);
                uploadProgressDialog.setCanceledOnTouchOutside(false);
                uploadProgressDialog.setMax(100);
                uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadProgressDialog.setProgress(0);
                uploadProgressDialog.show();
            }else{
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httppost = new HttpPost("https://app-backend.example/api/postcomment.php?");
                // Authenticated with the same stored token as the fetch.
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                // The attachment decides the body format: multipart with the file, or a
                // URL-encoded form whose files field is empty.
                if (uploadFilePath != null){
                    File selectedFile = new File(uploadFilePath);

                    FileBody selectedFileBody = new FileBody(selectedFile);

                    // The listener reports bytes sent so far; each report becomes a whole-number
                    // percentage passed to onProgressUpdate.
                    CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(
                            new CustomMultiPartEntity.ProgressListener() {
                                @Override
                                public void transferred(long num) {
                                    try {
                                        Log.d("PlanEditNotesFragment UploadFile transferred", "PlanEditNotesFragment UploadFile transferred");
                                        Log.d("on HandleIntent","on Handle Intent" + (int) ((num / (float) totalSize) * 100));
                                        // For example 512000 bytes sent of a 2048000-byte body
                                        // gives 0.25 * 100, so "25" is published and the bar moves
                                        // to 25.
                                        publishProgress(""+(int) ((num / (float) totalSize) * 100));
                                    } catch (Exception e) {
                                        Log.e("PlanEditNotesFragment UploadFile transferred Exception", "PlanEditNotesFragment UploadFile transferred Exception");
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // The multipart fields match the form branch below: userId, listId, text,
                    // files and share.
                    reqEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                    reqEntity.addPart("listId",new StringBody(myPlan.plan_id));
                    reqEntity.addPart("text",new StringBody(comments));

                    reqEntity.addPart("files",selectedFileBody);

                    // share carries the plan's shared state as the text "true" or "false".
                    if(myPlan.isShared){
                        reqEntity.addPart("share",new StringBody("true"));
                    }else{
                        reqEntity.addPart("share",new StringBody("false"));
                    }
                    // Measured after every part is added, so the percentage is computed against
                    // the full body length.
                    totalSize = reqEntity.getContentLength();
                    Log.d("Total size",""+totalSize);

                    httppost.setEntity(reqEntity);
                } else {
                    // Text-only notes send the same field names, with files set to an empty
                    // string.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                    nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
                    nameValuePairs.add(new BasicNameValuePair("text", comments));
                    nameValuePairs.add(new BasicNameValuePair("files", ""));
                    if(myPlan.isShared){
                        nameValuePairs.add(new BasicNameValuePair("share", "true"));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("share", "false"));
                    }

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                }

                HttpResponse response = null;
                response = httpclient.execute(httppost);

                // Check if server response is valid
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String responseJSON = convertStreamToString(entity.getContent());
                    Log.d("JSON REsponse", responseJSON);

                    JSONObject jsonResObject = new JSONObject(responseJSON);

                    // On success the server's message is published too; onProgressUpdate cannot
                    // parse it as a number, so it does not move the bar.
                    if (jsonResObject.getString("userAuth").equals("success")) {
                        publishProgress(jsonResObject.getString("message"));

                        // The server answers a new note with a fresh page of notes, so the shared
                        // list is replaced in onPostExecute rather than appended to.

                        notes_total_pages = jsonResObject.getInt("total_page");
                        notes_current_page = jsonResObject.getInt("page");

                        // The reply carries a full page of notes, parsed field by field exactly as
                        // in FetchingNotes.
                        JSONArray responseValueArray = jsonResObject.getJSONArray("data");
                        if (responseValueArray.length() > 0) {
                            for (int j = 0; j < responseValueArray.length(); j++) {
                                JSONObject responseValuesObj = responseValueArray.getJSONObject(j);
                                if (responseValuesObj != null) {
                                    Note oneNote = new Note();
                                    oneNote.note_user_id = responseValuesObj.getString("userId");
                                    oneNote.note_id = responseValuesObj.getString("attId");
                                    oneNote.note_plan_id = responseValuesObj.getString("planId");
                                    oneNote.note_act_id = responseValuesObj.getString("actId");
                                    oneNote.note_share_key = responseValuesObj.getString("shareKey");
                                    oneNote.note_og_name = responseValuesObj.getString("attOgName");
                                    oneNote.note_new_name = responseValuesObj.getString("attNewName");
                                    oneNote.note_added_on = responseValuesObj.getString("addedOn");
                                    oneNote.note_type = responseValuesObj.getString("attType");
                                    oneNote.note_comments = responseValuesObj.getString("attComments");
                                    oneNote.note_size = responseValuesObj.getString("attSize");
                                    oneNote.note_is_directory = responseValuesObj.getString("is_directory");
                                    oneNote.note_parent_id = responseValuesObj.getString("parent_att_id");
                                    oneNote.note_is_read = responseValuesObj.getString("is_read");
                                    oneNote.note_date_added = responseValuesObj.getString("dateAdded");
                                    oneNote.note_user_first_name = responseValuesObj.getString("userFirstName");
                                    oneNote.note_user_last_name = responseValuesObj.getString("userLastName");
                                    oneNote.note_user_full_name = responseValuesObj.getString("userFullName");

                                    if (responseValuesObj.has("src")) {
                                        if (responseValuesObj.getString("src") != null) {
                                            oneNote.src = responseValuesObj.getString("src");
                                        } else {
                                            oneNote.src = "";
                                        }
                                    } else {
                                        oneNote.src = "";
                                    }

                                    if (responseValuesObj.has("att_url")) {
                                        if (responseValuesObj.getString("att_url") != null && !responseValuesObj.getString("att_url").equals("")) {
                                            oneNote.att_url = responseValuesObj.getString("att_url");
                                        } else {
                                            oneNote.att_url = "";
                                        }
                                    } else {
                                        oneNote.att_url = "";
                                    }

                                    if (responseValuesObj.has("att_name")) {
                                        if (responseValuesObj.getString("att_name") != null && !responseValuesObj.getString("att_name").equals("")) {
                                            oneNote.att_name = responseValuesObj.getString("att_name");
                                        } else {
                                            oneNote.att_name = "";
                                        }
                                    } else {
                                        oneNote.att_name = "";
                                    }

                                    if (responseValuesObj.has("att_type")) {
                                        if (responseValuesObj.getString("att_type") != null && !responseValuesObj.getString("att_type").equals("")) {
                                            oneNote.att_type = responseValuesObj.getString("att_type");
                                        } else {
                                            oneNote.att_type = "";
                                        }
                                    } else {
                                        oneNote.att_type = "";
                                    }

                                    submittedNotes.add(oneNote);
                                }
                            }
                        }

                        // Success means the note was accepted and the returned rows are in
                        // submittedNotes, ready for onPostExecute.
                        return true;
                    } else {
                        publishProgress(jsonResObject.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Submit Note failed.");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        /**
         * Receives both percentages from the upload listener and message strings from
         * doInBackground. Integer.parseInt throws on a message, and the catch swallows it, so only
         * numeric values reach the bar.
         */
        @Override
        protected void onProgressUpdate(String... num) {
            super.onProgressUpdate(num);
            try{
                if(uploadProgressDialog!=null) {
                    uploadProgressDialog.setProgress(Integer.parseInt(num[0]));
                }
            }catch(Exception e){
                getActivity();
            }

        }

        @Override
        protected void onPostExecute(Boolean resultBoolean) {
            super.onPostExecute(resultBoolean);
            if (resultBoolean) {
                // Both dialogs are dismissed because either may have been shown, depending on
                // whether a file was attached.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }

                // Clears the typed text only on success, so a failed send keeps it for another
                // try.
                if(etxtWriteYourComment!=null){
                    etxtWriteYourComment.setText("");
                }

                // Clear then addAll swaps in the server's page in place, keeping the same list
                // object the adapter holds.
                GlobalConfig.planNotesList.clear();
                GlobalConfig.planNotesList.addAll(submittedNotes);

                if (notesListAdapter != null) {
                    notesListAdapter.notifyDataSetChanged();
                }

				if(btnRemoveAttachment!=null) {
					btnRemoveAttachment.setVisibility(View.INVISIBLE);
					uploadFilePath = null;
				}
				if(btnAddAttachment!=null) {
					btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
				}

                // Closing the popup ends the add-note flow; on failure it is left open.
                if(addNotePopupWindow!=null){
                    addNotePopupWindow.dismiss();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }

				// Even on failure the attachment is dropped and the button text restored, so a
				// retry needs the file to be picked again.
				if(btnRemoveAttachment!=null) {
					btnRemoveAttachment.setVisibility(View.INVISIBLE);
					uploadFilePath = null;
				}
				if(btnAddAttachment!=null) {
					btnAddAttachment.setText(getResources().getString(R.string.add_attachment));
				}
            }
        }
    }

    /**
     * Removes one note on the server and, once the server confirms, the matching row from the
     * shared list. The index comes from deleteNote's stored position, not from searching the list
     * for the id.
     */
    class DeleteNote extends AsyncTask<Void, String, Boolean> {
        String DeleteNoteId;
        DeleteNote(String noteId) {
            // The request below sends the fragment's deletingNoteId, the same value the confirm
            // handler passes to this constructor.
            DeleteNoteId = noteId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httppost = new HttpPost("https://app-backend.example/api/deletePlanAtt.php?");
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("attId", deletingNoteId));
                // Sends the user id, the note id and the plan id.
                nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = null;
                response = httpclient.execute(httppost);

                // Check if server response is valid
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String responseJSON = convertStreamToString(entity.getContent());
                    Log.d("JSON REsponse", responseJSON);

                    JSONObject jsonResObject = new JSONObject(responseJSON);

                    if (jsonResObject.getString("userAuth").equals("success")) {
                        // Page counters are refreshed from the reply; they decide the empty label
                        // in onPostExecute.
                        notes_total_pages = jsonResObject.getInt("total_page");
                        notes_current_page = jsonResObject.getInt("page");

                        JSONArray responseValueArray = jsonResObject.getJSONArray("data");
                        // The local row is removed whatever the reply's data array holds. Its
                        // index is the position saved by deleteNote.
                        if (deletingPositionOfNotes >= 0){
                            // remove(int) shifts later rows up by one: removing index 2 from five
                            // rows turns rows 3 and 4 into 2 and 3.
                            GlobalConfig.planNotesList.remove(deletingPositionOfNotes);
                        }
                        return true;
                    } else {
                        publishProgress(jsonResObject.getString("message"));
                        return false;
                    }
                } else {
                    // A non-200 status leaves the shared list untouched.
                    publishProgress("Delete Note failed.");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            super.onProgressUpdate(msg);
            getActivity();
        }

        @Override
        protected void onPostExecute(Boolean resultBoolean) {
            super.onPostExecute(resultBoolean);
            // The row was already removed in doInBackground, so success only needs to refresh the
            // adapter.
            if (resultBoolean) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (notesListAdapter != null) {
                    notesListAdapter.notifyDataSetChanged();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }


            // Same rule as after a fetch: the empty label shows when the server reports no pages.
            if (notes_total_pages <= 0) {
                txtNoItems.setVisibility(View.VISIBLE);
            } else {
                txtNoItems.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads from page 0 each time the fragment resumes, unless the resume is the return from the
     * file picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            Log.d("PlanEditNotesFragment onResume", "PlanEditNotesFragment onResume");
            // Returning from FileDialog skips the reload so the popup, its text and the picked
            // file survive; the flag is cleared either way so the next resume reloads.
            if(!isFromSelectFile) {
                isFromSelectFile = false;
                boolean internet = GlobalConfig.checkInternetConnection(getActivity());
                if (internet && myPlan != null) {
                    // Resetting the counters makes the fetch request page 0; isFirstLoad is
                    // cleared so scroll paging can follow.
                    notes_total_pages = 0;
                    notes_current_page = -1;
                    isFirstLoad = false;

                    // Cleared before the fetch because FetchingNotes appends; without this a
                    // resume would show the reloaded page after the old rows.
                    GlobalConfig.planNotesList.clear();
                    new FetchingNotes().execute();
                }
            }else{
                isFromSelectFile = false;
            }
        }catch(Exception e){
            Log.e("PlanEditNotesFragment onResume Exception", "PlanEditNotesFragment onResume Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("PlanEditNotesFragment onPause", "PlanEditNotesFragment onPause");
    }

    /**
     * Drops the views, dialogs, builders and pending values held by the fragment and dismisses the
     * spinner if one exists, then asks for a garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PlanEditNotesFragment onDestroy", "PlanEditNotesFragment onDestroy");


        mainNotesFragment=null;
        addNotePopupView=null;
        addNotePopupWindow=null;
        txtwriteYourComment=null;
        txtNotesHeader=null;
        etxtWriteYourComment=null;
        btnAddAttachment=null;
        btnRemoveAttachment=null;
        btnSubmit=null;
        // Dismissed before the reference is cleared so the spinner is not left on screen after the
        // fragment is destroyed.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog=null;
        uploadProgressDialog=null;
        lstNotesList=null;
        notesListAdapter=null;
        plan_list_id=null;
        plan_central_email=null;
        alertDialogBuilder=null;
        deleteAlertDialogBuilder=null;
        comments=null;
        deletingNoteId=null;
        uploadFilePath=null;
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("PlanEditNotesFragment onDestroyView", "PlanEditNotesFragment onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("PlanEditNotesFragment onDestroyView", "PlanEditNotesFragment onDestroyView");
    }

    /**
     * Reads the whole response body as text for the JSON parser. readLine drops line breaks, so
     * lines are joined directly; JSON treats those breaks as whitespace, so the parse result is
     * unchanged.
     */
    public static String convertStreamToString(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
