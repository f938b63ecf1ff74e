/*
 * Builds a small fixed-size dialog from the report layout. onCreate inflates it, sets the heavy
 * font on its message text and makes the close button dismiss it, then sizes the window to 280 by
 * 200 dp.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

/**
 * Tells the player the song is reported; the server has no call for it, so nothing is sent.
 */
public class ReportDialog extends Dialog {
	private Context context;

	public ReportDialog(Context context) {
		super(context,R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the constructor's context and a null parent, so the layout
		// root's own size params are dropped and the window size set below decides the dialog's
		// size.
		setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_report, null));

		TextView textView = (TextView) findViewById(R.id.TextView);
		textView.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		findViewById(R.id.Close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both sizes are converted at the current density; e.g. at density 2, 200 dp gives 200 * 2
		// + 0.5 = 400 px and 280 dp gives 560 px.
		lp.height = CommonUtil.dp2px(200);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
}
