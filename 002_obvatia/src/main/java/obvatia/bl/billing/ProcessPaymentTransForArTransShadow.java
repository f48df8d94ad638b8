package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.CustomerLink;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Process Payment Trans For Ar Trans Shadow of the billing domain, as its callers use it.
 */
public class ProcessPaymentTransForArTransShadow implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessPaymentTransForArTransShadow() {
	}

	public void createPaymentTransForArTransShadow(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, boolean flag, long id, CustomerLink customerLink, CustomerLink customerLink2, ARTransactionType arTransactionType, long id2, RouteControl routeControl, ARTransaction arTransaction, ARTransactionShadow arTransactionShadow, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public String processApplyPaymentTrans(RouteTransaction routeTransaction) {
		return null; // GENERATED: needs its rule
	}
}
