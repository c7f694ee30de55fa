/*
 * Describes one jump target, and FloatAdData entries and TaskData tasks share it. redirectUrl is a
 * list of links, not a single link.
 */
package com.obraren.callshow.bean;

import java.util.List;

/**
 * 跳转配置：redirectType 跳转方式，redirectUrl 链接，redirectId 广告位或页面 id
 */
public class RedirectDto {

    private int redirectType;
    private List<String> redirectUrl;
    private String redirectId;
    private String title;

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
