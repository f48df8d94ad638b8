package obvatia.bl.product;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A purchase price of a supplier product that holds from a minimum ordered quantity on, from its
 * start date.
 */
public class SupplierProdVolumeDiscountPrice extends PersistentObject implements IPOPrice, IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private SupplierProduct supplierProduct;
	private double quantity;
	private double price;
	private Date startDate;

	public SupplierProdVolumeDiscountPrice() {
	}

	public SupplierProdVolumeDiscountPrice(long id) {
		super(id);
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct) {
		this.supplierProduct = supplierProduct;
	}

	/** the minimum ordered quantity from which this price holds */
	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	@Override
	public double getPrice() {
		return price;
	}

	@Override
	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	/** The parent of a volume discount price is always a supplier product. */
	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.supplierProduct = (SupplierProduct) parentPriceObject;
	}
}
