/*
 * Sells a bundle for coins while showing a countdown that a java.util.Timer refreshes every
 * second. The timer task works out the remaining seconds from MyApplication.firstLoginTime on the
 * timer thread and posts the formatted text to the main looper. A purchase takes 700 coins, adds
 * 50 bombs, records the purchase in shared preferences, notifies the Platform handler and closes
 * the dialog. With fewer coins, the coin store opens instead.
 */
package com.bradetor.singasong.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Time-limited offer that shows a per-second countdown; the timer is stopped in cancel() and
 * after a purchase.
 */
public class SaleDialog extends Dialog {
	private Context context;
	/**
	 * Created in onCreate; cancel sets it to null after stopping it, so a later cancel call skips
	 * the stop.
	 */
	private Timer timer;

	public SaleDialog(Context context) {
		super(context,R.style.CommonDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);

		View thisView = inflater.inflate(R.layout.dialog_sale, null);

		setContentView(thisView);

		Typeface font = FontManager
				.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		final TextView textView = (TextView) findViewById(R.id.RestTime);
		textView.setTypeface(font);

		View close = findViewById(R.id.Close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaleDialog.this.cancel();
				SaleDialog.this.dismiss();
			}
		});

		View button = findViewById(R.id.Button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Costs 700 coins; below that the coin store opens instead.
				if (Player.getCoins() < 700) {
					// Opening the store leaves this dialog and its countdown running underneath.
					CoinsStoreDialog dialog = new CoinsStoreDialog(context);
					dialog.show();
				} else {
					// The coin deduction and the bomb grant are two separate service updates.
					CommonGameService.updateProperty("coins", -700);
					CommonGameService.updateProperty("bombs", 50);
					SharedPreferencesUtil.getInstance().setHAS_BUY(true);
					Platform.getHandler((Activity) context).sendEmptyMessage(6);
					
					FlurryUtil.sale();
					
					// Closes with dismiss() only, so the cancel() override does not run here and the
					// countdown is stopped first.
					timer.cancel();
					SaleDialog.this.dismiss();
				}
			}
		});

		TimerTask updateSale = new TimerTask() {

			@Override
			public void run() {
				// The value is in seconds since the epoch, so firstLoginTime must also be in
				// seconds for the subtraction to work.
				long nowTime = System.currentTimeMillis() / 1000;
				long deltaTime = nowTime - MyApplication.firstLoginTime;
				// Worked example: the offer lasts 48 hours, or 172800 s. If first login was 3600 s
				// ago, displayTime is 169200, shown as TIME:47:00:00. After 48 hours the value
				// turns negative and is formatted as it is.
				final long displayTime = 48 * 60 * 60 - deltaTime;
				// Timer runs the task on its own background thread, so setText is posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						textView.setText(String.format("TIME:%02d:%02d:%02d",
								displayTime / 3600, displayTime % 3600 / 60,
								displayTime % 60));
					}
				});
			}
		};

		timer = new Timer();
		// A delay of 0 shows the time at once, then the text refreshes every 1000 ms.
		timer.schedule(updateSale, 0, 1000);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y -= CommonUtil.dp2px(60);
		// On screens with a ratio below 1.4 the net shift is 20 dp instead of 60 dp.
		if(MyApplication.ratio < 1.4)
			lp.y += CommonUtil.dp2px(40);
		lp.height = CommonUtil.dp2px(290);
		lp.width = CommonUtil.dp2px(300);
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.cancel();
	}
}
