/*
 * Settings dialog that switches a stored notification flag, sets two volumes with seek bars, and
 * opens name editing and credits. onCreate wires every view. openNotification and
 * closeNotification keep the ON/OFF labels and the stored flag in step. The sound bar writes
 * MyApplication.soundPlayer.volume directly. The music bar drives the system music stream through
 * AudioManager, and onKeyDown re-reads that stream so the bar follows the hardware volume keys.
 * The player name shown is refreshed each time the window regains focus.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.ServiceUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class SettingDialog extends Dialog
{
    private Context context;

    /**
     * Green marks whichever label matches the stored notification flag, and the other label is
     * black.
     */
    private TextView on;
    private TextView off;

    private SeekBar seekBarMusic;
    private TextView name;
    private TextView nameBorder;

    /**
     * Set in onCreate; the music bar listener and onKeyDown both read the stream through it.
     */
    private AudioManager audioManager;

    public SettingDialog(Context p_context)
    {
        super(p_context, R.style.CommonDialog);
        context = p_context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);
        setContentView(contentView);
        on = (TextView) findViewById(R.id.ON);
        off = (TextView) findViewById(R.id.OFF);
        // The highlight reflects the stored flag at the moment the dialog is built.
        if(SharedPreferencesUtil.getInstance().isNOTIFICATION_ON())
        {
            on.setTextColor(Color.GREEN);
            off.setTextColor(Color.BLACK);
        }
        else
        {
            off.setTextColor(Color.GREEN);
            on.setTextColor(Color.BLACK);
        }
        on.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click on the label that is already active is ignored, so the alarm is started
                // or cancelled only when the state really changes.
                if(!SharedPreferencesUtil.getInstance().isNOTIFICATION_ON()) {
                    openNotification();
                }
            }
        });
        off.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(SharedPreferencesUtil.getInstance().isNOTIFICATION_ON()) {
                    closeNotification();
                }
            }
        });
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        SeekBar seekBarSound = (SeekBar)findViewById(R.id.SeekBarSound);
        // The range is 0..17, but the listener pins the thumb to 1..16, so neither end can stay
        // selected.
        seekBarSound.setMax(17);
        seekBarSound.setProgress(MyApplication.soundPlayer.volume);
        seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress calls here re-enter this listener with the clamped value, which
                // then passes the checks. For example, dragging to 0 ends as volume 1, and
                // dragging to 17 ends as 16.
                if (progress < 1) {
                    progress = 1;
                    seekBar.setProgress(progress);
                } else if (progress > 16) {
                    progress = 16;
                    seekBar.setProgress(progress);
                }
                // There is no fromUser check, so calls triggered by the clamp also write here; the
                // stored value is always within 1..16.
                MyApplication.soundPlayer.volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarMusic = (SeekBar)findViewById(R.id.SeekBarMusic);
        seekBarMusic.setMax(17);
        // The bar position is the stream volume plus one, so stream volume 7 shows as 8; the
        // listener subtracts the one again.
        seekBarMusic.setProgress((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+1));
        seekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    progress = 1;
                    seekBar.setProgress(progress);
                } else if (progress > 16) {
                    progress = 16;
                    seekBar.setProgress(progress);
                }
                // Maps the 1..16 bar back to stream volume 0..15. Passing 0 as flags means no
                // system volume panel is requested.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress-1, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        name = (TextView)findViewById(R.id.PlayerName);
        nameBorder = (TextView)findViewById(R.id.PlayerNameBorder);
        // A second copy of the name, styled by CommonUtil.setBorder with argument 7. Both views
        // get the same text in onWindowFocusChanged.
        CommonUtil.setBorder(nameBorder, 7);
        View editName = findViewById(R.id.EditName);
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The name is not refreshed here; a new name appears when this dialog regains
                // focus after the edit dialog closes.
                new EditNameDialog(context).show();
            }
        });

        View credit = findViewById(R.id.Credits);
        credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new CreditsDialog(context).show();
            }
        });

        View close = findViewById(R.id.Close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() notifies a cancel listener if one is set, before the window is closed.
                cancel();
                dismiss();
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Subtracts 60dp from the window's y offset and fixes its size at 280x250dp; dp2px
        // converts each value to pixels for the current screen.
        lp.y = lp.y - CommonUtil.dp2px(60);
        lp.height = CommonUtil.dp2px(250);
        lp.width = CommonUtil.dp2px(280);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(hasFocus)
        {
            // This runs on every focus gain, so a name chosen in EditNameDialog shows up once that
            // dialog is gone.
            name.setText(Player.getName());
            nameBorder.setText(Player.getName());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default key handling runs first. The bar is then re-read from the music stream with the
        // same plus-one mapping used in onCreate.
        boolean result = super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            seekBarMusic.setProgress((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+1));
            seekBarMusic.invalidate();
        }
        return result;
    }

    /**
     * Flips the highlight, cancels the reminder alarm and stores the flag as off; the click
     * listener only calls this while the flag is on.
     */
    private void closeNotification()
    {
        off.setTextColor(Color.GREEN);
        on.setTextColor(Color.BLACK);
        ServiceUtil.cancelAlarmManager(context);
        SharedPreferencesUtil.getInstance().setNOTIFICATION_ON(false);
    }

    /**
     * Mirror of closeNotification: highlight ON, arm the reminder alarm, store the flag as on.
     */
    private void openNotification()
    {
        on.setTextColor(Color.GREEN);
        off.setTextColor(Color.BLACK);
        ServiceUtil.invokeTimerPOIService(context);
        SharedPreferencesUtil.getInstance().setNOTIFICATION_ON(true);
    }
}
