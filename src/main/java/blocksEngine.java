import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

//Block field engine; holds the state of the playing field
public class blocksEngine {

    //field dimensions
    static final int SIZE_X = 10;
    static final int SIZE_Y = 15;

    //block types
    public static final byte BLOCK_TYPE_EMPTY  = 0;
    public static final byte BLOCK_TYPE_RED    = 1;
    public static final byte BLOCK_TYPE_YELLOW   = 2;
    public static final byte BLOCK_TYPE_BLUE = 3;
    public static final byte BLOCK_TYPE_PURPLE = 4;
    public static final byte BLOCK_TYPE_CYAN = 5;
    public static final byte BLOCK_TYPE_GREEN = 6;
    public static final byte BLOCK_TYPE_WILD = 7;
    public static final byte BLOCK_TYPE_BOOSTER = 8;
    public static final byte BLOCK_TYPE_BOMB = 9;
    public static final byte BLOCK_TYPE_NUM2 = 10;
    public static final byte BLOCK_TYPE_NUM3 = 11;
    public static final byte BLOCK_TYPE_NUM4 = 12;
    public static final byte BLOCK_TYPE_NUM5 = 13;
    public static final byte BLOCK_TYPE_NUM6 = 14;
    public static final int BLOCKS_NUM_TYPES = 15;
    
    //particle types
    public static final byte PARTICLE_TYPE_SPARKLE = 15;
    static final int SPARKLES_NUM_FRAMES = 3;

    //block type counts
    public static final int BLOCKS_NUM_TYPES_REGULAR = 7;
    public static final int BLOCKS_NUM_TYPES_SPECIAL = 8;


    //mark & explode mappings between block types
    short[] in_match = new short[BLOCKS_NUM_TYPES];		//whether a block matches a given mask
    short[] out_match = new short[BLOCKS_NUM_TYPES];		//whether a block should continue expanding marking based on mask


    //information on the makeup of the field
    public short[][] block = new short[SIZE_X][SIZE_Y];
    public static final short BLOCK_MASK_TYPE  = 0x0F;
    public static final short BLOCK_IMASK_TYPE = ~BLOCK_MASK_TYPE;
    /**
     * Types 8 to 14 (booster, bomb, numbers) all have bit 3 set and types 1 to 7 do not, so this
     * one bit tells specials from colours.
     */
    public static final short BLOCK_MASK_ISSPECIAL  = 0x08;
    public static final short BLOCK_MASK_MARK = 0x4000;		//marked for deletion
    public static final short BLOCK_IMASK_MARK = ~BLOCK_MASK_MARK;
    public static final short BLOCK_MASK_SCRATCH1 = 0x2000;	//scratch
    public static final short BLOCK_IMASK_SCRATCH1 = ~BLOCK_MASK_SCRATCH1;
    public static final short BLOCK_MASK_SCRATCH2 = 0x1000;	//scratch
    public static final short BLOCK_IMASK_SCRATCH2 = ~BLOCK_MASK_SCRATCH2;
    public static final short BLOCK_MASK_EXPAND = 0x800;		//bomb code; allow expansion past a special block
    public static final short BLOCK_IMASK_EXPAND = ~BLOCK_MASK_EXPAND;
    public static final short BLOCK_MASK_POPULATE_MARK  = 0x40;		//temporarily marked to prevent re-rolls on existing
    /**
     * Clears the mark, both scratch, expand and populate bits but keeps the type nibble, so a
     * cleared cell is still the same block.
     */
    public static final short BLOCK_CLEAR = (short) (BLOCK_IMASK_MARK & BLOCK_IMASK_SCRATCH1 & 
    										BLOCK_IMASK_SCRATCH2 & BLOCK_IMASK_EXPAND & ~BLOCK_MASK_POPULATE_MARK);
    public short dirty;		// flag for each changed column
    public int[] column_height = new int[SIZE_X];		//number of blocks in each column
    public int width;					//number of columns currently used in the field
    public int block_count;				//number of blocks in the field
    int collapse_stage;
    public int cursor_x, cursor_y;			//cursor position
    static final short SPECIAL_MAX = 25;				//max number of tracked specials
    short[] special = new short[SPECIAL_MAX];
    int special_next;
    public int marked_score, marked_count, marked_mult, marked_mult_blocks;
    public static Random rand = new Random();
    private static int shift_column = 0;
    public int bCount = 0;
    public int rCount = 0;
    public int yCount = 0;
    public boolean populating = false;


