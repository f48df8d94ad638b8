/*
 * Swing form for viewing and editing one StockRoom record, which it persists through the stock
 * room manager of ProxyAppServer. jbInit first calls initialize to build every widget and
 * listener, then lays them out in a header grid and a tabbed pane; several tabs are added only
 * when a module licence applies. load fetches the record, and with ADVANCEDPURCHASING also its
 * locations; mapObjectToScreen fills the widgets, snapshots picking flags for later checks and
 * recomputes module flags. mapScreenToObject copies the widgets back before create or store send
 * the record and save the dependent tables. Module flags, currentManagedBU and stockRoomLocations
 * are shared state that these steps read.
 */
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
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.product.Supplier;
import obvatia.util.SelectionCriteria;
import java.util.Iterator;
import obvatia.swing.ABSRBBtnGroupModel;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.Employee;
import java.awt.Component;
import obvatia.bl.garment.StockRoomSupplier;

/**
 * Most widget fields have package visibility, and the helper tables receive this form in their
 * constructors. getMode() drives much of the behaviour: mode 2 guards every check made when a
 * picking option is unticked, and modes 1 and 4 take plant setting values instead of record
 * values.
 */
public class JStockRoom extends JABSPresentationObject {

    /**
     * Two-item combo for the per-area pick list option. Item 0 means off and item 1 means on, and
     * mapScreenToObject stores the selected index itself, so the item order that initialize passes
     * in is part of the stored value.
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
            // Only index 1 counts as per area; index 0 and index -1 (no selection) both read as
            // off.
            return this.getSelectedIndex() == 1;
        }

        /**
         * Selecteer <b>separate pick lists per location area</b>
         * 
         * @param selectPerArea selecteer per area?
         */
        void selectPerArea(final boolean selectPerArea) {
            // JComboBox fires an action event when the selection changes, so calling this from the
            // combo's own listener re-enters that listener once; by then index 1 is selected and
            // the listener's guard is false, so it does not loop.
            this.setSelectedIndex(selectPerArea ? 1 : 0);
        }
    }

    /**
     * The transient making sure that a serialization will not work with this
     * variable.
     */
    private transient ABSResourceBundle res;
    // Stock Room data
    JLabel lblCode;
    /**
     * Required code field, configured in initialize for twelve upper-cased characters;
     * mapScreenToObject copies it into StockRoom.setCode.
     */
    JABSStringTextField txtCode;
    JLabel lblDescription;
    JABSStringTextField txtDescription;
    JLabel lblBusinessUnit;
    /**
     * Managing business unit. Its action listener reloads currentManagedBU and re-runs
     * refreshStoreNonUniquePerLocationSetting, so choosing another unit can change which picking
     * options are visible, enabled and defaulted.
     */
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblEmployee;
    /**
     * Responsible employee. mapObjectToScreen only fills it when the business unit combo accepted
     * the record's unit, otherwise it keeps its earlier content.
     */
    JABSEmployeeSearchField srfEmployee;
    JLabel lblRemark;
    JABSStringTextField txtRemark;
	// [ Location Types ]
	JABSCheckBox cbVolumeCheck;

    JABSFaddingLabel titleServices;
    /**
     * The radio button group that choose the <code>Service For Other</code>.
     */
    ABSRBBtnGroup rbServiceToOther;
    /**
     * Opens the non-business days form; mapObjectToScreen shows it only when the
     * EXTENDEDCUSTOMERSERVICE module is licensed.
     */
    JABSButton btnNonBusinessDays;

    /**
     * The title for on the card for the work order approval
     */
    JABSFaddingLabel titleWorkOrderApproval;
    /**
     * The work order approval password field sits in the same grid cell as this label and is
     * pushed right by an inset computed from the label's text length.
     */
    JLabel lblPaswordWOAppoval;
    JABSStringTextField txtPaswordWOApproval;

    JABSFaddingLabel titleBackOrderAllocation;
    /**
     * Stored as 1 or 0; unticking shows a warning but keeps the change. It is shown only with
     * ADVANCEDPURCHASING, yet mapScreenToObject writes its value in every case.
     */
    JABSCheckBox cbIncludeBackOrderAllocationsInAvailabilityCalc;

    /**
     * Created only when the washroom licence was present in initialize; otherwise it stays null,
     * and jbInit, mapScreenToObject and mapObjectToScreen each test for null before using it.
     */
    JABSCheckBox cbUseGradeCategoryDefect;
    LocationTypesStockroomTable locationTypesTable;
    /**
     * Whether USEGRADECATEGORYDEFECT is used as a default, read once in the constructor; it
     * decides whether the defect checkbox can be edited.
     */
    boolean defaultDefect = false;
    /**
     * Value of USEGRADECATEGORYDEFECT, read once in the constructor; it replaces the record's flag
     * on screen in modes 1 and 4.
     */
    boolean useG = false;
    JABSFaddingLabel lblServiceForType;
    /**
     * The four service-type flags map one to one onto StockRoom setters in both directions, with
     * no extra rules.
     */
    JABSCheckBox cbServiceGarments;
    JABSCheckBox cbServiceNonGarments;
    JABSCheckBox cbServiceEmblems;
    JABSCheckBox cbServiceDisposible;
    /**
     * The internal table containing the locations where is served.
     */
    StockRoomBUTable buTable;
    /**
     * Its rows supply the StockRoomServicingBU objects built by getStockRoomServicingBUsFromTabs;
     * the sub-tab holding it exists only with EXTENDEDCUSTOMERSERVICE.
     */
    StockRoomLogisticalSchemeTable logisticalSchemeTable;

    /**
     * Enabled only in mode 2 by mapObjectToScreen; it opens a StockRoomLocationsDialog for the
     * current record.
     */
    JABSButton btnDefineLocations;
    /**
     * The last locations dialog opened; canCloseChildDialogs asks it to close before the form may
     * close. It stays null until the button is first used.
     */
    StockRoomLocationsDialog dialog;

    /**
     * The title for on the card for the address of this stockroom
     */
    JABSFaddingLabel titleAddress;
    /**
     * Built with the country of the session business unit's plant. defaultAddressUsingMangedBU can
     * fill it from the managing unit's plant address.
     */
    GenericAddressPanel deliveryAddress;

    JPanel purchasingPanel;
    JPanel pickingPanel;

    // Purchasing data
    JABSFaddingLabel titlePOApproval;
    JLabel lblPasswordForPOApproval;
    JABSStringTextField txtPasswordForPOApproval;

    JABSFaddingLabel titlePurchasingRoles;

    /**
     * mapObjectToScreen disables this box once the record is an internal supplier, so on screen
     * the flag can be switched on but not off again.
     */
    JABSCheckBox cbInternalSupplier;
    JLabel lblSupplier;
    /**
     * Read-only text filled from getSupplierAndCustomerForStockRoom; left unchanged when that call
     * fails or does not return exactly two entries.
     */
    JABSRedisplayField txtSupplier;

    /**
     * Same one-way rule as the internal supplier box: disabled once the record is an internal
     * customer.
     */
    JABSCheckBox cbInternalCustomer;
    JLabel lblCustomer;
    JABSRedisplayField txtCustomer;

    /**
     * Not stored itself: mapObjectToScreen ticks it exactly when the record has a legal entity.
     * Unticking clears and disables cmbLegalEntity, so the record then gets a null legal entity.
     */
    JABSCheckBox cbBillToCompany;
    /**
     * Legal entity that mapScreenToObject stores; shown together with the bill-to box only with
     * ADVANCEDPURCHASING.
     */
    LegalEntityComboBox cmbLegalEntity;

    JABSFaddingLabel titlePurchaseRequisitions;
    /**
     * Purchase requisition options stored as 1 or 0; shown only with ADVANCEDPURCHASING, but
     * written back by mapScreenToObject in every case.
     */
    JABSCheckBox cbAllowLinkPreqToReplenishmentPO;
    JABSCheckBox cbAllowPreqAlternativeSupplier;
    /**
     * Suppliers of this stock room. Its rows are the source lists for the six supply chain
     * supplier combos, and its property change events reload those combos through
     * refreshSupplyChainSuppliers.
     */
    StockRoomSupplierTable suppliersTable;

    // Labels
    StockLabelsTable stockLabelsTableNew;
    /**
     * Label tables for the two grades: create saves the new-grade table with true and the
     * used-grade table with false, and mapObjectToScreen populates them with the same true and
     * false.
     */
    StockLabelsTable stockLabelsTableUsed;
    /**
     * For garments: used to configure acquisitioning and delivering goods based on category X brand combinations
     */
    POSplittingCriteriaTable poSplittingCriteriaGarmentsTable;
    /**
     * For emblems: used to configure acquisitioning and delivering goods based on emblem types
     */
    POSplittingCriteriaTable poSplittingCriteriaEmblemsTable;

    /**
     * Out-of-service actions table. create and store always save it, but jbInit adds its tab only
     * when the PSPOOS module is licensed.
     */
    StockroomOOSActionsTable OOSTable;

    /**
     * title picking parameters
     */
    JABSFaddingLabel titlePickingParam;
    /**
     * The checkBox that register picking stock.
     */
    JABSCheckBox cbRegisterPickingStock;
    /**
     * The CheckBoxes for workorders.
     */
    JABSCheckBox cbWorkOrderPersGarm;
    JABSCheckBox cbWorkOrderGeneralPool;
    JABSCheckBox cbWorkOrderCustRelatedPool;
    JABSCheckBox cbWorkOrderSalesNotes;
    JABSCheckBox cbStockDelivery;
    JABSCheckBox cbMounting;
    /**
     * Value of REGISTERPICKINGFROMSTOCK read in the constructor; it preselects
     * cbRegisterPickingStock in modes 1 and 4 instead of the record's flag.
     */
    boolean registerPickingFromStock;
    /**
     * Whether REGISTERPICKINGFROMSTOCK is used as a default. mapObjectToScreen first enables
     * cbRegisterPickingStock from it, but refreshStoreNonUniquePerLocationSetting runs later in
     * the same method and sets the enabled state again from STORENONUNIQUEPERLOCATION.
     */
    boolean defaultRegisterPickingFromStock;
    /**
     * Rebuilt by mapObjectToScreen to hold only the current record's id, and only when that id is
     * above 0; it is the stock room list passed to checkRegisterPicking, so an unsaved record
     * sends an empty list.
     */
    ArrayList stockRoomList = new ArrayList();
    /**
     * Picking flags as loaded, captured only in mode 2. The option listeners and validateObject
     * call the server only when a flag goes from true here to unticked on screen.
     */
    boolean oldRegisterPickingForWorkorder;
	boolean oldRegisterPickingForGeneralPool = false;
	boolean oldRegisterPickingForCustomerPool = false;
	boolean oldRegisterPickingForSalesNote = false;
	boolean oldRegisterPickingForStockDeliver = false;
	boolean oldRegisterPickingForMounting = false;
    /**
     * Washroom licence flag, first read in initialize for the session unit's plant, then
     * recomputed for currentManagedBU's plant by refreshStoreNonUniquePerLocationSetting.
     */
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
     * The combobox containing the <code>Pick List Per Stockroom Area</code>
     * setting.
     */
    private ComboBoxSeparatePickListPerArea cmbSeparatePickListPerArea;
    /**
     * The old value of the combobox containing the
     * <code>Pick List Per Stockroom Area</code> setting.
     */
    boolean oldSeparatePickListPerArea;
    /**
     * The flag indicating whether the USESTOCKROOMLOCATIONAREA setting is set
     * or not
     */
    boolean useStockroomLocationArea = false;
    /**
     * Business unit whose plant decides most module checks. load sets it from the record's
     * managing unit (falling back to the session unit), the business unit combo listener reloads
     * it, and refreshStoreNonUniquePerLocationSetting falls back to the session unit while it is
     * null.
     */
    BusinessUnit currentManagedBU;
    /**
     * The label for the AdvancedPickingModule settings if included
     */
    private javax.swing.JLabel lblGroupMinBatch;
    /**
     * The spinfield for the AdvancedPickingModule settings if included
     */
    private JABSSpinField spGroupMinBatch;
    /**
     * The label for the AdvancedPickingModule settings if included
     */
    private javax.swing.JLabel lblGroupMaxBatch;
    /**
     * The spinfield for the AdvancedPickingModule settings if included
     */
    private JABSSpinField spGroupMaxBatch;

    /**
     * The checkBox that print pick list from PDA.
     */
    JABSCheckBox cbPrintPickListFromPDA;
    /**
     * Snapshot of the PDA print option: taken from the record in mapObjectToScreen, or from the
     * plant default in modes 1 and 4. The PDA checkbox listener only asks the server when this is
     * true.
     */
    boolean oldPrintPickListFromPDA;    
    /**
     * The Flag indicating if the PICKINGASSISTANT module is defined so we can
     * hide or show the pick list PDA use and printing option
     */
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
    /**
     * Built by jbInitTabSpecial; it sits in tabPanel only while DETERMINEATP or WMSINTERFACE
     * applies, and mapObjectToScreen adds or removes it by its title.
     */
    private JPanel tabSpecial;
    private JLabel lblPODeliveryTerm;
    /**
     * Positive number limited to 99 in initializeTabCFCLocations; mapScreenToObject narrows its
     * long value to the int delivery term.
     */
    private JABSNumberTextField txtDays;
    private JLabel lblDays;
    /**
     * Stored as 1 or 0; toggling it runs refreshTransitComboBoxes, which enables the transit
     * combos or clears them.
     */
    private JABSCheckBox cbMoveItemsToTransitLocation;
    private JLabel lblTransitArea;
    /**
     * Selecting an area reloads cmbTransitLocation for the current stockRoomID and that area, with
     * location type 12.
     */
    private AreaComboBox cmbAreaCode;
    private RowLocationComboBox cmbTransitLocation;
    private JABSCheckBox cbUseSplittingCriteriaGarment;
    private JABSCheckBox cbUseSplittingCriteriaEmblem;
    /**
     * Receive shipment row: area combo and location combo, refreshed with -1 and 'N' for the
     * current stockRoomID whenever the area changes.
     */
    private JLabel lblReceiveShipmentLocation;
    private AreaComboBox cmbReceiveAreaCode;
    private RowLocationComboBox cmbReceiveLocation;

    /**
     * Visible only when DETERMINEATP is licensed for currentManagedBU's plant; stored as 1 or 0.
     */
    private JABSCheckBox cbDetermineATP;

    /**
     * Titel voor de koppeling met het warehouse management systeem
     */
    private JABSFaddingLabel titleInterfaceWarehouseManagementSystem;
    /**
     * Visible only with WMSINTERFACE; stored as 1 or 0 whether or not it is visible.
     */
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
    /**
     * First tab is the suppliers table; the supply chain rule tab follows only with
     * ADVANCEDPURCHASING (see jbInitTabSuppliers).
     */
    private JTabbedPane tabbedPanelSuppliers;
    /**
     * Supply chain panel components
     */
    private JTabbedPane tabbedPanelSupplyChainRuleForBackOrders;
    private JABSFaddingLabel titleSupplyChainRulesForBackOrders;
    /**
     * Chooses between one rule for all grade categories (tab 0) and separate rules for grade
     * categories 1 and 2 (tabs 1 and 2). Its listener and mapObjectToScreenSupplyChainRule keep
     * exactly one side enabled.
     */
    private JABSCheckBox cbSupplyChainRulePerGradeCategory;
    /**
     * en-blok panel
     */
    private JPanel panelAllGradeCategories;
    /**
     * Widgets with suffix 1 edit the grade category 0 rule, the one used when the per-grade
     * checkbox is off.
     */
    private JLabel lblPurchasingStockroom1;
    private ABSRBBtnGroup rbPurchasingStockroom1;
    private SupplierComboBox cmbInternalPreferredSupplier1;
    private JABSCheckBox cbFixedInternalPreferredSupplier1;
    private JLabel lblExternalSupplier1;
    private SupplierComboBox cmbExternalPreferredSupplier1;
    private JABSCheckBox cbFixedExternalPreferredSupplier1;
    /**
     * Internal supply chain table for grade category 0; create and store save it with -1L, -1L and
     * 1 under the stock room id.
     */
    private InternalSupplyChainTable internalSuppChainTableAll;
    /**
     * nieuw panel
     */
    private JPanel panelCategoryNew;
    /**
     * Widgets with suffix 2 edit the grade category 1 rule, used only while the per-grade checkbox
     * is ticked.
     */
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
    /**
     * Widgets with suffix 3 edit the grade category 2 rule, used together with the suffix 2 rule.
     */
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
    /**
     * Read-only row field that receives the row and location codes of the standard check-in
     * location.
     */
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
    /**
     * Area of the standard prewash location; the customer-related and customer-owned rows show the
     * same area.
     */
    private JABSRedisplayField txtPrewashForLaundryArea;
    private JLabel lblPrewashForLaundryRowLocation;
    private JABSRedisplayField txtPrewashForLaundryRowLocation;
    private JLabel lblPrewashCustRelatedArea;
    /**
     * Customer-related prewash row; its row field shows the fixed lblDynamic text set at creation,
     * never a location.
     */
    private JABSRedisplayField txtPrewashCustRelatedArea;
    private JLabel lblPrewashCustRelatedRowLocation;
    private JABSRedisplayField txtPrewashCustRelatedRowLocation;
    private JLabel lblPrewashCustOwnedArea;
    /**
     * Customer-owned prewash row, built the same way as the customer-related one.
     */
    private JABSRedisplayField txtPrewashCustOwnedArea;
    private JLabel lblPrewashCustOwnedRowLocation;
    private JABSRedisplayField txtPrewashCustOwnedRowLocation;

    /**
     * Sub-tabs under the locations tab. The check-in sub-tab is looked up by its title and added
     * or removed in mapObjectToScreenCheckInLocations.
     */
    private JTabbedPane tabsLocations;

    /**
     * Truck stock locations; added as a sub-tab and populated only with the washroom licence.
     */
    private TruckStockLocationsTable truckStockLocationsTable;

    /**
     * Rules read from the record in mapObjectToScreenSupplyChainRule.
     * mapScreenToObjectSupplyChainRule compares against this list to choose insert, update, delete
     * or no action per grade category, and copies the stored ids from it.
     */
    ArrayList<SupplyChainRules> supplyChainRules = new ArrayList<SupplyChainRules>();
    /**
     * Set by refreshStoreNonUniquePerLocationSetting for the session unit's plant; initialize
     * calls that method before jbInit lays out the tabs, so the logistical scheme sub-tab sees the
     * value.
     */
    boolean hasEXTENDEDCUSTOMERSERVICE;
    /**
     * Set together with hasEXTENDEDCUSTOMERSERVICE; it gates the CFC sub-tab and the transit and
     * receive fields.
     */
    boolean hasSHIPMENTLIST;
    /**
     * Gates the PO split tab, the CFC sub-tab and the delivery term fields.
     */
    boolean hasPOSPLIT;
    /**
     * Result of checkLocationTransit in mapObjectToScreen; the transit area and location combos
     * are shown or enabled only when it is true.
     */
    boolean existsLocationTypeTransit;
	/**
	 * Read in jbInit right after initialize and again in jbInitTabSuppliers. load and the mapping
	 * methods branch on it, so it must be set before the first load.
	 */
	boolean hasADVANCEDPURCHASING;
    /**
     * Computed in mapObjectToScreen from currentManagedBU's plant, so it is still false while
     * jbInit runs for the first time.
     */
    boolean hasDETERMINEATP;
    /**
     * Computed with hasDETERMINEATP; it controls the WMS interface widgets and, with it, the
     * special tab.
     */
    boolean hasWMSINTERFACE;
    /**
     * the id van the corresponding stockroom.
     */
    long stockRoomID = -1;
    /**
     * Locations of the loaded record, filled by load only on the ADVANCEDPURCHASING path;
     * getLocation searches it for the standard check-in, prewash and WMS overflow locations.
     */
    ArrayList<StockRoomLocation> stockRoomLocations;
    /**
     * Gaat het om een voorraadplaats met locaties, waarvan er tenminste een is geblokkeerd?
     */
    boolean hasLocationBlocked;

    /**
     * Creates a new instance of JStockRoom
     */
    public JStockRoom() {
        // An empty StockRoom is installed as the current object before any record is loaded.
        setCurrentObject(new StockRoom());
        try {
            // Plant settings are read once here. If a call throws, the handler only logs, and
            // every field not yet read keeps its default of false.
            defaultDefect = ProxyAppServer.getInstance().isSettingUsedAsDefault("USEGRADECATEGORYDEFECT");
            useG = ProxyAppServer.getInstance().getBooleanSettingValue("USEGRADECATEGORYDEFECT");

            defaultRegisterPickingFromStock = ProxyAppServer.getInstance().isSettingUsedAsDefault(
                    "REGISTERPICKINGFROMSTOCK");
            registerPickingFromStock = ProxyAppServer.getInstance().getBooleanSettingValue(
                    "REGISTERPICKINGFROMSTOCK");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
    }

    /**
     * The record is created first so the generated id can be set on it; the label, out-of-service
     * and supply chain tables then save their rows under that new id.
     */
    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        long newSRId = ProxyAppServer.getInstance().getStockRoomMgr().genericCreate(po);
        po.setID(newSRId);
        stockLabelsTableNew.saveStockLabels((StockRoom) po, true);
        stockLabelsTableUsed.saveStockLabels((StockRoom) po, false);
        OOSTable.actionSave(newSRId);
        if (hasADVANCEDPURCHASING) {
            // The three supply chain tables appear in the layout only with ADVANCEDPURCHASING, and
            // are saved only then, each with the same -1L, -1L and 1 arguments used by store.
            internalSuppChainTableAll.actionSave(newSRId, -1L, -1L, 1);
            internalSuppChainTableNew.actionSave(newSRId, -1L, -1L, 1);
            internalSuppChainTableUsed.actionSave(newSRId, -1L, -1L, 1);
        }
    }

    /**
     * Without ADVANCEDPURCHASING a plain generic load is used. With it, loadStockRoomForScreen
     * returns a list whose elements 0, 1 and 2 are the record, its locations and the
     * blocked-location flag, which feed getLocation and hasLocationBlocked.
     */
    @Override
    public PersistentObject load(final long id) throws Exception {
        StockRoom stockRoom = new StockRoom(id);
        if (!hasADVANCEDPURCHASING) {
            stockRoom = (StockRoom) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StockRoom.class);
        } else {
            ArrayList locationInfoList = ProxyAppServer.getInstance().getStockRoomMgr()
                    .loadStockRoomForScreen(stockRoom);
            stockRoom = (StockRoom) locationInfoList.get(0);
            stockRoomLocations = (ArrayList) locationInfoList.get(1);

            hasLocationBlocked = (Boolean) (locationInfoList.get(2));
        }

        // currentManagedBU defaults to the session business unit and is replaced by a fresh load
        // of the record's managing unit when one is set; a failed load is only logged and keeps
        // the session unit.
        currentManagedBU = ABSSettings.getCurrentBusinessUnit();
        if (stockRoom.getManagedByBU() != null) {
            try {
                currentManagedBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr()
                        .genericLoad(stockRoom.getManagedByBU().getID(), BusinessUnit.class);
            } catch (final Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        }

        return stockRoom;
    }

    @Override
    public void remove() throws Exception {
        // Deletes by the id of the current object; the dependent tables are not touched here.
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(getCurrentObject().getID(), StockRoom.class);
    }

    @Override
    public void store() throws Exception {
        // Servicing business units are rebuilt from the BU and logistical scheme tables and set on
        // the record before the update is sent; the dependent tables are then saved under the
        // existing id, in the same order as create.
        StockRoom stockRoom = (StockRoom) getCurrentObject();
        stockRoom.setAllStockRoomServicingBUs(getStockRoomServicingBUsFromTabs());
        ProxyAppServer.getInstance().getStockRoomMgr().genericUpdate(stockRoom);
        stockLabelsTableNew.actionSave(stockRoom.getID());
        stockLabelsTableUsed.actionSave(stockRoom.getID());
        OOSTable.actionSave(stockRoom.getID());
        if (hasADVANCEDPURCHASING) {
            internalSuppChainTableAll.actionSave(stockRoom.getID(), -1L, -1L, 1);
            internalSuppChainTableNew.actionSave(stockRoom.getID(), -1L, -1L, 1);
            internalSuppChainTableUsed.actionSave(stockRoom.getID(), -1L, -1L, 1);
        }

    }


    @Override
    protected void mapScreenToObject(PersistentObject po) {
        // A null object is ignored without error.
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
        // Only radio value 2 means service also to other business units; value 1 maps to false.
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
            // A new Address is attached when the record has none, and always in mode 4, so in mode
            // 4 the panel values never go into the address object the record already holds.
            c.setDeliveryAddress(new Address());
        }
        deliveryAddress.mapPanelToObject(c.getDeliveryAddress());

        // Suppliers, both splitting-criteria lists and the location types are set from the current
        // rows of their tables.
        c.setAllSuppliers(suppliersTable.getTableModel().getDataArray());
        c.setAllPoSplittingCriteriaGarments(poSplittingCriteriaGarmentsTable.getTableModel().getDataArray());
        c.setAllPoSplittingCriteriaEmblems(poSplittingCriteriaEmblemsTable.getTableModel().getDataArray());

        c.setAllLocationTypes(locationTypesTable.getTableModel().getDataArray());

        c.setInternalSupplier(cbInternalSupplier.isSelected());
        c.setInternalCustomer(cbInternalCustomer.isSelected());

        // Without the washroom licence at initialize time the checkbox does not exist, and the
        // flag is always stored as false.
        if (this.cbUseGradeCategoryDefect == null) {
            c.setUseGradecategoryDefect(false);
        } else {
            c.setUseGradecategoryDefect(cbUseGradeCategoryDefect.isSelected());
        }

        // Each picking flag is written as shown, even when its checkbox is disabled.
        c.setRegisterPickingFromStock(cbRegisterPickingStock.isSelected());
        c.setRegisterPickingForWorkorder(cbWorkOrderPersGarm.isSelected());
        c.setRegisterPickingForGeneralPool(cbWorkOrderGeneralPool.isSelected());
        c.setRegisterPickingForCustomerPool(cbWorkOrderCustRelatedPool.isSelected());
        c.setRegisterPickingForSalesNote(cbWorkOrderSalesNotes.isSelected());
        c.setRegisterPickingForStockDeliver(cbStockDelivery.isSelected());
        c.setRegisterPickingForMounting(cbMounting.isSelected());
        // The per-area combo is hidden unless ADVANCEDPICKING and USESTOCKROOMLOCATIONAREA both
        // hold; when hidden, the record keeps its loaded value instead of getting index 0.
        if (cmbSeparatePickListPerArea.isVisible()) {
            c.setCreatePickListPerArea(cmbSeparatePickListPerArea.getSelectedIndex());
        }
        // Spin values are cast to Integer; both spinners allow 0 to 9999, and validateObject
        // rejects a minimum above the maximum before this runs on save.
        c.setPickGroupMinBatchQty((Integer) spGroupMinBatch.getValue());
        c.setPickGroupMaxBatchQty((Integer) spGroupMaxBatch.getValue());

        // Same rule as the per-area combo: written only while the PDA option is visible, which
        // needs both ADVANCEDPICKING and PICKINGASSISTANT.
        if (this.cbPrintPickListFromPDA.isVisible()) {
            c.setPrintPickListFromPDA(cbPrintPickListFromPDA.isSelected() ? 1 : 0);
        }

        // The days field yields a long; the delivery term is an int.
        c.setPoDeliveryTerm((int) (txtDays.getValue()));

        // Boolean options in this block are stored as 1 or 0.
        c.setMoveItemsIntoTransit(cbMoveItemsToTransitLocation.isSelected() ? 1 : 0);
        // Transit and receive locations are whatever the row-location combos hold;
        // refreshTransitComboBoxes clears the transit pair when moving into transit is unticked,
        // giving a null transit location.
        c.setTransitLocation((StockRoomLocation) cmbTransitLocation.getSelectedItem());
        c.setUsePoSplitForGarments(cbUseSplittingCriteriaGarment.isSelected() ? 1 : 0);
        c.setReceiveShipmentLocation((StockRoomLocation) cmbReceiveLocation.getSelectedItem());
        c.setDetermineATP(cbDetermineATP.isSelected() ? 1 : 0);
        c.setWmsInterfaceActive(cbInterfaceWMSActive.isSelected() ? 1 : 0);
        // Null when the bill-to box is unticked, because its listener clears the combo.
        c.setLegalEntity((LegalEntity) this.cmbLegalEntity.getSelectedItem());
        c.setBackOrdersInAvailableCalc(this.cbIncludeBackOrderAllocationsInAvailabilityCalc.isSelected() ? 1 : 0);
        c.setAllowLinkPreqToReplenishmentPO(cbAllowLinkPreqToReplenishmentPO.isSelected() ? 1 : 0);
        c.setAllowPreqAlternativeSupplier(cbAllowPreqAlternativeSupplier.isSelected() ? 1 : 0);
        
        // Supply chain rules are built only with ADVANCEDPURCHASING; otherwise the record keeps
        // the rules it was loaded with.
        if (hasADVANCEDPURCHASING){  
            this.mapScreenToObjectSupplyChainRule(c);
        }
        
                    
        // Check-in areas are stored only while their combos are visible, which
        // mapObjectToScreenCheckInLocations ties to a standard check-in location existing;
        // otherwise null is stored.
        c.setCheckinAreaCust(cmbCheckInLocationCustomerArea.isVisible() ? (String) cmbCheckInLocationCustomerArea.getObjectSelected() : null);
        c.setCheckinAreaSpec(cmbCheckInLocationSpecificArea.isVisible() ? (String) cmbCheckInLocationSpecificArea.getObjectSelected() : null);

    }

    // I = insert, U = update, D = delete, X = no action
    private void mapScreenToObjectSupplyChainRule(StockRoom c){
        // Always builds exactly three rules, for grade categories 0, 1 and 2, each marked with one
        // of the flags listed above; the per-grade choice itself is stored first as 1 or 0.
        c.setSupplyChainPerGradeCategory(cbSupplyChainRulePerGradeCategory.isSelected() ? 1 : 0);
        
        // All three rules start with id -1. Only the side the checkbox selects gets stockroom,
        // supplier and level values; the other side stays blank and ends up flagged X or D.
        ArrayList<SupplyChainRules> newSupplyChainRules = new ArrayList<SupplyChainRules>();
        SupplyChainRules supplyChainRule = new SupplyChainRules(-1L);
        SupplyChainRules supplyChainRuleNew = new SupplyChainRules(-1L);
        SupplyChainRules supplyChainRuleUsed = new SupplyChainRules(-1L);
        if (!cbSupplyChainRulePerGradeCategory.isSelected()) {

            supplyChainRule.setStockroom(new StockRoom(c.getID()));
            supplyChainRule.setDefinitionLevel(1);
            supplyChainRule.setGradeCategory(0);
            // Purchasing stockroom is the radio value, 1 or 2 as defined by
            // PurchasingStockroomRBBtnGroup; the supplier combos are read even when disabled,
            // where enableCmbSupplier has cleared them to null.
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

        // With no rules loaded, the active side is inserted and the other ignored. Otherwise the
        // active side is updated when a rule for it was loaded, else inserted, and the inactive
        // side is deleted when it was loaded, else ignored.
        if (this.supplyChainRules != null) {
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

                // Existence is tracked only for categories 0 and 1; the category 2 rule takes the
                // same flag as category 1, because this method always flags the two together.
                boolean existsRuleAllCategory = false;
                boolean existsRuleCategoryNew = false;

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

                    if (existsRuleAllCategory) {
                        supplyChainRule.setDbFlag('D');
                    } else {
                        supplyChainRule.setDbFlag('X');
                    }

                }
            }
        } else {

            // A null loaded list is handled like an empty one.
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

        // The list order is fixed: grade category 0, then 1, then 2.
        newSupplyChainRules.add(supplyChainRule);
        newSupplyChainRules.add(supplyChainRuleNew);
        newSupplyChainRules.add(supplyChainRuleUsed);

        c.setAllSupplyChainRules(newSupplyChainRules);
    }


    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        StockRoom sr = (StockRoom)po;
        // stockRoomID feeds checkLocationTransit and the transit and receive combo refreshes; it
        // is -1 until a record is mapped.
        stockRoomID = po.getID();
        txtCode.setText(sr.getCode());
        txtDescription.setText(sr.getName());
        // stockRoomList is rebuilt on every mapping and receives the id only for a stored record
        // (id above 0), so picking checks for an unsaved record send an empty list.
        stockRoomList.clear();
        if(sr.getID() > 0){
            stockRoomList.add(sr.getID());
        }
        cmbBusinessUnit.setSelectedItem(sr.getManagedByBU());
        // Filled only when the combo accepted the record's unit; otherwise the employee field
        // keeps its previous content.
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
        // A missing delivery address is replaced on the record itself, so the panel always maps
        // from a real object.
        if (sr.getDeliveryAddress() == null) {
            sr.setDeliveryAddress(new Address());
        }
        deliveryAddress.mapObjectToPanel(sr.getDeliveryAddress());
        buTable.populate(sr);
        // buTable is populated first, so anything reacting to this radio selection sees the loaded
        // business unit rows.
        rbServiceToOther.setSelectedValue(sr.isServiceToOtherBU() ? 2 : 1);
        logisticalSchemeTable.populate(sr);

        // Define-locations is enabled in mode 2 only.
        if (getMode() == 2) {
            btnDefineLocations.setEnabled(true);
        } else {
            btnDefineLocations.setEnabled(false);
        }

        // The non-business days button follows EXTENDEDCUSTOMERSERVICE as computed by the last
        // refreshStoreNonUniquePerLocationSetting run.
        if (hasEXTENDEDCUSTOMERSERVICE) {
            btnNonBusinessDays.setVisible(true);
         } else {
            btnNonBusinessDays.setVisible(false);
        }

        // Supplier rows must be populated before mapObjectToScreenSupplyChainRule reloads the
        // supply chain combos from them.
        suppliersTable.populate(sr.getAllSuppliers());
        poSplittingCriteriaGarmentsTable.populate(sr.getAllPoSplittingCriteriaGarments());
        poSplittingCriteriaEmblemsTable.populate(sr.getAllPoSplittingCriteriaEmblems());

        // Each supply chain table is bound to the record before populate, which takes no arguments
        // and reads the stock room set here.
        if (hasADVANCEDPURCHASING) {
            internalSuppChainTableAll.setStockroom(sr);
            internalSuppChainTableAll.populate();
            internalSuppChainTableNew.setStockroom(sr);
            internalSuppChainTableNew.populate();
            internalSuppChainTableUsed.setStockroom(sr);
            internalSuppChainTableUsed.populate();
        }

        // Label tables are cleared, then filled by mode: modes 2, 3 and 4 pass true as the third
        // argument and mode 1 passes false; mode 3 disables both tables and mode 4 also calls
        // setTableForDuplicateMode. A failure is only printed and leaves the tables cleared.
        stockLabelsTableNew.clearTable();
        stockLabelsTableUsed.clearTable();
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
        // Location types are shown from the record's own list.
        locationTypesTable.populate(sr.getAllLocationTypes());
        cbInternalSupplier.setSelected(sr.isInternalSupplier());
        cbInternalSupplier.setEnabled(!sr.isInternalSupplier());

        cbInternalCustomer.setSelected(sr.isInternalCustomer());
        cbInternalCustomer.setEnabled(!sr.isInternalCustomer());

        // The server answer is used only with exactly two entries, shown as supplier then
        // customer; a failed call is logged and leaves both fields unchanged.
        ArrayList supplierAndCustomer = new ArrayList();
        try {
            supplierAndCustomer = ProxyAppServer.getInstance().getStockRoomMgr().getSupplierAndCustomerForStockRoom(sr.getID(), 1);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        if (supplierAndCustomer.size() == 2) {
            txtSupplier.setText(String.valueOf(supplierAndCustomer.get(0)));
            txtCustomer.setText(String.valueOf(supplierAndCustomer.get(1)));
        }

        cmbLegalEntity.setSelectedItem(sr.getLegalEntity());
        cbBillToCompany.setSelected(sr.getLegalEntity() != null);
        // Bill-to and legal entity are visible only with ADVANCEDPURCHASING.
        cbBillToCompany.setVisible(hasADVANCEDPURCHASING);
        cmbLegalEntity.setVisible(hasADVANCEDPURCHASING);

        // The back-order and requisition options are hidden without ADVANCEDPURCHASING; hiding
        // them does not stop mapScreenToObject from writing their values.
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setSelected(sr.getBackOrdersInAvailableCalc() == 1);
        titleBackOrderAllocation.setVisible(hasADVANCEDPURCHASING);
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setVisible(hasADVANCEDPURCHASING);

        titlePurchaseRequisitions.setVisible(hasADVANCEDPURCHASING);
        cbAllowLinkPreqToReplenishmentPO.setSelected(sr.getAllowLinkPreqToReplenishmentPO() == 1);
        cbAllowLinkPreqToReplenishmentPO.setVisible(hasADVANCEDPURCHASING);
        cbAllowPreqAlternativeSupplier.setSelected(sr.getAllowPreqAlternativeSupplier() == 1);
        cbAllowPreqAlternativeSupplier.setVisible(hasADVANCEDPURCHASING);

        // In modes 1 and 4 the plant's USEGRADECATEGORYDEFECT value replaces the record's flag; in
        // other modes the record's flag is shown. Editing is allowed only when that setting is
        // used as a default.
        if (cbUseGradeCategoryDefect != null) {
            if (getMode() == 1 || getMode() == 4) {
                cbUseGradeCategoryDefect.setSelected(useG);
            } else {
                cbUseGradeCategoryDefect.setSelected(sr.isUseGradecategoryDefect());
            }
            cbUseGradeCategoryDefect.setEnabled(defaultDefect);
        }

        // Same pattern for register picking: plant value in modes 1 and 4, record value otherwise.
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

        // The snapshot is taken only in mode 2; other modes leave earlier values in place, and
        // every check that reads them also requires mode 2.
        if (getMode() == 2) {
            oldRegisterPickingForWorkorder = sr.isRegisterPickingForWorkorder();
            oldRegisterPickingForGeneralPool = sr.isRegisterPickingForGeneralPool();
            oldRegisterPickingForCustomerPool = sr.isRegisterPickingForCustomerPool();
            oldRegisterPickingForSalesNote = sr.isRegisterPickingForSalesNote();
            oldRegisterPickingForStockDeliver = sr.isRegisterPickingForStockDeliver();
            oldRegisterPickingForMounting = sr.isRegisterPickingForMounting();
        }

        // Sub-options follow the main picking box here, but
        // refreshStoreNonUniquePerLocationSetting below sets their enabled state again from
        // STORENONUNIQUEPERLOCATION and the module flags.
        enableCheckBoxes(cbRegisterPickingStock.isSelected());

        // The combo is set to the record's value first and the snapshot taken right after, so the
        // per-area listener compares later changes against the loaded value.
        cmbSeparatePickListPerArea.setSelectedIndex(sr.isCreatePickListPerArea() ? 1 : 0);
        oldSeparatePickListPerArea = sr.isCreatePickListPerArea();
        // Batch limits are shown from the record; in modes 1 and 4
        // refreshStoreNonUniquePerLocationSetting may overwrite them with plant values.
        spGroupMinBatch.setValue(sr.getPickGroupMinBatchQty());
        spGroupMaxBatch.setValue(sr.getPickGroupMaxBatchQty());

        cbPrintPickListFromPDA.setSelected(sr.isPrintPickListFromPDA());
        oldPrintPickListFromPDA = sr.isPrintPickListFromPDA();

// refresh use stockroom locations for storeage
        refreshStoreNonUniquePerLocationSetting();

// Shipment List
        lblPODeliveryTerm.setVisible(hasPOSPLIT);
        // Delivery term fields follow POSPLIT while transit and receive fields follow
        // SHIPMENTLIST; the area combos also need USESTOCKROOMLOCATIONAREA, and the transit area
        // combo also a transit-type location.
        lblDays.setVisible(hasPOSPLIT);
        txtDays.setVisible(hasPOSPLIT);
        cbMoveItemsToTransitLocation.setVisible(hasSHIPMENTLIST);
        lblTransitArea.setVisible(hasSHIPMENTLIST);

        // Uses stockRoomID set at the start of this method; an unsaved record (-1) never has a
        // transit location.
        existsLocationTypeTransit = checkLocationTransit();
        cmbAreaCode.setVisible(hasSHIPMENTLIST && useStockroomLocationArea && existsLocationTypeTransit);
        cmbTransitLocation.setVisible(hasSHIPMENTLIST);

        lblReceiveShipmentLocation.setVisible(hasSHIPMENTLIST);
        cmbReceiveAreaCode.setVisible(hasSHIPMENTLIST && useStockroomLocationArea);
        cmbReceiveLocation.setVisible(hasSHIPMENTLIST);
        try {
            // Checked against the plant of currentManagedBU as set by load; a failure is printed
            // and leaves the previous flag value.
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

        // The overflow row shows only with WMSINTERFACE and a location flagged as standard WMS
        // overflow among stockRoomLocations, which load fills only with ADVANCEDPURCHASING.
        boolean visibleWmsOverFlowLocation = false;
        StockRoomLocation standardWMSLocation = null;
        if (hasWMSINTERFACE) {
            standardWMSLocation = getLocation("STANDARDWMSOVERFLOWLOCATION");
            visibleWmsOverFlowLocation = standardWMSLocation != null;
        }

        setVisibleWmsOverflowLocations(visibleWmsOverFlowLocation);
        if(visibleWmsOverFlowLocation){
            txtWmsOverflowLocationArea.setText(standardWMSLocation.getAreaCode());
            // The row field receives the row code and the location code as two arguments.
            txtWmsOverflowRowLocation.setText(standardWMSLocation.getRowCode(), standardWMSLocation.getLocationCode());
        }

        // The special tab is found by its title. It is removed when neither module applies and
        // appended at the end when one applies and it is missing, so its position can differ from
        // the jbInit order.
        int index = tabPanel.indexOfTab(res.getString("tabSpecial"));
        if (index != -1 && !hasDETERMINEATP && !hasWMSINTERFACE) {
            tabPanel.remove(index);
        } else if (index == -1 && (hasDETERMINEATP || hasWMSINTERFACE)) {
            tabPanel.addTab(res.getString("tabSpecial"), tabSpecial);
        }
        // Hidden fields still receive the record's values, and mapScreenToObject writes them back
        // regardless of visibility.
        txtDays.setValue(sr.getPoDeliveryTerm());
        cbMoveItemsToTransitLocation.setSelected(sr.getMoveItemsIntoTransit() > 0);
        // Area lists are reloaded for this stock room before selecting. The transit list uses
        // location type 12 and the receive list -1 and 'N', each with the area of the stored
        // location, or null when there is none.
        cmbAreaCode.refreshForStockroomLocation(sr.getID());
        cmbAreaCode.setSelectedItem(sr.getTransitLocation() != null ? sr.getTransitLocation().getAreaCode() : null);
        cmbTransitLocation.refresh(sr.getID(), (sr.getTransitLocation() != null ? sr.getTransitLocation().getAreaCode() : null), 12);
        cmbTransitLocation.setSelectedItem(sr.getTransitLocation());
        // Re-applies enabled states; when moving into transit is unticked it clears the transit
        // selections just made, so the record will be saved with a null transit location.
        refreshTransitComboBoxes();
        cmbReceiveAreaCode.refreshForStockroomLocation(sr.getID());
        cmbReceiveAreaCode.setSelectedItem(sr.getReceiveShipmentLocation() != null ? sr.getReceiveShipmentLocation().getAreaCode() : null);
        cmbReceiveLocation.refresh(sr.getID(), (sr.getReceiveShipmentLocation() != null ? sr.getReceiveShipmentLocation().getAreaCode() : null), -1, 'N');
        cmbReceiveLocation.setSelectedItem(sr.getReceiveShipmentLocation());
        cbDetermineATP.setSelected(sr.getDetermineATP() == 1);
        cbInterfaceWMSActive.setSelected(sr.getWmsInterfaceActive() == 1);
        cbUseSplittingCriteriaGarment.setSelected(sr.getUsePoSplitForGarments() == 1);
        // The add and delete buttons of each splitting table follow its checkbox.
        poSplittingCriteriaGarmentsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaGarment.isSelected());
        poSplittingCriteriaEmblemsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaEmblem.isSelected());

        // The out-of-service table is cleared and refilled, telling it whether the form is in mode
        // 1; on failure it stays cleared and the stack trace is printed.
        OOSTable.clearTable();
        try {
            OOSTable.populate(sr, 1 == getMode());
            OOSTable.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Supply chain and check-in sections exist only with ADVANCEDPURCHASING.
        if (hasADVANCEDPURCHASING) {
            mapObjectToScreenSupplyChainRule(sr);
            mapObjectToScreenCheckInLocations(sr);
        }
        if (hasWashRoomLicense) {
            truckStockLocationsTable.populate(sr);
        }
    }


	/**
	 * Shows the predefined check-in and prewash locations found in stockRoomLocations, refreshes
	 * the two check-in area combos, and keeps the check-in sub-tab only while there is something
	 * to show.
	 */
	private void mapObjectToScreenCheckInLocations(StockRoom sr) {
		boolean visibleCheckInLocation = false, visiblePreWashLocation = false;
		// Null when no location carries the check-in flag, which hides the whole check-in block.
		StockRoomLocation standardCheckInLocation = getLocation("STANDARDCHECKINLOCATION");
		
		visibleCheckInLocation = standardCheckInLocation != null;
		setVisibleCheckInLocations(visibleCheckInLocation);
		
		if(visibleCheckInLocation){
			txtCheckInLocationArea.setText(standardCheckInLocation.getAreaCode());
			txtCheckInRowLocation.setText(standardCheckInLocation.getRowCode(), standardCheckInLocation.getLocationCode());
		}
		
		// Both area combos are refreshed from the same criteria: this stock room's locations of
		// location type 13.
		SelectionCriteria sc1 = new SelectionCriteria();
		sc1.addCondition("stockRoom", 1, Long.valueOf(sr.getID()), 9);
		sc1.addCondition("sl.locationType_id", 1, Integer.valueOf(13), 9);
    	cmbCheckInLocationCustomerArea.refresh(sc1, false);
    	// The saved area is selected only when it is non-empty; otherwise the combo stays as
    	// refresh left it.
    	if(sr.getCheckinAreaCust()!=null && !sr.getCheckinAreaCust().isEmpty())
    		cmbCheckInLocationCustomerArea.setSelectedItem(sr.getCheckinAreaCust());
    	
    	cmbCheckInLocationSpecificArea.refresh(sc1, false);
    	if(sr.getCheckinAreaSpec()!=null && !sr.getCheckinAreaSpec().isEmpty())
    		cmbCheckInLocationSpecificArea.setSelectedItem(sr.getCheckinAreaSpec());
    	
        // Null when no location carries the prewash flag, which hides all three prewash rows.
        StockRoomLocation standardPreWashLocation = getLocation("STANDARDPREWASHLOCATION");
        
        visiblePreWashLocation = standardPreWashLocation != null;
        setVisiblePrewashLocations(visiblePreWashLocation);
        if(visiblePreWashLocation){
            txtPrewashForLaundryArea.setText(standardPreWashLocation.getAreaCode());
            txtPrewashForLaundryRowLocation.setText(standardPreWashLocation.getRowCode(), standardPreWashLocation.getLocationCode());
            // Customer-related and customer-owned rows reuse the laundry prewash area; their row
            // fields keep the fixed text set in initializeTabCheckInLocations.
            txtPrewashCustRelatedArea.setText(standardPreWashLocation.getAreaCode());
            txtPrewashCustOwnedArea.setText(standardPreWashLocation.getAreaCode());
        }
        // The sub-tab is found by its title: removed when neither location exists, appended when
        // one exists and the tab is missing. Appending builds a new panel, which moves the shared
        // widgets into it.
        int index = tabsLocations.indexOfTab(res.getString("titleCheckInLocations"));
        if(!visibleCheckInLocation && !visiblePreWashLocation){
            if(index != -1)
                tabsLocations.remove(index);
        } else if((visibleCheckInLocation || visiblePreWashLocation) && index == -1) {
            tabsLocations.addTab(res.getString("titleCheckInLocations"), checkInLocationsTabPanel());
        }
        // The whole sub-tab pane is visible only with ADVANCEDPURCHASING and at least one of the
        // listed conditions; with ADVANCEDPURCHASING but no standard locations and none of the
        // three modules it is hidden.
        tabsLocations.setVisible(hasADVANCEDPURCHASING && (visibleCheckInLocation || visiblePreWashLocation
        		|| hasPOSPLIT || hasSHIPMENTLIST || hasWashRoomLicense));
	}

    /**
     * Toggles every label and field of the three prewash rows together, matching the rows laid out
     * in checkInLocationsTabPanel.
     */
    private void setVisiblePrewashLocations(boolean visible) {
        titlePreDefinedPrewash.setVisible(visible);
        txtPrewashForLaundryArea.setVisible(visible);
        txtPrewashForLaundryRowLocation.setVisible(visible);
        
        txtPrewashCustRelatedArea.setVisible(visible);
        txtPrewashCustRelatedRowLocation.setVisible(visible);

        txtPrewashCustOwnedArea.setVisible(visible);
        txtPrewashCustOwnedRowLocation.setVisible(visible);
        lblPrewashCustOwnedArea.setVisible(visible);
        lblPrewashCustOwnedRowLocation.setVisible(visible);

        lblPrewashCustRelatedArea.setVisible(visible);
        lblPrewashCustRelatedRowLocation.setVisible(visible);

        lblPrewashForCustomerOwned.setVisible(visible);
        lblPrewashForCustomerRelated.setVisible(visible);

        lblPrewashForLaundry.setVisible(visible);
        lblPrewashForLaundryArea.setVisible(visible);
        lblPrewashForLaundryRowLocation.setVisible(visible);
    }

    /**
     * Besides visibility, the two check-in area combos become required exactly while shown, so an
     * area is demanded only when a standard check-in location exists.
     */
    private void setVisibleCheckInLocations(boolean visible) {
        titlePreDefinedCheckIn.setVisible(visible);
        txtCheckInLocationArea.setVisible(visible);
        txtCheckInRowLocation.setVisible(visible);
        
        cmbCheckInLocationCustomerArea.setVisible(visible);
        cmbCheckInLocationCustomerArea.setNotNull(visible);
        cmbCheckInLocationSpecificArea.setVisible(visible);
        cmbCheckInLocationSpecificArea.setNotNull(visible);

        txtCheckInCustomerRowLocation.setVisible(visible);
        txtCheckInSpecificRowLocation.setVisible(visible);

        lblCheckInLocation.setVisible(visible);
        lblCheckInLocationArea.setVisible(visible);
        lblCheckInRowLocation.setVisible(visible);

        lblCheckInLocationCustomer.setVisible(visible);
        lblCheckInLocationCustomerArea.setVisible(visible);
        lblCheckInCustomerRowLocation.setVisible(visible);

        lblCheckInLocationSpecific.setVisible(visible);
        lblCheckInLocationSpecificArea.setVisible(visible);
        lblCheckInSpecificRowLocation.setVisible(visible);
    }

	/**
	 * Toggles the WMS overflow row; mapObjectToScreen passes true only when a WMS overflow
	 * location was found.
	 */
	private void setVisibleWmsOverflowLocations(boolean visible) {
		txtWmsOverflowLocationArea.setVisible(visible);
		txtWmsOverflowRowLocation.setVisible(visible);
		
		lblWmsOverflowLocation.setVisible(visible);
		lblWmsOverflowLocationArea.setVisible(visible);
		lblWmsOverflowRowLocation.setVisible(visible);
	}

	// Returns the first stock room location flagged as the given standard location type, or null.
	private StockRoomLocation getLocation(String standardLocationType) {
		// Returns the first match in list order; a null or empty list, or a type string other than
		// the three handled, gives null.
		StockRoomLocation result = null;
		
		if(stockRoomLocations != null && !stockRoomLocations.isEmpty()) {
			Iterator iterator = stockRoomLocations.iterator();
			while(iterator.hasNext()) {
				StockRoomLocation location = (StockRoomLocation) iterator.next();
				
				if(("STANDARDCHECKINLOCATION".equals(standardLocationType) && location.isStandardCheckinLocation())
						|| ("STANDARDPREWASHLOCATION".equals(standardLocationType) && location.isStandardPrewashLocation())
						|| ("STANDARDWMSOVERFLOWLOCATION".equals(standardLocationType) && location.isStandardWMSOverflowLocation())
						) {
					result = location;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Each call opens a new dialog for the current record and keeps only the latest one in dialog
	 * for canCloseChildDialogs.
	 */
	public void actionDefineLocations() {
		dialog = new StockRoomLocationsDialog(getParentFrame(), this, (StockRoom)getCurrentObject());
		dialog.show();
	}

    @Override
    public boolean canCloseChildDialogs() {
        // Closing is refused when the superclass refuses or an open locations dialog declines;
        // when no dialog was ever opened only the superclass decides.
        boolean retValue = super.canCloseChildDialogs();
        if (!retValue) return false;

        if (dialog != null && !dialog.actionClose()) {
            return false;
        }
        return true;
    }


    /**
     * The model for the buttongroup of other service.
     */
    private class ServiceToOtherBURBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * The default constructor.
         */
        ServiceToOtherBURBBtnGroup() {
            // Values 1 and 2 are the numbers stored and tested elsewhere: mapScreenToObject treats
            // 2 as service also to other business units.
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Service_to_this");
            optionValues[1] = 2;
            optionText[1] = res.getString("Service_also_to_other");
        }
    }

    /**
     * Builds every widget and listener and reads module licences; jbInit calls it before layout,
     * and no mapping method may run before it because all widget fields start null.
     */
    protected void initialize() 
    {
        // Loaded first because every label and message below reads it.
        res = ABSResourceBundle.getBundle("StockRoom_Res"); 
        
        // GENERAL TAB
        // Code
        lblCode = new JLabel(); 
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCode.setLabelFor(txtCode);
        // Description
        lblDescription = new JLabel(); 
        lblDescription.setText(res.getString("lblDescription_Text")); 
        
        txtDescription = new JABSStringTextField();
        txtDescription.setNoOfChars(30); 
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        // Business Unit
        lblBusinessUnit = new JLabel(); 
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));   
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setNotNull(true);
        cmbBusinessUnit.refresh(null);
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);
        // In mode 1 an empty delivery address is defaulted from the chosen unit's plant; then
        // currentManagedBU is reloaded and module flags and picking options are recomputed for
        // that plant. A failed reload is logged and keeps the previous unit.
        cmbBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (getMode() == 1)
                    defaultAddressUsingMangedBU(false); 
                
                if(cmbBusinessUnit.getSelectedItem() != null) {
                    try
                    {
                        currentManagedBU = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().genericLoad(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID(), BusinessUnit.class); 
                    } 
                    catch (Exception ex)
                    {  
                        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage()); 
                    }
                }
                
                refreshStoreNonUniquePerLocationSetting();
            }
        });        
        // Employee
        lblEmployee = new JLabel(); 
        lblEmployee.setText(res.getString("lblEmployee_Text"));  
        srfEmployee = new JABSEmployeeSearchField("StockRoom");        
        srfEmployee.setNotNull(true);
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        lblEmployee.setLabelFor(srfEmployee);
        // Remark
        lblRemark = new JLabel(); 
        lblRemark.setText(res.getString("lblRemark_Text"));  
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(80);  
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD); 
        lblRemark.setLabelFor(txtRemark);
        
        btnNonBusinessDays = new JABSButton();
        btnNonBusinessDays.setText(res.getString("btnNonBusinessDays"));
        // The button's visibility is set in mapObjectToScreen; here it only opens the form.
        btnNonBusinessDays.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	actionNonBusinessDays();
            }
        });
        
        // Services
        titleServices = new JABSFaddingLabel();
        titleServices.setText(res.getString("titleServices_Text"));       
        rbServiceToOther = (new ServiceToOtherBURBBtnGroup()).createABSRBBtnGroup();
        // The listener may refuse a switch to value 1 while several business units are attached.
        rbServiceToOther.addPropertyChangeListener(
            new ServiceToOtherBUChangeListener());
        // Work Order Approval
        titleWorkOrderApproval = new JABSFaddingLabel();
        titleWorkOrderApproval.setText(res.getString("titleWorkOrderApproval"));       
        lblPaswordWOAppoval = new JLabel();
        lblPaswordWOAppoval.setText(res.getString("lblPaswordWOAppoval"));
        txtPaswordWOApproval = new JABSStringTextField();
        txtPaswordWOApproval.setNoOfChars(20);    
        txtPaswordWOApproval.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPaswordWOAppoval.setLabelFor(txtPaswordWOApproval);
        
        // Wash room license
        try {
        	// Checked here for the session unit's plant because the defect checkbox below is
        	// created only with this licence; a failed check counts as unlicensed.
        	hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
        }catch(Exception e) {
        	hasWashRoomLicense = false;
        }

        // Backorder Allocation
        titleBackOrderAllocation = new JABSFaddingLabel();
        titleBackOrderAllocation.setText(res.getString("titleBackOrderAllocation"));       
        cbIncludeBackOrderAllocationsInAvailabilityCalc = new JABSCheckBox();
        cbIncludeBackOrderAllocationsInAvailabilityCalc.setText(
            res.getString("cbIncludeBackOrderAllocationsInAvailabilityCalc"));
        
        // Unticking only warns; the new state is kept.
        cbIncludeBackOrderAllocationsInAvailabilityCalc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if(!cbIncludeBackOrderAllocationsInAvailabilityCalc.isSelected()){
                    JOptionPane.showMessageDialog(getParentFrame(),
                                                  res.getString("msgIncludeBackordersInAvailCalc"), 
                                                  res.getString("Warning"), 
                                                  JOptionPane.WARNING_MESSAGE);
                }
            }
        }); 
        // Use Grade Category for Defect
        if (hasWashRoomLicense)
        	{
        		// The listener re-ticks the box when isDefect reports defect-grade items in stock
        		// for this record, so the flag cannot be cleared while such items exist; isDefect
        		// also answers true when the server call fails.
        		cbUseGradeCategoryDefect = new JABSCheckBox();
        		cbUseGradeCategoryDefect.setText(res.getString("Use_Grade_Category_Defect"));
        		cbUseGradeCategoryDefect.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) { 
                        if(cbUseGradeCategoryDefect.isSelected() == false && isDefect())
                        	cbUseGradeCategoryDefect.setSelected(true);
                    }
                });	
        	}
        
        lblServiceForType = new JABSFaddingLabel();
        lblServiceForType.setText(res.getString("lblServiceForType_Text" ));

        cbServiceGarments = new JABSCheckBox();
        cbServiceGarments.setText(res.getString("cbServiceGarments_Text"));

        cbServiceNonGarments = new JABSCheckBox(); 
        cbServiceNonGarments.setText(res.getString("cbServiceNonGarments_Text"));

        cbServiceEmblems = new JABSCheckBox();
        cbServiceEmblems.setText(res.getString("cbServiceEmblems_Text"));

        cbServiceDisposible = new JABSCheckBox();
        cbServiceDisposible.setText(res.getString("cbServiceDisposible_Text"));  
             
        // Business Units tab
        buTable = new StockRoomBUTable(this); 

        // Logistical Scheme
        logisticalSchemeTable = new StockRoomLogisticalSchemeTable(this);        
                 
        // Address tab
        titleAddress = new JABSFaddingLabel();
        titleAddress.setText(res.getString("titleAddress_Text"));        
        // The address panel uses the session unit's plant country, not that of the managing unit.
        deliveryAddress = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());       
        
        // Purchasing tab
        // PO Approval
        titlePOApproval = new JABSFaddingLabel();
        titlePOApproval.setText(res.getString("lblPasswordPO_Text1"));      
        lblPasswordForPOApproval = new JLabel();
        lblPasswordForPOApproval.setText(res.getString("lblPasswordForPOApproval"));  
        txtPasswordForPOApproval = new JABSStringTextField();
        txtPasswordForPOApproval.setNoOfChars(20);   
        txtPasswordForPOApproval.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPasswordForPOApproval.setLabelFor(txtPasswordForPOApproval);
        // Purchase Roles
        titlePurchasingRoles = new JABSFaddingLabel();
        titlePurchasingRoles.setText(res.getString("titlePurchasingRoles"));
        cbInternalSupplier = new JABSCheckBox();        
        cbInternalSupplier.setText(res.getString("cbInternalSupplier_Text"));
        lblSupplier = new JLabel();
        lblSupplier.setText(res.getString("lblSupplier"));  
        txtSupplier = new JABSRedisplayField();  
        txtSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSupplier.setLabelFor(txtSupplier);
        cbInternalCustomer = new JABSCheckBox();        
        cbInternalCustomer.setText(res.getString("cbInternalCustomer_Text"));
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));  
        txtCustomer = new JABSRedisplayField();  
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);               
        cbBillToCompany = new JABSCheckBox();
        cbBillToCompany.setText(res.getString("cbBillToCompany_Text"));
        // Unticking clears and disables the legal entity combo, so a null legal entity is saved;
        // ticking only enables it.
        cbBillToCompany.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                if (cbBillToCompany.isSelected() == false) {
                    cmbLegalEntity.setSelectedItem(null);
                    cmbLegalEntity.setEnabled(false);
                }
                else {
                    cmbLegalEntity.setEnabled(true);
                }              
            }
        });	        
        cmbLegalEntity = LegalEntityComboBox.createComboBox();
        cmbLegalEntity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Purchase requisitions
        titlePurchaseRequisitions = new JABSFaddingLabel();
        titlePurchaseRequisitions.setText(res.getString("titlePurchaseRequisitions"));
        cbAllowLinkPreqToReplenishmentPO = new JABSCheckBox();        
        cbAllowLinkPreqToReplenishmentPO.setText(res.getString("cbAllowLinkPreqToReplenishmentPO"));
        cbAllowPreqAlternativeSupplier = new JABSCheckBox();        
        cbAllowPreqAlternativeSupplier.setText(res.getString("cbAllowPreqAlternativeSupplier"));
        
        //Labels
        stockLabelsTableNew = new StockNewLabelsTable(this);  
        stockLabelsTableNew.setPreferredSize(new Dimension(300,200));
        stockLabelsTableUsed = new StockUsedLabelsTable(this);
        stockLabelsTableUsed.setPreferredSize(new Dimension(300,200));

        // Picking
        titlePickingParam = new JABSFaddingLabel();
        titlePickingParam.setText(res.getString("titlePickingParam"));
        cbRegisterPickingStock = new JABSCheckBox();        
        cbRegisterPickingStock.setText(res.getString("cbRegisterPickingStock_Text"));
        
        // Unticking is refused, with the box re-ticked, while any sub-option is still ticked, and
        // checkCheckBoxes shows the error. Example: with only mounting ticked the box stays on and
        // the sub-options stay enabled; with none ticked it turns off and they are disabled.
        cbRegisterPickingStock.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) { 
                                
                if(cbRegisterPickingStock.isSelected() == false && checkCheckBoxes() == false)
                	cbRegisterPickingStock.setSelected(true);
                	
                if(cbRegisterPickingStock.isSelected() == true)
                	enableCheckBoxes(true);
                
                if(cbRegisterPickingStock.isSelected() != true)
                	enableCheckBoxes(false);
                
            
            }
        }); 
        // Unticking a picking option in update mode is only kept when
        // checkRegisterPicking allows it for the given origins
        cbWorkOrderPersGarm = new JABSCheckBox();        
        cbWorkOrderPersGarm.setText(res.getString("cbWorkOrderPersGarm_Text"));
        // Origin codes sent per option: 1, 3 and 4 here; 2 for both pools; 6 for sales notes; 8
        // and 9 for stock delivery; 10 for mounting. validateObject uses the same codes.
        // checkRegisterPicking answers true on a server failure, so a failed check lets the untick
        // stand.
        cbWorkOrderPersGarm.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                	if(getMode() == 2 && oldRegisterPickingForWorkorder == true && cbWorkOrderPersGarm.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(1));
                    	originList.add(Integer.valueOf(3));
                    	originList.add(Integer.valueOf(4));
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbWorkOrderPersGarm.setSelected(true);
					}
				}
		});  
        cbWorkOrderGeneralPool = new JABSCheckBox();        
        cbWorkOrderGeneralPool.setText(res.getString("cbWorkOrderGeneralPool_Text"));
        cbWorkOrderGeneralPool.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
                    	// Same pattern as the option above, with origin code 2.
                    	if(getMode() == 2 && oldRegisterPickingForGeneralPool == true && cbWorkOrderGeneralPool.isSelected() == false){
                        	ArrayList originList = new ArrayList();
                        	originList.add(Integer.valueOf(2));
                        	if(checkRegisterPicking(originList,stockRoomList) != true)
                        		cbWorkOrderGeneralPool.setSelected(true);
    					}
					}
		}); 
        cbWorkOrderCustRelatedPool = new JABSCheckBox();        
        cbWorkOrderCustRelatedPool.setText(res.getString("cbWorkOrderCustRelatedPool_Text"));
        cbWorkOrderCustRelatedPool.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent e) {
                    	// Shares origin code 2 with the general pool option.
                    	if(getMode() == 2 && oldRegisterPickingForCustomerPool == true && cbWorkOrderCustRelatedPool.isSelected() == false){
                        	ArrayList originList = new ArrayList();
                        	originList.add(Integer.valueOf(2));
                        	if(checkRegisterPicking(originList,stockRoomList) != true)
                        		cbWorkOrderCustRelatedPool.setSelected(true);
    					}
					}
		}); 
        cbWorkOrderSalesNotes = new JABSCheckBox();        
        cbWorkOrderSalesNotes.setText(res.getString("cbWorkOrderSalesNotes_Text"));
        cbWorkOrderSalesNotes.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	// Same pattern with origin code 6.
                	if(getMode() == 2 && oldRegisterPickingForSalesNote == true && cbWorkOrderSalesNotes.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(6));
                    	
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbWorkOrderSalesNotes.setSelected(true);
					}
				}
		}); 
        cbStockDelivery = new JABSCheckBox();        
        cbStockDelivery.setText(res.getString("cbStockDelivery_Text"));
        cbStockDelivery.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	// Same pattern with origin codes 8 and 9.
                	if(getMode() == 2 && oldRegisterPickingForStockDeliver == true && cbStockDelivery.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(8));
                    	originList.add(Integer.valueOf(9));
                    	
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbStockDelivery.setSelected(true);
					}
				}
		}); 

        cbMounting = new JABSCheckBox();        
        cbMounting.setText(res.getString("cbMounting_Text"));
        cbMounting.addActionListener( new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
                	// Same pattern with origin code 10.
                	if(getMode() == 2 && oldRegisterPickingForMounting == true && cbMounting.isSelected() == false){
                    	ArrayList originList = new ArrayList();
                    	originList.add(Integer.valueOf(10));
                    	if(checkRegisterPicking(originList,stockRoomList) != true)
                    		cbMounting.setSelected(true);
					}
				}
		});

        // Separate pick list per area
        lblCmbSeparatePickListPerArea = new JLabel();
        lblCmbSeparatePickListPerArea.setText(res.getString("lblCmbSeparatePickListPerArea"));
        // Item order matters: index 0 is off and index 1 is per area, as mapScreenToObject stores
        // the index.
        cmbSeparatePickListPerArea = new ComboBoxSeparatePickListPerArea(new String[] {
        		res.getString("cmbSeparatePickListPerArea_Text_Value_0")
        		, res.getString("cmbSeparatePickListPerArea_Text_Value_1")  });
        lblCmbSeparatePickListPerArea.setLabelFor(cmbSeparatePickListPerArea);

        // Only a change from per area (as loaded in mode 2) to off is checked. If the server
        // reports unprocessed pick lists for this record, an error is shown and per area is
        // selected again; a server failure shows a dialog and keeps the new selection.
        cmbSeparatePickListPerArea.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if ( getMode() == 2
						&& oldSeparatePickListPerArea
						&& ! cmbSeparatePickListPerArea.isSelectedPerArea() ) {
					try {
						boolean allPLProcessed = ProxyAppServer.getInstance().getStockRoomMgr().allPickListsProcessed(getCurrentObject().getID());
						if ( !allPLProcessed ) {
							JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNotAllPickListsCompleted"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				    		cmbSeparatePickListPerArea.selectPerArea(true);
						}
					} catch (Exception ex) {
						ExceptionHandler.handleWithDialog(ex, ex.getMessage());
					}
				}
			}
        });
        
		// Group batch limits
    	lblGroupMinBatch = new JLabel();
		spGroupMinBatch = new JABSSpinField();
		// Both limits allow 0 to 9999; their enabled state and, in modes 1 and 4, their values
		// come from plant settings.
		spGroupMinBatch.setMinMaxValues(0, 9999);
        lblGroupMinBatch.setText(res.getString("spGroupMinBatch"));
        lblGroupMinBatch.setLabelFor(spGroupMinBatch);
        lblGroupMaxBatch = new JLabel();
		spGroupMaxBatch = new JABSSpinField();
		spGroupMaxBatch.setMinMaxValues(0, 9999);
        lblGroupMaxBatch.setText(res.getString("spGroupMaxBatch"));
        lblGroupMaxBatch.setLabelFor(spGroupMaxBatch);

        // Print pick list from PDA
        cbPrintPickListFromPDA = new JABSCheckBox();
        cbPrintPickListFromPDA.setText(res.getString("cbPrintPickListFromPDA_Text"));
        
        // Same pattern as the per-area combo, but the server call passes true as a second argument
        // and the box is re-ticked when pick lists are unprocessed.
        cbPrintPickListFromPDA.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if ( getMode() == 2
						&& oldPrintPickListFromPDA
						&& ! cbPrintPickListFromPDA.isSelected() ) {
					try {
						boolean allPLProcessed = ProxyAppServer.getInstance().getStockRoomMgr().allPickListsProcessed(getCurrentObject().getID(), true);
						if ( !allPLProcessed ) {
							JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgNotAllPickListsCompleted2"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				    		cbPrintPickListFromPDA.setSelected(true);
						}
					} catch (Exception ex) {
						ExceptionHandler.handleWithDialog(ex, ex.getMessage());
					}
				}
			}
        });

        // Run here so module flags, area handling and picking option states exist before jbInit
        // lays out the tabs and before initializeTabCFCLocations reads useStockroomLocationArea;
        // it must stay after the picking widgets are created because it sets their state.
        refreshStoreNonUniquePerLocationSetting();
        
        initializeTabSpecial();
        initializeTabPOSplit();
              
        // The supplier tab is built after the special and PO split widgets; it also creates the
        // supply chain rule widgets its listener refers to.
        initializeTabSuppliers();
        initializeTabStockLocations();
        // Created last; create, store and mapObjectToScreen all use it, and jbInit places it in
        // the out-of-service tab.
        OOSTable = new StockroomOOSActionsTable(this);
        OOSTable.setPreferredSize(new Dimension(300,200));
    }


	/**
	 * Creates the location-type table, volume check, define-locations button, the check-in and CFC
	 * widgets and the truck table; stockLocationsPanel places them later.
	 */
	private void initializeTabStockLocations()
	{
		locationTypesTable = new LocationTypesStockroomTable(this);	
		locationTypesTable.setPreferredSize(new Dimension(300,200));
		
		
		cbVolumeCheck = new JABSCheckBox();
		cbVolumeCheck.setText(res.getString("cbVolumeCheck_Text"));

		btnDefineLocations = new JABSButton();
		btnDefineLocations.setText(res.getString("btnDefineLocations_Text"));
		btnDefineLocations.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){actionDefineLocations();}});

		initializeTabCheckInLocations();
		initializeTabCFCLocations();
		
		
		truckStockLocationsTable = new TruckStockLocationsTable(this);
	}

	private void initializeTabCheckInLocations()
	{
		// Creates the check-in and prewash widgets only. The customer and specific area combos
		// start with no selection and setAutoSelectFirstRow(false), and the dynamic row fields
		// show fixed centred text.
		titlePreDefinedCheckIn = new JABSFaddingLabel();
		titlePreDefinedCheckIn.setText(res.getString("titlePreDefinedCheckIn"));
		
		// Location ID
		lblCheckInLocation = new JLabel();
		lblCheckInLocation.setText(res.getString("lblCheckInLocation"));
		lblCheckInLocationCustomer = new JLabel();
		lblCheckInLocationCustomer.setText(res.getString("lblCheckInLocationCustomer"));
		lblCheckInLocationSpecific = new JLabel();
		lblCheckInLocationSpecific.setText(res.getString("lblCheckInLocationSpecific"));

		// Location Area
		lblCheckInLocationArea = new JLabel();
		lblCheckInLocationArea.setText(res.getString("lblArea"));
		
		txtCheckInLocationArea = new JABSRedisplayField();
		txtCheckInLocationArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCheckInLocationArea.setLabelFor(txtCheckInLocationArea);

		lblCheckInLocationCustomerArea = new JLabel();
		lblCheckInLocationCustomerArea.setText(res.getString("lblArea"));

		cmbCheckInLocationCustomerArea = AreaComboBox.createComboBox();
		cmbCheckInLocationCustomerArea.setSelectedItem(null);
		cmbCheckInLocationCustomerArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbCheckInLocationCustomerArea.setAutoSelectFirstRow(false);
		lblCheckInLocationCustomerArea.setLabelFor(cmbCheckInLocationCustomerArea);

		lblCheckInLocationSpecificArea = new JLabel();
		lblCheckInLocationSpecificArea.setText(res.getString("lblArea"));

		cmbCheckInLocationSpecificArea = AreaComboBox.createComboBox();
		cmbCheckInLocationSpecificArea.setSelectedItem(null);
		cmbCheckInLocationSpecificArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbCheckInLocationSpecificArea.setAutoSelectFirstRow(false);
		lblCheckInLocationSpecificArea.setLabelFor(cmbCheckInLocationSpecificArea);
		
		// Row Location
		lblCheckInRowLocation = new JLabel();
		lblCheckInRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInRowLocation = new JABSRedisplayField();
		txtCheckInRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCheckInRowLocation.setLabelFor(txtCheckInRowLocation);

		lblCheckInCustomerRowLocation = new JLabel();
		lblCheckInCustomerRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInCustomerRowLocation = new JABSRedisplayField();
		txtCheckInCustomerRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtCheckInCustomerRowLocation.setText(res.getString("lblDynamic"));
		txtCheckInCustomerRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblCheckInCustomerRowLocation.setLabelFor(txtCheckInCustomerRowLocation);

		lblCheckInSpecificRowLocation = new JLabel();
		lblCheckInSpecificRowLocation.setText(res.getString("lblRowLocation"));
		
		txtCheckInSpecificRowLocation = new JABSRedisplayField();
		txtCheckInSpecificRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtCheckInSpecificRowLocation.setText(res.getString("lblDynamic"));
		txtCheckInSpecificRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblCheckInSpecificRowLocation.setLabelFor(txtCheckInSpecificRowLocation);

		titlePreDefinedPrewash = new JABSFaddingLabel();
		titlePreDefinedPrewash.setText(res.getString("titlePreDefinedPrewash"));

		lblPrewashForLaundry = new JLabel();
		lblPrewashForLaundry.setText(res.getString("lblPrewashForLaundry"));
					
		lblPrewashForCustomerRelated = new JLabel();
		lblPrewashForCustomerRelated.setText(res.getString("lblPrewashForCustomerRelated"));

		lblPrewashForCustomerOwned = new JLabel();
		lblPrewashForCustomerOwned.setText(res.getString("lblPrewashForCustomerOwned"));
				
		// Prewash For Laundry
		lblPrewashForLaundryArea = new JLabel();
		lblPrewashForLaundryArea.setText(res.getString("lblArea"));
		
		txtPrewashForLaundryArea = new JABSRedisplayField();
		txtPrewashForLaundryArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashForLaundryArea.setLabelFor(txtPrewashForLaundryArea);

		lblPrewashForLaundryRowLocation = new JLabel();
		lblPrewashForLaundryRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashForLaundryRowLocation = new JABSRedisplayField();
		txtPrewashForLaundryRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblPrewashForLaundryRowLocation.setLabelFor(txtPrewashForLaundryRowLocation);

		// Prewash Cust Related
		
		lblPrewashCustRelatedArea = new JLabel();
		lblPrewashCustRelatedArea.setText(res.getString("lblArea"));
		
		txtPrewashCustRelatedArea = new JABSRedisplayField();
		txtPrewashCustRelatedArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashCustRelatedArea.setLabelFor(txtPrewashCustRelatedArea);

		lblPrewashCustRelatedRowLocation = new JLabel();
		lblPrewashCustRelatedRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashCustRelatedRowLocation = new JABSRedisplayField();
		txtPrewashCustRelatedRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtPrewashCustRelatedRowLocation.setText(res.getString("lblDynamic"));
		txtPrewashCustRelatedRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrewashCustRelatedRowLocation.setLabelFor(txtPrewashCustRelatedRowLocation);

		lblPrewashCustOwnedArea = new JLabel();
		lblPrewashCustOwnedArea.setText(res.getString("lblArea"));
		
		txtPrewashCustOwnedArea = new JABSRedisplayField();
		txtPrewashCustOwnedArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPrewashCustOwnedArea.setLabelFor(txtPrewashCustOwnedArea);

		lblPrewashCustOwnedRowLocation = new JLabel();
		lblPrewashCustOwnedRowLocation.setText(res.getString("lblRowLocation"));
		
		txtPrewashCustOwnedRowLocation = new JABSRedisplayField();
		txtPrewashCustOwnedRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtPrewashCustOwnedRowLocation.setText(res.getString("lblDynamic"));
		txtPrewashCustOwnedRowLocation.setHorizontalAlignment(SwingConstants.CENTER);
		lblPrewashCustOwnedRowLocation.setLabelFor(txtPrewashCustOwnedRowLocation);
	}


    @Override
    protected void jbInit() {
        // Widgets must exist before any of the layout below refers to them.
        initialize();

        try {
            // On failure the flag keeps its previous value and ExceptionHandler.handle receives
            // the exception.
            hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }


        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Row counter for the header grid, advanced after the last component of each row.
        int line = 1;
        gridBagPanel.addComponent(lblCode, line, 1);
        gridBagPanel.addFilledComponent(txtCode, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(btnNonBusinessDays , line++, 4, 1, 1);
        gridBagPanel.addComponent(lblDescription, line, 1);
        gridBagPanel.addFilledComponent(txtDescription, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblBusinessUnit, line, 1);
        gridBagPanel.addFilledComponent(cmbBusinessUnit, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblEmployee, line, 1);
        gridBagPanel.addFilledComponent(srfEmployee, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblRemark, line, 1);
        gridBagPanel.addFilledComponent(txtRemark, line++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

        tabPanel = new JTabbedPane();

        //tab Logistics
        {
            ABSGridBagPanel panelServices = new ABSGridBagPanel();
            panelServices.addFilledComponent(titleServices, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(rbServiceToOther.getRBButton(1), 2, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(rbServiceToOther.getRBButton(2), 3, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addFilledComponent(titleWorkOrderApproval, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(lblPaswordWOAppoval, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            // same cell as the label, shifted right by an estimate of the label's text width
            panelServices.addComponent(txtPaswordWOApproval, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, lblPaswordWOAppoval.getText().length() * 6 + 20, 0, 0));
            panelServices.addFilledComponent(lblServiceForType, 4, 1, 1, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(cbServiceGarments, 5, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceEmblems, 6, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceDisposible, 7, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelServices.addComponent(cbServiceNonGarments, 8, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelServices.addFilledComponent(titleBackOrderAllocation, 4, 2, 2, 1, GridBagConstraints.HORIZONTAL);
            panelServices.addComponent(cbIncludeBackOrderAllocationsInAvailabilityCalc, 5, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            // The defect checkbox is placed only when it was created, that is with the washroom
            // licence.
            if (cbUseGradeCategoryDefect != null) {
                panelServices.addComponent(cbUseGradeCategoryDefect, 8, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            }

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(panelServices, BorderLayout.NORTH);

            ABSGridBagPanel addressPanel = new ABSGridBagPanel();
            // The address panel lays its own fields out from row 1, column 1.
            deliveryAddress.setComponentsOnPanel(addressPanel, 1, 1, 4);

            JPanel panel2 = new JPanel(new BorderLayout());
            panel2.add(addressPanel, BorderLayout.NORTH);

            //tab Purchasing
            {
                // Purchasing rows: approval password, internal supplier and customer with their
                // read-only names, bill-to with legal entity, and the two requisition options.
                purchasingPanel = new JPanel(new BorderLayout());
                ABSGridBagPanel panelPurchasing = new ABSGridBagPanel();
                line = 1;
                panelPurchasing.addFilledComponent(titlePOApproval, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(lblPasswordForPOApproval, line, 1, 1, 1);
                panelPurchasing.addComponent(txtPasswordForPOApproval, line++, 2, 2, 1);

                panelPurchasing.addFilledComponent(titlePurchasingRoles, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(cbInternalSupplier, line, 1, 1, 1);
                panelPurchasing.addComponent(lblSupplier, line, 2, 1, 1);
                panelPurchasing.addComponent(txtSupplier, line++, 3, 1, 1);
                panelPurchasing.addComponent(cbInternalCustomer, line, 1, 1, 1);
                panelPurchasing.addComponent(lblCustomer, line, 2, 1, 1);
                panelPurchasing.addComponent(txtCustomer, line++, 3, 1, 1);

                panelPurchasing.addComponent(cbBillToCompany, line, 1, 1, 1);
                panelPurchasing.addComponent(cmbLegalEntity, line++, 3, 1, 1);

                panelPurchasing.addFilledComponent(titlePurchaseRequisitions, line++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
                panelPurchasing.addComponent(cbAllowLinkPreqToReplenishmentPO, line++, 1, 3, 1);
                panelPurchasing.addComponent(cbAllowPreqAlternativeSupplier, line, 1, 3, 1);

                purchasingPanel.add(panelPurchasing, BorderLayout.NORTH);
            }

            JPanel panel3 = new JPanel(new BorderLayout());
            panel3.add(suppliersTable, BorderLayout.CENTER);

            //tab StockLabels

            JTabbedPane panelStockLabels = new JTabbedPane();

            JPanel panel4 = new JPanel(new BorderLayout());
            panel4.add(stockLabelsTableNew, BorderLayout.CENTER);

            JPanel panel5 = new JPanel(new BorderLayout());
            panel5.add(stockLabelsTableUsed, BorderLayout.CENTER);

            panelStockLabels.addTab(res.getString("titleGradeNew"), panel4);
            panelStockLabels.addTab(res.getString("titleGradeUsed"), panel5);

            // The stock labels tab is added only with PRINTSTOCKRECEPTIONSTICKERS; a failed check
            // counts as unlicensed.
            boolean hasPRINTSTOCKRECEPTIONSTICKERS = false;
            try {
                hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTSTOCKRECEPTIONSTICKERS");
            } catch (Exception ex) {
                hasPRINTSTOCKRECEPTIONSTICKERS = false;
            }

            pickingPanel = new JPanel(new BorderLayout());
            ABSGridBagPanel panelPicking = new ABSGridBagPanel();
            panelPicking.addFilledComponent(titlePickingParam, 1, 1, 5, 1, GridBagConstraints.HORIZONTAL);

            panelPicking.addComponent(cbRegisterPickingStock, 2, 1, 1, 1, GridBagConstraints.WEST, 0);

            // Inner grid: the six picking options in column 2, the batch limits, per-area combo
            // and PDA option in columns 4 and 5, with empty labels as spacers.
            ABSGridBagPanel panelPicking1 = new ABSGridBagPanel();
            //spacer
            JLabel lb = new JLabel();
            lb.setSize(20, 20);
            panelPicking1.addComponent(lb, 1, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(cbWorkOrderPersGarm, 1, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderGeneralPool, 2, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderCustRelatedPool, 3, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbWorkOrderSalesNotes, 4, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbStockDelivery, 5, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cbMounting, 6, 2, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            //spacer
            JLabel lb2 = new JLabel();
            lb2.setSize(60, 20);
            panelPicking1.addComponent(lb2, 1, 3, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblGroupMinBatch, 1, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(spGroupMinBatch, 1, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblGroupMaxBatch, 2, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(spGroupMaxBatch, 2, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(lblCmbSeparatePickListPerArea, 3, 4, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));
            panelPicking1.addComponent(cmbSeparatePickListPerArea, 3, 5, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking1.addComponent(cbPrintPickListFromPDA, 4, 4, 2, 1, GridBagConstraints.WEST, 0, new Insets(0, 20, 0, 0));

            panelPicking.addComponent(panelPicking1, 3, 1);

            pickingPanel.add(panelPicking, BorderLayout.NORTH);
            //tab Logistics
            tabPanel.addTab(res.getString("titleServices_Text"), panel);

            //tab Service to
            {
                JPanel subPanelBU = new JPanel(new BorderLayout());
                subPanelBU.add(buTable, BorderLayout.CENTER);

                JPanel subPanelLogisticalScheme = new JPanel(new BorderLayout());
                subPanelLogisticalScheme.add(logisticalSchemeTable, BorderLayout.CENTER);

                JTabbedPane panelServiceTo = new JTabbedPane();
                panelServiceTo.addTab(res.getString("subTabServiceTo_BU"), subPanelBU);
                // The logistical scheme sub-tab needs EXTENDEDCUSTOMERSERVICE, set during
                // initialize.
                if (hasEXTENDEDCUSTOMERSERVICE) {
                    panelServiceTo.addTab(res.getString("subTabServiceTo_LogisticalScheme"), subPanelLogisticalScheme);
                }
                tabPanel.addTab(res.getString("tabService_to"), panelServiceTo);
            }

            //tab StockRoomLocations
            tabPanel.addTab(res.getString("titleStockLocations"), stockLocationsPanel());

            //tab Address
            tabPanel.addTab(res.getString("Address"), panel2);

            //tab Purchasing
            tabPanel.addTab(res.getString("Purchasing"), purchasingPanel);
            //tab suppliers

            {
                // jbInitTabSuppliers fills this pane and checks ADVANCEDPURCHASING again itself.
                tabbedPanelSuppliers = new JTabbedPane();
                jbInitTabSuppliers();
                tabPanel.addTab(res.getString("Suppliers"), tabbedPanelSuppliers);
            }

            {
                tabPanel.addTab(res.getString("Picking"), pickingPanel);
            }

            // Stock labels tab is placed after the picking tab when licensed.
            if (hasPRINTSTOCKRECEPTIONSTICKERS) {
                tabPanel.addTab(res.getString("StockLabels"), panelStockLabels);
            }

            //specialTab
            jbInitTabSpecial();
            // Both flags are computed only in mapObjectToScreen, so on a first layout they are
            // false and the special tab is added later by that method when a module applies.
            if (hasDETERMINEATP || hasWMSINTERFACE) {
                tabPanel.addTab(res.getString("tabSpecial"), tabSpecial);
            }

            // Garment and emblem splitting panels each pair a checkbox with its table; the PO
            // split tab holding them is added only with POSPLIT.
            JPanel subPanel71 = new JPanel(new BorderLayout());
            subPanel71.add(cbUseSplittingCriteriaGarment, BorderLayout.NORTH);
            subPanel71.add(poSplittingCriteriaGarmentsTable, BorderLayout.CENTER);

            JPanel subPanel72 = new JPanel(new BorderLayout());
            subPanel72.add(cbUseSplittingCriteriaEmblem, BorderLayout.NORTH);
            subPanel72.add(poSplittingCriteriaEmblemsTable, BorderLayout.CENTER);

            {
                JTabbedPane panelPOSplit = new JTabbedPane();
                panelPOSplit.addTab(res.getString("subTabPOSplit_Garments"), subPanel71);
                panelPOSplit.addTab(res.getString("subTabPOSplit_Emblems"), subPanel72);
                if (hasPOSPLIT) {
                    tabPanel.addTab(res.getString("tabPOSplit"), panelPOSplit);
                }
            }

            JPanel panelOutOfService = new JPanel(new BorderLayout());
            panelOutOfService.add(OOSTable, BorderLayout.CENTER);

            boolean hasPSPOOS;

            hasPSPOOS = false;
            try {
                // currentManagedBU is not null here, because
                // refreshStoreNonUniquePerLocationSetting filled it from the session unit during
                // initialize; a failed check counts as unlicensed.
                hasPSPOOS = ProxyAppServer.getInstance().hasModule(
                        currentManagedBU.getPlant().getCode(), "PSPOOS");
            } catch (Exception ex) {
                hasPSPOOS = false;
            }

            if (hasPSPOOS) {
                tabPanel.addTab(res.getString("OutOfService"), panelOutOfService);
            }
        }


        // Header grid on top, tab pane filling the rest.
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.NORTH);
        add(tabPanel, BorderLayout.CENTER);
    }

    private JPanel stockLocationsPanel() {
        // Two sub-tabs, location types and locations; the locations tab holds the volume check,
        // the define button and, when a module applies, the tabsLocations pane.
        JPanel panel = new JPanel(new BorderLayout());

        JTabbedPane tabs = new JTabbedPane();

        JPanel panelLocation = new JPanel(new BorderLayout());
        ABSGridBagPanel gbPanelLocation = new ABSGridBagPanel();
        gbPanelLocation.addComponent(cbVolumeCheck, 1, 1, 1, 1);
        gbPanelLocation.addComponent(btnDefineLocations, 1, 2, 1, 1);
        gbPanelLocation.addFilledComponent(new JLabel(), 1, 3, 2, 1, GridBagConstraints.HORIZONTAL);
        panelLocation.add(gbPanelLocation, BorderLayout.NORTH);

        tabsLocations = new JTabbedPane();
        // Check-in, CFC and truck sub-tabs are each added only when their module or licence
        // applies; the check-in one is managed again in mapObjectToScreenCheckInLocations.
        if (hasADVANCEDPURCHASING) {
            tabsLocations.addTab(res.getString("titleCheckInLocations"), checkInLocationsTabPanel());
        }
        if (hasSHIPMENTLIST || hasPOSPLIT) {
            tabsLocations.addTab(res.getString("titleCFCLocations"), CFCLocationsTabPanel());
        }
        if (hasWashRoomLicense) {
            tabsLocations.addTab(res.getString("titleTruckLocations"), truckStockLocationsTable);
        }
        // the sub-tabs are only shown when at least one of them was added
        if (hasADVANCEDPURCHASING || hasSHIPMENTLIST || hasPOSPLIT || hasWashRoomLicense) {
            panelLocation.add(tabsLocations, BorderLayout.CENTER);
        }

        tabs.addTab(res.getString("titleLocationTypes"), locationTypesTable);
        tabs.addTab(res.getString("titleLocations"), panelLocation);

        panel.add(tabs, BorderLayout.CENTER);

        return panel;

    }


    /**
     * Constructs the check in locations tab.
     *
     * @return the <code>checkInLocationsTabPanel</code>.
     */
    private JPanel checkInLocationsTabPanel() {

        // Grid rows have five columns: caption, area label, area widget, row label and row widget.
        // mapObjectToScreenCheckInLocations calls this again to rebuild the tab.
        JPanel panelCheckInLocations = new JPanel(new BorderLayout());

        // create new content panel
        ABSGridBagPanel gbPanelCheckInLocations = new ABSGridBagPanel();

        int line = 1;

// Pre-Defined Check In Area      
        gbPanelCheckInLocations.addFilledComponent(titlePreDefinedCheckIn, line++, 1, 5, 1, 2);

        gbPanelCheckInLocations.addComponent(lblCheckInLocation, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInLocationArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblCheckInLocationCustomer, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationCustomerArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(cmbCheckInLocationCustomerArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInCustomerRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInCustomerRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblCheckInLocationSpecific, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInLocationSpecificArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(cmbCheckInLocationSpecificArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblCheckInSpecificRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtCheckInSpecificRowLocation, line++, 5, 1, 1);
// Pre-Defined Prewash area        

        gbPanelCheckInLocations.addFilledComponent(titlePreDefinedPrewash, line++, 1, 5, 1, 2);

        gbPanelCheckInLocations.addComponent(lblPrewashForLaundry, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashForLaundryArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashForLaundryArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashForLaundryRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashForLaundryRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblPrewashForCustomerRelated, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustRelatedArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustRelatedArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustRelatedRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustRelatedRowLocation, line++, 5, 1, 1);

        gbPanelCheckInLocations.addComponent(lblPrewashForCustomerOwned, line, 1, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustOwnedArea, line, 2, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustOwnedArea, line, 3, 1, 1);
        gbPanelCheckInLocations.addComponent(lblPrewashCustOwnedRowLocation, line, 4, 1, 1);
        gbPanelCheckInLocations.addComponent(txtPrewashCustOwnedRowLocation, line++, 5, 1, 1);

        panelCheckInLocations.add(gbPanelCheckInLocations, BorderLayout.NORTH);
        return panelCheckInLocations;
    }

    /**
     * Construct the panel for the CF Clean Policy
     *
     * @return The panel for the CF Clean Policy
     */
    private JPanel CFCLocationsTabPanel() {
        // Transit and receive rows each hold a label, an area combo and a location combo; the
        // delivery term row wraps the days field and its unit label in a flow panel so both share
        // one cell.
        JPanel panelCFCLocations = new JPanel(new BorderLayout());
        ABSGridBagPanel gbPanelCFCLocations = new ABSGridBagPanel();

        int line = 1;
        gbPanelCFCLocations.addFilledComponent(cbMoveItemsToTransitLocation, line++, 1, 4, 1, 2);
        gbPanelCFCLocations.addComponent(lblTransitArea, line, 1);
        gbPanelCFCLocations.addComponent(cmbAreaCode, line, 2);
        gbPanelCFCLocations.addComponent(cmbTransitLocation, line++, 3);
        gbPanelCFCLocations.addComponent(lblReceiveShipmentLocation, line, 1);
        gbPanelCFCLocations.addComponent(cmbReceiveAreaCode, line, 2);
        gbPanelCFCLocations.addComponent(cmbReceiveLocation, line++, 3);

        gbPanelCFCLocations.addComponent(lblPODeliveryTerm, line, 1);
        JPanel p = new JPanel();
        p.add(txtDays);
        p.add(lblDays);
        gbPanelCFCLocations.addComponent(p, line, 2, 1, 1);

        panelCFCLocations.add(gbPanelCFCLocations, BorderLayout.NORTH);

        return panelCFCLocations;
    }

    /**
     * this method asks the server to inspects if there are items on stock room
     * with catagory grades 'defect'
     *
     * @return a true or false
     */
    private boolean isDefect() {
        // Starts as true, and the empty catch keeps it, so a failed server call counts as defect
        // items present; the message shows only when the server says they exist.
        boolean isDefect = true;
        try {
            if (!ProxyAppServer.getInstance().getStockRoomMgr().
                    existDefectItemsInStock(getCurrentObject().getID())) {
                isDefect = false;
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgItemGradeCategory_exists"));
                isDefect = true;
            }
        } catch (Exception e) {
        }

        return isDefect;
    }

    /**
     * The class listening to changes on other service.
     */
    private class ServiceToOtherBUChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a switch to value 1 is checked. Example: with two business units in the table,
            // choosing service to this unit only shows the message and resets the group to 2; with
            // one row the choice stands.
            if (evt.getSource() == rbServiceToOther) {
                switch (rbServiceToOther.getSelectedValue()) {
                    case 1: {
                        if (buTable.getTableModel().getDataArray() != null && buTable.getTableModel().getDataArray().size() > 1) {
                            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgOtherBUAttached"));
                            rbServiceToOther.setSelectedValue(2);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The method checking the workorders checkboxes. Shows an error message
     * if any of the checkBoxes is selected.
     *
     * @return true if no value is chosen else false.
     */
    private boolean checkCheckBoxes() {
        // Example: with only the mounting option ticked the message appears and false is returned,
        // so the caller keeps register picking on.
        if ((!cbWorkOrderPersGarm.isSelected()) && (!cbWorkOrderGeneralPool.isSelected())
                && (!cbWorkOrderCustRelatedPool.isSelected()) && (!cbWorkOrderSalesNotes.isSelected())
                && (!cbStockDelivery.isSelected()) && (!cbMounting.isSelected())) {

            return true;
        }
        JOptionPane.showMessageDialog(this, res.getString("msgCheckBoxes"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * The method checking the pick list.
     *
     * @param originList The first list.
     * @param stockRoomList The second list.
     * @return TRUE if all pick list products are processed
     */
    private boolean checkRegisterPicking(ArrayList originList, ArrayList stockRoomList) {
        // Starts as true, so a server failure is logged and lets the change through; a false
        // answer shows the error before returning.
        boolean result = true;
        try {
            result = ProxyAppServer.getInstance().getStockRoomMgr().allPickListOrdersProcessed(originList, stockRoomList);
            if (!result) {
                JOptionPane.showMessageDialog(this, res.getString("msgThere_are_orders"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgThere_are_orders"));
        }
        return result;
    }

    /**
     * The method that enables the checkboxes if the settings is set to
     * <code>STORENONUNIQUEPERLOCATION</code>.
     *
     * @return the value of the <code>STORENONUNIQUEPERLOCATION</code> setting
     */
    private boolean refreshStoreNonUniquePerLocationSetting() {
        boolean result = false;
        // Falls back to the session unit when no managing unit is known yet, as during initialize.
        if (currentManagedBU == null) {
            currentManagedBU = ABSSettings.getCurrentBusinessUnit();
        }
        try {
            // Each licence is checked for currentManagedBU's plant and counts as absent when the
            // check fails.
            hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "WASHROOM");
        } catch (Exception ex) {
            hasWashRoomLicense = false;
        }
        try {
            hasAdvancedPickingModule = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "ADVANCEDPICKING");
        } catch (Exception ex) {
            hasAdvancedPickingModule = false;
        }
        try {
            hasTransferStockModule = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "TRANSFERSTOCK");
        } catch (Exception ex) {
            hasTransferStockModule = false;
        }
        try {
            hasPickingAssistant = ProxyAppServer.getInstance().hasModule(currentManagedBU.getPlant().getCode(), "PICKINGASSISTANT");
        } catch (Exception ex) {
            hasPickingAssistant = false;
        }
        try {
            // These three are checked for the session unit's plant instead; a failure only prints
            // and leaves the flag unchanged.
            hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hasSHIPMENTLIST = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SHIPMENTLIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hasPOSPLIT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSPLIT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-zero integer value of USESTOCKROOMLOCATIONAREA turns area handling on.
        useStockroomLocationArea = ((Integer) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMLOCATIONAREA")).intValue() != 0;

        // The return value and the enabled state of the picking options come from
        // STORENONUNIQUEPERLOCATION for the managing unit's plant.
        result = ((Boolean) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "STORENONUNIQUEPERLOCATION")).booleanValue();

        // if result is true enable all checkboxes (as setting is set)    
        enableCheckBoxes(result);

        // or uncheck checkboxes so there will be no garment-tabs when
        // setting in not activated
        if (!result) {
            cbWorkOrderPersGarm.setSelected(result);
            cbWorkOrderGeneralPool.setSelected(result);
            cbWorkOrderCustRelatedPool.setSelected(result);
            cbWorkOrderSalesNotes.setSelected(result);
            cbStockDelivery.setSelected(result);
            cbMounting.setSelected(result);
            cbRegisterPickingStock.setSelected(result);
        }
        // The main register-picking box is enabled only when that setting is on, replacing the
        // state set from defaultRegisterPickingFromStock.
        cbRegisterPickingStock.setEnabled(result);

        //Only show the Separate Pick List per area setting if the module is included
        cmbSeparatePickListPerArea.setVisible(hasAdvancedPickingModule() && useStockroomLocationArea);
        //Only show the Advanced picking module settings if the module is included
        lblGroupMinBatch.setVisible(hasAdvancedPickingModule());
        // The batch limits are shown only with ADVANCEDPICKING; the PDA option also needs
        // PICKINGASSISTANT.
        spGroupMinBatch.setVisible(hasAdvancedPickingModule());
        lblGroupMaxBatch.setVisible(hasAdvancedPickingModule());
        spGroupMaxBatch.setVisible(hasAdvancedPickingModule());
        //Only show the print pick list from PDA if the module is included
        cbPrintPickListFromPDA.setVisible(hasAdvancedPickingModule() && hasPickingAssistant);

        // Each option can be edited only when its plant setting is used as a default.
        boolean defaultValue = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKLISTPERSTOCKROOMAREA");
        boolean pickGroupMaxDefault = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKGROUPMAXBATCHVALUE");
        boolean pickGroupMinDefault = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PICKGROUPMINBATCHVALUE");
        cmbSeparatePickListPerArea.setEnabled(defaultValue);
        spGroupMaxBatch.setEnabled(pickGroupMaxDefault);
        spGroupMinBatch.setEnabled(pickGroupMinDefault);

        boolean defaultValuePrintPLFromPDA = ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg(currentManagedBU.getPlant(), "PRINTPICKLISTFROMPDA");
        cbPrintPickListFromPDA.setEnabled(defaultValuePrintPLFromPDA);

        //Set the value of PICKLISTPERSTOCKROOMAREA to the combobox
        if (getMode() == 4
                || getMode() == 1) {
            // In modes 1 and 4 visible options take their plant values and the snapshots are
            // aligned to them, so the untick listeners start from the defaulted value.
            if (cmbSeparatePickListPerArea.isVisible()) {
                boolean pickListPerStockroomArea = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKLISTPERSTOCKROOMAREA")).intValue() == 1;
                cmbSeparatePickListPerArea.selectPerArea(pickListPerStockroomArea);
            }

            oldSeparatePickListPerArea = cmbSeparatePickListPerArea.isSelectedPerArea();
            if (cbPrintPickListFromPDA.isVisible()) {
                boolean printPickListFromPDA = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PRINTPICKLISTFROMPDA")).intValue() == 1;
                cbPrintPickListFromPDA.setSelected(printPickListFromPDA);
            }
            oldPrintPickListFromPDA = cbPrintPickListFromPDA.isSelected();

            //Set the max and min values for the advanced picking module
            if (hasAdvancedPickingModule()) {
                Integer pickGroupMaxVal = (Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKGROUPMAXBATCHVALUE");
                int pickGroupMinVal = ((Integer) ProxyAppServer.getInstance().getSettingValue(currentManagedBU.getPlant(), "PICKGROUPMINBATCHVALUE")).intValue();
                // In mode 1 both plant values are always applied; in mode 4 a limit whose setting
                // is used as a default keeps its current value. Example: mode 4, max default true
                // keeps the max; min default false applies the plant min.
                if (!pickGroupMaxDefault || getMode() != 4) {
                    spGroupMaxBatch.setValue(pickGroupMaxVal);
                }
                if (!pickGroupMinDefault || getMode() != 4) {
                    spGroupMinBatch.setValue(pickGroupMinVal);
                }

            } else {
                // Without ADVANCEDPICKING both limits reset to 0, which passes the
                // minimum-not-above-maximum check in validateObject.
                spGroupMaxBatch.setValue(0);
                spGroupMinBatch.setValue(0);
            }
        }
        return result;
    }


	private void enableCheckBoxes(boolean enable) {
		// Disabling is unconditional. Enabling is module-gated: three work order options need
		// ADVANCEDPICKING, sales notes ADVANCEDPICKING or washroom, stock delivery ADVANCEDPICKING
		// or TRANSFERSTOCK, mounting washroom only. Ticked states are left as they are.
		if (enable == false) {
			cbWorkOrderPersGarm.setEnabled(false);
			cbWorkOrderGeneralPool.setEnabled(false);
			cbWorkOrderCustRelatedPool.setEnabled(false);
			cbWorkOrderSalesNotes.setEnabled(false);
			cbStockDelivery.setEnabled(false);
			cbMounting.setEnabled(false);
		} else {
			cbWorkOrderPersGarm.setEnabled(hasAdvancedPickingModule());
			cbWorkOrderGeneralPool.setEnabled(hasAdvancedPickingModule());
			cbWorkOrderCustRelatedPool.setEnabled(hasAdvancedPickingModule());
			cbWorkOrderSalesNotes.setEnabled(hasAdvancedPickingModule() || hasWashRoomLicense());
			cbStockDelivery.setEnabled(hasAdvancedPickingModule() || hasTransferStockModule());
			cbMounting.setEnabled(hasWashRoomLicense());
		}
	}

	/**
	 * Verify on save if all data is correct.
	 *  - the group min. batch must be smaller or equal then the group max. batch
	 * @return boolean valid
	 */
	@Override
	protected boolean validateObject() {
		// Checks run in order and stop at the first failure: picking unticks (mode 2 only), batch
		// limits, required address fields, then the superclass.
		boolean ret = true;
		boolean verif = false;
		if(getMode() == 2) {
			//
			//if option has changed from YES to NO check if there are picked items from stock
			//
			if (oldRegisterPickingForWorkorder && !cbWorkOrderPersGarm.isSelected()) {
				// The server is asked only when this option or the main picking box is still
				// enabled; the origin codes match this option's listener.
				if (cbWorkOrderPersGarm.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(1);
					originList.add(3);
					originList.add(4);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			// Origin code 2, as in the general pool listener.
			if (oldRegisterPickingForGeneralPool && !cbWorkOrderGeneralPool.isSelected()) {
				if (cbWorkOrderGeneralPool.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(2);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			// Also origin code 2.
			if (oldRegisterPickingForCustomerPool && !cbWorkOrderCustRelatedPool.isSelected()) {
				if (cbWorkOrderCustRelatedPool.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(2);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

			// Origin code 6.
			if (oldRegisterPickingForSalesNote && !cbWorkOrderSalesNotes.isSelected()) {
				if (cbWorkOrderSalesNotes.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(6);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;

				}
			}//change from YES to NO

			// Origin codes 8 and 9.
			if (oldRegisterPickingForStockDeliver && !cbStockDelivery.isSelected()) {
				if (cbStockDelivery.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(8);
					originList.add(9);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;

				}
			}//change from YES to NO

			// Origin code 10.
			if (oldRegisterPickingForMounting && !cbMounting.isSelected()) {
				if (cbMounting.isEnabled() || cbRegisterPickingStock.isEnabled()) {
					//if option is enabled or is the tableview - check if is ok to uncheck
					ArrayList originList = new ArrayList();
					originList.add(10);
					ret = checkRegisterPicking(originList, stockRoomList);
					if (!ret)
						return false;
				}
			}//change from YES to NO

		}

		// Example: minimum 10 and maximum 5 shows the error and fails; equal values pass.
		if(((Integer)spGroupMinBatch.getValue()).intValue() > ((Integer)spGroupMaxBatch.getValue()).intValue()){
			//the group min. batch must be <= group max. batch
			javax.swing.JOptionPane.showMessageDialog(this, res.getString("msgGroupMinBatchValue"),
					res.getString("Error"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Required address fields are checked by the panel itself.
		ret = deliveryAddress.checkNotNullFields();
		if(ret == false)
			return false;

		return super.validateObject();
	}

	//default address using managed business unit
	public void defaultAddressUsingMangedBU(boolean clearAddress) {
		// Does nothing without a selected unit. The panel's address is read into a scratch object
		// and counts as empty when street, street2, city, state and zip are each null, blank or
		// "?"; only then, or when clearAddress is true, is the plant address loaded and shown.
		if (cmbBusinessUnit.getSelectedItem() != null) {
			obvatia.bl.customer.Address adr = new obvatia.bl.customer.Address();
			deliveryAddress.mapPanelToObject(adr);
			if (clearAddress ||
					((adr.getStreet() == null || adr.getStreet().equals("") || adr.getStreet().equals("?")) &&
					(adr.getStreet2() == null || adr.getStreet2().equals("") || adr.getStreet2().equals("?")) &&
					(adr.getCity() == null || adr.getCity().equals("") || adr.getCity().equals("?")) &&
					(adr.getState() == null || adr.getState().equals("") || adr.getState().equals("?")) &&
					(adr.getZipCode() == null || adr.getZipCode().equals("") || adr.getZipCode().equals("?")))) {

				obvatia.bl.plant.Plant p = null;
				try {
					p = (obvatia.bl.plant.Plant) obvatia.proxy.ProxyAppServer.getInstance()
							.getPlantMgr().genericLoad(((BusinessUnit) cmbBusinessUnit
									.getSelectedItem()).getPlant().getID(), obvatia.bl.plant.Plant.class);
				} catch (Exception ex) {
					obvatia.util.ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}
				// A failed plant load is logged and leaves the panel unchanged.
				if (p != null)
					deliveryAddress.mapObjectToPanel(p.getAddress());
			}
		}
	}

	/**
	 * Value last computed by refreshStoreNonUniquePerLocationSetting for currentManagedBU's plant.
	 */
	public boolean hasAdvancedPickingModule() {
		return hasAdvancedPickingModule;
	}

	/**
	 * Value last computed by refreshStoreNonUniquePerLocationSetting for currentManagedBU's plant.
	 */
	public boolean hasTransferStockModule() {
		return hasTransferStockModule;
	}

	/**
	 * Value from initialize, then from each refreshStoreNonUniquePerLocationSetting run.
	 */
	public boolean hasWashRoomLicense() {
		return hasWashRoomLicense;
	}

	protected void initializeTabCFCLocations() {
		lblPODeliveryTerm = new JLabel();
		lblPODeliveryTerm.setText(res.getString("lblPODeliveryTerm"));

		txtDays              = new JABSNumberTextField();
		txtDays.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtDays.setPositive(true);
		// Positive values up to 99 only.
		txtDays.setMaxValue(99L);

		lblPODeliveryTerm.setLabelFor(txtDays);

		lblDays = new JLabel();
		lblDays.setText(res.getString("lblDays"));

		cbMoveItemsToTransitLocation = new JABSCheckBox();
		cbMoveItemsToTransitLocation.setText(res.getString("cbMoveItems_to_Transit_Location"));
		cbMoveItemsToTransitLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshTransitComboBoxes();
			}
		});

		lblTransitArea = new JLabel();
		// Chosen from useStockroomLocationArea as read during initialize; the text is not changed
		// by later refreshes.
		lblTransitArea.setText(useStockroomLocationArea ? res.getString("lblTransitAreaRowLoc") : res.getString("lblTransitRowLoc"));

		cmbAreaCode = AreaComboBox.createComboBox();
		cmbAreaCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Picking an area reloads transit locations of type 12 for the current
				// stockRoomID.
				cmbTransitLocation.refresh(stockRoomID, (String)cmbAreaCode.getSelectedItem(), 12);
			}
		});

		cmbAreaCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		cmbTransitLocation = RowLocationComboBox.createComboBox();
		cmbTransitLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbTransitLocation.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});

		lblReceiveShipmentLocation = new JLabel();
		lblReceiveShipmentLocation.setText(res.getString("lblReceiveShipmentLocation"));

		cmbReceiveAreaCode = AreaComboBox.createComboBox();
		cmbReceiveAreaCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbReceiveAreaCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Picking an area reloads receive locations with -1 and 'N' for the current
				// stockRoomID.
				cmbReceiveLocation.refresh(stockRoomID, (String)cmbReceiveAreaCode.getSelectedItem(), -1, 'N');
			}
		});

		cmbReceiveLocation = RowLocationComboBox.createComboBox();
		cmbReceiveLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

	}

	protected void initializeTabSpecial() {

		// Widgets only; jbInitTabSpecial places them and mapObjectToScreen sets their visibility.
		cbDetermineATP = new JABSCheckBox();
		cbDetermineATP.setText(res.getString("cbDetermineATP"));

		titleInterfaceWarehouseManagementSystem = new JABSFaddingLabel();
		titleInterfaceWarehouseManagementSystem.setText(res.getString("titleInterfaceWarehouseManagementSystem"));

		cbInterfaceWMSActive = new JABSCheckBox();
		cbInterfaceWMSActive.setText(res.getString("cbInterfaceWMSActive"));

		lblWmsOverflowLocation = new JLabel();
		lblWmsOverflowLocation.setText(res.getString("lblWmsOverflowLocation"));

		lblWmsOverflowLocationArea = new JLabel();
		lblWmsOverflowLocationArea.setText(res.getString("lblArea"));
		txtWmsOverflowLocationArea = new JABSRedisplayField();
		txtWmsOverflowLocationArea.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblWmsOverflowLocationArea.setLabelFor(txtWmsOverflowLocationArea);

		lblWmsOverflowRowLocation = new JLabel();
		lblWmsOverflowRowLocation.setText(res.getString("lblRowLocation"));
		txtWmsOverflowRowLocation = new JABSRedisplayField();
		txtWmsOverflowRowLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblWmsOverflowRowLocation.setLabelFor(txtWmsOverflowRowLocation);
	}

	protected void initializeTabPOSplit() {

		// Toggling the box switches the add and delete buttons of the garment table.
		cbUseSplittingCriteriaGarment = new JABSCheckBox();
		cbUseSplittingCriteriaGarment.setText(res.getString("cbUseSplittingCriteria"));
		cbUseSplittingCriteriaGarment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				poSplittingCriteriaGarmentsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaGarment.isSelected());
			}
		});

		// Garment and emblem tables are the same class built with different numeric arguments, 2L
		// and 4L.
		poSplittingCriteriaGarmentsTable = new POSplittingCriteriaTable(this, 2L);
		poSplittingCriteriaGarmentsTable.setPreferredSize(new java.awt.Dimension(300, 200));

		cbUseSplittingCriteriaEmblem = new JABSCheckBox();
		// The emblem caption appends fixed English text to the resource string.
		cbUseSplittingCriteriaEmblem.setText(res.getString("cbUseSplittingCriteria") + " for Emblems ");
		cbUseSplittingCriteriaEmblem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				poSplittingCriteriaEmblemsTable.refreshButtonsAddDelete(cbUseSplittingCriteriaEmblem.isSelected());
			}
		});

		poSplittingCriteriaEmblemsTable = new POSplittingCriteriaTable(this, 4L);
		poSplittingCriteriaEmblemsTable.setPreferredSize(new java.awt.Dimension(300, 200));
	}

	protected void jbInitTabSpecial() {
		// Grid rows: ATP option, WMS title, WMS active box, then the overflow location row; rows
		// stay in place while hidden.
		panelSpecial = new ABSGridBagPanel();
		int idx = 1;
		panelSpecial.addComponent(cbDetermineATP, idx++, 1);
		//Interface WMS
		panelSpecial.addFilledComponent(titleInterfaceWarehouseManagementSystem, idx++, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		panelSpecial.addComponent(cbInterfaceWMSActive, idx++, 1);
		panelSpecial.addComponent(lblWmsOverflowLocation, idx, 1, 1, 1);
		panelSpecial.addComponent(lblWmsOverflowLocationArea, idx, 2, 1, 1);
		panelSpecial.addComponent(txtWmsOverflowLocationArea, idx, 3, 1, 1);
		panelSpecial.addComponent(lblWmsOverflowRowLocation, idx, 4, 1, 1);
		panelSpecial.addComponent(txtWmsOverflowRowLocation, idx++, 5, 1, 1);


		JPanel panel6 = new JPanel(new BorderLayout());
		panel6.add(panelSpecial, BorderLayout.NORTH);

		tabSpecial = new JPanel(new BorderLayout());
		tabSpecial.add(panel6, BorderLayout.NORTH);
	}

	public ArrayList<StockRoomServicingBU> getStockRoomServicingBUsFromTabs() {
		// One StockRoomServicingBU per logistical scheme row, then customs and service-day data
		// merged from BU table rows that match on id and unit code. An empty BU table gives an
		// empty list even when the logistical table has rows.
		ArrayList<StockRoomServicingBU> srbuList = new ArrayList<>();
		ArrayList listBU = buTable.getTableModel().getDataArray();
		ArrayList listLogistic = logisticalSchemeTable.getTableModel().getDataArray();
		if (listBU != null && !listBU.isEmpty()) {
			//load bu
			for (Object oLog : listLogistic) {
				// Logistical row layout used: index 0 id, 1 unit code, 5 to 11 the values for days
				// 1 to 7; the business unit is a new BusinessUnit with id -1 that carries only the
				// code.
				ArrayList srbuLogistic = (ArrayList)oLog;
				StockRoomServicingBU srbu = new StockRoomServicingBU((Long)srbuLogistic.get(0));
				srbu.setBusinessUnit(new BusinessUnit(-1L));
				srbu.getBusinessUnit().setCode((String) srbuLogistic.get(1));
				srbu.setLogicalDaysDay1((Integer) srbuLogistic.get(5));
				srbu.setLogicalDaysDay2((Integer) srbuLogistic.get(6));
				srbu.setLogicalDaysDay3((Integer) srbuLogistic.get(7));
				srbu.setLogicalDaysDay4((Integer) srbuLogistic.get(8));
				srbu.setLogicalDaysDay5((Integer) srbuLogistic.get(9));
				srbu.setLogicalDaysDay6((Integer) srbuLogistic.get(10));
				srbu.setLogicalDaysDay7((Integer) srbuLogistic.get(11));
				srbuList.add(srbu);
			}
			//load customsDeclaration and service days
			for (Object row : listBU) {
				ArrayList srbuBU = (ArrayList) row;
				// Customs is set only when column 6 holds Boolean true and column 7 an Employee.
				// Example: row (id 5, code "A", ..., true, employee) marks the entry with id 5 and
				// code "A".
				for (StockRoomServicingBU srbuToUpdate : srbuList)
					if (
							srbuBU.size() > 6 && (srbuBU.get(6) instanceof Boolean) && (Boolean)srbuBU.get(6) &&
							srbuBU.size() > 7 && (srbuBU.get(7) instanceof Employee) &&
							srbuToUpdate.getID() == (Long) srbuBU.get(0) &&
							srbuToUpdate.getBusinessUnit().getCode().equals((String) srbuBU.get(1)) ) {
						srbuToUpdate.setCustomsDeclaration(true);
						srbuToUpdate.setCustomsEmployee((Employee) srbuBU.get(7));
					}
				// Service days come from column 8 of each matching BU row.
				for (StockRoomServicingBU srbuToUpdate : srbuList)
					if (
							srbuBU.size() > 7 &&
							srbuToUpdate.getID() == (Long) srbuBU.get(0) &&
							srbuToUpdate.getBusinessUnit().getCode().equals((String) srbuBU.get(1)) ) {
						srbuToUpdate.setServiceDays((Integer) srbuBU.get(8));
					}
			}
		}
		return srbuList;
	}


    /**
     * Value 1 means this stock room purchases and 2 another one; enableCmbSupplier enables the
     * internal supplier combo for 2 and the external one for 1.
     */
    protected class PurchasingStockroomRBBtnGroup extends ABSRBBtnGroupModel {

        PurchasingStockroomRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = JStockRoom.this.res.getString("thisStockroom");

            optionValues[1] = 2;
            optionText[1] = JStockRoom.this.res.getString("otherStockroom");

        }
    }

	public void refreshTransitComboBoxes()
	{
		// Example: ticked, area handling on and a transit-type location present enables both
		// combos; unticked disables both and clears them, so a null transit location is saved.
		cmbAreaCode.setEnabled(cbMoveItemsToTransitLocation.isSelected() && this.useStockroomLocationArea && existsLocationTypeTransit);
		cmbTransitLocation.setEnabled(cbMoveItemsToTransitLocation.isSelected() && existsLocationTypeTransit);
		
		if(!cbMoveItemsToTransitLocation.isSelected()){
			cmbAreaCode.setSelectedNullItem();
			cmbTransitLocation.setSelectedNullItem();
		}
	}

	public boolean checkLocationTransit(){
		// An unsaved record (-1), an empty result and a failed call (logged) all give false;
		// otherwise any location of type 12 gives true.
		if(stockRoomID==-1){
			return false;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 9);
		sc.addCondition("A.LOCATIONTYPE_ID", 1, Integer.valueOf(12), 9);
		ArrayList data = null;
		try
		{
			data = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc,StockRoomLocation.class);
		}
		catch (Exception e) {
			ExceptionHandler.addToLog(e.getMessage());
		}

		if(data!=null && data.size()>0){
			return true;
		}else{
			return false;
		}
		
	}

	public void initializeTabSuppliers() {
		// The listener waits until cmbExternalPreferredSupplier1 exists, because the supply chain
		// widgets are created after this table in initializeTabSupplyChainRuleForBackOrder.
		suppliersTable = new StockRoomSupplierTable(this);
		suppliersTable.addPropertyChangeListener(ev -> {
			if (cmbExternalPreferredSupplier1 != null) {
				refreshSupplyChainSuppliers();
				enableCmbSupplier();
			}
		});
		
		suppliersTable.setPreferredSize(new Dimension(300, 200));
		suppliersTable.setPreferredSize(new Dimension(300, 200));

		initializeTabSupplyChainRuleForBackOrder();	
	}

	public void initializeTabSupplyChainRuleForBackOrder()
	{
		titleSupplyChainRulesForBackOrders = new JABSFaddingLabel();
		titleSupplyChainRulesForBackOrders.setText(res.getString("SupplyChainRuleForBackOrders"));

		
		cbSupplyChainRulePerGradeCategory = new JABSCheckBox();
		cbSupplyChainRulePerGradeCategory.setText(res.getString("cbSupplyChainRulePerGradeCategory"));
		// Ticking disables tab 0 and every component of its grid, moves to tab 1, enables tabs 1
		// and 2, clears the all-categories table and repopulates the other two for a loaded
		// object; unticking mirrors this. The grid is fetched as component 0 of
		// panelAllGradeCategories, as jbInitTabAllGradeCategories adds it.
		cbSupplyChainRulePerGradeCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(cbSupplyChainRulePerGradeCategory.isSelected())
				{
 					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, false);
					ABSGridBagPanel gridPanel = (ABSGridBagPanel)panelAllGradeCategories.getComponent(0);
					for (Component component : gridPanel.getComponents())
						component.setEnabled(false);
					tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(1);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, true);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, true);
					internalSuppChainTableAll.clearTable();
					if(getObject() != null)
					{
						internalSuppChainTableNew.populate();
						internalSuppChainTableUsed.populate();
					}
				} 
				else
				{
 					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, true);
					ABSGridBagPanel gridPanel = (ABSGridBagPanel)panelAllGradeCategories.getComponent(0);
					for (Component component : gridPanel.getComponents())
						component.setEnabled(true);
					tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, false);
					tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, false);
					internalSuppChainTableUsed.clearTable();
					internalSuppChainTableNew.clearTable();
					if(getObject() != null)
					{
						internalSuppChainTableAll.populate();
					}
				}
				enableCmbSupplier();
			}
		});

		// The three category panels are created empty here and filled by the matching jbInit
		// methods.
		panelAllGradeCategories = new JPanel();
		initializeTabAllGradeCategories();

		panelCategoryNew = new JPanel();
		initializeTabCategoryNew();

		panelCategoryUsed = new JPanel();
		initializeTabCategoryUsed();
	}

	public void initializeTabAllGradeCategories()
	{
		lblPurchasingStockroom1 = new JLabel();
		lblPurchasingStockroom1.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom1=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		// Choosing another stock room is undone with an error when the internal supplier combo has
		// no items; refreshSupplyChainSuppliers and mapObjectToScreenSupplyChainRule keep its
		// items in step with the suppliers table.
		rbPurchasingStockroom1.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(rbPurchasingStockroom1.getRBButton(2).isSelected())
				{
					if(cmbInternalPreferredSupplier1.getItemCount() <= 0)
					{
						rbPurchasingStockroom1.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier1.setSelectedNullItem() ;
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});

		cmbInternalPreferredSupplier1 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom1.setLabelFor(cmbInternalPreferredSupplier1);

		cbFixedInternalPreferredSupplier1 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier1.setText(res.getString("lblFixed"));		

		lblExternalSupplier1 = new JLabel();
		lblExternalSupplier1.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier1 = SupplierComboBox.createComboBox();
		lblExternalSupplier1.setLabelFor(cmbExternalPreferredSupplier1);

		cbFixedExternalPreferredSupplier1 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier1.setText(res.getString("lblFixed"));

		// Grade category 0 and definition level 1 tie this table to the all-categories rule.
		internalSuppChainTableAll = new InternalSupplyChainTable(this);
		internalSuppChainTableAll.setGradeCategory(0);
		internalSuppChainTableAll.setDefinitionLevel(1);
	}

	public void initializeTabCategoryNew()
	{
		lblPurchasingStockroom2 = new JLabel();
		lblPurchasingStockroom2.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom2=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		// The internal combo is first reloaded with supplier type 1 entries from the suppliers
		// table; when none remain, the choice reverts to this stock room with an error.
		rbPurchasingStockroom2.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(rbPurchasingStockroom2.getRBButton(2).isSelected())
				{
					cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1,suppliersTable.getTableModel().getDataArray());
					if(cmbInternalPreferredSupplier2.getItemCount() <= 0)
					{
						rbPurchasingStockroom2.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier2.setSelectedNullItem();
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});		

		cmbInternalPreferredSupplier2 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom2.setLabelFor(cmbInternalPreferredSupplier2);

		cbFixedInternalPreferredSupplier2 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier2.setText(res.getString("lblFixed"));		

		lblExternalSupplier2 = new JLabel();
		lblExternalSupplier2.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier2 = SupplierComboBox.createComboBox();
		lblExternalSupplier2.setLabelFor(cmbExternalPreferredSupplier2);

		cbFixedExternalPreferredSupplier2 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier2.setText(res.getString("lblFixed"));

		// Grade category 1, matching the suffix 2 rule.
		internalSuppChainTableNew = new InternalSupplyChainTable(this);
		internalSuppChainTableNew.setGradeCategory(1);
		internalSuppChainTableNew.setDefinitionLevel(1);		
	}

	public void initializeTabCategoryUsed()
	{
		lblPurchasingStockroom3 = new JLabel();
		lblPurchasingStockroom3.setText(res.getString("lblPurchasingStockroom"));
		
		rbPurchasingStockroom3=new PurchasingStockroomRBBtnGroup().createABSRBBtnGroup();
		// Same check as for the new-grade tab, reloading this tab's internal combo first.
		rbPurchasingStockroom3.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e)
			{
				if(rbPurchasingStockroom3.getRBButton(2).isSelected())
				{
					cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1,suppliersTable.getTableModel().getDataArray());
					if(cmbInternalPreferredSupplier3.getItemCount() <= 0)
					{
						rbPurchasingStockroom3.getRBButton(1).setSelected(true);
						cmbInternalPreferredSupplier3.setSelectedNullItem();
						JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgNoSuppliersForSupplyChainRule"),res.getString("Error"),JOptionPane.ERROR_MESSAGE);
					}
				}
				enableCmbSupplier();
			}
		});		
		
		cmbInternalPreferredSupplier3 = SupplierComboBox.createComboBox();
		lblPurchasingStockroom3.setLabelFor(cmbInternalPreferredSupplier3);

		cbFixedInternalPreferredSupplier3 = new JABSCheckBox();
		cbFixedInternalPreferredSupplier3.setText(res.getString("lblFixed"));		

		lblExternalSupplier3 = new JLabel();
		lblExternalSupplier3.setText(res.getString("lblExternalSupplier"));

		cmbExternalPreferredSupplier3 = SupplierComboBox.createComboBox();
		lblExternalSupplier3.setLabelFor(cmbExternalPreferredSupplier3);

		cbFixedExternalPreferredSupplier3 = new JABSCheckBox();
		cbFixedExternalPreferredSupplier3.setText(res.getString("lblFixed"));		

		// Grade category 2, matching the suffix 3 rule.
		internalSuppChainTableUsed = new InternalSupplyChainTable(this);
		internalSuppChainTableUsed.setGradeCategory(2);
		internalSuppChainTableUsed.setDefinitionLevel(1);		
	}

	public void jbInitTabSuppliers()
	{
		tabbedPanelSuppliers.addTab(res.getString("Suppliers_per"), suppliersTable);
		
		try
		{
			// Reads ADVANCEDPURCHASING again; the rule panel below is always built but added as a
			// tab only when the module applies.
			this.hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		jbInitTabSupplyChainRuleForBackOrder();
		if(hasADVANCEDPURCHASING)
			tabbedPanelSuppliers.addTab(res.getString("SupplyChainRuleForBackOrders"), panelSuppyChainRuleForBackOrder);
	}

	public void jbInitTabSupplyChainRuleForBackOrder()
	{
		// Header with title and per-grade checkbox on top, then three tabs in the fixed order all,
		// new, used; the enable logic addresses them by indexes 0, 1 and 2.
		panelSuppyChainRuleForBackOrder = new JPanel(); 
		tabbedPanelSupplyChainRuleForBackOrders = new JTabbedPane();
		
			JPanel dummyPanel = new JPanel();
				ABSGridBagPanel dummyGridPanel = new ABSGridBagPanel();
			dummyGridPanel.addFilledComponent(titleSupplyChainRulesForBackOrders, 1, 1, 6, 1, GridBagConstraints.HORIZONTAL);
			dummyGridPanel.addComponent(cbSupplyChainRulePerGradeCategory, 2, 1);
		dummyPanel.setLayout(new BorderLayout());
		dummyPanel.add(dummyGridPanel, BorderLayout.NORTH);
			jbInitTabAllGradeCategories();
			jbInitTabCategoryNew();
			jbInitTabCategoryUsed();
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("AllGradeCategories"), panelAllGradeCategories);
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryNew"), panelCategoryNew);
		tabbedPanelSupplyChainRuleForBackOrders.addTab(res.getString("CategoryUsed"), panelCategoryUsed);
		panelSuppyChainRuleForBackOrder.setLayout(new BorderLayout());
		
		panelSuppyChainRuleForBackOrder.add(dummyPanel,BorderLayout.NORTH);
		panelSuppyChainRuleForBackOrder.add(tabbedPanelSupplyChainRuleForBackOrders,BorderLayout.CENTER);
	}

	public void jbInitTabAllGradeCategories()
	{
		// The grid must be the first component added to panelAllGradeCategories, because the
		// per-grade logic fetches it with getComponent(0).
		ABSGridBagPanel gridPanel = new ABSGridBagPanel();
		int line = 1;
		gridPanel.addComponent(lblPurchasingStockroom1, line, 1);
		gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(1), line, 2, 1, 1);
		gridPanel.addComponent(rbPurchasingStockroom1.getRBButton(2), line, 3, 1, 1);
		gridPanel.addFilledComponent(cmbInternalPreferredSupplier1,line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		gridPanel.addComponent(cbFixedInternalPreferredSupplier1, line++, 6);
			gridPanel.addComponent(lblExternalSupplier1, line, 1);
			gridPanel.addFilledComponent(cmbExternalPreferredSupplier1,line, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		gridPanel.addComponent(cbFixedExternalPreferredSupplier1, line++, 6);
		panelAllGradeCategories.setLayout(new BorderLayout());
		panelAllGradeCategories.add(gridPanel, BorderLayout.NORTH);
		panelAllGradeCategories.add(internalSuppChainTableAll, BorderLayout.CENTER);
	}


    public void jbInitTabCategoryNew() {
        // Same layout as the all-categories tab, for the grade category 1 rule.
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();

        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom2, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom2.getRBButton(2), line, 3, 1, 1);

        gridPanel.addFilledComponent(cmbInternalPreferredSupplier2, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier2, line++, 6);

        gridPanel.addComponent(lblExternalSupplier2, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier2, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier2, line++, 6);

        panelCategoryNew.setLayout(new BorderLayout());
        panelCategoryNew.add(gridPanel, BorderLayout.NORTH);
        panelCategoryNew.add(internalSuppChainTableNew, BorderLayout.CENTER);


    }

    public void jbInitTabCategoryUsed() {
        // Same layout again, for the grade category 2 rule.
        ABSGridBagPanel gridPanel = new ABSGridBagPanel();

        int line = 1;
        gridPanel.addComponent(lblPurchasingStockroom3, line, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(1), line, 2, 1, 1);
        gridPanel.addComponent(rbPurchasingStockroom3.getRBButton(2), line, 3, 1, 1);

        gridPanel.addFilledComponent(cmbInternalPreferredSupplier3, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedInternalPreferredSupplier3, line++, 6);

        gridPanel.addComponent(lblExternalSupplier3, line, 1);
        gridPanel.addFilledComponent(cmbExternalPreferredSupplier3, line, 4, 2, 1, 2);
        gridPanel.addComponent(cbFixedExternalPreferredSupplier3, line++, 6);

        panelCategoryUsed.setLayout(new BorderLayout());
        panelCategoryUsed.add(gridPanel, BorderLayout.NORTH);
        panelCategoryUsed.add(internalSuppChainTableUsed, BorderLayout.CENTER);


    }

    public void actionNonBusinessDays() {
        // Opens the form for the current record with this form's access level; nothing here reads
        // a result from it.
        new StockroomNonBusinessDaysForm(getAccessLevel(), (StockRoom) currentObject);
    }

    private void mapObjectToScreenSupplyChainRule(StockRoom sr) {
        Component[] c;

        // Same tab and grid enabling as the checkbox listener, without clearing or repopulating
        // the tables.
        cbSupplyChainRulePerGradeCategory.setSelected(sr.getSupplyChainPerGradeCategory() == 1);

        if (cbSupplyChainRulePerGradeCategory.isSelected()) {
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, false);
            ABSGridBagPanel gridPanel = (ABSGridBagPanel) panelAllGradeCategories.getComponent(0);
            c = gridPanel.getComponents();
            for (Component value : c) {
                value.setEnabled(false);
            }
            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(1);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, true);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, true);


        } else {
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(0, true);

            ABSGridBagPanel gridPanel = (ABSGridBagPanel) panelAllGradeCategories.getComponent(0);
            c = gridPanel.getComponents();
            for (Component value : c) {
                value.setEnabled(true);
            }

            tabbedPanelSupplyChainRuleForBackOrders.setSelectedIndex(0);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(1, false);
            tabbedPanelSupplyChainRuleForBackOrders.setEnabledAt(2, false);

        }

        // Combos are reloaded from the suppliers table before selecting, so stored suppliers can
        // be found: type 0 for external combos, 1 for internal ones.
        cmbExternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbExternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbExternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(0, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());
        cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1, suppliersTable.getTableModel().getDataArray());


        // Kept in the field for the later flag decision. Each loaded rule fills the widgets of its
        // grade category; with no rules every tab defaults to purchasing by this stock room.
        supplyChainRules = sr.getAllSupplyChainRules();
        if (supplyChainRules != null && supplyChainRules.size() > 0) {
            for (SupplyChainRules supplyChainRule : supplyChainRules) {
                if (supplyChainRule.getGradeCategory() == 0) {
                    rbPurchasingStockroom1.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom1.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier1.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier1.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier1.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 1) {
                    rbPurchasingStockroom2.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom2.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier2.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier2.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier2.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
                if (supplyChainRule.getGradeCategory() == 2) {
                    rbPurchasingStockroom3.getRBButton(1).setSelected(supplyChainRule.getPurchasingStockroom() == 1);
                    rbPurchasingStockroom3.getRBButton(2).setSelected(supplyChainRule.getPurchasingStockroom() == 2);

                    cmbInternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredInternalSupplier());
                    cbFixedInternalPreferredSupplier3.setSelected(supplyChainRule.getFixedInternalSupplier() == 1);

                    cmbExternalPreferredSupplier3.setSelectedItem(supplyChainRule.getPreferredExternalSupplier());
                    cbFixedExternalPreferredSupplier3.setSelected(supplyChainRule.getFixedExternalSupplier() == 1);
                }
            }
        } else {
            rbPurchasingStockroom1.getRBButton(1).setSelected(true);
            rbPurchasingStockroom2.getRBButton(1).setSelected(true);
            rbPurchasingStockroom3.getRBButton(1).setSelected(true);
        }

        // Runs last so enablement follows the selected radio values; combos that end up disabled
        // lose their selection and fixed flag.
        enableCmbSupplier();

    }

    private void enableCmbSupplier() {
        // Only the active side is adjusted; its combos become required only when enabled and the
        // suppliers table has rows, and the inactive side's combos are made optional. Example:
        // all-categories value 1 with two supplier rows enables and requires the external combo,
        // and disables and clears the internal one.
        boolean hasSuppliers = suppliersTable.getTableModel().getDataArray() != null && suppliersTable.getTableModel().getDataArray().size() > 0;

        if (!cbSupplyChainRulePerGradeCategory.isSelected()) {

            cmbInternalPreferredSupplier1.setEnabled(rbPurchasingStockroom1.getSelectedValue() == 2);
            cmbInternalPreferredSupplier1.setNotNull(hasSuppliers && cmbInternalPreferredSupplier1.isEnabled());
            cmbExternalPreferredSupplier1.setEnabled(rbPurchasingStockroom1.getSelectedValue() == 1);
            cmbExternalPreferredSupplier1.setNotNull(hasSuppliers && cmbExternalPreferredSupplier1.isEnabled());
            cbFixedInternalPreferredSupplier1.setEnabled(cmbInternalPreferredSupplier1.isEnabled());
            cbFixedExternalPreferredSupplier1.setEnabled(cmbExternalPreferredSupplier1.isEnabled());

            if (!cmbInternalPreferredSupplier1.isEnabled()) {
                cmbInternalPreferredSupplier1.setSelectedNullItem();
                cbFixedInternalPreferredSupplier1.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier1.isEnabled()) {
                cmbExternalPreferredSupplier1.setSelectedNullItem();
                cbFixedExternalPreferredSupplier1.setSelected(false);
            }

            cmbInternalPreferredSupplier2.setNotNull(false);
            cmbExternalPreferredSupplier2.setNotNull(false);
            cmbInternalPreferredSupplier3.setNotNull(false);
            cmbExternalPreferredSupplier3.setNotNull(false);
        } else {

            cmbInternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 2);
            cmbInternalPreferredSupplier2.setNotNull(hasSuppliers && cmbInternalPreferredSupplier2.isEnabled());
            cmbExternalPreferredSupplier2.setEnabled(rbPurchasingStockroom2.getSelectedValue() == 1);
            cmbExternalPreferredSupplier2.setNotNull(hasSuppliers && cmbExternalPreferredSupplier2.isEnabled());
            cbFixedInternalPreferredSupplier2.setEnabled(cmbInternalPreferredSupplier2.isEnabled());
            cbFixedExternalPreferredSupplier2.setEnabled(cmbExternalPreferredSupplier2.isEnabled());

            if (!cmbInternalPreferredSupplier2.isEnabled()) {
                cmbInternalPreferredSupplier2.setSelectedNullItem();
                cbFixedInternalPreferredSupplier2.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier2.isEnabled()) {
                cmbExternalPreferredSupplier2.setSelectedNullItem();
                cbFixedExternalPreferredSupplier2.setSelected(false);
            }

            cmbInternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 2);
            cmbInternalPreferredSupplier3.setNotNull(hasSuppliers && cmbInternalPreferredSupplier3.isEnabled());
            cmbExternalPreferredSupplier3.setEnabled(rbPurchasingStockroom3.getSelectedValue() == 1);
            cmbExternalPreferredSupplier3.setNotNull(hasSuppliers && cmbExternalPreferredSupplier3.isEnabled());
            cbFixedInternalPreferredSupplier3.setEnabled(cmbInternalPreferredSupplier3.isEnabled());
            cbFixedExternalPreferredSupplier3.setEnabled(cmbExternalPreferredSupplier3.isEnabled());

            if (!cmbInternalPreferredSupplier3.isEnabled()) {
                cmbInternalPreferredSupplier3.setSelectedNullItem();
                cbFixedInternalPreferredSupplier3.setSelected(false);
            }

            if (!cmbExternalPreferredSupplier3.isEnabled()) {
                cmbExternalPreferredSupplier3.setSelectedNullItem();
                cbFixedExternalPreferredSupplier3.setSelected(false);
            }

            cmbInternalPreferredSupplier1.setNotNull(false);
            cmbExternalPreferredSupplier1.setNotNull(false);
        }


    }

    @Override
    public void actionDestroy() {
        suppliersTable.removePropertyChangeListener(this);
        super.actionDestroy();
    }

    private void refreshSupplyChainSuppliers() {
        ArrayList<StockRoomSupplier> suppliers;
        Supplier selectedSupplier;

        suppliers = suppliersTable.getTableModel().getDataArray();

        // Each of the six combos keeps its choice across a reload (0 external, 1 internal) only
        // when the choice is still in the reloaded list; a supplier removed from the table drops
        // out of the combos that had it selected.
        selectedSupplier = (Supplier) cmbExternalPreferredSupplier1.getSelectedItem();
        cmbExternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier1.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier1.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbExternalPreferredSupplier2.getSelectedItem();
        cmbExternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier2.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier2.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbExternalPreferredSupplier3.getSelectedItem();
        cmbExternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(0, suppliers);
        if (cmbExternalPreferredSupplier3.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbExternalPreferredSupplier3.setSelectedItem(selectedSupplier);
        }


        selectedSupplier = (Supplier) cmbInternalPreferredSupplier1.getSelectedItem();
        cmbInternalPreferredSupplier1.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier1.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier1.setSelectedItem(selectedSupplier);
        }

        selectedSupplier = (Supplier) cmbInternalPreferredSupplier2.getSelectedItem();
        cmbInternalPreferredSupplier2.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier2.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier2.setSelectedItem(selectedSupplier);
        }
        selectedSupplier = (Supplier) cmbInternalPreferredSupplier3.getSelectedItem();
        cmbInternalPreferredSupplier3.refreshForSpecificSupplierTypeFromList(1, suppliers);
        if (cmbInternalPreferredSupplier3.getSupplierTableModel().getDataArray().contains(selectedSupplier)) {
            cmbInternalPreferredSupplier3.setSelectedItem(selectedSupplier);
        }
    }

}
