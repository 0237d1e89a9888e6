/**
 * Shows the end-of-game summary screen. On creation it builds nine text rows from the current
 * score, level and stored bests, hands them to a widgetOutcome, picks a closing sound and starts a
 * 100 ms animation timer. Each tick advances the static frame counter and requests an update. The
 * first key press sets the shared animationMode from 0 to 1, and any later press stops and
 * releases both sounds and returns to the main menu. Message 4099 resets the game and releases the
 * timer that was requested at creation.
 */
public class destOutcome extends korDest
{
    /**
     * Holds the widget built and added in MSG_DEST_CREATE from the filled rows.
     */
    widgetOutcome WidgetOutcome;

    /**
     * Static, so the count carries over between instances; only the timer case increments it.
     */
    static int frame = 0;

    int animationTimer=0;
    //
    String soundClip ="GameOver";

    /**
     * Handles messages sent to this destination
     * @param msg       The message that was sent
     * @param param     1st parameter (refer to each message)
     * @param data      2nd parameter (refer to each message)
     * @return          true if message was handled and the event must not continue. False otherwise.
     */
    public boolean message(int msg, int param, Object data)
    {
        switch (msg) {

            case MSG_TIMER:// animation timer tick
                // Runs on every tick of the 100 ms timer scheduled at creation.
                frame++;
                touch();
                kor.update();
                break;

            case MSG_KEY_PRESSED:
            case MSG_SOFTKEY_NEG:
            case MSG_SOFTKEY_POS:
                // the first key ends the animation, the next one leaves the outcome screen
                    if (widgetOutcome.animationMode==0)
                       widgetOutcome.animationMode=1;
                    else{
                         // Both clips requested at creation are released here, after playback is
                         // stopped.
                         korSound.stop();
                         korSound.release("GameOver");
                         korSound.release("NewRecord");
                         //
                         kor.only("menuMain", "skinMenu");// show the main menu
                    }
                // Every key returns true, whether it ended the animation or left the screen, so
                // the event goes no further.
                return true;

            case MSG_DEST_CREATE://activity created
            {
                //collect memory from garbage
                System.gc();
                
                // data carries a Byte of record bits, and null leaves 0, which selects the plain
                // best-scores branch below.
                byte recordFlags = 0;
                if (data != null) {
                    recordFlags = ((Byte)data).byteValue();
                }
                //
                setPosSoftLabel(" ");
                setNegSoftLabel(" ");
                //
                setXY(0, 0);
                setSize(kor.getWidth(), kor.getHeightWithoutSoftKeys());// full screen without the soft keys
                // Nine rows suffice: with timed mode and all three record bits set, the record
                // lines land in rows 5, 6 and 7 and the congratulation in row 8.
                String[] lines={"", "", "", "", "", "", "", "", ""};

                // each decrement moves the following lines one row further down
                int message_offset = 0;
                
                // Both clips are requested up front because which one plays is only known once the
                // record bits are read.
                korSound.request("GameOver");
                korSound.request("NewRecord");
                
                if(blocksGame.level<0) blocksGame.level = 0;/// level may be <0 in some circumstances
                //
                
                lines[0]=kor.getString(blocksDefine.GAMEOVER_OUT);
                lines[1]=kor.getString(blocksDefine.SCORE) + " "+blocksGame.GetScore();
                lines[2]=kor.getString(blocksDefine.LEVEL) + " "+(blocksGame.GetLevel()+1);
                // In timed mode the perfect count fills row 3 and the offset drops to -1, so later
                // rows start at 5 and row 4 stays blank; in marathon mode row 3 is the blank one.
                if (destGame.timedMode) {
                    lines[3]=kor.getString(blocksDefine.PERFECT_OUT) + " "+blocksGame.GetPerfect();
                    message_offset--;
                }
                //
                animationTimer = kor.requestTimer("destOutcome","outcome_Timer");
                // The returned id is kept so that message 4099 can release this timer.
                kor.scheduleTimer(animationTimer,100,100);// ~10 fps
                //
                
                if (recordFlags > 0) {
                    // Example in marathon mode with the high-score and high-level bits: high score
                    // goes to row 4 (offset -1), best level to row 5 (offset -2), congratulations
                    // to row 6.
                    if ((recordFlags & blocksDefine.NEW_HIGH_SCORE) > 0) {
                        lines[4-message_offset]=kor.getString(blocksDefine.HISCORE_OUT);
                        message_offset--;
                    }
                    if ((recordFlags & blocksDefine.NEW_HIGH_LEVEL) > 0) {
                        lines[4-message_offset]=kor.getString(blocksDefine.NEW_BEST_LVL);
                        message_offset--;
                    }
                    if ((recordFlags & blocksDefine.NEW_HIGH_PERFECT) > 0) {
                        lines[4-message_offset]=kor.getString(blocksDefine.PERFECTS_EXP);
                        message_offset--;
                    }
                    //
                    lines[4-message_offset]=kor.getString(blocksDefine.CONGRATS_OUT);
                    // Any set record bit switches the closing sound to the record clip.
                    soundClip ="NewRecord";
                } else {
                    soundClip ="GameOver";
                	if (destGame.timedMode)
                	{
	                    // Without a record, the stored bests of the current mode fill four rows in
	                    // timed mode or three otherwise, with levels shown plus one like the
	                    // current level.
	                    lines[4-message_offset]=kor.getString(blocksDefine.BESTSCR_OUT) + " "+blocksGame.high_score_tm;
	                    lines[5-message_offset]=kor.getString(blocksDefine.BESTLVL_OUT) + " "+(blocksGame.high_level_tm+1);
	                    lines[6-message_offset]=kor.getString(blocksDefine.BESTCLR_OUT) + " "+(blocksGame.high_payoff_tm);
	                    lines[7-message_offset]=kor.getString(blocksDefine.PERFECTS_OUT) + " "+(blocksGame.high_perfect);
                	}
                	else{
	                    lines[4-message_offset]=kor.getString(blocksDefine.BESTSCR_OUT) + " "+blocksGame.high_score;
	                    lines[5-message_offset]=kor.getString(blocksDefine.BESTLVL_OUT) + " "+(blocksGame.high_level+1);
	                    lines[6-message_offset]=kor.getString(blocksDefine.BESTCLR_OUT) + " "+(blocksGame.high_payoff);
                	}
                }
               
                // Rows never assigned stay empty strings and reach the widget as blank lines.
                WidgetOutcome = new widgetOutcome(lines);
                add(WidgetOutcome,"WidgetOutcome");
            }
                break;

            case MSG_DEST_ACTIVATED:
                // The sound starts on activation rather than at creation, after the clip has been
                // chosen.
                korSound.play(soundClip);
                break;
            
            case 4099:
                blocksGame.resetGame();
                kor.releaseTimer(animationTimer);
                break;


            default:
        }

        return false;
    }
}
