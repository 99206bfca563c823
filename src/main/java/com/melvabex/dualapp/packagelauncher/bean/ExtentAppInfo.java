/*
 * Mutable record of one extension whose public fields are read and written directly; the TYPE_
 * constants name the values of type, and the no-argument constructor leaves type at 0, which
 * equals TYPE_ORIGIN.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;
import java.util.List;

public class ExtentAppInfo implements Serializable {

    public static final int TYPE_ORIGIN = 0;
    public static final int TYPE_MOD = 1;
    public static final int TYPE_SCRIPT = 2;
    public static final int TYPE_MEMORY = 3;
    public static final int TYPE_SPEED = 4;

    public String name;
    public String description;
    public int status;

    public int extId;
    public int authLevel;
    public String author;

    public int type;
    public int ctype;

    public int verCode;//扩展版本号

    public int price;
    public boolean hasBought;
    /**
     * These flags explicitly start false, the same as Java's default; scriptList and imgs stay
     * null until assigned.
     */
    public boolean isSelected = false;
    public boolean isDownload = false;
    public boolean hasUpdate = false;
    public List<ScriptInfo> scriptList;

    public String appPkgName;
    public String filePath;
    public String author_id;
    public String author_url;
    public String pkgName;
    public List<String> imgs;

    public ExtentAppInfo(){

    }

    public ExtentAppInfo(int type){
        this.type = type;
    }

}
