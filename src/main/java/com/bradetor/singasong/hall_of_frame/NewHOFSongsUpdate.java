/*
 * Loads one more page of new hall-of-fame songs on a background thread and merges it into
 * NewHOFSongsActivity's list. run clears loadTemp, then repeats the request for the activity's
 * current page until loadTemp holds rows or loadComplete is set. New rows are appended to the
 * shared hofSongs list, and the activity's mData is rebuilt from all of it on the UI thread. A
 * main-looper handler then hides the loader and either turns off pull-to-load or advances the page
 * for the next instance. hofSongs, loadTemp and loadComplete are static, so every instance and
 * thread shares them.
 */
package com.bradetor.singasong.hall_of_frame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bradetor.singasong.service.HOFService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class NewHOFSongsUpdate extends Thread{

    NewHOFSongsActivity newHOFSongsActivity;
    SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * A Vector, so its single calls lock on the list itself; the explicit lock during iteration
     * below keeps an addAll from another thread from running mid-loop.
     */
    public static List<HashMap<String, String>> hofSongs = new Vector<HashMap<String, String>>();
    public static List<HashMap<String, String>> loadTemp = new ArrayList<HashMap<String, String>>();
    public static boolean loadComplete = false;

    public NewHOFSongsUpdate(NewHOFSongsActivity newHOFSongsActivity) {
        // Clears the end-of-list flag that a previous loader may have set, so that this instance
        // can fetch again.
        loadComplete = false;
        this.newHOFSongsActivity = newHOFSongsActivity;
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    @Override
    public void run() {
        // With loadTemp reset, the loop below waits for a fresh result instead of reusing the
        // previous page's list.
        loadTemp = null;
        do {
            // Nothing in this loop sets loadTemp or loadComplete, so it retries the same page
            // until one of them is changed elsewhere.
            HOFService.getNewHOFSongsList(newHOFSongsActivity.page);
        } while (loadTemp == null && !loadComplete);

        // When no more pages remain, the loader is hidden, the pull-to-load control is turned off
        // and the list is left unchanged.
        if(loadComplete){
            handler.obtainMessage(0).sendToTarget();
        }else{
            // addAll copies the elements, so clearing loadTemp afterwards leaves hofSongs intact;
            // hofSongs keeps accumulating every page loaded.
            hofSongs.addAll(loadTemp);
            loadTemp.clear();
            newHOFSongsActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The rebuild uses all of hofSongs, not just the new page: with 20 rows
                    // already shown and 10 new ones, mData ends with 30 entries.
                    newHOFSongsActivity.mData.clear();
                    synchronized (hofSongs){
                        for(HashMap<String, String> songDetail : hofSongs){
                            HashMap<String, Object> songInfo = new HashMap<String, Object>();
                            songInfo.put("songDetail", CommonUtil.gson.toJson(songDetail));
                            // Maps the server keys id and name to the songId and songName keys
                            // that the list rows read.
                            songInfo.put("songId", songDetail.get("id"));
                            songInfo.put("nickname", songDetail.get("nickname"));
                            songInfo.put("icon", songDetail.get("icon"));
                            songInfo.put("flowers", songDetail.get("flowers"));
                            songInfo.put("songName", songDetail.get("name"));
                            // Only the presence of last_week counts, whatever its value.
                            if (songDetail.containsKey("last_week")) {
                                songInfo.put("lastWeek", true);
                            } else {
                                songInfo.put("lastWeek", false);
                            }
                            newHOFSongsActivity.mData.add(songInfo);
                        }
                    }
                    newHOFSongsActivity.mAdapter.notifyDataSetChanged();
                }
            });
            // This message is sent right after the rebuild is posted, so the main looper runs the
            // rebuild first.
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    NewHOFSongsActivity.loading.setVisibility(View.GONE);
                    newHOFSongsActivity.mListView.setPullLoadEnable(false);
                    break;
                // Case 1 falls through into case 2: it hides the loader, then advances the page
                // and ends the load-more state; for example, page 1 becomes 2. Message 2 skips
                // hiding the loader.
                case 1:
                    NewHOFSongsActivity.loading.setVisibility(View.GONE);
                case 2:
                    newHOFSongsActivity.page++;
                    newHOFSongsActivity.mListView.stopLoadMore();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
