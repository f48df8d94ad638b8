/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

/** An address of a customer. */
public class Address implements java.io.Serializable {

	private String address1;

	private String address2;

	private String city;

	private String state;

	private String zipCode;

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
