package obvatia.swing;

import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.calendar.JABSBasicDateField;
import obvatia.swing.calendar.JABSCalendar;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Date field of the ObvaTia forms: a text field for typing the date and a button that opens a
 * calendar to pick it. An empty field has no date; an end date field shows the highest date
 * instead ("no end"). A change of the date is told to the date change listeners and fires a
 * "text" property change, so the presentation object notices the edit.
 */
public class JABSDateField extends JPanel implements ABSDataEntryField, DateChangeListener {

	private final JABSCalendar jCalendar = new JABSCalendar();
	private final JABSBasicDateField txtDateField = new JABSBasicDateField(jCalendar);
	private final JButton btnCalendar = new JButton("...");
	private final JPopupMenu popup = new JPopupMenu();
	private final List<DateChangeListener> listeners = new ArrayList<DateChangeListener>();
	private final List<ActionListener> dateActionListeners = new ArrayList<ActionListener>();
	private boolean isNotNull = false;
	private Color notNullColor;
	private String notNullText = "";
	private String fieldName;
	private String absToolTipText;
	private boolean endDateField = false;
	private Date defaultDate;
	private Integer accessRight;
	/** the enabled state last asked for, before the access right is applied */
	private boolean requestedEnabled = true;
	/** the date the field held when the last key was pressed in it, null once a caller resets it */
	private Date valueBeforeKeyPressed;

	public JABSDateField() {
		this((Calendar) null);
	}

