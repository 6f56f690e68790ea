/*
 * Shows one file record in a WebView and lets the user download it, change its name and comments,
 * or delete it. onCreate reads the record and its parent folder from static GlobalConfig fields.
 * It then wires the action bar, the toolbar, the edit popup and the delete confirmation, and picks
 * how to render the file from its type and url. Three AsyncTasks do the network work. DownloadFile
 * streams the file to a Downloads path built by getOutputMediaFile. EditFile and DeleteFile post
 * form data with the user's token and close the screen when the JSON reply reports success. A
 * single progressDialog field is shared by page loading and all three tasks.
 */
package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.FilesSubFragmentCenterFilesRow;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.MyWebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreate and kept in fields so the click handlers and the inner
 * tasks can reach them; onDestroy drops every reference again.
 */
public class ShowCenterFileDetails extends Activity {
	private View actionbarView;
	private TextView txtActionbarTitle, text_rename, text_delete;
	private ImageView imgActionbarBack;
	private LinearLayout linearToolBar;
	private ImageView imgEdit, imgDownload, imgDelete;
	private WebView wvFileWebView;
	/**
	 * The record on screen and the folder that holds it. The parent's fileId is sent as folderId
	 * by both EditFile and DeleteFile, and an edit is only started when the parent is non-null.
	 */
	private FilesSubFragmentCenterFilesRow myCenterFileToShowDetails,
			myCenterFileParent;
	/**
	 * Created lazily by whichever step needs it first (page load, download, edit or delete), then
	 * reused by the rest; every path that shows it also dismisses it.
	 */
	private ProgressDialog progressDialog;

	private View fileEditView;
	private PopupWindow fileEditPopupWindow;
	private TextView txtFileUpdate, txtFileName, txtComments;
	private EditText etxtFileName, etxtComments;
	private Button btnFileUpdate;

	private AlertDialog.Builder deleteFileAlertDialogBuilder;

	/**
	 * Trimmed popup input, captured on the UI thread when Update is tapped and read later by
	 * EditFile on its background thread.
	 */
	private String fileName, fileComments;

