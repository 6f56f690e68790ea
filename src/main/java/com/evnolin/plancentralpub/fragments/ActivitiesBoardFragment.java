/*
 * Shows a plan's activities as a board with one column per status, loaded from the server, and
 * lets the user open an activity for editing or drag it to another column or slot. Each resume or
 * search resets the paging fields and calls fetchActivities, which rebuilds the columns from the
 * response and sets a new adapter on the board. When a drag ends in a changed column or position,
 * the endDrag callback moves the item between the adapter's column lists and sends the new status
 * and position through updateActivityStatusReorder. A reply to that request triggers a fresh
 * fetch. The host must be a PlanActivities, which supplies the progress dialog and the add-button
 * check.
 */
package com.evnolin.plancentralpub.fragments;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evnolin.plancentralpub.adapters.SimpleBoardViewAdapter;
import com.evnolin.plancentralpub.classes.ActivityBoardItemFields;
import com.evnolin.plancentralpub.classes.BoardViewSampleItem;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.GlobalActivity;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.BoardView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import model.pojo.ActivityBoard;
import model.pojo.ActivityBoardItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

/**
 * Keeps the board adapter and its column data in fields. The fetch callback replaces them, and the
 * click and drag listeners read them by column and position index.
 */
public class ActivitiesBoardFragment extends Fragment {

    /**
     * Set to true by resumeData before each reload; while it is true, loadActivities reports that
     * no further page should load.
     */
    private boolean isFirstLoad = false;

    private View activitiesBoardView;
    private PlanActivitiesListAdapter planActivitiesListAdapter;

    private SectionController selectioncontroller;
    private DragSortListView lstPlanActivies;

    private EditText findItem;
    private RelativeLayout clear_serach;
    private Typeface typeface;
    private String planName;
    private TextView txtNoActivity;

    private View addNotePopupView;
    private String accessType;

    /**
     * Paging state: a current page of -1 means nothing is loaded yet, so the next request asks for
     * page activities_current_page + 1, which is 0 after a reset.
     */
    private int activities_total_pages = 0;
    private int activities_current_page = -1;
    private int planTotalActivitives = 0;
    private boolean activitiesloading;
    /**
     * The plan whose activities are shown. It must be set before resumeData, which skips the fetch
     * while it is null, and fetchActivities reads its plan_id.
     */
    public Plan myPlan;


    private AppServerConnect retrofitConnect;



