/*
 * Shows one check box per Day record, loaded from the application server and sorted, and reports
 * which days are checked. When the current business unit's plant has the FLEXIBLEUSAGEDAYS module,
 * each box also gets a day combo. The combo is enabled and preset to the same day when the box is
 * checked, and cleared when it is unchecked, so a checked day can be mapped to another usage day.
 * A single listener keeps each combo in step with its box. Selections are read and written as
 * lists of Day objects or as maps of day IDs.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.forms.customer.DayComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This panel displays the complete list of Usage Days
 * and controls the selected Usage Days.
 */
public class JABSUsageDayPanel extends JPanel implements ABSDataEntryField
{
    /**
     * Index i matches cbDays[i], comboDays[i] and defaultDayCodes[i].
     */
    private Day []    days = null;
    private static String [] defaultDayCodes = new String[] { "MO","TU","WE","TH","FR","SA","SU"};
    private JCheckBox [] cbDays = new JCheckBox[7];
    private JABSComboBox [] comboDays = new JABSComboBox[7];
    private boolean hasModuleFlexibleUsageDays = false;
    /**
     * Stored as given by setTableDaysSelected and returned unchanged by getTableDaysSelected.
     */
    private ArrayList tableDaysSelected;

    public JABSUsageDayPanel()
    {
        super();
        try
        {
            // Any failure of this lookup leaves the flexible mode off, so no combos are built.
            hasModuleFlexibleUsageDays = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXIBLEUSAGEDAYS" ); 
            
        } catch( Exception e )
        {
            hasModuleFlexibleUsageDays = false;
            ExceptionHandler.handle( e );
        }
        enableEvents( AWTEvent.FOCUS_EVENT_MASK );
        // With combos the panel holds 14 components, and GridLayout with 7 rows computes (14 + 7 -
        // 1) / 7 = 2 columns, putting each combo beside its box.
        setLayout( new GridLayout( 7, 1, 2, 3 ) );

        List<Day> dbdays = null;
        if ( days == null )
        {
            try
            {
                // The loop below and most methods index days 0 to 6, so exactly seven Day records
                // are expected; a failed load goes to ExceptionHandler and leaves the array
                // unfilled.
                dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll( null, Day.class );
                Collections.sort( dbdays );
                Iterator <Day> it = dbdays.iterator();
                int index = 0;
                days = new Day[7];
                while ( it.hasNext() )
                {
                    days[index] = it.next();
                    index++;
                }
            }
            catch( Exception ex )
            {
                ExceptionHandler.handle(ex);
            }
        }

        MyCBListener cbListener = new MyCBListener();
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = new JCheckBox();
            cb.setSelected( false);
            cb.addItemListener( cbListener );
            DescriptionObject dObj = days[i].getCode( ABSSettings.getCurrentLanguage() );
            // Without a description in the current language, the label falls back to the code at
            // the same position, such as MO for index 0.
            String text = ( dObj == null ) ? defaultDayCodes[i] : dObj.getDescription();
            cb.setText( text );
            cb.setVerticalAlignment( SwingConstants.CENTER );
            cbDays[i] = cb;
            add( cbDays[i] );
            if ( hasModuleFlexibleUsageDays )
            {
                // Every combo offers all seven days and starts disabled; it shares the boxes'
                // listener, whose combo-specific branch handles only check box events.
                DayComboBox daycb = DayComboBox.createEmptyComboBox();
                ArrayList<Day> daysList = new ArrayList<Day>( Arrays.asList( days ) );
                daycb.populate( daysList );
                daycb.setEnabled( false );
                daycb.setPreferredSize( ABSGridBagPanel.SHORT_6_FIELD );
                daycb.addItemListener( cbListener );
                comboDays[i] = daycb;
                add( comboDays[i] );
            }
        }
    }

    public ArrayList <Day> getSelectedDaysValues()
    {
        ArrayList <Day> selectedValues = new ArrayList <Day> ();
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            if ( cb.isSelected() )
            {
                selectedValues.add( days[i] );
            }
        }
        return selectedValues;
    }

    /*
    * Returns null if the module for flexible Usage Days is not available.
    * Otherwise returns HashMap with every selected Usage Day.
    */
    public HashMap getSelectedUsageDaysValues()
    {
        if ( !hasModuleFlexibleUsageDays )
            return null;
        HashMap selectedValues = new HashMap();
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            if ( cb.isSelected() )
            {
                // For Monday checked with Wednesday chosen, the map holds Monday's ID mapped to
                // Wednesday's ID; a checked row with no choice is left out.
                Day selectedUsageDay = (Day)comboDays[i].getSelectedItem();
                if ( selectedUsageDay != null )
                    selectedValues.put( days[i].getID(), selectedUsageDay.getID() );
            }
        }
        return selectedValues;
    }

    public void setSelectedValues( ArrayList <Day> selectedValues )
    {
        if ( selectedValues == null )
            return;
        // Unchecking everything first means each box that ends up checked fires SELECTED, and the
        // listener then resets its combo to the row's own day.
        if ( hasModuleFlexibleUsageDays )
        {
            for( int i = 0; i < 7 ; ++i )
            {
                JCheckBox cb = cbDays[i];
                cb.setSelected( false );
            }
        }
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            cb.setSelected( selectedValues.indexOf( days[i] ) != -1 );
        }
    }

    /**
     * Keys are day IDs and values are chosen usage day IDs, both Long; comboDays entries exist
     * only in flexible mode, which this overload needs whenever a key matches.
     */
    public void setSelectedValues( HashMap selectedValues )
    {
        if ( selectedValues == null )
            return;
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            Long key = days[i].getID();
            cb.setSelected( selectedValues.containsKey( key ) );
            // Checking the box lets the listener preset the row's own day; the stored choice then
            // replaces it, using a Day built from the ID alone.
            if ( cb.isSelected() )
            {
                comboDays[i].setEnabled( isEnabled() );
                Long dayid = (Long)selectedValues.get( key );
                comboDays[i].setSelectedItem( new Day( dayid.longValue() ) );
            }
        }
    }

    /**
     * The check boxes follow the enabled flag; each combo is enabled only when the panel is
     * enabled and its check box is checked.
     */
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        for( int i = 0; i < 7 ; ++i )
        {
            cbDays[i].setEnabled( enabled );
            if ( hasModuleFlexibleUsageDays )
                comboDays[i].setEnabled( enabled && cbDays[i].isSelected() );
        }
    }

    /**
     * These ABSDataEntryField methods keep no state: setters discard their argument and getters
     * return null or false, so isFilled always reports false.
     */
    public void setFieldName( String fieldName )
    {

    }

    public String getFieldName()
    {
       return null;
    }

    public void setNotNullColor( Color notNullColor )
    {

    }

    public Color getNotNullColor()
    {
        return null;
    }

    public void setNotNullText( String notNullText ) {}

    public String getNotNullText()
    {
        return null;
    }

    public void setNotNull( boolean isNull ){}

    public boolean isNotNull()
    {
        return false;
    }

    public boolean isFilled()
    {
        return false;
    }

    public void clearField() {}
    public void actionDestroy() {}

    public void setABSToolTipText( String toolTip )
    {

    }

    public String getABSToolTipText()
    {
        return null;
    }

    public void setEnabledFields( ArrayList enabledDays )
    {
        for( int i = 0; i < 7 ; ++i )
        {
            JComponent comp = cbDays[i];
            // A box is enabled only when its Day is in the list, and a null list disables all
            // seven; combos are left as they are.
            comp.setEnabled( ( (enabledDays != null) && ( enabledDays.indexOf( days[i] ) != -1 ) ) );
        }
    }

    public void setTableDaysSelected( ArrayList tds )
    {
        tableDaysSelected = tds;
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            // Needs at least seven Boolean entries, entry i for days[i]; checking boxes here
            // triggers the listener like a click.
            cb.setSelected( ((Boolean)tableDaysSelected.get(i)).booleanValue() );
        }
    }

    public ArrayList getTableDaysSelected()
    {
        return tableDaysSelected;
    }

    private class MyCBListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent ie )
        { 
            if ( hasModuleFlexibleUsageDays )
            {
                // For a check box the item is the box itself; combo events carry a Day and go
                // straight to the property change.
                Object o = ie.getItem();
                if ( o instanceof JCheckBox )
                {
                    JCheckBox cb = (JCheckBox)o;
                    for( int i = 0; i < 7 ; ++i )
                    {
                        if ( cb == cbDays[i] )
                        {
                            comboDays[i].setEnabled( ie.getStateChange() == ItemEvent.SELECTED );
                            // A checked row's combo becomes required and is preset to index i, the
                            // row's own day, since both follow the sorted days; it is then
                            // disabled again if the panel is disabled.
                            comboDays[i].setNotNull( comboDays[i].isEnabled() );
                            if ( comboDays[i].isEnabled() )
                                comboDays[i].setSelectedIndex( i );
                            comboDays[i].setEnabled( comboDays[i].isEnabled() && isEnabled() );
                            if ( ie.getStateChange() == ItemEvent.DESELECTED )
                                comboDays[i].setSelectedItem( null );
                        }
                    }
                }
            }
            // Old and new values differ, so listeners hear every item event from boxes and combos.
            firePropertyChange( "selectedItem", true, false );
        }
    }

    /**
     * Fails when a checked row has no combo choice; without the module every selection passes.
     */
    public boolean validateSelectedUsageDaysValues()
    {
        if ( !hasModuleFlexibleUsageDays )
            return true;
        for( int i = 0; i < 7 ; ++i )
        {
            JCheckBox cb = cbDays[i];
            if ( cb.isSelected() && ( comboDays[i].getSelectedItem() == null ) )
                return false;
        }
        return true;
    }

}
