/*
 * Right-hand panel that plays a short animation from a five-frame strip, with the wild-block count
 * drawn over it. The constructor sizes the panel and slices its background, MSG_WIDGET_CREATE and
 * MSG_WIDGET_DESTROY request and release a timer, and setWildBlocks stores the count and, when
 * snap is set, starts the timer. Each tick advances the frame. Animation state and the count are
 * static and shared by all instances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetWild extends korWidget {

	public static final int NUDGE = 3;
	
	static int WILD_W;
	static int WILD_H;
	static int WILD_X;
	
	static final int MAX_CYCLES = 2;
	static int animFrame = 4;
	static int cycles = 0;
	
	static int wildTimerId;
	
	int stringY;
	
	static int wildBlocks;

	public widgetWild( int blocks_bottom )
	{
		// imageWild is a 5-frame animation strip
		WILD_W = (korImage.getImage( "imageWild" ).getWidth() / 5);
		WILD_H = korImage.getImage( "imageWild" ).getHeight();
		// Centres one frame in the panel, then shifts it right by NUDGE.
		WILD_X = ((blocksDefine.BORDER_RIGHT_WIDTH-WILD_W)>>1)+NUDGE;

		int w = blocksDefine.BORDER_RIGHT_WIDTH;
		int h= WILD_H;
		setSize( w, h );
		setXY( kor.getWidth()-w, blocks_bottom-WILD_H);

		Image img = Image.createImage( w, h );
		korImage panelBG = new korImage("BGright-m.png");

		img.getGraphics().drawImage( panelBG.getImage() , 0, -(getY()-blocksDefine.BORDER_TOP_HEIGHT), Graphics.TOP|Graphics.LEFT);
		setBG( WIDGET_BGTYPE_IMAGE, img );
		img = null;
		System.gc();
		korFont pf_info = korFont.getFont("selectedFont");
		stringY = WILD_H/2 + pf_info.getHeight()/2 - 2;
	}

	public boolean message( int msg, int param, Object obj ) {
		switch ( msg ) {
			case MSG_TIMER:
				// Ticks for other timers fall through and return false.
				if ( param == wildTimerId ) {
					animFrame++;
					// Frames run 0 to 3 and wrap. Starting from the blank frame 4, the ticks show
					// frames 0 to 3 twice, and on the ninth tick, when cycles reaches 3, the timer
					// is cancelled and the frame blanked.
					if ( animFrame > 3 ) {
						animFrame = 0;
						cycles++;
						if ( cycles > MAX_CYCLES ) {
							cycles = 0;
							kor.cancelTimer( wildTimerId );
							animFrame = 4; //blank it out when done
						}
					}
					touch();
					return true;
				}
				break;
			case MSG_WIDGET_PAINT:
				paint( (Graphics)obj );
				break;
			case MSG_WIDGET_CREATE:
				animFrame = 4; //blank it out when hidden
				cycles = 0;
				// The timer is only requested here; setWildBlocks schedules it.
				wildTimerId = kor.requestTimer( getID(), null );
				return true;
			case MSG_WIDGET_DESTROY:
				kor.releaseTimer( wildTimerId );
				return true;
		}
		return false;
	}

	public void paint( Graphics g ) {
		korFont pf = korFont.getFont("selectedFont");

		long ulclip = korWidget.saveClip( g );
		g.setClip( WILD_X, 0, WILD_W, WILD_H );
		// Shifting the strip left by animFrame frame widths under a one-frame clip shows only that
		// frame; frame 4 is the blank one.
		g.drawImage( korImage.getImage( "imageWild" ), WILD_X - (animFrame * WILD_W), 0, Graphics.TOP|Graphics.LEFT );
		// The count is drawn inside the same clip, so it shows only within the frame area.
		pf.drawString( g, WILD_X +  (WILD_W >> 1), stringY , "" + wildBlocks, korFont.KOR_FONT_ALIGN_CENTER );
		korWidget.restoreClip( g, ulclip );
		pf = null;
	}

	public void setWildBlocks( int wildBlocks, boolean snap ) {
		widgetWild.wildBlocks = wildBlocks;
		if ( snap ) //play the animation
			kor.scheduleTimer( wildTimerId, 0L, 500L );
		touch();
	}

}
