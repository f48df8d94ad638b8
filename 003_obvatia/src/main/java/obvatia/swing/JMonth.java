/*
 * Lays out one month as a seven-column grid of day buttons, Monday first, and turns mouse gestures
 * on them into calls to the day click listener. A left press tells the shared JYear that a period
 * starts at that date. The release then looks up the day button under the pointer anywhere in the
 * JYear and reports either one day or a range in date order. Without setJYear, only single days
 * are reported. setYear rebuilds the buttons, so tooltips and backgrounds set before it are lost.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One month of a {@link JYear}: a title and a button per day, in weeks from Monday. A left click
 * on a day tells the day click listener; pressing on one day and releasing on another (also in
 * another month of the year) tells it the range; a right click tells it the day.
 */
public class JMonth extends JPanel {

	/** The button of one day. */
	public class JDayOfMonth extends JButton {
		private final int dayOfMonth;
		/**
		 * Captured before any custom colour is applied, so resetBackground restores the
		 * look-and-feel colour.
		 */
		private final Color defaultBackground;

		JDayOfMonth(int dayOfMonth) {
			super(String.valueOf(dayOfMonth));
			this.dayOfMonth = dayOfMonth;
			setMargin(new Insets(0, 0, 0, 0));
			setFocusPainted(false);
			defaultBackground = getBackground();
			// dayMouseListener is a JMonth field initializer, so it is already set when the JMonth
			// constructor calls setYear.
			addMouseListener(dayMouseListener);
		}

		public Date getDate() {
			Calendar c = Calendar.getInstance();
			// Clearing drops the current time of day, so dates of the same day are equal in the
			// comparisons on release.
			c.clear();
			c.set(year, month, dayOfMonth);
			return new Date(c.getTimeInMillis());
		}

		void resetBackground() {
			setBackground(defaultBackground);
		}
	}

	private final JLabel lblTitle = new JLabel("", SwingConstants.CENTER);
	private final JPanel pnlDays = new JPanel(new GridLayout(0, 7));
	private JDayOfMonth[] days = new JDayOfMonth[0];
	private final int month;
	private int year;
	private JYear jYear;
	private IDayClickListener dayClickListener;

	private final MouseAdapter dayMouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// isEnabled is the month's, since MouseAdapter has no such method.
			if (!isEnabled() || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			if (jYear != null) {
				jYear.setPeriodSelection(true);
				jYear.setDatePeriod(((JDayOfMonth) e.getSource()).getDate());
			}
		}

		public void mouseReleased(MouseEvent e) {
			// A press without a listener still tells the year; the release just stops here.
			if (!isEnabled() || dayClickListener == null) {
				return;
			}
			JDayOfMonth source = (JDayOfMonth) e.getSource();
			if (SwingUtilities.isRightMouseButton(e)) {
				dayClickListener.mouseRightClicked(source, source.getDate());
				return;
			}
			if (!SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			JDayOfMonth target = source;
			if (jYear != null) {
				jYear.setPeriodSelection(false);
				// Swing delivers the release to the pressed button, so the point is converted to
				// JYear coordinates to find what lies under the pointer.
				Component c = SwingUtilities.getDeepestComponentAt(jYear,
						SwingUtilities.convertPoint(source, e.getPoint(), jYear).x,
						SwingUtilities.convertPoint(source, e.getPoint(), jYear).y);
				// A release over a blank cell or a title keeps the pressed day as the target,
				// giving a single click.
				if (c instanceof JDayOfMonth) {
					target = (JDayOfMonth) c;
				}
			}
			Date start = source.getDate();
			Date end = target.getDate();
			if (start.equals(end)) {
				dayClickListener.mouseLeftClicked(source, start);
			} else if (start.before(end)) {
				dayClickListener.mouseLeftClicked(source, start, end);
			} else {
				// For example, pressing 10 March and releasing on 2 March reports the 2 March
				// button with 2 March to 10 March.
				dayClickListener.mouseLeftClicked(target, end, start);
			}
		}
	};

	/**
	 * @param month 0 for January
	 */
	public JMonth(int year, int month) {
		super(new BorderLayout());
		this.month = month;
		// The month is 0-based and its name follows the default locale.
		lblTitle.setText(new DateFormatSymbols().getMonths()[month]);
		add(lblTitle, BorderLayout.NORTH);
		add(pnlDays, BorderLayout.CENTER);
		setYear(year);
	}

	public void setJYear(JYear jYear) {
		this.jYear = jYear;
	}

	/** lays out the days of the month in that year */
	public void setYear(int year) {
		this.year = year;
		pnlDays.removeAll();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// Monday is the first column
		int blanks = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < blanks; i++) {
			pnlDays.add(new JLabel());
		}
		// This gives 28 to 31 days, for example 29 for February in a leap year.
		days = new JDayOfMonth[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int d = 0; d < days.length; d++) {
			days[d] = new JDayOfMonth(d + 1);
			days[d].setEnabled(isEnabled());
			pnlDays.add(days[d]);
		}
		revalidate();
		repaint();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JDayOfMonth day : days) {
			day.setEnabled(enabled);
		}
	}

	public JDayOfMonth getDayOfMonth(int dayOfMonth) {
		// Days are 1-based; a value outside 1 to the month length throws
		// ArrayIndexOutOfBoundsException.
		return days[dayOfMonth - 1];
	}

	public void setDayOfMonthToolTipText(int dayOfMonth, String toolTipText) {
		getDayOfMonth(dayOfMonth).setToolTipText(toolTipText);
	}

	public void setDayOfMonthBackground(int dayOfMonth, Color background) {
		getDayOfMonth(dayOfMonth).setBackground(background);
	}

	public void resetDayOfMonthBackground(int dayOfMonth) {
		getDayOfMonth(dayOfMonth).resetBackground();
	}

	public void resetDatesBackground() {
		for (JDayOfMonth day : days) {
			day.resetBackground();
		}
	}

	public void setDayClickListener(IDayClickListener dayClickListener) {
		this.dayClickListener = dayClickListener;
	}
}
