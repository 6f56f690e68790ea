/*
 * Shows a dashboard menu with three tappable entries and swaps one of five dashboard screens into
 * a child container through the FragmentManager that holds this fragment. Each setX method
 * replaces the container with a new screen instance and then calls setActiveMenu. setActiveMenu
 * uses the pressed field to restore the previously highlighted entry and then highlights the new
 * one. onCreateView picks the first screen from the GlobalConfig dashboard flags. A static flag,
 * set on every view creation, is read through downloaded() by HomeMainFragment to decide whether a
 * tab switch goes ahead.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

public class DashboardSubFragment extends Fragment {

    private View dashboardSubFragmentView = null;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public ProgressDialog progressDialog;

    public ImageView dashIconStatus;
    public ImageView dashIconCalendar;
    public ImageView dashIconAssigned;
    private LinearLayout linearPlanStatus;
    private LinearLayout linearCalendar;
    private LinearLayout linearActivitiesAssignedToMe;

    private TextView txtPlanStatus;
    private TextView txtCalendar;
    private TextView txtActivitiesAssignedToMe;
    private ColorStateList defaultLabelColors;

    private DashboardWeb dashvoardWeb;
    private DashboardCalendar dashboardCalendar;
    private DashboardRecentPlanUpdates dashboardUpdates;
    private DashboardActivityAlerts dashboardAlerts;
    private DashboardActivitiesAssignedToMe dashboardAssignedToMe;
    /**
     * Shared by all instances; it is false until an onCreateView sets it true, and downloaded()
     * reports its inverse.
     */
    private static boolean switchguard = false;
    /**
     * Code of the highlighted entry, from the constants below; it starts at 5 (alerts), which
     * setActiveMenu has nothing to restore for, so the first call only highlights.
     */
    private int pressed = 5;


    /**
     * Returns true only while switchguard is false; once any onCreateView has run it returns false
     * until setSwtchguard(false) is called, and HomeMainFragment.onSelected then skips its tab
     * switch.
     */
    public static boolean downloaded() {
        if (switchguard == false)
            return true;
        else
            return false;
    }

    /**
     * Stores and returns the new value; passing true makes downloaded() return false.
     */
    public static boolean setSwtchguard(boolean answer) {
        switchguard = answer;
        return switchguard;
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

        dashboardSubFragmentView = inflater.inflate(
                R.layout.dashboard_sub_fragment, null);
        dashIconStatus = dashboardSubFragmentView
                .findViewById(R.id.img_dashboard_sub_fragment_plan_status);
        dashIconCalendar = dashboardSubFragmentView
                .findViewById(R.id.img_dashboard_sub_fragment_calendar);

        dashIconAssigned = dashboardSubFragmentView
                .findViewById(R.id.img_dashboard_sub_fragment_activities_assigned_to_me);
        txtPlanStatus = (TextView) dashboardSubFragmentView
                .findViewById(R.id.txt_dashboard_sub_fragment_plan_status);
        // One typeface is loaded here and applied to all three menu labels.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "HelveticaNeue-Light.otf");
        txtPlanStatus.setTypeface(typeface);
        // Captured before the selection block below highlights any label, so it holds the normal
        // label colours that setActiveMenu restores on the previous entry.
        defaultLabelColors = txtPlanStatus.getTextColors();
        linearPlanStatus = (LinearLayout) dashboardSubFragmentView
                .findViewById(R.id.linear_dashboard_sub_fragment_plan_status_container);

        // Each of the three containers calls its matching setX method on tap; no listener here
        // leads to the updates or alerts screens, which are reached only through the GlobalConfig
        // flags.
        linearPlanStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStatus();
            }
        });

        txtCalendar = (TextView) dashboardSubFragmentView
                .findViewById(R.id.txt_dashboard_sub_fragment_calendar);
        txtCalendar.setTypeface(typeface);
        linearCalendar = (LinearLayout) dashboardSubFragmentView
                .findViewById(R.id.linear_dashboard_sub_fragment_calendar_container);

        linearCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCalendar();
            }
        });

        txtActivitiesAssignedToMe = (TextView) dashboardSubFragmentView
                .findViewById(R.id.txt_dashboard_sub_fragment_activities_assigned_to_me);
        txtActivitiesAssignedToMe.setTypeface(typeface);
        linearActivitiesAssignedToMe = (LinearLayout) dashboardSubFragmentView
                .findViewById(R.id.linear_dashboard_sub_fragment_activities_assigned_to_me_container);

        linearActivitiesAssignedToMe
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setMe();
                    }
                });
        // Set on every view creation, so downloaded() returns false from this point on.
        setSwtchguard(true);
        // Priority is status, updates, alerts, me, calendar: the first true flag picks the screen,
        // and the other four flags are cleared while the chosen one stays set. For example, with
        // updates and calendar both true, updates is shown and calendar is cleared. With no flag
        // set, the assigned-to-me screen is shown and no flag changes.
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
            setMe();
        }

        return (dashboardSubFragmentView);

    }


    /**
     * Each setX method follows the same steps: take the FragmentManager holding this fragment,
     * replace R.id.fragment_dashboard_conteiner with a new screen instance, commit, then update
     * the highlight. Any exception is logged and swallowed, and because setActiveMenu comes after
     * commit, a failure leaves the old highlight in place.
     */
    public void setMe() {
        try {
            Log.d("DashboardSubFragment linearActivitiesAssignedToMe onClick",
                    "DashboardSubFragment linearActivitiesAssignedToMe onClick");
            fragmentManager = this.getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardAssignedToMe = new DashboardActivitiesAssignedToMe();
            fragmentTransaction.replace(
                    R.id.fragment_dashboard_conteiner,
                    dashboardAssignedToMe);
            fragmentTransaction.commit();
            setActiveMenu(me);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearActivitiesAssignedToMe onClick Exception",
                    "DashboardSubFragment linearActivitiesAssignedToMe onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setMe; it shows a new DashboardCalendar and highlights the calendar entry.
     */
    public void setCalendar() {
        try {
            Log.d("DashboardSubFragment linearCalendar onClick",
                    "DashboardSubFragment linearCalendar onClick");
            fragmentManager = this.getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardCalendar = new DashboardCalendar();
            fragmentTransaction.replace(
                    R.id.fragment_dashboard_conteiner,
                    dashboardCalendar);
            fragmentTransaction.commit();
            setActiveMenu(calendar);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearCalendar onClick Exception",
                    "DashboardSubFragment linearCalendar onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Same steps chained into one statement; it shows a new DashboardWeb and highlights the plan
     * status entry.
     */
    public void setStatus() {
        try {
            Log.d("DashboardSubFragment linearPlanStatus onClick",
                    "DashboardSubFragment linearPlanStatus onClick");
            fragmentManager = this.getFragmentManager();
            dashvoardWeb = new DashboardWeb();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_dashboard_conteiner,
                            dashvoardWeb).commit();
            setActiveMenu(status);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearPlanStatus onClick Exception",
                    "DashboardSubFragment linearPlanStatus onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Shows a new DashboardRecentPlanUpdates; setActiveMenu(updates) only restores the previous
     * entry, because updates has no entry views to highlight.
     */
    public void setUpdates() {
        try {
            Log.d("DashboardSubFragment linearRecentPlanUpdates onClick",
                    "DashboardSubFragment linearRecentPlanUpdates onClick");
            fragmentManager = this.getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            dashboardUpdates = new DashboardRecentPlanUpdates();
            fragmentTransaction.replace(
                    R.id.fragment_dashboard_conteiner,
                    dashboardUpdates);
            fragmentTransaction.commit();
            setActiveMenu(updates);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearRecentPlanUpdates onClick Exception",
                    "DashboardSubFragment linearRecentPlanUpdates onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Shows a new DashboardActivityAlerts; as with updates, the alerts code only clears the
     * previous highlight.
     */
    public void setActivityAlert() {
        try {
            Log.d("DashboardSubFragment linearActivityAlerts onClick",
                    "DashboardSubFragment linearActivityAlerts onClick");
            fragmentManager = this.getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();

            dashboardAlerts = new DashboardActivityAlerts();
            fragmentTransaction.replace(
                    R.id.fragment_dashboard_conteiner,
                    dashboardAlerts);
            fragmentTransaction.commit();
            setActiveMenu(alerts);
        } catch (Exception e) {
            Log.e("DashboardSubFragment linearActivityAlerts onClick Exception",
                    "DashboardSubFragment linearActivityAlerts onClick Exception");
            e.printStackTrace();
        }
    }

    /**
     * Clears the three home tab flags, so HomeMainFragment's next onCreateView finds none set and
     * selects tab 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        GlobalConfig.setChats = false;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = false;
    }


    /**
     * Creates and shows the dialog only while the field is null, and the field is never reset
     * here, so later calls do nothing. The user cannot cancel the dialog, and its layout is set
     * after show().
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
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

    /**
     * Drops the view and container references this fragment holds, then asks for a garbage
     * collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dashboardSubFragmentView = null;
        txtPlanStatus = null;
        txtCalendar = null;
        txtActivitiesAssignedToMe = null;
        linearPlanStatus = null;
        linearCalendar = null;
        linearActivitiesAssignedToMe = null;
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
     * Entry codes for pressed and setActiveMenu; because they are final ints with constant values,
     * they can serve as case labels.
     */
    protected final int me = 1;
    protected final int updates = 2;
    protected final int status = 3;
    protected final int calendar = 4;
    protected final int alerts = 5;

    /**
     * Works in two steps. When the entry changes, the previous one gets its _true drawable and the
     * saved default label colours back; then the new one gets its other drawable and the fixed
     * highlight colour, and pressed records it. For example, after setCalendar (pressed 4), a call
     * with me (1) restores the calendar icon and label, highlights the assigned-to-me entry, and
     * sets pressed to 1. Repeating the current code skips the restore and reapplies the highlight.
     */
    public void setActiveMenu(int current) {
        if (pressed != current) {
            switch (pressed) {
                case me: {
                    dashIconAssigned
                            .setBackgroundResource(R.drawable.dash_assigned_to_me_true);
                    txtActivitiesAssignedToMe.setTextColor(defaultLabelColors);

                    break;
                }
                case status: {

                    dashIconStatus.setBackgroundResource(R.drawable.dash_plan_true);
                    txtPlanStatus.setTextColor(defaultLabelColors);

                    break;
                }
                case calendar: {

                    dashIconCalendar.setBackgroundResource(R.drawable.dash_calendar_true);
                    txtCalendar.setTextColor(defaultLabelColors);

                    break;
                }


                // These codes have no menu views in this fragment, so there is nothing to restore.
                case updates:
                case alerts:
                    break;
                default:
                    Log.w("Staaaaaaarrrrr", "not in five (5)---2");

            }
        }

        switch (current) {
            case me: {
                dashIconAssigned
                        .setBackgroundResource(R.drawable.dash_assigned_to_me);
                txtActivitiesAssignedToMe.setTextColor(Color.parseColor("#4b596c"));
                break;
            }
            case status: {

                txtPlanStatus.setTextColor(Color.parseColor("#4b596c"));
                dashIconStatus.setBackgroundResource(R.drawable.dash_plan);
                break;
            }
            case calendar: {

                txtCalendar.setTextColor(Color.parseColor("#4b596c"));
                dashIconCalendar.setBackgroundResource(R.drawable.dash_calendar);
                break;
            }
            case updates:
            case alerts:
                break;
            // Reached only by codes outside 1 to 5; pressed is still set to such a code below.
            default:
                Log.w("Staaaaaaarrrrr", "not in five (5)----1");

        }
        pressed = current;
    }


}
