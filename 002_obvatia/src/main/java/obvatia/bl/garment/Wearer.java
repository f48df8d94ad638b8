/*
 * Models a wearer as a persistent object: names, sex, e-mail and language, the customer it belongs
 * to, activity and flag dates, login values, a list of employment records and several boolean
 * markers that callers set and read back. Apart from the four setters for java.sql.Date fields,
 * every accessor simply stores or returns its field. Those four setters turn whatever
 * java.util.Date they get into a new java.sql.Date, while the attach-flag start date is kept as
 * the object passed in. The id constructor hands the id to PersistentObject, and every other field
 * starts at its Java default.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class Wearer extends PersistentObject {

	/** what activating a wearer does */
	public enum ActivateAction {
		/**
		 * REACTIVATE is the only constant, so getActivateAction returns either REACTIVATE or null,
		 * and null is the state of a new wearer until setActivateAction is called.
		 */
		REACTIVATE
	}

	private static final long serialVersionUID = 1L;

	private ActivateAction activateAction;
	private short allowInactiveModifications;
	/**
	 * This is a long here, while WearerFunction keeps its own allowOrderingViaWeb as an int, so a
	 * value copied from a wearer to a function needs a narrowing cast.
	 */
	private long allowOrderingViaWeb;
	private String attachFlagRemark;
	/**
	 * Typed java.util.Date, unlike the other date fields, and stored as passed, so the caller's
	 * object and this field are the same instance.
	 */
	private Date attachFlagStartDate;
	private boolean attachUniqueItemFlags;
	private boolean changeDateInactive;
	/**
	 * changeWearerGD and changedWearerGD are two separate booleans; setting one leaves the other
	 * as it was.
	 */
	private boolean changeWearerGD;
	private boolean changedWearerGD;
	private String convertedPassword;
	private Customer customer;
	private String customerEmployeeNumber;
	/**
	 * dateActive and dateInactive are held as java.sql.Date. Their setters accept any
	 * java.util.Date and build a new java.sql.Date from its millisecond time, so later changes to
	 * the argument do not reach the wearer.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private boolean displayInactive;
	private boolean dummyForPool;
	private String emailAddress;
	private long emailStatus;
	private String emblemName;
	private int emblemNameOption;
	private String firstName;
	private Flag flag;
	private java.sql.Date flagStartDate;
	private String fullName;
	private java.sql.Date garmentsBudgetChangeDate;
	private long languageID;
	/**
	 * The maximum and minimum sequence values are set independently; nothing here keeps the
	 * minimum at or below the maximum.
	 */
	private int maxWearerEmploymentSeq;
	private int minWearerEmploymentSeq;
	private MUAWearerProfile muaWearerProfile;
	private String password;
	private boolean prevDummyForPool;
	private String remark;
	private boolean removeResValueFromUI;
	private String searchName;
	/**
	 * Starts as the char value 0 until setSex is called; no set of letters is enforced.
	 */
	private char sex;
	/**
	 * A raw ArrayList, so the compiler checks nothing about its elements and readers must cast
	 * each entry themselves.
	 */
	private ArrayList wearerEmployments;
	private long wearerNumber;
	private boolean webWearer;

	public Wearer() {
	}

	/**
	 * Passes the id to PersistentObject; every other field keeps its default, such as 0 for the
	 * wearer number and null for the customer.
	 */
	public Wearer(long id) {
		super(id);
	}

	public ActivateAction getActivateAction() {
		return activateAction;
	}

	public void setAllowInactiveModifications(short allowInactiveModifications) {
		this.allowInactiveModifications = allowInactiveModifications;
	}

	public long getAllowOrderingViaWeb() {
		return allowOrderingViaWeb;
	}

	public void setAllowOrderingViaWeb(long allowOrderingViaWeb) {
		this.allowOrderingViaWeb = allowOrderingViaWeb;
	}

	public String getAttachFlagRemark() {
		return attachFlagRemark;
	}

	public Date getAttachFlagStartDate() {
		return attachFlagStartDate;
	}

	public boolean isAttachUniqueItemFlags() {
		return attachUniqueItemFlags;
	}

	public void setAttachUniqueItemFlags(boolean attachUniqueItemFlags) {
		this.attachUniqueItemFlags = attachUniqueItemFlags;
	}

	public boolean isChangeDateInactive() {
		return changeDateInactive;
	}

	public void setChangeDateInactive(boolean changeDateInactive) {
		this.changeDateInactive = changeDateInactive;
	}

	public void setChangeWearerGD(boolean changeWearerGD) {
		this.changeWearerGD = changeWearerGD;
	}

	public boolean isChangedWearerGD() {
		return changedWearerGD;
	}

	public String getConvertedPassword() {
		return convertedPassword;
	}

	public void setConvertedPassword(String convertedPassword) {
		this.convertedPassword = convertedPassword;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	/**
	 * Returns the stored object itself; java.sql.Date is mutable, so changing the returned value
	 * changes this wearer's date.
	 */
	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.util.Date dateActive) {
		// A null date clears the field. Any other date keeps its instant in a new java.sql.Date: a
		// java.util.Date at 1,000 ms becomes a java.sql.Date at 1,000 ms that no longer follows
		// changes to the argument.
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public long getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(long emailStatus) {
		this.emailStatus = emailStatus;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public int getEmblemNameOption() {
		return emblemNameOption;
	}

	public void setEmblemNameOption(int emblemNameOption) {
		this.emblemNameOption = emblemNameOption;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public java.sql.Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(java.util.Date flagStartDate) {
		this.flagStartDate = flagStartDate == null ? null : new java.sql.Date(flagStartDate.getTime());
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public java.sql.Date getGarmentsBudgetChangeDate() {
		return garmentsBudgetChangeDate;
	}

	public void setGarmentsBudgetChangeDate(java.util.Date garmentsBudgetChangeDate) {
		this.garmentsBudgetChangeDate = garmentsBudgetChangeDate == null ? null : new java.sql.Date(garmentsBudgetChangeDate.getTime());
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}

	public int getMaxWearerEmploymentSeq() {
		return maxWearerEmploymentSeq;
	}

	public int getMinWearerEmploymentSeq() {
		return minWearerEmploymentSeq;
	}

	public void setMinWearerEmploymentSeq(int minWearerEmploymentSeq) {
		this.minWearerEmploymentSeq = minWearerEmploymentSeq;
	}

	public MUAWearerProfile getMuaWearerProfile() {
		return muaWearerProfile;
	}

	public void setMuaWearerProfile(MUAWearerProfile muaWearerProfile) {
		this.muaWearerProfile = muaWearerProfile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPrevDummyForPool(boolean prevDummyForPool) {
		this.prevDummyForPool = prevDummyForPool;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isRemoveResValueFromUI() {
		return removeResValueFromUI;
	}

	public void setRemoveResValueFromUI(boolean removeResValueFromUI) {
		this.removeResValueFromUI = removeResValueFromUI;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	/**
	 * Returns the list itself, so adding to or removing from it changes this wearer's employments;
	 * the value is null until setWearerEmployments is called.
	 */
	public ArrayList getWearerEmployments() {
		return wearerEmployments;
	}

	public void setWearerEmployments(ArrayList wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public boolean isWebWearer() {
		return webWearer;
	}

	public void setWebWearer(boolean webWearer) {
		this.webWearer = webWearer;
	}

	public void setActivateAction(ActivateAction activateAction) {
		this.activateAction = activateAction;
	}

	public void setAttachFlagRemark(String attachFlagRemark) {
		this.attachFlagRemark = attachFlagRemark;
	}

	public void setAttachFlagStartDate(Date attachFlagStartDate) {
		this.attachFlagStartDate = attachFlagStartDate;
	}

	public void setChangedWearerGD(boolean changedWearerGD) {
		this.changedWearerGD = changedWearerGD;
	}

	public void setDisplayInactive(boolean displayInactive) {
		this.displayInactive = displayInactive;
	}

	public void setMaxWearerEmploymentSeq(int maxWearerEmploymentSeq) {
		this.maxWearerEmploymentSeq = maxWearerEmploymentSeq;
	}
}
