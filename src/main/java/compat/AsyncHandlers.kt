/*
 * Builds a Handler on the given looper whose messages are sent as asynchronous.
 */
package compat

import android.os.Handler
import android.os.Looper

object AsyncHandlers {
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
