package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.delivery.DeliveryTermPrice;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * The prices of a delivery term, edited in the grid: from weight, start date, price. They are children of the term:
 * an edit flags them 'U', a new one 'I', a removed one 'D'.
 */
public class DeliveryTermPriceTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryTerm_Res");

	private static final String[] KEYS = { "colFromWeight", "colStartDate", "colPrice" };

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		return res.getString(KEYS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 1 ? Date.class : Double.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		DeliveryTermPrice price = (DeliveryTermPrice) poChild;
		switch (col) {
		case 0:
			return Double.valueOf(price.getFromWeight());
		case 1:
			return price.getStartDate();
		default:
			return Double.valueOf(price.getPrice());
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		DeliveryTermPrice price = (DeliveryTermPrice) getObjectAt(row);
		if (col == 0) {
			price.setFromWeight(value == null ? 0 : ((Number) value).doubleValue());
		} else if (col == 1) {
			price.setStartDate((java.util.Date) value);
		} else {
			price.setPrice(value == null ? 0 : ((Number) value).doubleValue());
		}
		updateObjectWithoutFire(row, price);
		fireTableRowsUpdated(row, row);
	}
}
