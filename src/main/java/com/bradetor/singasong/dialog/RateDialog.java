/*
 * Asks the player to rate the game. The rate button sends message 8 to the handler that the
 * gamecenter Platform returns for the hosting activity, then closes the dialog. The close button
 * only closes it.
 */
package com.bradetor.singasong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;

public class RateDialog extends Dialog {
	/**
	 * Must be an Activity, since the rate handler casts it before passing it to
	 * Platform.getHandler.
	 */
	private Context context;

	public RateDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_rate, null);

		setContentView(thisView);

		View rate = findViewById(R.id.Rate);
		View close = findViewById(R.id.Close);

		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// What message 8 triggers is decided by the Platform handler; this dialog only
				// sends it and does not wait for a result.
				Platform.getHandler((Activity) context).sendEmptyMessage(8);
				// These unqualified calls resolve to the dialog's own cancel and dismiss, because
				// OnClickListener declares neither.
				cancel();
				dismiss();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateDialog.this.cancel();
				RateDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y -= CommonUtil.dp2px(60);
		lp.height = CommonUtil.dp2px(325);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
}
