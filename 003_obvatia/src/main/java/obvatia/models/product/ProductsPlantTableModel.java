/*
 * Shows the products of a plant in five columns: the product code and description, its type of
 * merchandise, and its product group code and description. Each row holds a PlantProduct, and
 * getProduct unwraps it to the Product that getValueAt reads every column from.
 */
package obvatia.models.product;

import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PlantProduct rows, the products of a plant: product code and description, type of merchandise, product
 * group code and description, as PlantProductSettingsTableModel lays out a product.
 */
public class ProductsPlantTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerPlant_Res");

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
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colTypeOfMerchandise");
		case 3:
			return res.getString("colProductGroupCode");
		case 4:
			return res.getString("colProductGroupDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only column 2, the type of merchandise, is Integer; all others report String.
		return col == 2 ? Integer.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Product product = getProduct(row);
		// Null covers rows that are not PlantProducts as well as plant products without a product.
		if (product == null) {
			return null;
		}
		switch (col) {
		case 0:
			return product.getCode();
		case 1:
			return descriptionOf(product);
		case 2:
			return product.getTypeOfMerchandise();
		case 3:
			// A product without a group shows null for the group code.
			return product.getProductGroup() == null ? null : product.getProductGroup().getCode();
		case 4:
			return descriptionOf(product.getProductGroup());
		default:
			return null;
		}
	}

	/** @return the product of the row */
	protected Product getProduct(int row) {
		// Because it is protected, a subclass can override it to take the product from another
		// kind of row.
		return getObjectAt(row) instanceof PlantProduct ? ((PlantProduct) getObjectAt(row)).getProduct() : null;
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Only the product code maps to a property.
			return "product.code";
		default:
			return null;
		}
	}
}
