/*
 * Takes a method call and a reply callback, either of which may be null.
 */
package flutter

import callbacks.ReplyCallback

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall?, result: ReplyCallback?)
}
