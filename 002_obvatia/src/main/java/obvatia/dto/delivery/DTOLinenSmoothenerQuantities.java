package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * DTOLinen Smoothener Quantities of the delivery domain, as its callers use it.
 */
public class DTOLinenSmoothenerQuantities implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeDefinitionID;
	private int qtyAvailable;
	private int qtyNotReducible;
	private double qtyToDeliver;
	private double shortPercentage;

	public DTOLinenSmoothenerQuantities() {
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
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

	public void setShortPercentage(double shortPercentage) {
		this.shortPercentage = shortPercentage;
	}
}
