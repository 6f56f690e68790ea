/*
 * Shows a month calendar whose days are marked with the user's activities, pulled from the server
 * each time the screen resumes. onCreateView wires the calendar view and caches the
 * ContentResolver, and onResume then wipes the calendar provider's events and starts
 * FetchingCalendarData. That task posts the user id with the stored token, parses the JSON reply,
 * inserts one provider row per activity and, on success, refreshes the calendar so the new rows
 * are drawn. Long-pressing a day fills dayPlanDataArrayList with that day's events in menu order,
 * and onContextItemSelected uses the chosen item id as an index into that list to open
 * ActivityEdit for the event's activity id.
 */
package com.evnolin.plancentralpub.fragments;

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
import com.evnolin.plancentralpub.activities.ActivityEdit;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link CalenderFragment} class used for UI shows marked dates in Calendar based on plans/activities that are generated for user.
 *
 */
public  class CalenderFragment extends Fragment implements ExtendedCalendarView.OnDayClickListener, ExtendedCalendarView.OnDayContextMenuListener {

    // Properties
    public String plan_id,accessType;
    public Plan myPlan;
    private ProgressDialog progressDialog;
    private View mainCalenderFragmentView;
    private ContentResolver contentResolver;
    /**
     * Events of the last long-pressed day, in the same order as its context menu items, so menu
     * item id i always maps to index i here; cleared on resume and after a successful fetch so
     * stale indices are not reused.
     */
    private ArrayList<Event> dayPlanDataArrayList = new ArrayList<Event>();
    /**
     * Provider table of calendar events; deletes go through this URI while inserts use
     * CalendarProvider.CONTENT_URI.
     */
    private final Uri eventUri = Uri.parse("content://com.daldelor.extendedcalendarview.calendarprovider/events");

    /**
     * Assigned in onCreateView; onDayContextMenu reads its adapter's dayList directly to find the
     * pressed day's events.
     */
    private ExtendedCalendarView extendedCalendarView;


    /**
     * Here, we have to inflate the view and set listener to the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent; the returned root is handed back to the Fragment, which
        // attaches it.
        mainCalenderFragmentView = inflater.inflate(R.layout.calender_fragment,
                null);

        // get instance of calendar view
        extendedCalendarView = (ExtendedCalendarView) mainCalenderFragmentView
                .findViewById(R.id.calendar);
        // Registering this fragment routes taps to onDayClicked and long-press menus to
        // onDayContextMenu.
        extendedCalendarView.setOnDayClickListener(this);
        extendedCalendarView.setOnDayContextMenuListener(this);

        // Cached here so onResume can test it; the fetch only starts once the view has been
        // created and this is set.
        contentResolver = getActivity().getContentResolver();

        return mainCalenderFragmentView;
    }


    /**
     * on activity resume state, we have to execute json request and response to server.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            Log.d("PC_new", "CalendarFragment.onResume");

            // Clears the shared dashboard plan reference every time this screen comes back to the
            // front.
            GlobalConfig.planFromDashBoard = null;

            // Without a connection only the toast is shown, and events already in the provider are
            // kept because the delete below is skipped.
            if (GlobalConfig.checkInternetConnection(getActivity()) == true) {

                if (contentResolver != null)
                {
                    // Both the in-memory list and the provider are emptied before the task starts,
                    // so no previous events survive the reload; the task deletes again on success.
                    dayPlanDataArrayList.clear();
                    contentResolver.delete(eventUri, null, null);
                    new FetchingCalendarData().execute();
                }

            } else {
                Toast noInternetToast = Toast.makeText(getActivity(),getString(R.string.no_internet) , Toast.LENGTH_SHORT);
                noInternetToast.setGravity(Gravity.CENTER, 0, 0);
                noInternetToast.show();
            }

        } catch (Exception e) {

            // Any failure here is logged and swallowed, and no fetch is started.
            Log.e("PC_new","CalendarFragment.onResume.Exception",e);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Dismisses the dialog in case the fetch task is still running when the fragment goes
        // away; onPostExecute also hides it.
        hideProgressDialog();
        System.gc();
    }


    /**
     * onDayClicked : method used for clicking date.
     */
    @Override
    public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {

        // Tapping a day does nothing beyond logging; events are reached through the long-press
        // context menu.
        Log.d("PC_new", "CalendarFragment.onDayClicked");

    }


