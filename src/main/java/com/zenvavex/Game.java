/*
 * Runs the main game screen and keeps all player progress in the inherited default shared
 * preferences: level, XP, cash, weed, desk piles, owned items and tutorial flags. Static getters
 * and setters expose that state, so dialogs and other classes read and write the same values. A
 * self-rescheduling runnable brings visitors to three door slots and sends them away again.
 * transaction applies cash, weed and XP changes, and once XP reaches the current level's threshold
 * it queues levelComplete. updateTasks, updateDesk and updateDashboard redraw the screen from the
 * stored values. onCreate must run first, because it sets up the preferences, static views and
 * dialogs that every other method uses.
 */
package com.zenvavex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Game extends GameActivity {
    public static final String CASH = " cash";
    public static final String PREF_APP_RUNS = "app_runs";
    public static final String PREF_BOX = "box";
    public static final String PREF_CLIENT_COMES = "client_comes";
    public static final String PREF_LAST_BONUS = "last_bonus";
    public static final String PREF_MUTE = "mute";
    public static final String PREF_PLAYER = "player";
    public static final String PREF_RATED = "rated";
    public static final String PREF_SAFE = "safe";
    public static final String PREF_SHARE_NUM = "share_num";
    public static final String PREF_SHARE_TIME = "share_time";
    public static final String PREF_UNLOCKED = "unlocked_";
    public static final String PREF_VINYL_PLAYING = "vinyl_playing";
    public static final String PREF_VINYL_TIME = "vinyl_time";
    public static final int PRICE_BOX = 2000;
    public static final int PRICE_PLAYER = 4000;
    public static final int PRICE_SAFE = 10000;
    public static final int RC_REQUEST = 10001;
    public static final int[] SEEDS_YIELD = {10, 15, 20, 25, 30};
    public static final String TAG = "ZenvaVex";
    public static final String TUTORIAL_BOX = "tutorial_box";
    public static final String TUTORIAL_CUT = "tutorial_cut";
    public static final String TUTORIAL_INIT = "tutorial_init";
    public static final String TUTORIAL_LAPDANCE = "tutorial_lapdance";
    public static final String TUTORIAL_POT = "tutorial_pot";
    public static final String TUTORIAL_SAFE = "tutorial_safe";
    public static final String TUTORIAL_SLIDE = "tutorial_slide";
    public static final String TUTORIAL_WATER = "tutorial_water";
    /**
     * Not read anywhere in this class.
     */
    public static final int[] VINYL_SPEED = {2, 4, 8};
    public static final String WEED = " weed";
    /**
     * Number of pot slots that getFreeSlot scans, as preference keys "state_1" to "state_12".
     */
    public static final int WEED_SLOTS = 12;
    public static final String XP = " xp";
    /**
     * The static dialog and view references are replaced on every onCreate, including after
     * recreate. Static methods such as taskCompleteStatic and getFreeSlot reach the current screen
     * through them.
     */
    public static Blackboard blackboardDialog = null;
    public static Cash cashDialog = null;
    public static Client clientDialog = null;
    /**
     * The visitor who most recently left a door. The next knock never picks this client again
     * straight away.
     */
    public static Clients lastClient = null;
    public static Popup popupDialog = null;
    public static RoomScrollView roomScrollView = null;
    public static Shop shopDialog = null;
    /**
     * The two tasks now on the blackboard, chosen by updateTasks. Either is null when fewer tasks
     * qualify.
     */
    public static Tasks task1 = null;
    public static Tasks task2 = null;
    public static WeedScrollView weedScrollView = null;
    public static String googlePlayUrl = "http://play.google.com/store/apps/details?id=com.zenvavex";
    /**
     * Each Level's first value is the XP that ends the level; transaction and updateDashboard read
     * it as the threshold. The string and image are shown in the level-up hint for the level just
     * reached. levelComplete always moves to at least shop, so intro's null image is never shown
     * there.
     */
    public static final Map<Levels, Level> LEVELS = new HashMap<Levels, Level>() {
        {
            put(Levels.intro, new Level(30, R.string.level_intro, null));
            put(Levels.shop, new Level(100, R.string.level_shop, R.drawable.shop));
            put(Levels.vinyl, new Level(140, R.string.level_vinyl, R.drawable.btn_buyaplayer));
            put(Levels.joints, new Level(210, R.string.level_joints, R.drawable.btn_rollajoint));
            put(Levels.gangsters, new Level(300, R.string.level_gangsters, R.drawable.photo_jesus_jhamal));
            put(Levels.safe, new Level(500, R.string.level_safe, R.drawable.btn_buyasafe));
            put(Levels.police, new Level(700, R.string.level_police, R.drawable.photo_mr_malone));
            put(Levels.alien, new Level(1000, R.string.level_alien, R.drawable.photo_alien));
            put(Levels.jane, new Level(3000, R.string.level_jane, R.drawable.btn_lapdance));
            put(Levels.lion, new Level(10000, R.string.level_lion, R.drawable.customize_3));
            put(Levels.end, new Level(50000, R.string.level_end, R.drawable.vinyl_0));
        }
    };
    /**
     * Each Task holds the XP that taskComplete awards and the blackboard text. Tasks are offered
     * in Tasks enum order, not in this map's order.
     */
    public static final Map<Tasks, Task> TASKS = new HashMap<Tasks, Task>() {
        {
            put(Tasks.grow, new Task(10, R.string.task_grow));
            put(Tasks.sell, new Task(20, R.string.task_sell));
            put(Tasks.seed, new Task(15, R.string.task_seed));
            put(Tasks.pot, new Task(20, R.string.task_pot));
            put(Tasks.usd_1000, new Task(30, R.string.task_usd_1000));
            put(Tasks.player, new Task(30, R.string.task_player));
            put(Tasks.vinyl, new Task(40, R.string.task_vinyl));
            put(Tasks.play, new Task(30, R.string.task_play));
            put(Tasks.weed_200, new Task(30, R.string.task_weed_200));
            put(Tasks.joints, new Task(50, R.string.task_joints));
            put(Tasks.watering_2, new Task(40, R.string.task_watering_2));
            put(Tasks.usd_5000, new Task(50, R.string.task_usd_5000));
            put(Tasks.gangsters, new Task(70, R.string.task_gangsters));
            put(Tasks.lee, new Task(60, R.string.task_lee));
            put(Tasks.safe, new Task(50, R.string.task_safe));
            put(Tasks.usd_10000, new Task(100, R.string.task_usd_10000));
            put(Tasks.malone, new Task(130, R.string.task_malone));
            put(Tasks.alien, new Task(80, R.string.task_alien));
            put(Tasks.lapdance, new Task(500, R.string.task_lapdance));
            put(Tasks.usd_50000, new Task(1000, R.string.task_usd_50000));
        }
    };
    /**
     * A ShopItem's sku is both the preferences key for its count or ownership flag and the view id
     * name used by updateWateringItems. Its level field gates the watering_2 task. WATERING[2] is
     * never stored as a count; consumeItem turns it into six of WATERING[1].
     */
    public static final ShopItem[] WATERING = {new ShopItem("watering_0", R.string.watering_0_name, R.string.watering_0_descr, 0, 10), new ShopItem("watering_1", R.string.watering_1_name, R.string.watering_1_descr, 3, 20), new ShopItem("watering_2", R.string.watering_2_name, R.string.watering_2_descr, 5, 100), new ShopItem("watering_3", R.string.watering_3_name, R.string.watering_3_descr, 7, 50)};
    public static final ShopItem[] SEEDS = {new ShopItem("seeds_0", R.string.seeds_0_name, R.string.seeds_0_descr, 0, 50), new ShopItem("seeds_1", R.string.seeds_1_name, R.string.seeds_1_descr, 2, 80), new ShopItem("seeds_2", R.string.seeds_2_name, R.string.seeds_2_descr, 4, 110), new ShopItem("seeds_3", R.string.seeds_3_name, R.string.seeds_3_descr, 6, 150), new ShopItem("seeds_4", R.string.seeds_4_name, R.string.seeds_4_descr, 8, 180)};
    public static final ShopItem[] POTS = {new ShopItem("pots_0", R.string.pots_0_name, R.string.pots_0_descr, 0, 500), new ShopItem("pots_1", R.string.pots_1_name, R.string.pots_1_descr, 4, 1000), new ShopItem("pots_2", R.string.pots_2_name, R.string.pots_2_descr, 6, 4000)};
    public static final ShopItem[] VINYL = {new ShopItem("vinyl_0", R.string.vinyl_0_name, R.string.vinyl_0_descr, 2, 100), new ShopItem("vinyl_1", R.string.vinyl_1_name, R.string.vinyl_1_descr, 5, 200), new ShopItem("vinyl_2", R.string.vinyl_2_name, R.string.vinyl_2_descr, 7, 250), new ShopItem("vinyl_3", R.string.vinyl_3_name, R.string.vinyl_3_descr, 9, 300)};
    /**
     * CUSTOMIZE[0], [2] and [3] change the room background and shorten the visitor delay.
     * CUSTOMIZE[1] adds window blinds and keeps mr_malone away. consumeItem keeps [2] and [3]
     * mutually exclusive.
     */
    public static final ShopItem[] CUSTOMIZE = {new ShopItem("customize_0", R.string.customize_0_name, R.string.customize_0_descr, 3, 5000), new ShopItem("customize_1", R.string.customize_1_name, R.string.customize_1_descr, 6, 7000), new ShopItem("customize_2", R.string.customize_2_name, R.string.customize_2_descr, 7, 20000), new ShopItem("customize_3", R.string.customize_3_name, R.string.customize_3_descr, 10, 50000)};
    /**
     * Blackboard texts built by updateTasks, each with the task's XP reward appended.
     */
    public static String task1String = "";
    public static String task2String = "";
    /**
     * Created on the thread that builds the activity, so every runnable posted here runs on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Visitor loop: each run handles one random door slot. An empty slot may get a new visitor,
     * and an occupied slot sends its visitor away, so a slot alternates between arriving and
     * leaving.
     */
    Runnable updateClients = new Runnable() {
        @Override
        public void run() {
            // Rescheduling happens before any early return below, so skipped knocks still keep the
            // loop alive.
            Game.this.resumeClients();
            Random rnd = new Random();
            // 0 to 2, matching the door_photo_N and door_text_N view ids.
            final int position = rnd.nextInt(3);
            final ImageButton photo = (ImageButton) Game.this.findViewById(Game.this.getResources().getIdentifier("door_photo_" + position, "id", Game.this.getPackageName()));
            final TextViewScript text = (TextViewScript) Game.this.findViewById(Game.this.getResources().getIdentifier("door_text_" + position, "id", Game.this.getPackageName()));
            // The photo's tag holds the Clients value while the slot is occupied and is null when
            // the slot is free.
            if (photo.getTag() == null) {
                int clientNum = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
                // The counter goes up on every knock attempt, even one that ends with no visitor.
                // The special visitors below key on its new value: with the counter at 12, alien
                // passes its % 4 check and jesus_jhamal fails its % 5 check.
                Game.preferences.edit().putInt(Game.PREF_CLIENT_COMES, clientNum + 1).commit();
                int index = rnd.nextInt(Clients.values().length);
                Clients client = Clients.values()[index];
                // Skips a client who is already tagged at another door inside the room view, and
                // the one who just left.
                if (Game.roomScrollView.findViewWithTag(client) == null && Game.lastClient != client) {
                    // Special visitors only knock once the level, stock and visit counter allow it
                    switch (client) {
                        case mike:
                        case lee:
                            Game.soundManager.play(R.raw.knock_hard_1);
                            break;
                        case jane:
                        case mary:
                        case lucy:
                            Game.soundManager.play(R.raw.knock_soft);
                            break;
                        case bob:
                            // Bob only comes from the joints level onward; otherwise the attempt
                            // ends with the slot still empty.
                            if (Game.getLevel() >= Levels.joints.ordinal()) {
                                Game.soundManager.play(R.raw.knock_hard_1);
                                break;
                            } else {
                                return;
                            }
                        case alien:
                            // The alien needs the alien level, at least 50 weed, and a visit
                            // counter that is a multiple of 4.
                            if (Game.getLevel() >= Levels.alien.ordinal() && Game.getWeed() >= 50 && Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) % 4 == 0) {
                                Game.soundManager.play(R.raw.knock_medium);
                                break;
                            } else {
                                return;
                            }
                        case mr_malone:
                            // The police officer needs the police level, at least 500 cash and a
                            // counter that is a multiple of 5, and never comes once CUSTOMIZE[1]
                            // is owned.
                            if (Game.getLevel() >= Levels.police.ordinal() && Game.getCash() >= 500 && Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) % 5 == 0 && !Game.preferences.getBoolean(Game.CUSTOMIZE[1].sku, false)) {
                                Game.soundManager.play(R.raw.knock_hard_2);
                                break;
                            } else {
                                return;
                            }
                        case jesus_jhamal:
                            if (Game.getLevel() >= Levels.gangsters.ordinal() && Game.getCash() >= 700 && Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) % 5 == 0) {
                                Game.soundManager.play(R.raw.knock_hard_2);
                                break;
                            } else {
                                return;
                            }
                        default:
                            Game.soundManager.play(R.raw.knock_medium);
                            break;
                    }
                    // Setting the tags marks the slot as occupied. onClient later reads the
                    // photo's tag to open this client's dialog.
                    photo.setTag(client);
                    text.setTag(client.name() + "_text");
                    photo.setImageResource(Game.this.getResources().getIdentifier("photo_" + client.name(), "drawable", Game.this.getPackageName()));
                    // The door text is item 1 of the string array whose resource name equals the
                    // client's name.
                    text.setText(Game.this.getResources().getStringArray(Game.this.getResources().getIdentifier(client.name(), "array", Game.this.getPackageName()))[1]);
                    Animation photoIn = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.door_photo_in);
                    Animation textIn = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.door_text_in);
                    photo.startAnimation(photoIn);
                    text.startAnimation(textIn);
                    photo.setVisibility(View.VISIBLE);
                    text.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            // Reaching here means the chosen slot was occupied, so its visitor leaves.
            Game.lastClient = (Clients) photo.getTag();
            Animation photoOut = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.door_photo_out);
            Animation textOut = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.door_text_out);
            photoOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The burglary and police scenes start only when these visitors leave, after
                    // the exit animation ends. That is why the tag is checked before it is
                    // cleared.
                    if (photo.getTag() == Clients.jesus_jhamal) {
                        Game.this.burglary();
                    }
                    if (photo.getTag() == Clients.mr_malone) {
                        Game.this.police();
                    }
                    photo.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    // Clearing the tags frees the slot for a later arrival.
                    photo.setTag(null);
                    text.setTag(null);
                }
            });
            photo.startAnimation(photoOut);
            text.startAnimation(textOut);
        }
    };

    /**
     * The last three values are the special visitors. jointsCompleted excludes them, and
     * updateTasks counts joints out of values().length - 3, which is 8.
     */
    public enum Clients {
        ryan,
        mike,
        ian,
        jane,
        mary,
        lee,
        lucy,
        bob,
        alien,
        mr_malone,
        jesus_jhamal
    }

    /**
     * The stored "level" is an ordinal of this enum, so the declaration order is the order of
     * progression, and gates compare ordinals.
     */
    public enum Levels {
        intro,
        shop,
        vinyl,
        joints,
        gangsters,
        safe,
        police,
        alien,
        jane,
        lion,
        end
    }

    /**
     * Declaration order sets task priority: updateTasks offers the first two eligible tasks in
     * this order.
     */
    public enum Tasks {
        grow,
        sell,
        seed,
        pot,
        usd_1000,
        player,
        vinyl,
        play,
        weed_200,
        joints,
        watering_2,
        usd_5000,
        gangsters,
        lee,
        safe,
        usd_10000,
        malone,
        alien,
        lapdance,
        usd_50000
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDisplay();
        // density and preferences must be set before anything below reads them, because getters
        // such as getLevel use preferences directly.
        density = getResources().getDisplayMetrics().density;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        roomScrollView = (RoomScrollView) findViewById(R.id.room_scroll_view);
        weedScrollView = (WeedScrollView) findViewById(R.id.weed_scroll_view);
        soundManager = new SoundManager(this);
        soundManager.load();
        // Background music starts only once the player item is owned, and is not started twice.
        if (!soundManager.isPlaying() && preferences.getBoolean(PREF_PLAYER, false)) {
            soundManager.playMusic(R.raw.theme_harmonica);
        }
        // The run counter goes up before the check below, so a value of 1 means this is the first
        // launch, which opens the intro comic.
        preferences.edit().putInt(PREF_APP_RUNS, preferences.getInt(PREF_APP_RUNS, 0) + 1).commit();
        if (preferences.getBoolean(TUTORIAL_INIT, true)) {
            // First launch gives 10 of the basic watering item and clears the flag, so the grant
            // happens once.
            preferences.edit().putBoolean(TUTORIAL_INIT, false).putInt(WATERING[0].sku, 10).commit();
        }
        if (preferences.getBoolean(TUTORIAL_SLIDE, true)) {
            findViewById(R.id.hint_slide).setVisibility(View.VISIBLE);
        }
        // The dialogs are built after setContentView, and callbacks in this class expect them to
        // be non-null.
        popupDialog = new Popup(this);
        clientDialog = new Client(this);
        shopDialog = new Shop(this);
        cashDialog = new Cash(this);
        blackboardDialog = new Blackboard(this);
        if (preferences.getInt(PREF_APP_RUNS, 1) == 1) {
            startActivity(new Intent(getApplicationContext(), ComixIntro.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound resources and closes the dialogs bound to this activity before it
        // goes away.
        soundManager.release();
        cashDialog.dispose();
        shopDialog.dismiss();
        clientDialog.dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        // A single immediate post is enough because updateClients reschedules itself each time.
        // onPause removes it, so each resume and pause pair runs one loop.
        this.handler.post(this.updateClients);
        soundManager.resume();
        // Everything is redrawn from preferences on resume, since other screens such as the comics
        // and the shop may have changed stored values.
        updateRoom();
        updateDashboard();
        updateTasks();
        updateDesk();
        updateWateringItems();
        updateDailyBonus();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.updateClients);
        soundManager.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initDisplay();
        // The static views and dialogs are bound in onCreate, so the screen is built again there.
        recreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cash dialog gets the first chance at the result. Only results it does not handle go
        // to the default handling.
        if (!cashDialog.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBlackboard(View v) {
        blackboardDialog.show();
    }

    public void onCash(View v) {
        cashDialog.show();
    }

    public void onDesk(View v) {
        soundManager.play(R.raw.scroll);
        // Timer length is scrollX / 4 ms with a tick every 10 ms, and each tick scrolls to the
        // remaining ms × 4. The view therefore slides left at 4 px per ms. For example, scrollX
        // 800 gives 200 ms, and a tick with 150 ms left scrolls to 600. onFinish snaps to exactly
        // 0 because the last tick may stop short.
        new CountDownTimer(weedScrollView.getScrollX() / 4, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Game.weedScrollView.scrollTo(((int) millisUntilFinished) * 4, 0);
            }

            @Override
            public void onFinish() {
                Game.weedScrollView.scrollTo(0, 0);
            }
        }.start();
    }

    public void onDoor(View v) {
        soundManager.play(R.raw.scroll);
        final int width = findViewById(R.id.weed_holder).getWidth();
        // Mirror of onDesk toward the right edge. With width 1000 and scrollX 200 the timer lasts
        // 200 ms, and a tick with 150 ms left scrolls to 1000 - 600 = 400. There is no final snap,
        // so it may stop a few pixels short of width.
        new CountDownTimer((width - weedScrollView.getScrollX()) / 4, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Game.weedScrollView.scrollTo(width - (((int) millisUntilFinished) * 4), 0);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public void onShop(View v) {
        shopDialog.show();
    }

    public void onClient(View v) {
        // A door photo's tag is only set while a visitor is there, so taps on an empty slot do
        // nothing.
        if (v.getTag() != null) {
            clientDialog.showClient((Clients) v.getTag());
        }
    }

    public void onBuyVinyl(View v) {
        shopDialog.show();
        shopDialog.setCurrentTab("vinyl");
        findViewById(R.id.no_vinyl).setVisibility(View.GONE);
    }

    public void onSelectVinyl(View v) {
        // Each owned vinyl gets a button labelled with its count, and a vinyl with a count of zero
        // is hidden.
        TextButton vinyl_0 = (TextButton) findViewById(R.id.vinyl_0);
        TextButton vinyl_1 = (TextButton) findViewById(R.id.vinyl_1);
        TextButton vinyl_2 = (TextButton) findViewById(R.id.vinyl_2);
        TextButton vinyl_3 = (TextButton) findViewById(R.id.vinyl_3);
        int count0 = preferences.getInt("vinyl_0", 0);
        if (count0 > 0) {
            vinyl_0.setVisibility(View.VISIBLE);
            vinyl_0.setText(String.valueOf(count0));
        } else {
            vinyl_0.setVisibility(View.GONE);
        }
        int count1 = preferences.getInt("vinyl_1", 0);
        if (count1 > 0) {
            vinyl_1.setVisibility(View.VISIBLE);
            vinyl_1.setText(String.valueOf(count1));
        } else {
            vinyl_1.setVisibility(View.GONE);
        }
        int count2 = preferences.getInt("vinyl_2", 0);
        if (count2 > 0) {
            vinyl_2.setVisibility(View.VISIBLE);
            vinyl_2.setText(String.valueOf(count2));
        } else {
            vinyl_2.setVisibility(View.GONE);
        }
        int count3 = preferences.getInt("vinyl_3", 0);
        if (count3 > 0) {
            vinyl_3.setVisibility(View.VISIBLE);
            vinyl_3.setText(String.valueOf(count3));
        } else {
            vinyl_3.setVisibility(View.GONE);
        }
        // With no vinyl owned, the no_vinyl message appears instead of the holder.
        if (vinyl_0.getVisibility() == View.GONE && vinyl_1.getVisibility() == View.GONE && vinyl_2.getVisibility() == View.GONE && vinyl_3.getVisibility() == View.GONE) {
            findViewById(R.id.no_vinyl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vinyl_holder).setVisibility(View.VISIBLE);
            soundManager.play(R.raw.take);
        }
        // Whatever the outcome, the box stops taking taps and its tutorial hint is switched off
        // for good.
        findViewById(R.id.box).setClickable(false);
        preferences.edit().putBoolean(TUTORIAL_BOX, false).commit();
        findViewById(R.id.hint_box).setVisibility(View.GONE);
    }

    public void onSelectWatering(View v) {
        soundManager.play(R.raw.take);
        // The tapped view's resource name is stored as the selected sku. This relies on the
        // watering button ids having the same names as the WATERING skus, which
        // updateWateringItems also assumes.
        String name = getApplicationContext().getResources().getResourceEntryName(v.getId());
        preferences.edit().putString("selected_watering", name).commit();
        updateWateringItems();
    }

    public void onTmpButton1(View v) {
        // Grants 50 XP through transaction, so it can trigger a level-up.
        transaction(50, 0, 0);
        updateDashboard();
        updateDesk();
        updateTasks();
    }

    public void onTmpButton2(View v) {
        // Adds 5000 cash through transaction, which also grows the desk cash pile.
        transaction(0, 5000, 0);
        updateDashboard();
        updateDesk();
        updateTasks();
    }

    /**
     * Later checks override earlier ones, so the highest owned upgrade decides the delay. Owning
     * CUSTOMIZE[0] and [2] gives 2500 ms, while CUSTOMIZE[3] always gives 1500 ms.
     */
    void resumeClients() {
        int delay = 6000;
        if (preferences.getBoolean(CUSTOMIZE[0].sku, false)) {
            delay = 4000;
        }
        if (preferences.getBoolean(CUSTOMIZE[2].sku, false)) {
            delay = 2500;
        }
        if (preferences.getBoolean(CUSTOMIZE[3].sku, false)) {
            delay = 1500;
        }
        this.handler.postDelayed(this.updateClients, delay);
    }

    void pauseClients() {
        this.handler.removeCallbacks(this.updateClients);
    }

    private void levelComplete() {
        // Clears every pending callback on the handler: the visitor loop and any other queued
        // level-up retries from transaction. This stops a second level-up from running. The
        // smoke-out listener restarts the visitor loop later.
        this.handler.removeCallbacksAndMessages(null);
        soundManager.play(R.raw.lighter);
        soundManager.play(R.raw.level_complete);
        // The last level, end, stays the stored level once reached.
        setLevel(Math.min(getLevel() + 1, Levels.end.ordinal()));
        // XP starts again from 0 against the new level's threshold.
        setXP(0);
        shopDialog.update();
        final RelativeLayout magicJoint = (RelativeLayout) findViewById(R.id.mj_joint);
        Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_joint_in);
        magicJoint.startAnimation(inAnimation);
        magicJoint.setVisibility(View.VISIBLE);
        final ImageView charcoal = (ImageView) findViewById(R.id.mj_charcoal);
        final Animation charcoalAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_charcoal);
        // Restarting the animation from its own end listener makes the charcoal glow loop, with a
        // sound each cycle, until the view is hidden.
        charcoalAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                charcoal.startAnimation(charcoalAnimation);
                Game.soundManager.play(R.raw.charcoal);
            }
        });
        charcoal.startAnimation(charcoalAnimation);
        final RelativeLayout smoke = (RelativeLayout) findViewById(R.id.mj_smoke);
        Animation smokeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_in);
        smoke.startAnimation(smokeInAnimation);
        smoke.setVisibility(View.VISIBLE);
        LinearLayout smokeTile = (LinearLayout) findViewById(R.id.mj_smoke_tile);
        // The smoke tile is twice the room's height and hangs one height below its parent. Moving
        // it up by one height on an endless loop makes the smoke appear to rise without a visible
        // seam.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, roomScrollView.getHeight() * 2);
        layoutParams.setMargins(0, 0, 0, -roomScrollView.getHeight());
        smokeTile.setLayoutParams(layoutParams);
        TranslateAnimation smokeAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -roomScrollView.getHeight());
        smokeAnimation.setDuration(7000L);
        smokeAnimation.setInterpolator(new LinearInterpolator());
        smokeAnimation.setRepeatCount(Animation.INFINITE);
        smokeTile.startAnimation(smokeAnimation);
        Animation completeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_text);
        findViewById(R.id.mj_text).startAnimation(completeAnimation);
        Animation backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_bg);
        findViewById(R.id.mj_smoke_bg).startAnimation(backgroundAnimation);
        Animation flashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_flash);
        findViewById(R.id.mj_flash).startAnimation(flashAnimation);
        Animation hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_hint_in);
        // The joint accepts a tap only after the hint has finished animating in, so the level-up
        // scene cannot be dismissed early.
        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                magicJoint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The listener removes itself on the first tap, so the exit sequence runs
                        // only once.
                        v.setOnClickListener(null);
                        Game.this.findViewById(R.id.mj_tap_here).setVisibility(View.GONE);
                        Game.soundManager.play(R.raw.tap);
                        Animation outAnimation = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.mj_joint_out);
                        outAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation2) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation2) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation2) {
                                v.setVisibility(View.GONE);
                            }
                        });
                        v.startAnimation(outAnimation);
                        RelativeLayout hint = (RelativeLayout) Game.this.findViewById(R.id.mj_hint);
                        Animation hintAnimation = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.mj_hint_out);
                        hint.startAnimation(hintAnimation);
                        final RelativeLayout smoke = (RelativeLayout) Game.this.findViewById(R.id.mj_smoke);
                        Animation smokeOutAnimation = AnimationUtils.loadAnimation(Game.this.getApplicationContext(), R.anim.mj_smoke_out);
                        smoke.startAnimation(smokeOutAnimation);
                        smokeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation2) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation2) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation2) {
                                smoke.setVisibility(View.GONE);
                                // This restarts the visitor loop that levelComplete cleared, after
                                // removing one that onResume may have started meanwhile.
                                Game.this.pauseClients();
                                Game.this.handler.post(Game.this.updateClients);
                            }
                        });
                    }
                });
                Game.this.findViewById(R.id.mj_tap_here).setVisibility(View.VISIBLE);
                Game.this.updateDashboard();
                Game.this.updateTasks();
            }
        });
        findViewById(R.id.mj_hint).startAnimation(hintAnimation);
        // This runnable is posted after the handler was cleared above, so it still plays.
        // pauseClients removes only updateClients and leaves it alone.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Game.soundManager.play(R.raw.magic);
            }
        }, 10000L);
        ((TextViewNormal) findViewById(R.id.mj_hint_text)).setText(LEVELS.get(Levels.values()[getLevel()]).stringId);
        ((ImageView) findViewById(R.id.mj_hint_img)).setImageResource(LEVELS.get(Levels.values()[getLevel()]).imageId);
    }

    /**
     * Compares by reference, which is enough for enum values.
     */
    public static boolean taskInProgress(Tasks task) {
        return task1 == task || task2 == task;
    }

    /**
     * Does nothing unless the task is one of the two shown. Otherwise it opens the blackboard,
     * strikes the task through there, and stores "task_<name>" so the task is never offered again.
     * It then awards the XP through transaction, which may queue a level-up. Finally, updateTasks
     * picks the next task.
     */
    public void taskComplete(Tasks task) {
        if (taskInProgress(task)) {
            blackboardDialog.show();
            TextViewChalk taskView = task == task1 ? (TextViewChalk) blackboardDialog.findViewById(R.id.task1) : (TextViewChalk) blackboardDialog.findViewById(R.id.task2);
            // Strike through the completed task
            taskView.setPaintFlags(taskView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            preferences.edit().putBoolean("task_" + task.toString(), true).commit();
            transaction(TASKS.get(task).xp, 0, 0);
            updateTasks();
        }
    }

    /**
     * Static variant for callers without the activity instance. It writes the XP straight to
     * preferences and calls neither transaction nor updateTasks. The level threshold check and
     * task reselection therefore wait until one of those runs next.
     */
    public static void taskCompleteStatic(Tasks task) {
        if (taskInProgress(task)) {
            blackboardDialog.show();
            TextViewChalk taskView = task == task1 ? (TextViewChalk) blackboardDialog.findViewById(R.id.task1) : (TextViewChalk) blackboardDialog.findViewById(R.id.task2);
            taskView.setPaintFlags(taskView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            preferences.edit().putBoolean("task_" + task.toString(), true).commit();
            setXP(getXP() + TASKS.get(task).xp);
        }
    }

    /**
     * Applies all three deltas together, or none of them. Cash is checked first, so a shortfall in
     * both opens the cash dialog only. With 100 cash, a cash argument of -150 returns false and
     * changes nothing. The desk piles change by the same deltas, and their setters clamp at 0.
     */
    public boolean transaction(int xp, int cash, int weed) {
        if (getCash() + cash < 0) {
            cashDialog.show();
            return false;
        } else if (getWeed() + weed < 0) {
            popupDialog.showOk(R.string.not_enough_weed);
            soundManager.play(R.raw.fail);
            return false;
        } else {
            setCash(getCash() + cash);
            setWeed(getWeed() + weed);
            setXP(getXP() + xp);
            setDeskCash(getDeskCash() + cash);
            setDeskWeed(getDeskWeed() + weed);
            // XP is capped at the threshold, so the dashboard bar never goes past full while the
            // level-up waits.
            if (getXP() >= getLevelLevel().xp) {
                setXP(getLevelLevel().xp);
                // Wait until no dialog is open before playing the level-up sequence
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Client.isShowing || Shop.isShowing || Game.blackboardDialog.isShowing() || Game.cashDialog.isShowing() || Game.popupDialog.isShowing()) {
                            // The check repeats every 2 s until no dialog is open.
                            Game.this.handler.postDelayed(this, 2000L);
                        } else {
                            Game.this.levelComplete();
                        }
                    }
                }, 2000L);
            }
            updateDashboard();
            updateDesk();
            // The sound follows the sign of the cash change; a change of zero plays nothing.
            if (cash > 0) {
                soundManager.play(R.raw.earn);
            }
            if (cash < 0) {
                soundManager.play(R.raw.pay);
            }
            return true;
        }
    }

    public void updateRoom() {
        // Backgrounds follow a fixed priority: CUSTOMIZE[3], then [2], then [0], then the default.
        // The blinds from CUSTOMIZE[1] are applied separately.
        if (preferences.getBoolean(CUSTOMIZE[3].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_3_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_3_b);
        } else if (preferences.getBoolean(CUSTOMIZE[2].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_2_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_2_b);
        } else if (preferences.getBoolean(CUSTOMIZE[0].sku, false)) {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_1_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_1_b);
        } else {
            roomScrollView.findViewById(R.id.room_a).setBackgroundResource(R.drawable.room_0_a);
            roomScrollView.findViewById(R.id.room_b).setBackgroundResource(R.drawable.room_0_b);
        }
        if (preferences.getBoolean(CUSTOMIZE[1].sku, false)) {
            roomScrollView.findViewById(R.id.window_blinds).setBackgroundResource(R.drawable.window_blinds);
        }
    }

    public void updateTasks() {
        // Both slots are reset before the scan, so a finished task's slot can be filled again.
        task2 = null;
        task1 = null;
        task2String = "";
        task1String = "";
        // Joints progress suffix, such as "  3/8": clients served out of the 8 non-special
        // visitors.
        String joints = "  " + jointsCompleted() + "/" + (Clients.values().length - 3);
        for (Tasks task : Tasks.values()) {
            // A task qualifies when it is not done and its gate holds. joints, gangsters, malone,
            // alien, lapdance and usd_50000 wait for their levels. player, play and vinyl wait for
            // the vinyl level, and player also drops out once a player is owned. lee and safe wait
            // for the safe level, and lee also drops out once a safe is owned. watering_2 waits
            // for WATERING[2]'s level.
            if (!preferences.getBoolean("task_" + task.toString(), false) && ((task != Tasks.joints || getLevel() >= Levels.joints.ordinal()) && ((task != Tasks.gangsters || getLevel() >= Levels.gangsters.ordinal()) && ((task != Tasks.player || !preferences.getBoolean(PREF_PLAYER, false)) && ((task != Tasks.player && task != Tasks.play && task != Tasks.vinyl) || getLevel() >= Levels.vinyl.ordinal()) && ((task != Tasks.lee || !preferences.getBoolean(PREF_SAFE, false)) && ((task != Tasks.lee && task != Tasks.safe) || getLevel() >= Levels.safe.ordinal()) && ((task != Tasks.malone || getLevel() >= Levels.police.ordinal()) && ((task != Tasks.alien || getLevel() >= Levels.alien.ordinal()) && (((task != Tasks.lapdance && task != Tasks.usd_50000) || getLevel() >= Levels.jane.ordinal()) && (task != Tasks.watering_2 || getLevel() >= WATERING[2].level))))))))) {
                if (task1 == null) {
                    task1 = task;
                    task1String = getResources().getString(TASKS.get(task1).resId) + (task1 == Tasks.joints ? joints : "") + "   +" + TASKS.get(task1).xp + "XP";
                } else if (task2 == null) {
                    task2 = task;
                    task2String = getResources().getString(TASKS.get(task2).resId) + (task2 == Tasks.joints ? joints : "") + "   +" + TASKS.get(task2).xp + "XP";
                    // The scan stops once two tasks are chosen. Tasks further down stay hidden
                    // until one of these is completed.
                    break;
                }
            }
        }
        ((TextViewChalk) roomScrollView.findViewById(R.id.task1)).setText(task1String);
        ((TextViewChalk) roomScrollView.findViewById(R.id.task2)).setText(task2String);
        ((TextViewNormal) findViewById(R.id.level)).setText("level " + getLevel());
        // The XP hint shows only at level 1.
        if (getLevel() > 0 && getLevel() < 2) {
            findViewById(R.id.hint_xp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hint_xp).setVisibility(View.GONE);
        }
    }

    public void updateDashboard() {
        ((TextViewNormal) findViewById(R.id.weed_value)).setText(String.valueOf(getWeed()));
        ((TextViewNormal) findViewById(R.id.cash_value)).setText(String.valueOf(getCash()));
        ((TextViewNormal) findViewById(R.id.xp_value)).setText(String.valueOf(getXP()));
        ((TextViewNormal) findViewById(R.id.xp_max)).setText(String.valueOf(getLevelLevel().xp));
        float density = getResources().getDisplayMetrics().density;
        // The bar's width is the fraction of the threshold reached, times 136 dp. At 15 of 30 XP
        // and density 2, that is 0.5 × 136 × 2 = 136 px wide and 128 px high. Casting to float
        // first keeps integer division from rounding it to 0.
        int width = (int) (((float) getXP() / getLevelLevel().xp) * 136.0f * density);
        int height = (int) (64.0f * density);
        findViewById(R.id.xp_holder).setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    public void updateDesk() {
        int hPad = (int) (10.0f * density);
        int vPad = (int) (10.0f * density);
        RelativeLayout cash = (RelativeLayout) findViewById(R.id.desk_cash_holder);
        // The stacks are rebuilt from scratch each time, so repeated calls don't pile up extra
        // views.
        cash.removeAllViews();
        // The cast requires this holder's parent to be an AbsoluteLayout, which places it at fixed
        // dp coordinates.
        AbsoluteLayout.LayoutParams cashParams = (AbsoluteLayout.LayoutParams) cash.getLayoutParams();
        cashParams.x = (int) (150.0f * density);
        cashParams.y = (int) (230.0f * density);
        cash.setLayoutParams(cashParams);
        // Number of cash stacks grows toward 50 as desk cash increases
        int stacks = (int) (50.0d * (1.0d - Math.exp(-0.002d * getDeskCash())));
        for (int i = 0; i < stacks; i++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.desk_cash);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (50.0f * density), (int) (50.0f * density));
            // Stacks fill five per row, moving upward. Item i sits in column i % 5 and row 10 - i
            // / 5, and odd items drop 5 px to look uneven. The count stays below 50, so the top
            // row is row 1.
            params.setMargins((i % 5) * hPad, ((10 - (i / 5)) * vPad) + ((i % 2) * 5), 0, 0);
            cash.addView(view, params);
        }
        RelativeLayout weed = (RelativeLayout) findViewById(R.id.desk_weed_holder);
        AbsoluteLayout.LayoutParams weedParams = (AbsoluteLayout.LayoutParams) weed.getLayoutParams();
        weedParams.x = (int) (218.0f * density);
        weedParams.y = (int) (304.0f * density);
        weed.setLayoutParams(weedParams);
        // The weed pile's scale approaches 1 as desk weed grows. 40 weed gives 1 - e^-1 ≈ 0.63,
        // and 0 weed gives scale 0, which hides it.
        float scale = (float) (1.0d - Math.exp(-0.025d * getDeskWeed()));
        // A zero-length animation with fill-after sets the scale at once and keeps it. The pile
        // grows from its horizontal centre and 70% of its height.
        ScaleAnimation anim = new ScaleAnimation(0.0f, scale, 0.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        anim.setFillAfter(true);
        anim.setDuration(0L);
        findViewById(R.id.desk_weed).startAnimation(anim);
        // These items are only ever shown here, never hidden.
        if (preferences.getBoolean(PREF_PLAYER, false)) {
            findViewById(R.id.player).setVisibility(View.VISIBLE);
        }
        if (preferences.getBoolean(PREF_BOX, false)) {
            findViewById(R.id.box).setVisibility(View.VISIBLE);
            if (preferences.getBoolean(TUTORIAL_BOX, true)) {
                findViewById(R.id.hint_box).setVisibility(View.VISIBLE);
            }
        }
        if (preferences.getBoolean(PREF_SAFE, false)) {
            findViewById(R.id.safe).setVisibility(View.VISIBLE);
            if (preferences.getBoolean(TUTORIAL_SAFE, true)) {
                findViewById(R.id.hint_safe).setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateWateringItems() {
        for (int i = 0; i < WATERING.length; i++) {
            // Index 2 has no button because its purchases are stored as WATERING[1].
            if (i != 2) {
                String sku = WATERING[i].sku;
                int count = preferences.getInt(sku, 0);
                TextButton item = (TextButton) findViewById(getResources().getIdentifier(sku, "id", getPackageName()));
                if (count > 0) {
                    item.setVisibility(View.VISIBLE);
                    if (i == 3) {
                        // The padding keeps room in the label, apparently for the last item's
                        // button art.
                        item.setText(String.valueOf(count) + "    ");
                    } else {
                        item.setText(String.valueOf(count));
                    }
                    // Only the selected watering item gets the bracket drawables. The others have
                    // them cleared, so a selection change moves the marker.
                    if (preferences.getString("selected_watering", "").equals(sku)) {
                        Drawable left = getResources().getDrawable(R.drawable.select_left);
                        Drawable right = getResources().getDrawable(R.drawable.select_right);
                        item.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
                    } else {
                        item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateDailyBonus() {
        // Runs at most once per day. When the stored time is 0, only the time is
        // recorded and no bonus is given.
        if (preferences.getLong(PREF_LAST_BONUS, 0L) <= System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
            if (preferences.getLong(PREF_LAST_BONUS, 0L) > 0) {
                Random rnd = new Random();
                ArrayList<ShopItem> allItems = new ArrayList<>();
                // Watering (4) and seeds (5) are always in the pool. With a free slot at the
                // joints level or above, pots (3) and vinyl (4) are added too, making 16 items,
                // each with a 1/16 chance.
                allItems.addAll(Arrays.asList(WATERING));
                allItems.addAll(Arrays.asList(SEEDS));
                // Pots join the pool only while a slot is free for them.
                if (getFreeSlot() > 0) {
                    allItems.addAll(Arrays.asList(POTS));
                }
                if (getLevel() > Levels.vinyl.ordinal()) {
                    allItems.addAll(Arrays.asList(VINYL));
                }
                ShopItem item = allItems.get(rnd.nextInt(allItems.size()));
                soundManager.play(R.raw.bonus);
                popupDialog.showDailyItem(item);
                // The bonus goes through the same path as a purchase. Drawing WATERING[2]
                // therefore gives six of WATERING[1] and completes its task.
                consumeItem(item);
            }
            // The time is written even on the first check, so the first bonus comes a day after
            // the first launch.
            preferences.edit().putLong(PREF_LAST_BONUS, System.currentTimeMillis()).commit();
        }
    }

    void hideAllBuyWater() {
        LinearLayout weedHolder = (LinearLayout) weedScrollView.findViewById(R.id.weed_holder);
        // The first and last children of the holder are left out. Every child between them must be
        // a WeedItem or the cast fails.
        for (int i = 1; i < weedHolder.getChildCount() - 1; i++) {
            ((WeedItem) weedHolder.getChildAt(i)).hideBuyWater();
        }
    }

    void hideBuySeeds() {
        LinearLayout weedHolder = (LinearLayout) weedScrollView.findViewById(R.id.weed_holder);
        for (int i = 1; i < weedHolder.getChildCount() - 1; i++) {
            ((WeedItem) weedHolder.getChildAt(i)).hideBuySeeds();
        }
    }

    public void consumeItem(ShopItem item) {
        // The item type is chosen by a substring of the sku. None of the shown skus contain
        // another group's keyword, so each item takes exactly one branch.
        if (item.sku.contains("watering")) {
            if (item.sku.equals(WATERING[2].sku)) {
                preferences.edit().putInt(WATERING[1].sku, preferences.getInt(WATERING[1].sku, 0) + 6).putString("selected_watering", WATERING[1].sku).commit();
                taskComplete(Tasks.watering_2);
            } else {
                preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).putString("selected_watering", item.sku).commit();
            }
            updateWateringItems();
            hideAllBuyWater();
        } else if (item.sku.contains("seeds")) {
            preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).commit();
            hideBuySeeds();
        } else if (item.sku.contains("pots")) {
            try {
                // The pot goes into the first free slot, whose WeedItem is tagged with the slot
                // number as a string. Its index in POTS becomes the pot type, and state -1 with
                // the current time starts the slot.
                WeedItem weedItem = (WeedItem) weedScrollView.findViewWithTag(String.valueOf(getFreeSlot()));
                for (int i = 0; i < POTS.length; i++) {
                    if (item.sku.equals(POTS[i].sku)) {
                        weedItem.setPotType(i);
                    }
                }
                weedItem.setState(-1, System.currentTimeMillis());
                taskComplete(Tasks.pot);
            } catch (Exception e) {
            }
        } else if (item.sku.contains("vinyl")) {
            preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).commit();
            taskComplete(Tasks.vinyl);
        } else if (item.sku.contains("customize")) {
            // Customizations are owned flags, not counts. [2] and [3] clear each other, so
            // updateRoom and resumeClients see only the latest one.
            preferences.edit().putBoolean(item.sku, true).commit();
            if (item.sku.equals(CUSTOMIZE[2].sku)) {
                preferences.edit().putBoolean(CUSTOMIZE[3].sku, false).commit();
            }
            if (item.sku.equals(CUSTOMIZE[3].sku)) {
                preferences.edit().putBoolean(CUSTOMIZE[2].sku, false).commit();
            }
            shopDialog.update();
            updateRoom();
        }
    }

    /**
     * A slot is free when its stored state is below -1. An unset slot reads as -3, so it counts as
     * free. Slots are 1-based and 0 means all twelve are taken, which is why callers test for > 0.
     */
    static int getFreeSlot() {
        for (int i = 1; i <= WEED_SLOTS; i++) {
            if (preferences.getInt("state_" + i, -3) < -1) {
                return i;
            }
        }
        return 0;
    }

    public int jointsCompleted() {
        int count = 0;
        // Special visitors don't count toward the joints task
        for (Clients client : Clients.values()) {
            // A client counts as served when the boolean preference named after that client is
            // set.
            if (preferences.getBoolean(client.name(), false) && client != Clients.jesus_jhamal && client != Clients.mr_malone && client != Clients.alien) {
                count++;
            }
        }
        return count;
    }

    public void burglary() {
        startActivity(new Intent(getApplicationContext(), ComixBurglary.class));
    }

    public void police() {
        startActivity(new Intent(getApplicationContext(), ComixPolice.class));
    }

    public void lapdance() {
        startActivity(new Intent(getApplicationContext(), LapDance.class));
    }

    /**
     * The stored ordinal of Levels, defaulting to 0 (intro).
     */
    public static int getLevel() {
        return preferences.getInt("level", 0);
    }

    public static Level getLevelLevel() {
        // The Level record for the current stored level, whose xp is the threshold for finishing
        // it.
        return LEVELS.get(Levels.values()[preferences.getInt("level", 0)]);
    }

    public static int getXP() {
        return preferences.getInt("xp", 0);
    }

    public static int getCash() {
        return preferences.getInt("cash", 0);
    }

    public static int getWeed() {
        return preferences.getInt("weed", 0);
    }

    public static int getDeskCash() {
        return preferences.getInt("desk_cash", 0);
    }

    public static int getDeskWeed() {
        return preferences.getInt("desk_weed", 0);
    }

    public static void setLevel(int value) {
        // commit writes synchronously, so a following getter sees the new value.
        preferences.edit().putInt("level", value).commit();
    }

    public static void setXP(int value) {
        preferences.edit().putInt("xp", value).commit();
    }

    public static void setCash(int value) {
        // Cash, weed and both desk piles are clamped at 0, while level and XP are stored as given.
        preferences.edit().putInt("cash", value > 0 ? value : 0).commit();
    }

    public static void setWeed(int value) {
        preferences.edit().putInt("weed", value > 0 ? value : 0).commit();
    }

    public static void setDeskCash(int value) {
        preferences.edit().putInt("desk_cash", value > 0 ? value : 0).commit();
    }

    public static void setDeskWeed(int value) {
        preferences.edit().putInt("desk_weed", value > 0 ? value : 0).commit();
    }
}
