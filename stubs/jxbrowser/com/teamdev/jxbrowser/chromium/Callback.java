/*
 * Stand-in for com.teamdev.jxbrowser.chromium.Callback of JxBrowser (not on Maven Central): a plain
 * stand-in written from the project's calls.
 */
package com.teamdev.jxbrowser.chromium;

public interface Callback<T> {

	void invoke(T value);
}
