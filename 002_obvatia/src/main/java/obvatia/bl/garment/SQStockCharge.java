/*
 * Serializable pair of a StatusQuoHeader and a double quantity, stored and returned as given with
 * no check on sign or range.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class SQStockCharge implements Serializable {

	private static final long serialVersionUID = 1L;

	private double quantity;
	private StatusQuoHeader statusQuoHeader;

	public SQStockCharge() {
	}

	public double getQuantity() {
		return quantity;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}
}
