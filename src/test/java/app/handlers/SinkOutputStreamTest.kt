/*
 * Checks both kinds of SinkOutputStream: kind 1 buffers through a RealSink, and kind 0 passes each
 * write to a ChunkWriter.
 */
package app.handlers

import java.io.ByteArrayOutputStream
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import sink.RealSink

class SinkOutputStreamTest {

    @Test
    fun bufferedStreamHandsBytesOnAtFlushAndRefusesWritesAfterClose() {
        val out = ByteArrayOutputStream()
        val stream = SinkOutputStream(RealSink(out), 1)
        stream.write('a'.code)
        stream.write("bcd".toByteArray(), 1, 2)
        // Nothing reaches out before flush; the three bytes wait in the buffer.
        assertEquals(0, out.size())
        stream.flush()
        assertEquals("acd", out.toString())
        stream.write(ByteArray(8192))
        // 8192 bytes fill a whole segment, so they are handed on without a flush, 3 + 8192 bytes
        // in all.
        assertEquals(3 + 8192, out.size())

        stream.close()
        assertEquals("closed", assertThrows(IOException::class.java) { stream.write(1) }.message)
        assertThrows(IOException::class.java) { stream.write(ByteArray(1), 0, 1) }
        // Flushing after close doesn't throw.
        stream.flush()
    }

    @Test
    fun chunkStreamHandsEachWriteOnAsOneChunk() {
        val chunks = ArrayList<String>()
        val stream = SinkOutputStream(ChunkWriter { data, off, len -> chunks.add(String(data, off, len)) }, 0)
        stream.write('x'.code)
        stream.write("abcd".toByteArray(), 1, 2)
        stream.close()
        assertEquals(listOf("x", "bc"), chunks)
    }
}
