package obvatia.models.customer;

import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.forms.customer.IGenericPriceColors;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of a customer's residential rents (ResidentialRent rows) in the columns of
 * ProductListPerCustomerResidentialRentTable, in the layout of the residential products' grid:
 * product code and description, start date, finishing method (4), the rent's price today (6, type
 * 106) and its discount (7: none applies to a rent price, as PricesPDHelper.findCustomerDiscount
 * gives discounts of wash, rent and weight prices only), end date (8) and size (9). Indexes 3 and 5,
 * which the residential products' grid keeps for its end date and size and this grid leaves out,
 * hold nothing here and are not offered to the user.
 */
public class ProductListPerCustomerResidentialRentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colStartDate");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 6:
			return res.getString("colPrice");
		case 7:
			return res.getString("colDiscount");
		case 8:
			return res.getString("colEndDate");
		case 9:
			return res.getString("colSizeDefinitionCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
		case 8:
			return Date.class;
		case 6:
			return GenericPrice.class;
		case 7:
			return GenericDiscount.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ResidentialRent)) {
			return null;
		}
		ResidentialRent residentialRent = (ResidentialRent) getObjectAt(row);
		switch (col) {
		case 0:
			return residentialRent.getProduct() == null ? null : residentialRent.getProduct().getCode();
		case 1:
			return descriptionOf(residentialRent.getProduct());
		case 2:
			return residentialRent.getStartDate();
		case 4:
			return residentialRent.getFinishingMethod() == null ? null : residentialRent.getFinishingMethod().getCode();
		case 6:
			return residentialRent.getCurrentPrice();
		case 7:
			return IGenericPriceColors.NOT_APPLICABLE_PPRICE;
		case 8:
			return residentialRent.getEndDate();
		case 9:
			return residentialRent.getSizedefinition() == null ? null : residentialRent.getSizedefinition().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 2:
			return "startDate";
		case 8:
			return "endDate";
		default:
			return null;
		}
	}

	/** the indexes without a column of their own are not offered in the grid's column choice */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return !getColumnName(col).isEmpty();
	}
}
