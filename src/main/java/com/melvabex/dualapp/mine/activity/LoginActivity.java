/*
 * Signs the user in by phone number and SMS code, or through WeChat or QQ using the inherited
 * loginWechat, loginQq and onLoginResult hooks. Every route ends in one LoginLoader request. The
 * parameters of the latest request are kept in loginParams, so the shared result handler can tell
 * which route succeeded and report the matching funnel event. On success the token and user info
 * are stored in AppUserConfig, notifyLoginChange is called and the screen closes. Two specific
 * error codes instead mark the phone or code field. Code sending uses a 60-second countdown that
 * is cancelled on failure or when the screen is destroyed.
 */
package com.melvabex.dualapp.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.dualapp.LoginLoader;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.SendCodeLoader;
import com.melvabex.dualapp.mine.beans.CommonResultBean;
import com.melvabex.dualapp.mine.beans.LoginAppBean;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.utils.StatusBarUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.sdk.thirdbizlib.login.TencentLoginActivity;

public class LoginActivity extends TencentLoginActivity implements View.OnClickListener, TextWatcher {

    private ImageView backButton;
    private EditText phoneEdit;
    private TextView phoneErrorText;
    private View phoneErrorLine;
    private EditText codeEdit;
    private TextView codeErrorText;
    private TextView getCodeText;
    private View codeErrorLine;
    private TextView loginButton;
    private ImageView wechatLoginButton;
    private ImageView qqLoginButton;

