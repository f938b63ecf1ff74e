/*
 * Abstract dialog with a text field and a confirm button; subclasses supply the confirm action
 * through doYes. onCreate inflates the layout, applies the bundled heavy font to both labels, and
 * exposes the field as editText so doYes can read it.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

public abstract class SongNameDialog extends Dialog
{
    private Context context;
    /**
     * Public so a subclass's doYes can read it. It is null until onCreate has run, that is, until
     * the dialog is first shown.
     */
    public EditText editText;

    public SongNameDialog(Context p_context)
    {
        super(p_context, R.style.CommonDialog);
        context = p_context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_song_name, null);
        setContentView(contentView);
        TextView textField = (TextView)findViewById(R.id.DialogSongName_TextView);
        textField.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
        TextView atLeast = (TextView) findViewById(R.id.AtLeast);
        atLeast.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
        editText = (EditText)findViewById(R.id.DialogSongName_EditText);


        View yes = findViewById(R.id.DialogSongName_Confirm);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the click; closing it is left to doYes.
                doYes();
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Uses the same -60dp y offset as the other dialogs, with a size of 300x200dp.
        lp.y = lp.y - CommonUtil.dp2px(60);
        lp.height = CommonUtil.dp2px(200);
        lp.width = CommonUtil.dp2px(300);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Called on every confirm click, with no check on what the field contains.
     */
    public abstract void doYes();
}
