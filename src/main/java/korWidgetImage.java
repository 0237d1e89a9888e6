/*
 * Shows a fixed image placed by an anchor point. The size is taken from the image before
 * anchoring, so the anchor offsets use the real dimensions. The background is either none or
 * transparent, neither of which draws anything in _erase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class korWidgetImage extends korWidget
{
	Image img;

	public korWidgetImage(Image img, int x, int y, int alignment, boolean bTransparent)
	{
		this.img = img;
		setSize(this.img.getWidth(), this.img.getHeight());
		setXYFromAnchor(x, y, alignment);
		setBG(bTransparent ? WIDGET_BGTYPE_TRANSPARENT : WIDGET_BGTYPE_NONE , null);
	}

	public boolean message(int msg, int arg, Object data)
	{
		if (msg == MSG_WIDGET_PAINT) // paint
		{
			((Graphics) data).drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Returns false even after painting.
		return false;
	}
}
