/*
 * Told when a menu closes, and asked whether a submenu that opens is handled.
 */
package menu

interface MenuPresenterCallback {
    fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean)

    fun onOpenSubMenu(subMenu: MenuBuilder?): Boolean
}
