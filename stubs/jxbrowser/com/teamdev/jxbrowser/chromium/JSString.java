/*
 * Stand-in for com.teamdev.jxbrowser.chromium.JSString of JxBrowser (not on Maven Central): a
 * plain stand-in written from the project's calls.
 */
package com.teamdev.jxbrowser.chromium;

public class JSString extends JSValue {

	private final String text;

	public JSString(String text) {
		super(text);
		this.text = text;
	}

	public String getStringValue() {
		return text;
	}
}
