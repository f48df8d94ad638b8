/*
 * Holds the four ids of one product list per customer entry: its own id and the product, size
 * definition and finishing method it links. Each is a long that reads 0 until set, as the
 * constructor assigns nothing.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOProductListPerCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finishingMethodID;
	private long id;
	private long productID;
	private long sizeDefinitionID;

	public DTOProductListPerCustomer() {
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getID() {
		return id;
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

	public void setID(long id) {
		this.id = id;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
