/*
 * Shows up to five attachments passed in the launching Intent, one at a time in a WebView, and
 * lets the user step between them and save the current one to the public Downloads folder.
 * onCreate reads the extras into three parallel lists, sets up the action bar, WebView and
 * buttons, then calls reload to display index 0 when a connection is available. reload copies the
 * current entry into att_name, att_type and att_url, which the download button, getOutputMediaFile
 * and DownloadFile all read. A download runs in two steps: getOutputMediaFile sets
 * pathTodownloadfile, then DownloadFile streams att_url into that file on a background thread
 * while the shared progressDialog is shown.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PlanEditNoteShowDetails extends Activity {

	private WebView wvFileWebView;

	private View actionbarView;
	private TextView txtActionbarTitle;
	private ImageView imgActionbarBack;
	private ImageView prev_img, next_img;
	/**
	 * Parallel lists of attachment URLs, types and display names; reload reads all three at the
	 * same currIndex.
	 */
	private ArrayList<String> lst_att_url;
	private ArrayList<String> lst_att_type;
	private ArrayList<String> lst_att_og_name;
	/**
	 * Position of the attachment on screen; the next and prev buttons change it, and reload hides
	 * each button at its end of the list.
	 */
	private int currIndex;
	/**
	 * Created lazily and reused by both page loads and downloads, so they share one dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Absolute destination set by getOutputMediaFile; set to null when the name would resolve
	 * outside the Downloads folder.
	 */
	private String pathTodownloadfile;
	private ImageView imgDownload;

	/**
	 * Copies of the current list entries, set by reload; the download only starts when all three
	 * are non-empty.
	 */
	private String att_url;
	private String att_type;
	private String att_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_edit_notes_show_details);
		try{



			if (getIntent() != null) {
				lst_att_url = new ArrayList<String>();
				lst_att_type = new ArrayList<String>();
				lst_att_og_name = new ArrayList<String>();
				// Slots 0 to 4 are read, and a null or empty extra is skipped. Each list is filled
				// on its own, so index i lines up across the lists only when the sender fills the
				// same slots for all three. For example, names in slots 0 and 2 with URLs in slots
				// 0, 1 and 2 give names [n0, n2] and URLs [u0, u1, u2], which pairs n2 with u1.
				for(int a=0;a<5;a++){
					if(getIntent().getExtras().getString("Attachment_Name_"+a)!=null && !getIntent().getExtras().getString("Attachment_Name_"+a).equalsIgnoreCase("")){
						lst_att_og_name.add(getIntent().getExtras().getString("Attachment_Name_"+a));
					}
					if(getIntent().getExtras().getString("Attachment_URL_"+a)!=null && !getIntent().getExtras().getString("Attachment_URL_"+a).equalsIgnoreCase("")){
						lst_att_url.add(getIntent().getExtras().getString("Attachment_URL_"+a));
					}

					if(getIntent().getExtras().getString("Attachment_Type_"+a)!=null && !getIntent().getExtras().getString("Attachment_Type_"+a).equalsIgnoreCase("")){
						lst_att_type.add(getIntent().getExtras().getString("Attachment_Type_"+a));
					}
				}




			}
			actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
			txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setText(getResources().getString(R.string.activity_options_files));
			txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
			currIndex = 0;

			prev_img = (ImageView) findViewById(R.id.prev_img);
			next_img = (ImageView) findViewById(R.id.next_img);

			imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
			imgActionbarBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						PlanEditNoteShowDetails.this.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));


			wvFileWebView =(WebView) findViewById(R.id.wv_show_note_details_web_view);
			wvFileWebView.getSettings().setJavaScriptEnabled(true);
			wvFileWebView.getSettings().setLoadWithOverviewMode(true);
			wvFileWebView.getSettings().setUseWideViewPort(true);
			wvFileWebView.requestFocus(View.FOCUS_DOWN);
			wvFileWebView.setWebViewClient(new WebViewClient());
			// Gives the WebView focus on each press or release so its page can take input;
			// returning false still lets the WebView handle the touch.
			wvFileWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});



			// Only this first load checks connectivity; next and prev call reload without
			// checking.
			if (GlobalConfig.checkInternetConnection(PlanEditNoteShowDetails.this)) {
				reload();

			} else {
				Toast toast = Toast.makeText(
						PlanEditNoteShowDetails.this,
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			}

			// Replaces the plain client set above. Each page start shows the progress dialog and
			// each page finish dismisses it. Returning true from shouldOverrideUrlLoading, with
			// nothing done in it, keeps the WebView from following links inside the loaded page.
			wvFileWebView.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					try {
						if(progressDialog==null){
							progressDialog = new ProgressDialog(PlanEditNoteShowDetails.this);
						}
						progressDialog.setCancelable(false);
						progressDialog.show();
						progressDialog.setContentView(R.layout.progress_dialog);

					}catch(Exception e){
						e.printStackTrace();
					}
				}
				public void onPageFinished(WebView view, String url) {
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
				}
				public void onLoadResource(WebView view, String url) {
				}
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});
			// reload hides this button at the last index, which keeps currIndex inside the lists.
			next_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						currIndex++;
						reload();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			prev_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						currIndex--;
						reload();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			imgDownload = (ImageView) findViewById(R.id.img_show_note_details_tool_download);
			// A download needs all three current values non-empty, a connection, and a path from
			// getOutputMediaFile, checked in that order.
			imgDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						Log.d("att_name",String.valueOf(att_name));
						Log.d("att_url",String.valueOf(att_url));
						Log.d("att_type",String.valueOf(att_type));
						if(att_name!=null && att_name.length()>0 &&att_url!=null && att_url.length()>0 && att_type!=null && att_type.length()>0){
							if (GlobalConfig.checkInternetConnection(PlanEditNoteShowDetails.this)) {
								// getOutputMediaFile returns true only after it has set
								// pathTodownloadfile.
								if(getOutputMediaFile()){
									if(pathTodownloadfile!=null){
										new DownloadFile().execute();
									}
								}else{
									Toast toast = Toast.makeText(
											PlanEditNoteShowDetails.this,
											"File creation failed. Please try again...", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();			
								}
							} else {
								Toast toast = Toast.makeText(
										PlanEditNoteShowDetails.this,
										getString(R.string.no_internet), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();				
							}
						}else{
							Toast toast = Toast.makeText(
									PlanEditNoteShowDetails.this,
									"else part", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();				
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Downloads att_url to pathTodownloadfile off the UI thread. onPreExecute shows the shared
	 * dialog and onPostExecute dismisses it.
	 */
	class DownloadFile extends AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if(progressDialog==null){
					progressDialog = new ProgressDialog(PlanEditNoteShowDetails.this);
				}
				progressDialog.setCancelable(false);
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_dialog);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				URL url = new URL(att_url);
				URLConnection conection = url.openConnection();
				// Sends the stored "token" preference as a request header.
				conection.setRequestProperty("Aut-Token", CurrentUserInfo.getUserStringPref(PlanEditNoteShowDetails.this, "token"));
				conection.connect();
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(conection.getInputStream(),
						8192);
				OutputStream output = null;
				try {

				// Output stream
				output = new FileOutputStream(pathTodownloadfile);

				// Copies in 1 KB chunks until read returns -1. FileOutputStream opens without
				// append, so an existing file at that path is replaced.
				byte data[] = new byte[1024];

				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				} finally {
				// closing streams
				try {
					// The nested finally closes output first and still closes input if
					// output.close throws.
					if (output != null) {
						output.close();
					}
				} finally {
					input.close();
				}
				}
				// doInBackground runs on a worker thread, so each toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PlanEditNoteShowDetails.this.getApplicationContext(), "File downloaded to folder `Download`", Toast.LENGTH_SHORT).show();    
					}
				});
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("error load",e.toString());
				String error = e.toString();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(PlanEditNoteShowDetails.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
					}
				});
				// onProgressUpdate only calls super, so this publish has no visible effect.
				publishProgress(e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean status) {
			super.onPostExecute(status);
			// Both branches dismiss the dialog, so the result does not change what the user sees
			// here.
			if (status) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			} else { 
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}

	}

	/**
	 * Sets arrow visibility from currIndex and the URL list size, then loads the entry. With 3
	 * URLs, index 1 shows both arrows, while at index 2 next hides because 2 < 3-1 is false. The
	 * name and type lists are read at the same index, so if either is shorter, get throws. An
	 * empty URL list makes get(0) throw, which the try in onCreate catches.
	 */
	private void reload(){
		if(currIndex<lst_att_url.size()-1){
			next_img.setVisibility(View.VISIBLE);
		}else{
			next_img.setVisibility(View.GONE);
		}
		if(currIndex>0){
			prev_img.setVisibility(View.VISIBLE);
		}else{
			prev_img.setVisibility(View.GONE);
		}
		att_name = lst_att_og_name.get(currIndex);
		txtActionbarTitle.setText(att_name);
		att_type = lst_att_type.get(currIndex);
		att_url = lst_att_url.get(currIndex);
		// The type match ignores case. Images and HTML load straight into the WebView, ZIP shows a
		// fixed message, and any other type goes through the Google Docs viewer with att_url
		// appended as is.
		if(att_type.equalsIgnoreCase("JPEG") || att_type.equalsIgnoreCase("JPG") || att_type.equalsIgnoreCase("PNG") || att_type.equalsIgnoreCase("GIF") || att_type.equalsIgnoreCase("HTML")){
			wvFileWebView.loadUrl(att_url);
		}else if(att_type.equalsIgnoreCase("ZIP")){
			wvFileWebView.loadDataWithBaseURL(null, "<html><body><h1>Unable to show this file,please download to view.</h1></body></html>", "text/html", "utf-8", null); 
		}else{
			wvFileWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+ att_url+"&chrome=true");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();


	}
	/**
	 * Returns true only when external storage is mounted and name, URL and type are all non-empty,
	 * after setting pathTodownloadfile. The canonical-path check rejects a name that resolves
	 * outside Downloads: for "../x" the target path resolves to the parent folder, so it lacks the
	 * Downloads prefix plus separator and the method returns false with a null path.
	 */
	private boolean getOutputMediaFile() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (att_name != null && !att_name.equalsIgnoreCase("")) {
				if (att_url != null && ! att_url.equalsIgnoreCase("")) {
					if (att_type != null && ! att_type.equalsIgnoreCase("")) {
						File downloadDir = Environment.getExternalStoragePublicDirectory( 
								Environment.DIRECTORY_DOWNLOADS);
						File mediaStorageDir = new File(downloadDir, att_name);
						try {
							String basePath = downloadDir.getCanonicalPath();
							String targetPath = mediaStorageDir.getCanonicalPath();
							if (!targetPath.startsWith(basePath + File.separator)) {
								pathTodownloadfile = null;
								return false;
							}
						} catch (IOException e) {
							e.printStackTrace();
							pathTodownloadfile = null;
							return false;
						}
						pathTodownloadfile = downloadDir+"/"+att_name;

						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		wvFileWebView = null;
		progressDialog = null;
		imgDownload = null;
		pathTodownloadfile = null;
		att_type = null;
		att_name = null;
		att_url = null;
		System.gc();
	}
}
