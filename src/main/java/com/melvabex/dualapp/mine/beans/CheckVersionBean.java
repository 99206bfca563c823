package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

/**
 * Response envelope of the version check, kept in CommonService.checkVersionInfo.
 */
public class CheckVersionBean implements Serializable {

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

    public static class DataBean implements Serializable {

        private boolean hasUpdate;
        private int verCode;

        public boolean isHasUpdate() {
            return hasUpdate;
        }

        public int getVerCode() {
            return verCode;
        }
    }
}
