/*
 * Writes a batch of soil tickets into one fixed-width text file and then sends that file to
 * printing. printSoilTicket loads each ticket by ID and sorts the tickets by number and each
 * ticket's lines by invoice line number. It loads the route, plant, customer and delivery-scheme
 * data that the header needs through the IPD* fields, then works out how many copies to write.
 * Each copy is a header from getReportHeader followed by pages of product lines from getLine,
 * padded with blank lines to a fixed page size. The file is written under the temporary name set
 * up in the constructor and renamed to .TXT at the end. It is printed only when reportsPrinted
 * shows that at least one copy was written.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance on each lookup, which keeps per-run state
 * such as fileName, reportsPrinted and allDays separate between runs.
 */
@Service
@Scope(value = "prototype")
public class PrintSoilTicketToTextFile implements MethodObject {

	private static final String SP = " ";

	/**
	 * Char used to the end of line.
	 */
	public static final String CRLF = "\r\n"; // = CR+LF
	/**
	 * CR and LF are used on their own, after CRLF, so that route-list instructions end up with no
	 * line breaks of any kind.
	 */
	public static final String CR = "\r";
	public static final String LF = "\n";

	private static final String TAB = "\t";

	private static final String BLANK = " ";

	private ProxyCallbackProgressListenerWithLogger proxyPL;

	public static final int REPORTLINES = 35;

	public static final int HEADERLINES = 13;
	/**
	 * Product lines per page: getLine ends every item with two CRLFs, so a full data area is 22
	 * text lines. With the 13-line header and 1 footer line, a copy page is 36 lines.
	 */
	public static final int DATALINES = 11;

	public static final int FOOTERLINES = 1;

	/**
	 * Captured when the instance is created, so every later call works with the session that was
	 * current at construction time.
	 */
	private Session session = AppServer.getCurrentSession();

	IPDSoilTicket pdSoilTicket;
	IPDProduct pdProduct;
	IPDSizeDefinition pdSizeDefinition;
	IPDRouteControl pdRouteControl;
	IPDRoute pdRoute;
	IPDRouteStop pdRouteStop;
	IPDBusinessUnit pdBusinessUnit;
	IPDStop pdStop;
	IPDPlant pdPlant;
	IPDDepot pdDepot;
	IPDCustomer pdCustomer;
	IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	IPDAddress pdAddress;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDInvoiceLine pdInvoiceLine;
	IPDDay pdDay;

	/**
	 * Replaced in the constructor by a temporary per-workstation name. After writing, ".~~~" is
	 * swapped for ".TXT" to give the final name.
	 */
	String fileName = "SOILTICKET";
	/**
	 * Counts copies written, not tickets. It is reset at the start of each run and decides whether
	 * the file is sent to the printer.
	 */
	int reportsPrinted = 0;

	/**
	 * Reads the plant settings used by every run. A failed EXPORTCHARSET read falls back to value
	 * 0, and a failed PRINTBATCHPATH read falls back to null. SPLITSOILTICKETS is read outside any
	 * try, so an exception from that read leaves the constructor.
	 */
	public PrintSoilTicketToTextFile() throws ServerArchipelException {

		String ws = null;
		if (session.getWorkstation() == null) {
			ws = "localhost";
		} else {
			ws = session.getWorkstation().getCode();
		}

		fileName = ABSUtil.getReportFileNameTemp(fileName, ws);

		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);

