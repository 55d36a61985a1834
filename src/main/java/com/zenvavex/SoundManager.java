/*
 * Plays short effects through a five-stream SoundPool, and music through two MediaPlayers: player
 * for one vinyl track, whose resource id is kept in vinylPlaying, and playerLooped for looping
 * audio. load() must run before play(), because play() looks up the pool ids that load() fills in.
 * release() saves the vinyl id and its position to preferences, and load() restores them, so a
 * track resumes after a restart. Volume follows the music stream level scaled to 0–1, or is 0 when
 * the mute preference is set.
 */
package com.zenvavex;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager {

	Context context;
	SoundPool soundPool;
	/**
	 * Maps an R.raw id to the sample id that SoundPool returned for it.
	 */
	HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	MediaPlayer player;
	MediaPlayer playerLooped;
	/**
	 * Holds 0 when no vinyl track is playing.
	 */
	int vinylPlaying;

	public SoundManager(Context theContext) {
		context = theContext;
		// At most 5 effects can sound at once on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * SoundPool decodes samples in the background, so a play() call made right after this may stay
	 * silent until its sample is ready.
	 */
	public void load() {
		soundIds.put(R.raw.bell, soundPool.load(context, R.raw.bell, 0));
		soundIds.put(R.raw.bonus, soundPool.load(context, R.raw.bonus, 0));
		soundIds.put(R.raw.burglary, soundPool.load(context, R.raw.burglary, 0));
		soundIds.put(R.raw.chalk, soundPool.load(context, R.raw.chalk, 0));
		soundIds.put(R.raw.charcoal, soundPool.load(context, R.raw.charcoal, 0));
		soundIds.put(R.raw.cut, soundPool.load(context, R.raw.cut, 0));
		soundIds.put(R.raw.door_close, soundPool.load(context, R.raw.door_close, 0));
		soundIds.put(R.raw.door_open, soundPool.load(context, R.raw.door_open, 0));
		soundIds.put(R.raw.earn, soundPool.load(context, R.raw.earn, 0));
		soundIds.put(R.raw.fail, soundPool.load(context, R.raw.fail, 0));
		soundIds.put(R.raw.knock_hard_1, soundPool.load(context, R.raw.knock_hard_1, 0));
		soundIds.put(R.raw.knock_hard_2, soundPool.load(context, R.raw.knock_hard_2, 0));
		soundIds.put(R.raw.knock_medium, soundPool.load(context, R.raw.knock_medium, 0));
		soundIds.put(R.raw.knock_soft, soundPool.load(context, R.raw.knock_soft, 0));
		soundIds.put(R.raw.level_complete, soundPool.load(context, R.raw.level_complete, 0));
		soundIds.put(R.raw.lighter, soundPool.load(context, R.raw.lighter, 0));
		soundIds.put(R.raw.magic, soundPool.load(context, R.raw.magic, 0));
		soundIds.put(R.raw.ohyes, soundPool.load(context, R.raw.ohyes, 0));
		soundIds.put(R.raw.oooh, soundPool.load(context, R.raw.oooh, 0));
		soundIds.put(R.raw.punch, soundPool.load(context, R.raw.punch, 0));
		soundIds.put(R.raw.safe_close, soundPool.load(context, R.raw.safe_close, 0));
		soundIds.put(R.raw.safe_open, soundPool.load(context, R.raw.safe_open, 0));
		soundIds.put(R.raw.scroll, soundPool.load(context, R.raw.scroll, 0));
		soundIds.put(R.raw.seeds, soundPool.load(context, R.raw.seeds, 0));
		soundIds.put(R.raw.smoke, soundPool.load(context, R.raw.smoke, 0));
		soundIds.put(R.raw.tap, soundPool.load(context, R.raw.tap, 0));
		soundIds.put(R.raw.pay, soundPool.load(context, R.raw.pay, 0));
		soundIds.put(R.raw.police, soundPool.load(context, R.raw.police, 0));
		soundIds.put(R.raw.popup, soundPool.load(context, R.raw.popup, 0));
		soundIds.put(R.raw.take, soundPool.load(context, R.raw.take, 0));
		soundIds.put(R.raw.vinyl, soundPool.load(context, R.raw.vinyl, 0));
		soundIds.put(R.raw.watering, soundPool.load(context, R.raw.watering, 0));

		// resume the vinyl that was playing when the sounds were last released
		if (Game.preferences.getInt(Game.PREF_VINYL_PLAYING, 0) != 0) {
			playMusic(Game.preferences.getInt(Game.PREF_VINYL_PLAYING, 0));
			// The position in milliseconds that release() stored.
			player.seekTo(Game.preferences.getInt(Game.PREF_VINYL_TIME, 0));
			Game.roomScrollView.showPlayingVinyl();
		}
	}

	public void pause() {
		try {
			soundPool.autoPause();
			if (player != null) {
				player.pause();
			}
		} catch (Exception ex) {
			Log.e("ZenvaVex", ex.toString());
		}
	}

	public void resume() {
		try {
			soundPool.autoResume();
			if (player != null) {
				// The volume is applied again because the system or mute setting may have changed
				// while paused.
				player.setVolume(getVolume(), getVolume());
				player.start();
			}
		} catch (Exception ex) {
			Log.e("ZenvaVex", ex.toString());
		}
	}

	public void release() {
		soundPool.release();
		soundPool = null;

		// Always written, so a value of 0 clears any saved track; the position is saved only while
		// a player exists.
		Game.preferences.edit().putInt(Game.PREF_VINYL_PLAYING, vinylPlaying).commit();

		if (player != null) {
			Game.preferences.edit().putInt(Game.PREF_VINYL_TIME, player.getCurrentPosition()).commit();
			player.release();
			player = null;
		}
	}

	public void play(int resId) {
		try {
			// An id that load() never stored gives null, which fails on unboxing and is logged.
			// The arguments mean priority 0, no looping and normal rate.
			soundPool.play(soundIds.get(resId), getVolume(), getVolume(), 0, 0, 1.0f);
		} catch (Exception ex) {
			Log.e("ZenvaVex", ex.toString());
		}
	}

	/**
	 * Releases any previous track first. On completion, the listener clears vinylPlaying, hides
	 * the playing indicator and frees the player, so isPlaying() turns false.
	 */
	public void playMusic(int resId) {
		try {
			if (player != null) {
				player.release();
			}

			player = MediaPlayer.create(context, resId);
			player.setVolume(getVolume(), getVolume());
			player.start();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					vinylPlaying = 0;
					Game.roomScrollView.hidePlayingVinyl();
					player.release();
					player = null;
				}
			});

			vinylPlaying = resId;
			Game.roomScrollView.showPlayingVinyl();
		} catch (Exception ex) {
			Log.e("ZenvaVex", ex.toString());
		}
	}

	/**
	 * The looped player is not tracked in vinylPlaying and is not saved by release().
	 */
	public void playMusicLooped(int resId) {
		try {
			if (playerLooped != null) {
				playerLooped.release();
			}

			playerLooped = MediaPlayer.create(context, resId);
			playerLooped.setVolume(getVolume(), getVolume());
			playerLooped.setLooping(true);
			playerLooped.start();
		} catch (Exception ex) {
			Log.e("ZenvaVex", ex.toString());
		}
	}

	public void stopMusicLooped() {
		if ( playerLooped != null ) {
			playerLooped.stop();
			playerLooped.release();
			playerLooped = null;
		}
	}
	
	public boolean isPlaying() {
		return (vinylPlaying != 0);
	}

	public void updateVolume() {
		if (player != null) {
			player.setVolume(getVolume(), getVolume());
		}
		if (playerLooped != null) {
			playerLooped.setVolume(getVolume(), getVolume());
		}
	}

	/**
	 * Example: a stream volume of 9 out of a maximum of 15 gives 0.6; with mute set it gives 0.
	 */
	float getVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return Game.preferences.getBoolean(Game.PREF_MUTE, false) ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
}