    public void writeField(DataOutputStream stream)
    {
        try {
            stream.writeInt(cursor_x);
            stream.writeInt(cursor_y);
            for(int i = 0; i < column_height.length; i++)
            {
                stream.writeInt(column_height[i]);
            }
            stream.writeInt(block_count);
            stream.writeInt(width);
            
            // Layout: cursor, 10 heights, block_count, width, then 150 shorts column by column;
            // readField must read in the same order.
            for(int i = 0; i < block.length; i++)
            {
            	for(int j = 0; j < SIZE_Y; j++)
                {
            		stream.writeShort(block[i][j]);
                }
            }
        } catch (IOException e) {

        }
    }

    public void readField(DataInputStream stream)
    {
        // An IOException is swallowed, and fields read before it keep their new values.
        try
        {
            cursor_x = stream.readInt();
            cursor_y = stream.readInt();
            for(int i = 0; i < column_height.length; i++)
            {
                column_height[i] = stream.readInt();
            }
            block_count = stream.readInt();
            width = stream.readInt();
            
            for(int i = 0; i < block.length; i++)
            {
            	for(int j = 0; j < SIZE_Y; j++)
                {
            		block[i][j] = stream.readShort();
                }
            }
            
            
            // All columns dirty; then collapse settles the loaded field and leaves the marks
            // refreshed.
            dirty = 0x7FFF;
            collapse_stage = 1;
            while (collapse())
            {
            }
            moveCursor(0, 0);
            mark();

        }catch(IOException e)
        {
        }
    }

    //constructor
    blocksEngine() {
    	int i;

    	//regular
    	in_match[BLOCK_TYPE_EMPTY] = 0;
    	out_match[BLOCK_TYPE_EMPTY] = 0;
    	
    	for (i=BLOCK_TYPE_RED; i<BLOCK_TYPE_WILD; i++) {
    		// Each colour gets its own bit: red 0x01, yellow 0x02, blue 0x04 up to green 0x20. Two
    		// colours match only when out_match of one ANDs nonzero with in_match of the other.
    		in_match[i] = (short) (1<<(i-1));
    		out_match[i] = in_match[i];
    	}
    	// All bits set, so a wild block is matched by every colour and spreads the mark to every
    	// colour.
    	in_match[BLOCK_TYPE_WILD] = -1;
    	out_match[BLOCK_TYPE_WILD] = -1;

    	
    	//specials
    	for (i=BLOCK_TYPE_BOOSTER; i<BLOCK_TYPE_NUM6+1; i++) {
    		// Any mark reaches a special (in_match all bits), but a special never spreads it
    		// further (out_match 0).
    		in_match[i] = -1;
    		out_match[i] = 0;
    	}
    }


    //populate the field with blocks; called at start of game
    public void populate(int level) {
         populating = true;
    	shift_column = 0;
    	int x, y, n, j, k;
    	int num_boosters = 0;
    	int num_nums = 0;
    	
    	
    	// Levels that are multiples of 5 get no number blocks and no boosters.
    	switch (level % 5)
    	{
    	
    	case 1:
    		num_nums = 1;
    		break;
    	
    	case 2:
    		num_nums = 1;
    		num_boosters = 1;
    		break;
    	
    	case 3:
    		num_nums = 2;
    		num_boosters = 2;
    		break;
    	
    	case 4:
    		num_nums = 3;
    		num_boosters = 3;
    		break;
    	}
    	
    	// Timed mode uses 3 colours. Otherwise levels 0-4 use 3, 5-9 use 4, 10-14 use 5, and 15
    	// and up use 6.
    	int num_possible_blocks = (destGame.timedMode ? BLOCKS_NUM_TYPES_REGULAR - 4 : (level < 15 ? (level / 5) + 3 : BLOCKS_NUM_TYPES_REGULAR - 1));
    	
    	for (y=0; y<SIZE_Y; y++) {
    		for (x=0; x<SIZE_X; x++) {
    			// Masking the sign bit keeps the remainder non-negative, so colours fall in 1 to
    			// num_possible_blocks.
    			block[x][y] = (short) (BLOCK_MASK_POPULATE_MARK | ((rand.nextInt() & 0x7FFFFFFF) % (num_possible_blocks) + 1));
    		}
    	}
    	
    	int x_coord, y_coord;
    	
    	for (n = BLOCK_TYPE_NUM2; n < BLOCK_TYPE_NUM2 + num_nums; n++)	//place one of each number block
    	{
			do {
				j = rand.nextInt() & 0x7FFFFFFF;
				x_coord = j % SIZE_X;
				// One random value picks both coordinates, e.g. j=123 gives x=3, y=12.
				y_coord = (j / SIZE_X) % SIZE_Y;
			} while ((block[x_coord][y_coord] & BLOCK_MASK_TYPE) >= BLOCK_TYPE_BOOSTER);
			block[x_coord][y_coord] = (short) (BLOCK_MASK_POPULATE_MARK | n);
    	}
    	
    	for (k = 0; k < num_boosters; k++)	//place the boosters
    	{
			do {
				j = rand.nextInt() & 0x7FFFFFFF;
				x_coord = j % SIZE_X;
				y_coord = (j / SIZE_X) % SIZE_Y;
			} while ((block[x_coord][y_coord] & BLOCK_MASK_TYPE) >= BLOCK_TYPE_BOOSTER);
			block[x_coord][y_coord] = (short) (BLOCK_MASK_POPULATE_MARK | BLOCK_TYPE_BOOSTER);
    	}

    	//Initialize
    	for (x=0; x<SIZE_X; x++) {
    		column_height[x] = SIZE_Y;
    	}

    	block_count = SIZE_X * SIZE_Y;
    	width = SIZE_X;

    	dirty = 0x7FFF;

        collapse_stage = 3;
        widgetField.fall_position = widgetField.field_starty + 11;
        widgetField.fall_time = 0;
        widgetField.clock_last = System.currentTimeMillis();

    }
    
