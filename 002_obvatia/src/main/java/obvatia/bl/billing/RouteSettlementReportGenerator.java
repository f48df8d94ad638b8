/*
 * Writes fixed-width text route settlement reports, one report per route control ID, into a single
 * file in the plant's print-jobs folder, then sends that file to print. printRouteSettlement
 * drives the whole run. For each route control it fills the shared alHeader, alFooter and
 * alPriorCashDelays lists, and its detail loop writes invoice rows, calling writeHeader and
 * writeFooter at page breaks. Every output line passes through writeline, which keeps the
 * linesWritten count used to pad each report's last page. fill, fmtNo, fmtNo2 and the date helpers
 * turn values into padded columns whose widths come from col.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection its own instance, so the per-run fields below (header and
 * footer lists, counters, file name) are not shared between callers that hold different instances.
 */
@Service
@Scope(value = "prototype")
public class RouteSettlementReportGenerator implements MethodObject {
	private static final String SP = " ";
	/**
	 * Line terminator that writeline appends to every output line; CR LF is written whatever the
	 * server platform is.
	 */
	public String NEWLINE = "\r\n";

	private static final String TAB = "\t";
	private static final String BLANK = " ";

	/**
	 * Progress reporter wrapping the caller's callback; it stays null when no callback is passed,
	 * and each use below is guarded by a null check.
	 */
	private ProxyCallbackProgressListenerWithLogger proxyPL;

	/**
	 * Alignment codes for fill; the Legal Name column passes the literal 2, which equals RIGHT.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;

	/**
	 * Number of blank lines at the top of each header; it is also the index of the route control
	 * line in alHeader, which writeHeader overwrites with the page number.
	 */
	public int HEADEREMPTYLINES = 6;
	public int FOOTEREMPTYLINES = 2;

	/**
	 * Lines per printed page; the last page of each report is padded with empty lines up to this
	 * count before the footer is written.
	 */
	public int REPORTLINES = 88;
	/**
	 * Invoice rows per page; each row takes two output lines (the row and a blank), so 24 rows
	 * fill 48 lines.
	 */
	public int DATALINES = 24;

	/**
	 * The footer starts with twice this many blank lines, and writeFooter derives the positions of
	 * its masked rows from the same value, so both move together if it changes.
	 */
	public int REPORTDETAILEMPTYLINES = 2;

	// Column widths of the report
	public int col[] = { 7, 7, 7, 7, 7, 2, 5, 1, 2, 9, 4, 4, 4,
			1, 16, 1, 6, 2, 7, 7, 7, 7, 6, 6 };
	private static final String days[] = { "MON", "TUE", "WED", "THU", "FRI",
			"SAT", "SUN" };

	/**
	 * Captured when the instance is created, not when printRouteSettlement runs.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Header lines for the current route control, rebuilt for each report and replayed by
	 * writeHeader on every page.
	 */
	ArrayList alHeader = new ArrayList();
	/**
	 * Footer lines for the current route control; they are written masked on intermediate pages
	 * and in full on the last page.
	 */
	ArrayList alFooter = new ArrayList();
	/**
	 * Prior delayed cash per invoice header, in the same order as the detail rows, read back by
	 * row index in the detail loop.
	 */
	ArrayList alPriorCashDelays = new ArrayList();

	/**
	 * Total lines written by writeline across all reports in the file; its remainder modulo
	 * REPORTLINES gives the position within the current page.
	 */
	int linesWritten = 0;
	int linesReportFooter = 0;
	/**
	 * Incremented only by writeHeader.
	 */
	int pageNumber = 0;

	/**
	 * Set up in printRouteSettlement with 0 fraction digits for fmt and 2 for fmt2; fmtNo and
	 * fmtNo2 rely on that setup.
	 */
	NumberFormat fmt = NumberFormat.getInstance();
	NumberFormat fmt2 = NumberFormat.getInstance();

	IPDRouteControl pdRouteControl;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDInvoiceLine pdInvoiceLine;
	IPDAddress pdAddress;
	IPDPlant pdPlant;
	IPDDepot pdDepot;
	IPDRouteStop pdRouteStop;
	IPDStop pdStop;

