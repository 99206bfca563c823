// Stand-in for the WeChat SDK (sharing is not rebuilt here): a web page or picture to share to a
// chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String title;
        public String description;
        public String webpageUrl;
        public Bitmap image;
        public int scene;
    }
}