    /**
     * Board data from the last successful fetch: columns[i] and items[i] hold the column and its
     * fields for activityStatuses[i], and one untitled column may follow them.
     */
    BoardView bvActivities;
    ArrayList<SimpleBoardViewAdapter.SimpleColumn> columns;
    List<List<ActivityBoardItem>> activityBoardItems;
    SimpleBoardViewAdapter boardAdapter;
    ArrayList<ArrayList<ActivityBoardItemFields>> items;
    List<String> activityStatuses;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the editor straight away when a named activity is pending and is already in the
        // shared list.
        if (GlobalActivity.nameActivity != null && !GlobalActivity.nameActivity.isEmpty()) {
            activityEdit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard once the host activity is created, using the fragment view's
        // window token, so the screen does not open with the keyboard up.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new server connection is made for each created view; fetchActivities and
        // updateActivityStatusReorder both use it.
        retrofitConnect = new AppServerConnect();


        activitiesBoardView = inflater.inflate(R.layout.fragment_activities_board, null);
        txtNoActivity = (TextView) activitiesBoardView.findViewById(R.id.txt_plan_activities_no_activity);
        clear_serach = (RelativeLayout) activitiesBoardView.findViewById(R.id.clear_serach);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Poppins-Light.ttf");
        findItem = (EditText) activitiesBoardView.findViewById(R.id.findItem);
        if (typeface != null) {
            findItem.setTypeface(typeface);
        }
        findItem.setText("");
        txtNoActivity = (TextView) activitiesBoardView.findViewById(R.id.txt_plan_activities_no_activity);
        // The list adapter wraps the shared GlobalConfig.planActivitiesList. resumeData clears
        // that list and will only fetch once this adapter exists.
        planActivitiesListAdapter = new PlanActivitiesListAdapter(getActivity(), R.layout.activities_list_row, GlobalConfig.planActivitiesList);
        clear_serach = (RelativeLayout) activitiesBoardView.findViewById(R.id.clear_serach);

        search();


        bvActivities = activitiesBoardView.findViewById(R.id.bvActivities);

        // Tapping a card looks up its fields by column and position in the current adapter and
        // opens ActivityEdit with the activity's id under the Activity-Position key.
        bvActivities.setOnItemClickListener(new BoardView.ItemClickListener() {

            @Override
            public void onClick(View itemView, int column, int position) {

                ActivityBoardItemFields item = boardAdapter.columns.get(column).actFields.get(position);
                Intent activitiesEdit = new Intent(getActivity(), ActivityEdit.class);
                Log.d("actId", "actId: "+item.getActId());
                activitiesEdit.putExtra("Activity-Position", item.getActId());
                startActivity(activitiesEdit);
            }
        });


        // Only endDrag acts; the other drag callbacks are left empty.
        bvActivities.setOnDragItemListener(new BoardView.DragItemStartCallback() {

            @Override
            public void changedPosition(View v, int oldColumn, int oldPos, int newColum, int newPos) {

            }

            @Override
            public void dragging(View v, MotionEvent event) {

            }

            @Override
            public void startDrag(View v, int position, int column) {
            }

            @Override
            public void endDrag(View view, int oldPosition, int oldColumn, int newPosition, int newColumn) {
                Log.d("BoardView", "changedPosition from position "+oldPosition+" column "+oldColumn+" to position "+newPosition+" column "+newColumn);
                // The dropped card's inner view takes the new column header's background, so its
                // colour matches the column it now sits in.
                LinearLayout child = (LinearLayout) ((LinearLayout)boardAdapter.columns.get(newColumn).views.get(newPosition)).getChildAt(0);
                View itemBackground = child.getChildAt(0);
                itemBackground.setBackground(boardAdapter.columns.get(newColumn).header.getBackground());

                // Dropping a card where it started sends nothing. Example: a move from column 0
                // position 2 to column 1 position 0 sends the column 1 header text as the new
                // status and "0" as the priority.
                if (oldColumn != newColumn || oldPosition != newPosition){

                    // All fields are read from the old column before the item is removed, since
                    // after remove(oldPosition) that index points at another item or past the end.
                    String planId = boardAdapter.columns.get(oldColumn).actFields.get(oldPosition).getActPlanId();
                    String activityId = boardAdapter.columns.get(oldColumn).actFields.get(oldPosition).getActId();
                    String activityName = boardAdapter.columns.get(oldColumn).actFields.get(oldPosition).getActName();
                    String oldStatus = ((BoardViewSampleItem) boardAdapter.columns.get(oldColumn).header_object).item;
                    String newStatus = ((BoardViewSampleItem) boardAdapter.columns.get(newColumn).header_object).item;
                    String newPriority = Integer.toString(newPosition);
                    ActivityBoardItemFields model = boardAdapter.columns.get(oldColumn).actFields.get(oldPosition);
                    // Moving the fields between the adapter's lists keeps later clicks, which look
                    // up by column and position, pointing at the right activity until a refetch
                    // replaces the adapter.
                    boardAdapter.columns.get(oldColumn).actFields.remove(oldPosition);
                    // The moved item is inserted at newPosition in the new column's list, which
                    // the server also receives as the priority.
                    boardAdapter.columns.get(newColumn).actFields.add(newPosition, model);
                    // The reply to this request triggers a fresh fetch, so the board is rebuilt
                    // from server data.
                    updateActivityStatusReorder(planId,activityId,activityName,oldStatus,newStatus,newPriority);
                }
            }
        });


        return activitiesBoardView;
    }







    /**
     * Hides the keyboard on the keyboard's search action and reloads with the typed text. The
     * action is consumed either way, and other editor actions are passed on by returning false.
     */
    public void search() {
        findItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    // A one-character query is ignored: length 1 fails the > 1 test, so the board
                    // stays as it is.
                    if (findItem.length() > 1) {
                        resumeData(findItem.getText().toString());
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reports whether the list should load its next page. The last visible row must end within the
     * list's height, another page must remain, and neither a load nor a first load may be in
     * progress. Example: with 3 total pages and current page 1, 3 > 2 allows one more page.
     */
    boolean loadActivities(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadmore = false, isscrolled = false;
        // All rows are on screen only when the first visible index plus the visible count reaches
        // the total count.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            View lastChild = lstPlanActivies.getChildAt(visibleItemCount - 1);
            if (lastChild != null && lastChild.getBottom() <= lstPlanActivies.getHeight()) {
                isscrolled = true;
            }
        }

        if (activities_total_pages > (activities_current_page + 1)) {
            loadmore = true;
        }

        return loadmore && isscrolled && !activitiesloading && !isFirstLoad;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlanActivities) getActivity()).checkPermissionAddButton();

