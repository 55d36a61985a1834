/*
 * Checks the shelf of twelve places: buying pots into free places, tapping a place to plant or
 * water, cutting a grown plant, a police raid, scrolling the room, and the tutorial hints. Each
 * test starts a fresh game with Launch.game and sets state straight through Game's static setters
 * and its shared preferences. It then drives taps and clock runs, and reads back place states,
 * visibility, cash, weed and task flags. The assertions use these place states: -2 with no pot
 * shown, -1 for an empty pot, 0 once planted, and 1 once watered.
 */
package com.zenvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.zenvavex.Game.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Finds a place by its slot number, stored as a string tag in the shelf's scroll view; the
     * tests use slots 1 to 12, and the cast expects the tagged view to be a WeedItem.
     */
    static WeedItem place(int slot) {
        return (WeedItem) Game.weedScrollView.findViewWithTag(String.valueOf(slot));
    }

    /** Opens the shop on a tab and taps the buy button of a row. */
    static void buy(Game game, String tab, int row) {
        // The shop is opened only when it is not already showing, so a series of buys reuses one
        // dialog; row then switches that dialog to the wanted tab.
        if (!Shop.isShowing) game.onShop(null);
        Launch.tap(ShopTest.row(game, tab, row).findViewById(R.id.button));
    }

    /**
     * Returns the resource id the view's drawable was created from, read through its Robolectric
     * shadow, so tests can compare it with R.drawable constants.
     */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void potsFillTheFirstFreePlacesAndAThirteenthIsRefused() {
        Game game = Launch.game();
        Launch.tasks(game, Tasks.pot, Tasks.seed);
        // 7000 pays for twelve pots at 500 each and leaves 7000 - 12 * 500 = 1000, which the
        // refused thirteenth buy must not change.
        Game.setCash(7000);
        for (int i = 1; i <= 12; i++) {
            buy(game, "pots", 0);
            // The i-th buy lands in place i, so pots fill the places in slot order.
            assertEquals(-1, place(i).getState());
            assertEquals(View.VISIBLE, place(i).findViewById(R.id.pot).getVisibility());
            assertEquals(7000 - 500 * i, Game.getCash());
        }
        assertTrue(Game.preferences.getBoolean("task_pot", false));
        // Once all twelve places hold pots, getFreeSlot reports 0.
        assertEquals(0, Game.getFreeSlot());
        buy(game, "pots", 0);
        assertEquals(1000, Game.getCash());
    }

    @Test
    public void aPotTappedPlantsTheBestSeedOrAsksToBuySeeds() {
        Game game = Launch.game();
        Launch.tasks(game, Tasks.seed, Tasks.pot);
        place(1).setState(-1, 0);
        place(2).setState(-1, 0);
        // One seed of kind 0 and two of kind 2: the tap must plant kind 2, leaving seeds_2 at 1
        // and seeds_0 still at 1.
        Game.preferences.edit().putInt("seeds_0", 1).putInt("seeds_2", 2).commit();
        Launch.tap(place(1));
        assertEquals(0, place(1).getState());
        assertEquals(1, Game.preferences.getInt("seeds_2", 0));
        assertEquals(1, Game.preferences.getInt("seeds_0", 0));
        assertEquals(R.drawable.seeds_2, image((ImageView) place(1).findViewById(R.id.plant)));
        assertTrue(Game.preferences.getBoolean("task_seed", false));

        // With no seeds at all, a tap leaves the pot empty and shows the buy_seeds prompt; the
        // prompt opens the shop on the seeds tab, and a purchase hides it again.
        Game.preferences.edit().putInt("seeds_0", 0).putInt("seeds_2", 0).commit();
        Launch.tap(place(2));
        assertEquals(-1, place(2).getState());
        View prompt = place(2).findViewById(R.id.buy_seeds);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        Launch.tap(prompt);
        assertTrue(Shop.isShowing);
        assertEquals("seeds", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
        Game.setCash(100);
        buy(game, "seeds", 0);
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(1, Game.preferences.getInt("seeds_0", 0));
    }

    @Test
    public void aDryPlantUsesTheSelectedWateringOrAsksToBuyWater() {
        Game game = Launch.game();
        place(1).setState(0, 0);
        place(2).setState(0, 0);
        // A fresh game holds ten of watering_0, yet the first tap only shows the buy_water prompt;
        // once watering_0 is tapped in the room, the next tap waters the plant and uses one,
        // leaving 9.
        Launch.tap(place(1));
        View prompt = place(1).findViewById(R.id.buy_water);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        Launch.tap(game.findViewById(R.id.watering_0));
        Launch.tap(place(1));
        assertEquals(1, place(1).getState());
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(9, Game.preferences.getInt("watering_0", 0));
        assertEquals("9", StartTest.text(game, R.id.watering_0));
        // After 61000 ms, dragging the plant onto its own place cuts it back to an empty pot (-1),
        // and the shop stays closed.
        Launch.run(61000);
        View plant = place(1).findViewById(R.id.plant);
        RoomTest.drag(game, plant, plant);
        Launch.run(20);
        assertEquals(-1, place(1).getState());
        assertFalse(Shop.isShowing);

        // With the selected watering at zero, a tap leaves the plant at 0 and shows the prompt,
        // which opens the shop on the watering tab.
        Game.preferences.edit().putInt("watering_0", 0).commit();
        Launch.tap(place(2));
        assertEquals(0, place(2).getState());
        prompt = place(2).findViewById(R.id.buy_water);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        Launch.tap(prompt);
        assertEquals("watering", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
        Game.setCash(100);
        buy(game, "watering", 0);
        assertEquals(View.GONE, prompt.getVisibility());
        Launch.tap(place(2));
        assertEquals(1, place(2).getState());
    }

    @Test
    public void aRipePlantIsCutForItsYieldOnlyWhenRipe() {
        Game game = Launch.game();
        Launch.tasks(game, Tasks.grow, Tasks.weed_200);
        Game.setWeed(160);
        // Pot type 2 on place 3; the cut asserted below yields 15 * 3 = 45 weed, so weed goes from
        // 160 to 205 and passes 200 for task_weed_200.
        place(3).setPotType(2);
        place(3).setState(-1, 0);
        Game.preferences.edit().putInt("seeds_1", 1).putInt("watering_3", 1).putString("selected_watering", "watering_3").commit();
        // The first tap plants seeds_1, and the second waters it with watering_3, the watering the
        // preferences select.
        Launch.tap(place(3));
        Launch.tap(place(3));
        ImageView plant = (ImageView) place(3).findViewById(R.id.plant);
        Launch.run(5000);
        // At 5000 ms the plant is still growing, and a tap changes nothing; only after 6000 ms
        // more is it ripe and can be cut.
        Launch.tap(place(3));
        assertEquals(160, Game.getWeed());
        assertEquals(R.drawable.plant_growing, image(plant));
        Launch.run(6000);
        assertEquals(R.drawable.plant_ripe, image(plant));
        Launch.tap(place(3));
        assertEquals(160 + 15 * 3, Game.getWeed());
        assertEquals(-1, place(3).getState());
        assertTrue(Game.preferences.getBoolean("task_grow", false));
        assertTrue(Game.preferences.getBoolean("task_weed_200", false));
    }

    @Test
    public void aPoliceRaidEmptiesEveryPlace() {
        Game game = Launch.game();
        Launch.started(game);
        // i % 3 - 1 gives 0, 1, -1 for i = 1, 2, 3 and then repeats, so the raid meets planted,
        // watered and empty pots.
        for (int i = 1; i <= 12; i++) place(i).setState(i % 3 - 1, 0);
        game.police();
        Launch.next(game);
        for (int i = 1; i <= 12; i++) {
            assertEquals(-2, place(i).getState());
            assertEquals(View.GONE, place(i).findViewById(R.id.pot).getVisibility());
        }
        // With every pot gone, the first free slot is 1 again.
        assertEquals(1, Game.getFreeSlot());
    }

    @Test
    public void theRoomSlidesWithTheShelfAndTheButtonsSlideToEitherEnd() {
        Game game = Launch.game();
        // Scrolling the shelf scrolls the room to the same x, hides the slide hint and stores
        // TUTORIAL_SLIDE as false; the default of true makes a missing key fail the check.
        Game.weedScrollView.scrollTo(200, 0);
        assertEquals(200, Game.roomScrollView.getScrollX());
        assertEquals(View.GONE, game.findViewById(R.id.hint_slide).getVisibility());
        assertFalse(Game.preferences.getBoolean(Game.TUTORIAL_SLIDE, true));
        // onDesk scrolls to 0, and onDoor to the holder's width minus the visible width, the
        // farthest scroll there is.
        game.onDesk(null);
        Launch.run(1000);
        assertEquals(0, Game.roomScrollView.getScrollX());
        game.onDoor(null);
        Launch.run(1000);
        int end = game.findViewById(R.id.weed_holder).getWidth() - Game.weedScrollView.getWidth();
        assertEquals(end, Game.roomScrollView.getScrollX());
        // A new Launch.game still hides the hint, so the stored flag survives a relaunch.
        assertEquals(View.GONE, Launch.game().findViewById(R.id.hint_slide).getVisibility());
    }

    @Test
    public void tutorialHintsShowUntilTheirActionIsFirstDone() {
        Game game = Launch.game();
        View hintPot = place(1).findViewById(R.id.hint_pot);
        assertEquals(View.VISIBLE, hintPot.getVisibility());
        Game.setCash(500);
        buy(game, "pots", 0);
        assertEquals(View.GONE, hintPot.getVisibility());
        Game.preferences.edit().putInt("seeds_0", 2).putString("selected_watering", "watering_0").commit();
        Launch.tap(place(1));
        View hintWater = place(1).findViewById(R.id.hint_water);
        assertEquals(View.VISIBLE, hintWater.getVisibility());
        Launch.tap(place(1));
        assertEquals(View.GONE, hintWater.getVisibility());
        View hintCut = place(1).findViewById(R.id.hint_cut);
        Launch.run(61000);
        assertEquals(View.VISIBLE, hintCut.getVisibility());
        Launch.tap(place(1));
        assertEquals(View.GONE, hintCut.getVisibility());

        // Second round on place 1: the remaining seed is planted and watered, and neither hint
        // comes back, since each action was already done once.
        Launch.tap(place(1));
        assertEquals(View.GONE, hintWater.getVisibility());
        Launch.tap(place(1));
        Launch.run(61000);
        assertEquals(View.GONE, hintCut.getVisibility());
        // Writing state_1 = -2 straight to preferences and running 1000 ms empties place 1, and
        // hint_pot stays hidden because a pot was bought before.
        Game.preferences.edit().putInt("state_1", -2).commit();
        Launch.run(1000);
        assertEquals(View.GONE, hintPot.getVisibility());
    }
}
