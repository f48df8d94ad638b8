package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Timestamp;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.SqlHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The payments of one company code that go to shadow AR transactions (table ARTRANSACTIONSHADOW): the cash
 * collected at settlement, and the payment transactions (752) of the route assistant, each booked as a credit
 * (AR transaction type C5) of the customer.
 */
@Service
@Scope("prototype")
public class ProcessPaymentTransForArTransShadow implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessPaymentTransForArTransShadow() {
	}

	/**
	 * Books the cash collected on the settled invoice as a credit shadow transaction of type arTypeC5ID against the
	 * invoice's debit AR transaction (arTransIDForInvoiceD1, 0 without one), with the check number as remit identification.
	 */
	public void createPaymentTransForArTransShadow(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, boolean flag, long id, CustomerLink customerLink, CustomerLink customerLink2, ARTransactionType arTransactionType, long arTypeID, RouteControl routeControl, ARTransaction arTransaction, ARTransactionShadow arTransactionShadow, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (invoiceHeader.getCashCollected() != 0) {
			book(arTypeID, invoiceHeader.getCashCollected(), customerLink, customerLink2, id, invoiceHeader.getID(), routeControl == null ? 0 : routeControl.getID(), 0,
					invoiceHeader.getCheckNumber() == null ? "Settlement" : invoiceHeader.getCheckNumber());
		}
	}

	/**
	 * Books the amount paid (doubleValue1) of a route assistant payment transaction as a credit shadow transaction of its
	 * customer (or its stop's customer).
	 *
	 * @return the error message of the route transaction, empty when the payment is booked
	 */
	public String processApplyPaymentTrans(RouteTransaction routeTransaction) throws ServerArchipelException {
		// the customer linked to the transaction, else the stop's customer
		CustomerLink customer = routeTransaction.getCustomerLink();
		if ((customer == null || customer.getID() <= 0) && routeTransaction.getStop() != null) {
			customer = new CustomerLink(SqlHelper.queryLong(0, "select CUSTOMER_LINK_ID from STOP where STOP_ID = ?", routeTransaction.getStop().getID()));
		}
		if (routeTransaction.getDoubleValue1() == 0 || customer == null || customer.getID() <= 0) {
			return "Payment not applied: the transaction has no amount or no customer";
		}
		long typeC5 = SqlHelper.queryLong(0, "select ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE where DEBITCREDIT = ? and TYPENUMBER = ?", "C", 5);
		InvoiceHeader invoice = routeTransaction.getInvoiceHeader();
		book(typeC5, routeTransaction.getDoubleValue1(), customer, customer, 0, invoice == null ? 0 : invoice.getID(),
				routeTransaction.getRouteControl() == null ? 0 : routeTransaction.getRouteControl().getID(), routeTransaction.getID(), "Payment by route");
		return "";
	}

	private void book(long arTypeID, double amount, CustomerLink billTo, CustomerLink delTo, long debitARTransactionID, long invoiceID, long routeControlID,
			long routeTransactionID, String remitIdentification) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		SqlHelper.execute("insert into ARTRANSACTIONSHADOW (ARTRANSACTIONSHADOW_ID, ARTRANSACTIONDATE, AMOUNT, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, "
				+ "ARTRANSACTIONTYPE_ID, DEBITCREDIT, ARTRANSACTION_ID, INVOICEHEADER_ID, ROUTECONTROL_ID, ROUTETRANSACTION_ID, REMITIDENTIFICATION, SYSTEMUSER_ID, "
				+ "TIMESTAMP) values (SEQ_ARTRANSACTIONSHADOW.NEXTVAL, trunc(cast(? as date)), ?, ?, ?, ?, 'C', ?, ?, ?, ?, ?, ?, ?)", now, amount,
				billTo == null ? null : billTo.getID(), delTo == null ? null : delTo.getID(), arTypeID, debitARTransactionID, invoiceID, routeControlID,
				routeTransactionID, remitIdentification, AppServer.getCurrentSysUserID(), now);
	}
}
