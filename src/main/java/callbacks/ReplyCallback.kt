package callbacks

// Receives the reply to a method call.
interface ReplyCallback {
    fun success(result: Any?)

    fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
}
