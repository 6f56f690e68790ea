/*
 * Hosts a dashboard screen that swaps one fragment into a shared container, driven by three tab
 * rows and by static flags in GlobalConfig. onCreate reads the plan extras and builds a custom
 * action bar with a back icon. It then wires each row to a set method and opens a first tab chosen
 * from the GlobalConfig flags. Each set method replaces the container's fragment with a new
 * instance and passes a numeric code to setActiveMenu, which restyles the rows and records the
 * code in pressed. A static switchguard flag, set in onCreate, is exposed through downloaded() and
 * setSwtchguard().
 */
package com.evnolin.plancentralpub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.fragments.DashboardActivitiesAssignedToMe;
import com.evnolin.plancentralpub.fragments.DashboardActivityAlerts;
import com.evnolin.plancentralpub.fragments.DashboardCalendar;
import com.evnolin.plancentralpub.fragments.DashboardPlanStatus;
import com.evnolin.plancentralpub.fragments.DashboardRecentPlanUpdates;
import com.evnolin.plancentralpub.fragments.DashboardWeb;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

public class DashboardWebActivity extends AppCompatActivity {

    private View dashboardSubFragmentView;
    private TextView txtPlanStatus, txtCalendar, txtActivitiesAssignedToMe, txtActionbarTitle;
    private LinearLayout linearPlanStatus, linearCalendar, linearActivitiesAssignedToMe;
    /**
     * Public so other classes can reach the icons. Their untinted look is captured into
     * defaultTabIconTint in onCreate and restored by clearActiveMenu.
     */
    public ImageView dashIconStatus, dashIconCalendar, dashIconAssigned;

    public FragmentManager fragmentManager;
    /**
     * Holds the last transaction begun by setMe, setCalendar, setUpdates or setActivityAlert.
     * setStatus chains its own transaction and leaves this field unchanged.
     */
    public FragmentTransaction fragmentTransaction;
    private DashboardPlanStatus dashvoardPlanstatus;
    private DashboardCalendar dashboardCalendar;
    private DashboardActivitiesAssignedToMe dashboardAssignedToMe;

    public ProgressDialog progressDialog;
    private Typeface typeface, typefaceMedium;
    private DashboardWeb dashboardWeb;
    private ImageView imgActionbarBack;
    private ImageView change_left_icon;
    private DashboardActivityAlerts dashboardAlerts;
    private DashboardRecentPlanUpdates dashboardUpdates;
    /**
     * Last code passed to setActiveMenu. It starts at 5, the Activity Alerts code, until the first
     * tab is opened.
     */
    private int pressed = 5;
    private ColorStateList defaultTabTextColors, defaultTabIconTint;
    private View actionbarView;
    /**
     * Static, so every instance of this activity in the process shares one value. It starts false
     * until onCreate sets it.
     */
    private static boolean switchguard = false;
    /**
     * Filled from the launching intent in onCreate and empty until then. Package-private, so other
     * classes in this package can read them.
     */
    String planId = "";
    String planName = "";
    /**
     * Returns the inverse of switchguard: true while it is false. After onCreate has run, this
     * returns false until setSwtchguard(false) is called.
     */
    public static boolean downloaded() {
        return !switchguard;
    }

    /**
     * Stores the flag and echoes the argument back, so setSwtchguard(true) returns true.
     */
    public static boolean setSwtchguard(boolean swtchguard) {
        switchguard = swtchguard;
        return swtchguard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_dashboard);
        Intent  intent = getIntent();
        // The launching intent must carry extras, since getExtras() returns null otherwise and
        // this line throws. A missing "myPlanId" or "chatName" key yields null.
        planId = intent.getExtras().getString("myPlanId");
         planName = intent.getExtras().getString("chatName");
        dashIconStatus = findViewById(R.id.img_dashboard_sub_fragment_plan_status);
        dashIconCalendar = findViewById(R.id.img_dashboard_sub_fragment_calendar);
        dashIconAssigned = findViewById(R.id.img_dashboard_sub_fragment_activities_assigned_to_me);
        // Inflated with no parent, so its layout params come from the ActionBar.LayoutParams
        // passed to setCustomView below.
        actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
        typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Medium.otf");
        txtActionbarTitle = actionbarView.findViewById(R.id.txt_action_heading);
        txtActionbarTitle.setTypeface(typefaceMedium);
        // TextView runs its filters inside setText, so any title longer than 30 characters is cut
        // to 30. "My Projects" passes through unchanged.
        txtActionbarTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        imgActionbarBack = actionbarView.findViewById(R.id.img_action_bar_left_icon);
        change_left_icon = actionbarView.findViewById(R.id.change_left_icon);
        change_left_icon.setImageResource(R.drawable.actionbar_back);

        // The back icon only finishes. Unlike onBackPressed, it leaves the GlobalConfig dashboard
        // flags untouched.
        imgActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        txtActionbarTitle.setText("My Projects");