    public void repopulate(int num_nums, int num_boosters, int num_bombs)
    {
    	populating = true;
    	
    	int x, y, j, n;
    	byte to_write = BLOCK_TYPE_NUM2;
    	
    	//move blocks to center
    	int diff = (SIZE_X - width) / 2; 
    	for (x = width - 1; x >= 0; x--)
    	{
    		System.arraycopy(block[x], 0, block[x+diff], 0, SIZE_Y);
    		column_height[x+diff] = column_height[x];
    	}
    	
    	for (x = diff - 1; x >= 0; x--)
    	{
    		for (y = 0; y < column_height[x]; y++)
    		{
    			block[x][y] = BLOCK_TYPE_EMPTY;
    		}
    	}
    	
    	for (y=0; y<SIZE_Y; y++) {	//populate with basic blocks
    		for (x=0; x<SIZE_X; x++) {
    			if (block[x][y] == BLOCK_TYPE_EMPTY)
    			{
    				block[x][y] = (short) (BLOCK_MASK_POPULATE_MARK | ((rand.nextInt() & 0x7FFFFFFF) % (destGame.NUM_COLORS) + 1));
    			}
    		}
    	}
    
    	for (n = 0; n < num_nums; n++)
    	{
    		do {
    			j = rand.nextInt() & 0x7FFFFFFF;
    			x = j % SIZE_X;
    			y = (j / SIZE_X) % SIZE_Y;
    		} while (((block[x][y] & BLOCK_MASK_POPULATE_MARK) == 0) || ((block[x][y] & BLOCK_MASK_TYPE) >= BLOCK_TYPE_BOOSTER));
			block[x][y] = (short) (BLOCK_MASK_POPULATE_MARK | to_write);
			to_write++;
			// Number blocks cycle NUM2 to NUM6 and then wrap.
			if (to_write > BLOCK_TYPE_NUM6)
			{
				to_write = BLOCK_TYPE_NUM2;
			}
    	}
    	
    	for (n = 0; n < num_boosters; n++)
    	{
    		do {
    			j = rand.nextInt() & 0x7FFFFFFF;
    			x = j % SIZE_X;
    			y = (j / SIZE_X) % SIZE_Y;
    		} while (((block[x][y] & BLOCK_MASK_POPULATE_MARK) == 0) || ((block[x][y] & BLOCK_MASK_TYPE) >= BLOCK_TYPE_BOOSTER));
			block[x][y] = (short) (BLOCK_MASK_POPULATE_MARK | BLOCK_TYPE_BOOSTER);
    	}
    	
    	for (n = 0; n < num_bombs; n++)
    	{
    		do {
    			j = rand.nextInt() & 0x7FFFFFFF;
    			x = j % SIZE_X;
    			y = (j / SIZE_X) % SIZE_Y;
    		} while (((block[x][y] & BLOCK_MASK_POPULATE_MARK) == 0) || ((block[x][y] & BLOCK_MASK_TYPE) >= BLOCK_TYPE_BOOSTER));
			block[x][y] = (short) (BLOCK_MASK_POPULATE_MARK | BLOCK_TYPE_BOMB);
    	}


    	//Initialize
    	for (x=0; x<SIZE_X; x++) {
    		column_height[x] = SIZE_Y;
    	}

    	block_count = SIZE_X * SIZE_Y;
    	width = SIZE_X;
    	shift_column = 0;

    	dirty = 0x7FFF;

        collapse_stage = 3;
        widgetField.fall_position = widgetField.field_starty + 11;
        widgetField.fall_time = 0;
        widgetField.clock_last = System.currentTimeMillis();

    }

    
    //move the cursor by delta
    public boolean moveCursor(int dx, int dy) {
    	//prevent invalid or unmovable positions
    	if (cursor_x + dx < 0 || cursor_x + dx >= width)
    		return false;
    	if (cursor_y + dy < 0 || cursor_y + dy >= SIZE_Y)
    		return false;

    	//move
    	cursor_x += dx;
    	cursor_y += dy;

    	//if something other than a blank, remove, or special was marked, remark for the new position (unless block was just removed)
    	short t;
    	// Cells still carrying the populate bit are never marked from here.
    	if ((block[cursor_x][cursor_y] & BLOCK_MASK_POPULATE_MARK) == 0)
    	{
    		t = block[cursor_x][cursor_y];
    		// Marks again for an unmarked cell, a cell marked by bomb or booster expansion, or a
    		// special; moving inside a plain marked group keeps the current marks.
    		if (((t & BLOCK_MASK_MARK) == 0) || ((t & (BLOCK_MASK_MARK | BLOCK_MASK_EXPAND)) == (BLOCK_MASK_MARK | BLOCK_MASK_EXPAND)) || (t & BLOCK_MASK_ISSPECIAL) != 0)
    		{
    			mark();
    		}
    	}

    	return true;
    }


