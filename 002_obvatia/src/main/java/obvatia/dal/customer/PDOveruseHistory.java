/*
 * Writes weekly overuse records and later ties them to an invoice, using its own SQL rather than
 * the base class's statement hooks. create inserts one row, keyed by a database sequence and
 * stamped with the current session's user and the current time. setLinesToInvoiced then links the
 * uninvoiced rows of each given line and week to one invoice header. The four generic hooks all
 * throw, so this delegate works only through these two methods.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the overuse of the free quantities of a line of a distribution point per week
 * (OVERUSEHISTORY), and of its invoicing.
 */
@Repository
public class PDOveruseHistory extends PersistenceDelegate<PersistentObject> implements IPDOveruseHistory {

	@Override
	public void create(OveruseHistory oh) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The key comes from SEQ_OVERUSEHISTORY.NEXTVAL inside the insert itself, so it is
			// never read back into the object.
			stmt = Transaction.getConnection().prepareStatement("insert into OVERUSEHISTORY (OVERUSEHISTORY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, YEAR, WEEK,"
					+ " CONTRACTQTY, DELIVEREDQTY, OVERUSEQTY, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_OVERUSEHISTORY.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?)");
			int idx = 1;
			// A record without a line is stored with a NULL line column instead of failing.
			if (oh.getPLPD() == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, oh.getPLPD().getID());
			}
			stmt.setInt(idx++, oh.getYear());
			stmt.setInt(idx++, oh.getWeek());
			stmt.setInt(idx++, oh.getContractQty());
			stmt.setInt(idx++, oh.getDeliveredQty());
			stmt.setInt(idx++, oh.getOveruseQty());
			// The user is taken from the current application session, not passed in, so a session
			// with a user profile must exist.
			stmt.setLong(idx++, AppServer.getCurrentSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the overuse of the line in the week is invoiced by the invoice */
	@Override
	public void setLinesToInvoiced(ArrayList overuseHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The "INVOICEHEADER_ID is null" condition skips rows already tied to an invoice, so
			// running again for the same weeks does not move them to another invoice.
			stmt = Transaction.getConnection().prepareStatement("update OVERUSEHISTORY set INVOICEHEADER_ID = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?"
					+ " and YEAR = ? and WEEK = ? and INVOICEHEADER_ID is null");
			for (Iterator it = overuseHistories.iterator(); it.hasNext();) {
				OveruseHistory oh = (OveruseHistory) it.next();
				// A missing line would bind no key, so such entries are skipped.
				if (oh.getPLPD() == null) {
					continue;
				}
				// One prepared statement is rebound and run once per entry; a single run updates
				// every uninvoiced row of that line, year and week.
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, oh.getPLPD().getID());
				stmt.setInt(3, oh.getYear());
				stmt.setInt(4, oh.getWeek());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The statement-based create of the base class is not supported; records are written
		// through create(OveruseHistory).
		throw new UnsupportedOperationException("PDOveruseHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOveruseHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDOveruseHistory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOveruseHistory reads and writes with its own queries");
	}
}
