/*
 * A menu that starts open; close only clears isOpen, and its root is itself.
 */
package menu

open class MenuBuilder {
    var isOpen = true

    open fun getRootMenu(): MenuBuilder = this

    fun close(allMenusAreClosing: Boolean) {
            isOpen = false
        }
    }
