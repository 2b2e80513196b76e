/*
 * Replies success(null) to every call, whatever its method; a null reply callback gets nothing.
 */
package measurement

import callbacks.ReplyCallback
import flutter.MethodCall
import flutter.MethodCallHandler

// Answers every call with success(null).
class VariantHandler(val kind: Int) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall?, result: ReplyCallback?) {
            result?.success(null)
        }
    }
