/*
 * Shows the user's plan folders, chat folders, shared plan folders and personal file folders as
 * one sectioned ListView built from JSON server responses. Tapping an item opens it in another
 * activity, and a popup creates new personal folders. onResume clears all state and starts a chain
 * of AsyncTasks: my plans, then chat folders, then shared plans, then personal folders. Each task
 * starts the next from its onPostExecute, and only on success; one progress dialog stays open
 * across the whole chain. Each section has its own list, and mergeArrayLists joins them in a fixed
 * order into the list the adapter draws. First-page results are staged in planList and folderList,
 * sorted and copied into their sections by createSortList and createListFiles, and footer rows at
 * a section's end start next-page tasks that append to that section and merge again.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityOptionsPlanFiles;
import com.evnolin.plancentralpub.activities.FilesSubFragmentShowCenterFiles;
import com.evnolin.plancentralpub.adapters.FilesSubFragmentListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListFooterRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListHeaderRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListRow;
import com.evnolin.plancentralpub.classes.FilesSubFragmentListRowType;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.utilityclasses.NewPlanList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields here are shared between the UI thread and AsyncTask background threads. doInBackground
 * writes the paging counters and section lists, while onPostExecute and item clicks read them
 * later on the UI thread.
 */
public class FilesSubFragmentNew extends Fragment {

	// variables
	private View filesSubFragmentView;
	/**
	 * Bound to the adapter once, in onCreateView; every later refresh goes through
	 * notifyDataSetChanged on the same adapter.
	 */
	private ListView lstPlanFilesList;
	/**
	 * The list the adapter draws and the one item clicks index by position. It is rebuilt only by
	 * mergeArrayLists, so clicks see new rows only after a merge followed by notifyDataSetChanged.
	 */
	private ArrayList<FilesSubFragmentListRowType> filesSubFragmentListArrayList;
	/**
	 * Plan section: a "Plan Folders" header at index 0, plan rows, and a "My Plan" footer row at
	 * the end while more pages remain.
	 */
	private ArrayList<FilesSubFragmentListRowType> planFilesSubFragmentListArrayList;
	/**
	 * Shared section: holds the "Shared Plan" footer added by FetchingSharedPlanFolders and the
	 * rows appended by FetchingSharedPlanFoldersNextPage.
	 */
	private ArrayList<FilesSubFragmentListRowType> sharedPlanFilesSubFragmentListArrayList;
	/**
	 * Personal-folder section: a header at index 0, a fixed "Files that are shared with you" row
	 * at index 1, then one row per folder.
	 */
	private ArrayList<FilesSubFragmentListRowType> centerFilesSubFragmentListArrayList;
	/**
	 * Chat section: a "Chat Folders" header at index 0 followed by one row per chat folder, in the
	 * order the server returned them.
	 */
	private ArrayList<FilesSubFragmentListRowType> chatFilesSubFragmentListArrayList;
	/**
	 * Staging list of plans parsed by the first-page plan tasks; createSortList sorts it and turns
	 * each entry into a row in the plan section.
	 */
	private ArrayList<Plan> planList;
	/**
	 * Staging list of folders parsed by FetchingFilesCenterFolders; createListFiles sorts it with
	 * NewPlanList and copies each entry into the center section.
	 */
	private ArrayList<FilesSubFragmentCenterFilesRow> folderList;
	private FilesSubFragmentListAdapter filesSubFragmentListAdapter;
	/**
	 * When this flag is true, mergeArrayLists adds only element 0 (the header) of the chat
	 * section. Unlike the three flags below, onResume does not reset it.
	 */
	private boolean isChatPlansHides;
	/**
	 * When true, only the plan section's header reaches the merged list; onResume resets it to
	 * false.
	 */
	private boolean isMyPlansHide = false;
	private boolean isSharedPlanHides = false;
	private boolean isCenterfilesHides = false;
	/**
	 * Paging state. The current page holds the last page number the server returned, and the next
	 * request asks for that plus one. Starting at -1, the first request asks for page "0".
	 * Example: total_page 3 with page 0 gives 3 > 0 + 1, so a footer is added; after page 2, 3 > 3
	 * is false, so no footer appears.
	 */
	private int myPlans_total_pages = 0;
	private int myPlans_current_page = -1;
	/**
	 * Filled from the server's "total" field on every successful plan page response.
	 */
	private int myPlanTotalActivitives = 0;
	/**
	 * Shared-plan paging; it follows the same rule as the plan counters above, with onResume
	 * setting the current page to -1 before the first request.
	 */
	private int sharedPlans_total_pages = 0;
	private int sharedPlans_current_page = 0;
	private int sharedPlanTotalActivitives = 0;
	/**
	 * The popup's views are inflated once in onCreateView and reused each time addnewDirectory
	 * shows the popup.
	 */
	private View createNewDirectoryView;
	private PopupWindow createNewDirectoryPopup;
	private TextView txtCreateNewDirectory;
	private TextView txtDirectoryName;
	private EditText etxtDirectoryName;
	private Button btnCreate;
	/**
	 * One dialog shared by every task. It is created the first time a task needs it and then
	 * reused, so a later task's dismiss closes whatever an earlier task showed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Trimmed folder name, set by the Create button and read by CreateNewDirectory on its
	 * background thread instead of being passed as a task parameter.
	 */
	private String directoryName;
	RelativeLayout rltBack;
	RelativeLayout rltClear;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflate file sub fragment layout view
		filesSubFragmentView = inflater.inflate(R.layout.files_sub_fragment, null);

		// initialize main plans list
		filesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		// Fresh section and staging lists are created each time the view is created, so rows from
		// an earlier view never carry over.
		planFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		sharedPlanFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		centerFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		chatFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		planList = new ArrayList<Plan>();
		folderList = new ArrayList<FilesSubFragmentCenterFilesRow>();

		// initialize files sub fragment list adapter
		filesSubFragmentListAdapter = new FilesSubFragmentListAdapter(getActivity(), R.layout.file_sub_fragment_list_header_row, R.layout.files_sub_fragment_list_row, R.layout.files_sub_fragment_list_footer_row, filesSubFragmentListArrayList);

		// get files sub fragment list view holder
		lstPlanFilesList = (ListView) filesSubFragmentView.findViewById(R.id.lst_file_sub_fragment_list);

