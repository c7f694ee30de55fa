/*
 * Holds the floating-ad configuration as a map from a type key to one entry. Each entry carries a
 * title, a picture URL and a RedirectDto that describes where a tap leads.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.Map;

/**
 * 浮窗广告配置，按类型
 */
public class FloatAdData extends BaseModel {

    /**
     * Keyed by type string; nothing in this class assigns it, so the map may be null.
     */
    private Map<String, FloatAdInfo> data;

    public Map<String, FloatAdInfo> getData() {
        return data;
    }

    public static class FloatAdInfo {
        private String title;
        private String picUrl;
        private RedirectDto redirectDto;

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public RedirectDto getRedirectDto() {
            return redirectDto;
        }
    }
}
