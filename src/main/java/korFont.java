import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class korFont
{
	public final static int
		KOR_FONT_ALIGN_LEFT = 0,
		KOR_FONT_ALIGN_CENTER = 1,
		KOR_FONT_ALIGN_RIGHT = 2;
	
	public final static int
		KOR_FONT_BASE_BASELINE = 0,
		KOR_FONT_BASE_IMAGETOP = 1,
		KOR_FONT_BASE_ASCENTTOP = 2,
		KOR_FONT_BASE_IMAGEBOTTOM = 3,
		KOR_FONT_BASE_CENTERED = 4;

	Image img;

	/* general properties */
	int
		font_version,
		font_height,		// arbitrary/fixed
		font_width,			// avg
		
		font_widest,
		
		font_ascent,		// line ascent
		font_descent,		// - descent, to give descenders some leeway
		font_baseline;		// baseline, based on ascent and descent
	int font_tracking, tracking_adjust;
	
	/* character mapping */
	short[] glyph = new short[256];			// position in the image
	/**
	 * glyph[c] is the x offset of char c in the strip image. Both tables have 256 entries, so only
	 * char codes 0 to 255 can be drawn.
	 */
	byte[] glyph_width;		// character widths
	int glyph_count;		// total chars included
	
	/* special flags */
	boolean fixed_width;	// monospace font?
	
	/* general properties */
	static Hashtable fonts = null;
	
	public static void register( String key, korFont font )
	{
		/* if class has not been instantiated, instantiate the lookup object */
			if( fonts == null )
				fonts = new Hashtable();
				
		/* register the font */
			fonts.put( key, font );
	}
	
	public static void remove( String key )
	{
		fonts.remove( key );
	}

	public static korFont getFont( String key )
	{
		return (korFont)fonts.get( key );
	}
	
	
	public korFont( korImage image )
	{
		img = image.getImage();
		
	/* extract the glyph data */
		try
		{
			// If the chunk is absent, getChunk returns null. The first read then throws
			// NullPointerException, which the IOException handler does not catch.
			DataInputStream dis = image.getChunk( 0x664F4E54 );
			do {
			
			/* the version */
				font_version = dis.readUnsignedByte();
			
			/* tracker & tweaky values */
				font_height = dis.readUnsignedByte();
				font_tracking = dis.readByte();

			/* ascent & descent (baseline will calculate to this) */
				font_ascent = dis.readUnsignedByte();
				font_descent = dis.readUnsignedByte();
				// Row index of the baseline from the image top. Example: height 12 and descent 3
				// give 8.
				font_baseline = font_height - font_descent - 1;
				
			/* extra data (just line 'reserved') */
				int extraBytes = dis.readUnsignedByte();
				for( int i=0; i < extraBytes; i++ )
					dis.readByte();

			/* glyph map */
				int i;
				// One presence bit per char code, high bit first. Bytes 0-3 and 16-19 are never
				// read and stay zero, so codes 0-31 and 128-159 are never present. The stream
				// holds 24 map bytes.
				byte[] glyph_bucket = new byte[32];		// 256 / 8
				for( i=4; i < 16; i++ )
					glyph_bucket[i] = dis.readByte();
				for( i=20; i < 32; i++ )
					glyph_bucket[i] = dis.readByte();
					
			/* fixed or proportional width? */
				byte b;
				// A flag byte of 1 means fixed width. Any other value means proportional.
				fixed_width = (dis.readByte() == 1);
					
			/* single fixed width */
				if( fixed_width )
				{
					glyph_width = new byte[256];
					b = dis.readByte();
					font_widest = b;
					// Slot 0 is never a present glyph, so it holds the shared width that the
					// fixed-width measuring code reads.
					glyph_width[0] = b;
					
					int pos = 0;
					for( i = 0, b = (byte)font_widest; i < 256; i++ )
					{
						// Example: code 65 tests byte 8 against bit 0x40.
						byte bit = (byte)(0x80 >>> (i & 0x07));
						if( (glyph_bucket[i >>> 3] & bit) == bit )
						{
							glyph[i] = (short)pos;
							glyph_width[i] = b;
							pos += b;
							glyph_count++;
						}
					}
				}
				
			/* variable widths */
				else
				{
					glyph_width = new byte[256];
					
					int pos = 0;
					font_widest = 0;
					for( i = 0; i < 256; i++ )
					{
						byte bit = (byte)(0x80 >>> (i & 0x07));
						if( (glyph_bucket[i >>> 3] & bit) == bit )
						{
							glyph[i] = (short)pos;
							// One width byte follows per present glyph, in code order. Glyphs sit
							// left to right in the strip in that same order.
							if( (b = dis.readByte()) > font_widest )
								font_widest = b;
							glyph_width[i] = b;
							pos += glyph_width[i];
							glyph_count++;
						}
					}
				}
				
			/* done */
				dis.close();
				
			} while( false );
		}
		catch( IOException ioe ) {}
		
	/* find average character cell width */
		font_width = img.getWidth() / glyph_count;
		
	/* done */
		return;
	}
	
	public void setTrackingAdjustment( int tweak )
	{
		this.tracking_adjust = tweak;
	}
	
	public int getTrackingAdjustment()
	{
		return this.tracking_adjust;
	}
	
/*
 * public methods
 */
	public int getHeight() { return font_height; }
	public int getAscent() { return font_ascent; }
	
	/* returns a reference line based on font image metrics */
		public int getBaseline() { return font_baseline; }
	
	/* returns the average char cell width */
		public int getWidth() { return font_width; }
		public int getWidest() { return font_widest; }
	
	/* draws the string rendered in the font, with y at the image top */
		public void drawString( Graphics g, int x, int y, String string )
		{
			// end is an inclusive index, so an empty string gives -1 and draws nothing.
			drawString( g, x, y, string.toCharArray(), 0, string.length()-1 );
		}

	/* draws the string rendered in the font, align left, center, right */
		public void drawString( Graphics g, int x, int y, String string, int align )
		{
			/* character array */
				char chars[] = string.toCharArray();
				// In this overload y is the baseline. The baseline offset is subtracted to reach
				// the image top.
				int end = string.length() - 1;
			
			/* adjust the X to align properly */
				switch( align )
				{
					case KOR_FONT_ALIGN_CENTER:
						x -= (getStringWidth( chars, 0, end ) / 2);
						break;
					case KOR_FONT_ALIGN_RIGHT:
						x -= getStringWidth( chars, 0, end );
						break;
					default:
						;
				}
			/* draw the text */
				drawString( g, x, y - font_baseline, chars, 0, end );
		}
		
		public void drawString( Graphics g, int x, int y, String string, int align, int baseline )
		{
			// Each mode converts y into baseline coordinates before delegating. IMAGETOP cancels
			// the later subtraction, so y stays the image top.
			switch( baseline )
			{
			case KOR_FONT_BASE_ASCENTTOP:
				y += (font_ascent - 1);
				break;
			case KOR_FONT_BASE_IMAGETOP:
				y += font_baseline;
				break;
			case KOR_FONT_BASE_IMAGEBOTTOM:
				y -= font_descent;
				break;
			case KOR_FONT_BASE_CENTERED:
				y += (font_ascent / 2);
				break;
			}
			drawString( g, x, y, string, align );
		}
		
		public void drawString( Graphics g, int x, int y, char chars[], int beg, int end )
		{
		/* store the current clip */	
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();

		/* paint string */
			byte width = 0;
			char cc;
			int height = font_height;
			int tracker = font_tracking + tracking_adjust;
			for( int i=beg; i <= end; i++ )
			{
				cc = chars[i];
				width = glyph_width[cc];
				// setClip replaces the caller's clip rather than intersecting it. Each glyph is
				// cut from the strip by clipping to its cell and shifting the strip left by its
				// offset.
				g.setClip( x, y, width, height );
				g.drawImage( img, x - glyph[cc], y, Graphics.TOP | Graphics.LEFT );
				x += width + tracker;
			}
			
		/* clear clip */
			g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );
		}
		
	/* draws the string rendered in the font */
		public void drawMultilineText( Graphics g, int x, int y, char[][] text, int align, int idx, int num )
		{
		/* store the current clip */	
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();

		/* stow some locals */
			int height = font_height;
			int tracker = font_tracking + tracking_adjust;
			
		/* validate the bounds */
			int num2 = idx + num;
			int textSize = text.length;
			// Only the upper bound is clamped. idx must already be a valid index.
			if( num2 > textSize )
				num2 = textSize;
		
		/* paint text */
			char[] chars;
			int i, len, ccx;
			byte width = 0;
			char cc;
			for( i=idx; i < num2; i++ )
			{
				/* current char array, empty lines still take up space */
					if( (chars = text[i]) != null )
					{
						len = chars.length - 1;
					
					/* X coord */
						ccx = x;
						switch( align )
						{
							case KOR_FONT_ALIGN_CENTER:
								ccx -= (getStringWidth( chars, 0, len ) / 2);
								break;
							case KOR_FONT_ALIGN_RIGHT:
								ccx -= getStringWidth( chars, 0, len );
								break;
						}
						
					/* draw the text */
						for( int j=0; j <= len; j++ )
						{
							cc = chars[j];
							width = glyph_width[cc];
							g.setClip( ccx, y, width, height );
							g.drawImage( img, ccx - glyph[cc], y, Graphics.TOP | Graphics.LEFT );
							ccx += (width + tracker);
						}
					}
				
				/* inc the coord */
					y += font_height;
			}
			
		/* clear clip */
			g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );
		}

