/*
 * Displays a reward message supplied by the caller in a 280 by 200 dp window with a single close
 * button. The constructor stores the text, and onCreate writes it into the text view after setting
 * the typeface.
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

public class HOFRewardDialog extends Dialog {
	private Context context;
	private String text;

	public HOFRewardDialog(Context context, String text) {
		super(context,R.style.CommonDialog);
		this.context = context;
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_hof_reward, null);

		setContentView(thisView);

		TextView textView = (TextView) findViewById(R.id.TextView);

		textView.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		
		textView.setText(text);

		View close = findViewById(R.id.Close);

		// cancel fires any registered cancel listener as it closes the dialog, so listeners see
		// the close button as a cancel.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HOFRewardDialog.this.cancel();
				HOFRewardDialog.this.dismiss();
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
