import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical scroll bar built from up/down arrow images and a thumb image rebuilt from the "tmpScr"
 * template.
 */
public class widgetScrollBar extends korWidget {
  Image	iScroll;
  protected int
    barWidth,
    barHeight,
    scrHeight,

    iMax,		// maximum items
    iVisible,	// number of visible items
    iPos;		// offset of the first visible item

  /**
   * The implementation of message dispatcher
   */
  public boolean message( int msg, int param, Object obj ) {
    switch ( msg ) {
      case MSG_WIDGET_DESTROY:
	iScroll = null;
		break;
      case MSG_WIDGET_PAINT:// ScrollBar's paint( ... )
	// Nothing is drawn until a positive maximum has been set.
	if( iMax > 0 )
	  {
	    Graphics g = (Graphics)obj;
	    int	xx = 0;
	    g.drawImage( korImage.getImage( "scrUp" ), xx, 0, 0 );
	    g.drawImage( korImage.getImage( "scrDown" ), xx, getHeight() - korImage.getImage( "scrDown" ).getHeight(), 0 );
	    // The thumb y scales iPos over iMax + iVisible and is offset below the up arrow.
	    int yy = ( barHeight * iPos / (iMax + iVisible) ) + korImage.getImage( "scrUp" ).getHeight();
	    g.drawImage( iScroll, xx, yy, Graphics.TOP|Graphics.LEFT );
	  }
	break;
      // SETVISIBLE must arrive before SETMAX, because the thumb height uses iVisible. iMax +
      // iVisible must not be zero.
      case MSG_WIDGET_SCROLL_SETMAX:// set the maximum and rebuild the bar image
	iMax = param;
	barWidth = korImageTemplate.getTemplate( "tmpScr" ).getTileWidth();
	barHeight = getHeight() - korImage.getImage( "scrUp" ).getHeight() - korImage.getImage( "scrDown" ).getHeight();
	// The +1 keeps the thumb at least one pixel tall.
	scrHeight = barHeight * iVisible / (iMax + iVisible) + 1;
	iScroll = Image.createImage( barWidth, scrHeight );
	korImageTemplate.getTemplate( "tmpScr" ).make( iScroll );
	break;
      case MSG_WIDGET_SCROLL_SETVISIBLE:// set the number of visible items
	iVisible = param;
	break;
      case MSG_WIDGET_SCROLL_SETPOSITION:// set the position
	// Only a position change requests a repaint.
	iPos = param;
	touch();
	break;
    }
    return false;
  }


}
