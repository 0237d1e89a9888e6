/*
 * Walks the main menu, Options, help and About screens on one shared run, pressing keys and
 * reading the screens' fields directly. Each test starts from the main menu and returns there with
 * back, so menu positions count from the top. Besides the screens' texts, the tests check that
 * keys queued while a menu opens are dropped. They also check that toggles reach the saved
 * preferences at once and that the soft keys swap when kor.softkey_left_pos is set.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Jobs 2, 8, 9 and 10: the main menu, Options, the help pages and About. */
public class MenusTest
{
	@BeforeClass
	public static void start()
	{
		Phone.start();
	}

	@Before
	public void atMainMenu()
	{
		Phone.toMainMenu();
	}

	static void back( String to )
	{
		// The left soft key is Back on these screens, and waitFor adds 400 ms for the engine to
		// take keys again.
		Phone.press( Phone.SOFT_LEFT );
		Phone.waitFor( to );
	}

	@Test
	public void mainMenuOpensEachItem()
	{
		destMenu menu = (destMenu) kor.getActiveDest();
		assertArrayEquals( new String[] { "Play", "Options", "Help", "More Games", "About", "Exit" }, menu.menuItems );

		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuPrompt" );
		assertEquals( menuPrompt.TAG_PLAY, menuPrompt.tag );
		// Back on a prompt only closes it
		back( "menuMain" );

		// Item i + 1 opens dests[i] with tags[i]. One Down per pass reaches it only because back
		// leaves the previous item highlighted. The tag comes from menuOption's or menuPrompt's
		// static field, or from the shown destText.
		String[] dests = { "menuOption", "menuPrompt", "menuPrompt", "destText", "menuPrompt" };
		int[] tags = { 0, menuPrompt.TAG_HELP, menuPrompt.TAG_MOREGAME, destText.TAG_ABOUT, menuPrompt.TAG_EXIT1 };
		for ( int i = 0; i < dests.length; i++ )
		{
			Phone.press( Phone.action( Canvas.DOWN ) );
			Phone.press( Phone.action( Canvas.FIRE ) );
			Phone.waitFor( dests[i] );
			int tag = dests[i].equals( "menuOption" ) ? menuOption.tag
				: dests[i].equals( "menuPrompt" ) ? menuPrompt.tag : ((destText) kor.getActiveDest()).tag;
			assertEquals( dests[i], tags[i], tag );
			back( "menuMain" );
		}
		// the right soft key has no label on the main menu
		Phone.press( Phone.SOFT_RIGHT );
		// The sleep gives a key that did act enough time to change the screen before the check.
		Phone.sleep( 300 );
		assertTrue( kor.isActiveDest( "menuMain" ) );
	}

	@Test
	public void keysQueuedBeforeAMenuOpensAreDropped() throws Exception
	{
		Field hand = kor.class.getDeclaredField( "hand" );
		hand.setAccessible( true );
		Object handler = hand.get( null );
		DisplayAccess display = MIDletBridge.getMIDletAccess( Phone.midlet() ).getDisplayAccess();
		// Select and Down at once: Down is still queued when Play's prompt locks the input
		synchronized ( handler )
		{
			// Both key pairs go in while the test holds the lock on the object in kor's private
			// hand field, so key 8's Down is already waiting when Select opens the prompt.
			display.keyPressed( Canvas.KEY_NUM5 );
			display.keyReleased( Canvas.KEY_NUM5 );
			display.keyPressed( Canvas.KEY_NUM8 );
			display.keyReleased( Canvas.KEY_NUM8 );
		}
		Phone.waitFor( "menuPrompt" );
		// Highlight 0 shows the Down was dropped, not applied once the prompt closed.
		assertEquals( 0, ((destMenu) kor.getTarget( "menuMain" )).widget_menu.getHighlitedItem() );
		back( "menuMain" );
	}

	@Test
	public void optionsRecordsResetSoundTutorialDone() throws Exception
	{
		Phone.choose( 1 );
		Phone.waitFor( "menuOption" );
		destMenu options = (destMenu) kor.getActiveDest();

		// The records page must show the high score set here.
		blocksGame.high_score = 4321;
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destText" );
		assertTrue( ((destText) kor.getActiveDest()).text.indexOf( "Best Score: 4321" ) >= 0 );
		back( "menuOption" );

		Phone.choose( 1 );
		Phone.waitFor( "menuPrompt" );
		assertEquals( menuPrompt.TAG_RESET1, menuPrompt.tag );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "menuOption" );
		assertEquals( 0, blocksGame.high_score );

