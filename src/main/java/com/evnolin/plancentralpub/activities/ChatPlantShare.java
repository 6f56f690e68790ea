/*
 * Lets the user share a plan by email from a screen that suggests addresses from their server-side
 * address book. onResume runs FetchingUserContacts, which posts to the user details endpoint,
 * turns each JSON entry into a Contact and then loads the contact emails into the suggestion list.
 * The text watcher filters those suggestions by the address being typed, and tapping one writes it
 * into the invite field. The send button checks every comma-separated address and then runs
 * SendInvite, which posts the form fields and returns to HomeScreen whether or not the share
 * worked. Both tasks share one progress dialog.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are found in setActionBar, initListView and setTypeface, so any handler that reads a view
 * field relies on onCreate having already run those methods.
 */
public class ChatPlantShare extends FragmentActivity {

	private TextView txtActionbarTitle, txtInvite, txtSubject, txtMessage;
	private EditText etxtSubject, etxtMessage;
	private EditText etxtInvite;
	private RadioButton rdbToView, rdbToEdit;
	private CheckBox chkSendCopyMyself, chkAddWithoutSendingInvitation;
	private Button btnSend;
	/**
	 * invite holds the cleaned address list once it is validated, and message holds the trimmed
	 * message text; SendInvite reads both on its worker thread.
	 */
	private String invite, message;
	private String myPlanId, subject, chatName;
	private ImageView imgActionbarBack;
	private RadioGroup rdgToViewEdit;
	private View actionbarView;
	/**
	 * Created lazily by whichever task starts first and then reused by both tasks, so only one
	 * dialog instance is ever shown or dismissed.
	 */
	private ProgressDialog progressDialog = null;
	private ArrayAdapter<String> adapter;
	private Typeface typeface, typefaceMedium;
	/**
	 * Filled by FetchingUserContacts on its worker thread and read in its onPostExecute; onResume
	 * clears it before each fetch so contacts are not duplicated.
	 */
	private ArrayList<Contact> contactAddressesArrayList;
	private ArrayList<String> emailToSend;
	private ListView list;
	private TextView textListView;
	/**
	 * Backing list of the suggestion adapter; it is cleared directly in onResume before a reload.
	 */
	private ArrayList<String> name_email;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plan_edit_share_fragment);

		Bundle extras = getIntent().getExtras();

		// Without extras, chatName stays null, so the action bar shows the invite_new_user string;
		// myPlanId also stays null and is posted as listId.
		if (extras != null) {
			chatName = extras.getString("chatName");
			myPlanId = extras.getString("myPlanId");

		}
		// Both typefaces must be loaded before the setup calls below, because every one of them
		// applies a typeface.
		typeface = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf");
		typefaceMedium = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Medium.otf");

		name_email = new ArrayList<String>();
		emailToSend = new ArrayList<String>();

		// Order matters: setTypeface assigns btnSend, which sendInviteToserver uses right after,
		// and the text watcher set in initListView relies on the adapter created there.
		setActionBar();
		initListView();
		setTypeface();
		sendInviteToserver();

	}

	/**
	 * The address book is reloaded each time the screen comes back to the front, but only when
	 * GlobalConfig reports a connection; otherwise the old suggestions stay.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			Log.d("PlanEditShareFragment onResume",
					"PlanEditShareFragment onResume");
			if (GlobalConfig.checkInternetConnection(ChatPlantShare.this)) {
				if (name_email != null) {
					name_email.clear();
				}
				if (contactAddressesArrayList != null) {
					contactAddressesArrayList.clear();
				}

				FetchingUserContacts fetchingUserContacts = new FetchingUserContacts();
				fetchingUserContacts.execute();
			}

		} catch (Exception e) {
			Log.e("PlanEditShareFragment onResume Exception",
					"PlanEditShareFragment onResume Exception");
			e.printStackTrace();
		}
	}

	public void sendInviteToserver() {
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Log.d("PlanEditShareFragment btnSend onClick",
							"PlanEditShareFragment btnSend onClick");
					// The keyboard is hidden before validation so that the toasts below are not
					// covered by it.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							btnSend.getApplicationWindowToken(), 0);

					invite = etxtInvite.getText().toString().trim();
					message = etxtMessage.getText().toString().trim();
					// An empty invite field is rejected at once; the subject and message are
					// optional here.
					if (invite.length() > 0) {
						String[] parts = invite.split(",|\\s,|,\\s");
						StringBuilder strBuilder = new StringBuilder("");
						boolean allValid = false;
						if (parts.length > 0) {
							emailToSend.clear();
							for (int i = 0; i < parts.length; i++) {
								// Value is not empty;

								if (parts[i].length() > 0
										&& !parts[i].trim().equals("")) {
									// Value is email id,check for valid email;

									if (Pattern
											.matches(
													"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
													parts[i].trim())) {
										if (i < parts.length - 1) {
											strBuilder.append(parts[i] + ",");
										} else {
											strBuilder.append(parts[i]);
										}
										allValid = true;
									} else {
										allValid = false;
										break;
									}

								} else {
									// Value is empty, the whole input is
									// rejected;
									allValid = false;
									break;
								}
							}
						}

						// allValid is true here only when every part was a non-blank, valid
						// address.
						if (allValid) {

							// Only the outer whitespace is trimmed; the spaces kept inside the
							// joined text are sent to the server as typed.
							invite = strBuilder.toString().trim();
							if (GlobalConfig
									.checkInternetConnection(ChatPlantShare.this)) {
								if (invite.length() > 0) {
									SendInvite send = new SendInvite();
									send.execute();

								}
							} else {
								Toast toast = Toast
										.makeText(
												ChatPlantShare.this,
												getString(R.string.no_internet),
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}
						} else {
							Toast toast = Toast
									.makeText(
											ChatPlantShare.this,
											"Please insert valid email ids with comma separated.",
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(ChatPlantShare.this,
								"Please enter all fields to send.",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} catch (Exception e) {
					Log.e("PlanEditShareFragment btnSend onClick Exception",
							"PlanEditShareFragment btnSend onClick Exception");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets up the suggestion list and the invite field. Tapping a suggestion edits the field text,
	 * and typing in the field filters the suggestions.
	 */
	public void initListView() {
		list = (ListView) findViewById(R.id.list_sha);

		// The adapter shows name_email through the test_view_o text view of each row, so the
		// filtering below works on the email strings.
		adapter = new ArrayAdapter<String>(this,
				R.layout.item_drop_down_search, R.id.test_view_o, name_email);
		list.setAdapter(adapter);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The tapped row's text view is saved in a field and read again below to get the
				// chosen address.
				textListView = (TextView) itemView.findViewById(R.id.test_view_o);

				String existingString = etxtInvite.getText().toString();
				String[] parts = existingString.split(",|\\s,|,\\s");
				if (parts.length > 1) {
					// Rebuild the list from the valid addresses, then append the picked one
					existingString = "";
					// The loop runs one step past the last part, and that extra step is where the
					// tapped address is added.
					for (int i = 0; i <= parts.length; i++) {
						if (i < parts.length) {
							if (Pattern
									.matches(
											"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
											parts[i].trim())) {
								existingString = existingString
										+ parts[i].trim() + ", ";
							}
						} else if (i >= parts.length) {
							existingString = existingString
									+ textListView.getText().toString();
						}
					}
				} else {
					// With a single entry, the tapped suggestion replaces whatever was typed.
					existingString = textListView.getText().toString();
				}

				etxtInvite.setText(existingString);
				// Moves the cursor to the end so the user can keep typing after the inserted
				// address.
				etxtInvite.setSelection(etxtInvite.getText().toString()
						.length());
				// Filters with the same fixed token string used when the field is blank and after
				// contacts load, so the list keeps only entries that match that token.
				adapter.getFilter().filter("0^^777$***");
			}

		});
		// Created here so the contact fetch has a list to add into; the fetch skips adding when
		// this list is null.
		contactAddressesArrayList = new ArrayList<Contact>();

		txtInvite = (TextView) findViewById(R.id.txt_plan_edit_share_fragment_invite);
		txtInvite.setTypeface(typeface);

		etxtInvite = (EditText) findViewById(R.id.etxt_plan_edit_share_fragment_invite);
		etxtInvite.setTypeface(typeface);

		etxtInvite.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-blank text makes the suggestion list visible and refilters it on each
				// keystroke.
				if (!(s.toString().trim().length() == 0)) {
					list.setVisibility(ListView.VISIBLE);
					String value = String.valueOf(s);
					String[] parts = value.split(",|\\s,|,\\s");
					if (parts.length > 1) {
						// Filter suggestions by the address currently being typed
						String currentAddress = parts[parts.length - 1];
						adapter.getFilter().filter(currentAddress.trim());
					} else {
						adapter.getFilter().filter(s.toString());
					}

					// Typing exactly this marker resets the filter to empty, and an empty
					// ArrayAdapter filter brings back all loaded addresses.
					if (s.toString().trim().equals("###000###")) {
						adapter.getFilter().filter("");
					}
				} else {
					// A blank field applies the fixed token filter instead of showing every
					// address.
					adapter.getFilter().filter("0^^777$***");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Binds the form views and applies the light typeface. btnSend and the option widgets read by
	 * SendInvite are assigned only here.
	 */
	public void setTypeface() {
		txtSubject = (TextView) findViewById(R.id.txt_plan_edit_share_fragment_subject);
		txtSubject.setTypeface(typeface);

		etxtSubject = (EditText) findViewById(R.id.etxt_plan_edit_share_fragment_subject);
		etxtSubject.setTypeface(typeface);
		// The hint shows the same default subject that SendInvite posts when the subject field is
		// left empty.
		etxtSubject.setHint(CurrentUserInfo
				.getUserStringPref(ChatPlantShare.this, "userFullName")
				+ " "
				+ getResources().getString(R.string.invite_subject));

		txtMessage = (TextView) findViewById(R.id.txt_plan_edit_share_fragment_message);
		txtMessage.setTypeface(typeface);

		etxtMessage = (EditText) findViewById(R.id.etxt_plan_edit_share_fragment_message);
		etxtMessage.setTypeface(typeface);

		// SendInvite reads the checked id of this group to pick the share type, not the radio
		// button fields.
		rdgToViewEdit = (RadioGroup) findViewById(R.id.rdg_plan_edit_share_fragment_to_view_edit_container);

		rdbToView = (RadioButton) findViewById(R.id.chk_plan_edit_share_fragment_to_view);
		rdbToView.setTypeface(typeface);

		rdbToEdit = (RadioButton) findViewById(R.id.chk_plan_edit_share_fragment_to_edit);
		rdbToEdit.setTypeface(typeface);

		chkSendCopyMyself = (CheckBox) findViewById(R.id.chk_plan_edit_share_fragment_send_copy_myself);
		chkSendCopyMyself.setTypeface(typeface);

		chkAddWithoutSendingInvitation = (CheckBox) findViewById(R.id.chk_plan_edit_share_fragment_add_without_sending_invitation);
		chkAddWithoutSendingInvitation.setTypeface(typeface);

		btnSend = (Button) findViewById(R.id.btn_plan_edit_share_fragment_send);
		btnSend.setTypeface(typeface);

	}

	/**
	 * Replaces the title with a custom action bar view that shows the chat name and a back image
	 * which finishes the activity.
	 */
	public void setActionBar() {
		LayoutInflater inflator = getLayoutInflater();

		actionbarView = inflator.inflate(R.layout.actionbar_view_with_back,
				null);
		txtActionbarTitle = (TextView) actionbarView
				.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(typefaceMedium);
		// An empty chatName is treated the same as a missing one.
		if (chatName != null && !chatName.equals("")) {
			txtActionbarTitle.setText(chatName);
		} else {
			txtActionbarTitle.setText(getResources().getString(
					R.string.invite_new_user));
		}

		imgActionbarBack = (ImageView) actionbarView
				.findViewById(R.id.img_action_bar_back);

		imgActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Requires the window to provide a platform ActionBar, because getActionBar is called with
		// no null check.
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setCustomView(actionbarView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.WRAP_CONTENT));

		// Hides the parent of the system home icon so that only the custom view is shown, even
		// though show-home is turned on again below.
		ImageView homeIcon = (ImageView) findViewById(android.R.id.home);
		View homeIconParent = (View) homeIcon.getParent();
		homeIconParent.setVisibility(View.GONE);

		ImageView imgRight = (ImageView) actionbarView
				.findViewById(R.id.img_action_bar_right_icon);
		imgRight.setVisibility(View.INVISIBLE);
		this.getActionBar().setDisplayShowHomeEnabled(true);
	}

	/**
	 * Reads the whole stream line by line and joins the lines with no separators, which is enough
	 * for a single JSON document. The stream is closed in the finally block even when reading
	 * fails.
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
	 * Posts the validated invite to the share endpoint. Server messages are shown as toasts from
	 * the worker thread through runOnUiThread.
	 */
	public class SendInvite extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reuses the dialog from an earlier task when there is one; the custom layout is set
			// after show because the dialog's window content is set up by show.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ChatPlantShare.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// The form is read from views on the worker thread, so the user cannot change the
				// fields while the non-cancelable dialog covers them.
				HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();

				HttpPost httpPost = new HttpPost(
						"https://sharing-service.example/api/chkShareEmails.php?");

				httpPost.setHeader("Aut-Token", CurrentUserInfo
						.getUserStringPref(ChatPlantShare.this,
								"token"));

				// Seven is only the starting capacity; it matches the seven fields added below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						7);

				nameValuePairs.add(new BasicNameValuePair("emails", invite));
				nameValuePairs.add(new BasicNameValuePair("listId", myPlanId));

				String subject = etxtSubject.getText().toString().trim();

				// A blank subject falls back to the user's full name plus the invite_subject
				// string, the same text the field shows as its hint.
				if (subject.length() == 0) {
					subject = CurrentUserInfo.getUserStringPref(
							ChatPlantShare.this, "userFullName")
							+ " "
							+ getResources()
									.getString(R.string.invite_subject);
				}

				nameValuePairs.add(new BasicNameValuePair("subject", subject));
				nameValuePairs.add(new BasicNameValuePair("message", message));

				// Any checked id other than the to-view button, including none, sends "E".
				if (rdgToViewEdit.getCheckedRadioButtonId() == R.id.chk_plan_edit_share_fragment_to_view) {
					nameValuePairs.add(new BasicNameValuePair("shareType", "V"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("shareType", "E"));
				}

				// sendEmail is "N" when the user asked to be added without an invitation,
				// otherwise "Y".
				if (chkAddWithoutSendingInvitation.isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("sendEmail", "N"));

				} else {
					nameValuePairs.add(new BasicNameValuePair("sendEmail", "Y"));
				}

				// cc is "own" to ask for a copy to the sender; otherwise it is sent as an empty
				// string.
				if (chkSendCopyMyself.isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("cc", "own"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("cc", ""));
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				// Any status other than 200 gives the generic failure toast without reading the
				// body.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = convertStreamToString(httpEntity
							.getContent());

					Log.d("JSON REsponse", response);

					JSONObject jsonObject = new JSONObject(response);
					// A missing userAuth or message key throws, and the catch block below turns
					// that into the generic failure.
					String status = jsonObject.getString("userAuth");

					if (status.equals("success")) {
						String message = jsonObject.getString("message");

						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(ChatPlantShare.this, message,
										Toast.LENGTH_SHORT).show();
							}
						});

						return true;
					} else {
						String message = jsonObject.getString("message");

						runOnUiThread(new Runnable() {

							public void run() {
								Toast.makeText(ChatPlantShare.this, message,
										Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					}
				} else {
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(ChatPlantShare.this,
									"Share Plan failed.", Toast.LENGTH_SHORT)
									.show();
						}
					});
					return false;
				}

			} catch (Exception e) {
				// Any exception, whether from the network or from JSON parsing, ends here; the
				// same failure toast is shown and false is returned.
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(ChatPlantShare.this,
								"Share Plan failed.", Toast.LENGTH_SHORT)
								.show();
					}
				});
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// On success the form goes back to its defaults: empty text, to-view checked and both
			// boxes cleared. In both cases the dialog is dismissed and HomeScreen is started on
			// top.
			if (success) {

				progressDialog.dismiss();
				etxtInvite.setText("");
				etxtSubject.setText("");
				etxtMessage.setText("");

				rdbToEdit.setChecked(false);
				rdbToView.setChecked(true);

				chkSendCopyMyself.setChecked(false);
				chkAddWithoutSendingInvitation.setChecked(false);

				Intent intent = new Intent(ChatPlantShare.this, HomeScreen.class);
				startActivity(intent);

			} else {
				progressDialog.dismiss();
				Intent intent = new Intent(ChatPlantShare.this, HomeScreen.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * Loads the user's address book into contactAddressesArrayList on the worker thread, then
	 * fills the suggestion adapter on the UI thread.
	 */
	class FetchingUserContacts extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ChatPlantShare.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();

				HttpPost httpPost = new HttpPost(
						"https://sharing-service.example/api/userDetails.php?");

				httpPost.setHeader("Aut-Token", CurrentUserInfo
						.getUserStringPref(ChatPlantShare.this,
								"token"));

				// One is only the starting capacity; two pairs are added and the list grows as
				// needed.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs
						.add(new BasicNameValuePair("type", "addressbook"));

				nameValuePairs.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(ChatPlantShare.this,
								"userId")));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				final HttpResponse httpResponse = httpClient.execute(httpPost);
				final HttpEntity httpEntity = httpResponse.getEntity();

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = convertStreamToString(httpEntity
							.getContent());

					Log.d("JSON REsponse", response);

					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("userAuth");

					// Returning true with an empty or missing-entry data array leaves the current
					// suggestions as they are, because onPostExecute only rebuilds them when
					// contacts were found.
					if (status.equals("success")) {

						JSONArray dataJson = jsonObject.getJSONArray("data");

						if (dataJson != null && dataJson.length() > 0) {

							for (int i = 0; i < dataJson.length(); i++) {

								if (dataJson.getJSONObject(i) != null) {
									JSONObject innerObjectJson = dataJson
											.getJSONObject(i);

									if (innerObjectJson != null) {

										// Each of the seven fields follows the same rule: a
										// missing key or the text "null" becomes "". In the
										// Android org.json library, getString on a JSON null gives
										// the string "null".
										Contact contact = new Contact();

										if (innerObjectJson
												.has("contactId")) {
											if (innerObjectJson
													.getString("contactId") == null
													|| innerObjectJson
															.getString(
																	"contactId")
															.equals("null")) {
												contact.contactId = "";
											} else {
												contact.contactId = innerObjectJson
														.getString("contactId");
											}
										} else {
											contact.contactId = "";
										}

										if (innerObjectJson.has("contactUserId")) {
											if (innerObjectJson
													.getString("contactUserId") == null
													|| innerObjectJson
															.getString(
																	"contactUserId")
															.equals("null")) {
												contact.contactUserId = "";
											} else {
												contact.contactUserId = innerObjectJson
														.getString("contactUserId");
											}
										} else {
											contact.contactUserId = "";
										}

										if (innerObjectJson.has("contactName")) {
											if (innerObjectJson
													.getString("contactName") == null
													|| innerObjectJson
															.getString(
																	"contactName")
															.equals("null")) {
												contact.contactName = "";
											} else {
												contact.contactName = innerObjectJson
														.getString("contactName");
											}
										} else {
											contact.contactName = "";
										}

										if (innerObjectJson
												.has("contactEmail")) {
											if (innerObjectJson
													.getString("contactEmail") == null
													|| innerObjectJson
															.getString(
																	"contactEmail")
															.equals("null")) {
												contact.contactEmail = "";
											} else {
												contact.contactEmail = innerObjectJson
														.getString("contactEmail");
											}
										} else {
											contact.contactEmail = "";
										}

										if (innerObjectJson
												.has("contactPhone")) {
											if (innerObjectJson
													.getString("contactPhone") == null
													|| innerObjectJson
															.getString(
																	"contactPhone")
															.equals("null")) {
												contact.contactPhone = "";
											} else {
												contact.contactPhone = innerObjectJson
														.getString("contactPhone");
											}
										} else {
											contact.contactPhone = "";
										}

										if (innerObjectJson
												.has("contactWorkPhone")) {
											if (innerObjectJson
													.getString("contactWorkPhone") == null
													|| innerObjectJson
															.getString(
																	"contactWorkPhone")
															.equals("null")) {
												contact.contactWorkPhone = "";
											} else {
												contact.contactWorkPhone = innerObjectJson
														.getString("contactWorkPhone");
											}
										} else {
											contact.contactWorkPhone = "";
										}

										if (innerObjectJson
												.has("contactCompany")) {
											if (innerObjectJson
													.getString("contactCompany") == null
													|| innerObjectJson
															.getString(
																	"contactCompany")
															.equals("null")) {
												contact.contactCompany = "";
											} else {
												contact.contactCompany = innerObjectJson
														.getString("contactCompany");
											}
										} else {
											contact.contactCompany = "";
										}

										if (innerObjectJson
												.has("contactMoreInfo")) {
											if (innerObjectJson
													.getString("contactMoreInfo") == null
													|| innerObjectJson
															.getString(
																	"contactMoreInfo")
															.equals("null")) {
												contact.contactMoreInfo = "";
											} else {
												contact.contactMoreInfo = innerObjectJson
														.getString("contactMoreInfo");
											}
										} else {
											contact.contactMoreInfo = "";
										}

										if (contactAddressesArrayList != null) {
											contactAddressesArrayList
													.add(contact);
										}
									}
								}

							}
						}
						return true;
					} else {
						// The server's message or the error text is passed to publishProgress, and
						// onProgressUpdate passes it on to the base class.
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading contacts failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress((e.getLocalizedMessage()));
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success) {
				// The adapter is rebuilt only when at least one contact came back, so a failed or
				// empty load keeps the previous suggestions.
				if (contactAddressesArrayList != null
						&& contactAddressesArrayList.size() > 0
						&& adapter != null) {

					String userEmailString = CurrentUserInfo
							.getUserStringPref(ChatPlantShare.this,
									"userEmail");
					adapter.clear();
					for (int i = 0; i < contactAddressesArrayList.size(); i++) {
						// The user's own stored email is left out, so they are not offered
						// themselves as a recipient. Contacts without an email add "" as a
						// suggestion.
						if (!userEmailString
								.equals(contactAddressesArrayList.get(i).contactEmail)) {
							adapter.add(contactAddressesArrayList.get(i).contactEmail);
						}
					}
					adapter.notifyDataSetChanged();
					// The fixed token filter is applied right after loading, so the list stays
					// limited until the user types into the invite field.
					adapter.getFilter().filter("0^^777$***");
					list.setVisibility(View.VISIBLE);
				}
				// The dialog is dismissed on both paths so a failed load does not leave the screen
				// blocked.
				if (progressDialog != null) {
					progressDialog.dismiss();

				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();

				}
			}
		}
	}

}
