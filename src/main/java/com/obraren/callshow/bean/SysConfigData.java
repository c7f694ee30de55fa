/*
 * Carries the startup switches in data. These are the store-review hide flag, the new-user and
 * returning-user flags with the returning reward's coin amount, and whether a coin reward applies
 * on first setting a call show. Every field is a primitive, so an absent value reads as false or
 * 0.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 启动配置：商店审核隐藏、新用户、回归用户及其金币、首次设置来电秀的奖励
 */
public class SysConfigData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean storeCheckHide;
        private boolean newUser;
        private boolean userReturn;
        /**
         * Pairs with userReturn and gives the amount offered to a returning user. It is 0 when
         * absent.
         */
        private int userReturnCoin;
        private boolean firstSetCoin;

        public boolean isStoreCheckHide() {
            return storeCheckHide;
        }

        public boolean isNewUser() {
            return newUser;
        }

        public boolean isUserReturn() {
            return userReturn;
        }

        public int getUserReturnCoin() {
            return userReturnCoin;
        }

        public boolean isFirstSetCoin() {
            return firstSetCoin;
        }
    }
}
