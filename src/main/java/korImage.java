import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Holds encoded PNG bytes. The static table mixes Image, Image[] and Image[][] values under one
 * key space. A getter used on the wrong kind throws ClassCastException. Any getter or remove
 * before the first register meets a null table.
 */
public class korImage
{
	private byte[] data = null;

	/* general properties */
	static Hashtable images = null;
	
	public static void register( String key, Image image )
	{
		/* if class has not been instantiated, instantiate the lookup object */
			if( images == null )
				images = new Hashtable();
				
		/* register the image */
			images.put( key, image );
	}
	
	public static void register( String key, Image[] images )
	{
		/* if class has not been instantiated, instantiate the lookup object */
			if( korImage.images == null )
				korImage.images = new Hashtable();
				
		/* register the image */
			korImage.images.put( key, images );
	}
	
	public static void register( String key, Image[][] images )
	{
		/* if class has not been instantiated, instantiate the lookup object */
			if( korImage.images == null )
				korImage.images = new Hashtable();
				
		/* register the image */
			korImage.images.put( key, images );
	}
	
	public static void remove( String key )
	{
		images.remove( key );
	}

	public static Image getImage( String key )
	{
		return (Image)images.get( key );
	}
	
	public static Image[] getImageArray( String key )
	{
		return (Image[])images.get( key );
	}
	
	public static Image[][] getImageArray2d( String key )
	{
		return (Image[][])images.get( key );
	}

	public korImage( String file )
	{
		data = korData.loadFile( file );
	}
	
	public korImage( byte[] data )
	{
		this.data = data;
	}
	
	public Image getImage()
	{
		// A new Image is decoded from the bytes on each call.
		return Image.createImage( data, 0, data.length );
	}

	public DataInputStream getChunk( int chunkType )
	{
		int chunkPos = 0;
		if( (chunkPos=getChunkPosition(chunkType)) == -1 )
			return null;
		// The stream skips the 4-byte length and 4-byte type, and spans exactly the chunk's data.
		// It is null if the chunk is absent.
		return new DataInputStream( new ByteArrayInputStream(data,
			chunkPos + 4 + 4,
			korByteArrayAssist.readInt(data,chunkPos)) );
	}
	
	/**
	 * Starts at 8 to skip the PNG signature.
	 */
	public int getChunkPosition( int chunkType )
		{ return getChunkPosition( chunkType, 8 ); }
	
	public int getChunkPosition( int chunkType, int dataPos )
	{
		int chunkSize;
		int readType;
		int foundPos = -1;
		do {
			/* read the header */
				chunkSize = korByteArrayAssist.readInt(data,dataPos);
				readType = korByteArrayAssist.readInt(data,dataPos+4);
				if( readType == chunkType )
				{
					foundPos = dataPos;
					break;
				}

			/* inc by total chunk size */
				dataPos += chunkSize + 4 + 4 + 4;
		} while( readType != 0x49454e44 );		// 0x49454e44 is the IEND chunk
		
		return foundPos;
	}
	
	public byte[] getData() { return data; }

}
