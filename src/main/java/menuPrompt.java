/**
 * Prompt screen whose captions, choices and actions are all selected by a static tag received as
 * Integer data on MSG_DEST_CREATE. Create fills menuItems and menuCaption for the tag; a selection
 * at index 0 or 1 then performs that tag's action, such as exiting, ending the game, resetting
 * preferences, opening a browser, setting the game mode, or swapping to another prompt. After that
 * switch, TAG_HELP swaps to a text screen named by the chosen index, and TAG_PLAY starts a game
 * through the preloader. Prompts can chain: TAG_LOAD_GAME index 0 swaps to TAG_LOAD, whose index 0
 * swaps to TAG_PLAY.
 */
public class menuPrompt extends destMenu
{
	/** menu tags **/
	static public final int TAG_NONE		       	    = -1;

	static public final int TAG_EXIT1					= 0;
	static public final int TAG_EXIT2					= 1;
	static public final int TAG_LOAD					= 2;
	static public final int TAG_MOREGAME				= 3;
	static public final int TAG_PLAY					= 4;
	static public final int TAG_RESET1					= 5;
	static public final int TAG_RESET2					= 6;
	static public final int TAG_HELP					= 7;
	static public final int TAG_LOAD_GAME				= 8;

	/********************************************************************************************/	
	/********************************************************************************************/

	public static int tag = TAG_NONE;

	/**
	 * Scratch byte used only by TAG_RESET2 to carry some preference bits across a reset.
	 */
	byte prefs;

	// class constructor
	public menuPrompt(int Type)
	{
		mType	= Type;
	}

