package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.product.SupplierComboBox;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import java.util.ArrayList;

public class JStockRoom extends JABSPresentationObject {

    JABSStringTextField txtCode;
    JABSStringTextField txtDescription;
    BusinessUnitComboBox cmbBusinessUnit;
    JABSEmployeeSearchField srfEmployee;

    JABSStringTextField txtRemark;
    JABSCheckBox cbVolumeCheck;
    ABSRBBtnGroup rbServiceToOther;
    JABSStringTextField txtPaswordWOApproval;
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;
    JABSCheckBox cbUseGradeCategoryDefect;
    LocationTypesStockroomTable locationTypesTable;

    JABSCheckBox cbServiceGarments;
    JABSCheckBox cbServiceNonGarments;

    JABSCheckBox cbServiceEmblems;
    JABSCheckBox cbServiceDisposible;

    GenericAddressPanel deliveryAddress;

    JABSStringTextField txtPasswordForPOApproval;


    JABSCheckBox cbInternalSupplier;
    JABSCheckBox cbInternalCustomer;
    LegalEntityComboBox cmbLegalEntity;
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;
    StockRoomSupplierTable suppliersTable;

    POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
    POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;

    JABSCheckBox cbRegisterPickingStock;
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;

    private JABSSpinField spGroupMinBatch;
    private JABSSpinField spGroupMaxBatch;
    JABSCheckBox cbPrintPickListFromPDA;

    private JABSNumberTextField txtDays;

    private JABSCheckBox cbMoveItemsToTransitLocation;
    private RowLocationComboBox cmbTransitLocation;
    private JABSCheckBox cbUseSplittingCriteriaGarment;
    private RowLocationComboBox cmbReceiveLocation;
    private JABSCheckBox cbDetermineATP;
    private JABSCheckBox cbInterfaceWMSActive;
    private JABSCheckBox cbSupplyChainRulePerGradeCategory;
    private ABSRBBtnGroup rbPurchasingStockroom1;
    private SupplierComboBox cmbInternalPreferredSupplier1;
    private JABSCheckBox cbFixedInternalPreferredSupplier1;
    private SupplierComboBox cmbExternalPreferredSupplier1;
    private JABSCheckBox cbFixedExternalPreferredSupplier1;
    private ABSRBBtnGroup rbPurchasingStockroom2;
    private SupplierComboBox cmbInternalPreferredSupplier2;
    private JABSCheckBox cbFixedInternalPreferredSupplier2;
    private SupplierComboBox cmbExternalPreferredSupplier2;
    private JABSCheckBox cbFixedExternalPreferredSupplier2;
    private ABSRBBtnGroup rbPurchasingStockroom3;
    private SupplierComboBox cmbInternalPreferredSupplier3;
    private JABSCheckBox cbFixedInternalPreferredSupplier3;
    private SupplierComboBox cmbExternalPreferredSupplier3;
    private JABSCheckBox cbFixedExternalPreferredSupplier3;
    private AreaComboBox cmbCheckInLocationCustomerArea;
    private AreaComboBox cmbCheckInLocationSpecificArea;
    ArrayList<SupplyChainRules> supplyChainRules = new ArrayList<SupplyChainRules>();
    boolean hasADVANCEDPURCHASING;

    
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        // Nothing is mapped when no stock room is passed.
        StockRoom c = (StockRoom) po;
        if (c == null) {
            return;
        }
        c.setCode(txtCode.getText());
        c.setName(txtDescription.getText());
        c.setManagedByBU((BusinessUnit) cmbBusinessUnit.getSelectedItem());
        c.setResponsibleEmployee(srfEmployee.getSelectedEmployee());
        c.setRemark(txtRemark.getText());
        c.setVolumeCheck(cbVolumeCheck.isSelected());
        // Value 2 of the radio group means service to other business units; any other selection
        // stores false.
        c.setServiceToOtherBU(rbServiceToOther.getSelectedValue() == 2);
        c.setServiceGarment(cbServiceGarments.isSelected());
        c.setServiceNonGarment(cbServiceNonGarments.isSelected());
        c.setServiceEmblem(cbServiceEmblems.isSelected());
        c.setServiceDisposible(cbServiceDisposible.isSelected());

