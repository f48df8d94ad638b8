/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A section of the report layout; the stand-in engine lays out no sections, it lists the rows.
 */
package com.inet.report;

import java.util.Vector;

public class Section {

	private final Vector<Element> elements = new Vector<Element>();

	public Vector getElementsV() {
		return elements;
	}
}
