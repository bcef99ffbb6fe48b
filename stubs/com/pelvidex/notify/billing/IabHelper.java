/*
 * Stand-in for Google Play in-app billing, which can't be had here: only the members that
 * UpgradeActivity calls. Setup succeeds; every purchase answers unpaid unless a test has called
 * payNextPurchase first.
 */
package com.pelvidex.notify.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	private static boolean nextPurchasePaid = false;
	private static String nextPayload = null;
	
	/**
	 * For tests only: the next purchase is paid and carries this payload, or the payload it was
	 * launched with when null.
	 */
	public static void payNextPurchase(String payload) {
		nextPurchasePaid = true;
		nextPayload = payload;
	}
	
	public IabHelper(Context context, String base64PublicKey) {
	}
	
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}
	
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!nextPurchasePaid) {
			listener.onIabPurchaseFinished(new IabResult(6, "Item not paid."), null);
			return;
		}
		nextPurchasePaid = false;
		Purchase purchase = new Purchase(sku, nextPayload != null ? nextPayload : extraData);
		listener.onIabPurchaseFinished(new IabResult(0, "Success."), purchase);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	public void dispose() {
	}
}
