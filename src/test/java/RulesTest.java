/*
 * Checks the engine's rules without the screen, on blocksEngine, destGame, korInputStream and
 * korFont objects built directly after the phone has started the game. Fields come from
 * GameTest.lay, which calls mark, so the marked group and its score can be read straight after
 * laying. destGame.timedMode is static and shared with the other tests in the run, so each test
 * that changes it sets it back to false. The counts, scores and widths expected here are the ones
 * the game tests rely on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the jobs rest on: the block engine, saving a game, the bitmap fonts. */
public class RulesTest
{
	@BeforeClass
	public static void start()
	{
		Phone.start();
	}

	/** Counts the blocks of each type on the field. */
	static int[] count( blocksEngine b )
	{
		// One counter per block type, indexed by getBlockType, over only the filled cells of each
		// column.
		int[] n = new int[ blocksEngine.BLOCKS_NUM_TYPES ];
		for ( int x = 0; x < b.width; x++ )
			for ( int y = 0; y < b.column_height[x]; y++ )
				n[ b.getBlockType( x, y ) ]++;
		return n;
	}

	@Test
	public void populateBringsColoursNumbersAndBoostersByLevel()
	{
		destGame.timedMode = false;
		blocksEngine b = new blocksEngine();
		// Each row gives a level, the highest colour type present, the number of number types and
		// the boosters. Level 4 uses colours 1 to 3, one each of the first three number types and
		// three boosters.
		int[][] levels = { { 0, 3, 0, 0 }, { 4, 3, 3, 3 }, { 7, 4, 1, 1 }, { 15, 6, 0, 0 } };
		for ( int i = 0; i < levels.length; i++ )
		{
			b.populate( levels[i][0] );
			int[] n = count( b );
			assertEquals( 150, b.block_count );
			assertEquals( 10, b.width );
			int colours = 0;
			for ( int t = 1; t <= 6; t++ )
				if ( n[t] > 0 )
					colours = t;
			assertEquals( "level " + levels[i][0], levels[i][1], colours );
			assertEquals( levels[i][3], n[ blocksEngine.BLOCK_TYPE_BOOSTER ] );
			for ( int t = blocksEngine.BLOCK_TYPE_NUM2; t <= blocksEngine.BLOCK_TYPE_NUM6; t++ )
				assertEquals( t < blocksEngine.BLOCK_TYPE_NUM2 + levels[i][2] ? 1 : 0, n[t] );
		}
		destGame.timedMode = true;
		// In timed mode even level 20 holds no block of type 4.
		b.populate( 20 );
		assertEquals( 0, count( b )[4] );
		destGame.timedMode = false;
	}

	@Test
	public void markScoresGroupsWildsNumbersBoostersAndBombs()
	{
		blocksEngine b = new blocksEngine();
		String[][] fields = {
			{ "111", "222" },		// a plain group: 3 × 3
			{ "172" },				// a wild joins any colour
			{ "111b" },				// ×3 number block on a group of 3
			{ "111c" },				// ×4 needs 4 blocks
			{ "118", "22" },		// the booster takes the touching yellows
			{ "119", "2222", "3333" },	// the bomb clears two steps around
		};
		// n plain blocks score n × n, so 3 gives 9. The ×3 block on three 1s marks 4 and scores 9
		// × 3 = 27. The booster group counts 5 for 25, and the bomb 8 for 64.
		int[] marked = { 3, 3, 4, 3, 5, 8 };
		int[] score = { 9, 9, 27, 9, 25, 64 };
		for ( int i = 0; i < fields.length; i++ )
		{
			GameTest.lay( b, fields[i] );
			assertEquals( fields[i][0], marked[i], b.marked_count );
			assertEquals( fields[i][0], score[i], b.marked_score );
		}
		// A lone block is marked by itself, but remove refuses it.
		GameTest.lay( b, "12" );
		assertEquals( 1, b.marked_count );
		assertFalse( b.remove( new widgetField( 0, 30, 113, 171, b, null ) ) );
	}

	@Test
	public void removeThenCollapseClosesColumnsAndGaps()
	{
		blocksEngine b = new blocksEngine();
		widgetField field = new widgetField( 0, 30, 113, 171, b, null );
		// The cursor starts on the 2 at 0,0, so a move left hits the edge and returns false. Up
		// lands above column 0's only block and marks nothing, and one right and down reaches the
		// 3 at 1,0 joined with the 3 at 2,0.
		GameTest.lay( b, "2", "31", "3" );
		assertTrue( b.hasPlay() );
		assertFalse( b.moveCursor( -1, 0 ) );
		b.moveCursor( 0, 1 );
		assertEquals( 0, b.marked_count );		// nothing above the 2
		b.moveCursor( 1, -1 );
		assertEquals( 2, b.marked_count );		// the 3 touches the 3 beside it
		// Removing two of four blocks leaves 2. collapse repeats while it reports change, after
		// which column 2 is gone and the 1 has fallen to the bottom of column 1, leaving a 2 and a
		// 1 side by side with no move.
		assertTrue( b.remove( field ) );
		assertEquals( 2, b.block_count );
		while ( b.collapse() )
			;
		assertEquals( 2, b.width );
		assertEquals( 1, b.column_height[0] );
		assertEquals( 1, b.column_height[1] );
		assertEquals( 2, b.getBlockType( 0, 0 ) );
		assertEquals( 1, b.getBlockType( 1, 0 ) );
		assertFalse( b.hasPlay() );
	}

