package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints statements into a text file as PrintStatementToTextFile does, dated the given print date,
 * and, when asked, the invoices on them after the statements.
 */
@Service
@Scope("prototype")
public class PrintStatementToTextFileLeef implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	public PrintStatementToTextFileLeef() {
	}

	public void printStatements(CallbackObject pl, ArrayList statementNumberList, int sortingType, boolean attachInvoices, Date printDate,
			String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = pl == null ? null
				: new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, PrintStatementToTextFile.REPORT_NAME, session, true);
		try {
			if (proxyPL != null)
				proxyPL.startProcess();
			printStatementsOnTrans(proxyPL, statementNumberList, sortingType, attachInvoices, printDate);
		} finally {
			if (proxyPL != null)
				proxyPL.endProcess(session);
		}
	}

	public void printStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<Long> statementNumberList, int sortingType,
			boolean attachInvoices, Date printDate) throws ServerArchipelException {
		ArrayList<Long> invoiceIDs = Main.getBean(PrintStatementToTextFile.class).print(proxyPL, statementNumberList, printDate);
		if (attachInvoices && !invoiceIDs.isEmpty()) {
			// the invoices by ID, without a listener of their own: the statements' run owns the listener
			Main.getBean(PrintInvoiceToTextFileLeef.class).printInvoices(null, invoiceIDs, false, true, null);
		}
	}
}
