/*
 * Implemented by the page container; WebViewInterface calls it only from the main thread, to run a
 * JS callback or close the page.
 */
package com.obraren.callshow.web;

import android.app.Activity;
import android.content.Context;

/**
 * 网页容器：WebViewInterface 通过它回调页面的 JS 方法和关闭页面
 */
public interface IWebViewController {

    /**
     * @param methodParams 完整的 JS 调用，如 "f({...})"
     */
    void callBackJsMethod(String methodParams);

    void callBackJsMethod(String methodName, Object param);

    void closePage();

    Activity getActivity();

    Context getContext();
}
