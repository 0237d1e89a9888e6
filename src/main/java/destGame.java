/*
 * Runs one session of a block-clearing puzzle as a screen, in one of two modes chosen by the
 * static timedMode. Timed mode has a countdown, point goals, colour gauges and bombs; the other
 * mode has lives, wild blocks and per-level perfect bonuses. Every key, soft key, lifecycle event
 * and timer tick enters through message(); timer ticks are told apart by comparing the tick value
 * with the timer ids requested during preload. One self-rescheduling clock_timer drives
 * processTime, which advances every animation by the real milliseconds elapsed. The expected order
 * is preload (engine, optional saved state, widgets, timers), then create (startGame), then
 * activated (timers scheduled); pause cancels the timers and destroy releases them and drops
 * references.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class destGame extends korDest
{
//constants
	final static int Y_ANCHOR_WILD = 100;
	final static int Y_ANCHOR_POSSIBLE_SCORE = 130;
	final static int Y_ANCHOR_HEART = 200;
	final static int Y_ANCHOR_REFILL = 33;
	final static int X_ANCHOR_LEFT_EDGE = 128;

	/**
	 * Top y of the first colour gauge; yellow, blue and red gauges are stacked downward from here,
	 * each one pixel below the one above.
	 */
	final static int Y_ANCHOR_BARS = 47;
	final static int Y_ANCHOR_POSSIBLE_SCORE_TM = 109;
	final static int Y_ANCHOR_NEXT_GOAL = 152;
	final static int Y_ANCHOR_TIMER = 198;
	/**
	 * Left x of the tutorial highlight boxes drawn around the timer and next-goal widgets.
	 */
	final static int X_ANCHOR_TIMER = 130;

	/**
	 * True while a damage or perfect screen waits for any key; both soft keys then act as a plain
	 * key press instead of pausing or paging the tutorial.
	 */
	static public boolean anyKey = false;

	final static boolean VIBRATE_ON_CLEAR = false;
	/**
	 * Points between wild awards; next_wild holds the next threshold and moves up by this amount
	 * each time it is passed.
	 */
	final static int WILD_AWARD = 10000;
	final static int WILD_START = 3;
	final static int LIFE_START = 30;
	/**
	 * Cap on held wilds; thresholds still advance once the cap is reached, so those awards are
	 * lost.
	 */
	final static int MAX_WILDS = 9;

	/**
	 * One-shot clock delay in milliseconds while a collapse or particles are running;
	 * CLOCK_DELAY_RESTING is used when neither is.
	 */
	final static long CLOCK_DELAY = 10;
	final static long CLOCK_DELAY_RESTING = 50;
	
	final static long RATE_SPECIAL = 250;
	final static long RATE_COLLAPSE = 100;
	final static long RATE_COLLAPSE_NEW_FIELD = 20;
	/**
	 * Interval between collapse steps: RATE_COLLAPSE after the player clears a group, the faster
	 * RATE_COLLAPSE_NEW_FIELD when a new field drops in.
	 */
	static long rateCollapseCurrent = RATE_COLLAPSE;
	final static long RATE_PARTICLES = 100;
	/**
	 * Not final, because processTime shortens it to 350 or 250 as the timed clock runs low and
	 * restores 450 otherwise.
	 */
	static long RATE_CURSOR = 450;
	final static long RATE_SPARKLES = 200;
	final static long RATE_DAMAGE = 800;
	final static long RATE_PERFECT = 200;
	/**
	 * Steps perfectPhase counts through before the bonus tally starts; a value above this means
	 * the tally is finished or was skipped.
	 */
	final static int PERFECT_PHASES = 5;
	/**
	 * Bonus moved into the score per perfect tick, scaled by level: level 1 moves 100 points per
	 * tick.
	 */
	final static int BONUS_POINT_INCREMENT = 50;
	/**
	 * Base perfect bonus in lives mode, multiplied by level+1: level 2 gives 3000.
	 */
	final static int NORMAL_PERFECT_BONUS = 1000;
	final static int PERFECT_BONUS_PAUSE = 1000;
	final static int PERFECT_BONUS_MESSAGE = 3000;
	final static long RATE_MESSAGE = 3000;
	final static long RATE_MESSAGE_FLASH = 500;
	final static long RATE_READY_MESSAGE = 1000;
	final static long FALL_DELAY_SOUND = 700;

	/**
	 * Seconds on the timed clock. The warning points are MAX_TIME/2 = 60, 30 and MAX_TIME/8 = 15
	 * seconds.
	 */
	final static int MAX_TIME = 120;
	/**
	 * Size of the first timed-mode goal; each goal reached raises the next goal by
	 * TIMER_THRESHOLD.
	 */
	final static int TIMER_REWARD = 5000;
	final static int TIMER_THRESHOLD = 1000;
	final static int SPECIAL_BLOCK_REWARD = 800;
	final static int REFILL_PERCENT = 0;

	final static int BOMB_RADIUS = 2;
	final static int NUM_COLORS = 3;
	final static boolean PLAY_FOREVER = true;
	final static int MAX_SPECIALS = 5;
	/**
	 * Percent of the current goal size paid for clearing the whole field in timed mode: a 5000
	 * goal pays 1000.
	 */
	final static int PERFECT_BONUS = 20;
	/**
	 * Static so read() can set it from saved preferences before the widgets are built; it decides
	 * which widgets, timers and sounds exist.
	 */
	static boolean timedMode = true;
	/**
	 * Size of the current goal; timer_pts below counts down from it as points are scored.
	 */
	int timer_reward;
	/**
	 * Timer ids stay -1 until requested in preload; only clock_timer is requested in lives mode.
	 */
	int game_timer = -1;
	int game_timer_flasher;
	int time_left;
	int ready_set_go_timer;
	/**
	 * Running per-colour totals shown on the gauges; the _tmp fields hold the counts from the most
	 * recent clear.
	 */
	int b_cleared;
	int r_cleared;
	int y_cleared;
	int b_cleared_tmp;
	int r_cleared_tmp;
	int y_cleared_tmp;
	/**
	 * Points still needed to reach the current goal; reaching zero refills the clock.
	 */
	int timer_pts;
	int perfect_count;
	int perfect_bonus;
	
	final static long RATE_BOMB_DETONATE = 250;
	/**
	 * While true, processTime does nothing and keys are ignored; the bomb timer clears it when no
	 * bombs remain.
	 */
	public boolean	bomb_on = false;
	int bomb_timer = -1;
	int nBlockX = 0;
	int nBlockY = 0;
//dynamics
	int score;
	int level;
	int wilds;
	int life;
	/**
	 * Bitmask of records broken, built by setGameRecords and passed to the outcome screen by
	 * endGame.
	 */
	static byte newRecords;
	int next_wild;

	boolean is_playing;
	/**
	 * Set when a replacement field drops after the first level; processTime then plays the falling
	 * sound after FALL_DELAY_SOUND.
	 */
	boolean repopulated;
	boolean bScoreMessage;
	/**
	 * When set, the flashing score message alternates with the best-clear text instead of
	 * scoreMessage2.
	 */
	boolean bBestClear;
	boolean bFlashOn;
	boolean bDoneTally;
	boolean bDoFireworks;
	String scoreMessage;
	String scoreMessage2;
	long score_time;
	long messageFlashTime;

//objects
	blocksEngine blocks;
	/**
	 * One-shot timer rescheduled at the end of every processTime call, so the game clock stops as
	 * soon as one tick skips the reschedule.
	 */
	int clock_timer = -1;
	long clock_last;
	/**
	 * Perfect bonus not yet moved into the score; the pause handler banks whatever is left.
	 */
	int bonusPointsRemaining = NORMAL_PERFECT_BONUS;

	public boolean collapse_on;
	/**
	 * Millisecond accumulators; each is drained in fixed steps by processTime, so a slow tick runs
	 * several steps at once.
	 */
	long collapse_time;
	public boolean particles_on;
	long particles_time;
	long special_time;
	long cursor_time;
	long perfect_time;
	long sparkles_time;
	long damage_time;
	
	public boolean bDoingDamage;
	public boolean bInitDamagePrompt;
	public boolean bPerfect;
	public boolean bDonePerfect;
	boolean bPushOK;
	/**
	 * While true, the damage tally removes one block per RATE_DAMAGE tick; a key press after the
	 * first block pops clears it so the rest go at once.
	 */
	boolean noSkipDamage;
	boolean bDoneBonusTally;
	byte perfectPhase = 0;	// stage of the perfect bonus tally

	/**
	 * Set once the time-up prompt has flashed; until then key presses after time runs out are
	 * swallowed.
	 */
	boolean bKeyPrompt;
	boolean bReadyMessage_on;
	long ready_time;
	long messageShowTime;
	/**
	 * Step of the ready/set/go sequence, 0 through 4, advanced once per ready timer tick.
	 */
	int readyMessageFrame = 0;
	boolean bPerfectMessage_on;
	boolean bPerfectFlash_on;
	long perfectShowTime;
	long perfectFlashTime;
	boolean bAlarmSounding = false;
	boolean bTimeUpMessage_on;
	long timesUpTime;
	long fall_time = 0;

