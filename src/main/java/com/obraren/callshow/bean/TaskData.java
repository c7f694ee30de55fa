/*
 * Models the task center response. Data holds three separate task lists: new-user, daily and
 * limited-time. Each TaskInfo carries its display text, coin reward, completion state and a
 * RedirectDto that the jump handler receives as JSON. CompleteData wraps the reply to reporting a
 * task as done. That reply holds an int point, a long coin-detail id and a TaskInfo.
 */
package com.obraren.callshow.bean;

import com.google.gson.Gson;
import com.obraren.callshow.base.base.BaseModel;

import java.util.List;

/**
 * 任务中心：新手任务、日常任务和限时任务
 */
public class TaskData extends BaseModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Each list can be null independently, since nothing here assigns them.
         */
        private List<TaskInfo> newsTasks;
        private List<TaskInfo> dailyTasks;
        private List<TaskInfo> limitTasks;

        public List<TaskInfo> getNewsTasks() {
            return newsTasks;
        }

        public List<TaskInfo> getDailyTasks() {
            return dailyTasks;
        }

        public List<TaskInfo> getLimitTasks() {
            return limitTasks;
        }
    }

    public static class TaskInfo {
        /**
         * 任务类型，见 TaskCenterFragment.handleTask
         */
        private int type;
        private String title;
        private String desc;
        /**
         * An int reward amount, shown per task.
         */
        private int coin;
        /**
         * 1 已完成
         */
        private int state;
        private RedirectDto redirectDto;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getCoin() {
            return coin;
        }

        /**
         * Only state 1 counts as done; 0 and any other value read as not done.
         */
        public boolean isDone() {
            return state == 1;
        }

        /**
         * Lets a caller flip a task to done locally, for example setState(1), without refetching
         * the list.
         */
        public void setState(int state) {
            this.state = state;
        }

        /**
         * 跳转配置的 JSON，交给 JumpUtil.protocolJump
         */
        public String getRedirectDtoString() {
            // Builds a new Gson on every call and serialises the whole RedirectDto. A null
            // redirectDto yields the text "null", not an empty object.
            return new Gson().toJson(redirectDto);
        }
    }

    /**
     * 上报完成任务的结果
     */
    public static class CompleteData extends BaseModel {
        /**
         * Holds the completion result; null when absent.
         */
        private CompleteInfo data;

        public CompleteInfo getData() {
            return data;
        }
    }

    public static class CompleteInfo {
        private int point;
        /**
         * A long, unlike the int point, so it keeps ids beyond the int range.
         */
        private long coinDetailId;
        private TaskInfo taskDTO;

        public int getPoint() {
            return point;
        }

        public long getCoinDetailId() {
            return coinDetailId;
        }

        public TaskInfo getTaskDTO() {
            return taskDTO;
        }
    }
}
