/*
 * Shows a dashboard list of activity alerts fetched from a web service, and lets the user open one
 * in the activity editor. A background task runs each time the fragment resumes and each time the
 * assigned-to-me checkbox changes. It posts the user's stored token, email and id with a mine flag
 * taken from the checkbox. It then parses the JSON reply into alert rows, each carrying its plan,
 * and on success swaps them into the list behind the adapter. A progress dialog is shown while a
 * request runs, and failures leave the list unchanged and appear as a short toast.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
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

/**
 * Holds the alert rows, the checkbox that selects the mine filter, and one reusable progress
 * dialog; the background task reads the checkbox state but writes none of these fields.
 */
public class DashboardActivityAlerts extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the host; every child view is looked up
     * from it.
     */
    private View viewDashboardAlerts;
    /**
     * Null until onCreateView finds it; fetches in onResume and in the change listener are skipped
     * while it is null, and its checked state becomes the mine parameter of each request.
     */
    private CheckBox chkViewOnlyAssignedToMe;
    /**
     * Rows shown by the list view. It is handed to the adapter once at creation, and later updates
     * clear and refill this same object instead of assigning a new list; item clicks index into it
     * by position.
     */
    private ArrayList<ActivityAlert> planActivitiesArrayList = new ArrayList<>();
    private DashboardActivityAlertsListAdapter dashboardActivityAlertsListAdapter;

    /**
     * Created lazily on the first show and reused for later requests; hideProgressDialog does
     * nothing until it exists.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        viewDashboardAlerts = inflater.inflate(R.layout.dashboard_activity_alerts, null);

        // Setup errors are logged and swallowed, so a failure still returns the inflated view with
        // whatever was wired before it.
        try {
            Log.d("PC_new", "DashboardActivityAlerts.onCreate");

            chkViewOnlyAssignedToMe = (CheckBox) viewDashboardAlerts.findViewById(R.id.chk_dashboard_activity_alerts_view_only_assigned_to_me);
            // Loads a font file bundled in the app's assets folder for the checkbox label.
            chkViewOnlyAssignedToMe.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
            // Toggling re-fetches at once with the new filter: checked sends mine=1 and unchecked
            // sends mine=0. Without a connection only a centered toast appears and the list keeps
            // its current rows.
            chkViewOnlyAssignedToMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (GlobalConfig.checkInternetConnection(getActivity())) {
                        if (chkViewOnlyAssignedToMe != null) {
                            new FetchingDashBoardActivityAlerts().execute();
                        }
                    }else{

                        Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
            // The adapter draws each row from planActivitiesArrayList with the
            // dashboard_activity_alerts_row layout.
            dashboardActivityAlertsListAdapter = new DashboardActivityAlertsListAdapter(getActivity(), R.layout.dashboard_activity_alerts_row, planActivitiesArrayList);
            ListView lstActivityAlertsList = (ListView) viewDashboardAlerts.findViewById(R.id.lst_dashboard_activity_alerts_list);
            lstActivityAlertsList.setAdapter(dashboardActivityAlertsListAdapter);
            lstActivityAlertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                    try {

                        Log.d("DashboardActivityAlerts lstActivityAlertsList onItemClick", "DashboardActivityAlerts lstActivityAlertsList onItemClick");

                        // Looks up the clicked alert by its position in the row list the adapter
                        // was given.
                        if ((planActivitiesArrayList != null) && (planActivitiesArrayList.size() >= position)) {

                            // Rows whose plan was not set do not open the editor; the parser sets
                            // the plan whenever it reads the planId object.
                            if ((planActivitiesArrayList.get(position).myPlan) != null) {

                                Intent intent = new Intent(getActivity(), ActivityEdit.class);
                                // The editor receives a boolean correct_tag of true and the
                                // alert's actId string; no other alert data is passed.
                                intent.putExtra("correct_tag", true);
                                intent.putExtra("actId", planActivitiesArrayList.get(position).actId);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception exception) {

                        // Any failure while handling the click is only logged, so the tap has no
                        // visible effect.
                        Log.e("PC_new", "DashboardActivityAlerts.lstActivityAlertsList.onItemClick.Exception", exception);
                    }
                }
            });
        } catch (Exception exception) {

            Log.e("PC_new", "DashboardActivityAlerts.onCreate.Exception", exception);
        }
        return viewDashboardAlerts;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the shared GlobalConfig.setDashboardAlerts flag to true on every resume, before the
        // fetch is attempted.
        GlobalConfig.setDashboardAlerts = true;

        try {
            Log.d("PC_new", "DashboardActivityAlerts.onResume");

            // Clears GlobalConfig.planFromDashBoard each time this screen comes back into view.
            GlobalConfig.planFromDashBoard = null;

            // Refreshes on every resume, so returning from the editor reloads the alerts with the
            // checkbox's current filter. Offline, a centered toast is shown and no request is
            // made.
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                if (chkViewOnlyAssignedToMe != null) {
                    new FetchingDashBoardActivityAlerts().execute();
                }
            }else{

                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception exception) {

            Log.e("PC_new", "DashboardActivityAlerts.onResume.Exception", exception);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the fragment if a request is still running.
        hideProgressDialog();
        // Only requests a garbage collection run; the runtime may ignore it.
        System.gc();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so a reply made of the
     * lines "a" and "b" becomes "ab". JSON parsing is unaffected because line breaks in JSON are
     * only whitespace between tokens. The stream is closed in the finally block even when reading
     * throws.
     */
    public static String convertStreamToString(InputStream inputStream) throws Exception {
        String line = "";
        StringBuilder total = new StringBuilder();
        // The reader decodes bytes with the platform default charset.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } finally {
            inputStream.close();
        }
        return total.toString();
    }

    /**
     * Runs one fetch. onPreExecute shows the dialog on the main thread, and doInBackground does
     * the network call and parsing off it. onProgressUpdate turns error text into toasts, and
     * onPostExecute applies the result and hides the dialog. Callers create a new instance for
     * each request because an AsyncTask can execute only once.
     */
    private class FetchingDashBoardActivityAlerts extends AsyncTask<Void, String, Boolean> {

        /**
         * Per-task buffer filled on the background thread and read in onPostExecute, so
         * doInBackground never touches the adapter's list.
         */
        private final ArrayList<ActivityAlert> fetchedAlerts = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        /**
         * Returns true only when the server answered 200 and userAuth equals success; every other
         * path publishes a message and returns false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // our post object
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                // Form-encoded POST; the query string is empty and all parameters go in the body.
                HttpPost httpPost = new HttpPost("https://planner-service.example/api/userDetails.php?");

                // Authenticates with the token saved in the user's preferences, sent as a request
                // header.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                // post data
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);
                // The type parameter selects the activity-alert query; the user's email and id
                // from preferences go with it.
                nameValuePairs.add(new BasicNameValuePair("type", "activity-alert"));
                nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
                // Reads the checkbox from the background thread, so the value is the one at the
                // moment this line runs, not when the task was started.
                if (chkViewOnlyAssignedToMe.isChecked()) {
                    nameValuePairs.add(new BasicNameValuePair("mine", "1"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("mine", "0"));
                }
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));

                // Encodes the four pairs as an application/x-www-form-urlencoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // execute HTTP post request
                HttpResponse httpResponse = httpClient.execute(httpPost);

                // check HTTP response code is successful
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Only a 200 reply is parsed, and its whole body is first read into one
                    // string.
                    String responseString = convertStreamToString(httpResponse.getEntity().getContent());

                    Log.d("JSON-Response", responseString);

                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString throws if userAuth is missing, which lands in the catch below and
                    // reports the exception's message.
                    if (jsonObject.getString("userAuth").equals("success")) {

                        // Rows are gathered here and copied into the shown list on the main
                        // thread only after success, so a failed request leaves the previous
                        // rows in place.
                        fetchedAlerts.clear();
                        // getJSONArray throws when result is missing or is not an array, so a
                        // success reply without it ends in the catch.
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // An empty array still counts as success: the task returns true and the
                        // shown list is emptied.
                        if ((jsonArray != null) && (jsonArray.length() > 0)) {

                            for (int index = 0; index < jsonArray.length(); index++) {

                                JSONObject jsonObjectActivity = jsonArray.getJSONObject(index);
                                if (jsonObjectActivity != null) {

                                    // Every activity field is required; a missing key throws and
                                    // abandons the whole reply.
                                    ActivityAlert _activityAlert = new ActivityAlert();
                                    _activityAlert.actId = jsonObjectActivity.getString("actId");
                                    _activityAlert.actName = jsonObjectActivity.getString("actName");
                                    _activityAlert.actStatus = jsonObjectActivity.getString("actStatus");
                                    _activityAlert.actEndDate = jsonObjectActivity.getString("actEndDate");
                                    _activityAlert.planName = jsonObjectActivity.getString("planName");
                                    _activityAlert.actPriority = jsonObjectActivity.getString("actPriority");

                                    // getJSONObject throws when "planId" is missing or is not an
                                    // object. That ends the loop with a false result, and the rows
                                    // parsed before it are not shown.
                                    JSONObject jsonObjectPlan = jsonObjectActivity.getJSONObject("planId");
                                    if (jsonObjectPlan != null) {
                                        // Each plan field is copied as a string, including
                                        // priority, dates and notify flags; absent keys throw like
                                        // the activity fields.
                                        _activityAlert.myPlan = new Plan();
                                        _activityAlert.myPlan.plan_id = jsonObjectPlan.getString("listId");
                                        _activityAlert.myPlan.plan_code = jsonObjectPlan.getString("listCode");
                                        _activityAlert.myPlan.plan_user_id = jsonObjectPlan.getString("listUserId");
                                        _activityAlert.myPlan.plan_name = jsonObjectPlan.getString("listName");
                                        _activityAlert.myPlan.plan_tags = jsonObjectPlan.getString("listTags");
                                        _activityAlert.myPlan.plan_priority = jsonObjectPlan.getString("listPriority");
                                        _activityAlert.myPlan.plan_status = jsonObjectPlan.getString("listStatus");
                                        _activityAlert.myPlan.plan_startDate = jsonObjectPlan.getString("listStartDate");
                                        _activityAlert.myPlan.plan_startTime = jsonObjectPlan.getString("listStartTime");
                                        _activityAlert.myPlan.plan_endDate = jsonObjectPlan.getString("listEndDate");
                                        _activityAlert.myPlan.plan_endTime = jsonObjectPlan.getString("listEndTime");
                                        _activityAlert.myPlan.plan_list_sort = jsonObjectPlan.getString("listSort");
                                        _activityAlert.myPlan.plan_notifyEachTime = jsonObjectPlan.getString("notifyEachTime");
                                        _activityAlert.myPlan.plan_notifyActivityRelated = jsonObjectPlan.getString("notifyActivityRelated");
                                        _activityAlert.myPlan.plan_notifyStatusUpdate = jsonObjectPlan.getString("notifyStatusUpdate");
                                        _activityAlert.myPlan.plan_notifyActivityCommentsUpdate = jsonObjectPlan.getString("notifyActivityCommentsUpdate");
                                        _activityAlert.myPlan.plan_notifyNever = jsonObjectPlan.getString("notifyNever");
                                        _activityAlert.myPlan.plan_notifyType = jsonObjectPlan.getString("notifyType");
                                        _activityAlert.myPlan.plan_attOption = jsonObjectPlan.getString("attOption");
                                        _activityAlert.myPlan.plan_listActive = jsonObjectPlan.getString("listActive");
                                        _activityAlert.myPlan.plan_planUpdateTime = jsonObjectPlan.getString("planUpdateTime");
                                        _activityAlert.myPlan.plan_notifyDueDate = jsonObjectPlan.getString("notifyDueDate");
                                        _activityAlert.myPlan.plan_dailyDigest = jsonObjectPlan.getString("dailyDigest");
                                        _activityAlert.myPlan.plan_listMail = jsonObjectPlan.getString("listMail");
                                        _activityAlert.myPlan.plan_enableEntered = jsonObjectPlan.getString("enableEntered");
                                        _activityAlert.myPlan.plan_enableType = jsonObjectPlan.getString("enableType");

                                        // description and listType are optional: isNull is true
                                        // both for a missing key and for JSON null, so
                                        // "description": null gives an empty string.
                                        if (jsonObjectPlan.isNull("description")) {
                                            _activityAlert.myPlan.plan_description = "";
                                        } else {
                                            _activityAlert.myPlan.plan_description = jsonObjectPlan.getString("description");
                                        }

                                        if (jsonObjectPlan.isNull("listType")) {
                                            _activityAlert.myPlan.plan_listType = "";
                                        } else {
                                            _activityAlert.myPlan.plan_listType = jsonObjectPlan.getString("listType");
                                        }

                                        // The plans built here carry no activities, so
                                        // plan_activities is left empty.
                                        _activityAlert.myPlan.plan_activities = "";

                                        // Sharing data is copied only when planAccess is a JSON
                                        // object; a missing key or any other type, such as an
                                        // array or a string, gives the unshared defaults.
                                        if (jsonObjectActivity.has("planAccess")) {

                                            if (jsonObjectActivity.get("planAccess") instanceof JSONObject) {

                                                JSONObject jsonObjectPlanAccess = jsonObjectActivity.getJSONObject("planAccess");
                                                if (jsonObjectPlanAccess != null) {

                                                    // Each sharing field is read from planAccess with
                                                    // getString, so a missing key throws and abandons
                                                    // the reply.
                                                    if (jsonObjectPlanAccess.getString("shareId") != null) {
                                                        _activityAlert.myPlan.plan_shared_share_id = jsonObjectPlanAccess.getString("shareId");
                                                    } else {
                                                        _activityAlert.myPlan.plan_shared_share_id = "";
                                                    }

                                                    if (jsonObjectPlanAccess.getString("planUserId") != null) {
                                                        _activityAlert.myPlan.plan_shared_plan_user_id = jsonObjectPlanAccess.getString("planUserId");
                                                    } else {
                                                        _activityAlert.myPlan.plan_shared_plan_user_id = "";
                                                    }

                                                    if (jsonObjectPlanAccess.getString("shareEmailId") != null) {
                                                        _activityAlert.myPlan.plan_shared_shared_email_id = jsonObjectPlanAccess.getString("shareEmailId");
                                                    } else {
                                                        _activityAlert.myPlan.plan_shared_shared_email_id = "";
                                                    }

                                                    if (jsonObjectPlanAccess.getString("privateLink") != null) {
                                                        _activityAlert.myPlan.plan_shared_private_link = jsonObjectPlanAccess.getString("privateLink");
                                                    } else {
                                                        _activityAlert.myPlan.plan_shared_private_link = "";
                                                    }

                                                    if (jsonObjectPlanAccess.getString("planId") != null) {
                                                        _activityAlert.myPlan.plan_shared_plan_id = jsonObjectPlanAccess.getString("planId");
                                                    } else {
                                                        _activityAlert.myPlan.plan_shared_plan_id = "";
                                                    }

                                                    if (jsonObjectPlanAccess.getString("accessType") != null) {
                                                        _activityAlert.myPlan.plan_shared_access_type = jsonObjectPlanAccess.getString("accessType");
                                                    } else {
                                                        // The fallback access type is E, the same default
                                                        // the two unshared branches use.
                                                        _activityAlert.myPlan.plan_shared_access_type = "E";
                                                    }

                                                    // Marks the plan as shared once all six sharing
                                                    // fields are filled.
                                                    _activityAlert.myPlan.isShared = true;
                                                }
                                            } else {

                                                // planAccess is present but is not an object, for
                                                // example [] or false: blank sharing fields, access
                                                // type E, not shared.
                                                _activityAlert.myPlan.plan_shared_share_id = "";
                                                _activityAlert.myPlan.plan_shared_plan_user_id = "";
                                                _activityAlert.myPlan.plan_shared_shared_email_id = "";
                                                _activityAlert.myPlan.plan_shared_private_link = "";
                                                _activityAlert.myPlan.plan_shared_plan_id = "";
                                                _activityAlert.myPlan.plan_shared_access_type = "E";
                                                _activityAlert.myPlan.isShared = false;
                                            }
                                        } else {

                                            // No planAccess key: the same unshared defaults as the
                                            // branch above.
                                            _activityAlert.myPlan.plan_shared_share_id = "";
                                            _activityAlert.myPlan.plan_shared_plan_user_id = "";
                                            _activityAlert.myPlan.plan_shared_shared_email_id = "";
                                            _activityAlert.myPlan.plan_shared_private_link = "";
                                            _activityAlert.myPlan.plan_shared_plan_id = "";
                                            _activityAlert.myPlan.plan_shared_access_type = "E";
                                            _activityAlert.myPlan.isShared = false;
                                        }
                                    }

                                    // Only rows whose JSON parsed in full reach this point, and
                                    // they are added in reply order.
                                    fetchedAlerts.add(_activityAlert);
                                }
                            }
                        }

                        return true;
                    } else {
                        // Server-side auth failure: the reply's message text is shown as a toast,
                        // and false is returned below.
                        publishProgress(jsonObject.getString("message"));
                    }
                } else {
                    // Consumes any unread body of a non-200 reply so the connection can be
                    // released, then reports a fixed message.
                    if (httpResponse.getEntity() != null)
                        httpResponse.getEntity().consumeContent();
                    publishProgress("Loading activity alerts failed.");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // The exception's message may be null, and onProgressUpdate skips null text, so
                // such a failure shows no toast.
                publishProgress(exception.getLocalizedMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread; a detached fragment has no activity, so the toast is
            // skipped then.
            if (getActivity() != null && values[0] != null)
                Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT)
                        .show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is hidden on every outcome, success or failure.
            hideProgressDialog();
            if (result) {
                // Refills the list object that was passed to the adapter, then notifies the
                // adapter so the list view redraws.
                if (planActivitiesArrayList != null) {
                    planActivitiesArrayList.clear();
                    planActivitiesArrayList.addAll(fetchedAlerts);
                }
                if (dashboardActivityAlertsListAdapter != null) {
                    dashboardActivityAlertsListAdapter.notifyDataSetChanged();
                }
            }
            // Runs after success and failure alike, so DashboardSubFragment.setSwtchguard is set
            // to false whatever the reply.
            DashboardSubFragment.setSwtchguard(false);
        }
    }

    /**
     * Shows the single shared dialog, creating it first if needed. It cannot be cancelled by the
     * back key or an outside tap, so it stays until hideProgressDialog runs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
        // Replaces the dialog's content with the progress_dialog layout after each show.
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    /**
     * Does nothing before the first show; dismissing a dialog that is already hidden has no
     * effect, so both onPostExecute and onDestroy can call this.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
