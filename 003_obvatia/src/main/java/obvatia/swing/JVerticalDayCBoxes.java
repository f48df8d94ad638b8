/*
 * Shows seven mutually exclusive radio buttons under a header label and lets one Day be picked
 * from them. setDays fills a seven-slot Day array and labels each button, using the slot given by
 * the day's number minus one. setSelectedValue, getSelectedValue and setEnabledDays then match
 * buttons to Days by that same index. Any state change of a button is reported to listeners as a
 * "text" property change. The data-entry interface methods are mostly empty or return fixed
 * values.
 */
package obvatia.swing;

import obvatia.bl.customer.Day;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

/**
 * This class shows a JPanel with 7 radio buttons, one per day, labelled with abbreviated day names.
 * 
 */
public class JVerticalDayCBoxes extends ABSGridBagPanel implements ABSDataEntryField {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

    // The header
    private JLabel lblDaysHeader;
    // One radio button per day
    private JABSRadioButton []rbDays;
    private ButtonGroup buttonGroup;

    /**
     * Holds the Day shown by each button, at the same index as rbDays; a slot stays null until
     * setDays supplies a Day with that number.
     */
    private Day [] days;

    private boolean amountsEnabled;

    private String absTooltipText = ""; //default empty

    /**
     * Constructor
     * @param allDbDays ArrayList
     */
    public JVerticalDayCBoxes(ArrayList allDbDays) {

        // The array must exist before setDays runs at the end of the constructor, because setDays
        // writes into it and labels buttons that are also created first.
        days = new Day[7];

        // create the label and radio buttons
        lblDaysHeader = new JLabel("Head1");
        rbDays = new JABSRadioButton[7];
        
        MyRBListener rbListener = new MyRBListener();
        buttonGroup = new ButtonGroup();
        
        // The listener and the group are shared by all seven buttons, so selecting one deselects
        // the others and each change fires the property event.
        for (int i = 0; i < 7; i++) {
            rbDays[i] = new JABSRadioButton();
            rbDays[i].addItemListener(rbListener);
            buttonGroup.add(rbDays[i]);
        }

        // A null list leaves the buttons with no text and every day slot empty.
        setDays(allDbDays);

        // put the label and radio buttons in the grid
        addComponent(lblDaysHeader,1,1);
        // The header sits at position 1 and the buttons take positions 2 to 8 in day order.
        for (int i = 0; i < 7; i++) 
            addComponent(rbDays[i],i+2,1);

        getAccessibleContext().setAccessibleName(res.getString("msgControl_for_all_days"));

    }

    
    public void setDaysHeaderText (String daysHeaderText) {

      lblDaysHeader.setText(daysHeaderText);
    }


    /**
     * Fires a "text" property change whenever a radio button changes state.
     */
    private class MyRBListener implements ItemListener{
        @Override
        public void itemStateChanged(ItemEvent e) {
              // The old and new values differ, so listeners are always notified. One click in the
              // group can change two buttons and send two events.
              JVerticalDayCBoxes.this.firePropertyChange("text", true, false);
        }
    }

    
    public void setSelectedValue(Day value) {
    
        // Days are compared with equals against every slot, so every slot must be filled first. An
        // empty slot throws NullPointerException here, and a value matching no slot selects
        // nothing.
        for (int i = 0; i < 7; i++) {
          if (days[i].equals(value)) 
            rbDays[i].setSelected(true);
        }
    }


    public Day getSelectedValue() {

        // Returns the first selected button's Day, or null when nothing is selected.
        for (int i = 0; i < 7; i++) {
          if (rbDays[i].isSelected()) 
            return days[i];
        }

        return null;
    }

    
    public void setDays (ArrayList dbDays) {

        if (dbDays == null) return;
        
         String[] weekDays = new DateFormatSymbols().getShortWeekdays();

         for (Iterator it = dbDays.iterator(); it.hasNext();) {

            Day day = (Day) it.next();
            // Day numbers must be 1 to 7. For example, day 3 goes to index 2, and a number outside
            // that range throws ArrayIndexOutOfBoundsException.
            days[day.getDayNumber()-1] = day;

            // The description in the current language is preferred. The locale's short weekday
            // name is the fallback, and that array is indexed from Calendar.SUNDAY, so the
            // converted number must be 1 to 7.
            String dayText = 
                    (day.getCode(ABSSettings.getCurrentLanguage()) == null) ? null : 
                    day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
            
            if (dayText == null) 
                dayText = weekDays[ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber())];
        
            rbDays[day.getDayNumber()-1].setText(dayText);
            
        }
        
    }

    public void setEnabledDays (ArrayList enabledDays) {

        // A null list clears the selection and disables all buttons. Otherwise each button is
        // enabled only if its Day is in the list, and the first enabled one is selected.
        if (enabledDays == null) {

            buttonGroup.clearSelection();
            for (int i = 0; i < 7; i++) {

                rbDays[i].setSelected(false);
                rbDays[i].setEnabled(false);
            }
            return;
        }

        for (int i = 0; i < 7; i++) {

          // contains uses equals, so the list must hold Days equal to those given to setDays.
          rbDays[i].setEnabled(enabledDays.contains(days[i]));

        }

        for (int i = 0; i < 7; i++) {
            
          if (rbDays[i].isEnabled()) {
              
              rbDays[i].setSelected(true);
              break;
          }
        }
    }

    @Override
    public void setEnabled (boolean enabled) {

      for (int i = 0; i < 7; i++) 
        rbDays[i].setEnabled(enabled);
    }

    /**
     * The data-entry hooks keep no state: isFilled always reports true, isNotNull false, the
     * not-null colour is black and the field name is null.
     */
    @Override
    public void setFieldName (String fieldName) {
   
    }

    @Override
    public String getFieldName() {
        return null;
    }

    @Override
    public void setNotNullColor (Color notNullColor) {

    }

    @Override
    public Color getNotNullColor() {
      return Color.black;
    }

    @Override
    public void setNotNullText (String notNullText) {

    }

    @Override
    public String getNotNullText() { return null; }

    @Override
    public void setNotNull (boolean isNull) {
    
    }
    @Override
    public boolean isNotNull() {
      return false;
    }


    @Override
    public boolean isFilled() { return true; }



    /**
     * Sets the ABS tooltip text.
     *
     * @param    absTooltipText         a  String
     *
     */
    @Override
    public void setABSToolTipText(String absTooltipText) {

        this.absTooltipText = absTooltipText;
    }


    /**
     * Returns the ABS tooltip text.
     *
     * @return  a  String
     *
     */
    @Override
    public String getABSToolTipText() {

        return absTooltipText;
    }

    @Override
    public void setToolTipText (String text) {

        super.setToolTipText(text);
        for (int i = 0; i < 7; i++)
          rbDays[i].setToolTipText(text);
    }
    
    @Override
    public void clearField() {
        
        // The group's selection is cleared as well as each button, since a button in a ButtonGroup
        // is deselected through the group.
        buttonGroup.clearSelection();
        for (int i = 0; i < 7; i++)
          rbDays[i].setSelected(false);        
    }
    
    @Override
    public void actionDestroy () {
        
    }    
    
}
