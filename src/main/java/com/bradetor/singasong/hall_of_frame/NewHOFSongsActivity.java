/*
 * Shows a pageable list of newly added Hall of Fame songs in an XListView, with the same play and
 * flower-vote rows as the main Hall of Fame screen. onResume resets page to 0 and starts a
 * NewHOFSongsUpdate. Each pull-to-load in the list starts another one through onLoadMore. onPause
 * clears the static NewHOFSongsUpdate.hofSongs list, stops any song preview and sets
 * playingPosition to -1. Votes per song id are kept in SharedPreferencesUtil with the same 0, 1
 * and 2 meaning as on the main screen. Rows flagged "lastWeek" get a "new" tag.
 */
package com.bradetor.singasong.hall_of_frame;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetor.singasong.CoinsAndBombs;
import com.bradetor.singasong.CommonClickListener;
import com.bradetor.singasong.DoodleGame;
import com.bradetor.singasong.MyApplication;
import com.bradetor.singasong.Player;
import com.bradetor.singasong.R;
import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.animation.RotateAnimationForRecord;
import com.bradetor.singasong.dialog.CoinsStoreDialog;
import com.bradetor.singasong.dialog.FlowerAlertDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.HOFService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.ScaleButton;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewHOFSongsActivity extends DoodleGame implements XListView.IXListViewListener {
    public XListView mListView;
    public ArrayList<HashMap<String, Object>> mData;
    public NewSongsAdapter mAdapter;
    /**
     * This field is public and is reset to 0 on every resume, before the first load of that visit
     * is started.
     */
    public int page;
    public static View loading;

    private NewHOFSongsUpdate newHOFSongsUpdate;
    private SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    public void onLoadMore() {
        newHOFSongsUpdate = new NewHOFSongsUpdate(this);
        newHOFSongsUpdate.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hof_songs);

        loading = findViewById(R.id.Loading);
        Loading.initLoading(this);
        View listTop = findViewById(R.id.SuperStarTop);
        LayoutParams lp = listTop.getLayoutParams();
        lp.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
        listTop.setLayoutParams(lp);

        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();

        mListView = (XListView) findViewById(R.id.ListView);
        // Pull-to-load must be enabled and this activity registered as listener, or onLoadMore is
        // never called.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        lp = mListView.getLayoutParams();
        // The list height comes from the dimens table under "songsListHeight", converted from dp
        // to pixels.
        lp.height = CommonUtil.dp2px(CommonUtil.dimens.get("songsListHeight").floatValue());
        mListView.setLayoutParams(lp);

        mData = new ArrayList<HashMap<String, Object>>();

        mAdapter = new NewSongsAdapter(this, mData);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        // page is set to 0 before the update is created and started, so each visit begins again
        // from the first page.
        page = 0;
        CoinsAndBombs.init(this, new CommonClickListener(this).backWithoutDialogClickListener);
        newHOFSongsUpdate = new NewHOFSongsUpdate(this);
        newHOFSongsUpdate.start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The static hofSongs list is emptied and the adapter notified, so the list redraws before
        // the screen is left.
        NewHOFSongsUpdate.hofSongs.clear();
        mAdapter.notifyDataSetChanged();
        if (MyApplication.menuMusic.isPlaying()) {
            MyApplication.menuMusic.pause();
        }

        CoinsAndBombs.finish();

        // The player is stopped and dropped whether it plays, is paused or still loads, so the
        // menu music can start again in onWindowFocusChanged.
        if (CommonUtil.musicPlayer != null) {
            CommonUtil.musicPlayer.stop();
            CommonUtil.musicPlayer = null;
        }
        // Setting playingPosition to -1 stops any row from being drawn as playing when the list is
        // next bound.
        PlayMusicListener.playingPosition = -1;
        super.onPause();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The menu music restarts on focus only if it is not already playing and no song preview
        // player exists.
        if (hasFocus && !MyApplication.menuMusic.isPlaying() && CommonUtil.musicPlayer == null)
            MyApplication.menuMusic.start();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        View mainBg = findViewById(R.id.MainBackground);
        // The background is set on each start and recycled in onStop, so it is held only while the
        // screen is visible.
        mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.recycleById(R.drawable.sing_song_bg);
        super.onStop();
    }


    /**
     * Binds mData rows to inner_hof_list views, using the same keys as the main Hall of Fame
     * adapter, plus a Boolean "lastWeek" key.
     */
    public class NewSongsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mData;

        public NewSongsAdapter(Context context, List<HashMap<String, Object>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Adds the "new" tag image and a vote count to the shared play-state holder.
         */
        class ViewHolder extends PlayMusicViewHolder {
            TextView songName;
            ImageView icon;
            TextView playerName;
            TextView flowers;
            ScaleButton button;
            ImageView tag;
            int voteTimes;
            View play;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, Object> item = mData.get(position);
            ViewHolder holder;
            // The first ten positions always inflate a new view. Only rows at position 10 or later
            // reuse convertView and the holder stored in its tag.
            if (convertView == null || position < 10) {
                convertView = mInflater.inflate(R.layout.inner_hof_list, parent, false);
                holder = new ViewHolder();

                holder.tag = (ImageView) convertView.findViewById(R.id.NewTag);
                holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
                holder.songName = (TextView) convertView.findViewById(R.id.SongName);
                holder.playerName = (TextView) convertView.findViewById(R.id.PlayerName);
                holder.flowers = (TextView) convertView.findViewById(R.id.Flowers);
                holder.play = convertView.findViewById(R.id.Play);
                holder.button = (ScaleButton) convertView.findViewById(R.id.Button);
                Typeface typeFace = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
                holder.songName.setTypeface(typeFace);
                holder.playerName.setTypeface(typeFace);
                holder.flowers.setTypeface(typeFace);
                holder.progress = (ImageView) convertView.findViewById(R.id.Progress);
                holder.playButton = (ImageView) convertView.findViewById(R.id.PlayOrStop);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The vote count is read on every bind, so a reused view takes the count of the song
            // it now shows.
            holder.voteTimes = sharedPreferencesUtil.getInt(item.get("songId").toString());
            // The holder's position is updated on every bind, so play state is checked against the
            // row the view shows now.
            holder.position = position;
            RotateAnimationForRecord rotateAnimationForRecord = new RotateAnimationForRecord();
            holder.progress.setAnimation(rotateAnimationForRecord);
            // Rows that are not playing are set back to the stopped images, so a reused view does
            // not keep the playing look of an earlier row.
            if (position == PlayMusicListener.playingPosition) {
                holder.progress.setBackgroundResource(R.drawable.progress_play);
                holder.playButton.setBackgroundResource(R.drawable.stop_icon);
                rotateAnimationForRecord.resume();
            } else {
                holder.progress.setBackgroundResource(R.drawable.progress_stop);
                holder.playButton.setBackgroundResource(R.drawable.play_icon);
            }

            // "lastWeek" is unboxed from Boolean. A row without that key throws a
            // NullPointerException here.
            if ((Boolean) item.get("lastWeek"))
                holder.tag.setVisibility(View.VISIBLE);
            else
                holder.tag.setVisibility(View.GONE);

            String nickname = item.get("nickname").toString();
            UserAccountService.getIcon(holder.icon, item.get("icon").toString());
            holder.songName.setText(item.get("songName").toString());
            holder.playerName.setText(nickname);
            holder.flowers.setText("flowers: " + item.get("flowers").toString());
            holder.play.setOnClickListener(new PlayMusicListener(holder, item.get("songDetail").toString(), item.get("nickname").toString(), position));

            // The flower image is set back explicitly because a reused view may still carry the
            // grey image of a song that has already been voted on.
            if (holder.voteTimes < 2) {
                final ViewHolder finalHolder = holder;
                holder.button.setSrc(R.drawable.flower);
                holder.button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        switch (finalHolder.voteTimes) {
                            case 0:
                                HOFService.addFlowers(item.get("songId").toString());
                                // The flower count in the row map is parsed, incremented and
                                // written back. For example, "12" becomes 13, and the new value
                                // stays if the row is bound again.
                                item.put("flowers", Integer.parseInt(item.get("flowers").toString()) + 1);
                                finalHolder.flowers.setText("flowers: " + item.get("flowers").toString());
                                // The count 1 is persisted under the song id, so the next tap on
                                // this song asks for payment instead.
                                sharedPreferencesUtil.putInt(item.get("songId").toString(), 1);
                                finalHolder.voteTimes++;
                                break;
                            case 1:
                                // Nothing is spent unless the user confirms in the dialog. Closing
                                // it another way leaves voteTimes at 1.
                                FlowerAlertDialog dialog = new FlowerAlertDialog(NewHOFSongsActivity.this, "The flower worth 50", "You have 2 times everyday and only the first time is free, Continue?", R.drawable.yes_button, R.drawable.no_button) {
                                    public void doYes() {
                                        // With 30 coins the store dialog opens and no vote is
                                        // cast. With 80 coins, 50 are deducted, leaving 30, the
                                        // flower is added and the count is stored as 2.
                                        if (Player.getCoins() < 50) {
                                            new CoinsStoreDialog(NewHOFSongsActivity.this).show();
                                        } else {
                                            CommonGameService.updateProperty("coins", -50);
                                            FlurryUtil.buyFlower();
                                            HOFService.addFlowers(item.get("songId").toString());
                                            item.put("flowers", Integer.parseInt(item.get("flowers").toString()) + 1);
                                            finalHolder.flowers.setText("flowers: " + item.get("flowers").toString());
                                            sharedPreferencesUtil.putInt(item.get("songId").toString(), 2);
                                            // The button turns grey and is made unclickable, the
                                            // same state that a bind shows once voteTimes is 2 or
                                            // more.
                                            finalHolder.button.setSrc(R.drawable.flower_gray);
                                            finalHolder.button.setClickable(false);
                                            finalHolder.voteTimes++;
                                        }
                                    }
                                };
                                dialog.show();
                                break;
                        }
                    }
                });
            } else {
                holder.button.setSrc(R.drawable.flower_gray);
                holder.button.setClickable(false);
            }
            return convertView;
        }
    }
}
