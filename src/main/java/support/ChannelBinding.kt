package support

import app.handlers.MessageBridge
import flutter.ChannelCodec
import flutter.MethodCallHandler

// A named method channel on the host's messenger.
class ChannelBinding(val messenger: MessageBridge, val name: String, val codec: ChannelCodec, val kind: Int) {

    fun setHandler(handler: MethodCallHandler?) {
            // Registers under name; codec and kind are not read here.
            messenger.setMessageHandler(name, handler)
        }
    }
