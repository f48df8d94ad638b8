/*
 * A serializable result holder for a token, with the decoded token text, an error code, a message
 * and a validity end date. Each field has a plain getter and setter with no checks.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Date;

public class HuTaxToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String decodedToken;
	private String errorCode;
	private String message;
	private java.sql.Date tokenValidityTo;

	public HuTaxToken() {
	}

	public String getDecodedToken() {
		return decodedToken;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public java.sql.Date getTokenValidityTo() {
		return tokenValidityTo;
	}

	public void setDecodedToken(String decodedToken) {
		this.decodedToken = decodedToken;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Keeps the caller's java.sql.Date object itself, unlike FinanceCharge.setDateProcessed, which
	 * copies it. A later change to that object shows through getTokenValidityTo.
	 */
	public void setTokenValidityTo(java.sql.Date tokenValidityTo) {
		this.tokenValidityTo = tokenValidityTo;
	}
}
