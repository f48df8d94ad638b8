package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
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
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode, String maxInvoiceJobCode, String minBUCode, String maxBUCode, long sysUserProfileID, Date minDate, Date maxDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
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