		// sett files sub fraagment list view adpater
		lstPlanFilesList.setAdapter(filesSubFragmentListAdapter);
		// Picks the action from the clicked row's runtime class: plan or chat row, center folder
		// row, or footer row. Header rows match no branch, so clicking one does nothing here.
		lstPlanFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * {@inheritDoc}
			 */
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from a click is logged and swallowed, so a malformed row cannot
				// crash the fragment.
				try {
					Log.d("FilesSubFragment lstPlanFilesList onItemClick", "FilesSubFragment lstPlanFilesList onItemClick");
					
					// if adapter arraylist contain object on selected
					// position
					if (filesSubFragmentListArrayList != null) {
						if (filesSubFragmentListArrayList.size() >= position) {
							if (filesSubFragmentListArrayList.get(position) != null) {
								// The row comes from the merged list, so the position matches only
								// if that list has not been rebuilt since the adapter was last
								// notified.
								FilesSubFragmentListRowType row = filesSubFragmentListArrayList.get(position);
								
								// if row is of plan files
								if (row instanceof FilesSubFragmentListRow) {
									// Plan rows and chat rows share this class. isPlanFiles or
									// isChatFolder chooses the branch below, and a row with
									// neither flag set does nothing.
									FilesSubFragmentListRow listRow = (FilesSubFragmentListRow) row;
									
									// if list row denotes plan files
									if (listRow.isPlanFiles) {
										// if plan object in given row is not
										// null
										if (listRow.myPlan != null) {
											// set myplan object for file sub fragment
											GlobalConfig.planForFileSubFragment = listRow.myPlan;

											// launch plans activity options of selected plan
											Intent intent = new Intent(getActivity(), ActivityOptionsPlanFiles.class);
											// The selected plan reaches the next screen twice: as
											// the GlobalConfig static set above and as its plan_id
											// in the "planId" extra. onResume clears the static
											// when the user returns.
											intent.putExtra("isPlanActivitiesOptionFiles", false);
											intent.putExtra("planId", listRow.myPlan.plan_id);
											startActivity(intent);
										}
										
									// list row denotes chat files
									} else if (listRow.isChatFolder) {
										// if plan object in given row is not
										// null
										if (listRow.myPlan != null) {
											// set myplan object for file sub fragment
											GlobalConfig.planForFileSubFragment = listRow.myPlan;

											// launch plans activity options of selected chat folder
											Intent intent = new Intent(getActivity(), ActivityOptionsPlanFiles.class);
											// The chat branch also sends isFolderChat true and
											// puts plan_chatId under the "planId" key. For chat
											// rows, plan_id and plan_chatId were both filled from
											// the same "id" field.
											intent.putExtra("isPlanActivitiesOptionFiles", false);
											intent.putExtra("isFolderChat", true);
											intent.putExtra("planId", listRow.myPlan.plan_chatId);
											startActivity(intent);
										}
									}
								// else if given row is of center files
								} else if (row instanceof FilesSubFragmentCenterFilesRow) {
									// The selected folder, including the synthetic "Files that are
									// shared with you" row, travels only through
									// GlobalConfig.centerFileForShare; the intent carries no
									// extras.
									FilesSubFragmentCenterFilesRow listRow = (FilesSubFragmentCenterFilesRow) row;
									if (listRow != null) {

										// set selected files row object in
										//global configuration variable
										GlobalConfig.centerFileForShare = listRow;

										// show center files activity showing files in selected center folder
										Intent intent = new Intent(getActivity(), FilesSubFragmentShowCenterFiles.class);
										startActivity(intent);
									}
								} else if (row instanceof FilesSubFragmentListFooterRow) {
									// footerTag tells which section the footer belongs to; its
									// value was set by the task that appended the footer.
									FilesSubFragmentListFooterRow listRow = (FilesSubFragmentListFooterRow) row;

									// if footer row is for "My Plan" show next set of data
									if (listRow.footerTag.equals("My Plan")) {

										// if internet is connected
										if (GlobalConfig.checkInternetConnection(getActivity())) {
											// if
											// planFilesSubFragmentListArrayList
											// is not null
											// and ends with a footer row
											if (planFilesSubFragmentListArrayList != null && planFilesSubFragmentListArrayList.size() > 0) {
												// The fetch starts only if the section still ends
												// with a footer, and that footer is removed before
												// the task runs. A second tap on the footer, which
												// still shows until the next merge, then finds no
												// footer and starts no duplicate request.
												if (planFilesSubFragmentListArrayList.get(planFilesSubFragmentListArrayList.size() - 1) instanceof FilesSubFragmentListFooterRow) {

													// remove footer row obejct
													planFilesSubFragmentListArrayList.remove(planFilesSubFragmentListArrayList.size() - 1);

													// fetch my plan next set of data from server
													new FetchingMyPlanFoldersNextPage().execute();
												}
											}
										} else {
											// Offline: the footer stays in place so the user can
											// tap it again once connected.
											Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									// else if footer row is for "Shared Plan" show next set of data
									} else if (listRow.footerTag.equals("Shared Plan")) {

										// if internet is connected
										if (GlobalConfig.checkInternetConnection(getActivity())) {

											// if
											// sharedPlanFilesSubFragmentListArrayList
											// is not null
											// and ends with a footer row

											if (sharedPlanFilesSubFragmentListArrayList != null && sharedPlanFilesSubFragmentListArrayList.size() > 0) {
												// Same guard as the plan footer: removing the
												// trailing footer first stops a repeated tap from
												// starting a second shared-plan page request.
												if (sharedPlanFilesSubFragmentListArrayList.get(sharedPlanFilesSubFragmentListArrayList.size() - 1) instanceof FilesSubFragmentListFooterRow) {

													// remove footer row object
													sharedPlanFilesSubFragmentListArrayList.remove(sharedPlanFilesSubFragmentListArrayList.size() - 1);

													// fetch next page data from server
													new FetchingSharedPlanFoldersNextPage().execute();
												}
											}

										} else {
											Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("FilesSubFragment lstPlanFilesList onItemClick Exception", "FilesSubFragment lstPlanFilesList onItemClick Exception");
					e.printStackTrace();
				}
			}
		});

		// inflate create new directory layout view
		createNewDirectoryView = inflater.inflate(R.layout.files_sub_fragment_add_new_directory, null);

		// initialize add new directory popupwindow object
		createNewDirectoryPopup = new PopupWindow(createNewDirectoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The popup is focusable and fills the whole screen so its EditText can take keyboard
		// input while the list underneath receives no touches.
		createNewDirectoryPopup.setTouchable(true);
		createNewDirectoryPopup.setFocusable(true);
		createNewDirectoryPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

		// initialize add new directory heading object
		txtCreateNewDirectory = (TextView) createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_heading);
		// Each text view loads the typeface from assets separately; if the font asset is missing,
		// createFromAsset throws and onCreateView fails.
		txtCreateNewDirectory.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		// initialize add new directory name object
		txtDirectoryName = (TextView) createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_directory_name);
		txtDirectoryName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		
		// initialize add new directory name edittext
		etxtDirectoryName = (EditText) createNewDirectoryView.findViewById(R.id.etxt_files_sub_fragment_add_new_directory_directory_name);
		etxtDirectoryName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		// initialize create button object
		btnCreate = (Button) createNewDirectoryView.findViewById(R.id.btn_files_sub_fragment_add_new_directory_create);
		btnCreate.setOnClickListener(new View.OnClickListener() {

			/**
			 * {@inheritDoc}
			 */
			public void onClick(View v) {
				try {
					Log.d("FilesSubFragment btnCreate onClick", "FilesSubFragment btnCreate onClick");
					// Hides the keyboard first so it does not cover the toast or the progress
					// dialog that follows.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnCreate.getApplicationWindowToken(), 0);

					// Trimming means a name of only spaces becomes empty and is rejected by the
					// length check below.
					directoryName = etxtDirectoryName.getText().toString().trim();
					if (directoryName != null) {
						if (directoryName.length() > 0) {
							if (GlobalConfig.checkInternetConnection(getActivity())) {
								// The name is handed to the task only through the directoryName
								// field assigned above, so that field must be set before execute.
								new CreateNewDirectory().execute();
							} else {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} else {
							// An empty name is rejected on the device and no request is sent; the
							// popup stays open.
							Toast toast = Toast.makeText(getActivity(), "Please enter directory name to create", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				} catch (Exception e) {
					Log.e("FilesSubFragment btnCreate onClick Exception", "FilesSubFragment btnCreate onClick Exception");
					e.printStackTrace();
				}
			}
		});

		// Data is not loaded here; onResume starts the first fetch once the fragment is visible.
		return filesSubFragmentView;
	}

	// create new directory or create new center files folder
	public void addnewDirectory() {
		// Public entry point that shows the create-folder popup centred over this fragment's view.
		try {
			Log.d("FilesSibFragment addnewDirectory", "FilesSibFragment addnewDirectory");
			// Before onCreateView has run, both references are null and the call does nothing.
			if (createNewDirectoryPopup != null && filesSubFragmentView != null) {
				createNewDirectoryPopup.showAtLocation(filesSubFragmentView, Gravity.CENTER, 0, 0);
				if (etxtDirectoryName != null) {
					// The field is cleared each time the popup is shown, so a name typed earlier
					// does not reappear.
					etxtDirectoryName.setText("");
				}
			}

		} catch (Exception e) {
			Log.e("FilesSibFragment addnewDirectory Exception", "FilesSibFragment addnewDirectory Exception");
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		// Runs on every return to the fragment, so the full chain of fetches repeats each time the
		// screen is shown while online.
		super.onResume();
		try {
			Log.d("FilesSubFragment onResume", "FilesSubFragment onResume");
			// Clears the selections handed to the plan and center-file activities, so nothing left
			// over from the previous visit is reused.
			GlobalConfig.planForFileSubFragment = null;
			GlobalConfig.centerFileForShare = null;
			
			// if internet is connected
			if (GlobalConfig.checkInternetConnection(getActivity())) {
				
				// initialze all data members of this class
				isMyPlansHide = false;
				isSharedPlanHides = false;
				isCenterfilesHides = false;
				myPlans_total_pages = 0;
				// -1 makes the first request ask for page "0" (current page + 1).
				myPlans_current_page = -1;
				myPlanTotalActivitives = 0;
				sharedPlans_total_pages = 0;
				// Same reset for shared plans: the first shared request asks for page "0".
				sharedPlans_current_page = -1;
				sharedPlanTotalActivitives = 0;
				// Every section and staging list is emptied before the chain starts; without this,
				// each resume would append a second copy of every row.
				filesSubFragmentListArrayList.clear();
				planList.clear();
				folderList.clear();
				planFilesSubFragmentListArrayList.clear();
				sharedPlanFilesSubFragmentListArrayList.clear();
				
				// Center and chat sections are emptied too, since their first-load tasks only
				// append headers and rows.
				centerFilesSubFragmentListArrayList.clear();
				chatFilesSubFragmentListArrayList.clear();
				
				// fetch my plan folders from server
				new FetchingMyPlanFolders().execute();
			} else {
				// Offline: nothing is cleared, so the list keeps showing what it had before.
				Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("FilesSubFragment onResume Exception", "FilesSubFragment onResume Exception");
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// References are dropped here. Tasks that finish later check the adapter, the merged list
		// or the popup for null before using them, so they skip those steps instead of touching
		// released views.
		filesSubFragmentView = null;
		lstPlanFilesList = null;
		filesSubFragmentListAdapter = null;
		filesSubFragmentListArrayList = null;
		planFilesSubFragmentListArrayList = null;
		sharedPlanFilesSubFragmentListArrayList = null;
		centerFilesSubFragmentListArrayList = null;
		createNewDirectoryPopup = null;
		createNewDirectoryView = null;
		txtCreateNewDirectory = null;
		txtDirectoryName = null;
		etxtDirectoryName = null;
		btnCreate = null;
		progressDialog = null;
		directoryName = null;
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Merge plan, chat, shared plan and center files lists into main list
	 */
	public void mergeArrayLists() {
		// Rebuilds the adapter's list from the four sections in a fixed order: plans, chat,
		// shared, then personal folders. Callers must call notifyDataSetChanged afterwards.
		// Example: sections of sizes 4, 2, 1 and 3, none hidden, give a merged list of 10 rows in
		// that order.
		try {
			Log.d("File sub fragment mergeArrayLists", "File sub fragment mergeArrayLists");
			// After onDestroy the list is null and nothing is rebuilt.
			if (filesSubFragmentListArrayList != null) {
				filesSubFragmentListArrayList.clear();
				planList.clear();
				// Clearing folderList here means createListFiles must already have copied the
				// staged folders into the center section before the merge.
				folderList.clear();
				
				// Section order is fixed here; changing it changes the positions that item clicks
				// resolve against.
				if (isMyPlansHide) {
					if(planFilesSubFragmentListArrayList != null){
						// When a section is hidden, only element 0 is added, which the first-page
						// tasks make the header row. An empty section list makes get(0) throw, and
						// the catch below ends the merge at that point.
						filesSubFragmentListArrayList.add(planFilesSubFragmentListArrayList.get(0)); // add only plan foders holder
					}
				} else {
					if (planFilesSubFragmentListArrayList != null) { // if my plan folder data is not null , add data
						for (int i = 0; i < planFilesSubFragmentListArrayList.size(); i++) {
							// Null elements are skipped, so the merged list never holds a null
							// row.
							if (planFilesSubFragmentListArrayList.get(i) != null) {
								filesSubFragmentListArrayList.add(planFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}

				// The chat section follows the plan section, whether or not either is hidden.
				if (isChatPlansHides) {
					if(chatFilesSubFragmentListArrayList != null){
						filesSubFragmentListArrayList.add(chatFilesSubFragmentListArrayList.get(0)); // add only chat foders holder
					}
				} else {
					if (chatFilesSubFragmentListArrayList != null) { // if chat folder data is not null , add data
						for (int i = 0; i < chatFilesSubFragmentListArrayList.size(); i++) {
							if (chatFilesSubFragmentListArrayList.get(i) != null) {
								filesSubFragmentListArrayList.add(chatFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}
				
				// The shared section comes third; its rows follow whatever the chat section added.
				if (isSharedPlanHides) {
					if(sharedPlanFilesSubFragmentListArrayList != null){
						filesSubFragmentListArrayList.add(sharedPlanFilesSubFragmentListArrayList.get(0)); // add only shared plan folders holder
					}
				} else {
					if (sharedPlanFilesSubFragmentListArrayList != null) { // if shared plan folder data is not null , add data
						for (int i = 0; i < sharedPlanFilesSubFragmentListArrayList.size(); i++) {
							if (sharedPlanFilesSubFragmentListArrayList.get(i) != null) {
								filesSubFragmentListArrayList.add(sharedPlanFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}

				// The personal-folder section always comes last.
				if (isCenterfilesHides) {
					if(centerFilesSubFragmentListArrayList != null){
						filesSubFragmentListArrayList.add(centerFilesSubFragmentListArrayList.get(0)); // add only center files folders holder
					}
				} else {
					if (centerFilesSubFragmentListArrayList != null) { // if center files folder data is not null , add data
						for (int i = 0; i < centerFilesSubFragmentListArrayList.size(); i++) {
							if (centerFilesSubFragmentListArrayList.get(i) != null) {
								filesSubFragmentListArrayList.add(centerFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}

				
			}
		} catch (Exception e) {
			Log.e("File sub fragment mergeArrayLists Exception", "File sub fragment mergeArrayLists Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators, which is harmless for JSON because line breaks may
	 * appear only between tokens. The reader decodes with the platform default charset, which is
	 * UTF-8 on Android. The stream is closed when reading ends, also when reading fails.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	// async task for fetching my plan folder data
	class FetchingMyPlanFolders extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// Shows the shared progress dialog at the start of the chain. It stays up through the
			// chat, shared and center tasks and is closed by the last task or by the first one
			// that fails.
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			// Not cancelable, so the user cannot dismiss it; only a task's dismiss closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// setContentView is called after show because a ProgressDialog builds its own layout
			// the first time it is shown, which would replace a layout set earlier.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A new client is built for every request; nothing is reused between tasks.
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				// Every request carries the stored "token" preference in the "Aut-Token" header,
				// and the user id as a form field.
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				nameValuePairs.add(new BasicNameValuePair("type", "plan"));
				// The page sent is the last page received plus one; after onResume that gives "0".
				nameValuePairs.add(new BasicNameValuePair("page", "" + (myPlans_current_page + 1)));
				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// A blocking call, which is allowed because doInBackground runs off the UI thread.
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();

				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingMyPlanFolders", jsonString);

					// A body that is not valid JSON, or any missing key read below with getString
					// or getInt, throws JSONException. The catch then toasts the message and
					// returns false.
					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if (userAuth.equals("success")) {

						// get total pages for my plans activities
						myPlans_total_pages = jsonObjectRootNode.getInt("total_page");

						// get total my plan activites
						myPlanTotalActivitives = jsonObjectRootNode.getInt("total");

						// get current page for my plans activities page
						myPlans_current_page = jsonObjectRootNode.getInt("page");

						// The header goes in first so that it is element 0 of the section, which
						// mergeArrayLists relies on when the section is hidden.
						if (planFilesSubFragmentListArrayList != null) {
							// set list header row for "Plan Folders"
							FilesSubFragmentListHeaderRow headerRow = new FilesSubFragmentListHeaderRow();
							headerRow.title = "Plan Folders";
							headerRow.isCollapse = false;
							planFilesSubFragmentListArrayList.add(headerRow);
						}

						// getJSONArray throws if "data" is missing or is not an array, which fails
						// the whole task.
						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");
						// An empty "data" array adds no rows and also no footer, even if
						// total_page reports more pages.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									FilesSubFragmentListRow row = new FilesSubFragmentListRow();
									row.myPlan = new Plan();
									// Every key read with getString is required; one missing key
									// in any item aborts the whole page.
									row.myPlan.plan_chatId = jsonObject.getString("chatId");
									row.myPlan.plan_id = jsonObject.getString("listId");
									row.myPlan.plan_code = jsonObject.getString("listCode");
									row.myPlan.plan_user_id = jsonObject.getString("listUserId");
									row.myPlan.plan_name = jsonObject.getString("listName");
									row.myPlan.plan_tags = jsonObject.getString("listTags");
									row.myPlan.plan_priority = jsonObject.getString("listPriority");
									row.myPlan.plan_status = jsonObject.getString("listStatus");
									row.myPlan.plan_startDate = jsonObject.getString("listStartDate");
									row.myPlan.plan_startTime = jsonObject.getString("listStartTime");
									row.myPlan.plan_endDate = jsonObject.getString("listEndDate");
									row.myPlan.plan_endTime = jsonObject.getString("listEndTime");
									row.myPlan.plan_list_sort = jsonObject.getString("listSort");
									row.myPlan.plan_notifyEachTime = jsonObject.getString("notifyEachTime");
									row.myPlan.plan_notifyActivityRelated = jsonObject.getString("notifyActivityRelated");
									row.myPlan.plan_notifyStatusUpdate = jsonObject.getString("notifyStatusUpdate");
									row.myPlan.plan_notifyActivityCommentsUpdate = jsonObject.getString("notifyActivityCommentsUpdate");
									row.myPlan.plan_notifyNever = jsonObject.getString("notifyNever");
									row.myPlan.plan_notifyType = jsonObject.getString("notifyType");
									row.myPlan.plan_attOption = jsonObject.getString("attOption");
									row.myPlan.plan_listActive = jsonObject.getString("listActive");
									row.myPlan.plan_planUpdateTime = jsonObject.getString("planUpdateTime");
									row.myPlan.plan_notifyDueDate = jsonObject.getString("notifyDueDate");
									row.myPlan.plan_dailyDigest = jsonObject.getString("dailyDigest");
									row.myPlan.plan_listMail = jsonObject.getString("listMail");
									row.myPlan.plan_enableEntered = jsonObject.getString("enableEntered");
									row.myPlan.plan_enableType = jsonObject.getString("enableType");
									// getString on a JSON null returns the text "null", so isNull
									// is checked first and an empty string is stored instead.
									if (jsonObject.isNull("description")) {
										row.myPlan.plan_description = "";
									} else {
										row.myPlan.plan_description = jsonObject.getString("description");
									}
									if (jsonObject.isNull("listType")) {
										row.myPlan.plan_listType = "";
									} else {
										row.myPlan.plan_listType = jsonObject.getString("listType");
									}
									row.myPlan.plan_activities = jsonObject.getString("activities");
									// Owned plans get empty share fields, access type "E" and
									// isShared false.
									row.myPlan.plan_shared_share_id = "";
									row.myPlan.plan_shared_plan_user_id = "";
									row.myPlan.plan_shared_shared_email_id = "";
									row.myPlan.plan_shared_private_link = "";
									row.myPlan.plan_shared_plan_id = "";
									row.myPlan.plan_shared_access_type = "E";
									row.myPlan.isShared = false;
									row.isPlanFiles = true;
									if (planFilesSubFragmentListArrayList != null) {
										// Parsed plans are staged in planList rather than added to
										// the section; they become rows only when createSortList
										// runs after the shared-plan task.
										planList.add(row.myPlan);
									}
								}
							}

							// More pages exist when total_page > page + 1. Example: total_page 2
							// with page 0 gives 2 > 1, so a "My Plan" footer is added.
							if (myPlans_total_pages > myPlans_current_page + 1) {
								FilesSubFragmentListFooterRow footer = new FilesSubFragmentListFooterRow();
								footer.footerTag = "My Plan";
								if (planFilesSubFragmentListArrayList != null) {
									// The footer is appended now, before createSortList adds the
									// rows, which is why createSortList inserts rows ahead of a
									// trailing footer.
									planFilesSubFragmentListArrayList.add(footer);
								}
							}
						}
					} else {
						// The server's "message" is shown through onProgressUpdate on the UI
						// thread; if that key is missing, getString throws and the catch reports
						// the exception instead.
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading my plan folders failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("error", e.toString());
				// The exception's message is shown on the UI thread, and false closes the dialog
				// and stops the chain.
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Once the fragment is detached, getActivity returns null and the toast is skipped.
			if (getActivity() != null) {
				Toast toast = Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the dialog stays open and the chat folder fetch starts. The null check
			// stops the chain once onDestroy has cleared the list.
			if (result) {
				if (filesSubFragmentListArrayList != null) {
					new FetchingFilesChatFolders().execute();
				}
			} else {
				// On failure the dialog closes and no later task in the chain runs, so the list is
				// not refreshed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}

	// async task for fetching next page of my plan folder data
	class FetchingMyPlanFoldersNextPage extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Next-page tasks start on their own after a footer tap, so each one shows the shared
			// dialog itself.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				nameValuePairs.add(new BasicNameValuePair("type", "plan"));
				// Asks for the page after the last one received. Example: after page 0, this sends
				// "1".
				nameValuePairs.add(new BasicNameValuePair("page", "" + (myPlans_current_page + 1)));
				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();

				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingMyPlanFoldersNextPage", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if (userAuth.equals("success")) {

						// get total pages for my plans activities
						myPlans_total_pages = jsonObjectRootNode.getInt("total_page");

						// get total my plan activites
						myPlanTotalActivitives = jsonObjectRootNode.getInt("total");

						// get current page for my plans activities page
						myPlans_current_page = jsonObjectRootNode.getInt("page");

						// Unlike the first page, no header is added and rows go straight into the
						// section in server order, after the rows already sorted there.
						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									FilesSubFragmentListRow row = new FilesSubFragmentListRow();
									row.myPlan = new Plan();
									row.myPlan.plan_id = jsonObject.getString("listId");
									row.myPlan.plan_code = jsonObject.getString("listCode");
									row.myPlan.plan_user_id = jsonObject.getString("listUserId");
									row.myPlan.plan_name = jsonObject.getString("listName");
									row.myPlan.plan_tags = jsonObject.getString("listTags");
									row.myPlan.plan_priority = jsonObject.getString("listPriority");
									row.myPlan.plan_status = jsonObject.getString("listStatus");
									row.myPlan.plan_startDate = jsonObject.getString("listStartDate");
									row.myPlan.plan_startTime = jsonObject.getString("listStartTime");
									row.myPlan.plan_endDate = jsonObject.getString("listEndDate");
									row.myPlan.plan_endTime = jsonObject.getString("listEndTime");
									row.myPlan.plan_list_sort = jsonObject.getString("listSort");
									row.myPlan.plan_notifyEachTime = jsonObject.getString("notifyEachTime");
									row.myPlan.plan_notifyActivityRelated = jsonObject.getString("notifyActivityRelated");
									row.myPlan.plan_notifyStatusUpdate = jsonObject.getString("notifyStatusUpdate");
									row.myPlan.plan_notifyActivityCommentsUpdate = jsonObject.getString("notifyActivityCommentsUpdate");
									row.myPlan.plan_notifyNever = jsonObject.getString("notifyNever");
									row.myPlan.plan_notifyType = jsonObject.getString("notifyType");
									row.myPlan.plan_attOption = jsonObject.getString("attOption");
									row.myPlan.plan_listActive = jsonObject.getString("listActive");
									row.myPlan.plan_planUpdateTime = jsonObject.getString("planUpdateTime");
									row.myPlan.plan_notifyDueDate = jsonObject.getString("notifyDueDate");
									row.myPlan.plan_dailyDigest = jsonObject.getString("dailyDigest");
									row.myPlan.plan_listMail = jsonObject.getString("listMail");
									row.myPlan.plan_enableEntered = jsonObject.getString("enableEntered");
									row.myPlan.plan_enableType = jsonObject.getString("enableType");
									if (jsonObject.isNull("description")) {
										row.myPlan.plan_description = "";
									} else {
										row.myPlan.plan_description = jsonObject.getString("description");
									}
									if (jsonObject.isNull("listType")) {
										row.myPlan.plan_listType = "";
									} else {
										row.myPlan.plan_listType = jsonObject.getString("listType");
									}
									row.myPlan.plan_activities = jsonObject.getString("activities");
									row.myPlan.plan_shared_share_id = "";
									row.myPlan.plan_shared_plan_user_id = "";
									row.myPlan.plan_shared_shared_email_id = "";
									row.myPlan.plan_shared_private_link = "";
									row.myPlan.plan_shared_plan_id = "";
									row.myPlan.plan_shared_access_type = "E";
									row.myPlan.isShared = false;
									row.isPlanFiles = true;
									if (planFilesSubFragmentListArrayList != null) {
										// The footer was removed before this task started, so the
										// new rows land at the end of the section and a new footer
										// can follow them.
										planFilesSubFragmentListArrayList.add(row);
									}
								}
							}

							// Example: total_page 3 and page 1 gives 3 > 2, so a new footer is
							// added; page 2 gives 3 > 3, false, so the section ends without one.
							if (myPlans_total_pages > myPlans_current_page + 1) {
								FilesSubFragmentListFooterRow footer = new FilesSubFragmentListFooterRow();
								footer.footerTag = "My Plan";
								if (planFilesSubFragmentListArrayList != null) {
									planFilesSubFragmentListArrayList.add(footer);
								}
							}
						}
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading my plan folders next page failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (getActivity() != null) {
				Toast toast = Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The dialog is dismissed before the merge, and the list is rebuilt from all
				// sections, not only the new page.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentListAdapter != null) {
					// The adapter null check also covers the case where the fragment was destroyed
					// while the request was running.
					mergeArrayLists();
					filesSubFragmentListAdapter.notifyDataSetChanged();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}
	
	// async task for fetching chat folder data
	class FetchingFilesChatFolders extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// No dialog handling here: this task runs while the dialog opened by
			// FetchingMyPlanFolders is still showing.
			super.onPreExecute();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				// The "type" field selects the chat-folder listing on the same endpoint the other
				// tasks use.
				nameValuePairs.add(new BasicNameValuePair("type", "getChatFileFolederList"));
				nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				
				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();

				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingFilesCenterFolders", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if ((userAuth.equals("success"))) {

						// The header goes first so that element 0 of this section is the header,
						// as mergeArrayLists expects when the section is hidden.
						if (chatFilesSubFragmentListArrayList != null) {
							// set list header row for "Chat Folders"
							FilesSubFragmentListHeaderRow headerRow = new FilesSubFragmentListHeaderRow();
							headerRow.title = "Chat Folders";
							headerRow.isCollapse = false;
							chatFilesSubFragmentListArrayList.add(headerRow);
						}
						
						// Chat folders have no paging, so no footer is ever added to this section.
						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");

						// start parsing and retriving chat folders from json
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									FilesSubFragmentListRow row = new FilesSubFragmentListRow();
									row.myPlan = new Plan();
									// plan_id and plan_chatId both come from "id"; the click
									// handler sends plan_chatId for chat rows.
									row.myPlan.plan_id = jsonObject.getString("id");
									row.myPlan.plan_chatId = jsonObject.getString("id");
									// Chat folders fill the Plan object with fixed values instead
									// of server data, so the row can reuse the plan row class.
									row.myPlan.plan_code = "";
									row.myPlan.plan_user_id = "";
									row.myPlan.plan_name = jsonObject.getString("name");
									row.myPlan.plan_tags = "";
									row.myPlan.plan_priority = "";
									row.myPlan.plan_status = "";
									row.myPlan.plan_startDate = "";
									row.myPlan.plan_startTime = "";
									row.myPlan.plan_endDate = "";
									row.myPlan.plan_endTime = "";
									row.myPlan.plan_list_sort = "";
									row.myPlan.plan_notifyEachTime = "";
									row.myPlan.plan_notifyActivityRelated = "";
									row.myPlan.plan_notifyStatusUpdate = "";
									row.myPlan.plan_notifyActivityCommentsUpdate = "";
									row.myPlan.plan_notifyNever = "";
									row.myPlan.plan_notifyType = "";
									row.myPlan.plan_attOption = "";
									row.myPlan.plan_listActive = "Y";
									row.myPlan.plan_planUpdateTime = "";
									row.myPlan.plan_notifyDueDate = "";
									row.myPlan.plan_dailyDigest = "Y";
									row.myPlan.plan_listMail = "";
									row.myPlan.plan_enableEntered = "";
									row.myPlan.plan_enableType = "N";
									row.myPlan.plan_description = "";
									row.myPlan.plan_listType = "";
									row.myPlan.plan_activities = "0";
									row.myPlan.plan_shared_share_id = "";
									row.myPlan.plan_shared_plan_user_id = "";
									row.myPlan.plan_shared_shared_email_id = "";
									row.myPlan.plan_shared_private_link = "";
									row.myPlan.plan_shared_plan_id = "";
									row.myPlan.plan_shared_access_type = "E";
									row.myPlan.isShared = false;
									// These two flags route a click on this row to the chat branch
									// of the item click handler.
									row.isPlanFiles = false;
									row.isChatFolder = true;
									if (chatFilesSubFragmentListArrayList != null) {
										chatFilesSubFragmentListArrayList.add(row);
									}
								}
							}
						}
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					// Any non-200 status fails the task: the dialog closes and the shared and
					// center fetches do not run.
					publishProgress("Loading shared plan folders failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (getActivity() != null) {
				Toast toast = Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (filesSubFragmentListArrayList != null) {
					// The next step in the chain; the dialog is still open.
					new FetchingSharedPlanFolders().execute();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	// async task for fetching shared plan folder data
	class FetchingSharedPlanFolders extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// No dialog handling here: it is still open from the first task in the chain.
			super.onPreExecute();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
				nameValuePairs.add(new BasicNameValuePair("type", "share_plan"));
				// The shared page counter is used here: after onResume it is -1, so this asks for
				// page "0".
				nameValuePairs.add(new BasicNameValuePair("page", "" + (sharedPlans_current_page + 1)));

				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();
				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingSharedPlanFolders", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if ((userAuth.equals("success"))) {

						// get total pages for shared plans
						sharedPlans_total_pages = jsonObjectRootNode.getInt("total_page");

						// get total shared plans
						sharedPlanTotalActivitives = jsonObjectRootNode.getInt("total");

						// get current page for shared plans
						sharedPlans_current_page = jsonObjectRootNode.getInt("page");

						// As with plans, an empty "data" array adds neither rows nor a footer.
						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");

						// start parsing and retriving user plans from json
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									FilesSubFragmentListRow row = new FilesSubFragmentListRow();
									row.myPlan = new Plan();
									row.myPlan.plan_id = jsonObject.getString("listId");
									row.myPlan.plan_code = jsonObject.getString("listCode");
									row.myPlan.plan_user_id = jsonObject.getString("listUserId");
									row.myPlan.plan_name = jsonObject.getString("listName");
									row.myPlan.plan_tags = jsonObject.getString("listTags");
									row.myPlan.plan_priority = jsonObject.getString("listPriority");
									row.myPlan.plan_status = jsonObject.getString("listStatus");
									row.myPlan.plan_startDate = jsonObject.getString("listStartDate");
									row.myPlan.plan_startTime = jsonObject.getString("listStartTime");
									row.myPlan.plan_endDate = jsonObject.getString("listEndDate");
									row.myPlan.plan_endTime = jsonObject.getString("listEndTime");
									row.myPlan.plan_list_sort = jsonObject.getString("listSort");
									row.myPlan.plan_notifyEachTime = jsonObject.getString("notifyEachTime");
									row.myPlan.plan_notifyActivityRelated = jsonObject.getString("notifyActivityRelated");
									row.myPlan.plan_notifyStatusUpdate = jsonObject.getString("notifyStatusUpdate");
									row.myPlan.plan_notifyActivityCommentsUpdate = jsonObject.getString("notifyActivityCommentsUpdate");
									row.myPlan.plan_notifyNever = jsonObject.getString("notifyNever");
									row.myPlan.plan_notifyType = jsonObject.getString("notifyType");
									row.myPlan.plan_attOption = jsonObject.getString("attOption");
									row.myPlan.plan_listActive = jsonObject.getString("listActive");
									row.myPlan.plan_planUpdateTime = jsonObject.getString("planUpdateTime");
									row.myPlan.plan_notifyDueDate = jsonObject.getString("notifyDueDate");
									row.myPlan.plan_dailyDigest = jsonObject.getString("dailyDigest");
									row.myPlan.plan_listMail = jsonObject.getString("listMail");
									row.myPlan.plan_enableEntered = jsonObject.getString("enableEntered");
									row.myPlan.plan_enableType = jsonObject.getString("enableType");
									if (jsonObject.isNull("description")) {
										row.myPlan.plan_description = "";
									} else {
										row.myPlan.plan_description = jsonObject.getString("description");
									}
									if (jsonObject.isNull("listType")) {
										row.myPlan.plan_listType = "";
									} else {
										row.myPlan.plan_listType = jsonObject.getString("listType");
									}
									row.myPlan.plan_activities = jsonObject.getString("activities");
									row.myPlan.plan_shared_share_id = "";
									row.myPlan.plan_shared_plan_user_id = "";
									row.myPlan.plan_shared_shared_email_id = "";
									row.myPlan.plan_shared_private_link = "";
									row.myPlan.plan_shared_plan_id = "";
									row.myPlan.plan_shared_access_type = "E";
									row.myPlan.isShared = false;
									row.isPlanFiles = true;
									if (planFilesSubFragmentListArrayList != null) {
										// Parsed plans join the same planList used by
										// FetchingMyPlanFolders, so createSortList sorts both
										// responses together into the plan section.
										planList.add(row.myPlan);
									}
								}
							}

							// Same footer rule as for the plan section.
							if (sharedPlans_total_pages > sharedPlans_current_page + 1) {
								FilesSubFragmentListFooterRow footer = new FilesSubFragmentListFooterRow();
								footer.footerTag = "Shared Plan";
								if (sharedPlanFilesSubFragmentListArrayList != null) {
									// The footer goes to the shared section, so its click starts
									// FetchingSharedPlanFoldersNextPage.
									sharedPlanFilesSubFragmentListArrayList.add(footer);
								}
							}
						}
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading shared plan folders failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// createSortList runs before the result is checked, so plans staged so far become plan
			// rows even when this request failed.
			createSortList();
			if (result) {
				if (filesSubFragmentListAdapter != null) {
					// The adapter null check stops the chain once onDestroy has run.
					new FetchingFilesCenterFolders().execute();
				}
			} else {
				// On failure the personal-folder fetch is skipped and no merge happens, so the
				// rows just sorted into the plan section are not shown yet.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}

	// async task for fetching next page of shared plan folder data
	class FetchingSharedPlanFoldersNextPage extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Started by a footer tap, so this task shows the shared dialog itself.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
				nameValuePairs.add(new BasicNameValuePair("type", "share_plan"));
				// Example: after shared page 0 has been received, this asks for "1".
				nameValuePairs.add(new BasicNameValuePair("page", "" + (sharedPlans_current_page + 1)));

				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();

				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingSharedPlanFoldersNextPage", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if ((userAuth.equals("success"))) {

						// get total pages for shared plans
						sharedPlans_total_pages = jsonObjectRootNode.getInt("total_page");

						// get total shared plans
						sharedPlanTotalActivitives = jsonObjectRootNode.getInt("total");

						// get current page for shared plans
						sharedPlans_current_page = jsonObjectRootNode.getInt("page");

						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");

						// start parsing and retriving user plans from json
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null) {
									FilesSubFragmentListRow row = new FilesSubFragmentListRow();
									row.myPlan = new Plan();
									row.myPlan.plan_id = jsonObject.getString("listId");
									row.myPlan.plan_code = jsonObject.getString("listCode");
									row.myPlan.plan_user_id = jsonObject.getString("listUserId");
									row.myPlan.plan_name = jsonObject.getString("listName");
									row.myPlan.plan_tags = jsonObject.getString("listTags");
									row.myPlan.plan_priority = jsonObject.getString("listPriority");
									row.myPlan.plan_status = jsonObject.getString("listStatus");
									row.myPlan.plan_startDate = jsonObject.getString("listStartDate");
									row.myPlan.plan_startTime = jsonObject.getString("listStartTime");
									row.myPlan.plan_endDate = jsonObject.getString("listEndDate");
									row.myPlan.plan_endTime = jsonObject.getString("listEndTime");
									row.myPlan.plan_list_sort = jsonObject.getString("listSort");
									row.myPlan.plan_notifyEachTime = jsonObject.getString("notifyEachTime");
									row.myPlan.plan_notifyActivityRelated = jsonObject.getString("notifyActivityRelated");
									row.myPlan.plan_notifyStatusUpdate = jsonObject.getString("notifyStatusUpdate");
									row.myPlan.plan_notifyActivityCommentsUpdate = jsonObject.getString("notifyActivityCommentsUpdate");
									row.myPlan.plan_notifyNever = jsonObject.getString("notifyNever");
									row.myPlan.plan_notifyType = jsonObject.getString("notifyType");
									row.myPlan.plan_attOption = jsonObject.getString("attOption");
									row.myPlan.plan_listActive = jsonObject.getString("listActive");
									row.myPlan.plan_planUpdateTime = jsonObject.getString("planUpdateTime");
									row.myPlan.plan_notifyDueDate = jsonObject.getString("notifyDueDate");
									row.myPlan.plan_dailyDigest = jsonObject.getString("dailyDigest");
									row.myPlan.plan_listMail = jsonObject.getString("listMail");
									row.myPlan.plan_enableEntered = jsonObject.getString("enableEntered");
									row.myPlan.plan_enableType = jsonObject.getString("enableType");
									if (jsonObject.isNull("description")) {
										row.myPlan.plan_description = "";
									} else {
										row.myPlan.plan_description = jsonObject.getString("description");
									}
									if (jsonObject.isNull("listType")) {
										row.myPlan.plan_listType = "";
									} else {
										row.myPlan.plan_listType = jsonObject.getString("listType");
									}
									row.myPlan.plan_activities = jsonObject.getString("activities");
									// Unlike the first-page task, the share fields come from the
									// server and isShared is true.
									row.myPlan.plan_shared_share_id = jsonObject.getString("shareId");
									row.myPlan.plan_shared_plan_user_id = jsonObject.getString("planUserId");
									row.myPlan.plan_shared_shared_email_id = jsonObject.getString("shareEmailId");
									row.myPlan.plan_shared_private_link = jsonObject.getString("privateLink");
									row.myPlan.plan_shared_plan_id = jsonObject.getString("planId");
									row.myPlan.plan_shared_access_type = jsonObject.getString("accessType");
									row.myPlan.isShared = true;
									row.isPlanFiles = true;
									if (sharedPlanFilesSubFragmentListArrayList != null) {
										// Rows go straight into the shared section in server
										// order, after the footer that was removed before this
										// task started.
										sharedPlanFilesSubFragmentListArrayList.add(row);
									}
								}
							}

							// The same footer rule as before; a new "Shared Plan" footer is added
							// only while more pages remain.
							if (sharedPlans_total_pages > sharedPlans_current_page + 1) {
								FilesSubFragmentListFooterRow footer = new FilesSubFragmentListFooterRow();
								footer.footerTag = "Shared Plan";
								if (sharedPlanFilesSubFragmentListArrayList != null) {
									sharedPlanFilesSubFragmentListArrayList.add(footer);
								}
							}
						}
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading shared plan folders failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// On success the dialog closes before the merge and refresh.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentListAdapter != null) {
					// The whole merged list is rebuilt so that the new shared rows show in their
					// section.
					mergeArrayLists();
					filesSubFragmentListAdapter.notifyDataSetChanged();
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Sorts planList by name, ignoring case ("alpha", "Beta", "gamma"), and adds one new row per
	 * plan to the plan section after what is already there, but before a trailing footer row, so
	 * the footer stays last. Every copy gets blank share fields
	 * and isShared false. planList is not emptied here; mergeArrayLists does that, and calling
	 * this twice in between appends each plan twice.
	 */
	public void createSortList() {
		// Insert position in the plan section. It stays 0 only when planList is empty, and then
		// the loop below adds nothing.
		int insertAt = 0;
		if (planList.size() > 0) {
			insertAt = planFilesSubFragmentListArrayList.size();
			// Example: section [header, footer], size 2, gives insertAt 1, so rows go at 1, 2, and
			// so on, and the footer moves to the end.
			if (insertAt > 0 && planFilesSubFragmentListArrayList.get(insertAt - 1) instanceof FilesSubFragmentListFooterRow) {
				insertAt--;
			}
			// Sorting happens only when there is something to sort; the loop below handles the
			// empty case by not running.
			Collections.sort(planList, new Comparator<Plan>() {
				/**
				 * {@inheritDoc}
				 */
				public int compare(Plan s1, Plan s2) {
					// Case is ignored, so "apple" sorts before "Banana". Equal names keep their
					// staged order because Collections.sort is stable.
					return s1.plan_name.compareToIgnoreCase(s2.plan_name);
				}
			});
		}

		for (int i = 0; i < planList.size(); i++) {
			// Each row gets a new Plan copied field by field, so rows never share a Plan object
			// with planList.
			FilesSubFragmentListRow row = new FilesSubFragmentListRow();
			row.myPlan = new Plan();
			row.myPlan.plan_id = planList.get(i).plan_id;
			row.myPlan.plan_code = planList.get(i).plan_code;
			row.myPlan.plan_user_id = planList.get(i).plan_user_id;
			row.myPlan.plan_name = planList.get(i).plan_name;
			row.myPlan.plan_tags = planList.get(i).plan_tags;
			row.myPlan.plan_priority = planList.get(i).plan_priority;
			row.myPlan.plan_status = planList.get(i).plan_status;
			row.myPlan.plan_startDate = planList.get(i).plan_startDate;
			row.myPlan.plan_startTime = planList.get(i).plan_startTime;
			row.myPlan.plan_endDate = planList.get(i).plan_endDate;
			row.myPlan.plan_endTime = planList.get(i).plan_endTime;
			row.myPlan.plan_list_sort = planList.get(i).plan_list_sort;
			row.myPlan.plan_notifyEachTime = planList.get(i).plan_notifyEachTime;
			row.myPlan.plan_notifyActivityRelated = planList.get(i).plan_notifyActivityRelated;
			row.myPlan.plan_notifyStatusUpdate = planList.get(i).plan_notifyStatusUpdate;
			row.myPlan.plan_notifyActivityCommentsUpdate = planList.get(i).plan_notifyActivityCommentsUpdate;
			row.myPlan.plan_notifyNever = planList.get(i).plan_notifyNever;
			row.myPlan.plan_notifyType = planList.get(i).plan_notifyType;
			row.myPlan.plan_attOption = planList.get(i).plan_attOption;
			row.myPlan.plan_listActive = planList.get(i).plan_listActive;
			row.myPlan.plan_planUpdateTime = planList.get(i).plan_planUpdateTime;
			row.myPlan.plan_notifyDueDate = planList.get(i).plan_notifyDueDate;
			row.myPlan.plan_dailyDigest = planList.get(i).plan_dailyDigest;
			row.myPlan.plan_listMail = planList.get(i).plan_listMail;
			row.myPlan.plan_enableEntered = planList.get(i).plan_enableEntered;
			row.myPlan.plan_enableType = planList.get(i).plan_enableType;
			row.myPlan.plan_description = planList.get(i).plan_description;
			row.myPlan.plan_listType = planList.get(i).plan_listType;
			row.myPlan.plan_activities = planList.get(i).plan_activities;
			row.myPlan.plan_shared_share_id = "";
			row.myPlan.plan_shared_plan_user_id = "";
			row.myPlan.plan_shared_shared_email_id = "";
			row.myPlan.plan_shared_private_link = "";
			row.myPlan.plan_shared_plan_id = "";
			row.myPlan.plan_shared_access_type = "E";
			row.myPlan.isShared = false;
			row.isPlanFiles = true;
			// The post-increment keeps the sorted order: each row goes right after the one
			// inserted before it.
			planFilesSubFragmentListArrayList.add(insertAt++, row);
		}
	}

	// async task or fetching file folder listing data
	class FetchingFilesCenterFolders extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// No dialog handling here: this is the last task of the chain, and its onPostExecute
			// closes the dialog opened by the first.
			super.onPreExecute();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				// The "type" field selects the personal-folder listing on the shared endpoint.
				nameValuePairs.add(new BasicNameValuePair("type", "private-folder"));
				nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();

				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON FetchingFilesCenterFolders", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if ((userAuth.equals("success"))) {

						if (centerFilesSubFragmentListArrayList != null) {
							// set list header row for center file folders
							FilesSubFragmentListHeaderRow headerRow = new FilesSubFragmentListHeaderRow();
							headerRow.isCollapse = false;
							// The header title is always "Personal Folders". The "user" value is
							// only read, and a missing key throws and fails the task.
							if (jsonObjectRootNode.getString("user") != null) {
								headerRow.title = "Personal Folders";
							}
							centerFilesSubFragmentListArrayList.add(headerRow);

							// A synthetic first row with fileId "0", access type "V" and
							// isCenterDirectory true. It sits right after the header, and clicking
							// it opens the center-file activity like any other folder.
							FilesSubFragmentCenterFilesRow row = new FilesSubFragmentCenterFilesRow();
							row.folderName = "Files that are shared with you";
							row.fileId = "0";
							row.planId = "";
							row.actId = "";
							row.userId = "";
							row.shareKey = "";
							row.attOgName = "";
							row.attNewName = "";
							row.addedOn = "";
							row.attType = "";
							row.attComments = "";
							row.attSize = "";
							row.is_directory = "";
							row.parent_att_id = "";
							row.dateAdded = "";
							row.shareId = "";
							row.shareEmailId = "";
							row.privateLink = "";
							row.accessType = "V";
							row.url = "";
							row.src = "";
							row.isCenterDirectory = true;
							centerFilesSubFragmentListArrayList.add(row);
						}

						JSONArray jsonArray = jsonObjectRootNode.getJSONArray("data");

						// An empty or absent array leaves the section with only the header and the
						// synthetic row.
						if ((jsonArray != null) && (jsonArray.length() > 0)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if (jsonArray.getJSONObject(i) != null) {
									JSONObject rootNodeObject = jsonArray.getJSONObject(i);
									if (rootNodeObject != null) {
										FilesSubFragmentCenterFilesRow row = new FilesSubFragmentCenterFilesRow();

										// Every listed key is required; one missing key in any
										// item fails the whole task.
										row.fileId = rootNodeObject.getString("fileId");
										row.planId = rootNodeObject.getString("planId");
										row.actId = rootNodeObject.getString("actId");
										row.userId = rootNodeObject.getString("userId");
										row.shareKey = rootNodeObject.getString("shareKey");
										row.attOgName = rootNodeObject.getString("attOgName");
										row.attNewName = rootNodeObject.getString("attNewName");
										row.addedOn = rootNodeObject.getString("addedOn");
										row.attType = rootNodeObject.getString("attType");
										row.attComments = rootNodeObject.getString("attComments");
										row.attSize = rootNodeObject.getString("attSize");
										row.is_directory = rootNodeObject.getString("is_directory");
										row.parent_att_id = rootNodeObject.getString("parent_att_id");
										row.folderName = rootNodeObject.getString("folderName");
										row.dateAdded = rootNodeObject.getString("dateAdded");

										row.shareId = "";
										row.shareEmailId = "";
										row.privateLink = "";
										// Server folders get access type "E" and isCenterDirectory
										// false, unlike the synthetic row above.
										row.accessType = "E";
										row.url = "";
										row.src = "";
										row.isCenterDirectory = false;
										if (centerFilesSubFragmentListArrayList != null) {
											// Folders are staged in folderList; createListFiles
											// sorts them and moves them into the section in
											// onPostExecute.
											folderList.add(row);
										}
									}
								}
							}
						}
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading file centerfolders failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (getActivity() != null) {
				Toast toast = Toast.makeText(getActivity(), values[0], Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// createListFiles runs before the result is checked, so it must come before
			// mergeArrayLists, which empties folderList.
			createListFiles();
			if (result) {
				// Closes the dialog opened by FetchingMyPlanFolders, which ends the chain.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Only on success are the four sections merged and shown; on failure the staged
				// rows stay in the sections but nothing is merged.
				if (filesSubFragmentListArrayList != null) {
					// merge to main array list and notify list adapter
					mergeArrayLists();
					if (filesSubFragmentListAdapter != null) {
						filesSubFragmentListAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Sorts the staged folders with NewPlanList's ordering and appends a copy of each to the
	 * center section, after the header and the synthetic row. Share fields are reset to empty,
	 * access type to "E" and isCenterDirectory to false. This section has no footer, so plain
	 * appending keeps the order.
	 */
	public void createListFiles() {

		// Sorting happens only when there is something to sort; the copy loop below handles the
		// empty case by not running.
		if (folderList.size() > 0) {

			Collections.sort(folderList, new NewPlanList());
		}

		for (int i = 0; i < folderList.size(); i++) {
			FilesSubFragmentCenterFilesRow row = new FilesSubFragmentCenterFilesRow();
			row.fileId = folderList.get(i).fileId;
			row.planId = folderList.get(i).planId;
			row.actId = folderList.get(i).actId;
			row.userId = folderList.get(i).userId;
			row.shareKey = folderList.get(i).shareKey;
			row.attOgName = folderList.get(i).attOgName;
			row.attNewName = folderList.get(i).attNewName;
			row.addedOn = folderList.get(i).addedOn;
			row.attType = folderList.get(i).attType;
			row.attComments = folderList.get(i).attComments;
			row.attSize = folderList.get(i).attSize;

			row.is_directory = folderList.get(i).is_directory;
			row.parent_att_id = folderList.get(i).parent_att_id;
			row.folderName = folderList.get(i).folderName;
			row.dateAdded = folderList.get(i).dateAdded;
			row.shareId = "";
			row.shareEmailId = "";
			row.privateLink = "";
			row.accessType = "E";
			row.url = "";
			row.src = "";
			row.isCenterDirectory = false;
			// folderList is not emptied here; it is cleared by the next mergeArrayLists.
			centerFilesSubFragmentListArrayList.add(row);
		}
	}

	// Async task for creating new directory in files center list on server and
	// parse response json
	class CreateNewDirectory extends AsyncTask<Void, String, Boolean> {

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPreExecute() {
			// Shows the shared dialog while the folder is created; onPostExecute dismisses it on
			// both outcomes.
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://files-service.example/api/createDirectory.php?");

				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// prepare name value parameters for submition
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				// The trimmed, non-empty name that the Create button stored in directoryName.
				nameValuePairs.add(new BasicNameValuePair("dname", directoryName));

				// send request
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);

				// get response statuscode
				int responseStatus = response.getStatusLine().getStatusCode();
				// if request succeeded
				if (responseStatus == 200) {
					// get inputstream from response entity
					InputStream entityResponse = response.getEntity().getContent();

					// get response as string
					String jsonString = convertStreamToString(entityResponse);

					Log.d("JSON CreateNewDirectory", jsonString);

					JSONObject jsonObjectRootNode = new JSONObject(jsonString);
					// get user authentication status
					String userAuth = jsonObjectRootNode.getString("userAuth");

					// if user authentication success
					if ((userAuth.equals("success"))) {

						if (centerFilesSubFragmentListArrayList != null) {
							// The center section is cleared and rebuilt from this response's
							// "data" array rather than having one new folder appended.
							centerFilesSubFragmentListArrayList.clear();
							// set list header row for center file folders
							FilesSubFragmentListHeaderRow headerRow = new FilesSubFragmentListHeaderRow();
							// The header's collapse state follows isCenterfilesHides, so a hidden
							// section stays hidden after the rebuild.
							if (isCenterfilesHides) {
								headerRow.isCollapse = true;
							} else {
								headerRow.isCollapse = false;
							}
							if (jsonObjectRootNode.getString("user") != null) {
								// This title differs from the "Personal Folders" title used on
								// first load. Example: a "user" of "  abc " gives "abc's Files
								// Center".
								headerRow.title = jsonObjectRootNode.getString("user").trim() + "'s Files Center";
							}

							centerFilesSubFragmentListArrayList.add(headerRow);

							FilesSubFragmentCenterFilesRow row = new FilesSubFragmentCenterFilesRow();
							row.folderName = "Files that are shared with you";
							row.fileId = "0";
							row.planId = "";
							row.actId = "";
							row.userId = "";
							row.shareKey = "";
							row.attOgName = "";
							row.attNewName = "";
							row.addedOn = "";
							row.attType = "";
							row.attComments = "";
							row.attSize = "";
							row.is_directory = "";
							row.parent_att_id = "";
							row.dateAdded = "";
							// The synthetic shared-files row is recreated so that it stays right
							// after the header.
							centerFilesSubFragmentListArrayList.add(row);
						}

						// Rows from the response are added in server order, without going through
						// folderList or the NewPlanList sort.
						if ((jsonObjectRootNode.getJSONArray("data") != null) && (jsonObjectRootNode.getJSONArray("data").length() > 0)) {
							for (int i = 0; i < jsonObjectRootNode.getJSONArray("data").length(); i++) {
								if (jsonObjectRootNode.getJSONArray("data").getJSONObject(i) != null) {
									JSONObject rootNodeObject = jsonObjectRootNode.getJSONArray("data").getJSONObject(i);
									if (rootNodeObject != null) {
										FilesSubFragmentCenterFilesRow row = new FilesSubFragmentCenterFilesRow();

										row.fileId = rootNodeObject.getString("fileId");
										row.planId = rootNodeObject.getString("planId");
										row.actId = rootNodeObject.getString("actId");
										row.userId = rootNodeObject.getString("userId");
										row.shareKey = rootNodeObject.getString("shareKey");
										row.attOgName = rootNodeObject.getString("attOgName");
										row.attNewName = rootNodeObject.getString("attNewName");
										row.addedOn = rootNodeObject.getString("addedOn");
										row.attType = rootNodeObject.getString("attType");
										row.attComments = rootNodeObject.getString("attComments");
										row.attSize = rootNodeObject.getString("attSize");
										row.is_directory = rootNodeObject.getString("is_directory");
										row.parent_att_id = rootNodeObject.getString("parent_att_id");
										row.folderName = rootNodeObject.getString("folderName");
										row.dateAdded = rootNodeObject.getString("dateAdded");

										row.shareId = "";
										row.shareEmailId = "";
										row.privateLink = "";
										row.accessType = "";

										if (centerFilesSubFragmentListArrayList != null) {
											centerFilesSubFragmentListArrayList.add(row);
										}
									}
								}
							}
						}
						// Success returns here, so the method's other paths each end in return
						// false.
						return true;
					} else {
						publishProgress(jsonObjectRootNode.getString("message"));
						return false;
					}
				} else {
					publishProgress("Create new directory failed");
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (filesSubFragmentListArrayList != null) {
					if (createNewDirectoryPopup != null) {
						// The popup closes only on success; on failure it stays open with the
						// typed name so the user can try again.
						createNewDirectoryPopup.dismiss();
					}
					// merge to main array list and notify list adapter
					mergeArrayLists();
					if (filesSubFragmentListAdapter != null) {
						filesSubFragmentListAdapter.notifyDataSetChanged();
					}
					if (etxtDirectoryName != null) {
						// The field is cleared after a successful creation; addnewDirectory clears
						// it again the next time the popup opens.
						etxtDirectoryName.setText("");
					}
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

	}
}
