/*
 * Shows a radio group of email notification options for the signed-in user and syncs the chosen
 * option with a server. On each resume, FeatchParams posts a read request and checks the button
 * that matches the returned code. The update button posts the checked option through
 * UpdatePreferences. Both tasks read the token and userId from CurrentUserInfo, share the single
 * progressDialog field, and parse the response body with convertStreamToString. onDestroy nulls
 * the view fields, so FeatchParams's onPostExecute first checks rdgNotificationOptions and skips
 * all view work once the fragment is gone.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PreferencesFragment extends Fragment {
    private View mainPreferencesFragmentView;
    private TextView txtNotificationOptions, btnUpdate;
    private RadioGroup rdgNotificationOptions;
    private RadioButton rdbSendEmailEachTimePlanUpdated,
	    rdbOnlyIfActivityRelatedToMe, rdbOnlyWhenStatusUpdated,
	    rdbOnlyWhenPlanCommentsUpdates, rdbOnlyWhenActivityNotesUpdated,
	    rdbNotificationOptionsNever;
    /**
     * Set to the system sans-serif face in onCreateView and applied to every label, option and the
     * update button.
     */
    private Typeface typeface;
    /**
     * Shared by both tasks. It is created in the first onPreExecute that finds it null, then
     * reused, and it is dismissed in each onPostExecute and in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Server code for the stored option, such as "notifyNever". It is written by FeatchParams in
     * the background and read in that task's onPostExecute.
     */
    public String notifyType;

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
	// Inflated with a null parent, so the layout's root is not given layout parameters from the
	// container.
	mainPreferencesFragmentView = inflater.inflate(
		R.layout.preferences_fragment, null);
	typeface = Typeface.SANS_SERIF;
	txtNotificationOptions = (TextView) mainPreferencesFragmentView
		.findViewById(R.id.txt_preferences_fragment_notifiaction_options);
	rdgNotificationOptions = (RadioGroup) mainPreferencesFragmentView
		.findViewById(R.id.rdg_preferences_fragment_notification_options_container);
	rdbSendEmailEachTimePlanUpdated = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_send_email_each_time_plan_updated);
	rdbOnlyIfActivityRelatedToMe = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_only_if_activity_related_to_me);
	rdbOnlyWhenStatusUpdated = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_only_when_status_updated);
	rdbOnlyWhenPlanCommentsUpdates = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_only_when_plan_comments_update);
	rdbOnlyWhenActivityNotesUpdated = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_only_when_activity_notes_are_updated);
	rdbNotificationOptionsNever = (RadioButton) mainPreferencesFragmentView
		.findViewById(R.id.rdb_preferences_fragment_notification_never);
	btnUpdate = (TextView) mainPreferencesFragmentView
		.findViewById(R.id.btn_preferences_fragment_update);
	// Always true here, since typeface was just assigned a static system constant.
	if (typeface != null) {
	    txtNotificationOptions.setTypeface(typeface);
	    rdbSendEmailEachTimePlanUpdated.setTypeface(typeface);
	    rdbOnlyIfActivityRelatedToMe.setTypeface(typeface);
	    rdbOnlyWhenStatusUpdated.setTypeface(typeface);
	    rdbOnlyWhenPlanCommentsUpdates.setTypeface(typeface);
	    rdbOnlyWhenActivityNotesUpdated.setTypeface(typeface);
	    rdbNotificationOptionsNever.setTypeface(typeface);
	    btnUpdate.setTypeface(typeface);
	}
	btnUpdate.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		try {
		    Log.d("PreferencesFragment btnUpdate onClick",
			    "PreferencesFragment btnUpdate onClick");
		    // With no connection, only a centered short toast appears and no request starts.
		    if (GlobalConfig.checkInternetConnection(getActivity())) {
			// A fresh task is created on each click because an AsyncTask instance can be executed
			// only once.
			new UpdatePreferences().execute();
		    } else {
			Toast toast = Toast.makeText(getActivity(),
				getString(R.string.no_internet),
				Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		    }
		} catch (Exception e) {
		    Log.e("PreferencesFragment btnUpdate onClick Exception",
			    "PreferencesFragment btnUpdate onClick Exception");
		    e.printStackTrace();
		}
	    }
	});
	// setSelected changes the view's selected state, not the radio check. The checked option comes
	// from onResume and FeatchParams.
	rdbOnlyIfActivityRelatedToMe.setSelected(true);

	return mainPreferencesFragmentView;
    }

    @Override
    public void onResume() {
	super.onResume();
	// The fetch runs asynchronously, so the next lines run first. The first option is shown
	// checked until the fetch replaces it on success or clears the group on failure.
	new FeatchParams().execute();
	// The view fields are null after onDestroy.
	if (rdbSendEmailEachTimePlanUpdated != null) {
	    rdbSendEmailEachTimePlanUpdated.setChecked(true);
	}
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Any task still running after this point finds rdgNotificationOptions null.
	mainPreferencesFragmentView = null;
	txtNotificationOptions = null;
	rdgNotificationOptions = null;
	rdbSendEmailEachTimePlanUpdated = null;
	rdbOnlyIfActivityRelatedToMe = null;
	rdbOnlyWhenStatusUpdated = null;
	rdbOnlyWhenPlanCommentsUpdates = null;
	rdbOnlyWhenActivityNotesUpdated = null;
	rdbNotificationOptionsNever = null;
	btnUpdate = null;
	// Dismissing here keeps a dialog from a pending task from staying on screen after the fragment
	// is destroyed.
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
     * Posts the checked option with type "all-pref". The result is true only on HTTP 200 with
     * userAuth equal to "success". Any exception, including a missing JSON key, yields false.
     */
    class UpdatePreferences extends AsyncTask<Void, String, Boolean> {
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // The dialog is reused if FeatchParams already created it.
	    if (progressDialog == null) {
		progressDialog = new ProgressDialog(getActivity());
	    }
	    // It cannot be cancelled, so the user cannot dismiss it while the request runs.
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    // This is called after show() so the custom layout replaces the content ProgressDialog
	    // builds when it is first shown.
	    progressDialog.setContentView(R.layout.progress_dialog);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
	    try {
		HttpClient client = new CustomHttpClient().getCustomHttpClient();
		HttpPost post = new HttpPost(
			"https://planner-service.example/api/userDetails.php?");
		// The token travels as a header, while userId is sent as a form field.
		post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
			getActivity(), "token"));
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>(
			3);
		postParameters.add(new BasicNameValuePair("userId",
			CurrentUserInfo
				.getUserStringPref(getActivity(), "userId")));
		postParameters.add(new BasicNameValuePair("type", "all-pref"));
		// If no button is checked, the id is -1 and matches no case. In that case only userId and
		// type are posted.
		if (rdgNotificationOptions != null) {
		    switch (rdgNotificationOptions.getCheckedRadioButtonId()) {
		    case R.id.rdb_preferences_fragment_send_email_each_time_plan_updated:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyEachTime"));
			break;
		    case R.id.rdb_preferences_fragment_only_if_activity_related_to_me:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyActivityRelated"));
			break;
		    case R.id.rdb_preferences_fragment_only_when_status_updated:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyStatusUpdate"));
			break;
		    case R.id.rdb_preferences_fragment_only_when_plan_comments_update:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyActivityCommentsUpdate"));
			break;
		    case R.id.rdb_preferences_fragment_only_when_activity_notes_are_updated:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyActivityNotes"));
			break;
		    case R.id.rdb_preferences_fragment_notification_never:
			postParameters.add(new BasicNameValuePair("notifyType",
				"notifyNever"));
			break;
		    }
		}
		// The parameters are sent as an application/x-www-form-urlencoded body.
		post.setEntity(new UrlEncodedFormEntity(postParameters));
		HttpResponse response = client.execute(post);
		// A non-200 status publishes a fixed failure text and returns false without reading the
		// body.
		if (response.getStatusLine().getStatusCode() == 200) {
		    String jsonResponse = convertStreamToString(response
			    .getEntity().getContent());
		    Log.d("JSON REsponse", jsonResponse);
		    JSONObject jsonObject = new JSONObject(jsonResponse);
		    // getString throws if userAuth is absent, which the catch below turns into false.
		    if (jsonObject.getString("userAuth").equals("success")) {
			// The server message goes to onProgressUpdate on the UI thread.
			publishProgress(jsonObject.getString("message"));
			return true;
		    } else {
			publishProgress(jsonObject.getString("message"));
			return false;
		    }
		} else {
		    publishProgress("Update preferences failed.");
		    return false;
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
		// getLocalizedMessage can be null for exceptions built without a message.
		publishProgress(ex.getLocalizedMessage());
		return false;
	    }
	}

	@Override
	protected void onProgressUpdate(String... values) {
	    super.onProgressUpdate(values);
	    // The published messages are not shown. The user sees only the toast from onPostExecute.
	    getActivity();
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    super.onPostExecute(result);
	    // Both branches dismiss the dialog and differ only in the toast text.
	    if (result) {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		Toast toast = Toast.makeText(getActivity(), "Update successful", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    } else {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		Toast toast = Toast.makeText(getActivity(), "Update failed", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	}
    }

    // Loads the stored notification preference and checks the matching option
    class FeatchParams extends AsyncTask<Void, String, Boolean> {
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
		// This builds the same endpoint, header and userId field as UpdatePreferences.
		HttpClient client = new CustomHttpClient().getCustomHttpClient();
		HttpPost post = new HttpPost(
			"https://planner-service.example/api/userDetails.php?");
		post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
			getActivity(), "token"));
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>(
			3);
		postParameters.add(new BasicNameValuePair("userId",
			CurrentUserInfo
				.getUserStringPref(getActivity(), "userId")));
		// "pref-user-display" asks the server to return the stored option instead of saving one.
		postParameters.add(new BasicNameValuePair("type",
			"pref-user-display"));
		post.setEntity(new UrlEncodedFormEntity(postParameters));
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
		    String jsonResponse = convertStreamToString(response
			    .getEntity().getContent());
		    Log.d("JSON REsponse", jsonResponse);
		    JSONObject jsonObject = new JSONObject(jsonResponse);
		    // getString never returns null; a missing key throws, so notifyType is set whenever true
		    // is returned.
		    notifyType = jsonObject.getString("notifyType");
		    return true;
		} else {
		    // This text reaches onProgressUpdate, which does not display it.
		    publishProgress("Featching preferences failed.");
		    return false;
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
		publishProgress(ex.getLocalizedMessage());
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
	    // The fragment was destroyed, so the method returns without touching any view.
	    if (rdgNotificationOptions == null) {
		return;
	    }
	    if (result) {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		// A code that matches none of the six values leaves the current check as it was, normally
		// the first option checked in onResume.
		if (notifyType.equals("notifyEachTime")) {
		    rdbSendEmailEachTimePlanUpdated.setChecked(true);
		} else if (notifyType.equals("notifyActivityRelated")) {
		    rdbOnlyIfActivityRelatedToMe.setChecked(true);
		} else if (notifyType.equals("notifyStatusUpdate")) {
		    rdbOnlyWhenStatusUpdated.setChecked(true);
		} else if (notifyType.equals("notifyActivityCommentsUpdate")) {
		    rdbOnlyWhenPlanCommentsUpdates.setChecked(true);
		} else if (notifyType.equals("notifyActivityNotes")) {
		    rdbOnlyWhenActivityNotesUpdated.setChecked(true);
		} else if (notifyType.equals("notifyNever")) {
		    rdbNotificationOptionsNever.setChecked(true);
		} 
	    } else {
		if (progressDialog != null) {
		    progressDialog.dismiss();
		}
		// Clearing leaves no option checked. An update sent in this state therefore carries no
		// notifyType field.
		rdgNotificationOptions.clearCheck();
		// Failure is reported with a long centered toast, whether the cause was a bad status or an
		// exception.
		Toast toast = Toast.makeText(getActivity(), "Loading preferences failed", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	    }
	}
    }

    /**
     * Reads the whole stream and joins the lines with their terminators removed, e.g.
     * "{\"a\":\n1}" becomes "{\"a\":1}". This is fine for JSON but loses line breaks inside
     * values. The reader uses the platform default charset and closes the stream whether or not
     * reading throws.
     */
    public static String convertStreamToString(InputStream is)
	    throws Exception {
	// The stream is wrapped line by line, and each line's terminator is dropped by readLine.
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	StringBuilder sb = new StringBuilder();
	String line = null;
	try {
	    while ((line = reader.readLine()) != null) {
		sb.append(line);
	    }
	} finally {
	    // Only the underlying stream is closed, and it is closed even if readLine throws.
	    is.close();
	}
	return sb.toString();
    }

}
