package com.bradetor.singasong.multi_player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bradetor.singasong.Friend;
import com.bradetor.singasong.Friends;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Background thread that polls the game list from the server every 15 seconds until stopped,
 * splitting games into "your turn" and "their turn" lists and handing UI work to the main thread.
 */
public class GameListUpdate extends Thread
{
    private GameListActivity gameListActivity;
    private boolean firstRun;
    /**
     * Read by the loop in run() and written from other threads through setIsRun; it is
     * volatile, so the loop sees a change at its next check.
     */
    private volatile boolean isRun;
    public List<HashMap<String,String>> gameList;


    public GameListUpdate(GameListActivity gameListActivity)
    {
        this.gameListActivity = gameListActivity;
        firstRun = true;
        isRun = true;
        // Replaced on each poll by whatever getGameList returns, so this wrapped list only holds
        // until the first request.
        gameList = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
    }


    public boolean isRun()
    {
        return isRun;
    }


    public void setIsRun(boolean isRun)
    {
        this.isRun = isRun;
    }


    /**
     * Bound to the main looper so views are touched only on the UI thread. what 0 shows a network
     * error, 1 is the first successful load, 2 is a later refresh.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    CommonUtil.showNetworkProblem(gameListActivity);
                    break;
                // Falls through into case 2 on purpose: the first load hides the loading view and
                // then does the same resizing as a refresh.
                case 1:
                    firstRun = false;
                    gameListActivity.loading.setVisibility(View.GONE);
                case 2:
                    // The rows built by run() replace the adapters' lists here on the UI thread,
                    // before notifyDataSetChanged below.
                    @SuppressWarnings("unchecked")
                    List<List<HashMap<String, Object>>> rows = (List<List<HashMap<String, Object>>>) msg.obj;
                    gameListActivity.mDataYourTurn.clear();
                    gameListActivity.mDataYourTurn.addAll(rows.get(0));
                    gameListActivity.mDataTheirTurn.clear();
                    gameListActivity.mDataTheirTurn.addAll(rows.get(1));
                    //height of one list item
                    float itemHeight = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight"));
                    //extra height below the list items
                    final int offset = 10;
                    int size;
                    ViewGroup.LayoutParams params;
                    //set listview height
                    size = gameListActivity.mDataYourTurn.size() > 2 ?
                            gameListActivity.mDataYourTurn.size() : 2;
                    params = gameListActivity.mListViewYourTurn.getLayoutParams();
                    params.height = CommonUtil.dp2px(offset) + (int) (size * itemHeight);
                    gameListActivity.mListViewYourTurn.setLayoutParams(params);
                    gameListActivity.adapterYourTurn.notifyDataSetChanged();
                    size = gameListActivity.mDataTheirTurn.size() > 2 ?
                            gameListActivity.mDataTheirTurn.size() : 2;
                    params = gameListActivity.mListViewTheirTurn.getLayoutParams();
                    params.height = CommonUtil.dp2px(offset) + (int) (size * itemHeight);
                    MyLog.debug("list width"+params.width, new Throwable().getStackTrace());
                    gameListActivity.mListViewTheirTurn.setLayoutParams(params);
                    gameListActivity.adapterTheirTurn.notifyDataSetChanged();
                    gameListActivity.scrollView.fullScroll(View.FOCUS_UP);
                    // Only the first load also smooth-scrolls to the top; refreshes rely on
                    // fullScroll alone.
                    if (msg.what == 1)
                        gameListActivity.scrollView.smoothScrollTo(0, 0);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };


    @Override
    public void run()
    {
        String timeStamp = null;
        long deltaTime;
        String[] turn;
        Friend hisDetail;
        boolean myTurn;
        int times;


        // Each pass makes one timestamp request and one game-list request, each tried up to 3
        // times before the thread gives up and stops.
        while(isRun)
        {
            //set request times = 0;
            times = 0;
            //Get timeStamp from server;
            do
            {
                timeStamp = CommonGameService.getTimeStamp();
                if (timeStamp == null && ++times >= 3)
                {
                    isRun = false;
                    break;
                }
            }
            while (timeStamp == null);

            //set request times = 0;
            times = 0;
            //call service
            do
            {
                gameList = CommonGameService.getGameList();
                if (gameList == null && ++times >= 3)
                {
                    isRun = false;
                    break;
                }
            }
            while (gameList == null);

            // Set either by a failed retry loop or from outside; the thread ends without touching
            // the lists, and the error message is shown only when a request failed.
            if (!isRun)
            {
                if (timeStamp == null || gameList == null) handler.obtainMessage(0).sendToTarget();
                return;
            }

            // Server time is taken as whole seconds and compared with each game's update_time
            // below.
            int time = Integer.parseInt(timeStamp);
            // The rows are built in new lists on this worker thread; the handler hands them to the
            // adapters on the UI thread.
            List<HashMap<String, Object>> yourTurn = new ArrayList<HashMap<String, Object>>();
            List<HashMap<String, Object>> theirTurn = new ArrayList<HashMap<String, Object>>();

            for (int i = 0; i < gameList.size(); i++)
            {
                HashMap<String,String> info = gameList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                String player = info.get("player");
                // "turn" holds who moves and the action, e.g. "player sing": turn[0] is the side,
                // turn[1] the button label.
                turn = info.get("turn").split(" ");
                myTurn = false;

                // This device may be either the player or the creator; the opponent is whichever
                // side this device is not.
                if (player.equals(Player.getDeviceId()))
                {
                    if (turn[0].equals("player")) myTurn = true;
                    hisDetail = Friends.getFriend(info.get("creator"));
                }
                else
                {
                    if (turn[0].equals("creator")) myTurn = true;
                    hisDetail = Friends.getFriend(info.get("player"));
                }

                //set delta time in seconds, if creater device is ahead of time than server
                //client will get negative value by subtraction, this may cause bug
                //when do comparison
                deltaTime = time - Integer.parseInt(info.get("update_time"));

                if (deltaTime < 0) deltaTime = 0;

                // Stored as an Integer because the sort comparators below cast it back to Integer.
                map.put("deltaTime", (int)deltaTime);
                // Keeps the index into gameList so a row can be mapped back to its server entry
                // after sorting.
                map.put("originalPosition", i);

                // Any exit value other than "0" shows the out message instead of the elapsed time.
                if (!info.get("exit").equals("0"))
                {
                    map.put("time", "player has out!");
                }
                else
                {
                    map.put("time", CommonUtil.ConvertDeltaTimeToString(deltaTime));
                }
                map.put("name", hisDetail.getName());
                map.put("icon", hisDetail.getIcon());
                // The server round starts at 0, so 1 is added for display; e.g. "2" is shown as
                // round 3.
                map.put("round", (Integer.parseInt(info.get("round")) + 1) + "");

                if (myTurn)
                {
                    map.put("button", turn[1]);
                    map.put("buttonBg", R.drawable.go_button);
                    if (turn[1].equals("sing")) map.put("move", "your move to sing");
                    else map.put("move", "your move to guess");
                    yourTurn.add(map);
                }
                else
                {
                    map.put("button", "remove");
                    map.put("buttonBg", R.drawable.remove_button);
                    map.put("move", "his move");
                    theirTurn.add(map);
                }
            }

            // Sorted by ascending deltaTime, so the most recently updated games come first; the
            // values are clamped to at least 0 above.
            Collections.sort(yourTurn, new Comparator<HashMap<String, Object>>()
            {
                @Override
                public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2)
                {
                    return (Integer)map1.get("deltaTime") - (Integer)map2.get("deltaTime");
                }
            });

            Collections.sort(theirTurn, new Comparator<HashMap<String, Object>>()
            {
                @Override
                public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2)
                {
                    return (Integer)map1.get("deltaTime") - (Integer)map2.get("deltaTime");
                }
            });

            //first run also hides the loading view and scrolls to the top,
            //later runs just refresh the lists;
            //an empty result is still valid and shows blank lists
            if (firstRun)
            {
                handler.obtainMessage(1, Arrays.asList(yourTurn, theirTurn)).sendToTarget();
            }
            else
            {
                handler.obtainMessage(2, Arrays.asList(yourTurn, theirTurn)).sendToTarget();
            }

            try
            {
                // wait needs this object's monitor; notify on this thread ends the wait early and
                // starts the next poll at once.
                synchronized (this)
                {
                    //wait for timing schedule
                    wait(15000);
                }
            }
            catch(Exception e)
            {
                isRun = false;
                MyLog.error(e.toString(), e.getStackTrace());
            }
        }
    }
}
