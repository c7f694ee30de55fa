/*
 * Response for the task centre header: data holds the user's step and coin totals and a list of
 * menu entries. isCoinType marks entries with type 1, the reward is available as an int or a
 * string, and the protrol fields are returned exactly as received.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 任务中心顶部：步数、金币和最多三个金币菜单
 */
public class CoinMenuData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userStep;
        private int userCoin;
        private List<CoinMenuInfo> userCoinTaskDtos;

        public int getUserStep() {
            return userStep;
        }

        public int getUserCoin() {
            return userCoin;
        }

        public List<CoinMenuInfo> getUserCoinTaskDtos() {
            return userCoinTaskDtos;
        }
    }

    public static class CoinMenuInfo {
        private long id;
        /**
         * 1 金币类型（看完广告领取），其它为跳转类型
         */
        private int type;
        private String code;
        private String name;
        private int rewardCoin;
        /**
         * 跳转类型为 4 时用 protrol 打开 SDK 页面
         */
        private int protrolType;
        private String protrol;

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getRewardCoin() {
            return rewardCoin;
        }

        public String getReward() {
            // String form of the reward for text views, for example 50 gives "50".
            return String.valueOf(rewardCoin);
        }

        public int getProtrolType() {
            return protrolType;
        }

        public String getProtrol() {
            return protrol;
        }

        public boolean isCoinType() {
            // Every type other than 1 counts as non-coin, including 0, the int default.
            return type == 1;
        }
    }
}
