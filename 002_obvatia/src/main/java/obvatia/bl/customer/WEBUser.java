/*
 * Holds one web portal user: login name, password data, email and language settings, last login
 * and logout timestamps, the linked customers, plant and distribution point, menu dialogs, and
 * many access and display settings. Most members only store and return values.
 * getTruncatedLoginName shortens the login name to a given length. validatePassword checks a
 * proposed password against a complexity level and returns a numeric code, and applying the
 * password is left to the caller. The timestamp setters turn any java.util.Date into a Timestamp
 * copy.
 */
package obvatia.bl.customer;

import obvatia.bl.applicationaccess.WebUserDialog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class WEBUser extends PersistentObject implements IPOActive {

	/** where the password complexity that a password is checked against comes from */
	public enum PasswordComplexityUsing {
		SYSTEM_SETTING, MY_UNIFORM_ASSISTANT
	}

	private static final long serialVersionUID = 1L;

	/**
	 * The access and show flags are plain booleans, false until set; this class never reads them
	 * itself.
	 */
	private boolean accessFinancialDetails;
	private boolean accessGarments;
	private boolean accessNonGarments;
	private boolean accessSalesItems;
	private boolean active;
	/**
	 * The getter returns the stored list, so adding or removing entries through it changes this
	 * user. It stays null until setAllCustomers is called.
	 */
	private ArrayList<WEBUserCustomer> allCustomers;
	private boolean allowBudgetEntry;
	/**
	 * This and the other int settings, such as allowMoveClient, showGarments and wearerAccess, are
	 * ints rather than booleans. Any number is therefore stored unchecked, and the class gives the
	 * values no meaning.
	 */
	private int allowChangeEmail;
	private int allowChangePassword;
	private boolean allowCostReports;
	/**
	 * A byte, so values are limited to -128 through 127.
	 */
	private byte allowCreateBudgetTransactions;
	private boolean allowDeliveryRealoc;
	private boolean allowLockerEntry;
	private int allowMoveClient;
	private int allowMoveWearer;
	private boolean allowPatientDayEntry;
	private boolean allowSales;
	private int autoConfirmWebOrders;
	/**
	 * A stored flag only; neither password method sets or clears it.
	 */
	private boolean changePasswordNextLogin;
	/**
	 * The four password strings are independent. Setting one never computes or clears another, and
	 * validatePassword reads none of them.
	 */
	private String convertedPassword;
	private boolean customInfoAccess;
	private DistributionPoint distributionPoint;
	private String emailAddress;
	private int emblemTemplateAccess;
	private String encryptedPassword;
	private int extendedWearerSearch;
	/**
	 * A plain counter set from outside; nothing here increments, resets or limits it.
	 */
	private int failedLogins;
	private boolean itemDispenseInUse;
	private boolean itemDispenseInquiryOnly;
	private String itemDispenseOverIssueRule;
	private String itemDispenseSizeRule;
	private String itemDispenseSoiledScanType;
	private Language language;
	/**
	 * Both are kept as Timestamp. Their setters accept any java.util.Date and store a new
	 * Timestamp built from its milliseconds.
	 */
	private Timestamp lastLogoutTimestamp;
	private Timestamp lastinLogTimestamp;
	private boolean laundryRepresent;
	private String loginName;
	/**
	 * Shared like allCustomers: the getter hands out the stored list itself.
	 */
	private ArrayList<WebUserDialog> menuDialogs;
	private Timestamp passwordChanged;
	private String passwordEncryption;
	/**
	 * A number of days with no range check; no expiry is computed here.
	 */
	private int passwordExpiresDays;
	private boolean payInvoices;
	private String phoneID;
	private String plainPassword;
	/**
	 * Plant, DistributionPoint and Language are held by reference. Their setters only assign, and
	 * null is accepted.
	 */
	private Plant plant;
	private boolean productDescriptionOnly;
	private boolean readOnly;
	private boolean secureFolderAccess;
	private boolean showGarmentFreeOfCharge;
	private boolean showGarmentGrade;
	private boolean showGarmentIssueDate;
	private boolean showGarmentRepairsIssue;
	private boolean showGarmentRepairsTotal;
	private boolean showGarmentRewashesIssue;
	private boolean showGarmentRewashesTotal;
	private boolean showGarmentStay;
	private boolean showGarmentWashesIssue;
	private boolean showGarmentWashesTotal;
	private boolean showGarmentWeeksInUseIssue;
	private boolean showGarmentWeeksInUseTotal;
	private int showGarments;
	private int sizeSelection;
	private String textMultiple;
	private int useForWearerWeb;
	private boolean userFolderAccess;
	private int wearerAccess;
	private int webReportCustomerSelection;
	private int webReportPreviewer;
	private String welcomeMessage;

	public WEBUser() {
	}

	/**
	 * Builds a user from an ID alone, as TargetUsagePerBudgetUnitDTO does for a positive web user
	 * ID. All other fields keep their Java defaults.
	 */
	public WEBUser(long id) {
		super(id);
	}

	public boolean isAccessFinancialDetails() {
		return accessFinancialDetails;
	}

	public void setAccessFinancialDetails(boolean accessFinancialDetails) {
		this.accessFinancialDetails = accessFinancialDetails;
	}

	public boolean isAccessGarments() {
		return accessGarments;
	}

	public void setAccessGarments(boolean accessGarments) {
		this.accessGarments = accessGarments;
	}

	public boolean isAccessNonGarments() {
		return accessNonGarments;
	}

	public void setAccessNonGarments(boolean accessNonGarments) {
		this.accessNonGarments = accessNonGarments;
	}

	public boolean isAccessSalesItems() {
		return accessSalesItems;
	}

	public void setAccessSalesItems(boolean accessSalesItems) {
		this.accessSalesItems = accessSalesItems;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<WEBUserCustomer> getAllCustomers() {
		return allCustomers;
	}

	public void setAllCustomers(ArrayList<WEBUserCustomer> allCustomers) {
		this.allCustomers = allCustomers;
	}

	public boolean isAllowBudgetEntry() {
		return allowBudgetEntry;
	}

	public void setAllowBudgetEntry(boolean allowBudgetEntry) {
		this.allowBudgetEntry = allowBudgetEntry;
	}

	public int getAllowChangeEmail() {
		return allowChangeEmail;
	}

	public void setAllowChangeEmail(int allowChangeEmail) {
		this.allowChangeEmail = allowChangeEmail;
	}

	public int getAllowChangePassword() {
		return allowChangePassword;
	}

	public void setAllowChangePassword(int allowChangePassword) {
		this.allowChangePassword = allowChangePassword;
	}

	public boolean isAllowCostReports() {
		return allowCostReports;
	}

	public void setAllowCostReports(boolean allowCostReports) {
		this.allowCostReports = allowCostReports;
	}

	public byte getAllowCreateBudgetTransactions() {
		return allowCreateBudgetTransactions;
	}

	public void setAllowCreateBudgetTransactions(byte allowCreateBudgetTransactions) {
		this.allowCreateBudgetTransactions = allowCreateBudgetTransactions;
	}

	public boolean isAllowDeliveryRealoc() {
		return allowDeliveryRealoc;
	}

	public void setAllowDeliveryRealoc(boolean allowDeliveryRealoc) {
		this.allowDeliveryRealoc = allowDeliveryRealoc;
	}

	public boolean isAllowLockerEntry() {
		return allowLockerEntry;
	}

	public void setAllowLockerEntry(boolean allowLockerEntry) {
		this.allowLockerEntry = allowLockerEntry;
	}

	public int getAllowMoveClient() {
		return allowMoveClient;
	}

	public void setAllowMoveClient(int allowMoveClient) {
		this.allowMoveClient = allowMoveClient;
	}

	public int getAllowMoveWearer() {
		return allowMoveWearer;
	}

	public void setAllowMoveWearer(int allowMoveWearer) {
		this.allowMoveWearer = allowMoveWearer;
	}

	public boolean isAllowPatientDayEntry() {
		return allowPatientDayEntry;
	}

	public void setAllowPatientDayEntry(boolean allowPatientDayEntry) {
		this.allowPatientDayEntry = allowPatientDayEntry;
	}

	public boolean isAllowSales() {
		return allowSales;
	}

	public void setAllowSales(boolean allowSales) {
		this.allowSales = allowSales;
	}

	public int getAutoConfirmWebOrders() {
		return autoConfirmWebOrders;
	}

	public void setAutoConfirmWebOrders(int autoConfirmWebOrders) {
		this.autoConfirmWebOrders = autoConfirmWebOrders;
	}

	public boolean isChangePasswordNextLogin() {
		return changePasswordNextLogin;
	}

	public void setChangePasswordNextLogin(boolean changePasswordNextLogin) {
		this.changePasswordNextLogin = changePasswordNextLogin;
	}

	public String getConvertedPassword() {
		return convertedPassword;
	}

	public void setConvertedPassword(String convertedPassword) {
		this.convertedPassword = convertedPassword;
	}

	public boolean isCustomInfoAccess() {
		return customInfoAccess;
	}

	public void setCustomInfoAccess(boolean customInfoAccess) {
		this.customInfoAccess = customInfoAccess;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public int getEmblemTemplateAccess() {
		return emblemTemplateAccess;
	}

	public void setEmblemTemplateAccess(int emblemTemplateAccess) {
		this.emblemTemplateAccess = emblemTemplateAccess;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public int getExtendedWearerSearch() {
		return extendedWearerSearch;
	}

	public void setExtendedWearerSearch(int extendedWearerSearch) {
		this.extendedWearerSearch = extendedWearerSearch;
	}

	public int getFailedLogins() {
		return failedLogins;
	}

	public void setFailedLogins(int failedLogins) {
		this.failedLogins = failedLogins;
	}

	public boolean isItemDispenseInUse() {
		return itemDispenseInUse;
	}

	public void setItemDispenseInUse(boolean itemDispenseInUse) {
		this.itemDispenseInUse = itemDispenseInUse;
	}

	public boolean isItemDispenseInquiryOnly() {
		return itemDispenseInquiryOnly;
	}

	public void setItemDispenseInquiryOnly(boolean itemDispenseInquiryOnly) {
		this.itemDispenseInquiryOnly = itemDispenseInquiryOnly;
	}

	public String getItemDispenseOverIssueRule() {
		return itemDispenseOverIssueRule;
	}

	public void setItemDispenseOverIssueRule(String itemDispenseOverIssueRule) {
		this.itemDispenseOverIssueRule = itemDispenseOverIssueRule;
	}

	public String getItemDispenseSizeRule() {
		return itemDispenseSizeRule;
	}

	public void setItemDispenseSizeRule(String itemDispenseSizeRule) {
		this.itemDispenseSizeRule = itemDispenseSizeRule;
	}

	public String getItemDispenseSoiledScanType() {
		return itemDispenseSoiledScanType;
	}

	public void setItemDispenseSoiledScanType(String itemDispenseSoiledScanType) {
		this.itemDispenseSoiledScanType = itemDispenseSoiledScanType;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Timestamp getLastLogoutTimestamp() {
		return lastLogoutTimestamp;
	}

	public void setLastLogoutTimestamp(Date lastLogoutTimestamp) {
		// Building from getTime keeps only millisecond precision, so a Timestamp passed in loses
		// any finer nanoseconds. The copy also means later changes to the argument do not reach
		// this user, and null clears the field.
		this.lastLogoutTimestamp = lastLogoutTimestamp == null ? null : new Timestamp(lastLogoutTimestamp.getTime());
	}

	public Timestamp getLastinLogTimestamp() {
		return lastinLogTimestamp;
	}

	public void setLastinLogTimestamp(Date lastinLogTimestamp) {
		this.lastinLogTimestamp = lastinLogTimestamp == null ? null : new Timestamp(lastinLogTimestamp.getTime());
	}

	public boolean isLaundryRepresent() {
		return laundryRepresent;
	}

	public void setLaundryRepresent(boolean laundryRepresent) {
		this.laundryRepresent = laundryRepresent;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public ArrayList<WebUserDialog> getMenuDialogs() {
		return menuDialogs;
	}

	public void setMenuDialogs(ArrayList<WebUserDialog> menuDialogs) {
		this.menuDialogs = menuDialogs;
	}

	public Timestamp getPasswordChanged() {
		return passwordChanged;
	}

	public void setPasswordChanged(Date passwordChanged) {
		// Converted the same way as the login and logout timestamps.
		this.passwordChanged = passwordChanged == null ? null : new Timestamp(passwordChanged.getTime());
	}

	public String getPasswordEncryption() {
		return passwordEncryption;
	}

	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public int getPasswordExpiresDays() {
		return passwordExpiresDays;
	}

	public void setPasswordExpiresDays(int passwordExpiresDays) {
		this.passwordExpiresDays = passwordExpiresDays;
	}

	public boolean isPayInvoices() {
		return payInvoices;
	}

	public void setPayInvoices(boolean payInvoices) {
		this.payInvoices = payInvoices;
	}

	public String getPhoneID() {
		return phoneID;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isProductDescriptionOnly() {
		return productDescriptionOnly;
	}

	public void setProductDescriptionOnly(boolean productDescriptionOnly) {
		this.productDescriptionOnly = productDescriptionOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isSecureFolderAccess() {
		return secureFolderAccess;
	}

	public void setSecureFolderAccess(boolean secureFolderAccess) {
		this.secureFolderAccess = secureFolderAccess;
	}

	public boolean isShowGarmentFreeOfCharge() {
		return showGarmentFreeOfCharge;
	}

	public void setShowGarmentFreeOfCharge(boolean showGarmentFreeOfCharge) {
		this.showGarmentFreeOfCharge = showGarmentFreeOfCharge;
	}

	public boolean isShowGarmentGrade() {
		return showGarmentGrade;
	}

	public void setShowGarmentGrade(boolean showGarmentGrade) {
		this.showGarmentGrade = showGarmentGrade;
	}

	public boolean isShowGarmentIssueDate() {
		return showGarmentIssueDate;
	}

	public void setShowGarmentIssueDate(boolean showGarmentIssueDate) {
		this.showGarmentIssueDate = showGarmentIssueDate;
	}

	public boolean isShowGarmentRepairsIssue() {
		return showGarmentRepairsIssue;
	}

	public void setShowGarmentRepairsIssue(boolean showGarmentRepairsIssue) {
		this.showGarmentRepairsIssue = showGarmentRepairsIssue;
	}

	public boolean isShowGarmentRepairsTotal() {
		return showGarmentRepairsTotal;
	}

	public void setShowGarmentRepairsTotal(boolean showGarmentRepairsTotal) {
		this.showGarmentRepairsTotal = showGarmentRepairsTotal;
	}

	public boolean isShowGarmentRewashesIssue() {
		return showGarmentRewashesIssue;
	}

	public void setShowGarmentRewashesIssue(boolean showGarmentRewashesIssue) {
		this.showGarmentRewashesIssue = showGarmentRewashesIssue;
	}

	public boolean isShowGarmentRewashesTotal() {
		return showGarmentRewashesTotal;
	}

	public void setShowGarmentRewashesTotal(boolean showGarmentRewashesTotal) {
		this.showGarmentRewashesTotal = showGarmentRewashesTotal;
	}

	public boolean isShowGarmentStay() {
		return showGarmentStay;
	}

	public void setShowGarmentStay(boolean showGarmentStay) {
		this.showGarmentStay = showGarmentStay;
	}

	public boolean isShowGarmentWashesIssue() {
		return showGarmentWashesIssue;
	}

	public void setShowGarmentWashesIssue(boolean showGarmentWashesIssue) {
		this.showGarmentWashesIssue = showGarmentWashesIssue;
	}

	public boolean isShowGarmentWashesTotal() {
		return showGarmentWashesTotal;
	}

	public void setShowGarmentWashesTotal(boolean showGarmentWashesTotal) {
		this.showGarmentWashesTotal = showGarmentWashesTotal;
	}

	public boolean isShowGarmentWeeksInUseIssue() {
		return showGarmentWeeksInUseIssue;
	}

	public void setShowGarmentWeeksInUseIssue(boolean showGarmentWeeksInUseIssue) {
		this.showGarmentWeeksInUseIssue = showGarmentWeeksInUseIssue;
	}

	public boolean isShowGarmentWeeksInUseTotal() {
		return showGarmentWeeksInUseTotal;
	}

	public void setShowGarmentWeeksInUseTotal(boolean showGarmentWeeksInUseTotal) {
		this.showGarmentWeeksInUseTotal = showGarmentWeeksInUseTotal;
	}

	public int getShowGarments() {
		return showGarments;
	}

	public void setShowGarments(int showGarments) {
		this.showGarments = showGarments;
	}

	public int getSizeSelection() {
		return sizeSelection;
	}

	public void setSizeSelection(int sizeSelection) {
		this.sizeSelection = sizeSelection;
	}

	public String getTextMultiple() {
		return textMultiple;
	}

	public void setTextMultiple(String textMultiple) {
		this.textMultiple = textMultiple;
	}

	public int getUseForWearerWeb() {
		return useForWearerWeb;
	}

	public void setUseForWearerWeb(int useForWearerWeb) {
		this.useForWearerWeb = useForWearerWeb;
	}

	public boolean isUserFolderAccess() {
		return userFolderAccess;
	}

	public void setUserFolderAccess(boolean userFolderAccess) {
		this.userFolderAccess = userFolderAccess;
	}

	public int getWearerAccess() {
		return wearerAccess;
	}

	public void setWearerAccess(int wearerAccess) {
		this.wearerAccess = wearerAccess;
	}

	public int getWebReportCustomerSelection() {
		return webReportCustomerSelection;
	}

	public void setWebReportCustomerSelection(int webReportCustomerSelection) {
		this.webReportCustomerSelection = webReportCustomerSelection;
	}

	public int getWebReportPreviewer() {
		return webReportPreviewer;
	}

	public void setWebReportPreviewer(int webReportPreviewer) {
		this.webReportPreviewer = webReportPreviewer;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	/** @return the login name cut to at most maxLength characters */
	public String getTruncatedLoginName(int maxLength) {
		// A null name is returned as null, and a name already within the limit is returned
		// unchanged. Example: "administrator" (13 characters) with maxLength 5 gives "admin". A
		// negative maxLength makes substring throw StringIndexOutOfBoundsException for any
		// non-null name.
		if (loginName == null || loginName.length() <= maxLength)
			return loginName;
		return loginName.substring(0, maxLength);
	}

	/**
	 * Checks a new password against the password complexity (1: a minimum length when one is
	 * set; 2: at least 8 characters, upper and lower case letters and digits, not holding the
	 * login name).
	 *
	 * @return 0 when the password is accepted; -1 no password, -2 too short, -3 no upper and lower
	 *         case letters, -4 no letters and digits, -5 holds the login name, -6 same as the old
	 *         password
	 */
	public int validatePassword(String oldPassword, String newPassword, int passwordComplexity, int minPasswordLength,
			String loginName, boolean isWearer) {
		// Null and empty both give -1 before any complexity rule runs, so -1 takes precedence over
		// every other code.
		if (newPassword == null || newPassword.isEmpty())
			return -1;
		// Level 1 checks only length, and only when minPasswordLength is positive; with 0 or less,
		// any non-empty password passes this level. Levels other than 1 and 2 skip straight to the
		// old-password check.
		if (passwordComplexity == 1) {
			if (minPasswordLength > 0 && newPassword.length() < minPasswordLength)
				return -2;
		} else if (passwordComplexity == 2) {
			// The fixed minimum of 8 applies here, and minPasswordLength is not consulted at this
			// level.
			if (newPassword.length() < 8)
				return -2;
			// Each flag turns true once any character matches and stays true for the rest of the
			// loop.
			boolean upper = false, lower = false, digit = false;
			// The Character methods count non-ASCII letters and digits too, so "Äbcdefg1" counts
			// as having both upper and lower case.
			for (char c : newPassword.toCharArray()) {
				upper |= Character.isUpperCase(c);
				lower |= Character.isLowerCase(c);
				digit |= Character.isDigit(c);
			}
			// The case check comes before the digit check, so "abcdefgh" returns -3, not -4. -4 is
			// returned only when both cases are present but no digit is, as in "Abcdefgh".
			if (!upper || !lower)
				return -3;
			if (!digit)
				return -4;
			// Uses the loginName parameter, not this user's field, and compares
			// case-insensitively. With login "user", the password "Myuser12" passes the length,
			// case and digit checks but returns -5. A null or empty login skips this test.
			if (loginName != null && !loginName.isEmpty()
					&& newPassword.toLowerCase().contains(loginName.toLowerCase()))
				return -5;
		}
		// Runs after the complexity checks and is case-sensitive. A too-short password equal to
		// the old one reports -2, and "Passw0rd" against an old "passw0rd" is accepted. A null or
		// empty old password skips this test.
		if (oldPassword != null && !oldPassword.isEmpty() && oldPassword.equals(newPassword))
			return -6;
		// 0 means every applicable check passed; the password itself is not stored.
		return 0;
	}

	/** as the other form; the complexity was taken from the system setting or from the customer's settings */
	public int validatePassword(String oldPassword, String newPassword, int passwordComplexity, int minPasswordLength,
			String loginName, boolean isWearer, PasswordComplexityUsing complexityUsing) {
		// Delegates to the six-argument form and returns its code unchanged.
		return validatePassword(oldPassword, newPassword, passwordComplexity, minPasswordLength, loginName, isWearer);
	}
}
