/*
 * Turns the song list passed in the "message" extra into JSON, parses it into name/coins maps,
 * sorts them by coin count and shows them in a list. Tapping a row copies that song's name and
 * coins into SongDetail and replaces this screen with SingSongActivity. The background image is
 * set in onStart and released in onStop, so it is loaded again each time the screen becomes
 * visible.
 */
package com.bradetor.singasong.multi_player.gaming;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SingSongActivity;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectMusicActivity extends DoodleGame {

	ArrayList<HashMap<String, String>> mMusicList ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_music);

		View listTop = findViewById(R.id.TopBg);
		ViewGroup.LayoutParams layoutParams = listTop.getLayoutParams();
		layoutParams.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
		listTop.setLayoutParams(layoutParams);

		this.mMusicList = new ArrayList<HashMap<String, String>>();
		String res = getIntent().getStringExtra("message");
		// The four rewrites wrap each "name:coins" entry in quotes and braces, e.g. [Song A:30,
		// Song B:100] becomes [{"name":"Song A","coins":"30"}, {"name":"Song B","coins":"100"}];
		// the "[" step must run after the ":" step because it inserts a colon that the ":" step
		// would otherwise rewrite.
		res = res.replaceAll("\\]", "\"}\\]");
		res = res.replaceAll(":", "\",\"coins\":\"");
		res = res.replaceAll("\\[", "\\[{\"name\":\"");
		res = res.replaceAll(", ", "\"}, {\"name\":\"");
		final ArrayList<HashMap<String, String>> mMusicList = CommonUtil.gson.fromJson(res,new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType());
		// Coins are compared as numbers, so "30" sorts before "100".
		Collections.sort(mMusicList, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				// A coins value that is not an integer throws NumberFormatException here and ends
				// onCreate.
				return Integer.parseInt(lhs.get("coins")) - Integer.parseInt(rhs.get("coins"));
			}
		});

		SimpleAdapter adapter = new SimpleAdapter(this, mMusicList,
				R.layout.inner_special_music_list,
				new String[] { "name", "coins", "coins" }, new int[] {
						R.id.InnerMusicList_Name, R.id.Coins, R.id.CoinsBorder });
		// The binder only sets the typeface, and the border on CoinsBorder, then returns false so
		// SimpleAdapter still writes the text; "coins" is mapped twice so the count appears in
		// both Coins and CoinsBorder.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof TextView) {
					((TextView) view).setTypeface(FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf"));
					if (view.getId() == R.id.CoinsBorder) {
						CommonUtil.setBorder(((TextView)view), 4);
					}
				}
				return false;
			}
		});
		ListView mMusicListView = (ListView) findViewById(R.id.SelectMusic_MusicList);
		// 需要动态设置的ListView高度
		layoutParams = mMusicListView
				.getLayoutParams();
		layoutParams.height = CommonUtil.dp2px(CommonUtil.dimens.get("specialListHeight").floatValue());
		mMusicListView.setLayoutParams(layoutParams);

		mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SelectMusicActivity.this, SingSongActivity.class);
				// Position indexes the same sorted list the adapter shows, so the stored song is
				// the one in the tapped row.
				SongDetail.setName(mMusicList.get(position).get("name"));
				SongDetail.setCoins(Integer.parseInt(mMusicList.get(position).get("coins")));
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		mMusicListView.setAdapter(adapter);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back returns true without finishing, so it does nothing on this screen; other keys go to
		// the superclass, and Home also finishes first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key is consumed
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				finish();
			}
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onStart() {
		View mainBg = findViewById(R.id.MainBackground);
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}

}
