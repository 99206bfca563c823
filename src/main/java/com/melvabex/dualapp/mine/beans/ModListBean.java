/*
 * Holds one page of MOD gifts: rc, then data with the gift list and a ShowMsgBean taken from
 * BaseResponseBean. Each gift names a game by id, name and icon address and lists the commodities
 * it unlocks, each known only by its name. Every field comes from the answer except isSelected,
 * which alone has a setter and stays false unless the answer sets it.
 */
package com.melvabex.dualapp.mine.beans;

import com.melvabex.dualapp.extension.bean.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of MOD gifts the user may unlock; an empty gift list ends the paging.
 */
public class ModListBean implements Serializable {

    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * An empty list ends the paging, but null, which this field holds when the answer omits
         * it, is a separate case that needs its own check before calling isEmpty.
         */
        private List<GiftsBean> gifts;
        private BaseResponseBean.ShowMsgBean showMsg;

        public List<GiftsBean> getGifts() {
            return gifts;
        }

        public BaseResponseBean.ShowMsgBean getShowMsg() {
            return showMsg;
        }

        /**
         * A game's MOD with the commodities it unlocks; isSelected is the row's choice on the client.
         */
        public static class GiftsBean implements Serializable {
            private int gameId;
            private String gameName;
            private String gameIconUrl;
            private List<CommoditiesBean> commodities;
            private boolean isSelected;

            public int getGameId() {
                return gameId;
            }

            public String getGameName() {
                return gameName;
            }

            public String getGameIconUrl() {
                return gameIconUrl;
            }

            public List<CommoditiesBean> getCommodities() {
                return commodities;
            }

            public boolean isIsSelected() {
                return isSelected;
            }

            /**
             * The only mutator in this answer, letting the row's choice travel with the gift
             * object.
             */
            public void setIsSelected(boolean isSelected) {
                this.isSelected = isSelected;
            }

            public static class CommoditiesBean implements Serializable {
                private String commodityName;

                public String getCommodityName() {
                    return commodityName;
                }
            }
        }
    }
}
