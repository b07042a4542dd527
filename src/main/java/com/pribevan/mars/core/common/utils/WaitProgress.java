/*
 * Shows a full-screen, non-cancelable waiting overlay built from the uj_wait_dialog layout and
 * held in a lazily created singleton. ShowProgress blocks touches on the main activity and shows
 * the progress section. HideProgress keeps the overlay up but switches to the wait-a-moment
 * section, showing a one-shot warning or the Waiting string. DismissProgress, called directly or
 * after a delay, closes the overlay and restores touches. Dialog creation, showing and view
 * updates are posted to the UI thread of MarsMain's activity.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;

import java.util.Timer;
import java.util.TimerTask;

public class WaitProgress {
    private static WaitProgress _instance = null;
    private String _progressMessage = "Now Loading...";
    private String _warningMessage="";
    private boolean _showWarning = false;
    private View _view = null;
    private Dialog _dialog = null;
    private LinearLayout _waitProgress = null;
    private TextView _waitProgressMessage = null;
    private LinearLayout _waitAMoment = null;
    private TextView _waitAMomentMessage = null;

    WaitProgress() {
        // The layout and view ids are looked up by name at run time; any section not found stays
        // null and is skipped by the null checks in the show and hide methods.
        _view = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName()), null);
        _waitProgress = _view.findViewById(UjTools.GetResourceId("id", "wait_progress"));
        _waitProgressMessage = _view.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
        _waitAMoment = _view.findViewById(UjTools.GetResourceId("id", "wait_a_moment"));
        _waitAMomentMessage = _view.findViewById(UjTools.GetResourceId("id", "wait_a_moment_message"));

        _view.setFocusable(false);
        _view.setFocusableInTouchMode(false);
        // The dialog is built asynchronously on the UI thread, so _dialog stays null until this
        // runnable has run.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                _dialog.setContentView(_view);
                _dialog.setCancelable(false);
                // The window fills the screen and uses a partly transparent black background
                // instead of the usual dim-behind effect.
                _dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
                _dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    static public WaitProgress Instance() {
        if (_instance == null) {
            _instance = new WaitProgress();
        }

        return _instance;
    }

    /**
     * 設定等待訊息，預設等待訊息為「Now Loading...」
     * @param: progressMsg
     */
    public void SetProgressMessage(String progressMsg) {
        _progressMessage = progressMsg;
    }

    /**
    * 設定警示訊息
    * @param: 警示訊息
    */
    public void SetWarningMessage(String warningMsg) {
        // The warning is consumed by the next HideProgress, which shows it once and then goes back
        // to the Waiting string.
        _warningMessage = warningMsg;
        _showWarning = true;
    }

    /**
     * 顯示等待畫面
     */
    public void ShowProgress()
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FLAG_NOT_TOUCHABLE stops touches reaching the activity until DismissProgress
                // clears it; HideProgress leaves it set.
                MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                if(_waitProgressMessage != null)
                    _waitProgressMessage.setText(_progressMessage);

                // The text is set before showing, then the section visibility is reset so a
                // previous HideProgress state does not carry over.
                _dialog.show();


                if(_waitProgress != null)
                    _waitProgress.setVisibility(View.VISIBLE);

                if(_waitAMoment != null)
                    _waitAMoment.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void HideProgress() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_waitProgress != null)
                    _waitProgress.setVisibility(View.INVISIBLE);

                if(_waitAMoment != null)
                    _waitAMoment.setVisibility(View.VISIBLE);

                if(_waitAMomentMessage != null) {
                    if (_showWarning)
                    {
                        _showWarning = false;
                        _waitAMomentMessage.setText(_warningMessage);
                    }
                    else
                        _waitAMomentMessage.setText(UjTools.GetStringResource("Waiting"));
                }
            }
        });
    }
    /**
     * 延遲關閉等待畫面
     */
    public void DelayDismissProgress(long delay) {
        // The timer is a daemon, so it does not keep the process alive, and the task cancels its
        // own timer after dismissing so the timer thread ends.
        Timer timer = new Timer(true);
        timer.schedule(new DismissTask(timer), delay);
    }

    private class DismissTask extends TimerTask {
        private final Timer timer;

        DismissTask(Timer timer) {
            this.timer = timer;
        }

        public void run() {
            WaitProgress.Instance().DismissProgress();
            timer.cancel();
        }
    }

    public void DismissProgress() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the touch-flag change is posted to the UI thread; the dismiss below runs on
                // the calling thread, which for DelayDismissProgress is the timer thread.
                MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        _dialog.dismiss();
    }
}