    /**
     * Assigned by sendVerifyCode before the code request starts, so the code result handler can
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Parameters of the most recent login request, written by loginWithPhone and onLoginResult.
     * handleLoginResult reads them back to choose the funnel event. Null until a login is
     * attempted.
     */
    private Bundle loginParams;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone_number);
        phoneErrorText = (TextView) findViewById(R.id.tv_wrong_number_prompt);
        phoneErrorLine = findViewById(R.id.view_wrong_line_phone);

        codeEdit = (EditText) findViewById(R.id.et_login_phone_code);
        codeErrorText = (TextView) findViewById(R.id.tv_wrong_code_prompt);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        codeErrorLine = findViewById(R.id.view_wrong_line_code);

        loginButton = (TextView) findViewById(R.id.tv_phone_login);
        wechatLoginButton = (ImageView) findViewById(R.id.iv_wx_login);
        qqLoginButton = (ImageView) findViewById(R.id.iv_qq_login);
    }

    /**
     * Shape check only: 11 characters starting with 1. So "13800000000" passes and "03800000000"
     * fails, and the rest is not checked to be digits.
     */
    public static boolean isValidPhone(String phone) {
        if (phone.length() != 11) {
            return false;
        }

        if (!phone.startsWith("1")) {
            return false;
        }

        return true;
    }

    /**
     * The activity itself handles all five clicks and both text watchers, so onClick dispatches by
     * view id.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
    }

    /**
     * All three login routes share this loader id. A new attempt therefore restarts the same
     * loader, replacing the request of the previous one.
     */
    private final LoaderManager.LoaderCallbacks<LoginAppBean> loginLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoginAppBean>() {

                @Override
                public void onLoadFinished(Loader<LoginAppBean> loader, LoginAppBean data) {
                    handleLoginResult(loader, data);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }

                // The route is resolved in two steps: the "type" string becomes an int, then the
                // int picks an event. For example "qq" maps to 2, which reports
                // funnel_QqLoginSuccess. A missing type reads as "", stays -1 and reports nothing.
                private void handleLoginResult(Loader<LoginAppBean> loader, LoginAppBean data) {
                    hideLoading();
                    try {
                        if (data.getRc() == 0) {
                            if (loginParams != null) {
                                int loginType = -1;
                                String loginTypeString = loginParams.getString("type", "");
                                switch (loginTypeString) {
                                    case "wechat":
                                        loginType = 1;
                                        break;
                                    case "qq":
                                        loginType = 2;
                                        break;
                                    case "telephone":
                                        loginType = 0;
                                        break;
                                }

                                switch (loginType) {
                                    case 0:
                                        AdEventReporter.trackPage("funnel_PhoneLoginSuccess", "LoginActivity");
                                        break;
                                    case 1:
                                        AdEventReporter.trackPage("funnel_WxLoginSuccess", "LoginActivity");
                                        break;
                                    case 2:
                                        AdEventReporter.trackPage("funnel_QqLoginSuccess", "LoginActivity");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The stored wrapper pairs the token with the user info, and the same
                            // user object is passed to notifyLoginChange after storing.
                            UserInfoBean user = data.getData().getUserInfo();
                            UserInfoWrapper userInfoWrapper =
                                    new UserInfoWrapper(data.getData().getToken(),
                                            data.getData().getUserInfo());
                            AppUserConfig.getInstance().updateUserInfo(userInfoWrapper);
                            AppUserConfig.getInstance().notifyLoginChange(user);

                            // Closing the screen does not stop the method, so the showMsg check
                            // below still runs on success.
                            finish();
                        } else if (data.getRc() == 10025) {
                            //设置验证错误
                            phoneErrorText.setVisibility(View.VISIBLE);
                            // For rc 10025 only the phone field is shown as wrong and the code
                            // marker is cleared. rc 10110 below does the reverse. Any other code
                            // leaves both markers as they were.
                            phoneErrorLine.setBackgroundResource(R.color.c_wrong_F85453);
                            codeErrorText.setVisibility(View.GONE);
                            codeErrorLine.setBackgroundResource(R.color.c_FFFFFFFF);
                        } else if (data.getRc() == 10110) {
                            phoneErrorText.setVisibility(View.GONE);
                            phoneErrorLine.setBackgroundResource(R.color.c_FFFFFFFF);
                            codeErrorText.setVisibility(View.VISIBLE);
                            codeErrorLine.setBackgroundResource(R.color.c_wrong_F85453);
                        }
                        //后台要求显示时以 toast 提示 showMsg
                        if (data.getData().getShowMsg().isIsShow()) {
                            ToastUtils.show(data.getData().getShowMsg().getMsg());
                        }
                    } catch (Exception e) {
                        // Any exception ends here with a generic failure toast, including a null
                        // result or a null within data.getData(). The spinner was already hidden
                        // at the top.
                        e.printStackTrace();
                        ToastUtils.show("登录失败");
                    }
                }

                @Override
                public Loader<LoginAppBean> onCreateLoader(int id, Bundle args) {
                    // args is whichever loginParams bundle was passed to restartLoader.
                    return new LoginLoader(LoginActivity.this, args);
                }
            };


    /**
     * Validation runs in order: empty number, empty code, then format. Each bad field is marked
     * separately, so both can be highlighted at once.
     */
    private void loginWithPhone() {
        String phoneNumber = phoneEdit.getText().toString();
        String verCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show("请输入手机号");
        } else if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(verCode)) {
            ToastUtils.show("请输入验证码");
        } else {
            if (isValidPhone(phoneNumber) && isValidCode(verCode)) {
                showLoading();

                loginParams = new Bundle();
                // This type value is what handleLoginResult maps to the phone funnel event.
                loginParams.putString("type", "telephone");
                loginParams.putString("telephone", phoneEdit.getText().toString());
                loginParams.putString("verCode", codeEdit.getText().toString());

                getSupportLoaderManager().restartLoader(
                        loginLoaderCallbacks.hashCode(),
                        loginParams,
                        loginLoaderCallbacks);
            } else {
                if (!isValidPhone(phoneNumber)) {
                    phoneErrorText.setVisibility(View.VISIBLE);
                    phoneErrorLine.setBackgroundResource(R.color.c_wrong_F85453);
                }
                if (!isValidCode(verCode)) {
                    codeErrorText.setVisibility(View.VISIBLE);
                    codeErrorLine.setBackgroundResource(R.color.c_wrong_F85453);
                }
            }
        }
    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to open an
     * activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One watcher covers both fields, so focus decides which error prompt and red line to
        // reset while the user types.
        if (phoneEdit.hasFocus()) {
            phoneErrorText.setVisibility(View.GONE);
            phoneErrorLine.setBackgroundResource(R.color.c_FFFFFFFF);
        }
        if (codeEdit.hasFocus()) {
            codeErrorText.setVisibility(View.GONE);
            codeErrorLine.setBackgroundResource(R.color.c_FFFFFFFF);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Any four characters pass, so "1234" and "ab12" are accepted, while an empty string and "123"
     * are not.
     */
    public static boolean isValidCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        if (code.length() != 4) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
            case R.id.tv_phone_login:
                loginWithPhone();
                // The click event is reported even when loginWithPhone rejects the input and sends
                // nothing.
                AdEventReporter.trackPage("click_PhoneLogin2App", "LoginActivity");
                break;
            case R.id.iv_wx_login:
                // The spinner is shown before the inherited login call. It is hidden by
                // handleLoginResult or by onLoginError.
                showLoading();
                loginWechat();
                AdEventReporter.trackPage("click_WxLogin2App", "LoginActivity");
                break;
            case R.id.iv_qq_login:
                showLoading();
                loginQq();
                AdEventReporter.trackPage("click_QqLogin2App", "LoginActivity");
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginResult(int type, String authCode) {
        // A null authCode skips showLoading, but the request below is still sent with a null code.
        if (authCode != null) {
            showLoading();
        }

        loginParams = new Bundle();
        loginParams.putString("authCode", authCode);
        // Type 1 becomes "wechat" and 2 becomes "qq". Any other value adds no type, so a later
        // success reports no funnel event.
        switch (type) {
            case 1:
                // 微信登录
                loginParams.putString("type", "wechat");
                break;
            case 2:
                // qq 登录
                loginParams.putString("type", "qq");
                break;
        }

        getSupportLoaderManager().restartLoader(
                loginLoaderCallbacks.hashCode(),
                loginParams,
                loginLoaderCallbacks);
    }

    @Override
    public void onLoginError(int type, String errorStr) {
        // Hides the spinner shown in onClick and toasts the error text supplied for the failed
        // third-party login.
        super.onLoginError(type, errorStr);
        hideLoading();
        ToastUtils.show(errorStr);
    }

    /**
     * Callbacks for the SMS code request, using their own hashCode as a loader id separate from
     * the login loader.
     */
    private final LoaderManager.LoaderCallbacks<CommonResultBean> codeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<CommonResultBean>() {
                @Override
                public Loader<CommonResultBean> onCreateLoader(int id, Bundle args) {
                    return new SendCodeLoader(LoginActivity.this, args);
                }

                @Override
                public void onLoadFinished(Loader<CommonResultBean> loader, CommonResultBean data) {
                    handleSendCodeResult(loader, data);
                }

                // On anything but rc 0, the countdown is cancelled and the get-code text is
                // enabled again, so the user can ask again at once. A null result takes that
                // branch, then throws at data.getData() and ends in the catch with the network
                // toast.
                private void handleSendCodeResult(Loader<CommonResultBean> loader, CommonResultBean data) {
                    hideLoading();
                    try {
                        if (data != null && data.getRc() == 0) {
                            ToastUtils.show("验证码发送成功");
                        } else {
                            countDownTimer.cancel();
                            getCodeText.setEnabled(true);
                            getCodeText.setText(R.string.get_phone_code);
                        }
                        if (data.getData().getShowMsg().isIsShow()) {
                            ToastUtils.show(data.getData().getShowMsg().getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtils.show("网络异常，请检查网络设置");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            };

    private void sendVerifyCode() {
        // Only checks that the number is non-empty, not its format. Disabling getCodeText blocks
        // repeat taps until the countdown finishes or the request fails.
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            getCodeText.setEnabled(false);
            codeEdit.requestFocus();
            // Counts down 60000 ms, ticking roughly once a second. Integer division shows whole
            // seconds, so 42700 ms left displays 42.
            countDownTimer = new CountDownTimer(60 * 1000, 999) {

                @Override
                public void onTick(long millisUnableFinished) {
                    getCodeText.setText((millisUnableFinished / 1000) + "秒");
                }

                @Override
                public void onFinish() {
                    getCodeText.setEnabled(true);
                    getCodeText.setText(R.string.get_phone_code);
                }
            }.start();

            showLoading();
            Bundle bundle = new Bundle();
            bundle.putString("telephone", phoneEdit.getText().toString());

            getSupportLoaderManager().restartLoader(codeLoaderCallbacks.hashCode(), bundle, codeLoaderCallbacks);
        } else {
            ToastUtils.show("请输入手机号");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_login);
        // Set after setContentView so the status bar color applies to the displayed layout.
        StatusBarUtils.setColor(this, R.color.c_bebaff);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown from touching views of a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the page_start event sent from onResume, so each visible period is reported
        // as one start and one end.
        AdEventReporter.trackPage("page_end", "LoginActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventReporter.trackPage("page_start", "LoginActivity");
        AdEventReporter.trackPage("page_success", "LoginActivity");
    }
}
