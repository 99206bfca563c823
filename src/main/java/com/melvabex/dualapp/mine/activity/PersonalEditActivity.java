/*
 * Lets a logged-in user edit their avatar, nickname, gender and birthday, and bind other accounts
 * from one screen. Fields start from the AppUserConfig singleton and change locally through
 * dialogs, the nickname watcher and image-picker results. Save uploads a new avatar first if there
 * is one, then sends only the changed fields through EditInfoLoader. Every onResume reloads the
 * user info, which refreshes the three bind icons. Each loader uses its callbacks object's
 * hashCode as its id, and onDestroy destroys the ids recorded in loaderIds.
 */
package com.melvabex.dualapp.mine.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.AdEventReporter;
import com.melvabex.dualapp.QiniuUploadLoader;
import com.melvabex.dualapp.BindAccountLoader;
import com.melvabex.dualapp.EditInfoLoader;
import com.melvabex.dualapp.UserInfoLoader;
import com.melvabex.dualapp.ImageSelector;
import com.melvabex.dualapp.FileResultCallback;
import com.melvabex.dualapp.mine.beans.CommonResultBean;
import com.melvabex.dualapp.mine.beans.EditInfoBean;
import com.melvabex.dualapp.mine.beans.GetUserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoBean;
import com.melvabex.dualapp.mine.beans.UserInfoWrapper;
import com.melvabex.dualapp.mine.database.AppUserConfig;
import com.melvabex.dualapp.utils.ImagePicker;
import com.melvabex.dualapp.utils.DateUtils;
import com.melvabex.dualapp.utils.DialogUtils;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.utils.PermissionUtils;
import com.melvabex.dualapp.NetworkUtils;
import com.melvabex.sdk.thirdbizlib.login.TencentLoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 个人资料修改界面
 */
public class PersonalEditActivity extends TencentLoginActivity implements TextWatcher, View.OnClickListener, FileResultCallback {
    /**
     * 头像选择区域
     */
    private LinearLayout portraitContainer;

    /**
     * 头像
     */
    private ImageView portraitView;

    /**
     * 昵称
     */
    private EditText nicknameEdit;

    /**
     * 性别选择区域
     */
    private LinearLayout genderContainer;

    /**
     * 性别
     */
    private TextView genderText;

    /**
     * 生日选择
     */
    private LinearLayout birthdayContainer;

    /**
     * 生日
     */
    private TextView birthdayText;

    /**
     * 微信绑定按钮
     */
    private ImageView wxBindIcon;

    /**
     * QQ绑定按钮
     */
    private ImageView qqBindIcon;

    /**
     * 手机绑定按钮
     */
    private ImageView phoneBindIcon;

    /**
     * The one dialog on screen at a time; each show method dismisses and clears the previous one
     * before building a new one, and onDestroy cancels it.
     */
    private Dialog dialog;

    /**
     * 用户修改后的头像
     */
    private String iconUrl;

    /**
     * 用户修改后昵称
     */
    private String nickname;

    /**
     * 当前用户性别
     */
    private int gender;

    /**
     * Uri of the last chosen or captured image; it is resolved to a file path and passed to
     * ImageSelector in onActivityResult.
     */
    private Uri imageUri;

    /**
     * Local path of the file ImageSelector delivers to onFileReady; the upload loader reads it
     * when it is created.
     */
    private String imagePath;

    /**
     * Remote folder for the upload, set in uploadAvatar; handleUploadResult checks it to tell an
     * avatar upload apart.
     */
    private String uploadPath;

    /**
     * File extension passed to the upload loader, set to ".png" in uploadAvatar.
     */
    private String imageSuffix;

    /**
     * Loader ids recorded as each loader is created, so onDestroy can destroy them; an id is added
     * again each time its loader is re-created.
     */
    private List<Integer> loaderIds = new ArrayList<>();

    /**
     * 用户生日
     */
    private long birthday = 0L;

