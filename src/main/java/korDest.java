import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract screen holding up to MAX_WIDGETS child widgets. Each child gets the dirty bit 1 << its
 * slot index, so one int covers all 32 slots.
 */
public abstract class korDest
	implements korTarget, Runnable
{
	
/* widget member vars */
	String korDest_id;
	Thread korDest_thread;
	
/* position, size, and obsurity */
	private int x, y, w, h;
	private boolean opaque, obscured;
	
/* background graphic */
	private Image bg;
	
/* the key dest flags */
	private boolean live, dirty;

/* child widgets */
	protected final static int MAX_WIDGETS = 32;
	private korWidget[] widgets;
	/**
	 * Bit n of widgets_dirty stands for widgets[n]. A nonzero mask makes isDirty true even while
	 * dirty is false.
	 */
	private int widgets_dirty, widgets_count;
		
/* soft key labels & intercepts */
	private String softkey_neg, softkey_pos;
	private int softkey_neg_key = 0;
	private int softkey_pos_key = 0;

/*********************************************
 * constructor
 */
	public korDest()
	{
		/* init */
			widgets = new korWidget[ MAX_WIDGETS ];
	}

/*********************************************
 * runnable interface
 */
	public void run() {}

/*********************************************
 * displayable interface
 */
	public final boolean _message( int msg, int param, Object data )
	{
		boolean used = false;
		switch( msg )
		{
		case MSG_KEY_PRESSED:
		case MSG_KEY_RELEASED:
			{
				/* pass on only to visible widgets that want this param */
				korWidget widget;
				for( int w=0; w < widgets_count; w++ )
				{
					widget = widgets[w];
					// A key reaches a widget only if every bit of param is in its wants mask and
					// it is visible.
					if( ((param & widget.getKeyWants()) == param) && widget.isVisible() )
						widgets[w].message( msg, param, data );
				}
			}
			break;
		// Activation sets live, then falls through so that both messages are forwarded to every
		// widget, visible or not.
		case MSG_DEST_ACTIVATED:
			live = true;
		case 4099:
			for( int w=0; w < widgets_count; w++ )
				widgets[w].message( msg, param, data );
			break;
		case MSG_DEST_DESTROY:
			{
				/* the kor is not live */
					live = false;
					bg = null;
					
				/* destroy & deregister the widgets */
					for( int w=0; w < widgets_count; w++ )
					{
						// Each widget is deregistered before it gets its destroy message. Its slot
						// is then cleared, and the count is reset so the next add starts again at
						// bit 1.
						kor.removeTarget( widgets[w].getID() );
						widgets[w].message( MSG_WIDGET_DESTROY, 0, null );
						widgets[w] = null;
					}
					widgets_count = 0;
			}
			break;
		}
		// used is still false here, so the subclass message always runs after the built-in
		// handling, and its result is returned.
		if( !used )
			used = message( msg, param, data );
		return used;
	}
	
/*********************************************
 * public abstract methods
 */
	/* message: receive a message */
		public abstract boolean message( int msg, int param, Object data );


/*********************************************
 * public methods
 */
	/* add widget
	 - 'id' only needs the local widget ID, not full namespace */
		public final void add( korWidget widget, String id )
		{
		/* register the widget */
			widgets[ widgets_count ] = widget;
			// Precondition: fewer than MAX_WIDGETS widgets are attached, or the slot index runs
			// past the array. The local id is joined to the dest id with '.'. getWidget and
			// swapWidget treat any id without '.' as local.
			String namespace = korDest_id + '.' + id;
			// This bit is the one _touchWidget ORs into widgets_dirty and the one _paint walks
			// slot by slot.
			widget._attach( this, namespace, (1 << widgets_count) );
			widgets_count++;
			kor.registerTarget( namespace, widget );
			
		/* message the new widget */
			widget.message( MSG_WIDGET_CREATE, 0, null );
		/* show it */
			widget.show();
			
		/* if this kor is already live, touch the kor so the widget can update */
			if( live )
				touch();			
		}
	
	/* soft labels
	 - positive = select, center, yes, start
	 - negative = cancel, abort, back, clear, no, quit */
		public final void setNegSoftLabel( String label )
			{ softkey_neg = label; }
		public final String getNegSoftLabel()
			{ return softkey_neg; }
			
		public final void setNegSoftKey( int key )
			{ softkey_neg_key = key; }
		public final int getNegSoftKey()
			{ return softkey_neg_key; }
		
		public final void setPosSoftLabel( String label )
			{ softkey_pos = label; }
		public final String getPosSoftLabel()
			{ return softkey_pos; }
			
		public final void setPosSoftKey( int key )
			{ softkey_pos_key = key; }
		public final int getPosSoftKey()
			{ return softkey_pos_key; }
		
		public final boolean hasSoftKeys()
			{ return ((softkey_pos != null)||(softkey_neg != null)); }
		
	/* set the dirty flag */
		public final void touch()
			{ dirty = true; kor.needs_update = true; }
	
	/* accessor methods */
		public final boolean isDirty()
			{ return (dirty || (widgets_dirty != 0)); }
		public final boolean isLive()
			{ return live; }
		public final boolean isOpaque()
			{ return opaque; }
		public final void setOpaque( boolean opaque )
			{ this.opaque = opaque; }
		public final boolean isObscured()
			{ return obscured; }
		
		/* internal access */
			public final void _setObscured( boolean obscured )
				{ this.obscured = obscured; }
			public final void _touchWidget( int widget_bit )
			{
				// widget_bit is ORed in, so touching several widgets before a paint accumulates
				// their bits.
				widgets_dirty |= widget_bit;
				kor.needs_update = true;
			}
		 
	/* XY: get */
		public final int getX() { return x; }
		public final int getY() { return y; }

	/* XY: set */
		public final void setXY( int x, int y )
		{
			this.x = x;
			this.y = y;
			
		/* do we need autoupdate bells n' whistles? */
			if( live )
			{
				// Moving a live dest can change which dests overlap, so the obscured check runs
				// before the repaint is requested.
				kor._obscuredCheck();
				kor.touch();
			}
		}

	/* width & height: get */
		public final int getWidth() { return w; }
		public final int getHeight() { return h; }
		
	/* width & height: set */
		public final void setSize( int w, int h )
		{
			this.w = w;
			this.h = h;
			
		/* NOTE: TODO:
		 if we're not clearing the background via filled rectangle,
		 we'll need to either
			1. crop to smaller size
			2. scale image to expansion size (will prolly need assistive library for this one) */
		
		/* background */
			if( bg != null )
			{
				// The old background is copied at top left into a blank image of the new size.
				// Growing leaves blank space and shrinking crops. A zero width or height makes
				// createImage throw.
				Image tempImg = bg;
				bg = Image.createImage( this.w, this.h );
				bg.getGraphics().drawImage( tempImg, 0, 0, Graphics.TOP | Graphics.LEFT );
			}
			
		/* do we need autoupdate bells n' whistles? */
			if( live )
			{
				kor._obscuredCheck();
				kor.touch();
			}
		}
		
	/* applies the x,y & w,h bounds to a packed value */
		public final long getBounds()
		{
			// Packs the bounds into 16-bit fields: left in bits 48-63, top in 32-47, right in
			// 16-31, bottom in 0-15. A negative left or top is stored as 0. Example: x=10, y=20,
			// w=100, h=50 gives 0x000A0014006E0046.
			long box = 0;
			int dot = 0;
			if( x > 0 )
				box |= ((long)x << 48) & ~0xFFFFFFFFFFFFL;

			dot = y;
			if( dot > 0 )
				box |= ((long)dot << 32) & 0xFFFF00000000L;
			dot += h;
			box |= ((long)(x + w) << 16) & 0xFFFF0000L;
			return box | ((long)dot & 0xFFFFL);
		}
		
/*********************************************
 * accessor methods
 */
	/* get the id */
		public final String getID()
			{ return korDest_id; }
	
/*********************************************
 * widget accessor methods
 */
	/* get a child widget from its local or namespaced id */
		public final korWidget getWidget( String id )
		{
		/* check if id is already namespaced
		 (this should get refactored, especially if we're gonna support different targetspaces later) */
			if( id.indexOf('.') == -1 )
				id = korDest_id + '.' + id;
		
		/* try to find the matching widget */
			korWidget widget = null;
			// Returns null when no attached widget has that id.
			for( int w=0; w < widgets_count; w++ )
			{
				if( id.equals(widgets[w].getID()) )
				{
					widget = widgets[w];
					break;
				}
			}		
			return widget;
		}
	
/*********************************************
 * painting methods
 */
	/* paints the dest, and returns maximum lower boundary for an optimized redraw */
		public final int _paint( Graphics g )
		{
			// The return value is the lowest painted row in the coordinates before the translate,
			// hence the y added to each bottom. It is 0 when nothing was painted.
			int dirty_bottom = 0;
			
		/* inc the anchor */
			g.translate( x, y );
		
		/* entire dest is dirty */
			if( dirty )
			{
				/* callback */
					message( MSG_DEST_PREUPDATE, 0, g );
				
				/* draw the background */
					if( bg != null )
					{
						g.drawImage( bg, 0, 0, Graphics.TOP | Graphics.LEFT );
						int bg_bottom = y + bg.getHeight();
						if( bg_bottom > dirty_bottom )
							dirty_bottom = bg_bottom;
					}
					
				/* paint widgets */
					korWidget widget = null;
					int boundary;
					for( int w=0; w < widgets_count; w++ )
					{
						widget = widgets[w];
						// In a full repaint the background was just drawn, so only widgets with a
						// color or image background erase their own area first.
						if( widget.isVisible() )
						{
							/* if this widget is updating the background, erase it */
								if( widget.getBGType() >= korWidget.WIDGET_BGTYPE_COLOR )
									widget._erase(g);
									
							/* paint the widget */
								widget._paint(g);
								
							/* check if widget's bottom is beyond our dirty_bottom */
								boundary = y + widget.getY() + widget.getHeight();
								if( boundary > dirty_bottom )
									dirty_bottom = boundary;
						}
					}

				/* clear */
					dirty = false;
					// A full repaint covered every widget, so pending widget bits are dropped with
					// it.
					widgets_dirty = 0;
					
				/* callback */
					message( MSG_DEST_POSTUPDATE, 0, g );
			}
			
		/* paint as needed */
			else
			{
				// Bit 0 of the copy is tested against slot 0, and the copy is shifted once per
				// slot.
				int widget_bits = widgets_dirty;
				if( widget_bits != 0 )
				{
					/* callback */
						message( MSG_DEST_PREUPDATE, 0, g );
						
					/* store the current clip */
						int oldClipX = g.getClipX();
						int oldClipY = g.getClipY();
						int oldClipWidth = g.getClipWidth();
						int oldClipHeight = g.getClipHeight();

					/* paint updated widgets */
						korWidget widget = null;
						int widget_dirty_mask = 0;
						int boundary;
						for( int w=0; w < widgets_count; w++ )
						{
							/* updated? */
								widget_dirty_mask = widget_bits & 1;
								if( widget_dirty_mask != 0 )
								{
									/* is it still visible? */
										widget = widgets[w];
										if( widget.isVisible() )
										{
											/* how does this widget handle the bg? */
												switch( widget.getBGType() )
												{
												/* update dest bg */
													case korWidget.WIDGET_BGTYPE_TRANSPARENT:
														if( bg != null )
														{
															// The background is redrawn only inside the widget's
															// clip. The caller's clip is then restored before
															// the widget paints.
															widget._setClip(g);
															g.drawImage( bg, 0, 0, Graphics.TOP | Graphics.LEFT );
															g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight);
														}
														break;
													
												/* erase */
													case korWidget.WIDGET_BGTYPE_COLOR:
													case korWidget.WIDGET_BGTYPE_IMAGE:
														widget._erase(g);
														break;
												}

										/* paint the widget */
											widget._paint(g);
											
										/* check if widget's bottom is beyond our dirty_bottom */
											boundary = y + widget.getY() + widget.getHeight();
											if( boundary > dirty_bottom )
												dirty_bottom = boundary;
										}
								}

							// An unsigned shift keeps slot 31's bit from being copied into the
							// high bits.
							widget_bits = widget_bits >>> 1;
						}

					/* clear & callback */
						widgets_dirty = 0;
						// The mask is cleared even for dirty widgets that were skipped as
						// invisible.
						message( MSG_DEST_POSTUPDATE, 0, g );
				}
			}
			
		/* dec the anchor */
			g.translate( -x, -y );
		
		/* return the dirty_bottom */
			return dirty_bottom;
		}

	/* snapshot is an optional painting method if for some reason an obscurer needs to be erased */
		public final void _snapshot( Graphics g, int x, int y )
		{
			// The parameters shadow the position fields. The background is shifted so that its
			// point (x,y) lands at the graphics origin.
			if( bg != null )
				g.drawImage( bg, -x, -y, Graphics.TOP | Graphics.LEFT );
		}
		
