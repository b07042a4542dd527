/*
 * Gives subclasses the host activity held by MarsMain and a way to send a named event with string
 * arguments to the Google platform agent.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;

public class GoogleIABBase {

	protected Activity getActivity()
	{
		return MarsMain.Instance().GetActivity();
	}

	protected void sendMessage(String eventFuncName, String[] eventArgs)
	{
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,
				eventFuncName, eventArgs);
	}
}
