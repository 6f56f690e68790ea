/*
 * Loads the current user's dated entries from a web service each time the screen resumes, stores
 * each one as an event row in the calendar library's content provider, and then refreshes the
 * calendar view that shows those rows. The load runs in an AsyncTask: onPreExecute shows a
 * blocking progress dialog, doInBackground posts the request and writes the rows, onProgressUpdate
 * turns error text into toasts, and onPostExecute hides the dialog and refreshes the view on
 * success. A long press on a day fills a context menu with that day's events. Picking one opens
 * ActivityEdit for the id stored in the event's description column. The list of the pressed day's
 * events is shared by the menu builder and the selection handler, so it must stay unchanged
 * between the two calls.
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
 * This class is responsible to show calendar and tasks for which due date falls on particular day on that calendar.
 */
public class DashboardCalendar extends Fragment implements ExtendedCalendarView.OnDayClickListener, ExtendedCalendarView.OnDayContextMenuListener {
    private View viewDashboardCalendar;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreateView. onResume skips the whole reload while it is still null.
     */
    private ContentResolver contentResolver;
    private ExtendedCalendarView extendedCalendarView;
    /**
     * Events of the most recently long-pressed day, in menu order. A context menu item's id is its
     * index here, and onContextItemSelected depends on that.
     */
    private ArrayList<Event> dayPlanDataArrayList = new ArrayList<Event>();
    public String plan_id;
    public Plan myPlan;
    public String accessType;

    /**
     * Used only for deletes. Deleting with null selection and arguments empties the provider's
     * event table so that rows from an earlier load do not show again.
     */
    private final Uri eventUri = Uri.parse("content://com.daldelor.extendedcalendarview.calendarprovider/events");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        viewDashboardCalendar = inflater.inflate(R.layout.dashboard_calendar, null);

        extendedCalendarView = new ExtendedCalendarView(getActivity().getApplicationContext());

        // The view is looked up in the inflated layout, and both listeners are attached to it.
        // Long presses and taps on days come back to this fragment.
        extendedCalendarView = (ExtendedCalendarView) viewDashboardCalendar.findViewById(R.id.calendar);
        extendedCalendarView.setOnDayClickListener(this);
        extendedCalendarView.setOnDayContextMenuListener(this);

        contentResolver = getActivity().getContentResolver();

        return viewDashboardCalendar;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both assignments write to static fields in GlobalConfig on every resume, before any
        // network check.
        GlobalConfig.setDashboardCalendar = true;

