/*
 * Reports sign-in state in data, along with a per-day list of SignItem for the cycle. Two derived
 * checks drive the sign dialog. canSign looks only at leftTimes and isWaiting looks only at
 * nextSignSeconds. SignDialog turns nextSignSeconds into a countdown in milliseconds.
 */
package com.obraren.callshow.bean;

import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 签到状态：本轮 7 天中已签天数、今天是否已签、今天剩余次数、下次签到前的等待秒数
 */
public class SignStateData extends BaseModel {

    private SignStateInfo data;

    public SignStateInfo getData() {
        return data;
    }

    public static class SignStateInfo {
        private int signDays;
        private boolean signToday;
        private int leftTimes;
        private long nextSignSeconds;
        /**
         * One SignItem per day of the cycle, with that day's coin and its state.
         */
        private List<SignItem> signList;
        private boolean show3thDayRed;
        private boolean show7thDayRed;

        public int getSignDays() {
            return signDays;
        }

        public boolean isSignToday() {
            return signToday;
        }

        public int getLeftTimes() {
            return leftTimes;
        }

        public long getNextSignSeconds() {
            return nextSignSeconds;
        }

        public List<SignItem> getSignList() {
            return signList;
        }

        /**
         * Flags for the day-3 and day-7 red-envelope markers in the cycle.
         */
        public boolean isShow3thDayRed() {
            return show3thDayRed;
        }

        public boolean isShow7thDayRed() {
            return show7thDayRed;
        }

        /**
         * Depends only on leftTimes, not on signToday. While leftTimes is above 0, signing is
         * offered even if the user already signed today.
         */
        public boolean canSign() {
            return leftTimes > 0;
        }

        /**
         * A positive number of seconds means a countdown is pending. For example, 90 becomes 90000
         * ms in SignDialog.
         */
        public boolean isWaiting() {
            return nextSignSeconds > 0;
        }
    }

    public static class SignItem {
        private int day;
        private int coin;
        /**
         * 0 未签，1 已签并看过视频（已额外领取），2 已签
         */
        private int state;

        public int getDay() {
            return day;
        }

        public int getCoin() {
            return coin;
        }

        public int getState() {
            return state;
        }
    }
}
