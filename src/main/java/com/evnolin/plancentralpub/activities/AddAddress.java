/*
 * Shows a form for creating a new contact and sends it to a server. Tapping the create button
 * checks that a name and an email are given and that the email matches a pattern, then copies the
 * trimmed form values into fields and starts a CreateNewAddress task. That task shows a progress
 * dialog, posts the values as form parameters with the stored user token in a header, and reads
 * the JSON reply, whose "userAuth" and "message" decide the outcome and the toast text. The value
 * fields are written on the UI thread before the task starts and read by the task on its
 * background thread. Only a successful reply closes the screen.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;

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

public class AddAddress extends Activity {
	
	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;
	private TextView txtName;
	private EditText etxtName;
	private EditText etxtLastName;
	private TextView txtMobilePhone;
	private LinearLayout lnr_mobile_phone;
	private LinearLayout lnr_work_phone;
	
	private PhoneImageView flag_mobile_phone;
	private EditText etxtMobilePhone;
	
	private TextView txtWorkPhone;
	private PhoneImageView flag_work_phone;
	private EditText etxtWorkPhone;
	private TextView txtEmail;
	private EditText etxtEmail;
	private TextView txtCompany;
	private EditText etxtCompany;
	private TextView txtAdditionalInfo;
	private EditText etxtAdditionalInfo;
	private Button btnCreateNew;


	/**
	 * Created by the task's onPreExecute the first time it is needed and reused on later attempts;
	 * dismissed in onPostExecute and again in onDestroy if still showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Filled by the create button's click handler just before the task starts and read by
	 * doInBackground; cleared in onDestroy.
	 */
	private String name;
	private String mobilePhone;
	private String workPhone;
	private String email;
	private String company;
	private String additionalInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		
		try {
			Log.d("AddAddress onCreate", "AddAddress onCreate");
			
			// Inflated with no parent because the action bar receives it below, with explicit
			// layout params.
			actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			txtActionbarTitle.setText(getResources().getString(R.string.add_address));
			
			imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
			imgActionbarBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						Log.d("AddAddress imgActionbarBack onClick", "AddAddress imgActionbarBack onClick");
						AddAddress.this.finish();
					} catch (Exception e) {
						Log.e("AddAddress imgActionbarBack onClick Exception", "AddAddress imgActionbarBack onClick Exception");
					}
				}
			});
			
			getActionBar().setDisplayShowCustomEnabled(true);
			Log.d( " action bar height is = ", "" +getActionBar().getHeight() );

			// setDisplayOptions replaces every display flag, so only the custom view is shown: the
			// standard title and home icon are turned off.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			
			txtName = (TextView) findViewById(R.id.txt_add_address_name);
			txtName.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			etxtName = (EditText) findViewById(R.id.etxt_add_address_name);
			etxtName.setClipToOutline(true);
			etxtName.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			etxtLastName = (EditText) findViewById(R.id.etxt_add_address_last_name);
			etxtLastName.setClipToOutline(true);
			etxtLastName.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );

			lnr_mobile_phone = (LinearLayout) findViewById(R.id.lnr_mobile_phone);
			lnr_mobile_phone.setClipToOutline(true);
			txtMobilePhone = (TextView) findViewById(R.id.txt_add_address_mobile_phone);
			txtMobilePhone.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			flag_mobile_phone = (PhoneImageView) findViewById(R.id.flag_mobile_phone);
			etxtMobilePhone = (EditText) findViewById(R.id.etxt_add_address_mobile_phone);
			etxtMobilePhone.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			// Links each flag view to its phone field; checkEdit on both flag views is called on
			// submit before the phone texts are read.
			flag_mobile_phone.addEditText(etxtMobilePhone);
			
			lnr_work_phone = (LinearLayout) findViewById(R.id.lnr_work_phone);
			lnr_work_phone.setClipToOutline(true);
			txtWorkPhone = (TextView) findViewById(R.id.txt_add_address_work_phone);
			txtWorkPhone.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			flag_work_phone = (PhoneImageView) findViewById(R.id.flag_work_phone);
			etxtWorkPhone = (EditText) findViewById(R.id.etxt_add_address_work_phone);
			etxtWorkPhone.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			flag_work_phone.addEditText(etxtWorkPhone);
			
			txtEmail = (TextView) findViewById(R.id.txt_add_address_email);
			txtEmail.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			etxtEmail = (EditText) findViewById(R.id.etxt_add_address_email);
			etxtEmail.setClipToOutline(true);
			etxtEmail.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			
			txtCompany = (TextView) findViewById(R.id.txt_add_address_company);
			txtCompany.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			etxtCompany = (EditText) findViewById(R.id.etxt_add_address_company);
			etxtCompany.setClipToOutline(true);
			etxtCompany.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			
			txtAdditionalInfo = (TextView) findViewById(R.id.txt_add_address_additional_info);
			txtAdditionalInfo.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			etxtAdditionalInfo = (EditText) findViewById(R.id.etxt_add_address_additional_info);
			etxtAdditionalInfo.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			
			btnCreateNew = (Button) findViewById(R.id.btn_add_address_createNew);
			btnCreateNew.setTypeface( Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf" ) );
			btnCreateNew.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Log.d("AddAddress btnCreateNew onClick", "AddAddress btnCreateNew onClick");
						
						// Runs before any phone text is read below, so whatever the flag views do
						// to their fields is already in place when the values are copied.
						flag_mobile_phone.checkEdit();
						flag_work_phone.checkEdit();
												
						String enteredName = etxtName.getText().toString().trim();
						etxtLastName.getText().toString().trim();
						// Also stores the email in the shared field at once; it is read again and
						// overwritten later in the valid branch.
						String enteredEmail = email = etxtEmail.getText().toString().trim();

						// Only the first name is checked here, and after trimming, so input of
						// spaces alone, such as "   ", counts as empty and shows the toast.
						if (enteredName.isEmpty() || enteredEmail.isEmpty()) {
							Toast toast = Toast.makeText(AddAddress.this, "Please insert name and email to add address", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(btnCreateNew.getApplicationWindowToken(), 0);
							
							// Joining with a space and then trimming again drops the trailing
							// space when the last name is empty, so "Ann" and "" give "Ann", while
							// "Ann" and "Lee" give "Ann Lee".
							name = (etxtName.getText().toString().trim() + " " + etxtLastName.getText().toString().trim()).trim();
							mobilePhone = etxtMobilePhone.getText().toString().trim();
							workPhone = etxtWorkPhone.getText().toString().trim();
							email = etxtEmail.getText().toString().trim();
							company = etxtCompany.getText().toString().trim();
							additionalInfo = etxtAdditionalInfo.getText().toString().trim();

							if (name == null || mobilePhone == null || workPhone == null || email == null || company == null || additionalInfo == null) {
								Toast toast = Toast.makeText(AddAddress.this, "Please insert name and email to add address", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								if (name.length() > 0 && email.length() > 0) {
									
									if( Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email) ){
										// A new task instance is needed for each attempt, because
										// an AsyncTask can be executed only once.
										new CreateNewAddress().execute();
									} else {
										Toast toast = Toast.makeText(AddAddress.this, "Please insert valid email id.", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								} else {
									Toast toast = Toast.makeText(AddAddress.this, "Please insert name and email to add address", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
					} catch (Exception e) {
						Log.e("AddAddress btnCreateNew onClick Exception", "AddAddress btnCreateNew onClick Exception");
						e.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			Log.e("AddAddress onCreate Exception", "AddAddress onCreate Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			Log.d("AddAddress onResume", "AddAddress onResume");
		} catch (Exception e) {
			Log.e("AddAddress onResume Exception", "AddAddress onResume Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			Log.d("AddAddress onPause", "AddAddress onPause");
		} catch (Exception e) {
			Log.e("AddAddress onPause Exception", "AddAddress onPause Exception");
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		txtName = null;
		etxtName = null;
		txtMobilePhone = null;
		txtWorkPhone = null;
		txtEmail = null;
		etxtEmail = null;
		txtCompany = null;
		etxtCompany = null;
		txtAdditionalInfo = null;
		etxtAdditionalInfo = null;
		btnCreateNew = null;
		// A dialog still showing when its activity is destroyed is reported as a leaked window, so
		// it is dismissed here before the reference is dropped.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		name = null;
		mobilePhone = null;
		workPhone = null;
		email = null;
		company = null;
		additionalInfo = null;
		
		System.gc();
	}

	/**
	 * Joins the lines with no separators, so "a\nb" becomes "ab", and an empty stream gives "".
	 * The stream is closed in the finally block even when reading throws. InputStreamReader is
	 * built without a charset, so the platform default decodes the bytes.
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

	/**
	 * The String progress type carries error texts to the UI thread, and the Boolean result tells
	 * onPostExecute whether to close the screen.
	 */
	class CreateNewAddress extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AddAddress.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			// ProgressDialog builds its own layout while it is first shown, so the custom layout
			// is set after show() to take its place.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://contacts.example/api/createContactProcess.php?");
				// The token and user id both come from stored user preferences; the server is sent
				// whatever they hold at this moment.
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(AddAddress.this, "token"));

				// The capacity of seven matches the seven parameters added below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(AddAddress.this, "userId")));
				nameValuePairs.add(new BasicNameValuePair("contactName", name));
				nameValuePairs.add(new BasicNameValuePair("contactEmail", email));
				nameValuePairs.add(new BasicNameValuePair("contactPhone", mobilePhone));
				nameValuePairs.add(new BasicNameValuePair("workphone", workPhone));
				nameValuePairs.add(new BasicNameValuePair("company", company));
				nameValuePairs.add(new BasicNameValuePair("info", additionalInfo));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				// The body is parsed only for status 200; any other status skips parsing and
				// reports a generic failure text.
				if (response.getStatusLine().getStatusCode() == 200) {

					String content = convertStreamToString(response.getEntity().getContent());
					Log.d("JSON REsponse", content);
					JSONObject jsonObj = new JSONObject(content);

					// getString throws if "userAuth" or "message" is missing, and the catch below
					// turns that into a toast with the exception text and a false result.
					String auth = jsonObj.getString("userAuth");

					if (auth.equals("success")) {
						final String message = jsonObj.getString("message");
						// A toast must be shown on the UI thread, so the server's message is
						// posted there with runOnUiThread; the failure paths use publishProgress,
						// which reaches onProgressUpdate on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
						return true;
					} else {
						final String message = jsonObj.getString("message");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					}
				} else {
					publishProgress("Creating new address failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// getLocalizedMessage can be null, and onProgressUpdate swaps in the generic
				// failure text for that case.
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call passes exactly one string, so only values[0] is read.
			Toast.makeText(getApplicationContext(), values[0] != null ? values[0] : "Creating new address failed.", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground returns true or false on every path, so unboxing result never meets
			// null. The null checks on the dialog matter because onDestroy sets it to null if the
			// screen goes away while the task is still running.
			super.onPostExecute(result);
			// Success and failure both dismiss the dialog. Only success closes the screen, so
			// the entered data stays for another try after a failure.
			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
