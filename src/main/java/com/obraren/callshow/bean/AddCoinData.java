/*
 * Response for claiming coins: BaseModel carries the code, and data carries the points awarded,
 * the next amount and the detail identifiers. The fields are filled only by deserialization, since
 * there are no setters.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 领取金币的结果；翻倍时原样带回 coinDetailId/coinDetailType/doubleBusinessType
 */
public class AddCoinData extends BaseModel {

    private AddCoinInfo data;

    public AddCoinInfo getData() {
        return data;
    }

    public static class AddCoinInfo {
        private int point;
        /**
         * 下一次可领取的金币
         */
        private int nextPoint;
        /**
         * Held as a long, so ids beyond the int range come through intact.
         */
        private long coinDetailId;
        private int coinDetailType;
        private int doubleBusinessType;

        public int getPoint() {
            return point;
        }

        public int getNextPoint() {
            return nextPoint;
        }

        public long getCoinDetailId() {
            return coinDetailId;
        }

        public int getCoinDetailType() {
            return coinDetailType;
        }

        public int getDoubleBusinessType() {
            return doubleBusinessType;
        }
    }
}
