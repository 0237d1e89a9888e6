/*
 * Abstract base for a rectangular element placed inside an owner, with all behaviour routed
 * through the abstract message() handler. _attach supplies the owner, id and dirty mask. After
 * that, show, hide, setXY, setSize and setBG ask the owner to redraw, either only this widget's
 * dirty-mask region through touch or the whole owner. Drawing runs _erase for the background, then
 * _paint, which shifts the Graphics origin so handlers draw from 0,0. Image backgrounds are filled
 * from the owner's pixels by snapshot. Because hide, setXY, setSize and the parent calls
 * dereference the owner, _attach must come first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class korWidget implements korTarget
{
	// anchors for setXYFromAnchor(): high nibble horizontal, low nibble vertical
	public static final int WIDGET_ANCHOR_NW = 0x00;
	public static final int WIDGET_ANCHOR_N  = 0x10;
	public static final int WIDGET_ANCHOR_NE = 0x20;
	public static final int WIDGET_ANCHOR_W  = 0x01;
	public static final int WIDGET_ANCHOR_C  = 0x11;
	public static final int WIDGET_ANCHOR_E  = 0x21;
	public static final int WIDGET_ANCHOR_SW = 0x02;
	public static final int WIDGET_ANCHOR_S  = 0x12;
	public static final int WIDGET_ANCHOR_SE = 0x22;

	public static final int WIDGET_BGTYPE_NONE        = 0x00;
	public static final int WIDGET_BGTYPE_TRANSPARENT = 0x01;
	public static final int WIDGET_BGTYPE_COLOR       = 0x02; // solid, Integer
	public static final int WIDGET_BGTYPE_IMAGE       = 0x03; // image, Image

	public final void touch()
	{
	// Before _attach there is no owner, so touch does nothing; afterwards the owner is given this
	// widget's mask so it can repaint just the affected region.
	if (owner != null)
		owner._touchWidget(dirty_mask);
	}

	public final void show()
	{
	if (!visible)
	{
	// The flag is set before the message and the redraw, so both already see the widget as
	// visible.
	visible = true;
	message(MSG_WIDGET_SHOW, 0, null);
	touch();
	}
	}

	public final void hide()
	{
	if (visible)
	{
	visible = false;
	message(MSG_WIDGET_HIDE, 0, null);
//	no dirty mask is kept for hiding, so the whole owner is redrawn
	owner.touch();
	}
	}

	public final boolean isVisible()
	{
		return visible;
	}

//--- class kor ---------------------------------------------------------------
	private korDest owner;
	private int     dirty_mask;
	private String widget_id;

	public final void _attach(korDest owner, String id, int dirty_mask)
	{
		this.owner      = owner;
		this.dirty_mask = dirty_mask;
		this.widget_id  = id;
	}

	public final void _paint(Graphics g)
	{
	// Handlers draw relative to the widget's top-left corner. Undoing the shift afterwards leaves
	// the owner's Graphics origin unchanged for the next widget.
	g.translate(x, y);
	message(MSG_WIDGET_PAINT, 0, g);
	g.translate(-x, -y);
	}

	public final void _erase(Graphics g)
	{
		switch (bg_type)
		{
			// WIDGET_BGTYPE_TRANSPARENT has no case either, so it also draws nothing here.
			case WIDGET_BGTYPE_NONE:     // signal no erase
				break;

			case WIDGET_BGTYPE_COLOR:
				g.setColor(((Integer) bg_data).intValue());
				g.fillRect(x, y, w, h);
				break;

			case WIDGET_BGTYPE_IMAGE:
				// Unlike _paint, the background is drawn at the widget's absolute position, since
				// no translation is applied here.
				g.drawImage((Image) bg_data, x, y, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	protected final void snapshot()
	{
		// Only image backgrounds take a snapshot. The buffer is created at the current width and
		// height the first time, and the owner copies the area at x,y into it.
		if (bg_type == WIDGET_BGTYPE_IMAGE)
		{
		if (bg_data == null)
			bg_data = Image.createImage(w, h);
		snapshot(((Image) bg_data).getGraphics());
		}
	}

	protected final void snapshot(Graphics g)
	{
	owner._snapshot(g, x, y);
	}

	/**
	 * Copies id, mask, geometry and visibility but not the owner, background or key wants. A
	 * visible source goes through show(), so this widget receives MSG_WIDGET_SHOW and is touched.
	 */
	public final void _cloneWidget(korWidget src)
	{
		dirty_mask = src.dirty_mask;
		widget_id  = src.widget_id;
		x          = src.x;
		y          = src.y;
		w          = src.w;
		h          = src.h;
		if (src.visible)
			show();
		else
			visible = false ;
	}
