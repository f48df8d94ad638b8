/*
 * JAXB binding of the user block of a request: with field access, the four string fields below are
 * read and written directly as the elements of UserHeaderType, and the getters and setters only
 * pass values in and out.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The user block of a request: who sends it and the signature of the request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserHeaderType")
public class UserHeaderType {

	/**
	 * With field access and no element names given, each field's name is its element's name, so
	 * renaming a field renames the element sent.
	 */
	protected String login;
	protected String passwordHash;
	protected String taxNumber;
	protected String requestSignature;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}

	public String getRequestSignature() {
		return requestSignature;
	}

	public void setRequestSignature(String requestSignature) {
		this.requestSignature = requestSignature;
	}
}