    //Start the explosion, removing all marked blocks
    public boolean remove(widgetField field) {

    	
    	boolean moved = false;
    	int x, y;
    	int n;
    	int c;
    	boolean user_placed_bomb = false;
    	
    	// A move needs at least two marked blocks.
    	if (marked_count >= 2) {
    		for (x=0; x<SIZE_X; x++) {
    			n = 0;
    			for (y=0; y<SIZE_Y; y++) {
    				if ((short) (block[x][y] & BLOCK_MASK_MARK)  != 0) {
    					c = (short) (block[x][y] & BLOCK_MASK_TYPE);

    					if (c == BLOCK_TYPE_BLUE)
    					{
    							bCount++;
    					}
    					else if (c == BLOCK_TYPE_RED)
    					{
    							rCount++;
    					}
    					else if (c == BLOCK_TYPE_YELLOW)
    					{
    							yCount++;
    					}
    					
    					if (c == BLOCK_TYPE_BOMB)
    					{
    						user_placed_bomb = true;
    						field.addBomb(x, y);
    					}
    					
    					else
    					{
    						if (marked_score < 3000)
    						{
    							field.explodeBlock(x, y, (short) (block[x][y] & blocksEngine.BLOCK_MASK_TYPE));
    						}
    						else
    						{
    							// (r - 1) & 3 maps 0..3 onto 3,0,1,2, giving particle types 15 to
    							// 18.
    							field.explodeBlock(x, y, (short) (PARTICLE_TYPE_SPARKLE + (((rand.nextInt() & 0x03) - 1) & 0x03)));
    						}

    					}
    					
    					// Zeroing clears the type and all flags; column heights are left for
    					// collapse stage 1 to compact.
    					block[x][y] = 0;
    					n++;
    				}
    			}

    			if (n > 0) {
    				dirty |= 1<<x;
    				moved = true;
    				block_count -= n;
    			}
    		}

    		if (moved)
    			if (user_placed_bomb)
    				field.detonateBombs();
    		collapse_stage = 1;
    	}
    	return moved;
    }


