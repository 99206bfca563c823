// Stand-in for the QQ wallet pay SDK: billing is not rebuilt (see OpenApiFactory).
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    /** Hands the order to QQ wallet; false when it is not taken. */
    boolean execApi(PayApi api);

    /** Reads QQ wallet's answer from the callback intent and gives it to the listener (null: none). */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
