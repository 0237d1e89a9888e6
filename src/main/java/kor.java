/*
 * Runs a MIDlet whose screens, the destinations, sit on a stack with index 0 on top. Key presses,
 * timer firings and application messages pass through a 16-slot ring queue, which one handler
 * thread drains; that thread also owns the canvas. The public push, pop, swap and only calls just
 * lock input and enqueue a request. The thread later runs the matching underscore method, which
 * sends lifecycle messages, reorders the stack, recomputes which screens are covered and repaints.
 * Painting happens inside update, which authorizes the canvas paint for one synchronous repaint,
 * and strings and device settings load from bundled data files.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class kor extends MIDlet {
	//	Instancing.
	public kor () {
		 // The state starts as running, because the pause handler acts only from this state.
		 kor_state = KOR_STATE_RUNNING;
		kor.midlet = this;
		//  Setup state.
		dstack   = new Vector();
		strings  = new Hashtable();
		channels = new Hashtable();
		targets  = new Hashtable();
		needs_update = false;

		//  Instantiate the root loader
		try {
			// Reads the application attribute that names the root class; a missing value throws
			// straight to the outer catch and leaves root null.
			String klass = getAppProperty( "korRoot" );
			if ( klass == null )
				throw new Exception();
			try {
				root = (korRoot) Class.forName( klass ).newInstance();
				// The root is registered under two ids, the fixed one and its class name, so it
				// receives MSG_REGISTERED twice.
				registerTarget( "korRoot", root );

				registerTarget( klass,     root );
			} catch (Exception ex) {
				System.out.println( "korRoot failed to instantiate!" );
			}
		} catch (Exception ex) {
			System.out.println( "korRoot property not defined!" );
		}
	}

	//  Called when the MIDlet starts or resumes.
	protected void startApp() throws MIDletStateChangeException {
		// The first call builds the canvas handler and its thread; later calls come from a resume
		// after a pause.
		if ( hand == null ) {
			disp = Display.getDisplay(kor.midlet );
			hand = new korHandler( this );
			// Input stays locked while the canvas is made current and the thread starts, so
			// keyPressed and keyReleased discard keys during that span.
			hand.lockInput();
			disp.setCurrent( hand );
			hand.setFullScreenMode( true );

			new Thread( hand ).start();
			hand.unlockInput();
			sound = new korSound();

			// The start message is queued, so the startup target is registered on the handler
			// thread rather than here.
			hand.addMsg( null, MSGKOR_START, 0, null );
		} else {
			// When the device config enables show/hide notifications, showNotify and hideNotify
			// queue resume and pause instead, so each transition comes from one source only.
			if ( ! uses_showhide )
				hand.addMsg( null, MSGKOR_RESUME, 0, null );
		}
	}

	//  Called when the midlet pauses.
	protected void pauseApp() {
		if ( ! uses_showhide )
			hand.addMsg( null, MSGKOR_PAUSE, 0, null );
	}

	protected void destroyApp( boolean uncon )
						throws MIDletStateChangeException {
		// The root gets MSG_STOP directly on the calling thread before the stop message is queued
		// for the handler.
		root.message( korRoot.MSG_STOP,	0,		null );
		hand.addMsg( null, MSGKOR_STOP, 0, null );
	}



	//  This gets the active destination object.  (If you request this too
	//  soon, the answer may be wrong.)
	public static korDest getActiveDest() {
		try {
			// Push and its sibling calls are queued, so until the handler thread runs them this
			// still returns the previous top.
			return (korDest) dstack.firstElement();
		} catch ( NoSuchElementException ex ) {}
		return null;
	}

	//  Check to see if the active (or soon to be active) destination target
	//  is the specified target.
	public static boolean isActiveDest( String id ) {
		try {
			// An unregistered id yields null, which never equals a stack element, so the answer is
			// false; an empty stack throws and also gives false.
			return (targets.get( id ) == dstack.firstElement());
		} catch ( NoSuchElementException ex ) {}
		return false;
	}

	//  Same thing as above except where we have the object.
	public static boolean isActiveDest( korDest dest ) {
		try {
			return (dest == dstack.firstElement());
		} catch ( NoSuchElementException ex ) {}
		return false;
	}

	public static void registerChannel( String id ) {
		// Registering an id that already exists replaces its subscriber list with an empty one.
		channels.put( id, new Vector() );
	}

	public static void removeChannel( String id ) {
		channels.remove( id );
	}

	public static void subscribeChannel( String id, korTarget sub ) {
		Vector channel = (Vector) channels.get( id );
		// Subscribing to an unregistered channel does nothing; the same subscriber added twice is
		// stored twice, and tossNow offers it the message twice.
		if ( channel != null )
			channel.addElement( sub );
	}

	public static void unsubscribeChannel( String id, korTarget sub ) {
		Vector channel = (Vector) channels.get( id );
		if ( channel != null )
			channel.removeElement( sub );
	}

	//  This allows us to statically bind targets to (hopefully airtight) ids.
	public static void registerTarget( String id, korTarget targ ) {
		// A later registration under the same id replaces the earlier target without notifying it.
		targets.put( id, targ );
		// Destinations record the id they were registered under.
		if ( targ instanceof korDest )
			((korDest) targ).korDest_id = id;
		targ.message( korTarget.MSG_REGISTERED, 0, null );
	}

	//  This removes (and killifies) a statically-bound, identifiable target.
	public static void removeTarget( String id ) {
		korTarget targ = (korTarget) targets.get( id );
		if ( targ != null ) {
			// Only the table changes; a destination still on the stack stays there.
			targets.remove( id );
			targ.message( korTarget.MSG_REMOVED, 0, null );
			System.gc();
		}
	}

	public static korTarget getTarget( String id ) {
		return (korTarget) targets.get( id );
	}

	//  This is used to in case something needs to check to see if a target
	//  exists.
	public static boolean isRegistered( String id ) {
		// Both tables are checked because tossNow accepts either a target id or a channel id.
		if ( targets.get( id ) == null && channels.get( id ) == null )
			return false;
		return true;
	}

	//  illuminate the old, obscure the previous, and prepare the new.
	public static void push( String id, Object arg ) {
		// Input locks now and unlocks only at the end of _push on the handler thread, so keys
		// pressed in between are dropped and key messages already queued are wiped.
		hand.lockInput();
		hand.addMsg( id, MSGKOR_PUSH, 0, arg );
	}

	private static void _push( String id, Object arg ) {

		korDest   dest;

		// Holding the output lock keeps the run loop from dequeuing further messages while the
		// stack changes; unlockOutput wakes it again.
		hand.lockOutput();

		try {
			// The current top, if there is one, gets message 4099 before the new screen arrives;
			// an empty stack throws and this step is skipped.
			dest = (korDest) dstack.firstElement();
			dest._message( 4099, 0, null );
		} catch ( Exception ex ) {}

		// If id is not registered, the old top has still received 4099 but the stack stays
		// unchanged.
		dest = (korDest) targets.get( id );
		// Order matters here: CREATE carries the argument, ACTIVATING runs before insertion,
		// coverage and repaint follow, and ACTIVATED comes only after the new top has painted.
		if ( dest != null ) {
			dest._message( korTarget.MSG_DEST_CREATE, 0, arg );
			dest._message( korTarget.MSG_DEST_ACTIVATING, 0, null );
			dstack.insertElementAt( dest, 0 );


			_obscuredCheck();

			kor.touch();
			kor.update();


			dest._message( korTarget.MSG_DEST_ACTIVATED, 0, null );
			// A destination that answers true to ASK_DEST_RUN gets its own thread running it, with
			// the handle kept in korDest_thread.
			if ( dest._message( korTarget.ASK_DEST_RUN, 0, null ) ) {
				dest.korDest_thread = new Thread( dest );
				dest.korDest_thread.start();
			}
		}
		hand.unlockOutput();
		// Releases the input lock taken in push.
		hand.unlockInput();
	}

	//  Remove the top Destination and illuminate the one below it.
	public static void pop() {
		hand.lockInput();
		hand.addMsg( null, MSGKOR_POP, 0, null );
	}

	private static void _pop() {
		korDest dest;
		hand.lockOutput();
		try {
			// The top is removed before DESTROY, so isActiveDest already reports false for it
			// during its own teardown.
			dest = (korDest) dstack.firstElement();
			dstack.removeElement( dest );
			dest._message( 4099,  0, null );
			dest._message( korTarget.MSG_DEST_DESTROY,  0, null );
			System.gc();
			// If only one screen existed before the pop, this throws NoSuchElementException, the
			// catch skips activation, and the stack ends empty.
			dest = (korDest) dstack.firstElement();
			dest._message( korTarget.MSG_DEST_ACTIVATING,  0, null );
			_obscuredCheck();
			kor.touch();
			kor.update();
			dest._message( korTarget.MSG_DEST_ACTIVATED, 0, null );
		} catch (Exception ex) {}
		hand.unlockOutput();
		hand.unlockInput();
	}

	//  Replaces the top of the Destination stack.
	public static void swap( String id, Object arg ) {
		hand.lockInput();
		hand.addMsg( id, MSGKOR_SWAP, 0, arg );
	}

	private static void _swap( String id, Object arg ) {
		korDest dest;
		hand.lockOutput();
		try {
			// Unlike pop, the new screen is still created when the stack was empty, because the
			// removal step has its own try.
			dest = (korDest) dstack.firstElement();
			dstack.removeElement( dest );
			dest._message( 4099, 0, null );
			dest._message( korTarget.MSG_DEST_DESTROY, 0, null );
			System.gc();
		} catch (Exception ex) {}

		dest = (korDest) targets.get( id );
		if ( dest != null ) {
			dest._message( korTarget.MSG_DEST_CREATE, 0, arg );
			dest._message( korTarget.MSG_DEST_ACTIVATING, 0, null );
			dstack.insertElementAt( dest, 0 );
			_obscuredCheck();
			kor.touch();
			kor.update();
			dest._message( korTarget.MSG_DEST_ACTIVATED, 0, null );
			if ( dest._message( korTarget.ASK_DEST_RUN, 0, null ) ) {
				dest.korDest_thread = new Thread( dest );
				dest.korDest_thread.start();
			}
		}
		hand.unlockOutput();
		hand.unlockInput();
	}

	//  Destroy all Destinations but the one to follow.
	public static void only( String id, Object arg ) {
		hand.lockInput();
		hand.addMsg( id, MSGKOR_ONLY, 0, arg );
	}

	private static void _only( String id, Object arg ) {
		korDest dest;

		hand.lockOutput();
		try {
			// Destinations are destroyed top first until the stack is empty, and then the heap is
			// collected once.
			while ( dstack.size() > 0 ) {
				dest = (korDest) dstack.firstElement();
				dstack.removeElement( dest );
				dest._message( 4099, 0, null );
				dest._message( korTarget.MSG_DEST_DESTROY, 0, null );
			}
			System.gc();
		} catch (Exception ex) {}
		// A null id leaves the stack empty; the stop handler relies on this to tear down every
		// screen.
		dest = (id == null) ? null : (korDest) targets.get( id );
		if ( dest != null ) {
			dest._message( korTarget.MSG_DEST_CREATE, 0, arg );
			dest._message( korTarget.MSG_DEST_ACTIVATING, 0, null );
			dstack.insertElementAt( dest, 0 );
			_obscuredCheck();
			kor.touch();
			kor.update();
			dest._message( korTarget.MSG_DEST_ACTIVATED, 0, null );
			if ( dest._message( korTarget.ASK_DEST_RUN, 0, null ) ) {
				dest.korDest_thread = new Thread( dest );
				dest.korDest_thread.start();
			}
		}
		hand.unlockOutput();
		hand.unlockInput();
	}

	//  Close the application.
	public static void exit() {
		// Stopping is queued, so messages already ahead of it in the queue are delivered first.
		hand.addMsg( null, MSGKOR_STOP, 0, null );
	}

	//  Fixed base height.
	public static int getHeight() { return 208; }

	//  Maps a key code to an input message value; -2 and -1 are the
	//  positive and negative softkeys, 0 means unknown.
	private static int _decodeKey( int code ) {

		// Digit, star and pound keys are matched by key code first, so they are never treated as
		// softkeys or game actions.
		switch ( code ) {
			case Canvas.KEY_STAR:
				return korTarget.KEY_STAR;
			case Canvas.KEY_NUM0:
				return korTarget.KEY_0;
			case Canvas.KEY_NUM1:
				return korTarget.KEY_1;
			case Canvas.KEY_NUM2:
				return korTarget.KEY_2;
			case Canvas.KEY_NUM3:
				return korTarget.KEY_3;
			case Canvas.KEY_NUM4:
				return korTarget.KEY_4;
			case Canvas.KEY_NUM5:
				return korTarget.KEY_5;
			case Canvas.KEY_NUM6:
				return korTarget.KEY_6;
			case Canvas.KEY_NUM7:
				return korTarget.KEY_7;
			case Canvas.KEY_NUM8:
				return korTarget.KEY_8;
			case Canvas.KEY_NUM9:
				return korTarget.KEY_9;
			case Canvas.KEY_POUND:
				return korTarget.KEY_POUND;
		}

		// The config flag decides which physical softkey is positive: with softkey_left_pos true
		// the left key gives -2 and the right gives -1, and false reverses them.
		if ( code == softkey_left )
			return ((softkey_left_pos) ? -2 : -1);
		if ( code == softkey_right )
			return ((softkey_left_pos) ? -1 : -2);

		try {
			// Any other code is tried as a game action; an unmatched action or a throwing lookup
			// gives 0, which keyPressed ignores.
			switch ( hand.getGameAction( code ) ) {
				case Canvas.DOWN:
					return korTarget.KEY_DOWN;
				case Canvas.LEFT:
					return korTarget.KEY_LEFT;
				case Canvas.RIGHT:
					return korTarget.KEY_RIGHT;
				case Canvas.UP:
					return korTarget.KEY_UP;
				case Canvas.FIRE:
					return korTarget.KEY_FIRE;
			}
		} catch (Exception ex) {}
		return 0;
	}

	/**
	 * The single canvas and message thread, created in startApp; the static helpers that use it
	 * dereference it directly.
	 */
	private static korHandler hand;

	/**
	 * Index 0 is the active destination, and higher indices lie beneath it and are painted first.
	 */
	private static Vector  dstack;			// Current destination stack.
	/**
	 * Maps an id to a Vector of subscribed targets.
	 */
	private static Hashtable channels;		// Broadcast channels.
	/**
	 * Maps an id to a target; tossNow checks it before channels.
	 */
	private static Hashtable targets;		// Registered targets.
	public static korRoot root;
	public static int kor_state;
	public static MIDlet midlet;
	public static Display disp;
	private static korSound sound;

	/**
	 * The run loop handles codes below 256 itself; wiped queue slots hold MSGKOR_INVALID, which
	 * matches no case and is skipped.
	 */
	public static final int MSGKOR_INVALID = 0;
	public static final int MSGKOR_PUSH       = 2;
	public static final int MSGKOR_POP		   = 3;
	public static final int MSGKOR_SWAP       = 4;
	public static final int MSGKOR_ONLY       = 5;
	public static final int MSGKOR_PAUSE      = 8;
	public static final int MSGKOR_RESUME     = 9;
	public static final int MSGKOR_PAINT      = 10;
	public static final int MSGKOR_START	   = 11;
	public static final int MSGKOR_STOP       = 12;
	/**
	 * Each active timer is one bit in timers_active, so the slot count has to fit in an int.
	 */
	public static final int MAX_TIMERS 	   = 8;
	public static final int KOR_STATE_RUNNING = 1;
	public static final int KOR_STATE_PAUSED  = 2;
	public static final int KOR_STATE_STOPPED = 3;

	public class korTimer {
		/**
		 * Holds one timer's schedule; it is an inner class, so the handler creates it through its
		 * owner reference.
		 */
		public korTimer( String target_id, Object cookie ) {
			this.target_id = target_id;
			this.cookie    = cookie;
		}

		/**
		 * Both values are clamped to at least 0, and next_ms becomes an absolute wall-clock time:
		 * a delay of 500 at time 10000 gives 10500, and an interval of 0 makes the timer fire
		 * once.
		 */
		public void setup( long delay_ms, long int_ms ) {
			if ( delay_ms < 0 )	delay_ms = 0;
			next_ms = System.currentTimeMillis() + delay_ms;
			if ( int_ms < 0 )	int_ms = 0;
			interval_ms = int_ms;
		}

		long    next_ms;
		long    interval_ms;
		/**
		 * The wall-clock time of the last suspend, which resumeTimer uses to shift next_ms.
		 */
		long    suspended_ms;
		String  target_id;
		Object  cookie;
		/**
		 * live means scheduled; a suspended timer stays live but drops out of timers_active.
		 */
		boolean live;
		boolean suspended;
	}


	static class korHandler extends Canvas implements Runnable {
		/**
		 * These parallel arrays form the ring queue: q_add is the next write slot, q_get is the
		 * next read slot, and equal indices mean the queue is empty.
		 */
		String[] q_target;
		int[]    q_msg;
		int[]    q_msgdata;
		Object[] q_obj;

		int q_add, q_get;
		final int q_size = 16;
		/**
		 * The mask wraps indices correctly only because q_size is a power of two.
		 */
		final int q_mask = q_size - 1;

		/**
		 * time accumulates elapsed milliseconds across updateTime calls, and time_last is the
		 * wall-clock reading at the last update.
		 */
		long time, time_last;
		int timers_next;
		int timers_active;
		korTimer[] timers;
		/**
		 * Only update sets this, which lets paint tell a framework repaint from a system-initiated
		 * one.
		 */
		boolean update_auth;
		boolean dirty;
		private final kor owner;

		korHandler( kor owner ) {
			this.owner = owner;
			timers  = new korTimer[MAX_TIMERS];
			update_auth = false;
			q_target = new String[q_size];
			q_msg    = new int[q_size];
			q_msgdata = new int[q_size];
			q_obj = new Object[q_size];

			timers_next = -1;
			this.updateTime();
			// updateTime ran while time_last was 0, so time is reset here to count from now.
			time = 0;
		}

		int lock_input;
		/**
		 * This is a count, not a flag: nested locks need the same number of unlocks, and unlocking
		 * at zero does nothing.
		 */
		synchronized public void lockInput() {
			lock_input++;
			this.wipeKeyMessages();
		}
		synchronized public void unlockInput() {
			if ( lock_input > 0 ) lock_input--;
		}

		int lock_output;
		synchronized public void lockOutput() {
			lock_output++;
		}
		synchronized public void unlockOutput() {
			if ( lock_output > 0 ) {
				lock_output--;
				// The run loop is woken only when the last lock is released, and then it resumes
				// dequeuing.
				if ( lock_output <= 0 )
					this.notify();
			}
		}

		protected void showNotify() {
			// Repaints on becoming visible, which also covers any update skipped while hidden.
			kor.touch();
			kor.update();

			if ( uses_showhide )
				addMsg( null, MSGKOR_RESUME, 0, null );
		}

		protected void hideNotify() {
			if ( uses_showhide )
				addMsg( null, MSGKOR_PAUSE, 0, null );
		}

		//  Paint.
		protected void paint( Graphics g ) {
			//  Don't let the real paint() method in unless you know what you're doing.
			if ( ! update_auth ) {
				// A system repaint just queues one MSGKOR_PAINT if none is pending, so the real
				// drawing happens on the handler thread through update.
				for ( int i = 0; i < q_size; i++ ) {
					if ( q_msg[i] == MSGKOR_PAINT )
						return;
				}
				addMsg( null, MSGKOR_PAINT, 0, null );
				return;
			}

			try {

				if ( dirty ) {
					// A full repaint draws every uncovered destination from the bottom of the
					// stack up, touching each one, and then draws the softkey skin.
					for ( int i = dstack.size() - 1; i >= 0; i-- ) {
						korDest dest = (korDest) dstack.elementAt( i );
						if ( ! dest.isObscured() ) {
							dest.touch();
							dest._paint( g );
						}
					}
					korSoftKeySkin skin = korSoftKeySkin.getInstalledSkin();
					if ( skin != null )
						skin._update( g );
					dirty = false;
				} else {
					korSoftKeySkin skin = korSoftKeySkin.getInstalledSkin();
					int maxy = 0;
					// bot is the boundary above the softkey bar: with a 20-pixel skin and an
					// active screen that has soft keys it is 188, otherwise it is 208.
					int bot  = kor.getHeight() - ((skin != null && kor.getActiveDest().hasSoftKeys()) ? skin.getHeight() : 0);
					boolean paint_under = false;

					for ( int i = dstack.size() - 1; i >= 0; i-- ) {
						korDest dest = (korDest) dstack.elementAt( i );
						// Once one screen paints, every uncovered screen above it repaints too,
						// since the lower paint may have drawn over it.
						if ( (dest.isDirty() || paint_under) && ! dest.isObscured() ) {
							if ( paint_under )
								dest.touch();
							int y = dest._paint( g );
							paint_under = true;
							// The skin is redrawn only if some painted screen reports a bottom y
							// past bot.
							if ( y > bot )
								maxy = 1;
						}
					}
					if ( maxy != 0 && skin != null )
						skin._update( g );
				}

			} catch (Exception ex) {}

		}

		protected void keyPressed( int code ) {
			if ( lock_input == 0 ) {
				int msg = _decodeKey( code );
				// Positive codes are ordinary keys, broadcast down the stack; -2 and -1 become
				// softkey messages sent to the active destination by its id.
				if ( msg > 0 )		// true key
					addMsg( null, korTarget.MSG_KEY_PRESSED, msg, null );
				else
					switch ( msg ) {
						case -2: {
							korDest dest = getActiveDest();
							// A softkey without a label does nothing; otherwise the destination
							// gets MSG_SOFTKEY_POS and, if it maps the softkey to a key, a key
							// press with that code as well.
							if ( dest.getPosSoftLabel() != null ) {
								addMsg( dest.getID(), korTarget.MSG_SOFTKEY_POS, 0, null );
								msg = dest.getPosSoftKey();
								if ( msg != 0 )
									addMsg( dest.getID(), korTarget.MSG_KEY_PRESSED, msg, null );
							}
							} break;
						case -1: {
							korDest dest = getActiveDest();
							if ( dest.getNegSoftLabel() != null ) {
								addMsg( dest.getID(), korTarget.MSG_SOFTKEY_NEG, 0, null );
								msg = dest.getNegSoftKey();
								if ( msg != 0 )
									addMsg( dest.getID(), korTarget.MSG_KEY_PRESSED, msg, null );
							}
							} break;
					}
			}
		}

		protected void keyReleased( int code ) {
			if ( lock_input == 0 ) {
				int msg = _decodeKey( code );
				if ( msg > 0 )		// true key
					addMsg( null, korTarget.MSG_KEY_RELEASED, msg, null );
			}
		}

		synchronized public void addMsg( String target, int msg, int msg_data, Object obj ) {
			// One slot always stays empty to tell full from empty, so the queue holds 15 messages;
			// when it is full the new message is dropped without any signal.
			int i = (q_add + 1) & q_mask;
			if ( i == q_get ) return;
			q_target[q_add] = target;
			q_msg[q_add] = msg;
			q_msgdata[q_add] = msg_data;
			q_obj[q_add] = obj;
			q_add = i;
			// Wakes the run loop if it is waiting.
			this.notify();
		}

		synchronized public int requestTimer( String target, Object cookie ) {
			// Returns the index of the first free slot, or -1 when all MAX_TIMERS slots are taken.
			for ( int i = 0; i < MAX_TIMERS; i++ )
				if ( timers[i] == null ) {
					timers[i] = owner.new korTimer( target, cookie );
					return i;
				}
			return -1;
		}

		synchronized public void releaseTimer( int i ) {
			this.unscheduleTimer( i );
			timers[i] = null;
		}

		synchronized public void scheduleTimer( int i, long delay_ms, long int_ms ) {
			korTimer timer = timers[i];
			if ( timer != null ) {
				timer.setup( delay_ms, int_ms );
				timer.live  = true;
				timer.suspended = false;
				// Clears any MSG_TIMER for this slot that is still queued from the old schedule.
				this.wipeTimerMessages( i );
				this.timers_active |= (1 << i);
				// timers_next is kept pointing at the active timer due earliest, or -1 when there
				// is none.
				timers_next = this.findNextTimer();
				this.notify();
			}
		}

		synchronized public void unscheduleTimer( int i ) {
			korTimer timer = timers[i];
			if ( timer != null ) {
				if ( timer.live ) {
					timers[i].live = false;
					this.timers_active &= ~(1 << i);
					this.wipeTimerMessages( i );
					if ( timers_next == i )
						timers_next = this.findNextTimer();
				}
			}
		}

		//  Shifts all active timers by the given delta.
		synchronized public void adjustTimerSchedules(long delta_ms) {
		    int i;
			// Walks the active bitmask one bit per slot, shifting right after each step.
			int actives = timers_active;

			// Adding the same delta to every active timer keeps their order, so timers_next stays
			// valid.
			if (actives <= 0) return; // nothing to do

		    for (i = 0; i < MAX_TIMERS; i++) {
		    	if ((actives & 0x01) == 1) {
		    		timers[i].next_ms += delta_ms;
		    	}
		    	actives = actives >>> 1;
		    }
		}

		synchronized public void suspendTimer( int i ) {
			korTimer timer = timers[i];
			if ( timer != null ) {
				if ( ! timer.suspended ) {
					timer.suspended = true;
					timer.suspended_ms = System.currentTimeMillis();
					this.timers_active &= ~(1 << i);
					if ( timers_next == i )
						timers_next = this.findNextTimer();
				}
			}
		}

		synchronized public void resumeTimer( int i ) {
			korTimer timer = timers[i];
			if ( timer != null ) {
				if ( timer.suspended ) {
					timer.suspended = false;
					// Shifts the due time by the length of the suspension: due at 5000, suspended
					// at 4000 and resumed at 7000 gives 8000.
					timer.next_ms = timer.next_ms - timer.suspended_ms + System.currentTimeMillis();
					// A timer that was cancelled while suspended stays inactive.
					if ( timer.live ) {
						this.timers_active |= (1 << i);
						timers_next = this.findNextTimer();
					}
					this.notify();
				}
			}
		}

		int findNextTimer() {
		    int i, next = -1;
		    long d;
			int actives = timers_active;

			if (actives <= 0) return(-1); // nothing to do

		    // This is the starting bound for the minimum search, and ties keep the lower slot
		    // index.
		    long time = 1152921504606846975L;
		    korTimer t = null;
		    for (i = 0; i < MAX_TIMERS; i++) {
		    	if ((actives & 0x01) == 1) {
		    		t = timers[i];
		    		d = t.next_ms;
		    		if (d < time) {
		    			next = i;
		    			time = d;
		    		}
		    	}
		    	actives = actives >>> 1;
		    }
		    return(next);
		}

		void wipeTimerMessages( int i ) {
			for ( int q = 0; q < q_size; q++ ) {
				// Wiped slots stay in the ring as MSGKOR_INVALID, so the queue indices are not
				// disturbed.
				if ( q_msg[q] == korTarget.MSG_TIMER &&
						q_msgdata[q] == i ) {
					q_target[q] = null;
					q_msg[q]    = MSGKOR_INVALID;
					q_obj[q]    = null;
				}
			}
		}

		void wipeKeyMessages() {
			for ( int q = 0; q < q_size; q++ ) {
				// Masking off the two low bits matches every code that shares MSG_KEY_PRESSED's
				// upper bits, so the group of up to four key codes around it is wiped together.
				if ( (q_msg[q] & ~3) == korTarget.MSG_KEY_PRESSED ) {
					q_target[q] = null;
					q_msg[q]    = MSGKOR_INVALID;
					q_obj[q]    = null;
				}
			}
		}

		public void updateTime() {
			long t = System.currentTimeMillis();
			time += t - time_last;
			time_last = t;
		}

		public long getTime() {
			long t = System.currentTimeMillis();
			// Returns the counter plus the time since the last update without changing state;
			// after a resume the paused span is excluded, because time_last is reset there.
			return ( time + (t - time_last) );
		}

		public void run() {

			int msg;
			String target;

			korTimer timer;

			while ( true ) {
				// The loop waits when the queue is empty or output is locked, and the whole
				// wait-and-fire step holds the handler's monitor.
				if ( q_get == q_add || lock_output > 0 ) synchronized (this) {
					try {
						long sleep_ms = 0;
						// With input locked or no timer pending, sleep_ms stays 0 and wait(0)
						// blocks until notify; an overdue timer gives -1, so the wait is skipped.
						if ( lock_input == 0 && timers_next >= 0 ) {
							sleep_ms = timers[timers_next].next_ms - System.currentTimeMillis();
							if ( sleep_ms < 1 )
								sleep_ms =  -1;
						}
						if ( sleep_ms >= 0 && ( q_get == q_add || lock_output > 0 ) )
							this.wait( sleep_ms );
					} catch ( Exception ex ) {}

					//  Fire the next timer if it is due.
					if ( lock_input == 0 && timers_next >= 0 ) {
						timer = timers[timers_next];
						if ( System.currentTimeMillis() >= timer.next_ms ) {
							// The timer index travels as the message data, which is how
							// wipeTimerMessages finds these messages later.
							addMsg( timer.target_id, korTarget.MSG_TIMER, timers_next, timer.cookie );
							synchronized (this) {
								// A repeating timer advances by exactly one interval from its last
								// due time, so lateness does not build up; a one-shot timer goes
								// inactive.
								if ( timer.interval_ms > 0 )
									timer.next_ms += timer.interval_ms;
								else {
									timer.live = false;
									timers_active &= ~(1 << timers_next);
								}
								timers_next = findNextTimer();
							}
						}
					}
				} else {
					// Each slot is cleared as it is consumed, so paint's scan for a pending
					// MSGKOR_PAINT sees only unread messages.
					target = q_target[q_get];
					q_target[q_get] = null;
					msg = q_msg[q_get];
					q_msg[q_get] = MSGKOR_INVALID;
					int msg_data = q_msgdata[q_get];
					Object msg_obj = q_obj[q_get];
					q_obj[q_get] = null;
					q_get = (q_get + 1) & q_mask;
					// Codes of 256 and up are application messages, and a repaint follows only if
					// one of their handlers called touch.
					if ( msg >= 256 ) {
						//  Everything else goes to the targets.
						tossNow( target, msg, msg_data, msg_obj );
						if ( needs_update )
							kor.update();
					} else
					switch ( msg ) {
						case MSGKOR_PUSH:
							kor._push( target, msg_obj ); break;
						case MSGKOR_POP: kor._pop();   break;
						case MSGKOR_SWAP:
							kor._swap( target, msg_obj );  break;
						case MSGKOR_ONLY:
							kor._only( target, msg_obj );	break;
						case MSGKOR_PAUSE:
							if ( kor_state == KOR_STATE_RUNNING ) {
								// updateTime banks the time so far, and the input lock also stops
								// timers from firing until resume.
								updateTime();
								lockInput();
								sound.pause();
								kor.tossNow( null, korTarget.MSG_PAUSE, 0, null );
								kor_state = KOR_STATE_PAUSED;
							}
							break;
						case MSGKOR_RESUME:
							if ( kor_state == KOR_STATE_PAUSED ) {
								long t = System.currentTimeMillis();
								// rsd_ms is the paused span: pausing at 1000 with a timer due at
								// 1500 and resuming at 4000 gives 3000, which moves the timer to
								// 4500, so 500 ms still remain.
								long rsd_ms = t - time_last;
								time_last   = t;
								this.adjustTimerSchedules(rsd_ms);
								kor.tossNow( null, korTarget.MSG_RESUME, 0, new Long( rsd_ms ) );
								unlockInput();
								sound.resume();
								kor.touch();
								kor_state = KOR_STATE_RUNNING;
							}
							break;
						case MSGKOR_PAINT:
							kor.touch();
							kor.update();
							break;
						case MSGKOR_START:
							// The startup target is registered on the handler thread; its push is
							// queued and handled on a later turn of the loop.
							kor.registerTarget( "KORSTARTUP", new korStartup() );
							kor.push( "KORSTARTUP", null );
							break;
						case MSGKOR_STOP:
							try {
								lockInput();
								lockOutput();

								//  Clear everything like crazy!
								kor._only( null, null );
								sound.destroy();
								sound = null;
								kor_state = KOR_STATE_STOPPED;

								//  Tell all the targets to die.
								Enumeration targs = kor.targets.elements();
								while ( targs.hasMoreElements() )
									((korTarget) targs.nextElement()).message( korTarget.MSG_REMOVED, 0, null );

								//  Clear and notify.
								kor.targets.clear();
								kor.midlet.notifyDestroyed();
								Display.getDisplay( midlet ).setCurrent( null );
							} catch ( Exception ex ) {}
							// Returning ends the handler thread, and nothing drains the queue
							// after that.
							return;
					}
				}
			}
		}

	}


 	/**
 	 * Requests a full repaint at the next paint and flags pending work for the loop's update
 	 * check.
 	 */
 	public static void touch() { hand.dirty = true; needs_update = true; }

	public static boolean needs_update;

 	public static void update() {

		// While the canvas is hidden nothing is drawn and needs_update stays set.
		if ( ((Displayable) hand).isShown() ) {
			needs_update = false;

			hand.update_auth = true;
			hand.repaint();

			// serviceRepaints makes paint run before update_auth is cleared, so the paint sees the
			// authorization.
			hand.serviceRepaints();
			hand.update_auth = false;
		}
	}


	//  Obscured-check.
	//  This determines which destinations should be painted.  Set off every
	//  time a new destination is loaded in.
	public static void _obscuredCheck() {
		korDest dest;
		korDest cmp;

		// Only destinations above a given one (lower indices) can cover it, and only opaque ones
		// count.
		for ( int i = dstack.size() - 1; i >= 0; i-- ) {
			dest = (korDest) dstack.elementAt( i );
			long dest_bounds = dest.getBounds();
			boolean obsc = false;
			for ( int j = i - 1; j >= 0; j-- ) {
				cmp = (korDest) dstack.elementAt( j );
				if ( cmp.isOpaque() ) {
					 long cmp_bounds = cmp.getBounds();
					// Bounds are packed as four 16-bit fields in a long, each compared in place
					// under its mask; dest counts as covered when its two upper fields are at
					// least cmp's and its two lower fields are at most cmp's.
					if (((dest_bounds & 0xffff000000000000L) >= (cmp_bounds & 0xffff000000000000L)) &&
							((dest_bounds & 0xffff00000000L) >= (cmp_bounds & 0xffff00000000L)) &&
							((dest_bounds & 0xffff0000L) <= (cmp_bounds & 0xffff0000L)) &&
							((dest_bounds & 0xffffL) <= (cmp_bounds & 0xffffL))) {
						obsc = true; break;
					}
				}
			}
			dest._setObscured( obsc );
		}
	}

	public static int getWidth() { return hand.getWidth(); }

	public static int getHeightWithoutSoftKeys() {
		korSoftKeySkin skin = korSoftKeySkin.getInstalledSkin();
		// Uses the real canvas height, unlike getHeight.
		int height = hand.getHeight();
		if ( skin != null )
			height -= skin.getHeight();
		return height;
	}

	/**
	 * Delivery is queued here, whereas tossNow delivers at once on the calling thread.
	 */
	public static void toss( String target, int msg, int msg_arg, Object msg_obj ) {
		hand.addMsg( target, msg, msg_arg, msg_obj );
	}

	public static boolean tossNow( String target, int msg, int msg_arg, Object msg_obj ) {
		korTarget targ;
		// A named id is looked up as a target first and then as a channel, and only a direct
		// target's answer is returned.
		if ( target != null ) {
			targ = (korTarget) targets.get( target );
			if ( targ != null ) {
				if ( targ instanceof korDest )
					return ((korDest) targ)._message( msg, msg_arg, msg_obj );
				else
					return targ.message( msg, msg_arg, msg_obj );
			}
			Vector chan = (Vector) channels.get( target );
			if ( chan != null ) {
				int count = chan.size();
				// Subscribers are tried in order until one returns true.
				for ( int i = 0; i < count; i++ )
					if ( ((korTarget) chan.elementAt( i )).message( msg, msg_arg, msg_obj ) )
						break;
			}
		} else {
			// A null target offers the message to each destination from the top down until one
			// consumes it.
			int count = dstack.size();
			for ( int i = 0; i < count; i++ )
				if ( ((korDest) dstack.elementAt( i ))._message( msg, msg_arg, msg_obj ) )
					break;
		}
		return false;
	}

	public static int requestTimer( String msg_target, Object msg_obj ) { return hand.requestTimer( msg_target, msg_obj ); }
	public static void releaseTimer( int timer ) { hand.releaseTimer( timer ); }
	public static void scheduleTimer( int timer, long delay, long interval ) { hand.scheduleTimer( timer, delay, interval ); }
	public static void cancelTimer( int timer ) { hand.unscheduleTimer( timer ); }
	public static void suspendTimer( int timer ) { hand.suspendTimer( timer ); }
	public static void resumeTimer( int timer ) { hand.resumeTimer( timer ); }

	public static long getTime() { return hand.getTime(); }


	public static String getLocale() { return kor.locale; }
    private static Hashtable strings;
    public static String locale;

	/**
	 * Returns null for an id missing from the loaded tables.
	 */
	public static String getString( int id ) { return (String) strings.get( new Integer( id ) ); }

	public static void loadStrings() {
		try {
			// English is loaded first as the base, and a second locale file overwrites matching
			// keys, so missing translations fall back to English.
			locale = "en";
			loadStrings( locale );

			String name = midlet.getAppProperty( "Force-Locale" );
			// Force-Locale is used whole when it has at least two characters; otherwise the
			// platform locale's first two letters are used, so "fr-FR" gives "fr".
			if ( name == null || name.length() < 2 ) {
				name = System.getProperty( "microedition.locale" );
				if ( name != null )
					name = name.substring(0, 2).toLowerCase();
			}

			if ( name != null && ! name.equals( "en" ) ) {
				// locale changes only if that file opened.
				if ( loadStrings( name ) )
					locale = name;
			}
		} catch ( Exception ex ) {}
	}

	//  Load .lcs string file.
	private static boolean loadStrings(String file) {
		korInputStream dis;

		// Returns false only when the file cannot be opened.
		dis = korData.loadFileAsStream(file + ".lcs");
		if (dis == null)
			return (false);
		DataInputStream in = new DataInputStream(dis);
		short key;

		try {
			// Each record is a short key followed by a UTF string, and key 0 ends the list;
			// reaching the end of the data throws, and the catch still reports success with the
			// strings read so far.
			while (true) {
				//  Get key.
				key = in.readShort();
				if (key == 0) break;
				strings.put(new Integer(key), in.readUTF());
			}
			in.close();
		}
		catch (Exception ex) { try { in.close(); } catch (Exception e) {} return (true); }
		return (true);
	}

	public static boolean softkey_left_pos;
	private static boolean uses_showhide;
	private static int softkey_left;
	private static int softkey_right;

	public static void loadConfig() {

		InputStream is;
		DataInputStream dis;

		try {
			is = korData.loadFileAsStream( "device.cfg" );
			dis = new DataInputStream( is );
			softkey_left  = dis.readInt();
			softkey_right = dis.readInt();
			korSound.setSoundOnOff( dis.readByte() == 1 );
			korSound.setMusicOnOff( dis.readByte() == 1 );
			korSound.setVibrationOnOff( dis.readByte() == 1 );
			uses_showhide = dis.readByte() == 1;
			softkey_left_pos = dis.readByte() == 1;
			dis.close();
			is.close();
		} catch ( Exception ex ) {}

	}


}