    @Override
    public void onDayContextMenu(ContextMenu menu, View view,
                                 ContextMenu.ContextMenuInfo menuInfo) {
        try {
            Log.d("PC_new","CalendarFragment.onDayContextMenu");
            // Cleared before filling so list indices start at 0 and line up with the menu item ids
            // added below.
            dayPlanDataArrayList.clear();

            // Position of the long-pressed cell in the calendar grid, used as an index into the
            // adapter's day list; if menuInfo is not this type the cast throws, the error is
            // logged and the menu gets no items.
            int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            Day day = extendedCalendarView.mAdapter.dayList.get(index);
            for (int i = 0; i < day.events.size(); i++) {

                dayPlanDataArrayList.add(day.events.get(i));

                if (menu != null) {
                    // Item id is the event's index, e.g. a day with two events gets items 0 and 1,
                    // and picking 1 later reads dayPlanDataArrayList.get(1).
                    menu.add(Menu.NONE, i, Menu.NONE,
                            day.events.get(i).getTitle());
                }
            }
        }catch (Exception e) {

            Log.e("PC_new","CalendarFragment.onDayContextMenu.Exception",e);
        }

    }


    /**
     * onContextItemSelected : here select items from menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try
        {
            Log.d("PC_new","CalendarFragment.onContextItemSelected");
            // The description column holds the activity id (actId) written by doInBackground; an
            // item id outside the list throws, which is caught and logged so no edit screen opens.
            String activityId = dayPlanDataArrayList.get(item.getItemId()).getDescription();

            Intent editIntent = new Intent(getContext(), ActivityEdit.class);
            editIntent.putExtra("actId",activityId);
            editIntent.putExtra("correct_tag",true);
            startActivity(editIntent);
        }
        catch (Exception e) {

            Log.e("PC_new","CalendarFragment.onContextItemSelected.Exception",e);
        }

        // The superclass result is returned whether or not the edit screen was started.
        return super.onContextItemSelected(item);
    }


    /**
     * convertStreamToString : reads the InputStream line by line into a String and closes it.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset; readLine drops line breaks, so "{\"a\":" then
        // "1}" on two lines become "{\"a\":1}", which still parses as JSON.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // The stream is closed whether or not reading throws.
            is.close();
        }
        return sb.toString();
    }


    /**
     * showing the ProgressDialog
     */
    private void showProgressDialog() {
        // Created lazily and reused for the fragment's lifetime.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Not cancelable, so it stays up until hideProgressDialog dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Called after show(), because the dialog installs its own default content when first
        // shown, which would replace a layout set earlier.
        progressDialog.setContentView(R.layout.progress_dialog);
    }


