/*
 * Maps an application customer onto the eBizCharge SOAP customer. The number, legal name and
 * contact data are copied; the invoice address becomes the billing address and the visit address
 * the shipping address. Any exception during mapping, such as one from a null customer or address,
 * is rethrown as CreditCardTransactionUSAEPayWebProcessException carrying only the original
 * message.
 */
package obvatia.ws.usaepay.web.adapter;

import SOAP.ServiceModel.eBizCharge.Address;

import obvatia.bl.customer.Customer;
import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;

public class CustomerAdapter implements IUsaEPayWebAdapter<Customer, SOAP.ServiceModel.eBizCharge.Customer> {

    @Override
    public SOAP.ServiceModel.eBizCharge.Customer convert(Customer customer) throws CreditCardTransactionUSAEPayWebProcessException {
        SOAP.ServiceModel.eBizCharge.Customer serviceCustomer = new SOAP.ServiceModel.eBizCharge.Customer();
        try {
            serviceCustomer.setCustomerId(String.valueOf(customer.getNumber()));
            serviceCustomer.setCompanyName(customer.getLegalName());
            serviceCustomer.setPhone(customer.getPhoneNo());
            serviceCustomer.setFax(customer.getFaxNo());
            serviceCustomer.setEmail(customer.getEMail());


            serviceCustomer.setBillingAddress(getAddress(customer.getInvoiceAddress()));
            serviceCustomer.setShippingAddress(getAddress(customer.getVisitAddress()));
            return serviceCustomer;

        } catch (Exception exc) {
            throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
        }
    }

    /**
     * There is no null check here: a null address throws NullPointerException, which convert
     * wraps.
     */
    private Address getAddress(obvatia.bl.customer.Address address) {

        Address serviceCustomerAddress = new Address();

        // Only the two street lines, city, state and ZIP are copied, and no country is set.
        serviceCustomerAddress.setAddress1(address.getStreet());
        serviceCustomerAddress.setAddress2(address.getStreet2());
        serviceCustomerAddress.setCity(address.getCity());
        serviceCustomerAddress.setState(address.getState());
        serviceCustomerAddress.setZipCode(address.getZipCode());

        return serviceCustomerAddress;

    }

}
