/*
 * Keeps an in-memory map of tip flags by index, and a serializable holder that maps tip indexes to
 * version codes.
 */
package com.melvabex.dualapp.mine.database;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 提示显示标记
 */

public class TipsConfig {

    private static Map<Integer, Boolean> flags = new HashMap<>();

    public static void setTipFlag(Integer tip_index, Boolean flag) {
        flags.put(tip_index, flag);
    }


    public static class PageTipsBean implements Serializable {
        private Map<Integer, Long> tipsMap;

        public Map<Integer, Long> getTipsMap() {
            return tipsMap;
        }

        public void setTipsMap(Map<Integer, Long> tipsMap) {
            this.tipsMap = tipsMap;
        }

        public void put(int tip_index, long versionCode) {
            // The map is created on the first put, so getTipsMap returns null until then; putting
            // an index that already exists overwrites its code.
            if (tipsMap == null)
                tipsMap = new HashMap<>();
            tipsMap.put(tip_index, versionCode);
        }
    }
}