        try
        {
            Log.d("PC_new", "DashboardCalendar.onResume");

            GlobalConfig.planFromDashBoard = null;

            // Without a connection the provider is left as it is and only a toast appears. The
            // calendar keeps showing whatever rows it already held.
            if(GlobalConfig.checkInternetConnection(getActivity()))
            {
                if(contentResolver != null)
                {
                    // Clears the long-press selection and all stored events before the new load
                    // starts, so a half-finished load never mixes with old rows.
                    dayPlanDataArrayList.clear();
                    contentResolver.delete(eventUri,null,null);

                    FetchingCalendarData fetchingCalendarData = new DashboardCalendar.FetchingCalendarData();
                    fetchingCalendarData.execute();
                }
            }
            else
            {
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
            }
        }
        catch(Exception e)
        {
            Log.e("PC_new", "DashboardCalendar.onResume.Exception", e);
        }
    }

    @Override
    public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day)
    {
        Log.d("PC_new", "DashboardCalendar.onDayClicked");
    }

    @Override
    public void onDayContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            Log.d("PC_new", "DashboardCalendar.onDayContextMenu");

            // The list is rebuilt on every long press, so item ids always refer to the day that
            // was pressed last.
            dayPlanDataArrayList.clear();

            // The adapter position of the long-pressed cell indexes the calendar adapter's day
            // list directly. A menuInfo of another type throws ClassCastException, which is caught
            // and logged below.
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            Day day = extendedCalendarView.mAdapter.dayList.get(position);

            for (int i = 0; i < day.events.size(); i++)
            {
                // The menu item id is the loop index i. This keeps ids and list positions aligned,
                // and the event title becomes the item text.
                dayPlanDataArrayList.add(day.events.get(i));

                if(menu != null)
                    menu.add(Menu.NONE, i, Menu.NONE, day.events.get(i).getTitle());
            }
        }
        catch(Exception e)
        {
            Log.e("PC_new", "onDayContextMenu.onDayContextMenu.Exception", e);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            Log.d("PC_new", "DashboardCalendar.onContextItemSelected");

            // doInBackground stores the entry's actId in the description column, so the
            // description read here is that id. If the list was cleared after the menu was built,
            // get throws, and the exception is logged with no activity started.
            String description = dayPlanDataArrayList.get(item.getItemId()).getDescription();

            Intent editActivityIntent = new Intent(getContext(), ActivityEdit.class);

            editActivityIntent.putExtra("actId", description);
            // The super result is returned whether or not the activity started, so the framework's
            // usual handling of the item still applies.
            editActivityIntent.putExtra("correct_tag",true);

            startActivity(editActivityIntent);
        }
        catch(Exception e)
        {
            Log.e("PC_new", "DashboardCalendar.onContextItemSelected.Exception", e);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Reads the whole stream and closes it, also on failure. readLine drops line breaks, so lines are
     * joined directly, which JSON parsing does not need.
     */
    public static String convertStreamToString(java.io.InputStream is) throws Exception
    {
        // InputStreamReader without a charset uses the platform default charset, which is UTF-8 on
        // Android.
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));

        StringBuilder stringBuilder = new StringBuilder();

        String stringLine;

        try
        {
            while ((stringLine = bufferReader.readLine()) != null)
            {
                stringBuilder.append(stringLine);
            }
        }
        finally
        {
            // Closing the raw stream also ends the response body, so the connection is released
            // even when readLine throws.
            is.close();
        }

        return stringBuilder.toString();
    }

    private class FetchingCalendarData extends AsyncTask<Void, String, Boolean>
    {
        /**
         * Runs on the UI thread before the network work, so the non-cancelable dialog blocks the
         * screen during the whole load.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }

        protected Boolean doInBackground(Void... params)
        {
            try
            {
                CustomHttpClient customHttpClient = new CustomHttpClient();

                HttpClient httpclient = customHttpClient.getCustomHttpClient();

                String url = "https://planner-service.example/api/calendar.php?";

                HttpPost request = new HttpPost(url);

                // The stored auth token goes in a header and the user id goes in a form-encoded
                // body. Both are read from the saved user preferences.
                request.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));

                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(request);

                int status = response.getStatusLine().getStatusCode();

                // Only HTTP 200 is parsed. Any other status takes the else branch below, which
                // drains the body and reports a fixed failure message.
                if (status == 200)
                {
                    String responseString;
                    InputStream inputStream = response.getEntity().getContent();

                    responseString = convertStreamToString(inputStream);

                    Log.d("JSON-Response", responseString);

                    JSONObject jsonObject = new JSONObject(responseString);

                    // The body must be a JSON object with userAuth equal to "success". Any other
                    // value shows the server's message field instead, and the task returns false.
                    if (jsonObject.getString("userAuth").equals("success"))
                    {
                        // The provider is emptied again right before inserting, so after a
                        // successful load the table holds only the entries from this response.
                        contentResolver.delete(eventUri,null,null);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // An empty data array skips the loop and still returns true. The calendar
                        // then refreshes with no events at all.
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    // Each array element must be an object with a nested "plan"
                                    // object. getJSONObject throws when either is missing or of
                                    // the wrong type, and that falls into the catch below.
                                    JSONObject entryJson = jsonArray.getJSONObject(i);

                                    if (entryJson == null)
                                        continue;

                                    JSONObject planJsonObject = entryJson.getJSONObject("plan");

                                    if (planJsonObject == null)
                                        continue;

                                    ContentValues event = new ContentValues();

                                    event.put("color", 4);
                                    event.put("location", "Some location");
                                    event.put("description", entryJson.getString("actId"));
                                    event.put("event", entryJson.getString("title"));

                                    Calendar calendar = Calendar.getInstance();

                                    TimeZone timeZone = TimeZone.getDefault();

                                    // getString throws when "start" or "end" is missing, so each
                                    // entry must carry both keys. An empty string only skips that
                                    // date's columns.
                                    String date = entryJson.getString("start");

                                    if(date != null && date.length()>0)
                                    {
                                        // The date is read by fixed character positions in a
                                        // yyyy-MM-dd layout: characters 0 to 3 are the year, 5 and
                                        // 6 the month, 8 and 9 the day. The month is reduced by
                                        // one because Calendar months are zero-based, so "03"
                                        // becomes 2, which is March. A shorter string throws
                                        // StringIndexOutOfBoundsException.
                                        int day = Integer.parseInt(date.substring(8, 10));
                                        int month = Integer.parseInt(date.substring(5, 7)) - 1;
                                        int year = Integer.parseInt(date.substring(0, 4));

                                        // set fixes the date, hour of day and minute at 0. Seconds
                                        // and milliseconds keep their values from
                                        // Calendar.getInstance().
                                        calendar.set(year, month, day, 0, 0);

                                        event.put("start", calendar.getTimeInMillis());
                                        // getJulianDay takes a GMT offset in seconds. getOffset
                                        // returns milliseconds at that instant, including daylight
                                        // saving, so 3600000 becomes 3600. The local day number
                                        // gives the calendar day cell the event appears on.
                                        event.put("start_day", Time.getJulianDay(calendar.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(calendar.getTimeInMillis()))));
                                    }

                                    date = entryJson.getString("end");

                                    if(date != null && date.length()>0)
                                    {
                                        int day = Integer.parseInt(date.substring(8, 10));
                                        int month = Integer.parseInt(date.substring(5, 7)) - 1;
                                        int year = Integer.parseInt(date.substring(0, 4));

                                        // The same Calendar is reused. set overwrites year, month,
                                        // day, hour and minute, so the start values do not carry
                                        // into end.
                                        calendar.set(year, month, day, 0,0);

                                        event.put("end", calendar.getTimeInMillis());
                                        event.put("end_day", Time.getJulianDay(calendar.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(calendar.getTimeInMillis()))));
                                    }

                                    // The plan fields below are copied with getString, which
                                    // throws when a key is missing. One entry lacking any of them
                                    // stops the whole load through the catch below.
                                    event.put("listId", planJsonObject.getString("listId"));
                                    event.put("listCode", planJsonObject.getString("listCode"));
                                    event.put("listUserId",planJsonObject.getString("listUserId"));
                                    event.put("listName",planJsonObject.getString("listName"));
                                    event.put("listTags",planJsonObject.getString("listTags"));
                                    event.put("listPriority",planJsonObject.getString("listPriority"));
                                    event.put("listStatus",planJsonObject.getString("listStatus"));
                                    event.put("listStartDate",planJsonObject.getString("listStartDate"));
                                    event.put("listStartTime",planJsonObject.getString("listStartTime"));
                                    event.put("listEndDate",planJsonObject.getString("listEndDate"));
                                    event.put("listEndTime",planJsonObject.getString("listEndTime"));
                                    event.put("listSort",planJsonObject.getString("listSort"));
                                    event.put("notifyEachTime",planJsonObject.getString("notifyEachTime"));
                                    event.put("notifyActivityRelated",planJsonObject.getString("notifyActivityRelated"));
                                    event.put("notifyStatusUpdate",planJsonObject.getString("notifyStatusUpdate"));
                                    event.put("notifyActivityCommentsUpdate",planJsonObject.getString("notifyActivityCommentsUpdate"));
                                    event.put("notifyNever",planJsonObject.getString("notifyNever"));
                                    event.put("attOption",planJsonObject.getString("attOption"));
                                    event.put("listActive",planJsonObject.getString("listActive"));
                                    event.put("planUpdateTime",planJsonObject.getString("planUpdateTime"));
                                    event.put("notifyDueDate",planJsonObject.getString("notifyDueDate"));
                                    event.put("dailyDigest",planJsonObject.getString("dailyDigest"));
                                    event.put("listMail",planJsonObject.getString("listMail"));
                                    event.put("enableEntered",planJsonObject.getString("enableEntered"));
                                    event.put("enableType",planJsonObject.getString("enableType"));

                                    // These optional plan fields are stored as "" when the key is
                                    // absent or its value is empty, so every inserted row carries
                                    // each column.
                                    if(planJsonObject.has("description"))
                                    {
                                        if(planJsonObject.getString("description") != null && !planJsonObject.getString("description").equals(""))
                                            event.put("planDescription",planJsonObject.getString("description"));
                                        else
                                            event.put("planDescription","");
                                    }
                                    else
                                    {
                                        event.put("planDescription","");
                                    }

                                    if(planJsonObject.has("listType"))
                                    {
                                        if(planJsonObject.getString("listType") != null && !planJsonObject.getString("listType").equals(""))
                                            event.put("listType",planJsonObject.getString("listType"));
                                        else
                                            event.put("listType","");
                                    }
                                    else
                                    {
                                        event.put("listType","");
                                    }

                                    if(planJsonObject.has("shareId"))
                                    {
                                        if(planJsonObject.getString("shareId") != null && !planJsonObject.getString("shareId").equals(""))
                                            event.put("shareId",planJsonObject.getString("shareId"));
                                        else
                                            event.put("shareId","");
                                    }
                                    else
                                    {
                                        event.put("shareId","");
                                    }

                                    if(planJsonObject.has("planUserId"))
                                    {
                                        if(planJsonObject.getString("planUserId") != null && !planJsonObject.getString("planUserId").equals(""))
                                            event.put("planUserId",planJsonObject.getString("planUserId"));
                                        else
                                            event.put("planUserId","");
                                    }
                                    else
                                    {
                                        event.put("planUserId","");
                                    }

                                    if(planJsonObject.has("shareEmailId"))
                                    {
                                        if(planJsonObject.getString("shareEmailId") != null && !planJsonObject.getString("shareEmailId").equals(""))
                                            event.put("shareEmailId",planJsonObject.getString("shareEmailId"));
                                        else
                                            event.put("shareEmailId","");
                                    }
                                    else
                                    {
                                        event.put("shareEmailId","");
                                    }

                                    if(planJsonObject.has("privateLink"))
                                    {
                                        if(planJsonObject.getString("privateLink") != null && !planJsonObject.getString("privateLink").equals(""))
                                            event.put("privateLink",planJsonObject.getString("privateLink"));
                                        else
                                            event.put("privateLink","");
                                    }
                                    else
                                    {
                                        event.put("privateLink","");
                                    }

                                    if(planJsonObject.has("planId"))
                                    {
                                        if(planJsonObject.getString("planId") != null && !planJsonObject.getString("planId").equals(""))
                                            event.put("planId",planJsonObject.getString("planId"));
                                        else
                                            event.put("planId","");
                                    }
                                    else
                                    {
                                        event.put("planId","");
                                    }

                                    // Unlike the other optional fields, accessType falls back to
                                    // "E" rather than "" when it is absent or empty.
                                    if(planJsonObject.has("accessType"))
                                    {
                                        if(planJsonObject.getString("accessType") != null && !planJsonObject.getString("accessType").equals(""))
                                            event.put("accessType",planJsonObject.getString("accessType"));
                                        else
                                            event.put("accessType","E");
                                    }
                                    else
                                    {
                                        event.put("accessType","E");
                                    }

                                    // Inserts one row per entry, through the provider's
                                    // CONTENT_URI rather than eventUri. The returned row URI is
                                    // only logged.
                                    Uri uri = contentResolver.insert(CalendarProvider.CONTENT_URI, event);

                                    Log.d("Uri", "" + uri);
                                }
                                catch (Exception e)
                                {
                                    // A failure on one entry ends the loop and returns false. Rows
                                    // already inserted stay in the provider, but onPostExecute
                                    // does not refresh the view.
                                    Log.e("PC_new", "DashboardCalendar.doInBackground.Exception", e);
                                    publishProgress(e.getLocalizedMessage());

                                    return false;
                                }
                            }
                        }

                        // Returned only after every entry was inserted, or when data was empty.
                        // This true is what triggers the calendar refresh.
                        return true;
                    }
                    else
                    {
                        publishProgress(jsonObject.getString("message"));
                    }
                }
                else
                {
                    // Consuming the entity drains the unused body so the client can release the
                    // connection.
                    if (response.getEntity() != null)
                        response.getEntity().consumeContent();
                    publishProgress("Loading plans details failed.");
                }
            }
            catch(Exception e)
            {
                // Network, status-line or JSON errors at the top level arrive here. Their message
                // is shown as a toast and the task falls through to return false.
                Log.e("PC_new", "DashboardCalendar.doInBackground.Exception", e);
                publishProgress(e.getLocalizedMessage());
            }

            return false;
        }

        /**
         * Runs on the UI thread for each publishProgress call, so every error message becomes a
         * short toast.
         */
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);

            // Skips the toast when the fragment is detached. It also skips a null message, which
            // getLocalizedMessage can return.
            if(getActivity() == null || values[0] == null)
                return;

            Toast.makeText(getActivity().getApplicationContext(), values[0], Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs on the UI thread after doInBackground returns. The dialog is hidden before the
         * attachment check, so it is dismissed even if the fragment has left its activity.
         */
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            hideProgressDialog();

            if(getActivity() == null)
                return;

            // The long-press hint is shown after every load, failed or not, 300 pixels above the
            // bottom edge.
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Long press to view due tasks", Toast.LENGTH_LONG);

            toast.setGravity(Gravity.BOTTOM, 0, 300);

            toast.show();

            if(result)
            {
                // A successful reload clears the selected day's events, because the provider rows
                // they came from were replaced.
                dayPlanDataArrayList.clear();
                if(extendedCalendarView != null)
                    extendedCalendarView.refreshCalendar();
            }
        }
    }

    /**
     * The dialog is created once and reused on later loads. setContentView is called after show,
     * once the dialog has built its own view, so the app's progress layout replaces the default
     * one.
     */
    private void showProgressDialog()
    {
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setCancelable(false);
        progressDialog.show();

        progressDialog.setContentView(R.layout.progress_dialog);
    }

    private void hideProgressDialog()
    {
        // Safe to call before any dialog exists. It dismisses the one shared dialog instance.
        if(progressDialog != null)
            progressDialog.dismiss();
    }
}
