/*
 * Shows a right-hand panel that previews a move: the block image with the combo count beside it,
 * the points the move would score and, when it is above one, a scoring multiplier. set turns the
 * combo and missed-block counts into three strings, clear resets them, and paint lays them out.
 * The strings are static, so every instance shows the same values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetPossibleScore extends korWidget {

  /**
   * Computed once at class load from the height of scoreFont: a 12-pixel font gives 3 here and 15
   * for SCORE_OFFSET.
   */
  public static final int SCORE_MULTIPLIER_OFFSET = (korFont.getFont("scoreFont").getHeight() >> 2);
  public static final int SCORE_OFFSET            = (SCORE_MULTIPLIER_OFFSET + korFont.getFont("scoreFont").getHeight());
  public static final int NUDGE = 2; //horizontal offset of the score column
  
  int BLOCK_H;
  int BLOCK_W;

  public static String score  = "0 " + kor.getString(blocksDefine.PTS_IN_MULTIPLY);
  public static String blocks = " ×";
  public static String multiplier = "" ;
  
  int scoreFont_height;

  public widgetPossibleScore( int max_y )
  {
    scoreFont_height = korFont.getFont("scoreFont").getHeight();
    BLOCK_H = korImage.getImage("imageBlock").getHeight();
    BLOCK_W = korImage.getImage("imageBlock").getWidth();

    int w = blocksDefine.BORDER_RIGHT_WIDTH;
    int h = BLOCK_H + (scoreFont_height * 3); //3 rows: blocks, scoring multiplier, score

    //selectively choose thin or fat bg, depending on playmode
    String mode = destGame.timedMode ? "BGright-s.png" : "BGright-m.png";
    setSize( w, h );
    // The panel hangs from the right screen edge, with its top BLOCK_H above max_y.
    setXY( ( kor.getWidth() - w ), (max_y-BLOCK_H) );

    Image img = Image.createImage( w, h );
    // Drawing the whole panel image shifted up by the widget's distance below BORDER_TOP_HEIGHT
    // copies only the slice behind this widget into its background.
    img.getGraphics().drawImage( new korImage(mode).getImage() , 0, -(getY()-blocksDefine.BORDER_TOP_HEIGHT), Graphics.TOP|Graphics.LEFT);
    setBG(WIDGET_BGTYPE_IMAGE, img );

    img = null;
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

    korFont pf = korFont.getFont("scoreFont");
    int x_offset = NUDGE;

    int h = scoreFont_height +  (BLOCK_H);
    int y = (h >> 1);
    // x_offset marks the number column: half of the width plus 16, then shifted right by NUDGE.
    x_offset += ((getWidth()+16) >> 1);

    int w = pf.getWidth();

    //Align blocks image and scoreFont_width with the center of #'s column; 
    int blockX = x_offset + w + (w >> 1);
    long ulclip = korWidget.saveClip( g );

    g.setClip( blockX - (BLOCK_W>>1), 0, BLOCK_W, BLOCK_H );
    g.drawImage( korImage.getImage("imageBlock"), blockX, 0, Graphics.TOP|Graphics.HCENTER );
    korWidget.restoreClip( g, ulclip );


    pf.drawString( g, x_offset - (w >> 1), y, blocks, korFont.KOR_FONT_ALIGN_RIGHT );



    // Without a multiplier the score sits alone in the lower position. With one, the score moves
    // up to h + SCORE_MULTIPLIER_OFFSET, and the multiplier is drawn right-aligned one ascent plus
    // a pixel below it.
    if (multiplier == "") {
      pf.drawString( g, x_offset - w, y + (SCORE_OFFSET + scoreFont_height - 1), score, korFont.KOR_FONT_ALIGN_CENTER );
    } else {
      y = h + SCORE_MULTIPLIER_OFFSET;

      pf.drawString( g, x_offset - w, y, score, korFont.KOR_FONT_ALIGN_CENTER );
      y = y + 1 + pf.getAscent();
      pf.drawString( g, getWidth() - w - (w>>1), y, multiplier, korFont.KOR_FONT_ALIGN_RIGHT );
    }


  }

  public void clear() {
    score = "0 " + kor.getString(blocksDefine.PTS_IN_MULTIPLY);
    blocks = " ×";
    multiplier = "";
    touch();
  }

  public void set( int highest_combo, int scoring_multiplier, int missed_blocks ) {
    // Combos below 2 show the zero preview instead.
    if ( highest_combo < 2 ) {
      clear();
      return;
    }

    // Points are the square of the blocks that count. A combo of 6 with 1 missed gives 25, shown
    // as "6 ×" and as 25 followed by a space and the PTS_IN_MULTIPLY text; from 10000 points on,
    // the space is left out.
    int points = (highest_combo - missed_blocks) * (highest_combo - missed_blocks);
    String blankspace = points < 10000 ? " " : "";

    blocks = new StringBuffer().append(highest_combo).append(" ×").toString();
    score  =  new StringBuffer().append(points).append(blankspace).append(kor.getString(blocksDefine.PTS_IN_MULTIPLY)).toString();

    // A multiplier of 3 shows as "×3"; 1 or less shows nothing.
    if ( scoring_multiplier > 1 )
      multiplier = new StringBuffer().append("×").append(scoring_multiplier).toString();
    else
      multiplier = "";

    touch();

  }
}
