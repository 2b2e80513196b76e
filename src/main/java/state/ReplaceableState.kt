/*
 * A progress state at a level; in the tests, a later ranked state takes its place.
 */
package state

class ReplaceableState(level: Int) : ProgressState(level)
