/*
 * Base for yes/no confirmation dialogs. Subclasses pass in the title, the message and the two
 * button images, and implement doYes and doNo. onCreate inflates the shared layout and sets the
 * title twice, plain and bordered, in the shared font. It wires each button to close the dialog
 * and then run its action. The window is fixed at 280 by 200 dp and offset vertically by −60 dp.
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

public abstract class CommonDialog extends Dialog
{
	private Context context;
	private String title;
	private String text;
	/**
	 * yesId and noId are given to ScaleButton.setSrc as the button images, in the same way that
	 * the store dialogs pass drawable ids.
	 */
	private int yesId;
	private int noId;
	
	public CommonDialog(Context context, String title, String text, int yesId, int noId)
	{
		super(context, R.style.CommonDialog);
		this.context	= context;
		this.title		= title;
		this.text		= text;
		this.yesId		= yesId;
		this.noId		= noId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view	= LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
		setContentView(view);
		
		TextView Title	= (TextView)findViewById(R.id.Title);
		TextView TitleBorder	= (TextView)findViewById(R.id.TitleBorder);
		TextView TextView	= (TextView)findViewById(R.id.TextView);
		TextView.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		TitleBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		Title.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		
		Title.setText(title);
		TitleBorder.setText(title);
		TextView.setText(text);
		
		// Only the TitleBorder copy gets a border of width 6; the plain Title shows the same text
		// without one.
		CommonUtil.setBorder(TitleBorder, 6);
		
		
		ScaleButton Yes	= (ScaleButton)findViewById(R.id.Yes);
		ScaleButton No	= (ScaleButton)findViewById(R.id.No);
		Yes.setSrc(yesId);
		No.setSrc(noId);
		
		Yes.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The dialog is closed before doYes runs, so the action always runs after this
				// dialog has been dismissed.
				CommonDialog.this.cancel();
				CommonDialog.this.dismiss();
				doYes();
			}
		});
		No.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				CommonDialog.this.cancel();
				CommonDialog.this.dismiss();
				doNo();
			}
		});
		
		{
			Window dialogWindow	= getWindow();
			WindowManager.LayoutParams lp	= dialogWindow.getAttributes();
			lp.y	-= CommonUtil.dp2px(60);
			lp.height	= CommonUtil.dp2px(200);
			lp.width	= CommonUtil.dp2px(280);
			dialogWindow.setAttributes(lp);
		}
	}
	
	/**
	 * Closing the dialog with the back key cancels it without calling either doYes or doNo.
	 */
	abstract public void doYes();
	abstract public void doNo();
}
