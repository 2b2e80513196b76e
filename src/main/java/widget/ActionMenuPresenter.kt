package widget

import menu.MenuBuilder
import menu.MenuPresenterCallback

// Presents menu and reports its opening and closing to callback.
class ActionMenuPresenter(val menu: MenuBuilder?, var callback: MenuPresenterCallback?)
