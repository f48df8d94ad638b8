/*
 * Table model for a customer's special-charge prices that accepts both customer-specific prices
 * and prices inherited from a general price list, flattening either into one row. mapObjectToRow
 * reads the shared GenericPrice fields directly and casts to the concrete type for the special
 * charge, percentage and price-list data. setValueAt turns negative numbers positive and marks the
 * model as edited, and isCellEditable locks rows without a positive ID.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerSpecialChargePricesTableModel extends ABSEditableTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	public CustomerSpecialChargePricesTableModel() {
		addColumn("COLUMN_0", "ID", Long.class, false, false);
		addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_3", res.getString("Price"), Double.class, true, true);
		addColumn("COLUMN_4", res.getString("colPercentage"), Double.class, true, true);
		addColumn("COLUMN_5", res.getString("Start_date"), Date.class, true, true);
		addColumn("COLUMN_6", res.getString("System_user"), String.class, false, true);
		addColumn("COLUMN_7", res.getString("Timestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_8", res.getString("colPriority"), Integer.class, false, true);
		addColumn("COLUMN_9", res.getString("colGenericPriceListCode"), String.class, false, true);
		addColumn("COLUMN_10", res.getString("colGenericPriceListDesc"), String.class, false, true);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// only rows with a positive ID can be edited
		long id = getRowID(rowIndex);
		// Rows with an ID of zero or below cannot be edited in any column; positive IDs are then
		// checked against the column settings by the superclass.
		return id > 0 && super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		GenericPrice cp = (GenericPrice) obj;
		CustomerSpecialChargePrice cwp = null;
		GeneralSpecialChargePrice gwp = null;
		// Any GenericPrice that is not a CustomerSpecialChargePrice is cast to
		// GeneralSpecialChargePrice, so a third subtype would throw ClassCastException here.
		if (cp instanceof CustomerSpecialChargePrice) {
			cwp = (CustomerSpecialChargePrice) obj;
		} else {
			gwp = (GeneralSpecialChargePrice) obj;
		}
		ArrayList row = new ArrayList();
		row.add(new Long(cp.getID()));
		if (cp instanceof CustomerSpecialChargePrice) {
			row.add(((CustomerSpecialChargePrice) cp).getSpecialCharge().getCode());
			row.add(((CustomerSpecialChargePrice) cp).getSpecialCharge()
					.getDescription(ABSSettings.getCurrentLanguage()));
		} else {
			row.add(((GeneralSpecialChargePrice) (Object) cp).getSpecialCharge().getCode());
			row.add(((GeneralSpecialChargePrice) (Object) cp).getSpecialCharge()
					.getDescription(ABSSettings.getCurrentLanguage()));
		}
		row.add(new Double(cp.getPrice()));
		if (cp instanceof CustomerSpecialChargePrice) {
			row.add(new Double(((CustomerSpecialChargePrice) cp).getPercentage()));
		} else {
			row.add(new Double(((GeneralSpecialChargePrice) (Object) cp).getPercentage()));
		}
		row.add(cp.getStartDate());
		// Resolves the stored user ID to a name through the server, one call per mapped row.
		row.add(ProxyAppServer.getInstance().getSysUserName(cp.getSystemUserID()));
		row.add(((GenericPrice) cp).getTimestamp());
		row.add(((GenericPrice) cp).getPriority());
		// Only general prices belong to a price list, so customer-specific rows leave the two
		// price-list columns empty.
		if (gwp == null) {
			row.add(null);
			row.add(null);
		} else {
			row.add(gwp.getGeneralPriceList().getCode());
			row.add(gwp.getGeneralPriceList().getDescription());
		}

		// Appended after the price-list columns: whether the row's special charge is a fixed
		// amount.
		if (cp instanceof CustomerSpecialChargePrice) {
			row.add(Boolean.valueOf(((CustomerSpecialChargePrice) cp).getSpecialCharge().isFixedAmount()));
		} else {
			row.add(Boolean.valueOf(((GeneralSpecialChargePrice) (Object) cp).getSpecialCharge().isFixedAmount()));
		}

		return row;
	}

	/*
	 * A negative value assigned to column 2 or 3 is stored as its positive
	 * counterpart; also sets the isAnythingEdited flag
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (column == 2 || column == 3) {
			Double d = ((Double) aValue).doubleValue();
			if (d < 0) {
				aValue = new Double(-d);
			}
			// The edited flag is set for these two columns whenever they are written, even when
			// the value is unchanged.
			isAnythingEdited = true;
		}
		super.setValueAt(aValue, row, column);
	}

}
