/*
 * Shows the user's own invite code and reward images, and lets them redeem a code typed in by
 * someone else. onCreate binds the views, wires the listeners and starts the page loader. That
 * result fills in the images, the code and the share target, or shows an error view with a retry.
 * The accept button sends the typed code through a second loader, and a zero result code closes
 * the screen. The invite button passes the saved share target to the share screen, and a long
 * press on the container copies the shown code.
 */
package com.melvabex.dualapp.mine.task.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.dualapp.R;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.ImageLoader;
import com.melvabex.dualapp.extension.bean.BaseResponseBean;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.InviteBindLoader;
import com.melvabex.dualapp.InvitePageLoader;
import com.melvabex.sdk.thirdbizlib.share.activity.ShareEventActivity;
import com.melvabex.dualapp.mine.task.bean.InvitePageBean;
import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.dualapp.utils.StatusBarUtils;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.HashMap;

@RoutePath(path = "InviteFriendActivity")
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    //获取奖励的背景
    private ImageView rewardsBgView;
    private ImageView rewardsView;
    private ImageView inviteFriendsView;
    private ImageView acceptInviteView;
    //邀请码
    private TextView inviteCodeView;
    private View containerLayout;
    private EditText inviteCodeInput;
    private ProgressRelativeLayout progressLayout;
    /**
     * Share title, description, link and icon from the last successful page load; it stays null
     * until then, and the invite button reads it.
     */
    private InvitePageBean.DataBean.TargetBean target;
    /**
     * Holds the accept-invite input and button. It is made visible only when the user has not set
     * an invite code and the window for setting one has not expired.
     */
    private LinearLayout acceptInviteLayout;

    /**
     * A long press on the container copies the displayed invite code to the clipboard.
     */
    private void setListeners() {
        backView.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
        inviteFriendsView.setOnClickListener(this);
        acceptInviteView.setOnClickListener(this);
        containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // Copies whatever text the code view shows at that moment.
                cmb.setText(inviteCodeView.getText());
                ToastUtils.show("已经复制到剪切板");
                return false;
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The hash code of this callbacks object doubles as the loader id, so every page load reuses
     * one id.
     */
    private final LoaderManager.LoaderCallbacks<InvitePageBean> invitePageCallbacks = new LoaderManager.LoaderCallbacks<InvitePageBean>() {
        @Override
        public Loader<InvitePageBean> onCreateLoader(int id, Bundle args) {
            return new InvitePageLoader(InviteFriendActivity.this);
        }

        @Override
        public void onLoaderReset(Loader<InvitePageBean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<InvitePageBean> loader, InvitePageBean data) {
            handleInvitePage(loader, data);
        }
    };

    /**
     * Runs on the loader's result. It first swaps the spinner for content, then fills the page
     * when rc is 0 or shows the error view otherwise.
     */
    public void handleInvitePage(Loader<InvitePageBean> loader, InvitePageBean data) {
        progressLayout.showContent();
        try {
            if (data != null && data.getRc() == 0) {
                ImageLoader.load(getContext2(), data.getData().getImgUrls().getBg(), rewardsBgView);
                ImageLoader.load(getContext2(), data.getData().getImgUrls().getReward(), rewardsView);
                ImageLoader.load(getContext2(), data.getData().getImgUrls().getBtn1(), inviteFriendsView);
                ImageLoader.load(getContext2(), data.getData().getImgUrls().getBtn2(), acceptInviteView);
                inviteCodeView.setText(data.getData().getInviteCode());
                target = data.getData().getTarget();
                // For example, hasSetInviteCode false and setInviteExpire false give VISIBLE.
                // Either one true gives INVISIBLE, which hides the row but keeps its space.
                boolean showAcceptInvite = !data.getData().isHasSetInviteCode() && !data.getData().isSetInviteExpire();
                acceptInviteLayout.setVisibility(showAcceptInvite ? View.VISIBLE : View.INVISIBLE);
            } else {
                showErrorView();
            }
            // Runs after either branch, so the server message is toasted on failures too. Null
            // data or missing nested fields throw here, and the catch shows the error view.
            if (data.getData().getShowMsg().isIsShow()) {
                ToastUtils.show(data.getData().getShowMsg().getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    private void acceptInvite(String inviteCode) {
        showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("inviteCode", inviteCode);
        // restartLoader drops any earlier loader with this id, so each tap sends a fresh request.
        // The bundle reaches InviteBindLoader as its args.
        getSupportLoaderManager().restartLoader(acceptInviteCallbacks.hashCode(), bundle, acceptInviteCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<BaseResponseBean> acceptInviteCallbacks =
            new LoaderManager.LoaderCallbacks<BaseResponseBean>() {
        @Override
        public Loader<BaseResponseBean> onCreateLoader(int id, Bundle args) {
            return new InviteBindLoader(InviteFriendActivity.this, args);
        }

        @Override
        public void onLoaderReset(Loader<BaseResponseBean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<BaseResponseBean> loader, BaseResponseBean data) {
            handleAcceptInvite(loader, data);
        }
    };

    /**
     * Hides the loading state, closes the screen when rc is 0 and toasts the server message in
     * either case. Exceptions are only logged, which leaves the screen open.
     */
    private void handleAcceptInvite(Loader<BaseResponseBean> loader, BaseResponseBean data) {
        hideLoading();
        try {
            if (data.getRc() == 0) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_invitefriends_layout);

        // Views must be found before listeners are set and before the load starts, since both use
        // these fields.
        initViews();
        setListeners();
        loadInvitePage();
    }

    private void initViews() {
        StatusBarUtils.setColor(this, R.color.transparent);
        backView = findViewById(R.id.iv_invite_back);
        rewardsBgView = findViewById(R.id.iv_image_rewards_bg);
        rewardsView = findViewById(R.id.iv_invite_rewards);
        inviteFriendsView = findViewById(R.id.iv_invite_friends);
        acceptInviteView = findViewById(R.id.iv_accept_invite);
        inviteCodeView = findViewById(R.id.txtId_invite_friends_code);
        containerLayout = findViewById(R.id.layId_invite_container);
        inviteCodeInput = findViewById(R.id.etId_invite_code);
        progressLayout = findViewById(R.id.progressLayId);
        acceptInviteLayout = findViewById(R.id.ll_accept_invite_show);
    }

    /**
     * Shows the spinner and restarts the page loader; this is also the retry action of the error
     * view.
     */
    private void loadInvitePage() {
        progressLayout.showLoading();
        getSupportLoaderManager().restartLoader(invitePageCallbacks.hashCode(), null, invitePageCallbacks);
    }

    private void showErrorView() {
        progressLayout.showError(R.drawable.common_no_net_connect, getResources().getString(R.string
                        .progressActivityErrorButton),
                getResources().getString(R.string.common_no_net),
                getResources().getString(R.string.progressActivityErrorButton),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadInvitePage();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invite_back:
                finish();
                break;
            case R.id.iv_invite_friends:
                // Passes the target saved by handleInvitePage, with an empty extra map.
                ShareEventActivity.start(this, target.getTitle(), target.getDesc(), target.getShareUrl(), target
                        .getIconUrl(), new HashMap<String, String>());
                break;
            case R.id.iv_accept_invite:
                String inviteCode = inviteCodeInput.getText().toString();
                // An empty field shows a prompt toast and sends nothing.
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtils.show(R.string.mine_task_accept_invite);
                    return;
                }
                acceptInvite(inviteCode);
                break;
            default:
                break;
        }
    }
}
