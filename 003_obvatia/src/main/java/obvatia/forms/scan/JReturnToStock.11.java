package obvatia.forms.scan;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class JReturnToStock extends JABSPresentationObject implements ABSProcessListener {

    /**
     * 0 = allow; -2, -3 and -4 block returning to stock (see checkActionAvailability)
     */
    private int returnToStockAvailable = 0;

    /**
     * Resource Bundle
     */
    private transient ABSResourceBundle res;

    /**
     * Form fields
     */
    ReasonCodeComboBox cmbReason;
    ABSRBBtnGroup btnReturnToStock;
    JABSCheckBox cbRelatedToCustomer;
    QualityGradeComboBox cmbStockGrade;
    SizeDefinitionComboBox cmbSize;
    JABSComboBox cmbWaist;
    JABSComboBox cmbLength;
    JABSButton btnRagReason;
    RagReasonComboBox cmbRagReason;
    JABSCheckBox cbLinearDepreciation;
    JABSOKButton btnReturn;
    JABSButton btnClearModifications;
    RowLocationButton btnRowLocation;

    UniqueItem uniqueitem;

    ClearModificationsForm clearForm;

    boolean isRelatedCustomer;

    JABSCustomerSearchField srfCustomer;
    ProductComboBox cmbProduct;
    SizeDefinitionComboBox cmbSizeDefinition;
    ABSRBBtnGroup btnReturnToStockNU;
    JABSCheckBox cbRelatedToCustomerNU;
    QualityGradeComboBox cmbStockGradeNU;
    SizeDefinitionComboBox cmbSizeNU;
    JABSComboBox cmbWaistNU;
    JABSComboBox cmbLengthNU;
    JABSButton btnRagReasonNU;
    RagReasonComboBox cmbRagReasonNU;
    JABSOKButton btnReturnNU;

    WearerInventory wearerInventory;

    boolean modifications;

    private JDialog parentDialog;

    private ArrayList<StockRoomLocation> stockRoomLocations;

    RagReason prevRagReason;
    RagReason prevRagReasonNU;
    private ReasonCode defaultReasonCode = null;

    private JGenericScanPanel scanParentPanel;

    private boolean prevLinearDepreciation;

    private OOSRestriction oosRestriction;
    private boolean isOutOfService = false;

    private boolean allFilled = true;

    private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

    public ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        SelectionCriteria sc = new SelectionCriteria();

        // Only configurations with package type 1 in the current business unit are fetched; the
        // trailing 9 is passed as given by SelectionCriteria.
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            // Returns null after the error dialog, so callers must handle null as well as an empty
            // list.
            return null;
        }
    }

    /**
     * Finishing a background process closes the form through the cancel path, which is marshalled
     * onto the event dispatch thread.
     */
    public void processFinished() {
        actionBtnCancelOnEDT();
    }

    public void processStarted() {
    }

    public void setScanParentPanel(JGenericScanPanel scanParentPanel) {
        this.scanParentPanel = scanParentPanel;
    }

    /**
     * @return Returns the scanParentPanel.
     */
    public JGenericScanPanel getScanParentPanel() {
        return scanParentPanel;
    }

    public void setParentDialog(JDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * Intentionally empty: enabling is handled per field by the action listeners, not for the
     * whole form.
     */
    @Override
    public void setEnabled(boolean b) {
    }

    @Override
    public void setSomethingChanged(boolean somethingChanged) {
    }

    public void setAllFilled(boolean allFilled) {
        this.allFilled = allFilled;
    }

    public boolean isAllFilled() {
        return allFilled;
    }

    public static class ActionReturnToStockModel extends ABSRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

        public ActionReturnToStockModel() {
            // Values 1 and 2 are the action codes the listeners switch on: 1 returns to stock, 2
            // records as rag.
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblReturn_To_Stock");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblRecord_as_Rag");
        } // end of ActionReturnToStockModel()---

    } // end of class ActionReturnToStockModel

    private class ActionChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnReturnToStock) {
                switch (btnReturnToStock.getSelectedValue()) {
                    case 1: // Return to Stock
                        // Enabled only when the item has a customer, and either the form is not
                        // bound to a related customer or the item's lease weeks are exactly 0; the
                        // null check on lease weeks guards the intValue call.
                        cbRelatedToCustomer.setEnabled((!isRelatedCustomer || uniqueitem.getLeaseWeeks() != null && uniqueitem.getLeaseWeeks().intValue() == 0) && uniqueitem.getCustomer() != null);
                        // Grade and size stay locked for status "25", and for status "10" when the
                        // CONFIRMPICKNOSCAN setting equals 1; the same condition gates size,
                        // clear-modifications and, under VEN, linear depreciation.
                        cmbStockGrade.setEnabled(!uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        cmbWaist.setEnabled(true);
                        cmbLength.setEnabled(true);
                        cmbSize.setEnabled(!uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        btnReturn.setText(res.getString("btnReturn_Text"));
                        cmbRagReason.setEnabled(false);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReason.setEnabled(false);
                        }

                        // Under VEN, returning to stock forces linear depreciation off, and
                        // actionLinearDepreciation runs only when the box was actually ticked, so
                        // the dependent fields follow the cleared state.
                        if (returnToStockSettings.isVEN()) {
                            cbLinearDepreciation.setEnabled(false);
                            if (cbLinearDepreciation.isSelected()) {
                                cbLinearDepreciation.setSelected(false);
                                actionLinearDepreciation();
                            }
                        }

                        // Clearing modifications is offered only when modifications exist or the
                        // EDITMODIFICATIONS setting equals 1, and never for the locked statuses.
                        btnClearModifications.setEnabled((modifications || returnToStockSettings.getSsEDITMODIFICATIONS() == 1) && !uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        reselectDefaultLocation(true);

                        // This runs after the fields are set up; if returning is blocked, it shows
                        // the message and flips the group to Record as Rag, which fires this
                        // listener again for case 2.
                        checkActionAvailability(1);
                        checkOOS();
                        break;
                    case 2: // Record as Rag
                        // Rag items are not checked for out-of-service, so any earlier restriction
                        // is dropped before the fields are recoloured.
                        isOutOfService = false;
                        oosRestriction = null;
                        cbRelatedToCustomer.setEnabled(false);
                        cmbStockGrade.setEnabled(false);
                        cmbWaist.setEnabled(false);
                        cmbLength.setEnabled(false);
                        cmbSize.setEnabled(false);
                        btnReturn.setText(res.getString("btnReturn_Text1"));
                        UniqueORPack uniqueOR = null;
                        // A lookup failure is reported and then treated as "not OR pack content",
                        // so the rag reason list falls through to the EasyCare branch or stays as
                        // it was.
                        try {
                            uniqueOR =
                                    ProxyAppServer.getInstance().getOrsMgr().isORPackContents(uniqueitem.getID(), true);
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                        if (uniqueOR != null) {
                            cmbRagReason.refreshForORPackContent(true, "ReturnToStock",
                                    uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L);
                        } else if (returnToStockSettings.hasEASYCARE()) {
                            cmbRagReason.refreshForEasyCare(true, uniqueitem.getCustomer().getID(),
                                    uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),
                                    uniqueitem.getFinishingMethod().getID(), "ReturnToStock",
                                    returnToStockSettings.hasCUSTOMERRAGREASON() && uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L);
                        }
                        cmbRagReason.setEnabled(true);
                        // The previous rag reason is restored only when the refresh left nothing
                        // selected, so a reason chosen by the refresh wins.
                        if (cmbRagReason.getSelectedItem() == null) {
                            cmbRagReason.setSelectedItem(prevRagReason);
                        }

                        // On touch screens the rag reason is picked through the button, so the
                        // combo is disabled again right after being enabled.
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReason.setEnabled(true);
                            cmbRagReason.setEnabled(false);
                        }
                        if (returnToStockSettings.isVEN()) {
                            cbLinearDepreciation.setEnabled(uniqueitem.getLeaseWeeks() == null && !uniqueitem.isCustomerOwned() && !uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                            // The remembered depreciation choice is restored only when the box may
                            // be edited; otherwise its current state is kept.
                            if (cbLinearDepreciation.isEnabled()) {
                                cbLinearDepreciation.setSelected(prevLinearDepreciation);
                                actionLinearDepreciation();
                            }
                        }
                        btnClearModifications.setEnabled(false);
                        // Rag items get no stock room location, so both the cached locations and
                        // the row location button are cleared.
                        stockRoomLocations = null;
                        btnRowLocation.selectLocation(null);
                        checkActionAvailability(2);
                        colorFieldsForNotOOSAndAllowSaving();
                        break;
                }
                // Runs for both actions, after the case-specific enabling, so stock and value
                // reflect the chosen action.
                calculateAvailableStock();
                calculateAndDisplayResValue();

                // With no default reason code, an enabled empty reason combo is cleared explicitly
                // so it starts with no leftover text.
                if (defaultReasonCode == null && cmbReason.isEnabled() && cmbReason.getSelectedItem() == null) {
                    cmbReason.clearField();
                }
                enableAction();
            }

        }

    }

    /**
     * Only action 1 can be refused: -4, -3 and -2 each map to a message, and any other value of
     * returnToStockAvailable lets it through.
     */
    private void checkActionAvailability(int action) {
        String message = null;
        if (action == 1) {
            switch (returnToStockAvailable) {
                case -4:
                    message = res.getString("msgNoReturnToStockNoRecordPassive");
                    break;
                case -3:
                    message = res.getString("msgNoReturnToStock");
                    break;
                case -2:
                    message = res.getString("allowReturnStockSizeMessage");
                    break;
            }
        }
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
            // Switching to the other action re-enters the listener; for action 1 the target is
            // always 2, which never raises a message, so the switch cannot loop.
            btnReturnToStock.setSelectedValue(action == 1 ? 2 : 1);
        }
    }

    /**
     * Same switching as ActionChangeListener, but for the fields of the no-unique (NU) entry,
     * which have no status, lease or OR pack checks.
     */
    private class ActionChangeListenerNU implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnReturnToStockNU) {
                switch (btnReturnToStockNU.getSelectedValue()) {
                    case 1: // Return to Stock
                        // Unlike the unique-item form, this ignores lease weeks and customer
                        // presence and only blocks related customers.
                        cbRelatedToCustomerNU.setEnabled(isRelatedCustomer ? false : true);
                        cmbStockGradeNU.setEnabled(true);
                        cmbWaistNU.setEnabled(true);
                        cmbLengthNU.setEnabled(true);
                        cmbSizeNU.setEnabled(true);
                        btnReturnNU.setText(res.getString("btnReturn_Text"));
                        cmbRagReasonNU.setEnabled(false);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReasonNU.setEnabled(false);
                        }
                        checkOOSForNU();
                        break;
                    case 2: // Record as Rag
                        cbRelatedToCustomerNU.setEnabled(false);
                        cmbStockGradeNU.setEnabled(false);
                        cmbWaistNU.setEnabled(false);
                        cmbLengthNU.setEnabled(false);
                        cmbSizeNU.setEnabled(false);
                        btnReturnNU.setText(res.getString("btnReturn_Text1"));
                        if (returnToStockSettings.hasEASYCARE()) {
                            // Requires a selected customer, product, size definition and wearer
                            // inventory; any of them being null throws here.
                            cmbRagReasonNU.refreshForEasyCare(true, srfCustomer.getSelectedCustomer().getID(),
                                    ((Product) cmbProduct.getSelectedItem()).getID(),
                                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                                    wearerInventory.getFinishingMethod().getID());
                        }

                        cmbRagReasonNU.setEnabled(true);
                        // The previous NU rag reason is always restored, overwriting whatever the
                        // refresh selected.
                        cmbRagReasonNU.setSelectedItem(prevRagReasonNU);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReasonNU.setEnabled(true);
                            cmbRagReasonNU.setEnabled(false);
                        }
                        colorFieldsForNotOOSAndAllowSavingNU();
                        break;
                }
                displayReplacementPriceNU();
                calculateAvailableStockNU();
            }

        }

    }

    /**
     * Content provider for the waist and length combo boxes
     */
    public class WaistLengthComboModel extends ABSPOTableModel {

        boolean waist;

        public WaistLengthComboModel(boolean waist) {
            this.waist = waist;
        } // end of WaistLengthComboModel()---

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "";
                default:
                    return null;
            } // end of switch---

        } // end of getColumnName()---

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return Integer.class;
                default:
                    return String.class;
            } // end of switch---
        } // end of getColumnClass()---

        public int getColumnCount() {
            return 1;
        } // end of getColumnCount()---

        public Object getValueAt(int row, int col) {
            SizeDefinition size = (SizeDefinition) getObjectAt(row);
            switch (col) {
                case 0:
                    // The waist column shows the width, while the length column prefixes the size
                    // code only when more than one size remains, e.g. "M | 32" versus just "32".
                    return waist ? size.getWidth()
                            : getDataArray().size() > 1 ? size.getCode() + " | " + size.getLength() : size.getLength();
                default:
                    return null;
            } // end of switch---

        } // end of getValueAt()---

        public void setDataArray(ArrayList dataArray) {
            // For the waist list, keeps the first size seen for each distinct non-null width, so
            // each waist appears once in input order; the length list keeps every entry.
            if (dataArray != null && waist) {
                ArrayList<SizeDefinition> newData = new ArrayList<SizeDefinition>();
                SizeDefinition size;
                for (Iterator<SizeDefinition> it = dataArray.iterator(); it.hasNext();) {
                    size = it.next();
                    if (size.getWidth() != null && !containsWidth(size.getWidth(), newData)) {
                        newData.add(size);
                    }
                }
                super.setDataArray(newData);
            } else {
                super.setDataArray(dataArray);
            }
        }

        /**
         * Narrows the sizes to those whose width equals the chosen waist; sizes without a width
         * are dropped, and a null list clears the model.
         */
        public void refresh(String waist, ArrayList dataArray) {
            if (dataArray != null) {
                ArrayList<SizeDefinition> newData = new ArrayList<SizeDefinition>();
                SizeDefinition size;
                for (Iterator<SizeDefinition> it = dataArray.iterator(); it.hasNext();) {
                    size = it.next();
                    if (size.getWidth() != null && size.getWidth().equals(waist)) {
                        newData.add(size);
                    }
                }
                setDataArray(newData);
            } else {
                setDataArray(null);
            }
        }

        private boolean containsWidth(String width, ArrayList dataArray) {
            if (dataArray == null || dataArray.size() == 0) {
                return false;
            }
            Iterator<SizeDefinition> it = dataArray.iterator();
            SizeDefinition size = null;

            while (it.hasNext()) {
                size = it.next();
                // Safe from null widths only because setDataArray adds entries with a non-null
                // width.
                if (size.getWidth().equals(width)) {
                    return true;
                }
            }

            return false;
        }

    }

    @Override
    public boolean canCloseChildDialogs() {
        boolean retValue = super.canCloseChildDialogs();
        if (!retValue) {
            return false;
        }

        // An open clear-modifications dialog is cancelled rather than saved when the form closes,
        // and only after the parent has allowed closing.
        if (clearForm != null) {
            clearForm.actionCancel();
        }

        return true;

    }
}
