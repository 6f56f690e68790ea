/*
 * Loads one plan activity from the server and lets the user work on it through five tabs: edit,
 * notes, assign, time and settings. onCreate checks that a user id is stored and works out the
 * activity id from the intent extras. It builds the screen once through createActivity while
 * activityToEdit is still null, then starts GetActivityInformation. When that task succeeds it
 * stores the parsed PlanActivity and calls createActivity again, so the title, ids and fresh
 * fragments are filled from it. Tab changes go through CustomTabListener.onSelectedTabs, and the
 * notification flag makes back navigation and onPause lead to HomeScreen.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.ActivityOptionsListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.fragments.ActivityEditAssignFragment;
import com.evnolin.plancentralpub.fragments.ActivityEditEditFragment;
import com.evnolin.plancentralpub.fragments.ActivityEditNotesFragment;
import com.evnolin.plancentralpub.fragments.ActivityEditSettingsFragment;
import com.evnolin.plancentralpub.fragments.ActivityEditTimeFragment;
import com.evnolin.plancentralpub.fragments.ActivityOptionDiscussion;
import com.evnolin.plancentralpub.fragments.ActivityOptionLatestPlanUpdate;
import com.evnolin.plancentralpub.fragments.ActivityOptionPeopleOnThisPlan;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import model.pojo.ActivityInfo;
import model.pojo.Latest_notes;
import model.pojo.TypeList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityEdit extends FragmentActivity {

    /**
     * Custom action-bar layout. It is inflated again on every createActivity call, so all views
     * read from it are rebound each time.
     */
    private View actionbarView;
    private TextView txtActionbarTitle,txtActionBarSave, txtLabelActivityId, txtActivityId, txtActivitySiteID;
    private TextView txtAdd;
    private TextView txt1, txt2, txt3, txt4, txt5;
    private TextView unread_notes_text;

    /**
     * The tag of imgActionbarRightAdd is "Notes", "Times" or empty. Tab selection sets it, and its
     * click listener reads it to choose which fragment popup to open.
     */
    private ImageView imgActionbarBack, imgActionbarRightAdd, imgHeaderBar;

    public ImageView icon1, icon2, icon3, icon4, icon5;
    private RelativeLayout unread_notes;


    /**
     * The five tab fragments are recreated on each createActivity call. Before the activity has
     * loaded they get no activity, and after loading each receives activityToEdit.
     */
    private ActivityEditEditFragment activityEditEditFragment;
    private ActivityEditNotesFragment activityEditNotesFragment;
    private ActivityEditAssignFragment activityEditAssignFragment;
    private ActivityEditTimeFragment activityEditTimeFragment;
    private ActivityEditSettingsFragment activityEditSettingsFragment;

    /**
     * Created lazily in GetActivityInformation.onPreExecute and reused on later runs. onDestroy
     * dismisses it before dropping the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced with a new listener on every tab click, so it always wraps the fragment of the tab
     * chosen last.
     */
    public CustomTabListener tabListener;

    private FragmentTransaction fragmentTransaction;

    private AlertDialog.Builder builder;
    private ActivityOptionsListAdapter activityOptionsListAdapter;

    /**
     * Once true, setUnreadNotes ignores every call and the badge stays as it is.
     */
    public boolean isShowedNotes = false;

    /**
     * Holds the "setNote" extra. Non-null means the notes tab should open first. onPause clears
     * it, so a load that finishes after a pause stays on the current tab.
     */
    private String default_fragment;

    /**
     * Null until GetActivityInformation parses a response. It is written on the background thread
     * and read on the main thread in onPostExecute and createActivity.
     */
    private PlanActivity activityToEdit;
    /**
     * True when the screen was opened with the "notification" extra. Back navigation then goes to
     * HomeScreen, and onPause finishes this screen.
     */
    private boolean notification = false;

    /**
     * Index of the highlighted tab, 1 to 5. It starts at 5, so the first setActiveMenu(1) resets
     * the settings icon and highlights the edit icon.
     */
    public int pressed = 5;

    // Resets the previously highlighted tab icon, then highlights the new one.
    public void setActiveMenu(final int position){
        // The old icon is reset only when the tab changes. For example, with pressed 5 and
        // position 1, the settings icon gets its plain drawable, the edit icon its selected one,
        // and pressed becomes 1. Repeating the same position only reapplies the selected drawable.
        if(pressed != position){
            switch (pressed){
                case 1:
                    icon1.setBackgroundResource(R.drawable.plan_edit_tab_edit1);
                    txt1.setTextColor(Color.parseColor("#4b596c"));
                    break;
                case 2:
                    icon2.setBackgroundResource(R.drawable.plan_edit_tab_notes1);
                    break;
                case 3:
                    icon3.setBackgroundResource(R.drawable.plan_activities_tab_assign1);
                    break;
                case 4:
                    icon4.setBackgroundResource(R.drawable.plan_edit_tab_time1);
                    break;
                case 5:
                    icon5.setBackgroundResource(R.drawable.plan_edit_tab_settings1);
                    break;
                // A pressed value outside 1 to 5 only logs, and no icon is reset.
                default:
                    Log.d("PC_new", "setActiveMenu.position = "+position + " WARNING!");
            }
        }

        switch (position){
            case 1:
                icon1.setBackgroundResource(R.drawable.plan_edit_tab_edit);
                txt1.setTextColor(Color.parseColor("#4b596c"));
                break;
            case 2:
                icon2.setBackgroundResource(R.drawable.plan_edit_tab_notes);
                break;
            case 3:
                icon3.setBackgroundResource(R.drawable.plan_activities_tab_assign);
                break;
            case 4:
                icon4.setBackgroundResource(R.drawable.plan_edit_tab_time);
                break;
            case 5:
                icon5.setBackgroundResource(R.drawable.plan_edit_tab_settings);
                break;
            // A position outside 1 to 5 highlights nothing but is still stored in pressed below.
            default:
                Log.w("Staaaaaaarrrrr", "not in five (5)----1");
        }

        pressed = position;}

    /**
     * Set from the activity_id in the server's "info" object. After a failed load, null selects
     * the "deleted" toast and a non-null value selects the "broken" one.
     */
    public String check_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored user id, the screen clears back to LoginScreen and returns before any
        // layout or network work.
        String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
        if (userId == null) {
            Intent intent = new Intent( ActivityEdit.this, LoginScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);
            return;
        }
        // The tab icons and labels bound below must exist before createActivity runs, because it
        // calls setActiveMenu.
        setContentView(R.layout.activity_edit);

        icon1 = (ImageView)findViewById(R.id.acedicon1);
        icon2 = (ImageView)findViewById(R.id.acedicon2);
        icon3 = (ImageView)findViewById(R.id.acedicon3);
        icon4 = (ImageView)findViewById(R.id.acedicon4);
        icon5 = (ImageView)findViewById(R.id.acedicon5);
        txt1 = (TextView)findViewById(R.id.acedtxt1);
        txt2 = (TextView)findViewById(R.id.acedtxt2);
        txt3 = (TextView)findViewById(R.id.acedtxt3);
        txt4 = (TextView)findViewById(R.id.acedtxt4);
        txt5 = (TextView)findViewById(R.id.acedtxt5);

        unread_notes_text = (TextView)findViewById(R.id.unread_notes_text);
        unread_notes = (RelativeLayout) findViewById(R.id.unread_notes);

        // Any exception while reading extras or starting the load is logged, and the screen backs
        // out through onBackPressed.
        try {
            String actId;
            Bundle bund = getIntent().getExtras();

            // With no extras the screen closes at once.
            if(bund == null)
            {
                onBackPressed();
                finish();
            }

            boolean correctTag = bund.getBoolean("correct_tag");
            notification =  bund.getBoolean("notification");

            // This first build runs with activityToEdit still null. Fragments get no activity, the
            // title reads "Activity Edit", and the id views stay empty until the load finishes.
            createActivity();

            // When opened from a notification or with correct_tag set, the id comes directly from
            // the "actId" string extra.
            if(notification || correctTag) {
                actId = bund.getString("actId");
            }else {
                // Without the notification or correct_tag flags, an int "Activity-Position" (the
                // list) is an index into GlobalConfig.planActivitiesList. A string one (the board)
                // is the activity id, and an empty string gives a null actId.
                if(bund.get("Activity-Position") instanceof Integer && GlobalConfig.planActivitiesList.size() > bund.getInt("Activity-Position"))
                actId =GlobalConfig.planActivitiesList.get(bund.getInt("Activity-Position")).plan_activity_id;
                else if(!bund.getString("Activity-Position").equals(""))
                actId=bund.getString("Activity-Position");
                else actId = null;
            }


            Log.d("PC_new","actId = " +actId);

            // The fetch runs off the main thread. Its onPostExecute rebuilds the screen on
            // success, or shows a toast and finishes on failure.
            new GetActivityInformation(actId).execute();
        } catch (Exception e) {
            Log.e("ActivityEdit", e.toString(),e);
            onBackPressed();
        }

    }

    /**
     * unreadCount must be a decimal integer. A positive count shows the badge with unreadCount as its text, and zero
     * or less hides it. A non-numeric value is logged and leaves the badge as it was. Once
     * isShowedNotes is true, every call is ignored.
     */
    public void setUnreadNotes(String unreadCount){
        boolean hasUnread = false;
        if (!isShowedNotes) {
            try {
                hasUnread = Integer.parseInt(unreadCount) > 0;
                if (hasUnread) {
                    unread_notes.setVisibility(View.VISIBLE);
                    unread_notes_text.setText(unreadCount);
                }else
                    hideUnreadNotes();

            } catch (Exception e) {
                Log.e("setUnreadNotes", e.toString());
            }
        }
    }

    /**
     * INVISIBLE keeps the badge's space in the layout, so the tab row does not shift.
     */
    public void hideUnreadNotes(){
        unread_notes.setVisibility(View.INVISIBLE);
    }


    /**
     * Binds the action bar, creates the five fragments, wires the tab clicks and picks the first
     * tab. It runs twice: once from onCreate before loading and once after a successful load. The
     * second run replaces every fragment and listener.
     */
    public void createActivity(){
        actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back_save, null);

        txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
        txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
        // The activity name is trimmed before it is shown as the title.
        if(activityToEdit != null)
            txtActionbarTitle.setText(activityToEdit.plan_activity_name.trim());
        else txtActionbarTitle.setText("Activity Edit");

        imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);

        // The back icon hides the keyboard first. A screen opened from a notification clears back
        // to HomeScreen, and otherwise it just finishes.
        imgActionbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActvityEdit imgActionbarBack onClick", "ActvityEdit imgActionbarBack onClick");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
                    if(!notification) finish();
                    else {
                        Intent intent = new Intent(ActivityEdit.this, HomeScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("ActvityEdit imgActionbarBack onClick Exception", "ActvityEdit imgActionbarBack onClick Exception");
                }
            }
        });


        txtActionBarSave = (TextView) actionbarView.findViewById(R.id.txt_action_bar_save);

        txtActionBarSave.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

        // Save only delegates to the edit fragment's saveEditedActivity. It does nothing if that
        // fragment is null.
        txtActionBarSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActvityEdit txtActionBarSave onClick", "ActvityEdit txtActionBarSave onClick");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtActionBarSave.getApplicationWindowToken(), 0);

                    if (activityEditEditFragment != null)
                        activityEditEditFragment.saveEditedActivity();

                } catch (Exception e) {
                    Log.e("ActvityEdit txtActionBarSave onClick Exception", "ActvityEdit txtActionBarSave onClick Exception");
                    e.printStackTrace();
                }

            }
        });

        imgActionbarRightAdd = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);

        txtAdd = (TextView) actionbarView.findViewById(R.id.add_text_back_save);

        // The tag starts as an empty string so the equals checks below get a non-null tag before
        // any tab has set one.
        imgActionbarRightAdd.setTag("");
        imgActionbarRightAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("ActvityEdit imgActionbarRightAdd onClick", "ActvityEdit imgActionbarRightAdd onClick");

                    // "Notes" opens the add-note popup and "Times" opens the add-log popup. An
                    // empty tag does nothing.
                    if (imgActionbarRightAdd.getTag().equals("Notes")) {
                        if (activityEditNotesFragment != null)
                            activityEditNotesFragment.showAddNotePopup();
                    } else if (imgActionbarRightAdd.getTag().equals("Times")) {
                        if (activityEditTimeFragment != null){
                            Log.d("Debug","Activity Times popup");
                            activityEditTimeFragment.showAddLogPopup();

                        }
                    }
                } catch (Exception e) {
                    Log.e("ActvityEdit imgActionbarRightAdd onClick Exception", "ActvityEdit imgActionbarRightAdd onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        // Each fragment is created fresh. The activity is handed over by field assignment, and
        // only when it has loaded.
        activityEditEditFragment = new ActivityEditEditFragment();
        if (activityToEdit != null)
            activityEditEditFragment.activityToEdit =activityToEdit;

        activityEditNotesFragment = new ActivityEditNotesFragment();
        if (activityToEdit != null)
            activityEditNotesFragment.myPlanActivity = activityToEdit;

        activityEditAssignFragment = new ActivityEditAssignFragment();
        if (activityToEdit != null)
            activityEditAssignFragment.activityToEdit = activityToEdit;

        activityEditTimeFragment = new ActivityEditTimeFragment();
        if (activityToEdit != null)
            activityEditTimeFragment.activityToEdit = activityToEdit;

        activityEditSettingsFragment = new ActivityEditSettingsFragment();
        if (activityToEdit != null)
            activityEditSettingsFragment.activityToEdit = activityToEdit;

        // Swaps the platform title for the custom view at full width.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        // Hides the parent of the platform home icon so only the custom view shows.
        ViewParent homeIconParent = findViewById(android.R.id.home).getParent();
        ((View) homeIconParent).setVisibility(View.GONE);
        getActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout imageViewEdit = (LinearLayout)findViewById(R.id.imageViewEdit);
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelectedTabs already calls setActiveMenu with the same number, so the
                // setActiveMenu call after it only reapplies the same highlight. The other tab
                // listeners below follow the same pattern.
                tabListener = new CustomTabListener(activityEditEditFragment);
                tabListener.onSelectedTabs(1);
                setActiveMenu(1);
            }
        });
        // A non-null "setNote" extra opens the notes tab. Otherwise the edit tab opens. If
        // getExtras returns null, the resulting exception is caught and the edit tab is used too.
        try {
            default_fragment = getIntent().getExtras().getString("setNote");
            if (default_fragment != null) {
                tabListener = new CustomTabListener(activityEditNotesFragment);
                tabListener.onSelectedTabs(2);
            } else {
                tabListener = new CustomTabListener(activityEditEditFragment);
                tabListener.onSelectedTabs(1);
                setActiveMenu(1);
                // callOnClick runs the edit-tab listener above. It repeats the same switch and
                // highlight.
                imageViewEdit.callOnClick();
            }
        }catch (Exception e){
            tabListener = new CustomTabListener(activityEditEditFragment);
            tabListener.onSelectedTabs(1);
            setActiveMenu(1);

        }

        LinearLayout imageViewNotes = (LinearLayout)findViewById(R.id.imageViewNotes);
        imageViewNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabListener = new CustomTabListener(activityEditNotesFragment);
                tabListener.onSelectedTabs(2);
                setActiveMenu(2);
            }
        });

        LinearLayout imageViewAssign = (LinearLayout)findViewById(R.id.imageViewAssign);
        imageViewAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabListener = new CustomTabListener(activityEditAssignFragment);
                tabListener.onSelectedTabs(3);
                setActiveMenu(3);
            }
        });

        LinearLayout imageViewTime = (LinearLayout)findViewById(R.id.imageViewTime);
        imageViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabListener = new CustomTabListener(activityEditTimeFragment);
                tabListener.onSelectedTabs(4);
                setActiveMenu(4);
            }
        });

        LinearLayout imageViewSettings = (LinearLayout)findViewById(R.id.imageViewSettings);
        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabListener = new CustomTabListener(activityEditSettingsFragment);
                tabListener.onSelectedTabs(5);
                setActiveMenu(5);
            }
        });

        txtLabelActivityId = (TextView) findViewById(R.id.txt_activity_edit_label_activity_id);

        txtActivityId = (TextView) findViewById(R.id.txt_activity_edit_activity_id);

        txtActivityId.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

        // The id and site id views are filled only after loading. onPostExecute then overwrites
        // the site id with the activity's code.
        if (activityToEdit != null)
            txtActivityId.setText(activityToEdit.plan_activity_id);

        txtActivitySiteID = (TextView) findViewById(R.id.txt_activity_edit_activity_site_id);

        if (activityToEdit != null)
            txtActivitySiteID.setText(activityToEdit.newsiteID);
        else
            Log.d("WARNING: ActivityEdit", "txtActivitySiteID == null");

        // The header icon is hidden, and its click handler only logs.
        imgHeaderBar = (ImageView) findViewById(R.id.img_activity_edit_header_left_icon);
        imgHeaderBar.setVisibility(View.INVISIBLE);
        imgHeaderBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActivityEdit imgHeaderBar onClick", "ActivityEdit imgHeaderBar onClick");
                } catch (Exception e) {
                    Log.e("ActivityEdit imgHeaderBar onClick Exception", "ActivityEdit imgHeaderBar onClick Exception");
                    e.printStackTrace();
                }

            }
        });

        // Options dialog. The rows come from the activity_edit_options string array.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Activity options");

        activityOptionsListAdapter = new ActivityOptionsListAdapter(this, R.layout.activity_options_list_row, getResources().getStringArray(R.array.activity_edit_options));

        builder.setAdapter(activityOptionsListAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.d("ActivityEdit activityOptionsListAdapter onClick", "ActivityEdit activityOptionsListAdapter onClick");

                try {

                    Intent intent;

                    // The row index picks the screen to open: 0 latest update, 1 discussion, 2
                    // files, 3 people on the plan. Any other index does nothing.
                    switch (which) {
                        case 0:
                            Log.d("Latest Activity Update Clicked", "Latest Plan Update Clicked");
                            intent = new Intent(ActivityEdit.this, ActivityOptionLatestPlanUpdate.class);
                            startActivity(intent);
                            break;

                        case 1:
                            Log.d("Discussions Clicked", "Discussions Clicked");
                            intent = new Intent(ActivityEdit.this, ActivityOptionDiscussion.class);
                            startActivity(intent);
                            break;

                        case 2:
                            Log.d("Files Clicked", "Files Clicked");
                            intent = new Intent(ActivityEdit.this, ActivityOptionsPlanFiles.class);
                            startActivity(intent);
                            break;
                        case 3:
                            Log.d("People on this Plan Clicked", "People on this Plan Clicked");
                            intent = new Intent(ActivityEdit.this, ActivityOptionPeopleOnThisPlan.class);
                            startActivity(intent);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("ActivityEdit activityOptionsListAdapter onClick Exception", "ActivityEdit activityOptionsListAdapter onClick Exception");
                    e.printStackTrace();
                }

            }
        });

        builder.create();

    }

    /**
     * Receives a note row layout and reads the Integer position stored as the tag of its remove
     * image. The notes fragment then deletes that note. A missing view, image, fragment or tag
     * returns silently. A view that is not a LinearLayout throws ClassCastException, which is
     * caught and logged.
     */
    public void noteDeleteClicked(View view) {

        try {
            Log.d("ActivityEdit noteDeleteClicked", "ActivityEdit noteDeleteClicked");

            if (view == null)
                return;

            LinearLayout linearLayout = (LinearLayout) view;

            if (linearLayout == null)
                return;

            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.img_notes_list_row_remove);

            if (imageView == null)
                return;

            if (activityEditNotesFragment == null)
                return;

            if (imageView.getTag() == null)
                return;

            // Unboxing the tag into an int assumes the row stored an Integer there. Any other type
            // fails the cast and ends in the catch below.
            int position = (Integer) imageView.getTag();
            activityEditNotesFragment.deleteNote(position);

        } catch (Exception e) {
            Log.e("ActivityEdit noteDeleteClicked Exception", "ActivityEdit noteDeleteClicked Exception");
            e.printStackTrace();
        }

    }

    /**
     * Like noteDeleteClicked, but the position Integer is the tag of the clicked RelativeLayout
     * itself. It is passed to the time fragment's editTimeTrack.
     */
    public void activityEditTimeListRowEditClicked(View view) {

        try {
            Log.d("ActivityEdit activityEditTimeListRowEditClicked", "ActivityEdit activityEditTimeListRowEditClicked");

            if (view == null)
                return;

            RelativeLayout layout = (RelativeLayout) view;

            if (layout == null)
                return;

            if (activityEditTimeFragment == null)
                return;

            if (layout.getTag() == null)
                return;

            // A tag that is not an Integer fails the cast and is logged by the catch below.
            int position = (Integer) layout.getTag();
            activityEditTimeFragment.editTimeTrack(position);

        } catch (Exception e) {
            Log.e("ActivityEdit activityEditTimeListRowEditClicked Exception", "ActivityEdit activityEditTimeListRowEditClicked Exception");
            e.printStackTrace();
        }

    }

    /**
     * Same tag lookup as the edit handler, but the position goes to deleteTimeTrack.
     */
    public void activityEditTimeListRowDeleteClicked(View view) {

        try {
            Log.d("ActivityEdit activityEditTimeListRowDeleteClicked", "ActivityEdit activityEditTimeListRowDeleteClicked");

            if (view == null)
                return;

            RelativeLayout layout = (RelativeLayout) view;

            if (layout == null)
                return;

            if (activityEditTimeFragment == null)
                return;

            if (layout.getTag() == null)
                return;

            int position = (Integer) layout.getTag();
            activityEditTimeFragment.deleteTimeTrack(position);

        } catch (Exception e) {
            Log.e("ActivityEdit activityEditTimeListRowDeleteClicked Exception", "ActivityEdit activityEditTimeListRowDeleteClicked Exception");
            e.printStackTrace();
        }

    }

    /**
     * Only logs. The activity is not reloaded on resume, so edits made elsewhere do not show until
     * the screen is reopened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.d("ActivityEdit onResume", "ActivityEdit onResume");
        } catch (Exception e) {
            Log.e("ActivityEdit onResume Exception", "ActivityEdit onResume Exception");
            e.printStackTrace();
        }
    }

    /**
     * For view-only activities (see isView) the save button is hidden and disabled. Nothing ever
     * shows it again here, but the next onSelectedTabs(1) with the edit fragment sets it back to
     * visible.
     */
    public void checkPermission() {
        if (isView()) {
            txtActionBarSave.setVisibility(View.INVISIBLE);
            txtActionBarSave.setEnabled(false);
            txtActionBarSave.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches to the notes tab. onSelectedTabs also moves the highlight.
     */
    public void setNotesFragment() {
        tabListener = new CustomTabListener(activityEditNotesFragment);
        tabListener.onSelectedTabs(2);
    }


    /**
     * Wraps one tab fragment. onSelectedTabs, called from the tab clicks, decides by tab number.
     * onTabSelected, from the ActionBar.TabListener interface, decides by fragment type.
     */
    class CustomTabListener implements ActionBar.TabListener {
        Fragment myFragment;

        public CustomTabListener(Fragment fragment) {
            this.myFragment = fragment;
        }

        /**
         * Hides the keyboard, highlights the tab, then replaces the main container with
         * myFragment. It then sets the action-bar controls. Save is visible only for tab 1 with
         * the edit fragment, and the add icon and text only for tab 2 (notes, tag "Notes") and tab
         * 4 (time, tag "Times"). For example, onSelectedTabs(4) with the time fragment sets the
         * tag to "Times", so the add icon later opens showAddLogPopup. A fragment of the wrong
         * type hides all three controls and clears the tag.
         */
        public void onSelectedTabs(int SelectedTabs) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);

            setActiveMenu(SelectedTabs);
            // A failed transaction is logged and leaves the current fragment in place. An example
            // is commit throwing IllegalStateException after the state has been saved.
            try {
                if(SelectedTabs == 1) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                    fragmentTransaction.commit();

                    if (myFragment instanceof ActivityEditEditFragment) {
                        txtActionBarSave.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    } else {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }

                }

                if(SelectedTabs == 2) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                    fragmentTransaction.commit();

                    if (myFragment instanceof ActivityEditNotesFragment) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                        imgActionbarRightAdd.setTag("Notes");
                    } else {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }
                }

                if(SelectedTabs == 3){
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                    fragmentTransaction.commit();

                    if (myFragment instanceof ActivityEditAssignFragment) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("Notes");
                    } else {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }
                }

                if(SelectedTabs == 4){
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                    fragmentTransaction.commit();

                    if (myFragment instanceof ActivityEditTimeFragment) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                        imgActionbarRightAdd.setTag("Times");
                    } else {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }
                }
                if(SelectedTabs == 5){
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                    fragmentTransaction.commit();

                    if (myFragment instanceof ActivityEditSettingsFragment) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("Notes");
                    } else {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }
                }




            } catch (Exception e) {
                Log.e("PC_new", "FragmentTransaction ActivityEdit Exception", e);
            }
        }

        /**
         * Chooses controls by fragment type instead of tab number. The null checks guard against
         * views that onDestroy has already cleared.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);

            if (myFragment != null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();

                if (myFragment instanceof ActivityEditEditFragment) {
                    if (txtActionBarSave != null && imgActionbarRightAdd != null) {
                        txtActionBarSave.setVisibility(View.VISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }

                } else if (myFragment instanceof ActivityEditNotesFragment) {
                    if (txtActionBarSave != null && imgActionbarRightAdd != null) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                        imgActionbarRightAdd.setTag("Notes");
                    }
                } else if (myFragment instanceof ActivityEditTimeFragment) {
                    if (txtActionBarSave != null && imgActionbarRightAdd != null) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.VISIBLE);
                        txtAdd.setVisibility(View.VISIBLE);
                        imgActionbarRightAdd.setTag("Times");
                    }
                }
                 else {
                    if (txtActionBarSave != null && imgActionbarRightAdd != null) {
                        txtActionBarSave.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setVisibility(View.INVISIBLE);
                        txtAdd.setVisibility(View.INVISIBLE);
                        imgActionbarRightAdd.setTag("");
                    }
                }
            }
        }

        /**
         * Tab unselect and reselect need no action, because every selection replaces the
         * container.
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }
    }

    /* Returns true when the current activity is view-only for this user */

    public boolean isView() {
        // Before the activity has loaded, activityToEdit is null and the result is false. Only the
        // access type "V" counts as view-only.
        if (activityToEdit != null) {
            if (activityToEdit.plan_activity_access_type.equals("V")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only logs. No request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            Log.d("ActivityEdit onActivityResult", "ActivityEdit onActivityResult");
        } catch (Exception e) {
            Log.e("ActivityEdit onActivityResult Exception", "ActivityEdit onActivityResult Exception");
            e.printStackTrace();
        }
    }

    /**
     * A screen opened from a notification finishes as soon as it leaves the foreground. Clearing
     * default_fragment stops a load that completes later from jumping to the notes tab.
     */
    @Override
    protected void onPause() {
        if(notification) finish();
        super.onPause();
        default_fragment = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismisses the progress dialog before dropping it, so the dialog window does not outlive the
     * activity. It then clears view and fragment references and asks for garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        actionbarView = null;
        txtActionbarTitle = null;
        txtActionBarSave = null;
        imgActionbarBack = null;
        imgActionbarRightAdd = null;
        activityEditEditFragment = null;
        activityEditNotesFragment = null;
        activityEditAssignFragment = null;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        activityEditTimeFragment = null;
        activityEditSettingsFragment = null;
        fragmentTransaction = null;
        builder = null;
        activityOptionsListAdapter = null;
        imgActionbarRightAdd = null;
        txtLabelActivityId = null;
        txtActivityId = null;

        System.gc();
        notification=false;
    }

    /**
     * Fetches the activity in the background and parses it into a PlanActivity. The result is true
     * only when a 200 response parses fully and the info object yields a non-null activity_id.
     * Every other path returns false.
     */
    class GetActivityInformation extends AsyncTask<Void, String, Boolean> {

        String actId;

        GetActivityInformation(String actId){
            this.actId = actId;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog is reused across runs and made non-cancelable, so the user cannot dismiss
            // it while loading.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(ActivityEdit.this);

            progressDialog.setCancelable(false);
            progressDialog.show();
            // setContentView is called after show, replacing the default progress layout with
            // R.layout.progress_dialog.
            progressDialog.setContentView(R.layout.progress_dialog);

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                // Posts the form fields type=getactivity and actId. The header carries the token
                // stored in user preferences.
                HttpClient httpclient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httppost = new HttpPost("https://service.example/api/userDetails.php");
                httppost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ActivityEdit.this, "token"));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("type", "getactivity"));
                nameValuePairs.add(new BasicNameValuePair("actId", actId));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                // Any status other than 200 skips parsing and returns false below.
                if (response.getStatusLine().getStatusCode() == 200) {

                    InputStream is = response.getEntity().getContent();

                    String values = convertStreamToString(is);
                    Log.d("PC_new","getactivity ="+values);

                    // The response must contain "plan", "data" and "info" objects. A missing one
                    // throws JSONException, which ends in the catch and returns false.
                    JSONObject responseJson = new JSONObject(values);
                    JSONObject planJson = responseJson.getJSONObject("plan");
                    JSONObject data = responseJson.getJSONObject("data");

                    PlanActivity action = new PlanActivity();

                    // latest_notes is optional. If it is absent or incomplete, the error is logged
                    // and the activity keeps no latest note.
                    try {
                        JSONObject latest_notes = data.getJSONObject("latest_notes");
                        Latest_notes note = new Latest_notes();
                        note.setUser_name(latest_notes.getString("user_name"));
                        note.setDate_add(latest_notes.getString("date_add"));
                        note.setNote(latest_notes.getString("note"));
                        action.setLatest_notes(note);
                    } catch (Exception e){
                        Log.e("latest_notes", e.toString());
                    }

                    // Flags count as enabled only for the exact string "Y".
                    action.setEnableEntered(planJson.getString("enableEntered").equals("Y"));
                    action.setEnableType(planJson.getString("enableType").equals("Y"));
                    // The entered date is actStartDate only when entry is enabled, and otherwise a
                    // fixed literal.
                    action.setEnteredDate(action.isEnableEntered() ? data.getString("actStartDate") : "0000-00-00");
                    // The type list is always set to a list, so getTypeList never returns null. It
                    // stays empty unless types are enabled.
                    action.setTypeList(new ArrayList<TypeList>());

                    // The list is filled only when types are enabled and type_list is not JSON
                    // null. Each element must have type_id and type_title.
                    if(action.isEnableType() && !planJson.isNull("type_list")){

                        for (int i = 0; i < planJson.getJSONArray("type_list").length(); i++) {
                            JSONObject type = planJson.getJSONArray("type_list").getJSONObject(i);
                            action.getTypeList().add(new TypeList(type.getString("type_id"), type.getString("type_title")));
                        }

                    }

                    // Every field read here is required. A single missing key throws and makes the
                    // whole load fail.
                    action.plan_activity_type_id = data.getString("type_id");
                    action.plan_activity_id = data.getString("actId");
                    action.plan_activity_plan_id = data.getString("actPlanId");
                    action.plan_activity_plan_code = data.getString("actPlanCode");
                    action.plan_activity_user_id = data.getString("actUserId");
                    action.plan_activity_name = data.getString("actName");
                    action.plan_activity_description = data.getString("actDesc");
                    action.plan_activity_priority = data.getString("actPriority");
                    action.plan_activity_status = data.getString("actStatus");
                    action.plan_activity_start_date = data.getString("actStartDate");
                    action.plan_activity_start_time = data.getString("actStartTime");
                    action.plan_activity_end_date = data.getString("actEndDate");
                    action.plan_activity_end_time = data.getString("actEndTime");
                    action.plan_activity_sort = data.getString("actSort");
                    action.plan_activity_active = data.getString("actActive");
                    action.plan_activity_updated_on = data.getString("actUpdatedOn");
                    action.plan_activity_mail = data.getString("actMail");
                    // The access type comes from the plan object, not the activity data. isView
                    // compares it with "V".
                    action.plan_activity_access_type = responseJson.getJSONObject("plan").getString("accessType");
                    action.unread_message = data.getString("unread");
                    // siteId is stored in code, and onPostExecute shows it in the site id view.
                    action.code = data.getString("siteId");
                    action.field_type = data.getString("fieldType");
                    action.field_name = data.getString("fieldName");
                    action.field_curent_val = data.getString("fieldVal");


                    JSONObject info = responseJson.getJSONObject("info");
                    Log.d("PC_new","getactivity.info = "+info);

                    ActivityInfo activityInfo = new ActivityInfo();

                    activityInfo.setDate_created(info.getString("date_created"));
                    activityInfo.setDate_updated(info.getString("date_updated"));
                    activityInfo.setUserName_created(info.getString("userName_created"));
                    activityInfo.setUserName_updated(info.getString("userName_updated"));
                    activityInfo.setActivity_id(info.getString("activity_id"));
                    action.setInfo(activityInfo);

                    // check_id doubles as the success test. A null activity_id makes this run
                    // return false.
                    check_id = activityInfo.getActivity_id();

                    // Assigned only after every field has parsed, so a failed parse leaves the
                    // previous activityToEdit untouched.
                    activityToEdit = action;

                    return check_id != null;
                }

            } catch (Exception e) {
                Log.e("PC_new", "ActivityEdit.GetActivityInformation.doInBackground.Exception", e);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is dismissed on both outcomes.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result) {
                // Rebuilds the whole screen with the loaded activity. This gives new fragments
                // holding activityToEdit, the real title and a new tab selection.
                createActivity();
                txtActivitySiteID.setText(activityToEdit.code);
                // Moves to the notes tab only if the "setNote" extra was given and onPause has not
                // cleared it since.
                if (default_fragment != null) {
                    tabListener = new CustomTabListener(activityEditNotesFragment);
                    tabListener.onSelectedTabs(2);
                    setActiveMenu(2);
                }
            } else {
                // A null check_id means no activity id came back, shown as deleted. Otherwise the
                // message is the generic broken one. The screen finishes in both cases.
                Toast toast = Toast.makeText(getApplicationContext(), check_id == null ? "Activity has been deleted" :  "Activity was broken", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }
        }
    }

    /**
     * Joins the lines with no separators, so line breaks are dropped. This suits a JSON body. The
     * reader uses the platform default charset.
     */
    @SuppressWarnings("deprecation")
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // The stream is closed even when reading fails, and the exception still reaches the
            // caller.
            is.close();
        }

        return sb.toString();
    }

    /**
     * A notification-opened screen goes to HomeScreen with CLEAR_TOP instead of the normal back
     * step. onPause then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if(!notification) super.onBackPressed();
        else {
            Intent intent = new Intent(ActivityEdit.this, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
