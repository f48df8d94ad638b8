/*
 * Holds one contact record: its business unit, call number, category, cause and resolution, notes,
 * contact person, customer and department links, recording, priority, status, route list flag and
 * stop. It also records who created the contact, put it in progress, followed it up and closed it,
 * and when. Each of those steps keeps a user profile reference and a separate name string, and the
 * two are set independently. The three day fields are kept as java.sql.Date and converted on the
 * way in, while the follow-up moment is a Timestamp stored unchanged.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;

/**
 * Identity comes from PersistentObject; this class adds only plain state with no checks and no
 * rules linking one field to another.
 */
public class Contact extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String attachment;
	private BusinessUnit businessUnit;
	private long callNumber;
	/**
	 * Only ever holds a java.sql.Date or null, because its setter converts whatever java.util.Date
	 * it receives.
	 */
	private java.sql.Date closeDate;
	/**
	 * The profile and the name below it are independent fields: setting the profile does not fill
	 * in the name, so a caller that needs both must set both.
	 */
	private SysUserProfile closedByUser;
	private String closedByUserName;
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private String contactNotes;
	private ContactPerson contactPerson;
	private String contactPersonName;
	private ContactResolution contactResolution;
	private ContactWav contactWav;
	private SysUserProfile createdByUser;
	private String createdByUserName;
	private CustomerLink customerLink;
	private DepartmentLink departmentLink;
	private SysUserProfile followUpByUser;
	private String followUpByUserName;
	private String followUpNotes;
	/**
	 * A Timestamp rather than a day, taken and returned as is, unlike the three Date fields.
	 */
	private Timestamp followUpdate;
	private SysUserProfile inProgressByUser;
	private String inProgressByUserName;
	private java.sql.Date inprogressDate;
	private java.sql.Date newDate;
	/**
	 * Priority and status are plain ints with no range enforced here; any value a caller sets is
	 * kept.
	 */
	private int priority;
	private boolean showOnRouteList;
	private int status;
	private Stop stop;

	/**
	 * Leaves every reference and string null, callNumber, priority and status zero, and
	 * showOnRouteList false.
	 */
	public Contact() {
	}

	/**
	 * Passes the ID to PersistentObject; all other state keeps the same defaults as the
	 * no-argument constructor.
	 */
	public Contact(long id) {
		super(id);
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public java.sql.Date getCloseDate() {
		return closeDate;
	}

	/**
	 * Accepts any java.util.Date and stores a new java.sql.Date built from its millisecond value,
	 * so a later change to the caller's object does not reach this field; null clears it. For
	 * example, a java.util.Date at 86,400,000 ms becomes a java.sql.Date at 86,400,000 ms.
	 */
	public void setCloseDate(java.util.Date closeDate) {
		this.closeDate = closeDate == null ? null : new java.sql.Date(closeDate.getTime());
	}

	public SysUserProfile getClosedByUser() {
		return closedByUser;
	}

	public void setClosedByUser(SysUserProfile closedByUser) {
		this.closedByUser = closedByUser;
	}

	public String getClosedByUserName() {
		return closedByUserName;
	}

	public void setClosedByUserName(String closedByUserName) {
		this.closedByUserName = closedByUserName;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public ContactResolution getContactResolution() {
		return contactResolution;
	}

	public void setContactResolution(ContactResolution contactResolution) {
		this.contactResolution = contactResolution;
	}

	public ContactWav getContactWav() {
		return contactWav;
	}

	public void setContactWav(ContactWav contactWav) {
		this.contactWav = contactWav;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public Timestamp getFollowUpdate() {
		return followUpdate;
	}

	/**
	 * Stores the caller's Timestamp object itself, with no conversion and no copy.
	 */
	public void setFollowUpdate(Timestamp followUpdate) {
		this.followUpdate = followUpdate;
	}

	public SysUserProfile getInProgressByUser() {
		return inProgressByUser;
	}

	public void setInProgressByUser(SysUserProfile inProgressByUser) {
		this.inProgressByUser = inProgressByUser;
	}

	public String getInProgressByUserName() {
		return inProgressByUserName;
	}

	public void setInProgressByUserName(String inProgressByUserName) {
		this.inProgressByUserName = inProgressByUserName;
	}

	public java.sql.Date getInprogressDate() {
		return inprogressDate;
	}

	/**
	 * Same conversion as setCloseDate: null stays null, and any other value is rebuilt as a
	 * java.sql.Date with the same milliseconds.
	 */
	public void setInprogressDate(java.util.Date inprogressDate) {
		this.inprogressDate = inprogressDate == null ? null : new java.sql.Date(inprogressDate.getTime());
	}

	public java.sql.Date getNewDate() {
		return newDate;
	}

	/**
	 * Same conversion again, so getNewDate returns either a java.sql.Date or null.
	 */
	public void setNewDate(java.util.Date newDate) {
		this.newDate = newDate == null ? null : new java.sql.Date(newDate.getTime());
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isShowOnRouteList() {
		return showOnRouteList;
	}

	public void setShowOnRouteList(boolean showOnRouteList) {
		this.showOnRouteList = showOnRouteList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
}
