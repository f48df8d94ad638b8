/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A text element (a label) of a report section.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

public class Text extends Element {

	private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

	public int getParagraphCount() {
		return paragraphs.size();
	}

	public Paragraph getParagraph(int index) {
		return paragraphs.get(index);
	}
}
