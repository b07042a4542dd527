/*
 * Shows toasts through one shared Toast, which later calls reuse by updating its text and
 * duration. When that toast is first created, its internal handler is replaced with SafeHandler.
 * The handler is reached through the private mTN.mHandler fields, which the static block resolves
 * once. SafeHandler forwards each message to the original handler but catches and prints any
 * exception thrown while dispatching it.
 */
package com.pribevan.mars.core.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHook {
    private static Toast toast;
    private static Field tnField;
    private static Field handlerField;
    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void show(Context context, CharSequence txt, int duration) {
        if (toast == null) {
            // The cached toast is built on the application context rather than the caller's
            // context.
            toast = Toast.makeText(context.getApplicationContext(), txt, duration);
            hookHandler(toast);
        } else {
            toast.setDuration(duration);
            toast.setText(txt);
        }
        toast.show();
    }
    
    private static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeHandler(preHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static class SafeHandler extends Handler {
    
        private Handler target;
        
        public SafeHandler(Handler target) {
            this.target = target;
        }
        
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }}
