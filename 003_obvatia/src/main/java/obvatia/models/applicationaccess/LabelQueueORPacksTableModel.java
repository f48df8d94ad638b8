/*
 * Shows print queue entries for packs in a table built on LabelQueueGarmentTableModel, replacing
 * its column count, headers, classes and property names. Cell values are not computed here. Each
 * row, a DTOPrintQueue2, is passed with the column index to LabelQueueORPacksTabelRowHelper, which
 * is built once with the application server proxy instance. Headers come from LabelQueue_Res.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LabelQueueORPacksTabelRowHelper;
import obvatia.dto.DTOPrintQueue2;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class LabelQueueORPacksTableModel extends LabelQueueGarmentTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelQueue_Res");
	private LabelQueueORPacksTabelRowHelper tableRowHelper = new LabelQueueORPacksTabelRowHelper(ProxyAppServer
			.getInstance());

	public int getColumnCount() {
		return 16;
	}

	/**
	 * The helper decides the value for each index, so its column order must agree with the headers
	 * and classes in this class.
	 */
	public Object getValueAt(int row, int col) {
		DTOPrintQueue2 dtoPQ2 = (DTOPrintQueue2) getObjectAt(row);
		return tableRowHelper.getValueAtColumn(dtoPQ2, col);
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrinter");
		case 1:
			return res.getString("colPrinter_Description");
		case 2:
			return res.getString("colStation");
		case 3:
			return res.getString("colLabel_Type");
		case 4:
			return res.getString("colLayout");
		case 5:
			return res.getString("colLayout_Description");
		case 6:
			return res.getString("colID_Code");
		case 7:
			return res.getString("colQuantity");
		case 8:
			return res.getString("colSystem_User_ID");
		case 9:
			return res.getString("colTimestamp");
		case 10:
			return res.getString("lblStatus");
		case 11:
			return res.getString("lblInvoiced_Business");
		case 12:
			return res.getString("lblInvoiced_Business1");
		case 13:
			return res.getString("lblAmount");
		case 14:
			return res.getString("lblPrice");
		case 15:
			return res.getString("lblInvoice");
		case 16:
			return res.getString("colCostCenterCode");
		case 17:
			return res.getString("colCostCenterDesc");
		}
		return "";
	}

	/**
	 * Column 7 is an integer, 9 a timestamp and 13 to 15 doubles; every other index, including an
	 * unknown one, is treated as String.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 7:
			return Integer.class;
		case 9:
			return Timestamp.class;
		case 13:
			return Double.class;
		case 14:
			return Double.class;
		case 15:
			return Double.class;
		}
		return String.class;
	}

	/**
	 * Only columns 0 to 5 and 7 have a property name; column 6 and every column from 8 on return
	 * null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "labelPrinterCode";
		case 1:
			return "labelPrinterDescription";
		case 2:
			return "stationNumber";
		case 3:
			return "labelType";
		case 4:
			return "labelLayoutCode";
		case 5:
			return "labelLayoutDescription";
		case 7:
			return "quantity";
		}
		return null;
	}

}
