/*
 * Shows one existing time log of a plan activity for editing and posts the changed values back to
 * the server. onCreate reads the activity, the log and the list of selectable users from static
 * fields in GlobalConfig, builds a custom action bar, fills the form and wires up the back arrow,
 * the date field and the update button, and onResume refills the form once. The update click
 * checks the inputs and stores them in the fields who, date, time and comments, then starts
 * UpdateTimeLog, which reads those same fields on a background thread and posts them as form data.
 * The screen closes when the server reports success. Dates are shown in the GlobalConfig server
 * format and sent as yyyy-MM-dd.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.CustomSpinnerWhoAdapter;
import com.evnolin.plancentralpub.classes.ActivityEditWhoUser;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.classes.UserTimeLog;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This class is for
 * 1. Displaying User UserTimeLog
 * 2. edit the userTimeLog
 */
public class ActivityEditUpdateTimeLog extends Activity
{
	/**
	 * Custom action bar layout holding the title and back arrow; it is inflated with no parent
	 * because it is handed to the ActionBar through setCustomView.
	 */
	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;

	/**
	 * Users offered in the who spinner; spinner positions index straight into this list, which
	 * UpdateTimeLog relies on when it reads whoId for the selected position.
	 */
	private ArrayList<ActivityEditWhoUser> whoUserArrayList;
	private CustomSpinnerWhoAdapter spnActivityWhoAdapter;

	/**
	 * Send date in format yyyy-mm-dd to server
	 */
	private DateFormat dateFormatServer;

	/**
	 * Getting dateFormatFromServer from Global Config class
	 */
	private SimpleDateFormat simpledateFormat;
	/**
	 * Created at the end of onCreate; until then a tap on the date does nothing because of the
	 * null check in the click handler.
	 */
	private DatePickerDialog datePickerDialog;
	private DatePickerDialog.OnDateSetListener datePickerListener;
	/**
	 * Today's date, used only as the picker's starting date, so the picker opens on today rather
	 * than on the log's date.
	 */
	private int year, month, day;

	/**
	 * Activity whose log is edited; it supplies the action bar title and the actId sent to the
	 * server.
	 */
	private PlanActivity activityToEdit;
	/**
	 * The time log being edited, taken from GlobalConfig.userTimeLogForUpdate
	 */
	private UserTimeLog userTimeLog;

	/**
	 * Created lazily by UpdateTimeLog.onPreExecute and reused by later updates from the same
	 * screen.
	 */
	private ProgressDialog progressDialog;

	private TextView txtWho, txtLabelDate, txtDate, txtTime, txtComments;
	private Spinner spnWho;
	private EditText etxtTime, etxtComments;
	/**
	 * Despite its name, this TextView acts as the update button.
	 */
	private TextView btnAddLog;

