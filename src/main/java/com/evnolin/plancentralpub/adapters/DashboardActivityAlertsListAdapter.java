/*
 * Builds rows for a list of activity alerts, each with a name, a status text with a matching color
 * bar, a reformatted due date and a priority, in a light font loaded once in the constructor.
 * getView reuses the recycled row and fills each field from the item at that position. Any
 * exception is logged rather than thrown, and getView returns the row as far as it was bound.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ActivityAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DashboardActivityAlertsListAdapter extends
        ArrayAdapter<ActivityAlert> {
    Activity context;
    ArrayList<ActivityAlert> items;
    int layoutId;
    private LayoutInflater inflater = null;
    private Typeface typeface;
    LayoutInflater layoutInflater;

    public DashboardActivityAlertsListAdapter(Activity context, int layoutId,
                                              ArrayList<ActivityAlert> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = context.getLayoutInflater();
        typeface = Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeue-Light.otf");
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates layoutId without a
        // parent.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }
        // Any failure while binding, such as a null actStatus or actEndDate reaching
        // equalsIgnoreCase or equals, lands in the outer catch, so the row comes back partly
        // filled and the list keeps drawing.
        try {
            if (items.get(position) != null) {

                TextView txtActName = convertView
                        .findViewById(R.id.txt_activities_list_row_name);
                if (typeface != null) {
                    txtActName.setTypeface(typeface);
                }
                txtActName.setText(items.get(position).actName);

                TextView txtStatus = convertView
                        .findViewById(R.id.txt_status);
                if (typeface != null) {
                    txtStatus.setTypeface(typeface);
                }
                txtStatus.setText(items.get(position).actStatus);

                View viewStatusColor = convertView
                        .findViewById(R.id.status_color);

                RelativeLayout relativeLayout = convertView
                        .findViewById(R.id.rel_background);
                // Status matching ignores case, so "done" and "DONE" both pick the done color; a
                // status outside the six named values falls through to the other color.
                if (items.get(position).actStatus
                        .equalsIgnoreCase("To Do")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_todo_dark));
                } else if (items.get(position).actStatus
                        .equalsIgnoreCase("Doing")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_doing_dark));
                } else if (items.get(position).actStatus
                        .equalsIgnoreCase("Hold")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_hold_dark));
                } else if (items.get(position).actStatus
                        .equalsIgnoreCase("Pending")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_pending_dark));
                } else if (items.get(position).actStatus
                        .equalsIgnoreCase("Done")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_done_dark));
                } else if (items.get(position).actStatus
                        .equalsIgnoreCase("Late")) {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_late_dark));
                } else {
                    viewStatusColor
                            .setBackgroundColor(convertView.getResources()
                                    .getColor(R.color.metronic_other_dark));
                }
                TextView txtDueDate = convertView
                        .findViewById(R.id.txt_due_date);
                if (typeface != null) {
                    txtDueDate.setTypeface(typeface);
                }

                // An actEndDate equal to this literal hides the due-date label with INVISIBLE,
                // which keeps its space in the row.
                if (!items.get(position).actEndDate.equals("0000-00-00")) {
                    // Set back to VISIBLE explicitly because a recycled row may have hidden it.
                    txtDueDate.setVisibility(View.VISIBLE);
                    String actEndDate = "";
                    // The stored date is expected as an abbreviated month name, a day and a year,
                    // and is rewritten with a two-digit month number, so Mar becomes 03 while day
                    // and year keep their form. Both formats use the device's default locale, so
                    // month names are parsed in that language.
                    SimpleDateFormat input_format = new SimpleDateFormat(
                            "MMM d, yyyy");
                    Date date;
                    try {
                        date = input_format.parse(items.get(position).actEndDate);
                        actEndDate = new SimpleDateFormat("MM d, yyyy")
                                .format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // On a parse failure actEndDate stays empty, so the line below still sets
                        // just "Due: " but the label remains hidden.
                        txtDueDate.setVisibility(View.INVISIBLE);
                    }

                    txtDueDate.setText("Due: " + actEndDate);
                } else {
                    txtDueDate.setVisibility(View.INVISIBLE);
                }


                TextView txtPriority = convertView
                        .findViewById(R.id.txt_priority);
                if (typeface != null) {
                    txtPriority.setTypeface(typeface);
                }
                txtPriority.setText(items.get(position).actPriority);
            }
        } catch (Exception e) {
            Log.e("PC_new", "DashboardActivityAlertsListAdapter.getView.Exception", e);
        }
        return convertView;
    }
}
