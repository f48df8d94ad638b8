/*
 * Holds a master agreement with its dates, periods, contact data, customer link, user group and
 * contracts. A new agreement gets the maximum date as termination date from fillDefaultValues, and
 * the scheduled end date is read back as a java.sql.Date copy. An old scheduled end date and a
 * flag for updating the contracts are kept next to the current values; the class only stores them
 * and never compares them.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;

public class MasterAgreement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as java.util.Date, while getScheduledDate hands out a java.sql.Date; there is no
	 * method named getScheduledEndDate.
	 */
	private Date scheduledEndDate;

	private Address address;
	/**
	 * Extension period, duration and term of notice are plain ints whose unit the class does not
	 * fix; no range check is made, so zero or negative values are kept as given.
	 */
	private int autExtensionPeriod;
	private String code;
	private ArrayList<Contract> contracts;
	private Country country;
	private CustomerLink customerLink;
	private String description;
	private int duration;
	private String email;
	private Date oldScheduledEndDate;
	private String owner;
	private String phoneNumber;
	/**
	 * A mutable StringBuffer shared with the caller: the getter returns the same buffer, so
	 * appending to it changes the agreement's remark.
	 */
	private StringBuffer remark;
	private Date renegotiationDate;
	private boolean shouldUpdateContracts;
	private Date signDate;
	private Date startDate;
	private int termOfNotice;
	private Date terminationDate;
	private UserGroup userGroup;

	public MasterAgreement() {
	}

	public MasterAgreement(long id) {
		super(id);
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public int getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public void setAutExtensionPeriod(int autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<Contract> getContracts() {
		return contracts;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDuration() {
		return duration;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setOldScheduledEndDate(Date oldScheduledEndDate) {
		this.oldScheduledEndDate = oldScheduledEndDate;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public StringBuffer getRemark() {
		return remark;
	}

	public void setRemark(StringBuffer remark) {
		this.remark = remark;
	}

	public Date getRenegotiationDate() {
		return renegotiationDate;
	}

	/** @return the scheduled end date that setScheduledEndDate set */
	public java.sql.Date getScheduledDate() {
		// A new java.sql.Date is built from the milliseconds, so callers can change the returned
		// date without touching the stored one; a null end date gives null.
		return scheduledEndDate == null ? null : new java.sql.Date(scheduledEndDate.getTime());
	}

	public Date getOldScheduledEndDate() {
		return oldScheduledEndDate;
	}

	public boolean isShouldUpdateContracts() {
		return shouldUpdateContracts;
	}

	/** a new agreement is not terminated: its termination date is the maximum date */
	@Override
	public void fillDefaultValues() {
		// Only the termination date is set and the superclass version is not called; every other
		// field keeps its Java default of null, 0 or false.
		terminationDate = obvatia.util.ABSUtil.getABSMaxDate();
	}

	public void setShouldUpdateContracts(boolean shouldUpdateContracts) {
		this.shouldUpdateContracts = shouldUpdateContracts;
	}

	public Date getSignDate() {
		return signDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getTermOfNotice() {
		return termOfNotice;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public void setRenegotiationDate(Date renegotiationDate) {
		this.renegotiationDate = renegotiationDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setTermOfNotice(int termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public void setScheduledEndDate(Date scheduledEndDate) {
		this.scheduledEndDate = scheduledEndDate;
	}

	/**
	 * Stores the list reference as given; no copy is made and null is accepted.
	 */
	public void setContracts(ArrayList<Contract> contracts) {
		this.contracts = contracts;
	}
}
