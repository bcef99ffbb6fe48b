package com.pelvidex.notify;

import android.util.Log;

import com.pelvidex.notify.billing.Purchase;

/**
 * Globals shared by the screens: the pro status and the in-app billing checks.
 */
public class G {
	public static String CLS = "G";
	
	public static class Settings {
		/**
		 * False until a purchase succeeds in UpgradeActivity.
		 */
		public boolean isPro = false;
	}
	
	public static Settings settings = new Settings();
	
	/**
	 * True only for a payload that UpgradeActivity.generatePayloadForSKU can give for the
	 * purchase's SKU: payload plus the SKU's length is a multiple of 13 from 13000 to 25987.
	 */
	public static boolean verifyDeveloperPayload(Purchase purchase) {
		try {
			int value = Integer.parseInt(purchase.getDeveloperPayload()) + purchase.getSku().length();
			return value % 13 == 0 && value >= 13000 && value <= 25987;
		} catch (Exception ex) {
			Log.e("com.pelvidex.notify", CLS + " - " + "verifyDeveloperPayload " + "(Exception)" + " : " + ex.toString());
		}
		return false;
	}
	
	/**
	 * The app's public key for in-app billing. This source does not hold it.
	 */
	public static String getApplicationKey() {
		return null;
	}
}
