/*
 * Executable that opens an UploadDialog with hof set to true for the activity's recorded file; the
 * activity passed in must be a SingSongActivity, or the cast throws.
 */
package com.bradetor.singasong.hall_of_frame;

import android.app.Activity;

import com.bradetor.singasong.SingSongActivity;
import com.bradetor.singasong.dialog.UploadDialog;
import com.bradetor.singasong.util.Executable;

public class HOFSingCallback implements Executable
{
    @Override
    public void execute(Activity activity)
    {
        new UploadDialog(activity, ((SingSongActivity)activity).myRecAudioFile.getAbsolutePath(), true).show();
    }
}
