/*
 * Lists the player's online games in two lists: one whose rows open the sing or guess screen and
 * can be swiped to delete, and one whose rows may carry an inline remove button. A GameListUpdate
 * thread owns gameList; it is started from onCreate and re-created in onResume after a pause. Each
 * row map carries an "originalPosition" index into gameList, which clicks use to set GameState's
 * current game before opening the next screen. onPause stops the thread and nulls its field, and
 * the row click handler ignores taps while it is null. Menu music and the background drawable
 * follow the screen's focus and visibility.
 */
package com.bradetor.singasong.multi_player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradetor.singasong.CoinsAndBombs;
import com.bradetor.singasong.CommonClickListener;
import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.GameState;
import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.dialog.CommonDialog;
import com.bradetor.singasong.dialog.MessageDialog;
import com.bradetor.singasong.multi_player.gaming.SelectLibraryActivity;
import com.bradetor.singasong.service.Configuration;
import com.bradetor.singasong.service.OnlineGameService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.swipemenu.SwipeMenu;
import com.bradetor.singasong.util.swipemenu.SwipeMenuCreator;
import com.bradetor.singasong.util.swipemenu.SwipeMenuItem;
import com.bradetor.singasong.util.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameListActivity extends DoodleGame {
	public GameListAdapter adapterYourTurn, adapterTheirTurn;
	public ListView mListViewTheirTurn;
	public SwipeMenuListView mListViewYourTurn;
	public List<HashMap<String, Object>> mDataTheirTurn, mDataYourTurn;
	public ScrollView scrollView;
	View createGameButton;
	/**
	 * Created along with the activity, so the first onResume sees it non-null and does not
	 * schedule a second thread.
	 */
	private GameListUpdate gameListUpdate = new GameListUpdate(this);
	public View loading;
	/**
	 * Re-created in onCreate; onResume posts its delayed restart on this handler with the activity
	 * as the token.
	 */
	public Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		Loading.initLoading(this);

		// set the heights of the two list tops from the screen dimensions
		ViewGroup.LayoutParams params;
		View view = findViewById(R.id.YourTurnTop);
		params = view.getLayoutParams();
		// Both list headers get the same height from the "listTopHeight" entry, converted from dp
		// to pixels.
		params.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
		view.setLayoutParams(params);
		view = findViewById(R.id.TheirTurnTop);
		params = view.getLayoutParams();
		params.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
		view.setLayoutParams(params);

		scrollView = (ScrollView) findViewById(R.id.ScrollView);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.requestDisallowInterceptTouchEvent(true);
		scrollView.smoothScrollTo(0, 0);
		loading = findViewById(R.id.Loading);
		// Registers the online callback and initializer on GuessSongActivity before any guess
		// screen is opened from this list.
		GuessSongActivity.setCallBack(new OnlineGuessCallBack());
		GuessSongActivity.setInitializer(new OnlineGuessInitializer());
		mHandler = new Handler();
		mListViewYourTurn = (SwipeMenuListView) findViewById(R.id.GameListActivity_YourTurn);
		mDataYourTurn = new ArrayList<HashMap<String, Object>>();
		adapterYourTurn = new GameListAdapter(this, mDataYourTurn);
		mListViewYourTurn.setAdapter(adapterYourTurn);

		mListViewTheirTurn = (ListView) findViewById(R.id.GameListActivity_TheirTurn);
		mDataTheirTurn = new ArrayList<HashMap<String, Object>>();
		adapterTheirTurn = new GameListAdapter(this, mDataTheirTurn);
		mListViewTheirTurn.setAdapter(adapterTheirTurn);
		mListViewYourTurn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while polling is stopped, before the first list arrives, or when
				// the tapped row is beyond the current data.
				if (gameListUpdate == null || gameListUpdate.gameList == null || position >= mDataYourTurn.size()) {
					return;
				}
				// Rows map back to gameList through originalPosition, so row order may differ from
				// gameList order; an index past the end of the list is ignored.
				int originalPos = (Integer) mDataYourTurn.get(position).get("originalPosition");
				if (originalPos >= gameListUpdate.gameList.size()) {
					return;
				} else {
					GameState.setCurrentGame(gameListUpdate.gameList.get(originalPos));
					// A game whose opponent has left still becomes the current game, but no screen
					// opens.
					if (mDataYourTurn.get(position).get("time").toString().equals("player has out!")) {
						return;
					}
					if (mDataYourTurn.get(position).get("button").toString().equals("sing")) {
						Intent intent = new Intent();
						intent.setClass(GameListActivity.this, SelectLibraryActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
						if (mDataYourTurn.get(position).get("button").toString().equals("guess")) {
							Intent intent = new Intent();
							intent.setClass(GameListActivity.this, GuessSongActivity.class);
							// The guess path loads the current game's song before starting the
							// screen; the sing path leaves song choice to SelectLibraryActivity.
							SongDetail.loadSong(GameState.getCurrentGame().get("song"), null);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}
			}
		});
		createGameButton = findViewById(R.id.StartGameBg);
		createGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Creation is allowed only once a list has loaded and it holds fewer than
				// Configuration.maxGameNum games; the loading overlay is shown before this
				// activity is handed to OnlineGameService.createGame.
				if (gameListUpdate.gameList != null && gameListUpdate.gameList.size() < Configuration.maxGameNum) {
					loading.setVisibility(View.VISIBLE);
					OnlineGameService.createGame(GameListActivity.this);
				} else {
					new MessageDialog(GameListActivity.this, "The list has reached upper limit!").show();
				}
			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single 70 dp item showing the remove icon, so the click listener
				// only handles menu index 0.
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				// set item width
				item.setWidth(CommonUtil.dp2px(70));
				// set item icon
				item.setIcon(R.drawable.remove_button);
				// add to menu
				menu.addMenuItem(item);
			}
		};

		// step 2. set MenuCreator
		// 2-1 set SwipeMenuCreator
		mListViewYourTurn.setMenuCreator(creator);
		// 2-2 set SwipeMenuItemClickListener
		mListViewYourTurn.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					GameState.setCurrentGame(gameListUpdate.gameList.get((Integer) mDataYourTurn.get(position)
							.get("originalPosition")));
					// An "exit" value of "0" asks for confirmation first; any other value removes
					// the row at once. The current game is set before either path runs.
					if (GameState.getCurrentGame().get("exit").equals("0")) {
						CommonDialog commonDialog = new CommonDialog(GameListActivity.this, "DELETE GAME?",
								"All progress and info will be lost.", R.drawable.yes_button, R.drawable.no_button) {

							@Override
							public void doYes() {
								adapterYourTurn.removeItem(position);
							}

							@Override
							public void doNo() {

							}
						};
						commonDialog.show();
					} else {
						adapterYourTurn.removeItem(position);
					}
					break;
				}
				return false;
			}
		});

		// Rewinds the menu music; playback starts from onWindowFocusChanged once the window has
		// focus.
		MyApplication.menuMusic.seekTo(0);
		gameListUpdate.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			MyApplication.menuMusic.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		CoinsAndBombs.init(this, new CommonClickListener(this).backWithoutDialogClickListener);
		loading.setVisibility(View.VISIBLE);
		// This is true only after onPause has run, so the first resume after onCreate keeps the
		// thread created with the activity.
		if (gameListUpdate == null) {
			// A 5 second delay passes before polling restarts after returning to the screen. It is
			// posted with this screen as its token, so onPause removes it and not createGame's posts.
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					gameListUpdate = new GameListUpdate(GameListActivity.this);
					gameListUpdate.start();
				}
			}, this, SystemClock.uptimeMillis() + 5000);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		CoinsAndBombs.finish();
		// Stops the update thread loop and drops a pending restart; nulling the field also makes clicks
		// ignore the list until onResume restarts polling.
		if (gameListUpdate != null) {
			gameListUpdate.setIsRun(false);
		}
		gameListUpdate = null;
		mHandler.removeCallbacksAndMessages(this);
		MyApplication.menuMusic.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class GameListAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData;
		private LayoutInflater mInflater;

		/**
		 * Keeps the caller's list itself rather than a copy, so changes made here and changes to
		 * mDataYourTurn or mDataTheirTurn act on the same list.
		 */
		public GameListAdapter(Context context, List<HashMap<String, Object>> data) {
			this.mInflater = LayoutInflater.from(context);
			mData = data;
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
			View view;
			// Sizes are applied only when a row is first inflated, and recycled views keep them.
			// The item and ItemTemp views share listItemWidth and listItemHeight from the dimens
			// table, converted from dp.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.inner_game_list, parent, false);
				View bg = view.findViewById(R.id.Item);
				ViewGroup.LayoutParams params1 = bg.getLayoutParams();
				params1.width = CommonUtil.dp2px(CommonUtil.dimens.get("listItemWidth").floatValue());
				MyLog.debug("list item width" + params1.width, new Throwable().getStackTrace());
				params1.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight").floatValue());
				View inner = view.findViewById(R.id.InnerImage);
				bg.setLayoutParams(params1);
				ViewGroup.LayoutParams params2 = inner.getLayoutParams();
				params2.width = CommonUtil.dp2px(CommonUtil.dimens.get("innerWidth").floatValue());
				params2.height = CommonUtil.dp2px(CommonUtil.dimens.get("innerHeight").floatValue());
				inner.setLayoutParams(params2);
				View itemTemp = view.findViewById(R.id.ItemTemp);
				ViewGroup.LayoutParams params3 = itemTemp.getLayoutParams();
				params3.width = CommonUtil.dp2px(CommonUtil.dimens.get("listItemWidth").floatValue());
				params3.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight").floatValue());
				itemTemp.setLayoutParams(params3);
			} else {
				view = convertView;
			}
			HashMap<String, Object> map = mData.get(position);
			// Unlike RankAdapter, there is no holder here, so each bind looks up its child views
			// again.
			Typeface typeFace = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
			TextView textView = (TextView) view.findViewById(R.id.Nickname);
			textView.setText(map.get("name").toString());
			textView.setTypeface(typeFace);
			textView = (TextView) view.findViewById(R.id.WhoseMove);
			textView.setText(map.get("move").toString());
			textView.setTypeface(typeFace);
			textView = (TextView) view.findViewById(R.id.TimeUsed);
			textView.setText(map.get("time").toString());
			// The colour is set in both branches, so a recycled row that showed "player has out!"
			// in red goes back to grey.
			if (map.get("time").toString().equals("player has out!")) {
				textView.setTextColor(Color.rgb(255, 0, 0));
			} else {
				textView.setTextColor(Color.rgb(139, 139, 139));
			}
			textView.setTypeface(typeFace);
			View innerButton = view.findViewById(R.id.Button);
			innerButton.setBackgroundResource((Integer) map.get("buttonBg"));
			// Only rows whose "button" value is "remove" get a click listener on the button; its
			// index lookup goes through mDataTheirTurn at this position.
			if (map.get("button").toString().equals("remove")) {
				innerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GameState.setCurrentGame(gameListUpdate.gameList.get((Integer) mDataTheirTurn.get(position)
								.get("originalPosition")));
						if (GameState.getCurrentGame().get("exit").equals("0")) {
							CommonDialog commonDialog = new CommonDialog(GameListActivity.this, "DELETE GAME?",
									"All progress and info will be lost.", R.drawable.yes_button, R.drawable.no_button) {

								@Override
								public void doYes() {
									removeItem(position);
								}

								@Override
								public void doNo() {

								}
							};
							commonDialog.show();
						} else {
							removeItem(position);
						}
					}
				});
			}
			textView = (TextView) view.findViewById(R.id.Round);
			String text = map.get("round").toString();
			textView.setText(text);
			textView.setTypeface(typeFace);
			// Two or more characters shrink the round number: "12" is drawn at size 14, while "7"
			// is drawn at 16.
			if (text.length() > 1) {
				textView.setTextSize(14);
			} else {
				textView.setTextSize(16);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.Icon);
			UserAccountService.getIcon(imageView, map.get("icon").toString());
			return view;
		}

		/**
		 * Both callers set GameState's current game to the row's game just before calling this
		 * method. The row is dropped from the local data after OnlineGameService.deleteGame
		 * returns, and then the list redraws.
		 */
		public void removeItem(final int position) {
			OnlineGameService.deleteGame();
			mData.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Opens the guess screen with the same fade used by row clicks, but without loading a song as
	 * the row path does.
	 */
	public void toGuessActivity() {
		Intent intent = new Intent();
		intent.setClass(GameListActivity.this, GuessSongActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Opens library selection with the same fade transition.
	 */
	public void toSelectMusicActivity() {
		Intent intent = new Intent();
		intent.setClass(GameListActivity.this, SelectLibraryActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onStart() {
		View view = findViewById(R.id.MainBackground);
		// The background is set on each start and its resource id is handed to
		// CommonUtil.recycleById on stop, so onStart must run again before the screen is shown.
		view.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}
}
