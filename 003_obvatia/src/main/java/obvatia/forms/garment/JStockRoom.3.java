package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Maintenance form for a stockroom; the boolean has* flags gate which panels, tables and fields
 * are shown, so they must be set before mapObjectToScreen runs.
 */
public class JStockRoom extends JABSPresentationObject {
    private transient ABSResourceBundle res;
    JABSStringTextField txtCode;
    JABSStringTextField txtDescription;
    BusinessUnitComboBox cmbBusinessUnit;
    JABSEmployeeSearchField srfEmployee;
    JABSStringTextField txtRemark;
    JABSCheckBox cbVolumeCheck;
    ABSRBBtnGroup rbServiceToOther;
    JABSButton btnNonBusinessDays;
    JABSStringTextField txtPaswordWOApproval;

    JABSFaddingLabel titleBackOrderAllocation;
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;

    JABSCheckBox cbUseGradeCategoryDefect;
    LocationTypesStockroomTable locationTypesTable;
    boolean defaultDefect = false;
    boolean useG = false;

    JABSCheckBox cbServiceGarments;
    JABSCheckBox cbServiceNonGarments;
    JABSCheckBox cbServiceEmblems;
    JABSCheckBox cbServiceDisposible;
    StockRoomBUTable buTable;

    StockRoomLogisticalSchemeTable logisticalSchemeTable;
    JABSButton btnDefineLocations;
    GenericAddressPanel deliveryAddress;
    JABSStringTextField txtPasswordForPOApproval;

    JABSCheckBox cbInternalSupplier;
    JABSRedisplayField txtSupplier;

    JABSCheckBox cbInternalCustomer;
    JABSRedisplayField txtCustomer;

    JABSCheckBox cbBillToCompany;
    LegalEntityComboBox cmbLegalEntity;

    JABSFaddingLabel titlePurchaseRequisitions;
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;
    StockRoomSupplierTable suppliersTable;
    StockLabelsTable stockLabelsTableNew;
    StockLabelsTable stockLabelsTableUsed;
    POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
    POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;
    StockroomOOSActionsTable OOSTable;

    JABSCheckBox cbRegisterPickingStock;
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;
    /**
     * Read only when the mode is 1 or 4; in every other mode the checkbox takes the stockroom's
     * own isRegisterPickingFromStock value.
     */
    boolean registerPickingFromStock; // this field is only used in create and duplicate mode, otherwise the value comes from the selected stockroom
    boolean defaultRegisterPickingFromStock; // decides whether the checkbox is enabled
    ArrayList stockRoomList = new ArrayList();

    boolean oldRegisterPickingForWorkorder;
    boolean oldRegisterPickingForGeneralPool;
    boolean oldRegisterPickingForCustomerPool;
    boolean oldRegisterPickingForSalesNote;
    boolean oldRegisterPickingForStockDeliver;
    boolean oldRegisterPickingForMounting;
    boolean hasWashRoomLicense = false;
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;
    boolean oldSeparatePickListPerArea;
    boolean useStockroomLocationArea = false;

    BusinessUnit currentManagedBU;
    private JABSSpinField spGroupMinBatch;
    private JABSSpinField spGroupMaxBatch;
    JABSCheckBox cbPrintPickListFromPDA;
    boolean oldPrintPickListFromPDA;

    JTabbedPane tabPanel;
    private JPanel tabSpecial;
    private JLabel lblPODeliveryTerm;
    private JABSNumberTextField txtDays;
    private JLabel lblDays;
    private JABSCheckBox cbMoveItemsToTransitLocation;
    private JLabel lblTransitArea;
    private AreaComboBox cmbAreaCode;
    private RowLocationComboBox cmbTransitLocation;
    private JABSCheckBox cbUseSplittingCriteriaGarment;
    private JABSCheckBox cbUseSplittingCriteriaEmblem;
    private JLabel lblReceiveShipmentLocation;
    private AreaComboBox cmbReceiveAreaCode;
    private RowLocationComboBox cmbReceiveLocation;
    private JABSCheckBox cbDetermineATP;

