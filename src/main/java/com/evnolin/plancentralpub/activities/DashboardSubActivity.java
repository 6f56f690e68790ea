/*
 * Hosts a plan dashboard whose tappable tabs swap fragments into a single container and highlight
 * the matching tab. onCreate reads the plan id and name from the launching intent and builds a
 * custom action bar. It records each tab's layout colours, then picks the first fragment from
 * GlobalConfig dashboard flags, clearing the flags it did not use. Each set method replaces the
 * container's fragment and then calls setActiveMenu, which restores the layout colours and
 * highlights the chosen tab. A static switchguard flag is shared by every instance and by any
 * caller of downloaded().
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

public class DashboardSubActivity extends AppCompatActivity {

    private LinearLayout linearPlanStatus, linearCalendar, linearActivitiesAssignedToMe;
    private View dashboardSubFragmentView;
    private TextView txtPlanStatus, txtCalendar, txtActivitiesAssignedToMe;
    private Typeface typeface, typefaceMedium;
    private View actionbarView;
    private TextView txtActionbarTitle;
    private ImageView imgActionbarBack, change_left_icon;
    /**
     * Holds the index last passed to setActiveMenu; it starts at 5 and is replaced whenever a tab
     * switch reaches setActiveMenu.
     */
    private int pressed = 5;
    /**
     * Reassigned by each switch except setStatus, which builds and commits its transaction inline
     * without storing it here.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    private DashboardActivitiesAssignedToMe dashboardAssignedToMe;
    private DashboardCalendar dashboardCalendar;
    private DashboardPlanStatus dashvoardPlanstatus;
    private DashboardWeb dashvoardWeb;
    private DashboardRecentPlanUpdates dashboardUpdates;
    private DashboardActivityAlerts dashboardAlerts;
    public ProgressDialog progressDialog;
    /**
     * Static, so one value is shared by all instances; onCreate sets it to true, so downloaded()
     * reports false until some caller passes false to setSwtchguard.
     */
    private static boolean switchguard;
    public ImageView dashIconStatus, dashIconCalendar, dashIconAssigned;
    private ColorStateList txtStatusDefault, txtCalendarDefault, txtAssignedDefault;
    private ColorStateList tintStatusDefault, tintCalendarDefault, tintAssignedDefault;

    public static boolean downloaded() {
        return (!switchguard);
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setSwtchguard(boolean swtchgd) {
        switchguard = swtchgd;
        return swtchgd;
    }
    /**
     * Empty until onCreate copies the intent extras in; both are replaced on every creation of the
     * activity.
     */
    String planId="";
    String planName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_dashboard);
        Intent intent=getIntent();
        // The launching intent must carry extras, since getExtras() returns null when there are
        // none and this call would then throw before any view is set up.
        planId=intent.getExtras().getString("myPlanId");
        planName=intent.getExtras().getString("chatName");


          dashIconStatus = (ImageView) findViewById(R.id.img_dashboard_sub_fragment_plan_status);
          dashIconCalendar = (ImageView) findViewById(R.id.img_dashboard_sub_fragment_calendar);
          dashIconAssigned = (ImageView) findViewById(R.id.img_dashboard_sub_fragment_activities_assigned_to_me);
        //Toolbar

        actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);


        typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Medium.otf");
        txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
        txtActionbarTitle.setTypeface(typefaceMedium);
        // TextView applies input filters to setText as well, so any title longer than 30
        // characters is cut to 30; the 11-character "My Projects" passes unchanged.
        txtActionbarTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_left_icon);
        change_left_icon = (ImageView) actionbarView.findViewById(R.id.change_left_icon);
        change_left_icon.setImageResource(R.drawable.actionbar_back);
        // Finishes directly, so unlike the system back key it leaves the GlobalConfig dashboard
        // flags as they are.
        imgActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtActionbarTitle.setText("My Projects");


        // The custom view takes the bar's whole width, and the default title is hidden so only the
        // inflated heading shows.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT));

        txtPlanStatus = (TextView) findViewById(R.id.txt_dashboard_sub_fragment_plan_status);
        txtPlanStatus.setTypeface(typeface);

        linearPlanStatus = (LinearLayout) findViewById(R.id.linear_dashboard_sub_fragment_plan_status_container);
        linearPlanStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStatus();

            }
        });

        txtCalendar = (TextView) findViewById(R.id.txt_dashboard_sub_fragment_calendar);
        txtCalendar.setTypeface(typeface);

        linearCalendar = (LinearLayout) findViewById(R.id.linear_dashboard_sub_fragment_calendar_container);
        linearCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCalendar();

            }
        });


        txtActivitiesAssignedToMe = (TextView) findViewById(R.id.txt_dashboard_sub_fragment_activities_assigned_to_me);
        txtActivitiesAssignedToMe.setTypeface(typeface);
        // The defaults must be captured here, before the flag check below, because every set
        // method ends in setActiveMenu, which restores these colours; captured later, they would
        // already hold a highlight.
        txtStatusDefault = txtPlanStatus.getTextColors();
        txtCalendarDefault = txtCalendar.getTextColors();
        txtAssignedDefault = txtActivitiesAssignedToMe.getTextColors();
        // May be null when the layout sets no tint, and passing null back in setActiveMenu then
        // removes any tint, which restores the untinted look.
        tintStatusDefault = ImageViewCompat.getImageTintList(dashIconStatus);
        tintCalendarDefault = ImageViewCompat.getImageTintList(dashIconCalendar);
        tintAssignedDefault = ImageViewCompat.getImageTintList(dashIconAssigned);

        linearActivitiesAssignedToMe = (LinearLayout) findViewById(R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);
        linearActivitiesAssignedToMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMe();

            }
        });


            // Set before any fragment is created, so downloaded() returns false while the first
            // fragment starts.
            setSwtchguard(true);
        // The flags are checked in a fixed priority: status, updates, alerts, me, calendar. The
        // first true one wins and the others are cleared; the winner itself stays true. For
        // example, with Me and Calendar both true, Me is shown and Calendar is reset to false.
        if (GlobalConfig.setDashboardStatus == true) {
            setStatus();
            GlobalConfig.setDashboardCalendar=false;
            GlobalConfig.setDashboardAlerts=false;
            GlobalConfig.setDashboardUpdates=false;
            GlobalConfig.setDashboardMe=false;
        }else if (GlobalConfig.setDashboardUpdates == true) {
            setUpdates();
            GlobalConfig.setDashboardCalendar=false;
            GlobalConfig.setDashboardAlerts=false;
            GlobalConfig.setDashboardStatus=false;
            GlobalConfig.setDashboardMe=false;

        } else if (GlobalConfig.setDashboardAlerts == true) {
            setActivityAlert();
            GlobalConfig.setDashboardCalendar=false;
            GlobalConfig.setDashboardUpdates=false;
            GlobalConfig.setDashboardStatus=false;
            GlobalConfig.setDashboardMe=false;

        } else if (GlobalConfig.setDashboardMe == true) {
            setMe();
            GlobalConfig.setDashboardCalendar=false;
            GlobalConfig.setDashboardUpdates=false;
            GlobalConfig.setDashboardStatus=false;
            GlobalConfig.setDashboardAlerts=false;

        }else if (GlobalConfig.setDashboardCalendar == true) {
            setCalendar();
            GlobalConfig.setDashboardMe=false;
            GlobalConfig.setDashboardUpdates=false;
            GlobalConfig.setDashboardStatus=false;
            GlobalConfig.setDashboardAlerts=false;

        }else{
            // With no flag set, the assigned-to-me tab is the starting view.
            setMe();
        }


    }

    /**
     * Builds a fresh fragment on each call, and replace removes whatever the container held. The
     * commit is queued rather than run at once. If anything throws, it is only logged, and the tab
     * highlight is then left unchanged.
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
     * Same pattern as setMe, showing the calendar fragment and highlighting tab 4.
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
     * Shows DashboardWeb rather than a plan-status fragment and highlights index 3, the
     * plan-status tab.
     */
    public void setStatus() {
        try {
            Log.d("DashboardSubFragment linearPlanStatus onClick", "DashboardSubFragment linearPlanStatus onClick");
            fragmentManager = getSupportFragmentManager();
            dashvoardWeb = new DashboardWeb();
            fragmentManager.beginTransaction().replace(R.id.fragment_dashboard_conteiner, dashvoardWeb).commit();
            setActiveMenu(3);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearPlanStatus onClick Exception", "DashboardSubFragment linearPlanStatus onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Index 2 has no tab in this layout, so setActiveMenu resets all three tabs and none stays
     * highlighted while updates are shown.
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
     * Like setUpdates, index 5 has no tab, so after this switch every tab shows its layout
     * colours.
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

    @Override
    public void onResume() {
        super.onResume();

        // Cleared each time the activity becomes visible, including on return from another screen,
        // not only at creation.
        GlobalConfig.setChats = false;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = false;
    }


    /**
     * Creates and shows the dialog only once; later calls do nothing while the field is non-null.
     * The dialog cannot be cancelled by the user, so it stays until code dismisses it.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Set after show(), since the dialog installs its own layout when first shown and
                // that would replace a content view set earlier.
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

        // Drops the references to the views so the destroyed activity's layout is not reachable
        // through these fields.
        dashboardSubFragmentView = null;
        txtPlanStatus = null;
        txtCalendar = null;
        txtActivitiesAssignedToMe = null;

        linearPlanStatus = null;
        linearCalendar = null;
        linearActivitiesAssignedToMe = null;

        // Only a request to the runtime; collection may or may not run here.
        System.gc();
    }



    /**
     * Tab index: 1 assigned to me, 2 updates, 3 status (web), 4 calendar, 5 alerts. Only 1, 3 and
     * 4 have a tab in this layout to tint; 2 and 5 just record the index. Any other value logs a
     * warning but is still stored in pressed. Other tabs are first reset to their layout colours.
     */
    public void setActiveMenu(int fragNum) {
        // Resetting all tabs first keeps at most one highlighted. For example, going from 3 to 1
        // returns the status label and icon to their layout colours before the assigned tab is
        // coloured.
        txtActivitiesAssignedToMe.setTextColor(txtAssignedDefault);
        txtPlanStatus.setTextColor(txtStatusDefault);
        txtCalendar.setTextColor(txtCalendarDefault);
        ImageViewCompat.setImageTintList(dashIconAssigned, tintAssignedDefault);
        ImageViewCompat.setImageTintList(dashIconStatus, tintStatusDefault);
        ImageViewCompat.setImageTintList(dashIconCalendar, tintCalendarDefault);
        switch (fragNum) {
            case 1:
                // The active label gets a fixed colour, and the icon is tinted with the
                // button_color_new resource.
                txtActivitiesAssignedToMe.setTextColor(Color.parseColor("#4b596c"));
                ImageViewCompat.setImageTintList(dashIconAssigned, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            case 2:
                break;
            case 3:
                txtPlanStatus.setTextColor(Color.parseColor("#4b596c"));
                ImageViewCompat.setImageTintList(dashIconStatus, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            case 4:
                txtCalendar.setTextColor(Color.parseColor("#4b596c"));
                ImageViewCompat.setImageTintList(dashIconCalendar, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                break;
            case 5:

                break;
            default:
                // The unknown value still reaches the assignment below, so pressed can hold an
                // index outside 1 to 5.
                Log.w("Staaaaaaarrrrr", "not in five (5)----1");
        }
        pressed = fragNum;
    }

    @Override
    public void onBackPressed() {
        // Only the calendar and status flags are cleared here; the updates, alerts and me flags
        // keep their values for the next onCreate. finish() is called without super, so the
        // activity closes with no other back handling.
        GlobalConfig.setDashboardCalendar=false;
        GlobalConfig.setDashboardStatus=false;

        finish();

    }

}
