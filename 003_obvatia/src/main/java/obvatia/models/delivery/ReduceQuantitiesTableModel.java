package obvatia.models.delivery;

import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOLinenSmoothenerQuantities rows: qty available, qty to deliver, qty not
 * reducible.
 */
public class ReduceQuantitiesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LinenSmoothener_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQtyAvailable");
		case 1:
			return res.getString("colQtyToDeliver");
		case 2:
			return res.getString("colQtyNotReducible");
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
			return Double.class;
		case 2:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOLinenSmoothenerQuantities)) {
			return null;
		}
		DTOLinenSmoothenerQuantities dtoLinenSmoothenerQuantities = (DTOLinenSmoothenerQuantities) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoLinenSmoothenerQuantities.getQtyAvailable();
		case 1:
			return dtoLinenSmoothenerQuantities.getQtyToDeliver();
		case 2:
			return dtoLinenSmoothenerQuantities.getQtyNotReducible();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "qtyAvailable";
		case 1:
			return "qtyToDeliver";
		case 2:
			return "qtyNotReducible";
		default:
			return null;
		}
	}

	/** Whether an available quantity was entered on any row. */
	public boolean existsQuantityAvailbleFilled() {
		for (int row = 0; row < getRowCount(); row++) {
			if (((DTOLinenSmoothenerQuantities) getObjectAt(row)).getQtyAvailable() != 0) {
				return true;
			}
		}
		return false;
	}

	/** Whether any row holds an available quantity that cannot be, a negative one. */
	public boolean existsQuantityAvailbleNotValid() {
		for (int row = 0; row < getRowCount(); row++) {
			if (((DTOLinenSmoothenerQuantities) getObjectAt(row)).getQtyAvailable() < 0) {
				return true;
			}
		}
		return false;
	}
}
