/*
 * Shows the contents of one server-side folder, taken from GlobalConfig.centerFileForShare into
 * myCenterFile, and lets the user create subfolders, add files, rename, share or delete the
 * folder, and rename or delete files in it. onCreate builds the popups and confirmation dialogs
 * and wires their buttons; the confirm buttons read and check their input, test the connection and
 * start one of the inner AsyncTask classes. Each task posts form or multipart data with the stored
 * token, user id and email, parses the JSON reply off the main thread and applies the outcome in
 * onPostExecute. centerFilesFolderArrayList, owned by the list adapter, is the shared state that
 * onResume, the tasks and the row handlers all change in place. Fields such as directoryName,
 * folderName, invite, fileName, editingFile and deletingFile must be set before the matching task
 * runs, because doInBackground reads them directly.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.FilesSubFragmentShowCenterFilesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.dialogs.FileCenterAddListDialogBox;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import view.popups.MultiAttachments;

/**
 * Implements FileCenterAddListDialogBox.NoticeListDialogBox, whose row choices arrive in
 * onListDialogRowSelect and open either the new-directory popup or the upload popup.
 */
public class FilesSubFragmentShowCenterFiles extends FragmentActivity implements FileCenterAddListDialogBox.NoticeListDialogBox
{
	/**
	 * Trimmed comment text from the file edit popup, set by btnFileUpdate just before EditFile
	 * starts and sent by it as the "comments" form value.
	 */
	private String fileComments;
	/**
	 * Trimmed new name from the file edit popup; btnFileUpdate refuses to start EditFile while it
	 * is empty, and EditFile sends it as "fileName".
	 */
	private String fileName;
	private PopupWindow fileEditPopupWindow;
	private View fileEditView;
	private TextView txtFileUpdate;
	private TextView txtFileName;
	private EditText etxtFileName;
	private TextView txtComments;
	private EditText etxtComments;
	private Button btnFileUpdate;
	private View toolSharePopupView;
	private PopupWindow toolSharePopupWindow;
	private TextView txtFolderShare;
	private TextView txtInvite;
	private TextView txtSubject;
	private TextView txtMessage;
	private EditText etxtInvite;
	private EditText etxtSubject;
	private EditText etxtMessage;
	private RadioGroup rdgToViewEdit;
	private RadioButton rdbToView;
	private RadioButton rdbToEdit;
	private CheckBox chkSendCopyMyself;
	private CheckBox chkAddWithoutSendingInvitation;
	private CheckBox chkAddEmailsToAddressBook;
	private Button btnSend;
	private AlertDialog.Builder deleteAlertDialogBuilder;
	/**
	 * Row whose delete icon was tapped, chosen by deleteFileClicked from the icon's tag;
	 * DeleteFile sends its fileId, so it must be set before the confirmation's OK is pressed.
	 */
	private FilesSubFragmentCenterFilesRow deletingFile;
	/**
	 * Rows shown by the list. The same list object is handed to the adapter in onCreate, so every
	 * update clears and refills it in place and then notifies the adapter; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private ArrayList<FilesSubFragmentCenterFilesRow> centerFilesFolderArrayList;
	private ListView lstCenterFilesList;
	private FilesSubFragmentShowCenterFilesListAdapter filesSubFragmentShowCenterFilesListAdapter;
	/**
	 * Spinner dialog shared by every task except UploadFile. It is created lazily by the first
	 * onPreExecute and reused afterwards, so tasks that overlap show and dismiss one and the same
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout linearToolBar;
	private ImageView imgEdit;
	private ImageView imgShare;
	private ImageView imgDelete;
	private PopupWindow toolEditPopupWindow;
	private View toolEditPopupView;
	private TextView txtToolEditHeading;
	private TextView txtToolEditFoldeName;
	private EditText etxtToolEditFoldeName;
	private Button btnToolEditUpdate;
	/**
	 * New title for the shown folder, read from the rename popup by btnToolEditUpdate and sent by
	 * ToolEditCenterFolder as "title".
	 */
	private String folderName;
	/**
	 * Created in onCreate; its row choices are handled by onListDialogRowSelect.
	 */
	private FileCenterAddListDialogBox addListDialogBox;
	private View createNewDirectoryView;
	private PopupWindow createNewDirectoryPopup;
	private TextView txtCreateNewDirectory;
	private TextView txtDirectoryName;
	private EditText etxtDirectoryName;
	private Button btnCreate;

	/**
	 * Attachment picker built each time the add-file choice is tapped; onActivityResult forwards
	 * every result to the latest one while it is set.
	 */
	private MultiAttachments multiAttachments;

	private PopupWindow uplaodFilePopup;
	/**
	 * Request code used whenever FileDialog is started for a result, both from the upload popup
	 * and from showPopUpWindow.
	 */
	private final int FILES_BROWSE_REQUEST = 1;
	private View uploadFileView;
	private TextView txtChooseFileToUpload;
	private TextView txtSelectFileLabel;
	private TextView txtSelectFile;
	private TextView txtUploadFileCommnets;
	private EditText etxtUploadFileCommnets;
	private Button btnStart;
	private String uploadFileComments;
	/**
	 * Path of the file to upload. onListDialogRowSelect and a successful UploadFile reset it to
	 * null, and btnStart starts no upload while it is null or empty.
	 */
	private String uploadFilePath;
	/**
	 * One-element flags set by the two choices in showPopUpWindow: picking a photo sets loadImage
	 * and clears loadFile, browsing for a file does the reverse, so at most one is true after a
	 * choice.
	 */
	final boolean[] loadImage = new boolean[]{false};
	final boolean[] loadFile = new boolean[]{false};
	/**
	 * Request code for the gallery pick started from showPopUpWindow.
	 */
	final int PICK_IMAGE = 3;
	/**
	 * Byte length of the whole multipart body, set in UploadFile just before the request runs and
	 * used as the divisor when turning sent bytes into a percentage.
	 */
	private long totalSize;

	private AlertDialog.Builder deleteFileAlertDialogBuilder;
	/**
	 * Row whose edit icon was tapped, chosen by editFileClicked; EditFile sends its fileId as
	 * "attId".
	 */
	private FilesSubFragmentCenterFilesRow editingFile;
	/**
	 * Share form values read by btnSend. After validation invite holds the addresses joined by
	 * commas with no spaces, and ToolShareFolder sends all three as they stand.
	 */
	private String invite;
	private String subject;
	private String message;
	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;
	private ImageView imgActionbarAdd;
	private TextView txtAdd;
	/**
	 * The folder this screen shows. When no folder was handed over it stays null, the title stays
	 * the generic files text and onResume requests no listing.
	 */
	private FilesSubFragmentCenterFilesRow myCenterFile;

