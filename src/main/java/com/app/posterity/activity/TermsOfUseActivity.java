/*
 * Shows a fixed support web page in a full-screen WebView, with a progress bar that is visible
 * only while a page loads. JavaScript is enabled, and tapped links load in the same WebView. The
 * back arrow and the system back key both close the screen with the same slide-out animation.
 */
package com.app.posterity.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.posterity.R;

public class TermsOfUseActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    ProgressBar progressWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        // This calls the no-argument helper declared below, not Activity.findViewById(int).
        findViewById();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }


    void findViewById() {
        webView = (WebView) this.findViewById(R.id.wb);
        // Inside the helper, a one-argument call resolves to Activity.findViewById(int), so this
        // is not a recursive call.
        progressWeb = (ProgressBar) findViewById(R.id.progress_web);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressWeb.setVisibility(View.VISIBLE);
                Log.i("url", "onPageStarted " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("url", "onPageFinished " + url);
                progressWeb.setVisibility(View.GONE);
            }

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of opening another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("errorwebview","::"+error);
            }

        });

        webView.loadUrl("https://www.app-support.example/support");
    }



    /**
     * Only stores a context and overrides no callbacks, so the WebView gets default chrome
     * behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; the explicit calls make sure the
        // slide-out animation is applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
