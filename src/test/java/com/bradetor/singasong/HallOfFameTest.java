package com.bradetor.singasong;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bradetor.singasong.hall_of_frame.HallOfFrameActivity;

@RunWith(RobolectricTestRunner.class)
public class HallOfFameTest {

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
	}

	@Test
	public void explore() throws Exception {
		System.out.println("TIME " + System.currentTimeMillis() + " " + server.GameServer.class.getClassLoader());
		MainActivity menu = TestDevice.startMenu();
		System.out.println("TIME " + System.currentTimeMillis());
		menu.findViewById(R.id.HallOfFrame).performClick();
		HallOfFrameActivity hof = Robolectric.buildActivity(HallOfFrameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		TestDevice.waitUntil(() -> HallOfFrameActivity.loading.getVisibility() == View.GONE);
		ListView list = hof.mListViewHOF;
		System.out.println("COUNT " + list.getCount() + " children " + list.getChildCount() + " h " + list.getHeight());
		System.out.println("DATA " + hof.mDataHOF);
	}
}
