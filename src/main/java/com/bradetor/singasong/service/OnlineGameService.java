/*
 * Sends the game's network requests to the game server, mostly each on its own new thread, and
 * turns the replies into shared game state or UI changes. postSong uploads a recorded clip for the
 * current game. createGame asks the server for a game and then opens either the song selection
 * screen or the guessing screen. onlineUpdateRound and deleteGame send fire-and-forget requests
 * built from the current game's id. getLibrary is the one blocking call: it runs on the caller's
 * thread and returns the parsed song library, or null.
 */
package com.bradetor.singasong.service;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradetor.singasong.Friends;
import com.bradetor.singasong.GameState;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.UploadDialog;
import com.bradetor.singasong.multi_player.GameListActivity;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MyLog;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class OnlineGameService {
	/**
	 * Hides the dialog's retry button while the upload runs and shows it again only if the upload
	 * ends without HTTP 200; on success it dismisses the dialog and finishes the activity that
	 * owns it.
	 */
	public static void postSong(final String filePath, final UploadDialog uploadDialog) {
		uploadDialog.retry.setVisibility(View.INVISIBLE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 if any step throws, so an exception always leads to the failure branch
				// below.
				int responseCode = -1;
				try {
					URL url = new URL("http://game-server.example//receive/");
					File file = new File(filePath);
					InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
					// The whole file is held in memory, so the array size comes from the file
					// length cast to int.
					byte[] data = new byte[(int) file.length()];
					// Keeps calling read until the buffer is full or the stream ends, because one
					// read may return fewer bytes than asked for.
					for (int i = 0, n; i < file.length() && (n = inputStream.read(data, i, data.length - i)) != -1; i += n)
						;
					inputStream.close();
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(20000);
					connection.setConnectTimeout(20000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// The body is this encoded "name:coins:gameId:" header followed directly by
					// the Base64 clip, so the colons separate the fields from the audio.
					byte[] header = CommonUtil.encodeRequestBody(SongDetail.getOriginalName() + ":" + SongDetail.getCoins() + ":"
							+ GameState.getCurrentGame().get("id") + ":");
					byte[] clip = CommonUtil.Base64Encode(data);
					// For example, a 10-byte header and a 400-byte clip give a 410-byte request
					// with the clip starting at offset 10.
					byte[] request = new byte[header.length + clip.length];
					System.arraycopy(header, 0, request, 0, header.length);
					System.arraycopy(clip, 0, request, header.length, clip.length);
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(request);
					outputStream.flush();
					outputStream.close();
					responseCode = connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					MyLog.error(e.toString(), e.getStackTrace());
				}
				// The dialog can only be changed on the main thread, so both outcomes are posted
				// to a handler on the main looper.
				Handler mHandler = new Handler(Looper.getMainLooper());
				if (responseCode != HttpURLConnection.HTTP_OK)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							uploadDialog.retry.setVisibility(View.VISIBLE);
						}
					});
				else
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							uploadDialog.dismiss();
							uploadDialog.getOwnerActivity().finish();
						}
					});
			}
		});
		thread.start();
	}

	public static void createGame(final GameListActivity gameListActivity) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> game = null;
				int responseCode = -1;
				try {
					URL url = new URL("http://game-server.example//create_game/");
					HttpURLConnection connection = Configuration.configConnection(url.openConnection());
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(CommonUtil.encodeRequestBody(""));
					outputStream.flush();
					outputStream.close();
					InputStream inputStream = new BufferedInputStream(connection.getInputStream());
					game = CommonUtil.gson.fromJson(CommonUtil.convertStreamToString(inputStream),
							new TypeToken<HashMap<String, String>>() {
							}.getType());
					responseCode = connection.getResponseCode();
					inputStream.close();
					connection.disconnect();
				} catch (Exception e) {
					MyLog.error(e.toString(), e.getStackTrace());
				}
				// A reply that is not 200 or that did not parse as a map is reported as a network
				// problem, and the current game is left unchanged.
				if (responseCode != HttpURLConnection.HTTP_OK || game == null)
					CommonUtil.showNetworkProblem(gameListActivity);
				else {
					GameState.setCurrentGame(game);
					gameListActivity.mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The second space-separated word of "turn" chooses the screen: "sing"
							// goes to song selection, and any other value means this player
							// guesses an existing song.
							if (GameState.getCurrentGame().get("turn").split(" ")[1].equals("sing"))
								gameListActivity.toSelectMusicActivity();
							else {
								// The "player" and "creator" entries arrive as JSON strings; each
								// is parsed, stored back as just its player_id, and the full
								// record is added to friends.
								HashMap<String, String> player = CommonUtil.gson.fromJson(
										GameState.getCurrentGame().get("player"),
										new TypeToken<HashMap<String, String>>() {
										}.getType());
								GameState.getCurrentGame().put("player", player.get("player_id"));
								Friends.addFriend(player);
								HashMap<String, String> creator = CommonUtil.gson.fromJson(
										GameState.getCurrentGame().get("creator"),
										new TypeToken<HashMap<String, String>>() {
										}.getType());
								GameState.getCurrentGame().put("creator", creator.get("player_id"));
								Friends.addFriend(creator);
								SongDetail.loadSong(GameState.getCurrentGame().get("song"), null);
								gameListActivity.toGuessActivity();
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	public static void onlineUpdateRound() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL("http://game-server.example//online_update_round/" + GameState.getCurrentGame().get("id")
							+ "/" + GameState.getCurrentGame().get("round"));
					HttpURLConnection connection = Configuration.configConnection(url.openConnection());
					// Asking for the response code is what sends the request; the result is not
					// checked.
					connection.getResponseCode();
					connection.disconnect();
				} catch (Exception e) {
					MyLog.error(e.toString(), e.getStackTrace());
				}
			}
		});
		thread.start();
	}

	public static void deleteGame() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int responseCode = -1;
				// Tries up to three times and stops at the first HTTP 200; a thrown exception
				// leaves the previous code, so the loop tries again.
				for (int retry = 0; responseCode != HttpURLConnection.HTTP_OK && retry < 3; ++retry)
					try {
						URL url = new URL("http://game-server.example//delete_game/" + GameState.getCurrentGame().get("id")
								+ "/" + Player.getDeviceId());
						HttpURLConnection connection = Configuration.configConnection(url.openConnection());
						responseCode = connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						MyLog.error(e.toString(), e.getStackTrace());
					}
			}
		});
		thread.start();
	}

	public static ArrayList<HashMap<String, Object>> getLibrary() {
		int responseCode = -1;
		ArrayList<HashMap<String, Object>> library = null;
		// Blocks the calling thread for up to three tries, using the same retry rule as
		// deleteGame.
		for (int retry = 0; responseCode != HttpURLConnection.HTTP_OK && retry < 3; ++retry)
			try {
				URL url = new URL("http://game-server.example//get_library/");
				HttpURLConnection connection = Configuration.configConnection(url.openConnection());
				InputStream inputStream = connection.getInputStream();
				library = CommonUtil.gson.fromJson(CommonUtil.convertStreamToString(inputStream),
						new TypeToken<ArrayList<HashMap<String, Object>>>() {
						}.getType());
				responseCode = connection.getResponseCode();
				inputStream.close();
				connection.disconnect();
			} catch (Exception e) {
				MyLog.error(e.toString(), e.getStackTrace());
			}
		// An earlier attempt may have filled library before its code turned out not to be 200, so
		// the code from the last attempt decides whether the list is returned.
		if (responseCode != HttpURLConnection.HTTP_OK)
			library = null;
		return library;
	}
}
