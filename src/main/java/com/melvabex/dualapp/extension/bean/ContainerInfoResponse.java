/*
 * Holds the storage offers answer: rc and msg as in the shared envelope, then data with the list
 * of containers. Each container has an id, a title and a price. It copies BaseResponseBean's rc
 * and msg rather than extending it, so its data carries no showMsg.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cloud storage page: the storage offers that can be bought.
 */
public class ContainerInfoResponse implements Serializable {

    private int rc;
    private String msg;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ContainerBean> containers;

        public List<ContainerBean> getContainers() {
            return containers;
        }
    }

    public static class ContainerBean implements Serializable {
        private int containerId;
        private String title;
        /**
         * price is a whole number with no currency or unit attached in this class.
         */
        private int price;

        public int getContainerId() {
            return containerId;
        }

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }
    }
}
