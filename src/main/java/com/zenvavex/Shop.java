/*
 * A tabbed shop dialog lists five item groups (watering, seeds, pots, vinyl, customize), each from
 * its own ItemsAdapter over an array held by Game. show() pauses the game's clients, refreshes the
 * cash figure and sets the static isShowing flag; hide() undoes this. Each row is shown as locked
 * (with an unlock button) or buyable, based on the player's level and saved preferences. A buy
 * click charges the price through mGame.transaction, then calls consumeItem and animates the
 * change. update() redraws all five lists after game state changes.
 */
package com.zenvavex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

public class Shop extends Dialog {

	/**
	 * Set by casting the constructor's context, so the shop can only be built with a Game as its
	 * context; any other context throws ClassCastException.
	 */
	private Game mGame;
	private TabHost tabHost;
	/**
	 * All five adapters are built in the constructor, so update() can call them at any time;
	 * onCreate only attaches them to their lists.
	 */
	ItemsAdapter wateringAdapter;
	ItemsAdapter seedsAdapter;
	ItemsAdapter potsAdapter;
	ItemsAdapter vinylAdapter;
	ItemsAdapter customizeAdapter;

	protected Shop(Context context) {
		super(context);
		mGame = (Game) context;
		
		// A window feature has to be requested before content is set, and onCreate sets the
		// content later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		wateringAdapter = new ItemsAdapter(this.getContext(), R.layout.shop_item, Game.WATERING);
		seedsAdapter = new ItemsAdapter(this.getContext(), R.layout.shop_item, Game.SEEDS);
		potsAdapter = new ItemsAdapter(this.getContext(), R.layout.shop_item, Game.POTS);
		vinylAdapter = new ItemsAdapter(this.getContext(), R.layout.shop_item, Game.VINYL);
		customizeAdapter = new ItemsAdapter(this.getContext(), R.layout.shop_item, Game.CUSTOMIZE);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		// These listeners are read from Game.cashDialog, so that dialog must exist before the shop
		// is first shown.
		findViewById(R.id.btn_cash10k).setOnClickListener(Game.cashDialog.cash10kOnClickListener);
		findViewById(R.id.btn_share).setOnClickListener(Game.cashDialog.shareOnClickListener);
		findViewById(R.id.btn_rate).setOnClickListener(Game.cashDialog.rateOnClickListener);
		findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);
		findViewById(R.id.google_music).setOnClickListener(googleMusicOnClickListener);

		// setCurrentTab uses the clicked view's tag as the tab tag, so each tab_N view's tag must
		// equal one of the TabSpec tags added below.
		findViewById(R.id.tab_1).setOnClickListener(tabOnClickListener);
		findViewById(R.id.tab_2).setOnClickListener(tabOnClickListener);
		findViewById(R.id.tab_3).setOnClickListener(tabOnClickListener);
		findViewById(R.id.tab_4).setOnClickListener(tabOnClickListener);
		findViewById(R.id.tab_5).setOnClickListener(tabOnClickListener);

		this.tabHost = (TabHost) this.findViewById(R.id.shop_tabhost);
		// A TabHost found by id must have setup() called before addTab.
		this.tabHost.setup();

