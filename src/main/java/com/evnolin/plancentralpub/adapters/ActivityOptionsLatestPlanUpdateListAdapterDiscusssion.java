/*
 * Renders discussion entries as rows showing the poster's name, a reformatted timestamp, an
 * avatar, the message text and an attachment count. The constructor loads the medium and light
 * typefaces once. getView reuses or inflates a row, rebinds the AQuery helper to it, and fills
 * every view from the PlanUpdate at that position.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.PlanUpdate;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityOptionsLatestPlanUpdateListAdapterDiscusssion extends
		ArrayAdapter<PlanUpdate> {

	ArrayList<PlanUpdate> items;
	int layoutId;
	private AQuery aQuery;
	Context context;
	private LayoutInflater inflater;
	/**
	 * The medium face styles the name; the light face styles the time, message and attachment
	 * texts.
	 */
	private Typeface typefaceMedium, typeface, typefaceOpenS, typefaceBlack;

	public ActivityOptionsLatestPlanUpdateListAdapterDiscusssion(
			Context context, int layoutId, ArrayList<PlanUpdate> items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.typefaceMedium = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Medium.otf");
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");

		aQuery = new AQuery(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
		}

		if (this.items.get(position) != null) {

			// Rebinds the AQuery helper to this row view, which may be a recycled one.
			aQuery.recycle(convertView);
			/* User image */
			final ImageView img_user_image = (ImageView) convertView
					.findViewById(R.id.img_activity_option_latest_plan_update_row_user_image);

			/* User name */
			final TextView tvPlanName = (TextView) convertView
					.findViewById(R.id.tvPlanName);

			if (typefaceMedium != null) {
				tvPlanName.setTypeface(typefaceMedium);
			}

			tvPlanName.setText(items.get(position).name);

			/* Date and time */
			final TextView tvEvtTime = (TextView) convertView
					.findViewById(R.id.tvEvtTime);
			if (typeface != null) {
				tvEvtTime.setTypeface(typeface);
			}

			// The stored date is read as month-day-year with 24-hour time and shown with an
			// abbreviated month name, day, comma, year and time. A value that does not match the
			// input pattern leaves the time text empty rather than showing the raw string.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");

			String formattedDate = "";
			Date date;
			try {
				date = sdf.parse(items.get(position).date);
				SimpleDateFormat displayFormat = new SimpleDateFormat("MMM d, yyy HH:mm");
				formattedDate = displayFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			tvEvtTime.setText(formattedDate);
			// The avatar loads asynchronously and falls back to the placeholder drawable on
			// failure.
			Picasso.get()
					.load(items.get(position).profile_image_path)
					.error(R.drawable.ic_placeholder_pro)
					.into(img_user_image);

			TextView tvActName = (TextView) convertView
					.findViewById(R.id.tvActName);
			if (typeface != null) {
				tvActName.setTypeface(typeface);
			}

			tvActName.setText(items.get(position).message);

			/* Attachment count */
			final TextView txt_attachment = (TextView) convertView
					.findViewById(R.id.txt_activity_options_discussion_list_row_view_attachment);

			if (typeface != null) {
				txt_attachment.setTypeface(typeface);
			}

			// The count view is made VISIBLE first because a recycled row may have hidden it for
			// an earlier item. A null or "0" count hides it, "1" reads "1 Attachment", and any
			// other string gets " Attachments" appended, so "3" gives "3 Attachments".
			txt_attachment.setVisibility(View.VISIBLE);
			if (items.get(position).att_count != null) {

				if (items.get(position).att_count.equals("0")) {
					txt_attachment.setVisibility(View.GONE);
				} else if (items.get(position).att_count.equals("1")) {
					txt_attachment.setText("1 Attachment");
				} else {
					txt_attachment
							.setText(items.get(position).att_count + " Attachments");
				}
			} else {
				txt_attachment.setVisibility(View.GONE);
			}

		}

		return convertView;
	}
}
