// Stand-in for the WebView support library's boundary interface of the provider factory (not served by any registry here).
package org.chromium.support_lib_boundary

import android.webkit.WebView
import java.lang.reflect.InvocationHandler

/**
 * Lacks the library's service worker and tracing controller getters.
 */
interface WebViewProviderFactoryBoundaryInterface {
    val supportedFeatures: Array<String>?
    val statics: InvocationHandler?
    val webkitToCompatConverter: InvocationHandler?

    fun createWebView(webView: WebView): InvocationHandler?
}