        // Needs a theme that provides an action bar, because getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));


        txtPlanStatus = findViewById(R.id.txt_dashboard_sub_fragment_plan_status);
        // Captured before any setActiveMenu call, so these hold the untinted look that
        // clearActiveMenu restores.
        defaultTabTextColors = txtPlanStatus.getTextColors();
        defaultTabIconTint = ImageViewCompat.getImageTintList(dashIconStatus);
        txtPlanStatus.setTypeface(typeface);
        linearPlanStatus = findViewById(R.id.linear_dashboard_sub_fragment_plan_status_container);
        linearPlanStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setStatus();
            }
        });

        txtCalendar = findViewById(R.id.txt_dashboard_sub_fragment_calendar);
        txtCalendar.setTypeface(typeface);
        linearCalendar = findViewById(R.id.linear_dashboard_sub_fragment_calendar_container);
        linearCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setCalendar();
            }
        });

        txtActivitiesAssignedToMe = findViewById(R.id.txt_dashboard_sub_fragment_activities_assigned_to_me);
        txtActivitiesAssignedToMe.setTypeface(typeface);
        linearActivitiesAssignedToMe = findViewById(R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);
        linearActivitiesAssignedToMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMe();
            }
        });

        setSwtchguard(true);
        // Open the requested dashboard tab and clear the other tab flags
        if (GlobalConfig.setDashboardStatus) {
            setStatus();
            GlobalConfig.setDashboardCalendar = false;
            GlobalConfig.setDashboardAlerts = false;
            GlobalConfig.setDashboardUpdates = false;
            GlobalConfig.setDashboardMe = false;
        } else if (GlobalConfig.setDashboardUpdates) {
            setUpdates();
            GlobalConfig.setDashboardCalendar = false;
            GlobalConfig.setDashboardAlerts = false;
            GlobalConfig.setDashboardStatus = false;
            GlobalConfig.setDashboardMe = false;
        } else if (GlobalConfig.setDashboardAlerts) {
            setActivityAlert();
            GlobalConfig.setDashboardCalendar = false;
            GlobalConfig.setDashboardUpdates = false;
            GlobalConfig.setDashboardStatus = false;
            GlobalConfig.setDashboardMe = false;
        } else if (GlobalConfig.setDashboardMe) {
            setMe();
            GlobalConfig.setDashboardCalendar = false;
            GlobalConfig.setDashboardUpdates = false;
            GlobalConfig.setDashboardStatus = false;
            GlobalConfig.setDashboardAlerts = false;
        } else if (GlobalConfig.setDashboardCalendar) {
            setCalendar();
            GlobalConfig.setDashboardMe = false;
            GlobalConfig.setDashboardUpdates = false;
            GlobalConfig.setDashboardStatus = false;
            GlobalConfig.setDashboardAlerts = false;
        } else {
            // With no flag set, the assigned-to-me tab opens and no flag is changed.
            setMe();
        }
    }


    /**
     * Each call builds a fresh fragment, and replace drops whatever the container held. Nothing is
     * added to the back stack, so Back leaves the activity instead of returning to the previous
     * tab. commit() runs asynchronously, but the row styling happens at once. If any step throws,
     * it is only logged and setActiveMenu is skipped.
     */
    public void setMe() {
        try {

            Log.d("DashboardSubFragment linearActivitiesAssignedToMe onClick", "DashboardSubFragment linearActivitiesAssignedToMe onClick");
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            dashboardAssignedToMe = new DashboardActivitiesAssignedToMe();
            fragmentTransaction.replace(R.id.fragment_dashboard_conteiner, dashboardAssignedToMe);
            fragmentTransaction.commit();
            setActiveMenu(1);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearActivitiesAssignedToMe onClick Exception", "DashboardSubFragment linearActivitiesAssignedToMe onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setMe, marking the row with code 4.
     */
    public void setCalendar() {
        try {

            Log.d("DashboardSubFragment linearCalendar onClick", "DashboardSubFragment linearCalendar onClick");
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardCalendar = new DashboardCalendar();
            fragmentTransaction.replace(R.id.fragment_dashboard_conteiner, dashboardCalendar);
            fragmentTransaction.commit();
            setActiveMenu(4);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearCalendar onClick Exception", "DashboardSubFragment linearCalendar onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Puts a DashboardWeb instance in the container and marks the plan status row with code 3.
     */
    public void setStatus() {
        try {

            Log.d("DashboardSubFragment linearPlanStatus onClick", "DashboardSubFragment linearPlanStatus onClick");

            fragmentManager = getSupportFragmentManager();
            dashboardWeb = new DashboardWeb();
            fragmentManager.beginTransaction().replace(R.id.fragment_dashboard_conteiner, dashboardWeb).commit();
            setActiveMenu(3);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearPlanStatus onClick Exception", "DashboardSubFragment linearPlanStatus onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Code 2 leaves the row styling as it was, because setActiveMenu has no row for recent
     * updates.
     */
    public void setUpdates() {
        try {

            Log.d("DashboardSubFragment linearRecentPlanUpdates onClick", "DashboardSubFragment linearRecentPlanUpdates onClick");
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardUpdates = new DashboardRecentPlanUpdates();
            fragmentTransaction.replace(R.id.fragment_dashboard_conteiner, dashboardUpdates);
            fragmentTransaction.commit();
            setActiveMenu(2);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearRecentPlanUpdates onClick Exception", "DashboardSubFragment linearRecentPlanUpdates onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Code 5 changes no row either, so whichever row was highlighted before stays highlighted.
     */
    public void setActivityAlert() {
        try {

            Log.d("DashboardSubFragment linearActivityAlerts onClick", "DashboardSubFragment linearActivityAlerts onClick");
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardAlerts = new DashboardActivityAlerts();
            fragmentTransaction.replace(R.id.fragment_dashboard_conteiner, dashboardAlerts);
            fragmentTransaction.commit();
            setActiveMenu(5);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearActivityAlerts onClick Exception", "DashboardSubFragment linearActivityAlerts onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the foreground, including right after onCreate, and clears these
     * three GlobalConfig flags each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        GlobalConfig.setChats = false;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = false;
    }

    // Method to show ProgressDialog
    public void showProgressDialog() {
        // The dialog is created and shown only while the field is null. Nothing here resets it, so
        // later calls do nothing.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                // Not cancelable, so Back and outside touches do not dismiss it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Set after show() because the dialog installs its own content when it is first
                // created. A layout set earlier would be overwritten.
                progressDialog.setContentView(R.layout.progress_dialog);
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references once the activity is destroyed. System.gc() is only a request
        // to the runtime.
        dashboardSubFragmentView = null;
        txtPlanStatus = null;
        txtCalendar = null;
        txtActivitiesAssignedToMe = null;
        linearPlanStatus = null;
        linearCalendar = null;
        linearActivitiesAssignedToMe = null;
        System.gc();
    }


    /**
     * Only tints the tab for codes 1, 3 and 4, returning the other tabs to their default look. Codes 2 and 5
     * change no view, and any other code only logs. In every case the code is stored in pressed.
     */
    public void setActiveMenu(int tab) {
        /*
         * 1 Activities assigned to me
         * 2 Recent Plan Updates
         * 3 Plan Status
         * 4 Calendar
         * 5 Activity Alerts
         */
        switch (tab) {
            case 1:
                // Resetting all three rows first keeps a single row highlighted. For example, with
                // calendar active, setMe() returns calendar to its default and then tints the
                // assigned row.
                clearActiveMenu();
                txtActivitiesAssignedToMe.setTextColor(Color.parseColor("#4b596c"));
                // The active icon tint comes from the button_color_new resource, while the text
                // uses the fixed color above.
                ImageViewCompat.setImageTintList(dashIconAssigned, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            case 4:
                clearActiveMenu();
                txtCalendar.setTextColor(Color.parseColor("#4b596c"));
                ImageViewCompat.setImageTintList(dashIconCalendar, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            case 3:
                clearActiveMenu();
                txtPlanStatus.setTextColor(Color.parseColor("#4b596c"));
                ImageViewCompat.setImageTintList(dashIconStatus, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            // These codes break without calling clearActiveMenu. After setCalendar then
            // setUpdates, the calendar row therefore stays tinted.
            case 2:
            case 5:
                break;
            default:
                Log.w("Staaaaaaarrrrr", "not in five (5)----1");
                break;
        }
        // Recorded for every code, including unknown ones such as 7 that only logged a warning.
        this.pressed = tab;
    }

    /**
     * Requires defaultTabTextColors and defaultTabIconTint to be set first, as onCreate does
     * before any tab opens. It resets text and icon on all three rows together.
     */
    private void clearActiveMenu() {
        txtActivitiesAssignedToMe.setTextColor(defaultTabTextColors);
        txtCalendar.setTextColor(defaultTabTextColors);
        txtPlanStatus.setTextColor(defaultTabTextColors);
        ImageViewCompat.setImageTintList(dashIconAssigned, defaultTabIconTint);
        ImageViewCompat.setImageTintList(dashIconCalendar, defaultTabIconTint);
        ImageViewCompat.setImageTintList(dashIconStatus, defaultTabIconTint);
    }

    @Override
    public void onBackPressed() {
        // Clears only the calendar and status flags before finishing. The me, alerts and updates
        // flags keep their values for the next launch.
        GlobalConfig.setDashboardCalendar = false;
        GlobalConfig.setDashboardStatus = false;
        finish();


    }

}
