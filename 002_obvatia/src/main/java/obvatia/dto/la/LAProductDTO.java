package obvatia.dto.la;

import java.io.Serializable;

/**
 * LAProduct DTO of the la domain, as its callers use it.
 */
public class LAProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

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
}
