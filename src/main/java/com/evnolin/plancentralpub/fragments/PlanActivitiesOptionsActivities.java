/*
 * Shows a plan's activities in a drag-sortable list and loads them from the server one page at a
 * time with Retrofit, keeping the rows in the shared static GlobalConfig.planActivitiesList.
 * resumeData resets the paging state, cancels any pending request, clears the shared list and asks
 * for the first page. The scroll listener asks for the next page once the last row is fully on
 * screen. fetchActivities appends each page and updates the host's title, the add-button
 * permission and the adapter's divider position. Searching and the clear button both reload
 * through resumeData. The host activity must be a PlanActivities, since the code casts to it for
 * the title, the permission checks and the progress dialog. The inner SectionController decides
 * where a drag may start and where the dragged row may move relative to the divider position.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ActivityEdit;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.adapters.PlanActivitiesListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.GlobalActivity;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import model.pojo.PlanActivityMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class PlanActivitiesOptionsActivities extends Fragment {

    /**
     * Must be set before any fetch runs: resumeData skips fetching while it is null, and
     * fetchActivities reads plan_id and the shared access fields from it.
     */
    public Plan myPlan;
    private PlanActivitiesListAdapter planActivitiesListAdapter;
    private DragSortListView lstPlanActivies;
    private View planActivitiesOptionsActivitiesView;
    private AppServerConnect retrofitConnect;
    /**
     * Holds the latest request so resumeData can cancel it; the callbacks of a cancelled call
     * return before touching any state.
     */
    private Call<PlanActivityMain> activitiesCall;
    /**
     * True from resumeData until that reload's response or failure arrives; while it is set,
     * loadActivities refuses scroll paging.
     */
    private boolean isFirstLoad = false;
    /**
     * Set by the scroll listener just before a page request and cleared in every callback that is
     * not cancelled, so only one page request is in flight.
     */
    private boolean activitiesloading;
    private int activities_total_pages = 0;
    /**
     * A value of -1 means no page is loaded yet, so the first request asks for page 0. With 3
     * total pages and current page 1, 3 > 2 allows one more; at page 2, 3 > 3 stops paging.
     */
    private int activities_current_page = -1;
    /**
     * The server's total count, not the number of rows loaded; zero shows the no-activity text.
     */
    private int planTotalActivitives = 0;

    private EditText findItem;
    private TextView txtNoActivity;
    private RelativeLayout clear_serach;


    private View addNotePopupView;

    private String planName;
    private String accessType;
    private SectionController selectioncontroller;

    public PlanActivitiesOptionsActivities() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activityEdit only finds a match if the shared list already holds rows from an earlier
        // fetch, because this fragment fills the list after its view exists.
        if (GlobalActivity.nameActivity != null && !GlobalActivity.nameActivity.isEmpty()) {
            activityEdit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses getView(), so this depends on onCreateView having returned a view before this
        // callback.
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fetchActivities uses this connection, so no fetch may run before onCreateView.
        retrofitConnect = new AppServerConnect();

        planActivitiesOptionsActivitiesView = inflater.inflate(R.layout.plan_activities_options_activities, null);
        txtNoActivity = (TextView) planActivitiesOptionsActivitiesView.findViewById(R.id.txt_plan_activities_no_activity);
        // The adapter wraps the shared static list directly; every load clears or appends to that
        // list and then calls notifyDataSetChanged.
        planActivitiesListAdapter = new PlanActivitiesListAdapter(getActivity(), R.layout.activities_list_row, GlobalConfig.planActivitiesList);

        lstPlanActivies = (DragSortListView) planActivitiesOptionsActivitiesView.findViewById(R.id.lst_plan_activities);
        lstPlanActivies.setAdapter(planActivitiesListAdapter);
        // The adapter also acts as the drop listener, so any reordering a drag produces is handled
        // inside the adapter.
        lstPlanActivies.setDropListener(planActivitiesListAdapter);
        clear_serach = (RelativeLayout) planActivitiesOptionsActivitiesView.findViewById(R.id.clear_serach);
        Typeface fontNormal = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
        findItem = (EditText) planActivitiesOptionsActivitiesView.findViewById(R.id.findItem);
        if (fontNormal != null)
            findItem.setTypeface(fontNormal);
        findItem.setText("");

        // One controller serves as both the float view manager and the touch listener. It reads
        // the adapter's divider position when it is built and is updated later through
        // setMDivePos.
        selectioncontroller = new SectionController(lstPlanActivies, planActivitiesListAdapter);
        lstPlanActivies.setFloatViewManager(selectioncontroller);
        lstPlanActivies.setOnTouchListener(selectioncontroller);
        search();

        lstPlanActivies.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.d("PC-new", "PlanActivitiesOptionsActivities lstPlanActivies onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    Log.d("PC-new", "PlanActivitiesOptionsActivities lstPlanActivies onScroll");
                    // onScroll fires many times per gesture; setting activitiesloading before the
                    // request makes loadActivities reject the repeats until the callback clears
                    // it.
                    if (loadActivities(firstVisibleItem, visibleItemCount, totalItemCount)) {
                        activitiesloading = true;
                        // Sends the current search text, so later pages stay filtered by the same
                        // query.
                        fetchActivities(findItem.getText().toString());
                    }
                } catch (Exception ex) {
                    Log.e("PC-new", "PlanActivitiesOptionsActivities lstPlanActivies onScroll Exception", ex);
                }
            }
        });

        lstPlanActivies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    Log.d("PC-new", "PlanActivitiesOptionsActivities lstPlanActivies onItemClick");

                    Intent i = new Intent(getActivity(), ActivityEdit.class);
                    // Passes the row index as "Activity-Position", the same extra that
                    // activityEdit sends for a name match.
                    i.putExtra("Activity-Position", position);

                    startActivity(i);
                } catch (Exception ex) {
                    Log.e("PC-new", "PlanActivitiesOptionsActivities lstPlanActivies onItemClick Exception", ex);
                }
            }
        });
        clear_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findItem.setText("");
                // Clears the text and reloads the full, unfiltered list from page 0.
                resumeData("");
            }
        });


        return planActivitiesOptionsActivitiesView;
    }

    public void search() {
        // Reacts only to the IME search action. The keyboard is hidden and the event is consumed
        // whatever the text, but a reload happens only for two or more characters, so an empty or
        // one-character query leaves the list as it is.
        findItem.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you
                // supplied,
                // or
                // EditorInfo.IME_NULL
                // if
                // being called due
                // to the enter key
                // being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    if (findItem.length() > 1) {
                        // to get data from server for search
                        resumeData(findItem.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Paging is allowed only when more pages remain, the last row is fully visible, no page
     * request is pending and no reload is in progress.
     */
    boolean loadActivities(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean lastItemVisible = false;
        // getChildAt counts from the first visible row, so visibleItemCount - 1 is the last row on
        // screen. With 0 visible rows the index is -1 and the null check fails. Example: first 10,
        // visible 5, total 15, last child bottom 800 and list height 800 gives true.
        if (firstVisibleItem + visibleItemCount == totalItemCount && lstPlanActivies.getChildAt(visibleItemCount - 1) != null) {
            lastItemVisible = (lstPlanActivies.getChildAt(visibleItemCount - 1).getBottom() <= lstPlanActivies.getHeight());
        }
        return (activities_total_pages > (activities_current_page + 1)) && lastItemVisible && !activitiesloading && !isFirstLoad;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PlanActivities) getActivity()).checkPermissionAddButton();

        // Every resume reloads from page 0 with the current search text, so rows changed
        // elsewhere, for example after returning from ActivityEdit, are fetched again.
        resumeData(findItem.getText().toString());

    }

    /**
     * Only empties the search field; it does not reload the list.
     */
    public void setClear_serach() {
        try {
            findItem.setText("");
        } catch (Exception e) {
            Log.e("setClear_serach", e.toString());
        }
    }

    public void resumeData(String search) {
        try {
            // Resets these two global plan references on every reload.
            GlobalConfig.planForFileSubFragment = null;
            GlobalConfig.planForOptions = null;

            Log.d("PC-new", "PlanActivities onResume");
            // When offline, only a toast is shown; the list and paging state stay as they were.
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                // The adapter is null after onDestroy, and then this method does nothing.
                if (planActivitiesListAdapter != null) {
                    activities_total_pages = 0;
                    activities_current_page = -1;
                    planTotalActivitives = 0;
                    isFirstLoad = true;
                    // Cancelling here keeps a late page from an older query from being appended to
                    // the list that is cleared next.
                    if (activitiesCall != null)
                        activitiesCall.cancel();
                    GlobalConfig.planActivitiesList.clear();
                    planActivitiesListAdapter.notifyDataSetChanged();

                    // With no plan set, the list stays empty after clearing, and isFirstLoad stays
                    // true, which blocks scroll paging.
                    if (myPlan != null)
                        fetchActivities(search);

                }
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception ex) {
            Log.e("PC-new", "PlanActivities onResume Exception", ex);
        }
    }

    public void activityEdit() {
        if (!GlobalConfig.planActivitiesList.isEmpty() && GlobalActivity.nameActivity != null) {
            for (int i = 0; i < GlobalConfig.planActivitiesList.size(); i++) {
                if (GlobalActivity.nameActivity.equals(GlobalConfig.planActivitiesList.get(i).plan_activity_name)) {
                    Intent editIntent = new Intent(getActivity(), ActivityEdit.class);
                    editIntent.putExtra("Activity-Position", i);
                    startActivity(editIntent);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        planActivitiesOptionsActivitiesView = null;
        lstPlanActivies = null;
        planActivitiesListAdapter = null;
        selectioncontroller = null;
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Joins the lines without separators, so line breaks are lost. The input stream is closed in
     * the finally block even when reading throws. The reader uses the platform default charset.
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

    public void fetchActivities(String search) {

        // The progress dialog is hidden again by each success, error or failure path of a call
        // that was not cancelled.
        showProgressDialog();
        Call<PlanActivityMain> call = retrofitConnect.provideApi().getFetchActivities(
                CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                myPlan.plan_id,
                "activity",
                activities_current_page + 1,
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"), search);
        activitiesCall = call;
        call.enqueue(new Callback<PlanActivityMain>() {
            @Override
            public void onResponse(Call<PlanActivityMain> call, Response<PlanActivityMain> response) {
                Log.d("PC-new", "fetchActivities onResponse");
                if (call.isCanceled())
                    return;
                try {
                    // A null body or plan throws here; the catch below still clears both loading
                    // flags and hides the dialog, so paging is not left stuck.
                    planName = response.body().getPlan().getListName();
                    accessType = response.body().getPlan().getAccessType();
                    activities_total_pages = response.body().getActivity().getTotal_page();
                    activities_current_page = response.body().getActivity().getPage();
                    planTotalActivitives = response.body().getActivity().getTotal();
                    for (PlanActivity planActivity : response.body().getActivity().getData()) {
                        // The plan's shared access type and shared flag replace each activity's
                        // own values only when the plan has an access type.
                        if (myPlan.plan_shared_access_type != null) {
                            planActivity.plan_activity_access_type = myPlan.plan_shared_access_type;
                            planActivity.plan_activity_is_shared = myPlan.isShared;
                        }
                        GlobalConfig.planActivitiesList.add(planActivity);
                    }
                    if (planName != null)
                        ((PlanActivities) getActivity()).setActionBatName(planName);
                    try {
                        if (accessType != null) {
                            ((PlanActivities) getActivity()).checkPermissionAddButton(accessType);
                            Log.d("accessType", accessType);
                        }
                    } catch (Exception e) {
                        Log.e("accessType", e.toString());
                    }
                    if (planActivitiesListAdapter != null) {
                        // The divider position is set to the row count, so every loaded row sits
                        // before it. With 20 rows the divider is 20 and each row gets the
                        // first-section drag background.
                        planActivitiesListAdapter.setDivPosition(GlobalConfig.planActivitiesList.size());
                        if (selectioncontroller != null)
                            selectioncontroller.setMDivePos(GlobalConfig.planActivitiesList.size());
                        planActivitiesListAdapter.notifyDataSetChanged();
                    }
                    // Clearing both flags here lets the next scroll request the next page.
                    isFirstLoad = false;
                    activitiesloading = false;
                    if (planTotalActivitives == 0)
                        txtNoActivity.setVisibility(View.VISIBLE);
                    else
                        txtNoActivity.setVisibility(View.GONE);
                    hideProgressDialog();

                    Log.d("PC-new", "fetchActivities onResponse finish");
                } catch (Exception ex) {
                    Log.e("PC-new", "fetchActivities onResponse error", ex);
                    // Resets the same flags as the success path, so scrolling can try again.
                    isFirstLoad = false;
                    activitiesloading = false;
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<PlanActivityMain> call, Throwable t) {
                if (call.isCanceled())
                    return;
                isFirstLoad = false;
                activitiesloading = false;
                hideProgressDialog();
                Log.e("fetchActivities", "Throwable", t);
            }
        });
    }

    /**
     * A host that is not a PlanActivities, or no host at all, throws here; showProgressDialog and
     * hideProgressDialog catch and log that.
     */
    private PlanActivities act() {
        return ((PlanActivities) getActivity());
    }

    public void showProgressDialog() {
        try {
            act().showProgressDialog();
        } catch (Exception ex) {
            Log.e("PC_new", "showProgressDialog", ex);
        }
    }

    public void hideProgressDialog() {
        try {
            act().hideProgressDialog();
        } catch (Exception ex) {
            Log.e("PC_new", "hideProgressDialog", ex);
        }
    }

    /**
     * Starts a drag on a long press of the row container, with removal turned off. mDivPos names a
     * position that cannot be dragged and that the dragged row may not cross while that row is on
     * screen.
     */
    private class SectionController extends DragSortController {

        private PlanActivitiesListAdapter mAdapter;
        private int mDivPos;
        private int mPos;
        private int origHeight = -1;
        DragSortListView mDslv;

        public SectionController(DragSortListView dslv, PlanActivitiesListAdapter adapter) {
            super(dslv, R.id.relative_activities_list_row_container, DragSortController.ON_LONG_PRESS, 0);
            setRemoveEnabled(false);
            mDslv = dslv;
            mAdapter = adapter;
            mDivPos = adapter.getDivPosition();
        }

        public void setMDivePos(int divPos) {
            mDivPos = divPos;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing.
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController startDragPosition");
            // Gets the list position under the touch, or MISS if the touch is not on a drag
            // handle.
            int res = super.dragHandleHitPosition(ev);
            if (res == mDivPos) {
                return DragSortController.MISS;
            }
            // Only start a drag when the touch is right of the first quarter of the list width
            if (mDslv.getWidth() / 2 / 2 < (int) ev.getX()) {
                return res;
            }
            return DragSortController.MISS;
        }

        @Override
        public View onCreateFloatView(int position) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController onCreateFloatView");
            // Remembers the dragged position so onDragFloatView knows on which side of the divider
            // to hold the row.
            mPos = position;

            // Builds a new row view with no recycled view, so the float view is separate from the
            // rows in the list.
            View v = mAdapter.getView(position, null, mDslv);

            if (position < mDivPos) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section1));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section1));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_handle_section2));
                } else {
                    v.setBackground(getResources().getDrawable(R.drawable.bg_handle_section2));
                }
            }

            // Level 10000 is the highest drawable level, so a level-dependent background draws in
            // full.
            v.getBackground().setLevel(10000);

            return v;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController onDragFloatView");
            final int first = mDslv.getFirstVisiblePosition();

            final int divider = mDslv.getDividerHeight();

            Log.d("Header View Height", "" + mDslv.getChildAt(0).getHeight());

            // Captured only on the first drag of this controller; later drags reuse it as the base
            // height.
            if (origHeight == -1) {
                origHeight = floatView.getHeight();
            }

            // When the touch moves into the right half of the list-view,
            // stretch the height of the draggable item.
            View div = mDslv.getChildAt(mDivPos - first);

            if (touchPoint.x > mDslv.getWidth() / 2) {
                // Example: width 1000 gives a half of 500 and a fifth of 200; a touch at x 800
                // gives 1.5 and a height of 1.5 times the original, while x 600 gives 0.5 and
                // Math.max keeps the original height.
                float val = (float) (touchPoint.x - mDslv.getWidth() / 2) / (mDslv.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(origHeight, (int) (val * origHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }

            if (div != null) {

                // A row taken from below the divider is kept below it; any other row takes the
                // else branch and is kept above. startDragPosition never starts a drag at the
                // divider itself.
                if (mPos > mDivPos) {

                    // don't allow floating View to go above
                    // section divider
                    final int limit = div.getBottom() + divider;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow floating View to go below section divider
                    final int limit = div.getTop() - divider - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }

            }
        }


    }
}
