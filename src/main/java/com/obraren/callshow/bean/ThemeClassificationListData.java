/*
 * Wraps the category list response as data.list of ThemeClassificationData. Nothing here assigns
 * either level, so data or list may be null.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

public class ThemeClassificationListData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ThemeClassificationData> list;

        public List<ThemeClassificationData> getList() {
            return list;
        }
    }
}
