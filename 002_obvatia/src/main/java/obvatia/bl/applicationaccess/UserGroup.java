/*
 * Holds a user group's settings: whether it is active, many permission flags, dashboard and
 * password settings as small numbers, and three lists, of business units, dialog access entries
 * and general access rights. Nearly all members are plain getters and setters;
 * getUserGroupDialogAccessForDialogCode is the one lookup, scanning the dialog access list for an
 * entry by the code of its dialog.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class UserGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw lists, like generalAccessRightsList below: their element type is not checked, and the
	 * setters keep the list passed in rather than a copy.
	 */
	private ArrayList allBusinessUnits;
	/**
	 * The list the dialog lookup scans; it may be null, which the lookup treats as having no
	 * entries.
	 */
	private ArrayList<UserGroupDialogAccess> allUserGroupDialogAccess;
	/**
	 * The permission flags from here to singleTask are plain booleans that start false, so a new
	 * group has none of them until they are set.
	 */
	private boolean allowChngCustPaymentTerm;
	private boolean allowContractCoefficient;
	private boolean allowInvoicePeriodCloseDate;
	private boolean authRightsContract;
	private boolean authRightsPricelist;
	private boolean contactManagerActive;
	/**
	 * The four dashboard fields are bytes, so each holds -128 to 127 and a wider value must be
	 * cast before the setter takes it.
	 */
	private byte dashboard;
	private byte dashboardClient;
	private byte dashboardDepartment;
	private byte dashboardWearer;
	private String description;
	private boolean disableExportTable;
	private boolean disablePrintTable;
	private boolean enableLeaseBuyBack;
	private boolean fullAccessSterilizationRuns;
	private ArrayList generalAccessRightsList;
	private String groupName;
	private boolean invoicedTillDate;
	private boolean menuDefined;
	/**
	 * A byte as well: a length above 127 cannot be held, and a cast of, say, 200 would wrap to
	 * -56.
	 */
	private byte minPasswordLength;
	private boolean multipleLoginAllowed;
	private boolean passwordChangeAllowed;
	/**
	 * Stored as a byte number; its values are not checked here.
	 */
	private byte passwordComplexity;
	private boolean passwordRequired;
	private String remark;
	private boolean settlementAdjustments;
	private boolean singleTask;

	/**
	 * Leaves every field at its Java default: false flags, zero bytes and null lists and texts.
	 */
	public UserGroup() {
	}

	/**
	 * Passes the row ID to PersistentObject, unlike the no-argument constructor.
	 */
	public UserGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllBusinessUnits() {
		return allBusinessUnits;
	}

	public void setAllBusinessUnits(ArrayList allBusinessUnits) {
		this.allBusinessUnits = allBusinessUnits;
	}

	/**
	 * Returns the stored list itself, so changes to it also change what the lookup sees.
	 */
	public ArrayList<UserGroupDialogAccess> getAllUserGroupDialogAccess() {
		return allUserGroupDialogAccess;
	}

	public void setAllUserGroupDialogAccess(ArrayList<UserGroupDialogAccess> allUserGroupDialogAccess) {
		this.allUserGroupDialogAccess = allUserGroupDialogAccess;
	}

	public boolean isAllowChngCustPaymentTerm() {
		return allowChngCustPaymentTerm;
	}

	public void setAllowChngCustPaymentTerm(boolean allowChngCustPaymentTerm) {
		this.allowChngCustPaymentTerm = allowChngCustPaymentTerm;
	}

	public boolean isAllowContractCoefficient() {
		return allowContractCoefficient;
	}

	public void setAllowContractCoefficient(boolean allowContractCoefficient) {
		this.allowContractCoefficient = allowContractCoefficient;
	}

	public boolean isAllowInvoicePeriodCloseDate() {
		return allowInvoicePeriodCloseDate;
	}

	public void setAllowInvoicePeriodCloseDate(boolean allowInvoicePeriodCloseDate) {
		this.allowInvoicePeriodCloseDate = allowInvoicePeriodCloseDate;
	}

	public boolean isAuthRightsContract() {
		return authRightsContract;
	}

	public void setAuthRightsContract(boolean authRightsContract) {
		this.authRightsContract = authRightsContract;
	}

	public boolean isAuthRightsPricelist() {
		return authRightsPricelist;
	}

	public void setAuthRightsPricelist(boolean authRightsPricelist) {
		this.authRightsPricelist = authRightsPricelist;
	}

	public boolean isContactManagerActive() {
		return contactManagerActive;
	}

	public void setContactManagerActive(boolean contactManagerActive) {
		this.contactManagerActive = contactManagerActive;
	}

	public byte getDashboard() {
		return dashboard;
	}

	public void setDashboard(byte dashboard) {
		this.dashboard = dashboard;
	}

	public byte getDashboardClient() {
		return dashboardClient;
	}

	public void setDashboardClient(byte dashboardClient) {
		this.dashboardClient = dashboardClient;
	}

	public byte getDashboardDepartment() {
		return dashboardDepartment;
	}

	public void setDashboardDepartment(byte dashboardDepartment) {
		this.dashboardDepartment = dashboardDepartment;
	}

	public byte getDashboardWearer() {
		return dashboardWearer;
	}

	public void setDashboardWearer(byte dashboardWearer) {
		this.dashboardWearer = dashboardWearer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDisableExportTable() {
		return disableExportTable;
	}

	public void setDisableExportTable(boolean disableExportTable) {
		this.disableExportTable = disableExportTable;
	}

	public boolean isDisablePrintTable() {
		return disablePrintTable;
	}

	public void setDisablePrintTable(boolean disablePrintTable) {
		this.disablePrintTable = disablePrintTable;
	}

	public boolean isEnableLeaseBuyBack() {
		return enableLeaseBuyBack;
	}

	public void setEnableLeaseBuyBack(boolean enableLeaseBuyBack) {
		this.enableLeaseBuyBack = enableLeaseBuyBack;
	}

	public boolean isFullAccessSterilizationRuns() {
		return fullAccessSterilizationRuns;
	}

	public void setFullAccessSterilizationRuns(boolean fullAccessSterilizationRuns) {
		this.fullAccessSterilizationRuns = fullAccessSterilizationRuns;
	}

	public ArrayList getGeneralAccessRightsList() {
		return generalAccessRightsList;
	}

	public void setGeneralAccessRightsList(ArrayList generalAccessRightsList) {
		this.generalAccessRightsList = generalAccessRightsList;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isInvoicedTillDate() {
		return invoicedTillDate;
	}

	public void setInvoicedTillDate(boolean invoicedTillDate) {
		this.invoicedTillDate = invoicedTillDate;
	}

	public boolean isMenuDefined() {
		return menuDefined;
	}

	public byte getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(byte minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public boolean isMultipleLoginAllowed() {
		return multipleLoginAllowed;
	}

	public void setMultipleLoginAllowed(boolean multipleLoginAllowed) {
		this.multipleLoginAllowed = multipleLoginAllowed;
	}

	public boolean isPasswordChangeAllowed() {
		return passwordChangeAllowed;
	}

	public void setPasswordChangeAllowed(boolean passwordChangeAllowed) {
		this.passwordChangeAllowed = passwordChangeAllowed;
	}

	public byte getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(byte passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSettlementAdjustments() {
		return settlementAdjustments;
	}

	public void setSettlementAdjustments(boolean settlementAdjustments) {
		this.settlementAdjustments = settlementAdjustments;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	/** @return the access of this group to the dialog of the given code, or null */
	public UserGroupDialogAccess getUserGroupDialogAccessForDialogCode(String dialogCode) {
		// A null list yields null at once; otherwise entries are checked in list order and the
		// first whose dialog code equals the argument wins, so with entries for codes "A", "B",
		// "B" and argument "B" the second entry is returned and the third never is.
		if (allUserGroupDialogAccess != null)
			for (UserGroupDialogAccess access : allUserGroupDialogAccess)
				if (access.getDialog() != null && dialogCode != null && dialogCode.equals(access.getDialog().getCode()))
					return access;
		// Reached when no entry matched, when the list was empty or when the list was null.
		return null;
	}
}
