/*
 * Launches the app as the launcher would, on a freshly prepared test device, and checks that it
 * lands on the main menu: the custom application class is in use, the loading overlay is gone and
 * the core menu buttons are on screen.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
	}

	@Test
	public void appStartsToTheMainMenu() throws Exception {
		MainActivity menu = TestDevice.startMenu();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals(View.GONE, menu.loading.getVisibility());
		for(int id : new int[] {R.id.OnlineGame, R.id.SingleGame, R.id.HallOfFrame, R.id.Ranking, R.id.Setting})
			assertTrue(menu.findViewById(id).isShown());
	}
}
