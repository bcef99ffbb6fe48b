/*
 * Holds a time string and a list of InboxStyle lines as public fields.
 */
package com.pelvidex.notify;

import java.util.List;

public class TextModel {
	
	public String Time;
	public List<String> InboxStyle;
	
}
