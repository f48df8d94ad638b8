/*
 * Lists the contracts linked to a customer, one ContractCustomer per row, in 26 read-only columns.
 * The constructor builds the category labels and then reads four flags once from the app server.
 * Those flags decide the start and end headers (AMM) and which columns isColumnSuposeToShow hides.
 * getColumnProperty maps some columns to property paths, with the rest returning null.
 * updateObject accepts only ContractCustomer values.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;

public class ContractCustomerTableModel extends ABSPOChildTableModel {

	private ABSResourceBundle res;
	/**
	 * Holds labels for categories 1, 3 and 4 only; any other category, such as 2, gives null in
	 * column 22.
	 */
	private final HashMap<Integer, String> categoriesDesc;
	/**
	 * Set when the contract purchase order module is present for the current plant; it then hides
	 * the four purchase order columns.
	 */
	private boolean hasContractPO;
	/**
	 * These flags are read once in the constructor and not refreshed; each one falls back to false
	 * if its lookup fails.
	 */
	private boolean hasContractManagementBrand;
	private boolean isAMM;
	private boolean isSettlementActive;

	public ContractCustomerTableModel() {
		// The bundle must be loaded before the category map, because the map's values are read
		// from it.
		res = ABSResourceBundle.getBundle("Contract_Res");
		categoriesDesc = new HashMap<Integer, String>();
		categoriesDesc.put(1, res.getString("lblContractCategorySecondary"));
		categoriesDesc.put(3, res.getString("lblContractCategoryPrimary"));
		categoriesDesc.put(4, res.getString("lblContractCategoryRouteService"));
		// Runs last, so any call before this point sees all four flags as false.
		loadSettingsAndModules();
	}

	protected Object getValueAtColumn(IPOChild poChild, int columnIndex) {
		ContractCustomer contractcustomer = (ContractCustomer) poChild;
		switch (columnIndex) {
		case 0:
			return contractcustomer.getContractType().getDescription();
		case 1:
			return contractcustomer.getCode();
		case 2:
			return contractcustomer.getDescription();
		case 3:
			return contractcustomer.getStartDateCustomerContract();
		case 4:
			return contractcustomer.getEndDateCustomerContract();
		case 5:
			return contractcustomer.getOwner();
		case 6:
			// Both branches return the contact person name, so a missing name shows as null.
			if (contractcustomer.getContactPersonName() == null) {
				return null;
			} else {
				return contractcustomer.getContactPersonName();
			}
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(contractcustomer.getSystemUserID());
		case 8:
			return contractcustomer.getTimestamp();
		case 9:
			return contractcustomer.getSignDate();
		case 10:
			return contractcustomer.getStartDate();
		case 11:
			return contractcustomer.getEndDate();
		case 12:
			return contractcustomer.getDuration();
		case 13:
			return contractcustomer.getTermOfNotice();
		case 14:
			return contractcustomer.getAutExtensionPeriod();
		case 15:
			return contractcustomer.getPurchaseOrder();
		case 16:
			return contractcustomer.getContractType().getCode();

		case 17:
			return contractcustomer.getPricelistsInContract();

		case 18:
			return contractcustomer.getPricelistsAssignedToCustomer();

		case 19:
			return contractcustomer.getPurchaseOrderNumber();

		case 20:
			return contractcustomer.getPOValue();

		case 21:
			return contractcustomer.getExpirationDate();

		case 22: {
			// The category is looked up as an Integer key; unmapped categories give null.
			return categoriesDesc.get(contractcustomer.getCategory());
			
		}
        case 23:

            return contractcustomer.getInstallDate();

        case 24:

            return contractcustomer.getBrandCode();

        case 25:

            return contractcustomer.getBrandDescription();

		default:
			return null;
		}
	}

	/**
	 * Every cell is read-only, whatever the row or column.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		return false;
	}

	/**
	 * The checks run in order. With the purchase order module present, columns 15, 19, 20 and 21
	 * are hidden. Column 23 shows only when settlement is active, and columns 24 and 25 only with
	 * the brand module. Example: hasContractPO true and column 20 gives false; column 24 without
	 * the brand module gives false.
	 */
	public boolean isColumnSuposeToShow(int colIndex) {
		if (hasContractPO && (colIndex == 15 || colIndex == 19 || colIndex == 20 || colIndex == 21))
			return false;
		if(colIndex == 23 && !isSettlementActive)
			return false;
		if(colIndex == 24 || colIndex == 25)
			return hasContractManagementBrand;
		return true;
	}

	/**
	 * The count stays at 26; hiding is left to isColumnSuposeToShow.
	 */
	public int getColumnCount() {
		return 26;
	}

	/**
	 * For the AMM database, columns 3 and 4 use attachment and removal date headers instead of
	 * start and end.
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return res.getString("lblContractTypeDescr");

		case 1:
			return res.getString("lblCode");

		case 2:
			return res.getString("lblDescription");

		case 3:

			if (isAMM) {
				return res.getString("lblAttachmentDate");
			} else {
				return res.getString("lblStartDate");
			}
		case 4:
			if (isAMM) {
				return res.getString("lblRemovalDate");
			} else {
				return res.getString("lblEndDate");
			}
		case 5:
			return res.getString("lblContractOwner");

		case 6:
			return res.getString("lblContract_ContactPersonName");

		case 7:
			// Columns 7 and 8 use fixed English headers, not bundle entries.
			return "System User ID";

		case 8:
			return "Timestamp";

		case 9:
			return res.getString("lblContractSignDate");
		case 10:
			return res.getString("lblStartOfContract");

		case 11:
			return res.getString("lblEndOfContract");

		case 12:
			return res.getString("lblDuration");

		case 13:
			return res.getString("lblTermOfNotice");

		case 14:
			return res.getString("lblAutExtensionPeriod");

		case 15:
			return res.getString("lblPurchaseOrder");

		case 16:
			return res.getString("lblContractTypeCode");

		case 17:
			return res.getString("lblPricelistsInContract");

		case 18:
			return res.getString("lblPriceListsAssignedToCustomer");

		case 19:
			return res.getString("lblPurchaseOrderNumber");

		case 20:
			return res.getString("lblValue");

		case 21:
			return res.getString("lblPurchaseOrderExpirationDate");

		case 22:
			return res.getString("lblcontractCategory");
		case 23:
			return res.getString("colInstallDate");
        case 24:
            return res.getString("colBrandCode");
        case 25:
            return res.getString("colBrandDescription");

		default:
			return "";
		}
	}

	/**
	 * Columns 12 to 14 are Short, 17, 18 and 20 are Integer, and the date columns are
	 * java.sql.Date; columns 24 and 25 fall to the String default.
	 */
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return String.class; // ContractType
		case 1:
			return String.class; // code
		case 2:
			return String.class; // description
		case 3:
			return Date.class; // start
		case 4:
			return Date.class; // end
		case 5:
			return String.class; // owner
		case 6:
			return String.class; // contactPersonName
		case 7:
			return String.class; // systemUserID
		case 8:
			return Timestamp.class; // timestamp

		case 9:
			return Date.class; // signDate
		case 10:
			return Date.class; // startDate
		case 11:
			return Date.class; // endDate
		case 12:
			return Short.class; // duration
		case 13:
			return Short.class; // termOfNotice
		case 14:
			return Short.class; // autExtensionPeriod
		case 15:
			return String.class; // purchaseOrder
		case 16:
			return String.class; // ContractType Code

		case 17:
			return Integer.class; // Pricelists_In_Contract

		case 18:
			return Integer.class; // PriceListAssignedToCustomer

		case 19:
			return String.class; // Purchase_Order_Nr

		case 20:
			return Integer.class; // Purchase_Order_Value

		case 21:
			return Date.class; // Purchase_Order_Expiration_Date

		case 22:
			return String.class;

		case 23:
			return Date.class;

		default:
			return String.class;
		}
	}

	/**
	 * Columns 3 and 4 map to the link's own startDate and endDate, while 10 and 11 map to the
	 * contract's dates under the "contract." prefix. Column 0 and everything from 16 on return
	 * null.
	 */
	public String getColumnProperty(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return null;

		case 1:
			return "contract.code";

		case 2:
			return "contract.description";

		case 3:
			return "startDate";

		case 4:
			return "endDate";

		case 5:
			return "contract.owner";
		case 6:
			return "contract.contactPersonName";
		case 7:
			// systemUserID - no filter available
			return null;
		case 8:
			// timestamp - no filter available
			return null;

		case 9:
			return "contract.signDate";

		case 10:
			// startDate
			return "contract.startDate";

		case 11:
			// endDate
			return "contract.endDate";

		case 12:
			// duration
			return "contract.duration";

		case 13:
			// termOfNotice
			return "contract.termOfNotice";

		case 14:
			// autExtensionPeriod
			return "contract.autExtensionPeriod";

		case 15:
			// PO number
			return "contract.purchaseOrder";

		default:
			return null;
		}
	}

	/**
	 * Any value that is not a ContractCustomer, null included, is dropped without updating the
	 * row.
	 */
	public void updateObject(int rowIndex, Object value, boolean fire) {
		if (value instanceof ContractCustomer) {
			super.updateObject(rowIndex, value, fire);
		}
	}

	/**
	 * Each lookup has its own try, so one failure is reported and sets only its own flag to false,
	 * while the others are still read.
	 */
	private void loadSettingsAndModules() {
		try {
			isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			isAMM = false;
		}
		try {
			// The module is checked for the plant of the current business unit.
			hasContractPO = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			hasContractPO = false;
		}

		try {
			hasContractManagementBrand = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENTBRAND");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			hasContractManagementBrand = false;
		}
		try {
			isSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			isSettlementActive = false;
		}

	}

}
