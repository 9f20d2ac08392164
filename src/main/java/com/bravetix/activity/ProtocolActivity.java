/*
 * Shows the user agreement web page in a WebView with a progress bar and a back icon. The layout
 * is activity_protocol, but the WebView and bar are looked up with the same ids the policy screen
 * uses. Links open inside the view, the back key retraces them before closing, and the icon
 * finishes the screen directly.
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

public class ProtocolActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressBar pb_protocol;

    private WebView wv_protocol;

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        findViews();
        bindListeners();
        loadProtocolPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wv_protocol != null){
            // true clears disk-cached files as well as memory.
            wv_protocol.clearCache(true);
        }
    }

    private void findViews(){
        // Lookups must come before bindListeners and loadProtocolPage, which use these fields.
        wv_protocol=findViewById(R.id.wv_policy);
        iv_back=findViewById(R.id.iv_back);
        pb_protocol=findViewById(R.id.pb_policy);
    }

    private void bindListeners(){
        iv_back.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no page history left, the default handling runs and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_protocol.canGoBack()) {
            wv_protocol.goBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View view) {
        // Only iv_back registers this listener.
        finish();
    }


    private void loadProtocolPage(){
        try {
            WebSettings webSettings = wv_protocol.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //重写WebViewClient
            wv_protocol.setWebViewClient(new WebViewClient(){
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading here keeps navigation in this WebView and adds
                    // each page to the history that onKeyDown steps back through.
                    view.loadUrl(url);
                    return true;
                }
            });

            //重写onProgressChanged
            wv_protocol.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Any value below 100 shows the bar with that progress; reaching 100 removes
                    // the bar from the layout.
                    if (newProgress == 100) {
                        pb_protocol.setVisibility(View.GONE);
                    } else {
                        pb_protocol.setVisibility(View.VISIBLE);
                        pb_protocol.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            //加载需要显示的网页
            wv_protocol.loadUrl("https://www.privacy-site.example/randomnumbergenerator/privacy/protocol_cn.html");
        } catch (Exception e) {
            // Errors are only logged; the icon still closes the screen.
            e.printStackTrace();
        }
    }


}
