/*
 * Shows, for one delivery day, which route the customer's stops on that day belong to, and keeps
 * the form's current CustomerDeliverySchemePerWeek in step with route edits. The ">>" button opens
 * an AvailableRoutesForCustomer window, which is given the parent form's customer, the selected
 * delivery scheme, this day and this field. setRoutes derives the distinct routes and the display
 * text. clearRoutes removes this day's stops and keeps what undoClearRoutes needs to restore them.
 * setRoutesForCustomer swaps only this day's stops in the scheme's full stop list. The parent must
 * be a JCustomerDeliveryScheme, because several methods cast to it.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;

public class RouteForCustomerField extends javax.swing.JPanel implements ABSDataEntryField
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
    JABSRedisplayField txtField;
    javax.swing.JButton btnChoose;
    JABSPresentationObject parentDataEntryForm;
    Customer customer;
    Day day;    //this is delivery day for which this class displays route/stop
    /**
     * RouteStop list shown for this day. It is null rather than empty when there are no stops,
     * because setRoutes resets an empty list to null.
     */
    ArrayList routes = null;
    /**
     * Distinct Route objects taken from routes by setRoutes, in the order they were first seen.
     * They drive the display text and isMultipleRoute.
     */
    ArrayList myRoutes = null;
    /**
     * True only from clearRoutes until the next setRoutes call, so undoClearRoutes works only
     * directly after a clear.
     */
    boolean clearRoutes = false;
    private String absToolTipText = null;
    /**
     * Stop list held just before clearRoutes, which undoClearRoutes puts back.
     */
    ArrayList prevRoutes = null;
    /**
     * Stops whose flag clearRoutes changed from 'U' to 'D', so that an undo can set exactly those
     * back to 'U'.
     */
    ArrayList flaggedStops = new ArrayList();
    AvailableRoutesForCustomer frame;
    DeliverySchemeComboBox forDSchemeCombo;
    boolean hasInitialOnlyInactiveRouteStops;

    /**
     * Errors while building the child components go to ExceptionHandler instead of propagating, so
     * a failed build leaves a partly built panel.
     */
    public RouteForCustomerField( final JABSPresentationObject parentDataEntryForm, Day day , DeliverySchemeComboBox dSchemeCombo )
    {              
        this.parentDataEntryForm = parentDataEntryForm;
        this.day = day;
        this.forDSchemeCombo = dSchemeCombo;      
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Places the text field and the ">>" button side by side in a left-aligned FlowLayout with no
     * gaps.
     */
    private void jbInit() 
    {
        txtField = new JABSRedisplayField();
        txtField.setPreferredSize(new Dimension(245, 19));
        btnChoose = new JButton();
        btnChoose.setText(">>");
        btnChoose.setFont(new Font(ABSSettings.getABSFontName(),Font.BOLD,8));
        btnChoose.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e)
            {
                actionChooseRoute();
            }
        });
        btnChoose.setPreferredSize(new Dimension(45, 23));
        btnChoose.setFocusPainted(false);
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(txtField);
        add(btnChoose);        
    }

    /**
     * The button stays disabled while the chooser window is up, and isEnabled still reports true
     * for that time. Any earlier window is destroyed and disposed first, so each field owns at
     * most one chooser. The customer is re-read from the parent on every press, so the window sees
     * the customer currently loaded.
     */
    public void actionChooseRoute()
    {     
        btnChoose.setEnabled(false);
        customer = ((JCustomerDeliveryScheme) this.parentDataEntryForm).getCustomer();
        if(frame != null)
        {
            frame.actionDestroy();
            frame.dispose();
        }
        frame = new AvailableRoutesForCustomer(parentDataEntryForm.getAccessLevel(), day, customer, (DeliveryScheme) forDSchemeCombo.getSelectedItem(), this, parentDataEntryForm);
        frame.pack();
        centerDialog(frame);
        frame.setVisible(true);

        frame.setVisible(true);        
    }
    
    public void enableField()
    {
        // The button is enabled only when the parent form has this delivery day ticked. The day ID
        // is cast to int for that lookup.
        btnChoose.setEnabled(((JCustomerDeliveryScheme)parentDataEntryForm).isDayChecked((int)day.getID()));
    }

    /**
     * Returns whether the field may close. While the chooser is still visible it answers with the
     * chooser's own decision; once hidden, the chooser is destroyed and closing is allowed.
     */
    public boolean actionClose()
    {
        //if frame is null then AvailableRoutes dialog has not been shown up
        //in that case there is no need to check for if routes have been changed
        if(frame == null)
        {
            return true;
        }
        if(frame.isVisible())        
            return frame.actionClose();                    
        else
        {
            frame.actionDestroy();
            return true;
        }
    }

    /**
     * Clamps the window size to the screen, then places it in the middle. Example: a 1280x1024
     * screen and a 600x400 window give location (340, 312). A window larger than the screen lands
     * at offset 0 on that axis.
     */
    public void centerDialog(JFrame dummyFrame)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = dummyFrame.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;
        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;
        dummyFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * The data-entry contract is met with fixed answers: this field never asks for a not-null
     * value and always counts as filled, so form-level required checks never stop on it.
     */
    public String getFieldName()
    {
        return null;
    }

    public String getNotNullText()
    {
        return null;
    }

    public boolean isNotNull()
    {
        return false;
    }

    public boolean isFilled()
    {
        return true;
    }



    public void setFieldName(String fieldName)
    {
    }

    public void setNotNull(boolean isNull)
    {
    }
    
    public void setNotNullText(String notNullText)
    {
    }

    public void setNotNullColor(Color notNullColor)
    {
    }

    public Color getNotNullColor()
    {
        return null;
    }

    public void setABSToolTipText(String absToolTipText)
    {
        this.absToolTipText = absToolTipText;
    }

    public String getABSToolTipText()
    {
        return this.absToolTipText;
    }

    /**
     * Clearing goes through setRoutes(null), which blanks the text, resets the undo state and
     * fires a change only if stops were shown.
     */
    public void clearField()
    {
        setRoutes(null);
    }

    public ArrayList getRoutes()
    {
        return this.routes;
    }

    public ArrayList getPrevRoutes()
    {
        return this.prevRoutes;
    }

    public Day getDay()
    {
        return this.day;
    }

    /**
     * Compares the two lists position by position, on each stop's Route only. Example: [R1 stop 3]
     * and [R1 stop 5] count as the same, while [R1, R2] and [R2, R1] do not. Two nulls match; a
     * null and a non-null list never match.
     */
    public boolean sameRoutes(ArrayList newRoutes)
    {
        if(newRoutes == null && routes == null)
            return true;
        if(routes == null)
            return false;
        if(newRoutes == null)
            return false;

        if(routes.size() != newRoutes.size())
        {
            return false;
        }

        Iterator it1 = routes.iterator();
        Iterator it2 = newRoutes.iterator();
        while(it1.hasNext())
        {
            RouteStop oldStop = (RouteStop) it1.next();
            RouteStop newStop = (RouteStop) it2.next();

            if(!oldStop.getRoute().equals(newStop.getRoute()))
                return false;
        }

        return true;
    }


    /**
     * Any set ends the undo window opened by clearRoutes. A "text" property change fires only when
     * the sequence of routes differs from what is shown, so listeners ignore stop-only changes.
     */
    public void setRoutes(ArrayList newRoutes)
    {
        clearRoutes = false;
        prevRoutes = null;
        if(!this.sameRoutes(newRoutes))
            this.firePropertyChange("text", "", "ceva");
        
        this.routes = newRoutes;
        int numberOfRoutes = 0;

        // Duplicates are detected through contains, that is Route.equals. Example: stops on R1, R1
        // and R2 give two routes.
        myRoutes = new ArrayList();
        if(this.routes != null)
        {
            Iterator it = routes.iterator();
            while(it.hasNext())
            {
                RouteStop rs = (RouteStop) it.next();
                if(!myRoutes.contains(rs.getRoute()))
                {
                    myRoutes.add(rs.getRoute());
                }
            }
        }
        // One route shows its number and description. No routes shows blank text and resets routes
        // to null, so an empty list is stored the same way as null. Several routes show the
        // bundle's "multiple" label.
        if( myRoutes != null && myRoutes.size() == 1 )
        {
            Route r = (Route) myRoutes.get(0);
            txtField.setText(String.valueOf(r.getRouteNumber()), r.getDescription());
        }
        else if( myRoutes.size() == 0 )
        {
            txtField.setText("");
            routes = null;
        }
        else
        {
            txtField.setText("<" + res.getString("lblMultiple") + ">");            
        }
        //If more than one stop exists for this route and only one route
        //comboBox for Stop field for this route is enabled
        //This needs to be managed by JCustomerDeliveryScheme class
        ((JCustomerDeliveryScheme)parentDataEntryForm).enableDisableStopnrFields();
    }

    /**
     * Removes this day's stops from the scheme list first. When the parent's mode is 2 and stops
     * were shown, each stop flagged 'U' is flagged 'D' and recorded. All of the stops, including
     * ones with other flags, are then put back into the scheme list, so the deletions are carried
     * in the saved object.
     */
    public void clearRoutes()
    {
        setRoutesForCustomer(null);

        clearRoutes = true;
        prevRoutes = this.routes;
        flaggedStops.clear();
        if(prevRoutes != null && parentDataEntryForm.getMode() == 2)
        {
            ArrayList newRoutes = new ArrayList();
            Iterator it = routes.iterator();
            while(it.hasNext())
            {
                RouteStop rs = (RouteStop) it.next();
                if(rs.getDbFlag() == 'U')
                {
                    rs.setDbFlag('D');
                    flaggedStops.add(rs);
                }
                newRoutes.add(rs);
            }
            setRoutesForCustomer(newRoutes);
        }        
        
        // Fires a change only when there were stops to clear, so clearing an empty field stays
        // silent.
        if(routes != null && routes.size() > 0)
            this.firePropertyChange("text", "", "ceva");
        // The shown list is dropped here, but prevRoutes still holds it for an undo.
        this.routes = null;
        txtField.setText("");        
    }

    /**
     * Sets the recorded 'D' flags back to 'U' and restores the scheme list before calling
     * setRoutes. That order matters because setRoutes nulls prevRoutes, so calling it first would
     * pass null to setRoutesForCustomer.
     */
    public void undoClearRoutes()
    {
        if(clearRoutes && prevRoutes != null)
        {
            Iterator it = flaggedStops.iterator();
            while(it.hasNext())
                ((RouteStop) it.next()).setDbFlag('U');
            flaggedStops.clear();
            setRoutesForCustomer(prevRoutes);
            setRoutes(prevRoutes);
        }
    }

    /**
     * Rebuilds the scheme's full stop list. It keeps every stop whose route is driven on another
     * day, then appends newRoutes. Passing null therefore just removes this day's stops. Return
     * routes are retargeted by updateReturnRoute before the filtering.
     */
    public void setRoutesForCustomer(ArrayList newRoutes)
    {

        //Need to remove all saved routeStops for this delivery day and put newly selected ones


        if(this.customer == null)
        {
            // The customer is fetched lazily here, because this can run before the chooser button
            // was ever pressed.
            this.customer = ((JCustomerDeliveryScheme)parentDataEntryForm).getCustomer();
        }

        
        CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) ((JCustomerDeliveryScheme)parentDataEntryForm).getCurrentObject();
        ArrayList allRoutes = cdsw.getAllRoutes();

        ArrayList allRoutesUpdated = new ArrayList();
        allRoutes = updateReturnRoute(allRoutes, newRoutes);
        if(allRoutes != null)
        {
            Iterator itAllRoutes = allRoutes.iterator();

            while(itAllRoutes.hasNext())
            {
                RouteStop rs = (RouteStop) itAllRoutes.next();
                if(rs.getRoute().getDrivingDay().getID() != this.day.getID())
                    allRoutesUpdated.add(rs);
            }
        }
        if(newRoutes != null)
            allRoutesUpdated.addAll(newRoutes);

        cdsw.setAllRoutes(allRoutesUpdated);

        
    }

    /**
     * for a delivery point, one of the routes may have restriction - ie
     * it will not be served by its route but by a return route. For these routes
     * two fields are interested: delivery point and return route. See which one of the
     * routes which has been changed is it. Also put in order to update the route
     * that has not been changed to be the new DeliveryRoute and not the old one 
     * anymore
     * 
     */
    public ArrayList updateReturnRoute(ArrayList customerRSlist, ArrayList newRS)
    {
        // Returns the input list unchanged unless both lists are non-empty, customerRSlist holds
        // exactly one 'D' stop, newRS holds exactly one 'I' stop, and both of those stops' routes
        // run on the same driving day. Otherwise it returns a new list of the same stop objects,
        // with matching return routes changed in place.
        if(customerRSlist == null || newRS == null || customerRSlist.isEmpty() || newRS.isEmpty())
        {
            return customerRSlist;
        }
        ArrayList customerRSlistUpdated = new ArrayList();
        RouteStop rsMarkedForDelete = getRouteByFlagValue(customerRSlist, 'D');
        RouteStop rsMarkedForInsert = getRouteByFlagValue(newRS, 'I');
        if(rsMarkedForDelete == null  || rsMarkedForInsert == null)
        {
            return customerRSlist;
        }
        if(rsMarkedForDelete.getRoute().getDrivingDay().getID()  !=  rsMarkedForInsert.getRoute().getDrivingDay().getID() )
        {
            //we changed the current field for a delivery day other than this
            return customerRSlist;
        }
        Iterator it = customerRSlist.iterator();
        while(it.hasNext())
        {
            RouteStop rs = (RouteStop) it.next();
            // Delivery points are compared by reference, not by equals. A stop matches when its
            // return route has the same ID as the deleted stop's route and it shares that stop's
            // delivery point object, or both have none.
            if(rs.getReturnRoute().getID() == rsMarkedForDelete.getRoute().getID()
                    && ( (rs.getDeliveryPoint() == null && rsMarkedForDelete.getDeliveryPoint() == null)
                    || (rs.getDeliveryPoint() == rsMarkedForDelete.getDeliveryPoint()))
                                                                                        )                    
            {
                //update the return route
                rs.setReturnRoute(rsMarkedForInsert.getRoute());
            }
            customerRSlistUpdated.add(rs);
        }
        return    customerRSlistUpdated;
    }

    /**
     * Returns the stop with the given flag only when exactly one stop carries it. Example: flags
     * [U, D, D] searched for 'D' give null, as does a list with no 'D' at all.
     */
    public RouteStop getRouteByFlagValue(ArrayList data, char dbFlag)
    {
        RouteStop markedRs = null;
        int numberOfMarkedRS = 0;
        Iterator it = data.iterator();
        while(it.hasNext())
        {
            RouteStop rs = (RouteStop) it.next();
            if(rs.getDbFlag() == dbFlag)
            {
                markedRs = rs;
                numberOfMarkedRS ++;
            }
        }
        if(numberOfMarkedRS == 1)
            return markedRs;
        else
            return null;
    }

    /**
     * True only when the shown stops span more than one distinct route.
     */
    public boolean isMultipleRoute()
    {
        if(myRoutes == null)
            return false;
        if(myRoutes.size() > 1)
            return true;
        else
            return false;
    }

    /**
     * True when several stops all lie on a single route, the case in which the parent enables the
     * stop fields.
     */
    public boolean isMultipleStop()
    {
        if(routes == null)
            return false;
        if(routes.size() > 1 && myRoutes.size() == 1)
            return true;
        else
            return false;
    }

    /**
     * A stop number exists only when exactly one stop is shown; an empty, null or multi-stop list
     * gives -1.
     */
    public int getStopNumber()
    {
        if(routes == null || routes.size() > 1 || routes.size() == 0)
        {
            return -1;
        }
        else
        {
            return ((RouteStop) routes.get(0)).getStopNumber();
        }
    }

    public void setEnabled(boolean enabled)
    {
        txtField.setEnabled(enabled);
        btnChoose.setEnabled(enabled);        
    }
    /**
     * Also reports enabled while the chooser window is visible, because actionChooseRoute disables
     * the button for that time.
     */
    public boolean isEnabled()
    {
        return btnChoose.isEnabled() || ( frame != null && frame.isVisible()) ;
    }

    /**
     * The result of actionClose is ignored, and the chooser is destroyed in every case.
     */
    public void actionDestroy()
    {
        actionClose();        
        if(frame != null)            
            frame.actionDestroy();
        
    }
    
    /**
     * Fires "text" with differing old and new values, so listeners react even though the route
     * list itself did not change.
     */
    public void firePropertyChangedManually()
    {
        this.firePropertyChange("text", "", "deliveryPoint");
    }
}
