/*
 * Gives a table the columns of product lot number rows: product code, description, business unit
 * ID, lot number, size definition ID, system user and timestamp. Each cell is read from a
 * DTOProductLotNumber held by the base model. getColumnName, getColumnClass, getValueAt and
 * getColumnProperty all switch on the same column index. Adding or moving a column therefore means
 * changing all four together and updating getColumnCount.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOProductLotNumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the lot numbers of products (DTOProductLotNumber rows): product code, description,
 * business unit ID, lot number, size definition ID, system user, timestamp.
 */
public class ProductLotNumberTableModel extends ABSPOTableModel {

	/**
	 * Headers come from the ORPack_Res bundle. The field is transient, so it is left out of any
	 * serialized form of the model.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

	@Override
	public int getColumnCount() {
		// Must match the cases handled in the switches below, which are indexes 0 to 6.
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colBusinessUnitID");
		case 3:
			return res.getString("colLotNumber");
		case 4:
			return res.getString("colSize");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			// An index outside 0 to 6 gets an empty header instead of an exception.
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
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Long.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is also false for a null row object, so an empty or foreign row shows blank
		// in every column.
		if (!(getObjectAt(row) instanceof DTOProductLotNumber)) {
			return null;
		}
		DTOProductLotNumber product = (DTOProductLotNumber) getObjectAt(row);
		switch (col) {
		case 0:
			return product.getProductCode();
		case 1:
			return product.getProductDescription();
		case 2:
			return product.getBusinessUnitID();
		case 3:
			return product.getLotNumber();
		case 4:
			return product.getSizeDefinitionID();
		case 5:
			// The DTO holds only the user ID. Every call for this column asks the application
			// server proxy to turn it into a name.
			return ProxyAppServer.getInstance().getSysUserName(product.getSystemUserID());
		case 6:
			return product.getTimestamp();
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
			return "businessUnitID";
		case 3:
			return "lotNumber";
		case 4:
			return "sizeDefinitionID";
		// Only the first five columns name a property. System user, timestamp and out-of-range
		// indexes return null.
		default:
			return null;
		}
	}
}
