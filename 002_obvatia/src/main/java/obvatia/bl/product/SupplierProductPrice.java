package obvatia.bl.product;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Supplier Product Price of the product domain, as its callers use it.
 */
public class SupplierProductPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;
	private SupplierProduct supplierProduct;

	public SupplierProductPrice(long id, double price) {
		super(id);
		this.price = price;
	}

	public SupplierProductPrice(long id) {
		super(id);
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}
}
