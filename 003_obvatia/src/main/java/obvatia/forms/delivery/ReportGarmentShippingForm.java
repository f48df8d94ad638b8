/*
 * Collects a delivery date plus optional route and customer ranges, checks them, and prints or
 * previews the garment shipping report on a background thread. initializeMainPanel builds the
 * controls and wires their listeners, then fillDefaults starts both ranges in "all" mode.
 * Unticking an "all" box enables that range's controls, and changing the date forces the route
 * range back to "all" because the offered routes depend on the weekday. actionOk validates the
 * inputs, turns each "all" choice into a wide numeric range and copies the values into a MyThread.
 * That thread's run method loads the language and weekday, sets the report parameters and sends
 * the report to print or preview.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * 
 * Form with options for filtering by customer or route.
 *
 */
public class ReportGarmentShippingForm extends ABSReportFormSelectionDialog
{
    /**
     * Assigned only in initializeMainPanel, so the title lookup in the constructor depends on that
     * method having already run; because this field has no initializer, a value set during the
     * superclass constructor is not overwritten once it returns.
     */
    ABSResourceBundle res;
    
    /*
     * Main Fields.
     */
    JABSFaddingLabel lblMainSelection;
    
    private JLabel lblDeliveryDate;
    private JABSDateField dfDeliveryDate;
    private JABSRedisplayDate rdDeliveryDate;
    
    private JLabel lblFromRoute, lblToRoute;
    private RouteComboBox cmbFromRoute, cmbToRoute;
    private JABSCheckBox cbAllRoutes;
    
    private JLabel lblFromCustomer, lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    
    private JABSFaddingLabel lblMiscellaneousSelection;

    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    
    /**
     * The initializer runs after the superclass constructor and before the constructor body reads
     * the server setting, so if that read throws, the flag stays false.
     */
    private boolean scanByRoute = false;
    
    /**
     * Used both as the key for the saved print configuration that decides the preview default and
     * as the report file that MyThread renders.
     */
    private static final String reportName = "GarmentShipping.rpt";

