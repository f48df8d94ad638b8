package obvatia.models.customer;

import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Table model of a customer's wash (CustomerWashDiscount) or rent (CustomerRentDiscount) discounts: the product, size
 * and finishing method (code and description) of their product list line, discount, start date, system user,
 * timestamp; all of them or only the active ones. The discount and its start date are edited in the grid. A subclass
 * names its own columns and the place of its discount.
 */
public class CustomerPSFMDiscountTableModel extends ABSPOActiveChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	/** the bundle keys of the column names */
	private final String[] columns;
	/** the column of the discount, which its start date follows */
	private final int discountColumn;

	public CustomerPSFMDiscountTableModel() {
		this(new String[] { "Code", "Description", "Size_Code", "Size_Descr", "Finishing_Method_Code", "Finishing_Method", "colDiscount",
				"Start_date", "System_user", "Timestamp" }, 6);
	}

	protected CustomerPSFMDiscountTableModel(String[] columns, int discountColumn) {
		this.columns = columns;
		this.discountColumn = discountColumn;
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName(int col) {
		return col < columns.length ? res.getString(columns[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 6 ? Double.class : col == 7 ? Date.class : col == 9 ? Timestamp.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof GenericDiscount)) {
			return null;
		}
		GenericDiscount discount = (GenericDiscount) getObjectAt(row);
		ProductListPerCustomer line = discount instanceof CustomerWashDiscount ? ((CustomerWashDiscount) discount).getProductListPerCustomer()
				: discount instanceof CustomerRentDiscount ? ((CustomerRentDiscount) discount).getProductListPerCustomer() : null;
		switch (col) {
		case 0:
			return line == null || line.getProduct() == null ? null : line.getProduct().getCode();
		case 1:
			return line == null ? null : descriptionOf(line.getProduct());
		case 2:
			return line == null || line.getSizeDefinition() == null ? null : line.getSizeDefinition().getCode();
		case 3:
			return line == null ? null : descriptionOf(line.getSizeDefinition());
		case 4:
			return line == null || line.getFinishingMethod() == null ? null : line.getFinishingMethod().getCode();
		case 5:
			return line == null ? null : descriptionOf(line.getFinishingMethod());
		case 6:
			return discount.getDiscount();
		case 7:
			return discount.getStartDate();
		case 8:
			return ProxyAppServer.getInstance().getSysUserName(discount.getSystemUserID());
		case 9:
			return discount.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == discountColumn || col == discountColumn + 1;
	}

	/** the discount or start date edited: the discount is flagged changed, to be stored with the others */
	@Override
	public void setValueAt(Object value, int row, int col) {
		GenericDiscount discount = (GenericDiscount) getObjectAt(row);
		if (col == discountColumn) {
			discount.setDiscount((Double) value);
		} else {
			discount.setStartDate((java.util.Date) value);
		}
		updateObjectWithoutFire(row, discount);
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		return col == discountColumn ? "discount" : col == discountColumn + 1 ? "startDate" : null;
	}

	/**
	 * Marks the rows as saved: nothing is edited any more.
	 */
	public void resetAnythingEdited() {
		isAnythingEdited = false;
	}
}
