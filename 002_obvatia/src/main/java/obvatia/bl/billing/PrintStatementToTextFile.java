package obvatia.bl.billing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints statements (by statement number) into a text file of the print jobs folder and hands the
 * file to the plant's print batch (setting PRINTBATCHPATH): per statement its debtor and the
 * invoices on it with their amounts to pay, and the total.
 */
// The page layout is defined nowhere in the project: plain text lines, one statement after another.
// The sorting type orders the statement report of the report engine; the text keeps the caller's order.
@Service
@Scope("prototype")
public class PrintStatementToTextFile implements MethodObject {

	static final String REPORT_NAME = "STATEMENT";
	private static final String CRLF = "\r\n";

	private Session session = AppServer.getCurrentSession();
	private IPDInvoiceHeader pdInvoiceHeader;
	private BillingService billingService;

	public PrintStatementToTextFile() {
	}

	public void printStatements(CallbackObject pl, ArrayList statementNumberList, int sortingType, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = pl == null ? null
				: new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, REPORT_NAME, session, true);
		try {
			if (proxyPL != null)
				proxyPL.startProcess();
			printStatementsOnTrans(proxyPL, statementNumberList, sortingType);
		} finally {
			if (proxyPL != null)
				proxyPL.endProcess(session);
		}
	}

	public void printStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<Long> statementNumberList, int sortingType)
			throws ServerArchipelException {
		print(proxyPL, statementNumberList, null);
	}

	/**
	 * Writes and prints the statements, each dated printDate (the statement's own date when null).
	 *
	 * @return the IDs of the invoices on the statements, in the order printed
	 */
	ArrayList<Long> print(ProxyCallbackProgressListener proxyPL, ArrayList statementNumberList, Date printDate) throws ServerArchipelException {
		ArrayList<Long> invoiceIDs = new ArrayList<Long>();
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		String ws = session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode();
		String fileName = ABSUtil.getReportFileNameTemp(REPORT_NAME, ws);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int printed = 0;
		if (proxyPL != null)
			proxyPL.setNoOfUnitsBar(statementNumberList == null ? 0 : statementNumberList.size());
		String charsetName = ABSUtil.getCharsetForSystemSetting(AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET"));
		File file = new File(ABSFolders.getInstance().getPrintJobsFolder(plant.getCode()), fileName);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file, false), charsetName)) {
			for (Object o : statementNumberList == null ? new ArrayList() : statementNumberList) {
				long statementNumber = ((Long) o).longValue();
				InvoiceHeader statement = (InvoiceHeader) pdInvoiceHeader.getStatementInfoForExport(statementNumber);
				Customer debtor = statement.getDebtor();
				Date date = printDate != null ? printDate : statement.getInvoiceDate();
				w.write("STATEMENT " + statementNumber + "  " + (date == null ? "" : dateFormat.format(date)) + CRLF);
				if (debtor != null)
					w.write(debtor.getNumber() + " " + (debtor.getName() == null ? "" : debtor.getName()) + CRLF);
				ArrayList numbers = new ArrayList();
				numbers.add(Long.valueOf(statementNumber));
				double total = 0;
				for (Object i : billingService.getInvoicesToPrintForStatement(numbers, null)) {
					InvoiceHeader ih = (InvoiceHeader) i;
					if (ih == null)
						continue;
					w.write(ih.getInvoiceNumber() + "  " + (ih.getInvoiceDate() == null ? "" : dateFormat.format(ih.getInvoiceDate())) + "  "
							+ String.format(Locale.ROOT, "%.2f", ih.getPayThisAmount()) + CRLF);
					total += ih.getPayThisAmount();
					invoiceIDs.add(Long.valueOf(ih.getID()));
				}
				w.write("TOTAL " + String.format(Locale.ROOT, "%.2f", total) + CRLF + CRLF);
				printed++;
				if (proxyPL != null)
					proxyPL.incrementBar();
			}
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the statements file " + fileName + ": " + e.getMessage(), "");
		}
		if (printed > 0) {
			String printBatchPath = AppServer.getInstance().getStringSettingValue(plant, "PRINTBATCHPATH");
			ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, ws, REPORT_NAME, fileName, plant.getCode());
		}
		if (proxyPL != null)
			proxyPL.setMessage("Statements printed: " + printed);
		return invoiceIDs;
	}
}
