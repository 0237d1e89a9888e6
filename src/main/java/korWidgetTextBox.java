/*
 * Single-font scrolling text box. setText wraps the text to the widget width. MSG_WIDGET_CREATE
 * counts the whole rows that fit, places them vertically within the spare pixels and picks a
 * horizontal anchor point. Painting is handed to the font's multiline drawer with the first line
 * and the row count. Up and down keys move by one line, update an optional scroll indicator and
 * repaint.
 */
import javax.microedition.lcdui.Graphics;

public class korWidgetTextBox extends korWidget
{
	public static final int KOR_TEXTBOX_YALIGN_TOP    = 0;
	public static final int KOR_TEXTBOX_YALIGN_CENTER = 1;
	public static final int KOR_TEXTBOX_YALIGN_BOTTOM = 2;

	korFont   font;
	int       font_xalign;
	int       font_yalign;
	int       font_x, font_y;

	char[][]  raw_text;
	int       scroll_position;
	int       scroll_visible;
	int       scroll_max;
	String    scroll_id;
	korTarget scroll_indicator;

	public korWidgetTextBox(String font, int xalign, int yalign)
	{
		this.font        = korFont.getFont(font);
		this.font_xalign = xalign;
		this.font_yalign = yalign;
	}

	public final void setSizeViaFont(int cols, int rows)
	{
	setSize(cols * font.getWidth(), rows * font.getHeight());
	}

	public final void setText(String text)
	{
		raw_text = font.wrapString(text, getWidth());
		// Before create scroll_visible is 0, so the maximum equals the line count; a negative
		// maximum disables scrolling down.
		scroll_max  = (raw_text.length - scroll_visible);
		scroll_position = 0;
		if (scroll_indicator != null)
		{
			scroll_indicator.message(MSG_WIDGET_SCROLL_SETMAX, scroll_max, null);
			scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
		}
		touch();
	}

	public final void setScrollIndicator(String id)
	{
		scroll_id = id;
	}

	public boolean message(int msg, int arg, Object data)
	{
		switch (msg)
		{
		case MSG_WIDGET_CREATE: // birth
			if (scroll_id != null)
				scroll_indicator = kor.getTarget(scroll_id);
			setKeyWants(6);
			scroll_position = 0;
			// Resetting the maximum here means text set before create cannot scroll until setText
			// is called again.
			scroll_max   = 0;
			scroll_visible  = getHeight() / font.getHeight();
			// Leftover pixels below the whole rows. For example, height 50 with a 12-pixel font
			// gives 4 rows and spare 2, so centred text starts at y=1.
			int spare = getHeight() - scroll_visible * font.getHeight();

			switch (font_yalign)
			{
			case KOR_TEXTBOX_YALIGN_TOP:
				font_y = 0;
				break;
			case KOR_TEXTBOX_YALIGN_CENTER:
				font_y = spare/2;
				break;
			case KOR_TEXTBOX_YALIGN_BOTTOM:
				font_y = spare;
				break;
			}
			switch (font_xalign)
			{
			case korFont.KOR_FONT_ALIGN_LEFT:
				font_x = 0;
				break;
			case korFont.KOR_FONT_ALIGN_CENTER:
				// font_x is the anchor the font aligns each line against, using font_xalign.
				font_x = getWidth() / 2;
				break;
			case korFont.KOR_FONT_ALIGN_RIGHT:
				font_x = getWidth();
				break;
			}

			if (scroll_indicator != null)
				scroll_indicator.message(MSG_WIDGET_SCROLL_SETVISIBLE, scroll_visible, null);
			break;

		case MSG_WIDGET_PAINT: // paint
			// Painting needs setText to have run, and it draws scroll_visible lines starting at
			// scroll_position.
			font.drawMultilineText(
				(Graphics) data, font_x, font_y,
				raw_text, font_xalign, scroll_position, scroll_visible);
			return true;

		case MSG_KEY_PRESSED: // key
			switch (arg)
			{
			case KEY_UP:
				if (scroll_position > 0)
				{
					scroll_position -= 1;
					if (scroll_indicator != null)
						scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
					touch();
				}
				// The key counts as handled even at either end, when nothing moves.
				return true;

			case KEY_DOWN:
				if (scroll_position < scroll_max)
				{
					scroll_position += 1;
					if (scroll_indicator != null)
						scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
					touch();
				}
				return true;
			}
			break;
		}
		return false;
	}
}
