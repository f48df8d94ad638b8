/*
 * Holds the ids of a product, a size definition and a finishing method as one serializable
 * combination. It carries ids only, not the objects, and an id never set stays 0.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

public class DTOSelectProductSizeFinMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;

	private long sizeDefinitionID;

	private long finishingMethodID;

	public DTOSelectProductSizeFinMethod() {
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

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}
}
