/*
 * Shows the help page in a WebView with JavaScript enabled and keeps every followed link inside
 * that WebView. A progress bar is visible while a page loads, the back key walks the WebView
 * history before leaving, and the close icon ends the activity.
 */
package com.bravetix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 帮助页面
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView closeButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        bindViews();
        setupListeners();
        loadHelpPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) removes cached files on disk as well as in memory.
        if (webView != null) {
            // 清理缓存
            webView.clearCache(true);
        }
    }

    private void bindViews() {
        webView = findViewById(R.id.mHelpWebView);
        closeButton = findViewById(R.id.mImageCloseHelp);
        progressBar = findViewById(R.id.mAhHelpProgressBar);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
    }

    private void loadHelpPage() {
        // Any exception while configuring or loading the WebView is only printed, and the activity
        // stays open.
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Example: at 40 the bar is shown and set to 40; at 100 it is hidden until the
                    // next load reports progress again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.loadUrl("https://www.numbers-help.example/randomnumbergenerator/help/help.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first goes to the previous page in the WebView; only when there is no history does
        // the activity handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
