/*
 * Result of claiming the returning-user reward. data.point carries the reward's point value as an
 * int.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

/**
 * 老用户回归奖励
 */
public class UserReturnData extends BaseModel {

    private UserReturnInfo data;

    public UserReturnInfo getData() {
        return data;
    }

    public static class UserReturnInfo {
        private int point;

        public int getPoint() {
            return point;
        }
    }
}
