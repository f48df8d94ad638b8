/*
 * Abstract Swing form for editing a GeneralPriceList. It builds a header of fields and a tabbed
 * area for price lines, the customers using the list and its contracts, and copies data between
 * those controls and the list object. Create, load, update and delete calls go through the
 * contract manager of ProxyAppServer. initialize reads module licences and integer system settings
 * before it builds any control, and those flags decide which controls exist, so jbInit,
 * mapObjectToScreen and mapScreenToObject test the same flags before they touch a control. When
 * isFromContract returns true, a card panel holds one price table per price type and the price
 * type combo picks the table; otherwise productsTable is used. Each tab is filled lazily the first
 * time it is selected after a load.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.ContractPricelistTable;
import obvatia.forms.contract.ContractsByPriceListTable;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSDescriptionField;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * Subclasses choose the context: the inherited isFromContract returns false, and an override that
 * returns true switches on the card layout, contract defaults and the extra product filter of the
 * card tables.
 */
public abstract class JGenericPriceList extends JABSPresentationObject {

	// Resources
	transient ABSResourceBundle res;

	// Page Content
	protected JPanel panelMain;
	
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	protected JLabel lblDescription;
	protected JABSDescriptionField txtDescription;
	protected JLabel lblCurrency;
	protected CurrencyComboBox cmbCurrency;
	/**
	 * Written only by DefaultPriceListCBListener, which stores the server's answer here for the
	 * selected currency; it is set to false when that server call throws.
	 */
	private boolean hasDefaultPriceForSelectedCurrency;
	protected JABSCheckBox cbDefault;
	protected JLabel lblPriceIndexCode;
	protected JABSStringTextField txtPriceIndexCode;

	protected JABSCheckBox cbActive;
	protected JABSCheckBox cbAutomPriceUpdate;
	private JLabel lblChain;
	private ChainComboBox cmbChain;
	private JLabel lblPriceUpdateLockDate;
	private JABSRedisplayDate dfPriceUpdateLockDate;
	protected JLabel lblPriceType;
	protected JABSOptionsComboBox cmbPriceType;
	protected JABSCheckBox cbOnlyMaintainBy;
	protected JABSCheckBox cbDefaultEasyCare;
	protected JABSRedisplayField txtOnlyMaintainBy;
	protected JABSCheckBox cbAuthorizedBy;
	protected JABSRedisplayField txtAuthorizedBy;
	protected JLabel lblUsage;
	protected ABSRBBtnGroup rbUsage;
	protected JABSRedisplayField txtContract;
	protected JABSCheckBox cbAgreed;
	private JLabel lblDateActive;
	protected JABSDateField dfDateActive;
	private JLabel lblDateInactive;
	protected JABSDateField dfDateInactive;
	protected JABSTablePanel productsTable;
	protected CustomersInUseByPriceListTable inUseByTable;
	protected ContractsByPriceListTable contractsTable;
	/**
	 * Price type given to the constructor, or -1 when the form is built from a ContractPriceList.
	 * Without master account management it is written to the list on every mapping. With that
	 * module it is used only when the list carries no type of its own.
	 */
	protected int priceType;

	protected String productsTabTitle;

	/**
	 * Lazy-load guards for the three tabs. populateTabs sets them and mapObjectToScreen clears
	 * them, so after each load every tab is fetched once, the first time it is selected.
	 */
	protected boolean populatedProductTab = false;
	protected boolean populatedInUseByTab = false;
	protected boolean populatedContracts = false;

	protected JTabbedPane tabsPanel;

	private boolean hasMasterAccountManagement;
	private boolean hasEasyCare;
	/**
	 * Only the value 1 creates the chain combo and the price-update lock date. Any other value
	 * leaves both null, and so does the 0 kept when the lookup fails, so each use is guarded by a
	 * test for 1.
	 */
	private int chainPerGeneralPriceListSystemSetting;
	/**
	 * Contract link used for the date, agreed and usage fields and for validation. It is set by
	 * the constructor, then replaced in mapObjectToScreen, either by a new ContractPriceList built
	 * from the parent contract or by the link stored on the list.
	 */
	private ContractPriceList contractPriceList;
	/**
	 * Cache for setPlantCurrecy; once it holds a currency, the plant's country is not loaded
	 * again.
	 */
	private Currency plantCurrency;

	/**
	 * Built only in the contract context. Each card is named by its price type option written as
	 * text, which is the name checkPriceType shows.
	 */
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private GeneralWashPriceTable generalWashPriceTable;
	private GeneralRentPriceTable generalRentPriceTable;
	private GeneralReplacementPriceTable generalReplacementPriceTable;
	private GeneralSalesPriceTable generalSalesPriceTable;
	private GeneralWeightPriceTable generalWeightPriceTable;
	private GeneralEmblemPriceTable generalEmblemPriceTable;
	private GeneralRepairPriceTable generalRepairPriceTable;
	private GeneralInsurancePriceTable generalInsurancePriceTable;
	private GeneralSpecialChargePriceTable generalSpecialChargePriceTable;
	
	private GeneralSpecialSizeChargePriceTable generalSpecialSizeChargePriceTable;
	
	private JABSFaddingLabel lblGeneralInfo;
	protected JABSCheckBox cbUseVolumePrice;
	protected boolean hasTrade;
	private boolean hasPriceListUserGroupAccess;
	/**
	 * With the user group access module, the value 1 pre-checks the read-only group checkbox, adds
	 * the current user's group to new lists and makes validateObject require at least one group.
	 */
	private int ssPriceListMaintByUserGroup;
	/**
	 * The value 1 makes the price index code a required field.
	 */
	private int ssPriceIndexCodeObligated;

	protected JABSCheckBox cbOnlyMaintainByUserGroups;
	private UserGroupsPerPriceListExternalField maintainedByUserGroups;
	private GeneralBudgetProtectionPriceTable generalBudgetProtectionPriceTable;
	private boolean hasBudgetProtection;
	  
	/**
	  * value of size special charge options system setting
	  */
	private int ssSizeSpecialChargeOptions;	 
	
	/**
	  * determines whether special size charge price is used or not
	  */
	private boolean useChargeSpecialSize;
	
	/**
	 * When this flag and hasContractManagement are both true and the form is a
	 * JGeneralPriceListSpecialSizeCharge, the in-use and contracts tables and tabs are left out,
	 * and getDefaultStartDate returns today.
	 */
	@LicenseModuleAvailable(moduleCode = "ONEOFFSPECIALSIZECHARGE")
	private boolean hasOneOffSpecialSizeCharge;
	
	/** determines whether Contract Management module is in place or not */
	@LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
	private boolean hasContractManagement;
	
	// construction

    public JGenericPriceList(ContractPriceList cpl) {
    	// Passes -1 as the price type, so mapObjectToScreen takes the type from the list. In add
    	// mode it sets option 2 instead.
    	this(-1, cpl);
    }

	/**
	 * Used when no contract link is known; contractPriceList stays null until mapObjectToScreen
	 * sets it.
	 */
	public JGenericPriceList(int priceType) {
		this(priceType, null);
	}

	/**
	 * Starts with an empty GeneralPriceList that carries the requested type. The change listener
	 * makes switching tabs fill the tab that was just selected.
	 */
	public JGenericPriceList(int priceType, ContractPriceList cpl) {
		GeneralPriceList obj = new GeneralPriceList();
		this.priceType = priceType;
		this.contractPriceList = cpl;
		obj.setPriceType(priceType);
		setCurrentObject(obj);
		tabsPanel.addChangeListener((ChangeEvent ev) -> populateTabs()		
		);
	}

	/**
	 * Outside the contract context every type uses productsTable. Inside it, the selected combo
	 * option picks a card table: option 4 gives the sales table, option 9 the insurance or budget
	 * protection table depending on the module, and any option not listed, 2 included, falls to
	 * the rent table. Callers check the result for null.
	 */
	protected JABSTablePanel getTableForPriceType() {
		JABSTablePanel table = null;
		if (isFromContract()) { 
			switch (cmbPriceType.getSelectedOption()) {
				case 1:
					table = generalWashPriceTable;
					break;
				case 3:
					table = generalReplacementPriceTable;
					break;
				case 4:
					table = generalSalesPriceTable;
					break;
				case 5:
					table = generalWeightPriceTable;
					break;
				case 6:
					table = generalRepairPriceTable;
					break;
				case 7:
					table = generalEmblemPriceTable;
					break;
				case 9:
					if (!hasBudgetProtection) {
						table = generalInsurancePriceTable;
					} else {
						table = generalBudgetProtectionPriceTable;
					}
					break;
				case 10:
					table = generalSpecialChargePriceTable;
					break;
				case 12:
					table = generalSpecialSizeChargePriceTable;
					break;
				default:
					table = generalRentPriceTable;
					break;
			}
		} else {
			table = productsTable;
		}
		return table;
	}

	/**
	 * Brings the card for the selected option to the front; for example, option 12 shows the
	 * special size charge table. Outside the contract context no card panel exists, so it returns
	 * at once.
	 */
	private void checkPriceType() {
		if (!isFromContract()) {
			return;
		}

		cardLayout.show(cardPanel, "" + cmbPriceType.getSelectedOption());
	}

