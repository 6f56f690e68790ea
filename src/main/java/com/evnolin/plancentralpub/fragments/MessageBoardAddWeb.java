/*
 * Shows the web form for adding a message board topic to one plan, with the user's token sent as a
 * request header. The page loads in a WebView with a progress bar. When the page navigates to the
 * message board list, the load is stopped and PlanActivities closes the web view. File inputs in
 * the form are routed to the PlanActivities chooser.
 */
package com.evnolin.plancentralpub.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class MessageBoardAddWeb extends Fragment {
    private static final String URL_ADD_MESSAGE = GlobalConfig.URL_SITE + "message_board_add.php?";
    // The form leads here once the topic is posted or the form is cancelled
    private static final String URL_MESSAGE_BOARD = GlobalConfig.URL_SITE + "message_board.php";

    /**
     * Must be set through setPlanId before the view is created, because onCreateView puts it in
     * the URL.
     */
    private String planId;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pgb_web_page);
        WebView webView = (WebView) view.findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // startsWith also matches the list page when a query string follows it.
                if (url.startsWith(URL_MESSAGE_BOARD)) {
                    view.stopLoading();
                    ((PlanActivities) getActivity()).closeWebView();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Attachments of the form are picked through PlanActivities, which hands the result to file_path
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                PlanActivities planActivities = (PlanActivities) getActivity();
                // An earlier request that is still waiting is answered with null first, so only
                // one callback is pending at a time.
                if (planActivities.file_path != null) {
                    planActivities.file_path.onReceiveValue(null);
                }
                planActivities.file_path = filePathCallback;
                planActivities.startMsgBoardFileChooser(fileChooserParams.createIntent());
                // Returning true tells the WebView that the app shows the chooser itself and will
                // answer the callback.
                return true;
            }
        });
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put(GlobalConfig.TOKEN_HEADER, CurrentUserInfo.getToken(getActivity()));
            // Both values are URL-encoded. With plan "12" and user "7" the request is
            // message_board_add.php?listId=12&userId=7. If building the URL fails, the catch below
            // only logs it and no page is loaded.
            webView.loadUrl(URL_ADD_MESSAGE + "listId=" + URLEncoder.encode(planId, "UTF-8")
                    + "&userId=" + URLEncoder.encode(CurrentUserInfo.getUserId(getActivity()), "UTF-8"), headers);
        } catch (Exception e) {
            Log.e("PC_new", "MessageBoardAddWeb.onCreateView.Exception", e);
        }
        return view;
    }
}
