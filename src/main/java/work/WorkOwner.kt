package work

import java.util.concurrent.ConcurrentLinkedQueue

// Owns a queue of pending work.
open class WorkOwner {
    val queue = PendingQueue()

    class PendingQueue : ConcurrentLinkedQueue<Runnable>() {

        // Runs the queued work in order until the queue is empty.
        fun drainPending() {
                // Work queued while draining also runs before this returns.
                while (true) {
                    val work = poll() ?: return
                    work.run()
                }
            }
        }
    }
