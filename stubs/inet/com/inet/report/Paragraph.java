/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A paragraph of a text element, made of parts.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {

	private final List<Element> parts = new ArrayList<Element>();

	public int getPartCount() {
		return parts.size();
	}

	public Element getPart(int index) {
		return parts.get(index);
	}
}
