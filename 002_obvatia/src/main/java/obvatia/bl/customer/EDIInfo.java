/*
 * Holds a persistent record of one EDI setting: a code, a description and four free identifier
 * strings, each set and read through its own accessor with no checks or conversion.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class EDIInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * All six fields start as null and stay null until their setter is called; the class never
	 * derives one field from another.
	 */
	private String code;
	private String description;
	private String identifier1;
	private String identifier2;
	private String identifier3;
	private String identifier4;

	public EDIInfo() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getIdentifier1() {
		return identifier1;
	}

	public String getIdentifier2() {
		return identifier2;
	}

	public String getIdentifier3() {
		return identifier3;
	}

	public String getIdentifier4() {
		return identifier4;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIdentifier1(String identifier1) {
		this.identifier1 = identifier1;
	}

	public void setIdentifier2(String identifier2) {
		this.identifier2 = identifier2;
	}

	public void setIdentifier3(String identifier3) {
		this.identifier3 = identifier3;
	}

	public void setIdentifier4(String identifier4) {
		this.identifier4 = identifier4;
	}
}
