/*
 * Activity that plays the burglary comic and takes away what was on the desk. It inflates the
 * layout, finishing with an error if that fails, then shows the lost desk cash and weed and
 * subtracts them from the totals before zeroing the desk. Three panels then slide in with a bounce
 * at staggered start times. When the third panel ends, the back button and the loss banner appear
 * with a pay sound, and the banner hides itself when its own animation ends.
 */
package com.zenvavex;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class ComixBurglary extends GameActivity
{
	@Override
    public void onCreate (Bundle savedInstanceState)
	{
	    super.onCreate (savedInstanceState);

		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		
		try
		{
			// Display setup and inflation share one try block. On failure the activity finishes,
			// and the return keeps the code below from touching views that were never created.
			initDisplay();

			setContentView (R.layout.comix_burglary);
		} catch (Exception e)
		{
			Game.popupDialog.showError (R.string.bitmap_error);
			
			finish();
			return;
		}
		
		Game.soundManager.play (R.raw.burglary);
		
		// Install back button behaviour
		
		findViewById (R.id.back).setOnClickListener (new View.OnClickListener ()
		{
			public void onClick (View v)
			{
				Game.soundManager.play (R.raw.tap);
				
				finish();
			}
		});
		
		((TextViewNormal)findViewById (R.id.bonus_cash)).setText ("-" + Game.getDeskCash() + " cash");
		((TextViewNormal)findViewById (R.id.bonus_weed)).setText ("-" + Game.getDeskWeed() + " weed");
		
		// Animations
		
		final Animation bonusAnimation = AnimationUtils.loadAnimation (this, R.anim.bonus);
			
		// Hides the loss banner once its animation ends, so it does not stay on screen.
		bonusAnimation.setAnimationListener (new Animation.AnimationListener()
		{
			public void onAnimationStart (Animation animation) {}
			
			public void onAnimationRepeat (Animation animation) {}
			
			public void onAnimationEnd (Animation animation)
			{
				findViewById (R.id.bonus_holder).setVisibility (View.GONE);
			}
		});				

		// The labels above read the desk values before they are zeroed here. For example, cash
		// 1000 with desk cash 300 shows "-300 cash" and leaves cash 700 and desk cash 0.
		Game.setCash (Game.getCash() - Game.getDeskCash());
		Game.setWeed (Game.getWeed() - Game.getDeskWeed());
		Game.setDeskCash (0);
		Game.setDeskWeed (0);
		
	    // Ten density-independent pixels in screen pixels, for example 20 px at density 2.
	    final int delta = (int)(10 * getResources().getDisplayMetrics().density);
	    final int screenWidth = getResources().getDisplayMetrics().widthPixels;
	    
	    // Vertical offsets for panels two and three, from scaled panel heights. For example,
	    // heights 400 and 300 at delta 20 give y_1 = 20 + 240 = 260 and y_2 = 20 + 260 + 192 =
	    // 472.
	    int y_1 = (int)(delta + getResources().getDrawable (R.drawable.c_burglary_0).getMinimumHeight() * 0.60f);
	    int y_2 = (int)(delta + y_1 + getResources().getDrawable (R.drawable.c_burglary_1).getMinimumHeight() * 0.64f);
		
		// Comics 1
		
		TranslateAnimation comics_1 = new TranslateAnimation (-screenWidth, 0, 0, 0);
		// Panel one slides in from the left edge after a 1000 ms delay. Fill-after keeps every
		// panel at its final offset once it ends.
		comics_1.setDuration (1000);		
		comics_1.setInterpolator (new BounceInterpolator());
		comics_1.setStartOffset (1000);
		comics_1.setFillAfter (true);
		findViewById (R.id.comix_burglary_0).startAnimation (comics_1);

		// Comics 2
		
		TranslateAnimation comics_2 = new TranslateAnimation (screenWidth, 0, y_1, y_1);
		// Panel two comes from the right and is held shifted down by y_1, so it sits below panel
		// one. It starts 500 ms after panel one.
		comics_2.setDuration (1000);		
		comics_2.setInterpolator (new BounceInterpolator());
		comics_2.setStartOffset (1500);
		comics_2.setFillAfter (true);
		findViewById (R.id.comix_burglary_1).startAnimation (comics_2);
		
		// Comics 3
		
		TranslateAnimation comics_3 = new TranslateAnimation (-screenWidth, 0, y_2, y_2);
		// Panel three starts at 2000 ms and lasts 500 ms, so its end at 2500 ms closes the
		// sequence.
		comics_3.setDuration (500);		
		comics_3.setInterpolator (new BounceInterpolator());
		comics_3.setStartOffset (2000);
		comics_3.setFillAfter (true);
		findViewById (R.id.comix_burglary_2).startAnimation (comics_3);
		
		comics_3.setAnimationListener (new Animation.AnimationListener()
		{
			public void onAnimationStart (Animation animation) {}
			
			public void onAnimationRepeat (Animation animation) {}
			
			public void onAnimationEnd (Animation animation)
			{
				// The back button is revealed only after the last panel finishes.
				findViewById (R.id.back).setVisibility (View.VISIBLE);
				
				// The banner is made visible as its animation starts, and bonusAnimation's
				// listener hides it again at the end.
				findViewById (R.id.bonus_holder).startAnimation (bonusAnimation);
				findViewById (R.id.bonus_holder).setVisibility (View.VISIBLE);
				
				Game.soundManager.play (R.raw.pay);
			}
		});
	}
}
