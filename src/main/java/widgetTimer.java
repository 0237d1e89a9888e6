/*
 * Countdown display: a coloured timer image under a TIMER_TEXT label, with the remaining time as
 * minutes and seconds at the bottom. setTime sets the seconds shown. Each flash(true) call toggles
 * flasher, so the colour that paint picks alternates as the time runs low.
 */
import javax.microedition.lcdui.Graphics;

public class widgetTimer extends korWidget {

  int time;
  int cx;
  int bgh;
  int Y_OFFSET;
  boolean flasher = false;

  public widgetTimer( int number ) {
    int bgw = korImage.getImage( "timerBlue" ).getWidth();
    int bgh = korImage.getImage( "timerBlue" ).getHeight();


    korFont pf = korFont.getFont( "defaultFont" );
    Y_OFFSET =  pf.getHeight() + 2;

    // The extra Y_OFFSET height above the image holds the label line.
    setSize( bgw, bgh + Y_OFFSET);
    setXY( destGame.X_ANCHOR_TIMER, destGame.Y_ANCHOR_TIMER);

    setBG( WIDGET_BGTYPE_TRANSPARENT, null );

    cx = bgw / 2;

    // Re-places the widget from the position just set, using the south-west anchor.
    setXYFromAnchor( getX(), getY(), WIDGET_ANCHOR_SW );

    time = destGame.MAX_TIME;
  }

  public boolean message( int msg, int param, Object obj ) {
    switch ( msg ) {
      case MSG_WIDGET_CREATE:
	flasher = false;
	break;
      case MSG_WIDGET_PAINT:
	paint( (Graphics)obj );
	break;
    }
    return false;
  }

  public void paint( Graphics g ) {
    korFont pf = korFont.getFont( "selectedFont" );

    korFont pf_small = korFont.getFont( "defaultFont" );

    // Negative time is shown as 0:00.
    if ( time <= 0 )
      time = 0;

    int min = time / 60;
    int sec = time % 60;

    long ulclip = korWidget.saveClip( g );

    g.setClip( 0, 0, getWidth(), getHeight() );

    // Colour by remaining time: up to 10 red or black, 11 to 30 red or blue, 31 to 60 blue or red,
    // with the second colour shown while flasher is set; above 60 it is plain blue.
    if( time <= 10 ) {
      if( ! flasher )
			g.drawImage( korImage.getImage( "timerRed" ), 0, Y_OFFSET, 0 );
      else
			g.drawImage( korImage.getImage( "timerBlack" ), 0, Y_OFFSET, 0 );
    } else if ( time <= 30 ) {
      if ( ! flasher )
			g.drawImage( korImage.getImage( "timerRed" ), 0, Y_OFFSET, 0 );
      else
			g.drawImage( korImage.getImage( "timerBlue" ), 0, Y_OFFSET, 0 );
    } else if ( time <= 60 ) {
      if( ! flasher )
			g.drawImage( korImage.getImage( "timerBlue" ), 0, Y_OFFSET, 0 );
      else
			g.drawImage( korImage.getImage( "timerRed" ), 0, Y_OFFSET, 0 );
    } else
      g.drawImage( korImage.getImage("timerBlue"), 0, Y_OFFSET, 0 );

    korWidget.restoreClip( g, ulclip );

    // Seconds are zero-padded, so 65 shows 1:05 and 130 shows 2:10.
    if ( sec < 10 )
			pf.drawString( g, cx, getHeight() - 1, min + ":0" + sec, korFont.KOR_FONT_ALIGN_CENTER );
    else
			pf.drawString( g, cx, getHeight() - 1, min + ":" + sec, korFont.KOR_FONT_ALIGN_CENTER );
    pf_small.drawString( g, cx, pf_small.getHeight(), kor.getString(blocksDefine.TIMER_TEXT), korFont.KOR_FONT_ALIGN_CENTER );
    pf = pf_small = null;
  }

  public void setTime( int time ) {
    this.time = time;
    touch();
  }


  /**
   * flash(false) stops the alternation and shows the first colour of the current band.
   */
  public void flash(boolean active) {
    if ( active )
      flasher = ! flasher;
    else
      flasher = false;
  	touch();
  }
  
}
