/*
 * Shows a customer's replacement rules in a grid and turns them into work orders on the server, as
 * either a test run or a final run. A run starts in actionRun. It fetches difCircMethod, narrows
 * the wearer inventories to the single selected rule if there is one, and opens a work order form
 * that preselects a default stockroom. startProcess then starts a background ReplaceThread with
 * the chosen order settings. That thread shows a progress dialog and calls the garment manager.
 * When it finishes, it clears the grid after a final run, refreshes the buttons and may print the
 * orders. The fields rr and difCircMethod carry state from actionRun to the form and to the
 * thread.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StockRoom;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.garment.ReplacementRenewalTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Rows are ReplacementRenewal rules held in tableModel, shown for the customer that is set as the
 * parent object.
 */
public final class ReplacementRenewalTable extends CustomerMasterDetailTable {

    // resource bundle
    ABSResourceBundle res;
    // buttons
    JABSButton btnTestRun;
    JABSButton btnFinalRun;
    JABSButton btnCancel;
    // service components
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    /**
     * Customer as last reloaded from the server in populate; its ID becomes the customer condition
     * of the wearer inventory query in actionRun.
     */
    Customer customer;

    /**
     * Set by actionRun from GenerateWorkOrderForm.getDifCircMethod; -1 makes actionRun stop before
     * opening a form, and startProcess passes the latest value to the thread.
     */
    private int difCircMethod = -1;

    /**
     * Rule of the single selected row at the latest actionRun, or null when zero or several rows
     * were selected; the anonymous form reads it to choose a default stockroom.
     */
    ReplacementRenewal rr = null;

    public ReplacementRenewalTable(Frame parent) {
        super(parent);
        srfCustomer.setFilterForProcessedOrDefaultBU(true);
        // The only-active filter is hidden because populate ignores its onlyShowActive argument.
        cbOnlyShowActive.setVisible(false);
    }

