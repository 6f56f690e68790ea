/*
 * Shows one plan in five tabs (activities, plan updates, discussion, files and people) inside a
 * single fragment container, with a custom action bar whose add text changes with the tab.
 * onCreate reads the intent extras and builds the views in startInit, then getMyPlan fetches the
 * plan over Retrofit; only when that call returns does init create the tab fragments, hand each
 * one the plan and open the first tab. Every tab change goes through getTabListener, which picks
 * the fragment and the segmented control state, and then CustomTabListener.onSelectedTabs, which
 * swaps the fragment, sets the add text's tag and calls setActiveMenu to tint the icons. The add
 * text's tag is the shared switch: the add click and onActivityResult both read it to decide which
 * screen or popup to act on. The class also holds a multipart upload task with a progress dialog,
 * and the file chooser result handling used by web views through file_path.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.fragments.ActivitiesBoardFragment;
import com.evnolin.plancentralpub.fragments.ActivityOptionDiscussion;
import com.evnolin.plancentralpub.fragments.ActivityOptionLatestPlanUpdate;
import com.evnolin.plancentralpub.fragments.ActivityOptionPeopleOnThisPlan;
import com.evnolin.plancentralpub.fragments.ActivityOptionsPlanFilesFragment;
import com.evnolin.plancentralpub.fragments.MessageBoardAddWeb;
import com.evnolin.plancentralpub.fragments.PlanActivitiesOptionsActivities;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.http.CustomMultiPartEntity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import model.pojo.PlanResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import push.FBMmethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener;

import server.AppServerConnect;
import server.FilesAttachment;

import utils.GlobalVariable;

import view.popups.MultiAttachments;

public class PlanActivities extends FragmentActivity {
    private View actionbarView;
    private TextView txtActionbarTitle;
    private ImageView imgActionbarBack;
    private ImageView imgActionbarAdd;
    private TextView txtLabelPlanId;
    /**
     * Stays null until getMyPlan's callback hands over the plan, so checkPermissionAddButton and
     * the add click test it before using it.
     */
    private Plan myPlan;
    private TextView txtPlanId;
    /**
     * Reused for each tab switch; every switch begins a new transaction and stores it here, and
     * onDestroy clears it.
     */
    private FragmentTransaction fragmentTransaction;
    private AppServerConnect retrofitConnect;
    /**
     * Each tab fragment is created once in init and reused on every switch, so a fragment that is
     * shown again is the same instance with the same fields.
     */
    private ActivitiesBoardFragment activitiesBoardFragment;
    private PlanActivitiesOptionsActivities planActivitiesOptionsActivities;
    private ActivityOptionPeopleOnThisPlan activityOptionPeopleOnThisPlan;
    private ActivityOptionLatestPlanUpdate activityOptionLatestPlanUpdate;
    private ActivityOptionsPlanFilesFragment activityOptionsPlanFilesFragment;
    private ActivityOptionDiscussion activityOptionDiscussion;
    private MessageBoardAddWeb messageBoardAddWeb;

    /**
     * add_text's tag ("Activities", "Discussion" or "Files") decides what the add click does and
     * where onActivityResult sends picker results; txt_action_bar_share is shown only by
     * showSharePlan.
     */
    private TextView add_text, txt_action_bar_share;

    /**
     * Keeps the "activities_board_view" flag, so the board or list choice for the activities tab
     * survives restarts.
     */
    SharedPreferences sharedPref;

    SharedPreferences.Editor sharedPrefEditor;

    /**
     * Column 0 is the board view and column 1 the list view of activities; getTabListener shows
     * the control only for tab 1 and for unknown tab numbers.
     */
    SegmentedControl segmentedControl;

    /**
     * progressDialog covers the plan fetch; uploadProgressDialog is the horizontal 0 to 100 bar of
     * UploadFile, created once and reused.
     */
    private ProgressDialog progressDialog, uploadProgressDialog;

    public ImageView icon1, icon2, icon3, icon4, icon5;

    private ImageView img_action_add, change_left_icon, img_action_heading;

    private TextView txt1, txt2, txt3, txt4, txt5, txtAdd;

    private Typeface typeface;

    /**
     * When notification is true, both back paths open HomeScreen in a new cleared task instead of
     * returning to the previous screen.
     */
    private boolean edit = false, notification = false, isFromEditActivityToAttachment = false;

    /**
     * Takes the tab number 1 to 5. It first puts the previously pressed icon back to the default
     * tint, then tints icon num with the button colour and records num in pressed. For example,
     * with pressed 5 and num 1, icon5 goes back to the default colour, icon1 is highlighted and
     * pressed becomes 1.
     */
    public void setActiveMenu(int num) {

        // The old icon is reset only when the tab changes; choosing the same tab again just
        // reapplies the highlight.
        if (pressed != num) {

            switch (pressed) {


                case 1:
                    // Act
                    ImageViewCompat.setImageTintList(icon1, ColorStateList.valueOf(getResources().getColor(R.color.icon_default_color)));

                    break;


                case 2:
                    // Up
                    ImageViewCompat.setImageTintList(icon2, ColorStateList.valueOf(getResources().getColor(R.color.icon_default_color)));


                    break;


                case 3:
                    // Dis
                    ImageViewCompat.setImageTintList(icon3, ColorStateList.valueOf(getResources().getColor(R.color.icon_default_color)));


                    break;


                case 4:
                    // File
                    ImageViewCompat.setImageTintList(icon4, ColorStateList.valueOf(getResources().getColor(R.color.icon_default_color)));


                    break;


                case 5:
                    // Ppl
                    ImageViewCompat.setImageTintList(icon5, ColorStateList.valueOf(getResources().getColor(R.color.icon_default_color)));


                    break;


                // Reached when pressed holds a number outside 1 to 5, for example after an unknown
                // default tab; it only logs.
                default:
                    Log.w("Staaaaaaarrrrr", "not in five (5)----1");

            }


        }




        // Tabs 1 to 4 hide the share text. Tabs 2 to 5 also clear the search in both activity
        // fragments, so returning to tab 1 starts without a filter.
        switch (num) {


            case 1:
                // Act
                ImageViewCompat.setImageTintList(icon1, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));
                hideSharePlan();

                break;


            case 2:
                // Up
                ImageViewCompat.setImageTintList(icon2, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));


                hideSharePlan();

                // Both fragments are created in init, so cases 2 to 5 need init to have run before
                // this method is called.
                planActivitiesOptionsActivities.setClear_serach();
                activitiesBoardFragment.setClear_serach();

                break;


            case 3:
                // Dis
                ImageViewCompat.setImageTintList(icon3, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));

                hideSharePlan();

                planActivitiesOptionsActivities.setClear_serach();
                activitiesBoardFragment.setClear_serach();


                break;


            case 4:
                // File
                ImageViewCompat.setImageTintList(icon4, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));

                hideSharePlan();


                planActivitiesOptionsActivities.setClear_serach();
                activitiesBoardFragment.setClear_serach();


                break;


            // This case does not call hideSharePlan, so on the people tab the share text stays as
            // showSharePlan last left it.
            case 5:
                // Ppl
                ImageViewCompat.setImageTintList(icon5, ColorStateList.valueOf(getResources().getColor(R.color.button_color_new)));


                planActivitiesOptionsActivities.setClear_serach();
                activitiesBoardFragment.setClear_serach();


                break;


            default:
                Log.w("Staaaaaaarrrrr", "not in five---2");

        }

        // Stored even for unknown numbers, so the next call resets whichever icon matches this
        // value.
        pressed = num;

    }

    Bundle extra;

    /**
     * Starts at 5, so the first selection resets icon5's tint before highlighting the chosen icon.
     */
    public int pressed = 5;

    public String plan_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("PC_new", "PlanActivities onCreate" + (getIntent().getExtras() == null ? " extra == null" : ""));

        typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Medium.otf");
        sharedPref = getActivity().getSharedPreferences("PlanCentralSharedPreferences", Context.MODE_PRIVATE);
        sharedPrefEditor = sharedPref.edit();
        // Defaults to true, so a first run opens the activities tab in board view.
        isBoardView = sharedPref.getBoolean("activities_board_view", true);
        // If no user id is stored, this finishes the activity and starts the login screen, but
        // onCreate still goes on with the steps below.
        checkAuth();
        setContentView(R.layout.plan_activities);
        retrofitConnect = new AppServerConnect();
        extra = getIntent().getExtras();
        // Without extras there is no plan to show. onBackPressed runs while notification is still
        // false, so the activity simply goes back, and the return skips the rest.
        if (extra == null) {
            onBackPressed();
            return;
        }

        notification = extra.getBoolean("notification", false);

        isFromEditActivityToAttachment = extra.getBoolean("isFromEditActivityToAttachment", false);

        plan_id = extra.getString("planId", null);

        Log.d("PC_new", "isNotification = " + notification + "\nisFromEditActivityToAttachment = " + isFromEditActivityToAttachment + "\nplan_id = " + plan_id);

        startInit();

        try {

            String item_id = null;

            // The "planId" extra wins. Without it, the plan chosen on the dashboard in
            // GlobalConfig.planFromDashBoard is used, and with neither the screen is left.
            if (plan_id != null) {
                item_id = plan_id;
            } else {
                if (GlobalConfig.planFromDashBoard != null) {
                    item_id = GlobalConfig.planFromDashBoard.plan_id;
                }
            }

            if (item_id != null) {
                // enqueue delivers the response on the main thread, so init can touch views
                // directly. isSetImages is ignored here.
                getMyPlan(item_id, new PlanEdit.PlanCallbackResponse() {
                    @Override
                    public void callback(Plan myPlanResponse, boolean isSetImages) {
                        myPlan = myPlanResponse;
                        init();


                    }

                    @Override
                    public void error() {
                        onBackPressed();

                    }
                });
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            Log.e("PC_new", "PlanActivities.onCreate()", e);

        }
    }

    /**
     * Finds the five tab icons and labels and builds the full-screen upload popup and its upload
     * button. It also sets up the board/list control and installs the custom action bar. Any
     * exception is logged and the remaining steps are skipped, so views set up after the failing
     * line stay unset.
     */
    public void startInit() {
        try {

            icon1 = (ImageView) findViewById(R.id.acimg1);
            icon2 = (ImageView) findViewById(R.id.acimg2);
            icon3 = (ImageView) findViewById(R.id.acimg3);
            icon4 = (ImageView) findViewById(R.id.acimg4);
            icon5 = (ImageView) findViewById(R.id.acimg5);

            txt1 = (TextView) findViewById(R.id.actxt1);
            txt2 = (TextView) findViewById(R.id.actxt2);
            txt3 = (TextView) findViewById(R.id.actxt3);
            txt4 = (TextView) findViewById(R.id.actxt4);
            txt5 = (TextView) findViewById(R.id.actxt5);

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            uploadFileView = inflater.inflate(R.layout.files_sub_fragment_file_upload_popup, null);
            // MATCH_PARENT in both directions with focusable true, so the popup covers the screen
            // and takes key input for the comments field.
            uploadFilePopup = new PopupWindow(uploadFileView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            uploadFilePopup.setTouchable(true);
            uploadFilePopup.setFocusable(true);
            uploadFilePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));


            txt1.setTypeface(typeface);
            txt2.setTypeface(typeface);
            txt3.setTypeface(typeface);
            txt4.setTypeface(typeface);
            txt5.setTypeface(typeface);

            etxtUploadFileComments = (EditText) uploadFileView.findViewById(R.id.etxt_files_sub_fragment_upload_file_popup_comments);
            etxtUploadFileComments.setTypeface(typeface);
            txtUploadFileComments = (TextView) uploadFileView.findViewById(R.id.txt_files_sub_fragment_upload_file_popup_comments);
            txtUploadFileComments.setTypeface(typeface);

            // Tapping the backdrop layout closes the popup without uploading.
            RelativeLayout popup_upload_file = (RelativeLayout) uploadFileView.findViewById(R.id.blue_back);
            popup_upload_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uploadFilePopup != null) {
                        uploadFilePopup.dismiss();
                    }
                }
            });

            btnStart = (Button) uploadFileView.findViewById(R.id.btn_upload);
            btnStart.setTypeface(typeface);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // trim never returns null, so only uploadFilePath gates the upload: a null
                        // path does nothing, an empty path shows the select-file toast, and any
                        // other path uploads if the device is online.
                        String uploadFileComments = etxtUploadFileComments.getText().toString().trim();

                        if (uploadFilePath != null && uploadFileComments != null) {


                            if (uploadFilePath.length() > 0) {
                                if (GlobalConfig.checkInternetConnection(getActivity())) {
                                    // UploadFile runs the request on a worker thread and reports
                                    // its progress to uploadProgressDialog.
                                    new UploadFile(uploadFilePath, uploadFileComments).execute();
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } else {
                                Toast toast = Toast.makeText(getActivity(), "Please select file to upload", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });

            segmentedControl = (SegmentedControl) findViewById(R.id.segmented_control);
            // Row 0 of the control; column 0 selects the board and column 1 the list, matching the
            // stored flag.
            if (isBoardView) {
                segmentedControl.setSelectedSegment(0, 0);
            } else {
                segmentedControl.setSelectedSegment(0, 1);
            }
            segmentedControl.addOnSegmentClickListener(new OnSegmentClickListener() {
                @Override
                public void onSegmentClick(SegmentViewHolder segmentViewHolder) {
                    // The choice is written with commit() so it is on disk at once, and kept in
                    // isBoardView, which getTabListener uses.
                    isBoardView = segmentViewHolder.getColumn() == 0;
                    if (segmentViewHolder.getColumn() == 0) {
                        sharedPrefEditor.putBoolean("activities_board_view", true);
                        sharedPrefEditor.commit();
                        if (activitiesBoardFragment != null) {
                            // Index 1 makes onSelectedTabs swap the container to the chosen
                            // fragment, tag the add text "Activities" and keep the activities icon
                            // highlighted.
                            new CustomTabListener(activitiesBoardFragment).onSelectedTabs(1);
                        }
                    } else {
                        sharedPrefEditor.putBoolean("activities_board_view", false);
                        sharedPrefEditor.commit();
                        if (planActivitiesOptionsActivities != null) {
                            new CustomTabListener(planActivitiesOptionsActivities).onSelectedTabs(1);
                        }
                    }

                }
            });

            // This custom view replaces the platform action bar content and holds the title, back,
            // add and share controls used through the rest of the class.
            actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view, null);
            txt_action_bar_share = (TextView) actionbarView.findViewById(R.id.txt_action_bar_share);
            txt_action_bar_share.setTypeface(typeface);
            add_text = (TextView) actionbarView.findViewById(R.id.add_text);
            add_text.setTypeface(typeface);
            txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
            txtActionbarTitle.setTypeface(typeface);
            // TextView applies filters in setText too, so plan names are cut to 30 characters; a
            // 40-character name shows only its first 30.
            txtActionbarTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_left_icon);
            change_left_icon = (ImageView) actionbarView.findViewById(R.id.change_left_icon);
            change_left_icon.setImageResource(R.drawable.actionbar_back);
            imgActionbarBack.setOnClickListener(new View.OnClickListener() {

                /*
                 * Go to the last activity in the activity stack for the application
                 */
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("PlanActivities imgActionbarBack onClick", "PlanActivities imgActionbarBack onClick");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
                        // Unlike onBackPressed, this path does not reset GlobalVariable.planState,
                        // so the next plan screen opens on whatever tab that value still holds.
                        if (!notification) {
                            finish();
                        } else {
                            Intent startIntent = new Intent(PlanActivities.this, HomeScreen.class);
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(startIntent);
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "PlanActivities imgActionbarBack onClick Exception", e);
                    }
                }
            });
            imgActionbarAdd = (ImageView) actionbarView.findViewById(R.id.img_action_bar_right_icon);
            txtAdd = (TextView) actionbarView.findViewById(R.id.txt_right_main);
            img_action_heading = (ImageView) actionbarView.findViewById(R.id.img_action_heading);
            img_action_add = (ImageView) actionbarView.findViewById(R.id.img_action_bar_add);

            // Placeholder until init replaces it with the plan name.
            txtActionbarTitle.setText("Activities");

            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));

            // Hides the parent of the platform home icon, so only the custom view is visible in
            // the bar.
            View view = (View) ((ImageView) findViewById(android.R.id.home)).getParent();
            view.setVisibility(View.GONE);
            getActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){
            Log.e("PC_new", "PlanActivities.startInit()", e);

        }
    }

    /**
     * Attachments popup opened from the Files add action; onActivityResult forwards picker results
     * to it, or to the discussion fragment's popup when the tag is "Discussion".
     */
    MultiAttachments multiAttachments;
    boolean isBoardView = true;

    /**
     * Runs once the plan has arrived. It creates every tab fragment and gives each the plan,
     * stores the plan id in GlobalConfig.current_plan_id and sets the title. It then labels and
     * wires the add text and the five tab buttons, and finally opens the tab named by the
     * "fragment_by_default" extra, or by GlobalVariable.planState when that extra is absent.
     */
    public void init() {
        try {


            activitiesBoardFragment = new ActivitiesBoardFragment();
            activitiesBoardFragment.myPlan = myPlan;
            planActivitiesOptionsActivities = new PlanActivitiesOptionsActivities();
            planActivitiesOptionsActivities.myPlan = myPlan;
            activityOptionLatestPlanUpdate = new ActivityOptionLatestPlanUpdate();
            activityOptionLatestPlanUpdate.myPlan = myPlan;
            activityOptionLatestPlanUpdate.setActionbarView(actionbarView);
            activityOptionPeopleOnThisPlan = new ActivityOptionPeopleOnThisPlan();
            activityOptionPeopleOnThisPlan.myPlan = myPlan;
            activityOptionDiscussion = new ActivityOptionDiscussion();
            activityOptionDiscussion.myPlan = myPlan;


            activityOptionsPlanFilesFragment = new ActivityOptionsPlanFilesFragment();
            activityOptionsPlanFilesFragment.myPlan = myPlan;

            messageBoardAddWeb = new MessageBoardAddWeb();

            Log.d("PC_new", "myPlan.chat_id = " +  myPlan.getPlan_chatId());
            GlobalConfig.current_plan_id = myPlan.plan_id;

            // Both branches hide the add image. Only access tokens other than "V" make the add
            // text visible here.
            if (myPlan.getAccessToken().equals("V")) {
                img_action_add.setVisibility(View.GONE);
            }
            else {
                add_text.setVisibility(View.VISIBLE);
                img_action_add.setVisibility(View.GONE);
            }



            Log.d("PC_new", "plan_name = " + myPlan.plan_name);

            setActionBatName(myPlan.plan_name);
            txtActionbarTitle.setVisibility(View.VISIBLE);
            img_action_heading.setVisibility(View.GONE);

            // Sets the starting label and tag from the last tab state. States 2 and 5 leave the
            // tag untouched, and the tab switch at the end of init sets it again in any case.
            switch (GlobalVariable.planState) {
                case 1: {
                    add_text.setTag("Activities");
                    add_text.setText(getResources().getString(R.string.add_activity));
                    break;
                }
                case 2: {

                    break;
                }
                case 3: {
                    add_text.setTag("Discussion");
                    add_text.setText(getResources().getString(R.string.add_message));
                    break;
                }
                case 4: {
                    add_text.setTag("Files");
                    add_text.setText(getResources().getString(R.string.add_file));
                    break;
                }
                case 5:


                    break;
            }

            add_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Log.d("PlanActivities imgActionbarAdd onClick", "PlanActivities imgActionbarAdd onClick");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(imgActionbarAdd.getApplicationWindowToken(), 0);

                        // Dispatches on the tag set by the current tab. "Activities" opens
                        // AddActivity for this plan. "Discussion" opens the discussion tab's new
                        // message popup (title, text and files). "Files" opens the
                        // attachments popup.
                        if (v.getTag() != null) {
                            // A null tag skips every branch, so on tabs that set no tag the click
                            // only hides the keyboard.
                            String tag = v.getTag().toString();

                            if (tag != null && tag.equalsIgnoreCase("Activities")) {
                                if (myPlan != null) {
                                    Intent intent = new Intent(PlanActivities.this, AddActivity.class);
                                    intent.putExtra("Plan_ID", myPlan.plan_id);
                                    startActivity(intent);
                                }
                            } else if (tag != null && tag.equalsIgnoreCase("Discussion")) {
                                activityOptionDiscussion.showPopup();
                            } else if (tag != null && tag.equalsIgnoreCase("Files")) {

                                // The builder gets a change listener that records the paging
                                // values and a finish callback that reloads the file list; show()
                                // opens the popup.
                                multiAttachments = MultiAttachments.create(PlanActivities.this
                                                , new FilesAttachment.Changes() {
                                                    @Override
                                                    public void onResponse(Object... responses) {

                                                        try {
                                                            // responses[0] and responses[1] must be boxed ints.
                                                            // Missing or differently typed values are caught and
                                                            // printed, and the previous paging values are kept.
                                                            files_total_pages = (int) responses[0];
                                                            files_current_page = (int) responses[1];
                                                        } catch (NullPointerException e) {
                                                            e.printStackTrace();
                                                        } catch (ClassCastException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }


                                                    }
                                                }
                                        ).finish(new MultiAttachments.Callback() {
                                            @Override
                                            public void onFinish() {
                                                // With a connection, paging goes back to 0 pages and
                                                // page -1, the shared file list is emptied and the
                                                // files fragment fetches again from the start.
                                                // Offline, the list is left as it was.
                                                if (GlobalConfig.checkInternetConnection(getActivity())) {
                                                    files_total_pages = 0;
                                                    files_current_page = -1;
                                                    isFirstLoad = false;
                                                    GlobalConfig.planFilesList.clear();
                                                    activityOptionsPlanFilesFragment.fetchFiles();
                                                }

                                            }
                                        })
                                        .show();

                            }
                        }
                    } catch (Exception e) {
                        Log.e("PC-new", "PlanActivities imgActionbarAdd onClick Exception", e);
                    }
                }
            });


            LinearLayout activities = (LinearLayout) findViewById(R.id.imageViewActivities);
            activities.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The same number picks the fragment in getTabListener and drives the add-text
                    // handling and icon tint in onSelectedTabs.
                    getTabListener(1).onSelectedTabs(1);
                }
            });

            LinearLayout planUpdate = (LinearLayout) findViewById(R.id.imageViewPlanUpdates);
            planUpdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getTabListener(2).onSelectedTabs(2);
                }
            });

            LinearLayout discussion = (LinearLayout) findViewById(R.id.imageViewDiscussions);
            discussion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getTabListener(3).onSelectedTabs(3);
                }
            });


            LinearLayout planFiles = (LinearLayout) findViewById(R.id.imageViewFiles);
            planFiles.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getTabListener(4).onSelectedTabs(4);
                }
            });

            LinearLayout people = (LinearLayout) findViewById(R.id.imageViewPeople);
            people.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getTabListener(5).onSelectedTabs(5);
                }
            });

            // A value outside 1 to 5 makes getTabListener fall back to the activities fragment,
            // but onSelectedTabs matches no branch for it, so nothing is placed in the container
            // and setActiveMenu only logs.
            int default_fragment_id = extra.getInt("fragment_by_default", GlobalVariable.planState);
            getTabListener(default_fragment_id).onSelectedTabs(default_fragment_id);

        }catch (Exception e){
            Log.e("PC_new", "PlanActivities.init()", e);

        }

    }

    /**
     * Shows the back icon again and returns to the discussion tab (3).
     */
    public void closeWebView() {
        change_left_icon.setVisibility(View.VISIBLE);

        getTabListener(3).onSelectedTabs(3);
    }

    /**
     * Maps a tab number to a new listener around that tab's fragment and sets the segmented
     * control. For tab 1 and unknown numbers, the board or list fragment is chosen from
     * isBoardView and the segment is synced to match. The fragments exist only after init, so
     * calling this earlier wraps null.
     */
    private CustomTabListener getTabListener(int tabNumber) {

        CustomTabListener _tab = null;
        switch (tabNumber) {
            case 1: {
                segmentedControl.setVisibility(View.VISIBLE);
                if (isBoardView) {
                    _tab = new CustomTabListener(activitiesBoardFragment);
                    segmentedControl.setSelectedSegment(0, 0);
                } else {
                    _tab = new CustomTabListener(planActivitiesOptionsActivities);
                    segmentedControl.setSelectedSegment(0, 1);
                }

                break;
            }
            case 2: {
                segmentedControl.setVisibility(View.GONE);
                _tab = new CustomTabListener(activityOptionLatestPlanUpdate);

                break;
            }
            case 3: {
                segmentedControl.setVisibility(View.GONE);
                _tab = new CustomTabListener(activityOptionDiscussion);

                break;
            }
            case 4: {
                segmentedControl.setVisibility(View.GONE);
                _tab = new CustomTabListener(activityOptionsPlanFilesFragment);
                break;
            }
            case 5: {
                segmentedControl.setVisibility(View.GONE);
                _tab = new CustomTabListener(activityOptionPeopleOnThisPlan);
                break;
            }
            default: {
                segmentedControl.setVisibility(View.VISIBLE);
                if (isBoardView) {
                    _tab = new CustomTabListener(activitiesBoardFragment);
                    segmentedControl.setSelectedSegment(0, 0);
                } else {
                    _tab = new CustomTabListener(planActivitiesOptionsActivities);
                    segmentedControl.setSelectedSegment(0, 1);
                }
            }
        }

        return _tab;
    }


    /**
     * Wraps one fragment. onSelectedTabs is the path this activity calls itself; the
     * ActionBar.TabListener methods below tag imgActionbarAdd rather than add_text.
     */
    class CustomTabListener implements ActionBar.TabListener {


        Fragment myFragment;

        public CustomTabListener(Fragment fragment) {
            myFragment = fragment;
        }

        /**
         * Hides the keyboard, puts myFragment in the container, sets the add text's visibility and
         * tag for the index, and then highlights the tab. For example, index 4 with the files
         * fragment shows the add text tagged "Files", so the next add click opens the attachments
         * popup.
         */
        public void onSelectedTabs(int index) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);

            if (index == 1) {


                // replace removes whatever fragment is in the container; commit schedules the
                // change and does not run it at once.
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();

                // The add text is shown first, then checkPermissionAddButton hides it again when
                // the plan's access token is "V".
                if (myFragment instanceof PlanActivitiesOptionsActivities) {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.VISIBLE);
                        imgActionbarAdd.setVisibility(View.VISIBLE);
                        add_text.setTag("Activities");
                        checkPermissionAddButton();
                    }
                } else if (myFragment instanceof ActivitiesBoardFragment) {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.VISIBLE);
                        imgActionbarAdd.setVisibility(View.VISIBLE);
                        add_text.setTag("Activities");
                        checkPermissionAddButton();
                    }
                } else {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.GONE);
                        img_action_add.setVisibility(View.GONE);
                        imgActionbarAdd.setTag("");
                    }
                }
            } else if (index == 2) {

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();

                // The plan updates tab hides the add image and heading but leaves add_text as it
                // is, so the add text keeps the visibility and tag the previous tab left.
                if (myFragment instanceof ActivityOptionLatestPlanUpdate) {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.GONE);
                        img_action_heading.setVisibility(View.GONE);
                        imgActionbarAdd.setVisibility(View.GONE);

                    }
                } else {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.GONE);
                        imgActionbarAdd.setTag("");
                    }
                }
            } else if (index == 3) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();

                if (myFragment instanceof ActivityOptionDiscussion) {
                    if (imgActionbarAdd != null) {
                        imgActionbarAdd.setVisibility(View.VISIBLE);
                        add_text.setVisibility(View.VISIBLE);
                        add_text.setTag("Discussion");
                    }
                } else {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.GONE);
                        imgActionbarAdd.setTag("");
                    }
                }


            } else if (index == 4) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();
                if (myFragment instanceof ActivityOptionsPlanFilesFragment) {
                    if (imgActionbarAdd != null) {
                        imgActionbarAdd.setVisibility(View.VISIBLE);
                        add_text.setVisibility(View.VISIBLE);
                        add_text.setTag("Files");
                    }
                } else {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.GONE);
                        imgActionbarAdd.setTag("");
                    }
                }
            } else if (index == 5) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();
                // The people tab offers no add action, so every add control is hidden.
                if (myFragment instanceof ActivityOptionPeopleOnThisPlan) {
                    if (imgActionbarAdd != null) {
                        add_text.setVisibility(View.GONE);
                        img_action_add.setVisibility(View.GONE);
                        imgActionbarAdd.setVisibility(View.GONE);
                        img_action_add.setVisibility(View.GONE);
                    }
                } else {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.GONE);
                        imgActionbarAdd.setTag("");
                    }
                }
            }

            // Runs after the fragment swap, so the icon tint and the cleared searches follow the
            // tab that is now shown.
            setActiveMenu(index);

        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            // Same fragment swap as onSelectedTabs, but it tags imgActionbarAdd, adds a "Plan
            // Updates" tag and does not touch add_text or the icon tint. A null fragment does
            // nothing.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);


            if (myFragment != null) {

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_layout_activity_edit_main_container, myFragment);
                fragmentTransaction.commit();

                if (myFragment instanceof PlanActivitiesOptionsActivities) {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.VISIBLE);
                        imgActionbarAdd.setTag("Activities");
                        checkPermissionAddButton();
                    }
                } else if (myFragment instanceof ActivitiesBoardFragment) {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.VISIBLE);
                        imgActionbarAdd.setTag("Activities");
                        checkPermissionAddButton();
                    }
                } else if (myFragment instanceof ActivityOptionLatestPlanUpdate) {
                    if (imgActionbarAdd != null) {
                        imgActionbarAdd.setTag("Plan Updates");
                        checkPermissionAddButton();
                    }
                } else if (myFragment instanceof ActivityOptionDiscussion) {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.VISIBLE);
                        imgActionbarAdd.setTag("Discussion");
                        checkPermissionAddButton();

                    }
                } else {
                    if (imgActionbarAdd != null) {
                        img_action_add.setVisibility(View.INVISIBLE);
                        imgActionbarAdd.setTag("");
                        checkPermissionAddButton();
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {

        }
    }

    /**
     * A missing "userId" preference finishes this screen and opens the login screen with
     * CLEAR_TOP. The caller keeps running after this returns.
     */
    private void checkAuth() {

        String userId = CurrentUserInfo.getUserStringPref(getApplicationContext(), "userId");
        if (userId == null) {
            Intent i = new Intent(this, LoginScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            finish();
            startActivity(i);
        }
    }

    /**
     * Shows the share text only when pUserId equals the stored user id. Its click opens
     * ChatPlantShare with the current title and the plan id. A missing stored id throws inside the
     * try and is only logged, so the share text keeps its previous visibility.
     */
    public void showSharePlan(String pUserId) {
        Log.d("PC_new", "showSharePlan");
        String myUserId = CurrentUserInfo.getUserStringPref(this, "userId");
        try {
            Log.d("PC_new", "User Id = " + pUserId + "\nMy id = " + myUserId);

            // The stored id is the receiver of equals, so a null pUserId simply counts as no match
            // and hides the share text.
            if (myUserId.equals(pUserId)) {
                Log.d("PC_new", "You have access to share plan");
                // We have access to share
                imgActionbarAdd.setVisibility(View.GONE);
                img_action_add.setVisibility(View.GONE);
                checkPermissionAddButton();
                txt_action_bar_share.setVisibility(View.VISIBLE);

                txt_action_bar_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent startIntent = new Intent(PlanActivities.this, ChatPlantShare.class);
                        startIntent.putExtra("chatName", txtActionbarTitle.getText());
                        startIntent.putExtra("myPlanId", myPlan.plan_id);
                        startActivity(startIntent);


                    }
                });
            } else {
                // No access to share
                Log.d("PC_new", "Share plan permission denied");
                txt_action_bar_share.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("PC_new", "showSharePlan", e);
        }
    }


    public void hideSharePlan() {
        txt_action_bar_share.setVisibility(View.GONE);
    }

    public void setActionBatName(String pname) {
        txtActionbarTitle.setText(pname);
    }


    /**
     * Request code used by startMsgBoardFileChooser. onActivityResult delivers only this code to
     * file_path and sends every other code to the attachments popup.
     */
    private static final int FILECHOOSER_RESULTCODE = 111;

    final int FILES_BROWSE_REQUEST = 1;

    /**
     * Public so that callers outside this class can hand in the callback waiting for picked files;
     * onActivityResult calls it once and then clears it.
     */
    public ValueCallback<Uri[]> file_path;
    private ValueCallback<Uri[]> mFilePathCallback;


    private Button btnStart;
    private EditText etxtUploadFileComments;
    private TextView txtUploadFileComments, txtSelectFile;

    private String uploadFilePath;


    private View uploadFileView;

    private PopupWindow uploadFilePopup;

    /**
     * Camera image path used as the result when the picker returns neither clip data nor a data
     * string.
     */
    private String cam_file_data = null;
    final boolean[] loadImage = {false};
    final boolean[] loadFile = {false};
    final int PICK_IMAGE = 3;


    private String mCameraPhotoPath;

    /**
     * Set from the multipart entity before the request is sent; the progress listener divides by
     * it.
     */
    private long totalSize;

    /**
     * onPreExecute shows a 0 to 100 progress dialog on the main thread, doInBackground posts the
     * file and form fields as multipart on a worker thread, and onPostExecute closes the dialog
     * and, on success, resets the popup.
     */
    class UploadFile extends AsyncTask<Void, String, Boolean> {

        String uploadFilePath;
        String uploadFileComments;

        public UploadFile(String uploadFilePath, String uploadFileComments) {
            this.uploadFilePath = uploadFilePath;
            this.uploadFileComments = uploadFileComments;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created once and reused, and each run resets its title, style and
            // progress to 0.
            if (uploadProgressDialog == null) {
                uploadProgressDialog = new ProgressDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT);
            }
            uploadProgressDialog.setTitle("Uploading file");
            uploadProgressDialog.setMessage("Please wait...");
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setIndeterminate(false);

            uploadProgressDialog.setCanceledOnTouchOutside(false);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.show();

        }

        protected Boolean doInBackground(final Void... args) {

            try {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                HttpClient httpClient = customHttpClient.getCustomHttpClient();
                HttpPost httpPost = new HttpPost("https://app-host.example/api/fileUploadPlan.php?");

                // The session token goes in the "Aut-Token" header; the user, plan, comments and
                // file go as multipart parts below.
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(), "token"));


                File file = new File(uploadFilePath);
                FileBody data = new FileBody(file);

                CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {
                        try {

                            // Bytes written so far as a percentage of the whole body; with 512000
                            // of 2048000 bytes sent, progress is 25. It is passed as a string and
                            // parsed again in onProgressUpdate.
                            int progress = (int) ((num / (float) totalSize) * 100);

                            publishProgress("" + progress);

                        } catch (Exception e) {
                        }


                    }

                });

                entity.addPart("type", new StringBody("POST"));
                entity.addPart("userId", new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                entity.addPart("userEmail", new StringBody(CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
                entity.addPart("listId", new StringBody(myPlan.plan_id));
                entity.addPart("comments", new StringBody(uploadFileComments));

                entity.addPart("files", data);
                entity.addPart("share", new StringBody("true"));


                    // The length must be known before execute, because the listener fires while
                    // the body is being written.
                    totalSize = entity.getContentLength();
                    httpPost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpClient.execute(httpPost);

                    // Only a 200 reply is parsed. The body is read as one string and parsed as
                    // JSON, and "userAuth" equal to "success" means success; the server's
                    // "message" is shown either way.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String serverResponse = convertStreamToString(response.getEntity().getContent());
                        final JSONObject jsonRootObject = new JSONObject(serverResponse);

                        if (jsonRootObject.getString("userAuth").equals("success")) {

                            final String message = jsonRootObject.getString("message");
                            // doInBackground runs off the main thread, so each toast is posted
                            // with runOnUiThread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });

                            return true;
                        } else {
                            final String message = jsonRootObject.getString("message");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });

                            return false;
                        }

                    } else {
                        // A reply other than 200 shows a failure toast and falls through to the
                        // final return false.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "File uploading failed.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                } catch (Exception e) {
                    e.toString();
                    // Any failure here (missing file, network error, bad JSON or a missing key)
                    // shows the unknown-format message and closes the dialog from the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.uknown_format_file), Toast.LENGTH_SHORT).show();
                            uploadProgressDialog.dismiss();
                        }
                    });
                }

            return false;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            try {
                if (uploadProgressDialog != null) {
                    // A progress string that does not parse closes the upload popup.
                    uploadProgressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            } catch (Exception e) {
                Log.e("exception", e.toString());
                if (uploadFilePopup != null) {
                    uploadFilePopup.dismiss();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the dialog, popup, comments and selected file are all reset, and
            // uploadFilePath is nulled, so the next upload needs a new file. On failure only the
            // dialog is closed, and the popup and its inputs stay for another try.
            if (result) {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog.setProgress(0);
                }

                if (uploadFilePopup != null) {
                    uploadFilePopup.dismiss();
                }

                if (etxtUploadFileComments != null) {
                    etxtUploadFileComments.setText("");
                }
                if (txtSelectFile != null) {
                    txtSelectFile.setText("");
                }
                uploadFilePath = null;
            } else {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }
            }

        }
    }


    /**
     * Joins the lines without line separators, so "a\nb" becomes "ab", which still parses as JSON.
     * The stream is closed in finally even if reading fails, and the bytes are decoded with the
     * platform default charset.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of other requests go to the attachments popup
        if (requestCode != FILECHOOSER_RESULTCODE) {
            // On the discussion tab, results go to the discussion fragment's own attachments
            // popup, which started that picker. This call needs add_text to have a tag.
            if (add_text.getTag().toString().equalsIgnoreCase("Discussion")) {
                multiAttachments = activityOptionDiscussion.multiAttachments;
            }

            if (multiAttachments != null) {
                multiAttachments.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            file_path.onReceiveValue(null);
            return;
        }

        Uri[] results = null;

        // Any result code other than OK or CANCELED leaves results null, so the callback gets
        // null.
        if (resultCode == Activity.RESULT_OK) {

            if (null == file_path) {
                return;
            }
            String dataString = null;
            ClipData clipData;
            try {
                // getClipData and getDataString fail on a null intent; the catch then treats the
                // result as having no clip data.
                clipData = data.getClipData();
                dataString = data.getDataString();
            } catch (Exception e) {
                clipData = null;
            }

            if (clipData == null && null == dataString && cam_file_data != null) {
                results = new Uri[]{Uri.parse(cam_file_data)};
            } else {
                if (clipData != null) { // checking if multiple files selected or not
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    try {
                        // When the extras hold no bitmap, this throws and is caught, so dataString
                        // keeps the value from the intent and becomes the single Uri below.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        dataString = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
                    } catch (Exception e) {

                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

        }

        // The callback is called once and then cleared, so a later result cannot reach it again.
        file_path.onReceiveValue(results);
        file_path = null;
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {

            GlobalConfig.planForFileSubFragment = null;
            GlobalConfig.planForOptions = null;

            Log.d("PlanActivities onResume", "PlanActivities onResume");

            checkPermissionAddButton();
        } catch (Exception e) {
            Log.e("PC-new", "PlanActivities onResume Exception", e);
        }

    }

    /**
     * Routes a picker intent so that its result reaches file_path through onActivityResult.
     */
    public void startMsgBoardFileChooser(Intent intent) {
        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
    }


    /**
     * Does nothing until the plan is loaded. For view-only access ("V") the add icon is disabled
     * and made invisible, so it still keeps its space, and the add text is hidden.
     */
    public void checkPermissionAddButton() {
        // Does nothing until the plan has loaded.
        try {
            if (myPlan != null) {
                if (myPlan.getAccessToken().equals("V")) {
                    imgActionbarAdd.setEnabled(false);
                    img_action_add.setVisibility(View.INVISIBLE);
                    add_text.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("PC-new", "PlanActivities checkPermissionAddButton", e);
        }
    }
    /**
     * Takes the access type as a parameter. For "V" it shows the add image and then calls the
     * no-argument check, which hides it again if the loaded plan is also "V".
     */
    public void checkPermissionAddButton(String accessType) {
        // Makes the add image visible for "V", then the no-argument check makes it invisible again
        // if the loaded plan's access token is "V" as well. Other values change nothing.
        try {

            if (accessType.equals("V")) {
                imgActionbarAdd.setEnabled(false);
                img_action_add.setVisibility(View.VISIBLE);
                checkPermissionAddButton();
            }

        }
        catch (Exception ed) {
            Log.e("PC-new", "PlanActivities checkPermissionAddButton", ed);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();


    }


    /**
     * isFirstLoad is set to false when the attachments popup finishes. The paging pair is written
     * by that popup's change listener and reset to 0 and -1 before a refetch.
     */
    private boolean isFirstLoad = true;

    private int files_total_pages = 0;
    private int files_current_page = -1;

    @Override
    protected void onDestroy() {

        super.onDestroy();
        hideProgressDialog();

        actionbarView = null;

        txtActionbarTitle = null;
        imgActionbarBack = null;
        imgActionbarAdd = null;
        txtLabelPlanId = null;
        txtPlanId = null;
        fragmentTransaction = null;
        activitiesBoardFragment = null;
        planActivitiesOptionsActivities = null;
        activityOptionPeopleOnThisPlan = null;
        activityOptionLatestPlanUpdate = null;
        activityOptionsPlanFilesFragment = null;
        System.gc();
        notification = false;
    }

    /**
     * Takes the clicked row, which must be a RelativeLayout. Its Integer tag is passed to the
     * people fragment's confirmDeletePerson; a view of another type, or a tag that is not an
     * Integer, is caught and logged.
     */
    public void deleteFromListPeople(View v) {
        try {
            Log.d("PC-new", "PlanActivities deleteAddressContactClicked");
            RelativeLayout layout = (RelativeLayout) v;
            if (layout != null && layout.getTag() != null && activityOptionPeopleOnThisPlan != null) {
                activityOptionPeopleOnThisPlan.confirmDeletePerson((Integer) layout.getTag());
            }
        } catch (Exception e) {
            Log.e("PC-new", "PlanActivities deleteAddressContactClicked Exception", e);
        }
    }


    /**
     * Returns this activity; the inner classes use it to reach the outer instance.
     */
    private Activity getActivity() {
        return this;
    }


    /**
     * Shows the progress dialog and asks the server for the plan with the session token, plan_id
     * and the action "getplan". A response with a body passes its plan to callback. A response
     * without a body, which Retrofit gives for error status codes, clears the stored session,
     * unsubscribes the push channel, removes notifications and opens the login screen. Network
     * failures and handling errors call error().
     */
    public void getMyPlan(String plan_id, PlanEdit.PlanCallbackResponse planCallback) {


        Call<PlanResponse> planCall = retrofitConnect.provideApi().getPlan(CurrentUserInfo.getUserStringPref(getActivity(), "token"), plan_id, "getplan");
        try {

            showProgressDialog();
            planCall.enqueue(new Callback<PlanResponse>() {
                @Override
                public void onResponse(Call<PlanResponse> call, Response<PlanResponse> response) {


                    try {
                        hideProgressDialog();
                        if (response.body() != null) {
                            Plan plan = response.body().getData();

                            planCallback.callback(plan, true);



                        } else {
                            String userIdfcm = CurrentUserInfo.getUserStringPref(getActivity(), "userIdfcm");
                            // Read userIdfcm before clearing the preferences, because the clear
                            // removes it and it is needed for the unsubscribe below.
                            CurrentUserInfo.clearAllPrefsData(getActivity());

                            new FBMmethods().unscribeChannel(userIdfcm);


                            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(NOTIFICATION_SERVICE);

                            notificationManager.cancelAll();

                            // cancelAll already removes this app's notifications; the loop also
                            // cancels the "myappnotif" tag for ids 0 to size-1.
                            for (int i = 0; i < GlobalConfig.notifIds.size(); i++) {
                                notificationManager.cancel("myappnotif", i);
                            }
                            Intent i = new Intent(getActivity(), LoginScreen.class);
                            startActivity(i);
                            // Sets "key_firs_time" to 1 after the login screen is started, and
                            // then this screen finishes.
                            CurrentUserInfo.setUserIntPref(getActivity(), "key_firs_time", 1);
                            finish();
                        }

                    }catch (Exception e){
                        hideProgressDialog();
                        Log.e("PC-new", "Exception:" ,e);
                        planCallback.error();

                    }


                }

                @Override
                public void onFailure(Call<PlanResponse> call, Throwable t) {
                    Log.e("PC-new", "Exception" ,t);

                    hideProgressDialog();
                    Toast.makeText(getActivity(), "Error load data fetch plan", Toast.LENGTH_SHORT).show();

                    planCallback.error();
                }
            });



        } catch (Exception e) {
            hideProgressDialog();
            Log.e("PC_new", "getMyPlan", e);
        }

    }


    /**
     * One dialog is reused, and a call while it is showing returns at once, so repeated calls do
     * not stack dialogs. The layout is set after show() because the dialog installs its own layout
     * when it is first shown, which would replace one set earlier.
     */
    public void showProgressDialog() {


        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        } else {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        GlobalVariable.planState = 1;

        if (!notification) {
            super.onBackPressed();
        } else {
            Intent startIntent = new Intent(PlanActivities.this, HomeScreen.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startIntent);
        }
    }

    /**
     * On a broadcast, swaps the action bar for the layout with a back button, titled with the
     * "chatName" extra. It reassigns actionbarView, txtActionbarTitle and imgActionbarBack, so
     * later code using those fields acts on the new bar, while add_text and the other controls
     * still belong to the old one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "mMessageReceiver",
                    Toast.LENGTH_SHORT).show();
            LayoutInflater inflater = getLayoutInflater();
            actionbarView = inflater.inflate(R.layout.actionbar_view_with_back, null);

            txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
            txtActionbarTitle.setTypeface(typeface);

            txtActionbarTitle.setText(intent.getStringExtra("chatName"));

            imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
            imgActionbarBack.setOnClickListener(new View.OnClickListener() {

                /*
                 * Go to the last activity in the activity stack for the application
                 */
                @Override
                public void onClick(View v) {
                    try {
                     Log.d("PC-new", "AddPlan imgActionbarBack onClick");
                     InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(imgActionbarBack.getApplicationWindowToken(), 0);
                        if (!notification) {
                            finish();
                        } else {
                            Intent startIntent = new Intent(PlanActivities.this, HomeScreen.class);
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(startIntent);
                        }
                    } catch (Exception e) {
                            Log.e("PC-new", "AddPlan imgActionbarBack onClick Exception", e);
                    }

                }
            });

            getActionBar().setDisplayShowCustomEnabled(true);
            // setDisplayOptions replaces all display flags, so only the custom view is shown, with
            // no title and no home area.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));


        }
    };

}
