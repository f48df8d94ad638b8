package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Sorting Color of the product domain, as its callers use it.
 */
public class SortingColor extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Color color;
	private String colorNumber;

	public SortingColor() {
	}

	public Color getColor() {
		return color;
	}

	public String getColorNumber() {
		return colorNumber;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setColorNumber(String colorNumber) {
		this.colorNumber = colorNumber;
	}
}
