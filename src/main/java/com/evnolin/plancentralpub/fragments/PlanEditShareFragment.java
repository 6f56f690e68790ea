/*
 * Builds the share tab for one plan: the user types or picks comma-separated email addresses,
 * chooses view or edit access and two options, and sends them to the server. On each resume with a
 * connection, FetchingUserContacts downloads the user's address book. Its emails, without the
 * user's own, feed a suggestion list that is filtered by whatever follows the last separator in
 * the invite field. Tapping a suggestion rewrites the invite field. Pressing Send validates every
 * address and runs SendInvite, which posts the form and clears the inputs on success. Both tasks
 * share one lazily created progress dialog and the views set up in onCreateView.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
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
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Share Tab Interface
 */
public class PlanEditShareFragment extends Fragment {
	private View mainShareFragment;
	private TextView txtInvite,txtMessage,txtSubject;
	private EditText etxtInvite,etxtSubject,etxtMessage;
	private RadioGroup rdgToViewEdit;
	private RadioButton rdbToView,rdbToEdit;
	private CheckBox chkSendCopyMyself,chkAddWithoutSendingInvitation;
	private Button btnSend;
	private Typeface typeface;
	private String invite,subject,message;
	/**
	 * Plan being shared. Send only starts the upload when this is non-null, and its plan_id is
	 * posted as listId.
	 */
	public Plan myPlan;
	/**
	 * One dialog shared by both background tasks: each onPreExecute creates it only if null and
	 * then shows it, and each onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Address book filled on a worker thread by FetchingUserContacts and read back on the UI
	 * thread in its onPostExecute. onResume clears it before each reload.
	 */
	private ArrayList<Contact> contactAddressesArrayList; 
	private ArrayAdapter<String> adapter;
	private TextView textListView;
	private ListView list;
	/**
	 * Backing list handed to the suggestion adapter, holding contact emails. Changes to it are
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<String> name_email;
	private ArrayList<String> emailToSend;


	public PlanEditShareFragment(){
		super();
	}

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
		// Inflated without a parent, so the container's layout params are not applied. The
		// returned root is kept so onDestroy can drop it.
		mainShareFragment=inflater.inflate(R.layout.plan_edit_share_fragment, null);

		typeface=Typeface.createFromAsset(getActivity().getAssets(), "Poppins-Light.ttf");
		name_email= new ArrayList<String>();
		emailToSend= new ArrayList<String>();
		list=(ListView) mainShareFragment.findViewById(R.id.list_sha);

		// Each string is shown in the test_view_o text view of the row layout, and the adapter's
		// filter narrows the list by the typed prefix.
		adapter= new ArrayAdapter<String>(getActivity(), R.layout.item_drop_down_search,
				R.id.test_view_o,name_email);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				textListView = (TextView) view.findViewById(R.id.test_view_o);
				String newAppendString="";
				String[] wordsArray= etxtInvite.getText().toString().split(",|\\s,|,\\s");
				if(wordsArray.length>1) {
					for (int i = 0; i <= wordsArray.length; i++) {

						if (i < wordsArray.length) {
							if (Pattern
									.matches(
											"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
											wordsArray[i].trim())) {

								newAppendString = newAppendString
										+ wordsArray[i].trim() + ", ";

							}
						} else if (i >= wordsArray.length) {
							newAppendString = newAppendString
									+ textListView.getText().toString();

						}
					}
				}else{
					// With zero or one token, the tapped address replaces the whole field, so a
					// single partial entry like "bo" is overwritten.
					newAppendString=textListView.getText().toString();

				}

				etxtInvite.setText(newAppendString);
				// Moves the cursor to the end so further typing continues after the inserted
				// address.
				etxtInvite.setSelection(etxtInvite.getText().toString().length());
				// Applies the same fixed filter string used after contacts load and when the field
				// is blank, replacing the prefix filter once a choice is made.
				;adapter.getFilter().filter("0^^777$***");
			}
		});

		contactAddressesArrayList= new ArrayList<Contact>();
		txtInvite=(TextView)mainShareFragment.findViewById(R.id.txt_plan_edit_share_fragment_invite);
		if(typeface!=null){
			txtInvite.setTypeface(typeface);
		}
		etxtInvite=(EditText)mainShareFragment.findViewById(R.id.etxt_plan_edit_share_fragment_invite);
		if(typeface!=null){
			etxtInvite.setTypeface(typeface);
		}
		etxtInvite.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length()!=0){
					list.setVisibility(View.VISIBLE);
					String workingString= String.valueOf(s);
					String[] wordsArray= workingString.split(",|\\s,|,\\s");
					if(wordsArray.length>1){
						adapter.getFilter().filter(wordsArray[wordsArray.length-1].trim());
					}else{
						adapter.getFilter().filter(workingString);
					}
					// When the trimmed text equals this fixed marker, the filter is reset with an
					// empty string, which makes ArrayAdapter show all entries.
					if(s.toString().trim().equals("###000###")){
						adapter.getFilter().filter("");}
				}else {
					// Blank text applies the fixed filter string that is also used after a tap.
					adapter.getFilter().filter("0^^777$***");

				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		txtSubject=(TextView)mainShareFragment.findViewById(R.id.txt_plan_edit_share_fragment_subject);
		if(typeface!=null){
			txtSubject.setTypeface(typeface);
		}
		etxtSubject=(EditText)mainShareFragment.findViewById(R.id.etxt_plan_edit_share_fragment_subject);
		if(typeface!=null){
			etxtSubject.setTypeface(typeface);
		}
		Log.d("hint",""+ CurrentUserInfo.getUserStringPref(getActivity(), "userFullName")+" has invited you to \nuse PlanCentral");

		// The subject is prefilled from the stored full name. The user can edit it, and a
		// successful send leaves it unchanged.
		etxtSubject.setText(CurrentUserInfo.getUserStringPref(getActivity(), "userFullName")+" has invited you to \nuse PlanCentral");
	    txtMessage=(TextView)mainShareFragment.findViewById(R.id.txt_plan_edit_share_fragment_message);
		if(typeface!=null){
			txtMessage.setTypeface(typeface);
		}
		etxtMessage=(EditText)mainShareFragment.findViewById(R.id.etxt_plan_edit_share_fragment_message);
		if(typeface!=null){
			etxtMessage.setTypeface(typeface);
		}
		// The checked id of this group decides shareType in SendInvite.
		rdgToViewEdit=(RadioGroup)mainShareFragment.findViewById(R.id.rdg_plan_edit_share_fragment_to_view_edit_container);
		rdbToView=(RadioButton)mainShareFragment.findViewById(R.id.chk_plan_edit_share_fragment_to_view);
		if(typeface!=null){
			rdbToView.setTypeface(typeface);
		}
		rdbToEdit=(RadioButton)mainShareFragment.findViewById(R.id.chk_plan_edit_share_fragment_to_edit);
		if(typeface!=null){
			rdbToEdit.setTypeface(typeface);
		}
		chkSendCopyMyself=(CheckBox)mainShareFragment.findViewById(R.id.chk_plan_edit_share_fragment_send_copy_myself);
		if(typeface!=null){
			chkSendCopyMyself.setTypeface(typeface);
		}
		chkAddWithoutSendingInvitation=(CheckBox)mainShareFragment.findViewById(R.id.chk_plan_edit_share_fragment_add_without_sending_invitation);
		if(typeface!=null){
			chkAddWithoutSendingInvitation.setTypeface(typeface);
		}
		btnSend=(Button)mainShareFragment.findViewById(R.id.btn_plan_edit_share_fragment_send);
		if(typeface!=null){
			btnSend.setTypeface(typeface);
		}

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.d("PlanEditShareFragment btnSend onClick","PlanEditShareFragment btnSend onClick");
					InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.hideSoftInputFromWindow(btnSend.getApplicationWindowToken(), 0);
					// Values are copied into fields because SendInvite reads invite, subject and
					// message from the fragment rather than from parameters.
					invite=etxtInvite.getText().toString().trim();
					subject=etxtSubject.getText().toString().trim();
					message=etxtMessage.getText().toString().trim();


					if(invite.length()>0){
						String[] emailTokens = invite.split(",|\\s,|,\\s");
						StringBuilder emailsString = new StringBuilder("");
						// Starts false and is set per token. The loop breaks on the first empty or
						// invalid token, leaving it false, so it stays true only if every token
						// matched.
						boolean allEmailsValid = false;
						if (emailTokens.length > 0) {
							emailToSend.clear();
							for (int d = 0; d < emailTokens.length; d++) {
								if (emailTokens[d].length() > 0 && !(emailTokens[d].trim().equals(""))
										) {

									// Every non-empty token must match the pattern.
									if (Pattern
											.matches(
													"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
													emailTokens[d].trim())) {
										allEmailsValid = true;
										if (d < emailTokens.length - 1) {
											emailsString
													.append(emailTokens[d] + ",");
										} else {
											emailsString.append(emailTokens[d]);

										}
									} else {
										allEmailsValid = false;
										break;
									}
								} else {
									// an empty entry invalidates the whole list
									allEmailsValid = false;
									break;
								}
							}
						}


						if(allEmailsValid){
							invite=emailsString.toString().trim();
							// Without a connection only a toast appears. With one, the task also
							// needs myPlan to be set.
							if(GlobalConfig.checkInternetConnection(getActivity())){
								if(myPlan!=null&&invite.length()>0){
									new SendInvite().execute();
								}
							}else{
								Toast toast=Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}else{
							//showing email not valid to user to enter valid email id

							Toast toast=Toast.makeText(getActivity(), "Please insert valid email ids with comma separated.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}


					}else{
						Toast toast=Toast.makeText(getActivity(), "Please enter all fields to send.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					Log.e("PlanEditShareFragment btnSend onClick Exception","PlanEditShareFragment btnSend onClick Exception");
					e.printStackTrace();
				}
			}
		});
		return mainShareFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.d("PC-new","PlanEditShareFragment onResume");
			if(GlobalConfig.checkInternetConnection(getActivity())){
				if (name_email!=null){
					name_email.clear();
				}
				if (contactAddressesArrayList!=null){
					contactAddressesArrayList.clear();
				}
				new FetchingUserContacts().execute();
			}
		} catch (Exception e) {
			Log.e("PC-new","PlanEditShareFragment onResume Exception",e);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		// Drops view references and dismisses the shared dialog. SendInvite's onPostExecute checks
		// etxtInvite for null, so a task finishing after this does not touch the cleared views.
		super.onDestroy();
		mainShareFragment=null;
		txtInvite=null;txtMessage=null;txtSubject=null;
		etxtInvite=null;etxtSubject=null;etxtMessage=null;
		rdgToViewEdit=null;
		rdbToView=null;rdbToEdit=null;chkSendCopyMyself=null;chkAddWithoutSendingInvitation=null;
		invite=null;
		subject=null;
		message=null;
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog=null;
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
	 * Reads the whole stream line by line and joins the lines with no separator, so newlines in
	 * the response are lost. The stream is closed even if reading fails.
	 */
	public static String convertStreamToString(InputStream is)
			throws Exception {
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
	 * 
	 * Sending the share invitation to server
	 * 
	 */

	public class SendInvite extends AsyncTask<Void,String, Boolean> {
		/**
		 * setContentView comes after show because ProgressDialog installs its own layout when
		 * first shown and would replace one set earlier. The dialog is not cancelable, so it stays
		 * until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog==null){
				progressDialog= new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The activity is captured once so the toasts below can be posted to the UI thread
			// from this worker thread.
			final Activity activity = getActivity();
			try {
				CustomHttpClient customHttpClient= new CustomHttpClient();
				HttpClient httpClient= customHttpClient.getCustomHttpClient();;
				HttpPost httpPost = new HttpPost("https://api-host.example/api/chkShareEmails.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(activity, "token"));
				// Seven form fields are posted: emails, listId, subject, message, shareType,
				// sendEmail and cc.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("emails", invite));
				nameValuePairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
				nameValuePairs.add(new BasicNameValuePair("subject", subject));
				nameValuePairs.add(new BasicNameValuePair("message", message));

				// Any checked id other than the view button, including none, sends E.
				if(rdgToViewEdit.getCheckedRadioButtonId()==R.id.chk_plan_edit_share_fragment_to_view){
					nameValuePairs.add(new BasicNameValuePair("shareType", "V"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("shareType", "E"));
				}
				if(chkAddWithoutSendingInvitation.isChecked()){
					nameValuePairs.add(new BasicNameValuePair("sendEmail", "N"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("sendEmail", "Y"));
				}
				if(chkSendCopyMyself.isChecked()){
					nameValuePairs.add(new BasicNameValuePair("cc", "own"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("cc", ""));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);
				// Only status 200 is parsed. The body must be JSON with userAuth and message, and
				// the server's message is toasted whether or not userAuth is success.
				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonString = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse",jsonString );
					JSONObject jsonObj = new JSONObject(jsonString);
					if (jsonObj.getString("userAuth").equals("success")) {
						final String message=jsonObj.getString("message");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						});

						return true;
					}else{
						final String message=jsonObj.getString("message");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					}

				}else{
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "Share Plan failed.", Toast.LENGTH_SHORT).show();
						}
					});

					return false;
				}



			} catch (Exception e) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, "Share Plan failed.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result&&etxtInvite!=null){
				if(progressDialog!=null){
					progressDialog.dismiss();}

				etxtInvite.setText("");
				etxtMessage.setText("");
				rdbToEdit.setChecked(true);
				rdbToView.setChecked(false);
				chkSendCopyMyself.setChecked(false);
				chkAddWithoutSendingInvitation.setChecked(false);
				

			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();}

			}

		}

	}

	/**
	 *
	 * fetch user related  contacts
	 *
	 */

	class FetchingUserContacts extends AsyncTask<Void, String, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog==null){
				progressDialog= new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);

		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomHttpClient customHttpClient= new CustomHttpClient();
				HttpClient httpClient= customHttpClient.getCustomHttpClient();;
				HttpPost httpPost = new HttpPost("https://api-host.example/api/userDetails.php?");

				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("type", "addressbook"));

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonString = convertStreamToString(response
							.getEntity().getContent());
					Log.d("JSON REsponse",jsonString );
					JSONObject jsonObj = new JSONObject(jsonString);
					if (jsonObj.getString("userAuth").equals("success")) {

						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int a = 0; a < jsonArray.length(); a++) {
								if (jsonArray.getJSONObject(a) != null) {
									JSONObject objSec = jsonArray.getJSONObject(a);
									if (objSec != null) {


										Contact myContact=new Contact();


										// Each field is copied only if present and not the literal
										// text "null", which org.json's getString returns for a
										// JSON null. Otherwise it becomes an empty string, so no
										// Contact field is left null.
										if(objSec.has("contactId")){
											if(objSec.getString("contactId")!=null&&!objSec.getString("contactId").equals("null")){
												myContact.contactId=objSec.getString("contactId");
											}else{
												myContact.contactId="";
											}
										}else{
											myContact.contactId="";
										}
										if(objSec.has("contactUserId")){
											if(objSec.getString("contactUserId")!=null&&!objSec.getString("contactUserId").equals("null")){
												myContact.contactUserId=objSec.getString("contactUserId");
											}else{
												myContact.contactUserId="";
											}
										}else{
											myContact.contactUserId="";
										}
										if(objSec.has("contactName")){
											if(objSec.getString("contactName")!=null&&!objSec.getString("contactName").equals("null")){
												myContact.contactName=objSec.getString("contactName");
											}else{
												myContact.contactName="";
											}
										}else{
											myContact.contactName="";
										}
										if(objSec.has("contactEmail")){
											if(objSec.getString("contactEmail")!=null&&!objSec.getString("contactEmail").equals("null")){
												myContact.contactEmail=objSec.getString("contactEmail");
											}else{
												myContact.contactEmail="";
											}
										}else{
											myContact.contactEmail="";
										}
										if(objSec.has("contactPhone")){
											if(objSec.getString("contactPhone")!=null&&!objSec.getString("contactPhone").equals("null")){
												myContact.contactPhone=objSec.getString("contactPhone");
											}else{
												myContact.contactPhone="";
											}
										}else{
											myContact.contactPhone="";
										}
										if(objSec.has("contactWorkPhone")){
											if(objSec.getString("contactWorkPhone")!=null&&!objSec.getString("contactWorkPhone").equals("null")){
												myContact.contactWorkPhone=objSec.getString("contactWorkPhone");
											}else{
												myContact.contactWorkPhone="";
											}
										}else{
											myContact.contactWorkPhone="";
										}
										if(objSec.has("contactCompany")){
											if(objSec.getString("contactCompany")!=null&&!objSec.getString("contactCompany").equals("null")){
												myContact.contactCompany=objSec.getString("contactCompany");
											}else{
												myContact.contactCompany="";
											}
										}else{
											myContact.contactCompany="";
										}
										if(objSec.has("contactMoreInfo")){
											if(objSec.getString("contactMoreInfo")!=null&&!objSec.getString("contactMoreInfo").equals("null")){
												myContact.contactMoreInfo=objSec.getString("contactMoreInfo");
											}else{
												myContact.contactMoreInfo="";
											}
										}else{
											myContact.contactMoreInfo="";
										}
										
										if (contactAddressesArrayList != null) {
											contactAddressesArrayList.add(myContact);
										}

									}
								}
							}


						}
						// An empty data array still returns true, leaving the contact list empty.
						return true;
					}else{
						// A failed auth or a non-200 status returns false with a message that
						// onProgressUpdate does not display.
						publishProgress(jsonObj.getString("message"));
						return false;
					}
				}else{
					publishProgress("Loading contacts failed.");

					return false;}

			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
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
			if(result){
				if (contactAddressesArrayList != null
						&& contactAddressesArrayList.size() > 0) {
					if(adapter!=null&&getActivity()!=null){
						String userloggedIn=CurrentUserInfo.getUserStringPref(getActivity(), "userEmail");
						name_email.clear();
						for (int i = 0; i < contactAddressesArrayList.size(); i++) {
							if(!userloggedIn.equals(contactAddressesArrayList.get(i).contactEmail)){
								name_email.add(contactAddressesArrayList.get(i).contactEmail);
							}

						}
						adapter.notifyDataSetChanged();
						adapter.getFilter().filter("0^^777$***");

						list.setVisibility(View.VISIBLE);
					}
				}
				//dissmissing dialog
				if(progressDialog!=null){
					progressDialog.dismiss();}

			}else{
				if(progressDialog!=null){
					progressDialog.dismiss();}
			}

		}

	}

}
