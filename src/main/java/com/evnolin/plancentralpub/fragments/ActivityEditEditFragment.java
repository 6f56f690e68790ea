/*
 * Shows one plan activity in an editable form and sends edits, assignee changes and deletion to
 * the server as form posts. onCreateView fills the title, description, priority, status, end date,
 * optional custom field, entered date and type from the public activityToEdit field, and leaves
 * the form empty when that field is null at that point. onResume reapplies the stored values and
 * starts the network loads: FetchAssignees lists the current assignees as text rows and then
 * starts FetchSharedUser, which fills the assignee spinner, while FetchProjectTaskStatus replaces
 * the status choices. saveEditedActivity copies the widgets into string fields and runs
 * SaveEditedActivity; on success that task runs UpdateAssignees, which sends the ids gathered in
 * GlobalConfig.assigneesId and finishes the host. The host is cast to ActivityEdit throughout, and
 * several lists in GlobalConfig are cleared and refilled by these tasks.
 */
package com.evnolin.plancentralpub.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.GlobalActivity;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import view.popups.PopupActivityInfo;

/**
 * The AsyncTask inner classes read this fragment's fields when they run rather than taking
 * arguments, so the values they send or show are whatever the fields hold at that moment.
 */
public class ActivityEditEditFragment extends Fragment {

	/**
	 * Root of the inflated form. Every findViewById lookup goes through it, it anchors the delete
	 * popup, and onDestroy sets it to null.
	 */
	private View editActivityView;
	/**
	 * Content of the delete confirmation popup, holding the btn_ok and btn_cancel buttons wired in
	 * onCreateView.
	 */
	private View deleteActivityView;
	/**
	 * The activity being edited. onCreateView and onResume check it for null, but
	 * saveEditedActivity and the network tasks use it without a check.
	 */
	public PlanActivity activityToEdit;

	private TextView txtActivityTitle;
	private TextView txtActivityDescription;
	private TextView txtActivityStartDate;
	private TextView txtActivityEndDate;
	private TextView txtActivityWho;

	private EditText etxtActivityTitle;
	private EditText etxtActivityDescription;

	/**
	 * These five strings are a snapshot taken by saveEditedActivity and read by SaveEditedActivity
	 * on its background thread, so the request carries the form as it was when save was pressed.
	 */
	private String activityTitle;
	private String activityDescription;
	private String activityPriority;
	private String activityStatus;
	private String activityEndDate;

	private Spinner spnActivityPriority;
	private Spinner spnActivityStatus;

	/**
	 * The end-date dialog is built once in onCreateView, and its listener writes the picked date
	 * into txtActivityEndDate's text and tag.
	 */
	private DatePickerDialog.OnDateSetListener endDatePickerListener;
	private DatePickerDialog endDatePickerDialog;

	private LinearLayout btnActivityDelete;

	/**
	 * One progress dialog shared by SaveEditedActivity, FetchProjectTaskStatus and DeleteActivity.
	 * Each of them creates it only if it is null, shows it, and later dismisses it while keeping
	 * the instance for reuse.
	 */
	private ProgressDialog progressDialog;

	private PopupWindow deleteAvtivityPopup;
	/**
	 * Holds one TextView per assignee, added by FetchAssignees. onResume empties it before each
	 * reload so the rows do not pile up across resumes.
	 */
	private LinearLayout linaerAssigneesContainers;
	/**
	 * Backing list of spnProjectTaskAdapter. It is changed in place so the adapter picks up new
	 * statuses after notifyDataSetChanged.
	 */
	ArrayList<String> listProjectTaskStatus ;
	

	private Typeface defaultTypeface;

	private TextView text_delete;

	private LinearLayout attach_files,activity_notes;

	private TextView attachment;

	private TextView notes_date;

	private TextView notes_name;

	private TextView notes_about;

	private TextView textView2;

	private LinearLayout customLnrContainer;

	private EditText customEtxtField;

	private TextView customTxtName;

	private Spinner customSpnField;

	private CheckBox customChkField;
	/**
	 * Value sent as fieldValue. saveEditedActivity sets it only when the activity has a custom
	 * field.
	 */
	private String activityCustom;
	private ImageView img_info;

	/**
	 * Server date format yyyy-MM-dd. It parses the stored entered date and formats picked dates
	 * before they are sent.
	 */
	private DateFormat dateFormatServer;

	/**
	 * Display date format, taken from activityToEdit.dateFormat, with dd-MM-yyyy as the fallback.
	 * Picked dates are shown in this format, and the info popup receives it too.
	 */
	private SimpleDateFormat simpledateFormat;

	private DatePickerDialog enteredDatePicker;

	private OnDateSetListener enteredDatePickerListener;

	private TextView txt_entered_date;

	private View container_entered_date;

	/**
	 * Copied from txt_entered_date's tag in saveEditedActivity. When it is null, the actStartDate
	 * parameter is not added to the update request.
	 */
	private String activityEnteredDate;
	/**
	 * Today's date, captured in onCreateView, is the starting date of both pickers. month is
	 * zero-based, as Calendar.MONTH returns it and DatePickerDialog expects it.
	 */
	private int year;
	private int month;
	private int day;
	private View container_activity_type;
	private Spinner spn_activity_type;
	/**
	 * Starts as the stored type id in initActivityType and is replaced in saveEditedActivity from
	 * the spinner position. While it is null the type_id parameter is left out.
	 */
	private String activityTypeId;

	private Spinner spn_activity_assigned_people;

	/**
	 * listAssigned is the adapter's own backing list, so FetchSharedUser refills it in place and
	 * calls notifyDataSetChanged instead of creating a new adapter.
	 */
	ArrayAdapter<Contact> assignedAdapter;
	ArrayList<Contact> listAssigned;
	String[] assignedStringArray;
	
	/**
	 * An empty Contact until FetchSharedUser parses an assignee entry. Its whoAddressId decides
	 * which shared user goes to the top of the assignee spinner.
	 */
	Contact currentAssignee=new Contact();
	CustomSpinnerAdapter spnProjectTaskAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resets a shared static value each time this fragment is created, before the framework
		// restores any state.
		GlobalActivity.nameActivity = null;
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout parameters are not resolved against
		// container; the framework attaches the returned view itself.
		editActivityView = inflater.inflate(R.layout.activity_edit_edit_fragment,null);

		// The popup layout is inflated here so its OK and Cancel buttons can be wired below, and
		// the same popup is reused on every delete tap.
		deleteActivityView = inflater.inflate(R.layout.activity_delete_popup,	null);

		defaultTypeface = Typeface.SANS_SERIF;
		
		txtActivityTitle = (TextView) editActivityView.findViewById(R.id.txt_activity_edit_edit_fragment_title);
		txtActivityTitle.setTypeface(defaultTypeface);

