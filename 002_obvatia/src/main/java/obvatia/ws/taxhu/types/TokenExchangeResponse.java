/*
 * Root element of the token answer: the inherited outcome fields, the exchange token as Base64
 * text of AES-encrypted bytes, and its expiry. TokenExchangeResponseAdapter decrypts the token
 * with the plant's replacement key.
 */
package obvatia.ws.taxhu.types;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The exchange token, encrypted with the user's replacement key, and how long it is valid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TokenExchangeResponse")
@XmlRootElement(name = "TokenExchangeResponse")
public class TokenExchangeResponse extends BasicResponseType {

	/**
	 * Null when the answer carries no token; the adapter then leaves the decoded token unset.
	 */
	protected String encodedExchangeToken;
	/**
	 * The adapter copies this instant into a java.sql.Date only when it is not null.
	 */
	protected Date tokenValidityTo;

	public String getEncodedExchangeToken() {
		return encodedExchangeToken;
	}

	public void setEncodedExchangeToken(String encodedExchangeToken) {
		this.encodedExchangeToken = encodedExchangeToken;
	}

	public Date getTokenValidityTo() {
		return tokenValidityTo;
	}

	public void setTokenValidityTo(Date tokenValidityTo) {
		this.tokenValidityTo = tokenValidityTo;
	}
}