        c.setPasswordApprovePo(txtPasswordForPOApproval.getText());
        c.setPasswordApproveWo(this.txtPaswordWOApproval.getText());

        // mode 4: a new stock room is being inserted
        if(c.getDeliveryAddress() == null || getMode() == 4)
        {
            c.setDeliveryAddress(new Address());
        }
        // The panel writes into the address object attached just above, so it must run after that
        // null check.
        deliveryAddress.mapPanelToObject(c.getDeliveryAddress());

        // These tables replace the stock room's lists with the full current table contents.
        c.setAllSuppliers(suppliersTable.getTableModel().getDataArray());
        c.setAllPoSplittingCriteriaGarments(poSplittingCriteriaGarmentsTable.getTableModel().getDataArray());
        c.setAllPoSplittingCriteriaEmblems(poSplittingCriteriaEmblemsTable.getTableModel().getDataArray());

        c.setAllLocationTypes(locationTypesTable.getTableModel().getDataArray());

        c.setInternalSupplier(cbInternalSupplier.isSelected());
        c.setInternalCustomer(cbInternalCustomer.isSelected());

        // This checkbox may be absent from the form; when it is null the flag is stored as false.
        if (this.cbUseGradeCategoryDefect == null) {
            c.setUseGradecategoryDefect(false);
        } else {
            c.setUseGradecategoryDefect(cbUseGradeCategoryDefect.isSelected());
        }

        c.setRegisterPickingFromStock(cbRegisterPickingStock.isSelected());
        c.setRegisterPickingForWorkorder(cbWorkOrderPersGarm.isSelected());
        c.setRegisterPickingForGeneralPool(cbWorkOrderGeneralPool.isSelected());
        c.setRegisterPickingForCustomerPool(cbWorkOrderCustRelatedPool.isSelected());
        c.setRegisterPickingForSalesNote(cbWorkOrderSalesNotes.isSelected());
        c.setRegisterPickingForStockDeliver(cbStockDelivery.isSelected());
        c.setRegisterPickingForMounting(cbMounting.isSelected());
        // The pick-list-per-area setting is stored as the combo index and only when the combo is
        // visible; a hidden combo leaves the stored value unchanged.
        if (cmbSeparatePickListPerArea.isVisible()) {
            c.setCreatePickListPerArea(cmbSeparatePickListPerArea.getSelectedIndex());
        }
        // The spinner values are cast to Integer, so the spinners must hold Integer values or the
        // cast fails.
        c.setPickGroupMinBatchQty((Integer) spGroupMinBatch.getValue());
        c.setPickGroupMaxBatchQty((Integer) spGroupMaxBatch.getValue());

        // The PDA print option is stored as 1 or 0 and only when the checkbox is visible, so a
        // hidden field keeps the previous value.
        if (this.cbPrintPickListFromPDA.isVisible()) {
            c.setPrintPickListFromPDA(cbPrintPickListFromPDA.isSelected() ? 1 : 0);
        }

        // The days field value is cast to Integer, so that field must yield an Integer.
        c.setPoDeliveryTerm((Integer) (txtDays.getValue()));

        c.setMoveItemsIntoTransit(cbMoveItemsToTransitLocation.isSelected() ? 1 : 0);
        c.setTransitLocation((StockRoomLocation) cmbTransitLocation.getSelectedItem());
        c.setUsePoSplitForGarments(cbUseSplittingCriteriaGarment.isSelected() ? 1 : 0);
        c.setReceiveShipmentLocation((StockRoomLocation) cmbReceiveLocation.getSelectedItem());
        c.setDetermineATP(cbDetermineATP.isSelected() ? 1 : 0);
        c.setWmsInterfaceActive(cbInterfaceWMSActive.isSelected() ? 1 : 0);
        c.setLegalEntity((LegalEntity) this.cmbLegalEntity.getSelectedItem());
        c.setBackOrdersInAvailableCalc(this.cbIncludeBackOrderAllocationsInAvailabilityCalc.isSelected() ? 1 : 0);
        c.setAllowLinkPreqToReplenishmentPO(cbAllowLinkPreqToReplenishmentPO.isSelected() ? 1 : 0);
        c.setAllowPreqAlternativeSupplier(cbAllowPreqAlternativeSupplier.isSelected() ? 1 : 0);
        
