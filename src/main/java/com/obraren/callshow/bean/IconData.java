/*
 * Holds the home bottom-tab configuration as an ordered list of IconInfo. Each entry pairs an int
 * id with a title and an icon string.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 首页底部 tab（金刚位）配置
 */
public class IconData extends BaseModel {

    private List<IconInfo> data;

    public List<IconInfo> getData() {
        return data;
    }

    public static class IconInfo {
        /**
         * An int, so an id missing from the data reads as 0.
         */
        private int id;
        private String title;
        private String icon;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}
