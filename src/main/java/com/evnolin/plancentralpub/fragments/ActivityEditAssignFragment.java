/*
 * Shows the people a plan activity is shared with, marks who is assigned to it, and lets the user
 * change those assignments. onResume clears the views and the shared GlobalConfig lists, then
 * starts FetchSharedUser. That task posts to the userDetails endpoint and parses the reply into
 * contacts and assignee records, then fills GlobalConfig.assigneesId and builds a ListView.
 * Tapping a row toggles that person's id in assigneesId and starts UpdateAssignees, which posts
 * the whole id list and, on success, runs FetchSharedUser again. The fragment state, the static
 * GlobalConfig lists and one reusable ProgressDialog are what tie these steps together.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.AdapterEditAssignetPeople;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment does no network work until activityToEdit is set from outside and onResume runs,
 * because both tasks read its ids and the click handler reads its access type.
 */
public class ActivityEditAssignFragment extends Fragment {

    /**
     * Both async tasks share this dialog. It is created lazily on the first task, reused by later
     * ones, and dismissed and cleared in onDestroy.
     */
    private ProgressDialog progressDialog;
    private View assignActivityView;
    private LinearLayout containers;
    /**
     * Public and assigned by the caller. onResume skips the fetch while it is null, and an access
     * type of "V" makes every row tap show a refusal toast instead of editing.
     */
    public PlanActivity activityToEdit;
    /**
     * Backs the ListView adapter, so a tapped row's position indexes this list. Both tasks replace
     * it with a new instance before refilling it, so each new adapter gets the list that was
     * current when it was built.
     */
    private ArrayList<Contact> assignedPeopleList;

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
        // containers is the LinearLayout that receives a freshly built ListView after every
        // successful fetch.
        assignActivityView = inflater.inflate(
                R.layout.activity_edit_assign_fragment, null);
        containers = (LinearLayout) assignActivityView
                .findViewById(R.id.container);

        assignedPeopleList = new ArrayList<Contact>();

