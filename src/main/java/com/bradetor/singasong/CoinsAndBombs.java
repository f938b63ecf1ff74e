/*
 * Keeps the coin and bomb counters on the current screen in step with the player, and opens a
 * store dialog when either counter is tapped. init refreshes the player's property data, then
 * stores one Activity and one back-button listener in static fields, then redraws. refresh reads
 * those fields later on the main thread, so a later init from another screen replaces the target.
 * finish clears the Activity so that any later refresh does nothing.
 */
package com.bradetor.singasong;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradetor.singasong.dialog.BombsStoreDialog;
import com.bradetor.singasong.dialog.CoinsStoreDialog;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.FontManager;

public class CoinsAndBombs {

	/**
	 * 加载金币与炸弹的公共逻辑,在每次初始化,更新金币与炸弹的数量,以及监听器有变化的时候都会调用这个类
	 */
	
	private static Activity activity = null;
	private static View.OnClickListener onClickListener;
	
	
	/**
	 * Call this from each screen that shows the counters; the refresh at the end depends on the
	 * activity and listener being stored first.
	 */
	public static void init(Activity act, View.OnClickListener listener){
		UserAccountService.approachProperty();
		activity = act;
		onClickListener = listener;
		refresh();
	}
	
	public static void refresh(){
		
		// refresh may be called from any thread; all view work is posted to the main looper below.
		if (activity == null || activity.isFinishing())
			return;
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){

			@Override
			public void run() {
				// The Activity is checked again because finish() may have cleared it between
				// posting and running.
				if (activity == null)
					return;
				
				View view = activity.findViewById(R.id.BackButton);
				view.setOnClickListener(onClickListener);
				
				TextView bombs = (TextView) activity.findViewById(R.id.BombsNum);
				TextView coins = (TextView) activity.findViewById(R.id.CoinsNum);	
				Typeface typeface = FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf");
				
				bombs.setTypeface(typeface);
				coins.setTypeface(typeface);
				bombs.setText(Player.getBombs() + "");
				coins.setText(Player.getCoins() + "");
				bombs.invalidate();
				coins.invalidate();
				
				view = activity.findViewById(R.id.Coins);
				view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The store opens only below this count, so a player holding 964999 or
						// more coins taps with no effect; bombs use 999949 in the same way.
						if(Player.getCoins() < 964999)
						new CoinsStoreDialog(activity).show();
					}
						
				});
				view = activity.findViewById(R.id.Bombs);
				view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(Player.getBombs() < 999949)
						new BombsStoreDialog(activity).show();
					}
						
				});
			}
			
		});
		
	}

	public static void finish() {
		activity = null;
	}
}
