/*
 * Inserts CGPBATCHCONTENTS rows from a CGPBatchContents through SqlHelper.execute, writing the IDs
 * of its batch, route and customer link and its delivery date. The generic PersistenceDelegate
 * hooks for create, store, load and collection all throw UnsupportedOperationException, so rows
 * are written only through create(CGPBatchContents).
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.CGPBatchContents;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CGPBatchContents.
 */
@Repository
public class PDCGPBatchContents extends PersistenceDelegate<PersistentObject> implements IPDCGPBatchContents {

	/**
	 * The values follow the order of the column list. Each reference is checked for null before
	 * getID is called, so a missing batch, route or customer link binds a SQL null instead of
	 * failing in Java.
	 */
	@Override
	public void create(CGPBatchContents cgpBatchContents) throws ServerArchipelException {
		// a row already there (batch, route, delivery date and customer) is refused by the table's unique key
		obvatia.dal.SqlHelper.execute("insert into CGPBATCHCONTENTS (CGPBATCH_ID, ROUTE_ID, DELIVERYDATE, CUSTOMER_LINK_ID) values (?, ?, ?, ?)",
				cgpBatchContents.getCgpBatch() == null ? null : cgpBatchContents.getCgpBatch().getID(), cgpBatchContents.getRoute() == null ? null : cgpBatchContents.getRoute().getID(), cgpBatchContents.getDeliveryDate(), cgpBatchContents.getCustomerLink() == null ? null : cgpBatchContents.getCustomerLink().getID());
	}

	/**
	 * A caller that reaches the base class's statement-based create gets an
	 * UnsupportedOperationException, not a row.
	 */
	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCGPBatchContents reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCGPBatchContents reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCGPBatchContents reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCGPBatchContents reads and writes with its own queries");
	}
}
