/*
 * Holds the task list: rc, then data with a reward text, the task types, the count of MODs still
 * unlockable and a ShowMsgBean from BaseResponseBean. Each TaskListBean groups the tasks of one
 * type, and each TasksBean carries its rewards. Fields are read-only as received, except three:
 * setShowType adds the header row, setMoreTask expands a row, and setDoing marks the current task.
 */
package com.melvabex.dualapp.mine.beans;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The task list: each task type with its state and its tasks, and how many MODs the user may still
 * unlock.
 */
public class TaskListsBean implements Serializable {

    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String testRewardText;
        private List<TaskListBean> taskList;
        /**
         * modCount is taken as the server sent it; nothing in this class lowers it when a MOD is
         * unlocked.
         */
        private int modCount;
        private BaseResponseBean.ShowMsgBean showMsg;

        public String getTestRewardText() {
            return testRewardText;
        }

        public List<TaskListBean> getTaskList() {
            return taskList;
        }

        public int getModCount() {
            return modCount;
        }

        public BaseResponseBean.ShowMsgBean getShowMsg() {
            return showMsg;
        }

        /**
         * One task type. showType 0 to 2 come from the server; 3 is the login header the list adds
         * itself. moreTask is the row's expanded state, kept on the client.
         */
        public static class TaskListBean implements Serializable {
            /**
             * showType is the only server field with a setter, which is how a blank TaskListBean
             * becomes the type-3 header entry.
             */
            private int showType;
            private String name;
            private String desc;
            private int status;
            /**
             * countDown is kept as a String and is not parsed in this class.
             */
            private String countDown;
            /**
             * actionType, like status and taskTypeId, is a raw int, and this class gives none of
             * their values a meaning.
             */
            private int actionType;
            private String pkgName;
            private int taskTypeId;
            private List<TasksBean> tasks;
            /**
             * moreTask stays false unless the answer carries it, so every row starts out not
             * expanded.
             */
            private boolean moreTask;

            public int getShowType() {
                return showType;
            }

            public void setShowType(int showType) {
                this.showType = showType;
            }

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public int getStatus() {
                return status;
            }

            public String getCountDown() {
                return countDown;
            }

            public int getActionType() {
                return actionType;
            }

            public String getPkgName() {
                return pkgName;
            }

            public int getTaskTypeId() {
                return taskTypeId;
            }

            public List<TasksBean> getTasks() {
                return tasks;
            }

            public boolean isMoreTask() {
                return moreTask;
            }

            public void setMoreTask(boolean moreTask) {
                this.moreTask = moreTask;
            }

            /**
             * One task of a type; doing marks the first unfinished one on the client.
             */
            public static class TasksBean implements Serializable {
                private int taskId;
                private String desc;
                private String rewardDesc;
                /**
                 * currentSchedule is text, not a number, and this class does not parse it.
                 */
                private String currentSchedule;
                /**
                 * done and received are independent flags, so a done task with received false is a
                 * different state from one where both are true.
                 */
                private boolean done;
                private boolean received;
                /**
                 * doing is set by the client after the answer arrives; this class does not keep it
                 * to a single task per type.
                 */
                private boolean doing;
                private List<RewardsBean> rewards;

                public int getTaskId() {
                    return taskId;
                }

                public String getDesc() {
                    return desc;
                }

                public String getRewardDesc() {
                    return rewardDesc;
                }

                public String getCurrentSchedule() {
                    return currentSchedule;
                }

                public boolean isDone() {
                    return done;
                }

                public boolean isReceived() {
                    return received;
                }

                public boolean isDoing() {
                    return doing;
                }

                public void setDoing(boolean doing) {
                    this.doing = doing;
                }

                public List<RewardsBean> getRewards() {
                    return rewards;
                }

                public static class RewardsBean implements Serializable {
                    private String picUrl;
                    /**
                     * Each reward is a picture address and a description, both strings passed on
                     * unchanged.
                     */
                    private String desc;

                    public String getPicUrl() {
                        return picUrl;
                    }

                    public String getDesc() {
                        return desc;
                    }
                }
            }
        }
    }
}
