/*
 * Loads the signed-in user's recent plan updates from the server each time the fragment resumes
 * and shows them as a list, with one header per plan followed by that plan's update rows.
 * FetchingRecentPlanUpdates posts the request off the UI thread and parses the JSON into its own
 * list. Only when the load succeeds does onPostExecute copy that list into
 * recentPlanUpdateArrayList and notify the adapter. Tapping a row opens either ActivityEdit or
 * PlanActivities, chosen by the row's update type. A progress dialog brackets each load, and
 * GlobalConfig.planFromDashBoard passes the tapped plan to the next screen and is cleared again on
 * resume.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.DashboardRecentPlanUpdateListHeader;
import com.evnolin.plancentralpub.classes.DashboardRecentPlanUpdateRow;
import com.evnolin.plancentralpub.classes.IsHeaderInterface;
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

public class DashboardRecentPlanUpdates extends Fragment {
    private View viewDashboardUpdates;
    /**
     * Mixed list of plan headers (DashboardRecentPlanUpdateListHeader) and update rows
     * (DashboardRecentPlanUpdateRow), kept in display order. The adapter holds this same instance,
     * so it is only ever cleared and refilled, never reassigned. Outside its initializer it is
     * changed only in onPostExecute, which runs on the UI thread.
     */
    private ArrayList<IsHeaderInterface> recentPlanUpdateArrayList = new ArrayList<IsHeaderInterface>();
    /**
     * Created lazily by showProgressDialog and reused for every later load. hideProgressDialog
     * dismisses it without clearing the field.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogUpdate;
    /**
     * Assigned inside onCreateView's try block. It stays null if anything before the assignment
     * throws, which is why onPostExecute checks it before notifying.
     */
    private DashboardRecentPlanUpdatesListAdapter recentPlanUpdatesListAdapter;
    private int activities_current_page = 0;
    private int activities_total_pages = 0;

    /**
     * Inflates the layout, binds the adapter to the list view and installs the tap handler. Any
     * exception is only logged, so the returned view may be incomplete, or null if inflation
     * itself fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
    ViewGroup container, Bundle savedInstanceState) {
        try
        {
            Log.d("PC_new", "DashboardRecentPlanUpdates.onCreate");
            // With a null parent, layout params on the XML root are not applied; the fragment
            // framework attaches the returned view to its container afterwards.
            viewDashboardUpdates = inflater.inflate(R.layout.dashboard_recent_plan_updates, null);
            // Separate layouts are given for header items and row items. The fragment's own list
            // is passed in, so reloading data needs no new adapter.
            recentPlanUpdatesListAdapter = new DashboardRecentPlanUpdatesListAdapter(
                    getActivity(), R.layout.dashboard_recent_plan_updates_list_header, R.layout.dashboard_recent_plan_updates_list_row,
                    recentPlanUpdateArrayList);

            ListView recentPlanUpdateList = (ListView) viewDashboardUpdates.findViewById(R.id.lst_dashboard_recent_plan_update_list);
            recentPlanUpdateList.setAdapter(recentPlanUpdatesListAdapter);

            // The handler reads recentPlanUpdateArrayList when the tap happens, so it always sees
            // the most recently loaded items.
            recentPlanUpdateList.setOnItemClickListener(new ListView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try
                    {
                        Log.d("PC_new", "DashboardActivityAlerts.lstRecentPlanUpdateList.onItemClick");

                        // Only rows lead anywhere: a tap on a plan header fails the instanceof
                        // test and does nothing. Position i indexes the list directly, because the
                        // adapter is built over this list and no header views are added to the
                        // list view.
                        if (recentPlanUpdateArrayList != null && recentPlanUpdateArrayList.size() >= i && recentPlanUpdateArrayList.get(i) != null && (recentPlanUpdateArrayList.get(i) instanceof DashboardRecentPlanUpdateRow))
                        {
                            DashboardRecentPlanUpdateRow recentUpdate = (DashboardRecentPlanUpdateRow)recentPlanUpdateArrayList.get(i);

                            // Every branch below needs myPlan set, including the activity and note
                            // branches, which themselves only pass actId.
                            if (recentUpdate != null && recentUpdate.myPlan != null)
                            {
                                // Chooses the screen from updateType, ignoring case. The parser
                                // sets it to "Activity", "Note", "Attachment" or "Comment". For
                                // example, a "Comment" row opens PlanActivities with
                                // fragment_by_default 3.
                                if (recentUpdate.updateType.equalsIgnoreCase("Activity")) {
                                    Intent activity_edit = new Intent(getActivity(), ActivityEdit.class);
                                    // actId is read only for activity and note rows, which is why
                                    // only these two types open the editor.
                                    activity_edit.putExtra("actId", recentUpdate.actId);
                                    activity_edit.putExtra("correct_tag", true);
                                    startActivity(activity_edit);
                                } else if (recentUpdate.updateType.equalsIgnoreCase("Note")) {
                                    Intent activity_edit = new Intent(getActivity(), ActivityEdit.class);
                                    activity_edit.putExtra("actId", recentUpdate.actId);
                                    activity_edit.putExtra("correct_tag", true);
                                    // Same intent as the activity branch, plus the extra setNote.
                                    activity_edit.putExtra("setNote", "setNote");
                                    startActivity(activity_edit);
                                } else if (recentUpdate.updateType.equalsIgnoreCase("Comment")) {
                                    // The whole Plan object travels through the static
                                    // GlobalConfig.planFromDashBoard field rather than the intent.
                                    // The intent carries only the plan id.
                                    GlobalConfig.planFromDashBoard = recentUpdate.myPlan;
                                    Intent plan_activity = new Intent(getActivity(), PlanActivities.class);
                                    plan_activity.putExtra("planId", recentUpdate.myPlan.plan_id);
                                    // fragment_by_default selects the starting section of
                                    // PlanActivities: 3 for comment rows and 4 for attachment
                                    // rows. Other plan rows pass none.
                                    plan_activity.putExtra("fragment_by_default", 3);
                                    startActivity(plan_activity);
                                } else if (recentUpdate.updateType.equalsIgnoreCase("Attachment")) {
                                    GlobalConfig.planFromDashBoard = recentUpdate.myPlan;
                                    Intent plan_activity = new Intent(getActivity(), PlanActivities.class);
                                    plan_activity.putExtra("fragment_by_default", 4);
                                    plan_activity.putExtra("planId", recentUpdate.myPlan.plan_id);
                                    startActivity(plan_activity);
                                } else {
                                    // Taken for any updateType not matched above. It opens the
                                    // plan screen with no default section.
                                    GlobalConfig.planFromDashBoard = recentUpdate.myPlan;
                                    Intent plan_activity = new Intent(getActivity(), PlanActivities.class);
                                    plan_activity.putExtra("planId", recentUpdate.myPlan.plan_id);
                                    startActivity(plan_activity);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // A failure while building or starting an intent is only logged, and the
                        // tap then has no effect.
                        Log.e("PC_new", "DashboardActivityAlerts.lstRecentPlanUpdateList.onItemClick.Exception", e);
                    }
                }
            });
        }
        catch(Exception e)
        {
            Log.e("PC_new", "DashboardRecentPlanUpdates.onCreate.Exception", e);
        }

        return viewDashboardUpdates;
    }

    /**
     * Starts a fresh load on every resume, so coming back from a plan or activity screen refreshes
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume before the connectivity check, so it is raised even when no load
        // starts.
        GlobalConfig.setDashboardUpdates = true;

        try
        {
            Log.d("PC_new", "DashboardRecentPlanUpdates.onResume");
            // Cleared so that a plan handed to a screen on an earlier tap does not stay in the
            // global once the user is back on this list.
            GlobalConfig.planFromDashBoard = null;

            // With no connection only a toast is shown. The list keeps whatever it showed before
            // and no dialog appears.
            if (GlobalConfig.checkInternetConnection(getActivity()))
            {
                // A new task object is needed each time, because an AsyncTask instance can run
                // only once. Each task fills its own private list, so several loads never write
                // into the same buffer.
                new FetchingRecentPlanUpdates().execute();
            }
            else
            {
                Toast toast = Toast.makeText(getActivity(),this.getString(R.string.no_internet),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        }
        catch(Exception e)
        {
            Log.e("PC_new", "DashboardRecentPlanUpdates.onResume.Exception", e);
        }
    }

    /**
     * Dismisses the dialog before the fragment goes away, so it is not left showing while a load
     * is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        // Only a request to the VM to collect garbage; it may be ignored.
        System.gc();
    }

    /**
     * Reads the whole stream and joins the lines without their line breaks, so "{\n\"a\":1\n}"
     * becomes {"a":1}. An empty stream gives "". The stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) throws Exception{
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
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

    /**
     * Runs one load. onPreExecute, onProgressUpdate and onPostExecute run on the UI thread;
     * doInBackground runs on a worker thread. A true result means the response was parsed and its
     * items should be shown. A false result means a message has already been published and the
     * shown list is left unchanged.
     */
    private class FetchingRecentPlanUpdates extends AsyncTask<Void, String, Boolean> {
        // Filled on the background thread. Its rows are copied into the fragment's shared list in
        // onPostExecute, on the UI thread, only when the load succeeds.
        private final ArrayList<IsHeaderInterface> fetchedUpdates = new ArrayList<IsHeaderInterface>();

        /**
         * Shows each published message as a short, centered toast. It is skipped when the fragment
         * has no activity, or when the message is null, as happens when an exception carries no
         * message.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (getActivity() != null && values[0] != null)
            {
                Toast toast = Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so it stays up until onPostExecute or onDestroy hides
            // it.
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost request = new HttpPost("https://api-host.example/api/userDetails.php?");

                // The stored session token goes in the Aut-Token header, while the user's email
                // and id are sent in the form body.
                request.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                // Capacity 3 matches the three form fields added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("type", "recent-activity"));
                nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));

                Log.d("PC_test", "Aut-Token = <hidden>");
                Log.d("PC_test", "naveValuePairs = " + nameValuePairs.toString());

                // Encodes the pairs as an application/x-www-form-urlencoded body of the form
                // type=recent-activity&userEmail=...&userId=..., with values percent-encoded.
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Blocks this worker thread until the server answers. A connection failure throws
                // into the catch at the end, which publishes the exception's message.
                HttpResponse response = httpClient.execute(request);

                // Only status 200 is parsed. For any other status, such as 500, the body is
                // discarded and a fixed failure message is shown.
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    // The whole body is read into one string. convertStreamToString drops line
                    // breaks, which JSON does not need between tokens.
                    String str_json = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON-Response", str_json);
                    JSONObject jsonResult = new JSONObject(str_json);

                    // userAuth is required: getString throws if it is missing. Any value other
                    // than exactly "success" shows the server's message field instead.
                    if (jsonResult.getString("userAuth").equals("success"))
                    {
                        if (fetchedUpdates != null)
                            fetchedUpdates.clear();

                        // "result" must be an array. An empty array still returns true, so the
                        // shown list becomes empty.
                        JSONArray planArray = jsonResult.getJSONArray("result");
                        if (planArray != null && planArray.length() > 0)
                        {
                            for (int i = 0 ; i < planArray.length() ; i++)
                            {
                                // org.json's getJSONObject throws instead of returning null when
                                // the element is not an object, so one malformed entry fails the
                                // whole load.
                                if (planArray.getJSONObject(i) != null)
                                {
                                    JSONObject jsonData = planArray.getJSONObject(i);
                                    if (jsonData != null)
                                    {
                                        // One Plan per result entry. The header and every row
                                        // built from this entry share this single object by
                                        // reference.
                                        Plan myPlan = new Plan();

                                        // Each entry needs a "plan" object here and a "desc"
                                        // object below; getJSONObject throws if either is missing.
                                        JSONObject jsonPlan = jsonData.getJSONObject("plan");

                                        if (jsonPlan != null)
                                        {
                                            // Every key read here with getString is required. A
                                            // missing key throws, and the load ends through the
                                            // catch with false. Entries parsed before it stay in
                                            // this task's own list and are never shown.
                                            myPlan.plan_id = jsonPlan.getString("listId");
                                            myPlan.plan_code = jsonPlan.getString("listCode");
                                            myPlan.plan_user_id = jsonPlan.getString("listUserId");
                                            myPlan.plan_name = jsonPlan.getString("listName");
                                            myPlan.plan_tags = jsonPlan.getString("listTags");
                                            myPlan.plan_priority = jsonPlan.getString("listPriority");
                                            myPlan.plan_status = jsonPlan.getString("listStatus");
                                            myPlan.plan_startDate = jsonPlan.getString("listStartDate");
                                            myPlan.plan_startTime = jsonPlan.getString("listStartTime");
                                            myPlan.plan_endDate = jsonPlan.getString("listEndDate");
                                            myPlan.plan_endTime = jsonPlan.getString("listEndTime");
                                            myPlan.plan_list_sort = jsonPlan.getString("listSort");
                                            myPlan.plan_notifyEachTime = jsonPlan.getString("notifyEachTime");
                                            myPlan.plan_notifyActivityRelated = jsonPlan.getString("notifyActivityRelated");
                                            myPlan.plan_notifyStatusUpdate = jsonPlan.getString("notifyStatusUpdate");
                                            myPlan.plan_notifyActivityCommentsUpdate = jsonPlan.getString("notifyActivityCommentsUpdate");
                                            myPlan.plan_notifyNever = jsonPlan.getString("notifyNever");
                                            myPlan.plan_notifyType = jsonPlan.getString("notifyType");
                                            myPlan.plan_attOption = jsonPlan.getString("attOption");
                                            myPlan.plan_listActive = jsonPlan.getString("listActive");
                                            myPlan.plan_planUpdateTime = jsonPlan.getString("planUpdateTime");
                                            myPlan.plan_notifyDueDate = jsonPlan.getString("notifyDueDate");
                                            myPlan.plan_dailyDigest = jsonPlan.getString("dailyDigest");
                                            myPlan.plan_listMail = jsonPlan.getString("listMail");
                                            myPlan.plan_enableEntered = jsonPlan.getString("enableEntered");
                                            myPlan.plan_enableType = jsonPlan.getString("enableType");
                                            myPlan.plan_chatId = jsonPlan.getString("chatId");

                                            // isNull is true both for a JSON null and for a
                                            // missing key. Either way description and listType
                                            // become "" instead of throwing.
                                            if (jsonPlan.isNull("description"))
                                                myPlan.plan_description = "";
                                            else
                                                myPlan.plan_description = jsonPlan.getString("description");

                                            if (jsonPlan.isNull("listType"))
                                                myPlan.plan_listType = "";
                                            else
                                                myPlan.plan_listType = jsonPlan.getString("listType");

                                            // The plan's activity text is not part of this
                                            // response and is set to empty.
                                            myPlan.plan_activities = "";

                                            // A planAccess object marks the plan as shared and
                                            // copies its six sharing fields. If planAccess is
                                            // absent, or present but not an object (for example a
                                            // JSON null or an array), every sharing field is set
                                            // to "", the access type to "E", and isShared to
                                            // false.
                                            if (jsonData.has("planAccess"))
                                            {
                                                if (jsonData.get("planAccess") instanceof JSONObject)
                                                {
                                                    JSONObject jsonObject = jsonData.getJSONObject("planAccess");

                                                    if (jsonObject != null) {
                                                        // Each of the six planAccess keys must be present,
                                                        // since getString throws when a key is missing.
                                                        if (jsonObject.getString("shareId") != null) {
                                                            myPlan.plan_shared_share_id = jsonObject.getString("shareId");
                                                        } else {
                                                            myPlan.plan_shared_share_id = "";
                                                        }

                                                        if (jsonObject.getString("planUserId") != null) {
                                                            myPlan.plan_shared_plan_user_id = jsonObject.getString("planUserId");
                                                        } else {
                                                            myPlan.plan_shared_plan_user_id = "";
                                                        }

                                                        if (jsonObject.getString("shareEmailId") != null) {
                                                            myPlan.plan_shared_shared_email_id = jsonObject.getString("shareEmailId");
                                                        } else {
                                                            myPlan.plan_shared_shared_email_id = "";
                                                        }

                                                        if (jsonObject.getString("privateLink") != null) {
                                                            myPlan.plan_shared_private_link = jsonObject.getString("privateLink");
                                                        } else {
                                                            myPlan.plan_shared_private_link = "";
                                                        }

                                                        if (jsonObject.getString("planId") != null) {
                                                            myPlan.plan_shared_plan_id = jsonObject.getString("planId");
                                                        } else {
                                                            myPlan.plan_shared_plan_id = "";
                                                        }

                                                        if (jsonObject.getString("accessType") != null) {
                                                            myPlan.plan_shared_access_type = jsonObject.getString("accessType");
                                                        } else {
                                                            myPlan.plan_shared_access_type = "E";
                                                        }

                                                        // The only place in this parser that sets isShared
                                                        // to true.
                                                        myPlan.isShared = true;
                                                    }
                                                }
                                                else
                                                {
                                                    myPlan.plan_shared_share_id = "";
                                                    myPlan.plan_shared_plan_user_id = "";
                                                    myPlan.plan_shared_shared_email_id = "";
                                                    myPlan.plan_shared_private_link = "";
                                                    myPlan.plan_shared_plan_id = "";
                                                    myPlan.plan_shared_access_type = "E";
                                                    myPlan.isShared = false;
                                                }
                                            }
                                            else
                                            {
                                                myPlan.plan_shared_share_id = "";
                                                myPlan.plan_shared_plan_user_id = "";
                                                myPlan.plan_shared_shared_email_id = "";
                                                myPlan.plan_shared_private_link = "";
                                                myPlan.plan_shared_plan_id = "";
                                                myPlan.plan_shared_access_type = "E";
                                                myPlan.isShared = false;
                                            }


                                            // The header is added before this entry's rows. Each
                                            // plan name therefore sits above its updates, which
                                            // follow in the order activities, notes, attachments,
                                            // comments. Because plan_name was just set by
                                            // getString, which throws rather than returning null,
                                            // the header is added whenever this point is reached.
                                            if (myPlan.plan_name != null)
                                            {
                                                DashboardRecentPlanUpdateListHeader recentPlanUpdateListHeader = new DashboardRecentPlanUpdateListHeader();
                                                recentPlanUpdateListHeader.planName = myPlan.plan_name;
                                                if(fetchedUpdates != null)
                                                    fetchedUpdates.add(recentPlanUpdateListHeader);
                                            }
                                        }

                                        // Inside desc, each of the four groups is optional and
                                        // skipped if its key is missing. A group that is present
                                        // must be an array of objects.
                                        JSONObject jsonDesc = jsonData.getJSONObject("desc");

                                        if (jsonDesc != null)
                                        {
                                            if (jsonDesc.has("activity"))
                                            {
                                                JSONArray jsonActivityArray = jsonDesc.getJSONArray("activity");
                                                if (jsonActivityArray != null && jsonActivityArray.length()>0)
                                                {
                                                    for (int j = 0 ; j < jsonActivityArray.length() ; j++)
                                                    {
                                                        if (jsonActivityArray.getJSONObject(j) != null)
                                                        {
                                                            JSONObject activityObject = jsonActivityArray.getJSONObject(j);

                                                            if (activityObject != null)
                                                            {
                                                                // All rows created in this loop are typed "Activity"
                                                                // and open ActivityEdit when tapped.
                                                                DashboardRecentPlanUpdateRow recentPlanUpdateRow = new DashboardRecentPlanUpdateRow();
                                                                recentPlanUpdateRow.updateType = "Activity";

                                                                // title_href is normalised: if it is missing, empty,
                                                                // or the text "null" in any case (for example
                                                                // "NULL"), it becomes "".
                                                                if (activityObject.has("title_href"))
                                                                {
                                                                    if (activityObject.getString("title_href") != null
                                                                            && !activityObject.getString("title_href").equalsIgnoreCase("")
                                                                            && !activityObject.getString("title_href").equalsIgnoreCase("null"))
                                                                        recentPlanUpdateRow.title_href = activityObject.getString("title_href");
                                                                    else
                                                                        recentPlanUpdateRow.title_href = "";
                                                                }
                                                                else
                                                                    recentPlanUpdateRow.title_href = "";

                                                                // Activity rows require actId along with title, url,
                                                                // by, on and date. A missing key ends the whole load
                                                                // with false.
                                                                recentPlanUpdateRow.actId = activityObject.getString("actId");
                                                                recentPlanUpdateRow.title = activityObject.getString("title");
                                                                recentPlanUpdateRow.url = activityObject.getString("url");
                                                                recentPlanUpdateRow.by = activityObject.getString("by");
                                                                recentPlanUpdateRow.on = activityObject.getString("on");
                                                                recentPlanUpdateRow.date = activityObject.getString("date");
                                                                recentPlanUpdateRow.myPlan = myPlan;

                                                                if(fetchedUpdates != null)
                                                                    fetchedUpdates.add(recentPlanUpdateRow);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Notes are parsed just like activities, including the
                                            // actId that the tap handler passes to ActivityEdit
                                            // along with setNote.
                                            if (jsonDesc.has("notes"))
                                            {
                                                JSONArray jsonNotesArray = jsonDesc.getJSONArray("notes");
                                                if (jsonNotesArray != null && jsonNotesArray.length()>0)
                                                {
                                                    for (int j = 0 ; j < jsonNotesArray.length() ; j++) {
                                                        if (jsonNotesArray.getJSONObject(j) != null) {
                                                            JSONObject notesObject = jsonNotesArray.getJSONObject(j);

                                                            if (notesObject != null) {
                                                                DashboardRecentPlanUpdateRow recentPlanUpdateRow = new DashboardRecentPlanUpdateRow();
                                                                recentPlanUpdateRow.updateType = "Note";

                                                                if (notesObject.has("title_href")) {
                                                                    if (notesObject.getString("title_href") != null
                                                                            && !notesObject.getString("title_href").equalsIgnoreCase("")
                                                                            && !notesObject.getString("title_href").equalsIgnoreCase("null"))
                                                                        recentPlanUpdateRow.title_href = notesObject.getString("title_href");
                                                                    else
                                                                        recentPlanUpdateRow.title_href = "";
                                                                } else
                                                                    recentPlanUpdateRow.title_href = "";

                                                                recentPlanUpdateRow.actId = notesObject.getString("actId");
                                                                recentPlanUpdateRow.title = notesObject.getString("title");
                                                                recentPlanUpdateRow.url = notesObject.getString("url");
                                                                recentPlanUpdateRow.by = notesObject.getString("by");
                                                                recentPlanUpdateRow.on = notesObject.getString("on");
                                                                recentPlanUpdateRow.date = notesObject.getString("date");
                                                                recentPlanUpdateRow.myPlan = myPlan;

                                                                if(fetchedUpdates != null)
                                                                    fetchedUpdates.add(recentPlanUpdateRow);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Attachment rows are parsed like activities but
                                            // without an actId. Tapping one opens the plan screen
                                            // at section 4 instead of the editor.
                                            if (jsonDesc.has("attachment"))
                                            {
                                                JSONArray jsonAttachmentArray = jsonDesc.getJSONArray("attachment");
                                                if (jsonAttachmentArray != null && jsonAttachmentArray.length()>0)
                                                {
                                                    for (int j = 0 ; j < jsonAttachmentArray.length() ; j++)
                                                    {
                                                        if (jsonAttachmentArray.getJSONObject(j) != null)
                                                        {
                                                            JSONObject attachmentObject = jsonAttachmentArray.getJSONObject(j);
                                                            if (attachmentObject != null)
                                                            {
                                                                DashboardRecentPlanUpdateRow recentPlanUpdateRow = new DashboardRecentPlanUpdateRow();
                                                                recentPlanUpdateRow.updateType = "Attachment";

                                                                if (attachmentObject.has("title_href")) {
                                                                    if (attachmentObject.getString("title_href") != null
                                                                            && !attachmentObject.getString("title_href").equalsIgnoreCase("")
                                                                            && !attachmentObject.getString("title_href").equalsIgnoreCase("null"))
                                                                        recentPlanUpdateRow.title_href = attachmentObject.getString("title_href");
                                                                    else
                                                                        recentPlanUpdateRow.title_href = "";
                                                                } else
                                                                    recentPlanUpdateRow.title_href = "";

                                                                // actId is not set for attachments. Title, url, by,
                                                                // on and date are still required.
                                                                recentPlanUpdateRow.title = attachmentObject.getString("title");
                                                                recentPlanUpdateRow.url = attachmentObject.getString("url");
                                                                recentPlanUpdateRow.by = attachmentObject.getString("by");
                                                                recentPlanUpdateRow.on = attachmentObject.getString("on");
                                                                recentPlanUpdateRow.date = attachmentObject.getString("date");
                                                                recentPlanUpdateRow.myPlan = myPlan;

                                                                if(fetchedUpdates != null)
                                                                    fetchedUpdates.add(recentPlanUpdateRow);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Comment rows are parsed like attachments and have no
                                            // actId. Tapping one opens the plan screen at section
                                            // 3.
                                            if (jsonDesc.has("comments"))
                                            {
                                                JSONArray jsonCommentsArray = jsonDesc.getJSONArray("comments");
                                                if (jsonCommentsArray != null && jsonCommentsArray.length()>0)
                                                {
                                                    for (int j = 0 ; j < jsonCommentsArray.length() ; j++) {
                                                        if (jsonCommentsArray.getJSONObject(j) != null) {
                                                            JSONObject commentObject = jsonCommentsArray.getJSONObject(j);
                                                            if (commentObject != null) {

                                                                DashboardRecentPlanUpdateRow recentPlanUpdateRow = new DashboardRecentPlanUpdateRow();
                                                                recentPlanUpdateRow.updateType = "Comment";

                                                                if (commentObject.has("title_href")) {
                                                                    if (commentObject.getString("title_href") != null
                                                                            && !commentObject.getString("title_href").equalsIgnoreCase("")
                                                                            && !commentObject.getString("title_href").equalsIgnoreCase("null"))
                                                                        recentPlanUpdateRow.title_href = commentObject.getString("title_href");
                                                                    else
                                                                        recentPlanUpdateRow.title_href = "";
                                                                } else
                                                                    recentPlanUpdateRow.title_href = "";

                                                                recentPlanUpdateRow.title = commentObject.getString("title");
                                                                recentPlanUpdateRow.url = commentObject.getString("url");
                                                                recentPlanUpdateRow.by = commentObject.getString("by");
                                                                recentPlanUpdateRow.on = commentObject.getString("on");
                                                                recentPlanUpdateRow.date = commentObject.getString("date");
                                                                recentPlanUpdateRow.myPlan = myPlan;

                                                                if(fetchedUpdates != null)
                                                                    fetchedUpdates.add(recentPlanUpdateRow);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reached once every entry has parsed, including when result held no
                        // entries at all.
                        return true;
                    }
                    else
                    {
                        // message must exist when userAuth is not "success". If it is missing,
                        // getString throws and the catch publishes the exception's message
                        // instead.
                        publishProgress(jsonResult.getString("message"));
                        return false;
                    }
                }
                else
                {
                    // consumeContent reads out the unread body so the client can release the
                    // connection.
                    if (response.getEntity() != null)
                        response.getEntity().consumeContent();
                    publishProgress("Loading recent plan updates failed.");
                    return false;
                }
            } catch (Exception e) {
                // Catches every failure in the load: network, a status line without a body, JSON
                // syntax, or a missing required key. Rows parsed before the failure stay in this
                // task's list and are discarded.
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // Hidden for both outcomes, so a failed load never leaves the dialog blocking the
            // screen.
            hideProgressDialog();

            // isSuccess is always true or false as returned above, so unboxing it cannot fail. On
            // false the previously shown items stay as they were.
            if(isSuccess)
            {
                // Refilled in place rather than reassigned, because the adapter holds this same
                // list. The list is changed only here, on the UI thread, and the adapter is
                // notified right after, so the list view never draws from a half-built list.
                recentPlanUpdateArrayList.clear();
                recentPlanUpdateArrayList.addAll(fetchedUpdates);
                if(recentPlanUpdatesListAdapter != null)
                {
                    recentPlanUpdatesListAdapter.notifyDataSetChanged();
                }
            }

            // Resets the static switch guard in DashboardSubFragment after every load, whether it
            // succeeded or failed.
            DashboardSubFragment.setSwtchguard(false);
        }
    }

    /**
     * Reuses one dialog for the fragment's lifetime. Setting it non-cancelable means back presses
     * cannot close it during a load.
     */
    private void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setCancelable(false);
        progressDialog.show();
        // The custom layout is set after show(), replacing the dialog's default content.
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    /**
     * Does nothing until the first load has created the dialog. Later calls dismiss the same
     * reused instance.
     */
    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
