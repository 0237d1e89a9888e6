/*
 * Acts as the game's root handler. Its message method answers the framework's startup messages in
 * turn, registering fonts, sounds, destinations, skins and sliced sprite images while stepping a
 * load bar from 10 to 100, and then pushes the main menu. Public static fields hold the current
 * score, level and perfect counts, the high scores and a preference byte of bit flags. Preferences
 * and the active game are stored as two records under one store name, written with
 * DataOutputStream and read back in the same order. The bSaveOK flag gates both save methods, and
 * loads clear it until they finish.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class blocksGame implements korRoot {
	static boolean startable = true;
	
	public static int getRemaining(){
		return block_count;
	}
    public static int GetScore() {
		return score;
	}
    public static int GetLevel() {
		return level;
	}
    
    public static int GetPerfect() {
		return perfect;
	}

	public static void SetScore(int i) {
		score = i;
	}
	public static void SetLevel(int i) {
		level = i;
	}
    public static void SetPerfect(int i) {
		perfect = i;
	}

	public static final int MSG_LOAD_GAME = MSG_PRIVATE + 1;
    
    public static final int DEFAULT_FONT_OFFSET = 4;
    public static final int SCORE_FONT_OFFSET = 2;
    public static final int SELECTED_FONT_OFFSET = 2;

    public static int high_score = 0;
    public static int high_level = 0;
    public static int high_payoff = 0;
    public static int high_score_tm = 0;
    public static int high_payoff_tm = 0;
    public static int high_level_tm = 0;
    public static int high_perfect = 0;
    public static int perfect = 0;
    public static int level = 0;
    public static int score = 0;
    
    /**
     * Defaults to sound, vibrate and tutorial on (0x10|0x8|0x1 = 0x19) with both resume bits
     * clear; loadPrefs replaces the whole byte from storage.
     */
    public static byte preferences = blocksGame.PREFS_MASK_SOUND | blocksGame.PREFS_MASK_VIBRATE | blocksGame.PREFS_MASK_TUTORIAL;
    public static final byte PREFS_MASK_SOUND = 0x10;
    public static final byte PREFS_MASK_VIBRATE = 0x8;
    /**
     * Resume bits are cleared by resetPrefs and whenever loadGame fails to read a saved game.
     */
    public static final byte PREFS_MASK_RESUME_NORM = 0x4;
    public static final byte PREFS_MASK_RESUME_TM = 0x2;
    public static final byte PREFS_MASK_TUTORIAL = 0x1;
    
        
    /**
     * Gate for savePrefs and saveGame: while false they return without writing. It is cleared
     * during each load and save and by ASK_LICENSE_EXISTS, and set again when a load or save
     * finishes and on MSG_START.
     */
    public static boolean bSaveOK = false;
    
    public static int block_count = 0;
    static final short DEST_GAME = 0;
    static final short WIDGET_SCORE = 100;
    
    static boolean bBackFromDamageDest = false;
    static boolean bBackFromOptions = false;
    
    /**
     * Game whose state saveGame writes; its presence also makes MSG_STOP save both records instead
     * of only preferences.
     */
    static destGame activeGame;
    
    /**
     * Zeroes all seven high-score fields and clears both resume bits, leaving the sound, vibrate
     * and tutorial bits as they were.
     */
    public static void resetPrefs() {
        high_score = 0;
        high_level = 0;
        high_score_tm = 0;
        high_payoff_tm = 0;
        high_level_tm = 0;
        high_perfect = 0;
        high_payoff = 0;
        preferences &= ~PREFS_MASK_RESUME_NORM; // clear
        preferences &= ~PREFS_MASK_RESUME_TM; // clear
    }
    
    /**
     * Clears only the current run's counters; high scores and preferences are untouched.
     */
    public static void resetGame() {
        score = 0;
        level = 0;
        perfect = 0;
    }

    
    
    /**
     * Reads the preference record as seven big-endian ints followed by one byte, the same order
     * savePrefs writes (29 bytes in all). A null record is turned into an IOException so it takes
     * the same path as a short record. That path resets the high scores and resume bits and writes
     * them back, with bSaveOK forced true just before savePrefs because it was set false on entry.
     */
    public static void loadPrefs(boolean bLoadGame) {
        bSaveOK = false;
        
        try {
            byte[] tempPref = blocksDevice.loadData("blocks_prefs", blocksDevice.PREFS);
            if (tempPref == null) {
                throw new IOException();
            }
            
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tempPref));

            high_score = dis.readInt();
            high_level = dis.readInt();
            high_payoff = dis.readInt();
            high_score_tm = dis.readInt();
            high_payoff_tm = dis.readInt();
            high_level_tm = dis.readInt();
            high_perfect = dis.readInt();
            preferences = dis.readByte();
            
            dis.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            resetPrefs();
            bSaveOK = true;
            savePrefs();
        }
        
        bSaveOK = true;
    }
    
    /**
     * Fetches the saved game record. When messageDest is true it pushes destPreloader and hands it
     * the open stream in an MSG_LOAD_GAME message; the stream is closed as soon as that message
     * returns, so the receiver must read it during the call. A null record counts as a failure and
     * clears both resume bits.
     */
    public static void loadGame(boolean messageDest) {
        bSaveOK = false;
        
        try {
            byte[] tempGame = blocksDevice.loadData("blocks_prefs", blocksDevice.GAME);
            if (tempGame == null) {
                throw new IOException();
            }
            
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tempGame));
            
            if (messageDest) {
                kor.push("destPreloader", "destGame");
                kor.getTarget("destPreloader").message(MSG_LOAD_GAME, 0, dis);
            } 
            
            dis.close();
        } catch (IOException e) {
            preferences &= ~PREFS_MASK_RESUME_NORM; // clear
            preferences &= ~PREFS_MASK_RESUME_TM; // clear
        }
        
        
        bSaveOK = true;
    }
    
    /**
     * Serialises the seven high-score ints and the preference byte and stores them as the PREFS
     * record. bSaveOK is dropped while writing, so a nested save call does nothing. It is restored
     * afterwards even when writing throws, since the catch swallows the IOException.
     */
    public static void savePrefs() {
        if (bSaveOK) {
            bSaveOK = false;
            
            try {
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                
                dos.writeInt(high_score);
                dos.writeInt(high_level);
                dos.writeInt(high_payoff);
                dos.writeInt(high_score_tm);
                dos.writeInt(high_payoff_tm);
                dos.writeInt(high_level_tm);
                dos.writeInt(high_perfect);
                dos.writeByte(preferences);
                
                dos.close();
                blocksDevice.saveData("blocks_prefs", bos.toByteArray(), blocksDevice.PREFS);
                
            } catch (IOException e) {
                
            }
            
            
            bSaveOK = true;
        }
    }
    
    /**
     * Stores the GAME record. The game writes itself into the stream only when it exists and
     * either has life left or timed mode is on; otherwise an empty byte array is stored as the
     * record.
     */
    public static void saveGame() {
        if (bSaveOK) {
            bSaveOK = false;
            
            try {
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                
                if (activeGame != null) {
                    if (activeGame.life > 0 || destGame.timedMode) {
                        activeGame.write(dos);
                    }
                }
                
                dos.close();
                blocksDevice.saveData("blocks_prefs", bos.toByteArray(), blocksDevice.GAME);
                
            } catch (IOException e) {
                
            }
            
            
            bSaveOK = true;
        }
    }
    
    public static void saveAll() {
        savePrefs();
        saveGame();
    }

    /**
     * The French locale draws a separate title image loaded on the spot; other locales draw the
     * splash image registered at MSG_SPLASH_LOAD.
     */
    public void drawSplash(Graphics g) {

        if (kor.locale.equals("fr")) {
            g.drawImage(new korImage("bb_title-w-fr.png").getImage(), 0, 0, 0);
        } else {
            g.drawImage(korImage.getImage("imageSplash"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
    }

    /**
     * The menu frame template is rendered once into a full-screen image registered as BGMenu. The
     * scroll sheet is cut into a 12-pixel top strip, a 12-pixel bottom strip and a middle part of
     * height minus 24, for example 16 rows for a 40-pixel sheet. That middle part is kept as a
     * template with 6-pixel fixed top and bottom edges.
     */
    public void loadMenuSkin() {    
        korImageTemplate t = new korImageTemplate();
        t.setTemplateImage(new korImage("bgmenu-w.png").getImage());
        t.setFrameSizes(blocksDefine.mLeft, blocksDefine.mTop, blocksDefine.mRight, blocksDefine.mBottom);
        Image tmp = Image.createImage(kor.getWidth(), kor.getHeight());
        t.make(tmp);
        korImage.register("BGMenu", tmp);
        tmp = null;
        
        Image big = new korImage("scroll-w.png").getImage();
        int iw = big.getWidth(), ih = big.getHeight();
        korImage.register("scrUp", Image.createImage(big, 0, 0, iw, 12, 0));
        korImage.register("scrDown", Image.createImage(big, 0, ih - 12, iw, 12, 0));
        
        t = new korImageTemplate();
        t.setTemplateImage(Image.createImage(big, 0, 12, iw, ih - 24, 0));
        t.setFrameSizes(0, 6, 0, 6);
        korImageTemplate.register("tmpScr", t);
        big = null;
        
        korImage.register("smlLogo", new korImage("smallLogo-w.png").getImage());
    }
    
    public void loadPromptSkin() {
        korImageTemplate t = new korImageTemplate();
        t.setTemplateImage(new korImage("bgpop-w.png").getImage());
        t.setFrameSizes(blocksDefine.pLeft, blocksDefine.pTop, blocksDefine.pRight, blocksDefine.pBottom);
        korImageTemplate.register("bgPrompt", t);
    }

    /**
     * Renders the tile template into a background as wide as the screen and as tall as the area
     * above the soft keys.
     */
    public void loadGameSkin() {
        korImageTemplate t = new korImageTemplate();
        t.setTemplateImage(new korImage("bgtile-w.png").getImage());
        t.setFrameSizes(blocksDefine.bgLeft, blocksDefine.bgTop, blocksDefine.bgRight, blocksDefine.bgBottom);
        Image tmp = Image.createImage(kor.getWidth(), kor.getHeightWithoutSoftKeys());
        t.make(tmp);
        korImage.register("imageBG", tmp);
        tmp = null;
    }
    
    /**
     * Each new 11x11 image gets master drawn at a negative offset, so tile i shows the pixels
     * starting at x=(i-1)*11, y=-yOffset. Filling starts at index 1, so out[0] stays null. For
     * example, num=15 and yOffset=-22 give tiles 1..14 from row y=22, at x=0, 11, …, 143.
     */
    public Image[] sliceImages(Image master, int num, int yOffset) {
        Image[] out = new Image[num];
        int xOffset = 0, xSize = 11, ySize = 11;
        for (int i = 1; i < num; ++i) {
            out[i] = Image.createImage(xSize, ySize);
            out[i].getGraphics().drawImage(master, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
            xOffset -= 11;
        }
        return out;
    }

    
    /**
     * Registers sprites cut from the pieces sheet and other images, moving the load bar from 92 to
     * 99.
     */
    public void loadImages() {
        Image[][] a = null;
        korImage.register("imageWild", new korImage("wild-w.png").getImage());
        korImage.register("imageHeart", new korImage("heart-w.png").getImage());
        korImage.register("imageBlock", new korImage("block-w.png").getImage());
        
        load.message(widgetLoadBar.MSG_LOAD_STEP, 92, null);

        korImage.register("timerBlue", new korImage("timeBG-w-blue.png").getImage());
        korImage.register("timerBlack", new korImage("timeBG-w-black.png").getImage());
        korImage.register("timerRed", new korImage("timeBG-w-red.png").getImage());
        korImage.register("blockTextBg", new korImage("blockpopup-w.png").getImage());
                
        load.message(widgetLoadBar.MSG_LOAD_STEP, 94, null);

        Image pieceFile = new korImage("pieces-w.png").getImage();

        korImage.register("cursor", new korImage("cursor-w.png").getImage());
        // Row y=0 holds normal tiles, y=11 exploding tiles and y=22 highlighted tiles;
        // blocks_hilited has only indices 1..6 filled.
        korImage.register("blocks_normal", sliceImages(pieceFile, 15, 0));
        korImage.register("blocks_hilited", sliceImages(pieceFile, 7, -22));
        korImage.register("blocks_exploding", sliceImages(pieceFile, 15, -11));
        
        load.message(widgetLoadBar.MSG_LOAD_STEP, 96, null);

        // Eight columns starting at x=66 (x=66+11*i), each with three frames taken from rows y=22,
        // 33 and 44.
        int xOffset = -66, ySize = 11, xSize = 11;
        a = new Image[8][3];
        for (int i = 0; i < 8; ++i) {
            int yOffset = -22;
            for (int j = 0; j < 3; ++j) {
                a[i][j] = Image.createImage(xSize, ySize);
                a[i][j].getGraphics().drawImage(pieceFile, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
                yOffset -= 11;
            }
            xOffset -= 11;
        } 
        korImage.register("blocks_hilited_special", a);
        
        load.message(widgetLoadBar.MSG_LOAD_STEP, 98, null);
        
        // Columns x=(i-1)*11 for i=1..6, so index 0 stays null. Frame 0 reuses the blocks_hilited
        // tile, which covers the same column at y=22, and frames 1 and 2 come from rows y=33 and
        // y=44.
        xOffset = 0; xSize = 11; ySize = 11;    //Re-initialize offsets, since we are reusing
        a = new Image[7][3];
        for (int i = 1; i < 7; ++i) {
            int yOffset = -33;
            a[i][0] = korImage.getImageArray("blocks_hilited")[i];
            for (int j = 1; j < 3; ++j) {
                a[i][j] = Image.createImage(xSize, ySize);
                a[i][j].getGraphics().drawImage(pieceFile, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
                yOffset -= 11;
            }
            xOffset -= 11;
        }
        korImage.register("blocks_expanding", a);
        
        load.message(widgetLoadBar.MSG_LOAD_STEP, 99, null);
        
        // The first three frames of the twinkle sheet become the sparkles array.
        korImageFrameEngine sparks = new korImageFrameEngine(new korImage("twinkle-w.png"));
        Image[] sparkles = new Image[3];
        for (int i = 0; i < 3; ++i) {
            sparkles[i] = sparks.getFrame(i);
        }
        korImage.register("sparkles", sparkles);
        korImage.register("slivers", new korImage("slivers-w.png").getImage());
        korImage.register("pieces", new korImage("pieces-w.png").getImage());
        pieceFile = null;
        a = null;
        sparkles = null;
        System.gc();
        
    }

    /**
     * Returns true for the messages it handles, except ASK_LICENSE_EXISTS, which returns false;
     * unknown messages also return false. Load bar steps rise in this order: assets (10-40),
     * soft-key skin (50-60), targets (70-80), then last-chance loading (90-100).
     */
    public boolean message(int msg, int param, Object data) {
        switch(msg) {
            case MSG_SPLASH_LOAD:
                korFont.register("defaultFont", new korFont(new korImage("font8x8-w.png")));
                korImage.register("imageSplash", new korImage("bb_title-w.png").getImage());
                // Every later MSG_LOAD_STEP goes to this bar, so this case has to run before the
                // others. The bar is centred horizontally at half the screen height.
                load = new widgetLoadBar(140);
                load.setXY((kor.getWidth() - load.getWidth())/2,
                        kor.getHeight()/2);
                return true;
                
            case MSG_SPLASH_DRAW:
                drawSplash((Graphics)data);
                // The splash image is unregistered once drawn. The load bar is then added to the
                // active destination and a redraw is requested.
                korImage.remove("imageSplash");
                kor.getActiveDest().add(load, "load");
                kor.update();
                return true;
                
            case ASK_LICENSE_EXISTS:
                // Blocks saving until MSG_START sets bSaveOK again.
                bSaveOK = false;
                return false;

            case MSG_LICENSE_DRAW:
                return true;
                
            case MSG_STOP:
                // Nothing is saved while bSaveOK is false; with a game present both records are
                // saved, otherwise only preferences.
                if (bSaveOK) {
                    if (activeGame != null) {
                        saveAll();
                    } else {
                        savePrefs();
                    }
                }
                return true;
                
            case MSG_REGISTER_ASSETS:
                korFont.register("scoreFont", new korFont(new korImage("font7x7-w.png")));
                korFont.register("selectedFont", new korFont(new korImage("font9x16-w.png")));
                load.message(widgetLoadBar.MSG_LOAD_STEP, 10, null);
                // Each sound is a MIDI resource registered under a name; Ready and Ready2 share
                // one file.
                korSound.register("EarnWild", "earnwild.mid", "audio/midi", false);
                korSound.register("DropWild", "dropwild.mid", "audio/midi", false);
                korSound.register("Clear1", "clear1.mid", "audio/midi", false);
                korSound.register("Clear2", "clear2.mid", "audio/midi", false);
                korSound.register("Clear3", "clear3.mid", "audio/midi", false);
                korSound.register("Clear5", "clear5.mid", "audio/midi", false);
                korSound.register("Clear10", "clear10.mid", "audio/midi", false);
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 20, null);

                korSound.register("Clear15", "clear15.mid", "audio/midi", false);
                korSound.register("Heart", "heart.mid", "audio/midi", false);
                korSound.register("Imperfect", "imperfect.mid", "audio/midi", false);
                korSound.register("Perfect", "perfect.mid", "audio/midi", false);
                korSound.register("counter", "count1_1.mid", "audio/midi", false);
                korSound.register("GameOver", "gameover.mid", "audio/midi", false);
                korSound.register("NewRecord", "newrecord.mid", "audio/midi", false);
                korSound.register("Start", "gamestart.mid", "audio/midi", false);

                load.message(widgetLoadBar.MSG_LOAD_STEP, 30, null);
              
                korSound.register("Falling", "f3.mid", "audio/midi", false);
                korSound.register("Ready", "ready3a.mid", "audio/midi", false);
                korSound.register("Ready2", "ready3a.mid", "audio/midi", false);
                korSound.register("Go", "ready3b.mid", "audio/midi", false);
                korSound.register("TimeUp", "time-up.mid", "audio/midi", false);
                korSound.register("Alarm", "alarm.mid", "audio/midi", false);
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 40, null);

                return true;
                
            case MSG_REGISTER_TARGETS:
                kor.registerTarget("destGame", new destGame());
                kor.registerTarget("destOutcome", new destOutcome());   
                kor.registerTarget("menuMain", new menuMain(destMenu.TYPE_MENU));
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 70, null);

                kor.registerTarget("menuOption", new menuOption(destMenu.TYPE_MENU));
                kor.registerTarget("menuPrompt", new menuPrompt(destMenu.TYPE_POP));
                kor.registerTarget("destText", new destText());
                kor.registerTarget("destPreloader", new destPreloader());   
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 80, null);

                return true;
                
            
            case MSG_LAST_CHANCE_LOADING:
                loadGameSkin();
                loadMenuSkin();
                loadPromptSkin();
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 90, null);
                loadImages();
                
                // Preferences are loaded after the images, and the stored flags are then applied:
                // music and sound effects both follow the sound bit, and vibration follows its own
                // bit.
                loadPrefs(false);
                korSound.setMusicOnOff((preferences & PREFS_MASK_SOUND) != 0);
                korSound.setSoundOnOff((preferences & PREFS_MASK_SOUND) != 0);
                korSound.setVibrationOnOff((preferences & PREFS_MASK_VIBRATE) != 0);
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 100, null);
                
                load.hide();
                
                return true;


            case MSG_INSTALL_SOFTKEYSKIN:
                korSoftKeySkin sk = new korSoftKeySkin();
                sk.setBG(new korImage("bottom-w.png").getImage());

                load.message(widgetLoadBar.MSG_LOAD_STEP, 50, null);
                
                // scoreFont is registered in MSG_REGISTER_ASSETS, so that case has to run before
                // this one.
                sk.setFont("scoreFont");
                sk.setLabelAlignment(korSoftKeySkin.KOR_SOFTKEYSKIN_ALIGN_OUTSIDE);
                sk.setLabelGaps(6, 1);
                sk.useBGHeight();
                sk.install();  
                
                load.message(widgetLoadBar.MSG_LOAD_STEP, 60, null);
                
                sk = null;
                return true;
                
            // Opens the main menu and re-enables the saving that ASK_LICENSE_EXISTS turned off.
            case MSG_START: 
                kor.push("menuMain", "skinMenu");
                bSaveOK = true;
                return true;
                
            default:
                return false;
        }
    }

    //widgets:
    widgetLoadBar load;
    
    public static final boolean _DEBUG = true;

}
