/*
 * Reads and writes single byte-array records in a MIDP record store, chosen by record id. Both
 * methods open the store, do one operation, close the store if it opened, and catch every
 * exception, reporting failure as a null array or false.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class blocksDevice extends korNetwork{
	
	/**
	 * Record stores number added records from 1 upward, so on an empty store PREFS must be saved
	 * before GAME.
	 */
	public static final int PREFS = 1;
	public static final int GAME = 2;
	
 	public static byte[] loadData(String recStoreName, int record )
	{
		byte [] data = null;
		RecordStore recStore = null;
		
		try 
		{	
			// Passing false makes a missing store throw rather than be created, which leads to a
			// null return.
			recStore = RecordStore.openRecordStore(recStoreName, false);
			
			data = recStore.getRecord( record );
		}
	    catch (Exception Ex) 
	    {
	    	
	    }
	    

		
	    if(recStore != null)
			try {
				recStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
	    
		return data;
	}
	
	public static boolean saveData(String recStoreName, byte [] data, int record )
	{
		boolean complete = false;
		RecordStore recStore = null;
		
		try {
			
			// NOTE: If you pass a record store name that
            // doesn't already exist in the system,
            // openRecordStore will create it for you if
            // you pass true for the second parameter.
			recStore = RecordStore.openRecordStore( recStoreName, true );
				
		    if( recStore.getSize() > 4 )
	        {
	        	try
	        	{
	        		recStore.setRecord(record, data, 0, data.length);
	        	}
	        	catch(InvalidRecordIDException  ire)
	        	{	
	        		// A new record is added only when the id it would receive equals the requested
	        		// one. Otherwise the thrown Exception makes saveData return false.
	        		if((record == PREFS && recStore.getNextRecordID() == PREFS) ||
	        				(record == GAME && recStore.getNextRecordID() == GAME))
	        			recStore.addRecord(data, 0, data.length);
	        		else
	        			throw new Exception();
	        		
	        	}
	        }
	        else
	        {
        		if((record == PREFS && recStore.getNextRecordID() == PREFS) ||
        				(record == GAME && recStore.getNextRecordID() == GAME))
        			recStore.addRecord(data, 0, data.length);
        		else
        			throw new Exception();
	        }	
		    
		    complete = true;
		
		} 
		catch ( Exception e ) {
			
		} 
		
		if(recStore != null)
			try {
				recStore.closeRecordStore();
			} catch (RecordStoreException e) {}
		

		
		return complete;
	}
}
