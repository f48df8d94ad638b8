/*
 * Table model over StandardInventory child rows, with seven columns taken from the product, the
 * quantities, the season and the actual price. Column 6, the price, is shown only after
 * setShowPrice(true). The display order of the other columns follows the index positions in
 * COLUMNS.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.StandardInventory;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The standard inventory lines of a wearer function: product code and description, quantity put in
 * use, changes per week, dispense credit, season (not shown) and the price, which is shown only when
 * asked for.
 */
public class StandardInventoryTableModel extends ABSPOChildTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("WearerFunction_Res");
	/**
	 * The indices matter: getColumnClass and getValueAtColumn use these positions, and
	 * isColumnSuposeToShow hides column 6 by its index.
	 */
	private static final String[] COLUMNS = { "colProductCode", "colProductDescription", "colPutInUse",
			"colChangesPerWeek", "colDispenseCredit", "colSeason", "colPrice" };
	private JABSPresentationObject parentPresentationObject;
	private boolean showPrice;

	public void setParentPresentationObject(JABSPresentationObject parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	public void setShowPrice(boolean showPrice) {
		this.showPrice = showPrice;
	}

	public boolean isColumnSuposeToShow(int column) {
		// Every column except 6 is always shown. Since showPrice starts false, the price stays
		// hidden until setShowPrice(true) is called.
		return column != 6 || showPrice;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return res.getString(COLUMNS[column]);
	}

	public Class getColumnClass(int column) {
		// Columns 0, 1 and 5 are String, column 6 is Double, and columns 2 to 4 are Integer.
		return column <= 1 || column == 5 ? String.class : column == 6 ? Double.class : Integer.class;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		StandardInventory si = (StandardInventory) poChild;
		switch (col) {
			case 0: return si.getProduct() == null ? null : si.getProduct().getCode();
			case 1: return si.getProduct() == null ? null : si.getProduct().getDescription();
			case 2: return Integer.valueOf(si.getPutInUse());
			case 3: return Integer.valueOf(si.getChangesPerWeek());
			case 4: return Integer.valueOf(si.getDispenseCredit());
			case 5: return si.getSeason() == null ? null : si.getSeason().getCode();
			// The default branch serves column 6; a row without an actual price gives an empty
			// cell.
			default: return si.getActualPrice() == null ? null : Double.valueOf(si.getActualPrice().getPrice());
		}
	}
}
