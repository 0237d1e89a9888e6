/*
 * Reads a whole input stream into memory at construction and serves reads, skips and available
 * from that buffer. Bytes are stored in 1024-byte chunks held in an object array that doubles when
 * full. A single position, data_ptr, splits into chunk index (high bits) and offset (low 10 bits).
 * close drops the buffer, after which reads throw IOException.
 */
import java.io.IOException;
import java.io.InputStream;

public class korInputStream extends InputStream {

	static final int MAX_CHUNKS = 64;
	static final int CHUNK_SIZE = 1024;
	/**
	 * CHUNK_SIZE is 1 << 10, so shifting by 10 gives the chunk and masking with 1023 gives the
	 * offset: position 2050 is chunk 2, offset 2.
	 */
	static final int DATAPTR_CHUNK_SHIFT = 10;
	static final int DATAPTR_CHUNK_OFFSET = CHUNK_SIZE - 1;
	
	Object[] data;
	int data_size;
	int data_ptr;

	public korInputStream(InputStream stream) {
		 load(stream);
	}

	private void load(InputStream stream) {

		// allocate chunks
		data = new Object[MAX_CHUNKS];
		int offset = 0;
		int chunk_num = -1;
		int chunk_available = 0;

		// fill chunks
		try {
			int nread;
			do {
				// no available bytes left in chunk
				if (chunk_available <= 0) {
					chunk_available = CHUNK_SIZE;
					chunk_num++;
					offset = 0;
					if (chunk_num == data.length) {
						Object[] grown = new Object[data.length * 2];
						System.arraycopy(data, 0, grown, 0, data.length);
						data = grown;
					}
					data[chunk_num] = new byte[CHUNK_SIZE];
				}
				// A read may fill a chunk only partly; the next read continues at offset. A new
				// chunk is allocated only once chunk_available reaches 0.
				nread = stream.read((byte[])data[chunk_num], offset, chunk_available);
				if (nread > 0) {
					offset += nread;
					data_size += nread;
					chunk_available -= nread;
				}
			} while (nread != -1);
		}
		// stop loading on read error
		catch (IOException io) {
		}
		
	}

	public int read() throws IOException {

		if (data == null) throw new IOException();
		if (data_ptr >= data_size) return -1;

		int chunk_num = data_ptr >>> DATAPTR_CHUNK_SHIFT;
		int chunk_offs = data_ptr & DATAPTR_CHUNK_OFFSET;
		
		data_ptr++;

		return ((byte[])data[chunk_num])[chunk_offs] & 0xFF;
	}

	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws IOException {

		if (b == null) throw new NullPointerException();
		if (data == null) throw new IOException();

		int availableBytes = data_size - data_ptr;
		if (availableBytes <= 0) return -1;
		if (len > availableBytes)
			len = availableBytes;

		int chunk_start = data_ptr >>> DATAPTR_CHUNK_SHIFT;
		int chunk_start_offset = data_ptr & DATAPTR_CHUNK_OFFSET; 
		// data_ptr is first moved to the last byte to copy, so its chunk and offset name that
		// byte, then advanced one past it. For position 1000 and len 100, the last byte 1099 is
		// chunk 1 offset 75, so 24 bytes come from chunk 0 and 76 from chunk 1.
		data_ptr += len - 1;  
		int chunk_end = data_ptr >>> DATAPTR_CHUNK_SHIFT;
		int chunk_end_offset = data_ptr & DATAPTR_CHUNK_OFFSET;
		data_ptr++;

		if (chunk_end > chunk_start) {
			int lwrite = CHUNK_SIZE - chunk_start_offset;
			System.arraycopy((byte[])data[chunk_start], chunk_start_offset, b, off, lwrite);
			off += lwrite;
			for (int i = chunk_start + 1 ; i < chunk_end ; i++) {
				lwrite = CHUNK_SIZE;
				System.arraycopy((byte[])data[i], 0, b, off, lwrite);
				off += lwrite;
			}
			lwrite = chunk_end_offset + 1;
			System.arraycopy((byte[])data[chunk_end], 0, b, off, lwrite);
		}
		else {
			System.arraycopy((byte[])data[chunk_start], chunk_start_offset, b, off, len);
		}
		return len;
	}

	public long skip(long n) throws IOException {
        // Skipping past the end throws instead of skipping fewer bytes, and data_ptr stays
        // unchanged.
        if (data_ptr + n > data_size)
        	throw new IOException();
		data_ptr += n;
        return n;
	}

	public int available() throws IOException {
		return data_size - data_ptr;
	}

	public void close() throws IOException {
		data = null;
	}

}
