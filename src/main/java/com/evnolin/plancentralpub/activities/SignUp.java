/*
 * Collects a new user's first name, last name, email and password, checks them on the device, and
 * posts them with the platform and time zone offset to the sign-up endpoint. The click handler
 * checks the input in a fixed order and then either shows one toast or starts SignUpUser. The task
 * reads the values the handler stored, shows a progress dialog that cannot be cancelled, and
 * toasts the server's message. After a successful sign-up, and on back, the screen opens
 * LoginScreen and finishes itself.
 */
package com.evnolin.plancentralpub.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUp extends Activity {

    private EditText etxtFirstName, etxtLastName, etxtEmail, etxtPassword;
    private Button btnSignUp;
    /**
     * Trimmed copies taken when the button is tapped. SignUpUser reads them on its background
     * thread, so they are set before execute() is called.
     */
    private String firstName, lastName, email, password;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        etxtFirstName = (EditText) findViewById(R.id.etxt_sign_up_first_name);
        etxtLastName = (EditText) findViewById(R.id.etxt_sign_up_last_name);
        etxtEmail = (EditText) findViewById(R.id.etxt_sign_up_email);
        etxtPassword = (EditText) findViewById(R.id.etxt_sign_up_password);

        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PC-new", "SignUp btnSignUp onClick");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnSignUp.getApplicationWindowToken(), 0);
                    firstName = etxtFirstName.getText().toString().trim();
                    lastName = etxtLastName.getText().toString().trim();
                    email = etxtEmail.getText().toString().trim();
                    password = etxtPassword.getText().toString().trim();

                    // Stays null only when every check passes and the request has started.
                    // Otherwise it holds the text of the first check that fails, so one tap shows
                    // at most one toast. The checks run in this order: connection, empty fields,
                    // name pattern, email pattern, password pattern.
                    String message = null;
                    if (!GlobalConfig.checkInternetConnection(SignUp.this)) {
                        message = getString(R.string.no_internet);
                    } else if (firstName.length() == 0 || lastName.length() == 0 || email.length() == 0 || password.length() == 0) {
                        message = "Please fill in all fields.";
                    } else if (!firstName.matches(GlobalConfig.FULLNAME_REGEX) || !lastName.matches(GlobalConfig.FULLNAME_REGEX)) {
                        message = "First and last name may contain only letters (up to 20).";
                    } else if (!email.matches(GlobalConfig.EMAIL_REGEX)) {
                        message = "Please insert valid email id.";
                    } else if (!password.matches(GlobalConfig.regXpPassword)) {
                        message = getString(R.string.login_screen_valid_psw);
                    } else {
                        new SignUpUser().execute();
                    }
                    if (message != null) {
                        Toast toast = Toast.makeText(SignUp.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    // A failure while reading or checking the fields is only logged, and no toast
                    // is shown.
                    Log.e("PC-new", "SignUp btnSignUp onClick Exception", e);
                }
            }
        });
    }

    //LoginScreen finished itself before opening this screen, so going back has to start it again
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SignUp.this, LoginScreen.class));
        finish();
    }

    public class SignUpUser extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SignUp.this);
            progressDialog.setTitle("Sign Up");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost(GlobalConfig.SIGN_UP_URL);

                //Time zone offset in hours, as the login request sends it
                String offset = String.valueOf((float) (TimeZone.getDefault().getOffset((new Date()).getTime()) / 60000) / 60);

                // The offset above is first whole minutes (integer division), then hours as a
                // float. For UTC+05:30 that is 19800000 ms, then 330 minutes, sent as "5.5". The
                // capacity of 6 matches the six fields added below.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_SIGN_UP_EMAIL, email));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_PASSWORD, password));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.FIRST_NAME, firstName));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.LAST_NAME, lastName));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_PLATFORM, GlobalConfig.PLAFTFORM));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_TIMEZONE_OFFSET, offset));
                // The pairs are sent as a form-encoded body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                // A reply other than 200 falls through to the generic failure toast and returns
                // false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(LoginScreen.convertStreamToString(response.getEntity().getContent()));
                    publishProgress(jsonObject.getString(GlobalConfig.MESSAGE));
                    // The server's message is toasted whatever the outcome. Only a USER_AUTH value
                    // equal to SUCCESS counts as a created account. A body that is not JSON, or
                    // that lacks either key, ends up in the catch below.
                    return jsonObject.getString(GlobalConfig.USER_AUTH).equals(GlobalConfig.SUCCESS);
                }
                publishProgress("Sign up failed.");
            } catch (Exception e) {
                Log.e("PC-new", "SignUpUser doInBackground Exception", e);
                publishProgress("Sign up failed.");
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first string is shown; each publishProgress call above passes exactly one.
            Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the result. On failure the screen stays open with
            // the fields as typed, so the user can try again.
            progressDialog.dismiss();
            // The new account has to be activated from the email before it can log in
            if (result) {
                startActivity(new Intent(SignUp.this, LoginScreen.class));
                finish();
            }
        }
    }
}
