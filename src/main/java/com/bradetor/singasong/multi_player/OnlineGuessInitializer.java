/*
 * Prepares GuessSongActivity for an online game. The back button opens a yes/no dialog instead of
 * leaving at once, and the right and wrong result screens are set to the online RightActivity and
 * WrongActivity classes.
 */
package com.bradetor.singasong.multi_player;

import android.app.Activity;
import android.view.View;

import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.R;
import com.bradetor.singasong.dialog.CommonDialog;
import com.bradetor.singasong.multi_player.gaming.RightActivity;
import com.bradetor.singasong.multi_player.gaming.WrongActivity;
import com.bradetor.singasong.util.Executable;

public class OnlineGuessInitializer implements Executable
{

    @Override
    public void execute(final Activity activity)
    {
        GuessSongActivity guessSongActivity = (GuessSongActivity) activity;
        guessSongActivity.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Yes finishes the activity, and the dialog text tells the player the round will
                // not end. doNo is empty, so choosing no keeps the guess screen as it is.
                CommonDialog dialog = new CommonDialog(activity,
                        "GUESS LATER?", "Round will NOT end!", R.drawable.yes_button, R.drawable.no_button)
                {
                    @Override
                    public void doYes()
                    {
                        activity.finish();
                    }

                    @Override
                    public void doNo()
                    {}
                };
                dialog.show();
            }
        });
        guessSongActivity.rightActivity = RightActivity.class;
        guessSongActivity.wrongActivity = WrongActivity.class;
    }
}
