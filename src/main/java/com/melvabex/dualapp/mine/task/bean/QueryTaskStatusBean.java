/*
 * Holds a task status answer whose data reuses TaskForcastBean's nested GameRecommendBean and
 * TasksBean types, so its recommended games and tasks have the same shape as in that answer. It
 * has no rc field.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A task's status with the games and tasks it recommends next.
 */
public class QueryTaskStatusBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<TaskForcastBean.DataBean.GameRecommendBean> gameRecommend;
        private List<TaskForcastBean.DataBean.TasksBean> tasks;

        public List<TaskForcastBean.DataBean.GameRecommendBean> getGameRecommend() {
            return gameRecommend;
        }

        public List<TaskForcastBean.DataBean.TasksBean> getTasks() {
            return tasks;
        }
    }
}
