package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueItemMBYO.
 */
@Repository
public class PDUniqueItemMBYO extends PersistenceDelegate<PersistentObject> implements IPDUniqueItemMBYO {

	@Override
	public ArrayList getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		// the buy-outs of the customer's garments started by the invoice date and not invoiced yet: the item, its
		// product, size and finishing method, the start date and the invoice line (empty; the line generator sets it)
		return new ArrayList<Object[]>(obvatia.dal.SqlHelper.rows("select UM.UNIQUEITEM_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, "
				+ "UM.STARTDATE, UM.INVOICELINE_ID from UNIQUEITEMMBYO UM join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UM.UNIQUEITEM_ID "
				+ "where UI.RELATEDCUSTOMER_ID = ? and UM.INVOICELINE_ID is null and UM.STARTDATE <= ? order by UI.PRODUCT_ID, UM.UNIQUEITEM_ID",
				customerID, invoiceDate));
	}

	/** the processed lines (as getLinesToInvoice reads them) with their invoice line keep it */
	@Override
	public void updateMBYOInvoiceLine(Object processedUniqueItemMBYO) throws ServerArchipelException {
		PDNonUniqueItemMBYO.updateInvoiceLines("update UNIQUEITEMMBYO set INVOICELINE_ID = ? where UNIQUEITEM_ID = ? and INVOICELINE_ID is null",
				processedUniqueItemMBYO);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemMBYO reads and writes with its own queries");
	}
}
