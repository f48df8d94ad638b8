package obvatia.models.customer;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Easy care prices of a customer's product list entries; price and start date are edited in the grid.
 * Not visible (read with getValueAtForNotVisibleColumn): 11 the db flag, 12 the general price list id, 14 the contract id;
 * the id (2) is a visible column, so that the table's column indexes 0 to 10 are the model's (CustomerInsurancePriceTable
 * lays out no view column for it).
 */
public class CustomerEasyCarePricesTableModel extends ABSEditableTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	public CustomerEasyCarePricesTableModel() {
		addColumn("COLUMN_0", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_1", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_2", "ID", Long.class, false, true);
		addColumn("COLUMN_3", res.getString("Size_Code"), String.class, false, true);
		addColumn("COLUMN_4", res.getString("Size_Descr"), String.class, false, true);
		addColumn("COLUMN_5", res.getString("Finishing_Method"), String.class, false, true);
		addColumn("COLUMN_6", res.getString("Price"), Double.class, true, true);
		addColumn("COLUMN_7", res.getString("Start_date"), Date.class, true, true);
		addColumn("COLUMN_8", res.getString("Finishing_Method_Code"), String.class, false, true);
		addColumn("COLUMN_9", res.getString("End_date"), Date.class, false, true);
		addColumn("COLUMN_10", res.getString("System_user"), String.class, false, true);
		addColumn("COLUMN_11", "DBFLAG", String.class, false, false);
		addColumn("COLUMN_12", "GENERALPRICELIST_ID", Long.class, false, false);
		addColumn("COLUMN_13", res.getString("Timestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_14", "CONTRACT_ID", Long.class, false, false);
		setIdColumn(2);
	}

	/** Only stored rows (id above 0) are edited. */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return getRowID(rowIndex) > 0 && super.isCellEditable(rowIndex, columnIndex);
	}

	/** @return the product list entry whose price the row shows */
	protected ProductListPerCustomer getProductListPerCustomer(GenericPrice price) {
		return ((CustomerEasyCarePrice) price).getProductListPerCustomer();
	}

	/** The row values in the order of the 15 columns. */
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		GenericPrice cp = (GenericPrice) obj;
		ProductListPerCustomer plpc = getProductListPerCustomer(cp);
		ArrayList row = new ArrayList();
		row.add(plpc.getProduct().getCode());
		row.add(plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
		row.add(Long.valueOf(cp.getID()));
		row.add(plpc.getSizeDefinition().getCode());
		row.add(plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
		row.add(plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) : "");
		row.add(Double.valueOf(cp.getPrice()));
		row.add(cp.getStartDate());
		row.add(plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getCode() : "");
		row.add(cp.getEndDate());
		row.add(ProxyAppServer.getInstance().getSysUserName(cp.getSystemUserID()));
		row.add(cp.getDbFlag() + "");
		row.add(Long.valueOf(cp.getGeneralPriceList() != null ? cp.getGeneralPriceList().getID() : -1L));
		row.add(cp.getTimestamp());
		row.add(Long.valueOf(-1L));
		return row;
	}
}
