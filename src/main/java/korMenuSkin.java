/*
 * Holds the layout settings for a menu and turns them into positions and sizes for the menu and
 * its four named widgets when _apply runs. Setters record values and, when the change affects the
 * cached background, clear it through touch. _apply either fills the screen width, or rounds the
 * menu up to whole template tiles and centers it on screen. Skins are registered by name; korMenu
 * calls _setItemCount, then _apply, then reads back visible rows, stride and item size.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class korMenuSkin {

    public static final int KOR_MENUSKIN_ALIGN_CENTER = 0;
    public static final int KOR_MENUSKIN_ALIGN_TOP = 1;
    public static final int KOR_MENUSKIN_ALIGN_BOTTOM = 2;
	
	private int max_width;
	private int max_height;
	private int visible_items;
	private int max_visible_items;
	
	private int frame_left;
	private int frame_top;
	private int frame_right;
	private int frame_bottom;
	private int item_x;
	private int item_y;
	private int item_width;
	private int item_height;
	private int item_gap;

	private int item_count;
	private int item_valign;

	private int caption_width;
	private int caption_height;
	private int caption_x;
	private int caption_y;

	private boolean forced_fullscreen;
	private boolean allow_stretching;
	private boolean caches_background;

	private int menu_width;
	private int menu_height;
	private int menu_x;
	private int menu_y;

	private String bg_template;
	private Image background;
	private Hashtable images = new Hashtable();
	
	// statics

	static Hashtable skins;
	
	public static void register(String id_name, korMenuSkin _skin) {
		if (skins == null) skins = new Hashtable();
		skins.put(id_name, _skin);
	}
	
	public static void remove(String id_name) {
		skins.remove(id_name);
	}
	
	public static korMenuSkin getSkin(String id_name) {
		return (korMenuSkin) skins.get(id_name);
	}

	// public methods
	
	public korMenuSkin() {
		// The limits start at the screen size; setMaxSize can only lower them.
		max_width = kor.getWidth();
		max_height = kor.getHeight();
		max_visible_items = korMenu.KOR_MENU_MAXITEMS;
	}

	public final void setFrameSize(int left, int top, int right, int bottom) {
		frame_left = left;
		frame_top = top;
		frame_right = right;
		frame_bottom = bottom;
		touch();
	}

	public final void setItemSize(int wide, int high) {
		item_width = wide;
		item_height = high;
		// In full-screen mode the menu size comes from the screen alone, so item size changes
		// don't clear the cached background.
		if (!forced_fullscreen) touch();
	}
	
	public final void setAllowStretching(boolean f) {
		allow_stretching = f;
	}
	
	public final void setItemGap(int gap) {
		item_gap = gap;
		if (!forced_fullscreen) touch();
	}

	public final void setItemsVerticalAlignment(int align) {
		item_valign = align;
	}
	
	public final void setMaxVisibleItems(int value) {
		max_visible_items = value;
		if (!forced_fullscreen) touch();
	}

	public final void setCaptionSize(int wide, int high) {
		caption_width = wide;
		caption_height = high;
		if (!forced_fullscreen) touch();
	}

	public final void setMaxSize(int max_wide, int max_high) {
		// Only a smaller limit is taken; a larger value is ignored.
		if (max_wide < max_width) {
			max_width = max_wide;
			if (!forced_fullscreen) touch();
		}
		if (max_high < max_height) {
			max_height = max_high; 
			if (!forced_fullscreen) touch();
		}
	}

	public final void setForcedFullScreen(boolean f) {
		forced_fullscreen = f;
		touch();
	}

	public final void setImageTemplate(String id_name) {
		bg_template = id_name;
		touch();
	}

	public final void enableBackgroundCache(boolean f) {
		caches_background = f;
	}
	
	public final void flushBackground() {
		background = null;
	}
	
	public final void registerImage(String name, Image img) {
		images.put(name, img);
	}
	
	public final void _setItemCount(int count) {
		// The cache is cleared only when the count changes, since the non-full-screen height
		// depends on it.
		if (count != item_count && !forced_fullscreen) touch();
		item_count = count;
	}
	
	public final void _apply(korMenu menu) {
		
		korImageTemplate template = korImageTemplate.getTemplate(bg_template);
		// Starts as the item count capped by max_visible_items and may shrink below to fit the
		// height.
		visible_items = item_count > max_visible_items ? max_visible_items : item_count;

		// topmost (absolute) positions
		caption_x = frame_left;
		caption_y = frame_top;
		item_x = frame_left;
		item_y = caption_y + caption_height;
		
		// template tile dimensions
		int tilewidth = bg_template != null ? template.getTileWidth() : 2;
		int tileheight = bg_template != null ? template.getTileHeight() : 2;

		int size_wide = 0, size_high = 0;
		if (forced_fullscreen) {
			size_wide = kor.getWidth();
			// auto-stretch menu to full screen
			if (allow_stretching) {
				// Stretching makes items and caption span the whole inner width, so the centering
				// below adds 0.
				item_width = size_wide - (frame_left + frame_right);
				caption_width = item_width;
			}
			// center items menu horizontally
			item_x += (((size_wide - (frame_left + frame_right)) - item_width) / 2);
			caption_x += (((size_wide - (frame_left + frame_right)) - caption_width) / 2);
			// find available screen real-estate for items menu
			size_high = kor.getHeight();
			if (menu.hasSoftKeys()) {
				korSoftKeySkin softkeyskin = korSoftKeySkin.getInstalledSkin();
				if (softkeyskin != null) size_high -= softkeyskin.getHeight();
			}
			// remove BG frame sizes & caption
			int avail_high = size_high - (frame_top + frame_bottom + caption_height);
			// calculate height of stack of visible menu items
			int items_height = visible_items * item_height + (visible_items - 1) * item_gap;
			// remove visible items until they fit in the screen
			while (items_height > avail_high) {
				items_height -= (item_height + item_gap);
				visible_items--;
			}
			// center items menu vertically
			item_y += ((avail_high - items_height) / 2);
			menu_x = 0;
			menu_y = 0;
		}
		else {
			// largest dimension (approximate nearest template tile)
			int largest_dim = item_width > caption_width ? item_width : caption_width;
			int x = 0;
			while (x < largest_dim) x+= tilewidth;
			// center items menu horizontally
			caption_x += ((x - caption_width) / 2);
			item_x += ((x - item_width) / 2);
			// find menu width (approximate nearest tile)
			size_wide = frame_left + frame_right + x;
			if (size_wide > max_width) {
				// A rounded width above max_width is clamped, and the contents shift left by half
				// the excess to stay centered.
				int fix = (size_wide - max_width) / 2;
				item_x -= fix;
				caption_x -= fix;
				size_wide = max_width;
			}
			// find menu height
			int size_items_high = frame_top + frame_bottom + caption_height + visible_items * item_height + (visible_items-1) * item_gap;
			// remove visible items until they fit in the screen
			while (size_items_high > max_height) {
				size_items_high -= (item_height + item_gap);
				visible_items--;
			}
			// find menu height (approximate nearest tile)
			int size_items_inner_high = size_items_high - (frame_top + frame_bottom + caption_height);
			int size_items_inner_wtile_high = 0;
			while (size_items_inner_wtile_high < size_items_inner_high) size_items_inner_wtile_high += tileheight;
			// vertical positioning
			switch (item_valign) {
				case korMenuSkin.KOR_MENUSKIN_ALIGN_CENTER:
				item_y += (size_items_inner_wtile_high - size_items_inner_high) / 2;
				break;
				case korMenuSkin.KOR_MENUSKIN_ALIGN_BOTTOM:
				item_y += size_items_inner_wtile_high - size_items_inner_high;
				break;
			}
			size_high = size_items_inner_wtile_high + frame_top + frame_bottom + caption_height;
			// center menu horizontally & vertically
			menu_x = (kor.getWidth() - size_wide) / 2;
			menu_y = (kor.getHeight() - size_high) / 2;
		}
		
		// apply menu parameters
		menu_width = size_wide;
		menu_height = size_high;
		// Clears the previous background before a new one may be set below.
		menu.setBG(null);
		menu.setXY(menu_x, menu_y);
		menu.setSize(menu_width, menu_height);
		korWidget widget_title = menu.getWidget("title");
		widget_title.setXY(0, 0);
		// The title widget covers the top frame strip.
		widget_title.setSize(menu_width, frame_top);
		korWidget widget_caption = menu.getWidget("caption");
		// apply caption
		if (caption_height > 0) {
			widget_caption.setXY(caption_x, caption_y);
			widget_caption.setSize(caption_width, caption_height);
		}
		else {
			widget_caption.hide();
		}
		int size_items_high = visible_items * item_height + (visible_items - 1) * item_gap;
		// apply scroll bar
		korWidget widget_scroll = menu.getWidget("scroll");
		// The scroll widget sits in the right frame strip beside the items and matches their
		// height.
		widget_scroll.setXY(menu_width - frame_right, item_y);
		widget_scroll.setSize(frame_right, size_items_high);
		// apply items
		korWidget widget_items = menu.getWidget("items");
		widget_items.setXY(item_x, item_y);
		widget_items.setSize(item_width, size_items_high);
		
		if (bg_template != null) {
			// using background image template caching?
			if (caches_background) {
				if (background == null) {
					background = Image.createImage(menu_width, menu_height);
					template.make(background);
				}
				menu.setBG(background);
			}
			else {
				menu.newBG();
				template.make(menu.getBG());
			}
		}
		
	}
	
	public final int getVisibleItems() {
		return visible_items;
	}
	
	public final int getItemStride() {
		// Vertical distance from one item's top to the next.
		return item_height + item_gap;
	}
	
	public final int getItemWidth() {
		return item_width;
	}

	public final int getItemHeight() {
		return item_height;
	}
	
	
	public final Hashtable getImages() {
		return images;
	}
	
	private void touch() {
		background = null;
	}
	
}
