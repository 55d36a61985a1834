/*
 * Plays the opening comic as a chain of panels, each started by a tap handler that takes the
 * tapped view. onStart or onStartLand runs the first panel, and onNext0 the second. onNextPort1 or
 * onNextLand1 then calls onNext1 for the third, onNextPort2 or onNextLand2 then calls onNext2 for
 * the fourth, and onNext3 closes the screen. Each panel shows its next button only from an
 * animation-end listener, which keeps the taps in order. Slide distances use the pixel size read
 * once in onCreate, and the theme music loops only while the screen is in the foreground.
 */
package com.zenvavex;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ComixIntro extends GameActivity {
	
	/**
	 * Screen width in pixels, read once in onCreate; every panel slides in or out by exactly this
	 * distance.
	 */
	int screenWidth;
	/**
	 * Screen height in pixels; the first panel's figure starts its drop this far below its resting
	 * place.
	 */
	int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView below, because the platform rejects window feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {
			// initDisplay runs first so that the layout inflated on the next line picks up the
			// overridden density.
			initDisplay();
			setContentView(R.layout.comix_intro);
		} catch (Exception e) {
			// Any exception while setting density or inflating the layout shows the bitmap error
			// and closes the screen.
			Game.popupDialog.showError(R.string.bitmap_error);
			finish();
		}
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();		
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Music loops while the screen is visible and is stopped in onPause, so leaving the intro
		// silences it.
		soundManager.playMusicLooped(R.raw.theme_instrumental);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		soundManager.stopMusicLooped();
	}
	
	/**
	 * Starts the first panel: it hides the tapped view and the logo, then pans the background and
	 * desk together for two seconds. After that it drops comix_intro_0_expeled in over the next
	 * second and shows next_0 when the drop ends.
	 */
	public void onStart(View v) {
		// Sound failures are swallowed so that a sound problem never blocks the comic from
		// advancing.
		try {
			Game.soundManager.play(R.raw.tap);
		} catch (Exception e) { }
		v.setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);		
		
		// Background
		AnimationSet bgAnimation = new AnimationSet(true);
		bgAnimation.setInterpolator(new DecelerateInterpolator());
		bgAnimation.setFillAfter(true);			
		// Ends the pan at screenWidth minus 427 density-scaled pixels. With a 480-pixel screen at
		// density 1.5 that is 480 - 640.5 = -160.5, a slide of about 160 pixels to the left.
		TranslateAnimation bgA1 = new TranslateAnimation(0,(screenWidth - (427 * Game.density)), 0, 0);
		bgA1.setDuration(2000);
		bgAnimation.addAnimation(bgA1);
		findViewById(R.id.comix_intro_0_bg).startAnimation(bgAnimation);		
		
		// Desktop
		AnimationSet deskAnimation = new AnimationSet(true);
		deskAnimation.setInterpolator(new DecelerateInterpolator());
		deskAnimation.setFillAfter(true);			
		// Same pan with 768 scaled pixels, so the desk travels farther than the background over
		// the same two seconds. At width 480 and density 1.5 it ends at 480 - 1152 = -672.
		TranslateAnimation deskA1 = new TranslateAnimation(0,(screenWidth - (768 * Game.density)), 0, 0);
		deskA1.setDuration(2000);
		deskAnimation.addAnimation(deskA1);
		findViewById(R.id.disclaimer).startAnimation(deskA1);
		findViewById(R.id.comix_intro_0_desk).startAnimation(deskAnimation);		

		// Expeled
		AnimationSet expeledAnimation = new AnimationSet(true);
		expeledAnimation.setInterpolator(new DecelerateInterpolator());
		// Shrinks from 50 times its size to normal around the view's top-left corner (pivot 0,0).
		// Meanwhile the translate below moves it up from screenHeight pixels down to its place.
		// Both wait 2000 ms, so they begin as the pans end.
		ScaleAnimation expeledScale = new ScaleAnimation(50 ,1, 50, 1, 0, 0);
		expeledScale.setStartOffset(2000);
		expeledScale.setDuration(1000);
		expeledAnimation.addAnimation(expeledScale);
		TranslateAnimation expeledTranslate = new TranslateAnimation(0, 0, screenHeight, 0);
		expeledTranslate.setStartOffset(2000);
		expeledTranslate.setDuration(1000);
		expeledAnimation.addAnimation(expeledTranslate);
		findViewById(R.id.comix_intro_0_expeled).startAnimation(expeledAnimation);
		findViewById(R.id.comix_intro_0_expeled).setVisibility(View.VISIBLE);		
		// Attaching the listener after startAnimation still catches the end, which fires on a
		// later frame. Only then can the reader continue through next_0.
		expeledAnimation.setAnimationListener(
			new Animation.AnimationListener() {
				public void	onAnimationStart(Animation animation) { }
				public void	onAnimationRepeat(Animation animation) { }
				public void	onAnimationEnd(Animation animation) {
					findViewById(R.id.next_0).setVisibility(View.VISIBLE);
				}  
		    }
		);
		
	}
	
	/**
	 * Variant of onStart with no background or desk pan. The drop starts at once and lasts one
	 * second, and next_0 is shown when it ends.
	 */
	public void onStartLand(View v) {
		try {
			Game.soundManager.play(R.raw.tap);
		} catch (Exception e) { }
		v.setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);		
		
		// Expeled
		AnimationSet expeledAnimation = new AnimationSet(true);
		ScaleAnimation expeledScale = new ScaleAnimation(50 ,1, 50, 1, 0, 0);
		expeledScale.setDuration(1000);
		expeledAnimation.addAnimation(expeledScale);
		TranslateAnimation expeledTranslate = new TranslateAnimation(0, 0, screenHeight, 0);
		expeledTranslate.setDuration(1000);
		expeledAnimation.addAnimation(expeledTranslate);
		findViewById(R.id.comix_intro_0_expeled).startAnimation(expeledAnimation);
		findViewById(R.id.comix_intro_0_expeled).setVisibility(View.VISIBLE);		
		expeledAnimation.setAnimationListener(
			new Animation.AnimationListener() {
				public void	onAnimationStart(Animation animation) { }
				public void	onAnimationRepeat(Animation animation) { }
				public void	onAnimationEnd(Animation animation) {
					findViewById(R.id.next_0).setVisibility(View.VISIBLE);
				}  
		    }
		);
	}
	
	/**
	 * Moves from panel 0 to panel 1. Panel 0 slides left by a full screen width in one second and
	 * stays off screen through fill-after. Panel 1's pieces slide in from the right on a timeline,
	 * and next_1 appears after the last one.
	 */
	public void onNext0(View v) {
		try {
			Game.soundManager.play(R.raw.tap);
		} catch (Exception e) { }
		findViewById(R.id.comix_intro_1).setVisibility(View.VISIBLE);
		findViewById(R.id.hint_skip_intro).setVisibility(View.VISIBLE);
		// ABSOLUTE X values are in pixels, while RELATIVE_TO_SELF 0 on both Y values leaves the
		// vertical position unchanged.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -screenWidth, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);			
		findViewById(R.id.comix_intro_0).startAnimation(anim);				

		// Top
		TranslateAnimation animIn = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		// Timeline measured from the tap: top runs 100 to 1100 ms, bottom 1600 to 2300 ms, and man
		// 3000 to 3500 ms.
		animIn.setStartOffset(100);
		animIn.setDuration(1000);
		animIn.setInterpolator(new LinearInterpolator());
		animIn.setFillAfter(true);
		findViewById(R.id.comix_intro_1_top).startAnimation(animIn);

		// Bottom
		TranslateAnimation animBottom = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animBottom.setStartOffset(1600);
		animBottom.setDuration(700);
		animBottom.setInterpolator(new DecelerateInterpolator());
		animBottom.setFillAfter(true);
		findViewById(R.id.comix_intro_1_bottom).startAnimation(animBottom);
		
		// Man
		TranslateAnimation animMan = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animMan.setStartOffset(3000);
		animMan.setDuration(500);
		animMan.setInterpolator(new DecelerateInterpolator());
		animMan.setFillAfter(true);
		findViewById(R.id.comix_intro_1_man).startAnimation(animMan);

		// Chat
		animMan.setAnimationListener(
			new Animation.AnimationListener() {
				public void	onAnimationStart (Animation animation) { }
				public void	onAnimationRepeat (Animation animation) { }
				public void	onAnimationEnd (Animation animation) {					
					findViewById(R.id.comix_intro_1_chat).setVisibility(View.VISIBLE);
					findViewById(R.id.next_1).setVisibility(View.VISIBLE);
				}
		    }
		);
	}
	
	/**
	 * Keeps panel 1 on screen, shows a divider beside it, and lets onNext1 add panel 2 next to it.
	 */
	public void onNextLand1(View v) {
		findViewById(R.id.comix_intro_devider_1).setVisibility(View.VISIBLE);
		onNext1(v);
	}
	
	/**
	 * Slides panel 1 out to the left as panel 0 was, then onNext1 brings panel 2 in, so only one
	 * panel is on screen at a time.
	 */
	public void onNextPort1(View v) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -screenWidth, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);			
		findViewById(R.id.comix_intro_1).startAnimation(anim);
		onNext1(v);
	}
	
	/**
	 * Shows panel 2: the top slides in from 100 to 1100 ms and the bottom from 2100 to 3100 ms.
	 * next_2 appears when the bottom stops.
	 */
	public void onNext1(View v) {
		try {
			Game.soundManager.play(R.raw.tap);
		} catch (Exception e) { }
		findViewById(R.id.comix_intro_2).setVisibility(View.VISIBLE);

		// Top
		TranslateAnimation animTop = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animTop.setStartOffset(100);
		animTop.setDuration(1000);
		animTop.setInterpolator(new LinearInterpolator());
		animTop.setFillAfter(true);
		findViewById(R.id.comix_intro_2_top).startAnimation(animTop);

		// Bottom
		TranslateAnimation animBot = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animBot.setStartOffset(2100);
		animBot.setDuration(1000);
		animBot.setInterpolator(new DecelerateInterpolator());
		animBot.setFillAfter(true);
		findViewById(R.id.comix_intro_2_bot).startAnimation(animBot);

		// Next button
		animBot.setAnimationListener(
			new Animation.AnimationListener() {
				public void	onAnimationStart (Animation animation) { }
				public void	onAnimationRepeat (Animation animation) { }
				public void	onAnimationEnd (Animation animation) {					
					findViewById(R.id.next_2).setVisibility(View.VISIBLE);
				}
		    }
		);

	}
	
	/**
	 * Keeps panel 2 in place, shows the second divider, then adds panel 3 through onNext2.
	 */
	public void onNextLand2(View v) {
		findViewById(R.id.comix_intro_devider_2).setVisibility(View.VISIBLE);
		onNext2(v);
	}

	/**
	 * Slides panel 2 out to the left before onNext2 brings panel 3 in from the right.
	 */
	public void onNextPort2(View v) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -screenWidth, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);			
		findViewById(R.id.comix_intro_2).startAnimation(anim);
		onNext2(v);
	}
	
	/**
	 * Shows panel 3: the background comes from the right from 100 to 1100 ms. The left piece
	 * starts at -screenWidth and arrives from 1100 to 2100 ms, and the right piece comes from the
	 * right from 2100 to 3100 ms. Then next_3 appears.
	 */
	public void onNext2(View v) {		
		try {
			Game.soundManager.play(R.raw.tap);
		} catch (Exception e) { }
		findViewById(R.id.comix_intro_3).setVisibility(View.VISIBLE);
				
		TranslateAnimation animBg = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animBg.setStartOffset(100);
		animBg.setDuration(1000);
		animBg.setInterpolator(new LinearInterpolator());
		animBg.setFillAfter(true);
		findViewById(R.id.comix_intro_3_bg).startAnimation(animBg);

		TranslateAnimation animLeft = new TranslateAnimation(
				Animation.ABSOLUTE, -screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animLeft.setStartOffset(1100);
		animLeft.setDuration(1000);
		animLeft.setInterpolator(new DecelerateInterpolator());
		animLeft.setFillAfter(true);
		findViewById(R.id.comix_intro_3_left).startAnimation(animLeft);

		TranslateAnimation animRight = new TranslateAnimation(
				Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animRight.setStartOffset(2100);
		animRight.setDuration(1000);
		animRight.setInterpolator(new DecelerateInterpolator());
		animRight.setFillAfter(true);
		findViewById(R.id.comix_intro_3_right).startAnimation(animRight);
		
		// Next button
		animRight.setAnimationListener(
			new Animation.AnimationListener() {
				public void	onAnimationStart (Animation animation) { }
				public void	onAnimationRepeat (Animation animation) { }
				public void	onAnimationEnd (Animation animation) {					
					findViewById(R.id.next_3).setVisibility(View.VISIBLE);
				}
		    }
		);

	}
	
	/**
	 * The last tap closes the intro and returns to the screen below it in the back stack.
	 */
	public void onNext3(View v) {
		finish();
	}
}
