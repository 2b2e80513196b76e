// Stand-in for the sign-in service's app registry (sign-in service, not rebuilt): one app per name.
package firebase

/**
 * Firebase throws for an uninitialized name; this stub creates one.
 */
class FirebaseApp private constructor(val name: String) {
    companion object {
        private val apps = HashMap<String, FirebaseApp>()

        fun getInstance(name: String): FirebaseApp = synchronized(apps) { apps.getOrPut(name) { FirebaseApp(name) } }
    }
}
