import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

/** Job 1: the JAMDAT logo, the splash with its load bar, then the main menu. */
public class StartupTest
{
	@Test
	public void logoThenSplashThenMainMenu()
	{
		Phone.launch( new String[] { "--usesystemclassloader" } );
		boolean logo = false, splash = false, pressed = false;
		// A 20000 ms deadline ends the loop if the main menu never becomes active.
		long end = System.currentTimeMillis() + 20000;
		while ( ! Phone.isActive( "menuMain" ) && System.currentTimeMillis() < end )
		{
			// Latched with |= because each start-up screen is current only for a while, so a plain
			// assignment would lose it once the next screen takes over.
			logo   |= korStartup.screen == korStartup.SCREEN_JAMDAT;
			splash |= korStartup.screen == korStartup.SCREEN_SPLASH;
			// a key while the start-up screens hold the input is only theirs
			if ( logo && ! pressed && Phone.midlet() != null && kor.isActiveDest( "KORSTARTUP" ) )
			{
				Phone.press( Canvas.KEY_NUM5 );
				pressed = true;
			}
			Phone.sleep( 10 );
		}
		Phone.waitFor( "menuMain" );
		assertTrue( "the JAMDAT logo was shown", logo );
		assertTrue( "the splash was shown", splash );
		assertTrue( pressed );
		assertFalse( "korStartup removed itself", kor.isRegistered( "KORSTARTUP" ) );
		assertTrue( kor.isRegistered( "destGame" ) );
		assertEquals( "Play", kor.getString( 9 ) );
		assertEquals( 0, ((menuMain) kor.getActiveDest()).widget_menu.getHighlitedItem() );
		assertEquals( "Main Menu", ((menuMain) kor.getActiveDest()).menuTitle );
	}
}
