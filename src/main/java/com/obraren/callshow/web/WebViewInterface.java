/*
 * Both bridge methods end in one IWebViewController call posted with HandlerUtil, so the container
 * is touched only on the main thread.
 */
package com.obraren.callshow.web;

import android.webkit.JavascriptInterface;

import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.util.RequestUtil;

import org.json.JSONObject;

/**
 * 网页中以 CALLSHOWBridge 调用的对象；JS 在 WebView 的线程调用，这里转到主线程交给容器
 */
public class WebViewInterface {

    private IWebViewController mController;

    public WebViewInterface(IWebViewController controller) {
        mController = controller;
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void close() {
        HandlerUtil.runInMainTheard(() -> mController.closePage());
    }

    /**
     * 把公共请求头 phead 以 JSON 传给页面的 callbackName 方法
     */
    @JavascriptInterface
    public void getPhead(String callbackName) {
        // The JSON is built from RequestUtil's header map on the calling thread, before the post,
        // and goes to the controller as the callback's parameter.
        JSONObject phead = new JSONObject(RequestUtil.getPHeader());
        HandlerUtil.runInMainTheard(() -> mController.callBackJsMethod(callbackName, phead));
    }
}
