/*
 * Shows DispatchAdapter in two roles: kind 17 folds document changes and kind 8 keeps a progress
 * state. A kind-1 SinkOutputStream then prints both to standard output.
 */
package example

import app.handlers.DispatchAdapter
import app.handlers.SinkOutputStream
import core.Document
import core.DocumentChangeType
import core.DocumentViewChange
import java.util.TreeMap
import sink.RealSink
import state.RankedState

// Folds two changes of one document, raises a progress state, and prints both.
fun main() {
    val changes = DispatchAdapter(17)
    changes.mergeChange(DocumentViewChange(DocumentChangeType.ADDED, Document("a")))
    changes.mergeChange(DocumentViewChange(DocumentChangeType.MODIFIED, Document("a")))
    // ADDED then MODIFIED folds into one pending ADDED, so this list is [ADDED].
    val pending = (changes.target as TreeMap<*, *>).values.map { (it as DocumentViewChange).type }

    val progress = DispatchAdapter(8)
    progress.updateState(RankedState(2))

    val out = SinkOutputStream(RealSink(System.out), 1)
    out.write("pending $pending, progress level ${progress.getCurrentState()?.level}\n".toByteArray())
    // Without this flush, the short line would stay buffered, since it is under 8192 bytes.
    out.flush()
}
