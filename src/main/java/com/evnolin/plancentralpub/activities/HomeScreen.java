/*
 * Runs the app's main screen: a custom action bar, a sliding drawer panel, and one container whose
 * fragment changes when a drawer entry is tapped. onCreate wires every view and listener, then
 * fills the container with the home fragment or the address book, depending on the FragmentNumber
 * extra. The action bar's right button carries a string tag, set through setRightIcon, and that
 * tag decides which screen a click opens. Focusing the drawer search box downloads plans with
 * FetchingPlansForSearch, and typed text filters them through the adapter. onResume loads the user
 * profile into preferences with GetUserProfile.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.SlidePanelSearchListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanListRowType;
import com.evnolin.plancentralpub.fragments.AddressBookFragment;
import com.evnolin.plancentralpub.fragments.CalenderFragment;
import com.evnolin.plancentralpub.fragments.DashboardSubFragment;
import com.evnolin.plancentralpub.fragments.HomeMainFragment;
import com.evnolin.plancentralpub.fragments.PreferencesFragment;
import com.evnolin.plancentralpub.fragments.PricingWeb;
import com.evnolin.plancentralpub.fragments.ProfileFragment;
import com.evnolin.plancentralpub.fragments.SupportFragment;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.CustomImageView;
import com.evnolin.plancentralpub.views.NestedListView;
import com.evnolin.plancentralpub.views.RoundImage;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import push.FBMmethods;

import view.activitys.TutorialVideo;

/**
 * Fragments are handled through getSupportFragmentManager. Every screen switch replaces whatever
 * sits in home_fragmentLayout_main_container, so at most one drawer screen is shown at a time.
 */
public class HomeScreen extends FragmentActivity {

    private LayoutInflater inflater;

    private View actionView;
    private AQuery aQuery;
    private TextView plan, central;
    private TextView txtActionTitle;
    private LinearLayout logo_container;
    /**
     * These are public, so code outside this class can change them. The tag on
     * imgActionbarRightAdd must be "Plans", "Chats" or "Address Book" for a click to start an
     * activity. Any other tag, including the empty tag set by setRightIcon(false, ""), makes the
     * click do nothing.
     */
    public ImageView imgActionbarRightAdd,imgActionSidePanel, imgAdd;
    public TextView txtAdd;
    private DrawerLayout mDrawerLayout;
    private ImageView imgRemoveSearch;

    ImageView imgSearch, imgSearchFalse;

    private RelativeLayout panelLayout;
    private RelativeLayout action_relative_header_container;
    private RelativeLayout relativeSlidePanelSubOptions;
    private LinearLayout linear_panel_user_name, linear_panel_home, linear_panel_dashboard, linear_panel_calender, linear_panel_address_book, linear_panel_settings, linear_panel_logout, linear_panel_preferences, linear_panel_help, linear_panel_tutorial, panel_linear_pricing;
    private TextView txt_panel_user_name, txt_panel_push, txt_panel_help, txt_panel_home, txt_panel_dashboard, txt_panel_calender, txt_panel_address_book, txt_panel_settings, txt_panel_logout, txt_panel_preferences, txt_panel_tutorial, txt_panel_pricing, txt_panel_version;
    private EditText etxt_panel_search;
    private NestedListView lstPanelSearchListView;
    private SlidePanelSearchListAdapter slidePanelSearchListAdapter;
    /**
     * Both lists are handed to the adapter once in onCreate. Later code clears and refills them in
     * place instead of assigning new lists, so the adapter keeps seeing the same objects.
     * allPlanArrayList holds the downloaded plans. filteredPlanArrayList holds the rows the
     * adapter shows.
     */
    private ArrayList<Plan> allPlanArrayList;
    private ArrayList<Plan> filteredPlanArrayList;

    /**
     * Holds only the latest transaction. Each screen switch begins and commits a fresh one, so no
     * state carries over between switches through this field.
     */
    private FragmentTransaction fragmentTransaction;
    private HomeMainFragment homeMainFragment;
    /**
     * profileFragment, calenderFragment and preferencesFragment are created on first use and then
     * reused by later drawer taps. The home fragment is rebuilt on every Home tap instead.
     */
    private Fragment profileFragment, calenderFragment, preferencesFragment, settingFragment, pricingFragment;
    private DashboardSubFragment dashboardFragment;
    private PricingWeb pricingweb;
    private AddressBookFragment addressBookFragment;
    private Typeface typeface;
    public ImageView switch_push;
    private Fragment supportFragment;

    /**
     * Guards the profile request in onResume. Nothing in this class sets it to true, so the
     * request is sent on every resume that has a connection.
     */
    private boolean isProfileFetched = false;
    private ProgressDialog progressDialog;
    RoundImage roundedImage;
    Bitmap bitmap;
    ImageView user_picture_view;
    SharedPreferences preferences;

