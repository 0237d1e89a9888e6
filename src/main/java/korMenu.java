/*
 * Provides a skinned, scrollable list menu on korDest. On the create message the handler builds
 * four named child widgets, lets the subclass add items through menuCommand, and sizes everything
 * from the korMenuSkin named in obj. Key presses move the selection and its scroll window, or
 * forward item commands. Widget paint callbacks become draw commands to the subclass, one per
 * visible row. select keeps items_selected inside the window items_scroll to items_scroll +
 * items_visible - 1.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class korMenu extends korDest {

	public static final int MSG_MENU_POPULATE = 0x118;
	public static final int MSG_MENU_SKINAPPLIED = 0x119;
	public static final int MSG_MENU_DRAWTITLE = 0x11D;
	public static final int MSG_MENU_DRAWCAPTION = 0x11E;
	public static final int MSG_MENU_DRAWITEM = 0x11F;
	public static final int MSG_MENU_DRAWITEMHIGHLIGHT = 0x120;
	public static final int MSG_MENU_DRAWITEMBG = 0x121;
	public static final int MSG_MENU_DRAWSCROLL = 0x11C;
	public static final int MSG_MENU_ITEMSELECT = 0x122;
	public static final int MSG_MENU_ITEMPLUS = 0x123;
	public static final int MSG_MENU_ITEMMINUS = 0x124;

	static final int KORMENU_WIDGETID_TITLE = 0x01;
	static final int KORMENU_WIDGETID_CAPTION = 0x02;
	static final int KORMENU_WIDGETID_ITEMS = 0x03;
	static final int KORMENU_WIDGETID_SCROLL = 0x04;
	
	public static final int KOR_MENU_MAXITEMS = 128;
	
	private korWidget widget_title;
	private korWidget widget_caption;
	private korWidget widget_items;
	private korWidget widget_scroll;

	private Object[] items;
	private int items_visible;
	private int items_count;
	private int items_selected;
	private int items_scroll;
	private int items_max;
	private int items_stride;
	private int items_wide;
	private int items_high;
	
	private Hashtable images;
	
	public abstract void menuCommand(Object item, int command, Object param);
	
	public final void addItem(Object item) {
		// Items beyond KOR_MENU_MAXITEMS are dropped without notice. items exists only after
		// MSG_DEST_CREATE allocates it, and only items added during MSG_MENU_POPULATE reach the
		// skin's count and items_max.
		if (items_count >= KOR_MENU_MAXITEMS) return;
		items[items_count++] = item;
	}

	public final boolean message(int msg, int param, Object obj) {

		switch (msg) {
			
			// skinnable menu is initialized
			case MSG_DEST_CREATE:
			{
				// set/load skin object for this menu
				String skin_name = (String) obj;
				korMenuSkin skin = korMenuSkin.getSkin(skin_name);

				// send INIT to user
				menuCommand(null, MSG_DEST_CREATE, obj);
				setOpaque(true);

				// make some widgets
				widget_title = new korWidgetDelegate(KORMENU_WIDGETID_TITLE);
				widget_title.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT, null);
				add(widget_title, "title");
				widget_caption = new korWidgetDelegate(KORMENU_WIDGETID_CAPTION);
				widget_caption.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT, null);
				add(widget_caption, "caption");
				widget_items = new korWidgetDelegate(KORMENU_WIDGETID_ITEMS);
				widget_items.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT, null);
				add(widget_items, "items");
				widget_scroll = new korWidgetDelegate(KORMENU_WIDGETID_SCROLL);
				widget_scroll.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT, null);
				add(widget_scroll, "scroll");

				// populate menu items, apply skin
				items_count = 0;
				items_selected = 0;
				items_scroll = 0;
				items = new Object[KOR_MENU_MAXITEMS];
				menuCommand(null, MSG_MENU_POPULATE, null);
				// Order matters: the skin needs the item count before _apply derives visible rows
				// from it. items_max fixes the selection limit at the populated count, which is -1
				// with no items.
				skin._setItemCount(items_count);
				items_max = items_count - 1;
				skin._apply(this);
				items_visible = skin.getVisibleItems();
				items_stride = skin.getItemStride();
				items_wide = skin.getItemWidth();
				items_high = skin.getItemHeight();

				// no scroll bar needed
				if (items_count <= items_visible) widget_scroll.hide();
				
				// share the skin's image table
				images = skin.getImages();

				menuCommand(null, MSG_MENU_SKINAPPLIED, getBG());
				return true;
			}

			// skinnable menu is destroyed
			case MSG_DEST_DESTROY:
			{
				menuCommand(null, MSG_DEST_DESTROY, obj);
				for (int i = 0 ; i < items_count ; i++) items[i] = null;
				items = null;
				widget_title = null;
				widget_caption = null;
				widget_items = null;
				widget_scroll = null;
				return true;
			}
			
			// navigation input
			case MSG_KEY_PRESSED:
			{
				switch (param) {
					case KEY_DOWN:
					// Selection stops at both ends rather than wrapping.
					if (items_selected < items_max) select(items_selected+1);
					break;
					case KEY_UP:
					if (items_selected > 0) select(items_selected-1);
					break;
					case KEY_LEFT:
					// Left and right don't move the selection; they send ITEMMINUS or ITEMPLUS
					// with the selected item.
					menuCommand(items[items_selected], korMenu.MSG_MENU_ITEMMINUS, null);
					break;
					case KEY_RIGHT:
					menuCommand(items[items_selected], korMenu.MSG_MENU_ITEMPLUS, null);
					break;
					case KEY_SELECT:
					case KEY_FIRE:
					menuCommand(items[items_selected], korMenu.MSG_MENU_ITEMSELECT, null);
					break;
				}
				return true;
			}

			// other events are passed on to the user
			case MSG_SOFTKEY_NEG:
			case MSG_SOFTKEY_POS:
			case MSG_DEST_ACTIVATING:
			case MSG_DEST_ACTIVATED:
			case 4099:
			{
				menuCommand(null, msg, obj);
				return true;
			}
			
			// widget drawing callback
			case MSG_WIDGET_PAINT:
			{
				Graphics g = (Graphics) obj;
				switch (param) {
					
					case KORMENU_WIDGETID_TITLE:
					menuCommand(null, MSG_MENU_DRAWTITLE, g);
					break;
					
					case KORMENU_WIDGETID_CAPTION:
					menuCommand(null, MSG_MENU_DRAWCAPTION, g);
					break;
					
					case KORMENU_WIDGETID_SCROLL:
					menuCommand(null, MSG_MENU_DRAWSCROLL, g);
					break;

					case KORMENU_WIDGETID_ITEMS:
					int item_y = 0;
					// The highlight is drawn first, beneath the rows, at the selected row's offset
					// within the window: selected 5, top 3 and stride 20 give y = 40.
					int item_active_y = (items_selected - items_scroll) * items_stride;
					g.translate(0, item_active_y);
					menuCommand(items[items_selected], MSG_MENU_DRAWITEMHIGHLIGHT, g);
					g.translate(0, -item_active_y);
					// Each row translates the origin to its slot and back, so the subclass draws
					// every row at y = 0. The selected row gets no background so the highlight
					// under it stays visible.
					for (int i = 0 ; i < items_visible ; i++) {
						g.translate(0, item_y);
						int item_num = items_scroll + i;
						// draw background for items that are not highlighted
						if (item_num != items_selected)
							menuCommand(items[item_num], MSG_MENU_DRAWITEMBG, g);
						menuCommand(items[item_num], MSG_MENU_DRAWITEM, g);
						g.translate(0, -item_y);
						item_y += items_stride;
					}
					break;
					
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the selection and shifts items_scroll only as far as needed to keep it visible. With 4
	 * visible rows and top 0, selecting 5 sets the top to 5 - 4 + 1 = 2.
	 */
	private final void select(int i) {
		if (i == items_selected) return;
		items_selected = i;
		// scroll menu up?
		if (items_selected < items_scroll) items_scroll = items_selected;
		// scroll menu down?
		if (items_selected >= (items_scroll+items_visible))
			items_scroll = items_selected - items_visible + 1;
		// force widget redraw
		widget_scroll.touch();
		widget_items.touch();
	}

	// public accessors / modifiers

	public final int getItemWidth() {
		return items_wide;
	}

	public final int getItemHeight() {
		return items_high;
	}
	
	public final int getTitleWidth() {
		return widget_title.getWidth();
	}

	public final int getTitleHeight() {
		return widget_title.getHeight();
	}

	public final int getCaptionWidth() {
		return widget_caption.getWidth();
	}

	public final int getCaptionHeight() {
		return widget_caption.getHeight();
	}

	public final korWidget getTitleWidget() {
		return widget_title;
	}

	public final korWidget getCaptionWidget() {
		return widget_caption;
	}
	
	public final korWidget getItemsWidget() {
		return widget_items;
	}
	
	public final korWidget getScrollWidget() {
		return widget_scroll;
	}

	/**
	 * Reads the skin's image table, which is set once MSG_DEST_CREATE has run.
	 */
	public final Image getImage(String imgname) {
		return (Image) images.get(imgname);
	}
	
	public final int getItemsCount() {
		return items_count;
	}
	
	public final int getItemsVisible() {
		return items_visible;
	}
	
	/**
	 * Index of the first visible item.
	 */
	public final int getItemsTop() {
		return items_scroll;
	}
	
}
