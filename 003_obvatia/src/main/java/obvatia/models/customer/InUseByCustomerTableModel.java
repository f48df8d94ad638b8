/*
 * Lists customers in eight columns that the constructor declares in order, Customer_0 to
 * Customer_7. Building each row's values is left to InUseByCustomerTableRowHelper: mapObjectToRow
 * delegates to it and getRowHelper exposes it to callers.
 */
package obvatia.models.customer;

import obvatia.bl.customer.InUseByCustomerTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class InUseByCustomerTableModel extends ABSDefaultTableModel {
	
	/**
	 * Static, so each new instance reloads it and all instances share the last bundle loaded.
	 */
	static ABSResourceBundle res;
	
	int settingBillingTab;
	
	InUseByCustomerTableRowHelper tableRowHelper; 
	
	public InUseByCustomerTableModel(){
		res = ABSResourceBundle.getBundle("Customer_Res");
		// The ID column uses a fixed heading, while the other headings come from Customer_Res.
		addColumn("Customer_0", "ID", Long.class, false, null);
		addColumn("Customer_1", res.getString("lblCustomer_Number"), Long.class, true, "customernumber");
		addColumn("Customer_2", res.getString("lblName"), String.class, true, "name");
		addColumn("Customer_3", res.getString("lblDate_Active"), Date.class, true, "dateactive");
		addColumn("Customer_4", res.getString("lblDate_Inactive"), Date.class, true, "dateinactive");
		addColumn("Customer_5", res.getString("lblSystem_user"), String.class, true, null);
		addColumn("Customer_6", res.getString("lblTimestamp"), Timestamp.class, true, null);
		addColumn("Customer_7", res.getString("cbActive_Text"),Boolean.class, true, "active_YN");
		
		// Created after the columns are declared; mapObjectToRow and getRowHelper depend on it
		// being set.
		tableRowHelper = new InUseByCustomerTableRowHelper(ProxyAppServer.getInstance());
	}
	
	protected ArrayList mapObjectToRow(Object obj) {
		return tableRowHelper.mapObjectToRow(obj);
	}

	/**
	 * Does nothing, so no row object is ever changed through this model.
	 */
	public void updateObject(int row, Object obj) {
	}

	public ITableRowHelper getRowHelper() {
		return tableRowHelper;
	}
}
