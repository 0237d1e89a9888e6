/*
 * Edits the PLTE palette of a korImage in place, through the same byte array that getData returns.
 * The constructor finds the PLTE chunk and throws MediaException if it is absent. The setters
 * write RGB triples into it and set the dirty flag, and update() must run after them to rewrite
 * the chunk's CRC. The static tweenColors fills an int array with a linear RGB gradient.
 */
import javax.microedition.media.MediaException;

public class korImageColorEngine
{
	private byte[] data;
	
	private int PLTE_chunk_header;
	private int PLTE_chunk_data;
	private int PLTE_chunk_size;
	private int PLTE_entries;
	
	private boolean PLTE_dirty;

	public korImageColorEngine( korImage img )
		throws MediaException
	{
		/* set the image */
			data = img.getData();
			
		/* find the PLTE chunk */
			PLTE_chunk_header = img.getChunkPosition( 0x504c5445 );
			if( PLTE_chunk_header == -1 )
				throw new MediaException();
			// A chunk is a 4-byte length, then a 4-byte type, then the data and a 4-byte CRC, so
			// the data starts 8 bytes past the header.
			PLTE_chunk_data = PLTE_chunk_header + 8;
			PLTE_chunk_size = korByteArrayAssist.readInt( data, PLTE_chunk_header );
			
		/* get entries */
			PLTE_entries = PLTE_chunk_size / 3;
	}
	
	public void update()
	{
		if( PLTE_dirty )
		{
		/* update the crc */
			korCRC crc = new korCRC();
			// The CRC covers the type field as well as the data, so it starts 4 bytes before the
			// data.
			crc.update( data, PLTE_chunk_data - 4, PLTE_chunk_size + 4 );
			korByteArrayAssist.writeInt( data,
				PLTE_chunk_data + PLTE_chunk_size,
				crc.getValue() );
			
		/* clear the flag */
			PLTE_dirty = false;
		}
	}
	
	public int getColorCount()
		{ return PLTE_entries; }
	
	public int getColorEntry( int idx )
	{
		if( (idx < 0) || (idx >= PLTE_entries) )
			return 0;
		int offset = PLTE_chunk_data + (idx * 3);
		return ((data[offset]&0xff)<<16) | ((data[offset+1]&0xff)<<8) | (data[offset+2]&0xff);
	}
	
	public void setColorEntry( int idx, int color )
	{
		if( (idx < 0) || (idx >= PLTE_entries) )
			return;
		int offset = PLTE_chunk_data + (idx * 3);
		data[offset]   = (byte)(color >>> 16);
		data[offset+1] = (byte)(color >>> 8);
		data[offset+2] = (byte)(color);
		PLTE_dirty = true;
	}
	
	public void setColorEntry( int idx, byte r, byte g, byte b )
	{
		if( (idx < 0) || (idx >= PLTE_entries) )
			return;
		int offset = PLTE_chunk_data + (idx * 3);
		data[offset] = r;
		data[offset+1] = g;
		data[offset+2] = b;
		PLTE_dirty = true;
	}
	
	public static void tweenColors( int beg, int end, int range, int[] arr, int offAt, boolean fillFront, boolean fillBack )
	{
		// After this, range is the offset of the last slot, so the gradient covers offAt through
		// offAt+range.
		range--;
		
		/* find deltas */
			int r1 = (beg & 0x00ff0000);
			// Each channel is moved into bits 16-23, which leaves 16 low bits to carry the
			// fraction of each step.
			int g1 = (beg & 0x0000ff00) << 8;
			int b1 = (beg & 0x000000ff) << 16;

			int r2 = (end & 0x00ff0000);
			int g2 = (end & 0x0000ff00) << 8;
			int b2 = (end & 0x000000ff) << 16;

			int r3 = (r2 - r1) / range;
			int g3 = (g2 - g1) / range;
			int b3 = (b2 - b1) / range;

		/* front fill with begin color */
			int i;
			if( fillFront )
				for( i=0; i < offAt; i++ )
					arr[i] = beg;

		/* back fill with end color */
			if( fillBack )
			{
				int size = arr.length;
				for( i=offAt+range+1; i < size; i++ )
					arr[i] = end;
			}
					
		/* assign begin and end */
			arr[offAt] = beg;
			arr[offAt + range] = end;
					
		/* tween */
			int color;
			for( i=1; i < range; i++ )
			{
				r1 += r3;
				g1 += g3;
				b1 += b3;
				
				// This shifts each channel back and masks off the fraction. For example, 0x000000
				// to 0x0000FF over 3 slots gives a blue step of 0x7F8000, so the middle slot gets
				// 0x7F.
				color = ((g1 >> 8) & 0x0000ff00)
					| ((b1 >> 16) & 0x000000ff)
					| (r1 & 0x00ff0000);
				arr[offAt+i] = color;
			}
	}
	
}
