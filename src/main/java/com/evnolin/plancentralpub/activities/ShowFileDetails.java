/*
 * Displays one plan file handed over through the static GlobalConfig fields planFileToShowDetails
 * and planToShowDetails, and lets the user download, rename or delete it. onCreate copies those
 * two objects into fields and wires the action bar and tool icons. It also picks how the WebView
 * renders the file from its attType and url, and prebuilds the rename popup and the delete
 * confirmation. Tool clicks start one of three AsyncTasks: DownloadFile streams the file to the
 * Downloads path that getOutputMediaFile prepared, while EditFile and DeleteFile post form data
 * with the stored token and close the activity on success. Page loads and all three tasks share
 * the single progressDialog field, and the update button fills fileName and fileComments on the UI
 * thread before EditFile reads them in the background.
 */
package com.evnolin.plancentralpub.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.classes.Plan;
import com.evnolin.plancentralpub.classes.PlanFile;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.evnolin.plancentralpub.views.MyWebViewClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows a plan file in a WebView. Images and videos are shown inline, ZIP
 * files only get a hint to download them and all other file types are opened
 * through the Google Docs viewer. The file can be downloaded and, depending on
 * the access type, renamed or deleted.
 */

public class ShowFileDetails extends Activity {

  private View actionbarView;
  private TextView txtActionbarTitle;
  private ImageView imgActionbarBack;
  private LinearLayout linearToolBar;
  private ImageView imgEdit;
  private ImageView imgDelete;
  private ImageView imgDownload;
  private TextView text_rename, text_delete;
  private WebView wvFileWebView;
  /**
   * File being shown, copied from GlobalConfig in onCreate; every task reads it, and when it is
   * null the tool clicks do nothing.
   */
  private PlanFile myPlanFileToShowDetails;
  /**
   * Plan holding the file; its isChatFolder flag hides the tools, and its plan_id and isShared
   * values go into the edit and delete requests, which leave out listId and share when it is null.
   */
  private Plan myPlan;
  /**
   * One dialog shared by page loading and all three tasks; whichever creates it first picks its
   * constructor and later users reuse that instance, so a download started after a page load gets
   * a dialog built without the light theme.
   */
  private ProgressDialog progressDialog;
  private View fileEditView;
  private PopupWindow fileEditPopupWindow;
  private TextView txtFileUpdate;
  private TextView txtFileName;
  private TextView txtComments;
  private EditText etxtFileName;
  private EditText etxtComments;
  private Button btnFileUpdate;
  private AlertDialog.Builder deleteFileAlertDialogBuilder;
  /**
   * Trimmed rename input, written by the update button on the UI thread before EditFile starts and
   * read in its doInBackground.
   */
  private String fileName;
  private String fileComments;
  /**
   * Absolute target path inside the public Downloads folder, set by getOutputMediaFile and reset
   * to null when the built path would resolve outside that folder.
   */
  private String pathTodownloadfile;

