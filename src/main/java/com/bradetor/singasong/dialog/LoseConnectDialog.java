/*
 * Reports a lost network connection with a fixed message and ends the screen that opened it. The
 * close button and the back key both go through exit, which closes the dialog and finishes the
 * hosting activity. It reuses the same message layout as MessageDialog.
 */
package com.bradetor.singasong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

public class LoseConnectDialog extends Dialog {
	/**
	 * Must be an Activity: exit casts it, so a plain Context would throw ClassCastException when
	 * the dialog closes.
	 */
	private Context context;

	public LoseConnectDialog(Context context) {
		super(context,R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_message, null);

		setContentView(thisView);
		
		Typeface font = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		TextView textView = (TextView) findViewById(R.id.TextView);
		textView.setTypeface(font);
		textView.setText("Unable to connect to the Internet!");

		View close = findViewById(R.id.Close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y -= CommonUtil.dp2px(60);
		lp.height = CommonUtil.dp2px(200);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
	
	/**
	 * The dialog is closed before the activity is finished, so the dialog does not outlive its
	 * window.
	 */
	public void exit() {
		LoseConnectDialog.this.cancel();
		LoseConnectDialog.this.dismiss();
		((Activity)context).finish();
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
}
