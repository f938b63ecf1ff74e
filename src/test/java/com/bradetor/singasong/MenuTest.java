/*
 * Drives the main menu activity under Robolectric and checks what a player sees and earns from it:
 * the 48-hour sale countdown and offer, the guide pages, the seven-day daily bonus, settings, name
 * changes, the exit panel, and the bomb and coin stores. Each test starts from TestDevice.prepare
 * with serverTime reset and Platform.handled emptied. start() then opens the menu and waits until
 * the app has set a server time. The helpers tap a view and drain the main looper, so posted work
 * and new dialogs take effect before the latest dialog is read back. Coin, bomb and timer checks
 * poll with TestDevice.waitUntil, because those values change outside the tap itself.
 */
package com.bradetor.singasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradetor.singasong.dialog.BombsStoreDialog;
import com.bradetor.singasong.dialog.CoinsStoreDialog;
import com.bradetor.singasong.dialog.CreditsDialog;
import com.bradetor.singasong.dialog.EditNameDialog;
import com.bradetor.singasong.dialog.LoseConnectDialog;
import com.bradetor.singasong.dialog.RateDialog;
import com.bradetor.singasong.dialog.SaleDialog;
import com.bradetor.singasong.dialog.SettingDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.single_player.GuessedActivity;
import com.bradetor.singasong.single_player.SingleGameActivity;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Day tiles, tick marks and icons of the daily bonus panel, indexed by day 0 to 6, so DAYS[i],
	 * TICKS[i] and ICONS[i] all belong to day i + 1.
	 */
	private static final int[] DAYS = {R.id.Day1, R.id.Day2, R.id.Day3, R.id.Day4, R.id.Day5, R.id.Day6, R.id.Day7};
	private static final int[] TICKS = {R.id.Day1Checked, R.id.Day2Checked, R.id.Day3Checked, R.id.Day4Checked,
			R.id.Day5Checked, R.id.Day6Checked, R.id.Day7Checked};
	private static final int[] ICONS = {R.id.Icon1, R.id.Icon2, R.id.Icon3, R.id.Icon4, R.id.Icon5, R.id.Icon6, R.id.Icon7};

	@Before
	public void setUp() throws Exception {
		TestDevice.prepare();
		// start() waits for this to become nonzero, so it is reset here; a value left by an
		// earlier test would end that wait at once.
		MyApplication.serverTime = 0;
		// Tests check this set for an entry after a tap, so entries left by an earlier test would
		// make those checks pass without the tap.
		Platform.handled.clear();
	}

	private static MainActivity start() throws Exception {
		MainActivity menu = TestDevice.startMenu();
		// Returns only once the menu has set a nonzero serverTime, which the daily bonus tests use
		// as today.
		TestDevice.waitUntil(() -> MyApplication.serverTime != 0);
		return menu;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drains the main looper after the tap so a dialog shown by posted work is already recorded;
	 * if the tap showed no dialog, the result is whichever dialog was shown last, or null.
	 */
	private static Dialog click(View view) {
		view.performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The view of that id in row i of a store dialog's list. */
	private static View row(Dialog store, int i, int id) {
		// Idles first so the ListView has laid out its rows; getChildAt only reaches rows that
		// exist as views, so i must be a laid-out row.
		idle();
		return ((ListView) store.findViewById(R.id.ListView)).getChildAt(i).findViewById(id);
	}

	private static int drawn(View view) {
		// Returns the resource id the background drawable was created from, which tells the tests
		// which image a tile shows.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void pauseResume(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		idle();
	}

	/** The timer threads running now. */
	private static List<Thread> timers() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so the prefix picks them
		// out; tests compare a list taken before with one taken later to prove a screen's timers
		// have stopped.
		List<Thread> timers = new ArrayList<>();
		for(Thread thread : Thread.getAllStackTraces().keySet())
			if(thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	@Test
	public void startShowsTheSaleCountdown() throws Exception {
		// Taken before the menu starts, so after destroy only timers that were already running may
		// remain.
		List<Thread> before = timers();
		MainActivity menu = start();
		assertEquals(View.GONE, menu.loading.getVisibility());
		// The sale lasts 48 hours from first login, so a freshly started menu shows just under
		// 48:00:00; the pattern accepts any second within 47:59.
		TestDevice.waitUntil(() -> text(menu.saleTimer).matches("47:59:[0-5]\\d"));
		assertEquals(View.VISIBLE, menu.sale.getVisibility());
		// Destroying the menu must stop its countdown; the wait ends once every Timer thread still
		// alive was already in the list taken before start.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(menu);
		TestDevice.waitUntil(() -> before.containsAll(timers()));
	}

	@Test
	public void saleOfferRunsOutAfter48Hours() throws Exception {
		// Makes sure the application exists before firstLoginTime is set on the next line.
		RuntimeEnvironment.getApplication();
		// Backdates the first login to 5 s short of 48 hours, so the dialog shows TIME:00:00:0x
		// and the offer runs out a few seconds later.
		MyApplication.firstLoginTime = System.currentTimeMillis() / 1000 - 48 * 3600 + 5;
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog sale = click(menu.sale);
		TestDevice.waitUntil(() -> text(sale.findViewById(R.id.RestTime)).matches("TIME:00:00:0[0-5]"));
		assertEquals(View.VISIBLE, menu.sale.getVisibility());
		// When the time left reaches zero, both the sale button and its countdown become
		// INVISIBLE.
		TestDevice.waitUntil(() -> menu.sale.getVisibility() == View.INVISIBLE && menu.saleTimer.getVisibility() == View.INVISIBLE);
		List<Thread> before = timers();
		// A menu started after the sale has ended must keep both views hidden and must not start a
		// new timer.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestDevice.waitUntil(() -> before.containsAll(timers()));
		assertEquals(View.INVISIBLE, later.sale.getVisibility());
		assertEquals(View.INVISIBLE, later.saleTimer.getVisibility());
	}

	@Test
	public void guideOpensAndClosesOnTheLastPageOrBack() throws Exception {
		MainActivity menu = start();
		click(menu.findViewById(R.id.Question));
		assertEquals(View.VISIBLE, menu.viewPager.getVisibility());
		// Eight pages, indexes 0 to 7.
		assertEquals(8, menu.viewPager.getAdapter().getCount());
		assertTrue(Platform.handled.contains(6));
		// Back hides the guide pages.
		menu.onBackPressed();
		assertEquals(View.GONE, menu.viewPager.getVisibility());
		click(menu.findViewById(R.id.Question));
		// Tapping the pages while the first page is current leaves the guide open.
		clickPages(menu);
		assertEquals(View.VISIBLE, menu.viewPager.getVisibility());
		// Only a tap while the last page is current closes the guide, and closing sets the pager
		// back to page 0.
		menu.viewPager.setCurrentItem(7, false);
		clickPages(menu);
		assertEquals(View.GONE, menu.viewPager.getVisibility());
		assertEquals(0, menu.viewPager.getCurrentItem());
	}

	private static void clickPages(MainActivity menu) {
		// The children are copied to an array before any click, so the loop goes over a fixed set
		// of views even if a click changes the pager.
		View[] pages = new View[menu.viewPager.getChildCount()];
		for(int i = 0; i < pages.length; i++)
			pages[i] = menu.viewPager.getChildAt(i);
		for(View page : pages)
			page.performClick();
	}

	@Test
	public void firstRunShowsDailyThenSaleThenEditName() throws Exception {
		MainActivity menu = start();
		// The panel does not show on the first start; the resume that follows opens it.
		assertFalse(Daily.isShowing());
		pauseResume(menu);
		TestDevice.waitUntil(Daily::isShowing);
		// The 0.7 s wait and the idle prove that no dialog stacks on top of the open daily panel.
		Thread.sleep(700);
		idle();
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Closing the daily panel leads to the sale dialog, and the next resume brings up the name
		// editor, giving the first-run order daily, sale, name.
		menu.findViewById(R.id.Close).performClick();
		TestDevice.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SaleDialog);
		assertFalse(Daily.isShowing());
		pauseResume(menu);
		assertTrue(ShadowDialog.getLatestDialog() instanceof EditNameDialog);
	}

	@Test
	public void dailyBonusGivesTodaysRewardOnce() throws Exception {
		MainActivity menu = start();
		click(menu.findViewById(R.id.DailyPresent));
		assertTrue(Daily.isShowing());
		// Day 1 shows a coins icon and pays 5 coins to a player who starts with none.
		assertEquals(R.drawable.daily_coins_light, drawn(menu.findViewById(R.id.Icon1)));
		menu.findViewById(R.id.Day1).performClick();
		TestDevice.waitUntil(() -> Player.getCoins() == 5 && !Daily.isShowing());
		// Once claimed, the tick shows and the tile stops taking taps, and the bonus count for the
		// same server time reads -1.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.Day1Checked).getVisibility());
		assertFalse(menu.findViewById(R.id.Day1).isClickable());
		assertEquals(-1, DGlobalPrefences.GetBonusDayCount(MyApplication.serverTime));
	}

	@Test
	public void dailyStreakMovesOnADayAndWrapsAfterSeven() throws Exception {
		MainActivity menu = start();
		// Rewards per day index 0 to 6: index 2 pays 1 bomb and index 6 pays 5 bombs, the rest pay
		// coins, matching the bombs icon checked below.
		int[] coins = {5, 10, 0, 20, 25, 30, 0}, bombs = {0, 0, 1, 0, 0, 0, 5};
		long today = MyApplication.serverTime;
		// Eight claims on eight consecutive server days; n = 7 gives day 0, so the eighth claim
		// must be day 1 again with its 5 coins, proving the streak wraps.
		for(int n = 0; n < 8; n++) {
			int day = n % 7;
			MyApplication.serverTime = today + n * 24 * 3600;
			showDaily(menu, day);
			assertEquals(day == 2 || day == 6 ? R.drawable.daily_bombs_light : R.drawable.daily_coins_light,
					drawn(menu.findViewById(ICONS[day])));
			// Totals are taken before the tap, e.g. after days 1 and 2 the player has 15 coins, so
			// claiming day 3 expects 15 coins and 1 bomb.
			int c = Player.getCoins() + coins[day], b = Player.getBombs() + bombs[day];
			menu.findViewById(DAYS[day]).performClick();
			TestDevice.waitUntil(() -> Player.getCoins() == c && Player.getBombs() == b && !Daily.isShowing());
			// Reopening the panel on the same day must show one more tick; for n = 6 that is all
			// seven.
			showDaily(menu, day + 1);
			menu.findViewById(R.id.Close).performClick();
			idle();
		}
	}

	/** Opens the panel on fresh ticks and checks that exactly the first n days are ticked. */
	private static void showDaily(MainActivity menu, int n) {
		// Every tick is hidden first, so any tick visible afterwards was set by this opening and
		// not left over from the last one.
		for(int id : TICKS)
			menu.findViewById(id).setVisibility(View.INVISIBLE);
		click(menu.findViewById(R.id.DailyPresent));
		for(int i = 0; i < 7; i++)
			assertEquals("day " + (i + 1), i < n, menu.findViewById(TICKS[i]).getVisibility() == View.VISIBLE);
	}

	@Test
	public void dailyBonusWithoutNetworkSaysSo() throws Exception {
		MainActivity menu = start();
		ConnectivityManager network = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the daily tap shows the lost-connection dialog instead of the
		// panel; closing it must not finish the menu.
		shadowOf(network).setActiveNetworkInfo(null);
		Dialog dialog = click(menu.findViewById(R.id.DailyPresent));
		assertTrue(dialog instanceof LoseConnectDialog);
		assertEquals("Unable to connect to the Internet!", text(dialog.findViewById(R.id.TextView)));
		dialog.findViewById(R.id.Close).performClick();
		assertFalse(Daily.isShowing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void settingsChangeVolumesRemindersAndOpenNameAndCredits() throws Exception {
		MainActivity menu = start();
		Dialog settings = click(menu.findViewById(R.id.Setting));
		assertTrue(settings instanceof SettingDialog);
		SeekBar sound = settings.findViewById(R.id.SeekBarSound), music = settings.findViewById(R.id.SeekBarMusic);
		// The sound volume follows the bar, except that a bar at 0 still leaves the volume at 1.
		sound.setProgress(5);
		assertEquals(5, MyApplication.soundPlayer.volume);
		sound.setProgress(0);
		assertEquals(1, MyApplication.soundPlayer.volume);
		// Setting 17 leaves the bar at 16, and the media stream then reads 15.
		music.setProgress(17);
		assertEquals(16, music.getProgress());
		assertEquals(15, ((AudioManager) menu.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		TextView on = settings.findViewById(R.id.ON), off = settings.findViewById(R.id.OFF);
		// The reminder switch starts at OFF; the chosen side is drawn GREEN and the other BLACK.
		assertEquals(Color.GREEN, off.getCurrentTextColor());
		on.performClick();
		assertEquals(Color.GREEN, on.getCurrentTextColor());
		assertEquals(Color.BLACK, off.getCurrentTextColor());
		off.performClick();
		assertEquals(Color.GREEN, off.getCurrentTextColor());
		assertEquals(Color.BLACK, on.getCurrentTextColor());
		assertTrue(click(settings.findViewById(R.id.EditName)) instanceof EditNameDialog);
		Dialog credits = click(settings.findViewById(R.id.Credits));
		assertTrue(credits instanceof CreditsDialog);
		credits.findViewById(R.id.Close).performClick();
		assertFalse(credits.isShowing());
	}

	@Test
	public void editNameIsSentToTheServerAndRefusedWhenTaken() throws Exception {
		MainActivity menu = start();
		String me = Player.getDeviceId();
		// The name is first registered under another device id so the server holds it for someone
		// else; the player's id is restored before the dialog is used.
		Player.setDeviceId("menu-other");
		assertTrue(CommonGameService.changeName("Menu Taken"));
		Player.setDeviceId(me);
		Dialog settings = click(menu.findViewById(R.id.Setting));
		Dialog edit = click(settings.findViewById(R.id.EditName));
		TextView name = edit.findViewById(R.id.EditText);
		name.setText("Menu Taken");
		edit.findViewById(R.id.Yes).performClick();
		// A taken name shows this message and leaves the player's name unchanged.
		TestDevice.waitUntil(() -> text(edit.findViewById(R.id.Message)).equals("ALREADY EXIST, PLEASE CHANGE ONE!"));
		assertEquals("Jane Doe", Player.getName());
		name.setText("Menu Singer");
		edit.findViewById(R.id.Yes).performClick();
		TestDevice.waitUntil(() -> !edit.isShowing());
		assertEquals("Menu Singer", Player.getName());
		// The settings dialog refreshes the shown name when it regains focus, so this call comes
		// before the name is read.
		settings.onWindowFocusChanged(true);
		assertEquals("Menu Singer", text(settings.findViewById(R.id.PlayerName)));
		// The new name is now held for this device, so another device cannot take it.
		Player.setDeviceId("menu-other");
		assertFalse(CommonGameService.changeName("Menu Singer"));
	}

	@Test
	public void saleBuysBombsWithCoinsOrOpensTheCoinsStore() throws Exception {
		MainActivity menu = start();
		Dialog sale = click(menu.sale);
		assertTrue(sale instanceof SaleDialog);
		// A fresh sale has more than 40 hours left, so the time starts with a 4.
		TestDevice.waitUntil(() -> text(sale.findViewById(R.id.RestTime)).startsWith("TIME:4"));
		// With no coins the buy button opens the coins store; buying row 1 and settling the
		// pending purchase adds 1300 coins.
		Dialog store = click(sale.findViewById(R.id.Button));
		assertTrue(store instanceof CoinsStoreDialog);
		click(row(store, 1, R.id.Price));
		assertTrue(Store.payLastPurchase());
		TestDevice.waitUntil(() -> Player.getCoins() == 1300);
		store.findViewById(R.id.Close).performClick();
		// With 1300 coins the sale charges 700 and gives 50 bombs, leaving 600, and the dialog
		// closes.
		sale.findViewById(R.id.Button).performClick();
		TestDevice.waitUntil(() -> Player.getCoins() == 600 && Player.getBombs() == 50);
		assertFalse(sale.isShowing());
		TextView rest = sale.findViewById(R.id.RestTime);
		// The field is cleared and must stay empty past one second, so the closed dialog's
		// countdown no longer writes to it.
		rest.setText("");
		Thread.sleep(1100);
		idle();
		assertEquals("", text(rest));
		// Buying ends the offer, so the menu hides the sale button and its countdown.
		TestDevice.waitUntil(() -> menu.sale.getVisibility() == View.INVISIBLE && menu.saleTimer.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void exitPanelHidesLeavesAndOpensMoreGames() throws Exception {
		MainActivity menu = start();
		View exit = menu.findViewById(R.id.ExitBackground);
		// Back opens the exit panel and No hides it; two backs in a row open it and then close it.
		menu.onBackPressed();
		assertEquals(View.VISIBLE, exit.getVisibility());
		menu.findViewById(R.id.No).performClick();
		assertEquals(View.GONE, exit.getVisibility());
		menu.onBackPressed();
		menu.onBackPressed();
		assertEquals(View.GONE, exit.getVisibility());
		click(menu.findViewById(R.id.MoreGames));
		assertTrue(Platform.handled.contains(2));
		Platform.handled.clear();
		menu.onBackPressed();
		click(menu.findViewById(R.id.MoreGamesExit));
		assertTrue(Platform.handled.contains(2));
		// Yes records that the app has run before, finishes the menu, goes to the home screen and
		// kills the process.
		menu.findViewById(R.id.Yes).performClick();
		assertTrue(SharedPreferencesUtil.getInstance().getBoolean("notFirstRun"));
		assertTrue(menu.isFinishing());
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void coinsAndBombsBarShowsAndSellsBombsAndCoins() throws Exception {
		MainActivity menu = start();
		Player.setCoins(1000);
		menu.findViewById(R.id.SingleGame).performClick();
		// The single-game list is built from the intent the menu started; its bar shows the
		// player's coins and bombs.
		Activity list = Robolectric.buildActivity(SingleGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("1000", text(list.findViewById(R.id.CoinsNum)));
		assertEquals("0", text(list.findViewById(R.id.BombsNum)));
		Dialog bombs = click(list.findViewById(R.id.Bombs));
		assertTrue(bombs instanceof BombsStoreDialog);
		// The first bomb pack costs 400 of the 1000 coins and adds 10 bombs.
		row(bombs, 0, R.id.Button).performClick();
		TestDevice.waitUntil(() -> text(list.findViewById(R.id.CoinsNum)).equals("600")
				&& text(list.findViewById(R.id.BombsNum)).equals("10"));
		// The next pack costs 720, more than the 600 left, so its button opens the coins store
		// instead.
		assertTrue(click(row(bombs, 1, R.id.Button)) instanceof CoinsStoreDialog);
		Dialog coins = click(list.findViewById(R.id.Coins));
		assertTrue(coins instanceof CoinsStoreDialog);
		// Tapping every coin pack without settling a purchase must grant nothing.
		for(int i = 0; i < 6; i++)
			click(row(coins, i, R.id.Price));
		assertEquals("600", text(list.findViewById(R.id.CoinsNum)));
		assertEquals(600, Player.getCoins());
	}

	@Test
	public void storesChargeTheirPricesAndPacksGrantTheirCoins() throws Exception {
		MainActivity menu = start();
		// Bomb pack i costs price[i] coins and gives packs[i] bombs.
		int[] price = {400, 720, 1600}, packs = {10, 20, 50};
		for(int i = 0; i < 3; i++) {
			Dialog bombs = new BombsStoreDialog(menu);
			bombs.show();
			// One coin short, the button sends the player to the coins store; with exactly the
			// price it charges all of it, leaving 0.
			Player.setCoins(price[i] - 1);
			assertTrue(click(row(bombs, i, R.id.Button)) instanceof CoinsStoreDialog);
			int b = Player.getBombs() + packs[i];
			Player.setCoins(price[i]);
			row(bombs, i, R.id.Button).performClick();
			TestDevice.waitUntil(() -> Player.getCoins() == 0 && Player.getBombs() == b);
		}
		Dialog sale = new SaleDialog(menu);
		sale.show();
		// The sale needs 700: 699 opens the store and 700 buys it, so bombs end at 10 + 20 + 50
		// from the packs plus 50 from the sale, which is 130.
		Player.setCoins(699);
		assertTrue(click(sale.findViewById(R.id.Button)) instanceof CoinsStoreDialog);
		Player.setCoins(700);
		sale.findViewById(R.id.Button).performClick();
		TestDevice.waitUntil(() -> Player.getCoins() == 0 && Player.getBombs() == 130);
		// Coin pack i grants grants[i] once its purchase is settled; after pack 0 ads stay on, and
		// from pack 1 onward the ad-free flag reads true.
		int[] grants = {500, 1300, 3000, 6500, 17000, 35000};
		Dialog coins = new CoinsStoreDialog(menu);
		coins.show();
		for(int i = 0; i < 6; i++) {
			int c = Player.getCoins() + grants[i];
			click(row(coins, i, R.id.Price));
			assertTrue(Store.payLastPurchase());
			TestDevice.waitUntil(() -> Player.getCoins() == c);
			assertEquals(i > 0, SharedPreferencesUtil.getInstance().isAD_FREE());
		}
	}

	@Test
	public void rateDialogOnTheResultScreenOpensTheRatePage() throws Exception {
		start();
		// The single-game result screen shows the rate dialog during setup; Rate hands a request
		// to Platform and closes the dialog.
		Robolectric.buildActivity(GuessedActivity.class).setup();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateDialog);
		click(rate.findViewById(R.id.Rate));
		assertTrue(Platform.handled.contains(8));
		assertFalse(rate.isShowing());
	}
}
