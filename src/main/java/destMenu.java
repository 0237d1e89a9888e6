/*
 * Base screen for menus and popups. On creation it lays out either a full-screen menu or a centred
 * popup, has the subclass supply the title, items and caption through menuAction, and then builds
 * a widgetMenu with one entry per item. Afterwards it turns keypad digits into menu keys and
 * paints item backgrounds, highlights and labels when the widget asks. It also draws the title and
 * caption after each update. Every message other than creation and soft keys during popping is
 * then passed to menuAction, so subclasses react to the same events.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class destMenu extends korDest {
	public static final int TYPE_MENU = 0;
	public static final int TYPE_POP = 1;
	/**
	 * Must be TYPE_MENU or TYPE_POP by creation time; any other value skips both layout branches.
	 */
	protected int mType;
	
    public static final int BASE_TOP = 0; //0000 0000 0000 0000
    public static final int BASE_CENTER = 1; //0000 0000 0000 0001
    public static final int BASE_BOTTOM = 2; //0000 0000 0000 0010
    
    public String menuTitle; //if null, do not draw
    public String[] menuItems;
    public String[] menuCaption; //if null, do not draw
    
    protected korFont fontTitle, fontItemN, fontCaption;
    protected widgetMenu widget_menu;

    
    //fixed aligments.
    public int cYAlign, iYAlign;
    /**
     * Layout sizes in pixels, filled in at creation from blocksDefine; hTitle and hCaption drop to
     * 0 when the title or caption is null.
     */
    int hTitle, hCaption, wLeft, wRight, hTop, hBottom;
    int wMenu, hMenu, wItem, hItem, gItem, gTitle;
    
    public boolean message(int messageId, int param, Object data) {
    	// Set on every message before dispatch.
    	korSound.soundFlag=true;
        Graphics g;
        
        switch(messageId) {
            
            case MSG_DEST_CREATE:
            	

                System.gc();
                setOpaque(true);
                korFont fnt = korFont.getFont("defaultFont");
                
                fontCaption = fontItemN = fontTitle = fnt;
                
                switch (mType) {
                	case TYPE_MENU:
                		 setXY(0, 0);
                	      setSize(kor.getWidth(), kor.getHeightWithoutSoftKeys());
                	      setBG(korImage.getImage("BGMenu"));
                		  hTitle = blocksDefine.mtHeight;
                	      hCaption = blocksDefine.mcHeight;
                		  wLeft = blocksDefine.mfLeft;
                	      wRight = blocksDefine.mfRight;
                	      wItem = blocksDefine.miWidth;
                	      hItem = blocksDefine.miHeight;
                	      gItem = blocksDefine.mItemGap;
                	      iYAlign = 1;
                	      cYAlign = 1;
                	      hBottom = 0;
                	      hTop = 0;
                	      gTitle = blocksDefine.mTitleGap;
                		break;
                	case TYPE_POP:
                	    Image pop = Image.createImage(blocksDefine.pWidth, blocksDefine.pHeight);
                	    korImageTemplate.getTemplate("bgPrompt").make(pop);
                	    setSize(pop.getWidth(), pop.getHeight());
                	    setBG(pop);
                	    setXY((kor.getWidth()-pop.getWidth())/2, (kor.getHeightWithoutSoftKeys()-pop.getHeight())/2);
                	    pop = null;
                		hTitle = blocksDefine.ptHeight;
                		hCaption = blocksDefine.pcHeight;
                		wLeft = blocksDefine.pfLeft;
                		wRight = blocksDefine.pfRight;
                		wItem = blocksDefine.pbWidth;
                		hItem = blocksDefine.pbHeight;
                		gItem = blocksDefine.pItemGap;
                		cYAlign = 1;
                		iYAlign = 1;
                		hTop = blocksDefine.pTop;
                		hBottom = blocksDefine.pBottom;
                		gTitle = 0;
                		break;
                }
                // The subclass must fill menuTitle, menuItems and menuCaption in this call. The
                // null checks and the item loop below read them right away, and menuItems must not
                // be null.
                menuAction(messageId, param, data);
                if (menuTitle == null) hTitle = 0;
                if (menuCaption == null) hCaption = 0;

                // Example: a 176-pixel-wide screen with wLeft and wRight of 10 gives wMenu=156.
                // hMenu is what is left of the height after the top and bottom frames, the title
                // and the caption.
                wMenu = getWidth() - wLeft - wRight;
                hMenu = getHeight() - hTop - hBottom - hTitle - hCaption;
                widget_menu = new widgetMenu();
                for (int i = 0; i < menuItems.length; ++i) widget_menu.addItem(i);
                widget_menu.setItemSize(wItem, hItem, hItem);
                widget_menu.setItemGap(gItem);
                widget_menu.setSize(wMenu, hMenu);
                widget_menu.setBG(korWidget.WIDGET_BGTYPE_TRANSPARENT, null);
                add(widget_menu, "menu");
                // x starts at wRight plus half the unused width. y stacks the top frame, title,
                // caption and title gap, then adds half the leftover height times iYAlign, which
                // is 1 here, so the list is centred in its area.
                widget_menu.setXY(
                    wRight + (wMenu - widget_menu.getWidth())/2,
                    hTop + hTitle + hCaption + gTitle + ((hMenu - widget_menu.getHeight())/2)*iYAlign
                );

                // Returns early, so the trailing menuAction call is not repeated for creation.
                return true;
                
            //messages that menu dest listens for:
            case MSG_RESUME:
                kor.touch();
                break;
                
            case MSG_KEY_PRESSED:
                // translate number keys into menu key codes
                switch (param) {
                    case KEY_2:
                        param = KEY_UP;
                        widget_menu.message(messageId, param, data);
                        break;
                    case KEY_4:
                        param = KEY_LEFT;
                        widget_menu.message(messageId, param, data);
                        break;
                    case KEY_5:
                        param = KEY_FIRE;
                        widget_menu.message(messageId, param, data);
                        break;
                    case KEY_6:
                        param = KEY_RIGHT;
                        widget_menu.message(messageId, param, data);
                        break;
                    case KEY_8:
                        param = KEY_DOWN;
                        widget_menu.message(messageId, param, data);
                        break;
                }
                break;
                
            case MSG_SOFTKEY_NEG:
            case MSG_SOFTKEY_POS:
            	// While the popping flag is set, soft keys are swallowed without reaching
            	// menuAction.
            	if (isPopping()) return true;
            	break;

            // References are dropped, but menuAction still runs afterwards. widget_menu is null
            // from here on, so the popping helpers cannot be used after destruction.
            case MSG_DEST_DESTROY:
                fontCaption = null;
                fontItemN = null;
                fontTitle = null;
                widget_menu = null;
                
                break;   
            case MSG_WIDGET_MENU_DRAWITEM:
            case MSG_WIDGET_MENU_HILIGHTITEM:
            	
            	
                g = (Graphics)data;
                // param is the item index, since items were added as 0..n-1. The label is centred
                // in the item cell for both plain and highlighted items.
                fontItemN.drawString(g, widget_menu.getItemWidth() >> 1, (widget_menu.getItemHeight(param) >> 1), menuItems[param], korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
               
                break;
            case MSG_WIDGET_MENU_DRAWBG:
                g = (Graphics)data;
                switch (mType) {
                	case TYPE_MENU:
                        // Menu items get a 1-pixel dark outline around a lighter fill; popup items
                        // get only the fill.
                        g.setColor(0x00032569);
                        g.fillRoundRect(0, 0, widget_menu.getItemWidth(), widget_menu.getItemHeight(param), 3, 3);
                        g.setColor(0x00366AB3);
                        g.fillRoundRect(1, 1, widget_menu.getItemWidth()-2, widget_menu.getItemHeight(param)-2, 3, 3);
                		break;
                	case TYPE_POP:
                        g.setColor(0x00366AB3);
                        g.fillRoundRect(0, 0, widget_menu.getItemWidth(), widget_menu.getItemHeight(param), 3, 3);
                		break;
                }
                

                break;
            case MSG_WIDGET_MENU_HILIGHTBG:
                g = (Graphics)data;
                // The highlight is a white 1-pixel outline around the normal fill.
                g.setColor(0xffffff);
                g.fillRoundRect(0, 0, widget_menu.getItemWidth(), widget_menu.getItemHeight(param), 3, 3);
                g.setColor(0x00366AB3);
                g.fillRoundRect(1, 1, widget_menu.getItemWidth()-2, widget_menu.getItemHeight(param)-2, 3, 3);

                break;
                
            case MSG_DEST_POSTUPDATE:
                
            	
            	g = (Graphics)data;
                int dX, x = getWidth()/2, y = hTop;

                if (menuTitle != null) {
                    if (mType == TYPE_MENU) {
                    	// Full menus centre the title at three quarters of the width (x + x/2),
                    	// with the small logo at the top-left; popups centre it.
                    	fontTitle.drawString(g, x + (x/2), y + (hTitle/ 2), menuTitle, korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
                    	g.drawImage(korImage.getImage("smlLogo"), 4, 3, Graphics.TOP | Graphics.LEFT);

                	} else {
                    	fontTitle.drawString(g, x, y + (hTitle/ 2), menuTitle, korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
                	}
                }
                y += hTitle;
                if (menuCaption != null) {
                    // Centres the caption lines vertically in hCaption. For example, hCaption 40
                    // with two lines of an 8-pixel font gives dX=(40-16)/2=12. cYAlign is 1 in
                    // both types.
                    dX = (hCaption-(menuCaption.length*fontCaption.getHeight()))/2;
                    y += dX*cYAlign;
                    for(int i= 0; i < menuCaption.length; ++i) {
                        fontCaption.drawString(g, x, y+i*fontCaption.getHeight(), menuCaption[i], korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_IMAGETOP);
                    }
                }

                break;
        }
        
        // Reached by every message except creation, which returned earlier, and soft keys during
        // popping.
        menuAction(messageId, param, data);
        return true;
    }
    
    public abstract void menuAction(int messageId, int param, Object data);

    /**
     * Sets the widget's popping flag; it needs the widget_menu created in MSG_DEST_CREATE.
     */
    public void startPopping() {
    	widget_menu.bMenuPopping = true;
    }
    
    public void endPopping() {
    	widget_menu.bMenuPopping = false;
    }
    
    public boolean isPopping() {
    	return widget_menu.bMenuPopping;
    }
}
