/*
 * Abstract two-button confirmation dialog. The caller supplies the title, the body text and the
 * drawable ids of the yes and no buttons, and a subclass supplies the yes action through doYes.
 * onCreate fills the views from the stored fields. Yes closes the dialog and then runs doYes,
 * while no only closes it.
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
import com.bradetor.singasong.util.ScaleButton;

public abstract class FlowerAlertDialog extends Dialog {
	private Context context;
	private String title;
	private String text;
	/**
	 * Resource ids handed to ScaleButton.setSrc in onCreate to set the images of the yes and no
	 * buttons.
	 */
	private int yesId;
	private int noId;

	public FlowerAlertDialog(Context context, String title, String text,
			int yesId, int noId) {
		super(context, R.style.CommonDialog);
		this.context = context;
		this.title = title;
		this.text = text;
		this.yesId = yesId;
		this.noId = noId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_flower_alert, null);

		setContentView(thisView);

		TextView titleView = (TextView) findViewById(R.id.Title);
		TextView titleBorder = (TextView) findViewById(R.id.TitleBorder);

		TextView textView = (TextView) findViewById(R.id.TextView);

		textView.setTypeface(FontManager
				.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		titleBorder.setTypeface(FontManager
				.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		titleView.setTypeface(FontManager
				.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		// The same title goes into both titleView and titleBorder; only titleBorder is given a
		// border, with width 6.
		titleView.setText(title);
		titleBorder.setText(title);
		textView.setText(text);
		CommonUtil.setBorder(titleBorder, 6);

		ScaleButton yes = (ScaleButton) findViewById(R.id.Yes);
		ScaleButton no = (ScaleButton) findViewById(R.id.No);

		yes.setSrc(yesId);
		no.setSrc(noId);

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowerAlertDialog.this.cancel();
				FlowerAlertDialog.this.dismiss();
				// doYes runs after cancel and dismiss, so the subclass action executes once the
				// dialog has already been told to close.
				doYes();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowerAlertDialog.this.cancel();
				FlowerAlertDialog.this.dismiss();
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
	 * Reached only from the yes click handler on the UI thread; the no button and the back key
	 * never call it.
	 */
	abstract public void doYes();

}
