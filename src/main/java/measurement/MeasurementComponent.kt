package measurement

// Runs the measurement work on the thread that created it, once initialized.
class MeasurementComponent(val service: MeasurementService) {
    /**
     * The thread that constructs the component counts as the worker thread.
     */
    private val workerThread = Thread.currentThread()
    var initialized = false

    fun checkOnWorkerThread() {
            // Throws IllegalStateException off the constructing thread.
            check(Thread.currentThread() === workerThread) { "Call expected from worker thread" }
        }

    fun checkInitialized() {
            // Session work fails with IllegalStateException until initialized is set.
            check(initialized) { "Not initialized" }
        }
    }
