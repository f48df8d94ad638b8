/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

/** A customer of the service. */
public class Customer implements java.io.Serializable {

	private String customerId;

	private String companyName;

	private String phone;

	private String fax;

	private String email;

	private Address billingAddress;

	private Address shippingAddress;

	private String firstName;

	private String lastName;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setShippingAddress(Address shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
