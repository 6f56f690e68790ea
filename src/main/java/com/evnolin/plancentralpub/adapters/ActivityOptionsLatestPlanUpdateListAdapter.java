/*
 * Renders each plan update as a chat-style row, choosing background, alignment, avatar, attachment
 * icon and tap behaviour from the update's numeric type. The constructor caches the inflater and
 * loads the light typeface once. getView reuses or inflates a row and fills the name, time and
 * message text. A switch on type then sets up the rest of the row. Rows are recycled, so the
 * branches set view state explicitly, and any state a branch leaves alone stays as the row's
 * previous item left it. Tapping a file row passes a PlanFile to ShowFileDetails through the
 * static GlobalConfig.planFileToShowDetails field, then starts that activity.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.joooonho.SelectableRoundedImageView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ShowFileDetails;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.classes.PlanUpdate;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActivityOptionsLatestPlanUpdateListAdapter extends ArrayAdapter<PlanUpdate> {

	/**
	 * This is the same list given to the ArrayAdapter superclass, so getView reads exactly the
	 * items the adapter counts.
	 */
	ArrayList<PlanUpdate> items;
	int layoutId;
	private AQuery aQuery;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Created once here and reused for the name, time and message text of every row; the null
	 * checks below skip styling when it is absent.
	 */
	private Typeface typeface;

	public ActivityOptionsLatestPlanUpdateListAdapter(Context context,
			int layoutId, ArrayList<PlanUpdate> items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Typeface.createFromAsset throws when the font asset cannot be found, so the adapter
		// cannot be constructed without that asset.
		this.typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");

		aQuery = new AQuery(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle; inflating with a null parent drops
		// the layout root's XML layout params.
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);
		}

		// For a null item the row is returned as it is, still showing whatever a recycled view
		// held before.
		if (this.items.get(position) != null) {
			/* User image */
			final ImageView img_user_image = (ImageView) convertView
					.findViewById(R.id.img_activity_option_latest_plan_update_row_user_image);

			/* User status */
			final ImageView status_user_chat_list = (ImageView) convertView
					.findViewById(R.id.status_user_chat_list);

			final ImageView img_type_attachment = (ImageView) convertView.
					findViewById(R.id.img_type_attachment);

			final RelativeLayout container_image=(RelativeLayout) convertView.
					findViewById(R.id.container_image);

			/* User name */
			final TextView txt_activity_option_latest_plan_update_row_user_name = (TextView) convertView
					.findViewById(R.id.txt_activity_option_latest_plan_update_row_user_name);

			if (typeface != null) {
				txt_activity_option_latest_plan_update_row_user_name
						.setTypeface(typeface);
			}

			txt_activity_option_latest_plan_update_row_user_name.setText(items
					.get(position).name);

			/* Date and time */
			final TextView txt_activity_option_latest_plan_update_row_date_time = (TextView) convertView
					.findViewById(R.id.txt_activity_option_latest_plan_update_row_date_time);

			if (typeface != null) {
				txt_activity_option_latest_plan_update_row_date_time
						.setTypeface(typeface);
			}

			txt_activity_option_latest_plan_update_row_date_time.setText(items
					.get(position).date);

			final RelativeLayout container = (RelativeLayout) convertView
					.findViewById(R.id.rlt_fone);

			final LinearLayout.LayoutParams leftLayoutParams;

			// Margins are in pixels: left-aligned rows get 20 on both sides, while the
			// right-aligned variant below uses a 200 left margin to push outgoing bubbles toward
			// the right edge.
			leftLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			leftLayoutParams.setMargins(20, 0, 20, 10);

			final LinearLayout.LayoutParams rightLayoutParams;

			rightLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rightLayoutParams.setMargins(200, 0, 20, 10);

			// A recycled row keeps the visibility, background, gravity, click listener and layout
			// params of the item it last showed, so each branch sets the ones it relies on; the
			// default branch leaves the name visibility, image container and time gravity as they
			// were.
			switch (items.get(position).type) {
			case 0: // System Message
				container_image.setVisibility(View.GONE);
				// The avatar is hidden with INVISIBLE, so unlike GONE it still takes up its place
				// in the layout.
				img_user_image.setVisibility(View.INVISIBLE);

				/* User name */
				txt_activity_option_latest_plan_update_row_user_name
						.setVisibility(View.VISIBLE);

				/* Container */
				container.setBackgroundResource(R.drawable.chat_row_system_msg);

				status_user_chat_list.setVisibility(View.GONE);

				img_type_attachment.setVisibility(View.GONE);

				// The listener is cleared because a recycled file row would otherwise still open
				// the previous file's details when tapped.
				container.setOnClickListener(null);
				container.setLayoutParams(leftLayoutParams);

				/* Time */
				txt_activity_option_latest_plan_update_row_date_time
						.setGravity(Gravity.LEFT);

				break;
			case 1: // file
				container_image.setVisibility(View.GONE);

				/* User name */
				txt_activity_option_latest_plan_update_row_user_name
						.setVisibility(View.VISIBLE);
				container.setLayoutParams(leftLayoutParams);

				/* Time */
				txt_activity_option_latest_plan_update_row_date_time
						.setGravity(Gravity.LEFT);

				/* Profile image */
				SelectableRoundedImageView image_view = (SelectableRoundedImageView) img_user_image;
				// The cast requires the row layout to declare the avatar as a
				// SelectableRoundedImageView; this local is declared in the switch's shared scope
				// and is reassigned by cases 3 and 4.
				img_user_image.setVisibility(View.VISIBLE);
				image_view.setOval(true);
				image_view.setScaleType(ScaleType.CENTER_CROP);
				// Width and height both come from one dimension resource, so the oval crop is
				// drawn as a circle; requestLayout applies the new size.
				image_view.getLayoutParams().height = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
				image_view.getLayoutParams().width = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);

				image_view.requestLayout();
				// Picasso loads the avatar asynchronously and shows the placeholder drawable if
				// loading fails.
				Picasso.get()
						.load(items.get(position).profile_image_path)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_user_image);

				/* Container */
				container.setBackgroundResource(R.drawable.chat_row_system_msg);

				/* Status */
				status_user_chat_list.setVisibility(View.GONE);
				Picasso.get()
						.load(items.get(position).file_icon)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_type_attachment);
				// The attachment icon must also be a SelectableRoundedImageView; FIT_CENTER shows
				// the whole file-type icon without cropping it.
				image_view = (SelectableRoundedImageView) img_type_attachment;
				image_view.setScaleType(ScaleType.FIT_CENTER);
				img_type_attachment.setVisibility(View.VISIBLE);
				Picasso.get()
						.load(items.get(position).file_icon)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_type_attachment);
				img_type_attachment.setVisibility(View.VISIBLE);
				// The listener keeps the position the row had when it was bound and reads that
				// item from the list again at tap time.
				final int[] pos = { position };

				container.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								context,
								ShowFileDetails.class);
						// Starting an activity from a Context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK, and the adapter holds only a plain Context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PlanFile file = new PlanFile();
						file.attOgName = items.get(pos[0]).message;
						// The message text doubles as the file name. For "report.pdf",
						// lastIndexOf('.') is 6 and substring(7, 10) gives "pdf", upper-cased to
						// "PDF". With no dot, lastIndexOf returns -1, so the whole message is
						// upper-cased.
						file.accessType = "V";

						/* File type is the upper-cased extension of the message text */
						file.attType = items
								.get(pos[0])
								.message
								.substring(
										items.get(pos[0]).message
												.lastIndexOf('.') + 1,
										items.get(pos[0]).message.length())
								.toUpperCase();
						file.src = items.get(pos[0]).profile_image_path;
						file.url = items.get(pos[0]).url;

						// The file travels through this static field rather than intent extras, so
						// it is assigned before startActivity runs.
						GlobalConfig.planFileToShowDetails = file;

						context.startActivity(intent);
					}
				});

				break;
			case 2: // Outgoing
				/* Profile image */
				final SelectableRoundedImageView outgoingUserImage = (SelectableRoundedImageView) img_user_image;
				outgoingUserImage.setOval(true);
				outgoingUserImage.setScaleType(ScaleType.CENTER_CROP);
				outgoingUserImage.getLayoutParams().height = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
				outgoingUserImage.getLayoutParams().width = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);

				outgoingUserImage.requestLayout();

				container_image.setVisibility(View.GONE);
				// Outgoing rows hide both the avatar and the name, and use the right-aligned
				// params and the own-message background.
				img_user_image.setVisibility(View.GONE);

				/* User name */
				txt_activity_option_latest_plan_update_row_user_name
						.setVisibility(View.GONE);

				/* Container */
				container.setLayoutParams(rightLayoutParams);
				container.setBackgroundResource(R.drawable.chat_row_my);

				/* Status */
				status_user_chat_list.setVisibility(View.GONE);

				img_type_attachment.setVisibility(View.GONE);

				container.setOnClickListener(null);

				/* Time */
				txt_activity_option_latest_plan_update_row_date_time
						.setGravity(Gravity.RIGHT);

				break;
			case 3: // People
				img_user_image.setVisibility(View.VISIBLE);
				/* Profile image */
				image_view = (SelectableRoundedImageView) img_user_image;
				image_view.setOval(true);
				image_view.setScaleType(ScaleType.CENTER_CROP);
				image_view.getLayoutParams().height = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
				image_view.getLayoutParams().width = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);

				image_view.requestLayout();
				Picasso.get()
						.load(items.get(position).profile_image_path)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_user_image);
				img_type_attachment.setVisibility(View.GONE);

				container_image.setVisibility(View.VISIBLE);
				/* User name */
				txt_activity_option_latest_plan_update_row_user_name
						.setVisibility(View.VISIBLE);
				container.setLayoutParams(leftLayoutParams);

				/* Time */
				txt_activity_option_latest_plan_update_row_date_time
						.setGravity(Gravity.LEFT);
				container.setBackgroundResource(R.drawable.chat_row_not_my);
				container.setOnClickListener(null);

				// Online codes: "0" hides the indicator, "1" shows not_here, "2" shows online. Any
				// other value, or null, hides the indicator.
				status_user_chat_list.setVisibility(View.GONE);
				if (items.get(position).online != null) {

					if (items.get(position).online.equals("0")) {
						status_user_chat_list.setVisibility(View.GONE);
					} else if (items.get(position).online.equals("1")) {
						status_user_chat_list.setVisibility(View.VISIBLE);
						status_user_chat_list
								.setImageResource(R.drawable.not_here);
					} else if (items.get(position).online.equals("2")) {
						status_user_chat_list.setVisibility(View.VISIBLE);
						status_user_chat_list
								.setImageResource(R.drawable.online);
					}
				}

				break;

			case 4://admin_person
				img_user_image.setVisibility(View.VISIBLE);

				/* Profile image */
				image_view = (SelectableRoundedImageView) img_user_image;
				image_view.setOval(true);
				image_view.setScaleType(ScaleType.CENTER_CROP);
				image_view.getLayoutParams().height = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);
				image_view.getLayoutParams().width = (int) context
						.getResources()
						.getDimension(
								R.dimen.activity_option_latest_plan_update_list_row_img_width_height);

				image_view.requestLayout();

				Picasso.get()
						.load(items.get(position).profile_image_path)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_user_image);
				img_type_attachment.setVisibility(View.GONE);

				container_image.setVisibility(View.VISIBLE);
				/* User name */
				txt_activity_option_latest_plan_update_row_user_name
						.setVisibility(View.VISIBLE);
				container.setLayoutParams(leftLayoutParams);

				/* Time */
				txt_activity_option_latest_plan_update_row_date_time
						.setGravity(Gravity.LEFT);
				// Admin rows get a plain white background colour instead of a bubble drawable.
				container.setBackgroundColor(convertView.getResources()
						.getColor(R.color.white));

				status_user_chat_list.setVisibility(View.GONE);
				container.setOnClickListener(null);

				break;

			// Any other type gets an incoming-style left bubble with the avatar loaded, but the
			// avatar's size, shape and visibility are left as the recycled row had them.
			default:
				container.setOnClickListener(null);
				container.setLayoutParams(leftLayoutParams);
				container.setBackgroundResource(R.drawable.chat_row_not_my);
				Picasso.get()
						.load(items.get(position).profile_image_path)
						.error(R.drawable.ic_placeholder_pro)
						.into(img_user_image);

				status_user_chat_list.setVisibility(View.GONE);

				img_type_attachment.setVisibility(View.GONE);

				break;
			}

			/* Content Message */
			final TextView txt_activity_option_latest_plan_update_row_details = (TextView) convertView
					.findViewById(R.id.txt_activity_option_latest_plan_update_row_details);

			if (typeface != null) {
				txt_activity_option_latest_plan_update_row_details
						.setTypeface(typeface);
			}
			txt_activity_option_latest_plan_update_row_details
					.setText(items.get(position).message);

			/* Remove button, tagged with the row position */
			final ImageView img_comment_list_row_remove = (ImageView) convertView
					.findViewById(R.id.img_comment_list_row_remove);
			// The position tag is rewritten on every bind, so a recycled row never carries the
			// previous row's position; the button stays invisible for every type.
			img_comment_list_row_remove.setTag(position);
			img_comment_list_row_remove.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
