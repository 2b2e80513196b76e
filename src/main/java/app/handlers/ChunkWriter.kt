/*
 * Callback that takes a byte slice: len bytes of data from off.
 */
package app.handlers

fun interface ChunkWriter {
    fun writeChunk(data: ByteArray, off: Int, len: Int)
}
