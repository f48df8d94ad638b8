/*
 * Serializable pair of a reason description and a quantity, built with the no-argument constructor
 * and filled through setters; the quantity is a long and starts at zero.
 */
package obvatia.bl.scan;

import java.io.Serializable;

public class MultiReadExceptionReasonInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long quantity;
	private String reasonDescription;

	public MultiReadExceptionReasonInfo() {
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public String getReasonDescription() {
		return reasonDescription;
	}

	public void setReasonDescription(String reasonDescription) {
		this.reasonDescription = reasonDescription;
	}
}
