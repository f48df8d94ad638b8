package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.CustomerLink;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The payments of one company code that go to shadow AR transactions (settlement, and payment transactions of the
 * route assistant). The shadow AR transactions are not part of the program (no table, no data), so nothing is
 * booked here.
 */
@Service
@Scope("prototype")
public class ProcessPaymentTransForArTransShadow implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessPaymentTransForArTransShadow() {
	}

	public void createPaymentTransForArTransShadow(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, boolean flag, long id, CustomerLink customerLink, CustomerLink customerLink2, ARTransactionType arTransactionType, long id2, RouteControl routeControl, ARTransaction arTransaction, ARTransactionShadow arTransactionShadow, InvoiceHeader invoiceHeader) {
	}

	/** @return the error message of the route transaction: the payment is not applied */
	public String processApplyPaymentTrans(RouteTransaction routeTransaction) {
		return "Payment not applied: shadow AR transactions are not part of the program";
	}
}
