package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * First Delivery Scheme Split of the customer domain, as its callers use it.
 */
public class FirstDeliverySchemeSplit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FirstDeliveryScheme firstDeliveryScheme;
	private int percentage;
	private int sequenceNumber;

	public FirstDeliverySchemeSplit() {
	}

	public FirstDeliveryScheme getFirstDeliveryScheme() {
		return firstDeliveryScheme;
	}

	public void setFirstDeliveryScheme(FirstDeliveryScheme firstDeliveryScheme) {
		this.firstDeliveryScheme = firstDeliveryScheme;
	}

	public int getPercentage() {
		return percentage;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
