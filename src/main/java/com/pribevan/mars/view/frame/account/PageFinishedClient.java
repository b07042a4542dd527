package com.pribevan.mars.view.frame.account;

import com.pribevan.mars.core.view.UrlWebViewClient;

public class PageFinishedClient extends UrlWebViewClient {
    public static PageFinishedClient instance;
    public PageFinishedClient()
    {
        // Each new instance, including the anonymous subclass built on every panel switch,
        // overwrites this field, so it holds only the latest client.
        instance = this;
    }
}
