package com.bradetor.singasong.hall_of_frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.HOFService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches one ranking ("coins", "likes" or anything else for rounds) off the main thread and posts
 * the built rows back to the adapter.
 */
public class RankActivityUpdate extends Thread {

	private String job;

	public RankActivityUpdate(String job) {
		this.job = job;
	}

	/**
	 * Bound to the main looper so adapter changes run on the UI thread; message 0 means the fetch
	 * failed and leaves the list unchanged.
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
		// Cleared first so that a non-null value after a call shows the request filled it.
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
		ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
		// The player's own row is built first and always placed at index 0, with rank "100+"
		// unless the player is found in the list below.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("rank", "100+");
		if (job.equals("coins")) {
			map.put("image", R.drawable.coins);
			map.put("quantity", Player.getCoins());
		} else if (job.equals("likes")) {
			map.put("image", R.drawable.praise);
			map.put("quantity", Player.getLikes());
		} else {
			map.put("image", null);
			map.put("quantity", Player.getRound());
		}
		map.put("nickname", "YOU");
		map.put("icon", Player.getIcon());
		array.add(map);
		for (int count2 = 0; count2 < RankActivity.arrayList.size(); count2++) {
			HashMap<String, String> map2 = RankActivity.arrayList.get(count2);
			// When the player appears in the ranking, the own row takes the real rank instead of
			// adding a second row; for example a match at index 4 gives rank "5".
			if (map2.get("player_id").equals(Player.getDeviceId())) {
				map.put("rank", count2 + 1 + "");
				map.put("quantity", map2.get(job));
			} else {
				HashMap<String, Object> map3 = new HashMap<String, Object>();
				map3.put("rank", count2 + 1 + "");
				map3.put("quantity", map2.get(job));
				// The image is chosen by which score key the row carries, not by job.
				if (map2.containsKey("coins")) {
					map3.put("image", R.drawable.coins);
				} else if (map2.containsKey("likes")) {
					map3.put("image", R.drawable.praise);
				} else {
					map3.put("image", null);
				}
				map3.put("nickname", map2.get("nickname"));
				map3.put("icon", map2.get("icon"));
				array.add(map3);
			}
		}
		handler.obtainMessage(1, array).sendToTarget();
	}
}
