/*
 * Declares export and print queries over invoices on a generic delegate typed to the base
 * PersistentObject. One group serves the POS export: a header list, lines per header ID and an
 * update per header ID. Others select invoices for printing by ID list, job code range or date
 * range, and the rest run whole exports.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

/**
 * Data access of its objects, implemented by PDGenericInvoiceHeaderForExport.
 */
public interface IPDGenericInvoiceHeaderForExport extends IPersistenceDelegate<PersistentObject> {

	public ArrayList getInvoicesForPosExport() throws ServerArchipelException;

	public ArrayList getInvoiceLinesForPosExport(long ihID) throws ServerArchipelException;

	public void updateInvoiceForPosExport(long ihID) throws ServerArchipelException;

	/**
	 * The caller opens both writers and passes them in, and nothing in the signature hands their
	 * closing to this method.
	 */
	public ArrayList getDailyInvoicesForPosExport(Plant plant, OutputStreamWriter osw, FileWriter log)
			throws ServerArchipelException;

	public ArrayList getInvoiceHeadersForUnitexPrinting(ArrayList invoiceIDNrList, boolean passIDs)
			throws ServerArchipelException;

	public ArrayList getInvoiceLinesForUnitexPrinting(long ihID, int invoiceLineType, long currentLanguageID)
			throws ServerArchipelException;

	public ArrayList getSpecialChargeInvoiceLinesForUnitexPrinting(long ihID) throws ServerArchipelException;

	public ArrayList getChildInvoicesForPrintInvoiceJob(long consInvoiceID) throws ServerArchipelException;

	/**
	 * Bounds come as min/max String pairs for job codes and business unit codes, plus a from/to
	 * java.sql.Date pair.
	 */
	public ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode, String maxInvoiceJobCode, String minBUCode, String maxBUCode, long sysUserProfileID, Date minDate, Date maxDate)
			throws ServerArchipelException;

	public void exportInvoiceData(boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer, Date date, Date date2, long abslogprocessjobid)
			throws ServerArchipelException;

	/**
	 * It returns an Integer-keyed map of untyped values and also declares SQLException, as the two
	 * period exports after it do. Callers cast each value they read.
	 */
	public Map<Integer,Object> exportARExchecker(long reportRunID, String divisionCode, long systemUser_ID)
			throws ServerArchipelException, java.sql.SQLException;

	public Map<Integer,Object> exportToBGG(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException;

	public Map<Integer,Object> exportToFinanceSun(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException;

	public void exportToPocWin4(long systemUser_ID, String exportCustomers, String exportInvoices)
			throws ServerArchipelException, java.sql.SQLException;

	public void updateInvoiceHeaderEdiInfoForResendOIOUBL(ArrayList selectedInvoices) throws ServerArchipelException;

	public void exportInvoicesOIOUBL(long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	/**
	 * This is the range form of the one-argument export. It takes a plant, a date pair and a
	 * bill-to customer number pair, and still ends with the job part ID.
	 */
	public void exportInvoicesOIOUBL(long plantID, java.sql.Date fromDate, java.sql.Date toDate, long minBillToCustomerNr, long maxBillToCustomerNr,
			long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	public void updateInvoiceHeaderEmailFaxStatus(ArrayList invoicesForEmail, boolean byEmail)
			throws ServerArchipelException;
}
