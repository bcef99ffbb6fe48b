/*
 * Shows an upgrade screen and sells the in-app item 'com.pelvidex.notify.upgradepro' through
 * IabHelper. onCreate starts billing setup only while G.settings.isPro is false, and a successful
 * setup sets mBillingServiceReady, which buyClick checks before launching the purchase flow. The
 * result comes back through onActivityResult to the helper, which calls mPurchaseFinishedListener.
 * A successful, verified purchase of that item sets G.settings.isPro and reruns initialiseUI to
 * swap the button for the completion panel. onDestroy disposes the helper and nulls it, and the
 * callbacks return early once it is null.
 */
package com.pelvidex.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvidex.notify.billing.IabHelper;
import com.pelvidex.notify.billing.IabResult;
import com.pelvidex.notify.billing.Purchase;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class UpgradeActivity extends Activity {
	
	public static String CLS = "UpgradeActivity";
	
	// In-App Billing
	private IabHelper mHelper;
    /**
     * Set only when setup reports success; it stays false if setup fails or was never started
     * because isPro was already true.
     */
    private boolean mBillingServiceReady;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	
        	// Have we been disposed of in the meantime? If so, quit.
        	if (mHelper != null) {
        		
        		// A -1005 response ends the callback with no message.
        		if (result.getResponse() == -1005) { return; }
        		
        		if (result.isSuccess()) {
                	
                    // Verify developer payload of purchase.
                	if (!G.verifyDeveloperPayload(purchase)) {
                        Toast.makeText(UpgradeActivity.this, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
                    } else {
                    	// Only this SKU changes state; a verified purchase of any other SKU is
                    	// ignored without a message.
                    	if (purchase.getSku().equals("com.pelvidex.notify.upgradepro")) {
                            Toast.makeText(UpgradeActivity.this, "Thank you for upgrading Notify! Pro", Toast.LENGTH_LONG).show();
                        	
                        	// Set Pro status.
                        	G.settings.isPro = true;
                        	
                        	// Reruns initialiseUI so that the now-set flag hides the button and
                        	// shows the upgraded texts.
                        	initialiseUI();
                    	}
                    }
        		} else {
                    Toast.makeText(UpgradeActivity.this, "Error purchasing: " + result.getMessage(), Toast.LENGTH_LONG).show();
                }

        	}
            
        }
    };
    
    private Button upgradeButton;
    private LinearLayout upgradeCompleteLayout;
    
    private TextView upgradeTitle;
    private TextView upgradeDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_upgrade);

        if (!G.settings.isPro) {
            initialiseBilling();
        }

        initialiseUI();
        
        // On KitKat and later, the status bar is tinted orange and the root layout is padded by
        // setInsets so content clears the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.orange);

            RelativeLayout upgradeLayout = (RelativeLayout) findViewById(R.id.nt_activity_upgrade_layout);
            upgradeLayout.setClipToPadding(false);
            setInsets(upgradeLayout);
        }
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling after dispose is what the listeners test in order to ignore late callbacks.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    } 

    /**
     * Looks the views up again on each call. It shows either the buy button with the upgrade texts
     * or the completion panel with the upgraded texts, chosen only by G.settings.isPro.
     */
    private void initialiseUI() {
    	
        upgradeButton = (Button) findViewById(R.id.button_upgrade);
        upgradeCompleteLayout = (LinearLayout) findViewById(R.id.nt_upgrade_complete);
        
        upgradeTitle = (TextView) findViewById(R.id.nt_upgrade_title);
        upgradeDesc = (TextView) findViewById(R.id.nt_upgrade_desc);

    	if (G.settings.isPro) {
    		
    		upgradeButton.setVisibility(View.GONE);
    		upgradeCompleteLayout.setVisibility(View.VISIBLE);
    		   
            upgradeTitle.setText(R.string.text_upgraded_title);
            upgradeDesc.setText(R.string.text_upgraded_desc);
    		
    	} else {
    		
    		upgradeButton.setVisibility(View.VISIBLE);
    		upgradeCompleteLayout.setVisibility(View.GONE);

            upgradeTitle.setText(R.string.text_upgrade_title);
            upgradeDesc.setText(R.string.text_upgrade_desc);

    	}
    	
	}
	
	private void initialiseBilling() {
    	
		if (mHelper == null) {
			mHelper = new IabHelper(this, G.getApplicationKey());

			// Start setup; the listener is called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {

			        if (mHelper == null) return;
			        
			        if (!result.isSuccess()) {
						Log.w("com.pelvidex.notify", CLS + " - " + "initialiseBilling " + " : " + "In-app Billing setup failed: " + result);
			        } else {
			            mBillingServiceReady = true;
			        }
					
				}
			});
		}
		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Pass on the activity result to the helper for handling.
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);	
        }

	}
	

	/**
	 * Public with a single View parameter, the form used by layout onClick handlers. Without a
	 * ready billing service, it only shows a toast.
	 */
	public void buyClick(View view) {
		
		if (!mBillingServiceReady) {
            Toast.makeText(UpgradeActivity.this, "Purchase requires Google Play Store (billing) on your Android.", Toast.LENGTH_LONG).show();
            return;
		} else {
		
			// Generate payload.
            String payload = generatePayloadForSKU("com.pelvidex.notify.upgradepro");
	
			// 16881 is the request code that onActivityResult later hands back to mHelper; the
			// finished purchase is passed to G.verifyDeveloperPayload.
			mHelper.launchPurchaseFlow(this, "com.pelvidex.notify.upgradepro", 16881, mPurchaseFinishedListener, payload);
		
		}
		
	}
	      
	private String generatePayloadForSKU(String strSKU) {
	    // Math.random() lies in [0,1), so floor((r+1)*1000) is 1000 to 1999, and times 13 gives
	    // 13000 to 25987. For the 30-character SKU, r = 0.5 yields 1500*13 - 30 = 19470.
	    double rand = Math.floor((Math.random()+1)*1000) * 13;
	    return String.valueOf(((int)rand) - strSKU.length());
	}
	
    /**
     * Pads the view by the status bar height at the top and the navigation bar insets at the right
     * and bottom, as reported by SystemBarTintManager; below KitKat it does nothing.
     */
    public void setInsets(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // get system bar insets
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            // Pad for the status bar at the top and the navigation bar at the right and bottom.
            view.setPadding(0, config.getPixelInsetTop(true), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }

    }
	
}
