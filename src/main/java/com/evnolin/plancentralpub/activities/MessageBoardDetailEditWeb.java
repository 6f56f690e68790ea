package com.evnolin.plancentralpub.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class MessageBoardDetailEditWeb extends Activity {
    private static final String URL_MESSAGE_DETAIL = GlobalConfig.URL_SITE + "message_board_detail.php?";
    // The page leads back here when the topic is deleted; the discussion list then reloads on resume
    private static final String URL_MESSAGE_BOARD = GlobalConfig.URL_SITE + "message_board.php";
    private static final int FILECHOOSER_RESULTCODE = 111;

    private ValueCallback<Uri[]> filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);

        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
        ((TextView) actionbarView.findViewById(R.id.txt_action_heading)).setText(getIntent().getStringExtra("topic_title"));
        actionbarView.findViewById(R.id.img_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pgb_web_page);
        WebView webView = (WebView) findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.startsWith(URL_MESSAGE_BOARD)) {
                    view.stopLoading();
                    finish();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (filePath != null) {
                    filePath.onReceiveValue(null);
                }
                filePath = filePathCallback;
                startActivityForResult(fileChooserParams.createIntent(), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(GlobalConfig.TOKEN_HEADER, CurrentUserInfo.getToken(this));
            webView.loadUrl(URL_MESSAGE_DETAIL + "listId=" + URLEncoder.encode(getIntent().getStringExtra("plan_id"), "UTF-8")
                    + "&topic_id=" + URLEncoder.encode(getIntent().getStringExtra("topic_id"), "UTF-8")
                    + "&userId=" + URLEncoder.encode(CurrentUserInfo.getUserId(this), "UTF-8"), headers);
        } catch (Exception e) {
            Log.e("PC_new", "MessageBoardDetailEditWeb.onCreate.Exception", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page's file input waits for one answer, null when nothing was picked
        if (requestCode == FILECHOOSER_RESULTCODE && filePath != null) {
            filePath.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePath = null;
        }
    }
}
