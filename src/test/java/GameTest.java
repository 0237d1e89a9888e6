/*
 * Drives whole games on the emulated phone with key presses and reads the game's static and
 * instance fields directly. It covers Marathon with its tutorial, hearts, wilds and perfect bonus,
 * Speed with its gauges, goal timer and bombs, the pause menu, the outcome screen and a MIDlet
 * pause. Each test starts on the main menu with the tutorial bit and both high scores cleared,
 * then starts a game through play. The lay helpers write a chosen field into the engine once
 * settle finds play still, so a test can predict groups and scores exactly. Menu choices count
 * Down presses from the item the last choice left highlighted.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;

import static org.junit.Assert.*;

/** Jobs 3, 4, 6, 7 and 14: Marathon, Speed, the pause menu, the outcome, MIDlet pause and resume. */
public class GameTest
{
	@BeforeClass
	public static void start()
	{
		// Launches the game once for the whole class, so every test shares one run and its static
		// state.
		Phone.start();
	}

	@Before
	public void atMainMenu()
	{
		Phone.toMainMenu();
		// Clears the tutorial flag, the bits in 6 and both high scores, so a game starts without
		// lesson pages and any score beats the record.
		blocksGame.preferences &= ~(blocksGame.PREFS_MASK_TUTORIAL | 6);
		blocksGame.high_score = blocksGame.high_score_tm = 0;
	}

	/** Starts a game from the main menu: 0 is Speed, 1 Marathon. */
	static destGame play( int mode )
	{
		// Select on the main menu opens the prompt of the highlighted first item, and choose moves
		// down mode places and selects, so 0 picks the prompt's first entry.
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuPrompt" );
		Phone.choose( mode );
		Phone.waitFor( "destGame" );
		return blocksGame.activeGame;
	}

	static void settle( final destGame g )
	{
		// Waits until play is on and none of the collapse, bomb or refill flags is set; the extra
		// 200 ms gives the engine a quiet moment before the test changes its field.
		Phone.until( "a still field", () -> g.is_playing && ! g.collapse_on && ! g.bomb_on && ! g.blocks.populating );
		Phone.sleep( 200 );
	}

	/** Lays a field: one string a column, bottom up, one hex digit a block type. */
	static void lay( destGame g, String... columns )
	{
		settle( g );
		lay( g.blocks, columns );
		g.field.touch();
	}

	/**
	 * Replaces the field with new zeroed arrays of the full SIZE_X by SIZE_Y size, so columns past
	 * the given strings stay empty. Each character goes through Character.digit with radix 16:
	 * "1b" puts type 1 at y 0 and type 11 at y 1, while a non-hex character gives -1 and a string
	 * longer than SIZE_Y throws. width is the number of strings and block_count their total
	 * length. mark runs last, so marked_count and marked_score describe the group under the cursor
	 * at 0,0.
	 */
	static void lay( blocksEngine b, String... columns )
	{
		b.block = new short[ blocksEngine.SIZE_X ][ blocksEngine.SIZE_Y ];
		b.column_height = new int[ blocksEngine.SIZE_X ];
		b.block_count = 0;
		for ( int x = 0; x < columns.length; x++ )
		{
			for ( int y = 0; y < columns[x].length(); y++ )
				b.block[x][y] = (short) Character.digit( columns[x].charAt( y ), 16 );
			b.column_height[x] = columns[x].length();
			b.block_count += columns[x].length();
		}
		b.width = columns.length;
		b.cursor_x = b.cursor_y = 0;
		b.dirty = 0x7FFF;
		b.mark();
	}

	/** A lesson page after a finished level closes on its first Next. */
	static void closeTutorial( final destGame g )
	{
		// The page must be shown and finished painting before Next, so the single press is the one
		// that assertFalse checks closed it.
		Phone.until( "the lesson page", () -> g.bShowTutorial && ! g.bPaintTutorial );
		Phone.press( Phone.SOFT_RIGHT );
		assertFalse( g.bShowTutorial );
	}

