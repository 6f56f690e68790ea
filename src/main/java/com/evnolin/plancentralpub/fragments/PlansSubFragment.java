/*
 * Shows one drag-sortable list that joins the user's own plans and the plans shared with them,
 * each section made of a header row, plan rows and, when more pages remain, a footer row that
 * loads the next page when tapped. onResume clears all list and paging state, then runs
 * fetchDueTasks unless the "donotshow" preference holds today's date; fetchDueTasks continues to
 * fetchMyPlans, whose first page chains into fetchSharedPlans. meragePlansList then copies both
 * section lists into GlobalConfig.myPlansList, the list the adapter actually displays, and passes
 * the section boundary to the adapter and to SectionController. SectionController keeps each
 * dragged row on its own side of that boundary. DeletePlan posts a delete for myPlanToEdit and
 * finishes the hosting activity on success.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.LoginScreen;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.adapters.PlansListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.classes.PlanListFooterRow;
import com.evnolin.plancentralpub.classes.PlanListHeaderRow;
import com.evnolin.plancentralpub.classes.PlanListRowType;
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

import model.pojo.DueTasks;
import model.pojo.MainPlans;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import push.FBMmethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class PlansSubFragment extends Fragment {

    private View plansSubFragmentView;
    /**
     * Assigned only inside the "do not show" checkbox listener, each time the box changes.
     */
    SharedPreferences.Editor editor;
    /**
     * Backed by GlobalConfig.myPlansList, not by the two section lists below, so section rows
     * reach the screen only after meragePlansList copies them.
     */
    PlansListAdapter myPlansListAdapter;

    private DragSortListView lstMyPlansList;
    /**
     * Own-plans section: header at index 0, then plans, then a footer row when more pages remain;
     * meragePlansList relies on the header being at index 0 when the section is hidden.
     */
    private ArrayList<PlanListRowType> myPlanArrayList;
    /**
     * Shared section, same layout; fetchSharedPlans adds its "Shared Projects" header only when
     * the response page is below 1.
     */
    private ArrayList<PlanListRowType> sharedPlanArrayList;

    /**
     * Handed to the adapter, which attaches it to its views; each click flips the adapter's flag.
     */
    View.OnClickListener toggleClickListener = null;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Plan whose id DeletePlan sends as "listId"; when null the request is posted with an empty
     * form.
     */
    public  Plan myPlanToEdit;
    private boolean flag = false;
    LayoutInflater inflater;
    View plans_row_view;

    /**
     * Paging for own plans: the next request asks for page current + 1, so -1 requests page 0; a
     * footer is added while total > current + 1, e.g. total 3 and page 1 gives 3 > 2 and a footer,
     * page 2 gives 3 > 3 false and none.
     */
    private int myPlans_total_pages = 0;
    private int myPlans_current_page = -1;
    private int myPlanTotalActivitives = 0;

    /**
     * Starts at 0 here, but onResume sets it to -1 before any fetch runs, so the first shared
     * request also asks for page 0.
     */
    private int sharedPlans_total_pages = 0;
    private int sharedPlans_current_page = 0;
    private int sharedPlanTotalActivitives = 0;
    /**
     * When a flag is true, meragePlansList copies only index 0 of that section, so the section
     * shows just its header.
     */
    public boolean isMyPlansHide = false, isSharedPlanHides = false;

    public int global_position=-1;
    // SharedPreferences
    SharedPreferences preferences;
    /**
     * Supplies through provideApi() the service used by fetchDueTasks, fetchMyPlans and
     * fetchSharedPlans.
     */
    private AppServerConnect retrofitConnect;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        plansSubFragmentView = inflater.inflate(R.layout.plans_sub_fragment, null);

        // Get SharedPreferences object
        preferences = getActivity().getSharedPreferences(
                "PlanCentralSharedPreferences", Context.MODE_PRIVATE);

        // Created per view; onResume clears them again before every fetch cycle.
        myPlanArrayList = new ArrayList<PlanListRowType>();
        sharedPlanArrayList = new ArrayList<PlanListRowType>();

        String[] plans = getResources().getStringArray(R.array.plans_array);
        ArrayList<String> planNames = new ArrayList<String>();
        for (int i = 0; i < plans.length; i++) {
            planNames.add(plans[i]);
        }

        retrofitConnect = new AppServerConnect();

        lstMyPlansList = (DragSortListView) plansSubFragmentView.findViewById(R.id.lst_plans_sub_fragment_my_plans);
        toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPlansListAdapter.toggleFlag();

            }
        };
        // The three layouts are for header, plan and footer rows; the adapter also serves as the
        // drop listener, so a completed drag is handed back to it to reorder.
        myPlansListAdapter = new PlansListAdapter(getActivity(), R.layout.plan_sub_fragment_list_header_row,
                R.layout.plans_row, R.layout.files_sub_fragment_list_footer_row, GlobalConfig.myPlansList, flag, toggleClickListener);
        lstMyPlansList.setAdapter(myPlansListAdapter);
        lstMyPlansList.setDropListener(myPlansListAdapter);

            // Every layout change of the list view calls resetEditDone on the adapter.
            lstMyPlansList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    myPlansListAdapter.resetEditDone();
                }
            });

        // One controller serves as float view manager and touch listener, so it both decides where
        // a long-press drag may start and draws and constrains the dragged row; meragePlansList
        // keeps its divider position current.
        selectioncontroller = new SectionController(lstMyPlansList, myPlansListAdapter);
        lstMyPlansList.setFloatViewManager(selectioncontroller);
        lstMyPlansList.setOnTouchListener(selectioncontroller);
        // Plan rows open PlanMainActivity; footer rows fetch the next page of the section named by
        // their footerTag.
        lstMyPlansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                try {
                    Log.d("PlansSubfragment lstMyPlansList onItemClick",
                            "PlansSubfragment lstMyPlansList onItemClick");

                    // Edit mode is switched off before the tap is handled, and the home fragment's
                    // edit button is disabled below.
                    setEditMode(false);
                    // Scans the manager's fragments in order for the first whose simple class name
                    // is HomeMainFragment; the loop has no bound, so when none matches get throws
                    // and the catch below logs it, ending the tap handling.
                    List<Fragment> allFragments = getFragmentManager()
                            .getFragments();
                    int i = 0;
                    while (!allFragments.get(i).getClass().getSimpleName()
                            .equals("HomeMainFragment")) {
                        i++;
                    }
                    HomeMainFragment homeMainFragment = (HomeMainFragment) allFragments
                            .get(i);
                    homeMainFragment.disableEditButton();
                    // Position is used directly as an index into GlobalConfig.myPlansList, the
                    // list the adapter was built with.
                    if (GlobalConfig.myPlansList != null
                            && GlobalConfig.myPlansList.size() >= position
                            && GlobalConfig.myPlansList.get(position) != null) {

                        PlanListRowType planRowObj = GlobalConfig.myPlansList.get(position);

                        if (planRowObj instanceof Plan) {

                            // Passes name, list position, id and chat id, with isArchivePlan
                            // always false for rows from this list.
                            Intent moveForPlanActivitiesActivity = new Intent(getActivity(), PlanMainActivity.class);

                            moveForPlanActivitiesActivity.putExtra("planName",
                                    ((Plan) planRowObj).getPlan_name());

                            moveForPlanActivitiesActivity.putExtra("Plan_position",
                                    position);

                            moveForPlanActivitiesActivity.putExtra("isArchivePlan",
                                    false);

                            moveForPlanActivitiesActivity.putExtra("planId",
                                    ((Plan) planRowObj).getPlan_id());

                            moveForPlanActivitiesActivity.putExtra("chatId",
                                    ((Plan) planRowObj).getPlan_chatId());

                            startActivity(moveForPlanActivitiesActivity);
                        } else if (planRowObj instanceof PlanListFooterRow) {

                            // The footer's tag, "My Projects" or "Shared Plan", was set when the
                            // footer was added and selects which section to page.
                            PlanListFooterRow r = (PlanListFooterRow) planRowObj;

                            if (r.footerTag.equals("My Projects")) {

                                if (GlobalConfig.checkInternetConnection(getActivity())) {
                                    // The trailing footer is removed first so the next page's rows
                                    // append where it stood; e.g. [header, 10 plans, footer]
                                    // becomes [header, 10 plans], and fetching with isNextPage
                                    // true appends plans and maybe a new footer, then re-merges.
                                    // If the last row is not a footer nothing is fetched.
                                    if (myPlanArrayList != null && myPlanArrayList.size() > 0 && (myPlanArrayList.get(myPlanArrayList.size() - 1) instanceof PlanListFooterRow)) {
                                        myPlanArrayList.remove(myPlanArrayList.size() - 1);
                                        fetchMyPlans(true);
                                    }
                                } else {

                                    Toast network_toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    network_toast.setGravity(Gravity.CENTER, 0, 0);
                                    network_toast.show();
                                }
                            } else if (r.footerTag.equals("Shared Plan")) {

                                if (GlobalConfig.checkInternetConnection(getActivity())) {
                                    if (sharedPlanArrayList != null && sharedPlanArrayList.size() > 0 && (sharedPlanArrayList.get(sharedPlanArrayList.size() - 1) instanceof PlanListFooterRow)) {
                                        sharedPlanArrayList.remove(sharedPlanArrayList.size() - 1);
                                        fetchSharedPlans(true);
                                    }
                                } else {

                                    Toast network_toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                    network_toast.setGravity(Gravity.CENTER, 0, 0);
                                    network_toast.show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                    Log.e("PlansSubfragment lstMyPlansList onItemClick Exception",
                            "PlansSubfragment lstMyPlansList onItemClick Exception");
                    e.printStackTrace();
                }

            }
        });

        return plansSubFragmentView;
    }

    public void setEditMode(boolean b) {
        myPlansListAdapter.setEditFlag(b);
    }

    public void setEditDone() {
        myPlansListAdapter.setEditDone();
    }

    /*
     * Called When Fragment is Visible to User
     */
    @Override
    public void onResume() {
        super.onResume();
        // Marks the plans tab as the current one in the shared GlobalConfig flags.
        GlobalConfig.setChats = false;
        GlobalConfig.setFiles = false;
        GlobalConfig.setPlans = true;

        // Full reset on every resume: both pages back to -1 so the next requests ask for page 0,
        // both sections unhidden, and the adapter's list emptied and redrawn before loading
        // starts.
        sharedPlanArrayList.clear();
        myPlans_total_pages = 0;
        myPlans_current_page = -1;
        myPlanTotalActivitives = 0;
        sharedPlans_total_pages = 0;
        sharedPlans_current_page = -1;
        sharedPlanTotalActivitives = 0;
        isMyPlansHide=false;
        isSharedPlanHides=false;
        GlobalConfig.myPlansList.clear();
        GlobalConfig.sharedPlansList.clear();
        myPlansListAdapter.notifyDataSetChanged();
        myPlanArrayList.clear();

        // Offline, only a toast is shown and the list stays empty until the next resume.
        if (GlobalConfig.checkInternetConnection(getActivity())) {

            // Get data for Plans tab from server

                try {

                    String strStoredDate = preferences.getString("donotshow",(""));

                    Date today = Calendar.getInstance ().getTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String formatedDate = format.format(today);
                    // "donotshow" holds today's date in yyyy-MM-dd when the checkbox was ticked.
                    // An empty value, or any other day's date, shows the due-tasks dialog again.
                    // The format must match the one written in fetchDueTasks, or the dates never compare
                    // equal.
                    if(strStoredDate.equals("") || !strStoredDate.equals(formatedDate)) {

                        // fetchDueTasks itself ends in fetchMyPlans, either at once or from its
                        // dialog's OK button.
                        fetchDueTasks();

                    } else {
                        fetchMyPlans(false);
                    }
                } catch (Exception e) {
                    Log.e("PlansSubFragment", e.toString());
                }
        } else {

            Toast network_toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
            network_toast.setGravity(Gravity.CENTER, 0, 0);
            network_toast.show();
        }

    }

    @Override
    public void onDestroy() {
        try {

            // Dismisses the shared progress dialog so it is not left showing over the activity;
            // any exception is only printed so super.onDestroy still runs.
            hideProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        // Only a request to the runtime; it may collect nothing.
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
     * Rebuilds GlobalConfig.myPlansList with own plans first, then shared, skipping null rows;
     * e.g. own [H1, a, b, F] and shared [H2, c] give [H1, a, b, F, H2, c], or [H1, H2, c] when
     * isMyPlansHide is true.
     */
    public void meragePlansList() {
        Log.d("PC-new", "PlansSubFragment.meragePlansList()");
        if (GlobalConfig.myPlansList != null) {
            GlobalConfig.myPlansList.clear();

            // A hidden section contributes only its index 0 row, the header.
            if (isMyPlansHide) {
                if (myPlanArrayList != null && myPlanArrayList.size() > 0) {
                    GlobalConfig.myPlansList.add(myPlanArrayList.get(0));
                }
            } else {
                if (myPlanArrayList != null && myPlanArrayList.size() > 0) {
                    for (int i = 0; i < myPlanArrayList.size(); i++) {

                        if (myPlanArrayList.get(i) != null) {
                            GlobalConfig.myPlansList.add(myPlanArrayList.get(i));
                        }
                    }
                }
            }

            // Same rule for the shared section, appended after the own section.
            if (isSharedPlanHides) {
                if (sharedPlanArrayList != null && sharedPlanArrayList.size() > 0) {
                    GlobalConfig.myPlansList.add(sharedPlanArrayList.get(0));
                }
            } else {
                if (sharedPlanArrayList != null && sharedPlanArrayList.size() > 0) {
                    for (int i = 0; i < sharedPlanArrayList.size(); i++) {

                        if (sharedPlanArrayList.get(i) != null) {
                            GlobalConfig.myPlansList.add(sharedPlanArrayList.get(i));
                        }
                    }
                }
            }
        }

        // Both branches set the boundary to myPlanArrayList.size(); in the example above that is
        // 4, the index of the shared header H2 when the own section is shown in full.
        if (myPlansListAdapter != null && myPlanArrayList != null) {
            if (myPlans_total_pages > myPlans_current_page + 1) {
                myPlansListAdapter.setDivPosition(myPlanArrayList.size());
                if (selectioncontroller != null)
                    selectioncontroller.setMDivePos(myPlanArrayList.size());
            } else {

                myPlansListAdapter.setDivPosition(myPlanArrayList.size());
                if (selectioncontroller != null)
                    selectioncontroller.setMDivePos(myPlanArrayList.size());
            }
        }

    }


    /**
     * Created in onCreateView; meragePlansList checks it for null before updating it.
     */
    private SectionController selectioncontroller;

    /**
     * Drag controller that starts drags on a long press of the R.id.cont_test handle, has removal
     * turned off, and treats mDivPos as the row separating own plans from shared ones.
     */
    private class SectionController extends DragSortController {

        DragSortListView mDslv;
        /**
         * Index of the boundary row: rows before it get the first section's drag background, rows
         * after it the second's.
         */
        private int mDivPos;
        /**
         * Row being dragged, stored in onCreateFloatView and read in onDragFloatView to pick which
         * side to clamp to.
         */
        private int mPos;

        private PlansListAdapter mAdapter;



        public SectionController(DragSortListView dslv,
                                 PlansListAdapter adapter) {
            // Drag starts on long press; remove mode 0 together with setRemoveEnabled(false)
            // below.
            super(dslv, R.id.cont_test, DragSortController.ON_LONG_PRESS, 0);
            setRemoveEnabled(false);

            mDslv = dslv;
            mAdapter = adapter;

            // Taken from the adapter at construction; meragePlansList later overwrites it through
            // setMDivePos.
            mDivPos = mAdapter.getDivPosition();
        }

        public void setMDivePos(int divposition){

           mDivPos = divposition;
        }

        @Override
        public View onCreateFloatView(int position) {
            mPos = position;

            // Guaranteed that mPos != mDivPos
            View v = mAdapter.getView(position, null, mDslv);
            if(position < mDivPos){
                // setBackground exists only from JELLY_BEAN on, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.bg_handle_section1));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section1));
                }

            }

            else{
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.bg_handle_section2));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section2));
                }
            }
            // 10000 is the highest drawable level, so any level-dependent part of the background
            // is drawn in full.
            v.getBackground().setLevel(10000);
            return v;

        }

        /**
         * Height of the float view recorded on the first drag callback; -1 means not yet recorded,
         * and nothing here resets it between drags.
         */
        private int origHeight = -1;


        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            if (res == mDivPos){
                return DragSortController.MISS;
            }
            if((mDslv.getWidth() - 200) / 2 >= (int) ev.getX()){
                return DragSortController.MISS;
            }

            return res;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touch) {
            // The first visible position turns the boundary's adapter index into a child index for
            // getChildAt.
            final int first = mDslv.getFirstVisiblePosition();
            final int lvDivHeight = mDslv.getDividerHeight();
            Log.d("Header View Height",  ""+mDslv.getChildAt(0).getHeight());
            if (origHeight == -1) {
                origHeight = floatView.getHeight();
            }

            // Null when the boundary row is scrolled off screen, and then no clamping happens
            // below.
            View div = mDslv.getChildAt(mDivPos - first);

            if (touch.x > mDslv.getWidth() / 2) {
                // shrink the float view
                float scale = (float) (touch.x - mDslv.getWidth() / 2)
                        / (float) (mDslv.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                // scale = (x - w/2) / (w/5) with integer divisions; e.g. w 1000 and x 800 give 1.5
                // and a height of 1.5 × origHeight, while x 600 gives 0.5 and Math.max keeps
                // origHeight.
                lp.height = Math.max(origHeight, (int) (scale * origHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }

            if (div != null) {
                // keep the floating View on its own side of the section divider
                final int limit = div.getBottom() + lvDivHeight;
                if (mPos > mDivPos) {
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // Rows from above keep their bottom edge above the boundary; e.g. top 500,
                    // divider 2 and float height 100 give a maximum y of 398.
                    final int lowerLimit = div.getTop() - lvDivHeight
                            - floatView.getHeight();
                    if (floatPoint.y > lowerLimit) {
                        floatPoint.y = lowerLimit;
                    }
                }
            }
        }


        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

    }


    /**
     * Joins lines without their terminators, so the result is a single line. The input stream is
     * closed whether or not reading throws.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // No charset is given, so bytes are decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
        } finally {
            is.close();
        }
        return sb.toString();

    }

    /**
     * Sends token, userId and the "due_tasks" action from stored user preferences; the progress
     * dialog shown here is hidden on either callback. On failure only a toast appears and
     * fetchMyPlans is not called, so the list stays empty until the next resume.
     */
    public void fetchDueTasks() {

        showProgressDialog();

        retrofitConnect.provideApi().getDueTasks(CurrentUserInfo.
                getUserStringPref(getActivity(), "token"),
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
                "due_tasks").enqueue(new Callback<DueTasks>() {
            @Override
            public void onResponse(Call<DueTasks> call, Response<DueTasks> response) {
                // This hides the dialog shown at the start of fetchDueTasks. fetchMyPlans shows its own again.
                hideProgressDialog();

                try {
                    // A null body or null data throws here, the catch below logs it, and
                    // fetchMyPlans is not reached.
                    if(response.body().getData().size()>0){

                        AlertDialog alert;
                        String task = "";
                        int count = 0;
                        String strDueDate = "";
                        // At most 8 task lines are written; e.g. 10 tasks give 8 lines plus "- and
                        // more...", while the heading still reports 10 because it uses the full
                        // data size.
                        for(PlanActivity activity: response.body().getData()) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // End dates are read as yyyy-MM-dd and shown as short month and
                                // day in the default locale; an unparseable date leaves "()"
                                // before the name.
                                Date date = format.parse(activity.plan_activity_end_date);
                                strDueDate = new SimpleDateFormat("MMM d").format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                strDueDate = "";
                            }

                            // Each line has the form "- (due) name" and ends in a newline.
                            task += "- (" + strDueDate + ") " + activity.plan_activity_name + "\n";
                            count ++;
                            // The count is checked after appending, so the ninth and later tasks
                            // are left out.
                            if(count == 8) {
                                task += "- and more...";
                                break;
                            }
                        }

                        LayoutInflater li = LayoutInflater.from(getActivity());
                        View promptsView = li.inflate(R.layout.checkbox_do_not_show, null);
                        CheckBox chkboxDoNotShow = (CheckBox) promptsView.findViewById(R.id.chkboxDoNotShow);
                        // Checking stores today's yyyy-MM-dd date under "donotshow"; unchecking
                        // stores "", so the next resume shows the dialog again; commit writes
                        // synchronously.
                        chkboxDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Date today = Calendar.getInstance ().getTime();
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String formatedDate = format.format(today);

                                editor = preferences.edit();
                                editor.putString("donotshow", isChecked ? formatedDate : "");

                                // Commit the edits!
                                editor.commit();
                            }
                        });
                        chkboxDoNotShow.setText("Do not show again until tomorrow.");

                        alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        // The message joins the data size, a fixed phrase and the built task
                        // lines; the checkbox view sits below it.
                        alertDialogBuilder.setMessage(response.body().getData().size() + " task(s) due today or within 3 days:\n\n" + task)
                                .setView(promptsView)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    // Only the OK button continues to fetchMyPlans; closing the
                                    // dialog any other way does not call it.
                                    public void onClick(DialogInterface dialog,int id) {
                                        //call fetchMyPlans
                                        fetchMyPlans(false);
                                    }
                                });

                        alert = alertDialogBuilder.create();
                        alert.show();
                    } else {
                        //call fetchMyPlans
                        fetchMyPlans(false);
                    }

                } catch(Exception e) {
                    Log.e("fetchDueTasks", e.toString());
                }
            }

            @Override
            public void onFailure(Call<DueTasks> call, Throwable t) {
                hideProgressDialog();
                Log.e("error", t.toString());
                Toast.makeText(getActivity(), "Error load data due tasks", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Requests page myPlans_current_page + 1. The first page rebuilds the own section and chains
     * into fetchSharedPlans, which does the merge; a next page appends and merges here. Any
     * exception inside the response handling is only logged.
     */
    public void fetchMyPlans(boolean isNextPage) {

        showProgressDialog();
        Log.d("PC_new","userId  " +   CurrentUserInfo.getUserStringPref(getActivity(), "userId"));

        retrofitConnect.provideApi().getFetchMyPlans(CurrentUserInfo.
                getUserStringPref(getActivity(), "token"),
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
                "plan_list",myPlans_current_page + 1).enqueue(new Callback<MainPlans>() {
            @Override
            public void onResponse(Call<MainPlans> call, Response<MainPlans> response) {
                hideProgressDialog();
                try {

                    // A null status is handled as a normal plan list; any non-null status takes
                    // the logout branch below.
                    String strUserAuth = response.body().getStatus();
                    if(strUserAuth == null) {

                        if(!isNextPage) {
                            myPlanArrayList.clear();
                        }

                        // Paging state is taken from the response, so the server's page number
                        // becomes the base for the next request.
                        myPlans_total_pages = response.body().getTotal_page();
                        myPlanTotalActivitives = response.body().getTotal();
                        myPlans_current_page = response.body().getPage();
                        // The header is added only on the first page, after the clear above.
                        if(!isNextPage && myPlanArrayList !=null) {
                            PlanListHeaderRow planRow = new PlanListHeaderRow();
                            planRow.title = "My Projects";
                            planRow.isCollapse = false;
                            myPlanArrayList.add(planRow);

                        }

                        // Same lookup as the row click; the edit button follows whether this page
                        // alone returned plans.
                        List<Fragment> allFragments = getFragmentManager()
                                .getFragments();
                        int i = 0;
                        while (!allFragments.get(i).getClass().getSimpleName()
                                .equals("HomeMainFragment")) {
                            i++;
                        }
                        HomeMainFragment homeMainFragment = (HomeMainFragment) allFragments
                                .get(i);
                        if (response.body().getData().size() == 0) {
                            homeMainFragment.hideEditButton();
                        } else {
                            homeMainFragment.showEditButton();
                        }

                        // Own plans get empty share fields, access type "E" and isShared false, so
                        // their rows carry no data from shared entries.
                        for(Plan plan: response.body().getData()) {
                            plan.plan_shared_share_id = "";
                            plan.plan_shared_plan_user_id = "";
                            plan.plan_shared_shared_email_id = "";
                            plan.plan_shared_private_link = "";
                            plan.plan_shared_plan_id = "";
                            plan.plan_shared_access_type = "E";
                            plan.isShared = false;
                            if(myPlanArrayList !=null)
                                myPlanArrayList.add(plan);
                        }

                        try {
                            // Marks the last row as last; when the section holds only its header,
                            // the cast throws and this inner catch logs it, so the footer and
                            // merge steps below still run.
                            if(myPlanArrayList.size()>0 && myPlanArrayList !=null) {
                                ((Plan) myPlanArrayList.get(myPlanArrayList.size() - 1)).is_last_row = true;
                            }
                        } catch (Exception e) {
                            Log.e("PC-new", "is_last_row", e);
                        }

                        // Same rule as the field comment: a footer is added only while total pages
                        // exceed current + 1.
                        if (myPlans_total_pages > myPlans_current_page + 1) {
                            PlanListFooterRow footerRow = new PlanListFooterRow();
                            footerRow.footerTag = "My Projects";
                            if(myPlanArrayList !=null)
                                myPlanArrayList.add(footerRow);
                        }

                        // A next page merges here directly; a first page first clears the shared
                        // section and lets fetchSharedPlans merge both once shared data arrives.
                        if(isNextPage) {
                            if (GlobalConfig.myPlansList != null && myPlanArrayList != null) {
                                meragePlansList();
                                if (myPlansListAdapter != null)
                                    myPlansListAdapter.notifyDataSetChanged();
                            }
                        } else {

                            // Clears the shared section so fetchSharedPlans rebuilds it instead of
                            // appending to old rows.
                            if(sharedPlanArrayList != null){
                                sharedPlanArrayList.clear();
                                myPlansListAdapter.notifyDataSetChanged();
                                fetchSharedPlans(false);
                            }
                        }
                    } else {
                        // userIdfcm is read before the preference data is cleared and is then used
                        // to unsubscribe the channel.
                        String userIdfcm = CurrentUserInfo
                                .getUserStringPref(getActivity(), "userIdfcm");

                        //Clear all preference data, stored for logged in user
                        CurrentUserInfo.clearAllPrefsData(getActivity());

                        // Unsubscribe FCM Notification
                        FBMmethods fbmMethods = new FBMmethods();
                        fbmMethods.unscribeChannel(userIdfcm);

                        NotificationManager notificationManager = (NotificationManager) getActivity()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancelAll drops all notifications of the app; the loop then also cancels
                        // tag "myappnotif" with ids 0 up to notifIds.size() - 1.
                        notificationManager.cancelAll();
                        for (int i = 0; i < GlobalConfig.notifIds.size(); i++) {
                            notificationManager
                                    .cancel("myappnotif", i);
                        }

                        // Move to Login Screen
                        Intent intent = new Intent(getActivity(),
                                LoginScreen.class);
                        startActivity(intent);
                        // "key_firs_time" is set to 1 after the preferences were cleared, so it is
                        // written into the cleared store.
                        CurrentUserInfo.setUserIntPref(getActivity(), "key_firs_time", 1);
                        // Finishing the activity means the back button does not return to this
                        // list after logout.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    Log.e("fetchMyPlans", e.toString());
                }
            }

            @Override
            public void onFailure(Call<MainPlans> call, Throwable t) {
                // On failure the shared fetch is not started and the list is not merged.
                hideProgressDialog();
                Log.e("error", t.toString());
                Toast.makeText(getActivity(), "Error load data fetch plan", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends token, userId, userEmail, "share_plan_list" and page sharedPlans_current_page + 1. A
     * null body only hides the dialog; otherwise the section is extended and both paging paths
     * merge into the adapter's list.
     */
    public void fetchSharedPlans(boolean isNextPage) {

        showProgressDialog();

        retrofitConnect.provideApi().getFetchMySharedPlans(CurrentUserInfo.
                getUserStringPref(getActivity(), "token"),
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
                CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"),
                "share_plan_list", sharedPlans_current_page + 1).enqueue(new Callback<MainPlans>() {
            @Override
            public void onResponse(Call<MainPlans> call, Response<MainPlans> response) {

                // Returning here skips the merge, so on a first load the own plans fetched just
                // before are not shown.
                if (response.body() == null) {
                    hideProgressDialog();
                    return;
                }

                sharedPlans_total_pages = response.body().getTotal_page();
                sharedPlanTotalActivitives = response.body().getTotal();
                sharedPlans_current_page = response.body().getPage();
                // The header goes in only for page 0, since pages are numbered from 0 here.
                if (sharedPlanArrayList != null && sharedPlans_current_page < 1) {
                    PlanListHeaderRow planRow = new PlanListHeaderRow();
                    planRow.title = "Shared Projects";
                    planRow.isCollapse = false;
                    sharedPlanArrayList.add(planRow);
                }

                // Shared plans keep the share fields from the server and are flagged isShared.
                for (Plan plan : response.body().getData()) {
                    plan.isShared = true;
                    if (sharedPlanArrayList != null)
                        sharedPlanArrayList.add(plan);
                }

                // Footer tagged "Shared Plan" so a tap on it pages this section.
                if (sharedPlanArrayList != null && sharedPlans_total_pages > sharedPlans_current_page + 1) {
                    PlanListFooterRow footerRow = new PlanListFooterRow();
                    footerRow.footerTag = "Shared Plan";
                    sharedPlanArrayList.add(footerRow);
                }

                // Both branches merge and notify; they differ only in the extra null check on
                // sharedPlanArrayList.
                if (isNextPage) {
                    if (GlobalConfig.myPlansList != null && sharedPlanArrayList != null) {
                        meragePlansList();

                        if (myPlansListAdapter != null)
                            myPlansListAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (GlobalConfig.myPlansList != null) {
                        meragePlansList();
                        if (myPlansListAdapter != null)
                            myPlansListAdapter.notifyDataSetChanged();
                    }
                }

                // Notifies again even after a merge branch already did.
                if (myPlansListAdapter != null)
                    myPlansListAdapter.notifyDataSetChanged();

                // Hides the dialog that was shown at the start of this method.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<MainPlans> call, Throwable t) {
                hideProgressDialog();
                try {
                    Toast.makeText(getActivity(), "Error load data shared plan", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * One dialog is reused by all fetches and DeletePlan; it is created on first use with the
     * activity current at that time.
     */
    public void showProgressDialog() {

        // The dialog keeps the activity it was first built with for the fragment's lifetime.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());

        progressDialog.setCancelable(false);

        progressDialog.show();
        // Called after show(), because show() runs the dialog's own layout setup, which would
        // replace a content view set earlier.
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    public void hideProgressDialog() {

        // Does nothing when no dialog was ever created; dismissing one that is not showing has no
        // visible effect.
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Posts listId of myPlanToEdit with the stored token in the "Aut-Token" header, off the main
     * thread, sharing the fragment's progress dialog.
     */
    public class DeletePlan extends AsyncTask<Void,String,Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same set-up as showProgressDialog, repeated here before the background work starts.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());

            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

        }
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                CustomHttpClient mCustomClient = new CustomHttpClient();
                HttpClient client = mCustomClient.getCustomHttpClient();

                HttpPost request = new HttpPost("https://planner.example/api/deletePlan.php?");
                // The token is read from user preferences through getActivity() on the background
                // thread.
                request.setHeader("Aut-Token",
                        CurrentUserInfo.getUserStringPref(getActivity(),
                                "token"));

                List<NameValuePair> postValueList = new ArrayList<NameValuePair>(1);

                // When myPlanToEdit is null the form is sent with no fields.
                if(myPlanToEdit != null)
                    postValueList.add(new BasicNameValuePair("listId", myPlanToEdit.plan_id));
                // Add your data
                request.setEntity(new UrlEncodedFormEntity(postValueList));

                // Execute HTTP Post Request
                HttpResponse response = client.execute(request);

                // Only status 200 is parsed; the body is read as one line and must be a JSON
                // object with "userAuth" and "message", or getString throws and the catch returns
                // false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String strResponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse" , strResponse);
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // Only a "userAuth" of "success" gives true; the server's message is published
                    // in both cases.
                    if (jsonObject.getString("userAuth").equals("success")) {
                        publishProgress(jsonObject.getString("message"));
                        return true;
                    } else {

                        publishProgress(jsonObject.getString("message"));
                        return false;
                    }
                } else {

                    // Any other status reports a fixed message and false.
                    publishProgress("Delete Plan failed.");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from the network or JSON parsing, gives false after publishing
                // its message, which can be null.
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
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(getActivity() != null)
                    getActivity().finish();

            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

    }

}
