/*
 * Carries the data of one client record: identity and contact strings, several int flags and
 * codes, activity dates, links to a customer, billing info and a flag, and lists of related rows.
 * Every method except isStillActive only reads or writes a field. The three date setters accept
 * any java.util.Date and store it as java.sql.Date. The active flag is set only through the
 * two-argument constructor, and isStillActive takes the activity window from dateInactive alone.
 * The lists start as null and their setters replace them whole rather than adding to them.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;

/**
 * The id given to the constructors goes to PersistentObject, through super(id) or setID.
 */
public class Client extends PersistentObject implements IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no setter, so only the two-argument constructor assigns it; instances built any other
	 * way report false.
	 */
	private boolean active;
	private String adminNumber;
	private ArrayList<ClientProdFinishingMethod> allClientProdFinishingMethods;
	private ArrayList allClientRentAdjustments;
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private ArrayList allFinishingMethods;
	private ArrayList<NoBudgetClient> allNoBudgetClients;
	/**
	 * allowOneTimeCharge, allowRepair and budgetClient are ints rather than booleans, and their
	 * setters store any int unchanged.
	 */
	private int allowOneTimeCharge;
	private int allowRepair;
	private ClientBillingInfo billingInfo;
	private int budgetClient;
	private long clientDeliveryNoteID;
	private String clientName;
	private long clientNumber;
	private int clientType;
	private Customer customer;
	/**
	 * Kept as java.sql.Date, while the setters accept java.util.Date and convert it.
	 */
	private java.sql.Date dateActive;
	/**
	 * Read by isStillActive; while it is null the client counts as active for any date.
	 */
	private java.sql.Date dateInactive;
	private DeliveryPoint deliveryPointByTypeOfClient;
	private Department departmentByTypeOfClient;
	private String description;
	private DistributionPoint distributionPointByTypeOfClient;
	private String email;
	private String firstName;
	private Flag flag;
	private java.sql.Date flagStartDate;
	private byte gender;
	private java.sql.Date invDate;
	private String legacyCode;
	private String mobilePhoneNumber;
	private String name;
	private String number;
	private int oneTimeCharge;
	private String phoneNumber;
	private int presortNumber;
	private String publicServiceNumber;
	private String remark;
	private String searchName;
	private String shortCountCode;

	/**
	 * Leaves every field at its default: null references and lists, zero numbers and active false.
	 */
	public Client() {
	}

	/**
	 * Passes the id to PersistentObject; active stays false.
	 */
	public Client(long id) {
		super(id);
	}

	/**
	 * Runs the implicit no-argument PersistentObject constructor and then setID instead of
	 * super(id), and is the only code that sets active.
	 */
	public Client(long id, boolean active) {
		setID(id);
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public String getAdminNumber() {
		return adminNumber;
	}

	public void setAdminNumber(String adminNumber) {
		this.adminNumber = adminNumber;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this
	 * client's list.
	 */
	public ArrayList<ClientProdFinishingMethod> getAllClientProdFinishingMethods() {
		return allClientProdFinishingMethods;
	}

	public void setAllClientProdFinishingMethods(ArrayList allClientProdFinishingMethods) {
		this.allClientProdFinishingMethods = allClientProdFinishingMethods;
	}

	public ArrayList getAllClientRentAdjustments() {
		return allClientRentAdjustments;
	}

	public void setAllClientRentAdjustments(ArrayList allClientRentAdjustments) {
		this.allClientRentAdjustments = allClientRentAdjustments;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public ArrayList getAllFinishingMethods() {
		return allFinishingMethods;
	}

	public void setAllFinishingMethods(ArrayList allFinishingMethods) {
		this.allFinishingMethods = allFinishingMethods;
	}

	public ArrayList<NoBudgetClient> getAllNoBudgetClients() {
		return allNoBudgetClients;
	}

	public void setAllNoBudgetClients(ArrayList<NoBudgetClient> allNoBudgetClients) {
		this.allNoBudgetClients = allNoBudgetClients;
	}

	public int getAllowOneTimeCharge() {
		return allowOneTimeCharge;
	}

	public void setAllowOneTimeCharge(int allowOneTimeCharge) {
		this.allowOneTimeCharge = allowOneTimeCharge;
	}

	public int getAllowRepair() {
		return allowRepair;
	}

	public void setAllowRepair(int allowRepair) {
		this.allowRepair = allowRepair;
	}

	public ClientBillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(ClientBillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public int getBudgetClient() {
		return budgetClient;
	}

	public void setBudgetClient(int budgetClient) {
		this.budgetClient = budgetClient;
	}

	public void setClientDeliveryNoteID(long clientDeliveryNoteID) {
		this.clientDeliveryNoteID = clientDeliveryNoteID;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * Builds a new java.sql.Date from the argument's millisecond value, so later changes to the
	 * caller's Date do not reach this field; null clears it.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	/**
	 * Same conversion as setDateActive; the value stored here is what isStillActive compares
	 * against.
	 */
	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public DeliveryPoint getDeliveryPointByTypeOfClient() {
		return deliveryPointByTypeOfClient;
	}

	public Department getDepartmentByTypeOfClient() {
		return departmentByTypeOfClient;
	}

	public String getDescription() {
		return description;
	}

	public DistributionPoint getDistributionPointByTypeOfClient() {
		return distributionPointByTypeOfClient;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	/**
	 * Same null-preserving conversion as the other date setters.
	 */
	public void setFlagStartDate(java.util.Date flagStartDate) {
		this.flagStartDate = flagStartDate == null ? null : new java.sql.Date(flagStartDate.getTime());
	}

	public byte getGender() {
		return gender;
	}

	public void setGender(byte gender) {
		this.gender = gender;
	}

	public java.sql.Date getInvDate() {
		return invDate;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public int getOneTimeCharge() {
		return oneTimeCharge;
	}

	public void setOneTimeCharge(int oneTimeCharge) {
		this.oneTimeCharge = oneTimeCharge;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	public String getPublicServiceNumber() {
		return publicServiceNumber;
	}

	public void setPublicServiceNumber(String publicServiceNumber) {
		this.publicServiceNumber = publicServiceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getShortCountCode() {
		return shortCountCode;
	}

	public void setShortCountCode(String shortCountCode) {
		this.shortCountCode = shortCountCode;
	}

	/** @return true when the client is not inactive yet on the given date */
	public boolean isStillActive(java.sql.Date date) {
		// True when either date is null or dateInactive lies strictly after the given date. With
		// dateInactive one day after the given date the result is true; with dateInactive equal to
		// it the result is false, so the client counts as inactive from dateInactive on. The
		// active field is not consulted.
		return dateInactive == null || date == null || dateInactive.after(date);
	}
}