    private JABSFaddingLabel titleInterfaceWarehouseManagementSystem;
    private JABSCheckBox cbInterfaceWMSActive;
    private JABSRedisplayField txtWmsOverflowLocationArea;
    private JABSRedisplayField txtWmsOverflowRowLocation;
    private InternalSupplyChainTable internalSuppChainTableAll;
    private InternalSupplyChainTable internalSuppChainTableNew;
    private InternalSupplyChainTable internalSuppChainTableUsed;
    private TruckStockLocationsTable truckStockLocationsTable;
    boolean hasEXTENDEDCUSTOMERSERVICE;
    boolean hasSHIPMENTLIST;
    boolean hasPOSPLIT;
    boolean existsLocationTypeTransit;

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        StockRoom sr = (StockRoom)po;
        stockRoomID = po.getID();
        txtCode.setText(sr.getCode());
        txtDescription.setText(sr.getName());
        // Only stored stockrooms (ID above zero) are collected; an ID of zero or less is not added
        // to the list.
        if(sr.getID() > 0){
            stockRoomList.add(sr.getID());
        }
        cmbBusinessUnit.setSelectedItem(sr.getManagedByBU());
        // The employee is only mapped once a business unit is selected; with no unit the search
        // field keeps its previous content.
        if (cmbBusinessUnit.getSelectedItem() != null)
            srfEmployee.setPersistentObject(sr.getResponsibleEmployee());
        txtPasswordForPOApproval.setText(sr.getPasswordApprovePo());
        txtPaswordWOApproval.setText(sr.getPasswordApproveWo());
        txtRemark.setText(sr.getRemark());
        cbVolumeCheck.setSelected(sr.isVolumeCheck());
        cbServiceGarments.setSelected(sr.isServiceGarment());
        cbServiceNonGarments.setSelected(sr.isServiceNonGarment());
        cbServiceEmblems.setSelected(sr.isServiceEmblem());
        cbServiceDisposible.setSelected(sr.isServiceDisposible());
        // A stockroom without a delivery address gets an empty Address object so the address panel
        // always has something to bind to; this also changes the stockroom object itself.
        if (sr.getDeliveryAddress() == null) {
            sr.setDeliveryAddress(new Address());
        }
        deliveryAddress.mapObjectToPanel(sr.getDeliveryAddress());
        buTable.populate(sr);
        // The radio group encodes the flag as 2 for servicing other units and 1 for not.
        rbServiceToOther.setSelectedValue(sr.isServiceToOtherBU() ? 2 : 1);
        logisticalSchemeTable.populate(sr);

        // The locations button is enabled only in mode 2 and disabled in every other mode.
        if (getMode() == 2) {
            btnDefineLocations.setEnabled(true);
        } else {
            btnDefineLocations.setEnabled(false);
        }

        if (hasEXTENDEDCUSTOMERSERVICE) {
            btnNonBusinessDays.setVisible(true);
         } else {
            btnNonBusinessDays.setVisible(false);
        }

        suppliersTable.populate(sr.getAllSuppliers());
        poSplittingCriteriaGarmentsTable.populate(sr.getAllPoSplittingCriteriaGarments());
        poSplittingCriteriaEmblemsTable.populate(sr.getAllPoSplittingCriteriaEmblems());

        if (hasADVANCEDPURCHASING) {
            internalSuppChainTableAll.setStockroom(sr);
            internalSuppChainTableAll.populate();
            internalSuppChainTableNew.setStockroom(sr);
            internalSuppChainTableNew.populate();
            internalSuppChainTableUsed.setStockroom(sr);
            internalSuppChainTableUsed.populate();
        }