	/**
	 * Base name, turned into a temporary per-workstation file name and renamed to the final .TXT
	 * name once all reports are written.
	 */
	String fileName = "ROUTESETTLEMENT";
	/**
	 * Counts finished reports; the file is sent to print only if this is above zero.
	 */
	long reportsPrinted = 0;
	String workstationCode;

	/**
	 * Sorts routeControlIDList in place, so the caller's list order changes and its elements must
	 * be Long values. Any exception in the main try, such as a route control that is not found or
	 * a failed rename, first sets an error message on the progress listener and is then passed to
	 * ExceptionHandlerServer.handle. The finally block closes the streams and ends the progress
	 * process.
	 */
	public void printRouteSettlement(CallbackObject pl,
			ArrayList routeControlIDList,
			boolean paramSortASCOnRouteStop, String dialogCode)
			throws ServerArchipelException {
		fmt.setMinimumFractionDigits(0);
		fmt.setMaximumFractionDigits(0);
		fmt2.setMinimumFractionDigits(2);
		fmt2.setMaximumFractionDigits(2);

		// A session without a workstation uses "localhost" for both the temp file name and the
		// print target.
		workstationCode = null;
		if (session.getWorkstation() == null) {
			workstationCode = "localhost";
		} else
			workstationCode = session.getWorkstation().getCode();
		fileName = ABSUtil.getReportFileNameTemp(fileName, workstationCode);
		reportsPrinted = 0;

		// If the EXPORTCHARSET setting cannot be read, the error is only logged and setting value
		// 0 is used to choose the charset.
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(),
					"EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer
					.handleWithLogOnly(ex,
							"Error getting system setting EXPORTCHARSET");
			chset = 0;
		}