		// choose also selects, so this turns sound off. The new preference is already in the last
		// byte of record 1 of blocks_prefs, and the next Select turns sound back on.
		Phone.choose( 1 );
		assertFalse( korSound.isSoundOn() );
		assertEquals( 0, blocksGame.preferences & blocksGame.PREFS_MASK_SOUND );
		assertEquals( "Sound Off", options.menuItems[2] );
		byte[] saved = blocksDevice.loadData( "blocks_prefs", 1 );
		assertEquals( 0, saved[ saved.length - 1 ] & blocksGame.PREFS_MASK_SOUND );
		Phone.press( Canvas.KEY_NUM5 );
		assertTrue( korSound.isSoundOn() );
		assertEquals( "Sound On", options.menuItems[2] );

		// The same pair turns the tutorial off and on again, leaving the preferences as they were.
		Phone.choose( 1 );
		assertEquals( 0, blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL );
		assertEquals( "Tutorial Off", options.menuItems[3] );
		Phone.press( Canvas.KEY_NUM5 );
		assertEquals( "Tutorial On", options.menuItems[3] );

		Phone.choose( 1 );
		Phone.waitFor( "menuMain" );
	}

	@Test
	public void helpPagesSwitchAndScroll()
	{
		// Help's prompt opens on Speed, and key 6 and the Left action move between the pages, each
		// redrawn within 400 ms.
		Phone.choose( 2 );
		Phone.waitFor( "menuPrompt" );
		Phone.press( Canvas.KEY_NUM5 );
		Phone.waitFor( "destText" );
		destText help = (destText) kor.getActiveDest();
		assertEquals( "< Speed >", help.textTitle );
		assertTrue( help.text.startsWith( "~Goal\n" ) );

		Phone.press( Canvas.KEY_NUM6 );
		Phone.sleep( 400 );
		assertEquals( "< Marathon >", help.textTitle );
		Phone.press( Phone.action( Canvas.LEFT ) );
		Phone.sleep( 400 );
		assertEquals( "< Speed >", help.textTitle );

		// The Speed text is longer than its box, so scroll_max is above 0: key 8 and Down each
		// move one step to 2, and key 2 moves back to 1.
		korWidgetDualFontTextBox body = (korWidgetDualFontTextBox) help.getWidget( "text" );
		assertTrue( body.scroll_max > 0 );
		Phone.press( Canvas.KEY_NUM8 );
		Phone.sleep( 300 );
		Phone.press( Phone.action( Canvas.DOWN ) );
		assertEquals( 2, body.scroll_position );
		Phone.sleep( 300 );
		Phone.press( Canvas.KEY_NUM2 );
		assertEquals( 1, body.scroll_position );
		Phone.sleep( 300 );
		back( "menuMain" );
	}

	@Test
	public void aboutShowsVersionAndLegalText()
	{
		Phone.choose( 4 );
		Phone.waitFor( "destText" );
		destText about = (destText) kor.getActiveDest();
		assertEquals( "About", about.textTitle );
		assertEquals( "Version 1.0.0", about.textCaption[0] );
		// The body is compared as a whole with string 52 of the game's strings.
		assertEquals( kor.getString( 52 ), about.text );
		// Key 6 on About does not switch to another page, so the tag stays About.
		Phone.press( Canvas.KEY_NUM6 );
		Phone.sleep( 400 );
		assertEquals( destText.TAG_ABOUT, about.tag );
		back( "menuMain" );
	}

	@Test
	public void softKeysFollowTheirSideFromDeviceCfg()
	{
		// softkey_left_pos starts false. Set true, the keys trade roles, so the left key does
		// nothing on the main menu and the right one opens the exit prompt.
		assertFalse( kor.softkey_left_pos );
		try {
			kor.softkey_left_pos = true;
			Phone.press( Phone.SOFT_LEFT );
			Phone.sleep( 300 );
			assertTrue( kor.isActiveDest( "menuMain" ) );
			Phone.press( Phone.SOFT_RIGHT );
			Phone.waitFor( "menuPrompt" );
			assertEquals( menuPrompt.TAG_EXIT1, menuPrompt.tag );
		} finally {
			// Restored in finally, so a failed check does not leave later tests with swapped keys.
			kor.softkey_left_pos = false;
		}
		back( "menuMain" );
	}
}
