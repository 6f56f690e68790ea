/*
 * Shows a contact form with name, email, phone and comment fields and sends it to the backend.
 * When the button is clicked, the trimmed field values are stored in the fragment's fields, and
 * the email is checked before the phone through the nested ValidatePattern. Only when both checks
 * pass does it start a SubmitMessage task. That task shows a progress dialog, posts the stored
 * values as a URL-encoded form from a background thread, and reads a JSON reply with "userAuth"
 * and "message" keys. It then dismisses the dialog on the UI thread. The fields written in onClick
 * are the only channel from the form to the task.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.evnolin.plancentralpub.activities.EditAddress;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

    private EditText etxtName, etxtEmail, etxtPhone, etxtComment;
    private Button btnSubmit;

    private String name, email, phone, message;

    private ProgressDialog progressDialog;

    private View mainSettingFragmentView;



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

        // No parent is passed, so the inflated view is not attached here; the fragment manager
        // adds the returned view to its container.
        mainSettingFragmentView = inflater.inflate(R.layout.setting_fragment,null);

        // The font file is read from the app's assets on every view creation, and createFromAsset
        // throws if the asset is absent.
        Typeface font= Typeface.createFromAsset(getActivity().getAssets(), ("HelveticaNeue-Light.otf"));

        etxtName= (EditText) mainSettingFragmentView.findViewById(R.id.etxt_name);
        etxtName.setTypeface(font);

        etxtEmail= (EditText) mainSettingFragmentView.findViewById(R.id.etxt_email);
        etxtEmail.setTypeface(font);

        etxtPhone= (EditText) mainSettingFragmentView.findViewById(R.id.etxt_phone);
        etxtPhone.setTypeface(font);

        etxtComment= (EditText) mainSettingFragmentView.findViewById(R.id.etxt_comment);
        etxtComment.setTypeface(font);

        btnSubmit= (Button) mainSettingFragmentView.findViewById(R.id.btn_submit);
        btnSubmit.setTypeface(font);

        // Each click re-reads and re-validates the form, so values edited after an earlier submit
        // are the ones sent.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The trimmed values go into the fragment fields rather than locals because
                    // SubmitMessage.doInBackground reads them from there.
                    name= etxtName.getText().toString().trim();
                    email= etxtEmail.getText().toString().trim();
                    message= etxtComment.getText().toString().trim();
                    phone= etxtPhone.getText().toString().trim();

                    if( name == null || phone == null || email == null || message == null ){

                    }else{
                        boolean isValidEmail = ValidatePattern.validateEmail(email);
                        if( isValidEmail == false ){
                            Toast toast = Toast.makeText(getActivity(), "Uncorrect E-mail", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else{
                            // The phone must be 10 to 12 digits and nothing else: "0123456789"
                            // passes, while "+441234567890" fails on the '+'.
                            boolean isValidPhone = ValidatePattern.validatePhone(phone);
                            if( isValidPhone == false){
                                Toast toast = Toast.makeText(getActivity(), "Uncorrect Phone", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            }else{
                                // A fresh task is created per click because an AsyncTask instance
                                // can be executed only once.
                                new SubmitMessage().execute();
                            }
                        }

                    }
                }catch(Exception e){
                    // Any exception raised while reading or validating is only logged, and the
                    // user sees no message.
                    e.printStackTrace();
                }
            }
        });


        return mainSettingFragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's reference to the inflated layout when the fragment itself is
        // destroyed.
        mainSettingFragmentView=null;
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
     * String.matches tests the whole input against the pattern, so text before or after a valid
     * address or number makes the check fail.
     */
    private static class ValidatePattern {
        public static String EMAIL_PATTERN =
                "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

        private static String PHONE_PATTERN = "[0-9]{10,12}";

        public static boolean validatePhone( String phone ) {
            return phone.matches(PHONE_PATTERN);
        }

        public static boolean validateEmail(String email) {
            if (email.matches(EMAIL_PATTERN) && email.length() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sends the contact message to the server.
     */
    class SubmitMessage extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible before the
            // request starts.
            super.onPreExecute();

            // Display progress dialog
            if(progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());

            // Not cancelable, so the dialog stays up until onPostExecute dismisses it; the same
            // dialog object is reused for later submissions.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show() so the custom layout replaces the one the dialog installs when it
            // is first shown.
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                HttpClient httpClient = customHttpClient.getCustomHttpClient();

                HttpPost httpPost= new HttpPost("https://app-backend.example/api/userDetails.php?");

                // The session token saved in the user preferences under "token" is sent as a
                // request header.
                httpPost.setHeader("Aut-Token",
                        CurrentUserInfo.getUserStringPref(getActivity(),"token"));

                // Form parameters of the request body
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

                // The "type" value tells the endpoint which action to perform; the four form
                // values follow it.
                nameValuePairs.add(new BasicNameValuePair("type", "setting-send-mess"));

                nameValuePairs.add(new BasicNameValuePair("mess", message));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("phone", phone));

                // The form is encoded as UTF-8 so that any characters in the fields are kept.
                httpPost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8") );

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Only HTTP 200 leads to parsing the body; any other status returns false without
                // reading it.
                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String jsonStringResponse = EditAddress.convertStreamToString(httpResponse.getEntity().getContent());

                    Log.d("JSON REsponse", jsonStringResponse);

                    JSONObject jsonResponse = new JSONObject(jsonStringResponse);

                    // getString throws if "userAuth" or "message" is missing, and that lands in
                    // the catch below, which returns false.
                    String userAuth = jsonResponse.getString("userAuth");

                    // The comparison is exact and case-sensitive, so "Success" counts as a
                    // rejection.
                    if (userAuth.equals("success")) {
                        publishProgress("" + jsonResponse.getString("message"));
                        return true;

                    } else {

                        // Server rejected the message
                        publishProgress("" + jsonResponse.getString("message"));
                        return false;
                    }

                }else{
                    // Server returned an error status
                    publishProgress("Edit address failed.");
                    return false;
                }

            } catch(Exception ex) {
                ex.printStackTrace();
                // Network, encoding and JSON errors all end here, and onPostExecute still runs
                // with false, so the dialog is always closed.
                publishProgress(ex.getLocalizedMessage() );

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

            // Either result only closes the dialog.
            if(result){
                if(progressDialog != null)
                    progressDialog.dismiss();
            }else{
                if(progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }
}
