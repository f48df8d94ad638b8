/*
 * Holds one persistent record tying a charge string and its date to a fabric, with a short
 * sequence number and a reference back to a unique item link. Every field is set and read through
 * plain accessors, with no checks.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Fabric;

public class UniqueItemFabricCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String charge;
	private Date chargeDate;
	private Fabric fabric;
	private short sequenceNumber;
	private UniqueItemLink uniqueItemLink;

	/**
	 * Only the ID is fixed at construction; every other field starts null or zero until its setter
	 * runs.
	 */
	public UniqueItemFabricCharge(long id) {
		super(id);
	}

	public String getCharge() {
		return charge;
	}

	public Date getChargeDate() {
		return chargeDate;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setChargeDate(Date chargeDate) {
		this.chargeDate = chargeDate;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}
}
