/*
 * Forwards a message to Unity by calling method "MsgReceiver" on the object "MarsObject" with the
 * text type, DELIMITER, code, DELIMITER, then the parameters.
 */
package com.pribevan.mars.unity;

import com.unity3d.player.UnityPlayer;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.plugin.OperationBase;

class UnityOperation extends OperationBase {

    @Override
    public void SendMessage(final String messageType, final String messageCode , final String[] param){
        // When MarsDefine.SendMessages is false, nothing is sent at all.
        if (!MarsDefine.SendMessages) return;
        String message = "";

        // For example, {"a","b"} becomes "a" + DELIMITER_V + "b"; a null or empty array leaves the
        // message empty, but it is still sent.
        if (param != null) {
            for (int i = 0; i < param.length; i++) {
                if (i == 0){
                    message += (param[i]);
                }else {
                    message += (DELIMITER_V + param[i]);
                }
            }
        }
        UnityPlayer.UnitySendMessage(
                "MarsObject",
                "MsgReceiver",
                messageType + DELIMITER + messageCode + DELIMITER + message
        );
    }
}
