/*
 * Dialog where the player gets in-game cash: three paid cash packs, a share bonus limited per day,
 * a one-time rate bonus, and paid unlocks for shop items. The constructor starts in-app billing
 * setup. The setup listener sets billingEnabled and queries the inventory. The inventory listener
 * syncs each shop item's "unlocked_<sku>" preference with ownership and consumes any owned cash
 * pack. A purchase goes through the purchase listener, which either consumes a cash pack or
 * unlocks an item. The consume listener credits cash through bonusCash, which updates Game's
 * totals and any open dashboard or shop. The host activity has to forward activity results through
 * handleActivityResult and call dispose when it is done.
 */
package com.zenvavex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.zenvavex.util.IabHelper;
import com.zenvavex.util.IabResult;
import com.zenvavex.util.Inventory;
import com.zenvavex.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;

public class Cash extends Dialog
{

	// Constants

	static public final int CASH_10K_VALUE = 10000;
	/**
	 * Amounts credited by mConsumeFinishedListener per pack. For example, consuming cash_100k adds
	 * 100000 to both the total cash and the desk cash.
	 */
	static public final int CASH_100K_VALUE = 100000;
	static public final int CASH_1000K_VALUE = 1000000;
	/**
	 * Credited for each rewarded share.
	 */
	static public final int SMS_CASH_VALUE = 100;
	/**
	 * RATE_CASH_VALUE is credited once, guarded by PREF_RATED.
	 */
	static public final int RATE_CASH_VALUE = 1000;
	/**
	 * Limit on PREF_SHARE_NUM, which is reset to 0 once the stored share time is more than a day
	 * old.
	 */
	static public final int MAX_SHARES_PER_DAY = 10; // Per share day

	// Contains base64-encoded public key, needed for IAB
	
	private boolean billingEnabled;
	
	/**
	 * Handed to IabHelper in the constructor so it can verify purchase signatures.
	 */
	static public final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	// Item SKUs
	
	static public final String SKU_CASH_10K = "cash_10k";
	/**
	 * Only the three cash SKUs are consumed and credited. Any other SKU reaching the purchase
	 * listener is treated as an unlockable item.
	 */
	static public final String SKU_CASH_100K = "cash_100k";
	static public final String SKU_CASH_1000K = "cash_1000k";
	static public final String SKU_DONATE_1 = "donate_1";
	static public final String SKU_DONATE_5 = "donate_5";
	static public final String SKU_DONATE_10 = "donate_10";
	
	// OnClick listeners
	
	View.OnClickListener backOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			Game.soundManager.play (R.raw.tap);
			
