/*
 * Shows a discussion list that mixes section headers with discussion entries, both held as
 * IsHeaderInterface items and told apart by isHeader(). getView casts each item to its concrete
 * header or discussion type, then inflates or reuses a row of the matching layout. Header rows get
 * only their title text. Discussion rows get a profile image loaded by Picasso with a fallback
 * drawable, a bracketed comment, a title, a one-line plain-text version of the HTML description
 * with attachment names put in square brackets, the user name, and the check date reformatted and
 * joined to the show time.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListDiscussion;
import com.evnolin.plancentralpub.classes.ActivityOptionsDiscussionListHaeder;
import com.evnolin.plancentralpub.classes.IsHeaderInterface;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityOptionDiscussionListAdapter extends ArrayAdapter<IsHeaderInterface> {

    Activity context;
    ArrayList<IsHeaderInterface> items;
    int layoutId;
    private LayoutInflater inflater;
    private Typeface typeface;
    private Typeface typefaceMedium;
    /**
     * Layout for section header rows, kept apart from layoutId, which is used for discussion rows.
     */
    int haederLayoutId;
    private AQuery aQuery;

    public ActivityOptionDiscussionListAdapter(Activity context, int haederLayoutId, int layoutId, ArrayList<IsHeaderInterface> items) {
        // Passes the header layout as the resource and layoutId as the text view id to
        // ArrayAdapter. getView is overridden here, so the superclass's own row creation with
        // those ids is not used.
        super(context, haederLayoutId, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.haederLayoutId = haederLayoutId;
        inflater = context.getLayoutInflater();
        typeface = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Light.otf");
        typefaceMedium = Typeface.createFromAsset(this.context.getAssets(),"HelveticaNeue-Medium.otf");

        aQuery = new AQuery(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null item skips binding and returns convertView unchanged, which is null when nothing
        // was recycled.
        if(items.get(position) != null)
        {
            if (items.get(position).isHeader()) {
                // The cast relies on isHeader() being true only for
                // ActivityOptionsDiscussionListHaeder items. Any other item returning true throws
                // ClassCastException.
                ActivityOptionsDiscussionListHaeder activityOptionsDiscussionListHaeder = (ActivityOptionsDiscussionListHaeder) items.get(position);

                // A recycled view is kept only when its view id equals the header layout resource
                // id; otherwise a fresh header row is inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(this.haederLayoutId, null);
                }else if (convertView.getId()!= this.haederLayoutId) {
                    convertView = inflater.inflate(this.haederLayoutId, null);
                }

                TextView txt_activity_option_discussion_list_section_header_row_date = (TextView) convertView.findViewById(R.id.txt_activity_option_discussion_list_section_header_row_date);
                txt_activity_option_discussion_list_section_header_row_date.setText(activityOptionsDiscussionListHaeder.headerTitle);


            }else {

                ActivityOptionsDiscussionListDiscussion activityOptionsDiscussionListDiscussion = (ActivityOptionsDiscussionListDiscussion) items.get(position);

                // The same reuse rule as for headers, checked against the discussion layout id.
                if (convertView == null) {
                    convertView = inflater.inflate(this.layoutId, null);
                }else if (convertView.getId()!= this.layoutId) {
                    convertView = inflater.inflate(this.layoutId, null);
                }

                ImageView img_activity_options_discussion_list_row_user_image = (ImageView) convertView.findViewById(R.id.img_activity_options_discussion_list_row_user_image);
                // Picasso loads the image asynchronously into the view and shows the no_image
                // drawable if loading fails.
                Picasso.get().load(activityOptionsDiscussionListDiscussion.profile_img).error(R.drawable.no_image).into(img_activity_options_discussion_list_row_user_image);

                TextView txt_activity_options_discussion_list_row_view_attachment = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_view_attachment);
                // The attachment link is hidden on every bind in this list.
                txt_activity_options_discussion_list_row_view_attachment.setVisibility(View.GONE);

                TextView txt_activity_options_discussion_list_row_comment = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_comment);
                if(typefaceMedium != null)
                    txt_activity_options_discussion_list_row_comment.setTypeface(typefaceMedium);
                // The comment is wrapped in parentheses, so a comment of abc is shown as (abc).
                txt_activity_options_discussion_list_row_comment.setText("("+ activityOptionsDiscussionListDiscussion.comment + ")");

                TextView txt_activity_options_discussion_list_row_title = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_title);
                if(typefaceMedium != null)
                    txt_activity_options_discussion_list_row_title.setTypeface(typefaceMedium);
                txt_activity_options_discussion_list_row_title.setText(activityOptionsDiscussionListDiscussion.header);

                TextView txt_activity_options_discussion_list_row_details = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_details);
                if(typeface != null)
                    txt_activity_options_discussion_list_row_details.setTypeface(typeface);

                String html = activityOptionsDiscussionListDiscussion.description;

                // Line breaks become spaces before parsing. The attachment name span's opening
                // gets an opening bracket, and the span end just before the size span gets the
                // closing one, so a file name report.pdf reads as [report.pdf] in the final text.
                html = html.replace("<br>", " ");
                html = html.replace("attachment__name\">", "attachment__name\">[");
                html = html.replace("</span> <span class=\"attachment__size\">",
                        "</span>] <span class=\"attachment__size\">");

                String find = "</span></figcaption>";
                // Only the first match is handled. For <figure a>x<span>y</span></figcaption>z,
                // head is <figure a>x<span>y, its first > closes <figure a>, and the result is
                // <figure a></span></figcaption>z. A head with no > gives indexOf -1, so the head
                // is dropped entirely.
                int index = html.indexOf(find);

                // Drop the markup between the first tag and the figcaption end
                if(index >= 0) {
                    String head = html.substring(0, index);
                    String tail = html.substring(index);
                    html = head.substring(0, head.indexOf(">") + 1) + tail;
                }

                // fromHtml turns the markup into styled text, toString drops the styling, and any
                // newlines left by block tags become spaces so the details read as one line.
                txt_activity_options_discussion_list_row_details.setText(HtmlCompat.fromHtml(html,HtmlCompat.FROM_HTML_MODE_LEGACY).toString().replace("\n"," " ));

                TextView txt_activity_options_discussion_list_row_user_name = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_user_name);
                if(typeface != null)
                    txt_activity_options_discussion_list_row_user_name.setTypeface(typeface);
                txt_activity_options_discussion_list_row_user_name.setText(activityOptionsDiscussionListDiscussion.user_name);

                TextView txt_activity_options_discussion_list_row_time = (TextView) convertView.findViewById(R.id.txt_activity_options_discussion_list_row_time);
                if(typeface != null)
                    txt_activity_options_discussion_list_row_time.setTypeface(typeface);
                String dateString = "";
                // check_date is parsed as year-month-day and reformatted as abbreviated month,
                // two-digit day and year in the default locale. An unparsable value leaves
                // dateString empty, so the row shows a leading space followed by show_time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date checkDate = null;
                try {
                    checkDate = sdf.parse(activityOptionsDiscussionListDiscussion.check_date);
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                    dateString = formatter.format(checkDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                txt_activity_options_discussion_list_row_time.setText(dateString + " " + activityOptionsDiscussionListDiscussion.show_time);

            }

        }

        return convertView;
    }
}
