/*
 * Runs a tipping mini game in which each tap on the dollar view pays the current tip from
 * tips[stage][level] out of both cash and desk cash. After each payment the dollar and tip label
 * slide away, and the meter, text and jane image update one second later. The dollar slides back
 * at 2.4 seconds. The level field counts tips within the current stage's row of tips. Running off
 * the end of that row moves to the next stage with level 0, and reaching stage 2 hides the
 * controls and marks the lapdance task complete. onResume puts stage, level, meter and image back
 * to their starting state.
 */
package com.zenvavex;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Random;

public class LapDance extends GameActivity {
	/**
	 * Row of tips in use. It is static, so its value outlives any one instance of this screen, but
	 * onResume resets it to 0.
	 */
	static int stage = 0;
	/**
	 * Vertical scale the meter was last animated to, used as the start of the next meter
	 * animation.
	 */
	float meterLevel;
	Random random;
	int screenHeight;
	int screenWidth;
	private TextViewNormal bonusXP;
	private TextViewNormal bonusCash;
	private Animation bonusAnimation;
	/**
	 * One row per stage, indexed by level. The last row holds a single 0 and is reached only when
	 * the final tip of stage 1 is paid.
	 */
	int[][] tips = new int[][]{
			{10, 10, 10, 50, 100, 200, 300, 500},
			{100, 200, 300, 400, 500, 1000},
			{0}
	};
	int level = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lapdance);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundManager.play(R.raw.tap);
				finish();
			}
		});
		// Width in pixels, used as the distance that slides the tip label off to the right.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		random = new Random();
		findViewById(R.id.dollar1).setOnClickListener(dollarOnClickListener);
		setMeterLevel(0);
        bonusXP = (TextViewNormal) findViewById(R.id.bonus_xp);
        bonusCash = (TextViewNormal) findViewById(R.id.bonus_cash);
        bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
        // Both bonus labels are hidden when the bonus animation ends, so they show only for its
        // duration.
        bonusAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bonusXP.setVisibility(View.GONE);
				bonusCash.setVisibility(View.GONE);
			}
		});
        // The hint shows until the preference is stored as false, which happens once the first
        // stage is finished.
        if (Game.preferences.getBoolean(Game.TUTORIAL_LAPDANCE, true))
			findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		soundManager.playMusicLooped(R.raw.theme_disco);
		// Coming back to the screen restarts the dance from the first tip, with Jane and the meter
		// as they were at the start.
		level = 0;
		stage = 0;
		setMeterLevel(0);
		((ImageView) findViewById(R.id.jane)).setImageResource(R.drawable.jane_0);
		setTellingText();
	}

	@Override
	public void onPause() {
		super.onPause();
		soundManager.stopMusicLooped();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initDisplay();
		// The listeners and views are bound in onCreate, so the screen is built again there.
		recreate();
	}

	/**
	 * Animates the meter's vertical scale from meterLevel to the given fraction, pivoting at 200
	 * density-scaled pixels down. fillAfter keeps the new scale after the animation ends. Storing
	 * meterLevel afterwards makes the next call start from here, so a later call continues from
	 * this height and does not jump.
	 */
	void setMeterLevel(float level) {
		ScaleAnimation anim = new ScaleAnimation(1, 1, meterLevel, level, 0, 200*Game.density);
		anim.setDuration(400);
		anim.setInterpolator(new BounceInterpolator());
		anim.setFillAfter(true);

		findViewById(R.id.meter).startAnimation(anim);
		meterLevel = level;
	}

	/**
	 * Sets the tip label and text for the current stage and level. Each stage's string array must
	 * hold at least as many entries as that stage's row of tips, or the lookup fails.
	 */
	void setTellingText() {
		((TextViewNormal) findViewById(R.id.tip)).setText(getResources().getString(R.string.tip, tips[stage][level]));
		TextViewScript tellView = (TextViewScript) findViewById(R.id.tell);
		switch (stage) {
		case 0:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_0)[level]);
			break;
		case 1:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_1)[level]);
			break;
		case 2:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_2)[level]);
			break;
		}
		Animation textInAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lapdance_text_in);
		tellView.startAnimation(textInAnimation);
		
	    // Even levels play one voice clip and odd levels the other, so consecutive tips alternate.
	    switch (level % 2) {
		case 0:
			soundManager.play(R.raw.ohyes);
			break;
		case 1:
			soundManager.play(R.raw.oooh);
			break;
		}
	    
	}

	View.OnClickListener dollarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int tip = tips[stage][level];
			// When the player cannot afford the tip, only the cash dialog is shown, and stage and
			// level stay unchanged.
			if (tip > Game.getCash()) {
				new Cash(LapDance.this).show();
			} else {
				Game.setCash(Game.getCash() - tip);
				Game.setDeskCash(Game.getDeskCash() - tip);
				soundManager.play(R.raw.pay);
				Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lapdance_dollar_out);
				outAnimation.setFillAfter(true);
				v.startAnimation(outAnimation);
				// Detaching the listener stops repeat taps until the restore runnable reattaches
				// it.
				v.setOnClickListener(null);
				final TextViewNormal tipView = (TextViewNormal) LapDance.this.findViewById(R.id.tip);
				TranslateAnimation tipAnimation=new TranslateAnimation(0,screenWidth,0,0);
				tipAnimation.setDuration(1000);
				tipAnimation.setFillAfter(true);
				tipView.startAnimation(tipAnimation);

				bonusCash.setText("-"+tip+" cash");
				bonusCash.setVisibility(View.VISIBLE);
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);

				// Example: stage 0 has 8 tips, so paying the tip at level 7 makes level 8, which
				// moves to stage 1 with level 0.
				level++;
				if (level >= tips[stage].length) {
					stage++;
					level = 0;
				}

				// The delayed update reads level and stage when it runs, so it sees the values
				// already advanced above.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						// level is 0 here only right after a stage change, which is when the flash
						// and image swap happen.
						if (level == 0) {
							animateFlash();
							ImageView janeView = (ImageView) findViewById(R.id.jane);
							switch (stage) {
							case 0:
								janeView.setImageResource(R.drawable.jane_0);
								break;
							case 1:
								janeView.setImageResource(R.drawable.jane_1);
								break;
							case 2:
								janeView.setImageResource(R.drawable.jane_2);
								break;
							}
							// Stage 2 ends the game: the meter, both dollars and the tip label are
							// hidden for good.
							if (stage >= 2) {
								findViewById(R.id.meter_holder).setVisibility(View.GONE);
								findViewById(R.id.meter_text).setVisibility(View.GONE);
								findViewById(R.id.dollar1).setVisibility(View.GONE);
								findViewById(R.id.dollar2).setVisibility(View.GONE);
								findViewById(R.id.tip).setVisibility(View.GONE);
								Game.taskCompleteStatic(Game.Tasks.lapdance);
							}
						}
						// Example: level 3 of stage 0's 8 tips gives a meter scale of 0.375.
						setMeterLevel((float) level / tips[stage].length);
						setTellingText();
						// Finishing stage 0 stores the tutorial as done, so the hint stays hidden
						// on later visits.
						if (stage > 0) {
							Game.preferences.edit().putBoolean(Game.TUTORIAL_LAPDANCE, false).commit();
							findViewById(R.id.hint_lapdance).setVisibility(View.GONE);
						}
					}
				}, 1000);

				// After the final tip stage is 2 and no restore is scheduled. Otherwise the dollar
				// returns 1.4 seconds after the one-second update.
				if (stage < 2) {
					// Bring the dollar and the tip label back in for the next round
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							TranslateAnimation anim = new TranslateAnimation(-30*Game.density, 0, 40*Game.density, 0);
							anim.setDuration(500);
							anim.setInterpolator(new OvershootInterpolator());
							v.startAnimation(anim);
							v.setOnClickListener(dollarOnClickListener);
							TranslateAnimation tipAnimation=new TranslateAnimation(screenWidth,0,0,0);
							tipAnimation.setDuration(300);
				            tipView.startAnimation(tipAnimation);
						}
					}, 2400);
				}
			}
		}
	};

	/**
	 * Makes the flash view visible as the fade starts, fades it from opaque to clear over a
	 * second, then hides it again.
	 */
	void animateFlash() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.flash).startAnimation(anim);
	}
}
