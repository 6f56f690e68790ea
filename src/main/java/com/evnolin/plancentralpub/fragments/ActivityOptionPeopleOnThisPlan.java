/*
 * Shows the people on a plan and lets the user change a person's permission or remove them, all
 * through one remote form endpoint. onCreateView builds an empty list and an adapter that is told
 * whether the current user owns the plan. onResume clears that list and starts
 * FetchingPeopleOnPlan, which refills it. Event-bus edit/view events start PeopleChangeStatus, and
 * the delete dialog starts PeopleRemoveFromThis; each refetches on success. The three tasks share
 * the fragment's list, adapter and myPlan, and show or hide the host activity's progress dialog
 * around their work.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.adapters.ActivityOptionPeopleOnPlanListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PeopleOnPlan;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import model.event.EventChangeToEdit;
import model.event.EventChangeToView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * myPlan must be assigned before onCreateView runs, because that method reads its owner id; if it
 * is null the exception is caught and no view is returned.
 */
public class ActivityOptionPeopleOnThisPlan extends Fragment {

    private View activityOptionPeopleOnThisPlanView;
    private ListView lstPeopleListView;
    /**
     * Backs the adapter directly, so rows appear only when this same list object is cleared or
     * filled and the adapter is notified. It is set to null in onDestroy, which the tasks check
     * before touching it.
     */
    private ArrayList<PeopleOnPlan> peopleOnThisPlanContacArrayList;
    private ActivityOptionPeopleOnPlanListAdapter activityOptionPeopleOnPlanListAdapter;

    /**
     * One builder is kept per view; each confirmDeletePerson call sets its message and buttons
     * again before showing it.
     */
    private AlertDialog.Builder deleteUserDialogBuilder;
    /**
     * Supplies the owner id for the owner check and the plan id sent with every request.
     */
    public Plan myPlan;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Built with the host activity as context, so confirmDeletePerson depends on
            // onCreateView having run first.
            deleteUserDialogBuilder = new AlertDialog.Builder(getActivity());

            Log.d("ActivityOptionPeopleOnThisPlan onCreate", "ActivityOptionPeopleOnThisPlan onCreate");

            activityOptionPeopleOnThisPlanView = inflater.inflate(R.layout.activity_option_people_on_this_plan,null);
            this.peopleOnThisPlanContacArrayList = new ArrayList<PeopleOnPlan>();

            String currentUserId = CurrentUserInfo.getUserStringPref(getActivity(),"userId") ;

            String planOwnerId =  myPlan.plan_user_id;

            // Gives the adapter its owner flag once, at view creation; a later change of owner
            // needs the view to be rebuilt.
            boolean isCurrentUserOwner = checkUsersId(currentUserId, planOwnerId);

            // The adapter gets the list object itself, which is why later code mutates the list in
            // place rather than replacing it.
            activityOptionPeopleOnPlanListAdapter = new ActivityOptionPeopleOnPlanListAdapter(getActivity(),
                    R.layout.activity_option_people_on_this_plan_row, this.peopleOnThisPlanContacArrayList,isCurrentUserOwner);
            lstPeopleListView = activityOptionPeopleOnThisPlanView.findViewById(R.id.lst_activity_option_people_on_this_plan);

            lstPeopleListView.setAdapter(activityOptionPeopleOnPlanListAdapter);

