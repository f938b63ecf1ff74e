/*
 * Handles the hall-of-fame features over HTTP: loading the ranked song list, the history, paged
 * lists of new songs and the rank table, uploading a recorded song, and sending flowers to a song.
 * Results are not returned but written into static fields of HOFListUpdate, ProductLibraryUpdate,
 * NewHOFSongsUpdate and RankActivity, which the UI reads after the call. The list loaders and
 * updateRank block the caller, while postHOFSong and addFlowers start their own thread. The three
 * list loaders retry up to three times and stop at the first 200.
 */
package com.bradetor.singasong.service;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradetor.singasong.Player;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.UploadDialog;
import com.bradetor.singasong.hall_of_frame.HOFListUpdate;
import com.bradetor.singasong.hall_of_frame.NewHOFSongsUpdate;
import com.bradetor.singasong.hall_of_frame.ProductLibraryUpdate;
import com.bradetor.singasong.hall_of_frame.RankActivity;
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
import java.util.List;

public class HOFService {

    /**
     * Posts the player's time table and stores the parsed list in HOFListUpdate.hofList. If no
     * attempt ends with 200, the field is forced to null, replacing any list parsed on a failed
     * try.
     */
    public static void getHOFSongsList() {
        URL url;
        HttpURLConnection connection;
        InputStream input;
        int statusCode = -1;
        int repeat = 0;
        while (statusCode != HttpURLConnection.HTTP_OK && repeat < 3) {
            try {
                url = new URL(Configuration.serverAddress + Configuration.getHOFSongsList);
                connection = Configuration.configConnection(url.openConnection());
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                output.write(CommonUtil.encodeRequestBody(
                        CommonUtil.gson.toJson(Player.getInstance().timeTable)
                ));
                output.flush();
                output.close();
                input = connection.getInputStream();
                HOFListUpdate.hofList = CommonUtil.gson.fromJson(
                        CommonUtil.convertStreamToString(input),
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                // The loop ends only once this returns 200. getInputStream has already thrown on
                // error statuses before this point.
                statusCode = connection.getResponseCode();
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                MyLog.error(e.toString(), e.getStackTrace());
            }
            repeat++;
        }
        if (statusCode != HttpURLConnection.HTTP_OK)
            HOFListUpdate.hofList = null;
    }

    /**
     * A GET version of the loader that fills ProductLibraryUpdate.hofSongs. Unlike
     * getHOFSongsList, it does not clear the field after failing, so the previous value stays.
     */
    public static void getHOFSongsHistory() {
        URL url;
        HttpURLConnection connection;
        InputStream input;
        int statusCode = -1;
        int repeat = 0;
        while (statusCode != HttpURLConnection.HTTP_OK && repeat < 3) {
            try {
                url = new URL(Configuration.serverAddress + Configuration.getHOFSongsHistory);
                connection = Configuration.configConnection(url.openConnection());
                input = connection.getInputStream();
                ProductLibraryUpdate.hofSongs = CommonUtil.gson.fromJson(
                        CommonUtil.convertStreamToString(input),
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                statusCode = connection.getResponseCode();
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                MyLog.error(e.toString(), e.getStackTrace());
            }
            repeat++;
        }
    }

    /**
     * Fetches the page numbered nextPage into NewHOFSongsUpdate.loadTemp. A 204 sets loadComplete
     * instead and leaves loadTemp untouched.
     */
    public static void getNewHOFSongsList(int nextPage) {
        URL url;
        HttpURLConnection connection;
        InputStream input;
        int statusCode = -1;
        int repeat = 0;
        while (statusCode != HttpURLConnection.HTTP_OK && repeat < 3) {
            try {
                url = new URL(Configuration.serverAddress
                        + Configuration.getNewHOFSongsList
                        + nextPage);
                connection = Configuration.configConnection(url.openConnection());
                // The status is checked before reading here, so a 204 is handled before
                // getInputStream is called.
                statusCode = connection.getResponseCode();
                // No content: there are no more pages to load
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    NewHOFSongsUpdate.loadComplete = true;
                    connection.disconnect();
                    // break is needed because a 204 alone would not meet the loop's exit condition
                    // and the request would be retried.
                    break;
                }
                input = connection.getInputStream();
                NewHOFSongsUpdate.loadTemp = CommonUtil.gson.fromJson(
                        CommonUtil.convertStreamToString(input),
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                MyLog.error(e.toString(), e.getStackTrace());
            }
            repeat++;
        }
    }

    /**
     * Uploads the recording at filePath as Base64 to a URL carrying the device id and the
     * URI-encoded original song name. If the upload fails, the retry button is shown again; on
     * success the dialog is dismissed and its owner activity finished.
     */
    public static void postHOFSong(final String filePath, final UploadDialog uploadDialog) {
        // Runs on the caller's thread before the worker starts, so this method has to be called
        // from the main thread.
        uploadDialog.retry.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection connection;
                OutputStream output;
                byte[] buffer;
                InputStream fileInput;
                int responseCode = -1;
                try {
                    url = new URL(Configuration.serverAddress
                            + Configuration.postHOFSongAddress
                            + Player.getDeviceId() + "/"
                            + android.net.Uri.encode(SongDetail.getOriginalName()));
                    File file = new File(filePath);
                    fileInput = new BufferedInputStream(new FileInputStream(file));
                    // The whole file is held in memory, and the int cast means its length must fit
                    // in an int.
                    buffer = new byte[(int) file.length()];
                    int offset = 0, count;
                    // read may return fewer bytes than asked, so the loop keeps filling from
                    // offset until the buffer is full or the stream ends. For example, a
                    // 10000-byte file might arrive in chunks of 8192 and 1808.
                    while (offset < file.length()
                            && (count = fileInput.read(buffer, offset, buffer.length - offset)) != -1)
                        offset += count;
                    fileInput.close();
                    byte[] encodeByte = CommonUtil.Base64Encode(buffer);
                    connection = (HttpURLConnection) url.openConnection();
                    // One-minute timeouts allow for the large Base64 body.
                    connection.setReadTimeout(60000);
                    connection.setConnectTimeout(60000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    output = connection.getOutputStream();
                    output.write(encodeByte);
                    output.flush();
                    output.close();
                    // Any exception leaves responseCode at -1, which the check below treats as a
                    // failure.
                    responseCode = connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    MyLog.error(e.toString(), e.getStackTrace());
                }
                // Views may only be touched on the main thread, so both outcomes are posted
                // through a handler bound to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.retry.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadDialog.dismiss();
                            uploadDialog.getOwnerActivity().finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the song id on a background thread, retrying up to three times until a 200 arrives.
     * Nothing is reported back; errors are only logged.
     */
    public static void addFlowers(final String songId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection connection;
                int responseCode=-1;
                int repeat=0;
                while (responseCode != HttpURLConnection.HTTP_OK&&repeat<3) {
                    try {
                        url = new URL(Configuration.serverAddress + Configuration.ADD_FLOWERS + songId);
                        connection=Configuration.configConnection(url.openConnection());
                        responseCode=connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        MyLog.error(e.toString(),e.getStackTrace());
                    }
                    repeat++;
                }
            }
        }).start();
    }

    /**
     * Accepts only coins, likes or round; other names are logged and ignored. It posts the name as
     * raw bytes rather than through encodeRequestBody and stores the returned ranking in
     * RankActivity.arrayList. The call is one blocking attempt, and a failure leaves the previous
     * list in place.
     */
    public static void updateRank(String rankName) {
        if (!rankName.equals("coins") && !rankName.equals("likes")&& !rankName.equals("round")) {
            MyLog.error("Rank name is invalid!", new Throwable().getStackTrace());
        } else {
            URL url;
            HttpURLConnection connection;
            OutputStream output;
            InputStream input;
            try {
                url = new URL(Configuration.serverAddress + Configuration.UPDATE_RANK);
                connection = Configuration.configConnection(url.openConnection());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                output = connection.getOutputStream();
                output.write(rankName.getBytes());
                output.flush();
                output.close();
                input = new BufferedInputStream(connection.getInputStream());
                RankActivity.arrayList = CommonUtil.gson.fromJson(
                        CommonUtil.convertStreamToString(input),
                        new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                MyLog.error(e.toString(), e.getStackTrace());
            }
        }
    }
}
