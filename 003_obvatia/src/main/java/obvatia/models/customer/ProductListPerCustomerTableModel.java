/*
 * Serves as the Swing table model for one customer's product list. The constructor first asks the
 * application server which plant modules and system settings are active and stores them as flags.
 * Only then does it build the row helper and the 186 columns (indexes 0 to 185), whose header,
 * value class, bound property and visibility are each looked up by index in parallel switch
 * methods. Rows are mapped by ProductListPerCustomerTableRowHelper into ArrayList values, and the
 * date and status checks read them at fixed column indexes such as 7, 8, 50 and 123. Row text
 * color comes from the row's start and end dates compared with today. The nested static classes
 * are radio-button group models filling parallel optionValues and optionText arrays for coded
 * columns; several of them read settings or modules when constructed, so their option lists depend
 * on the server.
 */
package obvatia.models.customer;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomerTableRowHelper;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.forms.customer.JProductListPerCustomer;
import obvatia.forms.product.MerchandiseTypeRBBtnGroupModel;
import obvatia.models.billing.ImageCareRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSColoredRowTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Takes part in colored-row rendering through getForegroundColorForRow, which picks one of three
 * setting-driven colors per row.
 */
public class ProductListPerCustomerTableModel
	extends ABSDefaultTableModel
	implements IABSColoredRowTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Initialized by a field initializer, which runs after super() and before the constructor
	 * body, so the header lookups in the column loop can already use it; transient, so it is not
	 * written when the model is serialized.
	 */
	private transient ABSResourceBundle res =
		ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
	/**
	 * Created in the constructor from the module flags; every row mapping goes through it, so it
	 * must exist before rows are added.
	 */
	private transient ProductListPerCustomerTableRowHelper tableRowHelper;

	/**
	 * These package-visible flags start as false and are overwritten by setModules_SystemSettings;
	 * a failed lookup leaves or resets them to false.
	 */
	boolean hasEdiFakt = false;
	boolean recInventory = false;
	boolean settlementActive = false;

	boolean hasDepositStock = false;
	boolean hasRentOnStock = false;

	/**
	 * Passed to the row helper and gating columns 122, 136 and 137; set to false and logged when
	 * the module check throws.
	 */
	boolean useWearerGarmentsBudget;

	private boolean hasImageCare;
	private boolean hasZipSalesEmployee;
	private boolean hasCustomerProductConversion;
	private boolean hasBudgetControl;
	private boolean hasTextileControlling;
	private boolean hasSelfPayingClients;
	private boolean hasRAS;
	private boolean hasCommission;

	/**
	 * Integer settings that only reveal their columns when equal to 1: the supplier columns 152
	 * and 153, the reissue columns 155 and 156, and column 157.
	 */
	private int settingDEFINEDEFAULTSUPPLIERPLPC;
	private int settingPLPCRESETRVONREISSUE;
	private int settingPLPCDETERMINEENDRENTDATE;

	/**
	 * Filled from integer settings through getColorFromSetting; each stays null if its setting
	 * read throws, and getForegroundColorForRow can then return null for that state.
	 */
	private Color colorNotYetActive;
	private Color colorActive;
	private Color colorEnded;

	private boolean hasCentralStock;
	private boolean hasCustomerCostSpec;
	private boolean hasServiceCosts;
	private boolean hasInternalCalc;
	private boolean hasContractPo;
	private boolean keepSalesPerson;

	/**
	 * Stays 0 when the UNDERUSEMETHOD setting cannot be read; handed to the row helper unchanged.
	 */
	private int underuseMethod = 0;
	private boolean hasRelatedLoansBilling;
	private boolean hasBM2Excess;

	private boolean hasBudgetMGMInvoiceing;
	private boolean hasBudgetControlRealocate;
	private boolean hasWebPortalBI;
	private boolean hasBudgetBI;
	private boolean hasBudgetModule;

	/**
	 * True only when the boolean setting CHARGEWASHCOGCHG/WEEK is set and the integer setting
	 * CHANGESWEEKRELATEDTOMAX equals 2; passed to the row helper.
	 */
	private boolean ssCOGEnabled;

	private boolean hasMinResidualValueAmount;
	private boolean hasKUA;
	private boolean hasChargeSpecialSize; 
	/**
	 * Passed to the PriceTypeBySSChargeSpecialSize predicates to decide whether the rent, sales
	 * and replacement special-size price columns apply; 0 when the setting read fails.
	 */
	private int ssSizeSpecialChargeOptions;
	/**
	 * Loaded only when the CHARGESPECIALSIZE module is active; null otherwise or when the lookup
	 * throws.
	 */
	private SizeBillingGroup standardSizeBillingGroup;
	private boolean hasUnderUse;

	public Customer customer;
	
	/**
	 * Size billing groups queried in the constructor; its order decides which group description
	 * heads each of the four special-price slots (0 to 3). Null when the module is off or the
	 * query fails.
	 */
	private ArrayList<SizeBillingGroup> notStandardSizeBillingGroupList;
	/**
	 * Count of the groups above, 0 by default; it limits how many of the four special-price
	 * columns per price type may show.
	 */
	private int noOfSizeBillingGroups;
	
	private boolean hasContractManagement;
	private boolean hasContractManagementBrand;

	/**
	 * Order matters: the flags must be loaded first because the size-group query, the row helper
	 * arguments and the column headers and visibility all read them.
	 */
	public ProductListPerCustomerTableModel() {
		super();
		// Loads every flag and setting before anything below tests hasChargeSpecialSize or passes
		// flags to the row helper.
		setModules_SystemSettings();
		
		// determine columns for Special Size prices
		if (hasChargeSpecialSize) {
			try {
				// Builds a criterion on the SizeBillingGroup.STANDARD field with the value "N", so
				// the query returns the groups stored into the non-standard list below.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition(
					SizeBillingGroup.STANDARD,
					1,
					"N",
					9);
						
				// Fetched through the contract manager's generic query; the list may come back
				// null, which the next step handles.
				notStandardSizeBillingGroupList = 
					ProxyAppServer.getInstance()
						.getContractMgr()
						.genericGetAll(
							sc,
							SizeBillingGroup.class);
				
				// A null result counts as 0 groups, so every special-size price column then stays
				// hidden by the >= 1 checks.
				noOfSizeBillingGroups = 
					notStandardSizeBillingGroupList != null ?
						notStandardSizeBillingGroupList.size() :
						0;
					
			} catch (Exception ex) {
				// On failure the exception is only logged: the list stays null and the count 0, so
				// headers 172 to 183 lose their group prefix and those columns stay hidden.
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}

		// Receives the flags just loaded, so it must be built after setModules_SystemSettings; a
		// change to any of these flags after construction does not reach it.
		tableRowHelper =
			new ProductListPerCustomerTableRowHelper(
				ProxyAppServer.getInstance(),
				ABSSettings.getCurrentLanguage(),
				hasUnderUse,
				useWearerGarmentsBudget,
				hasCentralStock,
				hasBudgetControl,
				underuseMethod,
				hasRelatedLoansBilling,
				hasTextileControlling,
				hasSelfPayingClients,
				hasCommission,
				null,
				hasBudgetMGMInvoiceing,
				hasWebPortalBI,
				ssCOGEnabled,
				hasMinResidualValueAmount,
				hasChargeSpecialSize,
				hasContractManagement,
				hasContractManagementBrand);

		// Adds columns 0 to 185, one per case in the switch methods; each gets the id "COLUMN_"
		// plus its index, its header, value class and bound property looked up by that same index.
		// Raising the count needs a matching case in each switch, or the defaults (null header,
		// String class, visible, no property) apply.
		for (int i = 0; i < 186; i++) {
			addColumn(
				"COLUMN_" + i,
				getMyColumnName(i),
				getMyColumnClass(i),
				true,
				getMyColumnProperty(i));
		}
	}

	/**
	 * Each module check uses the plant code of the current business unit; most wrap the call so
	 * that a failing lookup leaves the flag false, while a few plain setting reads are not
	 * wrapped.
	 */
	protected void setModules_SystemSettings() {
		try {
			// On any exception the EDIFAKT flag is forced to false without logging; it only gates
			// column 121.
			hasEdiFakt =
				ProxyAppServer
					.getInstance()
					.hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"EDIFAKT");
		} catch (Exception ex) {
			hasEdiFakt = false;
		}

		// Reset before the try so a failing lookup leaves false even if this method runs a second
		// time on the same instance.
		hasUnderUse = false;
		try {
			hasUnderUse =
				ProxyAppServer
					.getInstance()
					.hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"UNDERUSE");
		} catch (Exception ex) {
			hasUnderUse = false;
		}

		// Not inside a try block, so an exception from these two setting reads propagates out of
		// the constructor; recInventory gates columns 12, 126 and 135, settlementActive affects
		// 135 and 162.
		recInventory =
			ProxyAppServer
				.getInstance()
				.getBooleanSettingValue("RECORDONSITEINVENTORY");
		settlementActive =
			ProxyAppServer.getInstance().getBooleanSettingValue(
				"SETTLEMENTACTIVE");

		try {
			// Read here but not referenced again in the visible table logic; a failure sets it to
			// false.
			hasDepositStock =
				ProxyAppServer
					.getInstance()
					.hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"DEPOSITSTOCK");
		} catch (Exception ex) {
			hasDepositStock = false;
		}

		//	check if module for Wearer Garments Budget has been selected
		try {
			// Unlike several checks above, a failure here is also logged before the flag falls
			// back to false.
			useWearerGarmentsBudget =
				ProxyAppServer
					.getInstance()
					.hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"WEARERGARMENTSBUDGET");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
			useWearerGarmentsBudget = false;
		}

		hasImageCare = false;
		try {
			// Gates the image-care columns 101 and 102; the reset above keeps it false when the
			// lookup throws.
			hasImageCare =
				ProxyAppServer
					.getInstance()
					.hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"IMAGECARE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasCustomerProductConversion = false;
		try {
			// The PHASEINOUTPLPC module drives the conversion columns 103, 104 and 105.
			hasCustomerProductConversion =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"PHASEINOUTPLPC");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasZipSalesEmployee = false;
		try {
			// Shows columns 65 and 100; when true it also hides columns 66 and 151, which need
			// keepSalesPerson without this module.
			hasZipSalesEmployee =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"ZIPSALESEMPLOYEE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		try {
			// Not reset first, so on a failure it keeps its previous value, which is false on the
			// first call.
			keepSalesPerson =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"KEEPSALESPERSON");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasCentralStock = false;
		try {
			// Gates the stockroom columns 78 to 81 and is passed to the row helper.
			hasCentralStock =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CENTRALSTOCK");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasCustomerCostSpec = false;
		try {
			// Gates the cost specification columns 108 and 109.
			hasCustomerCostSpec =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CUSTOMERCOSTSPEC");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasServiceCosts = false;
		try {
			// Gates the service cost columns 110 and 111, whose values use
			// ChargeServiceCostsRBGroup and ChargeServiceCostsForRBGroup.
			hasServiceCosts =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"SERVICECOSTS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasBudgetControl = false;
		try {
			// Used by the row helper, by hasBudgetBI, by the budget columns 112 to 117 and 132,
			// and by hasBudgetModule below.
			hasBudgetControl =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"BUDGETCONTROL");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasTextileControlling = false;
		try {
			// One of three flags that each show the budget usage and budget definition columns 138
			// to 140.
			hasTextileControlling =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"TEXTILECONTROLLING");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasSelfPayingClients = false;
		try {
			// Gates column 148, whose values use SelfPaymentRBBtnGroup from the residential table
			// model.
			hasSelfPayingClients =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"SELFPAYINGCLIENTS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasRAS = false;
		try {
			// Gates column 147, the source percentage of billed quantity.
			hasRAS =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"RAS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasCommission = false;
		try {
			// Gates the commission columns 149 and 150 and is passed to the row helper.
			hasCommission =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"COMMISSION");
		} catch (Exception ex) {
			hasCommission = false;
		}

		try {
			// Gates the internal calculation columns 118 and 119.
			hasInternalCalc =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"INTERNALCALC");
		} catch (Exception ex) {
			hasInternalCalc = false;
		}

		try {
			// Gates the contract purchase order columns 159 and 161.
			hasContractPo =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CONTRACTPO");
		} catch (Exception ex) {
			hasContractPo = false;
		}

		try {
			// Left at 0 when the read throws; this failure goes to ExceptionHandler.handle rather
			// than the log-only path used by most module checks.
			underuseMethod =
				ProxyAppServer.getInstance().getIntegerSettingValue(
					"UNDERUSEMETHOD");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			// Gates columns 131 and 141 to 143 and is passed to the row helper.
			hasRelatedLoansBilling =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"RELATEDLOANBILLING");
		} catch (Exception ex) {
			hasRelatedLoansBilling = false;
		}

		try {
			// Drives columns 133 and 134 and the footer totals in getColumnFooterValue; a failure
			// keeps its default false.
			hasBM2Excess =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"RELATEDLOANBILLING");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		hasBudgetMGMInvoiceing = false;
		try {
			// Besides gating columns 138 to 140, it switches the headers of columns 139 and 140
			// between two resource keys.
			hasBudgetMGMInvoiceing =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"BUDGETMGMTINVOICING");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasBudgetControlRealocate = false;
		try {
			// Shows the budget-related columns 112 to 117 and 132 on its own, and column 154
			// together with hasBudgetModule.
			hasBudgetControlRealocate =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"BUDGETCONTROLREALLOCATE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasWebPortalBI = false;
		try {
			// Only takes effect combined with hasBudgetControl, both here and in the column
			// checks.
			hasWebPortalBI =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"WEBPORTALBI");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		// Derived after both flags are set; gates columns 167 to 170 and also shows 138 to 140.
		hasBudgetBI = hasBudgetControl && hasWebPortalBI;

		ssCOGEnabled = false;
		try {
			// Evaluated left to right, so the integer setting is only read when the boolean
			// setting is true; any exception leaves the flag false.
			ssCOGEnabled =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"CHARGEWASHCOGCHG/WEEK")
					&& ProxyAppServer.getInstance().getIntegerSettingValue(
						"CHANGESWEEKRELATEDTOMAX")
						== 2;
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}

		hasMinResidualValueAmount = false;
		try {
			// Gates columns 165 and 166 and is passed to the row helper.
			hasMinResidualValueAmount =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"MINRESIDUALVALUEAMOUNT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			// Gates column 164 only.
			hasKUA =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"KUA");
		} catch (Exception ex) {
			hasKUA = false;
		}
		
		try {
			// The integer setting is turned into a Color; an unknown code yields black, a read
			// failure leaves the field null.
			colorActive = getColorFromSetting(
				ProxyAppServer
					.getInstance()
					.getIntegerSettingValue("COLOR_ACTIVE"));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			colorEnded = getColorFromSetting(
				ProxyAppServer
					.getInstance()
					.getIntegerSettingValue("COLOR_ENDED"));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			colorNotYetActive = getColorFromSetting(
				ProxyAppServer
					.getInstance()
					.getIntegerSettingValue("COLOR_NOTYETACTIVE"));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Explicitly 0 again in the catch, so only a successful read of exactly 1 reveals the
		// supplier columns.
		settingDEFINEDEFAULTSUPPLIERPLPC = 0;
		try {
			settingDEFINEDEFAULTSUPPLIERPLPC =
				ProxyAppServer
					.getInstance()
					.getIntegerSettingValue("DEFINEDEFAULTSUPPLIERPLPC");
		} catch (Exception e) {
			settingDEFINEDEFAULTSUPPLIERPLPC = 0;
			ExceptionHandler.handle(e);
		}

		settingPLPCRESETRVONREISSUE = 0;
		try {
			// Reveals columns 155 and 156 only when equal to 1.
			settingPLPCRESETRVONREISSUE =
				ProxyAppServer
					.getInstance()
					.getIntegerSettingValue("PLPCRESETRVONREISSUE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		settingPLPCDETERMINEENDRENTDATE = 0;
		try {
			// Reveals column 157 only when equal to 1.
			settingPLPCDETERMINEENDRENTDATE =
				ProxyAppServer.getInstance().getIntegerSettingValue(
					"PLPCDETERMINEENDRENTDATE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			// With BUDGETCONTROL active, hasBudgetModule is true unless the module value equals
			// "REALLOCATE" in any letter case. Without the module it stays false. If
			// getModuleValue throws after the first assignment, it remains true.
			if (hasBudgetControl) {
				hasBudgetModule = true;

				String moduleValue =
					ProxyAppServer.getInstance().getModuleValue(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"BUDGETCONTROL");
				if ("REALLOCATE".equalsIgnoreCase(moduleValue)) {
					hasBudgetModule = false;
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			// Must be read here, because the constructor tests this flag right after this method
			// returns to decide whether to load the size groups.
			hasChargeSpecialSize =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CHARGESPECIALSIZE");
		} catch (Exception ex) {
			hasChargeSpecialSize = false;
		}

		try {
			// Passed later to the PriceTypeBySSChargeSpecialSize predicates; a failure is logged
			// with the setting name and leaves 0.
			ssSizeSpecialChargeOptions = 
				ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
			ssSizeSpecialChargeOptions = 0;
		}
			
		// Loaded through the product manager only with the module active, and cleared to null on
		// failure.
		if (hasChargeSpecialSize) {
			try {
				standardSizeBillingGroup = 
					ProxyAppServer.getInstance()
						.getProductMgr()
						.getStandardSizeBillingGroup();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				standardSizeBillingGroup = null;
			}
		}

		hasContractManagement = false;
		try {
			// Gates column 184 and is passed to the row helper.
			hasContractManagement =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CONTRACTMANAGEMENT");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
		
		hasContractManagementBrand = false;
		try {
			// Gates column 185, a Boolean column, and is passed to the row helper.
			hasContractManagementBrand =
				ProxyAppServer.getInstance().hasModule(
					ABSSettings
						.getCurrentBusinessUnit()
						.getPlant()
						.getCode(),
					"CONTRACTMANAGEMENTBRAND");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "");
		}
	}

	/**
	 * Maps the setting codes 0 to 4 to fixed colors; for example a setting of 3 gives Color.blue
	 * and 4 gives a darker variant of the style's green.
	 */
	public Color getColorFromSetting(int setting) {
		switch (setting) {
			case 0 :
				return Color.black;
			case 1 :
				return ABSStyleProperties.NEW_RED_COLOR;
			case 2 :
				return new Color(153, 51, 102);
			case 3 :
				return Color.blue;
			case 4 :
				return ABSStyleProperties.NEW_GREEN_COLOR.darker();
			// Any other code, such as 7 or -1, falls back to black.
			default :
				return Color.black;
		}
	}

	/**
	 * Delegates entirely to the helper; the positions in the returned list must match the column
	 * indexes used by the switch methods below.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		return tableRowHelper.mapObjectToRow(obj);
	}

	/**
	 * Reads the end date from column 8 even when that column is not shown. Returns true when the
	 * end date is today or later, and false for an empty row or a missing end date.
	 */
	public boolean isActiveTodayOrInTheFuture(int selectedRow) {
		if (getObjectAt(selectedRow) == null)
			return false;
		Date dateInactive =
			(Date) getValueAtForNotVisibleColumn(
				selectedRow,
				8);
		if (dateInactive == null)
			return false;

		// Example: with an end date of tomorrow the comparison is positive and the result is true;
		// with yesterday it is negative and the result is false.
		return ABSUtil.compareSQLDates(
			dateInactive,
			new java.sql.Date(System.currentTimeMillis()))
			>= 0;
	}

	/**
	 * Column 123 is never visible and has an empty header; it only carries the flag read here,
	 * with a missing row or value counting as not closed.
	 */
	public boolean isInvoicePeriodClosed(int selectedRow) {
		if (getObjectAt(selectedRow) == null)
			return false;
		Boolean invoicePeriodClosed =
			(Boolean) getValueAtForNotVisibleColumn(
				selectedRow,
				123);
		if (invoicePeriodClosed == null)
			return false;

		return invoicePeriodClosed.booleanValue();
	}

	/**
	 * Reads the start date from column 7; the strict > 0 means a row starting today returns false
	 * and only a start after today returns true.
	 */
	public boolean isActiveInTheFuture(int selectedRow) {
		if (getObjectAt(selectedRow) == null)
			return false;
		Date dateActive =
			(Date) getValueAtForNotVisibleColumn(
				selectedRow,
				7);
		if (dateActive == null)
			return false;

		return ABSUtil.compareSQLDates(
			dateActive,
			new java.sql.Date(System.currentTimeMillis()))
			> 0;
	}

	/**
	 * Column 50 holds the emblem template code; a null or empty code means no emblem is selected.
	 */
	public boolean hasEmblemSelected(int selectedRow) {
		if (getObjectAt(selectedRow) == null)
			return false;
		String code =
			(String) getValueAtForNotVisibleColumn(
				selectedRow,
				50);
		if (code == null)
			return false;

		return !code.equals("");
	}

	/**
	 * Exposes the same helper that mapObjectToRow uses, so callers share its flag configuration.
	 */
	public ITableRowHelper getRowHelper() {
		return tableRowHelper;
	}

	/**
	 * Returns the localized header for each column index; index 0 and any index outside 1 to 185
	 * fall through to null.
	 */
	public String getMyColumnName(int col) {
		switch (col) {
			case 1 : 
				return res.getString("lblCode");
			case 2 : 
				return res.getString("lblDescription");
			case 3 : 
				return res.getString("lblSize_Definition");
			case 4 : 
				return res.getString("lblSize_Definition1");
			case 5 : 
				return res.getString("lblFinishing_Method");
			case 6 : 
				return res.getString("lblFinishing_Method1");
			case 7 : 
				return res.getString("lblStart_Date");
			case 8 : 
				return res.getString("lblEnd_Date");
			case 9 : 
				return res.getString("lblRent_Method");
			case 10 : 
				return res.getString("lblCode_Uniquely");
			case 11 : 
				return res.getString("lblSoil_Weight");
			case 12 : 
				return res.getString("lblOn_Site_Inventory_Count");
			case 13 : 
				return res.getString("lblChangesPerWeek");
			case 14 : 
				return res.getString("lblRent_Price_Frequency");
			case 15 : 
				return res.getString("lblPercentage_After");
			case 16 : 
				return res.getString("lblClean_Count");
			case 17 : 
				return res.getString("lblSoil_Count_Method");
			case 18 : 
				return res.getString("lblSoil_Based_Delivery");
			case 19 : 
				return res.getString("lblSrc_Method");
			case 20 : 
				return res.getString("lblSrc_Percentage_Soil");
			case 21 : 
				return res.getString("lblSrc_Percentage");
			case 22 : 
				return res.getString("lblSrc_Quantity");
			case 23 : 
				return res.getString("lblSrc_Frequency");
			case 24 : 
				return res.getString("lblInventory_Min");
			case 25 : 
				return res.getString("lblOver_Use_Method");
			case 26 : 
				return res.getString("lblMinimum_Turn_Around");
			case 27 : 
				return res.getString("lblMinimum_Quantity");
			case 28 : 
				return res.getString("lblQty_Free_Of_Charge");
			case 29 : 
				return res.getString("lblCharge_Stock_Room");
			case 30 : 
				return res.getString("lblCustom_Code");
			case 31 : 
				return res.getString("lblCustom_Description");
			case 32 : 
				return res.getString("lblCustom_Bundle_Size");
			case 33 : 
				return res.getString("lblDelayed_Even_Exchange");
			case 34 : 
				return res.getString("lblGain_Reason_Code");
			case 35 : 
				return res.getString("lblGain_Reason");
			case 36 : 
				return res.getString("lblLost_Reason_Code");
			case 37 : 
				return res.getString("lblLost_Reason");
			case 38 : 
				return res.getString("lblLost_To_Code");
			case 39 : 
				return res.getString("lblLost_To_Description");
			case 40 : 
				return res.getString("lblGained_From_Code");
			case 41 : 
				return res.getString("lblGained_From");
			case 42 : 
				return res.getString("lblResidual_Value_Scheme");
			case 43 : 
				return res.getString("lblResidual_Value_Scheme1");
			case 44 : 
				return res.getString("lblTypeOfMerchandise");
			case 45 : 
				return res.getString("lblModel");
			case 46 : 
				return res.getString("lblPack");
			case 47 : 
				return res.getString("lblSystem_User");
			case 48 : 
				return res.getString("lblTimestamp");
			case 49 : 
				return res.getString("lblInvBill");
			case 50 : 
				return res.getString("Emblem_Template_Code");
			case 51 : 
				return res.getString("Emblem_Template");
			case 52 : 
				return res.getString("Wash_Process_Code");
			case 53 : 
				return res.getString("Wash_Process");
			case 54 : 
				return res.getString("lblAutomatic_Sales");
			case 55 : 
				return res.getString("lblCustomer_Related");
			case 56 : 
				return res.getString("lblAuto_Repl_After_Life_Time");
			case 57 : 
				return res.getString("lblSeasonTypeCode");
			case 58 : 
				return res.getString("lblSeasonTypeDescription");
			case 59 : 
				return res.getString("cbBulkPutUp_Text");
			case 60 : 
				return res.getString("lblCircInventory1_Text");
			case 61 : 
				return res.getString("cbStraightEvenExchange_Text");
			case 62 : 
				return res.getString("lblFinishingCode_Text");
			case 63 : 
				return res.getString("lblColorCode_Text");
			case 64 : 
				return res.getString("lblColorDescription_Text");
			case 65 : 
				return res.getString("colSalesEmployee1");
			case 66 : 
				return res.getString("lblSalesPerson_Text");
			case 67 : 
				return res.getString("lblMaxWashes_Text");
			case 68 : 
				return res.getString("lblSpecificTreatmentScheme");
			case 69 : 
				return res.getString("rbFixedQty_Text");
			case 70 : 
				return res.getString("lblWashesSpecialTreatment_Text");
			case 71 : 
				return res.getString(
					"lblSpecificTreatmentSchemeDesc");
			case 72 : 
				return res.getString("lblRemark");
			case 73 : 
				return res.getString("lblLocation");
			case 74 : 
				return res.getString("lblPriceUsage");
			case 75 : 
				return res.getString("lblTotalInCirculation");
			case 76 : 
				return res.getString("lblTotalInCirculationCharged");
			case 77 : 
				return res.getString("lblAllowReturnToStock_Text");
			case 78 : 
				return res.getString("colDefStockroomCode");
			case 79 : 
				return res.getString("colDefStockroom");
			case 80 : 
				return res.getString("colFixedStockroom");
			case 81 : 
				return res.getString("colStockroomLevel");
			case 82 : 
				return res.getString("Rental_Price");
			case 83 : 
				return res.getString("Wash_Price");
			case 84 : 
				return res.getString("Replace_Price");
			case 85 : 
				return res.getString("Sales_Price");

			case 86 : 
				return res.getString("Rental_Discount");
			case 87 : 
				return res.getString("Wash_Discount");

			case 88 : 
				return res.getString("Net_Rental_Price");
			case 89 : 
				return res.getString("Net_Wash_Price");
			case 90 : 
				return res.getString("Net_Replace_Price");
			case 91 : 
				return res.getString("Net_Sales_Price");
			case 92 : 
				return res.getString("cbChargeRentForStock_Text");
			case 93 : 
				return res.getString("lblRentStockLocatioan_Text");
			case 94 : 
				return res.getString("lblRentStockChargePerc_Text");
			case 95 : 
				return res.getString("lblDepositStockAllowed_Text");
			case 96 : 
				return res.getString(
					"lblDepositStockLocatioan_Text");
			case 97 : 
				return res.getString("lblDepositStockChargePerc_Text");
			case 98 : 
				return res.getString("cbSRCChargeRent_Text");
			case 99 : 
				return res.getString("cbSpecificFillPercentage_Text");
			case 100 : 
				return res.getString("colSalesEmployee2");
			case 101 : 
				return res.getString("lblImageCare_Text");
			case 102 : 
				return res.getString("colImageCarePrice");
			case 103 : 
				return res.getString("colConversionStartDate");
			case 104 : 
				return res.getString("colConvertedProd");
			case 105 : 
				return res.getString("colConvertedSize");
			case 106 : 
				return res.getString("lblDeliveryLabelLayout");
			case 107 : 
				return res.getString("lblDeliveryLabelLayoutDesc");
			case 108 : 
				return res.getString("colCosSpecificationCode");
			case 109 : 
				return res.getString(
					"colCosSpecificationDescription");
			case 110 : 
				return res.getString("colServiceCosts");
			case 111 : 
				return res.getString("colServiceCostsBasedOn");
			case 112 : 
				return res.getString("specificWeighingCatName");
			case 113 : 
				return res.getString("netWashSAlesName");
			case 114 : 
				return res.getString("netRentName");
			case 115 : 
				return res.getString("theoreticalWeightName");
			case 116 : 
				return res.getString("productCostReportingName");
			case 117 : 
				return res.getString("actualCostPrice");
			case 118 : 
				return res.getString("cbInternalCalcLOG");
			case 119 : 
				return res.getString("cbInternalCalcCOG");
			case 120 : 
				return res.getString("lblEAN");
			case 121 : 
				return res.getString("lblNAN");
			case 122 : 
				return res.getString("lblValueWearerBudget_Text");
			case 123 : 
				// Columns 123 to 125 get empty headers; isColumnSuposeToShow always hides them.
				return "";
			case 124 : 
				return "";
			case 125 : 
				return "";
			case 126 : 
				return res.getString("lblOn_Site_Inventory");
			case 127 : 
				return res.getString("lblActivity_Code");
			case 128 : 
				return res.getString("lblActivity");
			case 129 : 
				return res.getString("lblProductGroup_Code");
			case 130 : 
				return res.getString("lblProductGroup");
			case 131 : 
				return res.getString("lblOutstandingLoan");
			case 132 : 
				return res.getString("totalCostPrice");
			case 133 : 
				return res.getString("lblMinimumTurnAroundValue");
			case 134 : 
				return res.getString("lblWeeklyCharge");
			case 135 : 
				return res.getString(
					"lblChargeRentNoReturnPoolAfterWks");
			case 136 : 
				return res.getString(
					"colAllowModifForSales_Text");
			case 137 : 
				return res.getString(
					"colAllowModifForRental_Text");
			case 138 : 
				return res.getString("colBudgetUsage_Text");
			case 139 : 
				// The same columns show different headers depending on hasBudgetMGMInvoiceing;
				// columns 167 to 170 carry the separate rent and sales budget definitions.
				return hasBudgetMGMInvoiceing ?
					res.getString("colCustBudgetDef_Code_Text") :
					res.getString(
						"colCustBudgetDefWash_Code_Text");
			case 140 : 
				return hasBudgetMGMInvoiceing ?
					res.getString("colCustBudgetDef_Desc_Text") :
					res.getString(
						"colCustBudgetDefWash_Desc_Text");
			case 141 : 
				return res.getString("lblAllowSales");
			case 142 : 
				return res.getString("loanPriceFieldTitle");
			case 143 : 
				return res.getString("cbNotChargeOutstandingLoans");
			case 144 : 
				return res.getString("lblChargeWashesFor3_Text");
			case 145 : 
				return res.getString("lblBusinessUnitCode");
			case 146 : 
				return res.getString("lblBusinessUnitDesc");
			case 147 : 
				return res.getString("lblSrc_Percentage_BilledQty");
			case 148 : 
				return res.getString("lblSelfPayment_Text");
			case 149 : 
				return res.getString("cbCommissionPayable");
			case 150 : 
				return res.getString("lblCommissionEndDate");
			case 151 : 
				return res.getString("lblSalesEmployeeNumber");
			case 152 : 
				return res.getString("lblDefaultSupplier");
			case 153 : 
				return res.getString("lblDefaultSupplierNumber");
			case 154 : 
				return res.getString("lblBudgetRelevant");
			case 155 : 
				return res.getString("cbResetRvUponReissue");
			case 156 : 
				return res.getString("colCustomerReissuePrice");
			case 157 : 
				return res.getString("cmbEndRentDateMethod");
			case 158 : 
				return res.getString("cmbSeasonalRent");

			case 159 : 
				return res.getString("colContractPoNumber");
			case 160 : 
				return "";
			case 161 : 
				return res.getString(
					"colPurchaseOrderLineNumber");
			case 162 : 
				return res.getString("showFOCInv");
			case 163 : 
				return res.getString("cbAllowPreWash");
			case 164 : 
				return res.getString("colGDImportRelevant");
			case 165 : 
				return res.getString("colMinResValueAmount");

			case 166 : 
				return res.getString("colCustomerMinResValueAmount");
			case 167 : 
				return res.getString("colCustBudgetDefRent_Code_Text");
			case 168 : 
				return res.getString("colCustBudgetDefRent_Desc_Text");
			case 169 : 
				return res.getString("colCustBudgetDefSales_Code_Text");
			case 170 : 
				return res.getString("colCustBudgetDefSales_Desc_Text");
			case 171 : 
				return res.getString("coLCalculatedRentPrice");
			case 172 : 
				// Columns 172 to 183 combine the description of a non-standard size group with a
				// price label: 172 to 175 rent, 176 to 179 sales, 180 to 183 replacement, slots 0
				// to 3 each. With two groups, 173 reads the second group's description plus the
				// rental label, while 174 gets an empty prefix followed by a space.
				return getSpecialPriceColumnName(0) + " " + 
					res.getString("Rental_Price");
			case 173 : 
				return getSpecialPriceColumnName(1) + " " + 
					res.getString("Rental_Price");
			case 174 : 
				return getSpecialPriceColumnName(2) + " " + 
					res.getString("Rental_Price");
			case 175 : 
				return getSpecialPriceColumnName(3) + " " + 
					res.getString("Rental_Price");
			case 176 : 
				return getSpecialPriceColumnName(0) + " " + 
					res.getString("Sales_Price");
			case 177 : 
				return getSpecialPriceColumnName(1) + " " + 
					res.getString("Sales_Price");
			case 178 : 
				return getSpecialPriceColumnName(2) + " " + 
					res.getString("Sales_Price");
			case 179 : 
				return getSpecialPriceColumnName(3) + " " + 
					res.getString("Sales_Price");
			case 180 : 
				return getSpecialPriceColumnName(0) + " " + 
					res.getString("Replacement_Price");
			case 181 : 
				return getSpecialPriceColumnName(1) + " " + 
					res.getString("Replacement_Price");
			case 182 : 
				return getSpecialPriceColumnName(2) + " " + 
					res.getString("Replacement_Price");
			case 183 : 
				return getSpecialPriceColumnName(3) + " " + 
					res.getString("Replacement_Price");
			case 184 : 
				return res.getString("coLContractNumber");
			case 185 : 
				return res.getString("cbBrandless_Text");
		}
		// Reached for column 0 and any unknown index.
		return null;
	}

	/**
	 * Decides visibility per column index from the flags loaded at construction; any index without
	 * a case is shown.
	 */
	public boolean isColumnSuposeToShow(int columnIndex) {
		switch (columnIndex) {
			case 0 : // ID
				return false;

			case 12 :
				return recInventory;
			case 65 :
				return hasZipSalesEmployee;
			case 66 : 
				// Columns 65 and 100 depend on hasZipSalesEmployee while 66 and 151 need
				// keepSalesPerson without it, so the two sets never show together.
				return (keepSalesPerson && !hasZipSalesEmployee);
			case 78 :
				return hasCentralStock;
			case 79 :
				return hasCentralStock;
			case 80 :
				return hasCentralStock;
			case 81 : 
				return hasCentralStock;
			case 100 : 
				return hasZipSalesEmployee;
			case 101 : 
				return hasImageCare;
			case 102 : 
				return hasImageCare;
			case 103 : 
				return hasCustomerProductConversion;
			case 104 : 
				return hasCustomerProductConversion;
			case 105 :
				return hasCustomerProductConversion;
			case 108 :
				return hasCustomerCostSpec;
			case 109 : 
				return hasCustomerCostSpec;
			case 110 :
				return hasServiceCosts;
			case 111 :
				return hasServiceCosts;
			case 112 :
				// Columns 112 to 117 and 132 share this rule: shown with budget reallocation, or
				// with both the web portal BI and budget control modules.
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 113 :
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 114 :
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 115 : 
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 116 : 
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 117 : 
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 118 : 
				return hasInternalCalc;
			case 119 : 
				return hasInternalCalc;
			case 121 :
				return hasEdiFakt;
			case 122 : 
				return useWearerGarmentsBudget;
			case 123 :
				return false;
			case 124 :
				return false;
			case 125 :
				return false;
			case 126 :
				return recInventory;
			case 131 :
				return hasRelatedLoansBilling;
			case 132 :
				return (
					hasBudgetControlRealocate
						|| (hasWebPortalBI && hasBudgetControl));
			case 133 :
				return hasBM2Excess;
			case 134 :
				return hasBM2Excess;
			case 135 :
				// Shown only when on-site inventory is recorded and settlement is not active.
				return (recInventory && !settlementActive);
			case 136 : 
				return useWearerGarmentsBudget;
			case 137 : 
				return useWearerGarmentsBudget;
			case 138 :
				return (hasTextileControlling || hasBudgetMGMInvoiceing||hasBudgetBI);
			case 139 :
				return (hasTextileControlling || hasBudgetMGMInvoiceing||hasBudgetBI);
			case 140 :
				return (hasTextileControlling || hasBudgetMGMInvoiceing||hasBudgetBI);
			case 141 :
				return hasRelatedLoansBilling;
			case 142 :
				return hasRelatedLoansBilling;
			case 143 :
				return hasRelatedLoansBilling;
			case 147 :
				return hasRAS;
			case 148 :
				return hasSelfPayingClients;
			case 149 : 
				return hasCommission;
			case 150 : 
				return hasCommission;
			case 151 :
				return (keepSalesPerson && !hasZipSalesEmployee);
			case 152 : 
				// Only the exact setting value 1 shows these columns; 0, which is also the
				// fallback after a read error, hides them.
				return (settingDEFINEDEFAULTSUPPLIERPLPC == 1);
			case 153 :
				return (settingDEFINEDEFAULTSUPPLIERPLPC == 1);
			case 154 :
				return (hasBudgetModule || hasBudgetControlRealocate);
			case 155 :
				return (settingPLPCRESETRVONREISSUE == 1);
			case 156 : 
				return (settingPLPCRESETRVONREISSUE == 1);
			case 157 : 
				return (settingPLPCDETERMINEENDRENTDATE == 1);

			case 159 : 
				return hasContractPo;

			case 160 :
				return false;
			case 161 : 
				return hasContractPo;
			case 162 :
				return !settlementActive;
			case 164 : 
				return hasKUA;
			case 165 : 
				return hasMinResidualValueAmount;
			case 166 : 
				return hasMinResidualValueAmount;
			case 167 : 
				return hasBudgetBI;
			case 168 : 
				return hasBudgetBI;
			case 169 : 
				return hasBudgetBI;
			case 170 : 
				return hasBudgetBI;
			case 171 : 
				return true;
			case 172 : 
				// Each special-price column delegates to a helper that checks the module, the
				// price type option and how many size groups exist.
				return isSpecialRentPriceVisible(columnIndex);
			case 173 : 
				return isSpecialRentPriceVisible(columnIndex);
			case 174 : 
				return isSpecialRentPriceVisible(columnIndex);
			case 175 : 
				return isSpecialRentPriceVisible(columnIndex);
			case 176 : 
				return isSpecialSalesPriceVisible(columnIndex);
			case 177 : 
				return isSpecialSalesPriceVisible(columnIndex);
			case 178 : 
				return isSpecialSalesPriceVisible(columnIndex);
			case 179 : 
				return isSpecialSalesPriceVisible(columnIndex);
			case 180 : 
				return isSpecialReplacementPriceVisible(columnIndex);
			case 181 : 
				return isSpecialReplacementPriceVisible(columnIndex);
			case 182 : 
				return isSpecialReplacementPriceVisible(columnIndex);
			case 183 : 
				return isSpecialReplacementPriceVisible(columnIndex);
			case 184 : 
				return hasContractManagement;
			case 185 : 
				return hasContractManagementBrand;
		}

		// Columns without a case, such as 1 to 11, are always visible.
		return true;
	}

	/**
	 * Gives the value class per column; it is passed to addColumn at construction, so a change
	 * here must match the type the row helper puts at that index.
	 */
	public Class getMyColumnClass(int col) {
		switch (col) {
			case 0 : 
				return Long.class;
			case 7 :
				return java.sql.Date.class;
			case 8 :
				return java.sql.Date.class;
			case 9 :
				// Coded columns use radio-button group model classes; the same classes are defined
				// below or in other forms, and their optionValues decide which stored codes they
				// can show.
				return BillingMethodRBGroup.class;
			case 10 :
				return Boolean.class;
			case 11 :
				return Integer.class;
			case 12 :
				return Boolean.class;
			case 13 :
				return Boolean.class;
			case 14 :
				return Boolean.class;
			case 15 :
				return Integer.class;
			case 16 :
				return Boolean.class;
			case 17 :
				return SoilCountedRBGroup.class;
			case 18 :
				return Boolean.class;
			case 19 :
				return SystematicReplacementRBGroup.class;
			case 20 :
				return Float.class;
			case 21 :
				return Float.class;
			case 22 :
				return Integer.class;
			case 23 :
				return SrcFrequencyRBGroup.class;
			case 24 :
				return Integer.class;
			case 25 :
				return Boolean.class;
			case 26 :
				return Integer.class;
			case 27 :
				return Integer.class;
			case 28 :
				return Integer.class;
			case 29 :
				return Boolean.class;
			case 32 :
				return Integer.class;
			case 33 :
				return ReturnMerchandiseRBGroup.class;
			case 44 :
				return MerchandiseTypeRBBtnGroupModel.class;
			case 45 :
				return Boolean.class;
			case 46 :
				return Boolean.class;
			case 48 :
				return Timestamp.class;
			case 49 :
				return InvBillingTypeRBGroup.class;
			case 54 :
				return Boolean.class;
			case 55 :
				return Boolean.class;
			case 56 :
				return Boolean.class;
			case 59 :
				return PutUpTypeRBGroup.class;
			case 60 :
				return Integer.class;
			case 61 : 
				return Boolean.class;
			case 67 :
				return Integer.class;
			case 69 :
				return Integer.class;
			case 70 :
				return Integer.class;
			case 74 :
				return PriceUsageRBBtnGroup.class;
			case 75 :
				return Integer.class;
			case 76 :
				return Integer.class;
			case 77 :
				return AllowReturnToStockRBGroup.class;
			case 80 :
				return Boolean.class;
			case 82 :
				return GenericPrice.class;
			case 83 :
				return GenericPrice.class;
			case 84 :
				return GenericPrice.class;
			case 85 :
				return GenericPrice.class;
			case 86 :
				return GenericDiscount.class;
			case 87 :
				return GenericDiscount.class;
			case 88 :
				return Double.class;
			case 89 :
				return Double.class;
			case 90 :
				return Double.class;
			case 91 :
				return Double.class;
			case 92 : 
				return Boolean.class;
			case 94 :
				return Double.class;
			case 95 : 
				return Boolean.class;
			case 97 :
				return Double.class;
			case 98 : 
				return Boolean.class;
			case 101 :
				return ImageCareRBBtnGroupModel.class;
			case 102 :
				return CustomerImageCarePrice.class;
			case 103 :
				return java.sql.Date.class;
			case 110 :
				return ChargeServiceCostsRBGroup.class;
			case 111 :
				return ChargeServiceCostsForRBGroup.class;
			case 113 :
				return Boolean.class;
			case 114 :
				return Boolean.class;
			case 115 : 
				return Boolean.class;
			case 116 : 
				return Boolean.class;
			case 117 : 
				return CustomerCostReportPrice.class;
			case 118 :
				return Double.class;
			case 119 :
				return Double.class;
			case 122 : 
				return Integer.class;
			case 123 :
				return Boolean.class;
			case 124 :
				return Boolean.class;
			case 125 :
				return Boolean.class;
			case 126 :
				return Integer.class;
			case 131 :
				return Integer.class;
			case 132 :
				return Double.class;
			case 133 :
				return Long.class;
			case 134 :
				return Double.class;
			case 135 :
				return Integer.class;
			case 136 : 
				return Boolean.class;
			case 137 : 
				return Boolean.class;
			case 141 :
				return Boolean.class;
			case 142 :
				return GenericPrice.class;
			case 143 :
				return Boolean.class;
			case 144 :
				return JProductListPerCustomer.ChargeWashesRBGroup.class;
			case 147 :
				return Float.class;
			case 148 :
				return ProductListPerCustomerResidentialTableModel.SelfPaymentRBBtnGroup.class;
			case 149 : 
				return Boolean.class;
			case 150 : 
				return java.sql.Date.class;
			case 151 :
				return Long.class;
			case 153 :
				return Long.class;
			case 154 :
				return Boolean.class;
			case 155 :
				return Boolean.class;
			case 156 : 
				return Double.class;
			case 157 : 
				return EndRentDateMethodRBBtnGroup.class;
			case 158 : 
				return SeasonalRentRBBtnGroup.class;

			case 160 : 
				return java.sql.Date.class;
			case 161 : 
				return Integer.class;
			case 162 :
				return Boolean.class;
			case 163 :
				return Boolean.class;
			case 164 :
				return Boolean.class;
			case 165 : 
				return Boolean.class;
			case 166 : 
				return GenericPrice.class;
			case 171 :
				return Double.class;
			case 172 : 
				return GenericPrice.class;
			case 173 : 
				return GenericPrice.class;
			case 174 : 
				return GenericPrice.class;
			case 175 : 
				return GenericPrice.class;
			case 176 : 
				return GenericPrice.class;
			case 177 : 
				return GenericPrice.class;
			case 178 : 
				return GenericPrice.class;
			case 179 : 
				return GenericPrice.class;
			case 180 : 
				// Replacement special-size prices (180 to 183) are typed Double, while the rent
				// and sales special-size columns 172 to 179 use GenericPrice.
				return Double.class;
			case 181 : 
				return Double.class;
			case 182 : 
				return Double.class;
			case 183 : 
				return Double.class;
			case 185 : 
				return Boolean.class;
		}

		// Every column not listed, including the code and description columns, is treated as a
		// String.
		return String.class;
	}

	/**
	 * Returns the property name bound to a column, passed as the last argument of addColumn; most
	 * columns have none.
	 */
	public String getMyColumnProperty(int col) {
		switch (col) {
			case 1 : //Product 
				return "productCode";
			case 3 :
				return "sizeDefinitionCode";
			case 5 :
				return "finishingMethodCode";
			case 44 :
				return "productTypeOfMerchandise";
			case 45 :
				return "productModel";
			case 46 :
				return "productPack";
			case 65 : 
				return "PLPC_SALESEMPLOYEE1_NAME";
			case 75 :
				return "totalInCirculation";
			case 76 : 
				return "totalInCirculationCharged";
			case 122 : 
				return "wearerGarmentsBudgetValue";
			case 133 :
				return "MINIMUMTURNAROUNDVALUE";
			case 135 :
				return "CHARGERENTNORETURNPOOLAFTERWKS";
			case 136 : 
				return "ALLOWMODIFICATIONSFORSALES";
			case 137 : 
				return "ALLOWMODIFICATIONSFORRENT";
			case 141 :
				return "ALLOWSALES";
			case 144 :
				return "CHARGEWASHESPACK";

		}
		// Null means no property is bound to that column.
		return null;
	}

	/**
	 * These static factories each return a new group model, so each caller gets its own instance
	 * with option lists built at call time.
	 */
	public static ABSRBBtnGroupModel createBillingMethodRBGroupModel() {
		return new BillingMethodRBGroup();
	}
	public static ABSRBBtnGroupModel createCalcRentEveryRBGroupModel() {
		return new CalcRentEveryRBGroup();
	}
	public static ABSRBBtnGroupModel createSoilCountedRBGroupModel() {
		return new SoilCountedRBGroup();
	}
	public static ABSRBBtnGroupModel createSystematicReplacementRBGroupModel() {
		return new SystematicReplacementRBGroup();
	}
	public static ABSRBBtnGroupModel createAutoSoilRBGroupModel() {
		return new AutoSoilRBGroup();
	}
	/**
	 * fromContract only changes the label of the seventh option; its value stays 7 either way.
	 */
	public static ABSRBBtnGroupModel createReturnMerchandiseRBGroupModel(
		boolean fromContract) {
		return new ReturnMerchandiseRBGroup(fromContract);
	}
	public static ABSRBBtnGroupModel createSrcFrequencyRBGroupModel() {
		return new SrcFrequencyRBGroup();
	}
	public static ABSRBBtnGroupModel createPutUpTypeGroupModel() {
		return new PutUpTypeRBGroup();
	}
	public static ABSRBBtnGroupModel createConfirmProductOnPdaGroupModel() {
		return new ConfirmProductOnPdaRBGroup();
	}

	public static ABSRBBtnGroupModel createInvBillingTypeRBGroupModel() {
		return new InvBillingTypeRBGroup();
	}
	public static ABSRBBtnGroupModel createInvBillingTypeBM2RBGroupModel() {
		return new InvBillingTypeRBGroupBM2();
	}

	/**
	 * Derives the row text color from the raw row list rather than from the displayed values, so
	 * it also works when the date columns are hidden.
	 */
	public Color getForegroundColorForRow(int modelRow) {
		Object obj = getObjectAt(modelRow);

		if (obj == null)
			return null;

		// columns holding the start and end date of the row
		int START_DATE_COL = 7;
		int END_DATE_COL = 8;
		// The row object is the ArrayList built by mapObjectToRow, indexed by column number.
		ArrayList ar = (ArrayList) obj;
		Date dateActive, dateInactive;
		// A date may be stored either as a Long or as a java.sql.Date; a Long is converted through
		// ABSUtil.fromLongToDate before comparing.
		if (ar.get(START_DATE_COL) instanceof java.lang.Long)
			dateActive =
				ABSUtil.fromLongToDate(((Long) ar.get(START_DATE_COL)).longValue());
		else
			dateActive = (Date) ar.get(START_DATE_COL);
		if (ar.get(END_DATE_COL) instanceof java.lang.Long)
			dateInactive =
				ABSUtil.fromLongToDate(((Long) ar.get(END_DATE_COL)).longValue());
		else
			dateInactive = (Date) ar.get(END_DATE_COL);
		Date now = new java.sql.Date(System.currentTimeMillis());

		// Start and end dates are tested in sequence, and a later match overrides an earlier one.
		// The color can be null when the matching color setting could not be read.
		Color color = Color.black;
		if (ABSUtil.compareSQLDates(dateActive, now) <= 0)
			color = colorActive;
		if (ABSUtil.compareSQLDates(dateActive, now) > 0)
			color = colorNotYetActive;

		// An ended row wins over an active one: start last month and end today gives <= 0 for the
		// end date, so the row uses colorEnded.
		if (ABSUtil.compareSQLDates(dateInactive, now) <= 0)
			color = colorEnded;
		return color;
	}

	//	 combobox renderer and editor	 
	static public class BillingMethodRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		/**
		 * Builds the billing method options from five boolean settings, one per method, keeping
		 * each method's fixed code even when earlier ones are switched off.
		 */
		public BillingMethodRBGroup() {
			boolean opt1, opt2, opt3, opt4, opt5;
			opt1 =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"BILL1FLATRATEDRENT");
			opt2 =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"BILL2RENTBASEDONMIN");
			opt3 =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"BILL3CIRCULATINGINV");
			opt4 =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"BILL4PIECERENTONLY");
			opt5 =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"BILL5LEASE");
			// Counts the enabled methods first so the arrays can be sized exactly.
			int noOptions = 0;
			if (opt1)
				noOptions++;
			if (opt2)
				noOptions++;
			if (opt3)
				noOptions++;
			if (opt4)
				noOptions++;
			if (opt5)
				noOptions++;
			// With no method enabled a dialog is shown, but construction goes on and produces
			// empty option arrays.
			if (noOptions == 0)
				ExceptionHandler.handleWithDialog(
					new Exception(),
					res.getString("No_billing_method"));
			// The index i fills the arrays without gaps: with only BILL1 and BILL3 enabled,
			// optionValues becomes {1, 3} with the matching two texts.
			optionValues = new int[noOptions];
			optionText = new String[noOptions];
			int i = 0;
			if (opt1) {
				optionValues[i] = 1;
				optionText[i] = res.getString("1Flat_Rated_Rent");
				i++;
			}
			if (opt2) {
				optionValues[i] = 2;
				optionText[i] = res.getString("2Rent_Based_On");
				i++;
			}
			if (opt3) {
				optionValues[i] = 3;
				optionText[i] = res.getString("3Circulating");
				i++;
			}
			if (opt4) {
				optionValues[i] = 4;
				optionText[i] = res.getString("4Piece_Rate_Only");
				i++;
			}
			if (opt5) {
				optionValues[i] = 5;
				optionText[i] = res.getString("5Lease");
				i++;
			}
		}
	}

	static public class CalcRentEveryRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Fixed five-option list with the codes 1 to 5.
		 */
		public CalcRentEveryRBGroup() {
			optionValues = new int[5];
			optionText = new String[5];
			optionValues[0] = 1;
			optionText[0] = res.getString("Every_Week");
			optionValues[1] = 2;
			optionText[1] = res.getString("Every_Visit");
			optionValues[2] = 3;
			optionText[2] = res.getString("Every_Month");
			optionValues[3] = 4;
			optionText[3] = res.getString("Every_Delivery");
			optionValues[4] = 5;
			optionText[4] = res.getString("Delivery_Scheme_Based");
		}
	}

	static public class SoilCountedRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Three options coded 1 to 3; column 17 uses this class.
		 */
		public SoilCountedRBGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Manual ");
			optionValues[1] = 2;
			optionText[1] = res.getString("rb2Auto_Return ");
			optionValues[2] = 3;
			optionText[2] = res.getString("rb3Weight_Based ");
		}
	}

	static public class SystematicReplacementRBGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Four options coded 1 to 4; column 19 uses this class.
		 */
		public SystematicReplacementRBGroup() {
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1Percentage_of_Soil ");
			optionValues[1] = 2;
			optionText[1] = res.getString("rb2Percentage_of_Circ ");
			optionValues[2] = 3;
			optionText[2] = res.getString("rb3Fixed_Quantity ");
			optionValues[3] = 4;
			optionText[3] = res.getString("rb4Percentage_of_BilledQty");
		}
	}

	static public class AutoSoilRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Two options coded 1 and 2; created through createAutoSoilRBGroupModel.
		 */
		public AutoSoilRBGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbPercentage");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbQuantity");
		}
	}

	static public class ReturnMerchandiseRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * The no-argument form behaves like fromContract false.
		 */
		public ReturnMerchandiseRBGroup() {
			this(false);
		}
		/**
		 * Eight options with the codes 1 to 8 in order; only the label of option 7 depends on
		 * fromContract.
		 */
		public ReturnMerchandiseRBGroup(boolean fromContract) {
			optionValues = new int[8];
			optionText = new String[8];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbNext_visit    ");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbNext_week_same_route ");
			optionValues[2] = 3;
			optionText[2] = res.getString("rb10_days_delay  ");
			optionValues[3] = 4;
			optionText[3] = res.getString("rbReturn_route_from ");
			optionValues[4] = 5;
			optionText[4] = res.getString("14_Day_delay_Basis");
			optionValues[5] = 6;
			optionText[5] = res.getString("28_Day_delay_Basis");
			if (fromContract) {
				optionValues[6] = 7;
				optionText[6] =
					res.getString(
						"lblAccordingToCustomerDeliveryScheme");
			} else {
				optionValues[6] = 7;
				optionText[6] =
					res.getString(
						"According_to_Delivery_Scheme_Below");
			}
			optionValues[7] = 8;
			optionText[7] =
				res.getString("rbNext_visit_including_same_day");
		}
	}

	/**
	 * Three options coded 1 to 3; column 23 uses this class.
	 */
	static public class SrcFrequencyRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		public SrcFrequencyRBGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbEvery_week ");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbEvery_other_week  ");
			optionValues[2] = 3;
			optionText[2] = res.getString("Every_month");
		}
	}

	static public class PutUpTypeRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		private boolean hasPackers;
		/**
		 * Reads the PACKERS module per instance; a failure is logged and treated as no packers.
		 */
		public PutUpTypeRBGroup() {
			try {
				hasPackers =
					ProxyAppServer.getInstance().hasModule(
						ABSSettings
							.getCurrentBusinessUnit()
							.getPlant()
							.getCode(),
						"PACKERS");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				hasPackers = false;
			}

			// Four options without packers and five with them. Code 3 keeps its value but changes
			// its label, and code 5 exists only with packers.
			optionValues = new int[hasPackers ? 5 : 4];
			optionText = new String[hasPackers ? 5 : 4];
			optionValues[0] = 1;
			optionText[0] = res.getString("rb1PackingNote");
			optionValues[1] = 2;
			optionText[1] = res.getString("rb2BulkPutUp");
			optionValues[2] = 3;
			optionText[2] =
				hasPackers
					? res.getString("rb3Packer")
					: res.getString("rb3DefaultTag");
			optionValues[3] = 4;
			optionText[3] = res.getString("rb4BulkPutUpScanPerRoute");
			if (hasPackers) {
				optionValues[4] = 5;
				optionText[4] = res.getString("rb5PackerLooseLinen");
			}

		}
	}

	static public class ConfirmProductOnPdaRBGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Codes start at 0 here, unlike most groups above, which start at 1.
		 */
		public ConfirmProductOnPdaRBGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("rb0InheritFromProduct");
			optionValues[1] = 1;
			optionText[1] = res.getString("rb1YesSpecific");
			optionValues[2] = 2;
			optionText[2] = res.getString("rb2NoSpecific");
		}
	}

	static public class InvBillingTypeRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * The option count depends on two settings read at construction: three base options, a
		 * fourth with on-site inventory, and a fifth only when settlement is also inactive.
		 */
		public InvBillingTypeRBGroup() {
			boolean recOnSiteInv, settlementActive;

			recOnSiteInv =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"RECORDONSITEINVENTORY");
			settlementActive =
				ProxyAppServer.getInstance().getBooleanSettingValue(
					"SETTLEMENTACTIVE");

			// Example: on-site inventory recorded with settlement active gives 4 options, codes 0
			// to 3; without on-site inventory only 3 options remain, whatever the settlement
			// setting.
			int optionsNo = (recOnSiteInv) ? ((!settlementActive) ? 5 : 4) : 3;

			optionValues = new int[optionsNo];
			optionText = new String[optionsNo];
			optionValues[0] = 0;
			optionText[0] = res.getString("rb0CircInv");
			optionValues[1] = 1;
			optionText[1] = res.getString("rb2RealQty");
			optionValues[2] = 2;
			optionText[2] = res.getString("rb3MaxQty");
			if (recOnSiteInv)
				{
				optionValues[3] = 3;
				optionText[3] = res.getString("rb4OnSiteInv");
				if (!settlementActive)
					{
					optionValues[4] = 4;
					optionText[4] = res.getString("rb5NonRetAfterWks");
				}
			}
		}

		/**
		 * Returns a renderer that shows the option text for the stored code instead of the raw
		 * number.
		 */
		public TableCellRenderer createTableCellRenderer() {
			return new MyCellRenderer();
		}

		/**
		 * Inner (non-static) class, so it reads the enclosing group's optionValues and optionText
		 * arrays.
		 */
		private class MyCellRenderer extends DefaultTableCellRenderer {
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
				String text = "";
				try {
					// A value that is not an Integer, or null, throws here; the empty catch leaves
					// the text blank.
					int val = ((Integer) value).intValue();
					int index = 0;
					boolean found = false;
					while (!found && (index < optionValues.length)) {
						if (val == optionValues[index]) {
							text = optionText[index];
							// Every occurrence of the lowercase word "after" is removed from the
							// displayed label; the stored option text itself stays unchanged.
							if (text != null && text.contains("after")) {
								text = text.replace("after", "");
							}
							found = true;
						}
						index++;
					}
				} catch (Exception e) {
				}

				// An unmatched code, or a failure above, renders as an empty string.
				return super.getTableCellRendererComponent(
					table,
					text,
					isSelected,
					hasFocus,
					row,
					column);
			}
		}
	}

	public static class ChargeWashPriceTypesRBGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Five options coded 0 to 4, created through createChargeWashPriceTypesRBGroupModel.
		 */
		public ChargeWashPriceTypesRBGroup() {
			optionValues = new int[5];
			optionText = new String[5];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbChargeWashPriceType0");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbChargeWashPriceType1");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbChargeWashPriceType2");
			optionValues[3] = 3;
			optionText[3] = res.getString("rbChargeWashPriceType3");
			optionValues[4] = 4;
			optionText[4] = res.getString("rbChargeWashPriceType4");
		}
	}
	public static ABSRBBtnGroupModel createChargeWashPriceTypesRBGroupModel() {
		return new ChargeWashPriceTypesRBGroup();
	}

	public static class PriceUsageRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Three options coded 1 to 3; column 74 uses this class.
		 */
		public PriceUsageRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSplitPrice");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbRentOnly");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbWashOnly");
		}
	}
	public static ABSRBBtnGroupModel createPriceUsageRBBtnGroupModel() {
		return new PriceUsageRBBtnGroup();
	}

	public static class ChargeExcessRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Three options coded 0 to 2.
		 */
		public ChargeExcessRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbChargeExcessNone");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbChargeExcessPerSize");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbChargeExcessAllSizes");
		}
	}

	public static class AllowReturnToStockRBGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Five options coded 0 to 4; column 77 uses this class.
		 */
		public AllowReturnToStockRBGroup() {
			optionValues = new int[5];
			optionText = new String[5];
			optionValues[0] = 0;
			optionText[0] = res.getString("strOpt0_AllowReturnToStock");
			optionValues[1] = 1;
			optionText[1] = res.getString("strOpt1_AllowReturnToStock");
			optionValues[2] = 2;
			optionText[2] = res.getString("strOpt2_AllowReturnToStock");
			optionValues[3] = 3;
			optionText[3] = res.getString("strOpt3_AllowReturnToStock");
			optionValues[4] = 4;
			optionText[4] = res.getString("strOpt4_AllowReturnToStock");
		}
	}

	public static AllowReturnToStockRBGroup createAllowReturnToStockRBGroup() {
		return new AllowReturnToStockRBGroup();
	}

	public static class ChargeServiceCostsRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		/**
		 * Three options coded 0 to 2; column 110 uses this class.
		 */
		public ChargeServiceCostsRBGroup() {
			int noOptions = 3;
			optionValues = new int[noOptions];
			optionText = new String[noOptions];

			optionValues[0] = 0;
			optionText[0] = res.getString("rb0_ServiceCosts");
			optionValues[1] = 1;
			optionText[1] = res.getString("rb1_ServiceCosts");
			optionValues[2] = 2;
			optionText[2] = res.getString("rb2_ServiceCosts");
		}
	}

	public static class ChargeServiceCostsForRBGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		/**
		 * Two options coded 0 and 1; column 111 uses this class.
		 */
		public ChargeServiceCostsForRBGroup() {
			int noOptions = 2;
			optionValues = new int[noOptions];
			optionText = new String[noOptions];

			optionValues[0] = 0;
			optionText[0] = res.getString("rb0_BasedOn");
			optionValues[1] = 1;
			optionText[1] = res.getString("rb1_BasedOn");
		}
	}

	public static ABSRBBtnGroupModel createChargeServiceCostsRBBtnGroupModel() {
		return new ChargeServiceCostsRBGroup();
	}
	public static ABSRBBtnGroupModel createChargeServiceCostsForRBBtnGroupModel() {
		return new ChargeServiceCostsForRBGroup();
	}

	/**
	 * Returns the concrete RaggedItemActionsRBGroup type, not the base class.
	 */
	public static RaggedItemActionsRBGroup createRaggedItemActionsRBGroup() {
		return new RaggedItemActionsRBGroup();
	}

	/**
	 * Footer values exist only with hasBM2Excess: column 1 shows the totals label, column 134 the
	 * sum, and every other column, or every column without the flag, an empty string.
	 */
	public Object getColumnFooterValue(int columnIndex) {
		if (hasBM2Excess)
			if (columnIndex == 1)
				return res.getString("Totals");
			else if (columnIndex == 134) {
				// Each cell is rounded to 2 decimals before adding and the sum is rounded again;
				// for example 1.5 and 2.25 add up to 3.75 and the footer shows "3.75". With no
				// rows the sum stays 0.
				double s = 0d;
				for (int i = 0; i < getRowCount(); i++) {
					s +=
						ABSUtil.round((Double) getValueAt(i, columnIndex), 2);
				}
				return String.valueOf(ABSUtil.round(s, 2));
			} else
				return "";
		else
			return "";

	}

	public static class RaggedItemActionsRBGroup
		extends ABSRBBtnGroupModel {

		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Seven options coded 0 to 6.
		 */
		public RaggedItemActionsRBGroup() {
			optionValues = new int[7];
			optionText = new String[7];

			optionValues[0] = 0;
			optionText[0] = res.getString("ragActNotDefined");
			optionValues[1] = 1;
			optionText[1] = res.getString("ragActNoActDefault");
			optionValues[2] = 2;
			optionText[2] = res.getString("ragActDecrMaxDefault");
			optionValues[3] = 3;
			optionText[3] = res.getString("ragActCreateWoDefault");
			optionValues[4] = 4;
			optionText[4] = res.getString("ragActNoActFixed");
			optionValues[5] = 5;
			optionText[5] = res.getString("ragActDecrMaxFixed");
			optionValues[6] = 6;
			optionText[6] = res.getString("ragActCreateWoFixed");
		}
	}

	public static class InvBillingTypeRBGroupBM2 extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		/**
		 * A reduced billing type list with only the codes 0 and 1, using the same labels as the
		 * first two options of InvBillingTypeRBGroup.
		 */
		public InvBillingTypeRBGroupBM2() {

			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("rb0CircInv");
			optionValues[1] = 1;
			optionText[1] = res.getString("rb2RealQty");
		}
	}

	public static class EndRentDateMethodRBBtnGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Two options coded 0 and 1; column 157 uses this class.
		 */
		public EndRentDateMethodRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbEndRentDateMethod0");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbEndRentDateMethod1");
		}
	}

	public static class SeasonalRentRBBtnGroup
		extends ABSRBBtnGroupModel {
		ABSResourceBundle res =
			ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		/**
		 * Three options coded 0 to 2; column 158 uses this class.
		 */
		public SeasonalRentRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("rbSeasonalRent0");
			optionValues[1] = 1;
			optionText[1] = res.getString("rbSeasonalRent1");
			optionValues[2] = 2;
			optionText[2] = res.getString("rbSeasonalRent2");
		}
	}
	
	/**
	 * False unless the special-size module is on and the price type option includes rent prices.
	 * Otherwise column 172 + k needs at least k + 1 size groups.
	 */
	private boolean isSpecialRentPriceVisible(int columnIndex) {
		boolean result = 
			hasChargeSpecialSize &&
			PriceTypeBySSChargeSpecialSize.isForRentPrice(ssSizeSpecialChargeOptions);
			
		if (result) {
			switch (columnIndex) {
				case 172 :
					// Example: with 2 non-standard groups, columns 172 and 173 show while 174 and
					// 175 stay hidden.
					return noOfSizeBillingGroups >= 1;
				case 173 :
					return noOfSizeBillingGroups >= 2;
				case 174 :
					return noOfSizeBillingGroups >= 3;
				case 175 :
					return noOfSizeBillingGroups >= 4;
			}
		} 
			
		return result;
	}

	/**
	 * Same rule for the sales columns 176 to 179: with 3 groups, 176 to 178 show and 179 does not.
	 */
	private boolean isSpecialSalesPriceVisible(int columnIndex) {
		boolean result = 
			hasChargeSpecialSize &&
			PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions);
			
		if (result) {
			switch (columnIndex) {
				case 176 :
					return noOfSizeBillingGroups >= 1;
				case 177 :
					return noOfSizeBillingGroups >= 2;
				case 178 :
					return noOfSizeBillingGroups >= 3;
				case 179 :
					return noOfSizeBillingGroups >= 4;
			}
		} 
			
		return result;
	}

	/**
	 * Same rule for the replacement columns 180 to 183, using the replacement price predicate.
	 */
	private boolean isSpecialReplacementPriceVisible(int columnIndex) {
		boolean result = 
			hasChargeSpecialSize &&
			PriceTypeBySSChargeSpecialSize.isForReplacementPrice(ssSizeSpecialChargeOptions);
			
		if (result) {
			switch (columnIndex) {
				case 180 :
					return noOfSizeBillingGroups >= 1;
				case 181 :
					return noOfSizeBillingGroups >= 2;
				case 182 :
					return noOfSizeBillingGroups >= 3;
				case 183 :
					return noOfSizeBillingGroups >= 4;
			}
		} 
			
		return result;
	}

	/**
	 * Returns the description of the size group at slot col, or an empty string when the list is
	 * missing or too short.
	 */
	private String getSpecialPriceColumnName(int col) {
		String name = "";
		
		// The size test keeps get(col) in range: with 3 groups, slot 3 needs size >= 4, fails, and
		// gives "".
		if (notStandardSizeBillingGroupList != null &&
			!notStandardSizeBillingGroupList.isEmpty() &&
			notStandardSizeBillingGroupList.size() >= col + 1) {
			
			return notStandardSizeBillingGroupList.get(col).getDescription();
		}
		return name;
	}

}
