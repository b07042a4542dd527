/*
 * Base for an SDK screen. The constructor inflates a layout found by resource name through
 * MarsMain; init then fills 256 message slots with a logging default, makes the root focusable and
 * wires the optional title-bar views it finds by id name. Subclasses supply the abstract hooks.
 * show, hide and release drive onShow, onHide and onRelease, and dispatchData passes data to
 * processData. Back and close presses go to FrameManager.
 */
package com.pribevan.mars.core.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.span.EmojiTextBuilder;
import com.pribevan.mars.view.FrameManager;

import java.lang.ref.WeakReference;

/**
 * Define the frame components and data exchange processing.
 */
public abstract class FrameBase {
    // Variables
    /*
     * rootView is used to find child view.
     */
    protected View rootView = null;

    protected AppCompatTextView titleView;
    protected MessageProcessor[] messageProcessors;
    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageView logoView;


    /**
     * Private, so only setStateHide and setStateDestroy change it; nothing here sets it back to
     * OPEN, and show and hide leave it untouched.
     */
    private FrameStates.ViewState state = FrameStates.ViewState.OPEN;
    /**
     * Package-private and returned by getData; dispatchData does not write it.
     */
    Object[] data = null;

    // Interfaces
    public interface MessageProcessor {
        void doProcess(MsgBody body);
    }

    // Implementation
    public FrameBase(String rootViewLayout) {
        // init dereferences rootView, so inflation has to come first.
        inflateRootView(rootViewLayout);
        init();
    }

    public abstract boolean isBackEnabled();

    protected abstract void processData(Object[] data);

    protected abstract void onRelease();

    protected abstract void onHide();

    protected abstract void onShow();

    /**
     * Field initialisers run before the constructor body, so this processor and the click
     * listeners below already exist when init runs.
     */
    protected MessageProcessor defaultProcessor = new MessageProcessor() {
        public void doProcess(MsgBody body) {
            System.out.println("!!!None process message");
        }
    };

    /*
     * Dispatches handler messages to this frame's message processors,
     * holding the frame only weakly.
     */
    private static class FrameHandler extends Handler {
        // Variables
        private final WeakReference<FrameBase> frame;

        // Implementation
        public FrameHandler(FrameBase frame) {
            this.frame = new WeakReference<>(frame);
        }

        /**
         * Drops the message once the frame has been collected; otherwise msg.what indexes
         * messageProcessors, so it must be in 0..255.
         */
        public void handleMessage(Message msg) {
            FrameBase frame = this.frame.get();
            if (frame != null) {
                MsgBody data = (MsgBody) msg.obj;
                frame.messageProcessors[msg.what].doProcess(data);
            }
        }
    }

    /**
     * Built during construction with Handler's no-arg constructor, so it binds to the constructing
     * thread's Looper, which must exist.
     */
    private final FrameBase.FrameHandler handler = new FrameBase.FrameHandler(this);

    public void init() {
        UjLog.LogDebug("FrameBase - Init");

        // Init message processors
        this.messageProcessors = new MessageProcessor[256];
        // Each slot starts as the default, so an unassigned index logs instead of failing;
        // subclasses overwrite the slots they handle.
        for (int i = 0; i < messageProcessors.length; i++) {
            messageProcessors[i] = defaultProcessor;
        }

        // Colour 0 is fully transparent; requestFocus gives the root key input.
        this.rootView.setBackgroundColor(0);
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();

        this.titleView = (AppCompatTextView) this.findViewByName("textTitleBar");
        if (this.titleView != null) this.titleView.setVisibility(View.VISIBLE);

        this.logoView = (ImageView) this.findViewByName("imgUJIcon");
        if (this.logoView != null) this.logoView.setVisibility(View.VISIBLE);

        this.closeButton = (ImageButton) this.findViewByName("btnTitleBarClose");
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(closeClickListener);
            this.closeButton.setVisibility(View.VISIBLE);
        }

