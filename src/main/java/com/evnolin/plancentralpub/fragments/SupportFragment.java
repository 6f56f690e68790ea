/*
 * Shows a support-request form whose name and email fields are prefilled from the stored user
 * info. Submitting requires a non-empty subject and description. SubmitSupport then enqueues a
 * Retrofit call with the session token and the four field values. Its callback shows a centered
 * toast chosen by whether the response was successful, and it also reports network failures.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;

import model.pojo.SubmitSupportResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class SupportFragment extends Fragment {

    private EditText et_support_name;
    private EditText et_support_email;
    private EditText et_support_subject;
    private EditText et_support_description;
    private Button btn_support_submit;

    private ProgressDialog progressDialog;

    private AppServerConnect retrofitConnect;

    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new connection helper is created each time the view is built, and SubmitSupport uses
        // it to obtain the API.
        retrofitConnect = new AppServerConnect();
        // Inflating against the container with attachToRoot false applies the container's layout
        // params but leaves attaching to the fragment manager.
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);

        typeface = Typeface.SANS_SERIF;

        et_support_name = (EditText) rootView.findViewById(R.id.et_support_name);
        // Clips each field's drawing to its background outline, so content follows rounded
        // backgrounds.
        et_support_name.setClipToOutline(true);
        et_support_name.setTypeface(typeface);

        et_support_email = (EditText) rootView.findViewById(R.id.et_support_email);
        et_support_email.setClipToOutline(true);
        et_support_email.setTypeface(typeface);

        et_support_subject = (EditText) rootView.findViewById(R.id.et_support_subject);
        et_support_subject.setClipToOutline(true);
        et_support_subject.setTypeface(typeface);

        et_support_description = (EditText) rootView.findViewById(R.id.et_support_description);
        et_support_description.setClipToOutline(true);
        et_support_description.setTypeface(typeface);

        btn_support_submit = (Button) rootView.findViewById(R.id.btn_support_submit);

        // Both fields are prefilled but stay editable, and whatever text is in them at click time
        // is what gets sent.
        et_support_name.setText(CurrentUserInfo.getUserFullName(getContext()));
        et_support_email.setText(CurrentUserInfo.getUserEmail(getContext()));

        btn_support_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Only subject and description are required, and the text is not trimmed, so a
                    // subject of "   " passes this check.
                    if ((!et_support_subject.getText().toString().isEmpty()) &&
                            (!et_support_description.getText().toString().isEmpty())){
                        SubmitSupport(et_support_name.getText().toString(),et_support_email.getText().toString(),
                                et_support_subject.getText().toString(),et_support_description.getText().toString());
                    }else{
                        Toast.makeText(getActivity(),"Please enter subject and description.",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Log.e("PlanCentral", "SupportFragment onClick Submit",ex);
                }
            }
        });

        return rootView;
    }

    private void SubmitSupport(String name,String email,String subject,String description) {
        try{
            // The token comes from the user preferences under "token". The call runs
            // asynchronously and its callbacks are delivered on the main thread.
            retrofitConnect.provideApi().submitSupport(CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                    name,email,subject,description).enqueue(new Callback<SubmitSupportResponse>() {
                @Override
                public void onResponse(Call<SubmitSupportResponse> call, Response<SubmitSupportResponse> response) {
                    Log.d("PlanCentral", "SubmitSupport onResponse");
                    try {
                        // If the fragment has been detached by the time the reply arrives,
                        // getActivity() returns null and the resulting exception is caught and
                        // logged below.
                        Toast toastSubmitSupport = Toast.makeText(getContext(),
                                getActivity().getResources().getString(response.isSuccessful()
                                        ? R.string.submit_support_result : R.string.submit_support_failed), Toast.LENGTH_LONG);
                        toastSubmitSupport.setGravity(Gravity.CENTER, 0, 0);
                        toastSubmitSupport.show();

                    } catch (Exception e) {
                        Log.e("PlanCentral", "SubmitSupport Exception", e);
                    }
                }

                @Override
                public void onFailure(Call<SubmitSupportResponse> call, Throwable t) {
                    Log.e("PlanCentral", "SubmitSupport onFailure", t);
                    if (getActivity() == null) {
                        return;
                    }
                    Toast toastSubmitSupport = Toast.makeText(getContext(),
                            getActivity().getResources().getString(R.string.submit_support_failed), Toast.LENGTH_LONG);
                    toastSubmitSupport.setGravity(Gravity.CENTER, 0, 0);
                    toastSubmitSupport.show();
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueuing the call. No toast is shown in
            // that case.
            Log.e("PlanCentral", "SubmitSupport Exception", e);
        }
    }
}
