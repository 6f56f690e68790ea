/*
 * Shows an editing screen for one Plan and sends either an update or a delete to a web service.
 * onCreateView fills the title, description, priority and status spinners and two date labels from
 * myPlanToEdit, and wires the date pickers and the delete confirmation. onResume applies the
 * plan's values again and locks the controls for plans with access type "V". Each date label holds
 * its date twice: the visible text in the plan's display format, and a tag in yyyy-MM-dd form, and
 * only the tags are posted. saveEditedPlan copies the inputs into fields and starts
 * SaveEditedPlan, while the delete dialog starts DeletePlan; both tasks share one progress dialog
 * and finish the host activity on success.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.CustomSpinnerAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modules.PcUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * myPlanToEdit must be assigned before the view is created, because onCreateView calls
 * getDateFormat on it to build the display format used by every date label.
 */
public class PlanEditEditFragment extends Fragment
{
	/**
	 * Root view inflated without a parent, so the layout root's own layout parameters are not
	 * resolved against a container.
	 */
	private View editPlanView;

	/**
	 * Source of every value shown in the form and of the plan_id sent as listId by both tasks; it
	 * is assigned from outside the fragment.
	 */
	public Plan myPlanToEdit;

	private EditText etxtPlanTitle;

	/**
	 * Text shows the start date in the plan's display format, while the tag holds the string that
	 * saveEditedPlan sends; the tag starts as an empty string, so an unset date fails the save
	 * check.
	 */
	private TextView txtPlanStartDate;

	/**
	 * Uses the same text-and-tag scheme as the start label; the end listener refuses a pick
	 * earlier than the start and puts the previous text back.
	 */
	private TextView txtPlanEndDate;

	private Spinner spnPlanPriority;

	private Spinner spnPlanStatus;

	private TextView btnDeletePlan;

	private TextView txtPlanTitle;

	private TextView txtPlanPriority;

	private TextView txtPlanStatus;

	private TextView txtPlanLabelStartDate;

	private TextView txtPlanLabelEndDate;

	private TextView txtPlanCentralCom;

	private DatePickerDialog.OnDateSetListener startDatePickerListener;

	private DatePickerDialog.OnDateSetListener endDatePickerListener;

	private DatePickerDialog startDatePickerDialog;

	private DatePickerDialog endDatePickerDialog;

	/**
	 * Today's date, used only as the initial selection of both picker dialogs; month is zero-based
	 * as Calendar returns it.
	 */
	private int year;

	private int month;

	private int day;

	/**
	 * The delete button shows this builder, and its OK button starts DeletePlan only when a
	 * connection is available.
	 */
	private AlertDialog.Builder alertDialogBuilder;

	/**
	 * Fixed yyyy-MM-dd format for the tag values posted to the server.
	 */
	private DateFormat dateFormatServer;

	/**
	 * Built from the plan's own pattern; it formats picked dates and also parses label text back
	 * during the end date check, so label text must stay in this exact format.
	 */
	private SimpleDateFormat simpledateFormat;

	/**
	 * These fields are written by saveEditedPlan on the UI thread and read by SaveEditedPlan's
	 * background thread when the form body is built.
	 */
	private String planTitle;

	private String planPriority;

	private String planStatus;

	private String planStartDate;

	private String planEndDate;

	private String planDescription;

	/**
	 * Copied from plan_listMail, or empty when that is null, and posted as listMail unchanged,
	 * since no view edits it.
	 */
	private String planCentralEmail;

	/**
	 * Shared by DeletePlan and SaveEditedPlan: created by whichever task starts first, reused
	 * after that, and dismissed and dropped in onDestroy.
	 */
	private ProgressDialog progressDialog;

	private EditText etxt_plan_edit_description;

	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		editPlanView = inflater.inflate(
				R.layout.plan_edit_edit_fragment, null);

