/*
 * Draws the end-of-round screen: a menu background, a black panel, the first message line as a row
 * of bobbing letter blocks, then the other lines sliding in from alternating sides before they
 * settle centred above a blinking prompt. Animation progress lives in static fields that the
 * constructor resets and that each paint call advances. Timing is keyed to destOutcome.frame, so
 * the speed of the motion depends on how often paint is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetOutcome extends korWidget {
  String[] message;
  String messageGameOver;

  Image imageGameOver;
  static int stringX;
  static int stringY;
  static int animationMode = 0;
  static int blockTextFrame = 0;
  boolean bUsePrompt = false;
  static boolean bDrawPrompt = false;

  korFont blockFont;
  korFont scoreFont;
  korFont selectedFont;
  int scoreFont_height;
  int selectedFont_height;

  static int xOffset;

  public widgetOutcome( String[] message ) {
    this.message = message;
    // For the "fr" locale the prompt joins PRESS_ANY_KEY and PRESS_ANY_KEY_2 with a space;
    // otherwise only PRESS_ANY_KEY is shown.
    messageGameOver = kor.getLocale().equals("fr") ?
        kor.getString(blocksDefine.PRESS_ANY_KEY) + " " + kor.getString(blocksDefine.PRESS_ANY_KEY_2) : kor.getString(blocksDefine.PRESS_ANY_KEY);

    setSize( kor.getWidth(), kor.getHeightWithoutSoftKeys() );
    setXY( 0, 0 );

    bDrawPrompt = true;
    animationMode = 0;
    stringX = getWidth() >> 1;
    // The slide starts a full screen width away from stringX, the horizontal centre, so the status
    // lines begin off screen.
    xOffset = kor.getWidth();

    blockFont = korFont.getFont("blockFont");
    selectedFont = korFont.getFont("selectedFont");
    scoreFont = korFont.getFont("scoreFont");
    scoreFont_height = scoreFont.getHeight();
    selectedFont_height = selectedFont.getHeight();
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
    int s = 8;
    int offset = 21;
    // stringY is reset on every call because the rows below move it down as they draw.
    stringY = 49;
    int msgY = getHeight() - 2 - 1;

    long ulclip = korWidget.saveClip( g );

    g.setClip( getX(), getY(), getWidth(), getHeight() );
    g.drawImage( korImage.getImage( "BGMenu" ), 0, 0, Graphics.TOP|Graphics.LEFT );

    korWidget.restoreClip( g, ulclip );

    g.setColor( 0x0 );
    // Black panel covering everything below the top 24 pixels, drawn after the clip has been
    // restored.
    g.fillRect( 0, 24, kor.getWidth(), kor.getHeightWithoutSoftKeys() - 24 );

    // blockTextFrame advances once every three frames, which shifts the bobbing wave in
    // drawBlockString.
    if (destOutcome.frame % 3 == 0) {
      blockTextFrame++;
    }
    // Draw the blockString
    drawBlockString(
               g,
               korImage.getImage("blockTextBg"),
               stringX - 1,
               stringY,
               message[0],
               1,
               blockTextFrame
        );

    stringY += offset;
    switch (animationMode)
    {
    case 0: // Slide the status lines in from both sides
      if (xOffset >= s)
      {
        for (int i=1; i<message.length; i++)
        {
          // Odd rows come in from the right and even rows from the left.
          if ((i&1) == 0)
            scoreFont.drawString( g, stringX-xOffset, stringY, message[i], korFont.KOR_FONT_ALIGN_CENTER);
          else
            scoreFont.drawString( g, stringX+xOffset, stringY, message[i], korFont.KOR_FONT_ALIGN_CENTER);

          stringY += scoreFont.getHeight()+2;
        }

        xOffset -= s;

      }
      else {
        animationMode++;
        // Repaints at once in mode 1 so that this frame still shows the status lines, which this
        // branch did not draw.
        paint(g);
      }
      break;

    case 1:  // Paint the remaining statuses while showing prompt
      for (int i=1; i<message.length; i++)
      {
        scoreFont.drawString( g, stringX, stringY, message[i], korFont.KOR_FONT_ALIGN_CENTER );
        stringY += scoreFont.getHeight()+2;
      }

      // Prompt animation
      if (destOutcome.frame % 5 == 0) {
        // Flipping the flag every fifth frame makes the prompt blink.
        bDrawPrompt = !bDrawPrompt;
      }


      if (bDrawPrompt)
        selectedFont.drawString( g, stringX, msgY, messageGameOver, korFont.KOR_FONT_ALIGN_CENTER);

      break;
    }
  }


  /**
   * Draw string as a row of letter blocks, each with a white border
   */
  public static void drawBlockString( Graphics frame,
                                      Image img,
                                      int x,
                                      int y,
                                      String str,
                                      int anchor,
                                      int offset
      ) {
        // Letters come from selectedFont, whose image is read as one horizontal strip of
        // equal-width glyphs starting at character 0x20. Each glyph is shown by shifting that
        // strip left under a one-cell clip.
        korFont pf_ascii = korFont.getFont("selectedFont");

        long ulclip = korWidget.saveClip( frame );

        int len = str.length();
        int pf_w, pf_h;
        int img_w = 0;
        int img_h = 0;
        int shadow_x = 0;
        int shadow_y = 0;

        pf_w = pf_ascii.getWidth();
        pf_h = pf_ascii.getHeight();

        if (img != null) {
            img_w = img.getWidth();
            img_h = img.getHeight();
            // shadow_x centres the glyph cell horizontally in the block: a 16-pixel block and an
            // 8-pixel glyph give 5.
            shadow_x = (img_w - pf_w)/2 + 1;
            shadow_y = (img_w - pf_w)/2 - 3;
        }

        // Anchor 2 ends the row at x, anchor 1 centres it on x, and any other value starts it at
        // x. With no block image, each letter counts as pf_w - 1 pixels.
        switch (anchor) {
        case 2:
            if (img == null)
                x -= (pf_w - 1) * len;
            else
                x -= img_w * len ;
            break;

        case 1:
            if (img == null)
                x -= ((pf_w - 1) * len / 2);
            else
                x -= (img_w * len / 2);
            break;
        }

        int tmp_x = x;

        // Each border is two pixels wider than the step between blocks, so it overlaps its
        // neighbour. Drawing every border first and the blocks afterwards keeps border lines from
        // covering blocks.
        for (int i = 0; i < len; i++) {
            int f = str.charAt(i) - 0x20; // Font index.
            int y_offset = 0;
            // Vertical bob of 0 to 2 pixels. With offset 0 the letters sit at 0, 1, 2, 0, ...;
            // raising offset by one shifts that pattern along the row.
            y_offset += (i+offset)%3;

            // Characters at or below space get no block or border but still advance one block
            // width, which leaves a gap.
            if (f > 0) {
                // Draw Border
                frame.setColor( 0xffffff );
                frame.setClip( tmp_x, y + y_offset - img_h, img_w + 2, img_h + 2);
                frame.drawRect( tmp_x, y + y_offset - img_h, img_w + 1, img_h + 1);
            }


            tmp_x += img_w;
        }

        for (int i = 0; i < len; i++) {
            int f = str.charAt(i) - 0x20; // Font index.
            int y_offset = 0;
            y_offset += (i+offset)%3;

            if (f > 0) {
                // draw block
                frame.setClip(x + 1, y + 1 + y_offset - img_h, img_w, img_h);
                frame.drawImage( img, x + 1, y + 1 + y_offset - img_h, Graphics.TOP|Graphics.LEFT );

                // draw fg
                frame.setClip(x + shadow_x, y + shadow_y + y_offset - img_h, pf_w, pf_h);

                // Glyph f starts f * pf_w pixels into the strip, so the strip is drawn that far
                // left of the cell.
                frame.drawImage( pf_ascii.img, x+shadow_x - (f*pf_w), y +shadow_y+ y_offset - img_h, Graphics.TOP|Graphics.LEFT );
            }

            x += img_w;
        }

        korWidget.restoreClip( frame, ulclip );
    }






}
