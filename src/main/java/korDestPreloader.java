/**
 * Saves the target id sent as data with MSG_DEST_CREATE and claims ASK_DEST_RUN; run() then sends
 * that target MSG_DEST_PRELOAD and passes its id to kor.only.
 */
public class korDestPreloader
	extends korDest
{
	String preload_id;

	public korDestPreloader() {}
	
	public boolean message( int msg, int param, Object data )
	{
		boolean used = false;
		switch( msg )
		{
		case MSG_DEST_CREATE:
			preload_id = (String)data;
			break;
		case ASK_DEST_RUN:
			used = true;
			break;
		}
		return used;
	}
	
	public void run()
	{
		kor.getTarget( preload_id )
			.message( MSG_DEST_PRELOAD, 0, null );
			
		kor.only( preload_id, null );
	}
	
} // korDestPreloader class
