/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A special field (print date, page number, ...).
 */
package com.inet.report;

public class SpecialField extends Field {

	private final int specialType;

	public SpecialField(String name, int specialType) {
		super(name, 12, 11);
		this.specialType = specialType;
	}

	public int getSpecialType() {
		return specialType;
	}
}
