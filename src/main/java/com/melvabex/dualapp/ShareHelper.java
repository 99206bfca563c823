/*
 * Every public share method builds its request and passes it to one of two senders. sendToWechat
 * fills a SendMessageToWX.Req and chooses the chat or Moments scene. sendToQq hands a Bundle of
 * share keys to the Tencent handle and chooses QQ or Qzone. The installed-app check sits in the
 * senders, so every entry point goes through it. Nothing here calls shareListener.
 */
package com.melvabex.dualapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melvabex.dualapp.utils.ToastUtils;
import com.melvabex.sdk.thirdbizlib.login.TencentLoginActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

/**
 * Shares web pages and pictures to WeChat (a chat or Moments) and to QQ (a chat or Qzone) through
 * the handles in ThirdSdkHolder. Where the app is missing, the user is told so and nothing is sent.
 */
public class ShareHelper {
    /**
     * Shown as a toast when WeChat is missing or isWXAppSupportAPI returns false; no request is
     * sent then.
     */
    private static final String NO_WECHAT = "未安装微信,或者不被支持";
    private static final String NO_QQ = "未安装QQ,或者不被支持";

    /** Told of each share's outcome (shareType 1 web page, 2 picture); may be null. */
    public static ShareListener shareListener;

    public interface ShareListener {
        void onShareSuccess(int shareType);

        void onShareFailed(int shareType, String reason);
    }

    /**
     * sendToQq checks this before every QQ or Qzone share.
     */
    public static boolean isQqAvailable(Context context) {
        return TencentLoginActivity.isQqInstalled(context);
    }

    public static void shareWebToWechat(Context context, String title, String desc, String url) {
        // context is not used, because the WeChat handle is a global one.
        sendToWechat(title, desc, url, null, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareImageToWechat(Bitmap image) {
        // A picture share leaves the title, description and URL null.
        sendToWechat(null, null, null, image, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareWebToMoments(Context context, String title, String desc, String url) {
        sendToWechat(title, desc, url, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImageToMoments(Bitmap image) {
        sendToWechat(null, null, null, image, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareToQq(Activity activity, String title, String url, String imageUrl, String summary, IUiListener listener) {
        // A QQ chat takes a single image URL string under imageUrl, while Qzone takes a list under
        // the same key.
        Bundle params = webParams(title, summary, url);
        params.putString("imageUrl", imageUrl);
        sendToQq(activity, params, false, listener);
    }

    public static void shareImageToQq(Activity activity, String imagePath, IUiListener listener) {
        Bundle params = new Bundle();
        // A local file path goes under imageLocalUrl, with no title or link.
        params.putString("imageLocalUrl", imagePath);
        sendToQq(activity, params, false, listener);
    }

    public static void shareToQzone(Activity activity, String title, String summary, String url, ArrayList<String> images, IUiListener listener) {
        Bundle params = webParams(title, summary, url);
        // images is put in as given, with one URL or several.
        params.putStringArrayList("imageUrl", images);
        sendToQq(activity, params, true, listener);
    }

    public static void shareImageToQzone(Activity activity, String imagePath, IUiListener listener) {
        // Qzone reads a list under imageUrl even for a single picture, so the path is wrapped in
        // one.
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);
        Bundle params = new Bundle();
        params.putStringArrayList("imageUrl", images);
        sendToQq(activity, params, true, listener);
    }

    private static Bundle webParams(String title, String summary, String url) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        return params;
    }

    private static void sendToWechat(String title, String desc, String url, Bitmap image, int scene) {
        IWXAPI api = ThirdSdkHolder.wxApi;
        // Both the install check and the API-support check must pass; if either fails, only the
        // toast is shown.
        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
            ToastUtils.show(NO_WECHAT);
            return;
        }
        // Web shares leave image null, and picture shares leave the text fields and the URL null.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.title = title;
        req.description = desc;
        req.webpageUrl = url;
        req.image = image;
        req.scene = scene;
        api.sendReq(req);
    }

    private static void sendToQq(Activity activity, Bundle params, boolean qzone, IUiListener listener) {
        if (!isQqAvailable(activity)) {
            ToastUtils.show(NO_QQ);
            return;
        }
        if (qzone) {
            // The listener is handed to the QQ SDK, which reports the share's outcome to it.
            ThirdSdkHolder.tencent.shareToQzone(activity, params, listener);
        } else {
            ThirdSdkHolder.tencent.shareToQQ(activity, params, listener);
        }
    }
}
