/*
 * run computes the player's row index and whether a weekly reward is due. It then posts message 3,
 * carrying that index, or message 1 to the handler. The handler turns the index into a coin amount
 * and shows the singing guide at most once per day. When the guide is not shown, the handler calls
 * showReward, which records the week and credits the coins. Results pass from the worker to the
 * handler through the data, index and reward fields, so run finishes building data before it sends
 * its message.
 */
package com.bradetor.singasong.hall_of_frame;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bradetor.singasong.Player;
import com.bradetor.singasong.SingSongActivity;
import com.bradetor.singasong.SongDetail;
import com.bradetor.singasong.dialog.HOFRewardDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.HOFService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the hall-of-fame list and builds its rows on a worker thread, then hands the rows and the
 * UI work to the main-thread handler, which puts them into the activity's list data.
 */
public class HOFListUpdate extends Thread
{
    HallOfFrameActivity hallOfFrameActivity;
    SharedPreferencesUtil sharedPreferencesUtil;

    int index;//my rank in last week
    int reward;//my reward in coins
    /**
     * Filled only by run on the worker thread; the handler copies it into the activity's list
     * after run has posted its message.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    /**
     * Read by run right after HOFService.getHOFSongsList(); a null value is treated as a network
     * problem.
     */
    public static List<HashMap<String, String>> hofList = new ArrayList<HashMap<String, String>>();
    /**
     * Ten fixed songs used to pad the list to ten rows; entry i fills row i. Each entry's name and
     * author together select a bundled raw resource.
     */
    private static List<HashMap<String, String>> beginningList = CommonUtil.gson.fromJson("[{\"songName\": \"Let It Go\", \"name\": \"LETITGO\", \"author\": \"Dog\", \"icon\": \"icon_2.png\"}, {\"songName\": \"All About That Bass\", \"name\": \"ALLABOUTTHATBASS\", \"author\": \"Snow\", \"icon\": \"icon_1.png\"}, {\"songName\": \"My Heart Will Go On\", \"name\": \"MYHEARTWILLGOON\", \"author\": \"Frost\", \"icon\": \"icon_3.png\"}, {\"songName\": \"Beat It\", \"name\": \"BEATIT\", \"author\": \"John\", \"icon\": \"icon_4.png\"}, {\"songName\": \"Dying In The Sun\", \"name\": \"DYINGINTHESUN\", \"author\": \"SOUTH\", \"icon\": \"icon_6.png\"}, {\"songName\": \"Hotel California\", \"name\": \"HOTELCALIFORNIA\", \"author\": \"Clothes\", \"icon\": \"icon_1.png\"}, {\"songName\": \"Yesterday Once More\", \"name\": \"YESTERDAYONCEMORE\", \"author\": \"Star\", \"icon\": \"icon_5.png\"}, {\"songName\": \"Let it Go\", \"name\": \"LETITGO\", \"author\": \"Osprey\", \"icon\": \"icon_3.png\"}, {\"songName\": \"All Of Me\", \"name\": \"ALLOFME\", \"author\": \"Wine\", \"icon\": \"icon_6.png\"}, {\"songName\": \"Heaven\", \"name\": \"HEAVEN\", \"author\": \"Yaren\", \"icon\": \"icon_1.png\"}]",
            new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());

