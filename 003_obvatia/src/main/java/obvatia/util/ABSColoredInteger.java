package obvatia.util;

import java.awt.Color;

/**
 * A whole number of a grid cell shown in a colour; sorts by value.
 */
public class ABSColoredInteger implements Comparable<ABSColoredInteger> {

	private final long value;
	private final Color color;

	public ABSColoredInteger(long value, Color color) {
		this.value = value;
		this.color = color;
	}

	public long getValue() {
		return value;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public int compareTo(ABSColoredInteger other) {
		return Long.compare(getValue(), other.getValue());
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
