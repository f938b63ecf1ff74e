/*
 * Screen that lists the hall-of-fame song history, where each row can be played and voted for with
 * flowers. onCreate sizes the header and list from CommonUtil.dimens, binds ProductAdapter to
 * mData and starts a ProductLibraryUpdate thread that fills mData on the main looper. Each bind
 * reads the song's stored vote count, keyed by song id, attaches a new PlayMusicListener and draws
 * the playing or stopped look from PlayMusicListener.playingPosition. The lifecycle methods share
 * the menu music and CommonUtil.musicPlayer with the listeners: onPause stops both, and regaining
 * focus restarts the menu music only when no song player exists.
 */
package com.bradetor.singasong.hall_of_frame;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductLibraryActivity extends DoodleGame {

    public ListView mListView;
    public ArrayList<HashMap<String, Object>> mData;
    public ProductAdapter mAdapter;
    private ProductLibraryUpdate productLibraryUpdate;
    /**
     * Static so that ProductLibraryUpdate can reach it by class name; it is assigned in onCreate
     * before the loader thread starts.
     */
    public static View loading;
    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Binds each row map, which the loader builds with keys such as songId, songName, flowers and
     * lastWeek, to an inner_hof_list row.
     */
    public class ProductAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * The same list object that the activity passes in as its own mData, so changes made there
         * show up after notifyDataSetChanged.
         */
        private List<HashMap<String, Object>> mData;

        public ProductAdapter(final Context context,
                              List<HashMap<String, Object>> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        /**
         * Extends PlayMusicViewHolder so the holder itself can be handed to PlayMusicListener.
         */
        class ViewHolder extends PlayMusicViewHolder {
            ScaleButton button;
            TextView songName;
            TextView playerName;
            TextView flowers;
            ImageView icon;
            View play;
            /**
             * The flowers given to this row's song: 0 means the free vote is unused, 1 means the
             * paid vote remains, 2 means none remain.
             */
            int voteTimes;
            ImageView tag;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            final HashMap<String, Object> hashRow = mData.get(position);

            // Rows below position 10 are always inflated fresh, and later rows reuse the recycled
            // view's holder; for example, position 3 inflates again, while position 12 reuses one.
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

                // One heavy font is applied to all three text fields; it is done only on inflate
                // because a reused holder keeps it.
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
            // The stored count is keyed by song id. It is read on every bind, so a recycled holder
            // takes the count of the row it now shows.
            holder.voteTimes = sharedPreferencesUtil.getInt(hashRow.get("songId").toString());
            holder.position = position;

            RotateAnimationForRecord runAnim = new RotateAnimationForRecord();
            // Each bind attaches a new RotateAnimationForRecord, which PlayMusicListener's play
            // and stop cast back from getAnimation.
            holder.progress.setAnimation(runAnim);
            // Restores the playing look for the row whose song is playing, and the stopped look
            // for the others.
            if(position == PlayMusicListener.playingPosition){
                holder.progress.setBackgroundResource(R.drawable.progress_play);
                holder.playButton.setBackgroundResource(R.drawable.stop_icon);
                runAnim.resume();
            }else{
                holder.progress.setBackgroundResource(R.drawable.progress_stop);
                holder.playButton.setBackgroundResource(R.drawable.play_icon);
            }

            // The cast needs lastWeek to be a Boolean, which the loader always stores.
            if((Boolean)hashRow.get("lastWeek")){
                holder.tag.setVisibility(View.VISIBLE);
            }else{
                holder.tag.setVisibility(View.GONE);
            }

            String nickname = hashRow.get("nickname").toString();
            UserAccountService.getIcon(holder.icon, hashRow.get("icon").toString());
            holder.songName.setText(hashRow.get("songName").toString());
            holder.playerName.setText(nickname);

            holder.flowers.setText("flowers: " + hashRow.get("flowers").toString());
            // A new listener is created on each bind and captures this holder, whose position was
            // just updated, so playback reads the row's current position.
            holder.play.setOnClickListener(new PlayMusicListener(holder, hashRow.get("songDetail").toString(), hashRow.get("nickname").toString(), position));

            // vote button
            if (holder.voteTimes < 2) {
                // A vote remains while the count is below 2: the first flower is free, the second
                // costs 50 coins, and after that the button is grayed out.
                final ViewHolder finalHolder = holder;
                holder.button.setSrc(R.drawable.flower);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the holder's live count, which earlier taps may have raised since
                        // the bind.
                        switch (finalHolder.voteTimes) {
                            case 0:
                                HOFService.addFlowers(hashRow.get("songId").toString());
                                // The flower count is parsed from its string or Integer form and
                                // stored back as an Integer; for example, "12" becomes 13.
                                hashRow.put("flowers", Integer.parseInt(hashRow.get("flowers").toString()) + 1);

                                finalHolder.flowers.setText("flowers: " + hashRow.get("flowers").toString());
                                // Storing 1 under the song id makes later binds offer the paid
                                // vote.
                                sharedPreferencesUtil.putInt(hashRow.get("songId").toString(), 1);
                                finalHolder.voteTimes++;
                                break;
                            case 1:
                                // The second vote asks for confirmation before spending coins.
                                new FlowerAlertDialog(ProductLibraryActivity.this, "The flower worth 50", "You have 2 times everyday and only the first time is free, Continue?", R.drawable.yes_button, R.drawable.no_button) {
                                    @Override
                                    public void doYes() {
                                        if (Player.getCoins() < 50) {
                                            // With fewer than 50 coins, only the store opens; the
                                            // count stays 1, so the next tap asks again.
                                            new CoinsStoreDialog(ProductLibraryActivity.this).show();
                                        } else {
                                            CommonGameService.updateProperty("coins", -50);
                                            FlurryUtil.buyFlower();
                                            HOFService.addFlowers(hashRow.get("songId").toString());
                                            hashRow.put("flowers", Integer.parseInt(hashRow.get("flowers").toString()) + 1);

                                            finalHolder.flowers.setText("flowers: " + hashRow.get("flowers").toString());
                                            // Storing 2 under the song id keeps the button gray on
                                            // later binds.
                                            sharedPreferencesUtil.putInt(hashRow.get("songId").toString(), 2);
                                            finalHolder.button.setSrc(R.drawable.flower_gray);
                                            finalHolder.button.setClickable(false);
                                            finalHolder.voteTimes++;
                                        }
                                    }
                                }.show();
                                break;
                        }
                    }
                });
            } else {
                // A stored count of 2 or more leaves the button gray and not clickable.
                holder.button.setSrc(R.drawable.flower_gray);
                holder.button.setClickable(false);
            }

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_library);

        loading = findViewById(R.id.Loading);
        Loading.initLoading(this);

        View listTop = findViewById(R.id.SuperStarTop);
        ViewGroup.LayoutParams par = listTop.getLayoutParams();
        // The listTopHeight and songsListHeight keys must be present in CommonUtil.dimens, because
        // a missing key gives null here.
        par.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
        listTop.setLayoutParams(par);

        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();

        mListView = (ListView) findViewById(R.id.ListView);
        par = mListView.getLayoutParams();
        par.height = CommonUtil.dp2px(CommonUtil.dimens.get("songsListHeight").floatValue());
        mListView.setLayoutParams(par);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        mData = new ArrayList<HashMap<String, Object>>();
        mAdapter = new ProductAdapter(this, mData);
        mListView.setAdapter(mAdapter);

        // Started only after the adapter is attached, because the loader's handler fills mData and
        // notifies mAdapter.
        productLibraryUpdate = new ProductLibraryUpdate(this);
        productLibraryUpdate.start();
    }

    @Override
    protected void onResume() {
        CoinsAndBombs.init(this, new CommonClickListener(this).backWithoutDialogClickListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (MyApplication.menuMusic.isPlaying()) {
            MyApplication.menuMusic.pause();
        }
        CoinsAndBombs.finish();

        // The player is stopped and released whether it plays or is still preparing.
        if(CommonUtil.musicPlayer != null){
            CommonUtil.musicPlayer.stop();
            CommonUtil.musicPlayer = null;
        }

        // Clearing this makes rows bind with the stopped look on return.
        PlayMusicListener.playingPosition = -1;
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The menu music restarts only when no song player exists, so it doesn't play over a
            // song.
            if (!MyApplication.menuMusic.isPlaying() && CommonUtil.musicPlayer == null) {
                MyApplication.menuMusic.start();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        View view = findViewById(R.id.MainBackground);
        // The background set here is recycled in onStop, so each start sets it again.
        view.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));

        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.recycleById(R.drawable.sing_song_bg);
        super.onStop();
    }
}
