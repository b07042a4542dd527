/*
 * Shows a user agreement and/or privacy policy page in a web view and makes the user accept or
 * decline before login goes on. The constructor and processData read up to four arguments (two
 * booleans, then two URLs), and showPanel loads the agreement first, or the privacy page if only
 * that was requested. The agree button stays disabled until the countdown ends or the web view
 * reports its bottom reached. The countdown starts when the page finishes loading. handleChoice
 * moves from Agreement to Privacy when both are requested. Accepting the last panel closes the
 * frame and repeats the last platform's login. Declining closes the frame, zeroes the stored
 * update times and clears the last platform.
 */
package com.pribevan.mars.view.frame.account;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.frame.base.WebViewFrame;

import java.util.Locale;

public class ReadmeFrameView extends WebViewFrame
{
    /**
     * handleChoice acts only in Agreement or Privacy, so a choice made while the panel is still
     * None does nothing.
     */
    private enum PanelType {
         None, Agreement, Privacy
    }
    private final int countdownSeconds = 5;

    /**
     * Taken from arg[0] and arg[1]. showPrivacy also decides whether accepting the agreement leads
     * on to the privacy panel or straight to login.
     */
    private boolean showAgreement = false;
    private boolean showPrivacy = false;
    /**
     * An empty string makes showPanel fall back to the SDK-language setting "UserRule" or
     * "PrivacyPolicy".
     */
    private String agreementUrl = "";
    private String privacyUrl = "";

    private UJWebViewBase webView = null;
    private Button agreeButton = null;
    private Button declineButton = null;
    private TextView countdownText = null;

    private PanelType currentPanel = PanelType.None;

    /**
     * Sends frame message 0 through FrameManager, the same call dismissFrame makes when no back
     * frames remain.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            FrameManager.getInstance().sendFrameMessage(0, null);
        }
    };

    View.OnKeyListener backKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Every event that is not a key-down is consumed (true is returned), so each back
            // press acts only once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                //不做任何处理
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作
                UjAlertDialog.Event closeEvent=new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        dismissFrame();
                    }

                    @Override
                    public void OnCancel() {

                    }
                };
                // Shows the "closeWebview" confirmation. Only OnConfirm dismisses the frame;
                // cancelling leaves it open.
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"),closeEvent);
                return  true;
            }
            return false;
        }
    };

    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleChoice(true);
        }
    };

    View.OnClickListener declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleChoice(false);
        }
    };

    View.OnKeyListener webBackKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                //不做任何处理
                return true;
            }
            // On the web view, a back press counts as declining the current panel.
            if (keyCode == KeyEvent.KEYCODE_BACK) {//表示按返回键 时的操作
                handleChoice(false);
                return  true;
            }
            return false;
        }
    };

    /**
     * Reaching the end of the page unlocks agree early. It stops the timer and hides the
     * countdown, giving the same button state as onFinish.
     */
    UJWebViewBase.OnBottomReachedListener bottomReachedListener = new UJWebViewBase.OnBottomReachedListener() {
        @Override
        public void onBottomReached(WebView webView) {
            UjLog.LogDebug("onBottomReached");

            countDownTimer.cancel();
            countdownText.setVisibility(View.INVISIBLE);

            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    /**
     * Runs for MarsDefine.AGREEMENT_COUNTDOWN seconds and ticks once a second.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(MarsDefine.AGREEMENT_COUNTDOWN * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 3400 ms left shows as "(3s)".
            countdownText.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            agreeButton.setEnabled(true);
            agreeButton.setText(UjTools.GetStringResource("readme_agree"));
            countdownText.setVisibility(View.INVISIBLE);

            declineButton.setText(UjTools.GetStringResource("readme_decline"));
        }
    };

    /**
     * arg layout: [0] Boolean showAgreement, [1] Boolean showPrivacy, [2] agreement URL, [3]
     * privacy URL. Any trailing entries may be omitted. A null or wrongly typed entry throws on
     * the cast.
     */
    public ReadmeFrameView(Object[] arg) {
        super("view_reconfirm_agreement", arg);

        // The frame cannot be cancelled; the user must answer through the buttons or a back press.
        cancelable = false;

        if (arg != null) {
            if (arg.length > 0) {
                showAgreement = (boolean)arg[0];
            }

            if (arg.length > 1) {
                showPrivacy = (boolean)arg[1];
            }

            if (arg.length > 2) {
                agreementUrl = (String)arg[2];
            }

            if (arg.length > 3) {
                privacyUrl = (String)arg[3];
            }
        }

        UjLog.LogInfo("ReadmeFrameView : , " + String.valueOf(showAgreement) + ", " + String.valueOf(showPrivacy));

        this.webView = (UJWebViewBase) findViewByName("webview");
        if (this.webView == null) {
            UjLog.LogErr("!!!!! webView not found");
        }

        webView.getSettings().setJavaScriptEnabled(true);

        this.agreeButton = (Button) findViewByName("readme_ask_agree");
        this.declineButton = (Button) findViewByName("readme_ask_decline");
        this.countdownText = (TextView) findViewByName("text_countdown");

        // Start locked: the countdown shows and agree is disabled until the timer or the
        // bottom-reached callback enables it.
        countdownText.setVisibility(View.VISIBLE);
        agreeButton.setEnabled(false);

        setCloseButtonVisibility(View.INVISIBLE);

        // The root back button is wired to decline.
        SetRootBtnBackOnClicklistener(declineClickListener);

        // The buttons and the web view key and scroll listeners are wired only when at least one
        // panel is requested.
        if (showAgreement || showPrivacy) {

            agreeButton.setOnClickListener(agreeClickListener);
            declineButton.setOnClickListener(declineClickListener);

            declineButton.setText(UjTools.GetStringResource("readme_decline"));
            agreeButton.setEnabled(false);

            agreeButton.setText(UjTools.GetStringResource("readme_agree"));

            webView.setOnBottomReachedListener(bottomReachedListener, 10);
            webView.setOnKeyListener(webBackKeyListener);
        }

        UjLog.LogDebug("ReadmeFrameView: " + String.valueOf(showAgreement) + ", " + String.valueOf(showPrivacy));
        if(showAgreement)
        {
            showPanel(PanelType.Agreement);
        }
        else if(showPrivacy)
        {
            showPanel(PanelType.Privacy);
        }

        this.onShow();
        setStateHide();

        // Sets the SDK language to its current value.
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
    }

    @Override
    protected void onRelease()
    {
        // Stops the timer so it no longer ticks. Both flags are reset, so a later processData call
        // that omits them shows no panel.
        countDownTimer.cancel();
        showPrivacy = false;
        showAgreement = false;
    }

    @Override
    protected void processData(Object[] arg){
        if (arg != null) {
            if (arg.length > 0) {
                showAgreement = (boolean)arg[0];
            }

            if (arg.length > 1) {
                showPrivacy = (boolean)arg[1];
            }

            if (arg.length > 2) {
                agreementUrl = (String)arg[2];
            }

            if (arg.length > 3) {
                privacyUrl = (String)arg[3];
            }
        }

        if(showAgreement)
        {
            showPanel(PanelType.Agreement);
        }
        else if(showPrivacy)
        {
            showPanel(PanelType.Privacy);
        }
    }

    /**
     * Each call resets the button texts, cancels the timer and disables agree. Moving from
     * Agreement to Privacy therefore locks agree again for the new page.
     */
    private void showPanel(PanelType panelType)
    {
        UjLog.LogDebug("RequestShowPanel: " + panelType.toString());
        currentPanel = panelType;
        countDownTimer.cancel();

        agreeButton.setText(UjTools.GetStringResource("readme_agree"));
        declineButton.setText(UjTools.GetStringResource("readme_decline"));

        agreeButton.setEnabled(false);

        countdownText.setVisibility(View.VISIBLE);

        if(currentPanel == PanelType.Agreement)
        {
            // An empty agreementUrl uses the "UserRule" setting for the SDK language; otherwise
            // the URL given in the arguments is loaded.
            String url = agreementUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("UserRule") : agreementUrl;

            this.webView.loadUrl(url);
            setTitle(UjTools.GetStringResource("readmetitle_agreement"));
        }
        else if(currentPanel == PanelType.Privacy)
        {
            String url = privacyUrl.equals("") ? UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy") : privacyUrl;

            this.webView.loadUrl(url);
            setTitle(UjTools.GetStringResource("readmetitle_privacy"));
        }

        // A new client is made for each panel. Its onPageFinished starts the countdown, so the
        // wait is timed from page load. Building it also replaces PageFinishedClient.instance.
        PageFinishedClient webClient = new PageFinishedClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                countDownTimer.start();
            }
        };

        this.webView.setWebViewClient(webClient);
        this.webView.setWebChromeClient(new WebChromeClient());
    }

