/*
 * Shows a centred load bar while a game destination is prepared, keeping the target id from
 * creation and the DataInputStream delivered with MSG_LOAD_GAME. run() drops the theme sound,
 * passes that stream to the target with MSG_DEST_PRELOAD and then shows the target alone.
 */
import java.io.DataInputStream;

/**
 * Preloading screen with a load bar.
 */
public class destPreloader extends korDestPreloader
{
    DataInputStream dis=null;
    widgetLoadBar load;
    public boolean message(int msg, int param, Object data)
    {
        // Messages the preloader base handles never reach the switch below.
        if ( super.message(msg, param, data) )
        {
            return true;
        }
        boolean ret = false;

        switch ( msg )
        {
        case MSG_KEY_PRESSED:
        case MSG_SOFTKEY_NEG:
        case MSG_SOFTKEY_POS:
            // Keys are consumed while loading.
            return true;
        	
        case MSG_DEST_CREATE:
        	preload_id = (String) data;
            setNegSoftLabel(" ");
            // the load bar
            load = new widgetLoadBar(140);
            load.setXY((kor.getWidth() - load.getWidth()) / 2, kor.getHeight() / 2);
            add(load, "load");
            break;

        case blocksGame.MSG_LOAD_GAME:
            dis = (DataInputStream)data;
        	return true;
        
        case MSG_DEST_DESTROY:
        	dis=null;
        	break;
        }

        return ret;
    }

    /**
     * Releases the theme sound and hands the loaded stream to the target destination.
     */
    public void run()
    {
        if ( korSound.isSoundOn() )
        {
            korSound.stop();
            korSound.release("Theme");
        }
        korSound.remove("Theme");

        // dis stays null if MSG_LOAD_GAME never arrived, and the target receives it before
        // kor.only displays that target.
        kor.getTarget(preload_id)
        .message(MSG_DEST_PRELOAD, 0, dis);
        kor.only(preload_id, null);
    }
}
