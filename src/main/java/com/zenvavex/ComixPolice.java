/*
 * Shows the police comic and wipes the farm. On creation it plays the police sound, sets each of
 * the twelve weed plots to state -2 and hides their buy prompts. It then slides the comic panels
 * in on a staggered timeline. The back button appears only after the last panel lands, and tapping
 * it plays the tap sound and closes the screen.
 */
package com.zenvavex;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ComixPolice extends GameActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			initDisplay();
			setContentView(R.layout.comix_police);
		} catch (Exception e) {
			Game.popupDialog.showError(R.string.bitmap_error);
			finish();
			return;
		}

		Game.soundManager.play(R.raw.police);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.soundManager.play(R.raw.tap);
				finish();
			}
		});
		
		// Destroy weeds
		for (int i = 1; i <= Game.WEED_SLOTS; i++) {
			WeedItem v = (WeedItem)Game.weedScrollView.findViewWithTag(String.valueOf(i));
			if (v.getState() > -2) {
				v.setState(-2, System.currentTimeMillis());
			}
			v.hideBuySeeds();
			v.hideBuyWater();
		}

		int width = getResources().getDisplayMetrics().widthPixels;

		// Panels bounce in from the right at 1000 ms and 1500 ms. The car drives in from the left
		// at 2000 ms, and the last panel lands at 3500 ms.
		TranslateAnimation anim_0 = new TranslateAnimation(width, 0, 0, 0);
		anim_0.setDuration(1000);
		anim_0.setInterpolator(new BounceInterpolator());
		anim_0.setStartOffset(1000);
		findViewById(R.id.comix_police_0).startAnimation(anim_0);

		TranslateAnimation anim_1 = new TranslateAnimation(width, 0, 0, 0);
		anim_1.setDuration(1000);
		anim_1.setInterpolator(new BounceInterpolator());
		anim_1.setStartOffset(1500);
		findViewById(R.id.comix_police_1).startAnimation(anim_1);

		TranslateAnimation anim_car = new TranslateAnimation(-width, 0, 0, 0);
		anim_car.setDuration(500);
		anim_car.setInterpolator(new DecelerateInterpolator());
		anim_car.setStartOffset(2000);
		findViewById(R.id.comix_police_car).startAnimation(anim_car);
		((AnimationDrawable)findViewById(R.id.comix_police_car).getBackground()).start();

		TranslateAnimation anim_2 = new TranslateAnimation(width, 0, 0, 0);
		anim_2.setDuration(500);
		anim_2.setInterpolator(new DecelerateInterpolator());
		anim_2.setStartOffset(3000);
		findViewById(R.id.comix_police_2).startAnimation(anim_2);
		// Once the last panel stops, the back button becomes visible, so the player cannot leave
		// mid-sequence.
		anim_2.setAnimationListener(
				new Animation.AnimationListener() {
					public void	onAnimationStart(Animation animation) { }
					public void	onAnimationRepeat(Animation animation) { }
					public void	onAnimationEnd(Animation animation) {
						findViewById(R.id.back).setVisibility(View.VISIBLE);
					}
				}
		);
	}
}
