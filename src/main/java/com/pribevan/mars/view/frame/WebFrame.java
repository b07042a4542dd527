package com.pribevan.mars.view.frame;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.core.view.UrlWebViewClient;

/**
 * Frame 4: the web billing page (WebBillingToken, token mode 0).
 * Data: {url, redirectNo, setId, characterId, nickname}; the page is args[0] (the others are already in its token).
 * Closed by the title-bar close button (FrameBase).
 */
public class WebFrame extends FrameBase {

    private WebView webView = null;

    public WebFrame(Object[] data) {
        super("view_webview_embedded");

        webView = (WebView) findViewByName("webview");
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        processData(data);
    }

    @Override
    protected void processData(Object[] data) {
        if (webView != null && data != null && data.length > 0 && data[0] != null) {
            webView.loadUrl((String) data[0]);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onHide() {
    }

    @Override
    protected void onShow() {
    }
}
