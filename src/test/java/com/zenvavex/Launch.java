package com.zenvavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.zenvavex.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as Android does: the activity that the manifest names for MAIN/LAUNCHER. */
public class Launch {
    static ActivityController<? extends Activity> controller;

    public static Game game() {
        // Statics outlive a test in Robolectric's class loader: each start begins as a new process.
        Game.lastClient = null;
        Shop.isShowing = false;
        Client.isShowing = false;
        RoomScrollView.SAFE_OPENED = false;
        IabHelper.paid = false;
        // A touch screen: the device is in touch mode, so buttons take no focus from taps.
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        // Frames follow the clock, as on a device, so an endless animation (a spinning record)
        // does not run the clock on by itself.
        ShadowChoreographer.setPaused(true);
        // A host setting, as a device that decodes the sounds: each track lasts a minute. The host's
        // player ends a track at its last event, so one stands at the end, and a looped track
        // takes a minute a round.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo track = new ShadowMediaPlayer.MediaInfo(60000, 0);
            track.scheduleEventAtOffset(60000, (player, shadow) -> { });
            return track;
        });
        return (Game) start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvavex"));
    }

    /** Starts the activity an intent names and lets the main looper run. */
    public static Activity start(Intent intent) {
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            run(100);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The window of the activity shown last grows wider; returns the activity that shows then. */
    public static Activity resize() {
        android.content.res.Configuration wide = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        wide.screenWidthDp += 100;
        // The host's controller wants a new activity drawn before the clock moves: its frames are
        // let run at once, once the running animations have ended and no frame waits.
        run(1000);
        ShadowChoreographer.setPaused(false);
        controller.configurationChange(wide);
        ShadowLooper.idleMainLooper();
        ShadowChoreographer.setPaused(true);
        run(100);
        return controller.get();
    }

    /** The activity that an activity started last, started in its turn. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The class name of the activity started next, or null; each call takes one off the queue. */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper for that many milliseconds of game time, a frame at a time. */
    public static void run(long millis) {
        for (long frame = 0; frame < millis; frame += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, millis - frame), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    public static void tap(View view) {
        view.performClick();
        run(20);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Marks every other task done, so these two stand on the blackboard. */
    public static void tasks(Game game, Game.Tasks... current) {
        for (Game.Tasks task : Game.Tasks.values()) {
            Game.preferences.edit().putBoolean("task_" + task, !java.util.Arrays.asList(current).contains(task)).commit();
        }
        game.updateTasks();
    }

    /** A visitor knocks at a door, as the visitor loop brings him. */
    public static View visit(Game game, int door, Game.Clients client) {
        View photo = game.findViewById(game.getResources().getIdentifier("door_photo_" + door, "id", game.getPackageName()));
        View text = game.findViewById(game.getResources().getIdentifier("door_text_" + door, "id", game.getPackageName()));
        photo.setTag(client);
        text.setTag(client.name() + "_text");
        photo.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        return photo;
    }
}
