/*
 * Shows the Hall of Fame screen: a fixed-height list of songs, each row with its singer, icon,
 * flower count, a play button and a flower-vote button. The adapter binds rows from mDataHOF, and
 * a HOFListUpdate started on every resume fills that list. PlayMusicListener.playingPosition,
 * CommonUtil.musicPlayer and MyApplication.menuMusic are shared between screens. They decide which
 * row is drawn as playing and whether the menu music may resume. Votes are kept per song id in
 * SharedPreferencesUtil: 0 means the free flower is still open, 1 means the paid flower is open,
 * and 2 means voting is closed.
 */
package com.bradetor.singasong.hall_of_frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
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
import com.bradetor.singasong.SingSongActivity;
import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.animation.RotateAnimationForRecord;
import com.bradetor.singasong.dialog.CoinsStoreDialog;
import com.bradetor.singasong.dialog.FlowerAlertDialog;
import com.bradetor.singasong.dialog.HOFGuideDialog;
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

public class HallOfFrameActivity extends DoodleGame {
    public ListView mListViewHOF;
    /**
     * Each row is a map read by the adapter through the keys "nickname", "songId", "songName",
     * "flowers" and "icon", plus either "rawId" or "songDetail". A row that lacks a key read with
     * toString throws a NullPointerException while it binds.
     */
    public ArrayList<HashMap<String, Object>> mDataHOF;
    public HOFAdapter mAdapterHOF;

    /**
     * Static, so it always refers to the loading view of the most recently created instance of
     * this screen.
     */
    public static View loading;
    /**
     * Opens the sing screen in hall-of-fame mode like the microphone button does, but it also
     * finishes this activity, so going back from the sing screen does not return here.
     */
    public static OnClickListener goSingListener;

    public View microphone;
    public View clickMicrophone;
    public View guideBg;

