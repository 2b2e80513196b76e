/*
 * Gives a Dispatcher that delivers an entry, possibly null, with an exiting flag.
 */
package app.handlers

interface DispatchOwner {
    val dispatcher: Dispatcher

    fun interface Dispatcher {
        fun deliver(entry: DispatchEntry?, exiting: Boolean)
    }
}
