package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GenericInvoiceHeaderForExport.
 */
@Repository
public class PDGenericInvoiceHeaderForExport extends PersistenceDelegate<PersistentObject> implements IPDGenericInvoiceHeaderForExport {

	private IPDInvoiceHeader pdInvoiceHeader;

	private InvoiceHeader invoiceHeader(long id) throws ServerArchipelException {
		InvoiceHeader ih = new InvoiceHeader(id);
		pdInvoiceHeader.load(ih);
		return ih;
	}


	@Override
	public ArrayList getInvoicesForPosExport() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getInvoiceLinesForPosExport(long ihID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateInvoiceForPosExport(long ihID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getDailyInvoicesForPosExport(Plant plant, OutputStreamWriter osw, FileWriter log) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getInvoiceHeadersForUnitexPrinting(ArrayList invoiceIDNrList, boolean passIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getInvoiceLinesForUnitexPrinting(long ihID, int number, long currentLanguageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getSpecialChargeInvoiceLinesForUnitexPrinting(long ihID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Map<Integer,Object> exportARExchecker(long reportRunID, String divisionCode, long systemUser_ID) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Map<Integer,Object> exportToBGG(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Map<Integer,Object> exportToFinanceSun(long systemUser_ID, int period) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void exportToPocWin4(long systemUser_ID, String exportCustomers, String exportInvoices) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateInvoiceHeaderEdiInfoForResendOIOUBL(ArrayList selectedInvoices) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void exportInvoicesOIOUBL(long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateInvoiceHeaderEmailFaxStatus(ArrayList invoicesForEmail, boolean flag) throws ServerArchipelException {
		// the e-mail status of the invoices whose PDF was exported: 2 to send by e-mail, 1 by fax, as the invoice status form reads it
		for (Object id : invoicesForEmail)
			SqlHelper.execute("update INVOICEHEADER set EMAILSTATUS = ? where INVOICEHEADER_ID = ?", flag ? 2 : 1, ((Number) id).longValue());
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
