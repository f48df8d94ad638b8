package obvatia.models.product;

import obvatia.bl.product.ProductCatalogue;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ProductCatalogue rows: product code.
 */
public class ProductCatalogueTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductCatalogue_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductCatalogue)) {
			return null;
		}
		ProductCatalogue productCatalogue = (ProductCatalogue) getObjectAt(row);
		switch (col) {
		case 0:
			return productCatalogue.getProduct() == null ? null : productCatalogue.getProduct().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		default:
			return null;
		}
	}
}
