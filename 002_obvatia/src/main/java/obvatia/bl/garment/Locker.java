/*
 * Stores one locker of a customer: its bank and locker text, key combination, status, remark and
 * sort address, and links to a delivery point, sort group, tracking ID link, connected wearer and
 * wearer employment. LockerTableRowHelper turns an instance into one table row, reading the
 * employment, employment number, delivery point, sort group and tracking link from here; any of
 * these links may be null, and the helper then puts null in the matching columns.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

public class Locker extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String bank;
	private Wearer connectedWearer;
	/**
	 * The row helper takes the wearer from this employment, not from connectedWearer, and treats
	 * the employment's own locker, when its ID differs from this one, as an external locker of a
	 * sub customer.
	 */
	private WearerEmployment connectedWearerEmp;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private long dummyExternalLockerID;
	/**
	 * When this holds the marker "<multiple>", the row helper shows its replacement text instead
	 * of the wearer and the number.
	 */
	private String employmentNr;
	private String keyCombination;
	private String locker;
	private LockerSortGroup lockerSortGroup;
	/**
	 * A short; the row helper widens it to an Integer for its status column.
	 */
	private short lockerStatus;
	private LockerTrackingIdLink lockerTrackingIdLink;
	private String remark;
	private String sortAddress;

	public Locker() {
	}

	public Locker(long id) {
		super(id);
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public Wearer getConnectedWearer() {
		return connectedWearer;
	}

	public WearerEmployment getConnectedWearerEmp() {
		return connectedWearerEmp;
	}

	public void setConnectedWearerEmp(WearerEmployment connectedWearerEmp) {
		this.connectedWearerEmp = connectedWearerEmp;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDummyExternalLockerID(long dummyExternalLockerID) {
		this.dummyExternalLockerID = dummyExternalLockerID;
	}

	public String getEmploymentNr() {
		return employmentNr;
	}

	public void setEmploymentNr(String employmentNr) {
		this.employmentNr = employmentNr;
	}

	public String getKeyCombination() {
		return keyCombination;
	}

	public void setKeyCombination(String keyCombination) {
		this.keyCombination = keyCombination;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public LockerSortGroup getLockerSortGroup() {
		return lockerSortGroup;
	}

	public void setLockerSortGroup(LockerSortGroup lockerSortGroup) {
		this.lockerSortGroup = lockerSortGroup;
	}

	public short getLockerStatus() {
		return lockerStatus;
	}

	public void setLockerStatus(short lockerStatus) {
		this.lockerStatus = lockerStatus;
	}

	public LockerTrackingIdLink getLockerTrackingIdLink() {
		return lockerTrackingIdLink;
	}

	public void setLockerTrackingIdLink(LockerTrackingIdLink lockerTrackingIdLink) {
		this.lockerTrackingIdLink = lockerTrackingIdLink;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setConnectedWearer(Wearer connectedWearer) {
		this.connectedWearer = connectedWearer;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}
}