    public HOFListUpdate(HallOfFrameActivity p_hallOfFrameActivity)
    {
        hallOfFrameActivity = p_hallOfFrameActivity;
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    /**
     * Bound to the main looper, so the activity's views and adapter are only touched on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            //1-> update HOF 3-> reward last week
            switch (msg.what)
            {
                // Message 0 does nothing. Messages 1, 2 and 3 all go on to the shared list refresh
                // below, but only 1 and 3 hide the loading view.
                case 0:
                    return;
                case 1:
                    HallOfFrameActivity.loading.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
                case 3:
                    index = (int)(msg.obj);
                    reward = 0;
                    // Index 0 earns 150 coins and index 1 earns 100. After that the reward drops
                    // by 10 per place, down to 20 at index 9; for example, index 4 gives 70. Any
                    // other index leaves the reward at 0.
                    switch (index)
                    {
                        case 0:
                            reward = 150;
                            break;
                        case 1:
                            reward = 100;
                            break;
                        case 2:
                            reward = 90;
                            break;
                        case 3:
                            reward = 80;
                            break;
                        case 4:
                            reward = 70;
                            break;
                        case 5:
                            reward = 60;
                            break;
                        case 6:
                            reward = 50;
                            break;
                        case 7:
                            reward = 40;
                            break;
                        case 8:
                            reward = 30;
                            break;
                        case 9:
                            reward = 20;
                            break;
                    }
                    HallOfFrameActivity.loading.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
                    return;
            }
            // Replaces the adapter's rows with everything run built, then asks the list to lay out
            // and redraw.
            hallOfFrameActivity.mDataHOF.clear();
            hallOfFrameActivity.mDataHOF.addAll(data);
            hallOfFrameActivity.mListViewHOF.requestLayout();
            hallOfFrameActivity.mAdapterHOF.notifyDataSetChanged();

            long lastHOFSing = SharedPreferencesUtil.getInstance().getLong("today_hof_sing");
            // Whole days since the epoch in UTC; for example, 1,000,000,000,000 ms becomes day
            // 11574.
            long today = System.currentTimeMillis()/1000/86400;

            // The first refresh of a new day shows the guide instead of the reward.
            // last_reward_week is not written in that case, so the reward is still due on a later
            // refresh in the same week.
            if (today > lastHOFSing)
            {
                SharedPreferencesUtil.getInstance().putLong("today_hof_sing", today);
                hallOfFrameActivity.showGuide();
                // Replaces the microphone's click action: the click hides the guide and opens
                // SingSongActivity with hof=true, fading between the screens.
                hallOfFrameActivity.microphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        hallOfFrameActivity.hideGuide();
                        Intent intent = new Intent();
                        intent.putExtra("hof", true);
                        intent.setClass(hallOfFrameActivity, SingSongActivity.class);
                        hallOfFrameActivity.startActivity(intent);
                        hallOfFrameActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
            else if (index != -1 && msg.what == 3)
            {
                showReward();
            }
        }
    };

    public void showReward()
    {
        // The week number is days since the epoch divided by 7, the same value run compares
        // against. Storing it stops another reward until the week number increases.
        long newWeek = System.currentTimeMillis()/1000/86400/7;
        SharedPreferencesUtil.getInstance().putLong("last_reward_week", newWeek);

        // index is zero-based, so index 2 is shown as rank 3 with a reward of 90.
        HOFRewardDialog hofRewardDialog = new HOFRewardDialog(hallOfFrameActivity, "Congratulations! Your rank is " + (index + 1) + " in new songs last week, reward you " + reward);
        hofRewardDialog.show();
        // reward is 0 when index was outside 0..9, and that 0 is still passed to updateProperty.
        CommonGameService.updateProperty("coins", reward);
    }

    @Override
    public void run()
    {
        HOFService.getHOFSongsList();

        if(hofList != null)
        {
            // -1 means not found. It becomes the first row whose player_id equals this device's
            // id.
            index = -1;
            for(int i = 0; i< hofList.size(); i++)
            {
                HashMap<String, String> originalSong = hofList.get(i);
                // An empty entry ends the list, and no entry after it is shown.
                if(originalSong.size() == 0) break;
                HashMap<String, Object> item = new HashMap<String, Object>();
                // Serialized before the defaults below are added, so songDetail holds the entry
                // exactly as it was received.
                String song = CommonUtil.gson.toJson(originalSong);

                item.put("songDetail", song);

                if(!originalSong.containsKey("player_id")) originalSong.put("player_id", "none");
                // An entry without a nickname falls back to its author field; one without a
                // player_id gets "none".
                if(!originalSong.containsKey("nickname")) originalSong.put("nickname", originalSong.get("author"));

                item.put("player_id", originalSong.get("player_id"));
                if(originalSong.get("player_id").equals(Player.getDeviceId()))
                {
                    if(index == -1) index = i;
                }

                item.put("nickname", originalSong.get("nickname"));
                item.put("icon", originalSong.get("icon"));

                // loadSong fills SongDetail's static state, so the three getters below must run
                // after it and before the next entry is loaded.
                SongDetail.loadSong(song, null);

                item.put("flowers", SongDetail.getFlowers());
                item.put("songName", SongDetail.getOriginalName());
                item.put("songId", SongDetail.getId());

                data.add(item);
            }

            // Pads from the current row count; for example, 7 fetched rows take entries 7, 8 and
            // 9. Padded rows carry a rawId instead of a songDetail.
            if(data.size() < 10)
            {
                for(int i = data.size(); i < 10; i++)
                {
                    HashMap<String, Object> item = new HashMap<String, Object>();

                    HashMap<String, String> originalSong = beginningList.get(i);
                    item.put("flowers", 0);
                    item.put("player_id", "none");
                    item.put("nickname", originalSong.get("author"));
                    item.put("songName", originalSong.get("songName"));
                    item.put("songId", "none");
                    item.put("icon", originalSong.get("icon"));
                    // The raw resource name is the name and the author, lowercased and joined by
                    // an underscore, for example beatit_john.
                    item.put("rawId", CommonUtil.getRawId(originalSong.get("name").toLowerCase()+"_"+originalSong.get("author").toLowerCase()));
                    data.add(item);
                }
            }

            long lastWeek = SharedPreferencesUtil.getInstance().getLong("last_reward_week");
            long newWeek = System.currentTimeMillis()/1000/86400/7;

            // A reward is due only when the player appears in the list and the stored week is
            // older than the current week.
            if(index != -1 && newWeek > lastWeek)
            {
                handler.obtainMessage(3, index).sendToTarget();
            }
            else
            {
                handler.obtainMessage(1).sendToTarget();
            }
        }
        else
        {
            // No message is sent in this branch, so the handler never runs and the loading view is
            // left unchanged.
            CommonUtil.showNetworkProblem(hallOfFrameActivity);
        }
    }
}
