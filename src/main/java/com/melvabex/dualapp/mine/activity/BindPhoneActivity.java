/*
 * Lets the user attach a phone number to the account by requesting an SMS code and then submitting
 * the number with a four-character code. The get-code tap and the bind tap each start a request
 * through the support LoaderManager. Each request has its own callbacks object, and the hashCode
 * of that object is the loader id. Both requests return a CommonResultBean. A single TextWatcher
 * clears the red error marker of whichever field has focus, while submitBind sets those markers
 * when validation fails. The 60-second countdown lives in a field so onDestroy can cancel it.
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

import com.melvabex.dualapp.BindAccountLoader;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.SendCodeLoader;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.mine.beans.CommonResultBean;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.utils.ToastUtils;

@RoutePath(path = "BindPhoneActivity")
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private ImageView backButton;
    private EditText phoneEdit;
    private TextView phoneErrorText;
    private View phoneErrorLine;
    private EditText codeEdit;
    private TextView codeErrorText;
    private TextView getCodeText;
    private View codeErrorLine;
    private TextView bindButton;

    /**
     * Assigned by sendVerifyCode on every code request and cancelled in onDestroy; it stays null
     * until the first request.
     */
    private CountDownTimer countDownTimer;

    /**
     * Must run after setContentView, because each lookup searches the inflated layout, and
     * bindListeners needs these fields to be set.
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

        bindButton = (TextView) findViewById(R.id.tv_phone_login);
    }

    /**
     * Checks shape only: exactly 11 characters with a leading 1. So "13800000000" passes, while
     * "23800000000" and the ten-character "1380000000" fail. The remaining characters are not
     * checked to be digits.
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
     * Accepts any string of exactly four characters, so "1234" and "12a4" pass, while an empty
     * string and "12345" fail.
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

    /**
     * One listener instance serves the three clickable views and both text fields, so onClick
     * switches on the view id and onTextChanged decides by focus.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
    }

    /**
     * Callbacks for the bind request. Their hashCode is the loader id in submitBind, so a second
     * submit restarts the same loader instead of adding one.
     */
    private final LoaderManager.LoaderCallbacks<CommonResultBean> bindLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<CommonResultBean>() {

                @Override
                public void onLoadFinished(Loader<CommonResultBean> loader, CommonResultBean data) {
                    handleBindResult(loader, data);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }

                // Hides the spinner shown by submitBind. On rc 0 it records the binding in
                // AppUserConfig and closes the screen. The server message is toasted whenever
                // showMsg asks for it, on success or failure. A null result, or a null anywhere in
                // data.getData().getShowMsg(), throws and is only logged.
                private void handleBindResult(Loader<CommonResultBean> loader, CommonResultBean data) {
                    hideLoading();
                    try {
                        if (data.getRc() == 0) {
                            ToastUtils.show("绑定成功");
                            AppUserConfig.getInstance().updatePhoneBinding(true);
                            finish();
                        }
                        if (data.getData().getShowMsg().isIsShow()) {
                            ToastUtils.show(data.getData().getShowMsg().getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Loader<CommonResultBean> onCreateLoader(int id, Bundle args) {
                    // args is the bundle built in submitBind.
                    return new BindAccountLoader(BindPhoneActivity.this, args);
                }
            };


    /**
     * The checks run in order: empty number, then empty code, then format, and a request is sent
     * only when both formats pass. Otherwise each failing field is marked on its own, so a bad
     * number together with a three-character code highlights both fields.
     */
    private void submitBind() {
        String phoneNumber = phoneEdit.getText().toString();
        String verCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show("请输入手机号");
        } else if (!TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(verCode)) {
            ToastUtils.show("请输入验证码");
        } else {
            if (isValidPhone(phoneNumber) && isValidCode(verCode)) {
                showLoading();
                Bundle bundle = new Bundle();
                // The bind type value is passed to BindAccountLoader as given.
                bundle.putInt("bindType", 3);
                bundle.putString("telephone", phoneEdit.getText().toString());
                bundle.putString("verCode", codeEdit.getText().toString());
                // restartLoader drops any earlier load under this id and starts a new one with the
                // fresh bundle.
                getSupportLoaderManager().restartLoader(bindLoaderCallbacks.hashCode(), bundle, bindLoaderCallbacks);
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
     * A context that is not an Activity, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK for startActivity to open an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);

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
        // Runs for edits in either field, and focus picks which field's prompt and line to reset.
        // So typing in the number field leaves a visible code error untouched.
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
                submitBind();
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks for the SMS code request, using their own hashCode as a loader id separate from
     * the bind request's.
     */
    private final LoaderManager.LoaderCallbacks<CommonResultBean> codeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<CommonResultBean>() {
                @Override
                public Loader<CommonResultBean> onCreateLoader(int id, Bundle args) {
                    return new SendCodeLoader(BindPhoneActivity.this, args);
                }

                @Override
                public void onLoadFinished(Loader<CommonResultBean> loader, CommonResultBean data) {
                    handleSendCodeResult(loader, data);
                }

                // Hides the spinner from sendVerifyCode and toasts on rc 0. The countdown keeps
                // running whatever the result. An exception, for example from a null result, shows
                // the common error text.
                private void handleSendCodeResult(Loader<CommonResultBean> loader, CommonResultBean data) {
                    hideLoading();
                    try {
                        if (data != null && data.getRc() == 0) {
                            ToastUtils.show("验证码发送成功");
                        }
                        if (data.getData().getShowMsg().isIsShow()) {
                            ToastUtils.show(data.getData().getShowMsg().getMsg());
                        }
                    } catch (Exception e) {
                        ToastUtils.show(R.string.common_show_error_text);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            };

    /**
     * Only checks that the number is non-empty, not its format. Disabling getCodeText blocks
     * further taps until onFinish enables it again. Focus moves to the code field, ready for the
     * received code.
     */
    private void sendVerifyCode() {
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            getCodeText.setEnabled(false);
            codeEdit.requestFocus();
            // Counts down 60000 ms with a tick roughly every second. onTick shows whole seconds
            // left, so 59400 ms gives 59 by integer division.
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
            };
            countDownTimer.start();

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
        setContentView(R.layout.mine_activity_bind_phone);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown keeps its ticks and onFinish from updating views of the destroyed
        // activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page event each time the screen comes to the foreground.
        AdEventReporter.trackPage("page_success", "BindPhoneActivity");
    }
}
