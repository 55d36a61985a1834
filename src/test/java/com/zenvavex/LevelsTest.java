/*
 * Robolectric tests of how the game moves on: a level-up held back while the shop is open, the
 * intro comic in both orientations, the burglary and police comics, the lap dance tips, and the
 * daily item given on each new day. Each test starts the game through Launch.game, which resets
 * the static state, and moves time with Launch.run and the shadow clock. walkIntro and nextDay are
 * steps shared by the tests, and stock() sums the pots and owned items so that nextDay can see
 * what a daily item added.
 */
package com.zenvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zenvavex.Game.Levels;
import com.zenvavex.Game.Tasks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    @Test
    public void aLevelUpWaitsForDialogsAndTheJointRestartsTheVisitors() {
        Game game = Launch.game();
        // Opens the shop, whose dialog holds back the level-up earned by the next transaction.
        game.onShop(null);
        game.transaction(40, 0, 0);
        assertEquals(30, Game.getXP());
        // Six seconds pass with the shop open, and the level stays 0.
        Launch.run(6000);
        assertEquals(0, Game.getLevel());
        // Closing the shop lets the level-up through within 2.1 s, and the XP then starts again at
        // 0.
        Launch.tap(Game.shopDialog.findViewById(R.id.btn_back));
        Launch.run(2100);
        assertEquals(1, Game.getLevel());
        assertEquals(0, Game.getXP());
        assertEquals(game.getString(R.string.level_shop), StartTest.text(game, R.id.mj_hint_text));
        assertEquals(R.drawable.shop, ShelfTest.image((ImageView) game.findViewById(R.id.mj_hint_img)));
        View joint = game.findViewById(R.id.mj_joint);
        // performClick returns false when no click listener runs, so the joint cannot be tapped
        // yet.
        assertFalse(joint.performClick());
        // The knock count stays the same for 30 s, so no visitor comes before the joint.
        int knocks = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
        Launch.run(30000);
        assertEquals(knocks, Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0));
        // A pause and resume alone must not restart the visitors.
        Launch.controller.pause().resume();
        Launch.tap(joint);
        Launch.run(1100);
        assertEquals(View.GONE, joint.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.mj_smoke).getVisibility());
        // One visitor loop waits on the main looper's queue, however often the game was resumed.
        int loops = 0;
        // Walks the queue through the private fields mMessages and next, and counts the messages
        // whose callback is the updateClients runnable.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() == game.updateClients) loops++;
        }
        assertEquals(1, loops);
        // With the joint smoked, visitors knock again.
        Launch.run(30000);
        assertTrue(Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) > knocks);

        // At the last level, a full level's XP keeps the level at end and shows the end hint.
        Game.setLevel(Levels.end.ordinal());
        game.transaction(Game.getLevelLevel().xp, 0, 0);
        Launch.run(2100);
        assertEquals(Levels.end.ordinal(), Game.getLevel());
        assertEquals(game.getString(R.string.level_end), StartTest.text(game, R.id.mj_hint_text));
    }

    /** Walks the intro: each next button shows only once its panel has arrived. */
    static ComixIntro walkIntro() {
        // The first start of the game opens the intro, taken here as the next started activity.
        ComixIntro intro = (ComixIntro) Launch.next(Launch.game());
        // The intro music loops while the intro shows, and the pause below stops it.
        assertNotNull(Game.soundManager.playerLooped);
        Launch.tap(intro.findViewById(R.id.start));
        int[] next = {R.id.next_0, R.id.next_1, R.id.next_2, R.id.next_3};
        int[] panel = {R.id.comix_intro_1, R.id.comix_intro_2, R.id.comix_intro_3};
        // Each of the four next buttons stays hidden until four seconds pass; the first three taps
        // bring panels 1 to 3, and the fourth finishes the intro.
        for (int i = 0; i < 4; i++) {
            assertNotEquals(View.VISIBLE, intro.findViewById(next[i]).getVisibility());
            Launch.run(4000);
            assertEquals(View.VISIBLE, intro.findViewById(next[i]).getVisibility());
            Launch.tap(intro.findViewById(next[i]));
            if (i < 3) assertEquals(View.VISIBLE, intro.findViewById(panel[i]).getVisibility());
        }
        assertTrue(intro.isFinishing());
        Launch.controller.pause();
        assertNull(Game.soundManager.playerLooped);
        return intro;
    }

    @Test
    public void thePortraitIntroWalksItsPanelsInOrder() {
        // The portrait layout has no dividers at all.
        assertNull(walkIntro().findViewById(R.id.comix_intro_devider_1));
    }

    @Test
    @Config(qualifiers = "land")
    public void theLandscapeIntroSetsItsPanelsSideBySide() {
        ComixIntro intro = walkIntro();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.comix_intro_devider_1).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.comix_intro_devider_2).getVisibility());
    }

    @Test
    public void theBurglaryTakesTheDeskAndShowsBackAfterTheLastPanel() {
        Game game = Launch.game();
        // Takes the intro started on the first run off the queue, so that Launch.next finds the
        // comic.
        Launch.started(game);
        // Starts with 900 cash and 40 weed, of which 300 cash and 20 weed lie on the desk.
        game.transaction(0, 900, 40);
        Game.setDeskCash(300);
        Game.setDeskWeed(20);
        game.burglary();
        Activity comic = Launch.next(game);
        // The comic shows the loss, and the totals drop by the desk amounts: 900 - 300 = 600 cash
        // and 40 - 20 = 20 weed, leaving the desk empty.
        assertEquals("-300 cash", StartTest.text(comic, R.id.bonus_cash));
        assertEquals("-20 weed", StartTest.text(comic, R.id.bonus_weed));
        assertEquals(600, Game.getCash());
        assertEquals(20, Game.getWeed());
        assertEquals(0, Game.getDeskCash() + Game.getDeskWeed());
        // Back stays hidden until the last panel; after three seconds it can be tapped, and it
        // closes the comic.
        assertEquals(View.GONE, comic.findViewById(R.id.back).getVisibility());
        Launch.run(3000);
        Launch.tap(comic.findViewById(R.id.back));
        assertTrue(comic.isFinishing());
    }

    @Test
    public void thePoliceCarAnimatesAndBackShowsAfterTheLastPanel() {
        Game game = Launch.game();
        Launch.started(game);
        game.police();
        Activity comic = Launch.next(game);
        // The car's AnimationDrawable background runs as soon as the comic opens, and back shows
        // after four seconds.
        assertTrue(((AnimationDrawable) comic.findViewById(R.id.comix_police_car).getBackground()).isRunning());
        assertEquals(View.GONE, comic.findViewById(R.id.back).getVisibility());
        Launch.run(4000);
        assertEquals(View.VISIBLE, comic.findViewById(R.id.back).getVisibility());
    }

    @Test
    public void eachTipPaysAndMovesTheDanceToItsEnd() {
        Game game = Launch.game();
        Launch.started(game);
        Game.setLevel(Levels.jane.ordinal());
        Launch.tasks(game, Tasks.lapdance, Tasks.usd_50000);
        // With 5 cash, the first tip costs more than the player has.
        Game.setCash(5);
        game.lapdance();
        Launch.next(game);
        // A wider window recreates the dance, and the test goes on with the new activity.
        LapDance dance = (LapDance) Launch.resize();
        View dollar = dance.findViewById(R.id.dollar1);
        Launch.tap(dollar);
        // The tip is refused: the Cash dialog shows and cash stays 5.
        assertTrue(Launch.dialog() instanceof Cash && Launch.dialog().isShowing());
        assertEquals(5, Game.getCash());

        // Brings cash to 5000; each tip below comes out of both the total and the desk, which
        // starts at 4995.
        game.transaction(0, 4995, 0);
        String[][] lines = {dance.getResources().getStringArray(R.array.jane_dance_0), dance.getResources().getStringArray(R.array.jane_dance_1), dance.getResources().getStringArray(R.array.jane_dance_2)};
        int paid = 0;
        // Fourteen tips walk the dance through its stages: each tap pays tips[stage][level], shows
        // that stage's line after 2.5 s and raises the meter except at level 0, and the tutorial
        // flag clears after the seventh tap.
        for (int tap = 0; tap < 14; tap++) {
            int tip = dance.tips[LapDance.stage][dance.level];
            assertEquals(dance.getString(R.string.tip, tip), StartTest.text(dance, R.id.tip));
            float meter = dance.meterLevel;
            Launch.tap(dollar);
            paid += tip;
            assertEquals(5000 - paid, Game.getCash());
            assertEquals(4995 - paid, Game.getDeskCash());
            Launch.run(2500);
            assertEquals(lines[LapDance.stage][dance.level], StartTest.text(dance, R.id.tell));
            assertTrue(dance.level == 0 || dance.meterLevel > meter);
            assertEquals(tap < 7, Game.preferences.getBoolean(Game.TUTORIAL_LAPDANCE, true));
        }
        // After the last tip, the dance ends at stage 2 with its controls hidden and the lapdance
        // task done.
        assertEquals(2, LapDance.stage);
        assertEquals(View.GONE, dance.findViewById(R.id.hint_lapdance).getVisibility());
        assertEquals(View.GONE, dollar.getVisibility());
        assertEquals(View.GONE, dance.findViewById(R.id.meter_holder).getVisibility());
        assertTrue(Game.preferences.getBoolean("task_lapdance", false));
        Launch.controller.pause().resume();
        assertEquals(R.drawable.jane_0, ShelfTest.image((ImageView) dance.findViewById(R.id.jane)));
        // A new dance resets both the open activity and the newly started one to the first tip of
        // 10 and the first line.
        game.lapdance();
        for (LapDance shown : new LapDance[]{dance, (LapDance) Launch.next(game)}) {
            assertEquals(shown.getString(R.string.tip, 10), StartTest.text(shown, R.id.tip));
            assertEquals(lines[0][0], StartTest.text(shown, R.id.tell));
        }
        LapDance again = (LapDance) Launch.controller.get();
        Launch.tap(again.findViewById(R.id.dollar1));
        Launch.run(2500);
        Launch.controller.pause().resume();
        // After one tip and a pause and resume, the meter's animation targets 0 on the y axis,
        // read through its private mToY field.
        assertEquals(0f, ReflectionHelpers.<Float>getField(again.findViewById(R.id.meter).getAnimation(), "mToY"), 0f);
    }

    static int stock() {
        // Pots count as the slots before the first free one, or 12 when getFreeSlot returns 0, so
        // a pot given to a free slot adds one.
        int stock = Game.getFreeSlot() == 0 ? 12 : Game.getFreeSlot() - 1;
        for (ShopItem[] items : new ShopItem[][]{Game.WATERING, Game.SEEDS, Game.VINYL}) {
            for (ShopItem item : items) stock += Game.preferences.getInt(item.sku, 0);
        }
        return stock;
    }

    /** Comes back to the game a day later; returns the daily item it shows. */
    static ShopItem nextDay(Game game) {
        // 25 hours on, so the next resume falls on a new day; the popup from the day before is
        // closed first.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        Game.popupDialog.dismiss();
        int stock = stock();
        Launch.controller.pause().resume();
        Launch.run(20);
        assertTrue(Game.popupDialog.isShowing());
        List<ShopItem> all = new ArrayList<>();
        for (ShopItem[] items : new ShopItem[][]{Game.WATERING, Game.SEEDS, Game.POTS, Game.VINYL}) all.addAll(Arrays.asList(items));
        for (ShopItem item : all) {
            if (game.getString(item.nameId).equals(ShopTest.text(Game.popupDialog, R.id.name))) {
                // The popup's name text identifies the item, and stock rises by one, or by six for
                // watering_2.
                assertEquals(item.sku.equals("watering_2") ? 6 : 1, stock() - stock);
                return item;
            }
        }
        throw new AssertionError("no daily item shown");
    }

    @Test
    public void aStartADayLaterGivesOneItemRecordsAboveTheVinylLevelPotsToAFreeSlot() {
        // The clock starts three days on, yet the first start shows no popup and only records the
        // bonus time.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        Game game = Launch.game();
        assertTrue(Game.preferences.getLong(Game.PREF_LAST_BONUS, 0) > 0);
        assertFalse(Game.popupDialog.isShowing());
        Game.setLevel(Levels.vinyl.ordinal());
        for (int day = 0; day < 10; day++) {
            // At the vinyl level, no daily item is a record.
            assertFalse(nextDay(game).sku.startsWith("vinyl"));
        }
        Game.setLevel(Levels.joints.ordinal());
        // At the joints level, records do come, within 100 days.
        for (int day = 0; !nextDay(game).sku.startsWith("vinyl"); day++) {
            assertTrue(day < 100);
        }
        // With a pot in every slot, no day gives a pot.
        for (int slot = 1; slot <= Game.WEED_SLOTS; slot++) {
            Game.preferences.edit().putInt("state_" + slot, -1).commit();
        }
        for (int day = 0; day < 40; day++) {
            assertFalse(nextDay(game).sku.startsWith("pots"));
        }
    }
}
