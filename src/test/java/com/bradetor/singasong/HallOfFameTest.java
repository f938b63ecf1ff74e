/*
 * Runs the hall-of-fame, new-songs, history and ranking screens under Robolectric against a
 * GameServer started fresh for each test. setUp resets the device and the shared song cache,
 * restarts the server on a free port and opens the menu. Helpers seed the server over HTTP (song,
 * call), open screens by clicking their buttons (open, hof) and read rows, texts and backgrounds
 * back. online and offline switch the http.proxyPort property, so a test can make the app's
 * requests succeed or fail partway through. Background work is awaited with TestDevice.waitUntil
 * or by idling the main looper.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetor.singasong.dialog.CoinsStoreDialog;
import com.bradetor.singasong.dialog.HOFGuideDialog;
import com.bradetor.singasong.dialog.LoseConnectDialog;
import com.bradetor.singasong.dialog.SongNameDialog;
import com.bradetor.singasong.hall_of_frame.HOFListUpdate;
import com.bradetor.singasong.hall_of_frame.HallOfFrameActivity;
import com.bradetor.singasong.hall_of_frame.NewHOFSongsActivity;
import com.bradetor.singasong.hall_of_frame.NewHOFSongsUpdate;
import com.bradetor.singasong.hall_of_frame.ProductLibraryActivity;
import com.bradetor.singasong.hall_of_frame.ProductLibraryUpdate;
import com.bradetor.singasong.hall_of_frame.RankActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.GameServer;

/** Hall-of-fame and ranking jobs; each test starts on an empty server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HallOfFameTest {

	private MainActivity menu;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		// hofSongs is static, so songs cached by an earlier test would otherwise carry into this
		// one.
		NewHOFSongsUpdate.hofSongs.clear();
		TestDevice.server.stop();
		// Port 0 lets the system pick a free port, which online() then reads back with port().
		TestDevice.server = GameServer.start(0);
		// Must run before startMenu, so that whatever the menu loads goes to the new server.
		online();
		menu = TestDevice.startMenu();
	}

	private static void online() {
		System.setProperty("http.proxyPort", String.valueOf(TestDevice.server.port()));
	}

	private static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	private static String call(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://singasong.example//" + path).openConnection();
			// Giving a body makes the request a POST, since setDoOutput switches HttpURLConnection
			// away from GET.
			if(body != null) {
				connection.setDoOutput(true);
				try(OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			try(InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch(Exception e) {
			// Any network or HTTP error fails the test at once instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** The server's song with this id or name. */
	private static HashMap<String, String> find(String idOrName) {
		// Reads the server's song history as a JSON list of string maps. The first song whose id
		// or name matches wins, and null means none does.
		List<HashMap<String, String>> songs = CommonUtil.gson.fromJson(call("hof_songs_history/", null), new TypeToken<List<HashMap<String, String>>>() {}.getType());
		for(HashMap<String, String> song : songs)
			if(song.get("id").equals(idOrName) || song.get("name").equals(idOrName))
				return song;
		return null;
	}

	private static int flowers(String id) {
		// Throws NullPointerException when no song has this id.
		return Integer.parseInt(find(id).get("flowers"));
	}

	/** A player, named as its id, sings a song on the server and it gets flowers; returns its id. */
	private static String song(String player, String name, int flowers) {
		// Sets the player's name equal to its id, so rows show the id as the player name, e.g.
		// "Ann".
		call("change_name/", player + ":" + player);
		// Uploads the song under the name in the path with a fixed body; the id the server gives
		// it is then read back by name.
		call("receive_hof_song/" + player + "/" + name, "AAAA");
		String id = find(name).get("id");
		for(int i = 0; i < flowers; i++)
			call("add_flowers/" + id, null);
		return id;
	}

	/** The server's songs so far become last week's. */
	private static void aWeekPasses() throws Exception {
		// Reads GameServer's private song map by reflection. Each song's time moves back by 7 *
		// 86400 = 604800, seven days counted in seconds.
		Field songs = GameServer.class.getDeclaredField("hofSongs");
		songs.setAccessible(true);
		for(Object song : ((Map<?, ?>) songs.get(TestDevice.server)).values()) {
			Field time = song.getClass().getDeclaredField("time");
			time.setAccessible(true);
			time.setLong(song, time.getLong(song) - 7 * 86400);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int button) throws Exception {
		// Under Robolectric the click only records the intent. The activity is then built and set
		// up from that intent's class, so its extras reach it.
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private HallOfFrameActivity hof() throws Exception {
		HallOfFrameActivity hof = open(menu, R.id.HallOfFrame);
		// The loading view is a static field of the activity and goes GONE once the list has
		// loaded.
		TestDevice.waitUntil(() -> HallOfFrameActivity.loading.getVisibility() == View.GONE);
		return hof;
	}

	private static View row(ListView list, int position) {
		// Idling the main looper runs pending posts, so the list has laid out its rows before a
		// child is read.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of the views, joined by spaces. */
	private static String text(View parent, int... ids) {
		StringBuilder text = new StringBuilder();
		for(int id : ids)
			text.append(text.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
		return text.toString();
	}

	private static int background(View parent, int id) {
		// The resource id Robolectric records for the drawable the background was created from.
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static boolean playing() {
		return CommonUtil.musicPlayer != null && CommonUtil.musicPlayer.isPlaying();
	}

	@Test
	public void hallOfFameListsBestFirstFilledToTen() throws Exception {
		song("Ann", "Alpha", 1);
		song("Bob", "Beta", 3);
		HallOfFrameActivity hof = hof();
		// Two uploaded songs plus songs already in the list fill it to 10, ordered by flowers:
		// Beta 3, Alpha 1, then the rest at 0.
		assertEquals(10, hof.mListViewHOF.getCount());
		View first = row(hof.mListViewHOF, 0);
		assertEquals("Beta Bob flowers: 3", text(first, R.id.SongName, R.id.PlayerName, R.id.Flowers));
		assertEquals("Alpha", text(row(hof.mListViewHOF, 1), R.id.SongName));
		assertEquals("My Heart Will Go On Frost flowers: 0", text(row(hof.mListViewHOF, 2), R.id.SongName, R.id.PlayerName, R.id.Flowers));
		// The icon loads in the background; the wait ends once a bitmap 32 px wide is in place.
		TestDevice.waitUntil(() -> {
			Drawable icon = ((ImageView) first.findViewById(R.id.Icon)).getDrawable();
			return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getWidth() == 32;
		});
		song("Cid", "Gamma", 5);
		HOFListUpdate update = new HOFListUpdate(hof);
		update.start();
		update.join();
		// Gamma's 5 flowers put it first among the shown rows, while mDataHOF's first entry stays
		// Beta.
		assertEquals("Beta", hof.mDataHOF.get(0).get("songName"));
		assertEquals("Gamma", text(row(hof.mListViewHOF, 0), R.id.SongName));
	}

	@Test
	public void failedListLoadShowsNetworkProblem() throws Exception {
		offline();
		open(menu, R.id.HallOfFrame);
		TestDevice.waitUntil(() -> dialog() instanceof LoseConnectDialog);
	}

	@Test
	public void playStartsASongAndASecondTapStopsIt() throws Exception {
		song("Ann", "Alpha", 0);
		View play = row(hof().mListViewHOF, 0).findViewById(R.id.Play);
		play.performClick();
		TestDevice.waitUntil(HallOfFameTest::playing);
		// Menu music pauses while a song plays and resumes when it stops.
		assertFalse(MyApplication.menuMusic.isPlaying());
		assertEquals(R.drawable.stop_icon, background(play, R.id.PlayOrStop));
		play.performClick();
		// Stopping happens at once on the second tap, so no wait is needed.
		assertNull(CommonUtil.musicPlayer);
		assertTrue(MyApplication.menuMusic.isPlaying());
		assertEquals(R.drawable.play_icon, background(play, R.id.PlayOrStop));
	}

	@Test
	public void bundledSongPlaysAgainAfterItEnds() throws Exception {
		View play = row(hof().mListViewHOF, 1).findViewById(R.id.Play);
		play.performClick();
		TestDevice.waitUntil(HallOfFameTest::playing);
		// Advances the main looper by 11 seconds; the bundled song is expected to have ended by
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(CommonUtil.musicPlayer);
		assertTrue(MyApplication.menuMusic.isPlaying());
		play.performClick();
		TestDevice.waitUntil(HallOfFameTest::playing);
	}

	@Test
	public void songThatFailedToLoadPlaysOnTheNextTap() throws Exception {
		song("Ann", "Alpha", 0);
		View play = row(hof().mListViewHOF, 0).findViewById(R.id.Play);
		offline();
		play.performClick();
		// A failed load puts the play icon back, leaving the row ready for another tap.
		TestDevice.waitUntil(() -> background(play, R.id.PlayOrStop) == R.drawable.play_icon);
		online();
		play.performClick();
		TestDevice.waitUntil(HallOfFameTest::playing);
	}

	@Test
	public void firstFlowerIsFreeSecondCosts50ThenGrey() throws Exception {
		String id = song("Ann", "Alpha", 0);
		View row = row(hof().mListViewHOF, 0), flower = row.findViewById(R.id.Button);
		flower.performClick();
		// The count changes on screen at once; the server's count is then awaited.
		assertEquals("flowers: 1", text(row, R.id.Flowers));
		TestDevice.waitUntil(() -> flowers(id) == 1);
		Player.setCoins(60);
		flower.performClick();
		// The second flower asks for 50 coins; starting from 60 the player ends at 10, and the
		// button turns grey and stops taking clicks.
		assertEquals("The flower worth 50", text(dialog().getWindow().getDecorView(), R.id.Title));
		dialog().findViewById(R.id.Yes).performClick();
		TestDevice.waitUntil(() -> Player.getCoins() == 10 && flowers(id) == 2);
		assertEquals("flowers: 2", text(row, R.id.Flowers));
		assertEquals(R.drawable.flower_gray, background(row, R.id.Button));
		assertFalse(flower.isClickable());
	}

	@Test
	public void secondFlowerWithFewerThan50CoinsOpensTheStore() throws Exception {
		View row = row(hof().mListViewHOF, 0), flower = row.findViewById(R.id.Button);
		flower.performClick();
		flower.performClick();
		// With fewer than 50 coins, confirming opens the store instead, and no flower is counted.
		dialog().findViewById(R.id.Yes).performClick();
		assertTrue(dialog() instanceof CoinsStoreDialog);
		assertEquals("flowers: 1", text(row, R.id.Flowers));
		assertTrue(flower.isClickable());
	}

	@Test
	public void songSungHereIsUploadedAndListed() throws Exception {
		SingSongActivity sing = open(hof(), R.id.Microphone);
		sing.findViewById(R.id.SingSongActivity_Microphone).performClick();
		// Writes a few bytes into the recording file so that there is something to upload.
		Files.write(sing.myRecAudioFile.toPath(), new byte[] {1, 2, 3, 4});
		// Recording must reach at least 5 seconds before the second tap stops it.
		TestDevice.waitUntil(() -> sing.recorderTime >= 5);
		sing.findViewById(R.id.SingSongActivity_Microphone).performClick();
		SongNameDialog name = (SongNameDialog) dialog();
		// The slash in the name checks that it survives the upload and appears unchanged in the
		// list.
		name.editText.setText("Rock/Roll Medley");
		shadowOf(Looper.getMainLooper()).idle();
		int[] content = new int[2];
		name.findViewById(android.R.id.content).getLocationInWindow(content);
		// The dialog's content must start at the window's top edge.
		assertEquals(0, content[1]);
		name.findViewById(R.id.DialogSongName_Confirm).performClick();
		sing.findViewById(R.id.OK).performClick();
		dialog().findViewById(R.id.Yes).performClick();
		TestDevice.waitUntil(sing::isFinishing);
		HallOfFrameActivity hof = hof();
		assertEquals("Rock/Roll Medley", text(row(hof.mListViewHOF, 0), R.id.SongName));
		// The uploaded song is listed under this device's id.
		assertEquals(Player.getDeviceId(), hof.mDataHOF.get(0).get("player_id"));
	}

	@Test
	public void newSongsLoadPageByPageWithLastWeeksTagged() throws Exception {
		song("Ann", "Oldie", 0);
		// Oldie becomes last week's song, and the 11 songs added after it are this week's.
		aWeekPasses();
		for(int i = 1; i <= 11; i++)
			song("Bob", "Song" + i, 0);
		NewHOFSongsActivity news = open(hof(), R.id.NewSongs);
		TestDevice.waitUntil(() -> NewHOFSongsActivity.loading.getVisibility() == View.GONE);
		// A page holds 10 songs, so 12 songs need a second page, which loads when the footer is
		// tapped.
		assertEquals(10, news.mData.size());
		footer(news).performClick();
		TestDevice.waitUntil(() -> news.mData.size() == 12);
		// Row 0 is a this-week song and has no tag; row 11 is Oldie, tagged as last week's.
		assertEquals(View.GONE, news.mAdapter.getView(0, null, news.mListView).findViewById(R.id.NewTag).getVisibility());
		assertEquals(View.VISIBLE, news.mAdapter.getView(11, null, news.mListView).findViewById(R.id.NewTag).getVisibility());
		View row = news.mAdapter.getView(0, null, news.mListView);
		row.findViewById(R.id.Button).performClick();
		// Reuses row 0's view for position 11; the flower tap there goes to Oldie, as the text
		// check below shows.
		news.mAdapter.getView(11, row, news.mListView).findViewById(R.id.Button).performClick();
		assertEquals("Oldie flowers: 1", text(row, R.id.SongName, R.id.Flowers));
		footer(news).performClick();
		// A tap with no more songs to load removes the footer.
		TestDevice.waitUntil(() -> news.mListView.getFooterViewsCount() == 0);
		assertEquals(12, news.mData.size());
	}

	private static View footer(NewHOFSongsActivity news) {
		// The footer is the last item of the list's adapter, after the data rows.
		return news.mListView.getAdapter().getView(news.mListView.getCount() - 1, null, news.mListView);
	}

	@Test
	public void noNewSongsEndsLoading() throws Exception {
		NewHOFSongsActivity news = open(hof(), R.id.NewSongs);
		TestDevice.waitUntil(() -> NewHOFSongsActivity.loading.getVisibility() == View.GONE);
		// With no songs, no footer is left on the list.
		assertEquals(0, news.mListView.getFooterViewsCount());
	}

	@Test
	public void failedNewSongsPageIsFetchedAgain() throws Exception {
		for(int i = 1; i <= 12; i++)
			song("Bob", "Song" + i, 0);
		NewHOFSongsActivity news = open(hof(), R.id.NewSongs);
		TestDevice.waitUntil(() -> news.mData.size() == 10);
		offline();
		footer(news).performClick();
		// Lets the page request fail while offline; the page must then arrive once back online,
		// with no further tap.
		Thread.sleep(200);
		online();
		TestDevice.waitUntil(() -> news.mData.size() == 12);
	}

	@Test
	public void historyListsSongsToPlayAndGiveFlowers() throws Exception {
		String id = song("Ann", "Alpha", 2);
		ProductLibraryActivity history = open(hof(), R.id.HOFActivity_ProductLibrary);
		TestDevice.waitUntil(() -> ProductLibraryActivity.loading.getVisibility() == View.GONE);
		View row = row(history.mListView, 0);
		assertEquals("Alpha Ann flowers: 2", text(row, R.id.SongName, R.id.PlayerName, R.id.Flowers));
		row.findViewById(R.id.Play).performClick();
		TestDevice.waitUntil(HallOfFameTest::playing);
		row.findViewById(R.id.Button).performClick();
		TestDevice.waitUntil(() -> flowers(id) == 3);
		song("Bob", "Beta", 0);
		ProductLibraryUpdate update = new ProductLibraryUpdate(history);
		update.start();
		update.join();
		// mData still holds 1 song right after the update thread ends; the second song reaches the
		// list later, so the row count is awaited.
		assertEquals(1, history.mData.size());
		TestDevice.waitUntil(() -> history.mListView.getCount() == 2);
	}

	@Test
	public void historyRowReusedForAnotherSongTakesThatSongsVotes() throws Exception {
		for(int i = 0; i <= 10; i++)
			song("Bob", "Song" + i, 0);
		ProductLibraryActivity history = open(hof(), R.id.HOFActivity_ProductLibrary);
		TestDevice.waitUntil(() -> ProductLibraryActivity.loading.getVisibility() == View.GONE);
		View row = row(history.mListView, 0), flower = row.findViewById(R.id.Button);
		flower.performClick();
		Player.setCoins(60);
		flower.performClick();
		dialog().findViewById(R.id.Yes).performClick();
		// The adapter reuses the view it is given and rebinds it to position 10.
		assertSame(row, history.mAdapter.getView(10, row, history.mListView));
		// The flowers given on row 0 must not carry over: Song10 has none from this player, so its
		// button shows the active flower.
		assertEquals(R.drawable.flower, background(row, R.id.Button));
		flower.performClick();
		// That tap is Song10's free first flower.
		assertEquals("Song10 flowers: 1", text(row, R.id.SongName, R.id.Flowers));
	}

	@Test
	public void weeklyRewardIsPaidOnceForTheOwnPlace() throws Exception {
		// Using the device id as the player makes this the player's own song.
		song(Player.getDeviceId(), "Mine", 3);
		song("Ann", "Other", 1);
		// The first opening is closed with Back; the reward is checked on the second opening.
		hof().onBackPressed();
		hof();
		Dialog reward = dialog();
		assertTrue(text(reward.getWindow().getDecorView(), R.id.TextView).endsWith("rank is 1 in new songs last week, reward you 150"));
		TestDevice.waitUntil(() -> Player.getCoins() == 150);
		reward.findViewById(R.id.Close).performClick();
		hof();
		// A third opening shows no new dialog and pays nothing more.
		assertSame(reward, dialog());
		assertEquals(150, Player.getCoins());
	}

	@Test
	public void rewardIsPaidByPlace() throws Exception {
		song("Ann", "One", 5);
		song("Bob", "Two", 4);
		song(Player.getDeviceId(), "Mine", 3);
		hof();
		hof();
		// Third place pays 90, where first place pays 150.
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.TextView).endsWith("rank is 3 in new songs last week, reward you 90"));
		TestDevice.waitUntil(() -> Player.getCoins() == 90);
	}

	@Test
	public void guideShowsOnFirstVisitOfTheDayAndOnQuestion() throws Exception {
		HallOfFrameActivity hof = hof();
		assertTrue(hof.isGuideShowing());
		hof.onBackPressed();
		// Back closes the guide instead of the screen.
		assertFalse(hof.isGuideShowing() || hof.isFinishing());
		hof.findViewById(R.id.HOFQuestion).performClick();
		assertTrue(dialog() instanceof HOFGuideDialog);
		dialog().findViewById(R.id.Close).performClick();
		assertFalse(dialog().isShowing());
		// The guide does not show again on a later visit the same day.
		assertFalse(hof().isGuideShowing());
	}

	@Test
	public void rankingListsPlayersByLikesWithOwnRowFirst() throws Exception {
		// Entries with a slash set a likes property, the others a name: Ann 5 likes, this device
		// 3, Bob 2, and Ann named "Ann".
		for(String player : new String[] {"Ann:likes/5", Player.getDeviceId() + ":likes/3", "Bob:likes/2", "Ann:Ann"})
			call(player.contains("/") ? "update_property/" : "change_name/", player);
		RankActivity rank = open(menu, R.id.Ranking);
		TestDevice.waitUntil(() -> RankActivity.rankAdapter.getCount() == 3);
		ListView list = rank.findViewById(R.id.ListView);
		// The player's own row comes first as YOU with place 2; the others follow in order of
		// likes.
		assertEquals("2 YOU 3", text(row(list, 0), R.id.Rank, R.id.Nickname, R.id.Quantity));
		assertEquals("1 Ann 5", text(row(list, 1), R.id.Rank, R.id.Nickname, R.id.Quantity));
		rank.findViewById(R.id.Close).performClick();
		assertTrue(rank.isFinishing());
	}

	@Test
	public void ownRankRowIs100PlusWhenNotRanked() throws Exception {
		call("update_property/", "Ann:likes/1");
		// A new device id with no likes has no place among the ranked players.
		Player.setDeviceId("newcomer");
		RankActivity rank = open(menu, R.id.Ranking);
		TestDevice.waitUntil(() -> RankActivity.rankAdapter.getCount() == 2);
		// So its own row shows 100+ instead of a place.
		assertEquals("100+ YOU", text(row(rank.findViewById(R.id.ListView), 0), R.id.Rank, R.id.Nickname));
	}
}
