/*
 * Describes a delivery load as a persistent object: its business unit, code, delivery point and
 * department, a sequence number and status, the delivery date, and the users and timestamps of
 * creation, initialization and outscan start. Each setter stores its argument and each getter
 * returns it, with no checks and no derived values.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;

public class DeliveryLoad extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private String code;
	/**
	 * The Timestamp fields are stored by reference, not copied, so later changes to a passed
	 * Timestamp show through here.
	 */
	private Timestamp creationTimestamp;
	/**
	 * The delivery date is a plain long, not a date type, so its meaning rests on what callers put
	 * in; it defaults to 0.
	 */
	private long deliveryDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	/**
	 * Users are kept as long IDs, not as user objects; the outscan-start accessors keep the
	 * lower-case 'start' in getOutscanstartSystemUserId, unlike getOutscanStartTimestamp.
	 */
	private long initializationSystemUserId;
	private Timestamp initializationTimestamp;
	private Timestamp outscanStartTimestamp;
	private long outscanstartSystemUserId;
	private long sequenceNumber;
	private int status;

	/**
	 * The only constructor takes the id and passes it to PersistentObject, so every instance must
	 * be created with an id.
	 */
	public DeliveryLoad(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public long getInitializationSystemUserId() {
		return initializationSystemUserId;
	}

	public void setInitializationSystemUserId(long initializationSystemUserId) {
		this.initializationSystemUserId = initializationSystemUserId;
	}

	public Timestamp getInitializationTimestamp() {
		return initializationTimestamp;
	}

	public void setInitializationTimestamp(Timestamp initializationTimestamp) {
		this.initializationTimestamp = initializationTimestamp;
	}

	public Timestamp getOutscanStartTimestamp() {
		return outscanStartTimestamp;
	}

	public void setOutscanStartTimestamp(Timestamp outscanStartTimestamp) {
		this.outscanStartTimestamp = outscanStartTimestamp;
	}

	public long getOutscanstartSystemUserId() {
		return outscanstartSystemUserId;
	}

	public void setOutscanstartSystemUserId(long outscanstartSystemUserId) {
		this.outscanstartSystemUserId = outscanstartSystemUserId;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
