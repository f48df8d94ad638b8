/*
 * Stand-in for com.teamdev.jxbrowser.chromium.swing.BrowserView of JxBrowser (not on Maven
 * Central): a plain stand-in written from the project's calls, an empty panel where the browser
 * would draw its page.
 */
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JPanel;

public class BrowserView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Browser browser;

	public BrowserView() {
		this(new Browser());
	}

	public BrowserView(Browser browser) {
		this.browser = browser;
	}

	public Browser getBrowser() {
		return browser;
	}
}
