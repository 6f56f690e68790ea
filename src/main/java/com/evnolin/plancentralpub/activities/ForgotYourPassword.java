/*
 * Asks for the account email and asks the server to handle a forgotten password. A click hides the
 * keyboard, then checks connectivity, an empty field and the email pattern, and shows a toast for
 * the first check that fails. When every check passes, a ForgotPassword task posts the email
 * alone, with no token header, and shows a blocking progress dialog while it runs. The click
 * handler stores the email in a field, and the background step reads it from there. The server's
 * message is toasted; on success, as with the back button, the screen restarts LoginScreen and
 * finishes.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotYourPassword extends Activity {

    private EditText etxtEmail;
    private Button btnSend;
    private String email;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_your_password);

        etxtEmail = (EditText) findViewById(R.id.etxt_forgot_password_email);
        btnSend = (Button) findViewById(R.id.btn_forgot_password_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PC-new", "ForgotYourPassword btnSend onClick");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnSend.getApplicationWindowToken(), 0);
                    email = etxtEmail.getText().toString().trim();
                    // message stays null only on the branch that starts the request.
                    String message = null;
                    if (!GlobalConfig.checkInternetConnection(ForgotYourPassword.this)) {
                        message = getString(R.string.no_internet);
                    } else if (email.length() == 0) {
                        message = "Please enter your email.";
                    } else if (!email.matches(GlobalConfig.EMAIL_REGEX)) {
                        message = "Please insert valid email id.";
                    } else {
                        // A new task is created on each valid click, because an AsyncTask instance
                        // can be executed only once.
                        new ForgotPassword().execute();
                    }
                    if (message != null) {
                        Toast toast = Toast.makeText(ForgotYourPassword.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    Log.e("PC-new", "ForgotYourPassword btnSend onClick Exception", e);
                }
            }
        });
    }

    //LoginScreen finished itself before opening this screen, so going back has to start it again
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ForgotYourPassword.this, LoginScreen.class));
        // super.onBackPressed is not called, so this finish is what closes the screen.
        finish();
    }

    public class ForgotPassword extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks further taps until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ForgotYourPassword.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost(GlobalConfig.FORGOT_EMAIL_URL);

                // The form has a single field, the email, so no stored user data is needed before
                // sign-in.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.TAG_EMAIL, email));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The body is read with LoginScreen's stream helper and must parse as a JSON
                    // object, otherwise the catch reports failure.
                    JSONObject forgotEmailJsonResponse = new JSONObject(LoginScreen.convertStreamToString(response.getEntity().getContent()));
                    publishProgress(forgotEmailJsonResponse.getString(GlobalConfig.MESSAGE));
                    // True only when the auth value equals SUCCESS. If the reply has no auth key,
                    // getString throws after the server message was published, so a failure toast
                    // follows it.
                    return forgotEmailJsonResponse.getString(GlobalConfig.USER_AUTH).equals(GlobalConfig.SUCCESS);
                }
                // Any status other than 200 is reported with this generic text, and the task
                // returns false.
                publishProgress("Request failed.");
            } catch (Exception e) {
                Log.e("PC-new", "ForgotPassword doInBackground Exception", e);
                publishProgress("Request failed.");
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread. The application context lets the toast stay on screen after
            // the activity finishes.
            Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On failure the screen stays open so the email can be corrected; on success it goes
            // back to the login screen.
            if (result) {
                startActivity(new Intent(ForgotYourPassword.this, LoginScreen.class));
                finish();
            }
        }
    }
}
