/*
 * Presents residential item scans as nine table columns, resolving each cell from the scan's
 * related objects and from a transaction type text in the current language, with headers read from
 * the Client_Res bundle by key.
 */
package obvatia.models.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of ResidentialItemScan rows, the scans of a client's items: product code, scan timestamp, stay code,
 * transaction type, status, scan station, business unit code, client delivery note number, ID code.
 */
public class ClientSpecialScansTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		// Must stay equal to the cases 0 to 8 in getColumnName and getValueAt; any index outside
		// them gets an empty header, String class and a null value.
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colScanTimestamp");
		case 2:
			return res.getString("colStayCode");
		case 3:
			return res.getString("colTransactionType");
		case 4:
			return res.getString("colStatus");
		case 5:
			return res.getString("colStationNumber");
		case 6:
			return res.getString("colBusinessUnitCode");
		case 7:
			return res.getString("colNoteNumber");
		case 8:
			return res.getString("colUniqueResidentialItemPrimaryid");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 1 holds the scan timestamp and column 7 the delivery note number; every other
		// index, including 8, is declared String.
		switch (col) {
		case 1:
			return Date.class;
		case 7:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object also fails instanceof, so empty or foreign rows show null in each
		// column instead of throwing on the cast.
		if (!(getObjectAt(row) instanceof ResidentialItemScan)) {
			return null;
		}
		ResidentialItemScan residentialItemScan = (ResidentialItemScan) getObjectAt(row);
		switch (col) {
		case 0:
			return residentialItemScan.getProduct() == null
					? null : residentialItemScan.getProduct().getCode();
		case 1:
			return residentialItemScan.getScanTimestamp();
		case 2:
			return residentialItemScan.getStay() == null ? null : residentialItemScan.getStay().getCode();
		case 3: {
			if (residentialItemScan.getTransactionType() == null) {
				return null;
			}
			// The null check just above keeps this lookup from running on a scan without a
			// transaction type.
			DescriptionObject description = residentialItemScan.getTransactionType().getDescription(ABSSettings.getCurrentLanguage());
			// When the current language has no description object, the factory description is
			// shown instead.
			return description != null ? description.getDescription() : residentialItemScan.getTransactionType().getFactoryDescription();
		}
		case 4:
			return residentialItemScan.getStatus() == null ? null : residentialItemScan.getStatus().getDescription();
		case 5:
			return residentialItemScan.getScanStation();
		case 6:
			return residentialItemScan.getBusinessUnit() == null
					? null : residentialItemScan.getBusinessUnit().getCode();
		case 7:
			return residentialItemScan.getClientDeliveryNoteNumber();
		case 8:
			return residentialItemScan.getPrimaryID();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the first three columns map to a dotted property path on the scan, such as
		// stay.code for column 2; columns 3 to 8 return null.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "scanTimestamp";
		case 2:
			return "stay.code";
		default:
			return null;
		}
	}
}
