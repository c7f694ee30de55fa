/*
 * Reads the channel string stored in the APK through ChannelReaderUtil and splits it into a
 * channel id and an optional name taken from a query part. Until initChannelInfo runs, or when
 * that string is empty, the built-in default id and name are returned. getChannelId gives priority
 * to values stored through SpUtil over the APK id.
 */
package com.obraren.callshow.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取渠道工具类
 */
public class ChannelUtil {

    private static final String KEY_CHANNEL_NAME = "name";

    public static void initChannelInfo(Context context) {
        String channelString = ChannelReaderUtil.getChannel(context);
        analyzeChannelString(channelString);
    }

    private static String sChannelId = "1230007";
    private static String sChannelName = "GuanWang";

    /**
     * 获取当前渠道号
     *
     * @return 渠道号
     */
    public static String getChannelId() {
        // Order of lookup: the stored channel id, then the stored original channel, then the APK
        // or default id; empty stored strings are skipped.
        if (!TextUtils.isEmpty(SpUtil.getKeyChannelId())) {
            return SpUtil.getKeyChannelId();
        } else if (!TextUtils.isEmpty(SpUtil.getOriginalChannel())) {
            return SpUtil.getOriginalChannel();
        } else {
            return sChannelId;
        }
    }

    /**
     * Unlike getChannelId, this ignores the stored values and always returns the parsed or default
     * id.
     */
    public static String getApkChannelId() {
        return sChannelId;
    }

    public static String getChannelName() {
        return sChannelName;
    }

    private static void analyzeChannelString(String channelString) {
        if (TextUtils.isEmpty(channelString)) {
            return;
        }
        // Example: "123?name=abc&x=1" sets the id to "123" and the name to "abc"; a string with no
        // "?" becomes the whole id.
        String[] temp = channelString.split("\\?");
        sChannelId = temp[0];
        if (temp.length > 1) {
            temp = temp[1].split("&");
            Map<String, String> dataMap = new HashMap<>(temp.length);
            for (String s : temp) {
                // Pairs that do not split into exactly two parts, such as "flag" or "a=b=c", are
                // dropped, and a repeated key keeps its last value.
                String[] item = s.split("=");
                if (item.length == 2) {
                    dataMap.put(item[0], item[1]);
                }
            }
            // If the query has no name key, the default name is kept.
            if (dataMap.containsKey(KEY_CHANNEL_NAME)) {
                sChannelName = dataMap.get(KEY_CHANNEL_NAME);
            }
        }
    }

}
