/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

/** The service's answer to a new customer. */
public class CustomerResponse implements java.io.Serializable {

	private final String customerInternalId;

	public CustomerResponse(String customerInternalId) {
		this.customerInternalId = customerInternalId;
	}

	public String getCustomerInternalId() {
		return customerInternalId;
	}
}