	/**
	 * Reads one timer's live flag by reflection: kor's private static hand field holds an object
	 * whose private timers array is indexed by an id the game keeps, such as game_timer_flasher.
	 * An id past the array's end throws ArrayIndexOutOfBoundsException.
	 */
	static boolean timerLive( int id ) throws Exception
	{
		Field hand = kor.class.getDeclaredField( "hand" );
		hand.setAccessible( true );
		Object handler = hand.get( null );
		Field timers = handler.getClass().getDeclaredField( "timers" );
		timers.setAccessible( true );
		return ((kor.korTimer[]) timers.get( handler ))[ id ].live;
	}

	@Test
	public void marathonTutorialGroupsWildsHeartsLevelsPerfectAndGameOver()
	{
		// The tutorial page and shown flag are static and persist across tests in the shared run,
		// so both are rewound here.
		blocksGame.preferences |= blocksGame.PREFS_MASK_TUTORIAL;
		destGame.tutorialPage = 0;
		destGame.AllLessonsShown = false;
		final destGame g = play( 1 );
		assertFalse( destGame.timedMode );
		assertEquals( 0, g.level );
		assertEquals( 30, g.life );
		assertEquals( 3, g.wilds );

		Phone.until( "the first tutorial page", () -> g.bShowTutorial && ! g.bPaintTutorial );
		// Each Next press moves to the next listed page number, and a sixth press closes the
		// tutorial.
		int[] pages = { 10, 20, 30, 31, 40 };
		for ( int i = 0; i < pages.length; i++ )
		{
			Phone.press( Phone.SOFT_RIGHT );
			assertEquals( pages[i], destGame.tutorialPage );
		}
		Phone.press( Phone.SOFT_RIGHT );
		assertFalse( g.bShowTutorial );

		// Column 0 holds three 1s, column 1 a 2 under a 3, and column 2 a single 3. Right and key
		// 4 move the cursor away and back, then Select clears the 1s for 3 × 3 = 9.
		lay( g, "111", "23", "3" );
		Phone.press( Phone.action( Canvas.RIGHT ) );
		assertEquals( 1, g.blocks.cursor_x );
		Phone.press( Canvas.KEY_NUM4 );
		assertEquals( 0, g.blocks.cursor_x );
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( 9, g.score );
		// no group is left: each of the 3 blocks costs a heart
		Phone.until( "the hearts counted", () -> g.bDoingDamage && g.blocks.block_count == 0 && destGame.anyKey );
		assertEquals( 27, g.life );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "level 2", () -> g.level == 1 && g.bShowTutorial );
		assertEquals( destGame.TUTORIAL_NUMBERS_PAGE, destGame.tutorialPage );
		closeTutorial( g );

		settle( g );
		// Key 1 spends a wild, turning the block under the cursor into a wild block.
		Phone.press( Canvas.KEY_NUM1 );
		assertEquals( 2, g.wilds );
		assertEquals( blocksEngine.BLOCK_TYPE_WILD, g.blocks.getBlockType( g.blocks.cursor_x, g.blocks.cursor_y ) );

