/*
 * The visitor dialog. showClient shows the visitor at the door with his photo, name and one Deal:
 * the weed the player hands over and the cash the player gets (negative: pays). Extra buttons sell
 * a joint, the record player, the record box or the safe, or start the lap dance, each shown only
 * when it applies. show() pauses the visitor loop and sets the static isShowing flag; hide()
 * undoes this.
 */
package com.zenvavex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.Random;

public class Client extends Dialog {

	/**
	 * Static, so one flag covers every Client instance; it starts false, and in this class only
	 * show() and hide() change it.
	 */
	public static boolean isShowing = false;
	private Game mGame;
	/**
	 * The visitor now at the door, set by showClient and read by the deal, joint and leave code;
	 * it is null before the first showClient.
	 */
	private Game.Clients client;
	private Deal deal;

	protected Client(Context context) {
		super(context);
		// The context must be the Game activity; any other context fails this cast with a
		// ClassCastException.
		mGame = (Game) context;
		// A window feature must be requested before any content is set, so this comes ahead of the
		// setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Game.soundManager.play(R.raw.tap);
				hide();
			}
		});
		// The three buy buttons share one listener, which tells them apart by view id.
		findViewById(R.id.btn_deal).setOnClickListener(dealOnClickListener);
		findViewById(R.id.btn_rollajoint).setOnClickListener(jointOnClickListener);
		findViewById(R.id.btn_buyaplayer).setOnClickListener(buyOnClickListener);
		findViewById(R.id.btn_buyabox).setOnClickListener(buyOnClickListener);
		findViewById(R.id.btn_buyasafe).setOnClickListener(buyOnClickListener);
		findViewById(R.id.btn_lapdance).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the dialog first, so the flag is cleared and the visitor loop resumes
				// before the dance starts.
				hide();
				mGame.lapdance();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		Client.isShowing = true;
		mGame.pauseClients();
		Game.soundManager.play(R.raw.door_open);
	}

	@Override
	public void hide() {
		super.hide();
		Client.isShowing = false;
		mGame.resumeClients();
	}

	// back button closes the dialog
	@Override
	public void onBackPressed() {
		// Goes through hide() instead of the default cancel, so the flag and the visitor loop are
		// restored just as for the back button.
		hide();
	}

	public void showClient(Game.Clients c) {
		// Shown first because a Dialog runs onCreate, and so setContentView, on its first show,
		// and the findViewById calls below need that layout.
		show();
		client = c;
		// The visitor's string array is looked up by his enum name; index 0 is his name and index
		// 2 a format that takes the weed and the cash amount.
		String[] texts = mGame.getResources().getStringArray(mGame.getResources().getIdentifier(c.name(), "array", mGame.getPackageName()));
		((ImageView) findViewById(R.id.photo)).setImageResource(mGame.getResources().getIdentifier("photo_" + c.name(), "drawable", mGame.getPackageName()));
		((TextViewNormal) findViewById(R.id.name)).setText(texts[0]);
		int weed;
		int cash;
		// The three named visitors have fixed deals; a negative cash means the player pays, e.g.
		// 700 to jesus_jhamal.
		switch (c) {
			case jesus_jhamal:
				weed = 0;
				cash = -700;
				break;
			case mr_malone:
				weed = 0;
				cash = -500;
				break;
			case alien:
				weed = 50;
				cash = 5000;
				break;
			default:
				// A random multiple of 5, from 5 to 20, times level + 1; at level 1 with nextInt
				// 2: 5 * 3 * 2 = 30 weed, and cash below is 300.
				weed = 5 * (1 + new Random().nextInt(4)) * (Game.getLevel() + 1);
				cash = 10 * weed;
		}
		// Math.abs keeps the amount in the phrase positive, so jesus_jhamal's phrase shows 700 and
		// not -700.
		deal = new Deal(String.format(texts[2], weed, Math.abs(cash)), weed, cash);
		((TextViewScript) findViewById(R.id.phrase)).setText(deal.phrase);

		// Regular visitors are all but the three with fixed deals, and only regular visitors can
		// be given a joint.
		boolean regular = c != Game.Clients.alien && c != Game.Clients.mr_malone && c != Game.Clients.jesus_jhamal;
		boolean player = Game.preferences.getBoolean(Game.PREF_PLAYER, false);
		// The joint is offered once per visitor: once given, a boolean stored under his name keeps
		// the button hidden.
		showButton(R.id.btn_rollajoint, regular && Game.getLevel() >= Game.Levels.joints.ordinal() && !Game.preferences.getBoolean(c.name(), false));
		showButton(R.id.btn_buyaplayer, c == Game.Clients.mike && Game.getLevel() >= Game.Levels.vinyl.ordinal() && !player);
		// The record box is offered only after the player is owned, so mike sells the two in that
		// order.
		showButton(R.id.btn_buyabox, c == Game.Clients.mike && Game.getLevel() >= Game.Levels.vinyl.ordinal() && player && !Game.preferences.getBoolean(Game.PREF_BOX, false));
		showButton(R.id.btn_buyasafe, c == Game.Clients.lee && Game.getLevel() >= Game.Levels.safe.ordinal() && !Game.preferences.getBoolean(Game.PREF_SAFE, false));
		showButton(R.id.btn_lapdance, c == Game.Clients.jane && Game.getLevel() >= Game.Levels.jane.ordinal());
		// The target is the client count minus the three visitors who never get the joint button;
		// the joint listener makes the same check.
		if (mGame.jointsCompleted() == Game.Clients.values().length - 3) {
			mGame.taskComplete(Game.Tasks.joints);
		}
	}

	private void showButton(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The visitor leaves his door at once, so a served gangster or policeman brings no comic.
	 */
	private void leave() {
		// The door views are found by tag: the photo carries the enum value and the text carries
		// the name plus _text, so a visitor shown at no door gives null here.
		View photo = Game.roomScrollView.findViewWithTag(client);
		View text = Game.roomScrollView.findViewWithTag(client.name() + "_text");
		if (photo != null) {
			photo.setVisibility(View.GONE);
			// Clearing the tag keeps a later lookup for this visitor from finding the door he has
			// left.
			photo.setTag(null);
		}
		if (text != null) {
			text.setVisibility(View.GONE);
			text.setTag(null);
		}
		Game.lastClient = client;
		Game.soundManager.play(R.raw.door_close);
		hide();
	}

	View.OnClickListener dealOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only a true result completes the deal; otherwise nothing changes and the dialog
			// stays open. The weed is passed as the first argument and taken away as the third.
			if (mGame.transaction(deal.weed, deal.cash, -deal.weed)) {
				switch (client) {
					case jesus_jhamal:
						mGame.taskComplete(Game.Tasks.gangsters);
						break;
					case mr_malone:
						mGame.taskComplete(Game.Tasks.malone);
						break;
					case alien:
						mGame.taskComplete(Game.Tasks.alien);
						break;
					default:
						mGame.taskComplete(Game.Tasks.sell);
				}
				// Cash goals are checked only when the deal paid, and each one separately, so a
				// sale that takes cash from 900 to 5100 completes usd_1000 and usd_5000 together.
				if (deal.cash > 0) {
					if (Game.getCash() >= 1000) mGame.taskComplete(Game.Tasks.usd_1000);
					if (Game.getCash() >= 5000) mGame.taskComplete(Game.Tasks.usd_5000);
					if (Game.getCash() >= 10000) mGame.taskComplete(Game.Tasks.usd_10000);
					if (Game.getCash() >= 50000) mGame.taskComplete(Game.Tasks.usd_50000);
				}
				leave();
			}
		}
	};

	View.OnClickListener jointOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Costs one weed; if the transaction fails, the button stays and nothing is stored.
			if (mGame.transaction(0, 0, -1)) {
				Game.preferences.edit().putBoolean(client.name(), true).commit();
				Game.soundManager.play(R.raw.smoke);
				// Hidden at once, since showClient, which sets the buttons, does not run again
				// while the dialog stays open.
				v.setVisibility(View.GONE);
				if (mGame.jointsCompleted() == Game.Clients.values().length - 3) {
					mGame.taskComplete(Game.Tasks.joints);
				} else {
					mGame.updateTasks();
				}
			}
		}
	};

	/**
	 * Sells the record player, the record box or the safe, by the button's id; each shows on the
	 * desk at once.
	 */
	View.OnClickListener buyOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Any id other than the player or box button is priced as the safe.
			int price = v.getId() == R.id.btn_buyaplayer ? Game.PRICE_PLAYER : v.getId() == R.id.btn_buyabox ? Game.PRICE_BOX : Game.PRICE_SAFE;
			if (mGame.transaction(0, -price, 0)) {
				v.setVisibility(View.GONE);
				if (v.getId() == R.id.btn_buyaplayer) {
					Game.preferences.edit().putBoolean(Game.PREF_PLAYER, true).commit();
					mGame.taskComplete(Game.Tasks.player);
				} else if (v.getId() == R.id.btn_buyabox) {
					Game.preferences.edit().putBoolean(Game.PREF_BOX, true).commit();
				} else {
					Game.preferences.edit().putBoolean(Game.PREF_SAFE, true).commit();
					mGame.taskComplete(Game.Tasks.lee);
				}
				mGame.updateDesk();
			}
		}
	};
}
