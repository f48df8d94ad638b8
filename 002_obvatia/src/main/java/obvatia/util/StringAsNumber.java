/*
 * Wraps a code string and orders it through compareStringsAsNumbers; equals and hashCode follow
 * that same order.
 */
package obvatia.util;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A code shown as text that sorts by number when it is numeric: "9" before "10". Numeric codes
 * come before the others, which sort as text.
 */
public class StringAsNumber implements Comparable<StringAsNumber>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public StringAsNumber(String value) {
		this.value = value;
	}

	/**
	 * Nulls sort first. Otherwise both values are trimmed and compared as integers when both are
	 * all digits, numeric before non-numeric, else as text: "9" against "10" compares 9 with 10,
	 * giving a negative result.
	 */
	public static int compareStringsAsNumbers(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == s2 ? 0 : s1 == null ? -1 : 1;
		}
		String t1 = s1.trim();
		String t2 = s2.trim();
		boolean n1 = ABSUtil.containsJustDigits(t1);
		boolean n2 = ABSUtil.containsJustDigits(t2);
		if (n1 && n2) {
			return new BigInteger(t1).compareTo(new BigInteger(t2));
		}
		if (n1 != n2) {
			return n1 ? -1 : 1;
		}
		return t1.compareTo(t2);
	}

	@Override
	public int compareTo(StringAsNumber other) {
		return compareStringsAsNumbers(value, other == null ? null : other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StringAsNumber && compareTo((StringAsNumber) o) == 0;
	}

	@Override
	public int hashCode() {
		// Leading zeros before a digit are dropped before hashing, so "007" and "7", which
		// compareTo finds equal, get the same hash.
		return value == null ? 0 : value.trim().replaceFirst("^0+(?=\\d)", "").hashCode();
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
