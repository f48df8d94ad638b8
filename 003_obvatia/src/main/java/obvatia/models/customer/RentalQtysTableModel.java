package obvatia.models.customer;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ProductListPerDistributionPoint rows: product code, size definition code,
 * distribution point distribution point number, distribution point description, distribution point
 * active.
 */
public class RentalQtysTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeDefinitionCode");
		case 2:
			return res.getString("colDistributionPointDistributionPointNumber");
		case 3:
			return res.getString("colDistributionPointDescription");
		case 4:
			return res.getString("colDistributionPointActive");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Long.class;
		case 3:
			return String.class;
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductListPerDistributionPoint)) {
			return null;
		}
		ProductListPerDistributionPoint productListPerDistributionPoint = (ProductListPerDistributionPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return productListPerDistributionPoint.getProduct() == null
					? null : productListPerDistributionPoint.getProduct().getCode();
		case 1:
			return productListPerDistributionPoint.getSizeDefinition() == null
					? null : productListPerDistributionPoint.getSizeDefinition().getCode();
		case 2:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().getDistributionPointNumber();
		case 3:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().getDescription();
		case 4:
			return productListPerDistributionPoint.getDistributionPoint() == null
					? null : productListPerDistributionPoint.getDistributionPoint().isActive();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "sizeDefinition.code";
		case 2:
			return "distributionPoint.distributionPointNumber";
		case 3:
			return "distributionPoint.description";
		case 4:
			return "distributionPoint.active";
		default:
			return null;
		}
	}
}
