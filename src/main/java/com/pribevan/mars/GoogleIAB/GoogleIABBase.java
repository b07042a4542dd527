package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;

public class GoogleIABBase {

	protected Activity getActivity()
	{
		return MarsMain.Instance().GetActivity();
	}

	protected void sendMessage(String eventFuncName, String[] eventArgs)
	{
		MarsMain.Instance().SendMessage("2",
				eventFuncName, eventArgs);
	}
}
