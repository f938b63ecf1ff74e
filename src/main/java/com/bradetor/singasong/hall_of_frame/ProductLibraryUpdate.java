/*
 * Loads the hall-of-fame song history on a background thread and passes it to
 * ProductLibraryActivity. run repeats the service request until the static hofSongs is non-null,
 * then turns each song map into the row map that the adapter reads. It then sends message 1, so
 * that on the main looper the loader is hidden and the activity's mData is replaced.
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

public class ProductLibraryUpdate extends Thread{

    ProductLibraryActivity productLibraryActivity;
    SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Static and shared by all instances; the loop in run waits only for this list to be non-null.
     */
    public static List<HashMap<String, String>> hofSongs = new ArrayList<HashMap<String, String>>();
    /**
     * Built off the main thread and read only by the handler, after message 1 has been sent.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    public ProductLibraryUpdate(ProductLibraryActivity productLibraryActivity) {
        this.productLibraryActivity = productLibraryActivity;
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    @Override
    public void run() {
        // The do-while always issues at least one request; nothing in the loop sets hofSongs, so
        // it only ends once the list is non-null.
        do {
            HOFService.getHOFSongsHistory();
        } while (hofSongs == null);

        // The rows are built here; mData, which backs the adapter, takes them on the main looper,
        // where the adapter is notified.
        for(HashMap<String, String> songDetail : hofSongs){
            HashMap<String, Object> songInfo = new HashMap<String, Object>();
            songInfo.put("songDetail", CommonUtil.gson.toJson(songDetail));
            // Uses the same key mapping as the new-songs loader: id becomes songId and name
            // becomes songName.
            songInfo.put("songId", songDetail.get("id"));
            songInfo.put("nickname", songDetail.get("nickname"));
            songInfo.put("icon", songDetail.get("icon"));
            songInfo.put("flowers", songDetail.get("flowers"));
            songInfo.put("songName", songDetail.get("name"));
            if (songDetail.containsKey("last_week")) {
                songInfo.put("lastWeek", true);
            } else {
                songInfo.put("lastWeek", false);
            }
            data.add(songInfo);
        }
        handler.obtainMessage(1).sendToTarget();
    }

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                // Case 1 falls through into case 2, so it hides the loader and also fills the
                // list; message 2 only fills it.
                case 1:
                    ProductLibraryActivity.loading.setVisibility(View.GONE);
                case 2:
                    // Clearing first makes mData hold exactly this load's rows, with no duplicates
                    // from an earlier load.
                    productLibraryActivity.mData.clear();
                    productLibraryActivity.mData.addAll(data);
                    productLibraryActivity.mListView.requestLayout();
                    productLibraryActivity.mAdapter.notifyDataSetChanged();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
