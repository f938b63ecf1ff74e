package com.bradetor.singasong.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.TextView;

import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.dialog.LoseConnectDialog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class CommonUtil {
	// Sizes in dp for the current screen, filled in MyApplication.onCreate.
	public static HashMap<String, Float> dimens = new HashMap<String, Float>();
	public static Gson gson = new Gson();
	public static Random random = new Random();
	// The hall-of-fame song playing now, if any.
	public static MusicPlayer musicPlayer;

	private static HashMap<Integer, Drawable> drawables = new HashMap<Integer, Drawable>();
	private static long lastClickTime = 0;

	/**
	 * Reads the density each time, as screens change it before they inflate their layouts.
	 */
	public static int dp2px(float dp) {
		float density = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 45 dp at density 1.5 is 67.5, giving 68 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * One drawable per id, shared by every view that shows it until recycleById drops it.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getDrawableById(Context context, int id) {
		// Keyed by id only; the context is used just on the first load.
		Drawable drawable = drawables.get(id);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(id);
			drawables.put(id, drawable);
		}
		return drawable;
	}

	// Only forgets the drawable: a view may still be showing it.
	public static void recycleById(int id) {
		drawables.remove(id);
	}

	public static int getDrawableId(String name) {
		return getId(R.drawable.class, name);
	}

	public static int getRawId(String name) {
		return getId(R.raw.class, name);
	}

	// 0 when the class has no such name.
	private static int getId(Class<?> type, String name) {
		try {
			// 0 is never a real resource id, so callers can test for it.
			return type.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static <T> void shuffleArray(List<T> list) {
		Collections.shuffle(list, random);
	}

	public static Object deepCopy(Object object, Type type) {
		// A round trip through JSON: only what Gson serializes survives, and type keeps generic
		// element types.
		return gson.fromJson(gson.toJson(object, type), type);
	}

	/**
	 * Turns the twin text under a label into its outline.
	 */
	public static void setBorder(TextView textView, int width) {
		Paint paint = textView.getPaint();
		paint.setStrokeWidth(width);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Changes the view's own paint, so all its later text is drawn as outline.
		paint.setStyle(Paint.Style.STROKE);
		textView.invalidate();
	}

	public static String convertStreamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		// Bytes are joined before decoding, so a UTF-8 character split across two reads stays
		// whole. The stream is left open.
		while ((length = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static byte[] encodeRequestBody(String payload) {
		return encodeRequestBody(Player.getDeviceId(), payload);
	}

	public static byte[] encodeRequestBody(String playerId, String payload) {
		return (playerId + ":" + payload).getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] Base64Encode(byte[] data) {
		// NO_WRAP keeps the result on one line; DEFAULT on decode also accepts wrapped input.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] Base64Decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Time since the last move, e.g. 150 seconds shows as "2 min ago".
	 */
	public static String ConvertDeltaTimeToString(long seconds) {
		// Integer division floors: 3599 s is "59 min ago", 86399 s "23 h ago"; negative input
		// reads "just now".
		if (seconds < 60) {
			return "just now";
		} else if (seconds < 3600) {
			return seconds / 60 + " min ago";
		} else if (seconds < 86400) {
			return seconds / 3600 + " h ago";
		}
		return seconds / 86400 + " d ago";
	}

	/**
	 * A random id made on the first call and kept in the preferences.
	 */
	public static String getDeviceId() {
		String id = SharedPreferencesUtil.getInstance().getString("device_id");
		if (id.equals("none")) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtil.getInstance().putString("device_id", id);
		}
		return id;
	}

	// True for a second click within half a second of the last one.
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move the mark: taps at 0, 400 and 800 ms give false, true,
		// false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Safe from any thread: the dialog is shown on the activity's UI thread.
	 */
	public static void showNetworkProblem(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog on a finishing activity can't attach to its window.
				if (!activity.isFinishing()) {
					new LoseConnectDialog(activity).show();
				}
			}
		});
	}
}