		String charsetName = ABSUtil.getCharsetForSystemSetting(chset);

		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,
					dialogCode, fileName, session, true);
			
		} else {
			proxyPL = null;
		}
		if (proxyPL != null) {
			proxyPL.startProcess();
		}

		Charset asciiCharset = Charset.forName(charsetName);
		// Reports appear in the file in ascending route control ID order.
		Collections.sort(routeControlIDList);
		File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(
				session.getCurrentBusinessUnit().getPlant().getCode()));
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		Calendar cal = Calendar.getInstance();
		Date today = new Date(cal.getTime().getTime());
		String line = "", val = "";
		if (proxyPL != null) {
			// The progress bar counts one unit per route control and is advanced after each
			// report's footer.
			proxyPL.setNoOfUnitsBar(routeControlIDList.size());
		}

		// Collects route controls whose settlement-printed flag is still unset, so only those get
		// the flag written after the file is renamed.
		ArrayList routeControlsNotPrintedYet = new ArrayList();

		try {
			File file = new File(dir, fileName);
			// Opening with append false overwrites any earlier content under the same temp name.
			fos = new FileOutputStream(file.getAbsolutePath(), false);
			osw = new OutputStreamWriter(fos, asciiCharset);

			long routeControlID = -1;
			int cou = 0;
			for (int reportNo = 0; reportNo < routeControlIDList.size(); reportNo++) {
				routeControlID = (Long) (routeControlIDList.get(reportNo));
				RouteControl rc = new RouteControl(routeControlID);
				// A missing route control is logged and rethrown, which ends the whole run through
				// the outer catch; the reports already written stay in the temp file, which is not
				// renamed.
				try {
					pdRouteControl.load(rc);
				} catch (NoDataFoundException e) {
					ExceptionHandlerServer
							.addToLogOnly("RouteControl  "
									+ routeControlID
									+ " "
									+ "Not Found");
					throw e;
				}
				if (!rc.isRouteSettlementPrinted()) {
					routeControlsNotPrintedYet.add(rc);
				}
				cou++;
				if (proxyPL != null) {
					proxyPL.setMessage("Printing Route "
							+ ABSUtil.LeftPad(String.valueOf(
									rc.getRoute().getRouteNumber()), 9, ' ')
							+ "," + " " + rc.getDrivingDate());

				}
				// hasDepotCode decides whether the header gets the depot code or three blanks.
				boolean hasDepotCode = false;
				pdPlant.loadInfo(rc.getPlant());
				if (rc.getRoute().getDepot() != null) // Depot can be null
				{
					pdDepot.loadInfo(rc.getRoute().getDepot());
					hasDepotCode = true;
				}

				// Header
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("routeControl",
						1, Long.valueOf(routeControlID),
						9);
				// Loads the invoice headers for this route control; their order here is the order
				// of the detail rows and of alPriorCashDelays.
				ArrayList lines = pdInvoiceHeader.getCollection(sc, "routeStop",
						paramSortASCOnRouteStop, "deltocustomernumber", true,
						true);

				// Both address branches add two lines, so the header is HEADEREMPTYLINES blanks,
				// the route control line, two address lines and two blanks: 11 lines with the
				// defaults.
				alHeader.clear();
				for (int i = 0; i < HEADEREMPTYLINES; i++) {
					alHeader.add("");
				}
				// Write ROUTE CONTROL
				line = ABSUtil.LeftPad(getDateFormatted2(rc.getDrivingDate()),
						8, ' ')
						+ fill(1);
				line += fill(rc.getPlant().getCode(), 3, LEFT) + fill(1);
				line += (hasDepotCode) ? fill(rc.getRoute().getDepot()
						.getCode(), 3, LEFT) : fill(3);
				line += fill(1)
						+ fill("" + rc.getRoute().getRouteNumber(), 4, RIGHT);

				// The route control line is normally 21 characters so far (8+1+3+1+3+1+4); padding
				// to the sum of col[0..5] minus 1, that is 37 - 1 = 36, starts the plant name at
				// position 36.
				int colDiff = -line.length();
				int j = 0;
				for (j = 0; j < 6; j++) {
					colDiff += col[j];
				}
				colDiff -= 1;
				line += fill(colDiff);
				line += rc.getPlant().getName();

				// Pads to the sum of col[0..21], which is 120, so today's date starts at position
				// 120; if the plant name already runs past that point, fill gets a negative count
				// and adds nothing.
				colDiff = -line.length();
		
				for (j = 0; j < 22; j++) {
					colDiff += col[j];
				}

				line += fill(colDiff) + getDateFormatted(today);
				alHeader.add(line);
				if (rc.getPlant().getAddress() != null) {
					line = "";
					// Address lines are indented to position 36, like the plant name.
					colDiff = -1;
					for (j = 0; j < 6; j++) {
						colDiff += col[j];
					}
					pdAddress.loadInfo(rc.getPlant().getAddress());
					line += fill(colDiff);
					String s = rc.getPlant().getAddress().getStreet();
					if (s == null) {
						s = "";
					}
					line += s + SP;
					s = rc.getPlant().getAddress().getStreet2();
					if (s == null) {
						s = "";
					}
					line += s;
					alHeader.add(line);

					line = "";

					line += fill(colDiff)
							+ rc.getPlant().getAddress().getCity() + SP;
					s = rc.getPlant().getAddress().getState();
					if (s == null) {
						s = "";
					}

					line += s;
					line += SP
							+ ((rc.getPlant().getAddress().getZipCode() != null) ? rc
									.getPlant().getAddress().getZipCode()
									: "");
					alHeader.add(line);
				} else {
					alHeader.add("");
					alHeader.add("");
				}
				alHeader.add("");
				alHeader.add("");
				writeHeader(osw);
				// Write Header End
				// Footer
				alFooter.clear();
				// The footer begins with 2 * REPORTDETAILEMPTYLINES blanks plus one more, which
				// puts the totals line at 1-based row 6, the row that writeFooter masks.
				for (int i = 0; i < REPORTDETAILEMPTYLINES; i++) {
					alFooter.add("");
					alFooter.add("");
				}

				alFooter.add("");

				line = "";

				// Amounts are multiplied by 100 and printed with no fraction digits, so 12.34
				// becomes "1234"; here a zero is printed rather than blanked.
				line += ABSUtil.LeftPad(fmtNo(rc.getTotalChargePreBilled() * 100, false),
						col[0], ' '); // Total Charge
				// Variance, actual and undelivered totals appear only when the settlement status
				// is 3; otherwise their columns stay blank but keep their width.
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalChargeMinusAdj() * 100, true);
				line += ABSUtil.LeftPad(val, col[1], ' '); // Variance
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalChargePlusAdj() * 100, true);
				line += ABSUtil.LeftPad(val, col[2], ' '); // Actual Charge
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalChargeUndelivered() * 100, true);
				line += ABSUtil.LeftPad(val, col[3], ' '); // Undelivered Charge
				StringBuilder sb = new StringBuilder(line);

				// Blanks over col[4..10] bring the line to position 58, where travel and service
				// minutes start, as in the detail rows.
				for (j = 4; j < 11; j++) {
					sb.append(fill(col[j]));
				}

				line = sb.toString();

				// -1 means no minutes were found yet, and the first real value replaces it. Stops
				// with 5 and 7 travel minutes total 12, and a route with no route stops prints
				// blanks.
				int totServMin = -1;
				int totTravMin = -1;

				alPriorCashDelays.clear();
				double totalCashPriorDelay = 0, priorCashDelay = 0;
				// This pass sums delayed cash and minutes over all invoice headers before any
				// detail row is written, because the footer must be complete before the first page
				// break.
				for (int i1 = 0; i1 < lines.size(); i1++) {
					InvoiceHeader ih = null;
					ih = (InvoiceHeader) lines.get(i1);
					// The same criteria object is reused, with its conditions reset and rebuilt
					// for each invoice header.
					sc.resetConditions();
					sc.addCondition("invoiceHeader",
							1, Long.valueOf(ih.getID()),
							9);
					sc.addCondition("extend",
							1, "N",
							9);
					sc.addCondition("invoiceLineType_id",
							1, Integer.valueOf(14),
							9);
					// Sum of the header's invoice lines with extend "N" and line type 14; the
					// value is kept for the header's detail row and also added to the footer
					// total.
					priorCashDelay = pdInvoiceLine.getSumOfInvoiceLineAmounts(sc);
					alPriorCashDelays.add(Double.valueOf(priorCashDelay));
					totalCashPriorDelay += priorCashDelay;

					int servMin = -1;
					int travMin = -1;
					if (ih != null && ih.getStop() != null) {
						pdStop.loadInfo(ih.getStop());
						if (ih.getStop().getRouteStop() != null) {
							pdRouteStop.loadInfo(ih.getStop().getRouteStop());
							servMin = ih.getStop().getRouteStop()
									.getServiceMinutes();
							travMin = ih.getStop().getRouteStop()
									.getTravelMinutes();
						}
					}
					if (servMin != -1)
						totServMin = servMin
								+ (totServMin == -1 ? 0 : totServMin);
					if (travMin != -1)
						totTravMin = travMin
								+ (totTravMin == -1 ? 0 : totTravMin);
				}
				if (totTravMin == -1)
					val = "";
				else
					val = fmtNo(totTravMin, false);
				// Travel gets one column less and the gap after service gets one more, so the
				// total width of col[11..13] is unchanged.
				line += fill(val, col[11] - 1, LEFT);
				if (totServMin == -1)
					val = "";
				else
					val = fmtNo(totServMin, false);
				line += fill(val, col[12], LEFT);
				line += fill(col[13] + 1);
				for (j = 14; j < 17; j++) {
					line += fill(col[j]);
				}

				// Total COD spans col[17] plus col[18], from position 90 to 98; the later COD
				// total rows use the same span.
				line += ABSUtil.LeftPad(fmtNo(rc.getTotalCodPreBilled() * 100, false),
						col[17] + col[18], ' '); // Total COD
				for (j = 19; j < 23; j++) {
					line += fill(col[j]);
				}
				// The delayed total lands at position 126, in the last column.
				line += ABSUtil.LeftPad(fmtNo(totalCashPriorDelay * 100, false),
						col[23], ' '); // Delayed
				alFooter.add(line);
				alFooter.add("");
				// 3
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCodMinusAdj() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // VARIANCE
																		// COD
				alFooter.add(line);
				alFooter.add("");

				// 4
				line = "";
				for (j = 0; j < 2; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo2(rc.getTotalChargePayThisAmnt(),  true);
				// The charge paid amount uses fmtNo2 on the unscaled value, so 12.5 prints as
				// "12.50" in a locale with a period separator. Its span is one narrower, ending at
				// 27, and the following space restores position 28 so Actual COD still lands at
				// 90.
				line += ABSUtil.LeftPad(val, col[2] + col[3] - 1, ' '); // Actual
																		// Charge
																		// -
																		// ACC
																		// -
																		// Collected
				line += SP;
				for (j = 4; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCodPlusAdj() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Actual
																		// COD
				alFooter.add(line);
				alFooter.add("");

				// 5
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCodUndelivered() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Undelivered
																		// COD
				alFooter.add(line);
				alFooter.add("");

				// 6
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCodPayThisAmnt() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // ACC
																		// Collected
																		// COD
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo2(rc.getTotalChargePayThisAmnt() + rc.getTotalCodPayThisAmnt(),  true);
				// The Collected Piece total is the sum of the charge and COD paid-this amounts. It
				// is formatted by fmtNo2 without scaling by 100 and placed in 12 characters after
				// the Actual COD span.
				line += fill(val, 12, LEFT);    // Collected Piece
				alFooter.add(line);
				alFooter.add("");

				// 7
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCodDelayed() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Delayed
																		// COD
				alFooter.add(line);
				alFooter.add("");

				// 8
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalCashCollected() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Collected
																		// Cash
																		// Amount
				alFooter.add(line);
				alFooter.add("");

				// 9
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getVoucherAmount() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Total
																		// Authorized
																		// Vouchers
				alFooter.add(line);
				alFooter.add("");

				// 10
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getOverageAmount() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Overage
																		// Deduction
				alFooter.add(line);
				alFooter.add("");

				// 11
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo(rc.getTotalChargeCollections() * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Total
																		// Accounts
																		// Collected
																		// Piece
				alFooter.add(line);
				alFooter.add("");
				alFooter.add("");

				// 14
				line = "";
				for (j = 0; j < 17; j++) {
					line += fill(col[j]);
				}
				// The turnin total is collections plus overage plus cash collected minus vouchers:
				// 100 + 5 + 20 - 10 = 115, printed as "11500".
				if (rc.getSettlementstatus() != 3)
					val = "";
				else
					val = fmtNo((rc.getTotalChargeCollections() + rc.getOverageAmount()
						+ rc.getTotalCashCollected() - rc.getVoucherAmount()) * 100, true);
				line += ABSUtil.LeftPad(val, col[17] + col[18], ' '); // Total
																		// Accounts
																		// Collected
																		// Turnin
				alFooter.add(line);
				for (int hu = 0; hu < FOOTEREMPTYLINES; hu++) {
					alFooter.add("");
				}
				// The footer is 29 lines with the defaults; this many lines are reserved at the
				// end of the last page.
				linesReportFooter = alFooter.size();
			

				// Detail ----------------------------------------------------------------------------------
				for (int row = 0; (lines == null) || row < lines.size(); row++) {
					if (row > 0 && (row / DATALINES * DATALINES) == row) {
						writeFooter(osw, false);
						writeHeader(osw);
					}
					InvoiceHeader ih = null;
					if (line != null) {
						ih = (InvoiceHeader) lines.get(row);
					}
					if (ih != null) {
						line = "";
						// colno walks col in order, so each column below takes the next width;
						// adding or removing a column shifts every later one.
						int colno = 0;
						// Rows with collection type 1 show their amounts in the COD columns on the
						// right; other rows use the charge columns on the left.
						if (ih.getRealCollectionType() == 1)
							val = "";
						else
							val = fmtNo(ih.getPreBilledAmount() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' ');

						if (ih.getRealCollectionType() == 1
								|| rc.getSettlementstatus() != 3)
							val = "";
						else
							val = fmtNo(ih.getTotalMinusAdjustment() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' ');

						if (ih.getRealCollectionType() == 1
								|| rc.getSettlementstatus() != 3)
							val = "";
						else
							val = fmtNo(ih.getTotalPlusAdjustment() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' ');

						// Undelivered shows the pre-billed amount only for rows with an adjustment
						// reason, and only when the settlement status is 3.
						if (ih.getAdjustmentReason() == null
								|| ih.getRealCollectionType() == 1
								|| rc.getSettlementstatus() != 3)
							val = "";
						else
							val = fmtNo(ih.getPreBilledAmount() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' ');

						if (ih.getRealCollectionType() == 1
								|| rc.getSettlementstatus() != 3)
							val = "";
						else
							val = fmtNo(ih.getCashCollected() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' ');

						line += fill(col[colno++]);
						line += fill(col[colno++]);
						line += fill(col[colno++]);
						line += fill(col[colno++]);

						if (ih.getCustomer() == null)
							val = "";
						else
							val = fmtNo(ih.getCustomer().getNumber(), false);
						// The customer number fills col[9], starting at position 45.
						line += fill(val, col[colno++], LEFT);
						// Sequence
						line += fill(fmtNo(
								ih.getRouteStop().getStopNumber(), false),
								col[colno++], CENTER);

						int servMin = -1;
						int travMin = -1;
						if (ih.getStop() != null) {
							pdStop.loadInfo(ih.getStop());
							if (ih.getStop().getRouteStop() != null) {
								pdRouteStop.loadInfo(ih.getStop()
										.getRouteStop());
								servMin = ih.getStop().getRouteStop()
										.getServiceMinutes();
								travMin = ih.getStop().getRouteStop()
										.getTravelMinutes();
							}
						}
						if (travMin == -1)
							val = "";
						else
							val = fmtNo(travMin, false);
						line += fill(val, col[colno++] - 1, LEFT);
						if (servMin == -1)
							val = "";
						else
							val = fmtNo(servMin, false);
						line += fill(val, col[colno++], LEFT);							// Service
						line += fill(col[colno++] + 1);
						if (ih.getCustomer() == null)
							val = "";
						else
							val = ih.getCustomer().getLegalName();
						line += fill(val, col[colno++], 2);						// Legal Name
						line += fill(col[colno++]);
						NumberFormat nf0 = NumberFormat.getIntegerInstance();
						nf0.setGroupingUsed(false);
						// The invoice number is printed without grouping and cut to its last 6
						// digits, so 1234567 prints as "234567".
						String hlp = nf0.format(ih.getInvoiceNumber());
						if (hlp.length() > 6)
							hlp = hlp.substring(hlp.length() - 6, hlp.length());
						line += fill(hlp, col[colno++], LEFT);					// Invoice
						line += fill(col[colno++]);

						if (ih.getRealCollectionType() != 1)
							val = "";
						else
							val = fmtNo(ih.getPreBilledAmount() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // Cod

						if (ih.getRealCollectionType() == 1
								&& rc.getSettlementstatus() == 3)
							val = fmtNo(ih.getTotalMinusAdjustment() * 100);
						else
							val = "";
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // Cod
																			// Variance

						if (ih.getRealCollectionType() == 1
								&& rc.getSettlementstatus() == 3)
							val = fmtNo(ih.getTotalPlusAdjustment() * 100);
						else
							val = "";
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // Collected
																			// Cod

						if (ih.getAdjustmentReason() == null
								|| ih.getRealCollectionType() != 1
								|| rc.getSettlementstatus() != 3)
							val = "";
						else
							val = fmtNo(ih.getPreBilledAmount() * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // COD
																			// Undelivered

						if (ih.getRealCollectionType() == 1
								&& rc.getSettlementstatus() == 3)
							val = fmtNo((ih.getPayThisAmount() - ih
									.getCashCollected()) * 100);
						else
							val = "";
						// Actual collected is the pay-this amount minus cash collected, scaled by
						// 100: 50 - 20 gives "3000".
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // Actual
																			// Collected

						priorCashDelay = (Double) alPriorCashDelays.get(row);
						// Delayed cash comes from the first pass by the same row index, so the
						// order of lines must match between the two loops.
						val = fmtNo(priorCashDelay * 100);
						line += ABSUtil.LeftPad(val, col[colno++], ' '); // Total
																			// Cod
																			// Delayed

						writeline(osw, line);
						writeline(osw, "");
					}
				}

				// Footer
				int linesWrittenCurrentReport = linesWritten - (linesWritten / REPORTLINES * REPORTLINES);
				
				// Pads the last page so the footer ends on the page boundary. With 11 header
				// lines, 10 rows (20 lines) and a 29-line footer, 88 - (29 + 31) = 28 empty lines
				// are written, provided linesWritten was a multiple of REPORTLINES when this
				// report began; a negative count writes nothing.
				writeEmptyLines(osw, (REPORTLINES - (linesReportFooter + linesWrittenCurrentReport)));
				writeFooter(osw, true);
				reportsPrinted++;
				if (proxyPL != null)
					proxyPL.incrementBar();
			}// end for reportControl

			// The streams are closed and nulled here so the finally block does not close them a
			// second time.
			osw.flush();
			alHeader.clear();
			alFooter.clear();
			alPriorCashDelays.clear();
			if (osw != null) {
				osw.close();
				osw = null;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}

			if (proxyPL != null ) {
				String msgTotal="Total Route Settlement Printed: " + ABSUtil.LeftPad(String.valueOf(cou), 12, ' ');
				proxyPL.setMessage(msgTotal);
			}
			// The file gets its final name only after every report is written, and only then are
			// the printed flags set and the file printed; a failed rename throws before either
			// happens.
			fileName = fileName.replaceAll(".~~~", ".TXT");
			File fdest = new File(dir, fileName);
			if (!file.renameTo(fdest)) {
				throw new Exception("Could not rename report file to " + fdest.getAbsolutePath());
			}

			// Update Route Settlement printed flags
			Iterator it = routeControlsNotPrintedYet.iterator();
			while (it.hasNext()) {
				RouteControl rc = (RouteControl) it.next();
				// Marks each route control that was unprinted at load time as printed.
				pdRouteControl.updateColumn("ROUTECONTROL",
						"ROUTESETTLEMENTPRINTED", rc.getID(), "Y");
			}

			if (reportsPrinted > 0) {
				ABSUtil
						.printAsciiFile(ExceptionHandlerServer.getErrorLog(),
								workstationCode, "ROUTESETTLEMENT", fileName,
								session.getCurrentBusinessUnit().getPlant().getCode());
			}
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("Error " + ex.getMessage());
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null)
					fos.close();
			} catch (Exception logex) {
				ExceptionHandlerServer.handle(logex);
			}
			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}

	/**
	 * Writes a copy of alHeader with the page number placed into characters 21 to 24 of the route
	 * control line, the blank gap after the route number, so alHeader itself keeps its template
	 * line. The number is centered in 4 characters, so page 7 becomes "  7 ". pageNumber is
	 * incremented here only, so numbering continues across the route controls written by one
	 * instance.
	 */
	private void writeHeader(OutputStreamWriter osw) throws Exception {
		int i = 0;
		int colPageNo = 4;
		pageNumber++;
		ArrayList al = new ArrayList();
		for (i = 0; i < alHeader.size(); i++) {
			al.add(alHeader.get(i));
		}
		String s = (String) alHeader.get(HEADEREMPTYLINES);
		// Page number is written centered into the route control line
		int firstCols = 21;
		int lastCols = firstCols + colPageNo;
		s = s.substring(0, firstCols) + fill("" + pageNumber, colPageNo, CENTER)
				+ s.substring(lastCols);
		al.set(HEADEREMPTYLINES, s);
		write(osw, al);
	}

	/**
	 * On the last page alFooter is written as it is. On earlier pages two value spans are
	 * overwritten with a mask that ABSUtil.rightPad builds from blanks and '*', hiding those
	 * totals until the final page. The masked spans are the Total COD row (1-based row 6,
	 * positions 90 to 98) and the charge paid row (row 10, positions 14 to 26). Both row numbers
	 * are derived from REPORTDETAILEMPTYLINES the same way the footer is built.
	 */
	private void writeFooter(OutputStreamWriter osw, boolean finalPage)
			throws Exception {
		if (finalPage) {
			write(osw, alFooter);
		} else {
			ArrayList al = new ArrayList(alFooter.size());
			int totalCodPrebilled = REPORTDETAILEMPTYLINES*2+2;
			int totalChargePayThisAmount = totalCodPrebilled + 4;
			for (int row=1;row <= alFooter.size();row++) {
				String rowData = (String)alFooter.get(row-1);
				if (row == totalCodPrebilled) {
					int cols = 0;
					for(int i = 0; i < 17; i++)
						cols += col[i];
					String rowDataBefore = rowData.substring(0, cols);
					cols += col[17] + col[18];
					String rowDataAfter = rowData.substring(cols, rowData.length());
					al.add(rowDataBefore + ABSUtil.rightPad(fill(2), col[17] + col[18], '*') + rowDataAfter);
				} else if (row == totalChargePayThisAmount) {
					int cols = 0;
					for(int i = 0; i < 2; i++)
						cols += col[i];
					String rowDataBefore = rowData.substring(0, cols);
					cols += col[2] + col[3] - 1;
					String rowDataAfter = rowData.substring(cols, rowData.length());
					al.add(rowDataBefore + ABSUtil.rightPad(fill(4), col[2] + col[3] - 1, '*') + rowDataAfter);
				} else
					al.add(rowData);
			}
			write(osw, al);			
		}
	}

	/**
	 * Routes every line through writeline so that linesWritten stays accurate.
	 */
	private void write(OutputStreamWriter osw, ArrayList al) throws Exception {
		for (int i = 0; i < al.size(); i++) {
			String line = (String) al.get(i);
			writeline(osw, line);
		}
	}

	/**
	 * A zero or negative count returns an empty string, which callers rely on when a computed gap
	 * goes negative.
	 */
	public String fill(int no) {
		StringBuilder s = new StringBuilder("");
		for (int i = 0; i < no; i++) {
			s.append(BLANK);
		}
		return s.toString();
	}

	public String fill(String val, int col) {
		return fill(val, col, LEFT);
	}

	/**
	 * Trims val and cuts it to col characters, then pads according to pos: LEFT uses
	 * ABSUtil.LeftPad, RIGHT uses ABSUtil.rightPad, and CENTER puts the odd extra space on the
	 * left. A null val gives col blanks, and an unknown pos returns the trimmed text unpadded.
	 */
	public String fill(String val, int col, int pos) {
		if (val == null) {
			return fill(col);
		}
		String s = "";
		s = val.trim();
		if (s.length() > col) {
			s = s.substring(0, col);
		}
		int spaces = col - s.length();
		switch (pos) {
		case LEFT:
			s = ABSUtil.LeftPad(s, col, ' ');
			break;
		case RIGHT:
			s = ABSUtil.rightPad(s, col, ' ');
			break;
		case CENTER:
			s = fill(spaces - spaces / 2) + s + fill(spaces / 2);
			break;
		}
		return s;
	}

	/**
	 * The only place output lines are written; each call adds one to linesWritten, which the page
	 * padding depends on.
	 */
	public void writeline(OutputStreamWriter osw, String line) throws Exception {
		osw.write(line + NEWLINE);
		this.linesWritten++;
	}

	public void writeEmptyLines(OutputStreamWriter osw, int linesNo)
			throws Exception {
		for (int i = 0; i < linesNo; i++) {
			writeline(osw, "");
		}
	}

	public String fmtNo(double d) {
		return fmtNo(d, true);
	}

	/**
	 * Formats with fmt and strips grouping commas, so 123456 becomes "123456"; a zero gives ""
	 * when suppressIfZero is true. Rounding follows NumberFormat's default half-even mode, so 0.5
	 * becomes "0", which is not suppressed.
	 */
	public String fmtNo(double d, boolean suppressIfZero) {
		if (suppressIfZero && d == 0) {
			return "";
		}
		String s = fmt.format(d);
		s = s.replaceAll(",", "");
		return s;
	}

	public String fmtNo(long n) {
		return fmtNo(n, true);
	}

	/**
	 * Same as the double version but for whole numbers; it is used for minutes, customer numbers
	 * and stop numbers.
	 */
	public String fmtNo(long n, boolean suppressIfZero) {
		if (suppressIfZero && n == 0) {
			return "";
		}
		String s = fmt.format(n);
		s = s.replaceAll(",", "");
		return s;
	}

	public String fmtNo2(double d) {
		return fmtNo2(d, true);
	}

	/**
	 * Uses fmt2's two fixed fraction digits, so 7 becomes "7.00" in a locale with a period
	 * separator; zero is suppressed when asked.
	 */
	public String fmtNo2(double d, boolean suppressIfZero) {
		if (suppressIfZero && d == 0) {
			return "";
		}
		String s = fmt2.format(d);
		s = s.replaceAll(",", "");
		return s;
	}

	/**
	 * Month without a leading zero, two-digit day and four-digit year, separated by slashes; a new
	 * formatter is made on each call.
	 */
	public String getDateFormatted(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("M/dd/yyyy");
		return fmt.format(date);
	}

	/**
	 * Same order with dashes and a two-digit year, at most 8 characters, which the header pads to
	 * 8.
	 */
	public String getDateFormatted2(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("M-dd-yy");
		return fmt.format(date);
	}
}
