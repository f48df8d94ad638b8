/*
 * Filters what is typed into a JABSBasicDateField so that dates are edited in place. Each
 * insertString finds which group is selected (month, day or year) by comparing its field with
 * selectMonthDayYear. It checks the digit against ABSCalendarModel rules at the caret, then
 * removes one character and inserts the new one, so the text length stays the same. When the caret
 * reaches the end of a group, it moves on and the next group is selected. The field's
 * guardSetValue and guardRemove flags bypass this filtering and block removals.
 */
package obvatia.swing.calendar;

import obvatia.util.ABSUtil;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class ABSCalendarDocument extends PlainDocument {

	/**
	 * Logs under the date field's class, so trace output appears with the field's own output.
	 */
	private static Logger logger = Logger.getLogger(JABSBasicDateField.class);

	JABSBasicDateField txtDateField;

	public ABSCalendarDocument(JABSBasicDateField txtDateField) {
		this.txtDateField = txtDateField;
	}

	@Override
	public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException {
		if (logger.isTraceEnabled()) {
			logger.trace(" ");
			logger.trace("\t\tinsertString(" + offs + "," + text + ","
					+ attributes + ")" + txtDateField.month.getField()
					+ ", guard=" + txtDateField.guardSetValue + ", caret="
					+ txtDateField.getCaretPosition());
		}
		// While the flag is set, text goes in unfiltered.
		if (txtDateField.guardSetValue) {
			super.insertString(offs, text, attributes);
			return;
		}
		// At the start of the text, a group is selected first so that the offset and length checks
		// below have a selection to work with.
		if (txtDateField.getCaretPosition() == 0) {
			txtDateField.setFieldSelection();
		}
		int currentPos = txtDateField.getCaretPosition();
		char[] source = text.toCharArray();
		char[] result = new char[source.length];
		int j = 0;

		Calendar cal = txtDateField.getValue();

		// An empty value is filled in through the calendar, then read again.
		if (cal == null) {
			txtDateField.jCalendar.setSelectionAndNotify();
			cal = txtDateField.getValue();
		}

		// Only the first character is tested. A non-digit inserts an empty string, so nothing
		// changes.
		if (!Character.isDigit(source[0])) {
			if (logger.isTraceEnabled())
				logger.trace("\t\tCharacter is NOT Digit " + source[0]);
			super.insertString(offs, new String(result, 0, 0), attributes);
			return;
		}

		int dayNo = txtDateField.getNumericValue(cal,
				txtDateField.day.getField());
		// monthNo is zero-based. One is added back for the 1–12 checks, and the value is passed to
		// getDayMax as it is.
		int monthNo = txtDateField.getNumericValue(cal,
				txtDateField.month.getField()) - 1;
		int yearNo = txtDateField.getNumericValue(cal,
				txtDateField.year.getField());
		if (logger.isTraceEnabled())
			logger.trace("\t\t INSERT " + dayNo + "/" + monthNo + "/" + yearNo
					+ " " + ABSUtil.formatSimpleDate(new Date(cal.getTimeInMillis()))
					+ " TEXT: " + txtDateField.getText());

		for (int i = 0; i < result.length; i++) {
			// The caret has passed the end of the selected group. It moves one place, the next
			// group is selected, and offs is set to the new caret position.
			if (isBetweenGroups(currentPos)) {
				if (logger.isTraceEnabled())
					logger.trace("\t\tarrive between groupChars (offset+length==currentPos="
							+ currentPos + ")");
				moveNextPosition();
				currentPos = txtDateField.getCaretPosition();
				txtDateField.setFieldSelection();
				offs = currentPos;
			}

			if (txtDateField.month.getField() == txtDateField.selectMonthDayYear) {
				if (logger.isTraceEnabled())
					logger.trace("\t\tMONTH " + isFirstDigit(currentPos));

				int maxVal = 12;

				if (isFirstDigit(currentPos)) {
					if (logger.isTraceEnabled())
						logger.trace("\t\tFIRST.newNumber=" + source[i]
								+ " monthNo+1=" + (monthNo + 1));
					if (!ABSCalendarModel.isValidFirstDigit((source[i] - '0'),
							maxVal)) {
						return;
					}

					// For example, first digit 1 with secDigit2 giving 5 makes 15, which is above
					// 12. The two month characters become "10", and the caret goes back one place,
					// onto the second digit. The return also drops any further characters of the
					// text.
					int newNumber = (source[i] - '0') * 10
							+ ABSCalendarModel.secDigit2(monthNo + 1);
					if (newNumber > maxVal) {
						remove(currentPos, 2);
						if (logger.isTraceEnabled())
							logger.trace("\t\tremove from M1 pos: " + currentPos);
						char[] result2 = new char[2];
						result2[j++] = source[i];
						result2[j++] = '0';

						super.insertString(offs, new String(result2, 0, j),
								attributes);
						txtDateField.setCaretPosition(txtDateField
								.getCaretPosition() - 1);
						return;
					}
				} else {
					// An out-of-range or zero month beeps and leaves the text unchanged.
					int newNumber = ABSCalendarModel.firstDigit2(monthNo + 1)
							* 10 + source[i] - '0';
					if (newNumber == 0 || newNumber > maxVal) {
						try {
							Toolkit.getDefaultToolkit().beep();
						} catch (Exception e) {
						}
						if (logger.isTraceEnabled())
							logger.trace("\t\tinvalid input newNumber="
									+ newNumber + " maxVal=" + maxVal);

						return;
					}
				}
			} // month

			if (txtDateField.day.getField() == txtDateField.selectMonthDayYear) {
				if (logger.isTraceEnabled())
					logger.trace("\t\tDAY " + isFirstDigit(currentPos));

				// The maximum day depends on the year and month currently shown.
				int dayMax = ABSCalendarModel.getDayMax(yearNo, monthNo);

				if (isFirstDigit(currentPos)) {
					// The first day digit is checked against 31, not dayMax. For example, with
					// dayMax 30, typing 3 over a day whose secDigit2 is 5 gives 35, so the day
					// becomes "30".
					if (!ABSCalendarModel.isValidFirstDigit((source[i] - '0'),
							31))
						return;

					int newNumber = (source[i] - '0') * 10
							+ ABSCalendarModel.secDigit2(dayNo);
					if (newNumber > dayMax) {
						remove(currentPos, 2);
						if (logger.isTraceEnabled())
							logger.trace("\t\tremove from D1 pos: " + currentPos);
						char[] result2 = new char[2];
						result2[j++] = source[i];
						result2[j++] = '0';

						super.insertString(offs, new String(result2, 0, j),
								attributes);
						txtDateField.setCaretPosition(txtDateField
								.getCaretPosition() - 1);
						if (logger.isTraceEnabled())
							logger.trace("\t\tnumber too big " + newNumber
									+ " truncate second:");
						return;
					}

				} else {
					int newNumber = ABSCalendarModel.firstDigit2(dayNo) * 10
							+ source[i] - '0';
					if (newNumber == 0) {
						if (logger.isTraceEnabled())
							logger.trace("\t\tinvalid input newNumber="
									+ newNumber + " dayNo=" + dayNo
									+ ", source[i]=" + source[i]);
						try {
							Toolkit.getDefaultToolkit().beep();
						} catch (Exception e) {
						}
						return;
					}
					// Only logged: a day above the month's length is still accepted here, as the
					// month may be typed after it.
					if (newNumber > dayMax) {
						if (logger.isTraceEnabled())
							logger.trace("\t\tinvalid input newNumber="
									+ newNumber + " dayMax=" + dayMax);
					}

				}
			} // day

			if (txtDateField.year.getField() == txtDateField.selectMonthDayYear) {
				if (logger.isTraceEnabled())
					logger.trace("\t\tYEAR " + isFirstDigit(currentPos));
				// The year's first digit may only be 1 or 2. It writes "19" or "20" over the first
				// two characters, and the caret lands on the second one. Any other digit is
				// ignored, with no beep.
				if (isFirstDigit(currentPos)) {
					int firstDigit = source[i] - '0';
					if (firstDigit != 1 && firstDigit != 2)
						return;
					remove(currentPos, 2);
					if (logger.isTraceEnabled())
						logger.trace("\t\tremove from Y1 pos: " + currentPos);
					char[] result2 = new char[2];
					result2[j++] = source[i];
					if (firstDigit == 1)
						result2[j++] = '9';
					else
						result2[j++] = '0';

					super.insertString(offs, new String(result2, 0, j),
							attributes);
					txtDateField.setCaretPosition(txtDateField
							.getCaretPosition() - 1);
					return;
				}

				// The second digit must agree with the first one from firstDigit4: 1 needs 9, and
				// 2 needs 0.
				if (isSecondDigit(currentPos)) {
					int firstDigit = ABSCalendarModel.firstDigit4(yearNo);
					int secondDigit = source[i] - '0';
					if (logger.isTraceEnabled())
						logger.trace("\t\tfirst-second " + firstDigit + "-"
								+ secondDigit);

					if ((firstDigit == 1 && secondDigit != 9)
							|| (firstDigit == 2 && secondDigit != 0)) {
						try {
							Toolkit.getDefaultToolkit().beep();
						} catch (Exception e) {
						}
						return;
					}

				} // end isSecondDigit
			}

			// Overwrite: one character is removed and one inserted. offs and currentPos then
			// advance, so the next character of the same text goes to the following position.
			remove(currentPos, 1);
			if (logger.isTraceEnabled())
				logger.trace("\t\tremove from pos: " + currentPos);
			result[i] = source[i];
			if (logger.isTraceEnabled())
				logger.trace("\t\tsuper.insertString " + result[i]);
			super.insertString(offs, new String(result, i, 1), attributes);
			offs++;
			currentPos++;
		}

	}

	void moveNextPosition() {

		try {
			// Wraps past the end. With 10 columns, caret 10 gives 11 % 11 = 0. Any exception from
			// setting the caret is swallowed.
			int pos = (txtDateField.getCaretPosition() + 1)
					% (txtDateField.getColumns() + 1);
			if (logger.isTraceEnabled())
				logger.trace("\t\tmoveNextPosition pos: " + pos);

			txtDateField.setCaretPosition(pos);
		} catch (Exception e) {
		}
	}

	boolean isBetweenGroups(int currentPos) {
		// The end of the selected group is its offset plus its length.
		return currentPos == txtDateField.getOffsetSelected()
				+ txtDateField.getLengthSelected();
	}

	boolean isFirstDigit(int currentPos) {
		return currentPos == txtDateField.getOffsetSelected();
	}

	boolean isSecondDigit(int currentPos) {
		return currentPos == txtDateField.getOffsetSelected() + 1;
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		if (logger.isTraceEnabled())
			logger.trace("\t\tremove guardRemove=" + txtDateField.guardRemove
					+ " offs=" + offs + " len=" + len);
		// While this flag is set, every removal does nothing, including those made inside
		// insertString, so inserted characters add to the text instead of replacing it.
		if (txtDateField.guardRemove)
			return;
		super.remove(offs, len);
	}

	/**
	 * Returns true if the key should be pressed and false if
	 * not. Prevents the key paste or shift + ins to be performed.
	 * 
	 * @param e
	 *            The KeyEvent.
	 * @return True if the key should be performed and false if not.
	 */
	public boolean isKeyValid(KeyEvent e) {
		// Ctrl with key code 86 or Shift with key code 155 returns false; every other key returns
		// true.
		if (((e.isControlDown()) && (e.getKeyCode() == 86))
				|| ((e.isShiftDown()) && (e.getKeyCode() == 155)))
			return false;
		else
			return true;
	}
}
