package obvatia.models.delivery;

import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOLinenSmoothenerQuantities rows: product code and description, size code and description, qty to
 * deliver, qty available (the table colours it against the quantity to deliver), qty not reducible, qty reducible (to
 * deliver less not reducible), short percentage.
 */
public class ReduceQuantitiesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LinenSmoothener_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colSizeDescription");
		case 4:
			return res.getString("colQtyToDeliver");
		case 5:
			return res.getString("colQtyAvailable");
		case 6:
			return res.getString("colQtyNotReducible");
		case 7:
			return res.getString("colQtyReducible");
		case 8:
			return res.getString("colShortPercentage");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
		case 7:
		case 8:
			return Double.class;
		case 5:
		case 6:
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
			return dtoLinenSmoothenerQuantities.getProductCode();
		case 1:
			return dtoLinenSmoothenerQuantities.getProductDescription();
		case 2:
			return dtoLinenSmoothenerQuantities.getSizeCode();
		case 3:
			return dtoLinenSmoothenerQuantities.getSizeDescription();
		case 4:
			return dtoLinenSmoothenerQuantities.getQtyToDeliver();
		case 5:
			return dtoLinenSmoothenerQuantities.getQtyAvailable();
		case 6:
			return dtoLinenSmoothenerQuantities.getQtyNotReducible();
		case 7:
			return dtoLinenSmoothenerQuantities.getQtyToDeliver() - dtoLinenSmoothenerQuantities.getQtyNotReducible();
		case 8:
			return dtoLinenSmoothenerQuantities.getShortPercentage();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 4:
			return "qtyToDeliver";
		case 5:
			return "qtyAvailable";
		case 6:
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
