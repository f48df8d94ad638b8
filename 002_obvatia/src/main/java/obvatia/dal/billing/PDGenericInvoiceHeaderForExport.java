package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.billing.InvoiceExportFile;
import obvatia.bl.session.AppServer;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GenericInvoiceHeaderForExport.
 */
@Repository
public class PDGenericInvoiceHeaderForExport extends PersistenceDelegate<PersistentObject> implements IPDGenericInvoiceHeaderForExport {

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private obvatia.dal.plant.IPDBusinessUnit pdBusinessUnit;

	private InvoiceHeader invoiceHeader(long id) throws ServerArchipelException {
		InvoiceHeader ih = new InvoiceHeader(id);
		pdInvoiceHeader.load(ih);
		return ih;
	}


	// ---------------------------------------------------------------- exports to and imports from outside systems
	// Nothing in the program defines the layout of these outside systems' files, so, as the program's own exports do
	// (obvatia.bl.billing.InvoiceExportFile, obvatia.dal.InterfaceProcedures), each writes or reads the plainest form its
	// callers allow: a header line and a ';'-separated line per record, PREFIX_plantcode_yyyyMMddHHmmss.txt in the folder
	// of the plant setting named at the method; an imported file is renamed to .done once read.

	static final String INVOICE_HEADER = "INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;CUSTOMERNAME;AMOUNTEXCLVAT;AMOUNT";
	/** The invoice fields of INVOICE_HEADER, after the invoice's ID; the query goes on with its own from. */
	static final String INVOICE_FIELDS = "select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, IH.DELTOCUSTOMERNUMBER, IH.DELTOCUSTOMERNAME, "
			+ "IH.TOTALAMOUNTEXCLVAT, IH.PAYTHISAMOUNT ";
	/** The finalized invoices (IN 2) not exported yet under the export name (a parameter). */
	static final String NOT_EXPORTED = "from INVOICEHEADER IH, STATUS ST where ST.STATUS_ID = IH.STATUS_ID and ST.STATUSTYPE = 'IN' and ST.CODE = '2' "
			+ "and not exists (select 1 from INVOICEHEADEREXPORT X where X.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and X.EXPORTNAME = ?) ";
	private static final String AR_HEADER = "TRANSACTIONDATE;INVOICENUMBER;CUSTOMERNUMBER;DEBITCREDIT;AMOUNT;REMARK";
	private static final String AR_FIELDS = "select AT.ARTRANSACTION_ID, AT.ARTRANSACTIONDATE, AT.INVOICENUMBER, C.CUSTOMERNUMBER, AT.DEBITCREDIT, AT.AMOUNT, "
			+ "AT.REMARK from ARTRANSACTION AT left join CUSTOMER C on C.CUSTOMER_ID = AT.BILLTOCUSTOMER_LINK_ID ";
	/** The export status of an AR transaction once written, as the bookkeeping exports set it. */
	private static final int AR_EXPORTED = 2;

	/** The plant with its ID and code. */
	static Plant plant(long plantID) throws ServerArchipelException {
		Plant plant = new Plant(plantID);
		plant.setCode((String) SqlHelper.value("select CODE from PLANT where PLANT_ID = ?", plantID));
		return plant;
	}

	/** The plant of the session's business unit. */
	static Plant sessionPlant() throws ServerArchipelException {
		return plant(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID());
	}

	/** The plant of the job of a process log job part. */
	static Plant plantOfLogPart(long logPartID) throws ServerArchipelException {
		return plant(SqlHelper.queryLong(-1, "select J.PLANT_ID from ABSLOGPROCESSJOBPART P, ABSLOGPROCESSJOB J where J.ABSLOGPROCESSJOB_ID = "
				+ "P.ABSLOGPROCESSJOB_ID and P.ABSLOGPROCESSJOBPART_ID = ?", logPartID));
	}

	/** A new process log job of the dialog at the plant; @return its ID */
	static long logJob(long dialogID, long plantID, long userID) throws ServerArchipelException {
		long id = SqlHelper.queryLong(-1, "select SEQ_ABSLOGPROCESSJOB.NEXTVAL from DUAL");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		SqlHelper.execute("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, DIALOG_ID, PLANT_ID, STARTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
				id, dialogID, plantID, now, userID, now);
		return id;
	}