	/**
	 * Values collected by the update click; they are written on the UI thread before UpdateTimeLog
	 * starts and read from its background thread.
	 */
	private String who;
	private String date;
	private String time;
	private String comments;
	/**
	 * Set on the first onResume so the form is filled from the log only once for each activity
	 * instance.
	 */
	private boolean logShown;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_update_time_log);

		// All setup sits in one try, so an exception stops the remaining steps; views not yet
		// looked up stay null and later handlers fall into their own catch blocks.
		try
		{
			Log.d("ActivityEditUpdateTimeLog onCreate", "ActivityEditUpdateTimeLog onCreate");

			// Static fields in GlobalConfig carry the data from the previous screen; each is
			// copied only when set, otherwise the field here stays null.
			if(GlobalConfig.activityEditWhoUsers != null)
			{
				whoUserArrayList = GlobalConfig.activityEditWhoUsers;
			}

			if(GlobalConfig.activityForLogUpdate != null)
			{
				activityToEdit = GlobalConfig.activityForLogUpdate;
			}

			if(GlobalConfig.userTimeLogForUpdate != null)
			{
				userTimeLog = GlobalConfig.userTimeLogForUpdate;
			}

			//Send date in format yyyy-mm-dd to server
			dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
			//Getting dateFormatFromServer from Global Config class
			simpledateFormat = new SimpleDateFormat(GlobalConfig.getDateFormatFromServer);

			actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);

			txtActionbarTitle = (TextView)actionbarView.findViewById(R.id.txt_action_heading);
			Typeface fontTxtActionbarTitle = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtActionbarTitle.setTypeface(fontTxtActionbarTitle);

			if(activityToEdit != null)
			{
				txtActionbarTitle.setText(activityToEdit.plan_activity_name);
			}

			imgActionbarBack = (ImageView)actionbarView.findViewById(R.id.img_action_bar_back);

			//Setting onClickListener on imgActionbarBack
			imgActionbarBack.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						Log.d("ActivityEditUpdateTimeLog imgActionbarBack onClick", "ActivityEditUpdateTimeLog imgActionbarBack onClick");

						// Hides the soft keyboard before finishing so it does not stay open over
						// the previous screen.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);

						//Finishing the activity
						ActivityEditUpdateTimeLog.this.finish();
					}
					catch(Exception e)
					{
						Log.e("ActivityEditUpdateTimeLog imgActionbarBack onClick Exception", "ActivityEditUpdateTimeLog imgActionbarBack onClick Exception");
					}
				}//end of onClick(View v)
			});

			// Only the custom display option is kept, so actionbarView replaces the standard title
			// and home icon.
			ActivityEditUpdateTimeLog.this.getActionBar().setDisplayShowCustomEnabled(true);
			ActivityEditUpdateTimeLog.this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			ActivityEditUpdateTimeLog.this.getActionBar().setCustomView(actionbarView , new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

			txtWho = (TextView)findViewById(R.id.txt_activity_edit_update_time_who);
			Typeface fontTxtWho = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtWho.setTypeface(fontTxtWho);

			// An empty list keeps the adapter valid when no users were passed in.
			if(whoUserArrayList == null)
			{
				whoUserArrayList = new ArrayList<ActivityEditWhoUser>();
			}

			//Setting up spnWho and selecting the log's user
			spnWho = (Spinner)findViewById(R.id.spn_activity_edit_update_time_who);

			spnActivityWhoAdapter = new CustomSpinnerWhoAdapter(ActivityEditUpdateTimeLog.this, R.layout.custom_spinner_text_view, whoUserArrayList);
			spnActivityWhoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnWho.setAdapter(spnActivityWhoAdapter);

			// Selects the entry whose contactName equals the log's who; the loop does not break,
			// so with duplicates the last match wins, e.g. names [A, B, A] with who A select
			// position 2.
			if(whoUserArrayList != null && userTimeLog != null)
			{
				if(whoUserArrayList.size() > 0)
				{
					for(int i = 0; i < whoUserArrayList.size(); i++)
					{
						if(whoUserArrayList.get(i).contactName.equals(userTimeLog.who))
						{
							spnWho.setSelection(i);
						}
					}
				}
			}

			txtLabelDate = (TextView)findViewById(R.id.txt_activity_edit_update_time_label_date);
			Typeface fontTxtLabelDate = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtLabelDate.setTypeface(fontTxtLabelDate);

			txtDate = (TextView)findViewById(R.id.txt_activity_edit_update_time_date);
			Typeface fontTxtDate = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtDate.setTypeface(fontTxtDate);

			// The date string goes into the tag as well as the text; the update click parses the
			// tag with simpledateFormat, so it must be in the server display format.
			if(userTimeLog != null)
			{
				String strDate = userTimeLog.date;
				txtDate.setTag(strDate);
				txtDate.setText(strDate);
			}

			//Setting onClickListener on the txtDate
			txtDate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Log.d("ActivityEditUpdateTimeLog txtDate onClick", "ActivityEditUpdateTimeLog txtDate onClick");

						//Calling datePicker Dialog from here
						if(datePickerDialog != null)
						{
							datePickerDialog.show();
						}
					}
					catch(Exception e)
					{
						Log.e("ActivityEditUpdateTimeLog txtDate onClick Exception", "ActivityEditUpdateTimeLog txtDate onClick Exception");
						e.printStackTrace();
					}
				}//end of onClick(View v)
			});

			txtTime = (TextView)findViewById(R.id.txt_activity_edit_update_time_time);
			Typeface fontTxtTime = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtTime.setTypeface(fontTxtTime);

			etxtTime = (EditText)findViewById(R.id.etxt_activity_edit_update_time_time);
			Typeface fontEtxtTime = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			etxtTime.setTypeface(fontEtxtTime);

			if(userTimeLog != null)
			{
				etxtTime.setText(userTimeLog.track_time);
			}

			txtComments = (TextView)findViewById(R.id.txt_activity_edit_update_time_comments);
			Typeface fontTxtComments = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			txtComments.setTypeface(fontTxtComments);

			etxtComments = (EditText)findViewById(R.id.etxt_activity_edit_update_time_comment);
			Typeface fontEtxtComments = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			etxtComments.setTypeface(fontEtxtComments);

			if(userTimeLog != null)
			{
				etxtComments.setText(userTimeLog.comment);
			}

			btnAddLog = (TextView)findViewById(R.id.btn_activity_edit_update_time_update_log);
			Typeface fontBtnUpdateLog = Typeface.createFromAsset(ActivityEditUpdateTimeLog.this.getAssets(), "HelveticaNeue-Light.otf");
			btnAddLog.setTypeface(fontBtnUpdateLog);

			//Setting onClickListener on btnAddlog
			btnAddLog.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Log.d("ActivityEditUpdateTimeLog btnAddlog onClick", "ActivityEditUpdateTimeLog btnAddlog onClick");

						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnAddLog.getApplicationWindowToken(), 0);

						// The selected item's toString is only checked for being non-empty; the id
						// actually sent comes from whoId in UpdateTimeLog.
						who = spnWho.getSelectedItem().toString();
						try
						{
							// The tag, held in the display format, is parsed and rewritten as
							// yyyy-MM-dd for the server.
							Date pickedDate = simpledateFormat.parse(txtDate.getTag().toString().trim());
							date = dateFormatServer.format(pickedDate);
						}
						catch(ParseException ex)
						{
							Log.e("error", ex.toString());
						}
						time = etxtTime.getText().toString().trim();
						comments = etxtComments.getText().toString().trim();

						if(who.length() > 0 && date.length() > 0 && time.length() > 0 && comments.length() > 0)
						{
							// A non-numeric time makes parseDouble throw, and the catch below
							// shows a toast. Values above 24 are rejected here.
							if(Double.parseDouble(time) <= 24)
							{
								// Hours are fixed to two decimals, e.g. "7.5" becomes "7.50" and
								// "3" becomes "3.00"; Locale.US forces a dot as the decimal
								// separator whatever the device locale.
								Double hours = (Double.parseDouble(time));
								time = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format(hours);

								// Network state is checked before starting the task; without a
								// connection only a toast is shown.
								if(GlobalConfig.checkInternetConnection(ActivityEditUpdateTimeLog.this))
								{
									// When either the activity or the log is missing, the click
									// ends here without any message.
									if(activityToEdit != null && userTimeLog != null)
									{
										//Update UserTimeLog Handling
										new UpdateTimeLog().execute();
									}
								}
								else
								{
									Toast toast = Toast.makeText(ActivityEditUpdateTimeLog.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}
							}
							else
							{
								Toast toast = Toast.makeText(ActivityEditUpdateTimeLog.this, "Time can not be more than 24 hours", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						}
						else
						{
							Toast toast = Toast.makeText(ActivityEditUpdateTimeLog.this, "Please enter all fields to update log.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}
					}
					catch(NumberFormatException e)
					{
						Toast toast = Toast.makeText(ActivityEditUpdateTimeLog.this, "Please enter a valid time.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}
					catch(Exception e)
					{
						Log.e("ActivityEditUpdateTimeLog btnAddlog onClick Exception", "ActivityEditUpdateTimeLog btnAddlog onClick Exception");
						e.printStackTrace();
					}
				}//end of onClick(View v)
			});

			// Writes the picked date into both the text and the tag in the same display format,
			// keeping the tag parseable by the update click.
			datePickerListener = new DatePickerDialog.OnDateSetListener()
			{
				public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
				{
					// Calendar.getInstance keeps the current time of day; only year, month and day
					// are replaced, and the month stays zero-based as the picker supplies it.
					Calendar pickedDate = Calendar.getInstance();
					pickedDate.set(selectedYear, selectedMonth, selectedDay);

					//Setting text on txtDate
					String text = simpledateFormat.format(pickedDate.getTime());
					txtDate.setText(text);
					txtDate.setTag(text);
				}
			};

			// Initial picker date is the current date, read once when the screen is created.
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			datePickerDialog = new DatePickerDialog(ActivityEditUpdateTimeLog.this, datePickerListener, year, month, day);
			datePickerDialog.setTitle("Date");
		}
		catch(Exception e)
		{
			Log.e("ActivityEditUpdateTimeLog onCreate Exception", "ActivityEditUpdateTimeLog onCreate Exception");
			e.printStackTrace();
		}
	}//end of onCreate

	@Override
	protected void onResume()
	{
		super.onResume();

		try
		{
			Log.d("ActivityEditUpdateTimeLog onResume", "ActivityEditUpdateTimeLog onResume");

			// The title is refreshed on every resume, not only the first.
			if(activityToEdit != null)
			{
				txtActionbarTitle.setText(activityToEdit.plan_activity_name);
			}

			// This fills the fields only on the first resume, so edits made before leaving the
			// screen are kept.
			if(userTimeLog != null && !logShown)
			{
				logShown = true;
				String strDate = userTimeLog.date;
				// A null date leaves the date field unchanged here, while onCreate writes it
				// without this check.
				if(strDate != null)
				{
					txtDate.setTag(strDate);
					txtDate.setText(strDate);
				}

				etxtTime.setText(userTimeLog.track_time);
				etxtComments.setText(userTimeLog.comment);

				// Same contactName matching as in onCreate, so the last matching position is
				// selected.
				if(whoUserArrayList != null && userTimeLog != null)
				{
					if(whoUserArrayList.size() > 0)
					{
						for(int i = 0; i < whoUserArrayList.size(); i++)
						{
							if(whoUserArrayList.get(i).contactName.equals(userTimeLog.who))
							{
								spnWho.setSelection(i);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("ActivityEditUpdateTimeLog onResume Exception", "ActivityEditUpdateTimeLog onResume Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// References are cleared after super.onDestroy; UpdateTimeLog checks progressDialog,
		// spnWho and whoUserArrayList for null, which covers a task finishing after this point.
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;

		txtWho = null;
		txtLabelDate = null;
		txtDate = null;
		txtTime = null;
		txtComments = null;

		spnWho = null;

		etxtTime = null;
		etxtComments = null;
		btnAddLog = null;

		spnActivityWhoAdapter = null;
		whoUserArrayList = null;

		datePickerListener = null;
		datePickerDialog = null;
		progressDialog = null;

		who = null;
		date = null;
		time = null;
		comments = null;

		// System.gc is only a request; the runtime may ignore it.
		System.gc();
	}//end of onDestroy

	//Stream to String Conversion
	public static String convertStreamToString(InputStream is) throws Exception
	{
		// Lines are read with the platform default charset and appended with no separator, so line
		// breaks in the body are dropped; the finally block closes the stream even when reading
		// throws.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try
		{
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
		}
		finally
		{
			is.close();
		}
		return sb.toString();
	}//end of convertStreamToString

	/**
	 * Calling Update User Time Log API Asynchronously
	 */
	class UpdateTimeLog extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is non-cancelable, so the user cannot dismiss it while the request runs;
			// it is closed only in onPostExecute.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(ActivityEditUpdateTimeLog.this);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// Runs off the UI thread and reads the activity fields filled by the update click.
				CustomHttpClient customHttpClient = new CustomHttpClient();
				HttpClient serverClient = customHttpClient.getCustomHttpClient();
				HttpPost post = new HttpPost("https://app-server.example/api/timeTrackerUpdateRow.php?");

				//Setting the header for HttpPost
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityEditUpdateTimeLog.this, "token"));

				// Capacity 2 is only a starting size; the list grows to hold up to six pairs.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				if(activityToEdit != null)
				{
					nameValuePairs.add(new BasicNameValuePair("actId", activityToEdit.plan_activity_id));
				}
				// userTimeLog is read without a null check; the update click starts this task only
				// when both the log and the activity are set.
				nameValuePairs.add(new BasicNameValuePair("track_id", userTimeLog.track_id));

				if(spnWho != null && whoUserArrayList != null)
				{
					// The spinner position indexes the same list that backs the adapter, giving
					// the chosen user's whoId.
					nameValuePairs.add(new BasicNameValuePair("whoId", whoUserArrayList.get(spnWho.getSelectedItemPosition()).whoId.trim()));
				}

				nameValuePairs.add(new BasicNameValuePair("ttDate", date));
				nameValuePairs.add(new BasicNameValuePair("ttTime", time));
				nameValuePairs.add(new BasicNameValuePair("ttComments", comments));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = serverClient.execute(post);
				HttpEntity entity;

				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Only HTTP 200 is parsed; any other status publishes a fixed message and returns
				// false.
				if(statusCode == HttpStatus.SC_OK)
				{
					entity = response.getEntity();

					String strResponse = convertStreamToString(entity.getContent());
					Log.d("JSON REsponse", strResponse);

					JSONObject jsonObject;

					jsonObject = new JSONObject(strResponse);

					// Success means userAuth equals "success"; message is read in both branches,
					// and a missing key throws into the catch below, which yields false.
					if(jsonObject.getString("userAuth").equals("success"))
					{
						String message = jsonObject.getString("message");
						publishProgress(message);

						return true;
					}
					else
					{
						String message = jsonObject.getString("message");
						publishProgress(message);

						return false;
					}
				}
				else
				{
					publishProgress("Update Activity failed.");
					return false;
				}
			}//end of try
			catch(Exception e)
			{
				e.printStackTrace();
				// Any failure in the request or parsing publishes the exception's message and
				// falls through to return false.
				publishProgress(e.getLocalizedMessage());
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// On true the dialog is dismissed and the activity finishes, returning to the previous
			// screen; on false only the dialog is dismissed and the form stays open for another
			// try.
			if(result)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
				finish();
			}
			else
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
	}//end of class UpdateTimeLog

}//end of class ActivityEditUpdateTimeLog
