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
    
    public static final int TAG_SPEED=0,TAG_MARATHON=1,TAG_ABOUT=2,TAG_RECORD=3;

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
    
    public int pop_timer=-1;// for the popup
    boolean bPopOK;
    
    String getRECORD()
    {
    	String text="";
    	text = text + ("\n");
        text = text + ("\n");
    	text = text + (kor.getString(108) + "\n");
    	text = text + ("\n");
        text = text + (kor.getString(38) + " " + blocksGame.high_score+"\n");
        text = text + (kor.getString(39) + " " + (blocksGame.high_level+1)+"\n");
        text = text + (kor.getString(40) + " " + blocksGame.high_payoff+"\n");
    	text = text + ("\n");
    	text = text + (kor.getString(109) + "\n");
    	text = text + ("\n");
        text = text + (kor.getString(38) + " " + blocksGame.high_score_tm+"\n");
        text = text + (kor.getString(39) + " " + (blocksGame.high_level_tm+1)+"\n");
        text = text + (kor.getString(40) + " " + blocksGame.high_payoff_tm+"\n");
        text = text + (kor.getString(106) + " " + blocksGame.high_perfect);
        
    	return text;
    }
    
    String getSPEED()
    {
    	return ("" + kor.getString(56) + "\n"
    	+kor.getString(57) + " "+kor.getString(60) + " "+kor.getString(61) + " "+kor.getString(62) + "" +  "\n"
    	+"\n"
    	+kor.getString(63) + "\n"
    	+kor.getString(64) + " " + kor.getString(68) + " " + kor.getString(69) + " " + kor.getString(66) + kor.getString(104) + " " + kor.getString(70) + " " + kor.getString(67) + " " + kor.getString(71) + "\n"
    	+"\n"
    	+kor.getString(72) + "\n"
    	+kor.getString(73) + " " + kor.getString(74) + " " + kor.getString(76) + "\n"
    	+"\n");
    }

    String getMARATHON()
    {
    	return ("" + kor.getString(56) + "\n"
    	+kor.getString(57) + " "+kor.getString(58) + " "+kor.getString(59) + " "+kor.getString(105) + "" +  "\n"
    	+"\n"
    	+kor.getString(63) + "\n"
    	+kor.getString(64) + " " + kor.getString(65) + " " + kor.getString(66) + kor.getString(104) + " " + kor.getString(67) + "\n"
    	+"\n"
    	+kor.getString(72) + "\n"
    	+kor.getString(73) + " " + kor.getString(74) + " " + kor.getString(75) + "\n"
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
            	kor.scheduleTimer(pop_timer, 200, 200);
            	switch (param)
            	{
	            	case KEY_LEFT:
	            	case KEY_RIGHT:
	            	case KEY_4:
	            	case KEY_6:
	                     if (tag<TAG_ABOUT)// switches only between Speed and marathon
	                     	kor.swap("destText", new Integer(++tag % 2));
	            		break;
	            	//
	            	//
	            	case KEY_2:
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
        setNegSoftLabel(kor.getString(1));//back
        fontTitle=fontCaption=korFont.getFont("defaultFont");
        
        tag=((Integer)data).intValue();
        
        switch (tag)
        {
        case TAG_SPEED:
        	fnHead="selectedFont";
        	fnBody="defaultFont";
        	textTitle="< "+kor.getString(92)+" >";
        	text=getSPEED();
        	break;

        case TAG_MARATHON:
        	fnHead="selectedFont";
        	fnBody="defaultFont";
        	textTitle="< "+kor.getString(93)+" >";
        	text=getMARATHON();
        	break;

        case TAG_ABOUT:
        	fnBody="defaultFont";
        	fnHead="defaultFont";
        	textTitle=kor.getString(19);
        	textCaption=new String[1];
        	textCaption[0]=kor.getString(89)+kor.midlet.getAppProperty("MIDlet-Version");
        	text=kor.getString(52);
        	break;

        case TAG_RECORD:
        	fnHead="selectedFont";
        	fnBody="scoreFont";
        	textTitle=kor.getString(18);
        	text=getRECORD();
        	break;
        }

        // layout
        setXY(0, 0);
        setSize(kor.getWidth(), kor.getHeightWithoutSoftKeys());
        setBG(korImage.getImage("BGMenu"));

        hTitle=24;
        hCaption=20;
        wLeft=13;
        wRight=13;
        if (textCaption == null)
        {
        	hCaption= 0;
        }

        wText=getWidth()-wLeft-wRight;
        hText=getHeight()-hTitle-hCaption;

        // scroll
        widget_scroll = new widgetScrollBar();
        widget_scroll.setXY(kor.getWidth()-wRight, hTitle+hCaption);
        widget_scroll.setSize(wRight,hText);
        widget_scroll.setBG(1,null);
        add(widget_scroll, "scroll");

        // text
        widget_text = new korWidgetDualFontTextBox(fnHead,fnBody,1);
        widget_text.setSize(wText,hText);
        widget_text.setXY(wRight,hTitle+hCaption);
        //
        widget_text.setBG(1,null);
        widget_text.setScrollIndicator(getID() + ".scroll");
        add(widget_text,"text");
        widget_text.setText(text);
        
        return true;
            
        case MSG_DEST_ACTIVATED:
        	bPopOK=true;
        	break;
        	
        case MSG_DEST_DESTROY:
            textTitle=null;
            textCaption=null;
            widget_scroll=null;
            widget_text=null;
            return true;

        case MSG_DEST_POSTUPDATE:
        {
        	Graphics g=(Graphics)data;
            int temp;
            if (textTitle != null)// draw in the middle of the title area
           	{
        	        int x=getWidth()>>1;
        	        temp=hTitle>>1;
        	         fontTitle.drawString(g, x, temp, textTitle,1, 4);
            }
            if (textCaption != null)
            {
            	int y;
            	// first line so that the caption is vertically centred
            	y=(hCaption-(textCaption.length*fontCaption.getHeight()))/2+hTitle;
                for (int i = 0; i < textCaption.length; i++) {
           	         fontCaption.drawString(g, (getWidth() >> 1), y+ i*fontCaption.getHeight(), textCaption[i],1, 1);
                }
            }
            return true;
        }// end of paint
   } // end of switch

        return false;
    }
}
