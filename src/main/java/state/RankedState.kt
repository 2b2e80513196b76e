/*
 * A progress state at a level; in the tests, a state of equal level doesn't replace it.
 */
package state

class RankedState(level: Int) : ProgressState(level)
