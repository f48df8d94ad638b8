/*
 * Serializable account record for a web user: login name and password strings, access, active,
 * read-only and remember-credentials flags, plant and laundry codes, customer service contacts and
 * app settings. No field is marked transient, so serialization writes every field, including the
 * password strings.
 */
package obvatia.dto.la;

import java.io.Serializable;

public class LAWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All six boolean flags in this class start false until their setters run.
	 */
	private boolean accessGarments;
	private boolean accessNonGarments;
	private boolean accessSalesItems;
	private boolean active;
	private boolean allowRememberCredentials;
	private String customerServiceEmail;
	private String customerServicePhone;
	/**
	 * A single string that the class never parses, so its format is whatever the writer and reader
	 * agree on.
	 */
	private String idCodeLengths;
	private String laundryCode;
	/**
	 * An int, unlike the long keys around it; it is 0 until set and not checked against any
	 * customer list.
	 */
	private int noOfCustomers;
	/**
	 * The class fixes no unit for this grace time, so callers must agree on it.
	 */
	private long orderAppGraceTime;
	private String password;
	/**
	 * Kept as a separate string beside the password. This class never applies it to the password
	 * or checks it.
	 */
	private String passwordEncryption;
	private String pdaSettingsPassword;
	private String plantCode;
	private long plantID;
	private boolean readOnly;
	private String username;
	private long webUserID;

	public LAWebUserDTO() {
	}

	public void setAccessGarments(boolean accessGarments) {
		this.accessGarments = accessGarments;
	}

	public void setAccessNonGarments(boolean accessNonGarments) {
		this.accessNonGarments = accessNonGarments;
	}

	public void setAccessSalesItems(boolean accessSalesItems) {
		this.accessSalesItems = accessSalesItems;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setAllowRememberCredentials(boolean allowRememberCredentials) {
		this.allowRememberCredentials = allowRememberCredentials;
	}

	public void setCustomerServiceEmail(String customerServiceEmail) {
		this.customerServiceEmail = customerServiceEmail;
	}

	public void setCustomerServicePhone(String customerServicePhone) {
		this.customerServicePhone = customerServicePhone;
	}

	public void setIdCodeLengths(String idCodeLengths) {
		this.idCodeLengths = idCodeLengths;
	}

	public void setLaundryCode(String laundryCode) {
		this.laundryCode = laundryCode;
	}

	public void setNoOfCustomers(int noOfCustomers) {
		this.noOfCustomers = noOfCustomers;
	}

	public void setOrderAppGraceTime(long orderAppGraceTime) {
		this.orderAppGraceTime = orderAppGraceTime;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public void setPdaSettingsPassword(String pdaSettingsPassword) {
		this.pdaSettingsPassword = pdaSettingsPassword;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}
}
