/*
 * Scrolling word-wrapped text box that draws lines starting with '~' in a header font and all
 * other lines in a body font. setText wraps the text to the widget width and resets scrolling.
 * MSG_WIDGET_CREATE computes the visible row count and the horizontal anchor point. Up and down
 * keys move the first drawn line and report the position to an optional scroll indicator looked up
 * by id. The size must be set before create and before setText, since both read it.
 */
import javax.microedition.lcdui.Graphics;

public class korWidgetDualFontTextBox extends korWidget
{
	korFont      font_header;
	korFont      font_body;
	int          font_xalign;
	int          font_yalign;
	int          font_x, font_y;

	char[][]     raw_text;
	int          scroll_position;
	int          scroll_visible;
	int          scroll_max;
	String       scroll_id;
	korTarget    scroll_indicator;

	public korWidgetDualFontTextBox(String font_header, String font_body, int xalign)
	{
		this.font_header = korFont.getFont(font_header);
		this.font_body   = korFont.getFont(font_body);
		this.font_xalign = xalign;
	}

	public final void setSizeViaFont(int cols, int rows)
	{
		// Uses body-font cells, so 20 columns of a 6-pixel font give 120 pixels of width.
		setSize(cols * font_body.getWidth(), rows * font_body.getHeight());
	}

	public final void setText(String text)
	{
		raw_text = font_body.wrapString(text, getWidth());
		// Before create scroll_visible is 0, so the maximum equals the line count. When the text
		// fits, the maximum goes negative and KEY_DOWN never scrolls.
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
			// The indicator is resolved only here, so setScrollIndicator must be called before
			// create.
			if (scroll_id != null)
				scroll_indicator = kor.getTarget(scroll_id);
			setKeyWants(6);
			scroll_position = 0;
			// Rows are counted in body-font height even though header lines may use a different
			// height.
			scroll_visible  = getHeight() / font_body.getHeight();
			scroll_max   = (raw_text != null) ? (raw_text.length - scroll_visible) : 0;
			switch (font_xalign)
			{
			case korFont.KOR_FONT_ALIGN_LEFT:
				font_x = 0;
				break;
			case korFont.KOR_FONT_ALIGN_CENTER:
				// font_x is an anchor point: the left edge, the middle or the right edge. Painting
				// then subtracts the full or half line width from it.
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
			{
			int     y = 0;
			int     h = getHeight();
			Graphics g = (Graphics) data;
			// Painting needs setText to have run, since raw_text is read directly.
			int     i_max = raw_text.length;
			int     start, end;

			for (int i = scroll_position; i < i_max; ++i)
			{
				char[] line = raw_text[i];

				// Empty lines advance by body-font height and skip the fit check.
				if (line.length == 0)
				{
					y += font_body.getHeight();
					continue;
				}
				end  = line.length - 1;

				// lines starting with '~' use the header font
				korFont font;
				// The '~' marker itself is skipped by starting at index 1.
				if (line[0] == '~')
				{
					start = 1;
					font  = font_header;
				}
				else
				{
					start = 0;
					font  = font_body;
				}

				int fh = font.getHeight();

				// Stops once a line's bottom would pass the box by more than one pixel. With h=60
				// and fh=12, y=48 still draws (60 <= 61) but y=50 stops (62 > 61).
				if (y + fh > h + 1)
					return true;

				int x = font_x;

				switch (font_xalign)
				{
				case korFont.KOR_FONT_ALIGN_CENTER:
					x -= font.getStringWidth(line, start, end) / 2;
					break;
				case korFont.KOR_FONT_ALIGN_RIGHT:
					x -= font.getStringWidth(line, start, end);
					break;
				}

				font.drawString(g, x, y, line, start, end);
				y += fh;
			}
			}
			return true;

		case MSG_KEY_PRESSED: // key
			switch (arg)
			{
			case KEY_UP:
				// The key counts as handled even at either end, when nothing moves.
				if (scroll_position > 0)
				{
					scroll_position -= 1;
					if (scroll_indicator != null)
						scroll_indicator.message(MSG_WIDGET_SCROLL_SETPOSITION, scroll_position, null);
					touch();
				}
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