	/**
	 * @param cal the date shown first, null for none
	 */
	public JABSDateField(Calendar cal) {
		super(new BorderLayout());
		add(txtDateField, BorderLayout.CENTER);
		add(btnCalendar, BorderLayout.EAST);
		btnCalendar.setMargin(new Insets(0, 2, 0, 2));
		btnCalendar.setFocusable(false);
		popup.add(jCalendar);
		txtDateField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent e) {
				valueBeforeKeyPressed = getSQLDate();
			}
		});
		btnCalendar.addActionListener(e -> {
			jCalendar.setDayColors(this::getBackgroundColorForDay);
			jCalendar.setSelection(getDate());
			popup.show(this, 0, getHeight());
		});
		jCalendar.addDateChangeListener(this);
		txtDateField.addDateChangeListener(e -> {
			DateChangeEvent ev = new DateChangeEvent(this, e.getOldValue(), e.getNewValue());
			for (DateChangeListener l : new ArrayList<DateChangeListener>(listeners)) {
				l.dateChanged(ev);
			}
			firePropertyChange("text", null, txtDateField.getText());
			// the forms listen for a new date as the date pickers report it: "selectedItem"
			firePropertyChange("selectedItem", e.getOldValue(), e.getNewValue());
		});
		txtDateField.addActionListener(e -> fireDateAction());
		setValue(cal);
	}

	/**
	 * A day picked in the calendar closes it and counts as confirmed.
	 */
	public void dateChanged(DateChangeEvent e) {
		if (popup.isVisible()) {
			popup.setVisible(false);
			fireDateAction();
		}
	}

	private void fireDateAction() {
		ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "date");
		for (ActionListener l : new ArrayList<ActionListener>(dateActionListeners)) {
			l.actionPerformed(ev);
		}
	}

	public JABSBasicDateField getTxtDateField() {
		return txtDateField;
	}

	public JABSCalendar getJCalendar() {
		return jCalendar;
	}

	/**
	 * Hook: the background of a day in the calendar, null for the standard one.
	 */
	public Color getBackgroundColorForDay(Date date) {
		return null;
	}

	/** @param years how many years after this one the calendar may show */
	public void setYearsInFutureRenderCalendar(int years) {
		jCalendar.setYearsInFuture(years);
	}

	// ----- the date

	public Calendar getValue() {
		return txtDateField.getValue();
	}

	public void setValue(Calendar cal) {
		txtDateField.setValue(cal);
	}

	/** @return the date, null for an empty field */
	public Date getDate() {
		Calendar cal = getValue();
		return cal == null ? null : cal.getTime();
	}

	/** @return the day of the date, null for an empty field */
	public java.sql.Date getSQLDate() {
		Calendar cal = getValue();
		if (cal == null) {
			return null;
		}
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return new java.sql.Date(day.getTimeInMillis());
	}

	/**
	 * Shows the date (a Date or a Calendar); null empties the field (an end date field then
	 * shows the highest date).
	 */
	public void setDate(Object value) {
		if (value == null && endDateField) {
			value = ABSUtil.getABSMaxDate();
		}
		if (value instanceof Calendar) {
			setValue((Calendar) value);
		} else if (value instanceof Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) value);
			setValue(cal);
		} else {
			setValue(null);
		}
	}

	public String getText() {
		return txtDateField.getText();
	}

	/**
	 * Shows the text as the date when it is one in the field's pattern; "" or null empties it.
	 */
	public void setText(String text) {
		if (text == null || text.trim().equals("")) {
			setDate(null);
			return;
		}
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(txtDateField.getPattern());
			f.setLenient(false);
			setDate(f.parse(text));
		} catch (java.text.ParseException e) {
			setDate(null);
		}
	}

	/**
	 * The field is one for an end date: empty means "no end" and shows the highest date.
	 */
	public void setEndDateField() {
		endDateField = true;
		if (getValue() == null) {
			setDate(null);
		}
	}

	/** Shows today and keeps it as the default date. */
	public void setDefaultDate() {
		setDefaultDate(new Date());
	}

	/** Shows the date and keeps it as the default date. */
	public void setDefaultDate(Date date) {
		defaultDate = date;
		setDate(date);
	}

	/** Starts the field again on the date, e.g. when a form is reused. */
	public void reinit(Date date) {
		setDefaultDate(date);
	}

	public Document getDocument() {
		return txtDateField.getDocument();
	}

	public void addDateChangeListener(DateChangeListener l) {
		listeners.add(l);
	}

	public void removeDateChangeListener(DateChangeListener l) {
		listeners.remove(l);
	}

	/** Told when the user confirms a date with Enter or picks one in the calendar. */
	public void addDateActionListener(ActionListener l) {
		dateActionListeners.add(l);
	}

	public void addActionListener(ActionListener l) {
		addDateActionListener(l);
	}

	// ----- enabling

	/** @param accessRight 0 full access, other values keep the field disabled */
	public void setAccessRight(Integer accessRight) {
		this.accessRight = accessRight;
		setEnabled(requestedEnabled);
	}

	public void setEnabled(boolean enabled) {
		requestedEnabled = enabled;
		if (accessRight != null) {
			enabled = enabled && accessRight.intValue() == 0;
		}
		super.setEnabled(enabled);
		txtDateField.setEnabled(enabled);
		btnCalendar.setEnabled(enabled && txtDateField.isEditable());
		txtDateField.setBackground(enabled ? UIManager.getColor("TextField.background")
				: ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
	}

	public void setEditable(boolean editable) {
		txtDateField.setEditable(editable);
		btnCalendar.setEnabled(editable && isEnabled());
	}

	public void requestFocus() {
		txtDateField.requestFocus();
	}

	// ----- data entry field

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setNotNullColor(Color notNullColor) {
		this.notNullColor = notNullColor;
	}

	public Color getNotNullColor() {
		return notNullColor;
	}

	public void setNotNullText(String notNullText) {
		this.notNullText = notNullText;
	}

	public String getNotNullText() {
		return notNullText;
	}

	public void setNotNull(boolean notNull) {
		isNotNull = notNull;
	}

	public boolean isNotNull() {
		return isNotNull;
	}

	/** @return whether a date is entered */
	public boolean isFilled() {
		return getValue() != null;
	}

	public void setABSToolTipText(String toolTip) {
		absToolTipText = toolTip;
	}

	public String getABSToolTipText() {
		return absToolTipText;
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		txtDateField.setToolTipText(text);
	}

	/**
	 * Empties the field of a value that must be entered: the field shows its not-null colour
	 * until a date is chosen.
	 */
	public void fillTextMandatory() {
		setDate(null);
		if (isNotNull && notNullColor != null) {
			txtDateField.setBackground(notNullColor);
		}
	}

	/** Empties the field, or shows the default date when one is kept. */
	public void clearField() {
		setDate(defaultDate);
	}

	public void actionDestroy() {
		listeners.clear();
		dateActionListeners.clear();
	}

	public void setValueBeforeKeyPressed(Date valueBeforeKeyPressed) {
		this.valueBeforeKeyPressed = valueBeforeKeyPressed;
	}
}
