package com.evnolin.plancentralpub.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class DashboardWeb extends Fragment {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.pgb_web_page);
        webView = (WebView) view.findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Tab changes stay locked until the section has loaded (also called after a failed load)
                DashboardSubFragment.setSwtchguard(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalConfig.setDashboardStatus = true;
        try {
            if (GlobalConfig.checkInternetConnection(getActivity())) {
                // Opened from a plan (DashboardWebActivity, DashboardSubActivity) the page is limited to that plan
                String planId = getActivity().getIntent().getStringExtra("myPlanId");
                String url = GlobalConfig.FETCHING_DASHBOARD_PLAN_STATUS_URL
                        + "userId=" + URLEncoder.encode(CurrentUserInfo.getUserId(getActivity()), "UTF-8")
                        + "&userEmail=" + URLEncoder.encode(CurrentUserInfo.getUserStringPref(getActivity(), "userEmail"), "UTF-8")
                        + (planId != null ? "&planId=" + URLEncoder.encode(planId, "UTF-8") : "");
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(GlobalConfig.TOKEN_HEADER, CurrentUserInfo.getToken(getActivity()));
                webView.loadUrl(url, headers);
            } else {
                DashboardSubFragment.setSwtchguard(false);
                Toast toast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Log.e("PC_new", "DashboardWeb.onResume.Exception", e);
            DashboardSubFragment.setSwtchguard(false);
        }
    }
}
