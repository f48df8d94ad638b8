/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A field of a report: a database column, a prompt, a formula or a special field. Value types follow the codes the project reads (6 number, 9 date, 10 time, 11 string, 15 date-time).
 */
package com.inet.report;

public class Field {

	private final String name;
	private final int type;
	private int valueType;

	public Field(String name, int type, int valueType) {
		this.name = name;
		this.type = type;
		this.valueType = valueType;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}
}
