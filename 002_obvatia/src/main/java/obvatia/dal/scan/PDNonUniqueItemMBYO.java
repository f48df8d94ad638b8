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
 * Delegate of NonUniqueItemMBYO.
 */
@Repository
public class PDNonUniqueItemMBYO extends PersistenceDelegate<PersistentObject> implements IPDNonUniqueItemMBYO {

	@Override
	public ArrayList getLinesToInvoice(long customerID, Date invoiceDate) throws ServerArchipelException {
		// the buy-outs of the non-unique items of the customer's wearers started by the invoice date and not invoiced
		// yet: the item, the product, size and finishing method of its inventory line, the start date and the
		// invoice line (empty; the line generator sets it)
		return new ArrayList<Object[]>(obvatia.dal.SqlHelper.rows("select UM.NONUNIQUEITEM_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, "
				+ "UM.STARTDATE, UM.INVOICELINE_ID from NONUNIQUEITEMMBYO UM join NONUNIQUEITEM NUI on NUI.NONUNIQUEITEM_ID = UM.NONUNIQUEITEM_ID "
				+ "join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NUI.WEARERINVENTORY_ID join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
				+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "where D.CUSTOMER_ID = ? and UM.INVOICELINE_ID is null and UM.STARTDATE <= ? order by WI.PRODUCT_ID, UM.NONUNIQUEITEM_ID", customerID, invoiceDate));
	}

	/** the processed lines (as getLinesToInvoice reads them) with their invoice line keep it */
	@Override
	public void updateMBYOInvoiceLine(Object processedNonUniqueItemMBYO) throws ServerArchipelException {
		updateInvoiceLines("update NONUNIQUEITEMMBYO set INVOICELINE_ID = ? where NONUNIQUEITEM_ID = ? and INVOICELINE_ID is null",
				processedNonUniqueItemMBYO);
	}

	/**
	 * Runs the update (parameters: invoice line, key) for each processed buy-out line: a row of getLinesToInvoice, its
	 * key first and its invoice line last; lines without an invoice line are left.
	 */
	static void updateInvoiceLines(String update, Object processedLines) throws ServerArchipelException {
		if (!(processedLines instanceof java.util.Collection))
			return;
		for (Object line : (java.util.Collection<?>) processedLines) {
			Object[] row = (Object[]) line;
			if (row[row.length - 1] != null)
				obvatia.dal.SqlHelper.execute(update, row[row.length - 1], row[0]);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItemMBYO reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDNonUniqueItemMBYO reads and writes with its own queries");
	}
}
