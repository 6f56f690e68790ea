/*
 * Shows the user's file folders as one sectioned list: project folders, chat folders, shared-plan
 * folders and personal folders. Each time the fragment resumes with a connection, it clears every
 * section and runs a chain of Retrofit calls: project, then chat, then personal. Each callback
 * appends a header and rows to its own section list and starts the next call. mergeArrayLists
 * flattens the section lists, in that order, into the single list behind the adapter, keeping only
 * the header of a section whose hide flag is set. Row taps hand the chosen plan or folder to other
 * activities through static GlobalConfig fields, a shared-plan footer tap loads the next page with
 * an AsyncTask over plain HTTP, and a popup takes a name for a new personal directory whose
 * response replaces the personal section.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.pojo.PlanDataFolder;
import model.pojo.PlanFolder;
import model.pojo.PlanPrivateFolder;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

/**
 * All list state lives in fields shared by the lifecycle methods, the Retrofit callbacks and the
 * inner AsyncTask. Retrofit's enqueue callbacks run on the main thread on Android, while the
 * AsyncTask's doInBackground writes the shared-plan section and its page counters from a worker
 * thread.
 */
public class FilesSubFragment extends Fragment {


	
	private View filesSubFragmentView;
	private ListView lstPlanFilesList;
	private FilesSubFragmentListAdapter filesSubFragmentListAdapter;
	/**
	 * Backing list of the adapter. mergeArrayLists clears and refills this same instance before
	 * the adapter is notified, and it is reassigned only in onCreateView and onDestroy.
	 */
	private ArrayList<FilesSubFragmentListRowType> filesSubFragmentListArrayList;
	
	/**
	 * Section lists that the loading callbacks append to. The project, chat and personal sections
	 * get a header row first, so element 0 is the header that mergeArrayLists keeps when a section
	 * is hidden.
	 */
	private ArrayList<FilesSubFragmentListRowType> planFilesSubFragmentListArrayList;
	private ArrayList<FilesSubFragmentListRowType> sharedPlanFilesSubFragmentListArrayList;
	private ArrayList<FilesSubFragmentListRowType> centerFilesSubFragmentListArrayList;
	private ArrayList<FilesSubFragmentListRowType> chatFilesSubFragmentListArrayList;
	
	/**
	 * The popup and its views are built once in onCreateView and reused; addnewDirectory only
	 * shows the popup and empties the name field.
	 */
	private PopupWindow createNewDirectoryPopup;

	private View createNewDirectoryView;
	private TextView txtCreateNewDirectory;
	private TextView txtDirectoryName;
	private EditText etxtDirectoryName;
	private Button btnCreate;
	
	private Typeface typeface;
	
	private ProgressDialog progressDialog;

	
	/**
	 * When a flag is true, mergeArrayLists adds only element 0 of that section instead of every
	 * row. onResume resets the first three to false but leaves isChatPlansHides as it is.
	 */
	private boolean isMyPlansHide = false;
	private boolean isSharedPlanHides = false;
	private boolean isCenterfilesHides = false;

	private boolean isChatPlansHides;

	private ArrayList<Plan> planList ;
	
	
	private ArrayList<FilesSubFragmentCenterFilesRow> folderList;
	
	/**
	 * Trimmed name typed in the popup. The create button sets it just before calling
	 * createNewDirectory, which reads it as the request parameter.
	 */
	private String directoryName;

	
	private AppServerConnect retrofitConnect;

	/**
	 * Most recent call of the folder chain. Each fetch step overwrites it as it starts, so onPause
	 * cancels whichever step is in flight.
	 */
	private Call<?> foldersCall;

	
	RelativeLayout rltClear;
	RelativeLayout rltBack;
	
	   /**
	    * Paging state for project folders; a current page of -1 means nothing is loaded. A footer
	    * row is added while total pages exceed current + 1, so with the values onResume sets, 0 >
	    * -1 + 1 is false and the first load adds no footer.
	    */
	   private int myPlans_total_pages=0;
	   private int myPlans_current_page=-1;
	   private int myPlanTotalActivitives=0;
	   
	   /**
	    * Paging state for shared-plan folders, which onResume resets to 0 and -1. The next-page
	    * task requests page current + 1, then overwrites all three fields from the server's
	    * total_page, total and page values.
	    */
	   private int sharedPlans_total_pages=0;
	   private int sharedPlans_current_page=0;
	   private int sharedPlanTotalActivitives=0;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the views, adapter and popup only. No data is loaded here, because onResume, which
	 * follows, does the fetching every time the fragment comes back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		
		//Getting the Layout of files_sub_fragment xml file.
		filesSubFragmentView = inflater.inflate(R.layout.files_sub_fragment, null);
		
		//Initialized ArrayList
		filesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		planFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		sharedPlanFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		centerFilesSubFragmentListArrayList = new ArrayList<FilesSubFragmentListRowType>();
		chatFilesSubFragmentListArrayList=new ArrayList<FilesSubFragmentListRowType>();
		planList = new ArrayList<Plan>();
		folderList = new ArrayList<FilesSubFragmentCenterFilesRow>();
		
		// One connection object serves every Retrofit call in the fragment.
		retrofitConnect = new AppServerConnect();
		
		
		// Loaded from the app's assets and applied to the popup's text views below.
		typeface= Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
		//Initialized FilesSubFragmentListAdapter
		filesSubFragmentListAdapter = new FilesSubFragmentListAdapter(getActivity(), R.layout.file_sub_fragment_list_header_row,
				R.layout.files_sub_fragment_list_row, 
				R.layout.files_sub_fragment_list_footer_row,
				filesSubFragmentListArrayList);
		
