/**
 * Main menu screen. On creation it builds six localized item labels and a title, registers the
 * theme tune and labels the negative soft key with the exit text. Each activation starts the theme
 * only if the static flag says it is not already playing, and re-arms bPushOK so the negative soft
 * key pushes the exit prompt at most once per activation. Selections 0 to 5 push the matching
 * prompt, options or about screen; 0 picks the load-game prompt when either bit of mask 6 in the
 * preferences is set. Destruction stops and releases the theme only when sound is on, then always
 * removes it.
 */
public class menuMain extends destMenu
{
	static boolean music_playing;

	boolean bPushOK;
	public menuMain(int skinID)
	{
		super();
		mType = skinID;
	}

	public void menuAction(int msg, int arg, Object data)
	{
		switch (msg)
		{
		case MSG_SOFTKEY_NEG:
			if (bPushOK)
			{
				bPushOK = false;
				kor.push("menuPrompt", new Integer(menuPrompt.TAG_EXIT1));
			}
			break;
		case MSG_DEST_CREATE:
			menuItems = new String[]
			{
				kor.getString(blocksDefine.PLAY_MAINMENU),
				kor.getString(blocksDefine.OPTIONS),
				kor.getString(blocksDefine.HELP_MAINMENU),
				kor.getString(blocksDefine.MORE_GAMES_MAINMENU),
				kor.getString(blocksDefine.ABOUT_OPTIONS),
				kor.getString(blocksDefine.EXIT_MAINMENU)
			};
			menuTitle = kor.getString(blocksDefine.MAIN);
			music_playing = false;
			korSound.register("Theme", "theme.mid", "audio/midi", true);
			setNegSoftLabel(kor.getString(blocksDefine.EXIT_MAINMENU));
			break;

		case MSG_DEST_ACTIVATED:
			if (!music_playing)
			{
				korSound.play("Theme");
				music_playing = true;
			}
			bPushOK = true;
			break;

		case MSG_DEST_DESTROY:

			if (korSound.isSoundOn())
			{
				korSound.stop();
				korSound.release("Theme");
				music_playing = false;
			}
			korSound.remove("Theme");
			menuItems = null;
			menuTitle = null;
			break;

		case MSG_WIDGET_MENU_ITEMSELECTED:
			switch (arg)
			{
			case 0:
				if ( (blocksGame.preferences & 6) != 0)
					kor.push("menuPrompt", new Integer(menuPrompt.TAG_LOAD_GAME));
				else
					kor.push("menuPrompt", new Integer(menuPrompt.TAG_PLAY));
				break;
			case 1:
				kor.push("menuOption", new Integer(menuOption.TAG_MAIN));
				break;
			case 2:
				kor.push("menuPrompt", new Integer(menuPrompt.TAG_HELP));
				break;
			case 3:
				kor.push("menuPrompt", new Integer(menuPrompt.TAG_MOREGAME));
				break;
			case 4:
				kor.push("destText", new Integer(destText.TAG_ABOUT));
				break;
			case 5:
				kor.push("menuPrompt", new Integer(menuPrompt.TAG_EXIT1));
				break;
			}
			break;
		}
	}
}
