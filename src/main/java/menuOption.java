/**
 * Options menu that serves both as the main-menu options screen and as the in-game pause screen,
 * picked by the Integer tag passed as data on MSG_DEST_CREATE. Create fills the title and item
 * list for that tag, then rewrites items 2 and 3 to show the current sound and tutorial state. A
 * selection either pushes another screen chosen by item index and tag, toggles and saves a
 * preference in place, or closes the menu. Closing always goes through popMenu, which schedules
 * exit_timer and starts the pop animation; the MSG_TIMER case then ends popping and pops the
 * screen. The static tag is shared by every instance and returns to TAG_NONE on destroy.
 */
public class menuOption extends destMenu
{
	/** menu tags **/
	static public final int TAG_NONE		       	    = -1;
	static public final int TAG_MAIN					= 0;
	static public final int TAG_GAME					= 1;
	/********************************************************************************************/
	public int exit_timer		            			    = -1;
	
	/********************************************************************************************/
	/********************************************************************************************/

	public static int tag = TAG_NONE;
		
	// class constructor
	public menuOption(int Type)	    
	{ 		
		mType	= Type;		
	}
	
	/**
	 * Single entry point for framework messages: data carries the Integer tag on create, param
	 * carries the selected item index on selection and the timer id on MSG_TIMER.
	 */
	public void menuAction(int message, int param, Object data)
	{
		switch (message)
		{
		case MSG_SOFTKEY_NEG:
				// The guard stops a second back press from rescheduling the timer and restarting
				// the pop while one is already running.
				if (!isPopping())
					popMenu();
			break;

		// initialize
		case MSG_DEST_CREATE:

			// give it 200 milliseconds to pop it's position
			if (exit_timer<0) 	exit_timer 		= kor.requestTimer(null, "exit_timer");

			// these are static and so tags are reset at the exit of the menu.
			tag = ((Integer)data).intValue();
			
			// Both lists keep sound at index 2 and tutorial at index 3; the label refresh below
			// and selection cases 2 and 3 depend on that layout.
			switch(tag)
			{
				case TAG_MAIN:
					menuTitle = kor.getString(blocksDefine.OPTIONS);
					menuItems = new String[] { kor.getString(blocksDefine.REC_OPTIONS), kor.getString(blocksDefine.RESET_OPTIONS), 
							                kor.getString(blocksDefine.SOUND_ON), kor.getString(blocksDefine.TUTORIAL_ON), kor.getString(blocksDefine.DONE) };
					break;

				case TAG_GAME:
					menuTitle = kor.getString(blocksDefine.PAUSE);
					menuItems = new String[] { kor.getString(blocksDefine.HELP_MAINMENU), kor.getString(blocksDefine.RESET_OPTIONS), 
							                kor.getString(blocksDefine.SOUND_ON), kor.getString(blocksDefine.TUTORIAL_ON), kor.getString(blocksDefine.RETURN_TO_GAME), kor.getString(blocksDefine.QUIT) };					
					break;

			}

			// checks current state of audio and tutorial
			menuItems[2] = korSound.isSoundOn() ? kor.getString(blocksDefine.SOUND_ON) : kor.getString(blocksDefine.SOUND_OFF);
			// The sound label follows korSound's live state, while the tutorial label follows the
			// PREFS_MASK_TUTORIAL bit of the shared blocksGame.preferences.
			menuItems[3] = ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0) ? kor.getString(blocksDefine.TUTORIAL_ON) : kor.getString(blocksDefine.TUTORIAL_OFF);
			
			setNegSoftLabel(kor.getString(blocksDefine.BACK));
			break;

		// release
		case MSG_DEST_DESTROY:					
			// clean up my timers and tags
			kor.cancelTimer(exit_timer);
			// Clearing the static tag keeps a later menu from acting on this menu's mode.
			tag 		= TAG_NONE;			
			menuItems 	= null;
			menuTitle	= null;

			System.gc();
			break;

		// timer fired
		case MSG_TIMER:
		
			// the exit timer has fired: finish popping and leave the menu
			if( param == exit_timer )
			{
				// The timer is cancelled after popping ends so it cannot fire again and trigger a
				// second kor.pop().
				endPopping();
				kor.cancelTimer(exit_timer);
				kor.pop();																		
			}
			break;

		// item selected
		case MSG_WIDGET_MENU_ITEMSELECTED:			
			// The meaning of an index depends on tag: index 0 opens the record text screen from
			// the main menu but the help prompt from the game.
			switch( param )
			{
				// help
				case 0:
					switch(tag)
					{
					    default:
					        break;

						case TAG_MAIN:
							kor.push("destText",new Integer(destText.TAG_RECORD));																										
							break;
						case TAG_GAME:
							kor.push("menuPrompt",new Integer(menuPrompt.TAG_HELP));									
							break;
					}
					break;

				// reset
				case 1:		
					switch(tag)
					{
					    default:
					        break;
					    case TAG_MAIN:
							kor.push("menuPrompt",new Integer(menuPrompt.TAG_RESET1));	
							break;
						case TAG_GAME:
							kor.push("menuPrompt",new Integer(menuPrompt.TAG_RESET2));	
							break;
					}
					break;

				// sound on/off
				case 2:		
					{
						// Indexed by tag, so TAG_MAIN (0) plays "Theme" and TAG_GAME (1) plays
						// "DropWild" when sound is switched on.
						String[] soundarray = { "Theme", "DropWild" };
						if (!korSound.isSoundOn())
						{
							// Sound and music are switched together, and the PREFS_MASK_SOUND bit
							// is set so the saved preferences match the audio state.
							korSound.setSoundOnOff(true);
                            korSound.setMusicOnOff(true);
							blocksGame.preferences |= blocksGame.PREFS_MASK_SOUND;
							menuItems[2] = kor.getString(blocksDefine.SOUND_ON);
							korSound.play(soundarray[tag]);
							if (tag == TAG_MAIN)
								menuMain.music_playing = true;
						}
						else
						{
							// Playback is stopped before sound is disabled, so nothing keeps
							// playing once the label reads off.
							korSound.stop();
							korSound.setSoundOnOff(false);
                            korSound.setMusicOnOff(false);
							blocksGame.preferences &= ~blocksGame.PREFS_MASK_SOUND;
							menuItems[2] = kor.getString(blocksDefine.SOUND_OFF);
							if (tag == TAG_MAIN)
								menuMain.music_playing = false;
						}
						// Saved after either branch so the toggle survives a restart.
						blocksGame.savePrefs();
						touch();
					}
					break;		

				// tutorial on/off
				case 3:
					// Flips one bit: with the tutorial bit set it is cleared and the label becomes
					// TUTORIAL_OFF, otherwise it is set and the label becomes TUTORIAL_ON.
					if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0)
					{
						blocksGame.preferences &= ~blocksGame.PREFS_MASK_TUTORIAL;
						menuItems[3] = kor.getString(blocksDefine.TUTORIAL_OFF);
					}
					else
					{
						blocksGame.preferences |= blocksGame.PREFS_MASK_TUTORIAL;
						menuItems[3] = kor.getString(blocksDefine.TUTORIAL_ON);
					}
					blocksGame.savePrefs();
					touch();
					break;

				// Index 4 is DONE in the main list and RETURN_TO_GAME in the game list; both close
				// the menu the same way.
				case 4:		
					popMenu();
					break;

				// Only the game list has a sixth item (QUIT), and the tag check repeats that
				// limit.
				case 5:	
				    if( tag == TAG_GAME )
						kor.push("menuPrompt",new Integer(menuPrompt.TAG_EXIT2));	
					break;
			}
			break;
		}
	}	

	public void popMenu()
	{		
		// Tells blocksGame that control is coming back from this menu during a game, before the
		// timed pop begins.
		if( tag == TAG_GAME )
		    blocksGame.bBackFromOptions = true;
		kor.scheduleTimer(exit_timer,200,200);
		startPopping();						
	}
}
