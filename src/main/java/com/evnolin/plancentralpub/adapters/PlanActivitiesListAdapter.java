/*
 * Shows plan activities as colour-coded rows in a drag-sortable list and sends any new order to
 * the server. getView fills each row through a cached ViewHolder and decides its status colours,
 * due line and counter badge. drop moves an item in the shared list, records where it came from,
 * collects the ids in their new order and starts ActivityListRowReorder. That task posts the order
 * in the background, then either forgets the recorded move or uses it to put the item back. The
 * row and plan_activity fields are set by getView and read by ViewHolder.setStatusColor, so they
 * hold only the row currently being bound.
 */
package com.evnolin.plancentralpub.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.PlanActivity;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The list passed in is the one this adapter and drop change, so callers see every move made here.
 */
public class PlanActivitiesListAdapter extends ArrayAdapter<PlanActivity> implements DragSortListView.DropListener {

	int layoutId;
	ArrayList<PlanActivity> items;
	Activity context;
	/**
	 * Set on each getView call and read by setStatusColor; outside a bind it points at whichever
	 * row was bound last.
	 */
	View row;
	PlanActivity plan_activity;
	Typeface typefaceMedium, typeface;

	/**
	 * The last drag's source index, target index and moved item, kept so a failed server update
	 * can undo the move; -1 and null mean no move is pending.
	 */
	private int itemReplaceIndexFrom = -1, itemReplaceIndexTo = -1;
	private PlanActivity itemReplaceFrom;

	private LayoutInflater inflater;

	/**
	 * Rebuilt from scratch on each accepted drop and sent as the sortOrder parameter.
	 */
	private ArrayList<String> activityIdArrayList;

	private boolean isSharedSetion = false;

	/**
	 * Only stored and returned by the two accessors below.
	 */
	private int mDivPos;

	/**
	 * Holds the child views found once when a row is inflated; it is stored as the row's tag so
	 * recycled rows skip the lookups.
	 */
	private class ViewHolder {

		TextView txt_site_id;
		TextView txt_name;
		TextView txt_status;
		TextView txt_due_date;
		TextView txt_unread_message;
		TextView txt_priority;
		ImageView img_unread_mail;
		View status_color;

		/**
		 * A null typeface leaves that group of views in its layout font.
		 */
		private void initTypeface(Typeface typefaceMedium, Typeface typeface) {
			if (typefaceMedium != null)
				txt_name.setTypeface(typefaceMedium);
			if (typeface != null) {
				txt_status.setTypeface(typeface);
				txt_due_date.setTypeface(typeface);
				txt_unread_message.setTypeface(typeface);
				txt_priority.setTypeface(typeface);
			}
		}

