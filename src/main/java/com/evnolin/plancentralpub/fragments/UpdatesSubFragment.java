/*
 * Shows the "allUpdates" list in a ListView backed by a list owned by the fragment. On every
 * resume it sets the shared GlobalConfig flags and clears the current rows. If a connection is
 * available, it then fetches a fresh list through Retrofit, showing a progress dialog until the
 * reply or failure arrives. Pausing cancels any call still in flight and hides the dialog. Tapping
 * a row opens PlanActivities with that row's listId and sets GlobalVariable.planState to 1.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.adapters.UpdatesSubFragmentAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.UpdatesListObject;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.util.ArrayList;

import model.pojo.UpdatesList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

import utils.GlobalVariable;

public class UpdatesSubFragment extends Fragment {

    private ListView listUpdates;

    private ProgressDialog progressDialog;

    /**
     * The same list instance is handed to the adapter and later cleared and filled; each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<UpdatesListObject> objectUpdatesList;

    private UpdatesSubFragmentAdapter updatesSubFragmentAdapter;

    private View updatesSubFragmentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private AppServerConnect retrofitConnect;

    /**
     * Kept so onPause can cancel the request that is still running.
     */
    private Call<UpdatesList> updatesCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        updatesSubFragmentView = inflater.inflate(R.layout.updates_sub_fragment,null);

        retrofitConnect = new AppServerConnect();

        listUpdates= (ListView) updatesSubFragmentView
                .findViewById(R.id.listAllUpdates);

        // A new empty list is created with each new view, so rows from a previous view are not
        // carried over.
        objectUpdatesList= new ArrayList<UpdatesListObject>();


        updatesSubFragmentAdapter = new UpdatesSubFragmentAdapter(getActivity(),
                R.layout.update_list_item, objectUpdatesList);

        listUpdates.setAdapter(updatesSubFragmentAdapter);

        listUpdates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentGoToPlanActivities = new Intent(getActivity(), PlanActivities.class);
                // The clicked position indexes objectUpdatesList directly, which holds because the
                // adapter is built on this same list.
                intentGoToPlanActivities.putExtra("planId", objectUpdatesList.get(position).listId);
                GlobalVariable.planState = 1;
                startActivity(intentGoToPlanActivities);
            }
        });

        return updatesSubFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These shared flags are set on every resume, before any data is loaded.
        GlobalConfig.setChats = true;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = false;

        Log.d("UpdatesSubFragment", "UpdatesSubFragment");

        try{
            // Clearing before the fetch stops a resume from appending a second copy of the rows
            // already shown.
            if(objectUpdatesList != null) {
                objectUpdatesList.clear();
                updatesSubFragmentAdapter.notifyDataSetChanged();
            }

            // When offline, the list stays empty and only a toast is shown; nothing is fetched
            // until the next resume.
            boolean isInternetPresent = GlobalConfig.checkInternetConnection(getActivity());
            if (isInternetPresent) {
                getUpdatesList();
            } else {
                Toast toastNoInternetHere = Toast.makeText(getActivity(),
                        getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toastNoInternetHere.setGravity(Gravity.CENTER,0,0);
                toastNoInternetHere.show();
            }

        }catch (Exception e){
            Log.e("UpdatesSubFragment",e.toString());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a late reply from adding rows after the screen is paused. Retrofit then
        // reports the cancellation through onFailure.
        if (updatesCall != null)
            updatesCall.cancel();
        hideProgressDialog();
    }

    public void showProgressDialog() {
        // The dialog is created lazily once and reused on later resumes.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show() so the custom layout replaces the dialog's own layout.
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    public void hideProgressDialog() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }


    public void getUpdatesList() {
        showProgressDialog();

        // Sends the stored token, the "allUpdates" action and the email saved under "userEmail".
        updatesCall = retrofitConnect.provideApi().postUpdatesList(
                CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                "allUpdates",
                CurrentUserInfo.getUserStringPref(getActivity(),"userEmail"));
        updatesCall.enqueue(new Callback<UpdatesList>() {
            @Override
            public void onResponse(Call<UpdatesList> call, Response<UpdatesList> response) {
                // Error responses carry no body
                if (response.body() != null && response.body().getData() != null) {
                    // Items are appended in the order received, and duplicates from the server are
                    // kept.
                    for(UpdatesListObject updatesListObject : response.body().getData()) {
                        objectUpdatesList.add(updatesListObject);
                    }
                }
                // The dialog is hidden whether or not any rows arrived.
                if (updatesSubFragmentAdapter != null)
                    updatesSubFragmentAdapter.notifyDataSetChanged();
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<UpdatesList> call, Throwable t) {
                Log.e("allUpdates", t.toString());
                // A cancelled call returns early because onPause has already hidden the dialog.
                // Other failures hide it and leave the list empty without telling the user.
                if (call.isCanceled())
                    return;
                hideProgressDialog();
            }
        });
    }
}
