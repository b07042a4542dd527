/*
 * A WebViewClient that, when a page finishes loading, runs each registered handler whose key
 * occurs in the page URL and then hides the soft keyboard if an input method is active. Handlers
 * are kept in a HashMap by key, so their run order is not fixed and a repeated key replaces the
 * earlier handler. The URL query is parsed into one string map per dispatch, and every matching
 * handler receives that same map. The remaining overrides log or defer to WebViewClient.
 */
package com.pribevan.mars.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlWebViewClient extends WebViewClient{

    public interface UrlHandler {
        void handleUrl(Map<String, String> data);
    }
    private Map<String, UrlHandler> urlHandlers = null;

    public UrlWebViewClient()
    {
        urlHandlers = new HashMap<String, UrlHandler>();
    }

    /**
     * Register a UrlHandler
     * @param urlKey A key to indicate what URL is registered
     *               if urlKey isn't contained in URL string, UrlHandler will not be executed.
     * @param urlHandler The handler to deal with the URL.
     */
    public void registerUrlHandler(String urlKey, UrlHandler urlHandler)
    {
        this.urlHandlers.put(urlKey, urlHandler);
    }

    /**
     * Matching is a plain substring test, so key "pay" matches both ".../pay?x=1" and ".../repay".
     * Empty keys never match. params is filled only at the first match; since it then holds at
     * least the url entry, later matches reuse it, and a URL with no match parses nothing.
     */
    void dispatchUrl(String url)
    {
        Iterator<Map.Entry<String, UrlHandler>> it = this.urlHandlers.entrySet().iterator();
        Map<String, String> params = new HashMap<>();
        while ( it.hasNext() )
        {
            Map.Entry<String, UrlHandler> entry = it.next();
            if (entry == null)
            {
                continue;
            }

            String key = entry.getKey();
            if (key.equals(""))
            {
                continue;
            }
            // dispatch matched url to handler
            if ( ! url.contains(key))
            {
                continue;
            }
            // execute handler
            UrlHandler handler = this.urlHandlers.get(key);
            // first time parse url
            if (params.size() <= 0)
            {
                this.parseUrlParams(params, url);
            }
            if (handler != null)
            {
                handler.handleUrl(params);
            }
        }
    }

    /**
     * Takes everything after the first '?', or the whole string when there is none, and splits it
     * into pairs on '=' and '&'. For "a?x=1&y=2": leftUrl is "x=1&y=2"; key x gets value "1&y=2",
     * the '&' at index 1 cuts it to "1" and leaves "y=2"; then y gets "2" and leftUrl becomes
     * empty. Result: url, x=1, y=2.
     */
    void parseUrlParams(Map<String, String> params, String url)
    {
        // 取得網址參數Url
        // parse params
        String leftUrl = url.substring(url.indexOf("?") + 1);
        // The full URL is stored under "url" first, so a query parameter named url overwrites it.
        params.put("url", url);
        // Add Keys to accept Url params
        int count = 0;
        int maxCount = 20;
        while ((leftUrl.equals(""))==false && leftUrl.contains("="))
        {
            int indexOfEqual = leftUrl.indexOf("=");
            String key = leftUrl.substring(0,indexOfEqual);
            String value = leftUrl.substring(indexOfEqual+1);
            int indexOfNext = value.indexOf("&");
            // Only an '&' after the first character splits. For "x=&y=2" the value starts with
            // '&', so x gets "&y=2" and parsing ends. A key that occurs twice keeps its last
            // value.
            if(indexOfNext>0){
                leftUrl = value.substring(indexOfNext+1);
                value = value.substring(0,indexOfNext);
            }
            else{
                leftUrl = "";
            }
            UjLog.LogInfo("!!!!! key = "+key+", value = "+value);
            // Pairs with an empty key or an empty value are skipped but still counted.
            if (key.equals("") == false && value.equals("") == false)
            {
                params.put(key, value);
            }

            count++;
            // Stops after 21 pairs have been read, counting skipped ones.
            if(count > maxCount)
            {
                break;
            }
        }
    }

    /************************************
     * 連線沒有連成功回傳的Error錯誤
     ************************************/
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request , WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
    /*****************************
     * 如果接受回應失敗，會回傳Respone的錯誤

     * *****************************/
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }
    /*****************************
     * 每次瀏覽器解讀到網頁Element時，就會呼叫

     ****************************/
    @Override
    public void onLoadResource(WebView view, String url) {
        UjLog.LogInfo("Webview onLoadResource url:" + url);
        super.onLoadResource(view, url);
    }
    /*****************************
     * 每次瀏覽器打開網頁時，最先呼叫

     ****************************/
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        UjLog.LogInfo("Webview is onPageStarted for url:" + url);
        super.onPageStarted(view, url, favicon);
    }
    /*****************************
     * 網頁打開後呼叫的callback

     ****************************/
    @Override
    public void onPageFinished(WebView view, String url) {
        UjLog.LogInfo("Webview is onPageFinished for url:"+url);
        this.dispatchUrl(url);
        // isActive() with no view argument reports whether any view is using the input method; if
        // so, the keyboard is hidden through the decor view's window token.
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        UjLog.LogInfo("[Billing] WebView DoVisible. isOpen = "+isOpen);
        if (isOpen) {
            imm.hideSoftInputFromWindow(MarsMain.Instance().GetActivity().getWindow().peekDecorView().getWindowToken(), 0);
        }
        super.onPageFinished(view, url);
    }
    @Override
    public void onPageCommitVisible(WebView view, String url)
    {
        super.onPageCommitVisible(view, url);
    }
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }
    /*****************************
     * 錄製 webview 網址連結歷史紀錄
     ****************************/
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
    /*****************************
     * request client

     ****************************/
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }
    /*****************************
     * Http Auth Request

     ****************************/
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
    /*****************************
     * Request If the web page has logged in
     *如果網頁是已經登入狀態，這裡會給一個登入狀態

     ****************************/
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returns the base result, so the WebView loads each URL itself; URL handlers run only
        // after the load, in onPageFinished.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
