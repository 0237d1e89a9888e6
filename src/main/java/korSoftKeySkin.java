/*
 * Lays out and draws the two soft keys along the bottom of the screen. Callers set images, gaps,
 * alignments and a font through the setters, then call install(), which turns those settings and
 * the screen size into fixed pixel positions and a strip height, and records the object as the
 * skin returned by getInstalledSkin(). _update() then reads only those precomputed positions on
 * each call, drawing the background, the key images and the labels of the active destination.
 * Settings changed after install() do not affect the layout until install() runs again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class korSoftKeySkin {
    /**
     * Alignment values shared by setKeyAlignment and setLabelAlignment; any other value leaves the
     * matching x positions as they were, which is zero if they were never set.
     */
    public static final int KOR_SOFTKEYSKIN_ALIGN_CENTERED = 0;
    public static final int KOR_SOFTKEYSKIN_ALIGN_OUTSIDE = 1;
    public static final int KOR_SOFTKEYSKIN_ALIGN_INSIDE = 2;

    /**
     * The skin whose install() ran last; null until one has run.
     */
    private static korSoftKeySkin skin;

    /**
     * Height of the soft-key strip, measured up from the screen bottom; set only by install().
     */
    private int height;

    private Image bg;
    private int bg_y;
    private boolean force_bgheight;

    private int key_align;
    private int key_xgap, key_ygap;
    private int key_width, key_height;
    private int key_y;
    private int key_left_x, key_right_x;
    private Image key_disabled, key_enabled;

    private int label_align;
    private int label_xgap, label_ygap;
    private int label_y;
    private int label_left_x, label_right_x;
    private korFont label_font;
    private int label_base;

    public static korSoftKeySkin getInstalledSkin() {
        return skin;
    }

    public int getHeight() {
        return height;
    }

    public void setBG(Image img) {
        bg = img;
    }

    public void setKeyGaps(int xgap, int ygap) {
        key_xgap = xgap;
        key_ygap = ygap;
    }

    public void setKeyImages(Image enabled, Image disabled) {
        key_enabled = enabled;
        key_disabled = disabled;
    }

    public void setKeyAlignment(int align) {
        key_align = align;
    }

    public void setLabelGaps(int xgap, int ygap) {
        label_xgap = xgap;
        label_ygap = ygap;
    }

    public void setLabelAlignment(int align) {
        label_align = align;
    }

    public void setFont(String fontname) {
        label_font = korFont.getFont(fontname);
    }

    /**
     * Makes install() keep the background image's height as the strip height even when the keys
     * are taller; with no background that height is zero.
     */
    public void useBGHeight() {
        force_bgheight = true;
    }

    public void install() {
        int screen_width = kor.getWidth();
        int screen_height = kor.getHeight();
        int screen_width_2 = screen_width/2;

        height = 0;
        if (bg != null) {
            height = bg.getHeight();
            bg_y = screen_height - height;
        }
        Image keyimg;
        // Only one image is measured: the enabled one when present, otherwise the disabled one.
        if (key_enabled != null || key_disabled != null) {
            keyimg = (key_enabled != null) ? key_enabled : key_disabled;
            key_width = keyimg.getWidth();
            key_height = keyimg.getHeight();
        }
        else {
            // Without images a key spans half the screen minus a label gap on each side and is as
            // tall as the font plus a label gap above and below, so setFont must be called before
            // install() in this case.
            key_width = screen_width_2 - (2*label_xgap);
            key_height = label_font.getHeight() + 2*label_ygap;
        }

        // Keys sit key_ygap above the bottom edge; with key_height 20 and key_ygap 4 on a 320-high
        // screen, key_y is 296 and the strip is at least 24 high.
        int keysheight = key_height + key_ygap;
        key_y = screen_height - keysheight;
        if (!force_bgheight) {
            if (keysheight > height)
                height = keysheight;
        }

        switch (key_align) {
            case KOR_SOFTKEYSKIN_ALIGN_CENTERED:
                // Centres each key in its half of the screen: on a 240-wide screen with 100-wide
                // keys, off is 10, so the keys start at x 10 and 130.
                int off = (screen_width_2 - key_width)/2;
                key_left_x = off;
                key_right_x = off + screen_width_2;
                break;
            case KOR_SOFTKEYSKIN_ALIGN_OUTSIDE:
                key_left_x = key_xgap;
                key_right_x = screen_width - key_xgap - key_width;
                break;
            case KOR_SOFTKEYSKIN_ALIGN_INSIDE:
                // INSIDE puts both keys against the centre line with key_xgap split between them;
                // with width 240, 100-wide keys and gap 10, left is 15 and right is 125.
                key_left_x = screen_width_2 - (key_xgap/2) - key_width;
                key_right_x = screen_width_2 + (key_xgap/2);
                break;
        }

        // label_base is a korFont vertical anchor
        if (key_enabled != null || key_disabled != null) {
            // With key images the label is centred vertically on the key; without them the label's
            // top sits label_ygap below the key top.
            label_y = key_y + key_height/2;
            label_base = korFont.KOR_FONT_BASE_CENTERED;
        }
        else {
            label_y = key_y + label_ygap;
            label_base = korFont.KOR_FONT_BASE_IMAGETOP;
        }

        switch (label_align) {
            case KOR_SOFTKEYSKIN_ALIGN_CENTERED:
                int off = key_width/2;
                label_left_x = key_left_x + off;
                label_right_x = key_right_x + off;
                break;
            case KOR_SOFTKEYSKIN_ALIGN_OUTSIDE:
                label_left_x = key_left_x + label_xgap;
                // OUTSIDE anchors each label label_xgap in from the key's outer edge, which is why
                // _update() draws the left label left-aligned and the right one right-aligned.
                label_right_x = key_right_x + key_width - label_xgap;
                break;
            case KOR_SOFTKEYSKIN_ALIGN_INSIDE:
                label_left_x = key_left_x + key_width - label_xgap;
                label_right_x = key_right_x + label_xgap;
                break;
        }

        // The skin is recorded only after every position has been computed.
        skin = this;
    }

    public void _update(Graphics g) {
        korDest dest = kor.getActiveDest();
        // Destinations without soft keys get nothing drawn, not even the background.
        if (!dest.hasSoftKeys())
            return;
        
        // Clipping to the strip keeps key and label drawing off the rest of the screen; the clip
        // is still set when the method returns.
        g.setClip(0, kor.getHeight() - height, kor.getWidth(), height);

        // background
        if (bg != null) {
            g.drawImage(bg, 0, bg_y, Graphics.TOP | Graphics.LEFT);
        }

        String label;
        int align;

        // left key
        label = (kor.softkey_left_pos) ? dest.getPosSoftLabel() : dest.getNegSoftLabel();
        // kor.softkey_left_pos decides which side carries the positive label; a null label draws
        // the disabled image and no text.
        if (label != null) {
            if (key_enabled != null) {
                g.drawImage(key_enabled, key_left_x, key_y, Graphics.TOP | Graphics.LEFT);
            }
            align = korFont.KOR_FONT_ALIGN_CENTER;
            switch (label_align) {
                case KOR_SOFTKEYSKIN_ALIGN_OUTSIDE:
                    align = korFont.KOR_FONT_ALIGN_LEFT;
                    break;
                case KOR_SOFTKEYSKIN_ALIGN_INSIDE:
                    align = korFont.KOR_FONT_ALIGN_RIGHT;
                    break;
            }
            label_font.drawString(g, label_left_x, label_y, label, align, label_base);
        }
        else {
            if (key_disabled != null) {
                g.drawImage(key_disabled, key_left_x, key_y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // right key
        label = (kor.softkey_left_pos) ? dest.getNegSoftLabel() : dest.getPosSoftLabel();
        // Mirrors the left key with the label alignments swapped, so OUTSIDE and INSIDE keep their
        // meaning relative to the screen centre.
        if (label != null) {
            if (key_enabled != null) {
                g.drawImage(key_enabled, key_right_x, key_y, Graphics.TOP | Graphics.LEFT);
            }
            align = korFont.KOR_FONT_ALIGN_CENTER;
            switch (label_align) {
                case KOR_SOFTKEYSKIN_ALIGN_OUTSIDE:
                    align = korFont.KOR_FONT_ALIGN_RIGHT;
                    break;
                case KOR_SOFTKEYSKIN_ALIGN_INSIDE:
                    align = korFont.KOR_FONT_ALIGN_LEFT;
                    break;
            }
            label_font.drawString(g, label_right_x, label_y, label, align, label_base);
        }
        else {
            if (key_disabled != null) {
                g.drawImage(key_disabled, key_right_x, key_y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

}
