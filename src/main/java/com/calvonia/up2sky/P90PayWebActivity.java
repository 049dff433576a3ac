/*
 * Hosts a payment page. initView reads the address from the launching intent, and doInitView
 * configures the WebView, installs the link and script-dialog handlers, then loads the page.
 * Following one of the external link schemes closes the screen. The back key does nothing here.
 */
package com.calvonia.up2sky;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvonia.utils.MResource;

/**
 * Loads the "cpPayUrl" extra in a WebView with JavaScript enabled. App, mail and phone links are
 * handed to other apps.
 */
public class P90PayWebActivity extends Up2SkyBaseActivity {
    private String url;
    private WebView webView;

    // region override方法
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int initLayout() {
        return MResource.getIdByName(this, "layout", "p90payweb");
    }

    public void initData() {
        
    }

    public void initView() {
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and the value reaches loadUrl
        // unchanged.
        url = intent.getStringExtra("cpPayUrl");
        doInitView();
    }

    private void doInitView(){
        webView = (WebView)findViewById(MResource.getIdByName(this, "id", "webView_p90_pay"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
        // A wide viewport with overview mode lays the page out at its full width, scaled to fit
        // the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 让网页自适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;
                try {
                    // These links leave the WebView and close this screen. Other URLs, such as
                    // http and https, stay in place.
                    if (url.startsWith("weixin://") /*微信*/
                            || url.startsWith("alipays://") /*支付宝*/
                            || url.startsWith("mailto:") /*邮箱*/
                            || url.startsWith("tel:")/*电话*/) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        P90PayWebActivity.this.finish();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Other URLs load in this same WebView, and returning true marks the navigation as
                // handled.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Each alert becomes a long toast on the application context and is confirmed at
                // once, so the script is not left waiting.
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
                // The script's confirm() always receives OK, because no cancel choice is offered.
                result.confirm();
                return true;
            }
        });

        webView.loadUrl(url);
    }

    /**
     * The base class consumes the back key and calls this empty method, so back has no effect on
     * this screen.
     */
    public void doOnKeyDown() {

    }

    public void doOnDestroy() {
    }

    // endregion

}
