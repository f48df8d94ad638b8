package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of NonGarmentMBYO.
 */
@Repository
public class PDNonGarmentMBYO extends PersistenceDelegate<PersistentObject> implements IPDNonGarmentMBYO {

	@Override
	public List<?> getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		// the non-garments (mats) bought out: the rental quantity adjustments of the customer's product lines by the
		// invoice date with quit mats flagged, not invoiced yet: the adjustment, the product, size and finishing method,
		// the adjustment date, the mats flagged and the invoice line (empty; the line generator sets it)
		return obvatia.dal.SqlHelper.rows("select RQA.RENTALQTYADJUSTMENT_ID, PL.PRODUCT_ID, PL.SIZEDEFINITION_ID, PL.FINISHINGMETHOD_ID, "
				+ "RQA.ADJUSTMENTDATE, RQA.QUITMATSFLAGGED, cast(null as number(19)) from RENTALQTYADJUSTMENT RQA "
				+ "join PRODUCTLISTPERDISTRIBPOINT PL on PL.PRODUCTLISTPERDISTRIBPOINT_ID = RQA.PRODUCTLISTPERDISTRIBPOINT_ID "
				+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PL.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "where D.CUSTOMER_ID = ? and RQA.QUITMATSFLAGGED > 0 and RQA.ADJUSTMENTDATE <= ? "
				+ "and not exists (select 1 from NONGARMENTMBYO NM where NM.RENTALQTYADJUSTMENT_ID = RQA.RENTALQTYADJUSTMENT_ID) "
				+ "order by PL.PRODUCT_ID, RQA.RENTALQTYADJUSTMENT_ID", customerID, invoiceDate);
	}

	/** the processed lines (as getLinesToInvoice reads them) with their invoice line are kept as invoiced */
	@Override
	public void updateMBYOInvoiceLine(Object processedNonGarmentItemMBYO) throws ServerArchipelException {
		PDNonUniqueItemMBYO.updateInvoiceLines("insert into NONGARMENTMBYO (INVOICELINE_ID, RENTALQTYADJUSTMENT_ID) values (?, ?)",
				processedNonGarmentItemMBYO);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonGarmentMBYO reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonGarmentMBYO reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDNonGarmentMBYO reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDNonGarmentMBYO reads and writes with its own queries");
	}
}
