package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.forms.product.SupplierComboBox;
import obvatia.models.garment.LegalEntityComboBox;
import obvatia.models.product.AreaComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JStockRoom extends JABSPresentationObject {

    /**
     * Combo box whose only meaning is its selected index: index 1 means separate pick lists per
     * location area, and any other index (including -1 for no selection) means not per area.
     */
    private class ComboBoxSeparatePickListPerArea<E> extends JComboBox {

        public ComboBoxSeparatePickListPerArea(final E[] items) {
            super(items);
        }

        /**
         * Controleer of <b>separate pick lists per location area</b> geselecteerd is
         * 
         * @return is geselecteerd
         */
        boolean isSelectedPerArea() {
            // Only index 1 counts as per area, so the item order passed to the constructor must
            // keep the per-area choice in second position.
            return this.getSelectedIndex() == 1;
        }

        /**
         * Selecteer <b>separate pick lists per location area</b>
         * 
         * @param selectPerArea selecteer per area?
         */
        void selectPerArea(final boolean selectPerArea) {
            // Writes index 0 for false, so the list needs at least two items or setSelectedIndex
            // rejects index 1.
            this.setSelectedIndex(selectPerArea ? 1 : 0);
        }
    }

    /**
     * the resource bundle for this form
     */
    private transient ABSResourceBundle res;
    JLabel lblCode;
    JABSStringTextField txtCode;
    JLabel lblDescription;
    JABSStringTextField txtDescription;
    JLabel lblBusinessUnit;
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblEmployee;
    JABSEmployeeSearchField srfEmployee;
    JLabel lblRemark;
    JABSStringTextField txtRemark;
    JABSCheckBox cbVolumeCheck;

    JABSFaddingLabel titleServices;
    ABSRBBtnGroup rbServiceToOther;
    JABSButton btnNonBusinessDays;

    /**
     * The title for on the card for the work order approval
     */
    JABSFaddingLabel titleWorkOrderApproval;
    JLabel lblPaswordWOAppoval;
    JABSStringTextField txtPaswordWOApproval;

    JABSFaddingLabel titleBackOrderAllocation;
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;

    JABSCheckBox cbUseGradeCategoryDefect;
    LocationTypesStockroomTable locationTypesTable;
    /**
     * True when USEGRADECATEGORYDEFECT takes its default value; read in the constructor.
     */
    boolean defaultDefect = false;
    /**
     * The value of USEGRADECATEGORYDEFECT, read in the constructor.
     */
    boolean useG = false;
    JABSFaddingLabel lblServiceForType;
    JABSCheckBox cbServiceGarments;
    JABSCheckBox cbServiceNonGarments;
    JABSCheckBox cbServiceEmblems;
    JABSCheckBox cbServiceDisposible;
    StockRoomBUTable buTable;
    StockRoomLogisticalSchemeTable logisticalSchemeTable;

    JABSButton btnDefineLocations;
    StockRoomLocationsDialog dialog;

    /**
     * The title for on the card for the address of this stockroom
     */
    JABSFaddingLabel titleAddress;
    GenericAddressPanel deliveryAddress;

    JPanel purchasingPanel;
    JPanel pickingPanel;

    JABSFaddingLabel titlePOApproval;
    JLabel lblPasswordForPOApproval;
    JABSStringTextField txtPasswordForPOApproval;

    JABSFaddingLabel titlePurchasingRoles;

    JABSCheckBox cbInternalSupplier;
    JLabel lblSupplier;
    JABSRedisplayField txtSupplier;

    JABSCheckBox cbInternalCustomer;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;

    JABSCheckBox cbBillToCompany;
    LegalEntityComboBox cmbLegalEntity;

    JABSFaddingLabel titlePurchaseRequisitions;
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;
    StockRoomSupplierTable suppliersTable;

    StockLabelsTable stockLabelsTableNew;
    StockLabelsTable stockLabelsTableUsed;
    /**
     * For garments: used to configure acquisitioning and delivering goods based on category X brand combinations
     */
    POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
    /**
     * For emblems: used to configure acquisitioning and delivering goods based on emblem types
     */
    POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;

    StockroomOOSActionsTable OOSTable;

    /**
     * title picking parameters
     */
    JABSFaddingLabel titlePickingParam;
    JABSCheckBox cbRegisterPickingStock;
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;
    /**
     * The value of REGISTERPICKINGFROMSTOCK, read in the constructor.
     */
    boolean registerPickingFromStock;
    /**
     * True when REGISTERPICKINGFROMSTOCK takes its default rather than a stockroom-specific value.
     */
    boolean defaultRegisterPickingFromStock;
    /**
     * Raw list; the element type is not fixed by this class.
     */
    ArrayList stockRoomList = new ArrayList();
    boolean oldRegisterPickingForWorkorder;
    boolean oldRegisterPickingForGeneralPool;
    boolean oldRegisterPickingForCustomerPool;
    boolean oldRegisterPickingForSalesNote;
    boolean oldRegisterPickingForStockDeliver;
    boolean oldRegisterPickingForMounting;
    boolean hasWashRoomLicense = false;
    /**
     * Have we acquired licence for the advanced picking module.
     */
    boolean hasAdvancedPickingModule = false;
    /**
     * Have we acquired the licence for the Transfer Stock module?
     */
    boolean hasTransferStockModule = false;

    /**
     * Het label voor de combo waarmee separate pick lists per location area geselecteerd kunnen worden
     */
    private JLabel lblCmbSeparatePickListPerArea;
    /**
     * Controle voor het selecteren van deze optie.
     */
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;
    /**
     * De oude optie.
     */
    boolean oldSeparatePickListPerArea;
    /**
     * Are we looking at the stockroom locations for areas?
     */
    boolean useStockroomLocationArea = false;
    /**
     * Set by load to the unit that manages the loaded stockroom, or the session's unit if none or
     * on error.
     */
    BusinessUnit currentManagedBU;
    private JLabel lblGroupMinBatch;
    private JABSSpinField spGroupMinBatch;
    private JLabel lblGroupMaxBatch;
    private JABSSpinField spGroupMaxBatch;

    JABSCheckBox cbPrintPickListFromPDA;
    boolean oldPrintPickListFromPDA;
    boolean hasPickingAssistant = false;
    /**
     * The tabbed panel
     */
    JTabbedPane tabPanel;
    /**
     * The panel showing Special information about the Stockroom
     */
    ABSGridBagPanel panelSpecial;
    /**
     * The panel showing Stockroom information about The criteria used to split Purchase Orders.
     */
    ABSGridBagPanel panelPOSplit;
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

    /**
     * Titel voor de koppeling met het warehouse management systeem
     */
    private JABSFaddingLabel titleInterfaceWarehouseManagementSystem;
    private JABSCheckBox cbInterfaceWMSActive;
    /**
     * Het label voor de overflow locatie in het warehouse management systeem.
     */
    private JLabel lblWmsOverflowLocation;
    /**
     * Het label voor de overflow area in het warehouse management systeem.
     */
    private JLabel lblWmsOverflowLocationArea;
    /**
     * Het label voor de overflow rij in het warehouse management systeem.
     */
    private JLabel lblWmsOverflowRowLocation;
    /**
     * Het textveld voor de area van de locatie in het warehouse management systeem.
     */
    private JABSRedisplayField txtWmsOverflowLocationArea;
    /**
     * Het textveld voor de row van de locatie in het warehouse management systeem.
     */
    private JABSRedisplayField txtWmsOverflowRowLocation;

    /**
     * The panel showing purchasing information about the supply chain rules for back orders.
     */
    private JPanel panelSuppyChainRuleForBackOrder;
    private JTabbedPane tabbedPanelSuppliers;
    private JTabbedPane tabbedPanelSupplyChainRuleForBackOrders;
    private JABSFaddingLabel titleSupplyChainRulesForBackOrders;
    private JABSCheckBox cbSupplyChainRulePerGradeCategory;
    /**
     * en-blok panel
     */
    private JPanel panelAllGradeCategories;
    private JLabel lblPurchasingStockroom1;
    private ABSRBBtnGroup rbPurchasingStockroom1;
    private SupplierComboBox cmbInternalPreferredSupplier1;
    private JABSCheckBox cbFixedInternalPreferredSupplier1;
    private JLabel lblExternalSupplier1;
    private SupplierComboBox cmbExternalPreferredSupplier1;
    private JABSCheckBox cbFixedExternalPreferredSupplier1;
    private InternalSupplyChainTable internalSuppChainTableAll;
    /**
     * nieuw panel
     */
    private JPanel panelCategoryNew;
    private JLabel lblPurchasingStockroom2;
    private ABSRBBtnGroup rbPurchasingStockroom2;
    private SupplierComboBox cmbInternalPreferredSupplier2;
    private JABSCheckBox cbFixedInternalPreferredSupplier2;
    private JLabel lblExternalSupplier2;
    private SupplierComboBox cmbExternalPreferredSupplier2;
    private JABSCheckBox cbFixedExternalPreferredSupplier2;
    private InternalSupplyChainTable internalSuppChainTableNew;
    /**
     * gebruikt panel
     */
    private JPanel panelCategoryUsed;
    private JLabel lblPurchasingStockroom3;
    private ABSRBBtnGroup rbPurchasingStockroom3;
    private SupplierComboBox cmbInternalPreferredSupplier3;
    private JABSCheckBox cbFixedInternalPreferredSupplier3;
    private JLabel lblExternalSupplier3;
    private SupplierComboBox cmbExternalPreferredSupplier3;
    private JABSCheckBox cbFixedExternalPreferredSupplier3;
    private InternalSupplyChainTable internalSuppChainTableUsed;

    private JABSFaddingLabel titlePreDefinedCheckIn;
    private JLabel lblCheckInLocation;
    /**
     * Label voor de check-in locatie voor klanten.
     */
    private JLabel lblCheckInLocationCustomer;
    /**
     * Label voor de check-in locatie voor klantspecifieke materialen.
     */
    private JLabel lblCheckInLocationSpecific;
    /**
     * Check-in locatie voor materialen in deze voorraadplaats
     */
    private JABSRedisplayField txtCheckInLocationArea;
    /**
     * Check-in area voor materialen in deze voorraadplaats voor klanten.
     */
    private AreaComboBox cmbCheckInLocationCustomerArea;
    /**
     * Check-in area voor materialen in deze voorraadplaats voor klantspecifieke materialen.
     */
    private AreaComboBox cmbCheckInLocationSpecificArea;
    private JLabel lblCheckInLocationArea;
    /**
     * Het label voor de check-in area voor klanten.
     */
    private JLabel lblCheckInLocationCustomerArea;
    /**
     * Het label voor de check-in area voor klantspecifieke materialen
     */
    private JLabel lblCheckInLocationSpecificArea;
    private JABSRedisplayField txtCheckInRowLocation;
    /**
     * Het tekstveld voor de check-in rij locatie voor klanten.
     */
    private JABSRedisplayField txtCheckInCustomerRowLocation;
    /**
     * Het tekstveld voor de check-in rij locatie voor klantspecifieke materialen.
     */
    private JABSRedisplayField txtCheckInSpecificRowLocation;
    private JLabel lblCheckInRowLocation;
    /**
     * Label voor de rijlocatie voor klanten.
     */
    private JLabel lblCheckInCustomerRowLocation;
    /**
     * Label voor de rijlocatie voor klantspecifieke materialen.
     */
    private JLabel lblCheckInSpecificRowLocation;
    /**
     * Locaties voor de voorwas.
     */
    private JABSFaddingLabel titlePreDefinedPrewash;
    /**
     * Label voor de locatie te gebruiken in deze voorraadplaats voor wasserij.
     */
    private JLabel lblPrewashForLaundry;
    private JLabel lblPrewashForCustomerRelated;
    private JLabel lblPrewashForCustomerOwned;
    private JLabel lblPrewashForLaundryArea;
    private JABSRedisplayField txtPrewashForLaundryArea;
    private JLabel lblPrewashForLaundryRowLocation;
    private JABSRedisplayField txtPrewashForLaundryRowLocation;
    private JLabel lblPrewashCustRelatedArea;
    private JABSRedisplayField txtPrewashCustRelatedArea;
    private JLabel lblPrewashCustRelatedRowLocation;
    private JABSRedisplayField txtPrewashCustRelatedRowLocation;
    private JLabel lblPrewashCustOwnedArea;
    private JABSRedisplayField txtPrewashCustOwnedArea;
    private JLabel lblPrewashCustOwnedRowLocation;
    private JABSRedisplayField txtPrewashCustOwnedRowLocation;

    private JTabbedPane tabsLocations;

    private TruckStockLocationsTable truckStockLocationsTable;

    /**
     * The field to get the supply chain rules
     */
    ArrayList<SupplyChainRules> supplyChainRules = new ArrayList<SupplyChainRules>();
    boolean hasEXTENDEDCUSTOMERSERVICE;
    boolean hasSHIPMENTLIST;
    boolean hasPOSPLIT;
    boolean existsLocationTypeTransit;
    boolean hasADVANCEDPURCHASING;
    boolean hasDETERMINEATP;
    boolean hasWMSINTERFACE;
    /**
     * the id van the corresponding stockroom.
     */
    long stockRoomID = -1;
    ArrayList<StockRoomLocation> stockRoomLocations;
    /**
     * Gaat het om een voorraadplaats met locaties, waarvan er tenminste een is geblokkeerd?
     */
    boolean hasLocationBlocked;

    /**
     * Creates a new instance of JStockRoom
     */
    public JStockRoom() {
        // The form starts on an empty StockRoom so getCurrentObject is never null before a load.
        setCurrentObject(new StockRoom());
        try {
            // Both settings are read once at construction; later changes to them on the server are
            // not seen by an open form.
            defaultDefect = ProxyAppServer.getInstance().isSettingUsedAsDefault("USEGRADECATEGORYDEFECT");
            useG = ProxyAppServer.getInstance().getBooleanSettingValue("USEGRADECATEGORYDEFECT");

            // Any exception in this block skips the remaining reads, so the later flags keep their
            // Java default of false.
            defaultRegisterPickingFromStock = ProxyAppServer.getInstance().isSettingUsedAsDefault(
                    "REGISTERPICKINGFROMSTOCK");
            registerPickingFromStock = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "REGISTERPICKINGFROMSTOCK");
        } catch (Exception ex) {
            // res is never assigned in the shown code, so if a setting lookup fails here,
            // res.getString throws a NullPointerException before anything is logged.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server assigns the key; it is copied onto the object before the child tables are
        // saved so they can refer to the new stockroom.
        long newSRId = ProxyAppServer.getInstance().getStockRoomMgr().genericCreate(po);
        po.setID(newSRId);
        // The boolean tells the labels table which set it saves: true for the new labels table,
        // false for the used labels table.
        stockLabelsTableNew.saveStockLabels((StockRoom) po, true);
        stockLabelsTableUsed.saveStockLabels((StockRoom) po, false);
        // Out-of-stock actions are saved with the id returned by genericCreate, which po now also
        // carries.
        OOSTable.actionSave(newSRId);
        // The three internal supply chain tables are only saved when the advanced purchasing
        // licence flag is set, matching load, which only fetches locations in that case.
        if (hasADVANCEDPURCHASING) {
            // The two -1L arguments and the trailing 1 are passed the same for all three tables,
            // in both create and store.
            internalSuppChainTableAll.actionSave(newSRId, -1L, -1L, 1);
            internalSuppChainTableNew.actionSave(newSRId, -1L, -1L, 1);
            internalSuppChainTableUsed.actionSave(newSRId, -1L, -1L, 1);
        }
    }

    /**
     * Returns the loaded stockroom and, as side effects, fills stockRoomLocations,
     * hasLocationBlocked and currentManagedBU for the screen.
     */
    @Override
    public PersistentObject load(final long id) throws Exception {
        // This object is only a key holder for the id; in both branches it is replaced by the
        // server's result.
        StockRoom stockRoom = new StockRoom(id);
        // Without advanced purchasing, stockRoomLocations and hasLocationBlocked keep whatever
        // values a previous load left in them.
        if (!hasADVANCEDPURCHASING) {
            stockRoom = (StockRoom) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StockRoom.class);
        } else {
            // The result list is positional: 0 is the StockRoom, 1 the list of StockRoomLocation,
            // 2 a Boolean for whether any location is blocked.
            ArrayList locationInfoList = ProxyAppServer.getInstance().getStockRoomMgr()
                    .loadStockRoomForScreen(stockRoom);
            stockRoom = (StockRoom) locationInfoList.get(0);
            stockRoomLocations = (ArrayList) locationInfoList.get(1);

            // Unboxing throws a NullPointerException if the server puts null at index 2.
            hasLocationBlocked = (Boolean) (locationInfoList.get(2));
        }

        // Defaults to the session's business unit; it is overridden only when the stockroom names
        // a managing unit and loading that unit succeeds.
        currentManagedBU = ABSSettings.getCurrentBusinessUnit();
        if (stockRoom.getManagedByBU() != null) {
            try {
                currentManagedBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr()
                        .genericLoad(stockRoom.getManagedByBU().getID(), BusinessUnit.class);
            } catch (final Exception ex) {
                // A failed load of the managing unit is only logged, so the form still opens with
                // the session's business unit.
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        }

        return stockRoom;
    }

    @Override
    public void remove() throws Exception {
        // Deletes by the id of the current object; the child tables saved in create and store are
        // not touched here.
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(getCurrentObject().getID(), StockRoom.class);
    }

    @Override
    public void store() throws Exception {
        // The servicing business units are taken from the tabs and set on the object before
        // genericUpdate, so the update sends the edited set.
        StockRoom stockRoom = (StockRoom) getCurrentObject();
        stockRoom.setAllStockRoomServicingBUs(getStockRoomServicingBUsFromTabs());
        ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(stockRoom);
        // Unlike create, the label tables are saved here through actionSave with the id only.
        stockLabelsTableNew.actionSave(stockRoom.getID());
        stockLabelsTableUsed.actionSave(stockRoom.getID());
        OOSTable.actionSave(stockRoom.getID());
        // The order of the saves is the same as in create: labels new, labels used, out-of-stock
        // actions, then supply chain tables.
        if (hasADVANCEDPURCHASING) {
            internalSuppChainTableAll.actionSave(stockRoom.getID(), -1L, -1L, 1);
            internalSuppChainTableNew.actionSave(stockRoom.getID(), -1L, -1L, 1);
            internalSuppChainTableUsed.actionSave(stockRoom.getID(), -1L, -1L, 1);
        }

    }

}
