/*
 * Wraps one target object and, depending on the constructor used and the kind value, acts in one
 * of several unrelated roles. These roles include a WebView provider-factory bridge, a fonts
 * content-provider query, a Flutter channel handler, a task continuation, an action-menu callback,
 * an ad-inspector listener, a render task, a document-change accumulator, a progress-state holder
 * and a measurement-session driver. Each method casts target to the type its role needs, so a
 * method reached with a non-null target of another type fails with ClassCastException.
 * getCurrentState and updateState share the StateHolder built for kind 8, and mergeChange fills
 * the TreeMap built for kind 17. checkForeground, onSessionActivity and startSession hand a new
 * session off to one another through the pending-session flag in prefs.
 */
package app.handlers

import account.StoredUser
import android.app.ActivityManager
import android.content.ContentProviderClient
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import auth.RequestSettings
import auth.RequestSettingsBuilder
import auth.TokenResult
import boundary.BoundaryReflection
import callbacks.ReplyCallback
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import compat.AsyncHandlers
import core.DocumentChangeType
import core.DocumentViewChange
import dispatch.CallRouter
import errors.NoBranchMatchedException
import firebase.FirebaseApp
import flow.StateHolder
import flowinternal.NullSurrogate
import flutter.ChannelCodec
import flutter.MethodCall
import flutter.MethodCallHandler
import fonts.ProviderQuery
import i18n.LocaleResources
import measurement.MeasurementComponent
import measurement.MeasurementService
import measurement.VariantHandler
import menu.MenuBuilder
import menu.MenuPresenterCallback
import menu.SubMenuBuilder
import render.RenderScheduler
import render.RenderTask
import state.FinalState
import state.InitialState
import state.ProgressState
import state.RankedState
import state.ReplaceableState
import support.ChannelBinding
import support.IndexedRunnable
import util.Assert
import webkit.WebViewProviderFactory
import widget.ActionMenuPresenter
import work.WorkOwner

import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.TreeMap

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

// Holds one target object; kind selects the role this instance plays.
class DispatchAdapter(target: Any?, val kind: Int) : WebViewProviderFactory, ProviderQuery, MethodCallHandler, Continuation<Any?, Any?>, MenuPresenterCallback, OnAdInspectorClosedListener, RenderTask {
        /**
         * Set by the primary constructor and replaced by the secondary constructors; methods read
         * it through a cast to the type their role expects.
         */
        var target: Any? = target

        /**
         * Registers a handler on a Flutter channel chosen by channelNumber. For 12, a CallRouter
         * wrapping this instance is bound to "flutter/scribe" and target stays null. For any other
         * number, a VariantHandler is bound to "flutter/navigation" and the channel is kept as
         * target. In both cases kind equals channelNumber.
         */
        constructor(messenger: MessageBridge, channelNumber: Int) : this(null, channelNumber) {
            when (channelNumber) {
                12 -> {
                    val listener = CallRouter(this, 13)
                    val channel = ChannelBinding(messenger, "flutter/scribe", ChannelCodec.INSTANCE, 23)
                    channel.setHandler(listener)
                }
                else -> {
                    val listener = VariantHandler(21)
                    val channel = ChannelBinding(messenger, "flutter/navigation", ChannelCodec.INSTANCE, 23)
                    this.target = channel
                    channel.setHandler(listener)
                }
            }
        }

