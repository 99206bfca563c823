/*
 * Holds one user's profile: address, channel, location, login IP, nickname and sign text, birthday
 * and registration values, gender, lv, score and experience numbers, and flags for developer
 * status and bound phone, QQ and WeChat accounts. It has no logic of its own. AppUserConfig keeps
 * one inside a UserInfoWrapper, reads its fields for its getters, and changes nickname, score and
 * phone binding in place before saving the wrapper again. A new instance has null strings, zero
 * numbers and false flags, and AppUserConfig uses exactly that state for a logged-out user.
 */
package com.melvabex.dualapp.mine.beans;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization accept stored forms after changes that keep
     * the fields compatible; UserInfoWrapper declares the same value, which Java allows because
     * the check is made per class.
     */
    private static final long serialVersionUID = -3496979029493924435L;

    private String address;
    private long birthday;
    private String channel;
    /**
     * Defaults to 0 in a fresh bean; AppUserConfig.getUserGender returns -1 instead only when its
     * wrapper is null.
     */
    private int gender;
    private String headerImg;
    /**
     * The accessors isDeveloper and setDeveloper make the bean property name developer, while the
     * field name keeps the is prefix.
     */
    private boolean isDeveloper;
    private String location;
    private String loginIp;
    private int lv;
    private String nickname;
    private boolean qqBinded;
    private int regTime;
    private int score;
    private String sign;
    private boolean telephoneBinded;
    private int totalExp;
    private boolean wechatBinded;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }

    public boolean isDeveloper() {
        return isDeveloper;
    }

    public void setDeveloper(boolean developer) {
        isDeveloper = developer;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isQqBinded() {
        return qqBinded;
    }

    public void setQqBinded(boolean qqBinded) {
        this.qqBinded = qqBinded;
    }

    public int getRegTime() {
        return regTime;
    }

    public void setRegTime(int regTime) {
        this.regTime = regTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isTelephoneBinded() {
        return telephoneBinded;
    }

    public void setTelephoneBinded(boolean telephoneBinded) {
        this.telephoneBinded = telephoneBinded;
    }

    public int getTotalExp() {
        return totalExp;
    }

    public void setTotalExp(int totalExp) {
        this.totalExp = totalExp;
    }

    public boolean isWechatBinded() {
        return wechatBinded;
    }

    public void setWechatBinded(boolean wechatBinded) {
        this.wechatBinded = wechatBinded;
    }
}
