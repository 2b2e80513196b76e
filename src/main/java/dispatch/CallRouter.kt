/*
 * Forwards every call, with its reply callback, unchanged to target, so a channel's calls reach
 * that handler.
 */
package dispatch

import callbacks.ReplyCallback
import flutter.MethodCall
import flutter.MethodCallHandler

// Passes each call on to target.
class CallRouter(val target: MethodCallHandler, val kind: Int) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall?, result: ReplyCallback?) {
            target.onMethodCall(call, result)
        }
    }
