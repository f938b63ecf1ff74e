/*
 * Progress dialog that uploads a recorded file when it is first shown and lets the user retry the
 * same upload. The hof flag, fixed at construction, chooses between HOFService.postHOFSong and
 * OnlineGameService.postSong. Both calls receive this dialog itself, which gives the service side
 * access to it and to its public retry view.
 */
package com.bradetor.singasong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetor.singasong.R;
import com.bradetor.singasong.service.HOFService;
import com.bradetor.singasong.service.OnlineGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

public class UploadDialog extends Dialog
{
    private Context context;
    public View retry;
    private String filePath;
    private boolean hof;

    public UploadDialog(Context p_context, String p_filePath, boolean p_hof)
    {
        super(p_context, R.style.CommonDialog);
        context = p_context;
        filePath = p_filePath;
        hof = p_hof;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        setOwnerActivity((Activity)context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_uploading, null);
        setContentView(contentView);
        // Together with onKeyDown consuming BACK, this keeps the user from closing the dialog
        // while it is up.
        setCancelable(false);
        retry = findViewById(R.id.Retry);
        TextView textView = (TextView)findViewById(R.id.TextView);
        textView.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
        // The upload starts in onCreate, so it runs when the dialog is first shown, not at
        // construction.
        if(hof)
        {
            HOFService.postHOFSong(filePath, this);
        }
        else
        {
            OnlineGameService.postSong(filePath, this);
        }

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the call chosen in onCreate, with the same path and flag.
                if (hof) {
                    HOFService.postHOFSong(filePath, UploadDialog.this);
                } else {
                    OnlineGameService.postSong(filePath, UploadDialog.this);
                }
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.y = lp.y - CommonUtil.dp2px(60);
        lp.height = CommonUtil.dp2px(200);
        lp.width = CommonUtil.dp2px(280);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes BACK; every other key keeps the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) return true;
        else return super.onKeyDown(keyCode, event);
    }
}
