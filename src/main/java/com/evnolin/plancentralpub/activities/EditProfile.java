/*
 * Lets a signed-in user edit their profile title, names and phone numbers, and sends the changes
 * to a backend. onCreate fills the form from values kept by CurrentUserInfo. The change button
 * checks that both names have non-blank text, then copies every field into the activity's string
 * fields. EditProfileChange posts those fields with the stored token and user id. On a successful
 * reply it writes the returned profile back through CurrentUserInfo and closes the screen. The
 * string fields are the only hand-off between the click handler and the background task, so they
 * must be set before execute is called.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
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

public class EditProfile extends Activity {

	private View actionbarView = null;
	private TextView txtActionbarTitle = null;
	private ImageView imgActionbarBack = null;

	private Spinner spnEditProfileTitle = null;

	private Typeface typeface = null;

	private TextView etxtFirstName = null;

	private TextView etxtLastName = null;

	private TextView etxtEmail = null;

	private TextView etxtMobilePhone = null;

	private TextView etxtWorkPhone = null;

	private Button btnChange = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Snapshot of the form, taken on the UI thread when the change button passes validation;
	 * doInBackground reads these strings rather than the views, which must not be touched off the
	 * UI thread.
	 */
	private String title;

	private String firstName;

	private String LastName;

	private String email;

	private String mobilePhone;

	private String workPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);

		// Inflated with no parent so it can be handed to the action bar as a custom view below.
		actionbarView = this.getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);

		typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");

		txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(typeface);

		imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
		imgActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.d("EditProfile imgActionbarBack onClick", "EditProfile imgActionbarBack onClick");

					finish();
				} catch (Exception e) {
					Log.e("EditProfile imgActionbarBack onClick Exception", "EditProfile imgActionbarBack onClick Exception");
				}
			}
		});

		// setDisplayOptions with DISPLAY_SHOW_CUSTOM alone replaces all other display flags, so
		// the default title and home icon are hidden and only the custom view with its back arrow
		// shows.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		spnEditProfileTitle = (Spinner) findViewById(R.id.spn_edit_profile_title);
		spnEditProfileTitle.setClipToOutline(true);

		CustomSpinnerAdapter titleAdapter = new CustomSpinnerAdapter(EditProfile.this, R.layout.custom_spinner_text_view, getResources().getStringArray(R.array.title_array));
		titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnEditProfileTitle.setAdapter(titleAdapter);

		// Preselect the stored title in the spinner
		if (CurrentUserInfo.getUserStringPref(this, "userTitle") != null) {
			// The null check above keeps equals from being called on null. The positions assume
			// title_array lists Mr, Mrs and Miss in that order; a stored title such as Dr matches
			// none, so the spinner keeps its default first item.
			if (CurrentUserInfo.getUserStringPref(this, "userTitle").equals("Mr")) {
				spnEditProfileTitle.setSelection(0);
			} else if (CurrentUserInfo.getUserStringPref(this, "userTitle").equals("Mrs")) {
				spnEditProfileTitle.setSelection(1);
			} else if (CurrentUserInfo.getUserStringPref(this, "userTitle").equals("Miss")) {
				spnEditProfileTitle.setSelection(2);
			}
		}

		etxtFirstName = (TextView) findViewById(R.id.etxt_edit_profile_first_name);
		etxtFirstName.setClipToOutline(true);
		etxtFirstName.setTypeface(typeface);
		// Each field is filled only when a stored value exists, so a missing preference leaves the
		// layout's own text in place.
		if (CurrentUserInfo.getUserStringPref(this, "userFirstName") != null) {
			etxtFirstName.setText(CurrentUserInfo.getUserStringPref(this, "userFirstName"));
		}

		etxtLastName = (TextView) findViewById(R.id.etxt_edit_profile_last_name);
		etxtLastName.setClipToOutline(true);
		etxtLastName.setTypeface(typeface);
		if (CurrentUserInfo.getUserStringPref(this, "userLastName") != null) {
			etxtLastName.setText(CurrentUserInfo.getUserStringPref(this, "userLastName"));
		}

		etxtEmail = (TextView) findViewById(R.id.etxt_edit_profile_email);
		etxtEmail.setClipToOutline(true);
		etxtEmail.setTypeface(typeface);
		if (CurrentUserInfo.getUserStringPref(this, "userEmail") != null) {
			etxtEmail.setText(CurrentUserInfo.getUserStringPref(this, "userEmail"));
		}
		// Email is shown but cannot be edited and is not among the posted values; the stored email
		// changes only when the server returns one.
		etxtEmail.setEnabled(false);

		etxtMobilePhone = (TextView) findViewById(R.id.etxt_edit_profile_mobile_phone);
		etxtMobilePhone.setClipToOutline(true);
		etxtMobilePhone.setTypeface(typeface);
		if (CurrentUserInfo.getUserStringPref(this, "userPhone") != null) {
			etxtMobilePhone.setText(CurrentUserInfo.getUserStringPref(this, "userPhone"));
		}

		etxtWorkPhone = (TextView) findViewById(R.id.etxt_edit_profile_work_phone);
		etxtWorkPhone.setClipToOutline(true);
		etxtWorkPhone.setTypeface(typeface);
		if (CurrentUserInfo.getUserStringPref(this, "userWorkPhone") != null) {
			etxtWorkPhone.setText(CurrentUserInfo.getUserStringPref(this, "userWorkPhone"));
		}

		// Moving on from last name skips the disabled email field and lands on mobile phone.
		etxtLastName.setNextFocusDownId(R.id.etxt_edit_profile_mobile_phone);

		btnChange = (Button) findViewById(R.id.btn_edit_profile_change);
		btnChange.setTypeface(typeface);
		btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Trimmed copies are used only for the check: a first name of three spaces
					// trims to length 0 and gets the error toast, while the values copied below
					// keep any surrounding spaces.
					String firstNameTxt = etxtFirstName.getText().toString().trim();
					String lastNameTxt = etxtLastName.getText().toString().trim();
					if (firstNameTxt.length() > 0 && lastNameTxt.length() > 0) {
						if(!etxtFirstName.getText().toString().isEmpty() && !etxtLastName.getText().toString().isEmpty()) {
							Log.d("EditProfile btnChange onClick", "EditProfile btnChange onClick");

							// The title is the spinner's display text, so the server receives the
							// same string the user saw, for example Mrs.
							title = spnEditProfileTitle.getSelectedItem().toString();
							Log.d("Title", title);
							firstName = etxtFirstName.getText().toString();
							Log.d("firstName", firstName);
							LastName = etxtLastName.getText().toString();
							Log.d("LastName", LastName);
							email = etxtEmail.getText().toString();
							Log.d("email", email);
							mobilePhone = etxtMobilePhone.getText().toString();
							Log.d("mobilePhone", mobilePhone);
							workPhone = etxtWorkPhone.getText().toString();
							Log.d("workPhone", workPhone);

							((InputMethodManager) EditProfile.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnChange.getApplicationWindowToken(), 0);

							// The request starts only when a connection is available; otherwise a
							// centered toast is shown and nothing is sent.
							if (GlobalConfig.checkInternetConnection(EditProfile.this)) {
								// A new task object is created on each click because an AsyncTask
								// instance can run only once.
								new EditProfileChange().execute();
							} else {
								Toast alertMess = Toast.makeText(EditProfile.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
								alertMess.setGravity(Gravity.CENTER, 0, 0);
								alertMess.show();
							}
						} else {
							Toast.makeText(EditProfile.this.getApplicationContext(), getString(R.string.edit_prifile_n_l), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EditProfile.this.getApplicationContext(), getString(R.string.edit_prifile_n_l), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception while reading the views is logged and swallowed, so a failed
					// click does not crash the screen.
					Log.e("EditProfile btnChange onClick Exception", "EditProfile btnChange onClick Exception");
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops references to the views, the dialog and the form values once the activity is
		// destroyed.
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		spnEditProfileTitle = null;
		etxtFirstName = null;
		etxtLastName = null;
		etxtEmail = null;
		etxtMobilePhone = null;
		etxtWorkPhone = null;
		btnChange = null;
		progressDialog = null;
		title = null;
		firstName = null;
		LastName = null;
		email = null;
		mobilePhone = null;
		workPhone = null;

		System.gc();
	}

	/**
	 * Runs the profile update off the UI thread: onPreExecute shows a blocking dialog,
	 * doInBackground posts the form and stores the reply, and onPostExecute closes the dialog and,
	 * on success, the activity. The Boolean result is true only when the server answered 200 and
	 * userAuth was success.
	 */
	public class EditProfileChange extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created once and reused on later attempts; setCancelable(false) keeps
			// the back key from closing it while the request runs.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(EditProfile.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Called after show(), because showing builds the dialog's default content; this call
			// then replaces it with the custom layout.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				String url = "https://app-backend.example/api/change_profile_process.php";
				HttpPost post = new HttpPost(url);

				// Authenticates with the token stored in preferences, sent under the header name
				// Aut-Token.
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(EditProfile.this, "token"));

				// The capacity of 7 matches the seven fields posted. userFullName joins first and
				// last name with one space, so Ann and Lee become Ann Lee.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(EditProfile.this, "userId")));
				nameValuePairs.add(new BasicNameValuePair("userFullName", firstName + " " + LastName));
				nameValuePairs.add(new BasicNameValuePair("userWorkPhone", workPhone));
				nameValuePairs.add(new BasicNameValuePair("userTitle", title));
				nameValuePairs.add(new BasicNameValuePair("userFirstName", firstName));
				nameValuePairs.add(new BasicNameValuePair("userLastName", LastName));
				nameValuePairs.add(new BasicNameValuePair("userPhone", mobilePhone));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = client.execute(post);
				// Any other status, such as 401 or 500, skips parsing and returns false with a
				// fixed message.
				if (response.getStatusLine().getStatusCode() == 200) {
					String userJson = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON REsponse", "received " + userJson.length() + " chars");

					JSONObject jsonObject = new JSONObject(userJson);

					// getString throws when a key is absent, so a reply without userAuth, or a
					// success reply missing any key below, ends in the catch and returns false;
					// preferences written before the missing key stay written.
					String userAuth = jsonObject.getString("userAuth");
					if (userAuth.equals("success")) {

						// On success the server's copy of the account replaces the stored one key
						// by key, including fields this screen does not edit, so other screens
						// read the updated values from CurrentUserInfo.
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userId", jsonObject.getString("userId"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userName", jsonObject.getString("userName"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userFullName", jsonObject.getString("userFullName"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userPhone", jsonObject.getString("userPhone"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userPackage", jsonObject.getString("userPackage"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userPackageTemp", jsonObject.getString("userPackageTemp"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "firstPaymentDate", jsonObject.getString("firstPaymentDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "lastPaymentDate", jsonObject.getString("lastPaymentDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "packageEndDate", jsonObject.getString("packageEndDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "packageStartDate", jsonObject.getString("packageStartDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "subStartDate", jsonObject.getString("subStartDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "subEndDate", jsonObject.getString("subEndDate"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userActive", jsonObject.getString("userActive"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "authorised_subscription_id", jsonObject.getString("authorised_subscription_id"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "lineItemId", jsonObject.getString("lineItemId"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "activationCode", jsonObject.getString("activationCode"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userCancelled", jsonObject.getString("userCancelled"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userBlocked", jsonObject.getString("userBlocked"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userOffset", jsonObject.getString("userOffset"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userPhoto", jsonObject.getString("userPhoto"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userFirstName", jsonObject.getString("userFirstName"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userLastName", jsonObject.getString("userLastName"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userTitle", jsonObject.getString("userTitle"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userAccountType", jsonObject.getString("userAccountType"));

						CurrentUserInfo.setUserStringPref(EditProfile.this, "userWorkPhone", jsonObject.getString("userWorkPhone"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "language", jsonObject.getString("language"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "initialLogin", jsonObject.getString("initialLogin"));

						CurrentUserInfo.setUserStringPref(EditProfile.this, "user_type", jsonObject.getString("user_type"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "autoShare", jsonObject.getString("autoShare"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "theme", jsonObject.getString("theme"));
						CurrentUserInfo.setUserStringPref(EditProfile.this, "userEmail", jsonObject.getString("userEmail"));

						publishProgress(jsonObject.getString("message"));

						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Profile Changes failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... t) {
			super.onProgressUpdate(t);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed in both cases, but only success finishes the activity, so
			// after a failure the form stays open with the user's edits for another try.
			if (result) {
				if (progressDialog != null) progressDialog.dismiss();
				finish();
			} else {
				if (progressDialog != null) progressDialog.dismiss();
			}
		}
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, since readLine drops
	 * line endings, so a body of two lines a and b comes back as ab. The stream is closed in
	 * finally, so it is released even when reading throws, and the exception still reaches the
	 * caller.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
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
}
