/*
 * Builds the 27-column table model for a customer's sales prices, with server-side module flags
 * and the current user's profile read once in the constructor before any column is added. Those
 * flags decide two things: the flag passed to addColumn for the price and start-date columns,
 * which is false for a user with ratification authorization under PRICERATIFICATION, and which
 * column indices isColumnSuposeToShow reports as visible. Rows arrive as ready-made ArrayLists,
 * and only rows with a positive ID are editable.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.forms.customer.JGenericPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerSalesPricesTableModel extends ABSEditableTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	private boolean hasMASTERACCOUNTMANAGEMENT;
	private boolean hasTrade;
	/**
	 * Becomes true after isUseMasterAccManagement has queried the module, so the server is asked
	 * at most once per model, even when that lookup failed.
	 */
	private boolean settingRead;

	private boolean hasPriceRatification;
	private SysUserProfile currentUser = null;

	private boolean hasChargeSpecialSize;
	/**
	 * Integer setting handed to PriceTypeBySSChargeSpecialSize.isForSalesPrice; it falls back to 0
	 * when it cannot be read.
	 */
	private int ssSizeSpecialChargeOptions;

	public CustomerSalesPricesTableModel() {
		// Must run before the columns are added, because columns 5 and 6 depend on
		// hasPriceRatification and currentUser; called later, both would still be false and null,
		// and isRatificationUser would always return false.
		retrieveSettingsInfo();

		addColumn("COLUMN_0", "ID", Long.class, false, false);
		addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_3", res.getString("Size_Code"), String.class, false, true);
		addColumn("COLUMN_4", res.getString("Size_Descr"), String.class, false, true);
		addColumn("COLUMN_5", res.getString("Price"), Double.class, !isRatificationUser(currentUser), true);
		addColumn("COLUMN_6", res.getString("Start_date"), Date.class, !isRatificationUser(currentUser), true);
		addColumn("COLUMN_7", res.getString("System_user"), String.class, false, true);
		addColumn("COLUMN_8", res.getString("Timestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_9", "DBFLAG", String.class, false, false);
		addColumn("COLUMN_10", "GENERALPRICELIST_ID", Long.class, false, false);
		addColumn("COLUMN_11", "CONTRACT_ID", Long.class, false, false);
		addColumn("COLUMN_12", "ID2", Long.class, false, false);
		addColumn("COLUMN_13", res.getString("colPriority"), Integer.class, false, true);
		addColumn("COLUMN_14", res.getString("colGenericPriceListCode"), String.class, false, true);
		addColumn("COLUMN_15", res.getString("colGenericPriceListDesc"), String.class, false, true);
		addColumn("COLUMN_16", res.getString("colUsage"), JGenericPriceList.UsageRBBtnGroup.class, false, true);
		addColumn("COLUMN_17", res.getString("colAgreed"), Boolean.class, false, true);
		addColumn("COLUMN_18", res.getString("colContractCode"), String.class, false, true);
		addColumn("COLUMN_19", res.getString("colContractDescription"), String.class, false, true);
		addColumn("COLUMN_20", res.getString("Volume"), Integer.class, false, true);
		addColumn("COLUMN_21", res.getString("colCreationUser"), String.class, false, true);
		addColumn("COLUMN_22", res.getString("colCreationTimestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_23", res.getString("colRatificationDate"), Date.class, false, true);
		addColumn("COLUMN_24", res.getString("colRatificationUser"), String.class, false, true);
		addColumn("COLUMN_25", res.getString("colRatificationTimestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_26", res.getString("colSizeBillingGroup"), String.class, false, true);
	}

	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// Indices 11 to 14 follow the master account module, 15 the TRADE module, 18 to 20 price
		// ratification and 21 the special-size charge for sales; every other index is always
		// visible.
		if (columnIndex >= 11 && columnIndex <= 14) {
			return isUseMasterAccManagement();
		}
		if (columnIndex == 15) {
			return hasTrade;
		}
		if (columnIndex >= 18 && columnIndex <= 20) {
			return hasPriceRatification;
		}
		if (columnIndex == 21) {
			return isChargeSpecialSizeDefinedForSales();
		}
		return true;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// only rows with a positive ID can be edited
		long id = getRowID(rowIndex);
		// A row whose ID is zero or negative is read-only for every column, and the superclass
		// check is consulted only for positive IDs.
		return id > 0 && super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		ArrayList row = null;
		// Rows are stored as the ArrayList itself; any other object maps to a null row.
		if (obj instanceof ArrayList) {
			row = (ArrayList) obj;
		}
		return row;
	}

	/*
	 * A negative value assigned to column 4 is stored as its positive counterpart;
	 * also sets the isAnythingEdited flag
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (column == 4) {
			Double d = ((Double) aValue).doubleValue();
			if (d < 0) {
				aValue = new Double(-d);
			}
			// isAnythingEdited is raised only for column 4, for example storing 12.5 when -12.5 is
			// entered; other columns go straight to the superclass.
			isAnythingEdited = true;
		}
		super.setValueAt(aValue, row, column);
	}

	private void retrieveSettingsInfo() {
		// Price ratification
		hasPriceRatification = false;
		try {
			hasPriceRatification = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICERATIFICATION");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module PRICERATIFICATION");

		}
		// Current user
		try {
			// If loading fails, currentUser stays null, which makes isRatificationUser return
			// false.
			currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"TRADE");
		} catch (Exception e) {
			// A failed TRADE lookup is neither logged nor reported; it just hides the trade
			// column.
			hasTrade = false;
		}

		try {
			hasChargeSpecialSize = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CHARGESPECIALSIZE");
		}
		try {
			ssSizeSpecialChargeOptions = ProxyAppServer.getInstance().getIntegerSettingValue("SIZESPECIALCHARGEOPTIONS");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "SIZESPECIALCHARGEOPTIONS");
			ssSizeSpecialChargeOptions = 0;
		}

	}

	private boolean isChargeSpecialSizeDefinedForSales() {
		// Both the CHARGESPECIALSIZE module and the options setting must allow it; with the module
		// off, the setting is not checked.
		return (hasChargeSpecialSize && PriceTypeBySSChargeSpecialSize.isForSalesPrice(ssSizeSpecialChargeOptions));
	}

	private boolean isRatificationUser(SysUserProfile currentUser) {
		// Any non-zero authorization value counts, but only while the PRICERATIFICATION module is
		// active.
		return hasPriceRatification && currentUser != null && (currentUser.getRatificationAuthorization() != 0);
	}

	private boolean isUseMasterAccManagement() {
		// Lazily loaded on the first visibility check rather than in retrieveSettingsInfo.
		if (!settingRead) {
			try {
				hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}

}
