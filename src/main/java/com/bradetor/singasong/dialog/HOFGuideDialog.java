/*
 * Shows a guide text panel that closes only through its close button or the back key. It is made
 * non-cancelable, and onBackPressed dismisses it explicitly. The window height depends on the
 * app's screen ratio.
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

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

public class HOFGuideDialog extends Dialog {
	private Context context;

	public HOFGuideDialog(Context context) {
		super(context,R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_hof_guide, null);

		setContentView(thisView);

		// Non-cancelable also makes Dialog's default back handling do nothing, which is why
		// onBackPressed is overridden below.
		setCancelable(false);
		
		TextView textView = (TextView) findViewById(R.id.TextView);

		textView.setTypeface(FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf"));

		View close = findViewById(R.id.Close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HOFGuideDialog.this.cancel();
				HOFGuideDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y -= CommonUtil.dp2px(20);
		lp.height = CommonUtil.dp2px(430);
		// Worked example: with a ratio of 1.4 or more the height is 430 dp and y is lowered by 20
		// dp. Below 1.4, the +20 cancels the earlier -20, so y is unchanged and the height drops
		// to 340 dp.
		if(MyApplication.ratio < 1.4) {
			lp.y += CommonUtil.dp2px(20);
			lp.height = CommonUtil.dp2px(340);
		}
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}
}
