/*
 * Checks that RegistryEventTask either forwards one lifecycle event to a registry or hands one
 * entry to an owner's dispatcher, depending on the constructor that built it.
 */
package app.handlers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class RegistryEventTaskTest {

    @Test
    fun forwardsTheEventToTheRegistryOnce() {
        val owner = object : LifecycleOwner {
            // createUnsafe skips the main-thread check, so the registry works in a plain JUnit
            // run.
            override val lifecycle = LifecycleRegistry.createUnsafe(this)
        }
        val registry = owner.lifecycle
        val events = ArrayList<Lifecycle.Event>()
        registry.addObserver(LifecycleEventObserver { _, event -> events.add(event) })
        val task = RegistryEventTask(registry, Lifecycle.Event.ON_CREATE)
        task.run()
        // A second run adds no event: only one ON_CREATE is recorded and the state stays CREATED.
        task.run()
        assertEquals(Lifecycle.State.CREATED, registry.currentState)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE), events)
    }

    @Test
    fun deliversTheEntryThroughTheOwnersDispatcher() {
        val delivered = ArrayList<Pair<DispatchEntry?, Boolean>>()
        val owner = object : DispatchOwner {
            override val dispatcher = DispatchOwner.Dispatcher { entry, exiting -> delivered.add(entry to exiting) }
        }
        val entry = object : DispatchEntry {}
        // The entry and the true exiting flag must reach the dispatcher as given.
        RegistryEventTask(owner, entry, true).run()
        assertEquals(1, delivered.size)
        assertSame(entry, delivered[0].first)
        assertEquals(true, delivered[0].second)
    }
}
