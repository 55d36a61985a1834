/*
 * Checks the first launch against a later one. The first opens ComixIntro as the next activity and
 * sets watering_0 to ten. A second Launch.game opens no next activity and keeps the stored count
 * of 3, so the ten is given only once. text is also used by the shelf, shop and visitor tests to
 * read room views.
 */
package com.zenvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches the game as Android does, writes a screenshot of each screen that opens to
 * target/screens/ and prints the dashboard. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstLaunchOpensTheIntroAndGivesTenWaterings() throws Exception {
        Game game = Launch.game();
        screenshot(game, "game");
        Activity intro = Launch.next(game);
        assertTrue(intro instanceof ComixIntro);
        screenshot(intro, "intro");
        assertEquals(10, Game.preferences.getInt("watering_0", 0));
        assertEquals("10", text(game, R.id.watering_0));
        // Prints the room's weed, cash, XP, level and both task strings to standard output.
        System.out.println("weed " + text(game, R.id.weed_value) + ", cash " + text(game, R.id.cash_value)
                + ", XP " + text(game, R.id.xp_value) + "/" + text(game, R.id.xp_max) + ", " + text(game, R.id.level)
                + "\ntasks: " + Game.task1String + " | " + Game.task2String);

        Game.preferences.edit().putInt("watering_0", 3).commit();
        Game again = Launch.game();
        assertNull(Launch.next(again));
        assertEquals(3, Game.preferences.getInt("watering_0", 0));
        // After Launch.resize, the task1 view still shows task1String.
        assertEquals(Game.task1String, text(Launch.resize(), R.id.task1));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of the same size and writes it as
     * target/screens/<name>.png.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Drawn at the animation clock's time, as a device's frame is, so each animation shows its present state.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", AnimationUtils.currentAnimationTimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the folder and its parents when needed and does no harm when they exist.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 does not change the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
