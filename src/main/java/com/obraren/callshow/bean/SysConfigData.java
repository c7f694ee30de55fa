package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 启动配置：商店审核隐藏、新用户、回归用户及其金币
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
        private int userReturnCoin;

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
    }
}
