/*
 * Fetches one ranking (coins, likes or round) on a worker thread and turns it into adapter rows
 * for RankActivity. It nulls the shared RankActivity.arrayList and calls HOFService.updateRank
 * until that list is non-null or three calls have been made. It then builds rows with the player's
 * own row first and posts them as message 1 to a main-looper handler, which swaps them into the
 * static adapter.
 */
package com.bradetor.singasong.hall_of_frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.HOFService;

import java.util.ArrayList;
import java.util.HashMap;

public class RankActivityUpdate extends Thread {

	private String job;

	public RankActivityUpdate(String job) {
		this.job = job;
	}

	/**
	 * Created with the main looper, so handleMessage runs on the UI thread, where adapter updates
	 * are allowed; message 0 (no data) changes nothing.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				RankActivity.rankAdapter.updateData((ArrayList<HashMap<String, Object>>) msg.obj);
				RankActivity.rankAdapter.notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void run() {
		RankActivity.arrayList = null;
		int count = 0;
		// try up to three times until the rank list arrives
		while (true) {
			HOFService.updateRank(job);
			count++;
			if (count >= 3 || RankActivity.arrayList != null) {
				break;
			}
		}
		if (RankActivity.arrayList == null) {
			handler.obtainMessage(0).sendToTarget();
			return;
		}
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> ownRow = new HashMap<String, Object>();
		// The own row defaults to rank "100+" with the local Player count; these values are
		// overwritten only if the player's device id appears in the fetched list.
		ownRow.put("rank", "100+");
		if (job.equals("coins")) {
			ownRow.put("image", R.drawable.coins);
			ownRow.put("quantity", Player.getCoins());
		} else if (job.equals("likes")) {
			ownRow.put("image", R.drawable.praise);
			ownRow.put("quantity", Player.getLikes());
		} else {
			ownRow.put("image", null);
			ownRow.put("quantity", Player.getRound());
		}
		ownRow.put("nickname", "YOU");
		ownRow.put("icon", Player.getIcon());
		rows.add(ownRow);
		for (int index = 0; index < RankActivity.arrayList.size(); index++) {
			HashMap<String, String> entry = RankActivity.arrayList.get(index);
			if (entry.get("player_id").equals(Player.getDeviceId())) {
				// For example, a match at index 4 shows rank "5"; the matching entry is merged
				// into the own row instead of being listed a second time.
				ownRow.put("rank", index + 1 + "");
				ownRow.put("quantity", entry.get(job));
			} else {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("rank", index + 1 + "");
				row.put("quantity", entry.get(job));
				// "coins" is checked before "likes", so an entry that holds both keys gets the
				// coins image.
				if (entry.containsKey("coins")) {
					row.put("image", R.drawable.coins);
				} else if (entry.containsKey("likes")) {
					row.put("image", R.drawable.praise);
				} else {
					row.put("image", null);
				}
				row.put("nickname", entry.get("nickname"));
				row.put("icon", entry.get("icon"));
				rows.add(row);
			}
		}
		handler.obtainMessage(1, rows).sendToTarget();
	}
}
