/*
 * A progress state at a level; in the tests, no later update replaces it.
 */
package state

class FinalState(level: Int) : ProgressState(level)