		lstPlanFilesList = (ListView) filesSubFragmentView.findViewById(R.id.lst_file_sub_fragment_list);
		lstPlanFilesList.setAdapter(filesSubFragmentListAdapter);
		// Dispatches on the row's runtime type. Plan and chat rows open ActivityOptionsPlanFiles,
		// personal-section rows open FilesSubFragmentShowCenterFiles, and footer rows load more of
		// their section; header rows match no branch and do nothing.
		lstPlanFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try
				{
					Log.d("FilesSubFragment lstPlanFilesList onItemClick", "FilesSubFragment lstPlanFilesList onItemClick");
					
					if(filesSubFragmentListArrayList!=null && filesSubFragmentListArrayList.size()>=position && filesSubFragmentListArrayList.get(position)!=null){
						FilesSubFragmentListRowType selectedRow = filesSubFragmentListArrayList.get(position);
						
						if(selectedRow instanceof FilesSubFragmentListRow)
						{
							FilesSubFragmentListRow tempFilesSubFragmentListRow = (FilesSubFragmentListRow)selectedRow;
							if(tempFilesSubFragmentListRow!=null){
								
								// Project and shared-plan rows are built with isPlanFiles true;
								// chat rows are built with isPlanFiles false and isChatFolder
								// true.
								if(tempFilesSubFragmentListRow.isPlanFiles){
									if(tempFilesSubFragmentListRow.myPlan!=null)
									{
										// The plan goes to the next activity through this static
										// field rather than the intent, and onResume clears it
										// when the user returns. isActive carries the folder's
										// plan_active value.
										GlobalConfig.planForFileSubFragment = tempFilesSubFragmentListRow.myPlan;
										Intent intent = new Intent(getActivity(), ActivityOptionsPlanFiles.class);
										intent.putExtra("isPlanActivitiesOptionFiles", false);

										intent.putExtra("isActive", tempFilesSubFragmentListRow.myPlan. plan_active);
										startActivity(intent);
									}
								}
								else if(tempFilesSubFragmentListRow.isChatFolder){
									if(tempFilesSubFragmentListRow.myPlan!=null)
									{
										GlobalConfig.planForFileSubFragment = tempFilesSubFragmentListRow.myPlan;
										Intent intent = new Intent(getActivity(), ActivityOptionsPlanFiles.class);
										intent.putExtra("isPlanActivitiesOptionFiles", false);
										// This is the only extra that differs from the plan branch
										// above; both branches set isPlanActivitiesOptionFiles to
										// false.
										intent.putExtra("isFolderChat", true);
										intent.putExtra("isActive", tempFilesSubFragmentListRow.myPlan. plan_active);
										startActivity(intent);
									}
								}
							}
						}
						else if(selectedRow instanceof FilesSubFragmentCenterFilesRow){
							FilesSubFragmentCenterFilesRow tempFilesSubFragmentCenterFilesRow = (FilesSubFragmentCenterFilesRow) selectedRow;
							if(tempFilesSubFragmentCenterFilesRow!=null){
								// Any personal-section row, including the synthetic 'Files that
								// are shared with you' row with fileId '0', is handed over through
								// this static field, which onResume clears.
								GlobalConfig.centerFileForShare = tempFilesSubFragmentCenterFilesRow;
								Intent intent = new Intent(getActivity(), FilesSubFragmentShowCenterFiles.class);
								startActivity(intent);
							}
						}
						else if(selectedRow instanceof FilesSubFragmentListFooterRow)
						{
							FilesSubFragmentListFooterRow tempFilesSubFragmentListFooterRow = (FilesSubFragmentListFooterRow)selectedRow;
							// The footerTag values match the ones set where footers are created:
							// 'My Plan' in fetchingMyPlanFolders and 'Shared Plan' in the
							// next-page task.
							if(tempFilesSubFragmentListFooterRow.footerTag.equals("My Plan")){
								boolean isInternetPresent  = GlobalConfig.checkInternetConnection(getActivity());
								if(isInternetPresent==true){
									if(planFilesSubFragmentListArrayList!=null){

										if(planFilesSubFragmentListArrayList.size()>0 && planFilesSubFragmentListArrayList.get(planFilesSubFragmentListArrayList.size()-1) instanceof FilesSubFragmentListFooterRow){
											//First of all removed the load more footer view
											planFilesSubFragmentListArrayList.remove(planFilesSubFragmentListArrayList.size()-1);
										}



									}

								}else{
									Toast toast = Toast.makeText(getActivity(),  getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								
							}else if(tempFilesSubFragmentListFooterRow.footerTag.equals("Shared Plan")){
								//Go to fetch next page for Shared Plan folders
								boolean isInternetPresent  = GlobalConfig.checkInternetConnection(getActivity());
								if(isInternetPresent==true){
									if(sharedPlanFilesSubFragmentListArrayList!=null){

										// The task starts only when the section's last element is
										// a footer, and that footer is removed first. A second tap
										// before the task finishes therefore finds no footer and
										// starts nothing. The task appends a new footer if more
										// pages remain.
										if(sharedPlanFilesSubFragmentListArrayList.size()>0 && sharedPlanFilesSubFragmentListArrayList.get(sharedPlanFilesSubFragmentListArrayList.size()-1) instanceof FilesSubFragmentListFooterRow){
											//First of all removed the load more footer view
											sharedPlanFilesSubFragmentListArrayList.remove(sharedPlanFilesSubFragmentListArrayList.size()-1);
											
											//Then going to load next record data
											new FetchingSharedPlanFoldersNextPage().execute();
										}



									}

								}else{
									Toast toast = Toast.makeText(getActivity(),  getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								
							}
						}
					}
					
				}
				catch(Exception e){
					Log.e("FilesSubFragment lstPlanFilesList onItemClick Exception", "FilesSubFragment lstPlanFilesList onItemClick Exception");
					e.printStackTrace();
				}
			
			}
		});
		
		
		
		createNewDirectoryView = inflater.inflate(R.layout.files_sub_fragment_add_new_directory, null);
		// The popup fills the screen and is focusable, so the EditText inside it can take keyboard
		// input.
		createNewDirectoryPopup = new PopupWindow(createNewDirectoryView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		createNewDirectoryPopup.setTouchable(true);
		createNewDirectoryPopup.setFocusable(true);
		createNewDirectoryPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));
		
