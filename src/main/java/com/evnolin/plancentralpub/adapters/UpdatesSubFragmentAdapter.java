/*
 * Binds each UpdatesListObject in the list to one row of an update feed. getView inflates or
 * reuses a row, caches its views in a ViewHolder kept as the row's tag, loads the profile photo
 * with Picasso, and fills the text views. The activity name is HTML: its attachment caption is
 * bracketed and trimmed, then flattened to one line of plain text. The event type string then
 * picks the wording of the action line, whether a separate user-name line is shown, and the
 * timestamp line, which every recognised type formats the same way from epoch seconds. Fonts are
 * loaded once in the constructor and applied again on each bind.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.UpdatesListObject;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpdatesSubFragmentAdapter extends ArrayAdapter<UpdatesListObject> {
    /**
     * The same list given to the superclass, so getView reads the very rows the ArrayAdapter
     * counts; changes to it show only after the adapter is notified.
     */
    ArrayList<UpdatesListObject> items;
    Activity context;
    /**
     * Row layout resource, inflated by getView for each new row and also passed to the superclass.
     */
    int layoutId;
    /**
     * Light face for the detail lines and medium face for the plan name, created from the bundled
     * font assets once per adapter rather than on every bind.
     */
    private Typeface typeface;
    private Typeface typefaceMedium;

    LayoutInflater vi;
    private static final int MAX_WIDTH = 256;
    private static final int MAX_HEIGHT = 192;
    int size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));

    private LayoutInflater inflater;

    /**
     * Caches the image view and five text views of one row, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView img_user_profile_image;
        TextView tvPlanName,tvActName,tvActType,tvEvtTime,tvUserName;
    }

    /**
     * Takes an Activity because both the layout inflater and the two font files come from it.
     */
    public UpdatesSubFragmentAdapter(Activity activity, int resourceId, ArrayList<UpdatesListObject> objects) {
        super(activity, resourceId, objects);
        this.context = activity;
        this.items = objects;
        this.layoutId = resourceId;
        inflater = activity.getLayoutInflater();
        typeface = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");
        typefaceMedium = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Medium.otf");
        vi = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;



        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            convertView = vi.inflate(layoutId, null);

            holder = new ViewHolder();
            holder.img_user_profile_image = (ImageView) convertView
                    .findViewById(R.id.img_user_profile_image);

            holder.tvPlanName = (TextView) convertView.findViewById(R.id.tvPlanName);
            holder.tvActName = (TextView) convertView.findViewById(R.id.tvActName);
            holder.tvActType = (TextView) convertView.findViewById(R.id.tvActType);
            holder.tvEvtTime = (TextView) convertView.findViewById(R.id.tvEvtTime);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String imageUrl = items.get(position).profile_photo_url;
        // A recycled image view may still carry a color filter, and clearing it before the load
        // keeps the new photo unfiltered.
        holder.img_user_profile_image.setColorFilter(null);
        // Picasso shows the broken placeholder until the download finishes, then scales the photo
        // to the view's measured bounds and crops the overflow around the center; loading into a
        // reused view replaces that view's earlier pending request.
        Picasso.get().load(imageUrl)
                .fit().centerCrop()
                .placeholder(R.drawable.broken)
                .into(holder.img_user_profile_image);


        if(typefaceMedium!=null) {
            holder.tvPlanName.setTypeface(typefaceMedium);
        }

        if(typeface!=null) {
            holder.tvActName.setTypeface(typeface);
            holder.tvActType.setTypeface(typeface);
            holder.tvEvtTime.setTypeface(typeface);
            holder.tvUserName.setTypeface(typeface);
        }

        holder.tvPlanName.setText(items.get(position).listName);


        // evtActName holds HTML and must be non-null, because replace is called on it directly.
        String name = items.get(position).evtActName;

        // These marker pairs wrap an attachment's file name in square brackets: the opening
        // bracket goes right after the name span's opening tag and the closing bracket right after
        // its closing tag, so the plain text reads like "[report.pdf] " followed by the size text.
        String html_stamp = "attachment__name\">";
        String html_stamp_replace = "attachment__name\">[";

        String html_stamp_end = "</span> <span class=\"attachment__size\">";
        String html_stamp_end_replace = "</span>] <span class=\"attachment__size\">";

        String html_stamp_remove_end = "</span></figcaption>";


        // <br> tags become plain spaces, so the pieces they separated stay space-separated in the
        // single-line result.
        name = name.replace("<br>", " ");

        name = name.replace(html_stamp, html_stamp_replace);

        name = name.replace(html_stamp_end, html_stamp_end_replace);

        // Only the first closing figcaption is located; indexOf gives -1 when there is none, and
        // the name then passes through unchanged.
        int endPos = name.indexOf(html_stamp_remove_end);

        // Drop the caption text between the first tag and the closing figcaption
        if (endPos >= 0){

            String head = name.substring(0, endPos);
            String end_string = name.substring(endPos);

            // If no '>' comes before the figcaption end, startPos is -1 and head becomes empty,
            // so only the tail from the figcaption end onward remains.
            int startPos = head.indexOf(">");

            // For example, head "Note<b>x</b> y" has its first '>' at index 6, so head becomes
            // "Note<b>" and the result is "Note<b></span></figcaption>", whose plain text is
            // "Note".
            head = head.substring(0, startPos + 1);

            head = head + end_string;

            name = head;
        }


        // Legacy mode parses the HTML into styled text; toString keeps only the characters, so the
        // tags are gone and block breaks show up as newlines, which the next step turns into
        // spaces.
        Spanned outputSpan = HtmlCompat.fromHtml(name, HtmlCompat.FROM_HTML_MODE_LEGACY);
        String output = outputSpan.toString();

        output = output.replace("\n", " ");

        holder.tvActName.setText(output);

        // evtType must be non-null, since equals is called on it. A type that matches no branch
        // leaves the action, user-name and time lines as they were, which on a recycled row means
        // another item's text.
        String event_type = items.get(position).evtType;

        // Creation, deletion and the two topic types show the label followed by the user's full
        // name and hide the user-name line. Every branch sets that visibility because a recycled
        // row may have had the line shown by a change branch.
        if(event_type.equals("act_created")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_act_created)
                    + " " + items.get(position).userFullName;
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            // evtTime is whole seconds since the epoch as a decimal string; multiplying by 1000
            // gives the milliseconds Date expects, so "90" becomes 90000 ms. A non-numeric or null
            // value makes parseLong throw NumberFormatException. The formatter uses the device's
            // default locale and time zone.
            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_deleted")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_act_deleted)
                    + " " + items.get(position).userFullName;
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_status_chage")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_act_status_chage)
                    + " " + items.get(position).evtActNewStatus;
            holder.tvActType.setText(task);

            holder.tvUserName.setVisibility(View.VISIBLE);

            String userName = getContext().getResources().getString(R.string.user_updates_event_user_name) + " " +
                    items.get(position).userFullName;
            holder.tvUserName.setText(userName);


            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_priority_change")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_act_priority_change)
                    + " " + items.get(position).evtActNewPriority;
            holder.tvActType.setText(task);

            holder.tvUserName.setVisibility(View.VISIBLE);

            String userName = getContext().getResources().getString(R.string.user_updates_event_user_name) + " " +
                    items.get(position).userFullName;
            holder.tvUserName.setText(userName);


            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_due_date_change")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_act_due_date_change)
                    + " " + items.get(position).evtActNewDueDate;
            holder.tvActType.setText(task);

            holder.tvUserName.setVisibility(View.VISIBLE);

            String userName = getContext().getResources().getString(R.string.user_updates_event_user_name) + " " +
                    items.get(position).userFullName;
            holder.tvUserName.setText(userName);


            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("plan_notes")){
            String task  =  items.get(position).userFullName + " "
                    + getContext().getResources().getString(R.string.user_updates_event_plan_notes);
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_notes")){
            String task  =  items.get(position).userFullName + " "
                    + getContext().getResources().getString(R.string.user_updates_event_act_notes);
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("plan_att")){
            String task  =  items.get(position).userFullName + " "
                    + getContext().getResources().getString(R.string.user_updates_event_plan_att);
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("act_att")){
            String task  =  items.get(position).userFullName + " "
                    + getContext().getResources().getString(R.string.user_updates_event_act_att);
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }else if(event_type.equals("plan_comments")){
            String task  =  items.get(position).userFullName + " "
                    + getContext().getResources().getString(R.string.user_updates_event_plan_comments);
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        } else if(event_type.equals("topic_discussion")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_topic_discussion)
                    + " " + items.get(position).userFullName;
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        } else if(event_type.equals("topic_comment")){
            String task  =  getContext().getResources().getString(R.string.user_updates_event_topic_comment)
                    + " " + items.get(position).userFullName;
            holder.tvActType.setText(task);
            holder.tvUserName.setVisibility(View.GONE);

            Date evtTime = new Date(Long.parseLong(items.get(position).evtTime)*1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            String dateStr =  getContext().getResources().getString(R.string.user_updates_event_time) + " "
                    + formatter.format(evtTime);
            holder.tvEvtTime.setText(dateStr);
        }

        return convertView;
    }
}
