/*
 * Holds a special charge price: GenericPrice plus a percentage and minimum and maximum amounts,
 * plain doubles that are 0.0 until set. The class only stores them and keeps no order between
 * minimum and maximum.
 */
package obvatia.bl.customer;

public class GenericSpecialChargePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private double maximumAmount;
	private double minimumAmount;
	private double percentage;

	public GenericSpecialChargePrice(long id) {
		super(id);
	}

	public GenericSpecialChargePrice() {
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
