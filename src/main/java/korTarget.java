/**
 * Message ids are grouped by range: 0x100 pause/resume, 0x200 registration, 0x400 timers, 0x800
 * keys, 0x1000 dests, 0x2000 widgets.
 */
public interface korTarget {

    /** Send this message to destinations that are being de-activated (popped).
     * id and extra are zero. */
    public static final int MSG_PAUSE = 0x100;
    /** Send this message to destinations that are being re-activated (popped).
     * id and extra are zero.  This does NOT occur after MSG_DEST_CREATE, but
     * only if there exists a MSG_PAUSE from when a different dest was called.
     */
    public static final int MSG_RESUME = 0x101;
    /** Send this message to targets when they are registered. The id and extra
     * should be zero. */
    public static final int MSG_REGISTERED = 0x200;
    /** Send this message to targets when they are removed, just before the
     * destruction. */
    public static final int MSG_REMOVED = 0x201;

    /** The id refers to the timer ID that has expired. */
    public static final int MSG_TIMER = 0x400;

    /** bitmasks of keys */
    public static final int MSG_KEY_PRESSED = 0x800;
    /**
     * Released keys use the same bitmask values as pressed keys.
     */
    public static final int MSG_KEY_RELEASED = 0x801;
    /**
     * Each key is a single bit, so sets of keys combine with OR. KEY_INVALID, being 0, is the
     * empty set.
     */
    public static final int KEY_INVALID = 0;
    public static final int KEY_SELECT = 1;
    public static final int KEY_UP = 2;
    public static final int KEY_DOWN = 4;
    public static final int KEY_LEFT = 8;
    public static final int KEY_RIGHT = 16;
    public static final int KEY_FIRE = 32;
    public static final int KEY_0 = 64;
    public static final int KEY_1 = 128;
    public static final int KEY_2 = 256;
    public static final int KEY_3 = 512;
    public static final int KEY_4 = 1024;
    public static final int KEY_5 = 2048;
    public static final int KEY_6 = 4096;
    public static final int KEY_7 = 8192;
    public static final int KEY_8 = 16384;
    public static final int KEY_9 = 32768;
    public static final int KEY_STAR = 65536;
    /**
     * KEY_POUND is bit 17, so KEY_ALLKEYS is 2^18 - 1 = 262143, covering bits 0 through 17.
     */
    public static final int KEY_POUND = 131072;
    /** bitwise ORing of all of the above keys, for use in disabling every
     * key except a select few */
    public static final int KEY_ALLKEYS = 262143;
    /** Sent for the negative softkey. */
    public static final int MSG_SOFTKEY_NEG = 0x802;
    /** Sent for the positive softkey. */
    public static final int MSG_SOFTKEY_POS = 0x803;

    /**
     * The startup dest sets its size, background and timer when it receives this.
     */
    public static final int MSG_DEST_CREATE = 0x1000;
    /** Respond TRUE if this Dest will activate. Return FALSE if the Dest will
     * run once then dematerialize.  Send MSG_DEST_ACTIVATING. */
    public static final int MSG_DEST_ACTIVATING = 0x1001;
    /** Respond to this message to facilitate the transition from the previous
     * Dest. extra is a Vector of created widgets (non-root).  id is non-zero
     * if entering the Dest from a Forward or Pop, zero otherwise. */
    public static final int MSG_DEST_ACTIVATED = 0x1002;
    /** destroy all traces of the Dest, as well as all of the widgets. */
    public static final int MSG_DEST_DESTROY = 0x1004;
    /** A request to start an asynchronous job. id is always zero. If extra is
     * not null, it represents the Vector of the widgets that were created for
     * the destination. */
    public static final int MSG_DEST_PRELOAD = 0x1005;
    /** Send this to every widget when it's time to update themselves with
     * the provided (dirty_x, dirty_y, dirty_width, dirty_height).  The bg
     * is not set up when you receive this message. */
    public static final int MSG_DEST_PREUPDATE = 0x1006;
    /** Send this to every widget when it's time to update themselves with
     * the provided (dirty_x, dirty_y, dirty_width, dirty_height). The bg
     * is set up when you receive this message. */
    public static final int MSG_DEST_POSTUPDATE = 0x1007;
    /** Return a true if the Dest will run the next update, false if not. */
    public static final int ASK_DEST_RUN = 0x1008;

    /**
     * Widget messages use sub-ranges: general at 0x2000, menus at 0x2010 and scrolling at 0x2020.
     */
    public static final int MSG_WIDGET_CREATE = 0x2000;
    public static final int MSG_WIDGET_DESTROY = 0x2001;
    public static final int MSG_WIDGET_SHOW = 0x2002;
    public static final int MSG_WIDGET_HIDE = 0x2003;
    public static final int MSG_WIDGET_PAINT = 0x2004;
    public static final int MSG_WIDGET_MENU_ITEMHILIGHTED = 0x2010;
    public static final int MSG_WIDGET_MENU_DRAWITEM = 0x2011;
    public static final int MSG_WIDGET_MENU_HILIGHTITEM = 0x2012;
    public static final int MSG_WIDGET_MENU_DRAWBG = 0x2013;
    public static final int MSG_WIDGET_MENU_HILIGHTBG = 0x2014;
    public static final int MSG_WIDGET_MENU_ITEMMINUS = 0x2015;
    public static final int MSG_WIDGET_MENU_ITEMPLUS = 0x2016;
    public static final int MSG_WIDGET_MENU_ITEMSELECTED = 0x2017;
    public static final int MSG_WIDGET_SCROLL_SETMAX = 0x2020;
    public static final int MSG_WIDGET_SCROLL_SETVISIBLE = 0x2021;
    public static final int MSG_WIDGET_SCROLL_SETPOSITION = 0x2022;

    /** All private IDs should start at this value. */
    public static final int MSG_PRIVATE = 0x40000000;

    /** Here's how to send messages, asking for direct reply.
     * @param message
     * @param id
     * @param extra
     * @return true if success
     */
    public boolean message(int message, int id, Object extra);
}
