/*
 * Drives the shop and cash dialogs: opening and closing the shop, switching tabs, buying from each
 * tab, locked rows, billing, and earning cash by sharing and rating, plus donations from the
 * options menu. row is the shared helper. It switches Game.shopDialog to a tab by tag, finds that
 * tab's ListView by a resource name built from the current tab index, scrolls the wanted row into
 * view and returns its child view. Billing answers with an "Error purchasing" popup unless
 * IabHelper.paid is set, so tests can check both outcomes. Visitor knocks, counted in
 * PREF_CLIENT_COMES, must stand still while the shop is open and go on after it closes.
 */
package com.zenvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvavex.Game.Levels;
import com.zenvavex.Game.Tasks;
import com.zenvavex.util.IabHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Reads a TextView's text from a dialog; other test classes use it for popups and visitor
     * dialogs too.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id a view's background was created from, through its Robolectric
     * shadow.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static View row(Game game, String tab, int row) {
        Game.shopDialog.setCurrentTab(tab);
        Launch.run(100);
        // getCurrentTab is zero-based, so the second tab (seeds) gives 1 + 1 = 2 and the list id
        // "tab2list".
        int tabs = ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTab() + 1;
        ListView list = (ListView) Game.shopDialog.findViewById(game.getResources().getIdentifier("tab" + tabs + "list", "id", game.getPackageName()));
        list.setSelection(row);
        Launch.run(100);
        // A ListView has children only for visible rows, so after setSelection the child index is
        // row minus the first visible position.
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    @Test
    public void theShopShowsCashPausesVisitorsAndSwitchesTabs() {
        Game game = Launch.game();
        Game.setCash(1234);
        game.onShop(null);
        assertTrue(Shop.isShowing);
        // Opening the shop plays the bell sound and shows the current cash, here 1234.
        assertTrue(shadowOf(Game.soundManager.soundPool).wasResourcePlayed(R.raw.bell));
        assertEquals("1234", text(Game.shopDialog, R.id.cash_value));
        assertEquals(View.VISIBLE, Game.shopDialog.findViewById(R.id.no_vinyl_box).getVisibility());
        assertEquals(game.getString(R.string.no_vinyl_box, 2), text(Game.shopDialog, R.id.no_vinyl_box_text));
        // The knock count is taken while the shop is open and must not change over 30000 ms; after
        // btn_back it must have grown.
        int knocks = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
        Launch.run(30000);
        assertEquals(knocks, Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0));

        Launch.tap(Game.shopDialog.findViewById(R.id.tab_2));
        assertEquals("seeds", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
        assertTrue(Game.shopDialog.findViewById(R.id.tab_2).isSelected());
        assertFalse(Game.shopDialog.findViewById(R.id.tab_1).isSelected());
        // The google_music view is hidden on the seeds tab and shown on the fourth tab.
        assertEquals(View.GONE, Game.shopDialog.findViewById(R.id.google_music).getVisibility());
        Launch.tap(Game.shopDialog.findViewById(R.id.tab_4));
        assertEquals(View.VISIBLE, Game.shopDialog.findViewById(R.id.google_music).getVisibility());

        Launch.tap(Game.shopDialog.findViewById(R.id.btn_back));
        assertFalse(Shop.isShowing);
        Launch.run(30000);
        assertTrue(Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) > knocks);
    }

    @Test
    public void boughtItemsTakeEffectAndTooLittleCashOpensTheCashDialog() {
        Game game = Launch.game();
        // At the end level all rows are open, and 200000 cash covers every purchase below.
        Game.setLevel(Levels.end.ordinal());
        Launch.tasks(game, Tasks.watering_2, Tasks.vinyl);
        Game.setCash(200000);
        game.onShop(null);
        // The third watering row adds 6 of watering_1, shows the count in the room with a compound
        // drawable, and the shop's bonus_cash then reads "-100 cash".
        Launch.tap(row(game, "watering", 2).findViewById(R.id.button));
        assertEquals(6, Game.preferences.getInt("watering_1", 0));
        assertEquals("6", StartTest.text(game, R.id.watering_1));
        assertNotNull(((TextView) game.findViewById(R.id.watering_1)).getCompoundDrawables()[0]);
        assertEquals("-100 cash", text(Game.shopDialog, R.id.bonus_cash));
        assertTrue(Game.preferences.getBoolean("task_watering_2", false));
        Launch.tap(row(game, "seeds", 4).findViewById(R.id.button));
        assertEquals(1, Game.preferences.getInt("seeds_4", 0));
        Launch.tap(row(game, "vinyl", 3).findViewById(R.id.button));
        assertEquals(1, Game.preferences.getInt("vinyl_3", 0));
        assertTrue(Game.preferences.getBoolean("task_vinyl", false));

        int cash = Game.getCash();
        // Customize row 2 is refused with install_floor_first until a floor is in, and takes no
        // cash.
        Launch.tap(row(game, "customize", 2).findViewById(R.id.button));
        assertEquals(game.getString(R.string.install_floor_first), text(Game.popupDialog, R.id.ok));
        assertEquals(cash, Game.getCash());
        View roomA = game.findViewById(R.id.room_a);
        // Row 0 sets room_1_a and shows its installed mark; row 3 and then row 2 each replace the
        // room background, and customize_3 reads false after row 2, so the newer install clears
        // the older flag.
        Launch.tap(row(game, "customize", 0).findViewById(R.id.button));
        assertEquals(R.drawable.room_1_a, background(roomA));
        assertEquals(View.VISIBLE, row(game, "customize", 0).findViewById(R.id.installed).getVisibility());
        Launch.tap(row(game, "customize", 1).findViewById(R.id.button));
        assertEquals(R.drawable.window_blinds, background(game.findViewById(R.id.window_blinds)));
        Launch.tap(row(game, "customize", 3).findViewById(R.id.button));
        assertEquals(R.drawable.room_3_a, background(roomA));
        Launch.tap(row(game, "customize", 2).findViewById(R.id.button));
        assertEquals(R.drawable.room_2_a, background(roomA));
        assertFalse(Game.preferences.getBoolean("customize_3", true));

        // 100 cash is below a pot's price of 500, so the cash dialog opens, no cash is taken and
        // slot 1 stays free.
        Game.setCash(100);
        Launch.tap(row(game, "pots", 0).findViewById(R.id.button));
        assertTrue(Game.cashDialog.isShowing());
        assertEquals(100, Game.getCash());
        assertEquals(1, Game.getFreeSlot());
    }

    @Test
    public void aLockedRowGoesToBillingWhichAnswersUnpaid() {
        Game game = Launch.game();
        game.onShop(null);
        // Seeds row 2 needs level 4; its button reads "Unlock" and goes to billing, which fails
        // unpaid, so the row stays disabled.
        View row = row(game, "seeds", 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.disabled).getVisibility());
        assertEquals(game.getString(R.string.level_required, 4), ((TextView) row.findViewById(R.id.level_required)).getText().toString());
        assertEquals("Unlock", ((TextView) row.findViewById(R.id.button)).getText().toString());
        Launch.tap(row.findViewById(R.id.button));
        assertTrue(Game.popupDialog.isShowing());
        assertTrue(text(Game.popupDialog, R.id.error).startsWith("Error purchasing"));
        assertEquals(View.VISIBLE, row(game, "seeds", 2).findViewById(R.id.disabled).getVisibility());
    }

    @Test
    public void theCashDialogPaysForSharesRatingAndPaidPacksOnly() {
        Game game = Launch.game();
        Launch.started(game);
        game.onCash(null);
        Dialog cash = Game.cashDialog;
        // Each share starts a chooser intent and pays 100 for the first ten only: after the
        // eleventh, cash is 100 * min(11, 10) = 1000 and a share_limit popup shows.
        for (int i = 1; i <= 11; i++) {
            Launch.tap(cash.findViewById(R.id.btn_share));
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
            assertEquals(100 * Math.min(i, 10), Game.getCash());
        }
        assertEquals(game.getString(R.string.share_limit), text(Launch.dialog(), R.id.ok));
        // Moving the clock on 25 hours lifts the limit: one more share takes cash to 1100.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        Launch.tap(cash.findViewById(R.id.btn_share));
        shadowOf(game).getNextStartedActivity();
        assertEquals(1100, Game.getCash());

        // Rating opens the store link, pays 1000 once (1100 to 2100) and hides its button, which
        // stays hidden in a new game.
        Launch.tap(cash.findViewById(R.id.btn_rate));
        assertEquals(Game.googlePlayUrl, shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(2100, Game.getCash());
        assertEquals(View.GONE, cash.findViewById(R.id.btn_rate).getVisibility());

        // Unpaid, the cash pack only shows the billing error, and cash stays 2100.
        Launch.tap(cash.findViewById(R.id.btn_cash1000k));
        assertTrue(text(Game.popupDialog, R.id.error).startsWith("Error purchasing"));
        assertEquals(2100, Game.getCash());

        game = Launch.game();
        game.onCash(null);
        assertEquals(View.GONE, Game.cashDialog.findViewById(R.id.btn_rate).getVisibility());
        // Paid, the three packs add 10000 + 100000 + 1000000 to the 2100 carried into the new
        // game: 1112100, shown both in the room and in the shop.
        IabHelper.paid = true;
        game.onShop(null);
        Launch.tap(Game.shopDialog.findViewById(R.id.btn_cash10k));
        Launch.tap(Game.cashDialog.findViewById(R.id.btn_cash100k));
        Launch.tap(Game.cashDialog.findViewById(R.id.btn_cash1000k));
        assertEquals(1112100, Game.getCash());
        assertEquals("1112100", StartTest.text(game, R.id.cash_value));
        assertEquals("1112100", text(Game.shopDialog, R.id.cash_value));
    }

    @Test
    public void eachDonationGoesToBilling() {
        Game game = Launch.game();
        for (int i = 0; i < 3; i++) {
            // Each pass opens the donate menu, which offers three items; the popup is dismissed
            // first, so the showing popup that follows comes from the clicked item.
            shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_DONATE);
            ShadowAlertDialog donate = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(3, donate.getItems().length);
            Game.popupDialog.dismiss();
            donate.clickOnItem(i);
            assertTrue(Game.popupDialog.isShowing());
            assertTrue(text(Game.popupDialog, R.id.error).startsWith("Error purchasing"));
        }
    }

    @Test
    public void aPaidDonationShowsItsName() {
        Game game = Launch.game();
        IabHelper.paid = true;
        shadowOf(game).clickMenuItem(GameActivity.OPTION_MENU_ITEM_DONATE);
        // Paid, item 2 reports the unlocked item under the donate_1_name string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(game.getString(R.string.unlocked_item, game.getString(R.string.donate_1_name)), text(Game.popupDialog, R.id.ok));
    }
}
