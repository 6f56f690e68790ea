/*
 * Shows a tutorial page from a fixed URL in a web view, with a static panel instead on devices
 * below API 19, and a button that opens the home screen. On each resume, webViewSettings
 * configures the view, attaches one lazily created PQClient and reloads the page. That client
 * shows a non-cancelable progress dialog while a page loads and dismisses it when loading
 * finishes. Navigations are loaded back into the same view, and one exact page address also starts
 * the home screen.
 */
package view.tutorials;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.HomeScreen;

public class WebViewTutorials extends FragmentActivity {
    private static String URL_TUTORIAL = "https://app.example/tutorial.php";

    private WebView webView;
    private WebSettings webSettings;
    private TextView ok_tutorial;
    private LinearLayout panel_t;
    /**
     * Created on the first call to webViewSettings and kept for the activity's life, so its
     * progress dialog is reused across reloads.
     */
    private PQClient pqClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        getActionBar().hide();

        ok_tutorial = (TextView) findViewById(R.id.ok_tutorial);

        webView = (WebView) findViewById(R.id.webView);

        panel_t = (LinearLayout) findViewById(R.id.panel_t);
        ok_tutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(WebViewTutorials.this, HomeScreen.class);
                startActivity(mainActivity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 19 the web view stays hidden and the static panel is shown instead; otherwise
        // the page is set up and reloaded on every resume, reusing the same client each time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            panel_t.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webViewSettings();
            panel_t.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The client is attached before loadUrl so the page-start and page-finish callbacks fire for
     * this load; wide viewport with overview mode fits the page to the screen width.
     */
    public void webViewSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (pqClient == null) {
            pqClient = new PQClient();
        }
        webView.setWebViewClient(pqClient);
        webView.loadUrl(URL_TUTORIAL);
    }

    public class PQClient extends WebViewClient {
        private ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrlLoading", url);
            // Only an exact string match triggers this; the URL is still loaded into the view
            // afterwards.
            if (url.equals("https://app.example/mplan.html")) {
                Intent mainActivity = new Intent(WebViewTutorials.this, HomeScreen.class);
                startActivity(mainActivity);
            }
            view.loadUrl(url);
            // Returning true tells the WebView the navigation was handled here, so the view does
            // not load it on its own.
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                // Made once and reused; each page start shows it again.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(WebViewTutorials.this);
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The custom layout is set after show so it replaces the dialog's default content;
                // any exception is only logged, leaving the page load unaffected.
                progressDialog.setContentView(R.layout.progress_dialog);
            } catch (Exception e) {
                Log.e("onPageStarted", e.toString());
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("onPageFinished", url);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("onPageFinished", e.toString());
            }
        }
    }
}
