/*
 * Persistent status record with five plain text values: code, description, factory description,
 * legacy status code and status type. Setters store what they get, null or empty included, with no
 * check. The id constructors hand the id to PersistentObjectDesc, and the two-argument one also
 * fills the description.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class Status extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String factoryDescription;
	private String legacyStatusCode;
	private String statusType;

	public Status() {
	}

	public Status(long id) {
		super(id);
	}

	/**
	 * Leaves the code, factory description, legacy code and status type null.
	 */
	public Status(long id, String description) {
		super(id);
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getLegacyStatusCode() {
		return legacyStatusCode;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public void setLegacyStatusCode(String legacyStatusCode) {
		this.legacyStatusCode = legacyStatusCode;
	}
}
