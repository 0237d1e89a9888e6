/*
 * Runs the game as separate starts of the phone, each loading its classes afresh from
 * target/classes with a file record store, so anything read back must have passed through saving.
 * The game's classes live in another class loader, so every read goes through Phone's reflection
 * helpers by class and field name. newPhone ends any run left open and wipes the store before each
 * test. close ends a run the way the phone does and waits for kor_state to reach 3.
 */
import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.*;

/**
 * Jobs 5, 11, 12 and 13: each run is a new start of the game on the phone,
 * with classes of its own; the record store is kept in files between runs.
 */
public class LifecycleTest
{
	static final File STORE = new File( "target/phone/.microemulator" );

	@Before
	public void newPhone() throws Exception
	{
		// the phone ends a game still running from the test before
		if ( Phone.midlet() != null && ((Integer) Phone.get( "kor", "kor_state" )).intValue() != 3 )
			close();
		delete( STORE );
	}

	/**
	 * Deletes depth first: listFiles returns null for a plain file or a missing path, so those are
	 * deleted directly, and a directory is emptied before its own delete.
	 */
	static void delete( File f )
	{
		File[] in = f.listFiles();
		if ( in != null )
			for ( int i = 0; i < in.length; i++ )
				delete( in[i] );
		f.delete();
	}

	static void waitEnded()
	{
		Phone.until( "the game ended", () -> {
			// A reflective read that fails while the run is ending counts as not ended yet, and
			// until gives up after 20 s.
			try { return ((Integer) Phone.get( "kor", "kor_state" )).intValue() == 3; } catch ( Exception ex ) { return false; }
		} );
	}

	static Object game() throws Exception
	{
		return Phone.get( "blocksGame", "activeGame" );
	}

	static int score() throws Exception
	{
		return ((Integer) Phone.field( game(), "score" )).intValue();
	}

	static int promptTag() throws Exception
	{
		Phone.waitFor( "menuPrompt" );
		return ((Integer) Phone.get( "menuPrompt", "tag" )).intValue();
	}

	/** Clears groups until the score moves. */
	static void scoreSomething() throws Exception
	{
		// Presses Select and waits for the clear. While nothing has scored, it moves the cursor
		// with keys 2 and 6 in turn to try another block, and 30 tries without points fail the
		// test. The last sleep lets the clear finish before the field is read.
		for ( int i = 0; score() == 0; i++ )
		{
			Phone.press( Canvas.KEY_NUM5 );
			Phone.sleep( 1200 );
			if ( score() == 0 )
				Phone.press( i % 2 == 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM6 );
			assertTrue( i < 30 );
		}
		Phone.sleep( 1500 );
	}

	/** The phone closes the game, as when its user ends it. */
	static void close() throws Exception
	{
		// destroyApp(true) through the emulator closes the game as the phone itself would, so the
		// game's own exit path runs.
		MIDletBridge.getMIDletAccess( Phone.midlet() ).destroyApp( true );
		waitEnded();
		Phone.sleep( 500 );
	}

	static String fieldTypes() throws Exception
	{
		// Writes the low four bits of each cell as one hex digit, column by column, so equal
		// strings mean the same types in the same cells.
		short[][] block = (short[][]) Phone.field( Phone.field( game(), "blocks" ), "block" );
		StringBuffer types = new StringBuffer();
		for ( int x = 0; x < block.length; x++ )
			for ( int y = 0; y < block[x].length; y++ )
				types.append( Integer.toHexString( block[x][y] & 0x0F ) );
		return types.toString();
	}

	@Test
	public void continueTheSavedGameAfterTheEraseAndBackPrompts() throws Exception
	{
		Phone.startRun();
		Phone.press( Canvas.KEY_NUM5 );
		// With an empty store, Play opens the prompt with tag 4, and its second entry starts an
		// untimed game.
		assertEquals( 4, promptTag() );
		Phone.choose( 1 );
		Phone.waitFor( "destGame" );
		Phone.sleep( 1500 );
		Phone.press( Phone.SOFT_LEFT );		// skips the tutorial
		scoreSomething();
		int score = score();
		String field = fieldTypes();
		close();

		// On the second run Play asks about the saved game, New Game asks again before discarding
		// it, and Back returns to the main menu, so Continue must still find the saved game.
		Phone.startRun();
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( menuPrompt.TAG_LOAD_GAME, promptTag() );
		Phone.press( Canvas.KEY_NUM5 );		// New Game asks before the saved game goes
		assertEquals( menuPrompt.TAG_LOAD, promptTag() );
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuMain" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.choose( 1 );		// Continue
		Phone.waitFor( "destGame" );
		Phone.sleep( 1000 );
		// Score and every block type must match what the first run held before it closed.
		assertEquals( score, score() );
		assertEquals( field, fieldTypes() );
		assertFalse( ((Boolean) Phone.get( "destGame", "timedMode" )).booleanValue() );
	}

