/*
 * Shows the time logged on a plan in two tabs, by person and by activity, which share one ListView
 * and one footer total. On each onResume with a connection and a set myPlanToEdit, both lists are
 * cleared and FetchingTimeLog is started. That task posts the plan id and parses the reply into
 * its own lists off the main thread. onPostExecute copies those rows into the lists behind the two
 * adapters, sums each list's tot_time and shows the total for the visible tab. The tab buttons
 * only swap the adapter and the footer total. onDestroy nulls the fields, so the task checks each
 * one for null.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.PersonTimeLogListAdapter;
import com.evnolin.plancentralpub.adapters.TimeLogListAdapter;
import com.evnolin.plancentralpub.classes.ActivityTimeLog;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PersonTimeLog;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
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

public class PlanEditTimeFragment extends Fragment
{
	// serves as the root view for PlanEditTimeFragment fragment, can be used to find other views in PlanEditTimeFragment fragment
	private View mainTimeFragment;
	
	/**
	 * Must be non-null when onResume runs, or nothing is fetched; its plan_id is sent as listId.
	 */
	public Plan myPlanToEdit;
	
	private Double personTotalTimeLog = 0d, activityTotalTimeLog = 0d;	// total time for each tab and total time in footer
	
	private TextView txtHeaderTitle,					//	header title: by person or by activity
					 txtHeaderSummary,					//	header summary
					 txtFooterTotal,					//	footer total
					 txtFooterSummaryTotalTime;			//	total time logged, 0.00 format
	private Button btnByPerson,
				   btnByActivity;
	
	/**
	 * Passed to timeLogListAdapter when it is built. The fragment changes this list in place
	 * (clear, addAll) and then notifies the adapter, rather than building a new list.
	 */
	private ArrayList<ActivityTimeLog> activityTimeLogsArrayList;
	/**
	 * Backing list of personTimeLogListAdapter, changed in place in the same way as
	 * activityTimeLogsArrayList.
	 */
	private ArrayList<PersonTimeLog> personTimeLogsArrayList;
	
	private TimeLogListAdapter timeLogListAdapter;					// for by activity tab
	private PersonTimeLogListAdapter personTimeLogListAdapter;		// for by person tab
	
	private ListView lstTimeLog;									//	list view for all time log : both by activity and by person tab (one listview can't hold 2 adapters at a time
	
	/**
	 * Created on the first fetch and reused by later fetches. It is dismissed when a fetch ends
	 * and again in onDestroy.
	 */
	private ProgressDialog progressDialog;
	
	public PlanEditTimeFragment()
	{
		super();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With a null parent, the root's layout_* attributes in the XML are not applied from a
		// container.
		mainTimeFragment = inflater.inflate(R.layout.plan_edit_time_fragment, null);
		
		//btn by person
		btnByPerson = (Button)mainTimeFragment.findViewById(R.id.btn_plan_edit_time_fragment_by_person);
		btnByPerson.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		// Marks this button selected and the other plain, then shows the person adapter. The
		// footer is rewritten with personTotalTimeLog only when the adapter and the list still
		// exist, so after onDestroy a click changes only the button styling. txtHeaderTitle is
		// assigned further down, but clicks can only arrive after onCreateView returns.
		btnByPerson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("PlanEditTimeFragment btnByPerson onClick", "PlanEditTimeFragment btnByPerson onClick");
					btnByPerson.setTextColor(Color.WHITE);
					btnByPerson.setBackgroundResource(R.drawable.left_side_rounded_selected_button);
					btnByActivity.setBackgroundResource(R.drawable.right_side_rounded_button);
					btnByActivity.setTextColor(getResources().getColor(R.color.tab_select_back_color));
					txtHeaderTitle.setText(getResources().getString(R.string.person));
					if(personTimeLogListAdapter != null && lstTimeLog != null)
					{
						lstTimeLog.setAdapter(personTimeLogListAdapter);
						lstTimeLog.invalidate();
						personTimeLogListAdapter.notifyDataSetChanged();
						if(txtFooterSummaryTotalTime != null)
						{
							// "#0.00" always prints two decimals and at least one integer digit,
							// e.g. 0 gives "0.00" and 3.5 gives "3.50".
							txtFooterSummaryTotalTime.setText(new DecimalFormat("#0.00").format(personTotalTimeLog));
						}
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditTimeFragment btnByPerson onClick Exception", "PlanEditTimeFragment btnByPerson onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		//btn by activity
		btnByActivity = (Button)mainTimeFragment.findViewById(R.id.btn_plan_edit_time_fragment_by_activity);
		btnByActivity.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		// Mirror of the person button: selects this tab, shows timeLogListAdapter and puts
		// activityTotalTimeLog in the footer.
		btnByActivity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("PlanEditTimeFragment btnByActivity onClick", "PlanEditTimeFragment btnByActivity onClick");
					btnByActivity.setTextColor(Color.WHITE);
					btnByActivity.setBackgroundResource(R.drawable.right_side_rounded_selected_button);
					btnByPerson.setBackgroundResource(R.drawable.left_side_rounded_button);
					btnByPerson.setTextColor(getResources().getColor(R.color.tab_select_back_color));
					txtHeaderTitle.setText(getResources().getString(R.string.activity_name));
					if(timeLogListAdapter != null && lstTimeLog != null)
					{
						lstTimeLog.setAdapter(timeLogListAdapter);
						lstTimeLog.invalidate();
						timeLogListAdapter.notifyDataSetChanged();
						if(txtFooterSummaryTotalTime != null)
						{
							txtFooterSummaryTotalTime.setText(new DecimalFormat("#0.00").format(activityTotalTimeLog));
						}
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditTimeFragment btnByActivity onClick Exception", "PlanEditTimeFragment btnByActivity onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		//header
		txtHeaderTitle = (TextView)mainTimeFragment.findViewById(R.id.txt_plan_edit_time_fragment_header_title);
		txtHeaderTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtHeaderSummary = (TextView)mainTimeFragment.findViewById(R.id.txt_plan_edit_time_fragment_header_summary);
		txtHeaderSummary.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		
		//footer
		txtFooterTotal = (TextView)mainTimeFragment.findViewById(R.id.txt_plan_edit_time_fragment_footer_total);
		txtFooterTotal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtFooterSummaryTotalTime = (TextView)mainTimeFragment.findViewById(R.id.txt_plan_edit_time_fragment_footer_summary_time);
		txtFooterSummaryTotalTime.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		
		// Fresh, empty lists and adapters are made each time the view is created. Both adapters
		// use the same row layout, time_log_list_row.
		activityTimeLogsArrayList = new ArrayList<ActivityTimeLog>();
		personTimeLogsArrayList = new ArrayList<PersonTimeLog>();
		timeLogListAdapter = new TimeLogListAdapter(getActivity(), R.layout.time_log_list_row, activityTimeLogsArrayList);
		personTimeLogListAdapter = new PersonTimeLogListAdapter(getActivity(), R.layout.time_log_list_row, personTimeLogsArrayList);
		lstTimeLog = (ListView)mainTimeFragment.findViewById(R.id.lst_plan_edit_time_fragment_time_log_list);
		// The person tab is shown first; onPostExecute writes the total of the tab shown into
		// the footer.
		lstTimeLog.setAdapter(personTimeLogListAdapter);
		
		return mainTimeFragment;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("PlanEditTimeFragment", "PlanEditTimeFragment");		
		if(GlobalConfig.checkInternetConnection(getActivity()))
		{
			if(myPlanToEdit != null)
			{
				// The totals are zeroed with the lists so that a footer refresh before the new
				// data arrives cannot show the old sums.
				activityTotalTimeLog = personTotalTimeLog = 0d;
				// drop entries from an earlier fetch so they are not listed twice
				if(activityTimeLogsArrayList != null)
				{
					activityTimeLogsArrayList.clear();
					if(timeLogListAdapter != null)
					{
						timeLogListAdapter.notifyDataSetChanged();
					}
				}
				if(personTimeLogsArrayList != null)
				{
					personTimeLogsArrayList.clear();
					if(personTimeLogListAdapter != null)
					{
						personTimeLogListAdapter.notifyDataSetChanged();
					}
				}
				// A new task is started on every resume, so returning to the fragment always
				// reloads from the server.
				new FetchingTimeLog().execute();
			}
		}
		else
		{
			// Without a connection the lists and totals from the last fetch are left as they were.
			Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// onPostExecute checks the lists for null before adding rows, because these fields
		// can be cleared here while a request is still running.
		mainTimeFragment = null;
		btnByPerson = null;
		btnByActivity = null;
		txtHeaderTitle = null;
		txtHeaderSummary = null;
		txtFooterTotal = null;
		txtFooterSummaryTotalTime = null;
		lstTimeLog = null;
		timeLogListAdapter = null;
		personTimeLogListAdapter = null;
		activityTimeLogsArrayList = null;
		personTimeLogsArrayList = null;
		// Dismissing the dialog here keeps it from outliving the fragment if a fetch is still
		// running.
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		progressDialog = null; 
		System.gc();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * readLine() drops the line breaks and the lines are joined with nothing in between; an empty
	 * stream gives "". The stream is closed whether or not reading throws.
	 */
	public static String convertStreamToString(InputStream is) throws Exception
	{
		// InputStreamReader with no charset argument decodes with the platform's default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		finally
		{
			is.close();
		}
		return sb.toString();
	}
	
	/**
	 * Runs one fetch. Parsed rows go into this task's own lists on the background thread and reach
	 * the adapter-backed lists only in onPostExecute, on the main thread. Because of this, the
	 * lists the ListView reads are never changed off that thread.
	 */
	class FetchingTimeLog extends AsyncTask<Void, String, Boolean>
	{
		private ArrayList<PersonTimeLog> fetchedPersonTimeLogs = new ArrayList<PersonTimeLog>();
		private ArrayList<ActivityTimeLog> fetchedActivityTimeLogs = new ArrayList<ActivityTimeLog>();
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Reuses the existing dialog when there is one, so repeated resumes do not stack new
			// dialogs.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();

            // Set after show(), so the dialog's own layout, built when it is first shown, does not
            // replace the custom progress_dialog view.
            progressDialog.setContentView(R.layout.progress_dialog);
        }
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// The Aut-Token header carries the token saved in the user preferences under
				// "token".
				HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://planner.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Without a plan, the request carries only type=time.
				if(myPlanToEdit != null)
				{
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				}
				nameValuePairs.add(new BasicNameValuePair("type", "time"));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpPost);

				// Any status other than 200 ends the fetch with false, and the body is not read.
				if(response.getStatusLine().getStatusCode() == 200)
				{
					String responseStr = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON REsponse", responseStr);

					JSONObject jsonObject = new JSONObject(responseStr);
					String userAuth = jsonObject.getString("userAuth");
					// Any reply whose userAuth is not "success" is treated as a failure, and its
					// "message" is read. If "message" is missing, getString throws and the catch
					// below returns false.
					if(userAuth.equals("success"))
					{
						// getJSONArray throws when the key is missing. If "activity" is missing,
						// the person rows read so far are not shown and the result is false.
						JSONArray personJsonArray = jsonObject.getJSONArray("person");
						if(personJsonArray != null && personJsonArray.length() > 0)
						{
							for(int i=0; i < personJsonArray.length(); i++)
							{
								// getJSONObject throws when an element is not an object, and any
								// missing key makes getString throw. Either case drops the whole
								// fetch to the catch, so one bad row means no rows are shown.
								if(personJsonArray.getJSONObject(i) != null)
								{
									JSONObject tempJsonObj = personJsonArray.getJSONObject(i);
									PersonTimeLog personTimeLog = new PersonTimeLog();
									personTimeLog.act_id = tempJsonObj.getString("act_id");
									personTimeLog.who_id = tempJsonObj.getString("who_id");
									// tot_time is kept as text here and only converted to a number
									// in calculateTotalTimeLog.
									personTimeLog.tot_time = tempJsonObj.getString("tot_time");
									personTimeLog.name = tempJsonObj.getString("name");

									fetchedPersonTimeLogs.add(personTimeLog);
								}
							}
						}

						JSONArray activityJsonArray = jsonObject.getJSONArray("activity");
						if(activityJsonArray != null && activityJsonArray.length() > 0)
						{
							for(int i=0; i < activityJsonArray.length(); i++)
							{
								if(activityJsonArray.getJSONObject(i) != null)
								{
									JSONObject tempJsonObj = activityJsonArray.getJSONObject(i);
									ActivityTimeLog actTimeLog = new ActivityTimeLog();
									actTimeLog.act_id = tempJsonObj.getString("act_id");
									actTimeLog.tot_time = tempJsonObj.getString("tot_time");
									actTimeLog.name = tempJsonObj.getString("name");

									fetchedActivityTimeLogs.add(actTimeLog);
								}
							}
						}

						return true;
					}
					else
					{
						String msg = jsonObject.getString("message");
						publishProgress(msg);
						return false;
					}
				}
				else
				{
					publishProgress("Loading Time Log failed.");
					return false;
				}
			}
			catch(Exception e)
			{
				// Every failure path returns false, which leaves the adapter lists as onResume
				// cleared them.
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// result is never null here, because doInBackground returns only true or false, so
			// unboxing it cannot throw.
			if(result == true)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
				if(personTimeLogsArrayList != null)
				{
					// The lists are cleared before addAll, so even if onResume ran twice before
					// this point, a list holds the rows of one reply only.
					personTimeLogsArrayList.clear();
					personTimeLogsArrayList.addAll(fetchedPersonTimeLogs);
				}
				if(activityTimeLogsArrayList != null)
				{
					activityTimeLogsArrayList.clear();
					activityTimeLogsArrayList.addAll(fetchedActivityTimeLogs);
				}
				if(personTimeLogListAdapter != null)
				{
					personTimeLogListAdapter.notifyDataSetChanged();
				}
				if(timeLogListAdapter != null)
				{
					timeLogListAdapter.notifyDataSetChanged();
				}
				// If summing fails, for example because a tot_time is not a number, the footer
				// keeps its previous text.
				if(calculateTotalTimeLog() && txtFooterSummaryTotalTime != null)	// update total time log in footer
				{
					// The shown tab is found by comparing the ListView's adapter with
					// timeLogListAdapter. Any other adapter, including the person adapter set in
					// onCreateView, selects the person total.
					txtFooterSummaryTotalTime.setText(new DecimalFormat("#0.00").format(lstTimeLog != null && lstTimeLog.getAdapter() == timeLogListAdapter ? activityTotalTimeLog : personTotalTimeLog));	// total of the tab now shown
				}
			}
			else
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
		
		/**
		 * Recomputes both totals from the adapter-backed lists by parsing each row's tot_time. For
		 * example, person rows "1.5" and "2.25" give 3.75, shown as "3.75". parseDouble throws on
		 * null or non-numeric text, which returns false. In that case the totals hold only the
		 * rows summed before the failure, and a later tab click still shows that partial sum. An
		 * empty or null list leaves its total at 0.
		 */
		public boolean calculateTotalTimeLog()
		{
			try
			{
				// Resetting first keeps a second call from adding the same rows again.
				personTotalTimeLog = 0d;	// reset back to 0
				activityTotalTimeLog = 0d;	// reset back to 0
				if(personTimeLogsArrayList != null && personTimeLogsArrayList.size() > 0)
				{
					for(int i=0; i < personTimeLogsArrayList.size(); i++)
					{
						if(personTimeLogsArrayList.get(i) != null)
						{
							personTotalTimeLog = personTotalTimeLog + Double.parseDouble(personTimeLogsArrayList.get(i).tot_time);
						}
					}
				}
				
				if(activityTimeLogsArrayList != null && activityTimeLogsArrayList.size() > 0)
				{
					for(int i=0; i < activityTimeLogsArrayList.size(); i++)
					{
						if(activityTimeLogsArrayList.get(i) != null)
						{
							activityTotalTimeLog = activityTotalTimeLog + Double.parseDouble(activityTimeLogsArrayList.get(i).tot_time);
						}
					}
				}
				return true;
			}
			catch(Exception e)
			{
				Log.e("PlanEditTimeFragment calculateTotalTimeLog Exception", "PlanEditTimeFragment calculateTotalTimeLog Exception");
				e.printStackTrace();
				return false;
			}
		}
	}
}
