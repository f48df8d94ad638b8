package obvatia.models.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of a customer's weight prices (CustomerWeightPrice, or GeneralWeightPrice of a price list): weighing
 * category code and description, soil, price, start date, system user, timestamp, creation timestamp. Each row holds
 * the price's ID first and, not shown, its flag (A the price in force), general price list and contract at 8 to 10,
 * which the table reads by their place.
 */
public class CustomerWeightPricesTableModel extends ABSEditableTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	public CustomerWeightPricesTableModel() {
		addColumn("COLUMN_0", "ID", Long.class, false, false);
		addColumn("COLUMN_1", res.getString("Code"), String.class, false, true);
		addColumn("COLUMN_2", res.getString("Description"), String.class, false, true);
		addColumn("COLUMN_3", res.getString("colSoil"), Boolean.class, false, true);
		addColumn("COLUMN_4", res.getString("Price"), Double.class, true, true);
		addColumn("COLUMN_5", res.getString("Start_date"), Date.class, true, true);
		addColumn("COLUMN_6", res.getString("System_user"), String.class, false, true);
		addColumn("COLUMN_7", res.getString("Timestamp"), Timestamp.class, false, true);
		addColumn("COLUMN_8", "DBFLAG", String.class, false, false);
		addColumn("COLUMN_9", "GENERALPRICELIST_ID", Long.class, false, false);
		addColumn("COLUMN_10", "CONTRACT_ID", Long.class, false, false);
		addColumn("COLUMN_11", res.getString("colCreationTimestamp"), Timestamp.class, false, true);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		GenericPrice price = (GenericPrice) obj;
		boolean customers = price instanceof CustomerWeightPrice;
		WeighingCategory category = customers
				? (((CustomerWeightPrice) price).getWeighingCategPercustomer() == null ? null
						: ((CustomerWeightPrice) price).getWeighingCategPercustomer().getWeighingCategory())
				: ((GeneralWeightPrice) price).getWeighingCategory();
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(price.getID()));
		row.add(category == null ? null : category.getCode());
		DescriptionObject description = category == null ? null : category.getDescription(ABSSettings.getCurrentLanguage());
		row.add(description == null ? null : description.getDescription());
		row.add(Boolean.valueOf(customers ? ((CustomerWeightPrice) price).isSoil() : ((GeneralWeightPrice) price).isSoil()));
		row.add(Double.valueOf(price.getPrice()));
		row.add(price.getStartDate());
		row.add(ProxyAppServer.getInstance().getSysUserName(price.getSystemUserID()));
		row.add(price.getTimestamp());
		row.add(String.valueOf(price.getDbFlag()));
		// a customer's own price has no price list, nor a contract
		GeneralPriceList list = customers ? null : price.getGeneralPriceList();
		row.add(list == null ? null : Long.valueOf(list.getID()));
		row.add(list == null || list.getContractPriceList() == null || list.getContractPriceList().getContract() == null ? null
				: Long.valueOf(list.getContractPriceList().getContract().getID()));
		row.add(price.getCreationTimestamp());
		return row;
	}
}
