/*
 * Routes status-coded results to a single static Callback listener. Each of the four dispatch
 * methods sends status 0 to one callback and any other status to a second one, passing params
 * through as given.
 */
package com.pribevan.mars.a;

public class CallbackDispatcher
{
    private static CallbackDispatcher instance = null;
    public static CallbackDispatcher getInstance()
    {
        if(instance == null) { instance = new CallbackDispatcher(); }
        return instance;
    }

    /**
     * Each dispatch method uses one fixed pair of these: create order uses onInit or onUpdate,
     * verify order uses onSuccess or onFailure, order count uses onProgress or onCancel, and order
     * list uses onComplete or onError.
     */
    public interface Callback {
        void onInit(String[] params);
        void onUpdate(String[] params);
        void onSuccess(String[] params);
        void onFailure(String[] params);
        void onProgress(String[] params);
        void onCancel(String[] params);
        void onComplete(String[] params);
        void onError(String[] params);
    }
    /**
     * Static and assigned from outside this class. While it is null, every dispatch call is
     * dropped silently.
     */
    public static Callback listener = null;

    /**
     * Any non-zero status, negative ones included, reaches onUpdate.
     */
    public void dispatchCreateOrder(int status, String[] params)
    {
        if(listener != null) {
            if(status == 0) {
                listener.onInit(params);
            }
            else {
                listener.onUpdate(params);
            }
        }
    }

    public void dispatchVerifyOrder(int status, String[] params)
    {
        if(listener != null) {
            if(status == 0) {
                listener.onSuccess(params);
            }
            else {
                listener.onFailure(params);
            }
        }
    }

    public void dispatchOrderCount(int status, String[] params)
    {
        if(listener != null) {
            if(status == 0) {
                listener.onProgress(params);
            }
            else {
                listener.onCancel(params);
            }
        }
    }

    public void dispatchOrderList(int status, String[] params)
    {
        if(listener != null) {
            if(status == 0) {
                listener.onComplete(params);
            }
            else {
                listener.onError(params);
            }
        }
    }
}
