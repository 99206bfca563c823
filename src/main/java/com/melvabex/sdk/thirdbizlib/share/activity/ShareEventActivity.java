/*
 * Share sheet with four targets: WeChat chat, WeChat Moments, QQ and Qzone. start passes the
 * content in intent extras and stores fromPage and id from its map in static fields. onClick hands
 * the content to ShareHelper according to target and shareType (1 web page, 2 image read from the
 * icon path). QQ outcomes come back through this activity's IUiListener methods, directly or via
 * onActivityResult, and are reported to ShareHelper.shareListener before the activity finishes.
 * Observer updates also finish it.
 */
package com.melvabex.sdk.thirdbizlib.share.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melvabex.dualapp.ShareHelper;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.ThirdSdkHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ShareEventActivity extends AppCompatActivity implements View.OnClickListener, IUiListener, Observer {

    private LinearLayout wechatLayout;
    private LinearLayout wechatMomentLayout;
    private LinearLayout qqLayout;
    private LinearLayout zoneLayout;
    private String title;
    private String desc;
    private String url;
    private String icon;
    private Bitmap bitmap;
    /**
     * Static, so shared across instances and overwritten by each start call.
     */
    private static String shareId = null;
    private static String fromPage = "";
    /**
     * 1 shares a web page, 2 an image; the extra defaults to 1 when absent.
     */
    private int shareType = 1;
    private String shareMode = "share_one";
    /**
     * 0 for WeChat chat, 1 for Moments; read by update to choose shareMode.
     */
    private int shareTarget;
    public static void start(Context context, String shareTitle, String shareDesc, String shareUrl, String shareIcon, Map<String, String> infoMap) {
        Intent intent = new Intent(context, ShareEventActivity.class);
        intent.putExtra("title", shareTitle);
        intent.putExtra("desc", shareDesc);
        intent.putExtra("url", shareUrl);
        intent.putExtra("icon", shareIcon);
        // start always requests type 1, so image sharing only happens when a launching intent
        // carries 2.
        intent.putExtra("PARAMS_SHARE_TYPE_KEY", 1);
        context.startActivity(intent);

        // infoMap must be non-null; a null map throws here after the activity has already been
        // requested.
        fromPage = infoMap.get("fromPage");
        shareId = infoMap.get("id");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Does nothing when no listener is registered; otherwise reports which share type failed.
     */
    private void reportFailure(String reason) {
        if (ShareHelper.shareListener != null) {
            ShareHelper.shareListener.onShareFailed(shareType, reason);
        }
    }

    private void reportSuccess() {
        if (ShareHelper.shareListener != null) {
            ShareHelper.shareListener.onShareSuccess(shareType);
        }
    }

    /**
     * True only when the QQ session is not valid and ShareHelper reports QQ as available.
     */
    public boolean isQqShareable() {
        return !ThirdSdkHolder.tencent.isSessionValid() && ShareHelper.isQqAvailable(this);
    }

    public boolean isWechatShareable() {
        return ThirdSdkHolder.wxApi.isWXAppInstalled() && ThirdSdkHolder.wxApi.isWXAppSupportAPI();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records which mode the result belongs to, then forwards every result so the Tencent SDK
        // can call back onComplete, onError or onCancel.
        if (requestCode == 10103) {
            shareMode = "share_one";
        } else if (requestCode == 10104) {
            shareMode = "share_group";
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onCancel() {
        reportFailure("取消");
        finish();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Tapping the root area outside the targets closes the sheet without reporting anything.
        if (vId == R.id.root) {
            finish();
        } else if (vId == R.id.ll_wechat) {
            shareTarget = 0;
            if (shareType == 1) {
                ShareHelper.shareWebToWechat(this, title, desc, url);
            } else if (shareType == 2) {
                ShareHelper.shareImageToWechat(bitmap);
            }
            if (!isWechatShareable()) {
                return;
            }
        } else if (vId == R.id.ll_wechat_moment) {
            shareTarget = 1;
            if (shareType == 1) {
                ShareHelper.shareWebToMoments(this, title, desc, url);
            } else if (shareType == 2) {
                ShareHelper.shareImageToMoments(bitmap);
            }
            if (!isWechatShareable()) {
                return;
            }
        } else if (vId == R.id.ll_qq) {
            if (shareType == 1) {
                // A null or empty icon becomes "" so the helper never receives null.
                ShareHelper.shareToQq(this, title, url, TextUtils.isEmpty(icon) ? "" : icon, desc, this);
            } else if (shareType == 2) {
                ShareHelper.shareImageToQq(this, icon, this);
            }
            if (!isQqShareable()) {
                return;
            }
        } else if (vId == R.id.ll_zone) {
            ArrayList<String> images = new ArrayList<>();
            // Qzone takes a list of image paths; here it holds one entry, "" when no icon was
            // given.
            images.add(TextUtils.isEmpty(icon) ? "" : icon);
            if (shareType == 1) {
                ShareHelper.shareToQzone(this, title, desc, url, images, this);
            } else if (shareType == 2) {
                ShareHelper.shareImageToQzone(this, icon, this);
            }
            if (!isQqShareable()) {
                return;
            }
        }
    }

    @Override
    public void onComplete(Object o) {
        // Reported as success for the current shareType, then the sheet closes.
        reportSuccess();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);

        findViewById(R.id.root).setOnClickListener(this);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
        wechatLayout.setOnClickListener(this);
        wechatMomentLayout = (LinearLayout) findViewById(R.id.ll_wechat_moment);
        wechatMomentLayout.setOnClickListener(this);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        qqLayout.setOnClickListener(this);
        zoneLayout = (LinearLayout) findViewById(R.id.ll_zone);
        zoneLayout.setOnClickListener(this);

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        icon = getIntent().getStringExtra("icon");
        shareType = getIntent().getIntExtra("PARAMS_SHARE_TYPE_KEY", 1);
        if (shareType == 2) {
            try {
                // decodeFile returns null for an unreadable file, leaving bitmap null for the
                // image share calls.
                bitmap = BitmapFactory.decodeFile(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and the catch keeps onDestroy from failing then.
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        reportFailure(uiError.errorMessage);
        finish();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Target 0 maps to share_one and 1 to share_group; any other value leaves shareMode
        // unchanged, and the activity finishes in every case.
        switch (shareTarget) {
            case 0:
                shareMode = "share_one";
                break;
            case 1:
                shareMode = "share_group";
                break;
        }
        finish();
    }

}
