// Stand-in for the ads SDK's ad inspector error (ad service, not rebuilt).
package com.google.android.gms.ads

class AdInspectorError(val code: Int, val message: String?, val domain: String?)
