/*
 * Loads the files attached to one plan from the server and shows them in a list, then opens a
 * details screen when a row is tapped. onCreateView builds an adapter over planFilesArrayList.
 * Each onResume starts a FetchingPlanFiles task that posts the user's credentials and the plan's
 * id. The task parses the JSON reply into a private buffer on a background thread, and
 * onPostExecute copies that buffer into the shared list and refreshes the adapter. myPlan must be
 * set before onResume, or no fetch starts. The file and plan are passed to ShowFileDetails through
 * static fields on GlobalConfig.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.ShowFileDetails;
import com.evnolin.plancentralpub.adapters.ActivityOptionPlanFilesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityOptionsPlanFilesFragment extends Fragment {

	/**
	 * Set by the hosting code, not by this class. A null value stops onResume from fetching, and
	 * doInBackground reads its plan_id, isShared and plan_shared_access_type.
	 */
	public Plan myPlan;
	private View activityOptionsPlanFilesFragmentView;
	private ListView lstPlanFilesListView;
	/**
	 * The adapter displays this same instance, so rows change only when its contents are replaced
	 * on the UI thread and notifyDataSetChanged is called.
	 */
	private ArrayList<PlanFile> planFilesArrayList;
	private ActivityOptionPlanFilesListAdapter activityOptionPlanFilesListAdapter;
	private TextView txtNoFiles;

	/**
	 * Casts the host to PlanActivities, which throws if the host is another type.
	 * showProgressDialog and hideProgressDialog catch that throw and only log it.
	 */
	private PlanActivities act(){
		return (PlanActivities) getActivity();
	}

	@Override
	public void onAttach(final Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		try{
			Log.d("ActivityOptionsPlanFilesFragment onCreateView","ActivityOptionsPlanFilesFragment onCreateView");
			activityOptionsPlanFilesFragmentView = inflater.inflate(R.layout.activity_options_plan_files, null);
			txtNoFiles = (TextView)activityOptionsPlanFilesFragmentView.findViewById(R.id.activity_options_plan_files_no_files);
			planFilesArrayList = new ArrayList<PlanFile>();
			// The adapter is given the list itself, not a copy, which is why onPostExecute refills
			// it in place instead of assigning a new list.
			activityOptionPlanFilesListAdapter = new ActivityOptionPlanFilesListAdapter(getActivity(), R.layout.activity_option_plan_files_row, planFilesArrayList);
			lstPlanFilesListView = (ListView)activityOptionsPlanFilesFragmentView.findViewById(R.id.lst_activity_option_plan_files);
			lstPlanFilesListView.setAdapter(activityOptionPlanFilesListAdapter);
			lstPlanFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
					try{
						Log.d("ActivityOptionsPlanFilesFragment lstPlanFilesListView onItemClick","ActivityOptionsPlanFilesFragment lstPlanFilesListView onItemClick");
						if((planFilesArrayList != null) && (planFilesArrayList.size() >= position)){
							// position indexes the same list the adapter is drawing, so it picks
							// the tapped row.
							final PlanFile clickedPlanFile = planFilesArrayList.get(position);
							if(clickedPlanFile != null){
								// A null or empty attType marks the file as not openable, so a
								// toast is shown and nothing is launched.
								if((clickedPlanFile.attType != null) && !clickedPlanFile.attType.equalsIgnoreCase("")){
									// ShowFileDetails picks the file and plan up from these static
									// fields. onResume clears planFileToShowDetails when this
									// screen comes back.
									GlobalConfig.planFileToShowDetails = planFilesArrayList.get(position);
									GlobalConfig.planToShowDetails = myPlan;
									final Intent intent = new Intent(getActivity(), ShowFileDetails.class);
									startActivity(intent);
								} else {
									final Toast toast = Toast.makeText(getActivity(),"I'm sorry, you may not download that file.",Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER|Gravity.CENTER,0,0);
									toast.show();
								}
							}
						}
					} catch (Exception e){
						Log.e("ActivityOptionsPlanFilesFragment lstPlanFilesListView onItemClick Exception","ActivityOptionsPlanFilesFragment lstPlanFilesListView onItemClick Exception");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e){
			Log.e("ActivityOptionsPlanFilesFragment onCreateView Exception","ActivityOptionsPlanFilesFragment onCreateView Exception");
			e.printStackTrace();
		}
		return activityOptionsPlanFilesFragmentView;
	}

	@Override
	public void onResume(){
		super.onResume();
		try{
			Log.d("ActivityOptionsPlanFilesFragment onResume","ActivityOptionsPlanFilesFragment onResume");
			GlobalConfig.planFileToShowDetails = null;
			// When offline, only a toast is shown, and the list keeps whatever it last displayed.
			if(GlobalConfig.checkInternetConnection(getActivity())){
				if(myPlan != null){
					// A new task is started on every resume, so returning from the details screen
					// always reloads the list.
					new FetchingPlanFiles().execute();
				}
			} else {
				final Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e){
			Log.e("ActivityOptionsPlanFilesFragment onResume Exception","ActivityOptionsPlanFilesFragment onResume Exception");
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// A task still running can finish after this point. onPostExecute tests planFilesArrayList
		// and the adapter for null before it uses them.
		activityOptionsPlanFilesFragmentView = null;
		lstPlanFilesListView = null;
		activityOptionPlanFilesListAdapter = null;
		planFilesArrayList = null;
		System.gc();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	/**
	 * Joins the lines with no separators between them, which is enough for a JSON body because
	 * newlines there are only whitespace. The stream is closed in finally even if reading throws,
	 * and the exception then reaches doInBackground's catch.
	 */
	public static String convertStreamToString(final InputStream is) throws Exception{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	/**
	 * Starts a reload directly, without the connection and myPlan checks that onResume performs.
	 */
	public void fetchFiles(){
		new FetchingPlanFiles().execute();
	}

	class FetchingPlanFiles extends AsyncTask<Void, String, Boolean>{
		/**
		 * Each task has its own buffer, filled on the worker thread, so the adapter's list is
		 * never changed off the UI thread.
		 */
		private final ArrayList<PlanFile> fetchedFiles = new ArrayList<PlanFile>();

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the host's dialog is up before the
			// request is sent.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(final Void... args){
			try{
				final HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				// The request is a form-encoded POST with type "plan-drill" and the token header.
				// listId and share are sent only when myPlan is not null.
				final HttpPost post = new HttpPost("https://app-server.example/api/userDetails.php?");
				// add header
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				final List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
				// add parameters
				nameValuePairs.add(new BasicNameValuePair("type", "plan-drill"));
				if(myPlan != null){
					nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
					if(myPlan.isShared){
						nameValuePairs.add(new BasicNameValuePair("share", "true"));
					} else{
						nameValuePairs.add(new BasicNameValuePair("share", "false"));
					}
				}
				nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				final HttpResponse response = httpClient.execute(post);
				final int statusCode = response.getStatusLine().getStatusCode();
				// Only status 200 is parsed. Any other status publishes a generic message and
				// yields false.
				if(statusCode == 200){
					final HttpEntity entity = response.getEntity();
					final InputStream inputStream = entity.getContent();
					final String resultString = convertStreamToString(inputStream);
					Log.d("JSON REsponse", resultString);
					final JSONObject jsonResponse = new JSONObject(resultString);
					// userAuth must equal "success" exactly. Otherwise the server's message is
					// published and false is returned, and a missing userAuth key throws into the
					// catch below.
					if(jsonResponse.getString("userAuth").equals("success")){
						if(planFilesArrayList != null){
							fetchedFiles.clear();
						}
						final JSONArray jsonArray = jsonResponse.getJSONArray("data");
						// An empty or missing-length data array skips the loop but still returns
						// true, so the visible list is emptied and the no-files label appears.
						if((jsonArray != null) && (jsonArray.length() > 0)){
							for(int count = 0; count < jsonArray.length(); count++){
								if(jsonArray.getJSONObject(count) != null){
									final JSONObject jsonObject = jsonArray.getJSONObject(count);
									if(jsonObject != null){
										final PlanFile planFileToAdd = new PlanFile();
										// Each of these keys is required. A missing one throws,
										// which abandons the whole fetch and returns false, and
										// the displayed list is left as it was.
										planFileToAdd.attId = jsonObject.getString("attId");
										planFileToAdd.planId = jsonObject.getString("planId");
										planFileToAdd.actId = jsonObject.getString("actId");
										planFileToAdd.userId = jsonObject.getString("userId");
										planFileToAdd.shareKey = jsonObject.getString("shareKey");
										planFileToAdd.attOgName = jsonObject.getString("attOgName");
										planFileToAdd.attNewName = jsonObject.getString("attNewName");
										planFileToAdd.addedOn = jsonObject.getString("addedOn");
										planFileToAdd.attType = jsonObject.getString("attType");
										planFileToAdd.attComments = jsonObject.getString("attComments");
										planFileToAdd.attSize = jsonObject.getString("attSize");
										planFileToAdd.is_directory = jsonObject.getString("is_directory");
										planFileToAdd.parent_att_id = jsonObject.getString("parent_att_id");
										planFileToAdd.is_read = jsonObject.getString("is_read");
										planFileToAdd.dateAdded = jsonObject.getString("dateAdded");
										planFileToAdd.addedByV = jsonObject.getString("addedByV");
										planFileToAdd.addedOnV = jsonObject.getString("addedOnV");
										// Optional keys fall back to an empty string. For example,
										// a reply with {"actName":"Drill A"} and no src key gives
										// actName "Drill A" and src "".
										if(jsonObject.has("actName")){
											if(jsonObject.getString("actName") != null){
												planFileToAdd.actName = jsonObject.getString("actName");
											} else{
												planFileToAdd.actName = "";
											}
										} else{
											planFileToAdd.actName = "";
										}
										// Unlike the other optional keys, an absent actDesc leaves
										// the field at PlanFile's default.
										if(jsonObject.has("actDesc")){
											if(jsonObject.getString("actDesc") != null){
												planFileToAdd.actDesc = jsonObject.getString("actDesc");
											} else{
												planFileToAdd.actDesc = "";
											}
										}
										if(jsonObject.has("listName")){
											if(jsonObject.getString("listName") != null){
												planFileToAdd.listName = jsonObject.getString("listName");
											} else{
												planFileToAdd.listName = "";
											}
										} else{
											planFileToAdd.listName = "";
										}
										// Every file takes its access type from the plan. A null
										// or empty plan_shared_access_type gives "E".
										if((myPlan.plan_shared_access_type != null) && !myPlan.plan_shared_access_type.equals("")){
											planFileToAdd.accessType = myPlan.plan_shared_access_type;
										} else{
											planFileToAdd.accessType = "E";
										}
										if(jsonObject.has("src")){
											if(jsonObject.getString("src") != null){
												planFileToAdd.src = jsonObject.getString("src");
											} else{
												planFileToAdd.src = "";
											}
										} else{
											planFileToAdd.src = "";
										}
										if(jsonObject.has("url")){
											if(jsonObject.getString("url") != null){
												planFileToAdd.url = jsonObject.getString("url");
											} else{
												planFileToAdd.url = "";
											}
										} else{
											planFileToAdd.url = "";
										}
										// Once onDestroy has nulled the fragment's list, later
										// rows are no longer buffered.
										if(planFilesArrayList != null){
											fetchedFiles.add(planFileToAdd);
										}
									}
								}
							}
						}
						// The result is true whatever the row count, including zero.
						return true;
					} else{
						publishProgress(jsonResponse.getString("message"));
						return false;
					}
				} else{
					publishProgress("Loading plan files failed.");
					return false;
				}
			} catch (Exception e){
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(final String... values){
			super.onProgressUpdate(values);
			if(getActivity() != null){

			}
		}

		@Override
		protected void onPostExecute(final Boolean successful){
			super.onPostExecute(successful);
			// The dialog is hidden whatever the outcome.
			hideProgressDialog();
			// On failure the previously shown rows stay in place, and only the no-files label
			// below is rechecked.
			if(successful){
				if(planFilesArrayList != null){
					// The list is cleared and refilled rather than replaced, because the adapter
					// holds this exact instance.
					planFilesArrayList.clear();
					planFilesArrayList.addAll(fetchedFiles);
				}
				if(activityOptionPlanFilesListAdapter != null){
					activityOptionPlanFilesListAdapter.notifyDataSetChanged();
				}
				try{
					// The first row's listName becomes the action bar title. org.json turns a JSON
					// null into the text "null", so that value is rejected. An empty list makes
					// get(0) throw, and the empty catch below swallows it.
					if((planFilesArrayList.get(0).listName != null) && (planFilesArrayList.get(0).listName != null) && !planFilesArrayList.get(0).listName.isEmpty() && !planFilesArrayList.get(0).listName.equals("null")){
						((PlanActivities) getActivity()).setActionBatName(planFilesArrayList.get(0).listName);
					}
				} catch (Exception e){

				}
			}
			// the list is cleared in onDestroy, so the fragment may be gone by now
			if(planFilesArrayList == null){
				return;
			}
			// The label is shown whenever the list ends up empty, after either a successful or a
			// failed fetch.
			if(planFilesArrayList.size() <= 0){
				txtNoFiles.setVisibility(View.VISIBLE);
			} else{
				txtNoFiles.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Delegates to the host activity, which owns the dialog. A missing or mismatched host is only
	 * logged.
	 */
	public void showProgressDialog(){
		try{
			act().showProgressDialog();
		} catch (final Exception e){
			Log.e("PC_new", "showProgressDialog", e);
		}
	}

	/**
	 * Mirrors showProgressDialog, so it is called from onPostExecute on every outcome.
	 */
	public void hideProgressDialog(){
		try{
			act().hideProgressDialog();
		} catch (final Exception e){
			Log.e("PC_new", "hideProgressDialog", e);
		}
	}

}