//widgets
	widgetRefill WidgetRefill;
	widgetNextGoal WidgetNextGoal;
	widgetTimer WidgetTimer;
	widgetColorBar WidgetBlueBar;
	widgetColorBar WidgetRedBar;
	widgetColorBar WidgetYellowBar;
	widgetLife WidgetLife;
	widgetWild WidgetWild;
	widgetField field;
	widgetScore WidgetScore;
	widgetPossibleScore WidgetPossibleScore;

	/**
	 * Highlight box geometry and colours; drawBox adds CIRCLE_COLOR_GRAD to the colour for each
	 * inner ring.
	 */
	final static int CIRCLE_BARS_X = X_ANCHOR_LEFT_EDGE - 3;
	final static int CIRCLE_GOAL_X = X_ANCHOR_TIMER;
	final static int CIRCLE_MARATHON_X = X_ANCHOR_LEFT_EDGE - 3;
	final static int CIRCLE_THICKNESS = 3;

	final static int CIRCLE_COLOR = 0xFFBE00;
	final static int CIRCLE_COLOR_GRAD = 0x001000;

	/**
	 * Timed-mode tutorial page ids spaced by ten; a page one above a base id is the second page of
	 * that lesson.
	 */
	final static byte TUTORIAL_TM_BASICS_PAGE = 0;
	final static byte TUTORIAL_TM_GROUPS_PAGE = 10;
	final static byte TUTORIAL_TM_REFILL_PAGE = 20;
	final static byte TUTORIAL_TM_TIMER_PAGE = 30;
	final static byte TUTORIAL_TM_GOAL_PAGE = 40;
	final static byte TUTORIAL_TM_OFF_PAGE = 50;
	final static byte TUTORIAL_TM_GAUGES_PAGE = 60;
	final static byte TUTORIAL_TM_BOMBS_PAGE = 70;
	final static byte TUTORIAL_TM_NUMBERS_PAGE = 80;
	final static byte TUTORIAL_TM_NUMBERS_PAGE2 = 81;
	final static byte TUTORIAL_TM_BOOSTERS_PAGE = 90;
	
	final static byte TUTORIAL_BASICS_PAGE = 0;
	final static byte TUTORIAL_GROUPS_PAGE = 10;
	final static byte TUTORIAL_WILDS_PAGE = 20;
	final static byte TUTORIAL_HEARTS_PAGE = 30;
	final static byte TUTORIAL_HEARTS_PAGE2 = 31;
	final static byte TUTORIAL_OFF_PAGE  = 40;
	final static byte TUTORIAL_NUMBERS_PAGE = 50;
	final static byte TUTORIAL_BOOSTERS_PAGE = 60;

	boolean bShowTutorial;
	boolean bDoneTutorial;
	boolean bPaintTutorial;

	/**
	 * Static, so tutorial progress carries over to the next game in the same run.
	 */
	static byte tutorialTMPage = 0;
	static byte tutorialPage = 0;
	/**
	 * Page to show after the positive soft key; written by showTutorialPage while painting the
	 * current page.
	 */
	byte tutorialNextPage;

	/**
	 * For each timed lesson, "Show" means it is queued in the current tutorial run and "Shown"
	 * means it was already painted.
	 */
	static boolean AllLessonsShown = false;
	static boolean TMAllLessonsShown = false;
	static boolean TMLessonBombsShown = false;
	static boolean TMLessonNumbersShown = false;
	static boolean TMLessonBoostersShown = false;
	static boolean TMLessonGaugesShown = false;
	static boolean TMLessonBombsShow = false;
	static boolean TMLessonNumbersShow = false;
	static boolean TMLessonBoostersShow = false;
	static boolean TMLessonGaugesShow = false;
	
	/**
	 * Non-null only when preload received saved data; startGame treats that as a resumed game.
	 */
	DataInputStream m_dis = null;

	/**
	 * Blocks tallied so far on the damage screen; drives the singular or plural remaining-blocks
	 * text.
	 */
	static int nBlocksRemaining = 0;

	/**
	 * Corner arc width and height for the rounded highlight boxes.
	 */
	final static int ARC = 16;
	final static int THICKNESS = 3;
	final static int COLOR = 0xFFBE00;
	final static int COLOR_INCREMENT = 0x001000;
	

