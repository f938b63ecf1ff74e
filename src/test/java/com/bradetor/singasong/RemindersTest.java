package com.bradetor.singasong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.bradetor.singasong.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
	}

	@Test
	public void probe() throws Exception {
		System.out.println("SET " + android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()+1000L*86400*10));
		RuntimeEnvironment.getApplication();
		System.out.println("PROBE " + SharedPreferencesUtil.getInstance().getLong("last_login_time") + " real " + System.currentTimeMillis() + " tz " + java.util.TimeZone.getDefault().getID());
	}
}
