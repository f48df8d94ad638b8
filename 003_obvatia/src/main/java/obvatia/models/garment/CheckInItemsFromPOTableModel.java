package obvatia.models.garment;

import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Lines of a purchase order to check in (DTOPurchaseOrderLine rows): product, size, grade,
 * quantities ordered, received and checked in, and the quantity to check in now, the only
 * editable column. The entered quantities are kept per line id.
 */
public class CheckInItemsFromPOTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckInItemsFromPO_Res");
	private static final String[] COLUMNS = {"colProduct", "colSize", "colGrade", "colQtyOrdered", "colQtyReceived",
			"colQtyCheckedIn", "colQtyToCheckIn"};
	private final Map<Long, Integer> quantities = new HashMap<Long, Integer>();

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return col < 3 ? String.class : Integer.class;
	}

	public Object getValueAt(int row, int col) {
		DTOPurchaseOrderLine l = (DTOPurchaseOrderLine) getObjectAt(row);
		switch (col) {
		case 0:
			return l.getProduct() == null ? null : l.getProduct().getCode();
		case 1:
			return l.getSize() == null ? null : l.getSize().getCode();
		case 2:
			return l.getGrade() == null ? null : l.getGrade().getCode();
		case 3:
			return l.getQuantityOrdered();
		case 4:
			return l.getQuantityReceived();
		case 5:
			return l.getTotalQuantityCheckedIn();
		case 6:
			return quantities.get(l.getID());
		}
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 6;
	}

	public void setValueAt(Object value, int row, int col) {
		long id = ((DTOPurchaseOrderLine) getObjectAt(row)).getID();
		if (value == null || ((Number) value).intValue() == 0)
			quantities.remove(id);
		else
			quantities.put(id, ((Number) value).intValue());
		fireTableCellUpdated(row, col);
	}

	public String getColumnProperty(int col) {
		return null;
	}

	public long getRowID(int row) {
		return ((DTOPurchaseOrderLine) getObjectAt(row)).getID();
	}

	/** The quantities entered, per line id. */
	public Map<Long, Integer> getQuantities() {
		return quantities;
	}
}
