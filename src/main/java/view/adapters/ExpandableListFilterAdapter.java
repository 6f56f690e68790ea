/*
 * Serves an expandable list. Each group is one entry of headers, and its children are the list
 * stored in the map under that header's text. Group and child rows are built in code, reused
 * through convertView and rebound on each call. Ids are plain positions.
 */
package view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.pojo.FilterGroupChild;

/**
 * Filter headings as groups, each with the choices stored under its text; a choice shows its name
 * and whether it is selected. Rows are built in code.
 */
public class ExpandableListFilterAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> headers;
    /**
     * Lists are looked up by header text, so two headers with the same text share one list.
     */
    private final HashMap<String, ArrayList<FilterGroupChild>> children;

    public ExpandableListFilterAdapter(Context context, List<String> headers, HashMap<String, ArrayList<FilterGroupChild>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<FilterGroupChild> list = children.get(headers.get(groupPosition));
        // A header with no list in the map shows as a group with no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The ids are positions, so they change whenever the data moves, and that is why stable ids
     * are off.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is always a TextView built below, so the cast holds. A null
        // convertView makes a new one.
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(context);
            header.setTextSize(16);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextColor(0xFF212121);
            int pad = dp(12);
            header.setPadding(dp(40), pad, pad, pad);
        }
        header.setText(headers.get(groupPosition));
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled child view is always a CheckBox built here, so the cast holds.
        CheckBox row = (CheckBox) convertView;
        if (row == null) {
            row = new CheckBox(context);
            row.setTextColor(0xFF212121);
            // The list handles the taps; the box only shows the choice's state.
            row.setClickable(false);
            row.setFocusable(false);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
        }
        FilterGroupChild child = (FilterGroupChild) getChild(groupPosition, childPosition);
        row.setText(child.getName());
        // Only a selected value of 1 checks the box; 0 or any other value leaves it unchecked.
        row.setChecked(child.getSelected() == 1);
        return row;
    }

    private int dp(int value) {
        // Scales by the screen density and truncates. At density 2.75, 12 dp gives 33 px and 40 dp
        // gives 110 px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
