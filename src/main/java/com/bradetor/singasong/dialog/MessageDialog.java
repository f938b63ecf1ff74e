/*
 * Shows a caller-supplied message in the shared message layout with one close button. The close
 * button and the back key both route through exit, which only closes the dialog and, unlike
 * LoseConnectDialog, leaves the activity running.
 */
package com.bradetor.singasong.dialog;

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

public class MessageDialog extends Dialog {
	private Context context;
	private String messageText;
	private String titleText;

	public MessageDialog(Context context, String messageText) {
		super(context,R.style.CommonDialog);
		this.context = context;
		// The message is kept until onCreate, where it is set on the text view after the typeface.
		this.messageText = messageText;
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
		textView.setText(messageText);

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
	 * Calls cancel before dismiss, so a cancel listener fires whichever way the dialog is closed.
	 */
	public void exit() {
		MessageDialog.this.cancel();
		MessageDialog.this.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
}
