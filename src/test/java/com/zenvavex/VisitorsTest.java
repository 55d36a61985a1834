package com.zenvavex;

import static org.junit.Assert.*;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    static View door(Game game, int i) {
        return game.findViewById(game.getResources().getIdentifier("door_photo_" + i, "id", game.getPackageName()));
    }

    @Test
    public void visitorsComeToTheDoorsAndLeave() {
        Game game = Launch.game();
        Set<Object> seen = new HashSet<>();
        int left = 0;
        long t = System.nanoTime();
        for (int tick = 0; tick < 100; tick++) {
            Object[] before = {door(game, 0).getTag(), door(game, 1).getTag(), door(game, 2).getTag()};
            Launch.run(6000);
            for (int d = 0; d < 3; d++) {
                Object tag = door(game, d).getTag();
                if (tag != null) seen.add(tag);
                if (before[d] != null && tag == null) left++;
            }
        }
        System.out.println("seen " + seen + " left " + left + " in ms " + (System.nanoTime() - t) / 1000000);
    }
}
