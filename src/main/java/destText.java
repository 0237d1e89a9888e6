/*
 * Builds a scrolling text screen for one of four tags: speed rules, marathon rules, about, or
 * records. On creation it chooses fonts, title, optional caption and body text by tag. It then
 * lays out a text box and a scroll bar beside it, and it draws the title and caption itself after
 * each update. A flag and a 200 ms timer work together so that keys and back presses are taken at
 * most once per timer period. Left and right swap between the two rule pages.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A destination for presenting large block of text in a scroll text widget.
 * @see  korWidgetDualFontTextBox
 */
public class destText extends korDest
{
    /** the title */
    public String textTitle;
    /** the caption */
    public String[] textCaption;

    private korWidgetDualFontTextBox widget_text;
    private widgetScrollBar widget_scroll;

    /** the font used to show text */
    protected korFont fontText;
    /** the font used to show title */
    protected korFont fontTitle;
    /** the font used to show caption */
    protected korFont fontCaption;
    
    /**
     * The Integer sent with MSG_DEST_CREATE selects one of these; only 0 and 1 respond to
     * left/right.
     */
    public static final int TAG_SPEED=0,TAG_MARATHON=1,TAG_ABOUT=2,TAG_RECORD=3;

    /**
     * Font names for headings and body, passed to the dual-font text box.
     */
    String fnHead,fnBody;
    
    /** the text */
    String text;

    /** title and caption height */
    int hTitle,hCaption;
    /** side margins */
    int wLeft,wRight;
    /** content area */
    int wText,hText;
    
    int tag;
    
    /**
     * A value of -1 means not yet requested; the id survives re-creation so the timer is requested
     * only once.
     */
    public int pop_timer=-1;// for the popup
    /**
     * Set on activation and by the timer, cleared by each accepted key, gating input.
     */
    boolean bPopOK;
    
    /**
     * Lists the marathon bests, then the speed bests plus the best perfect count, with levels
     * shown plus one and no newline after the last line.
     */
    String getRECORD()
    {
    	String text="";
    	text = text + ("\n");
        text = text + ("\n");
    	text = text + (kor.getString(blocksDefine.MARA_HEADER) + "\n");
    	text = text + ("\n");
        text = text + (kor.getString(blocksDefine.BESTSCR_OUT) + " " + blocksGame.high_score+"\n");
        text = text + (kor.getString(blocksDefine.BESTLVL_OUT) + " " + (blocksGame.high_level+1)+"\n");
        text = text + (kor.getString(blocksDefine.BESTCLR_OUT) + " " + blocksGame.high_payoff+"\n");
    	text = text + ("\n");
    	text = text + (kor.getString(blocksDefine.SPD_HEADER) + "\n");
    	text = text + ("\n");
        text = text + (kor.getString(blocksDefine.BESTSCR_OUT) + " " + blocksGame.high_score_tm+"\n");
        text = text + (kor.getString(blocksDefine.BESTLVL_OUT) + " " + (blocksGame.high_level_tm+1)+"\n");
        text = text + (kor.getString(blocksDefine.BESTCLR_OUT) + " " + blocksGame.high_payoff_tm+"\n");
        text = text + (kor.getString(blocksDefine.PERFECT_OUT) + " " + blocksGame.high_perfect);
        
    	return text;
    }
    
    /**
     * Joins goal, how-to-play and scoring sections from localized strings, with spaces inside a
     * section and a blank line between sections.
     */
    String getSPEED()
    {
    	return ("" + kor.getString(blocksDefine.GOAL_HEADER) + "\n"
    	+kor.getString(blocksDefine.GOAL_1_INTRO) + " "+kor.getString(blocksDefine.GOAL_REFILL) + " "+kor.getString(blocksDefine.GOAL_TIMER) + " "+kor.getString(blocksDefine.GOAL_GOAL) + "" +  "\n"
    	+"\n"
    	+kor.getString(blocksDefine.HOWTOPLAY_HEADER) + "\n"
    	+kor.getString(blocksDefine.HOW_1_INTRO) + " " + kor.getString(blocksDefine.HOW_2_GAUGE_INT) + " " + kor.getString(blocksDefine.HOW_2_GAUGE_BLU) + " " + kor.getString(blocksDefine.HOW_2_NUM_A) + kor.getString(blocksDefine.HOW_2_NUM_B) + " " + kor.getString(blocksDefine.HOW_3_YELLOW) + " " + kor.getString(blocksDefine.HOW_2_BOOSTER) + " " + kor.getString(blocksDefine.HOW_4_RED) + "\n"
    	+"\n"
    	+kor.getString(blocksDefine.SCORING_HEADER) + "\n"
    	+kor.getString(blocksDefine.SCORING_INTRO) + " " + kor.getString(blocksDefine.SCR_PERFECT) + " " + kor.getString(blocksDefine.SCR_PERFECT_SPD) + "\n"
    	+"\n");
    }

