/*
 * Attaches a rent price to a number of changes for the contract product whose ID is
 * rsContractProdDto_id.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdChngDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int changes;
	private Double rentPrice;
	private long rsContractProdDto_id;

	public RSContractProdChngDTO() {
	}

	public void setChanges(int changes) {
		this.changes = changes;
	}

	/**
	 * The primitive overload boxes its argument, so only the Double overload can set the price
	 * back to null.
	 */
	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRentPrice(Double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRsContractProdDto_id(long rsContractProdDto_id) {
		this.rsContractProdDto_id = rsContractProdDto_id;
	}
}
