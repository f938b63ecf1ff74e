/*
 * Shows a ranking list whose rows are built by a background RankActivityUpdate thread. onCreate
 * rescales the display density by screen ratio before inflating the layout, then attaches an empty
 * RankAdapter and starts a "likes" update. The thread hands its rows to the static rankAdapter
 * through a main-thread handler, so the static adapter and arrayList fields are the state the two
 * classes share. Menu music pauses on pause and restarts whenever the window regains focus. The
 * background drawable is loaded on start and released on stop.
 */
package com.bradetor.singasong.hall_of_frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankActivity extends DoodleGame {
	public static View radioCoins, radioLikes, radioRound;
	public static RankAdapter rankAdapter;
	/**
	 * Raw rank entries keyed by strings; RankActivityUpdate sets it to null and then waits for it
	 * to become non-null after each HOFService.updateRank call.
	 */
	public static ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tests run in order, so a ratio of 1.7792 takes the first branch even though it is
		// also within 0.01 of 1.7778 (difference 0.0014). Ratios of 1.6 and above that match
		// neither branch keep the default density. These changes come before setContentView so the
		// inflated layout uses them.
		if (Math.abs(MyApplication.ratio - 1.7792) < 0.001) {
			// keep the default density
		} else if (Math.abs(MyApplication.ratio - 1.7777777777777777) < 0.01) {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			// Set from the stored base values rather than multiplied, so the factor is always
			// relative to MyApplication.density; for example, a base of 2.0 gives 2.3.
			displaymetrics.density = MyApplication.density * 1.15F;
			displaymetrics.scaledDensity = MyApplication.scaleDensity * 1.15F;
		} else if (MyApplication.ratio < 1.4) {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			// Multiplies the current metrics in place; for example, a ratio of 1.33 with density
			// 2.0 gives 1.6.
			displaymetrics.density *= 0.8F;
			displaymetrics.scaledDensity *= 0.8F;
		} else if (MyApplication.ratio < 1.6) {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			displaymetrics.density *= 0.9F;
			displaymetrics.scaledDensity *= 0.9F;
		}
		setContentView(R.layout.activity_rank);
		View view = findViewById(R.id.Close);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.ListView);
		// Assigned to the static field before the update thread starts, because the thread's
		// handler reaches the adapter through this field.
		rankAdapter = new RankAdapter(this);
		listView.setAdapter(rankAdapter);
		TextView textView = (TextView) findViewById(R.id.TextView);
		Typeface typeFace = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		textView.setTypeface(typeFace);
		RankActivityUpdate rankActivityUpdate = new RankActivityUpdate("likes");
		rankActivityUpdate.start();
	}

	@Override
	protected void onPause() {
		MyApplication.menuMusic.pause();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			MyApplication.menuMusic.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		View view = findViewById(R.id.MainBackground);
		view.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}

	public class RankAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData;
		private LayoutInflater mInflater;

		public RankAdapter(Context context) {
			this.mData = new ArrayList<HashMap<String, Object>>();
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Fonts and child lookups happen only when a row is first inflated; recycled rows
			// reuse the ViewHolder stored in the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inner_rank_activity, parent, false);
				Typeface typeFace = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
				holder = new ViewHolder();
				holder.quantity = (TextView) convertView.findViewById(R.id.Quantity);
				holder.quantity.setTypeface(typeFace);
				holder.nickname = (TextView) convertView.findViewById(R.id.Nickname);
				holder.nickname.setTypeface(typeFace);
				holder.rank = (TextView) convertView.findViewById(R.id.Rank);
				holder.rank.setTypeface(typeFace);
				holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
				holder.image = (ImageView) convertView.findViewById(R.id.Image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = mData.get(position);
			if (map.get("image") != null) {
				holder.image.setImageResource((Integer) map.get("image"));
			} else {
				// Cleared explicitly so a recycled row does not keep the image from the row it
				// showed before; round rows carry a null image.
				holder.image.setImageBitmap(null);
			}
			holder.quantity.setText(map.get("quantity").toString());
			holder.nickname.setText(map.get("nickname").toString());
			holder.rank.setText(map.get("rank").toString());
			// Row 0 is the player's own "YOU" row, which RankActivityUpdate adds first; the else
			// branch resets the colour on recycled rows.
			if (position == 0) {
				holder.quantity.setTextColor(Color.rgb(37, 249, 112));
				holder.nickname.setTextColor(Color.rgb(37, 249, 112));
				holder.rank.setTextColor(Color.rgb(37, 249, 112));
			} else {
				holder.quantity.setTextColor(Color.WHITE);
				holder.nickname.setTextColor(Color.WHITE);
				holder.rank.setTextColor(Color.WHITE);
			}
			// quantity, nickname, rank and icon must all be non-null, since toString is called on
			// each of them.
			UserAccountService.getIcon(holder.icon, map.get("icon").toString());
			return convertView;
		}

		class ViewHolder {
			ImageView icon, image;
			TextView quantity, nickname, rank;
		}

		/**
		 * Replaces the list reference without notifying; the caller then calls
		 * notifyDataSetChanged, as RankActivityUpdate's handler does.
		 */
		public void updateData(ArrayList<HashMap<String, Object>> list) {
			mData = list;
		}
	}
}
