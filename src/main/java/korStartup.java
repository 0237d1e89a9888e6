/*
 * Runs the startup destination: a timed colour animation of a logo, an optional license screen and
 * a splash screen, while run() loads configuration, strings and assets. Screens advance through
 * nextScreen(), driven by the main timer and by the animation frames counted in paintScreen. Both
 * run() and reaching SCREEN_DONE send MSG_READY here, and only once both have arrived does the
 * destination pop itself and send MSG_START to the root. The splash screen waits until run() has
 * set splash_ready.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a special destination that runs at startup with minimal resources
 * available.  Use it for a splash screen. It will take care of itself, and
 * then remove itself when it's finished.
 *
 */
public class korStartup extends korDest {
    /**
     * Screens in display order; nextScreen() steps through them by incrementing screen.
     */
    static final int SCREEN_INVALID = 0;
    static final int SCREEN_JAMDAT = 1;
    static final int SCREEN_LICENSE = 2;
    static final int SCREEN_SPLASH = 3;
    static final int SCREEN_DONE = 4;

    static final int MSG_READY = korTarget.MSG_PRIVATE + 0;

    /**
     * Two seconds in milliseconds, how long the license and splash screens stay up.
     */
    static final int DELAY = 2 * 1000;

    public static int screen;

    static final int JAMDAT_DELAY = 200; // 1/5th second

    /**
     * 28 frames at one per 200 ms make the animation about 5.6 seconds long.
     */
    static final int JAMDAT_FRAMECOUNT = 28;

    /**
     * Rows of the colour table; palette entry 0 is never changed.
     */
    static final int JAMDAT_COLORCOUNT = 20;

    korImage jamdat_logo;
    korImageColorEngine jamdat_ce;
    int jamdat_timer;
    int jamdat_frame;
    boolean jamdat_skip = false;

    /**
     * Indexed by palette entry, then by frame.
     */
    int[][] jamdat_colors;

    int timer;
    /**
     * Counts MSG_READY arrivals; the second one ends startup.
     */
    int ready;
    boolean splash_ready; // false means we have to wait for assets to load in

    public boolean message(int msg, int id, Object extra) {
        switch (msg) {

            case korTarget.MSG_DEST_CREATE:
                setXY(0, 0);
                setSize(kor.getWidth(), kor.getHeight());
                newBG();
                ready = 0;
                screen = SCREEN_INVALID;

                // This timer drives screen changes; the animation uses a separate timer from
                // prepareJAMDAT.
                timer = kor.requestTimer(getID(), null);
                nextScreen();
                return true;

            case korTarget.ASK_DEST_RUN:
                return true;

            case korTarget.MSG_TIMER:
                // Any other timer id is the animation timer, whose ticks only mark the screen for
                // redraw so that paintScreen advances a frame.
                if (id == timer) {
                    nextScreen();
                } else {
                    // jamdat timer
                    touch();
                }
                return true;

            case korTarget.MSG_KEY_PRESSED:
            case korTarget.MSG_SOFTKEY_POS:
            case korTarget.MSG_SOFTKEY_NEG:
                // Keys are ignored until the splash assets have loaded, and during the splash
                // itself. During the animation a key makes the remaining frames show frame 24's
                // colours.
                if (splash_ready && screen != SCREEN_SPLASH) {
                    kor.cancelTimer(timer);
                    // a key ends the license screen at once
                    if (screen == SCREEN_LICENSE)
                        nextScreen();
                    // skip to the final frame of the jamdat animation
                    jamdat_skip = true;
                    return true;
                }
                return true;

            case korTarget.MSG_DEST_DESTROY:
                kor.releaseTimer(timer);
                kor.removeTarget(getID());
                return true;

            case korTarget.MSG_DEST_POSTUPDATE:
                paintScreen((Graphics) extra);
                return true;

                // we sent this to ourselves from run() and nextScreen()
            case MSG_READY:
                // run() and nextScreen() at SCREEN_DONE each send one of these, in either order.
                ready++;
                if (ready >= 2) {
                    kor.pop();
                    kor.root.message(korRoot.MSG_START, 0, null);
                }
                return true;
        }
        return false;
    }

    public void nextScreen() {
        Graphics g;
        screen++;

        switch (screen) {
            case SCREEN_JAMDAT:
                prepareJAMDAT();
                break;

            case SCREEN_LICENSE:
                dumpJAMDAT();
                // The root's reply decides whether the license screen is shown; if not, screen is
                // bumped and control falls through into the splash case.
                if (kor.root.message(korRoot.ASK_LICENSE_EXISTS, 0, null)) {
                    // give some time to show it off
                    kor.scheduleTimer(timer, DELAY, 0);
                    break;
                } else {
                    screen++; // fall to SCREEN_SPLASH
                }

            case SCREEN_SPLASH:
                // give some time to show it off
                if (!splash_ready) {
                    screen--;
                    kor.scheduleTimer(timer, 5 * DELAY / 40, 0);
                    return;
                }
                kor.scheduleTimer(timer, DELAY, 0);
                break;

            case SCREEN_DONE:
                // Returns before drawing; nothing new is shown while waiting for the other
                // MSG_READY.
                kor.toss(getID(), MSG_READY, 0, null);
                return;
        }

        touch();
        // Each screen is drawn once into the background image; paintScreen only draws the
        // animation over it.
        g = getBG().getGraphics();
        switch (screen) {
            case SCREEN_JAMDAT:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, getWidth(), getHeight());
                break;

            case SCREEN_LICENSE:
                kor.root.message(korRoot.MSG_LICENSE_DRAW, 0, g);
                break;

            case SCREEN_SPLASH:
                // The splash start message passes this destination as extra.
                kor.root.message(korRoot.MSG_SPLASH_START, 0, this);
                kor.root.message(korRoot.MSG_SPLASH_DRAW, 0, g);
                break;
        }

