/*
 * Runs the first-plan setup screen, where the user enters a project name and three email and name
 * pairs. Tapping continue starts Validx, which takes the rules from onValidationProcess and asks
 * onMatch whether an email may be used. When validation passes, createFirstPlanProcess sends the
 * form to the server through Retrofit with this activity as the callback. onResponse then marks
 * the first plan as done and opens the tutorial, or shows the server's message. The back key and
 * the action-bar arrow both log the user out and return to the login screen.
 */
package view.activitys;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.LoginScreen;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import model.Api;

import modules.PcUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import push.FBMmethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

import utils.Validx;

public class FirstLoginActivity extends Activity implements View.OnClickListener, Validx.ValidxInterface, Callback<ResponseBody>, Validx.OvertypeInterface {

    /**
     * These fields are not private because the generated binder assigns them directly.
     */
    EditText edt_project_name;
    EditText edt_email_1;
    EditText edt_email_2;
    EditText edt_email_3;
    EditText edt_name_1;
    EditText edt_name_2;
    EditText edt_name_3;

    TextView txt_tile;
    TextView txt_description;
    TextView txt_step1;
    TextView txt_step2;
    TextView txt_step3;
    TextView txt_continue;

    /**
     * The same instance serves as the validation callback and as the overtype handler whose
     * onMatch adds a check of its own.
     */
    private Validx validx = new Validx(this).overtype(this);
    private AppServerConnect retrofitConnect = new AppServerConnect();
    private Typeface typeface;
    private String userEmail;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);
        // bind must run before initTypeface and initActionBar, which use the bound views.
        // initTypeface must run before initActionBar, because the header reads the typeface field
        // that initTypeface sets.
        ButterKnife.bind(this);
        initTypeface();
        initActionBar();
        // This is read once here, and onMatch compares each entered email against it.
        userEmail = CurrentUserInfo.getUserEmail(this);
    }

    public void txt_continue(View view) {
        validx.validate();
    }

    @Override
    public void onValidationProcess(Validx.ValidationProcess process, Object tag) {
        // The project name is checked first, and each email and name pair is passed together
        // through verifyAllOf.
        process.verify(edt_project_name, Validx.Type.PLAN, "Please enter valid project name.", "Please enter project name.")
                .verifyAllOf(new Validx.Vxbody(edt_email_1, Validx.Type.EMAIL, "Please enter valid email id.", "Please enter email."),
                        new Validx.Vxbody(edt_name_1, Validx.Type.NAME, "Please enter valid name.", "Please enter name."))
                .verifyAllOf(new Validx.Vxbody(edt_email_2, Validx.Type.EMAIL, "Please enter valid email id.", "Please enter email."),
                        new Validx.Vxbody(edt_name_2, Validx.Type.NAME, "Please enter valid name.", "Please enter name."))
                .verifyAllOf(new Validx.Vxbody(edt_email_3, Validx.Type.EMAIL, "Please enter valid email id.", "Please enter email."),
                        new Validx.Vxbody(edt_name_3, Validx.Type.NAME, "Please enter valid name.", "Please enter name."))
                .commit();
    }

    @Override
    public boolean onMatch(String value, Validx.Type type) {
        if (type == Validx.Type.EMAIL) {
            String email = value.trim().toLowerCase();
            return !email.equals(userEmail);
        }
        return true;
    }

    @Override
    public void onValidationSuccess(Object tag) {
        createFirstPlanProcess();
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // The dialog is dismissed first so that it closes on every path, including the early
        // return below.
        hideProgressDialog();
        // If the JSON does not parse or lacks userAuth, body still holds the raw text and the
        // toast shows it. If userAuth is "success" but message is missing, success is already true
        // and the success path still runs. A null body, which Retrofit returns for non-2xx
        // responses, throws inside the general catch and shows "Internal Error".
        String body = "Error";
        boolean success = false;
        try {
            body = response.body().string();
            JSONObject object = new JSONObject(body);
            success = object.getString("userAuth").equals("success");
            body = object.getString("message");
            Log.d("PC-new", "createFirstPlanProcess.onResponse = " + object);
        } catch (JSONException je) {
            Log.e("PC-new", "createFirstPlanProcess.JSONException.Body = " + body);
        } catch (Exception e) {
            Log.e("PC-new", "createFirstPlanProcess.onResponse", e);
            Toast.makeText(this, "Internal Error", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first-plan flag is stored before the tutorial opens, and finish removes this screen
        // so back does not return to it.
        if (success) {
            CurrentUserInfo.setFirstPlan(this, true);
            Intent intent = new Intent(FirstLoginActivity.this, TutorialVideo.class);
            startActivity(intent);
            finish();
        } else
            Toast.makeText(this, body, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Retrofit calls this when no usable response arrives, such as on a network error, so the
        // only message shown is a connection hint.
        hideProgressDialog();
        Log.d("PC-new", "createFirstPlanProcess.onFailure", t);
        Toast.makeText(this, "Unable to create plan. Please check your connection.", Toast.LENGTH_SHORT).show();
    }

    private void initTypeface() {
        initTypeface(txt_tile, txt_description, txt_step1, txt_step2, txt_step3, txt_continue, edt_project_name,
                edt_email_1, edt_email_2, edt_email_3, edt_name_1, edt_name_2, edt_name_3);
    }

    private void initTypeface(TextView ... views) {
        // The font is loaded from assets and kept in the field, because initActionBar later
        // applies it to the header text.
        this.typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        for (TextView view: views){
            view.setTypeface(this.typeface);
        }
    }

    private void initActionBar() {
        LayoutInflater li = this.getLayoutInflater();
        // The view is inflated with a null parent, which is the reason for the lint suppression;
        // its layout params come from setCustomView below.
        @SuppressLint("InflateParams") View v = li.inflate(R.layout.actionbar_view_with_back, null);
        TextView tv_header = (TextView) v.findViewById(R.id.txt_action_heading);
        tv_header.setTypeface(this.typeface);
        tv_header.setText(getString(R.string.account_verification));
        View iv_back = v.findViewById(R.id.img_action_bar_back);
        // The arrow leads through onClick to onBackPressed and then logout, so both back routes
        // behave the same.
        iv_back.setOnClickListener(this);
        // This assumes the activity's theme supplies an action bar, because getActionBar returns
        // null when there is none.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

    private void logout() {
        // The user id is read before the prefs are cleared, since clearing would erase it and it
        // is needed to unsubscribe.
        String userId = CurrentUserInfo.getUserStringPref(this, "userId");
        CurrentUserInfo.clearAllPrefsData(this);
        // After the full clear, only this key is written back, with the value 0.
        CurrentUserInfo.setUserIntPref(this, "key_firs_time", 0);
        if (userId != null)
            new FBMmethods().unscribeChannel(userId);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        // This cancels ids 0 through size minus 1 under the "myappnotif" tag; for example, a size
        // of 3 cancels ids 0, 1 and 2.
        for (int i = 0; i < GlobalConfig.notifIds.size(); i++) {
            notificationManager.cancel("myappnotif", i);
        }
        // finish removes this screen, so the login screen is not stacked on top of it.
        startActivity(new Intent(FirstLoginActivity.this, LoginScreen.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default behaviour of closing the activity is replaced, so leaving this screen always
        // logs the user out.
        logout();
    }

    public void showProgressDialog() {
        try {
            // The dialog is created once and reused on later calls. setContentView comes after
            // show so the custom layout replaces the one the dialog installs when first shown. Any
            // exception is only logged.
            if (progress == null) {
                progress = new ProgressDialog(this);
            }
            progress.setCancelable(false);
            progress.show();
            progress.setContentView(R.layout.progress_dialog);
        } catch (Exception e) {
            Log.e("PC-new", "showProgressDialog", e);
        }

    }

    public void hideProgressDialog() {
        try {
            // The null check covers a hide that happens before any show.
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {
            Log.e("PC-new", "hideProgressDialog", e);
        }

    }

    private void createFirstPlanProcess() {
        Api api = retrofitConnect.provideApi();
        String token = CurrentUserInfo.getToken(this);
        String userID = CurrentUserInfo.getUserId(this);
        // Without a token or user id no request is made, and the user is logged out instead.
        if (token.isEmpty() || userID.isEmpty()) {
            Log.e("PC-new", "createFirstPlanProcess = TOKEN IS EMPTY");
            logout();
            return;
        }
        // The dialog is shown only after the check, so the logout path never leaves it on screen.
        showProgressDialog();
        // Three random characters from PcUtils go between the project name and the invitees.
        // Emails are trimmed and lowercased, names are only trimmed, and the project name is sent
        // exactly as typed. enqueue runs the request asynchronously, and Retrofit delivers
        // onResponse or onFailure back on the main thread.
        api.createFirstPlan(
                token,
                userID,
                edt_project_name.getText().toString(),
                PcUtils.getRandomChars(3),
                edt_email_1.getText().toString().trim().toLowerCase(),
                edt_name_1.getText().toString().trim(),
                edt_email_2.getText().toString().trim().toLowerCase(),
                edt_name_2.getText().toString().trim(),
                edt_email_3.getText().toString().trim().toLowerCase(),
                edt_name_3.getText().toString().trim()
        ).enqueue(this);
    }
}
