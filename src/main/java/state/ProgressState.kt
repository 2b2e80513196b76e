/*
 * Base class of the progress states, each carrying an integer level.
 */
package state

abstract class ProgressState(val level: Int)
