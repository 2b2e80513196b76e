/*
 * Checks under Robolectric what DispatchAdapter does for the kind number or object it is built
 * with. Each test makes its own adapter and, where needed, reads or replaces its target to see the
 * state it works on: a TreeMap of pending changes, a state holder, a handler or a provider client.
 * In the measurement tests, the service's in-memory prefs and event logger record what the adapter
 * did. The order of calls there matters, because each session start updates those prefs.
 */
package app.handlers

import android.content.ContentProvider
import android.content.ContentProviderClient
import android.content.ContentValues
import android.content.ContextWrapper
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import core.Document
import core.DocumentChangeType.ADDED
import core.DocumentChangeType.METADATA
import core.DocumentChangeType.MODIFIED
import core.DocumentChangeType.REMOVED
import core.DocumentViewChange
import errors.NoBranchMatchedException
import flow.StateHolder
import i18n.LocaleResources
import java.util.TreeMap
import measurement.MeasurementComponent
import measurement.MeasurementService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.FinalState
import state.InitialState
import state.RankedState
import state.ReplaceableState

@RunWith(RobolectricTestRunner::class)
class DispatchAdapterAndroidTest {

    /**
     * Each rule gives two changes of key k, the pending type expected after them, and whether the
     * first document object is kept; a fresh adapter per rule keeps the rules apart.
     */
    @Test
    fun mergeChangeFoldsEachPairingByTheRules() {
        // first, then second -> the pending type and whether it holds the first document
        val rules = listOf(
            Triple(ADDED, MODIFIED, ADDED to false),
            Triple(MODIFIED, REMOVED, REMOVED to true),
            Triple(MODIFIED, MODIFIED, MODIFIED to false),
            Triple(METADATA, MODIFIED, MODIFIED to false),
            Triple(ADDED, METADATA, ADDED to false),
            Triple(REMOVED, ADDED, MODIFIED to false),
        )
        for ((first, second, expected) in rules) {
            val adapter = DispatchAdapter(17)
            val old = Document("k")
            adapter.mergeChange(DocumentViewChange(first, old))
            adapter.mergeChange(DocumentViewChange(second, Document("k")))
            // Pending changes sit in a TreeMap keyed by document key, so the two changes of k fold
            // into one entry.
            val pending = (adapter.target as TreeMap<*, *>)["k"] as DocumentViewChange
            assertEquals("$first then $second", expected.first, pending.type)
            // Among these rules only MODIFIED then REMOVED keeps the earlier document; the others
            // keep the later one.
            assertEquals("$first then $second", expected.second, pending.document === old)
        }
        val adapter = DispatchAdapter(17)
        adapter.mergeChange(DocumentViewChange(ADDED, Document("k")))
        adapter.mergeChange(DocumentViewChange(REMOVED, Document("k")))
        // ADDED then REMOVED cancels out and leaves no pending entry.
        assertTrue((adapter.target as TreeMap<*, *>).isEmpty())
        adapter.mergeChange(DocumentViewChange(ADDED, Document("k")))
        // A second ADDED for a pending ADDED raises an AssertionError, and so does METADATA after
        // a pending REMOVED of key r.
        assertThrows(AssertionError::class.java) { adapter.mergeChange(DocumentViewChange(ADDED, Document("k"))) }
        adapter.mergeChange(DocumentViewChange(REMOVED, Document("r")))
        assertThrows(AssertionError::class.java) { adapter.mergeChange(DocumentViewChange(METADATA, Document("r"))) }
    }

    @Test
    fun updateStateSwapsOnlyByTheRules() {
        val adapter = DispatchAdapter(8)
        assertSame(InitialState.INSTANCE, adapter.getCurrentState())
        adapter.updateState(ReplaceableState(5))
        val ranked = RankedState(2)
        adapter.updateState(ranked)
        assertSame(ranked, adapter.getCurrentState())
        // A ranked state of equal level leaves the current instance in place.
        adapter.updateState(RankedState(2))
        assertSame(ranked, adapter.getCurrentState())
        val final = FinalState(3)
        adapter.updateState(final)
        // Once a final state is current, even a ranked state of higher level is refused.
        adapter.updateState(RankedState(9))
        assertSame(final, adapter.getCurrentState())

        // A holder built with null stores the null surrogate, which getCurrentState reports as
        // null and which updateState can't match, so updateState throws.
        adapter.target = StateHolder(null)
        assertNull(adapter.getCurrentState())
        assertThrows(NoBranchMatchedException::class.java) { adapter.updateState(RankedState(1)) }
    }

    @Test
    fun otherKindsHoldAnAsyncMainLooperHandler() {
        // Kind 0 keeps a Handler on the main looper as its target.
        val handler = DispatchAdapter(0).target as Handler
        assertSame(Looper.getMainLooper(), handler.looper)
        var ran = false
        val message = Message.obtain(handler) { ran = true }
        handler.sendMessage(message)
        // Sending through this handler marks the message as asynchronous.
        assertTrue(message.isAsynchronous)
        assertFalse(ran)
        // The callback runs only when the test idles the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
    }

