/**
 * A menu widget that ignores key presses while bMenuPopping is set and lets the base menu handle
 * messages first. It clears the flag on creation and passes menu item and drawing notifications up
 * to its parent, reporting them as handled.
 */
public class widgetMenu extends korWidgetMenu {
	public boolean bMenuPopping;

	@Override
	public boolean message(int msg, int data1, Object data2) {
		if (msg == MSG_KEY_PRESSED && bMenuPopping)
			return true;

		if (super.message(msg, data1, data2))
			return true;

		switch (msg) {
		case MSG_WIDGET_CREATE: {
			bMenuPopping = false;
		}
			break;

		// forward these messages to the parent
		case MSG_WIDGET_MENU_ITEMHILIGHTED:
		case MSG_WIDGET_MENU_DRAWITEM:
		case MSG_WIDGET_MENU_HILIGHTITEM:
		case MSG_WIDGET_MENU_DRAWBG:
		case MSG_WIDGET_MENU_HILIGHTBG:
		case MSG_WIDGET_MENU_ITEMMINUS:
		case MSG_WIDGET_MENU_ITEMPLUS:
		case MSG_WIDGET_MENU_ITEMSELECTED: {
			tossNowToParent(msg, data1, data2);
		}
			return true;
		}

		return false;
	}

}
