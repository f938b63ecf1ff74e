/*
 * Builds a click listener that closes the given Activity, shown by no dialog first.
 */
package com.bradetor.singasong;

import android.app.Activity;
import android.view.View;

public class CommonClickListener {
    public View.OnClickListener backWithoutDialogClickListener;

    public CommonClickListener(Activity activity) {
        backWithoutDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }
}
