// Stand-in for the QQ sign-in and share SDK (not rebuilt here): why a QQ call failed.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
