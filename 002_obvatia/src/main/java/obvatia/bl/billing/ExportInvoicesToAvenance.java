/*
 * Writes the invoices of one master account within a date range to a fixed-width text file, and
 * records each run in a separate log file. The constructor picks the message bundle, the output
 * charset and an integer-only number format. exportInvoicesToAvenance opens the log and export
 * files from plant settings and hands both writers to exportToAvenance. That method writes three
 * records per invoice through getAvenanceInvoice. The data-access fields (pdCustomer,
 * pdInvoiceHeader, pdBusinessUnit, pdPlant) are not assigned here, so they must be set before the
 * export is called.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportInvoicesToAvenance implements MethodObject{
	
	/**
	 * Messages for the progress listener and the log, in the session's language.
	 */
	private ABSResourceBundle res;
	protected static final char DECIMAL_SEPARATOR = '.';
	protected static final char SPACE = ' ';
	protected static final char REPLACE_SEPARATOR = ',';
	protected static final char SEPARATOR = ';';
	
	private static final String UNDERSCORE = "_";
	private static final String LOG_NAME = "ExportInvoicesToAvenance";
	private static final String CRLF = "\r\n";
	private static final String CR = "\r";
	private static final String LF = "\n";
	
	// Static variables
	public static final int COL1 = 12;
	public static final int COL2 = 10;
	public static final int COL3 = 12;
	public static final int COL4 = 30;
	public static final int COL5 = 14;
	
	/**
	 * Captured when the instance is created; field initializers run before the constructor body,
	 * which already reads the language and business unit from it.
	 */
	protected  Session session = AppServer.getCurrentSession();
	protected IPDCustomer pdCustomer;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDPlant pdPlant;
	
	/**
	 * Writes the six-digit day, month and two-digit year used in every export record.
	 */
	protected SimpleDateFormat dateFormat1 = new SimpleDateFormat("ddMMyy");
	protected SimpleDateFormat dateFormat2 = new SimpleDateFormat("ddMMyyyy");
	protected SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd-MM-yyyy");
	protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("'_'yyyyMMdd'_'HH'h'mm");
	protected SimpleDateFormat dateTimeFormat1 = new SimpleDateFormat("dd.MM.yyyy HH':'mm':'ss");
	
	/**
	 * Prints whole numbers without grouping, so cent amounts such as 12345.9999 from
	 * floating-point arithmetic come out as plain digits like 12346.
	 */
	private NumberFormat numberFormat;
	
	/**
	 * Used for both the log writer and the export writer.
	 */
	protected String charsetName = "";

	public ExportInvoicesToAvenance() throws ServerArchipelException  {
		// The language comes from the session and the country from the JVM default locale.
		res = ABSResourceBundle.getBundle("ExportToAvenance_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		int chset = 0;
		try {
			// A failed setting read is only logged, and the charset falls back to the one that
			// ABSUtil maps to setting 0.
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + ' ' + "EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setParseIntegerOnly(true);
		numberFormat.setGroupingUsed(false);
	}
	
	/**
	 * Errors are not rethrown: they are logged and reported to the listener, and the log if it is
	 * open. The finally block closes whatever was opened, including after an early return for a
	 * missing setting.
	 */
	public void exportInvoicesToAvenance(ProxyCallbackProgressListener progressListener, long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException{
		FileOutputStream exportStream = null;
		OutputStreamWriter exportWriter = null;
		FileOutputStream logStream = null;
		OutputStreamWriter logWriter = null;
		try {
			Customer masterAccount = new Customer(masterAccountID);
			pdCustomer.load(masterAccount);
			Date cDate = new Date(Calendar.getInstance().getTime().getTime());
			File logDir = new File(ABSFolders.getInstance().getLogFolder());
			if (!logDir.exists()){
				logDir.mkdirs();
			}
			File logFile = new File(ABSFolders.getInstance().getLogFolder(), LOG_NAME + UNDERSCORE + masterAccount.getSearchName() + UNDERSCORE + dateTimeFormat.format(cDate) + ".log");
			// Appends when the file already exists, so two runs for the same account in the same
			// minute share one log.
			logStream = new FileOutputStream(logFile.getAbsolutePath(), logFile.exists());
			logWriter = new OutputStreamWriter(logStream, charsetName);
			BusinessUnit businessUnit = new BusinessUnit(session.getCurrentBusinessUnit().getID());
			pdBusinessUnit.loadInfo(businessUnit);
			pdPlant.loadInfo(businessUnit.getPlant());
			String exportDirName = AppServer.getInstance().getStringSettingValue(businessUnit.getPlant(), "EXPDIRAVENANCE");
			// A missing export directory ends the run with a listener message only; nothing is
			// written to the log.
			if (exportDirName == null) {
				progressListener.setErrorMessage(res.getString("msgErrSysSetting") + ' ' + "EXPDIRAVENANCE");
				return;
			}
			String exportFileName = AppServer.getInstance().getStringSettingValue(businessUnit.getPlant(), "EXPFILENAMEAVENANCE");
			if (exportFileName == null) {
				progressListener.setErrorMessage(res.getString("msgErrSysSetting") + ' ' + "EXPFILENAMEAVENANCE");
				return;
			}
			
			exportFileName = exportFileName + UNDERSCORE + dateFormat2.format(cDate) + ".txt";
			File dir = new File(exportDirName);
			if (!dir.exists()){
				dir.mkdirs();
			}
			File file = new File(exportDirName, exportFileName );
			exportStream = new FileOutputStream(file.getAbsolutePath(), false);
			exportWriter = new OutputStreamWriter(exportStream, charsetName);
			exportToAvenance(progressListener, exportWriter, logWriter, masterAccount, fromDate, toDate);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			try {
				showErrorMessage(progressListener, logWriter, res.getString("msgError") + ' ' + ex.getMessage());
			} catch (IOException ioe) {
				ExceptionHandlerServer.handle(ioe);// If there is an exception here cannot write to log
			}
		} finally {
			// Nested finally blocks make each close run even when an earlier close throws; each
			// writer is closed before its stream so buffered text is flushed.
			try{
				try {
					try {
						if (exportWriter != null){
							exportWriter.close();
						}
					} finally {
						if (exportStream != null){
							exportStream.close();
						}
					}
				} finally {
					try {
						if (logWriter != null){
							logWriter.close();
						}
					} finally {
						if (logStream != null){
							logStream.close();
						}
					}
				}
			} catch (Exception e) {
				try {
					ExceptionHandlerServer.handle(e, "", "", false, true);
				} catch (Exception ex) {
					// Nothing as should be logged in ExceptionHandlerServer
				}
			}
		}
	}

	
	/**
	 * Writes a header of user, time and selection to the listener and the log, then exports each
	 * invoice in the order the query returns them.
	 */
	public void exportToAvenance(ProxyCallbackProgressListener progressListener, OutputStreamWriter exportFile, OutputStreamWriter logFile, Customer masterAccount,  Date fromDate, Date toDate) throws ServerArchipelException, IOException{
		Date cDate = new Date(System.currentTimeMillis());
		showMessage(progressListener, logFile, res.getString("titleExportInvoicesToAvenance"));
		showMessage(progressListener, logFile, res.getString("user") + ' ' + session.getSysUserProfile().getName());
		showMessage(progressListener, logFile, res.getString("date-time") + ' ' + dateTimeFormat1.format(cDate));
		showMessage(progressListener, logFile, " ");
		showMessage(progressListener, logFile, res.getString("selection"));
		showMessage(progressListener, logFile, res.getString("masterAccount") + ": " + masterAccount.getNumber() + ' ' + masterAccount.getName());
		showMessage(progressListener, logFile, res.getString("fromInvDate") + ' ' + dateFormat3.format(fromDate) + ' ' + res.getString("to") + ' ' + dateFormat3.format(toDate));
		showMessage(progressListener, logFile, " ");
		ArrayList invoices = pdInvoiceHeader.getInvoicesForAvenanceExport(masterAccount.getID(), fromDate, toDate);
		// With no invoices the export file remains as opened by the caller, empty, and only an
		// error message is written.
		if (invoices == null || invoices.size() == 0) {
			showErrorMessage(progressListener, logFile, res.getString("No_invoice_found_to"));
			return;
		}
		// The bar gets one unit per invoice and advances once after each invoice is written.
		progressListener.setNoOfUnitsBar(invoices.size());
		String sbuf = "";
		Iterator itInvoices = invoices.iterator();
		while (itInvoices.hasNext()) {
			InvoiceHeader invoiceHeader = (InvoiceHeader)itInvoices.next();
			showMessage(progressListener, logFile, res.getString("Invoice") + ' ' + numberFormat.format(invoiceHeader.getInvoiceNumber()) + ' ' + res.getString("exportedOk"));
			sbuf = getAvenanceInvoice(invoiceHeader);
			exportFile.write(sbuf);
			// Flushing after every invoice keeps the invoices already written in the file if a
			// later one fails.
			exportFile.flush();
			progressListener.incrementBar();
		}
		showMessage(progressListener, logFile, " ");
		showMessage(progressListener, logFile, res.getString("totalInvoices") + ' ' + numberFormat.format(invoices.size()));
		showMessage(progressListener, logFile, " ");
	}
	
	/**
	 * Builds three CRLF-terminated records per invoice: net amount, VAT and amount to pay. Each
	 * record has a nine-character code, a date, the invoice number right-aligned to 20, the plant
	 * name left-aligned to 20, "0" plus a four-digit debtor code, "E", a sign letter and a
	 * 13-digit zero-filled amount in cents.
	 */
	private String getAvenanceInvoice(InvoiceHeader invoiceHeader) {
		String sbuf = "";
		// Amount excluding VAT
		sbuf = "000004611";
		sbuf = sbuf + this.dateFormat1.format(invoiceHeader.getInvoiceDate());
		sbuf = sbuf + formatString(numberFormat.format(invoiceHeader.getInvoiceNumber()), 20, true);
		sbuf = sbuf + formatString(invoiceHeader.getInvoiceBusinessUnit().getPlant().getName(),20);
		String billStr = ExportInvoicesToAvenance.this.getBillToNameAsNumber(invoiceHeader.getDebtor().getName());
		sbuf = sbuf + "0" + formatString(billStr, 4);
		sbuf = sbuf + "E";
		// Net and VAT records use C for a negative amount and D otherwise; the pay record below
		// uses the reverse letters.
		if (invoiceHeader.getTotalAmountExclVAT() < 0) {
			sbuf = sbuf + "C";
		} else {
			sbuf = sbuf + "D";
		}
		// Rounds to cents before scaling, for example 123.456 becomes 123.46 and then 12346,
		// written as 0000000012346; the sign is carried by the letter, so the amount is made
		// positive.
		double amtExclVat = ABSUtil.round(invoiceHeader.getTotalAmountExclVAT(),2) * 100;
		if (amtExclVat < 0){
			amtExclVat = -1 * amtExclVat;
		}
		sbuf = sbuf + formatString(numberFormat.format(amtExclVat), 13, true, '0');
		sbuf = sbuf + CRLF;
		// VAT amount
		sbuf = sbuf + "000001900";
		sbuf = sbuf + this.dateFormat1.format(invoiceHeader.getInvoiceDate());
		sbuf = sbuf + formatString(numberFormat.format(invoiceHeader.getInvoiceNumber()), 20, true);
		sbuf = sbuf + formatString(invoiceHeader.getInvoiceBusinessUnit().getPlant().getName(),20);
		sbuf = sbuf + "0" +formatString(billStr, 4);
		sbuf = sbuf + "E";
		// VAT is derived as pay amount minus net amount, each rounded first, for example 121.00
		// minus 100.00 gives 21.00, written as 2100.
		if (ABSUtil.round(invoiceHeader.getPayThisAmount(),2) - ABSUtil.round(invoiceHeader.getTotalAmountExclVAT(),2) < 0) {
			sbuf = sbuf + "C";
		} else {
			sbuf = sbuf + "D";
		}
		double vatAmt = (ABSUtil.round(invoiceHeader.getPayThisAmount(),2) - ABSUtil.round(invoiceHeader.getTotalAmountExclVAT(),2)) * 100;
		if (vatAmt < 0){
			vatAmt = -1 * vatAmt;
		}
		sbuf = sbuf + formatString(numberFormat.format(vatAmt), 13, true, '0');
		sbuf = sbuf + CRLF;
		//Last line
		sbuf = sbuf + "656012463";
		sbuf = sbuf + this.dateFormat1.format(invoiceHeader.getInvoiceDate());
		sbuf = sbuf + formatString(numberFormat.format(invoiceHeader.getInvoiceNumber()), 20, true);
		sbuf = sbuf + formatString(invoiceHeader.getInvoiceBusinessUnit().getPlant().getName(),20);
		sbuf = sbuf + "0" + formatString(billStr, 4);
		sbuf = sbuf + "E";
		if (ABSUtil.round(invoiceHeader.getPayThisAmount(),2) < 0) {
			sbuf = sbuf + "D";
		} else {
			sbuf = sbuf + "C";
		}
		double payAmt = ABSUtil.round(invoiceHeader.getPayThisAmount(),2) * 100;
		if (payAmt < 0){
			payAmt = -1 * payAmt;
		}
		sbuf = sbuf + formatString(numberFormat.format(payAmt), 13, true, '0');
		sbuf = sbuf + CRLF;
		return sbuf;
	}
	
	/**
	 * Drops the first character of the trimmed name and parses the next four. For example
	 * "C01234X" gives "0123" and then 123, printed as "0123". A remainder of four or fewer
	 * characters becomes an empty string, which fails parsing and yields 0; non-digits also yield
	 * 0.
	 */
	private String getBillToNameAsNumber(String name) {
		String hlp = trimString(name);
		if ((hlp != null)
				&& (hlp.length() > 1)) {
			String str = hlp.substring(1, hlp.length());
			if ((str != null)
					&& (str.length() > 4)) {
				str = str.substring(0, 4);
			} else {
				str = "";
			}
			long l = 0;
			try {
				l = Long.parseLong(str);
			} catch (NumberFormatException ex) {
				l = 0;
			}
			str = String.valueOf(l);
			str = formatString(str, 4, true, '0');
			return str;
		}
		// Names with zero or one character after trimming get the code "0000".
		return formatString("0", 4, true, '0');
	}

	/**
	 * Null is treated as an empty name.
	 */
	private String trimString(String str) {
		if (str == null){
			return "";
		}
		return str.trim();
	}

	private String formatString(String str, int strLen, boolean rightAlign) {
		return formatString(str, strLen, rightAlign, SPACE);
	}

	/**
	 * Null becomes empty, then the value is cut to strLen before trimming, so only the first
	 * strLen characters are kept. The result is padded with the filler through ABSUtil.LeftPad
	 * when rightAlign is true and through rightPad otherwise.
	 */
	private String formatString(String str, int strLen, boolean rightAlign, char filler) {
		String hlp = str;
		if (hlp == null){
			hlp = "";
		}
		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}
		if (rightAlign) {
			hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler);
		} else {
			hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler);
		}
		return hlp;
	}

	private String formatString(String str, int strLen) {
		return formatString(str, strLen, false, SPACE);
	}
	
	/**
	 * Either target may be null and is then skipped; the log line is not flushed here and reaches
	 * the file when the writer is closed.
	 */
	private void  showErrorMessage(ProxyCallbackProgressListener proxyPL, OutputStreamWriter log, String message) throws ProcessCancelledException, IOException{
		if (proxyPL != null){
			proxyPL.setErrorMessage(message);
		}
		if (log != null){
			log.write(message + CRLF);
		}
	}
	
	/**
	 * Same as showErrorMessage, but sends the text to the listener as a normal message.
	 */
	private void  showMessage(ProxyCallbackProgressListener proxyPL, OutputStreamWriter log, String message) throws ProcessCancelledException, IOException{
		if (proxyPL != null){
			proxyPL.setMessage(message);
		}
		if (log != null){
			log.write(message + CRLF);
		}
	}

}
