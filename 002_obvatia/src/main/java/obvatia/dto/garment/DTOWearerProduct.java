/*
 * Holds four long IDs for one product of a wearer. The no-arg constructor leaves all four at 0,
 * and the four-argument one fills them. Afterwards, product, size and finishing method can be
 * changed but id cannot.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOWearerProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finshingMethodId;
	private long id;
	private long productId;
	private long sizeId;

	public DTOWearerProduct() {
	}

	/** A product of a wearer: the employment (its ID), product, size and finishing method. */
	public DTOWearerProduct(long wearerEmploymentID, long productId, long sizeId, long finshingMethodId) {
		// The employment ID goes into id, which getID returns; there is no separate employment
		// field.
		this.id = wearerEmploymentID;
		this.productId = productId;
		this.sizeId = sizeId;
		this.finshingMethodId = finshingMethodId;
	}

	public long getFinshingMethodId() {
		return finshingMethodId;
	}

	public long getID() {
		return id;
	}

	public long getProductId() {
		return productId;
	}

	public long getSizeId() {
		return sizeId;
	}

	public void setFinshingMethodId(long finshingMethodId) {
		this.finshingMethodId = finshingMethodId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setSizeId(long sizeId) {
		this.sizeId = sizeId;
	}
}
