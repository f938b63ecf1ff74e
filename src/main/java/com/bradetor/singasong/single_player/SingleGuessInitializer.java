/*
 * Sets up GuessSongActivity for single player: it hides the drop button and makes the back button
 * open a confirmation dialog, where yes finishes the activity and no does nothing. It also stores
 * GuessedActivity in the activity's rightActivity field and SingleGameActivity in its
 * wrongActivity field.
 */
package com.bradetor.singasong.single_player;

import android.app.Activity;
import android.view.View;

import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.R;
import com.bradetor.singasong.dialog.CommonDialog;
import com.bradetor.singasong.util.Executable;

public class SingleGuessInitializer implements Executable {

	@Override
	public void execute(final Activity activity) {
		final GuessSongActivity guessSongActivity = (GuessSongActivity) activity;
		guessSongActivity.dropButton.setVisibility(View.INVISIBLE);
		guessSongActivity.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonDialog(activity, "CONTINUE LATER?",
						"You can resume anytime before the timer runs out",
						R.drawable.yes_button, R.drawable.no_button) {
					@Override
					public void doYes() {
						activity.finish();
					}

					@Override
					public void doNo() {

					}

				}.show();
			}
		});
		guessSongActivity.rightActivity = GuessedActivity.class;
		guessSongActivity.wrongActivity = SingleGameActivity.class;
	}

}
