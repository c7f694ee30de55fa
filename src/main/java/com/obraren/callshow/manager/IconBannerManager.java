/*
 * Holds the home-screen tab list, banner lists keyed by type and float-ad entries keyed by type in
 * one process-wide instance. Each setter replaces the whole content of its collection, and the
 * getters hand out the live collections, so a later setter changes what earlier callers hold.
 * AdManager reads the banner map to find redirect ids and titles.
 */
package com.obraren.callshow.manager;

import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.bean.FloatAdData;
import com.obraren.callshow.bean.IconData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 首页金刚位配置和banner配置管理
 *
 */

public class IconBannerManager {


    private static volatile IconBannerManager sInstance;
    private List<IconData.IconInfo> mTabList;
    /**
     * Concurrent maps reject null keys and values, which is why the setters below filter nulls
     * out.
     */
    private ConcurrentHashMap<String, List<BannerData.BannerInfo>> mBannerConfigs;

    private ConcurrentHashMap<String, FloatAdData.FloatAdInfo> mFloatAdConfigs;

    private IconBannerManager() {
        mTabList = Collections.synchronizedList(new ArrayList<>());
        mBannerConfigs = new ConcurrentHashMap<>();
        mFloatAdConfigs = new ConcurrentHashMap<>();
    }

    public static IconBannerManager getInstance() {
        if (sInstance == null) {
            synchronized (IconBannerManager.class) {
                if (sInstance == null) {
                    sInstance = new IconBannerManager();
                }
            }
        }
        return sInstance;
    }

    public void setTabList(List<IconData.IconInfo> tabList) {
        // Clearing and adding are two separate steps; a null tabList throws from addAll after the
        // old tabs are already gone.
        mTabList.clear();
        mTabList.addAll(tabList);
    }

    /**
     * Returns the live synchronized list, so a caller iterating it must hold the list's lock
     * itself.
     */
    public List<IconData.IconInfo> getTabList() {
        return mTabList;
    }

    public void setBannerConfigs(Map<String, List<BannerData.BannerInfo>> bannerConfig) {
        // A null map is ignored and the previous configuration is kept; otherwise the old entries
        // are cleared and entries with a null key or null list are dropped.
        if (bannerConfig != null) {
            mBannerConfigs.clear();
            for (String key : bannerConfig.keySet()) {
                if (key != null && bannerConfig.get(key) != null) {
                    mBannerConfigs.put(key, bannerConfig.get(key));
                }
            }
        }

    }

    public Map<String, List<BannerData.BannerInfo>> getBannerConfigs() {
        return mBannerConfigs;
    }

    public List<BannerData.BannerInfo> getBannerByType(String type) {
        return mBannerConfigs.get(type);
    }

    /**
     * Returns null for an unknown type, an empty list or an index past the end; for a list of two
     * entries, index 1 returns the second and index 2 returns null. A negative index is not
     * checked and makes list.get throw.
     */
    public BannerData.BannerInfo getSingleBannerByType(String type, int index) {
        List<BannerData.BannerInfo> list = mBannerConfigs.get(type);
        if (list == null || list.isEmpty()) {
            return null;
        }

        if (index >= list.size()) {
            return null;
        }

        return list.get(index);
    }

    public BannerData.BannerInfo getFirstBannerByType(String type) {
        return getSingleBannerByType(type, 0);
    }

    public void setFloatAdConfigs(Map<String, FloatAdData.FloatAdInfo> floatAdConfigs) {
        // Same replace-and-filter rule as setBannerConfigs.
        if (floatAdConfigs != null) {
            mFloatAdConfigs.clear();
            for (Map.Entry<String, FloatAdData.FloatAdInfo> floatAdInfoEntry: floatAdConfigs.entrySet()) {
                String key = floatAdInfoEntry.getKey();
                FloatAdData.FloatAdInfo floatAdInfo = floatAdInfoEntry.getValue();
                if (key != null && floatAdInfo != null) {
                    mFloatAdConfigs.put(key, floatAdInfo);
                }
            }
        }
    }

    public Map<String, FloatAdData.FloatAdInfo> getFloatAdConfigs() {
        return mFloatAdConfigs;
    }

    public FloatAdData.FloatAdInfo getFloatAdByType(String type) {
        return mFloatAdConfigs.get(type);
    }
}
