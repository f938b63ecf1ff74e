// Stand-in for the game-center SDK's FeatureView (no registry serves it):
// a blank view; there are no featured games to show here.
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class FeatureView extends View {

	public FeatureView(Context context) {
		super(context);
	}

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void logAppearEvent() {
		Log.i("FeatureView", "appear");
	}

	public void forceRefreshNewGame() {
		Log.i("FeatureView", "refresh");
	}
}
