/*
 * Static relay for WeChat auth responses: setListener registers one listener, replacing any
 * earlier one. dispatchAuthResult and dispatchAuthError forward to it, and silently drop the
 * response when none was set or it has been garbage-collected.
 */
package com.melvabex.sdk.thirdbizlib.login;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to the listener that receives WeChat auth responses.
 */

public class AuthCallbackHolder {

    /**
     * Weak, so the holder never keeps a listener (and whatever it references) alive; null until
     * setListener is first called.
     */
    private static WeakReference<AuthListener> listener;

    public static void dispatchAuthResult(BaseResp baseResp) {
        if (listener != null && listener.get() != null) {
            listener.get().onAuthResult(baseResp);
        }
    }

    public static void setListener(AuthListener lis) {
        listener = new WeakReference<>(lis);
    }

    public static void dispatchAuthError(BaseResp baseResp) {
        if (listener != null && listener.get() != null) {
            listener.get().onAuthError(baseResp);
        }
    }

    public interface AuthListener {

        void onAuthResult(BaseResp resp);

        void onAuthError(BaseResp resp);
    }

    /**
     * No-op implementation, letting anonymous subclasses override only the callback they need.
     */
    public static class EmptyAuthListener implements AuthListener {
        @Override
        public void onAuthResult(BaseResp resp) {

        }

        @Override
        public void onAuthError(BaseResp resp) {

        }


    }
}