    /**
     * hiding the progress bar.
     */
    private void hideProgressDialog() {
        // Does nothing if the dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * FetchingCalendarData : class fetching the Calendar json data from server,
     * using HttpRequest from the API, and storing the events in the calendar
     * provider. Failure messages are passed to publishProgress().
     */
    private class FetchingCalendarData extends AsyncTask<Void, String, Boolean>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so the dialog is up while the request
            // is in flight.
            showProgressDialog();
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();;
                HttpPost httpPost = new HttpPost("https://planner.example/api/calendar.php?");

                // The stored login token goes in a request header and the user id in the form body
                // below.
                httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        1);
                nameValuePairs.add(new BasicNameValuePair("userId",
                        CurrentUserInfo.getUserStringPref(getActivity(),"userId")));
                // Sends the single userId field as a form-urlencoded POST body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httpPost);
                // Only status 200 is parsed; any other status drops the body and reports a fixed
                // failure message.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200)
                {
                    String result = convertStreamToString(response.getEntity()
                            .getContent());

                    Log.d("JSON-Response",result);
                    JSONObject json = new JSONObject(result);
                    // getString throws if "userAuth" is absent, which the outer catch turns into a
                    // failure; only the exact value "success" counts.
                    String listAuth = json.getString("userAuth");
                    if (listAuth.equals("success")) {

                        // Clears the provider again right before inserting, so the stored rows
                        // reflect only this response.
                        contentResolver.delete(eventUri, null, null);

                        JSONArray jsonDetails = json.getJSONArray("data");
                        // An empty data array inserts nothing yet still returns true, leaving the
                        // calendar with no events.
                        if ((jsonDetails != null) && (jsonDetails.length() > 0))
                        {
                            for (int i = 0; i < jsonDetails.length(); i++)
                            {
                                JSONObject jsonData = jsonDetails.getJSONObject(i);
                                if (jsonData != null)
                                {
                                    // getJSONObject throws when an item has no "plan" object; that
                                    // ends the loop, keeps rows already inserted and returns
                                    // false.
                                    JSONObject jsonPlanListDetails = jsonData.getJSONObject("plan");
                                    if(jsonPlanListDetails != null)
                                    {
                                        // One provider row per activity; columns come from the
                                        // item itself and from its nested plan object.
                                        ContentValues eventValues = new ContentValues();
                                        //event values
                                        eventValues.put("color", 4);
                                        eventValues.put("location", "Some location");
                                        // The activity id is stored in the description column so
                                        // onContextItemSelected can read it back from the Event.
                                        eventValues.put("description", jsonData.getString("actId"));
                                        eventValues.put("event", jsonData.getString("title"));

                                        // One Calendar is reused for start and end; each cal.set
                                        // overwrites year, month, day, hour and minute before the
                                        // value is read.
                                        Calendar cal = Calendar.getInstance();
                                        TimeZone tz = TimeZone.getDefault();

                                        String startDt = jsonData.getString("start");
                                        if ((startDt != null) && (startDt.length() > 0)) {
                                            // Reads a yyyy-MM-dd prefix: characters 0-3 are the
                                            // year, 5-6 the month, 8-9 the day; a shorter string
                                            // throws and fails the whole fetch.
                                            int day = Integer.parseInt(startDt.substring(8, 10));
                                            // Calendar months are zero-based, so month text "07"
                                            // becomes 6.
                                            int month = Integer.parseInt(startDt.substring(5, 7)) - 1;
                                            int year = Integer.parseInt(startDt.substring(0, 4));

                                            // The event starts at 00:00 local time on that date.
                                            cal.set(year,month,day,0,0);

                                            eventValues.put("start", cal.getTimeInMillis());
                                            // The default zone's offset is converted from
                                            // milliseconds to seconds for getJulianDay, e.g.
                                            // 3600000 ms becomes 3600, so start_day is the local
                                            // day number the calendar grid matches on.
                                            eventValues.put("start_day", Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis()))));

                                        }

                                        // getString throws if "end" is missing; an empty value
                                        // just leaves the end and end_day columns unset.
                                        String endDt = jsonData.getString("end");
                                        if ((endDt != null) && (endDt.length() > 0)) {
                                            int day = Integer.parseInt(endDt.substring(8, 10));
                                            int month = Integer.parseInt(endDt.substring(5, 7)) - 1;
                                            int year = Integer.parseInt(endDt.substring(0, 4));

                                            cal.set(year,month,day,0,0);

                                            eventValues.put("end", cal.getTimeInMillis());
                                            // end_day is derived the same way as start_day, so an
                                            // event can span from start_day to end_day.
                                            eventValues.put("end_day", Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis()))));
                                        }

