/*
 * Keeps in memory what measurement code reads and writes: session prefs in atomics, a debug logger
 * writing to the platform log, and an event logger collecting user properties and events in plain
 * collections. The lifecycle tracker and the enabled flag come from the constructor and are handed
 * back unchanged. The companion checks turn a missing part into an IllegalStateException with the
 * message "Component not created".
 */
package measurement

import android.os.Bundle
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

// The measurement service's state, prefs, log and event logger, all kept in memory.
class MeasurementService(private val lifecycleTracker: LifecycleTracker, private val enabled: Boolean = true) {
    val prefs = Prefs()
    val log = Logger()
    val eventLogger = EventLogger()

    fun isEnabled(): Boolean = enabled

    fun getLifecycleTracker(): LifecycleTracker = lifecycleTracker

    class Prefs {
        val newSessionPending = AtomicBoolean()
        /**
         * Milliseconds of the last activity; with it at 0, a now of 1_800_001 counts as timed out
         * but 1_800_000 does not, because the check is strictly greater than 30*60*1000.
         */
        val lastActivity = AtomicLong()
        val sessionId = AtomicLong()
        val firstReferrer = AtomicReference<String?>()

        // A session times out after 30 minutes without activity.
        fun isSessionTimedOut(now: Long): Boolean = now - lastActivity.get() > 30 * 60 * 1000L
    }

    class Logger {
        val debug = Debug()
    }

    class Debug {
        fun log(message: String) {
                Log.d("Measurement", message)
            }

        fun logValue(value: Any?, message: String) {
                Log.d("Measurement", "$message: $value")
            }
        }

    class EventLogger {
        val userProperties = HashMap<String, Any?>()
        /**
         * Event names with their bundles, in the order they were logged; the tests read these
         * back.
         */
        val events = ArrayList<Pair<String, Bundle>>()

        fun setUserProperty(timestamp: Long, value: Any?, origin: String, name: String) {
                userProperties[name] = value
            }

        fun logEvent(origin: String, name: String, params: Bundle, timestamp: Long) {
                events.add(name to params)
            }
        }

    fun interface LifecycleTracker {
        fun onSessionExpired()
    }

    companion object {
        fun requirePrefs(prefs: Prefs?): Prefs = checkNotNull(prefs) { "Component not created" }

        fun requireLog(log: Logger?): Logger = checkNotNull(log) { "Component not created" }

        fun requireEventLogger(eventLogger: EventLogger?): EventLogger = checkNotNull(eventLogger) { "Component not created" }
    }
}
