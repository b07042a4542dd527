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
	private WebView webView3 = null;
	private ImageButton closeButton3 = null;	
	private String title;
	
	public WebViewFrame(Object[] params) {
		super((String)params[2], params);
		webViewClosed = false;
		
		// 缓存控件引用
		webView3 = (WebView)findViewByName("webview");
		if (webView3 == null) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}
		PageFinishedClient client = new PageFinishedClient();
		String url = (String)params[0]; 
		webView3.setWebViewClient (client);
		webView3.setWebChromeClient(new WebChromeClient());
		webView3.loadUrl(url);
		setStateHide();
		
		WebSettings webSettings = webView3.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 允許執行JavaScript
		
		if (getFrameName().equals("view_webview_embedded") || getFrameName().equals("view_webview_fullscreen")) {
			SetRootBtnCloseOnClicklistener(closeClickListener2);
			title = (String)params[1];
			setTitle(title);
			if (title.length() > 0)
				setLogoVisibility(View.VISIBLE);
			else
				setLogoVisibility(View.INVISIBLE);
		}
		else {
			closeButton3 = (ImageButton)findViewByName("imageButton");
			if(closeButton3 != null) {
				closeButton3.setOnClickListener(closeClickListener2);
			}
		}
		
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());	// 重新套用目前語系
		
		onShow();
	}
	
	View.OnClickListener closeClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FrameManager.getInstance().sendFrameMessage(0, (String[]) null);
		}
	};

	@Override
	protected void processData(Object[] params) {}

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
