/*
 * Tests the single-player flow end to end under Robolectric. It covers the levels screen with its
 * progress and the friends' leaderboard, then a guessing level with its clip, letter pool and
 * answer slots, then the screens reached after a right answer. Friends are seeded as string maps,
 * and the menu opens the levels screen at a set round. Each later screen is built from the intent
 * the screen before it started. Activities opened through open() are kept with their controllers
 * so the previous screen can be paused, stopped or destroyed in Android's order. The main looper
 * is advanced by hand so timed work and animations run.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetor.singasong.dialog.BombsStoreDialog;
import com.bradetor.singasong.dialog.LeaderBoardDialog;
import com.bradetor.singasong.dialog.MessageDialog;
import com.bradetor.singasong.single_player.BombsRewardActivity;
import com.bradetor.singasong.single_player.GuessedActivity;
import com.bradetor.singasong.single_player.SingleGameActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
	/**
	 * Keyed by activity instance; the menu from TestDevice is not in the map, so opening a screen
	 * from it drives no lifecycle on the menu.
	 */
	private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		// Friends is reached statically, so it is cleared to keep each ranking to the friends that
		// test seeds.
		Friends.getFriends().clear();
	}

	@Test
	public void levelsScreenShowsProgressPlayersAndRanking() throws Exception {
		// ann's week2_guessed of 1:50 against me's 0:0 matches the last-week ranking below, where
		// only ann remains.
		friend("me", 1, "0:0", "0:0", "0:0", "{\"1\":30}");
		friend("ann", 3, "1:50", "0:0", "0:0", "{\"1\":20}");
		SingleGameActivity levels = levels(2);
		// Round 2 shows as 2 of 60 songs; 60 is also the round at which
		// afterTheLastLevelNoLevelOpens finds no level left.
		assertEquals("songs guessed : 2/60", levels.textViewGuessed.getText().toString());
		assertEquals("coins earned : 3/394", levels.textViewEarned.getText().toString());
		assertEquals(3, levels.progressBarEarned.getProgress());
		assertEquals("Continue", levels.title.getText().toString());
		TextView count = levels.findViewById(R.id.PlayerCount);
		// The player count text arrives asynchronously, so the test polls until it is filled.
		TestDevice.waitUntil(() -> count.getText().toString().endsWith("PLAYERS\nHAVE STARTED THE CHALLENGE"));
		assertEquals(List.of("ann", "me"), ranking(levels));
		// Running due looper work lets the list lay out its rows, so getChildAt(0) returns a view.
		idle(0);
		View first = ((ListView) levels.findViewById(R.id.Ranking)).getChildAt(0);
		assertEquals("ann", ((TextView) first.findViewById(R.id.Nickname)).getText().toString());
		levels.findViewById(R.id.LeaderBoard).performClick();
		Dialog board = ShadowDialog.getLatestDialog();
		assertTrue(board instanceof LeaderBoardDialog);
		// Choosing a period closes the dialog and re-ranks the list.
		board.findViewById(R.id.LastWeek).performClick();
		assertFalse(board.isShowing());
		assertEquals(List.of("ann"), ranking(levels));
	}

	@Test
	public void playingALevelPlaysTheClipCountsTimeAndMovesLetters() throws Exception {
		GuessSongActivity guess = play(levels(0));
		assertEquals("LETITGO", SongDetail.getName());
		assertEquals("1", ((TextView) guess.findViewById(R.id.Round)).getText().toString());
		// The first tap starts the clip once the looper has run for a second; the second tap
		// pauses it, and the shown play time must reach 00:01.
		guess.recordView.performClick();
		idle(1000);
		TestDevice.waitUntil(() -> guess.musicPlayer.isPlaying());
		guess.recordView.performClick();
		assertFalse(guess.musicPlayer.isPlaying());
		TestDevice.waitUntil(() -> guess.playTime.getText().toString().equals("00:01"));
		List<String> pool = pool(guess);
		// The pool holds 24 cells, the seven letters of letitgo plus 17 others, as each removal
		// below must succeed.
		assertEquals(24, pool.size());
		for(char c : "letitgo".toCharArray())
			assertTrue(pool.remove("" + c));
		// Tapping a pool letter leaves blank in its cell and puts the letter into the first free
		// slot.
		int g = pool(guess).indexOf("g");
		tap(grid(guess, R.id.GuessSongsActivity_LetterGrid), g);
		assertEquals("blank", pool(guess).get(g));
		ViewGroup screen = guess.findViewById(R.id.GuessSongsActivity_RelativeLayout);
		// The last child added to the layout is the flying letter; the second animation in its set
		// must bounce.
		AnimationSet flight = (AnimationSet) shadowOf(screen.getChildAt(screen.getChildCount() - 1)).getAnimations().get(0);
		assertTrue(flight.getAnimations().get(1).getInterpolator() instanceof BounceInterpolator);
		assertEquals(List.of("g", "blank", "blank", "blank", "blank", "blank", "blank"), slots(guess));
		// Tapping a filled slot sends the letter back, so no pool cell is left blank.
		tap(grid(guess, R.id.GuessSongsActivity_GuessBuffer), 0);
		assertEquals(Collections.nCopies(7, "blank"), slots(guess));
		assertFalse(pool(guess).contains("blank"));
	}

	@Test
	public void rightAnswerCountsTheRoundAndContinues() throws Exception {
		GuessSongActivity guess = play(levels(0));
		// The right letters in the wrong order fill all seven slots and show the try-again toast.
		// After 2 s the cover area is no longer clickable, and every slot is tapped to clear it.
		spell(guess, "ogtitel");
		assertEquals(R.drawable.guess_again, toastImage());
		idle(2000);
		assertFalse(guess.findViewById(R.id.CoverGuessArea).isClickable());
		for(int i = 0; i < 7; i++)
			tap(grid(guess, R.id.GuessSongsActivity_GuessBuffer), i);
		// Waiting until level time has passed ensures the recorded time for round 1 is above zero.
		TestDevice.waitUntil(() -> guess.singleTime > 0);
		spell(guess, "letitgo");
		assertEquals(R.drawable.correct, toastImage());
		idle(2000);
		GuessedActivity guessed = open(guess, GuessedActivity.class);
		assertEquals(1, Player.getRound());
		// timeTable maps a round number to seconds; the guessed screen shows that value with a sec
		// suffix.
		int time = Player.getInstance().timeTable.get(1);
		assertTrue(time > 0);
		assertEquals(time + "sec", ((TextView) guessed.findViewById(R.id.Coin)).getText().toString());
		assertEquals("4 more guesses to go to\nthe next milestone", ((TextView) guessed.findViewById(R.id.MoreGuess)).getText().toString());
		// The coin reward lands asynchronously, so the test polls for it.
		TestDevice.waitUntil(() -> Player.getCoins() == 1);
		// Running the callback again for the same guess must not count the round twice.
		GuessSongActivity.callBack.execute(guess);
		assertEquals(1, Player.getRound());
		// Continue starts the next level, whose song is CUPS.
		guessed.findViewById(R.id.Continue).performClick();
		open(guessed, GuessSongActivity.class);
		assertEquals("CUPS", SongDetail.getName());
	}

	@Test
	public void shuffleEraseAndBomb() throws Exception {
		// 400 coins is exactly the price of the first store item, as the later check of 10 bombs
		// and 0 coins shows.
		Player.setCoins(400);
		GuessSongActivity guess = play(levels(0));
		List<String> first = pool(guess);
		spell(guess, "le");
		List<String> spelled = pool(guess);
		// Shuffle reorders the pool while two letters sit in slots; returning them gives back the
		// same letters, though not in the same order.
		guess.shuffleButton.performClick();
		assertNotEquals(spelled, pool(guess));
		tap(grid(guess, R.id.GuessSongsActivity_GuessBuffer), 0);
		tap(grid(guess, R.id.GuessSongsActivity_GuessBuffer), 1);
		assertEquals(sorted(first), sorted(pool(guess)));
		spell(guess, "le");
		// Erase empties the slots and restores the pool's first order exactly, not just its
		// letters.
		guess.eraseButton.performClick();
		assertEquals(first, pool(guess));
		assertEquals(Collections.nCopies(7, "blank"), slots(guess));
		View bomb = guess.findViewById(R.id.BombText);
		// With no bombs the bomb button opens the store; idle(0) lets the dialog and its list
		// appear.
		bomb.performClick();
		idle(0);
		Dialog store = ShadowDialog.getLatestDialog();
		assertTrue(store instanceof BombsStoreDialog);
		((ListView) store.findViewById(R.id.ListView)).getChildAt(0).findViewById(R.id.Button).performClick();
		TestDevice.waitUntil(() -> Player.getBombs() == 10 && Player.getCoins() == 0);
		store.findViewById(R.id.Close).performClick();
		bomb.performClick();
		// A bomb blanks every letter not in the answer: 24 cells less the 7 of letitgo leaves 17
		// blanks, after which the button hides.
		TestDevice.waitUntil(() -> Player.getBombs() == 9);
		List<String> bombed = new ArrayList<>(Collections.nCopies(17, "blank"));
		for(char c : "letitgo".toCharArray())
			bombed.add("" + c);
		assertEquals(sorted(bombed), sorted(pool(guess)));
		assertEquals(View.INVISIBLE, bomb.getVisibility());
	}

	@Test
	public void continueLaterKeepsTheLevelTime() throws Exception {
		SingleGameActivity levels = levels(0);
		GuessSongActivity guess = play(levels);
		TestDevice.waitUntil(() -> guess.singleTime >= 2);
		guess.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("CONTINUE LATER?", ((TextView) ask.findViewById(R.id.Title)).getText().toString());
		ask.findViewById(R.id.Yes).performClick();
		// Yes finishes the level. The lifecycle is then driven as Android would drive it: the
		// level pauses, the levels screen restarts and resumes, and only then does the level stop
		// and get destroyed.
		assertTrue(guess.isFinishing());
		screens.get(guess).pause();
		// The time is read after pause, once the level has stored it.
		int kept = guess.singleTime;
		screens.get(levels).restart().resume();
		screens.get(guess).stop().destroy();
		// Leaving early does not count the round.
		assertEquals(0, Player.getRound());
		GuessSongActivity again = play(levels);
		// The new level resumes from the kept time rather than from zero.
		assertTrue(again.singleTime >= kept);
	}

	@Test
	public void leavingBeforeTheClipIsReadyKeepsTheLevelTime() throws Exception {
		SingleGameActivity levels = levels(0);
		// 42 is seeded as the saved level time; the level is paused without running the looper, so
		// its clip never becomes ready.
		SharedPreferencesUtil.getInstance().putInt("single_time", 42);
		levels.mPlayButton.performClick();
		Robolectric.buildActivity(GuessSongActivity.class, shadowOf(levels).getNextStartedActivity())
				.create().start().resume().pause();
		// Leaving that early must leave the saved time untouched.
		assertEquals(42, SharedPreferencesUtil.getInstance().getInt("single_time"));
	}

	@Test
	public void levelWithoutItsClipCloses() throws Exception {
		SingleGameActivity levels = levels(0);
		levels.mPlayButton.performClick();
		// Changing the author after the click but before create leaves the level with no clip to
		// match, so it finishes during create.
		SongDetail.setAuthor("Nobody");
		ActivityController<GuessSongActivity> guess = Robolectric.buildActivity(GuessSongActivity.class,
				shadowOf(levels).getNextStartedActivity()).create();
		assertTrue(guess.get().isFinishing());
		guess.destroy();
	}

	@Test
	public void levelWithBombsRewardsThem() throws Exception {
		// Round 4's song is HURT. Guessing it leads through the guessed screen to the bomb reward,
		// which grants one bomb before the next level, MAPS, opens.
		GuessSongActivity guess = play(levels(4));
		assertEquals("HURT", SongDetail.getName());
		spell(guess, "hurt");
		idle(2000);
		GuessedActivity guessed = open(guess, GuessedActivity.class);
		guessed.findViewById(R.id.Continue).performClick();
		BombsRewardActivity reward = open(guessed, BombsRewardActivity.class);
		TestDevice.waitUntil(() -> Player.getBombs() == 1);
		assertEquals("x 1", ((TextView) reward.findViewById(R.id.BombsRewardActivity_First)).getText().toString());
		reward.findViewById(R.id.BombsRewardActivity_Continue).performClick();
		open(reward, GuessSongActivity.class);
		assertEquals("MAPS", SongDetail.getName());
	}

	@Test
	public void firstGuessShowsTheGuideAndAFreeBomb() throws Exception {
		SingleGameActivity levels = levels(0);
		SharedPreferencesUtil.getInstance().setHAS_GUESS(false);
		GuessSongActivity guess = play(levels);
		ImageView guide = guess.findViewById(R.id.GuessGuide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The guide stays up through six taps and is gone on the seventh.
		for(int i = 0; i < 6; i++)
			guide.performClick();
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.VISIBLE, guess.findViewById(R.id.TryItNow).getVisibility());
		// While the try-it hint shows, the pool is locked and only the bomb can be used.
		assertFalse(grid(guess, R.id.GuessSongsActivity_LetterGrid).isEnabled());
		// With 0 bombs this first bomb is free. It still blanks 17 cells, leaves the count at 0
		// and marks the first guess as done.
		guess.findViewById(R.id.BombText).performClick();
		assertEquals(17, Collections.frequency(pool(guess), "blank"));
		assertEquals(View.GONE, guess.findViewById(R.id.TryItNow).getVisibility());
		assertTrue(grid(guess, R.id.GuessSongsActivity_LetterGrid).isEnabled());
		assertEquals(0, Player.getBombs());
		assertTrue(SharedPreferencesUtil.getInstance().isHAS_GUESS());
	}

	@Test
	public void afterTheLastLevelNoLevelOpens() throws Exception {
		// Round 60 is past the last of the 60 songs, so play shows a message instead of starting a
		// level.
		SingleGameActivity levels = levels(60);
		levels.mPlayButton.performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message instanceof MessageDialog);
		assertEquals("Wow,you have guessed all the songs!", ((TextView) message.findViewById(R.id.TextView)).getText().toString());
		assertNull(shadowOf(levels).getNextStartedActivity());
	}

	@Test
	public void leaderBoardPeriodsCountAndSort() throws Exception {
		// Each period value is read as count:seconds, as the checks below show; the first number
		// sets the order and the second the shown time.
		friend("me", 1, "5:100", "0:0", "10:0", "{\"1\":30}");
		friend("ann", 3, "1:50", "2:0", "0:0", "{\"1\":20,\"2\":40,\"3\":-1}");
		// bob has no time table, and unknown is expected in no ranking at all.
		friend("bob", 0, "3:3725", "9:0", "1:0", null);
		friend("unknown", 9, "9:0", "9:0", "9:0", "{}");
		SingleGameActivity levels = levels(0);
		assertEquals(List.of("ann", "me"), ranking(levels));
		// 1min 0sec equals the 20 + 40 seconds in ann's time table.
		assertEquals("1min 0sec", row(levels, 0).get("ItemCount"));
		assertEquals("blue_round_bg", row(levels, 0).get("RoundBg"));
		assertEquals("green_round_bg", row(levels, 1).get("RoundBg"));
		levels.lastWeek();
		levels.updateRanking();
		// Last week orders by the first number of week2, 5, 3, 1. bob's 3725 seconds show as 1
		// hour, 2 minutes and 5 seconds, and the third row gets the third medal.
		assertEquals(List.of("me", "bob", "ann"), ranking(levels));
		assertEquals("1hour 2min 5sec", row(levels, 1).get("ItemCount"));
		assertEquals(R.drawable.medal_3, row(levels, 2).get("Medal"));
		levels.thisMonth();
		levels.updateRanking();
		// This month keeps ann and me; a Round of 5 matches ann's round 3 plus the 2 in her
		// week4_guessed.
		assertEquals(List.of("ann", "me"), ranking(levels));
		assertEquals(5, row(levels, 0).get("Round"));
		levels.allTime();
		levels.updateRanking();
		// All time puts me first; a Round of 11 matches me's round 1 plus the 10 in all_guessed.
		assertEquals(List.of("me", "ann"), ranking(levels));
		assertEquals(11, row(levels, 0).get("Round"));
	}

	/** Opens the levels screen from the menu at the given round, once its song list is loaded. */
	private SingleGameActivity levels(int round) throws Exception {
		MainActivity menu = TestDevice.startMenu();
		// Marking the first guess as done keeps the guide away, except in the test that clears the
		// flag after this call.
		SharedPreferencesUtil.getInstance().setHAS_GUESS(true);
		Player.setRound(round);
		menu.findViewById(R.id.SingleGame).performClick();
		SingleGameActivity levels = open(menu, SingleGameActivity.class);
		// The play button is enabled once the song list has loaded.
		TestDevice.waitUntil(() -> levels.mPlayButton.isEnabled());
		return levels;
	}

	/** Starts the level once its clip is ready to play. */
	private GuessSongActivity play(SingleGameActivity levels) throws Exception {
		levels.mPlayButton.performClick();
		GuessSongActivity guess = open(levels, GuessSongActivity.class);
		// Running due main-looper work lets the clip finish preparing, after which the loading
		// view is hidden.
		idle(0);
		assertEquals(View.GONE, GuessSongActivity.loading.getVisibility());
		return guess;
	}

	/** The next screen opens as Android opens it: the one before pauses, then stops (or is destroyed if finishing). */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> before = screens.get(from);
		if(before != null)
			before.pause();
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		screens.put(next.get(), next);
		// A finishing screen is destroyed after the next one is set up; otherwise it is only
		// stopped, so it can be restarted later, as continueLaterKeepsTheLevelTime does.
		if(before != null && from.isFinishing())
			before.stop().destroy();
		else if(before != null)
			before.stop();
		return next.get();
	}

	private void friend(String id, int round, String week2, String week4, String all, String timeTable) {
		HashMap<String, String> info = new HashMap<>();
		info.put("nickname", id);
		RuntimeEnvironment.getApplication();
		// Only the friend named me gets this device's id, which makes it the local player's entry.
		info.put("player_id", id.equals("me") ? CommonUtil.getDeviceId() : id);
		info.put("icon", "icon_1.png");
		// Coins, bombs and likes are zero for every seeded friend, and week1 is always 0:0.
		for(String key : new String[] {"coins", "bombs", "likes"})
			info.put(key, "0");
		info.put("round", "" + round);
		info.put("week1_guessed", "0:0");
		info.put("week2_guessed", week2);
		info.put("week4_guessed", week4);
		info.put("all_guessed", all);
		info.put("time_table", timeTable);
		Friends.addFriend(info);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(SingleGameActivity levels, int i) {
		// Ranking rows are maps from keys such as ItemText, ItemCount, RoundBg, Medal and Round to
		// their shown values.
		return (Map<String, Object>) ((ListView) levels.findViewById(R.id.Ranking)).getAdapter().getItem(i);
	}

	private static List<String> ranking(SingleGameActivity levels) {
		List<String> names = new ArrayList<>();
		for(int i = 0; i < ((ListView) levels.findViewById(R.id.Ranking)).getAdapter().getCount(); i++)
			names.add((String) row(levels, i).get("ItemText"));
		return names;
	}

	private static GridView grid(Activity activity, int id) {
		return activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	private static List<String> items(GridView grid) {
		List<String> items = new ArrayList<>();
		for(int i = 0; i < grid.getAdapter().getCount(); i++)
			items.add(((Map<String, String>) grid.getAdapter().getItem(i)).get("ItemText"));
		return items;
	}

	private static List<String> pool(GuessSongActivity guess) {
		return items(grid(guess, R.id.GuessSongsActivity_LetterGrid));
	}

	private static List<String> slots(GuessSongActivity guess) {
		return items(grid(guess, R.id.GuessSongsActivity_GuessBuffer));
	}

	private static void tap(GridView grid, int position) {
		// The position doubles as the item id. 400 ms of main-looper time then runs, so work
		// posted by the click has finished before the next read.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle(400);
	}

	private static void spell(GuessSongActivity guess, String word) {
		for(char c : word.toCharArray())
			tap(grid(guess, R.id.GuessSongsActivity_LetterGrid), pool(guess).indexOf("" + c));
	}

	private static int toastImage() {
		ImageView image = ShadowToast.getLatestToast().getView().findViewById(R.id.ShowText);
		// Returns the resource id the toast image was loaded from, so tests compare drawables by
		// id.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static List<String> sorted(List<String> list) {
		// Sorting a copy lets two pools be compared as letter multisets without reordering the
		// lists they came from.
		List<String> copy = new ArrayList<>(list);
		Collections.sort(copy);
		return copy;
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by millis, running the tasks that fall due; idle(0)
		// runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
