/*
 * Write-only holder for a task forecast: TaskForcastBean carries one DataBean, which holds a
 * title, a list of recommended games and a list of tasks. Only setters exist, so code fills it and
 * hands it on whole.
 */
package com.melvabex.dualapp.mine.task.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The tasks to do next under a title, with the games they recommend.
 */
public class TaskForcastBean implements Serializable {

    private DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each setter stores the reference it is given, null included, so later changes to a list that
     * was passed in show here too.
     */
    public static class DataBean implements Serializable {

        private String taskTitle;
        private List<GameRecommendBean> gameRecommend;
        private List<TasksBean> tasks;

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public void setGameRecommend(List<GameRecommendBean> gameRecommend) {
            this.gameRecommend = gameRecommend;
        }

        public void setTasks(List<TasksBean> tasks) {
            this.tasks = tasks;
        }

        /**
         * Nothing reads its members, so it has none.
         */
        public static class GameRecommendBean implements Serializable {
        }

        /**
         * Nothing reads its members, so it has none.
         */
        public static class TasksBean implements Serializable {
        }
    }
}