    /**
     * Opens this screen from any Context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalEditActivity.class));
    }

    /**
     * FileResultCallback asks for it; this page does nothing here.
     */
    @Override
    public void onWorkStart() {
    }

    /**
     * Gives each NumberPicker inside the DatePicker a 55dp width, a 20dp right margin except the
     * last, and an app_main coloured divider. It expects the pickers in the first child of the
     * picker's first child. With three pickers, the first two get 20dp margins and the last gets
     * 0. The divider is set by writing the private mSelectionDivider field through reflection;
     * errors are only printed.
     */
    private void tintPickerDividers(DatePicker datePicker) {
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout group = (LinearLayout) llFirst.getChildAt(0);

        for (int i = 0; i < group.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) group.getChildAt(i);
            // Width is 55dp turned into pixels; height fills the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) NetworkUtils.dpToPx(this, 55f),
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // 设置除了最后一个NumberPicker的右间隔
            if (i < group.getChildCount() - 1) {
                lp.rightMargin = (int) NetworkUtils.dpToPx(this, 20f);
                picker.setLayoutParams(lp);
            } else {
                lp.rightMargin = 0;
                picker.setLayoutParams(lp);
            }

            // 通过反射设置分割线颜色
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // Only the field with this exact name is changed; if no field has it, the divider
                // keeps its default look.
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.app_main)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning once the matching field has been handled.
                    break;
                }
            }
        }
    }

    /**
     * Shows a gender code as text, and is also used for the birthday row. Code 0 shows the male
     * label and 1 the female label, both in dark text. Any other non -1 code, such as 2, shows the
     * grey select prompt. With -1, birthStr decides: empty or null shows the prompt, otherwise the
     * string is shown in dark text.
     */
    private void setGenderText(TextView genderView, int gender, String birthStr) {
        if (gender != -1) {
            switch (gender) {
                case 0:
                    genderView.setText(R.string.dialog_gender_male);
                    genderView.setTextColor(getResources().getColor(R.color.c_333333));
                    break;
                case 1:
                    genderView.setText(R.string.dialog_gender_female);
                    genderView.setTextColor(getResources().getColor(R.color.c_333333));
                    break;
                case 2:
                    genderView.setText(R.string.mine_profile_select);
                    genderView.setTextColor(getResources().getColor(R.color.c_999999));
                    break;
                default:
                    genderView.setText(R.string.mine_profile_select);
                    genderView.setTextColor(getResources().getColor(R.color.c_999999));
                    break;
            }
        } else {
            // Birthday path: callers pass -1 so the date string is shown instead of a gender.
            if (TextUtils.isEmpty(birthStr)) {
                genderView.setText(R.string.mine_profile_select);
                genderView.setTextColor(getResources().getColor(R.color.c_999999));
            } else {
                genderView.setText(birthStr);
                genderView.setTextColor(getResources().getColor(R.color.c_333333));
            }
        }
    }

    /**
     * A bound account shows usedIcon and is disabled, so it no longer takes clicks and cannot be
     * bound again. An unbound one shows defaultIcon and stays clickable.
     */
    private void setBindIcon(boolean isBind, ImageView icon, int defaultIcon, int usedIcon) {
        if (isBind) {
            icon.setEnabled(false);
            icon.setImageResource(usedIcon);
        } else {
            icon.setEnabled(true);
            icon.setImageResource(defaultIcon);
        }
    }

    /**
     * Copies the stored avatar, nickname, gender and birthday into the edit fields, then shows
     * them. Later, submitProfile compares these fields with the stored values to find what
     * changed. Nothing is filled when the user is not logged in.
     */
    private void fillUserFields() {
        if (AppUserConfig.getInstance().isAppIsLogin()) {

            iconUrl = AppUserConfig.getInstance().getUserIconUrl();
            nickname = AppUserConfig.getInstance().getUserNickName();
            gender = AppUserConfig.getInstance().getUserGender();
            birthday = AppUserConfig.getInstance().getUserBirthday();

            nicknameEdit.setText(AppUserConfig.getInstance().getUserNickName());
            ImageLoader.loadImage(this, AppUserConfig.getInstance().getUserIconUrl(), portraitView, R.drawable.mine_account_default, R.drawable.mine_account_default);
            setGenderText(genderText, AppUserConfig.getInstance().getUserGender(), null);
            // A birthday of 0 counts as unset and shows the select prompt; any other value is
            // formatted by DateUtils.
            if (AppUserConfig.getInstance().getUserBirthday() != 0L) {
                setGenderText(birthdayText, -1, DateUtils.formatDate(AppUserConfig.getInstance().getUserBirthday()));
            } else {
                setGenderText(birthdayText, -1, "");
            }
        }
    }

    /**
     * Binds the views and sets the bind icons from the cached bind flags before the network
     * refresh in onResume returns.
     */
    private void findViews() {
        portraitContainer = findViewById(R.id.ll_select_portrait);
        portraitView = findViewById(R.id.iv_user_portrait);
        nicknameEdit = findViewById(R.id.et_user_nickname);
        genderContainer = findViewById(R.id.ll_select_gender);
        genderText = findViewById(R.id.tv_user_gender);
        birthdayContainer = findViewById(R.id.ll_select_birthday);
        birthdayText = findViewById(R.id.tv_user_birthday);
        wxBindIcon = findViewById(R.id.iv_wx_bind);
        qqBindIcon = findViewById(R.id.iv_qq_bind);
        phoneBindIcon = findViewById(R.id.iv_phone_bind);

        // Same three calls as in handleUserInfoResult, so the icons look right before and after
        // the refresh.
        setBindIcon(AppUserConfig.getInstance().getIsWXBind(), wxBindIcon,
                R.drawable.mine_profile_wx_small_default, R.drawable.mine_profile_wx_small);
        setBindIcon(AppUserConfig.getInstance().getIsQQBind(), qqBindIcon, R.drawable.mine_profile_qq_small_default,
                R.drawable.mine_profile_qq_small);
        setBindIcon(AppUserConfig.getInstance().getIsTELBind(), phoneBindIcon, R.drawable.mine_profile_phone_default,
                R.drawable.mine_profile_phone);
    }

    /**
     * All clickable rows and icons go to this activity's onClick; nickname edits go to
     * afterTextChanged.
     */
    private void setListeners() {
        portraitContainer.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(this);
        genderContainer.setOnClickListener(this);
        birthdayContainer.setOnClickListener(this);
        wxBindIcon.setOnClickListener(this);
        qqBindIcon.setOnClickListener(this);
        phoneBindIcon.setOnClickListener(this);
    }

    /**
     * The back arrow finishes without saving; the right title text becomes the save button,
     * handled by onClick under tv_right.
     */
    private void initTitleBar() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mine_personal_edit);

        // tv_right is shown here and runs submitEdit when clicked.
        TextView save = findViewById(R.id.tv_right);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.mine_profile_save);
        save.setOnClickListener(this);
    }

    /**
     * Loads the user's account info with the current token, stores it in AppUserConfig and
     * refreshes the bind icons.
     */
    private LoaderManager.LoaderCallbacks<GetUserInfoBean> userInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<GetUserInfoBean>() {
        @Override
        public Loader<GetUserInfoBean> onCreateLoader(int id, Bundle args) {
            // The callbacks object's hashCode is also the id used in restartLoader, so onDestroy
            // can destroy it.
            loaderIds.add(userInfoLoaderCallbacks.hashCode());
            return new UserInfoLoader(PersonalEditActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<GetUserInfoBean> loader, GetUserInfoBean data) {
            handleUserInfoResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<GetUserInfoBean> loader) {

        }

        // On rc 0, the returned user info is wrapped with the existing token and saved, then the
        // icons are redrawn. Any other rc logs the user out and closes the screen. A server
        // message is shown whenever its show flag is set. Exceptions, such as a null result or
        // missing data, are only printed.
        public void handleUserInfoResult(Loader<GetUserInfoBean> loader, GetUserInfoBean userInfoBean) {
            try {
                // rc 0 is the success code here; the edit and bind handlers use the same check.
                if (userInfoBean.getRc() == 0) {
                    UserInfoBean account = userInfoBean.getData().getUserInfo();
                    UserInfoWrapper userInfoWrapper = new UserInfoWrapper(AppUserConfig.getInstance().getToken(), account);
                    AppUserConfig.getInstance().updateUserInfo(userInfoWrapper);

                    setBindIcon(AppUserConfig.getInstance().getIsWXBind(), wxBindIcon,
                            R.drawable.mine_profile_wx_small_default, R.drawable.mine_profile_wx_small);
                    setBindIcon(AppUserConfig.getInstance().getIsQQBind(), qqBindIcon,
                            R.drawable.mine_profile_qq_small_default, R.drawable.mine_profile_qq_small);
                    setBindIcon(AppUserConfig.getInstance().getIsTELBind(), phoneBindIcon,
                            R.drawable.mine_profile_phone_default, R.drawable.mine_profile_phone);

                    AdEventReporter.trackPage("page_success", "PersonalEditActivity");
                } else {
                    // Non-zero rc means the account info could not be got, so the local login is
                    // cleared before leaving.
                    AppUserConfig.getInstance().loginOut();
                    finish();
                }

                // Runs on both branches, so a message can appear after success or failure.
                if (userInfoBean.getData().getShowMsg().isIsShow()) {
                    ToastUtils.show(userInfoBean.getData().getShowMsg().getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Restarts the info loader with the stored token; restartLoader drops any earlier result, so
     * each call fetches again.
     */
    private void fetchUserInfo() {
        Bundle argBundle = new Bundle();
        argBundle.putString("token", AppUserConfig.getInstance().getToken());
        getSupportLoaderManager().restartLoader(userInfoLoaderCallbacks.hashCode(), argBundle, userInfoLoaderCallbacks);
    }

    /**
     * Sends the edited fields and closes the screen on success.
     */
    private LoaderManager.LoaderCallbacks<EditInfoBean> editInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<EditInfoBean>() {
        @Override
        public Loader<EditInfoBean> onCreateLoader(int id, Bundle args) {
            loaderIds.add(editInfoLoaderCallbacks.hashCode());
            return new EditInfoLoader(PersonalEditActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<EditInfoBean> loader, EditInfoBean data) {
            handleEditResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<EditInfoBean> loader) {

        }

        // Hides the loading view first, whatever the result. On rc 0 it shows a saved toast and
        // finishes. Any exception shows the generic error text.
        public void handleEditResult(Loader<EditInfoBean> loader, EditInfoBean editInfoBean) {
            hideLoading();
            try {
                // Only rc 0 counts as a successful save; otherwise the screen stays open with the
                // user's edits.
                if (editInfoBean != null && (editInfoBean.getRc() == 0)) {
                    ToastUtils.show("保存成功");
                    finish();
                }

                if (editInfoBean.getData().getShowMsg().isIsShow()) {
                    ToastUtils.show(editInfoBean.getData().getShowMsg().getMsg());
                }
            } catch (Exception e) {
                ToastUtils.show(R.string.common_show_error_text);
                e.printStackTrace();
            }
        }
    };

    /**
     * Uploads the local avatar file and returns the remote URL, or an empty string on failure.
     */
    private LoaderManager.LoaderCallbacks<String> uploadLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            loaderIds.add(uploadLoaderCallbacks.hashCode());
            // The loader reads imagePath, uploadPath and imageSuffix from the fields, so
            // uploadAvatar must set them before restarting it.
            return new QiniuUploadLoader(PersonalEditActivity.this, imagePath, uploadPath, imageSuffix);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            handleUploadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

        // An empty result hides loading and shows an upload-failed toast, and nothing is saved.
        // For the avatar folder, the returned URL replaces the local path in iconUrl, then
        // submitProfile sends it.
        public void handleUploadResult(Loader<String> loader, String result) {
            try {
                if (TextUtils.isEmpty(result)) {
                    hideLoading();
                    Toast.makeText(PersonalEditActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the avatar folder leads to a save; another uploadPath would leave the
                // result unused.
                if (TextUtils.equals("freespace/image/", uploadPath)) {
                    iconUrl = result;
                    submitProfile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows loading, then saves directly when iconUrl still matches the stored URL. When it
     * differs, because onFileReady set it to a local path, the image is uploaded first and the
     * upload callback continues the save.
     */
    private void submitEdit() {
        showLoading();
        if (TextUtils.equals(iconUrl, AppUserConfig.getInstance().getUserIconUrl())) {
            submitProfile();
        } else {
            uploadAvatar();
        }
    }

    /**
     * Rejects a blank nickname, then builds a bundle of only the fields that differ from
     * AppUserConfig. For example, changing only gender from 0 to 1 sends just "gender"=1. An
     * unchanged form sends an empty bundle.
     */
    private void submitProfile() {
        // Whitespace-only names count as empty, so "  " is rejected with a toast and loading is
        // hidden.
        if (TextUtils.isEmpty(nickname.trim())) {
            hideLoading();
            ToastUtils.show("请输入昵称");
            return;
        }

        Bundle argBundle = new Bundle();
        // The avatar is sent only when it differs from the stored URL and is not empty.
        if (!TextUtils.equals(iconUrl, AppUserConfig.getInstance().getUserIconUrl()) && !TextUtils.isEmpty(iconUrl)) {
            argBundle.putString("iconUrl", iconUrl);
        }
        if (!TextUtils.equals(nickname.trim(), AppUserConfig.getInstance().getUserNickName())) {
            argBundle.putString("nickname", nickname);
        }
        if (gender != AppUserConfig.getInstance().getUserGender()) {
            argBundle.putInt("gender", gender);
        }
        if (birthday != AppUserConfig.getInstance().getUserBirthday()) {
            argBundle.putLong("birthday", birthday);
        }
        // The trimmed nickname is compared above, but the untrimmed text is what gets sent.
        getSupportLoaderManager().restartLoader(editInfoLoaderCallbacks.hashCode(), argBundle, editInfoLoaderCallbacks);
    }

    /**
     * Sets the target folder and suffix the upload loader reads, then restarts it with no args
     * bundle.
     */
    private void uploadAvatar() {
        uploadPath = "freespace/image/";
        imageSuffix = ".png";
        getSupportLoaderManager().restartLoader(uploadLoaderCallbacks.hashCode(), null, uploadLoaderCallbacks);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps the nickname field in step with every edit, so submitProfile always sees the current
     * text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        nickname = s.toString();
    }

    /**
     * Offers camera or album as the source of a new avatar; either choice closes the dialog, and
     * the picked image comes back in onActivityResult.
     */
    public void showPortraitDialog() {
        // Only one dialog may be shown, so any earlier one is closed first.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        View contentView = View.inflate(this, R.layout.mine_dialog_update_header, null);
        dialog = DialogUtils.createDialog(contentView, this, 260.0F, 170.0F);

        contentView.findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only when the permission check passes; the dialog closes either
                // way.
                if (PermissionUtils.checkCameraPermission(PersonalEditActivity.this)) {
                    ImagePicker.takePhoto(PersonalEditActivity.this);
                }
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickFromAlbum(PersonalEditActivity.this);
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles a finished third-party login as a bind request. Login type 1 or 2 is copied as
     * bindType next to the auth code; other types send no bindType. The bind loader then runs.
     */
    @Override
    public void onLoginResult(int type, String authCode) {
        super.onLoginResult(type, authCode);
        Bundle argBundle = new Bundle();
        argBundle.putString("authCode", authCode);

        switch (type) {
            case 1:
                argBundle.putInt("bindType", 1);
                break;
            case 2:
                argBundle.putInt("bindType", 2);
                break;
            default:
                break;
        }
        // Restarting the loader means a second bind attempt replaces any earlier result.
        getSupportLoaderManager().restartLoader(bindLoaderCallbacks.hashCode(), argBundle, bindLoaderCallbacks);

    }

    /**
     * Binds a third-party account; on success it reloads user info so the matching icon becomes
     * the used, disabled state.
     */
    private LoaderManager.LoaderCallbacks<CommonResultBean> bindLoaderCallbacks = new LoaderManager.LoaderCallbacks<CommonResultBean>() {
        @Override
        public Loader<CommonResultBean> onCreateLoader(int id, Bundle bundle) {
            loaderIds.add(bindLoaderCallbacks.hashCode());
            return new BindAccountLoader(PersonalEditActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<CommonResultBean> loader, CommonResultBean data) {
            handleBindResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleBindResult(Loader<CommonResultBean> loader, CommonResultBean bindResult) {
            hideLoading();
            try {
                // Success only triggers the refresh; the icons change when the info loader
                // finishes.
                if (bindResult != null && bindResult.getRc() == 0) {
                    fetchUserInfo();
                }
                if (bindResult.getData().getShowMsg().isIsShow()) {
                    ToastUtils.show(bindResult.getData().getShowMsg().getMsg());
                }
            } catch (Exception e) {
                ToastUtils.show(R.string.mine_bind_failed);
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the loading view shown when the bind icon was clicked and shows the login error
     * message.
     */
    @Override
    public void onLoginError(int type, String message) {
        super.onLoginError(type, message);
        hideLoading();
        ToastUtils.show(message);
    }

    /**
     * Called by ImageSelector with the chosen image file: it shows the file at once as a preview
     * and stores its path.
     */
    @Override
    public void onFileReady(File filePath) {
        imagePath = filePath.getAbsolutePath();
        ImageLoader.loadImage(this, imagePath, portraitView, R.drawable.mine_account_default, R.drawable.mine_account_default);
        // iconUrl now holds a local path, not a URL, which makes submitEdit upload before saving.
        iconUrl = imagePath;
    }

    @Override
    public void onFailure(Throwable t) {
    }

    /**
     * Two radio buttons set gender to 0 or 1 and update the row at once. Any other current gender,
     * such as 2, opens with both unchecked. There is no way to return to the unset state.
     */
    public void showGenderDialog() {
        View view = View.inflate(this, R.layout.mine_dialog_update_gener, null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtils.createDialog(view, this, 260.0F, 170.0F);

        final RadioButton manRadio = view.findViewById(R.id.rb_man);
        final RadioButton womanRadio = view.findViewById(R.id.rb_woman);

        // Pre-checks the button that matches the current gender, either saved or picked earlier in
        // this visit.
        if (gender == 0) {
            manRadio.setChecked(true);
            womanRadio.setChecked(false);
        } else if (gender == 1) {
            manRadio.setChecked(false);
            womanRadio.setChecked(true);
        } else {
            manRadio.setChecked(false);
            womanRadio.setChecked(false);
        }

        manRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gender = 0;
                manRadio.setChecked(true);
                womanRadio.setChecked(false);
                setGenderText(genderText, gender, null);

                // Posted with a 1 ms delay instead of run inline, so the dialog closes after this
                // click handler has finished.
                manRadio.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 1);
            }
        });

        womanRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gender = 1;
                womanRadio.setChecked(true);
                manRadio.setChecked(false);
                setGenderText(genderText, gender, null);

                womanRadio.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 1);
            }
        });
    }

    /**
     * Opens the DatePicker on the current birthday, or on today when it is 0 (unset). OK writes
     * the picked date into the row and into birthday; closing the dialog any other way changes
     * nothing.
     */
    public void showBirthdayDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        Calendar calendar = Calendar.getInstance();
        View view = View.inflate(this, R.layout.mine_dialog_update_birthday, null);
        final DatePicker datePicker = view.findViewById(R.id.dp_birthday);
        // 0 means no birthday, so today is used as the start date.
        if (birthday != 0L) {
            calendar.setTimeInMillis(birthday);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        dialog = DialogUtils.createDialog(view, this, 260.0F, 250.0F);
        // Called after the dialog is built, with the picker's child views already inflated.
        tintPickerDividers(datePicker);

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months start at 0, so 1 is added and zero-padding makes a fixed form:
                // 1990, month 4, day 7 becomes "1990-05-07".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                dialog.dismiss();
                setGenderText(birthdayText, -1, sb.toString());
                // The same string is shown and parsed, so the shown date and the stored value stay
                // in step.
                birthday = DateUtils.parseDate(sb.toString());
            }
        });
    }

    /**
     * On RESULT_OK, both camera and album results are turned into a file path and passed to
     * ImageSelector with gear 1; its result comes back in onFileReady. A cancelled camera shot has
     * its prepared image deleted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_CAMERA:
                    // The camera result has no data Uri here; the Uri comes from
                    // ImagePicker.cameraUri.
                    imageUri = ImagePicker.cameraUri;

                    ImageSelector.with(this)
                            .load(new File(ImagePicker.getPathFromUri(this, imageUri)))
                            .setGear(1)
                            .setCallback(this)
                            .launch();
                    break;
                case ImagePicker.REQUEST_ALBUM:
                    // Album picks carry the chosen image's Uri in the returned Intent.
                    imageUri = data.getData();
                    ImageSelector.with(this)
                            .load(new File(ImagePicker.getPathFromUri(this, imageUri)))
                            .setGear(1)
                            .setCallback(this)
                            .launch();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case ImagePicker.REQUEST_CAMERA:
                    // Deletes the image ImagePicker set up for the camera, since no photo was
                    // kept.
                    ImagePicker.deleteImage(this, ImagePicker.cameraUri);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One handler for the save button, the three picker rows and the three bind icons; disabled
     * bind icons never reach it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                submitEdit();
                break;
            case R.id.ll_select_portrait:
                showPortraitDialog();
                break;
            case R.id.ll_select_gender:
                showGenderDialog();
                break;
            case R.id.ll_select_birthday:
                showBirthdayDialog();
                break;
            case R.id.iv_wx_bind:
                // Loading stays up until onLoginError or the bind handler hides it.
                showLoading();
                loginWechat();
                break;
            case R.id.iv_qq_bind:
                showLoading();
                loginQq();
                break;
            case R.id.iv_phone_bind:
                BindPhoneActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: findViews must run before setListeners and fillUserFields, since both use the
     * bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_personal_edit);
        initTitleBar();
        findViews();
        setListeners();
        fillUserFields();
    }

    /**
     * Cancels any open dialog and destroys every recorded loader, so no result arrives after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.cancel();
        }

        // The list may hold the same id more than once, because ids are added each time a loader
        // is re-created.
        if (loaderIds.size() > 0) {
            for (Integer loaderId : loaderIds) {
                getSupportLoaderManager().destroyLoader(loaderId);
            }
        }
    }

    /**
     * Reports the page end; onResume reports the matching page start.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdEventReporter.trackPage("page_end", "PersonalEditActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after BindPhoneActivity, so bind states
        // are reloaded.
        fetchUserInfo();
        AdEventReporter.trackPage("page_start", "PersonalEditActivity");
    }
}
