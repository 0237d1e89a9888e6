/**
 * CRC32 checksum.
 */
public class korCRC
{
    /** CRC32 table */
    static int[] crc_table;

    /** CRC32 variable */
    private int crc;

    /**
     * Creates a CRC32.
     */
    public korCRC()
    {
        // The table is built on the first construction and shared by all instances.
        if (crc_table == null)
        {
            calc_crc_table();
        }
        reset();
    }

    /**
     * Resets the CRC32.
     */
    public void reset()
    {
        // Starts from all ones, and getValue complements the result. This gives the standard
        // CRC-32; for example, "123456789" yields 0xCBF43926.
        crc = -1;
    }


    /**
     * Returns CRC32 value.
     *
     * @return current crc value
     */
    public int getValue()
    {
        return ~crc;
    }


    /**
     * Updates CRC32 with given data.
     *
     * @param data
     */
    public void update(byte[] data)
    {
        update(data, 0, data.length);
    }

    /**
     * Updates CRC32 with given data.
     *
     * @param data
     * @param offset
     * @param len
     */
    public void update(byte[] data, int offset, int len)
    {
        int curOffset = offset;
        int endOffset = curOffset + len;
        while (curOffset < endOffset)
        {
            // The & 0xFF keeps only the low byte, so the sign of the data byte does not matter. A
            // len of 0 leaves crc unchanged.
            crc = crc_table[(crc ^ data[curOffset++]) & 0xFF] ^ (crc >>> 8);
        }
    }

    /**
     * Calculates the CRC32 table.
     */
    private static void calc_crc_table()
    {
        crc_table = new int[256];
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                if ((c & 1) != 0)
                {
                    // Reflected CRC-32 polynomial, applied low bit first.
                    c = 0xedb88320 ^ (c >>> 1);
                }
                else
                {
                    c >>>= 1;
                }
                // Only the value after the eighth step is kept.
                crc_table[n] = c;
            }
        }
    }
}