		txtPlanTitle = (TextView) editPlanView
				.findViewById(R.id.txt_activity_edit_edit_fragment_title);
		txtPlanTitle.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));

		etxtPlanTitle = (EditText) editPlanView
				.findViewById(R.id.etxt_activity_edit_edit_fragment_title);
		etxtPlanTitle.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));

		etxt_plan_edit_description = (EditText) editPlanView
				.findViewById(R.id.etxt_plan_edit_description);
		etxt_plan_edit_description.setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "HelveticaNeue-Light.otf"));

		if (myPlanToEdit != null)
		{
			etxtPlanTitle.setText(myPlanToEdit.plan_name);
		}

		// Dereferences the plan without a guard, which relies on myPlanToEdit already being set.
		Log.d("PC_new", "dateFormat = " + myPlanToEdit.getDateFormat());
		// Tags and labels use different formats: tags go to the server in yyyy-MM-dd, labels are
		// shown in the plan's pattern.
		dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
		simpledateFormat = new SimpleDateFormat(
				myPlanToEdit.getDateFormat());

		spnPlanPriority = (Spinner) editPlanView
				.findViewById(R.id.spn_activity_edit_edit_fragment_priority);
		CustomSpinnerAdapter priorityAdapter = new CustomSpinnerAdapter(
				getActivity(), R.layout.custom_spiner_2, getResources()
				.getStringArray(R.array.plan_priority_array));
		priorityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPlanPriority.setAdapter(priorityAdapter);
		// Indexes 0, 1 and 2 for High, Medium and Low must follow the order of
		// plan_priority_array; any other value makes no selection here, leaving the spinner on its
		// default item.
		if (myPlanToEdit != null)
		{
			if (myPlanToEdit.plan_priority.equals("High"))
			{
				spnPlanPriority.setSelection(0);
			}
			else if (myPlanToEdit.plan_priority.equals("Medium"))
			{
				spnPlanPriority.setSelection(1);
			}
			else if (myPlanToEdit.plan_priority.equals("Low"))
			{
				spnPlanPriority.setSelection(2);
			}
		}

		// An exception while reading the description is only logged, and the field keeps whatever
		// text it had.
		try
		{
			etxt_plan_edit_description
					.setText(myPlanToEdit.getPlan_description());
		}
		catch (Exception e)
		{
			Log.e("PC-new", "onCreateView.etxt_plan_edit_description", e);
		}

		spnPlanStatus = (Spinner) editPlanView
				.findViewById(R.id.spn_activity_edit_edit_fragment_status);
		CustomSpinnerAdapter statusAdapter;
		// The status list with the archive entry is used only when the host activity's intent
		// carries isArchivePlan as true; with no activity the plain list is chosen.
		if (getActivity() != null)
		{
			boolean isArchivePlan = getActivity().getIntent().getExtras()
					.getBoolean("isArchivePlan");
			if (isArchivePlan)
			{
				statusAdapter = new CustomSpinnerAdapter(getActivity(),
						R.layout.custom_spiner_2, getResources()
						.getStringArray(
								R.array.plan_status_array_with_archive));
			}
			else
			{
				statusAdapter = new CustomSpinnerAdapter(getActivity(),
						R.layout.custom_spiner_2, getResources()
						.getStringArray(R.array.plan_status_array));
			}
		}
		else
		{
			statusAdapter = new CustomSpinnerAdapter(getActivity(),
					R.layout.custom_spiner_2, getResources()
					.getStringArray(R.array.plan_status_array));
		}

		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPlanStatus.setAdapter(statusAdapter);
		// Indexes 0 to 3 must follow the order of the status arrays. Index 4 is chosen only when
		// the adapter has at least five items.
		if (myPlanToEdit != null)
		{
			if (myPlanToEdit.plan_status.equals("Not started"))
			{
				spnPlanStatus.setSelection(0);
			}
			else if (myPlanToEdit.plan_status.equals("In progress"))
			{
				spnPlanStatus.setSelection(1);
			}
			else if (myPlanToEdit.plan_status.equals("Hold"))
			{
				spnPlanStatus.setSelection(2);
			}
			else if (myPlanToEdit.plan_status.equals("Done"))
			{
				spnPlanStatus.setSelection(3);
			}
			else if (myPlanToEdit.plan_status.equals("Archive")
					&& statusAdapter.getCount() > 4)
			{
				spnPlanStatus.setSelection(4);
			}

		}
		txtPlanStartDate = (TextView) editPlanView
				.findViewById(R.id.txt_activity_edit_edit_fragment_start_date);
		txtPlanStartDate.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));
		// The empty default makes saveEditedPlan reject a missing start date; when the plan has
		// one, the raw plan value becomes the tag, so an untouched date is posted back exactly as
		// it was received.
		txtPlanStartDate.setTag("");
		if (myPlanToEdit != null && myPlanToEdit.plan_startDate != null)
		{

			String mStartDate = myPlanToEdit.plan_startDate;

			txtPlanStartDate.setTag(mStartDate);
			txtPlanStartDate.setText(PcUtils.getFortmatDate(mStartDate,
					simpledateFormat));
		}
		txtPlanStartDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("PC-new",
							"PlanEditEditFragment.txtPlanStartDate.onClick");
					// The dialog is created later in this same method, before the view is
					// returned, so it exists by the time a click can arrive.
					startDatePickerDialog.show();
				}
				catch (Exception e)
				{
					Log.e("PC-new",
							"PlanEditEditFragment.txtPlanStartDate.onClick.Exception",
							e);
				}
			}
		});

		txtPlanEndDate = (TextView) editPlanView
				.findViewById(R.id.txt_activity_edit_edit_fragment_end_date);
		txtPlanEndDate.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));
		txtPlanEndDate.setTag("");
		if (myPlanToEdit != null && myPlanToEdit.plan_endDate != null)
		{

			String mEndDate = myPlanToEdit.plan_endDate;
			txtPlanEndDate.setTag(mEndDate);
			txtPlanEndDate.setText(PcUtils.getFortmatDate(mEndDate,
					simpledateFormat));
		}
		txtPlanEndDate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("PC-new",
							"PlanEditEditFragment.txtPlanEndDate.onClick");
					endDatePickerDialog.show();
				}
				catch (Exception e)
				{
					Log.e("PC-new",
							"PlanEditEditFragment.txtPlanEndDate.onClick.Exception",
							e);
				}
			}
		});

		txtPlanCentralCom = (TextView) editPlanView
				.findViewById(R.id.txt_plan_edit_edit_fragment_plan_central_com);
		txtPlanCentralCom.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));
		if (myPlanToEdit != null && myPlanToEdit.plan_listMail != null)
		{
			planCentralEmail = myPlanToEdit.plan_listMail;
		}
		else
		{
			planCentralEmail = "";
		}
		btnDeletePlan = (TextView) editPlanView
				.findViewById(R.id.btn_activity_edit_edit_fragment_delete);
		btnDeletePlan.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "HelveticaNeue-Light.otf"));
		btnDeletePlan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("PC-new",
							"PlanEditEditFragment.btnDeletePlan.onClick");
					if (alertDialogBuilder != null)
						alertDialogBuilder.show();
				}
				catch (Exception e)
				{
					Log.e("PC-new",
							"PlanEditEditFragment.btnDeletePlan.onClick.Exception",
							e);
				}
			}

		});

		// Calendar.set takes the zero-based month the picker reports, so March arrives as 2 and is
		// used unchanged; the label gets the display form and the tag the yyyy-MM-dd form. No
		// comparison with the end date is made here.
		startDatePickerListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay)
			{

				try
				{
					Log.d("PC-new",
							"PlanEditEditFragment.startDatePickerListener.onDateSet");
					Calendar calendar = Calendar.getInstance();
					calendar.set(selectedYear, selectedMonth, selectedDay);

					String selectedFormattedDate = simpledateFormat
							.format(calendar.getTime());

					txtPlanStartDate.setText(selectedFormattedDate);
					txtPlanStartDate.setTag(dateFormatServer.format(calendar
							.getTime()));
				}
				catch (Exception e)
				{
					Log.e("PC-new",
							"PlanEditEditFragment.startDatePickerListener.onDateSet.Exception",
							e);
				}
			}
		};

		endDatePickerListener = new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay)
			{
				try
				{

					Log.d("PC-new",
							"PlanEditEditFragment.endDatePickerListener.onDateSet");

					// The pick is handled only while the picker view is shown; otherwise the
					// callback does nothing.
					if (view.isShown())
					{
						String sDate;

						// An end date is accepted only after a start date is on the label, because
						// the comparison below parses that label's text.
						if (txtPlanStartDate.getText() != null
								&& !txtPlanStartDate.getText().toString()
								.equals(""))
						{
							Calendar calendar = Calendar.getInstance();

							calendar.set(selectedYear, selectedMonth,
									selectedDay);

							String selectedFormattedDate = simpledateFormat
									.format(calendar.getTime());

							// Kept so a refused pick can restore the label to what it showed
							// before.
							String previousEndText = txtPlanEndDate.getText()
									.toString();
							txtPlanEndDate.setText(selectedFormattedDate);

							Date startDate = null;

							Date endDate = null;

							// Both dates are read back from the label text with the display
							// format, which is why the new end text is written first and parsed
							// afterwards; text that fails to parse throws and is only logged.
							sDate = txtPlanStartDate.getText()
									.toString();
							startDate = (simpledateFormat.parse(sDate));

							sDate = txtPlanEndDate.getText()
									.toString();
							endDate = simpledateFormat.parse(sDate);

							// Equal dates pass because compareTo returns 0, so start and end on
							// the same day are accepted; only an end strictly before the start is
							// refused, and in that case the tag keeps its earlier value.
							if (endDate.after(startDate)
									|| endDate.compareTo(startDate) == 0)
							{
								txtPlanEndDate.setTag(dateFormatServer.format(calendar
										.getTime()));
							}
							else
							{
								txtPlanEndDate.setText(previousEndText);
								Toast toast = Toast
										.makeText(
												getActivity(),
												"End date must be greater than or equal to the Start date",
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(getActivity(),
									"Please first pick the start date",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				}
				catch (Exception e)
				{
					Log.e("PC-new",
							"PlanEditEditFragment.endDatePickerListener.onDateSet.Exception",
							e);
				}
			}
		};

		// Both pickers open on today's date regardless of the dates already on the labels.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		startDatePickerDialog = new DatePickerDialog(getActivity(),
				startDatePickerListener, year, month, day);
		startDatePickerDialog.setTitle("Start Date");

		endDatePickerDialog = new DatePickerDialog(getActivity(),
				endDatePickerListener, year, month, day);
		endDatePickerDialog.setTitle("End Date");

		alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder
				.setMessage("Are you sure you want to delete this Plan?");

		// The connection is checked at confirmation time, so going offline between opening and
		// confirming shows the no-internet toast instead of starting the task.
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						if (GlobalConfig.checkInternetConnection(getActivity()))
						{
							DeletePlan mDeletePlan = new DeletePlan();
							mDeletePlan.execute();
						}
						else
						{
							Toast toast = Toast.makeText(getActivity(),
									getString(R.string.no_internet),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					}
				});

		// Cancel has no action of its own; the dialog just closes.
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});

		return editPlanView;
	}

	/**
	 * Posts the plan's listId to the delete endpoint; on reported success the host activity is
	 * finished, otherwise only the progress dialog is dismissed and the screen stays open.
	 */
	public class DeletePlan extends AsyncTask<Void, String, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The custom layout replaces the dialog's content after it is showing, and
			// setCancelable(false) keeps the user from dismissing it while the request runs.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{

			try
			{
				HttpClient mHttpClient = new CustomHttpClient()
						.getCustomHttpClient();
				HttpPost mHttpPost = new HttpPost("https://service.example/api/deletePlan.php?");
				// The session token is read from the user preferences under the key "token" and
				// sent as a request header.
				mHttpPost.setHeader("Aut-Token",
						CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);

				// With no plan set, the form body is sent empty.
				if (myPlanToEdit != null)
				{
					nameValuePairs.add(new BasicNameValuePair("listId",
							myPlanToEdit.plan_id));
				}

				mHttpPost
						.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

				int statusCode = mHttpResponse.getStatusLine()
						.getStatusCode();

				// The body is read only for HTTP 200; any other status gives false with a fixed
				// message.
				if (statusCode == 200)
				{
					HttpEntity entity = mHttpResponse.getEntity();

					InputStream mInputStream = entity.getContent();

					String responseString = convertStreamToString(mInputStream);
					Log.d("JSON REsponse", responseString);

					String strStatus;

					JSONObject responseJson = new JSONObject(
							responseString);

					// Success depends solely on the userAuth field being "success"; a missing
					// userAuth or message key throws a JSONException, which the catch turns into
					// false.
					strStatus = responseJson.getString("userAuth");

					// Checking json response is success
					if (strStatus.equals("success"))
					{
						publishProgress(responseJson
								.getString("message"));
						return true;
					}
					else
					{
						publishProgress(responseJson
								.getString("message"));
						return false;
					}

				}
				else
				{
					publishProgress("Delete Plan failed.");
					return false;
				}

			}
			catch (Exception e)
			{
				// Any failure, whether network, stream or JSON, ends up here and yields false.
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());

				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... message)
		{
			super.onProgressUpdate(message);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// The fragment may be detached by the time the task ends, so finish is called only
				// while an activity is attached.
				if (getActivity() != null)
					getActivity().finish();
			}
			else
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}

	}

	/**
	 * Runs on every resume and writes the plan's values over the controls, so edits made to
	 * myPlanToEdit while paused show up.
	 */
	@Override
	public void onResume()
	{

		super.onResume();

		try
		{
			Log.d("PC-new", "PlanEditEditFragment.onResume");

			if (myPlanToEdit != null)
			{

				etxtPlanTitle.setText(myPlanToEdit.plan_name);
				if (myPlanToEdit.plan_priority.equals("High"))
				{
					spnPlanPriority.setSelection(0);
				}
				else if (myPlanToEdit.plan_priority.equals("Medium"))
				{
					spnPlanPriority.setSelection(1);
				}
				else if (myPlanToEdit.plan_priority.equals("Low"))
				{
					spnPlanPriority.setSelection(2);
				}

				// Only four statuses are matched here; an Archive status keeps the selection that
				// onCreateView made.
				if (myPlanToEdit.plan_status.equals("Not started"))
				{
					spnPlanStatus.setSelection(0);
				}
				else if (myPlanToEdit.plan_status.equals("In progress"))
				{
					spnPlanStatus.setSelection(1);
				}
				else if (myPlanToEdit.plan_status.equals("Hold"))
				{
					spnPlanStatus.setSelection(2);
				}
				else if (myPlanToEdit.plan_status.equals("Done"))
				{
					spnPlanStatus.setSelection(3);
				}

				String mStartDate = myPlanToEdit.plan_startDate;
				if (mStartDate != null)
				{
					txtPlanStartDate.setTag(mStartDate);
					// A date the helper reports as empty clears the label while the tag still
					// keeps the raw value.
					if (PcUtils.isEmptyDate(mStartDate))
					{
						txtPlanStartDate.setText("");
					}
					else
					{
						txtPlanStartDate.setText(PcUtils.getFortmatDate(
								mStartDate, simpledateFormat));
					}
				}

				String mEndDate = myPlanToEdit.plan_endDate;
				if (mEndDate != null)
				{
					txtPlanEndDate.setTag(mEndDate);
					if (PcUtils.isEmptyDate(mEndDate))
					{
						txtPlanEndDate.setText("");
					}
					else
					{
						txtPlanEndDate.setText(PcUtils.getFortmatDate(
								mEndDate, simpledateFormat));
					}
				}

				// Handle UI according to access type
				if (myPlanToEdit.plan_shared_access_type != null)
				{
					// View-only access disables the title, both spinners, both date labels and the
					// delete button, then hides the soft keyboard; any view's window token serves
					// for that.
					if (myPlanToEdit.plan_shared_access_type.equals("V"))
					{
						etxtPlanTitle.setEnabled(false);
						spnPlanPriority.setEnabled(false);
						spnPlanStatus.setEnabled(false);
						txtPlanStartDate.setEnabled(false);
						txtPlanEndDate.setEnabled(false);
						btnDeletePlan.setEnabled(false);

						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								btnDeletePlan.getApplicationWindowToken(),
								0);
					}
				}

			}

		}
		catch (Exception e)
		{
			Log.e("PC-new", "PlanEditEditFragment.onResume.Exception", e);
		}
	}

	@Override
	public void onPause()
	{

		super.onPause();
	}

	/**
	 * Drops view, listener and dialog references and dismisses the shared progress dialog; both
	 * tasks check progressDialog for null before dismissing, so one finishing later does not touch
	 * a dropped dialog.
	 */
	@Override
	public void onDestroy()
	{

		super.onDestroy();
		etxtPlanTitle = null;
		txtPlanStartDate = null;
		txtPlanEndDate = null;
		spnPlanPriority = null;
		spnPlanStatus = null;
		btnDeletePlan = null;
		txtPlanTitle = null;
		txtPlanPriority = null;
		txtPlanStatus = null;
		txtPlanLabelStartDate = null;
		txtPlanLabelEndDate = null;
		txtPlanCentralCom = null;
		startDatePickerListener = null;
		endDatePickerListener = null;
		startDatePickerDialog = null;
		endDatePickerDialog = null;
		alertDialogBuilder = null;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// Only asks the runtime to collect; it does not force a collection.
		System.gc();

	}

	@Override
	public void onDestroyView()
	{

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{

		super.onDetach();

	}

	/**
	 * Reads every input into the snapshot fields, then validates in order: connection first, then
	 * the title, then the other four values, showing one toast for the first check that fails.
	 */
	public void saveEditedPlan()
	{
		try
		{
			Log.d("PC-new", "PlanEditEditFragment.saveEditedPlan.onClick");

			// Trimmed, so a title of only spaces becomes empty and triggers "Please enter title".
			planTitle = etxtPlanTitle.getText().toString().trim();
			Log.d("planTitle", planTitle);

			planPriority = spnPlanPriority.getSelectedItem().toString();
			Log.d("planPriority", planPriority);

			planStatus = spnPlanStatus.getSelectedItem().toString();
			Log.d("planStatus", planStatus);

			// Tags are read rather than text, so the posted dates are yyyy-MM-dd strings or the
			// raw plan values, never the display form; both tags are non-null because onCreateView
			// sets them to "" at the start.
			planStartDate = txtPlanStartDate.getTag().toString();
			Log.d("planStartDate", planStartDate);

			planEndDate = txtPlanEndDate.getTag().toString();
			Log.d("planEndDate", planEndDate);

			Log.d("planCentralEmail", planCentralEmail);

			planDescription = etxt_plan_edit_description.getText()
					.toString();

			// The keyboard is hidden before validation, using the delete button's window token.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					btnDeletePlan.getApplicationWindowToken(), 0);

			if (GlobalConfig.checkInternetConnection(getActivity()))
			{
				if (planTitle.length() > 0)
				{
					if (planPriority.length() > 0 && planStatus.length() > 0
							&& planStartDate.length() > 0
							&& planEndDate.length() > 0)
					{
						// Calling AsyncTask to save the edited plan
						SaveEditedPlan mSaveEditedPlan = new SaveEditedPlan();
						// The request runs on the background thread and reads the snapshot fields
						// written just above.
						mSaveEditedPlan.execute();
					}
					else
					{
						Toast toast = Toast.makeText(getActivity(),
								"Please enter all fields to edit plan.",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				else
				{
					Toast toast = Toast.makeText(getActivity(),
							"Please enter title", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
			else
			{
				Toast toast = Toast.makeText(getActivity(),
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
		catch (Exception e)
		{
			Log.e("PC-new", "PlanEditEditFragment saveEditedPlan  Exception",
					e);
		}

	}

	/**
	 * Posts the edited fields to the update endpoint and, like DeletePlan, finishes the host
	 * activity on reported success and only dismisses the progress dialog otherwise.
	 */
	public class SaveEditedPlan extends AsyncTask<Void, String, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try
			{
				HttpClient mHttpClient = new CustomHttpClient()
						.getCustomHttpClient();
				HttpPost mHttpPost = new HttpPost("https://service.example/api/userDetails.php?");
				mHttpPost.setHeader("Aut-Token",
						CurrentUserInfo.getUserStringPref(getActivity(), "token"));
				// listId is added only when a plan is set; every other field is always sent,
				// including an empty description or listMail.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				if (myPlanToEdit != null)
				{
					nameValuePairs.add(new BasicNameValuePair("listId",
							myPlanToEdit.plan_id));
				}
				nameValuePairs
						.add(new BasicNameValuePair(
								"type",
								"plan-update"));
				nameValuePairs.add(new BasicNameValuePair("listStartDate",
						planStartDate));
				nameValuePairs.add(new BasicNameValuePair("listEndDate",
						planEndDate));
				nameValuePairs.add(new BasicNameValuePair("listName",
						planTitle));
				nameValuePairs.add(new BasicNameValuePair("listPriority",
						planPriority));
				nameValuePairs.add(new BasicNameValuePair("listStatus",
						planStatus));
				nameValuePairs.add(new BasicNameValuePair("description",
						planDescription));
				nameValuePairs.add(new BasicNameValuePair("listMail",
						planCentralEmail));

				// UTF-8 is given explicitly, so non-ASCII titles and descriptions are
				// percent-encoded as UTF-8 bytes instead of the library's default charset.
				mHttpPost
						.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);

				int statusCode = mHttpResponse.getStatusLine()
						.getStatusCode();

				if (statusCode == 200)
				{
					HttpEntity entity = mHttpResponse.getEntity();

					InputStream mInputStream = entity.getContent();

					String responseString = convertStreamToString(mInputStream);
					Log.d("JSON Response", responseString);

					String strStatus;

					JSONObject responseJson = new JSONObject(
							responseString);

					// Same success rule as DeletePlan: only a userAuth of "success" returns true,
					// and a missing key throws into the catch.
					strStatus = responseJson.getString("userAuth");

					// Checking json response is success
					if (strStatus.equals("success"))
					{
						publishProgress(responseJson
								.getString("message"));
						return true;
					}
					else
					{
						publishProgress(responseJson
								.getString("message"));
						return false;
					}

				}
				else
				{
					publishProgress("Update plan failed.");
					return false;
				}

			}
			catch (Exception e)
			{
				// Every exception is reported with the same generic message, unlike DeletePlan,
				// which uses the exception's own message.
				Log.e("PC-new",
						"PlanEditEditFragment.SaveEditedPlan.Exception", e);
				publishProgress("Update plan failed.");
				return false;
			}

		}

		@Override
		protected void onProgressUpdate(String... message)
		{
			super.onProgressUpdate(message);

		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				if (getActivity() != null)
					getActivity().finish();
			}
			else
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines without
	 * separators, so a two-line body "{" and "}" becomes "{}"; that is harmless for JSON, where
	 * line breaks are only whitespace. Read errors propagate to the caller after the stream is
	 * closed.
	 */
	public static String convertStreamToString(InputStream is) throws Exception
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		finally
		{
			// The input stream is closed whether or not reading completes.
			is.close();
		}
		return sb.toString();
	}
}