    SharedPreferences.Editor editor;
    /**
     * Filled in onResume from the "userIdfcm" preference. Because it lives in a field, the logout
     * handler can still pass it to unscribeChannel after clearAllPrefsData has wiped the stored
     * preferences.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        inflater = getLayoutInflater();
        // Inflated with a null parent. It gets its layout params later, when setCustomView
        // attaches it with MATCH_PARENT width and WRAP_CONTENT height.
        actionView = inflater.inflate(R.layout.actionbar_view, null);
         // The same private preferences file is used at logout, where the "donotshow" key is
         // removed from it.
         preferences = getApplicationContext().getSharedPreferences("PlanCentralSharedPreferences", Context.MODE_PRIVATE);
        txtActionTitle = (TextView) actionView.findViewById(R.id.txt_action_heading);
        plan = (TextView) actionView.findViewById(R.id.plan);
        central = (TextView) actionView.findViewById(R.id.central);

        // The font is loaded from assets once and shared by the action bar labels and every drawer
        // label set below.
        typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        txtActionTitle.setTypeface(typeface);
        plan.setTypeface(typeface);
        central.setTypeface(typeface);

        logo_container = (LinearLayout) actionView.findViewById(R.id.logo_container);
        // This is the home-screen state, with the logo shown and the text title hidden. Every
        // non-home drawer entry reverses it: it sets a title, shows it and hides the logo. The
        // Home entry restores this state.
        txtActionTitle.setVisibility(View.INVISIBLE);
        logo_container.setVisibility(View.VISIBLE);
        aQuery = new AQuery(this);

        // This view is looked up in the activity layout, not in actionView.
        // GetUserProfile.onPostExecute later loads the profile picture into it.
        user_picture_view = (ImageView) findViewById(R.id.img_panel_user_name);

        imgActionSidePanel = (ImageView) actionView.findViewById(R.id.img_action_bar_left_icon);
        action_relative_header_container = (RelativeLayout) actionView.findViewById(R.id.action_relative_header_container);
        imgActionSidePanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before closing, the name label is refreshed from preferences and the search text
                // is emptied. Emptying the text fires onTextChanged, so the adapter filter runs
                // again with an empty string.
                if (mDrawerLayout.isDrawerOpen(panelLayout)) {
                    if (txt_panel_user_name != null) {
                        txt_panel_user_name.setText(CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFullName"));
                    }
                    if (etxt_panel_search != null) {
                        etxt_panel_search.setText("");
                    }
                    mDrawerLayout.closeDrawer(panelLayout);
                } else {
                    mDrawerLayout.openDrawer(panelLayout);
                }
                // Runs on every toggle, opening or closing, so the home fragment always leaves
                // edit mode when the drawer is used.
                if (homeMainFragment != null) {
                    homeMainFragment.disableEdit();
                }
            }
        });
        imgActionbarRightAdd = (ImageView) actionView.findViewById(R.id.img_action_bar_right_icon);
        txtAdd = (TextView) actionView.findViewById(R.id.txt_right_main);
        imgAdd = (ImageView) actionView.findViewById(R.id.img_action_bar_add);
        // The starting tag "Plans" matches the home fragment that onCreate shows by default.
        // setRightIcon overwrites the tag whenever the screen changes.
        imgActionbarRightAdd.setTag("Plans");
        imgActionbarRightAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("HomeScreen imgActionbarRightAdd onClick", "HomeScreen imgActionbarRightAdd onClick");
                    // The tag is read at click time, so whichever screen last called setRightIcon
                    // decides the target. "Plans" opens AddPlan, "Chats" opens ChatCreateActivity,
                    // and "Address Book" opens AddAddress.
                    if (imgActionbarRightAdd.getTag().equals("Plans")) {
                        Intent intent = new Intent(HomeScreen.this, AddPlan.class);
                        startActivity(intent);
                    } else if (imgActionbarRightAdd.getTag().equals("Chats")) {
                        Intent intent = new Intent(HomeScreen.this, ChatCreateActivity.class);
                        startActivity(intent);
                    } else if (imgActionbarRightAdd.getTag().equals("Address Book")) {
                        Intent contactsIntent = new Intent(HomeScreen.this, AddAddress.class);
                        startActivity(contactsIntent);
                    }
                } catch (Exception e) {
                    Log.e("HomeScreen imgActionbarRightAdd onClick Exception", "HomeScreen imgActionbarRightAdd onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        // These calls replace the standard title with actionView. getActionBar() is called without
        // a null check, so the activity's theme must supply an action bar or these lines throw.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(actionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

        // Logs the action bar height one second later, after a layout pass has normally run.
        // getHeight reports 0 before the view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(" ***************************** action bar height is = ", "" + getActionBar().getHeight());
            }
        }, 1000);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_home_container);

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                                            @Override
                                            public void onDrawerStateChanged(int arg0) {
                                                try {
                                                    Log.d("HomeScreen onDrawerStateChanged", "HomeScreen onDrawerStateChanged");

                                                    if (!CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFullName").equals("") && CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFullName") != null) {
                                                        txt_panel_user_name.setText(CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFullName"));
                                                    } else if (CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFirstName") != null && CurrentUserInfo.getUserStringPref(HomeScreen.this, "userLastName") != null) {
                                                        txt_panel_user_name.setText(CurrentUserInfo.getUserStringPref(HomeScreen.this, "userFirstName") + " " + CurrentUserInfo.getUserStringPref(HomeScreen.this, "userLastName"));
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onDrawerSlide(View arg0, float arg1) {
                                                Log.d("HomeScreen onDrawerSlide", "HomeScreen onDrawerSlide");
                                            }

                                            @Override
                                            public void onDrawerOpened(View arg0) {
                                                Log.d("HomeScreen onDrawerOpened", "HomeScreen onDrawerOpened");
                                            }

                                            @Override
                                            public void onDrawerClosed(View arg0) {
                                                Log.d("HomeScreen onDrawerClosed", "HomeScreen onDrawerClosed");

                                                // Writing "Search" back into the box fires
                                                // onTextChanged, so the filter runs with that word.
                                                // The next focus gain clears it to an empty string
                                                // before the user types. The keyboard is hidden
                                                // because the box may still have focus when the
                                                // drawer closes.
                                                if (etxt_panel_search != null) {
                                                    etxt_panel_search.setText("Search");
                                                    hideKeyboard(HomeScreen.this);
                                                }
                                            }
                                        }

        );
        panelLayout = (RelativeLayout) findViewById(R.id.relative_panel);

        etxt_panel_search = (EditText) findViewById(R.id.etxt_panel_search);
        etxt_panel_search.setTypeface(typeface);
        etxt_panel_search.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    Log.d("HomeScreen etxt_panel_search onFocusChange", "HomeScreen etxt_panel_search onFocusChange");
                    // Gaining focus switches the panel into search mode: the clear icon appears,
                    // the list replaces the option rows, and a fresh download starts. Losing focus
                    // reverses each of these steps.
                    if (hasFocus) {

                        if (imgRemoveSearch != null) {
                            imgRemoveSearch.setVisibility(View.VISIBLE);
                        }

                        if (etxt_panel_search != null) {
                            // This removes the "Search" text left by onDrawerClosed or the clear
                            // icon, so filtering starts from an empty query rather than from that
                            // word.
                            etxt_panel_search.setText("");

                            Log.d("NewLOG", "left_search");
                            if (imgSearch != null && imgSearchFalse != null) {
                                imgSearch.setVisibility(View.GONE);
                                imgSearchFalse.setVisibility(View.VISIBLE);

                            }
                        }

                        // Shows the list right away, using whatever the lists already hold, while
                        // FetchingPlansForSearch downloads fresh plans. The task re-runs the
                        // filter when it finishes.
                        if (slidePanelSearchListAdapter != null && lstPanelSearchListView != null) {
                            slidePanelSearchListAdapter.notifyDataSetChanged();
                            lstPanelSearchListView.setVisibility(View.VISIBLE);
                        }

                        if (relativeSlidePanelSubOptions != null) {

                            relativeSlidePanelSubOptions.setVisibility(View.INVISIBLE);
                        }

                        // Plans are downloaded again on every focus gain. Without a connection,
                        // only a centered toast appears and the list stays empty, because the
                        // lists were cleared when focus was last lost.
                        if (GlobalConfig.checkInternetConnection(HomeScreen.this)) {
                            new FetchingPlansForSearch().execute();
                        } else {
                            Toast toast = Toast.makeText(HomeScreen.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        if (lstPanelSearchListView != null) {
                            lstPanelSearchListView.setVisibility(View.INVISIBLE);
                        }

                        if (relativeSlidePanelSubOptions != null) {

                            relativeSlidePanelSubOptions.setVisibility(View.VISIBLE);
                        }

                        // Both lists are cleared when focus is lost, so the next search shows no
                        // stale rows before the new download arrives.
                        if (allPlanArrayList != null) {
                            allPlanArrayList.clear();
                        }

                        if (filteredPlanArrayList != null) {
                            filteredPlanArrayList.clear();
                        }

                        if (imgRemoveSearch != null) {
                            imgRemoveSearch.setVisibility(View.GONE);

                        }

                        if (imgSearch != null) {
                            imgSearch.setVisibility(View.VISIBLE);
                        }
                        imgSearchFalse.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    Log.e("HomeScreen etxt_panel_search onFocusChange Exception", "HomeScreen etxt_panel_search onFocusChange Exception");
                    e.printStackTrace();
                }

            }
        });

        etxt_panel_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                try {
                    Log.d("HomeScreen etxt_panel_search onTextChanged", "HomeScreen etxt_panel_search onTextChanged");

                    if (slidePanelSearchListAdapter != null) {
                        // Filter.filter works on a worker thread and publishes its results on the
                        // main thread, so the visible rows may update a moment after each
                        // keystroke.
                        slidePanelSearchListAdapter.getFilter().filter(text);
                    }

                    slidePanelSearchListAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e("HomeScreen etxt_panel_search onTextChanged Exception", "HomeScreen etxt_panel_search onTextChanged Exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgSearch = (ImageView) findViewById(R.id.img_search);
        // MULTIPLY multiplies each pixel by the light gray color. White areas take the gray tone,
        // and transparent areas stay transparent. Both search icons get the same tint so swapping
        // between them does not change the color.
        imgSearch.getDrawable().setColorFilter(getResources().getColor(R.color.lightgray), PorterDuff.Mode.MULTIPLY);
        imgSearchFalse = (ImageView) findViewById(R.id.img_search_false);

        imgSearchFalse.getDrawable().setColorFilter(getResources().getColor(R.color.lightgray), PorterDuff.Mode.MULTIPLY);

        imgRemoveSearch = (ImageView) findViewById(R.id.img_remove_search);
        imgRemoveSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends a search: it hides the keyboard, restores the option rows, resets the text
                // to "Search", clears the lists and hides this icon. clearFocus also triggers the
                // focus-lost branch of the listener above when the box had focus, and that branch
                // repeats part of this cleanup.
                try {
                    Log.d("HomeScreen imgRemoveSearch onClick", "HomeScreen imgRemoveSearch onClick");
                    InputMethodManager imm = (InputMethodManager) getSystemService(HomeScreen.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(imgRemoveSearch.getApplicationWindowToken(), 0);
                    if (lstPanelSearchListView != null) {
                        lstPanelSearchListView.setVisibility(View.INVISIBLE);
                    }

                    if (relativeSlidePanelSubOptions != null) {
                        relativeSlidePanelSubOptions.setVisibility(View.VISIBLE);
                    }

                    if (etxt_panel_search != null) {
                        etxt_panel_search.setText("Search");
                        etxt_panel_search.clearFocus();
                    }

                    if (allPlanArrayList != null) {
                        allPlanArrayList.clear();
                    }

                    if (filteredPlanArrayList != null) {
                        filteredPlanArrayList.clear();
                    }

                    if (imgRemoveSearch != null) {
                        imgRemoveSearch.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("HomeScreen imgRemoveSearch onClick Exception", "HomeScreen imgRemoveSearch onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        relativeSlidePanelSubOptions = (RelativeLayout) findViewById(R.id.relative_panel_options_container);

        txt_panel_user_name = (TextView) findViewById(R.id.txt_panel_user_name);
        txt_panel_user_name.setTypeface(typeface);

        // Shows the stored name at startup, using the same full-name-first fallback as
        // onDrawerStateChanged. The names are refreshed later once GetUserProfile has stored the
        // profile.
        if (!CurrentUserInfo.getUserStringPref(this, "userFullName").equals("") && CurrentUserInfo.getUserStringPref(this, "userFullName") != null) {
            txt_panel_user_name.setText(CurrentUserInfo.getUserStringPref(this, "userFullName"));
        } else if (CurrentUserInfo.getUserStringPref(this, "userFirstName") != null && CurrentUserInfo.getUserStringPref(this, "userLastName") != null) {
            txt_panel_user_name.setText(CurrentUserInfo.getUserStringPref(this, "userFirstName") + " " + CurrentUserInfo.getUserStringPref(this, "userLastName"));
        }

        // The lists must exist before the adapter is built, because the adapter keeps the list
        // references it receives here.
        allPlanArrayList = new ArrayList<Plan>();
        filteredPlanArrayList = new ArrayList<Plan>();
        slidePanelSearchListAdapter = new SlidePanelSearchListAdapter(HomeScreen.this, R.layout.plans_row_search, filteredPlanArrayList, allPlanArrayList);

        lstPanelSearchListView = (NestedListView) findViewById(R.id.lst_panel_search_list);
        lstPanelSearchListView.setAdapter(slidePanelSearchListAdapter);

        lstPanelSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    Log.d("HomeScreen lstPanelSearchListView onItemClick", "HomeScreen lstPanelSearchListView onItemClick");
                    // The drawer is closed first, so returning from PlanActivities lands on the
                    // normal screen, not on the open panel.
                    if (mDrawerLayout.isDrawerOpen(panelLayout)) {
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    if (filteredPlanArrayList != null && filteredPlanArrayList.size() >= position) {
                        if (filteredPlanArrayList.get(position) != null) {
                            // The selected plan is published through GlobalConfig for the activity
                            // about to start. onResume sets it back to null when this screen
                            // returns.
                            GlobalConfig.planFromDashBoard = filteredPlanArrayList.get(position);
                            Intent intent = new Intent(HomeScreen.this, PlanActivities.class);
                            // The plan reference is taken before the search text is cleared,
                            // because clearing it re-runs the filter over filteredPlanArrayList.
                            Plan planToPass = filteredPlanArrayList.get(position);
                            if (etxt_panel_search != null) {
                                etxt_panel_search.setText("");
                            }
                            // If myPlansList holds a Plan with the same plan id, that entry's id
                            // and chat id are sent instead; with several matches, the last one
                            // wins. With no match, the search result's own values are used.
                            for (PlanListRowType planRowObject : GlobalConfig.myPlansList) {
                                if (planRowObject instanceof Plan) {
                                    Plan planz = (Plan) planRowObject;
                                    if (planz.getPlan_id().equals(planToPass.getPlan_id())) {
                                        planToPass = planz;

                                    }
                                }
                            }
                            // PlanActivities receives the plan id and chat id, flagged as not
                            // archived.
                            intent.putExtra("isArchivePlan", false);
                            intent.putExtra("planId", planToPass.getPlan_id());
                            intent.putExtra("chatId", planToPass.getPlan_chatId());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.e("PC_new", "HomeScreen lstPanelSearchListView onItemClick", e);
                }
            }
        });

        txt_panel_push = (TextView) findViewById(R.id.txt_panel_push);
        txt_panel_push.setTypeface(typeface);
        switch_push = (ImageView) findViewById(R.id.switch_push);
        // The toggle image is set from the stored "is_push" flag, so the switch matches the saved
        // setting when the screen opens.
        if (CurrentUserInfo.getUserBooleanPref(this, "is_push")) {
            switch_push.setImageResource(R.drawable.toggle_on);
        } else {
            switch_push.setImageResource(R.drawable.toggle_off);
        }
        switch_push.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored flag at click time rather than a cached field, then writes the
                // opposite value and the matching image. Icon and preference therefore stay in
                // step even if the flag was changed elsewhere.
                if (CurrentUserInfo.getUserBooleanPref(HomeScreen.this, "is_push")) {
                    switch_push.setImageResource(R.drawable.toggle_off);
                    CurrentUserInfo.setUserBooleanPref(HomeScreen.this, "is_push", false);
                } else {
                    switch_push.setImageResource(R.drawable.toggle_on);
                    CurrentUserInfo.setUserBooleanPref(HomeScreen.this, "is_push", true);
                }
            }
        });

        txt_panel_user_name.setTypeface(typeface);
        txt_panel_home = (TextView) findViewById(R.id.txt_panel_home);
        txt_panel_dashboard = (TextView) findViewById(R.id.txt_panel_dashboard);
        txt_panel_calender = (TextView) findViewById(R.id.txt_panel_calender);
        txt_panel_address_book = (TextView) findViewById(R.id.txt_panel_address_book);
        txt_panel_preferences = (TextView) findViewById(R.id.txt_panel_preferences);
        txt_panel_help = (TextView) findViewById(R.id.txt_panel_help);
        txt_panel_logout = (TextView) findViewById(R.id.txt_panel_logout);
        txt_panel_tutorial = (TextView) findViewById(R.id.txt_panel_tutorial);
        txt_panel_pricing = (TextView) findViewById(R.id.txt_panel_pricing);
        // Filled at the end of onCreate with the installed package's version name.
        txt_panel_version = (TextView) findViewById(R.id.txt_panel_version);

        txt_panel_home.setTypeface(typeface);
        txt_panel_dashboard.setTypeface(typeface);
        txt_panel_calender.setTypeface(typeface);
        txt_panel_address_book.setTypeface(typeface);
        txt_panel_preferences.setTypeface(typeface);
        txt_panel_preferences.setTypeface(typeface);
        txt_panel_help.setTypeface(typeface);
        txt_panel_logout.setTypeface(typeface);
        txt_panel_tutorial.setTypeface(typeface);
        txt_panel_pricing.setTypeface(typeface);
        txt_panel_version.setTypeface(typeface);


        linear_panel_user_name = (LinearLayout) findViewById(R.id.panel_linear_user_name);
        linear_panel_user_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("HomeScreen linear_panel_user_name onClick", "HomeScreen linear_panel_user_name onClick");
                    // Both branches commit the same replace. The only difference is that the
                    // fragment is created on the first tap and reused after that.
                    if (profileFragment == null) {
                        profileFragment = new ProfileFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, profileFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    } else {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, profileFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    // All non-home entries follow the same pattern: set a title, show it, hide the
                    // logo, and call setRightIcon(false, ""). That call hides the add control and
                    // empties the tag, so a click on it does nothing.
                    txtActionTitle.setText("Profile");
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_user_name onClick Exception", "HomeScreen linear_panel_user_name onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        linear_panel_home = (LinearLayout) findViewById(R.id.panel_linear_home);
        linear_panel_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("HomeScreen linear_panel_home onClick", "HomeScreen linear_panel_home onClick");
                    // A new HomeMainFragment is built on every tap, and homeMainFragment is
                    // reassigned. This keeps the field pointing at the visible instance that
                    // planEditClicked, addNewDirectory and collapseMyList reach into.
                    GlobalConfig.setChats = false;
                    homeMainFragment = new HomeMainFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, homeMainFragment);
                    fragmentTransaction.commit();
                    mDrawerLayout.closeDrawer(panelLayout);
                    txtActionTitle.setText("Plan Central");
                    txtActionTitle.setVisibility(View.INVISIBLE);
                    logo_container.setVisibility(View.VISIBLE);
                    // Turns the add control back on with tag "Plans", so it shows "Add Project"
                    // and opens AddPlan again.
                    setRightIcon(true, "Plans");

                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_home onClick Exception", "HomeScreen linear_panel_home onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        linear_panel_dashboard = (LinearLayout) findViewById(R.id.panel_linear_dashboard);
        linear_panel_dashboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("PC-new", "HomeScreen linear_panel_dashboard onClick");

                    // Resets the chat and plan flags in GlobalConfig and raises the dashboard
                    // flags before the dashboard fragment is shown.
                    GlobalConfig.setChats = false;
                    GlobalConfig.setPlans = false;
                    GlobalConfig.setPlans = false;
                    GlobalConfig.setDashboards = true;
                    GlobalConfig.setDashboardStatus = true;


                    if (dashboardFragment == null) {
                        dashboardFragment = new DashboardSubFragment();
                    }
                    // The dashboard fragment is cached like the other screens. The transaction is
                    // built and committed in one chained call, without using the
                    // fragmentTransaction field.
                    getSupportFragmentManager().beginTransaction().replace(R.id.home_fragmentLayout_main_container, dashboardFragment).commit();
                    mDrawerLayout.closeDrawer(panelLayout);
                    txtActionTitle.setText(getResources().getString(R.string.dashboard));
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("PC-new", "HomeScreen linear_panel_dashboard onClick Exception", e);
                }
            }
        });

        linear_panel_calender = (LinearLayout) findViewById(R.id.panel_linear_calender);
        linear_panel_calender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("HomeScreen linear_panel_calender onClick", "HomeScreen linear_panel_calender onClick");
                    // Same create-once, then reuse, pattern as the profile entry. The title comes
                    // from the R.string.calendar resource.
                    if (calenderFragment == null) {
                        calenderFragment = new CalenderFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, calenderFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    } else {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, calenderFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    txtActionTitle.setText(R.string.calendar);
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_calender onClick Exception", "HomeScreen linear_panel_calender onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        linear_panel_address_book = (LinearLayout) findViewById(R.id.panel_linear_address_book);
        linear_panel_address_book.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to setAddressBook, which onCreate also calls when the FragmentNumber
                // extra is 3.
                setAddressBook();
            }
        });

        linear_panel_preferences = (LinearLayout) findViewById(R.id.panel_linear_preferences);
        linear_panel_preferences.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("HomeScreen linear_panel_preferences onClick", "HomeScreen linear_panel_preferences onClick");
                    // Same create-once, then reuse, pattern as the profile and calendar entries,
                    // with the title "Preferences".
                    if (preferencesFragment == null) {
                        preferencesFragment = new PreferencesFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, preferencesFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    } else {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, preferencesFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    txtActionTitle.setText("Preferences");
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_preferences onClick Exception", "HomeScreen linear_panel_preferences onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        panel_linear_pricing = (LinearLayout) findViewById(R.id.panel_linear_pricing);
        panel_linear_pricing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("HomeScreen linear_panel_preferences onClick", "HomeScreen linear_panel_preferences onClick");
                    // Shows the pricing page under the title "Pricing", with the add control
                    // hidden and its tag emptied.
                    if (pricingFragment == null) {
                        pricingweb = new PricingWeb();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, pricingweb);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    } else {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, pricingFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    txtActionTitle.setText("Pricing");
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_preferences onClick Exception", "HomeScreen linear_panel_preferences onClick Exception");
                    e.printStackTrace();
                }
            }
        });

        linear_panel_help = (LinearLayout) findViewById(R.id.linear_panel_help);
        linear_panel_help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Log.d("HomeScreen linear_panel_preferences onClick", "HomeScreen linear_panel_preferences onClick");
                    // Shows the support fragment under the title "Support". It is created on first
                    // use and reused on later taps.
                    if (supportFragment == null) {
                        supportFragment = new SupportFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, supportFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    } else {
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, supportFragment);
                        fragmentTransaction.commit();
                        mDrawerLayout.closeDrawer(panelLayout);
                    }
                    txtActionTitle.setText("Support");
                    txtActionTitle.setVisibility(View.VISIBLE);
                    logo_container.setVisibility(View.INVISIBLE);
                    setRightIcon(false, "");
                } catch (Exception e) {
                    Log.e("HomeScreen linear_panel_preferences onClick Exception", "HomeScreen linear_panel_preferences onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        linear_panel_tutorial = (LinearLayout) findViewById(R.id.linear_panel_tutorial);
        linear_panel_tutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer and starts TutorialVideo as its own activity. The fragment in
                // the container is left unchanged.
                mDrawerLayout.closeDrawer(panelLayout);
                Intent intent = new Intent(HomeScreen.this, TutorialVideo.class);
                startActivity(intent);
            }
        });

        linear_panel_logout = (LinearLayout) findViewById(R.id.panel_linear_logout);
        linear_panel_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Logout happens only after the user confirms in the dialog built by
                    // confirmLogout.
                    confirmLogout();
                } catch (Exception e) {
                    Log.e("HomeScreen", "HomeScreen linear_panel_logout onClick Exception");
                    e.printStackTrace();
                }
            }
        });
        try {
            // Reads this app's own version name from the package manager. If the lookup throws,
            // the label keeps whatever text the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_panel_version.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        // The FragmentNumber extra picks the first screen and defaults to 1 when the extra or the
        // bundle is missing. A value of 1 shows the home fragment, and 3 shows the address book.
        // Any other value leaves the container without a fragment.
        int fragmentNumber = 1;
        if (bundle != null) {
            fragmentNumber=bundle.getInt("FragmentNumber",1);
        }
        switch (fragmentNumber) {
            case 1 :
                homeMainFragment = new HomeMainFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, homeMainFragment);
                fragmentTransaction.commit();
                // setRightIcon is declared to throw Exception, so the call must be wrapped.
                try {
                    setRightIcon(true, "Plans");
                } catch (Exception e) {
                    Log.e("Tag","Exception",e);
                }
                break;

            case 3  :
                setAddressBook();
                break;



      }

    }

    private void confirmLogout() {
        // Builds the confirmation dialog. The Cancel button has an empty handler, so that choice
        // only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure you want to logout?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The GlobalConfig flags are reset and the stored user preferences are cleared
                // before the login screen starts, so the next user begins with no leftover state.
                GlobalConfig.setChats = false;
                GlobalConfig.setFiles = false;
                GlobalConfig.setPlans=false;
                CurrentUserInfo.clearAllPrefsData(HomeScreen.this);
                FBMmethods fbm=new FBMmethods();
                // Uses the userId field that onResume read. The preferences were cleared two lines
                // earlier, so reading them here would no longer give the id.
                fbm.unscribeChannel(userId);

                // "donotshow" is removed explicitly from the file opened in onCreate. commit()
                // writes it synchronously before the activity finishes.
                editor = preferences.edit();
                editor.remove("donotshow");
                editor.commit();

                // cancelAll removes this app's notifications. The loop also cancels notifications
                // tagged "myappnotif" with ids from 0 up to notifIds.size() minus 1. For example,
                // a size of 3 cancels ids 0, 1 and 2 under that tag.
                NotificationManager manager =(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
                manager.cancelAll();
                for (int i = 0; i <GlobalConfig.notifIds.size() ; i++) {
                    manager.cancel("myappnotif", i);
                }



                Intent intent = new Intent(HomeScreen.this, LoginScreen.class);
                // finish() only schedules the activity's end, so startActivity on the next line
                // still launches the login screen.
                finish();
                startActivity(intent);
                // This runs after clearAllPrefsData, so the reset "key_firs_time" value of 0
                // survives the wipe.
                CurrentUserInfo.setUserIntPref(HomeScreen.this, "key_firs_time",0);

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Sets the action bar's add control for the current screen. For example, (true, "Plans") shows
     * the icon and the text "Add Project" in the small font. (true, "Address Book") shows "Add" in
     * the medium font. (false, "") hides both and leaves an empty tag.
     */
    private void setRightIcon(boolean isVisible, String tag) throws Exception {
        imgActionbarRightAdd.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        txtAdd.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        // The extra add image is always removed from layout with GONE. The other two controls use
        // INVISIBLE, so they keep their space in the action bar.
        imgAdd.setVisibility(View.GONE);

        if (tag.equals("Plans")) {
            txtAdd.setText("Add Project");
                // getDimension returns a value already converted to pixels, so it is applied with
                // COMPLEX_UNIT_PX. Any other unit would scale it a second time.
                txtAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
        } else {
            txtAdd.setText("Add");
            txtAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_medium));
        }
        // The tag is stored last. The right-icon click listener reads it to choose which activity
        // to start.
        imgActionbarRightAdd.setTag(tag);
    }

    /**
     * Public, so code outside this class can call it. It shows the cached address book fragment
     * and sets the tag to "Address Book", so the add control then opens AddAddress. Exceptions are
     * logged and otherwise dropped.
     */
    public void setAddressBook() {
        try {
            Log.d("HomeScreen", "setAddressBook");
            if (addressBookFragment == null) {
                addressBookFragment = new AddressBookFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, addressBookFragment);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(panelLayout);
            } else {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_fragmentLayout_main_container, addressBookFragment);
                fragmentTransaction.commit();
                mDrawerLayout.closeDrawer(panelLayout);
            }
            txtActionTitle.setText(R.string.address_book);
            txtActionTitle.setVisibility(View.VISIBLE);
            logo_container.setVisibility(View.INVISIBLE);
            setRightIcon(true, "Address Book");
        } catch (Exception e) {
            Log.e("HomeScreen", "setAddressBook: e = " + e.toString());
            e.printStackTrace();
        }
    }

    public void hideKeyboard(Activity activity) {
        // When nothing has focus, a new detached View stands in so getWindowToken can still be
        // called without a null check.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Has the single View parameter form that layout onClick attributes call. The view must
     * contain a CustomImageView plan_edit_page whose tag is an Integer index into
     * GlobalConfig.myPlansList, and the entry at that index must be a Plan.
     */
    public void planEditClicked(View v) {
        // Requires homeMainFragment to be set, which is true once the home fragment has been
        // shown. It leaves edit mode before the edit screen opens.
        homeMainFragment.disableEdit();

        CustomImageView currentView = (CustomImageView) v.findViewById(R.id.plan_edit_page);
        int position = (Integer) currentView.getTag();
        Intent intent = new Intent(HomeScreen.this, PlanEdit.class);
        Plan ptp = (Plan) GlobalConfig.myPlansList.get(position);



        // PlanEdit receives the list position as well as the plan id, marked as not archived.
        intent.putExtra("Position", position);
        intent.putExtra("isArchivePlan", false);
        intent.putExtra("plan_id", ptp.getPlan_id());
        startActivity(intent);
    }

    public void planInfoClicked(View v) {
        try {
            // The clicked view must be the row RelativeLayout. The row's info icon carries the
            // list index as an Integer tag.
            RelativeLayout currentSelected = (RelativeLayout) v;
            CustomImageView infoIcon = (CustomImageView) currentSelected.findViewById(R.id.img_plans_row_info);

            Intent intent = new Intent(HomeScreen.this, PlanActivities.class);
            int tag = (Integer) infoIcon.getTag();
            Plan plan = (Plan) GlobalConfig.myPlansList.get(tag);
            intent.putExtra("Plan_position", tag);
            intent.putExtra("isArchivePlan", false);
            // "fragment_by_default" set to 2 asks PlanActivities to open on a particular tab; its
            // meaning is defined by that activity.
            intent.putExtra("fragment_by_default", 2);
            intent.putExtra("planId", plan.getPlan_id());
            intent.putExtra("chatId", plan.getPlan_chatId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("PlanSubFragment planInfoClicked Exception", "PlanSubFragment planInfoClicked Exception");
            e.printStackTrace();
        }
    }

    /**
     * Forwards the row's Integer tag to the address book fragment. A null tag, or no address book
     * shown yet, makes the tap do nothing.
     */
    public void deleteAddressContactClicked(View v) {
        try {
            Log.d("HomeScreen deleteAddressContactClicked", "HomeScreen deleteAddressContactClicked");
            RelativeLayout layout = (RelativeLayout) v;
            if (layout != null) {
                if (layout.getTag() != null) {
                    if (addressBookFragment != null) {
                        addressBookFragment.deleteAddressContact((Integer) layout.getTag());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("HomeScreen deleteAddressContactClicked Exception", "HomeScreen deleteAddressContactClicked Exception");
            e.printStackTrace();
        }
    }

    /**
     * Same checks as deleteAddressContactClicked, but it forwards the Integer tag to
     * editAddressContact.
     */
    public void editAddressContactClicked(View v) {
        try {
            Log.d("HomeScreen editAddressContactClicked", "HomeScreen editAddressContactClicked");
            RelativeLayout layout = (RelativeLayout) v;
            if (layout != null) {
                if (layout.getTag() != null) {
                    if (addressBookFragment != null) {
                        addressBookFragment.editAddressContact((Integer) layout.getTag());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("HomeScreen editAddressContactClicked Exception", "HomeScreen editAddressContactClicked Exception");
            e.printStackTrace();
        }
    }

    /**
     * Passes the tap to the files sub-fragment inside the current home fragment. It does nothing
     * while either the home fragment or its files sub-fragment is missing.
     */
    public void addNewDirectory(View v) {
        try {
            Log.d("HomeScreen addNewDirectory", "HomeScreen addNewDirectory");
            if (homeMainFragment != null) {
                if (homeMainFragment.filesSubFragment != null) {
                    homeMainFragment.filesSubFragment.addnewDirectory();
                }
            }
        } catch (Exception e) {
            Log.e("HomeScreen addNewDirectory Exception", "HomeScreen addNewDirectory Exception");
            e.printStackTrace();
        }
    }

    /**
     * The image's tag must be a String; it is passed on to the files sub-fragment's
     * collapseMyList. A null tag or a missing fragment ends the call quietly.
     */
    public void collapseMyList(View v) {
        try {
            Log.d("HomeSreen collapseMyList", "HomeSreen collapseMyList");
            ImageView imgCollapse = (ImageView) v;
            if (imgCollapse != null) {
                if (imgCollapse.getTag() != null) {
                    if (homeMainFragment != null) {
                        if (homeMainFragment.filesSubFragment != null) {
                            homeMainFragment.filesSubFragment.collapseMyList((String) imgCollapse.getTag());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("HomeSreen collapseMyList Exception", "HomeSreen collapseMyList Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.d("HomeScreen onResume", "HomeScreen onResume");
            // Clears the plan selections published through GlobalConfig, so a plan picked before
            // leaving does not affect the next launch from this screen.
            GlobalConfig.planFromDashBoard = null;
            GlobalConfig.planFromSearchList = null;
        } catch (Exception e) {
            Log.e("HomeScreen onResume Exception", "HomeScreen onResume Exception");
            e.printStackTrace();
        }
        try {
            // Reads the id used at logout. It runs on every resume, so the field follows the
            // stored preference.
            userId = CurrentUserInfo.getUserStringPref(this, "userIdfcm");
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
        // Requests the profile on each resume that has a connection; without one, a centered toast
        // is shown.
        if (!isProfileFetched) {
            if (GlobalConfig.checkInternetConnection(HomeScreen.this)) {
                new GetUserProfile().execute();
            } else {
                Toast toast = Toast.makeText(HomeScreen.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // A visible clear icon means a search is in progress. Back then ends the search instead of
        // leaving the activity. It performs the same cleanup as the clear icon, except the text is
        // emptied rather than set to "Search", and the clear icon is hidden.
        if (imgRemoveSearch != null && imgRemoveSearch.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(HomeScreen.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imgRemoveSearch.getApplicationWindowToken(), 0);
            if (lstPanelSearchListView != null) {
                lstPanelSearchListView.setVisibility(View.INVISIBLE);
            }

            if (relativeSlidePanelSubOptions != null) {
                relativeSlidePanelSubOptions.setVisibility(View.VISIBLE);
            }

            if (etxt_panel_search != null) {
                etxt_panel_search.setText("");
                etxt_panel_search.clearFocus();
            }

            if (allPlanArrayList != null) {
                allPlanArrayList.clear();
            }

            if (filteredPlanArrayList != null) {
                filteredPlanArrayList.clear();
            }

            if (imgRemoveSearch != null) {
                imgRemoveSearch.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a showing progress dialog, then drops the references to views, fragments and
        // lists. System.gc only requests a collection; it does not force one.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        actionView = null;
        imgActionSidePanel = null;
        txtActionTitle = null;
        logo_container = null;
        panelLayout = null;
        inflater = null;
        imgActionSidePanel = null;
        etxt_panel_search = null;
        linear_panel_user_name = null;
        linear_panel_home = null;
        linear_panel_calender = null;
        linear_panel_address_book = null;
        linear_panel_settings = null;
        linear_panel_preferences = null;
        linear_panel_logout = null;
        txt_panel_user_name = null;
        txt_panel_home = null;
        txt_panel_calender = null;
        txt_panel_address_book = null;
        txt_panel_settings = null;
        txt_panel_preferences = null;
        txt_panel_logout = null;
        txt_panel_help = null;
        lstPanelSearchListView = null;
        slidePanelSearchListAdapter = null;
        allPlanArrayList = null;
        filteredPlanArrayList = null;
        relativeSlidePanelSubOptions = null;
        fragmentTransaction = null;
        homeMainFragment = null;
        profileFragment = null;
        calenderFragment = null;
        addressBookFragment = null;
        settingFragment = null;
        preferencesFragment = null;
        mDrawerLayout = null;
        System.gc();
    }

    /**
     * Posts the user id, the package id and type "user" with the stored token header. On success
     * it copies the profile fields into preferences and then loads the profile picture on the main
     * thread.
     */
    public class GetUserProfile extends AsyncTask<Void, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient customHttpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://app.example/api/userDetails.php");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(HomeScreen.this, "token"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId")));
                nameValuePairs.add(new BasicNameValuePair("pkg_id", CurrentUserInfo.getUserStringPref(getApplicationContext(), "pkg_id")));
                nameValuePairs.add(new BasicNameValuePair("type", "user"));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = customHttpClient.execute(httpPost);

                // Any status other than 200 publishes "Profile Loading failed." This task's
                // onProgressUpdate only calls super, so published messages are not shown. Only the
                // exception path below produces a toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String responseString = convertStreamToString(response.getEntity().getContent());
                    // The profile response carries the user's password, so its body is not logged.
                    Log.d("JSON REsponse", "profile response received");
                    JSONObject jsonObjectMain = new JSONObject(responseString);
                    // getString throws when the key is missing, which sends control to the catch
                    // block. A userAuth value other than "success" publishes the server's message
                    // and returns false.
                    String userAuth = jsonObjectMain.getString("userAuth");

                    if (userAuth.equals("success")) {

                        // Each getString throws if its key is absent. In that case the remaining
                        // writes are skipped, while keys already stored keep their new values. The
                        // "userFullName" and name keys written here feed the drawer's name label.
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userId", jsonObjectMain.getString("userId"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userName", jsonObjectMain.getString("userName"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userFullName", jsonObjectMain.getString("userFullName"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userPhone", jsonObjectMain.getString("userPhone"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userPackage", jsonObjectMain.getString("userPackage"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userPackageTemp", jsonObjectMain.getString("userPackageTemp"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "firstPaymentDate", jsonObjectMain.getString("firstPaymentDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "lastPaymentDate", jsonObjectMain.getString("lastPaymentDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "packageEndDate", jsonObjectMain.getString("packageEndDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "packageStartDate", jsonObjectMain.getString("packageStartDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "subStartDate", jsonObjectMain.getString("subStartDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "subEndDate", jsonObjectMain.getString("subEndDate"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userActive", jsonObjectMain.getString("userActive"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "authorised_subscription_id", jsonObjectMain.getString("authorised_subscription_id"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "lineItemId", jsonObjectMain.getString("lineItemId"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "activationCode", jsonObjectMain.getString("activationCode"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userCancelled", jsonObjectMain.getString("userCancelled"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userBlocked", jsonObjectMain.getString("userBlocked"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userOffset", jsonObjectMain.getString("userOffset"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userPhoto", jsonObjectMain.getString("userPhoto"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userFirstName", jsonObjectMain.getString("userFirstName"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userLastName", jsonObjectMain.getString("userLastName"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userTitle", jsonObjectMain.getString("userTitle"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userAccountType", jsonObjectMain.getString("userAccountType"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userWorkPhone", jsonObjectMain.getString("userWorkPhone"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "language", jsonObjectMain.getString("language"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "initialLogin", jsonObjectMain.getString("initialLogin"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "user_type", jsonObjectMain.getString("user_type"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "autoShare", jsonObjectMain.getString("autoShare"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "theme", jsonObjectMain.getString("theme"));
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "userEmail", jsonObjectMain.getString("userEmail"));
                        // "src" is read back in onPostExecute as the profile picture URL.
                        CurrentUserInfo.setUserStringPref(getApplicationContext(), "src", jsonObjectMain.getString("src"));



                        return true;
                    } else {
                        publishProgress(jsonObjectMain.getString("message"));
                        return false;
                    }

                } else {
                    publishProgress("Profile Loading failed.");
                    return false;
                }
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the exception text is shown through
                // runOnUiThread rather than directly.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    final String msg = e.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                }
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
            // On success, the stored "src" URL is loaded with Picasso, which falls back to
            // no_image on error. A null or blank URL shows no_image directly; for example, "  "
            // trims to an empty string and takes the placeholder branch.
            if (result) {
                if (aQuery != null && user_picture_view != null) {
                    String imageUrl = CurrentUserInfo.getUserStringPref(getApplicationContext(), "src" );
                    if (imageUrl != null && imageUrl.trim().length() > 0) {
                        Picasso.get().load(imageUrl).error(R.drawable.no_image).into(user_picture_view);
                    } else {
                        user_picture_view.setImageResource(R.drawable.no_image);
                    }
                }
                // The flag is left false, so onResume requests the profile again on the next
                // resume.
                isProfileFetched = false;
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.toString());
                }

            }
        }
    }

    /**
     * Downloads all of the user's plans for the drawer search. Plans are built into a private list
     * off the main thread, and the shared lists are only touched in onPostExecute.
     */
    public class FetchingPlansForSearch extends AsyncTask<Void, String, Boolean> {
        /**
         * Each task instance has its own list, so nothing shared with the adapter changes while
         * the download runs.
         */
        private ArrayList<Plan> fetchedPlans = new ArrayList<Plan>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient customHttpClient = new CustomHttpClient().getCustomHttpClient();
                // Posts the user id, the email and type "plan" as form fields, with the stored
                // token header.
                HttpPost httpPost = new HttpPost("https://app.example/api/searchTerms.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(HomeScreen.this, "token"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(HomeScreen.this, "userId")));
                nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(HomeScreen.this, "userEmail")));
                nameValuePairs.add(new BasicNameValuePair("type", "plan"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = customHttpClient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() == 200) {
                    String responseString = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", responseString);
                    JSONObject jsonObjectMain = new JSONObject(responseString);
                    String userAuth = jsonObjectMain.getString("userAuth");
                    if (userAuth.equals("success")) {
                        JSONObject jsonObject;
                        fetchedPlans.clear();
                        JSONArray jsonArray = jsonObjectMain.getJSONArray("data");
                        // An empty "data" array still returns true. onPostExecute then empties
                        // allPlanArrayList, and the search shows no rows.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    Plan item = new Plan();
                                    // These keys are read with getString, so one missing key in
                                    // any element throws and the whole task returns false. Plans
                                    // built before the failure are never copied into
                                    // allPlanArrayList.
                                    item.plan_id = jsonObject.getString("listId");
                                    item.plan_code = jsonObject.getString("listCode");
                                    item.plan_user_id = jsonObject.getString("listUserId");
                                    item.plan_name = jsonObject.getString("listName");
                                    item.plan_tags = jsonObject.getString("listTags");
                                    item.plan_priority = jsonObject.getString("listPriority");
                                    item.plan_status = jsonObject.getString("listStatus");
                                    item.plan_startDate = jsonObject.getString("listStartDate");
                                    item.plan_startTime = jsonObject.getString("listStartTime");
                                    item.plan_endDate = jsonObject.getString("listEndDate");
                                    item.plan_endTime = jsonObject.getString("listEndTime");
                                    item.plan_list_sort = jsonObject.getString("listSort");
                                    item.plan_notifyEachTime = jsonObject.getString("notifyEachTime");
                                    item.plan_notifyActivityRelated = jsonObject.getString("notifyActivityRelated");
                                    item.plan_notifyStatusUpdate = jsonObject.getString("notifyStatusUpdate");
                                    item.plan_notifyActivityCommentsUpdate = jsonObject.getString("notifyActivityCommentsUpdate");
                                    item.plan_notifyNever = jsonObject.getString("notifyNever");
                                    item.plan_notifyType = jsonObject.getString("notifyType");
                                    item.plan_attOption = jsonObject.getString("attOption");
                                    item.plan_listActive = jsonObject.getString("listActive");
                                    item.plan_planUpdateTime = jsonObject.getString("planUpdateTime");
                                    item.plan_notifyDueDate = jsonObject.getString("notifyDueDate");
                                    item.plan_dailyDigest = jsonObject.getString("dailyDigest");
                                    item.plan_listMail = jsonObject.getString("listMail");
                                    item.plan_enableEntered = jsonObject.getString("enableEntered");
                                    item.plan_enableType = jsonObject.getString("enableType");

                                    // isNull is true both for an absent key and for a JSON null,
                                    // so either case yields an empty description. listType is
                                    // handled the same way.
                                    if (jsonObject.isNull("description")) {
                                        item.plan_description = "";
                                    } else {
                                        item.plan_description = jsonObject.getString("description");
                                    }
                                    if (jsonObject.isNull("listType")) {
                                        item.plan_listType = "";
                                    } else {
                                        item.plan_listType = jsonObject.getString("listType");
                                    }
                                    item.plan_activities = jsonObject.getString("activities");

                                    // Each optional sharing field becomes an empty string when its
                                    // key is absent or holds an empty string; otherwise the value
                                    // is kept.
                                    if (jsonObject.has("shareId")) {
                                        if (jsonObject.getString("shareId") != null && !jsonObject.getString("shareId").equals("")) {
                                            item.plan_shared_share_id = jsonObject.getString("shareId");
                                        } else {
                                            item.plan_shared_share_id = "";
                                        }
                                    } else {
                                        item.plan_shared_share_id = "";
                                    }

                                    if (jsonObject.has("planUserId")) {
                                        if (jsonObject.getString("planUserId") != null && !jsonObject.getString("planUserId").equals("")) {
                                            item.plan_shared_plan_user_id = jsonObject.getString("planUserId");
                                        } else {
                                            item.plan_shared_plan_user_id = "";
                                        }
                                    } else {
                                        item.plan_shared_plan_user_id = "";
                                    }

                                    if (jsonObject.has("shareEmailId")) {
                                        if (jsonObject.getString("shareEmailId") != null && !jsonObject.getString("shareEmailId").equals("")) {
                                            item.plan_shared_shared_email_id = jsonObject.getString("shareEmailId");
                                        } else {
                                            item.plan_shared_shared_email_id = "";
                                        }
                                    } else {
                                        item.plan_shared_shared_email_id = "";
                                    }

                                    if (jsonObject.has("privateLink")) {
                                        if (jsonObject.getString("privateLink") != null && !jsonObject.getString("privateLink").equals("")) {
                                            item.plan_shared_private_link = jsonObject.getString("privateLink");
                                        } else {
                                            item.plan_shared_private_link = "";
                                        }
                                    } else {
                                        item.plan_shared_private_link = "";
                                    }

                                    if (jsonObject.has("planId")) {
                                        if (jsonObject.getString("planId") != null && !jsonObject.getString("planId").equals("")) {
                                            item.plan_shared_plan_id = jsonObject.getString("planId");
                                        } else {
                                            item.plan_shared_plan_id = "";
                                        }
                                    } else {
                                        item.plan_shared_plan_id = "";
                                    }

                                    if (jsonObject.has("accessType")) {
                                        if (jsonObject.getString("accessType") != null && !jsonObject.getString("accessType").equals("")) {
                                            item.plan_shared_access_type = jsonObject.getString("accessType");
                                        } else {
                                            item.plan_shared_access_type = "";
                                        }
                                    } else {
                                        item.plan_shared_access_type = "";
                                    }

                                    // Every downloaded search plan is marked as not shared.
                                    item.isShared = false;
                                    fetchedPlans.add(item);
                                }
                            }
                        }
                        return true;
                    } else {
                        publishProgress(jsonObjectMain.getString("message"));
                        return false;
                    }

                } else {
                    publishProgress("Loading Plan for search failed.");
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
            // Unlike GetUserProfile, this task shows each non-null published message as a short
            // toast. That covers server messages, the failure text and exception messages.
            if (values != null && values.length > 0 && values[0] != null) {
                Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The downloaded plans replace allPlanArrayList on the main thread. The filter is
            // applied again with the current text only if the drawer is still open and the clear
            // icon still shows. Otherwise the lists are updated, but the hidden search list is not
            // refreshed.
            if (result) {
                if (allPlanArrayList != null) {
                    allPlanArrayList.clear();
                    allPlanArrayList.addAll(fetchedPlans);
                }
                if (mDrawerLayout != null && panelLayout != null) {
                    if (mDrawerLayout.isDrawerOpen(panelLayout)) {
                        if (imgRemoveSearch != null && imgRemoveSearch.getVisibility() == View.VISIBLE) {
                            if (etxt_panel_search != null && slidePanelSearchListAdapter != null && lstPanelSearchListView != null) {
                                slidePanelSearchListAdapter.getFilter().filter(etxt_panel_search.getText());

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes a bitmap from the URL in args[0] into the activity's bitmap field. The result is
     * wrapped in a RoundImage and shown in the profile picture view. A null result shows a toast
     * instead.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                roundedImage = new RoundImage(bitmap);
                user_picture_view.setImageDrawable(roundedImage);
            } else {
                Toast.makeText(getApplicationContext(), "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the stream line by line with the platform's default charset and appends each line
     * without a separator. For example, "a\nb" becomes "ab". JSON bodies still parse, since line
     * breaks between tokens are only whitespace.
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
            // The stream is closed in finally, so it is released even when readLine throws.
            is.close();
        }
        return sb.toString();
    }

}
