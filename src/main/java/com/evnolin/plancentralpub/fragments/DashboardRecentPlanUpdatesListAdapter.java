/*
 * Renders a mixed list of plan-name headers and update rows for the recent plan updates screen.
 * Each item reports isHeader(). Header items are cast to DashboardRecentPlanUpdateListHeader and
 * drawn with the header layout. Other items are cast to DashboardRecentPlanUpdateRow and drawn
 * with the row layout, which has four text fields. The adapter keeps the list it was given and
 * reads it by position on each getView call.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.DashboardRecentPlanUpdateListHeader;
import com.evnolin.plancentralpub.classes.DashboardRecentPlanUpdateRow;
import com.evnolin.plancentralpub.classes.IsHeaderInterface;

import java.util.ArrayList;

public class DashboardRecentPlanUpdatesListAdapter extends ArrayAdapter<IsHeaderInterface> {
    Activity context;
    ArrayList<IsHeaderInterface> items;
    int layoutId;
    private LayoutInflater inflater;
    /**
     * Holds the constructor's resource argument, used as the header layout; layoutId is the row
     * layout.
     */
    int haederLayoutId;
    private Typeface faceLight;

    /**
     * resource is the header layout and layoutId is the row layout; layoutId is also passed to
     * ArrayAdapter as its text view id argument.
     */
    public DashboardRecentPlanUpdatesListAdapter(Activity context, int resource, int layoutId,
                                                 ArrayList<IsHeaderInterface> objects) {
        super(context, resource, layoutId, objects);
        this.context = context;
        this.items = objects;
        this.layoutId = layoutId;
        this.haederLayoutId = resource;
        this.inflater = this.context.getLayoutInflater();
        // Loaded once per adapter so that getView only has to apply it; the asset file must be
        // present in the app's assets.
        faceLight = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts from the recycled view; when the item at position is null, that view is returned
        // untouched, and it may itself be null.
        View update = convertView;
        if (items.get(position) != null) {
            if (items.get(position).isHeader()) {
                DashboardRecentPlanUpdateListHeader tempHeader = (DashboardRecentPlanUpdateListHeader) items
                        .get(position);
                // A null convertView gets a freshly inflated header; a non-null one is kept only
                // when its id equals the header layout id, otherwise a new header view is
                // inflated.
                if (update == null) {
                    update = inflater.inflate(haederLayoutId, null);
                } else {
                    if (update.getId() != haederLayoutId) {
                        update = inflater.inflate(haederLayoutId, null);
                    }
                }
                TextView header = (TextView) update
                        .findViewById(R.id.txt_dashboard_recent_plan_updates_plan_name);
                if (faceLight != null) {
                    header.setTypeface(faceLight);
                }
                header.setText(tempHeader.planName);
            } else {
                DashboardRecentPlanUpdateRow tempData = (DashboardRecentPlanUpdateRow) items
                        .get(position);
                if (update == null) {
                    update = inflater.inflate(layoutId, null);
                } else {
                    if (update.getId() != layoutId) {
                        update = inflater.inflate(layoutId, null);
                    }
                }

                TextView title = (TextView) update
                        .findViewById(R.id.txt_dashboard_recent_plan_updates_list_row_title);
                TextView subTitle = (TextView) update
                        .findViewById(R.id.txt_dashboard_recent_plan_updates_list_row_sub_title);
                TextView by = (TextView) update
                        .findViewById(R.id.txt_dashboard_recent_plan_updates_list_row_by);
                TextView on = (TextView) update
                        .findViewById(R.id.img_dashboard_recent_plan_updates_list_row_date);

                if (faceLight != null) {
                    title.setTypeface(faceLight);
                    subTitle.setTypeface(faceLight);
                    by.setTypeface(faceLight);
                    on.setTypeface(faceLight);
                }
                // The colour span starts one past the title_href length, so only the colon keeps
                // the default colour; for example title_href "Plan" and title "Budget" give "Plan:
                // Budget", coloured from index 5 (the space) to 12.
                String updateText = tempData.title_href + ": "
                        + tempData.title;
                SpannableStringBuilder str = new SpannableStringBuilder(updateText);
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#475a64")), tempData.title_href.length() + 1, updateText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // updateType goes in the title, the coloured text in the subtitle, the author in
                // by, and the date after a fixed "Date: " label.
                title.setText(tempData.updateType);
                subTitle.setText(str);
                by.setText(tempData.by);
                on.setText("Date: " + tempData.on);
            }
        }
        return update;
    }
}
