/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.rpc.ServiceException;

/** Hands out the service: customers are kept in this process; nothing is ever paid. */
public class EBizServiceLocator {

	private static final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();

	public IeBizService geteBizService() throws ServiceException {
		return new IeBizService() {
			@Override
			public CustomerResponse addCustomer(SecurityToken securityToken, Customer customer) {
				synchronized (customers) {
					customers.put(customer.getCustomerId(), customer);
					return new CustomerResponse(String.valueOf(customers.size()));
				}
			}

			@Override
			public Customer getCustomer(SecurityToken securityToken, String customerId, String customerInternalId) throws RemoteException {
				synchronized (customers) {
					Customer customer = customers.get(customerId);
					if (customer == null)
						throw new RemoteException("Customer " + customerId + " not found");
					return customer;
				}
			}

			@Override
			public String getEbizWebFormURL(SecurityToken securityToken, EbizWebForm ePaymentForm) throws RemoteException {
				throw new RemoteException("No payment forms here (stand-in)");
			}

			@Override
			public Payment[] searchEbizWebFormReceivedPayments(SecurityToken securityToken, String customerId, Calendar fromPaymentDate,
					Calendar toPaymentDate) {
				return new Payment[0];
			}
		};
	}
}