    String getMARATHON()
    {
    	// Same layout as the speed page, but uses the hearts goal and wild-block texts instead of
    	// the refill, timer, gauge and red/yellow texts.
    	return ("" + kor.getString(blocksDefine.GOAL_HEADER) + "\n"
    	+kor.getString(blocksDefine.GOAL_1_INTRO) + " "+kor.getString(blocksDefine.GOAL_HEARTS1) + " "+kor.getString(blocksDefine.GOAL_HEARTS2) + " "+kor.getString(blocksDefine.GOAL_HEARTS3) + "" +  "\n"
    	+"\n"
    	+kor.getString(blocksDefine.HOWTOPLAY_HEADER) + "\n"
    	+kor.getString(blocksDefine.HOW_1_INTRO) + " " + kor.getString(blocksDefine.HOW_2_WILD) + " " + kor.getString(blocksDefine.HOW_2_NUM_A) + kor.getString(blocksDefine.HOW_2_NUM_B) + " " + kor.getString(blocksDefine.HOW_2_BOOSTER) + "\n"
    	+"\n"
    	+kor.getString(blocksDefine.SCORING_HEADER) + "\n"
    	+kor.getString(blocksDefine.SCORING_INTRO) + " " + kor.getString(blocksDefine.SCR_PERFECT) + " " + kor.getString(blocksDefine.SCR_PERFECT_MAR) + "\n"
    	+"\n");
    }

