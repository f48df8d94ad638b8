/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A layout element that shows a field.
 */
package com.inet.report;

public class FieldElement extends Element {

	private Field field;
	private boolean suppress;
	private boolean useThousandsSeparator;
	private int x;
	private int y;
	private int width;
	private int height;
	private int horAlign;
	private int nDecimalPlaces = 2;
	private int backColor;
	private int fontColor;

	public FieldElement(Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public boolean isSuppress() {
		return suppress;
	}

	public boolean getUseThousandsSeparator() {
		return useThousandsSeparator;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getNDecimalPlaces() {
		return nDecimalPlaces;
	}

	public int getHorAlign() {
		return horAlign;
	}

	public void setHorAlign(int horAlign) {
		this.horAlign = horAlign;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
}