/*********************************************
 * background image methods
 */
	/* accessor methods */
		public final Image getBG()
			{ return bg; }
		public final void newBG()
			{ bg = Image.createImage( w, h ); }
		public final void setBG( Image bg )
			{ this.bg = bg; }

	/* give all linked widgets the combined dirty mask */
		public final void linkWidgets( korWidget[] links )
		{
			// Each linked widget receives the union of all their dirty masks.
			int i, dirty = 0;
			int size = links.length;
			korWidget widget;
			for( i=0; i < size; i++ )
			{
				widget = links[i];
				dirty |= widget._getDirtyMask();
			}
			for( i=0; i < size; i++ )
				links[i]._setDirtyMask( dirty );
		}
		
/*********************************************
 * swap out a widget
 */
	public final void swapWidget( String widget_id, korWidget swap_widget )
	{
		/* check if id is already namespaced
		 (this should get refactored also) */
			if( widget_id.indexOf('.') == -1 )
				widget_id = korDest_id + '.' + widget_id;
		
		/* try to find the matching widget */
			korWidget target_widget = null;
			for( int w=0; w < widgets_count; w++ )
			{
				if( widget_id.equals(widgets[w].getID()) )
				{
					/* copy the swap stats */
						target_widget = widgets[w];
						// The replacement keeps the same slot and therefore the same dirty bit. It
						// is registered under the same id after copying the old widget's state. If
						// no id matches, nothing changes.
						kor.removeTarget( widget_id );
						swap_widget._cloneWidget( target_widget );
						widgets[w] = swap_widget;
						kor.registerTarget( widget_id, swap_widget );
						swap_widget.message( MSG_WIDGET_CREATE, 0, null );
					break;
				}
			}
	}
	
} // korDest class

/*
 - widget manager needs to be able to add a widget
 - widget manager needs to keep track of position, and visibility
 - widget manager needs to handle messages for various stages of state change
 - widget manager needs to pass messages also
 - widget manager needs to handle bg updates upon touching a widget
*/
