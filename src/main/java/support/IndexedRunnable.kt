package support

import app.handlers.DispatchAdapter

// Runs the action that index selects on target.
class IndexedRunnable(val target: Any?, val index: Int) : Runnable {

    override fun run() {
            when (index) {
                // Only index 17 acts; target must then be a DispatchAdapter or a
                // ClassCastException follows.
                17 -> (target as DispatchAdapter).flushPending()
            }
        }
    }
