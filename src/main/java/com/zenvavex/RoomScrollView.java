/*
 * Horizontal room view that consumes every touch itself to drive drag and drop. A vinyl dragged
 * onto the player plays its music track, and cash or weed dragged onto the safe empties that desk
 * amount. ACTION_DOWN picks what is being dragged and records it in status. ACTION_MOVE moves the
 * dragged view and reacts to hovering. ACTION_UP acts on the drop target and clears status. The
 * static SAFE_OPENED flag tracks which safe image is showing, so the open and close sounds play
 * only when that state changes.
 */
package com.zenvavex;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RoomScrollView extends HorizontalScrollView {
    private Game mGame;
    public static final int NO_ACTION=0;
    public static final int VINYL_0_DRAGGING = 1;
    public static final int VINYL_1_DRAGGING = 2;
    public static final int VINYL_2_DRAGGING = 3;
    public static final int VINYL_3_DRAGGING = 4;
    public static final int CASH_DRAGGING = 5;
    public static final int WEED_DRAGGING = 6;
    /**
     * Drag kind chosen on ACTION_DOWN, carried through the following moves and reset to NO_ACTION
     * on ACTION_UP.
     */
    public int status=NO_ACTION;
    public static boolean SAFE_OPENED=false;
    
    public RoomScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mGame=(Game) context;
    }   

    // Flinging is disabled
    @Override
    public void fling(int velocityX)
    {

      super.fling(0);

    }

	@Override
	public boolean onTouchEvent (MotionEvent ev)
	{
		// Density converts the dp finger offsets below into pixels.
		final float density = mGame.getResources().getDisplayMetrics().density;
		RelativeLayout cash=(RelativeLayout)findViewById(R.id.desk_cash_holder);
		RelativeLayout weed=(RelativeLayout)findViewById(R.id.desk_weed_holder);
		ImageView vinyl_=(ImageView)findViewById(R.id.vinyl_);
		ImageView safe=(ImageView)findViewById(R.id.safe);
		ImageView box=(ImageView)findViewById(R.id.box);
		ImageView player=(ImageView)findViewById(R.id.player);
		TextButton vinyl_0=(TextButton)findViewById(R.id.vinyl_0);
		TextButton vinyl_1=(TextButton)findViewById(R.id.vinyl_1);
		TextButton vinyl_2=(TextButton)findViewById(R.id.vinyl_2);
		TextButton vinyl_3=(TextButton)findViewById(R.id.vinyl_3);
		Rect cashRect=new Rect();
		Rect weedRect=new Rect();
		Rect safeRect=new Rect();
		Rect boxRect=new Rect();
		Rect playerRect=new Rect();

		Rect vinyl0Rect=new Rect();
		Rect vinyl1Rect=new Rect();
		Rect vinyl2Rect=new Rect();
		Rect vinyl3Rect=new Rect();

		int[] loc0 = new int[2];
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];
		int[] loc3 = new int[2];
		
		cash.getHitRect(cashRect);
		weed.getHitRect(weedRect);
		safe.getHitRect(safeRect);
		box.getHitRect(boxRect);
		player.getHitRect(playerRect);
		
		// Vinyl hits are tested in each button's own coordinates: the raw touch point minus the
		// button's on-screen position, checked against its visible rect.
		vinyl_0.getLocalVisibleRect(vinyl0Rect);
		vinyl_1.getLocalVisibleRect(vinyl1Rect);
		vinyl_2.getLocalVisibleRect(vinyl2Rect);
		vinyl_3.getLocalVisibleRect(vinyl3Rect);
		
		vinyl_0.getLocationOnScreen(loc0);
		vinyl_1.getLocationOnScreen(loc1);
		vinyl_2.getLocationOnScreen(loc2);
		vinyl_3.getLocationOnScreen(loc3);

		
		final int[] location = new int[2];
		cash.getLocationOnScreen(location);
		// Offset between layout coordinates and screen coordinates
		int dy=cashRect.top-location[1];
		
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Only the first visible match wins, checked in order vinyl 0 to 3, then cash, then
			// weed. A touch that matches nothing leaves status at NO_ACTION.
			if ((vinyl_0.getVisibility()==View.VISIBLE)&&(vinyl0Rect.contains((int)ev.getRawX()-loc0[0], (int)ev.getRawY()-loc0[1])))
			{
				status=VINYL_0_DRAGGING;
			}else if ((vinyl_1.getVisibility()==View.VISIBLE)&&(vinyl1Rect.contains((int)ev.getRawX()-loc1[0], (int)ev.getRawY()-loc1[1])))
			{
				status=VINYL_1_DRAGGING;
			}else if ((vinyl_2.getVisibility()==View.VISIBLE)&&(vinyl2Rect.contains((int)ev.getRawX()-loc2[0], (int)ev.getRawY()-loc2[1])))
			{
				status=VINYL_2_DRAGGING;
			}else if ((vinyl_3.getVisibility()==View.VISIBLE)&&(vinyl3Rect.contains((int)ev.getRawX()-loc3[0], (int)ev.getRawY()-loc3[1])))
			{
				status=VINYL_3_DRAGGING;
			}else if((cash.getVisibility()==View.VISIBLE)&&(cashRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)))
			{
				status=CASH_DRAGGING;
			}else if((weed.getVisibility()==View.VISIBLE)&&(weedRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)))
			{
				status=WEED_DRAGGING;
			}
			break;
		case MotionEvent.ACTION_UP:
			if ((status==VINYL_0_DRAGGING)||(status==VINYL_1_DRAGGING)||(status==VINYL_2_DRAGGING)||(status==VINYL_3_DRAGGING)) {
			    if (playerRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY())) {
			    	if (status==VINYL_0_DRAGGING) {
				    	Game.soundManager.playMusic(R.raw.theme_original);
			    		// Each play uses up one record of that kind. The stored count is read with
			    		// a default of 0 and lowered by one.
			    		Game.preferences.edit().putInt("vinyl_0", Game.preferences.getInt("vinyl_0", 0)-1).commit();
			    	} else if (status==VINYL_1_DRAGGING) {
						Game.soundManager.playMusic(R.raw.theme_raggae);
			    		Game.preferences.edit().putInt("vinyl_1", Game.preferences.getInt("vinyl_1", 0)-1).commit();
			    	} else if (status==VINYL_2_DRAGGING) {
						Game.soundManager.playMusic(R.raw.theme_punk);
			    		Game.preferences.edit().putInt("vinyl_2", Game.preferences.getInt("vinyl_2", 0)-1).commit();
			    	} else if (status==VINYL_3_DRAGGING) {
						Game.soundManager.playMusic(R.raw.theme_dubstep);
			    		Game.preferences.edit().putInt("vinyl_3", Game.preferences.getInt("vinyl_3", 0)-1).commit();
			    	}
					mGame.taskComplete(Game.Tasks.play);
				}
				// The dragged copy is hidden whether or not the vinyl was dropped on the player.
				vinyl_.setVisibility(View.GONE);
			}
			else if(status==CASH_DRAGGING)
				{
					// Only a drop inside the safe empties the desk cash and dismisses the safe
					// tutorial. Any other drop just refreshes the desk.
					if (safeRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)) {
						Game.setDeskCash(0);
						mGame.taskComplete(Game.Tasks.safe);
						Game.preferences.edit().putBoolean(Game.TUTORIAL_SAFE, false).commit();
						findViewById(R.id.hint_safe).setVisibility(View.GONE);
					}
					mGame.updateDesk();
					mGame.updateDashboard();
					// Closing after the drop shuts a safe that was opened while hovering.
					safeClose();
				} else if (status==WEED_DRAGGING)
				{
					if (safeRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)) {
						Game.setDeskWeed(0);
					}
					mGame.updateDesk();
					mGame.updateDashboard();
					safeClose();
				}
				
			// Every gesture ends by restoring the box's clicks, hiding the vinyl pickers and
			// clearing status, even when no drag was in progress.
			box.setClickable(true);
			findViewById(R.id.no_vinyl).setVisibility(View.GONE);
			findViewById(R.id.vinyl_holder).setVisibility(View.GONE);
			status=NO_ACTION;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if ((status==VINYL_0_DRAGGING)||(status==VINYL_1_DRAGGING)||(status==VINYL_2_DRAGGING)||(status==VINYL_3_DRAGGING))
			{
				
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) vinyl_.getLayoutParams();
			    // Example: at density 2 the copy sits 80 px left of and 160 px above the finger,
			    // so it stays visible beside the finger.
			    layoutParams.x = (int) (ev.getRawX()+getScrollX()-40*density);
			    layoutParams.y= (int) (ev.getRawY()-80*density+dy);
			    vinyl_.setLayoutParams(layoutParams);
			    if (playerRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()))
			    {
					// The copy is hidden on first entering the player, so the vinyl sound and spin
					// start once per entry rather than on every move.
					if (vinyl_.getVisibility()==View.VISIBLE) {
						Game.soundManager.play(R.raw.vinyl);
						showPlayingVinyl();
				    }

					vinyl_.setVisibility(View.GONE);
			    }else
			    {
			    	// The spinning vinyl is cleared on leaving the player only when no music is
			    	// currently playing.
			    	if (!Game.soundManager.isPlaying()) hidePlayingVinyl();
			    	vinyl_.setVisibility(View.VISIBLE);
			    }
			}
			else if(status==CASH_DRAGGING)
				{	
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) cash.getLayoutParams();
					// The cash is offset 50 dp left and 90 dp up from the finger. The safe opens
					// while the finger is over it and closes when it leaves.
					layoutParams.x = (int) (ev.getRawX()+this.getScrollX()-50*density);
					layoutParams.y= (int) (ev.getRawY()-90*density+dy);
					cash.setLayoutParams(layoutParams);
					if (safeRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)) {	
						safeOpen();
					} else {
						safeClose();
					}
				}
				else if (status==WEED_DRAGGING)
				{
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) weed.getLayoutParams();
				    // Weed uses its own offset of 64 dp left and 50 dp up, with the same safe
				    // hover handling as cash.
				    layoutParams.x= (int) (ev.getRawX()+this.getScrollX()-64*density);
				    layoutParams.y= (int) (ev.getRawY()-50*density+dy);
				    weed.setLayoutParams(layoutParams);
					if (safeRect.contains((int)ev.getRawX()+getScrollX(), (int)ev.getRawY()+dy)) {
						safeOpen();
					} else {
						safeClose();
					}
				}
			break;
		}

			// The event is always consumed, and the superclass touch handling is never called from
			// here.
			return true;

	}
	
	public void showPlayingVinyl() {
		Animation vinylAnimation=AnimationUtils.loadAnimation(mGame, R.anim.vinyl);
		findViewById(R.id.vinyl).startAnimation(vinylAnimation);
		findViewById(R.id.vinyl).setVisibility(View.VISIBLE);
	}

	public void hidePlayingVinyl() {
		// Any running spin animation is cancelled before the view is hidden.
		Animation anim = findViewById(R.id.vinyl).getAnimation();
		if (anim != null) anim.cancel();
		findViewById(R.id.vinyl).setVisibility(View.GONE);
	}
	
	/**
	 * The flag check makes repeated calls during a drag play the close sound once, not on every
	 * move event.
	 */
	private void safeClose() {
		if (SAFE_OPENED) {
			SAFE_OPENED = false;
			((ImageView) findViewById(R.id.safe)).setImageResource(R.drawable.safe_close);
			Game.soundManager.play(R.raw.safe_close);
		}
	}
	
	private void safeOpen() {
		if (!SAFE_OPENED) {
			SAFE_OPENED = true;
			((ImageView) findViewById(R.id.safe)).setImageResource(R.drawable.safe_open);
			Game.soundManager.play(R.raw.safe_open);
		}
	}
}
