/*
 * Runs one round of a song-guessing game: shuffled letter tiles fill a grid, the player taps them
 * into a row of answer slots as long as the song name, and once every slot is filled the guess is
 * compared with the lowercased name. Two lists of string maps back the two grids through
 * SimpleAdapters that share one ViewBinder. Each filled slot keeps the index of the tile it came
 * from, so tapping it sends the letter back to that tile. A record view switches between static
 * play and pause listeners to drive a MusicPlayer and the styli and record animations. The static
 * initializer runs during onCreate and the static callBack runs in finish(), so both must be set
 * before the activity starts; a hidden give-up button marks a single game, which keeps a
 * per-second timer saved under "single_time".
 */
package com.bradetor.singasong;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bradetor.singasong.animation.Loading;
import com.bradetor.singasong.animation.RotateAnimationForRecord;
import com.bradetor.singasong.animation.RotateAnimationForStyli;
import com.bradetor.singasong.animation.RotateTranslateSet;
import com.bradetor.singasong.dialog.BombsStoreDialog;
import com.bradetor.singasong.dialog.CommonDialog;
import com.bradetor.singasong.service.CommonGameService;
import com.bradetor.singasong.service.UserAccountService;
import com.bradetor.singasong.util.CommonUtil;
import com.bradetor.singasong.util.Executable;
import com.bradetor.singasong.util.FlurryUtil;
import com.bradetor.singasong.util.FontManager;
import com.bradetor.singasong.util.MusicPlayer;
import com.bradetor.singasong.util.MyLog;
import com.bradetor.singasong.util.RoundProgressBar;
import com.bradetor.singasong.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GuessSongActivity extends DoodleGame {

    /**
     * Built in onCreate: a single game plays a raw resource, otherwise it is given playTime. Set
     * to null in onDestroy, and the listeners check for null before using it.
     */
    public MusicPlayer musicPlayer;

    /**
     * Shows the answer slots, backed by arrayListForGuessBuffer; letterGrid below shows the tiles,
     * backed by arrayList.
     */
    private GridView guessBufferGrid;
    private GridView letterGrid;

    /**
     * In a single game MyTimerTask writes the elapsed mm:ss here; otherwise it is handed to the
     * MusicPlayer.
     */
    public TextView playTime;

    public View shuffleButton;
    public View dropButton;
    public View eraseButton;
    public View backButton;

    /**
     * Carries mRotateAnimationForRecord, which is paused and resumed instead of restarted.
     */
    private View record;

    /**
     * First-run tutorial image; each tap moves it to the next guide_step drawable.
     */
    private ImageView guessGuide;
    /**
     * Set clickable while a full guess is being judged, and set back to unclickable 2 s after a
     * wrong guess.
     */
    private View coverGuessArea;
    /**
     * Made visible for 900 ms while frameAnimation plays; frameAnimation is null if loading its
     * frames failed, so every use checks it.
     */
    private View animForBomb;
    private AnimationDrawable frameAnimation;
    private RelativeLayout relativeLayout;
    /**
     * Static so that the static performPause can reach it; each onCreate replaces it.
     */
    private static RotateAnimationForRecord mRotateAnimationForRecord;
    /**
     * These static views are read by the static setPlayEnabled and performPause, so they point at
     * the views of the most recently created activity.
     */
    public static View recordView;
    public static View styliImageViewPlay;
    public static View styliImageViewPause;
    /**
     * Only its layout params are used, as the size template for each flying tile image.
     */
    private ImageView imageViewForAnim;
    /**
     * Hidden by setPlayEnabled once the player is ready; onResume uses its visibility to tell
     * whether the player has been prepared yet.
     */
    public static View loading;

    /**
     * One map per tile; "ItemText" holds a lowercase letter, or "blank" for a tile that has been
     * placed in a slot or removed by a bomb.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    /**
     * One map per character of the song name; "ItemText" is the letter shown or "blank", and
     * "Position" is the arrayList index of the source tile, or "-1" when the slot is empty.
     */
    private ArrayList<HashMap<String, String>> arrayListForGuessBuffer;
    private SimpleAdapter letterGridSimpleAdapter;
    private SimpleAdapter guessSimpleAdapter;
    private StringBuffer guessName;

    /**
     * Deep copy of the tile layout that the erase button restores; eraseUselessLetters replaces it
     * with the reduced layout.
     */
    private ArrayList<HashMap<String, String>> arrayListBackup;

    /**
     * Created on the main thread in onCreate, so the delayed UI updates it posts run there.
     */
    public static Handler mHandler;

    /**
     * Number of filled slots; when it reaches the slot count the letter grid is disabled and the
     * guess is judged.
     */
    private int guessCount = 0;

    /**
     * Started when the guess matches the song name.
     */
    public Class rightActivity;

    /**
     * Started when the player confirms giving up.
     */
    public Class wrongActivity;

    /**
     * Runs with this activity inside every finish(), whichever path called it.
     */
    public static Executable callBack;

    /**
     * Runs in onCreate after the back and give-up buttons are looked up and before their
     * visibility is checked.
     */
    public static Executable initializer;

    /**
     * True when the initializer leaves the give-up button invisible.
     */
    private boolean isSingleGame = false;

    /**
     * Seconds counted in a single game; it is capped at 5999, saved on pause and reported through
     * Player.setTimeUsed in finish().
     */
    public int singleTime;

    /**
     * Seconds counted since the player was last prepared; it is reset only in onPrepared, and
     * after it passes 600 the activity finishes.
     */
    public int runTime;

    /**
     * -1 while undecided, 0 after giving up, 1 after a correct guess; a wrong guess leaves it
     * unchanged.
     */
    public int result = -1;

    public static void setCallBack(Executable callBack) {
        GuessSongActivity.callBack = callBack;
    }

    public static void setInitializer(Executable initializer) {
        GuessSongActivity.initializer = initializer;
    }

    /**
     * Only used in a single game; onPause cancels it and sets it to null, and onResume makes a new
     * one.
     */
    public Timer timer;

    /**
     * Epoch seconds at the moment playback was last started.
     */
    public int startTime;

    /**
     * Starts at 1 and is raised before each load, so taps show guide_step_2 through guide_step_7
     * and the seventh tap ends the guide.
     */
    private int guideCount;

    /**
     * In a single game the counted time is reported first, so callBack already sees it. callBack
     * must be non-null, because it is called without a check.
     */
    @Override
    public void finish() {
        if(isSingleGame){
            Player.setTimeUsed(singleTime);
        }
        callBack.execute(this);
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below a MyApplication.ratio of 1.61, density and scaledDensity are cut to 85% before the
        // layout is inflated, so dp and sp sizes shrink; for example a density of 2.0 becomes 1.7.
        if (MyApplication.ratio < 1.61) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            dm.density *= 0.85F;
            dm.scaledDensity *= 0.85F;
        }

        setContentView(R.layout.activity_guess_song);

        Loading.initLoading(this);
        coverGuessArea = findViewById(R.id.CoverGuessArea);

        letterGrid = (GridView) findViewById(R.id.GuessSongsActivity_LetterGrid);
        // Returning true for ACTION_MOVE consumes drags so the grid cannot scroll, while down and
        // up events still reach it, so taps keep working.
        letterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        guessGuide = (ImageView) findViewById(R.id.GuessGuide);

        loading = findViewById(R.id.Loading);
        animForBomb = findViewById(R.id.AnimForBomb);
        record = findViewById(R.id.record);
        mRotateAnimationForRecord = new RotateAnimationForRecord();
        record.setAnimation(mRotateAnimationForRecord);

        backButton = findViewById(R.id.BackButton);
        dropButton = findViewById(R.id.GiveUp);

        // Must run before the give-up visibility check below, because that check is what decides
        // whether this is a single game.
        initializer.execute(this);

        // singleTime is loaded so the single-game clock continues from the stored value.
        if (dropButton.getVisibility() == View.INVISIBLE) {
            isSingleGame = true;
            singleTime = SharedPreferencesUtil.getInstance().getInt("single_time");
        }

        frameAnimation = new AnimationDrawable();

        // Six frames of 150 ms each make 900 ms, which matches the 900 ms delay that hides
        // animForBomb. If loading fails, the animation is dropped and the bomb still works without
        // it.
        try{
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_1), 150);
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_2), 150);
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_3), 150);
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_4), 150);
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_5), 150);
            frameAnimation.addFrame(getResources().getDrawable(R.drawable.bomb_6), 150);
            animForBomb.setBackgroundDrawable(frameAnimation);
        }
        catch(Throwable e){
            frameAnimation = null;
            System.gc();
            MyLog.error(e.toString(),e.getStackTrace());
        }
        // A new handler is made on every onCreate and replaces the static one.
        mHandler = new Handler();

        final TextView bombText = (TextView) findViewById(R.id.BombText);
        bombText.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));
        // With bombs available, this removes the filler tiles, takes one bomb and hides the
        // button, so only one bomb can be used in this activity; with none left it opens the
        // store.
        bombText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Player.getBombs() > 0){
                    eraseUselessLetters();
                    // should reduce the bomb number.
                    CommonGameService.updateProperty("bombs",-1);
                    bombText.setVisibility(View.INVISIBLE);
                }
                else{
                    new BombsStoreDialog(GuessSongActivity.this).show();
                }
            }
        });

        TextView round = (TextView) findViewById(R.id.Round);
        round.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

        TextView tv = (TextView) findViewById(R.id.GuessSongsActivity_Author);
        Friend friend = Friends.getFriend(SongDetail.getAuthor());
        tv.setTypeface(FontManager.getTypeFaceByAddress("franklin_gothic_heavy.ttf"));

        View icon = findViewById(R.id.Icon);
        // For a known friend the round comes from the current game's "round" value plus one;
        // otherwise nextInt(6)+1 picks icon_1 to icon_6 at random and Player's round plus one is
        // shown.
        if(friend != null){
            UserAccountService.getIcon((ImageView) icon, friend.getIcon());
            tv.setText("    You are guessing\n" + friend.getName() + "'s song");
            round.setText(""+(Integer.parseInt(GameState.getCurrentGame().get("round"))+1));
        }
        else{
            Random random = new Random();
            int i = random.nextInt(6)+1;
            UserAccountService.getIcon((ImageView) icon, "icon_"+i+".png");
            tv.setText("    You are guessing\n" + SongDetail.getAuthor() + "'s song");
            round.setText(""+(Player.getRound()+1));
        }

        recordView = findViewById(R.id.RecordView);
        styliImageViewPlay = findViewById(R.id.styli_play);
        styliImageViewPause = findViewById(R.id.styli_pause);
        // Playback starts in the paused state, so only the pause styli image is shown.
        styliImageViewPlay.setVisibility(View.INVISIBLE);

        dropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes marks the round as given up, goes to wrongActivity with a fade and finishes;
                // No just closes the dialog.
                CommonDialog commonDialog = new CommonDialog(GuessSongActivity.this, "GIVE UP?",
                        "Round will end!", R.drawable.yes_button, R.drawable.no_button){
                    @Override
                    public void doYes() {
                        result = 0;
                        Intent intent = new Intent();
                        intent.setClass(GuessSongActivity.this, wrongActivity);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        finish();
                    }

                    @Override
                    public void doNo() {
                    }
                };
                commonDialog.show();
            }
        });

        shuffleButton = findViewById(R.id.GuessSongsActivity_Shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank tiles are shuffled and written back into non-blank indices, so
                // blanks keep their positions and the "Position" values stored in slots stay
                // valid. Example: [a, blank, b, c] with tiles shuffled to [c, a, b] becomes [c,
                // blank, a, b].
                ArrayList<HashMap<String, String>> tiles = new ArrayList<HashMap<String, String>>();
                for (HashMap<String, String> hashMap : arrayList) {
                    if (!hashMap.get("ItemText").equals("blank")) {
                        tiles.add(hashMap);
                    }
                }
                CommonUtil.shuffleArray(tiles);
                for (int i = 0, j = 0; i < arrayList.size(); i++) {
                    if (!arrayList.get(i).get("ItemText").equals("blank")) {
                        arrayList.set(i, tiles.get(j++));
                    }
                }
                MyApplication.soundPlayer.play(R.raw.shuffle);
                letterGridSimpleAdapter.notifyDataSetChanged();
            }
        });

        imageViewForAnim = (ImageView) findViewById(R.id.GuessSongsActivity_ImageViewForAnim);

        guessCount = 0;

        arrayList = new ArrayList<HashMap<String, String>>();
        arrayListForGuessBuffer = new ArrayList<HashMap<String, String>>();

        eraseButton = findViewById(R.id.GuessSongsActivity_Erase);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the backup so that later edits to the tiles never change the stored
                // backup.
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, String>> backup = (ArrayList<HashMap<String, String>>) CommonUtil
                        .deepCopy(arrayListBackup, new TypeToken<ArrayList<HashMap<String, String>>>() {
                        }.getType());
                // arrayList is refilled in place, because letterGridSimpleAdapter holds this same
                // list object.
                arrayList.clear();
                for (HashMap<String, String> hashMap : arrayListForGuessBuffer) {
                    hashMap.put("ItemText", "blank");
                    hashMap.put("Position", "-1");
                }
                // Every slot is emptied, so the count restarts at zero and the letter grid is
                // re-enabled below.
                guessCount = 0;
                for (HashMap<String, String> hashMap : backup) {
                    arrayList.add(hashMap);
                }
                guessSimpleAdapter.notifyDataSetChanged();
                letterGridSimpleAdapter.notifyDataSetChanged();
                letterGrid.setEnabled(true);
            }
        });

        guessName = new StringBuffer();
        // The length is fixed to the song name, so setCharAt can write to any slot index.
        guessName.setLength(SongDetail.getName().length());
        // One empty slot is made for each character of the song name.
        for (int i = 0; i < SongDetail.getName().length(); i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ItemText", "blank");
            hashMap.put("Position", "-1");
            arrayListForGuessBuffer.add(hashMap);
        }

        // The tiles are the lowercase name characters plus random letters up to 24 in all,
        // shuffled. nextInt()%26+97 gives 'a' to 'z'. A name of 24 or more characters gets no
        // filler.
        ArrayList<Character> beginningArray = new ArrayList<Character>();
        for (char c : SongDetail.getName().toLowerCase().toCharArray()) {
            beginningArray.add(c);
        }
        while (beginningArray.size() < 24) {
            beginningArray.add((char) (Math.abs(CommonUtil.random.nextInt()) % 26 + 97));
        }
        CommonUtil.shuffleArray(beginningArray);
        for (Character character : beginningArray) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ItemText", "" + character);
            arrayList.add(hashMap);
        }

        // Both adapters bind "ItemText" to an image view; the shared viewBinder below does the
        // binding instead of the default text binding.
        letterGridSimpleAdapter = new SimpleAdapter(this, arrayList,
                R.layout.inner_letter_grid, new String[]{
                "ItemText",}, new int[]{R.id.LetterGridItem_ImageView,});
        guessSimpleAdapter = new SimpleAdapter(this, arrayListForGuessBuffer,
                R.layout.inner_guess_buffer, new String[]{
                "ItemText",}, new int[]{R.id.GuessBufferItem_ImageView,});

        SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The drawable id is stored as the view's tag so the tap handlers can give the
                // flying image the same picture.
                int id = CommonUtil.getDrawableId(data.toString());
                view.setTag(id);
                ((ImageView) view).setImageResource(id);
                // A blank slot shows no image but stays visible, while a blank tile is hidden but
                // keeps its grid cell so the other tiles do not move.
                if (data.toString().equals("blank")) {
                    if (view.getId() == R.id.GuessBufferItem_ImageView) {
                        ((ImageView) view).setImageResource(0);
                    }
                    else {
                        view.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                // Returning true tells SimpleAdapter that the binding is done.
                return true;
            }
        };

        letterGridSimpleAdapter.setViewBinder(viewBinder);
        guessSimpleAdapter.setViewBinder(viewBinder);

        // The grid is 275 dp wide with a third of the tile count as columns, so 24 tiles make
        // three rows of 8.
        ViewGroup.LayoutParams layoutParams = letterGrid.getLayoutParams();
        layoutParams.width = CommonUtil.dp2px(275);
        letterGrid.setLayoutParams(layoutParams);
        letterGrid.setNumColumns(arrayList.size() / 3);
        letterGrid.setAdapter(letterGridSimpleAdapter);

        // Taken after the first layout, so erase restores exactly this arrangement.
        arrayListBackup = (ArrayList<HashMap<String, String>>) CommonUtil.deepCopy(arrayList,
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());

        guessBufferGrid = (GridView) findViewById(R.id.GuessSongsActivity_GuessBuffer);
        guessBufferGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        layoutParams = guessBufferGrid.getLayoutParams();
        // More than six slots are split into two rows with (n+1)/2 columns and 17 dp of width per
        // slot; for example 9 slots give 5 columns and 153 dp. Six or fewer make one row, 34 dp
        // per slot.
        if (arrayListForGuessBuffer.size() > 6) {
            guessBufferGrid.setNumColumns((arrayListForGuessBuffer.size() + 1) / 2);
            layoutParams.width = CommonUtil.dp2px(17 * arrayListForGuessBuffer.size());
        } else {
            guessBufferGrid.setNumColumns(arrayListForGuessBuffer.size());
            layoutParams.width = CommonUtil.dp2px(34 * arrayListForGuessBuffer.size());
        }
        guessBufferGrid.setLayoutParams(layoutParams);
        guessBufferGrid.setAdapter(guessSimpleAdapter);
        // Tapping a filled slot sends its letter back to the tile index stored in "Position".
        guessBufferGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String alpha = arrayListForGuessBuffer.get(position).get("ItemText");
                if (alpha.equals("blank")) {
                    return;
                } else {
                    MyApplication.soundPlayer.play(R.raw.button);
                    final int tilePosition = Integer.parseInt(arrayListForGuessBuffer.get(position).get("Position"));
                    final ImageView image = (ImageView) view
                            .findViewById(R.id.GuessBufferItem_ImageView);
                    // This relies on the child index matching the adapter position, which the
                    // fixed, non-scrolling grid keeps true.
                    ImageView destination = (ImageView) letterGrid
                            .getChildAt(tilePosition).findViewById(R.id.LetterGridItem_ImageView);

                    // The flying copy is sized like the template and added invisible to the root
                    // layout; RotateTranslateSet then moves it from the slot's screen position to
                    // the tile's over 400 ms.
                    ViewGroup.LayoutParams layoutParams = imageViewForAnim.getLayoutParams();
                    final ImageView flyingImage = new ImageView(GuessSongActivity.this);
                    flyingImage.setLayoutParams(layoutParams);
                    flyingImage.setVisibility(View.INVISIBLE);
                    relativeLayout.addView(flyingImage);

                    // getLocationOnScreen fills only the first two entries, x and y.
                    int[] src = new int[10];
                    int[] dest = new int[10];
                    destination.getLocationOnScreen(dest);
                    image.getLocationOnScreen(src);

                    flyingImage.setImageResource((Integer) image.getTag());
                    AnimationSet animationSet = new RotateTranslateSet(src, dest,
                            400).get();

                    flyingImage.startAnimation(animationSet);

                    // The slot is cleared at once, so a tap on it during the animation returns
                    // early because it reads as "blank".
                    arrayListForGuessBuffer.get(position).put("ItemText", "blank");
                    arrayListForGuessBuffer.get(position).put("Position", "-1");
                    guessName.setCharAt(position, ' ');
                    guessSimpleAdapter.notifyDataSetChanged();

                    // The delay matches the 400 ms flight, so the tile reappears as the image
                    // arrives.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrayList.get(tilePosition).put("ItemText", alpha);
                            letterGridSimpleAdapter.notifyDataSetChanged();
                        }
                    }, 400);
                    // After a removal fewer than all slots are filled, so the grid that was
                    // disabled on a full guess is enabled again.
                    guessCount--;
                    if (guessCount < arrayListForGuessBuffer.size()) {
                        letterGrid.setEnabled(true);
                    }
                }
            }
        });

        letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                final String alpha = arrayList.get(position).get("ItemText");
                if (alpha.equals("blank")) {
                    return;
                } else {
                    MyApplication.soundPlayer.play(R.raw.button);
                    // Finds the first empty slot, so letters fill left to right and refill gaps
                    // left by removals. The grid is disabled once all slots are full, which keeps
                    // firstEmpty in range.
                    int firstEmpty = 0;
                    while ((firstEmpty < arrayListForGuessBuffer.size())
                            && !(arrayListForGuessBuffer.get(firstEmpty).get("Position").equals("-1"))) {
                        firstEmpty++;
                    }
                    final int slot = firstEmpty;
                    final ImageView image = (ImageView) view
                            .findViewById(R.id.LetterGridItem_ImageView);
                    // The target slot is looked up by child index, as the tile is in the slot-tap
                    // handler.
                    ImageView destination = (ImageView) guessBufferGrid
                            .getChildAt(slot)
                            .findViewById(R.id.GuessBufferItem_ImageView);

                    ViewGroup.LayoutParams layoutParams = imageViewForAnim.getLayoutParams();
                    final ImageView flyingImage = new ImageView(GuessSongActivity.this);
                    flyingImage.setLayoutParams(layoutParams);
                    flyingImage.setVisibility(View.INVISIBLE);
                    relativeLayout.addView(flyingImage);

                    int[] src = new int[10];
                    int[] dest = new int[10];
                    destination.getLocationOnScreen(dest);
                    image.getLocationOnScreen(src);

                    flyingImage.setImageResource((Integer) image.getTag());
                    AnimationSet animationSet = new RotateTranslateSet(src, dest,
                            400).get();
                    flyingImage.startAnimation(animationSet);

                    // "Position" is set at once while the letter appears only after 400 ms, so a
                    // second tap during the flight already sees this slot as taken and picks the
                    // next one.
                    arrayList.get(position).put("ItemText", "blank");
                    letterGridSimpleAdapter.notifyDataSetChanged();
                    arrayListForGuessBuffer.get(slot).put("Position", position + "");
                    guessName.setCharAt(slot, alpha.charAt(0));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrayListForGuessBuffer.get(slot).put("ItemText", alpha);
                            guessSimpleAdapter.notifyDataSetChanged();
                        }
                    }, 400);
                    // judgeResult runs as soon as the last slot is taken, before its letter
                    // appears, because guessName is already complete.
                    guessCount++;
                    if (guessCount == arrayListForGuessBuffer.size()) {
                        letterGrid.setEnabled(false);
                        coverGuessArea.setClickable(true);
                        judgeResult();
                    }
                }
            }
        });

        // Handed to MusicPlayer as its progress display; the completion listener sets it to full
        // duration.
        RoundProgressBar musicProgress = (RoundProgressBar) findViewById(R.id.SeekBar);
        musicProgress.setRoundWidth(CommonUtil.dp2px(30));

        // The record view stays disabled for the 1 s styli swing, so double taps cannot overlap.
        // Then the record resumes, the player starts on a separate thread, the start time is noted
        // and the view switches to pauseListener.
        playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordView.setEnabled(false);
                MyApplication.soundPlayer.play(R.raw.styli_on);
                styliImageViewPause.startAnimation(RotateAnimationForStyli.rotateAnimationSetForPlay);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        styliImageViewPlay.setVisibility(View.VISIBLE);
                        styliImageViewPause.setVisibility(View.INVISIBLE);
                        mRotateAnimationForRecord.resume();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(musicPlayer != null) {
                                    musicPlayer.start();
                                }
                            }
                        }).start();
                        startTime = (int)(System.currentTimeMillis()/1000);
                        recordView.setOnClickListener(pauseListener);
                        recordView.setEnabled(true);
                    }
                }, 1000);
            }
        };

        // Mirrors the play listener, but the record and the music pause at once; only the styli
        // image swap and the switch back to playListener wait 1 s.
        pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordView.setEnabled(false);
                MyApplication.soundPlayer.play(R.raw.styli_off);
                styliImageViewPlay.startAnimation(RotateAnimationForStyli.rotateAnimationSetForPause);
                mRotateAnimationForRecord.pause();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        styliImageViewPause.setVisibility(View.VISIBLE);
                        styliImageViewPlay.setVisibility(View.INVISIBLE);
                        recordView.setOnClickListener(playListener);
                        recordView.setEnabled(true);
                    }
                }, 1000);
                try {
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                    }
                } catch (Exception e) {
                    MyLog.error(e.toString(), e.getStackTrace());
                }
            }
        };

        // Starts with the play listener but disabled; setPlayEnabled, called from onPrepared,
        // enables it.
        recordView.setOnClickListener(playListener);
        recordView.setEnabled(false);

        playTime = (TextView) findViewById(R.id.GuessSongsActivity_PlayTime);
        playTime.setTypeface(FontManager.getTypeFaceByAddress("berlin_sans_fb.ttf"));

        // A single game plays a bundled raw resource named "<name>_<author>" in lowercase, with no
        // time view; any failure is logged and musicPlayer stays null.
        if (isSingleGame) {
            try {
                final AssetFileDescriptor afd = this.getResources()
                        .openRawResourceFd(
                                CommonUtil.getRawId(SongDetail.getName().toLowerCase()
                                        + "_" + SongDetail.getAuthor().toLowerCase()));
                musicPlayer = new MusicPlayer(musicProgress, null, afd) {
                    @Override
                    public void onLoadFail() {
                        CommonUtil.showNetworkProblem(GuessSongActivity.this);
                    }
                };
            } catch (Exception e) {
                MyLog.error(e.toString(), e.getStackTrace());
            }
        } else {
            musicPlayer = new MusicPlayer(musicProgress, playTime) {
                @Override
                public void onLoadFail() {
                    CommonUtil.showNetworkProblem(GuessSongActivity.this);
                }
            };
        }

        // Without a player the round cannot be played, so the activity finishes before any player
        // listener is set.
        if(musicPlayer == null){
            finish();
            return;
        }

        // Fills the progress bar, then runs the pause animation, because the music has already
        // stopped.
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (musicPlayer.seekBar != null) {
                    musicPlayer.seekBar.setProgress(mp.getDuration());
                }
                performPause();
            }
        });

        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The single-game clock restarts from the saved value and ticks every second,
                // starting one second from now.
                if (isSingleGame) {
                    runTime = 0;
                    singleTime = SharedPreferencesUtil.getInstance().getInt("single_time");
                    timer = new Timer();
                    timer.schedule(new MyTimerTask(), 1000, 1000);
                }
                setPlayEnabled(true);
                // The flag is set as soon as the guide is wired up, so the guide is shown at most
                // once, even if the round is left partway through.
                if(!SharedPreferencesUtil.getInstance().isHAS_GUESS()) {
                    MyLog.debug("SHOW GUIDE", new Throwable().getStackTrace());
                    guideCount = 1;
                    final View tryItNow = findViewById(R.id.TryItNow);
                    final View tryItNowBg = findViewById(R.id.TryItNowBg);
                    guessGuide.setVisibility(View.VISIBLE);
                    guessGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the last step, the "try it now" overlay appears, every control
                            // is disabled, and the bomb button is given a free use that neither
                            // checks nor takes bombs; that use re-enables the controls.
                            if(guideCount > 6) {
                                guessGuide.setVisibility(View.GONE);
                                tryItNow.setVisibility(View.VISIBLE);
                                tryItNowBg.setVisibility(View.VISIBLE);
                                setAllDisable();
                                bombText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        eraseUselessLetters();
                                        bombText.setVisibility(View.INVISIBLE);
                                        tryItNow.setVisibility(View.GONE);
                                        tryItNowBg.setVisibility(View.GONE);
                                        setAllEnable();
                                    }
                                });
                            }
                            else{
                                guessGuide.setBackgroundDrawable(CommonUtil.getDrawableById(GuessSongActivity.this,
                                        CommonUtil.getDrawableId("guide_step_"+(++guideCount))));
                            }
                        }
                    });
                    SharedPreferencesUtil.getInstance().setHAS_GUESS(true);
                }
                else{
                    MyLog.debug("DO NOT SHOW GUIDE", new Throwable().getStackTrace());
                    guessGuide.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Disables every game control, including the record view, while the tutorial overlay is up.
     */
    private void setAllDisable(){
        guessBufferGrid.setClickable(false);
        guessBufferGrid.setEnabled(false);
        letterGrid.setClickable(false);
        letterGrid.setEnabled(false);
        dropButton.setClickable(false);
        dropButton.setEnabled(false);
        shuffleButton.setClickable(false);
        shuffleButton.setEnabled(false);
        eraseButton.setClickable(false);
        eraseButton.setEnabled(false);
        backButton.setClickable(false);
        backButton.setEnabled(false);
        recordView.setClickable(false);
        recordView.setEnabled(false);
    }

    /**
     * Re-enables every control, including the letter grid, whatever guessCount is.
     */
    private void setAllEnable(){
        guessBufferGrid.setClickable(true);
        guessBufferGrid.setEnabled(true);
        letterGrid.setClickable(true);
        letterGrid.setEnabled(true);
        dropButton.setClickable(true);
        dropButton.setEnabled(true);
        shuffleButton.setClickable(true);
        shuffleButton.setEnabled(true);
        eraseButton.setClickable(true);
        eraseButton.setEnabled(true);
        backButton.setClickable(true);
        backButton.setEnabled(true);
        recordView.setClickable(true);
        recordView.setEnabled(true);
    }

    /**
     * Listener on the toggle button play/pause
     */
    private static View.OnClickListener playListener;
    /**
     * Static so that the static setPlayEnabled and performPause can reinstall them; each onCreate
     * replaces both.
     */
    private static View.OnClickListener pauseListener;

    /**
     * Hides the loading view and resets the record view to the play listener, whatever state it
     * was in before.
     */
    public static void setPlayEnabled(boolean enabled) {
        GuessSongActivity.loading.setVisibility(View.GONE);
        recordView.setOnClickListener(GuessSongActivity.playListener);
        recordView.setEnabled(enabled);
    }

    /**
     * Like pauseListener but with no sound and no musicPlayer.pause(), for when playback has
     * already ended.
     */
    public static void performPause() {
        recordView.setEnabled(false);
        styliImageViewPlay
                .startAnimation(RotateAnimationForStyli.rotateAnimationSetForPause);
        mRotateAnimationForRecord.pause();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                styliImageViewPause.setVisibility(View.VISIBLE);
                styliImageViewPlay.setVisibility(View.INVISIBLE);
                recordView.setOnClickListener(playListener);
                recordView.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        // Saves the single-game time and stops the timer, so it does not tick while the activity
        // is paused.
        if (isSingleGame) {
            SharedPreferencesUtil.getInstance().putInt("single_time", singleTime);
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
        // Clicking the record view runs pauseListener, because it is the installed listener while
        // music is playing.
        if (musicPlayer.isPlaying()) {
            recordView.performClick();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The timer restarts only once the player is ready; before that, onPrepared starts it.
        if(isSingleGame && loading.getVisibility() != View.VISIBLE){
            if(timer == null) {
                timer = new Timer();
                timer.schedule(new MyTimerTask(), 1000, 1000);
            }
        }
        super.onResume();
    }

    /**
     * Rebuilds the round so the tiles hold only the song name's letters, each on a fresh shuffled
     * layout, and empties every slot.
     */
    private void eraseUselessLetters() {
        if(isSingleGame) {
            FlurryUtil.singleUseBomb();
        }
        else {
            FlurryUtil.multiplyUseBomb();
        }
        MyApplication.soundPlayer.play(R.raw.boom);

        // Shown for 900 ms, the length of the six-frame animation.
        animForBomb.setVisibility(View.VISIBLE);

        if(frameAnimation != null) {
            frameAnimation.start();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animForBomb.setVisibility(View.GONE);
                if(frameAnimation != null) {
                    frameAnimation.stop();
                }
            }
        }, 900);

        // Spaces pad the tiles to 24 and then become blank tiles, so for the name "abc" there are
        // 3 letters and 21 hidden cells; a space inside the name also becomes a blank tile.
        ArrayList<Character> beginningArray = new ArrayList<Character>();
        for (char c : SongDetail.getName().toLowerCase().toCharArray()) {
            beginningArray.add(c);
        }
        while (beginningArray.size() < 24) {
            beginningArray.add(' ');
        }
        CommonUtil.shuffleArray(beginningArray);
        arrayList.clear();
        for (Character character : beginningArray) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            if (character.equals(' ')) {
                hashMap.put("ItemText", "blank");
            } else {
                hashMap.put("ItemText", "" + character);
            }
            arrayList.add(hashMap);
        }

        // Replaced so that erase returns to this reduced layout and not the first one.
        arrayListBackup = (ArrayList<HashMap<String, String>>) CommonUtil.deepCopy(arrayList,
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
        guessCount = 0;
        // Rebuilt in place, because guessSimpleAdapter holds this list object.
        arrayListForGuessBuffer.clear();
        for (int i = 0; i < SongDetail.getName().length(); i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ItemText", "blank");
            hashMap.put("Position", "-1");
            arrayListForGuessBuffer.add(hashMap);
        }

        guessSimpleAdapter.notifyDataSetChanged();
        letterGridSimpleAdapter.notifyDataSetChanged();
        letterGrid.setEnabled(true);
    }

    /**
     * Compares the assembled guess with the lowercased song name. A match sets result to 1 and
     * after 2 s moves on to rightActivity. A miss shows "guess again" and after 2 s clears the
     * cover and the red background, leaving the slots filled and the grid disabled until a letter
     * is removed.
     */
    private void judgeResult() {
        if (guessName.toString().equals(SongDetail.getName().toLowerCase())) {
            View toastRoot = getLayoutInflater().inflate(R.layout.guessed_toast, null);
            ImageView showText = (ImageView) toastRoot
                    .findViewById(R.id.ShowText);
            showText.setImageResource(R.drawable.correct);
            Toast toast = new Toast(this.getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    CommonUtil.dp2px(160));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            guessBufferGrid.setBackgroundResource(R.drawable.guess_right_bg);
            toast.show();
            result = 1;
            MyApplication.soundPlayer.play(R.raw.guessed_right);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(GuessSongActivity.this, rightActivity);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }, 2000);//judgement has passed.
        } else {
            View toastRoot = getLayoutInflater().inflate(R.layout.guessed_toast, null);
            ImageView showText = (ImageView) toastRoot
                    .findViewById(R.id.ShowText);
            showText.setImageResource(R.drawable.guess_again);
            Toast toast = new Toast(this.getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    CommonUtil.dp2px(160));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            guessBufferGrid.setBackgroundResource(R.drawable.guess_wrong_bg);
            toast.show();
            MyApplication.soundPlayer.play(R.raw.guessed_wrong);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverGuessArea.setClickable(false);
                    guessBufferGrid.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }, 2000);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback and drops the player.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs whatever click listener backButton has, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton.performClick();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_HOME){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // The background is set on every start and released in onStop, so the drawable is held
        // only while the activity is visible.
        relativeLayout=(RelativeLayout) findViewById(R.id.GuessSongsActivity_RelativeLayout);
        relativeLayout.setBackgroundDrawable(CommonUtil.getDrawableById(this, R.drawable.sing_song_bg));
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.recycleById(R.drawable.sing_song_bg);
        super.onStop();
    }

    /**
     * Runs once a second on the Timer thread; the text update is posted to mHandler so it happens
     * on the UI thread. The 5999 cap shows as 99:59, and 125 shows as 02:05.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // At the cap neither counter moves, so runTime stops growing too.
            if(singleTime >= 5999){
                singleTime = 5999;
            }
            else {
                singleTime++;
                runTime++;
            }
            // This visit ends after more than 600 counted seconds. finish() is called once, from
            // the timer thread.
            if(runTime > 600){
                cancel();
                finish();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    playTime.setText(String.format("%02d:%02d",
                            singleTime / 60, singleTime % 60));
                }
            });
        }
    }

}
