/*
 * Reports a web user lookup: the web user ID, how many customers the user has, an interface
 * version string and an error code, each with a plain getter and setter.
 */
package obvatia.dto.si;

import java.io.Serializable;

public class SIWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String absInterfaceVersion;
	private String errorCode;
	/**
	 * Primitive, so it reads 0 until set rather than null.
	 */
	private int nrOfCustomers;
	private long webUserID;

	public SIWebUserDTO() {
	}

	public void setAbsInterfaceVersion(String absInterfaceVersion) {
		this.absInterfaceVersion = absInterfaceVersion;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setNrOfCustomers(int nrOfCustomers) {
		this.nrOfCustomers = nrOfCustomers;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getAbsInterfaceVersion() {
		return absInterfaceVersion;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getNrOfCustomers() {
		return nrOfCustomers;
	}

	public long getWebUserID() {
		return webUserID;
	}
}
