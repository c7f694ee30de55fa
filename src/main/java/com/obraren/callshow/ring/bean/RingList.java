/*
 * Holds one page of rings as data.list, with BaseModel's reply fields inherited; the fields have
 * getters only.
 */
package com.obraren.callshow.ring.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 一页铃声
 */
public class RingList extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The key the player and list adapter compare with equals to tell which ring is
             * playing or set.
             */
            private String id;
            private String title;
            private String singer;
            private String audiourl;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getSinger() {
                return singer;
            }

            public String getAudiourl() {
                return audiourl;
            }
        }
    }
}
