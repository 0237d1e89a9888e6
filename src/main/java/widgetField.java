/*
 * Draws the falling-blocks play field. The block grid is cached in an off-screen image, and only
 * the columns the engine marks dirty are redrawn; each paint then overlays bombs, highlighted
 * blocks, the cursor, particles and optional message text. Game code calls the advance, explode,
 * startPerfect and process methods between paints. Those methods update frame counters, the bomb
 * list and the particle Vector that paint reads. Field geometry, fall state and the drawing start
 * point are static, so every instance shares them and each constructor call resets them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class widgetField extends korWidget {

	static final int BLOCK_SIZE = 11; // pixels
	/**
	 * 17 is the 11-pixel block plus 3 pixels on each side, matching CURSOR_OFFSET of -3.
	 */
	static final int CURSOR_SIZE = 17;

	static final int ANIM_SIZE = 11;

	static final int ANIM_FRAME_COUNT = 3;
	static final int ANIM_OFFSET = 0;

	static final int CURSOR_FRAME_COUNT = 2;
	static final int CURSOR_OFFSET = -3;

	static final int SPARKLE_FRAME_COUNT = 3;

	static final int BORDER_ADJUST = 6;

	static final int EXPANDING_FRAME_COUNT = 3;

	/**
	 * Milliseconds per one-block step of the populate fall in paint.
	 */
	static final long FALL_RATE = 50;

	// these rectangles represent the interior area of the field

	static final int FIELD_WIDTH = (BLOCK_SIZE * blocksEngine.SIZE_X);
	static final int FIELD_HEIGHT = (BLOCK_SIZE * blocksEngine.SIZE_Y);

	static int field_left;
	static int field_top;
	static int field_right;
	static int field_bottom;

	/**
	 * Pixel position of the bottom-left block cell. Rows are drawn upward from field_starty, and
	 * paint re-centres field_startx for boards narrower than SIZE_X.
	 */
	static int field_startx;
	static int field_starty;

	/**
	 * Particle removal limits in 16.16 fixed point. There is no top limit, so particles thrown
	 * upward fall back under gravity before they are removed.
	 */
	static int particle_kill_left;
	static int particle_kill_right;

	static int particle_kill_bottom;

	boolean bShowMessage = false;
	boolean bShowPrompt = false;

	String[] message;
	String[] messageFontType;

	int anim_frame;
	int expand_frame;
	int expand_frame_dir = 1;

	int cursor_frame;
	int sparkles_frame;

	static int fall_position; // offset from bottom of field
	/**
	 * Milliseconds gathered toward the next FALL_RATE step; the remainder carries over between
	 * paints.
	 */
	static long fall_time;

	int bomb_frame = 0;
	int bomb_count = 0;
	/**
	 * Bomb cell positions stored in a wrapping list, filled by addBomb.
	 */
	int bomb_x[] = new int[25];
	int bomb_y[] = new int[25];

	boolean showBack = false;

	static long clock_last = 0;

	Image back;
	Image[] blocks_normal = korImage.getImageArray("blocks_normal");
	Image[] blocks_hilited = korImage.getImageArray("blocks_hilited");
	Image[][] blocks_hilited_special = korImage
			.getImageArray2d("blocks_hilited_special");

	Image[] blocks_exploding = korImage.getImageArray("blocks_exploding");
	Image[][] blocks_expanding = korImage.getImageArray2d("blocks_expanding");

	Image[] sparkles = korImage.getImageArray("sparkles");
	Image cursor = korImage.getImage("cursor");

	blocksEngine be;
	destGame dest;

	Vector ps;

	// 16.16 fixed-point forces
	static final int PARTICLE_FORCE = BLOCK_SIZE << 16;
	static final int GRAVITY_FORCE = (BLOCK_SIZE << 16) >> 3;
	static final int GRAVITY_TERMINALVELOCITY = BLOCK_SIZE << 16;

	// 16.16 fixed-point sine/cosine tables
	static long sin[] = { -43852L, -38521L, -32768L, -26655L, -20251L,
			-13625L, -6850L, 0L, 6850L, 13625L, 20251L, 26655L, 32768L,
			38521L, 43852L, 48702L };
	static long cos[] = { 48702L, 53019L, 56755L, 59870L, 62328L, 64103L,
			65176L, 65536L, 65176L, 64103L, 62328L, 59870L, 56755L, 53019L,
			48702L, 43852L };

	/**
	 * 32-entry 16.16 tables used only by perfect-clear particles, indexed 0 to 31; the 16-entry
	 * tables above serve block explosions.
	 */
	static int[] j_sin = { 0, -34312, 58467, -65314, 52826, -24701,
			-10736, 42995, -62527, 63549, -45759, 14423, 21181, -50517, 64898,
			-60067, 37455, -3756, -31055, 56674, -65515, 54962, -28140, -7013,
			40090, -61299, 64362, -48373, 18063, 17592, -48041, 64268 };
	static int[] j_cos = { 65536, -55835, 29607, 5386, -38785, 60702,
			-64650, 49460, -19629, -16013, 46915, -63929, 62018, -41748, 9120,
			26207, -53777, 65428, -57710, 32909, 1634, -35693, 59187, -65159,
			51843, -23180, -12344, 44215, -62997, 63130, -44575, 12825 };

	static boolean bDrawSoftkey;

	/**
	 * Centres the field interior in the widget, one pixel left of centre, and derives the particle
	 * kill bounds from the widget size in 16.16. Example: if dw exceeds FIELD_WIDTH by 60,
	 * field_left is 29.
	 */
	public widgetField(int dx, int dy, int dw, int dh, blocksEngine be,
			destGame dest) {
		this.be = be;
		this.dest = dest;

		setSize(dw, dh);
		setXY(dx, dy);

		setBG(WIDGET_BGTYPE_NONE, null);

		ps = new Vector();

		field_left = ((dw - FIELD_WIDTH) / 2) - 1;
		field_top = (dh - FIELD_HEIGHT) / 2;
		field_right = field_left + FIELD_WIDTH;
		field_bottom = field_top + FIELD_HEIGHT;
		field_startx = field_left;
		field_starty = field_bottom - BLOCK_SIZE;

		// The left limit is one block width past the edge, so a particle is removed only once its
		// whole 11-pixel image is off screen.
		particle_kill_left = -PARTICLE_FORCE;
		particle_kill_right = dw << 16;
		particle_kill_bottom = dh << 16;

		messageFontType = new String[] { "defaultFont" };

	}

	@Override
	public boolean message(int msg, int data1, Object data2) {
		switch (msg) {
		case MSG_WIDGET_CREATE: {
			back = Image.createImage(getWidth(), getHeight());
			return true;
		}

		case MSG_WIDGET_DESTROY: {
			ps.removeAllElements();
			back = null;
			return true;
		}

		case MSG_WIDGET_PAINT: {
			paint((Graphics) data2);
			return true;
		}
		default:
			break;
		}

		return false;
	}

	/**
	 * Stores the cell at bomb_count. Writing the last slot (24) resets the count to 0, so the next
	 * bomb overwrites slot 0 and removeBombs then sees only bombs added after the wrap.
	 */
	public void addBomb(int x, int y) {
		bomb_x[bomb_count] = x;
		bomb_y[bomb_count] = y;
		if (bomb_count < bomb_x.length - 1)
			bomb_count++;
		else
			bomb_count = 0;
	}

	/**
	 * Clears each counted bomb cell to 0 in the engine grid, then empties the list.
	 */
	public void removeBombs() {
		int index;
		int x;
		int y;

		for (index = 0; index < bomb_count; index++) {
			x = bomb_x[index];
			y = bomb_y[index];

			be.block[x][y] = 0;
		}

		bomb_count = 0;
	}

	/**
	 * Restarts the bomb animation at frame 0 before handing off to the game.
	 */
	public void detonateBombs() {
		bomb_frame = 0;
		dest.detonateBombs();
	}

	/**
	 * Starting from frame 0, returns true twice (frames 1 and 2, each requesting a repaint). On
	 * the third call it removes the bombs, resets the frame and returns false.
	 */
	public boolean processBombs() {
		bomb_frame++;
		if (bomb_frame >= 3) {
			removeBombs();
			bomb_frame = 0;
			return false;
		}
		touch();
		return true;
	}

	public void explodeBlock(int x, int y, short type) {
		int direction;
		int speed;
		int px;
		int py;

		// A random direction 0 to 15 indexes the 16-entry sin/cos tables. The particle starts at
		// the block's pixel position, with rows counting up from field_starty.
		direction = blocksEngine.rand.nextInt() & 15;
		speed = PARTICLE_FORCE;

		px = field_startx + x * BLOCK_SIZE;
		py = field_starty - y * BLOCK_SIZE;

		ps.addElement(new particle(px, py, direction, speed, type, false));
	}

	/**
	 * Moves each particle by its 16.16 velocity, then adds GRAVITY_FORCE (an eighth of a block per
	 * step) to vy until vy reaches GRAVITY_TERMINALVELOCITY. Returns whether any particles remain,
	 * so the caller can keep animating.
	 */
	public boolean processParticles() {
		int index;

		// Iterates backwards so removeElementAt cannot shift an unvisited particle into the
		// current index.
		for (index = ps.size() - 1; index >= 0; index--) {
			particle part = (particle) ps.elementAt(index);
			part.x += part.vx;
			part.y += part.vy;

			if (part.vy < GRAVITY_TERMINALVELOCITY)
				part.vy += GRAVITY_FORCE;

			// remove particles that left the field
			if (part.x <= particle_kill_left
					|| part.x >= particle_kill_right
					|| part.y >= particle_kill_bottom)
				ps.removeElementAt(index);
		}

		return (ps.size() > 0);
	}

	boolean startedPerfect;
	int perfectCounter;

	/**
	 * Runs a perfect-clear sequence over repeated calls. The first call vibrates and resets the
	 * counter, and bursts fire only when the counter is 0, 3 or 6, each at a random spot lower in
	 * the field than the last. Every burst walks the odd indices 31 down to 1, giving 16
	 * directions from the 32-entry tables.
	 */
	public void startPerfect(int pieces) {
		if (!startedPerfect) {
			korSound.vibrate(1000);
			startedPerfect = true;
			perfectCounter = 0;
		}

		int ripple_force = BLOCK_SIZE << 14;
		int force = PARTICLE_FORCE;
		int cx;
		int cy;
		int rx;
		int ry;
		int index;
		int ripple;
		int force2;
		int ripple_index;

		// Example: random values 0 and 3 give rx = -1 and ry = 2 >> 1 = 1, so the burst centre is
		// column 4, row 1 from field_top. Across all random values this burst covers columns 4 to
		// 7 and rows 1 to 3.
		if (perfectCounter == 0) {
			rx = (blocksEngine.rand.nextInt() & 3) - 1;
			rx = field_left + (BLOCK_SIZE * 5) + (BLOCK_SIZE * rx);

			ry = (blocksEngine.rand.nextInt() & 3) - 1;
			ry = field_top + (BLOCK_SIZE * (2 - (ry >> 1)));

			cx = rx;
			cy = ry;

			for (index = 31; index >= 0; index -= 2) {
				// ripple_index is -1 to 2 and ripple_force is a quarter of PARTICLE_FORCE, so
				// force2 ranges from three quarters to one and a half times PARTICLE_FORCE. The
				// second particle moves at half that speed and uses type 16 for odd ripple_index,
				// 15 for even.
				ripple_index = (blocksEngine.rand.nextInt() & 3) - 1;

				force2 = force + (ripple_index * ripple_force);

				ripple = (force2 >> 1);

				explodePerfect(cx, cy, index, (short) 16, force2);
				explodePerfect(cx, cy, index,
						(short) (15 + (ripple_index & 1)), ripple);
			}
		} else if (perfectCounter == 3) {
			rx = blocksEngine.rand.nextInt() & 3;
			rx = field_left + (BLOCK_SIZE * (rx + 2));

			ry = blocksEngine.rand.nextInt() & 3;
			ry = field_top + (BLOCK_SIZE * (5 + (ry >> 1)));

			cx = rx;
			cy = ry;

			// An eighth-size ripple, so force2 spans seven eighths to one and a quarter of
			// PARTICLE_FORCE; the type and speed roles are swapped from the first burst.
			ripple_force = BLOCK_SIZE << 13;

			for (index = 31; index >= 0; index -= 2) {
				ripple_index = (blocksEngine.rand.nextInt() & 3) - 1;

				force2 = force + (ripple_index * ripple_force);

				ripple = (force2 >> 1);

				explodePerfect(cx, cy, index,
						(short) (15 + (ripple_index & 1)), force2);
				explodePerfect(cx, cy, index, (short) 16, ripple);
			}
		} else if (perfectCounter == 6) {
			// Halving the quarter gives the same eighth-size ripple as the second burst.
			ripple_force >>= 1;

			rx = blocksEngine.rand.nextInt() & 7;
			rx = field_left + (BLOCK_SIZE * (rx + 1)) + (BLOCK_SIZE >> 1);

			ry = blocksEngine.rand.nextInt() & 7;
			ry = field_top + (BLOCK_SIZE * ((ry >> 1) + 9));

			cx = rx;
			cy = ry;

			for (index = 31; index >= 0; index -= 2) {
				ripple_index = (blocksEngine.rand.nextInt() & 3) - 1;

				force2 = force + (ripple_index * ripple_force);

				// Only indices 29, 25, ..., 1 get a full-speed particle, so this burst has 8 fast
				// and 16 half-speed particles.
				if ((index & 3) == 1) {
					explodePerfect(cx, cy, index, (short) 16, force2);
				}

				explodePerfect(cx, cy, index, (short) 16, force2 >> 1);
			}
		}

		perfectCounter++;
	}

	public void explodePerfect(int cx, int cy, int direction, short type,
			int force) {
		particle part = new particle(cx, cy, direction, force, type, true);

		ps.addElement(part);
	}

	/**
	 * anim_frame cycles 0, 1, 2. expand_frame bounces 0, 1, 2, 1, 0, ... by flipping its direction
	 * at either end, and paint uses its value 2 to blink bombs.
	 */
	public void advanceAnim() {
		anim_frame++;
		if (anim_frame >= ANIM_FRAME_COUNT)
			anim_frame = 0;

		expand_frame += expand_frame_dir;

		if (expand_frame <= 0 || expand_frame >= 2)
			expand_frame_dir = -expand_frame_dir;
	}

	/**
	 * Steps the cursor frame within a range chosen by combo: 0 to 1 normally, 2 to 3 for combo 1,
	 * 4 to 5 for 2 and 2 to 5 for 3. Reaching the limit jumps back to the anchor; a frame below
	 * the anchor is not reset and simply counts up into the range.
	 */
	public void advanceCursor(int combo) {
		cursor_frame++;

		int anchor = 0;
		int limit = 2;

		switch (combo) {
		case 1:
			anchor = 2;
			limit = anchor + 2;
			break;
		case 2:
			anchor = 4;
			limit = anchor + 2;
			break;
		case 3:
			anchor = 2;
			limit = anchor + 4;
			break;
		}

		if (cursor_frame >= limit)
			cursor_frame = anchor;
	}

	/**
	 * paint reduces this modulo SPARKLE_FRAME_COUNT, so it is never wrapped here.
	 */
	public void advanceSparkles() {
		sparkles_frame++;
	}

	private int distortY(int y) {
		int drawY = y;

		if (fall_position > 0)
			drawY -= fall_position;

		if (drawY > field_starty) {
			fall_position = 0;
			drawY = field_starty;
		}

		return drawY;
	}

	/**
	 * Rebuilds the back buffer only when be.dirty is non-zero, with one bit per column (bit n for
	 * column n). It then layers, in order, bombs, marked blocks and the cursor (while playing and
	 * not collapsing), particles, the message and the prompt.
	 */
	void paint(Graphics g) {
		int x;
		int y;
		short block;
		short type;
		int index;
		int x0;
		int x1;
		int y0;
		int y1;
		int w;
		int h;
		long clip2;
		int clip_x;
		int clip_y;
		long now;
		long elapsed;
		int loop;

		short dirt = be.dirty;

		if (dirt != 0) {
			// Centres a board narrower than SIZE_X; with two fewer columns it starts one block
			// right of field_left.
			field_startx = field_left + (FIELD_WIDTH - (be.width * BLOCK_SIZE))
					/ 2;

			// create the blocks-only background layer of just the field (not
			// the border nor the surrounding buffer space)

			Graphics gback = back.getGraphics();

			// every column dirty
			if (dirt == 32767) {
				snapshot(gback);
			} else {
				// Here x holds the clip top and y the clip height, the full field height.
				x = field_top;
				y = FIELD_HEIGHT;

				clip2 = korWidget.saveClip(gback);

				for (loop = 0; loop < blocksEngine.SIZE_X; loop++) {
					if ((dirt & (1 << loop)) != 0) {
						clip_x = field_startx + (loop * BLOCK_SIZE);
						clip_y = x;

						// merge adjacent dirty columns into one clip rectangle
						x1 = BLOCK_SIZE;
						// The while loop stops on the first clean column, and the for increment
						// then steps past it, so no dirty column is skipped. Example: bits 2, 3
						// and 4 set give one clip three blocks wide starting at column 2.
						loop++;
						while (loop < blocksEngine.SIZE_X
								&& ((dirt & (1 << loop)) != 0)) {
							loop++;
							x1 += BLOCK_SIZE;
						}

						gback.setClip(clip_x, clip_y, x1, y);
						snapshot(gback);
					}
				}

				korWidget.restoreClip(gback, clip2);
			}

			x = field_startx;
			y = field_starty;

			if (be.populating) {
				// Each BLOCK_SIZE step needs FALL_RATE ms. For example, 120 ms elapsed from a zero
				// fall_time takes two steps (22 pixels) and leaves 20 ms for the next paint. Once
				// fall_position reaches 0 the populate ends.
				now = System.currentTimeMillis();
				elapsed = now - clock_last;
				clock_last = now;

				fall_time += elapsed;

				while (fall_time >= FALL_RATE) {
					fall_time -= FALL_RATE;
					fall_position -= BLOCK_SIZE;
				}

				if (fall_position <= 0) {
					fall_position = 0;
					be.populating = false;
				}
			}

			// x advances for clean columns too, so each dirty column is drawn at its own position.
			for (loop = 0; loop < be.width; loop++) {
				if ((dirt & (1 << loop)) != 0) {
					y = field_starty;

					for (int loop2 = 0; loop2 < be.column_height[loop]; loop2++) {
						block = be.getBlockType(loop, loop2);

						if (block != 0) {
							clip_y = y;

							if (be.populating) {
								// Only blocks the engine reports as new are raised by
								// fall_position, so they appear to drop into place.
								if (be.isNew(loop, loop2))
									clip_y -= fall_position;
							}

							gback.drawImage(blocks_normal[block], x,
									clip_y, Graphics.TOP | Graphics.LEFT);
						}

						y -= BLOCK_SIZE;
					}
				}

				x += BLOCK_SIZE;
			}

			// With the mask cleared, later paints only blit the cached image until the engine
			// marks columns again.
			be.dirty = 0;
		}

		// draw the foreground

		if (showBack)
			snapshot(back.getGraphics());

		g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);

		// All bombs share bomb_frame, so the three processBombs steps animate them together.
		if (dest.bomb_on) {
			for (loop = 0; loop < bomb_count; loop++) {
				x = field_startx + (bomb_x[loop] * BLOCK_SIZE);
				y = field_starty - (bomb_y[loop] * BLOCK_SIZE);

				g.drawImage(blocks_hilited_special[2][bomb_frame], x, y,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		// draw the highlighted blocks and the cursor
		if (!dest.collapse_on && dest.is_playing) {
			x = field_startx;

			for (loop = 0; loop < be.width; loop++) {
				y = field_starty;

				for (int loop2 = 0; loop2 < be.column_height[loop]; loop2++) {
					block = be.block[loop][loop2];

					if ((block & blocksEngine.BLOCK_MASK_MARK) != 0) {
						type = (short) (block & blocksEngine.BLOCK_MASK_TYPE);
						// Special types index blocks_hilited_special from BLOCK_TYPE_WILD. Bombs
						// alternate between their highlight and normal images, showing the
						// highlight only while expand_frame is 2.
						if (type >= blocksEngine.BLOCK_TYPE_WILD) {
							if (type != blocksEngine.BLOCK_TYPE_BOMB) {
								g.drawImage(blocks_hilited_special[type
										- blocksEngine.BLOCK_TYPE_WILD][anim_frame],
										x, y, Graphics.TOP | Graphics.LEFT);
							} else {
								if (expand_frame >= 2) {
									g.drawImage(blocks_hilited_special[type
											- blocksEngine.BLOCK_TYPE_WILD][0], x,
											y, Graphics.TOP | Graphics.LEFT);
								} else {
									g.drawImage(blocks_normal[type], x, y,
											Graphics.TOP | Graphics.LEFT);
								}
							}
						} else {
							// Marked ordinary blocks use the expanding animation when the expand
							// bit is set.
							if ((block & blocksEngine.BLOCK_MASK_EXPAND) == 0) {
								g.drawImage(blocks_hilited[type], x, y,
										Graphics.TOP | Graphics.LEFT);
							} else {
								g.drawImage(
										blocks_expanding[type][expand_frame],
										x, y, Graphics.TOP | Graphics.LEFT);
							}
						}
					}

					y += -BLOCK_SIZE;
				}

				x += BLOCK_SIZE;
			}

			clip2 = korWidget.saveClip(g);
			// The clip shows one 17-pixel frame of the horizontal cursor strip, chosen by shifting
			// the strip left cursor_frame widths.
			clip_x = field_startx + (be.cursor_x * BLOCK_SIZE) + CURSOR_OFFSET;
			clip_y = field_starty - (be.cursor_y * BLOCK_SIZE) + CURSOR_OFFSET;
			g.setClip(clip_x, clip_y, CURSOR_SIZE, CURSOR_SIZE);
			g.drawImage(cursor, clip_x - (cursor_frame * CURSOR_SIZE), clip_y,
					Graphics.TOP | Graphics.LEFT);
			korWidget.restoreClip(g, clip2);
		}

		clip2 = korWidget.saveClip(g);
		index = ps.size();

		for (loop = 0; loop < index; loop++) {
			particle part = (particle) ps.elementAt(loop);

			// Particle positions are 16.16, so shifting by 16 gives whole pixels.
			x = part.x >> 16;
			y = part.y >> 16;

			// clip sparkle to the screen
			x0 = x;
			y0 = y;
			x1 = x + BLOCK_SIZE;
			y1 = y + BLOCK_SIZE;

			if (x0 < 0)
				x0 = 0;
			if (y0 < 0)
				y0 = 0;
			if (x1 > getWidth())
				x1 = getWidth();
			if (y1 > getHeight())
				y1 = getHeight();

			w = x1 - x0;
			h = y1 - y0;

			// A particle wholly outside the widget leaves w or h at zero or below and is skipped.
			if (w > 0 && h > 0) {
				g.setClip(x0, y0, w, h);

				if (part.type >= blocksEngine.PARTICLE_TYPE_SPARKLE) {
					// Adding type offsets the sparkle phase so particles of different types do not
					// flash in step.
					g.drawImage(
							sparkles[(part.type + sparkles_frame)
									% SPARKLE_FRAME_COUNT], x, y,
									Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(blocks_exploding[part.type], x, y,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		korWidget.restoreClip(g, clip2);

		if (bShowMessage) {
			korFont font_menu = korFont.getFont(messageFontType[0]);
			int font_height = font_menu.getHeight() + 2;

			// The centring reserves two spare line heights, leaving room below for the prompt.
			// When more than one font name is given, each line uses its own font, so
			// messageFontType then needs an entry per line.
			int lines = message.length + 2;
			int x2 = getWidth() / 2;
			y = ((getHeight() - (lines * font_height)) / 2) + font_menu.getHeight();

			for (loop = 0; loop < message.length; loop++) {
				if (messageFontType.length > 1) {
					font_menu = korFont.getFont(messageFontType[loop]);
					font_height = font_menu.getHeight() + 2;
				}
				font_menu.drawString(g, x2, y, message[loop],
						korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
				y += font_height;
			}
			
		}
		
		if (bShowPrompt) {
			korFont font_menu = korFont.getFont("defaultFont");
			int font_height = font_menu.getHeight() + 2;
			int lines = message.length;
			int x2 = getWidth() / 2;
			// Centres the same block of message lines and puts the prompt below them; message must
			// already be set, since its length is read here.
			y = ((getHeight() - (lines * font_height)) / 2) + ((lines + 1) * font_height);
			font_menu.drawString(g, x2, y, kor.getString(blocksDefine.PRESS_ANY_KEY), korFont.KOR_FONT_ALIGN_CENTER);
			if (kor.getLocale().equals("fr"))
				font_menu.drawString(g, x2, y + font_height, kor.getString(blocksDefine.PRESS_ANY_KEY_2), korFont.KOR_FONT_ALIGN_CENTER);
		}
		
		// Restores the clip saved before the particle pass, undoing the per-particle clips.
		korWidget.restoreClip(g, clip2);
	}

	public void setMessage(String[] message) {
		this.message = message;
	}

	public void showMessage() {
		bShowMessage = true;
		touch();
	}

	public void hideMessage() {
		bShowMessage = false;
		touch();
	}

	public void setMessageFont(String[] messageFontType) {
		this.messageFontType = messageFontType;
	}

	public void hidePrompt() {
		bShowPrompt = false;
		touch();
	}

	public boolean togglePrompt() {
		bShowPrompt = !bShowPrompt;
		touch();
		return bShowPrompt;
	}

	/**
	 * An explosion or sparkle particle in 16.16 fixed point, moved and culled by processParticles.
	 */
	class particle {
		int x;
		int y;
		int vx;
		int vy;
		short type;

		boolean isPerfect;

		particle(int px, int py, int direction, int speed, short type,
				boolean isPerfect) {
			x = (px << 16);
			y = (py << 16);
			this.type = type;
			this.isPerfect = isPerfect;

			if (this.isPerfect) {
				// Velocity is speed scaled by the table entry and shifted back to 16.16. The long
				// cast matters because a 65536 entry times PARTICLE_FORCE exceeds int range. Speed
				// is negated for vy, so a positive cosine entry moves the particle up the screen.
				vx = (int) (((long) j_sin[direction] * speed) >> 16);
				vy = (int) (((long) j_cos[direction] * -speed) >> 16);
			} else {
				vx = (int) ((sin[direction] * speed) >> 16);
				vy = (int) ((cos[direction] * -speed) >> 16);
			}
		}
	}
}