//-----------------------------------------------------------------------------
	private boolean visible;

	public final void _setClip(Graphics g)
	{
		g.setClip(x, y, w, h);
	}

	protected static long saveClip(Graphics g)
	{
		// Packs the clip into 16-bit fields, from the top: x, y, width, height. For example, clip
		// 10,20,100,50 becomes 0x000A001400640032.
		return ((long) g.getClipX()      << 48) & 0xffff000000000000L |
				 ((long) g.getClipY()      << 32) & 0x0000ffff00000000L |
				 ((long) g.getClipWidth()  << 16) & 0x00000000ffff0000L |
				         g.getClipHeight()        & 0x000000000000ffffL ;
	}

	protected static void restoreClip(Graphics g, long clip)
	{
		// Signed shifts sign-extend each field, so negative x or y survives; x=-5 is stored as
		// 0xFFFB and comes back as -5. Any value outside -32768..32767, including a width above
		// 32767, comes back altered.
		g.setClip(((int) (clip >> 48)),
		          ((int) (clip << 16 >> 48)),
		          ((int) (clip << 32 >> 48)),
		          ((int) (clip << 48 >> 48)) );
	}
//-----------------------------------------------------------------------------
	private int x, y;
	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final void setXY(int x, int y)
	{
		this.x = x;
		this.y = y;
		// The whole owner is redrawn rather than calling touch(), so both the old and the new area
		// get repainted.
		if (visible)  owner.touch();
	}

	public final void setXYFromAnchor(int x, int y, int anchor)
	{
		// The high nibble picks the horizontal offset. For example, WIDGET_ANCHOR_SE (0x22) at
		// 100,80 with size 40x20 gives x=60, y=60. A nibble outside 0..2 leaves that coordinate
		// unchanged, and the current size is used, so setSize should come first.
		switch (anchor >>> 4)
		{
			case 0:   this.x = x;          break;
			case 1:   this.x = x - w/2;    break;
			case 2:   this.x = x - w;      break;
		}
		switch (anchor & 0xf)
		{
			case 0:   this.y = y;          break;
			case 1:   this.y = y - h/2;    break;
			case 2:   this.y = y - h;      break;
		}
		if (visible)  owner.touch();
	}
//-----------------------------------------------------------------------------
	private int w, h;
	public final int getWidth()
	{
		return w;
	}

	public final int getHeight()
	{
		return h;
	}

	public final void setSize(int w, int h)
	{
		this.w = w;
		this.h = h;
		if (visible)  owner.touch();
	}
//-----------------------------------------------------------------------------
	private int    bg_type;
	private Object bg_data;  // Integer      -> WIDGET_BGTYPE_COLOR
	                         // Image        -> WIDGET_BGTYPE_IMAGE

	public final int getBGType()
	{
	return bg_type;
	}

	public final Object getBGData()
	{
	return bg_data;
	}

	public final void setBG(int bgtype, Object bgdata)
	{
	bg_type = bgtype;
	// A null image gets a fresh buffer at the current size. It is not resized by later setSize
	// calls, so the size should be set before this call.
	if ((bg_type == WIDGET_BGTYPE_IMAGE) && (bgdata == null) )
		bgdata = Image.createImage(w, h);

	bg_data = bgdata;
	touch();
	}
//-----------------------------------------------------------------------------
	private int key_wants;

	public final int getKeyWants()
	{
		return key_wants;
	}

	public final void setKeyWants(int key_wants)
	{
		this.key_wants = key_wants;
	}
//=============================================================================
// korTarget implementation
//=============================================================================
	public final String getID()
	{
		return widget_id;
	}

	public final String getParentID()
	{
		// Only valid once attached, as it reads the owner's id.
		return owner.getID();
	}

	public final void tossNowToParent(int msg, int arg, Object data)
	{
		// Delivers the message straight to the owner's handler, synchronously, with no queueing.
		owner.message(msg, arg, data);
	}

	public final int _getDirtyMask()
	{
		return dirty_mask;
	}

	public final void _setDirtyMask(int mask)
	{
		dirty_mask = mask;
	}

	public abstract boolean message(int msg, int arg, Object data);

}
