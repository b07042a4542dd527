/*
 * Shows a web page in a frame whose layout name, URL and title arrive as params[2], params[0] and
 * params[1]. The constructor finds the WebView, installs PageFinishedClient and a plain
 * WebChromeClient, loads the URL and calls setStateHide. Embedded and fullscreen layouts use the
 * root close button and the title; any other layout wires its own image button. Closing sends
 * frame message 0 to FrameManager.
 */
package com.pribevan.mars.view.frame.account;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.FrameManager;

public class WebViewFrame extends com.pribevan.mars.view.frame.base.WebViewFrame
{
	private WebView webView = null;
	private ImageButton closeButton = null;	
	private String title;
	
	public WebViewFrame(Object[] params) {
		super((String)params[2], params);
		// Inherited flag, reset as each new frame starts.
		webViewClosed = false;
		
		// 缓存控件引用
		webView = (WebView)findViewByName("webview");
		if (webView == null) {
			UjLog.LogErr("!!!!! webView not found");
			// Without a WebView the constructor stops here: no URL loads, no close handler is set
			// and onShow is not called.
			return;
		}
		PageFinishedClient client = new PageFinishedClient();
		String url = (String)params[0]; 
		webView.setWebViewClient (client);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		setStateHide();
		
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 允許執行JavaScript
		
		if (getFrameName().equals("view_webview_embedded") || getFrameName().equals("view_webview_fullscreen")) {
			SetRootBtnCloseOnClicklistener(closeClickListener);
			title = (String)params[1];
			setTitle(title);
			// The logo shows only when the title is non-empty.
			if (title.length() > 0)
				setLogoVisibility(View.VISIBLE);
			else
				setLogoVisibility(View.INVISIBLE);
		}
		else {
			closeButton = (ImageButton)findViewByName("imageButton");
			if(closeButton != null) {
				closeButton.setOnClickListener(closeClickListener);
			}
		}
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());	// 重新套用目前語系
		
		onShow();
	}
	
	View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameManager.getInstance().sendFrameMessage(0, null);
		}
	};

	@Override
	protected void processData(Object[] params) {}

	/**
	 * Empty, so the onShow() call at the end of the constructor does nothing here.
	 */
	@Override
	protected void onShow() {}

	@Override
	protected void onHide() {}

	@Override
	protected void onRelease() {}

	@Override
	public boolean isBackEnabled() {
		return false;
	}
}
