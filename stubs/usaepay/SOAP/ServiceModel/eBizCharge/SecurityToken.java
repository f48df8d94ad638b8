/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

/** The merchant's credentials sent with each call. */
public class SecurityToken implements java.io.Serializable {

	private final String securityId;
	private final String userId;
	private final String password;

	public SecurityToken(String securityId, String userId, String password) {
		this.securityId = securityId;
		this.userId = userId;
		this.password = password;
	}
}
