package com.lordevo.router.ui.fragments.portal

import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lordevo.R
import com.lordevo.router.ui.base.BaseActivity
import com.lordevo.router.utilities.DestinyConstants
import com.lordevo.router.utilities.gv.GlobalUrl

/**
 * The web portal: the host of the server URL the app is set to, shown in a WebView. It is an
 * activity, started as one from the home screen.
 */
class FragmentWebPortal : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web_portal

    override fun initUi(savedInstanceState: Bundle?) {
        val webView = findViewById<WebView>(R.id.webPortal)
        webView.webViewClient = WebViewClient()
        // The URL of the pen in use, as SendDataFrame takes it
        val penMaker = if (DestinyConstants.neoVerification) "Neo Smartpen" else "DP201/io2 Pen"
        val serviceUrl = GlobalUrl.getInstance().url.firstOrNull { it.penMaker == penMaker }?.url ?: return
        val uri = Uri.parse(serviceUrl)
        webView.loadUrl(uri.scheme + "://" + uri.encodedAuthority + "/")
    }
}
