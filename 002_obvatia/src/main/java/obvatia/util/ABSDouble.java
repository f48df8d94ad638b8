/*
 * Wraps a double together with a decimal count and an editable flag. The Number conversions cast,
 * so they truncate toward zero. compareTo orders by the value alone, so 2.5 with 1 decimal and 2.5
 * with 3 decimals compare as 0.
 */
package obvatia.util;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * A number of a grid cell shown with a fixed number of decimals; sorts by value.
 */
public class ABSDouble extends Number implements Comparable<ABSDouble>, Serializable {

	private static final long serialVersionUID = 1L;

	private final double value;
	private final int noOfDecimals;
	private final boolean editable;

	public ABSDouble(double value, int noOfDecimals, boolean editable) {
		this.value = value;
		this.noOfDecimals = noOfDecimals;
		this.editable = editable;
	}

	public double getValue() {
		return value;
	}

	public int getNoOfDecimals() {
		return noOfDecimals;
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public int compareTo(ABSDouble other) {
		return Double.compare(value, other.value);
	}

	@Override
	public String toString() {
		// A fresh default-locale format per call; both fraction limits equal noOfDecimals, so
		// 2.456 with 2 decimals prints 2.46 and 3 with 2 prints 3.00.
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(noOfDecimals);
		f.setMaximumFractionDigits(noOfDecimals);
		return f.format(value);
	}
}
