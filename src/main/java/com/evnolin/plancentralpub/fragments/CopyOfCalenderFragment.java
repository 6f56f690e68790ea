/*
 * Loads the user's plans from the server into a calendar content provider and shows them on a
 * month calendar, opening a plan picked from a day's long-press menu. On each resume with a
 * network connection, the event table is emptied and a background task posts the stored user id
 * and token, turns each returned entry into a provider row with start and end times and day
 * numbers, then refreshes the calendar view. A long-press copies that day's events into a shared
 * list and adds one menu item per event, whose item id is the event's index in that list. Picking
 * an item reads the event back by that index, builds a Plan from it, stores it in
 * GlobalConfig.planFromDashBoard and starts PlanActivities. onDayContextMenu must therefore run
 * before onContextItemSelected, and each successful load clears the shared list.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.daldelor.extendedcalendarview.CalendarProvider;
import com.daldelor.extendedcalendarview.Day;
import com.daldelor.extendedcalendarview.Event;
import com.daldelor.extendedcalendarview.ExtendedCalendarView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfCalenderFragment extends Fragment implements ExtendedCalendarView.OnDayClickListener, ExtendedCalendarView.OnDayContextMenuListener{
	 
	//Private variables
	private View mainCalenderFragmentView;
	/**
	 * Set in onCreateView and nulled in onDestroy; onPostExecute checks it for null before
	 * refreshing.
	 */
	private ExtendedCalendarView extendedCalendarView;
	/**
	 * Kept for onResume and captured by each task when the task is constructed.
	 */
	private ContentResolver contentResolver;
	/**
	 * Rows under this URI are wiped before each reload, while new rows are inserted through
	 * CalendarProvider.CONTENT_URI.
	 */
	private final Uri eventUri = Uri
	            .parse("content://com.daldelor.extendedcalendarview.calendarprovider/events");
	/**
	 * Created lazily by the first task and reused by later loads until onDestroy nulls it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Events of the most recently long-pressed day, indexed by menu item id; cleared on each
	 * long-press and after each successful load.
	 */
	private ArrayList<Event> dayPlanDataArrayList;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null root, so layout params from the container are not applied to the
		// view.
		mainCalenderFragmentView = inflater.inflate( R.layout.calender_fragment, null);
		dayPlanDataArrayList = new ArrayList<Event>();
		extendedCalendarView = (ExtendedCalendarView) mainCalenderFragmentView.findViewById(R.id.calendar);
		extendedCalendarView.setOnDayClickListener(this);
		extendedCalendarView.setOnDayContextMenuListener(this);
		contentResolver = getActivity().getContentResolver();
		return mainCalenderFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.d("CalendarFragment onResume", "CalendarFragment onResume");
			// Any plan handed over by an earlier menu selection is cleared each time the calendar
			// comes back to the foreground.
			GlobalConfig.planFromDashBoard = null;
			if(GlobalConfig.checkInternetConnection(getActivity())) {
				if(contentResolver != null) {
					// Clearing the list and the event table before starting the task leaves the
					// calendar's data empty while the request runs.
					dayPlanDataArrayList.clear();
					contentResolver.delete(eventUri,
							null, null);
					// A new task is built on every resume because an AsyncTask instance can be
					// executed only once.
					new FetchingCalendarData().execute();
				}
			}else {
				Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet),Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("CalendarFragment onResume Exception", "CalendarFragment onResume Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog belongs to the activity window, so it is dismissed before the fragment lets
		// go of it.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The task's onPostExecute and the menu callbacks check these fields for null, so a task
		// finishing after destruction does not touch the view.
		mainCalenderFragmentView = null;
		extendedCalendarView = null;
		progressDialog = null;
		dayPlanDataArrayList = null;
		contentResolver = null;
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
	
	@Override
	public void onDayClicked(AdapterView<?> adapterView, View view,
			int position, long id, Day day) {
		try {
			Log.d("CalendarFragment onDayClicked", "CalendarFragment onDayClicked");
			if(day != null && getActivity() != null) {	
				// Day months are zero-based here, so a Day with month index 0 is shown as month 1.
				Toast toast = Toast.makeText(getActivity(), (day.getDay()+"-"+(day.getMonth()+1)+"-"+day.getYear()),Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("CalendarFragment onDayClicked Exception", "CalendarFragment onDayClicked Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDayContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		try {
			Log.d("CalendarFragment onDayContextMenu", "CalendarFragment onDayContextMenu");
			if(dayPlanDataArrayList != null && extendedCalendarView != null){
				dayPlanDataArrayList.clear();
				// The cast expects the menu to come from an AdapterView; any other menu info
				// throws, is caught below, and the menu stays empty.
				AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
				// The adapter position is used directly as an index into the calendar adapter's
				// dayList.
				int dayPosition = aInfo.position;
				if(extendedCalendarView.mAdapter != null && extendedCalendarView.mAdapter.dayList.size() >= dayPosition){
					Day day = extendedCalendarView.mAdapter.dayList.get(dayPosition);
					if(day != null && day.events != null && day.events.size() > 0){
						for(int i = 0; i < day.events.size(); i++){
							dayPlanDataArrayList.add(day.events.get(i));
							if(menu != null) {
								// Item id i matches the event's index in dayPlanDataArrayList,
								// which onContextItemSelected relies on; with order NONE, items
								// appear in the order they are added.
								menu.add(Menu.NONE, i, Menu.NONE, day.events.get(i).getTitle());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("CalendarFragment onDayContextMenu Exception", "CalendarFragment onDayContextMenu Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			Log.d("CalendarFragment onContextItemSelected", "CalendarFragment onContextItemSelected");
			if(item != null && dayPlanDataArrayList != null && dayPlanDataArrayList.size() > 0) {
				// The item id maps back to the list index set in onDayContextMenu; an id outside
				// the list throws, is caught, and no activity starts.
				Event event = dayPlanDataArrayList.get(item.getItemId());
				if(event != null) {
					// Copies the plan and shared-plan fields carried by the Event into a new Plan.
					Plan plan = new Plan();
					plan.plan_id = event.getPlan_id();
					plan.plan_code = event.getPlan_code();
					plan.plan_user_id = event.getPlan_user_id();
					plan.plan_name = event.getPlan_name();
					plan.plan_tags = event.getPlan_tags();
					plan.plan_priority = event.getPlan_priority();
					plan.plan_status = event.getPlan_status();
					plan.plan_startDate = event.getPlan_startDate();
					plan.plan_startTime = event.getPlan_startTime();
					plan.plan_endDate = event.getPlan_endDate();
					plan.plan_endTime = event.getPlan_endTime();
					plan.plan_list_sort = event.getPlan_list_sort();
					plan.plan_notifyEachTime = event.getPlan_notifyEachTime();
					plan.plan_notifyActivityRelated = event.getPlan_notifyActivityRelated();
					plan.plan_notifyStatusUpdate = event.getPlan_notifyStatusUpdate();
					plan.plan_notifyActivityCommentsUpdate = event.getPlan_notifyActivityCommentsUpdate();
					plan.plan_notifyNever = event.getPlan_notifyNever();
					plan.plan_notifyType = event.getPlan_notifyType();
					plan.plan_attOption = event.getPlan_attOption();
					plan.plan_listActive = event.getPlan_listActive();
					plan.plan_planUpdateTime = event.getPlan_planUpdateTime();
					plan.plan_notifyDueDate = event.getPlan_notifyDueDate();
					plan.plan_dailyDigest = event.getPlan_dailyDigest();
					plan.plan_listMail = event.getPlan_listMail();
					plan.plan_enableEntered = event.getPlan_enableEntered();
					plan.plan_enableType = event.getPlan_enableType();
					
					plan.plan_shared_share_id = event.getPlan_shared_share_id();
					plan.plan_shared_plan_user_id = event.getPlan_shared_plan_user_id();
					plan.plan_shared_plan_id = event.getPlan_shared_plan_id();
					plan.plan_shared_shared_email_id = event.getPlan_shared_shared_email_id();
					plan.plan_shared_private_link = event.getPlan_shared_private_link();
					plan.plan_shared_access_type = event.getPlan_shared_access_type();
					
					// The plan is handed over through a static field instead of intent extras, and
					// onResume clears that field again.
					GlobalConfig.planFromDashBoard = plan;
					startActivity(new Intent(getActivity(), PlanActivities.class));
				}
			}
		} catch (Exception e) {
			Log.e("CalendarFragment onContextItemSelected Exception", "CalendarFragment onContextItemSelected Exception");
			e.printStackTrace();
		}
		// The superclass result is returned even when this method handled the item.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Returns true only when the server answers 200 and the userAuth field is "success"; every
	 * other path reports a message and returns false.
	 */
	class FetchingCalendarData extends AsyncTask<Void, String, Boolean>{
		
		/**
		 * Captured on the UI thread at construction, so background work does not read the fragment
		 * field that onDestroy sets to null.
		 */
		private final ContentResolver resolver = contentResolver;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The custom layout is applied after show(), once the dialog has been created.
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client=httpClient.getCustomHttpClient();
				HttpPost post=new HttpPost("https://planner.example/api/calendar.php?");
				// The token goes in a header and the user id goes in the form body.
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> params1  = new ArrayList<NameValuePair>(1);
				params1.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				post.setEntity(new UrlEncodedFormEntity(params1));
				HttpResponse response=client.execute(post);
				// Any status other than 200 leaves the event table as onResume emptied it.
				if(response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity=response.getEntity();
					String responseJSON = convertStreamToString(httpEntity.getContent());
					Log.d("JSON REsponse", responseJSON);
					JSONObject jsonObject = new JSONObject(responseJSON);
					// getString throws when the key is absent; the catch below turns that into a
					// false result.
					if(jsonObject.getString("userAuth").equals("success")) {
						// The table is emptied again here, so it holds only rows from this
						// response.
						resolver.delete(eventUri, null, null);
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// An empty data array still returns true and refreshes to an empty
						// calendar.
						if(dataArray != null && dataArray.length() > 0) {
							for(int i = 0; i < dataArray.length(); i++) {
								JSONObject planObject = dataArray.getJSONObject(i);
								if(planObject != null) {
									// A missing "start" or "end" throws and aborts the load. Rows
									// inserted before that point stay in the provider.
									String start = planObject.getString("start");
									String end = planObject.getString("end");
									JSONObject plan = planObject.getJSONObject("plan");
									if(plan != null) {
										//Events Activity for Plan
										ContentValues values = new ContentValues();
					                    // Color, description and location are the same for every
					                    // row; only the event title comes from the entry.
					                    values.put("color", 1);
					                    values.put("description", "Some Description");
					                    values.put("location", "Some location");
					                    values.put("event", planObject.getString("title"));
					                    
					                    Calendar c = Calendar.getInstance();
						                TimeZone tz = TimeZone.getDefault();
						                
					                    // An empty "start" or "end" (yyyy-MM-dd...) writes no start or
					                    // end columns for this row.
					                    if (start.length() > 0) {
					                    // Expects yyyy-MM-dd at the start of the string:
					                    // characters 0-3 give the year, 5-6 the month (minus one,
					                    // since Calendar months are zero-based) and 8-9 the day,
					                    // with the time set to 00:00. Seconds and milliseconds
					                    // keep the values from getInstance, and a string shorter
					                    // than 10 characters throws and ends the load.
					                    c.set(Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(5, 7)) - 1, Integer.parseInt(start.substring(8, 10)), 0, 0);
					                    values.put("start", c.getTimeInMillis());
						                
									    //Calculate Start_Day i.e. Start day of Plan
					                    Day startDay = new Day(getActivity(), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.MONTH));
						                Time.getJulianDay(
						                		c.getTimeInMillis(),  
						                    c.getTimeZone().getOffset(0L)); 
						                values.put("start_day",  startDay.getStartDay());
					                    }
					                    
					                    if (end.length() > 0) {
					                    // Reuses the same Calendar, so year, month, day, hour and
					                    // minute are overwritten, while seconds and milliseconds
					                    // stay from getInstance.
					                    c.set(Integer.parseInt(end.substring(0, 4)), Integer.parseInt(end.substring(5, 7)) - 1, Integer.parseInt(end.substring(8, 10)), 0, 0);
					                    
					                    //Calculate End_Day i.e. End day of Plan
					                    int endday = Time.getJulianDay(
					                    		c.getTimeInMillis(),  
						                    TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(c.getTimeInMillis())));  
						                // end_day is the Julian day of the end instant, using the
						                // zone offset at that instant in seconds; a zone at +5:30
						                // gives 19800.
						                values.put("end", c.getTimeInMillis());
						                values.put("end_day", endday);
					                    }
					                    
						                // Each entry becomes one inserted row, and the returned
						                // Uri is only logged.
						                Uri result = resolver.insert(CalendarProvider.CONTENT_URI, values);
					                    
					                    Log.d("build/intermediates/exploded-aar/com.android.support/appcompat-v7/19.1.0/res/values", values.toString());
					                    Log.d("Uri", result+"");
					                    
									}
								}
							}
						}
						return true;
					}else {
						// The server's message is passed to onProgressUpdate before returning
						// false.
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				}else {
					publishProgress("Loading plans details failed.");
					return false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				// Any failure, including JSON parsing and short date strings, ends up here with
				// its localized message.
				publishProgress(e.getLocalizedMessage());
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
			// Clearing the list after a load stops menu ids from an earlier long-press from
			// pointing at events that belong to the old data.
			if(result) {
				if(dayPlanDataArrayList != null) {
					dayPlanDataArrayList.clear();
				}
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if(extendedCalendarView != null) {
					extendedCalendarView.refreshCalendar();
				}
			}else {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}	
	} 
	
	/**
	 * Joins the lines with no separators, so "a\nb" becomes "ab", which still parses as JSON. The
	 * stream is closed in the finally block even when reading throws.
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
