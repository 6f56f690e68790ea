/*
 * Renders a mixed list of header, plan and footer rows for a drag-sort list, picking a layout per
 * row from its rowType string, and handles drag-and-drop reordering of plans. In drop, a plan
 * dropped within the owned group or within the shared group is moved in the backing list at once.
 * The plan ids of that group are then gathered into planIdArrayList, and PlanListRowReorder posts
 * that order to the server on a background thread. Before the post, drop records the moved item
 * and both indexes in fields, so that onPostExecute can undo the move on failure or clear them on
 * success. An edit flag, changed through toggleFlag, setEditFlag or setEditDone, decides in
 * getView whether each owned plan's edit controls slide in or out.
 */
package com.evnolin.plancentralpub.adapters;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanListFooterRow;
import com.evnolin.plancentralpub.classes.PlanListHeaderRow;
import com.evnolin.plancentralpub.classes.PlanListRowType;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.CustomImageView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import view.customs.CustomTextView;

/**
 * The items field is the same list object given to the superclass constructor, so the removals and
 * insertions made in drop and onPostExecute are exactly what the superclass counts and returns by
 * position.
 */
public class PlansListAdapter extends ArrayAdapter<PlanListRowType> implements DragSortListView.DropListener {

    Activity context;
    ArrayList<PlanListRowType> items;
    private Typeface typeface, typefaceHeader;
    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams param40dp, paramWrapConent;
    public int GlobalPosition = -1;
    public Context parentContext;
    /**
     * Starts at 0 and is only stored and read through setDivPosition and getDivPosition; nothing
     * else here uses it.
     */
    private int mDivPos;
    int rowLayoutId, headerLayoutId, footerLayoutId;
    /**
     * Together with itemReplaceFrom and itemReplaceIndexTo, this holds the pending move for undo:
     * -1 or null means no move is pending. drop fills them before the request, and onPostExecute
     * uses them to revert a failed reorder or clears them after a success.
     */
    private int itemReplaceIndexFrom = -1;
    private PlanListRowType itemReplaceFrom;
    private int itemReplaceIndexTo = -1;
    /**
     * Holds the plan ids of one group in their new display order. drop clears it at the start of
     * each drop, and its toString form is the sortOrder value sent by PlanListRowReorder.
     */
    private ArrayList<String> planIdArrayList;
    /**
     * Chooses the request's select value, "share" when true and "plan" when false. drop sets it,
     * and only a successful post resets it to false.
     */
    private boolean isSharedSetion = false;
    /**
     * When true, getView shows and slides in the edit container of every non-shared plan row.
     */
    boolean flagEdit = false;
    /**
     * When true and edit mode is off, getView shows and slides the dummy edit container on every
     * plan row it binds. It stays set until resetEditDone is called.
     */
    boolean isEditDone = false;
    View.OnClickListener varOnClick = null;
    ListView vList;

    /**
     * Both fields are reassigned while views are bound, so they refer only to views from the most
     * recent getView call that set them, not to any particular row.
     */
    RelativeLayout lnrPlanEdit,containerPlanEditDummy;