		// The spinner starts with an empty list. FetchSharedUser fills it later, putting the
		// current assignee first and "Not Assigned" at the end.
		listAssigned=new ArrayList<>();
		spn_activity_assigned_people = (Spinner) editActivityView.findViewById(R.id.spn_activity_assigned_people);
		assignedAdapter=new ArrayAdapter<Contact>(getActivity(),R.layout.custom_spiner_2, listAssigned);
		spn_activity_assigned_people.setAdapter(assignedAdapter);
		spn_activity_assigned_people.setAdapter(assignedAdapter);
		spn_activity_assigned_people.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each selection replaces the previous one, so assigneesId holds one id
				// afterwards. Picking "Not Assigned" stores its empty contactId. The spinner also
				// reports its initial selection once the list is filled, so the first entry is
				// recorded here without a tap.
				GlobalConfig.assigneesId.clear();
				Contact selected=assignedAdapter.getItem(position);
				GlobalConfig.assigneesId.add(selected.contactId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		
		attach_files = (LinearLayout) editActivityView
				.findViewById(R.id.attach_files);
		activity_notes = (LinearLayout) editActivityView
				.findViewById(R.id.activity_notes);
		try
		{
			// Passes the activity's unread-note value to the host. A failing cast or call is
			// logged and the form still builds.
			if(activityToEdit!=null&&activityToEdit.unread_message!=null)
			{
				((ActivityEdit)getActivity()).setUnreadNotes(activityToEdit.unread_message);
			}
		}
		catch(Exception e)
		{
			Log.e("PC_new", "ActivityEditEditFragment",e);
		}
		etxtActivityTitle = (EditText) editActivityView
				.findViewById(R.id.etxt_activity_edit_edit_fragment_title);
		// Stops an enclosing scrolling parent from stealing drags that start on the title field,
		// so the field itself can scroll.
		etxtActivityTitle.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);

