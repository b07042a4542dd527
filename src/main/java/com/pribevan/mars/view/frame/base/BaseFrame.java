/*
 * Base class for the SDK's native login frames. The constructor loads the named layout through
 * FrameBase, installs back-key, touch and layout-change listeners on rootView, and fills in the
 * version label. onShow applies the company-specific layout and then calls the subclass's
 * onFrameShown, so subclasses call onShow at the end of their constructor, once their views are
 * found. On a key-down of back, the back listener either moves through the FrameManager back stack
 * or asks for confirmation before closing with frame message 0, depending on
 * MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE.
 */
package com.pribevan.mars.view.frame.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.LoginLayoutHelper;

public abstract class BaseFrame extends FrameBase {

    FrameLayout frameLayout;
    /**
     * Shared by all frames but not installed by this class. It consumes every non-down event. On a
     * back press it moves focus to the root view and returns false, so the event goes on to other
     * handlers.
     */
    protected static View.OnKeyListener rootKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            UjLog.LogErr("Key down:" + keyCode);

            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                view.getRootView().requestFocus();
            }

            return false;
        }

    };

    private String versionPrefix = "ver.";
    private boolean backKeyEnabled = true;
    private TextView versionText;
    Object[] frameArgs;
    String frameName;

    public BaseFrame(String frameName, Object[] args) {
        super(frameName);
        frameArgs = args;
        frameLayout = (FrameLayout) findViewByName(frameName);
        this.frameName = frameName;
        SetOnKeyListener(backKeyListener);
        SetOnTouchListener(touchListener);
        SetOnOrientationChangeListener(orientationListener);
        versionText = (TextView) findViewByName("versionValue");
        // Shows everything after the first dot with the "ver." prefix. For example, "1.2.3" splits
        // into ["1", "2.3"] and shows "ver.2.3". A version with no dot leaves the label as laid
        // out.
        if (!MarsDefine.VERSION.isEmpty() && versionText != null) {
            String[] data = MarsDefine.VERSION.split("\\.", 2);
            if (data.length > 1) {
                versionText.setText(String.format("%s%s", versionPrefix, data[1]));
            }
        }
    }

    @Override
    protected void onShow() {
        LoginLayoutHelper.getInstance().applyLayoutByName(frameLayout, UjTools.GetSDKCompany(), frameName);
        onFrameShown();
    }

    abstract protected void onFrameShown();

    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            // Returning true for up and other non-down actions consumes them, so each press is
            // handled once, on its down event.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if (!backKeyEnabled) {
                UjLog.LogDebug("enabledBackKeyEvent:" + backKeyEnabled);
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // With this rule on, back closes the current frame and shows the previous one, or
                // closes the whole flow through message 0 when none is left, with no dialog.
                if (MarsDefine.ENABLE_ANOTHER_PROMO_REVIEW_RULE) {
                    if (FrameManager.getInstance().hasBackFrames()) {
                        UjLog.LogDebug("switch prev frame:");
                        FrameManager.getInstance().closeCurrentFrame();
                        FrameManager.getInstance().popBackFrame();
                    } else {
                        UjLog.LogDebug("close frame:");
                        FrameManager.getInstance().sendFrameMessage(0, null);
                    }
                    return false;
                }
                // Without the rule, closing needs the player to confirm. Cancelling keeps the
                // frame open.
                UjAlertDialog.Event closeEvent = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        FrameManager.getInstance().sendFrameMessage(0, null);
                    }

                    @Override
                    public void OnCancel() {
                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeLoginFrame"), closeEvent);
            }

            // The down event is never consumed, so other key handlers still receive it.
            return false;
        }
    };

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    public void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener != null) {
            rootView.setOnKeyListener(listener);
        }
    }

    /**
     * Hides the soft keyboard for the touched view's window, then gives that view focus so no
     * input field keeps it.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.requestFocus();
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideKeyboard(view);
            // Returning false lets the touch go on to the child views after the keyboard is
            // hidden.
            return false;
        }
    };

    private void SetOnTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            rootView.setOnTouchListener(listener);
        }
    }

    private View.OnLayoutChangeListener orientationListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {

            // All-zero old bounds mean this is the first layout pass, not a rotation.
            if (oldBottom == 0 && oldLeft == 0 && oldRight == 0 && oldTop == 0) {
                return;
            }

            // New size equals the old size with the axes swapped: the screen was rotated
            if (bottom == oldRight && right == oldBottom) {
                // For example, old right 1080 and bottom 1920 becoming right 1920 and bottom 1080
                // matches the test. The current frame is then reopened with the args this frame
                // was built with, as long as FrameManager holds any frame.
                if (FrameManager.getInstance().getFrameCount() != 0) {
                    FrameManager.getInstance().reopenCurrentFrame(frameArgs);
                }
            }
        }

    };

    private void SetOnOrientationChangeListener(View.OnLayoutChangeListener listener) {
        if (listener != null) {
            rootView.addOnLayoutChangeListener(listener);
        }
    }

    @Override
    protected void processData(Object[] data) {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onHide() {
    }

}