	public void menuAction(int message, int param, Object data)
	{
		switch (message)
		{

		case MSG_SOFTKEY_NEG:
			kor.pop();
			break;

		// initialize
		case MSG_DEST_CREATE:

			// get the tag from the first message
			tag = ((Integer)data).intValue();
			// Default soft-key labels are set before the tag switch; TAG_EXIT1 overrides the
			// positive label with an empty string and every other tag keeps a single space.
			setPosSoftLabel(" ");
			setNegSoftLabel(kor.getString(blocksDefine.BACK));

			switch(tag)
			{

				case TAG_EXIT1:
					menuItems	= new String[] { kor.getString(blocksDefine.YES), kor.getString(blocksDefine.NO) };
					menuCaption	= new String[] { kor.getString(blocksDefine.EXIT_PROMPT) };
					setPosSoftLabel("");
					setNegSoftLabel(kor.getString(blocksDefine.BACK));
					break;

				case TAG_EXIT2:
					menuItems	= new String[] { kor.getString(blocksDefine.YES), kor.getString(blocksDefine.NO) };
					menuCaption	= new String[] { kor.getString(blocksDefine.QUIT_GAME_1), kor.getString(blocksDefine.QUIT_GAME_2) };
					break;				

				case TAG_LOAD:
					menuItems	= new String[] { kor.getString(blocksDefine.YES), kor.getString(blocksDefine.NO) };
					menuCaption	= new String[] { kor.getString(blocksDefine.ERASE_OK_1), kor.getString(blocksDefine.ERASE_OK_2) };
					break;

				// Index 0 (new game) swaps to the TAG_LOAD confirmation and index 1 (continue)
				// loads the saved game.
				case TAG_LOAD_GAME:
					menuItems	= new String[] { kor.getString(blocksDefine.NEW_GAME_PROMPT), kor.getString(blocksDefine.CONTINUE_PROMPT) };
					menuCaption	= new String[] { kor.getString(blocksDefine.CONTINUE_PROMPT) };
					break;
					
				// Both values come from MIDlet application properties. A missing link throws into
				// the catch, which sets a fallback link and marks it inactive; a missing
				// activeMoreGamesLink makes toUpperCase throw, which also lands there and replaces
				// even a link that was found.
				case TAG_MOREGAME:
					try
					{
						moreGamesLink 			= kor.midlet.getAppProperty("moreGamesLink");
						if (moreGamesLink == null)
							throw new Exception();
						if (kor.midlet.getAppProperty("activeMoreGamesLink").toUpperCase().equals("TRUE"))
							activeMoreGamesLink	= true;
					}
					catch (Exception e)
					{
						moreGamesLink 			= "WWW.GAMES.EXAMPLE";
						activeMoreGamesLink 	= false;
					}

					if (activeMoreGamesLink)
					{
						menuItems	= new String[] { kor.getString(blocksDefine.OK), kor.getString(blocksDefine.LATER) };
						// German and Italian spread the message over three caption lines; other
						// locales use two.
						if (kor.getLocale().equals("de") || kor.getLocale().equals("it"))
							menuCaption	= new String[] { kor.getString(blocksDefine.MORE_GAMES_1), kor.getString(blocksDefine.MORE_GAMES_2), kor.getString(blocksDefine.MORE_GAMES_3) };
						else
							menuCaption	= new String[] { kor.getString(blocksDefine.MORE_GAMES_1), kor.getString(blocksDefine.MORE_GAMES_2) };
					}
					else
					{
						menuItems	= new String[] { kor.getString(blocksDefine.OK) };
						// With an inactive link only OK is offered, and the caption shows the link
						// in upper case below a blank line.
						menuCaption	= new String[] { " ", kor.getString(blocksDefine.MORE_GAMES_INACTIVE), moreGamesLink.toUpperCase() };
					}
					break;

				case TAG_PLAY:
					menuItems	= new String[] { kor.getString(blocksDefine.SPEED_MODE), kor.getString(blocksDefine.MARATHON_MODE) };
					menuCaption	= new String[] { kor.getString(blocksDefine.SELECT_MODE), kor.getString(blocksDefine.SELECT_MODE_2) };
					break;				

				case TAG_RESET1:
					menuItems	= new String[] { kor.getString(blocksDefine.YES), kor.getString(blocksDefine.NO) };
					menuCaption	= new String[] { kor.getString(blocksDefine.RESET_PROMPT_1), kor.getString(blocksDefine.RESET_PROMPT_2) };
					break;

				case TAG_RESET2:
					menuItems	= new String[] { kor.getString(blocksDefine.YES), kor.getString(blocksDefine.NO) };
					// Spanish gets an opening inverted question mark in front of the caption.
					if ( kor.getLocale().equals("es") )
						menuCaption	= new String[] { "¿"+kor.getString(blocksDefine.RESET_PROMPT_2) };
					else
						menuCaption	= new String[] { kor.getString(blocksDefine.RESET_PROMPT_2) };
					break;				
				
				case TAG_HELP:
					menuItems	= new String[] { kor.getString(blocksDefine.SPEED_MODE), kor.getString(blocksDefine.MARATHON_MODE) };
					menuCaption	= new String[] { kor.getString(blocksDefine.SELECT_HELP), kor.getString(blocksDefine.SELECT_HELP_2) };
					break;					
			}

			break;

		// release
		case MSG_DEST_DESTROY:			
			// clean up tags

			tag				= TAG_NONE;
			menuTitle		= null;
			menuItems		= null;
			menuCaption		= null;			
			
			break;

		// item selected
		case MSG_WIDGET_MENU_ITEMSELECTED:			

			switch(param)
			{

				// yes
				case 0:	
					// TAG_MOREGAME is handled apart because its index 0 is OK rather than yes and
					// depends on whether the link is active.
					if (tag != TAG_MOREGAME)
					{
						switch(tag)
						{
							case TAG_EXIT1:
								// save preferences
								korSound.stop();
								blocksGame.savePrefs();
								kor.exit();
								break;

							case TAG_EXIT2:
								// Records are stored before the game is ended.
								destGame.setGameRecords();
								destGame.endGame();								
								break;

						    case TAG_LOAD:
								kor.swap("menuPrompt", new Integer(TAG_PLAY));
								break;
								
							case TAG_PLAY:
								// Speed mode only sets the timed flag here; the game itself is
								// started after this switch.
								destGame.timedMode = true;
								break;
								
							case TAG_RESET1:
								blocksGame.resetPrefs();
								blocksGame.savePrefs();
								kor.pop();
								break;

							case TAG_RESET2:
								// Keeps the preference bits under mask 6 through resetPrefs and
								// ORs them back; for example, preferences 7 gives prefs 6, so
								// those two bits are set again after the reset.
								prefs = (byte) (blocksGame.preferences & 6);
								blocksGame.resetPrefs();
								blocksGame.preferences |= prefs;
								blocksGame.savePrefs();
								kor.pop();
								break;
							case TAG_LOAD_GAME:
								kor.swap("menuPrompt", new Integer(TAG_LOAD));
								break;
						}
					}
					else
					{
						if (activeMoreGamesLink)
						{
							// bSaveOK is cleared just before the browser is launched.
							blocksGame.bSaveOK = false;
							korNetwork.launchBrowser(moreGamesLink);
						}
						else
							kor.pop();
					}
					break;

				// no
				case 1:		
			        // Index 1 closes every confirmation prompt, while TAG_PLAY picks marathon mode
			        // and TAG_LOAD_GAME continues the saved game.
			        switch(tag)
					{
						case TAG_EXIT1:
						case TAG_EXIT2:
						case TAG_LOAD:
						case TAG_MOREGAME:
						case TAG_RESET1:
						case TAG_RESET2:
							kor.pop();
							break;

							case TAG_PLAY:
								destGame.timedMode = false;
								break;
								
							case TAG_LOAD_GAME:
								blocksGame.loadGame(true);
								break;
					}
					break;
			}

			// Runs for either index, since neither switch has a TAG_HELP case; the index itself
			// becomes the destText tag, 0 for speed and 1 for marathon.
			if( tag == TAG_HELP )
			{
				kor.swap( "destText" , new Integer( param ) );
			}

			// Runs after either mode choice. startable is cleared first so that only one game is
			// started per startable period.
			if (tag == TAG_PLAY && blocksGame.startable)
			{
				blocksGame.startable = false;
				blocksGame.resetGame();
				blocksGame.bSaveOK = false;
				kor.push( "destPreloader", "destGame" );
			}

			break;
		}
	}
	/**
	 * Set only when TAG_MOREGAME is created and read when its item is selected.
	 */
	String moreGamesLink;
	boolean activeMoreGamesLink;
}
