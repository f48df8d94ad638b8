/*
 * Prints container stickers in advance for one consumption (distribution) point. The caller first
 * sets the distribution point, which is reloaded from the server together with its department and
 * customer. The caller also sets a requested delivery date, then calls launchDialog. That call
 * corrects the date if it is not in the future, looks up the route for that date, fills the
 * read-only fields and shows the dialog. Changing the date in the dialog repeats the route lookup.
 * On OK, the chosen date is checked against the next contract delivery date, and one report
 * parameter row per sticker is stored on the server under a report run ID. The report is then sent
 * to a configured printer or to print preview. requestedDeliveryDate, distributionPoint and route
 * are the state shared by all of these steps.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintContainerStickersForConsumptionPointForm extends ABSReportFormSelectionDialog 
{
    /**
     * Loaded in the field initializer so the constructor can already read the title text;
     * initializeMainPanel loads the bundle again.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PrintContainerStickersForConsumptionPoint_Res");
    
    private JLabel lblDeliveryDate;
    private JABSSelectDeliveryDateField dfDeliveryDatePanel;
    private JABSDateFieldDelivery       dfDeliveryDate;
    
    private JLabel          lblCustomer;
    private JABSRedisplayField txtCustomer;
    
    private JLabel          lblDepartment;
    private JABSRedisplayField txtDepartment;

    private JLabel          lblConsumptionPoint;
    private JABSRedisplayField txtConsumptionPoint;
    
    private JLabel          lblRoute;
    private JABSRedisplayField txtRoute;
    
    private JLabel      lblColli;
    private JABSSpinField   spColli;
    
    /**
     * Set through the setter, possibly replaced by configureDateField, and updated whenever the
     * date field changes; the route lookup and the report's delivery date parameter both read it.
     */
    private Date requestedDeliveryDate;
    private DistributionPoint distributionPoint;
    /**
     * Result of the last successful route lookup; it stays null when no route stop exists for the
     * date, customer and delivery point.
     */
    private Route route;
    
    /** Creates a new instance of PrintContainerStickersForConsumptionPointForm
     */
    public PrintContainerStickersForConsumptionPointForm(Frame f)
    {
        super(f);
        this.setTitle(res.getString("titlePrintContainerStickers"));
    }
    
 
    public void initializeMainPanel() throws Exception
    {
        mainPanel = new ABSGridBagPanel();
        res = ABSResourceBundle.getBundle("PrintContainerStickersForConsumptionPoint_Res");
        
        lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate"));
        dfDeliveryDatePanel = new JABSSelectDeliveryDateField();
        dfDeliveryDate = dfDeliveryDatePanel.getDateField();
        
        // On each date change the Calendar value becomes a java.sql.Date, and the route is looked
        // up again for the new date. The route text is written here only when a route is found;
        // when none is found, determineRouteForDateAndCustomer clears the text itself.
        dfDeliveryDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent event)
            {
                requestedDeliveryDate = new Date(((Calendar)event.getNewValue()).getTimeInMillis());
                determineRouteForDateAndCustomer();
                
                if (route != null)
                    txtRoute.setText(String.valueOf(route.getRouteNumber()), String.valueOf(route.getDescription()));
            }
        });
        
        lblCustomer = new JLabel(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblDepartment = new JLabel(res.getString("lblDepartment"));
        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblConsumptionPoint = new JLabel(res.getString("lblConsumptionPoint"));
        txtConsumptionPoint = new JABSRedisplayField();
        txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblRoute     = new JLabel(res.getString("lblRoute"));
        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblColli     = new JLabel(res.getString("lblColli"));
        spColli = new JABSSpinField();
        spColli.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Allows 0 to 99 stickers. A value of 0 is allowed in the spinner but disables OK through
        // the change listener below.
        spColli.setMinMaxValues(0, 99);
        spColli.addChangeListener(new ChangeListener()
        {
           public void stateChanged(ChangeEvent evt)
           {
               enableDisableOKButton();
           } 
        });
        
        // Labels go in grid column 1 and fields in column 2. The row number advances only after
        // each field is placed, so every label shares a row with its field.
        int line = 1;
        mainPanel.addComponent(lblDeliveryDate, line, 1);
        mainPanel.addComponent(dfDeliveryDatePanel, line++, 2);
        mainPanel.addComponent(lblCustomer, line, 1);
        mainPanel.addComponent(txtCustomer, line++, 2);
        mainPanel.addComponent(lblDepartment, line, 1);
        mainPanel.addComponent(txtDepartment, line++, 2);
        mainPanel.addComponent(lblConsumptionPoint, line, 1);
        mainPanel.addComponent(txtConsumptionPoint, line++, 2);
        mainPanel.addComponent(lblRoute, line, 1);
        mainPanel.addComponent(txtRoute, line++, 2);
        mainPanel.addComponent(lblColli, line, 1);
        mainPanel.addComponent(spColli, line++, 2);
    }
    
    
    /**
     * Fills the read-only fields from the loaded distribution point, department and customer, and
     * from the current route. It does nothing until a distribution point is set, and it resets the
     * sticker count to 1 each time.
     */
    private void mapDataToScreen()
    {
        if (distributionPoint == null)
            return;
        
        dfDeliveryDate.setDate(requestedDeliveryDate);
        txtCustomer.setText(String.valueOf(distributionPoint.getDepartment().getCustomer().getNumber()), String.valueOf(distributionPoint.getDepartment().getCustomer().getName()));
        txtDepartment.setText(String.valueOf(distributionPoint.getDepartment().getNumber()), String.valueOf(distributionPoint.getDepartment().getDescription()));
        txtConsumptionPoint.setText(String.valueOf(distributionPoint.getDistributionPointNumber()), String.valueOf(distributionPoint.getDescription()));
        if (route != null)
            txtRoute.setText(String.valueOf(route.getRouteNumber()), String.valueOf(route.getDescription()));
        else
            txtRoute.setText(null);
        spColli.setIntValue(1);
    }
    
    
    /**
     * Looks up the route stop for the requested date (as a long), the customer ID and the delivery
     * point ID, then keeps its route, or clears both route and route text when none exists. If the
     * call throws, the error is shown and route keeps its earlier value.
     */
    private void determineRouteForDateAndCustomer()
    {
        if (distributionPoint == null)
            return;
            
        try
        {
            RouteStop routeStop = ProxyAppServer.getInstance().getDeliveryMgr().getRouteForCustomerAndDistributionPoint(ABSUtil.fromDateToLong(requestedDeliveryDate), distributionPoint.getDepartment().getCustomer().getID(), distributionPoint.getDeliveryPoint().getID());
            if (routeStop != null)
                route = routeStop.getRoute();
            else
            {
                route = null;
                txtRoute.setText(null);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }    
    }
    
    
    /**
     * Gives the date field the customer, department and point IDs, then decides the starting date.
     * A requested date of today or earlier (comparison result 0 or below) is replaced by the
     * field's first delivery date, and requestedDeliveryDate is taken back from the field. For
     * example, a request for today becomes that first delivery date. A later date is kept as is.
     */
    private void configureDateField()
    {
        if (distributionPoint == null)
            return;
        
        dfDeliveryDate.setCustomerID(distributionPoint.getDepartment().getCustomer().getID());
        dfDeliveryDate.setDepartmentID(distributionPoint.getDepartment().getID());
        dfDeliveryDate.setDistributionPointID(distributionPoint.getID());
        //if the requested date is not in the future, use the first delivery date instead
        if (ABSUtil.compareSQLDates(requestedDeliveryDate, new Date(System.currentTimeMillis())) <= 0)
        {
            dfDeliveryDate.setDate(dfDeliveryDate.getFirstDeliveryAndVisitOrMovedInDate());
            requestedDeliveryDate = dfDeliveryDate.getSQLDate();
        }
        else
        {
            dfDeliveryDate.setDate(requestedDeliveryDate);
        }
    }        
    
    
    /**
     * The order matters: the date is corrected first, so the route lookup uses the final date, and
     * the fields are filled after that so the route found is shown.
     */
    public void launchDialog()
    {
        enableDisableOKButton();
        configureDateField();
        determineRouteForDateAndCustomer();
        mapDataToScreen();
        setVisible(Boolean.TRUE);
    }


    /**
     * OK is enabled only when at least one sticker is requested and the workstation settings allow
     * container-sticker printing.
     */
    private void enableDisableOKButton()
    {
        btnOk.setEnabled((spColli.getIntValue() > 0) && ABSSettings.getWorkstationSettings().isPrintContainerSticker());
    }
    
    
    /**
     * Returns false with focus on the date field when validation fails, and otherwise returns
     * whatever printing reports.
     */
    @Override
    public boolean actionOk()
    {
        if (!validateBeforePrintContainerStickers())
        {
            dfDeliveryDate.requestFocus();
            return false;
        }
        
        return doPrintContainerStickers();
    }
        

    /**
     * Asks the contract manager for the next delivery date, starting from the date in the field,
     * for this customer and department. If the field's date is a different day, the user gets a
     * Yes/No warning. JOptionPane.YES_OPTION is 0, so the result is true only when the dates match
     * or the user answers Yes. No (1) and closing the dialog (-1) both give false, and any
     * exception also gives false after it is shown.
     */
    private boolean validateBeforePrintContainerStickers()
    {
        int response;
        try
        {
            Date nextDeliveryDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDate(ABSUtil.fromDateToLong(new Date(dfDeliveryDate.getDate().getTime())), distributionPoint.getDepartment().getCustomer().getID(), distributionPoint.getDepartment().getID(), 0, Boolean.FALSE, false, 0L, -2L));

            response = 0;
            if (ABSUtil.compareSQLDates(dfDeliveryDate.getDate(), nextDeliveryDate) != 0)
                response = JOptionPane.showConfirmDialog(this, res.getString("msgNotADeliveryDate"), res.getString("titleWarning"), JOptionPane.YES_NO_OPTION);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
        
        return response == 0;
    }
    
    
    private boolean doPrintContainerStickers()
    {
        try
        {   
            ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");

            //get stop number
            int stopNr = 0;
            try
            {
                // Looks up the stop number for this customer, route and delivery point; it is only
                // tried when a route was found.
                RouteStop rs = null;
                if (route != null)
                {
                    rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(
                                distributionPoint.getDepartment().getCustomer().getID(), 
                                route.getID(), 
                                distributionPoint.getDeliveryPoint().getID(), false);
                }
                
                // -1 is passed to the report when there is no route or no stop. If the stop
                // lookup throws, the error is shown and nothing is printed.
                stopNr = rs != null ? rs.getStopNumber() : -1;
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
                return false;
            }
                                
            //get translation
            Language language = null;
            
            // Uses the current user language when it translates descriptions, and otherwise the
            // plant's language. Either way the language is reloaded from the server by ID before
            // its code is read.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                language = ABSSettings.getCurrentLanguage();
            else
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            
            ReportParam rp = null;
            ArrayList parameters = new ArrayList();
            // Creates one parameter row per sticker, numbered 1 up to the spinner value inclusive.
            // For example, a count of 3 gives rows k = 1, 2 and 3, all for the same distribution
            // point. Each row carries the route ID (or -1 without a route), the delivery point ID
            // and the language code.
            for (int k = 1; k <= spColli.getIntValue(); k++)
            {
                rp = new ReportParam(distributionPoint.getID(), k);
                if (route != null)
                    rp.setNumber1Value(route.getID());
                else
                    rp.setNumber1Value(-1L);
                rp.setNumber4Value(distributionPoint.getDeliveryPoint().getID());
                rp.setStringValue2(language.getCode());
                parameters.add(rp);
            }

            // java.sql.Date prints as yyyy-mm-dd. When no requested date is set, the application's
            // maximum date is sent instead.
            ren.setParameter("{?PARAM_DELIVERYDATE}", requestedDeliveryDate != null ? String.valueOf(requestedDeliveryDate) : String.valueOf(ABSUtil.getABSMaxDate()));
            ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
            ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            // A missing plant phone number is replaced by an empty string before it is passed to
            // the report.
            String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
            if (phone == null)
                phone = "";
            ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
            ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
            ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

            
            long reportRunID = -1;
            try
            {
                // Stores all parameter rows on the server and returns the run ID that the report
                // uses to read them back. If this fails, nothing is printed and the method returns
                // false.
                reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
                return false;
            }        
            
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID)); 
            
            // Prints through the workstation's configuration for "PrintContainerStickers" and this
            // report file when one exists; otherwise it opens print preview.
            FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration("PrintContainerStickers", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
            if(printConfigured != null)
                PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "PrintContainerStickers", true, 0, ABSSettings.getWorkstationSettings());
            else
                PrintingEngineManager.getInstance().printPreview(ren);

            return true;
        }
        catch (Exception e) 
        {
            ExceptionHandler.handle(e);
            return false;
        }
        
    }

    
    /**
     * Must be set before launchDialog, because configureDateField compares this date with today.
     */
    public void setRequestedDeliveryDate(Date requestedDeliveryDate)
    {
        this.requestedDeliveryDate = requestedDeliveryDate;
    }
    
    
    public Date getRequestedDeliveryDate()
    {
        return requestedDeliveryDate;
    }
    
    
    /**
     * Reloads the given point, then its department, then that department's customer from the
     * server. This lets later code go from point to department to customer with full data. The
     * argument must be non-null. If a load throws, the error is shown, and the field may keep its
     * earlier value or be only partly reloaded.
     */
    public void setDistributionPoint(DistributionPoint distributionPoint)
    {
        try
        {
            this.distributionPoint = (DistributionPoint)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(distributionPoint.getID(), DistributionPoint.class);
            if (this.distributionPoint != null)
                this.distributionPoint.setDepartment((Department)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(this.distributionPoint.getDepartment().getID(), Department.class));
            if (this.distributionPoint != null && this.distributionPoint.getDepartment() != null)
                this.distributionPoint.getDepartment().setCustomer((Customer)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(this.distributionPoint.getDepartment().getCustomer().getID(), Customer.class));
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }
    
    
    public DistributionPoint getDistributionPoint()
    {
        return distributionPoint;
    }
    
}