        // Every resume reloads the board with the text in the search box, so a filter survives
        // leaving the screen and returning.
        resumeData(findItem.getText().toString());
    }

    /**
     * Empties the search box only; it does not reload the board. Exceptions, such as findItem
     * still being null before onCreateView, are logged.
     */
    public void setClear_serach() {
        try {
            findItem.setText("");
        } catch (Exception e) {
            Log.e("setClear_serach", e.toString());
        }
    }

    /**
     * Starts a reload from the first page with filter as the keyword. Paging is reset to page -1
     * so fetchActivities asks for page 0, and the shared list is cleared after the adapter is
     * notified. Without a connection it only shows a centred toast, and any exception is logged
     * rather than thrown.
     */
    public void resumeData(String filter) {
        try {
            // Clears the plan kept for the file sub-fragment and the options screens.
            GlobalConfig.planForFileSubFragment = null;
            GlobalConfig.planForOptions = null;
            Log.d("PC-new", "PlanActivities onResume");
            if (GlobalConfig.checkInternetConnection(getActivity())) {

                // The fetch runs only after onCreateView has created the list adapter, and only
                // when myPlan is set.
                if (planActivitiesListAdapter != null) {
                    activities_total_pages = 0;
                    activities_current_page = -1;
                    planTotalActivitives = 0;
                    isFirstLoad = true;
                    planActivitiesListAdapter.notifyDataSetChanged();
                    GlobalConfig.planActivitiesList.clear();

                    if (myPlan != null)
                        fetchActivities(filter);
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }


        } catch (Exception e) {
            Log.e("PC-new", "PlanActivities onResume Exception", e);
        }
    }

    /**
     * Looks up GlobalActivity.nameActivity by exact name in the shared list and opens ActivityEdit
     * with the first matching index as Activity-Position. With an empty list or no match, nothing
     * opens.
     */
    public void activityEdit() {
        if (GlobalConfig.planActivitiesList.isEmpty() || GlobalActivity.nameActivity == null) {
            return;
        } else {
            for (int i = 0; i < GlobalConfig.planActivitiesList.size(); i++) {
                if (GlobalActivity.nameActivity.equals(GlobalConfig.planActivitiesList.get(i).plan_activity_name)) {
                    Intent activitiesEdit = new Intent(getActivity(), ActivityEdit.class);
                    activitiesEdit.putExtra("Activity-Position", i);
                    startActivity(activitiesEdit);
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

        // Drops the view, adapter and controller references, then requests garbage collection,
        // which the runtime may ignore.
        activitiesBoardView = null;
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
     * Line breaks are dropped, so "a\nb" becomes "ab". The stream is closed whether or not reading
     * throws.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        // InputStreamReader without a charset decodes with the platform default charset.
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

    /**
     * Requests page activities_current_page + 1 of the activity-board for myPlan, filtered by
     * keyword, with the stored token and userId. The callback replaces columns, items and
     * boardAdapter; until the reply arrives, the board keeps its previous adapter.
     */
    public void fetchActivities(String keyword) {

        Call<ActivityBoard> fetchActivities =   retrofitConnect.provideApi().getFetchActivitiesBoard(
                CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                myPlan.plan_id,
                "activity-board",
                activities_current_page + 1,
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"),
                keyword);

        fetchActivities.enqueue(new Callback<ActivityBoard>() {
            @Override
            public void onResponse(Call<ActivityBoard> call, Response<ActivityBoard> response) {
                Log.d("PC-new", "fetchActivities onResponse");

                try {
                    // A null body, or fewer activity groups than statuses, throws inside the try.
                    // The catch then hides the progress dialog and logs the error instead of
                    // building the board.
                    ActivityBoard activityBoard = response.body();
                    activityStatuses = activityBoard.getStatuses();
                    activityBoardItems = activityBoard.getActivities();

                    columns = new ArrayList<>();
                    items = new ArrayList<>();
                    int statusIndex = 0;
                    // Groups are matched to statuses by index: activities group i becomes the
                    // column titled with status i.
                    for(String status : activityStatuses){

                        items.add(new ArrayList<>());
                        for(int j = 0; j < activityBoardItems.get(statusIndex).size(); j ++){
                            ActivityBoardItem activityBoardItem = activityBoardItems.get(statusIndex).get(j);
                            Log.d("actId", "onResponse actId: "+activityBoardItem.getActId());
                            ActivityBoardItemFields actFields = new ActivityBoardItemFields(activityBoardItem.getListId(),activityBoardItem.getActId(),activityBoardItem.getActName(),activityBoardItem.getActDesc(),activityBoardItem.getActPriority(),activityBoardItem.getActEndDate());
                            items.get(statusIndex).add(actFields);
                        }
                        columns.add(new SimpleBoardViewAdapter.SimpleColumn(status, items.get(statusIndex)));
                        statusIndex++;
                    }

                    // items without a status go into an extra untitled column
                    int lastIndex = activityBoardItems.size() - 1;
                    // With exactly one extra group, lastIndex equals the number of statuses, which
                    // is also the index of the list just added. Example: 3 statuses and 4 groups
                    // give lastIndex 3, and items gets its fourth list at index 3.
                    if (activityBoardItems.size() > activityStatuses.size()){
                        items.add(new ArrayList<>());
                        for(int k = 0; k < activityBoardItems.get(lastIndex).size(); k ++){
                            ActivityBoardItem activityBoardItem = activityBoardItems.get(lastIndex).get(k);
                            ActivityBoardItemFields actFields = new ActivityBoardItemFields(activityBoardItem.getListId(),activityBoardItem.getActId(),activityBoardItem.getActName(),activityBoardItem.getActDesc(),activityBoardItem.getActPriority(),activityBoardItem.getActEndDate());
                            items.get(lastIndex).add(actFields);
                        }
                        columns.add(new SimpleBoardViewAdapter.SimpleColumn("", items.get(lastIndex)));
                    }
                    // A new adapter is built on every successful fetch and handed to the board,
                    // replacing any earlier one.
                    boardAdapter = new SimpleBoardViewAdapter(getActivity(), columns);

                    // Set adapter on BoardView
                    bvActivities.setAdapter(boardAdapter);

                    // hideProgressDialog runs on success, on a parse error and on a network
                    // failure alike.
                    hideProgressDialog();
                }catch (Exception e){
                    hideProgressDialog();
                    Log.e("PC-new", "fetchActivities onResponse error",e);
                }
            }

            @Override
            public void onFailure(Call<ActivityBoard> call, Throwable t) {

                // On a network failure the board keeps its previous adapter.
                hideProgressDialog();
                Log.e("fetchActivities", "Throwable", t);
            }
        });

    }

    //called when the list is reordered
    public void updateActivityStatusReorder(
            String planId,
            String activityId,
            String activityName,
            String oldStatus,
            String newStatus,
            String newPriority) {

        // Sends the action name updateActivityStatus with the moved activity's id, its name, the
        // old and new status text and the new position as priority, plus the stored token and
        // userId.
        Call<String[] > reorderActivityUpdateStatus =   retrofitConnect.provideApi().reorderActivityUpdateStatus(
                CurrentUserInfo.getUserStringPref(getActivity(), "token"),
                "updateActivityStatus",
                planId,
                activityId,
                activityName,
                oldStatus,
                newStatus,
                newPriority,
                CurrentUserInfo.getUserStringPref(getActivity(), "userId"));

        reorderActivityUpdateStatus.enqueue(new Callback<String[]>() {
            @Override
            public void onResponse(Call<String[]> call, Response<String[]> response) {
                Log.d("PC-new", "reorderActivityUpdateStatus onResponse");
                try {

                    hideProgressDialog();
                    // Any reply that reaches onResponse, whatever its status code or body,
                    // triggers a refetch with an empty keyword, so the rebuilt board is not
                    // filtered by the search text.
                    fetchActivities("");
                }catch (Exception e){
                    hideProgressDialog();
                    Log.e("updateActivityStatus", "updateActivityStatus onResponse error: "+e.getMessage(), e);
                }
            }
            @Override
            public void onFailure(Call<String[]> call, Throwable t) {
                // On failure no refetch happens, and the card stays where it was dropped.
                hideProgressDialog();
                Log.e("updateActivityStatus", t.getMessage(), t);
            }
        });

    }


    /**
     * Drag controller for a DragSortListView, split into two sections at mDivPos, the divider row.
     * Drags start on a long press of the row container, removal is off, and a dragged row cannot
     * cross the divider.
     */
    private  class SectionController extends DragSortController {
        DragSortListView mDslv;
        private  PlanActivitiesListAdapter mAdapter;
        private  int mDivPos;
        private  int mPos;

        /**
         * Height of the floating view at the first drag callback, used as the base for stretching;
         * -1 means not yet measured.
         */
        private int origHeight = -1;

        public SectionController(DragSortListView dslv, PlanActivitiesListAdapter adapter) {
            super(dslv, R.id.relative_activities_list_row_container, DragSortController.ON_LONG_PRESS, 0);
            setRemoveEnabled(false);
            mDslv = dslv;
            mAdapter = adapter;
            // The divider index is read from the adapter once, here; setMDivePos must be called if
            // the divider moves.
            mDivPos = adapter.getDivPosition();
        }

        public  void setMDivePos(int newPos) {
            mDivPos = newPos;
        }

        @Override
        public  int startDragPosition(MotionEvent ev) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController startDragPosition");
            // The divider row can never be dragged, and the touch must lie right of a quarter of
            // the list width. Example: on an 800-pixel list, 800 / 2 / 2 is 200, so a touch at x
            // 150 misses and one at x 250 starts a drag of the touched row.
            int res = super.dragHandleHitPosition(ev);
            if (res == mDivPos) {
                return DragSortController.MISS;
            }
            int touchX = (int) ev.getX();
            if (mDslv.getWidth() / 2 / 2 < touchX) {
                return res;
            } else {
                return DragSortController.MISS;
            }
        }

        @SuppressLint("NewApi")
        @Override
        public  View onCreateFloatView(int position) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController onCreateFloatView");
            // Remembers which row is floating so onDragFloatView knows which side of the divider
            // it belongs to.
            mPos = position;
            View v = mAdapter.getView(position, null, mDslv);
            // Rows above the divider get the first section background and the rest get the second.
            // Before Jelly Bean the older setBackgroundDrawable call is used.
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
            // Level 10000 is the top of the Drawable level range, so a level-aware background is
            // drawn at full extent.
            v.getBackground().setLevel(10000);
            return v;
        }

        @Override
        public  void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            Log.d("PC-new", "PlanActivitiesOptionsActivities SectionController onDragFloatView");
            final int first = mDslv.getFirstVisiblePosition();
            final int lvDivHeight = mDslv.getDividerHeight();
            Log.d("Header View Height", "" + mDslv.getChildAt(0).getHeight());

            if (origHeight == -1) {
                origHeight = floatView.getHeight();
            }

            // The divider's view is found by its offset from the first visible row. It is null
            // when the divider is scrolled out of view, and then no clamping happens.
            View div = mDslv.getChildAt(mDivPos - first);

            // Right of centre, the float view grows with the distance, one extra height per fifth
            // of the width. Example: width 1000 and touch x 900 give scale 400 / 200 = 2, so the
            // height becomes twice origHeight. At x 600, scale 0.5 keeps origHeight through
            // Math.max.
            if (touchPoint.x > mDslv.getWidth() / 2) {
                float scale = ((float) (touchPoint.x - (mDslv.getWidth() / 2))) / ((float) (mDslv.getWidth() / 5));
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(origHeight, (int) (scale * origHeight));
                Log.d("mobeta", "setting height " + lp.height);
                floatView.setLayoutParams(lp);
            }

            if (div != null) {
                if (mPos > mDivPos) {
                    // don't allow floating View to go above
                    // section divider
                    final int limit = div.getBottom() + lvDivHeight;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow floating View to go below
                    // section divider
                    final int limit = div.getTop() - lvDivHeight
                            - floatView.getHeight();
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public  void onDestroyFloatView(View floatView) {
            // do nothing
        }

    }

    /**
     * Casts the host to PlanActivities. With a different host, or none, the callers below throw
     * and log the error.
     */
    private PlanActivities act() {
        return ((PlanActivities) getActivity());
    }

    /**
     * Both dialog helpers swallow exceptions, so a reply that arrives after the fragment has left
     * its activity is only logged instead of crashing.
     */
    public void showProgressDialog() {
        try {
            act().showProgressDialog();
        } catch (Exception e) {
            Log.e("PC_new", "showProgressDialog", e);
        }
    }

    public void hideProgressDialog() {
        try {
            act().hideProgressDialog();
        } catch (Exception e) {
            Log.e("PC_new", "hideProgressDialog", e);
        }
    }
}
