/*
 * Holds the state of one HTTP request: its type, command, parameters, raw reply text and error
 * flags. The outcome is routed through execute, handleRequestFailure or handleHttpError, each
 * ending in an abstract hook a subclass implements. Both failure paths also close the WaitProgress
 * dialog, either at once or after a delay.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase
{
	// 請求類型、指令
	public int requestType = NetworkDefineBase.REQUESTTYPE_POST;
	public int command;

	// 請求參數、檔案
	public String fileDir;
	public String[] extraParams;
	public String fileName;

	// 回應文字
	public String replyText;
	public String urlPath = "";

	// 請求編號
	public int requestId;

	// 錯誤狀況
	public String exceptionMessage = "";					// 異常訊息字串
	public int statusCode = -1;								// HTTP回應代碼
	public boolean timeOutError = false;					// 連線逾時錯誤
	public boolean malFormedUrlError = false;				// URL格式錯誤
	public boolean ioError = false;							// I/O讀寫異常
	public boolean interruptedError = false;				// 執行緒中斷錯誤
	public boolean connectTimeoutError = false;

	public NetTaskHandlerBase(int type)
	{
		this.requestType = type;
	}

	public abstract String getRequestData();

	/**
	 * By default the reply goes straight to onReply; JsonNetTaskHandler overrides this to decrypt
	 * and dispatch first.
	 */
	public void execute()
	{
		onReply();
	}

	public abstract void onReply();

	public abstract void onRequestFailure(String url);

	public abstract void onErrorResponse(String url, int code);

	public void processConnection(HttpURLConnection conn)
	{
		onDownloadProcess(conn);
	}

	public void handleRequestFailure(String url)
	{
		// The subclass hook runs before the flags are logged and the dialog is updated.
		onRequestFailure(url);

		if(timeOutError)
		{
			UjLog.LogErr("!!!!! timeOut Error, cmd = " + command);
			UjLog.LogErr("!!!!! exception = " + exceptionMessage);
		}
		if(malFormedUrlError)
		{
			UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + command);
			UjLog.LogErr("!!!!! exception = " + exceptionMessage);
		}
		if(ioError)
		{
			UjLog.LogErr("!!!!! ioException Error, cmd = " + command);
			UjLog.LogErr("!!!!! exception = " + exceptionMessage);
		}
		if(interruptedError)
		{
			UjLog.LogErr("!!!!! interrupted Error, cmd = " + command);
			UjLog.LogErr("!!!!! exception = " + exceptionMessage);
		}

		// timeOutError is checked before connectTimeoutError, so when both are set the message
		// ends in "(1)". connectTimeoutError is not logged by the blocks above and is not counted
		// by hasError.
		if (timeOutError)
		{
			WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
			WaitProgress.Instance().HideProgress();
			// Dismissal is delayed 3000 ms after the warning text is set; with no timeout flag the
			// dialog is dismissed at once.
			WaitProgress.Instance().DelayDismissProgress(3000);
		}
		else if (connectTimeoutError)
		{
			WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
			WaitProgress.Instance().HideProgress();
			WaitProgress.Instance().DelayDismissProgress(3000);
		}
		else
		{
			WaitProgress.Instance().DismissProgress();
		}
	}

	public void handleHttpError(String url, int code)
	{
		UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + command + ", code = " + code + ", url = " + url);
		// Only 502 shows a toast; every code is logged and the dialog is dismissed before the
		// subclass hook runs.
		if(code == 502)
			UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + code);
		WaitProgress.Instance().DismissProgress();

		onErrorResponse(url, code);
	}

	public void handleServiceError()
	{
		UjLog.LogWarn("OnServiceError, cmd = " + command);
	}

	public void onDownloadProcess(HttpURLConnection conn)
	{
		UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
	}

	public boolean hasError()
	{
		// connectTimeoutError and statusCode are not considered here.
		return timeOutError || malFormedUrlError || ioError || interruptedError;
	}
}
