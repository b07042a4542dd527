/*
 * Checked exception that carries a PurchaseResult. Every constructor ends in the (result, cause)
 * one, which uses the result's message as the exception message.
 */
package com.pribevan.mars.GoogleIAB.model;

/**
 * 表示帶有PurchaseResult的exception
 *
 */
public class IabException extends Exception {
    /**
     * Package-visible, and set once by the (result, cause) constructor.
     */
    PurchaseResult result;

    public IabException(PurchaseResult r) {
        this(r,null);
    }
    public IabException(int response, String message) {
        this(new PurchaseResult(response,message));
    }
    public IabException(PurchaseResult r, Exception cause) {
        super(r.getMessage(),cause);
        result = r;

    }
    public IabException(int response, String message, Exception cause) {
        this(new PurchaseResult(response,message),cause);
    }

    /** Returns the result that this exception represents. */
    public PurchaseResult getResult() { return result; }
}
