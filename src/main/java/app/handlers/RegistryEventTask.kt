/*
 * Runs one of two deliveries chosen by constructor. Kind 0 hands an entry and the exiting flag to
 * the owner's dispatcher, and kind 1 feeds a lifecycle event to a LifecycleRegistry.
 */
package app.handlers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class RegistryEventTask : Runnable {

    val kind: Int
    val source: Any?
    val target: Any?
    var exiting: Boolean = false

    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        kind = 1
        this.target = registry
        this.source = event
    }

    constructor(owner: DispatchOwner?, entry: DispatchEntry?, exiting: Boolean) {
        kind = 0
        this.source = owner
        this.target = entry
        this.exiting = exiting
    }

    override fun run() {
            when (kind) {
                // In kind 0, exiting is the value given to the constructor, and run never changes
                // it.
                0 -> (source as DispatchOwner).dispatcher.deliver(target as DispatchEntry?, exiting)
                else -> {
                    // The event reaches the registry only once.
                    if (!exiting) {
                        (target as LifecycleRegistry).handleLifecycleEvent(source as Lifecycle.Event)
                        exiting = true
                    }
                }
            }
        }
    }
