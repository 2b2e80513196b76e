package flow

import flowinternal.NullSurrogate
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// Holds one state, swapped by compare-and-set; null is kept as NullSurrogate.NULL.
class StateHolder(initial: Any?) {
    /**
     * The field updater demands a volatile field that is not private to this class, hence both
     * annotations.
     */
    @Volatile
    @JvmField
    var state: Any? = initial ?: NullSurrogate.NULL

    /**
     * Compares by identity: expected must be the very object read, and NullSurrogate.NULL stands
     * for null.
     */
    fun updateState(expected: Any?, update: Any?): Boolean = stateUpdater.compareAndSet(this, expected, update)

    companion object {
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateHolder::class.java, Any::class.java, "state")
    }
}
