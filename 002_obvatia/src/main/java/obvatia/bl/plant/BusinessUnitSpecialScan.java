package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.scan.SpecialScan;

/**
 * Business Unit Special Scan of the plant domain, as its callers use it.
 */
public class BusinessUnitSpecialScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Product product;
	private SpecialScan specialScan;

	public BusinessUnitSpecialScan() {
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
