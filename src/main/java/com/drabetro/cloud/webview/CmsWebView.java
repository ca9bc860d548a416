package com.drabetro.cloud.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that runs the page's script functions.
 */
public class CmsWebView extends WebView {

    public CmsWebView(Context context) {
        super(context);
    }

    public CmsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs a "javascript:" URL such as "javascript:praised()" in the page.
     */
    public void loadJs(String js) {
        loadUrl(js);
    }

    /**
     * True when the page shown was loaded from an http or https address.
     */
    public boolean isUrlPage() {
        return getUrl() != null && getUrl().startsWith("http");
    }
}
