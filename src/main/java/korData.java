import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Assist static methods to access files and streams
 */
public class korData
{
    /**
     * Loads the contents of the first record into a byte array.
     *
     * @param name the id of the record store
     * @return the content of the first record.
     */
    public static byte[] loadData(String name)
    {
        // Only record id 1 is read. A missing store or missing record gives null.
        byte[] data = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        }
        catch (Exception e)
        {
        }
        // The store is closed even when reading failed.
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException e1)
            {
            }
        }
        return data;
    }

    /**
     * Saves a byte array in the first record.
     *
     * @param name the id of the record store
     * @param data the content of the first record.
     * @return <code>true</code> if successful.
     */
    public static boolean saveData(String name,byte[] data)
    {
        boolean success = false;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            if (store.getSize() > 4)
            {
                try
                {
                    // If record 1 does not exist, the data is added as a new record instead.
                    store.setRecord(1, data, 0, data.length);
                }
                catch (InvalidRecordIDException ririd)
                {
                    store.addRecord(data, 0, data.length);
                }
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            // Reached only when nothing threw. A null data array throws, and false is returned.
            success = true;
        }
        catch (Exception e)
        {
        }
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException e1)
            {
            }
        }
        return success;
    }

    /**
     * Loads a file into a byte array.
     *
     * @param name the path and name of the file
     * @return the content of the file.
     */
    public static byte[] loadFile(String name)
    {
        byte[] data = null;
        korInputStream fis = loadFileAsStream(name);
        if (fis != null)
        {
            try
            {
                // Reads available() bytes in a single read call. An I/O error gives null.
                data = new byte[fis.available()];
                fis.read(data);
            }
            catch (IOException e)
            {
                data = null;
            }
        }
        return data;
    }

    /**
     * Loads a file and returns a <code>korInputStream</code> object of it.
     *
     * @param name the path and name of the file
     * @return the <code>korInputStream</code> object of the file.
     */
    public static korInputStream loadFileAsStream(String name)
    {
        // Names are resolved from the root of the application's resources.
        InputStream is = kor.midlet.getClass().getResourceAsStream("/"+name);
        // A missing resource gives null.
        if( is==null )
        {
            return null;
        }
        korInputStream fis = new korInputStream(is);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
        }
        return fis;
    }


}
