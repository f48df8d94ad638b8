/*
 * Swing panel that edits one amount per weekday in seven rows, each holding a day checkbox, an
 * amount spin field, a previous-amount field and, when route options are on, a details button.
 * setDays ties Day objects to rows by day number and labels them, setValues fills rows from
 * AmountPerDay lists, and getValues builds such lists back from the rows. In most methods an
 * amount field is editable when its checkbox is ticked and enabled, or when the panel-wide
 * amountsEnabled flag is set; setEnabledDays decides which checkboxes are usable from a list of
 * allowed days, the scheme state and optionally route stop dates. Checkbox changes reset the row's
 * amount and fire a selectedItem property change, while amount edits fire a text property change
 * carrying the total of all seven amounts. The details buttons report to an optional parent form
 * through setSDLAMounts and removeSDLAMounts.
 */
package obvatia.swing;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.customer.JStandardDeliveryHistory;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Every per-row array has exactly seven slots, and index i belongs to the Day whose day number is
 * i + 1; all loops run over 0..6.
 */
public class JVerticalDayAmounts extends ABSGridBagPanel implements ABSDataEntryField{
    /**
     * Used only for the accessible name set at the end of the constructor.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");
    private JLabel lblDaysHeader;
    private JABSCheckBox[] cbDays;
    private JLabel lblAmountsHeader;
    /**
     * Public so callers can reach single rows; actionDestroy nulls the slots, and afterwards only
     * getValues and getValuesNoDayCheck check for null.
     */
    public JABSSpinField[] spFields;
    public JABSRedisplayField[] txtPrevAmounts;
    /**
     * Created only when hasRouteOpttcs is true, otherwise null; the methods that touch it check
     * the flag first, except setBtnText, which the constructor calls only when the flag is set.
     */
    public JABSButton[] btnTxt;
    public boolean hasRouteOpttcs = false;
    /**
     * Filled by setDays at index dayNumber - 1; slots for day numbers not passed in stay null.
     */
    private Day[] days;
    /**
     * When true, every amount field is enabled and getValues returns all seven rows, whatever the
     * checkboxes say.
     */
    private boolean amountsEnabled;
    /**
     * May be null; then the details callbacks only change button state.
     */
    private JStandardDeliveryHistory parent;

    private String absTooltipText = "";
    /**
     * When true, checkbox changes leave the amount fields and buttons alone and only fire the
     * selectedItem event.
     */
    private boolean splitCbQty = false;

    /**
     * The shorter constructors pass false for route options and null for the parent and the header
     * size.
     */
    public JVerticalDayAmounts(ArrayList allDbDays) {
        this(allDbDays, false, null);
    }

    public JVerticalDayAmounts(ArrayList allDbDays, boolean hasRouteOpttcs) {
        this(allDbDays, hasRouteOpttcs, null);
    }

    public JVerticalDayAmounts(ArrayList allDbDays, boolean hasRouteOpttcs, JStandardDeliveryHistory parent) {
        this(allDbDays, hasRouteOpttcs, parent, null);
    }

