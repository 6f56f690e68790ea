/*
 * Shows a list of activity time logs, filling each row's title with the log's name and its time
 * text with tot_time, both in a light font loaded from assets.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ActivityTimeLog;

import java.util.ArrayList;

public class TimeLogListAdapter extends ArrayAdapter<ActivityTimeLog>
{
    Activity context;
    ArrayList<ActivityTimeLog> items;
    int layoutId;

    private LayoutInflater inflater;
    private Typeface typeface;

    public TimeLogListAdapter(
            Activity context,
            int resource,
            ArrayList<ActivityTimeLog> arrayItem)
    {
        super(context, resource, arrayItem);

        this.context=context;
        this.items=arrayItem;
        this.layoutId=resource;

        inflater=context.getLayoutInflater();

        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null)
        {
            // Rows are inflated only when no recycled view is given; a recycled view is refilled
            // below.
            convertView = inflater.inflate(layoutId, null);
        }

        // A null entry returns the view as it is, so a recycled row keeps its earlier text.
        if(items.get(position)==null) {
            return convertView;
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.txt_time_log_list_row_title);
        if (typeface != null)
            titleTextView.setTypeface(typeface);

        titleTextView.setText(items.get(position).name);

        TextView timeTextView = (TextView) convertView.findViewById(R.id.txt_time_log_list_row_time);
        if (typeface != null)
            timeTextView.setTypeface(typeface);

        timeTextView.setText(items.get(position).tot_time);

        return convertView;
    }
}
