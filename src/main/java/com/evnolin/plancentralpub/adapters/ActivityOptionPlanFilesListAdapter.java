/*
 * Shows the files attached to a plan, one PlanFile per row, with a Picasso-loaded preview, the
 * original file name, a comment, a formatted upload date, the upload time and a readable size.
 * Each bind reuses a recycled row when one is given and hides the edit and delete icons and the
 * added-by details. It also tags the name, edit and delete views with the row index. Both the date
 * and the time labels are derived from addedOn, and the size label from attSize.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityOptionPlanFilesListAdapter extends ArrayAdapter<PlanFile> {

    Activity context;
    ArrayList<PlanFile> items;
    int layoutId;
    private LayoutInflater inflater;
    Typeface typeface;
    private AQuery aQuery;
    /**
     * Medium-weight typeface, used only for the file name.
     */
    Typeface typefaceTitle;

    public ActivityOptionPlanFilesListAdapter(Activity context, int layoutId, ArrayList<PlanFile> items) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        inflater = context.getLayoutInflater();
        typeface = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Light.otf");
        aQuery = new AQuery(context);
        typefaceTitle = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Medium.otf");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
        }

        if(items.get(position) != null)
        {
            ImageView img_activity_option_plan_files_row_file_image = (ImageView) convertView.findViewById(R.id.img_activity_option_plan_files_row_file_image);
            Picasso.get().load(items.get(position).src).error(R.drawable.no_image).into(img_activity_option_plan_files_row_file_image);

            TextView txt_activity_option_plan_files_row_name = (TextView) convertView.findViewById(R.id.txt_activity_option_plan_files_row_name);
            if(typefaceTitle != null)
                txt_activity_option_plan_files_row_name.setTypeface(typefaceTitle);
            txt_activity_option_plan_files_row_name.setText(items.get(position).attOgName);
            // The name view also carries the row index, so a tap on the name can be resolved to
            // items.
            txt_activity_option_plan_files_row_name.setTag(position);

            ImageView img_activity_option_plan_files_row_edit = (ImageView) convertView.findViewById(R.id.img_activity_option_plan_files_row_edit);
            img_activity_option_plan_files_row_edit.setTag(position);
            // The edit and delete icons are tagged but then hidden on every bind, so this adapter
            // never shows them.
            img_activity_option_plan_files_row_edit.setVisibility(View.GONE);

            ImageView img_activity_option_plan_files_row_delete = (ImageView) convertView.findViewById(R.id.img_activity_option_plan_files_row_delete);
            img_activity_option_plan_files_row_delete.setTag(position);
            img_activity_option_plan_files_row_delete.setVisibility(View.GONE);

            TextView txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
            if(typeface != null)
                txt_comment.setTypeface(typeface);
            txt_comment.setText(items.get(position).attComments);

            TextView txt_activity_option_plan_files_by_name = (TextView) convertView.findViewById(R.id.txt_activity_option_plan_files_by_name);
            if(typeface != null)
                txt_activity_option_plan_files_by_name.setTypeface(typeface);
            txt_activity_option_plan_files_by_name.setText(items.get(position).addedByV);
            // The added-by name is filled in but hidden, along with its container.
            txt_activity_option_plan_files_by_name.setVisibility(View.GONE);

            LinearLayout linear_activity_option_plan_files_row_by_container = (LinearLayout) convertView.findViewById(R.id.linear_activity_option_plan_files_row_by_container);
            linear_activity_option_plan_files_row_by_container.setVisibility(View.GONE);

            TextView txt_activity_option_plan_files_comments = (TextView) convertView.findViewById(R.id.txt_activity_option_plan_files_comments);
            if(typeface != null)
                txt_activity_option_plan_files_comments.setTypeface(typeface);

            String dateString = "";
            // addedOn is parsed as year-month-day hours:minutes:seconds and reformatted to
            // abbreviated month, unpadded day, year and 24-hour time. A ParseException leaves the
            // label empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date addedOnDate = null;
            try {
                addedOnDate = sdf.parse(items.get(position).addedOn);
                SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyy HH:mm");
                dateString = formatter.format(addedOnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            txt_activity_option_plan_files_comments.setText(dateString);

            TextView txt_activity_option_plan_files_time = (TextView) convertView.findViewById(R.id.time);
            if(typeface != null)
                txt_activity_option_plan_files_time.setTypeface(typeface);
            // Cuts off the fixed-width date prefix. For the format above, index 11 is the first
            // hour digit, so the label gets HH:mm:ss. A value shorter than 11 characters throws
            // StringIndexOutOfBoundsException.
            txt_activity_option_plan_files_time.setText(items.get(position).addedOn.substring(11,items.get(position).addedOn.length()));

            TextView txt_activity_option_plan_files_size = (TextView) convertView.findViewById(R.id.txt_activity_option_plan_files_size);
            if(typeface != null)
                txt_activity_option_plan_files_size.setTypeface(typeface);
            String filesize = items.get(position).attSize;
            // A non-numeric attSize throws NumberFormatException, which getView does not catch.
            float size = Float.parseFloat(filesize);

            // size is given in KB
            if( size > 1048576)
            {
                size = size/(1048576);
                filesize = String.format("%.02f GB", size);
            }
            else if(size > 1024)
            {
                size = size/(1024);
                filesize = String.format("%.02f MB", size);
            }
            else
                filesize = String.format("%.02f KB", size);

            txt_activity_option_plan_files_size.setText(filesize);

        }
        return convertView;
    }
}
