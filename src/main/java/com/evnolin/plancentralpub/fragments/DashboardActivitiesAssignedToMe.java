/*
 * Shows the tasks assigned to the signed-in user as a dashboard list, filtered by a status picked
 * in a spinner. Each spinner selection and each onResume start a
 * FetchingDashBoardActivitiesAssignedToMe task. The task posts the user email, token and status to
 * the server and parses the JSON rows into ActivityAlert objects, each holding a Plan. On success
 * it swaps those rows into the list behind the adapter. Tapping a row clears
 * GlobalConfig.planActivitiesList and opens ActivityEdit for that row's actId, and every fetch
 * shares one progress dialog.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
import com.evnolin.plancentralpub.adapters.DashboardActivityAlertsListAdapter;
import com.evnolin.plancentralpub.classes.ActivityAlert;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivitiesAssignedToMe extends Fragment {
	private View viewDashboardAssigned;
	/**
	 * Backing list for the ListView adapter, which is built with this same object, so results are
	 * copied into it with clear and addAll rather than by assigning a new list; row click
	 * positions index into it directly.
	 */
	private ArrayList<ActivityAlert> planActivitiesArrayList = new ArrayList<ActivityAlert>();
	private DashboardActivityAlertsListAdapter dashboardActivityAlertsListAdapter;
	private Spinner spnDashboardActivitiesAssignedToMeStatus;
	/**
	 * Created on the first fetch and reused by every later one; both onPostExecute and onDestroy
	 * dismiss it.
	 */
	private ProgressDialog progressDialog;
	private TextView txtNoActivityAssigned;

	@Override
	public View onCreateView(LayoutInflater layoutInflaterObj, ViewGroup viewGroupObj, Bundle savedInstanceStateBundle) {
		viewDashboardAssigned = layoutInflaterObj.inflate(R.layout.dashboard_activities_assigned_to_me, null);  
		// If any setup step throws, the exception is only logged and the view is still returned,
		// possibly without its adapter or listeners attached.
		try{
			Log.d("PC_new", "DashboardActivitiesAssignedToMe.onCreate");
			txtNoActivityAssigned = (TextView) viewDashboardAssigned.findViewById(R.id.txt_activity_assigned_to_me_no_activity); //init no my activity textview
			spnDashboardActivitiesAssignedToMeStatus = (Spinner)viewDashboardAssigned.findViewById(R.id.spn_dashboard_activities_assigned_to_me_status); //init dahboard My activities spinner

			//###################### dashboard my activities assigned spinner
			CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(viewDashboardAssigned.getContext(), R.layout.custom_spinner_text_view,	getResources().getStringArray(R.array.dashboard_activities_assigned_to_me_status_array)); //set spinner to custom spinner
			// The closed spinner draws items with custom_spinner_text_view, while the open
			// drop-down uses the platform's simple item layout.
			customSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnDashboardActivitiesAssignedToMeStatus.setAdapter(customSpinnerAdapter); //set dashboard myactivity status adapter

			//reload the list when a status is selected in the spinner
			spnDashboardActivitiesAssignedToMeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				// The selected position is not passed on; the background task reads the spinner's
				// selected item itself when it builds the request.
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					try{
						Log.d("PC_new", "DashboardActivitiesAssignedToMe.spnDashboardActivitiesAssignedToMeStatus.onItemSelected");
						// Clears the dashboard plan selection before every reload, the same as
						// onResume does.
						GlobalConfig.planFromDashBoard = null;
						// Without a connection no task starts, so the rows from the last
						// successful load stay on screen and only a centred toast appears.
						if(GlobalConfig.checkInternetConnection(getActivity())){ // network connection checking
							if(spnDashboardActivitiesAssignedToMeStatus != null){
								new FetchingDashBoardActivitiesAssignedToMe().execute(); //Asynchronous class to load data
							}
						}
						else{ //Alert if no internet connection available
							Toast toast = Toast.makeText(getActivity(),getString(R.string.no_internet), Toast.LENGTH_SHORT); //Show alert message if no internet connection available
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} 
					catch(Exception ex){
						Log.e("PC_new", "DashboardActivitiesAssignedToMe.spnDashboardActivitiesAssignedToMeStatus.onItemSelected.Exception", ex);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			//###################### Dashboard assigned to me list
			dashboardActivityAlertsListAdapter = new DashboardActivityAlertsListAdapter(getActivity(), R.layout.dashboard_activity_alerts_row, planActivitiesArrayList);
			ListView lstDashboardActivitiesAssignedToMeList = (ListView) viewDashboardAssigned.findViewById(R.id.lst_dashboard_activities_assigned_to_me_list);
			lstDashboardActivitiesAssignedToMeList.setAdapter(dashboardActivityAlertsListAdapter);
			//check is clicked for dashboard list item
			lstDashboardActivitiesAssignedToMeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				// Because the adapter and planActivitiesArrayList are the same object, position
				// maps straight to the tapped ActivityAlert.
				public void onItemClick(AdapterView<?> adapaterView, View view, int position, long id){
					try{
						Log.d("PC_new", "DashboardActivitiesAssignedToMe.lstDashboardActivitiesAssignedToMeList.onItemClick");
						// After these two checks GlobalConfig.planActivitiesList is empty either
						// way, so ActivityEdit opens without activities left from an earlier
						// screen.
						if (!GlobalConfig.planActivitiesList.isEmpty()) 
							GlobalConfig.planActivitiesList.clear();

						//clear plan activity list
						if (GlobalConfig.planActivitiesList.isEmpty()){
							GlobalConfig.planActivitiesList.clear();
						}
						String strId = planActivitiesArrayList.get(position).actId;
						// ActivityEdit receives the row's actId and correct_tag set to true.
						Intent intent = new Intent(getContext(), ActivityEdit.class);
						intent.putExtra("actId", strId);
						intent.putExtra("correct_tag",true);
						startActivity(intent);
					} 
					catch(Exception ex){
						Log.e("PC_new", "DashboardActivitiesAssignedToMe.lstDashboardActivitiesAssignedToMeList.onItemClick.Exception", ex);
					}
				}
			});
		} 
		catch(Exception ex){
			Log.e("PC_new", "DashboardActivitiesAssignedToMe.onCreate.Exception", ex);
		}
		return viewDashboardAssigned;
	}

	@Override
	public void onResume(){
		super.onResume();
		// The flag is set on every resume, before the network check, so it is set even when no
		// fetch starts.
		GlobalConfig.setDashboardMe=true;
		try{
			Log.d("PC_new", "DashboardActivitiesAssignedToMe.onResume");
			GlobalConfig.planFromDashBoard = null;
			if(GlobalConfig.checkInternetConnection(getActivity())){ // network connection checking
				// The spinner is null only if onCreateView failed before finding it; the task
				// needs it to build the status parameter.
				if(spnDashboardActivitiesAssignedToMeStatus != null){
					new FetchingDashBoardActivitiesAssignedToMe().execute(); //Asynchronous class to load data
				}
			}
			else{ //Alert if no internet connection available
				Toast toast = Toast.makeText(getActivity(),getString(R.string.no_internet), Toast.LENGTH_SHORT); //Show alert message if no internet connection available
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		catch(Exception ex){
			Log.e("PC_new", "DashboardActivitiesAssignedToMe.onResume.Exception", ex);
		}
	}

	//request garbage collection on destroy
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing from an unfinished fetch when the fragment goes away.
		hideProgressDialog();
		System.gc();
	}
	//*******************************************************************************************************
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

	//Show progress bar
	private void showProgressDialog(){
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());

		// Not cancelable, so only hideProgressDialog closes it once the task finishes.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Replaces the standard progress layout with R.layout.progress_dialog once the dialog is
		// showing.
		progressDialog.setContentView(R.layout.progress_dialog);

	}

	//hide progress bar
	private void hideProgressDialog(){
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	//##################################### fetch dashboard assigned to me details
	private class FetchingDashBoardActivitiesAssignedToMe extends AsyncTask<Void, String, Boolean>{
		/**
		 * Filled on the background thread and read only in onPostExecute, so the adapter's list is
		 * never touched off the main thread.
		 */
		private ArrayList<ActivityAlert> fetchedActivities = new ArrayList<ActivityAlert>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();

		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// The message can be null, for example when an exception has no localized message, and
			// the activity is null once the fragment is detached; either case skips the toast.
			if (getActivity() != null && values[0] != null)
				Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT).show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				InputStream inputStream = null;
				CustomHttpClient customHttpClient = new CustomHttpClient();		
				HttpClient httpClient = customHttpClient.getCustomHttpClient();
				HttpResponse response = null;
				String jsonResult = "";
				String url = "https://api-host.example/api/userDetails.php?";
				//Http post
				HttpPost httppost = new HttpPost(url);
				// The session token saved in user preferences goes in the Aut-Token header, and
				// the stored email goes in the form body.
				httppost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// Post parameters
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
				// The type value is sent exactly as written here.
				pairs.add(new BasicNameValuePair("type","assinged-me"));

				pairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));	
				// The spinner entry "All" is sent as an empty status, and any other entry is sent
				// as its displayed text.
				if(spnDashboardActivitiesAssignedToMeStatus.getSelectedItem().toString().equals("All"))
					pairs.add(new BasicNameValuePair("status", ""));

				else
					pairs.add(new BasicNameValuePair("status", spnDashboardActivitiesAssignedToMeStatus.getSelectedItem().toString()));
				httppost.setEntity(new UrlEncodedFormEntity(pairs));
				response = httpClient.execute(httppost);
				// Only status 200 counts as success, so other codes, even other 2xx ones, take the
				// failure branch.
				if (response.getStatusLine().getStatusCode() == 200){
					inputStream = response.getEntity().getContent();			
				} 

				else {
					// Reads and discards any error body before returning, then shows a fixed
					// failure message.
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
					publishProgress("Loading activities assigned to me failed.");
					return false;
				}

				//convert response to string
				jsonResult = convertStreamToString(inputStream);
				// Logs the whole response body under the JSON-Response tag.
				Log.d("JSON-Response",jsonResult);

				//parse json data
				JSONObject jsonObjectResult = new JSONObject(jsonResult);
				// The userAuth check decides success; if the key is missing, getString throws and
				// the catch block returns false.
				if (jsonObjectResult.getString("userAuth").equals("success")){
					//clear existing list
					if(planActivitiesArrayList != null){
						// The task's list is new for each run, so it is already empty here.
						fetchedActivities.clear();
					}
					//extract data from json and store into ArrayList as class objects
					JSONArray jsonArray = jsonObjectResult.getJSONArray("data");
					// A missing data key throws, but an empty array falls through to return true
					// with no rows, which empties the visible list and shows the no-activity text.
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							if (jsonArray.getJSONObject(i) != null) {
								JSONObject jsonChildNode = jsonArray.getJSONObject(i);
								if (jsonChildNode != null) {

									//create activity alert with its plan
									ActivityAlert activityAlert = new ActivityAlert();
									// getString throws if a key is missing. Rows read before the
									// failing row are discarded, and the task returns false
									// from the catch block.
									activityAlert.actId = jsonChildNode.getString("actId");
									activityAlert.actName = jsonChildNode.getString("actName");
									activityAlert.actStatus = jsonChildNode.getString("actStatus");
									// An empty end date or "0000-00-00" is shown as "N/A"; any
									// other value, such as a normal date string, is kept as sent.
									if(jsonChildNode.getString("actEndDate").isEmpty() || jsonChildNode.getString("actEndDate").equals("0000-00-00")){
										activityAlert.actEndDate = "N/A"; 
									}
									else{
										activityAlert.actEndDate = jsonChildNode.getString("actEndDate");
									}
									// listName fills both the alert's planName and the nested
									// plan's plan_name.
									activityAlert.planName = jsonChildNode.getString("listName");
									activityAlert.actPriority = jsonChildNode.getString("actPriority");
									activityAlert.myPlan = new Plan();
									activityAlert.myPlan.plan_id = jsonChildNode.getString("listId");
									activityAlert.myPlan.plan_code  = jsonChildNode.getString("listCode");
									activityAlert.myPlan.plan_user_id  = jsonChildNode.getString("listUserId");
									activityAlert.myPlan.plan_name = jsonChildNode.getString("listName");
									activityAlert.myPlan.plan_tags = jsonChildNode.getString("listTags");
									activityAlert.myPlan.plan_priority = jsonChildNode.getString("listPriority");
									activityAlert.myPlan.plan_status = jsonChildNode.getString("listStatus");
									activityAlert.myPlan.plan_startDate = jsonChildNode.getString("listStartDate");
									activityAlert.myPlan.plan_startTime = jsonChildNode.getString("listStartTime");
									activityAlert.myPlan.plan_endDate = jsonChildNode.getString("listEndDate");
									activityAlert.myPlan.plan_endTime = jsonChildNode.getString("listEndTime");
									// listSort, description and listType are the only keys checked
									// for JSON null, which is turned into an empty string; the
									// others are read with plain getString.
									if(jsonChildNode.isNull("listSort"))
										activityAlert.myPlan.plan_list_sort = "";
									else
										activityAlert.myPlan.plan_list_sort = jsonChildNode.getString("listSort");
									activityAlert.myPlan.plan_notifyEachTime = jsonChildNode.getString("notifyEachTime");
									activityAlert.myPlan.plan_notifyActivityRelated = jsonChildNode.getString("notifyActivityRelated");
									activityAlert.myPlan.plan_notifyStatusUpdate = jsonChildNode.getString("notifyStatusUpdate");
									activityAlert.myPlan.plan_notifyActivityCommentsUpdate = jsonChildNode.getString("notifyActivityCommentsUpdate");
									activityAlert.myPlan.plan_notifyNever = jsonChildNode.getString("notifyNever");
									activityAlert.myPlan.plan_notifyType = jsonChildNode.getString("notifyType");
									activityAlert.myPlan.plan_attOption = jsonChildNode.getString("attOption");
									activityAlert.myPlan.plan_listActive = jsonChildNode.getString("listActive");
									activityAlert.myPlan.plan_planUpdateTime = jsonChildNode.getString("planUpdateTime");
									activityAlert.myPlan.plan_notifyDueDate = jsonChildNode.getString("notifyDueDate");
									activityAlert.myPlan.plan_dailyDigest = jsonChildNode.getString("dailyDigest");
									activityAlert.myPlan.plan_listMail = jsonChildNode.getString("listMail");
									activityAlert.myPlan.plan_enableEntered = jsonChildNode.getString("enableEntered");
									activityAlert.myPlan.plan_enableType = jsonChildNode.getString("enableType");
									if(jsonChildNode.isNull("description"))
										activityAlert.myPlan.plan_description = "";
									else
										activityAlert.myPlan.plan_description = jsonChildNode.getString("description");

									if(jsonChildNode.isNull("listType"))
										activityAlert.myPlan.plan_listType = "";
									else
										activityAlert.myPlan.plan_listType= jsonChildNode.getString("listType");

									// Every plan built here starts with no activities text and is
									// marked as not shared.
									activityAlert.myPlan.plan_activities = "";
									activityAlert.myPlan.isShared = false;
									if(planActivitiesArrayList != null){
										fetchedActivities.add(activityAlert); //add class object to ArrayList
									}
								}
							} 
						}
					} 
					return true;
				}
				else{
					//if login authentication is failed
					publishProgress(jsonObjectResult.getString("message"));
					// The server's message was toasted just above; false leaves the current rows
					// untouched.
					return false;
				}
			} 
			catch(Exception ex){
				// Any failure in the request or parsing is logged and its message toasted, then
				// control falls through to return false.
				Log.e("PC_new", "FetchingDashBoardActivitiesAssignedToMe.doInBackground.Exception", ex);
				publishProgress(ex.getLocalizedMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is hidden before the result is checked, so it closes on failure too.
			hideProgressDialog();
			// Rows are replaced only on success, so a failed reload keeps the earlier rows
			// visible.
			if (result){
				planActivitiesArrayList.clear();
				planActivitiesArrayList.addAll(fetchedActivities);
				//  display data to ListView 
				if(dashboardActivityAlertsListAdapter != null){
					dashboardActivityAlertsListAdapter.notifyDataSetChanged();
				}
			}
			// This check runs after failures too, so a first load that fails still shows the
			// no-activity message over the empty list.
			if (planActivitiesArrayList.size() <= 0) {
				txtNoActivityAssigned.setVisibility(View.VISIBLE);  //display no activities message
			} 
			else {
				txtNoActivityAssigned.setVisibility(View.GONE);
			}

			// This call comes after both the success and failure paths, so it runs whenever a
			// fetch ends.
			DashboardSubFragment.setSwtchguard(false);  
		}
	}
}