                                        // Each of these required plan fields throws if absent,
                                        // aborting the fetch; all values are stored as strings.
                                        eventValues.put("listId",jsonPlanListDetails.getString("listId"));
                                        eventValues.put("listCode",jsonPlanListDetails.getString("listCode"));
                                        eventValues.put("listUserId",jsonPlanListDetails.getString("listUserId"));
                                        eventValues.put("listName",jsonPlanListDetails.getString("listName"));
                                        eventValues.put("listTags",jsonPlanListDetails.getString("listTags"));
                                        eventValues.put("listPriority",jsonPlanListDetails.getString("listPriority"));
                                        eventValues.put("listStatus",jsonPlanListDetails.getString("listStatus"));
                                        eventValues.put("listStartDate",jsonPlanListDetails.getString("listStartDate"));
                                        eventValues.put("listStartTime",jsonPlanListDetails.getString("listStartTime"));
                                        eventValues.put("listEndDate",jsonPlanListDetails.getString("listEndDate"));
                                        eventValues.put("listEndTime",jsonPlanListDetails.getString("listEndTime"));
                                        eventValues.put("listSort",jsonPlanListDetails.getString("listSort"));
                                        eventValues.put("notifyEachTime",jsonPlanListDetails.getString("notifyEachTime"));
                                        eventValues.put("notifyActivityRelated", jsonPlanListDetails.getString("notifyActivityRelated"));
                                        eventValues.put("notifyStatusUpdate",jsonPlanListDetails.getString("notifyStatusUpdate"));
                                        eventValues.put("notifyActivityCommentsUpdate",jsonPlanListDetails.getString("notifyActivityCommentsUpdate"));
                                        eventValues.put("notifyNever",jsonPlanListDetails.getString("notifyNever"));

                                        eventValues.put("attOption",jsonPlanListDetails.getString("attOption"));
                                        eventValues.put("listActive",jsonPlanListDetails.getString("listActive"));
                                        eventValues.put("planUpdateTime",jsonPlanListDetails.getString("planUpdateTime"));
                                        eventValues.put("notifyDueDate",jsonPlanListDetails.getString("notifyDueDate"));
                                        eventValues.put("dailyDigest",jsonPlanListDetails.getString("dailyDigest"));
                                        eventValues.put("listMail",jsonPlanListDetails.getString("listMail"));
                                        eventValues.put("enableEntered",jsonPlanListDetails.getString("enableEntered"));
                                        eventValues.put("enableType",jsonPlanListDetails.getString("enableType"));

                                        // Optional plan fields are stored as an empty string when
                                        // the key is missing or its value is empty.
                                        if(jsonPlanListDetails.has("description"))
                                        {
                                            if(jsonPlanListDetails.getString("description") != null && !jsonPlanListDetails.getString("description").equals(""))
                                                eventValues.put("planDescription",jsonPlanListDetails.getString("description"));
                                            else
                                                eventValues.put("planDescription","");
                                        }
                                        else
                                        {
                                            eventValues.put("planDescription","");
                                        }

                                        if(jsonPlanListDetails.has("listType"))
                                        {
                                            if(jsonPlanListDetails.getString("listType") != null && !jsonPlanListDetails.getString("listType").equals(""))
                                                eventValues.put("listType",jsonPlanListDetails.getString("listType"));
                                            else
                                                eventValues.put("listType","");
                                        }
                                        else
                                        {
                                            eventValues.put("listType","");
                                        }

                                        if(jsonPlanListDetails.has("shareId"))
                                        {
                                            if(jsonPlanListDetails.getString("shareId") != null && !jsonPlanListDetails.getString("shareId").equals(""))
                                                eventValues.put("shareId",jsonPlanListDetails.getString("shareId"));
                                            else
                                                eventValues.put("shareId","");
                                        }
                                        else
                                        {
                                            eventValues.put("shareId","");
                                        }

                                        if(jsonPlanListDetails.has("planUserId"))
                                        {
                                            if(jsonPlanListDetails.getString("planUserId") != null && !jsonPlanListDetails.getString("planUserId").equals(""))
                                                eventValues.put("planUserId",jsonPlanListDetails.getString("planUserId"));
                                            else
                                                eventValues.put("planUserId","");
                                        }
                                        else
                                        {
                                            eventValues.put("planUserId","");
                                        }


                                        if(jsonPlanListDetails.has("shareEmailId"))
                                        {
                                            if(jsonPlanListDetails.getString("shareEmailId") != null && !jsonPlanListDetails.getString("shareEmailId").equals(""))
                                                eventValues.put("shareEmailId",jsonPlanListDetails.getString("shareEmailId"));
                                            else
                                                eventValues.put("shareEmailId","");
                                        }
                                        else
                                        {
                                            eventValues.put("shareEmailId","");
                                        }