        return;
    }

    void paintScreen(Graphics g) {

        if (screen == SCREEN_JAMDAT) {
            if (!jamdat_skip) {
                // Entry 0 is skipped; every other entry gets its colour for the current frame, or
                // frame 24's when skipping.
                for (int i = 1; i < JAMDAT_COLORCOUNT; i++) {
                    jamdat_ce.setColorEntry(i, jamdat_colors[i][jamdat_frame]);
                }
            } else {
                for (int i = 1; i < JAMDAT_COLORCOUNT; i++) {
                    jamdat_ce.setColorEntry(i, jamdat_colors[i][24]);
                }
            }
            jamdat_ce.update();
            Image jamdatImg = jamdat_logo.getImage();
            // Centred horizontally and placed a third of the way down.
            g.drawImage(jamdatImg, (getWidth() - jamdatImg.getWidth()) / 2, (getHeight() - jamdatImg.getHeight()) / 3, Graphics.TOP | Graphics.LEFT);

            jamdat_frame++;
            if (jamdat_skip) {
                try {
                    Thread.sleep(5);
                }
                catch (Exception e) {
                }
            }
            // After the last frame nextScreen() moves on, and its license step releases the
            // animation timer.
            if (jamdat_frame >= JAMDAT_FRAMECOUNT) {
                nextScreen();
            }
        }
    }

    void prepareJAMDAT() {
        // load failures are only logged
        try {
            jamdat_logo = new korImage("jamdat.png");
            jamdat_ce = new korImageColorEngine(jamdat_logo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        jamdat_colors = new int[JAMDAT_COLORCOUNT][JAMDAT_FRAMECOUNT];
        // pre-calculate colors for jamdat animation
        int i;

        // Each call fills one entry's row between white and that entry's own colour; starting
        // frames 0, 6, 10 and 14 stagger the groups, and from frame 24 every entry goes back
        // toward white.
        for (i = 1; i <= 7; i++) {
            korImageColorEngine.tweenColors(0xFFFFFF, jamdat_ce.getColorEntry(i), 4, jamdat_colors[i], 0, true, true);
        }
        for (i = 8; i <= 11; i++) {
            korImageColorEngine.tweenColors(0xFFFFFF, jamdat_ce.getColorEntry(i), 6, jamdat_colors[i], 6, true, true);
        }
        for (i = 12; i <= 15; i++) {
            korImageColorEngine.tweenColors(0xFFFFFF, jamdat_ce.getColorEntry(i), 6, jamdat_colors[i], 10, true, true);
        }
        for (i = 16; i <= 19; i++) {
            korImageColorEngine.tweenColors(0xFFFFFF, jamdat_ce.getColorEntry(i), 6, jamdat_colors[i], 14, true, true);
        }
        for (i = 1; i <= 19; i++) {
            korImageColorEngine.tweenColors(jamdat_ce.getColorEntry(i), 0xFFFFFF, 4, jamdat_colors[i], 24, false, false);
        }

        jamdat_timer = kor.requestTimer(getID(), null);
        // Repeats every 200 ms; each tick causes a redraw that advances one frame.
        kor.scheduleTimer(jamdat_timer, JAMDAT_DELAY, JAMDAT_DELAY);
        jamdat_frame = 0;
    }

    void dumpJAMDAT() {
        kor.releaseTimer(jamdat_timer);
        // Drops the animation data before the license screen is shown.
        jamdat_colors = null;
        jamdat_ce = null;
        jamdat_logo = null;
    }

    public void run() {
        kor.loadConfig();
        kor.loadStrings();
        kor.root.message(korRoot.MSG_SPLASH_LOAD, 0, null);
        // Set right after the splash load so the splash can be drawn while the remaining loading
        // goes on.
        splash_ready = true;
        kor.root.message(korRoot.MSG_REGISTER_ASSETS, 0, null);
        kor.root.message(korRoot.MSG_INSTALL_SOFTKEYSKIN, 0, null);
        kor.root.message(korRoot.MSG_REGISTER_TARGETS, 0, null);
        kor.root.message(korRoot.MSG_LAST_CHANCE_LOADING, 0, null);
        // One of the two MSG_READY messages needed to end startup.
        kor.toss(getID(), MSG_READY, 0, null);
    }
}
