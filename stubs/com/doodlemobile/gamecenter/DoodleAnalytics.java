// Stand-in for the game-center SDK's Application base class (no registry serves it).
package com.doodlemobile.gamecenter;

import android.app.Application;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class DoodleAnalytics extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// the SDK's own layouts live in the app's resources; look the feature view up by name
		Resources.featureViewR = getResources().getIdentifier("dm_featureview_layout", "layout", getPackageName());
	}
}