  /**
   * Overrides the default onCreate method of Activity class and used to show
   * the details of the PlanFile
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_file_details);
    try {
      Log.d("ShowFileDetails onCreate", "ShowFileDetails onCreate");
      // When either GlobalConfig value is null the matching field stays null, and the null checks
      // below skip the features that need it.
      if (GlobalConfig.planFileToShowDetails != null) {
        myPlanFileToShowDetails = GlobalConfig.planFileToShowDetails;
      }
      if (GlobalConfig.planToShowDetails != null) {
        myPlan = GlobalConfig.planToShowDetails;
      }
      // Rename and delete labels start hidden
      text_rename = (TextView) findViewById(R.id.text_rename);
      text_rename.setVisibility(View.GONE);

      text_delete = (TextView) findViewById(R.id.text_delete);
      text_delete.setVisibility(View.GONE);

      /** Setting an action bar view for an Android Activity */
      actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);

      // Initializing Views
      txtActionbarTitle = (TextView) actionbarView.findViewById(R.id.txt_action_heading);
      txtActionbarTitle.setText(getResources().getString(R.string.activity_options_files));
      txtActionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
      // The file's original name replaces the default title from resources whenever a file is
      // present.
      if (myPlanFileToShowDetails != null) {
        txtActionbarTitle.setText(myPlanFileToShowDetails.attOgName);
      }
      imgActionbarBack = (ImageView) actionbarView.findViewById(R.id.img_action_bar_back);

      // Click on back image to return to previous activity
      imgActionbarBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Log.d("ShowFileDetails imgActionBack onClick", "ShowFileDetails imgActionBack onClick");
            finish();
          } catch (Exception e) {
            Log.e("ShowFileDetails imgActionBack onClick Exception", "ShowFileDetails imgActionBack onClick Exception");
            e.printStackTrace();
          }
        }
      });

      // DISPLAY_SHOW_CUSTOM passed to setDisplayOptions replaces all other display flags, so the
      // inflated view becomes the whole action bar, back icon included.
      ActionBar mActionBar = getActionBar();
      mActionBar.setDisplayShowCustomEnabled(true);
      mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      mActionBar.setCustomView(actionbarView, new ActionBar.LayoutParams(
              LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      linearToolBar = (LinearLayout) findViewById(R.id.linear_show_file_details_tools_container);

      // Options to be shown when owner of the plan is viewing it
      imgEdit = (ImageView) findViewById(R.id.img_show_file_details_tool_edit);
      imgEdit.setVisibility(View.GONE);
      // Click on edit image to show the edit popup
      imgEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Log.d("ShowFileDetails imgEdit onClick", "ShowFileDetails imgEdit onClick");
            // Prefills the popup with the stored name and comments on each open; setSelection puts
            // the cursor after the last character. Text left from a closed popup stays in place
            // when the stored value is null.
            if (fileEditPopupWindow != null) {
              fileEditPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
            if (etxtFileName != null) {
              if (myPlanFileToShowDetails.attOgName != null) {
                etxtFileName.setText(myPlanFileToShowDetails.attOgName);
              }
              etxtFileName.setSelection(etxtFileName.getText().length());
            }
            if (etxtComments != null) {
              if (myPlanFileToShowDetails.attComments != null) {
                etxtComments.setText(myPlanFileToShowDetails.attComments);

              }
            }
          } catch (Exception e) {
            Log.e("ShowFileDetails imgEdit onClick Exception", "ShowFileDetails imgEdit onClick Exception");
            e.printStackTrace();
          }
        }
      });

      imgDownload = (ImageView) findViewById(R.id.img_show_file_details_tool_download);
      // Click on download image to download the file
      imgDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Log.d("PC-new", "ShowFileDetails imgDownload onClick");
            // Check whether the storage permission is already granted or not
            int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
              // request permission
              ActivityCompat.requestPermissions(getActivity(),
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      0);
            } else {
              if (myPlanFileToShowDetails != null) {
                if (GlobalConfig.checkInternetConnection(ShowFileDetails.this)) {
                  // getOutputMediaFile sets pathTodownloadfile as a side effect, and DownloadFile
                  // then uses that field as its output path.
                  if (getOutputMediaFile()) {
                    if (pathTodownloadfile != null) {
                      new DownloadFile().execute();
                    }
                  } else {
                    Toast message = Toast.makeText(ShowFileDetails.this, "File creation failed.please try again...", Toast.LENGTH_SHORT);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();
                  }
                } else {
                  Toast message = Toast.makeText(ShowFileDetails.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                  message.setGravity(Gravity.CENTER, 0, 0);
                  message.show();
                }
              }
            }
          } catch (Exception e) {
            Log.e("PC-new", "ShowFileDetails imgDownload onClick Exception", e);
          }
        }
      });

      imgDelete = (ImageView) findViewById(R.id.img_show_file_details_tool_delete);
      imgDelete.setVisibility(View.GONE);
      // Click on delete image to ask for confirmation
      imgDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Log.d("ShowFileDetails imgDelete onClick", "ShowFileDetails imgDelete onClick");
            // Builder.show creates and shows a fresh dialog on each tap from the one builder
            // prepared at the end of onCreate.
            if (deleteFileAlertDialogBuilder != null) {
              deleteFileAlertDialogBuilder.show();
            }
          } catch (Exception e) {
            Log.e("ShowFileDetails imgDelete onClick Exception", "ShowFileDetails imgDelete onClick Exception");
            e.printStackTrace();
          }
        }
      });
      //Check File is Chat and View File
      if (myPlanFileToShowDetails != null && myPlanFileToShowDetails.accessType != null) {
        // A chat folder's files keep the tools hidden. Otherwise accessType decides: "V" hides
        // edit and delete, and any other value shows them.
        if (myPlan != null && myPlan.isChatFolder) {
            imgEdit.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            text_delete.setVisibility(View.GONE);
            text_rename.setVisibility(View.GONE);
        } else {
          // View-only access hides the edit and delete tools
          if (myPlanFileToShowDetails.accessType.equals("V")) {
            imgEdit.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            text_delete.setVisibility(View.GONE);
            text_rename.setVisibility(View.GONE);
          } else {
            // Any accessType other than exactly "V" reaches here, for example "E" or a lower case
            // "v", since equals is case sensitive. Only the icons are shown; the text labels stay
            // hidden. When accessType is null none of this runs and the icons keep the GONE state
            // set above.
            imgEdit.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
          }
        }
      }
      wvFileWebView = (WebView) findViewById(R.id.wv_show_file_details_web_view);
      /** Defining the scroll settings and loading the web view contents. */
      wvFileWebView.getSettings().setJavaScriptEnabled(true);
      wvFileWebView.getSettings().setLoadWithOverviewMode(true);
      wvFileWebView.getSettings().setUseWideViewPort(true);

      // Make sure the WebView takes focus when it is touched
      wvFileWebView.requestFocus(View.FOCUS_DOWN);
      // Returning false leaves each event to the WebView itself, so scrolling and zooming still
      // work; the listener only moves focus to the view on press and release.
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
      // Defining the scroll settings and loading the web view contents
      if (GlobalConfig.checkInternetConnection(ShowFileDetails.this)) {
        if (myPlanFileToShowDetails != null && myPlanFileToShowDetails.url != null) {
          // If file is an image or video without url, load its src instead
          if ((myPlanFileToShowDetails.attType.equalsIgnoreCase("JPEG") || myPlanFileToShowDetails.attType.equalsIgnoreCase("JPG")
                  || myPlanFileToShowDetails.attType.equalsIgnoreCase("PNG") || myPlanFileToShowDetails.attType.equalsIgnoreCase("GIF")
                  || myPlanFileToShowDetails.attType.equalsIgnoreCase("HTML")
                  || myPlanFileToShowDetails.attType.equalsIgnoreCase("3GP") ||
                  myPlanFileToShowDetails.attType.equalsIgnoreCase("MP4"))) {
            // An empty url means the file is reached through src, which is loaded directly without
            // an html wrapper. Example: attType "PNG" with url "" loads src as is.
            if (myPlanFileToShowDetails.url.equals("")) {
              wvFileWebView.loadUrl(myPlanFileToShowDetails.src);
            } else {
              String url = myPlanFileToShowDetails.url;

              // The url suffix, checked case sensitively, picks between a video page and an image
              // page. Example: attType "JPG" with a url ending ".jpg" goes to the image branch,
              // and a url ending ".mp4" goes to the video branch.
              if ((url.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".mkv")
                      || url.endsWith(".flv") || url.endsWith(".wmv") || url.endsWith(".3gp"))) {
                wvFileWebView.getSettings().setPluginState(PluginState.ON);
                wvFileWebView.setWebViewClient(new MyWebViewClient());
                wvFileWebView.getSettings().setAllowFileAccess(true);
                wvFileWebView.setWebChromeClient(new WebChromeClient());

                // htmlEncode escapes quotes, ampersands and angle brackets in the url so it stays
                // inside the src attribute. Every suffix is declared to the player as video/mp4.
                String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\"></style></head><body><video controls=\"\" autoplay=\"\" name=\"media\"><source src=\""
                        + TextUtils.htmlEncode(url) + "\" type=\"video/mp4\"></video></body></html>";
                wvFileWebView.loadData(html, "text/html", "utf-8");
                // An initial scale of 0 leaves the starting scale to the WebView default, combined
                // with the zoomed-out density and overview mode.
                wvFileWebView.setInitialScale(0);
                wvFileWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
                wvFileWebView.getSettings().setLoadWithOverviewMode(true);
                wvFileWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
              } else {
                // Wrap the image url in a simple html page
                String data = "<html><head></head><body><img " + "id=\"detect\" src=\"" + TextUtils.htmlEncode(myPlanFileToShowDetails.url) + "\"></body></html>";
                // Base url for the loaded image page
                wvFileWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
                // Built-in zoom controls are turned on only in this image branch, so the user can
                // pinch-zoom the picture.
                wvFileWebView.setInitialScale(0);
                wvFileWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
                wvFileWebView.getSettings().setBuiltInZoomControls(true);
                wvFileWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
              }
            }
          } else {
            // Check the type of the file if file type is zip show message to download only
            // For remaining file types open it in the Google Docs viewer
            if (myPlanFileToShowDetails.attType.equalsIgnoreCase("ZIP")) {
              // ZIP archives are not rendered; a fixed message page is shown instead, and the
              // download icon remains the way to get the file.
              String unabletoShow = "<html><body><h1>Unable to show this file,please download to view.</h1></body></html>";
              wvFileWebView.loadDataWithBaseURL(null, unabletoShow, "text/html", "utf-8", null);
            } else {
              // Every other type, such as a PDF, goes to the remote viewer with the file url
              // appended as is as the url query parameter. The viewer fetches the file itself, so
              // no token header is sent on this path.
              wvFileWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + myPlanFileToShowDetails.url + "&chrome=true");
              Log.d("PC_new", "url =" + myPlanFileToShowDetails.url);
              Log.d("PC_new", "FullUrl =https://docs.google.com/gview" + "?embedded=true&url=" + myPlanFileToShowDetails.url + "&chrome=true");
            }
          }
        }
      } else {
        Toast noInternetToastMessage = Toast.makeText(ShowFileDetails.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
        noInternetToastMessage.setGravity(Gravity.CENTER, 0, 0);
        noInternetToastMessage.show();
      }
      // Show a progress dialog while pages load and block navigation to
      // other urls
      wvFileWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          try {
            Log.d("ShowFileDetails wvFileWebView onPageStarted", "ShowFileDetails wvFileWebView onPageStarted");
            // Check for progressDialog if it is null, then create progressDialog
            // and show it
            if (progressDialog == null) {
              // The dialog is reused across page loads; setContentView after show swaps the custom
              // progress layout in for the default message area.
              progressDialog = new ProgressDialog(ShowFileDetails.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
          } catch (Exception e) {
            Log.e("ShowFileDetails wvFileWebView onPageStarted", "ShowFileDetails wvFileWebView onPageStarted");
            e.printStackTrace();
          }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
          try {
            Log.d("ShowFileDetails wvFileWebView onLoadResource", "ShowFileDetails wvFileWebView onLoadResource");

          } catch (Exception e) {
            Log.e("ShowFileDetails wvFileWebView onLoadResource Exception", "ShowFileDetails wvFileWebView onLoadResource Exception");
            e.printStackTrace();
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          try {
            Log.d("ShowFileDetails wvFileWebView shouldOverrideUrlLoading", "ShowFileDetails wvFileWebView shouldOverrideUrlLoading");

            // Returning true stops the WebView from following any navigation the loaded page
            // requests, so it stays on the shown file.
            return true;
          } catch (Exception e) {
            Log.e("ShowFileDetails wvFileWebView shouldOverrideUrlLoading Exception", "ShowFileDetails wvFileWebView shouldOverrideUrlLoading Exception");
            e.printStackTrace();
            return true;
          }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          try {
            Log.d("ShowFileDetails wvFileWebView onPageFinished", "ShowFileDetails wvFileWebView onPageFinished");
          } catch (Exception e) {
            Log.e("ShowFileDetails wvFileWebView onPageFinished Exception", "ShowFileDetails wvFileWebView onPageFinished Exception");
            e.printStackTrace();
          }
          // Without this dismissal the non-cancelable dialog opened in onPageStarted would keep
          // covering the screen.
          if (progressDialog != null) {
            /** Remove this dialog, if the page finishes its loading */
            progressDialog.dismiss();
          }
        }
      });

      // Rename PopUp Window
      fileEditView = getLayoutInflater().inflate(R.layout.activity_option_plan_files_edit_popup, null);
      // The popup fills the screen and is focusable so its EditTexts can take the soft keyboard;
      // only the edit icon shows it.
      fileEditPopupWindow = new PopupWindow(fileEditView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

      fileEditPopupWindow.setTouchable(true);
      fileEditPopupWindow.setFocusable(true);
      fileEditPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_background));

      RelativeLayout relativeLayout = (RelativeLayout) fileEditView.findViewById(R.id.relative_activity_options_plan_files_edit_popup_container);
      // Registering a listener makes the container clickable, so taps on it are consumed here and
      // only logged.
      relativeLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.w("PopUp", "clear");
        }
      });
      RelativeLayout relativeBack = (RelativeLayout) fileEditView.findViewById(R.id.blue_back);
      // The back area closes the popup without sending anything.
      relativeBack.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.w("PopUp", "dismiss");
          fileEditPopupWindow.dismiss();
        }
      });
      txtFileUpdate = (TextView) fileEditView.findViewById(R.id.txt_activity_options_plan_files_edit_popup_update_file);
      txtFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

      etxtFileName = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_file_name);
      etxtFileName.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

      etxtComments = (EditText) fileEditView.findViewById(R.id.etxt_activity_options_plan_files_edit_popup_comments);
      etxtComments.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));

      // Click to edit the details of the file
      btnFileUpdate = (Button) fileEditView.findViewById(R.id.btn_activity_options_plan_files_edit_popup_update);
      btnFileUpdate.setTypeface(Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf"));
      btnFileUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Log.d("FilesSubFragmentShowCenterFiles btnFileUpdate onClick", "FilesSubFragmentShowCenterFiles btnFileUpdate onClick");
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard through the button's window token before the input is read.
            imm.hideSoftInputFromWindow(btnFileUpdate.getApplicationWindowToken(), 0);

            // trim never returns null, so the two null checks below always pass and only an empty
            // name is rejected. Example: a name of three spaces trims to "" and shows the
            // enter-name toast, while empty comments are accepted and sent as an empty value.
            fileName = etxtFileName.getText().toString().trim();
            fileComments = etxtComments.getText().toString().trim();
            if (fileName != null) {
              if (fileComments != null) {
                if (fileName.length() > 0) {
                  if (GlobalConfig.checkInternetConnection(ShowFileDetails.this)) {
                    if (myPlanFileToShowDetails != null) {
                      // EditFile reads fileName and fileComments from the fields set just above.
                      new EditFile().execute();
                    }
                  } else {
                    Toast noInternetToastMessage = Toast.makeText(ShowFileDetails.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                    noInternetToastMessage.setGravity(Gravity.CENTER, 0, 0);
                    noInternetToastMessage.show();
                  }
                } else {
                  Toast message = Toast.makeText(ShowFileDetails.this, "Please enter file name to update", Toast.LENGTH_SHORT);
                  message.setGravity(Gravity.CENTER, 0, 0);
                  message.show();
                }
              }
            }
          } catch (Exception e) {
            Log.e("ShowFileDetails btnFileUpdate onClick Exception", "ShowFileDetails btnFileUpdate onClick Exception");
            e.printStackTrace();
          }
        }
      });

      // Show the confirmation window using alert dialog
      deleteFileAlertDialogBuilder = new AlertDialog.Builder(this);
      // Both buttons close the dialog; OK also starts DeleteFile after a connection check, and
      // Cancel does nothing more.
      deleteFileAlertDialogBuilder.setMessage("Are you sure you want to delete this file?")
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  try {
                    Log.d("ShowFileDetails deleteAlertDialogBuilder onClick", "ShowFileDetails deleteAlertDialogBuilder onClick");
                    if (GlobalConfig.checkInternetConnection(ShowFileDetails.this)) {
                      if (myPlanFileToShowDetails != null) {
                        new DeleteFile().execute();
                      }
                    } else {
                      Toast noInternetToastMessage = Toast.makeText(ShowFileDetails.this, getString(R.string.no_internet), Toast.LENGTH_SHORT);
                      noInternetToastMessage.setGravity(Gravity.CENTER, 0, 0);
                      noInternetToastMessage.show();
                    }
                  } catch (Exception e) {
                    Log.e("ShowFileDetails deleteAlertDialogBuilder onClick Exception", "ShowFileDetails deleteAlertDialogBuilder onClick Exception");
                    e.printStackTrace();
                  }
                }
              })
              .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
              });

    } catch (Exception e) {
      // Any exception during setup ends up here, so every step after the failing one is skipped
      // and the screen may be only partly wired.
      Log.e("error", e.toString());
      Log.e("ShowFileDetails onCreate Exception", "ShowFileDetails onCreate Exception");
      e.printStackTrace();
    }
  }

  /**
   * This is an AsyncTask used to download the Files To Android Downloads Folder
   * (showing progress bar)
   */
  class DownloadFile extends AsyncTask<Void, String, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      try {
        Log.d("ShowFileDetails DownloadFile onPreExecute", "ShowFileDetails DownloadFile onPreExecute");
        // Reuses the shared dialog; the light theme applies only when no earlier page load or task
        // created it.
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(ShowFileDetails.this, AlertDialog.THEME_HOLO_LIGHT);
        }
        progressDialog.setTitle("File downloading");
        // The message shows the full target path prepared by getOutputMediaFile.
        progressDialog.setMessage("Downloading file at " + pathTodownloadfile + ", Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
      } catch (Exception e) {
        Log.e("ShowFileDetails DownloadFile onPreExecute Exception", "ShowFileDetails DownloadFile onPreExecute Exception");
        e.printStackTrace();
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        int count;
        URL url;
        // Same source rule as the display code: an empty url means the file is fetched from src.
        if (myPlanFileToShowDetails.url.equals("")) {
          url = new URL(myPlanFileToShowDetails.src);
        } else {
          url = new URL(myPlanFileToShowDetails.url);
        }

        URLConnection urllConnection = url.openConnection();

        // The stored token is attached as a request header before connect, since URLConnection
        // rejects new request properties once connected.
        urllConnection.setRequestProperty("Aut-Token", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "token"));
        urllConnection.connect();
        urllConnection.getContentLength();

        // download the file
        InputStream input = new BufferedInputStream(urllConnection.getInputStream(), 8192);

        // Output stream
        OutputStream output = null;
        try {
          // FileOutputStream creates the file or truncates an existing one with the same name, so
          // downloading again overwrites the earlier copy.
          output = new FileOutputStream(pathTodownloadfile);

          byte data[] = new byte[1024];

          while ((count = input.read(data)) != -1) {
            // writing data to file
            output.write(data, 0, count);
          }

          // flushing output
          output.flush();
        } finally {
          // closing streams
          if (output != null) {
            // Both streams are closed even when reading or writing throws; the exception still
            // reaches the outer catch.
            output.close();
          }
          input.close();
        }
        // doInBackground runs off the UI thread, so its toasts are posted through runOnUiThread.
        runOnUiThread(new Runnable() {
          public void run() {
            Toast toast = Toast.makeText(getApplicationContext(), "File downloaded to folder `Download`", Toast.LENGTH_SHORT);
            toast.show();
          }
        });

        return true;
      } catch (Exception e) {
        Log.e("load exception", e.toString());
        // The exception text itself is shown to the user, and false is returned, which
        // onPostExecute treats only by closing the dialog.
        final String message = e.toString();
        runOnUiThread(new Runnable() {
          public void run() {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
          }
        });
        e.printStackTrace();
      }
      return false;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      try {
      } catch (Exception e) {
        Log.e("load exception", e.toString());
        final String message = e.toString();
        runOnUiThread(new Runnable() {
          public void run() {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
          }
        });
      }
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      // Both outcomes only dismiss the dialog; the activity stays open after a download.
      if (success) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      } else {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }
    }
  }

  /**
   * Edit's the Files
   **/
  class EditFile extends AsyncTask<Void, String, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Same shared dialog handling as page loading, showing the custom progress layout.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(ShowFileDetails.this);
      }
      progressDialog.setCancelable(false);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);

    }

    @Override
    protected Boolean doInBackground(Void... params) {
      String JSONHead = "";
      String fileEditbaseUrl = "https://files.example/api/updateFile.php?";
      try {

        // Create Http client
        HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
        HttpPost httpPost = new HttpPost(fileEditbaseUrl);

        httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "token"));

        // Prepare the form data
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(6);
        // Fields sent are comments, fileName, attId, listId, share and userEmail; attId is left
        // out when the file is null, and listId and share when the plan is null. A shared plan
        // sends share "true", any other plan "false".
        pairs.add(new BasicNameValuePair("comments", fileComments));
        pairs.add(new BasicNameValuePair("fileName", fileName));
        if (myPlanFileToShowDetails != null) {
          pairs.add(new BasicNameValuePair("attId", myPlanFileToShowDetails.attId));
        }
        if (myPlan != null) {
          pairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
          if (myPlan.isShared) {
            pairs.add(new BasicNameValuePair("share", "true"));
          } else {
            pairs.add(new BasicNameValuePair("share", "false"));
          }
        }
        pairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "userEmail")));

        httpPost.setEntity(new UrlEncodedFormEntity(pairs));
        // Execute the request
        HttpResponse httpResponse= httpClient.execute(httpPost);
        // Success needs HTTP 200 and a userAuth value of "success" in the JSON body. Any other
        // status gives a fixed failure toast, and a body without userAuth or message throws
        // JSONException, which the catch reports.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {

          // Read the response
          String jString = convertStreamToString(httpResponse.getEntity().getContent());
          Log.d("JSON REsponse", jString);
          JSONObject object = new JSONObject(jString);
          JSONHead = object.getString("userAuth");
          if (JSONHead.equals("success")) {
            // The server message is shown in both outcomes; publishProgress hands it to
            // onProgressUpdate on the UI thread.
            publishProgress(object.getString("message"));
            return true;
          } else {
            publishProgress(object.getString("message"));
          }

        } else {
          publishProgress("File edit failed.");

        }

      } catch (Exception e) {
        e.printStackTrace();
        // getLocalizedMessage may return null, which onProgressUpdate filters out so no toast is
        // made for it.
        publishProgress(e.getLocalizedMessage());
      }
      return false;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      if (progress != null && progress.length > 0 && progress[0] != null) {
        Toast.makeText(getApplicationContext(), progress[0], Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      // On success the popup closes and the activity finishes, returning to the previous screen;
      // on failure only the dialog closes, leaving the popup open with the entered values for
      // another try.
      if (success) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        if (fileEditPopupWindow != null) {
          fileEditPopupWindow.dismiss();
        }
        finish();
      } else {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }

    }
  }

  /**
   * Deletes the Files
   **/
  class DeleteFile extends AsyncTask<Void, String, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(ShowFileDetails.this);
      }
      progressDialog.setCancelable(false);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);

    }

    @Override
    protected Boolean doInBackground(Void... params) {
      String JSONHead = "";
      String fileDeleteBaseUrl = "https://files.example/api/deletePlanFiles.php?";
      try {

        // Create Http client
        HttpClient httpClient = new CustomHttpClient().getCustomHttpClient();
        HttpPost httpPost = new HttpPost(fileDeleteBaseUrl);
        httpPost.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "token"));
        // Prepare the form data
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(6);
        // Unlike the edit request, this sends userId instead of the name and comments; attId,
        // listId, share and userEmail follow the same rules as in EditFile.
        pairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "userId")));
        if (myPlanFileToShowDetails != null) {
          pairs.add(new BasicNameValuePair("attId", myPlanFileToShowDetails.attId));
        }
        if (myPlan != null) {
          pairs.add(new BasicNameValuePair("listId", myPlan.plan_id));
          if (myPlan.isShared) {
            pairs.add(new BasicNameValuePair("share", "true"));
          } else {
            pairs.add(new BasicNameValuePair("share", "false"));
          }
        }
        pairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(ShowFileDetails.this, "userEmail")));

        httpPost.setEntity(new UrlEncodedFormEntity(pairs));
        // Execute the request
        HttpResponse httpResponse= httpClient.execute(httpPost);
        // Same success rule as EditFile: HTTP 200 plus a userAuth value of "success".
        if (httpResponse.getStatusLine().getStatusCode() == 200) {

          // Read the response
          String jString = convertStreamToString(httpResponse.getEntity().getContent());
          Log.d("JSON REsponse", jString);
          JSONObject object = new JSONObject(jString);
          JSONHead = object.getString("userAuth");
          if (JSONHead.equals("success")) {
            publishProgress(object.getString("message"));
            return true;
          } else {
            publishProgress(object.getString("message"));
          }

        } else {
          publishProgress("File delete failed.");

        }

      } catch (Exception e) {
        e.printStackTrace();
        publishProgress(e.getLocalizedMessage());
      }
      return false;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      super.onProgressUpdate(progress);
      if (progress != null && progress.length > 0 && progress[0] != null) {
        Toast.makeText(getApplicationContext(), progress[0], Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      // After a successful delete the activity finishes; on failure only the dialog closes, so the
      // user can try again from the delete icon.
      if (success) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        if (fileEditPopupWindow != null) {
          fileEditPopupWindow.dismiss();
        }
        finish();
      } else {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }

    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      Log.d("ShowFileDetails onResume", "ShowFileDetails onResume");
    } catch (Exception e) {
      Log.e("ShowFileDetails onResume Exception", "ShowFileDetails onResume Exception");
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * On destroying the activity make the values of views, variables and
   * collections to NULL which helps to avoid memory leak.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops references to views, dialogs and data so they can be collected, then requests a
    // garbage collection; any exception here is ignored.
    try {
      actionbarView = null;
      txtActionbarTitle = null;
      imgActionbarBack = null;
      linearToolBar = null;
      imgEdit = null;
      imgDownload = null;
      imgDelete = null;
      wvFileWebView = null;
      myPlanFileToShowDetails = null;
      myPlan = null;
      progressDialog = null;
      fileEditView = null;
      fileEditPopupWindow = null;
      txtFileUpdate = null;
      txtFileName = null;
      txtComments = null;
      etxtFileName = null;
      etxtComments = null;
      btnFileUpdate = null;
      deleteFileAlertDialogBuilder = null;
      fileName = null;
      fileComments = null;
      pathTodownloadfile = null;
      System.gc();
    } catch (Exception e) {
    }
  }

  /**
   * Builds the download path in the public Downloads folder and returns
   * whether a path could be built.
   */
  private boolean getOutputMediaFile() {
    Log.d("ShowFileDetails getOutputMediaFile", "ShowFileDetails getOutputMediaFile");
    // Returns false without setting pathTodownloadfile when external storage is not mounted, the
    // file is null, attOgName or attType is null, or attType is empty.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (myPlanFileToShowDetails != null) {

        if (myPlanFileToShowDetails.attOgName != null && myPlanFileToShowDetails.attType != null && !myPlanFileToShowDetails.attType.equals("")) {
          // The original name is split on dots and its last part replaced by attType. Examples:
          // "report.pdf" with attType "pdf" gives Download/report.pdf, and "notes" with "txt"
          // gives Download/notes.txt. split drops trailing empty parts, so a name made only of
          // dots, such as "...", yields no parts and the method returns false.
          String[] fileParts = myPlanFileToShowDetails.attOgName.trim().split("\\.");
          File file = null;
          if (fileParts != null) {
            if (fileParts.length > 0) {
              String fileType = myPlanFileToShowDetails.attType;
              if (fileParts.length <= 2) {
                // With one or two parts only the first is kept: "plan.v2" with attType "pdf"
                // becomes Download/plan.pdf.
                pathTodownloadfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileParts[0] + "." + myPlanFileToShowDetails.attType;
                file = new File(pathTodownloadfile);
              } else {
                // With three or more parts, every part but the last is joined with dots.
                // "a.b.c" with attType "txt" becomes "a.b.txt".
                StringBuilder nameBuilder = new StringBuilder();
                for (int i = 0; i < (fileParts.length - 1); i++) {
                  if (i > 0) {
                    nameBuilder.append(".");
                  }
                  nameBuilder.append(fileParts[i]);
                }
                if (nameBuilder.length() > 0) {
                  pathTodownloadfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + nameBuilder + "." + myPlanFileToShowDetails.attType;
                  file = new File(pathTodownloadfile);
                }
              }
              // The built path must resolve to a location inside Downloads; otherwise the path is
              // cleared and false returned, so no download starts.
              if (file != null && !isInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file)) {
                pathTodownloadfile = null;
                return false;
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Lets the anonymous click listener pass this activity to ContextCompat and ActivityCompat.
   */
  private android.app.Activity getActivity() {
    return ShowFileDetails.this;
  }

  private static boolean isInDirectory(File directory, File file) {
    try {
      // Both paths are canonicalized so ".." segments and symbolic links are resolved before
      // comparing. The separator suffix requires the target to lie inside the folder: with base
      // "/x/Download", "/x/Download/a.pdf" passes, while "/x/Downloads2/a.pdf" and the folder
      // itself fail.
      String base = directory.getCanonicalPath();
      String target = file.getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (java.io.IOException e) {
      // A path that cannot be resolved counts as outside the folder.
      return false;
    }
  }

  /**
   * Reads the whole stream as text in the platform default charset; readLine drops line breaks, so
   * a multi-line body is joined into one line, which the JSON parser still accepts.
   */
  public static String convertStreamToString(InputStream in) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    StringBuilder sb = new StringBuilder();
    String line = null;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
    } finally {
      // The given stream is closed even when reading throws, so callers need not close it.
      in.close();
    }
    return sb.toString();
  }
}
