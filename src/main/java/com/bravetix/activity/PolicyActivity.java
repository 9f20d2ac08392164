/*
 * Shows a privacy policy web page in a WebView, with a progress bar and a back icon. onCreate
 * looks up the views, wires the icon and then starts the load, in that order because the later two
 * steps use the fields findViews sets. The hardware back key steps back through pages visited
 * inside the view before it leaves the screen, while the icon closes the screen at once.
 */
package com.bravetix.activity;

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

import com.bravetix.R;

public class PolicyActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar pb_policy;

    private WebView wv_policy;

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        findViews();
        bindListeners();
        loadPolicyPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wv_policy != null){
            // Passing true also drops the cached files on disk, not only those in memory.
            wv_policy.clearCache(true);
        }
    }

    private void findViews(){
        wv_policy=findViewById(R.id.wv_policy);
        iv_back=findViewById(R.id.iv_back);
        pb_policy=findViewById(R.id.pb_policy);
    }

    private void bindListeners(){
        iv_back.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no earlier page, the key falls through to the default handling, which
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_policy.canGoBack()) {
            wv_policy.goBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View view) {
        finish();
    }


    private void loadPolicyPage(){
        try {
            WebSettings webSettings = wv_policy.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //重写WebViewClient
            wv_policy.setWebViewClient(new WebViewClient(){
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps each followed link inside this
                    // view, which builds the history that onKeyDown walks back through.
                    view.loadUrl(url);
                    return true;
                }
            });

            //重写onProgressChanged
            wv_policy.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is removed from the layout; any lower value shows it and sets
                    // its progress, e.g. 40 sets progress 40.
                    if (newProgress == 100) {
                        pb_policy.setVisibility(View.GONE);
                    } else {
                        pb_policy.setVisibility(View.VISIBLE);
                        pb_policy.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            //加载需要显示的网页
            wv_policy.loadUrl("https://www.privacy-site.example/randomnumbergenerator/privacy/policy_cn.html");
        } catch (Exception e) {
            // A setup or load failure is only logged; the back icon was bound before this call, so
            // the screen can still be closed.
            e.printStackTrace();
        }
    }


}