/*
 * string utility
 */
	/* try to avoid these, if you can */
		public int getStringWidth( String string )
		{
			// Fixed width is (n-1)*(width+tracking)+width. Example: 5 chars of width 6 with
			// tracking 1 give 34. The tracking after the last glyph is excluded.
			if( fixed_width )
				return ((string.length() - 1) * (glyph_width[0] + font_tracking + tracking_adjust)) + glyph_width[0];
			else
				return getStringWidth( string.toCharArray(), 0, string.length() - 1 );
		}
		
		public int getStringWidth( char[] chars, int beg, int end )
		{
			int width = 0;
			
			int tracker = font_tracking + tracking_adjust;
			if( fixed_width )
				width = ((end - beg) * (glyph_width[0] + tracker)) + glyph_width[0];
			else
			{
				for( int i=beg; i < end; i++ )
					width += (glyph_width[chars[i]] + tracker);
				// The last glyph adds its width without tracking. When end < beg the result is 0.
				if( end >= beg )
					width += glyph_width[chars[end]];
			}
			return width;
		}
	
	/**
	 * Rewrites a copy of the text in place, then splits it at 0x0a. Any char up to 0x20 counts as
	 * space. A first word wider than max_width is kept whole on its own line.
	 */
	public char[][] wrapString( String str, int max_width )
	{
		char[] chars = str.toCharArray();
		
		/* where to start & other setup */
			int str_end = chars.length;

		/* scan the text */
			int i, j, k, size;
			int str_width;
			int str_start = 0;
			while( str_start < str_end )
			{
				k = str_start;
				for( i=str_start, str_width=0; i < str_end; i++ )
				{
					/* explicit line break */
						if( chars[i] == 0x0a )
						{
							str_start = i + 1;
							break;
						}

					/* skip space characters */
						if( chars[i] <= 0x20 )
							while( (chars[i] <= 0x20) && (++i < str_end) )
								;
								
					/* break if no more text */
						if( i >= str_end )
						{
							str_start = str_end;
							break;
						}
					
					/* find the end of the word */
						while( (chars[i] > 0x20) && (++i < str_end) )
							;
					/* adjust if at terminator */
						if( i >= str_end )
							str_start = str_end;
						i--;

					/* word wrapping */
						if( (size = getStringWidth( chars, k, i )) + str_width > max_width && str_width > 0 )
						{
							// k is the first char after the previous word. The gap before the
							// overflowing word becomes the line break, and its width counts toward
							// the word being measured.
							chars[k] = 0x0a;
							str_start = k + 1;
							break;
						}
					
					/* reloop */
						k = i + 1;
						str_width += size;
				}
			}
			
		/* see how many split lines we've got */
			int numSplit = 1;
			// The last char is not counted, so a trailing line break adds no empty line.
			str_end = chars.length - 1;
			for( i=0, j=0; i < str_end; i++ )
				if( chars[i] == 0x0a )
					numSplit++;
			// Lines with no chars stay as zero-length arrays, never null.
			char[][] str_array = new char[numSplit][0];
			
		/* copy the str into char arrays */
			k = 0;
			int str_char_count, len = chars.length;
			for( i=0; i < numSplit; i++ )
			{
				for( j=k; (j < len) && (chars[j] != 0x0a); j++ )
					;
			
				if( (str_char_count = (j - k)) > 0 )
				{
					char[] arr = new char[ str_char_count ];
					System.arraycopy( chars, k, arr, 0, str_char_count );
					str_array[i] = arr;
				}
				k = j + 1;
			}
			return str_array;
	}

}
