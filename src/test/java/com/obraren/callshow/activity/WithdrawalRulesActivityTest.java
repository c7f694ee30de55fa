/*
 * Checks that WithdrawalRulesActivity loads the exchange-rule page from mServer with prdid 15206
 * and registers a CALLSHOWBridge JavaScript interface. It also checks that getPhead answers by
 * loading a javascript: URL that calls the named callback with a JSON object. callBackJsMethod
 * must escape its arguments and skip empty names. Back must first step through the WebView's
 * history and only then finish the activity.
 */
package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obraren.callshow.R;
import com.obraren.callshow.StandInServer;
import com.obraren.callshow.web.WebViewInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalRulesActivityTest {

    @Rule
    public final StandInServer mServer = new StandInServer();

    @Test
    public void loadsRulesWithBridgeAndCallsBackScripts() throws Exception {
        WithdrawalRulesActivity activity = Robolectric.buildActivity(WithdrawalRulesActivity.class).setup().get();
        // mWebView wraps the real WebView, which getView() returns so its shadow can be read.
        ShadowWebView web = shadowOf((WebView) activity.mWebView.getView());
        String pageUrl = web.getLastLoadedUrl();
        assertEquals(mServer.getBaseUrl() + "/callshow-front/agreements/exchange-rule.html?prdid=15206", pageUrl);

        // the page's script asks for phead through its bridge object (WebView runs no script here)
        String page = new Scanner(new URL(pageUrl).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("CALLSHOWBridge.close()"));
        // Group 1 captures the callback name that the page passes to getPhead.
        Matcher call = Pattern.compile("CALLSHOWBridge\\.getPhead\\('(\\w+)'\\)").matcher(page);
        assertTrue(page, call.find());
        WebViewInterface bridge = (WebViewInterface) web.getJavascriptInterface("CALLSHOWBridge");
        bridge.getPhead(call.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        String url = web.getLastLoadedUrl();
        // The answer is loaded as javascript:<name>({...}), carrying the product id and platform.
        assertTrue(url, url.startsWith("javascript:" + call.group(1) + "({") && url.endsWith("})"));
        assertTrue(url, url.contains("\"prdId\":\"15206\"") && url.contains("\"platform\":\"android\""));

        // Double quotes inside the argument are escaped with backslashes; the single quote passes
        // through unchanged.
        activity.callBackJsMethod("f", "it's \"ok\"");
        assertEquals("javascript:f(\"it's \\\"ok\\\"\")", web.getLastLoadedUrl());
        // An empty method name loads nothing, with or without arguments, so the last URL stays the
        // same.
        activity.callBackJsMethod("");
        activity.callBackJsMethod("", 1);
        assertEquals("javascript:f(\"it's \\\"ok\\\"\")", web.getLastLoadedUrl());

        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStepsThroughHistoryBeforeFinishing() {
        WithdrawalRulesActivity activity = Robolectric.buildActivity(WithdrawalRulesActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.mWebView.getView());
        // While history can go back, a back press calls goBack once and the activity stays open.
        web.setCanGoBack(true);

        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        // With no history left, the same press finishes the activity without calling goBack again.
        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());

        // A fresh activity is used because the first one is already finishing. Its back icon
        // finishes it directly.
        WithdrawalRulesActivity other = Robolectric.buildActivity(WithdrawalRulesActivity.class).setup().get();
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }

    private static void pressBack(WithdrawalRulesActivity activity) {
        // Sends a full press, down then up, and idles so any posted work runs before the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
