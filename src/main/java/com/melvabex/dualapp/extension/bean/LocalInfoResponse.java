/*
 * Holds the server's answer about extensions already on the device: rc, then data with one
 * ExtsInfoBean per extension. Each entry is keyed only by extId, so matching it to a local row
 * goes through that id, whatever order the list arrives in.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The server's state of the local extensions: per id its status and whether the user's cloud
 * holds it.
 */
public class LocalInfoResponse implements Serializable {

    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ExtsInfoBean> extsInfo;

        public List<ExtsInfoBean> getExtsInfo() {
            return extsInfo;
        }

        public static class ExtsInfoBean implements Serializable {
            private int extId;
            private int status;
            /**
             * Read-only here; nothing in this class changes it after the answer is built.
             */
            private boolean isUploadCloud;

            public int getExtId() {
                return extId;
            }

            public int getStatus() {
                return status;
            }

            public boolean isIsUploadCloud() {
                return isUploadCloud;
            }
        }
    }
}
