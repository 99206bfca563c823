/*
 * Mutable row record with public fields and no methods, so list code reads and sets the fields
 * directly. extMaskFileSize and extLastUsedTime are kept as strings, while lastUpdateTime is a
 * long, and each boolean flag is set on its own.
 */
package com.melvabex.dualapp.extension.bean;

import java.io.Serializable;

/**
 * One extension row of the local and cloud lists: a plugin (ctype 2) or a script (ctype 1) for
 * the app appPkgName. The cloud list's JSON uses the field names as keys.
 */
public class ExtensionPluginInfo implements Serializable {
    public int extId;
    public int ctype;
    public int verCode;
    public int status;
    public int authLevel;
    public String extTitle;
    public String extAuthorName;
    public String extAppIcon;
    public String appPkgName;
    public String pkgName;
    public String extMaskFileSize;
    public String extLastUsedTime;
    public long lastUpdateTime;
    public boolean isDownload;
    public boolean isUploadExt;
    public boolean hasUpload;
}
