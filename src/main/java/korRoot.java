/**
 * Message codes for the root target, offset from 256*128 (32768) to keep them apart from the
 * korTarget codes; korStartup sends several of these during startup and reads the boolean reply to
 * ASK_LICENSE_EXISTS.
 */
public interface korRoot extends korTarget {
    public static final int ASK_LICENSE_EXISTS = 256*128;
    public static final int MSG_LICENSE_DRAW = 256*128 + 1;
    public static final int MSG_SPLASH_LOAD = 256*128 + 2;
    public static final int MSG_SPLASH_START = 256*128 + 3;
    public static final int MSG_SPLASH_DRAW = 256*128 + 4;
    public static final int MSG_REGISTER_TARGETS = 256*128 + 32;
    public static final int MSG_REGISTER_ASSETS = 256*128 + 33;
    public static final int MSG_INSTALL_SOFTKEYSKIN = 256*128 + 35;
    public static final int MSG_LAST_CHANCE_LOADING = 256*128 + 47;
    public static final int MSG_START = 256*128 + 240;
    public static final int MSG_STOP = 256*128 + 241;
}
