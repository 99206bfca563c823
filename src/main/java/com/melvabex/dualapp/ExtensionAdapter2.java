/*
 * Adapts the discovery page's recommended extensions to ExtentAppAdapter. It wraps the bean list
 * in a read-only list view that converts each bean to an ExtentAppInfo as it is read. No copy is
 * made, so size and items always reflect exts at the moment they are read.
 */
package com.melvabex.dualapp;

import android.app.Activity;

import com.melvabex.dualapp.extension.bean.ExtensionFIndResponse.DataBean.RecommendExtsBean;
import com.melvabex.dualapp.packagelauncher.bean.ExtentAppInfo;
import com.melvabex.dualapp.packagelauncher.bean.ScriptInfo;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of recommended extensions, shown and downloaded as ExtentAppAdapter shows the store's
 * extensions for one app. The rows follow the given list as its owner changes it.
 */
public class ExtensionAdapter2 extends ExtentAppAdapter {

    public ExtensionAdapter2(Activity activity, String pageName, final List<RecommendExtsBean> exts) {
        super(activity, pageName, new AbstractList<ExtentAppInfo>() {
            @Override
            public ExtentAppInfo get(int index) {
                return toAppInfo(exts.get(index));
            }

            @Override
            public int size() {
                return exts.size();
            }
        });
    }

    /**
     * A plugin (types 2 and 3) becomes a plugin row (type 1), a script (type 1) a script row
     * (type 2) with its one ScriptInfo.
     */
    private static ExtentAppInfo toAppInfo(RecommendExtsBean ext) {
        // Any extCType other than 1, including values not listed, gives TYPE_MOD.
        ExtentAppInfo appInfo = new ExtentAppInfo(ext.getExtCType() == 1 ? ExtentAppInfo.TYPE_SCRIPT : ExtentAppInfo.TYPE_MOD);
        appInfo.name = ext.getTitle();
        appInfo.author = ext.getAuthor();
        appInfo.description = ext.getDesc();
        appInfo.verCode = ext.getVerCode();
        appInfo.extId = ext.getExtId();
        appInfo.price = ext.getPrice();
        appInfo.status = ext.getStatus();
        appInfo.pkgName = ext.getPkgName();
        appInfo.appPkgName = ext.getAppPkgName();
        appInfo.author_url = ext.getAuthorIcon();
        appInfo.hasBought = ext.isHasBought();
        appInfo.authLevel = ext.getAuthLevel();
        appInfo.imgs = ext.getPics();
        // Every row gets a one-item scriptList built from the same bean fields, even a mod row.
        appInfo.scriptList = new ArrayList<>();
        appInfo.scriptList.add(new ScriptInfo(ext.getTitle(), ext.getAuthor(), ext.getDesc(), ext.getStatus(),
                ext.getExtId(), ext.getExtCType(), ext.getVerCode(), false, ext.getAppPkgName(), ext.getAuthLevel()));
        return appInfo;
    }
}