		lay( g, "11" );
		// Two 1s score 2 × 2 = 4, and clearing the whole field adds the 2000 perfect bonus on the
		// next key.
		int score = g.score;
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "the perfect", () -> g.bPerfect );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "the bonus", () -> g.score == score + 4 + 2000 );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "level 3", () -> g.level == 2 );
		closeTutorial( g );

		lay( g, "111", "2", "3" );
		// With two hearts left, the two blocks that stay after the 1s go take the last of them and
		// end the game.
		g.life = 2;
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "the last hearts", () -> g.life == 0 && destGame.anyKey );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destOutcome" );
		// The game over stores the final score as the high score, which atMainMenu had set to 0.
		assertEquals( g.score, blocksGame.high_score );
	}

	@Test
	public void speedReadyGaugesRefillGoalTimerAndTimesUp() throws Exception
	{
		final destGame g = play( 0 );
		assertTrue( destGame.timedMode );
		Phone.until( "Ready", () -> g.bReadyMessage_on && g.field.message != null && "Ready".equals( g.field.message[0] ) );
		Phone.until( "Go!", () -> "Go!".equals( g.field.message[0] ) );
		Phone.until( "the clock running", () -> ! g.bReadyMessage_on && g.time_left < 120 );

		// 30 blue blocks fill the blue gauge: the next field gets a number block
		lay( g, "333333333333333", "333333333333333", "1" );
		// 30 blocks score 30 × 30 = 900, leaving 5000 − 900 = 4100 on the goal widget.
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( 900, g.score );
		assertEquals( 5000 - 900, g.WidgetNextGoal.goal );
		// The next level comes as a full field of 150 blocks, 10 columns by 15.
		Phone.until( "the refilled field", () -> g.level == 1 && g.blocks.block_count == 150 );
		int numbers = 0;
		// Every cell is scanned because the number block may land anywhere, and the blue gauge
		// must be empty again after giving it.
		for ( int x = 0; x < 10; x++ )
			for ( int y = 0; y < 15; y++ )
				if ( g.blocks.getBlockType( x, y ) >= blocksEngine.BLOCK_TYPE_NUM2 )
					numbers++;
		assertEquals( 1, numbers );
		assertEquals( 0, g.WidgetBlueBar.getNumSpecials() );

		// reaching the goal sets the timer back and raises the goal
		g.timer_pts = 3;
		g.time_left = 100;
		lay( g, "11", "2" );
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( 120, g.time_left );
		assertEquals( 6000, g.WidgetNextGoal.goal );

		// a group touching six bombs sets off all six
		lay( g, "19", "19", "19", "19", "19", "19" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.until( "six bombs", () -> g.field.bomb_count == 6 );

		// the low-time flasher runs from 60 s for five seconds only
		g.time_left = 61;
		Phone.until( "one minute left", () -> g.time_left == 60 );
		// The sleeps give the flasher timer time to start and to stop before its live flag is
		// read.
		Phone.sleep( 300 );
		assertTrue( timerLive( g.game_timer_flasher ) );
		// Jumping to 56 puts the clock past the five-second window, so the flasher must be off by
		// 55.
		g.time_left = 56;
		Phone.until( "55 s left", () -> g.time_left == 55 );
		Phone.sleep( 500 );
		assertFalse( timerLive( g.game_timer_flasher ) );

		g.time_left = 1;
		Phone.until( "time's up", () -> g.bTimeUpMessage_on && g.bKeyPrompt );
		assertEquals( "Time's Up!", g.field.message[0] );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destOutcome" );
	}

	@Test
	public void pauseMenuHelpResetSoundTutorialReturnAndQuit()
	{
		final destGame g = play( 1 );
		settle( g );
		// The left soft key opens the pause menu, a destMenu titled Pause with the game tag.
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );
		destMenu pause = (destMenu) kor.getActiveDest();
		assertEquals( menuOption.TAG_GAME, menuOption.tag );
		assertEquals( "Pause", pause.menuTitle );

		// The first item opens the help prompt, and its second entry shows the Marathon page; Back
		// returns to the pause menu.
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuPrompt" );
		assertEquals( menuPrompt.TAG_HELP, menuPrompt.tag );
		Phone.choose( 1 );
		Phone.waitFor( "destText" );
		assertEquals( "< Marathon >", ((destText) kor.getActiveDest()).textTitle );
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );

		// A nonzero high score shows the reset prompt clearing it, and the saved game must stay
		// resumable afterward.
		blocksGame.high_score = 77;
		Phone.choose( 1 );
		Phone.waitFor( "menuPrompt" );
		assertEquals( menuPrompt.TAG_RESET2, menuPrompt.tag );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuOption" );
		assertEquals( 0, blocksGame.high_score );
		assertTrue( "the game can still be continued", (blocksGame.preferences & blocksGame.PREFS_MASK_RESUME_NORM) != 0 );

		// choose also presses Select, so each choose(1) toggles the item it lands on: Sound at
		// index 2 goes off and the extra Select turns it back on, while Tutorial at index 3,
		// cleared by atMainMenu, goes on and back off.
		Phone.choose( 1 );
		assertEquals( "Sound Off", pause.menuItems[2] );
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( "Sound On", pause.menuItems[2] );
		Phone.choose( 1 );
		assertEquals( "Tutorial On", pause.menuItems[3] );
		Phone.press( Canvas.KEY_NUM5 );

		// The next item down, index 4, returns to the running game.
		Phone.choose( 1 );
		Phone.waitFor( "destGame" );
		settle( g );

		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );
		// Quit at index 5 asks first, and Back on that prompt returns to the menu with Quit still
		// highlighted, so two Selects then confirm it.
		Phone.choose( 5 );
		Phone.waitFor( "menuPrompt" );
		assertEquals( menuPrompt.TAG_EXIT2, menuPrompt.tag );
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuPrompt" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destOutcome" );
	}

	/**
	 * Quits a running game through the pause menu: item 5 opens the quit prompt, Select confirms,
	 * and the outcome screen must follow.
	 */
	static void quit()
	{
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );
		Phone.choose( 5 );
		Phone.waitFor( "menuPrompt" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destOutcome" );
	}

	@Test
	public void outcomeShowsAndKeepsRecords() throws Exception
	{
		destGame g = play( 1 );
		// Clearing the 1s scores 9, and the two 2s then stand in one column, so a move is still
		// left when the game is quit.
		lay( g, "111", "22" );
		Phone.press( Canvas.KEY_NUM5 );
		settle( g );
		quit();
		destOutcome outcome = (destOutcome) kor.getActiveDest();
		String[] lines = outcome.WidgetOutcome.message;
		assertEquals( "GAME OVER", lines[0] );
		assertEquals( "Score: 9", lines[1] );
		assertEquals( "Level: 1", lines[2] );
		// 9 is a new record because the high score was cleared before the game, so the outcome
		// plays NewRecord.
		assertEquals( "New High Score!", lines[4] );
		assertEquals( "Congratulations!", lines[5] );
		assertEquals( "NewRecord", outcome.soundClip );
		// The first int of record 1 of blocks_prefs holds the stored high score.
		assertEquals( 9, new DataInputStream( new ByteArrayInputStream( blocksDevice.loadData( "blocks_prefs", 1 ) ) ).readInt() );
		// the first key ends the animation, the next leaves
		Phone.press( Canvas.KEY_NUM5 );
		assertTrue( kor.isActiveDest( "destOutcome" ) );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuMain" );

		// A second game quit without scoring must show the kept best of 9 and play GameOver
		// instead.
		blocksGame.preferences &= ~6;
		play( 1 );
		settle( blocksGame.activeGame );
		quit();
		outcome = (destOutcome) kor.getActiveDest();
		assertEquals( "Best Score: 9", outcome.WidgetOutcome.message[4] );
		assertEquals( "GameOver", outcome.soundClip );
	}

	@Test
	public void midletPauseSavesOpensPauseMenuAndResumes() throws Exception
	{
		final destGame g = play( 0 );
		// Waits until the clock has ticked, so the pause has a running clock to stop.
		Phone.until( "the clock running", () -> ! g.bReadyMessage_on && g.time_left < 119 );
		MIDletAccess access = MIDletBridge.getMIDletAccess( kor.midlet );
		// pauseApp through the emulator acts as the phone pausing the game: the state turns
		// paused, the pause menu opens and record 2 of blocks_prefs gets written.
		access.pauseApp();
		Phone.waitFor( "menuOption" );
		assertEquals( kor.KOR_STATE_PAUSED, kor.kor_state );
		assertEquals( menuOption.TAG_GAME, menuOption.tag );
		assertTrue( blocksDevice.loadData( "blocks_prefs", 2 ).length > 0 );
		int left = g.time_left;
		// The 2.5 s wait spans more than two ticks, yet time_left must not move while paused or
		// still on the pause menu after startApp.
		Phone.sleep( 2500 );
		access.startApp();
		Phone.until( "running again", () -> kor.kor_state == kor.KOR_STATE_RUNNING );
		assertEquals( left, g.time_left );
		// Return is item 4 of the pause menu, and once the game is back the clock must fall again.
		Phone.choose( 4 );
		Phone.waitFor( "destGame" );
		Phone.until( "the clock running again", () -> g.time_left < left );
	}
}
