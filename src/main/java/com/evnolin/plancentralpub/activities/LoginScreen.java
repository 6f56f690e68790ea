/*
 * Authenticates a user by email and password against a login endpoint, saves the returned profile
 * and session values in preferences, then opens the home screen or the tutorial. The login button
 * checks the input and starts the LoginUser task. Its background step posts the form and parses
 * the JSON reply; its progress and post-execute steps update the screen and pick the next
 * activity. The email and password fields are shared by the click handler, that task and the
 * resend-link call. onResume skips this screen when a user id and email are already stored, and
 * layout listeners added on touch hide the logo while the soft keyboard is up.
 */
package com.evnolin.plancentralpub.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import model.pojo.ResendLinkResponse;

import modules.TinyDB;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import push.FBMmethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

import view.activitys.TutorialVideo;

public class LoginScreen extends AppCompatActivity {

    private EditText etxtEmail, etxtPassword;
    private TextView btnLogin, txt_resend_link, txtForgotYourPassword, server;
    private ImageView logo;
    private TextView creatA,donatH;
    private LinearLayout txtSignUp;
    /**
     * email and password are captured and trimmed only when the login button is pressed. The login
     * task and the resend-link handler read these captured values, not the current text boxes, so
     * both stay null until the first login attempt.
     */
    private String email, password, timeZoneOffsetStr;
    /**
     * A new dialog is created in onPreExecute of each login task and dismissed in onPostExecute on
     * both outcomes.
     */
    private ProgressDialog progressDialog;
    private LinearLayout contentView;
    private TinyDB tinyDB;
    private AppServerConnect retrofitConnect;
    /**
     * These flags let each text box register its global layout listener only on its first touch.
     * Without them every touch would add another listener, and each layout pass would run the
     * keyboard check once per listener.
     */
    private boolean passwordLayoutListenerAdded = false;
    private boolean emailLayoutListenerAdded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // Supplies the API used by resendLink; the login request itself goes through a separate
        // Apache HTTP client in LoginUser.
        retrofitConnect = new AppServerConnect();
        logo = (ImageView) findViewById(R.id.logo);

        contentView = (LinearLayout) findViewById(R.id.contentView);

        etxtEmail = (EditText) findViewById(R.id.etxt_login_email);
        donatH=(TextView) findViewById(R.id.donatH);
        creatA=(TextView) findViewById(R.id.creatA);

        // Holds the list of user ids that have logged in through this screen, which onPostExecute
        // uses to detect a first login.
        tinyDB = new TinyDB(LoginScreen.this);
        // The font asset is loaded once and applied to each text view set up below.
        Typeface  font = Typeface.createFromAsset( getAssets(), "open-suns.ttf");
        donatH.setTypeface(font);
        creatA.setTypeface(font);
        etxtEmail.setTypeface(font);


        server=(TextView)findViewById(R.id.server);

        server.setTypeface(font);


        etxtPassword = (EditText) findViewById(R.id.etxt_login_password);
        etxtPassword.setTypeface(font);

        etxtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!passwordLayoutListenerAdded) {
                passwordLayoutListenerAdded = true;
                // The listener runs on every layout pass of the window, so the logo is shown or
                // hidden again whenever the keyboard appears or disappears, not only on this
                // touch.
                etxtPassword.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        isKeyboardShown(etxtPassword.getRootView());
                    }
                });
                }

                // Returning false leaves the touch unconsumed, so the text box still gains focus
                // and opens the keyboard.
                return false;
            }
        });

        etxtEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Same one-time registration as for the password box, guarded by its own flag so
                // either box can be touched first.
                if (!emailLayoutListenerAdded) {
                emailLayoutListenerAdded = true;
                etxtEmail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        isKeyboardShown(etxtEmail.getRootView());
                    }
                });
                }
                return false;
            }
        });

        //Time zone offset in hours, sent with the login request
        timeZoneOffsetStr = String.valueOf((float) (TimeZone.getDefault().getOffset((new Date()).getTime()) / 60000) / 60);

        btnLogin = (TextView) findViewById(R.id.btn_login_login);
        btnLogin.setTypeface(font);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Log.d("PC-new", "LoginScreen btnLogin onClick");
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnLogin.getApplicationWindowToken(), 0);
                    // Both values are trimmed, so spaces around a password are dropped before
                    // validation and sending.
                    email = etxtEmail.getText().toString().trim();
                    password = etxtPassword.getText().toString().trim();
                    // The password must be 8 to 20 characters with at least one digit, one
                    // lowercase and one uppercase letter, each enforced by a lookahead. matches()
                    // requires the whole string to fit, so 21 characters fail. For example
                    // "Abcdefg1" passes and "abcdefg1" fails for lack of an uppercase letter.
                    Pattern passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");

                    // Checks run in order: connectivity, non-empty fields, email format, password
                    // format. Only the first failing one produces a toast, and the task starts
                    // only when all pass.
                    if (GlobalConfig.checkInternetConnection(LoginScreen.this)) {
                        if (email.length() > 0 && password.length() > 0) {


                            Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

                            if (emailPattern.matcher(email).matches()) {
                                if (passwordPattern.matcher(password).matches()) {
                                    // A new task instance is created for each attempt because an
                                    // AsyncTask can be executed only once.
                                    new LoginUser().execute();
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.login_screen_valid_psw), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast toast = Toast.makeText(LoginScreen.this, "Please insert valid email id.", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(LoginScreen.this, "Please enter email and password to login.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(LoginScreen.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (Exception e) {
                    Log.e("PC-new", "LoginScreen btnLogin onClick Exception", e);
                }
            }
        });

        txt_resend_link = (TextView) findViewById(R.id.txt_resend_link);
        txt_resend_link.setTypeface(font);
            txt_resend_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PC_new", "LoginScreen.txt_resend_link.onClick");
                    // Both boxes are cleared, but the request uses the email captured on the last
                    // login click, not what was typed.
                    etxtEmail.getText().clear();
                    etxtPassword.getText().clear();
                    resendLink(email);
                }
            });





        txtForgotYourPassword = (TextView) findViewById(R.id.txt_login_forgot_your_password);
        txtForgotYourPassword.setTypeface(font);
        txtForgotYourPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("PC-new", "LoginScreen txtForgotYourPassword onClick");
                    final Intent intent = new Intent(LoginScreen.this, ForgotYourPassword.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e("PC-new", "LoginScreen txtForgotYourPassword onClick Exception", e);
                }

            }
        });

        txtSignUp = (LinearLayout) findViewById(R.id.txt_login_sign_up);
        creatA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("PC-new", "LoginScreen creatA onClick");
                    final Intent intent = new Intent(LoginScreen.this, SignUp.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e("PC-new", "LoginScreen creatA onClick Exception", e);
                }
            }
        });

        outputServerMessage();
    }


    public String outputServerMessage() {
        String msg = "";
        server.setText(msg);
        return msg;
    }

    private void resendLink(String email) {
            try {
                // The token saved by an earlier successful login is sent together with the email.
                Call<ResendLinkResponse> call = retrofitConnect.provideApi().resendActivationLink(CurrentUserInfo.getUserStringPref(this, "token"), email);

                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // these callbacks on the main thread, so views and toasts can be used directly.
                call.enqueue(new Callback<ResendLinkResponse>() {
                    @Override
                    public void onResponse(Call<ResendLinkResponse> call, Response<ResendLinkResponse> response) {
                        Log.d("PC_new", "LoginScreen.txt_resend_link.onResponse");
                        String toastMessage;
                        try {
                            // Code 0 hides the resend link and shows the server message, code 1
                            // only shows the message, and any other code shows "Error". A missing
                            // body throws inside the try and ends in "Unknown Error".
                            switch (response.body().getCode()) {
                                case 0:
                                    txt_resend_link.setVisibility(View.GONE);
                                    toastMessage = response.body().getMessage();
                                    break;
                                case 1:
                                    toastMessage = response.body().getMessage();
                                    break;
                                default:
                                    toastMessage = "Error";
                            }

                            Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception e) {
                            Log.e("PC_new", "LoginScreen.txt_resend_link.onResponse.Exception", e);
                            Toast toast = Toast.makeText(getApplicationContext(), "Unknown Error", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResendLinkResponse> call, Throwable t) {
                        // Network or conversion failures land here and show the same generic toast
                        // as a parse error.
                        Log.e("PC_new", "LoginScreen.txt_resend_link.onFailure", t);
                        Toast toast = Toast.makeText(getApplicationContext(), "Unknown Error", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            } catch (Exception e) {
                Log.e("PC_new", "LoginScreen.txt_resend_link.onClick.Exception", e);
            }
    }

    boolean isOpened = false;

    /**
     * Treats a height gap above 100 pixels between the root and the content view as an open
     * keyboard. The "up" toast appears on every layout pass while the gap stays large; the "down"
     * toast appears only once on the way back, tracked by isOpened.
     */
    public void setListenerToRootView() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                if (heightDiff > 100) { // a large height difference is taken as the soft keyboard being up
                    Toast.makeText(getApplicationContext(), "Gotcha!!! softKeyboardup", Toast.LENGTH_SHORT).show();
                    isOpened = true;
                } else if (isOpened == true) {
                    Toast.makeText(getApplicationContext(), "softkeyborad Down!!!", Toast.LENGTH_SHORT).show();
                    isOpened = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored user id and email mean a session from an earlier login, so the screen is
        // skipped; without a first plan, HomeScreen gets the tutorial extra. finish() removes this
        // screen so Back does not return to it.
        if (CurrentUserInfo.getUserStringPref(this, "userId") != null && CurrentUserInfo.getUserStringPref(this, "userEmail") != null) {
            if (CurrentUserInfo.hasFirstPlan(this)) {
                startActivity(new Intent(this, HomeScreen.class));
            } else {
                startActivity(new Intent(this, HomeScreen.class).putExtra("tutorial", true));
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view references are dropped and a garbage collection is requested; System.gc is only
        // a hint to the runtime.
        etxtEmail = null;
        etxtPassword = null;
        btnLogin = null;
        txtForgotYourPassword = null;
        txtSignUp = null;
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_screen, menu);
        // The menu is inflated, but returning false keeps it from being shown.
        return false;
    }

    /**
     * Runs the login in three phases. onPreExecute on the main thread shows a blocking dialog,
     * doInBackground posts the credentials and stores the reply, and onPostExecute on the main
     * thread dismisses the dialog and navigates. Server messages reach the screen through
     * publishProgress.
     */
    public class LoginUser extends AsyncTask<Void, String, Boolean> {

        /**
         * Set in the background only on success, and only when the server's firstPlanCreated is
         * exactly "Y". onPostExecute reads it to choose the next screen.
         */
        private boolean firstPlanCreated=false;
        /**
         * Compared for exact equality with the server's failure message; only this text makes the
         * resend link visible.
         */
        private final static String activation_link="We have sent you activation link to your email address. Please click on the activation link to activate your account.";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginScreen.this, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setTitle("Login");
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so Back cannot close it while the request runs; only onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://login-server.example/api/loginProcess.php");

                Log.d("PC-new", "Auth URL: https://login-server.example/api/loginProcess.php");

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);

                nameValuePairs.add(new BasicNameValuePair("user_email", email));
                nameValuePairs.add(new BasicNameValuePair("user_pass", password));
                // offset is the hours string built in onCreate. The zone offset in milliseconds is
                // divided by 60000 with integer division to get whole minutes, then divided by 60
                // as a float. For example, 19800000 ms gives 330 minutes and "5.5"; -18000000 ms
                // gives -300 and "-5.0".
                nameValuePairs.add(new BasicNameValuePair("offset", timeZoneOffsetStr));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Only status 200 is parsed; any other status falls through to the generic "Login
                // failed." toast below and returns false.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Log.d("PC-new", "Response: OK");
                    String response = convertStreamToString(httpResponse.getEntity().getContent());
                    Log.d("JSON Response", "received " + response.length() + " chars");

                    JSONObject jsonObject = new JSONObject(response);

                    // Every key read with getString on this path is required: a missing one throws
                    // JSONException, which the catch turns into "Login failed." and a false
                    // result.
                    if (jsonObject.getString("userAuth").equals("success")) {
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "lang", jsonObject.getString("lang"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userId", jsonObject.getString("userId"));
                        // The user id is stored twice, under userId and userIdfcm.
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userIdfcm", jsonObject.getString("userId"));
                        firstPlanCreated = (jsonObject.getString("firstPlanCreated").equals("Y")) ? true : false;
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userEmail", email);
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userFullName", jsonObject.getString("userFullName"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "user_type", jsonObject.getString("user_type"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "autoShare", jsonObject.getString("autoShare"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "theme", jsonObject.getString("theme"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "token", jsonObject.getString("token"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userOff", jsonObject.getString("userOff"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "initialLogin", jsonObject.getString("initialLogin"));

                        // subscription package info
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "pkg_id", jsonObject.getString("pkg_id"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "allowed_plans", jsonObject.getString("allowed_plans"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "activities_per_plan", jsonObject.getString("activities_per_plan"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "package_storage", jsonObject.getString("package_storage"));

                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userAuth", jsonObject.getString("userAuth"));

                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userFirstName", jsonObject.getString("userFirstName"));
                        CurrentUserInfo.setUserStringPref(LoginScreen.this, "userLastName", jsonObject.getString("userLastName"));

                        // userName is the one optional field; when it is absent, an empty string
                        // is stored.
                        if (jsonObject.has("userName")) {
                            if (jsonObject.getString("userName") != null) {
                                CurrentUserInfo.setUserStringPref(LoginScreen.this, "userName", jsonObject.getString("userName"));
                            } else {
                                CurrentUserInfo.setUserStringPref(LoginScreen.this, "userName", "");
                            }
                        } else {
                            CurrentUserInfo.setUserStringPref(LoginScreen.this, "userName", "");
                        }
                        return true;
                    } else {
                        Log.d("PC-new", "Auth error: userAuth failed");
                        final String message = jsonObject.getString("message");
                        // publishProgress hands the message to onProgressUpdate on the main
                        // thread, which sets the resend link and the password box. The toast goes
                        // through runOnUiThread because a toast cannot be shown from this
                        // background thread.
                        publishProgress(message);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                }
                Log.d("PC-new", "Auth error: no http status ok");
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Login failed.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                Log.e("PC-new", "Auth error: Exception " + e.getMessage(), e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Login failed.", Toast.LENGTH_SHORT).show();
                    }
                });
                // The exception message also goes to onProgressUpdate, so the resend link is
                // hidden after an error. getLocalizedMessage may be null, which matches neither
                // string compared there.
                publishProgress(e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each published message. Only the exact activation text
            // shows the resend link and any other message hides it; the exact text "Password is
            // incorrect" also empties the password box.
            if(activation_link.equals(values[0])){
                txt_resend_link.setVisibility(View.VISIBLE);
            }
            else{
                txt_resend_link.setVisibility(View.GONE);
            }
            if("Password is incorrect".equals(values[0])){
                etxtPassword.setText("");
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                progressDialog.dismiss();

                /* After successful login open the next screen */
                FBMmethods fbMethods = new FBMmethods();
                // Subscribes push messages to a channel for the user id just stored.
                fbMethods.subscribeChannel(LoginScreen.this, CurrentUserInfo.getUserStringPref(LoginScreen.this, "userId"));

                Log.d("isFirstTime", String.valueOf(CurrentUserInfo.getUserIntPref(LoginScreen.this, "key_firs_time")));

                CurrentUserInfo.setUserBooleanPref(LoginScreen.this, "is_push", true);
                String iduser=CurrentUserInfo.getUserStringPref(LoginScreen.this,"userId");
                // usersId lists the user ids that have logged in through this screen. An id not
                // yet in the list is added, which marks this as that user's first login here.
                ArrayList<String> users=tinyDB.getListString("usersId");
                boolean isFirst=false;
                if(!users.contains(iduser)){
                    users.add(iduser);
                    tinyDB.putListString("usersId",users);
                    isFirst=true;
                }
                CurrentUserInfo.setFirstPlan(LoginScreen.this,firstPlanCreated);
                // A first login by a user whose first plan already exists opens TutorialVideo;
                // every other success opens HomeScreen. Each branch calls finish so the login
                // screen leaves the back stack.
                if(firstPlanCreated){
                    if(isFirst){
                        startActivity(new Intent(LoginScreen.this, TutorialVideo.class));
                        finish();
                    }
                    else{
                        startActivity(new Intent(LoginScreen.this, HomeScreen.class));
                        finish();
                    }
                }
                else {
                    startActivity(new Intent(LoginScreen.this, HomeScreen.class));
                    finish();
                }
            } else {
                // On failure the dialog is dismissed and the screen stays, with the toasts and
                // progress updates already shown.
                progressDialog.dismiss();
            }
        }
    }

    //Reads the whole stream into one string, dropping line breaks
    public static String convertStreamToString(InputStream is) throws Exception {
        // InputStreamReader uses the platform default charset here; the finally block closes the
        // stream even if reading throws.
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

    private boolean isKeyboardShown(View rootView) {
        // The threshold is 128 dp converted to pixels by the display density. For example, density
        // 2.0 gives 256 px; a root bottom of 1920 with a visible frame ending at 1200 gives a gap
        // of 720, so the keyboard counts as open and the logo is hidden.
        final int softKeyboardHeight = 128;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        boolean isOpen = heightDiff > softKeyboardHeight * dm.density;

        if(!isOpen){
            logo.setVisibility(View.VISIBLE);
        }
        else{
            logo.setVisibility(View.GONE);
        }

        // The result is returned, but the layout listeners rely only on the logo change.
        return isOpen;
    }
}
