/*
 * Checks how DispatchAdapter wires itself to the object it is built with: a message bridge, a
 * WebView boundary factory, a menu presenter, a render scheduler, a reply callback or a stored
 * user. Fakes record what reaches them, such as the handlers put on the bridge or the calls made
 * through a proxy. Each test compares those records with what it expects.
 */
package app.handlers

import account.StoredUser
import android.webkit.WebView
import auth.RequestSettings
import auth.TokenResult
import callbacks.ReplyCallback
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import dispatch.CallRouter
import firebase.FirebaseApp
import flutter.MethodCall
import flutter.MethodCallHandler
import java.lang.reflect.InvocationHandler
import menu.MenuBuilder
import menu.MenuPresenterCallback
import menu.SubMenuBuilder
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTrace
import render.RenderScheduler
import support.ChannelBinding
import widget.ActionMenuPresenter

@RunWith(RobolectricTestRunner::class)
class DispatchAdapterWiringTest {

    // Records each reply as a list: the result, or the error's three parts.
    class Replies : ReplyCallback {
        /**
         * One list per reply, so a success and an error stay apart by their length.
         */
        val replies = ArrayList<List<Any?>>()

        override fun success(result: Any?) {
            replies.add(listOf(result))
        }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
            replies.add(listOf(errorCode, errorMessage, errorDetails))
        }
    }

    @Test
    fun channelsRegisterTheirHandlersOnTheBridge() {
        val handlers = HashMap<String, MethodCallHandler?>()
        val bridge = object : MessageBridge {
            override fun setMessageHandler(channel: String, handler: MethodCallHandler?) {
                handlers[channel] = handler
            }
        }
        val reply = Replies()
        // Kind 12 keeps no target and puts a CallRouter that points back to itself on
        // flutter/scribe.
        val scribe = DispatchAdapter(bridge, 12)
        assertNull(scribe.target)
        assertSame(scribe, (handlers["flutter/scribe"] as CallRouter).target)
        handlers["flutter/scribe"]!!.onMethodCall(MethodCall("Scribe.isFeatureAvailable", null), reply)
        // Scribe.isFeatureAvailable gets no reply at all, so the list stays empty.
        assertTrue(reply.replies.isEmpty())

        val navigation = DispatchAdapter(bridge, 1)
        // Kind 1 keeps a channel binding named flutter/navigation as its target.
        assertEquals("flutter/navigation", (navigation.target as ChannelBinding).name)
        handlers["flutter/navigation"]!!.onMethodCall(MethodCall("popRoute", null), reply)
        // popRoute is answered with success(null), recorded as a one-item list.
        assertEquals(listOf(listOf(null)), reply.replies)
    }

    @Test
    fun providerFactoryProxiesTheBoundaryHandlers() {
        val invoked = ArrayList<String>()
        val handler = InvocationHandler { _, method, _ -> invoked.add(method.name); "proxied" }
        val factory = object : WebViewProviderFactoryBoundaryInterface {
            override val supportedFeatures = arrayOf("VISUAL_STATE_CALLBACK", "OFF_SCREEN_PRERASTER")
            override val statics = handler
            override val webkitToCompatConverter: InvocationHandler? = null

            override fun createWebView(webView: WebView) = handler
        }
        val adapter = DispatchAdapter(factory, 0)
        assertArrayEquals(factory.supportedFeatures, adapter.getSupportedFeatures())
        // createWebView wraps the returned handler in a proxy, so toString goes through that
        // handler.
        assertEquals("proxied", adapter.createWebView(WebView(RuntimeEnvironment.getApplication())).toString())
        assertEquals("proxied", adapter.getStatics().toString())
        assertEquals(listOf("toString", "toString"), invoked)
        // A null converter handler gives null, not a proxy.
        assertNull(adapter.getWebkitToCompatConverter())
    }

    @Test
    fun menuCallbacksReachThePresentersCallback() {
        val root = MenuBuilder()
        val sub = SubMenuBuilder(root)
        val other = MenuBuilder()
        val calls = ArrayList<Any?>()
        val callback = object : MenuPresenterCallback {
            override fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean) {
                // Records root.isOpen as well, to see whether the root was closed before the
                // callback ran.
                calls.add(listOf(menu, allMenusAreClosing, root.isOpen))
            }

            override fun onOpenSubMenu(subMenu: MenuBuilder?) = calls.add(subMenu)
        }
        val adapter = DispatchAdapter(ActionMenuPresenter(root, callback), 0)
        // The presenter's own menu is not handed to the callback, and the call gives false.
        assertFalse(adapter.onOpenSubMenu(root))
        // Any other menu goes to onOpenSubMenu, whose true is passed back.
        assertTrue(adapter.onOpenSubMenu(other))
        adapter.onCloseMenu(sub, true)
        // Closing sub reaches the callback with true, after its root menu has been closed.
        assertEquals(listOf(other, listOf(sub, true, false)), calls)
        assertFalse(DispatchAdapter(ActionMenuPresenter(root, null), 0).onOpenSubMenu(other))
    }

    @Test
    fun renderTaskDrainsPendingWorkInsideItsSection() {
        val scheduler = RenderScheduler()
        val ran = ArrayList<Any>()
        scheduler.queue.add { ran.add(ShadowTrace.getCurrentSections().toList()) }
        // The second task queues a third, which the drain picks up in the same run.
        scheduler.queue.add { ran.add(2); scheduler.queue.add { ran.add(3) } }
        DispatchAdapter(scheduler, 0).run()
        // All the work runs in order inside one build overlays trace section.
        assertEquals(listOf(listOf("build overlays"), 2, 3), ran)
        assertTrue(scheduler.queue.isEmpty())
    }

    @Test
    fun adInspectorClosingIsReported() {
        val reply = Replies()
        val adapter = DispatchAdapter(reply, 0)
        // An error is replied as error(domain, code as a string, message), so 3 becomes "3"; a
        // null error gives success(null).
        adapter.onAdInspectorClosed(AdInspectorError(3, "not in test mode", "inspector"))
        adapter.onAdInspectorClosed(null)
        assertEquals(listOf(listOf("inspector", "3", "not in test mode"), listOf(null)), reply.replies)
    }

    @Test
    fun authContinuationSendsTheTokenWithTheTenant() {
        val adapter = DispatchAdapter(StoredUser("plain"), 0)
        // For an app without a tenant id, the continuation's task holds null.
        assertNull((adapter.then(Task(TokenResult("token"))) as Task<*>).result)
        // An empty token raises IllegalArgumentException, a null token NullPointerException, and a
        // failed task passes out its RuntimeException.
        assertThrows(IllegalArgumentException::class.java) { adapter.then(Task(TokenResult(""))) }
        assertThrows(NullPointerException::class.java) { adapter.then(Task(TokenResult(null))) }
        assertThrows(RuntimeException::class.java) { adapter.then(Task(null, IllegalStateException("failed"))) }

        // The value set in field i of the auth client for app tenanted is expected back as the
        // sent settings' tenantId.
        FirebaseAuth.getInstance(FirebaseApp.getInstance("tenanted")).i = "tenant-1"
        val sent = DispatchAdapter(StoredUser("tenanted"), 0).then(Task(TokenResult("token"))) as Task<*>
        assertEquals("tenant-1", (sent.result as RequestSettings).tenantId)
    }
}
