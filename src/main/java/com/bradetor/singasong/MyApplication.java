/*
 * Sets up process-wide state once at application start: starts a Flurry session, records the first
 * launch time, derives screen density, aspect ratio and layout sizes, and loads the looping menu
 * music. Width and height are measured in dp, wide screens are rescaled to a fixed layout width,
 * and the aspect ratio picks one preset set of list and margin heights that is written into
 * CommonUtil.dimens. Other classes read the public static fields and these dimens, so they hold
 * the computed values only after onCreate has run.
 */
package com.bradetor.singasong;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.doodlemobile.gamecenter.DoodleAnalytics;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.bradetor.singasong.util.SoundPlayer;
import com.flurry.android.FlurryAgent;

public class MyApplication extends DoodleAnalytics {
    
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Application context captured in onCreate and handed out by getAppContext; it is null until
	 * onCreate runs.
	 */
	private static Context context;
	public static MediaPlayer menuMusic;
	public static SoundPlayer soundPlayer;
	
	public static long serverTime = 0;
	public static DGlobalPrefences dGlobalPrefences;
	public static int resultCount = 0;
	
	public static long firstLoginTime = 0;
	
	public static FullScreenGame game;
	
	private Player player;
	
	/**
	 * density is enlarged on screens 400 dp wide or more, and scaleDensity is also reduced for 3:2
	 * screens and ratios under 1.4, so sizes computed from them follow the chosen layout.
	 */
	public static float density;
	public static float scaleDensity;
	
	/**
	 * Height divided by width in dp, for example 2.0 for a 360 by 720 dp screen.
	 */
	public static float ratio;
	