    /**
     * Build order matters: all arrays and components exist before setDays labels them, and layout,
     * setAmountsEnabled and addListener run last because each of them walks every row.
     */
    public JVerticalDayAmounts(ArrayList allDbDays, boolean hasRouteOpttcs, JStandardDeliveryHistory parent, Dimension headerDim) {
        super();
        this.parent = parent;
        days = new Day[7];
        lblDaysHeader = new JLabel("Head1");
        cbDays = new JABSCheckBox[7];
        lblAmountsHeader = new JLabel("Head2");
        spFields = new JABSSpinField[7];
        txtPrevAmounts = new JABSRedisplayField[7];
        this.hasRouteOpttcs = hasRouteOpttcs;
        if(hasRouteOpttcs){
            btnTxt = new JABSButton[7];
        }
        MyCBListener cbListener = new MyCBListener();
        MySPListener spListener = new MySPListener();

        for(int i = 0; i < 7; i++) {
            cbDays[i] = new JABSCheckBox();
            cbDays[i].addItemListener(cbListener);
            // Each checkbox gets its own anonymous listener, which still finds its row by
            // comparing the event source with all seven checkboxes.
            cbDays[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for(int j = 0; j < 7; j++) {
                        if(e.getSource() == cbDays[j]) {
                            actionCheckSelectedDays(j);
                        }
                    }
                }
            });
            spFields[i] = new JABSSpinField();
            spFields[i].setNotNull(false);
            spFields[i].addPropertyChangeListener(spListener);
            txtPrevAmounts[i] = new JABSRedisplayField();
            txtPrevAmounts[i].setPreferredSize(TINY_FIELD);
            if(hasRouteOpttcs){
                btnTxt[i] = new JABSButton();
            }
        }
        setDays(allDbDays);
        if(hasRouteOpttcs){
            setBtnText();
        }
        // Without headerDim both header labels keep their natural size.
        if(headerDim != null) {
            lblDaysHeader.setPreferredSize(headerDim);
            lblAmountsHeader.setPreferredSize(headerDim);
        }
        // Headers use 1 as their first grid coordinate and day row i uses i + 2, so rows appear in
        // array order below them.
        addComponent(lblDaysHeader, 1, 1);
        addFilledComponent(lblAmountsHeader, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        for(int i = 0; i < 7; i++) {
            addComponent(cbDays[i], i + 2, 1);
            addComponent(spFields[i], i + 2, 2);
            addComponent(txtPrevAmounts[i], i + 2, 3);
            if(hasRouteOpttcs){
                addComponent(btnTxt[i], (i+2),4);
            }
        }
        // The panel starts with amountsEnabled true, so all seven amount fields are enabled
        // regardless of their checkboxes until a caller switches it off.
        setAmountsEnabled(true);
        this.getAccessibleContext().setAccessibleName(res.getString("msgControl_for_all_days"));
        addListener();
    }

    public void setMinMaxValues(int min, int max) {
        for(int i = 0; i < 7; i++) {
            spFields[i].setMinMaxValues(min, max);
        }
    }

    /**
     * Empty here and called last by the constructor, once every component exists.
     */
    public void addListener(){
    }

    /**
     * Needs btnTxt, so it only works when hasRouteOpttcs is true; otherwise it throws
     * NullPointerException.
     */
    public void setBtnText(){
        for(int i = 0; i< 7; i++){
            btnTxt[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
            btnTxt[i].setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/3Dots.gif"));
        }
    }

    /**
     * Enables an amount field only for a ticked and enabled checkbox, ignoring amountsEnabled.
     * Hiding also hides the previous amounts, but showing does not bring them back;
     * setPrevAmountsVisible does that.
     */
    public void setAmountsVisible(boolean visible) {
        lblAmountsHeader.setVisible(visible);
        for(int i = 0; i < 7; i++) {
            spFields[i].setVisible(visible);
            if(cbDays[i].isSelected() && cbDays[i].isEnabled()){
                spFields[i].setEnabled(true);
            }
            else {
                spFields[i].setEnabled(false);
            }
            if(!visible) {
                txtPrevAmounts[i].setVisible(visible);
            }
        }
    }

    /**
     * Showing is refused while the amounts header is hidden, so previous amounts never appear
     * without the amounts column; hiding always applies.
     */
    public void setPrevAmountsVisible(boolean visible) {
        if(visible){
        if(!lblAmountsHeader.isVisible()) { return; }
        }
        for(int i = 0; i < 7; i++) {
            txtPrevAmounts[i].setVisible(visible);
        }
    }

    public void setDaysHeaderText(String daysHeaderText) {
        lblDaysHeader.setText(daysHeaderText);
    }

    public void setAmountsHeaderText(String amountsHeaderText) {
        lblAmountsHeader.setText(amountsHeaderText);
    }

    public void setNames(String name) {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setName(name+"Day_" + i);
            spFields[i].setName(name+"Amount_" + i);
            txtPrevAmounts[i].setName(name+"PrevAmount_" + i);

        }
    }

    /**
     * Every row is first reset to unticked, 0 and "0", so days missing from the list end up
     * cleared, and a null list only resets. Ticking a checkbox runs MyCBListener, which zeroes
     * that row's amount when the field is visible and splitCbQty is off, so the amount is set
     * after the tick. Example: day number 3 with amount 5 ticks cbDays[2], the listener writes 0,
     * then spFields[2] gets 5. A day number outside 1..7 throws ArrayIndexOutOfBoundsException.
     */
    public void setValues(ArrayList amountsPerDay) {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setSelected(false);
            spFields[i].setIntValue(0);
            txtPrevAmounts[i].setText("0");
        }
        if(amountsPerDay == null) { return; }
        Iterator it = amountsPerDay.iterator();
        while(it.hasNext()) {
            AmountPerDay amountday = (AmountPerDay)it.next();
            cbDays[amountday.getDayNumber() - 1].setSelected(true);
            spFields[amountday.getDayNumber() - 1].setIntValue(amountday.getAmount());
            // Enabled if the checkbox is usable and ticked, or if all amounts are enabled.
            spFields[amountday.getDayNumber() - 1].setEnabled((cbDays[amountday.getDayNumber() - 1].isEnabled() && cbDays[amountday.getDayNumber() - 1].isSelected()) || amountsEnabled);
            txtPrevAmounts[amountday.getDayNumber() - 1].setText(String.valueOf(amountday.getPreviousAmount()));
        }
    }

    /**
     * Ticks come from the first list and spin values from the second, matched only by day number,
     * so a day can get an amount without being ticked. Previous amounts stay "0".
     */
    public void setValues(ArrayList amountsPerDay, ArrayList maxOrderQty) {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setSelected(false);
            spFields[i].setIntValue(0);
            txtPrevAmounts[i].setText("0");
        }
        if(amountsPerDay != null) {
            Iterator it = amountsPerDay.iterator();
            while(it.hasNext()) {
                AmountPerDay amountday = (AmountPerDay)it.next();
                cbDays[amountday.getDayNumber() - 1].setSelected(true);
            }
        }
        if(maxOrderQty != null) {
            Iterator it = maxOrderQty.iterator();
            while(it.hasNext()) {
                AmountPerDay amountday = (AmountPerDay)it.next();
                spFields[amountday.getDayNumber() - 1].setIntValue(amountday.getAmount());
            }
        }
    }

    /**
     * Only adds to the selection; days already ticked stay ticked.
     */
    public void setSelectedValue(Day value) {
        for(int i = 0; i < 7; i++) {
            if(days[i].equals(value)) {
                cbDays[i].setSelected(true);
            }
        }
    }

    /**
     * Returns the Day of the lowest ticked index, or null when nothing is ticked.
     */
    public Day getSelectedValue() {
        for(int i = 0; i < 7; i++) {
            if(cbDays[i].isSelected()) {
                return days[i];
            }
        }
        return null;
    }
    
    /**
     * Reports whether the checkbox at index i is enabled, not whether it is ticked; any index
     * outside 0..6 gives false.
     */
    public boolean isDaySelected(int i) {
    	if( i<0 || i>=7)
    	    return false;
    	
    	return cbDays[i].isEnabled();
    }

    /**
     * A row is included if its checkbox is ticked or amountsEnabled is set. The previous amount is
     * parsed from the text field with 0 passed as the default. The null checks let this run after
     * actionDestroy, which then yields an empty list.
     */
    public ArrayList getValues() {
        ArrayList values = new ArrayList();
        for(int i = 0; i < 7; i++) {
            if((cbDays[i] != null && cbDays[i].isSelected()) || amountsEnabled) {
                if(spFields[i] != null) {
                    AmountPerDay amt = new AmountPerDay(days[i], spFields[i].getIntValue());
                    amt.setPreviousAmount(ABSUtil.toInt(txtPrevAmounts[i].getText(), 0));
                    values.add(amt);
                }
            }
        }
        return values;
    }

    /**
     * Returns all seven rows whatever the checkboxes or amountsEnabled say, without previous
     * amounts.
     */
    public ArrayList getValuesNoDayCheck() {
        ArrayList values = new ArrayList();
        for(int i = 0; i < 7; i++) {
            if(spFields[i] != null) {
                AmountPerDay amt = new AmountPerDay(days[i], spFields[i].getIntValue());
                values.add(amt);
            }
        }
        return values;
    }

    /**
     * Binds each Day to its row by day number and labels its checkbox with the Day's description
     * in the current language; without a code or description it falls back to the default locale's
     * short weekday name, indexed through ABSUtil.fromABSToJavaDayOfWeek. A null list changes
     * nothing, and rows not in the list keep their earlier Day and label.
     */
    public void setDays(ArrayList dbDays) {
        if(dbDays == null) { return; }
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        Iterator it = dbDays.iterator();
        while(it.hasNext()) {
            Day day = (Day)it.next();
            days[day.getDayNumber() - 1] = day;
            String dayText = (day.getCode(ABSSettings.getCurrentLanguage()) == null) ? null : day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
            if(dayText == null) {
                dayText = weekDays[ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber())];
            }
            cbDays[day.getDayNumber() - 1].setText(dayText);
        }

    }

    public void setEnabledDays(ArrayList enabledDays, boolean checkforActiveRouteStop, Date sdlDateActive, Date sdlDateInactive){
        setEnabledDays(enabledDays, checkforActiveRouteStop, sdlDateActive, sdlDateInactive, true);
    }
    
    public void setEnabledDays(ArrayList enabledDays, boolean checkforActiveRouteStop, Date sdlDateActive, Date sdlDateInactive, boolean deliverySchemeISActive) {
        setEnabledDays(enabledDays, checkforActiveRouteStop, sdlDateActive, sdlDateInactive, deliverySchemeISActive, false);
    }

    // checkforActiveRouteStop - the route stop dates are taken into account when deciding whether a day can be chosen
    // sdlDateActive / sdlDateInactive - validity period of the delivery scheme, used to test the route stop dates
    // keepOldValues - keeps the selection and amounts of days that stay enabled
    public void setEnabledDays(ArrayList enabledDays, boolean checkforActiveRouteStop, Date sdlDateActive, Date sdlDateInactive, boolean deliverySchemeISActive, boolean keepOldValues) {
        // A null list locks the panel: every checkbox unticked and disabled, every amount field
        // disabled; buttons are left as they were.
        if(enabledDays == null) {
            for(int i = 0; i < 7; i++) {
                cbDays[i].setSelected(false);
                cbDays[i].setEnabled(false);
                spFields[i].setEnabled(false);
            }
            return;
        }
        for(int i = 0; i < 7; i++) {
            // indexOf relies on Day.equals, and the route stops are read from the list's Day, not
            // from days[i].
            int idx = enabledDays.indexOf(days[i]);
            boolean enabled = (idx >= 0) && deliverySchemeISActive;
            if(checkforActiveRouteStop && enabled) {
                Date today = new java.sql.Date(System.currentTimeMillis());
                // maxDate is the later of scheme start and today, so for a scheme starting in the
                // future the stops are judged at its start.
                Date maxDate = (ABSUtil.compareSQLDates(sdlDateActive, today) > 0) ? sdlDateActive : today;
                boolean enableDay = false;
                ArrayList routeStops = ((Day)enabledDays.get(idx)).getRouteStops();
                if (routeStops != null){
                    Iterator it = routeStops.iterator();
                    while (it.hasNext()){
                        RouteStop rs = (RouteStop)it.next();
                        // First test: the stop is active on maxDate, which settles it. Second
                        // test: the stop overlaps the scheme period and ends no earlier than
                        // maxDate. Example with today day 10 and a scheme from day 15 to 30:
                        // maxDate is 15; a stop from day 20 to 25 fails the first test but passes
                        // the second; a stop from day 1 to 12 fails both. A day without route
                        // stops stays disabled.
                        if (ABSUtil.compareSQLDates(rs.getActiveDate(), maxDate) <=0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), maxDate) >= 0){
                            enableDay = true;
                            break;
                        }
                        else if(ABSUtil.compareSQLDates(rs.getInactiveDate(), sdlDateActive) >= 0 && ABSUtil.compareSQLDates(rs.getActiveDate(), sdlDateInactive) <= 0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), maxDate) >= 0) {
                            // route stop overlaps the scheme period and has not ended before maxDate
                            enableDay = true;
                        }
                    }
                }
                cbDays[i].setEnabled(enableDay);
            }
            else {
                cbDays[i].setEnabled(enabled);
            }
            int spValue = 0;            
            // Unticking a day that just became disabled fires MyCBListener, which zeroes its
            // amount; the saved value is written back only if the field ends up enabled.
            if (keepOldValues){
                spValue = spFields[i].getIntValue();   // save value, as it may be reset below
                cbDays[i].setSelected(cbDays[i].isEnabled() && cbDays[i].isSelected());
            }
            // Without keepOldValues a ticked checkbox stays ticked even when disabled, but its
            // amount field is then disabled unless amountsEnabled is set.
            spFields[i].setEnabled(amountsEnabled || (cbDays[i].isSelected() && cbDays[i].isEnabled()));
            if (keepOldValues && spFields[i].isEnabled()){
                spFields[i].setIntValue(spValue);   // recover the previous value
            }
            // Buttons follow the amount field's final state.
            if(hasRouteOpttcs){
                btnTxt[i].setEnabled(spFields[i].isEnabled());
            }
            
        }
    } 
    
    // like setEnabledDays(), but only enables the amount fields and leaves the day checkboxes untouched
    public void setEnabledAmounts(ArrayList enabledDays, boolean checkforActiveRouteStop, Date sdlDateActive, Date sdlDateInactive, boolean deliverySchemeISActive) {
        // The route-stop test matches setEnabledDays; neither amountsEnabled nor the buttons are
        // consulted or changed.
        if(enabledDays == null) {
            for(int i = 0; i < 7; i++) {
                spFields[i].setEnabled(false);
            }
            return;
        }
        for(int i = 0; i < 7; i++) {
            int idx = enabledDays.indexOf(days[i]);
            boolean enabled = (idx >= 0) && deliverySchemeISActive;
            if(checkforActiveRouteStop && enabled) {
                Date today = new java.sql.Date(System.currentTimeMillis());
                Date maxDate = (ABSUtil.compareSQLDates(sdlDateActive, today) > 0) ? sdlDateActive : today;
                boolean enableDay = false;
                ArrayList routeStops = ((Day)enabledDays.get(idx)).getRouteStops();
                if (routeStops != null){
                    Iterator it = routeStops.iterator();
                    while (it.hasNext()){
                        RouteStop rs = (RouteStop)it.next();
                        if (ABSUtil.compareSQLDates(rs.getActiveDate(), maxDate) <=0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), maxDate) >= 0){
                            enableDay = true;
                            break;
                        } 
                        else if(ABSUtil.compareSQLDates(rs.getInactiveDate(), sdlDateActive) >= 0 && ABSUtil.compareSQLDates(rs.getActiveDate(), sdlDateInactive) <= 0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), maxDate) >= 0) {
                            // route stop overlaps the scheme period and has not ended before maxDate
                            enableDay = true;
                        }
                    }
                }
                
                spFields[i].setEnabled(enableDay);
            }
            else {
                spFields[i].setEnabled(enabled);
            }
        }
    }
    
    /**
     * Amount fields follow the ticks only; amountsEnabled is not applied here.
     */
    public void setEnabledDaysAll() {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setEnabled(true);
            spFields[i].setEnabled(cbDays[i].isSelected() && cbDays[i].isEnabled());
        }
    }
    
    /**
     * Amount fields and buttons keep their current state.
     */
    public void setDisabledDaysAll() {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setEnabled(false);
        }
    }
    
    /**
     * Enables every amount field whatever its checkbox state; buttons are untouched.
     */
    public void setEnabledAmountDaysAll() {
        for(int i = 0; i < 7; i++) {
            spFields[i].setEnabled(true);
        }
    }
    
    public void setDisabledAll() {
        for(int i = 0; i < 7; i++) {
            spFields[i].setEnabled(false);
            if(hasRouteOpttcs){
                btnTxt[i].setEnabled(false);
            }
            cbDays[i].setEnabled(false);
        }
    }
    
    /**
     * Each checkbox that was ticked fires MyCBListener, which zeroes its amount when the field is
     * visible and splitCbQty is off.
     */
    public void setUncheckAll() {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setSelected(false);
        }
    }

    /**
     * Disabled checkboxes are skipped.
     */
    public void setSelectedDaysAll() {
        for(int i = 0; i < 7; i++) {
            if(cbDays[i].isEnabled()) {
                cbDays[i].setSelected(true);
            }
        }
    }

    /**
     * A null field becomes 0 when amounts are being enabled; in every other case the field is set
     * to null, so turning amounts off blanks all seven values.
     */
    public void setAmountsEnabled(boolean amountsEnabled) {
        this.amountsEnabled = amountsEnabled;
        for(int i = 0; i < 7; i++) {
            spFields[i].setEnabled(amountsEnabled || (cbDays[i].isSelected() && cbDays[i].isEnabled()) );
            if(amountsEnabled && spFields[i].getValue() == null) {
                spFields[i].setIntValue(0);
            }
            else {
                spFields[i].setValue(null);
            }
        }
    }

    /**
     * Does not call the superclass method and leaves previous-amount fields and buttons alone.
     * Since each checkbox was just set to enabled, its amount field ends up enabled only if
     * enabled is true and either amountsEnabled is set or the checkbox is ticked.
     */
    @Override
    public void setEnabled(boolean enabled) {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setEnabled(enabled);
            spFields[i].setEnabled(enabled && (amountsEnabled || (cbDays[i].isSelected() && cbDays[i].isEnabled())));
        }
    }

    /**
     * The data-entry contract is answered with fixed values: no field name or not-null text, not
     * required, a black not-null colour, and isFilled returning true.
     */
    @Override
    public void setFieldName(String fieldName) {
    }

    @Override
    public String getFieldName() {
        return null;
    }

    @Override
    public void setNotNullColor(Color notNullColor) {

    }

    @Override
    public Color getNotNullColor() {
        return Color.black;
    }

    @Override
    public void setNotNullText(String notNullText) {
    }

    @Override
    public String getNotNullText() {
        return null;
    }

    @Override
    public void setNotNull(boolean isNull) {
    }

    @Override
    public boolean isNotNull() {
        return false;
    }

    @Override
    public boolean isFilled() {
        return true;
    }

    /**
     * The stored text is only returned by getABSToolTipText; no component displays it.
     */
    @Override
    public void setABSToolTipText(String absTooltipText) {
        this.absTooltipText = absTooltipText;
    }

    @Override
    public String getABSToolTipText() {
        return absTooltipText;
    }

    /**
     * Copies the tip to checkboxes and amount fields, not to previous-amount fields or buttons.
     */
    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        for(int i = 0; i < 7; i++) {
            cbDays[i].setToolTipText(text);
            spFields[i].setToolTipText(text);
        }
    }

    /**
     * Unlike setValues, leaves amounts null and previous amounts empty. Unticking fires
     * MyCBListener, which may write 0, so setValue(null) has to follow it.
     */
    @Override
    public void clearField() {
        for(int i = 0; i < 7; i++) {
            cbDays[i].setSelected(false);
            spFields[i].setValue(null);
            txtPrevAmounts[i].setText("");
        }
    }

    /**
     * Checkboxes, amount fields and buttons are destroyed and their slots nulled; the
     * previous-amount fields stay in their array.
     */
    @Override
    public void actionDestroy() {
        for(int i = 0; i < 7; i++) {
            if(cbDays[i] != null) {
                cbDays[i].actionDestroy();
                cbDays[i] = null;
            }
            if(spFields[i] != null) {
                spFields[i].actionDestroy();
                spFields[i] = null;
            }
            if(hasRouteOpttcs){
                if(btnTxt[i] != null) {
                    btnTxt[i].actionDestroy();
                    btnTxt[i] = null;
                }
            }
        }
        JABSPresentationObject.destroyComponents(this);
    }    

    private class MyCBListener implements ItemListener {    
        @Override
        public void itemStateChanged(ItemEvent e) {
            for(int i = 0; i < 7; i++) {
                if(e.getSource() == cbDays[i]) {
                    if(spFields[i].isVisible() && !splitCbQty){
                        // Both ticking and unticking reset the amount to 0. The button is disabled
                        // first and re-enabled only when the amount field ends up enabled with
                        // route options on.
                        spFields[i].setEnabled((e.getStateChange() == ItemEvent.SELECTED) || amountsEnabled);
                        spFields[i].setIntValue(0);
                        actionEnableDetails(i, false);
                        if(spFields[i].isEnabled() && hasRouteOpttcs){
                            actionEnableDetails(i, true);
                        }
                    }
                    // Fires on every change, with or without the field update, because true and
                    // false always differ; listeners read the new state from the panel.
                    firePropertyChange("selectedItem", true, false);
                    return;
                }
            }
        }        
    }

    private class MySPListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent ev) {
            // Only non-null text changes count, and the literal "something" is ignored.
            if(!ev.getPropertyName().equals("text") || ev.getNewValue() == null || ev.getNewValue().equals("something")) { return; }
            // Sums all seven amounts, taking the event's new text for the changed field instead of
            // its getIntValue. Example: amounts 2, 0, 3 with the third field's text changing to 5
            // give 2 + 0 + 5 = 7. Non-numeric text makes Integer.parseInt throw
            // NumberFormatException.
            int newValue = 0;
            for(int i = 0; i < 7; i++) {
                if(spFields[i] != ev.getSource()) {
                    newValue += spFields[i].getIntValue();
                }
                else {
                    newValue += Integer.parseInt(ev.getNewValue().toString());
                    actionEnableDetails(i);
                }
            }
            // The old value -1 makes the event fire for any total except -1.
            firePropertyChange("text", Integer.valueOf(-1), Integer.valueOf(newValue));
        }
    }

    /**
     * Enables the row's button and asks the parent to refresh its amounts; without route options
     * nothing happens.
     */
    public void actionEnableDetails(int i){
        if(hasRouteOpttcs){
            btnTxt[i].setEnabled(true);
            if(parent != null)
                parent.setSDLAMounts();
        }
    }

    /**
     * Only forwards to the parent; buttons are not changed.
     */
    public void removeSDLD(int i){
        if(hasRouteOpttcs){
            if(parent != null)
                parent.removeSDLAMounts(i);
        }
    }

    /**
     * Sets the button without notifying the parent.
     */
    public void actionEnableDetails(int i, boolean enable){
        if(hasRouteOpttcs)
            btnTxt[i].setEnabled(enable);
    }

    /**
     * Called from each checkbox's action listener. Unticking asks the parent to drop that day's
     * amounts and disables the button; ticking only enables the button.
     */
    public void actionCheckSelectedDays(int i){
        if(hasRouteOpttcs){
            if(!cbDays[i].isSelected()){
                if(parent != null)
                    parent.removeSDLAMounts(i);
                btnTxt[i].setEnabled(false);
            }
            else{
                btnTxt[i].setEnabled(true);
            }
        }
    }
    
    public boolean isSplitCbQty() {
        return splitCbQty;
    }
    
    public void setSplitCbQty(boolean splitCbQty) {
        this.splitCbQty = splitCbQty;
    }
}
