package obvatia.forms.scan;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JModalGenerationProgress;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {

    JABSCheckBox cbRelatedToCustomer;

    QualityGradeComboBox cmbStockGrade;

    ArrayList<QualityGrade> qualityGrades;

    UniqueItem uniqueitem;
    boolean pantsNU;
    StockAvailableDTO currentStockAvailableDTO;

    JABSCustomerSearchField srfCustomer;
    JABSWearerEmploymentSearchField srfWearer;
    ProductComboBox cmbProduct;
    SizeDefinitionComboBox cmbSizeDefinition;

    NonUniqueItemsTable garmentsTable;

    ReasonCodeComboBox cmbReasonNU;
    JABSRealTextField txtResidualValueNU;
    ABSRBBtnGroup btnReturnToStockNU;

    JABSCheckBox cbRelatedToCustomerNU;
    QualityGradeComboBox cmbStockGradeNU;

    SizeDefinitionComboBox cmbSizeNU;
    JABSComboBox cmbLengthNU;
    RagReasonComboBox cmbRagReasonNU;
    Customer customer;
    WearerEmployment wearerEmployment;
    WearerInventory wearerInventory;
    int ageInWeeksNU;

    boolean modifications;

    JTabbedPane tabbedPanel;

    JABSRealTextField txtReplacePriceNU;
    JABSRedisplayField txtCurrencyNU;
    private JDialog parentDialog;

    RagReason prevRagReasonNU;

    JABSRedisplayField txtActualStock;
    JABSRedisplayField txtActualStockNU;
    GenerateWorkOrderForm dialogGenerateWorkOrder;
    long stockAvailable;
    long stockAvailableNU;
    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();


    /**
     * Fills the non-unique replacement price from the selected return option. Value 1 clears the
     * price and currency. Value 2 shows the customer price scaled by the residual value, but only
     * when a residual value and a customer are both set.
     */
    public void displayReplacementPriceNU() {
        int selectedIndex = this.btnReturnToStockNU.getSelectedValue();
        switch (selectedIndex) {
            case 1: {
                this.txtReplacePriceNU.setText("");
                this.txtCurrencyNU.setText("");
                break;
            }
            case 2: {
                if (this.txtResidualValueNU.getValue() != 0 && this.srfCustomer.getSelectedCustomer() != null) {

                    // Get the currency data of the customer
                    try {
                        Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(this.srfCustomer.getSelectedCustomer().getID());
                        this.txtCurrencyNU.setText(currency.getCode());
                        // The replacement price field takes the customer currency's number of
                        // decimals. If the currency lookup fails, the previous digits and code
                        // stay in place.
                        this.txtReplacePriceNU.setFractionDigits(currency.getDecimals());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    // Look up the customer's price for this product and size
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    plpc.setBillingMethod(1);
                    plpc.setCustomer(this.srfCustomer.getSelectedCustomer());
                    plpc.setProduct((Product) this.cmbProduct.getSelectedItem());
                    plpc.setSizeDefinition((SizeDefinition) this.cmbSizeDefinition.getSelectedItem());
                    GenericPrice price = null;
                    try {
                        // The price is looked up as of today's date, so the replacement price can
                        // change from day to day for the same product and size.
                        price = ProxyAppServer.getInstance().getContractMgr().findPrice(3, plpc, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    if (price != null) {
                        // The residual value is a percentage of the customer price: a price of
                        // 40.00 with a residual value of 25 gives 40.00 * 25 / 100 = 10.00.
                        this.txtReplacePriceNU.setValue((price.getPrice() * this.txtResidualValueNU.getValue()) / 100);
                    } else {
                        // With no price found, zero is shown instead of an empty field, so the
                        // user can tell a missing price from a missing customer or residual value.
                        this.txtReplacePriceNU.setValue(0);
                    }
                } else {
                    this.txtReplacePriceNU.setText("");
                    this.txtCurrencyNU.setText("");
                }
                break;
            }
        }
    }


    /**
     * True only when every query parameter matches the cached query. Then the stored stock figure
     * can be reused without another server call.
     */
    protected boolean isSameStockAvailableDTO(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif,
                                              boolean isBillToCustomer, long prefferedStockroomID, boolean woForWearers) {
        if (this.currentStockAvailableDTO == null) return false;
        return (this.currentStockAvailableDTO.getCustomerID() == customerID &&
                this.currentStockAvailableDTO.isCustomerOwned() == customerOwned &&
                this.currentStockAvailableDTO.getProductID() == productID &&
                this.currentStockAvailableDTO.getSizeDefinitionID() == sizeDefinitionID &&
                this.currentStockAvailableDTO.getPriority() == priority &&
                this.currentStockAvailableDTO.isOnlyNonUnique() == onlyNonUnique &&
                this.currentStockAvailableDTO.isAddModif() == addModif &&
                this.currentStockAvailableDTO.isBillToCustomer() == isBillToCustomer &&
                this.currentStockAvailableDTO.getPrefferedStockroomID() == prefferedStockroomID &&
                this.currentStockAvailableDTO.isWoForWearers() == woForWearers);
    }

    /**
     * Shows available stock for the unique item on the first tab. It does nothing unless the
     * stockroom module or the LST setting is on. A missing item, product, size or grade falls into
     * the NullPointerException branch, which blanks the field.
     */
    protected void calculateAvailableStock() {
        if (!returnToStockSettings.hasSTOCKROOMMODULE() && !returnToStockSettings.isLST()) return;

        try {
            // -1 stands for no current customer in the stock query.
            long customerID = -1;
            if (ABSSettings.getCurrentCustomer() != null)
                customerID = ABSSettings.getCurrentCustomer().getID();
            boolean customerOwned = uniqueitem.isCustomerOwned();
            long productID = uniqueitem.getProduct().getID();
            long sizeID = uniqueitem.getSizeDefinition().getID();
            QualityGrade qg = (QualityGrade) this.cmbStockGrade.getSelectedItem();
            int priority;
            if (qg != null)
                priority = qg.getPriority();
            else
                priority = uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getPriority();//default

            boolean onlyNonUnique = false;
            boolean addModif = this.modifications;


            // Reuse the cached stock figure when the query is unchanged
            if (isSameStockAvailableDTO(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                    this.cbRelatedToCustomer.isSelected(), 0L, true))
            {
                this.stockAvailable = this.currentStockAvailableDTO.getStockAvailable();
            } else {
                this.stockAvailable = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique,
                        addModif, this.cbRelatedToCustomer.isSelected(), 0L, true);
                this.currentStockAvailableDTO = new StockAvailableDTO(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                        this.cbRelatedToCustomer.isSelected(), 0L, true);
                currentStockAvailableDTO.setStockAvailable(this.stockAvailable);
            }
            // These reassignments are never read after this point.
            onlyNonUnique = true;
            addModif = false;

            // Negative availability from the server is shown as zero.
            if (this.stockAvailable < 0)
                this.stockAvailable = 0;
            // With only LST enabled, the figure is still stored in stockAvailable but not
            // displayed.
            if (returnToStockSettings.hasSTOCKROOMMODULE())
                this.txtActualStock.setText(this.stockAvailable + "");
        } catch (java.lang.NullPointerException npe) {
            this.txtActualStock.setText("");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


    /**
     * Non-unique variant of calculateAvailableStock. It is always a fresh query, with no cache.
     * Trousers use the length combo as the size, and other products use the size combo.
     */
    protected void calculateAvailableStockNU() {
        if (!returnToStockSettings.hasSTOCKROOMMODULE() && !returnToStockSettings.isLST()) return;

        try {
            long customerID = -1;
            long productID = wearerInventory.getProduct().getID();
            long sizeID;
            if (this.pantsNU)
                sizeID = ((SizeDefinition) this.cmbLengthNU.getSelectedItem()).getID();
            else
                sizeID = ((SizeDefinition) this.cmbSizeNU.getSelectedItem()).getID();
            boolean customerOwned = false;
            int priority = 1;
            QualityGrade qg = (QualityGrade) this.cmbStockGradeNU.getSelectedItem();
            if (qg != null)
                priority = qg.getPriority();
            else {// no grade selected: derive it from the age, else from the defaults
                // Grade fallback order: the grade chosen in the combo, then the theoretical grade
                // for the garment's age, then the default grade for customer, wearer and reason.
                // If none applies, the priority stays 1.
                QualityGrade grade = determineTheoreticalGradeForAgeInWeeksNU(this.ageInWeeksNU);
                if (grade != null)
                    priority = grade.getPriority();
                else {
                    Customer customer = this.srfCustomer.getSelectedCustomer();
                    WearerEmployment we = (WearerEmployment) this.srfWearer.getPersistentObject();

                    // Without a customer the default grade cannot be found, so the stock field
                    // keeps its previous value.
                    if (customer == null)
                        return;
                    try {
                        customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                        // Reloads the full customer and employment records before the default
                        // grade is worked out. If reloading fails, the search-field objects are
                        // used as they are.
                        we = (WearerEmployment) ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(we.getID());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    grade = QualityGrade.determineDefaultGrade(productID, this.wearerInventory.getSizeDefinition().getID(), customer, we, (ReasonCode) this.cmbReasonNU.getSelectedItem());
                    if (grade != null) {
                        // Swaps in the matching instance from the loaded grade list, so its
                        // priority comes from that list.
                        grade = this.qualityGrades.get(this.qualityGrades.indexOf(grade));
                        priority = grade.getPriority();
                    }
                }
            }

            boolean onlyNonUnique = true;
            boolean addModif = false;
            // Non-unique stock uses the form's customer field, not the current customer from
            // settings.
            if (this.customer != null)
                customerID = this.customer.getID();
            this.stockAvailableNU = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                    this.cbRelatedToCustomerNU.isSelected(), 0L, true);
            if (this.stockAvailableNU < 0)
                this.stockAvailableNU = 0;
            if (returnToStockSettings.hasSTOCKROOMMODULE())
                this.txtActualStockNU.setText(this.stockAvailableNU + "");
        } catch (java.lang.NullPointerException npe) {
            this.txtActualStockNU.setText("");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }


    /**
     * Opens the work order dialog for a replacement. Tab 0 takes customer, wearer and inventory
     * from the scanned unique item, which must be a UniqueItemNonPool. Other tabs take them from
     * the search fields. Any earlier work order dialog is disposed first, so only one stays open.
     */
    public void actionReplace(ReasonCode reason) {
        try {
            Customer customer = null;
            Wearer wearer = null;
            java.util.ArrayList inventories = null;

            if (this.tabbedPanel.getSelectedIndex() == 0) {
                customer = this.uniqueitem.getCustomer();
                wearer = ((UniqueItemNonPool) this.uniqueitem).getWearerEmployment().getWearer();
                if (((UniqueItemNonPool) this.uniqueitem).getWearerInventory() != null) {
                    inventories = new ArrayList();
                    inventories.add(((UniqueItemNonPool) this.uniqueitem).getWearerInventory());
                }
            } else {
                customer = this.srfCustomer.getSelectedCustomer();
                wearer = ((WearerEmployment) this.srfWearer.getPersistentObject()).getWearer();
                inventories = ((WearerEmployment) this.srfWearer.getPersistentObject()).getWearerInventories();
            }

            try {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                if (this.dialogGenerateWorkOrder != null)
                    this.dialogGenerateWorkOrder.dispose();

                boolean generateFreeInventory = false;
                boolean allowFreeInventory = false;
                // Free inventory is offered only for a free extra garment of a non-pool item, when
                // both settings allow it. The default setting decides whether it starts out
                // selected.
                if (returnToStockSettings.isSsALLOWFREEINVENTORY() && this.uniqueitem != null && this.uniqueitem instanceof UniqueItemNonPool &&
                        ((UniqueItemNonPool) this.uniqueitem).isFreeExtraGarment() && returnToStockSettings.getSsALLOWREPLACEFREEINVENTORY() == 1) {
                    allowFreeInventory = true;
                    if (returnToStockSettings.isDefaultALLOWREPLACEFREEINVENTORY())
                        generateFreeInventory = true;
                    else
                        generateFreeInventory = false;
                }
                // Keeps the rag reason chosen when the item is returned as rag, so it can be
                // restored later.
                if (this.btnReturnToStockNU.getSelectedValue() == 2)
                    this.prevRagReasonNU = (RagReason) this.cmbRagReasonNU.getSelectedItem();

                if (this.getParentFrame() != null)
                    this.dialogGenerateWorkOrder = new GenerateWorkOrderForm(this.getParentFrame(), wearer, null, true, generateFreeInventory, allowFreeInventory, false, false, cust, inventories, false, reason, true, this, true, false, true, true, allowFreeInventory);
                else
                    this.dialogGenerateWorkOrder = new GenerateWorkOrderForm((java.awt.Frame) this.parentDialog.getParent(), null, null, true, generateFreeInventory, allowFreeInventory, false, false, cust, null, false, reason, true, this, true, false, true, true, allowFreeInventory);
                this.dialogGenerateWorkOrder.setReplacementRenewal(this, cust, wearer, reason);
                // The requested date attributes come from the unique item's employment if there is
                // one, else from the form's wearer employment.
                if (this.uniqueitem != null)
                    this.dialogGenerateWorkOrder.setAttributesForRequestedDate(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment());
                else if (this.wearerEmployment != null)
                    this.dialogGenerateWorkOrder.setAttributesForRequestedDate(this.wearerEmployment);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


    /**
     * Builds a single ReplacementRenewal selection from the active tab and runs it on a
     * ReplaceThread behind a modal progress dialog. Tab 0 sends the unique item ID. Other tabs
     * send every checked row of the garments table as non-unique IDs.
     */
    public void startReplace(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
                             int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, ReasonCode reasonCodeFreeOfCharge, boolean allowPhasedDelivery) {

        try {
            java.util.ArrayList selections = new java.util.ArrayList();
            ReplacementRenewal rr = new ReplacementRenewal();
            // Stays 0 when the unique item has no customer.
            long customerID = 0;

            if (this.tabbedPanel.getSelectedIndex() == 0) {
                if (this.uniqueitem != null) {
                    if (this.uniqueitem.getCustomer() != null)
                        customerID = this.uniqueitem.getCustomer().getID();
                    rr.setWearerEmployment(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment());
                    rr.setEmploymentNr(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment().getSequenceNumber());
                    rr.setProduct(this.uniqueitem.getProduct());
                    rr.setSize(this.uniqueitem.getSizeDefinition());
                    rr.setFinishingMethod(this.uniqueitem.getFinishingMethod());
                    // -1 marks a replacement with no wearer inventory line.
                    rr.setWearerInventoryId((((UniqueItemNonPool) this.uniqueitem).getWearerInventory() != null ? ((UniqueItemNonPool) this.uniqueitem).getWearerInventory().getID() : -1L));
                    rr.addUniqueID(this.uniqueitem.getID());
                }
                rr.setStartDate(orderedDate);
            } else {
                customerID = this.srfCustomer.getSelectedCustomer().getID();
                rr.setWearerEmployment((WearerEmployment) this.srfWearer.getPersistentObject());
                rr.setEmploymentNr(((WearerEmployment) this.srfWearer.getPersistentObject()).getSequenceNumber());
                if (this.wearerInventory != null) {
                    rr.setWearerInventoryId(this.wearerInventory.getID());
                    rr.setProduct(this.wearerInventory.getProduct());
                    rr.setSize(this.wearerInventory.getSizeDefinition());
                    rr.setFinishingMethod(this.wearerInventory.getFinishingMethod());
                } else {
                    rr.setWearerInventoryId(-1L);
                }

                // Only rows ticked in the table are replaced. If none are ticked, the renewal
                // carries no item IDs.
                ArrayList dataArray = this.garmentsTable.getTableModel().getDataArray();
                if (dataArray != null) {
                    Iterator it = dataArray.iterator();
                    NonUniqueItem obj;
                    while (it.hasNext()) {
                        obj = (NonUniqueItem) it.next();
                        if (obj.isSelected())
                            rr.addNonUniqueID(obj.getID());
                    }
                }
            }
            selections.add(rr);

            ABSResourceBundle resReplacement = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
            JModalGenerationProgress progressDlg = new JModalGenerationProgress(resReplacement.getString("Replacement_Renewal1"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setModal(true);
            new ReplaceThread(selections,
                    customerID,
                    false,
                    customerReference,
                    orderedDate,
                    requestedDate,
                    reasonCode,
                    deliverFrom,
                    customerOwned,
                    customerRelated,
                    (this.tabbedPanel.getSelectedIndex() == 0),
                    activateFlag,
                    printWorkOrders,
                    remark,
                    stockroomID,
                    this.uniqueitem,
                    isExpressOrder,
                    priorityID,
                    workOrderReferenceNumberID, (this.uniqueitem != null ? this.uniqueitem.getBusinessUnit() : ABSSettings.getCurrentBusinessUnit()),
                    reasonCodeFreeOfCharge, allowPhasedDelivery, progressDlg).
                    start();
            // The listener is added only after the thread has started, and the modal dialog blocks
            // from the next line until it closes.
            progressDlg.addABSProcessListener(this);
            // This call blocks because the dialog is modal, so nothing after it runs until the
            // progress dialog is closed.
            progressDlg.setVisible(true);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


}
