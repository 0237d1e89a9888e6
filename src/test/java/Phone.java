import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the kor MIDlet on MicroEmulator's headless phone from the game's
 * JAD, as a phone starts it, presses the phone's keys and reads the game.
 */
public class Phone
{
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MIDlet midlet;

	/** Starts the game with its classes on the test's own class path. */
	public static void start()
	{
		// The game runs in the test's class loader, so tests can read and write its statics
		// directly.
		launch( new String[] { "--usesystemclassloader" } );
		waitFor( "menuMain" );
	}

	/** Back to a new main menu, as the outcome screen goes there. */
	public static void toMainMenu()
	{
		kor.only( "menuMain", "skinMenu" );
		sleep( 300 );
		waitFor( "menuMain" );
	}

	/** Starts the game as a new run of the phone: classes of its own and a record store kept in files. */
	public static void startRun()
	{
		// A class loader of its own starts the statics fresh each run. --rms file keeps records in
		// files under LifecycleTest.STORE.
		launch( new String[] { "--appclasspath", "target/classes", "--rms", "file" } );
		waitFor( "menuMain" );
	}

	public static void launch( String[] how )
	{
		// Cleared so that midlet() picks up the new MIDlet.
		midlet = null;
		// Six fixed arguments follow how: a 176 × 208 screen, the JAD, and the MIDlet class kor
		// last.
		String[] args = new String[ how.length + 6 ];
		System.arraycopy( how, 0, args, 0, how.length );
		System.arraycopy( new String[] { "--resizableDevice", "176", "208", "--propertiesjad", "target/blocks.jad", "kor" },
			0, args, how.length, 6 );
		Headless.main( args );
	}

	public static MIDlet midlet()
	{
		// Caches only a current MIDlet of class kor. Until there is one, this returns null.
		if ( midlet == null )
		{
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			if ( current != null && current.getClass().getName().equals( "kor" ) )
				midlet = current;
		}
		return midlet;
	}

	/** Waits until the destination is on top and the engine takes keys again. */
	public static void waitFor( final String dest )
	{
		until( dest + " on top", () -> isActive( dest ) );
		// The 400 ms lets the engine take keys again.
		sleep( 400 );
	}

	public static boolean isActive( String dest )
	{
		try {
			return ((Boolean) method( "kor", "isActiveDest", String.class ).invoke( null, new Object[] { dest } )).booleanValue();
		} catch ( Exception ex ) {
			return false;
		}
	}

	/** Waits until the game shows what the test waits for. */
	public static void until( String what, java.util.function.BooleanSupplier shown )
	{
		// Polls every 20 ms and fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while ( ! shown.getAsBoolean() )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "never saw " + what );
			sleep( 20 );
		}
	}

	public static void sleep( long ms )
	{
		try { Thread.sleep( ms ); } catch ( InterruptedException e ) {}
	}

	/** Presses and releases a key of the phone. */
	public static void press( int key )
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess( midlet() ).getDisplayAccess();
		display.keyPressed( key );
		display.keyReleased( key );
		// 200 ms after each press, so the game handles it before the next one.
		sleep( 200 );
	}

	public static void press( int key, int times )
	{
		for ( int i = 0; i < times; i++ )
			press( key );
	}

	/** The key code of a game action (Canvas.UP, Canvas.FIRE ...) on this phone. */
	public static int action( int gameAction )
	{
		// Key codes come from the current Canvas, so a Canvas must be showing.
		return ((Canvas) kor.disp.getCurrent()).getKeyCode( gameAction );
	}

	/** Moves down a menu to an item and selects it. */
	public static void choose( int item )
	{
		// Counts down from the current highlight, not from the top.
		press( Canvas.KEY_NUM8, item );
		press( Canvas.KEY_NUM5 );
	}

	/** A static field of one of the game's classes, in the run's own class loader. */
	public static Object get( String type, String name ) throws Exception
	{
		// Initialises the class in the run's loader, which may differ from the test's.
		Field field = Class.forName( type, true, midlet().getClass().getClassLoader() ).getDeclaredField( name );
		field.setAccessible( true );
		return field.get( null );
	}

	/** A field of one of the game's objects, found up its class tree. */
	public static Object field( Object of, String name ) throws Exception
	{
		// Climbs up to Object. If no class declares the field, the last NoSuchFieldException is
		// thrown.
		for ( Class type = of.getClass(); ; type = type.getSuperclass() )
			try {
				Field field = type.getDeclaredField( name );
				field.setAccessible( true );
				return field.get( of );
			} catch ( NoSuchFieldException ex ) {
				if ( type.getSuperclass() == null )
					throw ex;
			}
	}

	public static Method method( String type, String name, Class arg ) throws Exception
	{
		return Class.forName( type, true, midlet().getClass().getClassLoader() ).getMethod( name, new Class[] { arg } );
	}
}
