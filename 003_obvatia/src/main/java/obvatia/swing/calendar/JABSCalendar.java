/*
 * Shows one month as a grid of day buttons under a header with previous and next buttons and the
 * month's name. The month shown lives in modelMonth and the chosen date in selection; buildDays
 * rebuilds the whole grid from the two, so each change to either is followed by it. A click on a
 * day selects it, which also moves the calendar to that month, and then sends the listeners an
 * event with no old value and that date as the new one.
 */
package obvatia.swing.calendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A month of days to choose a date from, with buttons to the previous and next month. A click on
 * a day selects it and tells the listeners.
 */
public class JABSCalendar extends JPanel {

	private ABSCalendarModel modelMonth;
	/**
	 * Starts at the moment of construction, so a new calendar marks today.
	 */
	private Date selection = new Date();
	private final JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
	private final JPanel dayPanel = new JPanel(new GridLayout(0, 7, 1, 1));
	private final List<DateChangeListener> listeners = new ArrayList<DateChangeListener>();
	/**
	 * Maps each day's date to its background; null here, or a null result, keeps the standard
	 * background.
	 */
	private Function<Date, Color> dayColors;
	/** how many years after this one the calendar may show, -1 for no limit */
	private int yearsInFuture = -1;

	public JABSCalendar() {
		super(new BorderLayout());
		Calendar now = Calendar.getInstance();
		modelMonth = new ABSCalendarModel(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		JButton prev = new JButton("<");
		JButton next = new JButton(">");
		prev.setFocusable(false);
		next.setFocusable(false);
		prev.addActionListener(e -> showMonth(-1));
		next.addActionListener(e -> showMonth(1));
		JPanel header = new JPanel(new BorderLayout());
		header.add(prev, BorderLayout.WEST);
		header.add(lblMonth, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(dayPanel, BorderLayout.CENTER);
		buildDays();
	}

	private void showMonth(int months) {
		modelMonth.addMonths(months);
		// The step is taken first and undone when the year passes the limit; with yearsInFuture 0,
		// going past December of this year is undone and the grid is not rebuilt.
		if (yearsInFuture >= 0
				&& modelMonth.getYear() > Calendar.getInstance().get(Calendar.YEAR) + yearsInFuture) {
			modelMonth.addMonths(-months);
			return;
		}
		buildDays();
	}

	private void buildDays() {
		dayPanel.removeAll();
		// The month is 0-based, as are the month names, so the index needs no shift.
		lblMonth.setText(new DateFormatSymbols().getMonths()[modelMonth.getMonth()] + " " + modelMonth.getYear());
		Calendar first = new GregorianCalendar(modelMonth.getYear(), modelMonth.getMonth(), 1);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int firstDay = first.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			// Short weekday names are indexed 1 to 7, Sunday first; with Monday (2) as the first
			// day of the week, i = 0 gives (1 + 0) % 7 + 1 = 2 and i = 6 gives 7 % 7 + 1 = 1,
			// Sunday.
			dayPanel.add(new JLabel(weekdays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		// Empty cells before day 1: a month starting on Wednesday (4) with weeks starting Monday
		// (2) gets (4 - 2 + 7) % 7 = 2 blanks.
		int blanks = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		for (int i = 0; i < blanks; i++) {
			dayPanel.add(new JLabel());
		}
		Calendar sel = Calendar.getInstance();
		sel.setTime(selection == null ? new Date() : selection);
		int days = ABSCalendarModel.getDayMax(modelMonth.getYear(), modelMonth.getMonth());
		for (int d = 1; d <= days; d++) {
			final ABSCalendarCellModel cell = new ABSCalendarCellModel(modelMonth.getYear(), modelMonth.getMonth(), d);
			JButton btn = new JButton(cell.toString());
			btn.setMargin(new java.awt.Insets(1, 1, 1, 1));
			btn.setFocusable(false);
			Color c = dayColors == null ? null : dayColors.apply(cell.getDay());
			btn.setBackground(c != null ? c : UIManager.getColor("Button.background"));
			// The selection colour is set after dayColors, so the selected day always shows as
			// selected.
			if (selection != null && sel.get(Calendar.YEAR) == modelMonth.getYear()
					&& sel.get(Calendar.MONTH) == modelMonth.getMonth() && sel.get(Calendar.DATE) == d) {
				btn.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
			// setSelection rebuilds the grid before the listeners hear of the date.
			btn.addActionListener(e -> {
				setSelection(cell.getDay());
				setSelectionAndNotify();
			});
			dayPanel.add(btn);
		}
		dayPanel.revalidate();
		dayPanel.repaint();
	}

	public ABSCalendarModel getModelMonth() {
		return modelMonth;
	}

	/**
	 * Selects the date and shows its month; null selects today.
	 */
	public void setSelection(Date date) {
		// null selects the current moment; the month shown then moves to the selected date's.
		selection = date == null ? new Date() : date;
		Calendar cal = Calendar.getInstance();
		cal.setTime(selection);
		modelMonth = new ABSCalendarModel(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		buildDays();
	}

	public Date getSelection() {
		return selection;
	}

	/**
	 * Tells the listeners that the selected date is chosen.
	 */
	public void setSelectionAndNotify() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(selection);
		// The old value is always null, so a listener cannot tell from the event what was selected
		// before.
		DateChangeEvent e = new DateChangeEvent(this, null, cal);
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (DateChangeListener l : new ArrayList<DateChangeListener>(listeners)) {
			l.dateChanged(e);
		}
	}

	public void addDateChangeListener(DateChangeListener l) {
		listeners.add(l);
	}

	public void removeDateChangeListener(DateChangeListener l) {
		listeners.remove(l);
	}

	/** @param dayColors the background of each day, null for the standard one */
	public void setDayColors(Function<Date, Color> dayColors) {
		this.dayColors = dayColors;
		buildDays();
	}

	/**
	 * Does not rebuild the grid; the limit counts only on the next step to another month.
	 */
	public void setYearsInFuture(int yearsInFuture) {
		this.yearsInFuture = yearsInFuture;
	}
}
