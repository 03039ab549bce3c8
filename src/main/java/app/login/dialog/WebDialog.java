/*
 * Dialog whose whole content is a WebView with JavaScript enabled; the view is created in
 * onCreate, so the page at url starts loading only when the dialog is first created.
 */
package app.login.dialog;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.pay.handlers.ResourceHelper;

// Диалог со страницей в WebView (type 1: оплата)
public class WebDialog extends FullWidthDialog {
    public String url;
    public int type;
    public WebView webView;

    public WebDialog(Context context, String url, int type) {
        super(context, new ResourceHelper(context).getStyleId("quarivex_style_dialog"));
        this.url = url;
        this.type = type;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        applyLayout();
        webView.loadUrl(url);
    }
}
