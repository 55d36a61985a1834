/*
 * Keeps one shelf slot's pot in the shared preferences, and a tap moves it through its life: a pot
 * with soil takes the best seed owned, a seeded pot takes the selected watering and starts its
 * timer, and a ripe plant is cut for weed and goes back to soil. Each change writes the
 * preferences first and then calls update(), which redraws the pot, the plant and the tutorial
 * hints from those preferences alone. The refresh runnable repeats that redraw every second from
 * attach to detach, while isRipe compares the stored start time against GROW_TIME.
 */
package com.zenvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One pot place on the shelf; its slot number is its tag. The state lives in Game.preferences under
 * state_n (below -1 empty: -3 never had a pot, -2 lost to the police; -1 a pot with soil; 0 seeded
 * and dry; 1 growing since time_n), with pot_n, seed_n and water_n. The view redraws itself once a
 * second while attached, so a plant ripens on screen.
 */
public class WeedItem extends FrameLayout implements View.OnClickListener {
    /**
     * Growing time in ms, by the index in Game.WATERING of the watering used. watering_2 is never
     * stored itself, since it turns into watering_1.
     */
    public static final long[] GROW_TIME = {60000, 30000, 30000, 10000};
    private Game mGame;
    private int slot;

    /**
     * Reposts itself with a one-second delay; the chain starts in onAttachedToWindow and ends in
     * onDetachedFromWindow.
     */
    Runnable refresh = new Runnable() {
        public void run() {
            update();
            postDelayed(this, 1000);
        }
    };

    public WeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGame = (Game) context;
        // The tag comes from the layout attributes, which the View constructor has already read; a
        // missing or non-numeric tag throws here.
        slot = Integer.parseInt((String) getTag());
        LayoutInflater.from(context).inflate(R.layout.weed_item, this);
        // A tap anywhere on the slot drives the state changes in onClick.
        setOnClickListener(this);
        findViewById(R.id.buy_seeds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openShop("seeds");
            }
        });
        findViewById(R.id.buy_water).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openShop("watering");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }

    private void openShop(String tab) {
        // Shows the shop and then picks the tab, which the buttons above pass as "seeds" or
        // "watering".
        Game.shopDialog.show();
        Game.shopDialog.setCurrentTab(tab);
    }

    private int get(String key) {
        // Reads key_slot, e.g. water_3 for slot 3; an unset value gives 0, the first item of its
        // list.
        return Game.preferences.getInt(key + "_" + slot, 0);
    }

    public void setPotType(int type) {
        Game.preferences.edit().putInt("pot_" + slot, type).commit();
    }

    public void setState(int state, long time) {
        // The state and its start time are written in one commit, so isRipe never pairs a new
        // state with an old time.
        Game.preferences.edit().putInt("state_" + slot, state).putLong("time_" + slot, time).commit();
        // Reaching a pot with soil ends the pot tutorial.
        if (state == -1) {
            Game.preferences.edit().putBoolean(Game.TUTORIAL_POT, false).commit();
        }
        update();
    }

    public int getState() {
        // An unset state reads as -3, a slot that never had a pot.
        return Game.preferences.getInt("state_" + slot, -3);
    }

    boolean isRipe() {
        // E.g. watered with index 3 at time t, the plant is ripe from t + 10000 ms; an unset time
        // reads as 0, which makes any state-1 slot ripe.
        return getState() == 1 && System.currentTimeMillis() - Game.preferences.getLong("time_" + slot, 0) >= GROW_TIME[get("water")];
    }

    public void hideBuyWater() {
        findViewById(R.id.buy_water).setVisibility(View.GONE);
    }

    public void hideBuySeeds() {
        findViewById(R.id.buy_seeds).setVisibility(View.GONE);
    }

    void update() {
        int state = getState();
        ImageView pot = (ImageView) findViewById(R.id.pot);
        ImageView plant = (ImageView) findViewById(R.id.plant);
        // The pot shows from -1 up and the plant from 0 up; a seeded slot shows its seed's
        // picture, and a watered one shows growing or ripe.
        pot.setVisibility(state < -1 ? View.GONE : View.VISIBLE);
        pot.setImageResource(getResources().getIdentifier(Game.POTS[get("pot")].sku, "drawable", mGame.getPackageName()));
        plant.setVisibility(state < 0 ? View.GONE : View.VISIBLE);
        plant.setImageResource(state == 0 ? getResources().getIdentifier(Game.SEEDS[get("seed")].sku, "drawable", mGame.getPackageName()) : isRipe() ? R.drawable.plant_ripe : R.drawable.plant_growing);
        // The pot hint appears only on slot 1, while the slot is empty and the tutorial flag is
        // still unset (default true).
        showHint(R.id.hint_pot, state < -1 && slot == 1 && Game.preferences.getBoolean(Game.TUTORIAL_POT, true));
        showHint(R.id.hint_water, state == 0 && Game.preferences.getBoolean(Game.TUTORIAL_WATER, true));
        showHint(R.id.hint_cut, isRipe() && Game.preferences.getBoolean(Game.TUTORIAL_CUT, true));
    }

    private void showHint(int id, boolean show) {
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onClick(View v) {
        int state = getState();
        if (state == -1) {
            // Plants the best seed owned
            for (int i = Game.SEEDS.length - 1; i >= 0; i--) {
                // The search runs downward from the last seed and stops at the first one with a
                // count above zero.
                int count = Game.preferences.getInt(Game.SEEDS[i].sku, 0);
                if (count > 0) {
                    // Takes one seed and records its index, which later chooses the yield.
                    Game.preferences.edit().putInt(Game.SEEDS[i].sku, count - 1).putInt("seed_" + slot, i).commit();
                    setState(0, System.currentTimeMillis());
                    hideBuySeeds();
                    Game.soundManager.play(R.raw.seeds);
                    mGame.taskComplete(Game.Tasks.seed);
                    return;
                }
            }
            // With no seed owned, the slot offers the seed shop instead.
            findViewById(R.id.buy_seeds).setVisibility(View.VISIBLE);
        } else if (state == 0) {
            // The empty default has no count, so with nothing selected the buy-water button shows.
            String sku = Game.preferences.getString("selected_watering", "");
            int count = Game.preferences.getInt(sku, 0);
            if (count > 0) {
                // Finds the sku's index and stores it as water_n, which later chooses the growing
                // time.
                for (int i = 0; i < Game.WATERING.length; i++) {
                    if (Game.WATERING[i].sku.equals(sku)) {
                        Game.preferences.edit().putInt(sku, count - 1).putInt("water_" + slot, i).putBoolean(Game.TUTORIAL_WATER, false).commit();
                    }
                }
                setState(1, System.currentTimeMillis());
                hideBuyWater();
                Game.soundManager.play(R.raw.watering);
                mGame.updateWateringItems();
            } else {
                findViewById(R.id.buy_water).setVisibility(View.VISIBLE);
            }
        } else if (isRipe()) {
            Game.soundManager.play(R.raw.cut);
            // The yield is the seed's yield times (pot index + 1); a seed yield of 5 in pot 2
            // gives 15.
            mGame.transaction(0, 0, Game.SEEDS_YIELD[get("seed")] * (get("pot") + 1));
            mGame.taskComplete(Game.Tasks.grow);
            if (Game.getWeed() >= 200) {
                mGame.taskComplete(Game.Tasks.weed_200);
            }
            Game.preferences.edit().putBoolean(Game.TUTORIAL_CUT, false).commit();
            // Back to soil: the pot stays, and the seed and the watering are spent.
            setState(-1, System.currentTimeMillis());
        }
    }
}
