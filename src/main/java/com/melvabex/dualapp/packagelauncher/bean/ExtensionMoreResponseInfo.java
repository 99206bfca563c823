/*
 * Serializable response holder shaped like ExtensionListResponseInfo, with msg, rc and a DataBean,
 * but here DataBean carries two lists: ExtsBean items and recommended items typed by
 * ExtensionFIndResponse.DataBean.RecommendExtsBean. Both lists stay null until their setters run.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse;

import java.io.Serializable;
import java.util.List;

public class ExtensionMoreResponseInfo implements Serializable {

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
        private List<ExtsBean> exts;
        /**
         * Borrows the item type nested in ExtensionFIndResponse, so changing that class changes
         * this response's shape as well, and serializing a non-null list needs its elements to be
         * Serializable.
         */
        private List<ExtensionFIndResponse.DataBean.RecommendExtsBean> recommendExts;

        public List<ExtsBean> getExts() {
            return exts;
        }

        public List<ExtensionFIndResponse.DataBean.RecommendExtsBean> getRecommendExts() {
            return recommendExts;
        }

        public void setExts(List<ExtsBean> exts) {
            this.exts = exts;
        }

        public void setRecommendExts(List<ExtensionFIndResponse.DataBean.RecommendExtsBean> recommendExts) {
            this.recommendExts = recommendExts;
        }
    }

}
