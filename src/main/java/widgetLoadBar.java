/*
 * Shows a loading progress bar with a label on the left and the percentage on the right. The
 * loader sends MSG_LOAD_STEP with a value from 0 to 100, and a show at 100 hides the bar.
 */
import javax.microedition.lcdui.Graphics;

public class widgetLoadBar extends korWidget {

	String label;
	korFont font;
	int steps = 0;

	public static final int MSG_LOAD_STEP = 0x40000001;

	public widgetLoadBar(int dx) {
		label = kor.getString(blocksDefine.LOAD_TEXT) + "...";
		font = korFont.getFont("defaultFont");

		setSize(dx, font.getHeight() + 4);
		setBG(WIDGET_BGTYPE_TRANSPARENT, null);
	}

	@Override
	public boolean message(int msg, int data1, Object data2) {
		switch (msg) {
		// Key presses are swallowed while loading.
		case MSG_KEY_PRESSED:
			return true;

		case MSG_LOAD_STEP: // data1 is the new step level
			steps = data1;

			// force a repaint
			kor.touch();
			kor.update();
			break;

		case MSG_WIDGET_SHOW: {
			if (steps == 100)
				hide();
		}
			break;

		case MSG_WIDGET_PAINT: {
			Graphics g = (Graphics) data2;

			g.setColor(0x000000);
			g.drawRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			g.fillRect(1, 1, getWidth() - 1, getHeight() - 1);
			g.setColor(0x366ab3);
			// The fill width scales the 0 to 100 step to the inner width; 50 on a 101-pixel bar
			// fills 50 pixels.
			int width = steps * (getWidth() - 1) / 100;
			g.fillRect(1, 1, width, getHeight() - 1);

			font.drawString(g, 4, getHeight() / 2, label,
					korFont.KOR_FONT_ALIGN_LEFT, korFont.KOR_FONT_BASE_CENTERED);
			font.drawString(g, getWidth() - 4, getHeight() / 2,
					steps + "%", korFont.KOR_FONT_ALIGN_RIGHT, korFont.KOR_FONT_BASE_CENTERED);
		}
			break;
		}

		return false;
	}

}
