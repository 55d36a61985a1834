/*
 * Robolectric tests of the room: the options menu, the task blackboard, the record box and record
 * player, the safe, a record that keeps playing across starts, and the debug and watering buttons.
 * Touches are sent as raw MotionEvents to the window's decor view, so they reach views by screen
 * position as a finger would. center gives those positions, drag and slide build the gestures, and
 * withDesk starts a game with chosen desk items owned. Each test begins from Launch.game, and
 * Launch.run moves time forward so that animations and tracks can end.
 */
package com.zenvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvavex.Game.Levels;
import com.zenvavex.Game.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /** A finger on the screen: down at one view's centre, moved and lifted at another's. */
    static void drag(Game game, View from, View to) {
        // Lets layout and animations settle, so the screen positions read below are current.
        Launch.run(100);
        int[] a = center(from);
        int[] b = center(to);
        View root = game.getWindow().getDecorView();
        // Down, one move and up, 10 ms apart, all sent to the decor view so that normal touch
        // dispatch picks the target.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    /** A finger slides the shelf by dx pixels, and the room follows. */
    static void slide(Game game, int dx) {
        int[] a = center(Game.weedScrollView);
        View root = game.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // Ten moves over 500 ms carry the finger dx pixels; the second of settle time afterwards
        // lets the scroll, and the room following it, finish.
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, MotionEvent.ACTION_MOVE, a[0] + dx * i / 10, a[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, a[0] + dx, a[1], 0));
        Launch.run(1000);
    }

    static int[] center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The centre in screen coordinates, the same space that MotionEvent coordinates use at the
        // decor view.
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    static Game withDesk(String... owned) {
        Game game = Launch.game();
        // Sets each named flag to true, then redraws the desk so the items appear.
        for (String pref : owned) Game.preferences.edit().putBoolean(pref, true).commit();
        game.updateDesk();
        Launch.run(100);
        return game;
    }

    @Test
    public void theOptionsMenuRestartsShowsTheIntroSetsVolumeMutesAndMailsFeedback() {
        Game game = Launch.game();
        Launch.started(game);
        shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_INTRO);
        assertEquals(ComixIntro.class.getName(), Launch.started(game));

        shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_VOLUME);
        assertEquals(View.VISIBLE, Launch.dialog().findViewById(R.id.volume).getVisibility());
        ((SeekBar) Launch.dialog().findViewById(R.id.sound_volume)).setProgress(3);
        assertEquals(3, ((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // A track must be playing so that the mute can be seen on its volume.
        Game.soundManager.playMusic(R.raw.theme_original);
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        MenuItem mute = menu.findItem(GameActivity.OPTION_MENU_ITEM_MUTE);
        assertEquals(game.getString(R.string.mute_off), mute.getTitle());
        // Mute stores PREF_MUTE, swaps the title and icon and sets the player's volume to 0; a
        // second select turns the sound back on.
        game.onOptionsItemSelected(mute);
        assertTrue(Game.preferences.getBoolean(Game.PREF_MUTE, false));
        assertEquals(game.getString(R.string.mute_on), mute.getTitle());
        assertEquals(R.drawable.ic_menu_muteon, shadowOf(mute.getIcon()).getCreatedFromResId());
        assertEquals(0f, shadowOf(Game.soundManager.player).getLeftVolume(), 0f);
        game.onOptionsItemSelected(mute);
        assertEquals(game.getString(R.string.mute_off), mute.getTitle());
        assertTrue(shadowOf(Game.soundManager.player).getLeftVolume() > 0f);

        shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_FEEDBACK);
        // The feedback item starts a chooser, and the mail intent is its EXTRA_INTENT.
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("ZenvaVex 1.0 " + game.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Game.setCash(500);
        // New game asks first: cash stays 500 until the positive button is tapped, then progress
        // is wiped and the intro starts again.
        shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_NEW_GAME);
        assertEquals(500, Game.getCash());
        Launch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, Game.getCash());
        assertFalse(Game.preferences.contains("task_grow") || Game.preferences.contains(Game.PREF_APP_RUNS));
        assertEquals(ComixIntro.class.getName(), Launch.started(game));
    }

    @Test
    public void theBlackboardShowsTheTasksAndStrikesACompletedOne() {
        Game game = Launch.game();
        // The room's board is tapped through task1's parent, which opens the blackboard dialog.
        Launch.tap((View) Game.roomScrollView.findViewById(R.id.task1).getParent());
        assertTrue(Game.blackboardDialog.isShowing());
        assertEquals(Game.task1String, ShopTest.text(Game.blackboardDialog, R.id.task1));
        Game.blackboardDialog.dismiss();
        // Completing a task reopens the blackboard with that task struck through, and the room's
        // board moves on to sell and seed.
        game.taskComplete(Tasks.grow);
        TextView done = (TextView) Game.blackboardDialog.findViewById(R.id.task1);
        assertTrue(Game.blackboardDialog.isShowing());
        assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(done.getText().toString().startsWith(game.getString(R.string.task_grow)));
        assertTrue(StartTest.text(game, R.id.task1).startsWith(game.getString(R.string.task_sell)));
        assertTrue(StartTest.text(game, R.id.task2).startsWith(game.getString(R.string.task_seed)));

        // With a single task left, the second line is empty on both the room's board and the
        // dialog.
        Launch.tasks(game, Tasks.usd_10000);
        Game.blackboardDialog.dismiss();
        Launch.tap((View) Game.roomScrollView.findViewById(R.id.task1).getParent());
        assertEquals("", StartTest.text(game, R.id.task2));
        assertEquals("", ShopTest.text(Game.blackboardDialog, R.id.task2));
    }

    @Test
    public void theRecordBoxShowsOwnedRecordsOrSendsToTheShop() {
        Game game = withDesk(Game.PREF_BOX);
        // The box tutorial hint shows until the box is first tapped.
        assertEquals(View.VISIBLE, game.findViewById(R.id.hint_box).getVisibility());
        Launch.tap(game.findViewById(R.id.box));
        assertEquals(View.VISIBLE, game.findViewById(R.id.no_vinyl).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.hint_box).getVisibility());
        assertFalse(Game.preferences.getBoolean(Game.TUTORIAL_BOX, true));
        // The second child of no_vinyl opens the shop on its vinyl tab.
        Launch.tap(((ViewGroup) game.findViewById(R.id.no_vinyl)).getChildAt(1));
        assertTrue(Shop.isShowing);
        assertEquals("vinyl", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());

        game = withDesk(Game.PREF_BOX);
        // Two copies of vinyl_2 show with their count, and records not owned stay hidden.
        Game.preferences.edit().putInt("vinyl_2", 2).commit();
        Launch.tap(game.findViewById(R.id.box));
        assertEquals(View.VISIBLE, game.findViewById(R.id.vinyl_holder).getVisibility());
        assertEquals("2", StartTest.text(game, R.id.vinyl_2));
        assertEquals(View.GONE, game.findViewById(R.id.vinyl_0).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.hint_box).getVisibility());
    }

    @Test
    public void aRecordDroppedOnThePlayerPlaysUntilItsTrackEnds() {
        Game game = withDesk(Game.PREF_BOX, Game.PREF_PLAYER);
        Game.setLevel(Levels.vinyl.ordinal());
        Launch.tasks(game, Tasks.play, Tasks.weed_200);
        Game.preferences.edit().putInt("vinyl_0", 2).commit();
        View box = game.findViewById(R.id.box);
        // Slides the shelf left by three box widths, so the room scrolls and the box is on screen.
        slide(game, -box.getWidth() * 3);
        assertTrue(Game.roomScrollView.getScrollX() > 0);
        assertTrue(center(box)[0] < game.getWindow().getDecorView().getWidth());
        Launch.tap(box);
        // Dropped on the safe, the record is neither used nor played.
        drag(game, game.findViewById(R.id.vinyl_0), game.findViewById(R.id.safe));
        assertEquals(2, Game.preferences.getInt("vinyl_0", 0));
        assertFalse(Game.soundManager.isPlaying());

        Launch.tap(box);
        // Dropped on the player, one copy is used, vinyl_0's track plays, the record shows and the
        // play task is done.
        drag(game, game.findViewById(R.id.vinyl_0), game.findViewById(R.id.player));
        assertEquals(1, Game.preferences.getInt("vinyl_0", 0));
        assertEquals(R.raw.theme_original, Game.soundManager.vinylPlaying);
        assertEquals(View.VISIBLE, game.findViewById(R.id.vinyl).getVisibility());
        assertTrue(Game.preferences.getBoolean("task_play", false));
        // Launch gives each track one minute, so after 60 s the track has ended and the record is
        // hidden.
        Launch.run(60000);
        assertFalse(Game.soundManager.isPlaying());
        assertEquals(View.GONE, game.findViewById(R.id.vinyl).getVisibility());
    }

    @Test
    public void deskCashAndWeedDroppedOnTheSafeAreKeptThere() {
        Game game = withDesk(Game.PREF_SAFE);
        Game.setLevel(Levels.safe.ordinal());
        Launch.tasks(game, Tasks.safe, Tasks.usd_10000);
        game.transaction(0, 800, 30);
        View safe = game.findViewById(R.id.safe);
        View cash = game.findViewById(R.id.desk_cash_holder);
        // Cash dropped anywhere but the safe stays on the desk.
        drag(game, cash, game.findViewById(R.id.player));
        assertEquals(800, Game.getDeskCash());

        int[] a = center(cash);
        int[] b = center(safe);
        View root = game.getWindow().getDecorView();
        // Sent by hand so the safe can be checked mid-drag: it opens while the cash is held over
        // it.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        assertEquals(R.drawable.safe_open, shadowOf(((android.widget.ImageView) safe).getDrawable()).getCreatedFromResId());
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b[0], b[1], 0));
        // Storing the cash moves it off the desk but keeps the total at 800, completes the safe
        // task and ends its tutorial.
        assertEquals(0, Game.getDeskCash());
        assertEquals(800, Game.getCash());
        assertTrue(Game.preferences.getBoolean("task_safe", false));
        assertEquals(View.GONE, game.findViewById(R.id.hint_safe).getVisibility());
        assertFalse(Game.preferences.getBoolean(Game.TUTORIAL_SAFE, true));

        // Weed is kept the same way: the desk is emptied and the total stays 30.
        drag(game, game.findViewById(R.id.desk_weed_holder), safe);
        assertEquals(0, Game.getDeskWeed());
        assertEquals(30, Game.getWeed());
    }

    @Test
    public void aPlayingRecordResumesAtTheNextStartAndTheRoomShowsItsUpgrades() {
        Game game = Launch.game();
        // Plays punk for 700 ms and destroys the game, then starts it again with customize_0
        // owned.
        Game.soundManager.playMusic(R.raw.theme_punk);
        Launch.run(700);
        Launch.controller.pause().stop().destroy();
        Game.preferences.edit().putBoolean("customize_0", true).commit();
        game = Launch.game();
        // The same record resumes from where it stopped, and the customized room shows room_1_a.
        assertEquals(R.raw.theme_punk, Game.soundManager.vinylPlaying);
        assertTrue(Game.soundManager.player.getCurrentPosition() >= 700);
        assertEquals(View.VISIBLE, game.findViewById(R.id.vinyl).getVisibility());
        assertEquals(R.drawable.room_1_a, ShopTest.background(game.findViewById(R.id.room_a)));

        // After the one-minute track has ended and the player is owned, the next start plays
        // theme_harmonica.
        Launch.run(60000);
        Game.preferences.edit().putBoolean(Game.PREF_PLAYER, true).commit();
        Launch.controller.pause().stop().destroy();
        Launch.game();
        assertEquals(R.raw.theme_harmonica, Game.soundManager.vinylPlaying);
    }

    @Test
    public void debugButtonsAddXpAndCashAndWateringButtonsSelect() {
        Game game = Launch.game();
        Game.setLevel(Levels.shop.ordinal());
        // At the shop level, the two debug buttons add 50 XP and 5000 cash.
        game.onTmpButton1(null);
        game.onTmpButton2(null);
        assertEquals("50", StartTest.text(game, R.id.xp_value));
        assertEquals("5000", StartTest.text(game, R.id.cash_value));

        Game.preferences.edit().putInt("watering_3", 2).commit();
        game.updateWateringItems();
        // Tapping a watering item selects it and marks it with a left drawable; selecting another
        // item clears the mark.
        Launch.tap(game.findViewById(R.id.watering_3));
        assertEquals("watering_3", Game.preferences.getString("selected_watering", ""));
        assertNotNull(((TextView) game.findViewById(R.id.watering_3)).getCompoundDrawables()[0]);
        assertNull(((TextView) game.findViewById(R.id.watering_0)).getCompoundDrawables()[0]);
        Launch.tap(game.findViewById(R.id.watering_0));
        assertNull(((TextView) game.findViewById(R.id.watering_3)).getCompoundDrawables()[0]);
    }
}
