/*
 * Persistent sorting colour holding three strings: the colour value, a description and a colour
 * number, all null until set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SortingColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the colour as a hexadecimal RGB value, e.g. "ff0000" */
	private String color;
	private String description;
	/**
	 * Stored as a string, so leading zeros or letters are kept as given and no number format is
	 * checked.
	 */
	private String colorNumber;

	public SortingColor() {
	}

	public String getColor() {
		return color;
	}

	public String getColorNumber() {
		return colorNumber;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setColorNumber(String colorNumber) {
		this.colorNumber = colorNumber;
	}
}
