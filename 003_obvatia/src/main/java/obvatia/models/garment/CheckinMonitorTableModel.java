package obvatia.models.garment;

import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;


/**
 * Table model of DTOCheckinMonitor rows: type of merchandise, product code, size code, grade code, quantity to issue, quantity to put away, quantity in check in, stock reservation per grade id.
 */
public class CheckinMonitorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTypeOfMerchandise");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colGradeCode");
		case 4:
			return res.getString("colQuantityToIssue");
		case 5:
			return res.getString("colQuantityToPutAway");
		case 6:
			return res.getString("colQuantityInCheckIn");
		case 7:
			return res.getString("colStockReservationPerGradeID");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOCheckinMonitor)) {
			return null;
		}
		DTOCheckinMonitor dTOCheckinMonitor = (DTOCheckinMonitor) getObjectAt(row);
		switch (col) {
		case 0:
			return dTOCheckinMonitor.getTypeOfMerchandise();
		case 1:
			return dTOCheckinMonitor.getProduct() == null ? null : dTOCheckinMonitor.getProduct().getCode();
		case 2:
			return dTOCheckinMonitor.getSize() == null ? null : dTOCheckinMonitor.getSize().getCode();
		case 3:
			return dTOCheckinMonitor.getGrade() == null ? null : dTOCheckinMonitor.getGrade().getCode();
		case 4:
			return dTOCheckinMonitor.getQuantityToIssue();
		case 5:
			return dTOCheckinMonitor.getQuantityToPutAway();
		case 6:
			return dTOCheckinMonitor.getQuantityInCheckIn();
		case 7:
			return dTOCheckinMonitor.getStockReservationPerGradeID();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "typeOfMerchandise";
		case 1:
			return "product.code";
		case 2:
			return "size.code";
		case 3:
			return "grade.code";
		case 4:
			return "quantityToIssue";
		case 5:
			return "quantityToPutAway";
		case 6:
			return "quantityInCheckIn";
		case 7:
			return "stockReservationPerGradeID";
		default:
			return null;
		}
	}
}
