/*
 * Writes links between activities and invoice headers into ACTIVITYPERINVOICE. Only
 * create(ActivityPerInvoice) reaches the database: it inserts one row holding the invoice header's
 * ID and the activity's ID. The generic create, store, loadInfo and getCollection each throw
 * UnsupportedOperationException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ActivityPerInvoice.
 */
@Repository
public class PDActivityPerInvoice extends PersistenceDelegate<PersistentObject> implements IPDActivityPerInvoice {


	/** links the activity to the invoice that closed its period */
	@Override
	public void create(ActivityPerInvoice activityPerInvoice) throws ServerArchipelException {
		// Both the invoice header and the activity must be set, because their IDs are read
		// directly; a null one ends in a NullPointerException before any SQL runs.
		SqlHelper.execute("insert into ACTIVITYPERINVOICE (INVOICEHEADER_ID, ACTIVITY_ID) values (?, ?)", activityPerInvoice.getInvoiceHeader().getID(),
				activityPerInvoice.getActivity().getID());
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// These overrides only throw, so a link can be written only through
		// create(ActivityPerInvoice).
		throw new UnsupportedOperationException("PDActivityPerInvoice reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDActivityPerInvoice reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDActivityPerInvoice reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDActivityPerInvoice reads and writes with its own queries");
	}
}
