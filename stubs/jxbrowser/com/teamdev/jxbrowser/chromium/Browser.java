/*
 * Stand-in for com.teamdev.jxbrowser.chromium.Browser, the embedded Chromium browser of JxBrowser,
 * a commercial library that is not on Maven Central: a plain stand-in written from the project's
 * calls. It keeps the page it is given but renders nothing and runs no script; a script's value is
 * undefined.
 */
package com.teamdev.jxbrowser.chromium;

public class Browser {

	private String html;

	public void loadHTML(String html) {
		this.html = html;
	}

	public String getHTML() {
		return html;
	}

	public void executeJavaScript(String script) {
	}

	public JSValue executeJavaScriptAndReturnValue(String script) {
		return new JSValue(null);
	}

	/** Runs the action on the browser; with no page to load it returns when the action has run. */
	public static void invokeAndWaitFinishLoadingMainFrame(Browser browser, Callback<Browser> action) {
		action.invoke(browser);
	}
}