        // Both label tables are cleared first so a mode with no matching branch below leaves them
        // empty instead of showing the previous stockroom's rows.
        stockLabelsTableNew.clearTable();
        stockLabelsTableUsed.clearTable();
        // Every mode loads the tables from the stockroom, but mode 1 passes false as the third
        // argument. Mode 4 also converts the loaded rows for duplication, and mode 3 disables the
        // tables. A failure is printed and the form keeps loading.
        try {
            if (2 == getMode() || 3 == getMode()) {
                stockLabelsTableNew.populate(sr, true, true);
                stockLabelsTableUsed.populate(sr, false, true);
                if (3 == getMode()) {
                    stockLabelsTableNew.setEnabled(false);
                    stockLabelsTableUsed.setEnabled(false);
                } else {
                    stockLabelsTableNew.setEnabled(true);
                    stockLabelsTableUsed.setEnabled(true);
                }
            } else if (1 == getMode()) {
                stockLabelsTableNew.populate(sr, true, false);
                stockLabelsTableNew.setEnabled(true);
                stockLabelsTableUsed.populate(sr, false, false);
                stockLabelsTableUsed.setEnabled(true);
            } else if (4 == getMode()) {
                stockLabelsTableNew.populate(sr, true, true);
                stockLabelsTableNew.setTableForDuplicateMode();
                stockLabelsTableNew.setEnabled(true);
                stockLabelsTableUsed.populate(sr, false, true);
                stockLabelsTableUsed.setTableForDuplicateMode();
                stockLabelsTableUsed.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationTypesTable.populate(sr.getAllLocationTypes());
        cbInternalSupplier.setSelected(sr.isInternalSupplier());
        // Once the stockroom is an internal supplier the box is locked, so the flag can be
        // switched on here but not back off; the customer flag below works the same way.
        cbInternalSupplier.setEnabled(!sr.isInternalSupplier());

        cbInternalCustomer.setSelected(sr.isInternalCustomer());
        cbInternalCustomer.setEnabled(!sr.isInternalCustomer());

        ArrayList supplierAndCustomer = new ArrayList();
        try {
            // A failed lookup is logged and the empty list kept. Only a result of exactly two
            // entries fills the fields, supplier first, then customer; any other size leaves them
            // unchanged.
            supplierAndCustomer = ProxyAppServer.getInstance().getStockRoomMgr().getSupplierAndCustomerForStockRoom(sr.getID(), 1);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        if (supplierAndCustomer.size() == 2) {
            txtSupplier.setText(String.valueOf(supplierAndCustomer.get(0)));
            txtCustomer.setText(String.valueOf(supplierAndCustomer.get(1)));
        }

        cmbLegalEntity.setSelectedItem(sr.getLegalEntity());
        // Bill to company is shown as ticked exactly when the stockroom has a legal entity; there
        // is no separate stored flag.
        cbBillToCompany.setSelected(sr.getLegalEntity() != null);
        cbBillToCompany.setVisible(hasADVANCEDPURCHASING);
        cmbLegalEntity.setVisible(hasADVANCEDPURCHASING);

        // Several stockroom flags are stored as integers, and only the value 1 counts as set.
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setSelected(sr.getBackOrdersInAvailableCalc() == 1);
        titleBackOrderAllocation.setVisible(hasADVANCEDPURCHASING);
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setVisible(hasADVANCEDPURCHASING);

        titlePurchaseRequisitions.setVisible(hasADVANCEDPURCHASING);
        cbAllowLinkPreqToReplenishmentPO.setSelected(sr.getAllowLinkPreqToReplenishmentPO() == 1);
        cbAllowLinkPreqToReplenishmentPO.setVisible(hasADVANCEDPURCHASING);
        cbAllowPreqAlternativeSupplier.setSelected(sr.getAllowPreqAlternativeSupplier() == 1);
        cbAllowPreqAlternativeSupplier.setVisible(hasADVANCEDPURCHASING);

        // The grade category checkbox may not exist, so it is guarded; defaultDefect alone decides
        // whether the user may change it.
        if (cbUseGradeCategoryDefect != null) {
            if (getMode() == 1 || getMode() == 4) {
                cbUseGradeCategoryDefect.setSelected(useG);
            } else {
                cbUseGradeCategoryDefect.setSelected(sr.isUseGradecategoryDefect());
            }
            cbUseGradeCategoryDefect.setEnabled(defaultDefect);
        }

        if (getMode() == 1 || getMode() == 4)
            cbRegisterPickingStock.setSelected(registerPickingFromStock);
        else
            cbRegisterPickingStock.setSelected(sr.isRegisterPickingFromStock());

        cbRegisterPickingStock.setEnabled(defaultRegisterPickingFromStock);

        cbWorkOrderPersGarm.setSelected(sr.isRegisterPickingForWorkorder());
        cbWorkOrderGeneralPool.setSelected(sr.isRegisterPickingForGeneralPool());
        cbWorkOrderCustRelatedPool.setSelected(sr.isRegisterPickingForCustomerPool());
        cbWorkOrderSalesNotes.setSelected(sr.isRegisterPickingForSalesNote());
        cbStockDelivery.setSelected(sr.isRegisterPickingForStockDeliver());
        cbMounting.setSelected(sr.isRegisterPickingForMounting());

        // In mode 2 the loaded picking flags are saved so later changes can be compared against
        // the stored values.
        if (getMode() == 2) {
            oldRegisterPickingForWorkorder = sr.isRegisterPickingForWorkorder();
            oldRegisterPickingForGeneralPool = sr.isRegisterPickingForGeneralPool();
            oldRegisterPickingForCustomerPool = sr.isRegisterPickingForCustomerPool();
            oldRegisterPickingForSalesNote = sr.isRegisterPickingForSalesNote();
            oldRegisterPickingForStockDeliver = sr.isRegisterPickingForStockDeliver();
            oldRegisterPickingForMounting = sr.isRegisterPickingForMounting();
        }

        // Must run after cbRegisterPickingStock is set, because the detail picking checkboxes
        // follow its state.
        enableCheckBoxes(cbRegisterPickingStock.isSelected());

        // Index 1 means a separate pick list per area and index 0 means one list.
        cmbSeparatePickListPerArea.setSelectedIndex(sr.isCreatePickListPerArea() ? 1 : 0);
        oldSeparatePickListPerArea = sr.isCreatePickListPerArea();
        spGroupMinBatch.setValue(sr.getPickGroupMinBatchQty());
        spGroupMaxBatch.setValue(sr.getPickGroupMaxBatchQty());

        cbPrintPickListFromPDA.setSelected(sr.isPrintPickListFromPDA());
        oldPrintPickListFromPDA = sr.isPrintPickListFromPDA();

// refresh use stockroom locations for storeage
        refreshStoreNonUniquePerLocationSetting();

// Shipment List
        lblPODeliveryTerm.setVisible(hasPOSPLIT);
        lblDays.setVisible(hasPOSPLIT);
        txtDays.setVisible(hasPOSPLIT);
        cbMoveItemsToTransitLocation.setVisible(hasSHIPMENTLIST);
        lblTransitArea.setVisible(hasSHIPMENTLIST);

        // The transit area box needs the module, area use and a transit location type, while the
        // receive area box below only needs the first two.
        existsLocationTypeTransit = checkLocationTransit();
        cmbAreaCode.setVisible(hasSHIPMENTLIST && useStockroomLocationArea && existsLocationTypeTransit);
        cmbTransitLocation.setVisible(hasSHIPMENTLIST);

        lblReceiveShipmentLocation.setVisible(hasSHIPMENTLIST);
        cmbReceiveAreaCode.setVisible(hasSHIPMENTLIST && useStockroomLocationArea);
        cmbReceiveLocation.setVisible(hasSHIPMENTLIST);
        try {
            // Both module checks need currentManagedBU and its plant. If a check fails, the trace
            // is printed and the flag keeps its earlier value.
            hasDETERMINEATP = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "DETERMINEATP");
        } catch (Exception e) {
            e.printStackTrace();
        }
        cbDetermineATP.setVisible(hasDETERMINEATP);
        try {
            hasWMSINTERFACE = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "WMSINTERFACE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleInterfaceWarehouseManagementSystem.setVisible(hasWMSINTERFACE);
        cbInterfaceWMSActive.setVisible(hasWMSINTERFACE);

        boolean visibleWmsOverFlowLocation = false;
        StockRoomLocation standardWMSLocation = null;
        // The overflow fields are shown only with the WMS module and an existing standard overflow
        // location; otherwise they stay hidden and unfilled.
        if (hasWMSINTERFACE) {
            standardWMSLocation = getLocation("STANDARDWMSOVERFLOWLOCATION");
            visibleWmsOverFlowLocation = standardWMSLocation != null;
        }

        setVisibleWmsOverflowLocations(visibleWmsOverFlowLocation);
        if(visibleWmsOverFlowLocation){
            txtWmsOverflowLocationArea.setText(standardWMSLocation.getAreaCode());
            txtWmsOverflowRowLocation.setText(standardWMSLocation.getRowCode(), standardWMSLocation.getLocationCode());
        }

        // The special tab is removed when neither module applies and added again when one does, so
        // repeated loads across plants never add it twice.
        int index = tabPanel.indexOfTab(res.getString("tabSpecial"));
        if (index != -1 && !hasDETERMINEATP && !hasWMSINTERFACE) {
            tabPanel.remove(index);
        } else if (index == -1 && (hasDETERMINEATP || hasWMSINTERFACE)) {
            tabPanel.addTab(res.getString("tabSpecial"), tabSpecial);
        }
        txtDays.setValue(sr.getPoDeliveryTerm());
        // Any positive value means items move into transit.
        cbMoveItemsToTransitLocation.setSelected(sr.getMoveItemsIntoTransit() > 0);
        // Each area box is reloaded for this stockroom before its value is selected, and the
        // location list is then reloaded for that area so the stored location can be found in it.
        // Transit uses 12 as the third argument, while receiving uses -1 and 'N'.
        cmbAreaCode.refreshForStockroomLocation(sr.getID());
        cmbAreaCode.setSelectedItem(sr.getTransitLocation() != null ? sr.getTransitLocation().getAreaCode() : null);
        cmbTransitLocation.refresh(sr.getID(), (sr.getTransitLocation() != null ? sr.getTransitLocation().getAreaCode() : null), 12);
        cmbTransitLocation.setSelectedItem(sr.getTransitLocation());
        refreshTransitComboBoxes();
        cmbReceiveAreaCode.refreshForStockroomLocation(sr.getID());
        cmbReceiveAreaCode.setSelectedItem(sr.getReceiveShipmentLocation() != null ? sr.getReceiveShipmentLocation().getAreaCode() : null);
        cmbReceiveLocation.refresh(sr.getID(), (sr.getReceiveShipmentLocation() != null ? sr.getReceiveShipmentLocation().getAreaCode() : null), -1, 'N');
        cmbReceiveLocation.setSelectedItem(sr.getReceiveShipmentLocation());
        cbDetermineATP.setSelected(sr.getDetermineATP() == 1);
        cbInterfaceWMSActive.setSelected(sr.getWmsInterfaceActive() == 1);
        cbUseSplittingCriteriaGarment.setSelected(sr.getUsePoSplitForGarments() == 1);
        // The emblem table follows its checkbox's current state, since this method never sets that
        // box from the stockroom.
        poSplittingCriteriaGarmentsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaGarment.isSelected());
        poSplittingCriteriaEmblemsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaEmblem.isSelected());

        OOSTable.clearTable();
        try {
            // True only in mode 1. A failure is printed and does not stop the rest of the load.
            OOSTable.populate(sr, 1 == getMode());
            OOSTable.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The supply chain and check-in sections are only filled when advanced purchasing is
        // active, matching the tables populated earlier.
        if (hasADVANCEDPURCHASING) {
            mapObjectToScreenSupplyChainRule(sr);
            mapObjectToScreenCheckInLocations(sr);
        }
        if (hasWashRoomLicense) {
            truckStockLocationsTable.populate(sr);
        }
    }

}
