/*
 * Keeps client-side state for phone-number verification: the bind flag, send and verify counters,
 * and three deadlines in epoch seconds for the resend, code and bind cooldowns. Results reported
 * by the notify methods update this state, call the optional static listener, and forward a status
 * string to the telephone-verify agent through MarsMain. reportStatus packs the whole state into a
 * six-value message. Helpers normalize and validate phone numbers and format a countdown as mm:ss.
 */
package com.pribevan.mars.telephone;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class TelephoneVerifyStore {

    public interface VerifyListener {
        void onReportStatus();
        void onPhoneRepeat();
        void onRequestFailed();
        void onRequestSucceeded();
        void onBindSucceeded();
        void onBindFailed();
    }

    /**
     * Static and optional, and every place that calls it first checks for null.
     */
    public static VerifyListener listener = null;

    private static TelephoneVerifyStore instance = null;
    /**
     * Starts false in memory and is not read back from preferences here; setBindStatus only writes
     * to them.
     */
    private Boolean bindStatus = false;
    private int sendCount = 0;
    private int verifiedCount = 0;
    /**
     * A deadline of 0 is already in the past, so each remaining-time getter returns 0 until its
     * cooldown is started.
     */
    private long resendDeadline = 0;
    private long codeDeadline = 0;
    private long bindDeadline = 0;
    private Boolean statusRequested = false;
    private Boolean codeSent = false;

    public static TelephoneVerifyStore getInstance() {
        if (instance == null) {
            instance = new TelephoneVerifyStore();
        }
        return instance;
    }

    public TelephoneVerifyStore() {
    }

    public void setBindStatus(boolean enabled) {
        // Saves the value under this preferences key before updating the field in memory.
        MarsPreferences.getInstance().setBoolean("TelephoneVerifyStoreBindStatus", enabled);
        bindStatus = enabled;
    }

    public boolean getBindStatus() {
        return bindStatus;
    }

    public void setSendCount(int count) {
        sendCount = count;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void startResendCooldown(int seconds) {
        // For example, at now=1000 with seconds=60 the deadline is 1060; calling again restarts
        // the countdown from the new now.
        resendDeadline = currentTimeSeconds() + seconds;
    }

    public long getResendRemaining() {
        long remaining = resendDeadline - currentTimeSeconds();
        // Clamped to zero, so callers never see a negative time.
        return remaining < 0L ? 0L : remaining;
    }

    public void startCodeCooldown(int seconds) {
        codeDeadline = currentTimeSeconds() + seconds;
    }

    // Once the code time runs out, a sent code is counted once in both counters.
    public long getCodeRemaining() {
        long remaining = codeDeadline - currentTimeSeconds();
        if (remaining <= 0L) {
            if (codeSent) {
                sendCount += 1;
                verifiedCount += 1;
                // Clearing the flag limits the counter increase to once per sent code; later calls
                // just return 0.
                codeSent = false;
            }
            return 0L;
        }
        return remaining;
    }

    public void startBindCooldown(int seconds) {
        bindDeadline = currentTimeSeconds() + seconds;
    }

    public long getBindRemaining() {
        long remaining = bindDeadline - currentTimeSeconds();
        return remaining < 0L ? 0L : remaining;
    }

    public void setVerifiedCount(int count) {
        verifiedCount = count;
    }

    public int getVerifiedCount() {
        return verifiedCount;
    }

    public Boolean getStatusRequested() {
        return statusRequested;
    }

    public Boolean getCodeSent() {
        return codeSent;
    }

    public void requestStatus() {
        statusRequested = true;
        // Records that a status request is pending, then sends command 25 with no arguments to the
        // Mars agent; reportStatus clears the flag.
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 25, new String[0]);
    }

    public void reportStatus() {
        statusRequested = false;

        String bindStatusString = bindStatus ? "1" : "0";
        String resendString = String.valueOf(getResendRemaining());
        // getCodeRemaining may increase both counters, and it runs before they are read, so the
        // report already includes an expired code.
        String codeString = String.valueOf(getCodeRemaining());
        String verifiedCountString = String.valueOf(getVerifiedCount());
        String bindString = String.valueOf(getBindRemaining());
        String sendCountString = String.valueOf(sendCount);

        if (listener != null) {
            listener.onReportStatus();
        }

        // Order of values: bind flag, resend, code, bind, send count, verified count. This is not
        // the order they were computed in.
        String[] values = {bindStatusString, resendString, codeString, bindString, sendCountString, verifiedCountString};
        sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, values);
    }

    public void notifyBindResult(boolean success) {
        if (success) {
            if (listener != null) {
                listener.onBindSucceeded();
            }

            String[] values = {"1"};
            sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, values);
        } else {
            if (listener != null) {
                listener.onBindFailed();
            }

            String[] values = {"0"};
            sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, values);
        }
    }

    /**
     * Sends "1" or "0", and unlike the other notify methods it calls no listener method.
     */
    public void notifyRequestPassResult(boolean verified) {
        if (verified) {
            String[] values = {"1"};
            sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, values);
        } else {
            String[] values = {"0"};
            sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, values);
        }
    }

    /**
     * Only the success status sets codeSent. Any other status clears it, and statuses other than
     * repeat and fail call no listener. Every status is forwarded as its decimal text.
     */
    public void notifySendCodeResult(int status) {
        if (status == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            codeSent = true;
            if (listener != null) {
                listener.onRequestSucceeded();
            }
        } else {
            codeSent = false;
            if (status == TelephoneVerifyPlatform.STATUS_TELEPHONE_NUMBER_REPEAT) {
                if (listener != null) {
                    listener.onPhoneRepeat();
                }
            } else if (status == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_FAIL) {
                if (listener != null) {
                    listener.onRequestFailed();
                }
            }
        }

        String statusText = "" + status;
        String[] values = {statusText};
        sendVerifyMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, values);
    }

    /**
     * For example, "+886091234567" becomes "+88691234567".
     */
    public String normalizeTaiwanMobile(String phone) {
        if (phone.indexOf("+88609") == 0) {
            return phone.replace("+88609", "+8869");
        }
        return phone;
    }

    /**
     * For example, "+8201012345678" becomes "+821012345678", and "01012345678" becomes "+8210" +
     * "12345678" = "+821012345678".
     */
    public String normalizeKoreanNumber(String phone) {
        if (phone.indexOf("+8201") == 0) {
            return phone.replace("+8201", "+821");
        }
        if (phone.indexOf("010") == 0) {
            // Only the leading prefix is replaced; the digits after it may contain "010" too.
            return "+8210" + phone.substring("010".length());
        }
        return phone;
    }

    // Accepts local Taiwan mobiles and Hong Kong, Macau, Taiwan and Korean international numbers.
    public boolean isValidPhoneNumber(String phone) {
        if (phone.length() == 10 && phone.indexOf("09") == 0) {
            return true;
        }
        if (phone.length() == 12 && phone.indexOf("+852") == 0) {
            return true;
        }
        if (phone.length() == 12 && phone.indexOf("+853") == 0) {
            return true;
        }
        if (phone.length() == 13 && (phone.indexOf("+886") == 0 || phone.indexOf("+82") == 0)) {
            return true;
        }
        return false;
    }

    public long currentTimeSeconds() {
        // Integer division drops the milliseconds, so the value only changes once per whole
        // second.
        return System.currentTimeMillis() / 1000L;
    }

    public String formatTime(long totalSeconds) {
        int minutes = (int) (totalSeconds / 60L);
        int seconds = (int) (totalSeconds % 60L);
        // For example, 125 seconds becomes "02:05"; from 100 minutes on, the minutes field grows
        // past two digits.
        return String.format("%02d:%02d", minutes, seconds);
    }

    protected void sendVerifyMessage(String message, String[] args) {
        // Goes through MarsMain.SendMessage, which drops the message while no operation is set.
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_VERIFY_AGENT, message, args);
    }
}
