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
		case 4096:
			preload_id = (String)data;
			break;
		case 4104:
			used = true;
			break;
		}
		return used;
	}
	
	public void run()
	{
		kor.getTarget( preload_id )
			.message( 4101, 0, null );
			
		kor.only( preload_id, null );
	}
	
} // korDestPreloader class
