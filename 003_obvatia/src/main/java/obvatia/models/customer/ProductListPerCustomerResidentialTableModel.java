package obvatia.models.customer;

import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTOFinishingMethodCodeDesc;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of a customer's residential products (ProductListPerCustomer rows, as
 * ContractMgr.getDetailsAllProductListsPerCustomer lists them) in the columns of
 * ProductListPerCustomerResidentialTable: product code and description, start date, end date (3,
 * not shown), finishing method (4, "code,colour" for the table's finishing method renderer), size
 * (5, not shown), the current wash price and discount (6, 7; loaded when the grid shows prices).
 */
public class ProductListPerCustomerResidentialTableModel extends ABSPOTableModel {

	/** the price type of the wash prices that a residential product's form enters */
	private static final int WASH = 1;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 8;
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
		case 3:
			return res.getString("colEndDate");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colSizeDefinitionCode");
		case 6:
			return res.getString("colPrice");
		case 7:
			return res.getString("colDiscount");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
		case 3:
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
		if (!(getObjectAt(row) instanceof ProductListPerCustomer)) {
			return null;
		}
		ProductListPerCustomer plpc = (ProductListPerCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			return plpc.getDTOProduct() != null ? plpc.getDTOProduct().getCode() : plpc.getProduct() == null ? null : plpc.getProduct().getCode();
		case 1:
			return plpc.getDTOProduct() == null ? null : plpc.getDTOProduct().getDescription();
		case 2:
			return plpc.getDateActive();
		case 3:
			return plpc.getDateInactive();
		case 4:
			return finishingMethodOf(plpc.getDTOFinMethod());
		case 5:
			return plpc.getDTOSizeDefinition() == null ? null : plpc.getDTOSizeDefinition().getCode();
		case 6:
			return plpc.getCurrentPrice(WASH);
		case 7:
			return plpc.getCurrentDiscount(WASH);
		default:
			return null;
		}
	}

	/** @return the finishing method's code, with ",colour" when it has a colour */
	static String finishingMethodOf(DTOCodeDesc finishingMethod) {
		if (finishingMethod == null) {
			return null;
		}
		String color = finishingMethod instanceof DTOFinishingMethodCodeDesc ? ((DTOFinishingMethodCodeDesc) finishingMethod).getColor() : null;
		return color == null || color.isEmpty() ? finishingMethod.getCode() : finishingMethod.getCode() + "," + color;
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 2:
			return "dateActive";
		case 3:
			return "dateInactive";
		default:
			return null;
		}
	}

	/** whether the client pays the product himself: the client form's self payment options */
	public static class SelfPaymentRBBtnGroup extends obvatia.forms.pwb.JClient.SelfPaymentRBGroup {
	}
}
