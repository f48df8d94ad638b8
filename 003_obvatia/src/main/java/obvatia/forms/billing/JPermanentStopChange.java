/*
 * Lets a user give a route assistant transaction's stop a new permanent stop number on its route,
 * effective from a chosen date. setRouteAssistantTransaction stores the transaction, and
 * mapObjectToScreen reloads it from the billing manager and fills read-only customer, address,
 * plant, route and current stop fields. Leaving the new stop number field or changing the
 * from-date asks the server whether that number is already used on the route at selectedDate, and
 * colors the field red or green. A date change also refills the inner route-stops table for that
 * date. validateObject rejects past dates and, when the STOPNRUNIQUE setting is 0, numbers already
 * taken; mapScreenToObject copies the number and date into the transaction, and create sends it to
 * the server.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.delivery.RouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class JPermanentStopChange extends JABSPresentationObject
{
    /**
     * Loaded in initialize and used later by the dialogs in validateObject and by the tab title in
     * jbInit, so initialize has to run before either of them.
     */
    ABSResourceBundle res;
    private JLabel lblRoute;
    private JABSRedisplayField txtRoute;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblAddress;
    private JABSRedisplayField txtAddress;
    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;
    private JLabel lblStopNumber;
    private JABSRedisplayField txtStopNumber;    
    private JLabel lblNewStopNumber;
    private JABSNumberTextField txtNewStopNumber;
    
    private JLabel lblCityZipCode;
    private JABSRedisplayField txtCity;
    private JABSRedisplayField txtZipCode;
    private JLabel lblFromDate;                
    private JABSDateField dfFromDate;    
    /**
     * The transaction actually edited, kept apart from the current object set in the constructor.
     * It stays null until setRouteAssistantTransaction; some methods guard against that, but the
     * listeners and validateObject dereference it directly.
     */
    private RouteAssistantTransaction rat;
    /**
     * Last non-null date taken from the date field's listener, read by the stop-number check and
     * by the table's getCollection. It stays null until that listener first fires.
     */
    private Date selectedDate;
    /**
     * Re-read from the server settings on each validateObject call; only the value 0 turns on the
     * duplicate stop number check there.
     */
    private int stopNumberUnique = 0;
    private RouteStopsForPermanentStopChangeTable routeStopsTable;
	
    public JPermanentStopChange()
    {	
        super();
        // The current object is a fresh empty transaction; the mapping methods below ignore their
        // po argument and work on rat instead.
        this.setCurrentObject(new RouteAssistantTransaction());		
    }
		
    /**
     * Does nothing when no transaction is set. Server errors are logged and rethrown, so the
     * caller can tell a failed create from a successful one.
     */
    public void create() throws Exception
    {        
        // The returned object is discarded; whether anything is sent depends only on rat.
        this.getCurrentObject();
        if (rat == null)
        {
            return;
        }
        try
        {
            ProxyAppServer.getInstance().getBillingMgr().createNewPermanentRouteStop(rat);

        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Error while creating new Permanent Stop from Route Assistant Transaction ");
            throw ex;
        }
    }

    public PersistentObject load(long id) throws Exception
    {
        // Only loads and returns the transaction; rat is left as it is.
        return ProxyAppServer.getInstance().getBillingMgr().loadRATforPermanentStopChange(id);
    }

    public void remove() throws Exception
    {
    }
	
    public void store() throws Exception
    {
    } 
	
    /**
     * Copies the edited values into rat, not into po. For example, text "12" sets the new stop
     * number to 12.
     */
    protected void mapScreenToObject(PersistentObject po)
    {
        if (rat == null)
        {
            return;
        }
        try
        {
            // Blank or non-numeric text throws NumberFormatException, which is only logged. rat
            // then keeps its previous new stop number, while the date below is still copied.
            int newStopNo = Integer.parseInt(txtNewStopNumber.getText());
            rat.setNewStopNumber(newStopNo);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
        rat.setDateActive(dfFromDate.getSQLDate());
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        if (rat == null)
        {
            return;
        }

        try
        {
            // Replaces rat with the server copy that has the same ID. If the load fails, the error
            // is only logged and the screen is filled from the old object.
            rat = ProxyAppServer.getInstance().getBillingMgr().loadRATforPermanentStopChange(rat.getID());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Error while loading routeassistanttransaction info for permanent stop change");
        }
        
        txtCustomer.setText(
            String.valueOf(rat.getCustomerLink().getCustomerNumber()),
            rat.getCustomerLink().getName());

        txtAddress.setText(rat.getStop().getDeliveryPoint().getDeliveryAddress().getStreet());
        txtCity.setText(rat.getStop().getDeliveryPoint().getDeliveryAddress().getCity());
        txtZipCode.setText(rat.getStop().getDeliveryPoint().getDeliveryAddress().getZipCode());

        txtPlant.setText(
            rat.getBusinessUnit().getPlant().getCode(), 
            rat.getBusinessUnit().getPlant().getName());

        txtRoute.setText(
            String.valueOf(rat.getRouteControl().getRoute().getRouteNumber()),
            rat.getRouteControl().getRoute().getDescription());

        txtStopNumber.setText(String.valueOf(rat.getStop().getStopNumber()));
                
        // The from-date defaults to today, the earliest date validateObject accepts.
        dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
        
        txtNewStopNumber.setText(String.valueOf(rat.getNewStopNumber()));
        // Colors the new stop number field for the number just loaded.
        checkIfExistsStopNumberOnThisRoute(rat.getNewStopNumber(), rat.getRouteControl().getRoute().getID());
    }
    
    /**
     * Parses the text and hands the number to the route check; null or empty text is skipped. For
     * example, "15" is checked as 15, while "1a" fails to parse, is logged and leaves -1, so no
     * check runs and the field keeps its earlier color.
     */
    private void checkIfExistsStopNumber(String stopNumber, long routeID) 
    {
        if (stopNumber != null && !stopNumber.equals("")) 
        {
            int newStopNo = -1;
            try 
            {
                newStopNo = Integer.parseInt(stopNumber);
            } 
            catch (Exception ex) 
            {
                ExceptionHandler.handleWithLogOnly(ex, "Error");
            }
            if (newStopNo != -1) 
            {
                checkIfExistsStopNumberOnThisRoute(newStopNo, routeID);
            }
        }
    }
    
    private void checkIfExistsStopNumberOnThisRoute(int stopNumber, long routeID) 
    {
        // If the server call fails this is set to true, so the field turns red as if the number
        // were taken.
        boolean existsRouteStop = false;
        try 
        {
            // The date goes over as a long built from selectedDate, so the answer is for the date
            // last chosen in the date field, not necessarily for today.
            existsRouteStop = ProxyAppServer.getInstance().getBillingMgr().checkIfExistsRouteStop(stopNumber, ABSUtil.fromDateToLong(selectedDate), routeID);
        } 
        catch (Exception e) 
        {
            ExceptionHandler.handleWithLogOnly(e, "Error while populating routestops grid");
            existsRouteStop = true;
        }
        // Red marks a stop number already taken on this route, green a free one
        txtNewStopNumber.setBackground(existsRouteStop ? ABSStyleProperties.NEW_RED_COLOR : ABSStyleProperties.NEW_GREEN_COLOR);

        // Save and exit are enabled after every check, whatever the color, and this line needs a
        // parent data entry form to be attached.
        this.getParentDataEntryForm().enableSaveExitButtons(true);
    }
    
    /**
     * The transaction must be set here before the user edits anything, because the focus and date
     * listeners read its route. The mapping that follows swaps rat for a freshly loaded copy.
     */
    public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
    {
        this.rat = rat;
        this.mapObjectToScreen(getCurrentObject());
    }

    protected void initialize() 
    {
        res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
	
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
		
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
		
        lblAddress = new JLabel();
        lblAddress.setText(res.getString("lblAddress_Text"));
		
        txtAddress = new JABSRedisplayField();
        txtAddress.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblAddress.setLabelFor(txtAddress);
		
        lblCityZipCode = new JLabel();
        lblCityZipCode.setText(res.getString("lblCityZipCode_Text"));
		
        txtCity = new JABSRedisplayField();
        txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
        txtZipCode = new JABSRedisplayField();
        txtZipCode.setPreferredSize(ABSGridBagPanel.SHORT_5_FIELD);
		
        lblCityZipCode.setLabelFor(txtCity);
        
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
		
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text"));
		
        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblRoute.setLabelFor(txtRoute);
        
        lblStopNumber = new JLabel();
        lblStopNumber.setText(res.getString("lblStopNumber_Text"));
		
        txtStopNumber = new JABSRedisplayField();
        txtStopNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblStopNumber.setLabelFor(txtStopNumber);
        
        lblNewStopNumber = new JLabel();
        lblNewStopNumber.setText(res.getString("lblNewStopNumber_Text"));
		
        txtNewStopNumber = new JABSNumberTextField();
        txtNewStopNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblNewStopNumber.setLabelFor(txtNewStopNumber);
        txtNewStopNumber.setPositive(true);
        txtNewStopNumber.setNotNull(true);
        txtNewStopNumber.setNoOfChars(4);
        txtNewStopNumber.addFocusListener(new FocusListener() 
        {    
            public void focusGained(FocusEvent e) 
            {
            }
			
            // Checks the number each time the user leaves a non-blank field, so the color is
            // current before saving.
            public void focusLost(FocusEvent e) 
            {
                if (txtNewStopNumber.getText() != null && !txtNewStopNumber.getText().trim().equals("")) 
                {
                    checkIfExistsStopNumber(txtNewStopNumber.getText(), rat.getRouteControl().getRoute().getID());
                }
            }
        });
        // The table is created here, ahead of the date field, because the date listener fills it
        // and jbInit places it in a tab.
        this.routeStopsTable = new RouteStopsForPermanentStopChangeTable(this);
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
		
        dfFromDate = new JABSDateField();
        dfFromDate.addDateChangeListener(new DateChangeListener() 
        {
            public void dateChanged(DateChangeEvent e) 
            {
                if (dfFromDate.getSQLDate() != null) 
                {
                    // Stored first because the stop-number check below and the table's
                    // getCollection both read selectedDate rather than the field.
                    selectedDate = dfFromDate.getSQLDate();
                    actionPopulateRouteStopsTable(dfFromDate.getSQLDate());
                    if (txtNewStopNumber.getText() != null && !txtNewStopNumber.getText().trim().equals("")) 
                    {
                        // Checked again because the same number can be free on one date and taken
                        // on another.
                        checkIfExistsStopNumber(txtNewStopNumber.getText(), rat.getRouteControl().getRoute().getID());
                    }
                }
            }
        });
        dfFromDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
        dfFromDate.setNotNull(true);
        lblFromDate.setLabelFor(dfFromDate);    
    }
        
    /**
     * Fetches every route stop of rat's route for the given date and loads them into the table.
     * With no transaction or no date it does nothing.
     */
    private void actionPopulateRouteStopsTable(Date fromDate) 
    {
        if (rat == null)
        {
            return;
        }
        
        if (fromDate == null) 
        {
            return;
        }

        ArrayList routeStops = null;
        
        try 
        {
            /*Get all RouteStops of the route for the given date*/
            routeStops =  ProxyAppServer.getInstance().getBillingMgr().getRouteStops(rat.getRouteControl().getRoute().getID(), ABSUtil.fromDateToLong(fromDate));        
            // If the call fails, the error is only logged and the table keeps its previous rows.
            routeStopsTable.getTableModel().setDataArray(routeStops);
        } 
        catch (Exception e) 
        {
            ExceptionHandler.handleWithLogOnly(e, "Error while populating routestops grid");
        }   
    }

	
    protected void jbInit() 
    {
        // Must run first, since the layout below adds the components that initialize creates.
        this.initialize();
		
        ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		
        panelHeader.addComponent(lblCustomer, 2, 1);
        panelHeader.addComponent(txtCustomer, 2, 2, 4, 1);
        panelHeader.addComponent(lblAddress, 3, 1);
        panelHeader.addComponent(txtAddress, 3, 2, 4, 1);
        panelHeader.addComponent(lblCityZipCode, 4, 1, 1, 1);
        panelHeader.addComponent(txtCity, 4, 2, 2, 1);
        panelHeader.addComponent(txtZipCode, 4, 4, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        panelHeader.addComponent(lblPlant, 5, 1, 1, 1);
        panelHeader.addComponent(txtPlant, 5, 2, 4, 1);
        panelHeader.addComponent(lblRoute, 6, 1);
        panelHeader.addComponent(txtRoute, 6, 2, 4, 1);
        panelHeader.addComponent(lblStopNumber, 7, 1, 1, 1);
        panelHeader.addComponent(txtStopNumber, 7, 2, 1, 1);
        panelHeader.addComponent(lblNewStopNumber, 8, 1, 1, 1);
        panelHeader.addComponent(txtNewStopNumber, 8, 2, 1, 1);
        panelHeader.addComponent(lblFromDate, 8, 3, 1, 1);
        panelHeader.addComponent(dfFromDate, 8, 4, 1, 1);

        JTabbedPane tabbedPane = new JTabbedPane();
        // 650 pixels leaves room for the six column widths, which add up to 645.
        routeStopsTable.setPreferredSize(new Dimension(650, 200));
        tabbedPane.addTab(res.getString("tabRouteStops"), routeStopsTable);

        JPanel westOne = new JPanel(new BorderLayout());
        // Placing the header WEST inside a wrapper keeps it at its preferred width instead of
        // stretching across the whole NORTH area.
        westOne.add(panelHeader, BorderLayout.WEST);
        
        setLayout(new BorderLayout());
        add(westOne, BorderLayout.NORTH);
        this.add(tabbedPane, BorderLayout.CENTER);
    }	

    /**
     * Returns false and shows an error dialog when the input cannot be saved; otherwise returns
     * true.
     */
    protected boolean validateObject()
    {   
        // A negative comparison means the chosen date lies before today, which is refused.
        if (ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgFromDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        stopNumberUnique = ProxyAppServer.getInstance().getIntegerSettingValue("STOPNRUNIQUE");
        if (stopNumberUnique == 0)
        {
            // Re-running the check recolors the field, and the color is then compared by reference
            // with the red constant. A failed server call also paints it red and so blocks saving.
            // Blank text skips the re-check, so the color from the last check decides.
            checkIfExistsStopNumber(txtNewStopNumber.getText(), rat.getRouteControl().getRoute().getID());
            if (txtNewStopNumber.getBackground() == ABSStyleProperties.NEW_RED_COLOR)
            {
                if (stopNumberUnique == 0)
                {
                    JOptionPane.showOptionDialog(
                        this,
                        res.getString("msgRouteStopAlreadyExists"),
                        res.getString("msgError"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        null,
                        null);
                    return false;
                }
                else
                {
                    JOptionPane.showOptionDialog(
                        this,
                        res.getString("msgRouteStopAlreadyExists"),
                        res.getString("msgWarning"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        null,
                        null);
                }
            }
        }
        // Reached after a passing check, or directly when the setting is not 0, in which case no
        // duplicate check runs at all.
        return true;
    }

    /**
     * Read-only table of the route's stops for the selected date. It uses the outer form's rat and
     * selectedDate and has no dialog for editing.
     */
    class RouteStopsForPermanentStopChangeTable extends JABSTablePanel
    {
	
        ABSResourceBundle res;

        public RouteStopsForPermanentStopChangeTable(JABSPresentationObject parentDataEntryForm) 
        {
            super(false, 0);
            res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
            setMode(3);
            setTitle(res.getString("titleRouteStops"));
            setDelFromDatabase(false);
            setParentPresentationObject(parentDataEntryForm);
        }

        public Collection getCollection(SelectionCriteria conditions) throws Exception
        {
            // Runs the same query as actionPopulateRouteStopsTable, but takes the date from
            // selectedDate, so a refresh shows the rows for the date last chosen.
            return ProxyAppServer.getInstance().getBillingMgr().getRouteStops(rat.getRouteControl().getRoute().getID(), ABSUtil.fromDateToLong(selectedDate));
        }

        public void deleteRecord(long id) throws Exception
        {
        }

        protected DataEntryFormIC createDataEntryDialog() throws Exception
        {
            // No data entry form
            return null;
        }

        protected IABSTableModel initTableModel() 
        {
            return new RouteStopsForPermanentStopChangeTableModel();
        }

        protected TableColumnModel initTableColumnModel() 
        {
            // Each TableColumn pairs a model index with a width, so the view columns follow model
            // columns 0 to 5 in order.
            DefaultTableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 75));
            tcm.addColumn(new TableColumn(1, 155));
            tcm.addColumn(new TableColumn(2, 155));
            tcm.addColumn(new TableColumn(3, 100));
            tcm.addColumn(new TableColumn(4, 80));
            tcm.addColumn(new TableColumn(5, 80));
            return tcm;
        }
        

        public class RouteStopsForPermanentStopChangeTableModel extends ABSPOTableModel 
        {

            public RouteStopsForPermanentStopChangeTableModel() 
            {
                super();
            }

            public int getColumnCount()
            {
                // Must stay equal to the number of cases in getColumnName, getColumnClass and
                // getValueAt.
                return 6;
            }	
		    	
            public String getColumnName(int col)
            {
                // Loads the bundle here if res is still null when headers are requested.
                if (res == null) res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
                switch (col)
                {
                    case 0: return res.getString("lblStopNr");
                    case 1: return res.getString("lblCustNr");
                    case 2: return res.getString("lblName");
                    case 3: return res.getString("lblStreet");
                    case 4: return res.getString("lblCity");
                    case 5: return res.getString("lblZIPCode");
				
                    default: return null;
                }
            }

            public Class getColumnClass(int col)
            {
                switch (col)
                {
                    // These classes match the boxed values that getValueAt returns for each
                    // column, so renderers and sorting treat stop and customer numbers as numbers.
                    case 0: return Integer.class;
                    case 1: return Long.class;
                    case 2: return String.class;
                    case 3: return String.class;
                    case 4: return String.class;
                    case 5: return String.class;
				
                    default: return null;
                }
            }

        
            public Object getValueAt(int row, int col)
            {
                // A missing row object yields null in every column instead of throwing.
                RouteStop cc = (RouteStop)this.getObjectAt(row);
                if (cc == null)
                {
                    return null;
                }
                switch (col)
                {
                    case 0: return cc.getStopNumber();
                    case 1: return cc.getCustomer().getNumber();
                    case 2: return cc.getCustomer().getName();
                    case 3: return cc.getDeliveryPoint().getDeliveryAddress().getStreet();
                    case 4: return cc.getDeliveryPoint().getDeliveryAddress().getCity();
                    case 5: return cc.getDeliveryPoint().getDeliveryAddress().getZipCode();
				
                    default: return null;
                } 
            }
        }
        
    }

}
