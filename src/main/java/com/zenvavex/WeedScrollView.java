package com.zenvavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The shelf of pot places. RoomScrollView never scrolls itself, so the room follows this view: each
 * scroll here moves the room to the same x. The first slide ends the slide tutorial for good.
 */
public class WeedScrollView extends HorizontalScrollView {

    public WeedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Game.roomScrollView.scrollTo(l, 0);
        if (Game.preferences.getBoolean(Game.TUTORIAL_SLIDE, true)) {
            Game.preferences.edit().putBoolean(Game.TUTORIAL_SLIDE, false).commit();
            getRootView().findViewById(R.id.hint_slide).setVisibility(View.GONE);
        }
    }
}
