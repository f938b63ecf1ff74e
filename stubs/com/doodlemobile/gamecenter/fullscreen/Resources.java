// Stand-in for the game-center SDK's full-screen Resources (no registry serves it).
package com.doodlemobile.gamecenter.fullscreen;

import android.graphics.Bitmap;

public class Resources {
	/** layout of the feature view; set by DoodleAnalytics.onCreate */
	public static int featureViewR;
	/** no house ad is ever fetched here, so this stays null */
	public static Bitmap fullScreenImage_small;
	public static FullScreenCloseListener fullScreenCloseListener;

	public interface FullScreenCloseListener {
		void onFullScreenClosed();
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegun();
	}

	public interface GetFullScreenResultListener {
		void onFullScreenResultReceived(String result, int result_code);
	}

	public interface FullScreenClickListener {
		void onFullScreenClicked();
	}

	public interface GetServerTimeListener {
		void onServerTimeReceived(long serverTime);
	}
}