    public boolean message(int msg, int param, Object data)
    {
        switch (msg) {
        case MSG_RESUME:
            kor.touch();
            return true;
        
        case MSG_KEY_PRESSED:
            if(bPopOK)
            {
                // ignore further keys until the pop timer fires
            	bPopOK=false;
            	// The first tick of this 200 ms timer sets bPopOK again and cancels itself.
            	kor.scheduleTimer(pop_timer, 200, 200);
            	switch (param)
            	{
	            	case KEY_LEFT:
	            	case KEY_RIGHT:
	            	case KEY_4:
	            	case KEY_6:
	                     // ++tag % 2 maps 0 to 1 and 1 to 2 % 2 = 0, and swap recreates the
	                     // destination with that tag.
	                     if (tag<TAG_ABOUT)// switches only between Speed and marathon
	                     	kor.swap("destText", new Integer(++tag % 2));
	            		break;
	            	//
	            	//
	            	case KEY_2:
	                    // Keys 2 and 8 are forwarded to the text box as up and down so they scroll
	                    // it.
	                    widget_text.message(msg, KEY_UP,data);
	            		break;
	            	case KEY_8:
	                    widget_text.message(msg, KEY_DOWN,data);
	            		break;
            	}
                 return true;
            }
            else
            	return true;
            //
            
        case MSG_SOFTKEY_NEG:
            if(bPopOK)
            {
                bPopOK=false;
                // Because the flag is cleared first, a second back press before the timer or
                // activation restores it does nothing.
                kor.pop();
            }
            return true;
        //
            
        case MSG_TIMER:
        	if (param==pop_timer) 
        	{
        		bPopOK=true;
        		kor.cancelTimer(pop_timer);
        	}
        	break;
         
            
        case MSG_DEST_CREATE:
        if(pop_timer <0)//once the timer is requested, never request it again.
        	pop_timer=kor.requestTimer("destText", "pop_timer");

        //
        setOpaque(true);
        setNegSoftLabel(kor.getString(blocksDefine.BACK));//back
        // Title and caption share the default font whatever the tag.
        fontTitle=fontCaption=korFont.getFont("defaultFont");
        
        // data must be an Integer tag, and a tag outside 0 to 3 leaves the previous text fields in
        // place.
        tag=((Integer)data).intValue();
        
        switch (tag)
        {
        case TAG_SPEED:
        	fnHead="selectedFont";
        	fnBody="defaultFont";
        	textTitle="< "+kor.getString(blocksDefine.SPEED_MODE)+" >";
        	text=getSPEED();
        	break;

        case TAG_MARATHON:
        	fnHead="selectedFont";
        	fnBody="defaultFont";
        	textTitle="< "+kor.getString(blocksDefine.MARATHON_MODE)+" >";
        	text=getMARATHON();
        	break;

        case TAG_ABOUT:
        	fnBody="defaultFont";
        	fnHead="defaultFont";
        	textTitle=kor.getString(blocksDefine.ABOUT_OPTIONS);
        	textCaption=new String[1];
        	// The caption shows the version heading followed by the MIDlet-Version application
        	// property.
        	textCaption[0]=kor.getString(blocksDefine.VER_HEADING)+kor.midlet.getAppProperty("MIDlet-Version");
        	text=kor.getString(blocksDefine.LEGAL);
        	break;

        case TAG_RECORD:
        	fnHead="selectedFont";
        	fnBody="scoreFont";
        	textTitle=kor.getString(blocksDefine.REC_OPTIONS);
        	text=getRECORD();
        	break;
        }

        // layout
        setXY(0, 0);
        setSize(kor.getWidth(), kor.getHeightWithoutSoftKeys());
        setBG(korImage.getImage("BGMenu"));

        hTitle=blocksDefine.ttHeight;
        hCaption=blocksDefine.tcHeight;
        wLeft=blocksDefine.tfLeft;
        wRight=blocksDefine.tfRight;
        // Only the about page sets a caption, so other pages give the caption band no height.
        if (textCaption == null)
        {
        	hCaption= 0;
        }

        // Example: width 240, left margin 10 and right margin 12 give a text width of 218.
        wText=getWidth()-wLeft-wRight;
        hText=getHeight()-hTitle-hCaption;

        // scroll
        widget_scroll = new widgetScrollBar();
        // The scroll bar fills the right margin column, starting below the title and caption and
        // as tall as the text area.
        widget_scroll.setXY(kor.getWidth()-wRight, hTitle+hCaption);
        widget_scroll.setSize(wRight,hText);
        widget_scroll.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT,null);
        add(widget_scroll, "scroll");

        // text
        widget_text = new korWidgetDualFontTextBox(fnHead,fnBody,korFont.KOR_FONT_ALIGN_CENTER);
        widget_text.setSize(wText,hText);
        widget_text.setXY(wRight,hTitle+hCaption);
        //
        widget_text.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT,null);
        // The indicator path matches the name "scroll" used when the bar was added above.
        widget_text.setScrollIndicator(getID() + ".scroll");
        add(widget_text,"text");
        widget_text.setText(text);
        
        return true;
            
        case MSG_DEST_ACTIVATED:
        	// Input is first enabled when the screen becomes active.
        	bPopOK=true;
        	break;
        	
        case MSG_DEST_DESTROY:
            // Clearing these makes the post-update drawing skip the title and caption.
            textTitle=null;
            textCaption=null;
            widget_scroll=null;
            widget_text=null;
            return true;

        case MSG_DEST_POSTUPDATE:
        {
        	// data is the Graphics of this update, so title and caption are drawn after the
        	// widgets.
        	Graphics g=(Graphics)data;
            if (textTitle != null)// draw in the middle of the title area
           	{
        	        int x=getWidth()>>1;
        	         fontTitle.drawString(g, x, hTitle>>1, textTitle,korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
            }
            if (textCaption != null)
            {
            	int y;
            	// first line so that the caption is vertically centred
            	y=(hCaption-(textCaption.length*fontCaption.getHeight()))/2+hTitle;
                for (int i = 0; i < textCaption.length; i++) {
           	         fontCaption.drawString(g, (getWidth() >> 1), y+ i*fontCaption.getHeight(), textCaption[i],korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_IMAGETOP);
                }
            }
            return true;
        }// end of paint
   } // end of switch

        return false;
    }
}
