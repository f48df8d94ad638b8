/*
 * A read-only twenty-column table of residential item print queue entries, with headers from
 * LabelQueue_Res. Each cell value comes from LabelQueueResidentialItemTableRowHelper, created once
 * with the application server proxy, which is given the DTOPrintQueueResidentialItem row and the
 * column index. getColumnName, getColumnClass and getColumnProperty switch on the same indexes, so
 * the helper's column order has to match them.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LabelQueueResidentialItemTableRowHelper;
import obvatia.dto.DTOPrintQueueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class LabelQueueResidentialItemTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");
	private LabelQueueResidentialItemTableRowHelper tableRowHelper = new LabelQueueResidentialItemTableRowHelper(ProxyAppServer
			.getInstance());

	public Object getValueAt(int row, int col) {
		DTOPrintQueueResidentialItem dtoPQRI = (DTOPrintQueueResidentialItem) getObjectAt(row);
		// Each row must be a DTOPrintQueueResidentialItem, or the cast fails.
		return tableRowHelper.getValueAtColumn(dtoPQRI, col);
	}

	/**
	 * Writes are ignored, and with isCellEditable returning false the table cannot change the
	 * queue entries.
	 */
	public void setValueAt(Object o, int row, int col) {
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public int getColumnCount() {
		return 20;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrinter");
		case 1:
			return res.getString("colPrinter_Description");
		case 2:
			return res.getString("colTime_Stamp");
		case 3:
			return res.getString("colStation");
		case 4:
			return res.getString("colLayout");
		case 5:
			return res.getString("colLayout_Description");
		case 6:
			return res.getString("colCustomer");
		case 7:
			return res.getString("colCustomer_Name");
		case 8:
			return res.getString("colID_Code");
		case 9:
			return res.getString("colClient");
		case 10:
			return res.getString("colClient_Name");
		case 11:
			return res.getString("colQuantity");
		case 12:
			return res.getString("colSystem_User_ID");
		case 13:
			return res.getString("colTimestamp");
		case 14:
			return res.getString("lblDate");
		case 15:
			return res.getString("lblInvoiced_Business");
		case 16:
			return res.getString("lblInvoiced_Business1");
		case 17:
			return res.getString("lblAmount");
		case 18:
			return res.getString("lblPrice");
		case 19:
			return res.getString("lblInvoice");
		}
		return "";
	}

	/**
	 * Columns 2 and 13 are timestamps and 14 is a SQL date; 6, 9 and 19 are longs, 3 and 11
	 * integers, and 17 and 18 doubles. Every remaining index is String.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
			return Timestamp.class;
		case 3:
			return Integer.class;
		case 6:
			return Long.class;
		case 9:
			return Long.class;
		case 11:
			return Integer.class;
		case 13:
			return Timestamp.class;
		case 14:
			return Date.class;
		case 17:
			return Double.class;
		case 18:
			return Double.class;
		case 19:
			return Long.class;
		}
		return String.class;
	}

	/**
	 * Property names exist only for the printer, station, layout, customer, client and quantity
	 * columns. The timestamp, ID code, user and date columns and the columns from 15 on return
	 * null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "labelPrinterCode";
		case 1:
			return "labelPrinterDescription";
		case 2:
			return null;
		case 3:
			return "stationNumber";
		case 4:
			return "labelLayoutCode";
		case 5:
			return "labelLayoutDescription";
		case 6:
			return "customerNumber";
		case 7:
			return "customerName";
		case 8:
			return null;
		case 9:
			return "clientNumber";
		case 10:
			return "clientName";
		case 11:
			return "quantity";
		case 12:
			return null;
		case 13:
			return null;
		case 14:
			return null;
		}
		return null;
	}

}
