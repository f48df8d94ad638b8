/*
 * Writes and checks scans of unique items on the lines of delivery loads in
 * DELIVERYLOADDETAILSCAN, using hand-written SQL on the transaction's connection rather than the
 * CRUD statements of PersistenceDelegate. create stores one scan and returns its new ID.
 * isItemAlreadyScannedOnDeliveryLot reaches the load through each scan's detail line. The four
 * generic overrides throw, so these two methods are the only way this class touches the table.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryLoadDetailScan.
 */
@Repository
public class PDDeliveryLoadDetailScan extends PersistenceDelegate<PersistentObject> implements IPDDeliveryLoadDetailScan {

	@Override
	public long create(DeliveryLoadDetailScan deliveryLoadDetailScan) throws ServerArchipelException {
		// the scan of the item on its line of the delivery load; @return its new ID
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			// The ID comes from getTableNextID on the same connection before the insert, so the
			// method can return it without reading the row back.
			long id = getTableNextID(con, "DELIVERYLOADDETAILSCAN");
			stmt = con.prepareStatement("insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, "
					+ "SCANTIMESTAMP) values (?, ?, ?, ?, ?)");
			stmt.setLong(1, id);
			// A missing detail line or item is bound as NULL rather than as ID 0, so the foreign
			// key column stays empty.
			if (deliveryLoadDetailScan.getDeliveryLoadDetail() != null)
				stmt.setLong(2, deliveryLoadDetailScan.getDeliveryLoadDetail().getID());
			else
				stmt.setNull(2, Types.NUMERIC);
			if (deliveryLoadDetailScan.getUniqueItem() != null)
				stmt.setLong(3, deliveryLoadDetailScan.getUniqueItem().getID());
			else
				stmt.setNull(3, Types.NUMERIC);
			stmt.setInt(4, deliveryLoadDetailScan.getScanType());
			// getScanTimestamp is read as epoch milliseconds, as the Timestamp(long) constructor
			// takes them.
			stmt.setTimestamp(5, new Timestamp(deliveryLoadDetailScan.getScanTimestamp()));
			stmt.executeUpdate();
			return id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If ExceptionHandlerServer.handle returns instead of throwing, the caller gets -1 in
			// place of an ID.
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean isItemAlreadyScannedOnDeliveryLot(long uniqueItemID, long deliveryLoadID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scan is joined to its detail line because the load is known only through
			// DELIVERYLOADDETAIL. Selecting the constant 1 is enough, since only whether a first
			// row exists matters.
			stmt = Transaction.getConnection().prepareStatement("select 1 from DELIVERYLOADDETAILSCAN DLDS, DELIVERYLOADDETAIL DLD "
					+ "where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID and DLDS.UNIQUEITEM_ID = ? and DLD.DELIVERYLOAD_ID = ?");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, deliveryLoadID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Each generic override throws, so the create, store and load path of PersistenceDelegate
		// cannot run for this delegate.
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDDeliveryLoadDetailScan reads and writes with its own queries");
	}
}
