/*
 * Checks the app's small helpers against a freshly reset application. Before each test,
 * TestDevice.prepare clears the static Player and preferences singletons, so the first calls below
 * build new ones and read defaults rather than state left by another test. The tests then cover
 * request bodies, Base64 round trips, name-to-resource lookup with its drawable cache,
 * relative-time text and shuffling.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aFreshPlayerReadsThePreferenceDefaults() {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
		assertEquals("none", prefs.getString("device_id"));
		assertEquals(0, prefs.getLong("last_reward_week"));
		assertFalse(prefs.isAD_FREE() || prefs.isHAS_BUY() || prefs.isNOTIFICATION_ON());
		assertEquals("Jane Doe", Player.getName());
		assertEquals(0, Player.getCoins() + Player.getBombs() + Player.getRound());
		assertTrue(Player.getIcon().matches("icon_[1-6]\\.png"));
		assertEquals(Player.getIcon(), prefs.getString("icon"));
	}

	@Test
	public void requestBodiesAndBase64() {
		Player.setDeviceId("p1");
		// The one-argument form puts the device id set just above and a colon before the payload;
		// the two-argument form uses the id passed in.
		assertEquals("p1:song:5", new String(CommonUtil.encodeRequestBody("song:5"), StandardCharsets.UTF_8));
		assertArrayEquals("p2:Beyoncé".getBytes(StandardCharsets.UTF_8), CommonUtil.encodeRequestBody("p2", "Beyoncé"));
		// Filling 300 bytes with (byte) i wraps after 255, so every byte value 0..255 appears,
		// then 0..43 again.
		byte[] clip = new byte[300];
		for(int i = 0; i < clip.length; i++)
			clip[i] = (byte) i;
		String encoded = new String(CommonUtil.Base64Encode(clip), StandardCharsets.US_ASCII);
		assertFalse(encoded.contains("\n"));
		// Encoding must give one line, yet decoding must accept line breaks: the 400 characters
		// get a newline after each run of 76, five in all, before being decoded.
		assertArrayEquals(clip, CommonUtil.Base64Decode(encoded.replaceAll("(.{76})", "$1\n")));
	}

	@Test
	public void resourcesByNameAndTheDrawableCache() {
		assertEquals(R.drawable.medal_1, CommonUtil.getDrawableId("medal_1"));
		assertEquals(R.drawable.round_0, CommonUtil.getDrawableId("round_0"));
		assertEquals(R.raw.letitgo_dog, CommonUtil.getRawId("letitgo_dog"));
		Drawable shown = CommonUtil.getDrawableById(app, R.drawable.sing_song_bg);
		assertSame(shown, CommonUtil.getDrawableById(app, R.drawable.sing_song_bg));
		CommonUtil.recycleById(R.drawable.sing_song_bg);
		// The cache returns the same drawable until recycleById drops it; the drawable handed out
		// earlier must still have a bitmap that is not recycled.
		assertNotSame(shown, CommonUtil.getDrawableById(app, R.drawable.sing_song_bg));
		assertFalse(((BitmapDrawable) shown).getBitmap().isRecycled());
	}

	@Test
	public void deltaTimeTextAndShuffle() {
		String[] expected = {"just now", "1 min ago", "59 min ago", "1 h ago", "23 h ago", "1 d ago", "3 d ago"};
		long[] seconds = {59, 60, 3599, 3600, 86399, 86400, 3 * 86400 + 5};
		// Each value sits at a unit's boundary: 59 s stays just now, 3599 s rounds down to 59 min,
		// 86399 s to 23 h, and 3 days plus 5 s to 3 d.
		for(int i = 0; i < seconds.length; i++)
			assertEquals(expected[i], CommonUtil.ConvertDeltaTimeToString(seconds[i]));
		List<Integer> list = new ArrayList<>();
		for(int i = 0; i < 20; i++)
			list.add(i);
		List<Integer> shuffled = new ArrayList<>(list);
		CommonUtil.shuffleArray(shuffled);
		// Only the contents are checked, because the order is random: sorted back, the shuffled
		// list must equal 0..19, with nothing lost or repeated.
		Collections.sort(shuffled);
		assertEquals(list, shuffled);
	}
}
