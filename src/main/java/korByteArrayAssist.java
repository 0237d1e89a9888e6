/**
 * Assist class for things related to the <code>byte</code> arrays.
 */
public class korByteArrayAssist
{

    /**
     * Reads a short from the given byte array at the given offset.
     *
     * @param in     the byte array.
     * @param offset the byte array offset.
     * @return the short.
     */
    public static short readShort(byte[] in, int offset)
    {
        // Big-endian. The masks stop sign extension: bytes 0x12,0x34 give 0x1234, and 0xFF,0xFF
        // gives -1 after the cast.
        return (short)(((in[offset]&0xff)<<8)|(in[offset+1]&0xff));
    }

    /**
     * Writes a short to the given byte array at the given offset.
     *
     * @param out    the byte array.
     * @param offset the byte array offset.
     */
    public static void writeShort(byte[] out, int offset, short a)
    {
        // Writes the high byte first, matching readShort.
        out[offset++] = (byte)(a >>> 8);
        out[offset] = (byte)a;
    }

    /**
     * Reads an int from the given byte array at the given offset.
     *
     * @param in     the byte array.
     * @param offset the byte array offset.
     * @return the int.
     */
    public static int readInt(byte[] in, int offset)
    {
        // Big-endian, and needs four bytes from offset; for example, 12 34 56 78 gives 0x12345678.
        return ((in[offset] & 0xFF) << 24) |
        ((in[offset+1] & 0xFF) << 16) |
        ((in[offset+2] & 0xFF) <<  8) |
        ((in[offset+3] & 0xFF));
    }

    /**
     * Writes an int to the given byte array at the given offset.
     *
     * @param out    the byte array.
     * @param offset the byte array offset.
     */
    public static void writeInt(byte[] out, int offset, int a)
    {
        // Writes the high byte first, matching readInt.
        out[offset++] = (byte)(a >>> 24);
        out[offset++] = (byte)(a >>> 16);
        out[offset++] = (byte)(a >>> 8);
        out[offset]   = (byte)a;
    }
}
