/*
 * Plays an array of images as an animation on a timer. The box is sized from the first frame. A
 * timer is requested on create, scheduled on show and cancelled on hide, so frames advance only
 * while visible. Each tick moves to the next frame and calls touch to repaint. FL loops forward
 * and FLF bounces back and forth.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class korWidgetAnimator extends korWidget
{
	public static final int KOR_ANIMATOR_PATTERN_FL  = 0x00;
	public static final int KOR_ANIMATOR_PATTERN_FLF = 0x01;

	private int     rate_ms;
	private int     pattern;
	private Image[] frames;
	private int     timer;
	private int     frame_current, frame_count, frame_adj;

	public korWidgetAnimator(Image[] frames, int pattern, int rate_ms)
	{
		this.frames = frames;
		// The array must be non-empty, and every frame is drawn at 0,0 inside frame 0's size.
		setSize(frames[0].getWidth(), frames[0].getHeight());
		this.rate_ms = rate_ms;
		this.pattern = pattern;
	}

	public boolean message(int msg, int arg, Object data)
	{
		switch (msg)
		{
		case MSG_WIDGET_CREATE: // birth
			frame_current = 0;
			frame_count   = frames.length;
			frame_adj     = 1;
			timer         = kor.requestTimer(getID(), null);
			break;

		case MSG_WIDGET_DESTROY: // death
			kor.releaseTimer(timer);
			break;

		case MSG_WIDGET_SHOW: // show
			kor.scheduleTimer(timer, rate_ms, rate_ms);
			break;

		case MSG_WIDGET_HIDE: // hide
			kor.cancelTimer(timer);
			break;

		case MSG_WIDGET_PAINT: // paint
			((Graphics) data).drawImage(frames[frame_current], 0, 0,
			                            Graphics.TOP | Graphics.LEFT);
			break;

		case MSG_TIMER: // timer tick
			frame_current += frame_adj;
			switch (pattern)
			{
			case KOR_ANIMATOR_PATTERN_FL:
				if (frame_current >= frame_count)
					frame_current = 0;
				break;
			case KOR_ANIMATOR_PATTERN_FLF:
				if ((frame_current < 0) || (frame_current >= frame_count))
				{
					// reverse direction and step back inside the frame range
					frame_adj = -frame_adj;
					// With 4 frames the FLF sequence runs 0,1,2,3; the step to 4 flips the
					// direction and lands on 2, then 1, 0, and the step to -1 lands on 1.
					frame_current += frame_adj * 2;
					// With one frame a reversal would land on -1, so the index is pinned to 0.
					if (frame_count == 1)
						frame_current = 0;
				}
				break;
			}
			touch();
			break;
		}

		// Every message, paint included, returns false.
		return false;
	}
}
