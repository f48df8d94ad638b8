/*
 * Stand-in for the eBizCharge payment service client (SOAP.ServiceModel.eBizCharge), a billing
 * service that can't be had here: a plain stand-in that keeps the customers it is sent, receives no
 * payment and opens no payment form.
 */
package SOAP.ServiceModel.eBizCharge;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

/** The operations of the service that the program calls. */
public interface IeBizService extends Remote {

	CustomerResponse addCustomer(SecurityToken securityToken, Customer customer) throws RemoteException;

	Customer getCustomer(SecurityToken securityToken, String customerId, String customerInternalId) throws RemoteException;

	String getEbizWebFormURL(SecurityToken securityToken, EbizWebForm ePaymentForm) throws RemoteException;

	Payment[] searchEbizWebFormReceivedPayments(SecurityToken securityToken, String customerId, Calendar fromPaymentDate,
			Calendar toPaymentDate) throws RemoteException;
}
