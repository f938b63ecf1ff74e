/*
 * Holds the currently selected song in static fields: loadSong fills them from a JSON object of
 * string values, and the getters are read anywhere in the app.
 */
package com.bradetor.singasong;

import com.bradetor.singasong.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class SongDetail {

    private static String id, name, author;
    private static int coins = 0, bombs, flowers;


    public static void loadSong(String details, String authorName){
        // The TypeToken gives Gson the generic HashMap<String, String> type, so every value,
        // counts included, arrives as a string.
        java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> songJson = CommonUtil.gson.fromJson(details, type);
        // A non-null authorName overrides the author; without it, player_id is the fallback when
        // "author" is absent.
        if (authorName == null) {
            if (songJson.get("author") == null) {
                setAuthor(songJson.get("player_id"));
            } else {
                setAuthor(songJson.get("author"));
            }
        }else{
            setAuthor(authorName);
        }

        // Counts are parsed with Integer.parseInt, which throws NumberFormatException on
        // non-numeric text; an absent key leaves the value from a previous load in place.
        if(songJson.get("coins")!=null) {
            setCoins(Integer.parseInt(songJson.get("coins")));
        }
        if(songJson.get("bombs")!=null) {
            setBombs(Integer.parseInt(songJson.get("bombs")));
        }
        if(songJson.get("flowers")!=null) {
            setFlowers(Integer.parseInt(songJson.get("flowers")));
        }
        setName(songJson.get("name"));
        setId(songJson.get("id"));
    }

    public static int getBombs() {
        return bombs;
    }

    public static void setBombs(int bombs) {
        SongDetail.bombs = bombs;
    }

    public static String getAuthor() {
        return author;
    }

    public static void setAuthor(String author) {
        SongDetail.author = author;
    }

    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        SongDetail.id = id;
    }

    public static String getName() {
        // A normalized form: upper case with spaces, commas and periods removed, so "Let It Be,
        // Now." becomes "LETITBENOW".
        return name.toUpperCase().replace(" ", "").replace(",", "").replace(".", "");
    }

    public static void setName(String name) {
        SongDetail.name = name;
    }

    /**
     * The name exactly as set, which the sing screen uses for display.
     */
    public static String getOriginalName(){
        return name;
    }

    public static int getCoins() {
        return coins;
    }

    public static void setCoins(int coins) {
        SongDetail.coins = coins;
    }

    public static int getFlowers() {
        return flowers;
    }

    public static void setFlowers(int flowers) {
        SongDetail.flowers = flowers;
    }
}
