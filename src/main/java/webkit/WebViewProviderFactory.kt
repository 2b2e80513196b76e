/*
 * Hands out the WebView support library's feature names and boundary objects, each of which may be
 * null.
 */
package webkit

import android.webkit.WebView
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

// Gives the WebView support library's features and boundary objects.
interface WebViewProviderFactory {
    /**
     * The wiring test expects this to return the boundary factory's own feature array.
     */
    fun getSupportedFeatures(): Array<String>?

    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface?

    fun getStatics(): StaticsBoundaryInterface?

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface?
}
