/*
 * Stand-in for Google Play in-app billing's purchase: the SKU bought and the developer payload
 * it was launched with.
 */
package com.pelvidex.notify.billing;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	
	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}
	
	public String getSku() {
		return sku;
	}
	
	public String getDeveloperPayload() {
		return developerPayload;
	}
}
