/*
 * Runs after singing in an online game and opens an UploadDialog with the absolute path of the
 * activity's recorded audio file and false.
 */
package com.bradetor.singasong.multi_player;

import android.app.Activity;

import com.bradetor.singasong.SingSongActivity;
import com.bradetor.singasong.dialog.UploadDialog;
import com.bradetor.singasong.util.Executable;

public class OnlineSingCallBack implements Executable
{

    @Override
    public void execute(Activity activity)
    {
        SingSongActivity singSongActivity = (SingSongActivity) activity;

        new UploadDialog(activity, singSongActivity.myRecAudioFile.getAbsolutePath(), false).show();
    }
}
