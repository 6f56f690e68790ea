/*
 * Shows a list of plans with a count of tasks in each status, fetched from a server each time the
 * fragment resumes. onCreateView builds the list and binds the adapter to one ArrayList, and that
 * list is only ever changed in place. On resume, if the device is online, a FetchingPlanStatus
 * task posts the user's email and id with a stored token, parses the JSON rows into
 * DashboardPlanStatusData and, on the UI thread, copies them into that list and notifies the
 * adapter. Long-pressing a row opens a context menu with that row's counts, and server messages
 * and errors appear as toasts.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.adapters.DashboardPlanStatusListAdapter;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.DashboardPlanStatusData;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardPlanStatus extends Fragment {
	private View view;
	private Typeface typeface;
	private DashboardPlanStatusListAdapter planStatusListAdapter;
	/**
	 * The adapter holds this same list object, so it must be cleared and refilled rather than
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<DashboardPlanStatusData> planStatusDataArrayList;
	/**
	 * Created on first use and reused for every later fetch; onPostExecute and onDestroy dismiss
	 * it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			Log.d("PC-new", "DashboardPlanStatus onCreate");

			view = inflater.inflate(R.layout.dashboard_plan_status, null);

			// The font is loaded from the app's assets and applied to the six status legend labels
			// below.
			typeface = Typeface.createFromAsset(getActivity().getAssets(),
					"HelveticaNeue-Light.otf");

			((TextView) view.findViewById(R.id.txt_todo_indicator))
					.setTypeface(typeface);
			((TextView) view.findViewById(R.id.txt_doing_indicator))
					.setTypeface(typeface);
			((TextView) view.findViewById(R.id.txt_hold_indicator))
					.setTypeface(typeface);
			((TextView) view.findViewById(R.id.txt_pending_indicator))
					.setTypeface(typeface);
			((TextView) view.findViewById(R.id.txt_done_indicator))
					.setTypeface(typeface);
			((TextView) view.findViewById(R.id.txt_late_indicator))
					.setTypeface(typeface);

			planStatusDataArrayList = new ArrayList<DashboardPlanStatusData>();

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			int screenHeight = size.y;

			// Only the screen width reaches the adapter; the adapter shares
			// planStatusDataArrayList, which starts empty until the first fetch completes.
			planStatusListAdapter = new DashboardPlanStatusListAdapter(
					getActivity(), R.layout.dashboard_plan_status_list_row,
					planStatusDataArrayList, screenWidth);

			ListView listView = (ListView) view
					.findViewById(R.id.lst_dashboard_plan_status_list);
			listView.setAdapter(planStatusListAdapter);

			// Long-pressing a list row now calls onCreateContextMenu with an
			// AdapterContextMenuInfo that holds the row position.
			registerForContextMenu(listView);

		} catch (Exception exception) {
			Log.e("PC-new", "DashboardPlanStatus onCreate Exception");
			exception.printStackTrace();
		}

		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			Log.d("PC-new", "DashboardPlanStatus onCreateContextMenu");
			super.onCreateContextMenu(menu, v, menuInfo);
			// The cast works because the menu is only registered on the ListView, whose long-press
			// info carries the adapter position.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int listPos = info.position;

			// The size check skips the menu items if the list has changed since the row was drawn.
			// For example, a row at position 2 with to_do 5 adds the item "To Do : 5".
			if (planStatusDataArrayList != null
					&& planStatusDataArrayList.size() > listPos) {
				menu.add("To Do : " + planStatusDataArrayList.get(listPos).to_do);
				menu.add("Doing : " + planStatusDataArrayList.get(listPos).doing);
				menu.add("Hold : " + planStatusDataArrayList.get(listPos).hold);
				menu.add("Pending : "
						+ planStatusDataArrayList.get(listPos).pending);
				menu.add("Done : " + planStatusDataArrayList.get(listPos).done);
				menu.add("Late : " + planStatusDataArrayList.get(listPos).late);
			}
		} catch (Exception exception) {
			Log.e("PC-new", "DashboardPlanStatus onCreateContextMenu Exception");
			exception.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set on every resume, before the connectivity check, so it is set even when
		// no fetch starts.
		GlobalConfig.setDashboardStatus = true;
		try {
			Log.d("PC_new", "DashboardPlanStatus.onResume");
			if (GlobalConfig.checkInternetConnection(getActivity())) {
				// A new task starts on every resume, so coming back to the fragment always reloads
				// the counts.
				new FetchingPlanStatus().execute();
			} else {
				Toast toast = Toast.makeText(getActivity(),
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception exception) {
			Log.e("PC_new", "DashboardPlanStatus.onResume.Exception", exception);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgressDialog();
		System.gc();
	}

	/**
	 * Joins the lines without separators, so the line breaks are lost. For a JSON body this still
	 * parses, because whitespace between tokens is optional. The stream is closed even if reading
	 * throws.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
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

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}

		// Not cancelable, so the user cannot dismiss it while a request is running.
		progressDialog.setCancelable(false);

		progressDialog.show();
		// Called after show, so the dialog's default content is replaced by the custom progress
		// layout.
		progressDialog.setContentView(R.layout.progress_dialog);
	}

	private void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private class FetchingPlanStatus extends
			AsyncTask<Void, String, Boolean> {

		/**
		 * Rows are built here off the UI thread, so the adapter's list is never touched from the
		 * background thread.
		 */
		private final ArrayList<DashboardPlanStatusData> fetchedDataList = new ArrayList<DashboardPlanStatusData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("PC_new", "FetchingPlanStatus");
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				final HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();
				// A form POST with the token header and the userEmail and userId pairs, all read
				// from CurrentUserInfo's stored preferences.
				HttpPost httpPost = new HttpPost(
						"https://app.example/api/dashboard_page.php?");
				httpPost.setHeader("Aut-Token", CurrentUserInfo
						.getUserStringPref(getActivity(), "token"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("userEmail",
						CurrentUserInfo.getUserStringPref(getActivity(),
								"userEmail")));
				nameValuePairs.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(getActivity(),
								"userId")));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				final HttpResponse response = httpClient.execute(httpPost);

				if (response.getStatusLine().getStatusCode() == 200) {
					String jsonResponse = convertStreamToString(response
							.getEntity().getContent());

					Log.d("JSON-Response", jsonResponse);

					JSONObject jsonObject = new JSONObject(jsonResponse);

					// getString throws if userAuth is missing, which goes to the catch block and
					// ends with a toast and false.
					String auth = jsonObject.getString("userAuth");

					if (auth.equals("success")) {
						// Rows are collected into a separate list here; the list shared with the
						// adapter is replaced and notified together in onPostExecute.
						fetchedDataList.clear();

						JSONArray projectJsonArray = jsonObject
								.getJSONArray("data");

						if (projectJsonArray != null
								&& projectJsonArray.length() > 0) {
							for (int i = 0; i < projectJsonArray.length(); i++) {
								if (projectJsonArray.getJSONObject(i) != null) {
									JSONObject projectJsonObject = projectJsonArray
											.getJSONObject(i);

									if (projectJsonObject != null) {
										DashboardPlanStatusData planStatusData = new DashboardPlanStatusData();

										planStatusData.name = projectJsonObject
												.getString("name");

										// Every field is read with getString or getInt, which
										// throw if the field is missing or not a number; that ends
										// the loop, so rows parsed so far are dropped and the list
										// keeps its previous rows.
										planStatusData.total = projectJsonObject
												.getInt("total");

										planStatusData.to_do = projectJsonObject
												.getInt("to_do");

										planStatusData.doing = projectJsonObject
												.getInt("doing");

										planStatusData.hold = projectJsonObject
												.getInt("hold");

										planStatusData.pending = projectJsonObject
												.getInt("pending");

										planStatusData.done = projectJsonObject
												.getInt("done");

										planStatusData.late = projectJsonObject
												.getInt("late");

										planStatusData.overdue = projectJsonObject
												.getInt("overdue");

										planStatusData.upcoming = projectJsonObject
												.getInt("upcoming");

										fetchedDataList.add(planStatusData);
									}
								}
							}
						}

						// Returns true even when data is empty; onPostExecute then clears the list
						// and the view shows no rows.
						return true;
					} else {
						// The server's own message is passed to onProgressUpdate, so it is shown
						// as a toast on the UI thread.
						publishProgress(jsonObject.getString("message"));
						return false;
					}
				} else {
					// Reading the body to the end lets the client release or reuse the connection
					// when the status is not 200.
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
					publishProgress("Loading plan status failed.");
					return false;
				}
			} catch (Exception e) {
				Log.e("PC_new",
						"FetchingPlanStatus.doInBackground.Exception", e);
				// getLocalizedMessage can be null, and onProgressUpdate skips null values, so some
				// failures end without a toast.
				publishProgress(e.getLocalizedMessage());
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// The fragment may be detached by the time this runs on the UI thread; without an
			// activity no toast can be made.
			if (getActivity() != null && values[0] != null)
				Toast.makeText(getActivity(), values[0], Toast.LENGTH_SHORT)
						.show();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The dialog is hidden whatever the result, so a failed fetch does not leave the
			// non-cancelable dialog on screen.
			hideProgressDialog();

			// On failure the list and adapter keep their previous rows.
			if (success) {

				// The list is changed in place and then the adapter is notified, both on the UI
				// thread, so the view never sees a half-filled list.
				if (planStatusDataArrayList != null) {
					planStatusDataArrayList.clear();
					planStatusDataArrayList.addAll(fetchedDataList);
				}
				if (planStatusListAdapter != null)
					planStatusListAdapter.notifyDataSetChanged();
			}
			// Runs after both success and failure, so the DashboardSubFragment guard is always
			// reset once a fetch ends.
			DashboardSubFragment.setSwtchguard(false);
		}
	}
}
