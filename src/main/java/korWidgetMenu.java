/*
 * Vertical menu of up to 16 item ids, one of them highlighted and kept in view by scrolling. The
 * menu draws nothing itself. For each visible row it sends draw or highlight messages with the
 * item id through message(), translated to the row's top. Arrow and select keys become item
 * messages the same way. This class leaves those messages unhandled, so an overriding handler does
 * the drawing and acting. Items, item size and gap should be set before MSG_WIDGET_CREATE.
 */
import javax.microedition.lcdui.Graphics;

public class korWidgetMenu extends korWidget
{
	private int          scroll_position;
	private int          scroll_visible;
	private int          scroll_max;

	private int          item_count;
	private int          item_width;
	private int          item_height;
	private int          item_hilighted_height;
	private int          item_gap;

	public  int[]        item_ids;
	public  int          item_hilighted;

	private String       scroll_id;
	private korTarget    scroll_indicator;

	/**
	 * Extra addItem calls beyond this cap are silently ignored.
	 */
	private static int   ITEM_MAX = 16;

	public final void addItem(int id)
	{
		if (item_count >= ITEM_MAX)
			return;

		if (item_ids == null)
			item_ids = new int[ITEM_MAX];

		item_ids[item_count++] = id;
	}

	public final void clearItems()
	{
		// Keeps the array and the current highlight; only the count is reset.
		item_count = 0;
	}

	public final void setItemSize(int w, int h, int hh)
	{
	item_width           = w;
	item_height          = h;
	item_hilighted_height = hh;
	}

	public final void setItemGap(int gap)
	{
		item_gap = gap;
	}

	public final void setSizeViaItems(int menu_height)
	{
		scroll_visible = item_count;
		// The highlighted row is full height and each other row adds item height plus gap. For
		// example, 5 items with hh=30, h=20, gap=4 need 126 pixels; with a limit of 100 this drops
		// to 102 and then 78, leaving 3 rows.
		int menu_required = item_hilighted_height +
		                    (scroll_visible - 1) * (item_gap + item_height);

		while (menu_required > menu_height)
		{
			menu_required -= item_height + item_gap;
			--scroll_visible;
		}

		setSize(item_width, menu_required);
	}

	public final void setScrollIndicator(String id)
	{
		scroll_id = id;
	}

	private final void hilighted(int item)
	{
	if (item == item_hilighted)
		return;

	item_hilighted = item;
	// Scrolling up puts the highlight on the top row, and the next check puts it on the bottom
	// row. For example, with 3 rows, highlighting item 5 gives position 3.
	if ((item_hilighted) < scroll_position)
	{
		scroll_position = item_hilighted;
		if (scroll_indicator != null)
			scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
	}
	if ((item_hilighted) >= (scroll_position + scroll_visible) )
	{
		scroll_position = item_hilighted - scroll_visible + 1;
		if (scroll_indicator != null)
			scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
	}
	// Notifies with the item's id, not its index, through this widget's own handler.
	message(MSG_WIDGET_MENU_ITEMHILIGHTED, item_ids[item_hilighted], null);
	touch();
	}

	public boolean message(int msg, int arg, Object data)
	{
		switch (msg)
		{
		case MSG_WIDGET_CREATE: // birth
			if (scroll_id != null)
				scroll_indicator = kor.getTarget(scroll_id);
			setKeyWants(63);
			scroll_position = 0;
			// If no row count was set, it is fitted to the current height.
			if (scroll_visible == 0)
				setSizeViaItems(getHeight());
			scroll_max   = item_count - scroll_visible;
			// Setting -1 stops hilighted(0) from returning early, so item 0 is highlighted and
			// notified on create. At least one item must exist.
			item_hilighted  = -1;
			hilighted(0);

			if (scroll_indicator != null)
			{
				scroll_indicator.message(MSG_WIDGET_SCROLL_SETVISIBLE, scroll_visible, null);
				scroll_indicator.message(MSG_WIDGET_SCROLL_SETMAX, scroll_max, null);
				scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
			}
			break;

		case MSG_WIDGET_PAINT: // paint
			{
			Graphics g  = (Graphics) data;
			int      y  = 0;

			for (int i = 0; i < scroll_visible; ++i)
			{
			int i_real = scroll_position + i;
			int id     = item_ids[i_real];
			int step;

			// Each row handler draws from 0,0 of its row. The highlighted row advances y by its
			// taller height.
			g.translate(0, y);
			if (i_real == item_hilighted)
			{
				message(MSG_WIDGET_MENU_HILIGHTBG, id, g);
				message(MSG_WIDGET_MENU_HILIGHTITEM, id, g);
				step = item_hilighted_height + item_gap;
			}
			else
			{
				message(MSG_WIDGET_MENU_DRAWBG, id, g);
				message(MSG_WIDGET_MENU_DRAWITEM, id, g);
				step = item_height + item_gap;
			}
			g.translate(0, -y);
			y += step;

			}
			}
			return true;

		case MSG_KEY_PRESSED: // key
			switch (arg)
			{
			case KEY_UP:
				if (item_hilighted > 0)
					hilighted(item_hilighted-1);
				return true;

			case KEY_DOWN:
				if (item_hilighted < (item_count-1) )
					hilighted(item_hilighted+1);
				return true;

			case KEY_LEFT:
				message(MSG_WIDGET_MENU_ITEMMINUS, item_ids[item_hilighted], null);
				return true;

			case KEY_RIGHT:
				message(MSG_WIDGET_MENU_ITEMPLUS, item_ids[item_hilighted], null);
				return true;

			case KEY_SELECT:
			case KEY_FIRE:
				message(MSG_WIDGET_MENU_ITEMSELECTED, item_ids[item_hilighted], null);
				return true;
			}
			break;
		}

		return false;
	}

	public final int getItemWidth()
	{
	return item_width;
	}

	public final int getItemHeight(int id)
	{
	// Compares ids, so a duplicate id shares the highlighted height.
	return (id == item_ids[item_hilighted]) ? item_hilighted_height : item_height;
	}

	public final int getHighlitedItem()
	{
	return item_ids[item_hilighted];
	}
}