	/**
	 * Re-evaluates which controls may be edited after the price lines change. With master account
	 * management, price type and currency stay editable only while no lines are assigned, and only
	 * at an access level other than 1 and a mode other than 3. With the trade module, the volume
	 * price checkbox is enabled only while the sales table is empty.
	 */
	public void productsTableChanged() {
		JABSTablePanel table = getTableForPriceType();
		if (hasMasterAccountManagement && (table != null) && (table.getTableModel() != null)) {
			ArrayList prods = table.getTableModel().getDataArray();
			// An empty table counts as unassigned only if it is not a GeneralPriceTable with a
			// product group selected; zero rows with a group selected still lock the currency.
			boolean hasNoProductsAssigned = (prods == null || prods.size() == 0) && 
											(!(table instanceof GeneralPriceTable) || !((GeneralPriceTable)table).isProductGroupSelected());
			// Access level 1 is treated as restricted throughout the form; any other level counts
			// as full access.
			boolean fullAccess = getAccessLevel() != 1;
			if (contractPriceList != null) {
				// In modes 1 and 6 the type stays editable in the contract context even when rows
				// exist. In other modes it also needs an empty table and a mode other than 3.
				if (getMode() == 1 
						|| getMode() == 6) {
					cmbPriceType.setEnabled(isFromContract() && fullAccess);
				} else {
					cmbPriceType.setEnabled(hasNoProductsAssigned 
											&& isFromContract()
											&& getMode() != 3
											&& fullAccess); 
				}
			}
			cmbCurrency.setEnabled(getMode() != 3 
					&& cmbCurrency.getSelectedItem() != null 
					&& hasNoProductsAssigned
					&& fullAccess);
		}
		// A null data array counts as empty here, the same as a list with no rows.
		if (hasTrade && (table instanceof GeneralSalesPriceTable)) {
			cbUseVolumePrice.setEnabled(table.getTableModel().getDataArray() == null || (table.getTableModel().getDataArray().size() == 0));
		}
	}

	/**
	 * The server assigns the ID, and it is written back before any special size prices are
	 * created, so each special price is linked to a list that already has its ID.
	 */
	@Override
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
		
