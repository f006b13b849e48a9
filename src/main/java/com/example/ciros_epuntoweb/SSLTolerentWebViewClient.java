/*
 * Passes every SSL error it receives unchanged to the default WebViewClient handling and adds no
 * behavior of its own.
 */
package com.example.ciros_epuntoweb;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SSLTolerentWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
