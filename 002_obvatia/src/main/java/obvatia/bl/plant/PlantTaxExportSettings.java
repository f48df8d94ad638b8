/*
 * Holds a plant's tax export settings: environment, login name, password hash, key strings, a
 * request ID with a sequence number, a tax number and a validity flag. The constructor passes the
 * plant's ID as the record's own ID, so there is one record per plant. Every value is stored
 * exactly as set, and nothing here computes, checks or changes it.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantTaxExportSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String environment;
	private String loginName;
	/**
	 * Kept as the string given; the class computes no hash itself.
	 */
	private String passwordHash;
	private String plantCode;
	private String replacementKey;
	private String requestID;
	/**
	 * Nothing in this class changes the number except its setter; the class does no counting.
	 */
	private int requestSequenceNR;
	private String signatureKey;
	private String taxNumber;
	/**
	 * Stays false until setValid(true) is called.
	 */
	private boolean valid;

	public PlantTaxExportSettings() {
	}

	/** the settings of the plant with the given ID (the plant ID is their ID) */
	public PlantTaxExportSettings(long plantID) {
		super(plantID);
	}

	public String getEnvironment() {
		return environment;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getReplacementKey() {
		return replacementKey;
	}

	public String getRequestID() {
		return requestID;
	}

	public int getRequestSequenceNR() {
		return requestSequenceNR;
	}

	public String getSignatureKey() {
		return signatureKey;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public boolean isValid() {
		return valid;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public void setReplacementKey(String replacementKey) {
		this.replacementKey = replacementKey;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public void setRequestSequenceNR(int requestSequenceNR) {
		this.requestSequenceNR = requestSequenceNR;
	}

	public void setSignatureKey(String signatureKey) {
		this.signatureKey = signatureKey;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
