/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A run of text inside a paragraph of a text element.
 */
package com.inet.report;

public class TextPart extends Element {

	private String text;

	public TextPart(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
