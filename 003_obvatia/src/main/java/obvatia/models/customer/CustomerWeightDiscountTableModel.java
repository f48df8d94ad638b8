package obvatia.models.customer;

import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.product.WeighingCategory;
import obvatia.proxy.ProxyAppServer;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Table model of a customer's weight discounts (CustomerWeightDiscount): the weighing category's code and description,
 * soil, discount, start date, system user, timestamp; all of them or only the active ones. The discount and its start
 * date are edited in the grid.
 */
public class CustomerWeightDiscountTableModel extends CustomerPSFMDiscountTableModel {

	public CustomerWeightDiscountTableModel() {
		super(new String[] { "Code", "Description", "colSoil", "colDiscount", "Start_date", "System_user", "Timestamp" }, 3);
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 2 ? Boolean.class : col == 3 ? Double.class : col == 4 ? Date.class : col == 6 ? Timestamp.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerWeightDiscount)) {
			return null;
		}
		CustomerWeightDiscount discount = (CustomerWeightDiscount) getObjectAt(row);
		WeighingCategory category = discount.getWeighingCategoryPerCustomer() == null ? null
				: discount.getWeighingCategoryPerCustomer().getWeighingCategory();
		switch (col) {
		case 0:
			return category == null ? null : category.getCode();
		case 1:
			return descriptionOf(category);
		case 2:
			return Boolean.valueOf(discount.isSoil());
		case 3:
			return discount.getDiscount();
		case 4:
			return discount.getStartDate();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(discount.getSystemUserID());
		case 6:
			return discount.getTimestamp();
		default:
			return null;
		}
	}
}
