/*
 * Keeps the user's collected rings as a JSON array under one SpUtil key, newest first. Every call
 * reads and parses the whole list through getCollectedRings, changes it in memory and writes all
 * of it back, so there is no cache to keep in step. A ring is identified by its id. Entries
 * without an id are refused, a ring already present is not added again, and removal drops every
 * entry with a matching id.
 */
package com.obraren.callshow.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obraren.callshow.base.util.SpUtil;
import com.obraren.callshow.ring.bean.RingList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 收藏的铃声，以 JSON 列表保存在本地
 */
public class CollectedRingUtils {

    private static final String KEY_COLLECTED_RING = "key_collected_ring";

    public static boolean isRingCollected(String ringId) {
        if (TextUtils.isEmpty(ringId)) {
            return false;
        }
        for (RingList.DataBean.ListBean ring : getCollectedRings()) {
            if (ringId.equals(ring.getId())) {
                return true;
            }
        }
        return false;
    }

    public static void insertCollectedRing(RingList.DataBean.ListBean ring) {
        if (ring == null || TextUtils.isEmpty(ring.getId()) || isRingCollected(ring.getId())) {
            return;
        }
        List<RingList.DataBean.ListBean> rings = getCollectedRings();
        // Index 0 puts the most recent collection at the front.
        rings.add(0, ring);
        SpUtil.writeString(KEY_COLLECTED_RING, new Gson().toJson(rings));
    }

    public static void removeCollectedRing(RingList.DataBean.ListBean ring) {
        if (ring == null || TextUtils.isEmpty(ring.getId())) {
            return;
        }
        List<RingList.DataBean.ListBean> rings = getCollectedRings();
        Iterator<RingList.DataBean.ListBean> iterator = rings.iterator();
        while (iterator.hasNext()) {
            if (ring.getId().equals(iterator.next().getId())) {
                iterator.remove();
            }
        }
        // The list is written back even when no id matched, which stores the same content again.
        SpUtil.writeString(KEY_COLLECTED_RING, new Gson().toJson(rings));
    }

    private static List<RingList.DataBean.ListBean> getCollectedRings() {
        String json = SpUtil.readString(KEY_COLLECTED_RING);
        List<RingList.DataBean.ListBean> rings = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                rings = new Gson().fromJson(json, new TypeToken<List<RingList.DataBean.ListBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // Unreadable stored JSON is treated as an empty list, and the next write replaces
                // it.
                rings = null;
            }
        }
        // The result is never null, so callers add and remove on it directly.
        return rings == null ? new ArrayList<>() : rings;
    }
}
