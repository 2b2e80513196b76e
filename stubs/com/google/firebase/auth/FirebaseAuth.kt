// Stand-in for the sign-in service's auth client (sign-in service, not rebuilt): requests go nowhere.
package com.google.firebase.auth

import auth.RequestSettings
import com.google.android.gms.tasks.Task
import firebase.FirebaseApp

class FirebaseAuth private constructor(@JvmField val a: FirebaseApp) {
    // The tenant id of the app.
    @JvmField
    var i: String? = null

    @JvmField
    val e = Api()

    // Takes auth requests; each answer is a finished task holding the settings that were sent.
    class Api {
        fun zza(app: FirebaseApp, settings: RequestSettings?, token: String?): Task<RequestSettings?> = Task(settings)
    }

    companion object {
        private val instances = HashMap<FirebaseApp, FirebaseAuth>()

        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth(app) } }
    }
}
