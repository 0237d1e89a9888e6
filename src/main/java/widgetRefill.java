/*
 * Small right-hand panel that shows the LVL_SHORT text followed by refill + 1, over a background
 * sliced from either the thin or the medium right-panel image. The constructor chooses the image,
 * and setRefill updates the number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetRefill extends korWidget {

	/**
	 * Horizontal centre of the text, in widget coordinates.
	 */
	public static final int BORDER_RIGHT_CENTER = 38+1;
	int refill;
	
	public widgetRefill( boolean bThin )
	{
		korFont pf_info = korFont.getFont( "defaultFont" );
		korFont pf_points = korFont.getFont( "scoreFont" );
		
		int w = blocksDefine.BORDER_RIGHT_WIDTH;
		int h = pf_info.getHeight() + 6;
		setSize( w, h );

		String mode = "";
		if(bThin) {
			setXY(kor.getWidth()-w,blocksDefine.BORDER_TOP_HEIGHT);
			mode="BGright-s.png";
		}	
		else {
			// The non-thin layout sits half a scoreFont height lower.
			setXY(kor.getWidth()-w,blocksDefine.BORDER_TOP_HEIGHT+(pf_points.getHeight()>>1));
			mode="BGright-m.png";
		}

		Image img = Image.createImage( w, h );
		korImage panelBG = new korImage(mode);

		// Shifting the panel image up by the widget's offset below BORDER_TOP_HEIGHT lands only
		// the matching slice in the background.
		img.getGraphics().drawImage( panelBG.getImage() , 0, -(getY()-blocksDefine.BORDER_TOP_HEIGHT), Graphics.TOP|Graphics.LEFT);
		setBG( WIDGET_BGTYPE_IMAGE, img );
		refill = 0;
		img = null;
		panelBG = null;
		System.gc();
	}

	public boolean message( int msg, int param, Object obj ) {
		switch ( msg ) {
			case MSG_WIDGET_PAINT:
				paint( (Graphics)obj );
				break;
		}
		return false;
	}

	public void paint( Graphics g ) {
		korFont pf = korFont.getFont( "defaultFont" );

		pf.drawString( g, BORDER_RIGHT_CENTER, ( getHeight() >> 1 ) - 3,
			kor.getString( blocksDefine.LVL_SHORT ) + (refill + 1), korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED );
	}

	public void setRefill( int refill ) {
		// Negative values clamp to 0, so -3 shows 1 and 2 shows 3.
		if ( refill < 0 )
			this.refill = 0;
		else
			this.refill = refill;
		touch();
	}
}
