/*
 * Plays two-player online games from end to end: the player's screens run under Robolectric, while
 * the friend acts through raw HTTP calls to the game server paths such as create_game, receive and
 * online_update_round. Helpers build game states over HTTP (a sung game waiting for a partner, the
 * friend's song to guess after some rounds) and read them back through games and likes. next moves
 * from screen to screen by building each activity from the intent its predecessor started, and it
 * stores every built screen in screens so tearDown can pause them all. Each test makes fresh
 * device ids from System.nanoTime.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetor.singasong.dialog.ReportDialog;
import com.bradetor.singasong.multi_player.GameListActivity;
import com.bradetor.singasong.multi_player.GameListUpdate;
import com.bradetor.singasong.multi_player.gaming.NewRoundActivity;
import com.bradetor.singasong.multi_player.gaming.RightActivity;
import com.bradetor.singasong.multi_player.gaming.SelectLibraryActivity;
import com.bradetor.singasong.multi_player.gaming.SelectMusicActivity;
import com.bradetor.singasong.multi_player.gaming.WrongActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Two players, two device ids on the one server stand-in; the friend's moves are its device's requests. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	/**
	 * Stands for the recording: tests write these bytes where the recorder saves, then compare the
	 * downloaded file with them.
	 */
	static final byte[] CLIP = "a sung clip".getBytes(StandardCharsets.UTF_8);
	final List<ActivityController<?>> screens = new ArrayList<>();
	MainActivity menu;
	String me, friend;

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		menu = TestDevice.startMenu();
		// Fresh ids per test keep games left by earlier tests out of this test's lists.
		me = "me" + System.nanoTime();
		friend = "friend" + System.nanoTime();
	}

	/** Leaves every screen, so no list keeps polling and no recorder timer keeps counting. */
	@After
	public void tearDown() {
		for(ActivityController<?> screen : screens)
			screen.pause();
	}

	/**
	 * Posts body when one is given, otherwise sends a plain GET, and returns the reply as text; IO
	 * errors are rethrown unchecked so the helpers can be called inside waitUntil lambdas.
	 */
	static String call(String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://game-server.example//" + path).openConnection();
			if(body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void sing(String id, String game) {
		// The body is colon-separated: the singer's id, the song Hero, 2, the game id and the
		// clip, Base64-encoded with NO_WRAP so it stays on one line.
		call("receive/", id + ":Hero:2:" + game + ":" + Base64.encodeToString(CLIP, Base64.NO_WRAP));
	}

	/** A new game the given player sang into, waiting for someone to join. */
	static String sungGame(String id) {
		// create_game replies with a JSON object whose id field is the new game's id.
		String game = CommonUtil.gson.<HashMap<String, String>>fromJson(call("create_game/", id + ":"), HashMap.class).get("id");
		sing(id, game);
		return game;
	}

	/** The friend sings, the player joins; further rounds alternate singers and end on the player's guess. */
	String friendsSongToGuess(int rounds) {
		String game = sungGame(friend);
		call("create_game/", me + ":");
		for(int r = 1; r <= rounds; r++) {
			// Each round is advanced on the server before its singer uploads: odd rounds the
			// player, even rounds the friend, so rounds = 2 has the player sing round 1 and the
			// friend round 2.
			call("online_update_round/" + game + "/" + r, null);
			sing(r % 2 == 1 ? me : friend, game);
		}
		return game;
	}

	static List<HashMap<String, String>> games(String id) {
		// online_game_init with ":none" returns the player's games as string maps; the tests read
		// fields such as turn and round.
		return CommonUtil.gson.fromJson(call("online_game_init/", id + ":none"), new TypeToken<List<HashMap<String, String>>>() {}.getType());
	}

	static int likes(String id) {
		// Scans the likes ranking for id and returns its count, or -1 if id is not ranked.
		for(HashMap<String, String> player : CommonUtil.gson.<List<HashMap<String, String>>>fromJson(call("update_rank/", "likes"),
				new TypeToken<List<HashMap<String, String>>>() {}.getType()))
			if(player.get("player_id").equals(id))
				return Integer.parseInt(player.get("likes"));
		return -1;
	}

	<T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Waits for the previous screen to start an activity; getNextStartedActivity consumes that
		// intent, so a later call waits for a new one.
		TestDevice.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the real intent so its extras reach it, and it is recorded for
		// tearDown.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	GameListActivity openList(String id) throws Exception {
		// The list loads games for whichever device id is current, so switching it lets the one
		// menu act for either player.
		Player.setDeviceId(id);
		menu.findViewById(R.id.OnlineGame).performClick();
		GameListActivity list = next(menu, GameListActivity.class);
		TestDevice.waitUntil(() -> list.loading.getVisibility() == View.GONE);
		return list;
	}

	static void click(AdapterView<?> list, int position) {
		// performItemClick needs the row view; the position is also passed as the id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Checks the open dialog's title and answers Yes. */
	static void yes(String title) {
		assertEquals(title, text(ShadowDialog.getLatestDialog(), R.id.Title));
		ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
	}

	static void idle(int seconds) {
		// Advances the main looper's clock by that many seconds, running delayed posts that fall
		// due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	SingSongActivity chooseSong(GameListActivity list) throws Exception {
		// Always takes the first library and its first song, which chooseAndSingASong expects to
		// be Hero.
		list.findViewById(R.id.StartGameBg).performClick();
		SelectLibraryActivity library = next(list, SelectLibraryActivity.class);
		AdapterView<?> libraries = library.findViewById(R.id.SelectLibrary_LibraryList);
		TestDevice.waitUntil(() -> libraries.getAdapter() != null);
		click(libraries, 0);
		SelectMusicActivity music = next(library, SelectMusicActivity.class);
		click(music.findViewById(R.id.SelectMusic_MusicList), 0);
		return next(music, SingSongActivity.class);
	}

	/** Taps the microphone on, writes the clip where the recorder was told to, and taps it off at the given second. */
	static void record(SingSongActivity sing, int seconds) throws Exception {
		// The pauses let the recorder start and count; the clip is written after the first tap so
		// the upload later reads CLIP.
		Thread.sleep(500);
		sing.microphone.performClick();
		Files.write(sing.myRecAudioFile.toPath(), CLIP);
		Thread.sleep(500);
		// recorderTime is set by hand so the stop tap sees that length, e.g. 4 gives the too-short
		// message and 6 the OK? dialog.
		sing.recorderTime = seconds;
		sing.microphone.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first "guess" row of the player's list; returns once the clip has loaded. */
	GuessSongActivity openGuess() throws Exception {
		GameListActivity list = openList(me);
		// The first row's button must read guess, meaning the friend's song is waiting for the
		// player.
		assertEquals("guess", list.mDataYourTurn.get(0).get("button"));
		click(list.mListViewYourTurn, 0);
		GuessSongActivity guess = next(list, GuessSongActivity.class);
		// recordView becomes enabled once the clip has loaded.
		TestDevice.waitUntil(() -> GuessSongActivity.recordView.isEnabled());
		return guess;
	}

	Activity giveUp(GuessSongActivity guess) throws Exception {
		guess.dropButton.performClick();
		yes("GIVE UP?");
		return next(guess, WrongActivity.class);
	}

	/** Swipes the first "your turn" row to the left and taps the remove item it shows. */
	/** The player gives up on the friend's song, having not-liked the given number of songs today. */
	Activity resultScreen(int notLiked) throws Exception {
		friendsSongToGuess(0);
		// Set before the result screen opens, because the screen reads it: at 10 the not-like
		// button is disabled.
		SharedPreferencesUtil.getInstance().putInt("daily_not_like", notLiked);
		return giveUp(openGuess());
	}

	static void swipeAndRemove(GameListActivity list) {
		// Waits a second for the rows to lay out before reading their positions.
		idle(1);
		View row = list.mListViewYourTurn.getChildAt(0);
		// Down, move and up go 0, 100 and 300 px left of 80% of the row's width, so the row
		// scrolls open; the remove item is the first child of the row's second child.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() * 0.8f;
		for(float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 300}})
			list.mListViewYourTurn.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], x - e[1], y, 0));
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
	}

	@Test
	public void gameListShowsBothTurnsNewestFirstAndRefreshes() throws Exception {
		friendsSongToGuess(0);
		String theirs = sungGame(me);
		call("create_game/", friend + ":");
		// The one-second gap makes the player's new empty game strictly newer, so it heads the
		// your-turn list above the friend's song.
		Thread.sleep(1100);
		call("create_game/", me + ":");
		GameListActivity list = openList(me);
		Friend other = Friends.getFriend(friend);
		assertEquals(2, list.mDataYourTurn.size());
		assertEquals("your move to sing", list.mDataYourTurn.get(0).get("move"));
		assertEquals("waiting player", list.mDataYourTurn.get(0).get("name"));
		HashMap<String, Object> guess = list.mDataYourTurn.get(1);
		assertEquals("your move to guess", guess.get("move"));
		assertEquals(other.getName(), guess.get("name"));
		assertEquals(other.getIcon(), guess.get("icon"));
		assertEquals("just now", guess.get("time"));
		// The friend's song is the game's first round.
		assertEquals("1", guess.get("round"));
		assertEquals(1, list.mDataTheirTurn.size());
		View row = list.adapterTheirTurn.getView(0, null, list.mListViewTheirTurn);
		assertEquals(other.getName(), ((TextView) row.findViewById(R.id.Nickname)).getText().toString());
		assertEquals("his move", ((TextView) row.findViewById(R.id.WhoseMove)).getText().toString());
		// The friend guesses and sings again; the list's next poll (its 15 s wait cut short) shows it.
		call("online_update_round/" + theirs + "/1", null);
		sing(friend, theirs);
		// The list's polling thread is read by reflection, so the test can wake it and watch it.
		Field field = GameListActivity.class.getDeclaredField("gameListUpdate");
		field.setAccessible(true);
		GameListUpdate update = (GameListUpdate) field.get(list);
		// The old list object is kept so the loop below can tell when the thread has replaced it.
		List<HashMap<String, String>> before = update.gameList;
		synchronized(update) {
			update.notify();
		}
		// Until the UI thread takes the new rows, the list view and its adapter agree on the old ones.
		for(int i = 0; i < 500 && (update.gameList == before || update.getState() != Thread.State.TIMED_WAITING); i++)
			Thread.sleep(20);
		assertEquals(list.mListViewYourTurn.getCount(), list.adapterYourTurn.getCount());
		// The friend's new song adds a third your-turn row and empties their turn.
		TestDevice.waitUntil(() -> list.mDataYourTurn.size() == 3 && list.mDataTheirTurn.isEmpty());
	}

	@Test
	public void newGameOpensTheLibraries() throws Exception {
		GameListActivity list = openList(me);
		list.findViewById(R.id.StartGameBg).performClick();
		next(list, SelectLibraryActivity.class);
		// Starting a new game creates it on the server at once, waiting for its creator to sing.
		assertEquals("creator sing", games(me).get(0).get("turn"));
	}

	@Test
	public void twentyGamesFillTheList() throws Exception {
		// Twenty games is the limit: starting another shows this message and creates nothing more.
		for(int i = 0; i < 20; i++)
			call("create_game/", me + ":");
		openList(me).findViewById(R.id.StartGameBg).performClick();
		assertEquals("The list has reached upper limit!", text(ShadowDialog.getLatestDialog(), R.id.TextView));
		assertEquals(20, games(me).size());
	}

	@Test
	public void chooseAndSingASong() throws Exception {
		SingSongActivity sing = chooseSong(openList(me));
		assertEquals("Hero", ((TextView) sing.findViewById(R.id.SongName)).getText().toString());
		record(sing, 6);
		assertEquals("OK?", text(ShadowDialog.getLatestDialog(), R.id.Title));
		// No rejects the take; recordView then plays it back, and ok brings the confirm dialog up
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.No).performClick();
		SingSongActivity.recordView.performClick();
		idle(1);
		TestDevice.waitUntil(() -> sing.musicPlayer.isPlaying());
		sing.ok.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recordingTakesFiveToTenSeconds() throws Exception {
		SingSongActivity sing = chooseSong(openList(me));
		// Four seconds is below the five-second minimum.
		record(sing, 4);
		assertEquals("Less than 5 seconds,please sing again。", text(ShadowDialog.getLatestDialog(), R.id.TextView));
		Thread.sleep(500);
		sing.microphone.performClick();
		// Set to 9 mid-recording, the recorder then stops without another tap and asks OK?.
		sing.recorderTime = 9;
		TestDevice.waitUntil(() -> !SingSongActivity.microphoneOn);
		assertEquals("OK?", text(ShadowDialog.getLatestDialog(), R.id.Title));
	}

	@Test
	public void sentSongReachesTheFriendsGuessScreen() throws Exception {
		SingSongActivity sing = chooseSong(openList(me));
		record(sing, 6);
		yes("OK?");
		Dialog upload = ShadowDialog.getLatestDialog();
		// Sending finishes the sing screen and closes the upload dialog; the game then waits for a
		// guess.
		TestDevice.waitUntil(() -> sing.isFinishing());
		assertFalse(upload.isShowing());
		assertEquals("player guess", games(me).get(0).get("turn"));
		GameListActivity friendsList = openList(friend);
		// From the friend's list, starting a game leads straight to guessing the waiting song.
		friendsList.findViewById(R.id.StartGameBg).performClick();
		GuessSongActivity guess = next(friendsList, GuessSongActivity.class);
		TestDevice.waitUntil(() -> GuessSongActivity.recordView.isEnabled());
		assertEquals(me, SongDetail.getAuthor());
		assertEquals("HERO", SongDetail.getName());
		assertTrue(((TextView) guess.findViewById(R.id.GuessSongsActivity_Author)).getText().toString().contains(Friends.getFriend(me).getName()));
		// Exactly one .3gpp file sits in the cache, and its bytes match the uploaded clip.
		File[] loaded = guess.getCacheDir().listFiles((dir, name) -> name.endsWith(".3gpp"));
		assertEquals(1, loaded.length);
		assertArrayEquals(CLIP, Files.readAllBytes(loaded[0].toPath()));
	}

	@Test
	public void failedUploadShowsRetry() throws Exception {
		SingSongActivity sing = chooseSong(openList(me));
		record(sing, 6);
		// Deleting the recording makes the upload fail and show Retry; writing the file again and
		// retrying completes it.
		sing.myRecAudioFile.delete();
		yes("OK?");
		View retry = ShadowDialog.getLatestDialog().findViewById(R.id.Retry);
		TestDevice.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		Files.write(sing.myRecAudioFile.toPath(), CLIP);
		retry.performClick();
		TestDevice.waitUntil(() -> sing.isFinishing());
		assertEquals("player guess", games(me).get(0).get("turn"));
		call("create_game/", friend + ":");
	}

	@Test
	public void rightGuessWinsTheSongsCoins() throws Exception {
		friendsSongToGuess(0);
		GuessSongActivity guess = openGuess();
		GuessSongActivity.recordView.performClick();
		idle(1);
		TestDevice.waitUntil(() -> guess.musicPlayer.isPlaying());
		AdapterView<?> letters = guess.findViewById(R.id.GuessSongsActivity_LetterGrid);
		// Searches the grid from index 0 for a cell whose ItemText is the letter; the inner loop
		// has no bound, so each letter of hero must be in the grid.
		for(char c : "hero".toCharArray())
			for(int i = 0; ; i++)
				if(((HashMap<?, ?>) letters.getAdapter().getItem(i)).get("ItemText").equals("" + c)) {
					click(letters, i);
					break;
				}
		// Runs two seconds of delayed work so the guess is judged and the result screen started.
		idle(2);
		Activity right = next(guess, RightActivity.class);
		// The song is worth 2 coins, which show in the balance once the list is opened again.
		assertEquals("X 2", ((TextView) right.findViewById(R.id.CoinReward)).getText().toString());
		TestDevice.waitUntil(() -> games(me).get(0).get("turn").equals("player sing"));
		// After a right guess the round stays at 1.
		assertEquals("1", games(me).get(0).get("round"));
		int coins = Player.getCoins();
		openList(me);
		TestDevice.waitUntil(() -> Player.getCoins() == coins + 2);
	}

	@Test
	public void giveUpEndsTheRoundGuessLaterKeepsIt() throws Exception {
		friendsSongToGuess(2);
		GuessSongActivity guess = openGuess();
		// Guess later closes the guess screen and keeps the game to guess.
		guess.backButton.performClick();
		yes("GUESS LATER?");
		assertTrue(guess.isFinishing());
		Activity wrong = giveUp(openGuess());
		TestDevice.waitUntil(() -> games(me).get(0).get("turn").equals("player sing"));
		// After two rounds, giving up sets the round back to 0, whereas the right guess in
		// rightGuessWinsTheSongsCoins kept it at 1.
		assertEquals("0", games(me).get(0).get("round"));
		wrong.findViewById(R.id.Continue).performClick();
		next(wrong, NewRoundActivity.class);
	}

	@Test
	public void resultScreenReportsAndLeadsToTheNextRound() throws Exception {
		Activity wrong = resultScreen(3);
		assertEquals(Friends.getFriend(friend).getName(), ((TextView) wrong.findViewById(R.id.Player2)).getText().toString());
		// Accuse opens the report dialog.
		wrong.findViewById(R.id.GuessedActivity_Accuse).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
		// With 3 not-likes today, a tap raises the count to 4 and moves on to the new round
		// screen, which shows round 1.
		wrong.findViewById(R.id.GuessedActivity_NotLike).performClick();
		assertEquals(4, SharedPreferencesUtil.getInstance().getInt("daily_not_like"));
		Activity round = next(wrong, NewRoundActivity.class);
		assertEquals(R.drawable.round_1, shadowOf(((ImageView) round.findViewById(R.id.RoundFirst)).getDrawable()).getCreatedFromResId());
		round.findViewById(R.id.NewRoundActivity_Go).performClick();
		next(round, SelectLibraryActivity.class);
	}

	@Test
	public void likeReachesTheSingerNotLikeStopsAtTen() throws Exception {
		Activity wrong = resultScreen(10);
		// At 10 not-likes the button is disabled; like adds one like to the friend's ranking and
		// moves on.
		assertFalse(wrong.findViewById(R.id.GuessedActivity_NotLike).isClickable());
		wrong.findViewById(R.id.GuessedActivity_Like).performClick();
		TestDevice.waitUntil(() -> likes(friend) == 1);
		next(wrong, NewRoundActivity.class);
	}

	@Test
	public void removedGamesLeaveTheListAndTheServer() throws Exception {
		friendsSongToGuess(0);
		sungGame(me);
		call("create_game/", friend + ":");
		GameListActivity list = openList(me);
		// The your-turn row is removed by swiping and the their-turn row by its own button; each
		// asks DELETE GAME?, and afterwards the server lists no games.
		swipeAndRemove(list);
		yes("DELETE GAME?");
		assertTrue(list.mDataYourTurn.isEmpty());
		list.adapterTheirTurn.getView(0, null, list.mListViewTheirTurn).findViewById(R.id.Button).performClick();
		yes("DELETE GAME?");
		assertTrue(list.mDataTheirTurn.isEmpty());
		TestDevice.waitUntil(() -> games(me).isEmpty());
	}

	/** Polling restarts 5 s after the list is shown again, and not while it is away. */
	@Test
	public void pollingRestartsOnlyWhileTheListIsShown() throws Exception {
		GameListActivity list = openList(me);
		ActivityController<?> screen = screens.get(0);
		Field field = GameListActivity.class.getDeclaredField("gameListUpdate");
		field.setAccessible(true);
		// The quick pause, resume, pause checks that a restart scheduled by the first resume is
		// dropped by the second pause.
		screen.pause().resume().pause();
		idle(6);
		assertEquals(null, field.get(list));
		screen.resume();
		idle(5);
		assertTrue(((GameListUpdate) field.get(list)).isRun());
	}

	@Test
	public void aGameTheFriendLeftGoesWithoutAsking() throws Exception {
		// The friend leaves first, so the player's row reads "player has out!" and the swipe
		// removes it without a DELETE GAME? confirmation.
		call("delete_game/" + friendsSongToGuess(0) + "/" + friend, null);
		GameListActivity list = openList(me);
		assertEquals("player has out!", list.mDataYourTurn.get(0).get("time"));
		swipeAndRemove(list);
		assertTrue(list.mDataYourTurn.isEmpty());
		TestDevice.waitUntil(() -> games(me).isEmpty());
	}
}
