package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Print Statement To Text File of the billing domain, as its callers use it.
 */
public class PrintStatementToTextFile implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintStatementToTextFile() {
	}

	public void printStatements(CallbackObject callbackObject, ArrayList arrayList, int number, String text) {
		// GENERATED: needs its rule
	}

	public void printStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, ArrayList<Long> arrayList, int number) {
		// GENERATED: needs its rule
	}
}