        // Supply chain rules are only mapped when hasADVANCEDPURCHASING is set; otherwise the
        // stock room keeps its current rules and the per-grade-category flag.
        if (hasADVANCEDPURCHASING){  
            this.mapScreenToObjectSupplyChainRule(c);
        }
        
                    
        // The check-in areas are cleared to null when their combos are hidden, unlike the
        // pick-list options above, which are kept.
        c.setCheckinAreaCust(cmbCheckInLocationCustomerArea.isVisible() ? (String) cmbCheckInLocationCustomerArea.getObjectSelected() : null);
        c.setCheckinAreaSpec(cmbCheckInLocationSpecificArea.isVisible() ? (String) cmbCheckInLocationSpecificArea.getObjectSelected() : null);

    }
    
    // Builds the three supply chain rules (all categories, new, used) with db flags
    // I = insert, U = update, D = delete, X = no action
    private void mapScreenToObjectSupplyChainRule(StockRoom c){
        // This flag is stored as 1 or 0 and picks whether one rule covers all grade categories or
        // separate rules are kept for new and used.
        c.setSupplyChainPerGradeCategory(cbSupplyChainRulePerGradeCategory.isSelected() ? 1 : 0);
        
        ArrayList<SupplyChainRules> newSupplyChainRules = new ArrayList<SupplyChainRules>();
        // Each rule starts with ID -1 and keeps it unless a stored rule of the same grade category
        // supplies its ID below.
        SupplyChainRules supplyChainRule = new SupplyChainRules(-1L);
        SupplyChainRules supplyChainRuleNew = new SupplyChainRules(-1L);
        SupplyChainRules supplyChainRuleUsed = new SupplyChainRules(-1L);
        // Only the rules of the chosen mode get their fields filled; the others stay bare and end
        // up flagged X or D.
        if (!cbSupplyChainRulePerGradeCategory.isSelected()) {

            supplyChainRule.setStockroom(new StockRoom(c.getID()));
            supplyChainRule.setDefinitionLevel(1);
            supplyChainRule.setGradeCategory(0);
            supplyChainRule.setPurchasingStockroom(this.rbPurchasingStockroom1.getSelectedValue());
            supplyChainRule.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier1.getSelectedItem());
            supplyChainRule.setFixedInternalSupplier(this.cbFixedInternalPreferredSupplier1.isSelected() ? 1 : 0);
            supplyChainRule.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier1.getSelectedItem());
            supplyChainRule.setFixedExternalSupplier(this.cbFixedExternalPreferredSupplier1.isSelected() ? 1 : 0);
            supplyChainRule.setSpecificRuleLevel(1);
        } else {

            supplyChainRuleNew.setStockroom(new StockRoom(c.getID()));
            supplyChainRuleNew.setDefinitionLevel(1);
            supplyChainRuleNew.setGradeCategory(1);
            supplyChainRuleNew.setPurchasingStockroom(this.rbPurchasingStockroom2.getSelectedValue());
            supplyChainRuleNew.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier2.getSelectedItem());
            supplyChainRuleNew.setFixedInternalSupplier(this.cbFixedInternalPreferredSupplier2.isSelected() ? 1 : 0);
            supplyChainRuleNew.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier2.getSelectedItem());
            supplyChainRuleNew.setFixedExternalSupplier(this.cbFixedExternalPreferredSupplier2.isSelected() ? 1 : 0);
            supplyChainRuleNew.setSpecificRuleLevel(1);

            supplyChainRuleUsed.setStockroom(new StockRoom(c.getID()));
            supplyChainRuleUsed.setDefinitionLevel(1);
            supplyChainRuleUsed.setGradeCategory(2);
            supplyChainRuleUsed.setPurchasingStockroom(this.rbPurchasingStockroom3.getSelectedValue());
            supplyChainRuleUsed.setPreferredInternalSupplier((Supplier) cmbInternalPreferredSupplier3.getSelectedItem());
            supplyChainRuleUsed.setFixedInternalSupplier(this.cbFixedInternalPreferredSupplier3.isSelected() ? 1 : 0);
            supplyChainRuleUsed.setPreferredExternalSupplier((Supplier) cmbExternalPreferredSupplier3.getSelectedItem());
            supplyChainRuleUsed.setFixedExternalSupplier(this.cbFixedExternalPreferredSupplier3.isSelected() ? 1 : 0);
            supplyChainRuleUsed.setSpecificRuleLevel(1);
        }

        if (this.supplyChainRules != null) {
            // With no stored rules, only the rules of the chosen mode are inserted and the other
            // mode's rules are marked X; the null branch below applies the same flags.
            if (this.supplyChainRules.size() == 0) {
                if (!cbSupplyChainRulePerGradeCategory.isSelected()) {
                    supplyChainRule.setDbFlag('I');
                    supplyChainRuleNew.setDbFlag('X');
                    supplyChainRuleUsed.setDbFlag('X');
                } else {
                    supplyChainRule.setDbFlag('X');
                    supplyChainRuleNew.setDbFlag('I');
                    supplyChainRuleUsed.setDbFlag('I');
                }
            } else {

                boolean existsRuleAllCategory = false;
                boolean existsRuleCategoryNew = false;

                // One pass over the stored rules keeps the last ID seen per grade category (0 all,
                // 1 new, 2 used), so existing rows are reused and updated rather than duplicated.
                for (SupplyChainRules s : this.supplyChainRules) {
                    if (s.getGradeCategory() == 0) {
                        existsRuleAllCategory = true;
                        supplyChainRule.setID(s.getID());
                    }

                    if (s.getGradeCategory() == 1) {
                        existsRuleCategoryNew = true;
                        supplyChainRuleNew.setID(s.getID());
                    }

                    if (s.getGradeCategory() == 2) {
                        supplyChainRuleUsed.setID(s.getID());
                    }
                }

                if (!cbSupplyChainRulePerGradeCategory.isSelected()) {
                    if (existsRuleAllCategory) {
                        supplyChainRule.setDbFlag('U');
                    } else {
                        supplyChainRule.setDbFlag('I');
                    }

                    // Whether rule "used" exists is inferred from rule "new" alone; both
                    // per-category rules are assumed to be stored together, so both are deleted or
                    // both left alone.
                    if (existsRuleCategoryNew) {
                        supplyChainRuleNew.setDbFlag('D');
                        supplyChainRuleUsed.setDbFlag('D');
                    } else {
                        supplyChainRuleNew.setDbFlag('X');
                        supplyChainRuleUsed.setDbFlag('X');
                    }
                } else {
                    if (existsRuleCategoryNew) {
                        supplyChainRuleNew.setDbFlag('U');
                        supplyChainRuleUsed.setDbFlag('U');

                    } else {
                        supplyChainRuleNew.setDbFlag('I');
                        supplyChainRuleUsed.setDbFlag('I');
                    }

                    // Switching to per-category rules removes a stored all-categories rule;
                    // without an existing one it is marked X so nothing is sent to the database.
                    if (existsRuleAllCategory) {
                        supplyChainRule.setDbFlag('D');
                    } else {
                        supplyChainRule.setDbFlag('X');
                    }

                }
            }
        } else {

            if (!cbSupplyChainRulePerGradeCategory.isSelected()) {
                supplyChainRule.setDbFlag('I');
                supplyChainRuleNew.setDbFlag('X');
                supplyChainRuleUsed.setDbFlag('X');
            } else {
                supplyChainRule.setDbFlag('X');
                supplyChainRuleNew.setDbFlag('I');
                supplyChainRuleUsed.setDbFlag('I');
            }
        }

        // All three rules are always passed on, in the order all, new, used, including those
        // flagged X; their flag tells the persistence step which ones to act on.
        newSupplyChainRules.add(supplyChainRule);
        newSupplyChainRules.add(supplyChainRuleNew);
        newSupplyChainRules.add(supplyChainRuleUsed);

        c.setAllSupplyChainRules(newSupplyChainRules);
    }
}