    /**
     * Fonts and layout params are created once here and shared by every row the adapter binds,
     * rather than built on each getView call.
     */
    public PlansListAdapter(Activity context, int varHeaderLayoutId, int varRowLayoutId, int varFooterLayoutId, ArrayList<PlanListRowType> itemsReceived,boolean _flagEdit,View.OnClickListener varClicked) {
        super(context, varHeaderLayoutId, varRowLayoutId, itemsReceived);
        flagEdit = _flagEdit;
        this.context = context;
        this.items = itemsReceived;
        this.headerLayoutId = varHeaderLayoutId;
        this.rowLayoutId = varRowLayoutId;
        this.footerLayoutId = varFooterLayoutId;
        inflater = context.getLayoutInflater();
        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
        typefaceHeader = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Medium.otf");
        mDivPos = 0;
        itemReplaceIndexFrom = -1;
        itemReplaceIndexTo = -1;
        itemReplaceFrom = null;
        planIdArrayList = new ArrayList<String>();
        isSharedSetion = false;
        flagEdit = _flagEdit;
        vList = vList;
        varOnClick = varClicked;

        // Header rows get a fixed height from the dp40 dimension, while plan and footer rows wrap
        // their content.
        param40dp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.dp40));
        paramWrapConent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Flips edit mode and calls notifyDataSetChanged, so every visible row goes through getView
     * again and re-applies the edit-container visibility and animation.
     */
    public void toggleFlag()
    {
        flagEdit = !flagEdit;
        notifyDataSetChanged();

    }

    /**
     * Sets edit mode explicitly and redraws, which is useful when the caller already knows the
     * state it wants instead of toggling.
     */
    public void setEditFlag(boolean flag)
    {
        flagEdit = flag;
        notifyDataSetChanged();
    }

    /**
     * Leaves edit mode with isEditDone set, so on the next bind each plan row shows its dummy
     * container and animates it 60dp to the right. Because the flag stays set until resetEditDone,
     * later rebinds repeat that branch.
     */
    public void setEditDone()
    {
        flagEdit = false;
        isEditDone = true;
        notifyDataSetChanged();
    }

    public void resetEditDone()
    {
        isEditDone = false;
    }

    /**
     * Dispatches on rowType: "Header", "Row" or "Footer". A null item or any other rowType returns
     * convertView unchanged. A recycled view is kept only when its getId() equals the layout
     * resource id of the wanted type; otherwise the layout is inflated afresh.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (items.get(position) != null) {
            if (items.get(position).rowType().equals("Header")) {
                PlanListHeaderRow planListHeaderRow = (PlanListHeaderRow) items.get(position);
                if (convertView == null) {
                    convertView = inflater.inflate(headerLayoutId, null);

                } else if (convertView.getId() != headerLayoutId) {
                    convertView = inflater.inflate(headerLayoutId, null);
                }
                convertView.setLayoutParams(param40dp);

                ImageView imgCollapse = (ImageView) convertView.findViewById(R.id.img_files_sub_fragment_list_header_row_collapse);
                // The collapse icon gets a tag of "My Plan" or "Shared Plans" depending on the
                // header title. The "Archived Plans" title gets no tag.
                if (planListHeaderRow.title.equals("My Projects")) {
                    imgCollapse.setTag("My Plan");
                } else if (planListHeaderRow.title.equals("Shared Projects")) {
                    imgCollapse.setTag("Shared Plans");
                } else if (planListHeaderRow.title.equals("Archived Plans")) {

                }

                // A collapsed header shows the up arrow. An expanded header shows the down arrow
                // unless its title is "Archived Plans", in which case the image is left as it is.
                if (planListHeaderRow.isCollapse) {
                    imgCollapse.setImageResource(R.drawable.up);
                } else {
                    if (!planListHeaderRow.title.equals("Archived Plans")) {
                        imgCollapse.setImageResource(R.drawable.down);
                    }
                }
                TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_files_sub_fragment_list_header_row_name);
                if (typefaceHeader != null) {
                    txtTitle.setTypeface(typefaceHeader);
                }
                txtTitle.setText(planListHeaderRow.title);
                txtTitle.setTextColor(context.getResources().getColor(R.color.plan_headers_text_color));

                ImageView imgAdd = (ImageView) convertView.findViewById(R.id.img_files_sub_fragment_list_header_row_add);

                imgAdd.setVisibility(View.INVISIBLE);

                // Stores this header's edit container in the field; the plan-row branch and later
                // header binds overwrite it.
                lnrPlanEdit = (RelativeLayout) convertView.findViewById(R.id.planEditLinearClicked);


                // The shared section header hides its edit icon and edit label, so shared plans
                // offer no edit entry from the header.
                if(planListHeaderRow.title.equals("Shared Projects"))
                {
                    ImageView imgEdit = (ImageView)convertView.findViewById(R.id.plan_edit_hader);
                    imgEdit.setVisibility(View.INVISIBLE);
                    TextView textViewEdit = (TextView)convertView.findViewById(R.id.editText);
                    textViewEdit.setVisibility(View.INVISIBLE);
                }

            } else if (items.get(position).rowType().equals("Row")) {
                Plan plan = (Plan) items.get(position);
                if (convertView == null) {
                    convertView = inflater.inflate(rowLayoutId, null);
                } else if (convertView.getId() != rowLayoutId) {
                    convertView = inflater.inflate(rowLayoutId, null);
                }
                // Image and letter setup runs inside this try, so an exception such as a null
                // image name or an empty plan name at substring is logged and the rest of the row
                // binding still runs.
                try {
                    ImageView imgPlan = ((ImageView) convertView.findViewById(R.id.img_plan));
                    TextView txtPlanLetter = ((TextView) convertView.findViewById(R.id.txt_plan_letter));
                    imgPlan.setColorFilter(null);
                    // Spaces in the image name are encoded as %20 before Picasso loads it. fit()
                    // scales the image to the ImageView's measured bounds.
                    String planIconUrl = ((Plan) items.get(position)).getImageName().replaceAll(" ", "%20");
                    Log.d("PC-new", "URL = " + planIconUrl);
                    if (planIconUrl != null) {
                        Picasso.get().load(planIconUrl).fit().into(imgPlan);
                    }
                    // When the URL points into the generic plan-icon path, the first character of
                    // the plan name is drawn over the icon. Otherwise the letter is cleared, so a
                    // recycled row does not keep another plan's letter.
                    if (planIconUrl.contains("/files/plans/plnicon/planicon_")) {
                        txtPlanLetter.setText(((Plan) items.get(position)).getPlan_name().substring(0, 1));
                        txtPlanLetter.setTypeface(typefaceHeader);
                    } else {
                        txtPlanLetter.setText("");
                    }
                } catch (Exception e) {
                    Log.e("PC-new", "PlansListAdapter.getView().ROW Exception", e);
                }
                convertView.setLayoutParams(paramWrapConent);
                View rowDivider = convertView.findViewById(R.id.row_divider);
                if (rowDivider != null) {
                    // The last row of a group hides its divider, and every other row shows it.
                    rowDivider.setVisibility(plan.is_last_row ? View.INVISIBLE : View.VISIBLE);
                }

                convertView.findViewById(R.id.lnr_buttons);

                TextView txtName = ((TextView) convertView.findViewById(R.id.txt_plans_row_name));
                if (typeface != null) {
                    txtName.setTypeface(typeface);
                }

                txtName.setText(plan.plan_name);


                // The info icon carries the shared flag, a false search-list flag and the row
                // position as its tag, so its own handling can tell which plan in this list it
                // belongs to.
                CustomImageView imgInfo = (CustomImageView) convertView.findViewById(R.id.img_plans_row_info);
                if (plan.isShared) {
                    imgInfo.isShared = true;
                } else {
                    imgInfo.isShared = false;
                }
                imgInfo.isSearchList = false;
                imgInfo.setTag(position);
                // This local variable shadows the lnrPlanEdit field, so the row's edit container
                // is handled here without changing the field.
                RelativeLayout lnrPlanEdit = (RelativeLayout) convertView.findViewById(R.id.planEditLinearClicked);

                containerPlanEditDummy = (RelativeLayout) convertView.findViewById(R.id.planEditLinearClickedDummy);

                CustomImageView imgDone = (CustomImageView) convertView.findViewById(R.id.plan_edit_page);
                // With edit mode off, the edit container is hidden. If an edit has just finished,
                // the dummy container is shown and slid to translationX +60dp over 500 ms; for
                // example, at density 2.0 that is 120 px. ObjectAnimator with a single value
                // animates from the view's current translationX to that target.
                if(!flagEdit)
                {
                    lnrPlanEdit.setVisibility(View.GONE);
                    if(isEditDone)
                    {
                        containerPlanEditDummy.setVisibility(View.VISIBLE);
                        final int newValue = (int)(60 * Resources.getSystem().getDisplayMetrics().density);
                        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(containerPlanEditDummy, "translationX", newValue);
                        bounceAnim.setDuration(500);

                        bounceAnim.start();
                    }
                }
                else
                {

                    // In edit mode only owned plans show the edit container, sliding it to -60dp;
                    // at density 3.0 that is -180 px.
                    if (!plan.isShared) {
                        lnrPlanEdit.setVisibility(View.VISIBLE);
                        final int newValue = -(int) (60 * Resources.getSystem().getDisplayMetrics().density);
                        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(lnrPlanEdit, "translationX", newValue);
                        bounceAnim.setDuration(500);

                        bounceAnim.start();
                    }

                }
                // This runs after the edit-mode block, so a shared plan row always ends with both
                // edit containers hidden whatever flagEdit and isEditDone are.
                if (plan.isShared) {
                    imgDone.isShared = true;
                    lnrPlanEdit.setVisibility(View.GONE);
                    containerPlanEditDummy.setVisibility(View.GONE);


                }
                else {
                    imgDone.isShared = false;
                }
                imgDone.isSearchList = false;
                // Like the info icon, the edit icon is tagged with the row position and flags so
                // that its handling can locate the plan.
                imgDone.setTag(position);




                TextView txtActivitiesNo = (TextView) convertView.findViewById(R.id.txt_plans_row_plan_activities_no);
                if (typeface != null) {
                    txtActivitiesNo.setTypeface(typeface);
                }
                // The activity count is shown in parentheses; for example, plan_activities 7
                // becomes "(7)".
                txtActivitiesNo.setText("(" + plan.plan_activities + ")");
                try {
                    // The alert text is set only when alert_number is not "0". Otherwise the
                    // view's text is left untouched. A null alert_number throws here and is logged
                    // by the catch.
                    if (!plan.alert_number.equals("0")) {
                        TextView alert_number = (TextView) convertView.findViewById(R.id.alert_number);
                        if (typeface != null) {
                            alert_number.setTypeface(typefaceHeader);
                        }
                        alert_number.setText(plan.alert_number);
                    }
                } catch (Exception e) {
                    Log.e("Error list", e.toString());
                }
                // setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable. Row type 1 selects the section-one selector.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackgroundDrawable(getBGDrawable(1));
                } else {
                    convertView.setBackground(getBGDrawable(1));
                }
            } else if (items.get(position).rowType().equals("Footer")) {
                if (convertView == null) {
                    convertView = inflater.inflate(footerLayoutId, null);
                } else {
                    if (convertView.getId() != footerLayoutId) {
                        convertView = inflater.inflate(footerLayoutId, null);
                    }
                }
                convertView.setLayoutParams(paramWrapConent);

                // The footer binds only the load-more label's font; its text comes from the
                // layout.
                CustomTextView txtLoadMore = (CustomTextView) convertView.findViewById(R.id.files_sub_fragment_list_footer_row_load_more);

                txtLoadMore.setTypeface(typefaceHeader);

            }
        }
        return convertView;
    }

    /**
     * DragSortListView callback with the start and end positions of a drag. A drop on its own
     * position does nothing. A move happens only when both ends are plans and both are owned or
     * both are shared; mixed drops leave the list unchanged. Without an internet connection, a
     * toast is shown and nothing moves.
     */
    @Override
    public void drop(int from, int to) {
        try {
            Log.d("PlanListAdapter drop", "PlanListAdapter drop");
            if (from == to) {

            } else {
                // Both positions pass through dataPosition, which returns them unchanged, so list
                // positions index items directly.
                from = dataPosition(from);
                to = dataPosition(to);
                if (from == -1 || to == -1) {

                } else {
                    if (items != null && items.size() >= from && items.size() >= to && planIdArrayList != null) {
                        planIdArrayList.clear();
                        PlanListRowType planListRowTypeFrom = items.get(from);
                        PlanListRowType planListRowTypeTo = items.get(to);
                        if (planListRowTypeFrom instanceof Plan && planListRowTypeTo instanceof Plan) {
                            Plan planFrom = (Plan) planListRowTypeFrom;
                            Plan planTo = (Plan) planListRowTypeTo;
                            if (!planFrom.isShared && !planTo.isShared) {
                                isSharedSetion = false;
                                if (context != null) {
                                    if (GlobalConfig.checkInternetConnection(context)) {
                                        itemReplaceFrom = planListRowTypeFrom;
                                        itemReplaceIndexFrom = from;
                                        itemReplaceIndexTo = to;
                                        // The item is removed, then inserted at the target index.
                                        // For example, from 1 to 3 in [H, A, B, C] gives [H, B, C]
                                        // and then [H, B, C, A], so A ends at index 3.
                                        items.remove(from);
                                        items.add(to, planListRowTypeFrom);
                                        notifyDataSetChanged();
                                        // Collects the new order of owned plans, scanning from the
                                        // top until the "My Projects" footer or the "Shared Projects"
                                        // header. Only plans are collected, so headers and footers
                                        // never appear among the ids sent.
                                        for (int index = 0; index < items.size(); index++) {
                                            PlanListRowType planListRowType = items.get(index);
                                            if (planListRowType != null) {
                                                if (planListRowType instanceof Plan) {
                                                    Plan plan = (Plan) planListRowType;
                                                    planIdArrayList.add(plan.plan_id);
                                                } else {
                                                    if (planListRowType instanceof PlanListFooterRow) {
                                                        PlanListFooterRow planListFooterRow = (PlanListFooterRow) planListRowType;
                                                        if (planListFooterRow.footerTag.equals("My Projects")) {
                                                            break;
                                                        }
                                                    } else {
                                                        if (planListRowType instanceof PlanListHeaderRow) {
                                                            PlanListHeaderRow planListHeaderRow = (PlanListHeaderRow) planListRowType;
                                                            if (planListHeaderRow.title.equals("Shared Projects")) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A request is sent only if at least one plan id was
                                        // gathered.
                                        if (planIdArrayList != null && planIdArrayList.size() > 0) {
                                            new PlanListRowReorder().execute();
                                        }
                                    } else {
                                        Toast toast = Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            } else if (planFrom.isShared && planTo.isShared) {
                                isSharedSetion = true;
                                if (context != null) {
                                    if (GlobalConfig.checkInternetConnection(context)) {
                                        itemReplaceFrom = planListRowTypeFrom;
                                        itemReplaceIndexFrom = from;
                                        itemReplaceIndexTo = to;
                                        items.remove(from);
                                        items.add(to, planListRowTypeFrom);
                                        notifyDataSetChanged();
                                        int index = -1;
                                        // Finds the "Shared Projects" header; plan ids are then
                                        // gathered from there up to the "Shared Plan" footer.
                                        for (index = 0; index < items.size(); index++) {
                                            PlanListRowType planListRowType = items.get(index);
                                            if (planListRowType != null) {
                                                if (planListRowType instanceof PlanListHeaderRow) {
                                                    PlanListHeaderRow planListHeaderRow = (PlanListHeaderRow) planListRowType;
                                                    if (planListHeaderRow.title.equals("Shared Projects")) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // no "Shared Projects" header found
                                        if (index >= items.size()) {
                                            index = -1;
                                        }
                                        if (items.size() >= index) {
                                            // The scan starts at the found header, which is not a
                                            // plan and is skipped. It collects shared plan ids
                                            // until the footer tagged "Shared Plan", or until the
                                            // end of the list if there is no such footer.
                                            for (; index < items.size(); index++) {
                                                PlanListRowType planListRowType = items.get(index);
                                                if (planListRowType != null) {
                                                    if (planListRowType instanceof Plan) {
                                                        Plan plan = (Plan) planListRowType;
                                                        planIdArrayList.add(plan.plan_id);
                                                    } else {
                                                        if (planListRowType instanceof PlanListFooterRow) {
                                                            PlanListFooterRow planListFooterRow = (PlanListFooterRow) planListRowType;
                                                            if (planListFooterRow.footerTag.equals("Shared Plan")) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (planIdArrayList != null && planIdArrayList.size() > 0) {
                                            new PlanListRowReorder().execute();
                                        }

                                    } else {
                                        Toast toast = Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PC-new", "PlanListAdapter drop Exception", e);
        }
    }

    /**
     * Returns the position unchanged. The -1 that drop checks for can come only from this catch
     * branch.
     */
    private int dataPosition(int position) {
        try {
            Log.d("PC-new", "PlanListAdapter dataPosition");
            return position;
        } catch (Exception e) {
            Log.e("PC-new", "PlanListAdapter dataPosition Exception", e);
            return -1;
        }
    }

    /**
     * Read-only access to mDivPos; setDivPosition is the only way it changes after construction.
     */
    public int getDivPosition() {
        return mDivPos;
    }

    public void setDivPosition(int _position) {
        mDivPos = _position;
    }

    /**
     * Row type 1 yields the section-one selector and every other value yields the section-two
     * selector. Level 1000 is set on the drawable before it is returned. getView always passes 1.
     */
    public Drawable getBGDrawable(int rowType) {
        Drawable d;
        switch (rowType) {
            case 1:
                d = context.getResources().getDrawable(R.drawable.bg_handle_section1_selector);
                break;

            default:
                d = context.getResources().getDrawable(R.drawable.bg_handle_section2_selector);
                break;
        }

        d.setLevel(1000);
        return d;
    }

    /**
     * Posts planIdArrayList to the server and reads isSharedSetion from the enclosing adapter when
     * doInBackground runs on the worker thread. On the UI thread it shows a blocking progress
     * dialog and either keeps or reverts the move that drop made.
     */
    public class PlanListRowReorder extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once per task instance and made non-cancelable, so the user
            // cannot dismiss it while the request runs; onPostExecute dismisses it on both
            // outcomes.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Builds a form-encoded POST that carries the stored token as a header, plus
                // userEmail, the type "mobile-plan-sort", select and sortOrder. The result is true
                // only for HTTP 200 with userAuth "success". A non-200 status, another userAuth
                // value, or any exception, including a missing JSON key, gives false.
                HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
                HttpPost httpPost;
                httpPost = new HttpPost("https://app-host.example/api/userDetails.php?");
                httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(context, "userEmail")));
                nameValuePairs.add(new BasicNameValuePair("type", "mobile-plan-sort"));
                if (isSharedSetion) {
                    nameValuePairs.add(new BasicNameValuePair("select", "share"));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("select", "plan"));
                }
                // sortOrder is ArrayList.toString, so ids 12, 7 and 30 are sent as "[12, 7, 30]".
                nameValuePairs.add(new BasicNameValuePair("sortOrder", planIdArrayList.toString()));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String responseJson = PlansListAdapter.convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse",responseJson);
                    JSONObject object = new JSONObject(responseJson);

                    if (object.getString("userAuth").equals("success")) {
                        // Messages passed to publishProgress reach onProgressUpdate, which only
                        // calls super, so none of them is shown to the user.
                        publishProgress(object.getString("message"));
                    } else {
                        publishProgress(object.getString("message"));
                        return false;
                    }
                } else {
                    publishProgress("Plans reordering failed.");
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                publishProgress(ex.getLocalizedMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                notifyDataSetChanged();
                isSharedSetion = false;
                itemReplaceFrom = null;
                itemReplaceIndexFrom = -1;
                itemReplaceIndexTo = -1;
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Undo runs only while a move is still recorded, that is, the item is non-null and
                // both indexes are not -1. Afterwards the fields are reset, so a second failure
                // cannot undo the same move twice.
                if (itemReplaceFrom != null && itemReplaceIndexFrom != -1 && itemReplaceIndexTo != -1 && items != null && items.size() >= itemReplaceIndexFrom && items.size() >= itemReplaceIndexTo) {
                    items.remove(itemReplaceIndexTo);
                    items.add(itemReplaceIndexFrom, itemReplaceFrom);
                    notifyDataSetChanged();
                    itemReplaceFrom = null;
                    itemReplaceIndexFrom = -1;
                    itemReplaceIndexTo = -1;
                }

            }
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, which drops line
     * breaks; the JSON parser does not need them. The stream is closed in finally even when
     * reading throws, and the platform default charset is used.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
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
}
