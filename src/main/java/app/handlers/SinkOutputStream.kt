/*
 * Writes go to ChunkWriter.writeChunk for variant 0 and otherwise into the RealSink's buffer.
 * Flush and close reach the RealSink only for variant 1; other variants use the OutputStream
 * defaults, which do nothing.
 */
package app.handlers

import java.io.IOException
import java.io.OutputStream

import sink.RealSink

// Adapts a buffered sink (variant 1) or a chunk writer (variant 0) as an OutputStream.
class SinkOutputStream(
    val sink: Any?,
    val variant: Int,
) : OutputStream() {

    override fun write(b: Int) {
            when (variant) {
                0 -> {
                    // A single byte is wrapped in a one-element array, so variant 0 has only one
                    // path to the writer.
                    write(byteArrayOf(b.toByte()), 0, 1)
                }
                else -> {
                    val realSink = sink as RealSink
                    // Writing to a closed RealSink throws IOException; each accepted write is
                    // followed by emitCompleteSegments.
                    if (realSink.closed) {
                        throw IOException("closed")
                    }
                    realSink.buffer.writeByte(b.toByte())
                    realSink.emitCompleteSegments()
                }
            }
        }

    override fun write(data: ByteArray, off: Int, len: Int) {
            when (variant) {
                0 -> {
                    val writer = sink as ChunkWriter
                    writer.writeChunk(data, off, len)
                }
                else -> {
                    val realSink = sink as RealSink
                    if (realSink.closed) {
                        throw IOException("closed")
                    }
                    realSink.buffer.write(data, off, len)
                    realSink.emitCompleteSegments()
                }
            }
        }

    override fun flush() {
            when (variant) {
                1 -> {
                    val realSink = sink as RealSink
                    // Flushing a closed RealSink is skipped without error, unlike writing to it.
                    if (!realSink.closed) {
                        realSink.flush()
                    }
                }
                else -> super.flush()
            }
        }

    override fun close() {
            when (variant) {
                1 -> {
                    val realSink = sink as RealSink
                    realSink.close()
                }
                else -> super.close()
            }
        }

    override fun toString(): String {
            val delegate = sink
            return when (variant) {
                // Variant 1 describes itself as the sink's text followed by ".outputStream()".
                1 -> "${(delegate as RealSink).toString()}.outputStream()"
                else -> super.toString()
            }
        }
    }
