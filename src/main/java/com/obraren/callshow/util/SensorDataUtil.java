/*
 * Records analytics events through the Sensors Data SDK. The typed methods pass an event name and
 * alternating property names and values to track, which builds the JSONObject. trackMap lets
 * callers fill a map instead. Both end in trackEvent, the only call into SensorsDataAPI. Template
 * and wallpaper events read their properties from ThemeData and send nothing when it is null.
 */
package com.obraren.callshow.util;

import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.bean.ThemeData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 神策埋点：每个事件的属性放入 JSONObject 后交给 SensorsDataAPI
 */
public class SensorDataUtil {

    public static void trackClicked(String pageName, String ckModule, String contentId) {
        // Property keys are sent exactly as written, so a spelling such as contentid stays as it
        // is.
        track("Clicked", "page_name", pageName, "ck_module", ckModule, "contentid", contentId);
    }

    public static void trackPageView(String pageName, String pathSource) {
        track("PageView", "page_name", pageName, "path_source", pathSource);
    }

    public static void trackActivityView(String activityName, String activityState, int activityIndex) {
        // activity_index is put as an int, so it arrives as a JSON number rather than text.
        track("ActivityView", "activity_name", activityName, "activity_state", activityState,
                "activity_index", activityIndex);
    }

    /**
     * dialogName is an int code, not a label, and is sent as a number.
     */
    public static void trackDialog(String pageName, int dialogName) {
        track("CSAppDialog", "cs_app_page_name", pageName, "cs_app_dialog_name", dialogName);
    }

    public static void trackCSAppDialogClick(String pageName, int dialogName, String buttonName) {
        track("CSAppDialogClick", "cs_app_page_name", pageName, "cs_app_dialog_name", dialogName,
                "cs_app_button_name", buttonName);
    }

    public static void trackCSAppExposure(String title, int redirectType, int index, String positionId,
                                          int sceneType, String extra) {
        // Exposure and click events share trackExposure, so both carry the same six properties
        // under the same keys.
        trackExposure("CSAppExposure", title, redirectType, index, positionId, sceneType, extra);
    }

    public static void trackCSAppExposureClick(String title, int redirectType, int index, String positionId,
                                               int sceneType, String extra) {
        trackExposure("CSAppExposureClick", title, redirectType, index, positionId, sceneType, extra);
    }

    private static void trackExposure(String event, String title, int redirectType, int index, String positionId,
                                      int sceneType, String extra) {
        track(event, "cs_app_exposure_title", title, "cs_app_redirect_type", redirectType,
                "cs_app_exposure_index", index, "cs_app_position_id", positionId,
                "cs_app_scene_type", sceneType, "cs_app_exposure_extra", extra);
    }

    /**
     * @param result 1 成功，0 失败
     */
    public static void trackCSAppSceneAdResult(int sceneType, String title, String extra, String adPosition, int result) {
        track("CSAppSceneAdResult", "cs_app_scene_type", sceneType, "cs_app_ad_title", title,
                "cs_app_ad_extra", extra, "cs_app_position_id", adPosition, "cs_app_ad_result", result);
    }

    public static void trackEvent(String event, JSONObject properties) {
        // Every other method ends here. Callers with a prebuilt JSONObject can also call it
        // directly.
        SensorsDataAPI.sharedInstance().track(event, properties);
    }

    public static void trackSetRingStatus(String pageName, String ringName, boolean success) {
        // Booleans are put as JSON booleans, so is_success arrives as true or false, not 1 or 0.
        track("SetRingStatus", "page_name", pageName, "ring_name", ringName, "is_success", success);
    }

    public static void trackSignRequestEvent() {
        // No pairs are passed, so the event is sent with an empty property object.
        track("SignRequest");
    }

    public static void trackSignStateEvent(boolean canSign, boolean isFailed, int leftTimes, long nextSignSeconds) {
        track("SignState", "can_sign", canSign, "is_failed", isFailed, "left_times", leftTimes,
                "next_sign_seconds", nextSignSeconds);
    }

    public static void trackCSAppCallshowReward(boolean isExtra, int todayCount, int todayAmount) {
        track("CSAppCallshowReward", "cs_app_is_extra", isExtra, "cs_app_reward_count", todayCount,
                "cs_app_reward_amount", todayAmount);
    }

    public static void trackCSAppOpusMake(Consumer<Map<String, Object>> properties) {
        trackMap("CSAppOpusMake", properties);
    }

    public static void trackCSAppSetupFailed(Consumer<Map<String, Object>> properties) {
        trackMap("CSAppSetupFailed", properties);
    }

    public static void trackCSAppTemplateClick(Consumer<Map<String, Object>> properties) {
        trackMap("CSAppTemplateClick", properties);
    }

    public static void trackCSAppTemplateExposurek(ThemeData themeData, int index, String source) {
        trackTemplate("CSAppTemplateExposure", themeData, index, source);
    }

    public static void trackCSAppTemplateLike(ThemeData themeData, int index, String source) {
        trackTemplate("CSAppTemplateLike", themeData, index, source);
    }

    public static void trackCSAppwallpaperSet(ThemeData themeData, boolean isFirst, String source, int index,
                                              boolean success) {
        // Nothing is recorded without theme data, because the template name and id come from it.
        if (themeData == null) {
            return;
        }
        track("CSAppWallpaperSet", "cs_app_template_name", themeData.getTitle(),
                "cs_app_template_id", themeData.getId(), "cs_app_is_first", isFirst,
                "cs_app_template_source", source, "cs_app_template_index", index, "cs_app_is_success", success);
    }

    private static void trackTemplate(String event, ThemeData themeData, int index, String source) {
        if (themeData == null) {
            return;
        }
        // Example: a video template is sent with cs_app_template_type 1, and any other template
        // with 2.
        track(event, "cs_app_template_type", themeData.isVideo() ? 1 : 2,
                "cs_app_category_name", themeData.getTemplateTypeName(),
                "cs_app_template_name", themeData.getTitle(), "cs_app_template_id", themeData.getId(),
                "cs_app_template_index", index, "cs_app_template_source", source);
    }

    private static void trackMap(String event, Consumer<Map<String, Object>> properties) {
        // The caller fills a new map. A null consumer sends the event with no properties.
        Map<String, Object> map = new HashMap<>();
        if (properties != null) {
            properties.accept(map);
        }
        trackEvent(event, new JSONObject(map));
    }

    /**
     * @param keyValues 属性名与属性值交替排列
     */
    private static void track(String event, Object... keyValues) {
        JSONObject properties = new JSONObject();
        try {
            // The check i + 1 < length stops before an unpaired trailing name. For example, five
            // arguments give two properties, and the fifth is dropped.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Every even position must be a String, or the cast throws ClassCastException out
                // of track. A null value, such as a null pageName, leaves that property out.
                properties.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, for example from a NaN double, stops adding pairs. The event is
            // still sent with the pairs added before it.
            e.printStackTrace();
        }
        trackEvent(event, properties);
    }
}
