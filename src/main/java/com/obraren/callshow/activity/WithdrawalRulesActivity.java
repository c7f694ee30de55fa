/*
 * Shows the withdrawal rules page in a Tencent SDK WebView, under a white status bar and a titled
 * action bar. init sets up the action bar, configures the web view, registers a WebViewInterface
 * under the name CALLSHOWBridge, and loads the rules page. The activity also serves as the
 * IWebViewController for that bridge: it runs JavaScript callbacks in the page, closes itself on
 * request, and hands out itself as both Activity and Context. The back key steps back through page
 * history before it leaves the activity.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.util.WebUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.web.IWebViewController;
import com.obraren.callshow.web.WebViewInterface;

public class WithdrawalRulesActivity extends BaseActivity implements View.OnClickListener, IWebViewController {

    private WebViewInterface mWebViewInterface;
    
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawal_rules;
    }

    @Override
    public void init(Bundle savedInstanceState) {
    	setStatusBarColor(Color.WHITE);
        initView();
    }

    private void initView() {
        initActionBar();
        initWebView();
    }

    private void initActionBar() {
        mActionBar.setTitle("提现规则");
        mActionBar.setBackButtonOnClickListener(this);
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setTextColor(Color.parseColor("#333333"));
    }

    private void initWebView() {
        // Settings are applied before the clients, the bridge and the URL load, so the first page
        // load already runs with JavaScript and DOM storage enabled.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        // Caching follows the response headers.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(false);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1: never allow mixed content
            settings.setMixedContentMode(1);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        
        // The bridge is given this activity as its controller. CALLSHOWBridge is the name under
        // which the page's JavaScript sees that object.
        mWebViewInterface = new WebViewInterface(this);
        mWebView.addJavascriptInterface(mWebViewInterface, "CALLSHOWBridge");
        // 页面与后台同一台服务器，系统属性 callshow.host 可指向另一台
        mWebView.loadUrl(System.getProperty("callshow.host", "https://callshow.example") + "/callshow-front/agreements/exchange-rule.html?prdid=15206");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 返回
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void callBackJsMethod(String methodParams) {
        // Returns without doing anything when the web view is null or the script is empty.
        // Otherwise methodParams runs as a javascript: URL, so cb(1) becomes javascript:cb(1).
        if (mWebView == null || TextUtils.isEmpty(methodParams))
            return;

        try {
            mWebView.loadUrl("javascript:" + methodParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void callBackJsMethod(String methodName, Object param) {
        // WebUtil builds the script text from the name and the parameter, and that text then
        // passes through the same null and empty checks as the single-argument version.
        callBackJsMethod(WebUtil.addParamsToJsCallback(methodName, param));
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the web view has history, the back key loads the previous page and the event is
        // consumed; otherwise the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both getters return the activity itself, so anything holding the controller can use it as an
     * Activity or as a Context.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
