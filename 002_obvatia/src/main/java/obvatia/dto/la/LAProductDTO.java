/*
 * Serializable product reference made of three long keys: the product, its finishing method and
 * its size definition, each readable and writable.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No key is checked or defaulted here, so a 0 passes unchanged to whoever reads it.
	 */
	private long finishingMethodID;
	private long productID;
	private long sizeDefinitionID;

	public LAProductDTO() {
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
