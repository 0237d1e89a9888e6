/*
 * Plays sounds and vibration on a worker thread supplied by korTaskMaster. The static methods look
 * up samples by name in a shared table and queue tasks on the instance stored by the constructor,
 * so an instance must exist before any of them is called; processTask then carries out each task
 * in queue order. Play requests are dropped at queue time when the switch for that sample's kind
 * is off, and the sample currently sounding is tracked in the static field playing.
 */
import java.util.Hashtable;

public class korSound extends korTaskMaster {

    /**
     * Task codes passed through queueTask and dispatched in processTask.
     */
    static final int TASK_REQUEST = 1;
    static final int TASK_RELEASE = 2;
    static final int TASK_PLAY = 3;
    static final int TASK_STOP = 4;
    static final int TASK_REGISTER = 5;
    static final int TASK_REMOVE = 6;
    static final int TASK_VIBRATE = 10;

    static korSound _this;

    /**
     * These switches start false, so nothing plays or vibrates until they are turned on.
     */
    static boolean sound_on;
    static boolean music_on;
    static boolean vibration_on;
    
    static Hashtable sounds;
    public static boolean soundFlag = false;

    public korSound() {
        _this = this;
        sounds = new Hashtable();
        // start() allocates the queue arrays, which queueTask needs before any task can be queued.
        start();
    }

    public void destroy() {
        terminate();
    }

    public void pause() {
        // Stops the current sample at once on the calling thread, then suspends the worker; queued
        // tasks wait until resume().
        if (playing != null)
            playing.stop();
        suspend();
    }

    public static void register(String name, String path, String mime_type, boolean music) {
        korSoundSample sample = new korSoundSample(path, mime_type, music);
        // The table entry is made at once, while the register task itself runs later on the
        // worker.
        _this.queueTask(TASK_REGISTER, sample, null);
        sounds.put(name, sample);
    }

    public static void register(String name, byte[] data, String mime_type, boolean music) {
        korSoundSample sample = new korSoundSample(data, mime_type, music);
        _this.queueTask(TASK_REGISTER, sample, null);
        sounds.put(name, sample);
    }

    public static void remove(String name) {
        korSoundSample sample = (korSoundSample)sounds.get(name);
        if (sample != null) {
            _this.queueTask(TASK_REMOVE, sample, null);
            sounds.remove(name);
        }
    }

    public static void request(String name) {
        korSoundSample sample = (korSoundSample)sounds.get(name);
        if (sample != null)
            _this.queueTask(TASK_REQUEST, sample, null);
    }

    public static void release(String name) {
        korSoundSample sample = (korSoundSample)sounds.get(name);
        if (sample != null)
            _this.queueTask(TASK_RELEASE, sample, null);
    }

    public static void play(String name) {
        korSoundSample sample = (korSoundSample)sounds.get(name);
        // Music samples need music_on and all other samples need sound_on.
        if (sample != null && (sample.is_music ? music_on : sound_on))
            _this.queueTask(TASK_PLAY, sample, null);
    }

    public static void stop() {
        _this.queueTask(TASK_STOP, null, null);
    }

    public static void setSoundOnOff(boolean flag) {
        sound_on = flag;
    }

    public static boolean isSoundOn() {
        return sound_on;
    }

    public static boolean isSoundPlaying() {
        return playing != null;
    }

    public static void setMusicOnOff(boolean flag) {
        music_on = flag;
    }

    public static boolean isMusicOn() {
        return music_on;
    }

    public static void setVibrationOnOff(boolean flag) {
        vibration_on = flag;
    }

    public static boolean isVibrationOn(){
    	return vibration_on;
    }
    
    public static void vibrate(int vibrateTime) {
        // Nothing is queued while vibration is off; the time reaches kor.disp.vibrate on the
        // worker.
        if (vibration_on)
            _this.queueTask(TASK_VIBRATE, new Integer(vibrateTime), null);
    }
    
    public static korSoundSample playing;

    void processTask(int id, Object data1, Object data2) {
    	// A play task hands the sample to a new korPlayThread, so play(), including its stop of
    	// the previous sample, runs off the worker thread.
    	final korPlayThread thread = new korPlayThread(this);
        switch (id) {
            case TASK_REGISTER:
                ((korSoundSample)data1).register();
            	break;
            case TASK_REMOVE:
                korSoundSample sample = ((korSoundSample)data1);
                // A sample removed while it plays is stopped first so that playing is cleared.
                if (sample == playing)
                    playing.stop();
                sample.remove();
                break;
            case TASK_REQUEST:
                ((korSoundSample)data1).request();
                break;
            case TASK_RELEASE:
                ((korSoundSample)data1).release();
                break;
            case TASK_PLAY:
                thread.play(data1);
                break;
            case TASK_STOP:
                if (playing != null)
                    playing.stop();
                break;
            case TASK_VIBRATE:
                int time = ((Integer)data1).intValue();
				kor.disp.vibrate(time);
                break;
        }
    }
	
    // plays a sample on its own thread
    static class korPlayThread extends Thread {
    	private Object sample;
    	
    	korPlayThread(korSound sound){}
    	
    	public void play(Object sample){
    		this.sample = sample;
    		this.start();
    	}
    	
    	public void run(){	
    		((korSoundSample)sample).play();
    	}
    	
    }
}
