/*
 * Routes the app's navigation: it switches MainActivity to a tab, opens the withdrawal rules
 * screen, and hands fixed or server-supplied links to whatever app handles ACTION_VIEW. Every path
 * goes through start, which adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, so the same
 * calls work from the application context. protocolJump parses a JSON jump config and either shows
 * an ad through AdManager or opens the first URL in it.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.activity.WithdrawalRulesActivity;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.manager.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtil {

    /**
     * 首页 tab id
     */
    public static final int TAB_HOME = 7;
    public static final int TAB_SHORT_VIDEO = 106;
    public static final int TAB_RING = 105;
    public static final int TAB_TASK_CENTER = 108;
    public static final int TAB_MINE = 109;
    /**
     * MainActivity 读取的 tab id
     */
    public static final String EXTRA_TAB_ID = "tab_id";
    /**
     * 跳转类型：广告位（redirectId 为广告位置）
     */
    private static final int REDIRECT_TYPE_AD = 2;

    private static final String URL_PRIVACY_POLICY = "https://callshow.example/callshow-front/agreements/privacy-policy.html?prdid=15206";
    private static final String URL_SERVICE_LIST = "https://callshow.example/callshow-front/agreements/service-agreement.html?prdid=15206";
    private static final String URL_WHEEL = "https://callshow.example/callshow-front/wheel/index.html?prdid=15206";

    public static void jumpToMainTab(int tabId, Context context) {
        if (context == null) {
            return;
        }
        // An open MainActivity gets the tab in onNewIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TAB_ID, tabId);
        // CLEAR_TOP with SINGLE_TOP closes every screen above an existing MainActivity and reuses
        // that instance instead of stacking a second one.
        start(context, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void jumpToWithDraw(Context context) {
        if (context == null) {
            return;
        }
        start(context, new Intent(context, WithdrawalRulesActivity.class));
    }

    public static void jumpToWebView(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Hands the link to an external app. If no app can handle the URI, startActivity throws
        // ActivityNotFoundException to the caller.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void jumpToPrivacyPolicy(Context context) {
        jumpToWebView(context, URL_PRIVACY_POLICY);
    }

    public static void jumpToServiceList(Context context) {
        jumpToWebView(context, URL_SERVICE_LIST);
    }

    public static void jumpToFeedback(Context context) {
        jumpToWebView(context, UrlConsts.URL_QUESSION);
    }

    public static void jumpToWheel(Context context) {
        jumpToWebView(context, URL_WHEEL);
    }

    /**
     * 按跳转配置（redirectType/redirectUrl/redirectId）跳转：广告位类型展示该广告，其它打开第一个链接
     *
     * @param extra 附加参数，当前调用方都传 null
     */
    public static void protocolJump(Context context, String json, String extra) {
        if (context == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String redirectId = jsonObject.optString("redirectId");
            JSONArray redirectUrl = jsonObject.optJSONArray("redirectUrl");
            // Example: redirectType 2 with redirectId p1, called from an Activity, shows ad p1.
            // The same JSON from a non-Activity context, or with redirectId missing (optString
            // gives an empty string), falls through to the URL branch instead.
            if (jsonObject.optInt("redirectType") == REDIRECT_TYPE_AD && context instanceof Activity
                    && !TextUtils.isEmpty(redirectId)) {
                AdManager.getInstance().showSpashAd(redirectId, (Activity) context);
            } else if (redirectUrl != null && redirectUrl.length() > 0) {
                // Only the first URL is opened; later entries are ignored. Without a non-empty
                // redirectUrl array, nothing happens.
                jumpToWebView(context, redirectUrl.optString(0));
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no navigation happens.
            e.printStackTrace();
        }
    }

    private static void start(Context context, Intent intent) {
        // Android requires a new task when an activity is started from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
