/*
 * Holds the current user's token and profile in memory, persists them through AppPrefsStore, and
 * tells registered observers when the login state changes. The constructor loads the stored
 * UserInfoWrapper or, if there is none, builds one with an empty token and a fresh UserInfoBean,
 * so the field starts non-null. Profile updates change the nested bean in place and then pass the
 * same wrapper to updateUserInfo, which saves the token to AppConfig and writes the wrapper back.
 * Logging out replaces the wrapper with the empty one, saves it and notifies the observers with
 * null.
 */
package com.melvabex.dualapp.mine.database;

import android.text.TextUtils;

import com.melvabex.dualapp.AppConfig;
import com.melvabex.dualapp.LoginObserver;
import com.melvabex.dualapp.MyApp;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @function 用户信息配置
 */

public class AppUserConfig implements Serializable {
    public static final boolean LOGIN_OUT = false;
    public static final boolean LOGIN_SUCCESS = true;

    private UserInfoWrapper userInfoBean;

    /**
     * Observers are held weakly, so registering one does not keep it alive; cleared entries stay
     * in the list and are skipped when notifying.
     */
    private List<WeakReference<LoginObserver>> observerList = new ArrayList<>();

    private static AppUserConfig instance = null;

    public static AppUserConfig getInstance() {
        if (instance == null) {
            instance = new AppUserConfig();
        }
        return instance;
    }

    /**
     * The constructor is public, so code that calls it directly gets a separate copy from the one
     * getInstance caches.
     */
    public AppUserConfig() {
        userInfoBean = AppPrefsStore.getInstance(MyApp.getApp()).loadUserInfo();
        if (userInfoBean == null) {
            userInfoBean = new UserInfoWrapper("", new UserInfoBean());
        }
    }

    public UserInfoWrapper getUserInfo() {
        return userInfoBean;
    }

    /**
     * 保存登录后用户信息
     *
     * @param userInfoBean:
     */
    public void updateUserInfo(UserInfoWrapper userInfoBean) {
        this.userInfoBean = userInfoBean;
        // The token goes to AppConfig first, then saveConfig writes the whole wrapper; passing
        // null throws a NullPointerException at getToken before anything is stored.
        AppConfig.saveToken(userInfoBean.getToken());
        saveConfig();
    }

    public void saveConfig() {
        AppPrefsStore.getInstance(MyApp.getApp()).saveUserInfo(userInfoBean);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        AppConfig.token = null;
        userInfoBean = new UserInfoWrapper("", new UserInfoBean());
        AppPrefsStore.getInstance(MyApp.getApp()).saveUserInfo(userInfoBean);
        // Observers get null in place of a user bean.
        notifyLoginChange(null);
    }

    public boolean getIsTELBind() {
        return (userInfoBean != null) && userInfoBean.getUserInfoBean().isTelephoneBinded();
    }

    public void updatePhoneBinding(boolean isTELBind) {
        userInfoBean.getUserInfoBean().setTelephoneBinded(isTELBind);
        // The unchanged token is saved again along with the wrapper, because updateUserInfo always
        // does both.
        updateUserInfo(userInfoBean);
    }

    public void updateNickName(String nickname){
        userInfoBean.getUserInfoBean().setNickname(nickname);
        updateUserInfo(userInfoBean);
    }

    public void updateScore(int score){
        userInfoBean.getUserInfoBean().setScore(score);
        updateUserInfo(userInfoBean);
    }

    public boolean getIsQQBind() {
        return (userInfoBean != null) && userInfoBean.getUserInfoBean().isQqBinded();
    }

    public boolean getIsWXBind() {
        return (userInfoBean != null) && userInfoBean.getUserInfoBean().isWechatBinded();
    }

    public boolean getIsDeveloper() {
        return (userInfoBean != null) && userInfoBean.getUserInfoBean().isDeveloper();
    }

    /**
     * 返回用户的token,如果用户没有登录则返回空内容
     *
     * @return: String
     */
    public String getToken() {
        return (userInfoBean == null) ? ("") : (userInfoBean.getToken());
    }

    public String getUserNickName() {
        return (userInfoBean != null) ? userInfoBean.getUserInfoBean().getNickname() : "";
    }

    public String getUserIconUrl() {
        return (userInfoBean != null) ? (userInfoBean.getUserInfoBean().getHeaderImg()) : ("");
    }

    /**
     * app是否处于登录状态
     *
     * @return boolean
     */
    public boolean isAppIsLogin() {
        // Unlike the getters above, this does not check the wrapper for null; an empty token, as
        // after loginOut or on a first start, reads as logged out.
        return !TextUtils.isEmpty(userInfoBean.getToken());
    }

    /**
     * 获取用户生日
     *
     * @return long
     */
    public long getUserBirthday() {
        return (userInfoBean != null) ? (userInfoBean.getUserInfoBean().getBirthday()) : (0);
    }

    /**
     * 获取性别
     *
     * @return int
     */
    public int getUserGender() {
        return (userInfoBean != null) ? (userInfoBean.getUserInfoBean().getGender()) : (-1);
    }

    /**
     * 获取用户的积分
     *
     * @return int
     */
    public int getUserIntegralCount() {
        return (userInfoBean != null) ? (userInfoBean.getUserInfoBean().getScore()) : (0);
    }

    /**
     * 登录状态改变通知
     */
    public void notifyLoginChange(UserInfoBean userInfoBean) {
        for (int i = 0; i < observerList.size(); i++) {
            WeakReference<LoginObserver> wf = observerList.get(i);
            if (wf.get() != null) {
                // get is called twice on the reference; each live observer receives the same bean,
                // and an observer registered twice is notified once per entry.
                wf.get().onLoginChanged(userInfoBean);
            }
        }
    }

    /**
     * 注册登陆状态观察者
     *
     * @param observer:
     */
    public void registerObserver(LoginObserver observer) {
        if (observer != null) {
            observerList.add(new WeakReference<>(observer));
        }
    }
}
