/*
 * Describes a bag tag identified by a primary ID and tied to a distribution point, stop, packing
 * note and stay. It also holds delivery and planned delivery dates, priority, status and the extra
 * bag and unexpected flags. toDTOObject copies most of these values, plus the id, system user id
 * and timestamp from PersistentObject, into a DTOBagTag.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;

public class BagTag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as the given java.util.Date reference, while plannedDeliveryDate is a java.sql.Date.
	 */
	private Date deliveryDate;
	private DistributionPoint distributionPoint;
	private boolean extraBag;
	private PackingNote packingNote;
	/**
	 * This field has a getter only in this class, and toDTOObject does not pass it to the DTO.
	 */
	private java.sql.Date plannedDeliveryDate;
	private String primaryID;
	private int priority;
	private int status;
	private Stay stay;
	private Stop stop;
	private boolean unexpected;

	public BagTag() {
	}

	public BagTag(long id) {
		super(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public int getPriority() {
		return priority;
	}

	public int getStatus() {
		return status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isUnexpected() {
		return unexpected;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public boolean isExtraBag() {
		return extraBag;
	}

	public void setExtraBag(boolean extraBag) {
		this.extraBag = extraBag;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public java.sql.Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Stop getStop() {
		return stop;
	}

	public void setUnexpected(boolean unexpected) {
		this.unexpected = unexpected;
	}

	/** The tag as the bag tag status control grid shows it. */
	public static DTOBagTag toDTOObject(BagTag bagTag) {
		// Reads the private fields directly and passes them in the order the DTOBagTag constructor
		// takes them; plannedDeliveryDate and status are left out. A null bagTag throws a
		// NullPointerException here.
		DTOBagTag dto = new DTOBagTag(bagTag.getID(), bagTag.primaryID, bagTag.distributionPoint, bagTag.stop, bagTag.packingNote,
				bagTag.stay, bagTag.deliveryDate, bagTag.extraBag, bagTag.unexpected, bagTag.priority);
		// The system user id and timestamp are copied separately after construction, so the DTO
		// keeps the tag's values for both.
		dto.setSystemUserID(bagTag.getSystemUserID());
		dto.setTimestamp(bagTag.getTimestamp());
		return dto;
	}
}
