package flutter

// The codec of a channel's messages; one shared instance.
class ChannelCodec private constructor() {
    companion object {
        val INSTANCE = ChannelCodec()
    }
}
