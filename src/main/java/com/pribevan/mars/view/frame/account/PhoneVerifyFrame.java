/*
 * Drives phone-number binding by SMS code: the user picks an area code, requests a code, then
 * submits it. All verification state lives in TelephoneVerifyPlatform. refreshState reads its
 * remaining bind count, lock flag, waiting flag and expiry seconds, then sets the message text,
 * both buttons and a countdown on the request button. refreshState runs when the frame is shown,
 * when a countdown finishes, and when TelephoneVerifyStore reports status or a successful request
 * through the listener installed by registerCallbacks. Button clicks only start requests and toast
 * immediate errors; later outcomes arrive through that listener, which onRelease clears along with
 * the timer.
 */
package com.pribevan.mars.view.frame.account;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribevan.mars.LanguageDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.SpannableHelper;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.telephone.TelephoneVerifyStore;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PhoneVerifyFrame extends BaseFrame {
    // --- 动态 UI 元素引用 ---
    private Button sendButton, getCodeButton;
    private EditText phoneInput, verifyCodeInput;
    private TextView msgTimeText;
    private Spinner areaSpinner;

    // --- 辅助变量 ---
    private final int expirySeconds = 10 * 60;
    private SpannableStringBuilder hintBuilder = new SpannableStringBuilder();
    private CountDownTimer countDownTimer = null;
    /**
     * Full text of the selected spinner item, set by areaSelectedListener; empty until a selection
     * is made, and reduced to digits, commas and plus signs before use.
     */
    private String areaCode = "";

    public PhoneVerifyFrame(Object[] params) {
        super("view_mobile_phone_vertify", params);

        // 1. 设置标题
        setTitle(UjTools.GetStringResource("title_phone_vertify"));

        // 2. 初始化按钮
        sendButton = (Button) findViewByName("btnPhoneVerfiySend");
        sendButton.setOnClickListener(sendVerifyClickListener);
        // Submitting starts disabled; refreshState enables it only while a code is pending.
        sendButton.setEnabled(false);
        
        getCodeButton = (Button) findViewByName("btnGetVertifyCode");
        getCodeButton.setOnClickListener(getCodeClickListener);
        getCodeButton.setEnabled(true);

        // 3. 初始化输入框
        phoneInput = (EditText) findViewByName("ipPhoneNumber");
        phoneInput.setHintTextColor(Color.LTGRAY);
        // 设置提示文字大小 (Html <small> 标签)
        phoneInput.setHint(Html.fromHtml("<small>"+phoneInput.getHint()+"</small>"));

        verifyCodeInput = (EditText) findViewByName("ipVerifyCode");
        verifyCodeInput.setHintTextColor(Color.LTGRAY);
        verifyCodeInput.setHint(Html.fromHtml("<small>"+verifyCodeInput.getHint()+"</small>"));

        // 4. 初始化 MsgTime TextView
        msgTimeText = (TextView) findViewByName("textMsgTime");
        
        // 使用 SpannableStringBuilder 拼接文本
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SpannableHelper.buildSpannable(UjTools.GetStringResource("verify_code_request_msg"), false, Color.parseColor("#bbbbbb")));
        // Same two-part message that refreshState rebuilds: a grey prompt followed by the
        // remaining bind count in bold.
        builder.append(SpannableHelper.buildSpannable(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()), true, UjTools.GetColorResource("msdk_yo")));
        msgTimeText.setText(builder);

        // 5. 初始化 Spinner
        areaSpinner = (Spinner) findViewByName("spinner_Areacode");
        String[] codeArray = UjTools.GetStringArrayResource("area_code");

        // 语言为 23 时只保留第 4 项，否则移除第 4 项
        if (UjTools.GetSDKLanguage() == LanguageDefine.Korean) {
            if (codeArray != null) {
                codeArray = new String[]{codeArray[3]};
            }
        } else {
            if (codeArray != null) {
                List<String> stringList = new ArrayList<>(Arrays.asList(codeArray));
                stringList.remove(3);
                codeArray = new String[stringList.size()];
                // Copies the shortened list back into an array for the adapter.
                for (int i = 0; i < stringList.size(); i++) {
                    codeArray[i] = stringList.get(i);
                }
            }
        }

        Context context = MarsMain.Instance().GetContext();
        ArrayAdapter<String> adapterAreaCode = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                codeArray != null ? codeArray : new String[0]) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(Color.BLACK);
                textView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every entry stays selectable.
                return true;
            }
        };

        // 下拉选单内容的排版
        areaSpinner.setAdapter(adapterAreaCode);
        areaSpinner.setOnItemSelectedListener(areaSelectedListener);
        areaSpinner.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.CENTER_HORIZONTAL);
        // With a single entry, as in the Korean case, the spinner is locked to that one code.
        areaSpinner.setEnabled(codeArray != null && codeArray.length > 1);

        // Installs the store listener before the first refresh runs.
        registerCallbacks();
        
        onShow();
    }

    @Override
    public void onFrameShown() {
    	// Only the inputs are reset here; button and timer state is rebuilt from the platform by
    	// refreshState.
    	verifyCodeInput.setText("");
    	phoneInput.setText("");
        refreshState();
    }

    @Override
    public void onRelease() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The listener is one static slot, so clearing it stops store callbacks reaching this
        // released frame.
        TelephoneVerifyStore.listener = null;
    }

    /**
     * 根据平台数据刷新 UI 状态
     */
    private void refreshState() {
        // With no binds left, this branch shows the day-locked message and disables both buttons.
        // It then returns early, so no countdown starts even if a code is pending.
        if (TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount() <= 0) {
            // 没有剩餘綁定次數
            CharSequence textLocked = SpannableHelper.buildSpannable(
                    UjTools.GetStringResource("phone_verify_day_locked"),
                    false,
                    Color.parseColor("#bbbbbb")
            );
            msgTimeText.setText(textLocked);
            getCodeButton.setEnabled(false);
            sendButton.setEnabled(false);
            return;
        } else if (TelephoneVerifyPlatform.Instance().IsLocked()) {
            CharSequence textLocked = SpannableHelper.buildSpannable(
                    UjTools.GetStringResource("phone_verify_locked"),
                    false,
                    UjTools.GetColorResource("msdk_yo")
            );
            msgTimeText.setText(textLocked);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(SpannableHelper.buildSpannable(UjTools.GetStringResource("verify_code_request_msg"), false, Color.parseColor("#bbbbbb")));
            builder.append(SpannableHelper.buildSpannable(String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount()), true, UjTools.GetColorResource("msdk_yo")));
            msgTimeText.setText(builder);
        }

        // Seconds left before the pending code expires, as reported by the platform.
        long countdown = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();

        // While a code is pending, requesting is off and submitting is on.
        if (TelephoneVerifyPlatform.Instance().IsWaitToVerify()) {
            // 只要进入了倒计时状态，就禁用"获取验证码"按钮
            getCodeButton.setEnabled(false);
            sendButton.setEnabled(true);

            if (countdown > 0) {
                getCodeButton.setText(String.format(Locale.getDefault(), "%ds", countdown));
                getCodeButton.setEnabled(false);

                // Cancels any earlier timer so two timers never write to the same button.
                if (countDownTimer != null) countDownTimer.cancel();

                // CountDownTimer 需要的毫秒数 = 秒数 * 1000，另加 500ms
                countDownTimer = new CountDownTimer(countdown * 1000 + 500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // 每次更新都重新从 SDK 拿剩余秒数
                        long remain = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                        getCodeButton.setText(String.format(Locale.getDefault(), "%ds", remain));
                    }

                    @Override
                    public void onFinish() {
                        // At the end the label shows the platform's value once more, then
                        // refreshState decides whether the request button comes back.
                        long remain = TelephoneVerifyPlatform.Instance().GetVerifyCodeExpiryTime();
                        getCodeButton.setText(String.format(Locale.getDefault(), "%ds", remain));
                        // 倒计时结束，重新评估状态
                        refreshState();
                    }
                };
                countDownTimer.start();
            }
        } else {
            // With nothing pending, submitting is off and the request button gets its normal label
            // back.
            sendButton.setEnabled(false);
            getCodeButton.setEnabled(true);
            getCodeButton.setText(UjTools.GetStringResource("phone_vertify_code"));
        }
    }

    // =========================================================================
    // Listeners & Callbacks
    // =========================================================================

    private View.OnClickListener sendVerifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = verifyCodeInput.getText().toString();
            // An empty code is ignored without feedback.
            if (code.equals("")) {
                return;
            }
            // Only the timeout status gets a toast here.
            int result = TelephoneVerifyPlatform.Instance().DoTelephoneBind(code);
            if (result == TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT) {
                // 提示过期
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_time_expired"));
            }
        }
    };

    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps only digits, commas and plus signs from the item text. For an item "AB (+12)"
            // this yields "+12", and a number "345" is appended directly to give "+12345". With no
            // selection the prefix is empty.
            String code = areaCode.replaceAll("[^0-9,+]", "");
            String number = phoneInput.getText().toString();

            // A pending code blocks a new request before anything is sent.
            if (TelephoneVerifyPlatform.Instance().IsWaitToVerify()) {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_is_running"));
                return;
            }

            UjLog.LogDebug("StartTelephoneBind : " + code + number);

            int result = TelephoneVerifyPlatform.Instance().StartTelephoneBind(code + number);
            switch (result) {
                // Success shows nothing here; the store's onRequestSucceeded callback refreshes
                // the screen.
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_SUCCESS:
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_format_prompt"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_time_expired"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_HAS_BINDED:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_LOCKED:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_locked"));
                    break;
                case TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_RUNING:
                    UjTools.SafeToast(UjTools.GetStringResource("phone_verify_code_is_running"));
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener areaSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TextView textView = (TextView) view;
            textView.setTextColor(Color.BLACK);
            // areaCode keeps the whole item text, and only the shown label is cut at the first
            // "(". For example, "AB (+12)" displays as "AB ".
            String selectedText = (String) parent.getItemAtPosition(position);
            areaCode = selectedText;
            String[] parts = textView.getText().toString().split("\\(");
            textView.setText(parts[0]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    };

    private void registerCallbacks() {
        // Replaces any listener set before; onRelease sets it back to null.
        TelephoneVerifyStore.listener = new TelephoneVerifyStore.VerifyListener() {
            @Override
            public void onReportStatus() {
                refreshState();
            }

            @Override
            public void onPhoneRepeat() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_number_repeat_prompt"));
            }

            @Override
            public void onRequestFailed() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt"));
            }

            @Override
            public void onRequestSucceeded() {
                refreshState();
            }

            @Override
            public void onBindSucceeded() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_success"));
                
                // 成功后优先返回之前的界面
                if (FrameManager.getInstance().hasBackFrames()) {
                    FrameManager.getInstance().popBackFrame();
                } else {
                    FrameManager.getInstance().sendFrameMessage(0, null);
                }
            }

            @Override
            public void onBindFailed() {
                UjTools.SafeToast(UjTools.GetStringResource("phone_verify_check_failed_prompt"));
            }
        };
    }
}
