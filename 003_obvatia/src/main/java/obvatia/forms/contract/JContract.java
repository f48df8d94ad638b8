/*
 * Builds and runs the Swing data-entry form for one contract. mapObjectToScreen copies a Contract
 * onto a header and a set of tabbed panels and tables, and mapScreenToObject copies the widgets
 * back. validateObject checks the input before store or create send the contract to the contract
 * manager on the application server. setSistemSettings_Modules has to run before jbInit, because
 * the build only creates widgets and tabs whose module flags are on and reads the combo lists
 * fetched there. Category, owner option and mode decide which cards, tabs and search fields show,
 * and compliancy work is shared with a CompliancyDelegate and a lazily made
 * ABSCompliancyTreeDialog, both released in actionDestroy.
 */
package obvatia.forms.contract;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.CompliancyTemplate;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSCompliancyTreeDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.UserGroupComboBox;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.ContractCustomersTable;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSMasterAgreementSearchField;
import obvatia.forms.customer.JABSOwnerSearchField;
import obvatia.forms.customer.PriceIndexComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.AbsTreeDialogListBuilder;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JFlexComponent;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widgets are created in the initialize* methods and placed on grids in the jbInit* methods. Many
 * of them exist only when their module flag is on, so code that touches them tests the same flag
 * or checks for null.
 */
@SuppressWarnings({"deprecation", "rawtypes"})
public class JContract extends JABSPresentationObject {
    // Interval in months that the update-every spinner falls back to when its box is ticked at
    // value 0, the interval written for a new contract, and the spinner's step.
    private static final int    DEFAULT_UPDATE_EVERY           = 6;
    // Estimated weekly sales written for a new contract in mode 1 when the contract PO module is
    // off.
    private static final int    DEFAULT_ESTIMATED_WEEKS        = 0;
    // Card names in cardPanelValidity: actionCategory shows the route-service validity panel under
    // this name for category 4, and the general panel under the other name for every other
    // category.
    private static final String ROUTE_SERVICE_CONTRACT_LAYOUT  = "1"; 
    private static final String OTHER_CATEGORIES_CONTRACT_LAYOUT  = "2";
    
    private static final long serialVersionUID = 1L;

    // Contract currently shown; mapObjectToScreen replaces it, and the listeners and action
    // handlers read it.
    private Contract        contract; 
    // When true, validateObject skips the end-date, date-order and price-index-history checks, and
    // a form built in this state does not mark the agreed price index combo as required.
    private boolean         isCancelMode       = false;
    private boolean			isAuthRightsContract;
    private boolean			hasCommision;
    private boolean			isKeepSalesPerson;
    @LicenseModuleAvailable(moduleCode="ZIPSALESEMPLOYEE")
    private boolean			hasZipSalesEmployeeModule;
    private UserGroup		userUserGroup;
    private JLabel 			lblCode, lblStatic;
    public JABSContractSearchField srfContract, srfPrimaryContract;
    private ContractStatusComboBox cmbStatus;
    private JABSCheckBox 	cbOnlyMaintained;
    private JABSRedisplayField	txtUserGroupDesc;
    private JLabel			lblDescription;
    private JABSStringTextField txtDescription;
    private JLabel          lblCategoryCurrency;
    public JABSOptionsComboBox cmbCategory;
    private CurrencyComboBox cmbCurrency;
    private JLabel          lblContractType;
    private ContractTypeComboBox cmbContractType; 
    private JLabel			lblContractDocument;
    private JABSStringTextField txtContractDocument;
    private JLabel			lblSalesEmployee;
    private JABSEmployeeSearchField srfSalesEmployee;
    private JABSCheckBox 	cbCommisionPayableSales;
    private JABSRealTextField  salesEmployee1Percentage;
    private JLabel lblSalesEmployee2;
    private JABSEmployeeSearchField srfSalesEmployee2;
    private JABSRealTextField salesEmployee2Percentage;
    private JLabel		percentageLabel1; 
    private JLabel 		percentageLabel2;
    private JLabel			lblAccountManager;
    private JABSEmployeeSearchField	srfAccountManager;
    private JABSCheckBox 	cbCommisionPayableAccMgr;
    private JLabel			lblSalesLead;
    private JABSEmployeeSearchField srfSalesLeadEmployee;
    private JLabel			lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel          lblOwner;
    private JABSOptionsComboBox cmbOwner;
    private JABSMasterAgreementSearchField srfMasterAgreement;
    private JABSOwnerSearchField 	srfOwner;
    private JABSStringTextField 	txtContactPersonName;
    private JABSFaddingLabel		flPriceIncreaseSettings;
    private JABSFaddingLabel    	flPriceIndexCodes;
    private JLabel 					lblStartDatePriceIncrease;
    private JABSDateField 			dfStartDatePriceIncrease;
    private JABSCheckBox			cbUpdateEvery;
	private JABSSpinField 			spUpdateEvery;
    private JLabel 					lblPreviousPriceIncrease;
	private JABSDateField 			dfPreviousPriceIncrease;
    private JLabel 					lblNextSchedulePriceIncrease;
	private JABSDateField 			dfNextSchedulePriceIncrease;
	private JABSCheckBox 			cbWarningPriceIncrease;
	private JABSSpinField 			spWarningPriceIncrease;
    private JLabel          		lblWarningPriceIncearseDays;
    private JLabel          		lblContractAgreedPriceList;
    private JABSCheckBox    		cbAllowNotAgreedPriceLists;
    private JLabel          		lblContractNotAgreedPriceList;
	private PriceIndexComboBox 		cmbContractAgreedPriceList;
	private PriceIndexComboBox		cmbContractNotAgreedPriceList;
	private JABSFaddingLabel    	titlePriceCreation;
	private JABSCheckBox        	cbUseProdSizeSurchargePricing;
    private JABSFaddingLabel		flComponents;
    private JABSFaddingLabel		flContractComponents;
    private JABSButton				btnLoadCompliancy;
    private JABSButton				btnApplyTemplate;
	private CompliancyTemplateComboBox cmbTemplate;
    private JLabel                  lblCompliancy;
	private JLabel                  lblTemplate;
	private JABSButton				btnGarments;
	private JABSButton				btnEmblemTemplates;
	private JABSButton				btnWearerFunctions;
	private JABSButton				btnInvoicing;
    private JABSButton				btnPayment;
    private JABSButton				btnMiscellaneous;
    private JABSButton				btnProducts;
    private JABSButton				btnQuantityControl;
	private ABSCompliancyTreeDialog dlgContractComponents;
    private JABSFaddingLabel		flContacts;
    private JABSFaddingLabel		flPurchaseOrder;
    private JABSFaddingLabel		flMiscellaneous;
    private JLabel                  lblPurchaseOrder;
    private JABSStringTextField 	txtPurchaseOrder;
    private JLabel                  lblPurchaseOrderValue;
    private JABSNumberTextField 	txtPurchaseOrderValue;
    private JLabel                  lblPurchaseOrderExpirationDate;
	private JABSDateField 			dfPurchaseOrderExpirationDate;
    private JLabel                  lblEstimatedweeklysales;
	private JABSNumberTextField 	spEstimatedweeklysales;
    private JABSFaddingLabel		flAmendments;
    private ABSFileChooserButton	btnOpen;
    private JABSOpenButton 			btnGo;
	private JABSOpenButton 			btnGoURL;
    private JABSFaddingLabel		flRemarks;
    private JLabel          		lblRemark;
	private JABSTextArea 			txtRemark;
    private JABSFaddingLabel		flInUseBy;
	private UserGroupComboBox cmbUserGroup;
    private ABSResourceBundle res;
    private JTabbedPane tabbedPane;
    ContractValidityPanel tabValidity;
    ContractValidityRouteServiceContractPanel tabValidityForRsc;
    JPanel tabPriceSettings;
    JPanel tabComponents;
    JPanel tabGeneral;
    JPanel tabAmendments;
    JPanel tabRemark;
    private ABSGridBagPanel ph;
    private ContractPricelistTable contractPriceListTable;
    private ContractAmendmentsTable contractAmendmentsTable;
    private ContractCustomersTable contractCustomersTable;
    public ContractInUseByTable contractInUseByTable;
    public ContractSecondaryContractsTable contractSecondaryContractsTable;
    private ContractPurchaseOrdersTable contractPurchaseOrdersTable;
    private ContractBrandTable contractBrandTable;
    private ContractQMTable contractQMTable;

    // Customer-side copy that the server returns with the contract in load; getUpdatedObject
    // refreshes it from the contract.
    private ContractCustomer contractC;
    private boolean          hasPriceRatification;
    private boolean          hasContractManagement;
    private boolean          hasRouteAssistantContract;
    private boolean          hasChargeSpecialSize;
    String saveLastZipcode;  
    private boolean useColorForInactive = false;
    boolean hasPLAuth;
    // Filled in setSistemSettings_Modules; when that call fails it holds seven empty lists, so
    // get(6) and the lower indexes read by the initializers stay in range.
    private ArrayList<?> fixInfoComBo;
    private boolean hasContractPO;
    // Status last accepted by checkRatification; a refused change to status "20" selects it again.
    private Status previousStatus;
    private CompliancyDelegate compliancyDelegate;
	private List<ContractCompliancy> contractCompliancyList = null;
	// Set when a master agreement's values were copied into the validity panels in mode 1;
	// choosing owner option 1 or 2 resets the general panel to defaults and clears the flag.
	private boolean areFieldsChangedForMasterAgreement;
	// True when any loaded compliancy rule has rule value 1; while true the maintained-by checkbox
	// and the user-group combo stay disabled.
	private boolean canNotChangeUserGroup;
	// BILLINGTAB setting; value 1 sends the invoicing button to component 12, any other value to
	// component 4.
	private int ssBillingTab;
	private ContactPersonComboBox cmbContactPerson;
	private JLabel lblContactPerson;
	private JLabel lblContactPerson2;
	private JLabel lblMonths4;
    private JPanel cardPanelValidity;
    private CardLayout validityCardLayout;
    private ContractPlantsTable contractPlantsTable;
    // ID of the primary contract as loaded for a secondary contract, -1 until one is loaded;
    // mapObjectToScreenComponentsTab compares it with the primary search field to detect an
    // unsaved change.
    private long                prevPrimaryId = -1L;
    // Related end date in the long form made by ABSUtil.fromDateToLong. It holds the latest
    // secondary end date for a primary, or the value from the server for a secondary. 0 means
    // none, and notAgreedEndDate then checks only if a primary contract is selected.
    private long 				relatedEndDate;
	private JLabel lblPurchaseOrderType;
	private JABSOptionsComboBox cmbPurchaseOrderType;
	private JABSCheckBox cbBranded;
    private JABSCheckBox cbQM;
    // CONTRACTENDDATECONTROL setting; validateObject blocks on a failing end-date check only when
    // it is 0.
    private int          ssContractEndDateControl;
    
    @LicenseModuleAvailable(moduleCode="USPS")
    private boolean      hasUSPS;

	@LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENTBRAND")
	private boolean hasContractManagementBrand;
    
    @LicenseModuleAvailable(moduleCode = "CONTRACTQUANTITYMANAGEMENT")
	private boolean hasContractQM; 
    
    private boolean      listenerBarrier = false;
    // Last first sales employee seen by SalesEmployeeChangeListener, so picking the same employee
    // again does not reset the percentage to 100.
    private Employee 	 prevEmpl = null;
    
	@LicenseModuleAvailable(moduleCode = "FLEXFIELDS")
    private boolean hasFlexFields;

    private JFlexComponent jFlexComponent;

	private JLabel lblContractDocumentURL;

	private JABSStringTextField txtContractDocumentURL;

	// Tabs of the tabbed pane. Declaration order is display order: add(Tab, Component) inserts a
	// tab after the last tab of lower ordinal that is present. Tabs are found by the title held on
	// the constant, which initializeTabTitles sets.
	enum Tab {
		VALIDITY, PRICESETTINGS, GENERAL, BRAND, COMPONENTS, PURCHASEORDERS, QM, 
		CUSTOMERS, INUSEBY, PRICELIST, PLANTS, REMARK, SECONDARYCONTRACTS, AMENDMENTS,FLEXFIELDS;

		private String title;

		public void setTitle(String title) {
			this.title = title;
		}
	}

	// DEFAULTUSEPRODSIZESURCH setting; when it is 1, mapObjectToScreen ticks the product-size
	// surcharge box in modes 1 and 6 whatever the contract stores.
	private int settingDefaultUseProdSizesURCH;
    
    /**
     * Creates new form JContract
     */
    public JContract() {
    }
    
    // Starts with a blank Contract as current object and no related end date; the widgets are
    // built later by jbInit.
    public JContract(DataEntryFormIC dataEntryFormIC) {
	super(dataEntryFormIC);
	this.contract = new Contract();
	setCurrentObject(this.contract);
	this.relatedEndDate = 0; 
    }
    
    
    // When true, the employee search fields receive the stored employee's number in
    // mapObjectToScreen; when false they receive -2.
    public void setUseColorForInactive(boolean useColorForInactive) {
    	this.useColorForInactive = useColorForInactive;
    }
    
