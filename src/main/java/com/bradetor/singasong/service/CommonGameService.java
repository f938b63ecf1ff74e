/*
 * Talks to the game server over HTTP for in-game actions: fetching the current song's audio,
 * crediting coins, changing coins, bombs or likes, reading the server time, renaming the player
 * and loading the player's list of games. Each URL is built from the Configuration constants plus
 * identifiers read from static state in SongDetail, GameState and Player. loadMusic, addCoins and
 * updateProperty start their own background thread and return at once, reporting back only through
 * MusicPlayer callbacks or not at all. getTimeStamp, changeName and getGameList block the caller
 * until the reply arrives, so they belong off the main thread, where Android rejects network
 * calls.
 */
package com.bradetor.singasong.service;

import com.bradetor.singasong.Friends;
import com.bradetor.singasong.GameState;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MusicPlayer;
import com.bradetor.singasong.util.MyLog;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method is static and nothing is kept between calls.
 */
public class CommonGameService {

    /**
     * Downloads the audio of the song whose id SongDetail currently holds, as Base64 text, and
     * hands the decoded bytes to musicPlayer. Exactly one of onLoadComplete or onLoadFail is
     * called, and it runs on the worker thread, not the main thread.
     */
    public static void loadMusic(final MusicPlayer musicPlayer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                String musicData = null;
                HttpURLConnection connection;
                InputStream input;
                URL url;
                int repeat = 0;
                // The bound lets the body run once, because repeat starts at 0 and must stay below
                // 1. A larger bound would retry, stopping as soon as either a 200 status or any
                // body has been seen.
                while (statusCode != HttpURLConnection.HTTP_OK && musicData == null && repeat < 1) {
                    try {
                        url = new URL(Configuration.serverAddress + Configuration.loadMusic + SongDetail.getId());
                        connection = (HttpURLConnection) url.openConnection();
                        // Sets 15-second timeouts directly instead of the 5 seconds that
                        // configConnection applies.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        // getInputStream throws for error statuses such as 404, so a failed
                        // request lands in the catch with statusCode still at -1.
                        input = connection.getInputStream();
                        musicData = CommonUtil.convertStreamToString(input);
                        statusCode = connection.getResponseCode();
                        input.close();
                        connection.disconnect();
                    } catch (Exception e) {
                        MyLog.error(e.toString(), e.getStackTrace());
                    }
                    repeat++;
                }
                // Both checks matter: if getResponseCode threw after the body was read, musicData
                // would be set while statusCode stayed at -1.
                if (musicData != null && statusCode == HttpURLConnection.HTTP_OK) {
                    // Base64Decode turns the text body into raw audio bytes, which are buffered
                    // before onLoadComplete fires.
                    musicPlayer.setBuffer(CommonUtil.Base64Decode(musicData));
                    musicPlayer.onLoadComplete();
                } else {
                    musicPlayer.onLoadFail();
                }
            }
        }).start();
    }

    /**
     * Plays the coin sound at once on the calling thread, then reports the current song's coin
     * reward to the server in the background. Nothing is returned or shown, so a failure after all
     * tries is only logged.
     */
    public static void addCoins() {
        MyApplication.soundPlayer.play(R.raw.get_coins);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tryCount = 0, responseCode = -1;
                URL url;
                HttpURLConnection connection;
                // Up to three attempts, stopping at the first 200.
                while (responseCode != HttpURLConnection.HTTP_OK&&tryCount<3) {
                    try {
                        // The path segments are the player id, the creator id and the coin amount.
                        // For example, ids p1 and c9 with 30 coins end the URL in
                        // add_coins/p1/c9/30. The map values are read again on each attempt.
                        String address=Configuration.serverAddress+Configuration.ADD_COINS
                                +GameState.getCurrentGame().get("player")+"/"
                                +GameState.getCurrentGame().get("creator")+"/"
                                +SongDetail.getCoins();
                        url = new URL(address);
                        connection = Configuration.configConnection(url.openConnection());
                        // Only the status code is read; no body is consumed.
                        responseCode = connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        MyLog.error(e.toString(), e.getStackTrace());
                    }
                    tryCount++;
                }
            }
        }).start();
    }

    /**
     * Applies a signed change to one property; a negative quantity subtracts. Coins and bombs are
     * changed only locally on Player. Likes are never added locally and are only sent to the
     * server for the opponent in the current game. Any other name is logged and ignored without
     * starting a thread.
     */
    public static void updateProperty(final String propertyName, final int quantity) {
        if (!propertyName.equals("coins") && !propertyName.equals("bombs") && !propertyName.equals("likes")) {
            MyLog.error("Property name is invalid!", new Throwable().getStackTrace());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String deviceId = Player.getDeviceId();
                    // Each call runs on its own thread, so the sums are taken under the player's lock.
                    if (propertyName.equals("coins")) {
                        synchronized (Player.getInstance()) {
                            Player.setCoins(Player.getCoins() + quantity);
                        }
                    } else if (propertyName.equals("bombs")) {
                        synchronized (Player.getInstance()) {
                            Player.setBombs(Player.getBombs() + quantity);
                        }
                    } else if (propertyName.equals("likes")) {
                        String playerId;
                        // The first word of turn decides who gets the like. If it is "player", the
                        // creator gets it; otherwise the player does. For example, a turn of
                        // "player 3" picks the creator. A turn with no space still works, because
                        // split then returns the whole string.
                        if (GameState.getCurrentGame().get("turn").split(" ")[0].equals("player"))
                            playerId = GameState.getCurrentGame().get("creator");
                        else
                            playerId = GameState.getCurrentGame().get("player");
                        int tryCount = 0, responseCode = -1;
                        URL url;
                        HttpURLConnection connection;
                        OutputStream output;
                        // Retries up to three times until a 200 arrives.
                        while (responseCode != HttpURLConnection.HTTP_OK&&tryCount<3) {
                            try {
                                url = new URL(Configuration.serverAddress + Configuration.UPDATE_PROPERTY);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setReadTimeout(5000);
                                connection.setConnectTimeout(5000);
                                connection.setRequestMethod("POST");
                                connection.setDoOutput(true);
                                output = connection.getOutputStream();
                                // The body carries the target id and a property/amount pair such
                                // as likes/1, both passed through encodeRequestBody.
                                output.write(CommonUtil.encodeRequestBody(
                                        playerId,
                                        propertyName+"/"+quantity
                                ));
                                output.flush();
                                output.close();
                                // Reading the response code after the body is closed sends the
                                // POST and waits for the reply.
                                responseCode = connection.getResponseCode();
                                connection.disconnect();
                            } catch (Exception e) {
                                MyLog.error(e.toString(), e.getStackTrace());
                            }
                            tryCount++;

                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Makes one blocking attempt to read the server's time stamp text with line breaks removed. It
     * returns null on any failure, so callers have to check for null.
     */
    public static String getTimeStamp(){
        String result=null;
        URL url;
        HttpURLConnection connection;
        InputStream input;
        try {
            url = new URL(Configuration.serverAddress + Configuration.getTimeStamp);
            connection = Configuration.configConnection(url.openConnection());
            input = new BufferedInputStream(connection.getInputStream());
            result = CommonUtil.convertStreamToString(input);
            // replaceAll takes a regex, but "\n" matches only the newline character, so a body of
            // "12345\n" becomes "12345".
            result = result.replaceAll("\n", "");
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            MyLog.error(e.toString(), e.getStackTrace());
            result = null;
        }
        return result;
    }

    /**
     * Posts the new name and returns true only when the server's reply, with newlines removed, is
     * exactly true. Any other text, an error status or an exception yields false; exceptions here
     * are logged at debug level.
     */
    public static boolean changeName(String new_name) {
        URL url;
        HttpURLConnection connection;
        OutputStream output;
        InputStream input;
        String result = "";
        try {
            url = new URL(Configuration.serverAddress + Configuration.changeName);
            connection = Configuration.configConnection(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            output = connection.getOutputStream();
            output.write(CommonUtil.encodeRequestBody(new_name));
            output.flush();
            output.close();
            input = new BufferedInputStream(connection.getInputStream());
            result = CommonUtil.convertStreamToString(input);
            result = result.replace("\n", "");
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            MyLog.debug(e.toString(), e.getStackTrace());
            // Resetting to empty makes the final comparison false after any failure.
            result = "";
        }
        return result.equals("true");
    }


    /**
     * Blocks while it sends the player's time table as JSON and receives a list of game maps whose
     * player and creator entries are JSON objects. Each object is registered with
     * Friends.addFriend and then replaced in its map by its player_id, so callers see plain ids.
     * Everything sits in one try, so a single malformed entry makes the whole method return null.
     */
    public static List<HashMap<String,String>> getGameList(){
        URL url;
        HttpURLConnection connection;
        InputStream input;
        OutputStream output;
        List<HashMap<String, String>> result = null;
        try {
            url = new URL(Configuration.serverAddress + Configuration.onlineGameInit);
            connection = Configuration.configConnection(url.openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            output = connection.getOutputStream();
            output.write(
                    CommonUtil.encodeRequestBody(
                            CommonUtil.gson.toJson(Player.getInstance().timeTable)
                    )
            );
            output.flush();
            output.close();
            input = new BufferedInputStream(connection.getInputStream());
            result= CommonUtil.gson.fromJson(
                    CommonUtil.convertStreamToString(input),
                    new TypeToken<ArrayList<HashMap<String, String>>>() {
                    }.getType());
            input.close();
            connection.disconnect();
            // Gson returns null for an empty body; the loop is then skipped and null is returned.
            if (result!=null)
                for(HashMap<String,String> group:result) {
                    HashMap<String,String> player;
                    // A game still waiting for an opponent carries the literal "unknown" instead
                    // of a JSON object. A placeholder profile with id unknown and zeroed stats is
                    // built and registered as a friend, just like a real player.
                    if(group.get("player").equals("unknown")) {
                        player = new HashMap<>();
                        player.put("player_id","unknown");
                        player.put("nickname","waiting player");
                        player.put("icon","default.png");
                        player.put("coins","0");
                        player.put("bombs","0");
                        player.put("round","0");
                        player.put("likes","0");
                        player.put("week1_guessed","0:0");
                        player.put("week2_guessed","0:0");
                        player.put("week4_guessed","0:0");
                        player.put("all_guessed","0:0");
                        player.put("time_table","{\"0\": 0}");
                    }else
                        player = CommonUtil.gson.fromJson(group.get("player"),
                                new TypeToken<HashMap<String, String>>() {
                                }.getType());
                    // Replaces the nested JSON with just the id, so {"player_id":"p1",...} becomes
                    // p1.
                    group.put("player", player.get("player_id"));
                    Friends.addFriend(player);
                    // Unlike player, creator has no placeholder case and is always parsed as JSON.
                    // A missing or non-JSON creator throws, and the method then returns null.
                    HashMap<String,String> creator = CommonUtil.gson.fromJson(group.get("creator"),
                            new TypeToken<HashMap<String, String>>() {
                            }.getType());
                    group.put("creator", creator.get("player_id"));
                    Friends.addFriend(creator);
                }
        } catch (Exception e) {
            MyLog.error(e.toString(), e.getStackTrace());
            result=null;
        }
        return result;
    }
}
