package app.handlers

import flutter.MethodCallHandler

// The embedding host's messenger, which routes each channel's calls to its handler.
interface MessageBridge {
    fun setMessageHandler(channel: String, handler: MethodCallHandler?)
}
