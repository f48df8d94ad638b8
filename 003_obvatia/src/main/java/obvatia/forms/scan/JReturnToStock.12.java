package obvatia.forms.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {
	private transient ABSResourceBundle res;
    public JIDCodeFieldNew txtPrimaryID;

    JTextField              txtCustomerOwned;
    ReasonCodeComboBox      cmbReason;
    JABSRealTextField       txtResidualValue;
    ABSRBBtnGroup           btnReturnToStock;
    JABSCheckBox            cbRelatedToCustomer;
    QualityGradeComboBox    cmbStockGrade;

    SizeDefinitionComboBox  cmbSize;
    JABSComboBox            cmbWaist;
    JABSComboBox            cmbLength;
    RagReasonComboBox       cmbRagReason;
    JABSOKButton            btnReturn;

    JABSRedisplayField      txtRow;
    JABSRedisplayField      txtLocation;
    JABSRedisplayField      txtArea;
    RowLocationButton       btnRowLocation;
    UniqueItem              uniqueitem;
    boolean                 pants;
    boolean                 pantsNU;
    JABSRealTextField       txtReplacePrice;
    JABSRedisplayField      txtCurrency;

    JABSCustomerSearchField srfCustomer;
    NonUniqueItemsTable     garmentsTable;
    JABSButton              btnReasonNU;
    ReasonCodeComboBox      cmbReasonNU;
    JABSRealTextField       txtResidualValueNU;
    ABSRBBtnGroup           btnReturnToStockNU;
    JABSCheckBox            cbRelatedToCustomerNU;
    QualityGradeComboBox    cmbStockGradeNU;

    SizeDefinitionComboBox  cmbSizeNU;
    JABSComboBox            cmbWaistNU;
    JABSComboBox            cmbLengthNU;
    RagReasonComboBox       cmbRagReasonNU;
    JABSRedisplayField      txtRowNU;
    JABSRedisplayField      txtLocationNU;
    JABSRedisplayField      txtAreaNU;
    RowLocationButton       btnRowLocationNU;
    JABSOKButton            btnReturnNU;
    WearerInventory         wearerInventory;
    boolean                 isFlagPrevReasonCode = false;
    JTabbedPane             tabbedPanel;
    private ArrayList<StockRoomLocation> stockRoomLocations;
    ArrayList               scanFlags;
    ReasonCode              prevReasonCode;
    ProductListPerCustomer  plpcU;
    int                     prevAction = 1;
    /**
     * true if a product conversion exists for the item's source PLPC
     */
    private boolean isProductConverted;
    JABSRedisplayField      txtQtyOrdered;
    long                    stockAvailable;

    /**
     * if true, focus was set to cmbReason or cmbRagReason during the evt 'valueChanged'
     */
    private boolean focusOnCmbReasonOrRag = false;

    /**
     * true if prev container is a MaintainUniqueItemForm
     */
    boolean calledFromMaintainUniqueItem;
    
    private static ReturnToStockSettings returnToStockSettings =
        ReturnToStockSettings.getInstance();

    /**
     * Recomputes the allFilled flag for the unique-item tab and enables btnReturn once every
     * required field is set; it never disables btnReturn, so callers disable it first, as
     * propertyChange does.
     */
    public void checkAllFilled() {
        boolean prevAllFilled = isAllFilled();
        setAllFilled(true);

        // While focus was just moved to the reason or rag combo during a valueChanged event, the
        // form counts as not filled even if a value is selected.
        if (cmbReason.getSelectedItem() == null || focusOnCmbReasonOrRag) {
            setAllFilled(false);
        }

        // 1 = return to stock
        if (btnReturnToStock.getSelectedValue() == 1) {
            if (cmbStockGrade.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (pants && cmbWaist.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (pants && cmbLength.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (!pants && cmbSize.getSelectedItem() == null) {
                setAllFilled(false);
            }

            // With the stock room module, at least one stock room location must be chosen before
            // returning to stock.
            if (returnToStockSettings.hasSTOCKROOMMODULE()) {
                if (stockRoomLocations == null || stockRoomLocations.size() == 0) {
                    setAllFilled(false);
                }
            }
        } else if (cmbRagReason.getSelectedItem() == null || focusOnCmbReasonOrRag) {
            setAllFilled(false);
        }

        if (isAllFilled()) {
            btnReturn.setEnabled(true);
        }

        // Focus jumps to btnReturn only on the transition from not filled to filled, so later
        // edits do not keep stealing focus.
        if (!prevAllFilled && isAllFilled()) {
            btnReturn.requestFocus();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null) {
            return;
        }

        if (!"valueChanged".equals(evt.getPropertyName()) &&
                !"selectedItem".equalsIgnoreCase(evt.getPropertyName()) &&
                !"text".equalsIgnoreCase(evt.getPropertyName()) &&
                !"rowLocationNU".equalsIgnoreCase(evt.getPropertyName()) &&
                !"rowLocation".equalsIgnoreCase(evt.getPropertyName())) {
            return;
        }
        
        super.propertyChange(evt);
        
        // Both row location buttons are disabled on every handled event; setFields below is
        // expected to re-enable them once enough input is present.
        if (btnRowLocation != null) {
            btnRowLocation.setEnabled(false);
        }

        if (btnRowLocationNU != null) {
            btnRowLocationNU.setEnabled(false);
        }

        // btnReturn is null while the form is still being built, so no further handling is done
        // then.
        if (btnReturn == null) {
            return;
        }

        if (returnToStockSettings.hasSTOCKROOMMODULE()) {
            if (evt.getPropertyName().equals("rowLocation")) {
                stockRoomLocations = btnRowLocation.getSelectedLocations();
                displayRowLocationInfo(stockRoomLocations, true);

                // With LST, the ordered quantity reserved for this product, size, stock room and
                // grade priority is shown and highlighted when it exceeds stockAvailable, e.g. 12
                // ordered against 10 available.
                if (returnToStockSettings.isLST() && btnRowLocation.getStockRoom() != null &&
                        cmbStockGrade.getSelectedItem() != null) {
                    long qtyOrdered = determineOrderedQtyByReservation(uniqueitem.getProduct().getID(),
                            uniqueitem.getSizeDefinition().getID(),
                            btnRowLocation.getStockRoom().getID(),
                            ((QualityGrade) cmbStockGrade.getSelectedItem()).getPriority(),
                            uniqueitem.getID());
                    txtQtyOrdered.setText(qtyOrdered + "");

                    if (qtyOrdered > stockAvailable) {
                        txtQtyOrdered.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                    }
                }
            }

            if (evt.getPropertyName().equals("rowLocationNU")) {
                stockRoomLocations = btnRowLocationNU.getSelectedLocations();
                displayRowLocationInfo(stockRoomLocations, false);
            }

            // Row location choices need product, size (length for pants, else size) and grade; the
            // quantity for a unique item is always 1.
            if (btnReturnToStock.getSelectedValue() == 1 && uniqueitem != null &&
                    cmbStockGrade.getSelectedItem() != null &&
                    ((pants && cmbLength.getSelectedItem() != null && cmbWaist.getSelectedItem() != null) ||
                        (!pants && cmbSize.getSelectedItem() != null))) {
                Customer custRelated = null;
                if (cbRelatedToCustomer.isSelected()) {
                    custRelated = uniqueitem.getRelatedCustomer();
                }
                btnRowLocation.setFields(uniqueitem.getProduct(),
                    (SizeDefinition)(pants ? cmbLength.getSelectedItem() : cmbSize.getSelectedItem()),
                    custRelated,
                    txtCustomerOwned.isVisible(),
                    (QualityGrade) cmbStockGrade.getSelectedItem(), 1);
            }
        }

        if (evt.getSource() == txtResidualValue && evt.getPropertyName().equals("text")) {
            displayReplacementPrice();
        }

        if (evt.getSource() == txtResidualValueNU && evt.getPropertyName().equals("text")) {
            displayReplacementPriceNU();
        }

        if (evt.getSource() == cmbStockGrade) {
            actionStockGradeSelected();
        }

        // btnReturn is disabled before checkAllFilled because checkAllFilled only ever enables it.
        btnReturn.setEnabled(false);
        checkAllFilled();

        if (btnReturnNU == null) {
            return;
        }

        // For non-unique items the quantity passed to the row location button is the number of
        // selected table rows, 0 when the table has no data.
        if (returnToStockSettings.hasSTOCKROOMMODULE() && garmentsTable != null) {
            int quantity = 0;
            ArrayList dataArray = garmentsTable.getTableModel().getDataArray();

            if (dataArray != null) {
                Iterator it = dataArray.iterator();

                while (it.hasNext()) {
                    NonUniqueItem obj = (NonUniqueItem) it.next();

                    if (obj.isSelected()) {
                        quantity++;
                    }
                }
            }

            if (btnRowLocationNU != null && wearerInventory != null &&
                    btnReturnToStockNU.getSelectedValue() == 1 &&
                    cmbStockGradeNU.getSelectedItem() != null &&
                    ((pantsNU && cmbLengthNU.getSelectedItem() != null && cmbWaistNU.getSelectedItem() != null) ||
                        (!pantsNU && cmbSizeNU.getSelectedItem() != null))) {
                btnRowLocationNU.setFields(wearerInventory.getProduct(),
                    (SizeDefinition)(pantsNU ? cmbLengthNU.getSelectedItem() : cmbSizeNU.getSelectedItem()),
                    cbRelatedToCustomerNU.isSelected() ? srfCustomer.getSelectedCustomer() : null, false,
                    (QualityGrade) cmbStockGradeNU.getSelectedItem(), quantity);
            }
        }

        btnReturnNU.setEnabled(false);

        boolean allFilledNU = true;

        if (cmbReasonNU.getSelectedItem() == null) {
            allFilledNU = false;
        }

        if (btnReturnToStockNU.getSelectedValue() == 1) {
            if (cmbStockGradeNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (pantsNU && cmbWaistNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (pantsNU && cmbLengthNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (!pantsNU && cmbSizeNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (returnToStockSettings.hasSTOCKROOMMODULE()) {
                // Unlike the unique tab, only a null location list blocks the non-unique return;
                // an empty list still counts as filled.
                if (btnRowLocationNU.getSelectedLocations() == null) {
                    allFilledNU = false;
                }
            }
        } else if (cmbRagReasonNU.getSelectedItem() == null) {
            allFilledNU = false;
        }

        if (allFilledNU) {
            btnReturnNU.setEnabled(true);

            // After a valueChanged event completes the non-unique input, focus moves to
            // btnReasonNU.
            if ("valueChanged".equalsIgnoreCase(evt.getPropertyName())) {
                btnReasonNU.requestFocus();
            }
        }
    }

    /**
     * Shows the first selected location for unique items; for non-unique items a single location
     * is shown and several locations show one fixed resource text in every field. The area field
     * is used only when USESTOCKROOMLOCATIONAREA is 1.
     */
    protected void displayRowLocationInfo(ArrayList<StockRoomLocation> stockRoomLocations, boolean unique) {
        if (unique) {
            txtRow.setText("");
            txtLocation.setText("");

            if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                txtArea.setText("");
            }

            if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
                StockRoomLocation srl = stockRoomLocations.get(0);
                txtRow.setText(srl.getRowCode());
                txtLocation.setText(srl.getLocationCode());

                if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                    txtArea.setText(srl.getAreaCode());
                }
            }
        } else {
            txtRowNU.setText("");
            txtLocationNU.setText("");

            if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                txtAreaNU.setText("");
            }

            if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
                if (stockRoomLocations.size() == 1) {
                    StockRoomLocation srl = stockRoomLocations.get(0);
                    txtRowNU.setText(srl.getRowCode());
                    txtLocationNU.setText(srl.getLocationCode());

                    if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                        txtAreaNU.setText(srl.getAreaCode());
                    }
                } else {
                    txtRowNU.setText(res.getString(" txtRowNU_Text"));
                    txtLocationNU.setText(res.getString(" txtRowNU_Text"));

                    if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                        txtAreaNU.setText(res.getString(" txtRowNU_Text"));
                    }
                }
            }
        }
    }

    /**
     * sets the unique item to the field.
     *
     * @param ui the unique item.
     * @param idCode the id code to display in the primary id field.
     *
     * @return false if the item could not be loaded for return to stock
     */
    public boolean setUniqueItemFromMaintainUnique(UniqueItem ui, String idCode) {
        calledFromMaintainUniqueItem = true;
        txtPrimaryID.setEditable(true);

        try {
        	UniqueItem uniqueItem = ((UniqueItem) ProxyAppServer.getInstance()
            .getScanMgr().getUniqueItemForReturnToStock(ui.getPrimaryID()));
            setCurrentObject(uniqueItem);
            txtPrimaryID.setText(idCode);
        } catch (Exception e) {
            if (e instanceof ScanException) {
                JOptionPane.showMessageDialog(this, e.getMessage(),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                setCurrentObject(null);
                txtPrimaryID.setText("");
                resetIDCodeFieldStatus();
                ExceptionHandler.handle(e);
                return false;
            } else {
                setCurrentObject(ui);
                txtPrimaryID.setText(idCode);
                ExceptionHandler.handle(e);
            }
        }

        // Tab 1 is disabled while an item passed in from another form is shown, and the primary ID
        // becomes read-only with the full ID as tooltip.
        tabbedPanel.setEnabledAt(1, false);
        txtPrimaryID.setEditable(false);
        txtPrimaryID.setToolTipText(ui.getPrimaryID());

        if (getParentDataEntryForm() instanceof ReturnToStockForm) {
            ReasonCode rc = null;

            try {
                rc = ProxyAppServer.getInstance().getReturnToStockMgr()
                                   .getDefaultReasonCodeFromFlags(ui);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            if (rc != null) {
                isFlagPrevReasonCode = true;
            }

            // Once any item has yielded a flag-based reason code, isFlagPrevReasonCode stays true,
            // so later items with no flag code get setDefaultReasonCode(null) instead of falling
            // back to prevReasonCode.
            if ((rc == null && isFlagPrevReasonCode) || (rc != null)) {
                setDefaultReasonCode(rc);
            } else if (prevAction == btnReturnToStock.getSelectedValue()) {
                setDefaultReasonCode(prevReasonCode);

                // If the previous reason code left the combo empty, the reason code of the parent
                // form's unique item is used as a last fallback.
                if (cmbReason.getSelectedItem() == null) {
                    DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();

                    if ((parentDataEntryForm != null) &&
                            (parentDataEntryForm instanceof ReturnToStockForm)) {
                        ReturnToStockForm returnToStockForm = (ReturnToStockForm)parentDataEntryForm;

                        if (returnToStockForm.getJUniqueItem() != null) {
                            cmbReason.setSelectedItem(returnToStockForm.getJUniqueItem().getReasonCode());
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Button 2 is the rag option of the return-to-stock group.
     */
    public void selectRagAndEnableRagOption() {
        btnReturnToStock.getRBButton(2).setSelected(true);
        btnReturnToStock.getRBButton(2).setEnabled(true);       
    }

    public void setAllScanFlags(ArrayList scanFlags) {
        this.scanFlags = scanFlags;
    }

    /**
     * Checks the PLPC of the item; returns 0 when the item has no customer or the check fails.
     */
    protected int checkPLPC(UniqueItem ui) {
        if (ui.getCustomer() == null) {
            return 0;
        }

        int result = 0;

        try {
            ProductListPerCustomer plpc = ReturnToStockHelper.getPLPC(uniqueitem);

            // isProductConverted is updated only when a PLPC exists and phase in/out is active, so
            // otherwise it keeps its earlier value.
            if ((plpc != null) && returnToStockSettings.hasPHASEINOUTPLPC()) {
                isProductConverted = ProxyAppServer.getInstance().getProductMgr().existsProductConversionForSourcePlpc(plpc.getID());
            }

            result = ReturnToStockHelper.checkPLPC(uniqueitem, plpc);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        return result;
    }

    public void displayReplacementPrice() {
        Customer cust = (uniqueitem != null) ? uniqueitem.getCustomer() : null;
        boolean loadCurrency = false;

        // A pool item with neither customer nor related customer is priced for its last customer,
        // whose currency must then be loaded separately in case 2.
        if ((cust == null) && (uniqueitem != null) &&
                (uniqueitem.getPoolItem() == 1) &&
                (uniqueitem.getRelatedCustomer() == null)) {
            cust = uniqueitem.getLastCustomer();
            loadCurrency = true;
        }

        txtReplacePrice.setEnabled(false);

        // Action 1 uses the residual value history when available; action 2 derives a price from
        // the residual value percentage.
        switch (btnReturnToStock.getSelectedValue()) {
        case 1:

            if (returnToStockSettings.hasRESIDUALVALUEHISTORY()) {
                try {
                    txtReplacePrice.setValue(ProxyAppServer.getInstance()
                                                           .getReturnToStockMgr()
                                                           .determineReplacementValue(uniqueitem,
                            plpcU, (ReasonCode) cmbReason.getSelectedItem(),
                            txtResidualValue.getValue()));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                txtCurrency.setText((cust != null) ? cust.getCurrency().getCode() : "");
            } else {
                txtReplacePrice.setText("");
                txtCurrency.setText("");
            }

            break;

        case 2:

            // No replacement price is shown for a zero residual value, a customer-owned item or
            // when no customer is known.
            if ((txtResidualValue.getValue() != 0) && !uniqueitem.isCustomerOwned() &&
                    (cust != null)) {
                if (loadCurrency) {
                    try {
                        cust.setCurrency(ProxyAppServer.getInstance()
                                                       .getCustomerMgr()
                                                       .getCustomerCurrency(cust.getID()));
                    } catch (Exception e) {
                        ExceptionHandler.handleWithLogOnly(e, "Error");
                    }
                }

                txtCurrency.setText(cust.getCurrency().getCode());
                txtReplacePrice.setFractionDigits(cust.getCurrency().getDecimals());

                // Leased items take their stored residual value amount instead of a contract
                // price.
                if (uniqueitem.getLeaseWeeks() != null) {
                    txtReplacePrice.setValue(uniqueitem.getResidualValueAmount());
                } else {
                    // A temporary PLPC with billing method 1 is built only to look up today's
                    // price of price type 3.
                    ProductListPerCustomer plpc = new ProductListPerCustomer();

                    plpc.setBillingMethod(1);
                    plpc.setCustomer(cust);
                    plpc.setProduct(uniqueitem.getProduct());
                    plpc.setSizeDefinition(uniqueitem.getSizeDefinition());

                    if (uniqueitem.getFinishingMethod() != null) {
                        plpc.setFinishingMethod(uniqueitem.getFinishingMethod());
                    }

                    GenericPrice price = null;

                    try {
                        price = ProxyAppServer.getInstance().getContractMgr()
                                .findPrice(3, plpc,
                                    ABSUtil.fromDateToLong(new Date(
                                            System.currentTimeMillis())));
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    if (price != null) {
                        // The residual value is a percentage of the contract price: price 40.00 at
                        // 25 gives 10.00; without a price 0.0 is shown.
                        txtReplacePrice.setValue((price.getPrice() * txtResidualValue.getValue()) /
                            100.0);
                    } else {
                        txtReplacePrice.setValue(0.0);
                    }

                    // With residual value history, the server value replaces the percentage result
                    // just computed.
                    if (returnToStockSettings.hasRESIDUALVALUEHISTORY()) {
                        try {
                            txtReplacePrice.setValue(ProxyAppServer.getInstance()
                                                                   .getReturnToStockMgr()
                                                                   .determineReplacementValue(uniqueitem,
                                    plpc, (ReasonCode) cmbReason.getSelectedItem(),
                                    txtResidualValue.getValue()));
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }
            } else {
                txtReplacePrice.setText("");
                txtCurrency.setText("");
            }

            break;
        }
    }

}
