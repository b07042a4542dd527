package com.pribevan.mars.a;

public class CallbackDispatcher
{
    private static CallbackDispatcher instance = null;
    public static CallbackDispatcher getInstance()
    {
        if(instance == null) { instance = new CallbackDispatcher(); }
        return instance;
    }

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
    public static Callback listener = null;

    public void dispatchFirst(int func, String[] params)
    {
        if(listener != null) {
            if(func == 0) {
                listener.onInit(params);
            }
            else {
                listener.onUpdate(params);
            }
        }
    }

    public void dispatchSecond(int func, String[] params)
    {
        if(listener != null) {
            if(func == 0) {
                listener.onSuccess(params);
            }
            else {
                listener.onFailure(params);
            }
        }
    }

    public void dispatchThird(int func, String[] params)
    {
        if(listener != null) {
            if(func == 0) {
                listener.onProgress(params);
            }
            else {
                listener.onCancel(params);
            }
        }
    }

    public void dispatchFourth(int func, String[] params)
    {
        if(listener != null) {
            if(func == 0) {
                listener.onComplete(params);
            }
            else {
                listener.onError(params);
            }
        }
    }
}
