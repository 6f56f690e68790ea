/*
 * Backs a searchable list of plans: getView binds plan rows from items, the list handed to
 * ArrayAdapter, and CustomFilter refills that same list from the separate allPlans list. Filter
 * runs performFiltering on a worker thread and publishResults on the UI thread, so matching
 * happens off the UI thread and the list is changed only in publishResults. An empty query
 * restores every plan, a non-empty one keeps plans whose name contains it ignoring case, and a
 * null query leaves the list unchanged.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.Plan;

import java.util.ArrayList;
import java.util.Locale;

public class SlidePanelSearchListAdapter extends ArrayAdapter<Plan>
{
    Activity context;
    ArrayList<Plan> items;
    int rowLayoutId;
    ArrayList<Plan> allPlans;
    private CustomFilter customFilter;
    /**
     * Lock held while performFiltering reads allPlans; nothing else in this class takes it.
     */
    private final Object mLock = new Object();

    private LayoutInflater inflater;
    private Typeface typeface;

    public SlidePanelSearchListAdapter(
            Activity context,
            int resource,
            ArrayList<Plan> arrayPlans,
            ArrayList<Plan> arrayAllPlans)
    {
        super(context, resource, arrayPlans);

        this.context=context;
        this.items=arrayPlans;
        this.rowLayoutId=resource;

        inflater=context.getLayoutInflater();

        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");

        this.allPlans=arrayAllPlans;

        customFilter = new CustomFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null)
        {
            convertView = inflater.inflate(rowLayoutId, null);
        }

        // A null entry returns the view untouched, so a recycled view keeps whatever it last
        // showed.
        if(items.get(position)==null) {
            return convertView;
        }

        // Only entries whose rowType() is "Row" are bound; other types get the inflated or
        // recycled view as it is.
        if(items.get(position).rowType().equals("Row")) {

            Plan item = items.get(position);

            TextView txtRowName = (TextView) convertView.findViewById(R.id.txt_plans_row_name);
            if (typeface != null)
                txtRowName.setTypeface(typeface);
            txtRowName.setText(item.plan_name);

            TextView txtRowPlanActivitiesNo = (TextView) convertView.findViewById(R.id.txt_plans_row_plan_activities_no);
            if (typeface != null)
                txtRowPlanActivitiesNo.setTypeface(typeface);

            // The activity count is wrapped in parentheses, so 4 is shown as "(4)".
            txtRowPlanActivitiesNo.setText("(" + item.plan_activities + ")");
        }

        return convertView;

    }

    @Override
    public Filter getFilter() {
        try {
            Log.d("SlidePanelSearchListAdapter getFilter", "SlidePanelSearchListAdapter getFilter");

            // The same CustomFilter created in the constructor is handed out on every call.
            if (customFilter != null) {
                return customFilter;
            } else {
                return null;
            }
        }
        catch (Exception e) {
            Log.e("SlidePanelSearchListAdapter getFilter Exception", "SlidePanelSearchListAdapter getFilter Exception");
            e.printStackTrace();
        }

        return null;
    }

    public class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<Plan> filterList = new ArrayList<>();

            try {
                Log.d("SlidePanelSearchListAdapter CustomFilter performFiltering", "SlidePanelSearchListAdapter CustomFilter performFiltering");

                // A null constraint or null allPlans leaves results with no values, which
                // publishResults then ignores.
                if (constraint != null && allPlans != null) {

                    if (constraint.length() == 0) {
                        synchronized (mLock) {
                            // The empty-query case passes allPlans itself, not a copy, as the
                            // result list.
                            results.values = allPlans;
                            results.count = allPlans.size();
                        }
                    } else {
                        synchronized (mLock) {
                            int count = allPlans.size();
                            int i = 0;
                            while (i < count) {
                                Plan p = allPlans.get(i);
                                // Both sides are lower-cased in the default locale, so "pro"
                                // matches a plan named "My Project".
                                if ((p.plan_name.toString().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase()))) {
                                    filterList.add(p);
                                }
                                i++;
                            }
                            results.values = filterList;
                            results.count = filterList.size();
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e("SlidePanelSearchListAdapter CustomFilter performFiltering Exception", "SlidePanelSearchListAdapter CustomFilter performFiltering Exception");
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                Log.d("SlidePanelSearchListAdapter CustomFilter publishResults", "SlidePanelSearchListAdapter publishResults performFiltering");

                // Now we have to inform the adapter about the new list filtered
                if (results != null && results.values instanceof ArrayList<?> && items != null) {
                    // items is the list ArrayAdapter holds, so clearing and refilling it changes
                    // what the adapter reports and draws; with no matches the list stays empty and
                    // the view is told its data is invalid rather than changed.
                    items.clear();
                    ArrayList<Plan> filtered = (ArrayList<Plan>) results.values;
                    // Let the adapter know about the updated list
                    if (results.count > 0)
                    {
                        // Just add into the array passed in the constructor
                        for (int i = 0; i < filtered.size(); i++)
                            items.add(filtered.get(i));
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }
            catch (Exception e) {
                Log.e("SlidePanelSearchListAdapter CustomFilter publishResults Exception", "SlidePanelSearchListAdapter CustomFilter publishResults Exception");
                e.printStackTrace();
            }
        }
    }
}