        // create special size charge prices for price lines with size definition "*"
		if (useChargeSpecialSize) {
    		GeneralPriceList priceList = (GeneralPriceList)po;

    		// Only types 2, 3 and 4 can produce special prices, and each needs its own flag in the
    		// size-special-charge setting, checked through PriceTypeBySSChargeSpecialSize. Every
    		// other type, or a flag that is off, creates nothing extra.
    		switch (priceList.getPriceType())
    		{
    			case 2:
    				if (PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions))
    				{
    					createSpecialGeneralRentPrices(priceList, priceList.getPriceLines());
    				}
    				break;
    			case 3:
    				if (PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions))
    				{
        				createSpecialGeneralReplacementPrices(priceList, priceList.getPriceLines());
    				}
    				break;
    			case 4:
    				if (PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions))
    				{
    					createSpecialGeneralSalesPrices(priceList, priceList.getPriceLines());
    				}
    				break;
    			default:
    				break;
    		}
		}
	}

	/**
	 * Loads the list by ID through the contract manager; exceptions from the server reach the
	 * caller.
	 */
	@Override
	public PersistentObject load(long id)
		throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralPriceList.class);
		return po;
	}

	/**
	 * Deletes by the ID of the current object, so the object must have been stored or loaded
	 * first.
	 */
	@Override
	public void remove()
		throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralPriceList.class);
	}

	/**
	 * Sends the whole current object as an update; mapScreenToObject is expected to have copied
	 * the screen into it first.
	 */
	@Override
	public void store()
		throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * Copies the controls into the list; a null object is ignored. Controls that exist only under
	 * a module or setting are read only when that module or setting is on, because they are null
	 * otherwise.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null) {
			return;
		}
		GeneralPriceList gpl = (GeneralPriceList) po;
		// Without master account management there is no price type combo, so the constructor's
		// type is used.
		if (!hasMasterAccountManagement) {
			gpl.setPriceType(priceType);
		}
		gpl.setCode(txtCode.getText());
		gpl.setDescription(txtDescription.getText());
		if (chainPerGeneralPriceListSystemSetting == 1) {
			gpl.setChain((Chain)cmbChain.getSelectedItem());        		
		}
		gpl.setCurrency((Currency)cmbCurrency.getSelectedItem());
		gpl.setDefaultPriceList(cbDefault.isSelected());
		gpl.setPriceIndexCode(txtPriceIndexCode.getText());
		gpl.setActive(cbActive.isSelected());
		gpl.setAutoPriceUpdate(cbAutomPriceUpdate.isSelected());
		// Price lines are taken from the active table only in modes 1 and 4. In mode 4 every line
		// is flagged 'I', the flag addCurrentUserGroupIfEmpty also gives to new child rows.
		if (getMode() == 1
			|| getMode() == 4) {
			JABSTablePanel t = getTableForPriceType();
			if (t != null) {
				gpl.setPriceLines(t.getTableModel().getDataArray());
				if (getMode() == 4) {
					ArrayList ar = gpl.getPriceLines();
					Iterator it = ar.iterator();
					while (it.hasNext()) {
						IPOChild child = (IPOChild) it.next();
						child.setDbFlag('I');
					}
				}        		
			}
		} 
		// The combo's type replaces any type set earlier. The usage value comes from the radio
		// group, which only code can change.
		if (hasMasterAccountManagement) {
			gpl.setPriceType(cmbPriceType.getSelectedOption());
			gpl.setUsage(rbUsage.getSelectedValue());
			// The agreed flag, dates and type reach the contract link only when the list already
			// has one; otherwise those screen values are dropped.
			if (gpl.getContractPriceList() != null) {
				gpl.getContractPriceList().setAgreed(cbAgreed.isSelected());
				gpl.getContractPriceList().setStartDate(dfDateActive.getSQLDate());
				gpl.getContractPriceList().setEndDate(dfDateInactive.getSQLDate());
				gpl.getContractPriceList().setPriceType((short) cmbPriceType.getSelectedOption());
			}
			// The user and timestamp are taken when the screen is mapped, not from the text shown
			// by checkAuthorizedBy. Unchecking the box clears both.
			if (cbAuthorizedBy.isSelected()) {
				gpl.setAuthorisedUser(ProxyAppServer.getInstance().getSysUserProfile());
				gpl.setAuthorisedTimestamp(new Timestamp(System.currentTimeMillis()));        		
			} else {
				gpl.setAuthorisedUser(null);
				gpl.setAuthorisedTimestamp(null);
			}
			// With the user group access module, groups are handled by
			// UserGroupsPerPriceListExternalField, so this single group setting is skipped.
			if (!hasPriceListUserGroupAccess) {
				if (cbOnlyMaintainBy.isSelected()) {
					gpl.setUserGroup(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup());        		
				} else {
					gpl.setUserGroup(null);
				}        		        		
			}
		}
		// When Easy Care is licensed and the checkbox exists, it overwrites the default flag taken
		// from cbDefault above.
		if (hasEasyCare && cbDefaultEasyCare != null) {
			gpl.setDefaultPriceList(cbDefaultEasyCare.isSelected());
		}
		if (hasTrade) {
			gpl.setSalesVolumePrice(cbUseVolumePrice.isSelected());
		}
	}

	/**
	 * Fills the controls from the list and decides which ones are enabled, based on mode, access
	 * level, module flags and the contract link. It then fills the selected tab and may lower the
	 * access level.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			return;
		}
		GeneralPriceList gpl = (GeneralPriceList) po;

		JABSTablePanel table = getTableForPriceType();
		if (table != null && table instanceof GeneralPriceTable) {
			((GeneralPriceTable) table).putDefaults();
		}

		// The access level is taken from the parent form before any fullAccess test below, so
		// every enable decision uses it.
		if (getParentDataEntryForm() != null) {
			setAccessLevel(getParentDataEntryForm().getAccessLevel());
		}

		// Clearing the guards makes populateTabs fetch fresh data for the list now shown.
		populatedProductTab = false;
		populatedInUseByTab = false;
		populatedContracts = false;

		// Modes 1 and 6 count as add mode and mode 2 as modify mode in all checks below.
		boolean addMode = getMode() == 1
							|| getMode() == 6;
		boolean modMode = getMode() == 2;
		boolean fullAccess = getAccessLevel() != 1;
		
		txtCode.setText(gpl.getCode());
		txtDescription.setText(gpl.getDescription());
		cmbCurrency.setSelectedItem(gpl.getCurrency());
		cbDefault.setSelected(gpl.isDefaultPriceList());
		if (chainPerGeneralPriceListSystemSetting == 1) {
			cmbChain.setSelectedItem(gpl.getChain());        		
			dfPriceUpdateLockDate.setDate(gpl.getPriceUpdateLockDate());
		} 
		txtPriceIndexCode.setText(gpl.getPriceIndexCode());
		cbActive.setSelected(gpl.isActive());
		cbAutomPriceUpdate.setSelected(gpl.isAutoPriceUpdate());
		// With the chain setting, auto price update starts off in add mode; with master account
		// management, the add-mode branch further down switches it on again.
		if (addMode && chainPerGeneralPriceListSystemSetting == 1) {
			cbAutomPriceUpdate.setSelected(false);
		} 

		// A list that already has lines keeps its currency locked. Otherwise the currency is
		// enabled only at an access level other than 1 and a mode other than 3.
		if ((gpl.getPriceLines() != null) && gpl.getPriceLines().size() > 0) {
			cmbCurrency.setEnabled(false);
		} else if (getAccessLevel() != 1 
				   && getMode() != 3) {
			cmbCurrency.setEnabled(getMode() != 3);
		}
		// Everything in this block uses controls that exist only with master account management.
		if (hasMasterAccountManagement) {
			// price type set in price list object itself has priority over screen parameter
			if (gpl.getPriceType() > 0) {
				cmbPriceType.setSelectedOption(gpl.getPriceType());
			} else if (priceType > 0) {
				cmbPriceType.setSelectedOption(priceType);
				cmbPriceType.setEnabled(false);
			}
			// Add mode without a type from the constructor always ends on option 2. For example, a
			// form built from a ContractPriceList (type -1) that loads a list of type 5 in add
			// mode selects 5 above, then 2 here.
			if (addMode && priceType <= 0) {
				cmbPriceType.setSelectedOption(2);
			}
			// With a contract link, the type is editable only in add or modify mode, with full
			// access, in the contract context and with no lines. Without a link it is always
			// locked.
			if (contractPriceList != null) {
				cmbPriceType.setEnabled((addMode || modMode) && 
						fullAccess && 
						isFromContract() &&
						(gpl.getPriceLines() == null || gpl.getPriceLines().size() == 0));
			} else {
				cmbPriceType.setEnabled(false);
			} 
			// Syncs the visible card with the option just selected; the item listener also does
			// this when the user changes the type.
			checkPriceType();
			// New lists that have no currency get the plant country's default currency.
			if (addMode && cmbCurrency.getSelectedItem() == null) {
				setPlantCurrecy();
			}
			if (!hasPriceListUserGroupAccess) {
				if (gpl.getUserGroup() != null) {
					cbOnlyMaintainBy.setSelected(true);
					txtOnlyMaintainBy.setText(gpl.getUserGroup().getDescription());
				} else {
					cbOnlyMaintainBy.setSelected(false);
					txtOnlyMaintainBy.clearField();
				}
			}
			if (gpl.getAuthorisedUser() != null) {
				cbAuthorizedBy.setSelected(true);
				txtAuthorizedBy.setText(gpl.getAuthorisedUser().getName() + " " + (gpl.getAuthorisedTimestamp() != null ? formatTimeStamp(gpl.getAuthorisedTimestamp()) : ""));
			} else {
				cbAuthorizedBy.setSelected(false);
				txtAuthorizedBy.clearField();
			}
			// Needs the current user profile to carry a user group. The authorization box is
			// editable only with the pricelist authorization right, full access and a mode other
			// than 3.
			boolean authPriceList = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().isAuthRightsPricelist();
			cbAuthorizedBy.setEnabled(authPriceList && fullAccess && (getMode() != 3));

			// A new list opened from a contract price list dialog gets a fresh ContractPriceList
			// that takes its contract, description and start date from the parent contract, and
			// usage is set to 1.
			if (addMode && isFromContract() && getParentDataEntryForm() != null
				&& getParentDataEntryForm() instanceof ContractPricelistTable.ContractPriceListDialog) {

				Contract c = (Contract) getParentDataEntryForm().getParentObject();
				contractPriceList = new ContractPriceList();
				if (c != null) {
					txtContract.setText(c.getCode(), c.getDescription());
					contractPriceList.setContract(c);
					txtDescription.setText(c.getDescription());
					contractPriceList.setStartDate(c.getStartDate());
					// check if termination date of contract is marked with the max date = open end
					if (ABSUtil.compareSQLDates(c.getTerminationDate(), ABSUtil.getABSMaxDate()) == 0) {
						contractPriceList.setEndDate(ABSUtil.getABSMaxDate());
					} else {
						contractPriceList.setEndDate(c.getEndDate());
					}
				} else {
					txtContract.clearField();
					txtDescription.clearField();
				}
				gpl.setUsage(1);
			} else {
                // In mode 4 in the contract context, usage is forced to 1 both on the list and on
                // screen.
                if (getMode() == 4 
                		&& isFromContract()) {
                    gpl.setUsage(1);
                    rbUsage.setSelectedValue(1);
                }
				// This replaces any contract link passed to the constructor with the link stored
				// on the list, which may be null.
				contractPriceList = gpl.getContractPriceList();
				if (contractPriceList != null && contractPriceList.getContract() != null) {
					txtContract.setText(contractPriceList.getContract().getCode(),
						contractPriceList.getContract().getDescription());
				} else {
					txtContract.clearField();
				}
			}
                       
			// With a link, the dates come from it, the inactive date is always read-only, and
			// agreed is editable only in add mode with the authorization right and full access.
			// Without a link, usage is 0, all fields are cleared and the active date is no longer
			// required.
			if (contractPriceList != null) {
				rbUsage.setSelectedValue(gpl.getUsage());
				cbAgreed.setSelected(contractPriceList.isAgreed());
				cbAgreed.setEnabled(addMode && authPriceList && fullAccess);
				dfDateActive.setDate(contractPriceList.getStartDate());
				dfDateInactive.setDate(contractPriceList.getEndDate());
				dfDateInactive.setEnabled(false);
			} else {
				rbUsage.setSelectedValue(0);
				txtContract.clearField();
				cbAgreed.setSelected(false);  
				cbAgreed.setEnabled(false);  
				dfDateActive.setNotNull(false);
				dfDateActive.clearField();
				dfDateActive.setEnabled(false);
				dfDateInactive.clearField();
				dfDateInactive.setEnabled(false); 
			}
			// The usage radio buttons are never editable; only the code above sets their value.
			rbUsage.setEnabled(false);
			
			// In add mode auto price update always starts checked here, which overrides the chain
			// setting's reset above.
			if (addMode) {
				cbAutomPriceUpdate.setSelected(true);  
			}
			// Auto price update and the price index code are editable only for usage 0. When the
			// outer test fails, their previous enabled state is kept.
			if (fullAccess && getMode() != 3) {
				cbAutomPriceUpdate.setEnabled(rbUsage.getSelectedValue() == 0 && 
						getMode() != 3 &&
						fullAccess);
				txtPriceIndexCode.setEnabled(rbUsage.getSelectedValue() == 0 && 
						getMode() != 3 &&
						fullAccess);
			}
			
			// no contracts table for special size charge price lists with one-off special size charge and contract management
			if (!(hasOneOffSpecialSizeCharge && hasContractManagement && this instanceof JGeneralPriceListSpecialSizeCharge)){
				contractsTable.setGeneralList(gpl);
			}
		}
			
		// The table shows as many price decimals as the currency defines; for example, a currency
		// with 2 decimals gives 2 places. The cast needs the active table to be a
		// GeneralPriceTable.
		if (cmbCurrency.getSelectedItem() != null) {
			GeneralPriceTable t = (GeneralPriceTable) getTableForPriceType();
			if (t != null) {
				t.setNumberOfPriceDecimals(((Currency) cmbCurrency.getSelectedItem()).getDecimals());
			}
		}
		if (getMode() == 3) {
			setEnabled(false);
		}
		// Runs after the type is settled, because getDefaultCode reads the selected type from the
		// combo.
		if (addMode) {
			txtCode.setText(getDefaultCode());
		}
        
		// don't show product group when called in contract context or for contract price lists
        if (table != null 
				&& (table instanceof GeneralWashPriceTable 
						|| table instanceof GeneralReplacementPriceTable
						|| table instanceof GeneralSalesPriceTable
						|| table instanceof GeneralRentPriceTable)) {
			((GeneralPriceTable) table).setVisibleProductGroup(
						!isFromContract() 
							&& (rbUsage == null 
									|| rbUsage.getSelectedValue() != 1));
        }

		// set default Easy Care flag - can't be changed to false if flag is true!
		if (hasEasyCare && table instanceof GeneralInsurancePriceTable) {
			// The Easy Care default is read from the list's default flag, and once set it cannot
			// be unchecked on screen.
			cbDefaultEasyCare.setSelected(gpl.isDefaultPriceList());
			if (cbDefaultEasyCare.isSelected()) {
				cbDefaultEasyCare.setEnabled(false);
			}
        }
        
        // Same three-flag test as in initialize, where inUseByTable is created only when this test
        // passes.
        if (!(hasOneOffSpecialSizeCharge && hasContractManagement && this instanceof JGeneralPriceListSpecialSizeCharge)){
		        inUseByTable.setGeneralList(gpl);
        }
        
		// In mode 1 the product group selection is reset before the tab is populated, and in mode
		// 4 only after it. Both casts need the table to be a GeneralPriceTable.
		if (table!=null 
				&& ((GeneralPriceTable)table).hasProductGroupSelection()
				&& getMode()==1
				) {
			((GeneralPriceTable)table).setEnabledAndUncheckedProductGroup(true);
		}
    	
		// The selected tab is filled before productsTableChanged runs, because the enable rules
		// there depend on how many rows the table holds.
		populateTabs();
		productsTableChanged();

		if (table!=null 
				&& ((GeneralPriceTable)table).hasProductGroupSelection()
				&& getMode()==4) {
			((GeneralPriceTable)table).setEnabledAndUncheckedProductGroup(true);
		}
    	
		// The volume price checkbox is always hidden here, but its value is still set and, with
		// the trade module, written back by mapScreenToObject.
		cbUseVolumePrice.setVisible(false);
		if (addMode && hasTrade) {
			cbUseVolumePrice.setSelected(false);
		}
		if (!addMode && hasTrade) {
			cbUseVolumePrice.setSelected(gpl.isSalesVolumePrice());
		}

		// The group checkbox mirrors the setting and is never editable. A new list with no group
		// array gets the current user's group before the field computes its text.
		if (hasPriceListUserGroupAccess) {
			cbOnlyMaintainByUserGroups.setSelected(ssPriceListMaintByUserGroup == 1);
			cbOnlyMaintainByUserGroups.setEnabled(false);
			if (addMode && cbOnlyMaintainByUserGroups.isSelected()) {
				addCurrentUserGroupIfEmpty(gpl);
			} 
			maintainedByUserGroups.setGeneralPriceList(gpl);
			maintainedByUserGroups.setEnabled(ssPriceListMaintByUserGroup == 1 &&
												fullAccess && (getMode() != 3));
		}
		// Runs last, so the access level it may lower is not undone by the enable logic above.
		setCalculatedAccessLevel(gpl);
    }
	
	/**
	 * Only lowers the access level, to 1, and never raises it. A list with a contract link becomes
	 * read-only when today is outside its active and inactive dates. Any other list also becomes
	 * read-only when it belongs to another user group. If either date field is empty, the list
	 * counts as active.
	 */
	protected void setCalculatedAccessLevel(GeneralPriceList gpl) {
		if (hasMasterAccountManagement && getParentDataEntryForm() != null) {
			// -1 means the list has no user group, which passes the group test below.
			long userGroupID = gpl.getUserGroup() != null ? gpl.getUserGroup().getID() : -1; 
			// Example: with an inactive date of yesterday and an active date last month, the list
			// is not active and access drops to 1.
			boolean isGplActive = dfDateInactive.getSQLDate() == null
									|| dfDateActive.getSQLDate() == null
									|| (ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), new java.util.Date(System.currentTimeMillis())) >= 0 && 
										ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), new java.util.Date(System.currentTimeMillis())) <= 0);
			// In the contract context, a list without a link gets an empty ContractPriceList here,
			// but the ID used below stays -1 for this call.
			long contractPriceListID = -1;
			if (gpl.getContractPriceList() != null) {
				contractPriceListID = gpl.getContractPriceList().getID();					
			} else if (isFromContract()) {
				gpl.setContractPriceList(new ContractPriceList());
			} 
			if (contractPriceListID != -1) {
				if (!isGplActive) {
					setAccessLevel(1);
				}
			} else {
				if (userGroupID != -1 && userGroupID != ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID()) {
					setAccessLevel(1);
				} else if (!isGplActive) {
					setAccessLevel(1);
				}							
			}
		}
	}

	// select the default currency of the plant's country
	private void setPlantCurrecy() {
		// A failed country load is only logged; the cache stays null, null is selected, and the
		// next call tries again.
		if (plantCurrency == null) {
			try {
				Country cty = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
						ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getID(),
						Country.class);
				plantCurrency = cty.getDefaultCurrency();
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
		cmbCurrency.setSelectedItem(plantCurrency);
	}
	
	/**
	 * Acts only when the group array is null; an empty array is left as it is.
	 */
	private void addCurrentUserGroupIfEmpty(GeneralPriceList gpl) {

		if (gpl.getAllUserGroupsPerPriceList() == null) {
			ArrayList userGroups = new ArrayList();
			PriceListUserGroup plug = new PriceListUserGroup();
			plug.setGeneralPriceList(gpl);
			plug.setUserGroup(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup());
			plug.setDbFlag('I');
			userGroups.add(plug);
			gpl.setAllUserGroupsPerPriceList(userGroups);
		}
		
	}
	
	/**
	 * Proposes a numeric code: the larger of the server's maximum code for the type and
	 * getDefaultCodeFromTable's suggestion. The server value is used as returned, while the table
	 * value already has 1 added. Without a type combo it returns an empty string.
	 */
	private String getDefaultCode() {
		if (cmbPriceType == null) {
			return "";
		}
		int type = cmbPriceType.getSelectedOption();
		String ret1 = "1";
		try {
			ret1 = ProxyAppServer.getInstance().getContractMgr().getMaxNumericCodeForType(type);
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
		}
		String ret2 = getDefaultCodeFromTable(type);
		// Text that is not a number counts as 0. For example, server "17" and table "5" give 17,
		// and server "X" and table "3" give 3. If the server call fails, ret1 stays "1".
		long nr1 = 0;
		long nr2 = 0;
		
		try {
			nr1 = Long.parseLong(ret1);
		}
		catch(NumberFormatException n) {
			nr1 = 0;
		}
	
		try {
			nr2 = Long.parseLong(ret2);
		}
		catch(NumberFormatException n) {
			nr2 = 0;
		}
	
		if (nr2 > nr1)  {
			return ""+nr2;
		}
		else  {
			return ""+nr1;		
		}
	
	}
	
	/**
	 * Scans the parent contract's price lists of the same type for the highest numeric code and
	 * returns it plus 1. Outside the contract context, or when the contract has no lists, it
	 * returns "1".
	 */
	private String getDefaultCodeFromTable(int type) {
		if (isFromContract()) {
			if (contractPriceList != null
				&& contractPriceList.getContract() != null
				&& contractPriceList.getContract().getContractGeneralPricelist() != null
				&& contractPriceList.getContract().getContractGeneralPricelist().size() != 0) {
			
				Iterator it = contractPriceList.getContract().getContractGeneralPricelist().iterator();
				GeneralPriceList gpl = null;
				long max = -1;
				long num = 0;

				while (it.hasNext()) {
					gpl = (GeneralPriceList)it.next();
					if(gpl != null && gpl.getPriceType() == type ) {
						try {
							num = Long.parseLong(gpl.getCode());
						}
						catch(NumberFormatException nfe) {
							num = 0;
						}
						if (num > max) {
							max = num;
						}
					}
				}
				// Codes that are not numbers count as 0, so only such codes give 1. Example: codes
				// "3", "X" and "7" of this type give 8; lists of other types are ignored.
				if (max < 0) {
					max = 1;
				} else {
					max++;
				}
				return ""+max;
			}
		}
		return "1";
	}
	 
	/**
	 * Uses the default locale's date and time format.
	 */
	private String formatTimeStamp(Timestamp tmp) {
		return DateFormat.getDateTimeInstance().format(tmp);
	}

	/**
	 * Mode 2 focuses the description, because the code is usually fixed by then; every other mode
	 * focuses the code field.
	 */
	@Override
	public JComponent getFocusedComponent(int mode) {
		switch (mode) {
			case 2 :
				return txtDescription;
		}

		return txtCode;
	}

	// implementation
	protected void populateTabs() {
		// Fills only the tab that is selected, and each tab at most once per load. Index 0 is the
		// price lines, 1 the in-use customers, and any other index the contracts.
		if (tabsPanel.getSelectedIndex() == 0) {
			if (!populatedProductTab) {
				GeneralPriceTable table = (GeneralPriceTable) getTableForPriceType();
				if ((getMode() == 6
						|| getMode() == 1
						|| getMode() == 4)
						&& table != null) {
					table.clearTable();
				}
				// In the contract context, a list flagged 'I', or one whose parent has ID -1,
				// shows the lines held by the object in memory instead of calling populate.
				if (isFromContract() && (((GeneralPriceList) getObject()).getDbFlag() == 'I'
					|| (getParentObject() != null && getParentObject().getID() == -1))) {
					if (table != null) {
						table.getTableModel().setDataArray(((GeneralPriceList) getObject()).getPriceLines());
					}
				} else {
					if (table != null) {
						// With a product group selection the table is left empty rather than
						// populated.
						if (!table.hasProductGroupSelection()) {
							table.populate();
						}
						else {
							table.getTableModel().setDataArray(null);
						}
					}					
				}
					populatedProductTab = true;
				}
			} 
			else if (tabsPanel.getSelectedIndex() == 1) {
				if (!populatedInUseByTab) {
					inUseByTable.populate();
					populatedInUseByTab = true;
				}
			}
			else {
				if (!populatedContracts) {
					contractsTable.populate();
					populatedContracts = true;
				}
			}
	}

	// screen initialization
    protected void initializeCardLayout() {
		// Builds one table per price type. The wash, rent, replacement, sales, emblem and
		// insurance tables add an extra product filter whenever isFromContract is true. Must run
		// after cmbPriceType exists, since a listener is added to it below.
		generalWashPriceTable = new GeneralWashPriceTable(this, false) {
			@Override
			protected boolean isAdditionalProductFilter() {
				return JGenericPriceList.this.isFromContract();
			}
		};
		generalRentPriceTable = new GeneralRentPriceTable(this, false) {
			@Override
			protected boolean isAdditionalProductFilter() {
				return JGenericPriceList.this.isFromContract();
			}
		};
		generalReplacementPriceTable = new GeneralReplacementPriceTable(this, false) {
			@Override
			protected boolean isAdditionalProductFilter() {
				return JGenericPriceList.this.isFromContract();
			}
		};
		generalSalesPriceTable = new GeneralSalesPriceTable(this, false) {
			@Override
			protected boolean isAdditionalProductFilter() {
				return JGenericPriceList.this.isFromContract();
			}
		};		
		generalWeightPriceTable = new GeneralWeightPriceTable(this, false);
		generalEmblemPriceTable = new GeneralEmblemPriceTable(this, false) {
			@Override
			protected boolean isAdditionalProductFilter() {
				return JGenericPriceList.this.isFromContract();
			}
		};
		generalRepairPriceTable = new GeneralRepairPriceTable(this, false);
		// Only one of the insurance and budget protection tables is created; the other stays null,
		// matching getTableForPriceType and buildCardPanel.
		if (!hasBudgetProtection) {
			generalInsurancePriceTable = new GeneralInsurancePriceTable(this, false) {
				@Override
				protected boolean isAdditionalProductFilter() {
					return JGenericPriceList.this.isFromContract();
				}
			};
		} else {
			generalBudgetProtectionPriceTable = new GeneralBudgetProtectionPriceTable(this, false);
		}
        generalSpecialChargePriceTable  = new GeneralSpecialChargePriceTable(this, false);
        generalSpecialSizeChargePriceTable  = new GeneralSpecialSizeChargePriceTable(this, false);
        buildCardPanel();
    	// Deselection events are ignored, so one type change, which Swing reports as a deselect
    	// and then a select, runs this only once.
    	cmbPriceType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
	    		cmbPriceTypeItemListenerAction(e);
    		}
    		private void cmbPriceTypeItemListenerAction(ItemEvent e) {
    	    	if (e.getStateChange() == ItemEvent.DESELECTED) return;
    			checkPriceType();
    			// Only in mode 1 inside the contract price list dialog: the code is regenerated
    			// for the new type, and the table title switches between special charges and
    			// products.
    			if ((getMode() == 1)
    				&& getParentDataEntryForm() != null
    				&& getParentDataEntryForm() instanceof ContractPricelistTable.ContractPriceListDialog) {
    				txtCode.setText(getDefaultCode());	
					JABSTablePanel table = getTableForPriceType();
					if (table != null) {
						if (table instanceof GeneralSpecialChargePriceTable) {
							table.setTitle(res.getString("titleSpecialCharges"));
						} else {
							table.setTitle(res.getString("titleProducts"));
						}
					}
    			}    		
    		}
    	});
    }
	
    /**
     * Card names equal the price type options, so checkPriceType can show a card by option.
     * CardLayout does nothing for a name that no card has, so such an option leaves the current
     * card shown.
     */
    private void buildCardPanel() {
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		cardPanel.add(generalWashPriceTable, "1");
		cardPanel.add(generalRentPriceTable, "2");
		cardPanel.add(generalReplacementPriceTable, "3");
    	cardPanel.add(generalSalesPriceTable, "4");
    	cardPanel.add(generalWeightPriceTable, "5");
    	cardPanel.add(generalEmblemPriceTable, "7");
    	cardPanel.add(generalRepairPriceTable, "6");
		if (!hasBudgetProtection) {
			cardPanel.add(generalInsurancePriceTable, "9");
		} else {
			cardPanel.add(generalBudgetProtectionPriceTable, "9");
		}
    	cardPanel.add(generalSpecialChargePriceTable, "10");
    	cardPanel.add(generalSpecialSizeChargePriceTable, "12");
	}

	/**
	 * Modules and settings are loaded first because the flags decide which controls are created
	 * below. Controls for modules that are off stay null.
	 */
	protected void initialize() {
		boolean useCardLayout = isFromContract();
		loadModulesAndSystemSettings();
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text1"));
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(15);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text1"));
		txtDescription = new JABSDescriptionField();
		txtDescription.setNoOfChars(50);
		// With master account management the description gets the wider field, because it spans
		// more grid columns in jbInit.
		if (!hasMasterAccountManagement) {
			txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		} else {
			txtDescription.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		}
		lblDescription.setLabelFor(txtDescription);

		lblCurrency = new JLabel();
		lblCurrency.setText(res.getString("lblCurrency_Text"));
        cmbCurrency = CurrencyComboBox.createComboBox();
		cmbCurrency.setNotNull(true);
		cmbCurrency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		// Keeps the table's price decimals in step whenever the currency changes.
		cmbCurrency.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cmbCurrency.getSelectedItem() != null) {
					GeneralPriceTable t = (GeneralPriceTable) getTableForPriceType();
					if (t != null) {
						Currency currency = (Currency) cmbCurrency.getSelectedItem();
						t.setNumberOfPriceDecimals(currency.getDecimals());
					}
				}
			}
		});
		
		lblCurrency.setLabelFor(cmbCurrency);
        
        cbDefault = new JABSCheckBox();
		cbDefault.setText(res.getString("cbDefault_Text"));
		cbDefault.setName("cbDefault");
		cbDefault.addActionListener(new DefaultPriceListCBListener());
		
		
		lblPriceIndexCode = new JLabel();
		lblPriceIndexCode.setText(res.getString("lblPriceIndexCode_Text"));
		txtPriceIndexCode = new JABSStringTextField();
		txtPriceIndexCode.setNoOfChars(6);
		txtPriceIndexCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPriceIndexCode.setNotNull(ssPriceIndexCodeObligated == 1);
		lblPriceIndexCode.setLabelFor(txtPriceIndexCode);
		
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive_Text"));

		cbAutomPriceUpdate = new JABSCheckBox();
		cbAutomPriceUpdate.setText(res.getString("cbAutomPriceUpdate_Text"));

		// Same three-flag test as in jbInit and mapObjectToScreen; when all three are true,
		// inUseByTable stays null.
		if (!hasOneOffSpecialSizeCharge || !hasContractManagement || !(this instanceof JGeneralPriceListSpecialSizeCharge)){
	        inUseByTable = new CustomersInUseByPriceListTable(null);
	        inUseByTable.setPreferredSize(new Dimension(300, 300));
		}

		productsTabTitle = res.getString("tabProducts1");

		tabsPanel = new JTabbedPane();

		// Price type, contract, authorization, usage and date controls exist only with master
		// account management; the mapping methods skip them without it.
		if (hasMasterAccountManagement) {
			lblPriceType = new JLabel();
			lblPriceType.setText(res.getString("lblPriceType_Text"));
			cmbPriceType = (new ContractPricelistTableModel.PriceTypeRBBtnGroup()).createComboBox();
			cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			cmbPriceType.setNotNull(true);
			// Any property change on the combo re-checks whether the default checkbox is visible.
			cmbPriceType.addPropertyChangeListener(ev -> specialSizeChargeSelected());
			lblPriceType.setLabelFor(cmbPriceType);

			lblGeneralInfo = new JABSFaddingLabel();
			lblGeneralInfo.setText(res.getString("lblGeneralInfo_Text"));

			if (!hasPriceListUserGroupAccess) {
				cbOnlyMaintainBy = new JABSCheckBox();
				cbOnlyMaintainBy.setText(res.getString("cbOnlyMaintainBy_Text"));
				cbOnlyMaintainBy.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						checkMaintainBy(cbOnlyMaintainBy.isSelected());
					}
				});
				txtOnlyMaintainBy = new JABSRedisplayField();
				txtOnlyMaintainBy.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
			}

			cbAuthorizedBy = new JABSCheckBox();
			cbAuthorizedBy.setText(res.getString("cbAuthorizedBy_Text"));
			cbAuthorizedBy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					checkAuthorizedBy(cbAuthorizedBy.isSelected());
				}
			});
			txtAuthorizedBy = new JABSRedisplayField();
			txtAuthorizedBy.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

			lblUsage = new JLabel();
			lblUsage.setText(res.getString("lblUsage_Text"));
			// Two options: value 0 with the text of rbUsageGeneral and value 1 with the text of
			// rbUsageContract.
			rbUsage = (new UsageRBBtnGroup()).createABSRBBtnGroup();

			txtContract = new JABSRedisplayField();
			txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cbAgreed = new JABSCheckBox();
			cbAgreed.setText(res.getString("cbAgreed_Text"));
			lblDateActive = new JLabel();
			lblDateActive.setText(res.getString("lblDateActive_Text"));
			dfDateActive = new JABSDateField();
            dfDateActive.setNotNull(true);

            lblDateActive.setLabelFor(dfDateActive);
			lblDateInactive = new JLabel();
			lblDateInactive.setText(res.getString("lblDateInactive_Text"));
			dfDateInactive = new JABSDateField();
			lblDateInactive.setLabelFor(dfDateInactive);

			cbDefaultEasyCare = new JABSCheckBox();
			cbDefaultEasyCare.setText(res.getString("cbDefaultEasyCare_Text"));
			
			if (!(hasOneOffSpecialSizeCharge && hasContractManagement && this instanceof JGeneralPriceListSpecialSizeCharge)){
		        contractsTable = new ContractsByPriceListTable(null);
		        contractsTable.setPreferredSize(new Dimension(300, 300));
			}

			// The card layout is built only when master account management is licensed and the
			// form is in the contract context.
			if (useCardLayout) {
				initializeCardLayout();
			}
		}

		// price update interval per chain
        if (chainPerGeneralPriceListSystemSetting == 1) {
    		lblChain = new JLabel();
    		lblChain.setText(res.getString("lblChain_Text"));
            cmbChain = ChainComboBox.createComboBox();
            cmbChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    		lblChain.setLabelFor(cmbChain);

    		lblPriceUpdateLockDate = new JLabel();
    		lblPriceUpdateLockDate.setText(res.getString("lblPriceUpdateLockDate_Text"));
    		dfPriceUpdateLockDate = new JABSRedisplayDate(4);
    		lblPriceUpdateLockDate.setLabelFor(dfPriceUpdateLockDate);
        }
        
        // Always created, even without the trade module, because mapObjectToScreen hides it
        // unconditionally.
        cbUseVolumePrice = new JABSCheckBox();
        cbUseVolumePrice.setText(res.getString("lblUseVolumePrice"));
        // Created only with the user group access module; otherwise the single group checkbox
        // built above is used.
        if (hasPriceListUserGroupAccess) {
            cbOnlyMaintainByUserGroups = new JABSCheckBox();
    		cbOnlyMaintainByUserGroups.setText(res.getString("cbOnlyMaintainBy_Text"));
            maintainedByUserGroups = new UserGroupsPerPriceListExternalField(this);
            maintainedByUserGroups.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }
        
	}
	
	/**
	 * Each flag defaults to off and stays off when its lookup throws. Module checks use the
	 * current business unit's plant code. Failures for master account management, user group
	 * access and the three settings before budget protection go through ExceptionHandler.handle;
	 * the others are only logged.
	 */
	private void loadModulesAndSystemSettings() {
		hasMasterAccountManagement = false;
		try {
			hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		hasEasyCare = false;
		try {
			hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
		}
		hasTrade = false;
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TRADE");
		}		
		hasPriceListUserGroupAccess = false;
		try {
			hasPriceListUserGroupAccess = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICELISTUSERGROUPACCESS");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		chainPerGeneralPriceListSystemSetting = 0;
		try {
			chainPerGeneralPriceListSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("CHAINPERGENERALPRICELIST");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			chainPerGeneralPriceListSystemSetting = 0;
		}
		ssPriceListMaintByUserGroup = 0;
		try {
			ssPriceListMaintByUserGroup = ProxyAppServer.getInstance().getIntegerSettingValue("PRICELISTMAINTBYUSERGROUP");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			ssPriceListMaintByUserGroup = 0;
		}
		ssPriceIndexCodeObligated = 0;
		try {
			ssPriceIndexCodeObligated = ProxyAppServer.getInstance().getIntegerSettingValue("PRICEINDEXCODEOBLIGATED");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			ssPriceIndexCodeObligated = 0;
		}	
		hasBudgetProtection = false;
		try {
			hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
		}
		
		ssSizeSpecialChargeOptions = 0;
		try {
			ssSizeSpecialChargeOptions = ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS"); 
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
			ssSizeSpecialChargeOptions = 0;
		}
		useChargeSpecialSize = false;
		try {
			useChargeSpecialSize = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE"); 
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "CHARGESPECIALSIZE");
			useChargeSpecialSize = false;
		}		
	}
	
	/**
	 * Compares the combo's selected index, not its option value, with 7; the default checkbox is
	 * visible only at that index.
	 */
	private void specialSizeChargeSelected() {
        cbDefault.setVisible(cmbPriceType.getSelectedIndex()==7);	
	}

	/**
	 * The base form works outside the contract context: productsTable, no card panel, no extra
	 * product filter.
	 */
	protected boolean isFromContract() {
		return false;
	}

	/**
	 * Builds the controls, then the header grid and the tabs. The flags read by initialize decide
	 * which layout and which tabs are used.
	 */
	@Override
	protected void jbInit() {
		boolean useCardLayout = isFromContract();
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		// With master account management, a wide grid puts the contract and authorization fields
		// in columns 6 to 10. idx counts the rows.
		if (hasMasterAccountManagement) {
				int idx = 1;
				gridBagPanel.addComponent(lblPriceType, idx, 1);
				gridBagPanel.addComponent(cmbPriceType, idx, 2, 2, 1);
				gridBagPanel.addComponent(cbActive, idx, 4, 1, 1);
				if (chainPerGeneralPriceListSystemSetting == 1) {
                    gridBagPanel.addComponent(lblChain, idx, 6, 2, 1);
                    gridBagPanel.addFilledComponent(cmbChain, idx, 8, 2, 1, 2);					
				}

				idx++;
				gridBagPanel.addComponent(lblCode, idx, 1);
				gridBagPanel.addComponent(txtCode, idx, 2, 2, 1);
				gridBagPanel.addAnchoredComponent(lblUsage, idx, 5, GridBagConstraints.EAST);
				gridBagPanel.addComponent(rbUsage.getRBButton(0), idx, 6, 2, 1);
				if (chainPerGeneralPriceListSystemSetting == 1) {
                    gridBagPanel.addComponent(lblPriceUpdateLockDate, idx, 8, 1, 1);
                    gridBagPanel.addFilledComponent(dfPriceUpdateLockDate, idx, 9, 2, 1, 2);
				}
				else {
                    gridBagPanel.addComponent(cbAutomPriceUpdate, idx, 8, 3, 1);
				}
				
				idx++;
				gridBagPanel.addComponent(lblDescription, idx, 1);
				gridBagPanel.addFilledComponent(txtDescription, idx, 2, 5, 1, 2);
				gridBagPanel.addAnchoredComponent(lblPriceIndexCode, idx, 6, 2, 1, GridBagConstraints.EAST);
				gridBagPanel.addComponent(txtPriceIndexCode, idx, 8, 2, 1);
				
				idx++;
				gridBagPanel.addComponent(lblCurrency, idx, 1);
				gridBagPanel.addComponent(cmbCurrency, idx, 2, 2, 1);
				gridBagPanel.addComponent(cbDefault, idx, 4, 1, 1);
				gridBagPanel.addComponent(rbUsage.getRBButton(1), idx, 6, 2, 1);
				gridBagPanel.addFilledComponent(txtContract, idx, 8, 3, 1, 2);
				
				idx++;				
                
				if (!hasPriceListUserGroupAccess) {
				    gridBagPanel.addComponent(cbOnlyMaintainBy, idx, 1, 2, 1);
				    gridBagPanel.addComponent(txtOnlyMaintainBy, idx, 3, 3, 1);
				} else {
				    gridBagPanel.addComponent(cbOnlyMaintainByUserGroups, idx, 1, 2, 1);
				    gridBagPanel.addComponent(maintainedByUserGroups, idx, 3, 3, 1);				    				    
				}

				gridBagPanel.addComponent(cbAgreed, idx, 8, 3, 1);
				
				idx++;				
				
				gridBagPanel.addComponent(cbAuthorizedBy, idx, 1, 2, 1);
				gridBagPanel.addComponent(txtAuthorizedBy, idx, 3, 3, 1);
				gridBagPanel.addComponent(lblDateActive, idx, 7, 1, 1);
				gridBagPanel.addComponent(dfDateActive, idx, 8, 3, 1);
				if (hasEasyCare && this instanceof JGeneralPriceListInsurance) {
					// only insurance price lists can be the easy care default
					gridBagPanel.addComponent(cbDefaultEasyCare, idx, 10, 1, 1);
				}
				idx++;
				gridBagPanel.addComponent(lblDateInactive, idx, 7, 1, 1);
				gridBagPanel.addComponent(dfDateInactive, idx, 8, 3, 1);				
				idx++;
				if (hasTrade) {
				    gridBagPanel.addComponent(cbUseVolumePrice, idx, 8, 1, 1);
				    idx++;
				}
		} else {
				// Without master account management, a narrow grid stacks the fields in columns 1
				// to 5.
				int idx = 1;
				gridBagPanel.addComponent(lblCode, idx, 1);
	            gridBagPanel.addFilledComponent(txtCode, idx, 2, 2);	            
				idx++;				
				gridBagPanel.addComponent(lblDescription, idx, 1);
				gridBagPanel.addFilledComponent(txtDescription, idx, 2, 3, 1, 2);
				// Remembers the description row so the checkboxes below can start on it.
				int savIdx = idx;
				idx++;
				if (chainPerGeneralPriceListSystemSetting == 1) {
                    gridBagPanel.addComponent(lblChain, idx, 1);
                    gridBagPanel.addFilledComponent(cmbChain, idx, 2, 3, 1, 2);					
					idx++;
				}
                gridBagPanel.addComponent(lblCurrency, idx, 1);
				gridBagPanel.addFilledComponent(cmbCurrency, idx, 2, 1, 1, 2);
				gridBagPanel.addComponent(cbDefault, idx, 3, 1, 1);
				gridBagPanel.addComponent(lblPriceIndexCode, idx, 4);
				gridBagPanel.addFilledComponent(txtPriceIndexCode, idx, 5, 1, 1, 2);
				
				idx++;
				if (chainPerGeneralPriceListSystemSetting == 1) {
                    gridBagPanel.addComponent(lblPriceUpdateLockDate, idx, 1);
                    gridBagPanel.addComponent(dfPriceUpdateLockDate, idx, 2, 3, 1);
                    idx++;
				}
				if (hasPriceListUserGroupAccess) {
					JPanel panelOnlyMaintain = new JPanel(new FlowLayout(FlowLayout.LEFT));
					panelOnlyMaintain.add(cbOnlyMaintainByUserGroups);
					panelOnlyMaintain.add(maintainedByUserGroups);
 				    gridBagPanel.addFilledComponent(panelOnlyMaintain, idx, 1, 5, 1, 2);
				    idx++;				    
				}
				// Goes back to the description row, so active, auto update and volume checkboxes
				// stack in column 5 beside the rows already placed. Example: with the chain
				// setting off and no trade module, active sits on row 2 and auto update on row 3.
				idx = savIdx;
				gridBagPanel.addComponent(cbActive, idx, 5, 1, 1);
				idx++;
				if (chainPerGeneralPriceListSystemSetting != 1) {
                    gridBagPanel.addComponent(cbAutomPriceUpdate, idx, 5, 1, 1);
                    idx++;
				}
				if (hasTrade) {
				    gridBagPanel.addComponent(cbUseVolumePrice, idx, 5, 1, 1);
				    idx++;
				}
				
		}

		JPanel innerPanel = new JPanel(new BorderLayout());
		innerPanel.add(gridBagPanel, BorderLayout.WEST);
		
        // The first tab holds the card panel in the contract context and productsTable otherwise;
        // populateTabs treats index 0 as this tab.
        if (useCardLayout) {
        	tabsPanel.addTab(productsTabTitle, cardPanel);
        } else {
        	tabsPanel.addTab(productsTabTitle, productsTable);
        }
        
        // When this tab is left out, the contracts tab becomes index 1, which populateTabs treats
        // as the in-use tab.
        if (!hasOneOffSpecialSizeCharge || !hasContractManagement || !(this instanceof JGeneralPriceListSpecialSizeCharge)){
	        tabsPanel.addTab(res.getString("tabIn_Use_By1"), inUseByTable);
        }
		if (hasMasterAccountManagement && 
			(!hasOneOffSpecialSizeCharge || !hasContractManagement || !(this instanceof JGeneralPriceListSpecialSizeCharge))) {
		    tabsPanel.addTab(res.getString("tabContracts"), contractsTable);
		}

		setLayout(new BorderLayout());
		add(innerPanel, BorderLayout.NORTH);
		add(tabsPanel, BorderLayout.CENTER);
	}

	/**
	 * Shows only the name and the current time; mapScreenToObject takes its own timestamp when the
	 * screen is mapped.
	 */
	private void checkAuthorizedBy(boolean isSelected) {
		if (isSelected) {
			txtAuthorizedBy.setText(ProxyAppServer.getInstance().getSysUserProfile().getName() + " " +
				formatTimeStamp(new Timestamp(System.currentTimeMillis())));
		} else {
			txtAuthorizedBy.clearField();
		}
	}

	/**
	 * Shows the current user's group description; mapScreenToObject assigns the group itself.
	 */
	private void checkMaintainBy(boolean isSelected) {
		if (isSelected) {
			txtOnlyMaintainBy.setText(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getDescription());
		} else {
			txtOnlyMaintainBy.clearField();
		}
	}

	/**
	 * Checks run in this order, and the first failure stops: superclass rules, duplicate code,
	 * contract rules, Easy Care default, user groups. The confirm dialogs let the user accept a
	 * warning and go on.
	 */
	@Override
	protected boolean validateObject() {
		if (!super.validateObject())
			return false;

		// check if code already exists
		if (!checkCodeType())
			return false;

		// An error is shown when the contract is missing, or when the contract does not allow
		// price lists that are not agreed and agreed is unchecked. The && binds tighter than ||.
		if (hasMasterAccountManagement && contractPriceList != null) {
			// contract cannot be null !!
			if (contractPriceList.getContract() == null || 
				!contractPriceList.getContract().isAllowNotAgreedPriceLists() && !cbAgreed.isSelected()) {
					JOptionPane.showMessageDialog(
						this,
						res.getString("msgContractNotAgreed"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
					return false;
			}

			java.sql.Date endDate;
			java.sql.Date startDate;
			java.sql.Date maxDate = ABSUtil.getABSMaxDate();

			startDate = dfDateActive.getSQLDate();
			endDate = contractPriceList.getEndDate();
			
			// The start date must be before the link's end date, unless the end is null or the max
			// date. For example, a start equal to the end fails. The start is read from the
			// screen, the end from the link.
			if (endDate != null && endDate.compareTo(maxDate) < 0 && startDate.compareTo(endDate) >= 0) {
				JOptionPane.showMessageDialog(
					this,
					res.getString("msgStartDate1") + endDate + ")",
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Only a dialog opened from a contract's price list table can check against the parent
			// contract.
			if (isFromContract() &&
				getParentDataEntryForm() != null && 
				getParentDataEntryForm() instanceof ContractPricelistTable.ContractPriceListDialog) {

				Contract c = (Contract) getParentDataEntryForm().getParentObject();
				
				// A contract that starts after the list's start date triggers a warning; any
				// answer other than Yes stops the save.
				if (c != null && c.getStartDate() != null && c.getStartDate().compareTo(startDate) > 0) {
					int op = JOptionPane.showConfirmDialog(
						this,
						res.getString("msgStartDateContract1") + " " +
						c.getStartDate() + res.getString("msgStartDateContract2"),
						res.getString("msgWarning"),
						JOptionPane.YES_NO_OPTION);
					if (op != JOptionPane.YES_OPTION) {
						return false;                    	
						} 
				}
			}
		}
		// Looks for default lists of the selected type. If the first one found is a different list
		// and this one is marked default, the user must confirm.
		if (hasEasyCare && cbDefaultEasyCare != null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("defaultpricelist", 1, "Y", 9);
			sc.addCondition("pricetype", 1, Long.valueOf(cmbPriceType.getSelectedOption()), 9);
			ArrayList lists = new ArrayList();
			try {
				lists = ProxyAppServer.getInstance().getContractMgr().getGeneralPriceLists(sc);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			// If the search fails, lists stays empty and no warning is shown.
			if (lists.size() > 0 && ((GeneralPriceList)lists.get(0)).getID() != getObject().getID() && cbDefaultEasyCare.isSelected()) {
				int op = JOptionPane.showConfirmDialog(
							this,
							res.getString("msgDefaultListExists"),
							res.getString("msgWarning"),
							JOptionPane.YES_NO_OPTION);
				if (op != JOptionPane.YES_OPTION) {
					return false;                    	
				}                                    	
			}
		}
		// "?" is the text calculateText shows when no active group remains and the setting is 1.
		if (hasPriceListUserGroupAccess && ssPriceListMaintByUserGroup == 1) {
			if (maintainedByUserGroups.getText().equals("?")) {
				JOptionPane.showMessageDialog(
						this,
						res.getString("msgAtLeastOneUserGroup"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns today outside modes 1 and 6. In those modes it returns the active date field if one
	 * exists, then the link's start date if that field is empty; it may return null. For a special
	 * size charge form with both modules, it returns today again.
	 */
	public java.sql.Date getDefaultStartDate() {
		java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
		if (getMode() == 1
			|| getMode() == 6) {
			date = dfDateActive != null ? dfDateActive.getSQLDate() : date;
			if (date == null && contractPriceList != null) {
				date = contractPriceList.getStartDate();
			}
			if (hasOneOffSpecialSizeCharge && hasContractManagement){
				if (this instanceof JGeneralPriceListSpecialSizeCharge){
					date = new java.sql.Date(System.currentTimeMillis());
				}
			}
		}
		return date;
	}

	/**
	 * Two-option model for rbUsage; mapObjectToScreen and mapScreenToObject read and write these
	 * values on the list.
	 */
	public static class UsageRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

		public UsageRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbUsageGeneral");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbUsageContract");
		}
	}

	// implementation of external field
	protected class UserGroupsPerPriceListExternalField extends JABSExternalField {
		/**
		 * Shows a summary of the list's user groups and opens a dialog to edit them.
		 * setGeneralPriceList must be called before the dialog opens, because the dialog reads and
		 * writes that list.
		 */
		transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		private GeneralPriceList gpl;
		private JABSPresentationObject parentPresentation;
		UserGroupsPerPriceListDialog dialog;
	
		public UserGroupsPerPriceListExternalField(JABSPresentationObject parentPresentation) {
			this.parentPresentation = parentPresentation;		
		}
	
		/**
		 * Destroys any previous dialog before a new one opens and when the field itself is
		 * destroyed, so at most one dialog stays open.
		 */
		private void destroyDialog() {
			if (dialog != null) {
				dialog.actionDestroy();
				dialog.dispose();
			}
		}
	
		@Override
		public void actionDestroy() {
			actionDestroy(false);
		}
	
		@Override
		public void actionDestroy(boolean jpoPool) {
			destroyDialog();
			super.actionDestroy(jpoPool);
		}
	
		/**
		 * The dialog is shown first and then filled with the list's groups. On closing, the edited
		 * array replaces the list's groups and the summary is recomputed.
		 */
		protected void actionUserGroups() {
			destroyDialog();
			Frame frame = getParentFrame();
			dialog =
				new UserGroupsPerPriceListDialog(
					frame,
					parentPresentation,
					JGenericPriceList.this.txtCode != null ? JGenericPriceList.this.txtCode.getText() : "",
					JGenericPriceList.this.txtDescription != null ? JGenericPriceList.this.txtDescription.getText() : "") {
				@Override
				public boolean actionsBeforeClosing() {
					UserGroupsPerPriceListExternalField.this.gpl.setAllUserGroupsPerPriceList(userGroupsPerPriceListTable.getTableModel().getDataArray());
					UserGroupsPerPriceListExternalField.this.calculateText();
					return super.actionsBeforeClosing();
				}
			};
			dialog.setLocationRelativeTo(MainFrame.getInstance());
			dialog.setVisible(true);
			dialog.populate(gpl.getAllUserGroupsPerPriceList());
			dialog.requestFocus();
		}
	
		@Override
		public void openDialog() {
			actionUserGroups();
		}
	
		public void setGeneralPriceList(GeneralPriceList gpl) {
			this.gpl = gpl;
			calculateText();
		}
	
		/**
		 * Rows flagged 'D' are skipped. With no remaining row, the text is "?" when the setting is
		 * 1 and empty otherwise; one row shows "name | description"; two or more show the multiple
		 * label.
		 */
		public void calculateText() {
			if (gpl == null) {
				setText(JGenericPriceList.this.ssPriceListMaintByUserGroup == 1 ? "?" : "");
				return;
			}
			ArrayList ar = gpl.getAllUserGroupsPerPriceList();
			if (ar == null || ar.size() == 0) {
				setText(JGenericPriceList.this.ssPriceListMaintByUserGroup == 1 ? "?" : "");
			} else {
				Iterator it = ar.iterator();
				PriceListUserGroup foundPLUG = null;
				while (it.hasNext()) {
					PriceListUserGroup plug = (PriceListUserGroup) it.next();
					if (plug.getDbFlag() != 'D') {
						if (foundPLUG != null) {
							setText(res.getString("lblMultiple"));
							return;
						}
						foundPLUG = plug;
					}
				}
				if (foundPLUG == null) { // all user groups are marked as deleted
					setText(JGenericPriceList.this.ssPriceListMaintByUserGroup == 1 ? "?" : "");					
				} else {
					setText(foundPLUG.getUserGroup().getGroupName() + " | " + foundPLUG.getUserGroup().getDescription());
				}
			}
		}
	}

  	/**
  	 * Each line whose size definition code is "*" is linked to the stored list and sent to the
  	 * server. A failure is reported and the loop goes on with the next line. Every line must have
  	 * a size definition.
  	 */
  	private void createSpecialGeneralRentPrices(GeneralPriceList generalPriceList, ArrayList<GeneralRentPrice> generalRentPrices) {
  		for (GeneralRentPrice price : generalRentPrices) {
  			if ("*".equals(price.getSizeDefinition().getCode())) {
  				price.setGeneralPriceList(generalPriceList);
  				try {
  					ProxyAppServer.getInstance().getContractMgr().createSpecialGeneralRentPrices(price);
  				} catch (Exception ex) {
  					ExceptionHandler.handle(ex);
  				}
  			}
  		}
  	}
  	
	/**
	 * Same rule as the rent variant: only lines with size definition "*" are sent, and a failed
	 * line does not stop the others.
	 */
	private void createSpecialGeneralSalesPrices(GeneralPriceList generalPriceList, ArrayList<GeneralSalesPrice> generalSalesPrices) {
		for (GeneralSalesPrice price : generalSalesPrices) {
			if("*".equals(price.getSizeDefinition().getCode())) {
				price.setGeneralPriceList(generalPriceList);
				try {
					ProxyAppServer.getInstance().getContractMgr().createSpecialGeneralSalesPrices(price);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		}
	}
	
	/**
	 * Same rule as the rent and sales variants, applied to replacement prices.
	 */
	private void createSpecialGeneralReplacementPrices(GeneralPriceList generalPriceList, ArrayList<GeneralReplacementPrice> generalReplacementPrices) {
		for (GeneralReplacementPrice price : generalReplacementPrices) {
			if("*".equals(price.getSizeDefinition().getCode())) {
				price.setGeneralPriceList(generalPriceList);
				try {
					ProxyAppServer.getInstance().getContractMgr().createSpecialGeneralReplacementPrices(price);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		}
	}
    
	
	/**
	 * Without master account management every code passes. Otherwise it looks for lists with the
	 * same price type and code and rejects the save with an error dialog if any are found.
	 */
	public boolean checkCodeType() {
		if (!hasMasterAccountManagement) return true;
		SelectionCriteria sc = new SelectionCriteria();
		// Outside modes 1 and 4 a third condition on GENERALPRICELIST_ID is added with the list's
		// own ID; in modes 1 and 4 only type and code are compared.
		if (getMode() != 1
		&& getMode() != 4) {
			sc.addCondition("pricetype", 1, Long.valueOf(cmbPriceType.getSelectedOption()), 9);
			sc.addCondition("code", 1, txtCode.getText(), 9);
			sc.addCondition("GENERALPRICELIST_ID", 2, Long.valueOf(getObject().getID()), 9);
		} else {
			sc.addCondition("pricetype", 1, Long.valueOf(cmbPriceType.getSelectedOption()), 9);
			sc.addCondition("code", 1, txtCode.getText(), 9);
		}
	
		// A server error is only logged and the check passes.
		try {
			ArrayList al = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, GeneralPriceList.class);
			if (al.size() > 0) {
				JOptionPane.showMessageDialog(
						this,
						res.getString("InvalidTypeCode"),
						res.getString("msgError"),	
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandler. handleWithLogOnly(e, e.getMessage());
			return true;
		}
	}
	
	/**
	 * In the contract context, in modes 4 or 1 with an access level other than 1, any call marks
	 * the form as changed, even with false.
	 */
	@Override
	public void setSomethingChanged(boolean somethingChanged) {
		if (isFromContract() && 
			(getMode() == 4 || 
			 getMode() == 1) &&
			 getAccessLevel() != 1) {
				super.setSomethingChanged(true);
		} else {
			super.setSomethingChanged(somethingChanged);
		}

	}
	
	/**
	 * Releases every card table that was built and clears its field. The null checks cover tables
	 * that were never created, such as one of insurance and budget protection.
	 */
	@Override
	public void actionDestroy() {
		super.actionDestroy();
		if (generalWashPriceTable != null) {
			generalWashPriceTable.actionDestroy();
			generalWashPriceTable = null;
		}
		if (generalRentPriceTable != null) {
			generalRentPriceTable.actionDestroy();
			generalRentPriceTable = null;
		}
		if (generalReplacementPriceTable != null) {
			generalReplacementPriceTable.actionDestroy();
			generalReplacementPriceTable = null;
		}
		if (generalSalesPriceTable != null) {
			generalSalesPriceTable.actionDestroy();
			generalSalesPriceTable = null;
		}
		if (generalWeightPriceTable != null) {
			generalWeightPriceTable.actionDestroy();
			generalWeightPriceTable = null;
		}
		if (generalEmblemPriceTable != null) {
			generalEmblemPriceTable.actionDestroy();
			generalEmblemPriceTable = null;
		}
		if (generalRepairPriceTable != null) {
			generalRepairPriceTable.actionDestroy();
			generalRepairPriceTable = null;
		}
		if (generalInsurancePriceTable != null) {
			generalInsurancePriceTable.actionDestroy();
			generalInsurancePriceTable = null;
		}
		if (generalSpecialChargePriceTable != null) {
			generalSpecialChargePriceTable.actionDestroy();
			generalSpecialChargePriceTable = null;
		}
		if (generalBudgetProtectionPriceTable != null) {
			generalBudgetProtectionPriceTable.actionDestroy();
			generalBudgetProtectionPriceTable = null;
		}
		if (generalSpecialSizeChargePriceTable != null) {
			generalSpecialSizeChargePriceTable.actionDestroy();
			generalSpecialSizeChargePriceTable = null;
		}
	}

	/**
	 * Must be called only after initializeCardLayout, because the four fields are null before
	 * that.
	 */
	public void setVisibleProductGroup(boolean visible) {
		generalWashPriceTable.setVisibleProductGroup(visible);
		generalRentPriceTable.setVisibleProductGroup(visible);
		generalReplacementPriceTable.setVisibleProductGroup(visible);
		generalSalesPriceTable.setVisibleProductGroup(visible);
	}

	
	/** listener that unchecks the default check box if a default price list
	 * already exists for the selected currency
	 */
	private class DefaultPriceListCBListener implements ActionListener {

		/**
		 * Runs only when the user checks cbDefault and a currency is selected. It asks the server
		 * with the priceType field, not the combo's value.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			if(e.getSource()==cbDefault 
			&& cbDefault.isSelected()
			&& cmbCurrency.getSelectedItem()!=null)	{		

				Currency currency=(Currency)cmbCurrency.getSelectedItem();
				
				try {
					// If the server call fails, no default is assumed and the box stays checked.
					// If a default exists, the box is unchecked and a warning is shown.
					hasDefaultPriceForSelectedCurrency=ProxyAppServer.getInstance().getContractMgr().hasDefaultPriceForSelectedCurrency(priceType,currency.getID());	
				} catch (ServerArchipelException e1) {
					ExceptionHandler.handleWithLogOnly(e1,"");
					hasDefaultPriceForSelectedCurrency=false;
				}
				
				if(hasDefaultPriceForSelectedCurrency) {
					cbDefault.setSelected(false);												
					JOptionPane.showMessageDialog(null, res.getString("cbDefault_Message"), "Warning", JOptionPane.WARNING_MESSAGE);					
				}
			}		
		}		
	}
	
}
