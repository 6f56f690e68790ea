/*
 * Builds a filter screen as an animated expandable list with two fixed groups, each holding two
 * child entries, and keeps at most one group open when groups are opened by click. onCreate fills
 * a header list and a map from header text to children, hands both to the adapter, then installs a
 * group-click listener. That listener uses previousGroup to collapse the last opened group
 * whenever a different one expands.
 */
package view.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.evnolin.plancentralpub.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.pojo.FilterGroupChild;

import view.adapters.ExpandableListFilterAdapter;
import view.customs.AnimatedExpandableListView;

public class FilterForActivitys extends Activity {

    AnimatedExpandableListView listFilter;
    /**
     * Set to -1 when no group is open, otherwise the index of the group most recently expanded by
     * a click.
     */
    private int previousGroup = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_for_activitys);
        listFilter = (AnimatedExpandableListView) findViewById(R.id.list_filter);

        List<String> listDataHeader = new ArrayList<String>();
        HashMap<String, ArrayList<FilterGroupChild>> listDataChild = new HashMap<String, ArrayList<FilterGroupChild>>();

        // Adding header and child data
        listDataHeader.add("Assigned to");
        ArrayList<FilterGroupChild> assignedToChildren = new ArrayList<>();
        assignedToChildren.add(new FilterGroupChild(1, "type 1", 0));
        assignedToChildren.add(new FilterGroupChild(1, "type 1", 0));
        // Children are keyed by header text, so two headers with equal text would share one map
        // entry, and the later put would replace the earlier list.
        listDataChild.put(listDataHeader.get(0), assignedToChildren);

        listDataHeader.add("Created By");
        ArrayList<FilterGroupChild> createdByChildren = new ArrayList<>();
        createdByChildren.add(new FilterGroupChild(1, "type 1", 0));
        createdByChildren.add(new FilterGroupChild(1, "type 2", 0));
        listDataChild.put(listDataHeader.get(1), createdByChildren);

        ExpandableListFilterAdapter listAdapter = new ExpandableListFilterAdapter(getApplicationContext(), listDataHeader, listDataChild);
        listFilter.setAdapter(listAdapter);
        listFilter.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Example: group 0 is open and group 1 is clicked, so 1 expands, 0 collapses and
                // previousGroup becomes 1; clicking 1 again collapses it and resets the field to
                // -1.
                if (listFilter.isGroupExpanded(i)) {
                    listFilter.collapseGroupWithAnimation(i);
                    previousGroup = -1;
                } else {
                    listFilter.expandGroupWithAnimation(i);
                    if (previousGroup != -1) {
                        listFilter.collapseGroupWithAnimation(previousGroup);
                    }
                    previousGroup = i;
                }
                // Returning true marks the click as handled, so the list's default toggle does not
                // also run on top of the animated one.
                return true;
            }
        });
    }
}
