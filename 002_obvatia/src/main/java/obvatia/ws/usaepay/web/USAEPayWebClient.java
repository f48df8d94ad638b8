package obvatia.ws.usaepay.web;

import SOAP.ServiceModel.eBizCharge.CustomerResponse;
import SOAP.ServiceModel.eBizCharge.EBizServiceLocator;
import SOAP.ServiceModel.eBizCharge.IeBizService;
import SOAP.ServiceModel.eBizCharge.Payment;
import SOAP.ServiceModel.eBizCharge.SecurityToken;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.exceptions.CreditCardTransactionUSAEPayWebProcessException;
import obvatia.util.ABSCripto;
import obvatia.ws.usaepay.web.adapter.CustomerAdapter;
import obvatia.ws.usaepay.web.adapter.EbizWebFormAdapter;
import obvatia.ws.usaepay.web.adapter.PaymentAdapter;
import obvatia.ws.usaepay.web.domain.EbizWebFormDto;
import obvatia.ws.usaepay.web.domain.PaymentDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Client of the eBizCharge web service for web portal payments: creates the gateway customer,
 * opens the payment form and finds the payments received through it. The plant's test or
 * production credentials are used after its environment setting.
 */
public class USAEPayWebClient {

	private final IeBizService service;
	private final SecurityToken securityToken;

	public USAEPayWebClient(PlantCreditCardEBC settings) throws Exception {
		service = new EBizServiceLocator().geteBizService();
		if (settings.getEnvironment() == PlantCreditCardEBC.ENVIRONMENT_TEST) {
			securityToken = new SecurityToken(ABSCripto.decryptPassword(settings.getTestSecurityID()), ABSCripto.decryptPassword(settings.getTestUserID()),
					ABSCripto.decryptPassword(settings.getTestPassword()));
		} else {
			securityToken = new SecurityToken(ABSCripto.decryptPassword(settings.getSecurityID()), ABSCripto.decryptPassword(settings.getUserID()),
					ABSCripto.decryptPassword(settings.getPassword()));
		}
	}

	/** @return the gateway's internal number of the new customer, its profile number */
	public String addCustomer(Customer customer) throws CreditCardTransactionUSAEPayWebProcessException {
		try {
			CustomerResponse response = service.addCustomer(securityToken, new CustomerAdapter().convert(customer));
			return response.getCustomerInternalId();
		} catch (CreditCardTransactionUSAEPayWebProcessException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
		}
	}

	/** @return the address of the payment form for the given form data */
	public String getEbizWebFormURL(EbizWebFormDto form) throws CreditCardTransactionUSAEPayWebProcessException {
		try {
			return service.getEbizWebFormURL(securityToken, new EbizWebFormAdapter().convert(form));
		} catch (CreditCardTransactionUSAEPayWebProcessException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
		}
	}

	/**
	 * @return the payments that the customer made through the form with the given lookup key since
	 *         the given time, oldest first
	 */
	public List<PaymentDto> searchEbizWebFormReceivedPayments(long customerNumber, Timestamp from, long transactionLookupKey)
			throws CreditCardTransactionUSAEPayWebProcessException {
		try {
			Calendar fromDate = Calendar.getInstance();
			fromDate.setTime(from);
			Payment[] payments = service.searchEbizWebFormReceivedPayments(securityToken, String.valueOf(customerNumber), fromDate, Calendar.getInstance());
			List<PaymentDto> result = new ArrayList<PaymentDto>();
			PaymentAdapter adapter = new PaymentAdapter();
			for (Payment payment : payments == null ? new Payment[0] : payments) {
				if (String.valueOf(transactionLookupKey).equals(payment.getTransactionLookupKey())) {
					result.add(adapter.convert(payment));
				}
			}
			return result;
		} catch (CreditCardTransactionUSAEPayWebProcessException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new CreditCardTransactionUSAEPayWebProcessException(exc.getMessage());
		}
	}
}
