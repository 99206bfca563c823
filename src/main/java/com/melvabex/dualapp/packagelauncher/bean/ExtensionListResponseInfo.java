/*
 * Serializable response holder with msg, rc and a DataBean whose only content is a list of
 * ExtsBean items; all fields start null or 0 and are filled through setters.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;
import java.util.List;

public class ExtensionListResponseInfo implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public static class DataBean implements Serializable{
        /**
         * Null until set, so an absent list and an empty list are distinct states for callers to
         * handle.
         */
        private List<ExtsBean> exts;

        public List<ExtsBean> getExts() {
            return exts;
        }

        public void setExts(List<ExtsBean> exts) {
            this.exts = exts;
        }
    }
}
