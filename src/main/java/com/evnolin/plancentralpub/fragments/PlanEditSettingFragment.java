/*
 * Shows and edits one plan's settings: the notification, attachment and daily-digest choices, a
 * due-date alert period, a plan mail user name, one custom field, a list of activity types and a
 * Slack email subscription for the current user. On each resume FetchingPlanPreferences posts the
 * plan id, fills the widgets from the returned JSON and then starts CheckExistEmail, which decides
 * whether the Slack button subscribes or unsubscribes. Click listeners check the input, copy it
 * into instance fields and start one AsyncTask per action. Each task reads those fields in the
 * background, posts form pairs with the stored token header, and rebuilds its part of the screen
 * on the UI thread. All tasks share one ProgressDialog, and myPlanToEdit must be set before the
 * fragment resumes, since the requests are built from its plan id.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
import com.evnolin.plancentralpub.classes.AddedActivityType;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanAddedField;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import modules.PcUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are looked up once in onCreateView and set to null in onDestroy. The tasks'
 * onPostExecute methods test most of them for null because a server reply can arrive after the
 * fragment has been destroyed.
 */
public class PlanEditSettingFragment extends Fragment{

	/**
	 * Root view returned by onCreateView. Every other widget field is found inside it, so it must
	 * be inflated before any lookup runs.
	 */
	private View mainSettingFragment;
	private TextView txtNotificationOptions;
	private RadioGroup rdgNotificationOptions;
	/**
	 * Six mutually exclusive notification choices. FetchingPlanPreferences checks one of them from
	 * the server's notifyType string, and UpdatePlanSettings maps the checked one back to the same
	 * string, so the two mappings must change together.
	 */
	private RadioButton rdbSendEmailEachTimePlanUpdated, rdbOnlyIfActivityRelatedToMe,
	rdbOnlyWhenStatusUpdated, rdbOnlyWhenPlanCommentsUpdates, rdbOnlyWhenActivityNotesUpdated,
	rdbNotificationOptionsNever;
	private TextView txtAttachmentsOptions;
	private RadioGroup rdgAttachmentOptions;
	private RadioButton rdbAllowAllPeopleToReadUPdate, rdbOnlyThoseWithEditableRights;
	private TextView txtDailyDigest;
	private RadioGroup rdgDailyDigest;
	private RadioButton rdbSendUpdateOnceADay, rdbDailyDigestNever;
	private TextView txtActivityDueDateNotificationOptions;
	private TextView txtDisplayActivityScreen;
	private Spinner spnDisplayActivityScreenAlertInDays;
	private TextView txtPlanEmailForActivityRequest;
	private TextView txtPlanEmail;
	/**
	 * Holds only the part of the plan mail address before the @. The load step splits the server's
	 * listMail on @ and keeps the first piece, and the save step sends the typed text as listMail
	 * unchanged.
	 */
	private EditText etxtPlanCentralUserName;
	private TextView txtPlanCom;
	private TextView txtFieldsOptions;
	private TextView txtUserFields;
	private Button btnAddFields;
	private Button btnDeleteFields;
	private TextView txtActivityType;
	private LinearLayout linearAddedActivityType;
	private TextView txtAddActivityType;
	private EditText etxtActivityType;
	private Button btnAddActivityType;
	private Button btnDeleteActivityType;
	private CheckBox chkEnableActivityType;
	private CheckBox chkEnableEnteredDate;
	private Button btnUpdate;
	private Button btnArchiveThisPlan;
	private LinearLayout linearAddedFields;
	private TextView txtFieldName;
	private EditText etxtFieldName;
	private TextView txtFieldType;
	private Spinner spnFieldType;
	private TextView txtValues;
	private EditText etxtValues;
	private TextView txtDefaultValue;
	private EditText etxtDefaultValue;
	private Button btnFieldFormAddField;
	private Button btnFieldFormCancelField;
	/**
	 * These strings are written by a click listener just before it starts a task, and that task's
	 * doInBackground reads them on a worker thread. Changing a field while its task is running
	 * changes what gets sent.
	 */
	private String planEmail;
	private String activityDueDateDays;
	private String fieldsName;
	private String fieldType;
	private String fieldValues;
	private String fieldDefaultValues;
	private String activityType;
	private String notifyOption;
	private String attachmentOption;
	private String dailyDigest;
	private String enableEnterDate;
	private String enableActivityType;
	/**
	 * Hidden form for a new custom field. btnAddFields shows it, btnFieldFormCancelField hides it,
	 * and AddFields hides it again after a successful add.
	 */
	private LinearLayout linearAddFieldForm;
	/**
	 * Plan being edited, set from outside the fragment. If it is null, onResume loads nothing, and
	 * the add, archive and delete-type listeners start no task.
	 */
	public Plan myPlanToEdit;

	/**
	 * Written by FetchingPlanPreferences on the worker thread and read in its onPostExecute on the
	 * UI thread. AsyncTask runs the two in that order, so no extra locking is used.
	 */
	private JSONObject planPreferencesJSON;
	/**
	 * Parallel to the checkboxes in linearAddedFields. As the code builds it, it holds at most one
	 * entry, the first field from the server, which pairs with checkbox 0.
	 */
	private ArrayList<PlanAddedField> addedFieldArrayList;
	/**
	 * Entry i pairs with checkbox i in linearAddedActivityType. Both are rebuilt together, in the
	 * same order, from the same JSON array, and the delete listener relies on that pairing to turn
	 * checked boxes into type ids.
	 */
	private ArrayList<AddedActivityType> addedActivityTypeArrayList;
	/**
	 * Type ids picked for deletion. The delete-type listener fills it and DeleteAddedActivityType
	 * sends it as a single string.
	 */
	private ArrayList<String> deleteActivityTypeList;
	/**
	 * One dialog shared by every task. It is created on first use and then reused, so a task that
	 * finishes dismisses it even if another task is still running.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Clickable header rows of the collapsible sections. Each one toggles its own content view
	 * together with one of the boolean flags declared after onCreateView.
	 */
	private LinearLayout AttachmentsOptions, DailyDigest, Emails, ActivityDueDateOptions,
	PlanEmailForActivity, FieldsOptions, Slack;
	private LinearLayout lnrActivityDueDateOptions, lnrPlanEmailForActivity, lnrFieldsOptions;

	private TextView txt_plan_slack_integration;
	private EditText etxt_plan_edit_settings_fragment_slack_email_container;

	private LinearLayout slack_email_container;

