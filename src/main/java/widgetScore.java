/*
 * Top strip, 30 pixels tall and transparent, that shows either a prompt with a number or a free
 * message. setScore and setMessage pick the mode and work out center, which paint uses as the
 * split point between prompt and number or as the middle of the message.
 */
import javax.microedition.lcdui.Graphics;

public class widgetScore extends korWidget {

  boolean bUsePrompt = true;
  String prompt = kor.getString(blocksDefine.SCORE) + " ";
  String message = "";

  int scoreFont_width;
  int promptOffset;
  
  int center = 0;
  
  static final int SCORE_YCENTER=15;
  
  public widgetScore() {
      setSize( kor.getWidth(), 30 );
      setXY( 0, 0 );
      setBG( WIDGET_BGTYPE_TRANSPARENT, null );

      korFont pf_points = korFont.getFont("scoreFont");

      scoreFont_width = pf_points.getWidth();
      // A quarter of the prompt's width estimated from its character count; setScore adds it to
      // center.
      promptOffset = (prompt.length()*scoreFont_width) >> 2;

	 pf_points = null;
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
    korFont pf_prompt = korFont.getFont("scoreFont");
    korFont pf_message = korFont.getFont("selectedFont");

    if ( bUsePrompt ) {
		// The prompt ends at center and the number starts there, one pixel higher.
		pf_prompt.drawString( g, center, SCORE_YCENTER, prompt, korFont.KOR_FONT_ALIGN_RIGHT, korFont.KOR_FONT_BASE_CENTERED );
      pf_message.drawString( g, center, SCORE_YCENTER -1, message, korFont.KOR_FONT_ALIGN_LEFT, korFont.KOR_FONT_BASE_CENTERED );
    } else {
      pf_message.drawString( g, center, SCORE_YCENTER, message, korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED );
    }
	pf_prompt = null;
	pf_message = null;
  }

  public void setScore( int score ) {
    bUsePrompt = true;
    message = new StringBuffer().append("").append(score).toString();
    // Centers prompt and score from character counts instead of measuring the rendered strings
    center = (kor.getWidth() >> 1) - ((message.length()*scoreFont_width) >> 2) + promptOffset;
    touch();
  }

  public void setMessage( String message ) {
    bUsePrompt = false;
    this.message = message;
    center = kor.getWidth() >> 1;
    touch();
  }
}