		// The indicators are empty because the visible tab buttons are the tab_1 to tab_5 views,
		// not the host's own tab widget.
		TabSpec spec = tabHost.newTabSpec("watering").setIndicator("").setContent(R.id.tab1content);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("seeds").setIndicator("").setContent(R.id.tab2content);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("pots").setIndicator("").setContent(R.id.tab3content);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("vinyl").setIndicator("").setContent(R.id.tab4content);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("customize").setIndicator("").setContent(R.id.tab5content);
		tabHost.addTab(spec);
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Game.soundManager.play(R.raw.tap);
			}
		});

		ListView lv1 = (ListView) findViewById(R.id.tab1list);
		lv1.setAdapter(wateringAdapter);
		ListView lv2 = (ListView) findViewById(R.id.tab2list);
		lv2.setAdapter(seedsAdapter);
		ListView lv3 = (ListView) findViewById(R.id.tab3list);
		lv3.setAdapter(potsAdapter);
		ListView lv4 = (ListView) findViewById(R.id.tab4list);
		lv4.setAdapter(vinylAdapter);
		ListView lv5 = (ListView) findViewById(R.id.tab5list);
		lv5.setAdapter(customizeAdapter);

		// highlight first tab
		findViewById(R.id.tab_1).setSelected(true);

		// This is checked only in onCreate, which runs once per dialog instance, so the rate
		// button disappears on the next new Shop, not while this one is alive.
		if (Game.preferences.getBoolean(Game.PREF_RATED, false)) {
			findViewById(R.id.btn_rate).setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so it is shared by every Shop; only show() and hide() change it.
	 */
	public static boolean isShowing = false;

	public void show() {
		super.show();
		Shop.isShowing = true;
		mGame.pauseClients();
		Game.soundManager.play(R.raw.bell);
		((TextViewNormal) findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
		// Below the vinyl level (ordinal 2) the box appears and its text is formatted with 2;
		// from level 2 up the box is hidden.
		if (Game.getLevel() < Game.Levels.vinyl.ordinal()) {
			findViewById(R.id.no_vinyl_box).setVisibility(View.VISIBLE);
			((TextViewNormal) findViewById(R.id.no_vinyl_box_text)).setText(mGame.getResources().getString(R.string.no_vinyl_box, Game.Levels.vinyl.ordinal()));
		} else {
			findViewById(R.id.no_vinyl_box).setVisibility(View.GONE);
		}
	}

	/**
	 * hide() keeps the dialog and its views, so a later show() does not run onCreate again;
	 * resumeClients matches the pauseClients call in show().
	 */
	public void hide() {
		super.hide();
		Shop.isShowing = false;
		mGame.resumeClients();
	}

	// back button closes the shop
	public void onBackPressed() {
		hide();
	}

	View.OnClickListener tabOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setCurrentTab((String) v.getTag());
		}
	};
	
	/**
	 * The tag must match both a TabSpec tag and the tag of a view inside R.id.tabs; otherwise
	 * findViewWithTag returns null and the last selection call throws.
	 */
	public void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
		findViewById(R.id.tab_1).setSelected(false);
		findViewById(R.id.tab_2).setSelected(false);
		findViewById(R.id.tab_3).setSelected(false);
		findViewById(R.id.tab_4).setSelected(false);
		findViewById(R.id.tab_5).setSelected(false);
		findViewById(R.id.tabs).findViewWithTag(tag).setSelected(true);
		
		// The google_music button is shown only while the vinyl tab is active.
		if (tag.equals("vinyl")) {
			findViewById(R.id.google_music).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.google_music).setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps its own reference to the array, and getView uses position as a direct index into it.
	 */
	private class ItemsAdapter extends ArrayAdapter<ShopItem> {

		private ShopItem[] items;

		public ItemsAdapter(Context context, int textViewResourceId, ShopItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound in full, except when the item is null, where the row is
			// returned unchanged.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mGame.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Always inflates shop_item, whatever resource id was passed to the constructor.
				v = vi.inflate(R.layout.shop_item, null);
			}
			ShopItem item = items[position];
			if (item != null) {
				ImageView pic = (ImageView) v.findViewById(R.id.pic);
				// The sku is also the drawable's name; getIdentifier returns 0 when no drawable
				// has that name.
				pic.setImageResource(mGame.getResources().getIdentifier(item.sku, "drawable", mGame.getPackageName()));
				TextViewNormal name = (TextViewNormal) v.findViewById(R.id.name);
				name.setText(item.nameId);
				TextViewNormal description = (TextViewNormal) v.findViewById(R.id.description);
				description.setText(item.descrId);
				TextButton button = (TextButton) v.findViewById(R.id.button);
				// The buy and unlock listeners read the item back from this tag.
				button.setTag(item);

				// Example: with item.level 4, player level 2 and no "unlocked_"+sku preference,
				// the row shows the disabled overlay and an Unlock button; at level 4, or once
				// that preference is true, it shows the price button.
				if (Game.getLevel() < item.level && !Game.preferences.getBoolean("unlocked_" + item.sku, false)) {
					v.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
					v.findViewById(R.id.installed).setVisibility(View.GONE);
					((TextViewNormal) v.findViewById(R.id.level_required)).setText(mGame.getResources().getString(R.string.level_required, item.level));

					button.setText("Unlock");
					button.setOnClickListener(Game.cashDialog.unlockOnClickListener);
					button.setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.disabled).setVisibility(View.GONE);

					button.setText(String.valueOf(item.price) + "\nCASH");
					button.setOnClickListener(buyOnClickListener);
					button.setVisibility(View.VISIBLE);

					// Customize skus are bought once: a true preference under the sku marks the
					// item installed, and the buy button is hidden.
					if (item.sku.contains("customize")) {
						if (Game.preferences.getBoolean(item.sku, false)) {
							button.setVisibility(View.GONE);
							v.findViewById(R.id.installed).setVisibility(View.VISIBLE);
						} else {
							v.findViewById(R.id.installed).setVisibility(View.GONE);
						}
					}
				}
			}
			return v;
		}

		
	}

	/**
	 * Rebinds every row, so lock, price and installed states follow the current level and
	 * preferences.
	 */
	public void update() {
		wateringAdapter.notifyDataSetChanged();
		seedsAdapter.notifyDataSetChanged();
		potsAdapter.notifyDataSetChanged();
		vinylAdapter.notifyDataSetChanged();
		customizeAdapter.notifyDataSetChanged();
	}

	View.OnClickListener buyOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ShopItem item = (ShopItem) v.getTag();
			
			// While Game.getFreeSlot() returns 0, clicking a pots item does nothing.
			if (item.sku.contains("pots") && Game.getFreeSlot() == 0) {
				return;
			}
			// Compares by identity: CUSTOMIZE[2] and CUSTOMIZE[3] can be bought only after the
			// preference keyed by CUSTOMIZE[0]'s sku is true.
			if ((item == Game.CUSTOMIZE[2] || item==Game.CUSTOMIZE[3]) && !Game.preferences.getBoolean(Game.CUSTOMIZE[0].sku, false)) {
				Game.popupDialog.showOk(R.string.install_floor_first);
				return;
			}
			// animate
			if (mGame.transaction(0, -item.price, 0)) {
				mGame.consumeItem(item);
				animateCash(-item.price);
			}
		}
	};

	View.OnClickListener googleMusicOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Opens the page with ACTION_VIEW through the Game activity's startActivity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://play.google.com/store/music/artist?id=Aih4lehnijjri5byufqmetm4rby"));
			mGame.startActivity(intent);
		}
	};
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Game.soundManager.play(R.raw.tap);
			hide();
		}
	};

	/**
	 * The displayed total is always re-read from Game.getCash(); the argument only sets the
	 * floating label, so a price of 50 shows "-50 cash".
	 */
	public void animateCash(int cash) {
		((TextViewNormal) findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
		final TextViewNormal bonusCash = (TextViewNormal) findViewById(R.id.bonus_cash);
		// A fresh Animation is loaded on each call; its end listener hides bonus_cash again.
		final Animation bonusAnimation = AnimationUtils.loadAnimation(mGame, R.anim.bonus);
		bonusAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				bonusCash.setVisibility(View.GONE);
			}
		});
		bonusCash.setText(cash + " cash");
		bonusCash.setVisibility(View.VISIBLE);
		findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
	}
}
