/*
 * A material category given as a string id and a display name, which ThemeClassificationListData
 * lists.
 */
package com.obraren.callshow.bean;

/**
 * 素材分类
 */
public class ThemeClassificationData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
