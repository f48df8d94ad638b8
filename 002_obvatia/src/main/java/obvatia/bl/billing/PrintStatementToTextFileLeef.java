package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Print Statement To Text File Leef of the billing domain, as its callers use it.
 */
public class PrintStatementToTextFileLeef implements Serializable {

	private static final long serialVersionUID = 1L;


	public PrintStatementToTextFileLeef() {
	}

	public void printStatements(CallbackObject callbackObject, ArrayList arrayList, int number, boolean flag, Date date, String text) {
		// GENERATED: needs its rule
	}

	public void printStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyCallbackProgressListenerWithLogger, ArrayList<Long> arrayList, int number, boolean flag, Date date) {
		// GENERATED: needs its rule
	}
}
