package com.evnolin.plancentralpub.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

public class PricingWeb extends Fragment {
    private static final String URL_PRICING = GlobalConfig.URL_SITE + "pricing_page.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_page, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pgb_web_page);
        WebView webView = (WebView) view.findViewById(R.id.wv_web_page);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(URL_PRICING);
        return view;
    }
}
