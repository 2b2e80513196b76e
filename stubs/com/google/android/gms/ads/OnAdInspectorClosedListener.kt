// Stand-in for the ads SDK's ad inspector listener (ad service, not rebuilt).
package com.google.android.gms.ads

interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}
