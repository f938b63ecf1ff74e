/*
 * Lets the player choose a new name, with the field prefilled from Player. Pressing yes sends the
 * entered text to CommonGameService on a worker thread. If the service accepts it, the stored name
 * is updated and the dialog closes. If it refuses, the main-thread handler shows a message in both
 * message views and enables the button again.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

public class EditNameDialog extends Dialog {
	private Context context;
	/**
	 * Bound to the context's main looper in the constructor, so runnables posted from the worker
	 * thread change views on the UI thread.
	 */
	Handler mHandler;

	public EditNameDialog(Context context) {
		super(context, R.style.CommonDialog);
		mHandler=new Handler(context.getMainLooper());
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_edit_name, null);

		setContentView(thisView);

		final EditText editText = (EditText) findViewById(R.id.EditText);
		editText.setText(Player.getName());
		
		final TextView message = (TextView) findViewById(R.id.Message);
		final TextView messageBorder = (TextView) findViewById(R.id.MessageBorder);
		
		Typeface font = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		message.setTypeface(font);
		messageBorder.setTypeface(font);
		
		CommonUtil.setBorder(messageBorder, 4);

		final View yes = findViewById(R.id.Yes);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String new_name = editText.getText().toString(); 
				// Disabling the button before the request stops repeated taps from starting
				// several changeName calls at once; only the failure path turns it back on.
				yes.setClickable(false);
				// changeName returns its boolean synchronously, so it runs on its own thread to
				// keep the UI thread from waiting on it.
				Thread mthread = new Thread(
						new Runnable(){
							@Override
							public void run() {
								boolean result = CommonGameService.changeName(new_name);
								if (result) {
									// The local name changes only after the service has accepted
									// it, so Player never holds a name the service refused.
									Player.setName(new_name);
									EditNameDialog.this.cancel();
									EditNameDialog.this.dismiss();
								} else {
									// Every view change on failure is posted to mHandler, because
									// views may only be changed on the thread that created them.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											message.setText("ALREADY EXIST, PLEASE CHANGE ONE!");
											messageBorder.setText("ALREADY EXIST, PLEASE CHANGE ONE!");
											yes.setClickable(true);
										}
									});
								}
							}
						}
				);
				
				mthread.start();
			}
		});

		View close = findViewById(R.id.No);


		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNameDialog.this.cancel();
				EditNameDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y -= CommonUtil.dp2px(60);
		lp.height = CommonUtil.dp2px(200);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
}
