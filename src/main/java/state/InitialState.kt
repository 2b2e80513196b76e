/*
 * The single shared progress state at level zero, where kind-8 adapters start.
 */
package state

class InitialState private constructor() : ProgressState(0) {
    companion object {
        val INSTANCE = InitialState()
    }
}
