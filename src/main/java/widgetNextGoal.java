/*
 * Shows the next score goal, a label above the number, in a strip of the right border just above
 * destGame.Y_ANCHOR_NEXT_GOAL. The background is cut once from the border image, and the goal
 * starts at 5000; setGoal stores a new value and requests a repaint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetNextGoal extends korWidget {
	public static final int NUDGE = 0;

	int goal;
	int default_fontHeight;
	int selected_fontHeight;

	public widgetNextGoal(int dy) {
		korFont font_menu = korFont.getFont("defaultFont");
		korFont font_score = korFont.getFont("selectedFont");

		default_fontHeight = font_menu.getHeight();
		selected_fontHeight = font_score.getHeight();
		
		int w = blocksDefine.BORDER_RIGHT_WIDTH;
		// The height fits one line in each font plus 5 pixels of padding.
		int h = selected_fontHeight + default_fontHeight + 5;

		setXY(kor.getWidth() - w, destGame.Y_ANCHOR_NEXT_GOAL - default_fontHeight - 1);
		setSize(w, h);

		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
	
		Image img = new korImage("BGright-s.png").getImage();
		g.drawImage(img, 0, -(getY() - blocksDefine.BORDER_TOP_HEIGHT), Graphics.TOP | Graphics.LEFT);

		setBG(WIDGET_BGTYPE_IMAGE, image);

		goal = 5000;
		
		img = null;
		image = null;
		g = null;
		font_menu = null;
		font_score = null;
		
		System.gc();
	}

	public boolean message(int msg, int data1, Object data2) {
		switch (msg) {
		case MSG_WIDGET_PAINT: {
			Graphics g = ((Graphics) data2);
			paint(g);
		}
		}
		return false;
	}

	public void paint(Graphics g) {
		korFont font_menu = korFont.getFont("defaultFont");
		korFont font_score = korFont.getFont("selectedFont");

		// The text centre sits 8 pixels right of the widget middle; a width of 60 gives x 38.
		int i = ((getWidth() + 16) >> 1) + NUDGE;
		
		font_menu.drawString(g, i, default_fontHeight - 1, kor.getString(blocksDefine.GOAL_TEXT), korFont.KOR_FONT_ALIGN_CENTER);
		// The goal number is drawn 4 pixels up from the bottom edge, below the label.
		font_score.drawString(g, i, getHeight() - 4, goal + "", korFont.KOR_FONT_ALIGN_CENTER);
		
		font_menu = null;
		font_score = null;
	}
	
	public void setGoal(int goalNew) {
		goal = goalNew;
		touch();
	}
}