	private Button btn_slack_update;


	Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
	);


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_ attributes are not applied
		// by the inflater. The returned view is attached by the fragment manager.
		mainSettingFragment = inflater.inflate(R.layout.plan_edit_setting_fragment, null);

		btn_slack_update = mainSettingFragment.findViewById(R.id.btn_slack_update);
		slack_email_container =  mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_slack_email_container);
		txt_plan_slack_integration = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_slack_integration);
		// A new Typeface is created from the asset for every widget here. They all use the same
		// font file, so one shared instance would look the same on screen.
		txt_plan_slack_integration.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		etxt_plan_edit_settings_fragment_slack_email_container = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_slack_email_container);
		etxt_plan_edit_settings_fragment_slack_email_container.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));


		txtNotificationOptions = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiing_fragment_notifiaction_options);
		txtNotificationOptions.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdgNotificationOptions = (RadioGroup) mainSettingFragment.findViewById(R.id.rdg_plan_edit_settings_fragment_notification_options_container);

		rdbSendEmailEachTimePlanUpdated = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_send_email_each_time_plan_updated);
		rdbSendEmailEachTimePlanUpdated.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbOnlyIfActivityRelatedToMe = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_only_if_activity_related_to_me);
		rdbOnlyIfActivityRelatedToMe.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbOnlyWhenStatusUpdated = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_only_when_status_updated);
		rdbOnlyWhenStatusUpdated.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbOnlyWhenPlanCommentsUpdates = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_only_when_plan_comments_update);
		rdbOnlyWhenPlanCommentsUpdates.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbOnlyWhenActivityNotesUpdated = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_only_when_activity_notes_are_updated);
		rdbOnlyWhenActivityNotesUpdated.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbNotificationOptionsNever = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_notification_never);
		rdbNotificationOptionsNever.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		txtAttachmentsOptions = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiing_fragment_attachments_options);
		txtAttachmentsOptions.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdgAttachmentOptions = (RadioGroup) mainSettingFragment.findViewById(R.id.rdg_plan_edit_settings_fragment_attachments_options_container);

		rdbAllowAllPeopleToReadUPdate = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_allow_all_people_to_read_and_update_attachments);
		rdbAllowAllPeopleToReadUPdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbOnlyThoseWithEditableRights = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_only_those_with_editable_rights);
		rdbOnlyThoseWithEditableRights.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		txtDailyDigest = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiing_fragment_daily_digest);
		txtDailyDigest.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdgDailyDigest = (RadioGroup) mainSettingFragment.findViewById(R.id.rdg_plan_edit_settings_fragment_daily_digest_container);

		rdbSendUpdateOnceADay = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_send_an_update_once_a_day);
		rdbSendUpdateOnceADay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		rdbDailyDigestNever = (RadioButton) mainSettingFragment.findViewById(R.id.rdb_plan_edit_settings_fragment_daily_digest_never);
		rdbDailyDigestNever.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		txtActivityDueDateNotificationOptions = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiing_fragment_activity_due_date_notification_options);
		txtActivityDueDateNotificationOptions.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtDisplayActivityScreen = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_display_activity_screen);
		txtDisplayActivityScreen.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		spnDisplayActivityScreenAlertInDays = (Spinner) mainSettingFragment.findViewById(R.id.spn_plan_edit_settins_fragment_alerts_in_days);
		// The day spinner holds the entries of days_array. Loading selects position (server value
		// − 1), and saving sends the selected item's text, not its position.
		CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getActivity(),
				R.layout.custom_spinner_text_view, getResources().getStringArray(R.array.days_array));
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDisplayActivityScreenAlertInDays.setAdapter(spinnerAdapter);

		txtPlanEmailForActivityRequest = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiings_fragment_plan_email_for_activity);
		txtPlanEmailForActivityRequest.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		etxtPlanCentralUserName = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_plan_central_username);
		etxtPlanCentralUserName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		txtPlanCom = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_plan_central_com);
		txtPlanCom.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtFieldsOptions = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_setiings_fields_options);
		txtFieldsOptions.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtUserFields = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_user_fields);
		txtUserFields.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnAddFields = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_add_fields);
		btnAddFields.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnAddFields.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnAddFields onClick", "PlanEditsettingFragment btnAddFields onClick");
					// A field form exists once onCreateView has run. The add button is hidden
					// while the form is open, and no more than one field is offered at a time.
					if(linearAddFieldForm != null)
					{
						btnAddFields.setVisibility(View.GONE);
						linearAddFieldForm.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnAddFields onClick Exception", "PlanEditsettingFragment btnAddFields onClick Exception");
					e.printStackTrace();
				}
			}
		});

		btnDeleteFields = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_delete_fields);
		btnDeleteFields.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnDeleteFields.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnDeleteFields onClick", "PlanEditsettingFragment btnDeleteFields onClick");
					// Only the first checkbox is examined, which matches the single-field list. If
					// the box exists but is unchecked, the user is asked to pick it first; with no
					// children, a "No field to delete" toast is shown.
					if(linearAddedFields != null)
					{
						if(linearAddedFields.getChildCount() > 0)
						{
							CheckBox chkBox = (CheckBox) linearAddedFields.getChildAt(0);
							if(chkBox != null)
							{
								if(chkBox.isChecked())
								{
									if(GlobalConfig.checkInternetConnection(getActivity()))
									{
										// DeleteAddedField sends the fieldId of entry 0, so the
										// list must still hold that entry when the task runs.
										if(addedFieldArrayList != null && addedFieldArrayList.get(0) != null)
										{
											new DeleteAddedField().execute();
										}
									}
									else
									{
										Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
										t.setGravity(Gravity.CENTER, 0, 0);
										t.show();
									}
								}
								else
								{
									Toast t = Toast.makeText(getActivity(), "Please first pick field to delete", Toast.LENGTH_SHORT);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.show();
								}
							}
						}
						else
						{
							Toast t = Toast.makeText(getActivity(), "No field to delete", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnDeleteFields onClick Exception", "PlanEditsettingFragment btnDeleteFields onClick Exception");
					e.printStackTrace();
				}
			}
		});

		txtActivityType = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_activity_type);
		txtActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		linearAddedActivityType = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_added_activity_type_container);
		txtAddActivityType = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_add_activity_type);
		txtAddActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		etxtActivityType = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_activity_type);
		etxtActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnAddActivityType = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_add_activity_type);
		btnAddActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnAddActivityType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnAddActivityType onClick", "PlanEditsettingFragment btnAddActivityType onClick");
					// The trimmed title must be 1 to 14 characters long. For example, "Design"
					// passes, while an empty entry or a 15-character title shows the invalid-type
					// toast.
					activityType = etxtActivityType.getText().toString().trim();
					if(activityType.length() > 0 && activityType.length() < 15)
					{
						if(GlobalConfig.checkInternetConnection(getActivity()))
						{
							if(myPlanToEdit != null)
							{
								new AddActivityType().execute();
							}
						}
						else
						{
							Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}
					else
					{
						Toast t = Toast.makeText(getActivity(), "Please enter valid activity type to add activity type.", Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnAddActivityType onClick Exception", "PlanEditsettingFragment btnAddActivityType onClick Exception");
					e.printStackTrace();
				}
			}
		});
		btnDeleteActivityType = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_delete_activity_type);
		btnDeleteActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnDeleteActivityType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnDeleteActivityType onClick", "PlanEditsettingFragment btnDeleteActivityType onClick");
					if(linearAddedActivityType != null)
					{
						if(linearAddedActivityType.getChildCount() > 0)
						{
							boolean isAnyCheckboxChecked = false;
							// Only the currently checked types are sent for deletion
							if(deleteActivityTypeList != null)
								deleteActivityTypeList.clear();
							for(int index=0; index<linearAddedActivityType.getChildCount(); index++)
							{
								// The cast expects every child of the container to be a CheckBox.
								// That holds because the load, add and delete tasks only add
								// inflated checkbox views to it.
								CheckBox chkBox = (CheckBox) linearAddedActivityType.getChildAt(index);
								if(chkBox != null)
								{
									if(chkBox.isChecked())
									{
										if(addedActivityTypeArrayList != null && addedActivityTypeArrayList.get(index) != null)
										{
											// The checkbox index is used to look up the same
											// position in addedActivityTypeArrayList. If the list
											// were shorter than the number of children, get(index)
											// would throw, and the catch below would log it.
											deleteActivityTypeList.add(addedActivityTypeArrayList.get(index).type_id);
										}
										isAnyCheckboxChecked = true;
									}
								}
							}
							// A checked box alone is enough to proceed, so the request goes out
							// even if no id was added to the list.
							if(isAnyCheckboxChecked)
							{
								if(GlobalConfig.checkInternetConnection(getActivity()))
								{
									if(myPlanToEdit != null)
									{
										if(deleteActivityTypeList != null)
										{
											new DeleteAddedActivityType().execute();
										}
									}
								}
								else
								{
									Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.show();
								}
							}
							else
							{
								Toast t = Toast.makeText(getActivity(), "please first pick type to delete", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						}
						else
						{
							Toast t = Toast.makeText(getActivity(), "No activity type to delete", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnDeleteActivityType onClick Exception", "PlanEditsettingFragment btnDeleteActivityType onClick Exception");
					e.printStackTrace();
				}
			}
		});
		chkEnableEnteredDate = (CheckBox) mainSettingFragment.findViewById(R.id.chk_plan_edit_settings_fragments_enable_entered_date);
		chkEnableEnteredDate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		chkEnableActivityType = (CheckBox) mainSettingFragment.findViewById(R.id.chk_plan_edit_settings_fragments_enable_activity_type);
		chkEnableActivityType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnUpdate = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_update);
		btnUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		// The same listener is kept in the static SaveSetting so it can be reached without this
		// instance. Each onCreateView replaces it, and onDestroyView clears it.
		SaveSetting = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnUpdate onClick", "PlanEditsettingFragment btnUpdate onClick");
					planEmail = etxtPlanCentralUserName.getText().toString().trim();
					activityDueDateDays = spnDisplayActivityScreenAlertInDays.getSelectedItem().toString().trim();
					if (activityDueDateDays != null) {
						if (!planEmail.equals("")) {
							// The user name is checked by appending @ and a fixed host, then
							// matching a full address pattern. Because the fixed host already fits
							// the domain part, in effect only the typed text is tested as the part
							// before @. For example, "john.doe" and "a+b" pass, while "john doe",
							// ".john" and "john." fail.
							if (Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
									planEmail + "@service-host.example")) {
								if (GlobalConfig.checkInternetConnection(getActivity())) {
									new UpdatePlanSettings().execute();
								} else {
									Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
									t.setGravity(Gravity.CENTER, 0, 0);
									t.show();
								}
							} else {
								Toast t = Toast.makeText(getActivity(), "Please insert valid user name", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						} else {
							// An empty user name skips the pattern check and still saves, which
							// sends an empty listMail.
							if (GlobalConfig.checkInternetConnection(getActivity())) {
								new UpdatePlanSettings().execute();
							} else {
								Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						}
					}
				} catch (Exception e) {
					Log.e("PlanEditsettingFragment btnUpdate onClick Exception", "PlanEditsettingFragment btnUpdate onClick Exception");
					e.printStackTrace();
				}
			}
		};
		btnUpdate.setOnClickListener(SaveSetting);
		btnArchiveThisPlan = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_archive_this_plan);
		btnArchiveThisPlan.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnArchiveThisPlan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnArchiveThisPlan onClick", "PlanEditsettingFragment btnArchiveThisPlan onClick");
					if(GlobalConfig.checkInternetConnection(getActivity()))
					{
						if(myPlanToEdit != null)
						{
							new ArchiveThisPlan().execute();
						}
					}
					else
					{
						Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnArchiveThisPlan onClick Exception", "PlanEditsettingFragment btnArchiveThisPlan onClick Exception");
					e.printStackTrace();
				}
			}
		});
		linearAddFieldForm = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_add_field_form_container);
		linearAddedFields = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_added_fields_container);
		txtFieldName = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_field_name);
		txtFieldName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		etxtFieldName = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_field_name);
		etxtFieldName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtFieldType = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_field_type);
		txtFieldType.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		spnFieldType = (Spinner) mainSettingFragment.findViewById(R.id.spn_plan_edit_settings_fragment_field_type);
		CustomSpinnerAdapter typeAdapter = new CustomSpinnerAdapter(getActivity(),
				R.layout.custom_spinner_text_view_for_edit, getResources().getStringArray(R.array.field_type_array));
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnFieldType.setAdapter(typeAdapter);

		txtValues = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_field_values);
		txtValues.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		etxtValues = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_field_values);
		etxtValues.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		txtDefaultValue = (TextView) mainSettingFragment.findViewById(R.id.txt_plan_edit_settings_fragment_field_default_values);
		txtDefaultValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		etxtDefaultValue = (EditText) mainSettingFragment.findViewById(R.id.etxt_plan_edit_settings_fragment_field_default_values);
		etxtDefaultValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnFieldFormAddField = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_field_form_add_field);
		btnFieldFormAddField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnFieldFormAddField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnFieldFormAddField onClick", "PlanEditsettingFragment btnFieldFormAddField onClick");
					fieldsName = etxtFieldName.getText().toString().trim();
					// The type text is read only for the non-empty test. AddFields sends the
					// spinner position instead.
					fieldType = spnFieldType.getSelectedItem().toString();
					fieldValues = etxtValues.getText().toString().trim();
					fieldDefaultValues = etxtDefaultValue.getText().toString().trim();
					if(fieldsName.length() > 0 && fieldType.length() > 0 && fieldValues.length() > 0
							&& fieldDefaultValues.length() > 0)
					{
						// Rebuild the comma-separated values; any blank entry makes the whole input invalid
						boolean validValues = false;
						StringBuilder values = new StringBuilder("");
						// String.split drops trailing empty pieces, so "a,b," gives [a, b] and is
						// accepted. "a,,b" gives an empty middle piece and is rejected, and a lone
						// "," gives an empty array and is rejected too.
						String[] valuesArray = fieldValues.split(",");
						if(valuesArray != null && valuesArray.length > 0)
						{
							for(int index=0; index<valuesArray.length; index++)
							{
								// A piece that is only spaces, as in "a, ,b", is rejected as well.
								// Accepted pieces keep their inner spaces: "red, green" is sent as
								// "red, green".
								if(valuesArray[index].length() > 0 && !valuesArray[index].trim().equals(""))
								{
									validValues = true;
									// Commas go between pieces only, so the rebuilt string has no
									// trailing comma. For example, "x,y," becomes "x,y".
									if(index < valuesArray.length - 1)
										values.append(valuesArray[index] + ",");
									else
										values.append(valuesArray[index]);
								}
								else
								{
									validValues = false;
									break;
								}
							}
						}
						else
							validValues = false;

						if(validValues)
						{
							// fieldValues is replaced with the rebuilt string before AddFields
							// reads it on its worker thread.
							fieldValues = values.toString();
							if(GlobalConfig.checkInternetConnection(getActivity()))
							{
								if(myPlanToEdit != null)
								{
									if(fieldValues.trim().length() > 0)
									{
										new AddFields().execute();
									}
								}
							}
							else
							{
								Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						}
						else
						{
							Toast t = Toast.makeText(getActivity(), "Please enter valid values " +
									"with comma separated.", Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					}
					else
					{
						Toast t = Toast.makeText(getActivity(), "Please enter all fields to add field.", Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnFieldFormAddField onClick Exception", "PlanEditsettingFragment btnFieldFormAddField onClick Exception");
					e.printStackTrace();
				}
			}
		});
		btnFieldFormCancelField = (Button) mainSettingFragment.findViewById(R.id.btn_plan_edit_settings_fragment_field_form_cancel_fields);
		btnFieldFormCancelField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
		btnFieldFormCancelField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PlanEditsettingFragment btnFieldFormCancelField onClick", "PlanEditsettingFragment btnFieldFormCancelField onClick");
					// Closing the form also clears its inputs and sets the type spinner back to
					// its first entry, so the next opening starts empty.
					if(linearAddFieldForm != null)
					{
						linearAddFieldForm.setVisibility(View.GONE);
						etxtFieldName.setText("");
						spnFieldType.setSelection(0);
						etxtValues.setText("");
						etxtDefaultValue.setText("");
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment btnFieldFormCancelField onClick Exception", "PlanEditsettingFragment btnFieldFormCancelField onClick Exception");
					e.printStackTrace();
				}
			}
		});

		// The lists are created only when the view is created. onDestroy sets them to null, which
		// is why the tasks test them before use.
		addedFieldArrayList = new ArrayList<PlanAddedField>();
		addedActivityTypeArrayList = new ArrayList<AddedActivityType>();
		deleteActivityTypeList = new ArrayList<String>();
		AttachmentsOptions = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_attachments_options_container);
		// Each collapsible section starts closed: its flag is false, its content is GONE, and its
		// header shows the closed arrow. The first tap on the header opens it.
		AttachmentsOprionsCheck = false;
		rdgAttachmentOptions.setVisibility(View.GONE);
		setCloses(txtAttachmentsOptions);

		// The toggle pattern here is repeated for every section. The flag decides which way the
		// section switches, and setOpened or setCloses keeps the header's arrow and color in line
		// with the flag.
		AttachmentsOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AttachmentsOprionsCheck){
					rdgAttachmentOptions.setVisibility(View.GONE);
					AttachmentsOprionsCheck = false;
					setCloses(txtAttachmentsOptions);
				} else {
					rdgAttachmentOptions.setVisibility(View.VISIBLE);
					AttachmentsOprionsCheck = true;
					setOpened(txtAttachmentsOptions);
				}
			}
		});

		DailyDigest = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_daily_digest_container);
		DailyDigestCheck = false;
		rdgDailyDigest.setVisibility(View.GONE);
		setCloses(txtDailyDigest);

		DailyDigest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DailyDigestCheck){
					rdgDailyDigest.setVisibility(View.GONE);
					DailyDigestCheck = false;
					setCloses(txtDailyDigest);
				} else {
					rdgDailyDigest.setVisibility(View.VISIBLE);
					DailyDigestCheck = true;
					setOpened(txtDailyDigest);
				}
			}
		});

		lnrActivityDueDateOptions = (LinearLayout) mainSettingFragment.
				findViewById(R.id.linear_plan_edit_settings_fragment_display_activity_screen_container);
		ActivityDueDateOptions = (LinearLayout) mainSettingFragment.
				findViewById(R.id.linear_plan_edit_settings_fragment_activity_due_date_notification_options_container);
		ActivityDueDateOptionsCheck = false;
		lnrActivityDueDateOptions.setVisibility(View.GONE);
		setCloses(txtActivityDueDateNotificationOptions);

		ActivityDueDateOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityDueDateOptionsCheck){
					lnrActivityDueDateOptions.setVisibility(View.GONE);
					ActivityDueDateOptionsCheck = false;
					setCloses(txtActivityDueDateNotificationOptions);
				} else {
					lnrActivityDueDateOptions.setVisibility(View.VISIBLE);
					ActivityDueDateOptionsCheck = true;
					setOpened(txtActivityDueDateNotificationOptions);
				}
			}
		});

		lnrPlanEmailForActivity = (LinearLayout) mainSettingFragment.
				findViewById(R.id.linear_plan_edit_settings_fragment_plan_cental_email_container);
		PlanEmailForActivity = (LinearLayout) mainSettingFragment.
				findViewById(R.id.linear_plan_edit_settings_fragment_plan_email_for_activity_container);
		PlanEmailForActivityCheck = false;
		lnrPlanEmailForActivity.setVisibility(View.GONE);
		setCloses(txtPlanEmailForActivityRequest);

		PlanEmailForActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlanEmailForActivityCheck){
					lnrPlanEmailForActivity.setVisibility(View.GONE);
					PlanEmailForActivityCheck = false;
					setCloses(txtPlanEmailForActivityRequest);
				} else {
					lnrPlanEmailForActivity.setVisibility(View.VISIBLE);
					PlanEmailForActivityCheck = true;
					setOpened(txtPlanEmailForActivityRequest);
				}
			}
		});

		Emails = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_notifiaction_options_container);
		EmailsCheck = false;
		rdgNotificationOptions.setVisibility(View.GONE);
		setCloses(txtNotificationOptions);

		Emails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EmailsCheck){
					rdgNotificationOptions.setVisibility(View.GONE);
					EmailsCheck = false;
					setCloses(txtNotificationOptions);
				} else {
					rdgNotificationOptions.setVisibility(View.VISIBLE);
					EmailsCheck = true;
					setOpened(txtNotificationOptions);
				}
			}
		});


		Slack = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_slack_container);
		// Unlike the other sections, the Slack content's visibility is not set here, so it starts
		// as the layout declares while the flag says closed. The first tap always makes it
		// visible.
		SlackCheck = false;
		setCloses(txt_plan_slack_integration);

		Slack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SlackCheck){
					slack_email_container.setVisibility(View.GONE);
					SlackCheck = false;
					setCloses(txt_plan_slack_integration);
				} else {
					slack_email_container.setVisibility(View.VISIBLE);
					SlackCheck = true;
					setOpened(txt_plan_slack_integration);
				}
			}
		});

		btn_slack_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String mail = etxt_plan_edit_settings_fragment_slack_email_container.getText().toString().trim();


				if(!mail.isEmpty()){
					// Tapping with an empty or invalid email shows a toast and sends nothing. A
					// valid email hides the keyboard before the request starts.
					if(EMAIL_ADDRESS_PATTERN.matcher(mail).matches()){

						PcUtils.hideKeyboard(getActivity(), etxt_plan_edit_settings_fragment_slack_email_container);

						// The same button both subscribes and unsubscribes. CheckExistEmail and
						// SlackUpdateEmail set isSlackSubscribed, and an unsubscribe passes the
						// typed email even though that request does not send it.
						if(isSlackSubscribed){
							new SlackUpdateEmail(mail,"unsubscribeSlackEmail").execute();
						}else{
							new SlackUpdateEmail(mail,"insertUpdateSlackEmail").execute();
						}
					}else{
						Toast.makeText(getActivity(),"Email address not valid",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(),"Please enter email",Toast.LENGTH_SHORT).show();
				}

			}
		});

		lnrFieldsOptions = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_fields_oprions);
		FieldsOptions = (LinearLayout) mainSettingFragment.findViewById(R.id.linear_plan_edit_settings_fragment_fields_options_container);
		FieldsOptionsCheck = false;
		lnrFieldsOptions.setVisibility(View.GONE);
		setCloses(txtFieldsOptions);

		FieldsOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FieldsOptionsCheck){
					lnrFieldsOptions.setVisibility(View.GONE);
					FieldsOptionsCheck = false;
					setCloses(txtFieldsOptions);
				} else {
					lnrFieldsOptions.setVisibility(View.VISIBLE);
					FieldsOptionsCheck = true;
					setOpened(txtFieldsOptions);
				}
			}
		});

		return mainSettingFragment;
	}


	/**
	 * One open/closed flag per collapsible section. Each is reset to false in onCreateView and
	 * flipped only by its section's header listener.
	 */
	boolean AttachmentsOprionsCheck, DailyDigestCheck, EmailsCheck,
			ActivityDueDateOptionsCheck, PlanEmailForActivityCheck,
			FieldsOptionsCheck,SlackCheck;
	/**
	 * Marks a section header as open by putting the blue arrow at its end and applying the
	 * selected text color.
	 */
	public void setOpened(TextView tv){
		tv.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.blue_open_arrow, 0);
		tv.setTextColor(getResources().getColor(R.color.dash_txt_selected_color));
	}
	/**
	 * Marks a section header as closed with the gray arrow and the plain profile text color.
	 * onCreateView calls it for every section so that the flags and headers start out matching.
	 */
	public void setCloses(TextView tv){
		tv.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.gray_close_arrow, 0);
		tv.setTextColor(getResources().getColor(R.color.profile_text_color));
	}


	private boolean isSlackSubscribed = false;


	/**
	 * Runs the same checks and requests as the SaveSetting listener, for callers that hold the
	 * fragment. It reads the view fields, so it must not be called before onCreateView or after
	 * onDestroy, when they are null; the resulting exception would only be logged by the catch.
	 */
	public void saveEditSetting() {
		try {
			Log.d("PlanEditsettingFragment btnUpdate onClick", "PlanEditsettingFragment btnUpdate onClick");
			planEmail = etxtPlanCentralUserName.getText().toString().trim();
			activityDueDateDays = spnDisplayActivityScreenAlertInDays.getSelectedItem().toString().trim();
			if (activityDueDateDays != null) {
				if (!planEmail.equals("")) {
					if (Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
							planEmail + "@service-host.example")) {
						if (GlobalConfig.checkInternetConnection(getActivity())) {
							new UpdatePlanSettings().execute();
						} else {
							Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					} else {
						Toast t = Toast.makeText(getActivity(), "Please insert valid user name", Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				} else {
					if (GlobalConfig.checkInternetConnection(getActivity())) {
						new UpdatePlanSettings().execute();
					} else {
						Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			}
		} catch (Exception e) {
			Log.e("PlanEditsettingFragment btnUpdate onClick Exception", "PlanEditsettingFragment btnUpdate onClick Exception");
			e.printStackTrace();
		}
	}

	/**
	 * The static field is cleared when this fragment's view is destroyed. Until then the listener
	 * in it refers to the fragment whose view was created last.
	 */
	static View.OnClickListener SaveSetting;



	/**
	 * Preferences are loaded again on every resume. Server values then replace any on-screen
	 * choices that were not saved, and CheckExistEmail runs after each load.
	 */
	@Override
	public void onResume()
	{
		super.onResume();		
		if(GlobalConfig.checkInternetConnection(getActivity()))
		{
			if(myPlanToEdit != null)
			{
				new FetchingPlanPreferences().execute();
			}
		}
		else
		{
			Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releasing the view and list references lets the tasks' null checks skip UI work when a
		// reply arrives after this point.
		mainSettingFragment = null;
		txtNotificationOptions = null;
		rdgNotificationOptions = null;
		rdbSendEmailEachTimePlanUpdated = null;
		rdbOnlyIfActivityRelatedToMe = null;
		rdbOnlyWhenStatusUpdated = null;
		rdbOnlyWhenPlanCommentsUpdates = null;
		rdbOnlyWhenActivityNotesUpdated = null;
		rdbNotificationOptionsNever = null;
		txtAttachmentsOptions = null;
		rdgAttachmentOptions = null;
		rdbAllowAllPeopleToReadUPdate = null;
		rdbOnlyThoseWithEditableRights = null;
		txtDailyDigest = null;
		rdgDailyDigest = null;
		rdbSendUpdateOnceADay = null;
		rdbDailyDigestNever = null;
		txtActivityDueDateNotificationOptions = null;
		txtDisplayActivityScreen = null;
		spnDisplayActivityScreenAlertInDays = null;
		txtPlanEmailForActivityRequest = null;
		txtPlanEmail = null;
		etxtPlanCentralUserName = null;
		txtPlanCom = null;
		txtFieldsOptions = null;
		txtUserFields = null;
		btnAddFields = null;
		btnDeleteFields = null;
		txtActivityType = null;
		linearAddedActivityType = null;
		txtAddActivityType = null;
		etxtActivityType = null;
		chkEnableActivityType = null;
		chkEnableEnteredDate = null;
		btnUpdate = null;
		btnArchiveThisPlan = null;
		linearAddedFields = null;
		txtFieldName = null;
		etxtFieldName = null;
		txtFieldType = null;
		spnFieldType = null;
		txtValues = null;
		etxtValues = null;
		txtDefaultValue = null;
		etxtDefaultValue = null;
		btnFieldFormAddField = null;
		btnFieldFormCancelField = null;
		planEmail = null;
		activityDueDateDays = null;
		fieldsName = null;
		fieldType = null;
		fieldValues = null;
		fieldDefaultValues = null;
		activityType = null;
		planPreferencesJSON = null;
		addedFieldArrayList = null;
		addedActivityTypeArrayList = null;
		deleteActivityTypeList = null;
		System.gc();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the static listener keeps it from holding this fragment once the view is gone.
		// Outside code that reads SaveSetting after this gets null.
		SaveSetting = null;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Loads the plan's preferences with type pref-act-display and fills the screen. The background
	 * step only stores the "data" object; all widget updates happen in onPostExecute, on the UI
	 * thread.
	 */
	class FetchingPlanPreferences extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				// setCancelable(false) blocks the back button while a request runs. The custom
				// layout is set after show(), because ProgressDialog builds its own content when
				// it is first shown, and setting the layout afterwards replaces it.
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				// Every request carries the saved login token in this header. The token is read
				// from stored user preferences on each call, not cached in the fragment.
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("type", "pref-act-display"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				// Only HTTP 200 is parsed. Any other code, or userAuth not equal to "success",
				// leaves status false, so onPostExecute only dismisses the dialog.
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						// The "data" object is kept for onPostExecute. It is expected to hold
						// "lists", "plan_fields" and "activity_type".
						planPreferencesJSON = json.getJSONObject("data");
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Loading Plan preferences failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				try
				{
					if(planPreferencesJSON != null)
					{
						JSONObject json1 = planPreferencesJSON.getJSONObject("lists");
						// JSONObject.getString throws when a key is missing and never returns
						// null, so these null tests always pass. A missing key throws, stops
						// filling at that point, and the catch below logs it; the dialog is still
						// dismissed afterwards.
						if(json1.getString("notifyType") != null)
						{
							if(json1.getString("notifyType").equals("notifyEachTime"))
							{
								if(rdbSendEmailEachTimePlanUpdated != null)
									rdbSendEmailEachTimePlanUpdated.setChecked(true);							
							}
							else if(json1.getString("notifyType").equals("notifyActivityRelated"))
							{
								if(rdbOnlyIfActivityRelatedToMe != null)
									rdbOnlyIfActivityRelatedToMe.setChecked(true);							
							}
							else if(json1.getString("notifyType").equals("notifyStatusUpdate"))
							{
								if(rdbOnlyWhenStatusUpdated != null)
									rdbOnlyWhenStatusUpdated.setChecked(true);							
							}
							else if(json1.getString("notifyType").equals("notifyActivityCommentsUpdate"))
							{
								if(rdbOnlyWhenPlanCommentsUpdates != null)
									rdbOnlyWhenPlanCommentsUpdates.setChecked(true);							
							}
							else if(json1.getString("notifyType").equals("notifyActivityNotes"))
							{
								if(rdbOnlyWhenActivityNotesUpdated != null)
									rdbOnlyWhenActivityNotesUpdated.setChecked(true);							
							}
							else if(json1.getString("notifyType").equals("notifyNever"))
							{
								if(rdbNotificationOptionsNever != null)
									rdbNotificationOptionsNever.setChecked(true);
							}
						}
						if(json1.getString("attOption") != null)
						{
							if(json1.getString("attOption").equals("ALL"))
							{
								if(rdbAllowAllPeopleToReadUPdate != null)
									rdbAllowAllPeopleToReadUPdate.setChecked(true);
							}
							else if(json1.getString("attOption").equals("ONLY_EDIT"))
							{
								if(rdbOnlyThoseWithEditableRights != null)
									rdbOnlyThoseWithEditableRights.setChecked(true);								
							}
						}
						if(json1.getString("dailyDigest") != null)
						{
							if(json1.getString("dailyDigest").equals("Y"))
							{
								if(rdbSendUpdateOnceADay != null)
									rdbSendUpdateOnceADay.setChecked(true);
							}
							else if(json1.getString("dailyDigest").equals("N"))
							{
								if(rdbDailyDigestNever != null)
									rdbDailyDigestNever.setChecked(true);									
							}
						}
						if(json1.getString("notifyDueDate") != null)
						{
							if(spnDisplayActivityScreenAlertInDays != null)
							{
								// The server value is taken as a 1-based day count: "3" selects
								// position 2. A value of 0 leaves the current selection, and
								// non-numeric text throws into the catch.
								int selectedDays = Integer.parseInt(json1.getString("notifyDueDate"));
								if(selectedDays != 0)
									spnDisplayActivityScreenAlertInDays.setSelection(selectedDays - 1);
							}
						}
						if(json1.getString("listMail") != null)
						{
							if(etxtPlanCentralUserName != null)
							{
								// Only the part before the first @ is shown. For example,
								// "team@host" displays "team", and a value without @ is shown
								// whole.
								String[] email = json1.getString("listMail").split("@");
								if(email != null && email.length > 0)
									etxtPlanCentralUserName.setText(email[0]);
							}
						}
						if(json1.getString("enableEntered") != null)
						{
							if(json1.getString("enableEntered").equals("Y"))
							{
								if(chkEnableEnteredDate != null)
									chkEnableEnteredDate.setChecked(true);
							}
							else if(json1.getString("enableEntered").equals("N"))
							{
								if(chkEnableEnteredDate != null)
									chkEnableEnteredDate.setChecked(false);
							}
						}
						if(json1.getString("enableType") != null)
						{
							if(json1.getString("enableType").equals("Y"))
							{
								if(chkEnableActivityType != null)
									chkEnableActivityType.setChecked(true);
							}
							else if(json1.getString("enableType").equals("N"))
							{
								if(chkEnableActivityType != null)
									chkEnableActivityType.setChecked(false);
							}
						}
						// Only element 0 of plan_fields becomes a checkbox, so at most one custom
						// field is shown. The add button is then hidden and the delete button is
						// shown.
						JSONArray json2 = planPreferencesJSON.getJSONArray("plan_fields");
						if(linearAddedFields != null)
							linearAddedFields.removeAllViews();
						if(addedFieldArrayList != null)
							addedFieldArrayList.clear();
						if(json2 != null && json2.length() > 0)
						{
							JSONObject json3 = json2.getJSONObject(0);
							if(json3 != null)
							{
								PlanAddedField planAddedField = new PlanAddedField();
								planAddedField.fieldId = json3.getString("fieldId");
								planAddedField.planId = json3.getString("planId");
								planAddedField.fieldName = json3.getString("fieldName");
								planAddedField.fieldType = json3.getString("fieldType");
								planAddedField.fieldVal = json3.getString("fieldVal");
								planAddedField.fieldDefault = json3.getString("fieldDefault");
								planAddedField.fieldSort = json3.getString("fieldSort");
								if(addedFieldArrayList != null)
									addedFieldArrayList.add(planAddedField);
								
								CheckBox chkBox = (CheckBox) getActivity().getLayoutInflater()
										.inflate(R.layout.plan_edit_settings_fragment_added_checked_box, null);
								chkBox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
								chkBox.setText(planAddedField.fieldName);
								if(linearAddedFields != null)
									linearAddedFields.addView(chkBox);
								if(btnAddFields != null)
								{
									btnAddFields.setVisibility(View.GONE);
									btnDeleteFields.setVisibility(View.VISIBLE);
								}
							}
						}
						
						// All activity types are shown, each as a checkbox added in array order.
						// That order is the index pairing the delete listener relies on.
						JSONArray json4 = planPreferencesJSON.getJSONArray("activity_type");
						if(linearAddedActivityType != null)
							linearAddedActivityType.removeAllViews();
						if(addedActivityTypeArrayList != null)
							addedActivityTypeArrayList.clear();
						if(json4 != null && json4.length() > 0)
						{
							for(int index=0; index<json4.length(); index++)
							{
								JSONObject json5 = json4.getJSONObject(index);
								if(json5 != null)
								{
									AddedActivityType addedActivityType = new AddedActivityType();
									addedActivityType.type_id = json5.getString("type_id");
									addedActivityType.plan_id = json5.getString("plan_id");
									addedActivityType.type_title = json5.getString("type_title");
									if(addedActivityTypeArrayList != null)
										addedActivityTypeArrayList.add(addedActivityType);
									
									CheckBox chkBox = (CheckBox) getActivity().getLayoutInflater()
											.inflate(R.layout.plan_edit_settings_fragment_added_checked_box, null);
									chkBox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
									chkBox.setText(addedActivityType.type_title);
									if(linearAddedActivityType != null)
										linearAddedActivityType.addView(chkBox);
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					Log.e("PlanEditsettingFragment FetchPlanPreferences onPost Exception", "PlanEditsettingFragment FetchPlanPreferences onPost Exception");
					e.printStackTrace();
				}
				if(progressDialog != null)
					progressDialog.dismiss();				
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}

			// CheckExistEmail starts whether or not the load succeeded, so the Slack button state
			// is refreshed on every resume.
			new CheckExistEmail().execute();
		}
	}
	
	/**
	 * Saves the main preferences with type pref-act. A radio group with nothing checked returns -1
	 * from getCheckedRadioButtonId, matches no case, and its key is left out of the request.
	 */
	class UpdatePlanSettings extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));

				nameValuePairs.add(new BasicNameValuePair("type", "pref-act"));

				if(rdgNotificationOptions != null)
				{
					int selectedNotification = rdgNotificationOptions.getCheckedRadioButtonId();
					switch(selectedNotification)
					{
						case R.id.rdb_plan_edit_settings_fragment_send_email_each_time_plan_updated:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyEachTime"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_only_if_activity_related_to_me:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyActivityRelated"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_only_when_status_updated:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyStatusUpdate"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_only_when_plan_comments_update:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyActivityCommentsUpdate"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_only_when_activity_notes_are_updated:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyActivityNotes"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_notification_never:
							nameValuePairs.add(new BasicNameValuePair("notifyType", "notifyNever"));
						break;
					}
				}

				if(rdgAttachmentOptions != null)
				{
					int selectedAttachment = rdgAttachmentOptions.getCheckedRadioButtonId();
					switch(selectedAttachment)
					{
						case R.id.rdb_plan_edit_settings_fragment_allow_all_people_to_read_and_update_attachments:
							nameValuePairs.add(new BasicNameValuePair("attOption", "ALL"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_only_those_with_editable_rights:
							nameValuePairs.add(new BasicNameValuePair("attOption", "ONLY_EDIT"));
						break;
					}
				}

				// listMail carries only the user name typed before @, and an empty name is sent as
				// an empty value.
				nameValuePairs.add(new BasicNameValuePair("listMail", planEmail));

				if(rdgDailyDigest != null)
				{
					int selectedDailyDigest = rdgDailyDigest.getCheckedRadioButtonId();
					switch(selectedDailyDigest)
					{
						case R.id.rdb_plan_edit_settings_fragment_send_an_update_once_a_day:
							nameValuePairs.add(new BasicNameValuePair("dailyDigest", "Y"));
						break;
						case R.id.rdb_plan_edit_settings_fragment_daily_digest_never:
							nameValuePairs.add(new BasicNameValuePair("dailyDigest", "N"));
						break;
					}
				}

				// The spinner's item text is sent as notifyDueDate, whereas loading maps the
				// number to position (value − 1).
				nameValuePairs.add(new BasicNameValuePair("notifyDueDate", activityDueDateDays));

				// Both checkboxes are always sent as Y or N when they exist, so saving overwrites
				// these two settings every time.
				if(chkEnableEnteredDate != null)
				{
					if(chkEnableEnteredDate.isChecked())
						nameValuePairs.add(new BasicNameValuePair("enableEntered", "Y"));
					else
						nameValuePairs.add(new BasicNameValuePair("enableEntered", "N"));
				}

				if(chkEnableActivityType != null)
				{
					if(chkEnableActivityType.isChecked())
						nameValuePairs.add(new BasicNameValuePair("enableType", "Y"));
					else
						nameValuePairs.add(new BasicNameValuePair("enableType", "N"));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Update Plan Settings failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}	
		}
	}
	
	/**
	 * Adds one custom field with actionType addFields. On success it replaces the local field list
	 * with the first entry of the reply and redraws the field area.
	 */
	class AddFields extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("type", "pref-actupdate"));
				nameValuePairs.add(new BasicNameValuePair("actionType", "addFields"));
				nameValuePairs.add(new BasicNameValuePair("fieldName", fieldsName));
				if(spnFieldType != null)
					nameValuePairs.add(new BasicNameValuePair("fieldType", "" + (spnFieldType.getSelectedItemPosition() + 1)));
				nameValuePairs.add(new BasicNameValuePair("fieldVal", fieldValues));
				nameValuePairs.add(new BasicNameValuePair("fieldDefault", fieldDefaultValues));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						// The list is cleared and refilled on the worker thread, and onPostExecute
						// then reads it on the UI thread. If the reply's data array is empty, the
						// list stays empty and no checkbox is drawn.
						if(addedFieldArrayList != null)
							addedFieldArrayList.clear();
						
						JSONArray json1 = json.getJSONArray("data");
						if(json1 != null && json1.length() > 0)
						{
							JSONObject json2 = json1.getJSONObject(0);
							if(json2 != null)
							{
								PlanAddedField planAddedField = new PlanAddedField();
								planAddedField.fieldId = json2.getString("fieldId");
								planAddedField.planId = json2.getString("planId");
								planAddedField.fieldName = json2.getString("fieldName");
								planAddedField.fieldType = json2.getString("fieldType");
								planAddedField.fieldVal = json2.getString("fieldVal");
								planAddedField.fieldDefault = json2.getString("fieldDefault");
								planAddedField.fieldSort = json2.getString("fieldSort");
								if(addedFieldArrayList != null)
									addedFieldArrayList.add(planAddedField);
							}
						}
						
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Add field failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(linearAddedFields != null)
					linearAddedFields.removeAllViews();
				// A successful add with no returned entry still closes and clears the form, but it
				// leaves the field area empty and the add and delete buttons as they were.
				if(addedFieldArrayList != null && addedFieldArrayList.size() > 0 && addedFieldArrayList.get(0) != null)
				{
					CheckBox chkBox = (CheckBox) getActivity().getLayoutInflater()
							.inflate(R.layout.plan_edit_settings_fragment_added_checked_box, null);
					chkBox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
					chkBox.setText(addedFieldArrayList.get(0).fieldName);
					if(linearAddedFields != null)
						linearAddedFields.addView(chkBox);
					if(btnAddFields != null)
					{
						btnAddFields.setVisibility(View.GONE);
						btnDeleteFields.setVisibility(View.VISIBLE);
					}
				}
				if(linearAddFieldForm != null)
					linearAddFieldForm.setVisibility(View.GONE);
				if(etxtFieldName != null)
					etxtFieldName.setText("");
				if(etxtValues != null)
					etxtValues.setText("");
				if(etxtDefaultValue != null)
					etxtDefaultValue.setText("");
				if(spnFieldType != null)
					spnFieldType.setSelection(0);

				if(progressDialog != null)
					progressDialog.dismiss();				
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}		
		}
	}
	
	/**
	 * Adds an activity type with actionType addType. The reply's data array is taken as the plan's
	 * full type list and replaces both the local list and the checkboxes.
	 */
	class AddActivityType extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("type", "pref-actupdate"));
				nameValuePairs.add(new BasicNameValuePair("actionType", "addType"));
				nameValuePairs.add(new BasicNameValuePair("type_title", activityType));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						// The local list is cleared before parsing, so a successful reply with an
						// empty data array leaves no types on screen.
						if(addedActivityTypeArrayList != null)
							addedActivityTypeArrayList.clear();
						JSONArray json2 = json.getJSONArray("data");
						if(json2 != null && json2.length() > 0)
						{
							for(int index=0; index<json2.length(); index++)
							{
								JSONObject json3 = json2.getJSONObject(index);
								if(json3 != null)
								{
									AddedActivityType addedActivityType = new AddedActivityType();
									addedActivityType.type_id = json3.getString("type_id");
									addedActivityType.plan_id = json3.getString("plan_id");
									addedActivityType.type_title = json3.getString("type_title");
									if(addedActivityTypeArrayList != null)
										addedActivityTypeArrayList.add(addedActivityType);
								}
							}
						}
						
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Add activity type failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(linearAddedActivityType != null)
					linearAddedActivityType.removeAllViews();
				if(addedActivityTypeArrayList != null && addedActivityTypeArrayList.size() > 0)
				{
					for(int index=0; index<addedActivityTypeArrayList.size(); index++)
					{
						AddedActivityType addedActivityType = addedActivityTypeArrayList.get(index);
						if(addedActivityType != null)
						{
							CheckBox chkBox = (CheckBox) getActivity().getLayoutInflater()
									.inflate(R.layout.plan_edit_settings_fragment_added_checked_box, null);
							chkBox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
							chkBox.setText(addedActivityType.type_title);
							if(linearAddedActivityType != null)
								linearAddedActivityType.addView(chkBox);
						}
					}
				}

				if(progressDialog != null)
					progressDialog.dismiss();	
				if(etxtActivityType != null)
					etxtActivityType.setText("");
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}
		}
	}
	
	/**
	 * Deletes the plan's single custom field with actionType delField and the fieldId of entry 0.
	 * On success the checkbox is removed, and the add button replaces the delete button.
	 */
	class DeleteAddedField extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("type", "pref-actupdate"));
				nameValuePairs.add(new BasicNameValuePair("actionType", "delField"));
				// get(0) throws on an empty list, before any request is sent. The catch then
				// passes the message to publishProgress, and status stays false.
				if(addedFieldArrayList != null && addedFieldArrayList.get(0) != null)
					nameValuePairs.add(new BasicNameValuePair("fieldId", addedFieldArrayList.get(0).fieldId));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Delete field failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
				// The local field list is not cleared on success. It is rebuilt on the next
				// preference load or successful add.
				if(linearAddedFields != null)
					linearAddedFields.removeAllViews();
				if(btnAddFields != null)
					btnAddFields.setVisibility(View.VISIBLE);
				btnDeleteFields.setVisibility(View.GONE);
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}		
		}
	}
	
	/**
	 * Deletes the picked activity types with actionType delType. As with adding, the reply's data
	 * array becomes the new full type list.
	 */
	class DeleteAddedActivityType extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("type", "pref-actupdate"));
				nameValuePairs.add(new BasicNameValuePair("actionType", "delType"));
				// ArrayList.toString formats the ids as "[a, b]". For example, picked ids 4 and 9
				// are sent as the single value "[4, 9]".
				nameValuePairs.add(new BasicNameValuePair("delType_value", deleteActivityTypeList.toString()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						if(addedActivityTypeArrayList != null)
							addedActivityTypeArrayList.clear();
						
						JSONArray json1 = json.getJSONArray("data");
						if(json1 != null && json1.length() > 0)
						{
							for(int index=0; index<json1.length(); index++)
							{
								JSONObject json2 = json1.getJSONObject(index);
								if(json2 != null)
								{
									AddedActivityType addedActivityType = new AddedActivityType();
									addedActivityType.type_id = json2.getString("type_id");
									addedActivityType.plan_id = json2.getString("plan_id");
									addedActivityType.type_title = json2.getString("type_title");
									if(addedActivityTypeArrayList != null)
										addedActivityTypeArrayList.add(addedActivityType);
								}
							}
						}
						
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Delete activity type failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(linearAddedActivityType != null)
					linearAddedActivityType.removeAllViews();
				if(addedActivityTypeArrayList != null && addedActivityTypeArrayList.size() > 0)
				{
					for(int index=0; index<addedActivityTypeArrayList.size(); index++)
					{
						AddedActivityType addedActivityType = addedActivityTypeArrayList.get(index);
						if(addedActivityType != null)
						{
							CheckBox chkBox = (CheckBox) getActivity().getLayoutInflater()
									.inflate(R.layout.plan_edit_settings_fragment_added_checked_box, null);
							chkBox.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf"));
							chkBox.setText(addedActivityType.type_title);
							if(linearAddedActivityType != null)
								linearAddedActivityType.addView(chkBox);
						}
					}
				}

				if(progressDialog != null)
					progressDialog.dismiss();				
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();				
			}
		}
	}
	
	/**
	 * Marks the plan as archived by posting listStatus Archive to the plan-status endpoint instead
	 * of the preferences one.
	 */
	class ArchiveThisPlan extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());				
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/updatePlanStatus.php?";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				if(myPlanToEdit != null)
					nameValuePairs.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("listStatus", "Archive"));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						publishProgress(json.getString("message"));
						status = true;
					}
					else
					{
						status = false;
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					publishProgress("Archived this plan failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			getActivity();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				// On success the hosting activity is closed, which leaves this settings screen. On
				// failure only the dialog is dismissed.
				if(getActivity() != null)
					getActivity().finish();
			}
			else
			{
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Asks whether the current user has a Slack email for this plan, with type getSlackEmail. A
	 * non-empty slackEmail counts as subscribed; an empty one, a failed auth or a network error
	 * counts as not subscribed.
	 */
	public class CheckExistEmail extends AsyncTask<Void, String, Boolean>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				nameValuePairs.add(new BasicNameValuePair("type", "getSlackEmail"));
				// plan_id is read without a null test. This task is only started from
				// FetchingPlanPreferences, which onResume runs only when myPlanToEdit is set.
				nameValuePairs.add(new BasicNameValuePair("planId", myPlanToEdit.plan_id));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject responseJson = new JSONObject(data.toString());
					if(responseJson.getString("userAuth").equals("success"))
					{
						if(responseJson.getString("slackEmail").length()>0){
							// The text field may only be changed on the UI thread, so the found
							// email is posted there. The lambda-free Runnable reads responseJson,
							// which is never reassigned, and so counts as effectively final.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										etxt_plan_edit_settings_fragment_slack_email_container.setText(responseJson.getString("slackEmail"));
									} catch (JSONException e) {
										Log.e("email_slack", e.toString());
										e.printStackTrace();
									}
								}
							});
							status = true;

						}else{
							status = false;
						}
					}
					else
					{
						status = false;
						publishProgress(responseJson.getString("message"));
					}
				}
				else
				{
					status = false;
					publishProgress("Profile Changes failed.");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Sets the button label and isSlackSubscribed together, so the next tap on the Slack
			// button sends an unsubscribe when true and an insert or update when false.
			if(result)
			{
				progressDialog.dismiss();
				btn_slack_update.setText("Unscribe");
				// isSlackSubscribed decides what the next tap on btn_slack_update does: true sends an
				// unsubscribe, false sends an insert or update.
				isSlackSubscribed = true;
			}
			else
			{
				btn_slack_update.setText("Subscribe");
				progressDialog.dismiss();
				isSlackSubscribed = false;
			}
		}
	}

	/**
	 * Subscribes or unsubscribes the current user's Slack email for this plan. The type string
	 * passed in chooses both the request and the UI update done afterwards.
	 */
	public class SlackUpdateEmail extends AsyncTask<Void, String, Boolean>
	{
		String email = "";
		String type = "";

		public SlackUpdateEmail(String email, String type){
			this.email = email;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean status = false;
			try
			{
				String url = "https://service-host.example/api/userDetails.php";
				StringBuilder data = new StringBuilder();
				CustomHttpClient client = new CustomHttpClient();
				HttpClient httpclient = client.getCustomHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader ("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

				// Only an insert or update sends slackEmail. An unsubscribe sends just the type
				// with the plan and user ids, and a type matching neither string sends no type at
				// all.
				if(type.equals("insertUpdateSlackEmail")){
					nameValuePairs.add(new BasicNameValuePair("type", "insertUpdateSlackEmail"));
					nameValuePairs.add(new BasicNameValuePair("slackEmail", email));
				}

				if(type.equals("unsubscribeSlackEmail")){
					nameValuePairs.add(new BasicNameValuePair("type", "unsubscribeSlackEmail"));
				}

				// The plan and user ids are added for both request types, after the type-specific
				// pairs.
				nameValuePairs.add(new BasicNameValuePair("planId", myPlanToEdit.plan_id));
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));



				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				int responseStatus = response.getStatusLine().getStatusCode();
				if(responseStatus == 200)
				{
					HttpEntity r_entity = response.getEntity();
					data.append(convertStreamToString(r_entity.getContent()));
					Log.d("JSON REsponse", data.toString());
					JSONObject json = new JSONObject(data.toString());					
					if(json.getString("userAuth").equals("success"))
					{
						status = true;
					}
					else
					{
						status = false;
						publishProgress(json.getString("message"));
					}
				}
				else
				{
					status = false;
					publishProgress("Profile Changes failed.");
				}
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result)
			{

				progressDialog.dismiss();

				// After a subscribe the typed email is kept in the field, and after an unsubscribe
				// the field is emptied. Each branch sets isSlackSubscribed to match.
				if(type.equals("insertUpdateSlackEmail")){
					Toast.makeText(getContext(),"Email address was subscribe",Toast.LENGTH_SHORT).show();
					btn_slack_update.setText("Unsubscribe");
					etxt_plan_edit_settings_fragment_slack_email_container.setText(email);
					isSlackSubscribed=true;

				}

				if(type.equals("unsubscribeSlackEmail")){
					Toast.makeText(getContext(),"Email address was unsubscribe",Toast.LENGTH_SHORT).show();
					btn_slack_update.setText("Subscribe");
					etxt_plan_edit_settings_fragment_slack_email_container.setText("");
					isSlackSubscribed=false;
				}


			}
			else
			{
				progressDialog.dismiss();
				Toast.makeText(getContext(),"Something wrong",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the whole response body line by line with the platform's default charset and joins the
	 * lines with no separator, which is harmless for JSON. For example, "{\n\"a\":1}" becomes
	 * "{\"a\":1}". The input stream is closed in finally, even when reading throws.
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
