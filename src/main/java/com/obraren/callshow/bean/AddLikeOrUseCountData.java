/*
 * Response after a like or use action; data holds both counts and is read-only once parsed.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 点赞（actionType 1）或使用（actionType 2）后的计数
 */
public class AddLikeOrUseCountData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Both counts are returned whichever action was sent.
         */
        private int likeCount;
        private int useCount;

        public int getLikeCount() {
            return likeCount;
        }

        public int getUseCount() {
            return useCount;
        }
    }
}