		splitSoilTickets = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
				"SPLITSOILTICKETS");
		
		try {
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"PRINTBATCHPATH");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
			printBatchPath = null;
		}

	}

	/**
	 * Although these fields are declared below the constructor, Java runs their initializers
	 * before the constructor body, so the values the constructor assigns are not overwritten.
	 */
	protected String charsetName = "";

	boolean splitSoilTickets = false;
	
	/**
	 * Day definitions, loaded once per run before the ticket loop and searched by getDayCode for
	 * each header.
	 */
	private ArrayList allDays;
	
	private String printBatchPath = null;

	/**
	 * pl may be null, in which case no progress is reported; soilTicketIDList must hold Long
	 * values. Exceptions inside the try are logged and reported to the progress listener, and the
	 * method then returns normally. Charset.forName runs before the try, so a bad charset name
	 * reaches the caller without the finally block running.
	 */
	public void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long languageID, String dialogCode)
			throws ServerArchipelException {

		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, fileName, session, true);
		} else {
			proxyPL = null;
		}

		if (proxyPL != null) {
			proxyPL.startProcess();
		}

		Charset asciiCharset = Charset.forName(charsetName);

		Language language = new Language(languageID);

		File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;

		String reportHeader;

		ArrayList soilTicketList = null;

		reportsPrinted = 0;

		try {

			// The stream is opened with append set to false, so a leftover file with the same
			// temporary name is overwritten.
			File file = new File(dir, fileName);

			fos = new FileOutputStream(file.getAbsolutePath(), false);

			osw = new OutputStreamWriter(fos, asciiCharset);

			long soilTicketID;

			soilTicketList = new ArrayList();

			// IDs of zero or less are skipped. An ID that cannot be loaded is logged and its
			// exception rethrown, which aborts the whole run before the rename and the print.
			for (int i = 0; i < soilTicketIDList.size(); i++) {
				soilTicketID = ((Long) soilTicketIDList.get(i)).longValue();
				if (soilTicketID > 0) {
					SoilTicket st = new SoilTicket(soilTicketID);
					try {
						pdSoilTicket.load(st);
					} catch (NoDataFoundException e) {
						ExceptionHandlerServer.addToLogOnly("Soil Ticket " + soilTicketID + " " + "Not Found");
						throw e;
					}
					soilTicketList.add(st);
				}
			}

			// The bar gets one unit per loaded ticket. Each ticket increments it exactly once,
			// whether it is skipped for having zero copies or printed.
			if (proxyPL != null) {
				proxyPL.setNoOfUnitsBar(soilTicketList.size());
			}
			Collections.sort(soilTicketList, new ComparatorSoilTickets());

			// Counts every sorted ticket, including those skipped for zero copies, and is shown in
			// the final total message.
			int cou = 0;

			allDays = pdDay.getCollection(null);
			
			for (int reportNo = 0; reportNo < soilTicketList.size(); reportNo++) {
				SoilTicket st = (SoilTicket) soilTicketList.get(reportNo);
				cou++;

				if (proxyPL != null) {
					proxyPL.setMessage("Printing Soil Ticket: "
							+ ABSUtil.LeftPad(String.valueOf(st.getSoilTicketNumber()), 12, ' '));
				}

				ArrayList soilTicketsLines = st.getAllSoilTicketsLines();
				Collections.sort(soilTicketsLines, new ComparatorSoilTicketsLines());

				// These loads fill in the route, depot, plant and customer objects that
				// getReportHeader reads. Where a reference is null, the matching header fields are
				// left blank.
				if (st.getRouteControl() != null) {
					pdRouteControl.loadInfo(st.getRouteControl());
					pdRoute.loadInfo(st.getRouteControl().getRoute());
					if (st.getRouteControl().getRoute().getDepot() != null) {
						pdDepot.loadInfo(st.getRouteControl().getRoute().getDepot());
					}
				}

				if (st.getProcessBusinessUnit() != null) {
					pdBusinessUnit.loadInfo(st.getProcessBusinessUnit());
					pdPlant.loadInfo(st.getProcessBusinessUnit().getPlant());
				}

				if (st.getCustomer() != null) {
					pdCustomer.loadInfo(st.getCustomer());
					pdAddress.loadInfo(st.getCustomer().getVisitAddress());
					// The delivery schemes are attached to the customer here so that
					// getCustomerDeliveryScheme can pick one later.
					st.getCustomer().setAllDeliverySchemes(pdCustomerDeliveryScheme.loadAllInfo(st.getCustomer().getID()));
				}

				int numberOfSoilTickets = 0;
				// With splitting on, the copy count comes from the ticket. Otherwise it comes from
				// the route stop found by customer, route and stop number. A missing route control
				// or customer, or no matching stop, leaves the count at 0 and the ticket is
				// skipped.
				if (splitSoilTickets) {
					numberOfSoilTickets = pdSoilTicket.getNoOfCopiesToPrint(st.getID());
				} else {
					RouteStop rs = null;
					if ((st.getRouteControl() != null) && (st.getCustomer() != null)) {
						long routeStopID = 0;
						try {
							routeStopID = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "CUSTOMER_ID",
									st.getCustomer().getID(), "ROUTE_ID", st.getRouteControl().getRoute().getID(), "STOPNUMBER",
									st.getRouteStopNumber());
							rs = new RouteStop(routeStopID);
							pdRouteStop.loadInfo(rs);
							numberOfSoilTickets = rs.getSoilTickets();
						} catch (ExhaustedResultSetException e) {

						}
					}
				}

				if (numberOfSoilTickets == 0) {
					if (proxyPL != null) {
						proxyPL.incrementBar();
					}
				} else {// if Number of SoilTickets=0, just skip this Soil
						// Ticket!!!
					String routeListInstructions = "";

					if (st.getStop() != null) {
						try {
							pdStop.loadInfo(st.getStop());
							if (st.getStop() != null) {
								routeListInstructions = st.getStop().getRouteListInstructions();
							}
							if (routeListInstructions == null) {
								routeListInstructions = "";
							}
						} catch (ExhaustedResultSetException e) {

						}
					}
					// The instructions must fit on a single header line. Removing CRLF first and
					// then any lone CR or LF leaves no line breaks; formatString later cuts the
					// text to 65 characters.
					routeListInstructions = routeListInstructions.replaceAll(CRLF, "");
					routeListInstructions = routeListInstructions.replaceAll(CR, "");
					routeListInstructions = routeListInstructions.replaceAll(LF, "");

					pdInvoiceHeader.getInvoiceHeaderByNumber(st.getInvoiceNumber());
					String customerDeliverySchemeCode = "";
					customerDeliverySchemeCode = getCustomerDeliveryScheme(st.getCustomer());

					reportHeader = "";

					int soilTicketNoBag = 0;
					// Copies are numbered from 1, and the number goes into the copy field of each
					// copy's header.
					for (soilTicketNoBag = 1; soilTicketNoBag <= numberOfSoilTickets; soilTicketNoBag++) {
						
						reportHeader = getReportHeader(st, soilTicketNoBag, routeListInstructions, customerDeliverySchemeCode);

						int linesPrinted = 0;

						String prodCode, prodDesc, sizeCode;
						Iterator it = soilTicketsLines.iterator();
						while (it.hasNext()) {
							SoilTicketLine sline = (SoilTicketLine) it.next();

							// A header starts the first page and every page that follows 11
							// written lines, and each later header is preceded by a footer line.
							// For example, 25 lines give header, 11, footer, header, 11, footer,
							// header, 3.
							if ((linesPrinted == DATALINES) || (linesPrinted == 0)) {
								if (linesPrinted == DATALINES) {
									osw.write(getEmptyLines(FOOTERLINES));
								}

								osw.write(reportHeader);

								linesPrinted = 0;
							}

							prodCode = "";
							prodDesc = "";
							sizeCode = "";
							if (sline.getProduct() != null) {
								pdProduct.loadInfo(sline.getProduct());
								prodCode = sline.getProduct().getCode();
								if (sline.getProduct().getDescription(language) != null
										&& sline.getProduct().getDescription(language).getDescription() != null) {
									prodDesc = sline.getProduct().getDescription(language).getDescription().trim();
								}
								if (sline.getSizeDefinition() != null) {
									pdSizeDefinition.loadInfo(sline.getSizeDefinition());
									sizeCode = sline.getSizeDefinition().getCode();
								}
							}

							int invLineNr = sline.getInvoiceLineNumber();
							int inventoryQty = sline.getInventory();
							// The delivery quantity is a double, but getLine casts it to long, so
							// 3.9 prints as 3.
							double delQty = pdInvoiceLine.getDeliveryQtyForSoilTicketLine(sline.getID());

							osw.write(getLine(prodCode, prodDesc, sizeCode, inventoryQty, delQty, invLineNr));
							linesPrinted++;
						}

						// Required Number of Empty lines to fill the page
						if (linesPrinted < DATALINES) {
							// Each missing item counts as two text lines: with 3 lines on the last
							// page, 2*(11-3)=16 blank lines follow. With no lines at all, the loop
							// above never writes a header, so the copy is 22 blank lines plus the
							// footer.
							osw.write(getEmptyLines(2 * (DATALINES - linesPrinted)));
						}

						osw.write(getEmptyLines(FOOTERLINES));

						reportsPrinted++;

					}

					if (proxyPL != null) {
						proxyPL.incrementBar();
					}
				}

			}

			// The streams are closed and nulled before the rename so that the file is complete and
			// the finally block does not close them again.
			if (osw != null) {
				osw.close();
				osw = null;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}

			if (proxyPL != null) {
				String msgTotal = "Total Soil Tickets printed: " + ABSUtil.LeftPad(String.valueOf(cou), 12, ' ');
				proxyPL.setMessage(msgTotal);
			}

			// replaceAll treats the pattern as a regular expression, so the leading dot matches
			// any single character before the three tildes.
			fileName = fileName.replaceAll(".~~~", ".TXT");
			File fdest = new File(dir, fileName);
			if (!file.renameTo(fdest)) {
				throw new Exception("Could not rename report file to " + fdest.getAbsolutePath());
			}

			if (reportsPrinted > 0) {
				//
				// Fire printing the generated file
				//
				ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath,
						session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode(), "SOILTICKET", fileName,
						session.getCurrentBusinessUnit().getPlant().getCode());
			}

		} catch (ProcessCancelledException pce) {
			ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of Soil Tickets has been canceled by the user!");
			return;
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("Error " + ex.getMessage());
			}

			ExceptionHandlerServer.handle(ex);

			return;
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception logex) {

				ExceptionHandlerServer.handle(logex);

			}

			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}

	}

	/**
	 * Null becomes empty, then the text is cut to strLen, trimmed, and right-padded with spaces.
	 * Because the cut happens before the trim, leading spaces use up width: "  ABCDEF" at width 4
	 * becomes "  AB", then "AB", then "AB  ".
	 */
	private String formatString(String str, int strLen) {
		String hlp = str;

		if (hlp == null) {
			hlp = "";
		}

		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}

		hlp = ABSUtil.rightPad(hlp.trim(), strLen, ' ');

		return hlp;

	}

	/**
	 * A negative number yields an all-blank field. When too long, truncLeft keeps the rightmost
	 * digits: 1234567890 at width 9 gives "234567890", otherwise "123456789". The result is then
	 * left-padded with zeros or spaces.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
		String hlp = String.valueOf(nr);

		if (nr < 0) {
			hlp = "";// empty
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
	 * Builds one 57-character item row of space, code 8, space, description 24, space, size 6,
	 * space, inventory 5, space, delivery 5, space, line number 3, then two CRLFs so that a blank
	 * line follows every item.
	 */
	private String getLine(String prodCode, String prodDesc, String sizeCode, int inventoryQty, double delQty, int invLineNr) {

		String returnValue = "";

		// Particular Line Definition
		returnValue += formatString("", 1);
		returnValue += formatString(prodCode, 8);
		returnValue += formatString("", 1);
		returnValue += formatString(prodDesc, 24);
		returnValue += formatString("", 1);
		returnValue += formatString(sizeCode, 6);
		returnValue += formatString("", 1);
		returnValue += formatNumber(inventoryQty, 5, false, false);
		returnValue += formatString("", 1);
		returnValue += formatNumber((long) delQty, 5, false, false);
		returnValue += formatString("", 1);
		returnValue += formatNumber(invLineNr, 3, false, false);
		returnValue += CRLF;
		returnValue += CRLF;

		return returnValue;

	}

	/**
	 * Produces exactly 13 CRLF-terminated lines, matching HEADERLINES. These are two blank lines,
	 * the route/day/stop/copy/plant/depot/scheme/invoice/date/customer row, two blank lines, name,
	 * street, street2 with the soil ticket number, city/state/zip, a blank line, the 65-character
	 * instructions line and two blank lines.
	 */
	private String getReportHeader(SoilTicket st, int copyNr, String routeListInstructions, String customerDeliverySchemeCode) {

		String returnValue = "";

		returnValue += CRLF; // Blank line
		returnValue += CRLF; // Blank line

		returnValue += formatString("", 1);

		if (st.getRouteControl() != null) {
			returnValue += formatNumber(st.getRouteControl().getRoute().getRouteNumber(), 4, false, false);
		} else {
			returnValue += formatString("", 4);
		}
		returnValue += formatString("", 1);
		// The day field is 5 characters wide: a blank, the 3-character day code for the invoice
		// date's weekday, and another blank.
		returnValue += BLANK + formatString(getDayCode(ABSUtil.getABSDayOfWeek(st.getInvoiceDate())), 3)
				+ BLANK;

		returnValue += formatString("", 1);
		returnValue += formatNumber(st.getRouteStopNumber(), 4, false, false);
		returnValue += formatString("", 1);
		returnValue += formatNumber(copyNr, 9, false, false);
		returnValue += formatString("", 1);

		if (st.getProcessBusinessUnit() != null) {
			returnValue += formatString(st.getProcessBusinessUnit().getPlant().getCode(), 2);
		} else {
			returnValue += formatString("", 2);
		}

		returnValue += formatString("", 1);
		if ((st.getRouteControl() != null) && (st.getRouteControl().getRoute().getDepot() != null)) {
			returnValue += formatString(st.getRouteControl().getRoute().getDepot().getCode(), 4);
		} else {
			returnValue += formatString("", 4);
		}

		returnValue += formatString("", 1);
		returnValue += formatString(customerDeliverySchemeCode, 3);

		returnValue += formatString("", 1);
		returnValue += formatNumber(st.getInvoiceNumber(), 9, false, true);

		returnValue += formatString("", 1);
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy");
		returnValue += formatString(fmt.format(st.getInvoiceDate()), 9);

		returnValue += formatString("", 1);
		if (st.getCustomer() != null) {
			returnValue += formatNumber(st.getCustomer().getNumber(), 10, false, true);
		} else {
			returnValue += formatString("", 10);
		}

		returnValue += CRLF;

		returnValue += CRLF; // Blank line
		returnValue += CRLF; // Blank line

		returnValue += formatString("", 1);

		if (st.getCustomer() != null) {
			returnValue += formatString(st.getCustomer().getName(), 35);
		} else {
			returnValue += formatString("", 35);
		}

		returnValue += CRLF;
		returnValue += formatString("", 1);

		if (st.getCustomer() != null) {
			returnValue += formatString(st.getCustomer().getVisitAddress().getStreet(), 30);
		} else {
			returnValue += formatString("", 30);
		}

		returnValue += CRLF;
		returnValue += formatString("", 1);

		if (st.getCustomer() != null) {
			returnValue += formatString(st.getCustomer().getVisitAddress().getStreet2(), 30);
		} else {
			returnValue += formatString("", 30);
		}

		// Eighteen spaces after the 31-character street2 part place the soil ticket number at the
		// same column in every header.
		returnValue += formatString("", 18);

		returnValue += formatNumber(st.getSoilTicketNumber(), 9, false, true);

		returnValue += CRLF;
		returnValue += formatString("", 1);

		String hlpStr = "";
		// Without a customer, this line holds only the leading space.
		if (st.getCustomer() != null) {
			hlpStr = formatString(st.getCustomer().getVisitAddress().getCity(), 18) + BLANK
					+ formatString(st.getCustomer().getVisitAddress().getState(), 3) + BLANK
					+ formatString(st.getCustomer().getVisitAddress().getZipCode(), 7);
		}
		returnValue += hlpStr;

		returnValue += CRLF;
		returnValue += CRLF; // Blank line

		returnValue += formatString(routeListInstructions, 65);

		returnValue += CRLF;

		returnValue += CRLF; // Blank line
		returnValue += CRLF; // Blank line

		return returnValue;

	}

	/**
	 * Returns the session-language code of the first day whose number matches dayNr. It returns an
	 * empty string when allDays is empty or null, when no day matches, or when the matching day
	 * has no code.
	 */
	private String getDayCode(int dayNr) {

		if (allDays == null || allDays.size() == 0) {
			return "";
		}

		Iterator it = allDays.iterator();
		boolean found = false;
		String str = "";
		while (it.hasNext() && !found) {
			Day d = (Day) it.next();
			if (d.getDayNumber() == dayNr) {
				if (d.getCode(session.getCurrentLanguage()) != null) {
					str = d.getCode(session.getCurrentLanguage()).getDescription();
				}
				found = true;
			}
		}
		return str;
	}

	/**
	 * Returns linesNo CRLF pairs; zero or a negative count gives an empty string.
	 */
	public String getEmptyLines(int linesNo) throws Exception {

		StringBuilder returnValue = new StringBuilder("");

		for (int i = 0; i < linesNo; i++) {
			returnValue.append(CRLF);// Blank line
		}

		return returnValue.toString();
	}

	// sorts soil tickets ascending by soil ticket number
	private static class ComparatorSoilTickets implements Comparator {
		public ComparatorSoilTickets() {
		}

		/**
		 * Uses comparisons rather than subtraction, so any two long numbers order correctly.
		 * Collections.sort is stable, so tickets with equal numbers keep their input order.
		 */
		public int compare(Object obj1, Object obj2) {
			SoilTicket st1 = (SoilTicket) obj1;
			SoilTicket st2 = (SoilTicket) obj2;

			if (st1.getSoilTicketNumber() == st2.getSoilTicketNumber()) {
				return 0;
			} else {
				if (st1.getSoilTicketNumber() < st2.getSoilTicketNumber()) {
					return -1;
				} else {
					return 1;
				}
			}

		}
	}

	// sorts soil ticket lines ascending by invoice line number
	private static class ComparatorSoilTicketsLines implements Comparator {
		public ComparatorSoilTicketsLines() {
		}

		/**
		 * This order sets the print order of items and therefore where page breaks fall.
		 */
		public int compare(Object obj1, Object obj2) {
			SoilTicketLine st1 = (SoilTicketLine) obj1;
			SoilTicketLine st2 = (SoilTicketLine) obj2;

			if (st1.getInvoiceLineNumber() == st2.getInvoiceLineNumber()) {
				return 0;
			} else {
				if (st1.getInvoiceLineNumber() < st2.getInvoiceLineNumber()) {
					return -1;
				} else {
					return 1;
				}
			}

		}
	}

	/**
	 * Returns the code of the scheme with the smallest frequency. With frequencies 3, 1, 1 it
	 * returns the code of the second scheme, because the strict less-than keeps the first of any
	 * tie. A null customer, a null or empty list, or frequencies of 999999 and above give an empty
	 * string, and the header keeps only 3 characters of the code.
	 */
	private String getCustomerDeliveryScheme(Customer c) {

		String minDelSchemeCode = "";

		if (c == null) {
			return minDelSchemeCode;
		}

		ArrayList delSchemes = c.getAllDeliverySchemes();

		if (delSchemes == null) {
			return minDelSchemeCode;
		}

		int minFreq = 999999;

		Iterator it = delSchemes.iterator();
		while (it.hasNext()) {
			CustomerDeliverySchemePerWeek cds = (CustomerDeliverySchemePerWeek) it.next();
			if (cds.getFrequency() < minFreq) {
				minDelSchemeCode = cds.getCode();
				minFreq = cds.getFrequency();
			}
		}

		return minDelSchemeCode;

	}
}
