/*
 * A submenu whose root is its parent's root, found by walking up through the parents.
 */
package menu

class SubMenuBuilder(val parentMenu: MenuBuilder) : MenuBuilder() {

    override fun getRootMenu(): MenuBuilder = parentMenu.getRootMenu()
}
