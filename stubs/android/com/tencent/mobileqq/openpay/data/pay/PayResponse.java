// Stand-in for the QQ wallet pay SDK: billing is not rebuilt (see OpenApiFactory).
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public PayResponse(boolean success) {
        super(success);
    }
}
