/*
 * Serializable data holders for a configuration response. The top-level object has rc, msg, tips
 * and a data section, and the data section carries pluginUpgradeInfo, the taskRewardPics string
 * map, termsOfService, packageBlackList, showMsg and taskBarText. These classes only hold values:
 * nothing here checks or fills them, so any field left unset keeps its Java default of null, false
 * or 0.
 */
package com.melvabex.dualapp.common.bean;

import com.melvabex.dualapp.plugin.inner.PluginUpgradeInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * With Java serialization, every object reachable from an instance must itself be Serializable,
 * including the nested beans and whatever Map implementation is stored in taskRewardPics.
 */
public class ConfigBean implements Serializable {


    /**
     * The accessors below neither copy nor check these fields, so a caller that gets data shares
     * the same object this bean holds.
     */
    private DataBean data;
    private int rc;
    private String msg;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean  implements Serializable {

        /**
         * Read through isTest() and written through setTest, so the accessors follow the boolean
         * naming pattern while the field keeps the is prefix.
         */
        private boolean isTest;
        private PluginUpgradeInfo pluginUpgradeInfo;
        private Map<String, String> taskRewardPics;
        private Protocol termsOfService;


        /**
         * Has a getter but no setter, so code outside this class cannot set it through an
         * accessor.
         */
        private List<String> packageBlackList;
        private ShowMsgBean showMsg;

        private String taskBarText;


        public boolean isTest() {
            return isTest;
        }

        public void setTest(boolean test) {
            isTest = test;
        }

        public PluginUpgradeInfo getPluginUpgradeInfo() {
            return pluginUpgradeInfo;
        }

        public void setPluginUpgradeInfo(PluginUpgradeInfo pluginUpgradeInfo) {
            this.pluginUpgradeInfo = pluginUpgradeInfo;
        }

        public Map<String, String> getTaskRewardPics() {
            return taskRewardPics;
        }

        public void setTaskRewardPics(Map<String, String> taskRewardPics) {
            this.taskRewardPics = taskRewardPics;
        }

        public static class TaskRewardPicsBean  implements Serializable {

            private String hongbao;
            private String score;

            public String getHongbao() {
                return hongbao;
            }

            public void setHongbao(String hongbao) {
                this.hongbao = hongbao;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }

        public List<String> getPackageBlackList() {
            return packageBlackList;
        }


        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }


        public String getTaskBarText() {
            return taskBarText;
        }

        public void setTaskBarText(String taskBarText) {
            this.taskBarText = taskBarText;
        }


        public static class ShowMsgBean  implements Serializable {

            /**
             * The boolean getter is isIsShow, the bean-style name for a field called isShow.
             */
            private boolean isShow;
            private String msg;

            public boolean isIsShow() {
                return isShow;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }

        public Protocol getTermsOfService() {
            return termsOfService;
        }

        public void setTermsOfService(Protocol termsOfService) {
            this.termsOfService = termsOfService;
        }
    }

    /**
     * Declares no fields, so an instance carries no data beyond its type.
     */
    public static class TipsBean  implements Serializable {
    }

    /**
     * Unlike the other nested beans this one is non-static, so each instance holds a hidden
     * reference to an enclosing ConfigBean and needs one to be created. Serializing it also writes
     * that outer object.
     */
    public class Protocol  implements Serializable {
        /**
         * Public fields with no accessors, read and written directly.
         */
        public String title;
        public String url;
    }
}
