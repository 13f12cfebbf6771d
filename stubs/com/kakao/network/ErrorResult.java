// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): an error answer.
package com.kakao.network;

public class ErrorResult {
    private final int errorCode;
    private final String errorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Only toString shows the code and message here; Kakao's also has getErrorCode and
     * getErrorMessage.
     */
    @Override
    public String toString() {
        return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
