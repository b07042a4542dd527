/*
 * Base class for frames whose layout holds a WebView with id "webview". One key listener is
 * attached to both rootView and the WebView. On a back press it does nothing when the frame is not
 * cancelable, dismisses an open alert dialog, follows the back stack, or asks for confirmation and
 * sets webViewClosed before sending frame message 0. A rotation closes the flow when there is no
 * back frame, and otherwise pops back and reopens the current frame with this frame's args.
 * onShow, processData, onRelease and onHide are empty here.
 */
package com.pribevan.mars.view.frame.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameManager;

public abstract class WebViewFrame extends FrameBase {

    /**
     * Reset in the constructor and set to true only when the player confirms the close dialog.
     */
    public boolean webViewClosed = false;
    protected boolean cancelable = true;    // false: the back key does not close the frame
    WebView webView;

    Object[] frameArgs;
    String frameName;

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // On non-down events, back is consumed so its release does not reach other handlers,
            // and other keys pass through.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A frame that is not cancelable swallows back completely.
                if (!cancelable) {
                    return true;
                }
                // An open alert dialog takes the first back press, and the frame stays.
                if (UjAlertDialog.Instance().IsShowing()) {
                    UjAlertDialog.Instance().DoDismiss();
                } else {
                    // Under this rule, back pops to the previous frame or closes the flow with no
                    // confirmation dialog.
                    if (MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                        if (FrameManager.getInstance().hasBackFrames()) {
                            FrameManager.getInstance().popBackFrame();
                        } else {
                            FrameManager.getInstance().sendFrameMessage(0, null);
                        }
                        return false;
                    }
                    UjAlertDialog.Event closeEvent = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            webViewClosed = true;
                            FrameManager.getInstance().sendFrameMessage(0, null);
                        }

                        @Override
                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), closeEvent);
                }
                // Every back down event that gets this far is consumed.
                return true;
            }
            return false;
        }
    };

    protected String getFrameName() {
        return frameName;
    }

    public WebViewFrame(String frameName, Object[] args) {
        super(frameName);
        frameArgs = args;
        webViewClosed = false;
        this.frameName = frameName;
        webView = (WebView) findViewByName("webview");
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
        }
        SetOnKeyListener(keyListener);
        SetOnOrientationChangeListener(orientationListener);
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void processData(Object[] data) {
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Attaching to both views means back is handled whether the root or the WebView holds focus. A
     * missing WebView only skips its half.
     */
    private void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener != null) {
            if (rootView != null)
                rootView.setOnKeyListener(listener);
            else
                UjLog.LogErr("Couldn't set key listener to a null webview");
            if (webView != null)
                webView.setOnKeyListener(listener);
        }
    }

    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {
        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }

    private View.OnLayoutChangeListener orientationListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {

            // All-zero old bounds mark the first layout pass, which is not a rotation.
            if (oldBottom == 0 && oldLeft == 0 && oldRight == 0 && oldTop == 0) {
                return;
            }

            // New size equals the old size with the axes swapped: the screen was rotated
            if (bottom == oldRight && right == oldBottom) {
                // Unlike BaseFrame, a rotation with no back frames closes the flow. With back
                // frames, it pops back and reopens whichever frame is now current, passing this
                // frame's frameArgs.
                if (!FrameManager.getInstance().hasBackFrames()) {
                    FrameManager.getInstance().sendFrameMessage(0, null);
                } else {
                    FrameManager.getInstance().popBackFrame();
                    if (FrameManager.getInstance().getFrameCount() != 0) {
                        FrameManager.getInstance().reopenCurrentFrame(frameArgs);
                    }
                }
            }
        }

    };

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onHide() {
    }
}