    private SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_of_frame);

        loading = findViewById(R.id.Loading);
        Loading.initLoading(this);
        clickMicrophone = findViewById(R.id.ClickMicrophone);
        guideBg = findViewById(R.id.GuideBg);
        View listTop = findViewById(R.id.SuperStarTop);
        // The header height comes from the dimens table under "listTopHeight", given in dp and
        // converted to pixels.
        LayoutParams lp = listTop.getLayoutParams();
        lp.height = CommonUtil.dp2px(CommonUtil.dimens.get("listTopHeight").floatValue());
        listTop.setLayoutParams(lp);

        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();

        View HOFQuestion = findViewById(R.id.HOFQuestion);
        HOFQuestion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new HOFGuideDialog(HallOfFrameActivity.this).show();
            }
        });

        View button = findViewById(R.id.HOFActivity_ProductLibrary);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HallOfFrameActivity.this, ProductLibraryActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        microphone = findViewById(R.id.Microphone);
        microphone.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("hof", true);
                intent.setClass(HallOfFrameActivity.this, SingSongActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        View newSongs = findViewById(R.id.NewSongs);
        newSongs.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HallOfFrameActivity.this, NewHOFSongsActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        goSingListener = new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("hof", true);
                intent.setClass(HallOfFrameActivity.this, SingSongActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        };

        // The list is sized to whole rows plus 10 dp. If listItemHeight were 60, that gives 60 * 5
        // + 10 = 310 dp, or 60 * 4 + 10 = 250 dp when the screen ratio is below 1.4.
        mListViewHOF = (ListView) findViewById(R.id.ListView);
        lp = mListViewHOF.getLayoutParams();
        lp.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight").floatValue() * 5 + 10);
        if (MyApplication.ratio < 1.4) {
            lp.height = CommonUtil.dp2px(CommonUtil.dimens.get("listItemHeight").floatValue() * 4 + 10);
        }
        mListViewHOF.setLayoutParams(lp);

        mListViewHOF.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        mDataHOF = new ArrayList<HashMap<String, Object>>();

        // The adapter keeps this same list object, so rows later added to mDataHOF show up once
        // notifyDataSetChanged is called on it.
        mAdapterHOF = new HOFAdapter(this, mDataHOF);

        mListViewHOF.setAdapter(mAdapterHOF);
    }

    @Override
    protected void onPause() {
        // Leaving the screen silences every sound source: the menu music is paused and any song
        // preview is stopped.
        if (MyApplication.menuMusic.isPlaying())
            MyApplication.menuMusic.pause();

        CoinsAndBombs.finish();

        // The player is stopped and set to null. The null is what lets onWindowFocusChanged
        // restart the menu music later.
        if (CommonUtil.musicPlayer != null) {
            CommonUtil.musicPlayer.stop();
            CommonUtil.musicPlayer = null;
        }
        // -1 matches no row, so no row is drawn as playing after the list rebinds.
        PlayMusicListener.playingPosition = -1;

        // The loading view is shown while the screen is paused, so it is already visible when
        // onResume starts a new list load.
        loading.setVisibility(View.VISIBLE);

        super.onPause();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The menu music resumes only when the window gains focus, the music is not already
        // playing and no song preview player exists.
        if (hasFocus && !MyApplication.menuMusic.isPlaying() && CommonUtil.musicPlayer == null)
            MyApplication.menuMusic.start();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // This pairs with CoinsAndBombs.finish in onPause. A new HOFListUpdate is created and
        // started on each resume, so the list is reloaded every time the screen returns.
        CoinsAndBombs.init(this, new CommonClickListener(this).backWithoutDialogClickListener);
        super.onResume();

        HOFListUpdate hofListUpdate = new HOFListUpdate(this);
        hofListUpdate.start();
    }

    @Override
    protected void onStart() {
        View mainBg = findViewById(R.id.MainBackground);
        // The background drawable is fetched on each start and recycled in onStop, so the bitmap
        // is held only while the screen is visible.
        mainBg.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.recycleById(R.drawable.sing_song_bg);
        super.onStop();
    }


    /**
     * Binds the rows of mDataHOF to inner_hof_list views and wires each row's play and flower-vote
     * buttons.
     */
    public class HOFAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mData;

        public HOFAdapter(Context context, List<HashMap<String, Object>> data) {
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
         * voteTimes copies the vote count stored under the song id: 0 means a free vote is left, 1
         * means a paid vote is left, and 2 or more means voting is closed.
         */
        class HofListHolder extends PlayMusicViewHolder {
            ScaleButton button;
            TextView songName;
            ImageView icon;
            TextView playerName;
            TextView flowers;
            int voteTimes;
            View play;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HofListHolder holder;
            final HashMap<String, Object> hashRow = mData.get(position);
            String nickname = hashRow.get("nickname").toString();
            Typeface typeFace = FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf");
            final String songId = hashRow.get("songId").toString();
            // A view is inflated fresh when there is none to reuse, or when its tag is not a
            // HofListHolder.
            if (convertView == null || !(convertView.getTag() instanceof HofListHolder)) {
                convertView = mInflater.inflate(R.layout.inner_hof_list, parent, false);
                holder = new HofListHolder();
                holder.position = position;
                // The stored vote count is read only when a holder is first created. It is keyed
                // by the song id of the row bound at that moment.
                holder.voteTimes = sharedPreferencesUtil.getInt(songId);
                holder.play = convertView.findViewById(R.id.Play);
                holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
                holder.songName = (TextView) convertView.findViewById(R.id.SongName);
                holder.playerName = (TextView) convertView.findViewById(R.id.PlayerName);
                holder.flowers = (TextView) convertView.findViewById(R.id.Flowers);
                holder.songName.setTypeface(typeFace);
                holder.playerName.setTypeface(typeFace);
                holder.flowers.setTypeface(typeFace);
                holder.button = (ScaleButton) convertView.findViewById(R.id.Button);
                holder.progress = (ImageView) convertView.findViewById(R.id.Progress);
                holder.playButton = (ImageView) convertView.findViewById(R.id.PlayOrStop);
            } else {
                holder = (HofListHolder) convertView.getTag();
            }
            // Each bind attaches a new rotation animation. Only the row whose position equals
            // playingPosition gets the playing backgrounds and a resumed animation.
            RotateAnimationForRecord rotateAnimationForRecord = new RotateAnimationForRecord();
            holder.progress.setAnimation(rotateAnimationForRecord);
            if (position == PlayMusicListener.playingPosition) {
                holder.progress.setBackgroundResource(R.drawable.progress_play);
                holder.playButton.setBackgroundResource(R.drawable.stop_icon);
                rotateAnimationForRecord.resume();
            }

            holder.songName.setText(hashRow.get("songName").toString());
            holder.playerName.setText(nickname);
            holder.flowers.setText("flowers: " + hashRow.get("flowers").toString());

            // Rows that carry a "rawId" play that resource id through PlayMusicListener. Other
            // rows play from "songDetail", with the nickname passed along.
            if (hashRow.containsKey("rawId")) {
                holder.play.setOnClickListener(new PlayMusicListener(holder, (Integer) hashRow.get("rawId"), position));
            } else {
                holder.play.setOnClickListener(new PlayMusicListener(holder, hashRow.get("songDetail").toString(), hashRow.get("nickname").toString(), position));
            }
            UserAccountService.getIcon(holder.icon, hashRow.get("icon").toString());

            // The first tap (voteTimes 0) adds a flower for free. The second tap (voteTimes 1)
            // asks to pay 50 coins. From 2 on, the button is grey and cannot be clicked.
            if (holder.voteTimes < 2) {
                final HofListHolder finalHolder = holder;
                holder.button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        switch (finalHolder.voteTimes) {
                            case 0:
                                HOFService.addFlowers(songId);
                                // The flower count in the row map is parsed, incremented and
                                // written back, so the new value survives a rebind without a
                                // reload. For example, "7" becomes 8.
                                hashRow.put("flowers", Integer.parseInt(hashRow.get("flowers").toString()) + 1);
                                finalHolder.flowers.setText("flowers: " + hashRow.get("flowers").toString());
                                // The count 1 is persisted under the song id, so the next tap on
                                // this holder goes to the paid case.
                                sharedPreferencesUtil.putInt(songId, 1);
                                finalHolder.voteTimes++;
                                break;
                            case 1:
                                // The paid vote runs only if the user confirms in the dialog.
                                // Closing the dialog any other way leaves voteTimes at 1.
                                FlowerAlertDialog dialog = new FlowerAlertDialog(HallOfFrameActivity.this, "The flower worth 50", "You have 2 times everyday and only the first time is free, Continue?", R.drawable.yes_button, R.drawable.no_button) {
                                    public void doYes() {
                                        // With 49 coins the store dialog opens and nothing is
                                        // spent. With 50 coins, 50 are deducted, the flower is
                                        // added and the count is stored as 2.
                                        if (Player.getCoins() < 50) {
                                            new CoinsStoreDialog(HallOfFrameActivity.this).show();
                                        } else {
                                            CommonGameService.updateProperty("coins", -50);
                                            FlurryUtil.buyFlower();
                                            HOFService.addFlowers(songId);
                                            hashRow.put("flowers", Integer.parseInt(hashRow.get("flowers").toString()) + 1);
                                            finalHolder.flowers.setText("flowers: " + hashRow.get("flowers").toString());
                                            sharedPreferencesUtil.putInt(songId, 2);
                                            // After the paid vote the button turns grey and stops
                                            // taking clicks, matching what a rebind shows once
                                            // voteTimes is 2.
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

    /**
     * The guide counts as showing whenever the microphone hint is visible, whatever the state of
     * guideBg.
     */
    public boolean isGuideShowing() {
        return clickMicrophone.getVisibility() == View.VISIBLE;
    }

    public void hideGuide() {
        clickMicrophone.setVisibility(View.GONE);
        guideBg.setVisibility(View.GONE);
    }

    /**
     * Tapping either the hint or its backdrop closes the guide. Both views are made visible
     * together, and hideGuide hides both together.
     */
    public void showGuide() {
        clickMicrophone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuide();
            }
        });
        guideBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuide();
            }
        });
        clickMicrophone.setVisibility(View.VISIBLE);
        guideBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the guide is showing, Back only closes the guide and does not leave the screen.
        if (isGuideShowing())
            hideGuide();
        else
            super.onBackPressed();
    }
}