    // Reads the user's group rights, the module flags for the current business unit's plant and
    // several integer settings from the application server. Each lookup has its own try block. A
    // failure is logged and leaves only that value unchanged (false or 0 on a fresh form), and the
    // remaining lookups still run.
    @Override
    public void setSistemSettings_Modules() {
    	this.userUserGroup = ((ProxyAppServer) ProxyAppServer.getInstance()).getSysUserProfile().getUserGroup();
		this.isAuthRightsContract = userUserGroup.isAuthRightsContract();
		this.hasPLAuth = userUserGroup.isAuthRightsPricelist();
		try { 
			this.hasCommision = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
			this.isKeepSalesPerson = ((ProxyAppServer) ProxyAppServer.getInstance())
					.getBooleanSettingValue("KEEPSALESPERSON");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			this.fixInfoComBo = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.getFixedInfoForCombosInContractScreen();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// Seven empty lists keep the indexed reads of the combo initializers, up to index 6,
			// in range after a failed load.
			this.fixInfoComBo = Stream.generate(ArrayList::new).limit(7).collect(Collectors.toCollection(ArrayList::new));
		}
		try {
			this.hasContractPO = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		this.hasPriceRatification = false;
		try {
			this.hasPriceRatification = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"PRICERATIFICATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		this.hasContractManagement = false;
		try {
			this.hasContractManagement = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			this.hasRouteAssistantContract = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(ABSSettings.getCurrentBusinessUnit()
					.getPlant().getCode(), "ROUTEASSISTANTCONTRACT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		try {
			this.hasChargeSpecialSize = ((ProxyAppServer) ProxyAppServer.getInstance()).hasModule(ABSSettings.getCurrentBusinessUnit()
					.getPlant().getCode(), "CHARGESPECIALSIZE");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		// Reset first so that a failed read leaves 0, which routes the invoicing button to
		// component 4.
		this.ssBillingTab = 0;
		try {
			this.ssBillingTab = ((ProxyAppServer) ProxyAppServer.getInstance()).getIntegerSettingValue("BILLINGTAB");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		try {
			this.ssContractEndDateControl = ((ProxyAppServer) ProxyAppServer.getInstance()).getIntegerSettingValue("CONTRACTENDDATECONTROL");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

		try {
			this.settingDefaultUseProdSizesURCH = ((ProxyAppServer) ProxyAppServer.getInstance()).getIntegerSettingValue("DEFAULTUSEPRODSIZESURCH");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
    }
    
    // Asks the user to confirm an end date that conflicts with a related contract; only with
    // contract management and when a related end date exists or a primary contract is selected.
    // For a primary (category 3), a date before the latest secondary end triggers a yes/no dialog.
    // For a secondary (category 1), a date after the primary's end does. Caller "EndDate" or
    // "ExpireDate" picks the message. Answering No clears and refocuses the field and returns
    // true. Yes, no conflict or any other category returns false.
    public boolean notAgreedEndDate(JABSDateField fieldDate, String caller) {
        boolean notAgreedEndDate = false;
        boolean needsCheck = false;
        if (!hasContractManagement) {
            return false;
        }
        if (this.relatedEndDate != 0 || srfPrimaryContract.getPersistentObject() != null) {
            java.sql.Date currentDate = fieldDate.getSQLDate();
            String msgDisplay = res.getString("msgError"); 
            // A selected primary contract supplies its end date; otherwise the stored
            // relatedEndDate is turned back into a date.
            java.sql.Date relatedContractEndDate = (srfPrimaryContract.getPersistentObject() == null) ? ABSUtil.fromLongToDate(this.relatedEndDate) : ((Contract)srfPrimaryContract.getPersistentObject()).getEndDate();
            //a primary contract cannot end before its secondary contracts
            if (this.contract.getCategory() == 3) {
                needsCheck = ABSUtil.compareSQLDates(currentDate, relatedContractEndDate) < 0;
    			if (needsCheck && caller.equalsIgnoreCase("EndDate")) {
    				msgDisplay = res.getString("msgPrimaryEnd");
    			}
    			else if (needsCheck && caller.equalsIgnoreCase("ExpireDate")) {
    				msgDisplay = res.getString("msgPrimaryExtend");
    			}
            }
            //a secondary contract cannot end after its primary contract
            if (this.contract.getCategory() == 1) {
                needsCheck = ABSUtil.compareSQLDates(currentDate, relatedContractEndDate) > 0;
    			if (needsCheck && caller.equalsIgnoreCase("EndDate")) {
    				msgDisplay = res.getString("msgSecondaryEnd");
    			}
    			else if (needsCheck && caller.equalsIgnoreCase("ExpireDate")) {
    				msgDisplay = res.getString("msgSecondaryExtend");
    			}
            }
            // Example: a primary whose date is a month before its latest secondary end gives a
            // comparison below 0, so needsCheck is true and the dialog appears.
            if (needsCheck) {
                if (JOptionPane.showConfirmDialog(this, msgDisplay, "", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    fieldDate.clearField();
                    fieldDate.requestFocus(); 
                    notAgreedEndDate = true;
                }
            }
        }
        return notAgreedEndDate;
    }
        
    // Copies a contract onto every widget and sets which fields are editable from mode, access
    // level, category, status and module flags. In mode 1 it clears the form first and writes
    // defaults for a new contract. A null object disables the price-list add button and the
    // component buttons, resets the compliancy delegate and stops. Later steps read what earlier
    // ones set: for example, whether the customer field is editable depends on the customers table
    // row count filled just before.
    protected void mapObjectToScreen(PersistentObject po) {
		if (getMode() == 1) {
			clear();
		}

		if (po == null) {
			this.contractPriceListTable.btnAddPriceList.setEnabled(false);
			enableDisableContractComponentsButtons(false);
			if (this.compliancyDelegate != null) {
				this.compliancyDelegate.reset();
			}
			return;

		}
		this.contract = (Contract) po;

		// Category 4 removes the general, customers, in-use-by and amendments tabs and adds the
		// plants tab; any other category does the reverse.
		setTabsForServiceCategory(this.contract.getCategory() == 4);

		// the contract created for master agreement inherit the usergroup from its master agreement
		PersistentObject parentPO = getParentObject();
		if (parentPO != null && parentPO instanceof obvatia.bl.customer.MasterAgreement
				&& ((MasterAgreement) parentPO).getUserGroup() != null) {
			this.contract.setUserGroup(((MasterAgreement) parentPO).getUserGroup());
		}
		// Replacing a PO number needs mode 2, access level 0 and at least one purchase order on
		// the contract.
		if (hasContractPO) {
			this.contractPurchaseOrdersTable.btnReplacePONumber
					.setEnabled(getMode() == 2 && getAccessLevel() == 0 && 
							this.contract.getContractPurchaseOrderList() != null && this.contract.getContractPurchaseOrderList().size() > 0);
		}

		// The maintained-by sync runs before the group is selected: in add or modify mode it can
		// empty the combo. The contract's group is then put back, and the checkbox shows whether a
		// group is set.
		cbOnlyMaintainedChanged();
		cmbUserGroup.setSelectedItem(contract.getUserGroup());
		cbOnlyMaintained.setEnabled(!canNotChangeUserGroup && isAuthRightsContract && isAddOrModifyMode());
		cbOnlyMaintained.setSelected(cmbUserGroup.getSelectedItem() != null);
		setSrfContractMode();
		if (getMode() == 1) {
			srfContract.requestFocus();
		}
		// Access level 0 in mode 1 or 2; the status and currency controls below use it.
		boolean enableFields = (getAccessLevel() == 0) && isAddOrModifyMode();
		if (hasContractManagement) {
			cmbStatus.refresh();
			Status status = this.contract.getStatus();
			// A new contract defaults to category 3, may be switched to category 4, needs a
			// currency, and actionCategory then shows the matching validity card and owner
			// options.
			if (getMode() == 1) {		
				cmbCategory.setSelectedOption(3);
				cmbCategory.setOptionVisible(4, true);
				this.cmbCurrency.setNotNull(true);
				this.contract.setCategory(this.cmbCategory.getSelectedOption());
				actionCategory();
			} else if (status != null) {
				cmbStatus.setSelectedItem(status);
				setCmbStatus(enableFields, status);
				cmbCategory.setOptionVisible(4, (this.contract.getCategory() == 4));
				cmbCategory.setSelectedOption(contract.getCategory());
				cmbCategory.setEnabled(status.getCode().equals("10") && enableFields && (contract.getCategory() != 4)); //only contracts in status 10 can change category
				// Default currency comes from the first available of: the master agreement's
				// country, the contract's country, the master agreement's customer, and the
				// contract's customer. A country is reloaded from the server to read its default
				// currency, and a failed reload uses the unloaded country. The contract's stored
				// currency is selected right after.
				if (this.contract.getMasterAgreement() != null && this.contract.getMasterAgreement().getCountry() != null) {
					Country c = this.contract.getMasterAgreement().getCountry();
					try {
						c = (Country) ((ProxyAppServer) ProxyAppServer.getInstance()).getApplicationAccessMgr()
								.genericLoad(c.getID(), Country.class);
					} catch (ServerArchipelException e) {
						ExceptionHandler.handleWithLogOnly(e, e.getMessage());
					}
					cmbCurrency.setSelectedItem(c.getDefaultCurrency());
				}
				else if (this.contract.getCountry() != null) {
					Country c = this.contract.getCountry();
					try {
						c = (Country) ((ProxyAppServer) ProxyAppServer.getInstance()).getApplicationAccessMgr()
								.genericLoad(c.getID(), Country.class);
					} catch (ServerArchipelException e) {
						ExceptionHandler.handleWithLogOnly(e, e.getMessage());
					}
					cmbCurrency.setSelectedItem(c.getDefaultCurrency());
				}
				else if (this.contract.getMasterAgreement() != null && this.contract.getMasterAgreement().getCustomerLink() != null) {
					try {
						Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr()
								.getCustomerCurrency(this.contract.getMasterAgreement().getCustomerLink().getID());
						cmbCurrency.setSelectedItem(currency);
					} catch (ServerArchipelException e) {
						ExceptionHandler.handleWithLogOnly(e, e.getMessage());
					}
					cmbCurrency.setEnabled(enableFields);
				}
				else if (this.contract.getCustomer() != null) {
					cmbCurrency.setSelectedItem(this.contract.getCustomer().getCurrency());
					cmbCurrency.setEnabled(enableFields);
				}
				cmbCurrency.setSelectedItem(contract.getCurrency());
				// The currency is editable, and then required, only in status "10" with editable
				// fields.
				cmbCurrency.setEnabled(status.getCode().equals("10") && enableFields);
				cmbCurrency.setNotNull(cmbCurrency.isEnabled());
				if (cmbCurrency.getSelectedItem() != null) {
					setInUseByFractionDigits((Currency)cmbCurrency.getSelectedItem());
				}
			}
		}
		// Both validity panels receive the contract; the card chosen by actionCategory decides
		// which one is visible.
		tabValidityForRsc.mapObjectToScreen(this.contract);
		tabValidity.mapObjectToScreen(this.contract);
		
		if (isAddOrModifyMode()) {
			cmbContactPerson.setEnabled(true);
		}

		if (contract.getContactPerson() != null) {
			cmbContactPerson.refreshExtraObjectAndSelect(contract.getContactPerson());
		} else {
			cmbContactPerson.setSelectedItem(null);
		}
        
        if (this.contract.getContractPurchaseOrderList() != null)
			this.contractPurchaseOrdersTable.populate(this.contract.getContractPurchaseOrderList());
        if (this.contract.getContractGeneralPricelist() != null)
			this.contractPriceListTable.populate(this.contract.getContractGeneralPricelist());
        if (this.contract.getContractAmendments() != null) {
            try { this.contractAmendmentsTable.populate(this.contract.getContractAmendments()); } catch (Exception e) {ExceptionHandler.handleWithLogOnly(e, e.getMessage());}
        }

		// Category 4 contracts have no customers tab, so the customers table is emptied instead of
		// queried.
		if (this.contract.getCategory() != 4) {
			try {
				SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", 1, Long.valueOf(this.contract.getID()), 9);
                this.contractCustomersTable.populate(sc);
			} catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, e.getMessage()); } 
		} else {
			this.contractCustomersTable.getTableModel().removeAllRows();
		}

		// The customer field stays editable only while no customers are linked; one linked row
		// locks it.
		srfCustomer.setEnabled(this.contractCustomersTable.getTableModel().getRowCount() == 0);
	
		selectOwner(contract);
		// Owner is editable for a new contract, or for a stored one in status "10" with editable
		// fields.
		cmbOwner.setEnabled(getMode() == 1 || (this.contract.getStatus() != null && this.contract.getStatus().getCode().equals("10") && enableFields));
		// Price-list row actions need allow-not-agreed on the contract, price-list rights, mode 2
		// and access level 0.
		boolean enabled = ((this.contract.isAllowNotAgreedPriceLists() && ((hasPLAuth && getMode() == 2) && getAccessLevel() == 0)));
        enableContractPriceListTableComponents(this.contract, enabled);
		// Any exception in this block is only logged, and every step after the failing one inside
		// the block is skipped, so a failed server load leaves the later fields unchanged.
		try {
			srfContract.setPersistentObject(this.contract);
			txtDescription.setText(this.contract.getDescription());
			if (this.contract.getUserGroup() != null)
				cmbUserGroup.setSelectedItem(this.contract.getUserGroup());
			if (this.contract.getContractType() != null)
				cmbContractType.setSelectedItemByID(this.contract.getContractType().getID());
			txtContractDocument.setText(this.contract.getContractDocument());
			this.btnOpen.setFieldName(this.contract.getContractDocument());
			txtContractDocumentURL.setText(this.contract.getContractDocumentURL());
			srfSalesEmployee.setEmployeeNumberAllowed((this.contract.getSalesEmployee() != null && useColorForInactive) ? this.contract.getSalesEmployee().getEmployeeNumber() : -2);
			srfSalesEmployee.setPersistentObject(this.contract.getSalesEmployee());
			cbCommisionPayableSales.setSelected(this.contract.isCommisionPayableSales());
			srfSalesEmployee2.setEmployeeNumberAllowed((this.contract.getSalesEmployee2() != null && useColorForInactive) ? this.contract.getSalesEmployee2().getEmployeeNumber() : -2);
			srfSalesEmployee2.setPersistentObject(this.contract.getSalesEmployee2());
			// The second sales employee and both percentage fields are shown only with the zip
			// sales employee module.
			this.lblSalesEmployee2.setVisible(hasZipSalesEmployeeModule);
			this.srfSalesEmployee2.setVisible(hasZipSalesEmployeeModule);
            this.salesEmployee2Percentage.setVisible(hasZipSalesEmployeeModule); 
            this.salesEmployee1Percentage.setVisible(hasZipSalesEmployeeModule);
            this.percentageLabel1.setVisible(hasZipSalesEmployeeModule);
            this.percentageLabel2.setVisible(hasZipSalesEmployeeModule);
            
			// A percentage is editable only when its employee is set and that employee field is
			// enabled.
			this.salesEmployee1Percentage.setEnabled(srfSalesEmployee.getSelectedEmployee() != null && srfSalesEmployee.isEnabled());
			this.salesEmployee2Percentage.setEnabled(srfSalesEmployee2.getSelectedEmployee() != null && srfSalesEmployee2.isEnabled());
            this.salesEmployee1Percentage.setValue(this.contract.getSalesEmployee1Percentage());
            this.salesEmployee2Percentage.setValue(this.contract.getSalesEmployee2Percentage());
			srfAccountManager.setEmployeeNumberAllowed((this.contract.getAccountManager() != null && useColorForInactive) ? this.contract.getAccountManager().getEmployeeNumber() : -2);
			srfAccountManager.setPersistentObject(this.contract.getAccountManager());
			cbCommisionPayableAccMgr.setSelected(this.contract.isCommisionPayableAccMgr());
			// The commission checkboxes show only with the KEEPSALESPERSON setting and the
			// commission module, and not with the zip sales employee module.
			cbCommisionPayableAccMgr.setVisible(isKeepSalesPerson && hasCommision && !hasZipSalesEmployeeModule);
			cbCommisionPayableSales.setVisible(isKeepSalesPerson && hasCommision && !hasZipSalesEmployeeModule);
			srfSalesLeadEmployee.setEmployeeNumberAllowed((this.contract.getSalesLeadEmployee() != null && useColorForInactive) ? this.contract.getSalesLeadEmployee().getEmployeeNumber() : -2);
			srfSalesLeadEmployee.setPersistentObject(this.contract.getSalesLeadEmployee());
			// The customer reference is replaced by a full load from the customer manager and
			// written back into the contract, so later steps and the saved contract see the loaded
			// customer.
			if (contract.getCustomer() != null) {
				Customer c = (Customer) ((ProxyAppServer) ProxyAppServer.getInstance()).getCustomerMgr()
						.genericLoad(contract.getCustomer().getID(), Customer.class);
				this.srfCustomer.setPersistentObject(c);
				contract.setCustomer(c);
			}
			// A selected customer without contact persons disables the contact combo.
			if (srfCustomer.getSelectedCustomer() != null && cmbContactPerson.getItemCount() == 0) {
				cmbContactPerson.setEnabled(false);
			}
			// For a stored secondary (category 1) contract the primary is fetched and its ID kept
			// in prevPrimaryId. The primary may be changed only in mode 2 with access level 0, and
			// only while no customers are linked to this contract.
			if (hasContractManagement && this.cmbCategory.getSelectedOption() == 1
					&& this.contract.getID() > 0) {
				Contract primaryContract = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
						.getPrimaryContract(this.contract.getID());
				this.prevPrimaryId = primaryContract.getID();
				this.srfPrimaryContract.setPersistentObject(primaryContract);
				boolean existCustomersLinkedToSecondary = ((ProxyAppServer) ProxyAppServer.getInstance())
						.getContractMgr().existCustomersLinkedToContract(this.contract.getID());
				this.srfPrimaryContract.setEnabled(
						!existCustomersLinkedToSecondary && getMode() == 2
								&& getAccessLevel() == 0);
			}
			txtContactPersonName.setText(this.contract.getContactPersonName());
			// A stored interval of 0 means no periodic update: the box is cleared and the spinner
			// shows its minimum, 0.
			cbUpdateEvery.setSelected(this.contract.getUpdateEvery() > 0);
			dfStartDatePriceIncrease.reinit(new Date(System.currentTimeMillis()));
			dfStartDatePriceIncrease.setDate(this.contract.getStartDatePriceIncrease());
			spUpdateEvery.setIntValue((this.contract.getUpdateEvery() > 0) ? this.contract.getUpdateEvery()
					: spUpdateEvery.getMinValue());
			dfPreviousPriceIncrease.setDate(this.contract.getPreviousPriceIncrease());
			if (getMode() != 1) {
				dfNextSchedulePriceIncrease.setDate(this.contract.getNextSchedulePriceIncrease());				
			}
			// getABSMaxDate in the previous-increase field means no increase yet, which is what
			// mode 1 writes there. Any other date locks the start date. The previous-increase date
			// itself is never editable.
			if (dfPreviousPriceIncrease.getSQLDate() != null &&  ABSUtil.compareSQLDates(dfPreviousPriceIncrease.getSQLDate(), ABSUtil.getABSMaxDate()) != 0) {
				dfStartDatePriceIncrease.setEnabled(false);
			}
			dfPreviousPriceIncrease.setEnabled(false);
			// Each price index combo selects the stored index by ID, or is cleared when there is
			// none.
			updateCmbContractAgreeAndNotAgreedPriceList(contract, contract.getAgreedPriceIndex(), cmbContractAgreedPriceList);
			updateCmbContractAgreeAndNotAgreedPriceList(contract, contract.getNotAgreedPriceIndex(), cmbContractNotAgreedPriceList);
			cbAllowNotAgreedPriceLists.setSelected(contract.isAllowNotAgreedPriceLists());
			// Allow-not-agreed can be changed only while no contract price list is unagreed.
			checkPriceListTable(contract.getContractGeneralPricelist());
			cmbContractNotAgreedPriceList.setEnabled(isAddOrModifyMode() && cbAllowNotAgreedPriceLists.isSelected());
			// Without the contract PO module, the single PO fields are filled here. With it,
			// purchase orders live in their own table tab and only the PO type combo is set.
			if (!hasContractPO) {
				txtPurchaseOrder.setText(this.contract.getPurchaseOrder());
				txtPurchaseOrderValue.setValue(this.contract.getPurchaseOrderValue());
				dfPurchaseOrderExpirationDate.reinit(new Date(System.currentTimeMillis()));
				dfPurchaseOrderExpirationDate
						.setDate(this.contract.getPurchaseOrderExpirationDate());
				spEstimatedweeklysales
						.setValue(this.contract.getEstimatedweeklysales());
			} else {
				// With the PO module, the PO type is editable for a new contract. A stored
				// contract can change it only while its start date is after today, and a contract
				// with no start date cannot.
				if (getMode() == 1) {
					cmbPurchaseOrderType.setEnabled(true);
				} else {
					cmbPurchaseOrderType.setEnabled(
							this.contract.getStartDate() != null ? this.contract.getStartDate().toLocalDate()
									.isAfter(LocalDate.now()) : false);
				}
				cmbPurchaseOrderType.setSelectedOption(this.contract.getPurchaseOrderType());
			}
			txtRemark.setText(this.contract.getRemark());
			spWarningPriceIncrease.setIntValue(this.contract.getWarnPriceIncreaseDays());
			cbWarningPriceIncrease.setSelected(this.contract.isWarnPriceIncrease());
			// In modes 1 and 6, a DEFAULTUSEPRODSIZESURCH value of 1 forces the surcharge box on;
			// otherwise, and in other modes, the stored flag is shown.
			if((getMode() == 1) || getMode() == 6) {
				if(this.settingDefaultUseProdSizesURCH == 1) {
					cbUseProdSizeSurchargePricing.setSelected(true);
				} else {
					cbUseProdSizeSurchargePricing.setSelected(this.contract.isUseProdSizeSurchargePricing());
				}
			} else {
				cbUseProdSizeSurchargePricing.setSelected(this.contract.isUseProdSizeSurchargePricing());
			}
		} catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, e.getMessage());	}

		// A new contract gets price-increase defaults: a 6-month interval, no start or next date,
		// and the max date as "no previous increase", which DateChangeListener and the spinner
		// listener test for.
		if (getMode() == 1) {
			cbWarningPriceIncrease.setSelected(contract.isWarnPriceIncrease());
			spWarningPriceIncrease.setIntValue(contract.getWarnPriceIncreaseDays());
			spUpdateEvery.setIntValue(DEFAULT_UPDATE_EVERY);
			dfStartDatePriceIncrease.setDate(null);
			dfPreviousPriceIncrease.setDate(ABSUtil.getABSMaxDate());
			dfNextSchedulePriceIncrease.setDate(null);
			if (!hasContractPO) {
				spEstimatedweeklysales.setValue(DEFAULT_ESTIMATED_WEEKS);
			}
		}
		// The warning box is usable only with a nonzero interval in add or modify mode, and the
		// warning-days spinner follows the box.
		cbWarningPriceIncrease.setEnabled(spUpdateEvery.getIntValue() > 0 && isAddOrModifyMode());
		updateWarnCheckboxChanged(cbWarningPriceIncrease.isSelected());
		if (hasContractManagementBrand) {
			cbBranded.setSelected(contract.isBranded());
		}
        if (hasContractQM) {
            cbQM.setSelected(contract.isQuantityManagement());
            this.cbQM.setEnabled(contract.getCategory() != 4);
        }
		// Tab-level mapping runs after the fields above because the components, secondary
		// contracts, brand and QM tabs read the category, ID and checkbox states just set.
		mapObjectToScreenComponentsTab(this.contract);
        if (this.hasFlexFields) {
            this.jFlexComponent.mapObjectToScreen(this.contract);
        }
		if (contractInUseByTable != null) {
			contractInUseByTable.populate();
			contractInUseByTable.actionsAfterRefresh();
		}
		// Outside mode 3, an existing components dialog recalculates its general buttons for the
		// newly shown contract.
		if (getMode() != 3) {
			if (dlgContractComponents != null) {
				this.dlgContractComponents.refreshAndCalculateCompliencyForGeneralButtons();
			}
		}
        // With the route assistant module, only category 4 contracts list their plants; for any
        // other category the plants table is emptied.
        if (hasRouteAssistantContract) {
            if (this.contract.getCategory() == 4) {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("contract", 1, Long.valueOf(this.contract.getID()), 9);
                this.contractPlantsTable.populate(sc); 
            }
            else {
                this.contractPlantsTable.getTableModel().removeAllRows();
            }
        }
		mapSecondaryContractsTab();
		mapBrandTab();
        mapQMTab();
		if (hasContractManagementBrand) {
			moveTabFocusForNotBrandedContract();
		}
	}

	// In mode 2, when the brand tab is selected but the contract is not branded, selection moves
	// to the first tab, because mapBrandTab has just disabled the brand tab.
	private void moveTabFocusForNotBrandedContract() {
		if (getMode() == 2 && !cbBranded.isSelected()
				&& tabbedPane.getSelectedIndex() == tabbedPane.indexOfTab(Tab.BRAND.title)) {
			tabbedPane.setSelectedIndex(0);
		}
	}
	
	// Shows and fills the secondary contracts tab only for a stored primary (category 3) contract,
	// and sets relatedEndDate to the latest secondary end date for notAgreedEndDate. An unsaved
	// contract (ID -1) leaves the tab as it is.
	protected void mapSecondaryContractsTab() {
		if (this.contract.getID() == -1) return;
        if (this.contract.getCategory() == 3) {
			add(Tab.SECONDARYCONTRACTS, contractSecondaryContractsTable);
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("contract", 1, Long.valueOf(this.contract.getID()), 9);
            this.contractSecondaryContractsTable.populate(sc); 
            if (this.contract.getCategory() == 3) {
                // Example: secondaries ending in three and in nine months give the nine-month
                // value; no secondaries give 0, and the static check below is skipped.
                this.relatedEndDate = getMaxSecondaryContractEndDate(this.contractSecondaryContractsTable.getTableModel().getDataArray());
                //an expired primary contract that still has secondary contracts is marked static
                if (ABSUtil.compareSQLDates(this.contract.getEndDate(), Date.valueOf(LocalDate.now())) < 0 && this.relatedEndDate > 0) {
                    // Static contracts get access level 1 on their tables in
                    // refreshTabsForStaticContract, and in mode 2 the components dialog calls
                    // disableFlaggedComponents for them.
                    this.contract.setStatic(this.relatedEndDate > 0);
                    lblStatic.setVisible(this.relatedEndDate > 0);
                }
            }
            if (this.contract.getCategory() == 1) {
                try {
                    this.relatedEndDate = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr().getRelatedEndDate(this.contract.getID(), ABSUtil.fromDateToLong(this.contract.getEndDate()), 3); 
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
            }
 		} else {
			// Every other category loses the tab and its rows, so rows from a previously shown
			// contract do not remain.
			remove(Tab.SECONDARYCONTRACTS);
			contractSecondaryContractsTable.getTableModel().removeAllRows();
		}
	}
	
	// With the brand module the brand tab is always present. It is enabled and filled only for a
	// branded contract outside mode 1. Without the module the tab is removed. This also runs
	// whenever cbBranded is clicked.
	protected void mapBrandTab() {
		if (hasContractManagementBrand) {
			add(Tab.BRAND, contractBrandTable);
			if (cbBranded.isSelected() && getMode() != 1) {
				enable(Tab.BRAND, true);
				contractBrandTable.populate();
			} else {
				enable(Tab.BRAND, false);
			}
		} else {
			remove(Tab.BRAND);
		}
	}
    
    //Quantity management tab
    protected void mapQMTab() {
        // Like the brand tab, but without the mode 1 exception: a ticked QM box enables and fills
        // the tab even for a new contract. This also runs on a cbQM click.
        if (hasContractQM) {
            add(Tab.QM, contractQMTable);
            if (cbQM.isSelected()) {
                enable(Tab.QM, true);
                contractQMTable.populate();
            } else {
                enable(Tab.QM, false);
            }
        } else {
            remove(Tab.QM);
        }
    }

	// Picks the owner option from the category and the stored links, and shows the matching search
	// field. Category 4 always uses option 5, and outside modes 2 and 3 option 1 is chosen. In
	// modes 2 and 3, a secondary (category 1) contract with contract management uses option 4 with
	// a Contract holding only the primary ID. Otherwise a master agreement (option 3), an external
	// owner name (option 2) or a customer (option 1) is tried in that order.
	protected void selectOwner(Contract contract) {
		setOwnerOptionsVisibility(contract.getCategory());
		if (contract.getCategory() == 4) {
			cmbOwner.setSelectedOption(5);
			actionOwnerSelected(5);
			return;
		}
		if (getMode() != 2 && getMode() != 3) {
			cmbOwner.setSelectedOption(1);
			actionOwnerSelected(1);
		} else {
			if (hasContractManagement && contract.getCategory() == 1) {
				cmbOwner.setSelectedOption(4);
				actionOwnerSelected(4);
				Contract primaryContract = new Contract(contract.getPrimaryContractID());
				srfPrimaryContract.setPersistentObject(primaryContract);
				return;
			}
			if (hasContractManagement && contract.getMasterAgreement() != null) {
				cmbOwner.setSelectedOption(3);
				actionOwnerSelected(3);
				srfMasterAgreement.setPersistentObject(contract.getMasterAgreement());
			} else if (contract.getOwner() != null) {
				cmbOwner.setSelectedOption(2);
				actionOwnerSelected(2);
				setFieldsForExternalOwner(contract);
			} else if (contract.getCustomer() != null) {
				cmbOwner.setSelectedOption(1);
				actionOwnerSelected(1);
			}
		}
	}

	// Category 4 shows only option 5 and category 1 only option 4; other categories show options 1
	// and 2, plus option 3 when contract management is on.
	protected void setOwnerOptionsVisibility(int category) {
		cmbOwner.setOptionVisible(5, category == 4);
		cmbOwner.setOptionVisible(1, (category != 4 && category != 1));
		cmbOwner.setOptionVisible(2, (category != 4 && category != 1));
		cmbOwner.setOptionVisible(4, (category == 1));
		if (hasContractManagement) {
			cmbOwner.setOptionVisible(3, (category != 4 && category != 1));
		}
	}

	// Fills the external-owner field from the contract; the country is always the current business
	// unit's plant country, never a stored one.
	protected void setFieldsForExternalOwner(Contract contract) {
		srfOwner.setName(contract.getOwner());
		srfOwner.setAddress(contract.getAddress());
		srfOwner.setPhoneNumber(contract.getPhoneNumber());
		srfOwner.setCVRNumber(contract.getCvrNumber());
		srfOwner.setEmail(contract.getEmail());
		srfOwner.setCountry(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
	}

	// Enables the components tab and buttons only for a stored contract outside mode 1 whose
	// primary has not changed since load. Example: prevPrimaryId 42 with primary 57 now picked
	// disables them until the contract is saved and reloaded. In mode 3 the delegate is reset and
	// the load button label restored. When enabled outside mode 3 the rules are reloaded from the
	// server. A disabled tab that is selected hands selection to the first tab.
	protected void mapObjectToScreenComponentsTab(Contract contract) {
		if (hasContractManagement) {
			boolean primaryContractChanged = this.srfPrimaryContract.getPersistentObject() != null && this.prevPrimaryId > 0 && this.prevPrimaryId != this.srfPrimaryContract.getPersistentObject().getID();
			boolean enabled = contract.getID() > -1 && getMode() != 1 && !primaryContractChanged;
			enableDisableContractComponentsButtons(enabled);
			
			this.cmbTemplate.setSelectedItem(contract.getCompliancyTemplate());
			this.cmbTemplate.setEnabled(enabled && getMode() == 2);
			this.btnApplyTemplate.setEnabled(enabled && this.cmbTemplate.getSelectedItem() != null && getMode() == 2);
			
			if (getMode() == 3) {
				this.compliancyDelegate.reset();
				this.btnLoadCompliancy.setText(res.getString("btnCompliancyButton"));
			}
			if (enabled) {
				if (getMode() != 3) {
					loadContractCompliancyRules();
				}
				this.compliancyDelegate.setContract((Contract) getObject());
                this.contractInUseByTable.setCompliancyDelegate(compliancyDelegate);
				this.compliancyDelegate.setParentPresentationObject(this);
			}
			this.compliancyDelegate.setAccessLevel(getAccessLevel());
			this.compliancyDelegate.setMode(getMode());
			int tabIndex = this.tabbedPane.indexOfComponent(this.tabComponents);
			this.tabbedPane.setEnabledAt(tabIndex, enabled);
			if (!enabled && this.tabbedPane.indexOfComponent(this.tabbedPane.getSelectedComponent()) == tabIndex) {
				this.tabbedPane.setSelectedIndex(0);
			}
		}
	}

	// Selects the combo entry whose ID matches the index; a null index clears the combo.
	protected void updateCmbContractAgreeAndNotAgreedPriceList(Contract contract, PriceIndex priceIndex, PriceIndexComboBox priceIndexComboBox) {
		if (priceIndex != null) {
			priceIndexComboBox.setSelectedItemByID(priceIndex.getID());
		} else {
			priceIndexComboBox.clearField();
		}
	}

	// Remove, duplicate and modify follow the flag. Add keeps its current state and also needs
	// price-list rights. The add-price-list button needs allow-not-agreed, price-list rights, a
	// mode other than 3 and access level 0.
	protected void enableContractPriceListTableComponents(Contract contract, boolean enabled) {
		this.contractPriceListTable.btnRemove.setEnabled(enabled);
		this.contractPriceListTable.getDuplicateButton().setEnabled(enabled);
		this.contractPriceListTable.getModifyButton().setEnabled(enabled);
        this.contractPriceListTable.getAddButton().setEnabled(this.contractPriceListTable.getAddButton().isEnabled() && hasPLAuth);
        this.contractPriceListTable.btnAddPriceList.setEnabled((contract.isAllowNotAgreedPriceLists() && hasPLAuth && getMode() != 3 && getAccessLevel() == 0));
	}  

	// Form mode 3 puts the contract search field in mode 1 and any other mode puts it in mode 2;
	// mapScreenToObjectContractHeader reads that mode to decide where the code comes from.
	protected void setSrfContractMode() {
		if (getMode() == 3) {
			srfContract.setMode(1);
		} else {
			srfContract.setMode(2);
		}
	}

	// Loads the contract's compliancy rules and points each at the current contract, deriving
	// canNotChangeUserGroup, then re-evaluates the user-group controls. On a server error the
	// previous list stays and is still given to the delegate. Needs the delegate, which exists
	// only with contract management.
	public void loadContractCompliancyRules() {
		try {
			this.canNotChangeUserGroup = false;
			this.contractCompliancyList = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.getAllContractCompliancyForContract(getObject().getID());
			for (ContractCompliancy cc : this.contractCompliancyList) {
				cc.setContract((Contract) getObject());
				if (cc.getCompliancyRule() == 1) {
					this.canNotChangeUserGroup = true;
				}
			}
			this.cbOnlyMaintained.setEnabled(!canNotChangeUserGroup && isAuthRightsContract && isAddOrModifyMode());
			this.cmbUserGroup.setEnabled(cbOnlyMaintained.isSelected() && !canNotChangeUserGroup && isAddOrModifyMode());
		} catch (ServerArchipelException e1) {
			ExceptionHandler.handle(e1);
		}
		this.compliancyDelegate.setContractCompliancyList(this.contractCompliancyList);
	}

	// Component buttons need both the caller's flag and a compliancy template on the contract; the
	// load button also needs a mode other than 3.
	private void enableDisableContractComponentsButtons(boolean enabled) {
		boolean canEnable = enabled && ((Contract) getObject()).getCompliancyTemplate() != null;
		this.btnLoadCompliancy.setEnabled(canEnable && getMode() != 3);
		this.btnApplyTemplate.setEnabled(canEnable);

		this.btnGarments.setEnabled(canEnable);
		this.btnEmblemTemplates.setEnabled(canEnable);
		this.btnWearerFunctions.setEnabled(canEnable);
		this.btnInvoicing.setEnabled(canEnable);
		this.btnPayment.setEnabled(canEnable);
		this.btnMiscellaneous.setEnabled(canEnable);
		this.btnProducts.setEnabled(canEnable);
		this.btnQuantityControl.setEnabled(canEnable);
	}

    // Copies the widgets into the given contract; a null object is ignored. The tables' lists go
    // in first, because setContractPriceListData walks the price list set there. A
    // master-agreement parent is applied after setDataFromOwnerForContract, so it overrides the
    // owner and customer chosen on screen.
    protected void mapScreenToObject(PersistentObject po) {
    	if (po == null) {
    		return;
    	}
    	Contract contract = (Contract) po;
	
    	mapScreenToObjectForTables(contract);
		mapScreenToObjectContractHeader(contract);
		// With contract management, status, category and currency come from the header, and the
		// validity panel that matches the category is read; without it the general panel is always
		// used.
		if (hasContractManagement) {
			contract.setStatus((Status) cmbStatus.getSelectedItem());
			contract.setCategory(this.cmbCategory.getSelectedOption());
			contract.setCurrency((Currency)this.cmbCurrency.getSelectedItem());
			if (this.cmbCategory.getSelectedOption() == 4) {
				tabValidityForRsc.mapScreenToObject(contract);
			} else { 
				tabValidity.mapScreenToObject(contract);
			}
		} else {
			tabValidity.mapScreenToObject(contract);
		}
		setDataFromOwnerForContract(contract);
		mapScreenToObjectPriceSettingstab(contract);
		mapScreenToObjectForContactTab(contract);
		contract.setRemark(txtRemark.getText());
		setContractPriceListData(contract);
		PersistentObject parentPO = getParentObject();
		if (parentPO != null && parentPO instanceof obvatia.bl.customer.MasterAgreement) {
			contract.setMasterAgreement((MasterAgreement) parentPO);
			contract.setOwner(null);
			contract.setCustomer(null);
		}
		if (hasContractManagement) {
			contract.setCompliancyTemplate((CompliancyTemplate) cmbTemplate.getSelectedItem());
		}
        // The plants list is written only for category 4 with the route assistant module, and the
        // secondary list only for category 3.
        if (hasRouteAssistantContract && contract.getCategory() == 4) {
            contract.setPlantsPerRSContractList(this.contractPlantsTable.getTableModel().getDataArray());
        }
		if (contract.getCategory() == 3) {
			contract.setSecondaryContractsList(contractSecondaryContractsTable.getTableModel().getDataArray());
		}
		if (hasContractManagementBrand) {
			contract.setBranded(cbBranded.isSelected());
		}
        if (hasContractQM) {
            contract.setQuantityManagement(cbQM.isSelected());
        }
        if (hasFlexFields) {
            this.jFlexComponent.mapScreenToObject(contract);
        }
    }

	protected void mapScreenToObjectContractHeader(Contract contract) {
		// A selected contract supplies the code when the search field is not in mode 2; in mode 2
		// the typed text is used.
		if (srfContract.getPersistentObject() != null && srfContract.getMode() != 2) {
			contract.setCode(((Contract) srfContract.getSelectedContract()).getCode());
		} else {
			contract.setCode(srfContract.getText());
		}

		contract.setUserGroup((UserGroup) cmbUserGroup.getSelectedItem());
		contract.setDescription(txtDescription.getText());
		contract.setContractType((ContractType) cmbContractType.getSelectedItem());
	}
    
	protected void mapScreenToObjectForTables(Contract contract) {
		// Each list is the table model's data array, so rows added, edited or removed in the tabs
		// reach the contract here.
		contract.setContractPurchaseOrderList(this.contractPurchaseOrdersTable.getTableModel().getDataArray());
		contract.setContractGeneralPricelist(this.contractPriceListTable.getTableModel().getDataArray());
		contract.setContractAmendments(this.contractAmendmentsTable.getTableModel().getDataArray());
        //The contractCustomer table need no special handling
	}

	protected void mapScreenToObjectForContactTab(Contract contract) {
		contract.setContractDocument(txtContractDocument.getText());
		contract.setSalesEmployee((Employee) (srfSalesEmployee.getSelectedEmployee()));
		contract.setCommisionPayableSales(cbCommisionPayableSales.isSelected());
		contract.setAccountManager((Employee) (srfAccountManager.getSelectedEmployee()));
		contract.setCommisionPayableAccMgr(cbCommisionPayableAccMgr.isSelected());
		contract.setSalesLeadEmployee((Employee) (srfSalesLeadEmployee.getSelectedEmployee()));
		contract.setContactPerson((ContactPerson) cmbContactPerson.getSelectedItem());
		contract.setContactPersonName(txtContactPersonName.getText());
		// Without the PO module the PO fields are copied. The value is narrowed to int, and
		// estimated weekly sales to short, so 40000 would become -25536. With the module only the
		// PO type is stored.
		if (!hasContractPO) {
			contract.setPurchaseOrder(txtPurchaseOrder.getText());
			contract.setPurchaseOrderValue((int) txtPurchaseOrderValue.getValue());
			contract.setPurchaseOrderExpirationDate(dfPurchaseOrderExpirationDate.getSQLDate());
            contract.setEstimatedweeklysales((short)((int)spEstimatedweeklysales.getValue()));
		} else {
			contract.setPurchaseOrderType(cmbPurchaseOrderType.getSelectedOption());
		}
        // The second employee and both percentages are written even when the zip module hides
        // their fields.
        contract.setSalesEmployee2((Employee) (srfSalesEmployee2.getSelectedEmployee()));
        contract.setSalesEmployee2Percentage(this.salesEmployee2Percentage.getValue());
        contract.setSalesEmployee1Percentage(this.salesEmployee1Percentage.getValue());
		contract.setContractDocumentURL(txtContractDocumentURL.getText());
	}

	protected void mapScreenToObjectPriceSettingstab(Contract contract) {
		contract.setStartDatePriceIncrease(dfStartDatePriceIncrease.getSQLDate());
		// The spinner's minimum means no periodic update and is stored as 0; for example 0 is
		// stored as 0 and 12 as 12.
		contract.setUpdateEvery((spUpdateEvery.getIntValue() == spUpdateEvery.getMinValue())? 0 : (short) spUpdateEvery.getIntValue());
		contract.setPreviousPriceIncrease(dfPreviousPriceIncrease.getSQLDate());
		contract.setNextSchedulePriceIncrease(dfNextSchedulePriceIncrease.getSQLDate());
		contract.setWarnPriceIncrease(cbWarningPriceIncrease.isSelected());
		contract.setWarnPriceIncreaseDays((short) spWarningPriceIncrease.getIntValue());
		contract.setAgreedPriceIndex((PriceIndex) cmbContractAgreedPriceList.getSelectedItem());
		contract.setNotAgreedPriceIndex((PriceIndex) cmbContractNotAgreedPriceList.getSelectedItem());
		contract.setAllowNotAgreedPriceLists(cbAllowNotAgreedPriceLists.isSelected());
		contract.setUseProdSizeSurchargePricing(cbUseProdSizeSurchargePricing.isSelected());
	}

	// Writes the owner data for the selected option. Option 1 links the customer and clears the
	// external owner data. Option 2 stores the external owner name, drops the customer and, in add
	// or modify mode, copies the contact details. Option 3 stores the master agreement, option 5
	// sets the owner text "LAUNDRY", and option 4 stores the primary contract ID. Options 3 and 4
	// need contract management.
	protected void setDataFromOwnerForContract(Contract contract) {
		if (cmbOwner.getSelectedOption() == 1) {
			contract.setCustomer((Customer) srfCustomer.getPersistentObject());
			contract.setOwner(null);
			contract.setAddress(null);
			contract.setCountry(null);
			contract.setCvrNumber(null);
			contract.setPhoneNumber(null);
		} else if (cmbOwner.getSelectedOption() == 2) {
			contract.setOwner(srfOwner.getName());
			contract.setCustomer(null);
			if (isAddOrModifyMode()) {
				contract.setAddress(srfOwner.getAddress());
				contract.setEmail(srfOwner.getEmail());
				contract.setCountry(srfOwner.getCountry());
				contract.setCvrNumber(srfOwner.getCVRNumber());
				contract.setPhoneNumber(srfOwner.getPhoneNumber());
			}
		} else if (hasContractManagement && cmbOwner.getSelectedOption() == 3) {
			contract.setOwner(null);
			contract.setCustomer(null);
			contract.setMasterAgreement((MasterAgreement) srfMasterAgreement.getSelectedMasterAgreement());
		} else if (cmbOwner.getSelectedOption() == 5) {
			contract.setOwner("LAUNDRY");
		} else if (hasContractManagement && cmbOwner.getSelectedOption() == 4) {
			contract.setPrimaryContractID(srfPrimaryContract.getObjectID());
		}
	}

	// For each general price list that has a contract price list, links it to this contract and
	// fills a missing start date with today and a missing end date with getABSMaxDate. It copies
	// the list's DB flag unless the contract price list already has 'V'. A null list and null
	// entries are skipped.
	protected void setContractPriceListData(Contract contract) {
		if (contract.getContractGeneralPricelist() == null)
			return;
		for (GeneralPriceList gpl : contract.getContractGeneralPricelist()) {
			if (gpl != null && gpl.getContractPriceList() != null) {
				gpl.getContractPriceList().setContract(contract);
				if (gpl.getContractPriceList().getStartDate() == null) {
					gpl.getContractPriceList().setStartDate(new Date(System.currentTimeMillis()));
				}
				if (gpl.getContractPriceList().getEndDate() == null) {
					gpl.getContractPriceList().setEndDate(ABSUtil.getABSMaxDate());
				}
				if (gpl.getContractPriceList().getDbFlag() != 'V') {
					gpl.getContractPriceList().setDbFlag(gpl.getDbFlag());
				}
			}
		}

	}

	// Uses the two-argument load with isContract false.
	public PersistentObject load(long oID) throws Exception {
		return load(oID, false);
	}

	// Fetches the contract with both price lists. A master-agreement parent or isContract passes
	// oID as the second argument of getContractAndBothPricelists, otherwise as the first, with 0
	// in the other. The customer-side copy is cached for getUpdatedObject. Any failure is logged
	// and null is returned.
	public PersistentObject load(long oID, boolean isContract) throws Exception {
		PersistentObject po = getParentObject();
		try {
			Contract contract;
			if (po instanceof obvatia.bl.customer.MasterAgreement || isContract) {
				contract = (Contract) ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
						.getContractAndBothPricelists(0, oID);
			} else {
				contract = (Contract) ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
						.getContractAndBothPricelists(oID, 0);
			}
			contractC = contract.getCustomerContractCache();
			return contract;
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		return null;
	}
    
    // Sends the current contract and its price lists to the server as an update; exceptions reach
    // the caller.
    public void store() throws Exception {
		Contract po = (Contract) getCurrentObject();
		((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
				.updateContractAndBothPricelists(po);
    }
	
	// The widgets may not exist yet when the mode is first set, so each is checked for null.
	public void setMode(int mode) {
		super.setMode(mode);
		if (srfContract != null) {
			setSrfContractMode();
		}
		if (contractPriceListTable != null) {
			contractPriceListTable.refreshToolbar();
		}
	}
    
    // Adds the contract and its price lists on the server. A PriceListCodeChangedException shows
    // only a warning with the server's message and does not reach the caller; other exceptions do.
    public void create() throws Exception {
		Contract po = (Contract) getCurrentObject();
		try {
			((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.addContractAndBothPricelists(po);
		} catch (PriceListCodeChangedException exp) {
			JOptionPane.showMessageDialog(this,
					res.getString("txtDifferentCode") + "\n"
							+ exp.getMessage(), res.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
		}
    }
    
    public void remove() {}

	private void openFile() {
	}

	// Order matters here. The titles set first are used by every later add(Tab) call. The tab
	// panels must exist before initializeValidityCard adds the two validity panels to the card
	// container. The header creates srfCustomer, which initializeGeneralTab reads.
	protected void initialize() {
		initializeTabTitles();
		createTabs();
		initializeTables();
		initializeContractHeader();
		initializeValidityCard();
		tabValidity.initialize(fixInfoComBo);
		tabValidityForRsc.initialize();
		initializePriceSettingsTab();
		initializeComponentsTab();
		initializeGeneralTab();
		initializeAmendmentsTab();
		initializeRemarksTab();
		initializeInUseByTab();
        initializeFlexFieldsTab();
	}

    // The flex field component is created only with its module; buildTabbedPane adds its tab only
    // when the component returns a panel.
    private void initializeFlexFieldsTab() {
        if (hasFlexFields) {
            this.jFlexComponent = new JFlexComponent("Contract", this);
        }
    } 
	
	// Builds the header widgets. Status, static label, category, currency and the primary contract
	// and master agreement fields exist only with contract management, so code that reads them
	// checks that flag or a null.
	protected void initializeContractHeader() {
		lblCode = new JLabel();
		lblCode.setText(
				hasContractManagement ? res.getString("lblCodeStatus") : res.getString("lblCode"));
		srfContract = new JABSContractSearchField();
		srfContract.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		srfContract.setUppercase(true);
		srfContract.setDisplayOneColumn(true);
		srfContract.setNoOfChars(15);
		srfContract.setNotNull(true);
		srfContract.setNotNullColor(java.awt.Color.RED);
		lblCode.setLabelFor(srfContract);
		if (hasContractManagement) {
			JLabel lblStatus = new JLabel();
			lblStatus.setText(res.getString("lblStatus"));
			cmbStatus = ContractStatusComboBox.createEmptyComboBox();
			cmbStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			// Every status change goes through checkRatification, which may restore the previous
			// status.
			cmbStatus.addActionListener(ev -> checkRatification());
			cmbStatus.setNotNull(true);
			lblStatus.setLabelFor(cmbStatus);
			lblStatic = new JLabel(res.getString("lblStatic"));
			lblStatic.setBackground(ABSStyleProperties.NEW_CARROT_COLOR);
			lblStatic.setOpaque(true);
			lblStatic.setBorder(new EmptyBorder(0, 10, 0, 0));
			lblStatic.setPreferredSize(srfContract.getPreferredSize());
			lblStatic.setVisible(false);
		}
		cbOnlyMaintained = new JABSCheckBox(res.getString("cbOnlyMaintained"));
		// Ticking or clearing the box goes through cbOnlyMaintainedChanged.
		cbOnlyMaintained.addActionListener(ev -> cbOnlyMaintainedChanged());
		txtUserGroupDesc = new JABSRedisplayField();
		txtUserGroupDesc.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// fixInfoComBo positions: 0 user groups, 1 contract types, 6 price indexes. If that server
		// call failed, the lists are empty.
		cmbUserGroup = UserGroupComboBox.createComboBox((ArrayList<UserGroup>) fixInfoComBo.get(0));
		cmbUserGroup.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription"));
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtDescription.setNoOfChars(50);
		lblDescription.setLabelFor(txtDescription);
		txtDescription.setNotNull(true);

		if (hasContractManagement) {
			lblCategoryCurrency = new JLabel();
			lblCategoryCurrency.setText(res.getString("lblCategoryCurrency"));
			// A category change runs actionCategory, which switches the validity card and the
			// component buttons and, in mode 1, the owner options and tabs.
			this.cmbCategory = new ContractCategoryComboModel(hasRouteAssistantContract).createComboBox();
			cmbCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			cmbCategory.addItemListener(ev -> actionCategory());
			lblCategoryCurrency.setLabelFor(cmbCategory);

			JLabel lblCategoryCurrency1 = new JLabel();
			lblCategoryCurrency1.setText(res.getString("lblCategoryCurrency"));
			cmbCurrency = CurrencyComboBox.createComboBox();
			cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			cmbCurrency.setNotNull(true);
			lblCategoryCurrency1.setLabelFor(cmbCurrency);
			srfPrimaryContract = new JABSContractSearchField();
			srfPrimaryContract.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
			srfPrimaryContract.setUppercase(true);
			srfPrimaryContract.setDisplayOneColumn(true);
			srfPrimaryContract.setNoOfChars(15);
			// The primary search offers only active contracts filtered for the primary category; a
			// pick goes to primaryChanged.
			srfPrimaryContract.setFilterForCategoryPrimaryContract(true);
			srfPrimaryContract.setFilterForActive(true);
			srfPrimaryContract.addActionListener(ev -> primaryChanged());
		}
		lblContractType = new JLabel();
		lblContractType.setText(res.getString("lblContractType"));
		cmbContractType = ContractTypeComboBox.createComboBox((ArrayList<ContractType>) fixInfoComBo.get(1));
		cmbContractType.setNotNull(true);
		lblContractType.setLabelFor(cmbContractType);
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		SelectionCriteria sc = new SelectionCriteria();
        // The customer search is narrowed by a "contractusage" condition.
        sc.addCondition("contractusage", 2, Long.valueOf(0L), 9); 
        srfCustomer.setAdditionalSelectionCriteria(sc);  
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.addActionListener(new CustomerChanged());
		// Hidden until actionOwnerSelected shows it for option 1; srfMasterAgreement and srfOwner
		// also start hidden and are shown per option.
		srfCustomer.setVisible(false);
		lblOwner = new JLabel();
		lblOwner.setText(res.getString("lblOwner2"));
		cmbOwner = new ContractOwnerComboModel(hasContractManagement).createComboBox();
		cmbOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbOwner.setNotNull(true);
		// Every owner change goes to actionOwnerSelected.
		cmbOwner.addItemListener(ev -> actionOwnerSelected(cmbOwner.getSelectedOption()));
		if (hasContractManagement) {
			srfMasterAgreement = new JABSMasterAgreementSearchField();
			srfMasterAgreement.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			srfMasterAgreement.setUppercase(true);
			srfMasterAgreement.setDisplayOneColumn(true);
			srfMasterAgreement.setNoOfChars(15);
			srfMasterAgreement.setVisible(false);
			srfMasterAgreement.addActionListener(ev -> actionMasterAgreement());
		}
		srfOwner = new JABSOwnerSearchField();
		srfOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfOwner.setVisible(false);
	}

    // A picked primary contract turns this one into a secondary (category 1), stores the primary
    // ID and copies the primary's currency. It then refreshes the components tab, which stays
    // disabled while the primary differs from prevPrimaryId. Clearing the field changes nothing.
    private void primaryChanged() {
        if (srfPrimaryContract.getPersistentObject() != null) {
            this.contract.setCategory(1);
			this.contract.setPrimaryContractID(srfPrimaryContract.getObjectID());
			Currency currency = ((Contract)srfPrimaryContract.getPersistentObject()).getCurrency();
			this.contract.setCurrency(currency);
			this.cmbCurrency.setSelectedItem(currency); 
            mapObjectToScreenComponentsTab(this.contract);
        }
    }

	protected void initializePriceSettingsTab() {
		flPriceIncreaseSettings = new JABSFaddingLabel();
		flPriceIncreaseSettings.setText(res.getString("lblPriceIncreaseSettings"));
		flPriceIndexCodes = new JABSFaddingLabel();
		flPriceIndexCodes.setText(res.getString("lblPriceIndexCodes"));
		lblStartDatePriceIncrease = new JLabel();
		lblStartDatePriceIncrease.setText(res.getString("lblStartDatePriceIncrease"));
		dfStartDatePriceIncrease = new JABSDateField();
		dfStartDatePriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// DateChangeListener copies the start date into the next scheduled increase while no
		// previous increase exists.
		dfStartDatePriceIncrease.addPropertyChangeListener(new DateChangeListener());
		dfStartDatePriceIncrease.setNotNull(true);
		lblStartDatePriceIncrease.setLabelFor(dfStartDatePriceIncrease);
		cbUpdateEvery = new JABSCheckBox();
		cbUpdateEvery.setText(res.getString("UpdateEvery_text"));
		// Ticking or clearing the box goes through updatePriceCheckboxChnaged, which moves the
		// spinner. The spinner listener in turn sets the box from whether the value is nonzero, so
		// the two stay consistent.
		cbUpdateEvery.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updatePriceCheckboxChnaged(cbUpdateEvery.isSelected());
			}
		});
		spUpdateEvery = new JABSSpinField();
		spUpdateEvery.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Range 0 to 99 months, where 0 means no periodic update.
		spUpdateEvery.setMinMaxValues(0, 99);
		spUpdateEvery.setSpinStep(DEFAULT_UPDATE_EVERY);
		spUpdateEvery.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
                // Once a previous increase exists (anything but the max-date marker), the next
                // scheduled increase is that date plus the interval in months; for example 6 gives
                // a date six months later.
                if (dfPreviousPriceIncrease != null && dfPreviousPriceIncrease.getSQLDate() != null && ABSUtil.compareSQLDates(dfPreviousPriceIncrease.getSQLDate(), ABSUtil.getABSMaxDate()) != 0) {
                    dfNextSchedulePriceIncrease.setDate(ABSUtil.getDatePlusMonths(dfPreviousPriceIncrease.getSQLDate(), spUpdateEvery.getIntValue()));
                }
				cbUpdateEvery.setSelected(spUpdateEvery.getIntValue() != 0);
				cbWarningPriceIncrease.setEnabled((spUpdateEvery.getIntValue() != 0) && isAddOrModifyMode());
			}
		});

		lblMonths4 = new JLabel();
		lblMonths4.setText(res.getString("lblMonths"));
		lblPreviousPriceIncrease = new JLabel();
		lblPreviousPriceIncrease.setText(res.getString("previousPriceIncrease_text"));
		dfPreviousPriceIncrease = new JABSDateField();
		dfPreviousPriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblPreviousPriceIncrease.setLabelFor(dfPreviousPriceIncrease);
		lblNextSchedulePriceIncrease = new JLabel();
		lblNextSchedulePriceIncrease.setText(res.getString("nextSchedulePriceIncrease_text"));
		dfNextSchedulePriceIncrease = new JABSDateField();
		dfNextSchedulePriceIncrease.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblNextSchedulePriceIncrease.setLabelFor(dfNextSchedulePriceIncrease);
		cbWarningPriceIncrease = new JABSCheckBox(res.getString("cbWarningPriceIncrease"));
		cbWarningPriceIncrease.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateWarnCheckboxChanged(cbWarningPriceIncrease.isSelected());
			}
		});
		spWarningPriceIncrease = new JABSSpinField();
		spWarningPriceIncrease.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Warning days range from 1 to 99.
		spWarningPriceIncrease.setMinMaxValues(1, 99);
		lblWarningPriceIncearseDays = new JLabel(res.getString("lblWarningPriceIncreaseDays"));
		lblContractAgreedPriceList = new JLabel();
		lblContractAgreedPriceList.setText(res.getString("lblContractAgreedPriceList"));
		lblContractNotAgreedPriceList = new JLabel();
		lblContractNotAgreedPriceList.setText(res.getString("lblContractNotAgreedPriceList"));
		cbAllowNotAgreedPriceLists = new JABSCheckBox(res.getString("cbAllowNotAgreedPriceLists"));
		cbAllowNotAgreedPriceLists.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cbAllowNotAgreedPriceLists.addActionListener(ev -> actionAllowNotAgreedPriceLists());
		cmbContractAgreedPriceList = PriceIndexComboBox
				.createComboBox((ArrayList<PriceIndex>) fixInfoComBo.get(6));
		cmbContractAgreedPriceList.setName("cmbContractAgreedPriceList");
		cmbContractAgreedPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// The agreed price index is required unless cancel mode was set before the form was built.
		cmbContractAgreedPriceList.setNotNull(!isCancelMode());
		cmbContractAgreedPriceList.getAccessibleContext()
				.setAccessibleName(res.getString("fillContractAgreedPriceList"));
		cmbContractNotAgreedPriceList = PriceIndexComboBox
				.createComboBox((ArrayList<PriceIndex>) fixInfoComBo.get(6));
		cmbContractNotAgreedPriceList.setName("cmbContractNotAgreedPriceList");
		cmbContractNotAgreedPriceList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbContractNotAgreedPriceList.getAccessibleContext()
				.setAccessibleName(res.getString("fillContractNotAgreedPriceList"));
		titlePriceCreation = new JABSFaddingLabel();
		titlePriceCreation.setText(res.getString("titlePriceCreation"));
		cbUseProdSizeSurchargePricing = new JABSCheckBox();
		cbUseProdSizeSurchargePricing.setText(res.getString("cbUseProdSizeSurchargePricing"));
		cbUseProdSizeSurchargePricing.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	}

	protected void initializeInUseByTab() {
		flInUseBy = new JABSFaddingLabel();
        flInUseBy.setText(res.getString("lblInUseBy"));
	}

	protected void initializeGeneralTab() {
		flContacts = new JABSFaddingLabel();
		flContacts.setText(res.getString("titleContacts"));
		lblSalesEmployee = new JLabel();
		lblSalesEmployee.setText(res.getString("lblSalesEmployee"));
		srfSalesEmployee = new JABSEmployeeSearchField("Contract");
		srfSalesEmployee.setFilterForActivePlantAndDialog(true);
		srfSalesEmployee.setChangeBackgroundColorOnInactive(true);
		srfSalesEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSalesEmployee.setLabelFor(srfSalesEmployee);
		cbCommisionPayableSales = new JABSCheckBox(res.getString("cbCommisionPayableSales"));
		cbCommisionPayableSales.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSalesEmployee2 = new JLabel();
		lblSalesEmployee2.setText(res.getString("lblSalesEmployee2"));
		srfSalesEmployee2 = new JABSEmployeeSearchField("Contract");
		srfSalesEmployee2.setFilterForActivePlantAndDialog(true);
		srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
		srfSalesEmployee2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSalesEmployee2.setLabelFor(srfSalesEmployee2);
		// The overridden setMaxValue rounds the limit to two decimals to match the two fraction
		// digits; for example 100 − 33.333 = 66.667 becomes Math.round(6666.7)/100.0 = 66.67.
		salesEmployee1Percentage = new JABSRealTextField() 
		{
            public void setMaxValue(double maxValue) {
                /* allow maxValue on 2 decimal points */ 
                super.setMaxValue(Math.round(maxValue *100)/100.0);
            }
        };
		salesEmployee1Percentage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		salesEmployee1Percentage.setName("salesEmployee1Percentage");
		salesEmployee1Percentage.setEnabled(false);
		salesEmployee1Percentage.setFractionDigits(2);
		salesEmployee1Percentage.setMaxValue(100);
		salesEmployee1Percentage.setMinValue(0); 

        // Same two-decimal rounding of the limit as the first percentage field.
        salesEmployee2Percentage = new JABSRealTextField() 
        {
            public void setMaxValue(double maxValue) {
                /* allow maxValue on 2 decimal points */ 
                super.setMaxValue(Math.round(maxValue *100)/100.0);
            }
        };
		salesEmployee2Percentage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        salesEmployee2Percentage.setName("salesEmployee2Percentage");
        salesEmployee2Percentage.setEnabled(false);
		salesEmployee2Percentage.setFractionDigits(2);
		salesEmployee2Percentage.setMaxValue(100);
        salesEmployee2Percentage.setMinValue(0);
        // Each percentage is tied to its employee field and capped by the other percentage's
        // value; see setDependent.
        setDependent(salesEmployee1Percentage, srfSalesEmployee, salesEmployee2Percentage);
        setDependent(salesEmployee2Percentage, srfSalesEmployee2, salesEmployee1Percentage);
        // One listener class serves both employee fields and both percentage fields and branches
        // on the event source.
        srfSalesEmployee.addPropertyChangeListener(new SalesEmployeeChangeListener()); 
        srfSalesEmployee2.addPropertyChangeListener(new SalesEmployeeChangeListener());
        salesEmployee1Percentage.addPropertyChangeListener(new SalesEmployeeChangeListener());
        salesEmployee2Percentage.addPropertyChangeListener(new SalesEmployeeChangeListener());
		percentageLabel1 = new JLabel("%");
		percentageLabel2 = new JLabel("%");
		percentageLabel1.setLabelFor(salesEmployee1Percentage);
		percentageLabel2.setLabelFor(salesEmployee2Percentage);

        lblAccountManager = new JLabel();
        lblAccountManager.setText(res.getString("lblAccountManager"));
		srfAccountManager = new JABSEmployeeSearchField("Contract");
		srfAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfAccountManager.setFilterForActivePlantAndDialog(true);
		srfAccountManager.setChangeBackgroundColorOnInactive(true);
		lblAccountManager.setLabelFor(srfAccountManager);
		lblSalesLead = new JLabel();
		lblSalesLead.setText(res.getString("lblSalesLead"));
		srfSalesLeadEmployee = new JABSEmployeeSearchField("");
		srfSalesLeadEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Unlike the other three employee fields, the sales lead search gets plant search type 2
		// and the active-only and all-plants filters.
		srfSalesLeadEmployee.setDefaultPlantSearchType(2);
		srfSalesLeadEmployee.setFilterForActiveOnly(true);
		srfSalesLeadEmployee.setFilterForAllPlants(true);
		srfSalesLeadEmployee.setChangeBackgroundColorOnInactive(true);
		srfSalesLeadEmployee.setName("srfSalesLead");
		lblSalesLead.setLabelFor(srfSalesLeadEmployee);
		cbCommisionPayableAccMgr = new JABSCheckBox(res.getString("cbCommisionPayableAccMgr"));
		cbCommisionPayableAccMgr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblContactPerson = new JLabel();
		lblContactPerson.setText(res.getString("lblContactPerson"));
		cmbContactPerson = ContactPersonComboBox.createComboBox(true);
		cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbContactPerson.setOptimiseCombo(false);
		cmbContactPerson.setHighlightUnavailableObject(true);
		lblContactPerson.setLabelFor(cmbContactPerson);

		lblContactPerson2 = new JLabel();
		lblContactPerson2.setText(res.getString("lblContactPerson"));
		txtContactPersonName = new JABSStringTextField();
		txtContactPersonName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContactPerson2.setLabelFor(txtContactPersonName);
		flPurchaseOrder = new JABSFaddingLabel();
		flPurchaseOrder.setText(res.getString("titlePurchaseOrders"));
		// Without the PO module the single PO fields are built; with it only the PO type combo,
		// whose options depend on the USPS module.
		if (!hasContractPO) {
			lblPurchaseOrder = new JLabel();
			lblPurchaseOrder.setText(res.getString("lblPurchaseOrderNumber"));
			txtPurchaseOrder = new JABSStringTextField();
			txtPurchaseOrder.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPurchaseOrder.setLabelFor(txtPurchaseOrder);
			lblPurchaseOrderValue = new JLabel();
			lblPurchaseOrderValue.setText(res.getString("lblPurchaseOrderValue"));
			txtPurchaseOrderValue = new JABSNumberTextField();
			txtPurchaseOrderValue.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPurchaseOrderValue.setLabelFor(txtPurchaseOrderValue);
			lblPurchaseOrderExpirationDate = new JLabel();
			lblPurchaseOrderExpirationDate.setText(res.getString("lblPurchaseOrderExpirationDate"));
			dfPurchaseOrderExpirationDate = new JABSDateField();
			dfPurchaseOrderExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPurchaseOrderExpirationDate.setLabelFor(dfPurchaseOrderExpirationDate);
			lblEstimatedweeklysales = new JLabel();
			lblEstimatedweeklysales.setText(res.getString("lblEstimatedweeklysales"));
			spEstimatedweeklysales = new JABSNumberTextField();
			spEstimatedweeklysales.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
			lblEstimatedweeklysales.setLabelFor(spEstimatedweeklysales);
		} else {
			lblPurchaseOrderType = new JLabel();
			lblPurchaseOrderType.setText(res.getString("lblPurchaseOrderType"));
			cmbPurchaseOrderType = new ContractPurchaseOrderTypeRBBtnGroupModel(hasUSPS).createComboBox();
			cmbPurchaseOrderType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbPurchaseOrderType.setName("cmbPurchaseOrderType");
			lblPurchaseOrderType.setLabelFor(cmbPurchaseOrderType);
		}

		// If a customer is already selected, the contact combo is filled from its contact persons
		// and disabled when there are none.
		if (srfCustomer.getSelectedCustomer() != null) {
			if (isAddOrModifyMode()) {
				cmbContactPerson.setEnabled(true);
			}

			cmbContactPerson.refresh(srfCustomer.getSelectedCustomer().getID(), true);

			if (cmbContactPerson.getItemCount() == 0) {
				cmbContactPerson.setEnabled(false);
			}
		}

		// The miscellaneous section exists only with the brand or QM module; each checkbox
		// rebuilds its tab when clicked.
		if (hasContractManagementBrand || hasContractQM) {
			flMiscellaneous = new JABSFaddingLabel();
			flMiscellaneous.setText(res.getString("titleMiscellaneous"));

			if (hasContractManagementBrand) {
				cbBranded = new JABSCheckBox();
				cbBranded.setName("cbBranded");
				cbBranded.setText(res.getString("cbBranded"));
				cbBranded.addActionListener(ev -> mapBrandTab());
			}
            if (hasContractQM) {
                cbQM = new JABSCheckBox();
                cbQM.setName("cbQM");
                cbQM.setText(res.getString("cbQM"));
                cbQM.addActionListener(ev -> mapQMTab());
            }
		}
	}

	// Modes 1 and 2 count as add-or-modify for every editability check that calls this.
	protected boolean isAddOrModifyMode() {
		return getMode() == 2 || getMode() == 1;
	}

	protected void createTabs() {
		tabValidity = new ContractValidityPanel(new BorderLayout(), this);
        tabValidityForRsc = new ContractValidityRouteServiceContractPanel(new BorderLayout(), this);
		tabPriceSettings = new JPanel(new BorderLayout());
		tabComponents = new JPanel(new BorderLayout());
		tabGeneral = new JPanel(new BorderLayout());
		tabAmendments = new JPanel(new BorderLayout());
		tabRemark = new JPanel(new BorderLayout());
	}
	
    // Both validity panels go into one CardLayout, which actionCategory flips. The card panel is
    // first placed in this form's center; buildTabbedPane later adds it to the validity tab, and
    // Swing then takes it out of its first parent.
    protected void initializeValidityCard() {
        this.cardPanelValidity = new JPanel();
        this.validityCardLayout = new CardLayout();
        this.cardPanelValidity.setLayout(validityCardLayout);
        // Add card
        this.cardPanelValidity.add(this.tabValidityForRsc, ROUTE_SERVICE_CONTRACT_LAYOUT);
        this.cardPanelValidity.add(this.tabValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
        this.setLayout(new BorderLayout());
        add(this.cardPanelValidity, BorderLayout.CENTER);
        this.validityCardLayout.show(this.cardPanelValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
    }

	// Each table's setAccessLevel override forces level 1 while this form is in mode 3, whatever
	// level is passed; the PO and price-list tables also refresh their toolbars. The plants table
	// exists only with the route assistant module and has no override. The brand and QM tables
	// exist only with their modules.
	protected void initializeTables() {
		contractPurchaseOrdersTable = new ContractPurchaseOrdersTable(this) {
			@Override
			public void setAccessLevel(int accessLevel) {
				int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
				super.setAccessLevel(level);
				refreshToolbar();
			}
		};
		contractPriceListTable = new ContractPricelistTable(this) {
			@Override
			public void setAccessLevel(int accessLevel) {
				int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
				super.setAccessLevel(level);
				refreshToolbar();
			}
		};
		contractPriceListTable.setPLAuth(hasPLAuth, userUserGroup);
		contractAmendmentsTable = new ContractAmendmentsTable(this) {
			@Override
			public void setAccessLevel(int accessLevel) {
				int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
				super.setAccessLevel(level);
			}
		};
		contractCustomersTable = new ContractCustomersTable(this) {
            @Override
            public void setAccessLevel(int accessLevel) {
                int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
                super.setAccessLevel(level);
            }
        };
		contractInUseByTable = new ContractInUseByTable(this) {
			@Override
			public void setAccessLevel(int accessLevel) {
				int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
				super.setAccessLevel(level);
			}
		};
		if (hasRouteAssistantContract) {
			contractPlantsTable = new ContractPlantsTable(this); 
		}
		contractSecondaryContractsTable = new ContractSecondaryContractsTable(this) {
			@Override
			public void setAccessLevel(int accessLevel) {
				int level = accessLevel;
				if (getParentPresentationObject() != null
						&& getParentPresentationObject().getMode() == 3) {
					level = 1;
				}
				super.setAccessLevel(level);
			}
		};
		if (hasContractManagementBrand) {
			contractBrandTable = new ContractBrandTable(this) {
				@Override
				public void setAccessLevel(int accessLevel) {
					int level = accessLevel;
					if (getParentPresentationObject() != null
							&& getParentPresentationObject().getMode() == 3) {
						level = 1;
					}
					super.setAccessLevel(level);
				}
			};
		}
        if (hasContractQM) {
            contractQMTable = new ContractQMTable(this) {
                @Override
                public void setAccessLevel(int accessLevel) {
                    int level = accessLevel;
                    if (getParentPresentationObject() != null
							&& getParentPresentationObject().getMode() == 3) {
						level = 1;
					}
                    super.setAccessLevel(level);
                }
            };  
        }
	}

	// Builds the compliancy controls and one button per contract component; each button opens the
	// components dialog at the number it passes.
	protected void initializeComponentsTab() {
		flComponents = new JABSFaddingLabel();
		flComponents.setText(res.getString("flComponents"));
		lblCompliancy = new JLabel(res.getString("lblCompliancy"));
		lblCompliancy.setName("lblCompliancy");
		btnLoadCompliancy = new JABSButton();
		btnLoadCompliancy.setEnabled(false);
		btnLoadCompliancy
				.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RefreshGrid.gif"));
		btnLoadCompliancy.setText(res.getString("btnCompliancyButton"));
		btnLoadCompliancy.setName("btnLoadCompliancy");
		btnLoadCompliancy.setPreferredSize(new java.awt.Dimension(140, 25));
		btnLoadCompliancy.addActionListener(ev -> actionLoadCompliancy());
		lblCompliancy.setLabelFor(btnLoadCompliancy);
		lblTemplate = new JLabel(res.getString("lblTemplate"));
		lblTemplate.setName("lblTemplate");
		cmbTemplate = CompliancyTemplateComboBox.createComboBox(true);
		cmbTemplate.setName("cmbTemplate");
		cmbTemplate.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		// Both the action and the item listener keep the apply button in step with whether a
		// template is selected.
		cmbTemplate.addActionListener(
				ev -> btnApplyTemplate.setEnabled(cmbTemplate.getSelectedItem() != null));
		cmbTemplate.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				btnApplyTemplate.setEnabled(cmbTemplate.getSelectedItem() != null);
			}
		});

		lblTemplate.setLabelFor(cmbTemplate);
		btnApplyTemplate = new JABSButton();
		btnApplyTemplate.setEnabled(false);
		btnApplyTemplate.setText(res.getString("btnApplyTemplate"));
		btnApplyTemplate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Yes.gif"));
		btnApplyTemplate.setName("btnApplyTemplate");
		btnApplyTemplate.setPreferredSize(new java.awt.Dimension(180, 25));
		// Applying stores the template on the server and reloads the compliancy data. If the
		// template has non-contract suggested rules, the maintained-by controls are unlocked, and
		// validateObject then requires a user group.
		btnApplyTemplate.addActionListener(ev -> {
			actionApplyTemplate();
			actionLoadCompliancy();
			try {
				if (isCompliancyTemplateMaintainedByUserGroup()) {
					cbOnlyMaintained.setEnabled(true);
					cmbUserGroup.setEnabled(true);
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		});

		flContractComponents = new JABSFaddingLabel();
		flContractComponents.setText(res.getString("flContractComponents"));
		btnGarments = new JABSButton();
		btnGarments.setText(
				"<html><center>" + res.getString("lblProductSettings") + "</center></html>");
		btnGarments.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnGarments.setHorizontalTextPosition(SwingConstants.CENTER);
		
		btnGarments.setName("btnGarments");
		btnGarments.setPreferredSize(new java.awt.Dimension(120, 90));
		btnGarments.addActionListener(ev -> actionOpenContractComponent(2));
		
		btnEmblemTemplates = new JABSButton();
		btnEmblemTemplates.setText(
				"<html><center>" + res.getString("lblEmblemTemplates") + "</center></html>");
		btnEmblemTemplates.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnEmblemTemplates.setHorizontalTextPosition(SwingConstants.CENTER);
		btnEmblemTemplates.setName("btnEmblemTemplates");
		btnEmblemTemplates.setPreferredSize(new java.awt.Dimension(120, 90));
		btnEmblemTemplates
				.addActionListener(ev -> actionOpenContractComponent(14));
		
		btnWearerFunctions = new JABSButton();
		btnWearerFunctions.setText(
				"<html><center>" + res.getString("lblWearerFunctions") + "</center></html>");
		btnWearerFunctions.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnWearerFunctions.setHorizontalTextPosition(SwingConstants.CENTER);
		btnWearerFunctions.setName("btnWearerFunctions");
		btnWearerFunctions.setPreferredSize(new java.awt.Dimension(120, 90));
		btnWearerFunctions
				.addActionListener(ev -> actionOpenContractComponent(15));
		
		btnInvoicing = new JABSButton();
		btnInvoicing.setText(res.getString("lblInvoicing"));
		btnInvoicing.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnInvoicing.setHorizontalTextPosition(SwingConstants.CENTER);
		btnInvoicing.setName("btnInvoicing");
		btnInvoicing.setPreferredSize(new java.awt.Dimension(120, 90));
		// Reads ssBillingTab at click time: 1 opens component 12, any other value component 4.
		btnInvoicing.addActionListener(
				ev -> actionOpenContractComponent(ssBillingTab == 1 ? 12 : 4));
		
		btnPayment = new JABSButton();
		btnPayment.setText(res.getString("lblPayment"));
		btnPayment.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnPayment.setHorizontalTextPosition(SwingConstants.CENTER);
		btnPayment.setName("btnPayment");
		btnPayment.setPreferredSize(new java.awt.Dimension(120, 90));
		btnPayment.addActionListener(ev -> actionOpenContractComponent(7));
		
		btnMiscellaneous = new JABSButton();
		btnMiscellaneous.setText(res.getString("lblMiscellaneous"));
		btnMiscellaneous.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnMiscellaneous.setHorizontalTextPosition(SwingConstants.CENTER);
		btnMiscellaneous.setName("btnMiscellaneous");
		btnMiscellaneous.setPreferredSize(new java.awt.Dimension(120, 90));
		btnMiscellaneous
				.addActionListener(ev -> actionOpenContractComponent(13));
		
		btnProducts = new JABSButton();
		btnProducts.setText(res.getString("lblProducts"));
		btnProducts.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnProducts.setHorizontalTextPosition(SwingConstants.CENTER);
		btnProducts.setName("btnProducts");
		btnProducts.setPreferredSize(new java.awt.Dimension(120, 90));
		btnProducts.addActionListener(ev -> actionOpenContractComponent(9));
        
		this.btnQuantityControl = new JABSButton();
		this.btnQuantityControl.setText("<html><center>"
				+ res.getString("lblQuantityControl") + "</center></html>");
		this.btnQuantityControl.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.btnQuantityControl.setHorizontalTextPosition(SwingConstants.CENTER);
		this.btnQuantityControl.setName("btnQuantityControl");
		this.btnQuantityControl.setPreferredSize(new Dimension(120, 90));
		this.btnQuantityControl.addActionListener(
				ev -> actionOpenContractComponent(16));
	}

	// The document path and URL fields each drive an open button that is enabled only while its
	// field has text; the buttons use the browser path from MainFrame.
	protected void initializeAmendmentsTab() {
		flAmendments = new JABSFaddingLabel();
		flAmendments.setText(res.getString("lblAmendments"));
		lblContractDocument = new JLabel();
		lblContractDocument.setText(res.getString("lblContractDocument"));
		txtContractDocument = new JABSStringTextField();
		txtContractDocument.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtContractDocument.setEditable(true);
		lblContractDocument.setLabelFor(txtContractDocument);
		txtContractDocument.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGo, txtContractDocument);
			}

			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGo, txtContractDocument);
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGo, txtContractDocument);
			}
		});
		btnOpen = new ABSFileChooserButton(true);
		btnOpen.setNoFilter();
		btnOpen.setStartedLocation("" + File.separatorChar);
		
		btnOpen.setSyncronizeTextField(txtContractDocument);
		
		
		btnOpen.setPreferredSize(new java.awt.Dimension(19, 19));
		btnOpen.setSyncronizeTextField(txtContractDocument);
		btnOpen.addActionListener(ev -> openFile());
		btnGo = new JABSOpenButton(MainFrame.getBrowserPath());
		btnGo.setPreferredSize(new java.awt.Dimension(19, 19));
		btnGo.setTextFieldForFile(txtContractDocument);
		changeButtonStateIfTextAvailable(btnGo, txtContractDocument);

		lblContractDocumentURL = new JLabel();
		lblContractDocumentURL.setText(res.getString("lblDocumentURL"));
		txtContractDocumentURL = new JABSStringTextField();
		txtContractDocumentURL.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Whether the URL field is editable depends on the mode when the form is built.
		txtContractDocumentURL.setEditable(getMode() == 1 || getMode() == 2);
		lblContractDocumentURL.setLabelFor(txtContractDocumentURL);
		txtContractDocumentURL.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGoURL, txtContractDocumentURL);
			}

			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGoURL, txtContractDocumentURL);
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
				changeButtonStateIfTextAvailable(btnGoURL, txtContractDocumentURL);
			}
		});
		btnGoURL = new JABSOpenButton(MainFrame.getBrowserPath());
		btnGoURL.setPreferredSize(new java.awt.Dimension(19, 19));
		btnGoURL.setTextFieldForFile(txtContractDocumentURL);
		changeButtonStateIfTextAvailable(btnGoURL, txtContractDocumentURL);
	}

	// A remark is limited to 300 characters over 13 lines.
	protected void initializeRemarksTab() {
		flRemarks = new JABSFaddingLabel();
		flRemarks.setText(res.getString("lblRemarks"));
		lblRemark = new JLabel();
		lblRemark.setText("Remark");
		txtRemark = new JABSTextArea();
		txtRemark.setPreferredSize(new java.awt.Dimension(300, 200));
		txtRemark.setMaxLines(13);
		txtRemark.setRows(13);
		txtRemark.setNoOfChars(300);
		lblRemark.setLabelFor(txtRemark);
	}
    
    // Shows the route-service validity card for category 4 and the general card otherwise. With
    // contract management, category 4 hides the invoicing, payment and quantity-control buttons.
    // In mode 1 it also resets the owner options and tabs. Category 4 selects owner 5 and the
    // service tabs, category 1 selects owner 4, category 3 gets the secondary contracts tab back,
    // and other categories leave it removed.
    private void actionCategory() {
		if (this.cmbCategory.getSelectedOption() == 4) {
            this.validityCardLayout.show(this.cardPanelValidity, ROUTE_SERVICE_CONTRACT_LAYOUT);
        }
        else {
            this.validityCardLayout.show(this.cardPanelValidity, OTHER_CATEGORIES_CONTRACT_LAYOUT);
        }
		if (hasContractManagement) {
			btnInvoicing.setVisible(this.cmbCategory.getSelectedOption() != 4);
			btnPayment.setVisible(this.cmbCategory.getSelectedOption() != 4);
            btnQuantityControl.setVisible(this.cmbCategory.getSelectedOption() != 4);
		}
		if (getMode() == 1) {
			setOwnerOptionsVisibility(this.cmbCategory.getSelectedOption());
			remove(Tab.SECONDARYCONTRACTS);
			if (this.cmbCategory.getSelectedOption() == 4) { 
				this.cmbOwner.setSelectedOption(5);
				setTabsForServiceCategory(true);
			}
			else if (this.cmbCategory.getSelectedOption() == 1) {
				this.cmbOwner.setSelectedOption(4);
				actionOwnerSelected(4);
				setTabsForServiceCategory(false);
			}
			else if (this.cmbCategory.getSelectedOption() == 3) {
				setTabsForServiceCategory(false);
				add(Tab.SECONDARYCONTRACTS, this.contractSecondaryContractsTable);
			}
            else {
				setTabsForServiceCategory(false);
			}
		}
	}

	// Only in mode 1: a chosen master agreement fills both validity panels and sets
	// areFieldsChangedForMasterAgreement, and clearing it restores both panels' defaults.
	private void actionMasterAgreement() {
		if (this.srfMasterAgreement.getPersistentObject() != null && getMode() == 1) {
			MasterAgreement ma = (MasterAgreement) this.srfMasterAgreement.getPersistentObject();
			tabValidity.updateFields(ma);
            tabValidityForRsc.updateFields(ma);
			this.areFieldsChangedForMasterAgreement = true;
		} else if (this.srfMasterAgreement.getPersistentObject() == null && getMode() == 1) {
			tabValidity.refreshFieldValuesToDefault();
            tabValidityForRsc.refreshFieldValuesToDefault();
		}
	}

	// Ticking enables the not-agreed price index and makes it required. Unticking also empties it,
	// except while the price-list table is not built yet, when the method returns before that
	// step.
	private void actionAllowNotAgreedPriceLists() {
		final boolean allowNotAgreedPriceLists = cbAllowNotAgreedPriceLists.isSelected();
		cmbContractNotAgreedPriceList.setEnabled(allowNotAgreedPriceLists);
		cmbContractNotAgreedPriceList.setNotNull(allowNotAgreedPriceLists);
        if (contractPriceListTable == null || contractPriceListTable.btnAddPriceList == null) {
            return;
        }
        contractPriceListTable.btnAddPriceList.setEnabled((allowNotAgreedPriceLists && hasPLAuth && getMode() != 3 && getAccessLevel() == 0));
		if (!cbAllowNotAgreedPriceLists.isSelected()) {
			cmbContractNotAgreedPriceList.setSelectedItem(null);
		}
	}

	// Applies the selected template on the server, reloads the compliancy list, records the
	// template on the contract and enables the component buttons. Needs a template selected, which
	// the apply button's enablement ensures. An error is logged and skips the remaining steps.
	protected void actionApplyTemplate() {
		try {
			((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.applyCompliancyTemplateToContract(getObject().getID(),
							((CompliancyTemplate) this.cmbTemplate.getSelectedItem()).getID());
			this.contractCompliancyList = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.getAllContractCompliancyForContract(getObject().getID());
			((Contract) getObject()).setCompliancyTemplate((CompliancyTemplate) this.cmbTemplate.getSelectedItem());
			enableDisableContractComponentsButtons(true);
			this.contract.setCompliancyTemplate((CompliancyTemplate) this.cmbTemplate.getSelectedItem());
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	// Opens the components dialog at one component, reusing the dialog unless the category calls
	// for the other type (route-service for category 4). In mode 2, a secondary contract gets
	// disableComponentsExceptFlaggedComponents and a static one disableFlaggedComponents. Mode 3
	// forces access level 1 and no delegate. In other modes the delegate is attached only after
	// compliancy has been loaded, as the load button's label records. Errors show a dialog, and
	// the wait cursor is always restored.
	protected void actionOpenContractComponent(int component) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			AbsTreeDialogListBuilder.TreeDialogType treeDialogType = this.cmbCategory.getSelectedOption() == 4 ? AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS_ROUTE_SERVICE : AbsTreeDialogListBuilder.TreeDialogType.CONTRACT_COMPONENTS;
			if (this.dlgContractComponents == null || this.dlgContractComponents.getDialogType() != treeDialogType) {
				this.dlgContractComponents = new ABSCompliancyTreeDialog(getParentFrame(), getAccessLevel(), treeDialogType); 
				this.dlgContractComponents.setTitleDialog(res.getString("titleContractComponents"));
			}
			this.dlgContractComponents.setParentPresentationObject(this);
			if (getMode() == 2 && this.contract != null) {
				if (this.contract.isSecondary()) {
					this.dlgContractComponents.disableComponentsExceptFlaggedComponents();
				}
				else if (this.contract.isStatic()) {
					this.dlgContractComponents.disableFlaggedComponents();
				}
			}
			this.dlgContractComponents.setParentObject(getCurrentObject());
			if (getMode() == 3) {
				this.dlgContractComponents.setAccessLevel(1);
				this.dlgContractComponents.setMode(3);
				this.dlgContractComponents.setCompliancyDelegate(null);
			}
			if (getMode() != 3 && this.btnLoadCompliancy.getText().equals(res.getString("btnCompliancyButton2"))) {
				this.dlgContractComponents.setCompliancyDelegate(this.compliancyDelegate);
			}
			this.dlgContractComponents.setDefaultOpenDialog(component);
			this.dlgContractComponents.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	// Made only with contract management; setGeneralButtonsList receives the component buttons
	// under integer keys.
	private void initCompliancyDelegate() {
		if (!hasContractManagement) {
			return;
		}
		
		this.compliancyDelegate = new CompliancyDelegate();		
		
		Map<Integer, JABSButton> list = new HashMap<>();
		list.put(1, this.btnGarments);
		list.put(14, this.btnEmblemTemplates);
		list.put(15, this.btnWearerFunctions);
		list.put(3, this.btnInvoicing);
		list.put(7, this.btnPayment);
		list.put(13, this.btnMiscellaneous);
		list.put(9, this.btnProducts);
		list.put(16, this.btnQuantityControl);
		this.compliancyDelegate.setGeneralButtonsList(list);
		
	}

	// Loads the contract's customers with their compliancy data and gives them, with the current
	// rule list, to the delegate. The dialog then recalculates its general buttons. The load
	// button switches to the "btnCompliancyButton2" label, which reloadCompliancyTemplate and
	// actionOpenContractComponent read as the loaded flag, and which
	// mapObjectToScreenComponentsTab resets in mode 3. A dialog created here uses the default
	// type.
	protected void actionLoadCompliancy() {
		try {
			List<DTOCustomerContractCompliancy> customersList = ((ProxyAppServer) ProxyAppServer.getInstance()).getCustomerMgr()
					.getAllCustomersForContract(getObject().getID());
			this.btnLoadCompliancy.setText(res.getString("btnCompliancyButton2"));
			this.compliancyDelegate.setContractCompliancyList(this.contractCompliancyList);
			this.compliancyDelegate.setData(customersList);
			if (this.dlgContractComponents == null) {
				this.dlgContractComponents = new ABSCompliancyTreeDialog(getParentFrame(), getAccessLevel());
				this.dlgContractComponents.setTitleDialog(res.getString("titleContractComponents"));
			}
			this.dlgContractComponents.setParentPresentationObject(this);
			this.dlgContractComponents.setParentObject(getCurrentObject());
			this.dlgContractComponents.setCompliancyDelegate(this.compliancyDelegate);
			this.dlgContractComponents.refreshAndCalculateCompliencyForGeneralButtons();
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	// Reloads only when compliancy was loaded before, as shown by the button label.
	public void reloadCompliancyTemplate() {
		if (this.btnLoadCompliancy.getText().equals(res.getString("btnCompliancyButton2"))) {
			actionLoadCompliancy();
		}
	}

    /**
     * Loads the resources and builds the form.
     */
    protected void jbInit() {
		// The bundle is loaded once; every initializer reads its strings from it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Contract_Res");
		}
		initialize();
		jbInitHeader();
		jbInitTabs();
		buildTabbedPane();
    }

	// Adds the fixed tabs in enum order, subject to module flags; the secondary contracts, brand
	// and QM tabs are added later by the map*Tab methods. The delegate is created here, after
	// initialize has made the component buttons it receives. The header goes north and the tab
	// pane in the center.
	protected void buildTabbedPane() {
		tabbedPane = new JTabbedPane();
		add(Tab.VALIDITY, cardPanelValidity);
		add(Tab.PRICESETTINGS, tabPriceSettings);
		add(Tab.GENERAL, tabGeneral);
		if (hasContractManagement) {
			add(Tab.COMPONENTS, tabComponents);
		}
		if (hasContractPO) {
			add(Tab.PURCHASEORDERS, contractPurchaseOrdersTable);
		}
		add(Tab.INUSEBY, contractInUseByTable);
		add(Tab.PRICELIST, contractPriceListTable);
		if (hasRouteAssistantContract) {
			add(Tab.PLANTS, contractPlantsTable);
		}
		if (hasContractManagement) {
			add(Tab.CUSTOMERS, contractCustomersTable);
		}
		add(Tab.REMARK, tabRemark);
		add(Tab.AMENDMENTS, tabAmendments);
		if (hasFlexFields) {
			JPanel p = this.jFlexComponent.initialize();
			if (p != null) {
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(p, BorderLayout.NORTH);
				add(Tab.FLEXFIELDS, panel);
			}
		}
		
		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new BorderLayout());
		panelDummy.add(ph, BorderLayout.NORTH);
		initCompliancyDelegate();
		this.setLayout(new BorderLayout());
		this.add(panelDummy, BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);
	}

    protected void jbInitTabs() {
		tabValidity.jbInitTabValidity();
        tabValidityForRsc.jbInitTabValidity();
		int line = 1;
		// The price settings grid returns its next free row, and the components grid starts at
		// that row.
		line = jbInitPriceSettingsTab(line);
		jbInitComponentsTab(line);
		jbInitGeneralTab();
		jbInitAmendmentsTab();
        jbInitRemarkTab();
    }

    protected void jbInitRemarkTab() {
		int line = 1;
        ABSGridBagPanel panelRemark = new ABSGridBagPanel();
        tabRemark.add(panelRemark, BorderLayout.NORTH); 
		panelRemark.addFilledComponent(flRemarks, line++, 1, 4, 1, 2);
		panelRemark.addFilledComponent(txtRemark, line, 1,  4, 1, 1);
    }

    // The path row holds the file chooser and open buttons, the URL row its own open button, and
    // the amendments table fills the rest.
    protected void jbInitAmendmentsTab() {
		int line = 1;
		ABSGridBagPanel panelAmendments = new ABSGridBagPanel();
		tabAmendments.add(panelAmendments, BorderLayout.CENTER);
		panelAmendments.addComponent(lblContractDocument, line, 1);
		panelAmendments.addFilledComponent(txtContractDocument, line, 2, 2, 1, 2);
		btnOpen.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/RptOpen.gif"));
		btnGo.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
		panelAmendments.addComponent(btnOpen, line, 4, 1, 1);
		panelAmendments.addComponent(btnGo, line++, 5, 1, 1);
		panelAmendments.addComponent(lblContractDocumentURL, line, 1);
		panelAmendments.addFilledComponent(txtContractDocumentURL, line, 2, 2, 1, 2);
		btnGoURL.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
		panelAmendments.addComponent(btnGoURL, line++, 4, 1, 1);
		panelAmendments.addFilledComponent(contractAmendmentsTable, line++, 1, 5, 2, 1);
    }

    // Rows are built top-down, with line advanced after each full row; the PO rows depend on the
    // PO module and the miscellaneous rows on the brand and QM modules.
    protected void jbInitGeneralTab() {
		int line = 1;
		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		tabGeneral.add(panelGeneral, BorderLayout.NORTH);
		panelGeneral.addFilledComponent(flContacts, line++, 1, 10, 1, 2);
		panelGeneral.addComponent(lblSalesEmployee, line, 1, 1, 1);
		panelGeneral.addComponent(srfSalesEmployee, line, 2, 1, 1);
		panelGeneral.addComponent(salesEmployee1Percentage, line, 3, 1, 1);
        panelGeneral.addComponent(cbCommisionPayableSales, line, 5, 1, 1);
		panelGeneral.addComponent(percentageLabel1, line, 4, 1, 1);
		panelGeneral.addComponent(lblSalesEmployee2, line, 6, 1, 1);
		panelGeneral.addComponent(srfSalesEmployee2, line, 7, 1, 1);
		panelGeneral.addComponent(salesEmployee2Percentage, line, 8, 1, 1);
		panelGeneral.addComponent(percentageLabel2, line++, 9, 1, 1);
		
		panelGeneral.addComponent(lblAccountManager, line, 1, 1, 1);
		panelGeneral.addComponent(srfAccountManager, line, 2, 2, 1);
		panelGeneral.addComponent(cbCommisionPayableAccMgr, line++, 4);
		panelGeneral.addComponent(lblSalesLead, line, 1);
		panelGeneral.addComponent(srfSalesLeadEmployee, line++, 2);
		panelGeneral.addComponent(lblContactPerson, line, 1);
		panelGeneral.addComponent(cmbContactPerson, line++, 2);
		panelGeneral.addComponent(lblContactPerson2, line, 1);
		panelGeneral.addComponent(txtContactPersonName, line++, 2);
		panelGeneral.addFilledComponent(flPurchaseOrder, line++, 1, 10, 1, 2);
		if (!hasContractPO) {
			panelGeneral.addComponent(lblPurchaseOrder, line, 1);
			panelGeneral.addComponent(txtPurchaseOrder, line, 2);
			panelGeneral.addComponent(new JLabel(), line, 3, 1, 1);
			panelGeneral.addComponent(lblPurchaseOrderExpirationDate, line, 4);
			panelGeneral.addComponent(dfPurchaseOrderExpirationDate, line, 5);
			panelGeneral.addFilledComponent(new JLabel(), line++, 1, 10, 1, 2);
			panelGeneral.addComponent(lblPurchaseOrderValue, line, 1);
			panelGeneral.addComponent(txtPurchaseOrderValue, line, 2);
			panelGeneral.addComponent(lblEstimatedweeklysales, line, 4);
			panelGeneral.addComponent(spEstimatedweeklysales, line++, 5);
		} else {
			panelGeneral.addComponent(lblPurchaseOrderType, line, 1);
			panelGeneral.addComponent(cmbPurchaseOrderType, line++, 2);
		}
		
		if (hasContractManagementBrand || hasContractQM) {
			panelGeneral.addFilledComponent(flMiscellaneous, line++, 1, 10, 1, 2);
			
			if (hasContractManagementBrand) {
				panelGeneral.addComponent(cbBranded, line++, 1);
			}
			if (hasContractQM) {
				panelGeneral.addComponent(cbQM, line++, 1);
			}
		}
	}
    
    protected void jbInitComponentsTab(int line) {
		ABSGridBagPanel panelComponents = new ABSGridBagPanel();
		tabComponents.add(panelComponents, BorderLayout.NORTH);
		panelComponents.addFilledComponent(flComponents, line++, 1, 4, 1, 2);
		panelComponents.addComponent(lblCompliancy, line, 1);
		panelComponents.addComponent(btnLoadCompliancy, line++, 2);
		panelComponents.addComponent(lblTemplate, line, 1);
		panelComponents.addComponent(cmbTemplate, line, 2, 2, 1);
		panelComponents.addComponent(btnApplyTemplate, line++, 4, 1, 1);
		
		panelComponents.addFilledComponent(flContractComponents, line++, 1, 4, 1, 2);
		
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.add(btnGarments);
		buttonsPanel.add(btnEmblemTemplates);
		buttonsPanel.add(btnWearerFunctions);
		buttonsPanel.add(btnInvoicing);
		buttonsPanel.add(btnPayment);
		buttonsPanel.add(btnMiscellaneous);
		buttonsPanel.add(btnProducts);
		buttonsPanel.add(btnQuantityControl);
		panelComponents.addFilledComponent(buttonsPanel, line++, 1, 4, 1, 2);
    }
    
    protected int jbInitPriceSettingsTab(int line) { 
		ABSGridBagPanel panelPriceSettings = new ABSGridBagPanel();
		tabPriceSettings.add(panelPriceSettings, BorderLayout.NORTH);
		panelPriceSettings.addFilledComponent(flPriceIncreaseSettings, line, 1, 3, 1, 2);
		panelPriceSettings.addFilledComponent(flPriceIndexCodes, line++, 4, 3, 1,
				2);
		panelPriceSettings.addComponent(lblStartDatePriceIncrease, line, 1);
		panelPriceSettings.addComponent(dfStartDatePriceIncrease, line, 2, 2, 1);
		panelPriceSettings.addComponent(lblContractAgreedPriceList, line, 5);
		panelPriceSettings.addComponent(cmbContractAgreedPriceList, line++, 6);
		panelPriceSettings.addComponent(cbUpdateEvery, line, 1);
		panelPriceSettings.addComponent(spUpdateEvery, line, 2);
		panelPriceSettings.addComponent(lblMonths4, line, 3);
		panelPriceSettings.addComponent(cbAllowNotAgreedPriceLists, line++, 5); 
		panelPriceSettings.addComponent(lblPreviousPriceIncrease, line, 1);
		panelPriceSettings.addComponent(dfPreviousPriceIncrease, line, 2, 2, 1);
        panelPriceSettings.addComponent(lblContractNotAgreedPriceList, line, 5);
        panelPriceSettings.addComponent(cmbContractNotAgreedPriceList, line++, 6);
		panelPriceSettings.addComponent(lblNextSchedulePriceIncrease, line, 1);
		panelPriceSettings.addComponent(dfNextSchedulePriceIncrease, line++, 2, 2, 1);
		panelPriceSettings.addComponent(cbWarningPriceIncrease, line, 1);
		panelPriceSettings.addComponent(spWarningPriceIncrease, line, 2);
		panelPriceSettings.addComponent(lblWarningPriceIncearseDays, line++, 3);
		if (hasChargeSpecialSize) {
			panelPriceSettings.addFilledComponent(titlePriceCreation, line++, 1, 3, 1, 2);
			panelPriceSettings.addComponent(cbUseProdSizeSurchargePricing, line++, 1);
		}
		return line;
	}

	// srfCustomer, srfPrimaryContract, srfMasterAgreement and srfOwner share the cell after the
	// owner combo; actionOwnerSelected decides which one is visible.
	protected void jbInitHeader() {
    	ph = new ABSGridBagPanel();
		int line = 1;
		int posInLine = 1;

		ph.addComponent(lblCode, line, posInLine++);
		ph.addComponent(srfContract, line, posInLine++);
		if (hasContractManagement) {
			ph.addComponent(cmbStatus, line, posInLine++);
			ph.addComponent(lblStatic, line, posInLine++);
		}
		ph.addAnchoredComponent(cbOnlyMaintained, line, posInLine++, GridBagConstraints.EAST);
		ph.addComponent(cmbUserGroup, line, posInLine++);
		line++;
		ph.addComponent(lblDescription, line, 1);
		ph.addFilledComponent(txtDescription, line, 2, 4, 1, 2);
		ph.addFilledComponent(new JLabel(), line, 6, 3, 1, 2);
		line++;
		if (hasContractManagement) {
			ph.addComponent(lblCategoryCurrency, line, 1);
			ph.addComponent(this.cmbCategory, line, 2);
			ph.addComponent(this.cmbCurrency, line, 3);
			ph.addComponent(lblContractType, line, 4);
			ph.addFilledComponent(cmbContractType, line, 5, 1, 1, 2);
			line++;
		} else {
			ph.addComponent(lblContractType, line, 1);
			ph.addFilledComponent(cmbContractType, line, 2, 4, 1, 2);
			line++;
		}
		ph.addComponent(lblOwner, line, 1);
		ph.addComponent(cmbOwner, line, 2);
		ph.addFilledComponent(srfCustomer, line, 3, 3, 1, 2);
		if (hasContractManagement) {
			ph.addFilledComponent(srfPrimaryContract, line, 3, 3, 1, 2);
			ph.addFilledComponent(srfMasterAgreement, line, 3, 3, 1, 2);
		}
		ph.addFilledComponent(srfOwner, line++, 3, 3, 1, 2);
    }

    // Runs the base checks, then the screen rules in order, returning false at the first hard
    // failure after showing a message; a missing start date or agreed price index fails without
    // one. An inactive contact person, missing price index history and a different master account
    // only warn. On the way it may align the object's timestamp and user ID with the server's
    // update info.
    protected boolean validateObject() {
		boolean bOk = super.validateObject();
		if (!bOk) {
			return bOk;
		}
		
		// A code is required; a blank field or "?" counts as missing.
		if (srfContract.getSelectedContract() == null || "".equals(srfContract.getText()) || "?".equals(srfContract.getText())) {
			JOptionPane.showMessageDialog(this, res.getString("fillCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		    return false;
		}
		
		// Contact Person Validation
		ContactPerson cp = (ContactPerson) cmbContactPerson.getSelectedItem();
		if (cp != null && !cp.isActive()) {
			JOptionPane.showMessageDialog(this, res.getString("msgPersonInactive"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
		
		if (txtDescription.getText().equals("")) {
			JOptionPane.showMessageDialog(this, res.getString("fillDescription"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		    return false; 
		}
		if (cmbOwner.getSelectedOption() == 1 && srfCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("fillCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		    return false; 
		}
        if (cmbOwner.getSelectedOption() == 2 && !this.srfOwner.couldSave()) {
		    return false;
		}

		if (this.cmbCategory != null && this.cmbCategory.getSelectedOption() == 4) {
			if (!tabValidityForRsc.validateTabFields()) {
				return false;
			}
		} else if (!tabValidity.validateTabFields()) {
			return false;
		}
		// Outside cancel mode, a failing end-date check blocks only when CONTRACTENDDATECONTROL is
		// 0, and an end date before the start date always blocks.
		if (!isCancelMode()) {
			if (checkContractEndDate(false) && this.ssContractEndDateControl == 0) {
				JOptionPane.showMessageDialog(this, res.getString("invalidLastDayOfMonth"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (ABSUtil.compareSQLDates(getContractEndDate(), getContractStartDate()) < 0) {
				JOptionPane.showMessageDialog(this, res.getString("invalidEndDateStartDate"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		if (cbOnlyMaintained.isSelected() && this.cmbUserGroup.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("fillMaintainBY"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!isCancelMode()){
			try {
				// Warns, without blocking, when no history entry of the agreed index matches the
				// start-date condition; server errors are only logged.
				if (cmbContractAgreedPriceList.getSelectedItem() != null && dfStartDatePriceIncrease.getSQLDate() != null) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("priceindex_id", 1, Long.valueOf(((PriceIndex) cmbContractAgreedPriceList.getSelectedItem()).getID()), 9);
					sc.addCondition("startdate", 5, dfStartDatePriceIncrease.getSQLDate(), 9);
					ArrayList<?> pih = (ArrayList<?>) ((ProxyAppServer) ProxyAppServer.getInstance()).getCustomerMgr().genericGetAll(sc, PriceIndexHistory.class);
					if (pih == null || pih.isEmpty()) {
						JOptionPane.showMessageDialog(this, res.getString("warningPriceIndexHistory"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
					}
				}				
			} catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, e.getMessage()); }
			// The not-agreed index is checked only while its combo is enabled.
			if (this.cmbContractNotAgreedPriceList.isEnabled()) {
				try {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("priceindex_id", 1, Long.valueOf(((PriceIndex) cmbContractNotAgreedPriceList.getSelectedItem()).getID()), 9);
					sc.addCondition("startdate", 5, dfStartDatePriceIncrease.getSQLDate(), 9);
					ArrayList<?> pih = (ArrayList<?>) ((ProxyAppServer) ProxyAppServer.getInstance()).getCustomerMgr().genericGetAll(sc, PriceIndexHistory.class);
					if (pih == null || pih.isEmpty()) {
						JOptionPane.showMessageDialog(this, res.getString("warningPriceIndexHistory"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
					}
				} catch (Exception e) { ExceptionHandler.handleWithLogOnly(e, e.getMessage()); }
			}
		}
		// Both fields are marked required when built, so these failures show no message here.
		if (dfStartDatePriceIncrease.getDate() == null) {
			return false;
		}
		if (cbAllowNotAgreedPriceLists.isSelected() && cmbContractNotAgreedPriceList.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("fillNotAgreedPriceList"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cmbContractAgreedPriceList.getSelectedItem() == null) {
			return false;
		}
		
		// For a stored contract the latest update info is fetched. When the server's timestamp is
		// newer or its last user differs, both values are copied onto the current object.
		POUpdateInfo poUpdateInfo = null;
		if (((Contract) currentObject).getID() > 0) {
			try {
				poUpdateInfo = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
						.getPOUpdateInfo(((Contract) currentObject).getID());
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}
		if (poUpdateInfo != null
				&& (((Contract) currentObject).getTimestamp()
						.compareTo(poUpdateInfo.getTimestamp()) < 0
						|| ((Contract) currentObject)
								.getSystemUserID() != poUpdateInfo
										.getSystemUserID())) {
			((Contract) currentObject).setTimestamp(poUpdateInfo.getTimestamp());
			((Contract) currentObject)
					.setSystemUserID(poUpdateInfo.getSystemUserID());
		}
		
		// Moving a stored contract to a customer under a different master account only warns.
		if ((srfCustomer.getSelectedCustomer() != null) && (((Contract) currentObject).getCustomer() != null)
        		&& (srfCustomer.getSelectedCustomer().getID() != ((Contract) currentObject).getCustomer().getID()))
        {
        	boolean hasDifferentMasterAcount = false;
        	try {
            	hasDifferentMasterAcount = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr().hasDifferentMasterAccount(((Contract)currentObject).getID(), srfCustomer.getSelectedCustomer().getID());
        	} catch (Exception ex) {ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());}
		if (hasDifferentMasterAcount) {
            	JOptionPane.showMessageDialog(this, res.getString("hasDifferentMasterAcount"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        	}
        }
		
		if (hasContractManagement) {
			if (!validateContractCode()) {
				return false;
			}
		}
        if (hasFlexFields) {
            boolean isValidateObject = this.jFlexComponent.validateObject();
            if (!isValidateObject) {
                return false;
            }
        }
		// An empty URL passes. Otherwise it must begin with http, https or ftp followed by ":/" or
		// "://", and must contain a dot with text on both sides; anything else shows a warning and
		// blocks saving.
		boolean matches = Pattern.matches("^(http|https|ftp)://?([www\\.])*[\\w\\W&\\S]+\\.[\\w\\W&\\S]+", this.txtContractDocumentURL.getText());
		if(!matches && !this.txtContractDocumentURL.getText().isEmpty() ) {
			JOptionPane.showMessageDialog(this.getParent(), res.getString("msgUrlNotValid"), res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// A selected template with non-contract suggested rules requires a user group.
		if (cmbTemplate.getSelectedItem() != null) {
			try {
				if (isCompliancyTemplateMaintainedByUserGroup() && this.cmbUserGroup.getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this,
							res.getString("msgCompliancyEror"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}
		return bOk;
    }

	// True when a template is selected and the server reports non-contract suggested rules for it;
	// false without a template. Server errors reach the caller.
	private boolean isCompliancyTemplateMaintainedByUserGroup() throws ServerArchipelException {
		if (cmbTemplate.getSelectedItem() != null) {
			CompliancyTemplate compliancyTemplate = (CompliancyTemplate) cmbTemplate.getSelectedItem();
			Long compId = compliancyTemplate.getID();
			return ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
					.getNonContractSuggestedRulesForTemplate(compId);
		}
		return false;
	}

	// Only mode 1 is checked: the typed code must not already exist as a general price list code.
	// A failed lookup is logged and counts as not found.
	private boolean validateContractCode() {
		if (getMode() != 1) {
			return true;
		}
		
		long gplCodeAlreadyExists = -1;
		
		try {
			gplCodeAlreadyExists = ((ProxyAppServer) ProxyAppServer.getInstance()).getHelperMgr()
					.getIDByCode("GENERALPRICELIST", "CODE", "GENERALPRICELIST_ID", srfContract.getText());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		if (gplCodeAlreadyExists > 0) {
			JOptionPane.showMessageDialog(null, res.getString("msgContractCodeAlreadyExists"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	// True when the active validity panel's end-date check fails; category 4 uses the
	// route-service panel.
	private boolean checkContractEndDate(boolean changeToLastDay) {
		if (this.cmbCategory != null && this.cmbCategory.getSelectedOption() == 4) {
			return !tabValidityForRsc.checkContractEndDate(changeToLastDay);
		} else {
			return !tabValidity.checkContractEndDate(changeToLastDay);
		}
	}

	// Two options: value 1 labelled with the customer text and value 2 with the owner text.
	protected class CustomerRBBtnGroup extends ABSRBBtnGroupModel {
    	CustomerRBBtnGroup() {
    		int index = 0;
    		optionValues = new int[2];
    		optionText = new String[2];
    		optionValues[index] = 1;
    		optionText[index++] = res.getString("lblCustomer");
    		optionValues[index] = 2;
    		optionText[index++] = res.getString("lblOwner");
        }
    }

	// The contact combo shows for owner option 1 with a customer selected, and the free-text
	// contact name for option 2. The combo is refilled from the customer's contact persons and
	// disabled when there are none, and option 2 clears its selection. Nothing happens before the
	// general tab is built.
	protected void actionCustomerRBChanged() {
		if (lblContactPerson != null) {
			lblContactPerson.setVisible(this.cmbOwner.getSelectedOption() == 1 && this.srfCustomer.getSelectedCustomer() != null); 
			cmbContactPerson.setVisible(this.cmbOwner.getSelectedOption() == 1 && this.srfCustomer.getSelectedCustomer() != null); 
			lblContactPerson2.setVisible(this.cmbOwner.getSelectedOption() == 2);
			txtContactPersonName.setVisible(this.cmbOwner.getSelectedOption() == 2);

			if (this.srfCustomer.getSelectedCustomer() != null) {
				if (isAddOrModifyMode()) {
					cmbContactPerson.setEnabled(true);
				}
				cmbContactPerson.refresh(this.srfCustomer.getSelectedCustomer().getID(), true);
				
				if (cmbContactPerson.getItemCount() == 0) {
					
					cmbContactPerson.setEnabled(false);
				}
				
			}
			
			if (this.cmbOwner.getSelectedOption() == 2) {
				cmbContactPerson.setSelectedNullItem();
			}
		}
	}  

	// While the previous increase holds the max-date marker, a new start date also becomes the
	// next scheduled increase.
	private class DateChangeListener implements PropertyChangeListener {
	    
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getSource() == dfStartDatePriceIncrease && e.getPropertyName().equals("selectedItem")) {
                if (dfPreviousPriceIncrease.getSQLDate() != null && ABSUtil.compareSQLDates(dfPreviousPriceIncrease.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
                    dfNextSchedulePriceIncrease.setDate(dfStartDatePriceIncrease.getSQLDate()); 
                }
            }
        }
	}

	private class CustomerChanged extends javax.swing.AbstractAction {
        /** Invoked when an action occurs. */
        public void actionPerformed(java.awt.event.ActionEvent e) {
        	srfCustomerChanged();
        }
   	}

    // Reloads the selected customer in full and refreshes the contact controls. A null selection
    // does nothing, and a failed load keeps the current customer object.
    public void srfCustomerChanged() {
	    Customer cs = (Customer)this.srfCustomer.getPersistentObject();
	    if (cs == null) {
	    	return;
	    }

		if (this.srfCustomer.getPersistentObject() != null) {
		    try {
				this.srfCustomer.setPersistentObject(((ProxyAppServer) ProxyAppServer.getInstance()).getCustomerMgr()
						.genericLoad(cs.getID(), Customer.class)); 
			} catch (Exception e) {
			}
		}
		actionCustomerRBChanged();
    }

    // Refreshes the customer-side copy cached by load with the contract's header and validity
    // fields, and gives it a fresh ContractType carrying ID, code and description. Returns null
    // when the contract or the copy is missing. Expects the contract to have a contract type.
    public ContractCustomer getUpdatedObject()
    {
        Contract contract = (Contract) this.getObject();
        
        if (contract != null && contractC != null)
        {
            contractC.setCode(contract.getCode());
            contractC.setDescription(contract.getDescription());
            contractC.setOwner(contract.getOwner());
            contractC.setContactPersonName(contract.getContactPersonName());
            contractC.setSignDate(contract.getSignDate());
            contractC.setStartDate(contract.getStartDate());
            contractC.setEndDate(contract.getEndDate());
            contractC.setTerminationDate(contract.getTerminationDate());
            contractC.setDuration(contract.getDuration());
            contractC.setTermOfNotice(contract.getTermOfNotice());
            contractC.setAutExtensionPeriod(contract.getAutExtensionPeriod());
            contractC.setPurchaseOrder(contract.getPurchaseOrder());
            contractC.setUserGroup(contract.getUserGroup());
            
            contractC.setContractType(new ContractType(contract.getContractType().getID()));
            contractC.getContractType().setCode(contract.getContractType().getCode());
            contractC.getContractType().setDescription(contract.getContractType().getDescription());
            
            return contractC;
        }
        
        return null;
    }
    
	// Only in add or modify mode, the spinner follows the box. Ticking keeps a positive value or
	// sets 6, and unticking sets the minimum; for example spinner 12 stays 12, and spinner 0
	// becomes 6.
	public void updatePriceCheckboxChnaged(boolean selected) {
		if (isAddOrModifyMode()) {
			spUpdateEvery.setEnabled(cbUpdateEvery.isSelected());
			Integer spFVal = spUpdateEvery.getIntValue() > 0 ? spUpdateEvery.getIntValue() : DEFAULT_UPDATE_EVERY;
			spUpdateEvery.setIntValue(selected ? spFVal : spUpdateEvery.getMinValue());
		}
	}
    
    // Category 4 reads the route-service panel and other categories the general panel; without
    // contract management cmbCategory is null and the general panel is used.
    public Date getContractStartDate() {
    	if (this.cmbCategory != null && this.cmbCategory.getSelectedOption() == 4) {
    		return tabValidityForRsc.getDfStartDate().getSQLDate();
    	} else {
            return tabValidity.getDfStartDate().getSQLDate();
    	}
	}
    
    // The sign date always comes from the general validity panel.
    public java.sql.Date getContractSignDate() {
        return tabValidity.getDfSignDate().getSQLDate();
    }
    
    public Date getContractEndDate() {
    	if (this.cmbCategory != null && this.cmbCategory.getSelectedOption() == 4) {
    		return tabValidityForRsc.getDfEndDate().getSQLDate();
    	} else {
    		return tabValidity.getDfEndDate().getSQLDate();
    	}
    }
    
	// Allow-not-agreed stays editable only in add or modify mode while no contract price list is
	// unagreed; a null list leaves it as is.
	public void checkPriceListTable(ArrayList<?> gpls) {
		if (gpls == null) {
			return;
		}
		boolean hasNotAgreedPL = gpls.stream()
				.filter(gpl -> ((GeneralPriceList) gpl).getContractPriceList() != null
						&& !((GeneralPriceList) gpl).getContractPriceList().isAgreed())
				.findFirst().isPresent();
		this.cbAllowNotAgreedPriceLists.setEnabled(!hasNotAgreedPL && isAddOrModifyMode());  
	}
    
    // In add or modify mode the user-group combo is enabled only when the box is ticked and the
    // rules allow it; a disabled combo is emptied.
    public void cbOnlyMaintainedChanged() {
		if (isAddOrModifyMode()) {
			this.cmbUserGroup.setEnabled(cbOnlyMaintained.isSelected()
					&& !canNotChangeUserGroup);
			if (!this.cmbUserGroup.isEnabled())
				cmbUserGroup.setSelectedNullItem();
		}
	}

	public void setCancelMode(boolean cancelMode) {
		this.isCancelMode = cancelMode;
	}

	public boolean isCancelMode() {
		return isCancelMode;
	}
    
	// The base setEnabled runs only at access level 1, while the static-contract table lock is
	// applied on every call.
	public void setEnabled(boolean enabled) {
		if (getAccessLevel() == 1) {
			super.setEnabled(enabled);
		}
		refreshTabsForStaticContract();
	}

	// For a static contract the price list, customers, brand and QM tables, and with the PO module
	// the PO table, are set to access level 1.
	private void refreshTabsForStaticContract() {
		if (this.contract == null) {
			return;
		}
		if (!this.contract.isStatic()) {
			return;
		}
		if (contractPriceListTable != null) {
			contractPriceListTable.setAccessLevel(1);
		}
		if (contractCustomersTable != null) {
			contractCustomersTable.setAccessLevel(1);
		}
		if (this.contractBrandTable != null) {
			this.contractBrandTable.setAccessLevel(1);
		}
        if (this.contractQMTable != null) {
            this.contractQMTable.setAccessLevel(1);
        }
		if (!hasContractPO) {
			return;
		}
		if (contractPurchaseOrdersTable != null) {
			contractPurchaseOrdersTable.setAccessLevel(1);
		}
	}

	// Empties the tables, header state and related-contract info before a contract is shown in
	// mode 1; the duration cleared is the active validity panel's.
	public void clear() {
		cmbContractType.setSelectedNullItem();
		contractAmendmentsTable.getTableModel().removeAllRows();
		contractPriceListTable.getTableModel().removeAllRows();
		contractInUseByTable.getTableModel().removeAllRows();
		contractSecondaryContractsTable.getTableModel().removeAllRows();
		clearDuration(); 
		if (hasContractPO) {
			contractPurchaseOrdersTable.getTableModel().removeAllRows();
		}
		if (hasContractManagementBrand) {
			contractBrandTable.getTableModel().removeAllRows();
		}
        if (hasContractQM) {
            contractQMTable.getTableModel().removeAllRows();
        }
        clearRelatedContractInfo();
		if (hasContractManagementBrand) {
			cbBranded.clearField();
		}
        if (hasContractQM) {
            cbQM.clearField();
        }
		srfCustomer.clearField();
	}

    public void clearRelatedContractInfo() {
        this.relatedEndDate = 0;
        if (this.lblStatic != null) {
        	lblStatic.setVisible(false);
        }
    } 
    
    public void clearDuration() {
        if (this.cmbCategory != null && this.cmbCategory.getSelectedOption() == 4) {
            tabValidityForRsc.clearSpDuration();
        } else {
            tabValidity.clearSpDuration();
        }
    }
    
    public boolean isAuthRightsContract() {
    	return isAuthRightsContract;
    }
    
    public boolean hasRouteAssistantContract() {
    	return hasRouteAssistantContract;
    }
    
	// True when no group is selected, or when the selected group's ID equals the logged-in user's
	// group ID.
	public boolean isUserGroupAllowed() {
    	if (this.cmbUserGroup.getSelectedItem() != null) {
    		return (((UserGroup)this.cmbUserGroup.getSelectedItem()).getID() == userUserGroup.getID());
    	}
    	
    	return true;
    }

	private void updateWarnCheckboxChanged(boolean selected) {
		if (isAddOrModifyMode()) {
			spWarningPriceIncrease.setEnabled(cbWarningPriceIncrease.isSelected());
		}
	}

	public boolean isAllowNotAgreedPriceListsSelected() {
		return ((cbAllowNotAgreedPriceLists != null) && cbAllowNotAgreedPriceLists.isSelected());
	}

	// With price ratification, a change to status "20" is refused when any line of any listed
	// price list has no ratification user (ID 0 or less), and the previous status is selected
	// again. The first call only records the status. A failed load for one price list is reported,
	// and that list is skipped.
	private void checkRatification() {
		String statusCode = cmbStatus.getSelectedItem() != null ? ((Status) cmbStatus.getSelectedItem()).getCode() : ""; 		
		if (hasPriceRatification && this.previousStatus != null && !Objects.equals(statusCode, this.previousStatus.getCode())) {
			if (statusCode.equals("20")) {
				boolean showMessage = false;
				ArrayList<GeneralPriceList> gplList = this.contractPriceListTable.getTableModel().getDataArray();
				if (gplList != null) {
					for (GeneralPriceList gpl : gplList) {
						ArrayList<GenericPrice> genericPriceList = null;
						try {
							genericPriceList = ((ProxyAppServer) ProxyAppServer.getInstance()).getContractMgr()
									.loadAllPriceLines(gpl, null);
						} catch (ServerArchipelException e1) {
							ExceptionHandler.handle(e1);
						}
						if (genericPriceList != null) {
							showMessage = showMessage || genericPriceList.stream().filter(gp -> gp.getRatificationUserID() <= 0 ).findFirst().isPresent();
						}
					}
				}
				if (showMessage) {
					JOptionPane.showMessageDialog(null, res.getString("msgRatificationError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					cmbStatus.setSelectedItem(this.previousStatus);
				}
			}
			this.previousStatus = (Status) cmbStatus.getSelectedItem();
		} else {
			this.previousStatus = (Status) cmbStatus.getSelectedItem();
		}
	}

	// For status "10" or "20" the combo is enabled with the field flag and its list is cut to
	// those two statuses; any other status disables it. The current status is then selected.
	private void setCmbStatus(boolean enableFields, Status status) {

		if (status.getCode().equals("10") || status.getCode().equals("20")) {
            cmbStatus.setEnabled(enableFields);
            ArrayList<Status> allStatusList = ((IABSTableModel) cmbStatus.getModel()).getDataArray();
            ArrayList<Status> statusList = allStatusList.stream()
                    .filter(statusToKeep -> statusToKeep.getCode().equals("10") || statusToKeep.getCode().equals("20"))
                    .collect(Collectors.toCollection(ArrayList::new));
            cmbStatus.removeAllItems();
            ((IABSTableModel) this.cmbStatus.getModel()).setDataArray(statusList);
		} else {
			cmbStatus.setEnabled(false);
		}
		cmbStatus.setSelectedItem(status);
	}

    // Shows the search field for the owner option: 1 customer, 2 external owner, 3 master
    // agreement, 4 primary contract, 5 none. Hidden master agreement and primary contract fields
    // are emptied, and the customer field is emptied for options 2 and 3. Options 1 and 2 restore
    // validity defaults after a master agreement filled them.
    private void actionOwnerSelected(int selectedValue) {
		switch (selectedValue) {
            case 2:
                this.srfCustomer.setVisible(false);
                this.srfCustomer.setPersistentObject(null);
                if (hasContractManagement) {
                    hideSrfPrimaryContract();
                    hideSrfMasterAgreement();
                }
                this.srfOwner.setVisible(true);
                if (this.areFieldsChangedForMasterAgreement) {
                    tabValidity.refreshFieldValuesToDefault();
                    this.areFieldsChangedForMasterAgreement = false;
                }
                break;
            case 1:
                this.srfCustomer.setVisible(true);
                if (hasContractManagement) {
                    hideSrfPrimaryContract();
                    hideSrfMasterAgreement();
                }
                this.srfOwner.setVisible(false);
                if (this.areFieldsChangedForMasterAgreement) {
                    tabValidity.refreshFieldValuesToDefault();
                    this.areFieldsChangedForMasterAgreement = false;
                }
                break;
            case 3:
                this.srfCustomer.setVisible(false);
                this.srfCustomer.setPersistentObject(null);
                if (hasContractManagement) {
                    hideSrfPrimaryContract();
                    srfMasterAgreement.setVisible(true);
                }
                this.srfOwner.setVisible(false);
                break;
            case 4:
                this.srfCustomer.setVisible(false);
                if (hasContractManagement) {
                    srfPrimaryContract.setVisible(true);
                    srfPrimaryContract.setPersistentObject(null);
                    hideSrfMasterAgreement();
                }
                this.srfOwner.setVisible(false);
                break;
            case 5:
                this.srfCustomer.setVisible(false);
                if (hasContractManagement) {
                    hideSrfPrimaryContract();
                    hideSrfMasterAgreement();
                }
                this.srfOwner.setVisible(false);
                break;
            default:
                break;
        }
	}

	protected void hideSrfMasterAgreement() {
		srfMasterAgreement.setVisible(false);
		srfMasterAgreement.setPersistentObject(null);
	}

	protected void hideSrfPrimaryContract() {
		this.srfPrimaryContract.setVisible(false); 
		this.srfPrimaryContract.setPersistentObject(null);
	}
    
    // Disposes the components dialog and detaches the delegate before the base teardown.
    public void actionDestroy() {
    	if (this.dlgContractComponents != null) {
    		this.dlgContractComponents.actionDestroy();
			this.dlgContractComponents.dispose();
			this.dlgContractComponents = null;
    	}
		if (this.compliancyDelegate != null) {
			this.compliancyDelegate.setParentPresentationObject(null);
			this.compliancyDelegate = null;
		}
		super.actionDestroy();
	}

    // Amount decimals come from the currency's invoice amount decimals; price decimals are set
    // only with contract management.
    private void setInUseByFractionDigits(Currency currency) {
        if (currency == null) {
            return;
        }
        this.contractInUseByTable.setAmountFractionDigits(currency.getInvoiceAmountDecimals());
        if (hasContractManagement) {
            this.contractInUseByTable.setPriceFractionDigits(currency.getDecimals());
        }
    }

	// true hides the general, customers, in-use-by and amendments tabs and shows the plants tab;
	// false does the reverse.
	private void setTabsForServiceCategory(boolean apply) {
		set(Tab.GENERAL, this.tabGeneral, !apply);
		set(Tab.CUSTOMERS, this.contractCustomersTable, !apply);
		set(Tab.INUSEBY, this.contractInUseByTable, !apply);
		set(Tab.PLANTS, this.contractPlantsTable, apply);
		set(Tab.AMENDMENTS, this.tabAmendments, !apply);
	}

	public CompliancyDelegate getCompliancyDelegate() {
		return this.compliancyDelegate;
	}

    // Latest secondary end date as a long, or 0 for an empty list.
    protected long getMaxSecondaryContractEndDate(List<ContractDTO> secondaryContracts) {
        return secondaryContracts.stream().mapToLong(i -> ABSUtil.fromDateToLong(i.getEndDate())).max().orElse(0L);
    }

	
    // Finds the PO with the same ID in the current contract's list and returns its first linked
    // customer's ID, or -1 when the PO is absent or has no customers.
    protected long getOriginalContractCustomer(ContractPurchaseOrder contractPurchaseOrder) {
        ArrayList<ContractPurchaseOrder> cpos = ((Contract)getCurrentObject()).getContractPurchaseOrderList();
        ContractPurchaseOrder cpo = cpos.stream().filter(t -> t.getID() == contractPurchaseOrder.getID()).findFirst().orElse(null);
        if (cpo != null && !ABSUtil.isEmpty(cpo.getContractPOCustomers())){
            return ((DTOContractPurchaseOrderCustomers)cpo.getContractPOCustomers().get(0)).getID();           
        } else {
            return -1;
        }
    }

    // Clearing the employee disables, greys and zeroes its percentage. Picking one enables the
    // percentage outside mode 3 at access level 0 and caps it at 100 minus the other percentage;
    // for example another at 40 gives a cap of 60.
    public void setDependent(final JABSRealTextField percentageField,
    		final JABSEmployeeSearchField srfField,
    		final JABSRealTextField percentageFieldDependingOn) {
    	srfField.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	if (srfField.getSelectedEmployee() == null) {
	            		percentageField.setEnabled(false);
	            		percentageField.setDisabledTextColor(Color.gray);
	            		percentageField.setValue(0.0);
	            	} else {
	            		percentageField.setEnabled(getMode() != 3 && getAccessLevel() == 0);
						percentageField.setDisabledTextColor(Color.black);
	            		percentageField.setMaxValue((100 - percentageFieldDependingOn.getValue()));
						percentageField.requestFocus();						
	            	}
	            }
	        });
    }	

    protected ArrayList<ContractPurchaseOrder> getContractPurchaseOrders() {
        return ((Contract)getCurrentObject()).getContractPurchaseOrderList();
    }

	// Keeps the two sales percentages within 100. A newly chosen first employee with no second one
	// gets 100 in mode 1 or 2. Adding a second employee while the first is at 100 sets the first
	// to 0. Editing either percentage caps the other at 100 minus it, and clearing the second
	// employee lifts the first's cap back to 100.
	private class SalesEmployeeChangeListener implements PropertyChangeListener    {
		public void propertyChange(PropertyChangeEvent evt) {
			if (isListenerBarrier()) { 
				setListenerBarrier(false);
			}
			if (evt.getSource().equals(srfSalesEmployee)) { 
				setListenerBarrier(true);
				salesEmployee1Percentage.setEnabled(srfSalesEmployee.isEnabled() && srfSalesEmployee.getPersistentObject() != null);
				if (srfSalesEmployee2.getPersistentObject() == null) {
					if (getMode() == 1 || getMode() == 2) { 
						Employee empl = srfSalesEmployee.getSelectedEmployee();
						if (empl != null && ( 
							prevEmpl == null || 
							( prevEmpl != null && empl.getID() != prevEmpl.getID()) ) 
							) { 
							salesEmployee1Percentage.setMaxValue(100);
							salesEmployee1Percentage.setValue(100);
						}
						prevEmpl = empl;
						return;
					} else if (getMode() == 2 && contract != null && contract.getSalesEmployee() == null) {
						salesEmployee1Percentage.setMaxValue(100);
						salesEmployee1Percentage.setValue(100);
						return;
					}
				}
			} else if (evt.getSource().equals(salesEmployee1Percentage)) { 
				setListenerBarrier(true);
				salesEmployee2Percentage.setMaxValue(100 - salesEmployee1Percentage.getValue());
			} else if (evt.getSource().equals(srfSalesEmployee2)) { 
				setListenerBarrier(true);
				if (srfSalesEmployee2.getPersistentObject() == null) {
					salesEmployee1Percentage.setMaxValue(100);
				}
				if ((getMode() == 1 || getMode() == 2) && srfSalesEmployee.getPersistentObject() != null && srfSalesEmployee2.getPersistentObject() != null && 
					salesEmployee1Percentage.getValue() == 100) {
					salesEmployee1Percentage.setMaxValue(100);
					salesEmployee1Percentage.setValue(0);
				}
			} else if (evt.getSource().equals(salesEmployee2Percentage)) { 
				setListenerBarrier(true);
				if (salesEmployee2Percentage.isEnabled()) {
					salesEmployee1Percentage.setMaxValue(salesEmployee2Percentage.getValue() != 0 ? 100 - salesEmployee2Percentage.getValue() : 100);
				}
			}
		} 
    }
    
    public boolean isListenerBarrier() {
		return listenerBarrier;
	}

	public void setListenerBarrier(boolean listenerBarrier) {
		this.listenerBarrier = listenerBarrier;
	}

	// The open button is enabled only while its field has text.
	private void changeButtonStateIfTextAvailable(JABSOpenButton btnGo, JABSStringTextField txtTextField) {
		btnGo.setEnabled(!"".equals(txtTextField.getText()));
        
	}

	// Inserts the tab after the last present tab with a lower ordinal, and does nothing when a tab
	// with that title already exists. Example: with VALIDITY, PRICESETTINGS and GENERAL at indexes
	// 0 to 2, adding BRAND inserts it at 3; with no earlier tab present it goes to index 0.
	private void add(Tab tab, Component tabComponent) {
		int idx = this.tabbedPane.indexOfTab(tab.title);
		if (idx == -1) {
			int insertIdx = 0;
			for (Tab iteratedTab : Tab.values()) {
				if (iteratedTab.ordinal() >= tab.ordinal()) {
					break;
				}
				idx = this.tabbedPane.indexOfTab(iteratedTab.title);
				insertIdx = idx >= 0 ? idx + 1 : insertIdx;
			}
			this.tabbedPane.insertTab(tab.title, null, tabComponent, null, insertIdx);
			return;
		}
	}

	// A tab that is not present is ignored.
	private void remove(Tab tab) {
		int idx = this.tabbedPane.indexOfTab(tab.title);
		if (idx >= 0) {
			this.tabbedPane.removeTabAt(idx);
		}
	}

	private void set(Tab tab, Component tabComponent, boolean add) {
		if (add) {
			add(tab, tabComponent);
		} else {
			remove(tab);
		}
	}

	// A tab that is not present is ignored.
	private void enable(Tab tab, boolean enabled) {
		int idx = this.tabbedPane.indexOfTab(tab.title);
		if (idx >= 0 && idx < this.tabbedPane.getTabCount()) {
			this.tabbedPane.setEnabledAt(idx, enabled);
		}
	}

	// Titles are stored on the enum constants, which every JContract instance shares, and the tab
	// methods find tabs by these titles.
	private void initializeTabTitles() {
		Tab.VALIDITY.setTitle(res.getString("tabValidity"));
		Tab.PRICESETTINGS.setTitle(res.getString("tabPriceSettings"));
		Tab.GENERAL.setTitle(res.getString("tabGeneral"));
		Tab.BRAND.setTitle(res.getString("tabBrand"));
		Tab.QM.setTitle(res.getString("tabQM"));
		Tab.COMPONENTS.setTitle(res.getString("tabComponents"));
		Tab.PURCHASEORDERS.setTitle(res.getString("tabPurchaseOrders"));
		Tab.CUSTOMERS.setTitle(res.getString("tabContractCustomers"));
		Tab.INUSEBY.setTitle(res.getString("tabInUseBy"));
		Tab.PRICELIST.setTitle(res.getString("tabPriceList"));
		Tab.PLANTS.setTitle(res.getString("tabContractPlants"));
		Tab.REMARK.setTitle(res.getString("tabRemark"));
		Tab.SECONDARYCONTRACTS.setTitle(res.getString("tabSecondaryContracts"));
		Tab.AMENDMENTS.setTitle(res.getString("tabAmendments"));
		Tab.FLEXFIELDS.setTitle(res.getString("tabFlexFields"));
	}
}
