/*
 * Lets the player pick the time range of the single-player ranking. It reads selectedItem from the
 * owning SingleGameActivity and gives the active range's button its green image. Each of the four
 * range buttons calls the matching activity method, then updateRanking, then closes the dialog.
 * The activity serves as both the inflation context and the object whose state the buttons change.
 */
package com.bradetor.singasong.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bradetor.singasong.R;
import com.bradetor.singasong.single_player.SingleGameActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.ScaleButton;

public class LeaderBoardDialog extends Dialog {
	/**
	 * Typed as SingleGameActivity rather than Context because the buttons read selectedItem and
	 * call its range and ranking methods.
	 */
	private SingleGameActivity singleGameActivity;

	public LeaderBoardDialog(SingleGameActivity singleGameActivity) {
		super(singleGameActivity,R.style.CommonDialog);
		this.singleGameActivity = singleGameActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(singleGameActivity);

		View thisView = inflater.inflate(R.layout.dialog_leader_board, null);

		setContentView(thisView);

		View thisWeek = findViewById(R.id.ThisWeek);
		// selectedItem 0 is this week, 1 last week, 2 this month and 3 all time. Any other value
		// leaves all four buttons with their layout images.
		if(singleGameActivity.selectedItem == 0)
			((ScaleButton)thisWeek).setSrc(R.drawable.this_week_green);
		thisWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The range is switched before updateRanking, so the refresh runs after the
				// change, and the dialog closes only after both calls return.
				singleGameActivity.thisWeek();
				singleGameActivity.updateRanking();
				LeaderBoardDialog.this.cancel();
				LeaderBoardDialog.this.dismiss();
			}
		});

		View lastWeek = findViewById(R.id.LastWeek);
		if(singleGameActivity.selectedItem == 1)
			((ScaleButton)lastWeek).setSrc(R.drawable.last_week_green);
		lastWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleGameActivity.lastWeek();
				singleGameActivity.updateRanking();
				LeaderBoardDialog.this.cancel();
				LeaderBoardDialog.this.dismiss();
			}
		});

		View thisMonth = findViewById(R.id.ThisMonth);
		if(singleGameActivity.selectedItem == 2)
			((ScaleButton)thisMonth).setSrc(R.drawable.this_month_green);
		thisMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleGameActivity.thisMonth();
				singleGameActivity.updateRanking();
				LeaderBoardDialog.this.cancel();
				LeaderBoardDialog.this.dismiss();
			}
		});

		View allTime = findViewById(R.id.AllTime);
		if(singleGameActivity.selectedItem == 3)
			((ScaleButton)allTime).setSrc(R.drawable.all_time_green);
		allTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				singleGameActivity.allTime();
				singleGameActivity.updateRanking();
				LeaderBoardDialog.this.cancel();
				LeaderBoardDialog.this.dismiss();
			}
		});

		// Close leaves selectedItem and the ranking untouched.
		View close = findViewById(R.id.Close);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeaderBoardDialog.this.cancel();
				LeaderBoardDialog.this.dismiss();
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Lowered by 40 dp and 325 dp tall, to fit the four range buttons plus close.
		lp.y -= CommonUtil.dp2px(40);
		lp.height = CommonUtil.dp2px(325);
		lp.width = CommonUtil.dp2px(280);
		dialogWindow.setAttributes(lp);
	}
}
