/*
 * Serializable bean for one extension item as listed in ExtensionListResponseInfo and
 * ExtensionMoreResponseInfo. It holds title, description, author details, icons, price, purchase
 * flag, status, authorization level, version code and a preview picture list. Each field has a
 * plain getter and setter with no checks or conversion. Numbers and booleans read as 0 or false,
 * and strings and pics read as null, when never set, so a caller cannot tell a missing price from
 * a price of 0.
 */
package com.melvabex.dualapp.packagelauncher.bean;

import java.io.Serializable;
import java.util.List;

public class ExtsBean implements Serializable {

    private String author;
    private boolean hasBought;
    private String appIcon;
    private int verCode;
    private String desc;
    private int extCType;
    private int extId;
    private int authorId;
    private String pkgName;
    private String title;
    private int status;
    private int authLevel;
    private int price;
    /**
     * setPics stores the caller's list reference as given and getPics returns that same reference,
     * so changes made through either side show up in this bean.
     */
    private List<String> pics;
    private String authorIcon;

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isHasBought() {
        return hasBought;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * extCType is kept as a raw int; nothing in this class checks it against a set of allowed
     * values.
     */
    public int getExtCType() {
        return extCType;
    }

    public int getExtId() {
        return extId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setHasBought(boolean hasBought) {
        this.hasBought = hasBought;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExtCType(int extCType) {
        this.extCType = extCType;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }
}