    /**
     * A provider that echoes its inputs in one row: the uri, the first projection column, the
     * selection and the first selection argument.
     */
    class FontsProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(arrayOf("uri", "column", "selection", "arg"))
            cursor.addRow(arrayOf(uri.toString(), projection!![0], selection, selectionArgs!![0]))
            return cursor
        }

        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun queriesTheFontsProviderAndReleasesIt() {
        Robolectric.setupContentProvider(FontsProvider::class.java, "fonts.app")
        val uri = Uri.parse("content://fonts.app/fonts")
        val adapter = DispatchAdapter(RuntimeEnvironment.getApplication(), uri)
        val cursor = adapter.query(uri, arrayOf("file_id"), arrayOf("name=Serif"))!!
        assertTrue(cursor.moveToFirst())
        // The selection query = ? comes from the adapter, since the test passes only a projection
        // and arguments.
        assertEquals(listOf(uri.toString(), "file_id", "query = ?", "name=Serif"), (0..3).map { cursor.getString(it) })
        adapter.close()
        // close must release the provider client that the adapter holds as its target.
        assertTrue(shadowOf(adapter.target as ContentProviderClient).isReleased)

        // With no provider for the authority, query gives null and close still returns without
        // throwing.
        val none = DispatchAdapter(RuntimeEnvironment.getApplication(), Uri.parse("content://no.provider/fonts"))
        assertNull(none.query(uri, null, arrayOf("x")))
        none.close()
    }

    @Test
    fun setTileLooksUpStringsInTheGivenLocale() {
        // Reporting the package as android is what lets cancel resolve; with the plain app
        // context, the last check expects null.
        val framework = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getPackageName() = "android"
        }
        val adapter = DispatchAdapter(LocaleResources(framework), 0)
        assertEquals("Cancel", adapter.setTile("cancel", null))
        // fr gives the French string for that call only; the next call without a locale gives
        // Cancel again.
        assertEquals("Annuler", adapter.setTile("cancel", "fr"))
        assertEquals("Cancel", adapter.setTile("cancel", null))
        assertNull(adapter.setTile("no_such_string", null))
        assertNull(adapter.setTile("no_such_string", "fr"))
        assertNull(DispatchAdapter(LocaleResources(RuntimeEnvironment.getApplication()), 0).setTile("cancel", null))
    }

    @Test
    fun measurementStartsSessionsOnExpiryAndInTheForeground() {
        var expiries = 0
        val service = MeasurementService({ expiries++ })
        val component = MeasurementComponent(service)
        val adapter = DispatchAdapter(component, 0)
        // Until the component is marked initialized, session activity throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { adapter.onSessionActivity(1L, false) }
        component.initialized = true
        service.prefs.firstReferrer.set("ref")

        val start = 4_000_012_345L
        // A session starts: onSessionExpired runs once, and the id is the time in whole seconds,
        // 4_000_012_345 / 1000 = 4_000_012, stored as _sid and sent with _s.
        adapter.onSessionActivity(start, false)
        assertEquals(1, expiries)
        assertEquals(4_000_012L, service.prefs.sessionId.get())
        assertEquals(4_000_012L, service.eventLogger.userProperties["_sid"])
        val events = service.eventLogger.events
        // _s is logged first, then _ssr, which carries the first referrer as _ffr.
        assertEquals(listOf("_s", "_ssr"), events.map { it.first })
        assertEquals(4_000_012L, events[0].second.getLong("_sid"))
        assertEquals("ref", events[1].second.getString("_ffr"))

        // Twenty-nine minutes later, no expiry and no new event are expected, within the 30-minute
        // limit in Prefs.
        adapter.onSessionActivity(start + 29 * 60 * 1000L, false)
        assertEquals(1, expiries)
        assertEquals(2, events.size)

        // With the referrer cleared, the foreground check is expected to log only _s.
        service.prefs.firstReferrer.set("")
        val before = System.currentTimeMillis()
        adapter.checkForeground()
        assertEquals(listOf("_s", "_ssr", "_s"), events.map { it.first })
        // checkForeground reads the clock, so the new id is at least the test's start time in
        // seconds, and the pending flag ends cleared.
        assertTrue(service.prefs.sessionId.get() >= before / 1000)
        assertFalse(service.prefs.newSessionPending.get())
    }

    @Test
    fun disabledMeasurementRecordsNothing() {
        val service = MeasurementService({}, false)
        val adapter = DispatchAdapter(MeasurementComponent(service).apply { initialized = true }, 0)
        adapter.onSessionActivity(4_000_012_345L, false)
        assertTrue(service.eventLogger.events.isEmpty())
        assertEquals(0L, service.prefs.sessionId.get())
        // When disabled, the adapter logs nothing and leaves the session id at 0, yet the
        // new-session flag ends set.
        assertTrue(service.prefs.newSessionPending.get())
    }

    @Test
    fun kindTwentyNamesItselfByItsString() {
        // Kind 20 uses the given string as its toString.
        assertEquals("name", DispatchAdapter("name", 20).toString())
    }
}
