/*
 * Shows the player's life as a heart with the number on it, in a strip of the right border.
 * setLife stores the value, decides whether the heart throbs and requests a repaint; paint picks
 * one of four heart frames from the life value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetLife extends korWidget {
	public static final int NUDGE = -2;

	static int HEART_W;
	static int HEART_H;
	static int HEART_X;
	static int life;
	
	public static boolean bThrobHeart = false;

	public widgetLife(int dy) {
		// The heart image is a strip of four equal frames.
		HEART_W = (korImage.getImage("imageHeart").getWidth() / 4);
		HEART_H = korImage.getImage("imageHeart").getHeight();
		HEART_X = ((blocksDefine.BORDER_RIGHT_WIDTH - HEART_W + 16) >> 1) - 2;
		
		int w = blocksDefine.BORDER_RIGHT_WIDTH;
		int h = HEART_H;

		setSize(w, h);
		setXY(kor.getWidth() - w, dy - HEART_H);

		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();

		Image img = new korImage("BGright-m.png").getImage();
		// The background is cut from the border image at this widget's offset below the top
		// border, so it lines up with the surrounding border.
		g.drawImage(img, 0, -(getY() - blocksDefine.BORDER_TOP_HEIGHT), Graphics.TOP | Graphics.LEFT);

		setBG(WIDGET_BGTYPE_IMAGE, image);

		image = null;

		img = null;
		g = null;
		System.gc();
	}

	public boolean message(int msg, int data1, Object data2) {
		switch (msg) {
		case MSG_WIDGET_PAINT: {
			paint((Graphics) data2);
		}
		}
		return false;
	}

	public void paint(Graphics g) {
		long clip = korWidget.saveClip(g);

		// Example: life 30 or 21 gives frame 0, 20 gives 1, 10 gives 2 and 0 gives 3; throbbing
		// shows the next frame up.
		int life3frame = 3 - (life + 9) / 10;
		
		if (bThrobHeart && life3frame < 3) {
			life3frame += 1;
			g.setClip(HEART_X, 0, HEART_W, HEART_H);
			g.drawImage(korImage.getImage("imageHeart"),
					HEART_X - life3frame * HEART_W,
					0,
					Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.setClip(HEART_X, 0, HEART_W, HEART_H);
			g.drawImage(korImage.getImage("imageHeart"),
					HEART_X - life3frame * HEART_W,
					0,
					Graphics.TOP | Graphics.LEFT);
		}
		
		korFont font_menu = korFont.getFont("selectedFont");
		font_menu.drawString(g,
				HEART_X + (HEART_W >> 1),
				(HEART_H >> 1) - 1,
				"" + life,
				korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);

		korWidget.restoreClip(g, clip);
	}

	public void setLife(int lifeNew) {
		// Each drop in life toggles the throb, so successive hits alternate the frame. A negative
		// value clamps to 0, and a rise or no change stops throbbing.
		if (life > lifeNew) {
			if (lifeNew < 0) {
				life = 0;
				bThrobHeart = false;
			}
			else {
				bThrobHeart = !bThrobHeart;
				life = lifeNew;
			}
		}
		else {
			life = lifeNew;
			bThrobHeart = false;
		}
		
		touch();
	}
}
