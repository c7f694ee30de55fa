/*
 * Builds the header map sent with the sign-in request: product id, Android id, timestamp, an MD5
 * signature over those plus a key, and platform, app version code, OS version, phone model and
 * channel id.
 */
package com.obraren.callshow.bean;

import com.blankj.utilcode.util.Utils;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.DeviceUtils;
import com.obraren.callshow.util.Md5Utils;
import com.obraren.callshow.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SignInRequsetHeader {

    public Map<String, String> pheadMap() {
        RequestUtil.getPHeader();
        // Read once so that the timestamp inside the signature and the timestamp sent in the map
        // are the same value.
        long currentTimeMils = System.currentTimeMillis();
        // The signed source joins product id, Android id, timestamp and key as a query-style
        // string. It is URL-encoded as UTF-8 before hashing; if encoding throws, the catch only
        // logs and the raw string is hashed instead.
        String tokenSourse = "prdId=15206&deviceId=" + DeviceUtils.getAndroidId(Utils.getApp())
                + "&timestamp=" + currentTimeMils + "&key=YOUR_SIGN_KEY";
        try {
            tokenSourse = URLEncoder.encode(tokenSourse, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String token = Md5Utils.md5(tokenSourse);
        Map<String, String> map = new HashMap<>();
        // Must match the prdId inside the signed string, or the signature no longer covers the
        // value sent.
        map.put("prdId", "15206");
        map.put("deviceId", DeviceUtils.getAndroidId(Utils.getApp()));
        map.put("timestamp", String.valueOf(currentTimeMils));
        map.put("signature", token);
        map.put("platform","android");
        map.put("version", String.valueOf(DeviceUtils.getVersionCode(Utils.getApp())));
        map.put("sysVersion", DeviceUtils.getSystemVersion());
        map.put("phoneType", DeviceUtils.getSystemModel());
        String channelId = ChannelUtil.getChannelId();
        map.put("currentChannel", channelId);
        return map;
    }

}
