/*
 * Starts PayActivity with an order Bundle under "extraData" and reads the pay code from the result
 * it finishes with. In these tests, -1 means not paid, -2 means an unknown platform and 0 means
 * paid. The static setPaid flags of com.alipay.sdk.app.b and OpenApiFactory decide whether Alipay
 * and QQ orders answer paid. For QQ, the answer comes back as an intent that must be delivered to
 * QQPayCallbackActivity before PayActivity finishes. tearDown resets both flags and destroys every
 * activity the tests created.
 */
package com.melvabex.ggpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.melvabex.ggpay.activity.QQPayCallbackActivity;
import com.melvabex.ggpay.domesticpay.PayActivity;
import com.melvabex.ggpay.domesticpay.PayObserveManager;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Every controller made by pay is kept here, so tearDown can destroy activities that were only
     * ever created.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // The flags are static and outlive a test, so resetting them keeps a setPaid(true) from
        // leaking into the next test.
        com.alipay.sdk.app.b.setPaid(false);
        OpenApiFactory.setPaid(false);
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    /**
     * One Bundle carries the keys of every platform, so the same order serves Alipay, QQ and
     * WeChat alike. The QQ callback scheme below is built from its appId.
     */
    private static Bundle order(String platform) {
        Bundle order = new Bundle();
        order.putString("platform", platform);
        order.putString("orderInfo", "out_trade_no=42&total_amount=6.00");
        order.putString("appId", "1234567890");
        order.putString("tokenId", "token-42");
        order.putString("pubAcc", "");
        order.putString("nonce", "n42");
        order.putString("bargainorId", "b42");
        order.putString("sig", "sig42");
        order.putString("prepayId", "prepay42");
        order.putString("partnerId", "partner42");
        order.putString("packageValue", "Sign=WXPay");
        order.putString("nonceStr", "n42");
        order.putString("timeStamp", "1700000000");
        order.putString("sign", "sign42");
        return order;
    }

    private PayActivity pay(String platform) {
        Intent intent = new Intent().putExtra("extraData", order(platform));
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent);
        started.add(controller);
        // Only onCreate runs; whatever answer PayActivity gives must come from create or from a
        // later callback.
        PayActivity activity = controller.create().get();
        // Alipay answers from its own thread.
        long end = System.currentTimeMillis() + 5000;
        // Only Alipay answers from its own thread, so this polls for up to 5 seconds for the
        // activity to finish. Other platforms skip the loop.
        while (platform.equals("alipay") && !activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return activity;
    }

    private static int payCode(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 99 is returned when the result carries no pay code, so a missing code fails the equality
        // checks instead of passing for -1, 0 or -2.
        return shadowOf(activity).getResultIntent().getIntExtra(PayObserveManager.KEY_PAY_CODE, 99);
    }

    @Test
    public void eachPlatformsOrderReturnsNotPaid() {
        for (String platform : new String[]{"alipay", "qq", "wechat"}) {
            PayActivity activity = pay(platform);
            // The platform name is the assertion message, so a failure names the platform it came
            // from.
            assertEquals(platform, -1, payCode(activity));
            // A not-paid answer must not start any other activity.
            assertEquals(platform, null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void unknownPlatformReturnsTheOrderErrorCode() {
        // "unionpay" is not among the handled platforms, so the order is answered with -2 without
        // waiting.
        assertEquals(-2, payCode(pay("unionpay")));
    }

    @Test
    public void qqWalletCallbackWithoutAnswerReportsNotPaid() {
        // With QQ answering paid, PayActivity stays open until a callback arrives, as the next
        // assertion checks.
        OpenApiFactory.setPaid(true);
        PayActivity activity = pay("qq");
        assertTrue(!activity.isFinishing());
        // QQ wallet comes back through the manifest's scheme with no answer in it.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet1234567890://pay"));
        QQPayCallbackActivity qq = Robolectric.buildActivity(QQPayCallbackActivity.class, callback).create().get();
        assertTrue(qq.isFinishing());
        // Creating the callback activity is enough to make PayActivity finish; with no answer in
        // the URI, the code is -1.
        assertEquals(-1, payCode(activity));
    }

    @Test
    public void ordersAnswerPaidOnceTheStandInIsSetPaid() {
        com.alipay.sdk.app.b.setPaid(true);
        assertEquals(0, payCode(pay("alipay")));

        OpenApiFactory.setPaid(true);
        PayActivity activity = pay("qq");
        assertTrue(!activity.isFinishing());
        // QQ wallet answers through the callback scheme, which the manifest gives to QQPayCallbackActivity.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(answer, 0);
        assertNotNull(target);
        assertEquals(QQPayCallbackActivity.class.getName(), target.activityInfo.name);
        // The recorded intent is delivered by hand, and PayActivity then finishes with 0.
        QQPayCallbackActivity qq = Robolectric.buildActivity(QQPayCallbackActivity.class, answer).create().get();
        assertTrue(qq.isFinishing());
        assertEquals(0, payCode(activity));
    }
}
