// Stand-in for the WebView support library's boundary interface (not served by any registry here).
package org.chromium.support_lib_boundary

/**
 * Empty here, unlike the library's interface, which declares methods.
 */
interface WebViewProviderBoundaryInterface
