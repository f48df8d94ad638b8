/*
 * Stand-in for com.teamdev.jxbrowser.chromium.JSValue of JxBrowser (not on Maven Central): a plain
 * stand-in written from the project's calls. It holds the value of a script, null for undefined.
 */
package com.teamdev.jxbrowser.chromium;

public class JSValue {

	private final Object value;

	public JSValue(Object value) {
		this.value = value;
	}

	public boolean isString() {
		return value instanceof String;
	}

	public JSString asString() {
		return new JSString((String) value);
	}
}