				// ACTION_MASK strips the pointer-index bits so multi-touch events compare
				// correctly. Releasing on ACTION_UP lets the parent intercept the next gesture
				// again.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				// Returning false leaves the event to the EditText's own handling, so cursor
				// placement and focus still work.
				return false;
			}
		});
		
		etxtActivityTitle.setTypeface(defaultTypeface);

		customLnrContainer = (LinearLayout) editActivityView
				.findViewById(R.id.linear_activity_edit_edit_fragment_custom_container);
		customTxtName = (TextView) editActivityView
				.findViewById(R.id.txt_activity_edit_edit_fragment_custom);
		customTxtName.setTypeface(defaultTypeface);
		
		text_delete = (TextView) editActivityView
				.findViewById(R.id.text_delete);
		text_delete.setTypeface(defaultTypeface);
		attachment = (TextView) editActivityView
				.findViewById(R.id.attachment);
		attachment.setTypeface(defaultTypeface);
		notes_date = (TextView) editActivityView
				.findViewById(R.id.notes_date);
		notes_date.setTypeface(defaultTypeface);
		notes_name = (TextView) editActivityView
				.findViewById(R.id.notes_name);
		notes_name.setTypeface(defaultTypeface);
		notes_about = (TextView) editActivityView
				.findViewById(R.id.notes_about);
		notes_about.setTypeface(defaultTypeface);
		textView2 = (TextView) editActivityView
				.findViewById(R.id.textView2);
		textView2.setTypeface(defaultTypeface);

		customChkField = (CheckBox) editActivityView
				.findViewById(R.id.chk_activity_edit_edit_fragment_custom);
		customEtxtField = (EditText) editActivityView
				.findViewById(R.id.edt_activity_edit_edit_fragment_custom);
		customEtxtField.setTypeface(defaultTypeface);

		customSpnField = (Spinner) editActivityView
				.findViewById(R.id.spn_activity_edit_edit_fragment_custom);

		try {
			if(activityToEdit!=null){
				// The custom block appears only when field_name is non-null, non-empty and not the
				// literal text "null" after trimming; otherwise it is hidden.
				if(activityToEdit.field_name != null && !activityToEdit.field_name.equals("") && !activityToEdit.field_name.trim().equals("null") ){
					customLnrContainer.setVisibility(View.VISIBLE);
					customTxtName.setText(activityToEdit.field_name.trim());
					
					// For a field_type other than the four handled codes, the container stays
					// visible with its label but no input widget is shown.
					if(activityToEdit.field_type.equals("1")){
						//Edit text 
						customEtxtField.setVisibility(View.VISIBLE);
						try
						{
							// The default serves as both the hint and the tag. saveEditedActivity
							// sends the tag when the text is left empty, so an untouched field
							// submits its default.
							customEtxtField.setHint(activityToEdit.field_default);
							customEtxtField.setTag(activityToEdit.field_default);
						}
						catch(Exception e)
						{
							Log.e("PC_new", "activityToEdit.field_default",e);
						}
						customEtxtField.setText(activityToEdit.field_curent_val);
						
						customEtxtField.setOnTouchListener(new View.OnTouchListener() {
							// Setting on Touch Listener for handling the touch inside ScrollView
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Disallow the touch request for parent scroll on touch of child view
								v.getParent().requestDisallowInterceptTouchEvent(true);

								if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
									v.getParent().requestDisallowInterceptTouchEvent(false);
								}
								return false;
							}
						});

					}
					else if(activityToEdit.field_type.equals("2")){
						//Spinner
						CustomSpinnerAdapter customSpnAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.custom_spiner_22, activityToEdit.field_val.split(","));
						customSpnField.setVisibility(View.VISIBLE);
						customSpnField.setAdapter(customSpnAdapter);
						// The options are field_val split on commas, and SpinerSelcet compares
						// trimmed values. For field_val "Low, High" and a current value "High",
						// the split gives "Low" and " High", and index 1 is selected; a value not
						// in the list selects index 0.
						customSpnField.setSelection(SpinerSelcet(activityToEdit.field_val.split(","),activityToEdit.field_curent_val));
					}
					else if(activityToEdit.field_type.equals("3")){
						//multi lined edit text
						customEtxtField.setVisibility(View.VISIBLE);
						try
						{
							// With a blank default no hint or tag is set, so an empty text is sent
							// as empty. A null default throws here; the exception is logged and
							// the field also gets no hint.
							if(!activityToEdit.field_default.trim().isEmpty())
							{
							customEtxtField.setHint(activityToEdit.field_default);
							customEtxtField.setTag(activityToEdit.field_default);
							}
						}
						catch(Exception e)
						{
							
							Log.e("PC_new", "activityToEdit.field_default",e);
						}
						customEtxtField.setText(activityToEdit.field_curent_val);
						
						customEtxtField.setOnTouchListener(new View.OnTouchListener() {
							// Setting on Touch Listener for handling the touch inside ScrollView
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Disallow the touch request for parent scroll on touch of child view
								v.getParent().requestDisallowInterceptTouchEvent(true);

								if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
									v.getParent().requestDisallowInterceptTouchEvent(false);
								}
								return false;
							}
						});
					}
					else if(activityToEdit.field_type.equals("4")){
						//Checkbox
						customChkField.setVisibility(View.VISIBLE);
						// The box starts checked only when the current value equals field_val.
						// saveEditedActivity sends field_val when checked and field_default when
						// unchecked.
						if(activityToEdit.field_val.equals(activityToEdit.field_curent_val)){
							customChkField.setChecked(true);
						}
					}
				}else{
					customLnrContainer.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {	
			// Any failure while building the custom field, such as a null field_type, hides the
			// whole block.
			customLnrContainer.setVisibility(View.GONE);
			e.printStackTrace();
		}
		if (activityToEdit != null) {
			etxtActivityTitle.setText(activityToEdit.plan_activity_name.trim());
		}
		if (activityToEdit != null) {
			try
			{
				// When latest_notes is null the resulting exception is logged, and the note rows
				// keep the text from the layout.
				notes_name.setText(activityToEdit.latest_notes.user_name);
				notes_date.setText(activityToEdit.latest_notes.date_add);
				notes_about.setText(activityToEdit.latest_notes.note);
			} catch (Exception e1)
			{
				Log.e("activityEdit", e1.toString());
			}
		}
		dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A null activity or a null pattern throws NullPointerException, and an invalid
			// pattern throws IllegalArgumentException; in each case the catch falls back to
			// dd-MM-yyyy.
			simpledateFormat = new SimpleDateFormat(activityToEdit.dateFormat);
			
		} catch (Exception e) {
			//set default format if can't find format ....
			simpledateFormat = new SimpleDateFormat("dd-MM-yyyy");
		}
		txtActivityDescription = (TextView) editActivityView
				.findViewById(R.id.txt_activity_edit_edit_fragment_description);
		txtActivityDescription.setTypeface(defaultTypeface);

		etxtActivityDescription = (EditText) editActivityView
				.findViewById(R.id.etxt_activity_edit_edit_fragment_description);
		etxtActivityDescription.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);

				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		etxtActivityDescription.setTypeface(defaultTypeface);

		if (activityToEdit != null) {
			etxtActivityDescription.setText(activityToEdit
					.plan_activity_description);
		}

		spnActivityPriority = (Spinner) editActivityView
				.findViewById(R.id.spn_activity_edit_edit_fragment_priority);
		// Options come from the plan_priority_array resource. The indexes below select by position
		// in that array, and a priority matching none of the three names leaves the first item
		// selected.
		CustomSpinnerAdapter priorityAdapter = new CustomSpinnerAdapter(	getActivity(),R.layout.custom_spiner_2, getResources().getStringArray(	R.array.plan_priority_array));
		priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnActivityPriority.setAdapter(priorityAdapter);

		if (activityToEdit != null) {
			if (activityToEdit.plan_activity_priority.equals("High"))	spnActivityPriority.setSelection(0);
			else if (activityToEdit.plan_activity_priority.equals("Medium"))	spnActivityPriority.setSelection(1);
			else if (activityToEdit.plan_activity_priority.equals("Low"))	spnActivityPriority.setSelection(2);
			
			}
		// The status list is still empty here. FetchProjectTaskStatus later fills it and selects
		// the entry whose name equals plan_activity_status, so the index choices below have no
		// entries to point at yet.
		listProjectTaskStatus = new ArrayList<String>();
		spnActivityStatus = (Spinner) editActivityView.findViewById(R.id.spn_activity_edit_edit_fragment_status);
		spnProjectTaskAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.custom_spiner_2, listProjectTaskStatus);
		spnProjectTaskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnActivityStatus.setAdapter(spnProjectTaskAdapter);

		if (activityToEdit != null) {
			if (activityToEdit.plan_activity_status.equals("To Do"))	spnActivityStatus.setSelection(0);
			else if (activityToEdit.plan_activity_status.equals("Doing"))	spnActivityStatus.setSelection(1);
			else if (activityToEdit.plan_activity_status.equals("Hold"))	spnActivityStatus.setSelection(2);
			else if (activityToEdit.plan_activity_status.equals("Pending"))	spnActivityStatus.setSelection(3);
			else if (activityToEdit.plan_activity_status.equals("Done"))	spnActivityStatus.setSelection(4);
			else if (activityToEdit.plan_activity_status.equals("Late"))	spnActivityStatus.setSelection(5);
			}

		// Both the attachments row and the notes row open the same notes screen through the host.
		attach_files.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityEdit) getActivity()).setNotesFragment();
			}
		});

		activity_notes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActivityEdit) getActivity()).setNotesFragment();
			}
		});

		txtActivityEndDate = (TextView) editActivityView.findViewById(R.id.txt_activity_edit_edit_fragment_end_date);
		txtActivityEndDate.setTypeface(defaultTypeface);

		
		// With an empty tag and no stored end date, saveEditedActivity reads "", fails to parse
		// it, keeps "", and its length check shows the "enter all fields" toast until a date is
		// picked.
		txtActivityEndDate.setTag("");

		if (activityToEdit != null) {
			String endDate = activityToEdit.plan_activity_end_date;
			if (endDate != null) {
				// The tag keeps the stored server value even for "0000-00-00", while the text
				// stays blank for that value; any other stored date is shown as it comes from the
				// server.
				txtActivityEndDate.setTag(endDate);
				if (!endDate.equals("0000-00-00")) {
					txtActivityEndDate.setText(endDate);
				}
			}

		}

		txtActivityEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Log.d("ActivityEditEditFragment txtActivityEndDate onClick", "ActivityEditEditFragment txtActivityEndDate onClick");
					// The dialog opens at the date captured in year, month and day below, not at
					// the stored end date.
					endDatePickerDialog.show();
				} catch (Exception e) {
					Log.e("ActivityEditEditFragment txtActivityEndDate onClick Exception", "ActivityEditEditFragment txtActivityEndDate onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		btnActivityDelete = (LinearLayout) editActivityView
				.findViewById(R.id.btn_activity_edit_edit_fragment_delete);
		try
		{
			// In view mode, as reported by the host, the delete button is hidden. If the cast or
			// call fails, the layout's own visibility stays.
			if(((ActivityEdit)getActivity()).isView())
			{
				btnActivityDelete.setVisibility(View.GONE);
			}
			else
			{
				btnActivityDelete.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e)
		{
			Log.e("PC_new", "btnActivityDelete",e);
		}
		btnActivityDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					Log.d("ActivityEditEditFragment btnActivityDelete onClick", "ActivityEditEditFragment btnActivityDelete onClick");
					if(deleteAvtivityPopup!=null)
					{
						// The popup covers the whole window and is centred over the fragment's
						// root view. Its OK and Cancel buttons decide what happens next.
						deleteAvtivityPopup.showAtLocation(editActivityView, Gravity.CENTER, 0, 0);						
					}
					
				}
				catch (Exception e)
				{
					Log.e("ActivityEditEditFragment btnActivityDelete onClick Exception", "ActivityEditEditFragment btnActivityDelete onClick Exception");
					e.printStackTrace();
				}
			}
		});

		linaerAssigneesContainers = (LinearLayout) editActivityView.findViewById(R.id.linear_activity_edit_edit_fragment_who_name_container);
		
		txtActivityWho = (TextView) editActivityView.findViewById(R.id.txt_activity_edit_edit_fragment_label_who);
		txtActivityWho.setTypeface(defaultTypeface);
		// Writes the picked date in display format to both the text and the tag. The tag then
		// differs from plan_activity_end_date, which makes saveEditedActivity parse it back into
		// server format before sending.
		endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int _year, int _month,int _day) {
				try
				{
					Log.d("ActivityEditEditFragment endDatePickerListener onDateSet", "ActivityEditEditFragment endDatePickerListener onDateSet");
					String fDate = "";
					Calendar newDate = Calendar.getInstance();
					// The month arrives zero-based from the picker, matching Calendar.set. The
					// time of day stays at now, and the date format ignores it.
					newDate.set(_year, _month, _day);
					fDate = simpledateFormat.format(newDate.getTime());
					txtActivityEndDate.setText(fDate);
					txtActivityEndDate.setTag(fDate);
				} catch (Exception e)
				{
					Log.e("ActivityEditEditFragment endDatePickerListener onDateSet Exception", "ActivityEditEditFragment endDatePickerListener onDateSet Exception");
					e.printStackTrace();
				} 
			}
		};
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		endDatePickerDialog = new DatePickerDialog(getActivity(),endDatePickerListener, year, month, day);
		endDatePickerDialog.setTitle("End Date");

		// Full-screen and focusable, so touches and keys go to the popup while it is shown.
		deleteAvtivityPopup = new PopupWindow(deleteActivityView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		deleteAvtivityPopup.setTouchable(true);
		deleteAvtivityPopup.setFocusable(true);
		deleteAvtivityPopup.setBackgroundDrawable(getResources().getDrawable(	R.drawable.blank_background));

		Button btnOk = (Button) deleteActivityView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					Log.d("ActivityEditEditFragment alertDialogBuilder Positive onClick", "ActivityEditEditFragment alertDialogBuilder Positive onClick");
					// Offline, a toast appears and the popup stays open. Online with a stored user
					// id, DeleteActivity runs and finishes the host on success; without a user id
					// nothing happens.
					if(GlobalConfig.checkInternetConnection(getActivity()))
					{
						if(activityToEdit!=null&&CurrentUserInfo.getUserStringPref(getActivity(), "userId")!=null)
						{
							new DeleteActivity().execute();							
						}
					}
					else
					{
						Toast toast = Toast.makeText(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				catch(Exception e)
				{

					Log.e("ActivityEditEditFragment alertDialogBuilder Positive onClick Exception", "ActivityEditEditFragment alertDialogBuilder Positive onClick Exception");				
				}
			}
		});

		Button btnCancel = (Button) deleteActivityView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the popup; the same instance is shown again on the next delete
				// tap.
				deleteAvtivityPopup.dismiss();
			}
		});
		img_info = (ImageView) editActivityView.findViewById(R.id.img_info);
		img_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					Log.d("PC_new", "PopupActivityInfo-table");
					// The info popup receives the activity's info and the display format. A null
					// activityToEdit raises the NullPointerException that is caught and logged
					// here.
					PopupActivityInfo.with(getContext())
							.info(activityToEdit.getInfo(),simpledateFormat)
							.show();
				}
				catch(NullPointerException e)
				{
					Log.e("PC_new", "ActivityEditEditFragment",e);
				}
			}
		});
		// Without an activity, neither initializer runs, so txt_entered_date and spn_activity_type
		// stay null. saveEditedActivity catches the failures that follow from that.
		if(activityToEdit!=null)
		{
			initEnteredDate(activityToEdit.isEnableEntered());
			initActivityType(activityToEdit.isEnableType());
		}
		return editActivityView;
	}

	/**
	 * Reads activityToEdit.isEnableType() itself rather than isEnable; the only call passes that
	 * same value. The spinner labels from getTypeListString line up by index with getTypeList, and
	 * saveEditedActivity relies on that to map a position back to a type id.
	 */
	private void initActivityType(boolean isEnable) {
		container_activity_type = editActivityView.findViewById(R.id.container_activity_type);
		spn_activity_type = (Spinner) editActivityView.findViewById(R.id.spn_activity_type);
		
		try
		{
			if(activityToEdit.isEnableType())
			{	
				container_activity_type.setVisibility(View.VISIBLE);
				
				CustomSpinnerAdapter customSpnAdapter = new CustomSpinnerAdapter(getActivity(), R.layout.custom_spiner_2, activityToEdit.getTypeListString());
				customSpnAdapter.setDropDownViewResource(R.layout.custom_spiner_2);
				spn_activity_type.setAdapter(customSpnAdapter);
				spn_activity_type.setPrompt("Type");
				activityTypeId = activityToEdit.plan_activity_type_id;
				Log.d("PC_new", "activityTypeId = "+activityTypeId);
				// The loop does not stop at a match, so the last entry with the stored id is
				// selected; with no match the spinner stays on its first item.
				for (int i = 0; i < activityToEdit.getTypeList().size(); i++)
				{
					if(activityToEdit.getTypeList().get(i).getType_id().equals(activityTypeId))
					{
						spn_activity_type.setSelection(i);
					}
				}
			}
			else
			{
				 container_activity_type.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			Log.e("PC_new", "Activity type",e);
		}
		
	}

	/**
	 * Shows and wires the entered-date row only when isEnable is true; otherwise the row is hidden
	 * and txt_entered_date gets no tag and no listener.
	 */
	private void initEnteredDate(boolean isEnable) {
		container_entered_date = editActivityView.findViewById(R.id.container_entered_date);
		txt_entered_date = (TextView) editActivityView.findViewById(R.id.txt_entered_date);

		try
		{
			if(isEnable)
			{	container_entered_date.setVisibility(View.VISIBLE);
				
				txt_entered_date.setTypeface(defaultTypeface);
				
				String ed = activityToEdit.getEnteredDate();
				// Unlike the end date, the entered-date tag always holds server format yyyy-MM-dd,
				// either the stored value, "0000-00-00" when missing, or the date picked in enteredDatePickerListener.
				// When the container is hidden the tag is never set, so actStartDate is left out
				// of the save.
				txt_entered_date.setTag(ed!=null?ed:"0000-00-00");
				if(ed!=null&&!ed.equals("0000-00-00"))
				{
				// If the stored date is not in server format, the ParseException jumps to the
				// outer catch. The tag is already set, but the picker below is never built, so
				// tapping the date does nothing.
				java.util.Date date = dateFormatServer.parse(ed);
				txt_entered_date.setText(simpledateFormat.format(date));
				}
				
				enteredDatePickerListener = new OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						try
						{
							Log.d("PC_new", "enteredDatePickerListener onDateSet");
							String fDate = "";
							String serverDate = "";
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, monthOfYear, dayOfMonth);
							fDate = simpledateFormat.format(newDate.getTime());
							// The text shows the display format and the tag holds the server
							// format, so saveEditedActivity can send the tag without converting
							// it.
							serverDate = dateFormatServer.format(newDate.getTime());
							txt_entered_date.setText(fDate);
							txt_entered_date.setTag(serverDate);
							
						}
						catch (Exception e)
						{
							Log.e("PC_new", "endDatePickerListener onDateSet",e);
						}
						
					}
				};
				// Like the end-date dialog, this one opens at the date captured in onCreateView.
				enteredDatePicker = new DatePickerDialog(getActivity(),enteredDatePickerListener, year, month, day);
				enteredDatePicker.setTitle("Entered Date");	
				txt_entered_date.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try
						{
							Log.d("PC_new", "ActivityEditEditFragment txt_entered_date onClick");
							enteredDatePicker.show();
						}
						catch(Exception e)
						{
							Log.e("PC_new", "txtActivityEndDate onClick" ,e);
						}
						
					}
				});
				
			}
			else
			{
				 container_entered_date.setVisibility(View.GONE);
			}
			
		}
		catch (Exception e)
		{
			Log.e("PC_new", "Entered date",e);
		}
		
	}

	/**
	 * Splits on '-' and joins the first three parts with '/', keeping their order, so "a-b-c"
	 * becomes "a/b/c". Input with fewer than two dashes throws ArrayIndexOutOfBoundsException.
	 */
	public String convertDate(String date) {
		String[] dateArr = date.split("-");
		return dateArr[0] + "/" + dateArr[1] + "/" + dateArr[2];
	}

	/**
	 * Returns the index of the first element equal to str after both are trimmed, or 0 when none
	 * match. A null str or element throws.
	 */
	private int SpinerSelcet(String[] element, String str) {
		for (int i = 0; i < element.length; i++) {
			if (element[i].trim().equals(str.trim())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Reads the widgets into the snapshot fields, converts the dates, works out the custom value
	 * and, if the form passes the checks below, starts SaveEditedActivity. Any unexpected
	 * exception is logged and nothing is sent.
	 */
	public void saveEditedActivity()
	{
		try
		{
			Log.d("ActivityEditEditFragment saveEditedActivity onClick", "ActivityEditEditFragment saveEditedActivity onClick");
			activityTitle = etxtActivityTitle.getText().toString().trim();
			Log.d("activityTitle", activityTitle);
			activityDescription = etxtActivityDescription.getText().toString().trim();
			Log.d("activityDescription", activityDescription);
			// If the priority spinner has no selection this throws, and the outer catch ends the
			// save silently.
			activityPriority = spnActivityPriority.getSelectedItem().toString();
			Log.d("activityPriority", activityPriority);
			// Before the status list has loaded there is no selected item; the empty string then
			// fails the check below and the toast appears.
			activityStatus = spnActivityStatus.getSelectedItem() != null ? spnActivityStatus.getSelectedItem().toString() : "";
			// A status list containing "In Progress" has it sent as "Doing". onResume treats both
			// names as index 1.
			if(activityStatus.equals("In Progress"))
			{
				activityStatus = "Doing";
			}
			Log.d("activityStatus", activityStatus);
			// The tag holds the stored server value, an empty string, or a picked date in display
			// format, depending on what happened to the end-date view.
			activityEndDate = txtActivityEndDate.getTag().toString();
			try
			{
				// txt_entered_date is null when initEnteredDate never ran. The exception is
				// caught, and activityEnteredDate keeps whatever it held before.
				Object enteredDateTag = txt_entered_date.getTag();
				if(enteredDateTag!=null)activityEnteredDate = enteredDateTag.toString();
			}
			catch(Exception e)
			{
				Log.e("PC_new", "activityEnteredDate Exception");
			}
			try
			{
				// Maps the spinner position back to a type id. An empty type list keeps the stored
				// id. A null list or spinner, or a position of -1 when nothing is selected,
				// throws; the exception is caught and the previous id stays.
				if(activityToEdit.getTypeList().size()>0)activityTypeId = activityToEdit.getTypeList().get(spn_activity_type.getSelectedItemPosition()).getType_id();
			}
			catch(Exception e)
			{
				Log.e("PC_new", "activityTypeId.Exception",e);
			}
			
			// The unchanged server value (yyyy-MM-dd or "0000-00-00") is sent untouched; only a
			// picked date is converted. If the parse fails, the tag value is sent without conversion.
			if (!activityEndDate.equals(activityToEdit.plan_activity_end_date)) {
				try
				{
					java.util.Date date = simpledateFormat.parse(activityEndDate);
					activityEndDate = dateFormatServer.format(date);
				} catch (ParseException e)
				{

					Log.e("error", e.toString());
				}
			}
			Log.d("activityEndDate", "activityEndDate "+activityEndDate);
			Log.d("activityEnteredDate", "activityEndDate "+activityEnteredDate);
			// Uses the same untrimmed condition as SaveEditedActivity, so activityCustom is
			// computed exactly when fieldValue is going to be sent.
			if(activityToEdit.field_name != null && !activityToEdit.field_name.equals("") && !activityToEdit.field_name.equals("null") )
			{
					if(activityToEdit.field_type.equals("1"))
					{
						//edit text 
						if(customEtxtField.getText().toString().trim().isEmpty()&&customEtxtField.getTag()!=null)
						{
							activityCustom=customEtxtField.getTag().toString();
						}
						else
						{
						activityCustom=customEtxtField.getText().toString();
						}
					}

					else if(activityToEdit.field_type.equals("2")){
						//spinner
						activityCustom=customSpnField.getSelectedItem().toString().trim();
					}

					else if(activityToEdit.field_type.equals("3")){
						//multi line edit text
						if(customEtxtField.getText().toString().trim().isEmpty()&&customEtxtField.getTag()!=null)activityCustom = customEtxtField.getTag().toString().trim();
						else activityCustom = customEtxtField.getText().toString().trim();
					}

					else if(activityToEdit.field_type.equals("4")){
					//check box
						if(customChkField.isChecked())
						{
							activityCustom = activityToEdit.field_val;
						}
						else
						{
							activityCustom = activityToEdit.field_default;
						}
					}
				
			}
			// Hides the soft keyboard using the window token of any attached view; the delete
			// button is used here.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btnActivityDelete.getApplicationWindowToken(), 0);
			if(GlobalConfig.checkInternetConnection(getActivity())){
				// The description may be empty. The entered date, type and custom value are not
				// checked before sending.
				if (activityTitle.length() > 0
						&& activityPriority.length() > 0
						&& activityStatus.length() > 0
						&& activityEndDate.length() > 0)
				{
					new SaveEditedActivity().execute();	
				} else {
					Toast toast = Toast.makeText(getActivity(),"Please enter all fields to edit activity.",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				Toast toast = Toast.makeText(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		catch(Exception e)
		{
			Log.e("PC_new", "ActivityEditEditFragment saveEditedActivity" ,e);
		}
	}

	
	@Override
	public void onResume() {
		// Runs on every resume, so the title, description, priority and status are reset from
		// activityToEdit, and the assignees and statuses are fetched again. Any edits typed before
		// the fragment paused are replaced.
		super.onResume();
		try{
			Log.d("ActivityEditEditFragment onResume", "ActivityEditEditFragment onResume");
			((ActivityEdit)getActivity()).checkPermission();
			if(activityToEdit!=null){
				etxtActivityTitle.setText(activityToEdit.plan_activity_name);
				etxtActivityDescription.setText(activityToEdit.plan_activity_description);
				
				if (activityToEdit.plan_activity_priority.equals("High"))
					spnActivityPriority.setSelection(0);
				else if (activityToEdit.plan_activity_priority
						.equals("Medium"))
					spnActivityPriority.setSelection(1);
				else if (activityToEdit.plan_activity_priority.equals("Low"))
					spnActivityPriority.setSelection(2);
				if(activityToEdit!=null){
					// Status names map to fixed indexes. FetchProjectTaskStatus later reselects by
					// name once the server list arrives.
					if (activityToEdit.plan_activity_status.equals("To Do"))
						spnActivityStatus.setSelection(0);
					else if (activityToEdit.plan_activity_status.equals("Doing") || activityToEdit.plan_activity_status.equals("In Progress"))
						spnActivityStatus.setSelection(1);
					else if (activityToEdit.plan_activity_status.equals("Hold"))
						spnActivityStatus.setSelection(2);
					else if (activityToEdit.plan_activity_status.equals("Pending"))
						spnActivityStatus.setSelection(3);
					else if (activityToEdit.plan_activity_status.equals("Done"))
						spnActivityStatus.setSelection(4);
					else if (activityToEdit.plan_activity_status.equals("Late"))
						spnActivityStatus.setSelection(5);
					spnActivityStatus.setTag(activityToEdit.plan_activity_status); 
				}
				try {
					String stDate = activityToEdit.plan_activity_start_date;

					if (stDate != null) {
						txtActivityStartDate.setTag(stDate);
						String sDate = stDate.substring(5, 7)+ "/"+ stDate.substring(8, 10)+ "/"+ stDate.substring(0, 4);
						if (sDate.equals("00/00/0000"))txtActivityStartDate.setText("");
						else txtActivityStartDate.setText(sDate);
					}
				} catch (Exception e) { 

				}
				String endDate = activityToEdit.plan_activity_end_date;
				if (endDate != null)
				{
					// Only the text is reset here. The end date's tag, which is what
					// saveEditedActivity sends, keeps the value set in onCreateView or by the
					// picker.
					if (endDate.equals("0000-00-00"))
					{
						txtActivityEndDate.setText("");
					}
					else
					{
						txtActivityEndDate.setText(endDate);
					}
				}
				// Access type "V" makes the title, description, priority, status, dates and delete
				// button inert, and closes the keyboard.
				if (activityToEdit.plan_activity_access_type.equals("V")) {
					etxtActivityTitle.setEnabled(false);
					etxtActivityDescription.setEnabled(false);
					spnActivityPriority.setEnabled(false);
					spnActivityStatus.setEnabled(false);
					try {
						txtActivityStartDate.setEnabled(false);
					} catch (Exception e) {
					}

					txtActivityEndDate.setEnabled(false);
					btnActivityDelete.setEnabled(false);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnActivityDelete.getApplicationWindowToken(), 0);
				}
				// Clears the assignee rows before FetchAssignees adds them again, so repeated
				// resumes do not duplicate them.
				if(linaerAssigneesContainers!=null)linaerAssigneesContainers.removeAllViews();
				if(GlobalConfig.checkInternetConnection(getActivity())){
					// AsyncTask.execute runs tasks one after another on a single background
					// thread, so FetchAssignees' request finishes before FetchProjectTaskStatus'
					// request starts. FetchSharedUser is queued only when FetchAssignees posts its
					// result.
					new FetchAssignees().execute();
					GlobalConfig.projectTaskStatusList.clear();
					new FetchProjectTaskStatus().execute();
				}else{
					Toast toast = Toast.makeText(getActivity(),getString(R.string.no_internet),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}	
		}catch(Exception e){
			Log.e("ActivityEditEditFragment onResume Exception", e.toString());
			e.printStackTrace();
		}


	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Drops references to views, dialogs and the snapshot strings. The progress dialog is
	 * dismissed first so it does not stay on screen after the fragment is gone. System.gc only
	 * requests a collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		editActivityView = null;
		txtActivityTitle = null;
		txtActivityDescription = null;
		txtActivityStartDate = null;
		txtActivityEndDate = null;
		etxtActivityTitle = null;
		etxtActivityDescription = null;
		spnActivityPriority = null;
		spnActivityStatus = null;
		btnActivityDelete = null;
		endDatePickerListener = null;
		endDatePickerDialog = null;
		if(progressDialog!=null)progressDialog.dismiss();
		progressDialog = null;
		deleteAvtivityPopup = null;
		activityTitle = null;
		activityDescription = null;
		activityPriority = null;
		activityStatus = null;
		activityEndDate = null;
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
	 * Posts type "act-update" with the snapshot fields. On success it starts UpdateAssignees, so
	 * assignee changes are sent only after the activity update succeeded.
	 */
	private class SaveEditedActivity extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
			// setContentView is called after show because ProgressDialog builds its default
			// content when first shown, which would replace a layout set earlier.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try
			{
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://tasks.example/api/userDetails.php?");
				// Each request carries the session token from user preferences in the Aut-Token
				// header.
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				
				// The number passed is only an initial capacity; the list grows past it as
				// parameters are added.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(activityToEdit.field_name != null && !activityToEdit.field_name.equals("") && !activityToEdit.field_name.equals("null") ? 9 : 8);
				nameValuePairs.add(new BasicNameValuePair("type","act-update"));
				if (activityToEdit != null) 
				{
					nameValuePairs.add(new BasicNameValuePair("userId",CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				}
				nameValuePairs.add(new BasicNameValuePair("actId",activityToEdit.plan_activity_id));
				nameValuePairs.add(new BasicNameValuePair("actName", activityTitle));
				nameValuePairs.add(new BasicNameValuePair("actStatus", activityStatus));
				nameValuePairs.add(new BasicNameValuePair("actEndDate", activityEndDate));
				nameValuePairs.add(new BasicNameValuePair("actPriority", activityPriority));
				nameValuePairs.add(new BasicNameValuePair("actDesc", activityDescription));
				// actStartDate and type_id are optional. They are added only when
				// saveEditedActivity produced a value for them.
				if(activityEnteredDate!=null)nameValuePairs.add(new BasicNameValuePair("actStartDate", activityEnteredDate));
				if(activityTypeId!=null)nameValuePairs.add(new BasicNameValuePair("type_id", activityTypeId));
				if(activityToEdit.field_name != null && !activityToEdit.field_name.equals("") && !activityToEdit.field_name.equals("null"))
				{
					Log.d("PC_new", "activityCustom = "+activityCustom);
					nameValuePairs.add(new BasicNameValuePair("fieldValue",activityCustom));
				}
				else
				{
					Log.d("PC_new", "1 = "+(activityToEdit.field_name != null)+"\n2 = "+!"".equals(activityToEdit.field_name)+"\n3 = "+ !"null".equals(activityToEdit.field_name));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				// Only an HTTP 200 response body is parsed. Any other status, a body that is not
				// JSON, or a missing userAuth or message key ends the task with false.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON REsponse", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					// Success depends on userAuth being "success". The message is published, but
					// this task's onProgressUpdate does not display it.
					if (jsonObject.getString("userAuth").equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}

				} else {
					publishProgress("Update Activity failed.");
					return false;
				}
				

			}
			catch (Exception e)
			{
				Log.e("PC_new", "SaveEditedActivity Exception",e);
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
			// On failure the dialog closes and the screen stays open with no message shown. On
			// success UpdateAssignees sends the assignee and then finishes the host.
			if (result) {

				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				new UpdateAssignees().execute();
				
			
			} else {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}	
			}

		}
	}

	/**
	 * Posts "who-list" for this activity and rebuilds GlobalConfig.planActivityAssigneesList. On
	 * the UI thread it turns that list into text rows and then starts FetchSharedUser, whatever
	 * the outcome.
	 */
	class FetchAssignees extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spn_activity_assigned_people.setClickable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost( "https://tasks.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("type", "who-list"));
				nameValuePairs.add(new BasicNameValuePair("actId",activityToEdit.plan_activity_id));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON REsponse", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					if (jsonObject.getString("userAuth").equals("success")) {
						JSONArray jsonAssignees = jsonObject.getJSONArray("data");
						// getJSONArray throws when "data" is missing instead of returning null, so
						// that case ends the task with false through the catch.
						if (jsonAssignees != null) {
							GlobalConfig.planActivityAssigneesList.clear();
							if (jsonAssignees.length() > 0) {
								for (int i = 0; i < jsonAssignees.length(); i++) {
									JSONObject assignee = jsonAssignees.getJSONObject(i);
									if (assignee != null) {
										Contact assignedUser = new Contact();
										assignedUser.contactId = assignee.getString("contactId");

										assignedUser.contactUserId = assignee.getString("contactUserId");
										assignedUser.contactName = assignee.getString("contactName");
										assignedUser.contactEmail = assignee.getString("contactEmail");

										// getString throws for a missing key and does not return
										// null, so the empty-string branches are not reached. A
										// missing phone, company or info key fails the whole task.
										if (assignee.getString("contactPhone") == null) {
											assignedUser.contactPhone = "";
										} else {
											assignedUser.contactPhone = assignee.getString("contactPhone");
										}

										if (assignee.getString("contactWorkPhone") == null) {
											assignedUser.contactWorkPhone = "";
										} else {
											assignedUser.contactWorkPhone = assignee.getString("contactWorkPhone");
										}

										if (assignee.getString("contactCompany") == null) {
											assignedUser.contactCompany = "";
										} else {
											assignedUser.contactCompany = assignee.getString("contactCompany");
										}

										if (assignee.getString("contactMoreInfo") == null) {
											assignedUser.contactMoreInfo = "";
										} else {
											assignedUser.contactMoreInfo = assignee.getString("contactMoreInfo");
										}

										GlobalConfig.planActivityAssigneesList.add(assignedUser);


									}
								}
							}
						}

						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}

				} else {
					publishProgress("Loading activity assignees failed.");
					return false;
				}
			} catch (Exception e) {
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
			// Each assignee becomes a row showing its name, or its email when the name is empty;
			// an empty list gives one "No Assignee" row.
			if (result) {
				spn_activity_assigned_people.setClickable(true);
				try {
					if (GlobalConfig.planActivityAssigneesList.size() > 0) {
						for (int i = 0; i < GlobalConfig.planActivityAssigneesList.size(); i++) {
							Contact assignedTo = GlobalConfig.planActivityAssigneesList	.get(i);
							if (assignedTo != null) {

								TextView txtAssigned = (TextView) getActivity().getLayoutInflater().inflate(R.layout.assignee_text_view,null);
								txtAssigned.setTypeface(defaultTypeface);
								if (assignedTo.contactName != null && !assignedTo.contactName.equals("")) {
									txtAssigned.setText(assignedTo.contactName);
								} else {
									txtAssigned.setText(assignedTo.contactEmail);
								}

								if (linaerAssigneesContainers != null)
									linaerAssigneesContainers.addView(txtAssigned);
							}
						}

					} else {
						TextView txtAssigned = (TextView) getActivity().getLayoutInflater().inflate(R.layout.assignee_text_view,null);
						txtAssigned.setTypeface(defaultTypeface);
						
							txtAssigned.setText("No Assignee");
						
						if (linaerAssigneesContainers != null)
							linaerAssigneesContainers.addView(txtAssigned);
					}
				} catch (Exception e) {
					
				}

				// FetchSharedUser is started on both outcomes, so the assignee spinner is filled
				// even when this list failed to load.
				new FetchSharedUser().execute();
			} else {
				spn_activity_assigned_people.setClickable(true);
				new FetchSharedUser().execute();
				
			}

		}
	}
	/**
	 * Posts "who-change" with GlobalConfig.assigneesId in List.toString form. One id "12" is sent
	 * as "[12]", and the empty id of "Not Assigned" is also sent as "[]".
	 */
	class UpdateAssignees extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spn_activity_assigned_people.setClickable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost( "https://tasks.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("type", "who-change"));
				nameValuePairs.add(new BasicNameValuePair("actId",activityToEdit.plan_activity_id));
				nameValuePairs.add(new BasicNameValuePair("txtArrWho",GlobalConfig.assigneesId.toString()));
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				Log.d("id", ""+GlobalConfig.assigneesId.toString());
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON REsponse", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					if (jsonObject.getString("userAuth").equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}

				} else {
					publishProgress("Update assignees failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				spn_activity_assigned_people.setClickable(true);
				
				// On success the host activity is finished. On failure the spinner is made
				// clickable again and the screen stays open.
				if(getActivity()!=null)getActivity().finish();
				
			} else {
				spn_activity_assigned_people.setClickable(true);
				
			}

		}
	}
	/**
	 * Rebuilds listAssigned from the plan's shared users and records the current assignee in
	 * currentAssignee. onPostExecute then reorders the list for the spinner.
	 */
	class FetchSharedUser extends AsyncTask<Void, String, Boolean> {
		/**
		 * Filled on the background thread and copied on the UI thread in onPostExecute, so
		 * listAssigned is only touched on the UI thread.
		 */
		private final ArrayList<Contact> fetchedUsers = new ArrayList<Contact>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			spn_activity_assigned_people.setClickable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost( "https://tasks.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("type", "get-sharePlan"));
				nameValuePairs.add(new BasicNameValuePair("listId",activityToEdit.plan_activity_plan_id));
				nameValuePairs.add(new BasicNameValuePair("actId",activityToEdit.plan_activity_id));
				nameValuePairs.add(new BasicNameValuePair("userId",CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON REsponse", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					if (jsonObject.getString("userAuth").equals("success")) {
						JSONArray jsonSharedArray = jsonObject.getJSONArray("data");
						if (jsonSharedArray != null) {
						fetchedUsers.clear();
							if (jsonSharedArray.length() > 0) {
								for (int i = 0; i < jsonSharedArray.length(); i++) {
									JSONObject sharedUserObj = jsonSharedArray.getJSONObject(i);
									if (sharedUserObj != null) {
										Contact sharedusers=new Contact();
										// The user's userId becomes contactId, which is what
										// onPostExecute compares with the assignee's whoAddressId,
										// and what the spinner listener adds to assigneesId.
										sharedusers.contactId=sharedUserObj.getString("userId");
										// Optional keys are checked with has() first and default
										// to "", so users without phone or company data are still
										// parsed.
										if(sharedUserObj.has("contactUserId"))
										{
										if(sharedUserObj.getString("contactUserId")!=null)
										{
											sharedusers.contactUserId=sharedUserObj.getString("contactUserId");

										}else{
											sharedusers.contactUserId="";
										}
										}
										else
										{
											sharedusers.contactUserId="";
										}
										
										// userPick is copied only when present and otherwise stays
										// at the Contact default.
										if(sharedUserObj.has("userPick"))sharedusers.userPick=sharedUserObj.getString("userPick");
										sharedusers.contactName=sharedUserObj.getString("userFullName");
										sharedusers.contactEmail=sharedUserObj.getString("userEmail");
										if(sharedUserObj.has("contactPhone"))
										{
											if(sharedUserObj.getString("contactPhone")==null){
												sharedusers.contactPhone="";        
											}else{
												sharedusers.contactPhone=sharedUserObj.getString("contactPhone");        
											}
										}
										else
										{
											sharedusers.contactPhone="";
										}
										if(sharedUserObj.has("contactWorkPhone"))
										{
											if(sharedUserObj.getString("contactWorkPhone")==null){
												sharedusers.contactWorkPhone="";        
											}else{
												sharedusers.contactWorkPhone=sharedUserObj.getString("contactWorkPhone");        
											}
										}
										else
										{
											sharedusers.contactWorkPhone="";
										}
										if(sharedUserObj.has("contactCompany"))
										{
											if(sharedUserObj.getString("contactCompany")==null){
												sharedusers.contactCompany="";        
											}else{
												sharedusers.contactCompany=sharedUserObj.getString("contactCompany");        
											}
										}
										else
										{
											sharedusers.contactCompany="";
										}
										if(sharedUserObj.has("contactMoreInfo"))
										{
											if(sharedUserObj.getString("contactMoreInfo")==null){
												sharedusers.contactMoreInfo="";        
											}else{
												sharedusers.contactMoreInfo=sharedUserObj.getString("contactMoreInfo");        
											}
										}
										else
										{
											sharedusers.contactMoreInfo="";
										}
										fetchedUsers.add(sharedusers);
									}
								}
							}
						}
						
						// The shared-users data and this "assignee" array are read from the same
						// response, and GlobalConfig.planActivityAssigneesList is cleared again
						// here.
						JSONArray assigneeJsonArray = jsonObject.getJSONArray("assignee");
						if (assigneeJsonArray != null) {
							GlobalConfig.planActivityAssigneesList.clear();
							if (assigneeJsonArray.length() > 0) {
								for (int i = 0; i < assigneeJsonArray.length(); i++) {
									JSONObject assignee = assigneeJsonArray.getJSONObject(i);
									if (assignee != null) {
										Contact assigneeEntry=new Contact();
										assigneeEntry.whoActId=assignee.getString("whoActId");
										assigneeEntry.whoAddressId=assignee.getString("whoAddressId");
										assigneeEntry.whoId=assignee.getString("whoId");
										assigneeEntry.whoPlanId=assignee.getString("whoPlanId");

										// Only the last entry of the "assignee" array survives in
										// currentAssignee. getJSONArray throws when that key is absent,
										// which ends the task with false.
										currentAssignee=assigneeEntry;
										
									}
								}
							}

						}

						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading plan shared user failed.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try
			{
				if (result) {
					spn_activity_assigned_people.setClickable(true);
						ArrayList<Contact> sharedUsers=new ArrayList<Contact>(fetchedUsers);
					try
					{
						// The current assignee goes first, then the other users in server order,
						// then "Not Assigned". With users ids 3 and 5 and whoAddressId "5", the
						// list is user 5, user 3, "Not Assigned", so user 5 is preselected. With
						// no id match the first shared user is preselected.
						listAssigned.clear();
						for (int i = 0; i < sharedUsers.size(); i++)
						{
							if( currentAssignee.whoAddressId.equals(sharedUsers.get(i).contactId)){
								listAssigned.add(sharedUsers.get(i));

							}
							
							
						}
						for (int i = 0; i < sharedUsers.size(); i++)
						{
							if( !currentAssignee.whoAddressId.equals(sharedUsers.get(i).contactId)){
								listAssigned.add(sharedUsers.get(i));

							}
							
						}
						Contact contact = new Contact();
						contact.contactId = "";
						contact.contactName = "Not Assigned";
						// The "Not Assigned" entry carries an empty contactId, which the selection
						// listener stores in assigneesId.
						listAssigned.add(contact);
						assignedAdapter.notifyDataSetChanged();
						
					}
					catch(Exception e)
					{
						// This runs when currentAssignee.whoAddressId is null, for example when no
						// assignee entry was parsed, since equals then throws. In that case "Not
						// Assigned" goes first and becomes the default selection, followed by all
						// shared users in server order.
						listAssigned.clear();
						
						Contact contact = new Contact();
						contact.contactId = "";
						contact.contactName = "Not Assigned";
						listAssigned.add(contact);
						for (int i = 0; i < sharedUsers.size(); i++)
						{
							listAssigned.add(sharedUsers.get(i));
						}
						assignedAdapter.notifyDataSetChanged();
						
						
					}

				} else {
					try
					{
						// On failure the spinner is only made clickable again and keeps its
						// previous contents.
						spn_activity_assigned_people.setClickable(true);
					} catch (Exception e2)
					{
						Log.e("assigned", e2.toString());
					}
						
						
				}
			} catch (Exception e1)
			{
				Log.e("assigner", e1.toString());
			}

			}	
			}

	/**
	 * Posts "getTaskStatusList" for the plan, collects the names into fetchedStatus off the UI
	 * thread, and on success swaps them into the status spinner.
	 */
	class FetchProjectTaskStatus extends AsyncTask<Void, String, Boolean> {
		private final ArrayList<String> fetchedStatus = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog==null)progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost( "https://tasks.example/api/userDetails.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("type", "getTaskStatusList"));
				nameValuePairs.add(new BasicNameValuePair("planId",activityToEdit.plan_activity_plan_id));
				
				
				
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON Response", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					if (jsonObject.getString("userAuth").equals("success")) {
						JSONArray projectTaskStatusArray = jsonObject.getJSONArray("data");
						if (projectTaskStatusArray != null) {
							// The global list is cleared but not refilled here; the names go only
							// into this task's fetchedStatus.
							GlobalConfig.projectTaskStatusList.clear();
							fetchedStatus.clear();
							if (projectTaskStatusArray.length() > 0) {
								for (int i = 0; i < projectTaskStatusArray.length(); i++) {
									// Each array element is read with getString, so non-string
									// entries come through as their text form.
									String ptaskStatus = projectTaskStatusArray.getString(i);
									
										fetchedStatus.add(ptaskStatus);
									
								}
							}
						}
						
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Loading project task status failed.");
					return false;
				}
			} catch (Exception e) {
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
			if (result) {
				listProjectTaskStatus.clear();
				listProjectTaskStatus.addAll(fetchedStatus);
				spnProjectTaskAdapter.notifyDataSetChanged();
				// Reselects by name, so the stored status is shown wherever the server puts it in
				// the list.
				spnActivityStatus.setSelection(spnProjectTaskAdapter.getPosition(activityToEdit.plan_activity_status));
			}
			// The shared dialog is dismissed on both outcomes, including when the list failed to
			// load.
			if(progressDialog!=null)progressDialog.dismiss();
		}
	}
	
	/**
	 * Reads line by line and appends with no separator, so line breaks are dropped. For a JSON
	 * body, "{" on one line and "}" on the next become "{}". Decoding uses the platform default
	 * charset. The stream is closed in finally even if reading fails.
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
	 * Posts userId and actId to the delete endpoint, adding each only when it is non-null. On
	 * success it finishes the host activity.
	 */
	public class DeleteActivity extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog == null)progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient client = new CustomHttpClient().getCustomHttpClient();
				HttpPost httpPost = new HttpPost("https://tasks.example/api/deleteAct.php?");
				httpPost.setHeader("Aut-Token",CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				if(CurrentUserInfo.getUserStringPref(getActivity(), "userId")!=null){
					nameValuePairs.add(new BasicNameValuePair("userId",CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
				}
				if(activityToEdit!=null){
					nameValuePairs.add(new BasicNameValuePair("actId",activityToEdit.plan_activity_id));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					String jsonResponse = convertStreamToString(inputStream);
					Log.d("JSON REsponse", jsonResponse);
					JSONObject jsonObject = new JSONObject(jsonResponse);

					if (jsonObject.getString("userAuth").equals("success")) {
						publishProgress(jsonObject.getString("message"));
						return true;
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					publishProgress("Delete Activity failed.");
					return false;
				}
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
			// On failure only the dialog is dismissed, so the delete popup stays on screen and no
			// message is shown.
			if (result) {

				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if(getActivity()!=null){
					getActivity().finish();
				}
				
			} else {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	}
}
