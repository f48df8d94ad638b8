/*
 * Reports fifteen columns over inherited DTODepositORPackContents rows but maps only indexes 0 to
 * 6 and 14 to a DepositORPacks_Res header key, a class and a DTO value. Every other index falls to
 * the defaults of an empty name, String class and null value. Property paths exist only for
 * indexes 0 to 5, so the charge number and expiration date columns return null there. The two id
 * columns, 0 and 1, are declared Long and the codes and descriptions String.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTODepositORPackContents rows: prod bu id, bu id, product code, product desc,
 * stay code, primary id, charge number (6) and expiration date (14), which DepositORPackDetailsTable
 * renders.
 */
public class DepositORPackDetailsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");

	@Override
	public int getColumnCount() {
		return 15;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProdBuID");
		case 1:
			return res.getString("colBuID");
		case 2:
			return res.getString("colProductCode");
		case 3:
			return res.getString("colProductDesc");
		case 4:
			return res.getString("colStayCode");
		case 5:
			return res.getString("colPrimaryID");
		case 6:
			return res.getString("colChargeNumber");
		case 14:
			return res.getString("colExpirationDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			// The charge number is declared Object, so the column claims no narrower type than
			// whatever getChargeNumber returns.
			return Object.class;
		case 14:
			// The expiration date is declared as java.sql.Date, not java.util.Date as the delivery
			// table uses.
			return java.sql.Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or foreign rows show null across all fifteen columns.
		if (!(getObjectAt(row) instanceof DTODepositORPackContents)) {
			return null;
		}
		DTODepositORPackContents dtoDepositORPackContents = (DTODepositORPackContents) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoDepositORPackContents.getProdBuID();
		case 1:
			return dtoDepositORPackContents.getBuID();
		case 2:
			return dtoDepositORPackContents.getProductCode();
		case 3:
			return dtoDepositORPackContents.getProductDesc();
		case 4:
			return dtoDepositORPackContents.getStayCode();
		case 5:
			return dtoDepositORPackContents.getPrimaryID();
		case 6:
			return dtoDepositORPackContents.getChargeNumber();
		case 14:
			return dtoDepositORPackContents.getExpirationDate();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "prodBuID";
		case 1:
			return "buID";
		case 2:
			return "productCode";
		case 3:
			return "productDesc";
		case 4:
			return "stayCode";
		case 5:
			return "primaryID";
		default:
			return null;
		}
	}
}
