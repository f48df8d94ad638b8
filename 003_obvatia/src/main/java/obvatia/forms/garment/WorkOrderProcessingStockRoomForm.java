/*
 * Shows a dialog where a user checks the processing stock room proposed for each wearer inventory
 * row and sets a requested delivery date before confirming. The superclass builds the panel
 * through initializeMainPanel, and the constructors then load the stock room choices into the
 * table. Callers set the customer and wearer, then call show, which fills the table, works out
 * expected and default dates and blocks until OK or Cancel disposes the modal dialog. After show
 * returns, the caller reads isCancel and getWearerInventories. Whenever the table's data changes,
 * enableBtnOK runs again, so OK stays enabled only while every row has a stock room that the
 * relevant business units service.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class WorkOrderProcessingStockRoomForm extends ABSSelectionDialog {
    private ABSResourceBundle res;
    private JLabel lblCustomer;    
    private JABSRedisplayField txtCustomer;
    private JLabel lblWearer;    
    private JABSRedisplayField txtWearer;
    private WorkOrderProcessingStockRoomTable table;
    private JLabel lblRequestedDate;    
    private JLabel lblExpectedDate;    
    private JABSDateFieldDelivery dfRequestedDate;
    private JABSDateFieldDelivery dfExpectedDate;
    /**
     * Set from the EXTENDEDCUSTOMERSERVICE module check for the current plant. It controls whether
     * the expected-date field is laid out and whether show computes dates; it is false if the
     * module lookup throws.
     */
    private boolean hasEXTENDEDCUSTOMERSERVICE;
    /**
     * Integer setting WORKORDERRESERVATION. Only the value 1 makes expected dates come from the
     * server calculation and be copied into the requested date.
     */
    private int ssWorkOrderReservation;
    private boolean cancel = false;
    private Customer customer;
    private Wearer wearer;
    private boolean calledFromExtendedWearerSearch;
    /**
     * May be null; it is cast to GenerateWorkOrderForm where it is used, so a non-null value must
     * be of that type.
     */
    ABSSelectionDialog generateWOForm;
    private boolean hasCentralStock;
    /**
     * Set to true by the requested-date field's listener and cleared at the end of show's date
     * setup, so it reports edits made after the dialog's dates were filled in.
     */
    private boolean requestedDateChangedByUser;
    
    public boolean isRequestedDateChangedByUser() {
        return requestedDateChangedByUser;
    }

    public void setRequestedDateChangedByUser(boolean requestedDateChangedByUser) {
        this.requestedDateChangedByUser = requestedDateChangedByUser;
    }
    
    public WorkOrderProcessingStockRoomForm() {
        this(null);
    }

    public WorkOrderProcessingStockRoomForm(Frame f) {
        this(f, null);
    }

    public WorkOrderProcessingStockRoomForm(Frame f, ABSSelectionDialog generateWOForm) {
        this(f, generateWOForm, false);
    }

    public WorkOrderProcessingStockRoomForm(Frame f, ABSSelectionDialog generateWOForm,
            boolean calledFromExtendedWearerSearch) {
        this(f, generateWOForm, calledFromExtendedWearerSearch, null);
    }

    public WorkOrderProcessingStockRoomForm(Frame f, ABSSelectionDialog generateWOForm,
            boolean calledFromExtendedWearerSearch, Customer customer) {
        // The lines below use res and table, so both must already have been created by
        // initializeMainPanel at this point; until that method runs they are null.
        super(f, false);
        setTitle(res.getString("title_ProposedStockRoomSelection"));
        setSize(700, 400);
        this.generateWOForm = generateWOForm;
        this.calledFromExtendedWearerSearch = calledFromExtendedWearerSearch;
        this.customer = customer;
        // Needs the flag and customer as passed in, because setCustomer is not called until after
        // construction.
        table.refreshStockroomCombobox(calledFromExtendedWearerSearch, customer);
    }

    public boolean actionOk() {        
        if (!validateSelections()) {
            return false;
        }
        dispose();
        return true;
    }

    private boolean validateSelections() {
        // A negative result means the requested date is earlier than today, which blocks OK and
        // keeps the dialog open.
        if (ABSUtil.compareSQLDates(dfRequestedDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgRequested_DeliveryDate1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    public void tableChanged(TableModelEvent e) {
        // Re-checks the OK button after any table edit, for example when a row's stock room is
        // changed.
        enableBtnOK();
    }

    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.getBundle("WorkOrder_Res");
        try {
            // Both module checks share one try block, so a failure in either one sets both flags
            // to false and only logs the error. The reservation setting below is outside the try
            // block, so an exception there propagates out of this method.
            hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
            hasCentralStock = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            hasEXTENDEDCUSTOMERSERVICE = false;
            hasCentralStock = false;
        }
        ssWorkOrderReservation = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERRESERVATION");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblWearer = new JLabel();
        lblWearer.setText(res.getString("lblWearer"));
        txtWearer = new JABSRedisplayField();
        txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblRequestedDate = new JLabel();
        lblRequestedDate.setText(res.getString("lblRequestedDeliveryDate"));
        lblExpectedDate = new JLabel();
        lblExpectedDate.setText(res.getString("lblExpectedDeliveryDate"));
        dfRequestedDate = new JABSDateFieldDelivery();
        dfRequestedDate.setGarmentVisitDaysOnly(true);
        // Any date action on the requested field marks it as changed by the user; show clears the
        // mark after its own date setup.
        dfRequestedDate.addDateActionListener(e -> actionRequestedDateChanged());
        lblRequestedDate.setLabelFor(dfRequestedDate);
        dfExpectedDate = new JABSDateFieldDelivery();
        dfExpectedDate.setGarmentVisitDaysOnly(true);
        lblExpectedDate.setLabelFor(dfExpectedDate);
        table = new WorkOrderProcessingStockRoomTable(this);
        
        mainPanel = new ABSGridBagPanel();
        int line = 1;
        mainPanel.addComponent(lblCustomer, line, 1);
        mainPanel.addComponent(txtCustomer, line, 2);
        mainPanel.addComponent(lblRequestedDate, line, 3);
        mainPanel.addComponent(dfRequestedDate, line, 4);
        line++;
        mainPanel.addComponent(lblWearer, line, 1);
        mainPanel.addComponent(txtWearer, line, 2);
        // The expected-date row appears only with the extended customer service module. When only
        // central stock is on, dfExpectedDate still receives dates but is not laid out.
        if (hasEXTENDEDCUSTOMERSERVICE) {
            mainPanel.addComponent(lblExpectedDate, line, 3);
            mainPanel.addComponent(dfExpectedDate, line, 4);
        }
        line++;
        mainPanel.addFilledComponent(table, line, 1, 5, 5, 1);
        
    }
    
    public void actionRequestedDateChanged() {
        requestedDateChangedByUser = true;
    }
    
    public void itemStateChanged(ItemEvent e) {
    }

    @SuppressWarnings("unchecked")
    public void show(ArrayList dataArray) {
        // The table is populated first so that the date calculations below have rows to read.
        table.populateTable(dataArray);
        enableBtnOK();
        table.setCustomer(customer);
        table.setWearer(wearer);
        if(hasEXTENDEDCUSTOMERSERVICE || hasCentralStock){
            // Passing false writes freshly calculated expected dates into each row's first work
            // order line. If reservation is off, or no real expected date was found, the requested
            // date falls back to the default delivery date.
            displayExpectedDeliveryDate(customer, wearer, false);
            if (ssWorkOrderReservation != 1 || ABSUtil.compareSQLDates(dfExpectedDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
                displayDefaultDeliveryDate(customer, wearer);
            }
            dfExpectedDate.setEnabled(false);
            // Clears any change mark set by the setDate calls above, so only later edits count.
            setRequestedDateChangedByUser(false);
        }
        // Because the dialog is modal, setVisible blocks here until actionOk or actionCancel
        // disposes it.
        setModal(true);
        setVisible(true);
    }

    public void actionCancel() {
        cancel = true;
        dispose();
    }
    
    public boolean isCancel() {
        return cancel;
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList getWearerInventories() {

        // Returns the table's own data list, including any stock room choices the user made in the
        // dialog.
        return table.getTableModel().getDataArray();
    }
    
    public void enableBtnOK() {

        Iterator<WearerInventory> it = table.getTableModel().getDataArray().iterator();
        // OK starts enabled only for a non-empty table. Each rule in the loop can only disable it,
        // and once a row disables it no later row enables it again.
        btnOk.setEnabled(!table.getTableModel().getDataArray().isEmpty());
        boolean multipleStockRooms=false;
        long previousStockroomID =-1;
        while (it.hasNext()) {
            WearerInventory wi = it.next();
            boolean isServicingBU=true;
            //check if row is selected   
            if(wi.getWorkOrder().getProcessingStockRoom()==null){
                // A row with no processing stock room blocks OK, and the loop stops at that row.
                btnOk.setEnabled(false);
                break;
            }
            long currentStockroomID = wi.getWorkOrder().getProcessingStockRoom().getID();
            // Only neighbouring rows are compared, and the first row never counts because
            // previousStockroomID starts at -1. For stock room IDs 5, 5, 7 the flag becomes true
            // at the third row.
            multipleStockRooms = (previousStockroomID >0 && previousStockroomID != currentStockroomID);
            previousStockroomID = currentStockroomID;
            
            List<Long> businessUnitIDs = new ArrayList<>();
            
            // From the extended wearer search, a row passes if any business unit that processes
            // the customer's billing services its stock room. Otherwise only the current business
            // unit is checked. This makes server calls for every row.
            if (calledFromExtendedWearerSearch) {
                try {
                    ProxyAppServer.getInstance().getBillingMgr().getAllProcessingBUForCustomer(customer.getID())
                            .stream()
                            .forEach(businessUnit -> businessUnitIDs.add(businessUnit.getID()));
                } catch (ServerArchipelException ex) {
                    ExceptionHandler.addToLog("An exception has occurred: " + ex.getClass() + "/"
                            + ex.getMessage());
                }   
            } else {
                businessUnitIDs.add(ABSSettings.getCurrentBusinessUnit().getID());
            }
            
            try {
                // If this call fails, isServicingBU keeps its initial true value, so a server
                // error alone does not disable OK.
                isServicingBU = ProxyAppServer.getInstance().getStockRoomMgr().
                        areBUsServicingStockroom(wi.getWorkOrder().getProcessingStockRoom().getID(), businessUnitIDs);
            } catch (ServerArchipelException ex) {
                ExceptionHandler.handleWithLogOnly(ex, "An exception has occurred: " + ex.getClass() + "/"
                        + ex.getMessage());
            }  
            if (!isServicingBU) {
                btnOk.setEnabled(false);
            } else if (multipleStockRooms && generateWOForm != null) {
                ((GenerateWorkOrderForm)generateWOForm).setMultipleWorkOrdersCreated(true);
            }
        }
    }
    
    public void setCustomer(Customer customer, String customerTxt) {
        this.customer = customer;
        txtCustomer.setText(customerTxt);
        if (customer != null) {
            // A null customer leaves the requested field's customer ID as it was.
            dfRequestedDate.setCustomerID(customer.getID());
        }
    }

    public void setWearer(Wearer wearer, String wearerTxt) {
        this.wearer = wearer;
        txtWearer.setText(wearerTxt);
    }
   
    public void displayDefaultDeliveryDate(Customer customer, Wearer wearer) {
        if(table.getTableModel().getDataArray()==null || table.getTableModel().getDataArray().size() <= 0)
            return;
        
        // Uses the first row in the table's displayed order, which after sorting may differ from
        // the first model row.
        WearerInventory wiFirst = (WearerInventory) table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(0));
        
        if ( customer != null  &&  wiFirst.getWorkOrder().getProcessingStockRoom()!=null) {
            long departmentID = -1;
            // The department is -1 unless the wearer employment has a distribution point with a
            // department. A missing wearer also becomes -1.
            if (wiFirst.getWearerEmployment() != null && wiFirst.getWearerEmployment().getDistributionPoint() != null
                    && wiFirst.getWearerEmployment().getDistributionPoint().getDepartment() != null) {
                departmentID = wiFirst.getWearerEmployment().getDistributionPoint().getDepartment().getID();
            }
            GenerateWorkOrderForm generateWOForm = (GenerateWorkOrderForm)this.generateWOForm;
            
            long stockRoomID=wiFirst.getWorkOrder().getProcessingStockRoom().getID();
            long customerID=customer.getID();
            long wearerID=(wearer != null) ? wearer.getID() : -1;
            long businessUnitID=ABSSettings.getCurrentBusinessUnit().getID();
            
            GenerateWorkOrderForm wOForm = (GenerateWorkOrderForm)this.generateWOForm;
            Date reqDate = GenerateWorkOrderForm.calculateDefaultDeliveryDate(stockRoomID, customerID, wearerID, 
                    businessUnitID,  GenerateWorkOrderForm.getMinimumFutureDate(), departmentID);
            dfRequestedDate.setDate(reqDate);
        }    
    }
    
    public Date displayExpectedDeliveryDate(Customer customer, Wearer wearer, boolean calculateOnly) {
        // Returns null without touching either date field when the table has no data list.
        if (table.getTableModel().getDataArray() == null) {
            return null;
        }
        Date maxDate = null;
        try {
            for (int i = 0; i < table.getTableModel().getDataArray().size(); i++) {
                WearerInventory wi = (WearerInventory) table.getTableModel().getObjectAt(i);
                if ( customer != null &&  wi.getWorkOrder().getProcessingStockRoom()!=null) {
                    // Only each row's first work order line is read and updated. Rows are skipped
                    // when there is no customer or the row has no stock room.
                    WorkOrderLine wol = (WorkOrderLine) wi.getWorkOrder().getAllWorkOrderLines().get(0);
                    Date expDate = wol.getExpectedDate();
                    long departmentID = -1;
                    if (wi.getWearerEmployment() != null && wi.getWearerEmployment().getDistributionPoint() != null
                            && wi.getWearerEmployment().getDistributionPoint().getDepartment() != null) {
                        departmentID = wi.getWearerEmployment().getDistributionPoint().getDepartment().getID();
                    }
                    // When calculateOnly is true, the stored expected dates are read without
                    // change, but the date fields below are still updated.
                    if (!calculateOnly) {
                        if ((hasEXTENDEDCUSTOMERSERVICE || hasCentralStock) && ssWorkOrderReservation == 1) {
                            expDate = GenerateWorkOrderForm.calculateExpectedDeliveryDateForExtendedCustomerService(
                                wi.getWorkOrder().getProcessingStockRoom().getID(),
                                customer.getID(),
                                (wearer != null) ? wearer.getID() : -1,
                                ABSSettings.getCurrentBusinessUnit().getID(),
                                new Date(System.currentTimeMillis()),
                                wi.getID(), departmentID
                            );
                            
                        } else {
                            // The maximum date serves as a marker for no real expected date.
                            expDate = ABSUtil.getABSMaxDate();
                        }
                        wol.setExpectedDate(expDate);
                        table.getTableModel().updateObject(i, wi);
                    }
                    // Marker dates are left out of the maximum. For rows expected on days 3 and 10
                    // plus one marker row, maxDate is day 10; if every row is a marker or skipped,
                    // maxDate stays null.
                    if (ABSUtil.compareSQLDates(expDate, ABSUtil.getABSMaxDate()) != 0) {
                        maxDate = ABSUtil.getMaxDateAcceptNull(maxDate, expDate);
                    }
                }
            }
            dfExpectedDate.setDate(maxDate);
            
            //with work order reservation on and a real expected date, use the expected delivery date as requested delivery date
            if (ssWorkOrderReservation == 1 && ABSUtil.compareSQLDates(dfExpectedDate.getSQLDate(), ABSUtil.getABSMaxDate()) != 0){
                dfRequestedDate.setDate(dfExpectedDate.getSQLDate());
            }
            
        } catch (Exception tmce) {
            // Any failure is only logged, and the maximum found so far is returned. The date
            // fields may then not have been updated.
            ExceptionHandler.addToLog("ERR. on displayExpectedDeliveryDate, cust="+customer+", wearerID="+wearer+"::"+tmce.getMessage());
        }
        return maxDate;
    }
    
    public WorkOrderProcessingStockRoomTable getWorkOrderProcessingStockRoomTable() {
        return table;
    }
    
    public JABSDateFieldDelivery getDfExpectedDate() {
        return dfExpectedDate;
    }
    
    public JABSDateFieldDelivery getDfRequestedDate() {
        return dfRequestedDate;
    }
    
}
