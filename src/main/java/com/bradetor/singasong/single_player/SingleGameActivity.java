/*
 * Runs single-player mode: it shows how far the player has got through a fixed list of songs,
 * starts the guessing screen for the next song, and shows a friends leaderboard. onCreate installs
 * SingleGuessInitializer and SingleGuessCallBack as static hooks on GuessSongActivity, wires the
 * views and asks SingleGameService to load the songs into the static mSingleGameSongsArray.
 * Player.getRound() is the shared index of the next song to guess, read by the progress bars and
 * by the play button. onResume calls refreshProgress once that list is non-null; refreshProgress
 * fills both bars and enables the play button. Each of thisWeek, lastWeek, thisMonth and allTime
 * rebuilds mListLeaderBoard for one period, and updateRanking must run afterwards to sort the
 * rows, award medals and attach the adapter.
 */
package com.bradetor.singasong.single_player;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradetor.singasong.CoinsAndBombs;
import com.bradetor.singasong.CommonClickListener;
import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.Friend;
import com.bradetor.singasong.Friends;
import com.bradetor.singasong.GuessSongActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.LeaderBoardDialog;
import com.bradetor.singasong.dialog.MessageDialog;
import com.bradetor.singasong.service.SingleGameService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FontManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SingleGameActivity extends DoodleGame {

	public ProgressBarWithBag progressBarGuessed;
	public TextView textViewGuessed;
	public ProgressBar progressBarEarned;
	public TextView textViewEarned;

	/**
	 * Static song list shared across instances; each map must hold integer strings under "coins"
	 * and "bombs", and the entry at index Player.getRound() is sent to SongDetail as JSON; it
	 * stays null until loaded.
	 */
	public static ArrayList<HashMap<String, String>> mSingleGameSongsArray;

    /**
     * Rows behind the ranking list, keyed by the adapter's from-array; values are Strings (icon,
     * name, time text, background name) or Integers (Round, Medal drawable id).
     */
    private ArrayList<HashMap<String, Object>> mListLeaderBoard;
    private SimpleAdapter mAdapter;
    
    private ListView ranking;
    
    
	public TextView title;
	public TextView titleBorder;

	public View mPlayButton;

	/**
	 * Leaderboard period currently shown: 0 this week, 1 last week, 2 this month, 3 all time, set
	 * by the matching builder method.
	 */
	public int selectedItem = 0;
	public Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_game);

		Typeface franklingothic = FontManager
				.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
		
		View listTop = findViewById(R.id.LeaderBoard);
		ViewGroup.LayoutParams params = listTop.getLayoutParams();
		params.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight"));
		listTop.setLayoutParams(params);
		

        mHandler = new Handler();
        
        final ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.smoothScrollTo(0,0);
		
		// These hooks are static, so they are replaced every time this screen is created;
		// GuessSongActivity started from here then behaves as single player.
		GuessSongActivity.setInitializer(new SingleGuessInitializer());
		GuessSongActivity.setCallBack(new SingleGuessCallBack());
		progressBarGuessed = (ProgressBarWithBag) findViewById(R.id.SingleGame_SongsGuessedProgressBar);
		textViewGuessed = (TextView) findViewById(R.id.SingleGame_SongsGuessedTextView);
		textViewGuessed.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		progressBarEarned = (ProgressBar) findViewById(R.id.SingleGame_CoinsEarnedProgressBar);
		textViewEarned = (TextView) findViewById(R.id.SingleGame_CoinsEarnedTextView);
		textViewEarned.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

		

		title = (TextView) findViewById(R.id.Title);
		title.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		titleBorder = (TextView) findViewById(R.id.TitleBorder);
		titleBorder.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
		CommonUtil.setBorder(titleBorder,6);
		
		if(Player.getRound() > 0){
			title.setText("Continue");
			titleBorder.setText("Continue");
		}
		
		
		// start guessing the next song
		mPlayButton = findViewById(R.id.StartGameBg);
		// Kept disabled until refreshProgress runs, because the click handler indexes
		// mSingleGameSongsArray, which is null before loading.
		mPlayButton.setEnabled(false);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// all songs already guessed
				if (Player.getRound() >= mSingleGameSongsArray.size()) {
					new MessageDialog(SingleGameActivity.this,
							"Wow,you have guessed all the songs!").show();
				} else {
					SongDetail.loadSong(CommonUtil.gson
							.toJson(mSingleGameSongsArray.get(Player.getRound())),null);
					intent.setClass(SingleGameActivity.this,
							GuessSongActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 	
				}
			}
		});

		SingleGameService.loadSingleGameSongs(SingleGameActivity.this);

		TextView playerCount = (TextView) findViewById(R.id.PlayerCount);
		TextView playerCountBorder = (TextView) findViewById(R.id.PlayerCountBorder);
		playerCount.setTypeface(franklingothic);
		playerCountBorder.setTypeface(franklingothic);

		SingleGameService.playerCount( playerCount, playerCountBorder);
		
	    mListLeaderBoard = new ArrayList<HashMap<String, Object>>();
	    ranking=(ListView) findViewById(R.id.Ranking);
	    
	    // Round and RoundBg both bind to R.id.Round: the binder writes the number as text for one
	    // and the colour name as a background for the other.
	    mAdapter = new SimpleAdapter(SingleGameActivity.this, mListLeaderBoard, R.layout.inner_rank_list,
	            new String[] {"Round", "RoundBg","ImageView","ItemText","ItemCount","Medal"},
	            new int[] {R.id.Round,R.id.Round, R.id.Icon, R.id.Nickname, R.id.TimeUsed, R.id.Medal}){
	        @Override   
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Row and inner image sizes are reapplied on every call, since a recycled
	            // convertView could carry other layout params.
	            View v = super.getView(position, convertView, parent);	            
	            
	            View rl = v.findViewById(R.id.Item);
	            ViewGroup.LayoutParams params = rl.getLayoutParams();
	            params.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight"));
	            params.width = CommonUtil.dp2px(CommonUtil.dimens.get("listItemWidth"));
	            rl.setLayoutParams(params);
	            
	            
	            
	            View iv = v.findViewById(R.id.InnerImage);
	            params = iv.getLayoutParams();
	            params.height = CommonUtil.dp2px(CommonUtil.dimens.get("innerHeight"));
	            params.width = CommonUtil.dp2px(CommonUtil.dimens.get("innerWidth"));
	            iv.setLayoutParams(params);
	            
	            
	            return v;
	        }
	    };
        
           
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
    		@Override
    		public boolean setViewValue(View view, Object data, String textRepresentation) {
    			// For images, a String is an icon key handed to UserAccountService and an Integer
    			// is a drawable id (the Medal); returning false lets SimpleAdapter bind anything
    			// else itself.
    			if (view instanceof ImageView) {
    				if (data instanceof String) {
    					ImageView iv = (ImageView) view;
    					UserAccountService.getIcon(iv,data.toString());
    			        return true;
    				} 
    				else if(data instanceof Integer) {
    					ImageView iv = (ImageView) view;
    					iv.setImageResource((Integer) data);
    					return true;
    				}
    				return false;
    			} else if (view instanceof TextView) {
    				((TextView) view).setTypeface(FontManager
							.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
    				if (data instanceof String) {
    					// These two values come from RoundBg and name a background drawable, so
    					// they are applied as a background rather than shown as text.
    					if (data.toString().equals("green_round_bg")
								|| data.toString().equals("blue_round_bg")) {

							view.setBackgroundResource(CommonUtil
									.getDrawableId(data.toString()));
						} 
						else {
							((TextView) view).setText((String) data);
						}
        				return true;
    				} else if (data instanceof Integer) {
    					((TextView) view).setText(data.toString());
    					// Text shrinks with the number's width: 7 gets size 16, 42 gets 14, 150
    					// gets 8.
    					if((Integer)data < 10){
    						((TextView) view).setTextSize(16);
    					}
    					else if((Integer)data < 100){
    						((TextView) view).setTextSize(14);
    					}
    					else{
    						((TextView) view).setTextSize(8);
    					}
    					return true;
                    }
    				
    			}
                return false;

            }
        });
        

	    View lb = findViewById(R.id.LeaderBoard);
	    lb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LeaderBoardDialog(SingleGameActivity.this).show();
			}
		});

		    
		    // Coordinates the list nested in the ScrollView: on touch down the ScrollView stops
		    // intercepting so the list scrolls, and on a move that pushes past the list's top or
		    // bottom the outer ScrollView takes over again; returning false leaves the ListView's
		    // own handling intact.
		    ranking.setOnTouchListener(new View.OnTouchListener () {
				
				private  boolean isListTop = false;
				private  boolean isListBottom = false;
				//相对位移坐标
				private  float delta = 0;
				//旧的位移坐标
				private  float oldY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						// user press down, init
		                case MotionEvent.ACTION_DOWN:
		                	scrollView.requestDisallowInterceptTouchEvent (true); 
		                	ranking.requestDisallowInterceptTouchEvent(false); 
		                    oldY = event.getY();
		                    break;
		 
		                // user releases, reset
		                case MotionEvent.ACTION_UP:
		                    delta = 0;
		                    break;
		 
		                // user is scrolling
		                case MotionEvent.ACTION_MOVE:
		                    // Movement since the previous event; positive means the finger is
		                    // moving down, which pulls the list toward its top.
		                    delta = event.getY() - oldY;
		                    oldY = event.getY();
		                    isListTop = false;
		                    isListBottom = false;
		                    View firstChildView = ranking.getChildAt(0); 
		                    View lastChildView = ranking.getChildAt(ranking.getChildCount()-1);
		                    if (firstChildView != null) { 
		    	                // The list is at its top only when item 0 is visible and its top
		    	                // edge sits exactly at the list's top.
		    	                if (ranking.getFirstVisiblePosition() == 0 && firstChildView.getTop() == 0 && delta > 0) { 	 
		    	                	isListTop = true; 
		    	                } 
		                    }
		                    if (lastChildView != null) { 
		                    	// The list is at its bottom when the last adapter item is visible
		                    	// and its bottom lies within the list's height.
		                    	if(ranking.getLastVisiblePosition() == ranking.getCount()-1 && lastChildView.getBottom() <= ranking.getHeight() && delta < 0) { 	 
		        	                	isListBottom = true;
		                    	}
		                    } 
		                    if ((isListTop && delta > 0) || (isListBottom && delta < 0)) {
		                    	scrollView.requestDisallowInterceptTouchEvent (false);
		                        ranking.requestDisallowInterceptTouchEvent (true); 
		                    }
		                    break;
		            }
					return false;
				}
			});

		// Rewinds the menu track; onWindowFocusChanged starts it again once the window has focus.
		MyApplication.menuMusic.seekTo(0);
		
		// Opens on the this-week period; updateRanking must follow to sort and show the rows.
		thisWeek();
		updateRanking();

	}

	/**
	 * Sets both bars from the song list and Player.getRound(). Example: coins 10, 20, 30 with
	 * round 2 gives total 60 and earned 30, the running total at the second song.
	 */
	public void refreshProgress() {
		//1.set guessed progress
		progressBarGuessed.setMax(mSingleGameSongsArray.size());
		progressBarGuessed.setProgress(Player.getRound());
		textViewGuessed.setText("songs guessed : " + Player.getRound() + "/"
				+ mSingleGameSongsArray.size());
		//2.set progress bar
		int earnedCoins = 0;
		int totalCoins = 0;
		// 1-based position of the current song, so position k counts as guessed when k <= round.
		int tempRound = 0;
		for (HashMap<String, String> song : mSingleGameSongsArray) {
			totalCoins += Integer.parseInt(song.get("coins"));
			tempRound++;
			if(tempRound <= Player.getRound()){
				earnedCoins = totalCoins;
			}
			//2.1 add bombs to progress bar
			if(Integer.parseInt(song.get("bombs")) > 0){
				// Marks the 1-based position of each song that has bombs, e.g. bombs on the third
				// song adds 3.
				progressBarGuessed.addBombs(tempRound);
			}
		}
		textViewEarned.setText("coins earned : " + earnedCoins + "/"
				+ totalCoins);
		progressBarEarned.setMax(totalCoins);
		progressBarEarned.setProgress(earnedCoins);
		// Songs are known to be loaded here, so the play button can safely index the list.
		mPlayButton.setEnabled(true);
	}

	protected void onPause() {
		// Paired with CoinsAndBombs.init in onResume.
		CoinsAndBombs.finish();
		MyApplication.menuMusic.pause();
		super.onPause();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
			MyApplication.menuMusic.start();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		// Before the songs arrive there is nothing to compute, and refreshProgress would fail on
		// the null list.
		if(mSingleGameSongsArray != null){
			refreshProgress();
		}
		CoinsAndBombs.init(this,new CommonClickListener(this).backWithoutDialogClickListener);
		super.onResume();
	}
	
    /**
     * Current-period rows: lists friends whose device id is not "unknown" and whose current round
     * is above 0, with time taken as the sum of their non-negative time-table entries. A friend
     * with a null time table gets no row. The player's own row gets the green background, the
     * others blue.
     */
    public void thisWeek(){
		selectedItem = 0;
        mListLeaderBoard.clear();
        for(String deviceId : Friends.getFriends().keySet()){
        	Friend friend = Friends.getFriend(deviceId);
        	if((!deviceId.equals("unknown")) && (friend.getRound() > 0)){ 
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		if(friend.getDeviceId().equals(Player.getDeviceId())){
                	map.put("RoundBg","green_round_bg"); 
        		}
        		else{
                	map.put("RoundBg","blue_round_bg"); 
        		}
        		map.put("Round",friend.getRound()); 
        		map.put("ImageView",friend.getIcon()); 
	        	map.put("ItemText",friend.getName()); 
	        	int timeUsed = 0;
	        	if(friend.getTimeTable()!=null){
	        		for(Integer bigLevel : friend.getTimeTable().keySet()){
	        			Integer bigLevelTime = friend.getTimeTable().get(bigLevel);
	        			if(bigLevelTime >= 0){
	        				timeUsed += bigLevelTime;
	        			}
	        		}
	        		int hour;
	        		// Splits seconds into parts, e.g. 3725 gives "1hour 2min 5sec" and 125 gives
	        		// "2min 5sec".
	        		if(( hour= timeUsed / 3600) > 0){
	        			timeUsed = timeUsed % 3600;
		        		map.put("ItemCount", hour + "hour " + timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
	        		}
	        		else{
		        		map.put("ItemCount",  timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
	        		}
		        	mListLeaderBoard.add(map); 
	        	}
        	}
        }
	}
    
    /**
     * Rows from each friend's week2 value, a "round:seconds" string; split and parse run before
     * the "unknown" check, so every entry, "unknown" included, needs two numeric parts or a
     * runtime exception follows. Unlike thisWeek, no time table is needed here.
     */
    public void lastWeek(){
		selectedItem = 1;
        mListLeaderBoard.clear();
        for(String deviceId : Friends.getFriends().keySet()){
        	Friend friend = Friends.getFriend(deviceId);
        	String[] tempStr = friend.getWeek2().split(":");
        	int round = Integer.parseInt(tempStr[0]);
        	int timeUsed = Integer.parseInt(tempStr[1]);
        	if((!deviceId.equals("unknown")) && (round != 0)){ 
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		if(friend.getDeviceId().equals(Player.getDeviceId())){
                	map.put("RoundBg","green_round_bg"); 
        		}
        		else{
                	map.put("RoundBg","blue_round_bg"); 
        		}
        		map.put("Round",round); 
        		map.put("ImageView",friend.getIcon()); 
	        	map.put("ItemText",friend.getName()); 
	        	int hour;
        		if((hour = timeUsed / 3600) > 0){
        			timeUsed = timeUsed % 3600;
	        		map.put("ItemCount", hour + "hour " + timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
        		}
        		else{
	        		map.put("ItemCount",  timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
        		}
	        	mListLeaderBoard.add(map); 
        	}
        }
	}
    
    /**
     * Month totals: the rounds and seconds in week4 plus the current round and the non-negative
     * time-table entries; a friend with a null time table gets no row even when week4 has rounds.
     */
    public void thisMonth(){
		selectedItem = 2;
        mListLeaderBoard.clear();
        for(String deviceId : Friends.getFriends().keySet()){
        	Friend friend = Friends.getFriend(deviceId);
        	String[] tempStr = friend.getWeek4().split(":");
        	int round = Integer.parseInt(tempStr[0]) + friend.getRound();
        	int timeUsed = Integer.parseInt(tempStr[1]);
        	if(friend.getTimeTable()!=null){
        		for(Integer bigLevel : friend.getTimeTable().keySet()){
        			Integer bigLevelTime = friend.getTimeTable().get(bigLevel);
        			if(bigLevelTime >= 0){
        				timeUsed += bigLevelTime;
        			}
        		}
	        	if((!deviceId.equals("unknown")) && (round != 0)){ 
	        		HashMap<String, Object> map = new HashMap<String, Object>();
	        		if(friend.getDeviceId().equals(Player.getDeviceId())){
	                	map.put("RoundBg","green_round_bg"); 
	        		}
	        		else{
	                	map.put("RoundBg","blue_round_bg"); 
	        		}
	        		map.put("Round",round); 
	        		map.put("ImageView",friend.getIcon()); 
		        	map.put("ItemText",friend.getName()); 
		        	int hour;
	        		if((hour = timeUsed / 3600) > 0){
	        			timeUsed = timeUsed % 3600;
		        		map.put("ItemCount", hour + "hour " + timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
	        		}
	        		else{
		        		map.put("ItemCount",  timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
	        		}
		        	mListLeaderBoard.add(map); 
	        	}
        	}
        }
	}
    
    /**
     * Same as thisMonth but starting from the allGuessed "round:seconds" string, so it shows
     * lifetime rounds plus the current ones.
     */
    public void allTime(){
		selectedItem = 3;
        mListLeaderBoard.clear();
        for(String deviceId : Friends.getFriends().keySet()){
        	Friend friend = Friends.getFriend(deviceId);
        	String[] tempStr = friend.getAllGuessed().split(":");
        	int round = Integer.parseInt(tempStr[0]) + friend.getRound();
        	int timeUsed = Integer.parseInt(tempStr[1]);
        	if(friend.getTimeTable()!=null){
        		for(Integer bigLevel : friend.getTimeTable().keySet()){
        			Integer bigLevelTime = friend.getTimeTable().get(bigLevel);
        			if(bigLevelTime >= 0){
        				timeUsed += bigLevelTime;
        			}
        		}
	        	if((!deviceId.equals("unknown")) && (round != 0)){ 
	        		HashMap<String, Object> map = new HashMap<String, Object>();
	        		if(friend.getDeviceId().equals(Player.getDeviceId())){
	                	map.put("RoundBg","green_round_bg"); 
	        		}
	        		else{
	                	map.put("RoundBg","blue_round_bg"); 
	        		}
	        		map.put("Round",round); 
	        		map.put("ImageView",friend.getIcon()); 
		        	map.put("ItemText",friend.getName()); 
		        	int hour;
	        		if((hour = timeUsed / 3600) > 0){
	        			timeUsed = timeUsed % 3600;
		        		map.put("ItemCount", hour + "hour " + timeUsed / 60 + "min " +  timeUsed % 60 + "sec");
	        		}
	        		else{
		        		map.put("ItemCount",  timeUsed / 60 + "min " +  timeUsed % 60 + "sec"); 
	        		}
		        	mListLeaderBoard.add(map); 
	        	}
        	}
        }
	}

    // update ranking list, we will sort and set medals for top 3
	public void updateRanking(){
    	
    	
		// Sorts by Round in descending order, read through toString so Integer values work;
		// Collections.sort is stable, so tied rows keep their build order.
		Collections.sort(mListLeaderBoard,new Comparator<HashMap<String, Object>> (){
				@Override
				public int compare(HashMap<String, Object> object1,
						HashMap<String, Object> object2) {
					Integer i2 = Integer.valueOf(object2.get("Round")
							.toString());
					Integer i1 = Integer.valueOf(object1.get("Round")
							.toString());
					return i2.compareTo(i1);
				}
		});
		
		int index = 0;
		for (HashMap<String, Object> object : mListLeaderBoard) {
			// Pre-increment gives the first three rows medal_1, medal_2 and medal_3 and then stops
			// the loop; lists shorter than three just get fewer medals.
			if(++index < 4){
				object.put("Medal", CommonUtil.getDrawableId("medal_" + index));
			}
			else{
				break;
			}
			
		}

        ViewGroup.LayoutParams params = ranking.getLayoutParams();
        // The list is fixed at two rows plus 5 dp tall, so longer rankings scroll inside it, which
        // the touch listener above handles.
        params.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight") * 2 + 5);
        ranking.setLayoutParams(params);
        
        // Setting the adapter again makes the list redraw from the rebuilt and re-sorted rows.
        ranking.setAdapter(mAdapter);  
		
	}
    

	@Override
	protected void onStart() {
		View mainBg = findViewById(R.id.MainBackground);
		// The large background is set on start and released in onStop via CommonUtil.recycleById,
		// so it is only held while the screen is visible.
		mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(SingleGameActivity.this,R.drawable.sing_song_bg));
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		super.onStop();
	}

	
}
