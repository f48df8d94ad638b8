/*
 * Links a product conversion to one product-list-per-distribution-point record, with the new
 * rental quantity and a remark. It is a child record with a dbFlag and a back reference to the
 * conversion.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ProductConversionCPL extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character and is only stored and returned here.
	 */
	private char dbFlag = ' ';
	/**
	 * No range check; 0 is also its value before the setter runs.
	 */
	private int newRentalQuantity;
	private ProductConversion productConversion;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private String remark;

	public ProductConversionCPL() {
	}

	/**
	 * Passes the ID to PersistentObject; all references stay null.
	 */
	public ProductConversionCPL(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getNewRentalQuantity() {
		return newRentalQuantity;
	}

	public void setNewRentalQuantity(int newRentalQuantity) {
		this.newRentalQuantity = newRentalQuantity;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
