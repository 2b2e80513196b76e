package render

import android.os.Trace
import work.WorkOwner

class RenderScheduler : WorkOwner() {

    // Runs block inside a trace section called name.
    fun runSection(name: String, block: Runnable) {
            // endSection sits in finally so the section always closes, even when block throws.
            Trace.beginSection(name)
            try {
                block.run()
            } finally {
                Trace.endSection()
            }
        }
    }
