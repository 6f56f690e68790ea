/*
 * Runs the screen where a user adds an activity to a plan and can attach images or files to it. On
 * resume, when a connection is available, background tasks reload the plan's shared users into the
 * assignee spinner and the plan's task statuses into the status spinner, and a Retrofit call
 * fetches the user's free disk space. The add button reads the form and checks the connection, a
 * non-empty title and that the attachments fit in the free space. It then posts the activity with
 * AddActivityPlan, whose returned id SubmitNotes uses to upload the attachments one at a time
 * before the screen finishes. The fields plan_id, fileList, actIdWillCreate, succ and the shared
 * progressDialog carry state between these steps.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.Api;
import model.pojo.DiskSpace;
import model.pojo.UserDiskSpace;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

/**
 * Holds the add-activity form; its inner AsyncTask classes read and write its fields directly, so
 * all of them work on the same form state.
 */
public class AddActivity extends Activity {

	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;

	private EditText etxtActivityTitle;
	private EditText etxtActivityDescription;
	private TextView txtActivityStartDate;
	private TextView txtActivityEndDate;
	private Spinner spnActivityPriority;
	private Spinner spnActivityStatus;
	private RelativeLayout btnAddActivity;

	private TextView txtActivityTitle;
	private TextView txtActivityDescription;
	private TextView txtActivityPriority;
	private TextView  txtActivityStatus;

	private TextView txtActivityLabelStartDate;
	private TextView txtActivityLabelEndDate;

	private TextView text_btn;

	/**
	 * Today's date, read once in onCreate and used as the initial date of both pickers.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * One-element arrays so the anonymous listeners in showPopUpWindow can set them; together they
	 * record whether the last source opened was the image picker or the file browser.
	 */
	final boolean[] loadImage = { false };
	final boolean[] loadFile = { false };
	private ImageView add_attachment;
	private LinearLayout attachment_list;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two
	 * values must stay distinct.
	 */
	final int PICK_IMAGE = 3;
	final int FILES_BROWSE_REQUEST = 1;
	/**
	 * Absolute paths of the chosen attachments, in the order they were added. SubmitNotes uploads
	 * the head entry and removes it once the server has taken it, so this list is also the
	 * pending-upload queue; getSummarySpace sizes every entry in it.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();


	String TAG = "AddActivity : Devon";

	/**
	 * Shared by both date listeners and setStarDateToCurrentDate; its output is shown and also
	 * stored as the view tag that the add button sends.
	 */
	private DateFormat dateFormatServer; // gives date in yyyy-MM-dd format

	private DatePickerDialog.OnDateSetListener startDatePickerListener;
	private DatePickerDialog.OnDateSetListener endDatePickerListener;
	private DatePickerDialog startDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;

	private LinearLayout linaerAssigneesContainers;
	private Spinner spn_activity_assigned_people;
	/**
	 * Back the assignee spinner; FetchSharedUser replaces the list contents, and the selection
	 * listener reads the chosen Contact from this adapter.
	 */
	ArrayAdapter<Contact> assignedAdapter;
	ArrayList<Contact> listAssigned;

	CustomSpinnerAdapter spnProjectTaskAdapter;
	ArrayList<String> listProjectTaskStatus;

	private TextView txtActivityWho;

	/**
	 * Holds at most one contact id, since the spinner listener clears it before adding the
	 * selected id. It is sent as its toString text, for example [42], or [] when the Not Assigned
	 * entry with its empty id is picked.
	 */
	private ArrayList<String> assigneesId;

	/**
	 * plan_id comes from the Plan_ID intent extra; the activity* strings are snapshots of the form
	 * taken when the add button is pressed, then read by AddActivityPlan on its worker thread.
	 */
	private String plan_id;
	private String activityTitle;
	private String activityDescription;
	private String activityStatus;
	private String activityStartDate;
	private String activityEndDate;
	private String activityPriority;

	/**
	 * progressDialog is shared by the two fetch tasks and AddActivityPlan, and is created by
	 * whichever of them runs first; uploadProgressDialog is the horizontal percentage dialog used
	 * by SubmitNotes.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog uploadProgressDialog;

	/**
	 * actIdWillCreate is the id returned by a successful create call and is sent with every
	 * attachment upload. totalSize is the multipart body length of the current upload and is the
	 * divisor for the percentage shown.
	 */
	private String actIdWillCreate;
	private long totalSize;

	Contact assigner = new Contact();

	private AppServerConnect retrofitConnect;
	/**
	 * free_space is zero until getFreeSpace's response arrives, so before that checkSpace passes
	 * only when no files are attached or their total size is zero. succ stays true until an upload
	 * run fails; after that the add button skips creating the activity again.
	 */
	private long free_space = 0;
	private boolean succ = true;

	/**
	 * Fills the start date with today in server format, both as text and as the tag the add button
	 * reads, so a start date is sent even if the picker is never opened.
	 */
	private void setStarDateToCurrentDate() {
		Log.d(TAG, "set start date called.");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// A fresh Calendar set to the same year, month and day keeps the current time of day, but
		// only the date part reaches the yyyy-MM-dd output.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		String selDate = dateFormatServer.format(cal.getTime());
		txtActivityStartDate.setText(selDate);
		txtActivityStartDate.setTag(selDate);
	}

