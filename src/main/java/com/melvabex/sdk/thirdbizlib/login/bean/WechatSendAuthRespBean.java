/*
 * Serializable value object holding the fields of a WeChat auth response (error code, auth code,
 * state, language, country), all public and set through the one constructor.
 */
package com.melvabex.sdk.thirdbizlib.login.bean;

import java.io.Serializable;

public class WechatSendAuthRespBean implements Serializable {
    public int ErrCode;
    public String code;
    public String state;
    public String lang;
    public String country;

    public WechatSendAuthRespBean(int errCode, String code, String state, String lang, String country) {
        ErrCode = errCode;
        this.code = code;
        this.state = state;
        this.lang = lang;
        this.country = country;
    }
}
