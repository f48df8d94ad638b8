/*
 * Holds the quantities for one product and size. The product and size are each given by ID, code
 * and description. Next come two whole-number counts, available and not reducible, and two double
 * values, the quantity to deliver and a short percentage. Each field is a plain value read and
 * written through its accessor. Nothing here derives one quantity from another, so changing
 * qtyAvailable leaves qtyToDeliver and shortPercentage as they were.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

public class DTOLinenSmoothenerQuantities implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private String productCode;
	private String productDescription;
	private long sizeDefinitionID;
	private String sizeCode;
	private String sizeDescription;
	private int qtyAvailable;
	private int qtyNotReducible;
	/**
	 * A double, unlike the two int counts above, so it can hold a fraction such as 12.5. Any
	 * rounding to whole pieces happens outside this class.
	 */
	private double qtyToDeliver;
	/**
	 * Stored with no range check. Whether it holds a fraction such as 0.1 or a value such as 10
	 * depends on the code that sets it.
	 */
	private double shortPercentage;

	public DTOLinenSmoothenerQuantities() {
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public int getQtyAvailable() {
		return qtyAvailable;
	}

	public void setQtyAvailable(int qtyAvailable) {
		this.qtyAvailable = qtyAvailable;
	}

	public int getQtyNotReducible() {
		return qtyNotReducible;
	}

	public void setQtyNotReducible(int qtyNotReducible) {
		this.qtyNotReducible = qtyNotReducible;
	}

	public double getQtyToDeliver() {
		return qtyToDeliver;
	}

	public void setQtyToDeliver(double qtyToDeliver) {
		this.qtyToDeliver = qtyToDeliver;
	}

	public double getShortPercentage() {
		return shortPercentage;
	}

	public void setShortPercentage(double shortPercentage) {
		this.shortPercentage = shortPercentage;
	}
}
