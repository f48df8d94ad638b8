package obvatia.swing.calendar;

import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field for a date in the user's order of day, month and year (e.g. "dd/MM/yyyy"). Typing
 * overwrites the digits of the group at the caret ({@link ABSCalendarDocument} refuses digits that
 * make no date); the caret moves on to the next group. An empty field has no value; the first
 * digit typed into it starts from the date selected in the calendar (today).
 */
public class JABSBasicDateField extends JTextField {

	/** positions of the groups in the text */
	final FieldPosition day = new FieldPosition(DateFormat.DATE_FIELD);
	final FieldPosition month = new FieldPosition(DateFormat.MONTH_FIELD);
	final FieldPosition year = new FieldPosition(DateFormat.YEAR_FIELD);
	/** the group the caret is in, as a DateFormat field number */
	int selectMonthDayYear = DateFormat.DATE_FIELD;
	/** true while the value itself sets the text, so the document takes it unchecked */
	boolean guardSetValue = false;
	/** true while keys that would shorten the text are handled, so nothing is removed */
	boolean guardRemove = false;
	final JABSCalendar jCalendar;

	private final SimpleDateFormat format;
	private Calendar value;
	private final List<DateChangeListener> listeners = new ArrayList<DateChangeListener>();

	public JABSBasicDateField(JABSCalendar jCalendar) {
		this.jCalendar = jCalendar;
		ABSCalendarModel m = jCalendar.getModelMonth();
		String[] parts = new String[3];
		parts[m.getDayPos()] = "dd";
		parts[m.getMonthPos()] = "MM";
		parts[m.getYearPos()] = "yyyy";
		String sep = ABSCalendarModel.getDateFieldsSeparator();
		format = new SimpleDateFormat(parts[0] + sep + parts[1] + sep + parts[2]);
		format.setLenient(false);
		format.format(new GregorianCalendar(2000, 0, 1).getTime(), new StringBuffer(), day);
		format.format(new GregorianCalendar(2000, 0, 1).getTime(), new StringBuffer(), month);
		format.format(new GregorianCalendar(2000, 0, 1).getTime(), new StringBuffer(), year);
		setDocument(new ABSCalendarDocument(this));
		setColumns(format.toPattern().length());
		jCalendar.addDateChangeListener(e -> setValue((Calendar) e.getNewValue()));
		addCaretListener(e -> selectMonthDayYear = fieldAt(e.getDot()).getField());
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** @return the pattern of the text, e.g. "dd/MM/yyyy" */
	public String getPattern() {
		return format.toPattern();
	}

	private FieldPosition fieldAt(int pos) {
		for (FieldPosition fp : new FieldPosition[] {day, month, year}) {
			if (pos >= fp.getBeginIndex() && pos <= fp.getEndIndex()) {
				return fp;
			}
		}
		return day;
	}

	private FieldPosition selectedField() {
		if (selectMonthDayYear == DateFormat.MONTH_FIELD) {
			return month;
		}
		return selectMonthDayYear == DateFormat.YEAR_FIELD ? year : day;
	}

	/** @return where the group at the caret starts */
	int getOffsetSelected() {
		return selectedField().getBeginIndex();
	}

	/** @return the length of the group at the caret */
	int getLengthSelected() {
		return selectedField().getEndIndex() - selectedField().getBeginIndex();
	}

	/**
	 * Makes the group at the caret the one typed into and puts the caret at its start.
	 */
	void setFieldSelection() {
		FieldPosition fp = fieldAt(getCaretPosition());
		selectMonthDayYear = fp.getField();
		setCaretPosition(fp.getBeginIndex());
	}

	/**
	 * @param field DateFormat.DATE_FIELD, MONTH_FIELD or YEAR_FIELD
	 * @return the day, month (1 for January) or year of the date
	 */
	int getNumericValue(Calendar cal, int field) {
		if (field == DateFormat.MONTH_FIELD) {
			return cal.get(Calendar.MONTH) + 1;
		}
		return field == DateFormat.YEAR_FIELD ? cal.get(Calendar.YEAR) : cal.get(Calendar.DAY_OF_MONTH);
	}

	/** @return the date, null for an empty field */
	public Calendar getValue() {
		return value == null ? null : (Calendar) value.clone();
	}

	/**
	 * Shows the date; null empties the field.
	 */
	public void setValue(Calendar cal) {
		int caret = getCaretPosition();
		guardSetValue = true;
		try {
			setText(cal == null ? "" : format.format(cal.getTime()));
		} finally {
			guardSetValue = false;
		}
		if (cal != null && caret <= getText().length()) {
			setCaretPosition(caret);
		}
		changeValue(cal == null ? null : (Calendar) cal.clone());
	}

	private void textChanged() {
		if (guardSetValue) {
			return;
		}
		String text = getText();
		if (text.length() != format.toPattern().length()) {
			return;
		}
		try {
			Date d = format.parse(text);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			changeValue(cal);
		} catch (ParseException e) {
			// an incomplete date (e.g. day 31 before its month is typed) keeps the last value
		}
	}

	private void changeValue(Calendar cal) {
		Calendar old = value;
		value = cal;
		if (old == null ? cal == null : cal != null && old.getTime().equals(cal.getTime())) {
			return;
		}
		DateChangeEvent e = new DateChangeEvent(this, old == null ? null : old.clone(),
				cal == null ? null : cal.clone());
		for (DateChangeListener l : new ArrayList<DateChangeListener>(listeners)) {
			l.dateChanged(e);
		}
		firePropertyChange("text", null, getText());
	}

	public void addDateChangeListener(DateChangeListener l) {
		listeners.add(l);
	}

	public void removeDateChangeListener(DateChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Backspace and Delete do not shorten the date: with the whole text selected they empty the
	 * field, else they are ignored.
	 */
	protected void processKeyEvent(KeyEvent e) {
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE
				|| e.getKeyChar() == KeyEvent.VK_BACK_SPACE || e.getKeyChar() == KeyEvent.VK_DELETE) {
			if (e.getID() == KeyEvent.KEY_PRESSED && getSelectedText() != null
					&& getSelectedText().length() == getText().length()) {
				setValue(null);
			}
			e.consume();
			return;
		}
		guardRemove = false;
		super.processKeyEvent(e);
	}

	/**
	 * Typing over a selection overwrites from its start instead of removing it first.
	 */
	public void replaceSelection(String content) {
		if (getSelectionStart() != getSelectionEnd() && !getText().equals("")) {
			setCaretPosition(getSelectionStart());
		}
		super.replaceSelection(content);
	}
}