//functions
	public destGame()
	{
	}

	/**
	 * Handles every event sent to this screen and returns true when it was consumed; timer ticks
	 * return true only for the clock timer.
	 */
	public boolean message(int code, int value, Object data)
	{
		korSound.soundFlag = false;
		switch (code)
		{
		// Banks any perfect bonus and checks wilds before saving, so a resumed game holds the same
		// score the player saw.
		case MSG_PAUSE:	// leaving the game screen
		{
			pauseGame();
			if (!timedMode)
			{
				if (bPerfect)
				{
					score += bonusPointsRemaining;
					bonusPointsRemaining = 0;
				}
				checkEarnWilds();
				// Saves only if the game could go on: life left with no damage pending, or life
				// still positive once the unremoved blocks are charged, e.g. 5 lives with 3 blocks
				// left saves, 3 lives with 3 blocks left does not.
				if ((!bDoingDamage && life > 0) || (bDoingDamage && (life - blocks.block_count) > 0))
				{
					blocksGame.saveAll();
				}
			}
			else if (time_left > 0)
			{
				blocksGame.saveAll();
			}
			// The pause menu is not pushed over an open tutorial page.
			if (!bShowTutorial)
			{
				kor.push("menuOption", new Integer(menuOption.TAG_GAME));
			}
		}
		break;
		case MSG_RESUME:
		{
			if (bShowTutorial && !collapse_on)
			{
				showTutorial();
			}
			else
			{
				activate(bShowTutorial);
			}
		}
		break;
		case MSG_TIMER:	// timer tick
		{
			// Game timer fires once a second; entering each warning second starts the 200 ms
			// flasher.
			if(timedMode && value == game_timer )
			{
				time_left--;
				WidgetTimer.setTime( time_left );
				if( time_left == MAX_TIME/2 || 	time_left == 30 || time_left == MAX_TIME/8 )
					kor.scheduleTimer(game_timer_flasher, 200, 200);
				if( time_left <= 0 )
				{
					// Time is up: the score is stored, records are checked, every block is tallied
					// off with particles, and the time-up message is shown until a key press.
					blocksGame.SetScore(score);
					blocksGame.SetLevel(level);
					blocksGame.SetPerfect(perfect_count);

					setGameRecords();
					kor.cancelTimer(game_timer);
					particles_on = true;
					blocks.tallyRemoveAll(field);
					is_playing = false;
					bTimeUpMessage_on = true;
					timesUpTime = 0;
					korSound.play("TimeUp");
				}
			}
			else if(timedMode && value == game_timer_flasher ) 
			{
				// The flasher blinks the timer each tick and starts the alarm on the listed
				// seconds. It stops at 55 and 25 seconds or at zero; below 15 seconds it keeps
				// going until zero.
				WidgetTimer.flash( true );
				if( time_left == MAX_TIME/2 || 	time_left == 30 || time_left == MAX_TIME/8|| time_left == MAX_TIME/8-5 || time_left == 5 )
				{
					if( !bAlarmSounding )
					{
						bAlarmSounding = true;
						korSound.play("Alarm");
					}
				}
				else if( time_left == MAX_TIME/2-5 || time_left == 30-5 || time_left <= 0 )
				{
					kor.cancelTimer(game_timer_flasher);
					WidgetTimer.flash( false );
					if( bAlarmSounding )
					{
						bAlarmSounding = false ;
					}

				}	
				else if( bAlarmSounding && !korSound.isSoundPlaying())
				{
					bAlarmSounding = false ;
				}
			}
			else if( value == bomb_timer )
			{
				// processBombs returning false means no bombs remain, so the field settles through
				// a normal collapse.
				boolean b = field.processBombs();
				if( !b )
				{
					kor.cancelTimer(bomb_timer);
					bomb_on = false;
					startCollapse();
				}
				
				field.touch();
			}
			else if(value == this.ready_set_go_timer)
			{
				// Frames 0 to 2 show the three words with their sounds; frame 2 also restarts the
				// timer with a 1300 ms first delay. Frame 3 shows an empty message on a short 200
				// ms timer, and frame 4 starts play through activate and nextLevel.
				String[] messageArr = { "" };				
				switch ( readyMessageFrame )
				{
					case 0:
					{
						messageArr[0] = kor.getString(blocksDefine.READY);
						korSound.play("Ready");
						
						field.setMessageFont( new String[]{"defaultFont"} );
					}
					break;
					case 1:
					{
						messageArr[0] = kor.getString(blocksDefine.SET);
						korSound.play("Ready2");
						korSound.release("Ready");
					}
					break;
					case 2:
					{
						messageArr[0] = kor.getString(blocksDefine.GO);
						korSound.play("Go");
						field.setMessageFont( new String[]{"selectedFont"} );
						korSound.release("Ready2");
						kor.cancelTimer(ready_set_go_timer);
						kor.scheduleTimer(this.ready_set_go_timer, 1300, 1000);
					}
					break;
					case 3:
					{
						korSound.stop();
						kor.cancelTimer(ready_set_go_timer);
						kor.scheduleTimer(this.ready_set_go_timer, 200, RATE_READY_MESSAGE);
					}
					break;
					case 4:
					{
						kor.cancelTimer(ready_set_go_timer);
						field.hideMessage();
						bReadyMessage_on = false;
						activate(true);
						nextLevel();
					}
					break;
				}
				
				field.setMessage( messageArr );
				field.showMessage();
				readyMessageFrame++;
			}
			else if ( value == clock_timer )
			{
				// When no animation, message or screen is active, the round is over: remaining
				// blocks are charged to life, and lives mode goes to the next level if life
				// remains; otherwise the game ends.
				processTime();
				if(!is_playing && !particles_on && !bDoingDamage && !bPerfect && !bReadyMessage_on && !bTimeUpMessage_on)
				{
					kor.cancelTimer(clock_timer);
					life -= blocks.block_count;

					if ((life > 0) && !timedMode)
					{
						WidgetLife.setLife(life);
						nextLevel();
					}
					else
					{
						blocksGame.SetScore(score);
						blocksGame.SetLevel(level);
						blocksGame.SetPerfect(perfect_count);

						life = 0;
						endGame();
					}
				}
				return true;
			}
		}
		break;
		case MSG_KEY_PRESSED:	// key pressed
		{
			if (!bShowTutorial)
			{
				// After time runs out, keys are ignored until the time-up prompt has flashed at
				// least once.
				if (timedMode && time_left == 0 && !bKeyPrompt)
				{
					return true;
				}
				// Play keys act only once the field has settled, play is running and no bombs are
				// going off; otherwise the key falls through to the screen-dismiss logic below.
				if (!collapse_on && is_playing && !bomb_on)
				{
					switch (value)
					{
					case KEY_SELECT:
					case KEY_FIRE:
					case KEY_5:	// clear the marked group
					{
						// remove returns true only when the marked group was cleared, leaving its
						// points in marked_score.
						if (blocks.remove(field))
						{
							scoreMessage = "";
							scoreMessage2 = "";
							score += blocks.marked_score;
							String sound;
							// Thresholds pick the sound and praise text, e.g. a 3500-point clear
							// plays Clear10 with the super message; under 100 points no message
							// flashes.
							if (blocks.marked_score >= 12000)
							{
								sound = "Clear15";
								scoreMessage = kor.getString(blocksDefine.CLR_UNBELEIVE);
								bScoreMessage = true;
							}
							else if (blocks.marked_score >= 6000)
							{
								sound = "Clear15";
								scoreMessage = kor.getString(blocksDefine.CLR_YOU_ROCK);
								bScoreMessage = true;
							}
							else if (blocks.marked_score >= 3000)
							{
								sound = "Clear10";
								scoreMessage = kor.getString(blocksDefine.CLR_SUPER);
								bScoreMessage = true;
							}
							else if (blocks.marked_score >= 1000)
							{
								sound = "Clear5";
								scoreMessage = kor.getString(blocksDefine.CLR_COOL);
								bScoreMessage = true;
							}
							else if (blocks.marked_score >= 300)
							{
								sound = "Clear3";
								scoreMessage = kor.getString(blocksDefine.CLR_GREAT);
								bScoreMessage = true;
							}
							else if (blocks.marked_score >= 100)
							{
								sound = "Clear2";
								scoreMessage = kor.getString(blocksDefine.CLR_NICE);
								bScoreMessage = true;
							}
							else
							{
								sound = "Clear1";
								bScoreMessage = false;
							}

							if (timedMode)
							{
								// An empty field after a clear is a perfect: the bonus goes into
								// the score and also counts toward the current goal.
								if (blocks.block_count == 0)
								{
									bPerfectMessage_on = true;
									perfectShowTime = 0;
									perfectFlashTime = 0;
									perfect_count++;
									blocksGame.SetPerfect(perfect_count);
									perfect_bonus = timer_reward * PERFECT_BONUS / 100;
									score += perfect_bonus;
									timer_pts -= perfect_bonus;
									korSound.vibrate(1000);
								}
								// Reaching a goal refills the clock and raises the next goal, with
								// overshoot discarded: 400 needed and 600 scored resets to 0, then
								// the goal grows from 5000 to 6000 and the new target is 6000,
								// capped at 99999.
								timer_pts -= blocks.marked_score;
								if (timer_pts <= 0)
								{
									// goal reached: refill the timer and raise the next goal
									kor.cancelTimer(game_timer_flasher);
									WidgetTimer.flash(false);
									bAlarmSounding = false;
									timer_pts = 0;
									time_left = MAX_TIME;
									WidgetTimer.setTime(time_left);
									timer_reward += TIMER_THRESHOLD;
									timer_pts += timer_reward;
									if (timer_pts >= 99999)
									{
										timer_pts = 99999;
									}
								}
								if (blocks.marked_score > blocksGame.high_payoff_tm)
								{
									blocksGame.high_payoff_tm = blocks.marked_score;
									bBestClear = true;
									bScoreMessage = true;
								}
								WidgetNextGoal.setGoal(timer_pts);

								// Per-colour counts of this clear are read right after remove and
								// added to the totals and gauges.
								b_cleared_tmp = blocks.getBlueCount();
								r_cleared_tmp = blocks.getRedCount();
								y_cleared_tmp = blocks.getYellowCount();
								b_cleared += b_cleared_tmp;
								r_cleared += r_cleared_tmp;
								y_cleared += y_cleared_tmp;
								WidgetBlueBar.addPoints(b_cleared_tmp);
								WidgetRedBar.addPoints(r_cleared_tmp);
								WidgetYellowBar.addPoints(y_cleared_tmp);
							}
							else
							{
								// In lives mode a wild earned by this clear replaces the clear
								// sound.
								if (checkEarnWilds())
								{
									sound = "EarnWild";
								}
								if (blocks.marked_score > blocksGame.high_payoff)
								{
									blocksGame.high_payoff = blocks.marked_score;
									bBestClear = true;
									bScoreMessage = true;
								}
							}

							// Clear sounds are skipped while the alarm plays so they do not cut it
							// off.
							if (!bAlarmSounding)
							{
								korSound.play(sound);
							}
							WidgetScore.setScore(score);
							rateCollapseCurrent = RATE_COLLAPSE;
							field.touch();
							startCollapse();

							// A praise clear starts the score flash from zero time; otherwise the
							// plain score shows and the flash flags are reset.
							if (bScoreMessage)
							{
								score_time = 0;
								WidgetScore.setMessage(scoreMessage);
							}
							else
							{
								WidgetScore.setScore(score);
								bFlashOn = true;
								bScoreMessage = false;
								bBestClear = false;
							}
						}
					}
					return true;
					case KEY_UP:
					case KEY_2:
						move(0, 1);
						return true;
					case KEY_DOWN:
					case KEY_8:
						move(0, -1);
						return true;
					case KEY_LEFT:
					case KEY_4:
						move(-1, 0);
						return true;
					case KEY_RIGHT:
					case KEY_6:
						move(1, 0);
						return true;
					case KEY_1:
					case KEY_3:	// drop a wild block
					{
						// Wilds exist only in lives mode; placing one changes the marked group, so
						// the possible score widget is refreshed.
						if (wilds > 0 && !timedMode && blocks.placeWild())
						{
							korSound.request("DropWild");
							WidgetPossibleScore.set(blocks.marked_count, blocks.marked_mult, blocks.marked_mult_blocks);
							field.touch();
							wilds--;
							WidgetWild.setWildBlocks(wilds, true);

							korSound.play("DropWild");
							korSound.release("DropWild");
						}
					}
					return true;
					default:
						return false;
					}
				}

				// On the perfect screen, the first key skips to the end of the tally phases so the
				// next perfect tick banks the rest; a key after the tally dismisses the screen.
				if (bPerfect)
				{
					if( !bDoneBonusTally )
						perfectPhase = (byte)(PERFECT_PHASES+1);
					else
						bDonePerfect = true;
				}

				// Closes the damage screen once all blocks are gone, or a finished perfect screen,
				// and re-arms the damage prompt for the next round.
				if ((bDoingDamage && blocks.block_count <= 0) || bDonePerfect)
				{
					anyKey = false;
					bDoFireworks = false;
					field.hideMessage();
					bDoingDamage = false;
					bPerfect = false;
					bDonePerfect = false;
					field.startedPerfect = false;
					bInitDamagePrompt = true;
					nBlocksRemaining = 0;

					field.hidePrompt();	
					field.touch();
				}
				// Once at least one block has popped, a key press during damage switches the tally
				// to removing all remaining blocks at once.
				if (bDoingDamage && (blocks.block_count > 0) && (currPopped > 0))
				{
					noSkipDamage = false;
				}

				// Dismissing the time-up message clears the flag so the next clock tick, with
				// nothing else active, ends the game.
				if(bTimeUpMessage_on)
				{
					setPosSoftLabel("");	
					setNegSoftLabel("");	
					kor.touch();
					kor.update();
					
					bTimeUpMessage_on = false;
				}
				return true;
			}
		}
		break;
		case MSG_SOFTKEY_NEG:
		{
			// With no prompt pending, this key pauses to the menu or skips the tutorial; during
			// time-up, after the last life, or while anyKey is set it acts as a plain key press.
			if (!bTimeUpMessage_on && (timedMode || life > 0) && !anyKey)
			{
				if (!bShowTutorial && !bReadyMessage_on && bPushOK)
				{
					// Cleared so repeated presses push the menu only once; activate sets it again.
					bPushOK = false;
					blocksGame.SetScore(score);
					blocksGame.SetLevel(level);
					blocksGame.SetPerfect(perfect_count);
					kor.push("menuOption", new Integer(menuOption.TAG_GAME));
				}
				else if (bShowTutorial)
				{
					hideTutorial();
				}
			}
			else
			{
				anyKey = false;
				message(MSG_KEY_PRESSED, 0, null);
			}
		}
		return true;
		case MSG_SOFTKEY_POS:
		{
			// Turns the tutorial page, or closes the tutorial once its last page has been painted.
			if (!bTimeUpMessage_on && (timedMode || life > 0) && !anyKey)
			{
				if(bShowTutorial && !collapse_on)
				{
					if(bDoneTutorial)
					{
						hideTutorial();
					}
					else
					{
						if(timedMode)
						{
							tutorialTMPage = tutorialNextPage;
							kor.touch();
						}
						else
						{
							tutorialPage = tutorialNextPage;
							kor.touch();
						}
						bPaintTutorial = true;
						kor.update();
					}
				}
			}
			else
			{
				anyKey = false;
				message(MSG_KEY_PRESSED, 0, null);
			}
		}
		return true;
		case MSG_DEST_CREATE:
		{
			// Timed mode loads the ready/set/go sounds before startGame can schedule that
			// sequence.
			System.gc();
			if (timedMode)
			{
				korSound.request("Ready");
				korSound.request("Ready2");
				korSound.request("Go");
			}
			startGame();
		}
		return true;
		case MSG_DEST_ACTIVATING:	//after going into options
		{
			bScoreMessage = false;

			if (!bPerfect)
			{
				scoreMessage = "";
			}
			scoreMessage2 = "";

			// Returning from options only shows the field again; otherwise the mode's sounds are
			// requested.
			if (!blocksGame.bBackFromOptions)
			{
				if (timedMode)
				{
					korSound.request("Falling");
					korSound.request("Alarm");
					korSound.request("TimeUp");
				}
				else
				{
					korSound.request("EarnWild");	
				}
				// blocks collapsed
				korSound.request("Clear1");
				korSound.request("Clear2");
				korSound.request("Clear3");
				korSound.request("Clear5");
				korSound.request("Clear10");
				korSound.request("Clear15");
			}
			else
			{
				field.show();
			}
			blocksGame.bBackFromOptions = false; 
		}
		break;
		case MSG_DEST_ACTIVATED:
		{
			blocksGame.bSaveOK = true;
			if(bShowTutorial && !collapse_on)
			{
				showTutorial();
			}
			else
			{
				activate(bShowTutorial);
			}
		}
		break;
		// Stops all game timers like a pause and sets startable.
		case 4099:
		{
			pauseGame();
			blocksGame.startable = true;
		}
		break;
		case MSG_DEST_DESTROY:
		{
			// Releases the same timer ids and sounds the mode requested, then drops widget and
			// engine references.
			kor.releaseTimer(clock_timer);
			if (timedMode)
			{
				kor.releaseTimer(game_timer);
				kor.releaseTimer(bomb_timer);
				kor.releaseTimer(game_timer_flasher);
				kor.releaseTimer(ready_set_go_timer);
				korSound.release("Falling");
				korSound.release("Ready");
				korSound.release("Ready2");
				korSound.release("Go");
				korSound.release("Alarm");
				korSound.release("TimeUp");
			}
			else
			{
				korSound.release("EarnWild");
				korSound.release("DropWild");
				korSound.release("Heart");
				korSound.release("Imperfect");
				korSound.release("Perfect");
			}
			korSound.release("Start");
			korSound.release("Clear1");
			korSound.release("Clear2");
			korSound.release("Clear3");
			korSound.release("Clear5");
			korSound.release("Clear10");
			korSound.release("Clear15");
			cleanUp();
		}
		return true;
		case MSG_DEST_PRELOAD:	// preload
		{
			System.gc();
			// Fills the screen above the soft keys and moves the preload bar through fixed steps
			// as each part is built.
			setXY(0, 0);
			setOpaque(true);
			setSize(kor.getWidth(), kor.getHeightWithoutSoftKeys());

			widgetLoadBar load = (widgetLoadBar)kor.getTarget("destPreloader.load");
			load.message(widgetLoadBar.MSG_LOAD_STEP, 10, null);

			setBG(korImage.getImage("imageBG"));
			setNegSoftLabel(kor.getString(blocksDefine.PAUSE));
			setPosSoftLabel("");
			System.out.println("destGame message  MSG_DEST_PRELOAD");

			blocks = new blocksEngine();
			load.message(widgetLoadBar.MSG_LOAD_STEP, 20, null);

			// Saved state is read before any widget is built because read() sets timedMode, which
			// decides the widgets created below.
			if (data != null)
			{
				m_dis = (DataInputStream)data;
				read(m_dis);
			}
			load.message(widgetLoadBar.MSG_LOAD_STEP, 30, null);

			// The play field fills the area beside the right border and below the top border,
			// never smaller than 116 by 171.
			int fieldHeight = kor.getHeightWithoutSoftKeys() - blocksDefine.BORDER_TOP_HEIGHT;
			int fieldWidth = kor.getWidth() - blocksDefine.BORDER_RIGHT_WIDTH;
			if (fieldHeight < 171)
			{
				fieldHeight = 171;
			}
			if (fieldWidth < 116)
			{
				fieldWidth = 116;
			}

			System.gc();
			load.message(widgetLoadBar.MSG_LOAD_STEP, 35, null);

			clock_timer = kor.requestTimer("destGame", "clock_timer");
			game_timer = -1;
			bomb_timer = -1;
			game_timer_flasher = -1;
			ready_set_go_timer = -1;

			// Resets every per-game flag so a new instance starts from a clean state.
			newRecords = 0;
			bDoingDamage = false;
			bInitDamagePrompt = true;
			bPerfect = false;
			bDonePerfect = false;
			noSkipDamage = true;
			bDoneBonusTally = false;
			bScoreMessage = false;
			bBestClear = false;
			bFlashOn = true;
			bPerfectFlash_on = true;
			bDoneTally = false;
			bDoFireworks = false;
			scoreMessage = "";
			bomb_on = false;
			repopulated = false;

			bReadyMessage_on = false;
			bTimeUpMessage_on = false;
			bPerfectMessage_on = false;

			perfectShowTime = 0;
			perfectFlashTime = 0;
			collapse_on = false;

			bShowTutorial = false;
			bPaintTutorial = false;
			bDoneTutorial = true;
			tutorialNextPage = 0;

			perfect_bonus = 0;
			bAlarmSounding = false;
			load.message(widgetLoadBar.MSG_LOAD_STEP, 38, null);
			perfectPhase = 0;

			System.gc();
			load.message(widgetLoadBar.MSG_LOAD_STEP, 40, null);

			System.gc();

			field = new widgetField(0, blocksDefine.BORDER_TOP_HEIGHT, fieldWidth, fieldHeight, blocks, this);
			add(field, "field");

			WidgetScore = new widgetScore();
			add(WidgetScore, "WidgetScore");
			WidgetScore.show();

			WidgetRefill = new widgetRefill(timedMode);
			add(WidgetRefill, "WidgetRefill");
			WidgetRefill.show();
			load.message(widgetLoadBar.MSG_LOAD_STEP, 50, null);

			if (timedMode)
			{
				game_timer = kor.requestTimer("destGame", "game_timer");
				bomb_timer = kor.requestTimer("destGame", "bomb_timer");
				game_timer_flasher = kor.requestTimer("destGame", "flasher");
				ready_set_go_timer = kor.requestTimer("destGame", "ready_timer");

				WidgetNextGoal = new widgetNextGoal(100);
				add(WidgetNextGoal, "WidgetNextGoal");
				WidgetNextGoal.show();
				load.message(widgetLoadBar.MSG_LOAD_STEP, 60, null);

				// Places the timer below the score line, using the score font height.
				WidgetTimer = new widgetTimer(30 + korFont.getFont("scoreFont").getHeight() + 13);
				add(WidgetTimer, "WidgetTimer");
				WidgetTimer.show();

				int y = Y_ANCHOR_BARS;
				load.message(widgetLoadBar.MSG_LOAD_STEP, 70, null);

				// Each gauge is placed one pixel below the previous gauge's height.
				WidgetYellowBar = new widgetColorBar(widgetColorBar.YELLOW, y);
				add(WidgetYellowBar, "WidgetYellowBar");
				WidgetYellowBar.show();
				y += WidgetYellowBar.getHeight() + 1;
				WidgetBlueBar = new widgetColorBar(widgetColorBar.BLUE, y);
				add(WidgetBlueBar, "WidgetBlueBar");
				WidgetBlueBar.show();
				y += WidgetBlueBar.getHeight() + 1;

				load.message(widgetLoadBar.MSG_LOAD_STEP, 80, null);

				WidgetRedBar = new widgetColorBar(widgetColorBar.RED, y);
				add(WidgetRedBar, "WidgetRedBar");
				WidgetRedBar.show();

				WidgetPossibleScore = new widgetPossibleScore(Y_ANCHOR_POSSIBLE_SCORE_TM);
				add(WidgetPossibleScore, "WidgetPossibleScore");
				WidgetPossibleScore.show();

				load.message(widgetLoadBar.MSG_LOAD_STEP, 90, null);

				bKeyPrompt = false;

				bDoingDamage = false;
				readyMessageFrame = 0;
				messageShowTime = RATE_READY_MESSAGE;

				perfectShowTime = 0;
				perfectFlashTime = 0; 
			}
			else
			{
				WidgetLife = new widgetLife(Y_ANCHOR_HEART);
				add(WidgetLife, "WidgetLives");
				WidgetLife.show();
				load.message(widgetLoadBar.MSG_LOAD_STEP, 70, null);

				WidgetWild = new widgetWild(Y_ANCHOR_WILD);
				add(WidgetWild, "WidgetWildBlocks");
				WidgetWild.show();
				load.message(widgetLoadBar.MSG_LOAD_STEP, 80, null);

				WidgetPossibleScore = new widgetPossibleScore(Y_ANCHOR_POSSIBLE_SCORE);
				add(WidgetPossibleScore, "WidgetPossibleScore");
				WidgetPossibleScore.show();
				load.message(widgetLoadBar.MSG_LOAD_STEP, 90, null);
			}
			load.message(widgetLoadBar.MSG_LOAD_STEP, 100, null);
			load.hide();
		}
		return true;
		case MSG_DEST_POSTUPDATE:
		{
			// Paints the tutorial page over the finished frame only while the tutorial preference
			// is on and a page is waiting to be drawn; game timers stay paused while it shows.
			if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0 && bShowTutorial && bPaintTutorial && !collapse_on)
			{
				pauseGame();
				showTutorialPage((Graphics)data);
			}
		}
		break;
		default:
			break;
		}

		return false;
	}
	/**
	 * Starts a new game, or continues one read from saved data, then syncs every widget with the
	 * current state.
	 */
	public void startGame()
	{
		korSound.request("Start");
		blocksGame.activeGame = this;

		if (m_dis == null)
		{
			// Level starts at -1 so the first nextLevel increment gives level 0 in lives mode.
			score = 0;
			level = -1;
			wilds = WILD_START;
			life = LIFE_START;
			next_wild = WILD_AWARD;
			time_left = MAX_TIME;
			perfect_count = 0;
			timer_pts = TIMER_REWARD;
			timer_reward = TIMER_REWARD;

			y_cleared = 0;
			r_cleared = 0;
			b_cleared = 0;

			if(timedMode)
			{
				field.showBack = true;
				// Ready/set/go runs unless the tutorial preference is on and the timed tutorial
				// has not yet passed its off page.
				if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) == 0)
				{
					bReadyMessage_on = true;
					kor.scheduleTimer(ready_set_go_timer, RATE_READY_MESSAGE / 2, RATE_READY_MESSAGE);
				}
				else
				{
					if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0)
					{
						if (tutorialTMPage >= TUTORIAL_TM_OFF_PAGE)
						{
							bReadyMessage_on = true;
							kor.scheduleTimer(ready_set_go_timer, RATE_READY_MESSAGE / 2, RATE_READY_MESSAGE);
						}
					}
				}
			}

			nextLevel();
			blocksGame.bSaveOK = true;
		}
		else
		{
			// A resumed field with no moves left either moves on to the next level if lives remain
			// after charging the blocks, or goes straight to the damage tally.
			if (!blocks.hasPlay())
			{
				if (!timedMode && ((life - blocks.block_count) > 0))
				{
					life -= blocks.block_count;
					nextLevel();
				}
				else
				{
					if (!timedMode || (timedMode && time_left <= 0))
					{
						is_playing = false;

						blocksGame.SetScore(score);
						blocksGame.SetLevel(level);
						blocksGame.SetPerfect(perfect_count);

						startCollapse();
						bDoingDamage = true;
						korSound.play("Start");
					}
				}
			}

			if(timedMode && time_left > 0)
			{
				// A resumed timed game past its first field settles the saved blocks; one saved
				// before any field existed is populated as level 0.
				if (level > -1)
				{
					startCollapse();
				}
				else
				{
					blocks.populate(0);
					nextLevel();
					WidgetRefill.setRefill(++level);
				}
			}

			is_playing = true;
		}
		if (!timedMode)
		{
			// The resume bits record which mode's data the next read() should expect.
			blocksGame.preferences |= blocksGame.PREFS_MASK_RESUME_NORM;
			blocksGame.preferences &= ~blocksGame.PREFS_MASK_RESUME_TM; 

			WidgetLife.setLife(life);
			WidgetWild.setWildBlocks(wilds, false);
		}
		else 
		{
			blocksGame.preferences |= blocksGame.PREFS_MASK_RESUME_TM;
			blocksGame.preferences &= ~blocksGame.PREFS_MASK_RESUME_NORM;

			WidgetTimer.setTime(time_left);
			WidgetNextGoal.setGoal(timer_pts);
			WidgetBlueBar.setBar( b_cleared );
			WidgetRedBar.setBar( r_cleared );
			WidgetYellowBar.setBar(y_cleared);
		}

		WidgetRefill.setRefill(level);
		WidgetScore.setScore(score);
		WidgetPossibleScore.set(blocks.marked_count, blocks.marked_mult, blocks.marked_mult_blocks);
		// Popped-block count for the damage tally restarts with each game.
		currPopped = 0;

		korSound.release("Start");
	}
	public void pauseGame()
	{
		blocksGame.SetScore(score);
		blocksGame.SetLevel(level);
		blocksGame.SetPerfect(perfect_count);

		// Cancels every timer but keeps all game state, so activate can resume exactly.
		kor.cancelTimer(clock_timer);
		if (timedMode)
		{
			kor.cancelTimer(game_timer);
			kor.cancelTimer(bomb_timer);
			kor.cancelTimer(game_timer_flasher);
			kor.cancelTimer(ready_set_go_timer);
		}
		if (bAlarmSounding)
			korSound.stop();
	}
	public void activate(boolean bResume)
	{
		kor.touch();
		// Timers start only while this screen is the active one.
		if( kor.isActiveDest("destGame"))
		{
			clock_last = System.currentTimeMillis();
			kor.scheduleTimer(clock_timer, CLOCK_DELAY, 0);

			WidgetScore.setScore(score);

			if(timedMode  && !bReadyMessage_on && !bTimeUpMessage_on)
			{
				WidgetTimer.flash(false);
				bAlarmSounding = false;
				// On resume the game clock waits 2 seconds before its first tick; a fresh start
				// ticks at once. In both cases the flasher restarts if time is in a warning
				// window: above 55 up to 60, above 25 up to 30, or 15 down to 1.
				if( bResume )
				{
					kor.scheduleTimer(game_timer, 2000, 1000);
					if( bomb_on )
						kor.scheduleTimer(bomb_timer, RATE_BOMB_DETONATE, RATE_BOMB_DETONATE);
					if( (time_left <= MAX_TIME/2 && time_left > MAX_TIME/2-5) || (time_left <= 30 && time_left > 30-5) 
							|| (time_left <= MAX_TIME/8 && time_left > 0) )
						kor.scheduleTimer(game_timer_flasher, 200, 200);
				}
				else
				{
					kor.scheduleTimer(game_timer, 0, 1000);
					if( bomb_on )
						kor.scheduleTimer(bomb_timer, 0, RATE_BOMB_DETONATE);	
					if( (time_left <= MAX_TIME/2 && time_left > MAX_TIME/2-5) || (time_left <= 30 && time_left > 30-5) 
							|| (time_left <= MAX_TIME/8 && time_left > 0) )
						kor.scheduleTimer(game_timer_flasher, 0, 200);
				}
			}
			else if(timedMode && bReadyMessage_on )
			{
				// A pending ready sequence resumes instead of the game clock.
				kor.scheduleTimer(ready_set_go_timer, 1000, 1000);
			}
		}
		bPushOK = true;
	}
	/**
	 * Starts a round: lives mode builds the field for the next level, and timed mode returns early
	 * while the ready sequence runs, since frame 4 calls this again after clearing the flag.
	 */
	public void nextLevel()
	{
		setNegSoftLabel(kor.getString(blocksDefine.PAUSE));
		kor.touch();
		kor.update();
		perfectPhase = 0;

		is_playing = false;
		currPopped = 0;
		noSkipDamage = true;
		bKeyPrompt = false;

		if( !timedMode )
			blocks.populate( ++level );
		else if( bReadyMessage_on )
			return;
		else
			korSound.release("Go");

		korSound.play("Start");
		is_playing = true;

		kor.scheduleTimer(clock_timer, CLOCK_DELAY, 0);
		WidgetRefill.setRefill(level);

		// Lives-mode lessons are tied to levels 0, 1 and 2, each shown only if the tutorial has
		// not already reached that page.
		if(!timedMode)
		{
			if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0 && !AllLessonsShown)
			{
				if (level == 0 && tutorialPage < TUTORIAL_OFF_PAGE)
				{
					tutorialPage = 0;
					showTutorial();
				}
				else if (level == 1 && tutorialPage < TUTORIAL_NUMBERS_PAGE)
				{
					tutorialPage = TUTORIAL_NUMBERS_PAGE;
					showTutorial();
				}
				else if (level == 2 && tutorialPage < TUTORIAL_BOOSTERS_PAGE)
				{
					tutorialPage = TUTORIAL_BOOSTERS_PAGE;
					showTutorial();
				}
			}
		}
		else
		{
			if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0 && tutorialTMPage < TUTORIAL_TM_OFF_PAGE)
			{
				tutorialTMPage = 0;
				showTutorial();
			}
		}

		WidgetPossibleScore.set(blocks.marked_count, blocks.marked_mult, blocks.marked_mult_blocks);

		// The new field falls in at the fast collapse rate.
		rateCollapseCurrent = RATE_COLLAPSE_NEW_FIELD;
		startCollapse();
		
		korSound.release("Perfect");

	}

	private void move(int dx, int dy)
	{
		// Only a cursor move that actually happened triggers a repaint and a possible-score
		// update.
		if (blocks.moveCursor(dx, dy))
		{
			field.touch();
			WidgetPossibleScore.set(blocks.marked_count, blocks.marked_mult, blocks.marked_mult_blocks);
		}
	}
	/**
	 * Adds the real time since the last tick to each active accumulator and runs as many fixed
	 * steps as fit, then reschedules the clock.
	 */
	private void processTime()
	{
		long clock_now = System.currentTimeMillis();
		long clock_delta = clock_now - clock_last;
		clock_last = clock_now;
		
		// clock_last is updated first, so time spent with bombs active is not replayed once they
		// finish.
		if ( bomb_on ) return;

		// Timed perfect message: flips visibility every 500 ms and hides after 3000 ms.
		if ( bPerfectMessage_on )
		{
			perfectShowTime += clock_delta;
			perfectFlashTime += clock_delta;
			while ( perfectFlashTime >= RATE_MESSAGE_FLASH )
			{
				if ( bPerfectFlash_on)
				{
					String[] messageArr =
					{
						kor.getString(blocksDefine.DMG_PERFECT),
						"+" + perfect_bonus + " " + kor.getString(blocksDefine.BONUS)
					};
					field.setMessage(messageArr);
					field.setMessageFont( new String[]{"selectedFont", "defaultFont"} );
					field.showMessage();
					bPerfectFlash_on = false;
				}
				else
				{
					field.hideMessage();
					bPerfectFlash_on = true;
				}

				perfectFlashTime -= RATE_MESSAGE_FLASH;
			}
			
			while ( perfectShowTime >= PERFECT_BONUS_MESSAGE )
			{
				perfectShowTime -= PERFECT_BONUS_MESSAGE;
				field.hideMessage();
				bPerfectMessage_on = false;
				bPerfectFlash_on = true;
			}
		}
		
		if ( bTimeUpMessage_on )
		{
			setPosSoftLabel("");
			setNegSoftLabel("");
			String[] messageArr =
			{
				kor.getString(blocksDefine.TIMES_UP),
				"",
				"",
				""
			};
			field.setMessage(messageArr);
			field.setMessageFont( new String[]{"selectedFont"} );
			field.showMessage();
			
			timesUpTime += clock_delta;

			// Each 500 ms toggles the prompt; the first toggle also allows key presses to dismiss.
			while ( timesUpTime >= RATE_MESSAGE_FLASH )
			{
				bKeyPrompt = true;
				timesUpTime -= RATE_MESSAGE_FLASH;
				field.togglePrompt();
			}
		}
		
		if( collapse_on )
		{
			collapse_time += clock_delta;
			while (collapse_time >= rateCollapseCurrent)
			{
				// collapse returns false once nothing moved, meaning the field has settled.
				if (!blocks.collapse()) {
					WidgetPossibleScore.set(blocks.marked_count, blocks.marked_mult, blocks.marked_mult_blocks);
					collapse_on = false;
					collapse_time = 0;
					if(timedMode)
					{
						// A settled timed field with no moves and time left is replaced, with
						// specials from the gauges' counts, and the level goes up.
						if( !bReadyMessage_on && !blocks.hasPlay() && time_left > 0 )
						{
							field.showBack = false;
							// we are sure to repopulate now
							if( level > -1 )
							{
								korSound.request("Falling");
								repopulated = true;
							}

							rateCollapseCurrent = RATE_COLLAPSE_NEW_FIELD;
							blocks.repopulate(WidgetBlueBar.num_specials, WidgetYellowBar.num_specials, WidgetRedBar.num_specials);
							WidgetRefill.setRefill(++level);
							
							// Any lesson triggered by a gauge special is queued; a pending gauge
							// lesson runs first if a later lesson was chosen.
							if ((blocksGame.preferences & blocksGame.PREFS_MASK_TUTORIAL) != 0 && !TMAllLessonsShown)
							{
								if (!TMLessonBombsShown && !(WidgetRedBar.num_specials == 0))
								{
									TMLessonBombsShow = true;
									tutorialTMPage = TUTORIAL_TM_BOMBS_PAGE;
									showTutorial();
								}
								if (!TMLessonNumbersShown && !(WidgetBlueBar.num_specials == 0))
								{
									TMLessonNumbersShow = true;
									tutorialTMPage = TUTORIAL_TM_NUMBERS_PAGE;
									showTutorial();
								}
								if (!TMLessonBoostersShown && !(WidgetYellowBar.num_specials == 0))
								{
									TMLessonBoostersShow = true;
									tutorialTMPage = TUTORIAL_TM_BOOSTERS_PAGE;
									showTutorial();
								}
								if (!TMLessonGaugesShown && tutorialTMPage > TUTORIAL_TM_GAUGES_PAGE)
								{
									tutorialTMPage = TUTORIAL_TM_GAUGES_PAGE;
									showTutorial();
								}
							}

							// Gauges are reset after their specials are used, and reset returns
							// each new total.
							b_cleared = WidgetBlueBar.reset();
							r_cleared = WidgetRedBar.reset();
							y_cleared = WidgetYellowBar.reset();

							startCollapse();
						}
					}
					else
					{						
						// In lives mode, a field with no moves ends the round: an empty field is a
						// perfect, otherwise the damage tally begins.
						if (!blocks.hasPlay())
						{
							is_playing = false;

							if (blocks.block_count == 0)
							{
								bPerfect = true;
								// Bonus is 1000 per level step: level 0 gives 1000, level 4 gives
								// 5000.
								bonusPointsRemaining = (NORMAL_PERFECT_BONUS * (level+1));
								bDoneBonusTally = false;	//we count this down to zero in the process Time function
							}
							else
							{
								bDoingDamage = true;
								korSound.request("Heart");	// preload the heart sound
								// If the remaining blocks would use up every life, records are
								// saved now while the soft keys are cleared.
								if((life - blocks.block_count) <= 0)
								{
									setPosSoftLabel("");	
									setNegSoftLabel("");	
									kor.touch();
									kor.update();
									blocksGame.SetScore(score);
									blocksGame.SetLevel(level);
									setGameRecords();
								}
							}
						}
					}
				}
				field.touch();
				collapse_time -= rateCollapseCurrent;
			}
		}

		if( repopulated )
		{
			fall_time += clock_delta;
			// The falling sound plays 700 ms after a new field starts dropping, unless sound is
			// off or the alarm is playing.
			if( fall_time >= FALL_DELAY_SOUND )
			{
				if( korSound.isSoundOn() && !bAlarmSounding )
					korSound.play("Falling");
				fall_time = 0;
				repopulated = false;
			}

		}
		
		// Ordinary particles run only when perfect fireworks are not using the particle system.
		if( particles_on && !bDoFireworks )
		{
			particles_time += clock_delta;
			sparkles_time += clock_delta;
			while( sparkles_time >= RATE_SPARKLES )
			{
				field.advanceSparkles();
				sparkles_time -= RATE_SPARKLES;
			}

			while( particles_time >= RATE_PARTICLES )
			{
				if( !field.processParticles() )
				{
					particles_on = false;
					particles_time = 0;
				}
				
				field.touch();
				particles_time -= RATE_PARTICLES;
			}

		}

		if( is_playing )
		{
			special_time += clock_delta;	
			while (special_time >= RATE_SPECIAL)
			{
				field.advanceAnim();
				field.touch();
				special_time -= RATE_SPECIAL;
			}
			cursor_time += clock_delta;
			int nPhase = 0;	//0 = no heartbeat
			
			// Cursor pulse speeds up as time runs low: 60 to 31 seconds is phase 1 at 350 ms, 30
			// to 16 is phase 2 at 250 ms, and 15 or less is phase 3 at the last rate set.
			if( timedMode && time_left <= MAX_TIME/2  && time_left > 30)
			{
				RATE_CURSOR = 350;
				nPhase = 1;
			}
			else if( timedMode && time_left <= 30  && time_left > MAX_TIME/8 )
			{
				RATE_CURSOR = 250;
				nPhase = 2;
			}
			else if( timedMode && time_left <= MAX_TIME/8 )
			{
				nPhase = 3;
			}
			else
				RATE_CURSOR = 450;
			while (cursor_time >= RATE_CURSOR)
			{	
				field.advanceCursor(nPhase);
				field.touch();
				cursor_time -= RATE_CURSOR;
			}
		}
		if( bDoingDamage )
		{
			damage_time += clock_delta;
			// Each 800 ms runs one damage step; tallyDamage decides between one block and all
			// remaining blocks.
			while( damage_time >= RATE_DAMAGE )
			{
				tallyDamage(noSkipDamage);
				damage_time -= RATE_DAMAGE;
			}
		}
		
		if(bPerfect)
		{
			// The perfect screen is redrawn every tick with the current remaining bonus and blank
			// soft labels, waiting for any key.
			anyKey = true;
			setPosSoftLabel(" ");	
			setNegSoftLabel(" ");	
			kor.touch();
			kor.update();
			String[] messageArr =
			{
				kor.getString(blocksDefine.DMG_PERFECT),
				scoreMessage,
				"+" + bonusPointsRemaining + " " + kor.getString(blocksDefine.BONUS)
			};
			field.setMessage(messageArr);
			field.setMessageFont( new String[]{"selectedFont", "defaultFont", "defaultFont"} );
			field.showMessage();
			
			bFlashOn = true;
			bScoreMessage = false;
			bBestClear = false;
			
			perfect_time += clock_delta;
			perfectFlashTime += clock_delta;
			
			if( !bDonePerfect )
			{
				while( perfect_time >= RATE_PERFECT )
				{
					// Fireworks alternate with regular particles: when particles run out, a
					// finished firework sequence stops, or one starts if the tally is still
					// running.
					if( !particles_on || (particles_on && bDoFireworks) )
					{
						if( !field.processParticles() )
						{
							if( bDoFireworks )
							{
								bDoFireworks = false;
								particles_on = false;
								field.startedPerfect = false;
							}
							else if( !bDoneBonusTally )
							{
								field.startPerfect(level);
								korSound.request("Perfect");
								bDoFireworks = true;
							}
						}
						else
						{
							if( bDoFireworks )
							{
								field.startPerfect(level);
								particles_on = true;
								field.advanceSparkles();
							}
						}
						field.touch();
					}

					if( !bDoneBonusTally)
					{
						// Past the last phase, whether reached by counting or by a key skip,
						// whatever bonus is left is banked in one step.
						if( perfectPhase > PERFECT_PHASES ) // we've already gone through the phases
						{
							bDoneBonusTally = true;
							
							korSound.play("Perfect");

							if (bonusPointsRemaining > 0 )
							{
								score += bonusPointsRemaining;
								bonusPointsRemaining = 0;
								messageArr[2] = "+ " + bonusPointsRemaining;
								WidgetScore.setScore(score);
								checkEarnWilds();
							}
						}

						if (perfectPhase < PERFECT_PHASES)
						{
							perfectPhase++;
						}

						// At the last phase the bonus moves into the score in level-sized steps,
						// e.g. 2000 at level 1 takes 20 ticks of 100. When less than one step
						// remains, the rest is banked and the phase moves past the end so the next
						// tick finishes the tally.
						if( perfectPhase == PERFECT_PHASES)
						{
							// tally score
							int nIncrement = (BONUS_POINT_INCREMENT * (level+1));
							if ( bonusPointsRemaining >= nIncrement )
							{
								bonusPointsRemaining -= nIncrement;	
								score += nIncrement;
							}
							else
							{
								score += bonusPointsRemaining;
								bonusPointsRemaining = 0;
								korSound.stop();
								perfectPhase += 1;
							}
							boolean bEarnedWild = checkEarnWilds();
	
							if ( bEarnedWild)
							{
								scoreMessage = kor.getString(blocksDefine.EARNED_A_WILD);
							}
						}
						
						WidgetScore.setScore(score);
					}
					perfect_time -= RATE_PERFECT;
				}
				
				if( bDoneBonusTally )
				{
					// After the tally, the dismiss prompt blinks every 500 ms.
					while( perfectFlashTime >= RATE_MESSAGE_FLASH )
					{
						field.togglePrompt();
						perfectFlashTime -= RATE_MESSAGE_FLASH;
					}
				}
			}
		}

		else if( bScoreMessage )
		{
			score_time += clock_delta;
			messageFlashTime += clock_delta;
			// Score message alternates every 500 ms between scoreMessage and the best-clear or
			// wild text, then returns to the plain score after 3000 ms.
			while ( messageFlashTime >= RATE_MESSAGE_FLASH )
			{
				if (bFlashOn)
				{
					WidgetScore.setMessage(scoreMessage);
					bFlashOn = false;				
				}
				else
				{
					if ( bBestClear)
						WidgetScore.setMessage(kor.getString(blocksDefine.CLR_BEST_CLR));
					else
						WidgetScore.setMessage(scoreMessage2);
					
					bFlashOn = true;
				}
				
				messageFlashTime -= RATE_MESSAGE_FLASH;
			}
			while ( score_time >= RATE_MESSAGE )
			{
				WidgetScore.setScore(score);
				score_time -= RATE_MESSAGE;
				bFlashOn = true;
				bScoreMessage = false;
				bBestClear = false;
			}
		}
		// Rescheduled one-shot each tick: fast while collapsing or particles run, slower when
		// idle.
		if( !collapse_on && !particles_on )
			kor.scheduleTimer(clock_timer, CLOCK_DELAY_RESTING, 0);
		else
			kor.scheduleTimer(clock_timer, CLOCK_DELAY, 0);
	}
	
	int currPopped;
	
	/**
	 * Advances the damage screen by one step. With bSkip true it pops one block and charges one
	 * life; otherwise it pops all remaining blocks in one step.
	 */
	public void tallyDamage( boolean bSkip )
	{
		if( bSkip )
		{
			bDoneTally = false;

			String[] messageArr =
			{
				kor.getString(blocksDefine.DMG_REMAINING),
				"",
				"",
				""
			};

			if (blocks.tallyRemove(field))
			{
				particles_on = true;
				currPopped++;
				nBlocksRemaining++;
				// The heart sound plays on every other popped block, starting with the first.
				if((nBlocksRemaining & 0x01)==1)
				{
					korSound.play("Heart");
				}

				// Life never drops below zero here; the block is still counted as remaining.
				if ( life > 0 ) 
				{
					life--;
					WidgetLife.setLife(life);
				}
				if (nBlocksRemaining > 1)
				{
					messageArr[2] = nBlocksRemaining + " " + kor.getString(blocksDefine.DMG_BLOCKS);
				}
				else
				{	
					messageArr[2] =  kor.getString(blocksDefine.DMG_ONE_BLK);
				}
				messageArr[3] = "[" + life;

				field.setMessage(messageArr);
				field.setMessageFont( new String[]{"defaultFont"} );
				field.showMessage();

			}
			else if( bInitDamagePrompt )
			{
				korSound.request("Imperfect");
				korSound.play("Imperfect");
				korSound.release("Heart");
				korSound.release("Imperfect");
				
				if (!timedMode)
				{
					WidgetLife.setLife(life);
				}

				bInitDamagePrompt = false;
			}
		}
		else if( !bDoneTally )
		{
			korSound.request("Imperfect");
			korSound.play("Imperfect");
			korSound.release("Heart");
			korSound.release("Imperfect");
			particles_on = true;
			// tallyRemoveAll returns how many blocks it popped; all are charged to life, clamped
			// at zero.
			int nTallied = blocks.tallyRemoveAll(field);
			life -= nTallied;
			if( life < 0 )
				life = 0;
			
			if (!timedMode)
			{
				WidgetLife.setLife(life);
			}
			
			nBlocksRemaining += nTallied;
			
			
			String[] messageArr =
			{
				kor.getString(blocksDefine.DMG_REMAINING),
				"",
				"",
				""
			};
			
			if (nBlocksRemaining > 1)
			{
				messageArr[2] = nBlocksRemaining + " " + kor.getString(blocksDefine.DMG_BLOCKS);
			}
			else
			{	
				messageArr[2] =  kor.getString(blocksDefine.DMG_ONE_BLK);
			}
			
			messageArr[3] = "[" + life;
			
			field.setMessage(messageArr);
			field.setMessageFont( new String[]{"defaultFont"} );
			field.showMessage();
			WidgetLife.setLife(life);
			
			bDoneTally = true;

		}
		
		// With the field empty, the screen waits for any key and blinks the prompt.
		if ( blocks.block_count <= 0 )
		{
			anyKey = true;
			setPosSoftLabel(" ");	
			setNegSoftLabel(" ");	
			kor.touch();
			kor.update();
			field.togglePrompt();
		}
		field.touch();
	}

	//----------------------------------------------------------------
	private void startCollapse()
	{
		// Resets clock_last so the first collapse step measures from now, not from the last idle
		// tick.
		collapse_on = true;
		collapse_time = 0;
		particles_on = true;
		particles_time = 0;
		clock_last = System.currentTimeMillis();
		kor.scheduleTimer(clock_timer, CLOCK_DELAY, 0);
	}
	public void detonateBombs()
	{
		// While bomb_on is set, processTime does nothing; the bomb timer ends it and starts the
		// collapse.
		bomb_on = true;
		kor.scheduleTimer(bomb_timer, RATE_BOMB_DETONATE, RATE_BOMB_DETONATE);
	}
		
	//----------------------------------------------------------------
	public void read( DataInputStream dis )
	{
		// Saved layout is score, level, then seven ints, then the field. Timed mode stores time,
		// the three colour totals, goal points, perfects and goal size; lives mode stores life,
		// wilds and five zero ints that are skipped here. An IOException stops reading silently,
		// leaving unread fields as they were.
		try
		{
			score = dis.readInt(); 
			level = dis.readInt(); 
			if ((blocksGame.preferences & blocksGame.PREFS_MASK_RESUME_TM) != 0)
			{
				timedMode = true;
				time_left = dis.readInt(); 
				b_cleared = dis.readInt(); 
				r_cleared = dis.readInt(); 
				y_cleared = dis.readInt();
				timer_pts = dis.readInt(); 
				perfect_count = dis.readInt(); 
				timer_reward = dis.readInt(); 
				life = 0;
				wilds = 0;
			}
			else
			{
				timedMode = false;
				life = dis.readInt(); 
				wilds = dis.readInt(); 
				// The next wild threshold is rebuilt from the score: 23500 gives 30000.
				next_wild = (score / WILD_AWARD + 1) * WILD_AWARD;
				
				dis.readInt(); 
				dis.readInt();
				dis.readInt();
				dis.readInt(); 
				dis.readInt();
			}

			blocks.readField( dis );
		}
		catch( IOException io )
		{	
		}
	}


	public void write( DataOutputStream dos )
	{
		try
		{
			// Mirrors read(): both branches write seven ints after level, so the field always
			// starts at the same offset.
			dos.writeInt(score);
			dos.writeInt(level);
			if(timedMode)
			{
				dos.writeInt(time_left);		
				dos.writeInt(b_cleared);	
				dos.writeInt(r_cleared);		
				dos.writeInt(y_cleared);
				dos.writeInt(timer_pts);	
				dos.writeInt(perfect_count);	
				dos.writeInt(timer_reward);	
			}
			else
			{
				dos.writeInt(life);
				dos.writeInt(wilds);		

				dos.writeInt(0);
				dos.writeInt(0);
				dos.writeInt(0);
				dos.writeInt(0);
				dos.writeInt(0);
			}
			blocks.writeField( dos );
		}
		catch( IOException io )
		{	
		}	
	}

	//----------------------------------------------------------------
	public static void drawBox( Graphics g, int nXPos, int nYPos, int nWidth, int nHeight ){
		
		// backup current clip
		int nTmpClipX = g.getClipX();
		int nTmpClipY = g.getClipY();
		int nTmpClipW = g.getClipWidth();
		int nTmpClipH = g.getClipHeight();
		
		// set box clipping
		g.setClip( nXPos, nYPos, nWidth+CIRCLE_THICKNESS-1, nHeight+CIRCLE_THICKNESS-1 );
		
		int nColor = CIRCLE_COLOR;
		
		// Draws three nested rounded rectangles, each 2 pixels narrower and shorter than the last
		// and shifted in by one; the first two also get an extra copy one pixel to the right to
		// thicken their sides.
		for( int i = 0; i < CIRCLE_THICKNESS; i ++ )
		{
			g.setColor( nColor );
			
			if( i < CIRCLE_THICKNESS-1 )
			{
				g.drawRoundRect( nXPos+i+1, nYPos+i, nWidth-2*i-2, nHeight-2*i, ARC, ARC );
			}
			
			g.drawRoundRect( nXPos+i, nYPos+i, nWidth-2*i, nHeight-2*i, ARC, ARC );
			nColor += CIRCLE_COLOR_GRAD;
		}

		// reset clip to previous value
		g.setClip( nTmpClipX, nTmpClipY, nTmpClipW, nTmpClipH );
	}
	//----------------------------------------------------------------
	public void showTutorial()
	{
		// Shows Next and Skip and asks the post-update pass to paint the current page.
		setPosSoftLabel(kor.getString(blocksDefine.NEXT));
		setNegSoftLabel(kor.getString(blocksDefine.SKIP));
		kor.touch();
		bDoneTutorial = false;
		bShowTutorial = true;
		bPaintTutorial = true;
	}
	//----------------------------------------------------------------
	public void hideTutorial()
	{
		setNegSoftLabel(kor.getString(blocksDefine.PAUSE));
		setPosSoftLabel("");
		bDoneTutorial = true;
		bShowTutorial = false;
		bPaintTutorial = false;
		// Closing the tutorial resumes play with the resume timing.
		activate(true);
	}
	//----------------------------------------------------------------
	public void drawTutorialText( Graphics g, String message )
	{
		korFont font = korFont.getFont("scoreFont");
		int nHeight = font.getHeight();
		int nCharWidth = font.getWidth();

		// Text wraps to the field width less two character widths and is centred on the field's
		// midpoint moved 5 pixels right.
		int nWidth = kor.getWidth() - blocksDefine.BORDER_RIGHT_WIDTH - (nCharWidth << 1);
		int nX = 5 + ((kor.getWidth() - blocksDefine.BORDER_RIGHT_WIDTH) >> 1);
		int nY = nHeight + 30; 

		char[][] breakString = font.wrapString( message,  nWidth );
		String newMessage[] = new String[breakString.length];
		for ( int i = 0; i < breakString.length; i++ )
		{
			newMessage[i] = new String( breakString[i] );
		}

		// prompt background sized to the wrapped text
		Image offscreen = Image.createImage( nWidth + nCharWidth * 3, (newMessage.length + 2) * nHeight);
		korImageTemplate.getTemplate("bgPrompt").make(offscreen);
			
		int nClipX = g.getClipX();
		int nClipY = g.getClipY();
		int nClipW = g.getClipWidth();
		int nClipH = g.getClipHeight();
		// The clip is opened to the whole screen so the background is not cut by the current
		// repaint area, then restored before the text is drawn.
		g.setClip(0, 0, kor.getWidth(), kor.getHeight());

		g.drawImage(offscreen, nX, nY, Graphics.HCENTER | Graphics.TOP );
		g.setClip(nClipX, nClipY, nClipW, nClipH);

		int nCurY = nY + (font.getAscent() << 1);

		for ( int i = 0; i < newMessage.length; i++ )
		{
			font.drawString(g, nX, nCurY + i*font.getHeight(), newMessage[i], korFont.KOR_FONT_ALIGN_CENTER, korFont.KOR_FONT_BASE_CENTERED);
		}
		
		g = null;
	}
	//----------------------------------------------------------------
	private void showTutorialPage(Graphics g)
	{
		// Paints the page for the current mode's page id and records the next page; final pages
		// set bDoneTutorial so the next positive key closes the tutorial.
		if(timedMode)
		{
			int nWidth = (kor.getWidth() - CIRCLE_BARS_X - CIRCLE_THICKNESS);
			int nTIMERWidth = (kor.getWidth() - X_ANCHOR_TIMER - CIRCLE_THICKNESS);
			switch (tutorialTMPage)
			{
			case TUTORIAL_TM_BASICS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.GOAL_1_INTRO));
				tutorialNextPage = TUTORIAL_TM_GROUPS_PAGE;
			}
			break;
			case TUTORIAL_TM_GROUPS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_1_INTRO));
				tutorialNextPage = TUTORIAL_TM_REFILL_PAGE;
			}
			break;
			case TUTORIAL_TM_REFILL_PAGE:
			{
				drawTutorialText(g, " " + kor.getString(blocksDefine.GOAL_REFILL));
				tutorialNextPage = TUTORIAL_TM_TIMER_PAGE;	
			}
			break;
			case TUTORIAL_TM_TIMER_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.GOAL_TIMER));
				drawBox( g, X_ANCHOR_TIMER, WidgetTimer.getY() - 3, nTIMERWidth, WidgetTimer.getHeight() + 6 );
				tutorialNextPage = TUTORIAL_TM_GOAL_PAGE;
			}
			break;	
			case TUTORIAL_TM_GOAL_PAGE:
			{
				drawTutorialText( g, kor.getString(blocksDefine.GOAL_GOAL) );
				drawBox( g, X_ANCHOR_TIMER, WidgetNextGoal.getY() - 3, nTIMERWidth, WidgetNextGoal.getHeight() + 6 );
				tutorialNextPage = TUTORIAL_TM_OFF_PAGE;
			}
			break;	
			case TUTORIAL_TM_OFF_PAGE: //turn off/on page
			{
				drawTutorialText(g, kor.getString(blocksDefine.TUT_OFF_PROMPT));
				bDoneTutorial = true;
			}
			break;			
			case TUTORIAL_TM_GAUGES_PAGE:
			{
				drawTutorialText(g, " " + kor.getString(blocksDefine.HOW_2_GAUGE_INT));
				// One box spans all three gauges: each gauge's height plus one pixel, times
				// NUM_COLORS, plus 6.
				drawBox( g, CIRCLE_BARS_X, WidgetYellowBar.getY()-3, nWidth, (WidgetYellowBar.getHeight() + 1) * NUM_COLORS + 6  );
				// The gauges lesson hands off to whichever lesson was queued when the specials
				// appeared, in bombs, numbers, boosters order.
				if (TMLessonBombsShow)
					tutorialNextPage = TUTORIAL_TM_BOMBS_PAGE;
				else if (TMLessonNumbersShow)
					tutorialNextPage = TUTORIAL_TM_NUMBERS_PAGE;
				else if (TMLessonBoostersShow)
					tutorialNextPage = TUTORIAL_TM_BOOSTERS_PAGE;	
				TMLessonGaugesShow = false;
				TMLessonGaugesShown = true;
			}
			break;
			case TUTORIAL_TM_BOMBS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_4_RED)); 
				drawBox( g, CIRCLE_BARS_X, WidgetRedBar.getY()-3, nWidth, WidgetRedBar.getHeight() + 6 );
				if (TMLessonNumbersShow)
					tutorialNextPage = TUTORIAL_TM_NUMBERS_PAGE;
				else if (TMLessonBoostersShow)
					tutorialNextPage = TUTORIAL_TM_BOOSTERS_PAGE;
				else
					bDoneTutorial = true;
					
				TMLessonBombsShow = false;
				TMLessonBombsShown = true;
			}
			break;
			case TUTORIAL_TM_NUMBERS_PAGE:
			case TUTORIAL_TM_NUMBERS_PAGE2:
			{
				if (tutorialTMPage == TUTORIAL_TM_NUMBERS_PAGE)
				{
					drawTutorialText(g, kor.getString(blocksDefine.HOW_2_GAUGE_BLU)); 
					tutorialNextPage = TUTORIAL_TM_NUMBERS_PAGE2;
				}
				else
				{
					drawTutorialText(g, kor.getString(blocksDefine.HOW_2_NUM_A) + kor.getString(blocksDefine.HOW_2_NUM_B));
					if (TMLessonBombsShow)
						tutorialNextPage = TUTORIAL_TM_BOMBS_PAGE;
					else if (TMLessonBoostersShow)
						tutorialNextPage = TUTORIAL_TM_BOOSTERS_PAGE;
					else
						bDoneTutorial = true;
					
					TMLessonNumbersShow = false;
					TMLessonNumbersShown = true;
				}
				drawBox( g, CIRCLE_BARS_X, WidgetBlueBar.getY()-3, nWidth, WidgetBlueBar.getHeight() + 6 );
			}
			break;
			case TUTORIAL_TM_BOOSTERS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_3_YELLOW) + " " + kor.getString(blocksDefine.HOW_2_BOOSTER)); 
				drawBox( g, CIRCLE_BARS_X, WidgetYellowBar.getY()-3, nWidth,  WidgetYellowBar.getHeight() + 6  );
				if (TMLessonBombsShow)
					tutorialNextPage = TUTORIAL_TM_BOMBS_PAGE;
				else if (TMLessonNumbersShow)
					tutorialNextPage = TUTORIAL_TM_NUMBERS_PAGE;
				else
					bDoneTutorial = true;
				
				TMLessonBoostersShow = false;
				TMLessonBoostersShown = true;
			}
			break;
			default:
				break;
			}
			// The gauges lesson is not part of this test, so it alone does not stop new lessons.
			TMAllLessonsShown = (TMLessonBombsShown & TMLessonNumbersShown & TMLessonBoostersShown);
		}
		else
		{
			int nWidth = (kor.getWidth() - CIRCLE_BARS_X - CIRCLE_THICKNESS + 1);
			switch (tutorialPage)
			{
			case TUTORIAL_BASICS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.GOAL_1_INTRO));
				tutorialNextPage = TUTORIAL_GROUPS_PAGE;
			}
			break;
			case TUTORIAL_GROUPS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_1_INTRO));
				tutorialNextPage = TUTORIAL_WILDS_PAGE;
			}
			break;
			case TUTORIAL_WILDS_PAGE:
			{
				// The wild box is pulled left by 3 and moved down by a sixteenth of the widget's
				// width.
				drawBox(g, CIRCLE_BARS_X-3, WidgetWild.getY() - 3 + (WidgetWild.getWidth() >> 4), nWidth,  WidgetWild.getHeight() + 6);
				drawTutorialText(g, kor.getString(blocksDefine.HOW_2_WILD));
				tutorialNextPage = TUTORIAL_HEARTS_PAGE;	
			}
			break;
			case TUTORIAL_HEARTS_PAGE:
			case TUTORIAL_HEARTS_PAGE2:
			{
				if( tutorialPage == TUTORIAL_HEARTS_PAGE )
				{
					drawTutorialText(g, kor.getString(blocksDefine.HEART_INTRO) + " " + kor.getString(blocksDefine.GOAL_HEARTS2));
					tutorialNextPage = TUTORIAL_HEARTS_PAGE2;
				}
				else
				{
					drawTutorialText(g, kor.getString(blocksDefine.GOAL_HEARTS3)); 
					tutorialNextPage = TUTORIAL_OFF_PAGE;
				}
				drawBox( g, CIRCLE_MARATHON_X, WidgetLife.getY() - 3, nWidth,  WidgetLife.getHeight() + 3  );
			}
			break;
			case TUTORIAL_OFF_PAGE: //turn off/on page
			{
				drawTutorialText(g, kor.getString(blocksDefine.TUT_OFF_PROMPT));
				bDoneTutorial = true;
			}
			break;
			case TUTORIAL_NUMBERS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_2_NUM_A) + kor.getString(blocksDefine.HOW_2_NUM_B));
				bDoneTutorial = true;
			}
			break;
			case TUTORIAL_BOOSTERS_PAGE:
			{
				drawTutorialText(g, kor.getString(blocksDefine.HOW_2_BOOSTER));
				bDoneTutorial = true;
				AllLessonsShown = true;
			}
			break;
			default:
				break;
			}
		}

		// Cleared so each page is painted once per request rather than on every update.
		bPaintTutorial = false;
	}

	//----------------------------------------------------------------
	public boolean checkEarnWilds()
	{
		// Loops so one large gain crosses several thresholds: score 25000 with next_wild 10000
		// awards two wilds and leaves the next at 30000.
		boolean bEarnedWild = false;
		// The previous message is kept as the alternate flash text, but only when a wild was
		// earned; otherwise the alternate is cleared.
		scoreMessage2 = scoreMessage;
		while ( score >= next_wild )
		{
			scoreMessage = kor.getString(blocksDefine.EARNED_A_WILD);
			bScoreMessage = true;
			bEarnedWild = true;
			next_wild += WILD_AWARD;
			if (wilds < MAX_WILDS)
			{
				wilds++;
				WidgetWild.setWildBlocks(wilds, true);
			}
		}
		
		if (!bEarnedWild)
			scoreMessage2 = "";

		return bEarnedWild;
	}

	//----------------------------------------------------------------
	public static void endGame()
	{
			// Clears the active game reference and replaces the screen stack with the outcome
			// screen, passing the records bitmask.
			blocksGame.activeGame = null;
			kor.only( "destOutcome", new Byte(newRecords) );
	}
	//----------------------------------------------------------------
	public static void setGameRecords()
	{
		// Both resume bits are cleared so a finished game is never offered for resume.
		blocksGame.preferences &= ~blocksGame.PREFS_MASK_RESUME_NORM;
		blocksGame.preferences &= ~blocksGame.PREFS_MASK_RESUME_TM;

		if (timedMode)
		{
			// Compares the stored score, level and perfect count with the mode's bests and sets a
			// bit in newRecords for each one beaten.
			if (blocksGame.GetScore() > blocksGame.high_score_tm )
			{
				blocksGame.high_score_tm = blocksGame.GetScore();
				newRecords |= blocksDefine.NEW_HIGH_SCORE;
			}
			if (blocksGame.GetLevel() > blocksGame.high_level_tm )
			{
				blocksGame.high_level_tm = blocksGame.level;
				newRecords |= blocksDefine.NEW_HIGH_LEVEL;
			}
			if (blocksGame.GetPerfect() > blocksGame.high_perfect )
			{
				blocksGame.high_perfect= blocksGame.perfect;
				newRecords |= blocksDefine.NEW_HIGH_PERFECT;
			}
		}
		else
		{
			if (blocksGame.GetScore() > blocksGame.high_score )
			{
				blocksGame.high_score = blocksGame.GetScore();
				newRecords |= blocksDefine.NEW_HIGH_SCORE;
			}
			if (blocksGame.GetLevel() > blocksGame.high_level )
			{
				blocksGame.high_level = blocksGame.level;
				newRecords |= blocksDefine.NEW_HIGH_LEVEL;
			}
		}
		
		// Saves preferences so the cleared resume bits and any new records persist.
		blocksGame.savePrefs();
	}
	//----------------------------------------------------------------
	public void cleanUp()
	{
		// Drops the engine, field and the mode's widgets so they can be collected once the screen
		// is destroyed.
		field = null;
		blocks = null;
		
		m_dis = null;
		
		WidgetScore = null;
		WidgetRefill = null;

		if (timedMode)
		{
			WidgetNextGoal = null;
			WidgetTimer = null;
			WidgetYellowBar = null;
			WidgetBlueBar = null;
			WidgetRedBar = null;
			WidgetPossibleScore = null;
		}
		else
		{
			WidgetLife = null;
			WidgetWild = null;
			WidgetPossibleScore = null;
		}
		System.gc();
	}
}