            return  activityOptionPeopleOnThisPlanView;

        } catch (Exception exc) {
            Log.e("ActivityOptionPeopleOnThisPlan onCreate Exception", "ActivityOptionPeopleOnThisPlan onCreate Exception");
            exc.printStackTrace();
        }

        // Reached only when a step above threw, for example when myPlan is still null.
        return null;
    }

    /**
     * Exact, case-sensitive match: "42" and "42" give true, "42" and "042" give false. A null
     * currentUserId throws here, which onCreateView's catch turns into a null view.
     */
    public boolean checkUsersId(String currentUserId, String planOwnerId){
        return currentUserId.equals(planOwnerId);
    }

    /**
     * Only shows the row position as a short toast, e.g. "3" for the fourth row.
     */
    public void changeUserStatus(int position){

        Toast.makeText(getActivity(), String.valueOf(position),Toast.LENGTH_SHORT).show();

    }

    public void confirmDeletePerson(final int rowPosition)
    {
        try {
            // The email is read before the dialog opens, so the removal targets this person even
            // if the list changes while the dialog is up. A bad position throws here, and the
            // catch logs it without showing a dialog.
            final String contactEmail = peopleOnThisPlanContacArrayList.get(rowPosition).contactEmail;

            deleteUserDialogBuilder
                    .setMessage(getString(R.string.delete_user))
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    // The request runs in the background. The list itself changes
                                    // only when PeopleRemoveFromThis succeeds and its refetch
                                    // replaces the rows.
                                    new PeopleRemoveFromThis(contactEmail).execute();
                                    // Runs before the request finishes, so it redraws the rows as
                                    // they currently are.
                                    activityOptionPeopleOnPlanListAdapter.notifyDataSetChanged();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    Toast.makeText(getContext(), "cancel",
                                            Toast.LENGTH_SHORT).show();
                                    activityOptionPeopleOnPlanListAdapter.notifyDataSetChanged();
                                }
                            }).show();

        } catch (Exception exc) {
            Log.e("PlanActivitiesOptionsActivities deleteAddressContactClicked Exception", "PlanActivitiesOptionsActivities deleteAddressContactClicked Exception");
            exc.printStackTrace();
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Registration lasts until onDestroy, so later resumes find it already registered and skip
        // this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {

            // Empties the visible rows first so stale entries do not show while the refetch runs;
            // the list is null only after onDestroy.
            if(this.peopleOnThisPlanContacArrayList != null) {
                this.peopleOnThisPlanContacArrayList.clear();
                if (activityOptionPeopleOnPlanListAdapter != null) {
                    activityOptionPeopleOnPlanListAdapter.notifyDataSetChanged();
                }
            }
            Log.d("ActivityOptionPeopleOnThisPlan onResume", "ActivityOptionPeopleOnThisPlan onResume");

            if(GlobalConfig.checkInternetConnection(getActivity()))
            {

                // With no plan nothing is fetched and the list stays empty.
                if(myPlan != null) {
                    new FetchingPeopleOnPlan().execute();
                }


            }
            else
            {
                Toast no_internet = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                no_internet.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                no_internet.show();
            }
        } catch (Exception exc) {
            Log.e("ActivityOptionPeopleOnThisPlan onResume Exception", "ActivityOptionPeopleOnThisPlan onResume Exception");
            exc.printStackTrace();
        }

    }
    @Override
    public void onPause() {

        super.onPause();
        try {

            Log.d("ActivityOptionPeopleOnThisPlan onPause", "ActivityOptionPeopleOnThisPlan onPause");
        }
        catch(Exception exc)
        {
            Log.e("ActivityOptionPeopleOnThisPlan onPause Exception", "ActivityOptionPeopleOnThisPlan onPause Exception"	);
            exc.printStackTrace();
        }

    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering here rather than in onPause means edit/view events still arrive while the
        // fragment is paused but not destroyed.
        EventBus.getDefault().unregister(this);
        activityOptionPeopleOnThisPlanView = null;

        lstPeopleListView = null;
        // Tasks still running after this see the null list and skip their list updates.
        peopleOnThisPlanContacArrayList = null;
        activityOptionPeopleOnPlanListAdapter = null;

        System.gc();
    }


    /**
     * Runs on the main thread. The position indexes the current list; "1" is sent for an edit
     * event and "0" for a view event. A position outside the list throws here.
     */
    public void onEventMainThread(EventChangeToEdit eventChangeToEdit) {

        new PeopleChangeStatus(peopleOnThisPlanContacArrayList.get(eventChangeToEdit.position).contactEmail,"1").execute();

    }
    public void onEventMainThread(EventChangeToView eventChangeToView) {

        new PeopleChangeStatus(peopleOnThisPlanContacArrayList.get(eventChangeToView.position).contactEmail,"0").execute();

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
     * This joins the lines with no separators, which is harmless for a single JSON reply. The
     * stream is closed once reading ends, even when reading fails.
     */
    public static String convertStreamToString(java.io.InputStream is) throws Exception {
        // InputStreamReader without a charset decodes with the platform default charset.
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

    private PlanActivities act(){
        // Throws ClassCastException if the host is not PlanActivities, or NullPointerException
        // when detached; both wrappers below catch and log these.
        return (PlanActivities)this.getActivity();
    }
    public void showProgressDialog(){
        try{
            act().showProgressDialog();
        }catch(Exception e){
            Log.e("PC_new", "showProgressDialog", e);
        }
    }
    public void hideProgressDialog(){
        try{
            act().hideProgressDialog();
        }catch(Exception e){
            Log.e("PC_new", "hideProgressDialog", e);
        }
    }
    /**
     * //  //  //  //  //  //  //  // PEOPLE CHANGE STATUS //  //  //  //  //  //  //  //
     */

    class PeopleChangeStatus extends AsyncTask<Void, String, Boolean> {
        /**
         * email names the person whose permission changes; status is the permission value sent,
         * "1" or "0" as chosen by the event handlers.
         */
        public String status, email;
        public PeopleChangeStatus(String _email,String status)
        {
            this.email = _email;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The progress dialog is shown here and hidden in onPostExecute, whatever the result.
            showProgressDialog();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                HttpClient customHttpClient = new CustomHttpClient()
                        .getCustomHttpClient();
                // All three tasks post to this same URL; the "type" field selects the operation.
                HttpPost postRequest = new HttpPost("https://planner-service.example/api/userDetails.php?");
                // The stored token is sent in this custom header on every request.
                postRequest.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<>(3);

                nameValuePairs.add(new BasicNameValuePair("userId",
                        CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("type", "changeUserPermissions"));

                // Without a plan the request is sent with no planId field.
                if (myPlan != null) {
                    nameValuePairs.add(new BasicNameValuePair("planId", myPlan.plan_id));
                }
                nameValuePairs.add(new BasicNameValuePair("peopleChangeEmail", this.email));
                nameValuePairs.add(new BasicNameValuePair("permissionType", this.status));

                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = customHttpClient.execute(postRequest);

                // Any other status code falls through to return false with no message.
                if (response.getStatusLine().getStatusCode() == 200) {

                    String responseLine = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseLine);

                    JSONObject jResponse = new JSONObject(responseLine);

                    String userAuth = jResponse.getString("userAuth");

                    if (userAuth.equals("success")) {

                        // doInBackground runs off the main thread, so toasts are posted to the UI
                        // thread. If the fragment has detached, getActivity is null and the
                        // resulting exception makes the task return false.
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getActivity(), "User have changed the status", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return true;

                    } else {

                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getActivity(), "User not have changed the status", Toast.LENGTH_SHORT).show();
                            }
                        });

                        return false;
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                // This task does not override onProgressUpdate, so the published message is not
                // displayed.
                publishProgress(e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            hideProgressDialog();
            // Only a confirmed change triggers the refetch; failures leave the list as it is.
            if (result && peopleOnThisPlanContacArrayList != null) {

                // The refetch replaces the rows in its onPostExecute.
                new FetchingPeopleOnPlan().execute();

            }

        }

    }


    /**
     * //  //  //  //  //  //  //  // PEOPLE REMOVE FROM PLAN //  //  //  //  //  //  //  //
     */
    class PeopleRemoveFromThis extends AsyncTask<Void, String, Boolean> {

        /**
         * Email of the person to remove, sent as peopleRemoveEmail.
         */
        public String email;
        public PeopleRemoveFromThis(String _email)
        {
            this.email = _email;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressDialog();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                HttpClient customHttpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost postRequest = new HttpPost("https://planner-service.example/api/userDetails.php?");
                // Same token header and URL as the other tasks; only the type and email field
                // differ.
                postRequest.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(),"token"));

                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("userId",
                        CurrentUserInfo.getUserStringPref(getActivity(),"userId")));
                nameValuePairs.add(new BasicNameValuePair("type", "deleteUserFromPlan"));

                if(myPlan != null) {
                    nameValuePairs.add(new BasicNameValuePair("planId", myPlan.plan_id));
                }

                nameValuePairs.add(new BasicNameValuePair("peopleRemoveEmail", this.email));
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = customHttpClient.execute(postRequest);

                // A non-200 reply returns false silently, and the exception message published
                // below is not shown because this task does not override onProgressUpdate.
                if (response.getStatusLine().getStatusCode() == 200) {

                    String responseLine = ActivityOptionPeopleOnThisPlan.convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseLine);
                    JSONObject jResponse = new JSONObject(responseLine);

                    String userAuth = jResponse.getString("userAuth");

                    if (userAuth.equals("success")) {

                        // Toasts are posted to the UI thread because this runs in the background.
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getActivity(), "User was deleted", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return  true;

                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "User not was deleted", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;

                    }
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();

            // A successful removal refetches the whole list rather than deleting the row locally.
            if(result && peopleOnThisPlanContacArrayList != null)
            {
                new FetchingPeopleOnPlan().execute();
            }

        }

    }







    /**
     * //  //  //  //  //  //  //  // FETCHING PEOPLE ON PLAN //  //  //  //  //  //  //  //
     */

    class FetchingPeopleOnPlan extends AsyncTask<Void, String, Boolean> {

        /**
         * Per-task buffer filled on the background thread, so the shared list is only changed on
         * the UI thread in onPostExecute.
         */
        private final ArrayList<PeopleOnPlan> fetchedPeople = new ArrayList<PeopleOnPlan>();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressDialog();

        }
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                HttpClient customHttpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost postRequest = new HttpPost("https://planner-service.example/api/userDetails.php?");
                postRequest.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(),"token") );

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("userId",
                        CurrentUserInfo.getUserStringPref(getActivity(),"userId")));
                nameValuePairs.add(new BasicNameValuePair("type", "people"));

                if(myPlan != null)
                {
                    // This request names the plan with the key listId, not planId as the other two
                    // tasks do.
                    nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
                }

                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = customHttpClient.execute(postRequest);

                JSONArray jsonArray = null;

                // Non-200 replies go to the else branch, which publishes a fixed failure message.
                if (response.getStatusLine().getStatusCode() == 200) {

                    String responseLine = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseLine);

                    JSONObject mainJsonObject = new JSONObject(responseLine);
                    String userAuth = mainJsonObject.getString("userAuth");

                    if (userAuth.equals("success")) {

                        jsonArray = mainJsonObject.getJSONArray("people");
                        // An empty "people" array still returns true, so onPostExecute clears the
                        // list and it stays empty.
                        if (jsonArray != null	&& jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                if (jsonArray.getJSONObject(i) != null) {

                                    JSONObject internalJsonObject = jsonArray.getJSONObject(i);
                                    if (internalJsonObject != null) {

                                        PeopleOnPlan people = new PeopleOnPlan();
                                        // getString throws if any key is missing, which ends the
                                        // whole fetch as a failure. Rows collected before that
                                        // point are discarded.
                                        people.contactName = internalJsonObject.getString("userFullName").trim();
                                        // The email is stored untrimmed, unlike the name; the
                                        // change and remove requests send it exactly as received.
                                        people.contactEmail = internalJsonObject.getString("userEmail");


                                        people.userPick  = internalJsonObject.getString("userPick");
                                        people.accessType  = internalJsonObject.getString("accessType");


                                        // Rows are collected here and moved into the shared list
                                        // on the UI thread after a successful fetch.
                                        if (peopleOnThisPlanContacArrayList != null) {
                                            fetchedPeople.add(people);
                                        }

                                    }

                                }

                            }

                        }
                        // Success depends only on userAuth being "success"; a reply with one valid
                        // row gives a one-row list.
                        return true;

                    }
                    else
                    {

                        // onProgressUpdate shows the server's message as a toast.
                        String message = mainJsonObject.getString("message");
                        // getString throws if "message" is absent, and the catch then publishes
                        // the exception text instead.
                        publishProgress(message);
                        return false;
                    }
                }
                else
                {
                    publishProgress("Loading people on plan failed.");
                    return false;
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Skips the toast when detached or when the message is null, as getLocalizedMessage
            // can return null.
            if (getActivity() != null && values.length > 0 && values[0] != null) {
                Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();

            // On failure the list keeps whatever it held before, which after onResume is empty.
            if (result == true) {
                if (peopleOnThisPlanContacArrayList != null) {
                    // Clearing and refilling the same list object keeps the adapter pointed at it;
                    // e.g. three fetched rows replace all existing rows.
                    peopleOnThisPlanContacArrayList.clear();
                    peopleOnThisPlanContacArrayList.addAll(fetchedPeople);
                }
                if (activityOptionPeopleOnPlanListAdapter != null){
                    activityOptionPeopleOnPlanListAdapter.notifyDataSetChanged();
                }

                // Passes the owner id to the host activity; a null myPlan or a different host type
                // throws and is only logged.
                try{
                ((PlanActivities)getActivity())
                  .showSharePlan(myPlan.plan_user_id);
                }catch(Exception e){
                    Log.e("PC_new","showSharePlan", e);
                }
            }
        }
    }

}
