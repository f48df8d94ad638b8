/*
 * Gives a table the columns of used product lot numbers, read from DTOProductLotNumber rows held
 * by the base model. It has one fewer column than ProductLotNumberTableModel: the size is dropped,
 * and lot number and business unit swap places, coming at indexes 2 and 3. The four column
 * switches share one index order, so they must be kept in step with each other and with
 * getColumnCount.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOProductLotNumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DTOProductLotNumber rows: product code, product description, lot number, business
 * unit id, system user, timestamp.
 */
public class ProductLotNumberUsedTableModel extends ABSPOTableModel {

	/**
	 * Header texts come from ORPack_Res. The bundle is transient and is not part of any serialized
	 * form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

	@Override
	public int getColumnCount() {
		// Covers indexes 0 to 5. Keep it equal to the cases in the switches.
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colLotNumber");
		case 3:
			return res.getString("colBusinessUnitID");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			// Out-of-range indexes get an empty header.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or foreign row object makes every cell null, not a cast failure.
		if (!(getObjectAt(row) instanceof DTOProductLotNumber)) {
			return null;
		}
		DTOProductLotNumber dtoProductLotNumber = (DTOProductLotNumber) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoProductLotNumber.getProductCode();
		case 1:
			return dtoProductLotNumber.getProductDescription();
		case 2:
			return dtoProductLotNumber.getLotNumber();
		case 3:
			return dtoProductLotNumber.getBusinessUnitID();
		case 4:
			// Only the user ID is stored. The name is fetched through the application server proxy
			// on every call for this column.
			return ProxyAppServer.getInstance().getSysUserName(dtoProductLotNumber.getSystemUserID());
		case 5:
			return dtoProductLotNumber.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "productCode";
		case 1:
			return "productDescription";
		case 2:
			return "lotNumber";
		case 3:
			return "businessUnitID";
		// System user, timestamp and out-of-range columns have no property name.
		default:
			return null;
		}
	}
}
