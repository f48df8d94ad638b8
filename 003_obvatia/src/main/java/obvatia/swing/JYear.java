/*
 * Lays out a calendar year as twelve month panels in a three-by-four grid. Each date-based method
 * uses one shared Calendar to find the month and day of the date, then forwards the call to that
 * month panel. Dates outside the displayed year are ignored, or give null. Each month keeps a
 * back-reference to this panel, which holds the period-selection flag and period date.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.GridLayout;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JPanel;

public class JYear extends JPanel {

    private JMonth[] months;

    private int year;

    /**
     * Reused by every date lookup, so each call overwrites its time; all lookups should run on one
     * thread.
     */
    private Calendar cal;

    private boolean periodSelection;

    private Date datePeriod;

    public JYear() {

        periodSelection = false;

        cal = Calendar.getInstance();
        months = new JMonth[12];
        setLayout(new GridLayout(3, 4, 4, 4));

        for (int i = 0; i < 12; i++) {

            // Months start at the current year and are reset by setYear below; array index i
            // equals the zero-based Calendar.MONTH of the panel.
            months[i] = new JMonth(cal.get(Calendar.YEAR), i);
            add(months[i]);
        }

        setYear(cal.get(Calendar.YEAR));
        // Gives each month a back-reference to this year panel, after all months exist.
        init();
    }

    private void init() {

        for (int i = 0; i < 12; i++) {
            months[i].setJYear(this);
        }
    }

    public void setYear(int year) {

        this.year = year;

        for (int i = 0; i < 12; i++)
            months[i].setYear(year);
    }

    /**
     * Only months are enabled/disabled.
     * 
     * @param enabled
     *            boolean
     */
    @Override
    public void setEnabled(boolean enabled) {

        for (int i = 0; i < 12; i++)
            months[i].setEnabled(enabled);
    }

    /**
     * Sets a tooltiptext for a JDayOfMonth
     * 
     * @param date
     *            Date
     * @param toolTipText
     *            String
     */
    public void setDateToolTipText(Date date, String toolTipText) {

        cal.setTime(date);

        // For example, 15 March of the shown year gives MONTH 2 and day 15, so months[2] gets the
        // tooltip; any other year is skipped.
        if (cal.get(Calendar.YEAR) != year)
            return;

        months[cal.get(Calendar.MONTH)].setDayOfMonthToolTipText(
                cal.get(Calendar.DAY_OF_MONTH), toolTipText);
    }

    /**
     * Sets the date background
     * 
     * @param date
     *            Date
     * @param dateBackground
     *            Color
     */
    public void setDateBackground(Date date, Color dateBackground) {

        cal.setTime(date);

        if (cal.get(Calendar.YEAR) != year)
            return; // date outside bounds

        months[cal.get(Calendar.MONTH)].setDayOfMonthBackground(cal
                .get(Calendar.DAY_OF_MONTH), dateBackground);
    }

    /**
     * Resets the date background to default
     * 
     * @param date
     *            Date
     */
    public void resetDateBackground(Date date) {

        cal.setTime(date);

        if (cal.get(Calendar.YEAR) != year)
            return;

        months[cal.get(Calendar.MONTH)].resetDayOfMonthBackground(cal
                .get(Calendar.DAY_OF_MONTH));
    }

    public void resetDatesBackground() {

        for (int i = 0; i < months.length; i++) {

            months[i].resetDatesBackground();
        }
    }

    public void setDayClickListener(IDayClickListener dayClickListener) {

        for (int i = 0; i < months.length; i++)
            months[i].setDayClickListener(dayClickListener);
    }

    public JButton getJDOMFromDate(Date date) {

        cal.setTime(date);

        // Returns null for a date outside the displayed year; otherwise returns the day button of
        // that month.
        if (cal.get(Calendar.YEAR) != year)
            return null;

        JMonth.JDayOfMonth dom = months[cal.get(Calendar.MONTH)]
                .getDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));

        return dom;

    }

    public void setPeriodSelection(boolean periodSelection) {

        this.periodSelection = periodSelection;
    }

    public boolean isPeriodSelection() {

        return periodSelection;
    }

    public void setDatePeriod(Date datePeriod) {

        if (datePeriod == null)
            this.datePeriod = null;

        this.datePeriod = datePeriod;
    }

    public Date getDatePeriod() {

        return datePeriod;
    }

}
