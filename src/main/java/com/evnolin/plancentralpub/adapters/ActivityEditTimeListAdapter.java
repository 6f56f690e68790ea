/*
 * Binds a list of UserTimeLog entries to rows of one layout, showing the user name, a prefixed
 * comment, the date and the tracked time, each set in a light typeface loaded from the app assets.
 * getView reuses a recycled row when one is passed and fills its text views from the entry at that
 * position. It also tags the edit and delete containers with the row index, so code holding those
 * views can tell which entry they belong to.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.UserTimeLog;

import java.util.ArrayList;

public class ActivityEditTimeListAdapter extends ArrayAdapter<UserTimeLog> {

    Activity context;
    /**
     * The same list handed to the superclass, so reading it by position here gives the same
     * entries the adapter counts.
     */
    ArrayList<UserTimeLog> items;
    int layoutId;
    private LayoutInflater inflater;
    Typeface typeface;

    public ActivityEditTimeListAdapter(Activity context, int layoutId, ArrayList<UserTimeLog> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = context.getLayoutInflater();
        // Loaded once per adapter and reused for every row, rather than read from the assets on
        // each bind.
        typeface = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Light.otf");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row already holds the views of layoutId, so only a missing row is inflated.
        // Inflating with a null parent means the root's layout_* attributes are not applied.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }

        // A null entry skips binding and returns the row as inflated or as recycled, so its text
        // views keep whatever they held before.
        if(items.get(position) != null)
        {
            TextView txt_activity_edit_time_list_row_user_name = (TextView) convertView.findViewById(R.id.txt_activity_edit_time_list_row_user_name);
            if(typeface != null)
                txt_activity_edit_time_list_row_user_name.setTypeface(typeface);
            txt_activity_edit_time_list_row_user_name.setText(items.get(position).user_name);

            TextView txt_activity_edit_time_list_row_comment = (TextView) convertView.findViewById(R.id.txt_activity_edit_time_list_row_comment);
            if(typeface != null)
                txt_activity_edit_time_list_row_comment.setTypeface(typeface);
            // The comment always gets the "Comment: " prefix, and string concatenation turns a
            // null comment into "Comment: null".
            txt_activity_edit_time_list_row_comment.setText("Comment: "+items.get(position).comment);

            RelativeLayout img_activity_edit_time_list_row_edit = (RelativeLayout) convertView.findViewById(R.id.txt_activity_edit_time_list_row_edit);
            // The row index is stored as the tag so a click on this container can be mapped back
            // to items.
            img_activity_edit_time_list_row_edit.setTag(position);

            RelativeLayout img_activity_edit_time_list_row_delete = (RelativeLayout) convertView.findViewById(R.id.txt_activity_edit_time_list_row_delete);
            img_activity_edit_time_list_row_delete.setTag(position);

            TextView txt_activity_edit_time_list_row_date = (TextView) convertView.findViewById(R.id.txt_activity_edit_time_list_row_date);
            if(typeface != null)
                txt_activity_edit_time_list_row_date.setTypeface(typeface);
            txt_activity_edit_time_list_row_date.setText(items.get(position).date);

            TextView txt_activity_edit_time_list_row_time = (TextView) convertView.findViewById(R.id.txt_activity_edit_time_list_row_time);
            if(typeface != null)
                txt_activity_edit_time_list_row_time.setTypeface(typeface);
            txt_activity_edit_time_list_row_time.setText(items.get(position).track_time);
        }
        return convertView;
    }
}
