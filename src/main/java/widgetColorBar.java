/*
 * Horizontal meter widget showing progress toward a special block: on the left the number of
 * specials earned, then a framed bar filled one pixel column at a time, then an icon for the
 * special. addPoints converts each full SPECIAL_BLOCK_REWARD into one special, up to MAX_SPECIALS,
 * and keeps the remainder as bar fill. The bar images are cut from shared sheets on
 * MSG_WIDGET_CREATE and dropped on destroy, so paint is valid only between those two messages.
 * Drawing uses widget-local coordinates under a temporary clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetColorBar extends korWidget {
	// the recognized colors of colorBars.
	public static final int YELLOW = 0;
	public static final int BLUE = 1;
	public static final int RED = 2;

	private int color;
	private int points;

	// derive bar metrics
	int BAR_SIZE;
	/**
	 * BAR_SIZE is the bar width in pixels (4 * 5 = 20), and BAR_INCREMENT is the number of points
	 * per filled column.
	 */
	int BAR_INCREMENT;
	
	int num_specials;
	int scoreFont_width;
	int scoreFont_height;
	short special_type;
	
	Image bar_bg_sliver;
	Image bar_sliver;
	Image special_image;
	

	public widgetColorBar(int color, int yPos) 
	{
		// initialize the position
		setXY(destGame.X_ANCHOR_LEFT_EDGE, yPos);

		korFont font = korFont.getFont("scoreFont");
		scoreFont_height = font.getHeight();
		scoreFont_width = font.getWidth();

		this.color = color;
		num_specials = 0;
		points = 0;
	}

	public boolean message(int message, int param, Object data) {
		switch (message) {
		// load
		case MSG_WIDGET_CREATE: {
			setBG(WIDGET_BGTYPE_TRANSPARENT, null);

			points = 0;

			// bar metrics
			int sliver_width = 4;
			// The height of the slivers sheet sets the bar height.
			int sliver_height = korImage.getImage("slivers").getHeight();

			// obtain the slivers
			bar_bg_sliver = Image.createImage(korImage.getImage("slivers"), 3, 0, sliver_width, sliver_height, 0);

			// Each color uses a 1-pixel column at x 0, 1 or 2 of the slivers sheet, and an 11x11
			// crop of the pieces sheet; a failed crop is swallowed and leaves that image null.
			switch (this.color) {
			case YELLOW:
				try {
					bar_sliver = Image.createImage(korImage.getImage("slivers"), 0, 0, 1, sliver_height, 0);

					special_image = Image.createImage(korImage.getImage("pieces"), 77, 0, 11, 11, 0);
				} catch (Exception e) {
				}
				break;

			case BLUE:
				try {
					bar_sliver = Image.createImage(korImage.getImage("slivers"), 1, 0, 1, sliver_height, 0);

					special_image = Image.createImage(korImage.getImage("pieces"), 88, 11, 11, 11, 0);
				} catch (Exception e) {
				}
				break;

			case RED:
				try {
					bar_sliver = Image.createImage(korImage.getImage("slivers"), 2, 0, 1, sliver_height, 0);

					special_image = Image.createImage(korImage.getImage("pieces"), 88, 0, 11, 11, 0);
				} catch (Exception e) {
				}
				break;
			}

			// derive bar metrics
			BAR_SIZE = (sliver_width * 5);
			// The size adds 4 pixels to match the offsets paint uses: 1 after the count, 1 for the
			// frame edge and 2 after the bar; the height 11 matches the icon.
			BAR_INCREMENT = destGame.SPECIAL_BLOCK_REWARD / BAR_SIZE;

			// Set bar size (width of bar + size of special) plus the point
			// count box
			setSize((BAR_SIZE + scoreFont_width + 11) + 4, 11);
		}
			break;

		// release
		case MSG_WIDGET_DESTROY:
			bar_bg_sliver = null;
			bar_sliver = null;
			special_image = null;
			break;

		// paint
		case MSG_WIDGET_PAINT:
			paint((Graphics) data);
			break;

		}

		return false;
	}

	public void paint(Graphics g) {
		int x, y;
		int offset;
		int drawx, drawy;

		korFont font = korFont.getFont("scoreFont");

		long clip = korWidget.saveClip(g);
		g.setClip(0, 0, getWidth(), getHeight());
		
		x = 0;
		// The count text sits on a baseline 2 pixels above the bottom edge.
		y = getHeight()-2;
		font.drawString(g, x, y, (num_specials + ""), korFont.KOR_FONT_ALIGN_LEFT, korFont.KOR_FONT_BASE_BASELINE);
		{
			offset = 1;
			x += scoreFont_width + offset;
			
			g.setColor(0);
			// The frame is drawn one pixel outside the bar on each side.
			g.drawRect(x, 0, BAR_SIZE+1, bar_bg_sliver.getHeight()+1);
			
			x++;
		}

		// draw the "clear" value
		for (int n = 0, barx = x; n < 5; n++) {
			// Five 4-pixel background copies fill the 20-pixel bar.
			g.drawImage(bar_bg_sliver, barx, 1, 0);
			barx += bar_bg_sliver.getWidth();
		}

		// draw the current value
		drawx = x;
		drawy = 1;
		if (points > 0) {
			// For example, points 37 with BAR_INCREMENT 5 fills 7 columns; at the maximum number
			// of specials the bar is drawn full.
			int count = points / BAR_INCREMENT;

			// at the maximum number of specials, fill up the bar
			if (num_specials >= destGame.MAX_SPECIALS)
				count = BAR_SIZE;

			for (int k = 1; k <= count; k++)
				g.drawImage(bar_sliver, drawx + (k - 1), drawy, 0);
		}

		x += (BAR_SIZE + 2);

		// draw the special
		if (special_image != null) {
			g.drawImage(special_image, x, 0, 0);
		}
		
		korWidget.restoreClip(g, clip);
		g = null;
	}

	public void setBar(int points) {
		// Replaces the fill instead of adding to it, but the earned specials are kept.
		this.points = 0;
		addPoints(points);
	}

	public void addPoints(int points) {
		this.points += points;
		if (this.points >= destGame.SPECIAL_BLOCK_REWARD) {
			// For example, with a reward of 100, points of 80 plus 250 gives 330: three specials
			// are added and 30 points remain.
			num_specials += this.points / destGame.SPECIAL_BLOCK_REWARD;
			this.points %= destGame.SPECIAL_BLOCK_REWARD;
		}
		if (num_specials>destGame.MAX_SPECIALS)
		    num_specials = destGame.MAX_SPECIALS;

		touch();
	}

	public int getNumSpecials() {
		return num_specials;
	}

	public short getSpecialType() {
		return special_type;
	}

	/**
	 * Clears the specials and returns the fill that is left: none if the cap had been reached,
	 * otherwise the remainder below one reward.
	 */
	public int reset() {
		if (num_specials >= destGame.MAX_SPECIALS)
			points = 0;
		else
			points %= destGame.SPECIAL_BLOCK_REWARD;
		num_specials = 0;
		touch();
		return points;
	}
}
