/*
 * Covers the visitors at the three doors: random arrivals and departures, opening a visitor from a
 * door photo, deals, special visitors gated by level and task, joints, furniture sales and the lap
 * dance. door finds door_photo_0 to door_photo_2 by resource name. A door's tag holds the
 * visitor's Clients value, or null when the door is empty, and the tests read presence and
 * departure from it. Launch.visit puts a chosen visitor at a door and returns a view to tap, and
 * Launch.dialog gives the dialog that opens. paidOrComic holds one scenario run for two special
 * visitors.
 */
package com.zenvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvavex.Game.Clients;
import com.zenvavex.Game.Levels;
import com.zenvavex.Game.Tasks;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    static View door(Game game, int i) {
        return game.findViewById(game.getResources().getIdentifier("door_photo_" + i, "id", game.getPackageName()));
    }

    /** Runs the visitor loop for that many ticks; returns the visitors seen and counts who left. */
    static Set<Object> ticks(Game game, int count, int[] left) {
        // Each tick runs 6000 ms and checks all three doors. An occupied door must be visible, and
        // its text view, tagged tag + "_text", must show item 1 of the string array named after
        // the visitor. A door that held someone before the tick and is empty after adds one to
        // left[0]. That one-element array is the out count, so it adds up across calls; a visitor
        // replaced by another within one tick is not counted.
        Set<Object> seen = new HashSet<>();
        for (int tick = 0; tick < count; tick++) {
            Object[] before = {door(game, 0).getTag(), door(game, 1).getTag(), door(game, 2).getTag()};
            Launch.run(6000);
            for (int d = 0; d < 3; d++) {
                Object tag = door(game, d).getTag();
                if (tag != null) {
                    seen.add(tag);
                    assertEquals(View.VISIBLE, door(game, d).getVisibility());
                    // The array is looked up by the visitor's name; getIdentifier gives 0 for a
                    // missing name, and getStringArray then throws, which fails the test.
                    String[] texts = game.getResources().getStringArray(game.getResources().getIdentifier(tag.toString(), "array", game.getPackageName()));
                    assertEquals(texts[1], ((TextView) Game.roomScrollView.findViewWithTag(tag + "_text")).getText().toString());
                }
                if (before[d] != null && tag == null) left[0]++;
            }
        }
        return seen;
    }

    @Test
    public void visitorsKnockAndLeaveSpecialOnesOnlyWhenTheirGatesAllow() {
        Game game = Launch.game();
        int[] left = {0};
        Set<Object> seen = ticks(game, 100, left);
        // Over 100 ticks (600000 ms) at the start level, at least three different visitors come
        // and someone leaves, and none of the four special visitors appears.
        assertTrue(seen.size() >= 3);
        assertTrue(left[0] > 0);
        for (Clients special : new Clients[]{Clients.bob, Clients.alien, Clients.mr_malone, Clients.jesus_jhamal}) {
            assertFalse(seen.contains(special));
        }
        // Raising the level to joints lets bob come within 300 more ticks.
        Game.setLevel(Levels.joints.ordinal());
        assertTrue(ticks(game, 300, left).contains(Clients.bob));
    }

    @Test
    public void doorPhotoOpensTheVisitorAndBackClosesIt() {
        Game game = Launch.game();
        Launch.tap(Launch.visit(game, 1, Clients.lucy));
        Dialog dialog = Launch.dialog();
        assertTrue(dialog.isShowing() && Client.isShowing);
        assertEquals("Lucy", ShopTest.text(dialog, R.id.name));
        assertEquals(R.drawable.photo_lucy, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
        // Knocks stand still while Lucy's dialog is open and grow again once back closes it.
        int knocks = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
        Launch.run(30000);
        assertEquals(knocks, Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0));
        Launch.tap(dialog.findViewById(R.id.back));
        assertFalse(dialog.isShowing() || Client.isShowing);
        Launch.run(30000);
        assertTrue(Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) > knocks);

        Launch.tap(door(game, 1));
        // The back key closes it too; both a down and an up event are sent.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing() || Client.isShowing);
    }

    @Test
    public void aDealSellsWeedForCashAndCompletesSellAndCashTasks() {
        Game game = Launch.game();
        Launch.tap(Launch.visit(game, 0, Clients.ryan));
        Dialog dialog = Launch.dialog();
        // With no weed, the deal shows not_enough_weed, pays nothing, and Ryan stays at the door.
        Launch.tap(dialog.findViewById(R.id.btn_deal));
        assertEquals(game.getString(R.string.not_enough_weed), ShopTest.text(Game.popupDialog, R.id.ok));
        assertEquals(0, Game.getCash());
        assertEquals(Clients.ryan, door(game, 0).getTag());

        Game.setWeed(500);
        Launch.tap(dialog.findViewById(R.id.btn_deal));
        // With 500 weed the deal sells 5 to 20 at 10 cash each, e.g. 12 sold gives 120 cash; Ryan
        // then leaves and his door is hidden.
        int sold = 500 - Game.getWeed();
        assertTrue(sold >= 5 && sold <= 20);
        assertEquals(10 * sold, Game.getCash());
        assertTrue(Game.preferences.getBoolean("task_sell", false));
        assertNull(door(game, 0).getTag());
        assertEquals(View.GONE, door(game, 0).getVisibility());
        assertFalse(Client.isShowing);

        Launch.tasks(game, Tasks.usd_1000, Tasks.usd_5000);
        // 4990 is 10 short of 5000, so Ian's deal of at least 5 weed (50 cash) crosses both the
        // 1000 and the 5000 marks.
        Game.setCash(4990);
        Launch.tap(Launch.visit(game, 2, Clients.ian));
        Launch.tap(dialog.findViewById(R.id.btn_deal));
        assertTrue(Game.preferences.getBoolean("task_usd_1000", false));
        assertTrue(Game.preferences.getBoolean("task_usd_5000", false));
    }

    /** Paid, the visitor leaves with no comic; sent away unpaid, his comic starts as he leaves. */
    static void paidOrComic(Clients client, Levels level, Tasks task, int price, Class<?> comic) {
        // Cash of price + 100 leaves exactly 100 after paying. The task flag is "task_" plus the
        // task's enum name. After paying, 60000 ms go by with no activity started. On the next
        // visit the visitor is left waiting, 6000 ms at a time, until his door tag changes, and
        // his comic must then be the started activity. Launch.started gives a class name, or null
        // when nothing started.
        Game game = Launch.game();
        Launch.started(game);
        Game.setLevel(level.ordinal());
        Launch.tasks(game, task, Tasks.lapdance);
        Game.setCash(price + 100);
        Launch.tap(Launch.visit(game, 0, client));
        Launch.tap(Launch.dialog().findViewById(R.id.btn_deal));
        assertEquals(100, Game.getCash());
        assertTrue(Game.preferences.getBoolean("task_" + task, false));
        Launch.run(60000);
        assertNull(Launch.started(game));

        Launch.visit(game, 0, client);
        while (door(game, 0).getTag() == client) Launch.run(6000);
        assertEquals(comic.getName(), Launch.started(game));
    }

    @Test
    public void gangstersPaidLeaveQuietlyUnpaidTheyBurgle() {
        paidOrComic(Clients.jesus_jhamal, Levels.gangsters, Tasks.gangsters, 700, ComixBurglary.class);
    }

    @Test
    public void malonePaidLeavesQuietlyUnpaidHeBringsThePolice() {
        paidOrComic(Clients.mr_malone, Levels.police, Tasks.malone, 500, ComixPolice.class);
    }

    @Test
    public void theAlienBuysFiftyWeedForFiveThousand() {
        Game game = Launch.game();
        Game.setLevel(Levels.alien.ordinal());
        Launch.tasks(game, Tasks.alien, Tasks.lapdance);
        // 60 weed: the alien takes 50 for 5000 cash, leaving 10.
        Game.setWeed(60);
        Launch.tap(Launch.visit(game, 1, Clients.alien));
        Launch.tap(Launch.dialog().findViewById(R.id.btn_deal));
        assertEquals(10, Game.getWeed());
        assertEquals(5000, Game.getCash());
        assertTrue(Game.preferences.getBoolean("task_alien", false));
    }

    @Test
    public void eachRegularVisitorSmokesOneJointAndEightCompleteTheTask() {
        Game game = Launch.game();
        Game.setLevel(Levels.joints.ordinal());
        Launch.tasks(game, Tasks.joints, Tasks.lapdance);
        Game.setWeed(20);
        // Eight regular visitors each smoke one joint, so weed goes 20, 19, 18 and so on.
        // task1String shows n/8 for the first seven, the eighth completes task_joints, and a
        // repeat visitor then gets no joint button.
        Clients[] regulars = {Clients.ryan, Clients.mike, Clients.ian, Clients.jane, Clients.mary, Clients.lee, Clients.lucy, Clients.bob};
        for (int i = 0; i < regulars.length; i++) {
            Launch.tap(Launch.visit(game, 0, regulars[i]));
            View joint = Launch.dialog().findViewById(R.id.btn_rollajoint);
            assertEquals(View.VISIBLE, joint.getVisibility());
            Launch.tap(joint);
            assertEquals(20 - i - 1, Game.getWeed());
            if (i < 7) assertTrue(Game.task1String.contains((i + 1) + "/8"));
            Launch.tap(Launch.dialog().findViewById(R.id.back));
        }
        assertTrue(Game.preferences.getBoolean("task_joints", false));
        Launch.tap(Launch.visit(game, 0, Clients.ryan));
        assertEquals(View.GONE, Launch.dialog().findViewById(R.id.btn_rollajoint).getVisibility());
    }

    @Test
    public void jointsRolledBeforeTheTaskCompleteItAtTheNextVisitor() {
        Game game = Launch.game();
        Game.setLevel(Levels.joints.ordinal());
        // A true flag under every Clients name counts as joints already shared, so the first visit
        // after the task starts completes it.
        for (Clients c : Clients.values()) Game.preferences.edit().putBoolean(c.name(), true).commit();
        Launch.tasks(game, Tasks.joints, Tasks.lapdance);
        Launch.tap(Launch.visit(game, 0, Clients.ryan));
        assertTrue(Game.preferences.getBoolean("task_joints", false));
    }

    @Test
    public void mikeSellsThePlayerThenTheBoxAndLeeTheSafe() {
        Game game = Launch.game();
        Game.setLevel(Levels.safe.ordinal());
        Launch.tasks(game, Tasks.player, Tasks.lee);
        // 20000 - 4000 for the player = 16000; the box, offered only once the player is bought,
        // costs 2000 (14000 left); Lee's safe costs 10000, leaving 4000.
        Game.setCash(20000);
        Launch.tap(Launch.visit(game, 0, Clients.mike));
        Dialog dialog = Launch.dialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_buyabox).getVisibility());
        Launch.tap(dialog.findViewById(R.id.btn_buyaplayer));
        assertEquals(16000, Game.getCash());
        assertEquals(View.VISIBLE, game.findViewById(R.id.player).getVisibility());
        assertTrue(Game.preferences.getBoolean("task_player", false));

        Launch.tap(dialog.findViewById(R.id.back));
        Launch.tap(Launch.visit(game, 0, Clients.mike));
        View box = dialog.findViewById(R.id.btn_buyabox);
        assertEquals(View.VISIBLE, box.getVisibility());
        Launch.tap(box);
        assertEquals(14000, Game.getCash());
        assertEquals(View.VISIBLE, game.findViewById(R.id.box).getVisibility());

        Launch.tap(dialog.findViewById(R.id.back));
        Launch.tap(Launch.visit(game, 1, Clients.lee));
        Launch.tap(dialog.findViewById(R.id.btn_buyasafe));
        assertEquals(4000, Game.getCash());
        assertEquals(View.VISIBLE, game.findViewById(R.id.safe).getVisibility());
        assertTrue(Game.preferences.getBoolean("task_lee", false));
    }

    @Test
    public void janesLapDanceButtonOpensTheDance() {
        Game game = Launch.game();
        Launch.started(game);
        Game.setLevel(Levels.jane.ordinal());
        Launch.tap(Launch.visit(game, 0, Clients.jane));
        // The lap-dance button closes Jane's dialog and starts LapDance.
        Launch.tap(Launch.dialog().findViewById(R.id.btn_lapdance));
        assertFalse(Client.isShowing);
        assertEquals(LapDance.class.getName(), Launch.started(game));
    }
}
