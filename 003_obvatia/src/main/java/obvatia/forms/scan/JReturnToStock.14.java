package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JModalGenerationProgress;
import java.awt.Color;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.UIManager;

public class JReturnToStock extends JABSPresentationObject
    implements ABSProcessListener {
    private class ReplaceThread extends Thread implements ABSProcessListener {

        ABSResourceBundle    res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        ArrayList            selections;
        long                 customerID;
        boolean              test;
        String               customerReference;
        String               remark;
        Date                 orderedDate;
        Date                 requestedDate;
        ReasonCode           reasonCode;
        int                  deliverFrom;
        boolean              customerOwned;
        boolean              customerRelated;
        JModalGenerationProgress progressDlg;
        boolean              tabUnique;
        int                  activateFlag;
        boolean              printWorkOrders;
        long                 stockroomID;
        boolean              isExpressOrder;
        ArrayList            workorders;
        UniqueItem           ui;
        long                 priority;

        private long workOrderReferenceNumberID;

        BusinessUnit bu;
        ReasonCode   reasonCodeFreeOfCharge;
        boolean      allowPhasedDelivery;

        public void run() {          
            try {
                CallbackObject callbackObject = progressDlg.getCallbackObject() ;
                // Returns the created work orders; processFinished() reads this list, so it stays
                // null if the call throws.
                workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewalWithPhasedDelivery(callbackObject, customerID, selections, test, customerReference, ABSUtil.fromDateToLong(orderedDate), ABSUtil.fromDateToLong(requestedDate), reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, false, "ReturnToStock", stockroomID, isExpressOrder, allowPhasedDelivery, priority, workOrderReferenceNumberID, bu, reasonCodeFreeOfCharge);
            } catch (Exception ex) {               
                // The progress dialog is disposed here on failure, before the error dialog is
                // shown.
                progressDlg.dispose();               
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
            }
        }

        public void processStarted() {
        }

        /**
         * Runs the follow-up action chosen by the radio group: value 1 means return to stock,
         * anything else means rag.
         */
        public void processFinished() {
            if (tabUnique) {
                // Stays -1 when the server returned no work orders, and that value is passed on to
                // the follow-up action.
                long replacementWorkOrderID = -1;
                WorkOrder wo = null;
                if (workorders != null && workorders.size() > 0) {
                    wo = (WorkOrder) workorders.get(0);
                    replacementWorkOrderID = wo.getID();
                }
                if (btnReturnToStock.getSelectedValue() == 1) {
                    // Copies the work order's user and timestamp onto the unique item, so the
                    // following return-to-stock uses the state the server just wrote.
                    if(wo != null) {
                      uniqueitem.setSystemUserID(wo.getSystemUserID());
                      uniqueitem.setTimestamp(wo.getTimestamp());
                    }
                    actionReturnToStock(replacementWorkOrderID);
                } else {
                    actionRag(ui, replacementWorkOrderID);
                }
            } else {
                if (btnReturnToStockNU.getSelectedValue() == 1) {
                    actionReturnToStockNU(true);
                } else {
                    actionRagNU(emblems, true);
                }
                // The non-unique table is reloaded from the wearer inventory after the action so
                // it shows the changed quantities.
                garmentsTable.populate(wearerInventory);
            }

            // Printing runs on its own thread so the listener callback returns without waiting for
            // the print job.
            if (printWorkOrders) {
            new Thread() {
                public void run() {
                    GenerateWorkOrderForm.printWorkOrders(workorders);
                }
            }.start();
            }
        }

        ReplaceThread(ArrayList selections, long customerID, boolean test, String customerReference,
                      Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom,
                      boolean customerOwned, boolean customerRelated,
                      boolean tabUnique, int activateFlag,
                      boolean printWorkOrders, String remark, long stockroomID, UniqueItem ui,
                      boolean isExpressOrder, long priorityID,
                      long workOrderReferenceNumberID, BusinessUnit bu,
                      ReasonCode reasonCodeFreeOfCharge, boolean allowPhasedDelivery, JModalGenerationProgress progressDlg)
            throws RemoteException

        {
            // Daemon so an unfinished server call does not keep the JVM alive after the main
            // window closes.
            setDaemon(true);
            this.selections = selections;
            this.customerID = customerID;
            this.test = test;
            this.customerReference = customerReference;
            this.remark = remark;
            this.orderedDate = orderedDate;
            this.requestedDate = requestedDate;
            this.reasonCode = reasonCode;
            this.deliverFrom = deliverFrom;
            this.customerOwned = customerOwned;
            this.customerRelated = customerRelated;
            this.tabUnique = tabUnique;
            this.activateFlag = activateFlag;
            this.printWorkOrders = printWorkOrders;
            this.stockroomID = stockroomID;
            this.ui = ui;
            this.isExpressOrder = isExpressOrder;
            this.priority = priorityID;
            this.workOrderReferenceNumberID = workOrderReferenceNumberID;
            this.bu = bu;
            this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;
            this.allowPhasedDelivery = allowPhasedDelivery;
            this.progressDlg = progressDlg;
            // The thread registers itself as listener so processFinished() fires when the dialog's
            // process ends; the UI follow-up actions run from there, not from run().
            this.progressDlg.addABSProcessListener(this);                       
            // The callback object is keyed by this thread's identity hash, so each replacement run
            // gets its own progress channel; it must be set on the dialog before run() reads it
            // back.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
            callbackThread.start();
        }
    }

    private transient ABSResourceBundle res;
    JABSRedisplayField txtProduct;
    JABSRedisplayField txtSize;
    JABSRedisplayCustomer txtCustomerU;
    ReasonCodeComboBox cmbReason;
    JABSRealTextField txtResidualValue;
    ABSRBBtnGroup btnReturnToStock;
    QualityGradeComboBox cmbStockGrade;
    SizeDefinitionComboBox cmbSize;
    RagReasonComboBox cmbRagReason;

    JABSCheckBox cbLinearDepreciation;

    UniqueItem uniqueitem;

    JABSCustomerSearchField srfCustomer;
    NonUniqueItemsTable garmentsTable;
    ReasonCodeComboBox cmbReasonNU;
    ABSRBBtnGroup btnReturnToStockNU;
    RagReasonComboBox cmbRagReasonNU;

    WearerEmployment wearerEmployment;
    WearerInventory wearerInventory;
    DetachEmblemDialog detachEmblemDlg;
    
    ProductListPerCustomer plpcNU;
    ArrayList emblems;

    private ReasonCode defaultReasonCode = null;
    private boolean prevLinearDepreciation;
    private JReasonCodePane reasonPane;
    private Frame parentFrame;

    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

    public void rag(){
    }
    
    /**
     * Returns true only when an emblem template is found and the server reports a template line
     * with an ID above zero for it; any lookup failure yields false.
     */
    public boolean hasNonUniqueItemEmblems() {
        EmblemTemplate et = wearerInventory.getEmblemTemplate();
        if (et == null) {
        	try {
            	// Looks up the customer product list first with the inventory's finishing method,
            	// and only when one is set.
            	if (plpcNU == null && wearerInventory.getFinishingMethod() != null)
                    plpcNU = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
                    															            wearerInventory.getProduct().getID(),
                    															            wearerInventory.getSizeDefinition().getID(),
                    															            wearerInventory.getFinishingMethod().getID(),
                    															            ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                // Falls back to a lookup with finishing method -1 when the first lookup found
                // nothing or was skipped.
                if (plpcNU == null)
                    plpcNU = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
                                                                                                                    wearerInventory.getProduct().getID(),
                                                                                                                    wearerInventory.getSizeDefinition().getID(),
                                                                                                                    -1l,
                                                                                                                    ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                if (plpcNU != null) et = plpcNU.getEmblemTemplate();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        if (et == null) return false;
        try {
            long id = ProxyAppServer.getInstance().getHelperMgr().
                      getIDByCode("EMBLEMTEMPLATELINE", "EMBLEMTEMPLATE_ID", "EMBLEMTEMPLATELINE_ID", et.getID());

            return (id > 0);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            return false;
        }
    }

    /**
     * Any failure to query the module shows a dialog and is treated as the module being absent.
     */
    protected static boolean hasAdvancedPickingModule() {
        try {
    	    boolean hasAdvPicking = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");    	 
            return  hasAdvPicking;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Cannot determine if ADVANCEDPICKING module is installed");
        }
        return false;
    }

    public void actionDetachEmblems() {
        if (detachEmblemDlg != null) detachEmblemDlg.dispose();
        try {
            // The last mode argument is 1 for return to stock and 3 for rag; the non-unique
            // variant uses 2 and 4.
            detachEmblemDlg = new DetachEmblemDialog(MainFrame.getInstance(), false, this, uniqueitem, null, 0, (btnReturnToStock.getSelectedValue() == 1) ? 1 : 3, null);
        } catch (Exception e) {
            // If the emblem dialog cannot be built, the flow continues directly with the
            // return-to-stock or rag reason step.
            actionReturnToStockOrRagReason();
        }
    }

    public void actionDetachEmblemsNU() {
        if (detachEmblemDlg != null) detachEmblemDlg.dispose();

        try {
            EmblemTemplate et = wearerInventory.getEmblemTemplate();
            // Falls back to the customer product list template; plpcNU may still be null here, in
            // which case the catch continues without emblems.
            if (et == null) et = plpcNU.getEmblemTemplate();

            ArrayList dataArray = garmentsTable.getTableModel().getDataArray();
            // Counts only the selected rows; the dialog receives this count as the quantity whose
            // emblems are detached.
            int qty= 0;
            if (dataArray != null) {
                Iterator it = dataArray.iterator();
                NonUniqueItem obj;
                while (it.hasNext()) {
                    obj = (NonUniqueItem) it.next();
                    if (obj.isSelected()) qty++;
                }
            }
            detachEmblemDlg = new DetachEmblemDialog(MainFrame.getInstance(), this, null, et, qty, (btnReturnToStockNU.getSelectedValue() == 1) ? 2 : 4);
        } catch (Exception e) {
            actionReturnToStockOrRagReasonNU(null);
        }
    }

    public void setCustomerField(Customer customer) {
        txtCustomerU.setCustomer(customer);
    }

    public void setDefaultReasonCode(ReasonCode rc) {
        defaultReasonCode = rc;
        // A null code clears the reason combo instead of selecting an empty entry.
        if (rc == null) {
            cmbReason.clearField();
            return;
        }
        cmbReason.setSelectedItem(rc);
    }

    /**
     * Picks the default reason code among selected rows: the item's flag wins over the wearer's
     * flag, which wins over the employment flag. A lower priority number is better, and ties go to
     * the later flag start date. Returns null when no selected row has a flag with a default
     * reason code.
     */
    private ReasonCode getDefaultReasonCodeForNonUnique() {
        ReasonCode rc = null;
        ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();
        if (dataArray != null) {
            NonUniqueItem obj = null;
            // Starts at 99 so the first match always wins; rc == null forces that too.
            short highestFlagPriority = 99;
            Date mostRecentFlagStartDate = ABSUtil.getABSMinDate();
            Iterator<NonUniqueItem> it = dataArray.iterator();
            while (it.hasNext()) {
                obj = it.next();
                Flag flag = null;
                Date flagStartDate = null;
                if (obj.getFlag() != null) {
                    flag = obj.getFlag();
                    flagStartDate = obj.getFlagStartDate();
                } else if (wearerEmployment != null  && wearerEmployment.getWearer() != null
                        && wearerEmployment.getWearer().getFlag() != null) {
                    flag = wearerEmployment.getWearer().getFlag();
                    flagStartDate = wearerEmployment.getWearer().getFlagStartDate();
                } else if (wearerEmployment != null && wearerEmployment.getFlag() != null) {
                    flag = wearerEmployment.getFlag();
                    flagStartDate = wearerEmployment.getFlagStartDate();
                }
                if (obj.isSelected()) {
                    if (flag != null && flag.getDefaultReasonCode() != null) {
                        short thisFlagPriority = flag.getPriority();
                        // Example: flags with priorities 2 and 1 give the priority 1 flag's code;
                        // two priority 1 flags give the code of the one that started later.
                        boolean thisIsTheOne = rc == null || thisFlagPriority < highestFlagPriority ||
                            (thisFlagPriority == highestFlagPriority && ABSUtil.compareSQLDates(flagStartDate, mostRecentFlagStartDate) > 0);
                        if (thisIsTheOne) {
                            rc = flag.getDefaultReasonCode();
                            highestFlagPriority = thisFlagPriority;
                            mostRecentFlagStartDate = flagStartDate;
                        }
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Returns 0 when the server call fails, after the error has been handled.
     */
    private long determineOrderedQty(long productId, long sizeDefinitionId, long srOrBuId, int qgPriority, long uiId) {
    	long ret = 0l;
        try {
            ret = ProxyAppServer.getInstance().getGarmentMgr().getOrderedQty(productId, sizeDefinitionId, srOrBuId, qgPriority, uiId);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return ret;
    }

    /**
     * Returns 0 when the server call fails, after the error has been handled.
     */
    private long determineOrderedQtyByReservation(long productId, long sizeDefinitionId, long stockroomId, int qualityGradePriority, long uniqueItemId) {
        long quantity = 0L;
        try {
            quantity = ProxyAppServer.getInstance().getGarmentMgr().getOrderedQtyByReservation(productId, sizeDefinitionId, stockroomId, qualityGradePriority, uniqueItemId);
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
        return quantity;
    }

    /**
     * The residual value is recalculated before the field's editability is decided.
     */
    private void actionLinearDepreciation() {
        calculateAndDisplayResValue();
        if (cbLinearDepreciation.isEnabled()) {
            // The residual value is read-only when linear depreciation is selected, when the item
            // is customer owned, when its status code is 25, or when its status code is 10 and the
            // confirm-pick-no-scan setting is 1.
            if (cbLinearDepreciation.isSelected() || uniqueitem.isCustomerOwned()
                    || uniqueitem.getStatus().getCode().equals("25")
                    || (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1)) {
                txtResidualValue.setEnabled(false);
            } else {
                // Otherwise it is editable only when the item has no lease weeks and the VEN
                // setting does not combine with linear depreciation.
                txtResidualValue.setEnabled((uniqueitem.getLeaseWeeks() == null) && !(returnToStockSettings.isVEN() && cbLinearDepreciation.isSelected()));
            }
            // Remembers the checkbox state; this is only updated while the checkbox is enabled.
            prevLinearDepreciation = cbLinearDepreciation.isSelected();
        }
    }

    /**
     * 0 and 1 are the unique-item reason and rag reason combos, 2 and 3 the non-unique ones. Any
     * other value leaves the previous reasonPane in place, which is null on first use.
     */
    private void openReasonPane(int reasonCodeComboBox) {
        switch (reasonCodeComboBox) {
        case 0:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbReason, cmbReason.getDataArray());
            reasonPane.setTitle(res.getString("lblReason_Text"));
            break;

        case 1:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbRagReason, cmbRagReason.getDataArray());
            reasonPane.setTitle(res.getString("lblRagReason_Text"));
            break;

        case 2:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbReasonNU, cmbReasonNU.getDataArray());
            reasonPane.setTitle(res.getString("lblReason_Text"));
            break;

        case 3:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbRagReasonNU, cmbRagReasonNU.getDataArray());
            reasonPane.setTitle(res.getString("lblRagReason_Text"));
            break;
        }
        reasonPane.setLocationRelativeTo(parentFrame);
        reasonPane.setVisible(true);
    }

    /**
     * Marks product, size and stock grade red with an out-of-service tooltip. The combo editors
     * get white disabled text so it stays readable on red.
     */
    private void colorFieldsForOOSAndDenySaving() {
        txtProduct.setBackgroundNoRestrictions(ABSStyleProperties.NEW_RED_COLOR);
        txtSize.setBackgroundNoRestrictions(ABSStyleProperties.NEW_RED_COLOR);
        cmbSize.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        cmbSize.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
        cmbStockGrade.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        cmbStockGrade.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);

        txtProduct.setToolTipText(res.getString("toolTipOutOfService"));
        cmbSize.setToolTipText(res.getString("toolTipOutOfService"));
        cmbStockGrade.setToolTipText(res.getString("toolTipOutOfService"));
    }

    /**
     * Restores the look-and-feel colours and clears the tooltips set by the out-of-service
     * colouring.
     */
    private void colorFieldsForNotOOSAndAllowSaving() {
        txtProduct.setBackgroundNoRestrictions(UIManager.getColor("TextField.backgroundG"));
        txtSize.setBackgroundNoRestrictions(UIManager.getColor("TextField.backgroundG"));
        cmbSize.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        cmbSize.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
        cmbStockGrade.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        cmbStockGrade.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));

        txtProduct.setToolTipText(null);
        cmbSize.setToolTipText(null);
        cmbStockGrade.setToolTipText(null);
    }
}
