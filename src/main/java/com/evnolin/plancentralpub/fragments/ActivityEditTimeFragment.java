/*
 * Shows the time logs recorded against one plan activity, their summed hours, and an add-log popup
 * with who, date, hours and comment fields. On every resume, refreshLogs empties the two in-memory
 * lists and starts FetchLogs. FetchLogs loads the assignable users, the logs and the server's date
 * pattern, then refills those lists on the main thread. The add button validates the popup fields
 * into shared fields that AddLogs posts. A confirmed delete posts the stored track id through
 * DeleteTimeTack. After a successful add or delete, refreshLogs is run again to reload from the
 * server. The host must set activityToEdit before the fragment resumes; while it is null, no
 * request is started.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEditUpdateTimeLog;
import com.evnolin.plancentralpub.adapters.ActivityEditTimeListAdapter;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds two view trees in onCreateView: the tab layout with the log list and total, and a
 * full-screen popup holding the add-log form. onDestroy drops both trees.
 */
public class ActivityEditTimeFragment extends Fragment {

    private View timeActivityView;
    private TextView txtWho, txtDate, txtLabelDate, txtTime, txtComments, txtTotal, txtTotalLabel, txtTimeLogHeader, txtAddLogHeading;
    private Button btnAddLog;
    private EditText etxtTime, etxtComments;
    private Spinner spnWho;
    private ListView lstTimeLogList;
    private CustomSpinnerWhoAdapter spnActivityWhoAdapter;
    private ActivityEditTimeListAdapter activityEditTimeListAdapter;
    /**
     * Backs the log list adapter, so rows change only by editing this same list object in place
     * and then notifying the adapter.
     */
    private ArrayList<UserTimeLog> userTimeLogArrayList;
    /**
     * Backs the who spinner, so a spinner position is also an index into this list; AddLogs relies
     * on this when it reads whoId.
     */
    private ArrayList<ActivityEditWhoUser> whoUserArrayList;
    /**
     * Set from outside the fragment; it supplies actId and listId to all three requests.
     */
    public PlanActivity activityToEdit;
    private Typeface typeface;
    private ProgressDialog progressDialog;
    /**
     * Sum of the hours of all loaded logs, rebuilt from zero by calculateTotalTimeLog each time it
     * runs.
     */
    private Double total_track_time = 0.0;
    private View addLogPopupView;
    private PopupWindow addLogPopupWindow;
    private AlertDialog.Builder deleteAlertDialogBuilder;
    /**
     * Captured by deleteTimeTrack when the confirm dialog opens, then read by DeleteTimeTack on
     * its background thread after OK is pressed.
     */
    private String deletingTimeTrackId;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog.OnDateSetListener datePickerListener;
    private int year, month, day;
    //date
    private DateFormat dateFormatServer;
    /**
     * Built from the pattern the server returns, on FetchLogs' background thread; it stays null
     * until a fetch succeeds. It formats the picked date for display and parses it back on add.
     */
    private SimpleDateFormat simpledateFormat;

    /**
     * Today's date in the server pattern, computed by FetchLogs; showAddLogPopup writes it into
     * the date field as the starting value.
     */
    private String default_date = "";
    // user info
    private String who, date, time, comments;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // inflate the layout and set up the add log popup
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get main layout for time log tab fragment
        timeActivityView = inflater.inflate(R.layout.activity_edit_time_fragment, null);

