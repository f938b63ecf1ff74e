/*
 * Shows the song libraries the server returns and opens one's songs on tap. onCreate first wires
 * the list's tap handler. It then fetches the libraries on a background thread and posts the
 * result to the UI thread, where the list is bound and the loading overlay hidden. A tap hands the
 * library's songs to SelectMusicActivity and closes this screen. onStart and onStop take and
 * release the shared background drawable.
 */
package com.bradetor.singasong.multi_player.gaming;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.R;
import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.service.OnlineGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the server's song libraries; a tapped library opens SelectMusicActivity with its songs.
 */
public class SelectLibraryActivity extends DoodleGame {

	/**
	 * Each entry holds at least a "name" shown in the row and a "songs" value. It stays null until
	 * the fetch succeeds, and rows exist only after it is set, so a tap always finds it.
	 */
	ArrayList<HashMap<String, Object>> mLibraryList;
	View loading;
	/**
	 * Created on the UI thread, so runnables posted to it from the fetch thread run on the UI
	 * thread.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_library);
		loading = findViewById(R.id.Loading);
		Loading.initLoading(this);

		final ListView mLibraryListView = (ListView) findViewById(R.id.SelectLibrary_LibraryList);
		mLibraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SelectLibraryActivity.this, SelectMusicActivity.class);
				// "songs" is a list of "name:coins" strings; its toString() is the form
				// SelectMusicActivity parses, e.g. [Song A:30, Song B:5].
				intent.putExtra("message", mLibraryList.get(position).get("songs").toString());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// Finishing keeps this screen out of the back stack.
				finish();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, Object>> library = OnlineGameService.getLibrary();
				// The loading overlay stays up behind the network dialog, which closes this screen.
				if (library == null) {
					CommonUtil.showNetworkProblem(SelectLibraryActivity.this);
					return;
				}
				// Adapter and list changes must happen on the UI thread, hence the post.
				// mLibraryList is also assigned there, before any row exists to be tapped.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mLibraryList = library;
						SimpleAdapter adapter = new SimpleAdapter(SelectLibraryActivity.this, mLibraryList,
								R.layout.inner_library_list, new String[] { "name" }, new int[] { R.id.LibraryName });
						adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data, String textRepresentation) {
								((TextView) view).setTypeface(FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf"));
								// Returning false lets SimpleAdapter still bind the name text as
								// usual; the binder only adds the font.
								return false;
							}
						});
						mLibraryListView.setAdapter(adapter);
						loading.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onStart() {
		View mainBg = findViewById(R.id.MainBackground);
		// The drawable comes from CommonUtil's shared cache, and onStop drops it from that cache
		// again.
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}
}
