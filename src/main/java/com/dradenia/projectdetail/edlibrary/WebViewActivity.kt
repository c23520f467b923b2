package com.dradenia.projectdetail.edlibrary

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows an IFC file in the server's web viewer: EDFileViewActivity hands over the document and
 * version ids, and the page is asked for with the session's token.
 */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        val url = unnamed.ServerUrls.api() + "/ifc/" + intent.getStringExtra("documentid") + "/" + intent.getStringExtra("versionid")
        webView.loadUrl(url, mapOf("Authorization" to "Bearer " + unnamed.ServerUrls.accessToken.get()))
    }
}