        // initialise add log popup
        addLogPopupView = getActivity().getLayoutInflater().inflate(R.layout.activity_edit_add_time_log_popup, null);
        // Full-screen and focusable, so the EditTexts inside the popup can take focus and raise
        // the keyboard.
        addLogPopupWindow = new PopupWindow(addLogPopupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        addLogPopupWindow.setTouchable(true);
        addLogPopupWindow.setFocusable(true);
        addLogPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

        // assign on click listener over whole popup to avoid click event on background layout
        LinearLayout addLogRootLayout = (LinearLayout) addLogPopupView.findViewById(R.id.relative_activity_edit_time_fragment_container);
        // The empty listener consumes taps on the form itself, so only taps on the surrounding
        // area reach the dismissing listener below.
        addLogRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // assign on click listener over blue background to dismiss popup
        RelativeLayout bgBlue = (RelativeLayout) addLogPopupView.findViewById(R.id.blue_back);
        bgBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing keeps whatever was typed; showAddLogPopup resets the fields on the
                // next open.
                addLogPopupWindow.dismiss();
            }
        });

        // Fixed year-month-day pattern for the ttDate form field, independent of the display
        // pattern the server sends.
        dateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
        // set heading view
        txtTimeLogHeader = (TextView) timeActivityView.findViewById(R.id.txt_activity_edit_time_fragment_time_log_header);
        txtTimeLogHeader.setTypeface(typeface);

        // set heading of popup view
        txtAddLogHeading = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_add_log_heading);
        txtAddLogHeading.setTypeface(typeface);

        txtWho = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_who);
        txtWho.setTypeface(typeface);

        whoUserArrayList = new ArrayList<>();

        spnWho = (Spinner) addLogPopupView.findViewById(R.id.spn_activity_edit_time_fragment_who);
        // The spinner starts with no entries because the list is empty here; it gets entries only
        // when FetchLogs succeeds.
        spnActivityWhoAdapter = new CustomSpinnerWhoAdapter(getActivity(), R.layout.custom_spinner_text_view, whoUserArrayList);
        spnActivityWhoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnWho.setAdapter(spnActivityWhoAdapter);

        txtLabelDate = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_label_date);
        txtLabelDate.setTypeface(typeface);

        txtDate = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_date);
        txtDate.setTypeface(typeface);
        // The tag carries the chosen date string in the server display pattern, and the add
        // handler reads the tag rather than the text. onDateSet and showAddLogPopup always set
        // text and tag together.
        txtDate.setTag("");
        // set on click listener over date textview to show date picker dialog
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEditTimeFragment txtDate onClick", "ActivityEditTimeFragment txtDate onClick");
                    // datePickerDialog is created later in this method and becomes null again only
                    // in onDestroy.
                    if (datePickerDialog != null) {
                        datePickerDialog.show();
                    }
                } catch (Exception ex) {
                    Log.e("ActivityEditTimeFragment txtDate onClick Exception", "ActivityEditTimeFragment txtDate onClick Exception");
                    ex.printStackTrace();
                }
            }
        });

        txtTime = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_time);
        txtTime.setTypeface(typeface);

        etxtTime = (EditText) addLogPopupView.findViewById(R.id.etxt_activity_edit_time_fragment_time);
        etxtTime.setTypeface(typeface);

        txtComments = (TextView) addLogPopupView.findViewById(R.id.txt_activity_edit_time_fragment_comments);
        txtComments.setTypeface(typeface);

        etxtComments = (EditText) addLogPopupView.findViewById(R.id.etxt_activity_edit_time_fragment_comment);
        etxtComments.setTypeface(typeface);

        btnAddLog = (Button) addLogPopupView.findViewById(R.id.btn_activity_edit_time_fragment_add_log);
        btnAddLog.setTypeface(typeface);
        // assign on click listener over btnAddLog
        btnAddLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEditTimeFragment btnAddlog onClick", "ActivityEditTimeFragment btnAddlog onClick");
                    /* hide keyboard */
                    InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden first, so it closes even when a validation step below
                    // returns early.
                    imm1.hideSoftInputFromWindow(btnAddLog.getApplicationWindowToken(), 0);
                    time = etxtTime.getText().toString().trim();
                    // Checked before anything else because AddLogs indexes whoUserArrayList by the
                    // spinner's selected position, which needs at least one entry.
                    if (spnWho.getCount() <= 0) {
                        if (getActivity() != null) {
                            Toast t = Toast.makeText(getActivity(), "Please add assigned users before adding time", Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                        return;
                    }
                    double timeValue = 0;
                    try {
                        // Text that is not a number leaves timeValue at 0, so it passes the
                        // 24-hour check below.
                        timeValue = Double.parseDouble(time);
                    } catch (NumberFormatException ex) {
                    }
                    // The limit is inclusive: "24" goes on, while "24.5" shows the toast and
                    // nothing is sent.
                    if (timeValue <= 24) {

                        // get who name selected by the user
                        who = spnWho.getSelectedItem().toString();
                        // get date selected by the user
                        try {
                            // Parses the tag with the server pattern and rewrites it as yyyy-MM-dd
                            // for the request. This needs simpledateFormat, which exists only
                            // after a successful FetchLogs.
                            Date p_date = simpledateFormat.parse(txtDate.getTag().toString().trim());
                            date = dateFormatServer.format(p_date);
                        } catch (ParseException e) {
                            Log.e("error", e.toString(), e);
                        }
                        // get comments entered by the user
                        comments = etxtComments.getText().toString().trim();
                        // start adding new time log
                        // check time, date, who and comments is not empty
                        if (who.length() > 0 && date.length() > 0 && time.length() > 0 && comments.length() > 0) {
                            // display proper time format like 2.99

                            Double timeHours = Double.parseDouble(time);
                            Log.d("PC_new", "time_float = " + time);
                            // UK symbols with '.' forced keep a dot separator even on devices
                            // whose locale uses a comma, because the server receives this string.
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.UK);
                            otherSymbols.setDecimalSeparator('.');
                            otherSymbols.setGroupingSeparator(',');
                            // For example, "2.5" becomes "2.50" and "3" becomes "3.00".
                            // DecimalFormat rounds half-even by default, so "1.999" becomes
                            // "2.00". The pattern has no grouping, so the comma set above never
                            // appears.
                            DecimalFormat decimalFormat = new DecimalFormat("#0.00", otherSymbols);
                            time = decimalFormat.format(timeHours);
                            Log.d("PC_new", "time . = " + time);
                            // check internet connection
                            if (GlobalConfig.checkInternetConnection(getActivity())) {
                                // if selected activity not null then call add time log on server
                                if (activityToEdit != null) {
                                    // hide keyboard
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(etxtComments.getWindowToken(), 0);
                                    imm.hideSoftInputFromWindow(etxtTime.getWindowToken(), 0);
                                    // The keyboard is hidden before the task starts, so the
                                    // progress dialog appears without it.
                                    new AddLogs().execute();
                                }
                            } else {
                                // toast internet not available
                                Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            }
                        } else {
                            if (getActivity() != null) {
                                // toast as user not insert correct data
                                Toast t = Toast.makeText(getActivity(), "Please enter all fields to add log.", Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER, 0, 0);
                                t.show();
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast t = Toast.makeText(getActivity(), "Time can not be more than 24 hours", Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("PC_new", "btnAddlog onClick Exception", ex);
                }
            }
        });
        // initialize date picker listener
        datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months and Calendar.set months are both zero-based, so selectedMonth
                // passes straight through. The time of day stays at the current time.
                Calendar pickedDate = Calendar.getInstance();
                pickedDate.set(selectedYear, selectedMonth, selectedDay);
                // simpledateFormat is null until FetchLogs has succeeded, so picking a date
                // depends on a completed fetch.
                String date = simpledateFormat.format(pickedDate.getTime());
                txtDate.setText(date);
                txtDate.setTag(date);
            }
        };

        // for current date set text on date picker dialog
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today's date, read once when the view is created.
        datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, year, month, day);
        datePickerDialog.setTitle("Date");

        userTimeLogArrayList = new ArrayList<>();

        // The adapter shares userTimeLogArrayList, so FetchLogs' clear and addAll on that list
        // become visible after notifyDataSetChanged.
        activityEditTimeListAdapter = new ActivityEditTimeListAdapter(getActivity(), R.layout.activity_edit_time_log_list_row, userTimeLogArrayList);

        lstTimeLogList = (ListView) timeActivityView.findViewById(R.id.lst_activity_edit_time_fragment_time_log_list);
        lstTimeLogList.setAdapter(activityEditTimeListAdapter);
        // Sizes the list from its current rows; this is repeated after every successful task
        // because row count changes the height.
        setListViewHeightBasedOnChildren(lstTimeLogList);

        txtTotalLabel = (TextView) timeActivityView.findViewById(R.id.txt_activity_edit_time_fragment_total);
        txtTotalLabel.setTypeface(typeface);

        txtTotal = (TextView) timeActivityView.findViewById(R.id.txt_activity_edit_time_fragment_total_time);
        txtTotal.setTypeface(typeface);

        // initailiase alert dialog builder
        deleteAlertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set alert dialog properties
        deleteAlertDialogBuilder.setMessage("Are you sure you want to remove this Log?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Log.d("ActivityEditTimeFragment deleteAlertDialogBuilder positive click", "ActivityEditTimeFragment deleteAlertDialogBuilder positive click");
                    // Nothing is posted unless a row was chosen and an activity is set.
                    if (deletingTimeTrackId != null && activityToEdit != null) {
                        new DeleteTimeTack().execute();
                    }
                } catch (Exception ex) {
                    Log.e("ActivityEditTimeFragment deleteAlertDialogBuilder positive click Exception", "ActivityEditTimeFragment deleteAlertDialogBuilder positive click Exception");
                    ex.printStackTrace();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // return main activity tab layout
        return timeActivityView;

    }

    // method to calculate and set the height of listview
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // The cast means this works only for an ActivityEditTimeListAdapter; any other adapter
        // type throws ClassCastException.
        ActivityEditTimeListAdapter listAdapter = (ActivityEditTimeListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The current list width becomes the width spec. UNSPECIFIED lets each row report its
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse one
            // view to measure every row.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(desiredWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights plus one divider between each pair: three rows of 60 px with 2 px dividers
        // give 180 + 2 × 2 = 184 px. The list is then sized to show every row without scrolling
        // itself.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /* whenever user clicks on edit time track icon then open the update time log screen and pass the data
    * of selected time track */
    public void editTimeTrack(int selectedTimeTrackIndex) {
        try {
            Log.d("ActivityEditTimeFragment editTimeTrack", "ActivityEditTimeFragment editTimeTrack");
            if (activityToEdit != null) {
                // The update screen receives the activity, the chosen log and the user list
                // through static GlobalConfig fields rather than intent extras.
                GlobalConfig.activityForLogUpdate = activityToEdit;
            }
            if (userTimeLogArrayList != null && userTimeLogArrayList.size() >= selectedTimeTrackIndex) {
                GlobalConfig.userTimeLogForUpdate = userTimeLogArrayList.get(selectedTimeTrackIndex);
            }
            if (whoUserArrayList != null) {
                // The list itself is shared, not copied, so the clear in refreshLogs on the next
                // onResume also empties GlobalConfig.activityEditWhoUsers.
                GlobalConfig.activityEditWhoUsers = whoUserArrayList;
            }
            // On return to this screen, onResume calls refreshLogs, so any change made on the
            // update screen is reloaded from the server.
            startActivity(new Intent(getActivity(), ActivityEditUpdateTimeLog.class));
        } catch (Exception ex) {
            Log.e("ActivityEditTimeFragment editTimeTrack Exception", "ActivityEditTimeFragment editTimeTrack Exception");
            ex.printStackTrace();
        }
    }

    /* whenever user clicks on delete time track icon then show dialog for deleting time track */
    public void deleteTimeTrack(int selectedTimeTrackIndex) {
        try {
            Log.d("ActivityEditTimeFragment deleteTimeTrack", "ActivityEditTimeFragment deleteTimeTrack");
            // With an empty list there is nothing to delete, so the index is not used.
            if (activityToEdit != null && userTimeLogArrayList.size() > 0) {
                UserTimeLog currentSelectedTimeLog = userTimeLogArrayList.get(selectedTimeTrackIndex);
                if (currentSelectedTimeLog != null) {
                    // get time track id of selected time track
                    deletingTimeTrackId = currentSelectedTimeLog.track_id;
                    // show alert dailog for delete
                    if (deleteAlertDialogBuilder != null) {
                        deleteAlertDialogBuilder.show();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("ActivityEditTimeFragment deleteTimeTrack Exception", "ActivityEditTimeFragment deleteTimeTrack Exception");
            ex.printStackTrace();
        }
    }

    public void showAddLogPopup() {
        try {
            Log.d("PC_new", "ActivityEditTimeFragment.showAddLogPopup");
            if (addLogPopupWindow != null) {
                if (timeActivityView != null) {
                    // The popup is shown first and then reset, so each open starts from an empty
                    // form. The date starts at default_date, which is empty until a fetch has
                    // succeeded.
                    addLogPopupWindow.showAtLocation(timeActivityView, Gravity.CENTER, 0, 0);
                    // set current date as default date and put it in date text view
                    if (etxtTime != null) {
                        etxtTime.setText("");
                    }
                    if (spnWho != null) {
                        // Selects the first assignable user as the default.
                        spnWho.setSelection(0);
                    }
                    if (txtDate != null) {
                        txtDate.setText(default_date);
                        txtDate.setTag(default_date);
                    }

                    if (etxtComments != null) {
                        etxtComments.setText("");
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("PC_new", "ActivityEditTimeFragment.showAddLogPopup", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first show and each return from the update screen.
        refreshLogs();
    }

    public void refreshLogs() {
        if (userTimeLogArrayList != null) {
            // Both lists are emptied before fetching, so no stale rows show while the request
            // runs; FetchLogs later refills these same list objects.
            userTimeLogArrayList.clear();
            activityEditTimeListAdapter.notifyDataSetChanged();
        }
        if (whoUserArrayList != null) {
            whoUserArrayList.clear();
            spnActivityWhoAdapter.notifyDataSetChanged();
        }
        // check for internet connection
        if (GlobalConfig.checkInternetConnection(getActivity())) {
            // fetch logs only when an activity is selected
            if (activityToEdit != null) {
                // FetchLogs shows the shared progress dialog until it finishes.
                new FetchLogs().execute();
            }
        } else {
            // toast internet not available
            Toast t = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // release views and data held by this fragment
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The async tasks' onPostExecute methods null-check these fields, so a task that finishes
        // after destruction skips its view updates.
        timeActivityView = null;
        txtWho = null;
        spnWho = null;
        txtDate = null;
        txtLabelDate = null;
        txtTime = null;
        etxtTime = null;
        txtComments = null;
        etxtComments = null;
        btnAddLog = null;
        activityEditTimeListAdapter = null;
        userTimeLogArrayList = null;
        whoUserArrayList = null;
        spnActivityWhoAdapter = null;

        if (progressDialog != null) {
            // Dismissed before the reference is dropped so the dialog's window does not stay on
            // screen.
            progressDialog.dismiss();
        }
        progressDialog = null;
        addLogPopupView = null;
        addLogPopupWindow = null;
        deleteAlertDialogBuilder = null;
        datePickerDialog = null;
        datePickerListener = null;
        who = null;
        date = null;
        time = null;
        comments = null;
        // System.gc only asks the runtime to collect; it gives no guarantee.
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


     /*This class retrieves time logs and assignable users from server*/

    class FetchLogs extends AsyncTask<Void, String, Boolean> {
        // The users and logs read in the background. onPostExecute puts them into the shown
        // lists on the main thread, where the adapters are told of the change.
        private final ArrayList<ActivityEditWhoUser> fetchedWho = new ArrayList<>();
        private final ArrayList<UserTimeLog> fetchedLogs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One ProgressDialog is shared by all three tasks; it is created lazily and reused
            // until onDestroy clears it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The custom layout is set after show(), because ProgressDialog builds its own layout
            // when first shown and would replace an earlier one.
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                HttpClient httpclient = customHttpClient.getCustomHttpClient();
                String url = "https://timelog.example/api/userDetails.php?";
                HttpPost httpPost = new HttpPost(url);
                // Every request carries the stored login token in this header and the stored
                // userId as a form field.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));

                List<NameValuePair> nameValuePairs;
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("type", "time-tracker"));
                if (activityToEdit != null) {
                    nameValuePairs.add(new BasicNameValuePair("actId", activityToEdit.plan_activity_id));
                    nameValuePairs.add(new BasicNameValuePair("listId", activityToEdit.plan_activity_plan_id));
                }
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                // i is reused by both loops below and reset to 0 by each.
                int i = 0;
                if (statusCode == 200) {
                    String responseText = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseText);
                    JSONObject jObj = new JSONObject(responseText);
                    // getString throws JSONException when a key is missing; the catch below turns
                    // that into a failed fetch with no list changes.
                    if (jObj.getString("userAuth").equals("success")) {
                        // get dateFormat from server
                        GlobalConfig.getDateFormatFromServer = jObj.getString("dateFormat");
                        // Written on the background thread and read later on the main thread by
                        // the date picker and the add handler.
                        simpledateFormat = new SimpleDateFormat(jObj.getString("dateFormat"));

                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        tempCalendar.set(Calendar.MINUTE, 0);
                        tempCalendar.set(Calendar.SECOND, 0);
                        tempCalendar.set(Calendar.MILLISECOND, 0);
                        // Today at midnight, in the server's display pattern, becomes the add
                        // form's starting date.
                        default_date = simpledateFormat.format(tempCalendar.getTime());

                        // A missing "who" or "data" array makes getJSONArray throw, and the fetch
                        // fails. Results go only into fetchedWho and fetchedLogs, so the shown
                        // lists stay untouched until onPostExecute.
                        JSONArray who = jObj.getJSONArray("who");
                        if (who != null && who.length() > 0) {
                            for (i = 0; i < who.length(); i++) {
                                JSONObject whoObject = who.getJSONObject(i);
                                if (whoObject != null) {
                                    ActivityEditWhoUser i_who = new ActivityEditWhoUser();
                                    i_who.whoId = whoObject.getString("userId");
                                    i_who.contactName = whoObject.getString("userFullName");
                                    fetchedWho.add(i_who);
                                }
                            }
                        }

                        JSONArray list = jObj.getJSONArray("data");
                        if (list != null && list.length() > 0) {
                            // loop through each log
                            for (i = 0; i < list.length(); i++) {
                                JSONObject logObject = list.getJSONObject(i);
                                if (logObject != null) {
                                    UserTimeLog currentLog = new UserTimeLog();
                                    currentLog.who = logObject.getString("who");
                                    // The server's "time" value is the log's date, so it is stored
                                    // in the date field.
                                    currentLog.date = logObject.getString("time");
                                    currentLog.track_time = logObject.getString("track_time");
                                    currentLog.comment = logObject.getString("desc");
                                    currentLog.track_id = logObject.getString("track_id");
                                    currentLog.user_name = logObject.getString("userFullName");
                                    fetchedLogs.add(currentLog);
                                }
                            }
                        }
                        return true;
                    } else {
                        publishProgress(jObj.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Loading Logs failed.");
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
            if (result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // notify assigned who spinner adapter
                if (spnActivityWhoAdapter != null) {
                    whoUserArrayList.clear();
                    whoUserArrayList.addAll(fetchedWho);
                    spnActivityWhoAdapter.notifyDataSetChanged();
                }
                // notify activity time list adapter
                if (activityEditTimeListAdapter != null) {
                    userTimeLogArrayList.clear();
                    // The list is refilled in place, so the adapter and
                    // GlobalConfig.activityEditWhoUsers keep seeing the same objects.
                    userTimeLogArrayList.addAll(fetchedLogs);
                    activityEditTimeListAdapter.notifyDataSetChanged();
                }
                if (lstTimeLogList != null) {
                    setListViewHeightBasedOnChildren(lstTimeLogList);
                }
                // calculate total time logged
                if (calculateTotalTimeLog()) {
                    // set total time
                    if (txtTotal != null) {
                        // This format uses the device locale, so 3.75 hours may show as "3.75" or
                        // "3,75".
                        DecimalFormat df = new DecimalFormat("#0.00");
                        txtTotal.setText(df.format(total_track_time));
                    }
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    // hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = getActivity().getCurrentFocus();
                    if (v == null) {
                        return;
                    }
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }

        }
    }

    // This class adds time log on server
    class AddLogs extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                HttpClient httpclient = customHttpClient.getCustomHttpClient();
                String url = "https://timelog.example/api/AddTimeTracker.php?";
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs;
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                // The capacity is only a starting size; the list grows if more pairs are added.
                nameValuePairs = new ArrayList<NameValuePair>(7);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                if (activityToEdit != null) {
                    nameValuePairs.add(new BasicNameValuePair("listId", activityToEdit.plan_activity_plan_id));
                    nameValuePairs.add(new BasicNameValuePair("actId", activityToEdit.plan_activity_id));
                }
                if (spnWho != null && whoUserArrayList != null) {
                    // The spinner's position indexes the same list that backs its adapter, so the
                    // selected user and whoId match.
                    ActivityEditWhoUser selectedWhoUser = whoUserArrayList.get(spnWho.getSelectedItemPosition());
                    nameValuePairs.add(new BasicNameValuePair("whoId", selectedWhoUser.whoId));
                }
                // date, time and comments come from the add button handler; time is already
                // formatted with two decimals.
                nameValuePairs.add(new BasicNameValuePair("ttDate", date));
                nameValuePairs.add(new BasicNameValuePair("ttTime", time));
                nameValuePairs.add(new BasicNameValuePair("ttComments", comments));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String responseText = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseText);
                    JSONObject jObj = new JSONObject(responseText);
                    if (jObj.getString("userAuth").equals("success")) {
                        // Posts refreshLogs to the main thread. It clears both lists and starts
                        // FetchLogs, which reloads the rows and total from the server.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLogs();
                            }
                        });
                        publishProgress(jObj.getString("message"));
                        return true;
                    } else {
                        publishProgress(jObj.getString("message"));
                        return false;
                    }


                } else {
                    publishProgress("Update Activity failed.");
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
            if (result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // notify assigned who spinner adapter
                if (spnActivityWhoAdapter != null) {
                    spnActivityWhoAdapter.notifyDataSetChanged();
                }
                // notify activity time list adapter
                if (activityEditTimeListAdapter != null) {
                    activityEditTimeListAdapter.notifyDataSetChanged();
                }

                if (lstTimeLogList != null) {
                    setListViewHeightBasedOnChildren(lstTimeLogList);
                }

                // clear all edit texts and spinner
                if (etxtTime != null) {
                    etxtTime.setText("");
                }
                if (spnWho != null) {
                    spnWho.setSelection(0);
                }
                if (txtDate != null) {
                    // Only the text is cleared; the tag keeps the last date until showAddLogPopup
                    // sets both again.
                    txtDate.setText("");
                }

                if (etxtComments != null) {
                    etxtComments.setText("");
                }

                if (addLogPopupWindow != null) {
                    // The popup closes only on success; on failure it stays open with the user's
                    // entries intact.
                    addLogPopupWindow.dismiss();
                }
                // calculate total time logged
                if (calculateTotalTimeLog()) {
                    // set total time
                    if (txtTotal != null) {
                        DecimalFormat df = new DecimalFormat("#0.00");
                        txtTotal.setText(df.format(total_track_time));
                    }
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // hide keyboard, unless the screen has been left meanwhile
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getActivity().getCurrentFocus();
                if (v == null) {
                    return;
                }
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        }
    }

    /*This class deletes time track*/

    class DeleteTimeTack extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                HttpClient httpclient = customHttpClient.getCustomHttpClient();
                String url = "https://timelog.example/api/timeTrackerDeleteRow.php?";
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> nameValuePairs;
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));
                nameValuePairs = new ArrayList<NameValuePair>(4);
                if (activityToEdit != null) {
                    nameValuePairs.add(new BasicNameValuePair("actId", activityToEdit.plan_activity_id));
                    nameValuePairs.add(new BasicNameValuePair("listId", activityToEdit.plan_activity_plan_id));
                }
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                // The id chosen in deleteTimeTrack before the confirm dialog opened.
                nameValuePairs.add(new BasicNameValuePair("track_id", deletingTimeTrackId));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String responseText = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseText);
                    JSONObject jObj = new JSONObject(responseText);
                    if (jObj.getString("userAuth").equals("success")) {

                        // As in AddLogs, this posts a full reload so the deleted row disappears
                        // and the total is rebuilt from server data.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLogs();
                            }
                        });
                        return true;
                    } else {
                        publishProgress(jObj.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Update Activity failed.");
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
            if (result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // notify assigned who spinner adapter
                if (spnActivityWhoAdapter != null) {
                    spnActivityWhoAdapter.notifyDataSetChanged();
                }
                // notify activity time list adapter
                if (activityEditTimeListAdapter != null) {
                    activityEditTimeListAdapter.notifyDataSetChanged();
                }
                if (lstTimeLogList != null) {
                    setListViewHeightBasedOnChildren(lstTimeLogList);
                }
                // calculate total time logged
                if (calculateTotalTimeLog()) {
                    // set total time
                    if (txtTotal != null) {
                        DecimalFormat df = new DecimalFormat("#0.00");
                        txtTotal.setText(df.format(total_track_time));
                    }
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * Reads the whole body as text. Line breaks are dropped, which leaves JSON content unchanged.
     * The stream is closed when reading ends, also when reading fails.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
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

    // This method calcualtes total time logged
    public boolean calculateTotalTimeLog() {
        try {
            // The total is reset first, so each call sums from scratch rather than adding to the
            // previous total.
            total_track_time = 0.0;
            if (userTimeLogArrayList != null && userTimeLogArrayList.size() > 0) {
                for (int i = 0; i < userTimeLogArrayList.size(); i++) {
                    UserTimeLog currentLog = userTimeLogArrayList.get(i);
                    if (currentLog != null) {
                        // For example, logs of "1.50" and "2.25" give 3.75. One unparsable
                        // track_time throws, the method returns false, and callers leave txtTotal
                        // as it was.
                        total_track_time += Double.parseDouble(userTimeLogArrayList.get(i).track_time);
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.e("PlanEditTimeFragment calculateTotalTimeLog Exception", "PlanEditTimeFragment calculateTotalTimeLog Exception");
            ex.printStackTrace();
            return false;
        }
    }
}
