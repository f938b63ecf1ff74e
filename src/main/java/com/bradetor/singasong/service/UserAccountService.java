/*
 * Handles startup timing and account rewards for the player. login waits for the platform's server
 * time, then waits until the loading view has been hidden by a runnable that fires after a fixed
 * delay. Only after that does it store the adjusted time, offer the daily bonus and show
 * full-screen ads. approachProperty fetches coin and bomb amounts from the server and adds them to
 * the player's totals, and getIcon loads a player's icon from the server.
 */
package com.bradetor.singasong.service;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.bradetor.singasong.Daily;
import com.bradetor.singasong.Exit;
import com.bradetor.singasong.MainActivity;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserAccountService {
	public static void login(final MainActivity activity) {
		// Milliseconds until the loading view is hidden; the server-time thread waits for that
		// moment before going on.
		long delay = 5000;
		Platform.getServerTime();
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			@Override
			public void onServerTimeReceived(final long serverTime) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls every 100 ms, so ads and the daily dialog never appear while the
						// loading view is still visible.
						while (activity.loading.getVisibility() == View.VISIBLE)
							try {
								// wait needs the monitor of the object it is called on, and here
								// that object is the Runnable itself.
								synchronized (this) {
									wait(100);
								}
							} catch (Exception e) {
								MyLog.error(e.toString(), e.getStackTrace());
							}
						Handler mHandler = new Handler(Looper.getMainLooper());
						// The server time is shifted by the local time zone offset before the
						// bonus-day check uses it.
						MyApplication.serverTime = serverTime + DGlobalPrefences.GetTimeZoneOffsetSecond();
						// The daily bonus is skipped on the first run and when the bonus-day count
						// for this time is -1.
						if (SharedPreferencesUtil.getInstance().getBoolean("notFirstRun")
								&& DGlobalPrefences.GetBonusDayCount(MyApplication.serverTime) != -1)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Daily.show();
								}
							});
						if (!SharedPreferencesUtil.getInstance().isAD_FREE())
							if (Exit.isShowing())
								activity.showFullScreenSmallExit();
							else
								activity.showFullScreen();
					}
				});
				thread.start();
			}
		});
		activity.mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Message 5 goes to the platform handler only when ads are enabled; the loading
				// view is hidden either way.
				if (!SharedPreferencesUtil.getInstance().isAD_FREE())
					Platform.getHandler(activity).sendEmptyMessage(5);
				activity.loading.setVisibility(View.GONE);
			}
		}, delay);
	}

	public static void approachProperty() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				int responseCode = -1;
				try {
					URL url = new URL("http://game-server.example//approach_property/");
					HttpURLConnection connection = Configuration.configConnection(url.openConnection());
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(CommonUtil.encodeRequestBody(""));
					outputStream.flush();
					outputStream.close();
					InputStream inputStream = new BufferedInputStream(connection.getInputStream());
					response = CommonUtil.convertStreamToString(inputStream);
					inputStream.close();
					responseCode = connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					MyLog.error(e.toString(), e.getStackTrace());
				}
				// Nothing is added unless the reply is 200 and not empty.
				if (responseCode == HttpURLConnection.HTTP_OK && response != null && !response.equals("")) {
					// response holds the coins and bombs to add, separated by "-KMnO4-"
					String[] property = response.replace("\n", "").split("-KMnO4-");
					// For example, a reply of "5-KMnO4-2" adds 5 coins and 2 bombs; a trailing
					// newline is removed first, so it cannot break the number parsing.
					Player.setCoins(Player.getCoins() + Integer.parseInt(property[0]));
					Player.setBombs(Player.getBombs() + Integer.parseInt(property[1]));
				}
			}
		});
		thread.start();
	}

	public static void getIcon(ImageView imageIcon, String iconAddress) {
		// The default icon is shown while the image loads and if it cannot be fetched.
		UrlImageViewHelper.setUrlDrawable(imageIcon, "http://game-server.example//icon/" + iconAddress, R.drawable.default_icon);
	}
}