	/** A new part of the process log job, named after the export; @return its ID */
	static long logPart(long logJobID, String name, long userID) throws ServerArchipelException {
		long id = SqlHelper.queryLong(-1, "select SEQ_ABSLOGPROCESSJOBPART.NEXTVAL from DUAL");
		SqlHelper.execute("insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
				id, logJobID, name, userID, new Timestamp(System.currentTimeMillis()));
		return id;
	}

	/** A line of the process log job part (priority 0 information, 1 error). */
	static void log(long logPartID, int priority, String message, long userID) throws ServerArchipelException {
		if (logPartID > 0)
			SqlHelper.execute("insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (SEQ_ABSLOGPROCESSJOBLINE.NEXTVAL, ?, ?, ?, ?, ?)", logPartID, message, priority, userID, new Timestamp(System.currentTimeMillis()));
	}

	/** The fields of a row from the index on as a ';'-separated line: dates as yyyy-MM-dd, numbers without exponent or trailing zeros, text without separators. */
	static String line(Object[] row, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < row.length; i++) {
			Object o = row[i];
			sb.append(i > from ? ";" : "").append(o == null ? "" : o instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) o)
					: o instanceof java.math.BigDecimal ? ((java.math.BigDecimal) o).stripTrailingZeros().toPlainString()
					: InvoiceExportFile.text(o.toString().trim()));
		}
		return sb.toString();
	}

	/** The lines of the rows (without their first field, the ID). */
	static List<String> lines(List<Object[]> rows) {
		List<String> lines = new ArrayList<String>();
		for (Object[] row : rows)
			lines.add(line(row, 1));
		return lines;
	}

	/** The folder that the plant's setting names (read from the table, as the persistence's exports do), created when missing; fails when it is not set. */
	static File folder(Plant plant, String setting) throws ServerArchipelException {
		Object dir = SqlHelper.value("select VALUE from SYSTEMSETTING where NAME = ? and PLANT_ID = ?", setting, plant.getID());
		if (dir == null || dir.toString().trim().isEmpty())
			throw new ServerArchipelException("System setting " + setting + " (folder) is not set", "");
		File folder = new File(dir.toString().trim());
		folder.mkdirs();
		return folder;
	}

	/** Writes the header and the lines of the rows (without their ID) into a new file of the folder of the plant's setting. */
	static File write(Plant plant, String setting, String prefix, String header, List<Object[]> rows) throws ServerArchipelException {
		return InvoiceExportFile.write(folder(plant, setting), prefix, plant, header, lines(rows));
	}

	/** Writes the invoice rows (INVOICE_FIELDS) into a file of the folder of the plant's setting and marks each invoice exported under the name. */
	File exportInvoices(Plant plant, String setting, String exportName, List<Object[]> invoices) throws ServerArchipelException {
		File file = write(plant, setting, exportName, INVOICE_HEADER, invoices);
		for (Object[] ih : invoices)
			pdInvoiceHeader.markInvoiceExported(((Number) ih[0]).longValue(), exportName);
		return file;
	}

	/**
	 * Writes the AR transactions (AR_FIELDS) with the field in front of each (the period or division) into a file of
	 * FINEXPORTDIRECTORY and sets them exported; @return the message of the export
	 */
	private String exportARTransactions(String prefix, Object first, List<Object[]> transactions) throws ServerArchipelException {
		List<String> lines = new ArrayList<String>();
		for (Object[] at : transactions)
			lines.add(InvoiceExportFile.text(String.valueOf(first)) + ";" + line(at, 1));
		Plant plant = sessionPlant();
		File file = InvoiceExportFile.write(folder(plant, "FINEXPORTDIRECTORY"), prefix, plant, (prefix.equals("EXCHECKER") ? "DIVISION;" : "PERIOD;")
				+ AR_HEADER, lines);
		for (Object[] at : transactions)
			SqlHelper.execute("update ARTRANSACTION set EXPORTSTATUS = ? where ARTRANSACTION_ID = ?", AR_EXPORTED, at[0]);
		return prefix + ": " + transactions.size() + " transactions exported to " + file.getPath();
	}

	/** The result of an export procedure: the status (0 done, 1 failed) under the key, the message under the next key (the error) or the one after. */
	private static Map<Integer, Object> result(int statusKey, int errorKey, int messageKey, Exception error, String message) {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		map.put(statusKey, error == null ? 0 : 1);
		if (error == null)
			map.put(messageKey, message);
		else
			map.put(errorKey, error.getMessage());
		return map;
	}

	@Override
	public ArrayList getInvoicesForPosExport() throws ServerArchipelException {
		// the finalized invoices not exported to the financial (POS) interface yet, by number, with their customer, debtor (number, billing
		// information) and business unit (code), which the financial exports write
		ArrayList invoices = new ArrayList();
		for (Long id : SqlHelper.longs("select IH.INVOICEHEADER_ID " + NOT_EXPORTED + "order by IH.INVOICENUMBER", "POS")) {
			InvoiceHeader ih = invoiceHeader(id);
			pdInvoiceHeader.getCustomerInfoForPrint(ih);
			if (ih.getInvoiceBusinessUnit() != null)
				ih.getInvoiceBusinessUnit().setCode((String) SqlHelper.value("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?",
						ih.getInvoiceBusinessUnit().getID()));
			invoices.add(ih);
		}
		return invoices;
	}

	@Override
	public ArrayList getInvoiceLinesForPosExport(long ihID) throws ServerArchipelException {
		// the invoice's lines by line number: code, description, billed quantity, price, amount, the adjusted amount and its reason, and the
		// turnover group with its code, which the financial export checks and writes
		ArrayList lines = new ArrayList();
		for (Object[] r : SqlHelper.rows("select IL.INVOICELINE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT, IL.ADJUSTEDAMOUNT, "
				+ "IL.ADJUSTMENTREASON_ID, IL.TURNOVERGROUP_ID, TG.CODE from INVOICELINE IL left join TURNOVERGROUP TG on TG.TURNOVERGROUP_ID = IL.TURNOVERGROUP_ID "
				+ "where IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER, IL.INVOICELINE_ID", ihID)) {
			InvoiceLine il = new InvoiceLine(((Number) r[0]).longValue());
			il.setLineNumber(r[1] == null ? 0 : ((Number) r[1]).intValue());
			il.setCode((String) r[2]);
			il.setDescription((String) r[3]);
			il.setBilledQty(r[4] == null ? 0 : ((Number) r[4]).doubleValue());
			il.setPrice(r[5] == null ? 0 : ((Number) r[5]).doubleValue());
			il.setAmount(r[6] == null ? 0 : ((Number) r[6]).doubleValue());
			il.setAdjustmentAmount(r[7] == null ? 0 : ((Number) r[7]).doubleValue());
			il.setAdjustmentReason(r[8] == null ? null : new ReasonCode(((Number) r[8]).longValue()));
			if (r[9] != null) {
				TurnoverGroup tg = new TurnoverGroup(((Number) r[9]).longValue());
				tg.setCode((String) r[10]);
				il.setTurnoverGroup(tg);
			}
			lines.add(il);
		}
		return lines;
	}

	@Override
	public void updateInvoiceForPosExport(long ihID) throws ServerArchipelException {
		// the invoice is exported to the financial (POS) interface
		pdInvoiceHeader.markInvoiceExported(ihID, "POS");
	}

	@Override
	public ArrayList getDailyInvoicesForPosExport(Plant plant, OutputStreamWriter osw, FileWriter log) throws ServerArchipelException {
		// the daily export to the financial (POS) interface, whose layout is defined nowhere in the project: the lines of the finalized invoices
		// of the plant's business units not exported daily yet, each INVOICENUMBER;DEBTORNUMBER;CUSTOMERNUMBER;INVOICEDATE;LINENUMBER;
		// TURNOVERGROUPCODE;AMOUNT into the export file, and into the log in the caller's columns with its status; a line whose turnover group code
		// is not a number is not exported (an error, as the invoice export checks them). The invoices are marked exported under POSDAILY.
		// @return the numbers of lines exported and not exported
		long exported = 0, errors = 0;
		List<Object[]> rows = SqlHelper.rows("select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.BILLTOCUSTOMERNUMBER, IH.DELTOCUSTOMERNUMBER, IH.INVOICEDATE, "
				+ "IL.LINENUMBER, TG.CODE, IL.AMOUNT " + NOT_EXPORTED.replace("from INVOICEHEADER IH,", "from INVOICEHEADER IH join INVOICELINE IL on "
				+ "IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID left join TURNOVERGROUP TG on TG.TURNOVERGROUP_ID = IL.TURNOVERGROUP_ID,") + "and IH.INVOICEBUSINESSUNIT_ID "
				+ "in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by IH.INVOICENUMBER, IL.LINENUMBER", "POSDAILY", plant.getID());
		java.util.Set<Long> invoices = new java.util.LinkedHashSet<Long>();
		try {
			for (Object[] r : rows) {
				invoices.add(((Number) r[0]).longValue());
				boolean ok = r[6] != null && r[6].toString().trim().matches("[0-9]+");
				String line = line(r, 1);
				if (ok) {
					osw.write(line + "\r\n");
					exported++;
				} else
					errors++;
				String[] f = line.split(";", -1);
				if (log != null)
					log.write(String.format("%-10s %-25s %-25s %-15s %-22s %-22s %-25s", f[0], f[1], f[2], f[3], f[4], f[6], ok ? "OK"
							: "Turnover group code not a number") + "\r\n");
			}
			osw.flush();
		} catch (java.io.IOException e) {
			throw new ServerArchipelException("Cannot write the daily export: " + e.getMessage(), "");
		}
		for (Long id : invoices)
			pdInvoiceHeader.markInvoiceExported(id, "POSDAILY");
		ArrayList result = new ArrayList();
		result.add(Long.valueOf(exported));
		result.add(Long.valueOf(errors));
		return result;
	}

	/**
	 * the invoices of the list (their IDs, with passIDs, else their numbers) as the text printing reads them: each with its customer and debtor,
	 * its status, currency, invoicing business unit with the plant and its address, the stop on its route, and as dummy double the highest tax
	 * rate of its lines
	 */
	@Override
	public ArrayList getInvoiceHeadersForUnitexPrinting(ArrayList invoiceIDNrList, boolean passIDs) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if (invoiceIDNrList == null)
			return result;
		for (Object o : invoiceIDNrList) {
			long key = o instanceof InvoiceHeader ? (passIDs ? ((InvoiceHeader) o).getID() : ((InvoiceHeader) o).getInvoiceNumber()) : ((Number) o).longValue();
			long id = passIDs ? key : SqlHelper.queryLong(-1, "select max(INVOICEHEADER_ID) from INVOICEHEADER where INVOICENUMBER = ?", key);
			InvoiceHeader ih = id <= 0 ? null : pdInvoiceHeader.getInvoiceInfoForPrinting(id, 0);
			if (ih == null)
				continue;
			if (ih.getStatus() != null)
				genericLoadInfo(ih.getStatus());
			if (ih.getCurrency() != null)
				genericLoadInfo(ih.getCurrency());
			if (ih.getInvoiceBusinessUnit() != null) {
				pdBusinessUnit.loadInfoAndPlant(ih.getInvoiceBusinessUnit());
				if (ih.getInvoiceBusinessUnit().getPlant() != null && ih.getInvoiceBusinessUnit().getPlant().getAddress() != null)
					genericLoadInfo(ih.getInvoiceBusinessUnit().getPlant().getAddress());
			}
			Object[] rs = SqlHelper.row("select RS.ROUTESTOP_ID, RS.STOPNUMBER, RS.SOILTICKETS, RS.ROUTELISTINSTRUCTIONS, R.ROUTE_ID, R.ROUTENUMBER, S.STOPNUMBER"
					+ " from STOP S left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID left join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
					+ " where S.STOP_ID = (select STOP_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)", id);
			if (rs != null) {
				ih.getStop().setStopNumber(rs[6] == null ? 0 : ((Number) rs[6]).intValue());
				if (rs[0] != null) {
					RouteStop routeStop = new RouteStop(((Number) rs[0]).longValue());
					routeStop.setStopNumber(rs[1] == null ? 0 : ((Number) rs[1]).intValue());
					routeStop.setSoilTickets(rs[2] != null && rs[2].toString().trim().matches("\\d+") ? Integer.parseInt(rs[2].toString().trim()) : 0);
					routeStop.setRoutListInstructions((String) rs[3]);
					if (rs[4] != null) {
						Route route = new Route(((Number) rs[4]).longValue());
						route.setRouteNumber(rs[5] == null ? 0 : ((Number) rs[5]).intValue());
						routeStop.setRoute(route);
					}
					ih.setRouteStop(routeStop);
				}
			}
			Object maxRate = SqlHelper.value("select max(TG.TAXRATE) from INVOICELINE IL, TAXGROUP TG where IL.INVOICEHEADER_ID = ? and TG.CODE = IL.TAXGROUPCODE", id);
			ih.setDummyDouble(maxRate == null ? 0 : ((Number) maxRate).doubleValue());
			result.add(ih);
		}
		return result;
	}

	/**
	 * the lines of the invoice, with their adjustments; invoiceLineType: of the line type given (above 0) or without it (below 0, as -18 leaves the
	 * tax lines out); the lines keep the descriptions that they were invoiced with
	 */
	@Override
	public ArrayList getInvoiceLinesForUnitexPrinting(long ihID, int invoiceLineType, long currentLanguageID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(ihID), 9);
		if (invoiceLineType != 0)
			sc.addCondition("invoiceLineType", invoiceLineType > 0 ? 1 : 2, Integer.valueOf(Math.abs(invoiceLineType)), 9);
		return pdInvoiceLine.getCollection(sc, true, false);
	}

	/** the special charges of the invoice (line type 16) that are a percentage, the discounts the text printing shows in its footer */
	@Override
	public ArrayList getSpecialChargeInvoiceLinesForUnitexPrinting(long ihID) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Object o : getInvoiceLinesForUnitexPrinting(ihID, 16, -1))
			if (o instanceof InvoiceLineVarious && ((InvoiceLineVarious) o).getPercentage() != 0)
				result.add(o);
		return result;
	}

	@Override
	public ArrayList getChildInvoicesForPrintInvoiceJob(long consInvoiceID) throws ServerArchipelException {
		// the invoices of the consolidated invoice (which names itself as its parent), by number
		ArrayList children = new ArrayList();
		for (Long id : SqlHelper.longs("select INVOICEHEADER_ID from INVOICEHEADER where PARENTINVOICEHEADER_ID = ? and INVOICEHEADER_ID <> ? order by INVOICENUMBER",
				consInvoiceID, consInvoiceID))
			children.add(invoiceHeader(id));
		return children;
	}

	@Override
	public ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode, String maxInvoiceJobCode, String minBUCode, String maxBUCode, long sysUserProfileID, Date minDate, Date maxDate) throws ServerArchipelException {
		// the invoices that the schedules of the invoice jobs (by code) made for the business units (by code) in the invoice date range,
		// not cancelled and not the children of a consolidated invoice, by job and number
		ArrayList invoices = new ArrayList();
		for (Long id : SqlHelper.longs("select IH.INVOICEHEADER_ID from INVOICEHEADER IH, INVOICEJOBSCHEDULE S, INVOICEJOB J, BUSINESSUNIT B"
				+ " where S.INVOICEJOBSCHEDULE_ID = IH.INVOICEJOBSCHEDULE_ID and J.INVOICEJOB_ID = S.INVOICEJOB_ID and B.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID"
				+ " and J.CODE >= NVL(?, J.CODE) and J.CODE <= NVL(?, J.CODE) and B.CODE >= NVL(?, B.CODE) and B.CODE <= NVL(?, B.CODE)"
				+ " and IH.INVOICEDATE >= NVL(?, IH.INVOICEDATE) and IH.INVOICEDATE <= NVL(?, IH.INVOICEDATE)"
				+ " and NVL(IH.STATUS_ID, -1) <> NVL((select STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '3'), -2)"
				+ " and (IH.PARENTINVOICEHEADER_ID is null or IH.PARENTINVOICEHEADER_ID in (-999, IH.INVOICEHEADER_ID)) order by J.CODE, IH.INVOICENUMBER",
				minInvoiceJobCode, maxInvoiceJobCode, minBUCode, maxBUCode, minDate, maxDate))
			invoices.add(invoiceHeader(id));
		return invoices;
	}

	@Override
	public void exportInvoiceData(boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer, Date date, Date date2, long abslogprocessjobid) throws ServerArchipelException {
		// the invoices of the export of customer and invoice data (file INVOICEDATA in the folder of EXPDIRCSV, as the customer
		// data export before it), marked exported under INVOICEDATA; logged in a part of the job of the customer data export
		long userID = getSysUserID();
		long partID = logPart(abslogprocessjobid, "ExportInvoiceData", userID);
		List<Object[]> invoices = SqlHelper.rows(INVOICE_FIELDS + DATA_INVOICES + " order by IH.INVOICENUMBER", dataParams(notexported, minbucode, maxbucode,
				mincustomer, maxcustomer, date, date2));
		File file = exportInvoices(sessionPlant(), "EXPDIRCSV", "INVOICEDATA", invoices);
		log(partID, 0, invoices.size() + " invoices exported to " + file.getPath(), userID);
		SqlHelper.execute("update ABSLOGPROCESSJOB set ENDTIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?", new Timestamp(System.currentTimeMillis()), abslogprocessjobid);
	}

	/**
	 * The finalized invoices of the export of customer and invoice data: of the business units by code, of the bill-to customers
	 * by number, in the invoice date range, and only those not exported under INVOICEDATA yet when so chosen (see dataParams).
	 */
	static final String DATA_INVOICES = "from INVOICEHEADER IH, STATUS ST, BUSINESSUNIT B, CUSTOMER C where ST.STATUS_ID = IH.STATUS_ID and ST.STATUSTYPE = 'IN' "
			+ "and ST.CODE = '2' and B.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID and C.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID and B.CODE >= NVL(?, B.CODE) "
			+ "and B.CODE <= NVL(?, B.CODE) and C.CUSTOMERNUMBER >= ? and C.CUSTOMERNUMBER <= ? and IH.INVOICEDATE >= NVL(?, IH.INVOICEDATE) "
			+ "and IH.INVOICEDATE <= NVL(?, IH.INVOICEDATE) and (? = 'N' or not exists (select 1 from INVOICEHEADEREXPORT X where X.INVOICEHEADER_ID = "
			+ "IH.INVOICEHEADER_ID and X.EXPORTNAME = 'INVOICEDATA'))";

	static Object[] dataParams(boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer, Date date, Date date2) {
		return new Object[] { empty(minbucode), empty(maxbucode), mincustomer, maxcustomer, date, date2, notexported ? "Y" : "N" };
	}

	private static String empty(String code) {
		return code == null || code.trim().isEmpty() ? null : code;
	}

	@Override
	public Map<Integer,Object> exportARExchecker(long reportRunID, String divisionCode, long systemUser_ID) throws ServerArchipelException, java.sql.SQLException {
		// the AR transactions of the report run (NUMBER_VALUE1), each after the division code, to AR Exchecker (file EXCHECKER in
		// FINEXPORTDIRECTORY); the status under 6, the error under 5, the message under 7
		try {
			return result(6, 5, 7, null, exportARTransactions("EXCHECKER", divisionCode, SqlHelper.rows(AR_FIELDS + "where AT.ARTRANSACTION_ID in "
					+ "(select NUMBER_VALUE1 from REPORTPARAM where REPORTPARAM_ID = ?) order by AT.ARTRANSACTION_ID", reportRunID)));
		} catch (ServerArchipelException e) {
			return result(6, 5, 7, e, null);
		}
	}

	@Override
	public Map<Integer,Object> exportToBGG(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException {
		// as exportToFinanceSun, into the file BGG
		return exportSelected("BGG", systemUser_ID, period);
	}

	@Override
	public Map<Integer,Object> exportToFinanceSun(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException {
		// the AR transactions that the user selected for the export (export status -2, as resetExportedFlagOther sets them for
		// system 7), each after the period (file SUN in FINEXPORTDIRECTORY); the status under 4, the message under 5
		return exportSelected("SUN", systemUser_ID, period);
	}

	private Map<Integer, Object> exportSelected(String prefix, long userID, int period) {
		try {
			return result(4, 5, 5, null, exportARTransactions(prefix, period, SqlHelper.rows(AR_FIELDS + "where AT.EXPORTSTATUS = -2 and AT.SYSTEMUSER_ID = ? "
					+ "order by AT.ARTRANSACTION_ID", userID)));
		} catch (ServerArchipelException e) {
			return result(4, 5, 5, e, null);
		}
	}

	@Override
	public void exportToPocWin4(long systemUser_ID, String exportCustomers, String exportInvoices) throws ServerArchipelException, java.sql.SQLException {
		// the AR transactions that the user selected for the export (export status -1, as resetExportedFlagOther sets them for
		// system 8), into FINEXPORTDIRECTORY: with exportCustomers Y the account information of their customers (file POCWIN4CUSTOMERS),
		// with exportInvoices Y the transactions themselves (file POCWIN4), which are then set exported
		String selected = "where AT.EXPORTSTATUS = -1 and AT.SYSTEMUSER_ID = ?";
		Plant plant = sessionPlant();
		if ("Y".equals(exportCustomers))
			write(plant, "FINEXPORTDIRECTORY", "POCWIN4CUSTOMERS", "CUSTOMERNUMBER;NAME;STREET;ZIPCODE;CITY;PHONENO", SqlHelper.rows(CUSTOMER_FIELDS
					+ "where C.CUSTOMER_ID in (select AT.BILLTOCUSTOMER_LINK_ID from ARTRANSACTION AT " + selected + ") order by C.CUSTOMERNUMBER", systemUser_ID));
		if ("Y".equals(exportInvoices))
			exportARTransactions("POCWIN4", "", SqlHelper.rows(AR_FIELDS + selected + " order by AT.ARTRANSACTION_ID", systemUser_ID));
	}

	/** The customer's number, name, address (the invoice address, else the visit address) and phone, after its ID; the query goes on with its where. */
	static final String CUSTOMER_FIELDS = "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, A.STREET, A.ZIPCODE, A.CITY, C.PHONENO from CUSTOMER C "
			+ "left join ADDRESS A on A.ADDRESS_ID = NVL(C.INVOICEADDRESS_ID, C.VISITADDRESS_ID) ";

	@Override
	public void updateInvoiceHeaderEdiInfoForResendOIOUBL(ArrayList selectedInvoices) throws ServerArchipelException {
		// the selected invoices wait for the OIOUBL export again
		for (Object ih : selectedInvoices)
			SqlHelper.execute("delete from INVOICEHEADEREXPORT where INVOICEHEADER_ID = ? and EXPORTNAME = 'OIOUBL'", ((InvoiceHeader) ih).getID());
	}

	@Override
	public void exportInvoicesOIOUBL(long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException {
		exportInvoicesOIOUBL(plantOfLogPart(absLogProcessJobPartID).getID(), null, null, -1, -1, absLogProcessJobPartID);
	}

	@Override
	public void exportInvoicesOIOUBL(long plantID, Date fromDate, Date toDate, long minBillToCustomerNr, long maxBillToCustomerNr, long absLogProcessJobPartID)
			throws ServerArchipelException, java.sql.SQLException {
		// the invoices waiting for OIOUBL: the finalized invoices of the plant (its business units) of the dates and bill-to customer numbers
		// (a null or -1 bound is open) whose bill-to customer has EDI information, not exported under OIOUBL yet (file OIOUBL in the folder of
		// EXPDIREDIFAKT, as the EDIFAKT export); logged in the part
		Plant plant = plant(plantID);
		List<Object[]> invoices = SqlHelper.rows(INVOICE_FIELDS + NOT_EXPORTED + "and IH.INVOICEBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT "
				+ "where PLANT_ID = ?) and exists (select 1 from CUSTOMEREDIINFO E where E.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID) and (cast(? as date) is null "
				+ "or IH.INVOICEDATE >= ?) and (cast(? as date) is null or IH.INVOICEDATE <= ?) and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = "
				+ "IH.BILLTOCUSTOMER_LINK_ID and (? < 0 or C.CUSTOMERNUMBER >= ?) and (? < 0 or C.CUSTOMERNUMBER <= ?)) order by IH.INVOICENUMBER", "OIOUBL",
				plant.getID(), fromDate, fromDate, toDate, toDate, minBillToCustomerNr, minBillToCustomerNr, maxBillToCustomerNr, maxBillToCustomerNr);
		File file = exportInvoices(plant, "EXPDIREDIFAKT", "OIOUBL", invoices);
		log(absLogProcessJobPartID, 0, invoices.size() + " invoices exported to " + file.getPath(), getSysUserID());
	}

	@Override
	public void updateInvoiceHeaderEmailFaxStatus(ArrayList invoicesForEmail, boolean byEmail) throws ServerArchipelException {
		// the invoices whose PDF was exported are to send (1): by e-mail (byEmail true: EMAILSTATUS) or by fax (false: FAXSTATUS)
		for (Object id : invoicesForEmail)
			SqlHelper.execute("update INVOICEHEADER set " + (byEmail ? "EMAILSTATUS" : "FAXSTATUS") + " = 1 where INVOICEHEADER_ID = ?", ((Number) id).longValue());
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport reads and writes with its own queries");
	}
}
