/*
 * Records a temporary assignment of an item to a wearer employment: the item link, the
 * distribution point, an int origin, the time the item went to the wearer, and the time it came
 * back with the transaction type of that return. The two times are kept as java.sql.Timestamp;
 * their setters accept any java.util.Date and store a new Timestamp of the same milliseconds, or
 * null. All other members store and return references as given.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;

public class WearerTempAssignment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	private java.sql.Timestamp issueToWearerDate;
	private int origin;
	private java.sql.Timestamp returnFromWearerDate;
	private TransactionType rfwTransactionType;
	private UniqueItemLink uniqueItemLink;
	private WearerEmployment wearerEmployment;

	public WearerTempAssignment() {
	}

	public WearerTempAssignment(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public java.sql.Timestamp getIssueToWearerDate() {
		return issueToWearerDate;
	}

	public void setIssueToWearerDate(java.util.Date issueToWearerDate) {
		// A new Timestamp is made, so the caller's Date object is not shared; since only getTime()
		// is copied, a Timestamp passed in keeps its milliseconds but loses any finer nanoseconds.
		this.issueToWearerDate = issueToWearerDate == null ? null : new java.sql.Timestamp(issueToWearerDate.getTime());
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public java.sql.Timestamp getReturnFromWearerDate() {
		return returnFromWearerDate;
	}

	public void setReturnFromWearerDate(java.util.Date returnFromWearerDate) {
		// Same conversion as setIssueToWearerDate; the two times are stored independently, with no
		// check that the return comes after the issue.
		this.returnFromWearerDate = returnFromWearerDate == null ? null : new java.sql.Timestamp(returnFromWearerDate.getTime());
	}

	public TransactionType getRfwTransactionType() {
		return rfwTransactionType;
	}

	public void setRfwTransactionType(TransactionType rfwTransactionType) {
		this.rfwTransactionType = rfwTransactionType;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}
}