	private View AddSelectorView;
	private PopupWindow AddSelectorPopUp;
	private TextView btnDirectory;
	private TextView btnFile;
	/**
	 * Set just before FileDialog opens from the upload popup, so the onResume that follows the
	 * picker skips the reload and leaves the popup and list as they are; onResume clears it in
	 * both branches.
	 */
	private boolean isFromSelectFile = false;
	/**
	 * Horizontal 0 to 100 progress dialog used only by UploadFile, created on the first upload and
	 * reused after that.
	 */
	private ProgressDialog uploadProgressDialog;
	/**
	 * Trimmed name typed in the new-directory popup, read by CreateNewDirectory as "dname".
	 */
	private String directoryName;
	/**
	 * Access value taken from the last successful FetchingCenterFiles reply; a reply without it
	 * makes that load fail.
	 */
	private String access;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_sub_fragment_show_center_files);

		// All setup sits in one try block, so an exception at any step is logged and the views set
		// up after that step stay unwired for the life of the screen.
		try {
			Log.d("FilesSubFragmentShowCenterFiles onCreate", "FilesSubFragmentShowCenterFiles onCreate");

			// Takes the folder row that the previous screen placed in the global; onResume clears
			// the global again once this screen has read it.
			if (GlobalConfig.centerFileForShare != null) {
				myCenterFile = GlobalConfig.centerFileForShare;
			}

			addListDialogBox = new FileCenterAddListDialogBox();

			// Custom action bar view with a back arrow, an add icon and a title, which later shows
			// the folder name instead of the generic files text when a folder is set.
			actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setText(getResources().getString(R.string.activity_options_files));
			txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			if (myCenterFile != null) {
				txtActionbarTitle.setText(myCenterFile.folderName);
			}

			imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
			imgActionbarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles imgActionBack onClick", "FilesSubFragmentShowCenterFiles imgActionBack onClick");

						// Back simply closes this screen; any task still running finishes against
						// the fields that onDestroy has nulled, and the tasks check the adapter
						// before touching the list.
						finish();
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles imgActionBack onClick Exception", "FilesSubFragmentShowCenterFiles imgActionBack onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			imgActionbarAdd = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);
			txtAdd = (TextView) actionbarView.findViewById(R.id.txt_right_back);

			// The add controls are hidden for the shared-with-you folder and shown for any other;
			// with no folder set they keep the visibility given in the layout.
			if (myCenterFile != null) {
				if (myCenterFile.folderName.equals("Files that are shared with you")) {
					imgActionbarAdd.setVisibility(View.INVISIBLE);
					txtAdd.setVisibility(View.INVISIBLE);
				} else {
					imgActionbarAdd.setVisibility(View.VISIBLE);
					txtAdd.setVisibility(View.VISIBLE);
				}
			}

			imgActionbarAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles imgActionbarAdd onClick", "FilesSubFragmentShowCenterFiles imgActionbarAdd onClick");

						// AddSelectorPopUp is created further down in onCreate, but this listener
						// can only run after onCreate returns, so the popup exists by then unless
						// setup failed before reaching it.
						AddSelectorPopUp.showAtLocation(AddSelectorView, Gravity.CENTER, 0, 0);
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception", "FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Replaces the title area with the inflated custom view at full width.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

			createNewDirectoryView = getLayoutInflater().inflate(R.layout.files_sub_fragment_add_new_directory, null);
			// Full-screen, focusable popup so its EditText can take keyboard input. The empty
			// listener on the inner container that follows makes the form consume its own taps,
			// while the blue_back area dismisses the popup; the same pattern repeats for the other
			// popups below.
			createNewDirectoryPopup = new PopupWindow(createNewDirectoryView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT, true);
			createNewDirectoryPopup.setTouchable(true);
			createNewDirectoryPopup.setFocusable(true);
			createNewDirectoryPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) createNewDirectoryView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			RelativeLayout createDirectoryBlueBack = (RelativeLayout) createNewDirectoryView.findViewById(R.id.blue_back);

			txtCreateNewDirectory = (TextView) createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_heading);
			txtCreateNewDirectory.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtDirectoryName = (TextView) createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_directory_name);
			txtDirectoryName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtDirectoryName = (EditText) createNewDirectoryView.findViewById(R.id.etxt_files_sub_fragment_add_new_directory_directory_name);
			etxtDirectoryName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			createDirectoryBlueBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					// The keyboard is hidden before dismissing, while the EditText still has a
					// window token to pass to hideKeyboard.
					hideKeyboard(etxtDirectoryName);
					createNewDirectoryPopup.dismiss();
				}
			});

			btnCreate = (Button) createNewDirectoryView.findViewById(R.id.btn_files_sub_fragment_add_new_directory_create);
			btnCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles btnCreate onClick", "FilesSubFragmentShowCenterFiles btnCreate onClick");

						hideKeyboard(etxtDirectoryName);
						// After trim a name of only spaces becomes empty and fails the length
						// check below with a toast, instead of sending a blank name to the server.
						directoryName = etxtDirectoryName.getText().toString().trim();

						if (directoryName != null) {
							if (directoryName.length() > 0) {
								if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
									// CreateNewDirectory reads directoryName and myCenterFile in
									// the background, so both are in place before execute; the
									// popup stays open until the task succeeds.
									new CreateNewDirectory().execute();
								} else {
									Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please enter directory name to create", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles btnCreate onClick Exception", "FilesSubFragmentShowCenterFiles btnCreate onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Selector shown by the add icon, offering a new directory or a new file; each choice
			// closes the selector after opening the next step.
			AddSelectorView = getLayoutInflater().inflate(R.layout.files_add_directory_file_popup, null);
			AddSelectorPopUp = new PopupWindow(AddSelectorView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT, true);
			AddSelectorPopUp.setTouchable(true);
			AddSelectorPopUp.setFocusable(true);
			AddSelectorPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) AddSelectorView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			((RelativeLayout) AddSelectorView.findViewById(R.id.blue_back)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					AddSelectorPopUp.dismiss();
				}
			});

			btnDirectory = (TextView) AddSelectorView.findViewById(R.id.btn_add_directory1);
			btnDirectory.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnDirectory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the name left from any earlier attempt before the new-directory popup
					// opens.
					if (etxtDirectoryName != null) {
						etxtDirectoryName.setText("");
					}
					createNewDirectoryPopup.showAtLocation(createNewDirectoryView, Gravity.CENTER, 0, 0);
					AddSelectorPopUp.dismiss();
				}
			});

			btnFile = (TextView) AddSelectorView.findViewById(R.id.btn_add_file1);
			btnFile.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker is given the current folder. Its finish callback empties the list
					// at once and, when online with a folder set, starts FetchingCenterFiles to
					// reload the listing from the server; offline it only shows a toast and the
					// list stays empty.
					multiAttachments = MultiAttachments.create(FilesSubFragmentShowCenterFiles.this, myCenterFile)
							.finish(new MultiAttachments.Callback() {
								@Override
								public void onFinish() {
									if (centerFilesFolderArrayList != null) {
										centerFilesFolderArrayList.clear();
										filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
									}
									if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
										if (myCenterFile != null) {
											new FetchingCenterFiles().execute();
										}
									} else {
										Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							}).show();
					AddSelectorPopUp.dismiss();
				}
			});

			// Upload popup with a path field that opens FileDialog and a comments box; it is
			// opened by onListDialogRowSelect position 1.
			uploadFileView = getLayoutInflater().inflate(R.layout.files_sub_fragment_file_upload_popup, null);
			uplaodFilePopup = new PopupWindow(uploadFileView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT, true);
			uplaodFilePopup.setTouchable(true);
			uplaodFilePopup.setFocusable(true);
			uplaodFilePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) uploadFileView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			RelativeLayout uploadBlueBack = (RelativeLayout) uploadFileView.findViewById(R.id.blue_back);

			txtChooseFileToUpload = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_choose_file_to_upload);
			txtChooseFileToUpload.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtSelectFileLabel = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_select_file);
			txtSelectFileLabel.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtSelectFile = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_select_file_path);
			txtSelectFile.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtSelectFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles txtSelectFile onClick", "FilesSubFragmentShowCenterFiles txtSelectFile onClick");

						// Marks the coming onResume as a return from the picker so it does not
						// clear the list or restart the listing while the upload popup is still
						// open.
						isFromSelectFile = true;

						Intent intent = new Intent(FilesSubFragmentShowCenterFiles.this, FileDialog.class);
						startActivityForResult(intent, FILES_BROWSE_REQUEST);
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles txtSelectFile onClick Exception", "FilesSubFragmentShowCenterFiles txtSelectFile onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			txtUploadFileCommnets = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_comments);
			txtUploadFileCommnets.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtUploadFileCommnets = (EditText) uploadFileView.findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
			etxtUploadFileCommnets.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			uploadBlueBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					hideKeyboard(etxtUploadFileCommnets);
					uplaodFilePopup.dismiss();
				}
			});

			btnStart = (Button) uploadFileView.findViewById(R.id.btn_upload);
			btnStart.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles btnStart onClick", "FilesSubFragmentShowCenterFiles btnStart onClick");

						hideKeyboard(etxtUploadFileCommnets);
						uploadFileComments = etxtUploadFileCommnets.getText().toString().trim();

						// A null path makes the tap do nothing at all, while an empty path shows a
						// toast. With a path and a connection, UploadFile starts and the popup
						// closes at once; without a folder set nothing happens and the popup
						// stays.
						if (uploadFilePath != null && uploadFileComments != null) {
							if (uploadFilePath.length() > 0) {
								if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
									if (myCenterFile != null) {
										new UploadFile().execute();
										uplaodFilePopup.dismiss();
									}
								} else {
									Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please select file to upload", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles btnStart onClick Exception", "FilesSubFragmentShowCenterFiles btnStart onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Toolbar visibility is decided in two steps. The shared-with-you name hides it first,
			// then a non-null accessType decides again, so "V" hides it and any other value shows
			// it, even for the shared folder; with no folder set the layout's visibility stays.
			linearToolBar = (LinearLayout) findViewById(R.id.linear_files_sub_fragment_show_center_files_tools_container);

			if (myCenterFile != null) {
				if (myCenterFile.folderName.equals("Files that are shared with you")) {
					linearToolBar.setVisibility(View.GONE);
				} else {
					linearToolBar.setVisibility(View.VISIBLE);
				}

				if (myCenterFile.accessType != null) {
					if (myCenterFile.accessType.equals("V")) {
						linearToolBar.setVisibility(View.GONE);
					} else {
						linearToolBar.setVisibility(View.VISIBLE);
					}
				}
			}

			// Opens the rename popup, whose name box onResume has already filled with the current
			// folder name.
			imgEdit = (ImageView) findViewById(R.id.img_files_sub_fragment_show_center_files_tool_edit);
			imgEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles imgEdit onClick", "FilesSubFragmentShowCenterFiles imgEdit onClick");

						if (toolEditPopupWindow != null) {
							toolEditPopupWindow.showAtLocation(imgEdit, Gravity.CENTER, 0, 0);
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles imgEdit onClick Exception", "FilesSubFragmentShowCenterFiles imgEdit onClick Exception");
						ex.printStackTrace();
					}
				}
			});
			imgShare = (ImageView) findViewById(R.id.img_files_sub_fragment_show_center_files_tool_share);
			imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles imgShare onClick", "FilesSubFragmentShowCenterFiles imgShare onClick");

						// Resets the share form each time it opens: empty text fields, the view
						// option selected and every checkbox cleared, so nothing from an earlier
						// share carries over.
						if (etxtInvite != null) {
							etxtInvite.setText("");
						}
						if (etxtSubject != null) {
							etxtSubject.setText("");
						}
						if (etxtMessage != null) {
							etxtMessage.setText("");
						}
						if (rdbToEdit != null) {
							rdbToEdit.setChecked(false);
						}
						if (rdbToView != null) {
							rdbToView.setChecked(true);
						}
						if (chkSendCopyMyself != null) {
							chkSendCopyMyself.setChecked(false);
						}
						if (chkAddWithoutSendingInvitation != null) {
							chkAddWithoutSendingInvitation.setChecked(false);
						}
						if (chkAddEmailsToAddressBook != null) {
							chkAddEmailsToAddressBook.setChecked(false);
						}

						if (toolSharePopupWindow != null) {
							toolSharePopupWindow.showAtLocation(imgShare, Gravity.CENTER, 0, 0);
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles imgShare onClick Exception", "FilesSubFragmentShowCenterFiles imgShare onClick Exception");
						ex.printStackTrace();
					}
				}
			});
			imgDelete = (ImageView) findViewById(R.id.img_files_sub_fragment_show_center_files_tool_delete);
			imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles imgDelete onClick", "FilesSubFragmentShowCenterFiles imgDelete onClick");

						// Confirmation for deleting the whole shown folder; its OK starts
						// ToolDeleteFolder.
						if (deleteAlertDialogBuilder != null) {
							deleteAlertDialogBuilder.show();
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles imgDelete onClick Exception", "FilesSubFragmentShowCenterFiles imgDelete onClick Exception");
						ex.printStackTrace();
					}
				}
			});


			// Wrap-content popup for renaming one file and changing its comment, filled by
			// editFileClicked before it appears.
			fileEditView = getLayoutInflater().inflate(R.layout.activity_option_plan_files_edit_popup, null);
			fileEditPopupWindow = new PopupWindow(fileEditView, ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT, true);
			fileEditPopupWindow.setTouchable(true);
			fileEditPopupWindow.setFocusable(true);
			fileEditPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) fileEditView.findViewById(R.id.relative_activity_options_plan_files_edit_popup_container)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});


			RelativeLayout fileEditBlueBack = (RelativeLayout) fileEditView.findViewById(R.id.blue_back);

			txtFileUpdate = (TextView) fileEditView.findViewById(R.id.txt_activity_options_plan_files_edit_popup_update_file);
			txtFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtFileName = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_file_name);
			etxtFileName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtComments = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_comments);
			etxtComments.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			fileEditBlueBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					hideKeyboard(etxtFileName);
					hideKeyboard(etxtComments);
					fileEditPopupWindow.dismiss();
				}
			});

			btnFileUpdate = (Button) fileEditView.findViewById(R.id.btn_activity_options_plan_files_edit_popup_update);
			btnFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnFileUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles btnFileUpdate onClick", "FilesSubFragmentShowCenterFiles btnFileUpdate onClick");

						hideKeyboard(etxtFileName);
						hideKeyboard(etxtComments);
						// Both values are trimmed; only the name must be non-empty, so an empty
						// comment is sent as an empty string.
						fileName = etxtFileName.getText().toString().trim();
						fileComments = etxtComments.getText().toString().trim();

						if (fileName != null && fileComments != null) {
							if (fileName.length() > 0) {
								if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
									// EditFile needs the row chosen by editFileClicked; without
									// one the tap does nothing and no toast appears.
									if (editingFile != null) {
										new EditFile().execute();
									}
								} else {
									Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please enter file name to update", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles btnFileUpdate onClick Exception", "FilesSubFragmentShowCenterFiles btnFileUpdate onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Confirmation for deleting one file row. OK starts DeleteFile for deletingFile when
			// online; Cancel only closes the dialog. Builder.show creates a new dialog each time
			// deleteFileClicked calls it.
			deleteFileAlertDialogBuilder = new AlertDialog.Builder(this);
			deleteFileAlertDialogBuilder.setMessage("Are you sure you want to delete this folder?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										Log.d("FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick", "FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick");

										if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
											if (deletingFile != null) {
												new DeleteFile().execute();
											}
										} else {
											Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									} catch (Exception ex) {
										Log.e("FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick Exception", "FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick Exception");
										ex.printStackTrace();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
								}

							});
			// The adapter receives this list itself along with two row layouts, so later changes
			// made by the tasks to the list appear once notifyDataSetChanged is called.
			centerFilesFolderArrayList = new ArrayList<FilesSubFragmentCenterFilesRow>();
			filesSubFragmentShowCenterFilesListAdapter = new FilesSubFragmentShowCenterFilesListAdapter(this, R.layout.activity_option_plan_files_row, R.layout.files_sub_fragment_list_row, centerFilesFolderArrayList);

			lstCenterFilesList = (ListView) findViewById(R.id.lst_files_sub_fragment_show_center_files_list);
			lstCenterFilesList.setAdapter(filesSubFragmentShowCenterFilesListAdapter);
			lstCenterFilesList.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles lstCenterFilesList onItemClick", "FilesSubFragmentShowCenterFiles lstCenterFilesList onItemClick");

						if (centerFilesFolderArrayList != null) {
							if (centerFilesFolderArrayList.size() >= i) {
								FilesSubFragmentCenterFilesRow rowData = centerFilesFolderArrayList.get(i);
								if (rowData != null) {
									// A row whose is_directory is "1" opens a new instance of this
									// screen for that folder by placing the row in the global that
									// onCreate reads. Other rows open ShowCenterFileDetails, with
									// the current folder stored as the parent, but only when
									// attType is non-empty; otherwise a toast refuses the
									// download.
									if (rowData.is_directory.equals("1")) {
										GlobalConfig.centerFileForShare = rowData;

										Intent intent = new Intent(FilesSubFragmentShowCenterFiles.this, FilesSubFragmentShowCenterFiles.class);
										startActivity(intent);
									} else {
										if (rowData.attType != null && (!rowData.attType.equalsIgnoreCase(""))) {
											GlobalConfig.centerFileForShare = rowData;
											GlobalConfig.centerFileParentForShare = myCenterFile;

											Intent intent = new Intent(FilesSubFragmentShowCenterFiles.this, ShowCenterFileDetails.class);
											startActivity(intent);
										} else {
											Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "I'm sorry, you may not download that file.", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}
								}
							}
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles lstCenterFilesList onItemClick Exception", "FilesSubFragmentShowCenterFiles lstCenterFilesList onItemClick Exception");
						ex.printStackTrace();
					}
				}
			});


			// Full-screen popup for renaming the shown folder; its update button starts
			// ToolEditCenterFolder.
			toolEditPopupView = getLayoutInflater().inflate(R.layout.files_sub_fragment_center_files_folder_edit, null);
			toolEditPopupWindow = new PopupWindow(toolEditPopupView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT, true);
			toolEditPopupWindow.setTouchable(true);
			toolEditPopupWindow.setFocusable(true);
			toolEditPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) toolEditPopupView.findViewById(R.id.relative_files_sub_fragment_upload_file_popup_comments)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			RelativeLayout toolEditBlueBack = (RelativeLayout) toolEditPopupView.findViewById(R.id.blue_back);

			txtToolEditHeading = (TextView) toolEditPopupView.findViewById(R.id.txt_files_sub_fragment_center_files_folder_edit_popup_heading);
			txtToolEditHeading.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtToolEditFoldeName = (TextView) toolEditPopupView.findViewById(R.id.txt_files_sub_fragment_center_files_folder_edit_popup_folder_name);
			txtToolEditFoldeName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtToolEditFoldeName = (EditText) toolEditPopupView.findViewById(R.id.etxt_files_sub_fragment_center_files_folder_edit_popup_folder_name);
			etxtToolEditFoldeName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			toolEditBlueBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					hideKeyboard(etxtToolEditFoldeName);
					toolEditPopupWindow.dismiss();
				}
			});

			btnToolEditUpdate = (Button) toolEditPopupView.findViewById(R.id.btn_files_sub_fragment_center_files_folder_edit_popup_update);
			btnToolEditUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnToolEditUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles btnToolEditUpdate onClick", "FilesSubFragmentShowCenterFiles btnToolEditUpdate onClick");

						hideKeyboard(etxtToolEditFoldeName);
						// A name of only spaces trims to empty and is rejected with a toast before
						// any request is made.
						folderName = etxtToolEditFoldeName.getText().toString().trim();

						if (folderName != null) {
							if (folderName.length() > 0) {
								if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
									// ToolEditCenterFolder closes this screen when the rename
									// succeeds.
									new ToolEditCenterFolder().execute();
								} else {
									Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please enter folder name to edit", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles btnToolEditUpdate onClick Exception", "FilesSubFragmentShowCenterFiles btnToolEditUpdate onClick Exception");
						ex.printStackTrace();
					}
				}
			});


			// Full-screen share popup with invite, subject and message fields, the view or edit
			// choice and three checkboxes that ToolShareFolder turns into form values.
			toolSharePopupView = getLayoutInflater().inflate(R.layout.files_sub_fragment_center_files_folder_share_popup, null);
			toolSharePopupWindow = new PopupWindow(toolSharePopupView, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT, true);
			toolSharePopupWindow.setTouchable(true);
			toolSharePopupWindow.setFocusable(true);
			toolSharePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

			((RelativeLayout) toolSharePopupView.findViewById(R.id.relative_plan_edit_share_fragment_container)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			RelativeLayout shareBlueBack = (RelativeLayout) toolSharePopupView.findViewById(R.id.blue_back);

			txtFolderShare = (TextView) toolSharePopupView.findViewById(R.id.txt_plan_edit_share_fragment_heading);
			txtFolderShare.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtInvite = (TextView) toolSharePopupView.findViewById(R.id.txt_plan_edit_share_fragment_invite);
			txtInvite.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtInvite = (EditText) toolSharePopupView.findViewById(R.id.etxt_plan_edit_share_fragment_invite);
			etxtInvite.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtSubject = (TextView) toolSharePopupView.findViewById(R.id.txt_plan_edit_share_fragment_subject);
			txtSubject.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtSubject = (EditText) toolSharePopupView.findViewById(R.id.etxt_plan_edit_share_fragment_subject);
			etxtSubject.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			txtMessage = (TextView) toolSharePopupView.findViewById(R.id.txt_plan_edit_share_fragment_message);
			txtMessage.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			etxtMessage = (EditText) toolSharePopupView.findViewById(R.id.etxt_plan_edit_share_fragment_message);
			etxtMessage.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			rdgToViewEdit = (RadioGroup) toolSharePopupView.findViewById(R.id.rdg_plan_edit_share_fragment_to_view_edit_container);

			rdbToView = (RadioButton) toolSharePopupView.findViewById(R.id.chk_plan_edit_share_fragment_to_view);
			rdbToView.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			rdbToEdit = (RadioButton) toolSharePopupView.findViewById(R.id.chk_plan_edit_share_fragment_to_edit);
			rdbToEdit.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			chkSendCopyMyself = (CheckBox) toolSharePopupView.findViewById(R.id.chk_plan_edit_share_fragment_send_copy_myself);
			chkSendCopyMyself.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			chkAddWithoutSendingInvitation = (CheckBox) toolSharePopupView.findViewById(R.id.chk_plan_edit_share_fragment_add_without_sending_invitation);
			chkAddWithoutSendingInvitation.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			chkAddEmailsToAddressBook = (CheckBox) toolSharePopupView.findViewById(R.id.chk_plan_edit_share_fragment_add_emails_to_address_book);
			chkAddEmailsToAddressBook.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

			shareBlueBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					hideKeyboard(etxtInvite);
					hideKeyboard(etxtSubject);
					hideKeyboard(etxtMessage);
					toolSharePopupWindow.dismiss();
				}
			});

			btnSend = (Button) toolSharePopupView.findViewById(R.id.btn_plan_edit_share_fragment_send);
			btnSend.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("FilesSubFragmentShowCenterFiles btnSend onClick", "FilesSubFragmentShowCenterFiles btnSend onClick");

						hideKeyboard(etxtInvite);
						hideKeyboard(etxtSubject);
						hideKeyboard(etxtMessage);
						// All three fields are trimmed; only the message is required to be
						// non-empty here, and an empty subject is sent as it is.
						invite = etxtInvite.getText().toString().trim();
						subject = etxtSubject.getText().toString().trim();
						message = etxtMessage.getText().toString().trim();

						if (message.length() > 0) {
							// The invite box is split on commas and the spaces around them, and every
							// entry must match emailPattern. The first empty or non-matching entry breaks the loop
							// with allValid false, so one bad address rejects the whole send. allValid ends
							// true only when every entry has passed.
							String inviteEmails[] = invite.split("\\s*,\\s*");
							boolean allValid = false;
							StringBuilder sB = new StringBuilder("");

							if (inviteEmails.length > 0) {
								for (int k = 0; k < inviteEmails.length; k++) {
									// Reset at the start of each entry, so allValid reflects the
									// entry that ended the loop: true after the last one only if
									// none broke out early.
									allValid = false;
									if (inviteEmails[k].length() > 0) {
										// An entry of spaces only, such as a whole invite of "   "
										// with no comma, has non-zero length but trims to empty
										// and stops validation here.
										if (!(inviteEmails[k].trim().equals(""))) {
											String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
											if (Pattern.matches(emailPattern, inviteEmails[k])) {
												allValid = true;
												if (k < inviteEmails.length - 1) {
													sB.append(inviteEmails[k] + ",");
												} else {
													sB.append(inviteEmails[k]);
												}
											} else {
												break;
											}
										} else {
											break;
										}
									} else {
										break;
									}
								}

							}
							if (allValid) {
								invite = sB.toString().trim();

								if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
									if (myCenterFile != null) {
										// ToolShareFolder reads invite, subject, message and the
										// form controls in the background, so they are all set
										// before execute.
										if (invite.length() > 0) {
											new ToolShareFolder().execute();
										}
									}
								} else {
									Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please insert valid email ids with comma separated.", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, "Please enter all fields to send.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (Exception ex) {
						Log.e("FilesSubFragmentShowCenterFiles btnSend onClick Exception", "FilesSubFragmentShowCenterFiles btnSend onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Confirmation for deleting the shown folder; OK starts ToolDeleteFolder when online,
			// Cancel only closes the dialog.
			deleteAlertDialogBuilder = new AlertDialog.Builder(this);
			deleteAlertDialogBuilder.setMessage("Are you sure you want to delete this folder?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										Log.d("FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick", "FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick");

										if (GlobalConfig.checkInternetConnection(FilesSubFragmentShowCenterFiles.this)) {
											new ToolDeleteFolder().execute();
										} else {
											Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									} catch (Exception ex) {
										Log.e("FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick Exception", "FilesSubFragmentShowCenterFiles deleteAlertDialogBuilder onClick Exception");
										ex.printStackTrace();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
								}

							});
		} catch (Exception ex) {
			Log.e("FilesSubFragmentShowCenterFiles onCreate Exception", "FilesSubFragmentShowCenterFiles onCreate Exception");
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard using the view's window token; a null view does nothing, so handlers
	 * can call it for any of the popup fields.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Builds a fresh two-choice dialog on each call. The photo choice starts the gallery picker
	 * with PICK_IMAGE and the file choice starts FileDialog with FILES_BROWSE_REQUEST; each choice
	 * first dismisses the dialog and sets its flag.
	 */
	public void showPopUpWindow()
	{
		View myView    = LayoutInflater.from(this).inflate(R.layout.popup_window_file, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(myView);

		TextView tvTakePhoto = (TextView) myView.findViewById(R.id.take_photo);
		tvTakePhoto.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

		TextView tvTakeFile = (TextView) myView.findViewById(R.id.take_file);
		tvTakeFile.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

		RelativeLayout takePhoyoContainer = (RelativeLayout) myView.findViewById(R.id.take_photo_container);
		RelativeLayout takeFileContainer = (RelativeLayout) myView.findViewById(R.id.take_file_container);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		takePhoyoContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				loadImage[0] = true;
				loadFile[0] = false;
				Intent gallery = new Intent(Intent.ACTION_PICK);
				gallery.setType("image/*");
				startActivityForResult(gallery, PICK_IMAGE);
			}
				});
		takeFileContainer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				try
				{
					alertDialog.dismiss();

					loadFile[0] = true;
					loadImage[0] = false;
					Intent intent = new Intent(FilesSubFragmentShowCenterFiles.this, FileDialog.class);
					startActivityForResult(intent, FILES_BROWSE_REQUEST);
				}
				catch (Exception ex)
				{
					Log.e("FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception", "FilesSubFragmentShowCenterFiles imgActionbarAdd onClick Exception");
					ex.printStackTrace();
				}
			}
		});
		alertDialog.show();



	}

	/**
	 * Called with a row's delete icon, whose tag is expected to hold the row position as an
	 * Integer. The size check stops an empty list from being read; a position past the end throws
	 * and is caught and logged here.
	 */
	public void deleteFileClicked(View view) {
		try {
			Log.d("FilesSubFragmentShowCenterFiles deleteFileClicked", "FilesSubFragmentShowCenterFiles deleteFileClicked");

			ImageView imgDeleteFile = (ImageView) view;
			if (imgDeleteFile != null) {
				if (imgDeleteFile.getTag() != null) {
					int currentPos = (Integer) imgDeleteFile.getTag();
					if (centerFilesFolderArrayList.size() > 0) {
						deletingFile = centerFilesFolderArrayList.get(currentPos);

						if (deletingFile != null) {
							if (deleteFileAlertDialogBuilder != null) {
								// DeleteFile runs only after OK in this confirmation, and it reads
								// deletingFile set just above.
								deleteFileAlertDialogBuilder.show();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("FilesSubFragmentShowCenterFiles deleteFileClicked Exception", "FilesSubFragmentShowCenterFiles deleteFileClicked Exception");
			ex.printStackTrace();
		}
	}

	/**
	 * Called with a row's edit icon, whose tag holds the row position. It stores the row for
	 * EditFile, shows the popup, puts the row's attOgName in the name box with the cursor at its
	 * end and copies the comment when there is one.
	 */
	public void editFileClicked(View view) {
		try {
			Log.d("FilesSubFragmentShowCenterFiles editFileClicked", "FilesSubFragmentShowCenterFiles editFileClicked");

			ImageView imgEditFile = (ImageView) view;
			if (imgEditFile != null) {
				if (imgEditFile.getTag() != null) {
					int currentPos = (Integer) imgEditFile.getTag();

					if (centerFilesFolderArrayList.size() > 0) {
						editingFile = centerFilesFolderArrayList.get(currentPos);

						if (editingFile != null) {
							if (fileEditPopupWindow != null) {
								fileEditPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
							}
							if (etxtFileName != null) {
								etxtFileName.setText(editingFile.attOgName);
								etxtFileName.setSelection(etxtFileName.getText().length());
							}
							if (etxtComments != null) {
								// When attComments is null the comment box keeps whatever text it
								// last held.
								if (editingFile.attComments != null) {
									etxtComments.setText(editingFile.attComments);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("FilesSubFragmentShowCenterFiles editFileClicked Exception", "FilesSubFragmentShowCenterFiles editFileClicked Exception");
			ex.printStackTrace();
		}
	}


	/**
	 * Runs after onCreate and on every return to this screen. Unless returning from the upload
	 * picker, it clears both share globals, refills the rename box with the folder name, empties
	 * the list and starts a fresh FetchingCenterFiles.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			Log.d("FilesSubFragmentShowCenterFiles onResume", "FilesSubFragmentShowCenterFiles onResume");
			if (!isFromSelectFile)
			{
				isFromSelectFile = false;
				// onCreate has already copied the global into myCenterFile, so it is cleared here
				// ready for the next row the user opens from this list.
				GlobalConfig.centerFileForShare = null;
				GlobalConfig.centerFileParentForShare = null;
				if (myCenterFile != null)
				{
					// Refilled on every resume, so the rename popup always opens with the folder
					// name as this screen knows it, discarding any earlier unsent edit.
					etxtToolEditFoldeName.setText(myCenterFile.folderName);
					etxtToolEditFoldeName.setSelection(etxtToolEditFoldeName.getText().length());
				}
				// The list is emptied while the folder loads.
				if (centerFilesFolderArrayList != null)
				{
					centerFilesFolderArrayList.clear();
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}

				if (GlobalConfig.checkInternetConnection(this))
				{
					if (myCenterFile != null)
					{
						new FetchingCenterFiles().execute();
					}
				} else
				{
					Toast toast = Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else
			{
				// A return from the file picker only clears the flag, so the open upload popup,
				// its fields and the current list are kept.
				isFromSelectFile = false;
			}
		} catch (Exception ex)
		{
			Log.e("FilesSubFragmentShowCenterFiles onResume Exception", "FilesSubFragmentShowCenterFiles onResume Exception");
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result, whatever its request code, is handed to multiAttachments when it is set.
		// It is assigned only in btnFile's handler.
		if (multiAttachments != null) {
			// Results are passed through whatever the request code, so the picker decides which
			// ones it acts on.
			multiAttachments.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Queries the URI and reads MediaStore's DATA column from the first row; when the resolver
	 * returns no cursor it falls back to the URI's own path component.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String filepath = cursor.getString(index);
			cursor.close();
			return filepath;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Drops references to views, popups, dialogs and form values after the super call and then
	 * asks for a collection. A task that finishes after this finds the adapter null and skips
	 * updating the list.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		imgActionbarAdd = null;
		linearToolBar = null;
		imgEdit = null;
		imgShare = null;
		imgDelete = null;
		addListDialogBox = null;
		createNewDirectoryPopup = null;
		createNewDirectoryView = null;
		txtCreateNewDirectory = null;
		txtDirectoryName = null;
		etxtDirectoryName = null;
		btnCreate = null;
		directoryName = null;
		uplaodFilePopup = null;
		uploadFileView = null;
		txtChooseFileToUpload = null;
		txtSelectFileLabel = null;
		txtSelectFile = null;
		txtComments = null;
		etxtComments = null;
		btnStart = null;
		lstCenterFilesList = null;
		filesSubFragmentShowCenterFilesListAdapter = null;
		centerFilesFolderArrayList = null;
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
		deleteAlertDialogBuilder = null;
		toolEditPopupWindow = null;
		toolEditPopupView = null;
		txtToolEditHeading = null;
		txtToolEditFoldeName = null;
		etxtToolEditFoldeName = null;
		btnToolEditUpdate = null;
		toolSharePopupWindow = null;
		toolSharePopupView = null;
		txtFolderShare = null;
		txtInvite = null;
		txtMessage = null;
		txtSubject = null;
		etxtInvite = null;
		etxtSubject = null;
		etxtMessage = null;
		rdgToViewEdit = null;
		rdbToView = null;
		rdbToEdit = null;
		chkSendCopyMyself = null;
		chkAddWithoutSendingInvitation = null;
		chkAddEmailsToAddressBook = null;
		invite = null;
		subject = null;
		message = null;
		folderName = null;
		myCenterFile = null;
		progressDialog = null;
		uploadProgressDialog = null;
		System.gc();
	}

	/**
	 * Position 0 opens the new-directory popup with an empty name. Position 1 opens the upload
	 * popup and resets its comment, the shown path and uploadFilePath, so btnStart does nothing
	 * until a new file is chosen. Other positions are ignored.
	 */
	@Override
	public void onListDialogRowSelect(DialogFragment dialog, int position) {
		try {
			Log.d("FilesSubFragmentShowCenterFiles onListDialogRowSelect", "FilesSubFragmentShowCenterFiles onListDialogRowSelect");

			switch (position) {
				case 0: {
					if (createNewDirectoryPopup != null) {
						if (etxtDirectoryName != null) {
							etxtDirectoryName.setText("");
						}
						createNewDirectoryPopup.showAtLocation(createNewDirectoryView, Gravity.CENTER, 0, 0);
					}
				}
				break;

				case 1: {
					if (uplaodFilePopup != null) {
						uplaodFilePopup.showAtLocation(uploadFileView, Gravity.CENTER, 0, 0);

						if (etxtUploadFileCommnets != null) {
							etxtUploadFileCommnets.setText("");
						}
						if (txtSelectFile != null) {
							txtSelectFile.setText("");
						}

						uploadFilePath = null;
					}
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("FilesSubFragmentShowCenterFiles onListDialogRowSelect Exception", "FilesSubFragmentShowCenterFiles onListDialogRowSelect Exception");
			ex.printStackTrace();
		}

	}

	/**
	 * Posts the new directory name with the shown folder's fileId as parentId and the user's id
	 * and email. On success the rows in the reply's data array replace the shown list, since the
	 * server returns the folder's listing.
	 */
	class CreateNewDirectory extends AsyncTask<Void, String, Boolean> {
		// The listing read in the background. onPostExecute puts it into the shown list on the
		// main thread, where the list view is told of the change.
		private final ArrayList<FilesSubFragmentCenterFilesRow> fetchedRows = new ArrayList<FilesSubFragmentCenterFilesRow>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			// The spinner cannot be cancelled by the user; it closes only in onPostExecute, on
			// success or failure.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The layout is applied after show(), once the dialog has built its standard content,
			// so the custom spinner layout replaces it rather than being overwritten.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/createDirectory.php?";

				HttpPost httppost = new HttpPost(url);
				// Each request carries the stored session token in this header and the stored user
				// id and email in the form.
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				// The capacity argument is only an initial size; the list grows as the five values
				// are added.
				List<NameValuePair> param = new ArrayList<NameValuePair>(1);


				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("dname", directoryName);
				param.add(nameValuePair);

				// Without a folder no parentId is sent at all.
				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("parentId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("share", "1");
				param.add(nameValuePair);

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				// Only a 200 reply is parsed; any other status publishes a fixed message and
				// returns false, leaving the popup open.
				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					// getString throws when userAuth is missing, which lands in the catch below
					// and fails the task like a refused request.
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						JSONArray dataArray;

						// getJSONArray throws when data is missing, so a success reply must carry
						// data or the whole task fails and the shown list is left as it was.
						dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null) {
							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									if (dataArray.getJSONObject(i) != null) {
										JSONObject centerFileObject = dataArray.getJSONObject(i);
										if (centerFileObject != null) {
											FilesSubFragmentCenterFilesRow tempRow = new FilesSubFragmentCenterFilesRow();

											// These keys are read with getString, which throws
											// when a key is absent, so one incomplete row fails
											// the task through the catch and no rows are applied.
											tempRow.fileId = centerFileObject.getString("fileId");
											tempRow.planId = centerFileObject.getString("planId");
											tempRow.actId = centerFileObject.getString("actId");
											tempRow.userId = centerFileObject.getString("userId");
											tempRow.shareKey = centerFileObject.getString("shareKey");
											tempRow.attOgName = centerFileObject.getString("attOgName");
											tempRow.attNewName = centerFileObject.getString("attNewName");
											tempRow.addedOn = centerFileObject.getString("addedOn");
											tempRow.attType = centerFileObject.getString("attType");
											tempRow.attComments = centerFileObject.getString("attComments");
											tempRow.attSize = centerFileObject.getString("attSize");
											tempRow.is_directory = centerFileObject.getString("is_directory");
											tempRow.parent_att_id = centerFileObject.getString("parent_att_id");
											tempRow.folderName = centerFileObject.getString("folderName");
											tempRow.dateAdded = centerFileObject.getString("dateAdded");
											// The optional keys from here on fall back to an empty
											// string when the reply leaves them out.
											if(centerFileObject.has("userFullName")) {
												if (centerFileObject.getString("userFullName") != null) {
													tempRow.userFullName = centerFileObject.getString("userFullName");
												} else {
													tempRow.userFullName = "";
												}
											}
											else
											{
												tempRow.userFullName = "";
											}

											if(centerFileObject.has("shareId")) {
												if (centerFileObject.getString("shareId") != null) {
													tempRow.shareId = centerFileObject.getString("shareId");
												} else {
													tempRow.shareId = "";
												}
											}
											else
											{
												tempRow.shareId = "";
											}

											if(centerFileObject.has("shareEmailId")) {
												if (centerFileObject.getString("shareEmailId") != null) {
													tempRow.shareEmailId = centerFileObject.getString("shareEmailId");
												} else {
													tempRow.shareEmailId = "";
												}
											}
											else
											{
												tempRow.shareEmailId = "";
											}

											if(centerFileObject.has("privateLink")) {
												if (centerFileObject.getString("privateLink") != null) {
													tempRow.privateLink = centerFileObject.getString("privateLink");
												} else {
													tempRow.privateLink = "";
												}
											}
											else
											{
												tempRow.privateLink = "";
											}

											// An absent accessType inherits the shown folder's
											// access, or "E" when that is null, so new rows keep
											// the view or edit rule of the folder they sit in.
											if(centerFileObject.has("accessType")) {
												if (centerFileObject.getString("accessType") != null) {
													tempRow.accessType = centerFileObject.getString("accessType");
												} else {
													tempRow.accessType = "";
												}
											}
											else
											{
												if(myCenterFile.accessType !=null)
												{
													tempRow.accessType = myCenterFile.accessType;
												}
												else
												{
													tempRow.accessType = "E";
												}
											}

											if(centerFileObject.has("src")) {
												if (centerFileObject.getString("src") != null) {
													tempRow.src = centerFileObject.getString("src");
												} else {
													tempRow.src = "";
												}
											}
											else
											{
												tempRow.src = "";
											}

											if(centerFileObject.has("url")) {
												if (centerFileObject.getString("url") != null) {
													tempRow.url = centerFileObject.getString("url");
												} else {
													tempRow.url = "";
												}
											}
											else
											{
												tempRow.url = "";
											}

											fetchedRows.add(tempRow);
										}
									}
								}
							}
						}
						// The server message goes to onProgressUpdate, which in this task only
						// calls super.
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Create new directory failed");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * On success the popup closes, the reply rows replace the list and the name box is
		 * cleared. On failure only the spinner closes, so the popup stays open with the typed name
		 * for another try.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (createNewDirectoryPopup != null) {
					createNewDirectoryPopup.dismiss();
				}
				if (filesSubFragmentShowCenterFilesListAdapter != null) {
					// The adapter check also covers the list, since onDestroy nulls both; after
					// that the task skips the update.
					centerFilesFolderArrayList.clear();
					centerFilesFolderArrayList.addAll(fetchedRows);
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}
				if (etxtDirectoryName != null) {
					etxtDirectoryName.setText("");
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Uploads the chosen file as multipart data with the comment into the shown folder, reporting
	 * percentages to the horizontal dialog; on success the reply rows replace the list.
	 */
	class UploadFile extends AsyncTask<Void, String, Boolean> {
		// The listing read in the background. onPostExecute puts it into the shown list on the
		// main thread, where the list view is told of the change.
		private final ArrayList<FilesSubFragmentCenterFilesRow> fetchedRows = new ArrayList<FilesSubFragmentCenterFilesRow>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (uploadProgressDialog == null) {
				uploadProgressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this, ProgressDialog.THEME_HOLO_LIGHT);
			}
			// The dialog is reused between uploads, so every field is set again here, including
			// progress back to 0.
			uploadProgressDialog.setTitle("File Uploading");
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
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/fileUpload.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));

				// The file is read from uploadFilePath, which btnStart has checked is non-empty
				// before starting this task.
				File file = new File(uploadFilePath);
				long sizeInBytes = file.length();
				ContentBody cbFile = new FileBody(file);

				// Reports upload progress as a percentage of the whole multipart body
				CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						try {
							Log.d("PC-new", "FileSubFragmentShowCenterFiles UploadFile transferred");

							// num is the count of bytes sent so far. With totalSize 2,000,000 and
							// num 500,000 the float division gives 0.25, and this publishes "25";
							// at the last byte it publishes "100".
							Log.d("PC-new", "on Handle Intent - " + (int) ((num / (float) totalSize) * 100));
							publishProgress("" + (int) ((num / (float) totalSize) * 100));
						} catch (Exception ex) {
							Log.e("PC-new", "FileSubFragmentShowCenterFiles UploadFile transferred", ex);
						}
					}
				});
				entity.addPart("type", new StringBody("POST"));
				entity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId")));

				entity.addPart("userEmail", new StringBody(CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail")));
				// parentId uses myCenterFile directly; btnStart starts this task only when a
				// folder is set.
				entity.addPart("parentId", new StringBody(myCenterFile.fileId));
				entity.addPart("comments", new StringBody(uploadFileComments));
				entity.addPart("files", cbFile);

				// totalSize must be set before execute, since the listener divides by it once the
				// body starts being written.
				totalSize = entity.getContentLength();
				Log.d("Total size", "" + totalSize);

				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						JSONArray dataArray;

						dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null) {
							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									if (dataArray.getJSONObject(i) != null) {
										JSONObject centerFileObject = dataArray.getJSONObject(i);
										if (centerFileObject != null) {
											FilesSubFragmentCenterFilesRow tempRow = new FilesSubFragmentCenterFilesRow();

											tempRow.fileId = centerFileObject.getString("fileId");
											tempRow.planId = centerFileObject.getString("planId");
											tempRow.actId = centerFileObject.getString("actId");
											tempRow.userId = centerFileObject.getString("userId");
											tempRow.shareKey = centerFileObject.getString("shareKey");
											tempRow.attOgName = centerFileObject.getString("attOgName");
											tempRow.attNewName = centerFileObject.getString("attNewName");
											tempRow.addedOn = centerFileObject.getString("addedOn");
											tempRow.attType = centerFileObject.getString("attType");
											tempRow.attComments = centerFileObject.getString("attComments");
											tempRow.attSize = centerFileObject.getString("attSize");
											tempRow.is_directory = centerFileObject.getString("is_directory");
											tempRow.parent_att_id = centerFileObject.getString("parent_att_id");
											tempRow.folderName = centerFileObject.getString("folderName");
											tempRow.dateAdded = centerFileObject.getString("dateAdded");
											if(centerFileObject.has("userFullName")) {
												if (centerFileObject.getString("userFullName") != null) {
													tempRow.userFullName = centerFileObject.getString("userFullName");
												} else {
													tempRow.userFullName = "";
												}
											}
											else
											{
												tempRow.userFullName = "";
											}

											if(centerFileObject.has("shareId")) {
												if (centerFileObject.getString("shareId") != null) {
													tempRow.shareId = centerFileObject.getString("shareId");
												} else {
													tempRow.shareId = "";
												}
											}
											else
											{
												tempRow.shareId = "";
											}

											if(centerFileObject.has("shareEmailId")) {
												if (centerFileObject.getString("shareEmailId") != null) {
													tempRow.shareEmailId = centerFileObject.getString("shareEmailId");
												} else {
													tempRow.shareEmailId = "";
												}
											}
											else
											{
												tempRow.shareEmailId = "";
											}

											if(centerFileObject.has("privateLink")) {
												if (centerFileObject.getString("privateLink") != null) {
													tempRow.privateLink = centerFileObject.getString("privateLink");
												} else {
													tempRow.privateLink = "";
												}
											}
											else
											{
												tempRow.privateLink = "";
											}

											// An absent accessType inherits the folder's access,
											// or "E" when that is null, as in the other tasks.
											if(centerFileObject.has("accessType")) {
												if (centerFileObject.getString("accessType") != null) {
													tempRow.accessType = centerFileObject.getString("accessType");
												} else {
													tempRow.accessType = "E";
												}
											}
											else
											{
												if(myCenterFile.accessType !=null)
												{
													tempRow.accessType = myCenterFile.accessType;
												}
												else
												{
													tempRow.accessType = "E";
												}
											}

											if(centerFileObject.has("src")) {
												if (centerFileObject.getString("src") != null) {
													tempRow.src = centerFileObject.getString("src");
												} else {
													tempRow.src = "";
												}
											}
											else
											{
												tempRow.src = "";
											}

											if(centerFileObject.has("url")) {
												if (centerFileObject.getString("url") != null) {
													tempRow.url = centerFileObject.getString("url");
												} else {
													tempRow.url = "";
												}
											}
											else
											{
												tempRow.url = "";
											}

											fetchedRows.add(tempRow);
										}
									}
								}
							}
						}
						Log.d("FilesSFShowCenterFiles", jsonObject.toString());
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						// A refused upload shows the server message through the toast posted here,
						// which also closes the file edit popup if it is open, and returns false
						// so only the progress dialog closes in onPostExecute.
						Log.d("FilesSFShowCenterFiles", jsonObject.toString());
						publishProgress(jsonObject.getString("message"));
						final String message = jsonObject.getString("message");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
								toast.show();
								try
								{
									if (fileEditPopupWindow != null)
									{
										fileEditPopupWindow.dismiss();
									}
								}
								catch (Exception ex)
								{
									// ignored
								}


							}
						});
						return false;
					}
				} else {
					publishProgress("File uploading failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		/**
		 * Values are either percentages or text. Integer.parseInt turns "25" into the bar's
		 * position, while a server message or exception text throws NumberFormatException and is
		 * shown as a long toast instead.
		 */
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			try
			{
				if (uploadProgressDialog != null)
				{
					uploadProgressDialog.setProgress(Integer.parseInt(values[0]));
				}
			}
			catch (Exception ex)
			{
				// Non-numeric values are messages rather than progress
				if (FilesSubFragmentShowCenterFiles.this != null)
				{
					Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, values[0], Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the dialog closes and its progress goes back to 0 for the next upload,
			// the popup closes, the list is replaced and the upload fields and path are cleared.
			// On failure only the dialog closes.
			if (result) {
				if (uploadProgressDialog != null) {
					uploadProgressDialog.dismiss();
					uploadProgressDialog.setProgress(0);
				}
				if (uplaodFilePopup != null) {
					uplaodFilePopup.dismiss();
				}
				if (filesSubFragmentShowCenterFilesListAdapter != null) {
					centerFilesFolderArrayList.clear();
					centerFilesFolderArrayList.addAll(fetchedRows);
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}
				if (etxtUploadFileCommnets != null) {
					etxtUploadFileCommnets.setText("");
				}
				if (txtSelectFile != null) {
					txtSelectFile.setText("");
				}
				uploadFilePath = null;
			} else {
				if (uploadProgressDialog != null) {
					uploadProgressDialog.dismiss();
				}
			}
		}
	}


	/**
	 * Loads the shown folder's rows. They replace the shown rows once the load succeeds.
	 */
	class FetchingCenterFiles extends AsyncTask<Void, String, Boolean> {
		// The listing read in the background. onPostExecute puts it into the shown list on the
		// main thread, where the list view is told of the change.
		private final ArrayList<FilesSubFragmentCenterFilesRow> fetchedRows = new ArrayList<FilesSubFragmentCenterFilesRow>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shares the spinner with the other tasks, so it shows the same custom layout while
			// the listing loads.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/userDetails.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(1);

				// Asks for the listing of the folder given by fileId; with no folder set, no
				// fileId is sent.
				nameValuePair = new BasicNameValuePair("type", "private-drill");
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("share", "1");
				param.add(nameValuePair);

				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("fileId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						// getString throws when access is missing, which fails the load and leaves
						// the emptied list as it is.
						access = jsonObject.getString("access");

						JSONArray dataArray;

						// The rows replace the shown ones in onPostExecute, so a second load does
						// not show every row twice.
						dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null) {
							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									if (dataArray.getJSONObject(i) != null) {
										JSONObject centerFileObject = dataArray.getJSONObject(i);
										if (centerFileObject != null) {
											FilesSubFragmentCenterFilesRow tempRow = new FilesSubFragmentCenterFilesRow();

											tempRow.fileId = centerFileObject.getString("fileId");
											tempRow.planId = centerFileObject.getString("planId");
											tempRow.actId = centerFileObject.getString("actId");
											tempRow.userId = centerFileObject.getString("userId");
											tempRow.shareKey = centerFileObject.getString("shareKey");
											tempRow.attOgName = centerFileObject.getString("attOgName");
											tempRow.attNewName = centerFileObject.getString("attNewName");
											tempRow.addedOn = centerFileObject.getString("addedOn");
											tempRow.attType = centerFileObject.getString("attType");
											tempRow.attComments = centerFileObject.getString("attComments");
											tempRow.attSize = centerFileObject.getString("attSize");
											tempRow.is_directory = centerFileObject.getString("is_directory");
											tempRow.parent_att_id = centerFileObject.getString("parent_att_id");
											tempRow.folderName = centerFileObject.getString("folderName");
											tempRow.dateAdded = centerFileObject.getString("dateAdded");
											if(centerFileObject.has("userFullName")) {
												if (centerFileObject.getString("userFullName") != null) {
													tempRow.userFullName = centerFileObject.getString("userFullName");
												} else {
													tempRow.userFullName = "";
												}
											}
											else
											{
												tempRow.userFullName = "";
											}

											if(centerFileObject.has("shareId")) {
												if (centerFileObject.getString("shareId") != null) {
													tempRow.shareId = centerFileObject.getString("shareId");
												} else {
													tempRow.shareId = "";
												}
											}
											else
											{
												tempRow.shareId = "";
											}

											if(centerFileObject.has("shareEmailId")) {
												if (centerFileObject.getString("shareEmailId") != null) {
													tempRow.shareEmailId = centerFileObject.getString("shareEmailId");
												} else {
													tempRow.shareEmailId = "";
												}
											}
											else
											{
												tempRow.shareEmailId = "";
											}

											if(centerFileObject.has("privateLink")) {
												if (centerFileObject.getString("privateLink") != null) {
													tempRow.privateLink = centerFileObject.getString("privateLink");
												} else {
													tempRow.privateLink = "";
												}
											}
											else
											{
												tempRow.privateLink = "";
											}

											if(centerFileObject.has("accessType")) {
												if (centerFileObject.getString("accessType") != null) {
													tempRow.accessType = centerFileObject.getString("accessType");
												} else {
													tempRow.accessType = "E";
												}
											}
											else
											{
												if(myCenterFile.accessType !=null)
												{
													tempRow.accessType = myCenterFile.accessType;
												}
												else
												{
													tempRow.accessType = "E";
												}
											}

											if(centerFileObject.has("src")) {
												if (centerFileObject.getString("src") != null) {
													tempRow.src = centerFileObject.getString("src");
												} else {
													tempRow.src = "";
												}
											}
											else
											{
												tempRow.src = "";
											}

											if(centerFileObject.has("url")) {
												if (centerFileObject.getString("url") != null) {
													tempRow.url = centerFileObject.getString("url");
												} else {
													tempRow.url = "";
												}
											}
											else
											{
												tempRow.url = "";
											}

											// Each child row takes isCenterDirectory from the
											// folder being shown, so the flag passes down to
											// subfolders opened from this list.
											if(myCenterFile !=null)
											{
												if(myCenterFile.isCenterDirectory)
												{
													tempRow.isCenterDirectory = true;
												}
												else
												{
													tempRow.isCenterDirectory = false;
												}
											}
											else
											{
												tempRow.isCenterDirectory = false;
											}

											fetchedRows.add(tempRow);
										}
									}
								}
							}
						}

						// A successful load publishes no message; only failures send text to
						// onProgressUpdate.
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading files failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		/**
		 * Failure messages reach this method, which only calls super, so a failed load shows no
		 * text to the user.
		 */
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * The fetched rows replace the shown ones only on success; on failure the list keeps
		 * whatever onResume left, which is empty.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentShowCenterFilesListAdapter != null) {
					centerFilesFolderArrayList.clear();
					centerFilesFolderArrayList.addAll(fetchedRows);
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Renames the shown folder to folderName. On success the popup and spinner close and this
	 * screen finishes; on failure only the spinner closes and the popup stays open.
	 */
	class ToolEditCenterFolder extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/renameFolder.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(1);

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("share", "1");
				param.add(nameValuePair);

				// The folder being renamed is identified by the shown folder's fileId.
				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("fileId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				nameValuePair = new BasicNameValuePair("title", folderName);
				param.add(nameValuePair);

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Edit folder failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (toolEditPopupWindow != null) {
					toolEditPopupWindow.dismiss();
				}
				// The screen closes after a rename instead of reloading, so the new name appears
				// only on a screen that loads the folder again.
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}


	/**
	 * Deletes the shown folder, identified by its fileId. On success this screen finishes; on
	 * failure only the spinner closes and the screen stays open.
	 */
	class ToolDeleteFolder extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/deleteFolder.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(1);

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("share", "1");
				param.add(nameValuePair);

				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("fileId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Folder delete failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Finishing leaves the deleted folder's screen, since its rows can no longer be
				// loaded.
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Shares the shown folder with the validated addresses. The form controls are read in the
	 * background, so they must not be cleared before the request is built.
	 */
	public class ToolShareFolder extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/chkUserShareEmails.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(9);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("fileId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				nameValuePair = new BasicNameValuePair("emails", invite);
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("subject", subject);
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("message", message);
				param.add(nameValuePair);

				// The view choice sends "V" and anything else sends "E"; the reset in imgShare's
				// handler selects the view choice each time the popup opens.
				if (rdgToViewEdit.getCheckedRadioButtonId() == R.id.chk_plan_edit_share_fragment_to_view) {
					nameValuePair = new BasicNameValuePair("shareType", "V");
				} else {
					nameValuePair = new BasicNameValuePair("shareType", "E");
				}
				param.add(nameValuePair);

				// Checking add-without-invitation sends "N"; leaving it unchecked sends "Y".
				if (chkAddWithoutSendingInvitation.isChecked()) {
					nameValuePair = new BasicNameValuePair("sendEmail", "N");
				} else {
					nameValuePair = new BasicNameValuePair("sendEmail", "Y");
				}
				param.add(nameValuePair);

				// The copy-to-myself box sends "own" when checked and an empty string otherwise.
				if (chkSendCopyMyself.isChecked()) {
					nameValuePair = new BasicNameValuePair("cc", "own");
				} else {
					nameValuePair = new BasicNameValuePair("cc", "");
				}
				param.add(nameValuePair);

				// The address-book box sends "yes" when checked and an empty string otherwise.
				if (chkAddEmailsToAddressBook.isChecked()) {
					nameValuePair = new BasicNameValuePair("contact", "yes");
				} else {
					nameValuePair = new BasicNameValuePair("contact", "");
				}
				param.add(nameValuePair);

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Share Folder failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		/**
		 * Logs every value and shows the first as a long toast, so both the server's success
		 * message and failure text reach the user here.
		 */
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			String valueStr = "";
			for (String value : values) {
				valueStr += value + ";\n";
			}
			Log.d("FilesSubFragmentShowCenterFiles", "values:\n" + valueStr);


			Toast toast = Toast.makeText(FilesSubFragmentShowCenterFiles.this, values[0], Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Success resets every share field to its opening state and closes the popup; failure
			// closes only the spinner, leaving the form filled for another try.
			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (etxtInvite != null) {
					etxtInvite.setText("");
				}
				if (etxtSubject != null) {
					etxtSubject.setText("");
				}
				if (etxtMessage != null) {
					etxtMessage.setText("");
				}
				if (rdbToEdit != null) {
					rdbToEdit.setChecked(false);
				}
				if (rdbToView != null) {
					rdbToView.setChecked(true);
				}
				if (chkSendCopyMyself != null) {
					chkSendCopyMyself.setChecked(false);
				}
				if (chkAddWithoutSendingInvitation != null) {
					chkAddWithoutSendingInvitation.setChecked(false);
				}
				if (chkAddEmailsToAddressBook != null) {
					chkAddEmailsToAddressBook.setChecked(false);
				}
				if (toolSharePopupWindow != null) {
					toolSharePopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Sends the edited name and comment for editingFile, together with the shown folder as
	 * folderId; on success the reply rows replace the list and the edit popup closes.
	 */
	class EditFile extends AsyncTask<Void, String, Boolean> {
		// The listing read in the background. onPostExecute puts it into the shown list on the
		// main thread, where the list view is told of the change.
		private final ArrayList<FilesSubFragmentCenterFilesRow> fetchedRows = new ArrayList<FilesSubFragmentCenterFilesRow>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/updatePrivateFile.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(6);

				nameValuePair = new BasicNameValuePair("comments", fileComments);
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("fileName", fileName);
				param.add(nameValuePair);

				// editingFile is set by editFileClicked, and btnFileUpdate starts this task only
				// when it is non-null.
				if (editingFile != null) {
					nameValuePair = new BasicNameValuePair("attId", editingFile.fileId);
					param.add(nameValuePair);
				}

				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("folderId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						JSONArray dataArray;

						dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null) {
							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									if (dataArray.getJSONObject(i) != null) {
										JSONObject centerFileObject = dataArray.getJSONObject(i);
										if (centerFileObject != null) {
											FilesSubFragmentCenterFilesRow tempRow = new FilesSubFragmentCenterFilesRow();

											tempRow.fileId = centerFileObject.getString("fileId");
											tempRow.planId = centerFileObject.getString("planId");
											tempRow.actId = centerFileObject.getString("actId");
											tempRow.userId = centerFileObject.getString("userId");
											tempRow.shareKey = centerFileObject.getString("shareKey");
											tempRow.attOgName = centerFileObject.getString("attOgName");
											tempRow.attNewName = centerFileObject.getString("attNewName");
											tempRow.addedOn = centerFileObject.getString("addedOn");
											tempRow.attType = centerFileObject.getString("attType");
											tempRow.attComments = centerFileObject.getString("attComments");
											tempRow.attSize = centerFileObject.getString("attSize");
											tempRow.is_directory = centerFileObject.getString("is_directory");
											tempRow.parent_att_id = centerFileObject.getString("parent_att_id");
											tempRow.folderName = centerFileObject.getString("folderName");
											tempRow.dateAdded = centerFileObject.getString("dateAdded");
											if(centerFileObject.has("userFullName")) {
												if (centerFileObject.getString("userFullName") != null) {
													tempRow.userFullName = centerFileObject.getString("userFullName");
												} else {
													tempRow.userFullName = "";
												}
											}
											else
											{
												tempRow.userFullName = "";
											}

											if(centerFileObject.has("shareId")) {
												if (centerFileObject.getString("shareId") != null) {
													tempRow.shareId = centerFileObject.getString("shareId");
												} else {
													tempRow.shareId = "";
												}
											}
											else
											{
												tempRow.shareId = "";
											}

											if(centerFileObject.has("shareEmailId")) {
												if (centerFileObject.getString("shareEmailId") != null) {
													tempRow.shareEmailId = centerFileObject.getString("shareEmailId");
												} else {
													tempRow.shareEmailId = "";
												}
											}
											else
											{
												tempRow.shareEmailId = "";
											}

											if(centerFileObject.has("privateLink")) {
												if (centerFileObject.getString("privateLink") != null) {
													tempRow.privateLink = centerFileObject.getString("privateLink");
												} else {
													tempRow.privateLink = "";
												}
											}
											else
											{
												tempRow.privateLink = "";
											}

											// A present accessType is copied as it stands; an
											// absent one inherits the folder's access, or "E" when
											// that is null.
											if(centerFileObject.has("accessType")) {
												if (centerFileObject.getString("accessType") != null) {
													tempRow.accessType = centerFileObject.getString("accessType");
												} else {
													tempRow.accessType = "";
												}
											}
											else
											{
												if(myCenterFile.accessType !=null)
												{
													tempRow.accessType = myCenterFile.accessType;
												}
												else
												{
													tempRow.accessType = "E";
												}
											}

											if(centerFileObject.has("src")) {
												if (centerFileObject.getString("src") != null) {
													tempRow.src = centerFileObject.getString("src");
												} else {
													tempRow.src = "";
												}
											}
											else
											{
												tempRow.src = "";
											}

											if(centerFileObject.has("url")) {
												if (centerFileObject.getString("url") != null) {
													tempRow.url = centerFileObject.getString("url");
												} else {
													tempRow.url = "";
												}
											}
											else
											{
												tempRow.url = "";
											}

											fetchedRows.add(tempRow);
										}
									}
								}
							}
						}
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("File edit failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Failure closes only the spinner, so the edit popup stays open with the typed values.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentShowCenterFilesListAdapter != null) {
					centerFilesFolderArrayList.clear();
					centerFilesFolderArrayList.addAll(fetchedRows);
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}
				if (fileEditPopupWindow != null) {
					fileEditPopupWindow.dismiss();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}


	/**
	 * Asks the server to delete deletingFile from the shown folder with action "del"; on success
	 * the reply rows replace the list.
	 */
	class DeleteFile extends AsyncTask<Void, String, Boolean> {
		// The listing read in the background. onPostExecute puts it into the shown list on the
		// main thread, where the list view is told of the change.
		private final ArrayList<FilesSubFragmentCenterFilesRow> fetchedRows = new ArrayList<FilesSubFragmentCenterFilesRow>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(FilesSubFragmentShowCenterFiles.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				CustomHttpClient myClient = new CustomHttpClient();
				HttpClient httpclient = myClient.getCustomHttpClient();

				String url = "https://files-host.example/api/managePrivateFiles.php?";

				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "token"));
				NameValuePair nameValuePair;

				List<NameValuePair> param = new ArrayList<NameValuePair>(5);

				nameValuePair = new BasicNameValuePair("action", "del");
				param.add(nameValuePair);

				// deletingFile is set by deleteFileClicked before the confirmation dialog that
				// starts this task.
				if (deletingFile != null) {
					nameValuePair = new BasicNameValuePair("fileId", deletingFile.fileId);
					param.add(nameValuePair);
				}

				if (myCenterFile != null) {
					nameValuePair = new BasicNameValuePair("folderId", myCenterFile.fileId);
					param.add(nameValuePair);
				}

				nameValuePair = new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userEmail"));
				param.add(nameValuePair);

				nameValuePair = new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(FilesSubFragmentShowCenterFiles.this, "userId"));
				param.add(nameValuePair);

				httppost.setEntity(new UrlEncodedFormEntity(param));
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == 200) {
					InputStream input = response.getEntity().getContent();
					String res = convertStreamToString(input);
					Log.d("JSON REsponse", res);
					JSONObject jsonObject = new JSONObject(res);
					String userAuth = jsonObject.getString("userAuth");

					if (userAuth.equals("success")) {
						JSONArray dataArray;

						dataArray = jsonObject.getJSONArray("data");
						if (dataArray != null) {
							if (dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									if (dataArray.getJSONObject(i) != null) {
										JSONObject centerFileObject = dataArray.getJSONObject(i);
										if (centerFileObject != null) {
											FilesSubFragmentCenterFilesRow tempRow = new FilesSubFragmentCenterFilesRow();

											tempRow.fileId = centerFileObject.getString("fileId");
											tempRow.planId = centerFileObject.getString("planId");
											tempRow.actId = centerFileObject.getString("actId");
											tempRow.userId = centerFileObject.getString("userId");
											tempRow.shareKey = centerFileObject.getString("shareKey");
											tempRow.attOgName = centerFileObject.getString("attOgName");
											tempRow.attNewName = centerFileObject.getString("attNewName");
											tempRow.addedOn = centerFileObject.getString("addedOn");
											tempRow.attType = centerFileObject.getString("attType");
											tempRow.attComments = centerFileObject.getString("attComments");
											tempRow.attSize = centerFileObject.getString("attSize");
											tempRow.is_directory = centerFileObject.getString("is_directory");
											tempRow.parent_att_id = centerFileObject.getString("parent_att_id");
											tempRow.folderName = centerFileObject.getString("folderName");
											tempRow.dateAdded = centerFileObject.getString("dateAdded");
											if(centerFileObject.has("userFullName")) {
												if (centerFileObject.getString("userFullName") != null) {
													tempRow.userFullName = centerFileObject.getString("userFullName");
												} else {
													tempRow.userFullName = "";
												}
											}
											else
											{
												tempRow.userFullName = "";
											}

											if(centerFileObject.has("shareId")) {
												if (centerFileObject.getString("shareId") != null) {
													tempRow.shareId = centerFileObject.getString("shareId");
												} else {
													tempRow.shareId = "";
												}
											}
											else
											{
												tempRow.shareId = "";
											}

											if(centerFileObject.has("shareEmailId")) {
												if (centerFileObject.getString("shareEmailId") != null) {
													tempRow.shareEmailId = centerFileObject.getString("shareEmailId");
												} else {
													tempRow.shareEmailId = "";
												}
											}
											else
											{
												tempRow.shareEmailId = "";
											}

											if(centerFileObject.has("privateLink")) {
												if (centerFileObject.getString("privateLink") != null) {
													tempRow.privateLink = centerFileObject.getString("privateLink");
												} else {
													tempRow.privateLink = "";
												}
											}
											else
											{
												tempRow.privateLink = "";
											}

											if(centerFileObject.has("accessType")) {
												if (centerFileObject.getString("accessType") != null) {
													tempRow.accessType = centerFileObject.getString("accessType");
												} else {
													tempRow.accessType = "";
												}
											}
											else
											{
												if(myCenterFile.accessType !=null)
												{
													tempRow.accessType = myCenterFile.accessType;
												}
												else
												{
													tempRow.accessType = "E";
												}
											}

											if(centerFileObject.has("src")) {
												if (centerFileObject.getString("src") != null) {
													tempRow.src = centerFileObject.getString("src");
												} else {
													tempRow.src = "";
												}
											}
											else
											{
												tempRow.src = "";
											}

											if(centerFileObject.has("url")) {
												if (centerFileObject.getString("url") != null) {
													tempRow.url = centerFileObject.getString("url");
												} else {
													tempRow.url = "";
												}
											}
											else
											{
												tempRow.url = "";
											}

											fetchedRows.add(tempRow);
										}
									}
								}
							}
						}
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("File delete failed.");
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * On success the reply rows, which no longer include the deleted file, replace the shown
		 * list; on failure only the spinner closes and the list stays as it was.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentShowCenterFilesListAdapter != null) {
					centerFilesFolderArrayList.clear();
					centerFilesFolderArrayList.addAll(fetchedRows);
					filesSubFragmentShowCenterFilesListAdapter.notifyDataSetChanged();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Reads the body line by line and joins the lines with no separator, so "{\n\"a\":1\n}"
	 * becomes "{\"a\":1}", which JSON parsing still accepts. The reader uses the platform default
	 * charset, and the stream is closed even when reading throws.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
}
