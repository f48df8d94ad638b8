/*
 * Holds a plant's card payment settings. These are the production credentials (user ID, password,
 * security ID, PIN code, source key), a parallel set of test credentials with a test API value, a
 * client IP, a minimum payment amount, a valid flag and an environment selector. The class only
 * stores these values and contains no logic beyond its getters and setters.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantCreditCardEBC extends PersistentObject {

	/** the environments of the payment service */
	public static final int ENVIRONMENT_TEST = 0;
	/**
	 * A new object's environment is 0, which equals ENVIRONMENT_TEST. The field is a plain int,
	 * and setEnvironment stores any value exactly as given.
	 */
	public static final int ENVIRONMENT_PRODUCTION = 1;

	private static final long serialVersionUID = 1L;

	private String clientIP;
	private int environment;
	private double minPaymentAmount;
	private String password;
	private String pinCode;
	private String securityID;
	private String sourceKey;
	/**
	 * The test values sit beside the production ones; this class stores both sets and does not
	 * choose between them by environment.
	 */
	private String testApi;
	private String testPassword;
	private String testSecurityID;
	private String testUserID;
	private String userID;
	/**
	 * Set only through setValid; no method here derives it from the other fields.
	 */
	private boolean valid;

	public PlantCreditCardEBC() {
	}

	/** the settings of the plant with the given ID (the plant ID is their ID) */
	public PlantCreditCardEBC(long plantID) {
		super(plantID);
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public int getEnvironment() {
		return environment;
	}

	public void setEnvironment(int environment) {
		this.environment = environment;
	}

	public double getMinPaymentAmount() {
		return minPaymentAmount;
	}

	public String getPassword() {
		return password;
	}

	public String getPinCode() {
		return pinCode;
	}

	public String getSecurityID() {
		return securityID;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public String getTestApi() {
		return testApi;
	}

	public void setTestApi(String testApi) {
		this.testApi = testApi;
	}

	public String getTestPassword() {
		return testPassword;
	}

	public String getTestSecurityID() {
		return testSecurityID;
	}

	public String getTestUserID() {
		return testUserID;
	}

	public String getUserID() {
		return userID;
	}

	public boolean isValid() {
		return valid;
	}

	public void setMinPaymentAmount(double minPaymentAmount) {
		this.minPaymentAmount = minPaymentAmount;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setSecurityID(String securityID) {
		this.securityID = securityID;
	}

	public void setSourceKey(String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public void setTestPassword(String testPassword) {
		this.testPassword = testPassword;
	}

	public void setTestSecurityID(String testSecurityID) {
		this.testSecurityID = testSecurityID;
	}

	public void setTestUserID(String testUserID) {
		this.testUserID = testUserID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