	/**
	 * Builds the form. The click listeners created here only run after onCreate returns, which is
	 * why they can refer to date dialogs and lists that are created further down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_activity);

		retrofitConnect = new AppServerConnect();

		// getExtras() is read without a null check, so the starting intent must carry extras. A
		// missing Plan_ID leaves plan_id null, which skips the fetches on resume and makes the add
		// button do nothing after the title check.
		plan_id = getIntent().getExtras().getString("Plan_ID");
		dateFormatServer = new SimpleDateFormat("yyyy-MM-dd"); // gives date in
																// yyyy-MM-dd
																// format

		actionbarView = getLayoutInflater().inflate(
				R.layout.actionbar_view_with_back, null);

		txtActionbarTitle = (TextView) actionbarView
				.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		txtActionbarTitle.setText(getResources().getString(
				R.string.add_activity));

		listAssigned = new ArrayList<Contact>();

		spn_activity_assigned_people = (Spinner) findViewById(R.id.spn_activity_assigned_people);

		assignedAdapter = new ArrayAdapter<Contact>(this,
				R.layout.custom_spiner_2, listAssigned);
		spn_activity_assigned_people.setAdapter(assignedAdapter);
		// Each selection replaces the contents of assigneesId with the chosen contact's id.
		spn_activity_assigned_people
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Relies on assigneesId, created near the end of onCreate, existing before
						// any selection is delivered.
						assigneesId.clear();
						Contact assigned = assignedAdapter
								.getItem(position);
						assigneesId.add(assigned.contactId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Hides the soft keyboard before finishing so it does not stay open over the previous
		// screen.
		imgActionbarBack = (ImageView) actionbarView
				.findViewById(R.id.img_action_bar_back);
		imgActionbarBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.d("PC-new", "AddActivity imgActionbarBack onClick");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							imgActionbarBack.getApplicationWindowToken(), 0);
					finish();
				} catch (Exception e) {
					Log.e("PC-new", "AddActivity imgActionbarBack onClick Exception", e);
				}
			}
		});

		// Replaces the standard action bar content with the inflated view, stretched to full
		// width, so its title and back image show.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.WRAP_CONTENT));

		txtActivityTitle = (TextView) findViewById(R.id.txt_add_activity_title);
		txtActivityTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		etxtActivityTitle = (EditText) findViewById(R.id.etxt_add_activity_title);
		etxtActivityTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));

		txtActivityDescription = (TextView) findViewById(R.id.txt_add_activity_description);
		txtActivityDescription.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		etxtActivityDescription = (EditText) findViewById(R.id.etxt_add_activity_description);
		etxtActivityDescription.setTypeface(Typeface.createFromAsset(
				getAssets(), "HelveticaNeue-Light.otf"));

		// Lets the multi-line description scroll on its own: while a touch is in progress the
		// parent is told not to take over the gesture, and that request is released on ACTION_UP.
		// Returning false keeps normal EditText handling, such as cursor placement.
		etxtActivityDescription.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

		txtActivityPriority = (TextView) findViewById(R.id.txt_add_activity_priority);
		txtActivityPriority.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		
		attachment_list = (LinearLayout)findViewById(R.id.attachment_list);
		add_attachment = (ImageView)findViewById(R.id.add_attachment);
		
		spnActivityPriority = (Spinner) findViewById(R.id.spn_add_activity_priority);

		// Priority choices come from a fixed string array resource, while status choices arrive
		// from the server.
		CustomSpinnerAdapter adapterActivityPriority = new CustomSpinnerAdapter(
				this, R.layout.custom_spiner_2, getResources()
						.getStringArray(R.array.plan_priority_array));
		adapterActivityPriority.setDropDownViewResource(R.layout.custom_spinner);
		spnActivityPriority.setAdapter(adapterActivityPriority);

		txtActivityStatus = (TextView) findViewById(R.id.txt_add_activity_status);
		txtActivityStatus.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));

		// Starts empty; FetchProjectTaskStatus copies the server's status names into it on resume.
		listProjectTaskStatus = new ArrayList<String>();

		spnActivityStatus = (Spinner) findViewById(R.id.spn_add_activity_status);

		spnProjectTaskAdapter = new CustomSpinnerAdapter(this,
				R.layout.custom_spiner_2, listProjectTaskStatus);
		spnProjectTaskAdapter.setDropDownViewResource(R.layout.custom_spinner);
		spnActivityStatus.setAdapter(spnProjectTaskAdapter);

		// Rebinds the assignee spinner to a new list and adapter. The selection listener already
		// on the spinner reads the assignedAdapter field, so it reads this adapter, and
		// FetchSharedUser fills this list.
		listAssigned = new ArrayList<Contact>();

		spn_activity_assigned_people = (Spinner) findViewById(R.id.spn_activity_assigned_people);

		assignedAdapter = new ArrayAdapter<Contact>(this,
				R.layout.custom_spiner_2, listAssigned);
		spn_activity_assigned_people.setAdapter(assignedAdapter);

		txtActivityLabelStartDate = (TextView) findViewById(R.id.txt_add_activity_label_start_date);
		txtActivityLabelStartDate.setTypeface(Typeface.createFromAsset(
				getAssets(), "HelveticaNeue-Light.otf"));
		txtActivityStartDate = (TextView) findViewById(R.id.txt_add_activity_start_date);
		txtActivityStartDate.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		// The empty tag is replaced with today's date by setStarDateToCurrentDate at the end of
		// onCreate.
		txtActivityStartDate.setTag("");
		txtActivityStartDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.d("PC-new", "AddActivity txtActivityStartDate onClick");
					startDatePickerDialog.show();
				} catch (Exception e) {
					Log.e("PC-new", "AddActivity txtActivityStartDate onClick Exception", e);
				}
			}
		});

		txtActivityLabelEndDate = (TextView) findViewById(R.id.txt_add_activity_label_end_date);
		txtActivityLabelEndDate.setTypeface(Typeface.createFromAsset(
				getAssets(), "HelveticaNeue-Light.otf"));
		txtActivityEndDate = (TextView) findViewById(R.id.txt_add_activity_end_date);
		txtActivityEndDate.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));
		// The add button sends the tag, not the text, so an end date that is never picked is sent
		// as an empty string.
		txtActivityEndDate.setTag("");
		txtActivityEndDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.d("PC-new", "AddActivity txtActivityEndDate onClick");
					endDatePickerDialog.show();
				} catch (Exception e) {
					Log.e("PC-new", "AddActivity txtActivityEndDate onClick Exception", e);
				}
			}
		});

		btnAddActivity = (RelativeLayout) findViewById(R.id.btn_add_activity_add_activity);

		text_btn = (TextView) findViewById(R.id.text_btn);
		text_btn.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));

		// Snapshots the form into fields, then gates the request in order: connection, non-empty
		// trimmed title, non-null plan_id and assigneesId, and attachments fitting free_space.
		// succ picks the next step: while true the activity is created; once false the activity
		// already exists, so only the remaining files are sent, or the screen closes if none
		// remain.
		btnAddActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Log.d("PC-new", "AddActivity btnAddPlan onClick");
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							btnAddActivity.getApplicationWindowToken(), 0);
					activityTitle = etxtActivityTitle.getText().toString()
							.trim();
					Log.d("activityTitle", activityTitle);
					activityDescription = etxtActivityDescription.getText()
							.toString().trim();
					Log.d("activityDescription", activityDescription);
					activityPriority = spnActivityPriority.getSelectedItem()
							.toString();
					Log.d("activityPriority", activityPriority);
					activityStatus = spnActivityStatus.getSelectedItem()
							.toString();
					Log.d("activityStatus", activityStatus);
					// Reads the tag rather than the displayed text; the date listeners set both to
					// the same yyyy-MM-dd string.
					activityStartDate = txtActivityStartDate.getTag().toString();
					Log.d("activityStartDate", activityStartDate);
					activityEndDate = txtActivityEndDate.getTag().toString();
					Log.d("activityEndDate", activityEndDate);

					if (GlobalConfig.checkInternetConnection(AddActivity.this)) {
						if (activityTitle.length() > 0) {
							// When plan_id is null nothing happens and no message is shown.
							if( plan_id != null && assigneesId != null) {
								// Example: files of 1,500,000 and 1,000,000 bytes sum to
								// 2,500,000; with free_space at 3,800,000 the request goes ahead,
								// but with 2,000,000 the limit toast is shown and nothing is sent.
								if(checkSpace(free_space)) {
									if(succ) {
										new AddActivityPlan().execute();
									} else if (fileList.size() > 0) {
										new SubmitNotes().execute();
									} else finish();
								} else {
									Toast toast = Toast.makeText(AddActivity.this, "Download limit exceeded", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						} else {
							Toast toast = Toast.makeText(AddActivity.this,
									"Please enter title.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(AddActivity.this,
								getString(R.string.no_internet),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					Log.e("PC_new", "AddActivity.btnAddPlan.onClick.Exception", e);
				}
			}

		});

		// The picker's monthOfYear is zero-based, as Calendar's month is, so it is passed straight
		// to Calendar.set.
		startDatePickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);

				String selectedDate = dateFormatServer.format(calendar
						.getTime());

				txtActivityStartDate.setText(selectedDate);
				txtActivityStartDate.setTag(selectedDate);
			}
		};

		endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					Log.d("PC-new", "AddActivity endDatePickerListener onDateSet");
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, monthOfYear, dayOfMonth);

					String selectedDate = dateFormatServer.format(calendar
							.getTime());

					txtActivityEndDate.setText(selectedDate);
					txtActivityEndDate.setTag(selectedDate);
				} catch (Exception e) {
					Log.e("PC-new", "AddActivity endDatePickerListener onDateSet Exception", e);
				}
			}
		};

		// Both pickers open on today's date, read here into the year, month and day fields.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		startDatePickerDialog = new DatePickerDialog(this,
				startDatePickerListener, year, month, day);
		startDatePickerDialog.setTitle("Start Date");

		endDatePickerDialog = new DatePickerDialog(this, endDatePickerListener,
				year, month, day);
		endDatePickerDialog.setTitle("End Date");

		linaerAssigneesContainers = (LinearLayout) findViewById(R.id.linear_add_activity_who_name_container);

		txtActivityWho = (TextView) findViewById(R.id.txt_add_activity_label_who);
		txtActivityWho.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf"));

		// Created before any spinner selection can arrive, since the selection listener clears and
		// fills it.
		assigneesId = new ArrayList<String>();

		// Runs after the start date's empty tag was set, so today's date replaces it.
		setStarDateToCurrentDate();
		
        add_attachment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopUpWindow();
			}
		});

		// move the cursor to the end of the description when its container is clicked
        LinearLayout linear_des=(LinearLayout)findViewById(R.id.setCursor);
        linear_des.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etxtActivityDescription.setSelection(etxtActivityDescription.getText().length());
			}
		});

	}
	
	public void showPopUpWindow()
	{
		 	
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view_popup = inflater.inflate(R.layout.popup_window_file, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(AddActivity.this);
		dialog.setView(view_popup);
		TextView take_photo = (TextView)view_popup.findViewById(R.id.take_photo);take_photo.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		TextView take_file = (TextView)view_popup.findViewById(R.id.take_file);take_file.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

		final  RelativeLayout take_photo_container = (RelativeLayout)view_popup.findViewById(R.id.take_photo_container);
		final RelativeLayout take_file_container = (RelativeLayout)view_popup.findViewById(R.id.take_file_container);

		// Created before the click listeners are attached so they can capture it and dismiss it.
		final AlertDialog alertDialog = dialog.create();

		take_photo_container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				loadImage[0] = true;
				loadFile[0] = false;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		take_file_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					alertDialog.dismiss();
					loadFile[0] = true;
					loadImage[0] = false;
					Intent intent = new Intent(AddActivity.this, FileDialog.class);              // open the file browser
					startActivityForResult(intent, FILES_BROWSE_REQUEST);
				} catch (Exception e) {
					Log.e("PC-new", "ActivityOptionsPlanFiles imgActionbarAdd onClick Exception", e);
				}
			}
		});


		alertDialog.show();
	
		
	}

	/**
	 * Any result other than RESULT_CANCELED is handled. Image picks are resolved to a path through
	 * getRealPathFromURI, and browser results carry the path in the RESULT_FILE extra. A file
	 * smaller than GlobalConfig.maxSizeFile is appended to fileList and listed as a blue label; a
	 * larger one only shows a toast. Paths are not de-duplicated, so picking the same file twice
	 * queues it twice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// see which child activity is calling us back.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case PICK_IMAGE: {
				File file = new File(getRealPathFromURI(data.getData()));
				// File.length() returns 0 for a path that does not exist, so such a path passes
				// the size check.
				long length = file.length();
				if (length < GlobalConfig.maxSizeFile) {
					String image=getRealPathFromURI(data.getData());
					fileList.add(image);
					TextView attachmentLabel = new TextView(AddActivity.this);
					// The label shows only the part after the last slash, e.g. /sdcard/DCIM/a.jpg
					// becomes "- image: a.jpg"; a path with no slash gives lastIndexOf -1, so the
					// whole path is shown.
					attachmentLabel.setText("- image: "+image.substring(image.lastIndexOf("/")+1,image.length()));
					attachmentLabel.setTextColor(Color.parseColor("#007aff"));
					attachment_list.addView(attachmentLabel);

				} else {

					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.load_large_file_msg),
							Toast.LENGTH_SHORT).show();

				}

				break;
			}
			}
			// Checked outside the switch, which only has the image case.
			if (requestCode == FILES_BROWSE_REQUEST ) {

				// A browser result without data is dropped; a non-null intent is assumed to carry
				// extras.
				if (data == null)
					return;
				String result = data.getExtras().getString("RESULT_FILE");
				if (result != null) {

					File file = new File(result);
					long length = file.length();


					if (length < GlobalConfig.maxSizeFile) {
						fileList.add(result);
						TextView attachmentLabel = new TextView(AddActivity.this);
						attachmentLabel.setText("- file: " + result.substring(result.lastIndexOf("/") + 1, result.length()));
						attachmentLabel.setTextColor(Color.parseColor("#007aff"));
						attachment_list.addView(attachmentLabel);
					} else {

						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.load_large_file_msg),
								Toast.LENGTH_LONG).show();

					}
				}
			}
		}
	}

	/**
	 * Turns a content Uri into a file path by reading the _data column of the first row returned
	 * by the content resolver. If the query gives no cursor, no row or no such column, the Uri's
	 * own path is used instead. The cursor is closed in finally even if reading fails.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = this.getContentResolver().query(contentUri, null, null, null, null);
		String imgFilePath;
		if( cursor == null ){
			// no content provider answered, use the uri path itself
			imgFilePath = contentUri.getPath();
		} else {
			try {
				int index = cursor.getColumnIndex("_data");
				imgFilePath = (cursor.moveToFirst() && index >= 0) ? cursor.getString(index) : contentUri.getPath();
			} finally {
				cursor.close();
			}
		}
		return imgFilePath;
	}


	/**
	 * Runs on every resume, including the return from the image picker or file browser. With a
	 * connection, the global shared-user and status lists are cleared and refetched, and free
	 * space is queried again so checkSpace sees a recent value.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {

			Log.d("Add Activity onResume","Add Activity onResume");

			if (linaerAssigneesContainers != null) {
				linaerAssigneesContainers.removeAllViews();
			}


			if (GlobalConfig.checkInternetConnection(AddActivity.this)) {
				if (plan_id != null) {
					// The tasks fill their own loaded lists and copy them into the spinner lists
					// only in onPostExecute.
					GlobalConfig.planSharedUserList.clear();
					GlobalConfig.projectTaskStatusList.clear();
					new FetchSharedUser().execute();
					new FetchProjectTaskStatus().execute();
				}
				// Asynchronous: free_space changes whenever the response arrives, which can be
				// after the user has already pressed add.
				getFreeSpace();
			} else {
				Toast toast = Toast.makeText(AddActivity.this,
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("PC_new", "AddActivity.onResume.Exception", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Drops view and dialog references. The shared progress dialog is dismissed and set to null,
	 * and the tasks check it for null before dismissing it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;

		etxtActivityTitle = null;
		etxtActivityDescription = null;
		txtActivityStartDate = null;
		txtActivityEndDate = null;
		spnActivityPriority = null;
		spnActivityStatus = null;
		btnAddActivity = null;

		txtActivityTitle = null;
		txtActivityDescription = null;
		txtActivityPriority = null;
		txtActivityStatus = null;
		txtActivityStartDate = null;
		txtActivityEndDate = null;

		startDatePickerListener = null;
		endDatePickerListener = null;
		startDatePickerDialog = null;
		endDatePickerDialog = null;

		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		System.gc();
	}

	/**
	 * Posts type getTaskStatusList with the plan id and the stored token header, and expects JSON
	 * with userAuth and a data array of strings. Parsing fills the private loaded list on the
	 * worker thread, and the spinner's list is only touched in onPostExecute. On any failure the
	 * spinner keeps its previous items.
	 */
	class FetchProjectTaskStatus extends AsyncTask<Void, String, Boolean> {