    @Override
    protected void createFooterPanel() {
        // res is first assigned here, so setTitle and every message lookup depend on the footer
        // having been created.
        res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        btnTestRun = new JABSButton();
        btnTestRun.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/TestRun.gif"));
        btnTestRun.setText(res.getString("btnTestRun_Text"));
        btnTestRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionRun(true);
            }
        });

        btnFinalRun = new JABSButton();
        btnFinalRun.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnFinalRun.setText(res.getString("btnFinalRun_Text"));
        btnFinalRun.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionRun(false);
            }
        });

        btnCancel = new JABSButton();
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnCancel.setText(res.getString("btnCancel_Text"));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        // The footer holds only the three run buttons; refreshToolbar enables them only while the
        // grid has rows.
        footerPanel = new JPanel();
        footerPanel.add(btnTestRun);
        footerPanel.add(btnFinalRun);
        footerPanel.add(btnCancel);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Reads res, which createFooterPanel assigns, so this must run after the footer exists.
        setInnerFaddingLabelText(res.getString("Replacement_rules"));
    }

    public void setCustomer(Customer customer) {
        srfCustomer.setPersistentObject(customer);
        // Disabling the selector keeps the grid bound to the customer set here.
        srfCustomer.setEnabled(false);
        setParentObject(customer);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        return null;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ReplacementRenewalDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ReplacementRenewalTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model indices are listed out of order: model column 2 is shown last, and model columns 3
        // to 6 and 8 to 15 are not shown.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(16, 100));
        tcm.addColumn(new TableColumn(17, 100));
        tcm.addColumn(new TableColumn(18, 100));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }

    /**
     * Non-static so it can read the outer res; edits one rule through a JReplacementRenewal panel
     * bound to the shared table model.
     */
    public class ReplacementRenewalDialog extends JDataEntryDialog {

        public ReplacementRenewalDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(ReplacementRenewalTable.this.res.getString("Replacement_Renewal"));
            setSize(550, 680);
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JReplacementRenewal();
        }
    }

    @Override
    public void populate() {
        populate((Customer) srfCustomer.getPersistentObject(), true);
    }

    @Override
    protected void populate(Customer cust, boolean onlyShowActive) {
        // && binds tighter than ||, so rows are cleared when cust is null, or when both customers
        // exist and their IDs differ. Example: current ID 7 and new ID 7 keeps the rows, while new
        // ID 8 clears them.
        if (customer != null && cust != null && customer.getID() != cust.getID() || cust == null) {
            tableModel.removeAllRows();
        }
        customer = cust;
        try {
            if (customer != null) {
                // If the reload throws, the error is handled and customer stays the object that
                // was passed in.
                customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        setParentObject(customer);
    }

    protected void actionRun(boolean test) {
        try {
            ArrayList wearerInventories = new ArrayList();
            // Computed from all grid rows, using -1 as the customer ID when none is selected; a -1
            // result ends the run before anything opens.
            difCircMethod = GenerateWorkOrderForm.getDifCircMethod(getSelections(),
                    (srfCustomer.getSelectedCustomer() != null ? srfCustomer.getSelectedCustomer().getID() : -1L));
            if (difCircMethod == -1) {
                return;
            }
            // Only one form stays open, because any previous one is disposed before a new one is
            // built.
            if (dialogGenerateWorkOrder != null) {
                dialogGenerateWorkOrder.dispose();
            }
            boolean enableNowOption = true;
            rr = null;
            // Only a single selected row narrows the run; with none or several, rr stays null, the
            // inventory list stays empty and the now option stays enabled.
            if (table.getSelectedRowCount() == 1) {
                // Maps the view row to the model row, because the grid's display order may differ
                // from the model order.
                int row = table.convertViewRowToModelRow(table.getSelectedRow());
                if (row >= 0) {
                    rr = (ReplacementRenewal) tableModel.getObjectAt(row);
                    // The now option is disabled only when the rule replaces quantity only and its
                    // replace option is 1. Example: replaceOnlyQty true with option 2 leaves it
                    // enabled.
                    enableNowOption = !rr.isReplaceOnlyQty() || rr.getReplaceOption() != 1;
                    if (rr != null) {
                        // filter the wearer inventories by the selected replacement rule
                        SelectionCriteria sc = new SelectionCriteria();
                        // A rule attribute adds a condition only when it is set, meaning a
                        // non-null reference or a count above zero. Example: a rule with only
                        // wearer and product set yields conditions on customer, wearer_ID, product
                        // and loadDepartmentInfo.
                        if (customer != null) {
                            sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
                        }
                        if (rr.getWearer() != null) {
                            sc.addCondition("wearer_ID", 1, Long.valueOf(rr.getWearer().getID()), 9);
                        }
                        if (rr.getProduct() != null) {
                            sc.addCondition("product", 1, Long.valueOf(rr.getProduct().getID()), 9);
                        }
                        if (rr.getEmploymentNr() > 0) {
                            sc.addCondition("sequenceNumber", 1, Long.valueOf(rr.getEmploymentNr()), 9);
                        }
                        if (rr.getDepartment() != null) {
                            sc.addCondition("department", 1, Long.valueOf(rr.getDepartment().getID()), 9);
                        }
                        if (rr.getFunction() != null) {
                            sc.addCondition("wearerFunction", 1, Long.valueOf(rr.getFunction().getID()), 9);
                        }
                        if (rr.getStartDate() != null) {
                            // The start date is the one condition here that uses operator code 5
                            // rather than 1.
                            sc.addCondition("wearer.dateactive", 5, rr.getStartDate(), 9);
                        }
                        if (rr.getSize() != null) {
                            sc.addCondition("sizeDefinition", 1, Long.valueOf(rr.getSize().getID()), 9);
                        }
                        if (rr.getFinishingMethod() != null) {
                            sc.addCondition("finishingMethod", 1, Long.valueOf(rr.getFinishingMethod().getID()), 9);
                        }
                        if (rr.getNrChanges() > 0) {
                            sc.addCondition("changesPerWeek", 1, Integer.valueOf(rr.getNrChanges()), 9);
                        }
                        if (rr.getMaxInventory() > 0) {
                            sc.addCondition("maxInventory", 1, Integer.valueOf(rr.getMaxInventory()), 9);
                        }
                        // Added to every query, whatever the rule sets.
                        sc.addCondition("loadDepartmentInfo", 1, Boolean.valueOf(true), 9);
                        wearerInventories = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerInventorys(sc);
                    }
                }
            }
            // Builds the form with the rule's wearer or null, the loaded customer, the filtered
            // inventories and the computed now option.
            dialogGenerateWorkOrder = new GenerateWorkOrderForm(getParentFrame(), (rr != null ? rr.getWearer() : null), null, true, false, false, false, false, customer, wearerInventories, false, null, false, null, enableNowOption, false, true, true) {

                @Override
                public void initializeMainPanel() throws Exception {
                    // The flag is set before the base panel is built, so it is already in place
                    // while super runs.
                    setDoReplacementRenewal(true);
                    super.initializeMainPanel();
                    StockRoom stockRoomSelected = null;
                    try {
                        // Looks up the default stockroom for the rule's destination product, or
                        // its source product if there is none, with the destination size and
                        // finishing method codes or empty codes. When rr is null or the call
                        // fails, the exception lands in the catch and no stockroom is preselected.
                        stockRoomSelected = ProxyAppServer.getInstance().getStockRoomMgr().getDefaultStockroomForPLPC(ReplacementRenewalTable.this.getParentObject().getID(),
                                (rr.getDestProduct() != null ? rr.getDestProduct().getCode() : rr.getProduct().getCode()),
                                (rr.getDestSize() != null ? rr.getDestSize().getCode() : ""),
                                (rr.getDestFinishingMethod() != null ? rr.getDestFinishingMethod().getCode() : ""), -1L, true);
                    } catch (Exception e) {
                        stockRoomSelected = null;
                    }
                    // The combo box is refreshed for the current business unit and made required
                    // even when no default stockroom was found.
                    cmbStockRoom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
                    cmbStockRoom.setEnabled(true);
                    cmbStockRoom.setNotNull(true);
                    cmbStockRoom.setSelectedItem(stockRoomSelected);
                    if (stockRoomSelected != null) {
                        // Priority and level fields are filled only when a stockroom was found.
                        txtStockroomPriority.setText(String.valueOf(stockRoomSelected.getStockroomDefinedAtLevel()));
                        txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel" + stockRoomSelected.getStockroomDefinedAtLevel()));
                    }
                    calculateAvailableStockForDisplay(false);
                }
            };
            // Hands this table, the test flag and the parent customer to the form.
            dialogGenerateWorkOrder.setReplacementRenewal(this, test, (Customer) getParentObject());
            dialogGenerateWorkOrder.setAttributesWhenSingleDistributionPoint();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public ArrayList getSelections() {
        // Returns the model's whole data list, so a run covers every rule row in the grid, not
        // only the selected one.
        return tableModel.getDataArray();
    }

    public void startProcess(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, boolean test, int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, boolean allowPhasedDelivery) {
        try {
            // Passes on difCircMethod as left by the last actionRun; expectedDate is always null
            // from here.
            new ReplaceThread(getSelections(), test, customerReference, orderedDate, requestedDate, reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, printWorkOrders, remark, stockroomID, isExpressOrder, difCircMethod, priorityID, workOrderReferenceNumberID, allowPhasedDelivery, null).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    protected void actionCancel() {
        // Only an explicit Yes clears the grid; No, Cancel or closing the prompt leave it as it
        // is.
        int ret = JOptionPane.showConfirmDialog(this, res.getString("Cancel_Closing_will"), res.getString("Warning"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret != JOptionPane.YES_OPTION) {
            return;
        }
        tableModel.setDataArray(null);
    }

    public boolean actionDestroy(boolean poolJPO) {
        // btnCancel follows the grid content as set in refreshToolbar, so closing asks first only
        // while rules are present; any answer but Yes vetoes the close.
        if (btnCancel.isEnabled()) {
            int ret = JOptionPane.showConfirmDialog(this, res.getString("Cancel_Closing_will"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        // The open work order form is disposed with the table so it does not outlive it.
        if (dialogGenerateWorkOrder != null) {
            dialogGenerateWorkOrder.dispose();
        }
        return super.actionDestroy(poolJPO);
    }

    protected void refreshToolbar() {
        super.refreshToolbar();
        boolean gridFilled = tableModel.getRowCount() != 0;
        // Example: after a final run empties the grid, getRowCount is 0, so all three buttons are
        // disabled.
        btnTestRun.setEnabled(gridFilled);
        btnFinalRun.setEnabled(gridFilled);
        btnCancel.setEnabled(gridFilled);
    }

    /**
     * Runs one replacement-renewal server call away from the calling thread and reacts to the
     * start and finish events of the progress dialog it registers with.
     */
    private class ReplaceThread extends Thread implements ABSProcessListener {

        ArrayList selections;
        boolean test;
        String customerReference;
        String remark;
        Date orderedDate;
        Date requestedDate;
        ReasonCode reasonCode;
        int deliverFrom;
        boolean customerOwned;
        boolean customerRelated;
        int activateFlag;
        boolean printWorkOrders;
        long stockroomID;
        boolean isExpressOrder;
        /**
         * Server result, set in run and read by processFinished for printing; it stays null if the
         * call fails.
         */
        ArrayList workorders;
        int difCircMethod;
        JGenerationProgress progressDlg;
        long priorityID;
        private long workOrderReferenceNumberID;
        Date expectedDate;
        private boolean allowPhasedDelivery;

        ReplaceThread(ArrayList selections, boolean test, String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated, int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, int difCircMethod, long priorityID, long workOrderReferenceNumberID, boolean allowPhasedDelivery, Date expectedDate) throws RemoteException {
            // A daemon thread, so an unfinished run does not keep the JVM alive.
            setDaemon(true);
            this.selections = selections;
            this.test = test;
            this.customerReference = customerReference;
            this.remark = remark;
            this.orderedDate = orderedDate;
            this.requestedDate = requestedDate;
            this.reasonCode = reasonCode;
            this.deliverFrom = deliverFrom;
            this.customerOwned = customerOwned;
            this.customerRelated = customerRelated;
            this.activateFlag = activateFlag;
            this.printWorkOrders = printWorkOrders;
            this.stockroomID = stockroomID;
            this.isExpressOrder = isExpressOrder;
            this.difCircMethod = difCircMethod;
            this.priorityID = priorityID;
            this.workOrderReferenceNumberID = workOrderReferenceNumberID;
            this.allowPhasedDelivery = allowPhasedDelivery;
            this.expectedDate = expectedDate;
            // The progress dialog is built and shown in the constructor, on the caller's thread,
            // before start is called.
            progressDlg = new JGenerationProgress(res.getString("Replacement_Renewal1"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            progressDlg.setCreateFinishedThread(true);
            // The callback object is named from this thread's hash code and shared by the dialog,
            // the CallbackThread and the server call in run.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                // The customer ID is read from the selector when the thread runs, not when it was
                // created, and the dates are converted to long values for the call.
                workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewal(progressDlg.getCallbackObject(),
                        srfCustomer.getSelectedCustomer().getID(), selections, test, customerReference, ABSUtil.fromDateToLong(orderedDate), ABSUtil.fromDateToLong(requestedDate),
                        reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, "ReplacementRenewal", stockroomID, isExpressOrder,
                        difCircMethod, priorityID, workOrderReferenceNumberID, allowPhasedDelivery, ABSUtil.fromDateToLong(expectedDate));
            } catch (Exception ex) {
                // On failure the progress dialog is closed before the error dialog appears.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
            }
        }

        public void processFinished() {
            // A test run keeps the rules so they can be run again; a final run removes them.
            if (!test) {
                tableModel.removeAllRows();
            }
            refreshToolbar();
            // Prints only when the user asked for it, using the list that run stored.
            if (printWorkOrders) {
                GenerateWorkOrderForm.printWorkOrders(workorders);
            }
        }

        public void processStarted() {
            // Cancel is left enabled while a run is in progress.
            btnTestRun.setEnabled(false);
            btnFinalRun.setEnabled(false);
        }
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        Customer cust = (Customer) getParentObject();
        // Expects a parent customer to be set; the header is a single row with its number and
        // name.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
        return header;
    }
}
