/*
 * Stand-in for Google Play in-app billing's result: a response code (0 is success) and a message.
 */
package com.pelvidex.notify.billing;

public class IabResult {
	private final int response;
	private final String message;
	
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
	
	public int getResponse() {
		return response;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isSuccess() {
		return response == 0;
	}
	
	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