        /**
         * Builds the target for the given kind. Kind 8 starts a StateHolder at InitialState for
         * getCurrentState and updateState, and 17 creates the empty TreeMap that mergeChange
         * fills. Kind 18 leaves target null, and every other kind stores a Handler on the main
         * looper.
         */
        constructor(kind: Int) : this(null, kind) {
            when (kind) {
                8 -> {
                    val initial = InitialState.INSTANCE
                    target = StateHolder(initial)
                }
                17 -> target = TreeMap<Any?, Any?>()
                18 -> {
                }
                else -> {
                    val mainLooper = Looper.getMainLooper()
                    val handler: Handler
                    // From API 28 the handler comes from AsyncHandlers; earlier releases reach the
                    // three-argument Handler constructor by reflection, passing true as its last
                    // argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        handler = AsyncHandlers.create(mainLooper)
                    } else {
                        handler = try {
                            Handler::class.java
                                .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                                .newInstance(mainLooper, null, true)
                        } catch (e: IllegalAccessException) {
                            // Reflection failures are logged and fall back to an ordinary Handler
                            // on the same looper, so construction still succeeds.
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        } catch (e: InstantiationException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        } catch (e: NoSuchMethodException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(mainLooper)
                        } catch (e: InvocationTargetException) {
                            // An exception thrown inside the constructor itself is unwrapped. A
                            // RuntimeException or Error cause is rethrown as is, and any other
                            // cause is wrapped in a RuntimeException.
                            val cause = e.cause
                            if (cause is RuntimeException) {
                                throw cause
                            }
                            if (cause is Error) {
                                throw cause
                            }
                            throw RuntimeException(cause)
                        }
                    }
                    target = handler
                }
            }
        }

        /**
         * acquireUnstableContentProviderClient returns null when no provider matches the uri;
         * query then answers null and close does nothing.
         */
        constructor(context: Context, uri: Uri) : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 3)
    
        override fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean) {
            // Closing a submenu also closes the root of its parent menu before the presenter's
            // callback, if there is one, is told.
            if (menu is SubMenuBuilder) {
                menu.parentMenu.getRootMenu().close(false)
            }
            val callback = (target as ActionMenuPresenter).callback
            callback?.onCloseMenu(menu, allMenusAreClosing)
        }

    /**
     * All four provider-factory methods need target to be a
     * WebViewProviderFactoryBoundaryInterface. createWebView, getStatics and
     * getWebkitToCompatConverter pass the returned object through
     * BoundaryReflection.castToSuppLibClass to expose it as the named boundary interface.
     */
    override fun getSupportedFeatures(): Array<String>? {
            return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
        }

    override fun query(uri: Uri, projection: Array<out String>?, selectionArgs: Array<out String>?): Cursor? {
            // A null client, left by a failed acquire, yields null rather than a cursor; a
            // RemoteException from the provider is logged and also yields null.
            val client = target as ContentProviderClient?
            if (client == null) {
                return null
            }

            try {
                // selectionArgs is bound as the argument of "query = ?", and no sort order or
                // cancellation signal is passed.
                return client.query(uri, projection, "query = ?", selectionArgs, null, null)
            } catch (e: RemoteException) {
                Log.w("FontsProvider", "Unable to query the content provider", e)
                return null
            }
        }

    override fun close() {
            // Releases the client acquired by the Context/Uri constructor; a null client is
            // skipped.
            val client = target as ContentProviderClient?
            client?.release()
        }

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface? {
            return BoundaryReflection.castToSuppLibClass(WebViewProviderBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView)) as WebViewProviderBoundaryInterface?
        }

    override fun onOpenSubMenu(subMenu: MenuBuilder?): Boolean {
            val presenter = target as ActionMenuPresenter
            val menu = presenter.menu
            // Identity check: a request to open the presenter's own menu returns false without
            // asking the callback, which also holds when both are null. Otherwise the callback
            // decides, with false when there is none.
            if (subMenu === menu) {
                return false
            }
            return presenter.callback?.onOpenSubMenu(subMenu) ?: false
        }

    // Folds a change into the one already pending for the same document.
    fun mergeChange(change: DocumentViewChange) {
            val newDocument = change.document
            val name = newDocument.key
            // Pending changes are keyed by document key in the TreeMap from kind 17, so at most
            // one change per key is held.
            val instanceMap = target as TreeMap<Any?, Any?>
            val existingChange = instanceMap.get(name) as DocumentViewChange?
            if (existingChange == null) {
                instanceMap.put(name, change)
                return
            }

            // A pending METADATA change is overwritten by any change except ADDED, so METADATA
            // after METADATA simply keeps the newer one.
            if (change.type != DocumentChangeType.ADDED && existingChange.type == DocumentChangeType.METADATA) {
                instanceMap.put(name, change)
                return

            } else if (change.type == DocumentChangeType.METADATA && existingChange.type != DocumentChangeType.REMOVED) {
                // A METADATA change keeps the pending type but takes the newer document. For
                // example, ADDED then METADATA stays ADDED with the new data.
                val newChange = DocumentViewChange(existingChange.type, newDocument)
                instanceMap.put(name, newChange)
                return

            } else if (change.type == DocumentChangeType.MODIFIED && existingChange.type == DocumentChangeType.MODIFIED) {
                val newChange = DocumentViewChange(DocumentChangeType.MODIFIED, newDocument)
                instanceMap.put(name, newChange)
                return

            } else if (change.type == DocumentChangeType.MODIFIED && existingChange.type == DocumentChangeType.ADDED) {
                // A document added and then modified before being read is still reported as ADDED,
                // with its latest contents.
                instanceMap.put(name, DocumentViewChange(DocumentChangeType.ADDED, newDocument))
                return

            } else if (change.type == DocumentChangeType.REMOVED && existingChange.type == DocumentChangeType.ADDED) {
                // ADDED then REMOVED cancel out: the key is dropped, so nothing is reported for
                // that document.
                instanceMap.remove(name)
                return

            } else if (change.type == DocumentChangeType.REMOVED && existingChange.type == DocumentChangeType.MODIFIED) {
                // MODIFIED then REMOVED becomes REMOVED but keeps the document from the earlier
                // change.
                val existingData = existingChange.document
                val newChange = DocumentViewChange(DocumentChangeType.REMOVED, existingData)
                instanceMap.put(name, newChange)
                return
            } else if (change.type == DocumentChangeType.ADDED && existingChange.type == DocumentChangeType.REMOVED) {
                // REMOVED then ADDED becomes a single MODIFIED carrying the new document.
                instanceMap.put(name, DocumentViewChange(DocumentChangeType.MODIFIED, newDocument))
                return
            } else {
                // Reached exactly when ADDED follows anything other than REMOVED, or anything
                // other than ADDED follows REMOVED.
                throw Assert.fail("Unsupported combination of changes %s after %s", change.type, existingChange.type)
            }
        }

    fun getCurrentState(): ProgressState? {
            val holder = target as StateHolder
            val nullMarker = NullSurrogate.NULL
            // Reads the holder's field through its updater. The holder stores NullSurrogate.NULL
            // for a null state, and that marker is mapped back to null here.
            var current: Any? = StateHolder.stateUpdater.get(holder)
            if (current === nullMarker) {
                current = null
            }
            return current as ProgressState?
        }

    fun setTile(name: String?, localeTag: String?): String? {
            val localeResources = target as LocaleResources
            var context2 = localeResources.context
            val resources = context2.resources
            val newIdentifier: Int
            // With no localeTag, the string is resolved in the context's current locale.
            if (localeTag == null) {
                // getIdentifier returns 0 for an unknown name, which is reported as null rather
                // than thrown.
                newIdentifier = resources.getIdentifier(name, "string", context2.getPackageName())
                return if (newIdentifier == 0) null else context2.resources.getString(newIdentifier)
            }
            val locale: Locale? = LocaleResources.localeFor(localeTag)

            val context3: Context = localeResources.context
            // The current configuration is copied before its locale is changed, so the original
            // context keeps its locale. The lookup then runs in a new configuration context built
            // from the copy.
            val configuration = Configuration(context2.resources.configuration)
            configuration.setLocale(locale)
            context2 = context3.createConfigurationContext(configuration)
            newIdentifier = context2.resources.getIdentifier(name, "string", context3.getPackageName())
            return if (newIdentifier == 0) null else context2.resources.getString(newIdentifier)
        }

    override fun getStatics(): StaticsBoundaryInterface? {
            return BoundaryReflection.castToSuppLibClass(StaticsBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface?
        }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? {
            return BoundaryReflection.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter) as WebkitToCompatConverterBoundaryInterface?
        }

    /**
     * Needs a WorkOwner target and drains whatever is pending on its queue at the time of the
     * call.
     */
    fun flushPending() {
            (target as WorkOwner).queue.drainPending()
        }

    override fun onMethodCall(call: MethodCall?, result: ReplyCallback?) {
            // Incoming calls are ignored.
        }

    // Retries until the new state is swapped in atomically.
    fun updateState(newState: ProgressState) {
            var holder: StateHolder
            var localCollision: Any?
            var localComparer: Any?
            do {
                holder = target as StateHolder
                localComparer = NullSurrogate.NULL
                // Each pass rereads the stored value, so a state written by another thread between
                // passes is taken into account.
                localCollision = StateHolder.stateUpdater.get(holder)
                if (localCollision === localComparer) {
                    localCollision = null
                }
                var nextState = localCollision as ProgressState?
                if (nextState !is ReplaceableState && nextState != InitialState.INSTANCE) {
                    if (nextState is RankedState) {
                        if (newState.level > nextState.level) {
                            nextState = newState
                        }
                    } else if (nextState !is FinalState) {
                        throw NoBranchMatchedException()
                    }
                } else {
                    nextState = newState
                }
                // The holder stores the null marker in place of null.
                if (localCollision == null) {
                    localCollision = NullSurrogate.NULL
                }
                // When the current state is kept, the update value is that same object, so a
                // successful swap leaves the holder unchanged; the expected value is the raw
                // stored value, marker included.
                if (nextState != null) {
                    localComparer = nextState
                }
            } while (!holder.updateState(localCollision, localComparer))
        }

    /**
     * Runs on the worker thread. If the session has timed out at the current time, a new session
     * is marked pending. It starts immediately only when the process importance is
     * IMPORTANCE_FOREGROUND; otherwise the flag waits for onSessionActivity.
     */
    fun checkForeground() {
            val component = target as MeasurementComponent
            component.checkOnWorkerThread()
            val service = component.service
            val prefs = service.prefs
            MeasurementService.requirePrefs(prefs)
            if (prefs.isSessionTimedOut(System.currentTimeMillis())) {
                val currentPrefs = service.prefs
                MeasurementService.requirePrefs(currentPrefs)
                currentPrefs.newSessionPending.set(true)
                // getMyMemoryState fills the passed RunningAppProcessInfo with this process's
                // state, which is read here for its importance.
                val state = ActivityManager.RunningAppProcessInfo()
                ActivityManager.getMyMemoryState(state)
                val value = state.importance
                // Only in the foreground does a session start immediately.
                if (value == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    val log = service.log
                    MeasurementService.requireLog(log)
                    log.debug.log("Detected application was in foreground")
                    startSession(System.currentTimeMillis())
                }
            }
        }

    /**
     * session is a millisecond timestamp, as when checkForeground passes
     * System.currentTimeMillis(). It is checked against the timeout, stored as the last activity
     * and handed to startSession.
     */
    fun onSessionActivity(session: Long, oob: Boolean) {
            val component = target as MeasurementComponent
            component.checkOnWorkerThread()
            component.checkInitialized()
            val service = component.service
            val prefs = service.prefs
            MeasurementService.requirePrefs(prefs)
            val expired = prefs.isSessionTimedOut(session)
            val currentPrefs = service.prefs
            // An expired session sets the pending flag and notifies the lifecycle tracker. Last
            // activity is recorded either way. A pending flag, whether set here or earlier by
            // checkForeground, starts a session at this time.
            if (expired) {
                MeasurementService.requirePrefs(currentPrefs)
                currentPrefs.newSessionPending.set(true)
                service.getLifecycleTracker().onSessionExpired()
            }
            MeasurementService.requirePrefs(currentPrefs)
            currentPrefs.lastActivity.set(session)
            if (currentPrefs.newSessionPending.get()) {
                startSession(session)
            }
        }

    fun startSession(session: Long) {
            val component = target as MeasurementComponent
            component.checkOnWorkerThread()
            val service = component.service
            // While the service is disabled nothing is written, so the pending flag stays as it
            // was.
            if (service.isEnabled()) {
                val prefs = service.prefs
                MeasurementService.requirePrefs(prefs)
                prefs.lastActivity.set(session)
                val value = SystemClock.elapsedRealtime()
                val log = service.log
                MeasurementService.requireLog(log)
                log.debug.logValue(value, "Session started, time")
                // The session id is the start time in whole seconds, so 123456 ms gives 123. The
                // id is set as the "_sid" user property, stored in prefs and sent with the "_s"
                // event.
                val sessionId = session / 1000L
                val eventLogger = service.eventLogger
                MeasurementService.requireEventLogger(eventLogger)
                eventLogger.setUserProperty(session, sessionId, "auto", "_sid")
                MeasurementService.requirePrefs(prefs)
                prefs.sessionId.set(sessionId)
                // Clearing the pending flag ends the hand-off begun by checkForeground or
                // onSessionActivity.
                prefs.newSessionPending.set(false)
                val bundle = Bundle()
                bundle.putLong("_sid", sessionId)
                MeasurementService.requireEventLogger(eventLogger)
                eventLogger.logEvent("auto", "_s", bundle, session)
                val referrer = prefs.firstReferrer.get()
                // An "_ssr" event is logged only when a first referrer is stored; isEmpty treats
                // null and "" alike.
                if (!TextUtils.isEmpty(referrer)) {
                    val bundle2 = Bundle()
                    bundle2.putString("_ffr", referrer)
                    MeasurementService.requireEventLogger(eventLogger)
                    eventLogger.logEvent("auto", "_ssr", bundle2, session)
                }
            }
        }

    override fun onAdInspectorClosed(error: AdInspectorError?) {
            val callback = target as ReplyCallback
            // An error is forwarded with its code as text, so code 3 is sent as "3"; a close
            // without error answers success with null.
            if (error != null) {
                callback.error(error.domain, error.code.toString(), error.message)
                return
            }
            callback.success(null)
        }

    /**
     * Runs an IndexedRunnable built over this instance inside the scheduler's "build overlays"
     * section.
     */
    override fun run() {
            val overlayHost = target as RenderScheduler
            val runnable = IndexedRunnable(this, 17)
            overlayHost.runSection("build overlays", runnable)
        }

    /**
     * Continuation step. Reading task.result rethrows a failure of the previous task. The token
     * comes from its TokenResult, and the FirebaseAuth instance is looked up by the app name of
     * the StoredUser target.
     */
    override fun then(task: Task<Any?>): Any? {
            val authenticationToken = task.result as TokenResult
            val firebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance((target as StoredUser).appName))
            val token = authenticationToken.token
            Preconditions.h(token)
            Preconditions.e(token)
            val tenantId = firebaseAuth.i
            // RequestSettings are built only when the value read into tenantId is non-null,
            // otherwise null is passed. Whatever the last call returns becomes the result of this
            // continuation.
            val settings: RequestSettings?
            if (tenantId != null) {
                settings = RequestSettings(RequestSettingsBuilder())
                settings.tenantId = tenantId
            } else {
                settings = null
            }
            return firebaseAuth.e.zza(firebaseAuth.a, settings, token)
        }

    /**
     * Kind 20 reports the target itself, which must then be a String; other kinds use the default
     * Object text.
     */
    override fun toString(): String {
            val delegate = target
            return when (kind) {
                20 -> delegate as String
                else -> super.toString()
            }
        }
    }
