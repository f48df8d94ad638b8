package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Rows of a price field's history: one price per start date (columns 0 valid from, 1 price, 2
 * system user, 3 timestamp, 4 charged for COG only). The prices are children of the object the
 * field belongs to: an edit flags them 'U', a new one 'I', a removed one 'D'.
 */
public class PriceCogTableModel extends ABSPOChildTableModel {

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPriceField_Res");

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		return res.getString("col" + col);
	}

	public Class getColumnClass(int col) {
		switch (col) {
			case 0: return Date.class;
			case 1: return Double.class;
			case 2: return String.class;
			case 3: return Timestamp.class;
			default: return Boolean.class;
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col <= 1;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		IPOPrice price = poChild instanceof IPOPrice ? (IPOPrice) poChild : null;
		PersistentObject po = poChild instanceof PersistentObject ? (PersistentObject) poChild : null;
		switch (col) {
			case 0: return price == null ? null : price.getStartDate();
			case 1: return price == null ? null : Double.valueOf(price.getPrice());
			case 2: return po == null ? null : ProxyAppServer.getInstance().getSysUserName(po.getSystemUserID());
			case 3: return po == null ? null : po.getTimestamp();
			default: return Boolean.valueOf(poChild instanceof ContractPrice && ((ContractPrice) poChild).getPriceType() == 2);
		}
	}

	public void setValueAt(Object value, int row, int col) {
		Object obj = getObjectAt(row);
		if (col == 0 && value != null) {
			setStartDate(obj, (java.util.Date) value);
		} else if (col == 1 && obj instanceof IPOPrice) {
			((IPOPrice) obj).setPrice(value == null ? 0 : ((Number) value).doubleValue());
		} else {
			return;
		}
		updateObjectWithoutFire(row, obj);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Sets the start date of a price; the price classes take it as java.sql.Date or as
	 * java.util.Date, so the setter is looked up by name.
	 */
	public static void setStartDate(Object price, java.util.Date date) {
		for (java.lang.reflect.Method m : price.getClass().getMethods()) {
			if (m.getName().equals("setStartDate") && m.getParameterCount() == 1) {
				try {
					m.invoke(price, m.getParameterTypes()[0] == Date.class ? new Date(date.getTime()) : date);
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex);
				}
				return;
			}
		}
		throw new UnsupportedOperationException(price.getClass().getName() + " has no start date");
	}
}