    //remove highest column
    public boolean tallyRemove(widgetField field) {
    	int x, y, mx = -1, my = 0;

    	//find highest (or last) column
    	for (x=0; x<SIZE_X; x++)
    	{
    		// Strict > keeps the leftmost of equally tall columns.
    		if (column_height[x] > my)
    		{
    			mx = x;
    			my = column_height[x];
    		}
    	}

    	if (my == 0)	//all blocks gone
    	{
    		return false;
    	}

    	//remove top block
    	y = column_height[mx] - 1;
    	if (block[mx][y] != BLOCK_TYPE_EMPTY)
    	{
    		field.explodeBlock(mx, y, (short) (block[mx][y] & blocksEngine.BLOCK_MASK_TYPE));
        	block[mx][y] = BLOCK_TYPE_EMPTY;
        	column_height[mx]--;
        	block_count--;
        	dirty |= 1<<mx;
        	return true;
    	}
    	else
    	{
    		return false;
    	}
    }


    //remove all blocks, one by one
    public int tallyRemoveAll(widgetField field)
    {
    	int x, y;
    	int total = 0;
    	
    	for (x=0; x < SIZE_X; x++)
    	{
    		for (y=0; y < column_height[x]; y++)
    		{
    			field.explodeBlock(x, y, (short) (block[x][y] & blocksEngine.BLOCK_MASK_TYPE));
    			block[x][y] = BLOCK_TYPE_EMPTY;
    			total++;
    			block_count--;
    		}
    		column_height[x] = 0;
    	}
    	
    	dirty = 0x7FFF;
    	return total;
    }

    //Start the transformation of the current block into a wild block
    public boolean placeWild(){
    	
    	short t;
    	t = (short) (block[cursor_x][cursor_y] & BLOCK_MASK_TYPE);
    	if ((t != BLOCK_TYPE_EMPTY) && (t != BLOCK_TYPE_WILD))
    	{
    		// Writing the bare type drops every flag on the cell.
    		block[cursor_x][cursor_y] = BLOCK_TYPE_WILD;
        	dirty |= 1<<cursor_x;
        	mark();
        	return true;
    	}
    		return false;
    }

    //Highlight all blocks that will be removed in a game move
    public boolean mark() {
    	//clear old marks
    	clearMarks();

    	//clear scores
    	marked_count = 0;
    	marked_mult = 1;
    	special_next = 0;
    	marked_mult_blocks = 0;
    	int i, j = 0;

    	//Set all contiguous blocks of the same color (except
    	//specials!) to marked and add specials to the list

    	//disallow marking of empty blocks
    	short c = block[cursor_x][cursor_y];
    	if (c == BLOCK_TYPE_EMPTY)
    	{
    		return false;
    	}

    	doMark(cursor_x, cursor_y);
    	
    	
    	if ((special_next > 0) && (marked_count >= 2)) {
    		// special_next is re-read on every pass, so specials that a booster or bomb adds while
    		// this loop runs are processed in the same loop.
    		for (i=0; i<special_next; i++) {
    			int x = special[i] >>> 8;
    			int y = (short) (special[i] & 0x0F);
    			short t = (short) (block[x][y] & BLOCK_MASK_TYPE);
    			if (t == BLOCK_TYPE_BOOSTER)	//booster
    			{
    				processBooster(x, y);
    				j++;
    			}
    			if (t == BLOCK_TYPE_BOMB)	//bomb
    			{
    				processBomb(x, y);
    				j++;
    			}
    		}
    	}

    	// Number blocks run in a second pass because they test marked_count, which boosters and
    	// bombs may still raise in the first pass.
    	if ((special_next > 0) && (marked_count >= 2)) {
    		for (i=0; i<special_next; i++) {
    			int x = special[i] >>> 8;
    			int y = (short) (special[i] & 0x0F);
    			short t = (short) (block[x][y] & BLOCK_MASK_TYPE);

    			if (t >= BLOCK_TYPE_NUM2)	//number block
    				processNum(x, y, t);
    		}
    	}

    	//Increment marked counts if other blocks were marked
    	if (marked_count >= 2) {
    		marked_count += j + marked_mult_blocks;	//special
    	}

    	// Multiplier blocks are left out of the squared count. Example: 5 red blocks and a
    	// satisfied NUM3 give count 6, mult 3, score (6-1)*(6-1)*3 = 75.
    	marked_score = (marked_count - marked_mult_blocks) * (marked_count - marked_mult_blocks) * marked_mult;

    	return true;
    }

