/*
 * Shows one reusable dialog layout in one of four modes: error, confirmation, daily item or music
 * volume. Every showX method first calls show(), which hides all four sections, and then reveals
 * its own section. Calling show() first also matters because Dialog runs onCreate, and so sets the
 * content view, on the first show. Before that, the views these methods look up are not there yet.
 * The back button plays a tap sound and dismisses the dialog.
 */
package com.zenvavex;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class Popup extends Dialog {
	private Context context;

	protected Popup(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Game.soundManager.play(R.raw.tap);
				dismiss();
			}
		});
	}

	/**
	 * Hiding every section here means that a dialog reused for a new message never keeps the
	 * section shown last time.
	 */
	@Override
	public void show() {
		super.show();
		findViewById(R.id.error).setVisibility(View.GONE);
		findViewById(R.id.ok).setVisibility(View.GONE);
		findViewById(R.id.item).setVisibility(View.GONE);
		findViewById(R.id.volume).setVisibility(View.GONE);
	}

	/**
	 * Only the error mode plays the popup sound. The confirmation modes stay silent.
	 */
	public void showError(String error) {
		show();
		Game.soundManager.play(R.raw.popup);
		((TextView) findViewById(R.id.error)).setText(error);
		findViewById(R.id.error).setVisibility(View.VISIBLE);
	}

	public void showError(int error) {
		show();
		Game.soundManager.play(R.raw.popup);
		((TextView) findViewById(R.id.error)).setText(error);
		findViewById(R.id.error).setVisibility(View.VISIBLE);
	}

    public void showOk(String ok) {
		show();
		((TextView) findViewById(R.id.ok)).setText(ok);
		findViewById(R.id.ok).setVisibility(View.VISIBLE);
	}

	public void showOk(int ok) {
		show();
		((TextView) findViewById(R.id.ok)).setText(ok);
		findViewById(R.id.ok).setVisibility(View.VISIBLE);
	}

	public void showDailyItem(ShopItem item) {
		show();
		findViewById(R.id.item).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.pic)).setImageResource(context.getResources().getIdentifier(item.sku, "drawable", context.getPackageName()));
		((TextViewNormal) findViewById(R.id.name)).setText(item.nameId);
		((TextViewNormal) findViewById(R.id.description)).setText(item.descrId);
	}

	/**
	 * Links the seek bar to the device's music stream volume, scaled from 0 to that stream's
	 * maximum.
	 */
	public void showVolume() {
		show();
		findViewById(R.id.volume).setVisibility(View.VISIBLE);
		try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            SeekBar soundVolumeSeekbar = (SeekBar) findViewById(R.id.sound_volume);
            soundVolumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            soundVolumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The listener is attached after setProgress, so setting the starting value does not
            // write the volume back.
            soundVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // A flags value of 0 changes the volume without showing the system volume UI.
                    // The sound manager is then told so it can pick up the new level.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    GameActivity.soundManager.updateVolume();
                }
            });
        } catch (Exception e) {
            Log.e("ZenvaVex", e.toString());
        }
	}
}
