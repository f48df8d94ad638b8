/*
 * Presents PrintQueueResidentialItem objects as sixteen columns. Each row shows data from the
 * client, label layout, unique residential item, client delivery note, label printer and business
 * unit it refers to. It also shows the item's own creation date, flags, quantity, amount, station
 * number, saving user and timestamp. The four switch methods share indices 0 to 15, and
 * getColumnProperty gives a dotted getter path for each column up to 13.
 */
package obvatia.models.pwb;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PrintQueueResidentialItem rows: client name, creation date, label layout
 * description, label layout code, chargeable, unique residential item primaryid, quantity, client
 * delivery note note number, amount, processed, label printer code, label printer description,
 * station number, business unit code, system user, timestamp.
 */
public class ClientLabelsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 16;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colClientName");
		case 1:
			return res.getString("colCreationDate");
		case 2:
			return res.getString("colLabelLayoutDescription");
		case 3:
			return res.getString("colLabelLayoutCode");
		case 4:
			return res.getString("colChargeable");
		case 5:
			return res.getString("colUniqueResidentialItemPrimaryid");
		case 6:
			return res.getString("colQuantity");
		case 7:
			return res.getString("colClientDeliveryNoteNoteNumber");
		case 8:
			return res.getString("colAmount");
		case 9:
			return res.getString("colProcessed");
		case 10:
			return res.getString("colLabelPrinterCode");
		case 11:
			return res.getString("colLabelPrinterDescription");
		case 12:
			return res.getString("colStationNumber");
		case 13:
			return res.getString("colBusinessUnitCode");
		case 14:
			return res.getString("colSystemUser");
		case 15:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			// The creation date in column 1 and the timestamp in column 15 are both declared
			// Timestamp.
			return Timestamp.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			// Columns 4 and 9, chargeable and processed, are declared Boolean and filled from the
			// isChargeable and isProcessed getters.
			return Boolean.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return Long.class;
		case 8:
			return Double.class;
		case 9:
			return Boolean.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return String.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a PrintQueueResidentialItem, null included, gives null in all sixteen
		// columns.
		if (!(getObjectAt(row) instanceof PrintQueueResidentialItem)) {
			return null;
		}
		PrintQueueResidentialItem printQueueResidentialItem = (PrintQueueResidentialItem) getObjectAt(row);
		switch (col) {
		case 0:
			return printQueueResidentialItem.getClient() == null
					? null : printQueueResidentialItem.getClient().getName();
		case 1:
			return printQueueResidentialItem.getCreationDate();
		case 2:
			// Description and code each repeat the label layout null check, so an item without a
			// layout shows both columns empty. The same pattern holds for the label printer in
			// columns 10 and 11.
			return printQueueResidentialItem.getLabelLayout() == null
					? null : printQueueResidentialItem.getLabelLayout().getDescription();
		case 3:
			return printQueueResidentialItem.getLabelLayout() == null
					? null : printQueueResidentialItem.getLabelLayout().getCode();
		case 4:
			return printQueueResidentialItem.isChargeable();
		case 5:
			// Without a unique residential item the primaryid column is null, while the other
			// columns of the row still fill.
			return printQueueResidentialItem.getUniqueResidentialItem() == null
					? null : printQueueResidentialItem.getUniqueResidentialItem().getPrimaryid();
		case 6:
			return printQueueResidentialItem.getQuantity();
		case 7:
			// Column 7 holds the note number of the linked client delivery note, declared Long, or
			// null when no note is linked.
			return printQueueResidentialItem.getClientDeliveryNote() == null
					? null : printQueueResidentialItem.getClientDeliveryNote().getNoteNumber();
		case 8:
			return printQueueResidentialItem.getAmount();
		case 9:
			return printQueueResidentialItem.isProcessed();
		case 10:
			return printQueueResidentialItem.getLabelPrinter() == null
					? null : printQueueResidentialItem.getLabelPrinter().getCode();
		case 11:
			return printQueueResidentialItem.getLabelPrinter() == null
					? null : printQueueResidentialItem.getLabelPrinter().getDescription();
		case 12:
			return printQueueResidentialItem.getStationNumber();
		case 13:
			return printQueueResidentialItem.getBusinessUnit() == null
					? null : printQueueResidentialItem.getBusinessUnit().getCode();
		case 14:
			// The name comes from ProxyAppServer using the stored user ID on each read, and this
			// column has no property path.
			return ProxyAppServer.getInstance().getSysUserName(printQueueResidentialItem.getSystemUserID());
		case 15:
			return printQueueResidentialItem.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Each path follows the getter chain read in getValueAt for the same index. For example,
		// column 7 reads getClientDeliveryNote().getNoteNumber() and maps to
		// clientDeliveryNote.noteNumber. Columns 14 and 15 return null.
		switch (col) {
		case 0:
			return "client.name";
		case 1:
			return "creationDate";
		case 2:
			return "labelLayout.description";
		case 3:
			return "labelLayout.code";
		case 4:
			return "chargeable";
		case 5:
			return "uniqueResidentialItem.primaryid";
		case 6:
			return "quantity";
		case 7:
			return "clientDeliveryNote.noteNumber";
		case 8:
			return "amount";
		case 9:
			return "processed";
		case 10:
			return "labelPrinter.code";
		case 11:
			return "labelPrinter.description";
		case 12:
			return "stationNumber";
		case 13:
			return "businessUnit.code";
		default:
			return null;
		}
	}
}
