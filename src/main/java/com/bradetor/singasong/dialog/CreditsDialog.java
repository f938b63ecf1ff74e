/*
 * Shows a fixed credits panel: onCreate inflates the layout, applies one bold typeface to the four
 * heading views, wires the close button, then sizes and moves the window. Nothing is passed in
 * except the context used for inflation.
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

public class CreditsDialog extends Dialog {
	private Context context;

	public CreditsDialog(Context context) {
		super(context,R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_credits, null);

		setContentView(thisView);

		// The typeface is looked up once and shared by the four headings; findViewById can only
		// find them after setContentView above.
		Typeface font = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		((TextView)findViewById(R.id.Product)).setTypeface(font);
		((TextView)findViewById(R.id.Engineer)).setTypeface(font);
		((TextView)findViewById(R.id.Quality)).setTypeface(font);
		((TextView)findViewById(R.id.Artist)).setTypeface(font);

		View close = findViewById(R.id.Close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditsDialog.this.cancel();
				CreditsDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// All sizes go through dp2px so the 280 by 225 dp panel keeps the same physical size on
		// any screen density; y is lowered by 60 dp from the value the style gives the window.
		lp.y -= CommonUtil.dp2px(60);
		lp.height = CommonUtil.dp2px(225);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
}
