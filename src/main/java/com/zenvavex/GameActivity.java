/*
 * Base activity for the game's screens that supplies the shared options menu and a density
 * override applied before layouts inflate. The static density, preferences and soundManager fields
 * are shared by every subclass instance. The menu reads the mute flag when it is built. Its
 * handlers restart or replay the intro, start donation purchases, open a mail chooser, show the
 * volume popup or toggle mute.
 */
package com.zenvavex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

public class GameActivity extends Activity {

	/**
	 * Item ids only; display order is given separately in onCreateOptionsMenu, where volume (id 4)
	 * sits before feedback (id 3).
	 */
	public static final int OPTION_MENU_ITEM_NEW_GAME = 0;
	public static final int OPTION_MENU_ITEM_INTRO = 1;
	public static final int OPTION_MENU_ITEM_DONATE = 2;
	public static final int OPTION_MENU_ITEM_FEEDBACK = 3;
	public static final int OPTION_MENU_ITEM_VOLUME = 4;
	public static final int OPTION_MENU_ITEM_MUTE = 5;
	
	static float density;
	static SharedPreferences preferences;
	static SoundManager soundManager;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, OPTION_MENU_ITEM_NEW_GAME, 0, R.string.new_game).setIcon(R.drawable.ic_menu_newgame);
		menu.add(0, OPTION_MENU_ITEM_INTRO, 1, R.string.intro).setIcon(R.drawable.ic_menu_comix);
		menu.add(0, OPTION_MENU_ITEM_DONATE, 2, R.string.donate).setIcon(R.drawable.ic_menu_donate);
		menu.add(0, OPTION_MENU_ITEM_VOLUME, 3, R.string.sound_volume).setIcon(R.drawable.ic_menu_volume);
		// Title and icon reflect the stored mute flag when the menu is built; the mute handler
		// below updates the item in place afterwards.
		menu.add(0, OPTION_MENU_ITEM_MUTE, 4, (preferences.getBoolean(Game.PREF_MUTE, false)) ? R.string.mute_on : R.string.mute_off)
				.setIcon((preferences.getBoolean(Game.PREF_MUTE, false)) ? R.drawable.ic_menu_muteon : R.drawable.ic_menu_muteoff);
		menu.add(0, OPTION_MENU_ITEM_FEEDBACK, 5, R.string.feedback).setIcon(R.drawable.ic_menu_feedback);
		return true;
    }

	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case OPTION_MENU_ITEM_NEW_GAME:
				// Asks first; on OK every default shared preference is removed before the intro
				// starts.
				new AlertDialog.Builder(this)
					.setMessage(R.string.new_game_message)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
							onResume();
							startActivity(new Intent(getApplicationContext(), ComixIntro.class));
						}
					})
					.show();	        	
	            return true;
	        case OPTION_MENU_ITEM_INTRO:
				startActivity(new Intent(getApplicationContext(), ComixIntro.class));
	            return true;
            case OPTION_MENU_ITEM_DONATE:
    			new AlertDialog.Builder(this)
    				.setTitle(R.string.donate_title)
    				.setItems(R.array.donate_items, new DialogInterface.OnClickListener() {
    					// The row index maps to a product id, so the order of R.array.donate_items
    					// must match: 0 is donate_10, 1 is donate_5 and 2 is donate_1. Any other
    					// row does nothing.
    					public void onClick(DialogInterface dialog, int which) {
    						switch (which) {
    						case 0 :
    			    			Game.cashDialog.purchase("donate_10");
    							break;
    						case 1 :
    			    			Game.cashDialog.purchase("donate_5");
    							break;
    						case 2 :
    			    			Game.cashDialog.purchase("donate_1");
    							break;
    						}
    					}
    				})
    				.show();
		        return true;
	        case OPTION_MENU_ITEM_FEEDBACK:
	    			// The message/rfc822 type limits the chooser to mail apps. The subject carries
	    			// the app name, the version string and the feedback label.
	    			Intent intent = new Intent(Intent.ACTION_SEND);
	    			intent.setType("message/rfc822");
	    			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
	    			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getVersion(this) + " " + getString(R.string.feedback));
	    			intent.putExtra(Intent.EXTRA_TEXT, "");
	    			startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	            return true;
	        case OPTION_MENU_ITEM_VOLUME:
				Popup popup = new Popup(this);
				popup.showVolume();
		        return true;
	        case OPTION_MENU_ITEM_MUTE:
	        	// Flips the stored flag and commits at once, then swaps the item's title and icon
	        	// and lets soundManager reapply the volume.
	        	if (Game.preferences.getBoolean(Game.PREF_MUTE, false)) {	        				
	        		Game.preferences.edit().putBoolean(Game.PREF_MUTE, false).commit();
	        		item.setTitle(R.string.mute_off);
	        		item.setIcon(R.drawable.ic_menu_muteoff);
	        	} else {
	        		Game.preferences.edit().putBoolean(Game.PREF_MUTE, true).commit();
	        		item.setTitle(R.string.mute_on);
	        		item.setIcon(R.drawable.ic_menu_muteon);
	        	}
	        	soundManager.updateVolume();
	            return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void initDisplay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Configuration c = getResources().getConfiguration();
		if(dm.heightPixels <= 400) {
			dm.density = 0.625f;
			dm.scaledDensity = 0.625f;
			dm.densityDpi = 100;
		} else if(dm.heightPixels <= 480) {
			dm.density = 0.75f;
			dm.scaledDensity = 0.75f;
			dm.densityDpi = 120;
		} else if(dm.heightPixels <= 640) {
			dm.density = 1;
			dm.scaledDensity = 1;
			dm.densityDpi = 160;
		} else if(dm.heightPixels <= 960) {
			dm.density = 1.5f;
			dm.scaledDensity = 1.5f;
			dm.densityDpi = 240;
		} else if(dm.heightPixels <= 1280) {
			dm.density = 2;
			dm.scaledDensity = 2;
			dm.densityDpi = 320;
		} else if(dm.heightPixels <= 1600) {
			dm.density = 2.5f;
			dm.scaledDensity = 2.5f;
			dm.densityDpi = 400;
		} else if(dm.heightPixels <= 1920) {
			dm.density = 3;
			dm.scaledDensity = 3;
			dm.densityDpi = 480;
		}else if(dm.heightPixels <= 2560) {
			dm.density = 4;
			dm.scaledDensity = 4;
			dm.densityDpi = 640;
		}
		// Configuration.densityDpi exists only from API 17, hence this guard and the TargetApi
		// annotation.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			c.densityDpi = dm.densityDpi;
		}
		// Pushes both the changed metrics and the configuration into the resources, so later
		// lookups use them.
		getResources().updateConfiguration(c, dm);		
	}	
	
	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws.
	 */
	public String getVersion(Context context){  
	    String version = "";  
	    try {  
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);  
	        version = pInfo.versionName;  
	    } catch (PackageManager.NameNotFoundException e) { }  
	    return version;  
	}  	
}