    public void onCreate() {
        super.onCreate();
        FlurryAgent.onStartSession(this, FLURRY_ID);
        
        context = getApplicationContext();
        dGlobalPrefences = new DGlobalPrefences(context);
        player = Player.getInstance();
        
		
		// Stored in seconds; a stored 0 counts as no first login, so the current time is written
		// once and kept on later launches.
		firstLoginTime = SharedPreferencesUtil.getInstance().getLong("first_login_time");
		long timeNow = System.currentTimeMillis()/1000;
		if(firstLoginTime==0) {
			firstLoginTime = timeNow;
			SharedPreferencesUtil.getInstance().putLong("first_login_time", firstLoginTime);
		}
		
        DisplayMetrics outMetrics = this.getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;  
        scaleDensity = getResources().getDisplayMetrics().scaledDensity;
        
        // Pixel sizes divided by density give dp, e.g. 1080 px at density 3.0 is 360 dp.
        float h=outMetrics.heightPixels/density;
        float w=outMetrics.widthPixels/density;
        
        // A zero width would make the ratio infinite or NaN and break the division below, so 320
        // dp is used instead.
        if(w == 0.0f) {
        	w = 320.0f;
        }
        
        MyLog.debug("height: " + h, new Throwable().getStackTrace());
        MyLog.debug("width : " + w, new Throwable().getStackTrace());
        
        // Default widths, kept on screens under 400 dp and overwritten in the block below
        // otherwise.
        CommonUtil.dimens.put("listItemWidth", w-15f);
        CommonUtil.dimens.put("innerWidth", w-30f);
        
        ratio = h/w;
        // Wide screens are scaled to a 326 dp layout width: for w = 411.4, r ≈ 1.262, so w/r is
        // 326 and listItemWidth becomes 311; density and scaleDensity grow by r so the screen
        // still spans 326 of the scaled units.
        if(w >= 400) {
        	float r = w / 326;
        	CommonUtil.dimens.put("listItemWidth", w/r-15f);
            CommonUtil.dimens.put("innerWidth", w/r-30f);
            density *= r;  
            scaleDensity *= r;
        }
        MyLog.debug(ratio+"", new Throwable().getStackTrace());
        
        // Branches are tried in order and the first match wins, so each later test only sees
        // ratios the earlier ones left; a 360 by 720 dp screen has ratio 2.0 and takes this
        // branch.
        if(ratio > 1.778) {
    		CommonUtil.dimens.put("listItemHeight", 70f);
    		CommonUtil.dimens.put("innerHeight", 62f);
    		
    		CommonUtil.dimens.put("listTopHeight", 40f);
            
            CommonUtil.dimens.put("selectMusicListHeight", 215f);
            CommonUtil.dimens.put("specialListHeight", 380f);
            CommonUtil.dimens.put("songsListHeight", 360f);
            
            CommonUtil.dimens.put("highDpiMargin", 5f);
    	} else if(Math.abs(ratio-16.0/9.0)<0.01) {
    		CommonUtil.dimens.put("listItemHeight", 90f);
    		CommonUtil.dimens.put("innerHeight", 70f);
    		
    		CommonUtil.dimens.put("listTopHeight", 45f);
            
            CommonUtil.dimens.put("selectMusicListHeight", 280f);
            CommonUtil.dimens.put("specialListHeight", 460f);
            CommonUtil.dimens.put("songsListHeight", 480f);
            
            CommonUtil.dimens.put("highDpiMargin", 30f);
    	} else if(Math.abs((48.0f+h)/w-16.0/9.0)<0.01) { // 16 : 9 once 48dp are added to the height
          CommonUtil.dimens.put("listItemHeight", 80f);
          CommonUtil.dimens.put("innerHeight", 70f);
      		
          CommonUtil.dimens.put("listTopHeight", 45f);
              
          CommonUtil.dimens.put("selectMusicListHeight", 250f);
          CommonUtil.dimens.put("specialListHeight", 400f);
          CommonUtil.dimens.put("songsListHeight", 420f);
          
          CommonUtil.dimens.put("highDpiMargin", 15f);
      	} else if(Math.abs(ratio-1.7066666666666668)<0.01) { // 16 : 9.375
            CommonUtil.dimens.put("listItemHeight", 65f);
            CommonUtil.dimens.put("innerHeight", 60f);
        		
            CommonUtil.dimens.put("listTopHeight", 40f);
                
            CommonUtil.dimens.put("selectMusicListHeight", 215f);
            CommonUtil.dimens.put("specialListHeight", 380f);
            CommonUtil.dimens.put("songsListHeight", 360f);
            
            CommonUtil.dimens.put("highDpiMargin", 5f);
        } else if(Math.abs(ratio-1.6266666666666667)<0.01) {
	        CommonUtil.dimens.put("listItemHeight", 65f);
            CommonUtil.dimens.put("innerHeight", 60f);
        		
            CommonUtil.dimens.put("listTopHeight", 40f);
                
            CommonUtil.dimens.put("selectMusicListHeight", 200f);
            CommonUtil.dimens.put("specialListHeight", 380f);
            CommonUtil.dimens.put("songsListHeight", 360f);
            
            CommonUtil.dimens.put("highDpiMargin", 5f);
        } else if(Math.abs(ratio-1.6)<0.01) { // 16 : 10
	        CommonUtil.dimens.put("listItemHeight", 64f);
	        CommonUtil.dimens.put("innerHeight", 60f);
	    		
	        CommonUtil.dimens.put("listTopHeight", 40f);
	            
	        CommonUtil.dimens.put("selectMusicListHeight", 200f);
	        CommonUtil.dimens.put("specialListHeight", 380f);
	        CommonUtil.dimens.put("songsListHeight", 360f);
	        
	        CommonUtil.dimens.put("highDpiMargin", 5f);	
        } else if(Math.abs(ratio-1.54)<=0.03) {
	        CommonUtil.dimens.put("listItemHeight", 64f);
	        CommonUtil.dimens.put("innerHeight", 60f);
	    		
	        CommonUtil.dimens.put("listTopHeight", 40f);
	            
	        CommonUtil.dimens.put("selectMusicListHeight", 200f);
	        CommonUtil.dimens.put("specialListHeight", 380f);
	        CommonUtil.dimens.put("songsListHeight", 360f);
	        
	        CommonUtil.dimens.put("highDpiMargin", 5f);
        } else if(Math.abs(ratio-1.5)<0.01) { // 3 : 2
	        CommonUtil.dimens.put("listItemHeight", 58f);
	    	CommonUtil.dimens.put("innerHeight", 54f);
	    		
	        CommonUtil.dimens.put("listTopHeight", 40f);
	            
	        CommonUtil.dimens.put("selectMusicListHeight", 180f);
	        CommonUtil.dimens.put("specialListHeight", 340f);
	        CommonUtil.dimens.put("songsListHeight", 360f);
	        
	        CommonUtil.dimens.put("highDpiMargin", 5f);
	        
	        // Fonts are shrunk 5% on 3:2 screens on top of any wide-screen scaling done above.
	        scaleDensity *= 0.95f;
        } else if(ratio<1.4) {
        	CommonUtil.dimens.put("listItemHeight", 60f);
	    	CommonUtil.dimens.put("innerHeight", 56f);
	    		
	        CommonUtil.dimens.put("listTopHeight", 40f);
	            
	        CommonUtil.dimens.put("selectMusicListHeight", 125f);
	        CommonUtil.dimens.put("specialListHeight", 280f);
	        CommonUtil.dimens.put("songsListHeight", 280f);
	        
	        CommonUtil.dimens.put("highDpiMargin", 5f);
	        
	        scaleDensity *= 0.9f;
        } else {
        	CommonUtil.dimens.put("listItemHeight", 70f);
    		CommonUtil.dimens.put("innerHeight", 62f);
    		
    		CommonUtil.dimens.put("listTopHeight", 40f);
            
            CommonUtil.dimens.put("selectMusicListHeight", 215f);
            CommonUtil.dimens.put("specialListHeight", 380f);
            CommonUtil.dimens.put("songsListHeight", 360f);
            
            CommonUtil.dimens.put("highDpiMargin", 5f);
        }
		
        soundPlayer = new SoundPlayer();
        menuMusic = MediaPlayer.create(getAppContext(), R.raw.menu);
        menuMusic.setLooping(true);
        // Exceptions from prepare are only logged, so application start continues even if the
        // music cannot be prepared.
        try {
        	menuMusic.prepare();
        } catch (Exception e) {
        	MyLog.debug(e.toString(), e.getStackTrace());
        }
    }
    public static Context getAppContext() {
    	return MyApplication.context;
    }
    
    
    public void onTerminate() {
    	super.onTerminate();
    }
}
