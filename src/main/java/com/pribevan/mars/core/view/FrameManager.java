/*
 * Shows one frame at a time, keyed by an integer id, inside a single full-screen translucent
 * dialog. Open requests are posted to the UI thread and run under PluginBase's sync lock.
 * doOpenFrame either reuses a registered frame or has the subclass's createFrame build a new one;
 * showFrameView then registers the new frame and makes it current. A deque of ids is the back
 * stack: needBack pushes the current id, and popBackFrame reopens the head. Frames are first
 * marked hidden or destroyed; destroyFrames then hides them, and dismissClosedFrames releases and
 * unregisters the destroyed ones.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class FrameManager {
    /**
     * Callback for one message code; subclasses put their own instances into messageHandlers to
     * react to Messages sent through getHandler().
     */
    public interface MessageHandler {
        void onMessage(MsgBody msgBody);      //and add you code in inherited FrameManager!!!
    }

    /**
     * Indexed by Message.what. The constructor sizes it to 256 and fills every slot, so codes must
     * lie in 0..255.
     */
    protected MessageHandler[] messageHandlers;

    /**
     * Shared by every slot a subclass has not replaced; it only prints a line.
     */
    protected MessageHandler defaultHandler = new MessageHandler() {
        @Override
        public void onMessage(MsgBody msgBody) {    //you should add you code in inherited FrameManager!!
            System.out.println("!!!None process message");
        }
    };

    /**
     * Holds the manager weakly, so queued messages do not keep it reachable; once it is collected,
     * messages are dropped.
     */
    private static class FrameHandler extends Handler {
        private final WeakReference<FrameManager> frameRef;

        public FrameHandler(FrameManager manager) {
            frameRef = new WeakReference<FrameManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final FrameManager manager = frameRef.get();

            if (manager != null) {
                // msg.obj must be a MsgBody or null, otherwise this cast throws
                // ClassCastException.
                MsgBody msgBody = (MsgBody) msg.obj;
                manager.messageHandlers[msg.what].onMessage(msgBody);
            }
        }
    }

    private static boolean sDebugFlag = false;
    private final FrameHandler handler;
    /**
     * Built lazily by getDialog and reused for every frame; each frame's root view becomes its
     * content in turn.
     */
    private Dialog loadingDialog = null;
    //--------------------------------------------------------------------------------------------
    //content
    private Deque<Integer> frameStack = null;                   //for back frame
    /**
     * Registered frames by id. An id stays here from showFrameView until removeFrame,
     * closeCurrentFrame, a needDestroy open or dismissClosedFrames removes it.
     */
    private Map<Integer, FrameBase> frames = null;
    /**
     * Scratch list so dismissClosedFrames can collect ids first and remove them from frames after
     * the iteration ends.
     */
    private List<Integer> pendingDismissIds = null;
    /**
     * 0 means no current frame; doOpenFrame never pushes 0 onto the back stack.
     */
    private int currentFrameId = 0;
    private Map<Integer, Object> frameParams = null;
    private Map<Integer, Integer> frameFlags = null;

    /**
     * The first call needs MarsMain's context to build the dialog; later calls return the same
     * instance.
     */
    public Dialog getDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(
                    MarsMain.Instance().GetContext(),
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
            );

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With cancelable off, the back key does not dismiss the dialog.
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setLayout(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            // Black at alpha 150 of 255 (about 59% opaque) darkens the screen; the window dim flag
            // is cleared so only this drawable does it.
            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            colorDrawable.setAlpha(150);
            loadingDialog.getWindow().setBackgroundDrawable(colorDrawable);
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return loadingDialog;
    }

    public Handler getHandler(){
        return this.handler;
    }

    /**
     * May return null, in which case doOpenFrame shows nothing; parameters are also stored on the
     * frame's data field.
     */
    public abstract FrameBase createFrame(int createFrameId, Object parameters[]);

    /**
     * FrameHandler's default Handler constructor binds to the calling thread's Looper, so
     * construct on a thread that has one.
     */
    public FrameManager() {
        frameStack = new ArrayDeque<Integer>();
        frames = new HashMap<Integer, FrameBase>();
        pendingDismissIds = new ArrayList<Integer>();
        frameParams = new HashMap<Integer, Object>();
        frameFlags = new HashMap<Integer, Integer>();
        handler = new FrameHandler(this);

        //setup the default for message handlers
        messageHandlers = new MessageHandler[256];
        for(int i = 0;i < 256;i++)
            messageHandlers[i] = defaultHandler;
    }

    //convenience
    public void openFrame(int newFrameId){
        // Hides the current frame, keeps it registered and pushes it for back.
        this.postOpenFrame(newFrameId, true, false, true, null);
    }

    /**
     * Returns at once; the open runs later on the activity's UI thread. needHide marks old frames
     * hidden, needDestroy releases them, and needBack pushes the current id.
     */
    public void postOpenFrame(final int newFrameId, final boolean needHide, final boolean needDestroy,
                              final boolean needBack, final Object parameters[]) {

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (PluginBase.Instance().GetSyncLock()){
                    doOpenFrame(newFrameId, needHide, needDestroy, needBack, parameters);
                }
            }
        });
    }

    public void openFrameWith(int newFrameId, final Object parameters[]) {
        postOpenFrame(newFrameId, true, false, true, parameters);
    }

    private void doOpenFrame(
            int newFrameId, boolean needHide, boolean needDestroy, boolean needBack, Object parameters[]) {

        // Re-applies the current SDK language before any frame is shown or built.
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
        boolean isSamePage = (newFrameId == currentFrameId);
        // Reopening the same id never pushes. Example: current 3, open 5 with needBack gives stack
        // [3]; opening 3 again leaves it unchanged.
        if (needBack && 0 != currentFrameId && !isSamePage) {
            frameStack.push(currentFrameId);
        }

        // Reuse path: the target is already registered and is not the current frame.
        if (hasFrame(newFrameId) && !isSamePage) {
            // needBack false comes from popBackFrame, where the stack head is the id now being
            // reopened.
            if (!needBack) {
                //remove push from above
                frameStack.removeFirst();
            }

            FrameBase frame = frames.get(newFrameId);

            // The dialog may have been dismissed when closed frames were released, so it is shown
            // again before its content is swapped.
            if(!getDialog().isShowing())
                getDialog().show();

            frame.show();
            frame.dispatchData(parameters);
            getDialog().setContentView(frame.getRootView());

            // The old frame is either released and unregistered (needDestroy) or hidden but kept
            // (needHide); with neither flag it is left as is.
            if (needDestroy && frames.containsKey(currentFrameId)) {
                FrameBase currentFrame = frames.get(currentFrameId);
                if (null != currentFrame) {
                    frames.remove(currentFrameId);
                    currentFrame.release();
                }
            } else if (needHide && frames.containsKey(currentFrameId)) {
                FrameBase currentFrame = frames.get(currentFrameId);
                if (null != currentFrame) {
                    currentFrame.hide();
                }
            }

            // Set last, because the branches above look up the old frame through currentFrameId.
            currentFrameId = newFrameId;
        } else {
            if (!needBack && !isSamePage) {
                //going back to a frame made anew: its entry leaves the back stack too
                frameStack.removeFirst();
            }

            // Marks every registered frame, not only the current one. With needHide true and
            // needDestroy false, all of them become hidden.
            if (frames.size() > 0) {
                for (Map.Entry<Integer, FrameBase> frameEntry : frames.entrySet()) {
                    if (null != frameEntry) {
                        FrameBase frame = frameEntry.getValue();
                        if (null != frame) {
                            if (!frame.isBackEnabled() & needDestroy) {
                                frame.setStateDestroy();
                            } else if (needHide) {
                                frame.setStateHide();
                            }
                        }
                    } else {
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                    }
                }
            }

            try {
                // Reopening the same id marks the old instance destroyed, so the passes below
                // release it and createFrame builds a fresh one.
                if (isSamePage && frames.containsKey(newFrameId)
                        && null != frames.get(newFrameId)) {
                    frames.get(newFrameId).setStateDestroy();
                }
                // Marked frames are hidden first, then destroyed ones are released and the dialog
                // is dismissed if any were. The new frame is created afterwards, so these passes
                // do not touch it.
                destroyFrames();
                dismissClosedFrames();


                FrameBase frame = this.createFrame(newFrameId, parameters);

                if (null != frame) {
                    // Stored so refreshFrames can later replay data through processData.
                    frame.data = parameters;
                    // These marks are what later destroyFrames and dismissClosedFrames passes read
                    // through isHidden and isDestroyed.
                    if (needHide) {
                        frame.setStateHide();
                    }
                    if (needDestroy) {
                        frame.setStateDestroy();
                    }

                    showFrameView(newFrameId, frame);
                }
            } catch (Exception e) {
                // Exceptions from the passes or createFrame are only printed; no frame is shown in
                // that case.
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * Clears the back stack, then releases every frame whose back is disabled; back-enabled frames
     * stay registered. The GC task and the agent message run even when no frames exist.
     */
    public void closeAll() {
        clearBackStack();
        if (frames.size() > 0) {
            for (Map.Entry<Integer, FrameBase> frameEntry : frames.entrySet()) {
                if (null != frameEntry) {
                    FrameBase frame = frameEntry.getValue();
                    if (null != frame && !frame.isBackEnabled()) {
                        frame.setStateDestroy();
                    }
                } else {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");
                }
            }

            try {
                destroyFrames();
                dismissClosedFrames();
                // Reset to 0 even if back-enabled frames remain registered.
                currentFrameId = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new SystemGcTask().execute();


        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE);
    }

    /**
     * Each registered frame re-processes whatever its getData returns.
     */
    protected void refreshFrames() {
        if (frames.size() > 0) {
            for (Map.Entry<Integer, FrameBase> pair : frames.entrySet()) {
                if (null != pair) {
                    FrameBase frame = pair.getValue();
                    if (null != frame) {
                        frame.processData(frame.getData());
                    }
                } else {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");
                }
            }
        }

        new SystemGcTask().execute();
    }

    /**
     * Works in two phases: first collect the ids of destroyed frames, then release and remove
     * them. Removing inside the entrySet loop would throw ConcurrentModificationException.
     */
    private void dismissClosedFrames() {
        Iterator<Map.Entry<Integer, FrameBase>> iterator = frames.entrySet().iterator();

        if (frames.size() <= 0) {
            return;
        }

        if (pendingDismissIds.size() > 0) {
            pendingDismissIds.clear();
        }

        while (iterator.hasNext()) {
            Map.Entry<Integer, FrameBase> frameEntry = iterator.next();

            if (null != frameEntry) {
                FrameBase frame = frameEntry.getValue();
                if (null != frame && frame.isDestroyed()) {
                    pendingDismissIds.add(frameEntry.getKey());
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }
        }

        // Nothing was destroyed, so the dialog stays up.
        if (pendingDismissIds.size() <= 0) {
            return;
        }

        for (int i = 0; i < pendingDismissIds.size(); ++i) {
            int frameId = pendingDismissIds.get(i);
            FrameBase frame = frames.get(frameId);

            if (null != frame){
                frame.release();
            }
            removeFrame(frameId);
        }

        pendingDismissIds.clear();

        //remove(all pending close) dialog
        getDialog().dismiss();
    }

    /**
     * Only calls hide() on frames marked hidden or destroyed; release and removal happen in
     * dismissClosedFrames.
     */
    private void destroyFrames() {
        if (frames.size() <= 0) {
            return;
        }

        for (Map.Entry<Integer, FrameBase> frameEntry : frames.entrySet()) {
            if (null != frameEntry) {
                FrameBase frame = frameEntry.getValue();
                if (null != frame && (frame.isHidden() || frame.isDestroyed())) {
                    frame.hide();
                }
            } else {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");
            }
        }
    }

    /**
     * A Dialog keeps one show listener and one dismiss listener, so these replace those set for
     * earlier frames.
     */
    public void showFrameView(final int createFrameId, final FrameBase frame){
        if(null != frame) {
            getDialog().setContentView(frame.getRootView());

            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Fires only when the dialog goes from hidden to shown; if it is already
                    // visible, show() does not call onShow.
                    frame.show();
                }
            });

            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //a frame closed with the dialog is released there already; one still kept is shown again later
                    if (!frames.containsValue(frame) && null != frame.getRootView()) {
                        frame.release();
                    }
                }
            });

            getDialog().show();

            // Registered here, after show(), so the map and current id are set without waiting for
            // onShow.
            currentFrameId = createFrameId;
            frames.put(createFrameId, frame);
        }
    }

    public void removeFrame(int frameId){
        frames.remove(frameId);
    }

    public boolean hasFrame(int frameId){
        return frames.containsKey(frameId);
    }

    /**
     * Null when the current id is 0 or no longer registered.
     */
    public FrameBase getCurrentFrame() {
        return frames.get(currentFrameId);
    }

    public int getCurrentFrameId(){
        return currentFrameId;
    }

    public void clearBackStack() {
        frameStack.clear();
    }

    /**
     * ArrayDeque.push adds at the head, so the most recent id is logged first.
     */
    public void printFrameStack() {
        UjLog.LogErr("!!!!! [PrintCurrentPreviousFrames]");
        UjLog.LogErr("!!!!! ===================");
        Object []frameObject = frameStack.toArray();
        int objCount = frameObject.length;
        for(int i = 0;i <  objCount;i++)
            UjLog.LogErr("!!!!! " + frameObject[i].toString());
        UjLog.LogErr("!!!!! ===================");
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Does not change currentFrameId, the back stack or the dialog.
     */
    public void closeCurrentFrame() {
        FrameBase frame = frames.remove(currentFrameId);
        if (null != frame) {
            frame.release();
        }
    }

    /**
     * Check this before popBackFrame; getFirst throws NoSuchElementException on an empty deque.
     */
    public boolean hasBackFrames() {
        return frameStack.size() > 0;
    }

    /**
     * Example: stack [5,3], current 7. Frame 5 opens with no push, 7 is released, and doOpenFrame
     * removes the head, leaving [3].
     */
    public void popBackFrame() {
        postOpenFrame(frameStack.getFirst(), false, true, false, null);
    }

    /**
     * Same id, so doOpenFrame takes the creation path: the old instance is replaced, other frames
     * are marked hidden, and the stack is unchanged.
     */
    public void reopenCurrentFrame(final Object parameters[]) {
        postOpenFrame(getCurrentFrameId(), true, false, false, parameters);
    }
}
