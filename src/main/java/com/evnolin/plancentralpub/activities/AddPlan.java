/*
 * Shows a form for a new plan (title, description, priority, status, start and end dates), checks
 * the input, and posts it as a URL-encoded form to the server. onCreate builds the views, the two
 * date pickers and the submit handler. Each date listener stores an M/d/yyyy display string as the
 * TextView's text and a yyyy-M-d string as its tag. The submit handler reads those tags and the
 * other inputs into fields, then starts AddNewPlan. AddNewPlan shows a blocking progress dialog,
 * sends the fields from a background thread, toasts the server's message, and closes the screen
 * only on success.
 */
package com.evnolin.plancentralpub.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import modules.PcUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddPlan extends Activity 
{	
	private View actionbarView;
	private TextView txtActionbarTitle, txtActionBarAdd, txtPlanTitle, txtPlanStartDate, txtPlanEndDate, txtPlanPriority, txtPlanStatus, txtPlanLabelStartDate, txtPlanLabelEndDate, txtPlanCentralEmail;
	private EditText etxtPlanTitle, etxt_plan_edit_add_fragmen;
	private ImageView imgActionbarBack;
	private Spinner spnPlanPriority, spnPlanStatus;
	
	/**
	 * Filled from the form by the submit handler just before AddNewPlan starts, then read by its
	 * background thread. planCodeId and planCentralEmail are set once in onCreate and sent
	 * unchanged.
	 */
	private String planCodeId, planCentralEmail, planTitle, planStartDate, planEndDate, planPriority, planStatus, planDescription;
	
	private DatePickerDialog.OnDateSetListener startDatePickerListener, endDatePickerListener;
	/**
	 * Date captured in onCreate and used only as the initial selection of both picker dialogs.
	 */
	private int year, month, day;
	private int startDay = 0;
	private int startMonth = 0;
	private int startYear = 0;
	private Button btn_add_project_submit;
	
	private ProgressDialog progressDialog;
	private DatePickerDialog startDatePickerDialog, endDatePickerDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_plan);
		
		// The code and the six characters from PcUtils make up the local part of the plan mail
		// address, for example code + "-" + six characters. Submit appends "@taskboard.example"
		// both to validate it and to send it as listMail.
		planCodeId = PcUtils.getRandomChars(3);
		planCentralEmail = planCodeId + "-"	+ PcUtils.getRabdinNumbers(6);
		
		// Inflated without a parent because it is installed as the custom action bar view below.
		actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
		
		txtActionbarTitle = (TextView)actionbarView.findViewById(R.id.txt_action_heading);
		txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
		txtActionbarTitle.setText(getResources().getString(R.string.add_Plan));
		
		imgActionbarBack = (ImageView)actionbarView.findViewById(R.id.img_action_bar_back);
		imgActionbarBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("AddPlan imgActionbarBack onClick", "AddPlan imgActionbarBack onClick");
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard before finish so it does not stay open over the previous
					// screen.
					mgr.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
					
					finish();
				}
				catch (Exception e)
				{
					Log.e("AddPlan imgActionbarBack onClick Exception", "AddPlan imgActionbarBack onClick Exception");
				}
			}
		});
		
		txtActionBarAdd = (TextView)actionbarView.findViewById(R.id.txt_right);
		txtActionBarAdd.setText("Add");
		// Hidden, because the plan is submitted through btn_add_project_submit. The view is still
		// used as the window-token source when the keyboard is hidden on submit.
		txtActionBarAdd.setVisibility(View.GONE);
		
		getActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so only
		// the custom view is shown.
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		
		txtPlanTitle = (TextView)findViewById(R.id.txt_add_plan_title);
		txtPlanTitle.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));

		etxt_plan_edit_add_fragmen = (EditText)findViewById(R.id.etxt_plan_edit_add_fragmen);
		etxt_plan_edit_add_fragmen.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		
		etxtPlanTitle = (EditText)findViewById(R.id.etxt_add_plan_title);
		etxtPlanTitle.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		
		
		txtPlanPriority = (TextView)findViewById(R.id.txt_add_plan_priority);
		txtPlanPriority.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		spnPlanPriority = (Spinner)findViewById(R.id.spn_add_plan_priority);
		CustomSpinnerAdapter planPriorityArrayAdapter = new CustomSpinnerAdapter(this, R.layout.custom_spiner_2, getResources().getStringArray(R.array.plan_priority_array));
		planPriorityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPlanPriority.setAdapter(planPriorityArrayAdapter);
		
		txtPlanStatus = (TextView)findViewById(R.id.txt_add_plan_status);
		txtPlanStatus.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		spnPlanStatus = (Spinner)findViewById(R.id.spn_add_plan_status);
		CustomSpinnerAdapter planStatusArrayAdapter = new CustomSpinnerAdapter(this, R.layout.custom_spiner_2, getResources().getStringArray(R.array.plan_status_array));
		planStatusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPlanStatus.setAdapter(planStatusArrayAdapter);
		
		txtPlanLabelStartDate = (TextView)findViewById(R.id.txt_add_plan_label_start_date);
		txtPlanLabelStartDate.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		
		txtPlanStartDate = (TextView)findViewById(R.id.txt_add_plan_start_date);
		txtPlanStartDate.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		// An empty-string tag means no start date has been picked. It also keeps
		// getTag().toString() in the submit handler from failing on a null tag.
		txtPlanStartDate.setTag("");
		txtPlanStartDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("AddPlan txtPlanStartDate onClick", "AddPlan txtPlanStartDate onClick");
					
					// The dialog is created at the end of onCreate. A click can only arrive after
					// onCreate returns, so it is never null here.
					startDatePickerDialog.show();
				}
				catch (Exception e)
				{
					Log.e("AddPlan txtPlanStartDate onClick Exception", "AddPlan txtPlanStartDate onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		txtPlanLabelEndDate = (TextView)findViewById(R.id.txt_add_plan_label_end_date);
		txtPlanLabelEndDate.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		
		txtPlanEndDate = (TextView)findViewById(R.id.txt_add_plan_end_date);
		txtPlanEndDate.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		// Same empty-tag convention as the start date. An empty tag means the end date is optional
		// and is sent as an empty string.
		txtPlanEndDate.setTag("");
		txtPlanEndDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					Log.d("AddPlan txtPlanEndDate onClick", "AddPlan txtPlanEndDate onClick");
					
					endDatePickerDialog.show();
				}
				catch (Exception e)
				{
					Log.e("AddPlan txtPlanEndDate onClick Exception", "AddPlan txtPlanEndDate onClick Exception");
					e.printStackTrace();
				}
			}
		});
		
		txtPlanCentralEmail = (TextView)findViewById(R.id.txt_add_plan_plan_central_email);
		txtPlanCentralEmail.setTypeface(Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf"));
		btn_add_project_submit = (Button)findViewById(R.id.btn_add_project_submit);
		btn_add_project_submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				try 
				{
					Log.d("PC_new", "AddPlan.actionBarAdd.onClick");
					
					// The tags hold yyyy-M-d without zero padding, for example month 3 and day 5
					// give "-3-5". The "yyyy-MM-dd" parser below still accepts this, because
					// numeric fields of other widths parse when separated by "-".
					planStartDate = txtPlanStartDate.getTag().toString();
					planEndDate = txtPlanEndDate.getTag().toString();
					
					Log.d("PC_new", "planStartDate = " + planStartDate + "\nplanEndDate = " + planEndDate);
					
					// Without a start date nothing else is read, and only the toast is shown.
					if(planStartDate == null || planStartDate.equals("") || planStartDate.isEmpty()) 
					{
						Toast addToast = Toast.makeText(getApplicationContext(), "Please enter start date", Toast.LENGTH_SHORT);
						addToast.setGravity(Gravity.CENTER, 0, 0);
						addToast.show();
					}
					else 
					{
						planTitle = etxtPlanTitle.getText().toString().trim();
						planPriority = spnPlanPriority.getSelectedItem().toString();
						planStatus = spnPlanStatus.getSelectedItem().toString();
						planDescription = etxt_plan_edit_add_fragmen.getText().toString();
						
						SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd");
						Date sDate = dfDate.parse(planStartDate);
						
						// The end date is compared only when one was picked. The end listener
						// already checked it against the start date at pick time. This re-check
						// catches a start date re-picked to a later day afterwards. Equal dates
						// pass, because after() is false for them.
						if(!planEndDate.isEmpty()) 
						{
							Date eDate = dfDate.parse(planEndDate);
							
							Log.d("PC_new", "startDate = " + sDate.getTime() + "\nendDate = " + eDate.getTime());
							
							if (sDate.after(eDate))
							{
								Toast addToast = Toast.makeText(getApplicationContext(), "The end date must be greater than the start date", Toast.LENGTH_SHORT);
								addToast.show();
								return;
							}
						}
						
						InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(txtActionBarAdd.getApplicationWindowToken(), 0);
						
						// Every path below either starts the task or shows one toast, so a single
						// click sends at most one request.
						if (GlobalConfig.checkInternetConnection(AddPlan.this))
						{
							// Trimming means a title of only spaces counts as empty.
							// planCentralEmail always contains "-", so its length check cannot
							// fail.
							if(planTitle.length() > 0 && planCentralEmail.length() > 0)
							{
								// The title must start with one letter, followed by 1 to 30
								// letters, underscores, dots, hyphens, whitespace or plus signs.
								// That gives 2 to 31 characters in total. "Launch" passes. "A"
								// fails as too short, and "Q3 goals" fails because digits are not
								// allowed.
								if(Pattern.matches("^[A-Za-z]{1}[a-zA-Z_\\.\\-\\s\\+]{1,30}$", planTitle))
								{
									String mainEmail = planCentralEmail + "@taskboard.example";
									// Validates the full address the server will receive. The
									// local part may hold only letters, digits, "_", "-" and "+",
									// so the PcUtils values must stay within that set.
									if(Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", mainEmail))
									{
										// All plan fields have been assigned above, before the
										// task reads them on its background thread.
										new AddNewPlan().execute();
									}
									else
									{
										Toast addToast = Toast.makeText(AddPlan.this, "Please insert valid email id.", Toast.LENGTH_SHORT);
										addToast.setGravity(Gravity.CENTER, 0, 0);
										addToast.show();
									}
								}
								else
								{
									Toast addToast = Toast.makeText(AddPlan.this, "Please insert valid title.", Toast.LENGTH_SHORT);
									addToast.setGravity(Gravity.CENTER, 0, 0);
									addToast.show();
								}
							}
							else
							{
								Toast addToast = Toast.makeText(AddPlan.this, "Please enter plan name", Toast.LENGTH_SHORT);
								addToast.setGravity(Gravity.CENTER, 0, 0);
								addToast.show();
							}
						}
						else
						{
							Toast addToast = Toast.makeText(AddPlan.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
							addToast.setGravity(Gravity.CENTER, 0, 0);
							addToast.show();
						}
					}
				}
				catch (Exception e) 
				{
					// Covers, among others, a tag that fails to parse. The click then does nothing
					// visible.
					Log.e("PC_new", "AddPlan btnAddPlan onClick", e);
				}
			}
		});
		
		// START DATE AND END DATE
		
		startDatePickerListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) 
			{
				try
				{
					// DatePicker months are 0-based, so 2 becomes 3. The 1-based value is used for
					// both the display text and the tag.
					monthOfYear += 1;
					
					
					// Built as M/d/yyyy without padding. The US-locale MM/dd/yyyy parser reads it
					// as local midnight of the picked day.
					String startDate = monthOfYear + "/" + dayOfMonth + "/" + pYear;
					
					@SuppressLint("SimpleDateFormat")
					SimpleDateFormat usFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			        Date start_date = usFormat.parse(startDate);
			        Date today = PcUtils.getToday();
			        
			        Log.d("PC_new", "startDate = " + start_date.getTime() + "\ntoday = " + today.getTime());
			        
			        // A day equal to "today" passes only if PcUtils.getToday() returns exactly the
			        // same instant as the parsed midnight. Otherwise only strictly later days are
			        // accepted.
			        if (start_date.after(today) || start_date.equals(today))
			        {
			        	// The tag (yyyy-M-d) is what submit sends. The text (M/d/yyyy) is what the
			        	// end listener parses back. Both formats must stay in sync with those
			        	// readers.
			        	txtPlanStartDate.setTag(pYear + "-" + monthOfYear + "-" + dayOfMonth);
						txtPlanStartDate.setText(startDate);
			        }
			        else
			        {
			        	// On a rejected pick, the earlier text and tag are left as they were.
			        	Toast toast = Toast.makeText(AddPlan.this, "Start date must be greater than or equal to the today", Toast.LENGTH_SHORT);
			        	toast.setGravity(Gravity.CENTER, 0, 0);
			        	toast.show();
			        }
				}
				catch (ParseException pe)
				{
					Log.e("PC_new", "AddPlan Exception", pe);
				}
			}
		};
		
		endDatePickerListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) 
			{
				try
				{
					Log.d("AddPlan endDatePickerListener onDateSet", "AddPlan endDatePickerListener onDateSet");
					
					Log.d("startDay", "" + startDay);
					Log.d("startMonth", "" + startMonth);
					Log.d("startYear", "" + startYear);
					
					// The start date is read from the displayed text rather than the tag, so that
					// text must remain parseable by MM/dd/yyyy.
					if(txtPlanStartDate.getText() != null && !txtPlanStartDate.getText().toString().equals(""))
					{
						SimpleDateFormat usFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				        Date start_date = usFormat.parse(txtPlanStartDate.getText().toString());
				        
				        // Converted only inside this branch, because the else branch does not use
				        // the month.
				        monthOfYear += 1;
						
				        Date end_date = usFormat.parse(monthOfYear + "/" + dayOfMonth + "/" + pYear);
				        
				        // An end date on the same day as the start is allowed, matching the
				        // submit-time check.
				        if (end_date.after(start_date) || end_date.equals(start_date))
				        {
				        	txtPlanEndDate.setText(monthOfYear + "/" + dayOfMonth + "/" + pYear);
				        	txtPlanEndDate.setTag(pYear + "-" + monthOfYear + "-" + dayOfMonth);
				        }
				        else
				        {
				        	Toast toast = Toast.makeText(AddPlan.this, "End date must be greater than or equal to the Start date", Toast.LENGTH_SHORT);
				        	toast.setGravity(Gravity.CENTER, 0, 0);
				        	toast.show();
				        }
					}
					else
					{
						Toast toast = Toast.makeText(AddPlan.this, "Please first pick the start date", Toast.LENGTH_SHORT);
			        	toast.setGravity(Gravity.CENTER, 0, 0);
			        	toast.show();
					}
				}
				catch (Exception e)
				{
					Log.e("AddPlan endDatePickerListener onDateSet Exception", "AddPlan endDatePickerListener onDateSet Exception");
					e.printStackTrace();
				}
			}
		};
		
		// Both pickers open on this date every time. A picked date does not move the next initial
		// selection.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		startDatePickerDialog = new DatePickerDialog(this, startDatePickerListener, year, month, day);
		startDatePickerDialog.setTitle("Start Date");
		
		endDatePickerDialog = new DatePickerDialog(this, endDatePickerListener, year, month, day);
		endDatePickerDialog.setTitle("End Date");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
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
		
		// Clearing references after super.onDestroy lets the views and dialogs be collected even
		// if something still holds the activity.
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		etxtPlanTitle = null;
		txtPlanStartDate = null;
		txtPlanEndDate = null;
		spnPlanPriority = null;
		spnPlanStatus = null;
		txtPlanTitle = null;
		txtPlanPriority = null;
		txtPlanStatus = null;
		txtPlanLabelStartDate = null;
		txtPlanLabelEndDate = null;
		txtPlanCentralEmail = null;
		startDatePickerListener = null;
		endDatePickerListener = null;
		startDatePickerDialog = null;
		endDatePickerDialog = null;
		
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		System.gc();
	}

	/**
	 * Reads the whole stream with the platform default charset. Line breaks are dropped, so the
	 * lines are joined with no separator. The stream is closed whether or not reading completes
	 * without an exception.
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
			is.close();
		}
		return sb.toString();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and frame the request made in
	 * doInBackground. The Boolean result decides whether the screen closes. Each path through
	 * doInBackground shows exactly one toast.
	 */
	public class AddNewPlan extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The same dialog is reused when the user submits again after a failure.
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(AddPlan.this);
			}
			
			// Not cancelable, so back cannot dismiss the dialog while the request is pending. Only
			// onPostExecute or onDestroy dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Called after show because the first show runs the dialog's own onCreate, which
			// installs its default content. Setting the custom layout afterwards replaces that
			// content.
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try
			{
				HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
				HttpPost httppost = new HttpPost("https://taskboard.example/api/createPlanProcess.php?");
				// The token is read from stored user preferences at send time, not captured when
				// the screen opened.
				httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(AddPlan.this, "token"));
				
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(AddPlan.this, "userId")));
				nameValuePairs.add(new BasicNameValuePair("listStartDate", planStartDate));
				// Empty when no end date was picked.
				nameValuePairs.add(new BasicNameValuePair("listEndDate", planEndDate));
				nameValuePairs.add(new BasicNameValuePair("listName", planTitle));
				nameValuePairs.add(new BasicNameValuePair("description", planDescription));
				nameValuePairs.add(new BasicNameValuePair("listCode", planCodeId));
				nameValuePairs.add(new BasicNameValuePair("listPriority", planPriority));
				nameValuePairs.add(new BasicNameValuePair("listStatus", planStatus));
				nameValuePairs.add(new BasicNameValuePair("allowed_plans", CurrentUserInfo.getUserStringPref(AddPlan.this, "allowed_plans")));
				nameValuePairs.add(new BasicNameValuePair("listMail", planCentralEmail + "@taskboard.example"));
				nameValuePairs.add(new BasicNameValuePair("user_type", CurrentUserInfo.getUserStringPref(AddPlan.this, "user_type")));
				
				Log.d("PC_new", nameValuePairs.toString());
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				
				HttpResponse response = httpclient.execute(httppost);
				
				int status_code = response.getStatusLine().getStatusCode();
				
				// Only a 200 response body is parsed. Any other status gives the generic failure
				// toast without reading the body.
				if (status_code == 200)
				{
					String response_string = convertStreamToString(response.getEntity().getContent());
					
					Log.d("JSON REsponse", response_string);
					
					JSONObject json_obj = new JSONObject(response_string);
					
					// getString throws if "userAuth" or "message" is missing. The outer catch
					// turns that into a false result with the exception's message toasted.
					String result = json_obj.getString("userAuth");
					
					if (result.equals("success"))
					{
						final String message = json_obj.getString("message");
						
						// Toasts must be shown from the UI thread, so the server message is posted
						// there.
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
						
						return true;
					}
					else
					{
						final String message = json_obj.getString("message");
						
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
						
						return false;
					}
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Toast.makeText(getApplicationContext(), "Add Plan failed.", Toast.LENGTH_SHORT).show();
						}
					});
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Routes the error text to onProgressUpdate, which runs on the UI thread. It falls
				// back to a generic text when the message is null.
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(String... progress)
		{
			super.onProgressUpdate(progress);
			Toast.makeText(getApplicationContext(), progress.length > 0 && progress[0] != null ? progress[0] : "Add Plan failed.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			// Every path in doInBackground returns a non-null Boolean, so the unboxing here cannot
			// fail.
			if(result == true)
			{
				// The screen closes only on success, so after a failure the user keeps the entered
				// values and can submit again.
				finish();
			}
		}
	}
}