    private void processBooster(int x, int y) {
    	//mark the booster itself
    	block[x][y] |= BLOCK_MASK_MARK;

    	//mark every block that connects to any marked tile;
    	//presently a brute force method is used
    	for (int cx=0; cx < SIZE_X; cx++) {
    		for (int cy=0; cy < column_height[cx]; cy++) {
    			short cb = block[cx][cy];

    			if ((cb & BLOCK_MASK_MARK) == 0) {
    				short n = 0;

    				//or together the neighbors, ignoring bombs and number blocks
    				if (cx >= 1 && (block[cx-1][cy] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOMB)
    					n |= block[cx-1][cy];
    				if (cx < SIZE_X - 1 && (block[cx+1][cy] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOMB)
    					n |= block[cx+1][cy];
    				if (cy >= 1 && (block[cx][cy-1] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOMB)
    					n |= block[cx][cy-1];
    				if (cy < SIZE_Y - 1 && (block[cx][cy+1] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOMB)
    					n |= block[cx][cy+1];

    				// Two passes: new cells only get SCRATCH1 here, so one call grows the marked
    				// area by exactly one ring and never spreads through cells found in the same
    				// scan.
    				if ((n & BLOCK_MASK_MARK) != 0) {
    					block[cx][cy] |= BLOCK_MASK_SCRATCH1;
    					if ((cb & BLOCK_MASK_ISSPECIAL) != 0)
    						addSpecial(cx, cy);
    				}
    			}
    		}
    	}

    	//switch scratch1 mark to mark
    	for (int cx=0; cx < SIZE_X; cx++) {
    		for (int cy=0; cy < column_height[cx]; cy++) {
    			short cb = block[cx][cy];

    			if ((cb & BLOCK_MASK_SCRATCH1) != 0) {
    				//switch
    				cb &= BLOCK_IMASK_SCRATCH1;
    				block[cx][cy] = (short) (cb | BLOCK_MASK_MARK | BLOCK_MASK_EXPAND);

    				// Specials swept in by the booster are marked but not counted.
    				if ((cb & BLOCK_MASK_ISSPECIAL) == 0) {
    					marked_count++;
    				}
    			}
    		}
    	}
    }

    
    private void processBomb(int x, int y)
    {
    	//mark the bomb itself
    	block[x][y] |= BLOCK_MASK_MARK;

    	//radiate out in all eight directions from the center to support expand marking
    	expandBomb(x, y, 0, 1);
    	expandBomb(x, y, 1, 1);
    	expandBomb(x, y, 1, 0);
    	expandBomb(x, y, 1, -1);
    	expandBomb(x, y, 0, -1);
    	expandBomb(x, y, -1, -1);
    	expandBomb(x, y, -1, 0);
    	expandBomb(x, y, -1, 1);
    }
    
    private void expandBomb(int x, int y, int dx, int dy){
    	
    	int cx = x;
    	int cy = y;
    	int cb;
    	int n_dx = dx;
    	int n_dy = dy;
    	
    	// Empty cells are skipped but the walk goes on past them, up to BOMB_RADIUS steps.
    	for (int i=0; i<destGame.BOMB_RADIUS; i++) {
    		cx = cx + n_dx;
    		cy = cy + n_dy;

    		if ((cx >= 0 && cx < SIZE_X) && (cy >= 0 && cy < SIZE_Y)) {
    			cb = block[cx][cy];

    			if (cb != 0) {
    				if ((cb & BLOCK_MASK_MARK) == 0) {
    					if ((block[cx][cy] & BLOCK_MASK_ISSPECIAL) != 0) {
    						addSpecial(cx, cy);
    					} else {
    						marked_count++;
    					}
    				}

    				//expand even past special blocks
    				block[cx][cy] |= (BLOCK_MASK_MARK | BLOCK_MASK_EXPAND);
    			}
    		}
    	}
    }

    private void processNum(int x, int y, short t) {
    	//if there are enough marks, apply the number
    	//number blocks are shifted up so that type - num gives blocks in chain
    	int n = t - BLOCK_TYPE_NUM2 + 2;
    	if (marked_count >= n) {
    		block[x][y] |= BLOCK_MASK_MARK;
    		marked_mult_blocks++;
    		// The first satisfied number sets the multiplier and later ones add to it: NUM2 then
    		// NUM4 gives 2, then 6.
    		if (marked_mult > 1)
    			marked_mult += n;
    		else
    			marked_mult = n;
    	}
    }


    //do the marking expansion from a given location
    private void doMark(int x, int y) {
    	short t = (short) (block[x][y] & BLOCK_MASK_TYPE);

    	// The cursor cell itself may be a special; it is only listed, and the fill does not start
    	// from it.
    	if ((t & BLOCK_MASK_ISSPECIAL) != 0) {	//add specials to the list
    		addSpecial(x, y);
    	} else {
    		block[x][y] |= BLOCK_MASK_MARK;
    		marked_count++;
    		short mm = out_match[t];

    		if (x >= 1 && validMatch(mm, x - 1, y ))
    			doMark(x-1, y );
    		if (x < SIZE_X - 1 && validMatch(mm, x + 1, y ))
    			doMark(x+1, y );
    		if (y >= 1 && validMatch(mm, x, y - 1))
    			doMark(x, y-1);
    		if (y < SIZE_Y - 1 && validMatch(mm, x, y + 1))
    			doMark(x, y+1);
    	}
    }

    //Check if two blocks match
    private boolean validMatch(short mm, int x, int y) {
    	//block should not already be marked even if matching
    	short c = block[x][y];
    	// The mark check is what stops doMark from revisiting cells and ends the recursion.
    	if ((c & BLOCK_MASK_MARK) != 0)
    		return false;
    	return (mm & in_match[c & BLOCK_MASK_TYPE]) != 0;
    }

    //add special unless already in list (necessary when link could be TYPE1->SPECIAL->TYPE2->SPECIAL)
    private void addSpecial(int cx, int cy) {
    	// SCRATCH2 flags cells already in the list, so a special reached by two different chains
    	// is added once. clearMarks resets it.
    	if ((block[cx][cy] & BLOCK_MASK_SCRATCH2) != 0)	//disallow duplicates
    		return;

    	block[cx][cy] |= BLOCK_MASK_SCRATCH2;
    	// Packs the cell as (x << 8) | y, e.g. (3,12) becomes 0x030C. mark() reads y back with &
    	// 0x0F, so y must stay below 16; SIZE_Y of 15 fits.
    	special[special_next++] = (short) (((cx) << 8) | cy);

    }
    
    //check if there is a valid play; used at the end of the game to check for any mates
    public boolean hasPlay() {
    	int x, y;
    	short t, mm;

    	//check for two vertical blocks
    	for (x=0; x<width; x++) {
    		int h = column_height[x] - 1;
    		for (y=0; y<h; y++)
    		{
    			t = (short) (block[x][y] & BLOCK_MASK_TYPE);
    			if ((t & BLOCK_MASK_ISSPECIAL) == 0)
    			{
    				// Pairs with a special on either side never count as a play.
    				if ((short) (block[x][y+1] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOOSTER)
    				{
    					mm = out_match[t];

    					if( (mm & in_match[(short) (block[x][y+1] & BLOCK_MASK_TYPE)]) != 0)
    						return true;
    				}
    			}
    		}
    	}

    	//check for two horizontal blocks
    	int w = width - 1;
    	for (x=0; x<w; x++) {
    		int h = column_height[x];
    		for (y=0; y<h; y++)
    		{
    			t = (short) (block[x][y] & BLOCK_MASK_TYPE);
    			if ((t & BLOCK_MASK_ISSPECIAL) == 0)
    			{
    				// Cells above column_height are expected to be EMPTY, whose in_match is 0, so
    				// shorter right-hand columns give no false match.
    				if ((short) (block[x+1][y] & BLOCK_MASK_TYPE) < BLOCK_TYPE_BOOSTER)
    				{
    					mm = out_match[t];

    					if( (mm & in_match[(short) (block[x+1][y] & BLOCK_MASK_TYPE)]) != 0)
    						return true;
    				}
    			}
    		}
    	}

    	//no two adjacent colored blocks found
    	return false;
    }

    //Handle the removal, falling, splitting, and new game level of the blocks
    public boolean collapse() {
    	short x, y, h, w;

    	if (block_count <= 0)
    	{
    		return false;
    	}

    	boolean moved = false;

    	switch (collapse_stage) {
    		case 0:
    			// Shouldn't be here!
    			return false;

    		case 1:
    			// Remove blocks within a column and drop the rest in that column
    			for (x = 0; x < width; x++) {
    				h = (short) column_height[x];
    				if (h > 0) {
    					// Only the lowest empty cell in each column is removed per call, so
    					// repeated calls drop blocks one row at a time.
    					for (y = 0; y < h; y++) {
    						if (block[x][y] == BLOCK_TYPE_EMPTY) {

    							h--;
    							int k;
    							for (k = y; k < h; k++) {
    								block[x][k] = block[x][k + 1];
    							}

    							block[x][k] = BLOCK_TYPE_EMPTY;
    							column_height[x] = h;

    							if (column_height[x] >= SIZE_Y)
    								dirty = 0x7FFF;
    							else
    								dirty |= 1 << x;

    							moved = true;
    							break;
    						}
    					}
    				}
    			}
    			break;

    		case 2:
    			// Remove colums completely and collapse the rest to the left
    			w = (short) (width - 1);
    			x = 0;
    			// Only the first empty column is closed per call; width shrinks only once the last
    			// used column is empty.
    			while (x < w) {
    				if (column_height[x] <= 0) {

    					// shift right down one
    					for (int cx = x; cx < w; cx++) {
    						System.arraycopy(block[cx + 1],0,block[cx],0,SIZE_Y);
    						column_height[cx] = column_height[cx + 1];
    					}

    					for( y = 0; y < SIZE_Y; y++)
    						block[w][y] = BLOCK_TYPE_EMPTY;

    					column_height[w] = 0;

    					dirty = 0x7FFF;
    					moved = true;
    					break;
    				}
    				x++;
    			}

    			if (column_height[w] <= 0) {
    				width--;
    				shift_column ++;
    				dirty = 0x7FFF;
    			}

    			if (cursor_x >= width)
    				cursor_x = width - 1;

    			break;

    		case 3:
    			// keep redrawing while a new field is populating
                if (populating)
                {
                    dirty = 0x7FFF;
                    moved = true;
                }
                break;
    			
    		default:
    			break;
    	}

    	// Stages chain 1 then 2 while each call still moves something. Leaving 2 lands on 3, which
    	// resets to 0 and marks again, so case 3 runs only when populate or repopulate set it.
    	if (!moved) {
    		collapse_stage++;
    		if (collapse_stage > 2 && collapse_stage < 4) {
    			collapse_stage = 0;
    			// restore marks
    			mark();
    			return false;
    		}
    		// Reached when stage 3 stops moving: marks are cleared and moveCursor(0,0) marks again
    		// at the cursor.
    		if (collapse_stage > 3) {
    			collapse_stage = 0;
    			// clear cursor marks only now
    			clearMarks();
    			moveCursor(0, 0);
    			return false;
    		}
    	}

    	return (collapse_stage != 0);
    }

    public short getBlockType(int x, int y)
    {
    	return (short) (block[x][y] & BLOCK_MASK_TYPE);
    }

    //Clear out all of the markings (new-block, special, explosion, expansion)
    private void clearMarks() {
    	int x, y;

    	for (x=0; x<width; x++) {
    		int h = column_height[x];
    		for (y=0; y<h; y++)
    			block[x][y] &= (BLOCK_CLEAR);
    	}
    }

    public boolean isMarked(int x, int y)
    {
    	if ((block[x][y]) == (block[x][y] | BLOCK_MASK_MARK))
    		return true;
    		
    	else	return false;
    }
    
    public boolean isNew(int x, int y)
    {
    	if ((block[x][y]) == (block[x][y] | BLOCK_MASK_POPULATE_MARK))
    		return true;
    		
    	else	return false;
    }

    public boolean markOnly(int x, int y)
    {
    	//clear old marks
    	clearMarks();
    	
    	//If empty block, don't mark
    	if (block[x][y] == 0)
    			return false;
    	else
    	{
    		block[x][y] |= BLOCK_MASK_MARK;
    		return true;
    	}
    }
    
    public boolean removeOnly(int x, int y, widgetField field)
    {
    	if ((short) (block[x][y] & BLOCK_MASK_MARK)  != 0) {
			field.explodeBlock(x, y, (short) (block[x][y] & blocksEngine.BLOCK_MASK_TYPE));
			block[x][y] = 0;
			block_count--;
			return (true);
		}
    	else	return (false);
    }
    	

	public int getBlueCount() {
		// Squares the count removed since the last read and scales by the latest multiplier: 4
		// blue at mult 2 give 32.
		int multiplier = bCount*bCount*marked_mult;
		bCount = 0;
		return multiplier;
	}
	
	public int getRedCount() {
		int multiplier = rCount*rCount*marked_mult;
		rCount = 0;
		return multiplier;
	}
	
	public int getYellowCount() {
		int multiplier = yCount*yCount*marked_mult;
		yCount = 0;
		return multiplier;
	}
}
