/*
 * Lets the user edit one contact's details and send the changes to a web API. onCreate takes the
 * contact from GlobalConfig.contactToEdit, builds a custom action bar and sets up the fields, and
 * onResume fills those fields from the contact once. The update button checks the input, copies
 * the trimmed values into the activity's string fields, and then starts UpdateAddress. That task
 * posts the values as a form, shows the server's message in a toast, and closes the screen when
 * the server reports success. The string fields are written on the UI thread before execute() and
 * read afterwards in doInBackground, so they must be set before the task starts.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import view.customs.PhoneImageView;

public class EditAddress extends Activity {

	private EditText etxtName, etxtEmail, etxtCompany, etxtAdditionalInfo,
			etxtLastName;
	private PhoneImageView flag_mobile_phone, flag_work_phone;
	private EditText etxtMobilePhone;
	private EditText etxtWorkPhone;
	private Button btnUpdate;

	/**
	 * Written by the update button handler just before UpdateAddress starts, then read by its
	 * doInBackground. Changing them while a task runs would change what gets posted.
	 */
	private String name, mobilePhone, workPhone, email, company, additionalInfo;
	/**
	 * Stays null when GlobalConfig.contactToEdit was null, and then the update button never starts
	 * a request.
	 */
	private Contact myContactToEdit;
	/**
	 * Set once onResume has copied the contact into the fields, so later resumes keep what the
	 * user typed.
	 */
	private boolean fieldsFilled;

	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address);
		try {
			Log.d("PC_new", "EditAddress.onCreate");
			// Copied into a field once here, so later changes to the global do not change which
			// contact this screen edits.
			if (GlobalConfig.contactToEdit != null) {
				myContactToEdit = GlobalConfig.contactToEdit;
			}

			// initialise title and back button in action bar
			actionbarView = getLayoutInflater().inflate(
					R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView
					.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			txtActionbarTitle.setText(getResources().getString(
					R.string.edit_address));
			imgActionbarBack = (ImageView) actionbarView
					.findViewById(R.id.img_action_bar_back);

			// back button click listener action bar
			imgActionbarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.d("EditAddress imgActionbarBack onClick",
								"EditAddress imgActionbarBack onClick");

						finish();

					} catch (Exception e) {
						Log.e("EditAddress imgActionbarBack onClick Exception",
								"EditAddress imgActionbarBack onClick Exception");
					}
				}
			});

			// The custom view replaces the default title area and fills the bar's width.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

			etxtName = (EditText) findViewById(R.id.etxt_edit_address_name);
			etxtName.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			flag_mobile_phone = (PhoneImageView) findViewById(R.id.flag_mobile_phone);
			flag_work_phone = (PhoneImageView) findViewById(R.id.flag_work_phone);

			etxtMobilePhone = (EditText) findViewById(R.id.etxt_edit_address_mobile_phone);
			etxtMobilePhone.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			// Ties the mobile field to its flag view; checkEdit on that view is called before any
			// field is read on update.
			flag_mobile_phone.addEditText(etxtMobilePhone);

			etxtWorkPhone = (EditText) findViewById(R.id.etxt_edit_address_work_phone);
			etxtWorkPhone.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			flag_work_phone.addEditText(etxtWorkPhone);

			etxtEmail = (EditText) findViewById(R.id.etxt_edit_address_email);
			etxtEmail.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			etxtCompany = (EditText) findViewById(R.id.etxt_edit_address_company);
			etxtCompany.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			etxtLastName = (EditText) findViewById(R.id.etxt_edit_address_last_name);
			etxtLastName.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			etxtAdditionalInfo = (EditText) findViewById(R.id.etxt_edit_address_additional_info);
			etxtAdditionalInfo.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			btnUpdate = (Button) findViewById(R.id.btn_edit_address_update_address);
			btnUpdate.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			// set on click on update button

			btnUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Log.d("EditAddress btnUpdate onClick",
								"EditAddress btnUpdate onClick");
						// Both checkEdit calls come before the fields are read, so anything they
						// do to the phone fields is done before the values are copied.
						flag_mobile_phone.checkEdit();
						flag_work_phone.checkEdit();
						String firstName = etxtName.getText().toString().trim();
						etxtLastName.getText().toString().trim();
						email = etxtEmail.getText().toString().trim();
						// Only the first name and email are required, and both are checked after
						// trimming. For example "  " counts as empty and gives the toast below.
						if (!firstName.isEmpty() && !email.isEmpty()) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									btnUpdate.getApplicationWindowToken(), 0);
							// Both parts are trimmed before joining and the result is trimmed
							// again, so an empty last name leaves no trailing space.
							name = (etxtName.getText().toString().trim() + " "
									+ etxtLastName.getText().toString().trim()).trim();
							mobilePhone = etxtMobilePhone.getText().toString()
									.trim();
							workPhone = etxtWorkPhone.getText().toString()
									.trim();
							email = etxtEmail.getText().toString().trim();
							company = etxtCompany.getText().toString().trim();
							additionalInfo = etxtAdditionalInfo.getText()
									.toString().trim();

							if (name != null
									&& mobilePhone != null
									&& workPhone != null
									&& email != null
									&& company != null
									&& additionalInfo != null) {
								if (name.length() > 0 && email.length() > 0) {
									String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
											+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

									if (Pattern.matches(regex, email)) {
										// With no contact, valid input still does nothing and no
										// message is shown.
										if (myContactToEdit != null) {
											new UpdateAddress().execute();
										}
									} else {
										Toast toast = Toast.makeText(
												EditAddress.this,
												"Please insert valid email id.",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								} else {

									Toast toast = Toast.makeText(
											EditAddress.this,
											"Please insert name and email to add address",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						} else {

							Toast toast = Toast
									.makeText(
											EditAddress.this,
											"Please insert name and email to add address",
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					} catch (Exception e) {
						Log.e("EditAddress btnUpdate onClick Exception",
								"EditAddress btnUpdate onClick Exception");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			Log.e("PC_new", "EditAddress.onCreate.Exception", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Log.d("PC_new", "EditAddress.onResume");
			// The fields are filled from the stored contact only once, so text typed before the
			// activity went to the background is kept. If no contact was handed over,
			// myContactToEdit is null here and the exception is caught, leaving the fields empty.
			if (fieldsFilled) {
				return;
			}
			// The name is split at the first space only. For example "Anna Maria Lee" gives first
			// name "Anna" and last name "Maria Lee", and saving joins them back into the same
			// string.
			if (myContactToEdit.contactName.contains(" ")) {
				String nameParts[] = myContactToEdit.contactName.split(" ", 2);
				etxtName.setText(nameParts[0]);
				etxtLastName.setText(nameParts[1]);
			} else {
				etxtName.setText(myContactToEdit.contactName);
			}

			etxtMobilePhone.setText(myContactToEdit.contactPhone);
			etxtWorkPhone.setText(myContactToEdit.contactWorkPhone);
			etxtEmail.setText(myContactToEdit.contactEmail);
			etxtCompany.setText(myContactToEdit.contactCompany);
			etxtAdditionalInfo.setText(myContactToEdit.contactMoreInfo);
			fieldsFilled = true;
		} catch (Exception e) {
			Log.e("PC_new", "EditAddress.onResume.Exception", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/*
	 * convertStreamToString(read the whole stream into a string and close it)
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		// readLine drops line breaks, so a body spread over several lines is joined into one line.
		// The JSON still parses because those breaks were only whitespace.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			// Closing in finally releases the response stream even if a read throws. Closing it
			// also ends the reader that wraps it.
			is.close();
		}
		return sb.toString();
	}

	/*
	 * progressDialog shows controller while loading
	 */
	private void showProgressDialog() {
		// One dialog is created and then reused for every later update.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// With cancel turned off, the back key cannot dismiss the dialog, so it stays until
		// onPostExecute hides it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Called after show(): ProgressDialog builds its default layout the first time it is
		// shown, and this call then replaces that layout with the custom one.
		progressDialog.setContentView(R.layout.progress_dialog);
	}

	/*
	 * hideProgressDialog() end showing progress controller.
	 */
	private void hideProgressDialog() {
		// The null check allows this to be called even when no dialog was ever shown.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/*********
	 * 
	 * AsyncTask to update contact address
	 *********/
	private class UpdateAddress extends AsyncTask<Void, String, Boolean>

	{

		/**
		 * Runs on the UI thread before doInBackground, so the dialog blocks input while the
		 * request is in progress.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		/*
		 * Here all data is passed through url to API
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs off the UI thread, so messages for the user go through publishProgress instead
			// of straight to a Toast. Returns true only when the status is 200 and userAuth is
			// "success". Every other path returns false, so the result is never null.
			try {

				HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://api-host.example/api/userDetails.php?");
				// The token is read from the stored user preferences and sent as a header, not as
				// a form field.
				httpPost.setHeader(
						"Aut-Token",
						CurrentUserInfo.getUserStringPref(EditAddress.this,
								"token"));
				// The 9 is only the starting capacity, and it matches the nine pairs added when a
				// contact id is present.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						9);

				nameValuePairs.add(new BasicNameValuePair("type",
						"update_address"));

				nameValuePairs.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(EditAddress.this,
								"userId")));
				// When the id is left out only eight pairs are sent. In practice the task starts
				// only when a contact is present.
				if (myContactToEdit != null) {
					nameValuePairs.add(new BasicNameValuePair("contactId",
							myContactToEdit.contactId));
				}
				nameValuePairs.add(new BasicNameValuePair("contactName", name));

				nameValuePairs
						.add(new BasicNameValuePair("contactEmail", email));

				nameValuePairs.add(new BasicNameValuePair("contactPhone",
						mobilePhone));
				nameValuePairs
						.add(new BasicNameValuePair("workphone", workPhone));

				nameValuePairs.add(new BasicNameValuePair("company", company));
				nameValuePairs.add(new BasicNameValuePair("info",
						additionalInfo));

				/*
				 * Make http post with name value pairs
				 */
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpResponse = httpClient.execute(httpPost);

				// On any status other than 200 the body is not read, and a fixed message is shown.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					// get response
					InputStream inputStream = httpResponse.getEntity()
							.getContent();

					String result = convertStreamToString(inputStream);
					Log.d("JSON-Response", result);

					JSONObject jObject = new JSONObject(result);
					// If userAuth or message is missing, getString throws. The catch block below
					// then logs the error and shows the exception's message.
					String userAuth = jObject.getString("userAuth");
					if (userAuth.equals("success")) {
						// The server's message is shown on both success and failure, so the
						// wording the user sees comes from the API.
						publishProgress(jObject.getString("message"));
						return true;
					} else {
						publishProgress(jObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Edit address failed.");
					return false;
				}
			} catch (Exception e1) {
				Log.e("PC_new", "EditAddress.UpdateAddress.doInBackground.Exception", e1);
				// Errors such as network failures or bad JSON end up here and are shown to the
				// user in a toast.
				publishProgress(e1.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call in this task passes exactly one string, so only values[0]
			// is needed.
			Toast.makeText(EditAddress.this, values[0], Toast.LENGTH_SHORT)
					.show();
		}

		/*
		 * After response close the progress controller and finish the
		 * activity on success
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideProgressDialog();
			// On failure the screen stays open with the user's input still in the fields, so they
			// can correct it and try again.
			if (result) {
				finish();
			}
		}

	}

}
