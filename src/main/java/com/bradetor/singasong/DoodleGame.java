/*
 * Base Activity that sets up the shared Platform services and the in-app store before any screen
 * content appears. onCreate sets the ad and analytics IDs and installs full-screen listeners that
 * only log. It then starts the store and forces the app-wide display density. Six coin packs are
 * sold, each tied to a product ID and a coin amount at the same index. A successful purchase
 * credits the coins, plays a sound and, for every pack except the first, turns on ad-free mode.
 * Billing results come back through onActivityResult and are handed to the store before the
 * default handling.
 */
package com.bradetor.singasong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

public class DoodleGame extends Activity {

	private static final String FLURRY_ID = "YOUR_FLURRY_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		// These IDs are set before any other Platform call in this method.
		Platform.setFull_Admob_ID("YOUR_ADMOB_INTERSTITIAL_ID");
		Platform.setGoogleAnalyticsID("YOUR_GOOGLE_ANALYTICS_ID");
		
		// The four full-screen listeners only write log lines and change no game state.
		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {
			
			@Override
			public void onFullScreenTaskBegun() {
				Log.e("FullScreen", "task begin now");
			}
		});
		
		Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {
			
			@Override
			public void onFullScreenResultReceived(String result, int result_code) {
				Log.e("FullScreen", "Result is: " + result);
			}
		});
		
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			
			@Override
			public void onFullScreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");
			}
		});
		
		Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {
			
			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen", "FullScreen Clicked!");
			}
		});
		
		// store is built when the field is initialised, before onCreate runs, so only its binding
		// to this Activity happens here.
		store.onCreate(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		// Replaces the resource density with the app-wide values so layouts scale the same on
		// every screen.
		dm.density = MyApplication.density;  
		dm.scaledDensity = MyApplication.scaleDensity; 
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The density is written again on every pause, so that anything which reset the shared
		// display metrics is overridden when the screen returns.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		displayMetrics.density = MyApplication.density;  
		displayMetrics.scaledDensity = MyApplication.scaleDensity; 
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}

	

	/**
	 * The superclass sees only results that the store's onActivityResult returns false for.
	 */
	@Override  

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Let the store handle billing results first
		if (!store.onActivityResult(requestCode, resultCode, data))
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	
	
	

	/**
	 * Instance fields are initialised in the order they appear, so this key is already assigned
	 * when the store initialiser below reads it; moving it after store would pass null.
	 */
	String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvJ853BQeAGvYItTXZc/drVHWXH7rOS+bZ5zRJZwgWMU5IgOKgRRR+I9OMmndNLC/gYwKTZnOFc5kd1nbATOkHu50MZZljYFAw53+SoZ/E8NX6x+B5Xi17febrr1wlXuhd8iKMV65tQmDgXElsOCPuYnx7iMWMPsM+iqA41BdtTOogFzcN3uu6rXAY95Y2Qs7MF2x2B1WFbEKv5si1VWNXkW6RL2iVwPpAzaAwOvOlpmgdHd6CoU9+nDIOPpEcvbgb4cg4nL7mdDIRbZXCMML7oczM/lUNRqQ79KVIOk7WaJWTP3Yq1DQo6K4X3tII7lJTIVWr4jzVEHZzHWFe+FQYQIDAQAB";

	/**
	 * SKU_ID and SKU_NUM are parallel arrays: product_1 gives 500 coins, product_4 gives 6500 and
	 * product_6 gives 35000. Both arrays must keep the same length and order.
	 */
	static private final String SKU_ID[] = { "product_1", "product_2", "product_3",
	"product_4", "product_5", "product_6" };
	/**
	 * Each Goods below passes its index to the analytics call and uses that same index into
	 * SKU_NUM.
	 */
	static private final int SKU_NUM[] = {500, 1300, 3000, 6500, 17000, 35000};


	//Construct the store
	private Store store = new Store(base64EncodedPublicKey,
			          new Goods(SKU_ID[0]){
			                // Only this first pack credits coins without setting ad-free.
			                @Override
			                public void onPurchaseSuccess(){
			                	FlurryUtil.Store("Coins", 0);
			                	CommonGameService.updateProperty("coins", SKU_NUM[0]);
			            		MyApplication.soundPlayer.play(R.raw.get_coins);
			                }
			          },
			          
			          new Goods(SKU_ID[1]){
			          	  @Override
			                public void onPurchaseSuccess(){
			          		FlurryUtil.Store("Coins", 1);
			          		CommonGameService.updateProperty("coins", SKU_NUM[1]);
		            		MyApplication.soundPlayer.play(R.raw.get_coins);
		            		// Ad-free mode decides whether Daily.hide sends its Platform message.
		            		SharedPreferencesUtil.getInstance().setAD_FREE(true);
			                }
			          },
			          
			          new Goods(SKU_ID[2]){
			          	  @Override
			          	  public void onPurchaseSuccess(){
			      	    FlurryUtil.Store("Coins", 2);
			      	    CommonGameService.updateProperty("coins", SKU_NUM[2]);
			      		MyApplication.soundPlayer.play(R.raw.get_coins);
			      		SharedPreferencesUtil.getInstance().setAD_FREE(true);
			                 }
			          },
			          
			          new Goods(SKU_ID[3]){
			          	  @Override
			          	  public void onPurchaseSuccess(){
			          		FlurryUtil.Store("Coins", 3);
			    			CommonGameService.updateProperty("coins", SKU_NUM[3]);
			    			MyApplication.soundPlayer.play(R.raw.get_coins);
			    			SharedPreferencesUtil.getInstance().setAD_FREE(true);
			                }
			          },
			          
			          new Goods(SKU_ID[4]){
			          	  @Override
			                public void onPurchaseSuccess(){
			          		FlurryUtil.Store("Coins", 4);
			    			CommonGameService.updateProperty("coins", SKU_NUM[4]);
			    			MyApplication.soundPlayer.play(R.raw.get_coins);
			    			SharedPreferencesUtil.getInstance().setAD_FREE(true);
			                }
			          },
			          
			          new Goods(SKU_ID[5]){
			          	  @Override
			                public void onPurchaseSuccess(){
			          		FlurryUtil.Store("Coins", 5);
			    			CommonGameService.updateProperty("coins", SKU_NUM[5]);
			    			MyApplication.soundPlayer.play(R.raw.get_coins);
			    			SharedPreferencesUtil.getInstance().setAD_FREE(true);
			                }
			          });
	
	
	/**
	 * This field must follow store, because field initialisers run in order and store has to exist
	 * before its billing handler is read.
	 */
	public final Handler billHandler = store.getBillingHandler();
	 
}
