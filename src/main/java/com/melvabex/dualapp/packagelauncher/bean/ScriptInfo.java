/*
 * Mutable record of one script extension with public fields, filled mostly through its only
 * constructor.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;

public class ScriptInfo implements Serializable {
    public String name;
    public String filePath;
    public String author;
    public String description;
    public int status;

    public int extId;
    public int authLevel;

    public int ctype;

    public int verCode;//扩展版本号

    public int price;
    public int isBuy;
    public int isTrial;
    /**
     * Starts true here, unlike ExtentAppInfo, where isSelected starts false.
     */
    public boolean isSelected = true;
    public boolean isDownload = false;
    public String appPkgName;

    /**
     * The type argument is stored into ctype. filePath, price, isBuy and isTrial are left at null
     * or 0. Several int parameters sit side by side, so argument order must match exactly.
     */
    public ScriptInfo(String name, String author, String description, int status, int extId, int type, int verCode, boolean isDownload, String appPkgName, int authLevel) {
        this.name = name;
        this.author = author;
        this.description = description;
        this.status = status;
        this.extId = extId;
        this.ctype = type;
        this.verCode = verCode;
        this.isDownload = isDownload;
        this.appPkgName = appPkgName;
        this.authLevel = authLevel;
    }
}