			dismiss();
		}
	};
	
	public View.OnClickListener cash10kOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			Game.soundManager.play (R.raw.tap);
			
			// purchase only starts a flow once billing setup has succeeded. Before that it shows
			// "Billing not available".
			purchase (SKU_CASH_10K);
		}
	};
	
	public View.OnClickListener cash100kOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			Game.soundManager.play (R.raw.tap);
			
			purchase (SKU_CASH_100K);
		}
	};
	
	public View.OnClickListener cash1000kOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			Game.soundManager.play (R.raw.tap);
			
			purchase (SKU_CASH_1000K);
		}
	};
	
	public View.OnClickListener shareOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			Game.soundManager.play (R.raw.tap);
			// The chooser is started before the reward check, so the bonus does not depend on the
			// user actually completing a share.
			Intent i = new Intent (android.content.Intent.ACTION_SEND);
			i.setType ("text/plain");
			i.putExtra (android.content.Intent.EXTRA_SUBJECT, mContext.getString (R.string.app_name));
			i.putExtra (android.content.Intent.EXTRA_TEXT , mContext.getResources().getString (R.string.share_message, Game.googlePlayUrl));
			mContext.startActivity (Intent.createChooser (i, mContext.getString (R.string.app_name)));			
			
			// The default is the current time, so with no stored time the test is false and the
			// counter is kept. Because the time is rewritten on every rewarded share, the reset
			// comes one day after the last rewarded share.
			if (Game.preferences.getLong (Game.PREF_SHARE_TIME, System.currentTimeMillis()) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
			{
				Game.preferences.edit().putInt (Game.PREF_SHARE_NUM, 0).commit();
			}
			
			// Give cash if it's allowed
			
			if (Game.preferences.getInt (Game.PREF_SHARE_NUM, 0) < MAX_SHARES_PER_DAY)
			{
				bonusCash (SMS_CASH_VALUE);
				
				// Example: the 10th rewarded share sets the count to 10. Later taps show
				// share_limit and leave the stored time alone, so a day after that 10th share the
				// counter resets to 0.
				Game.preferences.edit().putInt (Game.PREF_SHARE_NUM, Game.preferences.getInt (Game.PREF_SHARE_NUM, 0) + 1).commit();
				Game.preferences.edit().putLong (Game.PREF_SHARE_TIME, System.currentTimeMillis()).commit();
			} else
			{
				// Show popup error
				
				new Popup (mContext).showOk (R.string.share_limit);
			}
		}
	};
	
	public View.OnClickListener rateOnClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			// Hide button
			
			v.setVisibility (View.GONE);

			Game.soundManager.play (R.raw.tap);
			mContext.startActivity (new Intent (Intent.ACTION_VIEW, Uri.parse (Game.googlePlayUrl)));

			// The flag is persisted, so the rate bonus is paid at most once across launches.
			// Repeat taps open the store page and show rate_limit instead.
			if (Game.preferences.getBoolean (Game.PREF_RATED, false) == false)
			{
				bonusCash (RATE_CASH_VALUE);
				
				Game.preferences.edit().putBoolean (Game.PREF_RATED, true).commit();
			} else
			{
				new Popup (mContext).showOk (R.string.rate_limit);
			}
		}
	};

    public View.OnClickListener unlockOnClickListener = new View.OnClickListener ()
	{
    	public void onClick (View v) 
    	{	
    		Game.soundManager.play (R.raw.tap);
    		
    		// The clicked view's tag must hold a ShopItem. Any other tag makes this cast throw
    		// ClassCastException.
    		ShopItem item = (ShopItem)v.getTag();
    		
    		purchase (item.sku);
    	}
	};
	
	// Activity
		
	private Context mContext;
	
	/**
	 * Java runs field initializers before the constructor body, so the listener fields are already
	 * built when they are passed to the helper here. Setup is asynchronous, and billingEnabled
	 * stays false until mSetupFinishedListener reports success.
	 */
	protected Cash (Context context)
	{
		super (context);
		
		mContext = context;
		
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		
		// Init IAB
		
        // Create the helper, passing it our context and the public key to verify signatures with
        
        helper = new IabHelper (mContext, base64EncodedPublicKey);
   
        helper.enableDebugLogging (false);
        
        helper.startSetup (mSetupFinishedListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		// Listeners are wired after the layout is inflated, because findViewById returns null
		// before setContentView.
		setContentView (R.layout.cash);

		((ImageButton)findViewById (R.id.btn_cash10k)).setOnClickListener (cash10kOnClickListener);
		((ImageButton)findViewById (R.id.btn_cash100k)).setOnClickListener (cash100kOnClickListener);
		((ImageButton)findViewById (R.id.btn_cash1000k)).setOnClickListener (cash1000kOnClickListener);
		((ImageButton)findViewById (R.id.btn_share)).setOnClickListener (shareOnClickListener);
		((ImageButton)findViewById (R.id.btn_rate)).setOnClickListener (rateOnClickListener);
		
		((ImageButton)findViewById (R.id.btn_back)).setOnClickListener (backOnClickListener);
		
		// Hide rate button in case if we already rated the app
		
		if (Game.preferences.getBoolean (Game.PREF_RATED, false))
		{
			// Hides the rate button on reopening once PREF_RATED is set. This matches the click
			// handler, which also hides the button when tapped.
			findViewById (R.id.btn_rate).setVisibility (View.GONE);
		}
	}
	
	@Override
	public void show()
	{
		super.show();
		
		Game.soundManager.play (R.raw.popup);
	}
	
	public void dispose()
	{
		// The helper is released only when setup succeeded, since billingEnabled stays false after
		// a failed setup.
		if (helper != null && billingEnabled) 
		{
			helper.dispose();
		}
	}
	
	public boolean handleActivityResult (int requestCode, int resultCode, Intent data) 
	{
	    // Returns false when billing is off, so the caller handles the result itself.
	    return billingEnabled ? helper.handleActivityResult (requestCode, resultCode, data) : false;
	}
	
	// Cash bonuses
	
	public void bonusCash (int cash)
	{
		// The amount goes to both the total and the desk cash. For example, cash 500 and desk 200
		// with a bonus of 100 become 600 and 300.
		Game.soundManager.play (R.raw.bonus);
		
		new Popup (mContext).showOk (mContext.getResources().getString (R.string.got_cash, cash));
		
		Game.setCash (Game.getCash() + cash);
		Game.setDeskCash (Game.getDeskCash() + cash);
		
		// Dashboard and desk refresh only when the dialog was built with the Game activity as its
		// context.
		if (mContext instanceof Game)
		{
			((Game)mContext).updateDashboard();
			((Game)mContext).updateDesk();
		}
		
		// Keeps the open shop's cash label in step with the new total.
		if (Shop.isShowing)
		{
			((TextViewNormal)Game.shopDialog.findViewById (R.id.cash_value)).setText (String.valueOf (Game.getCash()));
		}
	}
    
    // In-app billing
	
    private IabHelper helper;
    
    // Listener that's called when IAB setup finishes
    
    IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
    {
       	public void onIabSetupFinished (IabResult result) 
       	{
            Log.d ("ZenvaVex", "Setup finished.");

            // On failure billingEnabled is cleared and no inventory query is made, so purchase and
            // handleActivityResult stay inactive.
            if (!result.isSuccess()) 
            {
                // Oh noes, there was a problem.
            	
                Game.popupDialog.showError ("Problem setting up in-app billing: " + result);
                
                billingEnabled = false;
                
                return;
            }

            billingEnabled = true;
            
            // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
            
            Log.d ("ZenvaVex", "Setup successful. Querying inventory.");
            
            helper.queryInventoryAsync (mGotInventoryListener);
       }
    };
    
    // Listener that's called when we finish querying the items and subscriptions we own
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished (IabResult result, Inventory inventory) 
        {
            Log.d ("ZenvaVex", "Query inventory finished.");

            // Is it a failure?
            
            if (result.isFailure()) 
            {
                Game.popupDialog.showError ("Failed to query inventory: " + result);
                
                return;
            }

            Log.d ("ZenvaVex", "Query inventory was successful.");

            // Sync unlocked items with owned purchases

            ArrayList<ShopItem> allItems = new ArrayList<ShopItem>();
            
            // Collects every unlockable item from the four shop arrays, so each one's flag can be
            // checked against the inventory.
            allItems.addAll (Arrays.asList (Game.WATERING));
            allItems.addAll (Arrays.asList (Game.SEEDS));
            allItems.addAll (Arrays.asList (Game.POTS));
            allItems.addAll (Arrays.asList (Game.VINYL));
            
            for (ShopItem item : allItems)
            {
                // Each flag is overwritten to match the store's ownership, so an unlocked flag for
                // an item the inventory does not report as purchased is reset to false.
                if (inventory.hasPurchase (item.sku)) 
                {
                	Game.preferences.edit().putBoolean ("unlocked_" + item.sku, true).commit();
                } else
                {
                	Game.preferences.edit().putBoolean ("unlocked_" + item.sku, false).commit();
                }
            }
            
            // Redraws the shop so it reflects the synced unlock flags.
            Game.shopDialog.update();
            
            // Check for cash delivery -- if we own cash, we should fill them now to
            // give users freedom to buy anything they want again and again.
            
            if (inventory.hasPurchase (SKU_CASH_10K)) 
            {
                Log.d ("ZenvaVex", "We have cash. Consuming it.");
                
                // A cash pack still owned at this point is consumed so it can be bought again. The
                // cash itself is credited in mConsumeFinishedListener, not here.
                helper.consumeAsync (inventory.getPurchase (SKU_CASH_10K), mConsumeFinishedListener);
            }
            
            if (inventory.hasPurchase (SKU_CASH_100K)) 
            {
                Log.d ("ZenvaVex", "We have cash. Consuming it.");
                
                helper.consumeAsync (inventory.getPurchase (SKU_CASH_100K), mConsumeFinishedListener);
            }
            
            if (inventory.hasPurchase (SKU_CASH_1000K)) 
            {
                Log.d ("ZenvaVex", "We have cash. Consuming it.");
                
                helper.consumeAsync (inventory.getPurchase (SKU_CASH_1000K), mConsumeFinishedListener);
            }
            
            Log.d ("ZenvaVex", "Initial inventory query finished; enabling main UI.");
        }
    };
    
    // User clicked the purchase button

    void purchase (String sku) 
    {
    	if (billingEnabled)
    	{
    		// The context must be an Activity for this cast. 10001 is the request code for the
    		// purchase flow, whose result comes back through handleActivityResult.
    		helper.launchPurchaseFlow ((Activity)mContext, sku, 10001, mPurchaseFinishedListener);
    	} else
    	{
    		Game.popupDialog.showError ("Billing not available");
    	}
    }
    
    // Callback for when a purchase is finished
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished (IabResult result, Purchase purchase) 
        {
            Log.d ("ZenvaVex", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) 
            {
                Game.popupDialog.showError ("Error purchasing: " + result); 
                
                return;
            }      
            
            Log.d ("ZenvaVex", "Purchase successful.");
            
            // Cash packs are not credited here. They are consumed first, and the credit follows in
            // the consume callback.
            if (purchase.getSku().equals (SKU_CASH_10K) || purchase.getSku().equals (SKU_CASH_100K) || purchase.getSku().equals (SKU_CASH_1000K))
            {
                Log.d ("ZenvaVex", "Purchase is cash. Starting cash consumption.");
                
                helper.consumeAsync (purchase, mConsumeFinishedListener);            	
            } else
            {
                Log.d ("ZenvaVex", "Purchase is item. Congratulating user.");

            	Game.soundManager.play (R.raw.bonus);
            	
            	// The unlock flag uses the same "unlocked_<sku>" key that the inventory sync
            	// writes.
            	Game.preferences.edit().putBoolean ("unlocked_" + purchase.getSku(), true).commit();
            	
                Game.shopDialog.update();
                
                // The display name is looked up as the string resource "<sku>_name", so each
                // unlockable SKU needs such a resource. Without one, getIdentifier returns 0 and
                // getString throws Resources.NotFoundException.
                String name = mContext.getResources().getString (mContext.getResources().getIdentifier (purchase.getSku() + "_name", "string", mContext.getPackageName()));
                
                Game.popupDialog.showOk (mContext.getResources().getString (R.string.unlocked_item, name));
            }
         }
    };
    
    // Callback from to respond to a cash consumption finishing
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished (Purchase purchase, IabResult result) 
        {
            Log.d ("ZenvaVex", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) 
            {
                // Successfully consumed, so we apply the effects of the item in our
                // game world's logic, which in our case means filling the cash.
            	
                Log.d ("ZenvaVex", "Consumption successful. Provisioning.");
                
                // The three checks are separate ifs, but only one can match because the SKUs
                // differ.
                if (purchase.getSku().equals (SKU_CASH_10K))
                {
                	bonusCash (CASH_10K_VALUE);
                } 
                
                if (purchase.getSku().equals (SKU_CASH_100K)) 
                {
                	bonusCash (CASH_100K_VALUE);
                } 
                
                if (purchase.getSku().equals (SKU_CASH_1000K)) 
                {
                	bonusCash (CASH_1000K_VALUE);
                } 
            }
             else 
            {
                // No cash is credited on failure. A pack still reported as owned by a later
                // inventory query is consumed again there.
                Game.popupDialog.showError ("Error while consuming: " + result);
            }
            
            Log.d ("ZenvaVex", "End consumption flow.");
        }
    };
}
