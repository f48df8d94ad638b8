/*
 * Writes AR transactions out for a bookkeeping package and records their export state. The Exact
 * and Fibu entry points differ only in the plant setting and export name they pass to export.
 * export turns each transaction into one ';'-separated line, has InvoiceExportFile write the lines
 * under the current plant's folder, then marks and stores each transaction. processTransactions
 * passes the whole list to the DAO in one resetExportedFlag call, and both paths report through a
 * ProxyCallbackProgressListener.
 */
package obvatia.bl.billing;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Books AR transactions for the bookkeeping: processing sets them to export status 1 (processed),
 * an export writes them for a financial period into the folder of the plant's setting (EXPDIREXACT
 * for Exact, EXPDIRFIBU for Fibu) and sets them to export status 2 (exported).
 */
// The import layouts of Exact and Fibu are defined nowhere in the project: the plainest ';'-separated
// form, one line per transaction.
@Service
@Scope("prototype")
public class BookkeepingSystem implements MethodObject {

	/**
	 * The column order must match the order of the fields joined in export; changing one without
	 * the other shifts every column of the written file.
	 */
	static final String HEADER = "PERIOD;ACCOUNT;TRANSACTIONDATE;INVOICENUMBER;DEBITCREDIT;AMOUNT;REMARK";
	private static final int STATUS_EXPORTED = 2;

	/**
	 * The session is read once, when the object is built; with prototype scope each new instance
	 * keeps the session current at that moment, and export uses it both for the plant and for
	 * endProcess.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDARTransaction pdARTransaction;

	public BookkeepingSystem() {
	}

	/** Sets the transactions (ARTransaction) to processed. */
	public void processTransactions(ProxyCallbackProgressListener proxyPL, ArrayList arTransactions) throws ServerArchipelException {
		// A null or empty list only produces a message; the DAO is not called.
		if (arTransactions == null || arTransactions.isEmpty()) {
			InvoiceExportFile.message(proxyPL, "Bookkeeping: no transactions to process");
			return;
		}
		pdARTransaction.resetExportedFlag(arTransactions, true);
		InvoiceExportFile.message(proxyPL, "Bookkeeping: " + arTransactions.size() + " transactions processed");
	}

	public void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException {
		export(pl, arTransactions, period, exportAccount, "EXPDIREXACT", "EXACT");
	}

	public void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount) throws ServerArchipelException {
		export(pl, arTransactions, period, exportAccount, "EXPDIRFIBU", "FIBU");
	}

	private void export(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount, String setting, String exportName)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			// Returning here still runs the finally block, so endProcess always follows
			// startProcess.
			if (arTransactions == null || arTransactions.isEmpty()) {
				InvoiceExportFile.message(proxyPL, "Bookkeeping: no transactions to export");
				return;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			List<String> lines = new ArrayList<String>();
			for (Object o : arTransactions) {
				ARTransaction at = (ARTransaction) o;
				// For period 3 and account 8000 a line starts "3;8000;", followed by the date as
				// yyyy-MM-dd, or by an empty field when the date is null.
				lines.add(period + ";" + exportAccount + ";" + (at.getArtransactionDate() == null ? "" : dateFormat.format(at.getArtransactionDate()))
						+ ";" + at.getInvoiceNumber() + ";" + InvoiceExportFile.text(at.getDebitCredit()) + ";" + InvoiceExportFile.amount(at.getAmount())
						+ ";" + InvoiceExportFile.text(at.getRemark()));
			}
			Plant plant = session.getCurrentBusinessUnit().getPlant();
			// The file is written before any status changes, so if writing throws, no transaction
			// has been marked exported yet.
			File file = InvoiceExportFile.write(InvoiceExportFile.folder(plant, setting), exportName, plant, HEADER, lines);
			for (Object o : arTransactions) {
				ARTransaction at = (ARTransaction) o;
				at.setExportStatus(STATUS_EXPORTED);
				pdARTransaction.storeInfo(at);
			}
			InvoiceExportFile.message(proxyPL, "Bookkeeping: " + lines.size() + " transactions exported to " + file.getPath());
		} finally {
			proxyPL.endProcess(session);
		}
	}
}