        this.backButton = (ImageButton) this.findViewByName("btnTitleBarBack");
        if (this.backButton != null) {
            this.backButton.setOnClickListener(backClickListener);
            // Back is shown only while FrameManager reports frames to go back to; with an empty
            // back stack it is INVISIBLE, which still keeps its layout space.
            this.backButton.setVisibility((!FrameManager.getInstance().hasBackFrames()) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // Public Methods
    public void release() {
        // The subclass hook runs first, while views and processors are still in place; afterwards
        // rootView is null, so hide, show and the find methods only log and return.
        onRelease();

        // Set message processors to null
        this.messageProcessors = null;
        this.defaultProcessor = null;

        // Set root view to null
        this.rootView = null;
    }

    public void hide() {
        if (this.rootView == null) {
            UjLog.LogErr("View hide fail - _view is null");
            return;
        }
        this.rootView.setVisibility(View.GONE);
        onHide();
    }

    public void show() {
        if (this.rootView == null) {
            UjLog.LogErr("View visible fail - _view is null");
            return;
        }
        this.rootView.setVisibility(View.VISIBLE);
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        onShow();
    }

    /**
     * Hands data to the subclass without storing it in the data field.
     */
    public void dispatchData(Object[] data) {
        this.processData(data);
    }

    public Object[] getData() {
        return data;
    }

    public View getRootView() {
        return this.rootView;
    }

    public View findViewByName(String componentName) {
        return findViewByResource("id", componentName);
    }

    /**
     * Resolves the name to an id in MarsMain's context package, where an unknown name gives 0 from
     * getIdentifier, then searches only under rootView.
     */
    public View findViewByResource(String defType, String componentName) {
        if (rootView == null) {
            System.out.println("GetComponent [" + componentName + "] is null.");
            return null;
        }
        int id = MarsMain.Instance().GetContext().getResources().
                getIdentifier(componentName, defType, MarsMain.Instance().GetContext().getPackageName());
        return rootView.findViewById(id);
    }

    protected void setStateHide() {
        this.state = FrameStates.ViewState.HIDE;
    }

    protected boolean isHidden() {
        return this.state == FrameStates.ViewState.HIDE;
    }


    protected void setStateDestroy() {
        this.state = FrameStates.ViewState.DESTROY;
    }

    protected boolean isDestroyed() {
        return this.state == FrameStates.ViewState.DESTROY;
    }

    /**
     * Only a missing view is absorbed, through the caught NullPointerException; a view of another
     * type still throws ClassCastException.
     */
    protected void setButtonClickListener(String componentName, View.OnClickListener listener) {
        try {
            Button button = (Button) this.findViewByName(componentName);
            button.setOnClickListener(listener);
        } catch (NullPointerException e) {
            UjLog.LogErr(e.getMessage());
        }
    }


    /**
     * Same pattern as setButtonClickListener: a missing view is logged, not thrown.
     */
    protected void setTextViewText(String componentName, String data) {
        try {
            TextView textView = (TextView) this.findViewByName(componentName);
            textView.setText(data);
        } catch (NullPointerException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    /**
     * Changes the title and the logo together; setLogoVisibility changes only the logo.
     */
    protected void setTitleVisibility(int visibility) {
        if (this.titleView != null) this.titleView.setVisibility(visibility);
        if (this.logoView != null) this.logoView.setVisibility(visibility);
    }

    protected void setLogoVisibility(int visibility) {
        if (this.logoView != null) this.logoView.setVisibility(visibility);
    }

    protected void setTitle(String title) {
        setTitleWithIcon(title, false);
    }

    /**
     * With hasIcon, a drawable loaded by resource name is followed by the title in one spannable;
     * without it, plain text is set. Does nothing when the layout has no title view.
     */
    protected void setTitleWithIcon(String title, boolean hasIcon) {
        if (this.titleView == null) return;

        if (hasIcon) {
            Drawable drawable = UjTools.GetImageResource("butn_03_24x24");
            EmojiTextBuilder builder = new EmojiTextBuilder();
            builder.appendDrawable(drawable)
                    .appendText(title);
            this.titleView.setText(builder.getSpannable());
        } else {
            this.titleView.setText(title);
        }
    }

    protected void setBackButtonVisibility(int visibility) {
        if (this.backButton != null) {
            this.backButton.setVisibility(visibility);
        }
    }

    protected void setCloseButtonVisibility(int visibility) {
        if (this.closeButton != null) {
            this.closeButton.setVisibility(visibility);
        }
    }

    /**
     * Replaces the default back behaviour wired in init.
     */
    protected void SetRootBtnBackOnClicklistener(View.OnClickListener listener) {
        if (this.backButton != null) {
            this.backButton.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the default close behaviour wired in init.
     */
    protected void SetRootBtnCloseOnClicklistener(View.OnClickListener listener) {
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(listener);
        }
    }

    /**
     * Pops a frame only when one exists, so a press with an empty back stack does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (FrameManager.getInstance().hasBackFrames()) {
                FrameManager.getInstance().popBackFrame();
            }
        }
    };

    /**
     * Sends FrameManager message index 0 with no body; FrameManager decides what that index does.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            FrameManager.getInstance().sendFrameMessage(0, null);
        }
    };

    /**
     * A missing inflater is only logged, and the code still goes on to use it.
     */
    private void inflateRootView(String rootViewLayout) {
        if (MarsMain.Instance().LayoutInflater() == null) {
            UjLog.LogErr("!!!!! LayoutInflater is null");
        }

        int layoutID = MarsMain.Instance().GetContext().getResources().
                getIdentifier(rootViewLayout, "layout", MarsMain.Instance().GetContext().getPackageName());

        rootView = MarsMain.Instance().LayoutInflater().inflate(layoutID, null);
    }
}
