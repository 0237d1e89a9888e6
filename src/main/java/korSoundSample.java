/*
 * Wraps one sound, held as a resource path or a byte array, together with the media Player made
 * from it. request() and release() keep a count of users, creating and realizing the Player on the
 * first request and closing it when the count reaches zero. play() and stop() also adjust that
 * count and keep korSound.playing pointing at the sample now sounding, and the listener callback
 * stops the sample when its media ends.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class korSoundSample implements PlayerListener {

    Object resource;
    Player player;
    String mime_type;
    int req_count;
    boolean is_music;

    korSoundSample(String path, String mime_type, boolean is_music) {
        resource = path;
        this.mime_type = mime_type;
        this.is_music = is_music;
    }

    korSoundSample(byte[] data, String mime_type, boolean is_music) {
        resource = data;
        this.mime_type = mime_type;
        this.is_music = is_music;
    }

    void register() {
    }

    void remove() {
        if (player != null) {
            player.close();
            player = null;
            resource = null;
            mime_type = null;
        }
    }

    void request() {
        req_count++;
        if (player == null) {
            try {
                InputStream is;
                // A String resource is loaded through korData and a byte array is read from
                // memory; any failure is only printed, leaving player null.
                if (resource instanceof String)
                    is = korData.loadFileAsStream((String)resource);
                else
                    is = new ByteArrayInputStream((byte[])resource);
                player = Manager.createPlayer(is, mime_type);
                player.addPlayerListener(this);
                player.realize();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void release() {
        if (req_count > 0) {
            req_count--;
            if (req_count <= 0 && player != null) {
                player.close();
                player = null;         
            }
        }
    }

    void play() {
        try {
            if (korSound.playing == this)
                return;
        
            if (korSound.playing != null)
                korSound.playing.stop();
            // play() takes its own request so the Player exists; if creation failed, that request
            // is given back and nothing plays.
            request();
            if (player == null) {
                release();
                return;
            }

            try {
                // A failed seek is ignored and playback still starts.
                player.setMediaTime(0);
            }
            catch (MediaException e) {
            }

            korSound.playing = this;
            player.start();
        }
        catch (Exception e) {
            korSound.playing = null;
        }
    }

    void stop() {
        if (korSound.playing == this) {
            try {
                // The Player is closed rather than paused, then play()'s request is dropped and
                // player cleared, so the next play() builds a fresh one.
                player.close();
            }
            catch (Exception e) {
            }
            korSound.playing = null;
            this.release();
            player = null;
        }
    }

    public void playerUpdate(Player player, String event, Object retval) {
        if (event == PlayerListener.END_OF_MEDIA) {
            // Only the sample recorded as playing reacts to the end of media.
            if (korSound.playing != null && korSound.playing.player == player) {
                stop();
            }
        }
    }


}