        return assignActivityView;
    }

    /**
     * Installs the toggle behaviour on a list built in FetchSharedUser.onPostExecute. Example:
     * with assigneesId ["3","7"], tapping contact "7" finds it, removes it and sends "[3]".
     * Tapping contact "5" finds no match, so "5" is appended and "[3, 7, 5]" is sent.
     */
    public void setClickListenerListView(ListView sharereListPeople) {
        sharereListPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // An access type of "V" means view only, and the user gets a toast with no change.
                if (!activityToEdit.plan_activity_access_type.equals("V")) {

                    // The connection check runs before assigneesId is touched, so an offline tap
                    // leaves the assignment set as it was.
                    if (GlobalConfig.checkInternetConnection(getActivity())) {

                        boolean selected = false;

                         if(GlobalConfig.assigneesId.size()>0) {
                            for (int i = 0; i < GlobalConfig.assigneesId.size(); i++) {
                                // Both ids go through Integer.parseInt, so they are compared by
                                // numeric value rather than as text, and "07" matches "7".
                                if (Integer.parseInt(assignedPeopleList.get(position).contactId) == Integer.parseInt(GlobalConfig.assigneesId.get(i))) {
                                    Log.d("equals", GlobalConfig.assigneesId.get(i) + " " + assignedPeopleList.get(position).contactId);
                                    selected = true;
                                    GlobalConfig.assigneesId.remove(i);
                                }

                            }
                        }

                            // No existing entry matched the tapped contact, so the tap means
                            // assign, and the contact's id string is appended.
                            if(!selected){
                                                    GlobalConfig.assigneesId.add(assignedPeopleList.get(position).contactId);

                                                }


                        // Every tap sends the complete current id list, not a single change, so
                        // the server receives the whole set each time.
                        if (activityToEdit != null && GlobalConfig.assigneesId != null) {
                            new UpdateAssignees().execute();
                        }
                    } else {
                        Toast toast = Toast.makeText(getActivity(),
                                getString(R.string.no_internet),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            "You cant edit", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.d("ActivityEditAssignFragment onResume",
                    "ActivityEditAssignFragment onResume");
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                if (activityToEdit != null) {

                    // Old rows and the shared lists are cleared before the fetch, so nothing stale
                    // shows while loading and the lists are rebuilt from the server reply alone.
                    containers.removeAllViews();
                    assignedPeopleList.clear();
                    // plan shared user list
                    GlobalConfig.planSharedUserList.clear();
                    //assignees id for activity
                    GlobalConfig.planActivityAssigneesList.clear();

                    // It runs on each resume, so returning to the fragment always reloads sharing
                    // and assignment data.
                    new FetchSharedUser().execute();

                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } catch (Exception e) {
            // Any exception here is only logged, and the screen stays as it was.
            Log.e("ActivityEditAssignFragment onResume Exception",
                    "ActivityEditAssignFragment onResume Exception");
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
        // Dismissing here stops the dialog from staying on screen after the fragment is gone.
        // Nulling the field makes a later task create a new dialog.
        assignActivityView = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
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

    /**
     * Lines are joined without separators, so line breaks in the body are lost. The reader uses
     * the platform default charset. The stream is closed after reading, also when readLine
     * throws.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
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
     * Loads the people the plan is shared with and the activity's current assignees, then rebuilds
     * the list UI and GlobalConfig.assigneesId from them. It runs on the background thread until
     * onPostExecute.
     */
    class FetchSharedUser extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot dismiss it. It stays until
            // onPostExecute dismisses it on either outcome.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                CustomHttpClient httpClient = new CustomHttpClient();
                HttpClient httpclient = httpClient.getCustomHttpClient();
                HttpPost httppost;

                // The stored session token goes in the Aut-Token header, and the stored userId is
                // added as a form field below.
                String token = CurrentUserInfo.getUserStringPref(getActivity(), "token");

                httppost = new HttpPost("https://api.example/api/userDetails.php?");
                httppost.setHeader("Aut-Token", token);

                // add data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        4);

                // Four form fields are sent: the request type get-sharePlan, the plan id, the
                // activity id and the current user id.
                nameValuePairs.add(new BasicNameValuePair(
                        "type", "get-sharePlan"));
                nameValuePairs.add(new BasicNameValuePair("listId",
                        activityToEdit.plan_activity_plan_id));
                nameValuePairs.add(new BasicNameValuePair("actId",
                        activityToEdit.plan_activity_id));
                String userId = CurrentUserInfo.getUserStringPref(getActivity(), "userId");
                nameValuePairs.add(new BasicNameValuePair("userId",
                        userId));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);

                // Any status other than 200 ends the task with false, and the body is never read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();

                    String jsonStr = convertStreamToString(entity.getContent());

                    Log.d("JSON REsponse", jsonStr);

                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // If userAuth is anything other than "success", the server message is
                    // published and the task returns false without touching the lists.
                    if (jsonObject.getString("userAuth").equals("success")) {

                        // sharedUserList
                        JSONArray sharedUserListArray = jsonObject
                                .getJSONArray("data");
                        if (sharedUserListArray != null) {

                            // The global lists are cleared and assignedPeopleList is replaced on
                            // the background thread right before filling. planSharedUserList and
                            // assignedPeopleList end up holding the same Contact objects in the
                            // same order.
                            GlobalConfig.planSharedUserList.clear();
                            GlobalConfig.planActivityAssigneesList.clear();
                            assignedPeopleList = new ArrayList<Contact>();

                            if (sharedUserListArray.length() > 0) {
                                for (int i = 0; i < sharedUserListArray
                                        .length(); i++) {

                                    JSONObject shareUserObj = sharedUserListArray
                                            .getJSONObject(i);

                                    if (shareUserObj != null) {
                                        Contact sharedUser = new Contact();
                                        // contactId comes from userId. It is later compared as
                                        // text with assignee whoAddressId values, and as an
                                        // integer in the click handler.
                                        sharedUser.contactId = shareUserObj
                                                .getString("userId");
                                        // The optional text fields all follow one rule: an absent
                                        // key becomes "". userPick is the exception and is left
                                        // unset when absent.
                                        if(shareUserObj
                                                .has("contactUserId")){
                                            if (shareUserObj
                                                    .getString("contactUserId") != null){
                                            sharedUser.contactUserId = shareUserObj
                                                    .getString("contactUserId");}
                                            else {
                                                sharedUser.contactUserId= "";
                                            }
                                        }
                                        else  sharedUser.contactUserId= "";

                                        if(shareUserObj
                                                .has("userPick")){
                                            sharedUser.userPick = shareUserObj
                                                    .getString("userPick");
                                        }

                                        // userFullName and userEmail are required. If either key
                                        // is missing, getString throws, the outer catch returns
                                        // false, and the rows parsed so far stay in the global
                                        // list.
                                        sharedUser.contactName = shareUserObj
                                                .getString("userFullName");
                                        sharedUser.contactEmail = shareUserObj
                                                .getString("userEmail");

                                        if(shareUserObj
                                                .has("contactPhone")) {
                                            if (shareUserObj
                                                    .getString("contactPhone") == null) {
                                                sharedUser.contactPhone = "";
                                            }else {
                                                sharedUser.contactPhone = shareUserObj
                                                        .getString("contactPhone");
                                            }
                                        }else {
                                            sharedUser.contactPhone = "";
                                        }

                                        if(shareUserObj
                                                .has("contactWorkPhone")){
                                            if (shareUserObj
                                                    .getString("contactWorkPhone") == null) {
                                                sharedUser.contactWorkPhone = "";
                                            } else {
                                                sharedUser.contactWorkPhone = shareUserObj
                                                        .getString("contactWorkPhone");
                                            }
                                        }else {
                                            sharedUser.contactWorkPhone = "";
                                        }

                                        if(shareUserObj
                                                .has("contactCompany")){
                                            if (shareUserObj
                                                    .getString("contactCompany") == null) {
                                                sharedUser.contactCompany = "";
                                            } else {
                                                sharedUser.contactCompany = shareUserObj
                                                        .getString("contactCompany");
                                            }
                                        }else {
                                            sharedUser.contactCompany = "";
                                        }

                                        if(shareUserObj
                                                .has("contactMoreInfo")){
                                            if (shareUserObj
                                                    .getString("contactMoreInfo") == null) {
                                                sharedUser.contactMoreInfo = "";
                                            } else {
                                                sharedUser.contactMoreInfo = shareUserObj
                                                        .getString("contactMoreInfo");
                                            }
                                        }else {
                                            sharedUser.contactMoreInfo = "";
                                        }

                                        GlobalConfig.planSharedUserList
                                                .add(sharedUser);
                                        assignedPeopleList.add(sharedUser);
                                    }

                                }
                            }
                        }

                        // The assignee array is read only after the whole data array has been
                        // processed. If it is missing, the exception makes the task fail even
                        // though the shared-user lists are already filled.
                        JSONArray assigneeArray = jsonObject
                                .getJSONArray("assignee");
                        if (assigneeArray != null) {
                            GlobalConfig.planActivityAssigneesList.clear();

                            if (assigneeArray.length() > 0) {
                                for (int j = 0; j < assigneeArray.length(); j++) {
                                    JSONObject assignObj = assigneeArray
                                            .getJSONObject(j);
                                    if (assignObj != null) {
                                        Contact assignPeople = new Contact();
                                        // Each assignee record keeps only these four who fields.
                                        // whoAddressId is the one later matched against a shared
                                        // user's contactId.
                                        assignPeople.whoActId = assignObj
                                                .getString("whoActId");
                                        assignPeople.whoAddressId = assignObj
                                                .getString("whoAddressId");
                                        assignPeople.whoId = assignObj
                                                .getString("whoId");
                                        assignPeople.whoPlanId = assignObj
                                                .getString("whoPlanId");

                                        GlobalConfig.planActivityAssigneesList
                                                .add(assignPeople);
                                    }
                                }
                            }
                        }

                        return true;
                    } else {
                        // The message is published, but onProgressUpdate only calls super, so it
                        // is never shown to the user.
                        publishProgress(new String[] { jsonObject
                                .getString("message") });
                        return false;
                    }

                } else {
                    publishProgress(new String[] { "Loading plan shared user failed." });
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // getLocalizedMessage can return null for some exceptions. As with the other
                // published messages, nothing displays it.
                publishProgress(new String[] { e.getLocalizedMessage() });
                return false;
            }

        }

        /**
         * Values published from doInBackground are accepted here and discarded.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // On failure the dialog is only dismissed. onResume has already cleared the
                // container, so the screen stays empty until the next successful fetch.
                if (result) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // assigneesId is rebuilt from the server data. Example: shared contactIds
                    // "3","5","7" and assignee whoAddressIds "5","9" give ["5"]; "9" is dropped
                    // because no shared user has that id.
                    GlobalConfig.assigneesId.clear();
                    try {
                        // set assignees id
                        for (int i = 0; i < GlobalConfig.planSharedUserList
                                .size(); i++) {

                            Contact sharedUser = GlobalConfig.planSharedUserList
                                    .get(i);
                            if (sharedUser != null
                                    && GlobalConfig.planActivityAssigneesList
                                    .size() > 0) {
                                for (int j = 0; j < GlobalConfig.planActivityAssigneesList
                                        .size(); j++) {
                                    Contact assign = GlobalConfig.planActivityAssigneesList
                                            .get(j);

                                    if (sharedUser.contactId
                                            .equals(assign.whoAddressId)) {

                                        GlobalConfig.assigneesId
                                                .add(assign.whoAddressId);
                                        // The break adds each shared user's id at most once, even
                                        // if several assignee records share the same whoAddressId.
                                        break;
                                    }
                                }
                            }
                        }

                        // A new ListView replaces any previous one. Its click listener is attached
                        // after the adapter is set, so taps index the same list the adapter shows.
                        containers.removeAllViews();
                        // create new list view
                        final ListView listForSharedUser = new ListView(
                                getActivity());
                        listForSharedUser.setDivider(null);
                        containers.addView(listForSharedUser);

                        // set adapter for shared user list
                        listForSharedUser
                                .setAdapter(new AdapterEditAssignetPeople(
                                        getActivity(),
                                        R.layout.item_assigned_people,
                                        assignedPeopleList));
                        // add onclick listener
                        setClickListenerListView(listForSharedUser);
                    } catch (Exception e) {
                        // Errors while building the list are only logged, and any partly built UI
                        // is left as it is.
                        Log.e("error", e.toString());
                    }

                } else {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e("assigned", e.toString());
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Async Class to Update Assignees to Server
     *
     */
    class UpdateAssignees extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                CustomHttpClient httpClient = new CustomHttpClient();
                HttpClient httpclient = httpClient.getCustomHttpClient();

                String token = CurrentUserInfo.getUserStringPref(getActivity(), "token");

                HttpPost httppost = new HttpPost("https://api.example/api/userDetails.php?");
                httppost.setHeader("Aut-Token", token);

                // add data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        3);

                // Three form fields are sent: the request type who-change, the activity id and the
                // id list.
                nameValuePairs.add(new BasicNameValuePair(
                        "type", "who-change"));

                nameValuePairs.add(new BasicNameValuePair("actId",
                        activityToEdit.plan_activity_id));
                //assignees id
                nameValuePairs.add(new BasicNameValuePair("txtArrWho",
                        GlobalConfig.assigneesId.toString()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("id", GlobalConfig.assigneesId.toString()+"");
                HttpResponse response = httpclient.execute(httppost);

                // As with the fetch, any status other than 200 gives false, and the response body
                // is not read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();

                    String returnedData = convertStreamToString(entity
                            .getContent());

                    Log.d("JSON REsponse", returnedData);
                    JSONObject jo = new JSONObject(returnedData);
                    // The task's result depends only on userAuth. The message is published in both
                    // branches but never displayed.
                    if (jo.getString("userAuth").equals("success")) {
                        publishProgress(new String[] { jo.getString("message") });
                        return true;
                    } else {
                        publishProgress(new String[] { jo.getString("message") });
                        return false;
                    }
                } else {
                    publishProgress(new String[] { "Update assignees failed." });
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(new String[] { e.getLocalizedMessage() });
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success, refetching brings the list and assigneesId back in line with what the
            // server stored. On failure only the dialog is dismissed, and assigneesId stays as the
            // tap left it.
            if (result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The list is replaced and the shared list cleared before the new fetch, which
                // clears and refills both again on its background thread.
                assignedPeopleList = new ArrayList<Contact>();
                GlobalConfig.planSharedUserList.clear();
                new FetchSharedUser().execute();

            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
