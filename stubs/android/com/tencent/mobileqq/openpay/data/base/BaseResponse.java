// Stand-in for the QQ wallet pay SDK: billing is not rebuilt (see OpenApiFactory).
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    private final boolean success;

    public BaseResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
