/*
 * Read-only text field that shows a date in one of several formats, chosen by a type constant at
 * construction. It can also mirror a JABSDateField by listening for that field's date changes.
 * setRedisplayFor registers this field as a listener, and each later dateChanged event passes
 * through setDate. setDate blanks the text for null, for the ABSUtil maximum date, or when
 * formatting fails.
 */
package obvatia.swing;

import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Insets;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JTextField;
import javax.swing.UIManager;

public class JABSRedisplayDate extends JTextField implements DateChangeListener {

    /**
     * Type codes for the constructor; any other value keeps the default weekday-and-week pattern.
     */
    public static final int DAY_WEEK = 0;
    public static final int YEAR_WEEK = 1;
    public static final int DAYINWEEK = 2;
    public static final int DATE_TIME = 3;
    public static final int DATE = 4;
    public static final int TIME  = 5;
    public static final int DATE_TIME_NO_SECONDS = 6;

    JABSDateField redisplayFor = null;

    Color bgColor;

    ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");
    /**
     * Default pattern: the full weekday name, a comma, the localized word for week and the
     * week-of-year number.
     */
    private DateFormat formatter = new SimpleDateFormat("EEEE', "+ res.getString("week") +"' ww");
    
    /**
     * A date equal to this maximum date, as judged by compareSQLDates, is shown as empty text
     * instead of being formatted.
     */
    Date hiddenEndDate = ABSUtil.getABSMaxDate();
    private java.util.Date date;

    public JABSRedisplayDate() {
        this(DAY_WEEK);
    }

    public JABSRedisplayDate(int type) {
        setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        setEnabled(false);  
        if (type == YEAR_WEEK)
            formatter = new SimpleDateFormat("yyyy '" + res.getString("wk") + "' ww");
        if (type == DAYINWEEK)
            formatter = new SimpleDateFormat("EEEE");
        if (type == DATE_TIME)
            formatter = DateFormat.getDateTimeInstance();
        if (type == DATE)
            formatter = DateFormat.getDateInstance();
        if (type == TIME)
            formatter = DateFormat.getTimeInstance();
        if (type == DATE_TIME_NO_SECONDS)
            formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // for readonly field that we want to look like enabled
        Color fgColor = getForeground();
        bgColor = getBackground();
        setDisabledTextColor(fgColor);
        setMargin(new Insets(0,3,0,0));
    }

    public void setDate(java.util.Date date) {
        // The raw value is kept even when the text is blanked, so getDate returns exactly what was
        // passed in.
        this.date = date;
        Date sqlDate=null;
        if (date != null) {
            sqlDate = new Date(date.getTime());
        }
        if (date == null) {
            setText("");
        } else if(ABSUtil.compareSQLDates(sqlDate, hiddenEndDate) == 0) {
            setText("");
        } else {                    	
        	try {
                setText(formatter.format(date));
            } catch (Exception ex) {
                setText("");
            }
        }
    }

    public java.util.Date getDate() {
        return date;
    }
    
    /**
     * Unregisters from any previously followed field before registering, so only one source
     * updates this field; passing null just detaches it.
     */
    public void setRedisplayFor(JABSDateField dfDate) {
        if (redisplayFor != null)
            redisplayFor.removeDateChangeListener(this);
        redisplayFor = dfDate;
        if (redisplayFor == null)
            return;
        dfDate.addDateChangeListener(this);
        setDate (dfDate.getSQLDate());
    }
     
    public void dateChanged(DateChangeEvent ev) {
        try {
            // The event's new value is expected to be a Calendar; a null value raises the
            // NullPointerException handled below, which blanks the field.
            Date sqlDate = new Date(((Calendar) ev.getNewValue()).getTimeInMillis());
            setDate(sqlDate);
        } catch (NullPointerException npe) {
            setDate(null);
        }        
    }  

    /**
     * The component is always disabled so it cannot be edited; the argument only picks the
     * background, a lighter shade of the scroll bar foreground for false and the saved background
     * for true.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(false);
        if(!enabled)
            setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
        else
            setBackground(bgColor);
    }
    
    public void clearField() {
        setDate(null);
    }
}
