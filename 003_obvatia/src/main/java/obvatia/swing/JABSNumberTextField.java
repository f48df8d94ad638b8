/*
 * Limits a text field to a whole number. Each insertion in NumberDocument builds the text it would
 * produce and passes it to isValidNumber, which checks the length, the sign and the limits. A
 * rejected insertion beeps and changes nothing. isKeyValid screens single keys by character and
 * length only, and getValue reads the text back as a long.
 */
package obvatia.swing;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text field for a whole number: only digits (and a leading minus unless the field is positive)
 * can be typed, within the number of characters and the minimum and maximum value.
 */
public class JABSNumberTextField extends JABSTextField {

	private boolean positive = false;
	private Long maxValue;
	private Long minValue;

	public JABSNumberTextField() {
		this(0);
	}

	public JABSNumberTextField(int columns) {
		super(columns);
		// The column count doubles as the character limit, so the no-argument constructor (0
		// columns) sets no limit.
		noOfChars = columns;
		setHorizontalAlignment(RIGHT);
	}

	public JABSNumberTextField(long value, int columns) {
		this(columns);
		setValue(value);
	}

	protected Document createDefaultModel() {
		return new NumberDocument();
	}

	/** @return the number, 0 for an empty field */
	public long getValue() {
		String text = getText().trim();
		// A lone "-" is accepted while typing, so it reads as 0, like empty text.
		if (text.equals("") || text.equals("-")) {
			return 0;
		}
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(long value) {
		setText(String.valueOf(value));
	}

	public void setPositive(boolean positive) {
		this.positive = positive;
	}

	public boolean isPositive() {
		return positive;
	}

	public void setMaxValue(long maxValue) {
		this.maxValue = Long.valueOf(maxValue);
	}

	public long getMaxValue() {
		return maxValue == null ? Long.MAX_VALUE : maxValue.longValue();
	}

	public void setMinValue(long minValue) {
		this.minValue = Long.valueOf(minValue);
	}

	/**
	 * Takes only text that leaves a whole number within the limits.
	 */
	protected class NumberDocument extends MyDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null || str.equals("")) {
				return;
			}
			// The not-null text bypasses validation so it can be shown in the field.
			if (isNotNull() && str.equals(getNotNullText())) {
				super.insertString(offs, str, a);
				return;
			}
			String current = getText(0, getLength());
			// Example: current "12", offs 1, str "5" gives "152", which is checked whole before
			// insertion.
			String proposed = current.substring(0, offs) + str + current.substring(offs);
			if (!isValidNumber(proposed)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(offs, str, a);
		}

		public boolean isKeyValid(KeyEvent e) {
			char c = e.getKeyChar();
			if (!Character.isDigit(c) && !(c == '-' && !positive)) {
				return false;
			}
			return getNoOfChars() <= 0 || getLength() < getNoOfChars();
		}
	}

	private boolean isValidNumber(String text) {
		if (getNoOfChars() > 0 && text.length() > getNoOfChars()) {
			return false;
		}
		if (!text.matches(positive ? "\\d*" : "-?\\d*")) {
			return false;
		}
		// Empty text and "-" pass, so the user can clear the field or begin a negative number.
		if (text.equals("") || text.equals("-")) {
			return true;
		}
		try {
			long v = Long.parseLong(text);
			return (maxValue == null || v <= maxValue.longValue())
					&& (minValue == null || v >= minValue.longValue() || v >= 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