    private void resetAgreementUpdateTime() {
        // Zeroes the agreement update time. "Mars_UserRule_UpdateTime" is zeroed by both reset
        // methods.
        MarsPreferences.getInstance().setLong("UserRuleUpdateTime", 0L);
        MarsPreferences.getInstance().setLong("Mars_UserRule_UpdateTime", 0L);
    }

    private void resetPrivacyUpdateTime() {
        MarsPreferences.getInstance().setLong("PrivacyUpdateTime", 0L);
        MarsPreferences.getInstance().setLong("Mars_UserRule_UpdateTime", 0L);
    }

    /**
     * Goes back to the previous frame if there is one; otherwise sends frame message 0.
     */
    private void dismissFrame() {
        if (!FrameManager.getInstance().hasBackFrames()) {
            FrameManager.getInstance().sendFrameMessage(0, null);
        } else {
            FrameManager.getInstance().popBackFrame();
        }
    }

    /**
     * Agreement + accept goes to Privacy when it is requested, else to login. Privacy + accept
     * goes to login. Any decline closes the frame, zeroes the matching update time and clears the
     * last platform.
     */
    private void handleChoice(boolean choice) {
        if (currentPanel == PanelType.Agreement) {
            if (choice) {
                if (showPrivacy) {
                    showPanel(PanelType.Privacy);
                } else {
                    dismissFrame();
                    // Last platform ID 9 logs in by one click. Any other ID calls its PlatformMgr
                    // entry's Login with the stored last-platform arguments.
                    if (LoginMgr.Instance().get_lastPlatformID() == 9)
                        LoginMgr.Instance().InnerLoginByOneClick();
                    else
                        PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
                }
            } else {
                // The frame is dismissed first, then the stored state is reset.
                dismissFrame();
                resetAgreementUpdateTime();
                LoginMgr.Instance().ClearLastPlatform();
            }
        } else if (currentPanel == PanelType.Privacy) {
            if (choice) {
                dismissFrame();
                if (LoginMgr.Instance().get_lastPlatformID() == 9)
                    LoginMgr.Instance().InnerLoginByOneClick();
                else
                    PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
            } else {
                dismissFrame();
                resetPrivacyUpdateTime();
                LoginMgr.Instance().ClearLastPlatform();
            }
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
