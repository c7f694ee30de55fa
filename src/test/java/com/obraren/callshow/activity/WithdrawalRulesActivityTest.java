package com.obraren.callshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obraren.callshow.R;
import com.obraren.callshow.web.WebViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalRulesActivityTest {

    @Test
    public void loadsRulesWithBridgeAndCallsBackScripts() {
        WithdrawalRulesActivity activity = Robolectric.buildActivity(WithdrawalRulesActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.mWebView.getView());
        assertEquals("https://callshow.example/callshow-front/agreements/exchange-rule.html?prdid=15206",
                web.getLastLoadedUrl());

        // the page asks for phead through its bridge object
        WebViewInterface bridge = (WebViewInterface) web.getJavascriptInterface("CALLSHOWBridge");
        bridge.getPhead("onPhead");
        shadowOf(Looper.getMainLooper()).idle();
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:onPhead({") && url.endsWith("})"));
        assertTrue(url, url.contains("\"prdId\":\"15206\"") && url.contains("\"platform\":\"android\""));

        activity.callBackJsMethod("f", "it's \"ok\"");
        assertEquals("javascript:f(\"it's \\\"ok\\\"\")", web.getLastLoadedUrl());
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
        web.setCanGoBack(true);

        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        pressBack(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());

        WithdrawalRulesActivity other = Robolectric.buildActivity(WithdrawalRulesActivity.class).setup().get();
        other.findViewById(R.id.iv_back).performClick();
        assertTrue(other.isFinishing());
    }

    private static void pressBack(WithdrawalRulesActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
