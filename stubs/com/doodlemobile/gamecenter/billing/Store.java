// Stand-in for the game-center SDK's billing Store (no registry serves it):
// there is no billing service, so every purchase answers unpaid and onPurchaseSuccess is never
// called from here. Only a test may pay for the last asked-for goods with payLastPurchase().
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {
	private static Goods lastAsked;
	private final Goods[] goods;

	public Store(String key, Goods... goods) {
		this.goods = goods;
	}

	public void onCreate(Activity activity) {
	}

	/** No purchase result ever comes back, so nothing here is handled. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Message i asks to buy goods[i]. */
	public Handler getBillingHandler() {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				lastAsked = goods[msg.what];
				Log.i("Store", "purchase of " + lastAsked.sku + ": unpaid");
			}
		};
	}

	/** For tests only: pays the last asked-for goods; false if none was asked for since. */
	public static boolean payLastPurchase() {
		Goods paid = lastAsked;
		lastAsked = null;
		if (paid == null)
			return false;
		paid.onPurchaseSuccess();
		return true;
	}
}
