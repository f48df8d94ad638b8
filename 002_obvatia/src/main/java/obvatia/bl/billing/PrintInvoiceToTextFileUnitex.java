/*
 * Writes a batch of invoices as fixed-width plain text into one print-job file, then hands that
 * file to a batch print step. printInvoices loads and sorts the invoice headers and opens the
 * output file. For each invoice it looks up the customer's contract and delivery scheme code, then
 * calls printOneInvoice. printOneInvoice builds the pages from getPageHeader, getInvoiceLine,
 * getEmptyLines and getPageFooter, and every column is aligned through formatString and
 * formatNumber. printOneInvoice sets nfAmount and nfPrice from the invoice currency, and the
 * header, line and footer builders read them, so those builders may only run after that step.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PrintInvoiceToTextFileUnitex implements MethodObject {

	protected ABSResourceBundle res;

	/**
	 * These line-break constants are used both to normalise remark text and to end output lines;
	 * replaceAll treats them as regular expressions, which is harmless because they hold no
	 * special characters.
	 */
	private static final String CRLF = "\r\n";
	private static final String CR = "\r";
	private static final String LF = "\n";
	private static final String SPACE = " ";

	/**
	 * Stays null when no callback is passed, so every progress call below is guarded.
	 */
	private ProxyCallbackProgressListenerWithLogger proxyPL;

    /**
     * The directory and file name are fields because printInvoices sets them when it opens the
     * file and needs them again to rename it after writing.
     */
    private File directory = null;
    private String printFileName;
	/**
	 * Built from the EXPORTCHARSET setting in the constructor; every byte written to the print
	 * file goes through this charset.
	 */
	private Charset asciiCharset;
    protected String charsetName = "";

    /**
     * Holds null when the setting cannot be read, and is passed on to ABSUtil.printAsciiFile as it
     * is.
     */
    private String printBatchPath = null;

	/**
	 * Kept as fields so that both the normal path and the finally block in printInvoices can close
	 * them.
	 */
	private FileOutputStream fos;
	private OutputStreamWriter osw;

	/**
	 * Captured once at construction; the resource bundle, plant settings, workstation code and
	 * language all come from this session.
	 */
	private Session session = AppServer.getCurrentSession();
    private IPDGenericInvoiceHeaderForExport pdInvoiceHeader;
    private IPDContractsPerCustomer pdContractsPerCustomer;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	/**
	 * nf0 prints whole numbers and nf2 prints exactly two decimals; neither uses grouping, so no
	 * separators can push a value past its fixed column width.
	 */
	private NumberFormat nf0;
	private NumberFormat nf2;

	/**
	 * Rebuilt for each invoice by printOneInvoice from that invoice's currency decimals, so
	 * amounts in different currencies get different precision.
	 */
	private NumberFormat nfAmount;
	private NumberFormat nfPrice;

    /**
     * Abbreviated month, two-digit day, a slash and a two-digit year, which is eight characters in
     * an English locale and fits the width-8 date field of the header.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Page break threshold for detail lines, and also the count that getEmptyLines pads up to so
     * every footer lands at the same place on the page.
     */
    private static final int NUMBER_OF_DETAIL_LINES_PER_PAGE = 26;

	private static final int NUMBER_OL_LINES_PER_PAGE = 51;

	/**
	 * Indexed by ABSUtil.getABSDayOfWeek minus one, so a result of 1 prints MO and 7 prints SU.
	 */
	private String[] dayCodes;

	public PrintInvoiceToTextFileUnitex() {
		// res is held per instance, so the bundle language follows the session of this
		// instance.
		res = ABSResourceBundle.getBundle("PrintInvoiceToTextFileUnitex_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
		// If the setting cannot be read, the value falls back to 0 and is still mapped through
		// getCharsetForSystemSetting, so asciiCharset is always set.
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);


		try {
	        printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "PRINTBATCHPATH");
            printBatchPath = null;
		}

		dateFormat = new SimpleDateFormat("MMMdd/yy");

		nf0 = NumberFormat.getInstance();
	   	nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);

		nf2 = NumberFormat.getInstance();
	   	nf2.setMinimumFractionDigits(2);
		nf2.setMaximumFractionDigits(2);
		nf2.setParseIntegerOnly(false);
		nf2.setGroupingUsed(false);

		dayCodes = new String[7];
		dayCodes[0] = "MO";
		dayCodes[1] = "TU";
		dayCodes[2] = "WE";
		dayCodes[3] = "TH";
		dayCodes[4] = "FR";
		dayCodes[5] = "SA";
		dayCodes[6] = "SU";
	}


	/**
	 * Runs the whole print job for the given invoice IDs. It sorts the invoices, writes each one
	 * to a temporary file, renames the file to .TXT and sends it to printing. Errors are logged
	 * and reported rather than rethrown, and the streams and progress listener are always closed
	 * in the finally block.
	 */
	public void printInvoices(CallbackObject pl, ArrayList invoiceIDNrList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException {

		try {
			if (pl != null) {
				proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "DIRECTINVOICE", session, true);
			} else {
				proxyPL = null;
			}

			if (proxyPL != null) {
				proxyPL.startProcess();
			}

			int totalPrintedInvoices = 0;
			String msg = null;

			// passIDs is forwarded unchanged to the data layer, which decides how invoiceIDNrList
			// is interpreted.
			ArrayList invoicesList = pdInvoiceHeader.getInvoiceHeadersForUnitexPrinting(invoiceIDNrList, passIDs);

			if (invoicesList != null && invoicesList.size() > 0) {

		    	// The file lives in the plant's print-jobs folder and has a temporary report name
		    	// built for this workstation.
		    	directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
		        printFileName = ABSUtil.getReportFileNameTemp("DIRECTINVOICE", session.getWorkstation().getCode());
		        File file = new File(directory, printFileName);
		        file.createNewFile();

				// The stream opens in append mode when the file exists, and after createNewFile it
				// always does.
				fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
				osw = new OutputStreamWriter(fos, asciiCharset);


				if (proxyPL != null) {
					proxyPL.setNoOfUnitsBar(invoicesList.size());
				}

				// Sorting reuses the stop-based comparator of PrintInvoiceToTextFile; sortingType
				// picks its ordering.
				Collections.sort(invoicesList, new PrintInvoiceToTextFile.MyInvoiceComparatorOnStop(sortingType));

				Iterator it = invoicesList.iterator();
				InvoiceHeader ih = null;
				ContractsPerCustomer contractCustomer = null;

				String delSchemeCode = null;
				String sbuff = "";

				while (it.hasNext()) {

					ih = (InvoiceHeader) it.next();

					if (proxyPL != null) {
						// The invoice number is right-aligned in 15 characters; a longer number
						// keeps only its rightmost digits.
						msg = res.getString("printingInvoice") + " " + formatNumber(ih.getInvoiceNumber(), 15, false, true);
						proxyPL.setMessage(msg);
					}

					// The contract may be null, and getPageHeader then prints an empty
					// purchase-order field.
					contractCustomer = pdContractsPerCustomer.getYoungestAndActiveContract(ih.getCustomer().getID());

					delSchemeCode = pdCustomerDeliveryScheme.getDeliverySchemeCodeWithHighFreq(ih.getCustomer().getID());

					sbuff = printOneInvoice(ih, contractCustomer, delSchemeCode);

					// Flushing after every invoice puts each completed invoice on disk before the
					// next one is built.
					osw.write(sbuff);
					osw.flush();

					totalPrintedInvoices++;

					if (proxyPL != null) {
						proxyPL.incrementBar();
					}
				}


				// The streams must be closed before the rename, because an open handle can make
				// renameTo fail on some platforms.
				if (osw != null) {
					osw.close();
				}

				if (fos != null) {
					fos.close();
				}

				// The pattern is a regular expression, and its leading dot matches any single
				// character.
				printFileName = printFileName.replaceAll(".~~~", ".TXT");
				File fdest = new File(directory, printFileName);
				// A failed rename becomes an ordinary exception, so the catch block below reports
				// it and nothing is sent to the printer.
				if (!file.renameTo(fdest)) {
					throw new Exception("Could not rename report file to " + fdest.getAbsolutePath());
				}

				if (proxyPL != null) {
					msg = res.getString("msgTotalInvoicePrinted") + " " + ABSUtil.LeftPad(nf0.format(totalPrintedInvoices), 12, ' ');
					proxyPL.setMessage(msg);
				}

		        // The loop either prints every invoice or throws, so when this point is reached
		        // the count equals the list size.
		        if (totalPrintedInvoices > 0) {
			        ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, session.getWorkstation().getCode(), "DIRECTINVOICE",
									        printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
				}

			} else {
				if (proxyPL != null) {
					msg = res.getString("msgNoInvoicesFound");
					proxyPL.setMessage(msg);
				}
			}

		} catch (ProcessCancelledException pce) {
			ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("msgProcessCancelled"));
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(res.getString("Error") + " " + ex.getMessage());
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closing again is harmless on the normal path, because closing an already closed
			// stream has no effect; close errors are swallowed so that endProcess still runs.
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex1) {
			}

			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}

	/**
	 * Renders one invoice as pages of at most 26 detail lines, each page framed by the same
	 * header. The final footer carries the totals, and every earlier footer only says "continued".
	 */
	private String printOneInvoice(InvoiceHeader ih, ContractsPerCustomer contractCustomer, String delSchemeCode) throws ServerArchipelException {

		StringBuilder sbuff = new StringBuilder("");

    	ArrayList invoiceLines = pdInvoiceHeader.getInvoiceLinesForUnitexPrinting(ih.getID(), -18, session.getCurrentLanguage().getID());

    	if (invoiceLines == null) {
    		invoiceLines = new ArrayList();
    	}

    	// These formats must be set before getPageHeader runs, because the header already prints
    	// the customer's minimum invoice amount with nfAmount.
    	nfAmount = NumberFormat.getInstance();
    	nfAmount.setMinimumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
    	nfAmount.setMaximumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
    	nfAmount.setGroupingUsed(false);

    	nfPrice = NumberFormat.getInstance();
    	nfPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());
    	nfPrice.setMaximumFractionDigits(ih.getCurrency().getDecimals());
    	nfPrice.setGroupingUsed(false);

    	double maxTaxPercentage = ih.getDummyDouble();

    	// Special-charge lines are folded into three footer values: how many there are, the
    	// percentage of the last one, and the sum of all amounts. For example, amounts -5 and -3
    	// give count 2 and sum -8.
    	ArrayList discountPercLines = pdInvoiceHeader.getSpecialChargeInvoiceLinesForUnitexPrinting(ih.getID());

    	if (discountPercLines == null) {
    		discountPercLines = new ArrayList();
    	}

    	InvoiceLineVarious ilv = null;
		Iterator tIt = discountPercLines.iterator();
		int numberOfDiscountLines = 0;
		double discountPercentage = 0;
		double discountAmount = 0;
		while (tIt.hasNext()) {
			ilv = (InvoiceLineVarious) tIt.next();
			numberOfDiscountLines++;
			discountPercentage = ilv.getPercentage();
			discountAmount += ilv.getAmount();
		}

    	String pageHeader = getPageHeader(ih, contractCustomer);

		// For example, 26 lines fit on one page and give true, while 27 lines give false.
		boolean onlyOneFooter = invoiceLines.size() <= NUMBER_OF_DETAIL_LINES_PER_PAGE;

		// With several pages this footer is the "continued" form and is reused for every page
		// except the last.
		String pageFooter = getPageFooter(ih, onlyOneFooter, maxTaxPercentage, numberOfDiscountLines, discountPercentage, discountAmount);

		Iterator it = invoiceLines.iterator();
		InvoiceLine il = null;
		int printedLinesPerPage = 0;

		ABSUtil.concatenateStringsToStringBuilder(sbuff, pageHeader);

		boolean suppressAmount = ih.getDebtor().getInvoiceLayout()!=null && ih.getDebtor().getInvoiceLayout().getCode()!=null && ih.getDebtor().getInvoiceLayout().getCode().equals("3");
		boolean suppressPrice = suppressAmount || (ih.getDebtor().getInvoiceLayout()!=null && ih.getDebtor().getInvoiceLayout().getCode()!=null && ih.getDebtor().getInvoiceLayout().getCode().equals("2"));

		while (it.hasNext()) {

			il = (InvoiceLine) it.next();

			il.setInvoiceHeader(ih);

			// The break happens just before the 27th line is written. With 30 lines: 26 lines, a
			// continued footer, a header, 4 lines, 22 blank lines, then the final footer.
			if (printedLinesPerPage == NUMBER_OF_DETAIL_LINES_PER_PAGE) {
				ABSUtil.concatenateStringsToStringBuilder(sbuff, pageFooter);
				ABSUtil.concatenateStringsToStringBuilder(sbuff, pageHeader);
				printedLinesPerPage = 0;
			}

			ABSUtil.concatenateStringsToStringBuilder(sbuff, getInvoiceLine(il, delSchemeCode, suppressPrice, suppressAmount));
			printedLinesPerPage++;
			// Removing each line from the local list as it is printed leaves invoiceLines empty at
			// the end.
			it.remove();
		}

		ABSUtil.concatenateStringsToStringBuilder(sbuff, getEmptyLines(printedLinesPerPage));

		// A single page already has the final footer; otherwise the footer is rebuilt with
		// isLastInvoicePage true so the totals appear.
		ABSUtil.concatenateStringsToStringBuilder(sbuff, onlyOneFooter ? pageFooter : getPageFooter(ih, true, maxTaxPercentage, numberOfDiscountLines, discountPercentage, discountAmount));

	    return sbuff.toString();
	}

	/**
	 * Always returns exactly three strings, blank when there is no remark. Line breaks are
	 * removed, so the lines run together before the text is cut into 33-character pieces. An
	 * 80-character remark gives 0–33, 33–66 and 66–80; anything past 99 characters is cut off
	 * later by formatString.
	 */
	private ArrayList getRemarks(String remarkIn) {

		ArrayList rem = new ArrayList(3);

		String line1 = "";
		String line2 = "";
		String line3 = "";

		String remark = "";

		if (remarkIn != null) {
			remark = remarkIn.replaceAll(CRLF, LF);
			remark = remark.replaceAll(CR, LF);

			// Trailing line feeds are stripped one at a time, so a remark ending in several line
			// breaks loses all of them.
			while (remark != null && !remark.equals("") && remark.endsWith(LF)) {
				remark = remark.substring(0, remark.length()-1);
			}
		}

		if (remark != null && !remark.trim().equals("")) {

			String hlp = removeCrLF(remark);

			if (hlp.length() > 33) {
				line1 = hlp.substring(0, 33);
				if (hlp.length() > 66) {
					line2 = hlp.substring(33, 66);
					line3 = hlp.substring(66, hlp.length());
				} else {
					line2 = hlp.substring(33, hlp.length());
					line3 = "";
				}
			} else {
				line1 = hlp;
				line2 = "";
				line3 = "";
			}
		}

		rem.add(0, line1);
		rem.add(1, line2);
		rem.add(2, line3);

		return rem;
	}

	/**
	 * Builds the fixed header: plant address line, customer and invoice line, remark lines,
	 * minimum amount, invoice address, collection type, route:stop and purchase order. Each value
	 * is cut or padded to its column width.
	 */
	private String getPageHeader(InvoiceHeader ih, ContractsPerCustomer contractCustomer) {

		String sbuff = "";
		String hlp = "";

		ArrayList remarks = getRemarks(ih.getInvoiceComments());

		sbuff = sbuff + CRLF + CRLF + CRLF;
		sbuff = sbuff + formatString("", 23);
		hlp = ih.getInvoiceBusinessUnit().getPlant().getName().trim() + " " + ih.getInvoiceBusinessUnit().getPlant().getAddress().getStreet();
		sbuff = sbuff + formatString(hlp, 43);
		sbuff = sbuff + formatString("", 2);
		sbuff = sbuff + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getCity(), 11);
		sbuff = sbuff + formatString("", 2);
		sbuff = sbuff + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getState(), 2);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString(ih.getInvoiceBusinessUnit().getPlant().getAddress().getZipCode(), 9);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString(ih.getInvoiceBusinessUnit().getPlant().getPhoneNo(), 13);
		sbuff = sbuff + CRLF + CRLF + CRLF;
		sbuff = sbuff + formatString("", 26);
		sbuff = sbuff + formatNumber(ih.getCustomer().getNumber(), 11, false, true);
		sbuff = sbuff + formatString("", 4);
		sbuff = sbuff + formatString(ih.getCustomer().getName(), 23);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString(ih.getCustomer().getInvoiceAddress().getStreet(), 20);
		sbuff = sbuff + formatString("", 2);
		// getABSDayOfWeek is expected to return 1 to 7, because the result is used as a zero-based
		// index after subtracting one.
		sbuff = sbuff + formatString(dayCodes[ABSUtil.getABSDayOfWeek(ih.getInvoiceDate()) - 1], 2);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString(dateFormat.format(ih.getInvoiceDate()), 8);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatNumber(ih.getInvoiceNumber(), 8, false, true);
		sbuff = sbuff + CRLF + CRLF;
		sbuff = sbuff + formatString("", 7);
		sbuff = sbuff + formatString((String) remarks.get(0), 33);
		sbuff = sbuff + CRLF;
		sbuff = sbuff + formatString(nfAmount.format(ih.getCustomer().getMinimumInvoiceAmount()), 6, true);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString((String) remarks.get(1), 33);
		sbuff = sbuff + formatString("", 1);
		sbuff = sbuff + formatString(ih.getCustomer().getInvoiceAddress().getStreet2(), 22);
		sbuff = sbuff + formatString("", 1);
		hlp = ih.getCustomer().getInvoiceAddress().getCity() + " " + (ih.getCustomer().getInvoiceAddress().getZipCode() != null ? ih.getCustomer().getInvoiceAddress().getZipCode() : "");
		sbuff = sbuff + formatString(hlp, 25);

		sbuff = sbuff + formatString("", 1);
		// Collection type 1 prints COD; every other value prints CHAR.
		hlp = "CHAR";
		if (ih.getRealCollectionType() == 1) {
			hlp = "COD";
		}
		sbuff = sbuff + formatString(hlp, 4);

		hlp = "";
		// Route and stop print as route:stop. Route 12 with stop 3 gives "12:3 ", which is shorter
		// than 6, so it becomes a space plus "12:3 ". Route 123 with stop 45 gives "123:45" and
		// fills the 6 columns exactly.
		boolean hasRoute = ih.getRouteStop() != null && ih.getRouteStop().getRoute() != null;
        if (hasRoute || ih.getStop() != null ) {
	        hlp = hasRoute ? nf0.format(ih.getRouteStop().getRoute().getRouteNumber()) : "";
			hlp = hlp + ":" + formatString(ih.getStop() != null ? nf0.format(ih.getStop().getStopNumber()) : "", 2);
		}
		if (hlp.length() < 6) {
			sbuff = sbuff + " " + formatString(hlp, 5);
		} else {
			sbuff = sbuff + formatString(hlp, 6);
		}

		sbuff = sbuff + formatString("", 1);
		hlp = "";
		if (contractCustomer != null) {
			hlp = contractCustomer.getPurchaseOrder();
		}
		sbuff = sbuff + formatString(hlp, 6);
		sbuff = sbuff + CRLF;
		sbuff = sbuff + formatString("", 7);
		sbuff = sbuff + formatString((String) remarks.get(2), 33);
		sbuff = sbuff + CRLF + CRLF + CRLF + CRLF;

        return sbuff;
	}

	/**
	 * Builds the footer. Totals, discount, tax, pre-billed and adjustment figures appear only when
	 * isLastInvoicePage is true; otherwise those columns are blank and the word "continued" is
	 * printed.
	 */
	private String getPageFooter(InvoiceHeader ih, boolean isLastInvoicePage, double maxTaxPercentage, int numberOfDiscountLines, double discountPercentage, double discountAmount) {

		String sbuff = "";
		String hlp = "";

		Route route = null;

		// The route comes from the route stop when present, and from the route control otherwise.
		if (ih.getRouteStop() != null && ih.getRouteStop().getRoute() != null) {
			route = ih.getRouteStop().getRoute();
		}

		if (route == null && ih.getRouteControl() != null && ih.getRouteControl().getRoute() != null) {
			route = ih.getRouteControl().getRoute();
		}

		sbuff =	sbuff + formatString("", 78);
		hlp = isLastInvoicePage ? ""  : res.getString("continued");
		sbuff =	sbuff + formatString(hlp, 9);
		sbuff = sbuff + CRLF + CRLF + CRLF;
		hlp = route != null ? nf0.format(route.getRouteNumber()) : "";
		sbuff =	sbuff + formatString(hlp, 2, false);
		hlp = ih.getStop() != null ? nf0.format(ih.getStop().getStopNumber()) : "";
		sbuff =	sbuff + formatString(hlp, 3);
		sbuff =	sbuff + formatString("", 1);
		hlp = ih.getRouteStop() != null ? nf0.format(ih.getRouteStop().getSoilTickets()) : "";
		sbuff =	sbuff + formatString(hlp, 2, true);
		sbuff =	sbuff + formatString("", 1);
		hlp = ih.getRouteStop() != null ? removeCrLF(ih.getRouteStop().getRoutListInstructions()) : "";
		sbuff =	sbuff + formatString(hlp, 21);
		sbuff =	sbuff + formatString("", 9);
		hlp = "";
		if (isLastInvoicePage) {
			hlp = nfAmount.format(ih.getTotalAmountExclVAT());
		}
		sbuff =	sbuff + formatString(hlp, 10, true);
		sbuff =	sbuff + formatString("", 2);
		hlp = "";
		if (isLastInvoicePage) {
			if (numberOfDiscountLines >= 1) {
				if (numberOfDiscountLines > 1) {
					hlp = "****";
				} else {
					// A single discount line shows its percentage with the sign flipped, and the
					// value is cut to 4 columns, so -10 prints as "10.0". Several lines print four
					// asterisks instead.
					hlp = nf2.format(-1 *  discountPercentage);
				}
			}
		}
		sbuff =	sbuff + formatString(hlp, 4, true);
		sbuff =	sbuff + formatString("", 1);
		hlp = "";
		if (isLastInvoicePage && numberOfDiscountLines >= 1) {
			// The discount amount always prints without its sign.
			hlp = nfAmount.format(discountAmount < 0 ? -1 * discountAmount : discountAmount);
		}
		sbuff =	sbuff + formatString(hlp, 8);
		sbuff =	sbuff + formatString("", 1);
		hlp = "";
		if (isLastInvoicePage) {
			hlp = nf2.format(maxTaxPercentage);
		}
		sbuff =	sbuff + formatString(hlp, 5, true);
		sbuff =	sbuff + formatString("", 2);
		hlp = "";
		if (isLastInvoicePage) {
			// This column is the pre-billed amount minus the total excluding VAT.
			hlp = nfAmount.format(ih.getPreBilledAmount() - ih.getTotalAmountExclVAT());
		}
		sbuff =	sbuff + formatString(hlp, 7, true);

		sbuff =	sbuff + formatString("", 1);

		hlp = "";
		if (isLastInvoicePage) {
			hlp = nfAmount.format(ih.getPreBilledAmount());
		}
		sbuff =	sbuff + formatString(hlp, 10, true);
		sbuff =	sbuff + formatString("", 4);
		hlp = "";
		// The adjustment total prints only for a final invoice that has a nonzero plus or minus
		// adjustment, and shows plus minus minus.
		if (isLastInvoicePage && isFinalInvoice(ih) && (ih.getTotalMinusAdjustment() != 0 || ih.getTotalPlusAdjustment() != 0)) {

			hlp = nfAmount.format(ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment());
		}
		sbuff =	sbuff + formatString(hlp, 10, true);

		sbuff = sbuff + CRLF + CRLF + CRLF + CRLF;

		sbuff =	sbuff + formatString("", 52);

		// The customer's chain code, or blank when there is no customer or no chain.
		hlp = ih.getCustomer() != null && ih.getCustomer().getChain() != null ? ih.getCustomer().getChain().getCode() : "";
		sbuff =	sbuff + formatString(hlp, 8);

		sbuff = sbuff + CRLF + CRLF + CRLF + CRLF;

        return sbuff;
	}

	/**
	 * Renders one detail line of fixed-width columns. Product-only columns stay blank for lines
	 * that are not InvoiceLineProduct, and price and amount can be suppressed depending on the
	 * debtor's invoice layout.
	 */
	private String getInvoiceLine(InvoiceLine il, String delSchemeCode, boolean suppressPrice, boolean suppressAmount) {

		String sbuff = "";
		String hlp = "";

		InvoiceLineProduct ilp = null;

		if (il instanceof InvoiceLineProduct) {
			ilp = (InvoiceLineProduct) il;
		}

		// A quantity of -999 marks a missing value and prints blank, as does the inventory
		// quantity below.
		hlp = ilp != null && ilp.getDeliveredQty() != -999 ? nf0.format(ilp.getDeliveredQty()) : "";
		sbuff =	sbuff + formatString(hlp, 5, true);

		hlp = "";
		sbuff =	sbuff + formatString(hlp, 2);

		// A blank or null scheme code on the line falls back to the customer's highest-frequency
		// delivery scheme code.
		hlp = ilp != null && ilp.getDeliverySchemeCode() != null && !ilp.getDeliverySchemeCode().equalsIgnoreCase("")? ilp.getDeliverySchemeCode() : delSchemeCode;
		sbuff =	sbuff + formatString(hlp, 2);

		sbuff =	sbuff + formatString(il.getCode(), 4, true);

		// Lines of type 8 get a "REPL " prefix, which takes 5 of the 17 description characters.
		if (il.getInvoiceLineType().getType() == 8) {
			sbuff =	sbuff + formatString("REPL " + il.getDescription(), 17);
		} else {
			sbuff =	sbuff + formatString(il.getDescription(), 17);
		}

		sbuff =	sbuff + formatString("", 1);
		hlp = ilp != null && ilp.getWearerEmployment() != null ? ilp.getWearerEmployment().getWearer().getFullName() : "";
		sbuff =	sbuff + formatString(hlp, 9);
		hlp = ilp != null && ilp.getWearerEmployment() != null ? formatNumber(ilp.getWearerEmployment().getWearer().getWearerNumber(), 5, false, true): "";

		sbuff =	sbuff + formatString(hlp, 5, true);
		sbuff =	sbuff + formatString("", 1);
		sbuff =	sbuff + formatString("", 7);
		hlp = ilp != null && ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getCode() : "";
		sbuff =	sbuff + formatString(hlp, 6);
		sbuff =	sbuff + formatString("", 1);
		hlp = ilp != null && ilp.getInventoryQty() != -999 ? nf0.format(ilp.getInventoryQty()) : "";
		sbuff =	sbuff + formatString(hlp, 5, true);
		sbuff =	sbuff + formatString("", 1);
		hlp = "";
		if (ilp != null) {
			// For type 1, subtype 0, a nonzero minimum quantity prints as is. Otherwise the
			// minimum percentage of the inventory quantity is passed through ABSUtil.roundUp, and
			// a zero result prints blank. Every other line prints its billed quantity when
			// nonzero.
			if (il.getInvoiceLineType().getType() == 1 && il.getInvoiceLineSubType()==0) {
				if (ilp.getMinQuantity() != 0) {
					hlp = nf0.format(ilp.getMinQuantity());
				} else {
					long qty2 = ABSUtil.roundUp(ilp.getMinPercentage() * ilp.getInventoryQty() / 100);
					hlp = qty2 != 0 ? nf0.format(qty2) : "";
				}
			} else { // all other cases
				hlp = il.getBilledQty() != 0 ? nf0.format(il.getBilledQty()) : "";
			}
		}
		sbuff =	sbuff + formatString(hlp, 5, true);

		// Layout code 2 blanks the price, and layout code 3 blanks both price and amount.
		if (! suppressPrice) {
			sbuff =	sbuff + formatString(nfPrice.format(il.getPrice()), 7, true);
		} else {
			sbuff =	sbuff + formatString("", 7, true);
		}
		sbuff =	sbuff + formatString("", 1);

		if (! suppressAmount) {
			hlp = il.isExtend() ? nfAmount.format(il.getAmount()) : "";
		} else {
			hlp = "";
		}
		sbuff =	sbuff + formatString(hlp, 7, true);
		sbuff =	sbuff + formatString("", 3);
		boolean lineAdjusted = isLineAdjusted(il);
		hlp = "";
		// The sign shows whether the adjusted amount is above or below the original amount; when
		// they are equal the sign is blank but the other adjustment columns still print.
		if (lineAdjusted) {
			if (il.getAdjustmentAmount() > il.getAmount()) {
				hlp = "+";
			}
			if (il.getAdjustmentAmount() < il.getAmount()) {
				hlp = "-";
			}
		}
		sbuff =	sbuff + formatString(hlp, 1);
		sbuff =	sbuff + formatString("", 1);
		hlp = "";
		if (lineAdjusted) {
			hlp = nf0.format(il.getAdjustmentBilledQty());
		}
		sbuff =	sbuff + formatString(hlp, 5, true);

		sbuff =	sbuff + formatString("", 1);

		hlp = "";
		if (lineAdjusted) {
			hlp = nfAmount.format(il.getAdjustmentAmount());
		}
		sbuff =	sbuff + formatString(hlp, 7, true);
		sbuff =	sbuff + formatString("", 1);
		hlp = "";
		if (lineAdjusted) {
			hlp = il.getAdjustmentReason() != null ? il.getAdjustmentReason().getCode() : "";
		}
		sbuff =	sbuff + formatString(hlp, 3);

		sbuff = sbuff + CRLF;

        return sbuff;
	}

	/**
	 * An invoice counts as final only when its status code is "2" and its status type is "IN"; a
	 * null status or status code would throw here.
	 */
	private boolean isFinalInvoice(InvoiceHeader ih) {
		return ih.getStatus().getCode().equals("2") && ih.getStatus().getStatusType().equals("IN");
	}

	private boolean isLineAdjusted(InvoiceLine il) {
		return isFinalInvoice(il.getInvoiceHeader()) && il.getAdjustmentAmount() != 0;
	}

	private boolean isInvoiceAdjusted(InvoiceHeader ih) {
		return isFinalInvoice(ih) && ih.getAdjustmentReason() != null;
	}


	/**
	 * Returns one CRLF for each unused detail slot on the last page. For example, 4 printed lines
	 * give 22 blank lines, 26 give none, and 0 give 26.
	 */
	private String getEmptyLines(int noOfLinesAlreadyPrinted) {
		StringBuilder returnValue = new StringBuilder("");

		for (int k = (noOfLinesAlreadyPrinted + 1); k <= NUMBER_OF_DETAIL_LINES_PER_PAGE; k++) {
			ABSUtil.concatenateStringsToStringBuilder(returnValue, CRLF);
        }
		return returnValue.toString();
	}

	private String formatString(String str, int strLen, boolean rightAlign) {
		return formatString(str, strLen, rightAlign, ' ');
	}

	/**
	 * A null value becomes blank. The value is cut to strLen first, then trimmed, then padded, so
	 * leading or trailing spaces never survive. For example, "  AB" at width 3 is cut to "  A" and
	 * prints as "A  ".
	 */
	private String formatString(String str, int strLen, boolean rightAlign, char filler) {

		String hlp = str;

		if (hlp == null) {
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
		return formatString(str, strLen, false, ' ');
	}

	private String formatString(String str, int strLen, char filler) {
		return formatString(str, strLen, false, filler);
	}

	/**
	 * Negative numbers print as blanks. With truncLeft the rightmost digits are kept, so 123456789
	 * at width 8 becomes "23456789"; without it the leftmost digits are kept.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {

		String hlp = String.valueOf(nr);

		if (nr < 0) {
			hlp = "";
		}

		hlp = hlp.trim();
		if (hlp.length() > strLen) {
			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}

		if (leadZero) {
			hlp = ABSUtil.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
		}

		return hlp;

	}

	/**
	 * Works like formatNumber but on the text of a double, so 2.0 becomes "2.0" and a width cut
	 * can drop the fractional part or the leading digits.
	 */
	private String formatQuantity(double nr, int strLen, boolean leadZero, boolean truncLeft) {

		String hlp = String.valueOf(nr);

		if (nr < 0) {
			hlp = "";
		}

		hlp = hlp.trim();
		if (hlp.length() > strLen) {
			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}

		if (leadZero) {
			hlp = ABSUtil.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
		}

		return hlp;

	}

	/**
	 * Line feeds and carriage returns are removed separately, so by the time the CRLF pattern runs
	 * there is nothing left for it to match.
	 */
	private String removeCrLF(String input) {

		String sbuf = "";

		if (input == null) {
			return "";
		}

		sbuf = input.replaceAll(LF, "");
		sbuf = sbuf.replaceAll(CR, "");
		sbuf = sbuf.replaceAll(CRLF, "");

		return sbuf;
	}

}
