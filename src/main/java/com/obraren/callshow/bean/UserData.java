/*
 * Describes the user profile response. data holds the nickname, the avatar image string, the coin
 * balance and the coins earned today.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

public class UserData extends BaseModel {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String nickName;
        private String headImg;
        /**
         * 金币余额和今日获得的金币
         */
        private int point;
        /**
         * Today's share of the balance in point. Both are int, so neither can exceed
         * Integer.MAX_VALUE.
         */
        private int todayPoint;

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getPoint() {
            return point;
        }

        public int getTodayPoint() {
            return todayPoint;
        }
    }
}
