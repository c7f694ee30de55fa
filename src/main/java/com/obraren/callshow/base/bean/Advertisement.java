/*
 * One advertisement entry from a material list, held as parsed data. Only isVideoAd interprets a
 * field: it tests adType against 1. The redirect fields and the title are returned exactly as
 * stored.
 */
package com.obraren.callshow.base.bean;

import java.util.List;

/**
 * 素材列表中的广告项
 */
public class Advertisement {

    /**
     * 1 表示视频广告（由广告位加载），其它为跳转广告
     */
    private int adType;
    private int redirectType;
    private List<String> redirectUrl;
    private String redirectId;
    private String title;

    public boolean isVideoAd() {
        return adType == 1;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public List<String> getRedirectUrl() {
        return redirectUrl;
    }

    public String getRedirectId() {
        return redirectId;
    }

    public String getTitle() {
        return title;
    }
}
