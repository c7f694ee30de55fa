/*
 * Wraps one page of ThemeData in data.list. For example, requesting size 20 and getting 13 items
 * means no further page, while exactly 20 means another request is needed.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.base.bean.ThemeData;

import java.util.List;

/**
 * 一页素材；比请求的 size 短的一页即最后一页
 */
public class ThemeListData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null rather than empty when no list was set.
         */
        private List<ThemeData> list;

        public List<ThemeData> getList() {
            return list;
        }
    }
}
