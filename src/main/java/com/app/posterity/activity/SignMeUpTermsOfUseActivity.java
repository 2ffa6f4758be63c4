/*
 * Loads a fixed policy page into a WebView with JavaScript enabled, under a header set to "Privacy
 * Policy". A progress bar is shown when each page starts loading and hidden when it finishes, and
 * followed links open in the same WebView. Both the back image and the system Back button close
 * the screen with a slide-out animation.
 */
package com.app.posterity.activity;

import android.annotation.TargetApi;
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
import android.widget.TextView;

import com.app.posterity.R;

public class SignMeUpTermsOfUseActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    ProgressBar progressWeb;
    private TextView txt_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        findViewById();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
    }

    /**
     * This no-argument method only shares a name with Activity.findViewById. The id-taking calls
     * inside it resolve to the Activity version. It must run after setContentView so that the
     * views exist.
     */
    void findViewById() {
        txt_left = (TextView) findViewById(R.id.txt_left);
        txt_left.setText("Privacy Policy");
        webView = (WebView) findViewById(R.id.wb);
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }

            // This overload is called only on API 23 and above. Errors are only logged, and the
            // progress bar is left for onPageFinished to hide.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("errorwebview", "::" + error);

            }
        });

        webView.loadUrl("https://www.app.example/privacy");
    }

    /**
     * No ids are handled here. The back image uses its own listener registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The following calls apply the same
        // slide-out transition that the back image uses.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Keeps a context but overrides nothing, so all chrome events get the default WebChromeClient
     * handling.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

}
