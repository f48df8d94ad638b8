package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.scan.SpecialScan;

/**
 * A special scan of a business unit: the product that the special scan of one of the unit's items is invoiced as.
 */
public class BusinessUnitSpecialScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Product product;
	private SpecialScan specialScan;

	public BusinessUnitSpecialScan() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SpecialScan getSpecialScan() {
		return specialScan;
	}

	public void setSpecialScan(SpecialScan specialScan) {
		this.specialScan = specialScan;
	}
}