	@Test
	public void savedGameReadsBackForBothModes() throws Exception
	{
		for ( int timed = 0; timed < 2; timed++ )
		{
			destGame.timedMode = timed == 1;
			// The game is written in one mode and read back with the opposite timedMode set and
			// the written mode's resume bit, so read must restore the mode.
			destGame a = new destGame();
			a.blocks = new blocksEngine();
			GameTest.lay( a.blocks, "123", "321", "2" );
			a.score = 12345;
			a.level = 3;
			a.life = 17;
			a.wilds = 2;
			a.time_left = 77;
			a.perfect_count = 4;
			a.timer_pts = 900;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			a.write( new DataOutputStream( bytes ) );

			blocksGame.preferences = (byte) (timed == 1 ? blocksGame.PREFS_MASK_RESUME_TM : blocksGame.PREFS_MASK_RESUME_NORM);
			destGame.timedMode = timed == 0;
			destGame b = new destGame();
			b.blocks = new blocksEngine();
			b.read( new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) );
			assertEquals( timed == 1, destGame.timedMode );
			assertEquals( 12345, b.score );
			assertEquals( 3, b.level );
			// Timed games keep time_left and perfect_count and read life and wilds as 0. Untimed
			// games keep life and wilds, read time and perfect count as 0, and set next_wild to
			// 20000.
			assertEquals( timed == 1 ? 0 : 17, b.life );
			assertEquals( timed == 1 ? 0 : 2, b.wilds );
			assertEquals( timed == 1 ? 77 : 0, b.time_left );
			assertEquals( timed == 1 ? 4 : 0, b.perfect_count );
			assertEquals( timed == 1 ? 0 : 20000, b.next_wild );
			assertEquals( 7, b.blocks.block_count );
			assertEquals( 3, b.blocks.width );
			for ( int x = 0; x < 3; x++ )
				for ( int y = 0; y < 3; y++ )
					assertEquals( a.blocks.getBlockType( x, y ), b.blocks.getBlockType( x, y ) );
		}
		destGame.timedMode = false;
	}

	@Test
	public void inputStreamHoldsLongSourcesAndSkipsToItsEnd() throws Exception
	{
		// A 70000-byte source, longer than 65535, with 7 as its last byte: available reports all
		// of it, skip reaches the last byte, skip(0) moves nothing and the next read gives -1.
		byte[] bytes = new byte[ 70000 ];
		bytes[ 69999 ] = 7;
		korInputStream in = new korInputStream( new ByteArrayInputStream( bytes ) );
		assertEquals( 70000, in.available() );
		assertEquals( 69999, in.skip( 69999 ) );
		assertEquals( 7, in.read() );
		assertEquals( 0, in.skip( 0 ) );
		assertEquals( -1, in.read() );
	}

	@Test
	public void fontReadsItsChunkMeasuresAndWraps()
	{
		// defaultFont is 8 by 8 with 96 glyphs from character 32. glyph maps 'A' to the offset (65
		// − 32) × 8 = 264 and 215 to the last glyph at 95 × 8, and character 128 has width 0.
		korFont font = korFont.getFont( "defaultFont" );
		assertEquals( 8, font.getHeight() );
		assertEquals( 7, font.getAscent() );
		assertEquals( 8, font.getWidth() );
		assertEquals( 96, font.glyph_count );
		assertEquals( ('A' - 32) * 8, font.glyph['A'] );
		assertEquals( 95 * 8, font.glyph[215] );
		assertEquals( 8, font.glyph_width[215] );
		assertEquals( 0, font.glyph_width[128] );
		// A string's width is the sum of its glyph widths, so Play gives 4 × 8 = 32, and
		// selectedFont glyphs are 9 wide.
		assertEquals( 32, font.getStringWidth( "Play" ) );
		assertEquals( 0, font.getStringWidth( "" ) );
		assertEquals( 9 * 5, korFont.getFont( "selectedFont" ).getStringWidth( "Pause" ) );

		// At 60 pixels, "aaa bbb" takes 7 × 8 = 56 and adding " ccc" would reach 88, so the third
		// word wraps. A blank line between two newlines comes back as an empty line.
		char[][] lines = font.wrapString( "aaa bbb ccc", 60 );
		assertEquals( 2, lines.length );
		assertEquals( "aaa bbb", new String( lines[0] ) );
		assertEquals( "ccc", new String( lines[1] ) );
		lines = font.wrapString( "~Goal\n\nnext", 200 );
		assertEquals( 3, lines.length );
		assertEquals( "~Goal", new String( lines[0] ) );
		assertEquals( 0, lines[1].length );
		assertEquals( "next", new String( lines[2] ) );
	}
}