		txtCreateNewDirectory = (TextView)createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_heading);
		txtCreateNewDirectory.setTypeface(typeface);
		txtDirectoryName = (TextView)createNewDirectoryView.findViewById(R.id.txt_files_sub_fragment_add_new_directory_directory_name);
		txtDirectoryName.setTypeface(typeface);
		etxtDirectoryName = (EditText)createNewDirectoryView.findViewById(R.id.etxt_files_sub_fragment_add_new_directory_directory_name);
		etxtDirectoryName.setTypeface(typeface);
		btnCreate = (Button)createNewDirectoryView.findViewById(R.id.btn_files_sub_fragment_add_new_directory_create);
		// Hides the keyboard, then validates the name. An empty or all-space name shows a toast,
		// and a missing connection shows the no-internet toast; the popup stays open in both
		// cases.
		btnCreate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try
				{
					Log.d("FilesSubFragment btnCreate onClick", "FilesSubFragment btnCreate onClick");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnCreate.getApplicationWindowToken(), 0);
					
					// Stored in the field rather than passed on, because createNewDirectory takes
					// no argument and reads directoryName itself.
					directoryName = etxtDirectoryName.getText().toString().trim();
					
					if(directoryName!=null)
					{
						if(directoryName.length()>0)
						{
							
							boolean isInternetPresent = GlobalConfig.checkInternetConnection(getActivity());
							if(isInternetPresent){
								
								//Go To Create New Directory
								createNewDirectory();
							}
							else
							{
								Toast toast = Toast.makeText(getActivity(),  getString(R.string.no_internet), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							
						}
						else
						{
							Toast toast = Toast.makeText(getActivity(),  "Please enter directory name to create", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
				catch(Exception e){
					Log.e("FilesSubFragment btnCreate onClick Exception", "FilesSubFragment btnCreate onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		return filesSubFragmentView;
	}
	/**
	 * Shows the shared popup centred over this fragment's root view and empties the name field. It
	 * does nothing before onCreateView has built both views or after onDestroy has cleared them.
	 */
	public void addnewDirectory()
	{
		try
		{
			Log.d("FilesSibFragment addnewDirectory", "FilesSibFragment addnewDirectory");
			if(createNewDirectoryPopup!=null && filesSubFragmentView!=null)
			{
				createNewDirectoryPopup.showAtLocation(filesSubFragmentView, Gravity.CENTER, 0, 0);
				if(etxtDirectoryName!=null)
				{
					etxtDirectoryName.setText("");
				}
			}
		}
		catch(Exception e){
			Log.e("FilesSibFragment addnewDirectory Exception", "FilesSibFragment addnewDirectory Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks files as the active tab in GlobalConfig and drops any plan or folder picked on the
	 * last visit. With a connection, it resets paging, hide flags and every list before fetching,
	 * because the callbacks append to the section lists and would otherwise duplicate rows.
	 * Without a connection, it only shows a toast and keeps the current list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GlobalConfig.setChats = false;
		GlobalConfig.setFiles = true;
		GlobalConfig.setPlans = false;
		
		try
		{
			Log.d("FilesSubFragment onResume", "FilesSubFragment onResume");
			GlobalConfig.planForFileSubFragment = null;
			GlobalConfig.centerFileForShare = null;

			boolean isInternetPresent = GlobalConfig.checkInternetConnection(getActivity());
			if(isInternetPresent){
				isMyPlansHide = false;
				isSharedPlanHides = false;
				isCenterfilesHides = false;

				myPlans_total_pages=0;
				myPlans_current_page=-1;
				myPlanTotalActivitives=0;

				sharedPlans_total_pages = 0;
				// Shared paging restarts at -1 here, so the next-page task's first request asks
				// for page 0.
				sharedPlans_current_page =-1;
				sharedPlanTotalActivitives = 0;

				filesSubFragmentListArrayList.clear();
				planList.clear();
				folderList.clear();
				planFilesSubFragmentListArrayList.clear();
				
				sharedPlanFilesSubFragmentListArrayList.clear();
				centerFilesSubFragmentListArrayList.clear();
				chatFilesSubFragmentListArrayList.clear();
				
				
				//Go to fetch first page of My Plan Folders
				fetchingMyPlanFolders();
			}
			else{
				Toast toast = Toast.makeText(getActivity(),  getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		}
		catch(Exception e){
			Log.e("FilesSubFragment onResume Exception", "FilesSubFragment onResume Exception");
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The folder chain starts again on resume, so the round still loading is dropped.
		if (foldersCall != null)
			foldersCall.cancel();
		// Also dismisses any dialog a step left showing, since a cancelled call's callback returns
		// without hiding it.
		hideProgressDialog();
	}
	
	/**
	 * Drops the views and lists so that late callbacks find nulls. The chat callback checks the
	 * adapter before starting the next step, and the other callbacks check the lists and adapter
	 * before touching them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		filesSubFragmentView = null;
		lstPlanFilesList = null;
		filesSubFragmentListAdapter = null;
		filesSubFragmentListArrayList = null;
		planFilesSubFragmentListArrayList = null;
		sharedPlanFilesSubFragmentListArrayList = null;
		centerFilesSubFragmentListArrayList = null;
		createNewDirectoryPopup =null;
		createNewDirectoryView = null;
		txtCreateNewDirectory = null;
		txtDirectoryName = null;
		etxtDirectoryName = null;
		btnCreate = null;
		// Dismissed before the reference is dropped, so the dialog window is not left attached to
		// the activity.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		directoryName = null;

		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	
	public void collapseMyList(String isCollapseMyList)
	{
		
	}
	
	/**
	 * Rebuilds the adapter's list from the four sections in a fixed order: project, chat, shared
	 * plan, personal. A hidden section contributes only element 0, its header; a shown section
	 * contributes every non-null row, footers included. Example: project [header, A, B], chat
	 * hidden [header, C] and the rest empty gives [header, A, B, header]. If a hidden section is
	 * empty, get(0) throws, the catch logs it, and the list keeps only the sections added before
	 * it.
	 */
	public void mergeArrayLists()
	{
		try
		{
			Log.d("File sub fragment mergeArrayLists", "File sub fragment mergeArrayLists");
			if(filesSubFragmentListArrayList!=null)
			{
				filesSubFragmentListArrayList.clear();
				planList.clear();
				folderList.clear();
				
				if(isMyPlansHide)
				{
					if(planFilesSubFragmentListArrayList!=null)
					{
						
						filesSubFragmentListArrayList.add(planFilesSubFragmentListArrayList.get(0));
					}
				}
				else
				{
					if(planFilesSubFragmentListArrayList!=null)
					{
						for(int i=0;i<planFilesSubFragmentListArrayList.size();i++)
						{
							if(planFilesSubFragmentListArrayList.get(i)!=null)
							{
								filesSubFragmentListArrayList.add(planFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}
				// Added Chats
				if(isChatPlansHides)
				{
					if(chatFilesSubFragmentListArrayList!=null)
					{
						filesSubFragmentListArrayList.add(chatFilesSubFragmentListArrayList.get(0));
					}
				}
				else
				{
					if(chatFilesSubFragmentListArrayList!=null)
					{
						for(int i=0;i<chatFilesSubFragmentListArrayList.size();i++)
						{
							if(chatFilesSubFragmentListArrayList.get(i)!=null)
							{
								filesSubFragmentListArrayList.add(chatFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}
				
				if(isSharedPlanHides)
				{
					if(sharedPlanFilesSubFragmentListArrayList!=null)
					{
						filesSubFragmentListArrayList.add(sharedPlanFilesSubFragmentListArrayList.get(0));
					}
				}
				else
				{
					if( sharedPlanFilesSubFragmentListArrayList!=null)
					{
						for(int i=0;i< sharedPlanFilesSubFragmentListArrayList.size();i++)
						{
							if( sharedPlanFilesSubFragmentListArrayList.get(i)!=null)
							{
								filesSubFragmentListArrayList.add( sharedPlanFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}
				
				if(isCenterfilesHides)
				{
					if(centerFilesSubFragmentListArrayList!=null)
					{
						
						filesSubFragmentListArrayList.add(centerFilesSubFragmentListArrayList.get(0));
						
					}
				}
				else
				{
					if(centerFilesSubFragmentListArrayList!=null)
					{
						for(int i=0;i<centerFilesSubFragmentListArrayList.size();i++)
						{
							if(centerFilesSubFragmentListArrayList.get(i)!=null)
							{
								filesSubFragmentListArrayList.add(centerFilesSubFragmentListArrayList.get(i));
							}
						}
					}
				}
				
			}
		}
		catch(Exception e){
			Log.e("File sub fragment mergeArrayLists Exception", "File sub fragment mergeArrayLists Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the lines of the stream with no separator, since readLine drops the line ends; this
	 * suits a JSON body but not text where line breaks matter. The stream is closed when reading
	 * ends, whether or not an exception is thrown.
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
          reader.close();
        }
        return sb.toString();
    }
	
	/**
	 * Reuses one dialog for every load and makes it not cancelable, so back cannot dismiss it
	 * mid-load. setContentView is called after show, once the dialog has been created, so the
	 * custom layout replaces the default ProgressDialog content.
	 */
	public void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog);
	}
	
	/**
	 * Dismisses the dialog but keeps the instance for reuse by showProgressDialog and the
	 * next-page task. It does nothing when no dialog has been made.
	 */
	public void hideProgressDialog(){
		
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}

	/**
	 * Loads the project folders, rebuilds the list and then starts fetchingFilesChatFolders. The
	 * header row goes in first because mergeArrayLists treats element 0 of each section as its
	 * header. A failed call only hides the progress dialog and logs, and the personal folders are
	 * then not fetched.
	 */
	public void fetchingMyPlanFolders(){
		showProgressDialog();
		Call<PlanDataFolder> myPlansCall = retrofitConnect
				.provideApi()
				.getFetchingMyPlanFolders(
						CurrentUserInfo.getUserStringPref(getActivity(), "token"),
						CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
						"getPlanFileFolederList");
		// Kept so that onPause can cancel this step.
		foldersCall = myPlansCall;
		myPlansCall.enqueue(new Callback<PlanDataFolder>() {
					@Override
					public void onResponse(Call<PlanDataFolder> call, Response<PlanDataFolder> response) {

						

				// An empty body ends the chain here: no rows are added, nothing is merged, and the
				// chat and personal steps are not started.
				if(response.body() == null){
					hideProgressDialog();
					return;
				}
				if(planFilesSubFragmentListArrayList!=null){
					FilesSubFragmentListHeaderRow tmpRow = new FilesSubFragmentListHeaderRow();
					tmpRow.title = "Project Folders";
					tmpRow.isCollapse = false;
					planFilesSubFragmentListArrayList.add(tmpRow);
				}
				// Project rows store the folder's list id in plan_chatId and its plan id in
				// plan_id; chat rows below put the list id in plan_id instead. type_image is '1'
				// here, '2' for chat rows and '3' for shared-plan rows.
				for (PlanFolder planFolder : response.body().getData()) {
					FilesSubFragmentListRow tempRow = new FilesSubFragmentListRow();
					tempRow.myPlan = new Plan();
					tempRow.myPlan.type_image = "1";
					tempRow.myPlan.plan_chatId = planFolder.getListId();
					tempRow.myPlan.plan_active = planFolder.getListActive();
					tempRow.myPlan.plan_id =planFolder.getPlanId();
					tempRow.myPlan.plan_shared_access_type = planFolder.getListType();
					tempRow.myPlan.plan_name = planFolder.getListName();
					tempRow.myPlan.isShared = false;
					tempRow.isPlanFiles = true;
					if(planFilesSubFragmentListArrayList!=null){
						planFilesSubFragmentListArrayList.add(tempRow);
					}
				}
				// With the counters as onResume leaves them (total 0, current -1), 0 > -1 + 1 is
				// false, so the first load adds no 'My Plan' footer.
				if(myPlans_total_pages>myPlans_current_page+1){
					FilesSubFragmentListFooterRow tempRow = new FilesSubFragmentListFooterRow();
					tempRow.footerTag ="My Plan";
					if(planFilesSubFragmentListArrayList!=null){
						planFilesSubFragmentListArrayList.add(tempRow);
					}
				}
				// Merging here puts the project section on screen before the rest of the chain
				// returns.
				mergeArrayLists();
				if(filesSubFragmentListAdapter!=null){
					filesSubFragmentListAdapter.notifyDataSetChanged();
				}
				hideProgressDialog();
				// The progress dialog was just hidden, so the chat and personal steps load without
				// it. The chain reaches this point only after a non-null body.
				fetchingFilesChatFolders();

					}
					@Override
					public void onFailure(Call<PlanDataFolder> call, Throwable t) {
						// Cancellation comes from onPause, which already hid the dialog, so the
						// callback returns without logging.
						if (call.isCanceled())
							return;
						hideProgressDialog();
						Log.e("fetchingMyPlanFolders", t.toString());
					}
				});

	}

   /**
    * Loads chat folders into their own section and then starts fetchingFilesCenterFolders, but
    * only while the adapter still exists. It does not merge or refresh the list itself; the merge
    * in the personal folder callback is what shows the chat rows. A failed chat call leaves the
    * section out and still goes on to the personal folders.
    */
   public void fetchingFilesChatFolders(){
	   Call<PlanDataFolder> chatCall = retrofitConnect
			   .provideApi()
			   .getFetchingFilesChatFolders(
					   CurrentUserInfo.getUserStringPref(getActivity(), "token"),"getChatFileFolederList",
					   CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"),
					   CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
	   // Replaces the project call in foldersCall, which has already completed by this point.
	   foldersCall = chatCall;
	   chatCall.enqueue(new Callback<PlanDataFolder>() {
		   @Override
		   public void onResponse(Call<PlanDataFolder> call, Response<PlanDataFolder> response) {
		   
			   
			   // With no body, the chat section stays empty, so mergeArrayLists adds nothing for
			   // it, and the chain moves on.
			   if(response.body() == null){
				   if(filesSubFragmentListAdapter!=null){
					   fetchingFilesCenterFolders();
				   }
				   return;
			   }
			   if(chatFilesSubFragmentListArrayList!=null){
				   FilesSubFragmentListHeaderRow tmpRow = new FilesSubFragmentListHeaderRow();
				   tmpRow.title = "Chat Folders";
				   tmpRow.isCollapse = false;
				   chatFilesSubFragmentListArrayList.add(tmpRow);
			   }
			   // Chat rows get empty strings for the plan fields the response does not carry, plus
			   // fixed values for a few flags, such as plan_listActive 'Y' and access type 'E'.
			   for (PlanFolder planFolder : response.body().getData()) {
				   FilesSubFragmentListRow tempRow = new FilesSubFragmentListRow();
				   tempRow.myPlan = new Plan();
				   tempRow.myPlan.type_image = "2";
				   tempRow.myPlan.plan_id = planFolder.getListId();
				   tempRow.myPlan.plan_active = planFolder.getListActive();
				   tempRow.myPlan.plan_code = "";
				   tempRow.myPlan.plan_user_id = "";
				   tempRow.myPlan.plan_name = planFolder.getListName();
				   tempRow.myPlan.plan_tags = "";
				   tempRow.myPlan.plan_priority = "";
				   tempRow.myPlan.plan_status = "";
				   tempRow.myPlan.plan_startDate = "";
				   tempRow.myPlan.plan_startTime = "";
				   tempRow.myPlan.plan_endDate = "";
				   tempRow.myPlan.plan_endTime = "";
				   tempRow.myPlan.plan_list_sort = "";
				   tempRow.myPlan.plan_notifyEachTime = "";
				   tempRow.myPlan.plan_notifyActivityRelated = "";
				   tempRow.myPlan.plan_notifyStatusUpdate = "";
				   tempRow.myPlan.plan_notifyActivityCommentsUpdate = "";
				   tempRow.myPlan.plan_notifyNever = "";
				   tempRow.myPlan.plan_notifyType = "";
				   tempRow.myPlan.plan_attOption = "";
				   tempRow.myPlan.plan_listActive = "Y";
				   tempRow.myPlan.plan_planUpdateTime = "";
				   tempRow.myPlan.plan_notifyDueDate = "";
				   tempRow.myPlan.plan_dailyDigest = "Y";
				   tempRow.myPlan.plan_listMail = "";
				   tempRow.myPlan.plan_enableEntered = "";
				   tempRow.myPlan.plan_enableType = "N";
				   tempRow.myPlan.plan_description = "";
				   tempRow.myPlan.plan_listType = "" ;
				   tempRow.myPlan.plan_activities = "0";
				   tempRow.myPlan.plan_shared_share_id = "";
				   tempRow.myPlan.plan_shared_plan_user_id = "";
				   tempRow.myPlan.plan_shared_shared_email_id = "";
				   tempRow.myPlan.plan_shared_private_link = "";
				   tempRow.myPlan.plan_shared_plan_id = "";
				   tempRow.myPlan.plan_shared_access_type = "E";
				   tempRow.myPlan.isShared = false;
				   tempRow.isPlanFiles = false;
				   tempRow.isChatFolder = true ;
				   if(chatFilesSubFragmentListArrayList!=null){
					   chatFilesSubFragmentListArrayList.add(tempRow);
				   }
			   }


			   
			   // Chat rows reach the screen only when the personal step merges. If that step gets
			   // a null body or fails, they stay unmerged until the next resume.
			   if(filesSubFragmentListAdapter!=null){
				   fetchingFilesCenterFolders();
			   }

		   }
		   @Override
		   public void onFailure(Call<PlanDataFolder> call, Throwable t) {
			   if (call.isCanceled())
				   return;
			   hideProgressDialog();
			   Log.e("fetchingFilesChatFolders", t.toString());
			   if(filesSubFragmentListAdapter!=null){
				   fetchingFilesCenterFolders();
			   }
		   }
	   });
	   
     }

	/**
	 * Last step of the folder chain. It loads personal folders and places a header and a synthetic
	 * 'Files that are shared with you' row ahead of the folders, which are sorted by name. It then
	 * merges all sections and refreshes the adapter. A null body or failure hides the dialog and
	 * leaves the list as the project step merged it.
	 */
	public void fetchingFilesCenterFolders(){
		Call<PlanPrivateFolder> centerCall = retrofitConnect
				.provideApi()
				.getFetchingFilesCenterFolders(
						CurrentUserInfo.getUserStringPref(getActivity(), "token"),"private-folder",
						CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"),
						CurrentUserInfo.getUserStringPref(getActivity(), "userId"));
		foldersCall = centerCall;
		centerCall.enqueue(new Callback<PlanPrivateFolder>() {
			@Override
			public void onResponse(Call<PlanPrivateFolder> call, Response<PlanPrivateFolder> response) {

				if(response.body() == null){
					hideProgressDialog();
					return;
				}
				if(centerFilesSubFragmentListArrayList!=null)
				{
					FilesSubFragmentListHeaderRow tmpRow = new FilesSubFragmentListHeaderRow();
					tmpRow.isCollapse = false;
					// The title is set only when the response carries a user object; otherwise the
					// header keeps whatever title the row class starts with.
					if(response.body().getUser() != null){
						tmpRow.title = "Personal Folders";
					}
					centerFilesSubFragmentListArrayList.add(tmpRow);


					// Synthetic entry with fileId '0', view access 'V' and isCenterDirectory true.
					// Tapping it opens FilesSubFragmentShowCenterFiles, like any other row of this
					// section.
					FilesSubFragmentCenterFilesRow sharedWithYouRow = new FilesSubFragmentCenterFilesRow();
					sharedWithYouRow.folderName = "Files that are shared with you";
					sharedWithYouRow.fileId = "0";
					sharedWithYouRow.planId = "";
					sharedWithYouRow.actId = "";
					sharedWithYouRow.userId = "";
					sharedWithYouRow.shareKey = "";
					sharedWithYouRow.attOgName = "";
					sharedWithYouRow.attNewName = "";
					sharedWithYouRow.addedOn = "";
					sharedWithYouRow.attType = "";
					sharedWithYouRow.attComments = "";
					sharedWithYouRow.attSize = "";
					sharedWithYouRow.is_directory = "";
					sharedWithYouRow.parent_att_id = "";
					sharedWithYouRow.dateAdded = "";
					sharedWithYouRow.shareId = "";
					sharedWithYouRow.shareEmailId = "";
					sharedWithYouRow.privateLink = "";
					sharedWithYouRow.accessType = "V";
					sharedWithYouRow.url = "";
					sharedWithYouRow.src = "";
					sharedWithYouRow.isCenterDirectory = true;
					centerFilesSubFragmentListArrayList.add(sharedWithYouRow);
				}



				// Sorts the response list in place by attOgName, ignoring case, so 'beta' falls
				// after 'Alpha' and before 'Gamma'.
				Collections.sort(response.body().getData(), new Comparator<FilesSubFragmentCenterFilesRow>() {
					@Override
					public int compare(FilesSubFragmentCenterFilesRow
											   lhs, FilesSubFragmentCenterFilesRow rhs) {
						return lhs.attOgName.compareToIgnoreCase(rhs.attOgName);
					}
				});

				// Server rows are reused directly as list rows after their share fields are
				// blanked, their accessType is set to 'E' and isCenterDirectory is set to false.
				for (FilesSubFragmentCenterFilesRow folderRow : response.body().getData()) {
					folderRow.shareId = "";
					folderRow.shareEmailId = "";
					folderRow.privateLink = "";
					folderRow.accessType = "E";
					folderRow.url ="";
					folderRow.src = "";
					folderRow.isCenterDirectory= false;

					if(centerFilesSubFragmentListArrayList!=null){
						centerFilesSubFragmentListArrayList.add(folderRow);
					}

				}

				mergeArrayLists();
				if(filesSubFragmentListAdapter!=null){
					filesSubFragmentListAdapter.notifyDataSetChanged();
				}
				hideProgressDialog();


			}
			@Override
			public void onFailure(Call<PlanPrivateFolder> call, Throwable t) {
				if (call.isCanceled())
					return;
				hideProgressDialog();
				Log.e("fetchingFilesCenterFolders", t.toString());
			}
		});

	}
	
	/**
	 * Sends directoryName to the server and rebuilds the personal section from the folder list in
	 * the response, then merges and refreshes. The popup is dismissed and the field cleared only
	 * on a non-null body; otherwise the popup stays open with the typed name. This call is not
	 * stored in foldersCall, so onPause does not cancel it.
	 */
	public void createNewDirectory(){
		
		showProgressDialog();
		retrofitConnect
				.provideApi()
				.createNewDirictoryPlan(
						CurrentUserInfo.getUserStringPref(getActivity(), "token"),
						CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
						directoryName).enqueue(new Callback<PlanPrivateFolder>() {
			@Override
			public void onResponse(Call<PlanPrivateFolder> call, Response<PlanPrivateFolder> response) {

				if(response.body() == null){
					hideProgressDialog();
					return;
				}
				// The section is cleared first because the response replaces it whole. The
				// header's isCollapse follows isCenterfilesHides, so a hidden section stays
				// hidden.
				if(centerFilesSubFragmentListArrayList!=null)
				{
					centerFilesSubFragmentListArrayList.clear();

					FilesSubFragmentListHeaderRow tmpRow = new FilesSubFragmentListHeaderRow();
					if(isCenterfilesHides)
					{
						tmpRow.isCollapse = true;
					}
					else
					{
						tmpRow.isCollapse = false;
					}
					tmpRow.title = "Personal Folders";
					centerFilesSubFragmentListArrayList.add(tmpRow);

					FilesSubFragmentCenterFilesRow sharedWithYouRow = new FilesSubFragmentCenterFilesRow();
					sharedWithYouRow.folderName = "Files that are shared with you";
					sharedWithYouRow.fileId = "0";
					sharedWithYouRow.planId = "";
					sharedWithYouRow.actId = "";
					sharedWithYouRow.userId = "";
					sharedWithYouRow.shareKey = "";
					sharedWithYouRow.attOgName = "";
					sharedWithYouRow.attNewName = "";
					sharedWithYouRow.addedOn = "";
					sharedWithYouRow.attType = "";
					sharedWithYouRow.attComments = "";
					sharedWithYouRow.attSize = "";
					sharedWithYouRow.is_directory = "";
					sharedWithYouRow.parent_att_id = "";
					sharedWithYouRow.dateAdded = "";
					sharedWithYouRow.accessType = "V";
					sharedWithYouRow.isCenterDirectory = true;
					centerFilesSubFragmentListArrayList.add(sharedWithYouRow);
				}



				Collections.sort(response.body().getData(), new Comparator<FilesSubFragmentCenterFilesRow>() {
					@Override
					public int compare(FilesSubFragmentCenterFilesRow
											   lhs, FilesSubFragmentCenterFilesRow rhs) {
						return lhs.attOgName.compareToIgnoreCase(rhs.attOgName);
					}
				});

				// Folder rows here get an empty accessType and keep url, src and isCenterDirectory
				// as the response sets them, unlike the 'E' rows built in
				// fetchingFilesCenterFolders.
				for (FilesSubFragmentCenterFilesRow folderRow : response.body().getData()) {
					folderRow.shareId = "";
					folderRow.shareEmailId = "";
					folderRow.privateLink = "";
					folderRow.accessType = "";
					if(centerFilesSubFragmentListArrayList!=null){
						centerFilesSubFragmentListArrayList.add(folderRow);
					}

				}

				mergeArrayLists();
				if(filesSubFragmentListArrayList!=null)
				{

					if(createNewDirectoryPopup!=null)
					{
						createNewDirectoryPopup.dismiss();
					}

					if(filesSubFragmentListAdapter!=null){
						filesSubFragmentListAdapter.notifyDataSetChanged();
					}

					if(etxtDirectoryName!=null)
					{
						etxtDirectoryName.setText("");
					}
				}
				hideProgressDialog();
			}
			@Override
			public void onFailure(Call<PlanPrivateFolder> call, Throwable t) {
				hideProgressDialog();
				Log.e("createNewDirectory", t.toString());
			}
		});
		
	}

		
			
	/**
	 * Fetches the next page of shared-plan folders with a form-encoded HTTP POST and appends them
	 * to the shared section. The request and parsing run in doInBackground off the main thread, so
	 * the section list and the shared paging fields are written there. The merge and adapter
	 * refresh wait for onPostExecute on the main thread.
	 */
	class FetchingSharedPlanFoldersNextPage extends AsyncTask<Void, String, Boolean>{
			
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Same steps as showProgressDialog, written out inline.
				if(progressDialog==null){
					progressDialog = new ProgressDialog(getActivity());
				}
				progressDialog.setCancelable(false);
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_dialog);
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try{
					HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
		    		HttpPost httpPost = null;
			        httpPost = new HttpPost("https://files-api.example/api/userDetails.php?");
		            
		            // The token travels in a request header, while the user fields go in the form
		            // body.
		            httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		            
		            nameValuePairs.add(new BasicNameValuePair("userId",CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
			        nameValuePairs.add(new BasicNameValuePair("userEmail",CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
			        nameValuePairs.add(new BasicNameValuePair("type","share_plan"));
			        // Evaluated left to right, so the int sum comes first: a current page of -1
			        // sends '0', and a current page of 2 sends '3'.
			        nameValuePairs.add(new BasicNameValuePair("page",sharedPlans_current_page+1+""));

			        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            
		            /*Making a server call*/
		            HttpResponse response = httpClient.execute(httpPost);
		            
		            /*Getting a response from server*/
		            int statusCode = response.getStatusLine().getStatusCode();
		            // Any status other than 200 returns false with a fixed message.
		            if(statusCode==200){
		            	String json = convertStreamToString(response.getEntity().getContent());
		            	Log.d("JSON FetchingSharedPlanFoldersNextPage",json);
		            	
		            	JSONObject jsonObject = new JSONObject(json);
		            		
		            		// getString and getInt throw JSONException when a key is missing, and
		            		// the outer catch turns that into a false result.
		            		String userAuth = jsonObject.getString("userAuth");
		            		if(userAuth.equals("success")){
		            			
		            			// The server's page value replaces the counter, so the next
		            			// request asks for that page plus one.
		            			sharedPlans_total_pages = jsonObject.getInt("total_page");
		        		        sharedPlanTotalActivitives = jsonObject.getInt("total");
		        		        sharedPlans_current_page = jsonObject.getInt("page");
		            			
		            			JSONArray jsonArray = jsonObject.getJSONArray("data");
		            			// An empty data array returns true without adding rows or a
		            			// footer, so this section offers no further page after that.
		            			if(jsonArray!=null){
		            				if(jsonArray.length()>0){
		            					for(int i=0;i<jsonArray.length();i++)
		            					{
		            						JSONObject jsonObjectPlanList = jsonArray.getJSONObject(i);
		            						if(jsonObjectPlanList!=null)
		            						{
		            							FilesSubFragmentListRow tempRow = new FilesSubFragmentListRow();
		    									tempRow.myPlan = new Plan();
		    									tempRow.myPlan.type_image = "3";
		    									tempRow.myPlan.plan_id = jsonObjectPlanList.getString("listId");
		    									tempRow.myPlan.plan_code = jsonObjectPlanList.getString("listCode");
		    									tempRow.myPlan.plan_user_id = jsonObjectPlanList.getString("listUserId");
		    									tempRow.myPlan.plan_name = jsonObjectPlanList.getString("listName");
		    									tempRow.myPlan.plan_tags = jsonObjectPlanList.getString("listTags");
		    									tempRow.myPlan.plan_priority = jsonObjectPlanList.getString("listPriority");
		    									tempRow.myPlan.plan_status = jsonObjectPlanList.getString("listStatus");
		    									tempRow.myPlan.plan_startDate = jsonObjectPlanList.getString("listStartDate");
		    									tempRow.myPlan.plan_startTime = jsonObjectPlanList.getString("listStartTime");
		    									tempRow.myPlan.plan_endDate = jsonObjectPlanList.getString("listEndDate");
		    									tempRow.myPlan.plan_endTime = jsonObjectPlanList.getString("listEndTime");
		    									tempRow.myPlan.plan_list_sort = jsonObjectPlanList.getString("listSort");
		    									tempRow.myPlan.plan_notifyEachTime = jsonObjectPlanList.getString("notifyEachTime");
		    									tempRow.myPlan.plan_notifyActivityRelated = jsonObjectPlanList.getString("notifyActivityRelated");
		    									tempRow.myPlan.plan_notifyStatusUpdate = jsonObjectPlanList.getString("notifyStatusUpdate");
		    									tempRow.myPlan.plan_notifyActivityCommentsUpdate = jsonObjectPlanList.getString("notifyActivityCommentsUpdate");
		    									tempRow.myPlan.plan_notifyNever = jsonObjectPlanList.getString("notifyNever");
		    									tempRow.myPlan.plan_notifyType = jsonObjectPlanList.getString("notifyType");
		    									tempRow.myPlan.plan_attOption = jsonObjectPlanList.getString("attOption");
		    									tempRow.myPlan.plan_listActive = jsonObjectPlanList.getString("listActive");
		    									tempRow.myPlan.plan_planUpdateTime = jsonObjectPlanList.getString("planUpdateTime");
		    									tempRow.myPlan.plan_notifyDueDate = jsonObjectPlanList.getString("notifyDueDate");
		    									tempRow.myPlan.plan_dailyDigest = jsonObjectPlanList.getString("dailyDigest");
		    									tempRow.myPlan.plan_listMail = jsonObjectPlanList.getString("listMail");
		    									tempRow.myPlan.plan_enableEntered = jsonObjectPlanList.getString("enableEntered");
		    									tempRow.myPlan.plan_enableType = jsonObjectPlanList.getString("enableType");
		    									// description and listType may be JSON null and
		    									// become empty strings; every other key read here
		    									// must be present or the whole page fails.
		    									if(jsonObjectPlanList.isNull("description")){
		    										tempRow.myPlan.plan_description = "";
		    									}else{
		    										tempRow.myPlan.plan_description = jsonObjectPlanList.getString("description");
		    									}
		    									if(jsonObjectPlanList.isNull("listType")){
		    										tempRow.myPlan.plan_listType ="" ;
		    									}else{
		    										tempRow.myPlan.plan_listType = jsonObjectPlanList.getString("listType");
		    									}
		    									tempRow.myPlan.plan_activities = jsonObjectPlanList.getString("activities");
		    									tempRow.myPlan.plan_shared_share_id = jsonObjectPlanList.getString("shareId");
		    									tempRow.myPlan.plan_shared_plan_user_id = jsonObjectPlanList.getString("planUserId");
		    									tempRow.myPlan.plan_shared_shared_email_id = jsonObjectPlanList.getString("shareEmailId");
		    									tempRow.myPlan.plan_shared_private_link = jsonObjectPlanList.getString("privateLink");
		    									tempRow.myPlan.plan_shared_plan_id = jsonObjectPlanList.getString("planId");
		    									tempRow.myPlan.plan_shared_access_type = jsonObjectPlanList.getString("accessType");
		    									// Shared rows are the only ones with isShared true.
		    									// They also set isPlanFiles, so a tap opens them the
		    									// same way as project rows.
		    									tempRow.myPlan.isShared = true;
		    									tempRow.isPlanFiles = true;
		    									if(sharedPlanFilesSubFragmentListArrayList!=null){
		    										sharedPlanFilesSubFragmentListArrayList.add(tempRow);
		    									}
		            						}
		            					}
		            					
		            					
		            					// Example: total_page 3 and page 1 gives 3 > 2, so a
		            					// footer is added; page 2 gives 3 > 3, which is false, and
		            					// the section ends there.
		            					if(sharedPlans_total_pages>sharedPlans_current_page+1){
		    								FilesSubFragmentListFooterRow tempRow = new FilesSubFragmentListFooterRow();
		    								tempRow.footerTag ="Shared Plan";
		    								if(sharedPlanFilesSubFragmentListArrayList!=null){
		    									sharedPlanFilesSubFragmentListArrayList.add(tempRow);
		    								}
		    							}
		            					
		            				}
		            				
		            			}
		            			
		            			
		            			
		            			return true;
			            	}
		            		else
		            		{
		            			// When userAuth is anything other than 'success', the server's
		            			// message is passed to onProgressUpdate on the main thread.
		            			String errorMessage = jsonObject.getString("message"); 
		        		        publishProgress(errorMessage);
		            			return false;
		            		}
		            	
		            	
		            }
		            else
		            {
		    			publishProgress("Loading shared plan folders failed.");
		    			return false;
		            }
			        
			        
				}catch(Exception e){
					// Exceptions from the network, the stream or JSON parsing all end up here as a
					// false result.
					e.printStackTrace();
					publishProgress(e.getLocalizedMessage());
	     	     	return false;
				}
			}
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				getActivity();
			}

			/**
			 * Runs on the main thread and dismisses the dialog on both outcomes. Rows are merged
			 * only if the adapter still exists, meaning the fragment has not been destroyed. On
			 * false, any rows added before an exception stay in the section list until the next
			 * merge.
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result==true){
					if(progressDialog!=null){
	    				progressDialog.dismiss();
	    			}
					if(filesSubFragmentListAdapter!=null){
						mergeArrayLists();
						filesSubFragmentListAdapter.notifyDataSetChanged();
					}
				}
				else{
					if(progressDialog!=null){
	    				progressDialog.dismiss();
	    			}
				}
				
				
			}
			
		}
	
	

}
