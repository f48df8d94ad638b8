/*
 * Carries the inputs of a lost-business action as a serializable value filled through setters. Of
 * its values only the inactive date can be read back through a method of this class.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Activity;

import java.io.Serializable;
import obvatia.bl.contract.Competitor;

public class LostBusiness implements Serializable {

	private static final long serialVersionUID = 1L;

	private Activity activity;
	private boolean lostCompleteCustomer;
	private boolean markAllWearersAsInactive;

	/**
	 * Typed as Object but serialized with the rest, so whatever is stored here must itself be
	 * serializable for the whole object to serialize.
	 */
	private Object callbackObject;
	private Competitor competitor;
	/**
	 * A plain long rather than a date object; the class neither converts nor checks it.
	 */
	private long linactiveDate;
	private GainLostReason lostReason;

	public LostBusiness() {
	}

	public void setCallbackObject(Object callbackObject) {
		this.callbackObject = callbackObject;
	}

	public void setCompetitor(Competitor competitor) {
		this.competitor = competitor;
	}

	public void setLinactiveDate(long linactiveDate) {
		this.linactiveDate = linactiveDate;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setLostCompleteCustomer(boolean lostCompleteCustomer) {
		this.lostCompleteCustomer = lostCompleteCustomer;
	}

	public void setMarkAllWearersAsInactive(boolean markAllWearersAsInactive) {
		this.markAllWearersAsInactive = markAllWearersAsInactive;
	}

	public long getLinactiveDate() {
		return linactiveDate;
	}
}
