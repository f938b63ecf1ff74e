/*
 * Holds the server base address, one path per endpoint and shared limits, plus a helper that
 * applies the standard 5-second timeouts to a new connection. The service classes join
 * serverAddress with one of these paths and an optional parameter to form each request URL.
 */
package com.bradetor.singasong.service;

import java.net.HttpURLConnection;
import java.net.URLConnection;

public class Configuration {

    public static final String serverAddress = "http://music-quiz.example/";
    public static final String timeZone="GMT+8";
    public static final String loginAddress="/login/";
    public static final String postSongAddress="/receive/";
    public static final int maxGameNum=20;
    public static final String loadMusic="/load_music/";
    public static final String playerCount="/player_count/";
    public static final String onlineUpdateRoundAddress="/online_update_round/";
    public static final String onlineGameInit="/online_game_init/";
    public static final String getTimeStamp="/get_time_stamp/";
    public static final String ADD_COINS ="/add_coins/";
    public static final String UPDATE_RANK ="/update_rank/";
    public static final String UPDATE_PROPERTY ="/update_property/";
    public static final String ADD_FLOWERS ="/add_flowers/";
    public static final String getHOFSongsList="/hof_songs_list/";
    public static final String getNewHOFSongsList="/new_hof_songs_list/";
    public static final String getTimeTable="/get_time_table/";
    public static final String postHOFSongAddress="/receive_hof_song/";
    public static final String postDeleteGame="/delete_game/";
    public static final String changeName="/change_name/";
    public static final String loadIcon="/icon/";
    public static final String getLibrary="/get_library/";
    public static final String getHOFSongsHistory="/hof_songs_history/";
    public static final String approachProperty="/approach_property/";
    public static final String createGame="/create_game/";

    /**
     * Casts to HttpURLConnection, so it only works for http or https URLs; any other scheme throws
     * ClassCastException. It sets only the timeouts and leaves the request method at its GET
     * default, so callers set POST themselves.
     */
    public static HttpURLConnection configConnection(URLConnection connection){
        HttpURLConnection conn = (HttpURLConnection) connection;
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }

}