		/**
		 * Paints the strip with the dark colour passed in and the rel_background area with the
		 * light colour for the same status, read from the outer plan_activity; getView must assign
		 * row and plan_activity before calling this. Any status outside the six listed falls to
		 * the "other" colour.
		 */
		private void setStatusColor(int color) {
			status_color.setBackgroundColor(color);
			RelativeLayout rl = (RelativeLayout) row
					.findViewById(R.id.rel_background);
			if(plan_activity.plan_activity_status.equalsIgnoreCase("To Do"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_todo_light));
			else if(plan_activity.plan_activity_status.equalsIgnoreCase("Doing"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_doing_light));
			else if(plan_activity.plan_activity_status.equalsIgnoreCase("Hold"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_hold_light));
			else if(plan_activity.plan_activity_status.equalsIgnoreCase("Pending"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_pending_light));
			else if(plan_activity.plan_activity_status.equalsIgnoreCase("Done"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_done_light));
			else if(plan_activity.plan_activity_status.equalsIgnoreCase("Late"))
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_late_light));
			else
				rl.setBackgroundColor(context.getResources().getColor(R.color.metronic_other_light));
		}

	}

	public PlanActivitiesListAdapter(Activity context, int layoutId,
			ArrayList<PlanActivity> items) {
		super(context, layoutId, items);
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.inflater = context.getLayoutInflater();
		// Both fonts are loaded from assets once per adapter rather than once per row.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Light.otf");
		typefaceMedium = Typeface.createFromAsset(context.getAssets(),
				"HelveticaNeue-Medium.otf");
		mDivPos = 0;
		itemReplaceIndexFrom = -1;
		itemReplaceIndexTo = -1;
		itemReplaceFrom = null;
		this.activityIdArrayList = new ArrayList<String>();
		isSharedSetion = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			row = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.txt_site_id=(TextView)row.findViewById(R.id.txt_site_id);
			holder.txt_name = (TextView) row.findViewById(R.id.txt_activities_list_row_name);
			holder.txt_status = (TextView) row.findViewById(R.id.txt_status);
			holder.txt_priority = (TextView) row.findViewById(R.id.txt_priority);
			holder.txt_due_date = (TextView) row.findViewById(R.id.txt_due_date);
			holder.txt_unread_message = (TextView) row.findViewById(R.id.txt_unread);
			holder.img_unread_mail = (ImageView) row.findViewById(R.id.img_unread_mail);
			holder.status_color = row.findViewById(R.id.status_color);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();

		}
		// A null entry leaves the row as it is, so a recycled row keeps showing the previous
		// item's content.
		if (items.get(position) != null) {
			plan_activity = items.get(position);

			holder.initTypeface(this.typefaceMedium, this.typeface);
			holder.txt_name.setText(plan_activity.plan_activity_name);
			holder.txt_status.setText(plan_activity.plan_activity_status);
			holder.txt_priority.setText(items.get(position).plan_activity_priority);
			holder.txt_priority.setTextColor(row.getResources().getColor(R.color.dash_alerts_color));
			holder.txt_site_id.setText(items.get(position).newsiteID);
			String endDate = "";
			// An empty value or the all-zero date hides the due line. Other values are read as
			// yyyy-MM-dd and shown as short month, unpadded day and year, so day 09 prints as 9.
			// If parsing fails, endDate stays empty and the line reads only "Due: ".
			if (!(plan_activity.plan_activity_end_date.equals(""))
					&& !(plan_activity.plan_activity_end_date.equals("0000-00-00"))) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = formatter.parse(items.get(position).plan_activity_end_date);
					SimpleDateFormat sd = new SimpleDateFormat("MMM d, yyyy");
					endDate = sd.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				holder.txt_due_date.setText("Due: " + endDate);
				holder.txt_due_date.setVisibility(View.VISIBLE);
			}

			else {
				holder.txt_due_date.setVisibility(View.INVISIBLE);
			}

			// Compared as trimmed text, so any value but "0", an empty one included, shows the
			// icon.
			if (plan_activity.filesCount.trim().equals("0")) {
				holder.img_unread_mail.setVisibility(View.INVISIBLE);
			} else {
				holder.img_unread_mail.setVisibility(View.VISIBLE);
			}

			// Unread messages win over notes: unread "3" with notes "5" shows a green 3, while
			// unread "0" with notes "5" shows a blue 5. Both fields are parsed as integers, so
			// non-numeric text throws out of getView.
			if (Integer.parseInt(plan_activity.unread_message) > 0 || Integer.parseInt(plan_activity.notesCount) > 0) {
				holder.txt_unread_message.setVisibility(View.VISIBLE);
				if (Integer.parseInt(plan_activity.unread_message) > 0) {
					holder.txt_unread_message.setTextColor(Color.parseColor("#8AD8B8"));
					holder.txt_unread_message.setText(plan_activity.unread_message);
				} else {
					holder.txt_unread_message.setTextColor(Color.parseColor("#007aff"));
					holder.txt_unread_message.setText(plan_activity.notesCount);
				}
			} else {
				holder.txt_unread_message.setVisibility(View.INVISIBLE);
			}
			// Matching ignores case; each branch passes the dark shade, and setStatusColor picks
			// the light one from the same status.
			if (items.get(position).plan_activity_status
					.equalsIgnoreCase("To Do")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_todo_dark));
			} else if (items.get(position).plan_activity_status
					.equalsIgnoreCase("Doing")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_doing_dark));
			} else if (items.get(position).plan_activity_status
					.equalsIgnoreCase("Hold")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_hold_dark));
			} else if (items.get(position).plan_activity_status
					.equalsIgnoreCase("Pending")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_pending_dark));
			} else if (items.get(position).plan_activity_status
					.equalsIgnoreCase("Done")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_done_dark));
			} else if (items.get(position).plan_activity_status
					.equalsIgnoreCase("Late")) {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_late_dark));
			} else {
				holder.setStatusColor(row.getResources().getColor(
						R.color.metronic_other_dark));
			}

			// This outer container is tinted separately: pale blue for Done, white for every other
			// status.
			RelativeLayout mainLayout = (RelativeLayout) row.findViewById(R.id.relative_activities_list_row_container);

				if (plan_activity.plan_activity_status.equalsIgnoreCase("Done")) {
					mainLayout.setBackgroundColor(Color.parseColor("#EFF5FB"));
				} else {
					mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			
		}
		
		return row;
	}

	/**
	 * Called by the drag-sort list when an item is released; from and to are its list positions.
	 */
	@Override
	public void drop(int from, int to) {
		try {
			Log.d("PC-new", "PlanActivitiesListAdapter drop");
			if (from != to) {

				// dataPosition returns its argument unchanged unless its logging call throws, so
				// list positions are used directly as indexes into items.
				from = dataPosition(from);
				to = dataPosition(to);

				if (from == -1 || to == -1)
					return;

				if (items != null && items.size() >= from && items.size() >= to
						&& activityIdArrayList != null) {
					// Activities Id Sorting Array
					activityIdArrayList.clear();

					PlanActivity item = items.get(from);
					PlanActivity toActivitiesmain = items.get(to);

					// With no connection nothing moves and a toast is shown, so the list keeps its
					// old order.
					boolean isInternetConnected = GlobalConfig
							.checkInternetConnection(context);
					if (isInternetConnected) {
						// Recorded before the move so onPostExecute can reverse it if the server
						// rejects the new order.
						itemReplaceFrom = item;
						itemReplaceIndexFrom = from;
						itemReplaceIndexTo = to;

						// Remove, then insert at the target. From 1 to 3 in [A,B,C,D]: removing B
						// gives [A,C,D], and inserting at 3 gives [A,C,D,B].
						items.remove(from);
						items.add(to, item);
						notifyDataSetChanged();

						// Null items and items without an id are skipped, so the sent order can be
						// shorter than the list.
						for (int i = 0; i < items.size(); i++) {
							PlanActivity item1 = items.get(i);
							if (item1 != null)
								if (item1.plan_activity_id != null)
									activityIdArrayList
											.add(item1.plan_activity_id);
						}
						if (activityIdArrayList != null && activityIdArrayList.size() > 0) {
							// A new task for each drop, because an AsyncTask instance can be
							// executed only once.
							new ActivityListRowReorder().execute();
						}

					} else {
						Toast t = Toast.makeText(context,
								context.getString(R.string.no_internet),
								Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}

			}
		} catch (Exception e) {
			Log.e("PC-new", "PlanActivitiesListAdapter drop Exception");
			e.printStackTrace();
		}
	}

	private int dataPosition(int position) {
		try {
			Log.d("PC-new", "PlanActivitiesListAdapter dataPosition");
		} catch (Exception e) {
			Log.e("PC-new", "PlanActivitiesListAdapter dataPosition Exception");
			e.printStackTrace();
			position = -1;
		}
		return position;
	}

	public int getDivPosition() {
		return this.mDivPos;
	}

	public void setDivPosition(int position) {
		this.mDivPos = position;
	}

	/**
	 * Position 1 picks the first section's selector and any other value picks the second; the
	 * level is set on the drawable before it is returned.
	 */
	public Drawable getBGDrawable(int position) {
		Drawable drawabel = null;
		if (position == 1)
			drawabel = context
					.getResources()
					.getDrawable(R.drawable.bg_handle_section1_selector);
		else
			drawabel = context
					.getResources()
					.getDrawable(R.drawable.bg_handle_section2_selector);
		drawabel.setLevel(1000);
		return drawabel;
	}

	// Getting the server response (convert stream to string)
	public static String convertStreamToString(InputStream is) throws Exception {
		// Lines are joined with no separator, so line breaks in the response are dropped. The
		// stream is closed in finally even when reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

	/**
	 * onPreExecute shows a dialog the user can't cancel while doInBackground posts the order.
	 * onPostExecute dismisses it and then keeps the move or undoes it.
	 */
	public class ActivityListRowReorder extends
			AsyncTask<Void, String, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only once per task instance.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context,
						ProgressDialog.THEME_HOLO_LIGHT);
			}

			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				CustomHttpClient httpClient = new CustomHttpClient();
				HttpClient client = httpClient.getCustomHttpClient();
				String postURL = "https://planner.example/api/userDetails.php?";
				HttpPost post = new HttpPost(postURL);
				// The auth token and email are read from the stored user preferences at send time.
				post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(context, "token"));
				List<NameValuePair> params1 = new ArrayList<NameValuePair>(4);

				params1.add(new BasicNameValuePair("type",
						"mobile-plan-sort"));
				// ArrayList.toString brackets and comma-joins the ids, so ids 12, 7 and 30 are
				// sent as "[12, 7, 30]".
				params1.add(new BasicNameValuePair("sortOrder",
						activityIdArrayList.toString()));
				params1.add(new BasicNameValuePair("select", "activity"));
				params1.add(new BasicNameValuePair("userEmail",
						CurrentUserInfo.getUserStringPref(context, "userEmail")));
				
				post.setEntity(new UrlEncodedFormEntity(params1));

				HttpResponse httpResponse = client.execute(post);
				// Any status other than 200 returns false, which makes onPostExecute undo the
				// move.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity1 = httpResponse.getEntity();
					String strJson = convertStreamToString(httpentity1.getContent());

					Log.d("JSON REsponse", strJson);

					JSONObject json = new JSONObject(strJson);

					// Success is decided by the userAuth field alone. A missing field makes
					// getString throw, so control goes to the catch and the result is false.
					if (json.getString("userAuth").equals("success")) {
						publishProgress(json.getString("message"));

						return true;

					} else {
						publishProgress(json.getString("message"));
						return false;
					}

				} else {
					publishProgress("Plans reordering failed.");
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e.getLocalizedMessage());
			}
			// Reached only after an exception, so a failed request, read or parse also undoes the
			// move.
			return false;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the recorded move is cleared, so no later failure can undo this drop.
			if (result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				notifyDataSetChanged();
				isSharedSetion = false;
				itemReplaceFrom = null;
				itemReplaceIndexFrom = -1;
				itemReplaceIndexTo = -1;

			} else {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Undo runs only while a move is recorded. Continuing the example, [A,C,D,B] drops
				// B from index 3 to give [A,C,D], and inserting B at 1 restores [A,B,C,D].
				if (itemReplaceFrom != null && itemReplaceIndexFrom != -1
						&& itemReplaceIndexTo != -1) {

					if (items != null && items.size() >= itemReplaceIndexFrom
							&& items.size() >= itemReplaceIndexTo) {

						// Removing at the target and re-inserting at the source restores the old
						// order as long as the list wasn't changed between the drop and this
						// callback.
						items.remove(itemReplaceIndexTo);
						items.add(itemReplaceIndexFrom, itemReplaceFrom);

						notifyDataSetChanged();

						itemReplaceFrom = null;
						itemReplaceIndexFrom = -1;
						itemReplaceIndexTo = -1;
					}

				}
			}
		}
	}
}
