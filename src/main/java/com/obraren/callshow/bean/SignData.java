/*
 * Wraps the coin result of signing in, claiming extra or taking the new-user reward. The result
 * sits in data, which holds the coins gained, the current point total, the amount still needed
 * before withdrawal and the payout form.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 签到、额外领取和新人奖励的结果
 */
public class SignData extends BaseModel {

    private SignInfo data;

    public SignInfo getData() {
        return data;
    }

    public static class SignInfo {
        private int coin;
        private int currentPoint;
        /**
         * 距可提现还差多少元
         */
        private String needMore;
        /**
         * 2 表示以红包形式发放
         */
        private int type;

        public int getCoin() {
            return coin;
        }

        public int getCurrentPoint() {
            return currentPoint;
        }

        public String getNeedMore() {
            return needMore;
        }

        /**
         * True only when type is 2. Any other value, including the int default 0 for a missing
         * field, means a plain coin reward.
         */
        public boolean isRedType() {
            return type == 2;
        }
    }
}
