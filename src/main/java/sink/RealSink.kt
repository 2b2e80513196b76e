package sink

import java.io.ByteArrayOutputStream
import java.io.OutputStream

// Buffers bytes in memory and hands them on to sink.
class RealSink(private val sink: OutputStream) {
    val buffer = Buffer()
    var closed = false

    // Hands the buffer on once it holds a whole segment.
    fun emitCompleteSegments() {
            // Emits the whole buffer, not just complete segments, once it reaches 8192 bytes.
            if (buffer.size() >= SEGMENT_SIZE) {
                emit()
            }
        }

    fun flush() {
            emit()
            sink.flush()
        }

    fun close() {
            // Closing twice does nothing the second time.
            if (closed) {
                return
            }
            try {
                flush()
            } finally {
                // Marked closed and sink closed even when flush throws.
                closed = true
                sink.close()
            }
        }

    private fun emit() {
            buffer.writeTo(sink)
            // Reset after writing so no byte is sent twice.
            buffer.reset()
        }

    override fun toString(): String = "buffer($sink)"

    class Buffer : ByteArrayOutputStream() {
        fun writeByte(b: Byte) {
                write(b.toInt())
            }
        }

    companion object {
        const val SEGMENT_SIZE = 8192
    }
}