	// For download
	private String pathTodownloadfile;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_file_details);
		
		try {
			Log.d("ShowCenterFileDetails onCreate",
					"ShowCenterFileDetails onCreate");

			// When a static field is null, the matching field stays null; most later steps check
			// for this and quietly do nothing.
			if (GlobalConfig.centerFileForShare != null) {
				myCenterFileToShowDetails = GlobalConfig.centerFileForShare;
			}

			if (GlobalConfig.centerFileParentForShare != null) {
				myCenterFileParent = GlobalConfig.centerFileParentForShare;
			}

			actionbarView = getLayoutInflater().inflate(
					R.layout.actionbar_view_with_back, null);

			txtActionbarTitle = (TextView) actionbarView
					.findViewById(R.id.txt_action_heading);
			txtActionbarTitle.setText(getResources().getString(
					R.string.activity_options_files));

			// The typeface is loaded from the app's assets; each createFromAsset call builds a new
			// Typeface object.
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf");
			txtActionbarTitle.setTypeface(tf);
			
			// The rename and delete labels start hidden and are only revealed by the access check
			// further down, together with their icons.
			text_rename = (TextView) findViewById(R.id.text_rename);
			text_rename.setVisibility(View.GONE);
			
			text_delete = (TextView) findViewById(R.id.text_delete);
			text_delete.setVisibility(View.GONE);
			
			// Without a record the title keeps the generic string resource set just above.
			if(myCenterFileToShowDetails != null)
				txtActionbarTitle.setText(myCenterFileToShowDetails.attOgName);

			imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);
			imgActionbarBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d("ShowCenterFileDetails imgActionBack onClick",
								"ShowCenterFileDetails imgActionBack onClick");

						finish();

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails imgActionBack onClick Exception",
								"ShowCenterFileDetails imgActionBack onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// DISPLAY_SHOW_CUSTOM alone replaces the standard title with the inflated view, and
			// MATCH_PARENT lets that view span the whole bar.
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(actionbarView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT));
			
			linearToolBar = (LinearLayout) findViewById(R.id.linear_show_file_details_tools_container);
			

			imgEdit = (ImageView) findViewById(R.id.img_show_file_details_tool_edit);
			imgEdit.setVisibility(View.GONE);
			imgEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d("ShowCenterFileDetails imgEdit onClick",
								"ShowCenterFileDetails imgEdit onClick");

						// The popup is created later in onCreate, so the null check guards a click
						// after onCreate threw before reaching that point. The fields are refilled
						// from the record on every open, which discards edits from a popup that
						// was dismissed unsaved.
						if (fileEditPopupWindow != null) {
							fileEditPopupWindow.showAtLocation(view,
									Gravity.CENTER, 0, 0);
						}

						if (etxtFileName != null) {
							if (myCenterFileToShowDetails.attOgName != null) {
								etxtFileName
										.setText(myCenterFileToShowDetails.attOgName);
							}

							// move cursor to end
							etxtFileName
									.setSelection(etxtFileName.getText().length());
						}

						if (etxtComments != null) {
							if (myCenterFileToShowDetails.attComments != null) {
								etxtComments
										.setText(myCenterFileToShowDetails.attComments);
							}
						}

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails imgEdit onClick Exception",
								"ShowCenterFileDetails imgEdit onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			imgDownload = (ImageView) findViewById(R.id.img_show_file_details_tool_download);
			imgDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d("ShowCenterFileDetails imgDownload onClick",
								"ShowCenterFileDetails imgDownload onClick");

						// Order matters here: connectivity is checked first, then the target path
						// is built, and only a non-null path starts the task, which writes to
						// pathTodownloadfile.
						if (myCenterFileToShowDetails != null) {

							if (GlobalConfig.checkInternetConnection(ShowCenterFileDetails.this)) {
								// This is false when external storage is not mounted, the name or
								// type is missing, or the built path resolves outside Downloads;
								// each of these cases shows the same toast.
								if (getOutputMediaFile()) {
									if (pathTodownloadfile != null) {
										// Execute the async task to download
										// the file given in server URL
										new DownloadFile().execute();
									}
								} else {
									// toast file creation failed. Toast
									// notification to user
									Toast toast = Toast
											.makeText(
													ShowCenterFileDetails.this,
													"File creation failed.please try again...",
													Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							} else {
								// toast no internet. Toast notification to user
								Toast toast = Toast.makeText(
										ShowCenterFileDetails.this,
										getString(R.string.no_internet),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails imgDownload onClick Exception",
								"ShowCenterFileDetails imgDownload onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			imgDelete = (ImageView) findViewById(R.id.img_show_file_details_tool_delete);
			imgDelete.setVisibility(View.GONE);
			imgDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d("ShowCenterFileDetails imgDelete onClick",
								"ShowCenterFileDetails imgDelete onClick");

						if (deleteFileAlertDialogBuilder != null) {
							deleteFileAlertDialogBuilder.show();
						}

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails imgDelete onClick Exception",
								"ShowCenterFileDetails imgDelete onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// Show middle tools depending on access.
			if (myCenterFileToShowDetails != null) {
				// Only the exact value "V" hides edit and delete; any other non-null value shows
				// them, and a null accessType leaves them hidden from the defaults set above.
				if (myCenterFileToShowDetails.accessType != null) {
					// Access type "V" is view only
					if (myCenterFileToShowDetails.accessType.equals("V")) {
						imgEdit.setVisibility(View.GONE);
						imgDelete.setVisibility(View.GONE);
						text_rename.setVisibility(View.GONE);
						text_delete.setVisibility(View.GONE);
					} else {
						imgEdit.setVisibility(View.VISIBLE);
						imgDelete.setVisibility(View.VISIBLE);
						text_rename.setVisibility(View.VISIBLE);
						text_delete.setVisibility(View.VISIBLE);
					}
				}
			}

			wvFileWebView = (WebView) findViewById(R.id.wv_show_file_details_web_view);

			// Show file in web view
			wvFileWebView.getSettings().setJavaScriptEnabled(true);

			// For file to fit in window
			wvFileWebView.getSettings().setLoadWithOverviewMode(true); 
			// Together with overview mode, the wide viewport makes the page start zoomed out so
			// its full width fits the screen.
			wvFileWebView.getSettings().setUseWideViewPort(true);
			wvFileWebView.requestFocus(View.FOCUS_DOWN);

			// On press and release the WebView claims focus if it lacks it, so form fields inside
			// the page can get keyboard input. Returning false leaves the touch to the WebView's
			// own scrolling and clicking.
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

			// Without a connection nothing is loaded and only the toast appears. The WebView
			// client below is still installed either way.
			if (GlobalConfig.checkInternetConnection(ShowCenterFileDetails.this)) {

				if (myCenterFileToShowDetails != null) {
					// Both url and attType must be non-null; otherwise the view stays blank.
					if (myCenterFileToShowDetails.url != null
							&& myCenterFileToShowDetails.attType != null) {

						// Images
						if (myCenterFileToShowDetails.attType
								.equalsIgnoreCase("JPEG")
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("JPG")
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("PNG")
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("GIF")
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("HTML")
								// video files
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("3GP")
								|| myCenterFileToShowDetails.attType
										.equalsIgnoreCase("MP4")) {

							// Fall back to the source path when no url is set
							if (myCenterFileToShowDetails.url.equals("")) {
								// An empty url means the record only has src, which is loaded
								// directly without the zoom settings of the other branch.
								wvFileWebView.loadUrl(myCenterFileToShowDetails.src);
							} else {
								String loadThisFile = myCenterFileToShowDetails.url;
								// The branch is chosen from the url suffix, not attType, and
								// endsWith is case-sensitive. For example, ".../clip.mp4" gets the
								// video page while ".../clip.MP4" falls to loadUrl below.
								if (loadThisFile.endsWith(".mp4")
										|| loadThisFile.endsWith(".avi")
										|| loadThisFile.endsWith(".mkv")
										|| loadThisFile.endsWith(".flv")
										|| loadThisFile.endsWith(".wmv")
										|| loadThisFile.endsWith(".3gp")) {

									wvFileWebView
											.getSettings()
											.setPluginState(
													WebSettings.PluginState.ON);
									// The WebViewClient installed later in onCreate replaces this
									// one once that line runs, so only the WebChromeClient set
									// here stays in effect.
									wvFileWebView.setWebViewClient(new MyWebViewClient());
									wvFileWebView.getSettings().setAllowFileAccess(
											true);
									wvFileWebView.setWebChromeClient(new WebChromeClient());

									// The url is placed in a video element with controls and
									// autoplay. The type is always declared as video/mp4,
									// including for the .avi, .mkv, .flv, .wmv and .3gp suffixes
									// accepted above.
									String videoHtml = "<html><head>"
											+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
											+ "<style type=\"text/css\">"
											+ "</style>" + "</head>"
											+ "<body>"
											+ "<video controls=\"\" autoplay=\"\" name=\"media\">"
											+ "<source src=\""
											+ loadThisFile
											+ "\" type=\"video/mp4\">"
											+ "</video>" + "</body></html>";
									// loadData gives the page no base URL, so the src inserted
									// above is taken as written.
									wvFileWebView.loadData(videoHtml, "text/html",
											"utf-8");
									wvFileWebView.getSettings()
											.setLoadWithOverviewMode(true);
									wvFileWebView
											.getSettings()
											.setLayoutAlgorithm(
													LayoutAlgorithm.SINGLE_COLUMN);
									wvFileWebView.getSettings().setDefaultZoom(
											ZoomDensity.FAR);

								} else {
									// Images, HTML and media urls without a matched video suffix
									// load directly, with pinch zoom enabled and a single-column
									// layout.
									wvFileWebView
											.loadUrl(myCenterFileToShowDetails.url);
									wvFileWebView.getSettings()
											.setBuiltInZoomControls(true);
									wvFileWebView
											.getSettings()
											.setLayoutAlgorithm(
													LayoutAlgorithm.SINGLE_COLUMN);
									wvFileWebView.getSettings().setDefaultZoom(
											ZoomDensity.FAR);
								}
							}
						} else if (myCenterFileToShowDetails.attType
								.equalsIgnoreCase("ZIP")) {
							// Archives are never rendered. A fixed message page is shown instead,
							// pointing the user to the download tool.
							wvFileWebView
									.loadDataWithBaseURL(
											null,
											"<html><body><h1>Unable to show this file,please download to view.</h1></body></html>",
											"text/html", "utf-8", null);
						} else {
							// Documents
							wvFileWebView
									.loadUrl("https://docs.google.com/gview?embedded=true&url="
											+ myCenterFileToShowDetails.url
                                            + "&chrome=true");
							// Any other type loads through the hosted document viewer page, with
							// the file url appended as its url parameter followed by chrome=true.
							// These two logs record the raw url and the full viewer address built
							// from it.
							Log.d("PC_new", "url ="+myCenterFileToShowDetails.url  );

                            Log.d("PC_new", "FullUrl ="+"https://docs.google.com/gview?embedded=true&url="
                                    + myCenterFileToShowDetails.url
                                    + "&chrome=true"  );

						}
					}
				}

			} else {
				// toast no internet. Toast notification to user
				Toast toast = Toast.makeText(ShowCenterFileDetails.this,
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			// Show progress dialog, till request completes
			wvFileWebView.setWebViewClient(new WebViewClient() {

				// This client shows the shared dialog while a page loads and dismisses it when
				// loading ends. It is the one left in effect for every branch above.
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					try {
						Log.d("ShowCenterFileDetails wvFileWebView onPageStarted",
								"ShowCenterFileDetails wvFileWebView onPageStarted");

						// setContentView runs after show so the custom progress layout replaces
						// the dialog's standard one. setCancelable(false) keeps the dialog up
						// until onPageFinished.
						if (progressDialog == null) {
							
							progressDialog = new ProgressDialog(
									ShowCenterFileDetails.this);
						}
						
						progressDialog.setCancelable(false);
						progressDialog.show();
						progressDialog.setContentView(R.layout.progress_dialog);

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails wvFileWebView onPageStarted",
								"ShowCenterFileDetails wvFileWebView onPageStarted");
						ex.printStackTrace();
					}
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					try {
						Log.d("ShowCenterFileDetails wvFileWebView onLoadResource",
								"ShowCenterFileDetails wvFileWebView onLoadResource");

						// Nothing to do here

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails wvFileWebView onLoadResource Exception",
								"ShowCenterFileDetails wvFileWebView onLoadResource Exception");
						ex.printStackTrace();
					}
				}

				// Returning true tells the WebView not to load the url itself, and nothing else
				// loads it here, so tapped links are not followed.
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView,
						String url) {
					try {
						Log.d("ShowCenterFileDetails wvFileWebView shouldOverrideUrlLoading",
								"ShowCenterFileDetails wvFileWebView shouldOverrideUrlLoading");

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails wvFileWebView shouldOverrideUrlLoading Exception",
								"ShowCenterFileDetails wvFileWebView shouldOverrideUrlLoading Exception");
						ex.printStackTrace();
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						Log.d("ShowCenterFileDetails wvFileWebView onPageFinished",
								"ShowCenterFileDetails wvFileWebView onPageFinished");

						// Nothing to do here

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails wvFileWebView onPageFinished Exception",
								"ShowCenterFileDetails wvFileWebView onPageFinished Exception");
						ex.printStackTrace();
					}

					// The dismiss sits outside the try, so it runs even when the logging above
					// throws.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});

			// Popup window for file edit.
			fileEditView = getLayoutInflater().inflate(
					R.layout.activity_option_plan_files_edit_popup, null);
			// The popup covers the whole screen and is focusable, so its EditTexts can take
			// keyboard input and touches do not reach the screen behind it.
			fileEditPopupWindow = new PopupWindow(fileEditView,
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, true);

			fileEditPopupWindow.setTouchable(true);
			fileEditPopupWindow.setFocusable(true);
			fileEditPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blank_background));

			// Set click listener on transparent background
			// so as to comsume touch events to prevent click on items behind
			// this
			RelativeLayout relativeFileEditContainer = (RelativeLayout) fileEditView
					.findViewById(R.id.relative_activity_options_plan_files_edit_popup_container);
			// A click listener on the container makes taps on empty popup space count as handled,
			// so they don't fall through to the views behind.
			relativeFileEditContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Consume event
				}
			});

			RelativeLayout blueBack = (RelativeLayout) fileEditView
					.findViewById(R.id.blue_back);

			txtFileUpdate = (TextView) fileEditView
					.findViewById(R.id.txt_activity_options_plan_files_edit_popup_update_file);
			txtFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			etxtFileName = (EditText) fileEditView
					.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_file_name);
			etxtFileName.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			etxtComments = (EditText) fileEditView
					.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_comments);
			etxtComments.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));

			// The keyboard is hidden before dismissing, while the EditTexts are still attached to
			// the popup window whose token hideKeyboard uses.
			blueBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("PopUp", "dismiss");
					hideKeyboard(etxtFileName);
					hideKeyboard(etxtComments);
					fileEditPopupWindow.dismiss();
				}
			});

			btnFileUpdate = (Button) fileEditView
					.findViewById(R.id.btn_activity_options_plan_files_edit_popup_update);
			btnFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(),
					"HelveticaNeue-Light.otf"));
			btnFileUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Log.d("ShowCenterFileDetails btnFileUpdate onClick",
								"ShowCenterFileDetails btnFileUpdate onClick");

						hideKeyboard(etxtFileName);
						hideKeyboard(etxtComments);

						// Both values are trimmed before use. For example, "  plan  " is sent as
						// "plan", and a name of only spaces becomes empty and gets the toast
						// below. Empty comments are allowed.
						fileName = etxtFileName.getText().toString().trim();
						fileComments = etxtComments.getText().toString().trim();

						if (fileName != null && fileComments != null) {
							if (fileName.length() > 0) {
								if (GlobalConfig.checkInternetConnection(ShowCenterFileDetails.this)) {
									if (myCenterFileToShowDetails != null) {

										// Without a parent folder no request is made and the user
										// gets no message.
										if (myCenterFileParent != null) {
											new EditFile().execute();
										}
									}
								} else {
									// toast no internet. Toast notification to
									// user
									Toast toast = Toast.makeText(
											ShowCenterFileDetails.this,
											getString(R.string.no_internet),
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} else {
								// toast enter file name. Toast notification to
								// user
								Toast toast = Toast.makeText(
										ShowCenterFileDetails.this,
										"Please enter file name to update",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}

					} catch (Exception ex) {
						Log.e("ShowCenterFileDetails btnFileUpdate onClick Exception",
								"ShowCenterFileDetails btnFileUpdate onClick Exception");
						ex.printStackTrace();
					}
				}
			});

			// The builder is kept rather than a dialog; each tap on delete calls show, which
			// creates and shows a fresh dialog. OK starts DeleteFile after its own connectivity
			// check.
			deleteFileAlertDialogBuilder = new AlertDialog.Builder(
					ShowCenterFileDetails.this);
			deleteFileAlertDialogBuilder
					.setMessage("Are you sure you want to delete this file?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Log.d("ShowCenterFileDetails deleteAlertDialogBuilder onClick",
												"ShowCenterFileDetails deleteAlertDialogBuilder onClick");

										if (GlobalConfig.checkInternetConnection(ShowCenterFileDetails.this)) {
											if (myCenterFileToShowDetails != null) {
												// Execute the async task to
												// delete the file on the server
												new DeleteFile().execute();
											}
										} else {
											// toast no internet. Toast
											// notification to user
											Toast toast = Toast
													.makeText(
															ShowCenterFileDetails.this,
															getString(R.string.no_internet),
															Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										}

									} catch (Exception ex) {
										Log.e("ShowCenterFileDetails deleteAlertDialogBuilder onClick Exception",
												"ShowCenterFileDetails deleteAlertDialogBuilder onClick Exception");
										ex.printStackTrace();
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Nothing to do here.
								}
							});


		} catch (Exception ex) {
			Log.e("ShowCenterFileDetails onCreate Exception",
					"ShowCenterFileDetails onCreate Exception");
			ex.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard attached to the given view's window; a null view is ignored, so
	 * callers may pass fields that were never found.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager)
				this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(view != null)
			inputManager.hideSoftInputFromWindow((null == view ? null : view.getWindowToken()), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Log.d("ShowCenterFileDetails onResume", "ShowCenterFileDetails onResume");
		} catch(Exception ex) {
			Log.e("ShowCenterFileDetails onResume Exception", "ShowCenterFileDetails onResume Exception");
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the fields lets the destroyed activity's views and dialogs be collected.
		// myCenterFileParent is not cleared here.
		actionbarView = null;
		txtActionbarTitle = null;
		imgActionbarBack = null;
		linearToolBar = null;
		imgEdit = null;
		imgDownload = null;
		imgDelete = null;
		wvFileWebView =  null;
		myCenterFileToShowDetails = null;
		progressDialog = null;
		fileEditView = null;
		fileEditPopupWindow = null;
		txtFileUpdate = null;
		txtFileName = null;
		txtComments = null;
		etxtFileName = null;
		etxtComments = null;
		btnFileUpdate =  null;
		deleteFileAlertDialogBuilder = null;
		fileName = null;
		fileComments =  null;
		pathTodownloadfile =  null;

		// This only asks the runtime to collect; it does not force it.
		System.gc();
	}

	// Async task to download file, execute in the background and update user by
	// notifications
	class DownloadFile extends AsyncTask<Void, String, Boolean> {
		/**
		 * Before starting background thread show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				Log.d("ShowFileDetails DownloadFile onPreExecute",
						"ShowFileDetails DownloadFile onPreExecute");

				// The holo light theme applies only when the dialog is created here; a dialog
				// already created by page loading is reused as it is.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(
							ShowCenterFileDetails.this, AlertDialog.THEME_HOLO_LIGHT);
				}

				progressDialog.setTitle("File downloading");
				// The message shows the full target path, so the user can see where the file is
				// being written.
				progressDialog.setMessage("Downloading file at " + pathTodownloadfile + ", Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.show();

			} catch (Exception ex) {
				Log.e("ShowFileDetails DownloadFile onPreExecute Exception",
						"ShowFileDetails DownloadFile onPreExecute Exception");
				ex.printStackTrace();
			}
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				URL url;

				// Same source choice as the display logic: an empty url falls back to src.
				if(myCenterFileToShowDetails.url.equals("")) {
					url = new URL(myCenterFileToShowDetails.src);
				} else {
					url = new URL(myCenterFileToShowDetails.url);
				}

				URLConnection urlConnection = url.openConnection();
				// The session token from the user's stored preferences travels in the same
				// Aut-Token header that the edit and delete requests use.
				urlConnection.setRequestProperty("Aut-Token",
						CurrentUserInfo.getUserStringPref(ShowCenterFileDetails.this,
								"token"));

				urlConnection.connect();

				urlConnection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(urlConnection.getInputStream(),
						8192);
				// The nested finally blocks close the output before the input, and close both even
				// when a read or write throws; the exception then reaches the outer catch.
				try {
					OutputStream output = new FileOutputStream(pathTodownloadfile);
					try {
						// Copies in chunks of up to 1024 bytes until read returns -1. For example,
						// a 2500-byte body can arrive as 1024, 1024 and 452 bytes, writing exactly
						// 2500 bytes.
						byte data[] = new byte[1024];
						int count;
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);
						}

						output.flush();
					} finally {
						output.close();
					}
				} finally {
					input.close();
				}

				// This exact string is matched in onProgressUpdate and replaced by the localized
				// success message.
				publishProgress("File downloaded");

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				// Failures are reported as "Exception " plus the message, so a failed download
				// always produces a toast even when the message is null.
				publishProgress("Exception " + e.getLocalizedMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			super.onProgressUpdate(progress);

			// Runs on the UI thread. The success marker maps to a resource string; any other
			// non-null text is shown as it is.
			try {
				// Toast notification to user once the file is saved
				if (progress != null && progress.length > 0
						&& "File downloaded".equals(progress[0])) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.file_download_success),
							Toast.LENGTH_SHORT).show();
				} else if (progress != null && progress.length > 0
						&& progress[0] != null) {
					Toast.makeText(getApplicationContext(), progress[0],
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Boolean downloadResponse) {
			super.onPostExecute(downloadResponse);

			// Both outcomes only dismiss the dialog; the user learns the result from the toast
			// sent by doInBackground.
			if (downloadResponse) {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} else {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
	// Get the path where file will be downloaded 
	private boolean getOutputMediaFile() {
		// Builds the Downloads path from the record's display name with its last extension
		// replaced by attType, and returns true only when storage is mounted and the built path
		// stays inside Downloads.
		Log.d("ShowFileDetails getOutputMediaFile",
				"ShowFileDetails getOutputMediaFile");
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			if (myCenterFileToShowDetails != null
					&& myCenterFileToShowDetails.attOgName != null
					&& myCenterFileToShowDetails.attType != null
					&& !myCenterFileToShowDetails.attType.equals("")) {
				// Splits on literal dots. For example, "plan.v2.final.pdf" gives four parts,
				// "report.pdf" gives two, and a name made only of dots gives an empty array.
				String[] result = myCenterFileToShowDetails.attOgName.trim()
						.split("\\.");
				if (result != null && result.length > 0) {

					// One or two parts keep just the first. For example, "report.pdf" with attType
					// "pdf" becomes Downloads/report.pdf, and "report" becomes
					// Downloads/report.pdf as well.
					if (result.length <= 2) {

						pathTodownloadfile = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
								+ "/"
								+ result[0]
								+ "."
								+ myCenterFileToShowDetails.attType;
						File file1 = new File(pathTodownloadfile);

					} else {
						// Three or more parts are rejoined without the last. For example,
						// "plan.v2.final.pdf" becomes "plan.v2.final" and then gets "." plus
						// attType.
						StringBuilder strBuilderFileName = new StringBuilder();

						for (int i = 0; i < (result.length - 1); i++) {
							if (i > 0) {
								strBuilderFileName.append(".");
							}
							strBuilderFileName.append(result[i]);
						}

						if (strBuilderFileName.length() > 0) {

							pathTodownloadfile = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
									+ "/"
									+ strBuilderFileName
									+ "."
									+ myCenterFileToShowDetails.attType;
							File file1 = new File(pathTodownloadfile);

						}

					}

					// Names holding path segments can resolve elsewhere, so the path is verified
					// before use and dropped on failure. This makes the download click show the
					// failure toast.
					if (pathTodownloadfile != null
							&& !isInsideDownloads(new File(pathTodownloadfile))) {
						pathTodownloadfile = null;
						return false;
					}

					return true;
				}
				// Reached when the split yields no parts, for example a name of only dots.
				return false;
			}
			return false;
		} else {
			return false;
		}
	}

	// Check that the given file resolves to a location within the Downloads folder
	private static boolean isInsideDownloads(File file) {
		// Compares canonical paths, which resolve ".." and symbolic links. For example, base
		// /storage/emulated/0/Download accepts /storage/emulated/0/Download/a.pdf but rejects
		// /storage/emulated/0/Download/../a.pdf and /storage/emulated/0/Download2/a.pdf. Because
		// of the trailing separator, the folder itself also fails.
		try {
			String base = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// Convert input stream read to string type
	public static String convertStreamToString(InputStream is) throws Exception {
		// Reads line by line and drops the line breaks, so "a\nb" becomes "ab"; this is harmless
		// for the single JSON object parsed by the tasks. The passed stream is closed even if
		// reading fails.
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

	// Async task to delete file, execute in the background and update user by
	// notifications
	class DeleteFile extends AsyncTask<Void, String, Boolean> {

		/**
		 * Shows the shared dialog with the custom layout, which is set after show, while the
		 * delete request runs.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ShowCenterFileDetails.this);
			}

			// Show progress dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Create the http client to send http request
				HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();

				// Prepare the http connection and server URL
				HttpPost httpPost = new HttpPost(
						"https://files-service.example/api/managePrivateFiles.php?");

				// The delete endpoint authenticates with the same token header; the form body
				// below carries the action and ids.
				httpPost.setHeader("Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ShowCenterFileDetails.this, "token"));

				// Request parameters
				List<NameValuePair> paramsToSend = new ArrayList<NameValuePair>(
						5);

				// The "del" action selects deletion. File and folder ids are added only when their
				// records exist, so a missing record sends a shorter form.
				paramsToSend.add(new BasicNameValuePair("action", "del"));

				if (myCenterFileToShowDetails != null) {
					paramsToSend.add(new BasicNameValuePair("fileId",
							myCenterFileToShowDetails.fileId));
				}

				if (myCenterFileParent != null) {
					paramsToSend.add(new BasicNameValuePair("folderId",
							myCenterFileParent.fileId));
				}

				paramsToSend
						.add(new BasicNameValuePair("userEmail",
								CurrentUserInfo.getUserStringPref(
										ShowCenterFileDetails.this, "userEmail")));
				paramsToSend.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(
								ShowCenterFileDetails.this, "userId")));

				// Set request parameters
				httpPost.setEntity(new UrlEncodedFormEntity(paramsToSend));

				HttpResponse serverResponse = httpClient.execute(httpPost);
				// Only 200 is read as a reply; any other status gives a fixed failure toast
				// without reading the body.
				int status = serverResponse.getStatusLine().getStatusCode();

				// Check for 200 OK status
				if (status == HttpStatus.SC_OK) {
					String jsonResponse = ShowCenterFileDetails
							.convertStreamToString(serverResponse.getEntity()
									.getContent());
					Log.d("JSON REsponse", jsonResponse);

					JSONObject json = new JSONObject(jsonResponse);

					// The reply must carry both userAuth and message. A missing key throws
					// JSONException, which the catch below turns into a toast and a false result.
					if (json.getString("userAuth").equals("success")) {
						publishProgress(json.getString("message"));
						return true;
					} else {
						publishProgress(json.getString("message"));
						return false;
					}

				} else {
					publishProgress("File delete failed.");
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// getLocalizedMessage can be null, and onProgressUpdate skips null, so some
				// failures end with no toast at all.
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... progress) {

			super.onProgressUpdate(progress);
			if (progress != null && progress.length > 0 && progress[0] != null) {
				Toast.makeText(getApplicationContext(), progress[0],
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean deleted) {
			super.onPostExecute(deleted);

			// On success the popup is closed and the screen finishes, since the file shown no
			// longer exists; on failure the screen stays as it is.
			if (deleted) {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Dismiss the popup window.
				if (fileEditPopupWindow != null) {
					fileEditPopupWindow.dismiss();
				}

				// Finish this screen
				finish();
			} else {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}

	// Update the file name or comments on service
	// Async task to edit file, execute in the background and update user by
	// notifications
	class EditFile extends AsyncTask<Void, String, Boolean> {

		/**
		 * Same dialog handling as DeleteFile: lazy creation, non-cancelable, custom layout set
		 * after show.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ShowCenterFileDetails.this);
			}

			// Show progress dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				// Create the http client to send http request
				HttpClient httpClient = new CustomHttpClient()
						.getCustomHttpClient();

				// Prepare the http connection and server URL
				HttpPost httpPost = new HttpPost(
						"https://files-service.example/api/updatePrivateFile.php?");

				httpPost.setHeader("Aut-Token",
						CurrentUserInfo.getUserStringPref(
								ShowCenterFileDetails.this, "token"));

				// Request parameters
				List<NameValuePair> paramsToSend = new ArrayList<NameValuePair>(
						6);

				// The comments and name come from the fields captured in the update click. An
				// empty comments string is sent as is, which the shown code allows.
				paramsToSend.add(new BasicNameValuePair("comments",
						fileComments));
				paramsToSend.add(new BasicNameValuePair("fileName", fileName));

				if (myCenterFileToShowDetails != null) {
					// The file id is sent here as attId rather than fileId; the folder and user
					// values follow the same pattern as the delete request.
					paramsToSend.add(new BasicNameValuePair("attId",
							myCenterFileToShowDetails.fileId));
				}

				if (myCenterFileParent != null) {
					paramsToSend.add(new BasicNameValuePair("folderId",
							myCenterFileParent.fileId));
				}

				paramsToSend
						.add(new BasicNameValuePair("userEmail",
								CurrentUserInfo.getUserStringPref(
										ShowCenterFileDetails.this, "userEmail")));
				paramsToSend.add(new BasicNameValuePair("userId",
						CurrentUserInfo.getUserStringPref(
								ShowCenterFileDetails.this, "userId")));

				// Set request parameters
				httpPost.setEntity(new UrlEncodedFormEntity(paramsToSend));

				HttpResponse serverResponse = httpClient.execute(httpPost);

				int status = serverResponse.getStatusLine().getStatusCode();

				// Check for 200 OK status
				if (status == HttpStatus.SC_OK) {
					String jsonResponse = ShowCenterFileDetails
							.convertStreamToString(serverResponse.getEntity()
									.getContent());
					Log.d("JSON REsponse", jsonResponse);

					JSONObject json = new JSONObject(jsonResponse);

					// A success reply shows the server message and ends in onPostExecute closing
					// the popup and the screen. Any other userAuth value shows the message and
					// leaves the popup open so the user can retry.
					if (json.getString("userAuth").equals("success")) {
						publishProgress(json.getString("message"));
						return true;
					} else {
						publishProgress(json.getString("message"));
						return false;
					}

				} else {
					publishProgress("File edit failed.");
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ex.getLocalizedMessage());
				return false;
			}
		}

		protected void onProgressUpdate(String... progress) {

			super.onProgressUpdate(progress);
			if (progress != null && progress.length > 0 && progress[0] != null) {
				Toast.makeText(getApplicationContext(), progress[0],
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean fileUpdateResponse) {
			super.onPostExecute(fileUpdateResponse);

			// After a successful edit the screen closes instead of refreshing the title, so it
			// does not need to be redrawn with the new name.
			if (fileUpdateResponse) {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Dismiss the popup window.
				if (fileEditPopupWindow != null) {
					fileEditPopupWindow.dismiss();
				}

				// Finish this screen
				finish();
			} else {
				// Dismiss the progress dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
