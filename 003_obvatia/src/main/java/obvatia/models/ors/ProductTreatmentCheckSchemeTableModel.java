package obvatia.models.ors;

import obvatia.bl.product.Product;
import obvatia.models.product.ProductsPlantTableModel;

/**
 * Table model of the products of a treatment check scheme (Product rows, as ProductMgr.getAllProductsPerTreatmentCheckScheme
 * gives them): product code and description, type of merchandise, product group code and description.
 */
public class ProductTreatmentCheckSchemeTableModel extends ProductsPlantTableModel {

	@Override
	protected Product getProduct(int row) {
		return getObjectAt(row) instanceof Product ? (Product) getObjectAt(row) : null;
	}

	@Override
	public String getColumnProperty(int col) {
		return null;
	}
}
