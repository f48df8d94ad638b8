package obvatia.forms.scan;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {

    private transient ABSResourceBundle res = null;

    public JIDCodeFieldNew txtPrimaryID;

    ReasonCodeComboBox cmbReason;
    JABSRealTextField txtResidualValue;
    JABSRealTextField txtCalculatedValue;


    ABSRBBtnGroup rbAction;
    ABSRBBtnGroup btnReturnToStock;

    QualityGradeComboBox cmbStockGrade;
    SizeDefinitionComboBox cmbSize;
    JABSComboBox cmbLength;
    RagReasonComboBox cmbRagReason;

    JABSOKButton btnReturn;
    JABSButton btnClearModifications;
    RowLocationButton btnRowLocation;
    
    UniqueItem uniqueitem = null;

    ClearModificationsForm clearForm;


    boolean pants = false;

    int normLifeTime = 0;


    ABSRBBtnGroup btnActionNU;
    ABSRBBtnGroup btnReturnToStockNU;
    
    Customer customer;
    WearerEmployment wearerEmployment;
    WearerInventory wearerInventory;

    boolean modifications = false;
    private JDialog parentDialog;


    private ArrayList<StockRoomLocation> stockRoomLocations;

    private QualityGrade previousQualityGrade = null;

    ArrayList scanFlags = null;
   
    ReasonCode prevReasonCode = null;
    RagReason prevRagReason = null;
    SizeDefinition prevSize = null;
    QualityGrade prevQuality = null;

    ProductListPerCustomer plpcU = null;

    int prevAction = 1;

    int previousAction = -1;

    boolean createWearerGarmBudgetTrans = false;

    boolean clearModificationFormOpened = false;

    Date currentDate = new Date(System.currentTimeMillis());
    
    private static String stickerReportPath = null;

    private OOSRestriction oosRestriction;

    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();
    
    /**
     * Opens the form for clearing modifications. The button is disabled while it is open and
     * enabled again on close from the current modification state.
     */
    public void actionClearModifications(){
        try {
            btnClearModifications.setEnabled(false);
            if(uniqueitem != null){
                clearModificationFormOpened = true;
                if(getParentFrame() != null){
                    clearForm = new ClearModificationsForm(getParentFrame(), uniqueitem, returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                }else{
                    clearForm = new ClearModificationsForm(parentDialog, uniqueitem, returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                }
            }
            // If uniqueitem is null, clearForm keeps any earlier form or stays null; the resulting
            // exception is passed to the handler.
            clearForm.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                   btnClearModifications.setEnabled(modifications);
                }
                // The flag makes sure the button is reset only once for each time the form is
                // opened.
                public void windowClosed(WindowEvent e) {
                    putModifications();
                    if(clearModificationFormOpened){
                        btnClearModifications.setEnabled(modifications || returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                        clearModificationFormOpened = false;
                    }
                }
            });
            clearForm.setVisible(true);
        
            clearForm.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Returns false only when the server rejects the item with a ScanException, after showing its
     * message. Any other failure is logged and the check passes.
     */
    public boolean validateUI() {
        try {
            ProxyAppServer.getInstance().getScanMgr().
                validateUIForReturnToStockOrRag(uniqueitem, rbAction.getSelectedValue(), btnReturnToStock.getSelectedValue() == 1);
        } catch (ScanException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("Error"), 0);
            return false;
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_check_replacement"));
        }
        return  true;
    }

    /**
     * Validates, stores the current choices as the previous ones, applies the size, grade and
     * location changes, then returns to stock, rags or replaces. On failed validation the form is
     * cancelled.
     */
    public void actionReturnToStockOrRagReason() {
        if(!validateUI()){
            actionBtnCancelOnEDT();
            return;
        }
        // The selected values are remembered before the item is changed, so the server calls below
        // receive the size and quality grade the item had when it was scanned.
        previousQualityGrade = null;
        prevReasonCode = (ReasonCode) cmbReason.getSelectedItem();
        uniqueitem.getUniqueItemFixedInfo().setReasonCode((ReasonCode) cmbReason.getSelectedItem());
        prevSize = uniqueitem.getSizeDefinition();
        prevQuality = uniqueitem.getUniqueItemFixedInfo().getQualityGrade();
        prevAction = btnReturnToStock.getSelectedValue();
        previousAction = rbAction.getSelectedValue();

        if (btnReturnToStock.getSelectedValue() == 1) {
            if (returnToStockSettings.hasPSPOOS()) {
                // The first stock room location is reloaded from the server so the type checks
                // below use current data; if the load fails, the return is abandoned.
                StockRoomLocation srl = stockRoomLocations.get(0);
                try {
                    srl = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr()
                            .genericLoad(srl.getID(), StockRoomLocation.class);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    ex.printStackTrace();
                    return;
                }

                // Restriction 3 allows returning only to a location whose type ID is 11, and
                // restriction 4 also allows picking locations. Either failure shows a warning and
                // stops before any item data is changed.
                if(oosRestriction != null && oosRestriction.getID() == 3L 
                        && srl.getLocationType().getID() != 11L){

                    JOptionPane.showMessageDialog(this,
                            res.getString("msgOnlyBlock"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if(oosRestriction != null && oosRestriction.getID() == 4L 
                        && srl.getLocationType().getID() != 11L  && !srl.getLocationType().isPickingLocation()){
                    
                    JOptionPane.showMessageDialog(this,
                            res.getString("msgOnlyBlockOrPicking"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            // The size only changes, and the item info date is only stamped, when the chosen size
            // differs by ID from the current one. Pants take their size from the length box and
            // other items from the size box.
            if (pants && ((SizeDefinition) cmbLength.getSelectedItem()).getID() != uniqueitem.getSizeDefinition().getID()) {
                uniqueitem.setItemInfoUpdateDate((new Date(System.currentTimeMillis())));
                uniqueitem.setSizeDefinition((SizeDefinition) cmbLength.getSelectedItem());
            }
            if (!pants && ((SizeDefinition) cmbSize.getSelectedItem()).getID() != uniqueitem.getSizeDefinition().getID()) {
                uniqueitem.setItemInfoUpdateDate((new Date(System.currentTimeMillis())));
                uniqueitem.setSizeDefinition((SizeDefinition) cmbSize.getSelectedItem());
            }

            uniqueitem.getUniqueItemFixedInfo().setQualityGrade((QualityGrade) cmbStockGrade.getSelectedItem());

            // With the stock room module, the first stock room location is pointed at the stock
            // room chosen on the row location button and assigned to the item.
            if(returnToStockSettings.hasSTOCKROOMMODULE()){
                StockRoomLocation srl = stockRoomLocations.get(0);
                srl.setStockRoom(btnRowLocation.getStockRoom());
                uniqueitem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
            }

            // Action value 3 means replace, whatever the stock or rag choice; other values return
            // to stock or rag.
            if(rbAction.getSelectedValue() == 3){
                actionReplace(prevReasonCode);
            }else{
                actionReturnToStock(-1);
            }
        } else {
            if(rbAction.getSelectedValue() == 3){
                actionReplace(prevReasonCode);
            }else{
                actionRag();
            }
        }
        // The scan field is cleared after every completed path, but not when a warning or failed
        // load returns early.
        txtPrimaryID.setText("");
    }

    /**
     * Returns the item to stock and may print a reception sticker. The form is always cancelled
     * afterwards, whether or not the return succeeds.
     */
    public void actionReturnToStock(long replacementWorkOrderID) {
        double enteredPercentage = txtResidualValue.getValue();
        double calculatedPercentage = txtCalculatedValue.getValue();

        try {
            boolean refundValue = false;
            //show refund dialog only for customer budget
            if (uniqueitem.getCustomer() != null && plpcU != null) {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueitem.getCustomer().getID());
                btnReturn.setEnabled(false);
                plpcU.setCustomer(cust);
                if (createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget()) {
                    if(!returnToStockSettings.isDFD()){
                        refundValue = JOptionPane.showConfirmDialog(this, res.getString("msgQuestionRefund"),
                            res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
                    }else{
                        refundValue = !uniqueitem.isCustomerOwned();
                    }
                }
            }
            ProxyAppServer.getInstance().getScanMgr().returnToStockUniqueItem(uniqueitem, prevSize,
                    enteredPercentage, calculatedPercentage, normLifeTime, prevQuality, scanFlags, refundValue,
                    plpcU, rbAction.getSelectedValue(), replacementWorkOrderID, 2);
            // If the module check fails, no sticker is printed and the return still counts as
            // done.
            boolean hasPRINTSTOCKRECEPTIONSTICKERS = false;
                try {
                    hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "PRINTSTOCKRECEPTIONSTICKERS");
                } catch (Exception ex) {
                    hasPRINTSTOCKRECEPTIONSTICKERS = false;
                }
                // The sticker is printed automatically only when the stock room is configured to
                // print for return to stock with this merchandise type and the item's new or used
                // grade.
                if(hasPRINTSTOCKRECEPTIONSTICKERS){
                    boolean isAutoPrint = ProxyAppServer.getInstance().getStockRoomMgr().isAutoPrintStockReceptionSticker(
                            uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),
                            "ReturnToStock", uniqueitem.getProduct().getTypeOfMerchandise(),
                            uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment());
                    if(isAutoPrint){
                        printStockReceptionSticker(true, uniqueitem, "ReturnToStock", null);
                    }
                }
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_return_to"));
        } finally {
            actionBtnCancelOnEDT();
        }
    }
    
    public static void printStockReceptionSticker(boolean printConfigured, UniqueItem uniqueItem, String dialogCode,
                                                  Long stockRoomLocationID) throws Exception {
        printStockReceptionSticker(printConfigured, uniqueItem.getID(), dialogCode, stockRoomLocationID);
    }

    /**
     * The report path setting is read once and cached in a static field shared by all instances.
     */
    public static void printStockReceptionSticker(boolean printConfigured, long uniqueItemId, String dialogCode, Long stockRoomLocationID) throws Exception {
        if (stickerReportPath == null) {
            stickerReportPath = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
        }
        ReportEngineNew ren = new ReportEngineNew("StockReceptionSticker.rpt");
        ren.setParameter("{?PARAM_UNIQUEITEM_ID}", String.valueOf(uniqueItemId));
        ren.setParameter("{?PARAM_LANGUAGECODE}", ABSSettings.getCurrentLanguage().getCode());
        
        ReportParam rp = new ReportParam(uniqueItemId);
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        
        // The location ID is stored only when given; null leaves the parameter record without it.
        if (stockRoomLocationID != null) {
            rp.setNumber1Value(stockRoomLocationID);
        }
        // If creating the report parameters fails, the run ID -1 is passed to the report and
        // printing goes on.
        long reportRunID = -1;
        try {
            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        // Configured printing uses the workstation's settings for the dialog code, and other
        // printing goes to output target 2.
        if (printConfigured) {
            Workstation ws = ABSSettings.getWorkstationSettings();
            PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, dialogCode, false, ren.getNoOfCopies(), ws);
        } else {
            PrintingEngineManager.getInstance().print(ren, 2);
        }
    }

    public void actionRag() {
        actionRag(uniqueitem);
    }

    public void actionRag(UniqueItem ui) {
        actionRag(ui, -1L);
    }

    /**
     * Rags the given item. A null item does nothing, and the form is always cancelled afterwards.
     */
    public void actionRag(UniqueItem ui, long workOrderReplacementID) {
        if(ui == null){
            return;
        }
        double enteredPercentage = txtResidualValue.getValue();
        double calculatedPercentage = txtCalculatedValue.getValue();
        prevRagReason = (RagReason) cmbRagReason.getSelectedItem();
        RagReason ragReason = (RagReason) cmbRagReason.getSelectedItem();
        try {
            boolean refundValue = false;
            //show refund dialog only for customer budget
            if (ui.getCustomer() != null && plpcU != null) {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(ui.getCustomer().getID());
                plpcU.setCustomer(cust);
                if (createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget()) {
                    if(!returnToStockSettings.isDFD()){
                        refundValue = JOptionPane.showConfirmDialog(this, res.getString("msgQuestionRefund"),
                            res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
                    }else{
                        // Under DFD no question is asked; the refund follows ownership, so only
                        // items that are not customer owned are refunded. The field uniqueitem is
                        // read here even when another item is passed as ui.
                        refundValue = !uniqueitem.isCustomerOwned();
                    }
                }
            }
            btnReturn.setEnabled(false);

            // The transaction type sent to the server depends on the item's status code: "20" maps
            // to 3, any other code to 4. The status is read from the uniqueitem field, not from
            // ui, so a different item passed in still uses the form's item status.
            int transactionType = uniqueitem.getStatus().getCode().equals("20") ? 3 : 4;
            ProxyAppServer.getInstance().getScanMgr().ragUniqueItem(ui, prevSize, enteredPercentage, calculatedPercentage,
                normLifeTime, ragReason, prevQuality, scanFlags, refundValue, plpcU, rbAction.getSelectedValue(),
                    workOrderReplacementID, transactionType);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_rag_uniqueitem"));
        } finally {
            actionBtnCancelOnEDT();
        }
    }

    /**
     * Checks only apply when action value 3 is selected. The customer, wearer and wearer inventory
     * must each be active on the current date, and a product list entry must exist for the
     * inventory's product, size and finishing method.
     */
    public boolean validateNU() {
        if (btnActionNU.getSelectedValue() != 3) {
            return true;
        }
        try {
            if (customer != null) {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                // The dates exclude the first and last day: activation after today or inactivation
                // before today counts as inactive.
                if (!cust.isActive() || ABSUtil.compareSQLDates(cust.getDateActive(), currentDate) > 0 
                        || ABSUtil.compareSQLDates(currentDate, cust.getDateInactive()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("lblCustomer_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            if (wearerEmployment != null && wearerEmployment.getWearer() != null) {
                Wearer wearer = (Wearer) ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wearerEmployment.getWearer().getID());
                if (ABSUtil.compareSQLDates(wearer.getDateActive(), currentDate) > 0 
                        || ABSUtil.compareSQLDates(currentDate, wearer.getDateInactive()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("lblWearer_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            if(wearerInventory != null && (ABSUtil.compareSQLDates(wearerInventory.getDateActive(), currentDate) > 0 
                    || ABSUtil.compareSQLDates(currentDate, wearerInventory.getDateInActive()) > 0)) {
                JOptionPane.showMessageDialog(this, res.getString("lblWearerInventory_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
            }


            // Without full inventory data the product list lookup is skipped and the check passes.
            if(customer == null || wearerInventory == null || wearerInventory.getProduct() == null 
                    || wearerInventory.getSizeDefinition() == null || wearerInventory.getFinishingMethod() == null){
                return true;    
            }
            ProductListPerCustomer plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customer.getID()
                    , wearerInventory.getProduct().getID(), wearerInventory.getSizeDefinition().getID(), wearerInventory.getFinishingMethod().getID(), ABSUtil.fromDateToLong(currentDate));
            if(plpc != null){
                return true;
            }
            String msgPLPCNotActive = res.getString("msgPLPC") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible"));
            JOptionPane.showMessageDialog(this, msgPLPCNotActive, 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;

        } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_check_replacement"));
                return true;
        }
    }

  
}
