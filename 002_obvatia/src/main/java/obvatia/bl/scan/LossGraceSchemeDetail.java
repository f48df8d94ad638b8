package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A step of a loss grace scheme: from the given number of days after a loss, the given percentage
 * of the value of a lost item is charged.
 */
public class LossGraceSchemeDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int fromDays;
	private double percentage;

	public LossGraceSchemeDetail() {
	}

	public LossGraceSchemeDetail(long id) {
		super(id);
	}

	public int getFromDays() {
		return fromDays;
	}

	public void setFromDays(int fromDays) {
		this.fromDays = fromDays;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
