/*
 * Response of banner configurations grouped by a type key in a map. Each BannerInfo holds a title,
 * picture URLs and a redirect object, and getRedirectDtoString turns that object into JSON.
 */
package com.obraren.callshow.bean;

import com.google.gson.Gson;
import com.obraren.callshow.base.base.BaseModel;

import java.util.List;
import java.util.Map;

/**
 * banner 配置，按类型分组："3" 红包，"7" 设置来电秀广告位，"8" 返回广告位
 */
public class BannerData extends BaseModel {

    private Map<String, List<BannerInfo>> data;

    public Map<String, List<BannerInfo>> getData() {
        return data;
    }

    public static class BannerInfo {
        private String title;
        private List<String> picUrlList;
        private RedirectDto redirectDto;

        public String getTitle() {
            return title;
        }

        public List<String> getPicUrlList() {
            return picUrlList;
        }

        public RedirectDto getRedirectDto() {
            return redirectDto;
        }

        public int getRedirectType() {
            // With no redirect object the type is 0.
            return redirectDto == null ? 0 : redirectDto.getRedirectType();
        }

        /**
         * 跳转配置的 JSON，交给 JumpUtil.protocolJump
         */
        public String getRedirectDtoString() {
            // A new Gson instance is made on each call; when redirectDto is null the result is the
            // text "null".
            return new Gson().toJson(redirectDto);
        }
    }
}
