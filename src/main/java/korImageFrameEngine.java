/*
 * Produces one platform Image per frame of a multi-frame image by editing the korImage's byte
 * array in place. The constructor walks the chunk list twice: first to count frames and find the
 * optional table chunk, then to record where each frame's id and trailing value sit. getFrame
 * swaps ids and trailing values between the current frame and the requested one, then decodes the
 * whole array.
 */
import javax.microedition.lcdui.Image;

public class korImageFrameEngine {

	private byte[] data;
	
	private int frame_count;
	private int frame_current;
	
	private int[] frame_type_ptr;
	private int[] frame_crc_ptr;

	/**
	 * Per frame, the trailing value written when that frame is shown (active) or hidden
	 * (inactive).
	 */
	private int[] crc_active;
	private int[] crc_inactive;

	public korImageFrameEngine(korImage source_image) {

		data = source_image.getData();
		frame_current = 0;
		// Starts at 1 for the 0x49444154 chunk; each 0x66444154 chunk adds one.
		frame_count = 1;
		
		// Chunks follow an 8-byte header. Each chunk is a 4-byte length, a 4-byte id, len data
		// bytes and a 4-byte trailing value, hence the step of len + 12.
		int ptr = 8;
		int len, id;
		int crc_table_ptr = 0;

		// count frames & seek forwards to find the CRC table chunk offset
		do {
			len = korByteArrayAssist.readInt(data, ptr);
			id = korByteArrayAssist.readInt(data, ptr + 4);
			if (id == 0x66444154)
				frame_count++;
			if (id == 0x66435243)
				crc_table_ptr = ptr + 8;
			ptr += len + 12;
		} while (id != 0x49454E44);
		
		// allocate tables
		frame_type_ptr = new int[frame_count];
		frame_crc_ptr = new int[frame_count];
		crc_active = new int[frame_count];
		crc_inactive = new int[frame_count];

		// seek forwards to entry-frame offset & crc, count-1 frames & offsets
		ptr = 8;
		for (int i = 0 ; ; ) {
			len = korByteArrayAssist.readInt(data, ptr);
			id = korByteArrayAssist.readInt(data, ptr + 4);
			if (id == 0x49444154) {
				frame_type_ptr[i] = ptr + 4;
				frame_crc_ptr[i] = ptr + len + 8;
				crc_active[i] = korByteArrayAssist.readInt(data, frame_crc_ptr[i]);
				i++;
			}
			if (id == 0x66444154) {				
				frame_type_ptr[i] = ptr + 4;
				frame_crc_ptr[i] = ptr + len + 8;
				crc_inactive[i] = korByteArrayAssist.readInt(data, frame_crc_ptr[i]);
				i++;
			}
			ptr += len + 12;
			if (id == 0x49454E44) break;
		}
		
		// optional CRC table chunk recorded
		if (crc_table_ptr > 0) {
			// The table holds frame 0's inactive value first, then the active values of frames 1
			// onward, in frame order.
			crc_inactive[0] = korByteArrayAssist.readInt(data, crc_table_ptr);
			for (int i = 1 ; i < frame_count ; i++)
				crc_active[i] = korByteArrayAssist.readInt(data, crc_table_ptr += 4);
		}

	}
	
	public int getFrameCount() {
		return frame_count;
	}
	
	public Image getFrame(int index) {
		// quickly update data stream to display current frame
		if (index != frame_current) {
			// 0x66 and 0x49 are the first bytes of 0x66444154 and 0x49444154, which share their
			// other three bytes. Rewriting one byte hides the old frame and shows the new one.
			data[frame_type_ptr[frame_current]] = 0x66;
			korByteArrayAssist.writeInt(data, frame_crc_ptr[frame_current], crc_inactive[frame_current]);
			frame_current = index;
			data[frame_type_ptr[frame_current]] = 0x49;
			korByteArrayAssist.writeInt(data, frame_crc_ptr[frame_current], crc_active[frame_current]);
		}
		return Image.createImage(data, 0, data.length);
	}

	public Image[] getFrames() {
		Image[] frames = new Image[frame_count];
		for (int i = 0 ; i < frame_count ; i++)
			frames[i] = getFrame(i);
		return frames;
	}
	
}
