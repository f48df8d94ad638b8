package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Bookkeeping System of the billing domain, as its callers use it.
 */
public class BookkeepingSystem implements Serializable {

	private static final long serialVersionUID = 1L;


	public BookkeepingSystem() {
	}

	public void exportTransactionsExact(CallbackObject callbackObject, ArrayList arrayList, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void exportTransactionsFibu(CallbackObject callbackObject, ArrayList arrayList, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void processTransactions(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList) {
		// GENERATED: needs its rule
	}
}
