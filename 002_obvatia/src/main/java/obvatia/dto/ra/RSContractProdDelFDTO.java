/*
 * Attaches a rent price to a delivery frequency for the contract product referenced by
 * rsContractProdDto_id. It has the same shape as RSContractProdChngDTO, with the frequency in
 * place of the change count.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdDelFDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deliveryFrequency;
	private Double rentPrice;
	private long rsContractProdDto_id;

	public RSContractProdDelFDTO() {
	}

	public void setDeliveryFrequency(int deliveryFrequency) {
		this.deliveryFrequency = deliveryFrequency;
	}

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
