/*
 * Edits one TemporaryDeliveryStop in a Swing panel, which a stop can define in three independent
 * ways: a year-plus-week range, a yearly recurring week range with an optional pickup week, and a
 * from/to date range. Each way has its own enabling checkbox and its own rent-stop checkbox, and
 * the billing flag gates the rent-stop checkbox. initialize creates the controls, jbInit lays them
 * out, and itemStateChanged enables or resets a group when its checkbox toggles. mapObjectToScreen
 * and mapScreenToObject copy values between the controls and the stop. validateObject then checks
 * the ranges and rejects overlaps with the other stops in the optional table model, which also
 * supplies the numbers used by getNextDummy.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JTemporaryStopDates extends JABSPresentationObject implements ItemListener  {
    
    /**
     * Loaded in initialize from the StandardDelivery_Res bundle; every label and error message is
     * looked up here.
     */
    private ABSResourceBundle res;
    
    /**
     * Year-plus-week group: a start and end year with a week number each. All four spin fields
     * read 0 while the checkbox is cleared.
     */
    private JABSCheckBox cbTemporaryStopFromYearWeek;
    private JABSSpinField spFromYear;
    private JABSSpinField spFromYearWeek;
    private JLabel lblTemporaryStopTo;
    private JABSSpinField spToYear;
    private JABSSpinField spToYearWeek;
    private JABSCheckBox cbTempRentStopYearWeek;
    
    /**
     * Yearly group: week numbers only, so a range may wrap past week 53. The pickup week joins
     * this group and is mirrored from the start week.
     */
    private JABSCheckBox cbTemporaryStopFromWeek;
    private JABSSpinField spFromWeek;
    private JLabel lblYearlyTo;
    private JABSSpinField spToWeek;
    private JABSCheckBox cbTempRentStopWeek;
    private JLabel lblPickUpWeek;
    private JABSSpinField spPickUpWeek;

    /**
     * Date group: a from and to date. Both dates are null while the checkbox is cleared.
     */
    private JABSCheckBox cbTemporaryStopFromDate;
    private JABSDateField dfFromDate;
    private JLabel lblDateTo;
    private JABSDateField dfToDate;
    private JABSCheckBox cbTempRentStopDate;

    /**
     * Read once from the PICKUPSTREVENATTEMPSTOP setting. It stays 0 if that lookup throws, and
     * only the value 3 lets setVisiblePickupWeek show the pickup week.
     */
    private int valPickupSetting;

    /**
     * Optional source of the other stops, used for overlap checks and dummy numbering. When it is
     * null, both are skipped and getNextDummy returns 0.
     */
    private IABSTableModel tableModel;

    /**
     * Set through setTempStopRentFor. It is read only when a group checkbox is toggled, so
     * changing it does not re-enable rent-stop boxes that are already shown.
     */
    private boolean hasBillingMethod;

    /**
     * Builds a panel with no table model, so validateObject does no overlap checks and
     * getNextDummy always returns 0.
     */
    public JTemporaryStopDates() {
        this(null);
    }
    
    /**
     * The listeners attached below need the controls to exist once super() returns. The fields
     * carry no initializers, so whatever was assigned to them during the superclass constructor is
     * kept.
     */
    public JTemporaryStopDates(IABSTableModel tableModel) {
        super();
        this.tableModel=tableModel;
        setCurrentObject(new TemporaryDeliveryStop());
        cbTemporaryStopFromYearWeek.addItemListener(this);
        cbTemporaryStopFromWeek.addItemListener(this);
        cbTemporaryStopFromDate.addItemListener(this);
        // Keeps the pickup week equal to the start week as the user spins it. For example, moving
        // the start week to 14 sets the pickup week to 14, which then sits inside the range
        // validateObject accepts.
        spFromWeek.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int valweek = ((Integer) spFromWeek.getValue()).intValue();
                spPickUpWeek.setIntValue(valweek);
            }
        });
    }
    
    
    /**
     * Handles each group separately by comparing the event source with its checkbox. Selecting a
     * checkbox widens the ranges and fills in the current week or date; clearing it narrows the
     * spin fields to 0..0 and zeroes them, or nulls the dates. Those zeros and nulls are what
     * mapObjectToScreen later reads as an unselected group.
     */
    public void itemStateChanged(ItemEvent ie) {
        // One timestamp is shared by every default below, so the from and to fields of a group
        // always start on the same week or day.
        java.util.Date cDate = new java.util.Date();
        if (ie.getSource() == cbTemporaryStopFromYearWeek) {
            spFromYear.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
            spFromYearWeek.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
            spToYear.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
            spToYearWeek.setEnabled(cbTemporaryStopFromYearWeek.isSelected());
            if (!cbTemporaryStopFromYearWeek.isSelected()) {
                // The range is narrowed to 0..0 before the value is set to 0, because 0 lies
                // outside the normal 1950..2099 and 1..53 ranges.
                spFromYear.setMinMaxValues(0, 0);
                spFromYearWeek.setMinMaxValues(0, 0);
                spToYear.setMinMaxValues(0, 0);
                spToYearWeek.setMinMaxValues(0, 0);
                spFromYear.setIntValue(0);
                spFromYearWeek.setIntValue(0);
                spToYear.setIntValue(0);
                spToYearWeek.setIntValue(0);
                // A rent stop makes no sense without its period, so it is cleared and locked along
                // with the group.
                cbTempRentStopYearWeek.setSelected(false);
                cbTempRentStopYearWeek.setEnabled(false);
            } else {
                spFromYear.setMinMaxValues(1950, 2099);
                spFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(cDate));
                spFromYearWeek.setMinMaxValues(1, 53);
                spFromYearWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
                spToYear.setMinMaxValues(1950, 2099);
                spToYear.setIntValue(ABSUtil.getYearNumberOfWeek(cDate));
                spToYearWeek.setMinMaxValues(1, 53);
                spToYearWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
                // The rent-stop checkbox becomes usable only when the billing flag is set;
                // otherwise it stays disabled even though the period is enabled.
                cbTempRentStopYearWeek.setEnabled(hasBillingMethod);
            }
        }
        if (ie.getSource() == cbTemporaryStopFromWeek) {
            spFromWeek.setEnabled(cbTemporaryStopFromWeek.isSelected());
            spToWeek.setEnabled(cbTemporaryStopFromWeek.isSelected());
            spPickUpWeek.setEnabled(cbTemporaryStopFromWeek.isSelected());
            if (cbTemporaryStopFromWeek.isSelected()) {
                spFromWeek.setMinMaxValues(1, 53);
                spToWeek.setMinMaxValues(1, 53);
                spPickUpWeek.setMinMaxValues(1, 53);
                spFromWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
                spToWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
                spPickUpWeek.setIntValue(ABSUtil.getWeekNumber(cDate));
                cbTempRentStopWeek.setEnabled(hasBillingMethod);
            } else {
                spFromWeek.setMinMaxValues(0, 0);
                spToWeek.setMinMaxValues(0, 0);
                spFromWeek.setIntValue(0);
                spToWeek.setIntValue(0);
                spPickUpWeek.setMinMaxValues(0, 0);
                spPickUpWeek.setIntValue(0);
                cbTempRentStopWeek.setSelected(false);
                cbTempRentStopWeek.setEnabled(false);
            }
        }
        if (ie.getSource() == cbTemporaryStopFromDate) {
            dfFromDate.setEnabled(cbTemporaryStopFromDate.isSelected());
            dfToDate.setEnabled(cbTemporaryStopFromDate.isSelected());
            // Enables the rent-stop box only when the dates are active and the billing flag is
            // true. The selected branch below repeats this with the flag alone, which gives the
            // same result.
            cbTempRentStopDate.setEnabled(cbTemporaryStopFromDate.isSelected() && hasBillingMethod);
            if (cbTemporaryStopFromDate.isSelected()) {
                // Both dates default to today, so a freshly checked date group is a one-day stop
                // that already passes the from-before-to check.
                dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
                dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
                cbTempRentStopDate.setEnabled(hasBillingMethod);
            } else {
                dfFromDate.setDate(null);
                dfToDate.setDate(null);
                cbTempRentStopDate.setSelected(false);
                cbTempRentStopDate.setEnabled(false);
            }
        }
    }
    

    
    /**
     * Null input leaves the screen untouched. Each group checkbox is set before its values, so if
     * selecting it triggers itemStateChanged and fills in current-week defaults, the stored values
     * written next replace them. A group counts as selected when its start year, start week or
     * start date is non-zero or non-null.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        if (po == null) {
            return;
        }
        TemporaryDeliveryStop tds = (TemporaryDeliveryStop) po;
        cbTemporaryStopFromYearWeek.setSelected(tds.getTemporaryStopStartYear() != 0);
        spFromYear.setIntValue(tds.getTemporaryStopStartYear());
        spFromYearWeek.setIntValue(tds.getTemporaryStopStartYearWeek());
        spToYear.setIntValue(tds.getTemporaryStopEndYear());
        spToYearWeek.setIntValue(tds.getTemporaryStopEndYearWeek());
        cbTempRentStopYearWeek.setSelected(tds.isTempRentStopYearWeek());
        
        cbTemporaryStopFromWeek.setSelected(tds.getTemporaryStopStartWeek() != 0);
        spFromWeek.setIntValue(tds.getTemporaryStopStartWeek());
        spToWeek.setIntValue(tds.getTemporaryStopEndWeek());
        cbTempRentStopWeek.setSelected(tds.isTempRentStopWeek());
        // The pickup week is loaded only while the field is shown and enabled. A stored return
        // week of 0 falls back to the start week; for example, a stop starting in week 20 with no
        // return week shows pickup week 20.
        if (spPickUpWeek.isVisible() && spPickUpWeek.isEnabled()) {
            if (tds.getYearlyStopReturnWeek()!=0) {
                spPickUpWeek.setIntValue(tds.getYearlyStopReturnWeek());
            } else {
                spPickUpWeek.setIntValue(tds.getTemporaryStopStartWeek());
            }
        }
        
        cbTemporaryStopFromDate.setSelected(tds.getStartDate() != null);
        dfFromDate.setDate(tds.getStartDate());
        dfToDate.setDate(tds.getEndDate());
        cbTempRentStopDate.setSelected(tds.isTempStopRentForDate());
        
        // In mode 1, a stop that has no dummy number yet gets the next one after the highest in
        // the table model. validateObject uses this number to tell unsaved stops apart.
        if (getMode()==1 && tds.getDummy()==0) {
            ((TemporaryDeliveryStop)getCurrentObject()).setDummy(getNextDummy());
        }
        
    }
    
    /**
     * Copies every control into the stop, whether or not its group is selected. This works because
     * cleared groups already hold 0 or null. A pickup week that is hidden or disabled is stored as
     * 0.
     */
    protected void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }
        TemporaryDeliveryStop tds = (TemporaryDeliveryStop) po;
        tds.setTemporaryStopStartYear(spFromYear.getIntValue());
        tds.setTemporaryStopStartYearWeek(spFromYearWeek.getIntValue());
        tds.setTemporaryStopEndYear(spToYear.getIntValue());
        tds.setTemporaryStopEndYearWeek(spToYearWeek.getIntValue());
        tds.setTempRentStopYearWeek(cbTempRentStopYearWeek.isSelected());

        tds.setTemporaryStopStartWeek(spFromWeek.getIntValue());
        tds.setTemporaryStopEndWeek(spToWeek.getIntValue());
        tds.setTempRentStopWeek(cbTempRentStopWeek.isSelected());
        if (spPickUpWeek.isVisible() && spPickUpWeek.isEnabled()) {
            tds.setYearlyStopReturnWeek(spPickUpWeek.getIntValue());
        } else {
            tds.setYearlyStopReturnWeek(0);
        }
        
        // Picks the db flag from two facts: whether any group is selected and whether the stop has
        // a positive ID. Selected gives 'U' with an ID and 'I' without one; nothing selected gives
        // 'D' with an ID and 'X' without one.
        if (cbTemporaryStopFromYearWeek.isSelected() || cbTemporaryStopFromWeek.isSelected() || cbTemporaryStopFromDate.isSelected()) {
            if (tds.getID()>0) {
                tds.setDbFlag('U');
            } else {
                tds.setDbFlag('I');    
            }  
        } else {
            if (tds.getID()>0) {
                tds.setDbFlag('D');
            } else {
                tds.setDbFlag('X');
            } 
        }
        
        tds.setStartDate(dfFromDate.getSQLDate());
        tds.setEndDate(dfToDate.getSQLDate());
        tds.setTempStopRentForDate(cbTempRentStopDate.isSelected());
        
    }
    
    /**
     * Checks, in order: the superclass rules, the year-week order, the pickup-week window, the
     * date fields, and finally overlaps with the other stops. It stops and shows a dialog at the
     * first failure.
     */
    public boolean validateObject() {
        if (!super.validateObject()) {
            return false;
        }
        // Compares year first and then week. For example, weeks 10 to 8 in the same year fail,
        // while week 50 of one year to week 2 of the next passes. With the group cleared all four
        // fields are 0, so nothing fails here.
        if (spFromYear.getIntValue() > spToYear.getIntValue() || (spFromYear.getIntValue() == spToYear.getIntValue() && spFromYearWeek.getIntValue() > spToYearWeek.getIntValue())) {
            JOptionPane.showMessageDialog(this, res.getString("Temporary_Stop_Year"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (spPickUpWeek.isVisible() && spPickUpWeek.isEnabled()) {
            // The allowed pickup window is the stop range widened by one week at each end, with 1
            // and 53 wrapping. For example, weeks 10 to 12 allow pickup 9..13, and weeks 52 to 2
            // give start 51 and end 3, which is handled as the wrapped case below.
            int weekstart = spFromWeek.getIntValue();
            if (weekstart>1) {
                weekstart--;
            } else {
                weekstart = 53;
            } 
            int weekend = spToWeek.getIntValue();
            if (weekend<53) {
                weekend++;
            } else {
                weekend = 1;
            } 
            int pickupweek = spPickUpWeek.getIntValue();
            int weekmin1 = 0;
            int weekmax1 = 0;
            int weekmin2 = 0;
            int weekmax2 = 0;
            
            if (weekstart <= weekend && (pickupweek < weekstart || pickupweek > weekend)) {
                JOptionPane.showMessageDialog(this, 
                        res.getString("msgPickUpWeek1") +" [" + weekstart + "-" + weekend + "] ", 
                        res.getString("Error1"), 
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // A wrapped window is split into two intervals. For example, start 51 and end 3 allow
            // 51..53 or 1..3, so pickup 20 is rejected and pickup 2 passes.
            if (weekstart > weekend) {
                weekmin1 = weekstart; weekmax1 = 53;
                weekmin2 = 1; weekmax2 = weekend;
                
                if ((pickupweek < weekmin1 || pickupweek > weekmax1) && (pickupweek < weekmin2 || pickupweek > weekmax2 )) {
                    JOptionPane.showMessageDialog(this, 
                            res.getString("msgPickUpWeek1") + " [" + weekmin1 + "-" + weekmax1 + "] ,  [" + weekmin2 + "-" + weekmax2 +"] ", 
                            res.getString("Error1"), 
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            
        }
        
        if (cbTemporaryStopFromDate.isSelected()) {
            // A date equal to ABSUtil.getABSMaxDate is treated the same as an empty field.
            if (dfFromDate.getSQLDate()==null || ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), ABSUtil.getABSMaxDate())==0) {
                JOptionPane.showMessageDialog(this, res.getString("mesFromDateNotFilled"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (dfToDate.getSQLDate()==null || ABSUtil.compareSQLDates(dfToDate.getSQLDate(), ABSUtil.getABSMaxDate())==0) {
                JOptionPane.showMessageDialog(this, res.getString("mesToDateNotFilled"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Equal from and to dates are allowed, so a single-day stop passes.
            if (ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), dfToDate.getSQLDate())>0) {
                JOptionPane.showMessageDialog(this, res.getString("mesFromToDate"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        
        // These values come from the current object, not from the controls, so they match the
        // screen only after mapScreenToObject has copied it in.
        TemporaryDeliveryStop currentStop = (TemporaryDeliveryStop) getCurrentObject();
        int c1 = currentStop.getTemporaryStopStartWeek();
        int c2 = currentStop.getTemporaryStopEndWeek();
        
        if (tableModel != null) {
            ArrayList allRecords = tableModel.getDataArray();
            if (allRecords!=null && allRecords.size()>0) {
                Iterator it = allRecords.iterator();
                while (it.hasNext()) {
                    TemporaryDeliveryStop stop = (TemporaryDeliveryStop) it.next();
                    // when editing, the stop being edited is not compared with itself
                    if (getMode()==2 && ((currentStop.getID()>-1 && currentStop.equals(stop)) || (currentStop.getID()==-1 && stop.getID()==-1 && currentStop.getDummy()==stop.getDummy()))) {
                        continue;
                    }
                    
                    
                    // Yearly ranges are compared only when both stops have non-zero start and end
                    // weeks; a stop without a yearly range never conflicts here.
                    if (currentStop.getTemporaryStopStartWeek()!=0 && currentStop.getTemporaryStopEndWeek()!=0 && stop.getTemporaryStopStartWeek()!=0 && stop.getTemporaryStopEndWeek()!=0) {
                        int w1 = stop.getTemporaryStopStartWeek();
                        int w2 = stop.getTemporaryStopEndWeek();
                        // For a wrapping range such as 50..3, any overlap with the current stop's
                        // start or end week is rejected, and so is a current stop that wraps too.
                        if (w1>w2) {
                            // stop period wraps around the end of the year
                            if (c1>c2 || w2>=c1 || w2>=c2 || w1<=c1 || w1<=c2) {
                                JOptionPane.showMessageDialog(this, res.getString("msgPermanentStop"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        } else {
                            // stop period within one year
                            if ((w1<=c2 && c2<=w2) ||
                                (w1<=c1 && c1<=w2) ||
                                (w1>=c1 && w2<=c2) ||
                                (c1>c2 && (w1<=c2 || w2>=c1))) {
                                JOptionPane.showMessageDialog(this, res.getString("msgPermanentStop"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        }
                        
                        
                        
                    }
                    
                    if (currentStop.getTemporaryStopStartYearWeek()!=0 && currentStop.getTemporaryStopEndYearWeek()!=0 && stop.getTemporaryStopStartYearWeek()!=0 && stop.getTemporaryStopEndYearWeek()!=0) {
                        // Each year and week is turned into a date with day argument 2, so the two
                        // ranges can be compared as inclusive date intervals. Ranges that share an
                        // end week, such as one ending in week 12 and another starting in week 12,
                        // count as overlapping.
                        java.sql.Date cdt1 = ABSUtil.getDateFromYearWeekDayClear(currentStop.getTemporaryStopStartYear(), currentStop.getTemporaryStopStartYearWeek(), 2);
                        java.sql.Date cdt2 = ABSUtil.getDateFromYearWeekDayClear(currentStop.getTemporaryStopEndYear(), currentStop.getTemporaryStopEndYearWeek(), 2);
                        java.sql.Date dt1 = ABSUtil.getDateFromYearWeekDayClear(stop.getTemporaryStopStartYear(), stop.getTemporaryStopStartYearWeek(), 2);
                        java.sql.Date dt2 = ABSUtil.getDateFromYearWeekDayClear(stop.getTemporaryStopEndYear(), stop.getTemporaryStopEndYearWeek(), 2);
                        if ((ABSUtil.compareSQLDates(cdt1,dt1)<=0 && ABSUtil.compareSQLDates(cdt2,dt1)>=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt2)<=0 && ABSUtil.compareSQLDates(cdt2,dt2)>=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt1)>=0 && ABSUtil.compareSQLDates(cdt2,dt2)<=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt1)<=0 && ABSUtil.compareSQLDates(cdt2,dt2)>=0)) {
                            JOptionPane.showMessageDialog(this, res.getString("msgTemporaryStop"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                    // Only the start dates are tested for null here. A stop whose date group is
                    // cleared has a null start date, so it is skipped.
                    if (
                        currentStop.getStartDate()!=null && stop.getStartDate()!=null
                    ) {
                        java.sql.Date cdt1 = currentStop.getStartDate();
                        java.sql.Date cdt2 = currentStop.getEndDate();
                        java.sql.Date dt1 = stop.getStartDate();
                        java.sql.Date dt2 = stop.getEndDate();
                        if ((ABSUtil.compareSQLDates(cdt1,dt1)<=0 && ABSUtil.compareSQLDates(cdt2,dt1)>=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt2)<=0 && ABSUtil.compareSQLDates(cdt2,dt2)>=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt1)>=0 && ABSUtil.compareSQLDates(cdt2,dt2)<=0) ||
                            (ABSUtil.compareSQLDates(cdt1,dt1)<=0 && ABSUtil.compareSQLDates(cdt2,dt2)>=0)) {
                            JOptionPane.showMessageDialog(this, res.getString("msgTemporaryDateStop"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
            }
        }

        
        return true;
    }
    
    /**
     * Builds every control with its default spin range before jbInit places them. The three
     * rent-stop boxes share one label key, and the three "to" labels share another.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        valPickupSetting = 0;
        try {
            // A failing lookup is passed to the exception handler and the setting stays 0, which
            // keeps the pickup week hidden.
            valPickupSetting = ProxyAppServer.getInstance().getIntegerSettingValue("PICKUPSTREVENATTEMPSTOP");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        
        cbTemporaryStopFromYearWeek = new JABSCheckBox();
        cbTemporaryStopFromYearWeek.setText(res.getString("cbTemporaryStopFromYearWeek_Text"));
        spFromYear = new JABSSpinField();
        spFromYear.setMinMaxValues(1950, 2099);
        spFromYearWeek = new JABSSpinField();
        spFromYearWeek.setMinMaxValues(1, 53);
        lblTemporaryStopTo = new JLabel();
        lblTemporaryStopTo.setText(res.getString("lblTemporaryStopTo_Text"));
        spToYear = new JABSSpinField();
        spToYear.setMinMaxValues(1950, 2099);
        spToYearWeek = new JABSSpinField();
        spToYearWeek.setMinMaxValues(1, 53);
        cbTempRentStopYearWeek = new JABSCheckBox();
        cbTempRentStopYearWeek.setText(res.getString("cbTempRentStopYearWeek_Text"));
        
        cbTemporaryStopFromWeek = new JABSCheckBox();
        cbTemporaryStopFromWeek.setText(res.getString("cbYearlyFromWeek_Text"));
        spFromWeek = new JABSSpinField();
        spFromWeek.setMinMaxValues(1, 53);
        lblYearlyTo = new JLabel();
        lblYearlyTo.setText(res.getString("lblTemporaryStopTo_Text"));
        spToWeek = new JABSSpinField();
        spToWeek.setMinMaxValues(1, 53);
        cbTempRentStopWeek = new JABSCheckBox();
        cbTempRentStopWeek.setText(res.getString("cbTempRentStopYearWeek_Text"));
        lblPickUpWeek = new JLabel();
        lblPickUpWeek.setText(res.getString("lblPickUpWeek_Text"));
        spPickUpWeek = new JABSSpinField();
        spPickUpWeek.setMinMaxValues(1, 53);

        
        cbTemporaryStopFromDate = new JABSCheckBox();
        cbTemporaryStopFromDate.setText(res.getString("cbYearlyFromDate_Text"));
        dfFromDate = new JABSDateField();
        lblDateTo = new JLabel();
        lblDateTo.setText(res.getString("lblTemporaryStopTo_Text"));
        dfToDate = new JABSDateField();
        cbTempRentStopDate = new JABSCheckBox();
        cbTempRentStopDate.setText(res.getString("cbTempRentStopYearWeek_Text"));
        
    }
    
    
    /**
     * Calls initialize first, since the layout calls below need the controls to exist. Each group
     * shares its first grid coordinate (1 for year-week, 2 for yearly, 3 for pickup, 4 for date),
     * and the second coordinate is an offset from row.
     */
    protected void jbInit() {
        initialize();
        int row=1;
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(cbTemporaryStopFromYearWeek, 1,row,2,1);
        gridBagPanel.addComponent(spFromYear,1,row+2);
        gridBagPanel.addComponent(spFromYearWeek,1,row+3);
        gridBagPanel.addAnchoredComponent(lblTemporaryStopTo,1,row+4,GridBagConstraints.CENTER);
        gridBagPanel.addComponent(spToYear,1,row+5);
        gridBagPanel.addComponent(spToYearWeek,1,row+6);
        gridBagPanel.addComponent(cbTempRentStopYearWeek,1,row+7);
        gridBagPanel.addComponent(cbTemporaryStopFromWeek, 2,row,2,1);
        gridBagPanel.addComponent(spFromWeek,2,row+3);
        gridBagPanel.addAnchoredComponent(lblYearlyTo,2,row+4,GridBagConstraints.CENTER);
        gridBagPanel.addComponent(spToWeek,2,row+6);
        gridBagPanel.addComponent(cbTempRentStopWeek,2,row+7);
        gridBagPanel.addComponent(lblPickUpWeek,3,row+1,5,1);
        gridBagPanel.addComponent(spPickUpWeek,3,row+3);

        gridBagPanel.addComponent(cbTemporaryStopFromDate, 4,row,2,1);
        gridBagPanel.addComponent(dfFromDate,4,row+2,2,1);
        gridBagPanel.addAnchoredComponent(lblDateTo,4,row+4,GridBagConstraints.CENTER);
        gridBagPanel.addComponent(dfToDate,4,row+5,2,1);
        
        gridBagPanel.addComponent(cbTempRentStopDate,4,row+7);

        // The grid is added at WEST, so it keeps its preferred width instead of stretching across
        // the panel.
        setLayout(new BorderLayout());
        add(gridBagPanel,BorderLayout.WEST);

    }
    

    
    /**
     * Hides the pickup week first, then shows it only when the setting is 3 and the caller passes
     * true. Because its visibility gates mapping and validation, a hidden pickup week is stored as
     * 0 and never checked.
     */
    public void setVisiblePickupWeek(boolean isStraightEvenExchange) {
        spPickUpWeek.setVisible(false);
        lblPickUpWeek.setVisible(false);
        if (valPickupSetting==3 && isStraightEvenExchange) {
            spPickUpWeek.setVisible(true);
            lblPickUpWeek.setVisible(true);
        }
    }

    /**
     * Only stores the flag. The rent-stop checkboxes pick it up the next time their group checkbox
     * changes state.
     */
    public void setTempStopRentFor(boolean hasBillingMethod3or1or2) {
        hasBillingMethod = hasBillingMethod3or1or2;
    }

    

    /**
     * This panel loads nothing itself: load returns null, and store, create and remove have empty
     * bodies. The stop is supplied through setCurrentObject.
     */
    public PersistentObject load(long oID) throws Exception{
        return null;
    }
    
    public void store() throws Exception{
    }

    public void create() throws Exception{
    }
    
    public void remove() throws Exception{
    }

    
    /**
     * Returns one more than the highest dummy in the table model. For example, stops with dummies
     * 0, 3 and 5 give 6, and an empty list gives 1. With no table model it returns 0 and does not
     * increment.
     */
    private int getNextDummy() {
        int nextDummy = 0;
        if (tableModel != null) {
            ArrayList allRecords = tableModel.getDataArray();
            if (allRecords!=null && allRecords.size()>0) {
                Iterator it = allRecords.iterator();
                while (it.hasNext()) {
                    TemporaryDeliveryStop stop = (TemporaryDeliveryStop) it.next();
                    if (stop.getDummy()>nextDummy) {
                        nextDummy = stop.getDummy();
                    }
                }
            }  
            nextDummy++;
        }    
        return nextDummy;
    }
    
}