                                        if(jsonPlanListDetails.has("privateLink"))
                                        {
                                            if(jsonPlanListDetails.getString("privateLink") != null && !jsonPlanListDetails.getString("privateLink").equals(""))
                                                eventValues.put("privateLink",jsonPlanListDetails.getString("privateLink"));
                                            else
                                                eventValues.put("privateLink","");
                                        }
                                        else
                                        {
                                            eventValues.put("privateLink","");
                                        }

                                        if(jsonPlanListDetails.has("planId"))
                                        {
                                            if(jsonPlanListDetails.getString("planId") != null && !jsonPlanListDetails.getString("planId").equals(""))
                                                eventValues.put("planId",jsonPlanListDetails.getString("planId"));
                                            else
                                                eventValues.put("planId","");
                                        }
                                        else
                                        {
                                            eventValues.put("planId","");
                                        }


                                        // Unlike the other optional fields, a missing or empty
                                        // accessType falls back to "E" rather than an empty
                                        // string.
                                        if(jsonPlanListDetails.has("accessType"))
                                        {
                                            if(jsonPlanListDetails.getString("accessType") != null && !jsonPlanListDetails.getString("accessType").equals(""))
                                                eventValues.put("accessType",jsonPlanListDetails.getString("accessType"));
                                            else
                                                eventValues.put("accessType","E");
                                        }
                                        else
                                        {
                                            eventValues.put("accessType","E");
                                        }

                                        // Concatenating with "" turns a null insert result into
                                        // the text "null", so the log call gets a non-null string.
                                        String uri = contentResolver.insert(CalendarProvider.CONTENT_URI,eventValues)+"";
                                        Log.d("Uri",uri);
                                    }
                                }
                            }
                        }

                        // Success means the response was accepted, even if no rows were inserted.
                        return true;
                    } else {
                        // The server's message becomes a toast; if it has no "message" key,
                        // getString throws and the exception text is shown instead.
                        publishProgress(new String[] { json
                                .getString("message") });
                        return false;
                    }
                }
                else
                {
                    // Consuming the unused body releases the response's content.
                    if (response.getEntity() != null)
                        response.getEntity().consumeContent();
                    publishProgress(new String[] { "Loading plans details failed." });
                    return false;
                }
            } catch (Exception e) {
                Log.e("PC_new","FetchingCalendarDate.doInBackground.Exception",e);

                // getLocalizedMessage can be null; onProgressUpdate skips null messages.
                publishProgress(new String[] { e.getLocalizedMessage() });
                return false;
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // The task can outlive the fragment's attachment, so nothing is shown once the
            // activity is gone.
            if (getActivity() == null || values[0] == null)
                return;

            Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT).show();
        }


        /**
         * Once the doInBackground is completed, this callback calls and check a
         * variable isDataFetched, if isDataFetched is set to true then the
         * refreshCalendar() function is called which actually deals with the
         * updating the calendar layout. And showing toast message , long press
         * on date it will give events if it has any events on same date.
         */
        @Override
        protected void onPostExecute(Boolean isDataFetched)
        {
            super.onPostExecute(isDataFetched);

            // The dialog is hidden before the activity check, so it is dismissed even when the
            // fragment is detached.
            hideProgressDialog();

            if (getActivity() == null)
                return;

            // The hint appears after every fetch, successful or not, pointing users to the
            // long-press menu.
            Toast hintToast = Toast.makeText(getActivity(), "Long press to view due tasks", Toast.LENGTH_LONG);
            hintToast.setGravity(Gravity.BOTTOM, 0, 300);
            hintToast.show();


            // The grid is redrawn only on success; on failure refreshCalendar is not called and
            // the view keeps whatever it last loaded.
            if (isDataFetched) {
                // Cleared so menu indices built from earlier day data cannot point into the
                // refreshed events.
                dayPlanDataArrayList.clear();
                if (extendedCalendarView != null) {

                    extendedCalendarView.refreshCalendar();
                }
            }
        }
    }

}