	@Test
	public void preferencesAndRecordsPersistAcrossRuns() throws Exception
	{
		Phone.startRun();
		Phone.choose( 1 );
		Phone.waitFor( "menuOption" );
		Phone.choose( 2 );		// Sound Off
		Phone.choose( 1 );		// Tutorial Off
		Phone.choose( 1 );		// Done
		Phone.waitFor( "menuMain" );
		// Key 2 moves up from Options to Play.
		Phone.press( Canvas.KEY_NUM2 );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuPrompt" );
		Phone.choose( 1 );
		Phone.waitFor( "destGame" );
		scoreSomething();
		int score = score();
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( "menuOption" );
		Phone.choose( 5 );		// Quit
		Phone.waitFor( "menuPrompt" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destOutcome" );
		close();

		Phone.startRun();
		assertEquals( Boolean.FALSE, Phone.get( "korSound", "sound_on" ) );
		// After the restart, sound is off, bits 0x11 of the preferences are clear and the high
		// score equals the quit game's score.
		assertEquals( 0, ((Byte) Phone.get( "blocksGame", "preferences" )).byteValue() & 0x11 );
		assertEquals( new Integer( score ), Phone.get( "blocksGame", "high_score" ) );
		Phone.choose( 1 );
		Phone.waitFor( "menuOption" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destText" );
		// The records page is the text field of the destText target, found through kor.getTarget
		// in the run's own loader.
		String records = (String) Phone.field( Phone.method( "kor", "getTarget", String.class ).invoke( null, new Object[] { "destText" } ), "text" );
		assertTrue( records, records.indexOf( "Best Score: " + score ) >= 0 );
	}

	@Test
	public void moreGamesLaterThenOkRequestsTheLinkAndEnds() throws Exception
	{
		// The one-element array lets the anonymous listener append to a value the test reads, and
		// the listener receives the text the emulator shows as a message.
		final String[] shown = { "" };
		Message.addListener( new MessageListener() {
			public void showMessage( int level, String title, String text, Throwable thrown ) {
				shown[0] += text;
			}
		} );
		Phone.startRun();
		// More Games is item 3. Later closes the prompt, and Select on the item, still
		// highlighted, opens it again.
		Phone.choose( 3 );
		assertEquals( menuPrompt.TAG_MOREGAME, promptTag() );
		Phone.choose( 1 );		// Later
		Phone.waitFor( "menuMain" );
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( menuPrompt.TAG_MOREGAME, promptTag() );
		Phone.press( Canvas.KEY_NUM5 );		// OK
		// OK hands the link to the phone, where it shows as a message, and then the game ends.
		Phone.until( "the link", () -> shown[0].indexOf( "http://games.example.com/" ) >= 0 );
		waitEnded();
	}

	@Test
	public void exitAsksSavesAndEnds() throws Exception
	{
		Phone.startRun();
		// The store is wiped after the start, so the final check can only pass on what the exit
		// wrote.
		delete( STORE );		// the start saved its preferences already
		Phone.choose( 5 );
		assertEquals( menuPrompt.TAG_EXIT1, promptTag() );
		Phone.choose( 1 );		// No
		Phone.waitFor( "menuMain" );
		// The left soft key on the main menu opens the same exit prompt as the Exit item.
		Phone.press( Phone.SOFT_LEFT );
		assertEquals( menuPrompt.TAG_EXIT1, promptTag() );
		Phone.press( Canvas.KEY_NUM5 );
		waitEnded();
		Phone.until( "the phone back at its launcher", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet() );
		assertTrue( "the preferences were saved", saved( STORE ) );
	}

	/**
	 * Searches the store tree for a file whose name starts with blocks_prefs; listFiles gives null
	 * for a plain file, which is judged by its name alone.
	 */
	static boolean saved( File f )
	{
		File[] in = f.listFiles();
		if ( in == null )
			return f.getName().startsWith( "blocks_prefs" );
		for ( int i = 0; i < in.length; i++ )
			if ( saved( in[i] ) )
				return true;
		return false;
	}
}
