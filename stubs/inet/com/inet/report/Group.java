/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A group of the report.
 */
package com.inet.report;

public class Group {

	private boolean repeatGroupHeader;
	private boolean repeatGroupHeaderWithinFooter;

	public boolean getRepeatGroupHeader() {
		return repeatGroupHeader;
	}

	public void setRepeatGroupHeaderWithinFooter(boolean repeat) {
		this.repeatGroupHeaderWithinFooter = repeat;
	}
}
