/*
 * Pairs a response code with a message; isSuccess is true only for code 0, so any other service
 * code, and any of the helper's negative codes such as -1005, counts as a failure.
 */
package com.pribevan.mars.GoogleIAB.model;

/**
 * 表示billing操作的結果: response 0 為成功, 其他為service的response code或BillingHelper的錯誤碼
 */
public class PurchaseResult {
    int response;
    String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() {
        return "PurchaseResult: " + message + " (response: " + response + ")";
    }
}
