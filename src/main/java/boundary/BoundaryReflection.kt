package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryReflection {
    // Wraps handler in a proxy of clazz; a null handler gives null.
    fun castToSuppLibClass(clazz: Class<*>, handler: InvocationHandler?): Any? {
            if (handler == null) {
                return null
            }
            // The proxy implements only clazz, so every call on it reaches handler, toString
            // included.
            return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz), handler)
        }
    }
