/*
 * Lets a signed-in user change their password from a screen with a back-arrow action bar and two
 * fields. A click hides the keyboard, then checks connectivity, empty fields and the password
 * pattern, and shows a toast for the first check that fails. When every check passes, a
 * ChangeUserPassword task posts the user id, the old password and the new one to the server with
 * the stored token. The click handler stores both passwords in fields before the task starts, and
 * the background step reads them from there. The task shows a blocking progress dialog, toasts the
 * server's message and closes the screen only on success.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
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

public class ChangePassword extends Activity {

    private EditText etxtOldPassword, etxtNewPassword;
    private Button btnChange;
    private String oldPassword, newPassword;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        // Inflated without a parent because the view is handed to the action bar as its custom
        // view below.
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
        ((TextView) actionbarView.findViewById(R.id.txt_action_heading)).setText("Change Password");
        actionbarView.findViewById(R.id.img_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getActionBar().setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all flags, so only the custom view shows and the default
        // title and home icon are hidden.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        etxtOldPassword = (EditText) findViewById(R.id.etxt_change_password_old);
        etxtNewPassword = (EditText) findViewById(R.id.etxt_change_password_new);
        btnChange = (Button) findViewById(R.id.btn_change_password_change);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("PC-new", "ChangePassword btnChange onClick");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnChange.getApplicationWindowToken(), 0);
                    // Leading and trailing spaces are removed from both passwords before they are
                    // checked or sent.
                    oldPassword = etxtOldPassword.getText().toString().trim();
                    newPassword = etxtNewPassword.getText().toString().trim();
                    // message stays null only on the branch that starts the request; the other
                    // branches each leave the text of the one failing check.
                    String message = null;
                    if (!GlobalConfig.checkInternetConnection(ChangePassword.this)) {
                        message = getString(R.string.no_internet);
                    } else if (oldPassword.length() == 0 || newPassword.length() == 0) {
                        message = "Please enter the current and the new password.";
                    } else if (!newPassword.matches(GlobalConfig.regXpPassword)) {
                        message = getString(R.string.login_screen_valid_psw);
                    } else {
                        // A new task is created on each valid click, because an AsyncTask instance
                        // can be executed only once.
                        new ChangeUserPassword().execute();
                    }
                    if (message != null) {
                        Toast toast = Toast.makeText(ChangePassword.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    Log.e("PC-new", "ChangePassword btnChange onClick Exception", e);
                }
            }
        });
    }

    public class ChangeUserPassword extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog keeps the user from pressing the button again until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ChangePassword.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost(GlobalConfig.USER_CHANGE_PASSWORD_URL);
                // The session token saved at login goes in a header, while the user id goes in the
                // form body.
                httpPost.setHeader(GlobalConfig.TOKEN_HEADER, CurrentUserInfo.getUserStringPref(ChangePassword.this, GlobalConfig.USER_TOKEN));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_ID, CurrentUserInfo.getUserStringPref(ChangePassword.this, GlobalConfig.USER_ID)));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_PASSWORD_OLD, oldPassword));
                nameValuePairs.add(new BasicNameValuePair(GlobalConfig.USER_PASSWORD_CHANGE, newPassword));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);
                // Any status other than 200 skips parsing and ends with the generic failure toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(LoginScreen.convertStreamToString(response.getEntity().getContent()));
                    // The server's message is shown whether or not the change succeeded. If the
                    // reply has no message or no auth key, getString throws, and the catch adds
                    // the failure toast.
                    publishProgress(jsonObject.getString(GlobalConfig.MESSAGE));
                    if (jsonObject.getString(GlobalConfig.USER_AUTH).equals(GlobalConfig.SUCCESS)) {
                        return true;
                    }
                    return false;
                }
                publishProgress("Password change failed.");
            } catch (Exception e) {
                Log.e("PC-new", "ChangeUserPassword doInBackground Exception", e);
                publishProgress("Password change failed.");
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
            // On failure the screen stays open with its fields filled, so the user can try again.
            if (result) {
                finish();
            }
        }
    }
}
