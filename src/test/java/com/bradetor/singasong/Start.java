package com.bradetor.singasong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the game as a user would: `mvn test -Dtest=Start` (see README). The main menu is saved to
 * target/start.png and the buttons shown are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Must run before the application is first touched: it is created lazily, and its onCreate
		// plays menu music through the audio set up here.
		TestDevice.prepare();
		MainActivity menu = TestDevice.startMenu();
		View window = menu.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream fails if target does not
		// exist there.
		try(FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		// Each id must be in the menu layout, or findViewById gives null and the run ends with a
		// NullPointerException.
		for(int id : new int[] {R.id.OnlineGame, R.id.SingleGame, R.id.HallOfFrame, R.id.MoreGames, R.id.Ranking, R.id.Setting, R.id.Question, R.id.DailyPresent, R.id.SalePresent})
			if(menu.findViewById(id).isShown())
				System.out.println("Shown: " + menu.getResources().getResourceEntryName(id));
	}
}