		private ArrayList<String> loaded = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AddActivity.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			// Called after show, because the dialog installs its own content when first shown and
			// would replace a layout set earlier.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient httpClient = (new CustomHttpClient())
						.getCustomHttpClient();
				HttpPost post = new HttpPost(
						"https://api.service.example/api/userDetails.php?");

				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						AddActivity.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("type",
						"getTaskStatusList"));
				nameValuePairs.add(new BasicNameValuePair("planId", plan_id));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpResponse = httpClient.execute(post);
				// Only HTTP 200 is parsed; any other status ends with false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String stringResponse = convertStreamToString(httpResponse.getEntity().getContent());
					Log.d("JSON Response", stringResponse);

					JSONObject jsonObject = new JSONObject(stringResponse);
					// getString throws if userAuth is missing; the catch block then returns false.
					if (jsonObject.getString("userAuth").equals("success")) {
						JSONArray statusArray;

						statusArray = jsonObject
								.getJSONArray("data");

						if (statusArray != null) {

							GlobalConfig.projectTaskStatusList.clear();
							loaded.clear();

							if (statusArray.length() > 0) {
								for (int i = 0; i < statusArray
										.length(); i++) {
									loaded.add(statusArray.getString(i));

								}
							}
						}
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
					// Also reached when data is empty, which leaves the status spinner with no
					// items.
					return true;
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

		/**
		 * The failure messages published by doInBackground are not shown to the user; this
		 * override only calls super.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Replaces the list contents rather than the list object, then notifies the adapter
			// built over it.
			if (result) {
				listProjectTaskStatus.clear();
				listProjectTaskStatus.addAll(loaded);
				spnProjectTaskAdapter.notifyDataSetChanged();
			}
			// Dismissed on both outcomes; with FetchSharedUser running alongside, whichever task
			// finishes first closes the shared dialog.
			if (progressDialog != null)
				progressDialog.dismiss();
		}

	}

	/**
	 * Posts type add-actpeople with the plan as listId and the current user id, and turns each
	 * object in the data array into a Contact. userId, userFullName and userEmail are required,
	 * and a missing one throws and fails the whole load.
	 */
	class FetchSharedUser extends AsyncTask<Void, String, Boolean> {

		private ArrayList<Contact> loaded = new ArrayList<Contact>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AddActivity.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient httpClient = (new CustomHttpClient())
						.getCustomHttpClient();
				HttpPost post = new HttpPost(
						"https://api.service.example/api/userDetails.php?");

				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						AddActivity.this, "token"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);
				nameValuePairs.add(new BasicNameValuePair("type",
						"add-actpeople"));
				nameValuePairs.add(new BasicNameValuePair("listId", plan_id));
				nameValuePairs.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(AddActivity.this,
								"userId")));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String stringResponse = convertStreamToString(httpResponse.getEntity().getContent());
					Log.d("JSON Response", stringResponse);

					JSONObject jsonObject = new JSONObject(stringResponse);
					if (jsonObject.getString("userAuth").equals("success")) {
						JSONArray sharedUserArray;

						sharedUserArray = jsonObject
								.getJSONArray("data");

						if (sharedUserArray != null) {

							GlobalConfig.planSharedUserList.clear();
							loaded.clear();

							if (sharedUserArray.length() > 0) {
								for (int i = 0; i < sharedUserArray
										.length(); i++) {
									JSONObject jsonObjectShare = sharedUserArray
											.getJSONObject(i);
									if (jsonObjectShare != null) {
										Contact contact = new Contact();
										contact.contactId = jsonObjectShare
												.getString("userId");

										// The same has-then-read pattern repeats for each optional
										// field: when the key is absent the field becomes an empty
										// string.
										if (jsonObjectShare
												.has("contactUserId")) {
											if (jsonObjectShare
													.getString("contactUserId") != null) {
												contact.contactUserId = jsonObjectShare
														.getString("contactUserId");
											} else {
												contact.contactUserId = "";
											}
										} else {
											contact.contactUserId = "";
										}
										contact.contactName = jsonObjectShare
												.getString("userFullName");
										contact.contactEmail = jsonObjectShare
												.getString("userEmail");

										if (jsonObjectShare
												.has("contactPhone")) {
											if (jsonObjectShare
													.getString("contactPhone") == null) {
												contact.contactPhone = "";
											} else {
												contact.contactPhone = jsonObjectShare
														.getString("contactPhone");
											}
										} else {
											contact.contactPhone = "";
										}

										if (jsonObjectShare
												.has("contactWorkPhone")) {
											if (jsonObjectShare
													.getString("contactWorkPhone") == null) {
												contact.contactWorkPhone = "";
											} else {
												contact.contactWorkPhone = jsonObjectShare
														.getString("contactWorkPhone");
											}
										} else {
											contact.contactWorkPhone = "";
										}

										if (jsonObjectShare
												.has("contactCompany")) {
											if (jsonObjectShare
													.getString("contactCompany") == null) {
												contact.contactCompany = "";
											} else {
												contact.contactCompany = jsonObjectShare
														.getString("contactCompany");
											}
										} else {
											contact.contactCompany = "";
										}

										if (jsonObjectShare
												.has("contactMoreInfo")) {
											if (jsonObjectShare
													.getString("contactMoreInfo") == null) {
												contact.contactMoreInfo = "";
											} else {
												contact.contactMoreInfo = jsonObjectShare
														.getString("contactMoreInfo");
											}
										} else {
											contact.contactMoreInfo = "";
										}

										// Collected in loaded, off the UI thread; the adapter's
										// list is changed only in onPostExecute.
										loaded.add(contact);
									}
								}
							}
						}
					} else {
						publishProgress(jsonObject.getString("message"));
						return false;
					}
					return true;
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
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * On success the server's contacts are followed by a Not Assigned entry, whose empty
		 * contactId is what gets sent when it is selected. On failure the spinner keeps its
		 * current items.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				listAssigned.clear();
				listAssigned.addAll(loaded);
				Contact contact = new Contact();
				contact.contactId = "";
				contact.contactName = "Not Assigned";
				listAssigned.add(contact);
				assignedAdapter.notifyDataSetChanged();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Reads the whole stream as text in the default charset and joins lines with no separator,
	 * e.g. the lines {"a":1 and } become {"a":1}, which is harmless for JSON. The stream is closed
	 * in finally even if reading throws.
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
	 * Posts the snapshotted form fields with the stored token header. On userAuth success it
	 * stores the returned actId and returns true; onPostExecute then finishes the screen or starts
	 * the first attachment upload. On any failure the screen finishes without uploading.
	 */
	public class AddActivityPlan extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AddActivity.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpClient = (new CustomHttpClient())
						.getCustomHttpClient();
				HttpPost post = new HttpPost(
						"https://api.service.example/api/createActivityProcess.php?");

				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						AddActivity.this, "token"));

				// The capacity is only an initial size; the list grows to hold all the pairs added
				// below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						7);
				nameValuePairs.add(new BasicNameValuePair(
						"userId", CurrentUserInfo
								.getUserStringPref(AddActivity.this,
										"userId")));
				nameValuePairs.add(new BasicNameValuePair(
						"listId", plan_id));
				nameValuePairs.add(new BasicNameValuePair(
						"actName", activityTitle));
				nameValuePairs.add(new BasicNameValuePair(
						"actStatus",activityStatus));
				nameValuePairs.add(new BasicNameValuePair(
						"actStartDate",
						activityStartDate));
				nameValuePairs.add(new BasicNameValuePair(
						"actEndDate",
						activityEndDate));
				nameValuePairs.add(new BasicNameValuePair(
						"actPriority",
						activityPriority));
				nameValuePairs.add(new BasicNameValuePair(
						"actDesc",
						activityDescription));
				nameValuePairs.add(new BasicNameValuePair(
						"type_id", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"activities_per_plan", CurrentUserInfo
								.getUserStringPref(AddActivity.this,
										"activities_per_plan")));

				// With no assignee selected yet the list is empty and the text sent is [].
				nameValuePairs.add(new BasicNameValuePair(
						"txtArrWho",
						assigneesId.toString()));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpResponse = httpClient.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String stringResponse = convertStreamToString(httpResponse.getEntity().getContent());
					Log.d("JSON-Response", stringResponse);

					JSONObject jsonObject = new JSONObject(stringResponse);
					if (jsonObject.getString("userAuth")
							.equals("success")) {
						// Required on success; a missing actId throws, and the catch returns
						// false.
						actIdWillCreate = jsonObject
								.getString("actId");
						publishProgress(jsonObject
								.getString("message"));
						return true;
					}
					publishProgress(jsonObject.getString("message"));
					return false;
				} else {
					publishProgress("Add Plan failed.");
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
			// The shared dialog is dismissed before SubmitNotes opens its own upload dialog.
			if (result) {
				if (progressDialog != null)
					progressDialog.dismiss();
			if(fileList.size()==0)
			{
				finish();
			} else {
				new SubmitNotes().execute();
			}

			}
			else {
				// The screen closes on failure, and the server message published earlier is not
				// shown, since onProgressUpdate only calls super.
				finish();
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}


	/**
	 * Uploads exactly one attachment per run: the head of fileList is sent, and removed once the
	 * server has taken it. A successful run starts a fresh SubmitNotes while files remain, and
	 * finishes the screen when none are left. A failed run sets succ to false and leaves the
	 * screen open, so the add button resumes uploading whatever remains in fileList rather than
	 * creating the activity again.
	 */
	class SubmitNotes extends AsyncTask<Void, String, Boolean> {

		/**
		 * Reuses one horizontal dialog across runs and resets it to 0 of 100 each time, so the bar
		 * for each file starts from empty.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (uploadProgressDialog == null) {
				uploadProgressDialog = new ProgressDialog(AddActivity.this,
						AlertDialog.THEME_HOLO_LIGHT);
			}
			uploadProgressDialog.setTitle("Sending Note");
			uploadProgressDialog.setMessage("Please wait...");
			uploadProgressDialog.setCancelable(false);
			uploadProgressDialog.setIndeterminate(false);
			uploadProgressDialog.setCanceledOnTouchOutside(false);
			uploadProgressDialog.setMax(100);
			uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			uploadProgressDialog.setProgress(0);
			uploadProgressDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				HttpClient httpClient = (new CustomHttpClient())
						.getCustomHttpClient();
				HttpPost post = new HttpPost(
						"https://api.service.example/api/postcomment.php?");
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(
						AddActivity.this, "token"));

				/* Upload the first pending file */

					File file = new File(fileList.get(0));

					// Built from the head of fileList, so each run sends exactly that one path.
					FileBody fileBody = new FileBody(file);
					// Called with a byte count num; the percentage is num / totalSize × 100 in
					// float arithmetic, e.g. 512 of 2048 bytes gives 25. It is published under
					// code 4 so onProgressUpdate can move the bar on the UI thread.
					CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(
							new CustomMultiPartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									try {
										Log.d("PC-new","PlanEditNotesFragment UploadFile transferred");
										Log.d("on HandleIntent", "on Handle Intent - " + (int) ((num / (float) totalSize) * 100));

										publishProgress("4", "" + (int) ((num / (float) totalSize) * 100));
									} catch (Exception e) {
										Log.e("PC_new","PlanEditNotesFragment.UploadFile.transferred.Exception",e);
									}
								}
							});

					// actIdWillCreate must already hold the id from a successful create call; it
					// is the only link between the upload and the new activity.
					multipartEntity.addPart("userId",new StringBody(CurrentUserInfo.getUserStringPref(AddActivity.this, "userId")));
					multipartEntity.addPart("listId", new StringBody(plan_id));
					multipartEntity.addPart("actId", new StringBody(actIdWillCreate));
					multipartEntity.addPart("files", fileBody);
					multipartEntity.addPart("share",new StringBody("true"));

					// Must be set before execute starts writing the body, because the progress
					// listener divides by it.
					totalSize = multipartEntity.getContentLength();

					Log.d("Total size actId",actIdWillCreate+" "+totalSize);

					post.setEntity(multipartEntity);
					HttpResponse httpResponse = httpClient.execute(post);
					// Codes published below: 0 success, 1 server or file-not-found message, 2
					// non-200 status, 3 any other exception; onProgressUpdate maps each one to a
					// toast.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String stringResponse = convertStreamToString(httpResponse.getEntity().getContent());
						Log.d("JSON-Response", stringResponse);

						JSONObject jsonObject = new JSONObject(stringResponse);
						if (jsonObject.getString("userAuth")
								.equals("success")) {
							// Only a file the server took leaves the list; a failed one is sent
							// again by the next try.
							fileList.remove(0);

							publishProgress("0", jsonObject
									.getString("message"));

							return true;

						}
						publishProgress("1", jsonObject
								.getString("message"));

						return false;
					} else {
						publishProgress("2", "Submit Note failed");
						return false;
					}

			} catch (FileNotFoundException fe) {
				// Kept apart from the general case so the user sees a specific message under code
				// 1.
				Log.e("PC_new", "SubmitNotes.doInBackground.FileNotFoundException", fe);
				publishProgress("1", "File not found");
				return false;
			} catch (Exception e) {
				Log.e("PC_new", "SubmitNotes.doInBackground.Exception", e);
				publishProgress("3", e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			try {
				// values[0] is one of the digit codes published in this class, so Integer.valueOf
				// does not fail here.
				switch (Integer.valueOf(values[0])) {
					case 0:
						// Sent successfully
						break;

					case 1:
						Toast toast = Toast.makeText(getApplicationContext(),
								values[1], Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						break;

					case 2:
						Toast toast2 = Toast.makeText(getApplicationContext(),
								"Upload failed", Toast.LENGTH_SHORT);
						toast2.setGravity(Gravity.CENTER, 0, 0);
						toast2.show();

						break;

					case 3:
						Toast toast3 = Toast.makeText(getApplicationContext(),
								"Unknown error", Toast.LENGTH_SHORT);
						toast3.setGravity(Gravity.CENTER, 0, 0);
						toast3.show();

						break;

					// StringUtils.isNumeric guards the parse, so a negative or non-digit value is
					// only logged. The bar never moves backwards: with 40 showing, a late 35 keeps
					// it at 40.
					case 4:
						if (StringUtils.isNumeric(values[1])) {
							int progress = Integer.valueOf(values[1]);
							int current = uploadProgressDialog.getProgress();

							if (progress <= current) {
								progress = current;
							}
							uploadProgressDialog.setProgress(progress);
						} else {
							Log.d("PC_new", "onProgressUpdate.Message"
									+ values[1]);
						}

					default:
						break;
				}

			} catch (Exception e) {
				Log.e("PC_new", "AddActivity.SubmitNotes.onProgressUpdate.Exception", e);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// progressDialog is dismissed too in case a fetch or create task left it showing.
				if (progressDialog != null)
					progressDialog.dismiss();

				if (uploadProgressDialog != null)
					uploadProgressDialog.dismiss();
				// Starts a new task, since an AsyncTask instance can run only once.
				if(fileList.size()>0){
					new SubmitNotes().execute();
				} else {
					finish();
				}

			} else {
				succ=false;
				if (progressDialog != null)
					progressDialog.dismiss();

				if (uploadProgressDialog != null)
					uploadProgressDialog.dismiss();
			}
		}

	}


	/**
	 * Enqueues a Retrofit call with the stored token. The callbacks arrive later on the main
	 * thread and set free_space; a failure only logs, leaving the previous value in place.
	 */
	private void getFreeSpace() {
		Api api = retrofitConnect.provideApi();
		try {
			Call<UserDiskSpace> call = api.getUserDiskSpace(CurrentUserInfo.getUserStringPref(this, "token"));
			Log.d("PC_new", "AddActivity.getFreeSpace()");
			call.enqueue(new Callback<UserDiskSpace>() {
				@Override
				public void onResponse(Call<UserDiskSpace> call, Response<UserDiskSpace> response) {
					Log.d("PC_new", "AddActivity.getFreeSpace().onResponse");
					try {
						DiskSpace limit = response.body().getPackageLimit();
						DiskSpace spent = response.body().getUserSpent();
						// Disk-space values are scaled by 1000 to compare with byte lengths, e.g.
						// a limit of 5000 and spent 1200 give (5000 − 1200) × 1000 = 3,800,000. A
						// missing body or field throws and is only logged.
						free_space = (limit.getDiskSpace()-spent.getDiskSpace())*1000L;
						Log.d("PC_new", "free_space = "+free_space);
					} catch (Exception e) {
						Log.e("PC_new", "AddActivity.getFreeSpace().onResponse.Exception", e);
					}
				}

				@Override
				public void onFailure(Call<UserDiskSpace> call, Throwable t) {
					Log.d("PC_new", "AddActivity.getFreeSpace().onFailure", t);
				}
			});
		} catch (Exception e) {
			Log.e("PC_new", "AddActivity.getFreeSpace().Exception", e);
		}
	}

	/**
	 * Passes when the total size of all queued attachments fits the given free space, or when
	 * nothing is attached, so an activity without attachments is never blocked by a zero or
	 * outdated free_space.
	 */
	private boolean checkSpace(long space){
		Log.d("PC_new", "getSummarySpace="+getSummarySpace()+"\nfree_space="+space);
		return getSummarySpace()<=space || fileList.isEmpty();
	}

	/**
	 * Sums the FileBody content length, the file's length, of every queued path, e.g. 1,500,000
	 * and 1,000,000 give 2,500,000. Uploaded files have already been removed from fileList, so a
	 * retry counts only what remains.
	 */
	private long getSummarySpace(){
		long summary = 0;
		for(String path: fileList){
			FileBody fileBody = new FileBody(new File(path));
			summary = summary + fileBody.getContentLength();
		}
		return summary;
	}

}
