/*
 * Shows the coming round as one or two digit images, with a Go button that opens
 * SelectLibraryActivity with a fade and closes this screen. The round shown is the stored round
 * plus one. The background drawable is set in onStart and passed to CommonUtil.recycleById in
 * onStop, so each time the screen becomes visible it gets a fresh background.
 */
package com.bradetor.singasong.multi_player.gaming;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.GameState;
import com.bradetor.singasong.R;
import com.bradetor.singasong.dialog.RateDialog;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class NewRoundActivity extends DoodleGame
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_round);

        int round = Integer.parseInt(GameState.getCurrentGame().get("round"));
        round = round + 1;
        // round == 1 already makes round % 3 nonzero, so the rating dialog depends only on the
        // stored round being "0" and isHAS_RATE() being false.
        if (round % 3 != 0 && round == 1 && !SharedPreferencesUtil.getInstance().isHAS_RATE())
        {
            new RateDialog(this).show();
        }
        ImageView roundFirst = (ImageView) findViewById(R.id.RoundFirst);
        ImageView roundSecond = (ImageView) findViewById(R.id.RoundSecond);
        // Each digit picks the drawable named round_ plus that digit. For example, round 12 shows
        // round_1 and round_2, while round 7 shows only round_7, and roundSecond keeps its layout
        // visibility.
        if (round < 10)
        {
            roundFirst.setImageResource(CommonUtil.getDrawableId("round_" + round));
        }
        else
        {
            roundFirst.setImageResource(CommonUtil.getDrawableId("round_" + round / 10));
            roundSecond.setImageResource(CommonUtil.getDrawableId("round_" + round % 10));//second digit
            roundSecond.setVisibility(View.VISIBLE);
        }

        View button = findViewById(R.id.NewRoundActivity_Go);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewRoundActivity.this, SelectLibraryActivity.class);
                NewRoundActivity.this.startActivity(intent);
                NewRoundActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing here keeps this screen off the back stack, so backing out of the
                // library does not return to it.
                NewRoundActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Back closes the screen and consumes the key, so no other handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onStart() {
        View mainBg = findViewById(R.id.MainBackground);
        mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.guessed_bg));
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        // Frees the background drawable set in onStart; onStart loads it again when the screen
        // returns.
        CommonUtil.recycleById(R.drawable.guessed_bg);
        super.onStop();
    }
}