    public ReportGarmentShippingForm(Frame f) throws Exception
    {
        super(f);
        
        setTitle(res.getString("lblTitle"));
        
        try
        {
            scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
        }
        catch (Exception e)
        {
            // A failed setting read is reported but does not stop the dialog from being built.
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * When disabling, clears both selections so no stale range is shown; when enabling, picks the
     * first route in the from box and the last in the to box, so the range starts out covering
     * every listed route.
     */
    private void setRouteSelectionEnabled(boolean enabled)
    {
        if(!enabled)
        {
            // Clearing the from box fires its action listener, which also copies null into the to
            // box.
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
        }
        
        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);
        if(enabled)
        {
            // Order matters: selecting in the from box fires its listener, which copies the same
            // route into the to box, so the to box must be set afterwards or the range would cover
            // only one route.
            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }
    
    private void refreshRouteComboboxes()
    {
        // Loads the Day matching the weekday of the chosen delivery date and reloads both route
        // lists for it; if the lookup throws or returns nothing, both boxes are refreshed with -1L
        // instead of a day.
        Date deliveryDate = dfDeliveryDate.getSQLDate();
        Day d = null;
        
        try
        {
            d = (Day)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(ABSUtil.getABSDayOfWeek(deliveryDate),Day.class);
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        if(d == null)
        {    
            //refresh the combo so the routes display
            cmbFromRoute.refresh(-1L);
            cmbToRoute.refresh(-1L);
        }
        else
        {
            //refresh the combo so the routes display
            cmbFromRoute.refresh(d);
            cmbToRoute.refresh(d);
        }
        
        // As in setRouteSelectionEnabled, the from box is set first because its listener
        // overwrites the to box; the size check keeps an empty list from being given index -1.
        cmbFromRoute.setSelectedIndex(0);
        if(cmbToRoute.getModel().getSize() >= 1)
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
            
    }
    
    /**
     * Changes only the enabled state and, when disabling, clears the contents; unlike the routes,
     * there is no default range to select when enabling.
     */
    private void setCustomerSelectionEnabled(boolean param)
    {
        if(!param)
        {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        
        srfFromCustomer.setEnabled(param);
        srfToCustomer.setEnabled(param);
    }
    
    /**
     * Both ranges start in "all" mode, which actionOk turns into the widest numeric bounds.
     */
    private void fillDefaults()
    {
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        
        cbAllRoutes.setSelected(true);
        setRouteSelectionEnabled(false);
    }
    
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportGarmentShippingForm_Res");
        
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));
        
        lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
        dfDeliveryDate = new JABSDateField();
        dfDeliveryDate.setNotNull(true);
        rdDeliveryDate = new JABSRedisplayDate();
        rdDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdDeliveryDate.setRedisplayFor(dfDeliveryDate);
        // A new date can change which routes the weekday offers, so a chosen route range could be
        // stale; ticking "all" and disabling the boxes avoids sending it.
        dfDeliveryDate.addDateChangeListener(new DateChangeListener()
        {
            /* If the date changes, reset the route selection.
             */
            public void dateChanged(DateChangeEvent e)
            {
                cbAllRoutes.setSelected(true);
                setRouteSelectionEnabled(false);
            }
            
        });
        
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        cmbFromRoute = RouteComboBox.createComboBox();
        cmbFromRoute.setNotNull(true);
        cmbFromRoute.setOptimiseCombo(false);
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Keeps the to route equal to the from route whenever the from box changes, so picking one
        // route gives a one-route range and only a wider range needs the to box changed.
        cmbFromRoute.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
            }
        });
        
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));
        cmbToRoute = RouteComboBox.createComboBox();
        cmbToRoute.setNotNull(true);
        cmbToRoute.setOptimiseCombo(false);
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        cbAllRoutes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The superclass helper switches the two boxes, then the lists are reloaded for
                // the current date; since the reload selects first and last, the selection is
                // cleared again below when "all" is ticked.
                setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
                refreshRouteComboboxes();
                
                if(cbAllRoutes.isSelected())
                {
                    //clear the route selection
                    cmbFromRoute.setSelectedItem(null);
                    cmbToRoute.setSelectedItem(null);
                }
                
            }
        });
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // A saved print configuration for this report and workstation decides whether preview
        // starts ticked; without one, preview is ticked.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportGarmentShipping", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbSelections.setSelected(true);
        
        mainPanel = new ABSGridBagPanel();
        
        //Main Panel Components
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        
        mainPanel.addComponent(lblDeliveryDate, 2, 1);
        mainPanel.addComponent(dfDeliveryDate, 2, 2, 1, 1);
        mainPanel.addComponent(rdDeliveryDate, 2, 3, 2, 1);
        
        mainPanel.addComponent(lblFromCustomer, 3, 1);
        mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 3, 5);
        mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 3, 9);
        
        mainPanel.addComponent(lblFromRoute, 4, 1);
        mainPanel.addComponent(cmbFromRoute, 4, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, 4, 5, 1, 1);
        mainPanel.addComponent(cmbToRoute, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, 4, 9, 1, 1);
        
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, 2);
        mainPanel.addComponent(cbSelections, 6, 2, 2, 1);
        mainPanel.addComponent(cbPreview, 6, 6, 2, 1);
        
        // Runs last, after every control exists, since it touches both checkboxes, both search
        // fields and both route boxes.
        fillDefaults();
    }
    
    /**
     * Validation runs date, then routes, then customers; the first failure shows an error and
     * returns false without starting the report. True is returned as soon as the thread starts, so
     * later printing errors surface through ExceptionHandler, not through this return value.
     */
    public boolean actionOk()
    {
        Date deliveryDate = null;
        
        long minRouteNo, maxRouteNo;
        long minCustomerNo, maxCustomerNo;
        
        boolean preview = false;
        boolean selections = false;
        
        // ************
        // ** Check validity for the delivery Date
        // ************
        if(dfDeliveryDate.getDate() == null)
        {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgDate"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);   
            return false;
        }
        else
            deliveryDate = dfDeliveryDate.getSQLDate();

        
        // ************
        // ** Check validity for the Routes selection
        // ************
        if(!cbAllRoutes.isSelected())
        {
            if(cmbFromRoute.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMinRoute"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
            minRouteNo = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
            
            if(cmbToRoute.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxRoute"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
            maxRouteNo = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
            
            // Equal numbers pass and give a single route; for example from route 12 and to route 5
            // fails here with msgMaxRoute1.
            if(maxRouteNo < minRouteNo)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxRoute1"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
        }
        else
        {
            // With "all" ticked these fixed bounds are sent instead of selected routes, so the
            // report always receives a numeric range.
            minRouteNo = 0;
            maxRouteNo = 999999;
        }
        
        
        // ************
        // ** Check validity for the Customer selection
        // ************
        if(!cbAllCustomers.isSelected())
        {
            if(srfFromCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMinCustomer"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            
            if(srfToCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxCustomer"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            
            // Same rule as for routes: equal customer numbers pass, a to customer numbered below
            // the from customer is rejected.
            if(maxCustomerNo < minCustomerNo)
            {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaxCustomer1"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);   
                return false;
            }
        }
        else
        {
            minCustomerNo = 0;
            // The L suffix is required because this bound, 999999999999, is larger than the int
            // maximum of 2147483647.
            maxCustomerNo = 999999999999L;
        }
        
        preview = cbPreview.isSelected();
        selections = cbSelections.isSelected();
        
        try
        {
            // Every value is read from the Swing controls here on the calling thread and passed by
            // value, so run never touches the dialog's components.
            new MyThread(deliveryDate, 
                    minRouteNo, 
                    maxRouteNo, 
                    minCustomerNo, 
                    maxCustomerNo, 
                    preview, 
                    selections).start();

            return true;
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }
    
    /**
     * A thread holding a snapshot of the dialog's choices; its run method performs the server
     * calls and the printing, so actionOk does not wait for them.
     */
    private class MyThread extends Thread
    {
        Date deliveryDate;
        
        long minRouteNo, maxRouteNo;
        long minCustomerNo, maxCustomerNo;
        
        boolean preview;
        boolean selections;
        
        MyThread(Date deliveryDate,
                long minRouteNo, 
                long maxRouteNo,
                long minCustomerNo, 
                long maxCustomerNo,
                boolean preview,
                boolean selections) throws RemoteException
        {
            // As a daemon the thread does not keep the JVM alive if the application exits while a
            // report is still being prepared.
            this.setDaemon(true);
            this.deliveryDate = deliveryDate;
            this.minRouteNo = minRouteNo;
            this.maxRouteNo = maxRouteNo;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.preview = preview;
            this.selections = selections;
            
        }
        
        public void run()
        {
            try
            {
                //**
                //** Get the right language to print for
                //**
                Language language = null;
                // Uses the user's language when it translates descriptions, otherwise the language
                // of the current business unit's plant; that choice drives both the day
                // description and the language code parameter.
                if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = ABSSettings.getCurrentLanguage();
                else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                
                try
                {
                    // Reloads the language by ID from the server; if that fails the error is
                    // reported and the object already in hand is used instead.
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();
                
                ReportEngineNew ren = new ReportEngineNew(reportName);
                
                // String.valueOf turns a java.sql.Date into yyyy-mm-dd form, booleans into "true"
                // or "false" and numbers into their decimal digits, so a route bound of 999999 is
                // sent as "999999".
                ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(deliveryDate));
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
                
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                
                //delivery day ID
                Day d = (Day)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(ABSUtil.getABSDayOfWeek(deliveryDate),Day.class);
                
                // The description stays empty when the day has no descriptions or none for the
                // chosen language, so the report then gets an empty day name.
                String desc = "";
                if(d.getAllDescriptions() != null && d.getAllDescriptions().size() > 0)
                    desc = d.getDescription(language) != null ? d.getDescription(language).getDescription() : "";
                ren.setParameter("{?PARAM_DELIVERYDAYID}", String.valueOf(d.getID()));
                ren.setParameter("{?PARAM_DELIVERYDAY}", String.valueOf(desc));

                //language code
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode)); 
                
                //businessunit id
                ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID())); 
                
                //store the delivery date as a report run parameter
                ReportParam rp = new ReportParam();
                // Records the delivery date on the server as a report run; the returned ID is
                // passed to the report as PARAM_REPORT_RUN_ID.
                rp.setDateValue1(deliveryDate);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));                
                
                // The preview snapshot taken in actionOk chooses between the engine's print and
                // printPreview calls.
                if(!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
                
            }
            catch(Exception e)
            {
                // Any exception thrown above ends the run and is reported here; the steps after
                // the failing one, including printing, do not run.
                ExceptionHandler.handle(e);
            }
        }
    }
}
