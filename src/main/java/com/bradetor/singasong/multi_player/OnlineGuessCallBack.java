/*
 * Runs after a guess in an online game. It reads the current round, passes it to
 * FlurryUtil.multiplyRound, and, when the guess has a result, writes the new round into the
 * current game map before calling OnlineGameService.onlineUpdateRound.
 */
package com.bradetor.singasong.multi_player;

import android.app.Activity;

import com.bradetor.singasong.GameState;
import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.OnlineGameService;
import com.bradetor.singasong.util.Executable;
import com.bradetor.singasong.util.FlurryUtil;

public class OnlineGuessCallBack implements Executable
{

    @Override
    public void execute(Activity activity)
    {
        GuessSongActivity guessSongActivity = (GuessSongActivity) activity;
        int round = Integer.parseInt(GameState.getCurrentGame().get("round"));

        FlurryUtil.multiplyRound(round);

        // A result of -1 leaves the round and game state untouched. A right guess (1) turns round
        // "2" into "3" and adds coins, a wrong one (0) resets it to "0", and any other value
        // writes the round back unchanged.
        if (guessSongActivity.result != -1)
        {
            if (guessSongActivity.result == 1)
            {
                round++;
                //add coins for a right guess
                CommonGameService.addCoins();
            }
            else if (guessSongActivity.result == 0)
            {
                round = 0;
            }
            GameState.getCurrentGame().put("round",round + "");
            //for multiple online
            OnlineGameService.onlineUpdateRound();
        }
    }
}
